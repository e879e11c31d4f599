/*
 * Shows the exam's question overview and, when the student confirms or the allowed time has
 * passed, merges the locally stored answers into the paper's questions and posts them to the
 * save-user-paper endpoint. onCreate decrypts the paper content into ExamList, which
 * showSubmitDialog reads to count unanswered questions and sortData flattens before calling
 * submitData, where each answer is reshaped by its question type code. onStart restarts two
 * timers: a one-second tick that advances the field current against the stored start time and
 * posts message 1 or 2 to handler, and a sync timer whose getNowTime calls replace current with
 * server time. The flag isAutoFinished, set from handler, decides whether submit shows the confirm
 * dialog or submits directly, and whether tapping a question opens it.
 */
package com.aldetia.artplatform.ui.newexam;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.exam.WebSocketService;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.model.GroupListModel;
import com.aldetia.artplatform.ui.model.QuestionListModel;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.model.StringQuestionModel;
import com.aldetia.artplatform.ui.result.NowResult;
import com.aldetia.artplatform.ui.result.SaveUserPaperResult;
import com.aldetia.artplatform.ui.test.TestBGActivity;
import com.aldetia.artplatform.ui.utils.BaseActivity;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.DateTools;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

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
 * Implements ExamQuestionSelectCallback so the embedded question grid reports taps through
 * onQuestionSelectCallback.
 */
public class NewExamNoSlideSubmitActivity extends BaseActivity implements ExamQuestionSelectCallback {

    /**
     * Holds one NewExam per group of the paper content, each with one Exam per question, in file
     * order; initExamList replaces it, and sortData and showSubmitDialog flatten it.
     */
    private List<NewExam> ExamList = new ArrayList<>();
    private RelativeLayout progress_layout;
    private com.aldetia.artplatform.ui.newexam.ExamQuestionSelectView examQuestionSelectView;
    private Dialog mDialog;
    private int score = 0;
    /**
     * Clock in milliseconds that the countdown measures against the stored start time; seeded from
     * device time, stepped by 1000 on each tick, and overwritten by server time whenever
     * getNowTime gets a body, so it is written from the timer thread and from the Retrofit
     * callback.
     */
    private long current;
    private Timer countDowntimer;
    private Timer synTimer;
    /**
     * Allowed duration in milliseconds counted from the stored start time, not an absolute moment;
     * startTestBGTimer computes it.
     */
    private long endTime;
    /**
     * Remaining milliseconds, refreshed on each tick while time is left.
     */
    private long leftTime;
    /**
     * Becomes true on the first tick that finds the duration used up, and returns to false if a
     * later tick finds time left again, for example after server time moves current back.
     */
    private boolean isAutoFinished = false;
    /**
     * Timer tasks run on background threads, so they post messages here instead of touching views;
     * created with the no-argument constructor, it runs on the looper of the thread that builds
     * the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Looked up on every message rather than cached in a field.
            TextView finishedContent = findViewById(R.id.finished_content);
            switch (msg.what) {
                // Time remains: hide the end notice and bring back the back button.
                case 1:
                    finishedContent.setText("");
                    finishedContent.setVisibility(View.GONE);
                    findViewById(R.id.nav_back).setVisibility(View.VISIBLE);
                    isAutoFinished = false;
                    break;
                // Time is up: show the end notice, hide the back button and switch submit to
                // direct submission.
                case 2:
                    // The notice tells the student the exam has ended and to tap end exam once all
                    // answers have finished uploading.
                    finishedContent.setText("当前考试已结束，答题全部上传完毕后请点击\n" +
                            "结束考试上传考试结果。");
                    finishedContent.setVisibility(View.VISIBLE);
                    findViewById(R.id.nav_back).setVisibility(View.GONE);
                    isAutoFinished = true;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebSocketService.sendMessage(WebSocketService.HEART,"NewExamNoSlideSubmitActivity onCreate",null,-1);
        setContentView(R.layout.activity_new_exam_no_slide_submit);
        Tools.getPersistentObject();

        progress_layout = findViewById(R.id.progress_layout);
        // The grid gets the current exam and its directory, and this activity as the callback that
        // receives taps.
        examQuestionSelectView = new com.aldetia.artplatform.ui.newexam.ExamQuestionSelectView(
                NewExamNoSlideSubmitActivity.this,
                MyApplication.getInstance().getMyExam().getDir(),
                MyApplication.getInstance().getMyExam(), null, this);

        progress_layout.addView(examQuestionSelectView.initView());

        // ExamList must be filled here, before submit can run, because both the dialog and
        // sortData read it.
        initExamList(URLUtils.SAVEPATH, MyApplication.getInstance().getMyExam().getDir());
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebSocketService.sendMessage(WebSocketService.HEART,"NewExamNoSlideSubmitActivity onStart",null,-1);
        // Closing first keeps a repeated onStart from leaving an earlier pair of timers running
        // next to the new ones.
        closeTimers();
        startTestBGTimer();
    }

    @Override
    public void onResume() {
        WebSocketService.sendMessage(WebSocketService.HEART,"NewExamNoSlideSubmitActivity onResume",null,-1);
        // Token expiry is checked on each resume before the screen is shown again.
        Tools.checkTokenExpiry(this);
        super.onResume();
    }

    /**
     * Takes a View so it can serve as a click handler; before time runs out the student must
     * confirm in a dialog, after it runs out the answers go straight to sortData.
     */
    public void submit(View view) {
        if (!isAutoFinished) {
            showSubmitDialog();
        } else {
            sortData();
        }
    }

