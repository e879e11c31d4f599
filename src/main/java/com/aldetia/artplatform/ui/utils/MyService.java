/*
 * Runs as a bound service that uploads recorded answer files to Alibaba Cloud OSS and, while a
 * test screen is open, warns about connected Bluetooth devices and incoming calls. A client gets
 * MyBind from onBind and calls openTimer, openDeviceTimer and phoneState to start three watchers.
 * Each watcher runs on a Timer or telephony callback and posts numbered messages to handler, which
 * starts the OSS check on a new thread and shows or dismisses the warning dialogs. Upload
 * credentials are read from the "userData" preferences, which getOSS refreshes, and progress and
 * results are written back through Tools.
 */
package com.aldetia.artplatform.ui.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.WebSocketService;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.result.StsInfoResult;
import com.aldetia.artplatform.ui.test.RecordActivity;
import com.aldetia.artplatform.ui.test.TestBGActivity;
import com.aldetia.artplatform.ui.utils.camera.CameraActivity;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The upload pipeline runs in this order: the 5 s task picks a pending row, message 1 calls
 * checkOSS, and checkOSS either refreshes credentials or uploads one file. onSuccess and onFailure
 * then update the row and clear isUploading.
 */
public class MyService extends Service {
    /**
     * Runs the upload check task. A cancelled Timer cannot take new tasks, so openTimer replaces
     * it rather than reusing it.
     */
    private Timer timer = new Timer();
    /**
     * Runs the Bluetooth check every 30 s. closeDeviceTimer sets it to null, and openDeviceTimer
     * replaces it.
     */
    private Timer deviceTimer = new Timer();
    private TimerTask task;
    private TimerTask deviceTask;
    private OSS oss;
    /**
     * Allows only one multipart upload at a time. It is set before an upload starts and cleared
     * when the upload completes or fails.
     */
    private boolean isUploading = false;
    /**
     * Public URL of the object currently being uploaded. onSuccess reads it and appends it to the
     * row's answers, so it has to describe the same upload that isUploading guards.
     */
    private String uploadUrl;
    /**
     * Row picked by the timer thread and read later by the thread started for message 1. Each tick
     * overwrites it with the first pending row.
     */
    private StatusModel statusModel;
    private AlertDialog blueToothDialog;
    /**
     * Set true while the Bluetooth warning is showing, so that repeated "connected" results every
     * 30 s do not stack more dialogs.
     */
    private boolean isShowBlueToothDialog = false;

    private AlertDialog phoneDialog;
    /**
     * Same guard as isShowBlueToothDialog, for the incoming-call warning.
     */
    private boolean isShowPhoneDialog = false;
    private TelephonyManager tm;
    private PhoneStateListener phoneStateListener;

