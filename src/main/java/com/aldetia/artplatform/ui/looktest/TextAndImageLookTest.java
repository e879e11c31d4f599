/*
 * Builds the on-screen content for one exam question and attaches it to containers supplied by the
 * caller. createRecordVideoExam stores its arguments in fields, inflates the question layout and
 * fills in the type name. It holds back rendering of the title and body through Tools until each
 * view has a measured width. Images named in the question's imgUrl detail are loaded from local
 * storage, scaled to the screen width and stacked vertically. Then a next button, labelled with
 * the question's position and tagged with the exam, is added to the button container.
 */
package com.aldetia.artplatform.ui.looktest;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.utils.Tools;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.Map;

public class TextAndImageLookTest {

    private Context context;
    private TextView block;

    private String localFilePath;
    private String currentVideo = "";
    private Dialog mDialog;


    private String userSignId;
    private View view;

    private RelativeLayout videoPlayButtonView;
    private RelativeLayout recordLayout;

    private Exam exam;
    private SimpleExoPlayer videoPlayer;



    private TextView examAnswerCount;
    private long examId;
    private ExamModel examModel;
    private long endTime;

    private String dir;
    private PlayerView videoView;

    private RelativeLayout examProgressLayout;
    private ProgressBar examProgressBar;
    private TextView examProgressText;
    private AppCompatTextView testRecordButton;
    private TextView examStatusText;
    private RelativeLayout examStatusLayout;
    private ImageView movieIcon;

