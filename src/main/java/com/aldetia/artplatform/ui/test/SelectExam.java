/*
 * Builds one choice question's screen and stores each answer the user picks. createSelectExam adds
 * the stem view and inflates one row per entry of the question's "detailsList": checkbox rows when
 * the type code is "11", radio rows otherwise. It then adds the navigation button. Each row
 * carries its SelectAnswerModel as its view tag, and a click goes to radioButtonOnClicked or
 * checkboxButtonOnClicked, which restyle the rows and then write the choice through saveAnswers or
 * saveMutilpleAnswers. createSelectExam must run first, because it sets the context, exam, paper
 * id and sign id that the click and save paths read.
 */
package com.aldetia.artplatform.ui.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.SelectAnswerModel;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.utils.Tools;

import java.util.ArrayList;
import java.util.Map;

public class SelectExam {

    private Exam exam;
    /**
     * Holds the models built from detailsList, one per row and in list order; getSelectAnswerList
     * returns it.
     */
    private ArrayList selectAnswerList;
    /**
     * Holds the rows currently checked in a multiple-choice question, in the order they were
     * checked; clicking a checked row again removes it.
     */
    private ArrayList checkboxs;
    /**
     * The radio row that is now highlighted; it stays null until the first radio click, and always
     * for multiple-choice questions.
     */
    private View nowSelected = null;

    private Context context;
    /**
     * Every inflated answer row, index-aligned with selectAnswerList.
     */
    private ArrayList selextViewList;
    private long examId;
    private String userSignId;
    /**
     * The comma-joined bIds of the checked rows, rebuilt on each checkbox click.
     */
    String selectStr;

    public TestStemView testStemView;

    public SelectExam() {
        super();
    }

