/*
 * Runs the timed answering screen of an exam: it steps through a list of questions by index and
 * builds each question's views with a builder chosen from the question's type code. Where a saved
 * answer exists in local storage, it fills that answer back in. onStart starts two timers. One
 * ticks every second: it advances a local clock, re-checks each question's open-time window, and
 * posts countdown or time-up messages to a main-thread Handler. The other periodically replaces
 * that clock with server time. Next, previous, menu selection and web-question callbacks all go
 * through toNumberTest or toPrevTest, which tear down the current builder and views before
 * building another question. Passing the last question, or running out of time, opens the submit
 * screen, and returning from it rebuilds the current question. The timer thread and the UI thread
 * share testNum, current and the builder fields.
 */
package com.aldetia.artplatform.ui.test;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.MainActivity;
import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.exam.WebSocketService;
import com.aldetia.artplatform.ui.model.SelectAnswerModel;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.newexam.ExamQuestionSelectCallback;
import com.aldetia.artplatform.ui.newexam.ExamQuestionSelectView;
import com.aldetia.artplatform.ui.newexam.NewExamNoSlideSubmitActivity;
import com.aldetia.artplatform.ui.newexam.ShowQRView;
import com.aldetia.artplatform.ui.result.NowResult;
import com.aldetia.artplatform.ui.test.rtc.UserDataCenter;
import com.aldetia.artplatform.ui.utils.BaseActivity;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.DateTools;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.MarqueTextView;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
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

public class TestBGActivity extends BaseActivity implements WebViewCallback, ExamQuestionSelectCallback {
    /**
     * Questions of the current exam, taken from the application-wide exam in onCreate; testNum
     * indexes into this list.
     */
    private List<Exam> examList = new ArrayList();
    private TextView examLeftTime;
    /**
     * Remaining milliseconds, written by the timer thread just before it posts message 1 and read
     * by the Handler to update the countdown label.
     */
    private long leftTime;
    /**
     * Exam duration in minutes, kept as a string; startTestBGTimer parses it to build endTime.
     */
    private String examTime;
    /**
     * Zero-based index of the question on screen. During toNumberTest it briefly holds the target
     * index minus one, which can be -1 when the target is 0.
     */
    private int testNum = 0;
    /**
     * Allowed answering time in milliseconds, measured from the stored start time; the tick
     * compares elapsed time against it.
     */
    private long endTime;
    /**
     * Passed unchanged to every question builder.
     */
    private String buttonType = "1";
    private LinearLayout answerContent;
    LinearLayout matchAnswerContent;
    private RelativeLayout titleContent;
    private RelativeLayout buttonContent;
    private MarqueTextView titleTextView;
    WebView webView;

    private TakePhotoExam takePhotoExam;
    private SelectExam selectExam;
    private TextFillExam textFillExam;
    private SoundRhythmExam soundRhythmExam;
    /**
     * Kept so the live-question result handler can save an answer for this question and move past
     * it.
     */
    private Exam liveExam;
    private RhythmRecordMp3Exam rhythmRecordMp3Exam;
    private WebViewPreExam webViewPreExam;
    private DragExam dragExam;
    private DrawNotesExam drawNotesExam;
    private MultipleMatchExam multipleMatchExam;
    private Exam webExam;

    private RecordVideoExam recordVideoExam;

    /**
     * Ticks once a second (see startTestBGTimer); synTimer runs the server-time sync. Both are
     * created together and cancelled together in closeTimers.
     */
    private Timer countDowntimer;

    /**
     * Local clock in epoch milliseconds. The one-second tick adds 1000 to it, and getNowTime
     * overwrites it with server time, so the countdown follows the server even if the device clock
     * drifts.
     */
    private long current;

    private SelectAndTextFillExam selectAndTextFillExam;
    private Timer synTimer;
    private int webExamListCount;


    /**
     * Path of a video picked from the gallery, set in onActivityResult and handed to the video
     * builder through Handler message 3.
     */
    private String VIDEOPATH;

    private boolean isShowTestMenu = true;

    private int rightCount = 0;

    /**
     * Held so toNumberTest can dismiss the question-menu dialog when a question is picked from it.
     */
    private AlertDialog questionDialog;

    private AlertDialog qrDialog;

    /**
     * Cancels and purges both timers and sets the fields to null, so a second call does nothing.
     * Each stop is reported over the socket service.
     */
    private void closeTimers(){
        if (countDowntimer != null) {
            countDowntimer.cancel();
            countDowntimer.purge();
            countDowntimer = null;
            WebSocketService.sendMessage(WebSocketService.ANSWER_QUESTION, "TestBGActivity countDowntimer-stop", null,-1);
        }

        if (synTimer != null) {
            synTimer.cancel();
            synTimer.purge();
            synTimer = null;
            WebSocketService.sendMessage(WebSocketService.ANSWER_QUESTION, "TestBGActivity synTimer-stop", null,-1);
        }

    }


    /**
     * Timers are closed before being started, so returning to the foreground, for example from the
     * submit screen, never leaves two tick tasks running. The clock is then reset from the device
     * time and re-synced at once.
     */
    @Override
    protected void onStart() {
        WebSocketService.sendMessage(WebSocketService.ANSWER_QUESTION, "TestBGActivity onStart", null,-1);
        closeTimers();
        startTestBGTimer();
        super.onStart();
    }

