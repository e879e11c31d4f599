/*
 * Shows a read-only preview of an entry form passed in the launching Intent, then submits it and
 * moves on to face verification. onCreate copies each model field into a disabled view and starts
 * background threads that download the live, portrait and certificate images, scale them, and post
 * them to their ImageViews on the UI thread. While the live and portrait images load, those
 * threads send message codes to the shared handler, which opens and closes loading dialogs.
 * Confirming the dialog from toNextOnClicked runs entryFormSignUp. That method AES-encrypts the
 * form as JSON and posts it, and on success opens FaceDetectorActivity with the updated model.
 */
package com.aldetia.artplatform.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.FaceDetectorActivity;
import com.aldetia.artplatform.ui.model.EntryFormModel;
import com.aldetia.artplatform.ui.result.EntryFormSignUpResult;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PreviewEntryFormActivity extends AppCompatActivity {

    /**
     * mDialog is shared: the live-image load (handler codes 1 and 2) and entryFormSignUp both
     * store their loading dialog here. qDialog is used only by the portrait load (codes 3 and 4).
     */
    private Dialog mDialog, qDialog;
    private EditText nameText,pinyinText;
    private TextView sexText,birthdayText,idcardText,majorText,levelText,locationText,orgText,teacherText,addressText,phoneText,deliveryNameText,alipayText;
    /**
     * onCreate sets each of these Mint texts, and the matching Mint images, to INVISIBLE, and
     * nothing in this class shows them again.
     */
    private TextView sexMintText,birthdayMintText,majorMintText,levelMintText,locationMintText;
    private RelativeLayout liveLayout,picLayout, certificateLayout;
    private ImageView sexMintImage,birthdayMintImage,majorMintImage,levelMintImage,locationMintImage,liveImageView,picImageView,certificateImageView1,certificateImageView2,certificateImageView3,certificateImageView4,certificateImageView5;
    private AppCompatTextView liveImageButton,picImageButton,certificateImageButton,nextButton;
    private TextView picImageExplain;
    /**
     * Read from the "entryFormModel" extra in onCreate. On a successful submit its id is replaced
     * and the same object is forwarded to FaceDetectorActivity.
     */
    EntryFormModel entryFormModel;
    /**
     * Taken from the "view" extra. When null, entryFormSignUp sends the region, level and subject
     * codes. Otherwise it sends the existing form id, and only the value "order" is passed on
     * unchanged.
     */
    private String witchView;
    /**
     * Holds the five certificate ImageViews in order, so position i lines up with entry i of the
     * model's upload-certificate list.
     */
    private ArrayList imageViewList = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_entry_form);

        // Every later line dereferences this model, so the activity must be launched with a
        // serializable "entryFormModel" extra.
        entryFormModel = (EntryFormModel) getIntent().getSerializableExtra("entryFormModel");
        witchView = getIntent().getStringExtra("view");
        System.out.println("witchView is "+witchView);
        // Each field follows the same pattern: fill in the model value, disable the view so it
        // cannot be edited, and set black text so it does not look greyed out.
        nameText = (EditText) findViewById(R.id.entry_form_name);
        nameText.setText(entryFormModel.getName());
        nameText.setEnabled(false);
        nameText.setTextColor(getResources().getColor(R.color.black));
        pinyinText = (EditText) findViewById(R.id.entry_form_pinyin);
        pinyinText.setText(entryFormModel.getPinyin());
        pinyinText.setEnabled(false);
        pinyinText.setTextColor(getResources().getColor(R.color.black));
        sexText = (TextView) findViewById(R.id.entry_form_sex);
        sexText.setText(entryFormModel.getSex());
        sexText.setEnabled(false);
        sexText.setTextColor(getResources().getColor(R.color.black));
        sexMintText = (TextView) findViewById(R.id.sex_mint_text);
        // Each Mint text and image pair is hidden as soon as it is looked up.
        sexMintText.setVisibility(View.INVISIBLE);
        sexMintImage = (ImageView) findViewById(R.id.sex_mint);
        sexMintImage.setVisibility(View.INVISIBLE);
        birthdayText = (TextView) findViewById(R.id.entry_form_birthday);
        birthdayText.setText(entryFormModel.getBirthday());
        birthdayText.setEnabled(false);
        birthdayText.setTextColor(getResources().getColor(R.color.black));
        birthdayMintText = (TextView) findViewById(R.id.birthday_mint_text);
        birthdayMintText.setVisibility(View.INVISIBLE);
        birthdayMintImage = (ImageView) findViewById(R.id.birthday_mint);
        birthdayMintImage.setVisibility(View.INVISIBLE);
        idcardText = (TextView) findViewById(R.id.entry_form_idcard);
        idcardText.setText(entryFormModel.getIdcard());
        idcardText.setEnabled(false);
        idcardText.setTextColor(getResources().getColor(R.color.black));
        majorText = (TextView) findViewById(R.id.entry_form_major);
        majorText.setText(entryFormModel.getMajor());
        majorText.setEnabled(false);
        majorText.setTextColor(getResources().getColor(R.color.black));
        majorMintText = (TextView) findViewById(R.id.major_mint_text);
        majorMintText.setVisibility(View.INVISIBLE);
        majorMintImage = (ImageView) findViewById(R.id.major_mint);
        majorMintImage.setVisibility(View.INVISIBLE);
        levelText = (TextView) findViewById(R.id.entry_form_level);
        levelText.setText(entryFormModel.getLevel());
        levelText.setEnabled(false);
        levelText.setTextColor(getResources().getColor(R.color.black));
        levelMintText = (TextView) findViewById(R.id.level_mint_text);
        levelMintText.setVisibility(View.INVISIBLE);
        levelMintImage = (ImageView) findViewById(R.id.level_mint);
        levelMintImage.setVisibility(View.INVISIBLE);
        locationText = (TextView) findViewById(R.id.entry_form_location);
        // Shows province and city joined by one space, so a null part appears as the text "null".
        locationText.setText(entryFormModel.getLocation()+" "+entryFormModel.getCity());
        locationText.setEnabled(false);
        locationText.setTextColor(getResources().getColor(R.color.black));
        locationMintText = (TextView) findViewById(R.id.location_mint_text);
        locationMintText.setVisibility(View.INVISIBLE);
        locationMintImage = (ImageView) findViewById(R.id.location_mint);
        locationMintImage.setVisibility(View.INVISIBLE);
        orgText = (TextView) findViewById(R.id.entry_form_org);
        orgText.setText(entryFormModel.getOrg());
        orgText.setEnabled(false);
        orgText.setTextColor(getResources().getColor(R.color.black));
        teacherText = (TextView) findViewById(R.id.entry_form_teacher);
        teacherText.setText(entryFormModel.getTeacher());
        teacherText.setEnabled(false);
        teacherText.setTextColor(getResources().getColor(R.color.black));
        addressText = (TextView) findViewById(R.id.entry_form_address);
        addressText.setText(entryFormModel.getAdress());
        addressText.setEnabled(false);
        addressText.setTextColor(getResources().getColor(R.color.black));
        phoneText = (TextView) findViewById(R.id.entry_form_phone);
        phoneText.setText(entryFormModel.getPhone());
        phoneText.setEnabled(false);
        phoneText.setTextColor(getResources().getColor(R.color.black));
        deliveryNameText = (TextView) findViewById(R.id.entry_form_deliveryName);
        deliveryNameText.setText(entryFormModel.getDeliveryName());
        deliveryNameText.setEnabled(false);
        deliveryNameText.setTextColor(getResources().getColor(R.color.black));
        alipayText = (TextView) findViewById(R.id.entry_form_alipay);
        alipayText.setText(entryFormModel.getAlipay());
        alipayText.setEnabled(false);
        alipayText.setTextColor(getResources().getColor(R.color.black));
        liveLayout = (RelativeLayout) findViewById(R.id.entry_form_live_layout);
        ViewGroup.LayoutParams lp_LiveLayout = liveLayout.getLayoutParams();
        // The live row is 50dp when there is no live URL (null or empty). It is 90dp when there is
        // one, which leaves room for the 80dp thumbnail set below.
        if (entryFormModel.getUploadLive() == null || entryFormModel.getUploadLive().equalsIgnoreCase("")) {
            lp_LiveLayout.height = Tools.dip2px(PreviewEntryFormActivity.this, 50);
            liveLayout.setLayoutParams(lp_LiveLayout);
        } else {
            lp_LiveLayout.height = Tools.dip2px(PreviewEntryFormActivity.this, 90);
            liveLayout.setLayoutParams(lp_LiveLayout);
            liveImageView = (ImageView) findViewById(R.id.entry_form_live_image);
            // The download runs on a worker thread so the UI thread never blocks on the network.
            // Code 1 is sent before the fetch to open the loading dialog, and code 2 is sent
            // afterward to close it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg;
                    msg= new Message();
                    msg.what=1;
                    handler.sendMessage(msg);
                    Bitmap bitmap = Tools.getBitmapFromURL(entryFormModel.getUploadLive());
                    if (bitmap == null) {
                        // A failed download still sends code 2, so the loading dialog closes and
                        // the ImageView stays empty.
                        handler.sendEmptyMessage(2);
                        return;
                    }
                    final Bitmap bt;
                    int bitmapHeight = bitmap.getHeight();
                    int bitmapWidth = bitmap.getWidth();
                    System.out.println("bitmapHeight is "+bitmapHeight+" bitmapWidth is "+bitmapWidth);
                    // A landscape image is rotated -90 degrees to portrait. After rotation width
                    // and height swap, so the scaled size uses height as the new width. With a
                    // 4000x3000 bitmap and a divisor of 4, rotation gives 3000x4000 and scaling
                    // gives 750x1000.
                    if (bitmapHeight < bitmapWidth){
                        Matrix matrix = new Matrix();
                        matrix.setRotate(-90);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
                        bt = Bitmap.createScaledBitmap(bitmap, bitmapHeight/URLUtils.ImageScale,bitmapWidth/URLUtils.ImageScale, false);
                    }else{
                        bt = Bitmap.createScaledBitmap(bitmap, bitmapWidth/URLUtils.ImageScale,bitmapHeight/URLUtils.ImageScale, false);
                    }
                    msg= new Message();
                    msg.what=2;
                    handler.sendMessage(msg);
                    // setImageBitmap must run on the UI thread, so the final bitmap is posted back
                    // through runOnUiThread.
                    PreviewEntryFormActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            liveImageView.setImageBitmap(bt);
                        }
                    });
                }
            }).start();
            // This sizing runs on the UI thread right after start(), usually before the download
            // finishes. It fixes the thumbnail at 80x80dp whatever the bitmap size.
            ViewGroup.LayoutParams lp_Img = liveImageView.getLayoutParams();
            lp_Img.height = Tools.dip2px(PreviewEntryFormActivity.this, 80);
            lp_Img.width = Tools.dip2px(PreviewEntryFormActivity.this, 80);
            liveImageView.setLayoutParams(lp_Img);
        }
        // The preview is read-only, so the upload buttons are both disabled and hidden.
        liveImageButton = findViewById(R.id.entry_form_live_button);
        liveImageButton.setEnabled(false);
        liveImageButton.setVisibility(View.INVISIBLE);

        picLayout = (RelativeLayout) findViewById(R.id.entry_form_pic_layout);
        ViewGroup.LayoutParams lp_PicLayout = picLayout.getLayoutParams();
        // The portrait row is always 120dp, and unlike the live row the portrait is loaded without
        // first checking its URL.
        lp_PicLayout.height = Tools.dip2px(PreviewEntryFormActivity.this, 120);
        picLayout.setLayoutParams(lp_PicLayout);
        picImageView = findViewById(R.id.entry_form_pic_image);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg;
                msg= new Message();
                // The portrait uses codes 3 and 4 with qDialog, so its loading dialog does not
                // overwrite the one stored in mDialog by the live-image thread.
                msg.what=3;
                handler.sendMessage(msg);
                Bitmap bitmap = Tools.getBitmapFromURL(entryFormModel.getUploadPic());
                if (bitmap == null) {
                    handler.sendEmptyMessage(4);
                    return;
                }
                final Bitmap bt;
                int bitmapHeight = bitmap.getHeight();
                int bitmapWidth = bitmap.getWidth();
                System.out.println("bitmapHeight is "+bitmapHeight+" bitmapWidth is "+bitmapWidth);
                if (bitmapHeight < bitmapWidth){
                    Matrix matrix = new Matrix();
                    matrix.setRotate(-90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
                    bt = Bitmap.createScaledBitmap(bitmap, bitmapHeight/URLUtils.ImageScale,bitmapWidth/URLUtils.ImageScale, false);
                }else{
                    bt = Bitmap.createScaledBitmap(bitmap, bitmapWidth/URLUtils.ImageScale,bitmapHeight/URLUtils.ImageScale, false);
                }
                msg= new Message();
                msg.what=4;
                handler.sendMessage(msg);
                PreviewEntryFormActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        picImageView.setImageBitmap(bt);
                    }
                });
            }
        }).start();
        ViewGroup.LayoutParams lp_Img = picImageView.getLayoutParams();
        lp_Img.height = Tools.dip2px(PreviewEntryFormActivity.this, 80);
        lp_Img.width = Tools.dip2px(PreviewEntryFormActivity.this, 80);
        picImageView.setLayoutParams(lp_Img);
        picImageButton = findViewById(R.id.entry_form_pic_button);
        picImageButton.setEnabled(false);
        picImageButton.setVisibility(View.INVISIBLE);

        certificateLayout = (RelativeLayout) findViewById(R.id.entry_form_certificate_layout);
        certificateImageView1 = (ImageView) findViewById(R.id.entry_form_certificate_image1);
        certificateImageView1.setVisibility(View.INVISIBLE);
        certificateImageView2 = (ImageView) findViewById(R.id.entry_form_certificate_image2);
        certificateImageView2.setVisibility(View.INVISIBLE);
        certificateImageView3 = (ImageView) findViewById(R.id.entry_form_certificate_image3);
        certificateImageView3.setVisibility(View.INVISIBLE);
        certificateImageView4 = (ImageView) findViewById(R.id.entry_form_certificate_image4);
        certificateImageView4.setVisibility(View.INVISIBLE);
        certificateImageView5 = (ImageView) findViewById(R.id.entry_form_certificate_image5);
        certificateImageView5.setVisibility(View.INVISIBLE);

        // The order these views are added in decides which certificate URL each view receives in
        // initCertificateImage.
        imageViewList.add(certificateImageView1);
        imageViewList.add(certificateImageView2);
        imageViewList.add(certificateImageView3);
        imageViewList.add(certificateImageView4);
        imageViewList.add(certificateImageView5);

        // Runs after all five views are hidden, so only views with a usable URL are made visible
        // again.
        initCertificateImage(imageViewList,certificateLayout);

        certificateImageButton = findViewById(R.id.entry_form_certificate_button);//上传合影照片
        certificateImageButton.setEnabled(false);
        certificateImageButton.setVisibility(View.INVISIBLE);

        nextButton = findViewById(R.id.entry_form_button);
        // The next button is relabelled for the face verification step. Tapping it goes through
        // toNextOnClicked to the confirmation dialog.
        nextButton.setText("人脸验证");
    }

    /**
     * Also called with a null View from the dialog's cancel button. That works because the
     * parameter is never read.
     */
    public void backBtnClicked(View v) {
        // 返回按钮的点击效果
        PreviewEntryFormActivity.super.finish();
    }

    // 显示已上传的合影照片，并按照片数量调整布局高度
    public void initCertificateImage(List imageViewList,RelativeLayout myLayout){
        // The layout starts collapsed at 50dp and grows only when a certificate is actually shown.
        ViewGroup.LayoutParams lp_CertificateLayout = myLayout.getLayoutParams();
        lp_CertificateLayout.height = Tools.dip2px(PreviewEntryFormActivity.this, 50);
        myLayout.setLayoutParams(lp_CertificateLayout);
        // The loop count comes from getCertificate() but reads getUploadCertificate() at the same
        // index. So the upload list needs at least that many entries, and at most five can be
        // shown because imageViewList holds five views.
        for (int i=0;i<entryFormModel.getCertificate().size();i++){
            // Entries that are empty or exactly "," are skipped, so their views stay invisible and
            // the layout height is not changed for them.
            if (!((String) entryFormModel.getUploadCertificate().get(i)).isEmpty() && !((String) entryFormModel.getUploadCertificate().get(i)).equalsIgnoreCase(",")) {
                // finalI is a copy of i that does not change, so the anonymous Runnables can
                // capture it.
                int finalI = i;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = Tools.getBitmapFromURL((String) entryFormModel.getUploadCertificate().get(finalI));
                        if (bitmap == null) {
                            return;
                        }
                        int bitmapHeight = bitmap.getHeight();
                        int bitmapWidth = bitmap.getWidth();
                        // Certificates are only scaled, never rotated, unlike the live and
                        // portrait images.
                        final Bitmap bt = Bitmap.createScaledBitmap(bitmap, bitmapWidth/URLUtils.ImageScale,bitmapHeight/URLUtils.ImageScale, false);
                        PreviewEntryFormActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageView)(imageViewList.get(finalI))).setImageBitmap(bt);
                            }
                        });
                    }
                }).start();

                // The cast needs each certificate ImageView to be a direct child of a
                // RelativeLayout. The size is set right away, while the bitmap arrives later from
                // the thread.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)((ImageView)(imageViewList.get(i))).getLayoutParams();
                lp.height = Tools.dip2px(PreviewEntryFormActivity.this, 80);
                lp.width = Tools.dip2px(PreviewEntryFormActivity.this, 80);
                // Each view is anchored below the previous one. The index is clamped at 0 so
                // imageViewList.get never receives -1 when i is 0.
                int index = i-1;
                if (index < 0) index = 0;
                lp.addRule(RelativeLayout.BELOW,((ImageView)(imageViewList.get(index))).getId());
                ((ImageView)(imageViewList.get(i))).setLayoutParams(lp);
                ((ImageView)(imageViewList.get(i))).setVisibility(View.VISIBLE);
                // Height follows the last shown index: i=0 gives 90dp, i=1 gives 170dp, i=2 gives
                // 255dp, i=4 gives 425dp. A skipped entry does not reduce it.
                lp_CertificateLayout.height = Tools.dip2px(PreviewEntryFormActivity.this, i==0?90:(i+1)*85);
                myLayout.setLayoutParams(lp_CertificateLayout);
            }
        }
    }

    /**
     * Submission always goes through the confirmation dialog first and is never started directly
     * from here.
     */
    public void toNextOnClicked(View view){
        showDialog();
    }

    private void showDialog() {
        // Inflated with a null root because AlertDialog.Builder.setView attaches the view itself.
        View layout = LayoutInflater.from(PreviewEntryFormActivity.this).inflate(R.layout.high_opinion_dialog_layout, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).create();
        TextView alertTitleText = layout.findViewById(R.id.alert_Title_text);
        TextView alertContentText = layout.findViewById(R.id.alert_content_text);
        alertTitleText.setText("进行人脸验证");
        // The prompt asks the user to confirm that the uploaded 2-inch photo shows the candidate.
        alertContentText.setText("请确认上传的2寸照片为考生本人照片");


        Button cancel = layout.findViewById(R.id.btn_cancel_high_opion);
        // The cancel button is relabelled to "modify". It dismisses the dialog and finishes this
        // activity, which returns to the previous screen for editing.
        cancel.setText("修改");
        Button agree = layout.findViewById(R.id.btn_agree_high_opion);
        agree.setText("去验证");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                backBtnClicked(null);
            }
        });
        // Agreeing dismisses the dialog before the request starts, so the loading dialog from
        // entryFormSignUp is the only one on screen.
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                entryFormSignUp();
            }
        });
        dialog.show();
        // The width is set after show(), once the dialog window exists. With integer maths, a
        // 1080px screen gives 1080/4*3 = 810px.
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        dialog.getWindow().setLayout(screenWidth / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds and sends the sign-up request. On success it continues to FaceDetectorActivity, and
     * on any error it stays on this screen.
     */
    public void entryFormSignUp() {
        mDialog = LoadDialogUtils.createLoadingDialog(PreviewEntryFormActivity.this, "提交中...");

        // One timestamp string drives both the AES key and the signature header, so the two always
        // match for this request.
        long timestamp = System.currentTimeMillis();
        String s_sTime = timestamp + "";
        String token = Tools.getLoginUser(PreviewEntryFormActivity.this).getToken();
        // The key is the first 16 hex characters of md5(token + timestamp), which is 16 bytes. The
        // same key goes to the response converter and to JsonToAesParams for the request body.
        String aesKey = EncryptUtils.md5(token + s_sTime).substring(0, 16);
        // 创建 Retrofit 对象
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(aesKey))
                .build();


        // 创建实例
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        //对发送请求所传的参数，进行封装
        Map<String, Object> params = new HashMap<>();
        params.put("uid", Tools.getLoginUser(PreviewEntryFormActivity.this).getId());
        // URLs are joined with a trailing comma after each one: ["a","b"] becomes "a,b,", and an
        // empty list becomes "".
        String upCertificate = "";
        for (int i=0;i<entryFormModel.getUploadCertificate().size();i++){
            upCertificate = upCertificate+entryFormModel.getUploadCertificate().get(i)+",";
        }
        params.put("certificate", upCertificate);//上传的合影照片
        // With no "view" extra this is a new sign-up, sent with province, city, level and subject
        // codes. Otherwise the request refers to the existing form by its id.
        if (witchView == null) {
            params.put("cityCode", entryFormModel.getCityCode());
            params.put("provinceCode", entryFormModel.getLocationCode());
            params.put("levelId", entryFormModel.getLevelCode());
            params.put("subjectId", entryFormModel.getMajorCode());
        }else{
            params.put("userSignId", entryFormModel.getId());//报名表id
        }
        params.put("deliveryAddress", entryFormModel.getAdress());
        params.put("deliveryName", entryFormModel.getDeliveryName());
        params.put("deliveryPhone", entryFormModel.getPhone());
        params.put("headUrl", entryFormModel.getUploadPic());//证件照照片
        params.put("idBirthDay", entryFormModel.getBirthday());
        params.put("idCardNo", entryFormModel.getIdcard());
        params.put("idName", entryFormModel.getName());
        params.put("idNamePinyin", entryFormModel.getPinyin());
        params.put("idSex", entryFormModel.getSex());
        params.put("isLocalPerson", entryFormModel.getLiveSelect());
        params.put("mobilePhone", Tools.getLoginUser(PreviewEntryFormActivity.this).getAccount());
        params.put("paperId", entryFormModel.getbId());
        params.put("signOrgName", entryFormModel.getOrg());
        params.put("temporaryResidence", entryFormModel.getUploadLive());
        params.put("tutorName", entryFormModel.getTeacher());
        params.put("userAlipayAccount", entryFormModel.getAlipay());
        // The parameter map is turned into JSON by Gson, then encrypted with aesKey. The encrypted
        // text becomes the body, labelled as UTF-8 JSON.
        Gson gson = new Gson();
        String jsonData = gson.toJson(params);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(jsonData, aesKey));
        // Alongside the body, the call passes the user token, app identity, access key id,
        // environment, app version, the same timestamp, and a signature built from that timestamp.
        request.entryFormSignUp(Tools.getLoginUser(PreviewEntryFormActivity.this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), s_sTime, Tools.getSignature(PreviewEntryFormActivity.this, s_sTime),body)
                .enqueue(new retrofit2.Callback<EntryFormSignUpResult>() {
                    // 请求成功时回调
                    @Override
                    public void onResponse(Call<EntryFormSignUpResult> call, Response<EntryFormSignUpResult> response) {
                        // 请求处理,输出结果
                        LoadDialogUtils.closeDialog(mDialog);
                        // The loading dialog is closed before this check, so a missing body simply
                        // ends the callback with no message to the user.
                        EntryFormSignUpResult upFaceResult = response.body();
                        if (upFaceResult == null) {
                            return;
                        }
                        // A code of "0" means success. The returned data is stored as the form id,
                        // so FaceDetectorActivity receives the saved form.
                        if (Integer.parseInt(upFaceResult.getCode()) == 0) {
                            // 返回正常
                            entryFormModel.setId(upFaceResult.getData()+"");
                            Intent myIntent = new Intent(PreviewEntryFormActivity.this, FaceDetectorActivity.class);
                            myIntent.putExtra("entryFormModel", entryFormModel);
                            // Only "order" is passed on unchanged. Null or any other value becomes
                            // "entryForm".
                            if (witchView != null && witchView.equalsIgnoreCase("order")){
                                myIntent.putExtra("view","order");
                            }else {
                                myIntent.putExtra("view","entryForm");
                            }
                            startActivity(myIntent);
                        }else {
                            // Any non-zero code is handed to resultErrorMessage with the raw
                            // response, and the user stays on the preview.
                            Tools.resultErrorMessage(response,PreviewEntryFormActivity.this);
                        }
                    }

                    //请求失败的回调
                    @Override
                    public void onFailure(Call<com.aldetia.artplatform.ui.result.EntryFormSignUpResult> call, Throwable throwable) {
                        // On a network failure the loading dialog is closed before connectFailure
                        // is called, so the screen does not stay blocked.
                        LoadDialogUtils.closeDialog(mDialog);
                        Tools.connectFailure(PreviewEntryFormActivity.this);

                    }
                });
    }

    /**
     * Created during construction on the main thread, so the no-argument Handler runs
     * handleMessage on the main looper. That lets the worker threads open and close dialogs
     * safely.
     */
    private Handler handler = new Handler() {  //消息的管理类
        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 2 open and close mDialog for the live image. Codes 3 and 4 do the same
            // with qDialog for the portrait. Other codes are ignored.
            switch (msg.what) {
                case 1:
                    // Each code 1 replaces mDialog, so a dialog opened here is the one that code 2
                    // later closes.
                    mDialog = LoadDialogUtils.createLoadingDialog(PreviewEntryFormActivity.this, "");
                    break;
                case 2:
                    LoadDialogUtils.closeDialog(mDialog);
                    break;
                case 3:
                    qDialog = LoadDialogUtils.createLoadingDialog(PreviewEntryFormActivity.this, "");
                    break;
                case 4:
                    LoadDialogUtils.closeDialog(qDialog);
                    break;
            }
        }
    };

}
