/*
 * Builds a choice question whose options can carry a free-text remark, and saves the current
 * answer as the user clicks and types. createSelectAndTextFillExam must run first. It reads the
 * question's detailInfo map and inflates one option row per entry: checkbox rows when selectType
 * is "2", radio rows otherwise. It then wires each row's click and text events. Radio clicks track
 * one nowSelected row and store it through saveAnswers. Checkbox clicks toggle rows in the
 * checkboxs list and store a joined string through saveMutilpleAnswers, and both save paths update
 * the stored answer for this question if one exists, otherwise insert it.
 */
package com.aldetia.artplatform.ui.test;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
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

/**
 * Each option row is cast as a RelativeLayout. Its child 0 holds the indicator ImageView at index
 * 0 and a background RelativeLayout at index 1, and its child 1 is the remark EditText; the click
 * handlers and save methods rely on these positions.
 */
public class SelectAndTextFillExam {


    private Context context;


    private Exam exam;
    /**
     * Paper id of the current exam, turned into a string for every answer query, insert and
     * update.
     */
    private long examId;
    /**
     * Exam record id as a string, passed along with the paper id on every answer lookup and write.
     */
    private String userSignId;
    /**
     * The chosen row in radio mode. It stays null until the first radio click, and always in
     * checkbox mode, which never sets it.
     */
    private View nowSelected = null;
    public TestStemView testStemView;
    /**
     * Checked rows in checkbox mode, in the order they were clicked; that order is the order of
     * the parts in the saved string.
     */
    private ArrayList checkboxs;
    /**
     * Option models in display order, one per detailsList entry.
     */
    private ArrayList selectAnswerList;
    /**
     * Option row views, in the same order as selectAnswerList.
     */
    private ArrayList selextViewList;
    /**
     * Last joined multi-choice answer built from checkboxs.
     */
    String selectStr;


    public void createSelectAndTextFillExam(final Context context, final Exam exam, RelativeLayout examStemLayout, LinearLayout selectLayout, String notTheFirst, RelativeLayout buttonLayout) {


        this.context = context;
        this.exam = exam;
        examId = MyApplication.getInstance().getMyExam().getPaperId();
        userSignId = "" + MyApplication.getInstance().getMyExam().getId();

        selectAnswerList = new ArrayList();
        checkboxs = new ArrayList();

        testStemView = new TestStemView(context, exam);
        examStemLayout.addView(testStemView.initView());
        // detailInfo must hold a detailsList of option maps and a selectType string; a null
        // selectType throws at the first equalsIgnoreCase below.
        Map<String, Object> map = exam.getQuestionListModel().getQuestionDto().getDetailInfo();

        ArrayList detailsList = (ArrayList) map.get("detailsList");
        String selectType = (String) map.get("selectType");
        System.out.println("----------selectType is " + selectType);

        selextViewList = new ArrayList();

        for (int i = 0; i < detailsList.size(); i++) {
            Map m = (Map) detailsList.get(i);
            System.out.println("map bId is " + m.get("bId"));

            final SelectAnswerModel selectAnswerModel = new SelectAnswerModel();


            View v;

            // Numbers in the map arrive as Double, so bId is cast and then truncated to int, e.g.
            // 4.0 becomes 4.
            selectAnswerModel.setbId(((Double) m.get("bId")).intValue());
            selectAnswerModel.setIsAnswer((String) m.get("isAnswer"));
            selectAnswerModel.setMsg((String) m.get("msg"));
            selectAnswerModel.setIsRemark((String) m.get("isRemark"));

            if (selectType.equalsIgnoreCase("2")) {

                v = LayoutInflater.from(context).inflate(R.layout.view_test_checkbox_select_and_textfill_answer, null);

            } else {
                v = LayoutInflater.from(context).inflate(R.layout.view_test_radio_select_and_textfill_answer, null);

            }

            // The tag carries the model, so click handlers and save methods read bId and isRemark
            // straight from the row.
            v.setTag(selectAnswerModel);
            TextView selectContentText = (TextView) v.findViewById(R.id.select_text_select_text);
            final TextView selectContent = (TextView) v.findViewById(R.id.select_text_select_content);


            // The view's width is zero before layout, so the option content is rendered on the
            // first pre-draw pass, once the width is known. The listener removes itself, so this
            // runs once per row.
            selectContent.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        public boolean onPreDraw() {
                            selectContent.getViewTreeObserver().removeOnPreDrawListener(this);


                            Tools.textViewStrAndImageAdapterForAnswer(selectAnswerModel, selectContent, selectContent.getWidth(), context, MyApplication.getInstance().getMyExam().getDir());
                            return true;
                        }
                    });
            // The id is the row's index in detailsList.
            v.setId(i);