    /**
     * Sets window flags and binds views, decides whether the QR and question-menu buttons show,
     * reads the start index, loads the question list and builds the first question. The timers are
     * started later, in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WebSocketService.sendMessage(WebSocketService.JOIN_ROOM, "TestBGActivity onCreate", null,-1);
        super.onCreate(savedInstanceState);
        Tools.getPersistentObject();
        // FLAG_SECURE is applied only when URLUtils.ISCHEAT is set; it blocks screenshots and
        // screen recording of this window.
        if (URLUtils.ISCHEAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // The screen is kept on for the whole answering session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_test_bg);
        answerContent = findViewById(R.id.test_answers_layout);
        matchAnswerContent = findViewById(R.id.match_answers_layout);
        titleContent = findViewById(R.id.test_title_content_layout);
        buttonContent = findViewById(R.id.test_btn_layout);
        titleTextView = findViewById(R.id.test_title_text);
        examLeftTime = findViewById(R.id.exam_time_text);
        TextView youxunLoginButton = findViewById(R.id.youxun_login_button);
        System.out.println("-----------MyApplication.getInstance().getMyExam().getLiveInfo() is "+UserDataCenter.getInstance());
        // The QR button is shown only when the exam carries live info; otherwise it is removed
        // from layout with GONE.
        if(MyApplication.getInstance().getMyExam().getLiveInfo()!=null){
            youxunLoginButton.setVisibility(View.VISIBLE);
            youxunLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQR();
                }
            });
        }else{
            youxunLoginButton.setVisibility(View.GONE);
        }
        TextView menuBtn = findViewById(R.id.test_menu);
        if(isShowTestMenu){
            menuBtn.setVisibility(View.VISIBLE);
            menuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebSocketService.sendMessage(WebSocketService.ANSWER_QUESTION, "TestBGActivity open select question ", null,-1);
                    showQuestion();
                }
            });
        }else{
            menuBtn.setVisibility(View.GONE);
        }

        testNum = 0;
        // -100 is used as the "extra absent" sentinel, so a caller can open the activity at any
        // question index, including 0, through the "number" extra.
        if (getIntent().getIntExtra("number", -100) != -100) {
            testNum = getIntent().getIntExtra("number", 0);
        }

        examList = MyApplication.getInstance().getMyExam().getNewExam().getExams();
        System.out.println("examList is " + examList.size());
        examTime = MyApplication.getInstance().getMyExam().getExamMin() + "";
        System.out.println("testBG examTime is " + examTime);

        // initQuestion reads examList.get(testNum), so it runs only when the list has at least one
        // question.
        if (examList.size() > 0) {
            initQuestion();
        }
    }

    /**
     * The token expiry check runs on every resume, not only on first creation.
     */
    @Override
    public void onResume() {
        Tools.getPersistentObject();
        Tools.checkTokenExpiry(TestBGActivity.this);
        WebSocketService.sendMessage(WebSocketService.ANSWER_QUESTION, "TestBGActivity onResume", null,-1);
        super.onResume();
    }

    /**
     * Builds the question at testNum. If the question has an open-time window and the clock is
     * outside it, a lock view is shown instead and the method returns early. Otherwise the type
     * code picks a builder, and for most types newInitAnswer then restores a saved answer.
     */
    public void initQuestion() {
        Exam exam = examList.get(testNum);
        titleTextView.setText(exam.getQuestionListModel().getQuestionDto().getTypeName());
        WebSocketService.sendMessage(WebSocketService.SWITCH_QUESTION, "TestBGActivity question ",exam,testNum);

        // A value of -1 in either showStartSec or showEndSec means the question has no window and
        // is always shown.
        if (exam.getQuestionListModel().getShowStartSec() != -1 && exam.getQuestionListModel().getShowEndSec() != -1) {
            long currentTimeMillis = 0;
            // Server-synced time is preferred; the device clock is used only while current has
            // never been set (0 or less).
            if(current<=0){
                currentTimeMillis=System.currentTimeMillis();
            }else{
                currentTimeMillis=current;
            }
            String startTime = MyApplication.getInstance().getMyExam().getExamStartDateVal();
            long startTimeVal = DateTools.stringToLong(startTime, "yyyy-MM-dd HH:mm:ss");
            // Window bounds are offsets in seconds from the exam start date. For example, a start
            // of 09:00:00 with showStartSec 600 and showEndSec 1800 gives an open window of
            // 09:10:00 to 09:30:00, both ends inclusive.
            long showStartTimeVal = startTimeVal + exam.getQuestionListModel().getShowStartSec()*1000;
            long showEndTimeVal = startTimeVal + exam.getQuestionListModel().getShowEndSec()*1000;
            System.out.println("------current is "+current);

            //考试时间范围外
            if(currentTimeMillis<showStartTimeVal || currentTimeMillis>showEndTimeVal){
                // Outside the window the question body is never built; only the lock view and a
                // button are added.
                Context context=TestBGActivity.this;
                LayoutInflater layoutInflater= LayoutInflater.from(context);
                View dontShowView=layoutInflater.inflate(R.layout.exam_dont_show, null,false);

                // The lock view fills the title area down to 116dp above the bottom of the screen,
                // below the status bar. toNumberTest and toPrevTest reset these params to
                // WRAP_CONTENT before the next build.
                RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        Tools.getDisplayMetrics(context).heightPixels
                                - Tools.getStatusBarHeight(context) -Tools.dip2px(context, 116));

                // The "VISIBLE" tag is how the tick task finds the lock view with findViewWithTag
                // to decide whether the question is currently locked.
                dontShowView.setTag("VISIBLE");
                TextView openTimeText=dontShowView.findViewById(R.id.open_time_text);
                openTimeText.setText(DateTools.longToString(showStartTimeVal, "yyyy-MM-dd HH:mm:ss")
                        +" 至 "+DateTools.longToString(showEndTimeVal, "yyyy-MM-dd HH:mm:ss"));
                titleContent.setLayoutParams(titleLayoutParams);
                titleContent.addView(dontShowView);

                // The button carries the Exam as its tag because submit reads the question back
                // from the clicked view's tag.
                View bView= layoutInflater.inflate(R.layout.view_test_previos_btn_two, null);
                buttonContent.addView(bView);
                AppCompatTextView btn = (AppCompatTextView) bView.findViewById(R.id.test_button);
                btn.setTag(exam);
                // Returning here skips the builder and newInitAnswer, so no saved answer is
                // applied while the question is locked.
                return;
            }
        }

