/*
 * Builds and runs one photo-answer question on a test screen. createTakePhoneExam adds the stem, a
 * row of fileNum hidden photo slots, a capture button, a count line and the bottom button, and it
 * wires each slot for zoom and delete. Photos are stored as a comma-separated file-name list in
 * the record read through getStartTime, keyed by examId, group, bId, question and userSignId.
 * saveAnswers appends a name to that list and deleteAnswers removes one by index. setResult and
 * setAnswer both re-read the list into answerList and redraw through handler messages, so
 * createTakePhoneExam must run first to set context, exam and the slot lists.
 */
package com.aldetia.artplatform.ui.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.aldetia.artplatform.ui.utils.camera.CameraActivity;
import com.bumptech.glide.Glide;
import com.wuzy.photoviewex.PhotoView;

import java.io.File;
import java.util.ArrayList;

public class TakePhotoExam {
    private Context context;
    private Exam exam;
    private long examId;

    public TestStemView testStemView;

    /**
     * Slot root views, slot ImageViews and slot delete labels are filled together in one loop, so
     * index i in each list refers to the same slot and to answerList entry i.
     */
    private ArrayList layoutList;
    private ArrayList imageList;
    private ArrayList deleteList;
    private String[] answertempList;
    /**
     * File names of the saved photos in stored order, with empty pieces dropped; its size is the
     * shown count and also the index of the next free slot.
     */
    private ArrayList answerList;
    private TextView select_pic_answer_text;
    private TextView exam_answer_count_text;
    /**
     * Loading dialog created by setAnswer and closed when message 5 is handled.
     */
    private Dialog mDialog;
    /**
     * Mask image for the camera; picAnswerClicked overwrites this field with the local path
     * returned by Tools.getLocalFilepath.
     */
    private String maskUrl;
    private String cameraType;
    private String cameraDefinition;

    /**
     * Id of the current exam as a string, passed with examId to every Tools lookup and update.
     */
    private String userSignId;

