/*
 * Runs an identity check before a test: it shows a round camera preview, captures one preview
 * frame per attempt, and uploads it either for comparison against the candidate's stored head
 * photo or for an ID-card check, depending on the exam's face type. onStart loads settings and the
 * reference photo, builds the views and, once camera permission is held, opens the camera through
 * the surface callbacks. changeStatus drives a loop of ready (3 s), verifying, and pass or fail,
 * where the verifying step raises the shouldDetect flag that the installed preview callback
 * consumes. Preview callbacks are installed either by the camera's face-detection listener or,
 * when hardware detection is missing or fails, by a timer that re-installs one every 10 s. A pass
 * stops the timer and opens TestBGActivity; after enough failures a dialog offers to skip.
 */
package com.aldetia.artplatform.ui.exam;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.result.FaceDetectResult;
import com.aldetia.artplatform.ui.test.TestBGActivity;
import com.aldetia.artplatform.ui.utils.ActivityCollector;
import com.aldetia.artplatform.ui.utils.BaseActivity;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds camera, timer and detection state; every status change funnels through changeStatus and
 * the main-thread handler below.
 */
public class FaceDetectorActivity extends BaseActivity {
    private SurfaceView surfaceView;//预览窗口视图
    private TextView statusText;
    private TextView tipText;
    private ImageView statusImage;

    private Camera mCamera;
    private SurfaceHolder mHolder;
    private static final String TAG = FaceDetectorActivity.class.getSimpleName();
    private Dialog mDialog;
    private final static int REQUEST_CAMERA_CODE = 256;
    /**
     * Gate for one capture: set true only by changeStatus(2) and cleared by the preview callback
     * on the frame it uploads, so each verifying phase sends at most one image even though the
     * callback sees every frame.
     */
    private Boolean shouldDetect = false;//是否可以进行人脸检测
    /**
     * Base64 of the reference head photo, sent as dst in faceDetect; filled in initViews, and in
     * the URL case only once the worker thread has finished the download and compression.
     */
    private String currentImgStr;
    /**
     * Failure counter seeded from URLUtils.FACE_DETECT_NUM in onStart; changeStatus(4) retries and
     * increments it while it is 2 or less, and shows the skip dialog once it exceeds 2. With a
     * seed of 0, failures one to three retry and the fourth shows the dialog.
     */
    private int detectCount = 0;

    /**
     * Applies the UI for each status code; it is created on the main thread during construction,
     * so messages sent from timer and network threads are handled on the thread where views may be
     * touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    statusText.setText("准备验证...");
                    tipText.setText("请直视屏幕\n将头部放置在指定区域内");
                    statusImage.setImageDrawable(null);
                    break;
                // Verifying: reports FACE over the socket service; the capture itself is triggered
                // by the shouldDetect flag set in changeStatus(2), not here.
                case 2:
                    WebSocketService.sendMessage(WebSocketService.FACE,"FaceDetectorActivity FACE",null,-1);
                    statusText.setText("正在验证...");
                    tipText.setText("请不要移动");
                    statusImage.setImageDrawable(null);
                    break;
                // Pass: stops the fallback timer so no new preview callback is installed, then
                // moves on to the test screen; this activity is not finished and stays on the
                // stack.
                case 3:
                    WebSocketService.sendMessage(WebSocketService.FACE_SUCCESS,"FaceDetectorActivity FACE_SUCCESS",null,-1);
                    statusText.setText("通过验证");
                    statusImage.setImageDrawable(getResources().getDrawable(R.drawable.reconize_status_ok));
                    runOnUiThread(new Runnable() {
                        public void run() {
                            stopFaceTimer();
                        }
                    });
                    Intent intent = new Intent(FaceDetectorActivity.this, TestBGActivity.class);
                    startActivity(intent);
                    break;
                // Fail: only updates the UI; the decision to retry or offer a skip is taken in
                // changeStatus(4) before this message is sent.
                case 4:
                    WebSocketService.sendMessage(WebSocketService.FACE_ERR,"FaceDetectorActivity FACE_ERR",null,-1);
                    statusText.setText("未通过验证");
                    statusImage.setImageDrawable(getResources().getDrawable(R.drawable.reconize_status_fail));
                    break;
                default:
                    statusText.setText("准备验证...");
                    break;
            }
        }
    };

    /**
     * Set when camera index 0 is opened instead of index 1, either because opening 1 threw or
     * because the camera count is not two.
     */
    private boolean isBackCamera = false;

