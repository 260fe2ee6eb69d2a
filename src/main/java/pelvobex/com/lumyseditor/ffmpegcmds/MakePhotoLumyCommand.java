/*
 * Assembles ffmpeg arguments that turn a still photo into a seven-second H.264 video with one or
 * two animated effects overlaid. The nested builder takes each effect's frame directory and
 * frame-name template, plus the scale, rotation and offset parsed from its animation view wrapper,
 * and turns them into a -vf filter graph. The argument array places that graph after the looped
 * image input and before the encoder options. Asking this command for a working directory throws.
 */
package pelvobex.com.lumyseditor.ffmpegcmds;

import android.app.Activity;
import android.content.Context;

import com.ealib.utils.strings.StringTemplate;

import java.io.File;
import java.util.Locale;

import pelvobex.com.effectssdk.models.PelvobexEffect;
import pelvobex.com.effectssdk.views.fx.IFxAnimationViewWrapper;
import pelvobex.com.lumyseditor.frags.edit.EffectUiConfigurationParser;
import pelvobex.com.lumyseditor.frags.edit.FfmpegFxConfig;

/**
 * Create a video with animation following the handler's user rules<br>
 * Using a FILTERS approach to process the images using FFMPEG.
 */
public class MakePhotoLumyCommand {

    public MakePhotoLumyCommand(Context context, File inputBasePhoto, File outputVideoFile,
                                PelvobexEffect firstActiveEffect, IFxAnimationViewWrapper firstFxAnimationViewWrapper,
                                PelvobexEffect secondActiveEffect, IFxAnimationViewWrapper secondFxAnimationViewWrapper) {
    }

    /**
     * Define the command to run with FFMPEG: loops the base photo for 7 seconds
     * and overlays the active effects through the video filter.
     */
    private static String[] buildStringArray(Context context, File inputBasePhoto, File outputVideoFile,
                                             PelvobexEffect firstActiveEffect, IFxAnimationViewWrapper firstFxAnimationViewWrapper,
                                             PelvobexEffect secondActiveEffect, IFxAnimationViewWrapper secondFxAnimationViewWrapper) {

        // -loop 1 with the image2 demuxer repeats the single photo as an endless frame stream, so
        // -t 7 is what stops the output at seven seconds; -y lets ffmpeg overwrite an existing
        // output file without prompting.
        return new String[]{
                "ffmpeg",
                "-y",
                "-loop",
                "1",
                "-f",
                "image2",
                "-i",
                "" + inputBasePhoto.getAbsolutePath(),
                "-vf",
                FiltersFxsParamsBuilder.build(context, firstActiveEffect, firstFxAnimationViewWrapper, secondActiveEffect, secondFxAnimationViewWrapper),
                "-strict",
                "experimental",
                "-vcodec",
                "libx264",
                "-preset",
                "ultrafast",
                "-crf",
                "24",
                "-profile:v",
                "baseline",
                "-level",
                "3.0",
                "-movflags",
                "faststart",
                "-t",
                "7",
                "-qscale",
                "1",
                "-threads",
                "0",
                "" + outputVideoFile.getAbsolutePath()
        };
    }

    /**
     * Always throws UnsupportedOperationException, so callers cannot get a working directory from
     * this command.
     */
    public File getWorkingDir() {
        throw new UnsupportedOperationException("The working dir is not supported in this command, the old lib should manage");
    }

    /**
     * The first effect and its wrapper must be non-null; the second pair is optional and is read
     * only when the second effect is non-null.
     */
    public static class FiltersFxsParamsBuilder {

        /**
         * Loads the effect frames as a movie source, scales their width by the factor while
         * keeping aspect ratio (-1), and rotates them with a transparent fill into a square output
         * of side rotw(angle), so the angle fills two slots. Example: factor 0.5 and 0.3 rad give
         * scale=iw*0.50:-1, rotate=0.30:fillcolor=none:ow=rotw(0.30):oh=ow.
         */
        private static final String FX_OVERLAY_MOVIE_PARAM = "movie=%s/%s, scale=iw*%.2f:-1, rotate=%.2f:fillcolor=none:ow=rotw(%.2f):oh=ow";
        /**
         * Overlay offsets print with one decimal, so a translate of 12.34 becomes overlay=12.3.
         */
        private static final String ONE_FX_FILTERS_STRING = "%s [streamA]; [in][streamA] overlay=%.1f:%.1f [out]";
        /**
         * Chains two overlays: the first effect goes onto the photo as midstreamA, then the second
         * is drawn over that, so the second effect sits on top where they overlap.
         */
        private static final String TWO_FX_FILTERS_STRING = "%s [streamA]; %s [streamB]; [in][streamA] overlay=%.1f:%.1f [midstreamA]; [midstreamA][streamB] overlay=%.1f:%.1f [out]";

        /**
         * Builds the video filter overlaying the first effect and, when present, the second one.
         */
        public static String build(Context context, PelvobexEffect firstActiveEffect, IFxAnimationViewWrapper firstFxAnimationViewWrapper,
                                   PelvobexEffect secondActiveEffect, IFxAnimationViewWrapper secondFxAnimationViewWrapper) {
            Activity activity = (Activity) context;
            if (!(context instanceof Activity)) {
                throw new IllegalStateException("context must be instanceof Activity");
            }

            FfmpegFxConfig ffmpegFxConfig1 = EffectUiConfigurationParser.parseFfmpegFxConfig(activity, firstFxAnimationViewWrapper);

            // Locale.US formatting keeps decimal points as dots whatever the device locale, so
            // ffmpeg reads the numbers as intended.
            String firstMovieParam = StringTemplate.template(Locale.US, FX_OVERLAY_MOVIE_PARAM).args(firstActiveEffect.getUnpackagedLocalFramesDir(context), firstActiveEffect.getFrameProgressionTemplate(), ffmpegFxConfig1.getScaleFactor(), ffmpegFxConfig1.getRotateRadians(), ffmpegFxConfig1.getRotateRadians()).message();
            String overlayFilters = StringTemplate.template(Locale.US, ONE_FX_FILTERS_STRING).args(firstMovieParam, ffmpegFxConfig1.getTranslate_x(), ffmpegFxConfig1.getTranslate_y()).message();

            if (secondActiveEffect != null) {
                FfmpegFxConfig ffmpegFxConfig2 = EffectUiConfigurationParser.parseFfmpegFxConfig(activity, secondFxAnimationViewWrapper);
                String secondMovieParam = StringTemplate.template(Locale.US, FX_OVERLAY_MOVIE_PARAM).args(secondActiveEffect.getUnpackagedLocalFramesDir(context), secondActiveEffect.getFrameProgressionTemplate(), ffmpegFxConfig2.getScaleFactor(), ffmpegFxConfig2.getRotateRadians(), ffmpegFxConfig2.getRotateRadians()).message();
                // Replaces the single-effect graph with the chained one, reusing the first movie
                // source and the first effect's offsets.
                overlayFilters = StringTemplate.template(Locale.US, TWO_FX_FILTERS_STRING).args(firstMovieParam, secondMovieParam, ffmpegFxConfig1.getTranslate_x(), ffmpegFxConfig1.getTranslate_y(), ffmpegFxConfig2.getTranslate_x(), ffmpegFxConfig2.getTranslate_y()).message();
            }

            return overlayFilters;
        }
    }
}
