/*
 * Runs a live exam room on Android. The activity joins the RTC channel as a broadcaster and shows
 * the local camera. Several java.util.Timer loops keep the exam clock, a 60-second online
 * heartbeat, periodic face snapshots and a per-second question window in step with the server.
 * Timer tasks hand UI work to four Handlers created on the main thread, and the message number
 * picks the action. Lifecycle, call, network, help and verification events are reported through
 * updateStatus. An encrypted menu config fetched at start builds the popup menu and the step lists
 * that configList and step walk through. Shutdown goes through finish, which returns early once
 * finishing and calls stopBroadcast to cancel timers, release listeners and upload the current RTC
 * log.
 */
package com.aldetia.artplatform.ui.test;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.result.FaceDetectResult;
import com.aldetia.artplatform.ui.result.MySignUpListResult;
import com.aldetia.artplatform.ui.result.NowResult;
import com.aldetia.artplatform.ui.result.ResultV2;
import com.aldetia.artplatform.ui.result.Steps;
import com.aldetia.artplatform.ui.test.rtc.AduioModel;
import com.aldetia.artplatform.ui.test.rtc.BoardCastListResult;
import com.aldetia.artplatform.ui.test.rtc.BoardcastListAdapter;
import com.aldetia.artplatform.ui.test.rtc.BoardcastModel;
import com.aldetia.artplatform.ui.test.rtc.Constants;
import com.aldetia.artplatform.ui.test.rtc.LiveDialog;
import com.aldetia.artplatform.ui.test.rtc.LocalService;
import com.aldetia.artplatform.ui.test.rtc.MenuConfigResult;
import com.aldetia.artplatform.ui.test.rtc.NetBroadcastReceiver;
import com.aldetia.artplatform.ui.test.rtc.ObjDetectResult;
import com.aldetia.artplatform.ui.test.rtc.QRDetectResult;
import com.aldetia.artplatform.ui.test.rtc.QuestionResult;
import com.aldetia.artplatform.ui.test.rtc.RemoteService;
import com.aldetia.artplatform.ui.test.rtc.UserDataCenter;
import com.aldetia.artplatform.ui.test.rtc.VideoGridContainer;
import com.aldetia.artplatform.ui.test.rtc.normalResult;
import com.aldetia.artplatform.ui.test.rtc.stats.LocalStatsData;
import com.aldetia.artplatform.ui.test.rtc.stats.RemoteStatsData;
import com.aldetia.artplatform.ui.test.rtc.updateStatusResult;
import com.aldetia.artplatform.ui.test.rtc.updateStatusResultData;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.DateTools;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.client.android.decode.DecodeUtils;

import io.agora.advancedvideo.rawdata.MediaDataAudioObserver;
import io.agora.advancedvideo.rawdata.MediaDataObserverPlugin;
import io.agora.advancedvideo.rawdata.MediaDataVideoObserver;
import io.agora.advancedvideo.rawdata.MediaPreProcessing;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements the raw-data observer interfaces so MediaDataObserverPlugin can call back with
 * snapshots (onSnapShot for periodic frames, onPersonSnapShot for verification captures). The
 * frame and audio callbacks are implemented empty. The activity is added as video observer in
 * initUI and removed in stopBroadcast.
 */
public class LiveActivity extends RtcBaseActivity implements MediaDataAudioObserver, MediaDataVideoObserver {

    private static final String TAG = LiveActivity.class.getSimpleName();
    private VideoGridContainer mVideoGridContainer;
    private ImageView backBtn;
    private Button helpBtn;
    private RelativeLayout exam_finish_layout;
    private TextView examTime;
    private TextView exam_finish_btn;
    private VideoEncoderConfiguration.VideoDimensions mVideoDimension;
    /**
     * Set when the phone rings. The next idle call state then reports "interruptionback" and plays
     * the interruption clip. A ring, off-hook, idle sequence also triggers it, because only the
     * idle case clears the flag.
     */
    private boolean backFromInterruption = false;
    /**
     * Set in onPause unless the room is exiting. onResume uses it to report "foreground" and show
     * the background warning once per trip to the background.
     */
    private boolean backFromBackground = false;
    /**
     * Set by stopBroadcast. onPause still runs after finish, and this flag keeps that pause from
     * being reported as going to the background or playing the background clip.
     */
    private boolean isExit = false;
    /**
     * True while a video help request is open. The help dialog toggles it, a remote user leaving
     * clears it, and showPopupMenu reads it to title menu item 1 in red or black.
     */
    private boolean isHelpNow = false;
    private TextView verticallyText;
    private NetBroadcastReceiver receiver;
    /**
     * Counts ticks of the one-second mTimer. Every 600th tick rotates the RTC log file, so the
     * first rotation happens on tick 600, not on tick 0.
     */
    private int logCheckIndex = 0;
    private LiveDialog myDialog;
    private PopupMenu popupMenu;
    /**
     * Steps of the menu entry last picked (items 2 and 3), taken from configMap. Its entries are
     * cast to Steps, and step indexes into it.
     */
    private ArrayList configList;
    private OrientationEventListener mOrientationListener;
    private SensorManager mSensorManager;
    private PhoneStateListener phoneStateListener;

    private MediaDataObserverPlugin mediaDataObserverPlugin;
    /**
     * Step lists keyed by the menu order written as a string, for example "3". initMenu fills it,
     * and showPopupMenu looks entries up with "" + item.getOrder().
     */
    private Map configMap;
    /**
     * Holds the content of the last entry in a broadcast status response. Within this class it is
     * only assigned and logged.
     */
    private String content;
    /**
     * Read from the "examInfo" intent extra in onCreate. getNowTime compares the server clock with
     * this paper's submit date.
     */
    private MySignUpListResult.Data.PaperName myExam;
    RelativeLayout broadcastLayout;

