/*
 * Shows one matching question. The title and optional image go into titleContent, and each entry
 * of the question's detailsList becomes a row in answerContent with a tappable left option and a
 * right option. A tap on each side fills the pending leftRightMap; once both sides are set,
 * sortLeftAndRightList drops any stored pair sharing either end, appends the new pair to the list
 * held by MyApplication, redraws and saves the answer. dispatchDraw reads that same shared list on
 * every pass and draws a line between the marker images of each pair, offset by the title height
 * also kept on MyApplication. The saved answer is a comma-separated list of right ids in left-row
 * order, which setAnswer replays through the same pairing path to restore an earlier answer.
 */
package com.aldetia.artplatform.ui.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.util.AttributeSet;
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
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.model.SelectAnswerModel;
import com.aldetia.artplatform.ui.model.StringQuestionModel;
import com.aldetia.artplatform.ui.utils.Tools;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Row layouts take the options' bId values as view ids, so views and answer models are matched by
 * id. The one exception is setAnswer, where entry i of the saved string belongs to row i.
 */
public class MatchExam extends LinearLayout {
    /**
     * Answer models in row order; their matchRightId values are rebuilt from the shared pairs each
     * time a pair is made.
     */
    private ArrayList selectAnswerList;
    private RelativeLayout titleContent;
    private LinearLayout answerContent;
    /**
     * Left and right row layouts in the order the rows were added; setAnswer searches them by id.
     */
    private ArrayList leftArrayList;
    private ArrayList rightArrayList;
    Paint mPaint;
    private Exam exam;
    private Context context;
    private View nowSelected = null;
    /**
     * Status bar height plus the layout height of r, fixed at construction; sortLeftAndRightList
     * adds the measured title block to it.
     */
    private int titleLayoutandStatusHeight = 0;
    private long examId;
    /**
     * Pending selection under the keys "left" and "right". It is swapped for a new map once its
     * pair is stored, because the stored pair is this very object.
     */
    public Map leftRightMap = new HashMap();
    public ArrayList leftRightList;
    private ExamModel examModel;
    private String userSignId;

    public MatchExam(Context context) {
        super(context);
    }

    public MatchExam(Context context, AttributeSet attrs) {


        super(context, attrs, 0);
        // ViewGroups skip onDraw by default; clearing this flag lets it run.
        setWillNotDraw(false);

        mPaint = new Paint();
        mPaint.setColor(Color.BLUE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Cap.ROUND);
        mPaint.setStrokeWidth(5);

    }