    private Handler handler = new Handler() {//会在主线程使用，可以在里面更新UI等操作
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 3 shows the description text, 4 loads msg.obj into slot msg.arg1 and reveals
            // that slot, and 5 rewrites the count and closes the loading dialog.
            switch (msg.what) {
                case 3:
                    select_pic_answer_text.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    //添加成功
                    select_pic_answer_text.setVisibility(View.GONE);
                    Glide.with(context).load(msg.obj).into((ImageView) imageList.get(msg.arg1));
                    ((RelativeLayout) layoutList.get(msg.arg1)).setVisibility(View.VISIBLE);
                    break;
                case 5:
                    String beforetext = "最大支持拍照 " + answerList.size() + "/" + exam.getQuestionListModel().getFileNum() + " 图片";
                    SpannableString spanString = new SpannableString(beforetext);
                    int s = beforetext.indexOf("/");
                    // The red span runs from just after the slash to before the three-character
                    // suffix, so it covers the maximum count: for "2/4" the slash is at index 8
                    // and the length is 13, so indices 9 to 10 colour the 4.
                    spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), s + 1, beforetext.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    exam_answer_count_text.setText(spanString);
                    if (mDialog != null) {
                        LoadDialogUtils.closeDialog(mDialog);
                    }
                    break;
            }
        }
    };

    public void createTakePhoneExam(final Context context, final Exam exam, RelativeLayout testQuestionStemLayout, LinearLayout answerLayout, String isShowBefore, RelativeLayout testButtonlayout) {
        this.context = context;
        this.exam = exam;
        // examId is the paper id and userSignId is the current exam's id; together with the
        // question fields they select the stored record.
        examId = MyApplication.getInstance().getMyExam().getPaperId();
        userSignId = "" + MyApplication.getInstance().getMyExam().getId();

        this.maskUrl = exam.getQuestionListModel().getMaskUrl();
        // Missing camera settings fall back to "2" for type and "1" for definition before they are
        // passed on to CameraActivity.
        this.cameraType = exam.getQuestionListModel().getCameraType() == null ? "2" : exam.getQuestionListModel().getCameraType();
        this.cameraDefinition = exam.getQuestionListModel().getCameraDefinition() == null ? "1" : exam.getQuestionListModel().getCameraDefinition();

        //添加Stem
        testStemView = new TestStemView(context, exam);
        View testStemView = this.testStemView.initView();
        testQuestionStemLayout.addView(testStemView);

        //添加答案
        View takePhotoAnswerView = LayoutInflater.from(context).inflate(R.layout.view_test_take_photo_answer, null);
        //获取描述TextView
        select_pic_answer_text = (TextView) takePhotoAnswerView.findViewById(R.id.select_pic_answer_text);
        //图片
        imageList = new ArrayList();
        deleteList = new ArrayList();
        layoutList = new ArrayList();
        // answerList is kept if it already exists, while the three slot lists are rebuilt on every
        // call.
        if (answerList == null) {
            answerList = new ArrayList();
        }

        //组布局
        LinearLayout linearLayout = (LinearLayout) takePhotoAnswerView.findViewById(R.id.exam_pic_layout);
        // One slot per allowed photo; each starts INVISIBLE and is shown only when message 4 fills
        // it.
        for (int i = 0; i < exam.getQuestionListModel().getFileNum(); i++) {
            //添加布局
            View picItemView = LayoutInflater.from(context).inflate(R.layout.exam_takephoto_item, null, false);
            //设置不可见
            picItemView.setVisibility(View.INVISIBLE);
            layoutList.add(picItemView);
            //点击查看大图事件
            ImageView imageView = (ImageView) picItemView.findViewById(R.id.select_pic_image);
            // The slot index is stored as the view id, here and on the delete label, so the shared
            // click code can find the matching answerList entry.
            imageView.setId(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.TransparentDialog);
                    View dialogView = LayoutInflater.from(context).inflate(R.layout.image_zoom_dialog, null, false);
                    //获取控件
                    TextView imageZoomCancel = (TextView) dialogView.findViewById(R.id.zoom_dialog_cancel);
                    RelativeLayout imageZoomLayout = (RelativeLayout) dialogView.findViewById(R.id.zoom_dialog_layout);
                    PhotoView imageZoom = (PhotoView) dialogView.findViewById(R.id.zoom_dialog_image);
                    //设置对象图片
                    String filepath = URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getDir() + "/" + answerList.get(v.getId());

                    // Loads the file at SAVEPATH, then the exam dir, then the slot's answerList
                    // name, which is the same path setAnswer builds for the thumbnails.
                    Glide.with(context)
                            .load(filepath)
                            .into(imageZoom);
                    //创建dialog
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    imageZoomCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    imageZoomLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // The window is sized to the full display after show(); this cast means
                    // context must be a TestBGActivity.
                    dialog.getWindow().setLayout(((TestBGActivity) context).getWindowManager().getDefaultDisplay().getWidth(), ((TestBGActivity) context).getWindowManager().getDefaultDisplay().getHeight());
                }
            });
            imageList.add(imageView);
            //点击删除图片事件
            TextView textView = (TextView) picItemView.findViewById(R.id.select_pic_image_delete);
            textView.setId(i);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting clears every slot, removes the stored entry at this slot's index,
                    // and then reloads the remaining names through setAnswer, so later photos
                    // shift left: names a, b, c with slot 1 deleted show a and c in slots 0 and 1.
                    // Reading row 0 expects the record to still exist.
                    removeAllImage();
                    System.out.println("---------------delete--------------");
                    deleteAnswers(context, examId, exam, v.getId());
                    //获取答案数据
                    ArrayList statusModelArrayList = Tools.selectWithExamIdAndTestId(context, "" + examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId);
                    setAnswer(((StatusModel) statusModelArrayList.get(0)).getStartTime());

                }
            });
            deleteList.add(textView);
            //添加view
            linearLayout.addView(picItemView);
        }

        //答案点击事件
        RelativeLayout picAnswerButtonLayout = (RelativeLayout) takePhotoAnswerView.findViewById(R.id.test_takephoto_button_layout);
        picAnswerButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera opens only while fewer photos than fileNum are stored; otherwise a
                // toast reports the limit.
                if (answerList.size() < exam.getQuestionListModel().getFileNum()) {
                    picAnswerClicked(view);
                } else {
                    Tools.showToast(context, "超过最大支持拍照数");
                }
            }
        });

        //答案计数
        exam_answer_count_text = (TextView) takePhotoAnswerView.findViewById(R.id.exam_answer_count_text);
        // The initial count always shows 0; message 5 from setAnswer or setResult later rewrites
        // it with the real count.
        String beforetext = "最大支持拍照 0/" + exam.getQuestionListModel().getFileNum() + " 图片";
        SpannableString spanString = new SpannableString(beforetext);
        int s = beforetext.indexOf("/");
        spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), s + 1, beforetext.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        exam_answer_count_text.setText(spanString);


        answerLayout.addView(takePhotoAnswerView);

        //底部提示语
        TextView test_takephoto_tips_text = (TextView) takePhotoAnswerView.findViewById(R.id.test_takephoto_tips_text);
        // The tips line appears only for questions allowing four or more photos; INVISIBLE keeps
        // its space when hidden.
        if (exam.getQuestionListModel().getFileNum() >= 4) {
            test_takephoto_tips_text.setVisibility(View.VISIBLE);
        } else {
            test_takephoto_tips_text.setVisibility(View.INVISIBLE);
        }


        //底部按钮布局
        View testButtonView = null;
        // An isShowBefore of "1" selects the two-button layout and anything else selects the
        // single-button one; both layouts must contain test_button, and a null isShowBefore
        // throws.
        if (isShowBefore.equalsIgnoreCase("1")) {
            testButtonView = LayoutInflater.from(context).inflate(R.layout.view_test_previos_btn_two, null);
            testButtonlayout.addView(testButtonView);
        } else {
            testButtonView = LayoutInflater.from(context).inflate(R.layout.view_test_btn_one, null);
            testButtonlayout.addView(testButtonView);
        }
        //获取button对象
        AppCompatTextView testButton = (AppCompatTextView) testButtonView.findViewById(R.id.test_button);
        // The next-question button carries this exam as its tag and gets the same label in either
        // layout.
        testButton.setTag(exam);
        testButton.setText("下一题");
    }

    /**
     * Clears the bitmap and hides each slot; the lists have equal sizes because they are filled in
     * the same loop.
     */
    public void removeAllImage() {
        for (int i = 0; i < imageList.size(); i++) {
            ((ImageView) imageList.get(i)).setImageBitmap(null);
            ((RelativeLayout) layoutList.get(i)).setVisibility(View.INVISIBLE);
        }
    }

    //图片答案点击事件
    public void picAnswerClicked(View view) {
        //判断是否有蒙层图片
        if (maskUrl != null&&!maskUrl.equalsIgnoreCase("")) {
            // A non-empty mask URL is converted to a local path under the exam dir and the camera
            // starts with a MASK layer. The field keeps the converted path, so a later click
            // passes it through getLocalFilepath again. Both branches use request code 1001.
            System.out.println("--------------CameraActivity------ not null "+maskUrl);
            maskUrl = Tools.getLocalFilepath(context, maskUrl, MyApplication.getInstance().getMyExam().getDir());
            CameraActivity.startMe(((Activity) context), 1001, CameraActivity.MongolianLayerType.MASK, maskUrl, cameraType, cameraDefinition);
        } else {
            System.out.println("--------------CameraActivity------ null");
            CameraActivity.startMe(((Activity) context), 1001, CameraActivity.MongolianLayerType.NULL, cameraType, cameraDefinition);
        }
    }

    public void setResult(Context context, String url) {
        System.out.println("-----url is " + url);
        // Only the part after the last slash is stored: "/a/b/p1.jpg" gives "p1.jpg", and a url
        // with no slash is kept whole.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        System.out.println("---fileName is " + fileName);
        //保存用户作答
        saveAnswers(context, examId, exam, fileName);
        //获取答案数据
        ArrayList statusModelArrayList = Tools.selectWithExamIdAndTestId(context, "" + examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId);
        // Re-reads the list just written and rebuilds answerList without empty pieces; stored
        // "p0.jpg,p1.jpg" gives [p0.jpg, p1.jpg]. Reading row 0 assumes saveAnswers left a record.
        String answers = ((StatusModel) statusModelArrayList.get(0)).getStartTime();
        String[] tempArray = answers.split(",");
        ArrayList tempList = new ArrayList();
        for (int i = 0; i < tempArray.length; i++) {
            if (!tempArray[i].equalsIgnoreCase("")) {
                tempList.add(tempArray[i]);
            }
        }
        answerList = tempList;
        //设置图片
        Message msg = new Message();
        msg.what = 4;
        // The new photo goes into the last filled slot, index size - 1, and is loaded from the
        // full url rather than from the SAVEPATH path.
        msg.arg1 = answerList.size() - 1;
        msg.obj = Uri.fromFile(new File(url));
        handler.sendMessage(msg);

        //计数加1
        Message msgCount = new Message();
        msgCount.what = 5;
        handler.sendMessage(msgCount);

    }

    /**
     * Removes the entry at pos from the stored file list, then keeps in the answers field only the
     * entries that contain one of the remaining names; nothing happens when no record exists.
     */
    public void deleteAnswers(Context context, long examId, Exam exam, int pos) {
        //判断是更新还是新增
        ArrayList statusModelArrayList = Tools.selectWithExamIdAndTestId(context, "" + examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId);
        if (statusModelArrayList.size() > 0) {
            System.out.println("更新了");
            //保存
            String answers = ((StatusModel) statusModelArrayList.get(0)).getStartTime();
            String[] tempArray = answers.split(",");

            ArrayList tempList = new ArrayList();
            for (int i = 0; i < tempArray.length; i++) {
                if (!tempArray[i].equalsIgnoreCase("")) {
                    tempList.add(tempArray[i]);
                }
            }

            StringBuffer stringBuffer = new StringBuffer();
            // Walking backward while inserting at the front keeps the original order and skips
            // pos: [a, b, c] with pos 1 gives "a,c,", and a pos past the end removes nothing.
            for (int i = tempList.size() - 1; i >= 0; i--) {
                //过滤index
                if (i != pos) {
                    stringBuffer.insert(0, tempList.get(i) + ",");
                }
            }
            answers = stringBuffer.toString();
            answers.trim();
            System.out.println("delete str is " + answers);
            Tools.updateNeedUploadWithExamIdAndTestId(context, "" + examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId, answers, exam.getDir());


            // A second lookup by exam, user and question. Each stored answer is appended once for
            // every remaining name it contains, each followed by a comma, and the result is
            // written with "0" through updateStatusWithExamIdAndTestId.
            ArrayList exams = Tools.selectWithExamIdQusetionId(context, "" + examId, userSignId, exam.getQuestionId());
            if (exams.size() > 0) {
                StatusModel statusModel = (StatusModel) exams.get(0);
                String storeAnswer = statusModel.getAnswers();

                String[] storeAnswerList = Tools.trimArray(storeAnswer.split(","));
                String[] storeStartTimeList = Tools.trimArray(statusModel.getStartTime().split(","));
                String finalStr = "";

                for (int i = 0; i < storeAnswerList.length; i++) {
                    for (int j = 0; j < storeStartTimeList.length; j++) {
                        if (storeAnswerList[i].contains(storeStartTimeList[j])) {
                            finalStr = finalStr + storeAnswerList[i] + ",";
                        }
                    }
                }
                System.out.println("------finalStr is " + finalStr);

                //更新答案
                Tools.updateStatusWithExamIdAndTestId(context, "" + examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId, "0", finalStr);
            }

        }
    }


    /**
     * Appends answer to the stored file list, or inserts a new record holding only answer when
     * none exists.
     */
    public void saveAnswers(Context context, long examId, Exam exam, String answer) {
        //判断是更新还是新增
        ArrayList statusModelArrayList = Tools.selectWithExamIdAndTestId(context, "" + examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId);
        if (statusModelArrayList.size() > 0) {
            System.out.println("answers size is " + statusModelArrayList.get(0));
            System.out.println("更新了");
            //保存
            String answers = ((StatusModel) statusModelArrayList.get(0)).getStartTime();
            String str = "";
            if (answers != null) {
                // Rebuilds the list with a comma after each piece, so pieces a and b plus answer c
                // become "a,b,c"; a null list gives just the answer.
                String[] tempArray = Tools.trimArray(answers.split(","));
                for (int i = tempArray.length - 1; i >= 0; i--) {
                    str = tempArray[i] + "," + str;
                }
            }
            Tools.updateNeedUploadWithExamIdAndTestId(context, "" + examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId, str + answer, exam.getDir());
        } else {
            System.out.println("新增了");
            // The count argument is answerCount minus one, or "-1" when answerCount is negative: 3
            // gives "2" and 0 gives "-1".
            Tools.insertNeedUploadAnswer(context, "" + examId, exam.getGroupId(), exam.getbId(), userSignId, exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(), exam.getQuestionListModel().getQuestionDto().getTypeCode(), exam.getAnswerCount() < 0 ? "-1" : "" + (exam.getAnswerCount() - 1), answer, exam.getDir());
        }


    }

    /**
     * Redraws the slots from a comma-separated file-name list; a null list does nothing, not even
     * create the loading dialog.
     */
    public void setAnswer(final String url) {
        if (url != null) {
            mDialog = LoadDialogUtils.createLoadingDialog(context, "加载中");
            mDialog.setCancelable(false);
            // Parsing runs on a new thread and hands all UI work to handler. Message 3 shows the
            // description first and each message 4 hides it again, so it stays visible only when
            // the list has no names.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("----------- take photo ------------ url is "+url);
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);

                    // answerList is replaced here, off the main thread, with the non-empty names
                    // in order; slot i receives name i.
                    answerList = new ArrayList();
                    answertempList = url.split(",");
                    for (int i = 0; i < answertempList.length; i++) {
                        if (!answertempList[i].equalsIgnoreCase("")) {
                            answerList.add(answertempList[i]);
                        }
                    }

                    for (int i = 0; i < answerList.size(); i++) {
                        if (answerList.get(i) != null && !((String) answerList.get(i)).equalsIgnoreCase("")) {
                            String filepath = URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getDir() + "/" + answerList.get(i);
                            Uri uri = Uri.fromFile(new File(filepath));

                            //设置图片
                            Message msgImage = new Message();
                            msgImage.what = 4;
                            msgImage.arg1 = i;
                            msgImage.obj = uri;
                            handler.sendMessage(msgImage);
                        }
                    }

                    //设置计数
                    Message msgCount = new Message();
                    msgCount.what = 5;
                    handler.sendMessage(msgCount);

                }
            }).start();
        }
    }


}
