/*
 * Builds a matching question in which options in a left column are paired with options in a right
 * column, and draws a line for each pair. The constructor fills the title, adds a clear button and
 * one row per option to answerContent, and gives each option layout its bId as its view id. A
 * click on either side stores that layout in leftRightMap. sortLeftAndRightList merges a completed
 * pair into the shared match list held by MyApplication, writes every pair out as
 * selectId/answerId JSON and saves it. dispatchDraw reads that same shared list, and setAnswer
 * replays saved JSON through the same merge, so it needs the constructor's option lists.
 */
package com.aldetia.artplatform.ui.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.model.SelectAnswerModel;
import com.aldetia.artplatform.ui.utils.Tools;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 连线题：左右两列选项连线作答，支持单选与多选模式
 */
public class MultipleMatchExam extends LinearLayout {
    private View nowSelected = null;
    private Context context;
    private LinearLayout answerContent;
    /**
     * False lets each option sit in at most one pair; true allows many pairs per option, and
     * choosing an existing pair again removes it.
     */
    private boolean isMultiple = false;
    private View titleTextView;
    private int textViewHeight = 0;
    /**
     * Left option layouts in row order, holding real options only and not the invisible padding
     * slots; setAnswer searches this list by view id, as it does rightArrayList.
     */
    private ArrayList leftArrayList;
    private ArrayList rightArrayList;
    private Exam exam;
    private long examId;
    private ExamModel examModel;
    /**
     * Used with examId and the exam's group, bId and question ids as the key for the stored answer
     * row.
     */
    private String userSignId;

    public MultipleMatchExam(Context context) {
        super(context);
    }

