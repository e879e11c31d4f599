/*
 * Builds a view that shows the person number and exam number from UserDataCenter, plus a QR image
 * that encodes both as JSON.
 */
package com.aldetia.artplatform.ui.newexam;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.test.rtc.UserDataCenter;
import com.aldetia.artplatform.ui.utils.ZXingUtils;
import com.google.gson.Gson;

import java.util.TreeMap;

public class ShowQRView {
    private Context context;

    public ShowQRView(Context context){
        this.context = context;
    }

    public View initView(){
        View view = LayoutInflater.from(context).inflate(R.layout.show_qr_dialog, null, false);
        TextView tv = view.findViewById(R.id.qr_idcard_text);
        tv.setText(UserDataCenter.getInstance().getPersonData().getNum());
        tv = view.findViewById(R.id.qr_exam_id_text);
        tv.setText(UserDataCenter.getInstance().getExamData().getNum());
        // TreeMap sorts the keys, so the JSON always lists examNum before personNum whatever the
        // insertion order.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("examNum", UserDataCenter.getInstance().getExamData().getNum());
        map.put("personNum", UserDataCenter.getInstance().getPersonData().getNum());
        // The QR bitmap is requested at 130 by 130.
        Bitmap qrCode = ZXingUtils.createQRImage(new Gson().toJson(map), 130, 130);
        ((ImageView)view.findViewById(R.id.qr_image)).setImageBitmap(qrCode);
        return view;
    }

}