            if (selectType.equalsIgnoreCase("2")) {


                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        checkboxButtonOnClicked(v);


                    }
                });


            } else {
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        radioButtonOnClicked(v);

                    }
                });

            }

            EditText editText = (EditText) v.findViewById(R.id.select_textfill_editText);

            // Any remark edit saves again, so text typed after a click still reaches storage. In
            // radio mode the text saved is nowSelected's field, not necessarily the field being
            // edited; in checkbox mode the whole string is rebuilt from every checked row.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                }

                @Override
                public void afterTextChanged(Editable s) {
                    System.out.println("-----------s is " + s);
                    if (nowSelected != null) {
                        saveAnswers(context, examId, exam, nowSelected);
                    }

                    // checkboxs only fills in checkbox mode and nowSelected only in radio mode, so
                    // at most one of the two saves runs per edit.
                    if (checkboxs.size() > 0) {
                        selectStr = "";

                        for (int i = 0; i < checkboxs.size(); i++) {

                            selectStr = selectStr + "##@@##" + ((SelectAnswerModel) (((RelativeLayout) checkboxs.get(i)).getTag())).getbId() + "#@#" + ((EditText) ((RelativeLayout) checkboxs.get(i)).getChildAt(1)).getText().toString();

                        }

                        saveMutilpleAnswers(context, examId, exam, selectStr);

                    }
                }
            });


            selectLayout.addView(v);

            selextViewList.add(v);
            selectAnswerList.add(selectAnswerModel);

        }


        View view = LayoutInflater.from(context).inflate(R.layout.view_test_radio_select_blank, null);
        selectLayout.addView(view);


        // "1" (any case) picks the two-button layout and any other value picks the single-button
        // one; both layouts must contain test_button, or the cast below gets null.
        if (notTheFirst.equalsIgnoreCase("1")) {
            //上提交 下一题
            view = LayoutInflater.from(context).inflate(R.layout.view_test_previos_btn_two, null);
            buttonLayout.addView(view);
        } else {
            //下一题
            view = LayoutInflater.from(context).inflate(R.layout.view_test_btn_one, null);
            buttonLayout.addView(view);
        }
        AppCompatTextView textView = (AppCompatTextView) view.findViewById(R.id.test_button);
        textView.setTag(exam);
        textView.setText("下一题");


    }


    /**
     * Gives radio behaviour by hand. The previous row gets the unselected look and its remark
     * field is hidden before the clicked row is highlighted, then the choice is saved at once.
     * Clicking the row that is already selected resets and re-highlights it, so it stays selected.
     */
    public void radioButtonOnClicked(View view) {

        if (nowSelected == null) {


            // The remark field shows only when isRemark is "1" in any case; a null isRemark leaves
            // it hidden.
            if (((SelectAnswerModel) view.getTag()).getIsRemark() != null && ((SelectAnswerModel) view.getTag()).getIsRemark().equalsIgnoreCase("1")) {
                ((EditText) ((RelativeLayout) view).getChildAt(1)).setVisibility(View.VISIBLE);
            }
            ((ImageView) ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(0)).setBackground(context.getResources().getDrawable(R.drawable.selected));
            ((RelativeLayout) ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(1)).setBackground(context.getResources().getDrawable(R.drawable.white_blue_shape));

            nowSelected = view;

        } else {
            //变换目标
            ((ImageView) ((RelativeLayout) ((RelativeLayout) nowSelected).getChildAt(0)).getChildAt(0)).setBackground(context.getResources().getDrawable(R.drawable.unselected));
            ((RelativeLayout) ((RelativeLayout) ((RelativeLayout) nowSelected).getChildAt(0)).getChildAt(1)).setBackground(context.getResources().getDrawable(R.drawable.alpha_white_gray_shape));
            ((EditText) ((RelativeLayout) nowSelected).getChildAt(1)).setVisibility(View.GONE);

            ((ImageView) ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(0)).setBackground(context.getResources().getDrawable(R.drawable.selected));
            ((RelativeLayout) ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(1)).setBackground(context.getResources().getDrawable(R.drawable.white_blue_shape));

            if (((SelectAnswerModel) view.getTag()).getIsRemark() != null && ((SelectAnswerModel) view.getTag()).getIsRemark().equalsIgnoreCase("1")) {
                ((EditText) ((RelativeLayout) view).getChildAt(1)).setVisibility(View.VISIBLE);
            }
            nowSelected = view;

        }


        // Saved on every click, even with an empty remark, so the stored value is at least the bId
        // and separator, e.g. "7#@#".
        saveAnswers(context, examId, exam, nowSelected);


    }

    /**
     * Toggles the clicked row. A row already in checkboxs is unmarked and its remark hidden; any
     * other row is marked and its remark shown when isRemark is "1". Membership is then flipped
     * and the full answer saved.
     */
    public void checkboxButtonOnClicked(View view) {

        String selectStr = "";

        ArrayList status = Tools.selectWithExamIdQusetionId(context, "" + examId, userSignId, exam.getQuestionId());
        if (status.size() > 0) {
            String count = ((StatusModel) status.get(0)).getAnswerCount();
        }

        if (checkboxs.size() != 0) {
            boolean inFlag = false;
            for (int i = 0; i < checkboxs.size(); i++) {
                // View does not override equals, so this matches the exact row object.
                if (checkboxs.get(i).equals(view)) {
                    ((ImageView) ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(0)).setBackground(context.getResources().getDrawable(R.drawable.regist_check_n));
                    ((RelativeLayout) ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(1)).setBackground(context.getResources().getDrawable(R.drawable.alpha_white_gray_shape));
                    ((EditText) ((RelativeLayout) view).getChildAt(1)).setVisibility(View.GONE);
                    inFlag = true;
                    break;
                }

            }
            if (!inFlag) {
                ((ImageView) ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(0)).setBackground(context.getResources().getDrawable(R.drawable.regist_check_s));
                ((RelativeLayout) ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(1)).setBackground(context.getResources().getDrawable(R.drawable.white_blue_shape));
                if (((SelectAnswerModel) view.getTag()).getIsRemark() != null && ((SelectAnswerModel) view.getTag()).getIsRemark().equalsIgnoreCase("1")) {
                    ((EditText) ((RelativeLayout) view).getChildAt(1)).setVisibility(View.VISIBLE);
                }


            }


        } else {
            ((ImageView) ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(0)).setBackground(context.getResources().getDrawable(R.drawable.regist_check_s));
            ((RelativeLayout) ((RelativeLayout) ((RelativeLayout) view).getChildAt(0)).getChildAt(1)).setBackground(context.getResources().getDrawable(R.drawable.white_blue_shape));
            if (((SelectAnswerModel) view.getTag()).getIsRemark() != null && ((SelectAnswerModel) view.getTag()).getIsRemark().equalsIgnoreCase("1")) {
                ((EditText) ((RelativeLayout) view).getChildAt(1)).setVisibility(View.VISIBLE);
            }


        }


        // Membership is flipped after the visuals, so the list matches the look just set.
        if (checkboxs.contains(view)) {

            checkboxs.remove(view);
        } else {
            checkboxs.add(view);

        }
        // Each checked row adds "##@@##", its bId, "#@#" and its remark. For example, bId 3 with
        // no text and then bId 5 with "abc" give "##@@##3#@###@@##5#@#abc". Unchecking the last
        // row leaves "", which is still saved.
        for (int i = 0; i < checkboxs.size(); i++) {

            selectStr = selectStr + "##@@##" + ((SelectAnswerModel) (((RelativeLayout) checkboxs.get(i)).getTag())).getbId() + "#@#" + ((EditText) ((RelativeLayout) checkboxs.get(i)).getChildAt(1)).getText().toString();

        }
        this.selectStr = selectStr;


        saveMutilpleAnswers(context, examId, exam, this.selectStr);


        System.out.println("selectStr  is " + selectStr);

    }


    /**
     * Stores one radio choice as bId, "#@#" and the remark text, e.g. "7#@#note". If the lookup by
     * paper, group, bId, question and user returns any row, that row is updated; otherwise a new
     * one is inserted.
     */
    public void saveAnswers(Context context, long examId, Exam exam, View selectLayout) {

        // selectLayout must be an option row. Its remark field is read even while hidden, so an
        // earlier text survives a reselect.
        EditText textView = (EditText) ((RelativeLayout) selectLayout).getChildAt(1);

        ArrayList answerList = Tools.selectWithExamIdAndTestId(context, "" + examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId);

        System.out.println("answers size is " + answerList.size());


        if (answerList.size() > 0) {
            //更新
            System.out.println("更新了");
            Tools.updateAnswerWithExamIdAndTestId(context, "" + examId,
                    exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId, ((SelectAnswerModel) selectLayout.getTag()).getbId() + "#@#" + textView.getText().toString());

        } else {
            //新增
            System.out.println("新增了");
            // The inserted count is answerCount - 1 when answerCount is zero or more, otherwise
            // "-1"; e.g. 3 gives "2" and 0 gives "-1".
            Tools.insertAnswer(context, "" + examId,
                    exam.getGroupId(), exam.getbId(), userSignId,
                    exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(),
                    exam.getQuestionListModel().getQuestionDto().getTypeCode(), exam.getAnswerCount() < 0 ? "-1" : "" + (exam.getAnswerCount() - 1), ((SelectAnswerModel) selectLayout.getTag()).getbId() + "#@#" + textView.getText().toString());


        }
    }


    /**
     * Same update-or-insert as saveAnswers, but stores the joined checkbox string exactly as
     * given.
     */
    public void saveMutilpleAnswers(Context context, long examId, Exam exam, String selectStr) {


        ArrayList answerList = Tools.selectWithExamIdAndTestId(context, "" + examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId);

        System.out.println("answers size is " + answerList.size());


        if (answerList.size() > 0) {
            //更新
            System.out.println("更新了");
            Tools.updateAnswerWithExamIdAndTestId(context, "" + examId,
                    exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId, selectStr);

        } else {
            //新增
            System.out.println("新增了");
            Tools.insertAnswer(context, "" + examId,
                    exam.getGroupId(), exam.getbId(), userSignId,
                    exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(),
                    exam.getQuestionListModel().getQuestionDto().getTypeCode(), exam.getAnswerCount() < 0 ? "-1" : "" + (exam.getAnswerCount() - 1), selectStr);


        }
    }


    /**
     * Null until a radio row is clicked.
     */
    public View getNowSelected() {
        return nowSelected;
    }

    /**
     * Returns the list itself, so changes made by callers show here too.
     */
    public ArrayList getSelectAnswerList() {
        return selectAnswerList;
    }


}
