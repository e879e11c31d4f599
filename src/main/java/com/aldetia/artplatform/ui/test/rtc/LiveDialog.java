/*
 * Builds a modal card from values handed in through setters and passes the single button's click
 * to a listener the caller supplies. The setters only store fields, and onCreate copies them into
 * the views once. They must therefore be set before the dialog is first shown, and later calls do
 * not refresh it.
 */
package com.aldetia.artplatform.ui.test.rtc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.bumptech.glide.Glide;

/** The candidate's live-exam card: ticket number, exam number and photo, with one closing button. */
public class LiveDialog extends Dialog {
    /**
     * All four stay null until set, and a null text simply leaves its view empty.
     */
    private String examId, roomId, personImg, noText;
    private onNoOnclickListener noListener;

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public LiveDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setExamId(String examId) { this.examId = examId; }
    public void setRoomId(String roomId) { this.roomId = roomId; }
    public void setPersonImg(String personImg) { this.personImg = personImg; }

    public void setNoOnclickListener(String text, onNoOnclickListener listener) {
        noText = text;
        noListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_info);
        // Outside taps no longer close the card, but cancelable is left at its default, so the
        // back key still can.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.live_dialog_exam_id)).setText(examId);
        ((TextView) findViewById(R.id.live_dialog_room_id)).setText(roomId);
        // With no photo URL no Glide request is made, and the image view keeps whatever the layout
        // gives it.
        if (personImg != null && !personImg.isEmpty()) {
            Glide.with(getContext()).load(personImg).into((ImageView) findViewById(R.id.live_dialog_person_img));
        }
        Button no = findViewById(R.id.live_dialog_no);
        no.setText(noText);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click never dismisses the dialog here; the listener must do that, and with
                // no listener the button does nothing.
                if (noListener != null) noListener.onNoClick();
            }
        });
    }
}
