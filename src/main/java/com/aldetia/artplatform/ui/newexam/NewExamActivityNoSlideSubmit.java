/*
 * Runs the overview screen for one exam sitting. On creation it records a start time once per exam
 * and sign-up id, unpacks and decrypts the downloaded paper into groups of questions, and polls
 * the local store every second to show video upload progress. Submitting goes through a confirm
 * dialog to sortData, which waits for any video answer (type 40) to finish uploading and merges
 * stored answers into the questions. It then calls submitData, which grades choice questions
 * locally, sends the encrypted paper request and starts a background file upload. On a success
 * code it clears local answer data and opens a score report or a waiting page.
 */
package com.aldetia.artplatform.ui.newexam;

import android.Manifest;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.model.GroupListModel;
import com.aldetia.artplatform.ui.model.QuestionListModel;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.model.StringQuestionModel;
import com.aldetia.artplatform.ui.result.InfoResult;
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

/**
 * State lives in fields shared by the lifecycle callbacks, the timer handler and the network
 * callbacks. examId and userSignId together key every row read from or written to the local store
 * through Tools.
 */
public class NewExamActivityNoSlideSubmit extends AppCompatActivity {

    private String dir;
    private long leftTime;
    private String examEndDateVal;
    private NewExamAdapter adapter;
    Timer listtimer;
    Timer timetimer;
    /**
     * Filled by checkExamNotDownload with one NewExam per paper group. It is replaced rather than
     * appended on each parse, so a repeated parse does not duplicate groups.
     */
    private List<NewExam> ExamList = new ArrayList<>();
    private List tagList = new ArrayList<>();
    private long examId;
    private String examTime;
    private int questionNum = 0;
    /**
     * Sum of the scores of choice questions graded correct in the latest submitData call. It is
     * reset to 0 at the start of that call and passed to the report page as text.
     */
    private int score = 0;
    private ProgressBar submit_progress;
    private TextView submit_progress_text;
    private RelativeLayout submit_progress_layout;
    /**
     * Taken from the "view" extra. The values "level", "beginExam" and "examList" pick the paper
     * type, the upload keys and the confirm text. equalsIgnoreCase is called on this field itself,
     * so it must be non-null whenever those paths run.
     */
    private String witchView;
    private InfoResult.Data infoData;
    private String userSignId;
    /**
     * Phone number from the last successful help lookup, and the text copyOnClick puts on the
     * clipboard. It stays null until a lookup succeeds.
     */
    private String copyPhone;
    private TextView examLeftTime;
    private ExamModel examModel;
    private String ticketNum;
    /**
     * All four must be granted for checkPermission to take the granted path; a single missing one
     * triggers a request for the whole array.
     */
    private String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private String selectType;
    /**
     * Drives the one-second progress poll started in startListTimer.
     */
    private Timer uploadTimer;
    private Handler handler;
    /**
     * Shared by every loading dialog in this class. Each create overwrites the reference, so a
     * later close acts on the most recently created dialog.
     */
    private Dialog mDialog;

