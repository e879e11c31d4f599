/*
 * An activity that opens a camera in onResume and frees it in onPause. It shows the preview on a
 * SurfaceView as soon as both the camera and the surface exist, whichever comes later. On the
 * shutter it writes the JPEG into the current exam's folder and then finishes. startMe passes the
 * overlay and camera options as extras, which onCreate and onResume read back.
 */
package com.aldetia.artplatform.ui.utils.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.utils.BaseActivity;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes one photo for a photo question: camera preview (cameraType "1" front, otherwise back),
 * an optional mask image over it, and a shutter that writes SAVEPATH/<exam dir>/<ms>.jpg and
 * returns its path as the result extra "imagePath".
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * MASK shows the image from the maskPath extra over the preview; any other value hides the
     * overlay.
     */
    public enum MongolianLayerType {MASK, NULL}

    private Camera camera;

    public static void startMe(Activity activity, int requestCode, MongolianLayerType type, String maskPath, String cameraType, String cameraDefinition) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("maskPath", maskPath);
        intent.putExtra("cameraType", cameraType);
        intent.putExtra("cameraDefinition", cameraDefinition);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the overload above but with no mask path, for the NULL overlay type.
     */
    public static void startMe(Activity activity, int requestCode, MongolianLayerType type, String cameraType, String cameraDefinition) {
        startMe(activity, requestCode, type, null, cameraType, cameraDefinition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ImageView mask = findViewById(R.id.camera_mask_image);
        if (getIntent().getSerializableExtra("type") == MongolianLayerType.MASK) {
            mask.setImageBitmap(Tools.getNativeImage(getIntent().getStringExtra("maskPath")));
        } else {
            mask.setVisibility(View.GONE);
        }
        ((SurfaceView) findViewById(R.id.camera_surface)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the string "1" selects the front camera; null or any other value means the back
        // camera.
        int facing = "1".equals(getIntent().getStringExtra("cameraType")) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stops at the first camera with the wanted facing. camera is null again after onPause, so
        // every resume opens a camera afresh.
        for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                camera = Camera.open(i);
            }
        }
        // A device without the wanted facing still gets its first camera rather than none.
        if (camera == null && Camera.getNumberOfCameras() > 0) {
            camera = Camera.open(0);
        }
        if (camera == null) {
            Tools.showToast(this, "无法打开相机");
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // cameraDefinition "2" sets JPEG quality to 100; any other value sets 85.
        parameters.setJpegQuality("2".equals(getIntent().getStringExtra("cameraDefinition")) ? 100 : 85);
        camera.setParameters(parameters);
        startPreview(((SurfaceView) findViewById(R.id.camera_surface)).getHolder());
    }

    /**
     * A failure here is only logged; surfaceCreated calls this again once the surface exists.
     */
    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the camera and setting the field to null makes both onResume and the shutter
        // treat the camera as closed.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void takePhotoOnClicked(View view) {
        // Ignores taps when no camera could be opened.
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                // The folder is named after the current exam's dir under SAVEPATH. The millisecond
                // file name keeps repeated shots from overwriting each other.
                File dir = new File(URLUtils.SAVEPATH, MyApplication.getInstance().getMyExam().getDir());
                dir.mkdirs();
                File file = new File(dir, System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (Exception e) {
                    Tools.showToast(CameraActivity.this, "照片保存失败");
                    // The preview stops after takePicture, so it is restarted to let the user try
                    // again. camera may be null here if the activity was paused in the meantime.
                    if (camera != null) {
                        camera.startPreview();
                    }
                    return;
                }
                // Only a saved file reaches this point. Leaving through the back button or after a
                // failure sets no result, which the caller receives as RESULT_CANCELED.
                setResult(RESULT_OK, new Intent().putExtra("imagePath", file.getAbsolutePath()));
                finish();
            }
        });
    }

    public void backBtnClicked(View view) {
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Covers a surface that appears after onResume, when the earlier startPreview call had no
        // surface to draw on yet.
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
