// Replaces io.github.xudaojie.qrcodelib.CaptureActivity (camera QR scanner, not served): plain stand-in, no camera
// scan here; it returns RESULT_CANCELED at once. Declare it in the manifest.
package io.github.xudaojie.qrcodelib;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