    public MultipleMatchExam(Context context, int testNo, Exam exam, RelativeLayout testTitle, String testdataPath, LinearLayout answerContent, String fristQuestion, RelativeLayout btnLayout, int titleID, long examId, ExamModel examModel, String userSignId, RelativeLayout testContentLayout, @Nullable AttributeSet attrs) {
        // The match list and title height live in MyApplication, not in this instance, and both
        // dispatchDraw and the click handlers read them there, so they are reset here before any
        // row exists.
        super(context, attrs, 0);
        System.out.println("exam is " + exam.toString());
        MyApplication app = MyApplication.getInstance();
        app.setMatchList(new ArrayList());
        // This height is subtracted from every line's y in dispatchDraw; for example 106dp is
        // 318px at density 3.
        app.setMatchTitleHeight(Tools.dip2px(context, 106));
        // ViewGroups skip their own drawing by default; clearing the flag lets this layout take
        // part in drawing.
        setWillNotDraw(false);
        this.context = context;
        this.exam = exam;
        this.examId = examId;
        this.examModel = examModel;
        this.userSignId = userSignId;
        this.answerContent = answerContent;
        this.leftRightList = new ArrayList();
        leftArrayList = new ArrayList();
        rightArrayList = new ArrayList();
        final Map detailMap;
        titleTextView = LayoutInflater.from(context).inflate(R.layout.view_test_text_select_title, null);
        TextView titleText = titleTextView.findViewById(R.id.select_text_title);
        titleText.setText(exam.getQuestionListModel().getQuestionDto().getTypeName());
        ImageView selectImageContent = titleTextView.findViewById(R.id.select_text_image);
        final TextView selectTextContent = titleTextView.findViewById(R.id.select_text_content);
        ViewTreeObserver vto = selectTextContent.getViewTreeObserver();
        // The text view's width is only known after layout, so the content is filled on the first
        // pre-draw, and the listener removes itself so it runs just once.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                selectTextContent.getViewTreeObserver().removeOnPreDrawListener(this);
                Tools.textViewStrAndImageAdapter(exam, selectTextContent, selectTextContent.getWidth(), context);
                return true;
            }
        });
        testTitle.addView(titleTextView);
        // Stored globally so that dispatchDraw can measure the visible part of the title and shift
        // line positions by it.
        app.setMatchContentView(testTitle);
        detailMap = exam.getQuestionListModel().getQuestionDto().getDetailInfo();
        // 题目类型
        System.out.println("---------detailMap is " + detailMap);
        // "1" means single mode, any other number means multiple mode and a missing key means
        // single mode; a value that is not numeric makes Integer.parseInt throw.
        String selectType = (String) detailMap.get("selectType");
        if (selectType != null) {
            if (Integer.parseInt(selectType) == 1) {
                isMultiple = false;
            } else {
                isMultiple = true;
            }
        } else {
            isMultiple = false;
        }
        // 题目图片
        String imageUrl = (String) detailMap.get("questionImgUrl");
        if (imageUrl != null && !imageUrl.isEmpty()) {
            String filePath = Tools.getLocalFilepath(context, (String) detailMap.get("questionImgUrl"), testdataPath);
            Bitmap bitmap = Tools.getNativeImage(filePath);
            selectImageContent.setImageBitmap(bitmap);
        }
        // Each entry is a map with bId and msg; bId arrives as a Double, which is why it is cast
        // through double to int.
        final ArrayList leftList = (ArrayList) detailMap.get("left");
        final ArrayList rightList = (ArrayList) detailMap.get("right");
        // 从leftList和rightList中挑选一个长的，长度不够的一侧进行补充，变成假数据，不可见
        final ArrayList longList;
        // The row count is the longer side. For example 4 left and 3 right give 4 rows, and the
        // fourth right slot is made INVISIBLE, which keeps its space so both columns stay aligned.
        if (leftList.size() >= rightList.size()) {
            longList = leftList;
        } else {
            longList = rightList;
        }
        View clearLayout = LayoutInflater.from(context).inflate(R.layout.view_test_match_clear_answer, null);
        View clearButton = clearLayout.findViewById(R.id.clear_layout);
        // Resets the radio image and background of every stored pair, empties both the shared list
        // and the pending pair, and saves an empty string as the answer.
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("---------------clear");
                MyApplication app = MyApplication.getInstance();
                ArrayList matchList = app.getMatchList();
                for (int i = 0; i < matchList.size(); i++) {
                    Map leftRightMap = (Map) matchList.get(i);
                    View rightView = (View) leftRightMap.get("right");
                    RelativeLayout rightLayout = (RelativeLayout) rightView;
                    // 右侧RadioButton改变
                    ImageView rightRadioBtn = (ImageView) rightLayout.getChildAt(1);
                    rightRadioBtn.setBackground(getContext().getResources().getDrawable(R.drawable.unselected));
                    // 右侧RelativeLayout改变颜色
                    rightLayout.setBackground(getContext().getResources().getDrawable(R.drawable.white_shape4));
                    View leftView = (View) leftRightMap.get("left");
                    RelativeLayout leftLayout = (RelativeLayout) leftView;
                    ImageView leftRadioBtn = (ImageView) leftLayout.getChildAt(1);
                    leftRadioBtn.setBackground(getContext().getResources().getDrawable(R.drawable.unselected));
                    leftLayout.setBackground(getContext().getResources().getDrawable(R.drawable.white_shape4));
                }
                app.setMatchList(new ArrayList());
                // Only the pending pair is emptied; its map object is not part of the stored list.
                leftRightMap.clear();
                saveMutilpleAnswers(context, examId, exam, "");
                answerContent.invalidate();
            }
        });
        answerContent.addView(clearLayout);
        // Each iteration inflates one row holding at most one left and one right option.
        for (int i = 0; i < longList.size(); i++) {
            View answerItem = LayoutInflater.from(context).inflate(R.layout.view_test_match_answer, null);
            if (i < leftList.size()) {
                Map leftMap = (Map) leftList.get(i);
                // 左侧RelativeLayout
                SelectAnswerModel selectAnswerModel = new SelectAnswerModel();
                selectAnswerModel.setbId((int) (double) ((Double) leftMap.get("bId")));
                selectAnswerModel.setMsg((String) leftMap.get("msg"));
                final TextView leftTextViewAnswer = answerItem.findViewById(R.id.match_left_select_image);
                ViewTreeObserver leftVto = leftTextViewAnswer.getViewTreeObserver();
                leftVto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        leftTextViewAnswer.getViewTreeObserver().removeOnPreDrawListener(this);
                        Tools.textViewStrAndImageAdapterForMatchAnswer(selectAnswerModel, leftTextViewAnswer, leftTextViewAnswer.getWidth(), context, testdataPath);
                        return true;
                    }
                });
                RelativeLayout leftRelativeLayout = answerItem.findViewById(R.id.left_layout);
                // 设置ID，用于答案判断
                leftRelativeLayout.setId((int) (double) ((Double) leftMap.get("bId")));
                // 指定点击响应事件
                leftRelativeLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        leftRadioButtonOnClicked(view);
                    }
                });
                // Only real options go in here, so indexes in this list can differ from row
                // indexes once the columns differ in length.
                leftArrayList.add(leftRelativeLayout);
            } else {
                // 如果左侧长度不够，则给个假数据，使其不可见
                RelativeLayout leftRelativeLayout = answerItem.findViewById(R.id.left_layout);
                leftRelativeLayout.setVisibility(View.INVISIBLE);
            }
            // 右侧RelativeLayout
            if (i < rightList.size()) {
                Map rightMap = (Map) rightList.get(i);
                SelectAnswerModel rightSelectAnswerModel = new SelectAnswerModel();
                rightSelectAnswerModel.setbId((int) (double) ((Double) rightMap.get("bId")));
                rightSelectAnswerModel.setMsg((String) rightMap.get("msg"));
                final TextView rightTextViewAnswer = answerItem.findViewById(R.id.match_right_select_image);
                ViewTreeObserver rightVto = rightTextViewAnswer.getViewTreeObserver();
                rightVto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        rightTextViewAnswer.getViewTreeObserver().removeOnPreDrawListener(this);
                        Tools.textViewStrAndImageAdapterForMatchAnswer(rightSelectAnswerModel, rightTextViewAnswer, rightTextViewAnswer.getWidth(), context, testdataPath);
                        return true;
                    }
                });
                RelativeLayout rightRelativeLayout = answerItem.findViewById(R.id.right_layout);
                // 设置ID，用于答案判断
                rightRelativeLayout.setId((int) (double) ((Double) rightMap.get("bId")));
                // 指定点击响应事件
                rightRelativeLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rightRadioButtonOnClicked(view);
                    }
                });
                rightArrayList.add(rightRelativeLayout);
            } else {
                // 如果右边列长度不够，则添加一个不可见的数据
                RelativeLayout rightRelativeLayout = answerItem.findViewById(R.id.right_layout);
                rightRelativeLayout.setVisibility(View.INVISIBLE);
            }
            answerContent.addView(answerItem);
        }
        View buttonLayout = null;
        // "1" (case ignored) selects the layout with two buttons, anything else the single-button
        // one; both must contain test_button.
        if (fristQuestion.equalsIgnoreCase("1")) {
            buttonLayout = LayoutInflater.from(context).inflate(R.layout.view_test_previos_btn_two, null);
            btnLayout.addView(buttonLayout);
        } else {
            buttonLayout = LayoutInflater.from(context).inflate(R.layout.view_test_btn_one, null);
            btnLayout.addView(buttonLayout);
        }
        AppCompatTextView nextTextView = buttonLayout.findViewById(R.id.test_button);
        nextTextView.setTag(exam);
        nextTextView.setText("下一题");
    }

    public MultipleMatchExam(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }
    public ArrayList leftRightList;
    /**
     * The pending pair, keyed "left" and "right" to option layouts. After a pair is stored this
     * field is replaced rather than cleared, because the stored list holds this very map object.
     */
    public Map leftRightMap = new HashMap();
    Paint mPaint;
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        MyApplication app = MyApplication.getInstance();
        Rect localRect = new Rect();
        app.getMatchContentView().getLocalVisibleRect(localRect);
        if (app.getMatchList() != null) {
            for (int i = 0; i < app.getMatchList().size(); i++) {
                Map leftRightMap = (Map) app.getMatchList().get(i);
                System.out.println("-------------leftRightMap is " + leftRightMap);
                View leftView = (View) leftRightMap.get("left");
                ImageView leftRadio = (ImageView) ((RelativeLayout) leftView).getChildAt(1);
                // Four parent steps up from the radio reach the row container whose window y and
                // height place the line, so this depends on the exact nesting in the row layout.
                RelativeLayout leftSelectLayout = (RelativeLayout) leftRadio.getParent().getParent().getParent().getParent();
                int leftLayoutLocation[] = new int[2];
                leftSelectLayout.getLocationInWindow(leftLayoutLocation);
                leftRadio.setBackground(getContext().getResources().getDrawable(R.drawable.selected_full));
                int leftRadioLocation[] = new int[2];
                leftRadio.getLocationInWindow(leftRadioLocation);
                View rightView = (View) leftRightMap.get("right");
                ImageView rightRadio = (ImageView) ((RelativeLayout) rightView).getChildAt(1);
                rightRadio.setBackground(getContext().getResources().getDrawable(R.drawable.selected_full));
                // 如果左侧和右侧都发生了变化，重新绘制，则需要去除之前选中的颜色
                if (app.getMatchLeftId() == leftView.getId() && app.getMatchRightId() == rightView.getId()) {
                    rightView.setBackground(null);
                    leftView.setBackground(null);
                    app.setMatchLeftId(0);
                    app.setMatchRightId(0);
                }


                RelativeLayout rightSelectLayout = (RelativeLayout) rightRadio.getParent().getParent().getParent().getParent();
                int rightLayoutLocation[] = new int[2];
                rightSelectLayout.getLocationInWindow(rightLayoutLocation);
                int rightRadioLocation[] = new int[2];
                rightRadio.getLocationInWindow(rightRadioLocation);
                System.out.println("----------+++ leftRadio width  = " + leftRadio.getMeasuredWidth());
                System.out.println("----------+++ left x = " + leftRadioLocation[0] + " y = " + leftRadioLocation[1]);
                System.out.println("----------+++ right x = " + rightRadioLocation[0] + " y = " + rightRadioLocation[1]);
                System.out.println("----------+++ localRect is " + "left is " + localRect.left + " top is " + localRect.top + " right is " + localRect.right + " bottom is " + localRect.bottom + " (localRect.bottom - localRect.top) is " + (localRect.bottom - localRect.top));
                mPaint = new Paint();
                mPaint.setColor(getContext().getResources().getColor(R.color.button_blue));
                mPaint.setAntiAlias(true);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                // 线条宽度
                mPaint.setStrokeWidth(5);
                // If the title's visible rect is entirely above the view (bottom <= 0), bottom
                // itself is subtracted; otherwise the visible height is. For example a rect from 0
                // to 300 and a row at window y 900 give leftY 600.
                float leftY = leftLayoutLocation[1] - (localRect.bottom <= 0 ? localRect.bottom : localRect.bottom - localRect.top);
                float rightY = rightLayoutLocation[1] - (localRect.bottom <= 0 ? localRect.bottom : localRect.bottom - localRect.top);
                float leftItemStartX;
                float leftItemStartY;
                RelativeLayout layoutSelectionLayout1 = (RelativeLayout) leftRadio.getParent().getParent().getParent();
                int leftSelectViewHeight = layoutSelectionLayout1.getMeasuredHeight();
                RelativeLayout layoutSelectionLayout2 = (RelativeLayout) rightRadio.getParent().getParent().getParent();
                int rightSelectViewHeight = layoutSelectionLayout2.getMeasuredHeight();
                System.out.println("----------+++ left leftSelectViewHeight is " + leftSelectViewHeight);
                float rightItemEndX;
                float rightItemEndY;
                // 计算连线的起点和终点
                leftItemStartX = leftRadioLocation[0] + leftRadio.getMeasuredWidth() / 2;
                // Continuing the example, 600 minus a title height of 318 plus half of a 150px row
                // gives 357, the row's vertical middle.
                leftItemStartY = leftY - app.getMatchTitleHeight() + leftSelectLayout.getMeasuredHeight() / 2;
                rightItemEndX = rightRadioLocation[0] + leftRadio.getMeasuredWidth() / 2;
                rightItemEndY = rightY - app.getMatchTitleHeight() + rightSelectLayout.getMeasuredHeight() / 2;
                canvas.drawLine(leftItemStartX, leftItemStartY, rightItemEndX, rightItemEndY, mPaint);
                System.out.println("----------+++ leftLayoutLocation[1]" + "- (localRect1.bottom - localRect1.top) is " + (leftLayoutLocation[1] - (localRect.bottom <= 0 ? localRect.bottom : localRect.bottom - localRect.top)));


            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing extra is drawn here; the lines come from dispatchDraw.
        super.onDraw(canvas);

    }

    /**
     * 左侧选项点击响应事件
     */
    public void leftRadioButtonOnClicked(View view) {
        MyApplication app = MyApplication.getInstance();
        app.setMatchLeftId(view.getId());
        System.out.println("left id is " + view.getId());
        // 如果左侧已经有选中的项了，则表示重新选择，原来的需要恢复样式
        if (leftRightMap.get("left") != null) {
            // 如果原来的项已经在连线中，则只需要恢复背景
            int hasUsed = 0;
            ArrayList matchList = app.getMatchList();
            for (int i = 0; i < matchList.size(); i++) {
                Map leftMap = (Map) matchList.get(i);
                // Views compare by identity here, so this asks whether the very same layout is
                // already in a stored pair.
                if (leftMap.get("left").equals(leftRightMap.get("left"))) {
                    hasUsed = 1;
                }
            }
            if (hasUsed != 0) {
                RelativeLayout leftView = (RelativeLayout) leftRightMap.get("left");
                leftView.setBackground(getContext().getResources().getDrawable(R.drawable.white_shape4));
            } else {
                RelativeLayout leftView = (RelativeLayout) leftRightMap.get("left");
                ImageView leftRadioBtn = (ImageView) leftView.getChildAt(1);
                leftRadioBtn.setBackground(getContext().getResources().getDrawable(R.drawable.unselected));
                leftView.setBackground(getContext().getResources().getDrawable(R.drawable.white_shape4));
            }

        }
        RelativeLayout leftSelect = (RelativeLayout) view;
        ImageView leftRadioBtn = (ImageView) leftSelect.getChildAt(1);
        leftRadioBtn.setBackground(getContext().getResources().getDrawable(R.drawable.selected_full));
        leftRightMap.put("left", view);
        view.setBackground(getContext().getResources().getDrawable(R.drawable.white_blue_shape));
        // Stores the pair only if a right option is already pending; otherwise the left simply
        // waits.
        sortLeftAndRightList();
    }

    /**
     * 右侧选项点击响应事件
     */
    public void rightRadioButtonOnClicked(View view) {
        MyApplication app = MyApplication.getInstance();
        app.setMatchRightId(view.getId());
        System.out.println("right id is " + view.getId());
        if (leftRightMap.get("right") != null) {
            int hasUsed = 0;
            ArrayList matchList = app.getMatchList();
            for (int i = 0; i < matchList.size(); i++) {
                Map leftMap = (Map) matchList.get(i);
                if (leftMap.get("right").equals(leftRightMap.get("right"))) {
                    hasUsed = 1;
                }
            }
            if (hasUsed != 0) {
                RelativeLayout leftView = (RelativeLayout) leftRightMap.get("right");
                leftView.setBackground(getContext().getResources().getDrawable(R.drawable.white_shape4));
            } else {
                RelativeLayout leftView = (RelativeLayout) leftRightMap.get("right");
                ImageView leftRadioBtn = (ImageView) leftView.getChildAt(1);
                leftRadioBtn.setBackground(getContext().getResources().getDrawable(R.drawable.unselected));
                leftView.setBackground(getContext().getResources().getDrawable(R.drawable.white_shape4));
            }
        }
        RelativeLayout leftSelect = (RelativeLayout) view;
        ImageView leftRadioBtn = (ImageView) leftSelect.getChildAt(1);
        leftRadioBtn.setBackground(getContext().getResources().getDrawable(R.drawable.selected_full));
        leftRightMap.put("right", view);
        view.setBackground(getContext().getResources().getDrawable(R.drawable.white_blue_shape));
        sortLeftAndRightList();
    }

    /**
     * 对左侧和右侧的连接线进行识别，符合单选或多选要求
     */
    public void sortLeftAndRightList() {
        if (leftRightMap.get("left") != null && leftRightMap.get("right") != null) {
            MyApplication app = MyApplication.getInstance();
            ArrayList matchList = app.getMatchList();
            int isExist = 0;
            for (int i = 0; i < matchList.size(); i++) {
                Map leftRightMap = (Map) matchList.get(i);
                // 如果是多选，则刚好完全重合就删除
                if (isMultiple) {
                    if (leftRightMap.get("left").equals(this.leftRightMap.get("left"))
                            && leftRightMap.get("right").equals(this.leftRightMap.get("right"))) {
                        isExist = 1;
                        System.out.println("---------continue 了");
                    }
                    if (leftRightMap.get("left").equals(this.leftRightMap.get("left"))
                            && leftRightMap.get("right").equals(this.leftRightMap.get("right"))) {
                        View rightView = (View) leftRightMap.get("right");
                        RelativeLayout rightLayout = (RelativeLayout) rightView;
                        // 右侧RadioButton改变
                        ImageView rightRadioBtn = (ImageView) rightLayout.getChildAt(1);
                        rightRadioBtn.setBackground(getContext().getResources().getDrawable(R.drawable.unselected));
                        // 右侧RelativeLayout改变颜色
                        rightLayout.setBackground(getContext().getResources().getDrawable(R.drawable.white_shape4));
                        View leftView = (View) leftRightMap.get("left");
                        RelativeLayout leftLayout = (RelativeLayout) leftView;
                        ImageView leftRadioBtn = (ImageView) leftLayout.getChildAt(1);
                        leftRadioBtn.setBackground(getContext().getResources().getDrawable(R.drawable.unselected));
                        leftLayout.setBackground(getContext().getResources().getDrawable(R.drawable.white_shape4));
                        matchList.remove(i);
                        // Steps back after a removal so the element that moved into slot i is
                        // still checked.
                        i--;
                        continue;
                    }
                } else {
                    // 如果是单选，则左侧或者右侧有一种相重合的情况下就替换
                    if (leftRightMap.get("left").equals(this.leftRightMap.get("left"))
                            || leftRightMap.get("right").equals(this.leftRightMap.get("right"))) {
                        View rightView = (View) leftRightMap.get("right");
                        RelativeLayout rightLayout = (RelativeLayout) rightView;
                        // 右侧RadioButton改变
                        ImageView rightRadioBtn = (ImageView) rightLayout.getChildAt(1);
                        rightRadioBtn.setBackground(getContext().getResources().getDrawable(R.drawable.unselected));
                        // 右侧RelativeLayout改变颜色
                        rightLayout.setBackground(getContext().getResources().getDrawable(R.drawable.white_shape4));
                        View leftView = (View) leftRightMap.get("left");
                        RelativeLayout leftLayout = (RelativeLayout) leftView;
                        ImageView leftRadioBtn = (ImageView) leftLayout.getChildAt(1);
                        leftRadioBtn.setBackground(getContext().getResources().getDrawable(R.drawable.unselected));
                        leftLayout.setBackground(getContext().getResources().getDrawable(R.drawable.white_shape4));
                        matchList.remove(i);
                        // 遍历期间删除元素后size变化，需要将i--才能不漏掉下一个元素
                        i--;
                        continue;
                    }
                }
            }
            // 如果没有存在
            if (isExist == 0) {
                // Adds the pending map object itself, which is why leftRightMap is given a new map
                // below.
                matchList.add(this.leftRightMap);
            }
            // Each stored pair becomes an object with selectId (left view id) and answerId (right
            // view id); an empty list is saved as "", the same value the clear button saves.
            List selectList = new ArrayList();
            for (int i = 0; i < matchList.size(); i++) {
                Map mapSelect = new HashMap();
                Map selectMap = (Map) matchList.get(i);
                RelativeLayout leftSelect = (RelativeLayout) selectMap.get("left");
                mapSelect.put("selectId", leftSelect.getId());
                RelativeLayout rightSelect = (RelativeLayout) selectMap.get("right");
                mapSelect.put("answerId", rightSelect.getId());
                selectList.add(mapSelect);
            }
            String selectString = new Gson().toJson(selectList);
            if (selectString.equalsIgnoreCase("[]")) {
                selectString = "";
            }
            app.setMatchList(matchList);
            leftRightMap = new HashMap();
            // Saves after every completed pair, removals included, so the stored answer always
            // reflects the whole list.
            saveMutilpleAnswers(context, examId, exam, selectString);
            answerContent.invalidate();
        }
    }

    /**
     * 保存已选答案
     */
    public void saveMutilpleAnswers(Context context, long examId, Exam exam, String selects) {
        ArrayList arrayList = Tools.selectWithExamIdAndTestId(context,
                examId + "",
                exam.getGroupId(),
                exam.getbId(),
                exam.getQuestionId(),
                userSignId);
        System.out.println("--------selects is " + selects);
        if (arrayList.size() > 0) {
            System.out.println("更新了");
            Tools.updateAnswerWithExamIdAndTestId(context, examId + "", exam.getGroupId(), exam.getbId(),
                    exam.getQuestionId(),
                    userSignId, selects);
        } else {
            System.out.println("新增了");
            Tools.insertAnswer(context, examId + "", exam.getGroupId(), exam.getbId(),
                    userSignId,
                    exam.getQuestionId(),
                    exam.getQuestionListModel().getQuestionVer(),
                    exam.getQuestionListModel().getQuestionDto().getTypeCode(),
                    exam.getAnswerCount() < 0 ? "-1" : (exam.getAnswerCount() - 1) + "", selects);
        }
    }

    /**
     * Blank or null input changes nothing. Otherwise every saved entry is turned back into a
     * pending pair by finding the layouts whose ids equal selectId and answerId, and it is passed
     * through sortLeftAndRightList, which applies the mode rules and saves again. An entry whose
     * ids match no option leaves an incomplete pair, which is skipped.
     */
    public void setAnswer(String answerList) {
        System.out.println("-------------setAnswer is " + answerList);

        if (answerList != null && !answerList.trim().equalsIgnoreCase("") && !answerList.trim().isEmpty()) {
            // Parsing into a raw ArrayList yields maps whose numbers are Doubles, hence the casts
            // below.
            ArrayList answerArrayList = new Gson().fromJson(answerList, ArrayList.class);

            MyApplication app = MyApplication.getInstance();
            app.setMatchList(new ArrayList());

            for (int i = 0; i < answerArrayList.size(); i++) {
                leftRightMap = new HashMap();
                for (int k = 0; k < leftArrayList.size(); k++) {
                    if ((int) (double) ((Double) ((Map) answerArrayList.get(i)).get("selectId")) == ((RelativeLayout) leftArrayList.get(k)).getId()) {
                        leftRightMap.put("left", leftArrayList.get(k));
                        break;
                    }
                }
                for (int k = 0; k < rightArrayList.size(); k++) {
                    if ((int) (double) ((Double) ((Map) answerArrayList.get(i)).get("answerId")) == ((RelativeLayout) rightArrayList.get(k)).getId()) {
                        leftRightMap.put("right", rightArrayList.get(k));
                        break;
                    }
                }

                sortLeftAndRightList();
            }

        }
    }

}