    /**
     * Blocks submission while any stored record has a non-blank status other than "1": statuses
     * "1", "" and null pass, while "0" stops it with a toast saying a question is still uploading
     * and the exam can end only after the upload completes. It then copies stored answers onto the
     * flattened Exam list and hands it to submitData.
     */
    public void sortData() {
        ArrayList<StatusModel> arrayList = Tools.selectWithExamId(NewExamNoSlideSubmitActivity.this,
                "" + MyApplication.getInstance().getMyExam().getExamModel().getbId(), "" + MyApplication.getInstance().getMyExam().getId());
        boolean isUploading = false;

        for (int i = 0; i < arrayList.size(); i++) {
            System.out.println("arrayList is " + arrayList.get(i).toString());
            if (arrayList.get(i).getStatus() != null
                    && !arrayList.get(i).getStatus().trim().equalsIgnoreCase("")
                    && !arrayList.get(i).getStatus().trim().isEmpty()
                    && !arrayList.get(i).getStatus().equalsIgnoreCase("1")) {
                System.out.println("------- 当前有题目正在上传  is " + arrayList.get(i));
                isUploading = true;
                break;
            }
        }

        if (isUploading) {
            Tools.showToast(NewExamNoSlideSubmitActivity.this, "当前有题目正在上传，请上传完成后结束考试");
            return;
        }

        // Groups first, then questions within each group; this order becomes the order of the
        // jsonData list sent to the server.
        ArrayList<Exam> exams = new ArrayList<>();
        for (int i = 0; i < ExamList.size(); i++) {
            for (int j = 0; j < ExamList.get(i).getExams().size(); j++) {
                exams.add(ExamList.get(i).getExams().get(j));
            }
        }
        System.out.println("exams size is " + exams.size());
        for (int i = 0; i < exams.size(); i++) {
            for (int j = 0; j < arrayList.size(); j++) {
                // Matching on both questionId and paper question bId keeps two paper entries with
                // the same questionId apart; the first matching record wins, and an exam without a
                // record keeps whatever answer it already had.
                if (exams.get(i).getQuestionId().equalsIgnoreCase(arrayList.get(j).getQuestionId())
                        && exams.get(i).getbId().equalsIgnoreCase(arrayList.get(j).getbId())) {
                    exams.get(i).setAnswers(arrayList.get(j).getAnswers());
                    break;
                }
            }
        }

        for (int i = 0; i < exams.size(); i++) {
            System.out.println("exams answer is " + exams.get(i));
        }
        submitData(exams);
    }

