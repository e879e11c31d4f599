/*
 * Builds the on-screen view of one choice question from an Exam's question data and stores the
 * user's picks. createTextSelectExam must run first: it fills the title, inflates one row for each
 * entry in detailsList, tags each row with its SelectAnswerModel, and routes clicks to
 * radioButtonOnClicked or checkboxButtonOnClicked depending on the question's type code. Those
 * handlers read the fields set during creation (context, exam, examId, userSignId, selectType, the
 * row list and analyseView). They change row backgrounds and right/wrong icons, then save the
 * chosen bId values through Tools via saveAnswers or saveMutilpleAnswers. When selectType equals
 * "shuati", a hidden analysis panel is added and later shown when answers are revealed.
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
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.model.SelectAnswerModel;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.utils.Tools;

import java.util.ArrayList;
import java.util.Map;

/**
 * An instance belongs to one question, because nowSelected, checkboxs and selectStr carry that
 * question's selection from one click to the next.
 */
public class TextSelectExam {
    /**
     * Radio row currently chosen, or null before the first click; in "shuati" mode it is set once
     * and then kept, so later clicks re-save that first choice.
     */
    private View nowSelected=null;
    /**
     * One SelectAnswerModel per option, at the same index as its row in selextViewList and equal
     * to that row's id.
     */
    private ArrayList selectAnswerList;
    private  Exam exam;
    private Context context;
    private long examId;
    private ExamModel examModel;
    private String userSignId;
    private String selectType;
    /**
     * Checkbox rows currently checked, in the order they were checked; that order sets the order
     * of bIds in selectStr.
     */
    private ArrayList checkboxs ;
    private ArrayList selextViewList;
    /**
     * Only inflated when selectType is "shuati" and null otherwise; every path that shows it runs
     * only in that mode.
     */
    private View analyseView;
    /**
     * Clears and refills the option lists, then adds the title, one row per option, any reveal
     * button and analysis panel, and the navigation button to the given layouts.
     */
    public void createTextSelectExam(final Context context,
                                     int questionNumber,
                                     final Exam exam,
                                     RelativeLayout titleLayout,
                                     final String dir,
                                     final LinearLayout answerLayout,
                                     String showNoPrevios,
                                     RelativeLayout buttonLayout,
                                     int size,
                                     final long examId,
                                     ExamModel examModel,
                                     String userSignId,
                                     String selectType) {
        this.context=context;
        selectAnswerList=new ArrayList();
        this.exam = exam;
        this.examId=examId;
        this.examModel=examModel;
        this.userSignId=userSignId;
        this.selectType=selectType;
        System.out.println("select type is "+selectType);
        final LayoutInflater inflater = LayoutInflater.from(context);
        checkboxs = new ArrayList();
        View titleView=inflater.inflate(R.layout.view_test_text_select_title,null);
        TextView questionName=(TextView)titleView.findViewById(R.id.select_text_title);
        questionName.setText(exam.getQuestionListModel().getQuestionDto().getTypeName());
        final TextView textContent=(TextView)titleView.findViewById(R.id.select_text_content);
        // The listener removes itself on the first pre-draw, so it runs once, after layout has
        // given textContent a real width for Tools to size text and images against; returning true
        // lets that frame draw.
        textContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                textContent.getViewTreeObserver().removeOnPreDrawListener(this);
                Tools.textViewStrAndImageAdapter(exam,textContent,textContent.getWidth(),context);
                return true;
            }
        });
        titleLayout.addView(titleView);
        // detailInfo supplies the optional "questionImgUrl" name and the required "detailsList" of
        // options.
        Map<String,Object> detailInfo=exam.getQuestionListModel().getQuestionDto().getDetailInfo();
        String questionImageName=(String)detailInfo.get("questionImgUrl");
        // With no image name or an empty one, the title image keeps the layout's default.
        if(questionImageName!=null&&!questionImageName.isEmpty()){
            ImageView select_text_image=(ImageView)titleView.findViewById(R.id.select_text_image);
            select_text_image.setImageBitmap(Tools.getNativeImage(Tools.getLocalFilepath(context,questionImageName,dir)));
        }
        // Each detailsList entry must be a Map holding a numeric "bId" and the strings "isAnswer"
        // and "msg".
        ArrayList detailsList=(ArrayList) detailInfo.get("detailsList");
        selextViewList = new ArrayList();
        for (int i=0;i<detailsList.size();i++){
            Map map=(Map)detailsList.get(i);
            System.out.println("map bId is "+map.get("bId"));
            final SelectAnswerModel selectAnswerModel=new SelectAnswerModel();
            // bId arrives as a Double and is truncated to int, so 3.0 becomes 3; any other boxed
            // type makes this cast throw.
            selectAnswerModel.setbId((int)((Double)map.get("bId")).doubleValue());
            selectAnswerModel.setIsAnswer((String)map.get("isAnswer"));
            selectAnswerModel.setMsg((String)map.get("msg"));
            View answerView;
            // Type code "11" picks the checkbox row layout and any other code the radio layout;
            // the same test below picks the click handler, which keeps each layout with its
            // handler.
            if(exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("11")){
                answerView=inflater.inflate(R.layout.view_test_checkbox_select_answer,null);
            }else {
                answerView=inflater.inflate(R.layout.view_test_radio_select_answer,null);
            }
            // The tag is how the handlers and save methods reach this option's bId and isAnswer.
            answerView.setTag(selectAnswerModel);
            TextView selectText=(TextView)answerView.findViewById(R.id.select_text_select_text);
            // The row label comes from the option's position i, not from its bId.
            selectText.setText(Tools.numberToString(i));
            final TextView selectTextContent=(TextView)answerView.findViewById(R.id.select_text_select_content);
            // Same one-shot pre-draw pattern as the title, so the option text gets its measured
            // width before Tools fills it.
            selectTextContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    selectTextContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    Tools.textViewStrAndImageAdapterForAnswer(selectAnswerModel,selectTextContent,selectTextContent.getWidth(),context,dir);
                    return true;
                }
            });
            // Rows get ids 0 to n-1 in display order.
            answerView.setId(i);
            if(exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("11")){
                answerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkboxButtonOnClicked(v);
                    }
                });
            }else {
                answerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        radioButtonOnClicked(v);
                    }
                });
            }
            // The row goes onto the screen and into both lists at the same index, so index j in
            // selextViewList and selectAnswerList is the same option.
            answerLayout.addView(answerView);
            selextViewList.add(answerView);
            selectAnswerList.add(selectAnswerModel);
        }
        /**
         * 显示解析按钮
         */
        if(exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("11")&& selectType.equalsIgnoreCase("shuati")){
            // Only type code "11" in "shuati" mode gets this button; its click marks every row
            // right or wrong and opens the analysis panel.
            View testButtonView=inflater.inflate(R.layout.view_test_btn_answer,null);
            System.out.println("testButtonView is "+testButtonView);
            answerLayout.addView(testButtonView);
            AppCompatTextView answerButton=(AppCompatTextView)testButtonView.findViewById(R.id.reason_button);

            // analyseView is assigned further down in this same method; the listener reads the
            // field only when clicked, so the panel already exists by then.
            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("reason is onclick");
                    saveAnswerCount(context,examId,exam);
                    for (int j=0;j<selextViewList.size();j++){
                        SelectAnswerModel selectAnswerData= (SelectAnswerModel) ((View)selextViewList.get(j)).getTag();
                        // Only isAnswer "1" shows the right icon; any other value shows the wrong
                        // icon, and a null isAnswer would throw here.
                        if(selectAnswerData.getIsAnswer().equalsIgnoreCase("1")){
                            ImageView rightImage=(ImageView)((View)selextViewList.get(j)).findViewById(R.id.right_icon);
                            rightImage.setBackground(context.getResources().getDrawable(R.drawable.select_rigth_icon));
                            rightImage.setVisibility(View.VISIBLE);
                        }else {
                            ImageView rightImage=(ImageView)((View)selextViewList.get(j)).findViewById(R.id.right_icon);
                            rightImage.setBackground(context.getResources().getDrawable(R.drawable.select_wrong_icon));
                            rightImage.setVisibility(View.VISIBLE);
                        }
                    }
                    analyseView.setVisibility(View.VISIBLE);
                }
            });
        }

        // In "shuati" mode the analysis panel is added after the options and any reveal button, so
        // it sits below them.
        if(selectType.equalsIgnoreCase("shuati")){
            analyseView=inflater.inflate(R.layout.view_analyse_answer,null);
            String analyse=exam.getQuestionListModel().getQuestionDto().getAnalysis();
            // When the analysis is null or the text "null", the panel keeps the layout's default
            // text.
            if(analyse!=null && !analyse.equalsIgnoreCase("null")){
                TextView analyseText=(TextView)analyseView.findViewById(R.id.analysis_text);
                analyseText.setText(analyse);
            }
            System.out.println("analysis is "+exam.getQuestionListModel().getQuestionDto().getAnalysis());
            // Hidden at first; the reveal button, a "shuati" radio click or a re-opened answered
            // checkbox question makes it visible.
            analyseView.setVisibility(View.GONE);
            answerLayout.addView(analyseView);
        }
        System.out.println("answerList is "+selectAnswerList.toString());
        /**
         * 添加按钮（下一题，上一题）
         */
        View btnView;
        // showNoPrevios "1" picks the two-button layout, any other value the one-button layout;
        // both must contain a test_button view.
        if(showNoPrevios.equalsIgnoreCase("1")){
            btnView=inflater.inflate(R.layout.view_test_previos_btn_two,null);
            buttonLayout.addView(btnView);
        }else {
            btnView=inflater.inflate(R.layout.view_test_btn_one,null);
            buttonLayout.addView(btnView);
        }
        AppCompatTextView nextQuestion=(AppCompatTextView)btnView.findViewById(R.id.test_button);
        // The button is tagged with this question's Exam and given the label literal shown.
        nextQuestion.setTag(exam);
        nextQuestion.setText("下一题");
    }
    /**
     * Highlights the clicked radio row and stores its bId. In "shuati" mode the first click also
     * reveals every option's correctness and the analysis; in other modes each click moves the
     * highlight.
     */
    public void radioButtonOnClicked(View v){
        System.out.println("View is------------------------- "+v);
        if(selectType.equalsIgnoreCase("shuati")){
            // In "shuati" mode only the first click changes anything on screen; later clicks leave
            // nowSelected on the first row.
            if(nowSelected==null){
                nowSelected=v;
                SelectAnswerModel selectAnswerData= (SelectAnswerModel)v.getTag();
                String isAnswer=selectAnswerData.getIsAnswer();
                System.out.println("isanswer is "+isAnswer);
                for (int i=0;i<selextViewList.size();i++){
                    View vview=(View)selextViewList.get(i);
                    ImageView right=(ImageView)vview.findViewById(R.id.right_icon);
                    System.out.println("------------------------");
                    // The chosen row is found by comparing each row's tag with the selected row's
                    // tag.
                    if(((View)(selextViewList.get(i))).getTag().equals((SelectAnswerModel)nowSelected.getTag())){
                        System.out.println("equals view ");
                        RelativeLayout relativeLayout=(RelativeLayout) vview;
                        // Rows must be a RelativeLayout whose child 0 is a RelativeLayout holding
                        // the select icon at index 0 and the content layout at index 1; a
                        // different layout breaks these casts.
                        ImageView selectIconImageView=(ImageView)((RelativeLayout)(relativeLayout.getChildAt(0))).getChildAt(0);
                        selectIconImageView.setBackground(context.getResources().getDrawable(R.drawable.selected));
                        RelativeLayout contentLayout=(RelativeLayout)((RelativeLayout)(relativeLayout.getChildAt(0))).getChildAt(1);
                        contentLayout.setBackground(context.getResources().getDrawable(R.drawable.white_blue_shape));
                    }
                    // Here only isAnswer "0" counts as wrong and every other value shows the right
                    // icon, while the reveal button counts only "1" as right.
                    if(((SelectAnswerModel)(((View)(selextViewList.get(i))).getTag())).getIsAnswer().equalsIgnoreCase("0")){
                        //如果是错的答案
                        right.setBackground(context.getResources().getDrawable(R.drawable.select_wrong_icon));
                        right.setVisibility(View.VISIBLE);
                    }else {
                        //如果是对的答案
                        right.setBackground(context.getResources().getDrawable(R.drawable.select_rigth_icon));
                        right.setVisibility(View.VISIBLE);
                    }
                }
                analyseView.setVisibility(View.VISIBLE);
            }
        }else {
            // Outside "shuati", the first click just highlights and records the row.
            if(nowSelected==null){
                RelativeLayout relativeLayout=(RelativeLayout) v;
                ImageView selectIconImageView=(ImageView)((RelativeLayout)(relativeLayout.getChildAt(0))).getChildAt(0);
                selectIconImageView.setBackground(context.getResources().getDrawable(R.drawable.selected));
                RelativeLayout contentLayout=(RelativeLayout)((RelativeLayout)(relativeLayout.getChildAt(0))).getChildAt(1);
                contentLayout.setBackground(context.getResources().getDrawable(R.drawable.white_blue_shape));
                nowSelected=v;
            }else {
                // The previous row is reset before the new one is highlighted, so clicking the
                // same row again resets it and then selects it again, leaving it selected.
                RelativeLayout lastRelativeLayout=(RelativeLayout)nowSelected;
                ImageView lastSelectIconImageView=(ImageView)((RelativeLayout)(lastRelativeLayout.getChildAt(0))).getChildAt(0);
                lastSelectIconImageView.setBackground(context.getResources().getDrawable(R.drawable.unselected));
                RelativeLayout lastContentLayout=(RelativeLayout)((RelativeLayout)(lastRelativeLayout.getChildAt(0))).getChildAt(1);
                lastContentLayout.setBackground(context.getResources().getDrawable(R.drawable.white_shape4));

                RelativeLayout relativeLayout=(RelativeLayout) v;
                ImageView selectIconImageView=(ImageView)((RelativeLayout)(relativeLayout.getChildAt(0))).getChildAt(0);
                selectIconImageView.setBackground(context.getResources().getDrawable(R.drawable.selected));
                RelativeLayout contentLayout=(RelativeLayout)((RelativeLayout)(relativeLayout.getChildAt(0))).getChildAt(1);
                contentLayout.setBackground(context.getResources().getDrawable(R.drawable.white_blue_shape));
                nowSelected=v;
            }
        }
        // Runs on every click in both modes; after the first "shuati" click nowSelected still
        // points at the first row, so the same bId is written again.
        saveAnswers(context,examId,exam,nowSelected);
    }


    /**
     * Toggles one checkbox row and saves all checked bIds as one string. An already-answered
     * "shuati" question is shown read-only instead.
     */
    public void checkboxButtonOnClicked(View v){
        // The status record for this exam, user and question supplies answerCount; when none
        // exists answerCount stays empty and the normal toggle path runs.
        ArrayList statusList=Tools.selectWithExamIdQusetionId(context,examId+"",userSignId,exam.getQuestionId());
        String answerCount="";
        if(statusList.size()>0){
            StatusModel statusModel=(StatusModel) statusList.get(0);
            answerCount=statusModel.getAnswerCount();
        }
        // answerCount "-2" is only read from an existing record, so statusList.get(0) below cannot
        // be out of range.
        if(answerCount.equalsIgnoreCase("-2") && selectType.equalsIgnoreCase("shuati")){
            //已经做过这个题了
            SelectAnswerModel data=(SelectAnswerModel) v.getTag();
            StatusModel statusModel=(StatusModel) statusList.get(0);
            // The stored answers string is checked for the option's bId as text to decide whether
            // to draw this row as chosen.
            if(statusModel.getAnswers().contains(data.getbId()+"")){
                //用户选过此项
                RelativeLayout relativeLayout=(RelativeLayout) v;
                ImageView selectIconImageView=(ImageView)((RelativeLayout)(relativeLayout.getChildAt(0))).getChildAt(0);
                selectIconImageView.setBackground(context.getResources().getDrawable(R.drawable.regist_check_s));
                RelativeLayout contentLayout=(RelativeLayout)((RelativeLayout)(relativeLayout.getChildAt(0))).getChildAt(1);
                contentLayout.setBackground(context.getResources().getDrawable(R.drawable.white_blue_shape));
                if(data.getIsAnswer().equalsIgnoreCase("1")){
                    //是正确答案
                    RelativeLayout contentlayout=(RelativeLayout)((RelativeLayout)relativeLayout.getChildAt(0)).getChildAt(1);
                    // Child 2 of the content layout must be the right/wrong icon ImageView.
                    ImageView rightImage=(ImageView) contentlayout.getChildAt(2);
                    rightImage.setBackground(context.getResources().getDrawable(R.drawable.select_rigth_icon));
                    rightImage.setVisibility(View.VISIBLE);
                }else {
                    //是错误答案
                    RelativeLayout contentlayout=(RelativeLayout)((RelativeLayout)relativeLayout.getChildAt(0)).getChildAt(1);
                    ImageView rightImage=(ImageView) contentlayout.getChildAt(2);
                    rightImage.setBackground(context.getResources().getDrawable(R.drawable.select_wrong_icon));
                    rightImage.setVisibility(View.VISIBLE);
                }
            }else {
                //用户未选此项,只显示答案
                RelativeLayout relativeLayout=(RelativeLayout) v;
                //判断是否正确
                if(data.getIsAnswer().equalsIgnoreCase("1")){
                    //是正确答案
                    RelativeLayout contentlayout=(RelativeLayout)((RelativeLayout)relativeLayout.getChildAt(0)).getChildAt(1);
                    // A row the user did not pick still gets its right or wrong icon, but its
                    // select icon and background stay unchanged.
                    ImageView rightImage=(ImageView) contentlayout.getChildAt(2);
                    rightImage.setBackground(context.getResources().getDrawable(R.drawable.select_rigth_icon));
                    rightImage.setVisibility(View.VISIBLE);
                }else {
                    //是错误答案
                    RelativeLayout contentlayout=(RelativeLayout)((RelativeLayout)relativeLayout.getChildAt(0)).getChildAt(1);
                    ImageView rightImage=(ImageView) contentlayout.getChildAt(2);
                    rightImage.setBackground(context.getResources().getDrawable(R.drawable.select_wrong_icon));
                    rightImage.setVisibility(View.VISIBLE);
                }
            }
            // This path shows the analysis and returns without touching checkboxs or saving, so an
            // answered question cannot be changed.
            analyseView.setVisibility(View.VISIBLE);
            System.out.println("answerModel ------------------- is "+data);
            return;
        }
        // Net effect of this loop is a toggle. If v is in checkboxs, the loop reaches it, draws it
        // unchecked and breaks; if not, every pass draws it checked. With checkboxs [A,B] and a
        // click on B, pass one draws B checked and pass two unchecks it.
        if(checkboxs.size()!=0){
            for(int i=0;i<checkboxs.size();i++){
                if(checkboxs.get(i).equals(v)){
                    RelativeLayout relativeLayout=(RelativeLayout) v;
                    ImageView selectIconImageView=(ImageView)((RelativeLayout)(relativeLayout.getChildAt(0))).getChildAt(0);
                    selectIconImageView.setBackground(context.getResources().getDrawable(R.drawable.regist_check_n));
                    RelativeLayout contentLayout=(RelativeLayout)((RelativeLayout)(relativeLayout.getChildAt(0))).getChildAt(1);
                    contentLayout.setBackground(context.getResources().getDrawable(R.drawable.white_shape4));
                    break;
                }else {
                    RelativeLayout relativeLayout=(RelativeLayout) v;
                    ImageView selectIconImageView=(ImageView)((RelativeLayout)(relativeLayout.getChildAt(0))).getChildAt(0);
                    selectIconImageView.setBackground(context.getResources().getDrawable(R.drawable.regist_check_s));
                    RelativeLayout contentLayout=(RelativeLayout)((RelativeLayout)(relativeLayout.getChildAt(0))).getChildAt(1);
                    contentLayout.setBackground(context.getResources().getDrawable(R.drawable.white_blue_shape));
                }
            }
        }else {
            // With no row checked yet, the clicked row is simply drawn checked.
            RelativeLayout relativeLayout=(RelativeLayout) v;
            ImageView selectIconImageView=(ImageView)((RelativeLayout)(relativeLayout.getChildAt(0))).getChildAt(0);
            selectIconImageView.setBackground(context.getResources().getDrawable(R.drawable.regist_check_s));
            RelativeLayout contentLayout=(RelativeLayout)((RelativeLayout)(relativeLayout.getChildAt(0))).getChildAt(1);
            contentLayout.setBackground(context.getResources().getDrawable(R.drawable.white_blue_shape));
        }
        // The list is toggled the same way as the drawing, keeping checkboxs equal to the rows
        // shown checked.
        if(checkboxs.contains(v)){
            checkboxs.remove(v);
        }else {
            checkboxs.add(v);
        }
        // Each bId gets a leading comma, so checking bIds 3 then 5 gives ",3,5", and unchecking
        // both gives the empty string.
        selectStr="";
        for(int i=0;i<checkboxs.size();i++){
            selectStr+=","+((SelectAnswerModel)(((RelativeLayout)checkboxs.get(i)).getTag())).getbId();
        }
        // Saved on every toggle, so the stored answer always matches the current checked set.
        saveMutilpleAnswers(context,examId,exam,selectStr);
        System.out.println("selectStr  is "+selectStr);
    }

    /**
     * Last joined bId string, rebuilt from scratch on each checkbox click.
     */
    String selectStr;
    /**
     * Goes through the same toggle as a click, so calling it on a checked row unchecks it and on
     * an unchecked row checks it.
     */
    public void checkboxNotSelected(View v){
        checkboxButtonOnClicked(v);
    }

    /**
     * Writes the tagged option's bId as the stored answer for this exam, group, bId, question and
     * user, updating an existing record or inserting one.
     */
    public void saveAnswers(Context context,final long examId,Exam exam,final View view){
        // Any existing row for this key means an update, so repeat clicks never add duplicate
        // rows.
        ArrayList answers=Tools.selectWithExamIdAndTestId(context,""+examId,exam.getGroupId(),exam.getbId(),exam.getQuestionId(),userSignId);
        System.out.println("answers size is "+answers.size());
        if(answers.size()>0){
            System.out.println("更新了");
            Tools.updateAnswerWithExamIdAndTestId(context,""+examId,exam.getGroupId(),exam.getbId(),exam.getQuestionId(),userSignId,
                    ((SelectAnswerModel)view.getTag()).getbId()+"");

        }else {
            System.out.println("新增了");
            // A new record also takes the question version and type code, with "-1" in the slot
            // before the answer.
            Tools.insertAnswer(context,""+examId,exam.getGroupId(),exam.getbId(),userSignId,exam.getQuestionId(),exam.getQuestionListModel().getQuestionVer(),
                    exam.getQuestionListModel().getQuestionDto().getTypeCode(),"-1",((SelectAnswerModel)view.getTag()).getbId()+"");
        }
    }
    /**
     * Same update-or-insert as saveAnswers, but the answer stored is the joined bId string from
     * the checkbox handler.
     */
    public void saveMutilpleAnswers(Context context,final long examId,Exam exam,final String view){
        ArrayList answers=Tools.selectWithExamIdAndTestId(context,""+examId,exam.getGroupId(),exam.getbId(),exam.getQuestionId(),userSignId);
        System.out.println("answers size is "+answers.size());
        if(answers.size()>0){
            System.out.println("更新了");
            Tools.updateAnswerWithExamIdAndTestId(context,""+examId,exam.getGroupId(),exam.getbId(),exam.getQuestionId(),userSignId,
                    view);

        }else {
            System.out.println("新增了");
            Tools.insertAnswer(context,""+examId,exam.getGroupId(),exam.getbId(),userSignId,exam.getQuestionId(),exam.getQuestionListModel().getQuestionVer(),
                    exam.getQuestionListModel().getQuestionDto().getTypeCode(),"-1",view);
        }
    }

    /**
     * Null until a radio row is clicked; checkbox clicks never set it.
     */
    public View getNowSelected() {
        return nowSelected;
    }

    /**
     * Options in display order, the same order as the row ids.
     */
    public ArrayList getSelectAnswerList() {
        return selectAnswerList;
    }

    public void saveAnswerCount(Context context, long examId, Exam exam) {
    }
}