    /**
     * Reads the exam extras, hides buttons by selectType, makes sure a start time exists, then
     * loads the paper, checks permissions and starts progress polling, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_exam_no_slide_submit);
        Intent intent = getIntent();
        dir = intent.getStringExtra("dir");
        examModel = (ExamModel) intent.getSerializableExtra("examModel");
        examId = intent.getLongExtra("examId", 0);
        examTime = intent.getStringExtra("examTime");
        witchView = intent.getStringExtra("view");
        System.out.println("examTime is " + examTime);
        userSignId = intent.getStringExtra("userSignId");
        examLeftTime = (TextView) findViewById(R.id.exam_time_text);
        ticketNum = intent.getStringExtra("ticketNum");

        selectType = intent.getStringExtra("selectType");

        // "shuati" hides the admission card layout and "level" hides the help button. A null
        // selectType hides neither.
        if (selectType != null && selectType.equalsIgnoreCase("shuati")) {
            RelativeLayout admission_card_btn_layout = (RelativeLayout) findViewById(R.id.admission_card_btn_layout);
            admission_card_btn_layout.setVisibility(View.GONE);
        } else {
            if (selectType != null && selectType.equalsIgnoreCase("level")) {
                AppCompatTextView help_button = (AppCompatTextView) findViewById(R.id.help_button);
                help_button.setVisibility(View.GONE);
            }
        }
        // The start time is inserted only when no row exists for this exam and sign-up. Reopening
        // the screen therefore keeps the first start time, which submitData later sends as
        // startDateVal and uses to build userPaperUuid.
        ArrayList examTimeList = Tools.selectExamTimeWithExamIdUserSignId(NewExamActivityNoSlideSubmit.this, "" + examId, userSignId);
        if (examTimeList.size() <= 0) {
            Tools.insertExamTime(NewExamActivityNoSlideSubmit.this, "" + examId, userSignId, "" + System.currentTimeMillis());
        }

        submit_progress = (ProgressBar) findViewById(R.id.submit_progress);
        submit_progress_text = (TextView) findViewById(R.id.submit_progress_text);
        submit_progress_layout = (RelativeLayout) findViewById(R.id.submit_progress_layout);

        // The paper is loaded on the main thread before the permission check and the timer. If
        // unpacking or parsing throws, unzipExamFile finishes the activity.
        initExamData(dir);

        checkPermission();
        startListTimer();

    }

    /**
     * Compares the current grant state of one permission with PERMISSION_GRANTED.
     */
    private boolean permissionGranted(String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        return PackageManager.PERMISSION_GRANTED == permissionCheck;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQ_CODE);
    }

    /**
     * Only results tagged with PERMISSION_REQ_CODE are handled; every entry must be granted to
     * reach resetLayoutAndForward.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQ_CODE) {
            boolean granted = true;
            // Stops at the first denial. If grantResults is empty the loop does not run and
            // granted stays true.
            for (int result : grantResults) {
                granted = (result == PackageManager.PERMISSION_GRANTED);
                if (!granted)
                    break;
            }

            if (granted) {
                resetLayoutAndForward();
            } else {
                toastNeedPermissions();
            }
        }
    }

    /**
     * Goes straight to resetLayoutAndForward when all of PERMISSIONS are already granted;
     * otherwise asks for them, and the answer arrives in onRequestPermissionsResult.
     */
    private void checkPermission() {
        boolean granted = true;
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

    /**
     * 1 << 4 is 16, the request code that onRequestPermissionsResult matches.
     */
    private static final int PERMISSION_REQ_CODE = 1 << 4;

    private void toastNeedPermissions() {
        Tools.showToast(this, "需要权限");
    }

    private void resetLayoutAndForward() {

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void submit(View v) {
        showSubmitDialog();
    }

    /**
     * Polls the local status rows every second and mirrors the upload state of video answers in
     * the submit progress views.
     */
    private void startListTimer() {
        //创建定时器
        uploadTimer = new Timer();
        // run executes on the Timer's background thread, so it only posts a message; the view
        // updates happen in the handler.
        TimerTask uploadTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // The handler is created after the task but before schedule is called. Because the first
        // run has zero delay, it must already be set. The no-argument Handler binds to the calling
        // thread's looper, the main thread here, so handleMessage can touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 1) {
                    // Re-queries every tick, so progress follows whatever the upload code writes
                    // to the store.
                    ArrayList<StatusModel> videoTypeSelect = Tools.selectWithExamId(NewExamActivityNoSlideSubmit.this, "" + examId, userSignId);
                    for (int k = 0; k < videoTypeSelect.size(); k++) {
                        if (videoTypeSelect.get(k).getQuestionType().equalsIgnoreCase("40")) {
                            if (videoTypeSelect.get(k).getStatus().equalsIgnoreCase("1")) {
                                submit_progress.setVisibility(View.INVISIBLE);
                                submit_progress_text.setText("上传完成");
                            } else {
                                submit_progress_layout.setVisibility(View.VISIBLE);
                                // Sizes are stored as strings and must be decimal integers,
                                // because parseInt throws on anything else, including an empty
                                // string.
                                int currentSize = Integer.parseInt(videoTypeSelect.get(k).getCurrentSize());
                                int totalSize = Integer.parseInt(videoTypeSelect.get(k).getTotalSize());
                                System.out.println("======================current is " + currentSize + " total is " + totalSize);
                                submit_progress.setMax(totalSize);
                                submit_progress.setProgress(currentSize);
                                // Returns at the first unfinished video row, so later rows are not
                                // shown and super.handleMessage is skipped for that tick.
                                return;
                            }
                        }
                    }
                }
                super.handleMessage(msg);
            }
        };
        //设定指定任务task在指定延迟delay后进行固定频率period的执行
        uploadTimer.schedule(uploadTask, 0, 1000);
    }

    /**
     * Gate and merge step before submitData: it refuses while a video is still uploading, then
     * flattens all groups and copies stored answers onto the questions.
     */
    public void sortData() {
        ArrayList<StatusModel> videoTypeSelect = Tools.selectWithExamId(NewExamActivityNoSlideSubmit.this, "" + examId, userSignId);
        // Any type-40 row whose status is not "1" stops the submit with a toast. Nothing is sent
        // until every video row reports status "1".
        for (int k = 0; k < videoTypeSelect.size(); k++) {
            if (videoTypeSelect.get(k).getQuestionType().equalsIgnoreCase("40")) {
                if (!videoTypeSelect.get(k).getStatus().equalsIgnoreCase("1")) {
                    Tools.showToast(NewExamActivityNoSlideSubmit.this, "视频正在上传，请在上传成功后提交试卷");
                    return;
                }
            }
        }
        ArrayList<Exam> exams = new ArrayList<>();

        // Flattens the questions of every group into one list, in group order.
        for (int i = 0; i < ExamList.size(); i++) {
            for (int j = 0; j < ExamList.get(i).getExams().size(); j++) {
                Exam ex = ExamList.get(i).getExams().get(j);
                exams.add(ex);
            }
        }
        System.out.println("exams size is " + exams.size());

        // Matches by questionId, case-insensitive, and takes the first matching row. Questions
        // with no stored row keep whatever answers they already had.
        for (int j = 0; j < exams.size(); j++) {
            for (int k = 0; k < videoTypeSelect.size(); k++) {
                if (exams.get(j).getQuestionId().equalsIgnoreCase(videoTypeSelect.get(k).getQuestionId())) {
                    exams.get(j).setAnswers(videoTypeSelect.get(k).getAnswers());
                    break;
                }
            }
        }

        for (int i = 0; i < exams.size(); i++) {
            Exam exam = exams.get(i);
            System.out.println("exams answer is " + exam);
        }
        submitData(exams);

    }

    /**
     * Cancelling and then nulling makes a second call a no-op; stopTimeTimer follows the same
     * pattern.
     */
    private void stopListTimer() {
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
     * Builds one answer map per question, grades choice types while doing so, and posts the
     * encrypted paper. It also starts a thread that writes and uploads the plain JSON. On return,
     * exams holds only the questions that earned no score.
     */
    public void submitData(final ArrayList<Exam> exams) {
        score = 0;
        ArrayList examTimeList = Tools.selectExamTimeWithExamIdUserSignId(NewExamActivityNoSlideSubmit.this, "" + examId, userSignId);
        // Requires at least one exam-time row for this exam and sign-up, which onCreate inserts.
        // get(0) throws on an empty list.
        String resulrTime = ((StatusModel) examTimeList.get(0)).getStartTime();
        try {
            // Turns stored milliseconds into "yyyy-MM-dd HH:mm:ss". If the stored value is not a
            // number, the raw string is kept.
            resulrTime = DateTools.longToString(Long.parseLong(resulrTime), "yyyy-MM-dd HH:mm:ss");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        String currentTime = "" + System.currentTimeMillis();
        // The AES key is the first 16 characters of md5(token + currentTime). The same currentTime
        // is sent as a header, so it is used for both the key and the signature.
        String md5Token = EncryptUtils.md5(Tools.getLoginUser(NewExamActivityNoSlideSubmit.this).getToken() + currentTime);
        final String rgKey = md5Token.substring(0, 16);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(rgKey))
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        List<Map<String, Object>> jsonList = new ArrayList<>();

        // The end time is formatted in GMT+08 whatever the device time zone is.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String endDate = df.format(new Date());// new Date()为获取当前系统时间

        // Graded-correct questions are removed from exams during this loop. Every non-choice type
        // and every wrong or unanswered choice question stays and is later passed on as "wrong".
        for (int i = 0; i < exams.size(); i++) {
            Exam exam = exams.get(i);
            Map<String, Object> params = new HashMap<>();
            params.put("paperQuestionId", exam.getbId());
            params.put("questionId", exam.getQuestionId());
            params.put("questionVer", exam.getQuestionListModel().getQuestionVer());
            params.put("questionType", exam.getQuestionListModel().getQuestionDto().getTypeCode());
            String typeCode = exam.getQuestionListModel().getQuestionDto().getTypeCode();
            // Types 10, 11 and 12 are choice questions; their answers are sent as selectIds and
            // graded against detailsList.
            if (typeCode.equalsIgnoreCase("10") || typeCode.equalsIgnoreCase("12") || typeCode.equalsIgnoreCase("11")) {
                params.put("selectIds", exam.getAnswers());
                // detailsList comes from Gson-parsed maps, so each bId arrives as a Double and is
                // narrowed to int before it is compared as text.
                ArrayList arrayList = (ArrayList) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("detailsList");
                // Type 11 is all or nothing: b becomes true on a missing correct option or a
                // chosen wrong one. With correct bId 3 and wrong bId 4, answers "3" scores, while
                // "3,4" or null gives "0".
                if (typeCode.equalsIgnoreCase("11")) {
                    boolean b = false;
                    for (int j = 0; j < arrayList.size(); j++) {
                        Map<String, Object> detailInfo = (Map<String, Object>) arrayList.get(j);
                        if (((String) detailInfo.get("isAnswer")).equalsIgnoreCase("1")) {
                            int bId = (int) ((double) (Double) detailInfo.get("bId"));
                            if (exam.getAnswers() == null || !exam.getAnswers().contains("" + bId)) {
                                b = true;
                                break;
                            }
                        } else {
                            int bId = (int) ((double) (Double) detailInfo.get("bId"));
                            if (exam.getAnswers() != null && exam.getAnswers().contains("" + bId)) {
                                b = true;
                                break;
                            }
                        }
                    }
                    // Removing at i shifts the next question into slot i, so i-- keeps the loop
                    // from skipping it.
                    if (!b) {
                        exams.remove(i);
                        i--;
                        params.put("score", exam.getQuestionListModel().getScore());
                        score += exam.getQuestionListModel().getScore();
                    } else {
                        params.put("score", "0");
                    }
                } else {
                    // Types 10 and 12 score only when the whole answer string equals a correct
                    // option's bId. With correct bId 7, answers "7" scores and removes the
                    // question.
                    for (int j = 0; j < arrayList.size(); j++) {
                        Map<String, Object> detailInfo = (Map<String, Object>) arrayList.get(j);
                        if (((String) detailInfo.get("isAnswer")).equalsIgnoreCase("1")) {
                            int bId = (int) ((double) (Double) detailInfo.get("bId"));
                            if (exam.getAnswers() != null && exam.getAnswers().equalsIgnoreCase("" + bId)) {
                                params.put("score", exam.getQuestionListModel().getScore());
                                score += exam.getQuestionListModel().getScore();
                                exams.remove(i);
                                i--;
                                break;
                            } else {
                                // Written for each correct option that does not match; a later
                                // matching correct option overwrites it with the real score.
                                params.put("score", "0");
                            }
                        }
                    }
                }
            } else if (typeCode.equalsIgnoreCase("20")) {
                params.put("writeImgUrl", exam.getAnswers());
            } else if (typeCode.equalsIgnoreCase("30")) {
                params.put("singAudioUrl", exam.getAnswers());
            } else if (typeCode.equalsIgnoreCase("40")) {
                params.put("textVideoUrl", exam.getAnswers());
            } else if (typeCode.equalsIgnoreCase("50")) {
                if (exam.getAnswers() != null) {
                    // Blanks are stored joined by "*@*" and sent joined by single spaces; a null
                    // answer becomes "".
                    params.put("fillBlankVal", exam.getAnswers().replace("*@*", " "));
                } else {
                    params.put("fillBlankVal", "");
                }
            } else if (typeCode.equalsIgnoreCase("60")) {
                // Rhythm taps are comma-separated times made relative to the first.
                // "1000,1500,2300" uses base 1000, drops the zero and sends "500,1300,". A single
                // value "700" keeps base 0 and sends "700,".
                String answer = exam.getAnswers();
                System.out.println("StatusModel answer is " + answer);
                if (answer == null) {
                    params.put("rhythmBeatVal", answer);
                } else {
                    String[] answers = answer.split(",");
                    long time = 0;
                    if (answers.length > 1) {
                        time = Long.parseLong(answers[0]);
                    }
                    String answerTemp = "";
                    for (int k = 0; k < answers.length; k++) {
                        long number = Long.parseLong(answers[k]);
                        if (number >= time) {
                            number = number - time;
                            if (number != 0) {
                                answerTemp += number + ",";
                            }
                        }
                    }
                    params.put("rhythmBeatVal", answerTemp);
                }
            } else if (typeCode.equalsIgnoreCase("61")) {
                params.put("rhythmSingAudioUrl", exam.getAnswers());
            } else if (typeCode.equalsIgnoreCase("70")) {
                params.put("drawImgUrl", exam.getAnswers());
            } else if (typeCode.equalsIgnoreCase("90")) {
                params.put("lineIds", exam.getAnswers());
            } else if (typeCode.equalsIgnoreCase("130")) {
                params.put("declaimUrl", exam.getAnswers());
            } else if (typeCode.equalsIgnoreCase("80")) {

            } else if (typeCode.equalsIgnoreCase("140")) {

            }
            // Types 80 and 140 reach this point with only the id, version and type fields.
            jsonList.add(params);
        }
        System.out.println("list size is" + exams.size());
        Gson gson = new Gson();
        String answers = gson.toJson(jsonList);
        System.out.println("jsonData is " + answers);

        // jsonData holds the answer list as a JSON string, so it is nested as text inside the
        // outer JSON.
        Map<String, Object> data = new HashMap<>();
        data.put("jsonData", answers);
        // "level" sends paper type ACG with a null userSignId, and "beginExam" sends USER_SIGN
        // with the sign-up id. Any other view sets neither key.
        if (witchView.equalsIgnoreCase("level")) {
            data.put("paperType", "ACG");
            data.put("userSignId", null);
        } else if (witchView.equalsIgnoreCase("beginExam")) {
            data.put("paperType", "USER_SIGN");
            data.put("userSignId", userSignId);
        }
        // When reviewType is "1", the local score decides pass or fail against passScore truncated
        // to int: with passScore 60.0, a score of 60 gives 1 and 59 gives -1. Otherwise the status
        // is left null.
        if (examModel.getReviewType().equalsIgnoreCase("1")) {
            if (score >= (int) examModel.getPassScore()) {
                data.put("examStatus", 1);
            } else {
                data.put("examStatus", -1);
            }
        } else {
            data.put("examStatus", null);
        }

        data.put("paperId", examModel.getbId());
        data.put("endDateVal", endDate);
        data.put("paperVer", examModel.getPaperVer());
        data.put("startDateVal", resulrTime);
        data.put("uid", Tools.getLoginUser(NewExamActivityNoSlideSubmit.this).getId());
        // Concatenates the raw stored start time, examId, userSignId and the user id, with no
        // separators.
        String resultstr = ((StatusModel) examTimeList.get(0)).getStartTime() + examId + userSignId + Tools.getLoginUser(NewExamActivityNoSlideSubmit.this).getId();
        data.put("userPaperUuid", resultstr);
        String userPaperJson = gson.toJson(data);
        System.out.println("jsonData is " + userPaperJson);
        // The encrypted string becomes the request body, while the plain userPaperJson goes to the
        // file upload.
        String json_aes_params = Tools.JsonToAesParams(userPaperJson, rgKey);
        final String jsonParams = userPaperJson;
        // The upload runs on its own thread. Looper.prepare lets code called there create
        // Handlers, and Looper.loop then keeps that thread processing its message queue.
        if (witchView.equalsIgnoreCase("beginExam")) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Looper.prepare();

                    answerOss(jsonParams, ticketNum, examModel.getbId() + "", userSignId);
                    Looper.loop();//进入loop中的消息循环
                }
            }).start();
        } else if (witchView.equalsIgnoreCase("level")) {
            // The "level" path uses the formatted start time with spaces, dashes and colons
            // removed, which gives yyyyMMddHHmmss digits. If the earlier format step failed, the
            // raw millisecond string passes through unchanged.
            final String ticket_Num = resulrTime.replace(" ", "").replace("-", "").replace(":", "");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    answerOss(jsonParams, ticket_Num, examModel.getbId() + "", Tools.getLoginUser(NewExamActivityNoSlideSubmit.this).getId());
                    Looper.loop();//进入loop中的消息循环
                }
            }).start();
        }

        RequestBody dataBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json_aes_params);
        // Token, app name, access key id, environment, version name, currentTime and its signature
        // go as separate arguments, with the encrypted body last.
        Call<SaveUserPaperResult> upload = request.saveUserPaper(Tools.getLoginUser(NewExamActivityNoSlideSubmit.this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(NewExamActivityNoSlideSubmit.this), currentTime, Tools.getSignature(this, currentTime), dataBody);

        // Retrofit on Android delivers these callbacks on the main thread, so views and activities
        // can be started here.
        upload.enqueue(new Callback<SaveUserPaperResult>() {
            @Override
            public void onResponse(Call<SaveUserPaperResult> call, Response<SaveUserPaperResult> response) {
                LoadDialogUtils.closeDialog(mDialog);
                // A null body only closes the loading dialog, with no message to the user.
                if (response.body() == null) {
                    return;
                }
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    // Only on code 0 are stored answers, the exam time and the contents of the app
                    // files directory deleted. A failed code keeps them, so a new submit can
                    // rebuild the same paper.
                    Tools.deleteAnswers(NewExamActivityNoSlideSubmit.this, "" + examId, userSignId);
                    Tools.deleteExamTime(NewExamActivityNoSlideSubmit.this, "" + examId, userSignId);
                    System.out.println("===================成功======================");
                    final String dir = getBaseContext().getFilesDir().getPath();

                    Tools.deleteFolderFile(dir, true);
                    // Locally reviewed papers open the score report with the remaining unscored
                    // questions and the score. Others open the waiting page.
                    if (examModel.getReviewType().equalsIgnoreCase("1")) {
                        Intent intent = new Intent(NewExamActivityNoSlideSubmit.this, TestScoreReportActivity.class);
                        intent.putExtra("wrong", exams);
                        intent.putExtra("score", "" + score);
                        intent.putExtra("dir", NewExamActivityNoSlideSubmit.this.dir);
                        intent.putExtra("witchView", "Test");

                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(NewExamActivityNoSlideSubmit.this, TestWaitingActivity.class);
                        intent.putExtra("witchView", witchView);
                        startActivity(intent);
                    }
                } else {
                    System.out.println("===================失败======================" + response.body().getCode());
                    Tools.resultErrorMessage(response, NewExamActivityNoSlideSubmit.this);
                }
            }

            @Override
            public void onFailure(Call<SaveUserPaperResult> call, Throwable throwable) {
                System.out.println("保存失败了");
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(NewExamActivityNoSlideSubmit.this);
            }
        });
    }

    /**
     * Runs on the thread started by submitData. It writes jsonData to a file keyed by userSignId,
     * then uploads from the app files directory using credentials read from preferences. The
     * userPaperUuid parameter is only printed here.
     */
    public void answerOss(String jsonData, String userPaperUuid, String paperId, String userSignId) {
        System.out.println("+++++++++++++++ticketNum is" + userPaperUuid);
        System.out.println("+++++++++++++++userSignId is" + userSignId);
        Tools.writeFileData(NewExamActivityNoSlideSubmit.this, userSignId, jsonData);
        Tools.getOSS(this);
        // The credentials are read right after Tools.getOSS from the "userData" preferences;
        // missing keys default to "".
        SharedPreferences userDate = getSharedPreferences("userData", Context.MODE_PRIVATE);
        String accessKeyId = userDate.getString("accessKeyId", "");
        String accessKeySecret = userDate.getString("accessKeySecret", "");
        userDate.getString("expiration", "");
        userDate.getString("requestId", "");
        String securityToken = userDate.getString("securityToken", "");
        System.out.println("accessKeyId is " + accessKeyId);

        Tools.uploadFile(NewExamActivityNoSlideSubmit.this, accessKeyId, accessKeySecret, securityToken, paperId, userSignId, getBaseContext().getFilesDir().getPath(), "");
    }

    /**
     * Unpacks the paper archive when its folder is absent, otherwise parses it directly. Either
     * way ExamList is filled before onCreate continues.
     */
    private void initExamData(String dir) {
        // 本地尚未解压时先解压试卷压缩包
        final String dirRoot = getBaseContext().getFilesDir().getPath();
        if (!Tools.fileIsExists(dirRoot + "/" + dir)) {
            String fileName = dir + ".zip";
            unzipExamFile(dirRoot, fileName, dir);
        } else {
            checkExamNotDownload(dirRoot, dir);
        }
    }

    @Override
    protected void onStop() {
        stopListTimer();
        stopTimeTimer();
        super.onStop();
    }

    /**
     * Unzips dirPath/fileName into dirPath/dir and then parses it. It is called from onCreate on
     * the main thread, where runOnUiThread runs its task at once, so the dialog opens before the
     * unzip starts.
     */
    public void unzipExamFile(final String dirPath, final String fileName, final String dir) {
        // The loading dialog is opened and closed on the main thread, in the order they are asked
        // for, so the close always finds it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mDialog = LoadDialogUtils.createLoadingDialog(NewExamActivityNoSlideSubmit.this, "加载题目中...");
            }
        });

        // The catch also covers checkExamNotDownload, so a decrypt or parse failure shows the same
        // toast and finishes the activity.
        try {
            Tools.unzipFile(dirPath + "/" + fileName, dirPath + "/" + dir);
            checkExamNotDownload(dirPath, dir);

        } catch (Exception e) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Tools.showToast(NewExamActivityNoSlideSubmit.this, "题目解析失败,请重试");
                    NewExamActivityNoSlideSubmit.this.finish();
                }
            });

        } finally {
            // Runs after both success and failure, so the loading dialog is closed either way.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LoadDialogUtils.closeDialog(mDialog);
                }
            });
        }
    }

    /**
     * Decrypts the paper's content.json and rebuilds ExamList. For each question it creates an
     * Exam, and for each group it counts how many questions already have a non-empty stored
     * answer.
     */
    public void checkExamNotDownload(final String dirPath, final String dir) {
        ExamList = new ArrayList<>();

        String content = Tools.ReadTxtFile(dirPath + "/" + dir + "/" + "content.json");
        // The paper key is the first 16 characters of md5(PaperSecret + the paper's bId). It does
        // not depend on the login token, so it stays the same across sessions.
        String md5Paper = EncryptUtils.md5(URLUtils.PaperSecret + examModel.getbId());
        String rgKey = md5Paper.substring(0, 16);
        String decrypt = EncryptUtils.decrypt(rgKey, content);
        Gson gson = new Gson();
        ExamModel model = gson.fromJson(decrypt, ExamModel.class);
        for (int i = 0; i < model.getGroupList().size(); i++) {
            GroupListModel groupModel = (GroupListModel) model.getGroupList().get(i);
            ArrayList questionlist = groupModel.getQuestionList();
            System.out.println("questionlist size is " + questionlist.size());
            NewExam EXAM = new NewExam();
            EXAM.setText(groupModel.getMsg());
            EXAM.setGroupId(groupModel.getbId());
            int answerCount = 0;
            ArrayList<Exam> list = new ArrayList<>();

            // Group total is the sum of its question scores: questions worth 5, 5 and 10 give 20.
            long examScore = 0;
            for (int j = 0; j < questionlist.size(); j++) {
                QuestionListModel questionListModel = (QuestionListModel) questionlist.get(j);
                examScore += questionListModel.getScore();
                String question = questionListModel.getQuestionDto().getQuestion();
                StringQuestionModel questionModel = gson.fromJson(question, StringQuestionModel.class);
                System.out.println("questionListModel.getQuestionId() is " + questionListModel.getQuestionId());
                Exam exam = new Exam();
                exam.setGroupId(groupModel.getbId());
                exam.setbId(questionListModel.getbId());
                exam.setQuestionId(questionListModel.getQuestionId());
                exam.setQuestionListModel(questionListModel);
                exam.setSavePath(dirPath);
                exam.setDir(dir);
                exam.setText(questionModel.getMsg());
                // Every question starts at status "-1" with sizes "0"; upload progress is later
                // tracked in the local store.
                exam.setStatus("-1");
                exam.setTotalSize("0");
                exam.setCurrentSize("0");
                list.add(exam);

                // A question counts as answered only when the first matching stored row has
                // non-null, non-empty answers.
                ArrayList<StatusModel> answers = Tools.selectWithExamIdAndTestId(this, "" + examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId);
                System.out.println("answers.size() is " + answers.size());
                if (answers.size() > 0) {
                    if (((StatusModel) answers.get(0)).getAnswers() != null && !((StatusModel) answers.get(0)).getAnswers().equalsIgnoreCase("")) {
                        answerCount++;
                    }
                }

            }
            EXAM.setExamNum(questionlist.size());
            EXAM.setExamScore(examScore);
            EXAM.setExams(list);
            EXAM.setAnswerCount(answerCount);
            ExamList.add(EXAM);
        }
    }

    /**
     * Opens the question page for the tapped group unless the timer text shows "00:00:00" on a
     * timed exam.
     */
    public void answerButtonOnClick(View view) {

        // An examTime of "-1" skips the timeout block. Otherwise a zero countdown shows the
        // timeout dialog instead of opening questions.
        if (examLeftTime.getText().toString().equalsIgnoreCase("00:00:00") && !examTime.equalsIgnoreCase("-1")) {
            showDialog();
            return;
        }else{
            // Each group's button carries its NewExam as the view tag; a tag of any other type
            // would fail the cast.
            NewExam newExam = (NewExam) view.getTag();
            System.out.println("newExam.getExams().size() is " + newExam.getExams().size());

            newExam.getExams();

            Intent intent = new Intent(NewExamActivityNoSlideSubmit.this, TestBGActivity.class);
            intent.putExtra("newExam", newExam);
            intent.putExtra("dir", dir);
            intent.putExtra("examId", examId);
            intent.putExtra("examTime", examTime);
            intent.putExtra("userSignId", userSignId);
            intent.putExtra("examModel", examModel);
            intent.putExtra("selectType", selectType);
            intent.putExtra("ticketNum", ticketNum);
            // The question page gets the same exam extras this screen received, plus buttonType
            // "1".
            intent.putExtra("buttonType", "1");
            startActivity(intent);


        }
    }
    Handler listhandler;
    Handler timehandler;
    AlertDialog dialog;

    /**
     * The field dialog guards against stacking: while one timeout dialog is open, further calls
     * return at once.
     */
    private void showDialog() {
        TextView content;        //内容
        Button negativeButton;      //取消按钮
        if(dialog != null){
            return;
        }
        //加载自己定义好的布局
        View view = LayoutInflater.from(this).inflate(R.layout.one_opinion_dialog_layout, null, false);
        //创建一个带有自定义布局的AlertDialog,会解析布局，并且生产，但是dialog默认还是不会显示，等dialog.show()执行完毕之后才会显示，也就是在执行的时候才会显示
        dialog = new AlertDialog.Builder(this).setView(view).create();
        //获取到布局里面的TextView控件
        content = (TextView) view.findViewById(R.id.alert_content_text);
        //设置要显示的内容
        content.setText("当前考试已超时，不可再进行答题，点击提交已上传本场考试");
        content.setTextSize(15);
        //获取到布局里面的按钮
        negativeButton = (Button) view.findViewById(R.id.btn_cancel_high_opion);
        negativeButton.setText("确定");
        //点击触发的事件，点击的时候使弹出框消失
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field after dismiss lets a later timeout show the dialog again.
                dialog.dismiss();
                dialog = null;
            }
        });
        dialog.show();
        // Width is three quarters of the display, divided before multiplying: a 1080-pixel width
        // gives 1080 / 4 = 270, times 3 = 810.
        dialog.getWindow().setLayout((getWindowManager().getDefaultDisplay().getWidth()) / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The local dialog here shadows the field, so opening or closing the submit dialog never
     * affects showDialog's guard.
     */
    private void showSubmitDialog() {
        TextView title;//标题
        TextView content;
        Button positiveButton;      //确定按钮
        Button negativeButton;      //取消按钮
        //加载自己定义好的布局
        View view = LayoutInflater.from(this).inflate(R.layout.high_opinion_dialog_layout, null, false);
        //创建一个带有自定义布局的AlertDialog,会解析布局，并且生产，但是dialog默认还是不会显示，等dialog.show()执行完毕之后才会显示，也就是在执行的时候才会显示
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        //获取到布局里面的TextView控件
        title = (TextView) view.findViewById(R.id.alert_Title_text);
        content = (TextView) view.findViewById(R.id.alert_content_text);
        //设置要显示的内容
        title.setText("提示");
        // "examList" marks a mock exam: its text says the submit does not affect results, and
        // confirming only finishes the screen.
        if (witchView.equalsIgnoreCase("examList")) {
            content.setText("本次为模拟考，提交后不会影响考试结果，点击提交完成流程");
        } else {
            content.setText("确认结束考试，确认后不可再次进入");
        }

        //获取到布局里面的按钮
        negativeButton = (Button) view.findViewById(R.id.btn_cancel_high_opion);
        negativeButton.setText("取消");
        positiveButton = view.findViewById(R.id.btn_agree_high_opion);
        positiveButton.setText("确认");
        //点击触发的事件，点击的时候使弹出框消失
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The dialog is dismissed before sortData runs, so a refused submit (video still
        // uploading) leaves only the toast.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (witchView.equalsIgnoreCase("examList")) {
                    finish();
                } else {
                    sortData();
                }
            }
        });
        dialog.show();
        dialog.getWindow().setLayout((getWindowManager().getDefaultDisplay().getWidth()) / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Passes the paper id from examModel, not the examId field.
     */
    public void helpButtonOnClick(View view) {
        jobUserInfo(examModel.getbId());
    }

    /**
     * The examId parameter shadows the field and is sent as paperId together with the user id,
     * encrypted with a key from token and time as in submitData.
     */
    public void jobUserInfo(long examId) {
        mDialog = LoadDialogUtils.createLoadingDialog(NewExamActivityNoSlideSubmit.this, "");
        final Context context = NewExamActivityNoSlideSubmit.this;

        String currentTime = "" + System.currentTimeMillis();
        String md5Token = EncryptUtils.md5(Tools.getLoginUser(NewExamActivityNoSlideSubmit.this).getToken() + currentTime);
        final String rgKey = md5Token.substring(0, 16);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(rgKey))
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        Map<String, String> params = new HashMap<>();
        params.put("uid", Tools.getLoginUser(context).getId());
        params.put("paperId", "" + examId);
        Gson gson = new Gson();
        String info = gson.toJson(params);
        String json_aes_params = Tools.JsonToAesParams(info, rgKey);
        RequestBody jsonBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json_aes_params);
        Call<jobUserInfoResult> upload = request.jobUserInfo(Tools.getLoginUser(context).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(context), currentTime, Tools.getSignature(this, currentTime), jsonBody);
        upload.enqueue(new Callback<jobUserInfoResult>() {
            @Override
            public void onResponse(Call<jobUserInfoResult> call, Response<jobUserInfoResult> response) {
                LoadDialogUtils.closeDialog(mDialog);
                if (response.body() == null) {
                    return;
                }
                // On code 0 it shows a dialog with the contact name and phone and keeps the phone
                // for copyOnClick. Other codes go to the shared error handler.
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    View view = LayoutInflater.from(context).inflate(R.layout.help_opinion_dialog_layout, null, false);

                    final AlertDialog helpdialog = new AlertDialog.Builder(context).setView(view).create();

                    TextView teacher = (TextView) view.findViewById(R.id.teacher);
                    teacher.setText(response.body().getData().getUserName());
                    TextView phone = (TextView) view.findViewById(R.id.phone);
                    phone.setText(response.body().getData().getPhone());
                    copyPhone = response.body().getData().getPhone();

                    Button back = view.findViewById(R.id.btn_agree_high_opion);
                    back.setText("返回");
                    //点击触发的事件，点击的时候使弹出框消失
                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            helpdialog.dismiss();
                        }
                    });
                    helpdialog.show();
                    helpdialog.getWindow().setLayout((getWindowManager().getDefaultDisplay().getWidth()) / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    System.out.println("-------------------onerror");
                    Tools.resultErrorMessage(response, NewExamActivityNoSlideSubmit.this);
                }
            }

            @Override
            public void onFailure(Call<jobUserInfoResult> call, Throwable throwable) {
                System.out.println("-------------------onFailure");
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(context);
            }
        });
    }

    /**
     * Copies the phone from the last successful help lookup under the label "phone".
     */
    public void copyOnClick(View b) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        //创建ClipData对象
        ClipData clipData = ClipData.newPlainText("phone", copyPhone);
        //添加ClipData对象到剪切板中
        cm.setPrimaryClip(clipData);
        Tools.showToast(this, "复制成功");
    }

    /**
     * Back returns false without calling super, so the Activity's default back handling in
     * onKeyDown is skipped. Other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
