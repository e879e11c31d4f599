/*
 * Runs the screen shown before an exam starts. It fetches the exam's resources through a bound
 * background download service and only allows entry once the download has finished. The service
 * reports progress, failure, completion and speed through this activity's callback methods. Those
 * callbacks post messages to a handler that updates the progress bar and the `isCanToExam` gate.
 * Starting the exam takes a chain of steps: `toExam` checks the gates, `getNowTime` asks the
 * server for the time and checks it against the exam window, and then `initExamData` and `toView`
 * build the question list, save the exam state and open the next activity.
 */
package com.aldetia.artplatform.ui.exam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.model.GroupListModel;
import com.aldetia.artplatform.ui.model.QuestionListModel;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.model.StepJsonModel;
import com.aldetia.artplatform.ui.model.StringQuestionModel;
import com.aldetia.artplatform.ui.newexam.NewExam;
import com.aldetia.artplatform.ui.result.NowResult;
import com.aldetia.artplatform.ui.test.TestBGActivity;
import com.aldetia.artplatform.ui.test.rtc.LoginResult;
import com.aldetia.artplatform.ui.test.rtc.UserDataCenter;
import com.aldetia.artplatform.ui.utils.BaseActivity;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.DateTools;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Passes itself to the download service as the object that receives its callbacks, and to
 * `DeviceView` as the object notified when the device dialog finishes.
 */
public class BeginExamActivity extends BaseActivity implements DownloadDialogCallback,DeviceDialogCallback, DownloadBackgroundCallback {