    @SuppressLint("SimpleDateFormat")
    public void submitData(ArrayList<Exam> arrayList) {
        WebSocketService.sendMessage(WebSocketService.SUBMIT,"NewExamNoSlideSubmitActivity /api/app/paper/saveUserPaper",null,-1);
        score = 0;
        // The start time comes from the first stored exam-time row and is a millisecond string,
        // converted to text through DateTools.
        ArrayList<StatusModel> timeList = Tools.selectExamTimeWithExamIdUserSignId(NewExamNoSlideSubmitActivity.this,
                "" + MyApplication.getInstance().getMyExam().getExamModel().getbId(), "" + MyApplication.getInstance().getMyExam().getId());
        String startDateVal = DateTools.longToString
                (Long.parseLong(timeList.get(0).getStartTime()), "yyyy-MM-dd HH:mm:ss");

        // The loading dialog opened here is closed in both Retrofit callbacks.
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        Gson gson;
        String nowTime = "" + System.currentTimeMillis();
        // The AES key is the first 16 characters of the MD5 of token plus nowTime; the same
        // nowTime goes to saveUserPaper and getSignature, so key, header and signature all derive
        // from one timestamp. The converter gets the key so it can read the response.
        String aesSign = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + nowTime).substring(0, 16);
        aesSign = aesSign.substring(0, 16);
        final String finalAesSign = aesSign;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(finalAesSign))
                .build();

        PostRequest_Interface pri = retrofit.create(PostRequest_Interface.class);

        ArrayList<Map<String, Object>> list = new ArrayList<>();

        // End time is the device clock at submission, formatted in GMT+08 whatever the device zone
        // is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String endDateVal = sdf.format(new Date());

        // Each map carries paperQuestionId, questionId, questionVer and questionType, plus one
        // answer key picked by type code; a code not handled below adds no answer key at all.
        for (int i = 0; i < arrayList.size(); i++) {
            Exam exam = arrayList.get(i);
            Map<String, Object> map = new HashMap<>();
            map.put("paperQuestionId", exam.getbId());
            map.put("questionId", exam.getQuestionId());
            map.put("questionVer", exam.getQuestionListModel().getQuestionVer());
            map.put("questionType", exam.getQuestionListModel().getQuestionDto().getTypeCode());

            String type = exam.getQuestionListModel().getQuestionDto().getTypeCode();
            if (type.equalsIgnoreCase("10") || type.equalsIgnoreCase("12") || type.equalsIgnoreCase("11")) {
                map.put("selectIds", exam.getAnswers());
            } else if (type.equalsIgnoreCase("20")) {
                map.put("writeImgUrl", exam.getAnswers());
            } else if (type.equalsIgnoreCase("30")) {
                map.put("singAudioUrl", exam.getAnswers());
            } else if (type.equalsIgnoreCase("40")) {
                map.put("textVideoUrl", exam.getAnswers());
            } else if (type.equalsIgnoreCase("50")) {
                // Fill-in answers are joined by "#@#"; an answer made only of separators and
                // spaces is sent as empty, so "#@# #@#" becomes "" while "a#@#" is sent unchanged.
                if (exam.getAnswers() != null && !exam.getAnswers().trim().equalsIgnoreCase("")
                        && !exam.getAnswers().trim().isEmpty()) {
                    if (exam.getAnswers().replace("#@#", " ").trim().isEmpty()) {
                        map.put("fillBlankVal", "");
                    } else {
                        map.put("fillBlankVal", exam.getAnswers());
                    }
                } else {
                    map.put("fillBlankVal", "");
                }
            } else if (type.equalsIgnoreCase("60")) {
                // A comma list of longs: with two or more values the first is the base and later
                // values are sent as offsets from it, dropping values equal to or below the base.
                // "1000,1500,2300" gives "500,1300,"; a single value "1500" uses base 0 and gives
                // "1500,". Null or blank is sent as it is.
                String answers = exam.getAnswers();
                if(answers != null && !answers.trim().equalsIgnoreCase("") && !answers.trim().isEmpty()) {
                    String[] splitArr = answers.split(",");
                    long testBG = 0;
                    if(splitArr.length > 1){
                        testBG = Long.parseLong(splitArr[0]);
                    }else{
                        testBG = 0;
                    }
                    String str = "";
                    for(int k = 0; k < splitArr.length; k++){
                        long temp = Long.parseLong(splitArr[k]);
                        if(temp >= testBG) {
                            if (temp - testBG == 0) {
                                continue;
                            }
                            str += (temp - testBG) + ",";
                        }else{
                            continue;
                        }
                    }
                    map.put("rhythmBeatVal", str);
                }else{
                    map.put("rhythmBeatVal", answers);
                }
            } else if (type.equalsIgnoreCase("61")) {
                map.put("rhythmSingAudioUrl", exam.getAnswers());
            } else if(type.equalsIgnoreCase("70")){
                map.put("drawImgUrl", exam.getAnswers());
            } else if (type.equalsIgnoreCase("91")) {
                if (exam.getAnswers() != null && !exam.getAnswers().trim().equalsIgnoreCase("")
                        && !exam.getAnswers().trim().isEmpty()) {
                    System.out.println("------------exam.getAnswers() is " + exam.getAnswers());
                    //[{"selectId":143,"answerId":144},{"selectId":144,"answerId":143}]
                    gson = new Gson();
                    List<Map<String, Object>> listmap = gson.fromJson(exam.getAnswers(), ArrayList.class);
                    List<Map<String, Object>> leftNewListMap = new ArrayList<>();
                    System.out.println("------------answerList is " + listmap.size());
                    // Pairs are grouped by selectId in order of first appearance:
                    // [{1,5},{2,6},{1,7}] becomes left [{selectId 1, answerIds "5,7"}, {selectId
                    // 2, answerIds "6"}]. Later pairs with the same selectId are removed from
                    // listmap so the outer loop does not group them twice.
                    for (int i1 = 0; i1 < listmap.size(); i1++) {
                        Map<String, Object> objectMap = listmap.get(i1);
                        int selectId = ((Double) ((Double) (objectMap.get("selectId")))).intValue();
                        int answerId = ((Double) ((Double) (objectMap.get("answerId")))).intValue();

                        String str = answerId + "";

                        for (int j = i1 + 1; j < listmap.size(); j++) {
                            Map<String, Object> map1 = listmap.get(j);
                            int selectId1 = ((Double) ((Double) (map1.get("selectId")))).intValue();
                            int answerId1 = ((Double) ((Double) (map1.get("answerId")))).intValue();

                            if (selectId == selectId1) {
                                str = str + "," + answerId1;
                                listmap.remove(j);
                                // Stepping back after remove keeps the element that shifted into
                                // position j from being skipped.
                                j -= 1;
                            }
                        }

                        Map<String, Object> leftNewMap = new HashMap<>();
                        leftNewMap.put("selectId", selectId);
                        leftNewMap.put("answerIds", str);
                        leftNewListMap.add(leftNewMap);

                        System.out.println("-------selectId is " + selectId + " answerId is" + str);
                    }

                    Map<String, Object> newmap = new HashMap<>();
                    newmap.put("left", leftNewListMap);

                    // The grouped result is sent as a JSON string under connectVal, wrapped as an
                    // object with the single key left.
                    String jsonAnswer = gson.toJson(newmap);

                    System.out.println("-------------jsonAnswer is " + jsonAnswer);
                    map.put("connectVal", jsonAnswer);
                } else {
                    map.put("connectVal", exam.getAnswers());
                }
            } else if (type.equalsIgnoreCase("130")) {
                map.put("declaimUrl", exam.getAnswers());
            } else if (type.equalsIgnoreCase("80")) {
                map.put("answer", exam.getAnswers());
            } else if (type.equalsIgnoreCase("150")) {
                map.put("beatVal", exam.getAnswers());
            } else if (type.equalsIgnoreCase("140")) {
                if (exam.getAnswers() != null && !exam.getAnswers().trim().equalsIgnoreCase("")
                        && !exam.getAnswers().trim().isEmpty()) {
                    // Three parts joined by "@@@" (image URL, code, page); a part holding the text
                    // "null" is sent as empty, so "u@@@null@@@3" gives "u", "" and "3".
                    String imageCodePage = exam.getAnswers();
                    String[] arr = imageCodePage.split("@@@");
                    map.put("guideImgUrl", arr[0].equalsIgnoreCase("null") ? "" : arr[0]);
                    map.put("guideCode", arr[1].equalsIgnoreCase("null") ? "" : arr[1]);
                    map.put("guidePage", arr[2].equalsIgnoreCase("null") ? "" : arr[2]);
                } else {
                    map.put("guideImgUrl", "");
                    map.put("guideCode", "");
                    map.put("guidePage", "");
                }
            } else if (type.equalsIgnoreCase("160")) {
                // Entries are separated by "##@@##" and each is "selectId#@#remark";
                // "3#@#note##@@##5" splits into "3#@#note" and "5", which pass through
                // Tools.trimArray and then become maps with an empty remark where none is given.
                List<Map<String, String>> maplist = new ArrayList<>();
                if (exam.getAnswers() != null && !exam.getAnswers().trim().equalsIgnoreCase("")
                        && !exam.getAnswers().trim().isEmpty()) {
                    String[] q = null;
                    if (exam.getAnswers().contains("##@@##")) {
                        String[] arr = exam.getAnswers().split("##@@##");

                        q = Tools.trimArray(arr);

                        for (int k = 0; k < q.length; k++) {
                            System.out.println("----------arr k is " + q[k]);
                            String[] t = q[k].split("#@#");
                            Map<String, String> m = new HashMap<>();
                            m.put("selectId", t[0]);
                            if (t.length > 1) {
                                m.put("remark", t[1]);
                            } else {
                                m.put("remark", "");
                            }

                            maplist.add(m);
                        }

                    } else {
                        // Without the entry separator the whole answer is treated as one selectId
                        // with an optional remark.
                        String[] arr = exam.getAnswers().split("#@#");

                        q = Tools.trimArray(arr);
                        Map<String, String> m = new HashMap<>();
                        m.put("selectId", q[0]);
                        if (q.length > 1) {
                            m.put("remark", q[1]);
                        } else {
                            m.put("remark", "");
                        }
                        maplist.add(m);

                    }

                    map.put("surveyVal", maplist);
                } else {
                    // A blank answer sends surveyVal as an empty string rather than an empty list.
                    map.put("surveyVal", "");
                }
            } else if (type.equalsIgnoreCase("170")) {
                map.put("dragVal", exam.getAnswers());
            }
            list.add(map);
        }
        System.out.println("list size is" + arrayList.size());
        gson = new Gson();
        String json = gson.toJson(list);
        System.out.println("jsonData is " + json);

        // jsonData holds the per-question list as a JSON string nested inside this outer JSON
        // object.
        Map<String, Object> map = new HashMap<>();
        map.put("jsonData", json);
        map.put("paperType", "USER_SIGN");
        map.put("userSignId", MyApplication.getInstance().getMyExam().getId());
        map.put("examStatus", null);

        map.put("paperId", MyApplication.getInstance().getMyExam().getExamModel().getbId());
        map.put("endDateVal", endDateVal);
        map.put("paperVer", MyApplication.getInstance().getMyExam().getExamModel().getPaperVer());

        map.put("startDateVal", startDateVal);
        map.put("uid", Tools.getLoginUser(this).getId());
        // Start time, paper bId, exam id and user id are concatenated with no separator, so a
        // retry with the same stored start time produces the same value.
        map.put("userPaperUuid", timeList.get(0).getStartTime() +
                MyApplication.getInstance().getMyExam().getExamModel().getbId() + MyApplication.getInstance().getMyExam().getId() +
                Tools.getLoginUser(this).getId());
        gson = new Gson();
        String jsonParams = gson.toJson(map);
        System.out.println("jsonData is " + jsonParams);
        // The whole parameter JSON is encrypted with the same key before becoming the request
        // body.
        RequestBody params = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                Tools.JsonToAesParams(jsonParams, finalAesSign));

        Call<SaveUserPaperResult> call = pri.saveUserPaper(Tools.getLoginUser(this).getToken(),
                URLUtils.APP_NAME, URLUtils.AccessKeyId,
                URLUtils.ENV, Tools.getVersionName(this), nowTime, Tools.getSignature(this, nowTime), params);

        // Only code 0 counts as success; this activity is not finished on success, and a null body
        // just closes the loading dialog without a message.
        call.enqueue(new Callback<SaveUserPaperResult>() {
            @Override
            public void onResponse(Call<SaveUserPaperResult> call, Response<SaveUserPaperResult> response) {
                LoadDialogUtils.closeDialog(mDialog);
                if (response.body() != null) {
                    if (Integer.parseInt(response.body().getCode()) == 0) {
                        WebSocketService.sendMessage(WebSocketService.SUBMIT_SUCCESS,"NewExamNoSlideSubmitActivity /api/app/paper/saveUserPaper success To NewExamFinishedActivity" + response.body().getCode(),null,-1);
                        Intent intent = new Intent(NewExamNoSlideSubmitActivity.this, NewExamFinishedActivity.class);
                        startActivity(intent);
                    } else {
                        WebSocketService.sendMessage(WebSocketService.SUBMIT_ERROR,"NewExamNoSlideSubmitActivity /api/app/paper/saveUserPaper error" + response.body().getCode(),null,-1);
                        Tools.resultErrorMessage(response, NewExamNoSlideSubmitActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<SaveUserPaperResult> call, Throwable throwable) {
                WebSocketService.sendMessage(WebSocketService.SUBMIT_ERROR,"NewExamNoSlideSubmitActivity /api/app/paper/saveUserPaper onFailure " + throwable,null,-1);
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(NewExamNoSlideSubmitActivity.this);
            }
        });

    }


    /**
     * Reached from nav_back, which handler hides once time is up.
     */
    public void backBtnClicked(View view) {
        WebSocketService.sendMessage(WebSocketService.HEART,"NewExamNoSlideSubmitActivity backBtn OnClick ",null,-1);
        finish();
    }

    /**
     * Timers stop while the screen is not visible and are rebuilt by onStart.
     */
    @Override
    protected void onStop() {
        closeTimers();
        WebSocketService.sendMessage(WebSocketService.HEART,"NewExamNoSlideSubmitActivity onStop ",null,-1);
        super.onStop();
    }

    /**
     * Reads content.json under savePath/dir, decrypts it with the first 16 characters of the MD5
     * of PaperSecret plus the paper bId, and builds one NewExam per group with its question list,
     * total score and answered count.
     */
    public void initExamList(String savePath, String dir) {

        ExamList = new ArrayList<>();
        String text = Tools.ReadTxtFile(savePath + "/" + dir + "/" + "content.json");
        String aesSign = EncryptUtils.md5(URLUtils.PaperSecret + MyApplication.getInstance().getMyExam().getExamModel().getbId()).substring(0, 16);
        aesSign = aesSign.substring(0, 16);
        text = EncryptUtils.decrypt(aesSign, text);

        Gson gson = new Gson();

        ExamModel examModel = gson.fromJson(text, ExamModel.class);

        for (int i = 0; i < examModel.getGroupList().size(); i++) {
            GroupListModel groupListModel = examModel.getGroupList().get(i);
            ArrayList<QuestionListModel> arrayList = groupListModel.getQuestionList();
            System.out.println("questionlist size is " + arrayList.size());
            NewExam newExam = new NewExam();
            newExam.setText(groupListModel.getMsg());
            newExam.setGroupId(groupListModel.getbId());
            // Local total for this group, separate from the score field.
            long score = 0;
            ArrayList<Exam> exams = new ArrayList<>();
            int count = 0;
            for (int j = 0; j < arrayList.size(); j++) {
                QuestionListModel questionListModel = arrayList.get(j);
                score += questionListModel.getScore();
                // The question body is itself a JSON string inside the paper content and is parsed
                // again only to get its message text.
                StringQuestionModel stringQuestionModel = gson.fromJson(questionListModel.getQuestionDto().getQuestion(), StringQuestionModel.class);
                System.out.println("questionListModel.getQuestionId() is " + questionListModel.getQuestionId());
                Exam exam = new Exam();
                exam.setGroupId(groupListModel.getbId());
                exam.setbId(questionListModel.getbId());
                exam.setQuestionId(questionListModel.getQuestionId());
                exam.setQuestionListModel(questionListModel);
                exam.setSavePath(savePath);
                exam.setDir(dir);
                exam.setText(stringQuestionModel.getMsg());
                // New exams start with status "-1" and sizes "0"; answers are not set here and are
                // filled later by sortData.
                exam.setStatus("-1");
                exam.setTotalSize("0");
                exam.setCurrentSize("0");
                exams.add(exam);

                // Stored record for this exact question; only the first row is checked.
                ArrayList<StatusModel> answers = Tools.selectWithExamIdAndTestId(NewExamNoSlideSubmitActivity.this,
                        "" + MyApplication.getInstance().getMyExam().getExamModel().getbId(), exam.getGroupId(), exam.getbId(), exam.getQuestionId(),
                        "" + MyApplication.getInstance().getMyExam().getId());
                System.out.println("answers.size() is " + answers.size());
                if (answers.size() > 0) {
                    if (answers != null && answers.get(0).getAnswers() != null) {
                        // A stored answer counts as answered unless it is empty, or, for type 91,
                        // "[]"; a null answer is never counted.
                        if (answers.get(0).getQuestionType().equalsIgnoreCase("91")) {
                            if (!answers.get(0).getAnswers().equalsIgnoreCase("[]") && !answers.get(0).getAnswers().equalsIgnoreCase("")) {
                                count++;
                            }
                        } else {
                            if (!answers.get(0).getAnswers().equalsIgnoreCase("")) {
                                count++;
                            }
                        }
                    }
                }
            }
            newExam.setExamNum(arrayList.size());
            newExam.setExamScore(score);
            newExam.setExams(exams);
            newExam.setAnswerCount(count);

            ExamList.add(newExam);
        }
    }


    /**
     * Repeats the upload check of sortData, then counts unanswered questions for the title.
     * Example: 10 questions of which 2 have type code 140, with 6 usable stored answers, gives "4
     * questions unanswered".
     */
    private void showSubmitDialog() {
        ArrayList<StatusModel> arrayList = Tools.selectWithExamId(NewExamNoSlideSubmitActivity.this,
                "" + MyApplication.getInstance().getMyExam().getExamModel().getbId(), "" + MyApplication.getInstance().getMyExam().getId());
        boolean isUploading = false;
        for (int i = 0; i < arrayList.size(); i++) {
            System.out.println("arrayList is " + arrayList.get(i).toString());
            if (arrayList.get(i).getStatus() != null
                    && !arrayList.get(i).getStatus().trim().equalsIgnoreCase("")
                    && !arrayList.get(i).getStatus().trim().isEmpty()
                    && !arrayList.get(i).getStatus().equalsIgnoreCase("1")) {
                System.out.println("------- 当前有题目正在上传  is " + arrayList.get(i));
                isUploading = true;
                break;
            }
        }

        if (isUploading) {
            Tools.showToast(NewExamNoSlideSubmitActivity.this, "当前有题目正在上传，请上传完成后结束考试");
            return;
        }

        @SuppressLint("InflateParams") final View view1 = LayoutInflater.from(NewExamNoSlideSubmitActivity.this).inflate(R.layout.two_btn_dialog_layout, null, false);

        final AlertDialog alertDialog = new AlertDialog.Builder(NewExamNoSlideSubmitActivity.this).setView(view1).create();
        alertDialog.setCancelable(false);

        ImageView imageView = view1.findViewById(R.id.dialog_image);
        imageView.setImageDrawable(Tools.getThemeDrawable(NewExamNoSlideSubmitActivity.this, R.attr.finishDialogImage));
        TextView titleTV = view1.findViewById(R.id.alert_Title_text);
        //answer为空或题型为140的记录不算已答题
        ArrayList<StatusModel> arrayList1 = Tools.selectWithExamId(NewExamNoSlideSubmitActivity.this,
                "" + MyApplication.getInstance().getMyExam().getExamModel().getbId(), "" + MyApplication.getInstance().getMyExam().getId());
        // Removing and stepping back keeps the next record from being skipped; blank answers and
        // type 140 records do not count as answered.
        for (int i = 0; i < arrayList1.size(); i++) {
            if (arrayList1.get(i).getAnswers() == null
                    || arrayList1.get(i).getAnswers().trim().equalsIgnoreCase("")
                    || arrayList1.get(i).getAnswers().trim().isEmpty()
                    || arrayList1.get(i).getQuestionType().equalsIgnoreCase("140")) {
                arrayList1.remove(i);
                i--;
            } else {
                System.out.println("------arrayList.get(i).getAnswers() is " + arrayList1.get(i).getAnswers());
            }
        }

        ArrayList<Exam> exams = new ArrayList<>();
        for (int i = 0; i < ExamList.size(); i++) {
            for (int j = 0; j < ExamList.get(i).getExams().size(); j++) {
                exams.add(ExamList.get(i).getExams().get(j));
            }
        }
        // A stored answer whose questionId and bId match no exam in ExamList is removed from
        // storage and from the count.
        boolean b = false;
        //判断存储answer不为null的元素，是否在题列表中
        for (int i = 0; i < arrayList1.size(); i++) {
            for (int j = 0; j < exams.size(); j++) {
                if (arrayList1.get(i).getQuestionId().equalsIgnoreCase(exams.get(j).getQuestionId())
                        && arrayList1.get(i).getbId().equalsIgnoreCase(exams.get(j).getbId())) {
                    b = true;
                    break;
                }
                b = false;
            }
            if (!b) {
                //实际不在题列表中的，需要删除
                Tools.deleteAnswers(NewExamNoSlideSubmitActivity.this,
                        "" + MyApplication.getInstance().getMyExam().getExamModel().getbId(),
                        "" + MyApplication.getInstance().getMyExam().getId(),
                        arrayList1.get(i).getQuestionId());

                arrayList1.remove(i);
                i--;
            } else {
                b = false;
            }
        }

        // Type 140 questions are left out of the total just as their records were left out of the
        // answered list.
        int j = 0;
        for (int i = 0; i < exams.size(); i++) {
            if(exams.get(i).getQuestionListModel().getQuestionDto().
                    getTypeCode().equalsIgnoreCase("140")){
                j ++;
            }
        }

        if (exams.size() - j - arrayList1.size() > 0) {
            // The title reads that the paper has N unanswered questions and asks whether to end
            // the exam.
            titleTV.setText("当前试卷有" +  (exams.size() - j - arrayList1.size()) + "道题未答，\n" +
                    "  请问是否结束考试？");
        } else {
            titleTV.setText("请问是否结束考试？");
        }

        // Cancel reads continue answering; confirm reads end exam and calls sortData, which runs
        // the upload check again.
        Button cancelBtn = view1.findViewById(R.id.btn_cancel_high_opion);
        cancelBtn.setText("继续答题");
        Button okBtn = view1.findViewById(R.id.btn_agree_high_opion);
        okBtn.setText("结束考试");

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                sortData();
            }
        });
        alertDialog.show();
        // The width is six sevenths of the screen, with integer division first: 1000 px gives 1000
        // / 7 = 142, times 6 = 852.
        alertDialog.getWindow().setLayout(getWindowManager().
                getDefaultDisplay().getWidth() / 7 * 6, WindowManager.LayoutParams.WRAP_CONTENT);

    }


    /**
     * Asks the server for its time using the same key and signature scheme as submitData; the sync
     * timer calls it, and a reply with a body replaces current, so the countdown follows server
     * time instead of the device clock.
     */
    public void getNowTime() {
        WebSocketService.sendMessage(WebSocketService.HEART,"NewExamNoSlideSubmitActivity /api/app/date/now ",null,-1);
        String nowTime = "" + System.currentTimeMillis();
        String aesSign = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + nowTime).substring(0, 16);
        aesSign = aesSign.substring(0, 16);
        final String finalAesSign = aesSign;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(finalAesSign))
                .build();

        PostRequest_Interface pri = retrofit.create(PostRequest_Interface.class);

        Map<String, Object> map = new HashMap<>();
        map.put("uid", Tools.getLoginUser(this).getId());
        Gson gson = new Gson();
        String json = gson.toJson(map);
        RequestBody params = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                Tools.JsonToAesParams(json, finalAesSign));

        Call<NowResult> call = pri.now(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME,
                URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), nowTime, Tools.getSignature(this, nowTime), params);

        call.enqueue(new Callback<NowResult>() {
            @Override
            public void onResponse(Call<NowResult> call, Response<NowResult> response) {
                if (response.body() != null) {
                    if (response.body() != null) {
                        WebSocketService.sendMessage(WebSocketService.HEART,"NewExamNoSlideSubmitActivity /api/app/date/now " + Long.parseLong(response.body().getData().getSysTime()),null,-1);
                        current = Long.parseLong(response.body().getData().getSysTime());
                    } else {
                        WebSocketService.sendMessage(WebSocketService.HEART,"NewExamNoSlideSubmitActivity /api/app/date/now error",null,-1);
                    }
                }
            }

            @Override
            public void onFailure(Call<NowResult> call, Throwable throwable) {
                WebSocketService.sendMessage(WebSocketService.HEART,"NewExamNoSlideSubmitActivity /api/app/date/now onFailure " + throwable,null,-1);
            }
        });

    }


    /**
     * Builds the countdown from the stored start time and the exam's limits. With examMin below
     * zero the duration is the end date minus start, or now minus start when no end date exists.
     * Otherwise it is examMin minutes, capped at the end date: examMin 60 gives 3,600,000 ms, but
     * a start of 10:00 with an end date of 10:30 reduces it to 1,800,000.
     */
    private void startTestBGTimer() {
        Log.v("TestBG", "startTestBGTimer");

        TimerTask timerTaskThree;
        current = System.currentTimeMillis();
        countDowntimer = new Timer();
        synTimer = new Timer();
        ArrayList<StatusModel> timeList = Tools.selectExamTimeWithExamIdUserSignId(NewExamNoSlideSubmitActivity.this,
                "" + MyApplication.getInstance().getMyExam().getPaperId(), "" + MyApplication.getInstance().getMyExam().getId());
        String startTime = timeList.get(0).getStartTime();

        if (MyApplication.getInstance().getMyExam().getExamMin() < 0) {
            String endTimeString = MyApplication.getInstance().getMyExam().getExamEndDateVal();
            long now = System.currentTimeMillis();
            long endTimeMillis;
            if (endTimeString != null) {
                endTimeMillis = DateTools.stringToLong(endTimeString, "yyyy-MM-dd HH:mm:ss");
            } else {
                endTimeMillis = now;
            }

            endTime = endTimeMillis - Long.parseLong(startTime);
        } else {
            endTime = Integer.parseInt("" + MyApplication.getInstance().getMyExam().getExamMin()) * 60 * 1000;
            if (MyApplication.getInstance().getMyExam().getExamEndDateVal() != null
                    && !MyApplication.getInstance().getMyExam().getExamEndDateVal().equalsIgnoreCase("")) {
                long endTimeMillis = DateTools.stringToLong(MyApplication.getInstance().getMyExam().getExamEndDateVal(), "yyyy-MM-dd HH:mm:ss");
                if (Long.parseLong(startTime) + endTime > endTimeMillis) {
                    endTime = endTimeMillis - Long.parseLong(startTime);
                }
            }
        }

        // Each run advances current by one second before comparing, so between server syncs the
        // countdown follows the timer rather than the device clock.
        timerTaskThree = new TimerTask() {
            public void run() {
                current += 1000;
                long realTime = current - Long.parseLong(startTime);
                if (realTime < endTime) {

                    leftTime = endTime - realTime;
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } else if (realTime >= endTime) {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }
        };
        // First tick runs at once, so the end state shows without a one-second delay.
        countDowntimer.schedule(timerTaskThree, 0, 1000);


        TimerTask synTimerTask = new TimerTask() {
            public void run() {
                getNowTime();
            }
        };
        // The first server sync also runs at once, then repeats every URLUtils.SYNPERIOD
        // milliseconds.
        synTimer.schedule(synTimerTask, 0, URLUtils.SYNPERIOD);
    }


    /**
     * Does nothing for a timer that is already null, so both onStart and onStop can call it.
     */
    private void closeTimers() {
        if (countDowntimer != null) {
            countDowntimer.cancel();
            countDowntimer.purge();
            countDowntimer = null;
        }
        if (synTimer != null) {
            synTimer.cancel();
            synTimer.purge();
            synTimer = null;
        }
    }

    /**
     * Returning false without calling super keeps the back key from leaving the screen; the way
     * out is nav_back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Opening a question is allowed only before time is up; the grid's own timer is stopped first,
     * and CLEAR_TOP reuses an existing TestBGActivity in the task if there is one.
     */
    @Override
    public void onQuestionSelectCallback(int position) {
        if (!isAutoFinished) {
            if (examQuestionSelectView != null) {
                examQuestionSelectView.stopTimer();
            }

            Intent intent = new Intent(NewExamNoSlideSubmitActivity.this, TestBGActivity.class);
            intent.putExtra("number", position);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
