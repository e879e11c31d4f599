/*
 * Shows a series of exam questions one at a time, in a window that blocks screenshots. onCreate
 * flattens the NewExam groups passed in the intent into one exam list and shows the first
 * question. The index testNum is the shared state: toNextTest and toPrevTest move it by one,
 * clearing the layout containers each time, and then call initQuestion, which hands the current
 * exam and the containers to a new TextAndImageLookTest that builds the view. Stepping past the
 * last question, or pressing back, clears the containers and finishes the activity.
 */
package com.aldetia.artplatform.ui.looktest;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.newexam.NewExam;
import com.aldetia.artplatform.ui.utils.MarqueTextView;
import com.aldetia.artplatform.ui.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class LookTestBGActivity extends AppCompatActivity {

    /**
     * Flat list of every Exam from all groups, in group order, which testNum indexes into.
     */
    private List<Exam> examLists=new ArrayList<Exam>();
    /**
     * Starts at 0 and only moves by toNextTest and toPrevTest, which keep it between 0 and
     * examLists.size()-1.
     */
    private int testNum=0;
    private String buttonType;

    private String witchView;

    private TextAndImageLookTest recordVideoExamV2;
    private Map answerMap;
    LinearLayout matchAnswerContent;
    private LinearLayout answerContent;
    private ExamModel examModel;
    private Dialog mDialog;
    private RelativeLayout titleContent;
    private RelativeLayout buttonContent;
    private Intent endCallIntent;
    private long examId;
    private String userSignId;
    Timer timer;
    private MarqueTextView titleTextView;
    private NewExam newExam;
    private String dir;
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and hides the window content on non-secure displays while
        // the questions are shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_look_test_bg);
        answerContent = (LinearLayout) findViewById(R.id.test_answers_layout);
        matchAnswerContent = (LinearLayout) findViewById(R.id.match_answers_layout);
        titleContent = (RelativeLayout) findViewById(R.id.test_title_content_layout);
        buttonContent = (RelativeLayout) findViewById(R.id.test_btn_layout);

        titleTextView=(MarqueTextView) findViewById(R.id.test_title_text);
        titleTextView.setSelected(true);
        Intent intent = this.getIntent();
        // The "examList" extra must be present and be a serializable ArrayList of NewExam, because
        // its size is read on the next line.
        ArrayList<NewExam> newExam1 = (ArrayList<NewExam>) intent.getSerializableExtra("examList");
        System.out.println("examList is "+newExam1.size());
        examLists=new ArrayList<>();
        // Flattens the groups in order: for groups holding 2 and 3 exams, examLists gets 5
        // entries, indices 0 to 4, with the first group's exams first.
        for(int i=0;i<newExam1.size();i++){
            NewExam newExamA=newExam1.get(i);
            for(int j=0;j<newExamA.getExams().size();j++){
                examLists.add(newExamA.getExams().get(j));
            }
        }


        testNum=0;
        // dir is passed unchanged to each TextAndImageLookTest built for a question.
        dir=intent.getStringExtra("dir");
        // The first question is built only when at least one group arrived.
        if (newExam1.size() > 0) {
            initQuestion();
        }



    }



    @Override
    public void onResume() {
        super.onResume();
    }

    public void initQuestion() {
        // Only type code "130" builds a view, so for any other code the containers stay empty
        // after the caller has cleared them.
        Exam exam = examLists.get(testNum);
        System.out.println(" Exam exam is ++  " + exam.toString());
        if (exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("130")) {
            createRecordVideoV2(exam);
        }

    }

    //点击提交事件
    public void submit(View view) {
        // The view must be an AppCompatTextView whose tag holds an Exam; TextAndImageLookTest
        // stores the current exam as the tag of its next button.
        AppCompatTextView  buttonView = (AppCompatTextView) view;
        System.out.println("view text is "+buttonView.getText());
        Exam exam = (Exam) buttonView.getTag();
        // A new empty map replaces the one from any earlier submit.
        answerMap = new HashMap<>();


        // Each listed type code moves on to the next question; any other code leaves the screen as
        // it is.
        if (        exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("10")
                ||  exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("11")
                ||  exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("12")
                ||  exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("20")
                ||  exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("30")
                ||  exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("40")
                ||  exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("50")
                ||  exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("60")
                ||  exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("61")
                ||  exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("90")
                ||  exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("130")
        ) {
            toNextTest();
        }



    }


    //判断下一题
    public void toNextTest() {
        // With 3 exams, testNum goes from 0 to 1 to 2; at 2 the check 2 < 2 fails and the activity
        // closes instead.
        if(testNum<examLists.size()-1){
            // The containers are emptied before the index moves, otherwise the next question's
            // views would be added alongside the old ones.
            answerContent.removeAllViewsInLayout();
            titleContent.removeAllViewsInLayout();
            buttonContent.removeAllViewsInLayout();
            matchAnswerContent.removeAllViewsInLayout();
            matchAnswerContent.setVisibility(View.GONE);
            testNum++;
            initQuestion();

        }else {//如果最后一题，关闭当前页面
            backBtnClicked(null);
        }

    }

    public void toPrevTest(){
        // Mirrors toNextTest, but at index 0 it only shows a toast telling the user this is the
        // first question.
        if(testNum>0){
            answerContent.removeAllViewsInLayout();
            titleContent.removeAllViewsInLayout();
            buttonContent.removeAllViewsInLayout();
            matchAnswerContent.removeAllViewsInLayout();
            matchAnswerContent.setVisibility(View.GONE);
            testNum--;
            initQuestion();
        }else{
            Tools.showToast(this,"这是第一题");
        }
    }

    //创建看题视图
    public void createRecordVideoV2(Exam exam){
        // A fresh builder is made for each question and replaces the previous one in this field.
        recordVideoExamV2 = new TextAndImageLookTest();

        // testNum and the list size go to the builder so it can label the button with the
        // position, for example "1/5" for the first of five.
        recordVideoExamV2.createRecordVideoExam(LookTestBGActivity.this,testNum,exam,titleContent,dir,answerContent,buttonType,buttonContent,examLists.size(),examId,examModel,userSignId,1000);


    }

    public void prevButtonOnClicked(View view){
        toPrevTest();
    }

    /**
     * Also reached from toNextTest with a null view, so the view argument is not read here.
     */
    public void backBtnClicked(View view){
        answerContent.removeAllViewsInLayout();
        titleContent.removeAllViewsInLayout();
        buttonContent.removeAllViewsInLayout();
        finish();

    }


    @Override
    protected void onStop() {
        super.onStop();

    }



}
