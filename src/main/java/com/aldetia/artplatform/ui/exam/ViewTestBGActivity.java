/*
 * Shows a sequence of exam questions taken from the NewExam passed in the launching intent, and
 * tracks the question on screen in testNum. onCreate binds the title, answer, match-answer and
 * button containers, copies the intent extras into fields, and then calls initQuestion if the list
 * has questions. toNextTest and toPrevTest empty those containers, move testNum by one and call
 * initQuestion again. Moving past the last question closes the activity through backBtnClicked.
 * Each create method builds one question-type helper and passes it this activity, the given exam,
 * the shared containers and the stored exam details.
 */
package com.aldetia.artplatform.ui.exam;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.newexam.NewExam;
import com.aldetia.artplatform.ui.test.MatchExam;
import com.aldetia.artplatform.ui.test.RecordVideoExam;
import com.aldetia.artplatform.ui.test.RecordVideoExamV2;
import com.aldetia.artplatform.ui.test.RhythmRecordMp3Exam;
import com.aldetia.artplatform.ui.test.SoundRhythmExam;
import com.aldetia.artplatform.ui.test.SoundSelectExam;
import com.aldetia.artplatform.ui.test.SoundWriteExam;
import com.aldetia.artplatform.ui.test.TextFillExam;
import com.aldetia.artplatform.ui.test.TextSelectExam;
import com.aldetia.artplatform.ui.test.VideoRecordMp3Exam;
import com.aldetia.artplatform.ui.test.WebViewPreExam;
import com.aldetia.artplatform.ui.utils.MarqueTextView;
import com.aldetia.artplatform.ui.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class ViewTestBGActivity extends AppCompatActivity {
    private List<Exam> examList = new ArrayList<>();
    /**
     * Index into examList of the question on screen; toNextTest and toPrevTest keep it between 0
     * and size-1.
     */
    private int testNum = 0;
    private String dir;
    private String userSignId;
    private String examTime;
    private String buttonType;
    private String selectType;
    private LinearLayout answerContent;
    LinearLayout matchAnswerContent;
    private RelativeLayout titleContent;
    private MarqueTextView titleTextView;
    private RelativeLayout buttonContent;
    private NewExam newExam;
    private ExamModel examModel;
    private long examId;
    private TextView examLeftTime;
    private Dialog mDialog;
    private long leftTime;
    private long endTime;
    private Intent endCallIntent;
    private String witchView;
    private Map answerMap;
    Timer timer;
    private WebViewPreExam webViewPreExam;
    private MatchExam matchExam;
    private TextSelectExam textSelectExam;
    private SoundSelectExam soundSelectExam;
    private RecordVideoExam recordVideoExam;
    private RecordVideoExamV2 recordVideoExamV2;
    private SoundRhythmExam soundRhythmExam;
    private SoundWriteExam soundWriteExam;
    private RhythmRecordMp3Exam rhythmRecordMp3Exam;

    VideoRecordMp3Exam videoRecordMp3Exam;

    private TextFillExam textFillExam;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_test_bg);

        answerContent = findViewById(R.id.test_answers_layout);
        matchAnswerContent = findViewById(R.id.match_answers_layout);
        titleContent = findViewById(R.id.test_title_content_layout);
        buttonContent = findViewById(R.id.test_btn_layout);
        titleTextView = findViewById(R.id.test_title_text);
        titleTextView.setSelected(true);
        Intent intent = getIntent();

        // Stores the NewExam in newExam and its question list in examList in one step. If the
        // "newExam" extra is absent, the cast gives null and the getExams call throws.
        examList = (newExam=(NewExam)intent.getSerializableExtra("newExam")).getExams();
        testNum = 0;

        dir = intent.getStringExtra("dir");
        buttonType = intent.getStringExtra("buttonType");
        examModel = (ExamModel) intent.getSerializableExtra("examModel");

        // Falls back to 0 when the intent has no "examId" extra.
        examId = intent.getLongExtra("examId",0);

        userSignId = intent.getStringExtra("userSignId");

        examTime = intent.getStringExtra("examTime");

        System.out.println("userSignId is "+userSignId);
        examLeftTime = findViewById(R.id.exam_time_text);

        selectType = intent.getStringExtra("selectType");

        // With an empty list no question is built, and testNum stays 0.
        if (examList.size() > 0) {
            initQuestion();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initQuestion(){

    }

    /**
     * Advances only while a later question exists. For example, with 3 exams, testNum 0 moves to 1
     * and 1 moves to 2, but at 2 the activity closes through backBtnClicked.
     */
    public void toNextTest() {
        if (testNum < examList.size() - 1) {
            // All four containers are emptied before initQuestion so the new question's views are
            // not added on top of the old ones. The match area is also hidden because only
            // createMatch makes it visible.
            answerContent.removeAllViewsInLayout();
            titleContent.removeAllViewsInLayout();
            buttonContent.removeAllViewsInLayout();
            matchAnswerContent.removeAllViewsInLayout();
            matchAnswerContent.setVisibility(View.GONE);
            testNum++;
            initQuestion();
        } else {
            backBtnClicked(null);
        }
    }

    /**
     * At the first question testNum does not change, and a toast says this is the first question.
     */
    public void toPrevTest() {
        if (testNum > 0) {
            answerContent.removeAllViewsInLayout();
            titleContent.removeAllViewsInLayout();
            buttonContent.removeAllViewsInLayout();
            matchAnswerContent.removeAllViewsInLayout();
            matchAnswerContent.setVisibility(View.GONE);
            testNum--;
            initQuestion();
        }else {
            Tools.showToast(this,"这是第一题");
        }

    }

    /**
     * Builds the web-based question inside test_content_layout. Below API 21 the helper is created
     * but createWebExam is never called, so nothing is added to the screen.
     */
    public void createzhibo(Exam exam){
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.test_content_layout);

        webViewPreExam = new WebViewPreExam();
        if(Build.VERSION.SDK_INT>=21) {
            webViewPreExam.createWebExam(ViewTestBGActivity.this, exam, buttonType, rl, null);
        }
    }

    /**
     * Unlike the other types, match questions fill matchAnswerContent and also receive the
     * test_title_layout view. This method makes that area visible, and the MatchExam constructor
     * builds the question.
     */
    public void createMatch(Exam exam){
        matchAnswerContent.setVisibility(View.VISIBLE);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.test_title_layout);
        matchExam = new MatchExam(ViewTestBGActivity.this, testNum, exam, titleContent, dir, matchAnswerContent,buttonType,buttonContent,examList.size(),examId,examModel,userSignId,rl,null);

    }

    /**
     * Passes selectType from the intent together with the question index, the total count and the
     * exam identifiers.
     */
    public void createTextSelect(Exam exam){
        textSelectExam = new TextSelectExam();

        textSelectExam.createTextSelectExam(ViewTestBGActivity.this, testNum, exam, titleContent, dir, answerContent,buttonType,buttonContent,examList.size(),examId,examModel,userSignId,selectType);
    }

    /**
     * Takes the same arguments as createTextSelect; SoundSelectExam also names its builder
     * createTextSelectExam.
     */
    public void createSoundSelect(Exam exam){
        soundSelectExam = new SoundSelectExam();

        soundSelectExam.createTextSelectExam(ViewTestBGActivity.this, testNum, exam, titleContent, dir, answerContent,buttonType,buttonContent,examList.size(),examId,examModel,userSignId,selectType);
    }

    /**
     * Gets only the exam, the title, answer and button containers and buttonType, not the index,
     * the count or the exam identifiers.
     */
    public void createRecordVideo(Exam exam){
        recordVideoExam = new RecordVideoExam();

        recordVideoExam.createRecordVideoExam(ViewTestBGActivity.this, exam, titleContent, answerContent, buttonType, buttonContent);
    }

    /**
     * If examTime is null or not numeric, Integer.parseInt throws NumberFormatException before the
     * helper is called.
     */
    public void createRecordVideoV2(Exam exam){
        recordVideoExamV2 = new RecordVideoExamV2();

        // examTime is a number of minutes turned into milliseconds, e.g. "2" gives 2*60*1000 =
        // 120000; it needs the "examTime" extra to be a whole number string.
        recordVideoExamV2.createRecordVideoExam(ViewTestBGActivity.this, testNum, exam, titleContent, dir, answerContent,buttonType,buttonContent,examList.size(),examId,examModel,userSignId,Integer.parseInt(examTime)*60*1000);
    }

    /**
     * Takes the same reduced argument set as createRecordVideo.
     */
    public void createSoundRhythm(Exam exam){
        soundRhythmExam = new SoundRhythmExam();

        soundRhythmExam.createSoundRhythmExam(ViewTestBGActivity.this, exam, titleContent, answerContent, buttonType, buttonContent);
    }

    /**
     * Builds a SoundWriteExam with the full set of index, count and exam details.
     */
    public void createSoundCompare(Exam exam){
        soundWriteExam = new SoundWriteExam();

        soundWriteExam.createSoundWriteExam(ViewTestBGActivity.this, testNum, exam, titleContent, dir, answerContent,buttonType,buttonContent,examList.size(),examId,examModel,userSignId);
    }

    /**
     * Takes the reduced argument set: no index, count or exam identifiers.
     */
    public void createFill(Exam exam){
        textFillExam = new TextFillExam();

        textFillExam.createTextFillExam(ViewTestBGActivity.this, exam, titleContent, answerContent, buttonType, buttonContent);
    }

    /**
     * Takes the same reduced argument set as createRecordVideo.
     */
    public void createRhythmRecordMp3(Exam exam){
        rhythmRecordMp3Exam = new RhythmRecordMp3Exam();

        rhythmRecordMp3Exam.createRhythmRecordMp3Exam(ViewTestBGActivity.this, exam, titleContent, answerContent, buttonType, buttonContent);
    }

    /**
     * Builds a VideoRecordMp3Exam with the full set of index, count and exam details.
     */
    public void createRecordSound(Exam exam){
        videoRecordMp3Exam = new VideoRecordMp3Exam();

        videoRecordMp3Exam.createVideoRecordMp3Exam(ViewTestBGActivity.this, testNum, exam, titleContent, dir, answerContent,buttonType,buttonContent,examList.size(),examId,examModel,userSignId);
    }

    /**
     * The View parameter lets this method act as a click handler; v itself is not used.
     */
    public void prevButtonOnClicked(View v) {
        toPrevTest();
    }

    /**
     * Ignores v, so toNextTest can call it with null. It empties the title, answer and button
     * containers and then finishes the activity.
     */
    public void backBtnClicked(View v) {
        answerContent.removeAllViewsInLayout();
        titleContent.removeAllViewsInLayout();
        buttonContent.removeAllViewsInLayout();
        finish();
    }
    @Override
    protected void onStop(){
        super.onStop();
    }
}