    /**
     * Must run on the UI thread because it inflates views and appends them: examContent receives
     * the question view and buttonContent the next button.
     */
    public void createRecordVideoExam(final Context context,
                                      int num,
                                      final Exam exam,
                                      RelativeLayout examContent,
                                      String dir,
                                      LinearLayout answerContent,
                                      String witchView,
                                      RelativeLayout buttonContent,
                                      int examListSize,
                                      long examId,
                                      ExamModel examModel,
                                      String userSignId,
                                      long endTime
    ) {
        this.context = context;
        this.exam = exam;
        this.examId = examId;
        this.examModel=examModel;
        this.userSignId=userSignId;
        this.endTime=endTime;
        this.dir=dir;

        // Copies the submit count from the question model onto the exam before anything is shown.
        exam.setAnswerCount(exam.getQuestionListModel().getSubmitNum());

        System.out.println("==============endTime is "+endTime);
        Map detailMap=exam.getQuestionListModel().getQuestionDto().getDetailInfo();
        System.out.println("detailMap is "+detailMap);
                    /*example content content*/
        View view = LayoutInflater.from(context).inflate(R.layout.activity_look_test_text_image, null);
        TextView exam_content_text = (TextView) view.findViewById(R.id.zoom_exam_text);
        // When the select method is "1", the type name gets a suffix marking it as a self-chosen
        // question; otherwise the plain name is shown.
        if(exam.getSelectMethod().equalsIgnoreCase("1")){
            exam_content_text.setText(exam.getQuestionListModel().getQuestionDto().getTypeName()+"（自选题）");
        }else{
            exam_content_text.setText(exam.getQuestionListModel().getQuestionDto().getTypeName());
        }
                    /*example title content*/
        final TextView title = (TextView) view.findViewById(R.id.zoom_title_text);
        // The title's width is 0 until layout, so rendering waits for the first pre-draw, when
        // Tools can fit text and images to the real width. The listener removes itself so it runs
        // only once, and returning true lets that frame draw.
        title.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                title.getViewTreeObserver().removeOnPreDrawListener(this);

                Tools.textViewStrAndImageAdapter(exam, title, title.getWidth(), context);
                return true;
            }
        });


                    /*example answer content*/
        final TextView answer_text_content = (TextView) view.findViewById(R.id.zoom_content_text);
        // The same one-time deferral applies to the body text, using the record-video variant of
        // the Tools adapter.
        answer_text_content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                answer_text_content.getViewTreeObserver().removeOnPreDrawListener(this);

                Tools.textViewStrAndImageAdapterRecordVideo(exam, answer_text_content, answer_text_content.getWidth(), context);
                return true;
            }
        });

        Map<String, Object> imageExam = exam.getQuestionListModel().getQuestionDto().getDetailInfo();
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.image_layout);
        // Removes any children the inflated layout already holds, so it ends up containing only
        // the images added below.
        layout.removeAllViews();
        String imgUrl = (String) imageExam.get("imgUrl");
        System.out.println("imgUrl is " + imgUrl);
        // A null or empty imgUrl means no images; otherwise it is a comma-separated list with one
        // image per entry.
        if (imgUrl != null && !imgUrl.equalsIgnoreCase("")) {
            String[] imgUrls = imgUrl.split(",");
            ArrayList<ImageView> views = new ArrayList<>();

            for (int i = 0; i < imgUrls.length; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setId(View.generateViewId());
                // Only the last path segment is kept and looked up locally under the exam's own
                // save path and dir, not the dir argument. For example, "a/b/p1.png" becomes
                // p1.png, and an entry with no slash is used whole because lastIndexOf gives -1.
                String file = imgUrls[i].substring(imgUrls[i].lastIndexOf("/") + 1);
                String str = exam.getSavePath() + "/" + exam.getDir() + "/" + file;
                System.out.println("str is " + str);

                // A file that cannot be read gives a null bitmap and is skipped.
                Bitmap bitmap = Tools.getNativeImage(str);
                if (bitmap == null) {
                    continue;
                }
                System.out.println("bitmap width is " + bitmap.getWidth() + " bitmap height is " + bitmap.getHeight());

                DisplayMetrics dm = new DisplayMetrics();
                dm = context.getResources().getDisplayMetrics();
                float density = dm.density;        // 屏幕密度（像素比例）
                int densityDPI = dm.densityDpi;    // 屏幕密度DPI（120 / 160 / 240）
                float xdpi = dm.xdpi;
                float ydpi = dm.ydpi;
                int screenWidth = dm.widthPixels;        // 屏幕宽（像素，如：320px）
                int screenHeight = dm.heightPixels;    // 屏幕高（像素，如：533px）
                System.out.println("screenWidth width is " + screenWidth + " screenHeight height is " + screenHeight);

                // 按屏幕宽度等比缩放图片
                float newWidth = screenWidth * 1.0F / bitmap.getWidth() * bitmap.getWidth();
                System.out.println("newWidth is " + newWidth);
                float newHeight = (screenWidth * 1.0F / bitmap.getWidth() * bitmap.getHeight());
                System.out.println("newHeight is " + newHeight);
                imageView.setImageBitmap(bitmap);

                // Casting to int truncates, so a height of 600.7 becomes 600 pixels.
                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams((int) newWidth, (int) newHeight);
                // Each image after the first is placed below the previous one, stacking them
                // vertically in URL order; views.size() > 0 means a previous image exists.
                if (views.size() > 0) {
                    para.addRule(RelativeLayout.BELOW, views.get(views.size() - 1).getId());
                }
                imageView.setLayoutParams(para);
                layout.addView(imageView);
                // Only loaded images join views, so a skipped file leaves no gap in the BELOW
                // chain.
                views.add(imageView);
            }
        }
        // The question view is attached only after all its images are laid out.
        examContent.addView(view);

        //================================下一题按钮==========================================

        View previosView = LayoutInflater.from(context).inflate(R.layout.view_test_previos_btn_two, null);
        buttonContent.addView(previosView);
        AppCompatTextView button = (AppCompatTextView) previosView.findViewById(R.id.test_button);
        // num is zero-based, so the label shows the one-based position: num 0 of 5 gives "1/5".
        button.setText("下一题 " + (num + 1) + "/" + examListSize);
        // The exam is stored as the tag so the click handler can tell which question the button
        // belongs to.
        button.setTag(exam);
    }




}