    /**
     * Children are drawn first so the pair lines land on top of the rows.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        //先画子view
        super.dispatchDraw(canvas);

        //再画线
        MyApplication myApplication = MyApplication.getInstance();

        // The pair list is kept on the application object, not in this view, and may be null
        // before any pair or restore has set it.
        if (myApplication.getB() != null) {
            System.out.println("----------画线了吗 " + myApplication.getB().size());
            ArrayList b = myApplication.getB();

            for (int i = 0; i < b.size(); i++) {
                Map b1 = (Map) b.get(i);

                // The second child of every row layout is taken as its marker image; both line
                // ends are measured from that image.
                ImageView child = (ImageView) ((RelativeLayout) b1.get("left")).getChildAt(1);
                int[] location = new int[2];
                child.getLocationOnScreen(location);

                RelativeLayout relativeLayout = (RelativeLayout) b1.get("left");
                ImageView image = (ImageView) relativeLayout.getChildAt(1);
                // Each pass re-applies the selected marker and the plain white_shape4 background
                // to both ends of every pair, so a paired row loses the white_blue_shape highlight
                // it got when tapped.
                image.setBackground(this.getContext().getResources().getDrawable(R.drawable.selected));
                relativeLayout.setBackground(this.getContext().getResources().getDrawable(R.drawable.white_shape4));


                ImageView child1 = (ImageView) ((RelativeLayout) b1.get("right")).getChildAt(1);
                int[] location1 = new int[2];
                child1.getLocationOnScreen(location1);

                RelativeLayout relativeLayout1 = (RelativeLayout) b1.get("right");
                ImageView image1 = (ImageView) relativeLayout1.getChildAt(1);
                image1.setBackground(this.getContext().getResources().getDrawable(R.drawable.selected));
                relativeLayout1.setBackground(this.getContext().getResources().getDrawable(R.drawable.white_shape4));

                System.out.println("left x = " + location[0] + " y = " + ((int) location[1]));
                System.out.println("right x = " + location1[0] + " y = " + ((int) location1[1]));
                // A fresh paint per pair, coloured from button_blue, replaces the blue paint set
                // in the constructor.
                mPaint = new Paint();
                mPaint.setColor((int) this.getContext().getResources().getColor(R.color.button_blue));
                mPaint.setAntiAlias(true);
                mPaint.setStrokeCap(Cap.ROUND);
                mPaint.setStrokeWidth(5);
                // Only y is shifted from screen to canvas space, by subtracting the stored title
                // height, and fixed offsets are added. A marker at screen (100, 500) with a title
                // height of 300 gives a line end at (130, 220).
                canvas.drawLine(
                        location[0] + 30, location[1] - myApplication.getTitleHeight() + 20,
                        location1[0] + 30, location1[1] - myApplication.getTitleHeight() + 20,
                        mPaint);
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only logs; it runs because willNotDraw was cleared, but all line drawing happens in
        // dispatchDraw.
        System.out.println("----------画线了吗 ");
    }

    /**
     * Builds the whole question at once: the title goes into titleContent, the rows into
     * answerContent and the next button into btnLinearLayout. All three containers come from the
     * caller and are only added to here.
     */
    public MatchExam(Context context, int position, Exam exam, final RelativeLayout titleContent,
                     String imageDir, final LinearLayout answerContent, String examType,
                     RelativeLayout btnLinearLayout, int questionSize, long examId,
                     ExamModel examModel, String userSignId, RelativeLayout r, AttributeSet a) {
        super(context, a, 0);
        System.out.println("exam is " + exam.toString());
        MyApplication myApplication = MyApplication.getInstance();
        int statusHeight = 0;
        // r must already carry layout params. A height of MATCH_PARENT or WRAP_CONTENT reads as -1
        // or -2 and would skew the offset.
        System.out.println("r.getLayoutParams().height is " + r.getLayoutParams().height);
        // The status bar height comes from the platform's own dimen resource; when the lookup
        // returns 0 it stays 0.
        int resourceId = this.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = this.getContext().getResources().getDimensionPixelSize(resourceId);
        }
        titleLayoutandStatusHeight = statusHeight + r.getLayoutParams().height;
        System.out.println("height is " + statusHeight);

        this.setWillNotDraw(false);
        this.context = context;
        this.selectAnswerList = new ArrayList();
        this.exam = exam;
        this.examId = examId;
        this.examModel = examModel;
        this.userSignId = userSignId;
        this.answerContent = answerContent;
        this.leftRightList = new ArrayList();
        leftArrayList = new ArrayList();
        rightArrayList = new ArrayList();

        this.titleContent = titleContent;
        //显示title
        final View titleView = LayoutInflater.from(this.getContext()).inflate(R.layout.view_test_text_select_title, null);
        TextView accountTextView = (TextView) titleView.findViewById(R.id.select_text_title);
        accountTextView.setText(exam.getQuestionListModel().getQuestionDto().getTypeName());

        final TextView select_text_content = (TextView) titleView.findViewById(R.id.select_text_content);

        // Formatting needs the real width, known only after layout, so it waits for the first
        // pre-draw. Removing the listener at once keeps it from running on every frame, and
        // returning true lets that frame draw.
        select_text_content.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        select_text_content.getViewTreeObserver().removeOnPreDrawListener(this);
                        int finalWidth = select_text_content.getWidth();// 取得宽度

