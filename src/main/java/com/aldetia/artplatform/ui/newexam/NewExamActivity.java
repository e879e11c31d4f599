/*
 * Runs one exam sitting: it reads the exam, sign-up and timing details from the starting intent,
 * and records a start time in the local store the first time this exam and sign-up are opened. It
 * unpacks and decrypts the local paper file into a list of question groups for the list view.
 * While the screen is resumed, two one-second timers run: one refreshes each group's answered
 * count and upload progress from the local store, and the other counts down the time limit from
 * the recorded start. onStop cancels both timers. On submit, stored answers are merged into the
 * questions, choice questions are scored on the device, the answer sheet is written to a file and
 * uploaded on a worker thread, and the sheet is posted encrypted to the server. On success the
 * local records are deleted and either a score report or a waiting screen opens.
 */
package com.aldetia.artplatform.ui.newexam;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.aldetia.artplatform.ui.result.SaveUserPaperResult;
import com.aldetia.artplatform.ui.result.jobUserInfoResult;
import com.aldetia.artplatform.ui.test.TestBGActivity;
import com.aldetia.artplatform.ui.test.TestScoreReportActivity;
import com.aldetia.artplatform.ui.test.TestWaitingActivity;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.DateTools;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NewExamActivity extends AppCompatActivity {

    /**
     * Name of the folder under the app's files directory that holds the unpacked paper, and the
     * zip base name it is unpacked from; also forwarded to the answering screen and to the score
     * report.
     */
    private String dir;
    private Dialog mDialog;
    /**
     * Paper details taken from the intent; its bId seeds the content decryption key, and its
     * review type, pass score and version drive submission. checkExamNotDownload declares a local
     * variable with the same name, so this field keeps the intent's values.
     */
    private ExamModel examModel;

    private MySignUpListResult.Data.PaperName myExam;
    private InfoResult.Data infoData;

    /**
     * Replaced by a new list in checkExamNotDownload; the adapter is built on that list, and the
     * list timer updates its items in place.
     */
    private List<NewExam> ExamList = new ArrayList<>();   //显示在listview上的数据
    private NewExamAdapter adapter;
    private List tagList = new ArrayList<>();
    /**
     * Defaults to 0 when the extra is missing; its string form, paired with userSignId, is the key
     * for every local-store query in this class.
     */
    private long examId = 0;
    /**
     * Written on the time timer's thread and read on the main thread when message 2 is handled.
     */
    private long leftTime;
    /**
     * Parsed as whole minutes in startTimeTimer, so it must be numeric. The value "-1" gives a
     * negative limit, which skips the countdown, and answerButtonOnClick treats it as unlimited.
     */
    private String examTime; //限制时长（分钟）
    private TextView examLeftTime;
    private int questionNum = 0;
    private int score = 0;
    private String witchView;
    private String ticketNum;
    /**
     * Replaced in onCreate by the id of the examInfo extra, so that extra must be present.
     */
    private String userSignId = "";
    private String selectType;
    private String copyPhone;
    private long YouXunPersonId;
    private long YouXunExamNum;
    private String examEndDateVal;
    private static final int PERMISSION_REQ_CODE = 16;
    /**
     * The time-up dialog; it is non-null only while shown, which lets showDialog ignore repeated
     * requests.
     */
    AlertDialog dialog;
    /**
     * All four are checked together; a single missing one triggers a request for the whole array.
     */
    private String[] PERMISSIONS = {
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_exam);

        Intent intent = getIntent();
        // Every extra read below is optional for the intent itself, but myExam is dereferenced a
        // few lines later, so examInfo is required.
        dir = intent.getStringExtra("dir");
        examModel = (ExamModel) intent.getSerializableExtra("examModel");
        myExam = (MySignUpListResult.Data.PaperName) intent.getSerializableExtra("examInfo");
        examId = intent.getLongExtra("examId",0);
        examTime = intent.getStringExtra("examTime");
        System.out.println("=================examTime================= is " + examTime);
        witchView = intent.getStringExtra("view");
        System.out.println("examTime is " + examTime);
        userSignId = myExam.getId() + "";
        examLeftTime = findViewById(R.id.exam_time_text);
        ticketNum = intent.getStringExtra("ticketNum");
        selectType = intent.getStringExtra("selectType");
        YouXunPersonId = intent.getLongExtra("YouXunPersonId",0);
        YouXunExamNum = intent.getLongExtra("YouXunExamNum",0);
        // "shuati" hides the admission-card button and "level" hides the help button; any other
        // value, or null, leaves both buttons visible.
        if(selectType != null && selectType.equalsIgnoreCase("shuati")){
            //做题集的题目，没有准考证按钮
            RelativeLayout admissionCardBtnLayout = findViewById(R.id.admission_card_btn_layout);
            admissionCardBtnLayout.setVisibility(View.GONE);
        }else  if(selectType != null && selectType.equalsIgnoreCase("level")){
            //等级考试，不显示帮助按钮
            AppCompatTextView cationButton = findViewById(R.id.help_button);
            cationButton.setVisibility(View.GONE);
        }


        // The start time is stored only when no row exists, so reopening the screen keeps the
        // first start and the countdown continues from it instead of restarting.
        List<StatusModel> list1= Tools.selectExamTimeWithExamIdUserSignId(this, examId + "", userSignId);
        if (list1.size() <= 0) {
            //如果没有记录，插入考试开始时间
            Tools.insertExamTime(this, examId + "", userSignId, System.currentTimeMillis() + "");
        }
        // Loads the paper before asking for permissions, so the list shows whether or not they are
        // granted.
        initExamData(dir);
        checkPermission();

    }

    private boolean permissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQ_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this class's request code is handled; results for other codes fall through and are
        // ignored.
        if (requestCode == PERMISSION_REQ_CODE) {
            boolean granted = true;
            // Stops at the first denied entry. An empty result array, which is what a cancelled
            // request returns, leaves granted true.
            for (int result : grantResults) {
                granted = (result == PackageManager.PERMISSION_GRANTED);
                if (!granted) break;
            }

            if (granted) {
                resetLayoutAndForward();
            } else {
                toastNeedPermissions();
            }
            return;
        }
    }

    private void resetLayoutAndForward() {
    }

    private void checkPermission() {
        boolean granted = true;
        // Checks each permission until the first one that is missing, then requests the full array
        // rather than only the missing ones.
        for (String per : PERMISSIONS) {
            if (!permissionGranted(per)) {
                granted = false;
                break;
            }
        }

        if (granted) {
            resetLayoutAndForward();
        } else {
            requestPermissions();
        }
    }

    private void toastNeedPermissions() {
        Tools.showToast(this, "需要权限");
    }


    Handler listhandler;
    Timer listtimer;

    /**
     * A fresh Timer is created on every onResume, and stopListTimer cancels it in onStop, so at
     * most one runs at a time.
     */
    private void startListTimer() {
        listtimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread, so it only posts a message; the list is
                // read and changed in the handler on the main thread.
                Message message = new Message();
                message.what = 1;
                listhandler.sendMessage(message);
            }
        };
        // The no-argument Handler binds to the calling thread's Looper; this runs from onResume,
        // so that is the main thread. It is assigned before schedule because the task fires at
        // delay 0.
        listhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    for (int i = 0; i < ExamList.size(); i++) {
                        //查询某一个group下面已作答的题目
                        ArrayList list1 = Tools.selectWithExamIdGroupId(NewExamActivity.this, examId + "", userSignId, ExamList.get(i).getGroupId());
                        ExamList.get(i).setAnswerCount(list1.size());

                        ArrayList<StatusModel> list = Tools.selectNotUploadFromExamIdAndUserSignId(NewExamActivity.this, examId + "", userSignId, ExamList.get(i).getGroupId());
                        int cur = 0;
                        int total = 0;
                        // Sums the size strings of the group's rows that are not yet uploaded; for
                        // example, totals "100" and "50" with current values "40" and "50" give
                        // total 150 and current 90. Each value must parse as an int.
                        for (int j = 0; j < list.size(); j++) {
                            total = total + Integer.parseInt(list.get(j).getTotalSize());
                            cur = cur + Integer.parseInt(list.get(j).getCurrentSize());
                        }
                        ExamList.get(i).setCurrent(cur);
                        ExamList.get(i).setTotal(total);
                    }
                    //listUpdate
                    adapter.notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }
        };
        // Fires immediately and then every 1000 ms until the timer is cancelled.
        listtimer.schedule(task, 0, 1 * 1000);
    }

    Handler timehandler;
    Timer timetimer;


    public void startTimeTimer() {
        timetimer = new Timer();
        //开始考试的时间
        List<StatusModel> list1 = Tools.selectExamTimeWithExamIdUserSignId(this,examId + "",userSignId);
        // Reads the start time stored in onCreate, as a millisecond string. The row must exist,
        // which onCreate guarantees unless it was deleted after a successful submission.
        final String startTime = list1.get(0).getStartTime();
        // Converts minutes to milliseconds; for example, "90" gives 5,400,000. "-1" gives -60,000,
        // so no task is scheduled and the time text keeps its layout value.
        final long endTime = Integer.parseInt(examTime) * 60 * 1000;
        System.out.println("endTime is " + endTime);

        if (endTime > 0) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Elapsed milliseconds since the stored start; a start 10 minutes ago with a
                    // 90-minute limit leaves 4,800,000 ms, which is shown through message 2.
                    long nows = System.currentTimeMillis() - Long.parseLong(startTime);
                    if (nows < endTime) {
                        leftTime = endTime - nows;
                        Message message = new Message();
                        message.what = 2;
                        timehandler.sendMessage(message);
                    } else if (nows >= endTime) {
                        leftTime = 0;
                        Message message = new Message();
                        message.what = 2;
                        timehandler.sendMessage(message);
                        Message message2 = new Message();
                        message2.what = 3;
                        timehandler.sendMessage(message2);
                    }
                }
            };
            timehandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 2:
                            examLeftTime.setText(Tools.formatDuring(leftTime + ""));
                            break;
                        case 3:
                            //考试时间用完之后
                            showDialog();
                            // Cancelling prevents further ticks. Messages already queued can still
                            // arrive, and showDialog's null check keeps them from opening a second
                            // dialog.
                            stopTimeTimer();
                            break;
                    }

                    super.handleMessage(msg);
                }
            };
            timetimer.schedule(task, 0, 1 * 1000);
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    public void onResume() {
        // Both timers start on every resume, paired with the cancels in onStop, so returning from
        // the answering screen restarts the progress refresh and the countdown.
        startListTimer();
        startTimeTimer();
        super.onResume();
    }

    /**
     * Click handler bound from the layout; the actual submission happens only after the
     * confirmation dialog.
     */
    public void submit(View v) {
        showSubmitDialog();
    }

    public void sortData() {
        //先查询是否有视频没有上传成功，如果有，提示，不让提交
        ArrayList<StatusModel> listData = Tools.selectWithExamId(NewExamActivity.this, examId + "", userSignId);
        for (int i = 0; i < listData.size(); i++) {
            // Any stored row of type "40" whose status is not "1" blocks submission with a toast,
            // and nothing is sent.
            if (listData.get(i).getQuestionType().equalsIgnoreCase("40")
                    && !listData.get(i).getStatus().equalsIgnoreCase("1")) {
                Tools.showToast(this, "视频正在上传，请在上传成功后提交试卷");
                return;
            }
        }

        ArrayList<Exam> exams = new ArrayList<>();
        // Flattens the groups into one list, keeping group order and then question order.
        for (int i = 0; i < ExamList.size(); i++) {
            for (int j = 0 ; j < ExamList.get(i).getExams().size() ; j ++) {
                exams.add(ExamList.get(i).getExams().get(j));
            }
        }
        System.out.println("exams size is " + exams.size());

        //提交之前，把数据库中保存的答案写入题目
        for (int i = 0; i < exams.size(); i++) {
            for (int j = 0; j < listData.size(); j++) {
                // Copies the answer from the first stored row whose questionId matches; questions
                // with no row keep whatever answer the Exam object already holds.
                if (exams.get(i).getQuestionId().equalsIgnoreCase(listData.get(j).getQuestionId())) {
                    exams.get(i).setAnswers(listData.get(j).getAnswers());
                    break;
                }
            }
        }
        for (int k = 0; k < exams.size(); k++) {
            System.out.println("exams answer is " + exams.get(k));
        }

        submitData(exams);

    }

    public void submitData(ArrayList<Exam> list) {
        // Resets the running total so that a second submit attempt does not add to the score from
        // the first.
        this.score = 0;

        //读取数据库数据提交
        List<StatusModel> list1 = Tools.selectExamTimeWithExamIdUserSignId(this, examId + "", userSignId);
        String startTime = list1.get(0).getStartTime();

        try {
            // Turns the stored millisecond string into "yyyy-MM-dd HH:mm:ss"; if parsing throws,
            // the raw string is sent unchanged as startDateVal.
            startTime = DateTools.longToString(Long.parseLong(startTime), "yyyy-MM-dd HH:mm:ss");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        final String times = System.currentTimeMillis() + "";
        // Takes the first 16 hex characters of the MD5 of token plus timestamp. The same key
        // configures response decryption in the converter and encrypts the request body, and the
        // same timestamp is sent with the call.
        String signKey = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + times).substring(0, 16);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(signKey))
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        final ArrayList<Map<String,Object>> list_map = new ArrayList<>();

        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");;
        // The end time is always formatted in GMT+08, whatever the device's time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String datetime = sdf.format(new Date());

        // 给List中的对象赋值
        for (int i = 0; i < list.size(); i++) {
            Exam exam = list.get(i);
            Map<String,Object> map = new HashMap<>();
            map.put("paperQuestionId",exam.getbId());
            map.put("questionId",exam.getQuestionId());
            map.put("questionVer",exam.getQuestionListModel().getQuestionVer());
            map.put("questionType",exam.getQuestionListModel().getQuestionDto().getTypeCode());

            String typeCode = exam.getQuestionListModel().getQuestionDto().getTypeCode();
            // Types 10, 11 and 12 send the selected ids and are the only types scored here; every
            // other type contributes 0 to this.score.
            if (typeCode.equalsIgnoreCase("10") || typeCode.equalsIgnoreCase("12") || typeCode.equalsIgnoreCase("11")) {
                map.put("selectIds",exam.getAnswers());
                //判断答题是否正确
                //获取正确答案
                ArrayList<Map<String,Object>> detailsList = (ArrayList<Map<String, Object>>) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("detailsList");
                // Per its comment, type 11 is marked wrong as soon as one correct option is absent
                // from the answer or one incorrect option is present; otherwise it earns the full
                // question score.
                if (typeCode.equalsIgnoreCase("11")) {
                    //多选要计算是否多选少选错选
                    boolean isError = false; //是否是错误的答案
                    for (int j = 0 ; j < detailsList.size();j++){
                        Map<String,Object> detail_map = detailsList.get(j);
                        String m = (String) detail_map.get("isAnswer");
                        if (m.equalsIgnoreCase("1")) {
                            //是正确答案。判断自己的答案里面是否存在该选项
                            int a = (int) ((Double) detail_map.get("bId")).doubleValue();
                            if (exam.getAnswers() != null && exam.getAnswers().contains(a + "")) {
                                //选择了正确选项
                            } else {
                                isError = true;
                                break;
                            }
                        } else {
                            //不是正确答案
                            //判断自己的答案里面是否存在该选项
                            int a = (int) ((Double) detail_map.get("bId")).doubleValue();
                            if (exam.getAnswers() != null && exam.getAnswers().contains(a + "")) {
                                //选择了错误选项
                                isError = true;
                                break;
                            } else {
                            }
                        }
                    }
                    if (isError) {
                        //表示回答错误
                        map.put("score","0");
                    } else {
                        //表示回答正确
                        // 分数累加
                        map.put("score",exam.getQuestionListModel().getScore());
                        score += exam.getQuestionListModel().getScore();
                        // The removal, together with the index step-back, keeps the loop from
                        // skipping the next question. After the loop, list holds only the
                        // questions not scored as correct, and it is later sent as "wrong".
                        list.remove(i);
                        --i;
                    }
                } else {
                    // For types 10 and 12, the answer must equal a correct option id exactly. A
                    // match stores the score and stops, while each non-matching correct option
                    // stores "0"; if no option is flagged correct, no score key is added.
                    for (int j = 0 ; j < detailsList.size();j++){
                        Map<String,Object> detail_map = detailsList.get(j);
                        String m = (String) detail_map.get("isAnswer");
                        if (m.equalsIgnoreCase("1")) {
                            //是正确答案。判断自己的答案是否为该选项
                            int a = (int) ((Double) detail_map.get("bId")).doubleValue();
                            if (exam.getAnswers() != null && exam.getAnswers().equalsIgnoreCase(a+"")) {
                                map.put("score",exam.getQuestionListModel().getScore());
                                score += exam.getQuestionListModel().getScore();
                                list.remove(i);
                                --i;
                                break;
                            } else {
                                //其他，认定为非正确答案
                                map.put("score","0");
                            }
                        }
                    }
                }
            } else if (typeCode.equalsIgnoreCase("20")) {
                map.put("writeImgUrl",exam.getAnswers());
            } else if (typeCode.equalsIgnoreCase("30")) {
                //传录音文件的url地址
                map.put("singAudioUrl",exam.getAnswers());
            } else if (typeCode.equalsIgnoreCase("40")) {
                map.put("textVideoUrl",exam.getAnswers());
            } else if (typeCode.equalsIgnoreCase("50")) {
                if (exam.getAnswers() != null) {
                    // Blank values are joined with the "*@*" separator when stored and sent
                    // space-separated; for example, "a*@*b" becomes "a b". A null answer is sent
                    // as an empty string.
                    map.put("fillBlankVal",exam.getAnswers().replace("*@*", " "));
                } else {
                    map.put("fillBlankVal","");
                }
            } else if (typeCode.equalsIgnoreCase("60")) {
                String answer = exam.getAnswers();
                System.out.println("StatusModel answer is " + answer);
                // 8,13,19,25,29,
                long firstNum = 0;
                String answers = "";
                if (answer != null) {
                    String[] array = answer.split(",");
                    // With a single value the base stays 0, so "7" is sent as "7,". Values below
                    // the base, and the base itself, are dropped, and every entry must parse as a
                    // long.
                    if(array.length > 1){
                        firstNum = Long.parseLong(array[0]);
                    }
                    for (int j = 0; j < array.length; j++) {
                        long nums = Long.parseLong(array[j]);
                        if (nums >= firstNum) {
                            if (nums - firstNum != 0) {
                                nums = nums - firstNum;
                                answers += nums + ",";
                            }
                        }
                    }

                    map.put("rhythmBeatVal",answers);
                } else {
                    map.put("rhythmBeatVal",answer);
                }
            } else if (typeCode.equalsIgnoreCase("61")) {
                //音频文件上传
                map.put("rhythmSingAudioUrl",exam.getAnswers());
            } else if (typeCode.equalsIgnoreCase("70")) {
                //绘图上传
                map.put("drawImgUrl",exam.getAnswers());
            } else if (typeCode.equalsIgnoreCase("80")) {
                //不提交答案
            } else if (typeCode.equalsIgnoreCase("90")) {
                //连线的顺序
                map.put("lineIds",exam.getAnswers());
            } else if (typeCode.equalsIgnoreCase("130")) {
                map.put("declaimUrl",exam.getAnswers());
            }

            list_map.add(map);
        }

        System.out.println("list size is" + list.size());
        Gson gson = new Gson();
        final String jsonData = gson.toJson(list_map);

        System.out.println("jsonData is " + jsonData);

        Map<String, Object> params = new HashMap<>();
        params.put("jsonData", jsonData);

        //分级考试
        if (witchView.equalsIgnoreCase("level")) {
            params.put("paperType", "ACG");
            params.put("userSignId", null);
        } else if (witchView.equalsIgnoreCase("beginExam")) {
            params.put("paperType", "USER_SIGN");
            params.put("userSignId", userSignId);

        }

        // Only review type "1" decides pass or fail on the device, comparing the choice-question
        // total with the pass score cut to an int; for example, a total of 58 against 60.0 gives
        // -1.
        if (examModel.getReviewType().equalsIgnoreCase("1")) {
            if (this.score >= (int) examModel.getPassScore()) {
                //成绩及格
                params.put("examStatus", 1);
            } else {
                //成绩不及格
                params.put("examStatus", -1);
            }
        } else {
            params.put("examStatus", null);
        }
        params.put("paperId", examModel.getbId());
        params.put("endDateVal", datetime);
        params.put("paperVer", examModel.getPaperVer());
        params.put("startDateVal", startTime);
        params.put("uid", Tools.getLoginUser(this).getId());

        //构造唯一标识码
        params.put("userPaperUuid", list1.get(0).getStartTime() + examId + userSignId + Tools.getLoginUser(this).getId());



        Gson gson2 = new Gson();
        final String jsonParams = gson2.toJson(params);
        System.out.println("jsonData is " + jsonParams);


        // The plain JSON goes to the file upload below, and this encrypted form goes to the server
        // call.
        final String aesJsonData = Tools.JsonToAesParams(jsonParams,signKey);

        //开启子线程，把答卷写入文件并上传oss
        if (witchView.equalsIgnoreCase("beginExam")) {
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    answerOss(jsonParams,ticketNum,examModel.getbId() + "",userSignId);
                    Looper.loop();
                }
            }.start();
        } else if (witchView.equalsIgnoreCase("level")) {
            // For level exams the start time with separators removed, such as "yyyyMMddHHmmss",
            // goes into the ticket-number parameter, and the login user id goes into the sign-id
            // parameter.
            final String newStart = startTime.replace(" ","").replace("-","").replace(":","");
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    answerOss(jsonParams,newStart,examModel.getbId() + "",Tools.getLoginUser(NewExamActivity.this).getId());
                    Looper.loop();
                }
            }.start();
        }

        // The upload above runs in parallel and does not depend on the outcome of this post.
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), aesJsonData);
        Call<SaveUserPaperResult> result = request.saveUserPaper(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), times, Tools.getSignature(this,times), requestBody);
        // Retrofit on Android delivers these callbacks on the main thread, so the views and
        // activities below can be used directly.
        result.enqueue(new Callback<SaveUserPaperResult>() {
            @Override
            public void onResponse(Call<SaveUserPaperResult> call, Response<SaveUserPaperResult> response) {
                LoadDialogUtils.closeDialog(mDialog);

                // A null body, as with a non-2xx response, closes the loading dialog and does
                // nothing more; the local answers stay in place.
                if (response.body() == null) {
                    return;
                }

                //保存数据成功后，删除数据库中保存的记录
                if (Integer.parseInt(response.body().getCode()) == 0) {

                    Tools.deleteAnswers(NewExamActivity.this,examId + "",userSignId);
                    //删除保存的考试时间
                    Tools.deleteExamTime(NewExamActivity.this,examId + "",userSignId);
                    System.out.println("===================成功======================");
                    //判断考试是否带判卷
                    if (examModel.getReviewType().equalsIgnoreCase("1")) {
                        //带判卷，直接进入成绩报告界面
                        Intent intent = new Intent(NewExamActivity.this, TestScoreReportActivity.class);
                        // Passes the list after the removals, so the report receives every
                        // question not scored correct, including non-choice types.
                        intent.putExtra("wrong", list);
                        intent.putExtra("score", score + "");
                        intent.putExtra("dir", dir);
                        intent.putExtra("witchView", "Test");
                        startActivity(intent);
                    } else {
                        //不带判卷，进入等待页面
                        Intent intent = new Intent(NewExamActivity.this, TestWaitingActivity.class);
                        intent.putExtra("witchView", witchView);
                        startActivity(intent);
                    }
                } else {
                    System.out.println("===================失败======================" + response.body().getCode());
                    Tools.resultErrorMessage(response, NewExamActivity.this);
                }
            }

            @Override
            public void onFailure(Call<SaveUserPaperResult> call, Throwable t) {
                //保存失败了
                System.out.println("保存失败了");
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(NewExamActivity.this);
            }
        });
    }

    public void answerOss(String jsonData, String ticketNum, String paperId, String userSigndId) {

        // The ticketNum parameter is only printed; the file and upload are both keyed by
        // userSigndId.
        System.out.println("+++++++++++++++ticketNum is" + ticketNum);
        System.out.println("+++++++++++++++userSignId is" + userSigndId);
        //写入文件中
        Tools.writeFileData(NewExamActivity.this,userSigndId,jsonData);
        // After getOSS, the upload credentials are read from the "userData" preferences, and any
        // missing entry defaults to an empty string.
        Tools.getOSS(NewExamActivity.this);
        SharedPreferences preferences = getSharedPreferences("userData",MODE_PRIVATE);
        String accessKeyId = preferences.getString("accessKeyId","");
        String accessKeySecret = preferences.getString("accessKeySecret","");
        preferences.getString("expiration","");
        preferences.getString("requestId","");
        String securityToken = preferences.getString("securityToken","");
        System.out.println("accessKeyId is " + accessKeyId);
        //应用的files目录
        String fileStr = getBaseContext().getFilesDir().getPath();
        Tools.uploadFile(NewExamActivity.this,accessKeyId,accessKeySecret,securityToken,paperId,userSigndId,fileStr,"");
    }

    /**
     * 解压静态文件包
     */
    private void initExamData(String dir) {

        // Runs from onCreate on the main thread, so the unzip and decryption block the UI until
        // they finish.
        String filePath = getBaseContext().getFilesDir().getPath();

        // Only the folder's existence is checked: if dir is missing, dir + ".zip" is extracted
        // into it; otherwise the existing folder is parsed directly.
        if (!Tools.fileIsExists(filePath + "/" + dir)) {
            //本地没有,解压
            unzipExamFile(filePath, dir + ".zip", dir);
        } else {
            //解析试题列表
            checkExamNotDownload(filePath, dir);
        }
    }

    // 返回主页面
    public void backBtnClicked(View view) {
        Intent intent = new Intent(NewExamActivity.this, MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainActivity in the task, returning
        // to it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }


    @Override
    protected void onStop() {
        // Paired with the starts in onResume, so no timer ticks while the screen is hidden.
        stopListTimer();
        stopTimeTimer();
        super.onStop();
    }

    private void stopListTimer() {
        // The null check makes repeated calls harmless; cancel stops future runs of the task.
        if (listtimer != null) {
            listtimer.cancel();
            listtimer = null;
        }
    }

    private void stopTimeTimer() {
        if (timetimer != null) {
            timetimer.cancel();
            timetimer = null;
        }
    }

    /**
     * 解压文件
     *
     * @param zipFilePath   文件所在目录
     * @param fileName      压缩包文件名
     * @param unzipFilePath 解压后的目录名
     */
    public void unzipExamFile(final String zipFilePath, String fileName, final String unzipFilePath) {
        // The loading dialog is opened and closed on the main thread, in the order they are asked
        // for, so the close always finds it.
        runOnUiThread(new Runnable() {
            public void run() {
                mDialog = LoadDialogUtils.createLoadingDialog(NewExamActivity.this, "加载题目中...");
            }
        });

        try {
            // The zip is extracted into the target folder and then parsed. An exception from
            // either step, including decryption or JSON errors, shows a toast and finishes the
            // activity.
            Tools.unzipFile(zipFilePath + "/" + fileName, zipFilePath + "/" + unzipFilePath);
            checkExamNotDownload(zipFilePath, unzipFilePath);

        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Tools.showToast(NewExamActivity.this, "题目解析失败,请重试");
                    finish();
                }
            });
        } finally {
            // The finally block closes the loading dialog on both the success and the failure
            // path.
            runOnUiThread(new Runnable() {
                public void run() {
                    // 结束后去关闭Dialog
                    LoadDialogUtils.closeDialog(mDialog);
                }
            });

        }
    }

    public void checkExamNotDownload(String filePath, final String dir) {
        // 读取并解密本地content.json文件，生成试题列表
        ExamList = new ArrayList<>();
        String content = Tools.ReadTxtFile(filePath + "/" + dir + "/" + "content.json");

        //解密数据
        String str = examModel.getbId() + "";
        // The key is the first 16 hex characters of the MD5 of the paper secret plus the intent
        // paper's bId, so the intent's examModel must match the packaged paper.
        String passWord = EncryptUtils.md5(URLUtils.PaperSecret + str).substring(0, 16);
        String data = EncryptUtils.decrypt(passWord, content);

        Gson gson = new Gson();
        // This local model describes the decrypted content and shadows the field; the field still
        // holds the intent's values that submitData reads.
        final ExamModel examModel = gson.fromJson(data, ExamModel.class);
        for (int i = 0; i < examModel.getGroupList().size(); i++) {
            GroupListModel groupListModel = (GroupListModel) examModel.getGroupList().get(i);
            ArrayList<QuestionListModel> questionListModels = groupListModel.getQuestionList();
            System.out.println("questionlist size is " + questionListModels.size());
            NewExam newExam = new NewExam();
            newExam.setText(groupListModel.getMsg());
            newExam.setGroupId(groupListModel.getbId());
            long examScore = 0;
            ArrayList<Exam> exams = new ArrayList<>();
            int answerCount = 0;
            for (int j = 0; j < questionListModels.size(); j++) {

                QuestionListModel questionListModel = questionListModels.get(j);
                // A group's score is the sum of its question scores; for example, questions worth
                // 2, 3 and 5 give 10.
                examScore += questionListModel.getScore();
                // The question text is itself a JSON string inside the DTO and is parsed a second
                // time to get its message.
                StringQuestionModel stringQuestionModel = gson.fromJson(questionListModel.getQuestionDto().getQuestion(), StringQuestionModel.class);
                System.out.println("questionListModel.getQuestionId() is " + questionListModel.getQuestionId());

                Exam exam = new Exam();
                exam.setGroupId(groupListModel.getbId());
                exam.setbId(questionListModel.getbId());
                exam.setQuestionId(questionListModel.getQuestionId());
                exam.setQuestionListModel(questionListModel);
                exam.setSavePath(filePath);
                exam.setDir(dir);
                exam.setText(stringQuestionModel.getMsg());
                //初始状态
                exam.setStatus("-1");
                exam.setTotalSize("0");
                exam.setCurrentSize("0");
                exams.add(exam);
                //判断该题目在数据库是否有记录,有答案的话说明已经做好了
                ArrayList<StatusModel> answers = Tools.selectWithExamIdAndTestId(NewExamActivity.this, examId + "", exam.getGroupId(),exam.getbId(),exam.getQuestionId(), userSignId);
                System.out.println("answers.size() is " + answers.size());
                // Counts only rows with a non-empty answer; the list timer later replaces this
                // with the total row count.
                if (answers.size() > 0) {
                    if (answers.get(0).getAnswers() != null && !answers.get(0).getAnswers().equalsIgnoreCase("")) {
                        ++answerCount;
                    }
                }
            }
            newExam.setExamNum(questionListModels.size());
            newExam.setExamScore(examScore);
            newExam.setExams(exams);
            newExam.setAnswerCount(answerCount);
            ExamList.add(newExam);
        }

        adapter = new NewExamAdapter(this, R.layout.activity_new_exam_list_item, ExamList);
        ListView listView = findViewById(R.id.exam_list);
        // The item-click handler is empty; answering starts from answerButtonOnClick, which reads
        // the group from the button's tag.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        listView.setAdapter(adapter);
    }

    /*
    点击进入答题界面
     */
    public void answerButtonOnClick(View view) {
        // Entry is blocked when the countdown text reads "00:00:00", unless the limit is "-1".
        if (examLeftTime.getText().toString().equalsIgnoreCase("00:00:00") && !examTime.equalsIgnoreCase("-1")) {
            showDialog();
        } else {
            // The clicked view's tag must hold that row's NewExam, or the cast fails.
            NewExam newExam = (NewExam) view.getTag();
            System.out.println("newExam.getExams().size() is " + newExam.getExams().size());
            newExam.getExams();
            //进入答题界面
            Intent intent = new Intent(NewExamActivity.this, TestBGActivity.class);
            // Passes the same keys and timing used here, so the answering screen reads and writes
            // the same local-store rows.
            intent.putExtra("newExam", newExam);
            intent.putExtra("examInfo", myExam);
            intent.putExtra("dir", dir);
            intent.putExtra("examId", examId );
            intent.putExtra("examTime", examTime );
            intent.putExtra("userSignId", userSignId );
            intent.putExtra("examModel",examModel );
            intent.putExtra("selectType",selectType );
            intent.putExtra("YouXunPersonId",YouXunPersonId );
            intent.putExtra("YouXunExamNum",YouXunExamNum );

            intent.putExtra("buttonType", "1");//点击 答题btn
            startActivity(intent);
        }
    }

    private void showDialog() {
        // Only one time-up dialog is shown at a time; the field is cleared again when it is
        // dismissed.
        if (dialog != null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View addressView = inflater.inflate(R.layout.one_opinion_dialog_layout, null, false);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setView(addressView);
        dialog = dialogBuilder.create();
        TextView textView = (TextView) addressView.findViewById(R.id.alert_content_text);
        textView.setText("当前考试已超时，不可再进行答题，点击提交已上传本场考试");
        textView.setTextSize(15);
        //返回
        Button btnBack = (Button) addressView.findViewById(R.id.btn_cancel_high_opion);
        btnBack.setText("确定");
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                dialog = null;
            }
        });
        dialog.show();
        // The width is three quarters of the display width, divided before multiplying, so 1080
        // gives 810 and 1001 gives 750.
        dialog.getWindow().setLayout((this.getWindowManager().getDefaultDisplay()
                .getWidth()) / 4 * 3, LinearLayout.LayoutParams.WRAP_CONTENT);
    }


    private void showSubmitDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View addressView = inflater.inflate(R.layout.high_opinion_dialog_layout, null, false);

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setView(addressView);
        // This local dialog is separate from the time-up dialog field, so a new one is built on
        // every call.
        final AlertDialog dialog = dialogBuilder.create();
        TextView title = (TextView) addressView.findViewById(R.id.alert_Title_text);
        TextView textView = (TextView) addressView.findViewById(R.id.alert_content_text);
        title.setText("提示");
        if(witchView.equalsIgnoreCase("examList")){
            textView.setText("本次为模拟考，提交后不会影响考试结果，点击提交完成流程");
        }else{
            textView.setText("是否确认提交考题，提交后不可再次答题");
        }

        //返回
        Button btnCancel = (Button) addressView.findViewById(R.id.btn_cancel_high_opion);
        btnCancel.setText("取消");
        Button btnSubmit = (Button) addressView.findViewById(R.id.btn_agree_high_opion);
        btnSubmit.setText("提交");
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // In "examList" mode, confirming only closes the screen and nothing is submitted.
                if(witchView.equalsIgnoreCase("examList")){
                    finish();
                }else{
                    sortData();
                }
            }
        });
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout((this.getWindowManager().getDefaultDisplay()
                .getWidth()) / 4 * 3, LinearLayout.LayoutParams.WRAP_CONTENT);
    }


    public void helpButtonOnClick(View view) {
        //从网络上获取联系人信息
        jobUserInfo(examModel.getbId());
    }

    public void jobUserInfo(final long bId) {

        // Uses the same signing scheme as submitData: the key is derived from the token plus a
        // fresh timestamp, and the request is encrypted with it.
        mDialog = LoadDialogUtils.createLoadingDialog(NewExamActivity.this, "");
        final String times = System.currentTimeMillis() + "";
        String signKey = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + times).substring(0, 16);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(signKey))
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> params = new HashMap<>();
        params.put("uid", Tools.getLoginUser(this).getId());
        // The paper id is sent as a string, while uid is sent as returned by the login user.
        params.put("paperId", bId + "");

        Gson gson = new Gson();
        final String jsonData = gson.toJson(params);

        final String jsonParams = Tools.JsonToAesParams(jsonData,signKey);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams);
        Call<jobUserInfoResult> result = request.jobUserInfo(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(NewExamActivity.this), times, Tools.getSignature(NewExamActivity.this,times), requestBody);
        result.enqueue(new Callback<jobUserInfoResult>() {
            @Override
            public void onResponse(Call<jobUserInfoResult> call, Response<jobUserInfoResult> response) {
                // 关闭加载框
                LoadDialogUtils.closeDialog(mDialog);

                if (response.body() == null) {
                    return;
                }
                // The result code must parse as an int; only 0 opens the contact dialog, and any
                // other code goes to the shared error handler.
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    LayoutInflater inflater = LayoutInflater.from(NewExamActivity.this);
                    View addressView = inflater.inflate(R.layout.help_opinion_dialog_layout, null, false);

                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(NewExamActivity.this).setView(addressView);
                    final AlertDialog dialog = dialogBuilder.create();

                    TextView name = addressView.findViewById(R.id.teacher);
                    TextView phone = addressView.findViewById(R.id.phone);
                    name.setText(response.body().getData().getUserName());
                    phone.setText(response.body().getData().getPhone());
                    // This is the only place copyPhone is set, so until a help request succeeds it
                    // is null.
                    copyPhone = response.body().getData().getPhone();
                    //返回
                    Button btnSubmit = (Button) addressView.findViewById(R.id.btn_agree_high_opion);
                    btnSubmit.setText("返回");
                    btnSubmit.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setLayout((NewExamActivity.this.getWindowManager().getDefaultDisplay()
                            .getWidth()) / 4 * 3, LinearLayout.LayoutParams.WRAP_CONTENT);

                } else {
                    System.out.println("-------------------onerror");
                    Tools.resultErrorMessage(response, NewExamActivity.this);
                }
            }

            @Override
            public void onFailure(Call<jobUserInfoResult> call, Throwable t) {
                System.out.println("-------------------onFailure");
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(NewExamActivity.this);
            }
        });

    }

    /**
     * Copies the phone number from the most recent successful help response.
     */
    public void copyOnClick(View view) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("phone", copyPhone);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
        // The toast is shown as soon as the clip is set, whatever value copyPhone holds.
        Tools.showToast(this, "复制成功");
    }
}
