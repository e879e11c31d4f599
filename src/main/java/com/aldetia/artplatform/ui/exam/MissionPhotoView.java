/*
 * Shows the step's image in mission_layout, using the step message as the image URL. Tapping the
 * image opens it full-screen in a zoomable dialog. initView also adds two buttons to
 * mission_btn_layout, and the second stays disabled during a countdown. initView does all of the
 * wiring; the constructor only stores references. A Timer thread sends handler a tick each second,
 * and handler updates the countdown label on its own thread and cancels the timer when the count
 * ends.
 */
package com.aldetia.artplatform.ui.exam;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.model.StepListModel;
import com.aldetia.artplatform.ui.utils.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.wuzy.photoviewex.PhotoView;

import java.util.Timer;
import java.util.TimerTask;

public class MissionPhotoView extends View {

    private Context context;
    private RelativeLayout mission_layout, mission_btn_layout;
    private StepListModel stepListModel;
    private Timer countDowntimer;
    /**
     * Seconds shown on the confirm button, lowered by one per tick.
     */
    private int countDown = 6;
    private AppCompatTextView test_button;
    /**
     * Only what 1 is handled; messages with any other what value are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                // The first tick fires immediately, so the button is enabled after about five
                // seconds. The Timer is cancelled once the countdown reaches zero.
                countDown = countDown - 1;
                if(countDown >= 1) {
                    test_button.setText("(" + countDown + ") " + "我已查看");
                } else{
                    test_button.setText( "我已查看");
                    test_button.setEnabled(true);
                    countDowntimer.cancel();
                }
            }
        }
    };


    /**
     * Only stores the arguments; initView must be called to build anything.
     */
    public MissionPhotoView(Context context, StepListModel stepListModel, RelativeLayout mission_layout, RelativeLayout mission_btn_layout) {
        super(context);
        this.context= context;
        this.stepListModel = stepListModel;
        this.mission_layout = mission_layout;
        this.mission_btn_layout = mission_btn_layout;
    }
    public void initView(){
        View missionView = LayoutInflater.from(context).inflate(R.layout.view_mission_photo, null);
        ImageView mission_image = (ImageView) missionView.findViewById(R.id.mission_image);

        // The step message goes straight to Glide as the image source, both here and in the zoom
        // dialog.
        String finalImgUrl = stepListModel.getStepMsg();

        Glide.with(context).load(finalImgUrl).into(mission_image);

        //图片放大
        mission_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //配置AlertDialog
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.TransparentDialog);

                //获取自定义布局
                LayoutInflater inflater = LayoutInflater.from(context);
                View zoomView = inflater.inflate(R.layout.image_zoom_dialog, null, false);

                //获取自定义布局中控件
                TextView edtText =zoomView.findViewById(R.id.zoom_dialog_cancel);
                RelativeLayout linearLayout=zoomView.findViewById(R.id.zoom_dialog_layout);
                PhotoView photoView = zoomView.findViewById(R.id.zoom_dialog_image);
                // Raises the zoom limit far beyond the PhotoView's usual maximum so small details
                // can be enlarged.
                photoView.setMaximumScale(100);
                // Each callback returns false, so none of them consumes a tap.
                photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    // 替换默认的点击与双击处理
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }
                });
                System.out.println("---------finalImgUrl is " + finalImgUrl);
                // Loads the image at its original size (SIZE_ORIGINAL) in RGB_565, which uses 2
                // bytes per pixel instead of 4. It also caches both the source and the decoded
                // result on disk, so reopening the dialog can reuse them.
                Glide.with(context).load(finalImgUrl).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).format(DecodeFormat.PREFER_RGB_565).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(photoView);

                builder.setView(zoomView);
                AlertDialog dialog = builder.create();

                //点取消按钮关闭情况
                edtText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                //点击空白区域关闭情况
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                //弹出对话框
                dialog.show();
                WindowManager windowManager;
                // Casts context to MissionActivity, so this view must be constructed with that
                // activity as its context or the tap will throw.
                windowManager = ((MissionActivity)context).getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                dialog.getWindow().setLayout(display.getWidth(), display.getHeight());
            }
        });

        mission_layout.addView(missionView);

        // This first button only gets the missionButton background and its default text; it has no
        // countdown and no click handling here.
        View test_btn_zero = LayoutInflater.from(context).inflate(R.layout.view_test_btn_one, null);
        test_btn_zero.findViewById(R.id.test_button).setBackground(Tools.getThemeDrawable(context, R.attr.missionButton));
        mission_btn_layout.addView(test_btn_zero);

        View test_btn_one = LayoutInflater.from(context).inflate(R.layout.view_test_btn_one, null);
        mission_btn_layout.addView(test_btn_one);

        test_button = (AppCompatTextView)test_btn_one.findViewById(R.id.test_button);

        test_button.setText("(" + countDown + ") " + "我已查看");
        // Stays disabled until the handler's countdown reaches 0.
        test_button.setEnabled(false);

        test_button.setBackground(Tools.getThemeDrawable(context, R.attr.missionPdfButton));

        countDowntimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // First tick at 0 ms, then one every 1000 ms.
        countDowntimer.schedule(timerTask, 0, 1000);
    }

}
