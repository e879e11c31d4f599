/*
 * Prepares one exam paper before it starts. onCreate reads the launch extras, asks the server for
 * its clock to record a start time, unpacks and decrypts the paper's local content, and checks
 * runtime permissions. initExamData unzips the paper archive when its folder is missing, then
 * checkExamNotDownload decrypts content.json and builds one NewExam per question group, counting
 * answers already in the local store. startExam passes the first group and the saved extras to
 * TestBGActivity. The network callback and startExam both read fields that onCreate fills, such as
 * examId and myExam.
 */
package com.aldetia.artplatform.ui.newexam;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldetia.artplatform.MainActivity;
import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.model.GroupListModel;
import com.aldetia.artplatform.ui.model.QuestionListModel;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.model.StringQuestionModel;
import com.aldetia.artplatform.ui.result.InfoResult;
import com.aldetia.artplatform.ui.result.MySignUpListResult;
import com.aldetia.artplatform.ui.result.NowResult;
import com.aldetia.artplatform.ui.test.TestBGActivity;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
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
import java.util.Timer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NewExamActivityNoSlide extends AppCompatActivity {

    /**
     * Folder name of the paper under the app's files directory; its archive is expected beside it
     * as dir plus ".zip".
     */
    private String dir;
    /**
     * Supplied by the caller; here only its bId is read, to derive the content key, and it is
     * forwarded to TestBGActivity.
     */
    private ExamModel examModel;
    private TextView examLeftTime;

    /**
     * Rebuilt from scratch on each checkExamNotDownload call; startExam reads only its first
     * entry.
     */
    private List<NewExam> ExamList = new ArrayList<>();
    private NewExamAdapter adapter;

    private Dialog mDialog;

    Timer timetimer;
    Handler timehandler;

    Timer listtimer;
    Handler listhandler;

    private List tagList = new ArrayList();

    private int questionNum = 0;

    /**
     * Sign-up record whose id keys the locally stored start time and answers, and whose paperId
     * becomes examId.
     */
    private MySignUpListResult.Data.PaperName myExam;
    private long examId;
    private String witchView;
    private String examEndDateVal;
    private InfoResult.Data infoData;
    private String selectType;
    private String isSlide;
    private long YouXunPersonId;
    private long YouXunExamNum;
    private String idCardNo;
    private int score = 0;//总分

    private long leftTime;

    /**
     * Equals 16; onRequestPermissionsResult uses it to pick out this activity's own request.
     */
    private static final int PERMISSION_REQ_CODE = 1 << 4;

    // 录音、相机及存储权限
    private String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_exam_no_slide);
        Intent intent = getIntent();
        dir = intent.getStringExtra("dir");

        examModel = (ExamModel) intent.getSerializableExtra("examModel");
        myExam = (MySignUpListResult.Data.PaperName)intent.getSerializableExtra("examInfo");

        // The caller must supply the examInfo extra, since it is dereferenced here without a null
        // check.
        System.out.println("=============myExam id is " + myExam.getId());

        examId = (long)myExam.getPaperId();
        System.out.println("-----------examId is " + examId);

        witchView = intent.getStringExtra("view");

        examLeftTime = findViewById(R.id.exam_time_text);

        selectType = intent.getStringExtra("selectType");
        isSlide = intent.getStringExtra("isSlide");
        // These two ids default to 0 when the extra is absent.
        YouXunPersonId = intent.getLongExtra("YouXunPersonId", 0);

        YouXunExamNum = intent.getLongExtra("YouXunExamNum", 0);

        idCardNo = intent.getStringExtra("idCardNo");

        // In "shuati" mode the admission-card button area is removed, and in "level" mode the help
        // button is; any other or missing selectType keeps both.
        if(selectType != null && selectType.equalsIgnoreCase("shuati")) {
            RelativeLayout admission_card_btn_layout = findViewById(R.id.admission_card_btn_layout);
            admission_card_btn_layout.setVisibility(View.GONE);
        }else if(selectType != null && selectType.equalsIgnoreCase("level")) {
            AppCompatTextView help_button = findViewById(R.id.help_button);
            help_button.setVisibility(View.GONE);
        }

        // The request is asynchronous, so initExamData runs without waiting for the start time to
        // be stored.
        getNowTime();

        // Runs synchronously, so the paper is unpacked and parsed before the permission check.
        initExamData(dir);

        checkPermission();
    }

    /**
     * Requests the server time and stores it as the start time for this examId and sign id. The
     * body is the uid as JSON, AES-encrypted with a per-request key, and one timestamp string
     * feeds the key, the timestamp header and the signature.
     */
    public void getNowTime(){
        String current = System.currentTimeMillis() + "";
        String token = Tools.getLoginUser(NewExamActivityNoSlide.this).getToken() + current;
        //aes密钥
        String signSecret = EncryptUtils.md5(token).substring(0,16);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(signSecret))
                .build();

        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        Map jsonParams = new HashMap<>();
        jsonParams.put("uid", Tools.getLoginUser(NewExamActivityNoSlide.this).getId());

        String data = new Gson().toJson(jsonParams);

        //加密
        String encryData = Tools.JsonToAesParams(data, signSecret);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encryData);

        Call<NowResult> call = request.now(Tools.getLoginUser(NewExamActivityNoSlide.this).getToken(),
                URLUtils.APP_NAME, URLUtils.AccessKeyId,
                URLUtils.ENV, Tools.getVersionName(NewExamActivityNoSlide.this),
                current, Tools.getSignature(NewExamActivityNoSlide.this, current),body);

        call.enqueue(new Callback<NowResult>() {
            @Override
            public void onResponse(Call<NowResult> call, Response<NowResult> response) {
                // Retrofit leaves the body null on a non-success status, in which case no start
                // time is recorded on this attempt.
                if(response.body() == null) {
                    return;
                }
                System.out.println("---------------------- get now is " + response.body().getData().getSysTime());
                // The server sends sysTime as a string; a non-numeric value makes parseLong throw
                // inside the callback.
                long nowTime = Long.parseLong(response.body().getData().getSysTime());
                // 仅在本地尚无记录时保存考试开始时间
                List listMap = Tools.selectExamTimeWithExamIdUserSignId(NewExamActivityNoSlide.this, "" + examId, "" + myExam.getId());
                // Only the first recorded time is kept, so reopening the same exam does not reset
                // its start.
                if(listMap.size() <= 0){
                    Tools.insertExamTime(NewExamActivityNoSlide.this, "" + examId, "" + myExam.getId(), "" + nowTime);
                }

            }

            @Override
            public void onFailure(Call<NowResult> call, Throwable t) {
                // On failure nothing is stored, and the next time this activity is created the
                // lookup and insert are attempted again.
                System.out.println("-------------------onFailure");
            }
        });
    }

    private boolean permissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQ_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == PERMISSION_REQ_CODE) {
            boolean granted = true;
            for(int result : grantResults) {
                // The result for each permission overwrites granted, and the loop stops at the
                // first denial. An empty grantResults array leaves granted true, because the loop
                // never runs.
                granted = (result == PackageManager.PERMISSION_GRANTED);
                if(!granted) break;
            }
            if(granted) {
                resetLayoutAndForward();
            } else {
                toastNeedPermissions();
            }
        }
    }

    private void checkPermission() {
        boolean granted = true;
        // Stops at the first missing permission and then requests all four together.
        for(String per : PERMISSIONS) {
            if(!permissionGranted(per)) {
                granted = false;
                break;
            }
        }
        if(granted) {
            resetLayoutAndForward();
        } else {
            requestPermissions();
        }
    }

    private void resetLayoutAndForward() {
    }

    private void toastNeedPermissions() {
        Tools.showToast(NewExamActivityNoSlide.this, "需要权限");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The folder's presence decides the path. If the folder is absent, dir.zip is extracted into
     * it, which also parses it. If it is present, it is parsed directly, so a folder left by an
     * earlier run is reused as it is.
     */
    private void initExamData(String dir){
        String path = this.getBaseContext().getFilesDir().getPath();
        String downloadPath = path + "/" + dir;
        boolean isExists = Tools.fileIsExists(downloadPath);
        if (!isExists) {
            unzipExamFile(path, dir + ".zip", dir);
        } else {

            checkExamNotDownload(path, dir);
        }
    }

    /**
     * Shows a confirmation dialog. On confirm, MainActivity starts with FLAG_ACTIVITY_CLEAR_TOP,
     * which closes this activity and any above it when MainActivity already sits in the task.
     */
    public void backBtnClicked(View view) {
        LayoutInflater inflater = LayoutInflater.from(NewExamActivityNoSlide.this);
        View v = inflater.inflate(R.layout.high_opinion_dialog_layout, null, false);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(v)
                .create();

        TextView alertTitleText = v.findViewById(R.id.alert_Title_text);
        alertTitleText.setText("是否确定离开考试");

        alertTitleText.setTextColor(this.getBaseContext().getResources().getColor(R.color.black));

        TextView alertContentText = (TextView)v.findViewById(R.id.alert_content_text);

        Button cancelBtn = (Button) v.findViewById(R.id.btn_cancel_high_opion);
        cancelBtn.setText("取消");
        Button confirmBtn = (Button) v.findViewById(R.id.btn_agree_high_opion);
        confirmBtn.setText("确认");

        // 取消按钮点击即销毁dialog
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // 确定按钮点击
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

                Intent intent = new Intent(NewExamActivityNoSlide.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        dialog.show();

        // The width is three quarters of the display in integer arithmetic with the division
        // first: a 1080 px display gives 1080/4*3 = 810, and 1081 px also gives 810.
        Window window = dialog.getWindow();
        // 将属性设置给窗体
        window.setLayout(this.getWindowManager().getDefaultDisplay().getWidth()/4*3, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Extracts path/downloadName into path/dir and then parses the result. Any exception shows a
     * toast and finishes the activity, and the finally block closes the dialog in either case.
     */
    public void unzipExamFile(String path, String downloadName, String dir) {
        // The loading dialog is opened and closed on the main thread, in the order they are asked
        // for, so the close always finds it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog = LoadDialogUtils.createLoadingDialog(NewExamActivityNoSlide.this, "加载题目中...");
            }
        });

        try {

            Tools.unzipFile(path+"/"+downloadName,  path+"/"+dir);
            // Parsing sits inside the try, so a decryption or JSON error also leads to the toast
            // and finish, not only a bad archive.
            checkExamNotDownload(path, dir);
        }catch (Exception e) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Tools.showToast(NewExamActivityNoSlide.this, "题目解析失败,请重试");
                    NewExamActivityNoSlide.this.finish();
                }
            });

        } finally {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadDialogUtils.closeDialog(mDialog);
                }
            });
        }
    }

    /**
     * Decrypts content.json and builds one NewExam per group. Each NewExam gets the summed
     * question scores and a count of questions with a stored non-empty answer. For example, a
     * group with questions scored 5, 5 and 10, where only the first has a stored answer, gives
     * examNum 3, examScore 20 and answerCount 1.
     */
    public void checkExamNotDownload(String localSrc, String dir) {
        ExamList = new ArrayList<>();
        String jsonStr = Tools.ReadTxtFile(localSrc + "/" + dir + "/content.json");

        // This reads the field, because the local examModel declared further down shadows it only
        // from that declaration onward.
        String paperId = examModel.getbId() + "";
        // The content key is the first 16 characters of the MD5 of PaperSecret plus the paper's
        // bId, so it is the same on every run for that paper.
        String signSecret = EncryptUtils.md5(URLUtils.PaperSecret + paperId).substring(0,16);
        jsonStr = EncryptUtils.decrypt(signSecret, jsonStr);

        Gson gson = new Gson();

        ExamModel examModel = gson.fromJson(jsonStr, ExamModel.class);

        for (int i=0; i<examModel.getGroupList().size(); i++) {
            GroupListModel groupListModel = (GroupListModel) examModel.getGroupList().get(i);
            ArrayList questionList = groupListModel.getQuestionList();
            System.out.println("questionlist size is " + questionList.size());
            NewExam newExam = new NewExam();
            newExam.setText(groupListModel.getMsg());
            newExam.setGroupId(groupListModel.getbId());
            long examScore = 0;
            ArrayList<Exam> exams = new ArrayList<Exam>();
            int answerCount = 0;
            for (int j=0; j<questionList.size(); j++) {
                QuestionListModel questionListModel = (QuestionListModel)questionList.get(j);

                examScore = examScore + questionListModel.getScore();

                String questionString = questionListModel.getQuestionDto().getQuestion();
                // Each question's text is itself a JSON string, parsed a second time to reach its
                // message.
                StringQuestionModel stringQuestionModel = gson.fromJson(questionString, StringQuestionModel.class);
                System.out.println("questionListModel.getQuestionId() is " + questionListModel.getQuestionId());

                Exam exam = new Exam();
                exam.setGroupId(groupListModel.getbId());
                exam.setbId(questionListModel.getbId());
                exam.setQuestionId(questionListModel.getQuestionId());
                exam.setQuestionListModel(questionListModel);
                exam.setSavePath(localSrc);
                exam.setDir(dir);
                exam.setText(stringQuestionModel.getMsg());

                // Every question starts with status "-1" and both sizes at "0"; these are not
                // taken from local storage here.
                exam.setStatus("-1");

                exam.setTotalSize("0");
                exam.setCurrentSize("0");
                exams.add(exam);
                //set progress status answer
                ArrayList<StatusModel> statusModels = Tools.selectWithExamIdAndTestId(NewExamActivityNoSlide.this, ""+examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), ""+myExam.getId());
                System.out.println("answers.size() is " + statusModels.size());
                // A question counts as answered only when the first matching row has a non-null,
                // non-empty answers value.
                if (statusModels.size() > 0 && statusModels.get(0).getAnswers() != null && !statusModels.get(0).getAnswers().equalsIgnoreCase("")) {
                    answerCount = answerCount + 1;
                }
            }
            newExam.setExamNum(questionList.size());
            newExam.setExamScore(examScore);
            newExam.setExams(exams);

            newExam.setAnswerCount(answerCount);

            ExamList.add(newExam);
        }
    }

    /**
     * Only the first group is launched, so an empty ExamList makes get(0) throw.
     */
    public void startExam(View view) {

        NewExam newExam = ExamList.get(0);
        System.out.println("newExam.getExams().size() is " + newExam.getExams().size());
        newExam.getExams();

        Intent intent = new Intent(NewExamActivityNoSlide.this, TestBGActivity.class);
        intent.putExtra("newExam", newExam);
        intent.putExtra("dir", dir);

        intent.putExtra("examId", examId);
        intent.putExtra("examTime", myExam.getExamMin());

        intent.putExtra("examInfo", myExam);
        // The sign id is sent as a string, the same form used as a key for the local time and
        // answer records.
        intent.putExtra("userSignId", ""+myExam.getId());

        intent.putExtra("examModel", examModel);

        intent.putExtra("selectType", selectType);
        intent.putExtra("isSlide", isSlide);
        intent.putExtra("YouXunPersonId", YouXunPersonId);
        intent.putExtra("YouXunExamNum", YouXunExamNum);
        intent.putExtra("idCardNo", idCardNo);
        intent.putExtra("ticketNum", myExam.getTicketNum());

        intent.putExtra("buttonType", "0");

        startActivity(intent);
    }
}