    /**
     * Dispatches by what: 1 runs checkOSS, 2 does nothing, 3 and 4 show and hide the Bluetooth
     * warning, 5 and 6 show and hide the call warning. The no-argument Handler binds to the looper
     * of the thread that builds the service, so the dialog work runs there and the timer threads
     * never touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // checkOSS can block until a whole multipart upload ends, so it runs on
                        // its own thread instead of the handler's thread.
                        checkOSS(MyService.this, statusModel);
                    }
                }).start();
            } else if (msg.what == 2) {


            } else if (msg.what == 3) {


                // The warning appears only when there is a current activity and at least one of
                // TestBGActivity, RecordActivity or CameraActivity is still alive. Otherwise
                // message 3 is ignored.
                if (MyActivityManager.getInstance().getCurrentActivity() != null &&
                        (ActivityCollector.isActivityExist(TestBGActivity.class) || ActivityCollector.isActivityExist(RecordActivity.class) || ActivityCollector.isActivityExist(CameraActivity.class))) {

                    // The dialog is built at most once per warning. The flag is cleared by message
                    // 4 or by the user cancelling.
                    if (isShowBlueToothDialog == false) {
                        isShowBlueToothDialog = true;
                        View blueToothDialogView = LayoutInflater.from(MyActivityManager.getInstance().getCurrentActivity().getWindow().getContext()).inflate(R.layout.dialog_exam_cheating, null, false);
                        AlertDialog.Builder blueToothDialogderDialogBuilder = new AlertDialog.Builder(MyActivityManager.getInstance().getCurrentActivity().getWindow().getContext()).setView(blueToothDialogView);//设置布局;
                        blueToothDialog = blueToothDialogderDialogBuilder.create();//创建AlertDialog对象
                        // Reports the Bluetooth connection over the WebSocket once for each time
                        // the dialog is shown, not on every 30 s tick.
                        WebSocketService.sendMessage(WebSocketService.BLUETOOTH, "BLUETOOTH connect", null, -1);

                        TextView tipTextView = (TextView) blueToothDialogView.findViewById(R.id.tipTextView);
                        tipTextView.setText("考试中禁止连接蓝牙设备，请断开蓝牙设备连接后继续进行考试。");
                        // Cancelling, for example with the back key since outside touches are
                        // disabled below, closes the current activity. A dismiss from message 4
                        // does not call this listener.
                        blueToothDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                MyActivityManager.getInstance().getCurrentActivity().finish();
                                isShowBlueToothDialog = false;
                            }
                        });
                        blueToothDialog.setCanceledOnTouchOutside(false);
                        blueToothDialog.show();
                        DisplayMetrics dm = MyActivityManager.getInstance().getCurrentActivity().getWindow().getContext().getResources().getDisplayMetrics();
                        final float scale = dm.density; //密度因子
                        final int screenWidth = dm.widthPixels;//当前屏幕的分辨率宽度
                        // Width is three quarters of the screen, computed with integer division
                        // first. For example, 1080 px gives 1080 / 4 * 3 = 810 px, and 1081 px
                        // also gives 810.
                        blueToothDialog.getWindow().setLayout(screenWidth / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                }
            } else if (msg.what == 4) {

                // Dismisses the dialog only if one was shown. A disabled adapter or a later scan
                // with no connected device both arrive here.
                if (blueToothDialog != null && isShowBlueToothDialog == true) {
                    blueToothDialog.dismiss();
                    isShowBlueToothDialog = false;
                }

            } else if (msg.what == 5) {
                // Same activity check as for Bluetooth. Call warnings outside the test screens are
                // dropped.
                if (MyActivityManager.getInstance().getCurrentActivity() != null &&
                        (ActivityCollector.isActivityExist(TestBGActivity.class) || ActivityCollector.isActivityExist(RecordActivity.class) || ActivityCollector.isActivityExist(CameraActivity.class))) {

                    // Several RINGING callbacks before the call ends still produce one dialog.
                    if (isShowPhoneDialog == false) {

                        isShowPhoneDialog = true;

                        View phoneDialogView = LayoutInflater.from(MyActivityManager.getInstance().getCurrentActivity().getWindow().getContext()).inflate(R.layout.dialog_exam_cheating, null, false);
                        AlertDialog.Builder phoneDialogderDialogBuilder = new AlertDialog.Builder(MyActivityManager.getInstance().getCurrentActivity().getWindow().getContext()).setView(phoneDialogView);//设置布局;
                        phoneDialog = phoneDialogderDialogBuilder.create();//创建AlertDialog对象
                        // The call event is reported over the WebSocket when the dialog is first
                        // shown.
                        WebSocketService.sendMessage(WebSocketService.CALL_PHONE, "CALL_PHONE ", null, -1);
                        TextView tipTextView = (TextView) phoneDialogView.findViewById(R.id.tipTextView);
                        tipTextView.setText("考试测验中禁止通话，请尽快挂断来电后继续进行考试。");
                        // As with the Bluetooth dialog, cancelling finishes the current activity
                        // and allows a new warning later.
                        phoneDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                MyActivityManager.getInstance().getCurrentActivity().finish();
                                isShowPhoneDialog = false;

                            }
                        });
                        phoneDialog.setCanceledOnTouchOutside(false);
                        phoneDialog.show();
                        DisplayMetrics dm = MyActivityManager.getInstance().getCurrentActivity().getWindow().getContext().getResources().getDisplayMetrics();
                        final float scale = dm.density; //密度因子
                        final int screenWidth = dm.widthPixels;//当前屏幕的分辨率宽度
                        // Same three-quarter width as the Bluetooth dialog.
                        phoneDialog.getWindow().setLayout(screenWidth / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
            } else if (msg.what == 6) {

                // Sent for both IDLE and OFFHOOK, so answering the call also removes the warning.
                if (phoneDialog != null && isShowPhoneDialog == true) {
                    phoneDialog.dismiss();
                    isShowPhoneDialog = false;
                }

            }
            super.handleMessage(msg);
        }
    };

    public MyService() {
    }

    /**
     * On API 26 and above, creates low-importance channel "1" and promotes the service to the
     * foreground with notification id 1. Below API 26 no notification is posted and the service
     * starts as an ordinary one.
     */
    @Override
    public void onCreate() {

        NotificationManager manager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // createNotificationChannel can be called again with an existing id, so recreating the
            // service reuses channel "1".
            NotificationChannel channel = new NotificationChannel("1", URLUtils.APP_NAME, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), "1").build();