    public void createSelectExam(Context context, Exam exam, RelativeLayout stemLayout, LinearLayout answerLayout, String buttonType, RelativeLayout buttonLayout) {
        this.context = context;
        this.exam = exam;
        // The paper id and the exam record id become the keys for reading and writing stored
        // answers.
        examId = MyApplication.getInstance().getMyExam().getPaperId();
        userSignId = MyApplication.getInstance().getMyExam().getId() + "";
        selectAnswerList = new ArrayList();
        checkboxs = new ArrayList();
        testStemView = new TestStemView(context, exam);
        stemLayout.addView(testStemView.initView());

        // Each element must be a Map with a Double "bId" and String "isAnswer" and "msg"; any
        // other types make the casts below throw.
        ArrayList list = (ArrayList) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("detailsList");
        selextViewList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            View view = null;
            Map map = (Map) list.get(i);
            System.out.println("map bId is " + map.get("bId"));
            SelectAnswerModel selectAnswerModel = new SelectAnswerModel();
            // bId arrives as a Double, so 3.0 becomes 3 and any fractional part is dropped.
            selectAnswerModel.setbId((int) ((Double) map.get("bId")).doubleValue());
            selectAnswerModel.setIsAnswer((String) map.get("isAnswer"));
            selectAnswerModel.setMsg((String) map.get("msg"));
            // type code "11" is a multiple-choice question
            if (exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("11")) {
                view = LayoutInflater.from(context).inflate(R.layout.view_test_checkbox_select_answer, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.view_test_radio_select_answer, null);
            }
            view.setTag(selectAnswerModel);
            TextView selectTextView = (TextView) view.findViewById(R.id.select_text_select_text);
            TextView contentText = (TextView) view.findViewById(R.id.select_text_select_content);

            // The width is zero until layout, so rendering waits for the first pre-draw, and the
            // listener removes itself so the text and images are built only once.
            contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                    Tools.textViewStrAndImageAdapterForAnswer(selectAnswerModel, contentText, contentText.getWidth(), context, MyApplication.getInstance().getMyExam().getDir());
                    return true;
                }
            });
            // Row ids are simply the index 0..n-1.
            view.setId(i);

            if (exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("11")) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkboxButtonOnClicked(view);
                    }
                });
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        radioButtonOnClicked(view);
                    }
                });
            }
            answerLayout.addView(view);
            selextViewList.add(view);
            selectAnswerList.add(selectAnswerModel);
        }

        View buttonView = null;
        // Button type "1" inflates the two-button layout; any other value inflates the
        // single-button one.
        if (buttonType.equalsIgnoreCase("1")) {
            buttonView = LayoutInflater.from(context).inflate(R.layout.view_test_previos_btn_two, null);
            buttonLayout.addView(buttonView);
        } else {
            buttonView = LayoutInflater.from(context).inflate(R.layout.view_test_btn_one, null);
            buttonLayout.addView(buttonView);
        }
        AppCompatTextView subBtn = (AppCompatTextView) buttonView.findViewById(R.id.test_button);
        // The exam becomes the button's tag, and the label is fixed to the next-question text.
        subBtn.setTag(exam);
        subBtn.setText("下一题");
    }

    /**
     * Single choice: the clicked row's indicator and background get the themed selected drawables,
     * and any row highlighted before is first reset to the plain drawables. Clicking the
     * highlighted row again resets it and then reselects it, so it stays chosen. Every click saves
     * nowSelected's bId. Each row must be a RelativeLayout whose first child is a RelativeLayout
     * holding the indicator at index 0 and the background at index 1.
     */
    public void radioButtonOnClicked(View view) {
        if (null == nowSelected) {
            ImageView obox = (ImageView) ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(0);
            obox.setBackground(Tools.getThemeDrawable(context, R.attr.selectExamSelected));
            ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(1).setBackground(Tools.getThemeDrawable(context, R.attr.selectExamSelectedBG));
            nowSelected = view;
        } else {
            ((ImageView) (((RelativeLayout) ((RelativeLayout) nowSelected).getChildAt(0)).getChildAt(0))).setBackground(context.getResources().getDrawable(R.drawable.unselected));
            ((RelativeLayout) ((RelativeLayout) nowSelected).getChildAt(0)).getChildAt(1).setBackground(context.getResources().getDrawable(R.drawable.alpha_white_gray_shape));
            ImageView obox = (ImageView) ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(0);
            obox.setBackground(Tools.getThemeDrawable(context, R.attr.selectExamSelected));
            ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(1).setBackground(Tools.getThemeDrawable(context, R.attr.selectExamSelectedBG));
            nowSelected = view;
        }
        saveAnswers(context, examId, exam, nowSelected);
    }

    public void checkboxButtonOnClicked(View view) {
        ArrayList list = Tools.selectWithExamIdQusetionId(context, examId + "", userSignId, exam.getQuestionId());
        String allAnswerCount = "-1";
        if (list.size() > 0) {
            StatusModel statusModel = (StatusModel) list.get(0);
            allAnswerCount = statusModel.getAnswerCount();
        }

        // Toggles the clicked row's look. If the row is already in checkboxs, the loop stops at
        // its match and leaves it unchecked; otherwise every pass sets it checked. An empty list
        // means the row was unchecked, so it becomes checked.
        if (checkboxs.size() != 0) {
            for (int i = 0; i < checkboxs.size(); i++) {
                if (checkboxs.get(i).equals(view)) {
                    ImageView check_img = (ImageView) ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(0);
                    check_img.setBackground(context.getResources().getDrawable(R.drawable.regist_check_n));
                    ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(1).setBackground(context.getResources().getDrawable(R.drawable.alpha_white_gray_shape));
                    break;
                } else {
                    ImageView check_img = (ImageView) ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(0);
                    check_img.setBackground(Tools.getThemeDrawable(context, R.attr.selectExamCheckBoxSelected));
                    ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(1).setBackground(Tools.getThemeDrawable(context, R.attr.selectExamSelectedBG));
                }
            }
        } else {
            ImageView check_img = (ImageView) ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(0);
            check_img.setBackground(Tools.getThemeDrawable(context, R.attr.selectExamCheckBoxSelected));
            ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(1).setBackground(Tools.getThemeDrawable(context, R.attr.selectExamSelectedBG));
        }
        // List membership changes only after the restyle, because the restyle depends on the old
        // state.
        if (checkboxs.contains(view)) {
            checkboxs.remove(view);
        } else {
            checkboxs.add(view);
        }

        // Rows checked in order with bIds 2 then 5 give ",2,5"; unchecking every row gives "",
        // which is still saved.
        selectStr = "";
        for (int k = 0; k < checkboxs.size(); k++) {
            selectStr = selectStr + "," + ((SelectAnswerModel) ((RelativeLayout) checkboxs.get(k)).getTag()).getbId();
        }
        saveMutilpleAnswers(context, examId, exam, selectStr);
        System.out.println("selectStr  is " + selectStr);

    }

    /**
     * Works as an upsert: if stored answers exist for this paper, group, bId, question and sign
     * id, they are updated with the row's bId; otherwise a new row is inserted.
     */
    public void saveAnswers(Context context, long examId, Exam exam, View seletedView) {
        ArrayList answers = Tools.selectWithExamIdAndTestId(context, examId + "", exam.getGroupId(),
                exam.getbId(), exam.getQuestionId(), userSignId);
        System.out.println("answers size is " + answers.size());
        if (answers.size() > 0) {
            System.out.println("更新了");
            Tools.updateAnswerWithExamIdAndTestId(context, examId + "", exam.getGroupId(),
                    exam.getbId(), exam.getQuestionId(), userSignId, "" + ((SelectAnswerModel) seletedView.getTag()).getbId());
        } else {
            System.out.println("新增了");
            // On insert, any negative answer count is stored as "-1" and any other count is
            // reduced by one, so 3 becomes "2" and 0 becomes "-1".
            Tools.insertAnswer(context, examId + "", exam.getGroupId(),
                    exam.getbId(), userSignId, exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(),
                    exam.getQuestionListModel().getQuestionDto().getTypeCode(), exam.getAnswerCount() < 0 ? "-1" : (exam.getAnswerCount() - 1) + "", ("" + ((SelectAnswerModel) seletedView.getTag()).getbId()));
        }
    }

    /**
     * Performs the same upsert as saveAnswers, but stores the comma-joined string built from
     * checkbox clicks.
     */
    public void saveMutilpleAnswers(Context context, long examId, Exam exam, String answers) {
        ArrayList resultAnswers = Tools.selectWithExamIdAndTestId(context, examId + "", exam.getGroupId(),
                exam.getbId(), exam.getQuestionId(), userSignId);
        System.out.println("answers size is " + resultAnswers.size());
        if (resultAnswers.size() > 0) {
            System.out.println("更新了");
            Tools.updateAnswerWithExamIdAndTestId(context, examId + "", exam.getGroupId(),
                    exam.getbId(), exam.getQuestionId(), userSignId, answers);
        } else {
            System.out.println("新增了");
            Tools.insertAnswer(context, examId + "", exam.getGroupId(),
                    exam.getbId(), userSignId, exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(),
                    exam.getQuestionListModel().getQuestionDto().getTypeCode(), exam.getAnswerCount() < 0 ? "-1" : (exam.getAnswerCount() - 1) + "", answers);
        }
    }

    /**
     * Returns null before any radio click and for multiple-choice questions.
     */
    public View getNowSelected() {
        return nowSelected;
    }

    public ArrayList getSelectAnswerList() {
        return selectAnswerList;
    }
}
