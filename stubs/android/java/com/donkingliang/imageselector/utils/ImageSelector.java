// Replaces com.donkingliang.imageselector.utils.ImageSelector (ImageSelector library, not served): working
// replacement; start() opens ImageSelectorActivity, which lets the user pick images through the system picker
// (ACTION_GET_CONTENT) and returns their file paths in the extra "select_result".
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {
    public static final String SELECT_RESULT = "select_result";
    public static final String IS_SINGLE = "is_single";

    /** The library preloads the device's image list; the system picker needs no preloading. */
    public static void preload(Context context) {
    }

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static class ImageSelectorBuilder {
        private boolean single;

        /** The system picker offers the camera where the device's picker does. */
        public ImageSelectorBuilder useCamera(boolean useCamera) {
            return this;
        }

        public ImageSelectorBuilder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        /** The system picker has its own preview. */
        public ImageSelectorBuilder canPreview(boolean canPreview) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class).putExtra(IS_SINGLE, single), requestCode);
        }
    }
}
