/*
 * Shows the admission card for the exam held by MyApplication, filling in the photo, identity,
 * subject, time, duration and storage fields, and lets the candidate confirm or reject the
 * identity shown. Every lifecycle step and the back action send a heartbeat message through
 * WebSocketService. initView runs on each onStart, so views, listeners and a new loading dialog
 * are set up again whenever the activity becomes visible. The photo comes from the head URL first,
 * then the head bitmap, then a saved usbUserPhoto.jpg file; if none exists, the loading dialog
 * simply closes.
 */
package com.aldetia.artplatform.ui.exam;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.utils.BaseActivity;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.bumptech.glide.Glide;

public class AdmissionCardActivity extends BaseActivity {
    private ImageView userImage;
    private TextView nameTextView;

    private TextView admissionNumberTextView;
    private TextView idCardTextView;
    private TextView majorTextView;
    private TextView levelTextView;
    private TextView areaTextView;
    private TextView timeTextView;
    private TextView durationTextView;
    private TextView memoryTextView;
    /**
     * True when free storage is at or below the amount required for the exam's duration.
     */
    private boolean isLow = false;
    /**
     * Free storage formatted in G or M, recomputed on each initView.
     */
    private String freeStr = "";
    private Dialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admission_card);
        WebSocketService.sendMessage(WebSocketService.HEART, "AdmissionCardActivity onCreate", null, -1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebSocketService.sendMessage(WebSocketService.HEART, "AdmissionCardActivity onStart", null, -1);
        Tools.getPersistentObject();

        initView();
    }


    @Override
    protected void onResume() {
        WebSocketService.sendMessage(WebSocketService.HEART, "AdmissionCardActivity onResume", null, -1);
        // Runs each time the activity comes to the foreground, before super.onResume.
        Tools.checkTokenExpiry(this);

        super.onResume();
    }

    public void initView() {
        // A new loading dialog is made on each call, and every branch of the photo choice below
        // closes it.
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        mDialog.setCancelable(false); // set cancel false

        userImage = (ImageView) findViewById(R.id.admission_card_image);

        // Both trimmed checks test for an empty string, so this branch needs a URL that is
        // non-null and not only whitespace.
        if (MyApplication.getInstance().getMyExam().getHeadUrl() != null
                && !!!MyApplication.getInstance().getMyExam().getHeadUrl().trim().equalsIgnoreCase("")
                && !!!MyApplication.getInstance().getMyExam().getHeadUrl().trim().isEmpty()    ) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Glide loads asynchronously and shows the placeholder meanwhile, so the
                    // dialog closes once the request starts, not when the image arrives.
                    Glide.with(AdmissionCardActivity.this).load(MyApplication.getInstance().getMyExam().getHeadUrl()).placeholder(R.drawable.nophoto).into(userImage);
                    LoadDialogUtils.closeDialog(mDialog);
                }
            });
        } else if(MyApplication.getInstance().getMyExam().getHeadBitmap() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(AdmissionCardActivity.this).load(MyApplication.getInstance().getMyExam().getHeadBitmap()).placeholder(R.drawable.nophoto).into(userImage);
                    LoadDialogUtils.closeDialog(mDialog);
                }
            });
        } else if (Tools.fileIsExists(URLUtils.SAVEPATH + "/usbUserPhoto.jpg")) {
            // The file is decoded on the calling thread before the Glide request is posted.
            Bitmap currentBitmap = Tools.getNativeImage(URLUtils.SAVEPATH + "/usbUserPhoto.jpg");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(AdmissionCardActivity.this).load(currentBitmap).placeholder(R.drawable.nophoto).into(userImage);
                    LoadDialogUtils.closeDialog(mDialog);
                }
            });
        } else {
            LoadDialogUtils.closeDialog(mDialog);
        }

        nameTextView = (TextView) findViewById(R.id.admission_card_name);
        nameTextView.setText(MyApplication.getInstance().getMyExam().getIdName());

        admissionNumberTextView = (TextView) findViewById(R.id.admission_card_admission_number);
        admissionNumberTextView.setText(MyApplication.getInstance().getMyExam().getTicketNum());

        idCardTextView = (TextView) findViewById(R.id.admission_card_id_card);
        idCardTextView.setText(MyApplication.getInstance().getMyExam().getIdCardNo());

        majorTextView = (TextView) findViewById(R.id.admission_card_major);
        majorTextView.setText(MyApplication.getInstance().getMyExam().getSubjectName());

        levelTextView = (TextView) findViewById(R.id.admission_card_level);
        levelTextView.setText(MyApplication.getInstance().getMyExam().getLevelName());

        areaTextView = (TextView) findViewById(R.id.admission_card_area);
        areaTextView.setText(MyApplication.getInstance().getMyExam().getProvinceName() + " " + MyApplication.getInstance().getMyExam().getCityName());

        timeTextView = (TextView) findViewById(R.id.admission_card_time);
        timeTextView.setText(MyApplication.getInstance().getMyExam().getExamStartDateVal() + " 至\n" + MyApplication.getInstance().getMyExam().getExamEndDateVal());

        durationTextView = (TextView) findViewById(R.id.admission_card_duration);

        // A negative minute count means no time limit: the duration row is hidden, though its text
        // is still set.
        if (MyApplication.getInstance().getMyExam().getExamMin() < 0) {
            ((RelativeLayout)findViewById(R.id.admission_card_duration_layout)).setVisibility(View.GONE);
            durationTextView.setText("不限时");
        } else {
            durationTextView.setText(MyApplication.getInstance().getMyExam().getExamMin() + "分钟");
        }

        // Storage is only checked and shown when the exam's show-memory flag is "1".
        if (MyApplication.getInstance().getMyExam().getShowMemory().equalsIgnoreCase("1")) {
            ((RelativeLayout) findViewById(R.id.admission_card_memory_layout)).setVisibility(View.VISIBLE);
            memoryTextView = (TextView) findViewById(R.id.admission_card_memory);
            double memorySize = Tools.checkFreeMemory();
            // required space in MB: 30 per exam minute
            float safeMemory = MyApplication.getInstance().getMyExam().getExamMin() * 30.0F;
            // For a 90-minute exam safeMemory is 2700 MB, so with 2048 MB free the text turns red
            // and isLow becomes true. A negative exam length gives a negative requirement, so the
            // check never flags low storage.
            if (memorySize <= safeMemory) {
                memoryTextView.setTextColor(getResources().getColor(R.color.red));
                isLow = true;
            } else {
                isLow = false;
            }
            // Values of 1024 MB and up are shown in G with two decimals and smaller ones in M with
            // one, e.g. 2048 gives 2.00G and 2700 gives 2.64G.
            if (memorySize >= 1024) {
                freeStr = String.format("%.2f", (memorySize / 1024)) + "G";
            } else {
                freeStr = String.format("%.1f", (memorySize)) + "M";
            }
            String safeStr;
            if (safeMemory >= 1024) {
                safeStr = String.format("%.2f", (safeMemory / 1024)) + "G";
            } else {
                safeStr = String.format("%.1f", (safeMemory)) + "M";
            }
            // Reads required/free, e.g. 2.64G/2.00G.
            memoryTextView.setText(safeStr + "/" + freeStr);
        } else {
            ((RelativeLayout) findViewById(R.id.admission_card_memory_layout)).setVisibility(View.GONE);
        }

        // Rejecting the identity only opens an advice dialog; the activity stays open.
        TextView notMeButton = (TextView) findViewById(R.id.notme_button);
        notMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        // Confirming the identity closes this screen through backBtnClicked.
        TextView isMeButton = (TextView) findViewById(R.id.isme_button);
        isMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClicked(v);
            }
        });
	}

    /**
     * Builds a one-button dialog telling the candidate to contact the registration teacher to
     * check the account; its button only dismisses it.
     */
    private void showDialog() {
        View viewDialog = LayoutInflater.from(this).inflate(R.layout.one_btn_dialog_layout, null, false);
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
        AlertDialog dialog = downloadDialog.setView(viewDialog).create();

        ImageView config_connect_state_image = (ImageView) viewDialog.findViewById(R.id.dialog_image);
        config_connect_state_image.setImageDrawable(Tools.getThemeDrawable(this, R.attr.downloadDialogImage));


        TextView dialogTip = (TextView) viewDialog.findViewById(R.id.alert_Title_text);
        dialogTip.setText("请联系报考老师进行\n账号核对");

        Button firstButton = (Button) viewDialog.findViewById(R.id.btn_agree_high_opion);
        firstButton.setText("返回");

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // The width is set after show so it applies to the created window. The integer division
        // rounds down to whole sevenths of the screen, e.g. 1080 px gives 154 * 6 = 924 px.
        dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels / 7) * 6, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Logs the tap and then calls finish, which sends its own message, so one tap produces two
     * heartbeats.
     */
    public void backBtnClicked(View view) {
        WebSocketService.sendMessage(WebSocketService.HEART, "AdmissionCardActivity backBtn OnClick", null, -1);
        finish();
    }

    @Override
    public void finish() {
        // Sent for every finish, whether it comes from the confirm button or from elsewhere.
        WebSocketService.sendMessage(WebSocketService.HEART, "AdmissionCardActivity finish", null, -1);
        super.finish();
    }

    @Override
    protected void onPause() {
        WebSocketService.sendMessage(WebSocketService.HEART, "AdmissionCardActivity onPause", null, -1);
        super.onPause();
    }
}