    /**
     * Convenience launcher; starts the activity with no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, FaceDetectorActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebSocketService.sendMessage(WebSocketService.HEART,"FaceDetectorActivity onCreate",null,-1);
    }

    @Override
    protected void onStart() {
        WebSocketService.sendMessage(WebSocketService.HEART,"FaceDetectorActivity onStart",null,-1);
        super.onStart();
        // Called before any URLUtils field is read in this activity, starting with FACE_DETECT_NUM
        // on the next line.
        Tools.getPersistentObject();//获取URLUrils的数据
        // Resets the failure counter on every start, including the restart that follows recreate()
        // after a permission grant.
        detectCount = URLUtils.FACE_DETECT_NUM;
        System.out.println("------------detectCount is "+detectCount);
        //判断并初始化控件
        initViews();
        //检查当前 API 版本不低于 Android 5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Without camera permission the views are built but the camera is not opened; on
            // Android 6.0+ a request is made and onRequestPermissionsResult recreates the activity
            // if it is granted, while below 6.0 this simply returns.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //判断系统版本是否不低于 Android 6.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_CODE);
                }
                return;
            }
            //打开预览窗口
            openSurfaceView();
        }
    }

    /**
     * Rebuilds the whole screen each time onStart runs: prepares the reference photo, sizes and
     * clips the preview into a circle, and starts the status loop with changeStatus(1).
     */
    private void initViews() {
        setContentView(R.layout.activity_face);
        //初始化Dialog
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        // 获取该学生的头像的bitmap再转换成Base64String
        if (MyApplication.getInstance().getMyExam().getHeadUrl() != null
                && !MyApplication.getInstance().getMyExam().getHeadUrl().trim().equalsIgnoreCase("")
                && !MyApplication.getInstance().getMyExam().getHeadUrl().trim().isEmpty()) {
            // The download runs on a worker thread because network access is not allowed on the
            // main thread; currentImgStr is written from this thread when done and stays unchanged
            // if the bitmap comes back null.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bm = Tools.getBitmapFromURL(MyApplication.getInstance().getMyExam().getHeadUrl());
                    if (bm == null) {
                        return;
                    }
                    int bitmapHeight  = bm.getHeight();
                    int bitmapWidth  = bm.getWidth();
                    System.out.println("bitmapHeight is "+bitmapHeight +" bitmapWidth is "+bitmapWidth);
                    // A landscape photo (height smaller than width) is turned -90 degrees so the
                    // reference is portrait; for example 1200x900 becomes 900x1200 before
                    // compression.
                    if(bitmapHeight < bitmapWidth){
                        Matrix matrix = new Matrix();
                        matrix.setRotate(-90);
                        bm = Bitmap.createBitmap(bm,0,0,bitmapWidth,bitmapHeight,matrix,false);
                    }
                    // Shrinks the photo with ImageCompressL before Base64 encoding, so its shorter
                    // side is at most about 800 px.
                    Bitmap bitmap = ImageCompressL(bm);
                    currentImgStr = EncryptUtils.bitmapToBase64(bitmap);
                }
            }).start();
        } else if (MyApplication.getInstance().getMyExam().getHeadBitmap() != null) {//从本地读取图片
            currentImgStr = EncryptUtils.bitmapToBase64(MyApplication.getInstance().getMyExam().getHeadBitmap());
        } else {
            if (Tools.fileIsExists(URLUtils.SAVEPATH+"/usbUserPhoto.jpg")) {
                Bitmap b = Tools.getNativeImage(URLUtils.SAVEPATH+"/usbUserPhoto.jpg");
                currentImgStr = EncryptUtils.bitmapToBase64(b);
            }
        }

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        // 设置圆形的 SurfaceView
        //setOutlineProvider(ViewOutlineProvider)方法 可以使用自定义的ViewOptlineProvider绘制轮廓，同时会根据轮廓的形状对视图进行剪裁。
        surfaceView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                int leftMargin = 0;
                int topMargin = 0;
                // With both margins at zero this is just the view's own size, taken from its
                // on-screen rectangle and anchored at its top-left corner.
                Rect selfRect = new Rect(leftMargin, topMargin, rect.right - rect.left - leftMargin, rect.bottom - rect.top - topMargin);
                outline.setRoundRect(selfRect, Tools.getDisplayMetrics(FaceDetectorActivity.this).widthPixels / 3);
            }
        });
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        // Integer division happens first: on a 1080-pixel-wide screen 1080/3*2 gives a 720x720
        // square preview.
        layoutParams.height = Tools.getDisplayMetrics(this).widthPixels / 3 * 2;
        layoutParams.width = Tools.getDisplayMetrics(this).widthPixels / 3 * 2;
        surfaceView.setLayoutParams(layoutParams);
        // 按轮廓裁剪成圆形
        surfaceView.setClipToOutline(true);

        ImageView circle = (ImageView) findViewById(R.id.face_circle);
        // The animated ring reuses the same params object, so it gets exactly the preview's size.
        circle.setLayoutParams(layoutParams);
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotaterepeat);
        circle.startAnimation(rotate);

        ImageView circle_back = (ImageView) findViewById(R.id.face_circle_noAnim);
        ViewGroup.LayoutParams layoutParams1 = circle_back.getLayoutParams();
        // widthPixels/3 is an integer that is then multiplied by 2.4: 360*2.4 = 864 on a 1080
        // screen, making the static ring larger than the 720 preview.
        layoutParams1.height = (int) (Tools.getDisplayMetrics(this).widthPixels / 3 * 2.4);
        layoutParams1.width = (int) (Tools.getDisplayMetrics(this).widthPixels / 3 * 2.4);
        circle_back.setLayoutParams(layoutParams1);

        statusText = (TextView) findViewById(R.id.face_status_text);
        statusImage = (ImageView) findViewById(R.id.face_status_image);
        tipText = (TextView) findViewById(R.id.tip_status_text);
        // Starts the ready/verifying loop as soon as the views exist, whether or not the camera is
        // open yet.
        changeStatus(1);
    }

    /**
     * State machine for the verification cycle; it is called from timer threads and network
     * callbacks, so UI changes go through handler messages, except the skip dialog that case 4
     * builds inline.
     */
    public void changeStatus(int id) {
        Message msg = new Message();
        switch (id) {
            case 1:
                msg.what = 1;
                handler.sendMessage(msg);
                // After 3000 ms on a Timer thread the status moves to verifying; each call creates
                // a new Timer for this one delay.
                TimerTask ready_task = new TimerTask() {
                    public void run() {
                        changeStatus(2);
                    }
                };
                Timer readyTimer = new Timer();
                readyTimer.schedule(ready_task, 3000);
                break;
            case 2:
                msg.what = 2;
                // Arming the flag before posting message 2 lets the very next preview frame be
                // captured.
                shouldDetect = true;
                handler.sendMessage(msg);
                break;
            case 3:
                msg.what = 3;
                handler.sendMessage(msg);
                break;
            case 4:
                // Retry limit reached: instead of another round, a non-cancellable dialog offers
                // only a skip button, and no further changeStatus(1) is scheduled, so the loop
                // stops here.
                if (detectCount > 2) {
                    if (builder == null) {
                        View viewS = LayoutInflater.from(this).inflate(R.layout.high_opinion_dialog_layout, null, false);
                        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(FaceDetectorActivity.this).setView(viewS).create();
                        dialog.setCancelable(false);
                        TextView alertTitle = (TextView) viewS.findViewById(R.id.alert_Title_text);
                        TextView alertContent = (TextView) viewS.findViewById(R.id.alert_content_text);
                        alertTitle.setText("提示");
                        alertContent.setText("跳过人脸识别");
                        Button btn_cancel = (Button) viewS.findViewById(R.id.btn_cancel_high_opion);
                        btn_cancel.setText("跳过");
                        // The layout's extra block and agree button are hidden so that only the
                        // skip button remains.
                        viewS.findViewById(R.id.dialog_block).setVisibility(View.GONE);
                        viewS.findViewById(R.id.btn_agree_high_opion).setVisibility(View.GONE);
                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Skipping reports FACE_SKIP, stops the timer and opens the test
                                // screen, the same exit a pass takes.
                                WebSocketService.sendMessage(WebSocketService.FACE_SKIP,"FaceDetectorActivity FACE_SKIP",null,-1);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        stopFaceTimer();
                                    }
                                });
                                Intent intent = new Intent(FaceDetectorActivity.this, TestBGActivity.class);
                                startActivity(intent);
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        // The dialog is shown only while ActivityCollector reports this activity
                        // as existing.
                        if (ActivityCollector.isActivityExist(FaceDetectorActivity.class)) {
                            dialog.show();
                            // The window size is set after show() and fixed to three quarters of
                            // the display width, for example 1080/4*3 = 810 px.
                            dialog.getWindow().setLayout((getWindowManager().getDefaultDisplay().getWidth() / 4) * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }
                } else {
                    // Below the limit: show the fail state, count the attempt, and after 3000 ms
                    // return to ready, which after another 3000 ms re-arms detection.
                    msg.what = 4;
                    detectCount++;
                    handler.sendMessage(msg);
                    TimerTask repeat_task = new TimerTask() {
                        public void run() {
                            changeStatus(1);
                        }
                    };
                    Timer repeatTimer = new Timer();
                    repeatTimer.schedule(repeat_task, 3000);
                }
                break;
            default:
                msg.what = 1;
                handler.sendMessage(msg);
                break;
        }
    }

    //打开预览窗口
    private void openSurfaceView() {
        //关闭 加载对话框
        LoadDialogUtils.closeDialog(mDialog);
        //获取 SurfaceHolder 对象
        mHolder = surfaceView.getHolder();
        //设置 SurfaceHolder.Callback 监听器
        mHolder.addCallback(new SurfaceHolder.Callback() {
            // Opens a camera only when none is held; mCamera is nulled in surfaceDestroyed, so
            // coming back to the screen opens it again.
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                if (mCamera == null) {
                    int cameraCount = Camera.getNumberOfCameras();//得到当前摄像头数量
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();//得到摄像头的信息
                    int cameraId = 0;
                    // Picks the first front-facing index; cameraId stays 0 when no front camera is
                    // found.
                    for (int i = 0; i < cameraCount; i++) {
                        Camera.getCameraInfo(i, cameraInfo);//得到每一个摄像头的信息
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            //找到前置摄像头
                            cameraId = i;
                            break;//跳出有限for循环
                        }
                    }
                    // 判断系统是否具有两个摄像头
                    if (Camera.getNumberOfCameras() == 2) {
                        // With exactly two cameras, the USB setting selects the front index found
                        // above; otherwise index 1 is tried and index 0 used if that open throws.
                        // Any other camera count opens index 0.
                        if (URLUtils.NEED_USB_CAMAERA) {
                            mCamera = Camera.open(cameraId);
                        } else {
                            try {
                                mCamera = Camera.open(1);
                            } catch (Exception e) {
                                isBackCamera = true;
                                mCamera = Camera.open(0);
                            }
                        }
                    } else {
                        isBackCamera = true;
                        mCamera = Camera.open(0);
                    }
                    //初始化 Camera 参数
                    try {
                        Camera.Parameters parameters = mCamera.getParameters();
                        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                        int PreviewWidth = 0;
                        int previewHeight = 0;
                        // Takes the first square preview size offered, matching the square view;
                        // if none is square, 640x480 is used instead.
                        for (Camera.Size size : sizes) {
                            if (size.width == size.height) {
                                PreviewWidth = size.width;
                                previewHeight = size.height;
                                break;
                            } else {
                                System.out.println("-------parameters width is " + size.width + " height is " + size.height);
                            }
                        }
                        // The listener is registered before the preview starts; it only fires
                        // after startFaceDetection succeeds.
                        mCamera.setFaceDetectionListener(new FaceDetectorListener());
                        //预览尺寸正方形 [PreviewWidth, previewHeight]
                        if (PreviewWidth != 0 && previewHeight != 0) {
                            parameters.setPreviewSize(PreviewWidth, previewHeight);
                        } else {
                            parameters.setPreviewSize(640, 480);
                        }
                        mCamera.setParameters(parameters);
                        // Only attaches the surface; the preview itself is started in
                        // surfaceChanged, which the system calls after surfaceCreated.
                        mCamera.setPreviewDisplay(surfaceHolder);
                        //设置显示角度
                        if (URLUtils.NEED_USB_CAMAERA) {
                            // Sets the rotation of the on-screen preview only; captured frames are
                            // rotated separately in the preview callbacks.
                            mCamera.setDisplayOrientation(270);
                        } else {
                            mCamera.setDisplayOrientation(90);
                        }
                        // Either starts the camera's face detection or falls back to the polling
                        // timer.
                        startFaceDetection();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                //预览窗口被改变
                if (mHolder.getSurface() == null) {
                    // preview surface does not exist
                    Log.e(TAG, "mHolder.getSurface() == null");
                    return;
                }
                // stop preview before making changes
                try {
                    // The preview is stopped before the display is changed; a failure is only
                    // logged, since on the first call the preview may not be running yet.
                    mCamera.stopPreview();
                } catch (Exception e) {
                    Log.e(TAG, "Error stopping camera preview: " + e.getMessage());
                }

                // start preview with new settings
                try {
                    // Re-attaches the surface, restarts the preview and then detection; any
                    // failure here is only logged.
                    mCamera.setPreviewDisplay(mHolder);
                    mCamera.startPreview();
                    startFaceDetection();
                } catch (Exception e) {
                    Log.d(TAG, "Error starting camera preview: " + e.getMessage());
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                //预览窗口被销毁
                mCamera.setPreviewCallback(null); // 这个必须在前，不然退出出错
                // Stopping and releasing here frees the camera whenever the surface goes away,
                // such as when the activity leaves the screen.
                mCamera.stopPreview();
                mCamera.release();
                // Nulling the field lets surfaceCreated open the camera again later.
                mCamera = null;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant recreates the activity so that onStart runs again and now finds the permission;
        // a denial or an empty result closes the screen.
        if (requestCode == REQUEST_CAMERA_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //重新加载 activity 提示用户把相应的权限打开
                recreate();
            } else {
                finish();
            }
        }
    }

    /**
     * Writes the bitmap as a full-quality JPEG named with the current millisecond time under
     * SAVEPATH, creating the folder if needed, then asks the media scanner to index the file.
     * Write failures are printed and shown as a toast.
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        System.out.println("-------------进来了么");
        // 首先保存图片
        File filesDir = new File(URLUtils.SAVEPATH);
        if (!filesDir.exists()) {
            Log.e(TAG, "去创建文件夹");
            filesDir.mkdirs();// 创建文件夹
        }
        String fileName = "djgx_" + System.currentTimeMillis() + ".jpg";
        File file = new File(filesDir, fileName);
        FileOutputStream fos;
        try {
            System.out.println("开始保存图片");
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // 最后通知图库更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            System.out.println("图片保存成功 ");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.out.println("保存图片失败:" + e.toString());
            Toast.makeText(context, "图片保存失败", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("保存图片失败:" + e.toString());
            Toast.makeText(context, "图片保存失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Limits images to about 800 px: if either side exceeds 800, both sides are scaled by the
     * larger of 800/width and 800/height, so the shorter side ends at 800. For example 1600x1200
     * gives max(0.5, 0.667) and about 1067x800; 1000x600 gives max(0.8, 1.33) and about 1333x800.
     * Images with both sides at most 800 are returned unchanged.
     */
    private Bitmap ImageCompressL(Bitmap image) {
        double maxSize = 800 * 800;
        Bitmap bitmap = image;
        double sqrt = Math.sqrt(maxSize);
        if (image.getWidth() > sqrt || image.getHeight() > sqrt) {
            Matrix matrix = new Matrix();
            float scale = (float) Math.max(sqrt / image.getWidth(), sqrt / image.getHeight());
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Last captured image passed to faceDetect.
     */
    private String curImg;

    /**
     * Uploads the captured frame (src) together with the reference photo (dst) for a one-to-one
     * comparison, signing the JSON body with APISecret and sending APIKey and the signature as
     * key:signature. Every outcome ends in changeStatus(3) or changeStatus(4).
     */
    private void faceDetect(String curImg, String dstImg) {
        System.out.println("=====================这里人脸对比 +" + dstImg + "  ==========  ");
        this.curImg = curImg;
        String host = URLUtils.UTIL_Algorithmic_URL;
        String key = URLUtils.APISecret;
        String token = URLUtils.APIKey;
        // A new Retrofit client is built on every call, using the base URL held in URLUtils.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(host)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PostRequest_Interface requestInterface = retrofit.create(PostRequest_Interface.class); //创建网络请求接口对象
        // A raw map lets string and integer values be mixed; Gson writes anti_spoof as the number
        // 0.
        Map params = new HashMap();
        Gson gson = new Gson();
        params.put("type", "1");
        params.put("src", curImg);
        params.put("dst", dstImg);
        params.put("anti_spoof", 0);
        String jsonParam = gson.toJson(params);
        // The signature is computed over jsonParam, the same string that is sent as the body.
        Call<FaceDetectResult> call = requestInterface.match(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam), token + ":" + EncryptUtils.signParams(jsonParam, key));
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, where changeStatus(4) may build its dialog.
        call.enqueue(new Callback<FaceDetectResult>() { //回调
            @Override
            public void onResponse(Call<FaceDetectResult> call, final Response<FaceDetectResult> response) {
                System.out.println("===============" + response.code());
                if (response.body() != null) {
                    if (response.body().getCode() == 0) {
                        System.out.println("face code is " + response.body().getCode());
                        System.out.println("response.body().getConfidence()  is " + response.body().getConfidence());
                        // A frame flagged as fake fails whatever its confidence.
                        if (response.body().isIs_fake()) {
                            changeStatus(4);
                        } else {
                            // Passes when confidence reaches the first threshold returned by the
                            // server, parsed from its string form; for example 0.82 against a
                            // threshold of 0.80 passes and 0.79 fails.
                            if (response.body().getConfidence() >= Float.parseFloat(response.body().getThresholds().get(0).toString())) {
                                changeStatus(3);
                            } else {
                                changeStatus(4);
                            }
                        }
                    } else {
                        System.out.println("face code is " + response.body().getCode());
                        // A code of -2 forces detectCount to 3, which is above the limit, so the
                        // following changeStatus(4) shows the skip dialog at once.
                        if (response.body().getCode() == -2) {// 人脸识别次数超限后直接跳过
                            detectCount = 3;
                        }
                        changeStatus(4);
                    }
                } else {
                    // No body, such as on an HTTP error, and transport failures both count as a
                    // failed attempt.
                    changeStatus(4);
                }
            }

            @Override
            public void onFailure(Call<FaceDetectResult> call, Throwable throwable) {
                changeStatus(4);
            }
        });

    }

    /**
     * Wraps the raw preview buffer as NV21 (the default preview format) at the current preview
     * size and compresses the whole frame to a quality-100 JPEG, a form BitmapFactory can decode.
     */
    public byte[] convertYuvToJpeg(byte[] data, Camera camera) {

        YuvImage image = new YuvImage(data, ImageFormat.NV21, camera.getParameters().getPreviewSize().width, camera.getParameters().getPreviewSize().height, null);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        image.compressToJpeg(new Rect(0, 0, camera.getParameters().getPreviewSize().width, camera.getParameters().getPreviewSize().height), 100,
                baos);

        return baos.toByteArray();
    }
    /**
     * Uses the camera's own face detection when it can detect at least one face; otherwise, or if
     * starting it throws, the 10 s timer is started. runOnUiThread matters because startFaceTimer
     * creates a Handler, which needs a thread with a Looper.
     */
    public void startFaceDetection() {
        if (mCamera.getParameters().getMaxNumDetectedFaces()>0){
            try {
                mCamera.startFaceDetection();
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        startFaceTimer();
                    }
                });
            }
        }else{
            runOnUiThread(new Runnable() {
                public void run() {
                    startFaceTimer();
                }
            });
        }
    }
    /**
     * Sends the captured frame with the candidate's name and ID number for an ID-card check,
     * signed and sent the same way as faceDetect. Unlike faceDetect there is no fake check and no
     * -2 handling, so every non-zero code is an ordinary failure.
     */
    private void idCardAuth(String img){
        System.out.println("------------idCardAuth");
        String host = URLUtils.UTIL_Algorithmic_URL;
        String key = URLUtils.APISecret;
        String token = URLUtils.APIKey;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(host)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PostRequest_Interface requestInterface = retrofit.create(PostRequest_Interface.class);
        Map params = new HashMap();
        params.put("name", MyApplication.getInstance().getMyExam().getIdName());
        params.put("img", img);
        params.put("type", "1");
        params.put("id_number", MyApplication.getInstance().getMyExam().getIdCardNo());
        Gson gson = new Gson();
        String jsonParam = gson.toJson(params);
        Call<FaceDetectResult> call = requestInterface.idCardAuth(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam), token + ":" + EncryptUtils.signParams(jsonParam, key));
        call.enqueue(new Callback<FaceDetectResult>() { //回调
            @Override
            public void onResponse(Call<FaceDetectResult> call, final Response<FaceDetectResult> response) {
                if (response.body() != null) {
                    if (response.body().getCode() == 0) {
                        if (response.body().getConfidence() >= Float.parseFloat(response.body().getThresholds().get(0).toString())) {
                            changeStatus(3);
                        } else {
                            changeStatus(4);
                        }
                    }else{
                        changeStatus(4);
                    }
                }else{
                    changeStatus(4);
                }
            }
            @Override
            public void onFailure(Call<FaceDetectResult> call, Throwable throwable) {
                changeStatus(4);
            }
        });
    }
    /**
     * Sets full JPEG quality, continuous-picture focus when supported, cancels any auto-focus and
     * sets a 90-degree display rotation on the given camera.
     */
    private void setCameraParms(Camera camera, int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setJpegQuality(100);
        if(parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.cancelAutoFocus();
        camera.setDisplayOrientation(90);
        camera.setParameters(parameters);
    }

    /**
     * Fallback poller, non-null only while it runs; stopFaceTimer cancels and clears it so
     * startFaceTimer can create a new one.
     */
    Timer facetimer;
    /**
     * Main-thread handler created with the timer; the timer task posts to it so autoFaceDetect
     * runs on the main thread.
     */
    Handler timehandler;
    public void startFaceTimer(){
        // Guard so that repeated fallbacks never start a second timer.
        if (facetimer == null){
            facetimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    System.out.println("-----------timer task-----------");
                    Message message = new Message();
                    message.what = 1;
                    timehandler.sendMessage(message);
                }
            };
            //定时间隔为10s
            timehandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1){//这里防止外界将消息的what改了
                        autoFaceDetect();
                    }
                    super.handleMessage(msg);
                }
            };
            // Delay of 0, then a repeat every 10000 ms.
            facetimer.schedule(task,0,10000);
        }
    }
    /**
     * Installs or replaces the preview callback that uploads one frame whenever shouldDetect is
     * set; the callback stays active between timer ticks, so each tick only puts the same
     * behaviour back in place. Exceptions, such as mCamera being null after release, are
     * swallowed.
     */
    private void autoFaceDetect(){
        System.out.println("------------autoFaceDetect");
        try {
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (shouldDetect) {
                        // Cleared before the slow work so that later frames are skipped until
                        // changeStatus(2) re-arms it.
                        shouldDetect = false;
                        //人脸比对
                        Log.e("Camera", "onPreviewFrame()");
                        //data数据依然是YUV的，需要转换为我们熟悉的bitmap，否则无法显示。
                        byte[] rawImage = convertYuvToJpeg(data, camera);
                        //原始预览图片格式为YUV,我们可以通过以下几种方法转换为Bitmap
                        Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
                        Matrix matrix = new Matrix();
                        // Frames are rotated 90 degrees when the device model string contains the
                        // literal checked here, and -90 degrees otherwise.
                        if (Build.MODEL.contains("rk3399")) {//因为要在同一个ID下跑两套代码
                            matrix.setRotate(90);
                        } else {
                            matrix.setRotate(-90);
                        }
                        // Rotates the whole frame at preview size; a 640x480 preview gives a
                        // 480x640 bitmap before ImageCompressL.
                        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, camera.getParameters().getPreviewSize().width, camera.getParameters().getPreviewSize().height, matrix, true);
                        //获得当前图片的base64码
                        String base64Str = EncryptUtils.bitmapToBase64(ImageCompressL(bitmap2));
                        //判断上传模式：人脸识别or二代证比对
                        if (MyApplication.getInstance().getMyExam().getFaceType().equalsIgnoreCase("1")){
                            // Face type 1 compares with the reference photo and type 2 goes to
                            // idCardAuth; any other value uploads nothing and leaves the status at
                            // verifying.
                            faceDetect(base64Str, currentImgStr);
                        }else if (MyApplication.getInstance().getMyExam().getFaceType().equalsIgnoreCase("2")){
                            idCardAuth(base64Str);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }
    /**
     * Cancels the timer and drops its queued tasks; every caller in this class runs it on the main
     * thread.
     */
    private void stopFaceTimer(){
        if (facetimer != null){
            facetimer.cancel();
            facetimer.purge();
            facetimer = null;
        }
    }
    @Override
    protected void onStop() {
        WebSocketService.sendMessage(WebSocketService.HEART,"FaceDetectorActivity onStop",null,-1);
        // Stopping the poller when the screen is left keeps it from reinstalling callbacks on a
        // camera that surfaceDestroyed releases.
        runOnUiThread(new Runnable() {
            public void run() {
                stopFaceTimer();
            }
        });
        super.onStop();
    }

    /**
     * Hardware face-detection callback: once any face is seen it switches from timer polling to a
     * preview callback identical to autoFaceDetect's, and it only logs when no face is found.
     */
    private class FaceDetectorListener implements Camera.FaceDetectionListener {

        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            if (faces.length > 0) {
                // The timer is stopped because this path now installs the callback itself.
                runOnUiThread(new Runnable() {
                    public void run() {
                        stopFaceTimer();
                    }
                });
                try {
                    // Runs on each detection event, so the callback is replaced over and over
                    // while a face stays in view; shouldDetect still limits uploads to one per
                    // verifying phase.
                    mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                        @Override
                        public void onPreviewFrame(byte[] data, Camera camera) {
                            if (shouldDetect) {
                                shouldDetect = false;
                                //人脸比对
                                Log.e("Camera", "onPreviewFrame()");
                                //data数据依然是YUV的，需要转换为我们熟悉的bitmap，否则无法显示。
                                byte[] rawImage = convertYuvToJpeg(data, camera);
                                //原始预览图片格式为YUV,我们可以通过以下几种方法转换为Bitmap
                                Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
                                Matrix matrix = new Matrix();
                                if (Build.MODEL.contains("rk3399")) {//因为要在同一个ID下跑两套代码
                                    matrix.setRotate(90);
                                } else {
                                    matrix.setRotate(-90);
                                }
                                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, camera.getParameters().getPreviewSize().width, camera.getParameters().getPreviewSize().height, matrix, true);
                                //获得当前图片的base64码
                                String base64Str = EncryptUtils.bitmapToBase64(ImageCompressL(bitmap2));
                                System.out.println("------------currentImgStr is "+currentImgStr);
                                //判断上传模式：人脸识别or二代证比对
                                if (MyApplication.getInstance().getMyExam().getFaceType().equalsIgnoreCase("1")){
                                    faceDetect(base64Str, currentImgStr);
                                }else if (MyApplication.getInstance().getMyExam().getFaceType().equalsIgnoreCase("2")){
                                    idCardAuth(base64Str);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                }
            } else {
                Log.e("tag", "【FaceDetectorListener】类的方法：【onFaceDetection】: 没有脸部");
            }
        }
    }
    /**
     * Back button handler: reports the click and closes the screen; the camera is freed through
     * the surface callbacks.
     */
    public void backBtnClicked(View v){
        WebSocketService.sendMessage(WebSocketService.HEART,"FaceDetectorActivity backBtn OnClick",null,-1);
        finish();
    }
    private AlertDialog.Builder builder;
}
