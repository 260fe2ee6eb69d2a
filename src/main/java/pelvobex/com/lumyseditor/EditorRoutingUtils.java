package pelvobex.com.lumyseditor;

import android.content.Context;
import android.os.Bundle;

import com.pelvobex.core.PelvobexCore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditorRoutingUtils {
    static Logger logger = LoggerFactory.getLogger(EditorRoutingUtils.class);

    public static final class intentKeys {
        public static final String SOURCE_IMAGE_HEIGHT = "SOURCE_IMAGE_HEIGHT";
        public static final String SOURCE_IMAGE_WIDTH = "SOURCE_IMAGE_WIDTH";
        public static final String SOURCE_IMAGE_PATH = "SOURCE_IMAGE_PATH";
    }

    /**
     * Calculate and route user to target fragment according some image rules.
     * <p/>
     * Currently:
     * * 640x640 images go straight to editing
     * * crop for all other bitmap sizes with a min dimension of at least 640
     */
    public static void routeOnFragment(Context context, String imgPath, int width, int height) {
        // The smaller side decides routing. For example, 1280x720 gives 720, which is at least
        // 640, so it goes to crop.
        int imageMinDim = width < height ? width : height;

        /**
         * Creates a new Bundle with extras parameter.
         */
        Bundle extras = new Bundle();
        // Only the path goes into the extras. The target fragment does not receive width or
        // height.
        extras.putString(intentKeys.SOURCE_IMAGE_PATH, imgPath);

        if (width == 640 && height == 640) {
            logger.debug("routeOnFragment EditLumyFragment");
            PelvobexCore.getInstance(context).getRouter().routeTo("EditLumyFragment", extras);
        } else if (imageMinDim >= 640) {
            logger.debug("routeOnFragment CropLumyImageFragment");
            PelvobexCore.getInstance(context).getRouter().routeTo("CropLumyImageFragment", extras);
        } else {
            // AssertionError is an Error, not an Exception, so a catch of Exception will not stop
            // images with a side under 640.
            throw new AssertionError("lumy-image-input min dimension for editing process cannot be < 640");
        }
    }
}
