/*
 * Builds the screen for one fill-in-the-blank question and stores what is typed as one answer
 * string. createTextFillExam adds the stem, one text field per blankList entry, a spacer and a
 * bottom button row. It must run before setAnswer or saveAnswers, since it sets the context, exam
 * and ids they use. Every edit joins all fields with #@# and saves the result, and setAnswer
 * splits such a string back into the fields.
 */
package com.aldetia.artplatform.ui.test;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.utils.Tools;

import java.util.ArrayList;
import java.util.Map;

/**
 * 文字填空类
 */
public class TextFillExam {
    private Context context;
    private LinearLayout answerContent;
    private ArrayList selectAnswerList;
    private Exam exam;
    public TestStemView testStemView;
    private long examId;
    private String userSignId;

    public void createTextFillExam(Context context,
                                   Exam exam,
                                   RelativeLayout stemLayout,
                                   LinearLayout answerLayout,
                                   String subjectId,
                                   RelativeLayout layoutBtn
    ) {
        this.context = context;
        selectAnswerList = new ArrayList();
        this.exam = exam;
        //获取考卷id
        examId = MyApplication.getInstance().getMyExam().getPaperId();
        userSignId = MyApplication.getInstance().getMyExam().getId() + "";

        answerContent = answerLayout;

        testStemView = new TestStemView(context, exam);
        View stemView = testStemView.initView();
        stemLayout.addView(stemView);

        //详情信息
        Map detailMap = exam.getQuestionListModel().getQuestionDto().getDetailInfo();
        System.out.println("detailMap is " + detailMap);

        //创建多个填空
        ArrayList blankList = (ArrayList) detailMap.get("blankList");
        // Without blankList only a toast is shown, but the spacer and the button row are still
        // added.
        if (blankList != null) {
            for (int i = 0; i < blankList.size(); i++) {
                //创建答案
                View answerView = LayoutInflater.from(context).inflate(R.layout.view_test_fill_answer, null);
                EditText editText = (EditText) answerView.findViewById(R.id.select_text_fill_editText);
                editText.setHint("请输入答案" + (i + 1));
                editText.setTag(i);

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        System.out.println("tag是++++: " + editText.getTag());
                        String tempStr="";
                        // Stops before the last child, which is the spacer added after the fields,
                        // and reads fields in the order setAnswer writes them back.
                        for (int i = 0; i < answerContent.getChildCount() - 1; i++) {
                            View itemView = answerContent.getChildAt(i);
                            EditText editText1 = (EditText) itemView.findViewById(R.id.select_text_fill_editText);
                            System.out.println("editText1 is " + editText1.getText().toString());
                            // An empty field is stored as a single space so its slot survives
                            // String.split, which drops trailing empty strings; fields a, empty
                            // and c build a#@# #@#c#@#.
                            if (editText1.getText().toString().equalsIgnoreCase("")) {
                                tempStr = tempStr + " #@#";
                            } else {
                                tempStr=tempStr+editText1.getText().toString()+"#@#";
                            }

                        }
                        System.out.println("tempStr is "+tempStr);
                        //去除最后一个#@#字符串
                        tempStr=tempStr.substring(0,tempStr.length()-3);
                        saveAnswers(context, examId, exam,tempStr);
                    }
                });

                answerContent.addView(answerView);
            }
        } else {
            //提示
            Tools.showToast(context, "题目有问题");
        }

        System.out.println("answerList is " + selectAnswerList.toString());

        //创建空白区
        View selectBlankView = LayoutInflater.from(context).inflate(R.layout.view_test_radio_select_blank, null);
        answerContent.addView(selectBlankView);

        //创建底部
        View view;
        // Subject 1 gets the two-button layout and every other subject the one-button layout; both
        // must contain test_button.
        if (subjectId.equalsIgnoreCase("1")) {
            view = LayoutInflater.from(context).inflate(R.layout.view_test_previos_btn_two, null);
            layoutBtn.addView(view);

        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_test_btn_one, null);
            layoutBtn.addView(view);
        }
        AppCompatTextView button = (AppCompatTextView) view.findViewById(R.id.test_button);
        // The exam is attached to the button as its tag, and the label reads "next question".
        button.setTag(exam);
        button.setText("下一题");

    }

    //设置数据
    public void setAnswer(String answer) {
        //answer有多个分割字符
        String[] answerSplit = answer.split("#@#");
        System.out.println("answer size is " + answerSplit.length);
        // Token i goes to child i of answerContent, so three tokens fill the first three fields; a
        // lone space token, which stands for an empty field, is shown as empty text.
        for (int i = 0; i < answerSplit.length; i++) {
            View itemView = answerContent.getChildAt(i);
            EditText editText1 = (EditText) itemView.findViewById(R.id.select_text_fill_editText);
            if (answerSplit[i].equalsIgnoreCase(" ")) {
                editText1.setText("");
            } else {
                editText1.setText(answerSplit[i]);
            }

        }
    }

    //保存答案
    public void saveAnswers(Context context,
                            long examId,
                            Exam exam,
                            String answer) {
        // Existing rows are looked up by paper id, group id, bId, question id and userSignId, so
        // repeated edits overwrite one row.
        ArrayList answerList = Tools.selectWithExamIdAndTestId(context, examId + "", exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId);
        System.out.println("answers size is " + answerList.size());
        if (answerList.size() > 0) {
            //更新已有数据
            System.out.println("更新了");
            Tools.updateAnswerWithExamIdAndTestId(context, examId + "", exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId, answer);
        } else {
            //插入数据
            System.out.println("新增了");
            // A new row also records the question version and type code; a negative answer count
            // is stored as -1, and any other count is stored less one, so 3 becomes 2.
            Tools.insertAnswer(context, examId + "",
                    exam.getGroupId(),
                    exam.getbId(),
                    userSignId,
                    exam.getQuestionId(),
                    exam.getQuestionListModel().getQuestionVer(),
                    exam.getQuestionListModel().getQuestionDto().getTypeCode(),
                    exam.getAnswerCount() < 0 ? "-1" : (exam.getAnswerCount() - 1) + "",
                    answer);
        }

    }
}