            startForeground(1, notification);

        }
        super.onCreate();
    }

    /**
     * Only builds the upload check task into task. MyBind.openTimer schedules it.
     */
    public void timerTask() {
        task = new TimerTask() {

            @Override
            public void run() {

                // The token is checked on every tick, before the database read or any OSS work, so
                // that the later getOSS request uses a fresh token.
                Tools.checkTokenExpiry(MyService.this);

                // Only the first pending row is handled per tick. Other rows wait for later ticks.
                ArrayList<StatusModel> statusModels = Tools.selectNotUpload(MyService.this);

                if (statusModels.size() > 0) {
                    // Stored in the shared field because the handler's thread, not this timer
                    // thread, passes it to checkOSS.
                    statusModel = statusModels.get(0);
                    WebSocketService.sendMessage(WebSocketService.HEART, "MyService NEED_UPLOAD " + statusModel.toString(), null, -1);
                    System.out.println("+++++statusModel+++++ is " + statusModel);
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } else {
                    // The HEART messages double as a status trail of each tick sent over the
                    // WebSocket.
                    WebSocketService.sendMessage(WebSocketService.HEART, "MyService UNNEED_UPLOAD", null, -1);
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }


            }

        };
    }

    /**
     * Only builds the Bluetooth check into deviceTask. MyBind.openDeviceTimer schedules it.
     */
    public void initDeviceTask() {
        deviceTask = new TimerTask() {

            @Override
            public void run() {

                // 获取本地蓝牙适配器
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                boolean isConnected = false;//标识,如果为true,则表示有设备与手机连接
                // A missing or switched-off adapter counts as "not connected" and sends message 4.
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    WebSocketService.sendMessage(WebSocketService.HEART, "MyService BLUETOOTH_ENABLED", null, -1);
                    // 获取已配对蓝牙设备
                    Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
                    // Only bonded devices are checked. The loop stops at the first one reporting a
                    // connection.
                    for (BluetoothDevice device : devices) {
                        Method isConnectedMethod = null;
                        boolean isco = false;
                        try {
                            // isConnected is looked up by reflection on BluetoothDevice. If lookup
                            // or invocation throws, the stack trace is printed and the loop moves
                            // to the next device with isco still false.
                            isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                            isConnectedMethod.setAccessible(true);
                            isco = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                            if (isco) {
                                isConnected = true;
                                System.out.println("bluetooth device is " + device);
                                break;
                            }
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                    // The result of one scan becomes message 3 (show warning) or 4 (hide warning).
                    if (isConnected) {
                        WebSocketService.sendMessage(WebSocketService.HEART, "MyService BLUETOOTH_CONNCET", null, -1);
                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);
                    } else {
                        WebSocketService.sendMessage(WebSocketService.HEART, "MyService BLUETOOTH_DISCONNCET", null, -1);
                        Message message = new Message();
                        message.what = 4;
                        handler.sendMessage(message);
                    }
                } else {
                    WebSocketService.sendMessage(WebSocketService.HEART, "MyService BLUETOOTH_DISABLED", null, -1);
                    Message message = new Message();
                    message.what = 4;
                    handler.sendMessage(message);
                }


            }

        };
    }

    /**
     * Decides what to do with one pending row. If stored credentials have expired, it only
     * requests new ones through getOSS, and the next check performs the upload. Otherwise it
     * uploads the first start-time entry that has no matching uploaded URL in answers, at most one
     * file per call. Rows with nothing left to upload are marked "1".
     */
    public void checkOSS(Context context, StatusModel statusModel) {
        // Does nothing unless a logged-in user id is present.
        if (Tools.getLoginUser(context).getId().isEmpty() == false) {

            SharedPreferences sharedPreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
            String accessKeyId = sharedPreferences.getString("accessKeyId", "");
            String accessKeySecret = sharedPreferences.getString("accessKeySecret", "");
            String expiration = sharedPreferences.getString("expiration", "");
            String requestId = sharedPreferences.getString("requestId", "");
            String securityToken = sharedPreferences.getString("securityToken", "");
            System.out.println("expiration is " + expiration);
            System.out.println("dateToString is " + DateTools.dateToString(expiration));
            long x = System.currentTimeMillis();
            long y = Long.parseLong(x + "");
            // Expiration is converted by DateTools.dateToString and compared with the current
            // epoch milliseconds. If it is already past, new credentials are requested instead of
            // uploading.
            if (y > DateTools.dateToString(expiration)) {
                //过期了重新获取
                getOSS(context);
            } else {
                // startTime holds comma-separated file names, and each one becomes an object key
                // suffix and a local file name. Example: "a.mp4, b.jpg" yields ["a.mp4", "b.jpg"]
                // after trim, split and Tools.trimArray.
                String[] splitStartTime = Tools.trimArray(statusModel.getStartTime().trim().split(","));
                System.out.println("------splitStartTime is " + splitStartTime.length);
                // An empty list means there is nothing to upload, handled in the else branch.
                if (splitStartTime.length > 0) {

                    if (statusModel.getAnswers() != null) {
                        // Blank answers means nothing has been uploaded yet, so the first entry is
                        // uploaded.
                        if (statusModel.getAnswers().trim().equalsIgnoreCase("")) {

                            if (splitStartTime.length > 0) {
                                uploadJpgAndMp3AndMp4File(context, accessKeyId, accessKeySecret, securityToken, splitStartTime[0], statusModel);
                            }

                        } else {

                            // Uploaded URLs end with the start-time entry, so "contains" tells
                            // which files are done. Example: answers "u/a.mp4" and times [a.mp4,
                            // b.jpg] skip a.mp4, upload b.jpg and return.
                            for (int i = 0; i < splitStartTime.length; i++) {
                                if (statusModel.getAnswers().contains(splitStartTime[i])) {


                                } else {
                                    uploadJpgAndMp3AndMp4File(context, accessKeyId, accessKeySecret, securityToken, splitStartTime[i], statusModel);

                                    return;
                                }
                            }
                            // Every entry already has a URL in answers, so the row is marked "1"
                            // with its answers unchanged.
                            Tools.updateStatusWithExamIdAndTestId(MyService.this, statusModel.getExamId(), statusModel.getGroupId(), statusModel.getbId(), statusModel.getQuestionId(), statusModel.getUserSignId(), "1", statusModel.getAnswers());
                        }
                    } else {
                        // Null answers is handled like blank answers: the first entry is uploaded.
                        if (splitStartTime.length > 0) {
                            uploadJpgAndMp3AndMp4File(context, accessKeyId, accessKeySecret, securityToken, splitStartTime[0], statusModel);
                        }
                    }
                } else {
                    // The row has no file names, so it is updated with status "" and empty
                    // answers.
                    Tools.updateStatusWithExamIdAndTestId(MyService.this, statusModel.getExamId(), statusModel.getGroupId(), statusModel.getbId(), statusModel.getQuestionId(), statusModel.getUserSignId(), "", "");
                }

            }
        }
    }

    /**
     * Uploads one local file with a multipart upload and blocks the calling thread until it
     * finishes. Calls are refused while isUploading is set. The callbacks update the row through
     * Tools and clear the flag.
     */
    public void uploadJpgAndMp3AndMp4File(Context context, String accessKeyId, String accessKeySecret, String securityToken, String splitStartTime, StatusModel statusModel) {
        // A second call during an upload only reports "uploading..." and returns, and the file is
        // picked up by a later check.
        if (isUploading == true) {
            WebSocketService.sendMessage(WebSocketService.HEART, "MyService uploading...", null, -1);
            return;
        }
        isUploading = true;
        WebSocketService.sendMessage(WebSocketService.UPLOAD_OSS, "MyService UPLOAD_OSS", null, -1);
        SharedPreferences sharedPreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
        // Endpoint, bucket and base URL come from the last getOSS response and fall back to the
        // URLUtils defaults before any response has been stored.
        String endpoint = sharedPreferences.getString("endpoint", URLUtils.ENDPOINT);
        String bucket = sharedPreferences.getString("bucket", URLUtils.BUCKET);
        String ossUrl = sharedPreferences.getString("url", URLUtils.OSSURL);
        // Uses the temporary STS key pair and security token read by checkOSS.
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(60 * 1000); // 连接超时
        conf.setSocketTimeout(60 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(10); // 失败后最大重试次数
        // A new client is built for each upload so that it uses the credentials just passed in.
        oss = new OSSClient(this, endpoint, credentialProvider, conf);
        ObjectMetadata metadata = new ObjectMetadata();
        // Sets the object ACL header so the stored URL can be opened without signing.
        metadata.setHeader("x-oss-object-acl", "public-read");
        // Object key is URLUtils.OSSNAME + examId/userSignId/fileName. The same key is appended to
        // ossUrl to form the URL saved in answers.
        String OSSName = URLUtils.OSSNAME + statusModel.getExamId() + "/" + statusModel.getUserSignId() + "/" + splitStartTime;
        uploadUrl = ossUrl + "/" + OSSName;
        // Local source is URLUtils.SAVEPATH/dir/fileName from the row. The key and the path share
        // the same file name.
        MultipartUploadRequest resumableUpload = new MultipartUploadRequest<>(bucket, OSSName, URLUtils.SAVEPATH + "/" + statusModel.getDir() + "/" + splitStartTime, metadata);//服务器上的文件名
        // 分片上传时每个分片的大小
        resumableUpload.setPartSize(1024 * 1024);

        // Each progress event writes the uploaded and total byte counts, as strings, to the row.
        resumableUpload.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {

                Tools.updateSizeWithExamIdAndTestId(MyService.this, statusModel.getExamId(), statusModel.getGroupId(), statusModel.getbId(), statusModel.getQuestionId(), statusModel.getUserSignId(), currentSize + "", totalSize + "");


            }
        });

        // The completion callbacks run on an OSS SDK thread. The waitUntilFinished call below
        // keeps this method from returning before one of them has run.
        OSSAsyncTask task = oss.asyncMultipartUpload(resumableUpload, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
            @Override
            public void onSuccess(MultipartUploadRequest request, final CompleteMultipartUploadResult result) {
                OSSLog.logInfo(result.getServerCallbackReturnBody());
                WebSocketService.sendMessage(WebSocketService.UPLOAD_OSS_SUCCESS, "MyService UPLOAD_OSS_SUCCESS", null, -1);
                // The row records the URL only once the whole upload has completed.
                if (statusModel.getAnswers() != null) {

                    if (statusModel.getAnswers().equalsIgnoreCase("")) {
                        Tools.updateStatusWithExamIdAndTestId(MyService.this, statusModel.getExamId(), statusModel.getGroupId(), statusModel.getbId(), statusModel.getQuestionId(), statusModel.getUserSignId(), "0", uploadUrl);
                    } else {
                        Tools.updateStatusWithExamIdAndTestId(MyService.this, statusModel.getExamId(), statusModel.getGroupId(), statusModel.getbId(), statusModel.getQuestionId(), statusModel.getUserSignId(), "0", statusModel.getAnswers() + "," + uploadUrl);
                    }
                } else {
                    Tools.updateStatusWithExamIdAndTestId(MyService.this, statusModel.getExamId(), statusModel.getGroupId(), statusModel.getbId(), statusModel.getQuestionId(), statusModel.getUserSignId(), "0", uploadUrl);
                }
                // After the URL is added, the row for this exam, user and question is read again
                // and its answers are rebuilt.
                ArrayList<StatusModel> allList = Tools.selectWithExamIdQusetionId(MyService.this, statusModel.getExamId(), statusModel.getUserSignId(), statusModel.getQuestionId());
                if (allList.size() > 0) {

                    StatusModel statusModelAll = allList.get(0);
                    // Keeps each answer entry that contains any start-time entry and joins them
                    // with a trailing comma. Example: answers "u/a.mp4, u/x.jpg" and times "a.mp4"
                    // give "u/a.mp4,".
                    String[] splitAnswers = Tools.trimArray(statusModelAll.getAnswers().split(","));
                    String[] splitTimes = Tools.trimArray(statusModelAll.getStartTime().split(","));
                    String anwser = "";
                    for (int i = 0; i < splitAnswers.length; i++) {
                        for (int j = 0; j < splitTimes.length; j++) {
                            if (splitAnswers[i].contains(splitTimes[j])) {
                                anwser += splitAnswers[i] + ",";
                            }
                        }
                    }
                    // Status stays "0" here. The row is marked "1" only by a later checkOSS that
                    // finds every start time covered.
                    Tools.updateStatusWithExamIdAndTestId(MyService.this, statusModel.getExamId(), statusModel.getGroupId(), statusModel.getbId(), statusModel.getQuestionId(), statusModel.getUserSignId(), "0", anwser);

                }
                // Cleared only after all row updates, so the next check sees the new answers.
                isUploading = false;
                WebSocketService.sendMessage(WebSocketService.HEART, "MyService UPLOAD_OSS_FINISHED " + uploadUrl, null, -1);


            }

            // A service exception's raw message is logged. A client-side failure (clientExcepion)
            // is only reported as UPLOAD_OSS_ERROR.
            @Override
            public void onFailure(final MultipartUploadRequest request, ClientException clientExcepion, final ServiceException serviceException) {
                if (serviceException != null) {
                    OSSLog.logError(serviceException.getRawMessage());
                }
                WebSocketService.sendMessage(WebSocketService.UPLOAD_OSS_ERROR, "MyService UPLOAD_OSS_ERROR", null, -1);
                // A failed upload frees the slot and asks for a new check one timer period
                // later, which retries the same file.
                isUploading = false;
                Message message = new Message();
                message.what = 1;
                // Message 1 runs checkOSS again with the current statusModel after 5000 ms.
                handler.sendMessageDelayed(message, 5000);
            }
        });
        // Blocks the thread started for message 1 until a completion callback has run.
        task.waitUntilFinished();
    }

    /**
     * Requests new STS credentials for the logged-in user and stores them in "userData". It does
     * not start an upload itself. The next check reads the new values.
     */
    public void getOSS(Context context) {

        WebSocketService.sendMessage(WebSocketService.HEART, "MyService /api/app/oss/stsInfo", null, -1);

        Tools.checkTokenExpiry(context);

        // The millisecond timestamp is both sent as a request field and mixed into the body key.
        String ts = System.currentTimeMillis() + "";

        // Key for this request: the first 16 characters of EncryptUtils.md5 of token + ts. The
        // same key encrypts the JSON body and is given to the converter that reads the response.
        String aes = EncryptUtils.md5(Tools.getLoginUser(context).getToken() + ts).substring(0, 16);

        // The converter is built for this call because its key depends on ts.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(aes))
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        Map<String, Object> params = new HashMap<>();
        params.put("uid", Tools.getLoginUser(context).getId());

        // The body is {"uid": id}, turned into JSON and then passed through Tools.JsonToAesParams
        // with the per-request key.
        String paramsJson = new Gson().toJson(params);
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                Tools.JsonToAesParams(paramsJson, aes));
        // Headers carry the token, app name, access key id, environment, version, ts and a
        // signature over ts.
        Call<StsInfoResult> call = request.stsInfo(Tools.getLoginUser(context).getToken(),
                Tools.getAppName(context), URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(context), ts,
                Tools.getSignature(context, ts), body);

        call.enqueue(new retrofit2.Callback<StsInfoResult>() {
            @Override
            public void onResponse(Call<StsInfoResult> call, final Response<StsInfoResult> response) {
                // A null body, for example on an HTTP error, is ignored and does not trigger a
                // retry.
                if (response.body() != null) {
                    // getCode is parsed as an integer, and 0 means the credentials are in data.
                    if (Integer.parseInt(response.body().getCode()) == 0) {
                        // The preferences are written on a new thread because commit writes
                        // synchronously and Retrofit callbacks on Android run on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                System.out.println("getOSS is " + response.body().getData());
                                SharedPreferences sharedPreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("accessKeyId", response.body().getData().getAccessKeyId());
                                editor.putString("accessKeySecret", response.body().getData().getAccessKeySecret());
                                editor.putString("expiration", response.body().getData().getExpiration());
                                editor.putString("requestId", response.body().getData().getRequestId());
                                editor.putString("securityToken", response.body().getData().getSecurityToken());
                                editor.putString("bucket", response.body().getData().getBucket());
                                editor.putString("endpoint", response.body().getData().getEndpoint());
                                editor.putString("url", response.body().getData().getUrl());
                                // commit finishes before the success report, so the next checkOSS
                                // sees the full set of keys.
                                editor.commit();
                                WebSocketService.sendMessage(WebSocketService.HEART, "MyService /api/app/oss/stsInfo success", null, -1);
                            }
                        }).start();
                    } else {
                        // A non-zero code sends message 1, which runs checkOSS again. If
                        // credentials are still expired, that leads back here.
                        WebSocketService.sendMessage(WebSocketService.HEART, "MyService /api/app/oss/stsInfo error " + Integer.parseInt(response.body().getCode()), null, -1);
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onFailure(Call<StsInfoResult> call, Throwable t) {
                // On a network failure, Tools.getToken is called and no upload retry is queued
                // from here.
                WebSocketService.sendMessage(WebSocketService.HEART, "MyService /api/app/oss/stsInfo onFailure " + t, null, -1);
                Tools.getToken(context);
            }
        });
    }

    /**
     * Binder returned to clients. Its methods start and stop the watchers and work directly on the
     * service's fields.
     */
    public class MyBind extends Binder {
        public void log() {
            Toast.makeText(MyService.this, "服务", Toast.LENGTH_SHORT).show();
        }

        /**
         * Calling it again cancels the running timer and task, then builds and schedules new ones,
         * so only one upload loop runs at a time.
         */
        public void openTimer() {
            if (timer != null) {
                timer.cancel();//退出之前的定时器
            }
            if (task != null) {
                task.cancel();
            }
            timerTask();
            timer = new Timer();
            // First check after 50 ms, then every 5000 ms.
            timer.schedule(task, 50, 5000);
        }

        /**
         * Restarts the Bluetooth check the same way. It also works after closeDeviceTimer has set
         * both fields to null.
         */
        public void openDeviceTimer() {
            if (deviceTimer != null) {
                deviceTimer.cancel();//退出之前的定时器
            }
            if (deviceTask != null) {
                deviceTask.cancel();
            }
            initDeviceTask();
            deviceTimer = new Timer();
            // First scan runs at once, then every 30000 ms.
            deviceTimer.schedule(deviceTask, 0, 30000);
        }

        public void phoneState() {
            listenerPhoneState();
        }

        /**
         * Stops Bluetooth checks and drops both objects. A warning already showing stays until it
         * is cancelled.
         */
        public void closeDeviceTimer() {
            if (deviceTimer != null) {
                deviceTimer.cancel();//退出之前的定时器
                deviceTimer.purge();
                deviceTimer = null;

            }
            if (deviceTask != null) {
                deviceTask.cancel();
                deviceTask = null;

            }
        }

        /**
         * Unregisters the call listener with LISTEN_NONE. phoneState registers a new one later.
         */
        public void closePhoneState() {
            if (tm != null && phoneStateListener != null) {
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    /**
     * Each bind returns a new MyBind, and they all control the same service fields.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new MyService.MyBind();

    }

    /**
     * Registers a call-state listener that turns RINGING into message 5 and IDLE or OFFHOOK into
     * message 6. The listener and the TelephonyManager are kept in fields so closePhoneState can
     * unregister them.
     */
    private void listenerPhoneState() {

        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                Message message = new Message();
                // Each handled state sends one message. Unknown states send nothing.
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        WebSocketService.sendMessage(WebSocketService.HEART, "MyService CALL_STATE_IDLE", null, -1);
                        message = new Message();
                        message.what = 6;
                        handler.sendMessage(message);
                        // 无任何状态时
                        break;
                    // An answered call hides the warning, as IDLE does.
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        WebSocketService.sendMessage(WebSocketService.HEART, "MyService CALL_STATE_OFFHOOK", null, -1);
                        // 接听电话时
                        message = new Message();
                        message.what = 6;
                        handler.sendMessage(message);
                        break;
                    // Only an incoming ring shows the warning, and only while a test activity
                    // exists.
                    case TelephonyManager.CALL_STATE_RINGING:
                        // 电话进来时
                        WebSocketService.sendMessage(WebSocketService.HEART, "MyService CALL_STATE_RINGING", null, -1);
                        message = new Message();
                        message.what = 5;
                        handler.sendMessage(message);
                        break;
                    default:
                        break;
                }
            }
        };

        // 获取系统服务
        // 第一步：获取TelephonyManager
        tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        // If the telephony service is unavailable, nothing is registered and closePhoneState does
        // nothing.
        if (tm != null)
            // 第二步：listen状态
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }


}
