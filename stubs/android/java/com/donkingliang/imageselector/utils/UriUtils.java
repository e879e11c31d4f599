// Replaces com.donkingliang.imageselector.utils.UriUtils (ImageSelector library, not served): working replacement.
package com.donkingliang.imageselector.utils;

import android.content.Context;
import android.net.Uri;
import java.io.File;

public class UriUtils {
    /** The Uri to read an image path through; ImageSelector's paths are app files, read as file: Uris. */
    public static Uri getImageContentUri(Context context, String path) {
        return Uri.fromFile(new File(path));
    }
}
