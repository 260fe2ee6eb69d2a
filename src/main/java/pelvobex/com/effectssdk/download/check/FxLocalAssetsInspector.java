/*
 * Checks that an effect's downloaded folder is complete before use, throwing
 * FxAssetsFodlerStructureException at the first problem found. checkFxDirValidity walks the layout
 * in order: the root dir, a frames subdir named after the effect, and an icon file in the root. It
 * then calls checkFrames to check the frame count and frame names. getInstance offers a lazily
 * created shared inspector.
 */
package pelvobex.com.effectssdk.download.check;

import android.content.Context;

import com.ealib.io.InternalFilesManager;

import java.io.File;
import java.io.IOException;

import pelvobex.com.effectssdk.models.PelvobexEffect;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FxLocalAssetsInspector
{
    static Logger logger = LoggerFactory.getLogger(FxLocalAssetsInspector.class);

    private static FxLocalAssetsInspector instance;
    private        final Context          context;


    /**
     * Created on the first call; later calls ignore their context and return the same inspector.
     */
    public static final FxLocalAssetsInspector getInstance(Context context)
    {
        if(instance == null)
            instance = new FxLocalAssetsInspector(context);

        return instance;
    }

    public FxLocalAssetsInspector(Context context)
    {
        this.context = context;
    }

    /**
     * Expects fxDir to hold a subdir named fx.getName() with the frames and a file named
     * fx.getLocalIconName(). A null fxDir gives IllegalArgumentException rather than the
     * IOException subtype.
     */
    public void checkFxDirValidity(PelvobexEffect fx, File fxDir) throws IOException
    {
        if(fxDir == null)
            throw new IllegalArgumentException("fxDir cannot be null");

        // Existence is tested before the type, so a missing path and a file that is not a dir get
        // different messages.
        if(! fxDir.exists())
            throw new FxAssetsFodlerStructureException("fx root dir does not exists!");

        if(! fxDir.isDirectory() || InternalFilesManager.isDirEmpty(fxDir))
            throw new FxAssetsFodlerStructureException("fxRootDir '" + fxDir.getAbsolutePath() + "' is not a dir or is empty");

        File fxFramesDir = new File(fxDir, fx.getName());
        if(! fxFramesDir.exists())
            throw new FxAssetsFodlerStructureException("fxFramesDir does not exists!");

        if(! fxFramesDir.isDirectory() || InternalFilesManager.isDirEmpty(fxFramesDir))
            throw new FxAssetsFodlerStructureException("fxFramesDir '" + fxFramesDir.getAbsolutePath() + "' is not a dir or is empty");

        String fxLocalIconName = fx.getLocalIconName();
        File fxIconPng = new File(fxDir, fxLocalIconName);
        // Commons IO directoryContains is false when the icon file is absent from fxDir.
        boolean containsFxIconPng = FileUtils.directoryContains(fxDir, fxIconPng);
        if( ! containsFxIconPng)
            throw new FxAssetsFodlerStructureException("fx root dir does not contains FxIconPng!");

        // By this point fxFramesDir is known to be a non-empty dir, so checkFrames can rely on
        // list() returning an array.
        checkFrames(fxFramesDir, fx);
    }

    /**
     * Counts every entry in the dir, not just frames. With N = FX_FRAMES_NUMBER, N + 2 entries
     * only logs a warning and still passes if every expected name is present, while N - 1 entries
     * throws before any name is checked.
     */
    private void checkFrames(File fxFramesDir, PelvobexEffect fx) throws FxAssetsFodlerStructureException
    {
        String[] filesList = fxFramesDir.list();
        int framesFiles = filesList.length;
        if(framesFiles != PelvobexEffect.FX_FRAMES_NUMBER)
        {
            logger.warn("fxFramesDir contains " + framesFiles +" framesFiles, expected " + PelvobexEffect.FX_FRAMES_NUMBER);
        }

        if(framesFiles < PelvobexEffect.FX_FRAMES_NUMBER)
        {
            throw new FxAssetsFodlerStructureException("fxFramesDir contains " + framesFiles +" framesFiles, expected at least " + PelvobexEffect.FX_FRAMES_NUMBER);
        }
        else{
            // Frames 0 to FX_FRAMES_NUMBER - 1 must each be present, named by getFrameNameAtIndex.
            for (int i = 0; i < PelvobexEffect.FX_FRAMES_NUMBER; i++)
            {
                String currentFrameFilename = fx.getFrameNameAtIndex(i);

                boolean contains = ArrayUtils.contains(filesList, currentFrameFilename);
                if( ! contains)
                {
                    throw new FxAssetsFodlerStructureException("fxFramesDir does not contains frame " + currentFrameFilename);
                }
            }
        }
    }
}