    /**
     * Order matters here. getVerifyConfig only enqueues a request, and its Retrofit callback runs
     * later on the main thread, after initUI has assigned exam_finish_btn, the popup's anchor.
     * initUI must also run before listenerPhoneState, because the orientation callback writes to
     * mediaDataObserverPlugin and verticallyText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With URLUtils.ISCHEAT set, the window is marked secure, so screenshots and screen
        // recordings of it come out blank.
        if (URLUtils.ISCHEAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        System.out.println("进来几次");
        setContentView(R.layout.activity_live_room);
        getVerifyConfig();
        initUI();
        initData();
        listenerPhoneState();
        initNetworkInfoLis();
        // The first call to updateLogPath uploads whatever originPath names, the log file in use
        // before any rotation.
        lastFilePath = originPath;
        System.out.println("UserDataCenter.getInstance().getExamData().getVideoWidth() is " + UserDataCenter.getInstance().getExamData().getVideoWidth());
        System.out.println("UserDataCenter.getInstance().getExamData().getVideoHeight() is " + UserDataCenter.getInstance().getExamData().getVideoHeight());
        // The exam's video aspect decides the orientation. A width greater than the height locks
        // landscape, shrinks the title bar to 50 dp and the bottom container to 30 dp, and gives
        // the broadcast list 40/30 dp margins. Otherwise portrait is locked with 40/90 dp margins.
        // isLandscape is passed to the video grid when surfaces are added.
        if (UserDataCenter.getInstance().getExamData().getVideoWidth() > UserDataCenter.getInstance().getExamData().getVideoHeight()){

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.live_title_layout);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.height = dip2px(this, 50);
            layout.setLayoutParams(params);

            RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.bottom_container);
            ViewGroup.LayoutParams params2 = layout2.getLayoutParams();
            params2.height = dip2px(this, 30);
            layout2.setLayoutParams(params2);

            RelativeLayout layout3 = (RelativeLayout) findViewById(R.id.boardcast_list_bg);
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) layout3.getLayoutParams();
            params3.setMargins(dip2px(this, 40), dip2px(this, 30), dip2px(this, 40), dip2px(this, 30));
            layout3.setLayoutParams(params3);
            isLandscape = true;
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            RelativeLayout layout3 = (RelativeLayout) findViewById(R.id.boardcast_list_bg);
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) layout3.getLayoutParams();
            params3.setMargins(dip2px(this, 40), dip2px(this, 90), dip2px(this, 40), dip2px(this, 90));
            layout3.setLayoutParams(params3);
            isLandscape = false;
        }

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right after registering instead of waiting for a change. stopBroadcast unregisters it.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, batteryFilter);


        myExam = (MySignUpListResult.Data.PaperName) getIntent().getSerializableExtra("examInfo");
        System.out.println("UserDataCenter.getInstance().getPersonData() is " + UserDataCenter.getInstance().getPersonData().getQrCode());
    }

    /**
     * Runs on mTimer's thread. It points the RTC engine at a new log under /sdcard named by minute
     * in the Asia/Shanghai zone (twelve digits from yyyyMMddHHmm plus ".log"). It then uploads the
     * previous file, which is no longer the active log, and remembers the new path for the next
     * rotation or for stopBroadcast.
     */
    void updateLogPath() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm"); //用时间做logfile的名字
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
        sdf.setTimeZone(timeZone);
        String newFilePath = "/sdcard/" + sdf.format(new Date()) + ".log";
        rtcEngine().setLogFile(newFilePath);
        if (lastFilePath.length() > 0)  //上次传完以后，上次的文件会被删掉；否则本次不会被传走
            uploadLog(lastFilePath);
        lastFilePath = newFilePath;
        // logRetryCount is one counter for all uploads. Resetting it gives the upload just started
        // its full budget of three retries.
        logRetryCount = 0;
    }

    /**
     * Installs two listeners, one for the orientation hint and one for the call state.
     * stopBroadcast disables the first and sets the second to LISTEN_NONE.
     */
    private void listenerPhoneState() {
        // No handler is given, so sensor callbacks arrive on the main thread and views are updated
        // directly.
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int rotation) {

                // rotation is in degrees clockwise from the natural orientation, or -1 when the
                // device lies flat. -1 and every angle outside the accepted band show the hint.
                // Each callback also resets the plugin's isVertically flag from the exam's video
                // aspect.
                if (UserDataCenter.getInstance().getExamData().getVideoWidth() > UserDataCenter.getInstance().getExamData().getVideoHeight()){
                    mediaDataObserverPlugin.isVertically = false;
                    verticallyText.setText(R.string.horizontally_text);
                    // Landscape accepts only 260 to 270 degrees. For example, 265 hides the hint,
                    // while 275 or 90 shows it.
                    if (rotation >= 260 && rotation <= 270) {
                        verticallyText.setVisibility(View.INVISIBLE);
                    } else {
                        verticallyText.setVisibility(View.VISIBLE);
                    }
                }else {
                    mediaDataObserverPlugin.isVertically = true;
                    verticallyText.setText(R.string.vertically_text);
                    // Portrait accepts angles within 10 degrees of upright. For example, 5 and 355
                    // hide the hint, while 20 or -1 shows it.
                    if (((rotation >= 0) && (rotation <= 10)) || ((rotation >= 350) && (rotation <= 360))) {
                        verticallyText.setVisibility(View.INVISIBLE);
                    } else {
                        verticallyText.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        mOrientationListener.enable();
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    // Idle acts only after a ring has set backFromInterruption. Otherwise it is
                    // just the normal idle state reported at registration or after a call this
                    // listener did not flag.
                    case TelephonyManager.CALL_STATE_IDLE:

                        if (backFromInterruption) {
                            updateStatus("interruptionback");
                            backFromInterruption = false;
                            Locale locale = getResources().getConfiguration().locale;
                            String language = locale.getLanguage();
                            System.out.println("电话");
                            String aduioLink;
                            // The clip is chosen by UI language: a "zh" locale gets the cn file
                            // and every other language gets the en file. It plays once (cycle 1)
                            // through the RTC mixer.
                            if (language.equalsIgnoreCase("zh")) {
                                aduioLink = "https://media.proctor.example/ai_proctor/exam_files/interruption_cn.mp3";
                            }else {
                                aduioLink = "https://media.proctor.example/ai_proctor/exam_files/interruption_en.mp3";
                            }
                            rtcEngine().startAudioMixing(aduioLink, true, false, 1);
                        }
                        break;
                    // A ring reports "interruption", arms the idle branch and posts handler
                    // message 9. That message opens the call warning dialog unless it is already
                    // showing.
                    case TelephonyManager.CALL_STATE_RINGING:
                        updateStatus("interruption");
                        backFromInterruption = true;
                        Message msg = new Message();
                        msg.what = 9;
                        handler.sendMessage(msg);
                        break;
                }
            }

        };
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        // getSystemService can return null for telephony on devices without it. The listener is
        // then never registered for call states.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void onPause() {
        System.out.println("进入后台");
        LocalService.start(this);
        RemoteService.start(this);
        if (!isExit) {
            updateStatus("background");
            System.out.println("进入后台");
            backFromBackground = true;
            Locale locale = getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            String aduioLink;
            if (language.equalsIgnoreCase("zh")) {
                aduioLink = "https://media.proctor.example/ai_proctor/exam_files/background_cn.mp3";
            }else {
                aduioLink = "https://media.proctor.example/ai_proctor/exam_files/background_en.mp3";
            }
            rtcEngine().startAudioMixing(aduioLink, true, false, 1);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        System.out.println("进入前台");
        if (backFromBackground) {
            updateStatus("foreground");
            backFromBackground = false;
            Message msg = new Message();
            msg.what = 8;
            handler.sendMessage(msg);
        }
        super.onResume();
    }

    /**
     * Wires views, starts the clock timer, requests the exam question and connects the raw-data
     * plugin. It ends with startBroadcast, which needs mVideoGridContainer assigned a few steps
     * earlier.
     */
    private void initUI() {
        backBtn = findViewById(R.id.nav_back);
        exam_finish_btn = (TextView) findViewById(R.id.exam_finish_btn);
        exam_finish_layout = findViewById(R.id.exam_finish_layout);

        examTime = findViewById(R.id.exam_time);
        // Start and end times are epoch-millisecond strings shown as HH:mm:ss in the exam's time
        // zone. Once the start time passes, doActionHandler message 1 replaces this text every
        // second with the remaining time.
        examTime.setText(getResources().getString(R.string.start_time) + formatTimeStamp(UserDataCenter.getInstance().getExamData().getStartTime()) + "        " + getResources().getString(R.string.end_time) + formatTimeStamp(UserDataCenter.getInstance().getExamData().getEndTime()));
        examTime.setTextSize(15);
        ImageView exam_arrow_image = (ImageView) findViewById(R.id.exam_arrow_image);
        exam_arrow_image.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_icon));
        isHelpNow = false;


        verticallyText = findViewById(R.id.verticallyText);
        verticallyText.setVisibility(View.INVISIBLE);
        TextView examName = findViewById(R.id.exam_name);
        examName.setText(UserDataCenter.getInstance().getExamData().getExamName());
        examName.setSelected(true);

        broadcastLayout = (RelativeLayout) findViewById(R.id.sound_tip_text_layout);
        broadcastLayout.setVisibility(View.INVISIBLE);
        network_tx_img = (ImageView) findViewById(R.id.network_tx_img);
        network_tx_text = (TextView) findViewById(R.id.network_tx_text);
        long currentTime = System.currentTimeMillis();
        // All three timers are created here, but only mTimer is scheduled now. onlineTimer and
        // faceTimer are scheduled in onJoinChannelSuccess, and stopBroadcast cancels and nulls all
        // three.
        mTimer = new Timer();
        onlineTimer = new Timer();
        faceTimer = new Timer();
        setTimerTask();
        // The question request is asynchronous. Its callback shows or hides the bottom question
        // panel and starts questionTimer.
        getExamQuestion();
        mVideoGridContainer = (VideoGridContainer) findViewById(R.id.live_video_grid_layout);
        mVideoGridContainer.setStatsManager(statsManager());

        // The plugin is a process-wide instance. Exceptions while wiring the native callback are
        // swallowed, so the room still opens, but without frame callbacks if wiring failed.
        mediaDataObserverPlugin = MediaDataObserverPlugin.the();
        try {
            // 设置Video数据回调
            MediaPreProcessing.setCallback(mediaDataObserverPlugin);
            MediaPreProcessing.setVideoCaptureByteBuffer(mediaDataObserverPlugin.byteBufferCapture);
            mediaDataObserverPlugin.addVideoObserver(this);
        } catch (Exception e) {
        }
        startBroadcast();
    }

    private void initData() {
        // The dimension picked by the configured index is kept in mVideoDimension.
        // onLocalVideoStats reports it as the local width and height.
        mVideoDimension = Constants.VIDEO_DIMENSIONS[config().getVideoDimenIndex()];
        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(mVideoDimension, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, -1, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
    }

    /**
     * Walks configList from step. Confirming a forewarning or abort_forewarning step advances step
     * and calls this method again to show the next brief, so [forewarning, exit] needs two
     * confirmations. "exit" finishes with result 2000. "abort_exam" reports the event, sets
     * isAbort and finishes with 3000. Cancel leaves step unchanged, and menu item 3 resets it to 0
     * before the first call. An empty list finishes at once. Any other type does nothing on
     * confirm.
     */
    public void finishBtnClick(View view) {


        System.out.println("finishBtnClick ================================ " );

        if (configList.size() > 0) {
            Steps data = (Steps) configList.get(step);
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LiveActivity.this);
            builder.setMessage(data.getBrief());
            builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    System.out.println("data.getType() is " + data.getType());

                    if (data.getType().equalsIgnoreCase("forewarning")) {
                        dialog.dismiss();
                        step++;
                        finishBtnClick(null);
                    } else if (data.getType().equalsIgnoreCase("exit")) {

                        System.out.println("this????? ==========================2000");
                        finish();
                    } else if (data.getType().equalsIgnoreCase("abort_forewarning")) {
                        dialog.dismiss();
                        step++;
                        finishBtnClick(null);
                    } else if (data.getType().equalsIgnoreCase("abort_exam")) {
                        updateStatus("abort_exam");

                        System.out.println("==========================3000");
                        isAbort = true;
                        finish();
                    }

                }
            });

            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else {

            System.out.println("==========================2000");
            finish();
        }
    }

    /**
     * Checks the server's clock instead of System.currentTimeMillis before allowing submission.
     * The AES key is the first 16 characters of EncryptUtils.md5(token + timestamp). It goes to
     * CustomGsonConverterFactory and to Tools.JsonToAesParams for the body. The same timestamp
     * string is sent in the headers, so it must be the one hashed.
     */
    public void getNowTime() {

        String timestamp = "" + System.currentTimeMillis();

        String aesKey = EncryptUtils.md5(Tools.getLoginUser(LiveActivity.this).getToken() + timestamp).substring(0, 16);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(aesKey))
                .build();

        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", Tools.getLoginUser(LiveActivity.this).getId());

        String paramsJson = new Gson().toJson(params);
        RequestBody requestBody = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"),
                        Tools.JsonToAesParams(paramsJson, aesKey));
        Call<NowResult> call = request.now(Tools.getLoginUser(LiveActivity.this).getToken(),
                URLUtils.APP_NAME,
                URLUtils.AccessKeyId,
                URLUtils.ENV,
                Tools.getVersionName(LiveActivity.this),
                timestamp,
                Tools.getSignature(LiveActivity.this, timestamp),
                requestBody);

        call.enqueue(new retrofit2.Callback<NowResult>() {
            @Override
            public void onResponse(Call<NowResult> call, Response<NowResult> response) {
                if (response.body() == null)
                    return;
                System.out.println("---------------------- get now is " + response.body().getData().getSysTime());
                // The server time is parsed as epoch milliseconds. The paper's submit date is
                // parsed by DateTools with the pattern yyyy-MM-dd HH:mm:ss. At or after that date
                // the full step dialog runs.
                long nowTime = Long.parseLong(response.body().getData().getSysTime());
                long exmaLastTime = DateTools.stringToLong(myExam.getSubmitDateVal(), "yyyy-MM-dd HH:mm:ss");
                // The confirm handlers here advance through finishBtnClick, which does not check
                // the time again. Only the first step is gated by the server clock.
                if (nowTime >= exmaLastTime) {
                    if (configList.size() > 0) {
                        Steps data = (Steps) configList.get(step);
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LiveActivity.this);
                        builder.setMessage(data.getBrief());
                        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                if (data.getType().equalsIgnoreCase("forewarning")) {
                                    dialog.dismiss();
                                    step++;
                                    finishBtnClick(null);
                                } else if (data.getType().equalsIgnoreCase("exit")) {

                                    System.out.println("getNowTime this????????????????==========================2000");
                                    finish();
                                } else if (data.getType().equalsIgnoreCase("abort_forewarning")) {
                                    dialog.dismiss();
                                    step++;
                                    finishBtnClick(null);
                                } else if (data.getType().equalsIgnoreCase("abort_exam")) {
                                    updateStatus("abort_exam");

                                    System.out.println("getNowTime this????????????????==========================3000");
                                    isAbort = true;
                                    finish();
                                }
                            }
                        });

                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    } else {
                        finish();
                    }
                } else {
                    if (configList.size() > 0) {
                        Steps data = (Steps) configList.get(step);
                        if (data.getType().contains("abort")) {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LiveActivity.this);
                            builder.setMessage(data.getBrief());
                            builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    System.out.println("data.getType() is " + data.getType());
                                    if (data.getType().equalsIgnoreCase("abort_forewarning")) {
                                        dialog.dismiss();
                                        step++;
                                        finishBtnClick(null);
                                    } else if (data.getType().equalsIgnoreCase("abort_exam")) {
                                        updateStatus("abort_exam");
                                        isAbort = true;
                                        finish();
                                    }
                                }
                            });

                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        } else {
                            Tools.showToast(LiveActivity.this, "未到提交时间");
                        }
                    } else {
                        Tools.showToast(LiveActivity.this, "未到提交时间");
                    }

                }
            }

            @Override
            public void onFailure(Call<NowResult> call, Throwable t) {

                System.out.println("-------------------onFailure");

            }
        });
    }

    /**
     * Calls super.finish() directly, skipping this class's finish. The result is 2000, and
     * "go_back" is reported instead of "exit". Activity.finish only requests closing, so
     * stopBroadcast and the status post still run afterward. The back button is shown only before
     * the exam starts, because doActionHandler message 1 hides it.
     */
    public void onBackBtnClicked(View view) {
        setResult(2000, null);
        super.finish();
        stopBroadcast();
        updateStatus("go_back");
        statsManager().clearAllData();
    }

    /**
     * Converts dp to pixels, rounding half up. For example, 50 dp at density 3.0 gives 150.5,
     * which truncates to 150 px.
     */
    public int dip2px(Context mContext, float dpValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onGlobalLayoutCompleted() {


        RelativeLayout topLayout = findViewById(R.id.live_title_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();

    }

    /**
     * Makes this client a broadcaster and configures audio before adding the local preview. The
     * recorded-audio observer gets 48000 Hz, one channel and 1024 samples per callback.
     */
    private void startBroadcast() {
        rtcEngine().setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
        rtcEngine().setRecordingAudioFrameParameters(48000, 1, 0, 1024);
        rtcEngine().setAudioProfile(5, 3);
        // uid 0 stands for the local user. The same key is used by removeRtcVideo, the video grid
        // and the stats slot read in onLocalVideoStats and onRtcStats.
        SurfaceView surface = prepareRtcVideo(0, true);
        mVideoGridContainer.addUserVideoSurface(0, surface, true, isLandscape);
    }

    /**
     * Teardown shared by finish and onBackBtnClicked. It must run at most once, because
     * unregisterReceiver throws for a receiver that is no longer registered. Both callers ensure
     * this: onBackBtnClicked calls super.finish first, and finish returns early once isFinishing
     * is true.
     */
    private void stopBroadcast() {
        unregisterReceiver(batteryReceiver);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        if (onlineTimer != null) {
            onlineTimer.cancel();
            onlineTimer = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (faceTimer != null) {
            faceTimer.cancel();
            faceTimer = null;
        }

        if (mediaDataObserverPlugin != null) {
            mediaDataObserverPlugin.removeAudioObserver(this);
            mediaDataObserverPlugin.removeVideoObserver(this);
            mediaDataObserverPlugin.removeAllBuffer();
        }
        rtcEngine().setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
        removeRtcVideo(0, true);
        mVideoGridContainer.removeUserVideo(0, true);
        // Setting isExit before the activity actually pauses keeps the upcoming onPause from
        // reporting "background".
        isExit = true;
        MediaPreProcessing.releasePoint();

        uploadLog(lastFilePath);  //retrycount会在上传的回调里进行处理
    }

    /**
     * Reads the whole file as text in 1 KB chunks using the platform default charset. A missing
     * file yields an empty string. An error mid-read returns whatever was read so far, because
     * exceptions are only printed.
     */
    public static String fetchLoggerStr(String filePath) {
        StringBuilder sb = new StringBuilder("");
        try {
            File file = new File(filePath);

            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int n;

            n = fis.read(buffer);
            while (n > 0) {
                sb.append(new String(buffer, 0, n));
                n = fis.read(buffer);
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Retries left are shared across every upload. updateLogPath resets the counter, while
     * stopBroadcast's final upload uses whatever value remains.
     */
    private int logRetryCount;

    /**
     * Posts the file's whole text as loggerStr with the room number. A success reply deletes the
     * file. A null body, false code or transport failure re-sends while logRetryCount < 3.
     * Starting from 0, that gives one try plus retries counted 1, 2 and 3; after a fourth failure
     * it stops and the file stays on disk.
     */
    private void uploadLog(final String curLoggerFile) {
        // 读取 log file 的内容并上传
        final File curFile = new File(curLoggerFile);
        // A path that does not exist or is a directory is skipped quietly, without using a retry.
        if (!curFile.exists()) {
            // 文件不存在
            return;
        }
        if (!curFile.isFile()) {
            // 不是 file
            return;
        }
        String loggerStr = fetchLoggerStr(curLoggerFile);
        String baseURL = URLUtils.UTIL_LIVE_URL;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("roomNum", UserDataCenter.getInstance().getPersonData().getRoom());
        params.put("loggerStr", loggerStr);
        String paramsJson = new Gson().toJson(params);

        RequestBody requestBody = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"),
                        paramsJson);
        final String curLoggerFileFinal = curLoggerFile;
        Call<normalResult> call = request.uploadLogFile(requestBody);
        call.enqueue(new retrofit2.Callback<normalResult>() {
            @Override
            public void onResponse(Call<normalResult> call, Response<normalResult> response) {
                if (response.body() != null && response.body().getCode()) {
                    curFile.delete();
                } else {
                    if (logRetryCount < 3) {
                        logRetryCount++;
                        uploadLog(curLoggerFileFinal);
                    }
                }
            }

            @Override
            public void onFailure(Call<normalResult> call, Throwable t) {

                if (logRetryCount < 3) {
                    logRetryCount++;
                    uploadLog(curLoggerFileFinal);
                }

            }

        });
    }
    /**
     * Each flag keeps its warning dialog single: it is set when the dialog is shown and cleared
     * only by that dialog's confirm button.
     */
    boolean isShowBackgroundDialog = false;
    boolean isShowCallDialog = false;
    private AlertDialog callDialog;
    private AlertDialog backgroundDialog;

    /**
     * Converts the level and scale extras to a percentage. For example, level 45 of scale 100
     * gives 45.0, and missing extras give 0 of 100. It runs on the main thread, while status
     * reports on timer threads read the value.
     */
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {

            // 获取当前电量和最大电量
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                battery = level * 100.0F / scale;
            }

        }
    };

    float battery = 0;
    /**
     * Queue of server clips to play in order, filled from broadcast status responses. curPlayIndex
     * points at the clip currently mixing, and isPlay is true while the queue is being played.
     */
    private ArrayList<AduioModel> audioUrlArr = new ArrayList<AduioModel>();
    private int curPlayIndex = 0;
    private boolean isPlay = false;
    /**
     * Chosen once in onCreate from the video aspect and passed to the video grid for the local and
     * remote surfaces.
     */
    private boolean isLandscape = false;
    /**
     * Set only when an abort_exam step is confirmed. finish then returns result 3000 instead of
     * 2000.
     */
    private boolean isAbort = false;

    /**
     * Plays audioUrlArr[curPlayIndex]. onAudioMixingStateChanged advances the index when a clip
     * stops or fails. An empty queue, or an index past the end, resets the state and clears the
     * list, so the next response starts a fresh queue at 0. With two clips: play 0, stop moves to
     * 1, stop makes the index 2, which is at or past size, so the list is cleared and isPlay
     * becomes false.
     */
    private void startPlayAudio() {
        if (audioUrlArr.size() == 0) {
            curPlayIndex = 0;
            isPlay = false;
            return;
        }
        if (curPlayIndex >= audioUrlArr.size()) {
            audioUrlArr.clear();
            curPlayIndex = 0;
            isPlay = false;
            return;
        }
        isPlay = true;
        System.out.println("=========startPlayAudio======curPlayIndex is " + curPlayIndex);
        AduioModel aduioModel = audioUrlArr.get(curPlayIndex);
        rtcEngine().startAudioMixing(aduioModel.getFileUri(), true, false, 1);
        System.out.println("audioModel.getContent() is " + aduioModel.getContent());

    }

    // 广播
    private void updateBoardcastStatus(String status) {

        ActivityManager activityManager = (ActivityManager) this.getSystemService
                (Context.ACTIVITY_SERVICE);
        int memorySize = activityManager.getMemoryClass();


        long totalMemorySize = Runtime.getRuntime().totalMemory();
        // Runtime.totalMemory in MiB. For example, 25165824 bytes gives 24.0. This is the heap the
        // VM has reserved, not just what is in use.
        float memory = (float) (totalMemorySize * 1.0 / (1024 * 1024));
        String baseURL = URLUtils.UTIL_LIVE_URL;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> params = new HashMap<String, Object>();
        // Ids are sent as ints, so the person and exam ids must be decimal strings that fit an
        // int, or parseInt throws before any request is made.
        params.put("personId", Integer.parseInt(UserDataCenter.getInstance().getPersonData().getId()));
        params.put("examId", Integer.parseInt(UserDataCenter.getInstance().getExamData().getId()));
        params.put("eventType", status);
        params.put("timestamp", System.currentTimeMillis());
        params.put("clientType", UserDataCenter.getInstance().getClientType());
        params.put("memory", memory);
        params.put("battery", battery);
        params.put("cpu", 0);
        // The link qualities are the latest raw values stored by onNetworkQuality, and 0 until its
        // first call. cpu is always sent as 0.
        params.put("downLink", curRxQuality);
        params.put("upLink", curTxQuality);


        // Only these five events carry an image. cameraBase64 is the mirrored last person
        // snapshot, or null if none has been taken yet.
        if (status.equalsIgnoreCase("qr_code_match") || status.equalsIgnoreCase("qr_code_mismatch") || status.equalsIgnoreCase("skipPhotoVerify") || status.equalsIgnoreCase("skipQrCodeVerify") || status.equalsIgnoreCase("submit_work")) {
            //cameraBitmap 传参给服务器
            params.put("img", cameraBase64);
        }
        String paramsJson = new Gson().toJson(params);
        RequestBody requestBody = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"),
                        paramsJson);

        Call<updateStatusResult> call = request.updateStatus(requestBody);
        call.enqueue(new retrofit2.Callback<updateStatusResult>() {
            @Override
            public void onResponse(Call<updateStatusResult> call, Response<updateStatusResult> response) {
                System.out.println("---------------------response is -------- " + (response.body() != null ? response.body().getData() : null));

                if (response == null || response.body() == null || response.body().getData() == null || response.body().getData().size() == 0)
                    return;
                // Every entry with a non-empty file URI is appended to the queue. content is
                // overwritten each pass, so the last entry's text remains.
                for (int i = 0; i < response.body().getData().size(); i++) {
                    String audioUrl = response.body().getData().get(i).getFileUri();
                    if (audioUrl != null && audioUrl.length() > 0) {
                        audioUrlArr.add(response.body().getData().get(i));
                    }
                    content = response.body().getData().get(i).getContent();
                    System.out.println("content 播报内容 is " + content);

                }
                // Appending while a queue is already playing needs no restart, because the
                // mixing-stopped callback walks on into the new entries.
                if (!isPlay) {
                    startPlayAudio();
                }

            }

            @Override
            public void onFailure(Call<updateStatusResult> call, Throwable t) {

            }

        });

    }

    /**
     * Posts a status event and reads the reply only for "submit_work". There, a true data flag
     * posts cameraActionHandler message 4 (success text, then the next step after 1 s). A null
     * body, false flag or transport failure posts 5, which shows the failure text. Each TimerTask
     * with delay 0 hands the message over from a timer thread, and the handler delivers it on the
     * main thread either way.
     */
    private void updateStatus(final String status) {
        ActivityManager activityManager = (ActivityManager) this.getSystemService
                (Context.ACTIVITY_SERVICE);
        int memorySize = activityManager.getMemoryClass();


        long totalMemorySize = Runtime.getRuntime().totalMemory();
        float memory = (float) (totalMemorySize * 1.0 / (1024 * 1024));
        String baseURL = URLUtils.UTIL_LIVE_URL;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("personId", Integer.parseInt(UserDataCenter.getInstance().getPersonData().getId()));
        params.put("examId", Integer.parseInt(UserDataCenter.getInstance().getExamData().getId()));
        params.put("eventType", status);
        params.put("timestamp", System.currentTimeMillis());
        params.put("clientType", UserDataCenter.getInstance().getClientType());
        params.put("memory", memory);
        params.put("battery", battery);
        params.put("cpu", 0);
        params.put("downLink", curRxQuality);
        params.put("upLink", curTxQuality);


        if (status.equalsIgnoreCase("qr_code_match") || status.equalsIgnoreCase("qr_code_mismatch") || status.equalsIgnoreCase("skipPhotoVerify") || status.equalsIgnoreCase("skipQrCodeVerify") || status.equalsIgnoreCase("submit_work")) {
            //cameraBitmap 传参给服务器
            params.put("img", cameraBase64);
        }
        String paramsJson = new Gson().toJson(params);
        RequestBody requestBody = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"),
                        paramsJson);

        Call<updateStatusResultData> call = request.updateStatusData(requestBody);
        call.enqueue(new retrofit2.Callback<updateStatusResultData>() {
            @Override
            public void onResponse(Call<updateStatusResultData> call, Response<updateStatusResultData> response) {
                System.out.println("---------------------response is -------- " + (response.body() != null ? response.body().isData() : null));

                if (response == null || response.body() == null || !response.body().isData()) {

                    if (status.equalsIgnoreCase("submit_work")) {
                        TimerTask mTimerTask = new TimerTask() {

                            @Override
                            public void run() {


                                Message message = new Message();
                                message.what = 5;
                                cameraActionHandler.sendMessage(message);

                            }
                        };
                        new Timer().schedule(mTimerTask, 0);
                    }

                } else {
                    if (status.equalsIgnoreCase("submit_work")) {
                        TimerTask mTimerTask = new TimerTask() {

                            @Override
                            public void run() {


                                Message message = new Message();
                                message.what = 4;
                                cameraActionHandler.sendMessage(message);

                            }
                        };
                        new Timer().schedule(mTimerTask, 0);
                    }
                }

            }

            @Override
            public void onFailure(Call<updateStatusResultData> call, Throwable t) {
                System.out.println("---------------------接口挂了？？？？？ -------- +" + t);

                if (status.equalsIgnoreCase("submit_work")) {
                    TimerTask mTimerTask = new TimerTask() {

                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 5;
                            cameraActionHandler.sendMessage(message);

                        }
                    };
                    new Timer().schedule(mTimerTask, 0);
                }
            }

        });

    }


    /**
     * Sends a periodic snapshot for object detection. The auth argument is apiKey, a colon, and
     * EncryptUtils.signParams over the exact JSON sent, so the body must not change after signing.
     * The reply is only logged.
     */
    private void objDetect(String img) {

        String baseURL = URLUtils.UX_UTIL_Algorithmic_URL;
        String secretKey = URLUtils.UX_APISecret;
        String apiKey = URLUtils.UX_APIKey;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("examId", UserDataCenter.getInstance().getExamData().getId());
        info.put("personId", UserDataCenter.getInstance().getPersonData().getId());
        Gson gson = new Gson();
        params.put("img", img);
        params.put("info", info);
        String paramsJson = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                paramsJson);

        Call<ObjDetectResult> call = request.objcetDetect(requestBody, apiKey + ":" + EncryptUtils.signParams(paramsJson, secretKey));
        call.enqueue(new retrofit2.Callback<ObjDetectResult>() {
            @Override
            public void onResponse(Call<ObjDetectResult> call, Response<ObjDetectResult> response) {

                System.out.println("detect obj 请求成功");

            }

            @Override
            public void onFailure(Call<ObjDetectResult> call, Throwable t) {

                System.out.println("detect obj 请求失败");

            }

        });

    }

    /**
     * Server-side fallback used after the local decoders have missed more than six frames (see
     * saveMyBitmap). The request is signed like objDetect and asks for type "bar".
     */
    private void codeDetect(String img) {

        String baseURL = URLUtils.UX_UTIL_Algorithmic_URL;
        String secretKey = URLUtils.UX_APISecret;
        String apiKey = URLUtils.UX_APIKey;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("examId", UserDataCenter.getInstance().getExamData().getId());
        info.put("personId", UserDataCenter.getInstance().getPersonData().getId());
        Gson gson = new Gson();
        params.put("img", img);
        params.put("type", "bar");
        String paramsJson = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                paramsJson);

        Call<QRDetectResult> call = request.qrDetect(requestBody, apiKey + ":" + EncryptUtils.signParams(paramsJson, secretKey));
        call.enqueue(new retrofit2.Callback<QRDetectResult>() {
            @Override
            public void onResponse(Call<QRDetectResult> call, Response<QRDetectResult> response) {
                // Code 0 with a non-empty string goes through decodeBitTest. An empty result or
                // any other code requests another person snapshot, which re-enters the local
                // decode loop with verifyQRCount already reset to 0.
                if (response.body() != null && response.body().getCode() == 0) {
                    if (response.body().getData() == null || response.body().getData().equalsIgnoreCase("")) {

                        if (mediaDataObserverPlugin != null)
                            mediaDataObserverPlugin.savePersonSnapshot();
                    } else {
                        System.out.println("response.body().getData() is " + response.body().getData());
                        decodeBitTest(response.body().getData(), "qrDetect");
                    }

                } else {

                    if (mediaDataObserverPlugin != null)
                        mediaDataObserverPlugin.savePersonSnapshot();
                }

                System.out.println("detect obj 请求成功");

            }

            // A transport failure counts as a mismatch: it reports "qr_code_mismatch", shows the
            // failure panel with the skip option and allows a retake.
            @Override
            public void onFailure(Call<QRDetectResult> call, Throwable t) {

                System.out.println("detect obj 请求失败");
                updateStatus("qr_code_mismatch");

                System.out.println("二维码失败");

                RelativeLayout verify_fail_layout = (RelativeLayout) findViewById(R.id.verify_fail_layout);
                verify_fail_layout.setVisibility(View.VISIBLE);
                RelativeLayout camera_submit_layout = (RelativeLayout) findViewById(R.id.camera_submit_layout);
                camera_submit_layout.setVisibility(View.INVISIBLE);
                RelativeLayout camera_skip_view = (RelativeLayout) findViewById(R.id.camera_skip_layout);
                camera_skip_view.setVisibility(View.VISIBLE);
                RelativeLayout re_view = (RelativeLayout) findViewById(R.id.re_layout);
                re_view.setBackground(getBaseContext().getResources()
                        .getDrawable(R.drawable.whitebuttonstyle));
                isCanRetake = true;

            }

        });

    }

    /**
     * Used two ways. Periodic snapshots from onSnapShot pass isNeedResult false, and the reply
     * only dismisses mDialog. Submitting a face_match step passes true together with that step's
     * verifyType, which is sent inside info.
     */
    private void faceDetect(String img, final boolean isNeedResult, String verifyType) {

        String baseURL = URLUtils.UX_UTIL_Algorithmic_URL;
        String secretKey = URLUtils.UX_APISecret;
        String apiKey = URLUtils.UX_APIKey;
        System.out.println("examId is " + UserDataCenter.getInstance().getExamData().getId() + " personId is " + UserDataCenter.getInstance().getPersonData().getId()
                + " clientType is " + UserDataCenter.getInstance().getClientType() + " type is " + verifyType);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("examId", UserDataCenter.getInstance().getExamData().getId());
        info.put("personId", UserDataCenter.getInstance().getPersonData().getId());
        info.put("clientType", UserDataCenter.getInstance().getClientType());
        info.put("type", verifyType);
        Gson gson = new Gson();
        params.put("personId", UserDataCenter.getInstance().getPersonData().getId());
        params.put("img", img);
        params.put("type", "1");
        params.put("info", info);
        params.put("objdet", true);
        String paramsJson = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                paramsJson);

        Call<FaceDetectResult> call = request.faceDetect(requestBody, apiKey + ":" + EncryptUtils.signParams(paramsJson, secretKey));
        call.enqueue(new retrofit2.Callback<FaceDetectResult>() {
            @Override
            public void onResponse(Call<FaceDetectResult> call, Response<FaceDetectResult> response) {

                System.out.println("face obj 请求成功 " + response.code());
                // mDialog is shared with setWebviewQuestion, so any face reply dismisses whichever
                // loading dialog it currently holds.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (!isNeedResult)
                    return;
                if (response.body() != null && response.body().getCode() == 0) {//有人脸
                    // A code 0 reply passes when confidence is at least the first threshold parsed
                    // as a float. For example, 0.82 against "0.8" passes and 0.75 fails. A pass
                    // shows the success panel and, after 3 s, posts message 2, which moves to the
                    // next step.
                    if (response.body().getConfidence() >= Float.parseFloat(response.body().getThresholds().get(0).toString())) {
                        System.out.println("有人脸---请求成功");
                        RelativeLayout verify_success_layout = (RelativeLayout) findViewById(R.id.verify_success_layout);
                        verify_success_layout.setVisibility(View.VISIBLE);
                        TimerTask mTimerTask = new TimerTask() {

                            @Override
                            public void run() {

                                Message msg = new Message();
                                msg.what = 2;
                                cameraActionHandler.sendMessage(msg);
                            }

                        };

                        // 延迟执行
                        new Timer().schedule(mTimerTask, 3000);
                        RelativeLayout camera_submit_layout = (RelativeLayout) findViewById(R.id.camera_submit_layout);
                        camera_submit_layout.setVisibility(View.INVISIBLE);

                    } else {
                        RelativeLayout verify_fail_layout = (RelativeLayout) findViewById(R.id.verify_fail_layout);
                        verify_fail_layout.setVisibility(View.VISIBLE);
                        RelativeLayout camera_submit_layout = (RelativeLayout) findViewById(R.id.camera_submit_layout);
                        camera_submit_layout.setVisibility(View.INVISIBLE);
                        RelativeLayout camera_skip_view = (RelativeLayout) findViewById(R.id.camera_skip_layout);
                        camera_skip_view.setVisibility(View.VISIBLE);
                        RelativeLayout re_view = (RelativeLayout) findViewById(R.id.re_layout);
                        re_view.setBackground(getBaseContext().getResources()
                                .getDrawable(R.drawable.whitebuttonstyle));

                        isCanRetake = true;
                        System.out.println("没人脸---请求成功");
                    }
                } else {
                    RelativeLayout verify_fail_layout = (RelativeLayout) findViewById(R.id.verify_fail_layout);
                    verify_fail_layout.setVisibility(View.VISIBLE);
                    RelativeLayout camera_submit_layout = (RelativeLayout) findViewById(R.id.camera_submit_layout);
                    camera_submit_layout.setVisibility(View.INVISIBLE);
                    RelativeLayout camera_skip_view = (RelativeLayout) findViewById(R.id.camera_skip_layout);
                    camera_skip_view.setVisibility(View.VISIBLE);
                    RelativeLayout re_view = (RelativeLayout) findViewById(R.id.re_layout);
                    re_view.setBackground(getBaseContext().getResources()
                            .getDrawable(R.drawable.whitebuttonstyle));

                    isCanRetake = true;
                    System.out.println("没人脸---请求不成功");
                }

            }

            @Override
            public void onFailure(Call<FaceDetectResult> call, Throwable t) {

                System.out.println("face obj 请求失败");

            }

        });

    }

    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rtcEngine().setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
                updateStatus("online");
                setOnlineTimerTask();
                startDetect();
                Log.i("agora", "Join channel success, uid: " + (uid & 0xFFFFFFFFL));
            }
        });
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {

        System.out.println("state is " + state + " reason is " + reason);
        if (state == 5) {
            rtcEngine().setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
            rtcEngine().joinChannel(UserDataCenter.getInstance().getPersonData().getToken(),
                    UserDataCenter.getInstance().getPersonData().getRoom(), "", Integer.parseInt(UserDataCenter.getInstance().getPersonData().getId()));
        }

    }

    @Override
    public void onUserJoined(final int uid, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("agora", "Remote user joined, uid: " + (uid & 0xFFFFFFFFL));
                if (mediaDataObserverPlugin != null) {
                    mediaDataObserverPlugin.addDecodeBuffer(uid);
                }
            }
        });
    }

    @Override
    public void onUserOffline(final int uid, int reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeRemoteUser(uid);
                if (mediaDataObserverPlugin != null) {
                    mediaDataObserverPlugin.removeDecodeBuffer(uid);
                }
            }
        });
    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderRemoteUser(uid);
            }
        });
    }

    /**
     * setZOrderMediaOverlay(true) draws the remote surface above the local preview surface in the
     * same window.
     */
    private void renderRemoteUser(int uid) {
        SurfaceView surface = prepareRtcVideo(uid, false);
        surface.setZOrderMediaOverlay(true);

        mVideoGridContainer.addUserVideoSurface(uid, surface, false, isLandscape);
    }

    /**
     * Besides removing the view, this clears isHelpNow and resets menu item 1's title to the black
     * help text. It expects popupMenu to exist already; popupMenu is built when the menu config
     * arrives.
     */
    private void removeRemoteUser(int uid) {
        removeRtcVideo(uid, false);
        mVideoGridContainer.removeUserVideo(uid, false);
        isHelpNow = false;
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getItemId() == 1) {
                int color = getBaseContext().getResources().getColor(R.color.black);
                String title = getResources().getString(R.string.menu_help);
                SpannableString spannableString = new SpannableString(title);
                spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                menuItem.setTitle(spannableString);
                break;
            }
        }
    }

    @Override
    public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {
        if (!statsManager().isEnabled())
            return;
        LocalStatsData data = (LocalStatsData) statsManager().getStatsData(0);
        if (data == null){
            return;
        }

        data.setWidth(mVideoDimension.width);
        data.setHeight(mVideoDimension.height);
        data.setFramerate(stats.sentFrameRate);
    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
        if (!statsManager().isEnabled())
            return;
        LocalStatsData data = (LocalStatsData) statsManager().getStatsData(0);
        if (data == null){
            return;
        }
        data.setLastMileDelay(stats.lastmileDelay);
        data.setVideoSendBitrate(stats.txVideoKBitRate);
        data.setVideoRecvBitrate(stats.rxVideoKBitRate);
        data.setAudioSendBitrate(stats.txAudioKBitRate);
        data.setAudioRecvBitrate(stats.rxAudioKBitRate);
        data.setCpuApp(stats.cpuAppUsage);
        data.setCpuTotal(stats.cpuTotalUsage);
        System.out.println("stats.cpuAppUsage is " + stats.cpuAppUsage);
        data.setSendLoss(stats.txPacketLossRate);
        data.setRecvLoss(stats.rxPacketLossRate);
    }

    @Override
    public void onError(int err) {
        updateStatus("rejoin_fail");
        handler.sendEmptyMessage(7);

    }

    @Override
    public void onConnectionLost() {
        updateStatus("offline");

    }

    private int curTxQuality = 0;
    private int curRxQuality = 0;

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        curRxQuality = rxQuality;
        curTxQuality = txQuality;
        switch (rxQuality) {
            case 0:
                changeStatus(6);
                break;
            case 1:
                changeStatus(4);
                break;
            case 2:
                changeStatus(4);
                break;
            case 3:
                changeStatus(5);
                break;
            case 4:
                changeStatus(6);
                break;
            case 5:
                changeStatus(6);
                break;
            case 6:
                changeStatus(6);
                break;
            case 7:
                changeStatus(6);
                break;
            case 8:
                changeStatus(6);
                break;
            default:
                break;
        }


        switch (txQuality) {
            case 0:
                changeStatus(3);
                break;
            case 1:
                changeStatus(1);
                break;
            case 2:
                changeStatus(1);
                break;
            case 3:
                changeStatus(2);
                break;
            case 4:
                changeStatus(3);
                break;
            case 5:
                changeStatus(3);
                break;
            case 6:
                changeStatus(3);
                break;
            case 7:
                changeStatus(3);
                break;
            case 8:
                changeStatus(3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
        if (!statsManager().isEnabled())
            return;
        RemoteStatsData data = (RemoteStatsData) statsManager().getStatsData(stats.uid);
        if (data == null){
            return;
        }

        data.setWidth(stats.width);
        data.setHeight(stats.height);
        data.setFramerate(stats.rendererOutputFrameRate);
        data.setVideoDelay(stats.delay);

    }

    @Override
    public void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats) {
        if (!statsManager().isEnabled())
            return;
        RemoteStatsData data = (RemoteStatsData) statsManager().getStatsData(stats.uid);
        if (data == null){
            return;
        }

        data.setAudioNetDelay(stats.networkTransportDelay);
        data.setAudioNetJitter(stats.jitterBufferDelay);
        data.setAudioLoss(stats.audioLossRate);
        data.setAudioQuality(statsManager().qualityToString(stats.quality));
    }

    @Override
    public void onAudioMixingStateChanged(int state, int errorCode) {
        if (state == io.agora.rtc.Constants.MEDIA_ENGINE_AUDIO_EVENT_MIXING_STOPPED
                || state == io.agora.rtc.Constants.MEDIA_ENGINE_AUDIO_EVENT_MIXING_ERROR) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isPlay) {
                        curPlayIndex++;
                        startPlayAudio();
                    }
                }
            });
        }
    }

    /**
     * The raw frame and audio callbacks are required by the observer interfaces. This class acts
     * only on the two snapshot callbacks.
     */
    @Override
    public void onCaptureVideoFrame(byte[] data, int frameType, int width, int height, int bufferType, int yStride, int uStride, int vStride, int rotation, long renderTimeMs) {

    }

    @Override
    public void onRenderVideoFrame(int i, byte[] bytes, int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, long l) {
    }

    @Override
    public void onPlaybackAudioFrameBeforeMixing(int uid, byte[] data, int frameType, int samples, int bytesPerSample, int channels, int samplesPerSec, long renderTimeMs, int avsync_type) {

    }

    @Override
    public void onSnapShot(Bitmap bitmap, Boolean isFace) {
        String img = EncryptUtils.bitmapToBase64(bitmap);
        if (isFace) {
            faceDetect(img, false, "");
        } else {
            objDetect(img);
        }
    }

    @Override
    public void onPersonSnapShot(final Bitmap bitmap, Boolean isFace) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap mirrorBitmap = convertBitmap(bitmap);
                // cameraBitmap keeps the unmirrored frame, which is shown as the preview and
                // decoded for QR codes. cameraBase64 holds the mirrored copy that status and face
                // requests upload.
                cameraBitmap = bitmap;
                cameraBase64 = EncryptUtils.bitmapToBase64(mirrorBitmap);
                // isfront is true only while a capture flow opened from menu item 2 is active; it
                // is set there and cleared by message 7. Frames arriving at other times only
                // refresh the two fields above.
                if (isfront) {
                    Steps data = (Steps) configList.get(step);
                    // Outside QR steps the frame is shown as a still preview with retake and
                    // submit buttons, and the skip button is hidden.
                    if (!data.getAlgorithmType().equalsIgnoreCase("verify_qr_code")) {
                        ImageView person_shade_image = (ImageView) findViewById(R.id.person_shade_image);
                        person_shade_image.setVisibility(View.INVISIBLE);
                        ImageView camera_shot_view = (ImageView) findViewById(R.id.person_snapshot_image);
                        camera_shot_view.setImageBitmap(bitmap);
                        camera_shot_view.setVisibility(View.VISIBLE);
                        RelativeLayout camera_one_button_layout = (RelativeLayout) findViewById(R.id.camera_one_button_layout);
                        camera_one_button_layout.setVisibility(View.INVISIBLE);
                        RelativeLayout camera_two_button_layout = (RelativeLayout) findViewById(R.id.camera_two_button_layout);
                        camera_two_button_layout.setVisibility(View.VISIBLE);
                        TextView shot_button_text = (TextView) findViewById(R.id.shot_button);
                        shot_button_text.setText(R.string.retake);
                        RelativeLayout camera_submit_layout = (RelativeLayout) findViewById(R.id.camera_submit_layout);
                        camera_submit_layout.setVisibility(View.VISIBLE);
                        RelativeLayout camera_skip_view = (RelativeLayout) findViewById(R.id.camera_skip_layout);
                        camera_skip_view.setVisibility(View.INVISIBLE);
                    } else {
                        // Each QR frame counts one attempt. File writing and the two decoders run
                        // on a worker thread, and saveMyBitmap reports its result back through
                        // cameraActionHandler.
                        verifyQRCount++;
                        ImageView camera_shot_view = (ImageView) findViewById(R.id.person_snapshot_image);
                        camera_shot_view.setVisibility(View.INVISIBLE);
                        System.out.println("拍了一张");
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    saveMyBitmap(cameraBitmap, "camera", "jpg", LiveActivity.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }
        });
    }

    /**
     * Mirrors the frame left to right. A (-1, 1) scale passed to Bitmap.createBitmap yields a new
     * bitmap of the same width and height, flipped horizontally.
     */
    private Bitmap convertBitmap(Bitmap srcBitmap) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        Matrix matrix = new Matrix();
        // 水平镜像
        matrix.postScale(-1, 1);
        Bitmap mirrorBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix, true);
        canvas.drawBitmap(mirrorBitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
        return mirrorBitmap;
    }

    /**
     * Handles the retake button. For QR steps it stops the pulse, hides the result panels and
     * returns to the single shoot button with the QR label. For other steps it acts only when
     * isCanRetake is true (false while a face submit is pending), restoring the mask, the single
     * button and the blue and white button backgrounds.
     */
    public void resetOneCamera(View view) {
        Steps data = (Steps) configList.get(step);
        if (data.getAlgorithmType().equalsIgnoreCase("verify_qr_code")) {
            ImageView person_shade_image = (ImageView) findViewById(R.id.person_shade_image);
            person_shade_image.clearAnimation();
            ImageView camera_shot_view = (ImageView) findViewById(R.id.person_snapshot_image);
            camera_shot_view.setVisibility(View.INVISIBLE);
            RelativeLayout verify_success_layout = (RelativeLayout) findViewById(R.id.verify_success_layout);
            verify_success_layout.setVisibility(View.INVISIBLE);
            RelativeLayout verify_fail_layout = (RelativeLayout) findViewById(R.id.verify_fail_layout);
            verify_fail_layout.setVisibility(View.INVISIBLE);
            RelativeLayout camera_skip_view = (RelativeLayout) findViewById(R.id.camera_skip_layout);
            camera_skip_view.setVisibility(View.INVISIBLE);
            RelativeLayout camera_one_button_layout = (RelativeLayout) findViewById(R.id.camera_one_button_layout);
            camera_one_button_layout.setVisibility(View.VISIBLE);
            ImageView camera_icon_view = (ImageView) findViewById(R.id.camera_icon);
            RelativeLayout camera_shot_layout = (RelativeLayout) findViewById(R.id.camera_shot_text);
            TextView camera_shot_text = (TextView) findViewById(R.id.tack_photo_text);
            camera_shot_text.setText(R.string.menu_take_qrcode);
            TextView person_snapshot_timer_text = (TextView) findViewById(R.id.person_snapshot_timer_text);
            person_snapshot_timer_text.setVisibility(View.INVISIBLE);
            RelativeLayout camera_two_button_layout = (RelativeLayout) findViewById(R.id.camera_two_button_layout);
            camera_two_button_layout.setVisibility(View.INVISIBLE);
        } else if (isCanRetake) {
            ImageView person_shade_image = (ImageView) findViewById(R.id.person_shade_image);
            person_shade_image.setVisibility(View.VISIBLE);
            RelativeLayout verify_success_layout = (RelativeLayout) findViewById(R.id.verify_success_layout);
            verify_success_layout.setVisibility(View.INVISIBLE);
            RelativeLayout verify_fail_layout = (RelativeLayout) findViewById(R.id.verify_fail_layout);
            verify_fail_layout.setVisibility(View.INVISIBLE);
            ImageView camera_shot_view = (ImageView) findViewById(R.id.person_snapshot_image);
            camera_shot_view.setVisibility(View.INVISIBLE);
            RelativeLayout camera_one_button_layout = (RelativeLayout) findViewById(R.id.camera_one_button_layout);
            camera_one_button_layout.setVisibility(View.VISIBLE);
            ImageView camera_icon_view = (ImageView) findViewById(R.id.camera_icon);
            camera_icon_view.setVisibility(View.VISIBLE);
            RelativeLayout camera_shot_layout = (RelativeLayout) findViewById(R.id.camera_shot_text);
            camera_shot_layout.setVisibility(View.VISIBLE);
            TextView person_snapshot_timer_text = (TextView) findViewById(R.id.person_snapshot_timer_text);
            person_snapshot_timer_text.setVisibility(View.INVISIBLE);
            RelativeLayout camera_two_button_layout = (RelativeLayout) findViewById(R.id.camera_two_button_layout);
            camera_two_button_layout.setVisibility(View.INVISIBLE);
            RelativeLayout camera_submit_view = (RelativeLayout) findViewById(R.id.camera_submit_layout);
            camera_submit_view.setBackground(getBaseContext().getResources()
                    .getDrawable(R.drawable.bluebuttonstyle));
            RelativeLayout re_view = (RelativeLayout) findViewById(R.id.re_layout);
            re_view.setBackground(getBaseContext().getResources()
                    .getDrawable(R.drawable.whitebuttonstyle));
        }
    }

    /**
     * Maps 1, 2 and 3 to the same handler message and every other value to 2. For example, 4, 5
     * and 6 all show the yellow normal indicator.
     */
    public void changeStatus(int status) {
        Message msg = new Message();
        switch (status) {
            case 1:
                msg.what = 1;
                handler.sendMessage(msg);
                break;
            case 2:
                msg.what = 2;
                handler.sendMessage(msg);
                break;
            case 3:
                msg.what = 3;
                handler.sendMessage(msg);
                break;
            default:
                msg.what = 2;
                handler.sendMessage(msg);
        }
    }

    /**
     * From API 21 on, a default network request gives callbacks. Available posts message 0, which
     * the handler's default case shows as the yellow normal indicator. Lost posts 7, which opens
     * the network dialog. Older versions use the connectivity broadcast receiver instead.
     */
    void initNetworkInfoLis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    System.out.println("有网络连接");
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    System.out.println("没有网络连接");
                    handler.sendEmptyMessage(7);
                }
            });
        } else {
            connectedReceiver();
        }
    }

    /**
     * Every netContent call posts message 7, whatever isConnect says. dialogIsShow is reset so the
     * first such call can open the dialog. The receiver is unregistered in finish.
     */
    public void connectedReceiver() {
        try {
            receiver = new NetBroadcastReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(receiver, filter);
            dialogIsShow = false;
            receiver.setNetConnectedListener(new NetBroadcastReceiver.NetConnectedListener() {
                @Override
                public void netContent(boolean isConnect) {
                    handler.sendEmptyMessage(7);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        if (isFinishing()) return;

        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (cameraTimer != null) {
            cameraTimer.cancel();
            cameraTimer = null;
        }
        if (questionTimer != null) {
            questionTimer.cancel();
            questionTimer = null;
        }
        stopBroadcast();
        updateStatus("exit");
        statsManager().clearAllData();
        System.out.println("----------------------------finished-------------------------------");
        if (isAbort) {
            System.out.println("=====================3000");
            setResult(3000, null);
        } else {
            System.out.println("=====================2000");
            setResult(2000, null);
        }

        super.finish();

    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds, zero-padding values under 10. For
     * example, 3661000 gives "01:01:01". 90061000 gives 1 day plus 3661000, so the day word
     * follows "1" and then " 01:01:01". Exactly one day uses the singular string.
     */
    public String formatDuring(String timeStamp) {
        String result = "";
        long mss = Long.parseLong(timeStamp);
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;

        String hoursText = hours + "";
        if (hours < 10) {
            hoursText = "0" + hours;
        }
        String minutesText = minutes + "";
        if (minutes < 10) {
            minutesText = "0" + minutes;
        }
        String secondsText = seconds + "";
        if (seconds < 10) {
            secondsText = "0" + seconds;
        }
        if (days < 1) {
            result = hoursText + ":" + minutesText + ":" + secondsText;
        } else {

            hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            hoursText = hours + "";
            if (hours < 10) {
                hoursText = "0" + hours;
            }
            String daysString = getResources().getString(R.string.days);
            if (days == 1) {
                daysString = getResources().getString(R.string.day);
            }
            result = days + daysString + " " + hoursText + ":" + minutesText + ":" + secondsText + "";
        }


        return result;
    }

    /**
     * Formats an epoch-millisecond string as HH:mm:ss, with no date, in the exam time zone. The
     * zone defaults to Asia/Shanghai when no time info is stored. An unknown zone id makes
     * TimeZone fall back to GMT.
     */
    public String formatTimeStamp(String timeStamp) {
        Date date = new Date();
        date.setTime(Long.parseLong(timeStamp));

        String iso = "Asia/Shanghai";
        if (UserDataCenter.getInstance().getTimeInfo() != null) {

            iso = UserDataCenter.getInstance().getTimeInfo().getTimeZone();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        TimeZone timeZone = TimeZone.getTimeZone(iso);
        sdf.setTimeZone(timeZone);
        return sdf.format(date);
    }

    /**
     * faceFrequency is in seconds. A value of 30 takes the first snapshot after 1 s and then every
     * 30 s. Zero or a negative value schedules nothing.
     */
    private void startDetect() {
        int faceFrequency = Integer.parseInt(UserDataCenter.getInstance().getExamData().getFaceFrequency());
        if (faceFrequency > 0) {
            faceTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Ticks before the start time do nothing, because doActionHandler sets
                    // shouldDetect only when message 1 arrives.
                    if (mediaDataObserverPlugin != null && shouldDetect) {
                        mediaDataObserverPlugin.saveFaceSnapshot();
                    }
                }
            }, 1 * 1000, faceFrequency * 1000);

        }
    }

    /**
     * Sends a heartbeat right away and then every 60 s on onlineTimer's thread. A "second" client
     * type sends "check_line" through updateStatus. Any other type sends "broadcast" through
     * updateBoardcastStatus, whose reply can queue audio clips.
     */
    private void setOnlineTimerTask() {
        onlineTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (UserDataCenter.getInstance().getClientType().equals("second")) {
                    updateStatus("check_line");
                } else {

                    System.out.println("--------broadcast----------");
                    updateBoardcastStatus("broadcast");

                }
            }


        }, 0 * 1000, 60 * 1000);
    }

    /**
     * Ticks every second, the first after 100 ms, on mTimer's thread. It rotates the log every 600
     * ticks, then posts message 1 with a new leftTime once the start time has passed, or message 2
     * before it.
     */
    private void setTimerTask() {
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                logCheckIndex++;
                if (logCheckIndex % 600 == 0) {
                    // 每10分钟换一个log文件
                    updateLogPath();
                }
                long nowTime = System.currentTimeMillis();
                if (nowTime >= Long.parseLong(UserDataCenter.getInstance().getExamData().getStartTime())) {

                    long endTime = Long.parseLong(UserDataCenter.getInstance().getExamData().getEndTime());
                    leftTime = endTime - nowTime;
                    Message msg = new Message();
                    msg.what = 1;
                    doActionHandler.sendMessage(msg);
                } else if (nowTime < (Long.parseLong(UserDataCenter.getInstance().getExamData().getStartTime()))) {
                    Message msg = new Message();
                    msg.what = 2;
                    doActionHandler.sendMessage(msg);
                }

                // Independently of the checks above, once the time passes end plus delayTime,
                // message 3 finishes the room. For example, with delay 300000 ms, the room closes
                // from 300001 ms after the end time.
                if (nowTime > (Long.parseLong(UserDataCenter.getInstance().getExamData().getEndTime()) + UserDataCenter.getInstance().getExamData().getDelayTime())) {
                    Message msg = new Message();
                    msg.what = 3;
                    doActionHandler.sendMessage(msg);
                }

            }

        }, 1 * 100, 1 * 1000);
    }

    /**
     * Milliseconds until the end time. It is written on mTimer's thread and read by
     * doActionHandler message 1 on the main thread, and it goes negative after the end.
     */
    private long leftTime;

    /**
     * Turns on at the first tick after the start time and gates the periodic face snapshots.
     */
    private Boolean shouldDetect = false;
    /**
     * QR frames captured since the last server fallback. saveMyBitmap resets it to 0 when it sends
     * a frame to codeDetect.
     */
    private int verifyQRCount = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }


    @Override
    public void onPreEncodeVideoFrame(byte[] bytes, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7, long l) {

    }


    /**
     * True while the capture flow from menu item 2 is open. onPersonSnapShot updates the preview
     * only then.
     */
    private boolean isfront = false;
    /**
     * Keeps the network dialog single. It is reset by the dialog's confirm button and by
     * connectedReceiver.
     */
    private boolean dialogIsShow;
    /**
     * False from a submit until a verification result or a step change. While false,
     * resetOneCamera ignores retakes on non-QR steps.
     */
    private boolean isCanRetake = true;

    /**
     * Loading dialog shared by face submit and the question page. Whichever request finishes
     * dismisses the current one.
     */
    private Dialog mDialog;

    private Timer mTimer;
    private BatteryReceiver batteryReceiver;
    private ArrayList<QuestionResult.Data> questionData;
    private int curOrientation = Configuration.ORIENTATION_PORTRAIT;


    /**
     * Asks for confirmation and then toggles the help request, reporting "video_help" or
     * "video_cancel". The message text reflects the current state before the toggle.
     */
    public void helpBtnClick(View view) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LiveActivity.this);
        if (isHelpNow) {
            builder.setMessage(R.string.help_text_cancel);
        } else {
            builder.setMessage(R.string.help_text);
        }

        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isHelpNow) {
                    updateStatus("video_cancel");
                    isHelpNow = false;
                } else {
                    updateStatus("video_help");
                    isHelpNow = true;
                }

            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    /**
     * Without a built menu it requests the config again and returns, so the first tap may show
     * nothing. Otherwise it hides the broadcast list, retitles item 1 in red ("helping") or black
     * from isHelpNow, installs the click handler and shows the menu.
     */
    public void showPopupMenu(View view) {
        if (popupMenu == null || popupMenu.getMenu() == null) {
            getVerifyConfig();
            return;
        }
        RelativeLayout boardcastListLayout = (RelativeLayout) findViewById(R.id.boardcast_list_layout);
        boardcastListLayout.setVisibility(View.GONE);
        if (isHelpNow) {
            Menu menu = popupMenu.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                if (menuItem.getItemId() == 1) {

                    Locale locale = getResources().getConfiguration().locale;
                    String language = locale.getLanguage();
                    int color = getBaseContext().getResources().getColor(R.color.button_red);
                    String title = getResources().getString(R.string.menu_helping);

                    SpannableString spannableString = new SpannableString(title);
                    spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    menuItem.setTitle(spannableString);
                    break;
                }

            }
        } else {
            Menu menu = popupMenu.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                if (menuItem.getItemId() == 1) {

                    Locale locale = getResources().getConfiguration().locale;
                    String language = locale.getLanguage();
                    int color = getBaseContext().getResources().getColor(R.color.black);
                    String title = getResources().getString(R.string.menu_help);

                    SpannableString spannableString = new SpannableString(title);
                    spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    menuItem.setTitle(spannableString);
                    break;
                }

            }
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item ids: 1 is help, 2 the photo or QR steps, 3 the exit or abort steps, 4 the
                // personal info dialog, 5 the broadcast list and 6 the question page. Ids 2 and 3
                // reset step to 0 and load their steps by the item's order.
                switch (item.getItemId()) {
                    case 1: {
                        helpBtnClick(null);
                        return true;
                    }
                    case 2: {
                        step = 0;
                        isfront = true;
                        configList = (ArrayList) configMap.get("" + item.getOrder());
                        personShot();
                        return true;
                    }

                    case 3: {
                        step = 0;
                        isfront = false;

                        configList = (ArrayList) configMap.get("" + item.getOrder());
                        finishBtnClick(null);
                        return true;
                    }
                    case 4: {
                        confirmDialog();
                        return true;
                    }

                    case 5: {
                        getBoardcastList();
                        return true;
                    }
                    case 6: {
                        showExamLayout();
                        return true;
                    }

                    default:
                        break;
                }


                return false;
            }
        });

        popupMenu.show();

    }

    public void showExamLayout() {
        getExamQuestion();
    }

    /**
     * Opens the capture view for configList[step]. On screens larger than 1280 by 720 the view is
     * sized as dip2px(width / 8) high and dip2px(height / 2) wide; otherwise it uses width / 5 and
     * height / 1.5. For example, 1080 by 1920 at density 3 gives 648 px high and 3840 px wide.
     */
    private void personShot() {
        RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.video_layout);
        RelativeLayout.LayoutParams para;
        para = (RelativeLayout.LayoutParams) mRelativeLayout.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        System.out.println("width is" + width + "  height is " + height);
        if (width > 1280 && height > 720) {
            para.height = (int) dip2px(LiveActivity.this, width / 8.0f);
            para.width = (int) dip2px(LiveActivity.this, height / 2.0f);
        } else {
            para.height = (int) dip2px(LiveActivity.this, width / 5.0f);
            para.width = (int) dip2px(LiveActivity.this, height / 1.5f);
        }

        mRelativeLayout.setLayoutParams(para);

        mRelativeLayout.setVisibility(View.VISIBLE);
        final Steps data = (Steps) configList.get(step);
        // The extra one makes the on-screen count end at 0. A step countdown of 3 becomes 4, the
        // ticks show 3, 2, 1, 0, and the capture happens at 0.
        countDown = data.getCountDown() + 1;
        if (data.getMaskUrl() != null && !data.getMaskUrl().equalsIgnoreCase("")) {
            // The mask file is the last path segment of the mask URL plus ".png" under
            // filesDir/images. For a URL ending in /front that is images/front.png. If the file is
            // missing, decoding gives null and the image is cleared.
            String iamgeName = data.getMaskUrl().substring(data.getMaskUrl().lastIndexOf("/") + 1);
            Bitmap bitmap = getNativeImage(getBaseContext().getFilesDir() + "/images/" + iamgeName + ".png");
            ImageView person_shade_image = (ImageView) findViewById(R.id.person_shade_image);
            person_shade_image.clearAnimation();
            person_shade_image.setImageBitmap(bitmap);
            person_shade_image.setVisibility(View.VISIBLE);
        }
        TextView info_image = (TextView) findViewById(R.id.camera_infomation_text);

        // The literal string "null" is treated the same as a missing brief.
        if (data.getBrief() != null && !data.getBrief().equalsIgnoreCase("null"))
            info_image.setText(data.getBrief());
        else
            info_image.setText("");

        RelativeLayout mRelativeLayout1 = (RelativeLayout) findViewById(R.id.camera_layout);
        RelativeLayout.LayoutParams para1 = (RelativeLayout.LayoutParams) mRelativeLayout1.getLayoutParams();

        if (width > 1280 && height > 720) {
            para1.height = (int) dip2px(LiveActivity.this, width / 8.0f);
        } else {
            para1.height = (int) dip2px(LiveActivity.this, width / 5.0f);
        }
        mRelativeLayout1.setLayoutParams(para1);

        RelativeLayout camera_backgroud_layout = (RelativeLayout) findViewById(R.id.camera_backgroud_layout);
        RelativeLayout person_shot_layout = (RelativeLayout) findViewById(R.id.person_shot_layout);
        // Elevation 1000 and 999 raise the capture layers above the video on API 21 and up.
        // Message 7 sets both back to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            person_shot_layout.setZ(1000);
            camera_backgroud_layout.setZ(999);
        }

        // Both algorithm types show the single shoot button with their own label. Any other type
        // leaves the buttons as they were.
        if (data.getAlgorithmType().equalsIgnoreCase("face_match")) {
            RelativeLayout camera_one_button_layout = (RelativeLayout) findViewById(R.id.camera_one_button_layout);
            camera_one_button_layout.setVisibility(View.VISIBLE);
            ImageView camera_icon_view = (ImageView) findViewById(R.id.camera_icon);
            camera_icon_view.setVisibility(View.VISIBLE);
            RelativeLayout camera_shot_view = (RelativeLayout) findViewById(R.id.camera_shot_text);
            camera_shot_view.setVisibility(View.VISIBLE);
            TextView camera_shot_text = (TextView) findViewById(R.id.tack_photo_text);
            camera_shot_text.setText(R.string.menu_take_photo);
            TextView person_snapshot_timer_text = (TextView) findViewById(R.id.person_snapshot_timer_text);
            person_snapshot_timer_text.setVisibility(View.INVISIBLE);

            RelativeLayout camera_two_button_layout = (RelativeLayout) findViewById(R.id.camera_two_button_layout);
            camera_two_button_layout.setVisibility(View.INVISIBLE);
        } else if (data.getAlgorithmType().equalsIgnoreCase("verify_qr_code")) {
            RelativeLayout camera_one_button_layout = (RelativeLayout) findViewById(R.id.camera_one_button_layout);
            camera_one_button_layout.setVisibility(View.VISIBLE);
            ImageView camera_icon_view = (ImageView) findViewById(R.id.camera_icon);
            camera_icon_view.setVisibility(View.VISIBLE);
            TextView camera_shot_text = (TextView) findViewById(R.id.tack_photo_text);
            camera_shot_text.setText(R.string.menu_take_qrcode);
            TextView person_snapshot_timer_text = (TextView) findViewById(R.id.person_snapshot_timer_text);
            person_snapshot_timer_text.setVisibility(View.INVISIBLE);

            RelativeLayout camera_two_button_layout = (RelativeLayout) findViewById(R.id.camera_two_button_layout);
            camera_two_button_layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Toggles the question panel. Closing removes the BELOW rule and sets the height to 30 dp.
     * Opening anchors it below live_top_layout. The fetch button is shown only when
     * Tools.getIsGetExam returns an empty string for this person and exam. getExamQuestion also
     * calls this with the layout, so a later call flips the panel again.
     */
    public void examTextOnClicked(View view) {

        RelativeLayout.LayoutParams para;

        para = (RelativeLayout.LayoutParams) view.getLayoutParams();

        examQuestion = (TextView) findViewById(R.id.exam_question);
        ImageView exam_arrow_image = (ImageView) findViewById(R.id.exam_arrow_image);


        para.removeRule(RelativeLayout.BELOW);

        if (isOpen) {
            isOpen = false;


            examQuestion.setText(getResources().getString(R.string.exam_question_close));

            if (!isShowExamQuestion) {
                TextView no_question = (TextView) findViewById(R.id.no_question);
                no_question.setVisibility(View.INVISIBLE);
            } else {
                AppCompatTextView botton = (AppCompatTextView) findViewById(R.id.exam_question_botton);
                botton.setVisibility(View.INVISIBLE);
            }

            para.height = (int) dip2px(LiveActivity.this, 30);

            exam_arrow_image.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_icon));
        } else {
            isOpen = true;
            examQuestion.setText(getResources().getString(R.string.exam_question_open));


            para.addRule(RelativeLayout.BELOW, R.id.live_top_layout);


            if (!isShowExamQuestion) {
                TextView no_question = (TextView) findViewById(R.id.no_question);
                no_question.setVisibility(View.VISIBLE);
            } else {
                AppCompatTextView botton = (AppCompatTextView) findViewById(R.id.exam_question_botton);
                if (!Tools.getIsGetExam(LiveActivity.this, UserDataCenter.getInstance().getPersonData().getId(), UserDataCenter.getInstance().getExamData().getId()).equalsIgnoreCase("")) {
                    botton.setVisibility(View.INVISIBLE);
                } else {
                    botton.setVisibility(View.VISIBLE);
                }
            }
            exam_arrow_image.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_icon));
        }

        view.setLayoutParams(para);

    }

    /**
     * Shows the personal info dialog with the person's and exam's numbers and the person's photo.
     * The cancel button only dismisses it.
     */
    public void confirmDialog() {
        myDialog = new LiveDialog(this, R.style.MyDialog);
        myDialog.setExamId(UserDataCenter.getInstance().getPersonData().getNum());
        myDialog.setRoomId(UserDataCenter.getInstance().getExamData().getNum());
        myDialog.setPersonImg(UserDataCenter.getInstance().getPersonData().getPhoto());
        myDialog.setNoOnclickListener(getResources().getString(R.string.cancel), new LiveDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * For photo steps, starts the countdown unless one is already running; the null check prevents
     * a second timer. For QR steps it requests a frame at once on a worker thread and starts a
     * pulse on the mask, which decodeBitTest and resetOneCamera later clear.
     */
    public void cameraButtonOnClicked(View view) {
        final Steps data = (Steps) configList.get(step);
        if (!data.getAlgorithmType().equalsIgnoreCase("verify_qr_code")) {
            ((ImageView) findViewById(R.id.person_snapshot_image)).setVisibility(View.INVISIBLE);
            if (cameraTimer == null) {
                cameraTimer = new Timer();
                setCameraTimerTask();
            }
        } else {
            TextView camera_shot_text = (TextView) findViewById(R.id.tack_photo_text);
            camera_shot_text.setText(R.string.menu_taking_qrcode);

            new Thread(new Runnable() {
                public void run() {
                    if (mediaDataObserverPlugin != null)
                        mediaDataObserverPlugin.savePersonSnapshot();

                    LiveActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ImageView person_shade_image = (ImageView) findViewById(R.id.person_shade_image);
                            // The mask scales from 1 to 1.3 around its centre every 1.5 s and
                            // repeats until clearAnimation is called.
                            final Animation animation = new ScaleAnimation(1, 1.3f, 1, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            animation.setDuration(1500);//设置动画持续周期
                            animation.setRepeatCount(Animation.INFINITE);
                            animation.setFillAfter(false);//动画执行完后是否停留在执行完的状态
                            person_shade_image.startAnimation(animation);

                        }
                    });


                }
            }).start();
        }
    }

    /**
     * Closes the capture view through message 7, which also resets step and cancels any countdown.
     */
    public void cancelSnapshotOnClicked(View view) {

        System.out.println("-------------------------点击退出了");
        Message msg = new Message();
        msg.what = 7;
        cameraActionHandler.sendMessage(msg);
    }

    /**
     * Submits the current step. face_match greys the buttons, blocks retake, opens a loading
     * dialog and sends the mirrored frame to faceDetect. verify_qr_code decodes the last frame on
     * a worker thread.
     */
    public void cameraFaceSubmit(View view) {
        System.out.println("------------------------------submit----------------------");
        final Steps data = (Steps) configList.get(step);
        if (data.getAlgorithmType().equalsIgnoreCase("face_match")) {
            RelativeLayout camera_submit_view = (RelativeLayout) findViewById(R.id.camera_submit_layout);
            camera_submit_view.setBackground(getBaseContext().getResources()
                    .getDrawable(R.drawable.graybuttonstyle));
            RelativeLayout re_view = (RelativeLayout) findViewById(R.id.re_layout);
            re_view.setBackground(getBaseContext().getResources()
                    .getDrawable(R.drawable.graybuttonstyle));
            isCanRetake = false;

            mDialog = LoadDialogUtils.createLoadingDialog(LiveActivity.this, "");
            faceDetect(cameraBase64, true, data.getVerifyType());
        } else if (data.getAlgorithmType().equalsIgnoreCase("verify_qr_code")) {
            RelativeLayout camera_submit_view = (RelativeLayout) findViewById(R.id.camera_submit_layout);
            camera_submit_view.setBackground(getBaseContext().getResources()
                    .getDrawable(R.drawable.graybuttonstyle));
            isCanRetake = false;
            RelativeLayout re_view = (RelativeLayout) findViewById(R.id.re_layout);
            re_view.setBackground(getBaseContext().getResources()
                    .getDrawable(R.drawable.graybuttonstyle));

            new Thread(new Runnable() {
                public void run() {
                    try {
                        saveMyBitmap(cameraBitmap, "camera", "jpg", LiveActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else if (data.getAlgorithmType().equalsIgnoreCase("null")) {
            updateStatus("submit_work");

        }

    }

    /**
     * Writes the bitmap to filesDir/images/<name>.<suffix>, creating the folder first. For "jpg"
     * it crops and brightens the frame, compresses it at quality 100, and then tries two QR
     * decoders on the result, so it must run off the main thread.
     */
    public void saveMyBitmap(Bitmap mBitmap, String bitName, String suffix, Context context) {

        File f = new File(context.getFilesDir() + "/images/");
        if (!f.exists()) {
            f.mkdirs();
        }
        File file = new File(context.getFilesDir() + "/images/" + bitName + "." + suffix);

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("FFF", e.getMessage());
        }

        if (suffix.equalsIgnoreCase("jpg")) {

            mBitmap = centerSquareScaleBitmap(mBitmap, 300);
            Canvas canvas = new Canvas(mBitmap);
            Paint paint = new Paint();//新建paint
            ColorMatrix cMatrix = new ColorMatrix();// 创建颜色变换矩阵

            // Multiplies R, G and B by 1.5 and keeps alpha. For example, a channel value of 100
            // becomes 150, and 200 clips to 255.
            float[] mmm = new float[]{
                    1.5f, 0.0f, 0.0f, 0.0f, 0.0f,
                    0.0f, 1.5f, 0.0f, 0.0f, 0.0f,
                    0.0f, 0.0f, 1.5f, 0.0f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
            cMatrix.set(mmm);

            ColorMatrix cm5 = new ColorMatrix();
            cm5.postConcat(cMatrix);
            paint.setColorFilter(new ColorMatrixColorFilter(cm5));//设置颜色
            // Draws the bitmap onto itself through the filter, so the brightened pixels replace
            // the crop in place before compressing and decoding.
            canvas.drawBitmap(mBitmap, 0, 0, paint);//将画笔和图像绘制

            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        } else if (suffix.equalsIgnoreCase("png")) {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        }

        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("FFF", e.getMessage());
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("FFF", e.getMessage());
        }

        if (suffix.equalsIgnoreCase("jpg")) {
            String resultZbar = new DecodeUtils(10003).decodeWithZbar(mBitmap);
            String resultWeChat = new DecodeUtils(10003).decodeWithZxing(mBitmap);
            System.out.println("resultZbar is " + resultZbar);
            System.out.println("resultXing is " + resultWeChat);
            if (resultZbar == null && resultWeChat == null) {
                // The count rises once per captured QR frame, so the 7th consecutive miss sends
                // the mirrored frame to codeDetect and resets the count. Earlier misses request
                // another frame, which loops back here.
                if (verifyQRCount > 6) {
                    verifyQRCount = 0;
                    codeDetect(cameraBase64);
                }else {
                    // 继续截取帧
                    if (mediaDataObserverPlugin != null)
                        mediaDataObserverPlugin.savePersonSnapshot();
                }
            } else {

                String result = "";
                // When both decoders succeed, the first decoder's result is used. The string is
                // posted as message 6 because this runs on a worker thread.
                if (resultZbar == null) {
                    result = resultWeChat;
                } else {
                    result = resultZbar;
                }
                Message msg = new Message();
                msg.what = 6;
                msg.obj = result;
                cameraActionHandler.sendMessage(msg);

            }
        }
    }


    /**
     * Crops a centred square and scales it by 5. For a 640 by 480 frame and edge 300, the crop
     * starts at (170, 90), and the result is 1500 by 1500. Frames whose width or height is at most
     * edgeLength are returned unchanged. Null input, a non-positive edge or a failed copy returns
     * null.
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        if (null == bitmap || edgeLength <= 0) {
            return null;
        }
        Bitmap result = bitmap;
        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();
        if (widthOrg > edgeLength && heightOrg > edgeLength) {
            int longerEdge = (int) (edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg));
            Bitmap scaledBitmap;
            try {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, widthOrg, heightOrg, true);
            } catch (Exception e) {
                return null;
            }
            //从图中截取正中间的正方形部分。
            int xTopLeft = (widthOrg - edgeLength) / 2;
            int yTopLeft = (heightOrg - edgeLength) / 2;
            try {
                Matrix m = new Matrix();
                m.postScale((float) 5,(float)5); //长和宽放大缩小的比例
                result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength,m, true);
                scaledBitmap.recycle();
            } catch (Exception e) {
                return null;
            }
        }
        return result;
    }

    public void decodeBitTest(String decodeValue, String type) {

        // The decoded text is compared, ignoring case, with the person's stored QR code. A match
        // reports "qr_code_match" with the image and, after 3 s, posts message 2 to move to the
        // next step.
        if (decodeValue.equalsIgnoreCase(UserDataCenter.getInstance().getPersonData().getQrCode())) {

            ImageView person_shade_image = (ImageView) findViewById(R.id.person_shade_image);
            person_shade_image.clearAnimation();
            updateStatus("qr_code_match");

            RelativeLayout verify_success_layout = (RelativeLayout) findViewById(R.id.verify_success_layout);
            verify_success_layout.setVisibility(View.VISIBLE);
            TimerTask mTimerTask = new TimerTask() {

                @Override
                public void run() {

                    Message msg = new Message();
                    msg.what = 2;
                    cameraActionHandler.sendMessage(msg);
                }

            };

            // 延迟执行
            new Timer().schedule(mTimerTask, 3000);


        } else {
            updateStatus("qr_code_mismatch");
            ImageView person_shade_image = (ImageView) findViewById(R.id.person_shade_image);
            person_shade_image.clearAnimation();

            final RelativeLayout verify_fail_layout = (RelativeLayout) findViewById(R.id.verify_fail_layout);
            verify_fail_layout.setVisibility(View.VISIBLE);
            RelativeLayout camera_submit_layout = (RelativeLayout) findViewById(R.id.camera_submit_layout);
            camera_submit_layout.setVisibility(View.INVISIBLE);
            RelativeLayout camera_skip_view = (RelativeLayout) findViewById(R.id.camera_skip_layout);
            camera_skip_view.setVisibility(View.VISIBLE);

            RelativeLayout camera_one_button_layout = (RelativeLayout) findViewById(R.id.camera_one_button_layout);
            camera_one_button_layout.setVisibility(View.INVISIBLE);
            TextView person_snapshot_timer_text = (TextView) findViewById(R.id.person_snapshot_timer_text);
            person_snapshot_timer_text.setVisibility(View.INVISIBLE);
            RelativeLayout camera_two_button_layout = (RelativeLayout) findViewById(R.id.camera_two_button_layout);
            camera_two_button_layout.setVisibility(View.VISIBLE);

            TextView shot_button_text = (TextView) findViewById(R.id.shot_button);
            shot_button_text.setText(R.string.retake_qr);
            RelativeLayout re_view = (RelativeLayout) findViewById(R.id.re_layout);
            re_view.setBackground(getBaseContext().getResources()
                    .getDrawable(R.drawable.whitebuttonstyle));

            isCanRetake = true;

        }
    }


    /**
     * Moves to the next step after a pass or a skip. It restores the button styles, re-enables
     * retake and shows the next step's mask, brief and buttons.
     */
    public void cameraFaceOnSucess() {

        RelativeLayout camera_submit_view = (RelativeLayout) findViewById(R.id.camera_submit_layout);
        camera_submit_view.setBackground(getBaseContext().getResources()
                .getDrawable(R.drawable.bluebuttonstyle));
        RelativeLayout re_view = (RelativeLayout) findViewById(R.id.re_layout);
        re_view.setBackground(getBaseContext().getResources()
                .getDrawable(R.drawable.whitebuttonstyle));

        isCanRetake = true;
        step++;
        // Past the last step, the capture view closes through cancelSnapshotOnClicked, which also
        // resets step to 0.
        if (step >= configList.size()) {
            cancelSnapshotOnClicked(null);
            return;
        }
        final Steps data = (Steps) configList.get(step);
        // Unlike personShot, this reads the mask URL without a null or empty check, so every later
        // step needs one.
        String imageName = data.getMaskUrl().substring(data.getMaskUrl().lastIndexOf("/") + 1);
        Bitmap bitmap = getNativeImage(getBaseContext().getFilesDir() + "/images/" + imageName + ".png");
        ImageView person_shade_image = (ImageView) findViewById(R.id.person_shade_image);
        person_shade_image.clearAnimation();
        person_shade_image.setImageBitmap(bitmap);
        person_shade_image.setVisibility(View.VISIBLE);

        TextView info_image = (TextView) findViewById(R.id.camera_infomation_text);

        if (data.getBrief() != null && !data.getBrief().equalsIgnoreCase("null"))
            info_image.setText(data.getBrief());
        else
            info_image.setText("");

        RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.verify_success_layout);
        mRelativeLayout.setVisibility(View.INVISIBLE);
        // Puts back the default success and failure texts that messages 4 and 5 may have replaced.
        TextView verify_success_text = (TextView) findViewById(R.id.verify_success_text);
        verify_success_text.setText(R.string.verify_status_success);

        mRelativeLayout = (RelativeLayout) findViewById(R.id.verify_fail_layout);
        mRelativeLayout.setVisibility(View.INVISIBLE);
        verify_success_text = (TextView) findViewById(R.id.verify_fail_text);
        verify_success_text.setText(R.string.verify_status_fail);
        ImageView camera_shot_view = (ImageView) findViewById(R.id.person_snapshot_image);
        camera_shot_view.setVisibility(View.INVISIBLE);

        if (data.getAlgorithmType().equalsIgnoreCase("face_match")) {
            RelativeLayout camera_one_button_layout = (RelativeLayout) findViewById(R.id.camera_one_button_layout);
            camera_one_button_layout.setVisibility(View.VISIBLE);
            ImageView camera_icon_view = (ImageView) findViewById(R.id.camera_icon);
            camera_icon_view.setVisibility(View.VISIBLE);
            TextView camera_shot_text = (TextView) findViewById(R.id.tack_photo_text);
            camera_shot_text.setText(R.string.menu_take_photo);
            TextView person_snapshot_timer_text = (TextView) findViewById(R.id.person_snapshot_timer_text);
            person_snapshot_timer_text.setVisibility(View.INVISIBLE);

            RelativeLayout camera_two_button_layout = (RelativeLayout) findViewById(R.id.camera_two_button_layout);
            camera_two_button_layout.setVisibility(View.INVISIBLE);
        } else if (data.getAlgorithmType().equalsIgnoreCase("verify_qr_code")) {
            RelativeLayout camera_one_button_layout = (RelativeLayout) findViewById(R.id.camera_one_button_layout);
            camera_one_button_layout.setVisibility(View.VISIBLE);
            ImageView camera_icon_view = (ImageView) findViewById(R.id.camera_icon);
            camera_icon_view.setVisibility(View.VISIBLE);
            TextView camera_shot_text = (TextView) findViewById(R.id.tack_photo_text);
            camera_shot_text.setText(R.string.menu_take_qrcode);
            TextView person_snapshot_timer_text = (TextView) findViewById(R.id.person_snapshot_timer_text);
            person_snapshot_timer_text.setVisibility(View.INVISIBLE);

            RelativeLayout camera_two_button_layout = (RelativeLayout) findViewById(R.id.camera_two_button_layout);
            camera_two_button_layout.setVisibility(View.INVISIBLE);
        }
        System.out.println(" data is " + data.getMaskUrl());
    }


    /**
     * cameraStart counts down from countDown on the timer thread, and each tick posts message 1
     * for display. The first tick comes after 100 ms and the rest every second. Message 1 cancels
     * the timer when the count reaches 0.
     */
    private void setCameraTimerTask() {
        cameraStart = countDown;
        cameraTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cameraStart--;
                Message msg = new Message();
                msg.what = 1;
                cameraActionHandler.sendMessage(msg);

            }

        }, 1 * 100, 1 * 1000);
    }

    private Timer faceTimer;
    private Timer onlineTimer;
    private Bitmap cameraBitmap;
    private String cameraBase64;

    /**
     * Main-thread UI for network and warning events. 1, 2 and 3 set the indicator to good, normal
     * or bad. 7 opens the network dialog, 8 the background warning and 9 the call warning.
     * Everything else, including 0 from an available network, shows normal.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {
                    network_tx_text.setText(R.string.network_good);
                    network_tx_img.setImageDrawable(getResources()
                            .getDrawable(R.drawable.network_tx_green));

                    break;
                }

                case 2: {
                    network_tx_text.setText(R.string.network_normal);
                    network_tx_img.setImageDrawable(getResources()
                            .getDrawable(R.drawable.network_tx_yellow));


                    break;
                }
                case 3: {
                    network_tx_text.setText(R.string.network_bad);
                    network_tx_img.setImageDrawable(getResources()
                            .getDrawable(R.drawable.network_tx_red));

                    break;
                }


                // The dialog is built only when none is open. show is skipped while the activity
                // is finishing.
                case 7: {
                    if (!dialogIsShow) {
                        dialogIsShow = true;
                        View simpleDialog = LayoutInflater.from(LiveActivity.this).inflate(R.layout.dialog_living_cheating, null, false);
                        connectDialog = new AlertDialog.Builder(getWindow().getContext()).setView(simpleDialog).create();
                        TextView tipTextView = simpleDialog.findViewById(R.id.tipTextView);
                        tipTextView.setText(getResources().getString(R.string.network_connect));
                        Button simpleDialogConfirmBtn = simpleDialog.findViewById(R.id.dialog_confirm_button);
                        simpleDialogConfirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogIsShow = false;
                                connectDialog.dismiss();
                            }
                        });
                        connectDialog.setCanceledOnTouchOutside(false);
                        if (!isFinishing()) {
                            connectDialog.show();
                        }
                        DisplayMetrics dm = LiveActivity.this.getBaseContext().getResources().getDisplayMetrics();
                        float density = dm.density;
                        int width = dm.widthPixels;
                        // The dialog is sized to three quarters of the screen width using integer
                        // math. For example, 1080 px gives 1080 / 4 * 3 = 810.
                        connectDialog.getWindow().setLayout(width / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    break;
                }

                case 8: {
                    if (!isShowBackgroundDialog) {
                        isShowBackgroundDialog = true;
                        View simpleDialog = LayoutInflater.from(LiveActivity.this).inflate(R.layout.dialog_living_cheating, null, false);
                        backgroundDialog = new AlertDialog.Builder(getWindow().getContext()).setView(simpleDialog).create();
                        TextView tipTextView = simpleDialog.findViewById(R.id.tipTextView);
                        tipTextView.setText(getResources().getString(R.string.exam_background_tips));
                        Button simpleDialogConfirmBtn = simpleDialog.findViewById(R.id.dialog_confirm_button);
                        simpleDialogConfirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                isShowBackgroundDialog = false;
                                backgroundDialog.dismiss();
                            }
                        });
                        backgroundDialog.setCanceledOnTouchOutside(false);
                        backgroundDialog.show();
                        DisplayMetrics dm = LiveActivity.this.getBaseContext().getResources().getDisplayMetrics();
                        float density = dm.density;
                        int width = dm.widthPixels;
                        backgroundDialog.getWindow().setLayout(width / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    break;
                }
                case 9: {
                    if (!isShowCallDialog) {
                        isShowCallDialog = true;
                        View simpleDialog = LayoutInflater.from(LiveActivity.this).inflate(R.layout.dialog_living_cheating, null, false);
                        callDialog = new AlertDialog.Builder(getWindow().getContext()).setView(simpleDialog).create();
                        TextView tipTextView = simpleDialog.findViewById(R.id.tipTextView);
                        tipTextView.setText(getResources().getString(R.string.exam_call_tips));
                        Button simpleDialogConfirmBtn = simpleDialog.findViewById(R.id.dialog_confirm_button);
                        simpleDialogConfirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                isShowCallDialog = false;
                                callDialog.dismiss();
                            }
                        });
                        callDialog.setCanceledOnTouchOutside(false);
                        callDialog.show();
                        DisplayMetrics dm = LiveActivity.this.getBaseContext().getResources().getDisplayMetrics();
                        float density = dm.density;
                        int width = dm.widthPixels;
                        callDialog.getWindow().setLayout(width / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    break;
                }

                default: {
                    network_tx_text.setText(R.string.network_normal);
                    network_tx_img.setImageDrawable(getResources()
                            .getDrawable(R.drawable.network_tx_yellow));
                    break;
                }

            }

        }

        ;
    };

    private AlertDialog connectDialog;
    private TextView network_tx_text;
    private ImageView network_tx_img;

    private boolean isStartAudioPlay = false;
    private boolean isEndAudioPlay = false;

    /**
     * Main-thread side of mTimer. 1 (after the start time) enables detection, hides the back
     * button and shows the countdown. 2 (before the start) shows back and finish. 3 (after end
     * plus delay) finishes the room.
     */
    private Handler doActionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                shouldDetect = true;
                backBtn.setVisibility(View.INVISIBLE);
                exam_finish_layout.setVisibility(View.VISIBLE);
                exam_finish_btn.setVisibility(View.VISIBLE);
                examTime.setText(getResources().getString(R.string.remaining_time) + formatDuring(leftTime + ""));
                // When leftTime is 0 or less, the text is pinned to zero. formatDuring's output
                // for negative values is written first and then overwritten.
                if (leftTime <= 0) {
                    // The timer stops when leftTime is below minus delayTime, the same moment
                    // mTimer posts message 3. For example, with delay 300000 ms, leftTime -301000
                    // cancels it.
                    if (mTimer != null && leftTime < -UserDataCenter.getInstance().getExamData().getDelayTime()) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    examTime.setText(getResources().getString(R.string.remaining_time) + "00:00:00");
                }
            }
            if (msg.what == 2) {
                exam_finish_layout.setVisibility(View.VISIBLE);
                backBtn.setVisibility(View.VISIBLE);

                exam_finish_btn.setVisibility(View.VISIBLE);
            }
            if (msg.what == 3) {

                finish();
            }
        }

        ;
    };

    /**
     * Main-thread side of the capture flow. 1 is a countdown tick, 2 and 3 advance to the next
     * step, 4 and 5 show submission success or failure, 6 carries decoded QR text, 7 closes the
     * capture view and 8 skips the step.
     */
    private Handler cameraActionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                System.out.println("cameraStart is " + cameraStart);
                TextView person_snapshot_timer_text = (TextView) findViewById(R.id.person_snapshot_timer_text);
                person_snapshot_timer_text.setText("" + cameraStart);
                person_snapshot_timer_text.setVisibility(View.VISIBLE);

                // At zero the countdown stops, resets to countDown and requests a person snapshot,
                // which arrives in onPersonSnapShot.
                if (cameraStart <= 0) {
                    person_snapshot_timer_text.setVisibility(View.INVISIBLE);
                    cameraStart = countDown;
                    cameraTimer.cancel();
                    cameraTimer = null;
                    if (mediaDataObserverPlugin != null)
                        mediaDataObserverPlugin.savePersonSnapshot();
                }
            } else if (msg.what == 2) {
                cameraFaceOnSucess();
            } else if (msg.what == 3) {

                cameraFaceOnSucess();
            } else if (msg.what == 4) {
                System.out.println("成功！！！！！！！！！！");
                RelativeLayout verify_fail_view = (RelativeLayout) findViewById(R.id.verify_fail_layout);
                verify_fail_view.setVisibility(View.INVISIBLE);
                RelativeLayout verify_success_view = (RelativeLayout) findViewById(R.id.verify_success_layout);
                verify_success_view.setVisibility(View.VISIBLE);
                TextView verify_success_text = (TextView) findViewById(R.id.verify_success_text);
                verify_success_text.setText(R.string.succeeded_in_submission);


                TimerTask mTimerTask = new TimerTask() {

                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 3;
                        cameraActionHandler.sendMessage(msg);
                    }
                };
                // 延迟执行
                new Timer().schedule(mTimerTask, 1000);
            } else if (msg.what == 5) {
                System.out.println("失败！！！！！！！！！！");
                RelativeLayout verify_success_view = (RelativeLayout) findViewById(R.id.verify_success_layout);
                verify_success_view.setVisibility(View.INVISIBLE);
                RelativeLayout verify_fail_view = (RelativeLayout) findViewById(R.id.verify_fail_layout);
                verify_fail_view.setVisibility(View.VISIBLE);
                TextView verify_fail_text = (TextView) findViewById(R.id.verify_fail_text);
                verify_fail_text.setText(R.string.failed_in_submission);
            } else if (msg.what == 6) {
                System.out.println("msg.obj is " + (String) msg.obj);
                decodeBitTest((String) msg.obj, "local");
            } else if (msg.what == 7) {
                ImageView camera_shot_view = (ImageView) findViewById(R.id.person_snapshot_image);
                camera_shot_view.setVisibility(View.INVISIBLE);


                RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.video_layout);
                RelativeLayout.LayoutParams para;
                para = (RelativeLayout.LayoutParams) mRelativeLayout.getLayoutParams();
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;
                para.height = dip2px(LiveActivity.this, width);
                para.width = dip2px(LiveActivity.this, height);
                mRelativeLayout.setLayoutParams(para);
                mRelativeLayout.setVisibility(View.VISIBLE);
                ImageView person_shade_image = (ImageView) findViewById(R.id.person_shade_image);
                person_shade_image.setVisibility(View.INVISIBLE);
                person_shade_image.clearAnimation();


                RelativeLayout mRelativeLayout1 = (RelativeLayout) findViewById(R.id.camera_layout);
                RelativeLayout.LayoutParams para1;
                para1 = (RelativeLayout.LayoutParams) mRelativeLayout1.getLayoutParams();
                para1.height = dip2px(LiveActivity.this, width / 8);
                mRelativeLayout1.setLayoutParams(para1);

                RelativeLayout verify_fail_view = (RelativeLayout) findViewById(R.id.verify_fail_layout);
                verify_fail_view.setVisibility(View.INVISIBLE);
                RelativeLayout verify_success_view = (RelativeLayout) findViewById(R.id.verify_success_layout);
                verify_success_view.setVisibility(View.INVISIBLE);
                RelativeLayout one_view = (RelativeLayout) findViewById(R.id.camera_one_button_layout);
                one_view.setVisibility(View.VISIBLE);
                RelativeLayout two_view = (RelativeLayout) findViewById(R.id.camera_two_button_layout);
                two_view.setVisibility(View.INVISIBLE);
                ImageView camera_icon_view = (ImageView) findViewById(R.id.camera_icon);
                camera_icon_view.setVisibility(View.VISIBLE);
                RelativeLayout camera_shot_view1 = (RelativeLayout) findViewById(R.id.camera_shot_text);
                camera_shot_view1.setVisibility(View.VISIBLE);
                TextView person_snapshot_timer_text = (TextView) findViewById(R.id.person_snapshot_timer_text);
                person_snapshot_timer_text.setVisibility(View.INVISIBLE);
                step = 0;
                isfront = false;
                RelativeLayout camera_submit_view = (RelativeLayout) findViewById(R.id.camera_submit_layout);
                camera_submit_view.setBackground(getBaseContext().getResources().getDrawable(R.drawable.bluebuttonstyle));

                RelativeLayout camera_backgroud_layout = (RelativeLayout) findViewById(R.id.camera_backgroud_layout);
                RelativeLayout person_shot_layout = (RelativeLayout) findViewById(R.id.person_shot_layout);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    person_shot_layout.setZ(0);
                    camera_backgroud_layout.setZ(0);
                }


                if (cameraTimer != null) {
                    cameraTimer.cancel();
                    cameraTimer = null;
                    cameraStart = countDown;
                    person_snapshot_timer_text.setVisibility(View.INVISIBLE);
                }

            } else if (msg.what == 8) {
                Steps steps = (Steps) configList.get(step);
                if (steps.getAlgorithmType().equalsIgnoreCase("face_match")) {
                    updateStatus("skipPhotoVerify");
                } else if (steps.getAlgorithmType().equalsIgnoreCase("verify_qr_code")) {
                    updateStatus("skipQrCodeVerify");
                }
                cameraFaceOnSucess();

            }
        }

        ;
    };

    /**
     * Whether the question panel is open. examTextOnClicked flips it, and the question handler
     * reads it.
     */
    private boolean isOpen = false;

    /**
     * Countdown ticks plus one for the current capture step. personShot sets it from the step's
     * value.
     */
    private int countDown = 3;
    private int cameraStart;
    private Timer cameraTimer;

    private TextView examQuestion;

    private WebView webView;
    private boolean isShowExamQuestion = false;
    private long questionId;
    private Timer questionTimer;
    /**
     * Index into configList for the dialog and capture flows. It is reset to 0 by menu items 2 and
     * 3 and by message 7.
     */
    private int step;
    /**
     * Log file that the next rotation or stopBroadcast uploads.
     */
    private String lastFilePath;

    /**
     * Runs every second on the main thread, after the question response has set showStart and
     * showEnd. Inside the window the question and, when the panel is open, the fetch button are
     * shown as getIsGetExam allows. Outside it the page is blanked, the button hidden, and after
     * the end the empty-state text switches to the timeout message.
     */
    private Handler questionActionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                long currentTime = System.currentTimeMillis();
                if (currentTime >= showStart && currentTime <= showEnd) {
                    isShowExamQuestion = true;
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.bottom_container);
                    layout.setVisibility(View.VISIBLE);
                    TextView no_question = (TextView) findViewById(R.id.no_question);
                    no_question.setVisibility(View.INVISIBLE);
                    if (isOpen) {
                        AppCompatTextView botton = (AppCompatTextView) findViewById(R.id.exam_question_botton);
                        if (Tools.getIsGetExam(LiveActivity.this, UserDataCenter.getInstance().getPersonData().getId(), UserDataCenter.getInstance().getExamData().getId()).equalsIgnoreCase("")) {
                            botton.setVisibility(View.VISIBLE);

                        } else {
                            botton.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    isShowExamQuestion = false;
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.bottom_container);
                    layout.setVisibility(View.VISIBLE);
                    if(webView != null){
                        // Loading empty HTML clears any question page still shown once the window
                        // has passed.
                        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                    }

                    if (currentTime > showEnd) {
                        TextView no_question = (TextView) findViewById(R.id.no_question);
                        no_question.setText(R.string.no_question_timeout);
                    }
                    if (isOpen) {

                        TextView no_question = (TextView) findViewById(R.id.no_question);
                        no_question.setVisibility(View.VISIBLE);
                    }
                    AppCompatTextView botton = (AppCompatTextView) findViewById(R.id.exam_question_botton);
                    botton.setVisibility(View.INVISIBLE);
                }
            }
        }
    };
    /**
     * Epoch-millisecond display window of the first question, set by getExamQuestion.
     */
    long showStart;
    long showEnd;


    /**
     * Fetches the exam's questions and uses only the first one. A success stores its window and
     * id, shows the panel in the matching state, opens or toggles it through examTextOnClicked,
     * and starts the per-second window check.
     */
    private void getExamQuestion() {
        String baseURL = URLUtils.UTIL_LIVE_URL;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> params = new HashMap<String, Object>();
        System.out.println("UserDataCenter.getInstance().getExamData().getId() is " + UserDataCenter.getInstance().getExamData().getId());
        params.put("examId", Long.parseLong(UserDataCenter.getInstance().getExamData().getId()));

        String paramsJson = new Gson().toJson(params);
        RequestBody requestBody = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"),
                        paramsJson);
        Call<QuestionResult> call = request.questions(requestBody);
        call.enqueue(new retrofit2.Callback<QuestionResult>() {
            @Override
            public void onResponse(Call<QuestionResult> call, Response<QuestionResult> response) {
                if (response.body() == null)
                    return;
                System.out.println("((QuestionResult)response.body()).getData() is " + response.body().getData());
                if (response.body().getCode()) {
                    questionData = response.body().getData();
                    if (response.body().getData().size() >= 1) {
                        QuestionResult.Data question = response.body().getData().get(0);
                        showStart = question.getShowStart();
                        showEnd = question.getShowEnd();
                        question.getDetail();
                        questionId = question.getId();
                        long currentTime = System.currentTimeMillis();
                        if (currentTime >= showStart && currentTime <= showEnd) {
                            RelativeLayout layout = (RelativeLayout) findViewById(R.id.bottom_container);
                            layout.setVisibility(View.VISIBLE);
                            TextView no_question = (TextView) findViewById(R.id.no_question);
                            no_question.setVisibility(View.INVISIBLE);
                            AppCompatTextView botton = (AppCompatTextView) findViewById(R.id.exam_question_botton);
                            isShowExamQuestion = true;
                            // If the paper was already fetched, which getIsGetExam signals with a
                            // non-empty value, the page loads directly; otherwise the fetch button
                            // appears.
                            if (!Tools.getIsGetExam(LiveActivity.this, UserDataCenter.getInstance().getPersonData().getId(), UserDataCenter.getInstance().getExamData().getId()).equalsIgnoreCase("")) {
                                botton.setVisibility(View.INVISIBLE);
                                setWebviewQuestion();
                            } else {
                                botton.setVisibility(View.VISIBLE);
                            }
                            examTextOnClicked(layout);
                        } else {
                            RelativeLayout layout = (RelativeLayout) findViewById(R.id.bottom_container);
                            layout.setVisibility(View.VISIBLE);
                            TextView no_question = (TextView) findViewById(R.id.no_question);
                            no_question.setVisibility(View.VISIBLE);
                            AppCompatTextView botton = (AppCompatTextView) findViewById(R.id.exam_question_botton);
                            botton.setVisibility(View.INVISIBLE);
                            isShowExamQuestion = false;
                            examTextOnClicked(layout);
                        }
                        questionTimer = new Timer();
                        setQuestionTimerTask();
                    } else {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.bottom_container);
                        layout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    System.out.println("response.body().getMessage() is " + response.body().getMessage());
                    // Server messages "1" to "5" hide the question panel. Any other error leaves
                    // it as it is.
                    if (response.body().getMessage().equalsIgnoreCase("1")
                            || response.body().getMessage().equalsIgnoreCase("2")
                            || response.body().getMessage().equalsIgnoreCase("3")
                            || response.body().getMessage().equalsIgnoreCase("4")
                            || response.body().getMessage().equalsIgnoreCase("5")) {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.bottom_container);
                        layout.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<QuestionResult> call, Throwable t) {
                Toast toast = Toast.makeText(LiveActivity.this, getResources().getString(R.string.network_anomalies), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Hides the fetch button, loads the page, reports "get_paper" and records through
     * Tools.setIsGetExam that this person fetched this exam's paper.
     */
    public void onGetExamQuestionClicked(View view) {
        view.setVisibility(View.INVISIBLE);
        setWebviewQuestion();
        updateStatus("get_paper");
        Tools.setIsGetExam(LiveActivity.this, UserDataCenter.getInstance().getPersonData().getId(), UserDataCenter.getInstance().getExamData().getId());
    }

    /**
     * Loads the question page with a loading dialog that closes when the page finishes or errors.
     * Certificate errors cancel the load. The path is built from URLUtils.LIVE_ENV, the numeric
     * exam id and questionId.
     */
    private void setWebviewQuestion() {
        mDialog = LoadDialogUtils.createLoadingDialog(LiveActivity.this, "");
        webView = (WebView) findViewById(R.id.exam_question_webview);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {

                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                mDialog.dismiss();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.getSettings().setDomStorageEnabled(false);

        webView.getSettings().setBlockNetworkImage(false);  //这里自动加载图片是为了避免特殊情况html中的图片link不是绝对路径导致图片显示不了
        webView.getSettings().setUseWideViewPort(true); //自适应
        webView.getSettings().setSupportZoom(true);     //支持缩放
        webView.getSettings().setBuiltInZoomControls(true); // 支持双击缩放

        webView.loadUrl("http://wap.proctor.example/cm/wap/exam/paper/" + URLUtils.LIVE_ENV +"/" + Integer.parseInt(UserDataCenter.getInstance().getExamData().getId()) + "/" + questionId);

    }

    /**
     * Posts message 1 every second, the first after 100 ms, to questionActionHandler. finish
     * cancels the timer.
     */
    private void setQuestionTimerTask() {
        questionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                questionActionHandler.sendMessage(msg);
            }

        }, 1 * 100, 1 * 1000);
    }

    /**
     * Shows bimage on the mask view when changeStatus() sends its empty message. The delayed retry
     * Runnable also goes through this handler, but a posted Runnable runs itself and never reaches
     * handleMessage.
     */
    private Handler configHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            ImageView person_shade_image = (ImageView) findViewById(R.id.person_shade_image);


            person_shade_image.setImageBitmap(bimage);
            person_shade_image.setVisibility(View.VISIBLE);

        }

        ;
    };

    private Bitmap bimage;

    /**
     * The signature is the MD5 of the JSON that still contains authKey, examId and lang. authKey
     * is then removed, so it never travels in the body, and the signature must be computed before
     * the removal. The language is "cn" for a zh locale and "en" otherwise.
     */
    private void getVerifyConfig() {
        System.out.println("11111111111---getverifyconfig");
        String baseURL = URLUtils.UTIL_LIVE_URL;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> params = new HashMap<String, Object>();

        System.out.println("UserDataCenter.getInstance().getExamData().getId() is " + UserDataCenter.getInstance().getExamData().getId());
        params.put("authKey", URLUtils.AES_KEY);
        params.put("examId", Long.parseLong(UserDataCenter.getInstance().getExamData().getId()));

        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.equalsIgnoreCase("zh")) {
            params.put("lang", "cn");

        } else {
            params.put("lang", "en");
        }


        Gson gson = new Gson();

        String signature = EncryptUtils.md5(gson.toJson(params));
        params.remove("authKey");


        String paramsJson = gson.toJson(params);
        RequestBody requestBody = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"),
                        paramsJson);
        Call<ResultV2> call = request.menuConfig(signature, requestBody);

        call.enqueue(new retrofit2.Callback<ResultV2>() {
            @Override
            public void onResponse(Call<ResultV2> call, Response<ResultV2> response) {

                // The data field is decrypted with liveDecrypt and parsed into menu entries. A
                // decrypt or parse failure leaves the list empty, and the menu is still built with
                // only the inflated menu resource's items.
                if (response.body() != null && response.body().getCode()) {
                    ArrayList<MenuConfigResult> menuList = new ArrayList<MenuConfigResult>();
                    try {
                        String result = EncryptUtils.liveDecrypt(response.body().getData());
                        Gson gson = new Gson();
                        menuList = gson.fromJson(result, new TypeToken<List<MenuConfigResult>>() {
                        }.getType());
                    } catch (Exception e) {
                        System.out.println("getMenuConfig excption e is " + e);
                    }

                    initMenu(menuList);
                } else {

                    configHandler.postDelayed(retryVerifyConfig, 3000);
                }
            }

            @Override
            public void onFailure(Call<ResultV2> call, Throwable t) {

                Toast toast = Toast.makeText(LiveActivity.this, getResources().getString(R.string.network_anomalies), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                configHandler.postDelayed(retryVerifyConfig, 3000);
            }
        });
    }

    // A refused or failed menu config request is asked again after 3 s, while the room is open.
    private final Runnable retryVerifyConfig = new Runnable() {
        @Override
        public void run() {
            // There is no attempt limit. The chain ends only on a successful response or when the
            // activity is finishing.
            if (!isFinishing()) getVerifyConfig();
        }
    };

    /**
     * Rebuilds popupMenu and configMap from scratch on every successful response, anchored to the
     * finish button. Each entry's index becomes both the item order and the configMap key. Types
     * not listed add nothing.
     */
    private void initMenu(ArrayList menuList) {
        configMap = new HashMap();
        popupMenu = new PopupMenu(this, exam_finish_btn);
        popupMenu.inflate(R.menu.menu);
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();


        for (int i = 0; i < menuList.size(); i++) {
            System.out.println(" menuList is " + menuList.get(i));
            MenuConfigResult menuConfigResult = (MenuConfigResult) menuList.get(i);
            Menu menu = popupMenu.getMenu();
            if (menuConfigResult.getType().equalsIgnoreCase("person_info")) {
                menu.add(0, 4, menuConfigResult.getIndex(), menuConfigResult.getTitle()); // MenuItem的groupId,itemId , order, title
            } else if (menuConfigResult.getType().equalsIgnoreCase("video_help")) {

                menu.add(0, 1, menuConfigResult.getIndex(), menuConfigResult.getTitle()); // MenuItem的groupId,itemId , order, title
            }
            else if (menuConfigResult.getType().equalsIgnoreCase("exit")) {

                ArrayList<Steps> steps = new ArrayList<Steps>();
                for (int j = 0; j < menuConfigResult.getSteps().size(); j++) {
                    steps.add(menuConfigResult.getSteps().get(j));
                }
                configMap.put("" + menuConfigResult.getIndex(), steps);
                menu.add(0, 3, menuConfigResult.getIndex(), menuConfigResult.getTitle()); // MenuItem的groupId,itemId , order, title
            } else if (menuConfigResult.getType().equalsIgnoreCase("abort_exam")) {

                ArrayList<Steps> steps = new ArrayList<Steps>();
                // An abort_exam entry without steps maps to an empty list, so choosing it makes
                // finishBtnClick finish at once.
                if(menuConfigResult.getSteps() != null){
                    for (int j = 0; j < menuConfigResult.getSteps().size(); j++) {
                        steps.add(menuConfigResult.getSteps().get(j));
                    }
                }
                configMap.put("" + menuConfigResult.getIndex(), steps);

                menu.add(0, 3, menuConfigResult.getIndex(), menuConfigResult.getTitle());
            } else if (menuConfigResult.getType().equalsIgnoreCase("exam_message")) {
                menu.add(0, 5, menuConfigResult.getIndex(), menuConfigResult.getTitle());
            } else if (menuConfigResult.getType().equalsIgnoreCase("get_paper")) {
                menu.add(0, 6, menuConfigResult.getIndex(), menuConfigResult.getTitle());
            }


        }

    }

    /**
     * Blocking HTTP download, so it must not run on the main thread, where Android throws
     * NetworkOnMainThreadException. A connect timeout of 0 means no limit. Read or decode failures
     * return null.
     */
    private Bitmap getHttpBitmap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setConnectTimeout(0);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Shows bimage on the mask view through configHandler.
     */
    public void changeStatus() {
        Message msg = new Message();
        configHandler.sendMessage(msg);

    }

    /**
     * Skips the current step through message 8, which reports the skip and advances.
     */
    public void cameraFaceSkip(View view) {
        Message msg = new Message();
        msg.what = 8;
        cameraActionHandler.sendMessage(msg);
    }

    /**
     * Decodes the file with default options. BitmapFactory returns null for a missing or
     * undecodable file.
     */
    public Bitmap getNativeImage(String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        //bitmap consume many memory!
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return BitmapFactory.decodeFile(path, options);
    }

    BoardCastListResult boardCastListResult;

    /**
     * Signed the same way as the menu config, with authKey hashed and then removed, and with a
     * timestamp string in the body. The reply is decrypted into the list, and entries whose
     * sendTime is later than now are skipped. For example, an entry due 5 s from now is not shown.
     * Either the list or the "no messages" text is then shown.
     */
    private void getBoardcastList() {
        System.out.println("---------getBoardcastList------- onclick");
        String baseURL = URLUtils.UTIL_LIVE_URL;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> params = new HashMap<String, Object>();
        System.out.println("UserDataCenter.getInstance().getExamData().getId() is " + UserDataCenter.getInstance().getExamData().getId());
        params.put("authKey", URLUtils.AES_KEY);
        params.put("examId", Long.parseLong(UserDataCenter.getInstance().getExamData().getId()));
        params.put("personId", Integer.parseInt(UserDataCenter.getInstance().getPersonData().getId()));
        params.put("timestamp", System.currentTimeMillis() + "");
        Gson gson = new Gson();

        String signature = EncryptUtils.md5(gson.toJson(params));
        params.remove("authKey");

        String paramsJson = gson.toJson(params);
        RequestBody requestBody = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"),
                        paramsJson);
        Call<ResultV2> call = request.broadcastList(signature, requestBody);
        call.enqueue(new retrofit2.Callback<ResultV2>() {



            @Override
            public void onResponse(Call<ResultV2> call, Response<ResultV2> response) {


                if (response.body() != null && response.body().getCode()) {
                    try {
                        Gson gson = new Gson();
                        boardCastListResult = gson.fromJson(EncryptUtils.liveDecrypt(response.body().getData()), BoardCastListResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A decrypt or parse failure returns before boardcastList is replaced, so
                        // the panel keeps its earlier state.
                        return;
                    }
                    boardcastList = new ArrayList<BoardcastModel>();
                    System.out.println("getBoardcastList response is " + response.body().getData());

                    long currentTime = System.currentTimeMillis();
                    System.out.println("current is " + currentTime);
                    if(boardCastListResult.getList().size() > 0){

                        findViewById(R.id.no_broadcast_message).setVisibility(View.GONE);
                        for (int i = 0; i < boardCastListResult.getList().size(); i++) {

                            int id = boardCastListResult.getList().get(i).getId();
                            String content = boardCastListResult.getList().get(i).getContent();
                            long sendTime = boardCastListResult.getList().get(i).getSendTime();

                            if (sendTime > currentTime)
                                continue;

                            BoardcastModel boardcastModel = new BoardcastModel(id, content, sendTime);

                            boardcastList.add(boardcastModel);
                        }
                        initBoardcast();
                        RelativeLayout boardcastListLayout = (RelativeLayout) findViewById(R.id.boardcast_list_layout);
                        boardcastListLayout.setVisibility(View.VISIBLE);
                        ScrollView boardcastScorlly = (ScrollView) findViewById(R.id.boardcast_text_scrollview);
                        boardcastScorlly.setVisibility(View.GONE);
                        ImageView backto = (ImageView) findViewById(R.id.boardcast_backtolist_button);
                        backto.setVisibility(View.GONE);
                    }else {
                        findViewById(R.id.no_broadcast_message).setVisibility(View.VISIBLE);
                        RelativeLayout boardcastListLayout = (RelativeLayout) findViewById(R.id.boardcast_list_layout);
                        boardcastListLayout.setVisibility(View.VISIBLE);
                        ScrollView boardcastScorlly = (ScrollView) findViewById(R.id.boardcast_text_scrollview);
                        boardcastScorlly.setVisibility(View.GONE);
                        ImageView backto = (ImageView) findViewById(R.id.boardcast_backtolist_button);
                        backto.setVisibility(View.GONE);
                    }


                }
            }

            @Override
            public void onFailure(Call<ResultV2> call, Throwable t) {
                System.out.println("---------getBoardcastList------- onFailure");
            }
        });
    }

    /**
     * Messages shown in the list, in server order with future entries removed. The adapter and the
     * click handler both index into it.
     */
    private List<BoardcastModel> boardcastList = new ArrayList<BoardcastModel>();

    /**
     * Binds boardcastList to the list view. A click opens the detail view scrolled to the top,
     * with the send time and content.
     */
    private void initBoardcast() {

        BoardcastListAdapter adapter = new BoardcastListAdapter(this, R.layout.activity_boardcast_list_item, boardcastList);
        ListView listView = (ListView) findViewById(R.id.boardcast_list);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BoardcastModel organization = (BoardcastModel) boardcastList.get(position);
                System.out.println("organization is " + organization);
                ScrollView boardcastScorlly = (ScrollView) findViewById(R.id.boardcast_text_scrollview);
                boardcastScorlly.setVisibility(View.VISIBLE);
                // 将ScrollView滚动到顶部
                boardcastScorlly.smoothScrollTo(0, 0);


                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(organization.getSendTime());

                // HH:mm uses the device's default zone, unlike formatTimeStamp, which uses the
                // exam's zone.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                String time = format.format(calendar.getTime());

                TextView timeView = (TextView) findViewById(R.id.boardcast_time_text);
                timeView.setText(time);
                TextView textView = (TextView) findViewById(R.id.boardcast_text);
                textView.setText(organization.getContent());
                ImageView backto = (ImageView) findViewById(R.id.boardcast_backtolist_button);
                backto.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns from a message's detail view to the list by hiding the detail view and its back
     * button.
     */
    public void backtoBoardcastList(View view) {
        ScrollView boardcastScorlly = (ScrollView) findViewById(R.id.boardcast_text_scrollview);
        boardcastScorlly.setVisibility(View.GONE);
        ImageView backto = (ImageView) findViewById(R.id.boardcast_backtolist_button);
        backto.setVisibility(View.GONE);
    }

    /**
     * Hides both the detail view and the list panel.
     */
    public void closeBoardcastList(View view) {
        ScrollView boardcastScorlly = (ScrollView) findViewById(R.id.boardcast_text_scrollview);
        boardcastScorlly.setVisibility(View.GONE);
        RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.boardcast_list_layout);
        mRelativeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onMixedAudioFrame(byte[] bytes, int i, int i1, int i2, int i3, int i4, long l, int i5) {

    }

    @Override
    public void onPlaybackAudioFrame(byte[] bytes, int i, int i1, int i2, int i3, int i4, long l, int i5) {

    }

    @Override
    public void onRecordAudioFrame(byte[] bytes, int i, int i1, int i2, int i3, int i4, long l, int i5) {

    }

}