                        Tools.textViewStrAndImageAdapter(exam, select_text_content, finalWidth, context);

                        return true;
                    }
                });

        titleContent.addView(titleView);
        //显示图片
        Map detailInfo = exam.getQuestionListModel().getQuestionDto().getDetailInfo();
        String questionImgUrl = (String) detailInfo.get("questionImgUrl");

        // The image is shown only for a non-empty questionImgUrl and is read from a local file
        // under imageDir.
        if (questionImgUrl != null && !questionImgUrl.isEmpty()) {
            ImageView selectImage = (ImageView) titleView.findViewById(R.id.select_text_image);
            selectImage.setImageBitmap(Tools.getNativeImage(Tools.getLocalFilepath(this.getContext(), questionImgUrl, imageDir)));

        }
        //显示选项
        ArrayList detailsList =  (ArrayList)detailInfo.get("detailsList");

        for (int i = 0; i < detailsList.size(); i++) {
            final Map map = (Map) detailsList.get(i);
            System.out.println("map bId is " + map.get("bId"));
            final SelectAnswerModel answerModel = new SelectAnswerModel();
            // Numeric fields in the detail maps are stored as Double, so each one is cast and
            // truncated to int.
            answerModel.setbId(((Double) map.get("bId")).intValue());
            answerModel.setAnswerNum(((Double) map.get("answerNum")).intValue());
            answerModel.setAnswerMsg((String) map.get("answerMsg"));
            answerModel.setIsAnswer((String) map.get("isAnswer"));
            answerModel.setMsg((String) map.get("msg"));


            final View answerView = LayoutInflater.from(this.getContext()).inflate(R.layout.view_test_match_answer, null);


            //显示答案图片
            String msg = (String) map.get("msg");
            StringQuestionModel msgModel = new Gson().fromJson(msg, StringQuestionModel.class);


            final TextView leftContent = (TextView) answerView.findViewById(R.id.match_left_select_image);
            leftContent.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            leftContent.getViewTreeObserver().removeOnPreDrawListener(this);

                            Tools.textViewStrAndImageAdapterForAnswer(answerModel, leftContent, leftContent.getWidth(), context, imageDir);

                            return true;
                        }
                    });

            // 与当前左侧选项配对的右侧选项，没有匹配时为最后一个
            Map b = null;
            // Row i shows on its right the item whose answerNum is i + 1, so the right column
            // follows answerNum while the left keeps list order. With answerNums 2, 1, 3, row 0
            // shows the second item on the right.
            for (int k = 0; k < detailsList.size(); k++) {
                final Map map1 = (Map) detailsList.get(k);
                b = map1;
                System.out.println("answerNum  is " + map1.get("answerNum"));
                final SelectAnswerModel rightModel = new SelectAnswerModel();
                rightModel.setbId(((Double) map1.get("bId")).intValue());
                rightModel.setAnswerNum(((Double) map1.get("answerNum")).intValue());
                rightModel.setAnswerMsg((String) map1.get("answerMsg"));
                rightModel.setIsAnswer((String) map1.get("isAnswer"));
                rightModel.setMsg((String) map1.get("msg"));
                // The right text is filled only on a match; the right row's id set further down
                // still comes from b.
                if (rightModel.getAnswerNum() - 1 == i) {
                    //显示答案图片
                    final TextView rightContent = (TextView) answerView.findViewById(R.id.match_right_select_image);
                    rightContent.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {

                                @Override
                                public boolean onPreDraw() {
                                    rightContent.getViewTreeObserver().removeOnPreDrawListener(this);

                                    Tools.textViewStrAndImageAdapterForMatchAnswer(rightModel, rightContent, rightContent.getWidth(), context, imageDir);
                                    return true;
                                }
                            });
                    break;
                }
            }

            final RelativeLayout leftLayout = (RelativeLayout) answerView.findViewById(R.id.left_layout);
            // The option's bId becomes the layout's view id; pairing, the saved answer string and
            // setAnswer all compare against these ids.
            leftLayout.setId(((Double) map.get("bId")).intValue());
            leftLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    leftRadioButtonOnClicked(v);
                }
            });
            leftArrayList.add(leftLayout);

            final RelativeLayout rightLayout = (RelativeLayout) answerView.findViewById(R.id.right_layout);
            rightLayout.setId(((Double) b.get("bId")).intValue());
            rightLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightRadioButtonOnClicked(v);
                }
            });

            rightArrayList.add(rightLayout);

            // The row and its model are added in the same pass, keeping selectAnswerList,
            // leftArrayList and rightArrayList aligned by index.
            answerContent.addView(answerView);

            selectAnswerList.add(answerModel);


        }
        System.out.println("answerList is " + selectAnswerList.toString());
        //这里显示按钮
        View buttonView = null;
        // Exam type "1" gets the two-button layout; every other type gets the single-button one.
        if (examType.equalsIgnoreCase("1")) {
            buttonView = LayoutInflater.from(this.getContext()).inflate(R.layout.view_test_previos_btn_two, null);
            btnLinearLayout.addView(buttonView);
        } else {
            buttonView = LayoutInflater.from(this.getContext()).inflate(R.layout.view_test_btn_one, null);
            btnLinearLayout.addView(buttonView);
        }

        //设置按钮的标签和文字
        AppCompatTextView testButton = (AppCompatTextView) buttonView.findViewById(R.id.test_button);
        // The button carries the exam as its tag, and its label counts from one: position 0 of 10
        // shows "下一题 1/10".
        testButton.setTag(exam);
        testButton.setText("下一题 " + (position + 1) + "/" + questionSize);

        // Set before anything is laid out, so the text view's height may still read 0;
        // sortLeftAndRightList overwrites this value each time a pair is made.
        myApplication.setTitleHeight(r.getLayoutParams().height + statusHeight + titleContent.getLayoutParams().height + accountTextView.getHeight());
        System.out.println("titleContent.getLayoutParams().height is " + titleContent.getHeight());
        System.out.println("titleView.getHeight() is " + accountTextView.getHeight());
    }


    // 左边选项被点击了
    public void leftRadioButtonOnClicked(View v) {
        System.out.println("left id is " + v.getId());

        if (leftRightMap.get("left") != null) {
            // put returns the view it replaced, so the previous pending left row is reset to
            // unselected before the new one is marked. Tapping the same row twice resets it and
            // then marks it again.
            RelativeLayout relativeLayout = (RelativeLayout) leftRightMap.put("left", v);
            ImageView child3 = (ImageView) relativeLayout.getChildAt(1);
            child3.setBackground(this.getContext().getResources().getDrawable(R.drawable.unselected));
            relativeLayout.setBackground(this.getContext().getResources().getDrawable(R.drawable.white_shape4));
        }

        ImageView child2 = (ImageView) ((RelativeLayout) v).getChildAt(1);
        child2.setBackground(this.getContext().getResources().getDrawable(R.drawable.selected));
        leftRightMap.put("left", v);
        // The blue-edged background marks a pending choice; sortLeftAndRightList acts only once
        // the other side has one too.
        v.setBackground(this.getContext().getResources().getDrawable(R.drawable.white_blue_shape));
        sortLeftAndRightList();
    }

    // 右边选项被点击了
    public void rightRadioButtonOnClicked(View v) {
        // Same steps as leftRadioButtonOnClicked, for the right column under the key "right".
        System.out.println("right id is " + v.getId());

        if (leftRightMap.get("right") != null) {
            RelativeLayout relativeLayout = (RelativeLayout) leftRightMap.put("right", v);
            ImageView child3 = (ImageView) relativeLayout.getChildAt(1);
            child3.setBackground(this.getContext().getResources().getDrawable(R.drawable.unselected));
            relativeLayout.setBackground(this.getContext().getResources().getDrawable(R.drawable.white_shape4));
        }

        ImageView child2 = (ImageView) ((RelativeLayout) v).getChildAt(1);
        child2.setBackground(this.getContext().getResources().getDrawable(R.drawable.selected));
        leftRightMap.put("right", v);
        v.setBackground(this.getContext().getResources().getDrawable(R.drawable.white_blue_shape));
        sortLeftAndRightList();
    }

    /**
     * 计算未显示view的实际宽、高
     *
     * @param ogView 需要计算width、height的view
     * @return int[0]=width; int[1]=height
     */
    public int[] unDisplayViewSize(View ogView) {

        int size[] = new int[2];

        // A view that has been laid out is measured at its real width, so wrapping text counts
        // every line; one not laid out yet gets its preferred, unconstrained size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(ogView.getWidth(), ogView.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // measure stores the size on the view itself; the returned array copies getMeasuredWidth
        // and getMeasuredHeight.
        ogView.measure(widthSpec, heightSpec);
        size[0] = ogView.getMeasuredWidth();
        size[1] = ogView.getMeasuredHeight();
        return size;
    }


    /**
     * Does nothing until both a left and a right are pending; then it replaces conflicting pairs,
     * stores the new one, redraws and saves.
     */
    public void sortLeftAndRightList() {

        if (leftRightMap.get("left") != null && leftRightMap.get("right") != null) {

            MyApplication myApplication = MyApplication.getInstance();
            ArrayList b = myApplication.getB();

            for (int i = 0; i < b.size(); i++) {
                Map b1 = (Map) b.get(i);

                // A stored pair joining the same two rows is left in place.
                if (b1.get("left").equals(leftRightMap.get("left")) && b1.get("right").equals(leftRightMap.get("right"))) {

                } else {
                    // A pair sharing either row with the new one is undone: both its rows are
                    // reset, it is removed, and i steps back so the element moved into slot i is
                    // not skipped. With stored pairs A-x and B-y, a new pair A-y removes both.
                    if (b1.get("left").equals(leftRightMap.get("left")) ||
                            b1.get("right").equals(leftRightMap.get("right"))) {
                        RelativeLayout relativeLayout = (RelativeLayout) b1.get("right");
                        ImageView image = (ImageView) relativeLayout.getChildAt(1);
                        image.setBackground(this.getContext().getResources().getDrawable(R.drawable.unselected));
                        relativeLayout.setBackground(this.getContext().getResources().getDrawable(R.drawable.white_shape4));

                        RelativeLayout relativeLayout2 = (RelativeLayout) b1.get("left");
                        ImageView image2 = (ImageView) relativeLayout2.getChildAt(1);
                        image2.setBackground(this.getContext().getResources().getDrawable(R.drawable.unselected));
                        relativeLayout2.setBackground(this.getContext().getResources().getDrawable(R.drawable.white_shape4));
                        b.remove(i);
                        i--;
                    }
                }

            }

            b.add(leftRightMap);
            myApplication.setB(b);

            // The title area is measured again, because its real height can still be 0 at this
            // point. The drawing offset then includes the title text block.
            int[] size = unDisplayViewSize(titleContent);

            // The title offset used by dispatchDraw becomes the fixed status-and-bar height plus
            // the measured height of titleContent.
            myApplication.setTitleHeight(titleLayoutandStatusHeight + size[1]);
            System.out.println("进到这里了 size is -------- " + b.size());
            // A new map is needed because the old one now sits in the pair list; reusing it would
            // change the stored pair on the next tap.
            leftRightMap = new HashMap();
            this.invalidate();
            String selects = "";
            // The answer is built in row order. Each model's match is reset to 0, then set from
            // any pair whose left id equals its bId.
            for (int i = 0; i < selectAnswerList.size(); i++) {
                SelectAnswerModel answerModel = (SelectAnswerModel) selectAnswerList.get(i);
                answerModel.setMatchRightId(0);
                for (int j = 0; j < b.size(); j++) {

                    Map b1 = (Map) b.get(j);

                    if (answerModel.getbId() == ((View) b1.get("left")).getId()) {
                        answerModel.setMatchRightId(((View) b1.get("right")).getId());
                    }
                }
                // 0 marks an unmatched row. Three rows with only the first paired to right id 7
                // give ",7,0,0", which is trimmed below to "7,0,0".
                if (((SelectAnswerModel) selectAnswerList.get(i)).getMatchRightId() == 0) {
                    selects += "," + "0";
                } else {
                    selects += "," + ((SelectAnswerModel) selectAnswerList.get(i)).getMatchRightId();
                }

                System.out.println("-=-=-=-=-=- id is " + ((SelectAnswerModel) selectAnswerList.get(i)).getbId() + "=-=-=-=-=-=-=+ match id is " + ((SelectAnswerModel) selectAnswerList.get(i)).getMatchRightId());

            }

            System.out.println("selects is " + selects);
            String substring = selects;
            if (selects.startsWith(",")) {
                substring = selects.substring(1, selects.length());
            }
            System.out.println("substring sselects is " + substring);
            // Every completed pair rewrites the stored answer, including each pair replayed by
            // setAnswer.
            saveMutilpleAnswers(context, examId, exam, substring);
        }
    }

    /**
     * 保存答案到数据库，已有则更新，否则新增
     */
    public void saveMutilpleAnswers(Context context, long examId, Exam exam, String selects) {
        // Existing rows are looked up by the exam id as a string together with group, bId,
        // question id and user. Any hit means update; none means insert.
        ArrayList answers = Tools.selectWithExamIdAndTestId(context, "" + examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId);
        System.out.println("answers size is " + answers.size());
        if (answers.size() > 0) {
            System.out.println("更新了");
            Tools.updateAnswerWithExamIdAndTestId(context, "" + examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId, selects);
        } else {
            System.out.println("新增了");
            // An insert also records the question version and type code alongside the selects
            // string.
            Tools.insertAnswer(context, "" + examId, exam.getGroupId(), exam.getbId(), userSignId, exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(), exam.getQuestionListModel().getQuestionDto().getTypeCode(), "-1", selects);
        }


    }

    /**
     * 设置答案
     */
    public void setAnswer(String ans) {

        // Entry i belongs to row i, so ans needs at least as many entries as there are rows.
        // String.split drops trailing empty entries, so a string ending in commas comes up short.
        String[] split = ans.split(",");
        // Clearing the shared pair list first keeps restored pairs from stacking on pairs already
        // stored there.
        MyApplication.getInstance().setB(new ArrayList());

        for (int i = 0; i < selectAnswerList.size(); i++) {

            leftRightMap = new HashMap();
            for (int j = 0; j < leftArrayList.size(); j++) {
                if (((SelectAnswerModel) selectAnswerList.get(i)).getbId() == ((RelativeLayout) leftArrayList.get(j)).getId()) {
                    leftRightMap.put("left", leftArrayList.get(j));
                    break;
                }
            }

            for (int j = 0; j < rightArrayList.size(); j++) {
                // Right rows are matched by comparing the entry with the id as text. An entry
                // equal to no right row id leaves "right" unset, so the call below makes no pair
                // for that row.
                if (split[i].equalsIgnoreCase("" + ((RelativeLayout) rightArrayList.get(j)).getId())) {
                    leftRightMap.put("right", rightArrayList.get(j));
                    break;
                }
            }

            // Each call goes through the full pairing path, so it also redraws and saves the
            // answer again.
            sortLeftAndRightList();
        }
        // An unpaired last option leaves its left row pending; the next tap starts afresh.
        leftRightMap = new HashMap();

    }
}