        // Each type code maps to one builder method. Types 140, 150, 170 and the live type 80 do
        // not call newInitAnswer. A code not listed here builds nothing beyond the title text.
        if (exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("10") ||
                exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("12") ||
                exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("11")
        ) {
            //选择
            createSelect(exam);
            newInitAnswer();
        }  else if (exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("160")
        ) {
            //选填
            createSelectAndTextFill(exam);
            newInitAnswer();
        } else if (exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("40") ||
                exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("130")
        ) {
            //短视频
            createRecordVideo(exam);
            newInitAnswer();
        } else if (exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("50")) {
            //填空
            createFill(exam);
            newInitAnswer();
        } else if (exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("60")) {
            //音频
            createSoundRhythm(exam);
            newInitAnswer();
        } else if (exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("61") ||
                exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("30")) {
            //节奏朗读
            createRhythmRecordMp3(exam);
            newInitAnswer();
        } else if (exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("20") ||
                exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("70")) {
            //拍照
            createTakePhoto(exam);
            newInitAnswer();
        } else if (exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("80")) {
            //直播
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The live question launches LiveActivity only on Lollipop and later; below that
                // nothing is shown for it.
                createLive(exam);
            }
        } else if (exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("91")) {
            //连线题
            System.out.println("------------exam.getQuestionListModel().getQuestionDto().getTypeCode() is "+exam.getQuestionListModel().getQuestionDto().getTypeCode());
            // Matching questions render into matchAnswerContent rather than answerContent.
            createMultipleMatch(exam);
            newInitAnswer();
        } else if (exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("140")) {
            //web
            createWeb(exam);
        } else if (exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("150")) {
            //DrawNotes
            createDrawNotes(exam);
        }else if (exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("170")) {
            //Drag
            createDrag(exam);
        }
    }

    /**
     * Shows the QR view in a dialog sized to the full screen width and three quarters of its
     * height. The layout's "no" element dismisses it.
     */
    private void showQR(){

        ShowQRView showQRView=new ShowQRView(this);
        View view=showQRView.initView();
        qrDialog = new AlertDialog.Builder(this).setView(view).create();
        RelativeLayout backButton = view.findViewById(R.id.no);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qrDialog.dismiss();
            }
        });
        qrDialog.show();
        // The size is set after show(), on the dialog's window.
        qrDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth()
                , getWindowManager().getDefaultDisplay().getHeight() / 4 * 3);

    }

    /**
     * Opens the question picker for the current question. Picking a question returns through
     * onQuestionSelectCallback.
     */
    private void showQuestion(){

        ExamQuestionSelectView examQuestionSelectView=new ExamQuestionSelectView(this,MyApplication.getInstance().getMyExam().getDir(),
                MyApplication.getInstance().getMyExam(), examList.get(testNum),this);
        View questionView=examQuestionSelectView.initView();
        questionDialog = new AlertDialog.Builder(this).setView(questionView).create();
        questionDialog.show();
        // The picker view runs its own timer, which is stopped here whenever the dialog closes,
        // whether by selection or by being dismissed.
        questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                WebSocketService.sendMessage(WebSocketService.ANSWER_QUESTION,
                        "TestBGActivity close select question ", null,-1);
                examQuestionSelectView.stopTimer();
            }
        });
        questionDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth()
                , getWindowManager().getDefaultDisplay().getHeight() / 4 * 3);

    }

    //下一题
    public void submit(View view) {
        System.out.println("-------------------下一题 点击");
        // The clicked view must carry the current Exam as its tag. Only the type codes that
        // initQuestion can build advance to the next question; any other code makes the click do
        // nothing.
        Exam exam = (Exam) view.getTag();
        String type = exam.getQuestionListModel().getQuestionDto().getTypeCode();
        if (type.equalsIgnoreCase("10") ||
                type.equalsIgnoreCase("11") ||
                type.equalsIgnoreCase("12") ||
                type.equalsIgnoreCase("20") ||
                type.equalsIgnoreCase("30") ||
                type.equalsIgnoreCase("40") ||
                type.equalsIgnoreCase("50") ||
                type.equalsIgnoreCase("60") ||
                type.equalsIgnoreCase("61") ||
                type.equalsIgnoreCase("70") ||
                type.equalsIgnoreCase("80") ||
                type.equalsIgnoreCase("91") ||
                type.equalsIgnoreCase("130") ||
                type.equalsIgnoreCase("140") ||
                type.equalsIgnoreCase("150") ||
                type.equalsIgnoreCase("160") ||
                type.equalsIgnoreCase("170")
        ) {
            toNumberTest(testNum + 1);
        }
    }

    /**
     * Moves to the question at zero-based index `number`, or opens the submit screen when `number`
     * equals or exceeds the list size. Example with 5 questions: toNumberTest(3) sets testNum to
     * 2, passes the check, clears views, increments to 3 and builds it; toNumberTest(5) sets
     * testNum to 4, fails 4 < 4 and submits.
     */
    public void toNumberTest(int number) {
        if (questionDialog != null && questionDialog.isShowing()) {
            questionDialog.dismiss();
        }
        // Because testNum is decremented first and incremented after the teardown, calling
        // toNumberTest(testNum) rebuilds the same question; the tick task relies on this to lock
        // or unlock it.
        testNum = number - 1;
        // 未到最后一题
        if (testNum < examList.size() - 1) {
            // Players are stopped and builders dropped before any view is removed, so no media
            // keeps playing for a question that is no longer on screen.
            closePlayers();
            resetExamNull();
            if (answerContent != null) {
                answerContent.removeAllViews();
            }
            if (titleContent != null) {
                titleContent.removeAllViews();
                // This undoes the tall layout params that the lock view sets on titleContent.
                RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                titleContent.setLayoutParams(titleLayoutParams);
            }
            if (buttonContent != null) {
                buttonContent.removeAllViews();
            }
            if (matchAnswerContent != null) {
                matchAnswerContent.removeAllViews();
                matchAnswerContent.setVisibility(View.GONE);
            }
            testNum++;
            initQuestion();
        } else {
            //最后一题 答案提交
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // testNum is left at the last index here, so when the submit screen returns
                    // with request code 9999, initQuestion rebuilds the last question.
                    toSubmitView();
                }
            });
        }
    }

    //上一题
    public void toPrevTest() {
        // Players are stopped and builders dropped before the index is checked. On the first
        // question only a toast is shown and the views stay in place.
        closePlayers();
        resetExamNull();
        if (testNum > 0) {
            if (answerContent != null) {
                answerContent.removeAllViews();
            }
            if (titleContent != null) {
                titleContent.removeAllViews();
                RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                titleContent.setLayoutParams(titleLayoutParams);
            }
            if (buttonContent != null) {
                buttonContent.removeAllViews();
            }
            if (matchAnswerContent != null) {
                matchAnswerContent.removeAllViews();
                matchAnswerContent.setVisibility(View.GONE);
            }
            testNum--;
            initQuestion();
        } else {
            Tools.showToast(this, "当前为第1题");
        }
    }

    // 二次进入考试，如果有答案则自动回答
    public void newInitAnswer() {

        // Fills in a saved answer for the question just built, looked up by paper id, group id,
        // bId, question id and exam id. It must run after the matching create method, because it
        // reaches the builder through its field and assumes child i of answerContent is option i
        // of that builder's list.
        Exam exam = examList.get(testNum);
        // 查询已保存的答案
        ArrayList<StatusModel> answers = Tools.selectWithExamIdAndTestId(this,
                MyApplication.getInstance().getMyExam().getPaperId() + "",
                exam.getGroupId(), exam.getbId(), exam.getQuestionId(),
                MyApplication.getInstance().getMyExam().getId() + "");
        // With no saved row, nothing is changed and the question shows empty.
        if (answers.size() > 0) {
            String type = exam.getQuestionListModel().getQuestionDto().getTypeCode();
            System.out.println("----------type is " + type);
            if (type.equalsIgnoreCase("10") ||
                    type.equalsIgnoreCase("12")
                    || type.equalsIgnoreCase("11")) {
                //"10" 单选  "12"判断
                String ans = answers.get(0).getAnswers();
                System.out.println("type 10 answer is " + ans);
                // For choice types, the stored string is either a single option bId or, for
                // multiple choice, a string that contains the chosen bIds.
                if (selectExam != null) {
                    ArrayList<SelectAnswerModel> selectAnswerList = selectExam.getSelectAnswerList();
                    for (int i = 0; i < selectAnswerList.size(); i++) {
                        SelectAnswerModel selectAnswerModel = selectAnswerList.get(i);
                        // An empty stored answer selects nothing.
                        if (!ans.equalsIgnoreCase("")) {
                            if (type.equalsIgnoreCase("11")) {
                                // 多选
                                if (ans.contains(selectAnswerModel.getbId()+"")) {
                                    // Multiple choice marks every option whose bId appears as a
                                    // substring of the stored answer, by simulating a click on
                                    // that option's row. For example, an answer containing "35"
                                    // marks the option with bId 35.
                                    View view = answerContent.getChildAt(i);
                                    selectExam.checkboxButtonOnClicked(view);
                                }
                            } else {
                                // 单选
                                if (selectAnswerModel.getbId() == Integer.parseInt(ans)) {
                                    // Single choice parses the whole answer as an integer and
                                    // clicks the first option whose bId matches.
                                    View view = answerContent.getChildAt(i);
                                    selectExam.radioButtonOnClicked(view);
                                    // Stops at the first match, because only one radio option can
                                    // be selected.
                                    break;
                                }
                            }
                        }
                    }
                }

            } else if(type.equalsIgnoreCase("160")){
                //先选填
                String ans = answers.get(0).getAnswers();
                // Choice-with-text answers store each selected option as bId, then "#@#", then its
                // typed text.
                if (selectAndTextFillExam != null) {
                    ArrayList<SelectAnswerModel> selectAnswerList = selectAndTextFillExam.getSelectAnswerList();
                    for (int i = 0; i < selectAnswerList.size(); i++) {
                        SelectAnswerModel selectAnswerModel = selectAnswerList.get(i);
                        if (!ans.trim().equalsIgnoreCase("") &&
                                !ans.trim().isEmpty()) {
                            // selectType "2" in the question's detail info marks multiple
                            // selection; any other value is handled as single selection.
                            String selectType = (String)examList.get(testNum)
                                    .getQuestionListModel().getQuestionDto().getDetailInfo().get("selectType");
                            if (selectType.equalsIgnoreCase("2")) {
                                // 多选
                                String sans[]=ans.split("##@@##");
                                // Multiple entries are joined with "##@@##". For example,
                                // "7#@#red##@@##9" selects bId 7 with text "red" and bId 9 with no
                                // text.
                                for(int k=0;k<sans.length;k++){
                                    if(sans[k].split("#@#")[0].
                                            equals(selectAnswerModel.getbId()+"")){
                                        View view = answerContent.getChildAt(i);
                                        RelativeLayout layout=(RelativeLayout)view;
                                        // The text is written into the row's second child, an
                                        // EditText, only when the entry has a part after "#@#".
                                        if(sans[k].split("#@#").length>1){
                                            EditText editText=(EditText)layout.getChildAt(1);
                                            editText.setText(sans[k].split("#@#")[1]);
                                        }
                                        selectAndTextFillExam.checkboxButtonOnClicked(view);
                                        break;
                                    }
                                }
                            } else {
                                // 单选
                                if (selectAnswerModel.getbId() == Integer.parseInt(ans.split("#@#")[0])) {
                                    // Single selection takes the bId before the first "#@#" and,
                                    // if present, the text after it.
                                    View view = answerContent.getChildAt(i);
                                    RelativeLayout layout=(RelativeLayout)view;
                                    if(ans.split("#@#").length>1){
                                        EditText editText=(EditText)layout.getChildAt(1);
                                        editText.setText(ans.split("#@#")[1]);
                                    }
                                    selectAndTextFillExam.radioButtonOnClicked(view);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (type.equalsIgnoreCase("60")) {
                //音频
                System.out.println("((StatusModel)answers.get(0)).getAnswers() is "
                        + ((StatusModel) answers.get(0)).getAnswers());
                // For the audio question, the stored answers column is passed straight to the
                // builder.
                soundRhythmExam.setAnswer(((StatusModel) answers.get(0)).getAnswers());
            } else if (type.equalsIgnoreCase("20") || type.equalsIgnoreCase("70")) {
                // The photo, rhythm-recording and video types read their saved value from the
                // row's start-time column rather than its answers column.
                System.out.println("((StatusModel)answers.get(0)).getAnswers() is "
                        + ((StatusModel) answers.get(0)).getStartTime());
                //拍照
                takePhotoExam.setAnswer(((StatusModel) answers.get(0)).getStartTime());
            } else if (type.equalsIgnoreCase("61") || type.equalsIgnoreCase("30")) {
                //节奏朗读
                rhythmRecordMp3Exam.setAnswer(((StatusModel) answers.get(0)).getStartTime());
            } else if (type.equalsIgnoreCase("40") || type.equalsIgnoreCase("130")) {
                //短视频
                recordVideoExam.setAnswer(((StatusModel) answers.get(0)).getStartTime());

                System.out.println("recordVideoExam.setAnswer(((StatusModel)" +
                        " answers.get(0)).getAnswers()); is "
                        + ((StatusModel) answers.get(0)).getStartTime());
            } else if (type.equalsIgnoreCase("50")) {
                //填空
                textFillExam.setAnswer(((StatusModel) answers.get(0)).getAnswers());
            } else if (type.equalsIgnoreCase("91")) {
                //连线题
                System.out.println("走到连线题 填充答案");
                // The matching question's builder is null-checked before its saved answer is
                // applied.
                if (multipleMatchExam != null) {
                    multipleMatchExam.setAnswer(((StatusModel) answers.get(0)).getAnswers());
                }
            }
        }
    }

    //Drag
    public void createDrag(Exam exam) {
        // Drag and draw-notes questions receive this activity as their web callback, so their
        // next/previous actions arrive through webViewToNextCallback and webViewToPrevCallback.
        dragExam = new DragExam();
        dragExam.createWebExam(this, exam, titleContent, answerContent, buttonType, buttonContent,this);
    }
    //DrawNotes
    public void createDrawNotes(Exam exam) {
        drawNotesExam = new DrawNotesExam();
        drawNotesExam.createWebExam(this, exam, titleContent, answerContent, buttonType, buttonContent,this);
    }
    //Web
    public void createWeb(Exam exam) {
        // Web questions receive only the button area; they draw nothing into the title or answer
        // containers.
        webViewPreExam=new WebViewPreExam();
        webViewPreExam.createWebExam(this, exam, buttonType, buttonContent,this);
    }

    //直播
    public void createLive(Exam exam) {
        // Starts the live session with request code 2000. The return is recognised in
        // onActivityResult by result code 2000.
        this.liveExam = exam;
        Intent intent = new Intent(this, LiveActivity.class);
        intent.putExtra("examInfo", MyApplication.getInstance().getMyExam());
        startActivityForResult(intent, 2000);
    }

    // 同步服务器最新时间
    public void getNowTime() {
        // Fetches server time and stores it in current. The request is signed with the login token
        // and the current timestamp, and its body is AES-encrypted with a key derived from both.
        WebSocketService.sendMessage(WebSocketService.ANSWER_QUESTION,
                "TestBGActivity /api/app/date/now ", null,-1);
        long currentTime = System.currentTimeMillis();
        // The key is the MD5 of the token concatenated with the millisecond timestamp; the same
        // timestamp is later sent as a header so both ends can derive the same key.
        String key = EncryptUtils.md5(Tools.getLoginUser(this).getToken()
                + currentTime); //Token拼接
        // The first 16 characters of the MD5 string form the AES key used both to encrypt the body
        // and, through the converter, to decode the response.
        String aesKey = key.substring(0, 16);  //AES密钥
        // A new Retrofit instance is built on each call, because the converter is tied to this
        // call's key.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(aesKey))
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> params = new HashMap<>();
        params.put("uid", Tools.getLoginUser(this).getId());
        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        // The JSON body holds only the user id, encrypted with the per-call AES key.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8")
                , Tools.JsonToAesParams(strEntity, aesKey));
        // The headers carry the token, app name, access key id, environment, app version, the
        // timestamp used in the key and a signature over that timestamp.
        Call<NowResult> call = request.now(
                Tools.getLoginUser(this).getToken(),
                URLUtils.APP_NAME,
                URLUtils.AccessKeyId,
                URLUtils.ENV,
                Tools.getVersionName(this),
                currentTime + "",
                Tools.getSignature(this, currentTime + ""),
                body);
        // Asynchronous: current keeps ticking locally until this callback replaces it.
        call.enqueue(new Callback<NowResult>() {
            @Override
            public void onResponse(Call<NowResult> call, Response<NowResult> response) {
                if (response.body() != null) {
                    WebSocketService.sendMessage(WebSocketService.ANSWER_QUESTION,
                            "TestBGActivity /api/app/date/now "
                                    + Long.parseLong(response.body().getData().getSysTime()), null,-1);
                    // The server's sysTime string is parsed as epoch milliseconds and becomes the
                    // new base for the one-second tick.
                    current = Long.parseLong(response.body().getData().getSysTime());
                } else {
                    WebSocketService.sendMessage(WebSocketService.ANSWER_QUESTION,
                            "TestBGActivity /api/app/date/now error", null,-1);
                }
            }

            @Override
            public void onFailure(Call<NowResult> call, Throwable t) {
                WebSocketService.sendMessage(WebSocketService.ANSWER_QUESTION,
                        "TestBGActivity /api/app/date/now onFailure "+t, null,-1);
            }
        });
    }

    //保存答案
    public void saveAnswers(Context context, long paperId, Exam data, String value) {
        // Writes one answer value for a question, keyed like newInitAnswer's lookup.
        ArrayList<StatusModel> answers = Tools.selectWithExamIdAndTestId(context, paperId + "",
                data.getGroupId(), data.getbId(), data.getQuestionId(), MyApplication.getInstance().getMyExam().getId() + "");
        System.out.println("answers size is " + answers.size());
        // An existing row for this question is updated rather than duplicated, so saving twice
        // leaves one row.
        if (answers.size() > 0) {
            System.out.println("更新了");
            Tools.updateAnswerWithExamIdAndTestId(context, paperId + "",
                    data.getGroupId(), data.getbId(), data.getQuestionId(),
                    MyApplication.getInstance().getMyExam().getId() + "", value);
        } else {
            System.out.println("新增了");
            // A new row also records the question version and type code; an empty string fills the
            // column before the value.
            Tools.insertAnswer(context, paperId + "",
                    data.getGroupId(), data.getbId(), MyApplication.getInstance().getMyExam().getId() + ""
                    , data.getQuestionId(), data.getQuestionListModel().getQuestionVer(),
                    data.getQuestionListModel().getQuestionDto().getTypeCode(), "", value);
        }
    }

    //连线题
    public void createMultipleMatch(final Exam exam) {
        // The shared match container is made visible and cleared before the builder fills it.
        // toNumberTest and toPrevTest hide it again on navigation.
        matchAnswerContent.setVisibility(View.VISIBLE);
        matchAnswerContent.removeAllViews();

        // The outer title layout is passed separately from titleContent.
        RelativeLayout titleLayout = findViewById(R.id.test_title_layout);
        multipleMatchExam = new MultipleMatchExam(this, testNum
                , exam, titleContent
                , MyApplication.getInstance().getMyExam().getDir()
                , matchAnswerContent
                , buttonType, buttonContent, examList.size(),
                MyApplication.getInstance().getMyExam().getPaperId(),
                MyApplication.getInstance().getMyExam().getExamModel(),
                MyApplication.getInstance().getMyExam().getId() + "",
                titleLayout,null);
    }

    /**
     * Each create method stores its builder in a field, because closePlayers, resetExamNull and
     * newInitAnswer reach the current question only through these fields.
     */
    public void createSelect(Exam exam) {
        selectExam=new SelectExam();
        selectExam.createSelectExam(this, exam, titleContent, answerContent, buttonType, buttonContent);
    }

    public void createSelectAndTextFill(Exam exam) {
        selectAndTextFillExam=new SelectAndTextFillExam();
        selectAndTextFillExam.createSelectAndTextFillExam(this,exam,titleContent,answerContent,buttonType,buttonContent);
    }

    public void createRecordVideo(Exam exam) {
        recordVideoExam = new RecordVideoExam();
        recordVideoExam.createRecordVideoExam(this, exam, titleContent, answerContent, buttonType, buttonContent);
    }

    public void createSoundRhythm(Exam exam) {
        soundRhythmExam=new SoundRhythmExam();
        soundRhythmExam.createSoundRhythmExam(this,exam,titleContent,answerContent,buttonType,buttonContent);
    }

    public void createTakePhoto(Exam exam) {
        takePhotoExam = new TakePhotoExam();
        takePhotoExam.createTakePhoneExam(this, exam, titleContent, answerContent, buttonType, buttonContent);
    }

    public void createFill(Exam exam) {
        textFillExam = new TextFillExam();
        textFillExam.createTextFillExam(this, exam, titleContent, answerContent, buttonType, buttonContent);
    }

    public void createRhythmRecordMp3(Exam exam) {
        rhythmRecordMp3Exam = new RhythmRecordMp3Exam();
        rhythmRecordMp3Exam.createRhythmRecordMp3Exam(this, exam, titleContent, answerContent, buttonType, buttonContent);
    }

    public void prevButtonOnClicked(View view) {
        toPrevTest();
    }

    //弹出对话框
    public void backBtnClicked(View view) {
        // Asks for confirmation before leaving the exam. The dialog cannot be cancelled from
        // outside, so the user must pick one of the two buttons.
        LayoutInflater inflater = LayoutInflater.from(this);
        View viewItem = inflater.inflate(R.layout.two_btn_dialog_layout, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(viewItem).create();
        dialog.setCancelable(false);
        ImageView imageView = viewItem.findViewById(R.id.dialog_image);
        imageView.setImageDrawable(Tools.getThemeDrawable(this, R.attr.finishDialogImage));
        TextView textView = viewItem.findViewById(R.id.alert_Title_text);
        textView.setText("请问是否结束考试？");
        Button button = viewItem.findViewById(R.id.btn_cancel_high_opion);
        button.setText("继续答题");
        Button button2 = viewItem.findViewById(R.id.btn_agree_high_opion);
        button2.setText("退出");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit tears down in the same order as toSubmitView (players, builders, timers,
                // views), tells the socket service the user left the room, then returns to
                // MainActivity.
                WebSocketService.sendMessage(WebSocketService.EXIT_ROOM, "TestBGActivity backBtn OnClick", null,-1);
                dialog.dismiss();
                closePlayers();
                resetExamNull();
                closeTimers();
                answerContent.removeAllViewsInLayout();
                titleContent.removeAllViewsInLayout();
                RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                titleContent.setLayoutParams(titleLayoutParams);
                buttonContent.removeAllViewsInLayout();
                if (matchAnswerContent != null) {
                    matchAnswerContent.removeAllViews();
                    matchAnswerContent.setVisibility(View.GONE);
                }
                Intent intent = new Intent(TestBGActivity.this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and removes the activities
                // above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
        // The dialog is six sevenths of the screen width and wraps its content in height.
        dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() / 7 * 6, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WebSocketService.sendMessage(WebSocketService.ANSWER_QUESTION, "TestBGActivity onStop", null,-1);
    }

    @Override
    public void finish() {
        super.finish();
        WebSocketService.sendMessage(WebSocketService.ANSWER_QUESTION, "TestBGActivity finish", null,-1);
    }

    /**
     * Stops every stem player and drops its reference. The rhythm builder also stops its own
     * player and recording, and the video builder its own player. Used before navigation and
     * teardown.
     */
    public void closePlayers() {
        //释放播放按钮资源
        if (selectExam != null) {
            if(selectExam.testStemView!=null){
                selectExam.testStemView.stopPlayer();
                selectExam.testStemView = null;
            }
        }
        if (takePhotoExam != null) {
            if(takePhotoExam.testStemView!=null){
                takePhotoExam.testStemView.stopPlayer();
                takePhotoExam.testStemView = null;
            }
        }
        if (textFillExam != null) {
            if(textFillExam.testStemView!=null){
                textFillExam.testStemView.stopPlayer();
                textFillExam.testStemView = null;
            }
        }
        if (soundRhythmExam != null) {
            if(soundRhythmExam.testStemView!=null){
                soundRhythmExam.testStemView.stopPlayer();
                soundRhythmExam.testStemView = null;
            }
        }
        if (rhythmRecordMp3Exam != null) {
            // Recording is stopped as well as playback, so leaving a rhythm question does not
            // leave the recorder running.
            rhythmRecordMp3Exam.stopPlayer();
            rhythmRecordMp3Exam.resolveStopRecord();
            if(rhythmRecordMp3Exam.testStemView!=null){
                rhythmRecordMp3Exam.testStemView.stopPlayer();
                rhythmRecordMp3Exam.testStemView = null;
            }
        }
        if (recordVideoExam != null) {
            recordVideoExam.stopPlayer();
            if(recordVideoExam.testStemView!=null){
                recordVideoExam.testStemView.stopPlayer();
                recordVideoExam.testStemView = null;
            }
        }
        if (drawNotesExam != null) {
            if(drawNotesExam.testStemView!=null){
                drawNotesExam.testStemView.stopPlayer();
                drawNotesExam.testStemView = null;
            }
        }
        if (dragExam != null) {
            if(dragExam.testStemView!=null){
                dragExam.testStemView.stopPlayer();
                dragExam.testStemView = null;
            }
        }
    }
    /**
     * Same stops as closePlayers but keeps the stem-view references, so a paused question can
     * still use them after resume.
     */
    public void closePlayersOnPause() {
        //释放播放按钮资源

        if (selectExam != null) {
            if(selectExam.testStemView!=null){
                selectExam.testStemView.stopPlayer();
            }
        }
        if (takePhotoExam != null) {
            if(takePhotoExam.testStemView!=null){
                takePhotoExam.testStemView.stopPlayer();
            }
        }
        if (textFillExam != null) {
            if(textFillExam.testStemView!=null){
                textFillExam.testStemView.stopPlayer();
            }
        }
        if (soundRhythmExam != null) {
            if(soundRhythmExam.testStemView!=null){
                soundRhythmExam.testStemView.stopPlayer();
            }
        }
        if (rhythmRecordMp3Exam != null) {
            rhythmRecordMp3Exam.stopPlayer();
            rhythmRecordMp3Exam.resolveStopRecord();
            if(rhythmRecordMp3Exam.testStemView!=null){
                rhythmRecordMp3Exam.testStemView.stopPlayer();
            }
        }
        if (recordVideoExam != null) {
            recordVideoExam.stopPlayer();
            if(recordVideoExam.testStemView!=null){
                recordVideoExam.testStemView.stopPlayer();
            }
        }
        if (drawNotesExam != null) {
            if(drawNotesExam.testStemView!=null){
                drawNotesExam.testStemView.stopPlayer();
            }
        }
        if (dragExam != null) {
            if(dragExam.testStemView!=null){
                dragExam.testStemView.stopPlayer();
            }
        }
    }

    /**
     * Drops the builder fields so the next question starts with none. The draw-notes and drag
     * builders get nativeSetNotes called before release.
     */
    public void resetExamNull() {
        if (takePhotoExam != null) {
            takePhotoExam.testStemView = null;
            takePhotoExam = null;
        }
        if (selectExam != null) {
            selectExam.testStemView = null;
            selectExam = null;
        }
        if (textFillExam != null) {
            textFillExam.testStemView = null;
            textFillExam = null;
        }
        if (soundRhythmExam != null) {
            soundRhythmExam.testStemView = null;
            soundRhythmExam = null;
        }
        if (rhythmRecordMp3Exam != null) {
            rhythmRecordMp3Exam.testStemView = null;
            rhythmRecordMp3Exam = null;
        }
        if (recordVideoExam != null) {
            recordVideoExam.testStemView = null;
            recordVideoExam = null;
        }
        if (multipleMatchExam != null) {
            multipleMatchExam = null;
        }
        if (drawNotesExam != null) {
            // nativeSetNotes is called before the reference is cleared.
            drawNotesExam.nativeSetNotes();
            drawNotesExam.testStemView = null;
            drawNotesExam = null;
        }
        if (dragExam != null) {
            dragExam.nativeSetNotes();
            dragExam.testStemView = null;
            dragExam = null;
        }
    }

    /**
     * Computes endTime and schedules the two timers. It expects at least one stored exam-time row
     * for this paper and exam, whose start time is an epoch-millisecond string.
     */
    private void startTestBGTimer() {
        Log.v("TestBG", "startTestBGTimer");
        // The clock starts from device time and is corrected by the first sync, which runs
        // immediately.
        current = System.currentTimeMillis();
        countDowntimer = new Timer();
        synTimer = new Timer();
        ArrayList exams = Tools.selectExamTimeWithExamIdUserSignId(this,
                MyApplication.getInstance().getMyExam().getPaperId() + "",
                MyApplication.getInstance().getMyExam().getId() + "");
        String startTime = ((StatusModel) exams.get(0)).getStartTime();
        // A negative exam length means the exam has no fixed duration and runs until its end date;
        // endTime becomes end date minus stored start, or now minus start when there is no end
        // date.
        if (MyApplication.getInstance().getMyExam().getExamMin() < 0) {
            String examEndTime = MyApplication.getInstance().getMyExam().getExamEndDateVal();
            long endTimeVal = System.currentTimeMillis();
            if (examEndTime != null) {
                endTimeVal = DateTools.stringToLong(examEndTime, "yyyy-MM-dd HH:mm:ss");
            }
            endTime = endTimeVal - Long.parseLong(startTime);
        } else {
            // With a duration, for example examTime "90", endTime is 90 * 60 * 1000 = 5,400,000
            // ms.
            endTime = Integer.parseInt(examTime) * 60 * 1000;
            if (MyApplication.getInstance().getMyExam().getExamEndDateVal() != null &&
                    !MyApplication.getInstance().getMyExam().getExamEndDateVal().equalsIgnoreCase("")) {
                long et = DateTools.stringToLong(MyApplication.getInstance().getMyExam().getExamEndDateVal(), "yyyy-MM-dd HH:mm:ss");
                // The duration is cut so the exam never runs past its end date. For example, a
                // start at 10:00 and an end date of 11:00 with 90 minutes gives 11:30 > 11:00, so
                // endTime becomes 3,600,000 ms.
                if ((Long.parseLong(startTime) + endTime) > et) {
                    endTime = et - Long.parseLong(startTime);
                }
            }
        }
        // Runs on the Timer thread once a second. It advances the clock, locks or unlocks the
        // current question when its window opens or closes, then posts either the remaining time
        // or the time-up message.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick adds a fixed second instead of reading the device clock, so between
                // syncs the count follows the last server time.
                current += 1000;
                long current_total = current - Long.parseLong(startTime);
                // testNum is -1 only in the middle of toNumberTest(0); the tick skips that moment
                // rather than read index -1.
                if(testNum<0){
                    return;
                }
                Exam exam = examList.get(testNum);
                // The window is recomputed on every tick with the same formula as initQuestion, so
                // both agree on whether the question should be locked.
                if(exam.getQuestionListModel().getShowStartSec()!=-1 && exam.getQuestionListModel().getShowEndSec()!=-1){
                    String startTime = MyApplication.getInstance().getMyExam().getExamStartDateVal();
                    long startTimeVal = DateTools.stringToLong(startTime, "yyyy-MM-dd HH:mm:ss");
                    long showStartTimeVal = startTimeVal + exam.getQuestionListModel().getShowStartSec()*1000;
                    long showEndTimeVal = startTimeVal + exam.getQuestionListModel().getShowEndSec()*1000;
                    long currentTimeMillis = 0;
                    if(current<=0){
                        currentTimeMillis=System.currentTimeMillis();
                    }else{
                        currentTimeMillis=current;
                    }

                    if(titleContent!=null){
                        // A lock view present means the question is locked. It is rebuilt once the
                        // clock enters the window; with no lock view, it is rebuilt once the clock
                        // leaves the window.
                        View view = titleContent.findViewWithTag("VISIBLE");
                        System.out.println("----tag is "+view);
                        if(view!=null){
                            //锁住
                            if(currentTimeMillis>=showStartTimeVal && currentTimeMillis<=showEndTimeVal){
                                //允许答题
                                System.out.println("----------解锁");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // toNumberTest(testNum) rebuilds the same question on the
                                        // UI thread, and initQuestion then decides whether to show
                                        // it or the lock view.
                                        toNumberTest(testNum);
                                    }
                                });
                            }
                        }else{
                            if(currentTimeMillis<showStartTimeVal || currentTimeMillis>showEndTimeVal){
                                System.out.println("----------锁住");
                                //显示阻塞View
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toNumberTest(testNum);
                                    }
                                });
                            }
                        }
                    }
                }

                // Example: endTime 3,600,000 and 3,000,000 ms elapsed give leftTime 600,000 and
                // message 1. Once elapsed reaches endTime, message 2 is posted on every tick until
                // the timers are cancelled.
                if (current_total < endTime) {
                    leftTime = endTime - current_total;
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else if (current_total >= endTime) {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }

            }
        };

        // First tick at once, then every 1000 ms.
        countDowntimer.schedule(timerTask, 0, 1000);

        TimerTask synTask = new TimerTask() {
            @Override
            public void run() {
                getNowTime();
            }
        };

        // Server sync runs immediately and then every URLUtils.SYNPERIOD milliseconds.
        synTimer.schedule(synTask, 0, URLUtils.SYNPERIOD);
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs there. What 1 updates
     * the countdown, 2 opens the submit screen, 3 copies a picked video.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // leftTime is passed to Tools.formatDuring as a string.
                    examLeftTime.setText(Tools.formatDuring(leftTime + ""));
                    break;
                case 2:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toSubmitView();
                        }
                    });
                    break;
                case 3:
                    // Message 3 is posted after a gallery pick; it is ignored if no video question
                    // is active.
                    if (recordVideoExam != null) {
                        recordVideoExam.copy(VIDEOPATH);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //时间结束 或者提交按钮跳转示提交考试 页面
    private void toSubmitView() {
        // Timers are closed first so no further time-up message opens the submit screen again. The
        // same teardown as exit follows, then the submit screen opens with request code 9999.
        closeTimers();
        closePlayers();
        resetExamNull();
        answerContent.removeAllViewsInLayout();
        titleContent.removeAllViewsInLayout();
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleContent.setLayoutParams(titleLayoutParams);
        buttonContent.removeAllViewsInLayout();
        if (matchAnswerContent != null) {
            matchAnswerContent.removeAllViews();
            matchAnswerContent.setVisibility(View.GONE);
        }
        WebSocketService.sendMessage(WebSocketService.ANSWER_QUESTION, "TestBGActivity To NewExamActivityNoSlideSubmit", null,-1);
        Intent intent = new Intent(this, NewExamNoSlideSubmitActivity.class);
        // On return, onStart restarts the timers and onActivityResult sees code 9999.
        startActivityForResult(intent, 9999);
    }

    /**
     * Results are matched in order: photo (1001), gallery video (66), then result codes 2000
     * (live) and 3000, then request codes 9090 and 9999. A result code of 3000 therefore takes
     * precedence over request codes 9090 and 9999.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WebSocketService.sendMessage(WebSocketService.ANSWER_QUESTION,
                "TestBGActivity onActivityResult requestCode "+requestCode+" resultCode "+resultCode+" data "+data,
                null,-1);
        // The photo builder receives the returned image path only if a photo question is still
        // active.
        if (requestCode == 1001 && data != null) { //拍照返回
            if (takePhotoExam != null) {
                takePhotoExam.setResult(this, data.getStringExtra("imagePath"));
            }
        } else if (requestCode == 66 &&
                resultCode == RESULT_OK && data != null) { //短视频返回
            // The picked video's URI is resolved to a file path through the MediaStore DATA column
            // of the first row.
            Uri selectedVideo = data.getData();
            String[] filePathColumn = {MediaStore.Video.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedVideo,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            VIDEOPATH = cursor.getString(columnIndex);
            cursor.close();
            System.out.println("VIDEOPATH is " + VIDEOPATH);
            // The copy is handed to the Handler instead of being done here.
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessage(msg);
        } else if (resultCode == 2000) {
            //直播返回
            System.out.println("------------------------回来了");
            // The button is never added to the screen; it only carries liveExam as the tag that
            // submit expects.
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View btnView = layoutInflater.inflate(R.layout.view_test_previos_btn_two,
                    null);

            AppCompatTextView btn = (AppCompatTextView) btnView.findViewById(R.id.test_button);
            btn.setText("下一题");
            btn.setTag(liveExam);

            // The live question is recorded as answered with a fixed value before moving on.
            saveAnswers(this,
                    MyApplication.getInstance().getMyExam().getPaperId(),
                    liveExam,
                    "succses");
            // submit with the live type code advances to the next question, or to the submit
            // screen if this was the last one.
            submit(btn);
        } else if (resultCode == 3000) {
            // A result code of 3000 from any launched screen ends the answering session by opening
            // the submit screen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toSubmitView();
                }
            });
        } else if (requestCode == 9090) {
            System.out.println("------- 9090");
            // Notifies the video builder that recording has stopped, if a video question is
            // active.
            if (recordVideoExam != null) {
                recordVideoExam.setVideoWhenRecordStop();
            }
        } else if (requestCode == 9999) {
            // Returning from the submit screen rebuilds the question at testNum, which is the last
            // question when the user got there by pressing next.
            initQuestion();

        }
    }

    /**
     * Opens the gallery for a video with request code 66, handled in onActivityResult.
     */
    private void choiceVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 66);
    }

    /**
     * Hides the soft keyboard for the given window token; a null token is ignored. HIDE_NOT_ALWAYS
     * leaves a keyboard open if the user opened it explicitly.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key events are consumed here, so the system back action never runs. Leaving the
        // exam goes through backBtnClicked or the submit flow.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebSocketService.sendMessage(WebSocketService.ANSWER_QUESTION, "TestBGActivity onPause", null,-1);
        // Only playback and recording stop on pause; the question, its builder and the timers stay
        // in place.
        closePlayersOnPause();
    }

    @Override
    public void webViewToNextCallback(View view) {
        // Next and previous from web-based questions are posted to the UI thread, because both
        // rebuild views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submit(view);
            }
        });
    }

    @Override
    public void webViewToPrevCallback(View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toPrevTest();
            }
        });
    }

    @Override
    public void onQuestionSelectCallback(int id) {
        // The picker passes a zero-based question index; toNumberTest also dismisses the picker
        // dialog before switching.
        toNumberTest(id);
    }
}
