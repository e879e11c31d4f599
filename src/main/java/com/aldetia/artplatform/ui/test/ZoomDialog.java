/*
 * A non-cancelable dialog that shows an exam id, a room id and a person image fetched from a URL.
 * The setters must run before the dialog is first shown, because onCreate copies their values into
 * views only once. The image is downloaded on a background thread and handed to the image view
 * through a handler. The "no" area forwards clicks to the registered no listener.
 */
package com.aldetia.artplatform.ui.test;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldetia.artplatform.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ZoomDialog extends Dialog {
    private Context context;
    private RelativeLayout no;
    private Button yes;
    private TextView examIdTextView, roomIdTextView;
    private ImageView personImg;
    private String yesStr, noStr, examIdStr, roomIdStr, imageStr;
    private onNoOnclickListener noOnclickListener;
    private onYesOnclickListener yesOnclickListener;

    public interface onNoOnclickListener {
        public void onNoClick();
    }


    public interface onYesOnclickListener {
        public void onYesOnclick();
    }

    private Bitmap bimage;

    /**
     * Reacts to any message by showing the latest downloaded bitmap; bound to the looper of the
     * thread that builds the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            personImg.setImageBitmap(bimage);
        }
    };

    /**
     * A null label keeps the previous one; the listener is replaced even when null.
     */
    public void setNoOnclickListener(String str, onNoOnclickListener onNoOnclickListener) {
        if (str != null) {
            noStr = str;
        }
        this.noOnclickListener = onNoOnclickListener;
    }

    public void setYesOnclickListener(String str, onYesOnclickListener onYesOnclickListener) {
        if (str != null) {
            yesStr = str;
        }
        this.yesOnclickListener = onYesOnclickListener;
    }

    public ZoomDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom_person_dialog);
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        no = findViewById(R.id.no);
        examIdTextView = findViewById(R.id.exam_id);
        roomIdTextView = findViewById(R.id.room_id);
        personImg = findViewById(R.id.personImg);
        context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Text fields are filled only if their setters ran before onCreate. The image is fetched on a
     * new thread because network access is not allowed on the main thread; any exception is
     * swallowed and leaves the image empty.
     */
    private void initData() {
        if (this.examIdStr != null) {
            examIdTextView.setText(this.examIdStr);
        }
        if (this.roomIdStr != null) {
            roomIdTextView.setText(this.roomIdStr);
        }
        if (imageStr != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        bimage = getHttpBitmap(imageStr);
                    } catch (Exception e) {

                    }
                }
            }).start();
        }
    }

    private void initEvent() {
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }

            }
        });

    }

    public void setExamId(String examId) {
        this.examIdStr = examId;
    }

    public void setRoomId(String roomId) {
        this.roomIdStr = roomId;
    }

    public void setPersonImg(String url) {
        this.imageStr = url;
    }

    /**
     * A malformed URL leaves myFileUrl null, so openConnection throws a NullPointerException that
     * initData's catch absorbs. A connect timeout of 0 means no timeout. The bitmap is stored and
     * the handler notified before the stream closes; an IOException returns null.
     */
    private Bitmap getHttpBitmap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setConnectTimeout(0);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            bimage = bitmap;
            changeStatus();
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Sends an empty message; the handler ignores its fields.
     */
    public void changeStatus() {
        Message msg = new Message();
        handler.sendMessage(msg);
    }
}
