/*
 * Runs one on-screen face verification step: it prepares a base64 reference photo and a view,
 * takes one camera preview frame at a time in detect, rotates and compresses it, and posts it to a
 * remote face match or ID-card check. The shouldDetect flag gates frames, so only one check is in
 * flight at a time. Each result goes to changeStatus, which walks a timed cycle of status codes
 * (failure, then prepare, then verifying) that opens the gate again, while the handler turns each
 * code into text, icons and WebSocket notices. Success, or running out of retries, ends in one of
 * the callback's methods after three seconds. init must run before detect, because it creates the
 * views the handler writes to.
 */
package com.aldetia.artplatform.ui.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.WebSocketService;
import com.aldetia.artplatform.ui.result.FaceDetectResult;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.wuzy.photoviewex.PhotoView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RecordFaceDetect {

    /**
     * Must be a RecordActivity, since hideButton and showButton cast it to one to reach the UI
     * thread.
     */
    private Context context;
    private TextView face_status_text;
    private TextView face_detect_button;
    private ImageView face_status_image;
    /**
     * Base64 of the compressed reference photo, sent as dst in faceDetect; it stays null if init
     * finds no photo source, and in the URL branch it is set only once the background download
     * finishes.
     */
    private String currentImgStr;

    /**
     * Gate for detect: it is cleared as soon as a frame is taken and set again only by status 2 of
     * changeStatus or by setShouldDetectTrue, so at most one frame is checked at a time.
     */
    private Boolean shouldDetect = true;
    private RecordFaceDetectCallback callback;

    /**
     * Counts failures that were followed by a retry; status 4 compares it with verifyNum, and
     * nothing in this object resets it.
     */
    private int detectCount = 0;

    /**
     * Retry limit: a failure retries while detectCount is not above it, so with verifyNum 2 the
     * first three failures retry and the fourth ends the step.
     */
    private int verifyNum;
    /**
     * When this equals "1" (ignoring case), running out of retries ends in
     * onFaceDetectSkipCallback; otherwise it ends in onFaceDetectCantSkipCallback.
     */
    private String verifySkip;
    /**
     * Selects the horizontal layouts and, on models other than rk3399, turns off frame rotation in
     * detect.
     */
    private boolean isHorizontal;
    /**
     * Only the value "2" matters: in portrait mode on models other than rk3399 it rotates frames
     * by 90 degrees instead of -90.
     */
    private String cameraType;

    public RecordFaceDetect(Context context, RecordFaceDetectCallback callback, int verifyNum, String verifySkip, boolean isHorizontal, String cameraType) {
        this.context = context;
        this.callback = callback;
        this.verifyNum = verifyNum;
        System.out.println("-------------verifyNum is " + verifyNum);
        this.verifySkip = verifySkip;
        System.out.println("-------------verifySkip is " + verifySkip);
        this.isHorizontal = isHorizontal;
        this.cameraType = cameraType;
    }

    /**
     * Takes the reference photo from the first source that exists: the exam's head URL when it is
     * non-null and not blank, else its head bitmap, else a saved usbUserPhoto.jpg. It then
     * inflates the layout and wires the start button, and returns the view for the caller to
     * attach. The status views start empty, so nothing shows until changeStatus runs.
     */
    public View init() {
        if (MyApplication.getInstance().getMyExam().getHeadUrl() != null && !MyApplication.getInstance().getMyExam().getHeadUrl().trim().equalsIgnoreCase("") && !MyApplication.getInstance().getMyExam().getHeadUrl().trim().isEmpty()) {
            // The download runs on a new thread so init returns at once; if the fetch gives a null
            // bitmap, currentImgStr stays unset.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap returnImg = Tools.getBitmapFromURL(MyApplication.getInstance().getMyExam().getHeadUrl());
                    if (returnImg == null) {
                        return;
                    }
                    int bitmapHeight = returnImg.getHeight();
                    int bitmapWidth = returnImg.getWidth();
                    System.out.println("bitmapHeight is " + bitmapHeight + " bitmapWidth is " + bitmapWidth);
                    // A landscape photo is turned -90 degrees so the reference is portrait, for
                    // example 640x480 becomes 480x640; portrait and square photos pass unchanged.
                    if (bitmapHeight < bitmapWidth) {
                        Matrix mt = new Matrix();
                        mt.setRotate(-90);
                        returnImg = Bitmap.createBitmap(returnImg, 0, 0, bitmapWidth, bitmapHeight, mt, false);
                    }

                    Bitmap bitmap = Tools.ImageCompressL(returnImg);
                    currentImgStr = EncryptUtils.bitmapToBase64(bitmap);
                }
            }).start();
        } else {
            if (MyApplication.getInstance().getMyExam().getHeadBitmap() != null) {
                currentImgStr = EncryptUtils.bitmapToBase64(MyApplication.getInstance().getMyExam().getHeadBitmap());
            } else {
                if (Tools.fileIsExists(URLUtils.SAVEPATH + "/usbUserPhoto.jpg")) {
                    currentImgStr = EncryptUtils.bitmapToBase64(Tools.getNativeImage(URLUtils.SAVEPATH + "/usbUserPhoto.jpg"));
                }
            }
        }

        View view;
        if (isHorizontal) {
            view = LayoutInflater.from(context).inflate(R.layout.record_face_detect_horizontal, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.record_face_detect, null);
        }


        face_status_text = (TextView) view.findViewById(R.id.face_status_text);
        face_status_text.setText("");
        face_status_text.setVisibility(View.INVISIBLE);

        face_status_image = (ImageView) view.findViewById(R.id.face_status_image);
        face_status_image.setImageDrawable(null);

        PhotoView faceImage = (PhotoView) view.findViewById(R.id.face_detect_image);

        // Loads the face outline drawable at its full size into the zoomable PhotoView.
        Glide.with(context).load(R.drawable.face).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).format(DecodeFormat.PREFER_RGB_565).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(faceImage);

        face_detect_button = (TextView) view.findViewById(R.id.face_detect_button);
        // A click only notifies the callback; no frame is checked here.
        face_detect_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onFaceDetectStartCallback();
            }
        });

        return view;
    }

    /**
     * Takes one preview frame in the camera's format and turns it into a JPEG bitmap. It rotates,
     * compresses and base64-encodes the bitmap, then dispatches on the exam's face type. Frames
     * that arrive while shouldDetect is false are dropped without any work.
     */
    public void detect(byte[] data, Camera camera) {
        if (shouldDetect) {
            // Cleared before any slow work, so frames delivered in the meantime are skipped.
            shouldDetect = false;

            byte[] jpgData = Tools.convertYuvToJpeg(data, camera);
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpgData, 0, jpgData.length);

            Matrix matrix = new Matrix();

            // Rotation choice: any model name containing rk3399 gets 180 degrees. Other devices
            // rotate only in portrait, by 90 for camera type "2" and by -90 otherwise. Horizontal
            // mode on other devices keeps the identity matrix.
            if (Build.MODEL.contains("rk3399")) {
                matrix.setRotate(180);
            } else {
                /// 是否是横屏调用的识别
                if (!isHorizontal) {
                    /// 如果是在非 Rk3399开发板上运行
                    if (cameraType.equalsIgnoreCase("2")) {
                        matrix.setRotate(90);
                    } else {
                        matrix.setRotate(-90);
                    }
                }
            }

            // Cuts the bitmap to the preview size read from the camera parameters and applies the
            // rotation with filtering.
            Bitmap bitmapRotate = Bitmap.createBitmap(bitmap, 0, 0, camera.getParameters().getPreviewSize().width, camera.getParameters().getPreviewSize().height, matrix, true);

            /// 压缩图片
            bitmapRotate = Tools.ImageCompressL(bitmapRotate);

            String currentBitmapImageStr = EncryptUtils.bitmapToBase64(bitmapRotate);

            // Face type "1" compares the frame with the reference photo, and "2" checks it against
            // the stored name and ID number. For any other value no request is sent, and
            // shouldDetect stays false until setShouldDetectTrue is called.
            if (MyApplication.getInstance().getMyExam().getFaceType().equalsIgnoreCase("1")) {

                faceDetect(currentBitmapImageStr, currentImgStr);

            } else if (MyApplication.getInstance().getMyExam().getFaceType().equalsIgnoreCase("2")) {
                idCardAuth(currentBitmapImageStr);
            }
        }
    }

    /**
     * Posts a signed JSON match request with the live frame as src, the reference as dst and
     * anti_spoof set to 0, then maps the answer to status 3 or 4.
     */
    private void faceDetect(String src, String dst) {

        System.out.println("=====================这里人脸对比 +" + dst + "  ==========  ");

        String urlStr = URLUtils.UTIL_Algorithmic_URL;
        String APISecret = URLUtils.APISecret;
        String APIKey = URLUtils.APIKey;

        /// 创建Retrofit对象
        Retrofit retrofit = new Retrofit.Builder().baseUrl(urlStr).addConverterFactory(GsonConverterFactory.create()).build();
        /// 创建网络请求接口实例
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        // A new Retrofit client is built on every call; the request body is the Gson JSON of this
        // map.
        Map<String, Object> FaceDetectMap = new HashMap<String, Object>();
        Gson FaceDetectGson = new Gson();

        FaceDetectMap.put("type", "1");
        FaceDetectMap.put("src", src);
        FaceDetectMap.put("dst", dst);
        FaceDetectMap.put("anti_spoof", 0);

        String json = FaceDetectGson.toJson(FaceDetectMap);

        // The header value is the key, a colon, and the signature of the exact JSON text in the
        // body, so the body must not change after signing.
        Call<FaceDetectResult> call = request.match(
                RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"), json)
                , APIKey + ":" + EncryptUtils.signParams(json, APISecret));


        call.enqueue(new retrofit2.Callback<FaceDetectResult>() {
            @Override
            public void onResponse(Call<FaceDetectResult> call, Response<FaceDetectResult> response) {
                // A pass needs code 0, no fake flag, and a confidence at or above the first
                // threshold parsed from its string form. For example, confidence 0.82 against
                // threshold 0.8 gives status 3 and 0.75 gives 4. Any other outcome, a missing body
                // or a network failure also gives status 4.
                if (response.body() != null) {
                    if (response.body().getCode() == 0) {
                        if (response.body().isIs_fake()) {
                            changeStatus(4);
                        } else {
                            if (response.body().getConfidence() >= Float.parseFloat(response.body().getThresholds().get(0).toString())) {
                                changeStatus(3);
                            } else {
                                changeStatus(4);
                            }
                        }
                    } else {
                        changeStatus(4);
                    }
                } else {
                    changeStatus(4);
                }
            }

            @Override
            public void onFailure(Call<FaceDetectResult> call, Throwable t) {
                changeStatus(4);
            }
        });
    }

    /**
     * Uses the same signed request flow as faceDetect but sends the frame with the exam's name and
     * ID number to idCardAuth. There is no fake check; only code 0 and the confidence threshold
     * decide the result.
     */
    private void idCardAuth(String imgStr) {
        System.out.println("------------idCardAuth");

        String urlStr = URLUtils.UTIL_Algorithmic_URL;
        String APISecret = URLUtils.APISecret;
        String APIKey = URLUtils.APIKey;

        /// 创建Retrofit对象
        Retrofit retrofit = new Retrofit.Builder().baseUrl(urlStr).addConverterFactory(GsonConverterFactory.create()).build();
        /// 创建网络请求接口实例
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        Map<String, Object> FaceDetectMap = new HashMap<String, Object>();
        Gson FaceDetectGson = new Gson();

        FaceDetectMap.put("name", MyApplication.getInstance().getMyExam().getIdName());

        FaceDetectMap.put("img", imgStr);
        FaceDetectMap.put("type", "1");

        FaceDetectMap.put("id_number", MyApplication.getInstance().getMyExam().getIdCardNo());

        String json = FaceDetectGson.toJson(FaceDetectMap);

        Call<FaceDetectResult> call = request.idCardAuth(
                RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"), json)
                , APIKey + ":" + EncryptUtils.signParams(json, APISecret));

        call.enqueue(new retrofit2.Callback<FaceDetectResult>() {
            @Override
            public void onResponse(Call<FaceDetectResult> call, Response<FaceDetectResult> response) {
                if (response.body() != null) {
                    if (response.body().getCode() == 0) {
                        if (response.body().getConfidence() >= Float.parseFloat(response.body().getThresholds().get(0).toString())) {
                            changeStatus(3);
                        } else {
                            changeStatus(4);
                        }
                    } else {
                        changeStatus(4);
                    }
                } else {
                    changeStatus(4);
                }
            }

            @Override
            public void onFailure(Call<FaceDetectResult> call, Throwable t) {
                changeStatus(4);
            }
        });
    }

    /**
     * Posts to the UI thread through the activity, so callers need not be on it.
     */
    public void hideButton() {
        ((RecordActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                face_detect_button.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Also hides the status text, so a new attempt starts from a blank status line.
     */
    public void showButton() {
        ((RecordActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                face_status_text.setVisibility(View.INVISIBLE);
                face_detect_button.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Drives the verification cycle; each 3000 ms delay uses a new Timer, so later steps run on
     * Timer threads and send their code to handler for UI work. A retrying failure (4) leads to 1
     * after 3 s, then to 2 after another 3 s, which reopens shouldDetect. Success (3) leads to the
     * skip callback after 3 s. Other codes do nothing.
     */
    public void changeStatus(int status) {
        Message message = new Message();
        switch (status) {
            case 1:
                message.what = 1;
                handler.sendMessage(message);

                TimerTask task2 = new TimerTask() {
                    public void run() {
                        changeStatus(2);
                    }
                };
                Timer timer2 = new Timer();
                timer2.schedule(task2, 3000);
                break;
            case 2:
                message.what = 2;
                // This is the only point in the cycle that reopens detection; it is set before the
                // UI update is queued.
                shouldDetect = true;
                handler.sendMessage(message);
                break;
            case 3:
                message.what = 3;
                handler.sendMessage(message);

                TimerTask task = new TimerTask() {
                    public void run() {
                        callback.onFaceDetectSkipCallback();
                    }
                };
                Timer timer = new Timer();
                timer.schedule(task, 3000);

                break;
            case 4:

                // Retries are used up: no failure message is posted and detectCount stops growing;
                // only the chosen callback fires after 3 s.
                if (detectCount > verifyNum) {
                    if (verifySkip.equalsIgnoreCase("1")) {
                        TimerTask task4 = new TimerTask() {
                            public void run() {
                                callback.onFaceDetectSkipCallback();
                            }
                        };
                        Timer timer4 = new Timer();
                        timer4.schedule(task4, 3000);
                    } else {
                        TimerTask task3 = new TimerTask() {
                            public void run() {
                                callback.onFaceDetectCantSkipCallback();
                            }
                        };
                        Timer timer3 = new Timer();
                        timer3.schedule(task3, 3000);
                    }
                } else {
                    message.what = 4;
                    detectCount = detectCount + 1;
                    handler.sendMessage(message);

                    TimerTask task3 = new TimerTask() {
                        public void run() {
                            changeStatus(1);
                        }
                    };
                    Timer timer3 = new Timer();
                    timer3.schedule(task3, 3000);
                }
                break;
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this object, and every view update runs there. Codes 2, 3 and 4 also send a FACE,
     * FACE_SUCCESS or FACE_ERR notice through WebSocketService; code 1 and unknown codes only show
     * the prepare text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    face_status_text.setText("准备验证...");
                    face_status_text.setBackground(context.getResources().getDrawable(R.drawable.green_shape_round));
                    face_status_text.setVisibility(View.VISIBLE);
                    face_status_image.setImageDrawable(null);
                    break;
                case 2:
                    WebSocketService.sendMessage(WebSocketService.FACE, "FaceDetectorActivity FACE",null,-1);
                    face_status_text.setText("正在验证...");
                    face_status_text.setBackground(context.getResources().getDrawable(R.drawable.green_shape_round));
                    face_status_text.setVisibility(View.VISIBLE);
                    face_status_image.setImageDrawable(null);
                    break;
                case 3:
                    WebSocketService.sendMessage(WebSocketService.FACE_SUCCESS, "FaceDetectorActivity FACE_SUCCESS",null,-1);
                    face_status_text.setText("通过验证");
                    face_status_text.setBackground(context.getResources().getDrawable(R.drawable.green_shape_round));
                    face_status_text.setVisibility(View.VISIBLE);
                    face_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.reconize_status_ok));
                    break;
                case 4:
                    WebSocketService.sendMessage(WebSocketService.FACE_ERR, "FaceDetectorActivity FACE_ERR",null,-1);
                    face_status_text.setText("未通过验证");
                    face_status_text.setBackground(context.getResources().getDrawable(R.drawable.record_shape));
                    face_status_text.setVisibility(View.VISIBLE);
                    face_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.reconize_status_fail));
                    break;
                default:
                    face_status_text.setText("准备验证...");
                    face_status_text.setVisibility(View.VISIBLE);
                    face_status_text.setBackground(context.getResources().getDrawable(R.drawable.green_shape_round));
                    break;
            }
        }
    };

    /**
     * Lets the host start a new check after paths that leave the gate closed: success, used-up
     * retries or an unhandled face type.
     */
    public void setShouldDetectTrue() {
        this.shouldDetect = true;
    }
}