    /**
     * Stays null until `onServiceConnected` runs, so every use below checks for null first.
     */
    private DownloadBackgroundService.MyBind myBind;
    /**
     * Set to null after each unbind so that the next bind builds a new connection instead of
     * reusing one that was already unbound.
     */
    private ServiceConnection serviceConnection;
    private Intent downloadIntent;
    private TextView exam_name_text, exam_time_text;
    private Dialog mDialog, unzipDialog;
    private int downloadCount = 0;
    /**
     * Filled by `initExamData`; `toView` reads only element 0.
     */
    private List<NewExam> ExamList = new ArrayList<>();
    /**
     * Server time in milliseconds from the last successful time request, compared against the exam
     * start and end times.
     */
    private long nowTime;
    /**
     * Blocks repeated taps on the start control while a time request or the confirmation dialog is
     * pending; it is cleared on every exit from that flow and in `onPause` and `onResume`.
     */
    private boolean isRuning;
    private String fileName;
    private ProgressBar beginexam_progress_bar;
    private TextView beginexam_progress_bar_text;
    private TextView beginexam_progress_text;
    private RelativeLayout beginexam_progress_layout;
    private LinearLayout beginexam_download_wrong_layout;
    private TextView beginexam_download_wrong_button;
    private ImageView beginexam_network_image;
    private TextView beginexam_network_text;
    /**
     * Last download count reported by the service, kept so `onResume` can restore the bar; the
     * handler resets it to 0 when the download completes.
     */
    int nowProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin_exam);
        Tools.getPersistentObject();
        // Opens the socket with the paper id and exam id converted to strings; the HEART messages
        // sent throughout this class log lifecycle and request events over it.
        WebSocketService.openWebSocketService(this,"" + MyApplication.getInstance().getMyExam().getPaperId(),"" + MyApplication.getInstance().getMyExam().getId());
        WebSocketService.sendMessage(WebSocketService.HEART,"BeginExamActivity onCreate",null,-1);
    }


    @Override
    protected void onStart() {
        super.onStart();
        WebSocketService.sendMessage(WebSocketService.HEART,"BeginExamActivity onStart",null,-1);
        // The connection is created only once per binding; `onStart` runs again after each return
        // to this screen, and the existing object is reused until `backBtnClicked` or the retry
        // button sets it to null.
        if(serviceConnection == null){
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    System.out.println("------onServiceConnected");
                    myBind = (DownloadBackgroundService.MyBind) service;
                    // Hands this activity to the service's timer, which then calls the download
                    // callbacks below until `closeTimer` is called.
                    myBind.openTimer(BeginExamActivity.this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    System.out.println("------onServiceDisconnected");
                }

                @Override
                public void onBindingDied(ComponentName name) {
                    System.out.println("------onBindingDied");
                }
            };
        }


        // Views are looked up again on each `onStart`, and the progress area is reset to visible
        // with the error area hidden before the service reports anything.
        beginexam_progress_bar = (ProgressBar) findViewById(R.id.beginexam_progress_bar);
        beginexam_progress_bar.setProgress(0);
        beginexam_progress_layout = (RelativeLayout) findViewById(R.id.beginexam_progress_layout);
        beginexam_progress_layout.setVisibility(View.VISIBLE);
        beginexam_progress_bar_text = (TextView) findViewById(R.id.beginexam_progress_bar_text);
        beginexam_progress_text = (TextView) findViewById(R.id.beginexam_progress_text);
        beginexam_network_image = (ImageView) findViewById(R.id.beginexam_network_image);
        beginexam_network_text = (TextView) findViewById(R.id.beginexam_network_text);
        beginexam_download_wrong_layout = (LinearLayout) findViewById(R.id.beginexam_download_wrong_layout);
        beginexam_download_wrong_layout.setVisibility(View.GONE);
        beginexam_download_wrong_button = (TextView) findViewById(R.id.beginexam_download_wrong_button);
        beginexam_download_wrong_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginexam_progress_layout.setVisibility(View.VISIBLE);
                beginexam_download_wrong_layout.setVisibility(View.GONE);

                // Retry path: unbinds the old connection first so that the new bind below does not
                // stack a second connection on the same service.
                if(serviceConnection != null){
                    BeginExamActivity.this.unbindService(serviceConnection);
                    serviceConnection = null;
                }
                downloadIntent = new Intent(BeginExamActivity.this, DownloadBackgroundService.class);
                // From Android O on, a service started from the background must be started as a
                // foreground service, so the call depends on the API level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(downloadIntent);
                } else {
                    startService(downloadIntent);
                }
                if(serviceConnection == null){
                    serviceConnection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            System.out.println("------onServiceConnected");
                            myBind = (DownloadBackgroundService.MyBind) service;
                            myBind.openTimer(BeginExamActivity.this);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            System.out.println("------onServiceDisconnected");
                        }

                        @Override
                        public void onBindingDied(ComponentName name) {
                            System.out.println("------onBindingDied");
                        }
                    };
                }
                // Binding with BIND_AUTO_CREATE together with the explicit start keeps the service
                // running after the activity unbinds.
                BeginExamActivity.this.bindService(downloadIntent, serviceConnection, BIND_AUTO_CREATE);
            }
        });

        // Starts and binds the download service on each `onStart`; the binder arrives later in
        // `onServiceConnected`.
        downloadIntent = new Intent(this, DownloadBackgroundService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(downloadIntent);
        } else {
            startService(downloadIntent);
        }
        BeginExamActivity.this.bindService(downloadIntent, serviceConnection, BIND_AUTO_CREATE);

        Gson gson = new Gson();
        // Parses the exam's step JSON string into a `StepJsonModel` and stores it on the shared
        // exam object before that object is saved as JSON just below.
        StepJsonModel stepJsonModel = gson.fromJson(MyApplication.getInstance().getMyExam().getStepJson(),StepJsonModel.class);
        MyApplication.getInstance().getMyExam().setStepJsonModel(stepJsonModel);

        Tools.persistentObject(this,gson.toJson(MyApplication.getInstance().getMyExam()));

        TextView admission_button = (TextView) findViewById(R.id.admission_button);
        admission_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BeginExamActivity.this, AdmissionCardActivity.class);
                startActivity(intent);
            }
        });


        // The device-check section is hidden only when the flag equals "0", ignoring case; a null,
        // blank or any other value leaves it visible.
        if(MyApplication.getInstance().getMyExam().getOpenDeviceCheck() != null
                && !MyApplication.getInstance().getMyExam().getOpenDeviceCheck().trim().equalsIgnoreCase("")
                && !MyApplication.getInstance().getMyExam().getOpenDeviceCheck().trim().isEmpty()
                && MyApplication.getInstance().getMyExam().getOpenDeviceCheck().equalsIgnoreCase("0")){
            RelativeLayout device_layout = (RelativeLayout) findViewById(R.id.device_layout);
            device_layout.setVisibility(View.GONE);
        }


        TextView device_testing_button = (TextView) findViewById(R.id.device_testing_button);
        device_testing_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeviceDialog();
            }
        });

        RelativeLayout mission_layout = (RelativeLayout) findViewById(R.id.mission_layout);


        // The pre-exam task section is shown only when the exam has non-blank step JSON; otherwise
        // the whole layout is hidden and `toExam` skips the task check.
        if(MyApplication.getInstance().getMyExam().getStepJson() != null &&
                !MyApplication.getInstance().getMyExam().getStepJson().trim().equalsIgnoreCase("") &&
                !MyApplication.getInstance().getMyExam().getStepJson().trim().isEmpty()
        ){
            TextView mission_button = (TextView) findViewById(R.id.mission_button);

            // The local progress file is named after the last path segment of the step URL plus
            // ".txt"; for example, a URL ending in "/abc/steps" reads SAVEPATH/steps.txt. If the
            // file is absent, the button keeps its layout text.
            if(Tools.fileIsExists(URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().substring(MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().lastIndexOf("/") + 1) + ".txt")){
                String jsonText = Tools.ReadTxtFile(URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().substring(MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().lastIndexOf("/") + 1) + ".txt");
                System.out.println("-----------------jsonText is " + jsonText);
                // Gson reads the JSON into a generic Map, and each key present is treated as a
                // completed step.
                Map<String, Object> stepMap = gson.fromJson(jsonText, Map.class);
                MyApplication.getInstance().getMyExam().setStepMapModel(stepMap);
                // The begin-step ids are split on commas and trimmed. For example, ids "3, 5" with
                // map keys {"3"} leave "5" missing, so the unfinished label is set.
                String[] beginIds = Tools.trimArray(MyApplication.getInstance().getMyExam().getStepJsonModel().getExamBeginStepIds().split(","));
                // set when any pre-exam step has not been completed yet
                boolean isFinished = false;
                for(int i = 0;i < beginIds.length;i++){
                    if(!stepMap.containsKey("" + beginIds[i])) {
                        isFinished = true;
                    }else{
                        System.out.println("-----------beginIds is " + beginIds[i]);
                    }
                }
                // `toExam` compares the button text to this same unfinished label to block entry,
                // so the two strings must stay identical.
                if(isFinished){
                    mission_button.setText("去完成");
                }else{
                    mission_button.setText("已完成");
                    mission_button.setBackground(Tools.getThemeDrawable(this,R.attr.beginExamMissionFinishButton));
                    mission_button.setTextColor(Tools.getThemeColor(this,R.attr.beginExamMissionFinishButtonText));
                }
            }

            mission_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BeginExamActivity.this, MissionListActivity.class);
                    startActivity(intent);
                }
            });
        }else{
            mission_layout.setVisibility(View.GONE);
        }

        exam_name_text = (TextView) findViewById(R.id.exam_name_text);
        exam_name_text.setText(MyApplication.getInstance().getMyExam().getPaperName());
        TextView exam_major_text = (TextView) findViewById(R.id.exam_major_text);
        exam_major_text.setText(MyApplication.getInstance().getMyExam().getSubjectName());
        TextView exam_level_text = (TextView) findViewById(R.id.exam_level_text);
        exam_level_text.setText(MyApplication.getInstance().getMyExam().getLevelName());
        exam_time_text = (TextView) findViewById(R.id.exam_time_text);
        exam_time_text.setText(MyApplication.getInstance().getMyExam().getExamStartDateVal() + " 至 " + MyApplication.getInstance().getMyExam().getExamEndDateVal());
        // A negative exam length means no time limit; zero or more is shown as a number of
        // minutes.
        if(MyApplication.getInstance().getMyExam().getExamMin() < 0){
            TextView exam_duration_text = (TextView) findViewById(R.id.exam_duration_text);
            exam_duration_text.setText("不限时");
        }else{
            TextView exam_duration_text = (TextView) findViewById(R.id.exam_duration_text);
            exam_duration_text.setText(MyApplication.getInstance().getMyExam().getExamMin() + "分钟");
        }

        // When live-proctoring info is present, it is copied into the `UserDataCenter` singleton
        // as `LoginResult` exam and person objects for later screens to read.
        if (MyApplication.getInstance().getMyExam().getLiveInfo() != null) {
            LoginResult.Exam exam = new LoginResult.Exam();
            // Video height and width arrive as strings and must be numeric, because
            // `Integer.parseInt` throws `NumberFormatException` otherwise.
            exam.setVideoHeight(Integer.parseInt(MyApplication.getInstance().getMyExam().getLiveInfo().getVideoHeight()));
            exam.setVideoWidth(Integer.parseInt(MyApplication.getInstance().getMyExam().getLiveInfo().getVideoWith()));
            exam.setId(MyApplication.getInstance().getMyExam().getLiveInfo().getExamId());
            exam.setStartTime("" + MyApplication.getInstance().getMyExam().getLiveInfo().getStartTime());
            exam.setEndTime("" + MyApplication.getInstance().getMyExam().getLiveInfo().getEndTime());
            exam.setNum("" + MyApplication.getInstance().getMyExam().getYouXunExamNum());
            // The face frequency and delay are fixed values here rather than values read from the
            // exam data.
            exam.setFaceFrequency("60");
            exam.setDelayTime(0L);

            LoginResult.Person person = new LoginResult.Person();
            person.setId(MyApplication.getInstance().getMyExam().getLiveInfo().getPersonId());
            person.setToken(MyApplication.getInstance().getMyExam().getLiveInfo().getToken());
            person.setNum(MyApplication.getInstance().getMyExam().getTicketNum());
            person.setPhoto(MyApplication.getInstance().getMyExam().getHeadUrl());
            person.setIdCard(MyApplication.getInstance().getMyExam().getIdCardNo());
            person.setQrCode(MyApplication.getInstance().getMyExam().getLiveInfo().getQrCode());
            UserDataCenter.getInstance().setChannelName(MyApplication.getInstance().getMyExam().getLiveInfo().getChannelName());
            UserDataCenter.getInstance().setClientType(MyApplication.getInstance().getMyExam().getLiveInfo().getClientType());
            UserDataCenter.getInstance().setExamData(exam);
            UserDataCenter.getInstance().setPersonData(person);
        }
    }

    @Override
    public void onResume() {
        WebSocketService.sendMessage(WebSocketService.HEART,"BeginExamActivity onResume",null,-1);
        Tools.checkTokenExpiry(this);
        // A count of 0 fills the bar to 100; any other saved count restores the last reported
        // progress after the activity returns to the foreground.
        if(nowProgress != 0){
            beginexam_progress_bar.setProgress(nowProgress);
        }else{
            beginexam_progress_bar.setProgress(100);
        }
        System.out.println("-----------nowProgress is " + nowProgress);
        // Clears the double-tap guard so that a flow interrupted by leaving the screen can be
        // started again.
        isRuning = false;
        super.onResume();
    }

    private AlertDialog deviceDialog;

    /**
     * Builds a new dialog on every call and keeps the latest one in `deviceDialog`, so that
     * `onFinishCallback` can dismiss it.
     */
    public void openDeviceDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TransparentDialog);
        // This activity is passed twice: once as the context and once as the callback that
        // `DeviceView` notifies when it finishes.
        DeviceView deviceView = new DeviceView(this, this);
        View auth_view = deviceView.init();
        builder.setView(auth_view);
        deviceDialog = builder.create();

        View close_btn = auth_view.findViewById(R.id.device_close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording and playback are stopped before the dialog is dismissed so that they
                // do not keep running after the view is gone.
                deviceView.stopRecord();
                deviceView.stopPlayer();
                deviceDialog.dismiss();
            }
        });

        // With cancel disabled, back presses and outside taps do nothing, so the dialog can only
        // be closed through the close button or `onFinishCallback`.
        deviceDialog.setCancelable(false);

        deviceDialog.show();
    }

    /**
     * Set to true only by handler case 1, when the download finishes; progress and failure
     * messages set it back to false.
     */
    private boolean isCanToExam = false;

    /**
     * Takes a View as click handlers do. Entry goes through three gates in order: the download has
     * finished, the pre-exam tasks are complete when tasks exist, and no request is already in
     * progress.
     */
    public void toExam(View v) {
        if(isCanToExam){
            if(MyApplication.getInstance().getMyExam().getStepJson() != null &&
                    !MyApplication.getInstance().getMyExam().getStepJson().trim().equalsIgnoreCase("") &&
                    !MyApplication.getInstance().getMyExam().getStepJson().trim().isEmpty() &&
                    ((TextView) findViewById(R.id.mission_button)).getText().toString().equalsIgnoreCase("去完成")
            ){
                Tools.showToast(this,"请先完成考前任务");
                return;
            }

            // The loading dialog is created here but never shown by this code; `getNowTime` closes
            // it when the response or the failure arrives.
            if(!isRuning){
                mDialog = LoadDialogUtils.createLoadingDialog(BeginExamActivity.this, "");
                mDialog.setCancelable(false);
                getNowTime();
            }else{
                Tools.showToast(this,"请勿重复点击");
            }
        }else{
            Tools.showToast(this,"正在下载考试所需资源");
        }
    }



    /**
     * Asks the server for its current time and then decides whether the exam can open.
     */
    public void getNowTime() {

        WebSocketService.sendMessage(WebSocketService.HEART,"BeginExamActivity /api/app/date/now",null,-1);
        // Set before the request so that taps made while waiting are refused by `toExam`.
        isRuning = true;
        long time = System.currentTimeMillis();
        // The per-request key is the first 16 characters of the MD5 of the login token followed by
        // the current time in milliseconds. The same key encrypts the request body and is given to
        // the converter that reads the response.
        String secretKey0 = Tools.getLoginUser(this).getToken() + time;
        String secretKey_md5 = EncryptUtils.md5(secretKey0);
        String AESAPIKey = secretKey_md5.substring(0,16);

        Retrofit retrofit1 = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(AESAPIKey)).build();

        PostRequest_Interface request = retrofit1.create(PostRequest_Interface.class);
        Map<String,Object> map = new HashMap<>();
        map.put("uid",Tools.getLoginUser(this).getId());
        String json = new Gson().toJson(map);
        String json1 = Tools.JsonToAesParams(json,AESAPIKey);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json1);
        // The same `time` value is sent as a header and used to build the signature, so both must
        // come from the one timestamp taken above.
        Call<NowResult> call = request.now(Tools.getLoginUser(this).getToken(),URLUtils.APP_NAME, URLUtils.AccessKeyId,URLUtils.ENV,Tools.getVersionName(this),"" + time,Tools.getSignature(this,"" + time),requestBody);

        call.enqueue(new retrofit2.Callback<NowResult>() {
            @Override
            public void onResponse(Call<NowResult> call, Response<NowResult> response) {
                // A response without a body only clears the guard and closes the dialog; the user
                // sees no message from this branch.
                if (response.body() != null) {
                    System.out.println("----------BeginExamActivity /api/app/date/now");
                    LoadDialogUtils.closeDialog(mDialog);
                    WebSocketService.sendMessage(WebSocketService.HEART,"BeginExamActivity /api/app/date/now " + response.body().getData().getSysTime(),null,-1);
                    // `sysTime` is parsed as epoch milliseconds, and the exam start and end
                    // strings are converted with the pattern "yyyy-MM-dd HH:mm:ss" so that all
                    // three can be compared.
                    nowTime = Long.parseLong(response.body().getData().getSysTime());
                    long loginStartTime = DateTools.stringToLong(MyApplication.getInstance().getMyExam().getExamStartDateVal(), "yyyy-MM-dd HH:mm:ss");
                    long endStartTime = DateTools.stringToLong(MyApplication.getInstance().getMyExam().getExamEndDateVal(), "yyyy-MM-dd HH:mm:ss");

                    System.out.println("---------------------- loginStartTime is " + loginStartTime);
                    System.out.println("---------------------- endStartTime is " + endStartTime);

                    // Both ends of the window are inclusive: a server time equal to the start or
                    // to the end time still lets the exam open.
                    if (nowTime < loginStartTime || nowTime > endStartTime) {
                        isRuning = false;
                        Tools.showToast(BeginExamActivity.this, "当前考试不可进入，请查看考试时间");
                        WebSocketService.sendMessage(WebSocketService.HEART,"BeginExamActivity /api/app/date/now 当前考试不可进入，请查看考试时间 " + response.body().getData().getSysTime(),null,-1);
                    } else {
                        // An exam without a time limit loads immediately; a timed exam first asks
                        // for confirmation through `showDialog`, and `isRuning` stays true until
                        // the user answers.
                        if(MyApplication.getInstance().getMyExam().getExamMin() < 0){
                            initExamData(URLUtils.SAVEPATH,MyApplication.getInstance().getMyExam().getDir());
                        }else{
                            showDialog();
                        }
                    }
                } else {
                    isRuning = false;
                    LoadDialogUtils.closeDialog(mDialog);
                    WebSocketService.sendMessage(WebSocketService.HEART,"BeginExamActivity /api/app/date/now error",null,-1);
                }
            }

            @Override
            public void onFailure(Call<NowResult> call, Throwable t) {
                WebSocketService.sendMessage(WebSocketService.HEART,"BeginExamActivity /api/app/date/now onFailure " + t,null,-1);
                // On a network failure, `Tools.connectFailure` handles the user-facing side, and
                // the guard and loading dialog are reset so the user can try again.
                Tools.connectFailure(BeginExamActivity.this);
                isRuning = false;
                LoadDialogUtils.closeDialog(mDialog);
            }
        });
    }

    /**
     * Reads the encrypted paper from `path/dir/content.json`, decrypts it and turns each group
     * into the question list passed on to `toView`.
     */
    public void initExamData(String path,String dir) {

        WebSocketService.sendMessage(WebSocketService.HEART,"BeginExamActivity initExamData",null,-1);

        ExamList = new ArrayList<>();
        String contentStr = Tools.ReadTxtFile(path + "/" + dir + "/content.json");
        // The decryption key is the first 16 characters of the MD5 of `URLUtils.PaperSecret`
        // joined with the exam model's bId.
        String contentStrDe = EncryptUtils.decrypt(EncryptUtils.md5(URLUtils.PaperSecret + MyApplication.getInstance().getMyExam().getExamModel().getbId()).substring(0, 16), contentStr);

        Gson gson = new Gson();
        ExamModel em = gson.fromJson(contentStrDe, ExamModel.class);

        // One `NewExam` and one `exams` list are created before the loop. Each group pass
        // therefore overwrites the same object's text, id, count, score and answer count, and
        // appends its questions to the shared list. `ExamList` holds that one object once per
        // group.
        NewExam newExam = new NewExam();
        ArrayList<Exam> exams = new ArrayList<>();
        for (int i = 0; i < em.getGroupList().size(); i++) {
            GroupListModel mg = em.getGroupList().get(i);
            ArrayList<QuestionListModel> questionList = mg.getQuestionList();
            System.out.println("questionlist size is " + questionList.size());
            newExam.setText(mg.getMsg());
            newExam.setGroupId(mg.getbId());

            // The score and answered count are reset for each group; the score is the sum of the
            // group's question scores, for example 10 + 15 + 25 = 50.
            long examScore = 0;
            int answerCount = 0;
            for (int j = 0; j < questionList.size(); j++) {
                QuestionListModel questionListModel = questionList.get(j);
                examScore += questionListModel.getScore();
                // Each question's text comes from a second JSON string nested inside its question
                // DTO.
                StringQuestionModel sqm = gson.fromJson(questionListModel.getQuestionDto().getQuestion(),StringQuestionModel.class);
                System.out.println("-----questionListModel.getQuestionId() is " + questionListModel.toString());
                Exam ex = new Exam();
                ex.setGroupId(mg.getbId());
                ex.setbId(questionListModel.getbId());
                ex.setQuestionId(questionListModel.getQuestionId());
                ex.setQuestionListModel(questionListModel);
                ex.setSavePath(path);
                ex.setDir(dir);
                ex.setText(sqm.getMsg());
                // Every question starts with status "-1" and sizes "0".
                ex.setStatus("-1");
                ex.setTotalSize("0");
                ex.setCurrentSize("0");
                exams.add(ex);

                // Looks up the locally stored answer for this paper, group, question and exam;
                // only the first match is checked.
                ArrayList<StatusModel> answers = Tools.selectWithExamIdAndTestId(BeginExamActivity.this,"" + MyApplication.getInstance().getMyExam().getPaperId(),ex.getGroupId(),ex.getbId(),ex.getQuestionId(),"" + MyApplication.getInstance().getMyExam().getId());
                System.out.println("answers.size() is " + answers.size());
                // A stored answer counts when it is non-empty. For question type "91", "[]" also
                // counts as unanswered, so a stored "[]" adds nothing.
                if(answers.size() > 0 && answers.get(0).getAnswers() != null){
                    if(answers.get(0).getQuestionType().equalsIgnoreCase("91")){
                        if(!answers.get(0).getAnswers().equalsIgnoreCase("[]") && !answers.get(0).getAnswers().equalsIgnoreCase("")){
                            answerCount++;
                        }
                    }else{
                        if(!answers.get(0).getAnswers().equalsIgnoreCase("")) {
                            answerCount++;
                        }
                    }
                }
            }
            newExam.setExamNum(questionList.size());
            newExam.setExamScore(examScore);
            newExam.setExams(exams);
            newExam.setAnswerCount(answerCount);
            ExamList.add(newExam);
        }
        // `toView` runs synchronously at the end, so the list is complete before element 0 is
        // read.
        toView();
    }

    /**
     * Closes any loading dialogs, stores the first `NewExam` on the shared exam, saves the exam as
     * JSON and opens the next screen.
     */
    public void toView() {
        if(mDialog != null && mDialog.isShowing()){
            LoadDialogUtils.closeDialog(mDialog);
        }

        if(unzipDialog != null && unzipDialog.isShowing()){
            LoadDialogUtils.closeDialog(unzipDialog);
        }

        // Requires at least one group in the paper, because an empty list makes `get(0)` throw.
        NewExam newExam = ExamList.get(0);
        MyApplication.getInstance().getMyExam().setNewExam(newExam);
        Gson gson = new Gson();
        // The exam is saved again here so that the stored copy includes the `NewExam` just
        // attached.
        Tools.persistentObject(this,gson.toJson(MyApplication.getInstance().getMyExam()));
        Intent intent = null;
        WebSocketService.sendMessage(WebSocketService.HEART,"BeginExamActivity To FaceDetectorActivity",null,-1);
        // A face type of "0" opens `TestBGActivity`; any other value opens `FaceDetectorActivity`.
        if(MyApplication.getInstance().getMyExam().getFaceType().equalsIgnoreCase("0")){
            intent = new Intent(BeginExamActivity.this, TestBGActivity.class);
        }else {
            intent = new Intent(BeginExamActivity.this, FaceDetectorActivity.class);
        }
        // The guard is cleared before the next screen starts.
        isRuning = false;
        startActivity(intent);
    }

    /**
     * Asks the user to confirm starting the timed exam
     */
    private void showDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.high_opinion_dialog_layout, null, false);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        androidx.appcompat.app.AlertDialog show = builder.setView(view).create();

        TextView alert_Title_text = (TextView) view.findViewById(R.id.alert_Title_text);
        TextView alert_content_text = (TextView) view.findViewById(R.id.alert_content_text);
        alert_Title_text.setText("是否确定开始考试");
        alert_Title_text.setTextColor(getBaseContext().getResources().getColor(R.color.black));
        // The negative-length text is used only for callers that pass such an exam, since
        // `getNowTime` sends only timed exams here.
        if(MyApplication.getInstance().getMyExam().getExamMin() < 0){
            alert_content_text.setText("本场考试时长为不限时\n确定后本场考试开始计时");
        }else{
            alert_content_text.setText("本场考试时长为" + MyApplication.getInstance().getMyExam().getExamMin() + "分钟\n确定后本场考试开始计时");
        }
        alert_content_text.setTextColor(getBaseContext().getResources().getColor(R.color.red));

        Button btn_cancel_high_opion = (Button) view.findViewById(R.id.btn_cancel_high_opion);
        btn_cancel_high_opion.setText("取消");
        Button btn_agree_high_opion = (Button) view.findViewById(R.id.btn_agree_high_opion);
        btn_agree_high_opion.setText("确认");


        // Cancel only clears the guard and closes the dialog; the user can tap the start control
        // again.
        btn_cancel_high_opion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRuning = false;
                show.dismiss();
            }
        });

        // Confirm clears the guard and closes the dialog before loading the exam, so the dialog is
        // gone when `toView` starts the next activity.
        btn_agree_high_opion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRuning = false;
                show.dismiss();
                initExamData(URLUtils.SAVEPATH,MyApplication.getInstance().getMyExam().getDir());
            }
        });
        show.show();
        // The width is three quarters of the display width, with the division done first in
        // integers; a width of 1080 gives 1080 / 4 × 3 = 810.
        show.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onPause() {
        // Stops the service timer so that no download callbacks arrive while the screen is paused,
        // and clears the guard.
        WebSocketService.sendMessage(WebSocketService.HEART,"BeginExamActivity onPause",null,-1);
        isRuning = false;
        if (myBind != null) {
            myBind.closeTimer();
        }
        super.onPause();
    }

    /**
     * Unbinds before finishing so that the activity is not left bound after it closes.
     */
    public void backBtnClicked(View v) {
        if(serviceConnection != null){
            BeginExamActivity.this.unbindService(serviceConnection);
            serviceConnection = null;
        }
        WebSocketService.sendMessage(WebSocketService.HEART,"BeginExamActivity backBtn OnClick",null,-1);
        if(myBind != null) {
            // Cancels the download and stops the timer only if the binder has arrived; without it
            // the service is just unbound.
            myBind.cancelDownload();
            myBind.closeTimer();
        }
        isRuning = false;
        finish();
    }

    @Override
    public void onDownloadCancelCallback() {
        // Only reports the cancellation over the socket.
        WebSocketService.sendMessage(WebSocketService.DOWN_CANCEL,"BeginExamActivity Download Cancel",null,-1);
    }

    @Override
    public void onFinishCallback() {
        // Dismisses the latest device dialog, if one has been opened.
        if(deviceDialog != null){
            deviceDialog.dismiss();
        }
    }

    /**
     * Turns service callbacks into UI changes: 0 means the download failed, 1 means it finished
     * and 2 means progress, with the count and maximum in arg1 and arg2.
     */
    private Handler newHandler = new Handler() {
        @Override
        public void handleMessage(Message values) {
            super.handleMessage(values);
            int what = values.what;
            switch (what) {
                // On failure the timer is stopped and the download cancelled, so nothing more is
                // reported until the retry button rebinds the service.
                case 0:
                    if (myBind != null) {
                        myBind.closeTimer();
                        myBind.cancelDownload();
                    }
                    isCanToExam = false;
                    beginexam_progress_layout.setVisibility(View.GONE);
                    beginexam_download_wrong_layout.setVisibility(View.VISIBLE);
                    break;
                // Only this case sets `isCanToExam` to true.
                case 1:
                    if (myBind != null) {
                        myBind.closeTimer();
                    }
                    isCanToExam = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Resetting `nowProgress` to 0 makes `onResume` later show a full bar.
                            nowProgress = 0;
                            beginexam_progress_layout.setVisibility(View.VISIBLE);
                            beginexam_download_wrong_layout.setVisibility(View.GONE);
                            beginexam_progress_bar_text.setText("资源加载已完成");
                            beginexam_progress_bar.setProgress(100);
                            beginexam_progress_text.setText("100%");
                            beginexam_network_image.setImageDrawable(getResources().getDrawable(R.drawable.reconize_status_ok));
                            beginexam_network_text.setVisibility(View.GONE);
                        }
                    });
                    break;
                // Each progress update blocks entry, so a new download after a finished one closes
                // the gate again.
                case 2:
                    isCanToExam = false;
                    System.out.println("------------- msg.arg1 is " +  values.arg1 + " ------ msg.arg2 is " +  values.arg2);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            beginexam_progress_bar.setProgress(values.arg1);
                            beginexam_progress_bar.setMax(values.arg2);
                            // The text is a float rounded up. For example, 3 of 8 gives 0.375 ×
                            // 100 = 37.5, which becomes "38.0%".
                            beginexam_progress_text.setText(Math.ceil(values.arg1 / (values.arg2 * 1.0f) * 100.0f) + "%");
                        }
                    });

                    break;
            }
        }
    };

    @Override
    public void onDownloadingCallback(int count,int max) {
        // The count is stored here, on the calling thread, before the message is posted, so
        // `onResume` can read the latest value.
        this.nowProgress = count;
        Message m = new Message();
        m.what = 2;
        m.arg1 = count;
        m.arg2 = max;
        newHandler.sendMessage(m);
    }

    @Override
    public void onDownloadingOnFailureCallback() {
        // Posts message 0, which cancels the download and shows the retry layout.
        Message m = new Message();
        m.what = 0;
        newHandler.sendMessage(m);
    }

    @Override
    public void onDownloadingFinishCallback() {
        // Posts message 1, which opens the entry gate and shows the finished state.
        Message m = new Message();
        m.what = 1;
        newHandler.sendMessage(m);
    }

    @Override
    public void onDownloadingSpeedTestCallback(int speed) {
        // Dividing by 1024 is integer division, so 1500 becomes "1kb/s". The timer thread calls
        // this, so the text is set on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                beginexam_network_text.setText(speed / 1024 + "kb/s");
            }
        });
    }
}
