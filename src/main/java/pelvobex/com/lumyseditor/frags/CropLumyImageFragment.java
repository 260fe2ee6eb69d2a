/*
 * Lets the user frame a square region of a picture file, turn it by quarter turns, and pass the
 * cropped result to the next screen. onCreateView decodes the file named in the fragment
 * arguments, checks its size and loads it into the crop view. The rotate buttons run
 * rotateBitmapAndSave off the UI thread and reopen this same screen on the rotated copy. The
 * proceed view runs onProceedNext, which saves the crop as PNG and routes to "EditLumyFragment".
 * imagePathString is set in onCreateView and is then the source for loading, rotating and naming
 * every output file, while one shared progress dialog brackets each background job.
 */
package pelvobex.com.lumyseditor.frags;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ealib.graphics.BitmapUtils;
import com.ealib.io.FileManager;
import com.ealib.io.SDFileManager;
import com.ealib.utils.DateUtils;
import com.ealib.utils.DisplayUtils;
import com.ealib.utils.jvm.JVM;
import com.ealib.utils.strings.StringTemplate;
import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.lumyer.MinimumCropAreaAdapter;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.app.PelvobexFragment;
import com.pelvobex.core.images.chooser.adapter.ImageDimensionsAdapter;
import com.pelvobex.core.images.chooser.dimens.BitmapPrevision;
import com.pelvobex.core.routing.PelvobexRouter;
import com.pelvobex.theme.PelvobexAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import pelvobex.com.lumyseditor.EditorRoutingUtils;
import pelvobex.com.lumyseditor.R;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CropLumyImageFragment extends PelvobexFragment {

    /**
     * Also used as the route name when this screen reopens itself on a rotated image.
     */
    public static final String TAG = CropLumyImageFragment.class.getSimpleName();

    /**
     * Read from the arguments in onCreateView; loadABitmap and generateUniqueName read it later,
     * so they rely on onCreateView having run first.
     */
    private String imagePathString;
    private View proceedImageView;
    private View cropRotateSxButton;
    private View cropRotateDxButton;
    private CropImageView cropImageView;
    private View token2ForCropRotateButtons;
    private View token1ForCropRotateButtons;
    private ViewGroup rootView;

    static Logger logger = LoggerFactory.getLogger(CropLumyImageFragment.class);

    private static final int USE_QUALITY_MAX = 100;

    /**
     * PNG is lossless, so USE_QUALITY_MAX does not change the pixels that are written.
     */
    private static final Bitmap.CompressFormat USE_PNG_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.crop_lumy_image_layout, container, false);
        // The arguments must carry this key. A null path makes new File below throw
        // NullPointerException, which the IOException handler does not catch.
        imagePathString = getArguments().getString(EditorRoutingUtils.intentKeys.SOURCE_IMAGE_PATH);
        proceedImageView = rootView.findViewById(R.id.cropProceedView);
        proceedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProceedNext();
            }
        });

        cropRotateSxButton = rootView.findViewById(R.id.cropRotateSxButton);
        cropRotateDxButton = rootView.findViewById(R.id.cropRotateDxButton);
        token1ForCropRotateButtons = rootView.findViewById(R.id.token1ForCropRotateButtons);
        token2ForCropRotateButtons = rootView.findViewById(R.id.token2ForCropRotateButtons);

        cropRotateSxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matrix rotation with positive degrees turns clockwise on screen, so 270 gives a
                // quarter turn the other way. The dialog is shown after the task starts, and
                // onPostExecute dismisses it.
                launchAsyncRotateAndSaveTask(270.0f);
                PelvobexCore.getProgressDialog( getActivity() ).show();
            }
        });


        cropRotateDxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clockwise quarter turn; the dialog is handled the same way as for the left
                // button.
                launchAsyncRotateAndSaveTask(90.0f);
                PelvobexCore.getProgressDialog( getActivity() ).show();

            }
        });


        File sourceImage = new File(imagePathString);

        FileInputStream imageFileInputStream = null;
        try {
            // m is never changed, so the createBitmap call below keeps the decoded width and
            // height.
            Matrix m = new Matrix();
            imageFileInputStream = new FileInputStream(sourceImage);

            // decodeStream returns null for bytes that are not an image. The throw below sends
            // that case to the same IOException handler as a missing file.
            Bitmap originalBitmap = BitmapFactory.decodeStream(imageFileInputStream);
            if (originalBitmap == null) {
                throw new IOException("Not a picture: " + imagePathString);
            }
            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), m, true);

            String logString = StringTemplate.template(
                    "calling cropImageView => {bitmapMemory: %s, freeMemory: %s, bitmapW: %s, bitmapH: %s, imagePath: %s}"
            ).args(
                    BitmapUtils.byteSizeOf(originalBitmap),
                    JVM.HeapMemory.getFreeBytes(),
                    originalBitmap.getWidth(),
                    originalBitmap.getHeight(),
                    imagePathString
            ).message();
            logger.debug(logString);

            // Both sides must be at least 640 px. The AssertionError is not caught by the
            // IOException handler, so it leaves onCreateView. The finally block still runs first.
            if (originalBitmap.getHeight() < 640 ||
                    originalBitmap.getWidth() < 640) {
                throw new AssertionError("The crop component should receive an image with the minimum lumy dimens at least!");
            }

            // The minimum depends on both the display and this bitmap. setMinCropAreaPixels is
            // static, so the value applies to the class as a whole and not only to this view.
            int cropMinAreaPixels = MinimumCropAreaAdapter.withDisplay(getActivity()).bitmap(originalBitmap).getMinCropAreaPixels();

            String debugAreaInitLog = StringTemplate.template(
                    "cropMinArea Detection => {bitmapWidth: %s, bitmapHeight: %s, cropMinAreaPixels: %s}"
            ).args(
                    originalBitmap.getWidth(),
                    originalBitmap.getHeight(),
                    cropMinAreaPixels
            ).message();

            logger.debug(debugAreaInitLog);

            CropImageView.setMinCropAreaPixels( cropMinAreaPixels );


            cropImageView = (CropImageView) rootView.findViewById(R.id.inputCropImageView);
            // A 10:10 ratio with a fixed aspect keeps the crop rectangle square whatever the
            // bitmap's shape.
            cropImageView.setAspectRatio( 10, 10 );
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setImageBitmap( originalBitmap );

            // The handler is bound to the thread that runs onCreateView. The reset of padding and
            // margins runs 100 ms later, after this method has returned, and it also dismisses the
            // dialog left showing by the rotate flow.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                public void run() {
                    PelvobexCore.runOnUiThread(getActivity(), new Runnable(){
                        @Override
                        public void run() {
                            cropImageView.setPadding(0, 0, 0, 0);
                            // Margins are only cleared when the parent supplied margin-capable
                            // layout params; otherwise only the padding is reset.
                            if ( cropImageView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {

                                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cropImageView.getLayoutParams();
                                lp.leftMargin = 0;
                                lp.bottomMargin =0;
                                lp.rightMargin =0;
                                lp.topMargin =0;
                                cropImageView.setLayoutParams( lp );
                            }

                            PelvobexCore.getProgressDialog( getActivity() ).dismiss();
                        }
                    });

                }
            }, 100L );


        } catch (IOException e) {
            // Covers a missing file and an undecodable one. The layout is still returned, but
            // cropImageView is never assigned.
            logger.error("Error on setImageBitmap", e);
            PelvobexFragment.getGenericExceptionListener( getActivity() ).onExceptionOccurred( e );
        } finally {
            FileManager.releaseInputStream( imageFileInputStream );
            // This dismissal also covers the paths where the delayed runnable is never posted.
            PelvobexCore.getProgressDialog( getActivity() ).dismiss();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    /**
     * Rotates the current image off the UI thread, then either shows the generic error dialog or
     * replaces this screen with a new instance opened on the rotated file.
     */
    private void launchAsyncRotateAndSaveTask(final float rotateDegrees) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String bitmapPrevisionLocalPath = null;
                try {
                    // Any exception, including a null bitmap from loadABitmap, is logged and
                    // leaves the path null. That null is the failure signal for onPostExecute.
                    bitmapPrevisionLocalPath = rotateBitmapAndSave(rotateDegrees);
                } catch (Exception e) {
                    logger.error("Error on cropViewRotate:sx", e);
                }
                return bitmapPrevisionLocalPath;
            }

            @Override
            protected void onPostExecute( String rotatedImageFilepath ) {
                PelvobexCore.getProgressDialog( getActivity() ).dismiss();
                if ( rotatedImageFilepath == null ) {

                    final PelvobexAlertDialog alertDialog = PelvobexCore.getAlertDialog( getActivity() );
                    alertDialog.setTextMessage( R.string.lumyercore_generic_error );
                    alertDialog.setButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();

                } else {
                    PelvobexRouter router = PelvobexCore.getInstance( getActivity() ).getRouter();
                    // The current crop screen is removed before routing to TAG. A rotation
                    // therefore swaps in a fresh instance, and the next rotation starts from the
                    // previous output.
                    router.removePreviuos();
                    Bundle bundle = new Bundle();

                    bundle.putString(EditorRoutingUtils.intentKeys.SOURCE_IMAGE_PATH, rotatedImageFilepath);
                    router.routeTo(TAG, bundle);
                }
            }
        }.execute();
    }



    /**
     * Example: an 800×640 image turned by 90 becomes 640×800. filter is false because a quarter
     * turn maps pixels one to one.
     */
    private String rotateBitmapAndSave(float rotateDegrees) throws Exception {
        Bitmap bitmap = loadABitmap(imagePathString);
        Matrix m = new Matrix();

        m.setRotate(rotateDegrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), m, false);

        // Rotated copies go to the gallery-pick resize directory, not the crop directory, so
        // onProceedNext's cleaning does not delete them.
        File sdTmpImagesDir = PelvobexCore.getInstance( getActivity() ).getGalleyPickResizingImagesTmpDir();
        String imageName = this.generateUniqueName();
        File imageLocalFile = new File( sdTmpImagesDir, imageName );

        BitmapUtils.saveBitmap(imageLocalFile, rotatedBitmap, USE_PNG_COMPRESS_FORMAT, USE_QUALITY_MAX);

        ImageDimensionsAdapter imageDimensionsAdapter  = ImageDimensionsAdapter.getInstance(getActivity());
        // The returned path is the one applyAdaptFilters reports, and that is what the reopened
        // screen loads. It need not be imageLocalFile.
        BitmapPrevision bitmapPrevision = imageDimensionsAdapter.applyAdaptFilters( imageLocalFile.getAbsolutePath() );
        return bitmapPrevision.getLocalPath();
    }

    /**
     * Returns null when the file is missing or cannot be decoded, because only
     * FileNotFoundException is caught. The caller then fails on getWidth, and that failure ends in
     * the error dialog.
     */
    private static Bitmap loadABitmap( final String absolutePath ) {

        File imageFile = new File( absolutePath );

        FileInputStream mFileInputStream = null;
        Bitmap bitmap = null;

        try {
            mFileInputStream = new FileInputStream(imageFile);
            bitmap = BitmapFactory.decodeStream( mFileInputStream );

        } catch (FileNotFoundException e) {
            logger.error("Error on loadABitmap ", e);
        } finally {
            FileManager.releaseInputStream(mFileInputStream);
        }


        return bitmap;
    }


    /**
     * Crops, saves and routes on a worker thread; routing is posted back to the UI thread. The
     * dialog shown after start() is dismissed in the catch, in the finally and in the UI runnable.
     * Any failure, such as no picture to crop, shows the generic error.
     */
    public void onProceedNext () {

        Thread proceedThread = new Thread(new Runnable() {
            public void run() {
                try {

                    // The crop is read on the worker thread rather than the UI thread.
                    Bitmap croppedImage = cropImageView.getLumyCroppedImage(CropLumyImageFragment.this.getActivity());


                    File cropTmpImagesSdDir = PelvobexCore.getInstance( getActivity() ).getCropTmpImagesSdDirFile();
                    // cleanDirectory deletes every earlier crop before this one is written, so the
                    // directory holds only the latest. The .nomedia file keeps the media scanner
                    // out of it. When the directory is null, both steps are skipped.
                    if ( cropTmpImagesSdDir != null ) {
                        FileUtils.cleanDirectory(cropTmpImagesSdDir);
                        SDFileManager.createNomediaFile( cropTmpImagesSdDir );
                    }

                    String imageName = generateUniqueName();

                    final File cropedImageLocalFile = new File(cropTmpImagesSdDir, imageName);

                    BitmapUtils.saveBitmap(cropedImageLocalFile, croppedImage, USE_PNG_COMPRESS_FORMAT, USE_QUALITY_MAX);

                    final Bundle bundledData = new Bundle();
                    bundledData.putString(EditorRoutingUtils.intentKeys.SOURCE_IMAGE_PATH, cropedImageLocalFile.getAbsolutePath());

                    String logString = StringTemplate.template(
                            "onProceedNext called => {croppedImagePath: %s, croppedBitmapW: %s, croppedBitmapH: %s}"
                    ).args(
                            cropedImageLocalFile.getAbsolutePath(),
                            croppedImage.getWidth(),
                            croppedImage.getHeight()
                    ).message();

                    logger.debug(logString);

                    // Routing changes fragments, so it is posted to the main thread. The dismiss
                    // there closes the dialog again if the finally block ran first.
                    PelvobexCore.runOnUiThread(getActivity(), new Runnable() {
                        public void run() {
                            PelvobexCore.getProgressDialog( getActivity() ).dismiss();
                            //Add fragment route transaction
                            PelvobexCore.getInstance(getActivity()).getRouter().routeTo("EditLumyFragment", bundledData);


                        }
                    });
                } catch (Exception e) {
                    PelvobexCore.getProgressDialog( getActivity() ).dismiss();
                    logger.error("Error on onProceedNext", e);
                    PelvobexFragment.getGenericExceptionListener( getActivity() ).onExceptionOccurred( e );
                } finally {
                    PelvobexCore.getProgressDialog( getActivity() ).dismiss();
                }
            }
        });


        proceedThread.start();
        PelvobexCore.getProgressDialog( getActivity() ).show();

    }

    /**
     * Example: "/pics/holiday.jpg" gives "holiday" followed by the current timestamp and ".png".
     * Uniqueness rests on the timestamp alone.
     */
    private String generateUniqueName() {
        String extractedFleName = FilenameUtils.getBaseName(imagePathString);
        String currentTimeStamp = DateUtils.getCurrentTimeStamp();

        return extractedFleName + currentTimeStamp + ".png";
    }


    /**
     * Scales the bitmap against the display's pixel width and height through getResizedPreview and
     * returns the resulting height; the method below returns the matching width.
     */
    private int getCropImageViewHeight(Bitmap bitmap) {
        BitmapUtils.ResizedBitmapPreview bitmapPreview = BitmapUtils.getResizedPreview(bitmap , DisplayUtils.getDisplayPxWidth( getActivity() ), DisplayUtils.getDisplayPxHeight( getActivity() ));
        return bitmapPreview.getFinalHeight();
    }

    private int getCropImageViewWidth( Bitmap bitmap ) {
        BitmapUtils.ResizedBitmapPreview bitmapPreview = BitmapUtils.getResizedPreview(bitmap , DisplayUtils.getDisplayPxWidth( getActivity() ), DisplayUtils.getDisplayPxHeight( getActivity() ));
        return bitmapPreview.getFinalWidth();
    }


}
