/*
 * Shows a read-only preview of an entry form passed in through the Intent, submits it, and then
 * starts payment. onCreate fills and locks every field and downloads the head photo and
 * certificate images on worker threads. Tapping next opens a confirmation dialog, and confirming
 * calls entryFormSignUp. That method sends the form as encrypted JSON and, based on payWay, either
 * opens an in-app Alipay dialog that leads to signAlipay or hands the model to PayActivity.
 * signAlipay runs the SDK payment on a worker thread and reports back through mHandler, which
 * opens OrderActivity on success. entryFormModel, witchView, payWay and the mDialog and qDialog
 * loading dialogs are shared across all of these steps.
 */
package com.aldetia.artplatform.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.aldetia.artplatform.ui.model.EntryFormModel;
import com.aldetia.artplatform.ui.result.AliPayResult;
import com.aldetia.artplatform.ui.result.EntryFormSignUpResult;
import com.aldetia.artplatform.ui.result.signAlipayResult;
import com.aldetia.artplatform.ui.usercenter.OrderActivity;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;

public class NewPreviewEntryFormActivity1 extends AppCompatActivity {
    /**
     * Message code that the payment thread in signAlipay posts and that mHandler switches on. Both
     * sides must use the same value.
     */
    private static final int SDK_PAY_FLAG = 1;
    private TextView idcardText;
    private EditText nameText;
    private TextView sexText;
    private TextView sexMintText;
    private ImageView sexMintImage;
    private TextView birthdayText;
    private TextView birthdayMintText;
    private ImageView birthdayMintImage;
    private TextView orgText;
    private TextView locationText;
    private TextView locationMintText;
    private ImageView locationMintImage;
    private TextView addressText;
    private TextView phoneText;
    private TextView teacherText;
    private TextView majorText;
    private TextView majorMintText;
    private ImageView majorMintImage;
    private ImageView picImageView;

    private TextView levelText;
    private TextView levelMintText;
    private ImageView levelMintImage;
    private ImageView certificateImageView1;
    private ImageView certificateImageView2;
    private ImageView certificateImageView3;

    private ImageView certificateImageView4;
    private ImageView certificateImageView5;
    private AppCompatTextView picImageButton;

    private AppCompatTextView certificateImageButton;
    private RelativeLayout certificateLayout;
    private RelativeLayout picLayout;

    private RelativeLayout liveLayout;
    private ImageView liveImageView;
    private AppCompatTextView liveImageButton;

    private AppCompatTextView nextButton;

    /**
     * Holds the five certificate ImageViews in a fixed order, so index i here matches index i of
     * the model's uploaded certificate list.
     */
    private ArrayList imageViewList = new ArrayList<>();
    /**
     * The "view" Intent extra. When it is null, entryFormSignUp sends a new sign-up with region,
     * level and subject codes; otherwise it sends the existing record id. The value "order" also
     * decides where a finished payment leads.
     */
    private String witchView;

    EntryFormModel entryFormModel;

    private Dialog mDialog;
    private Dialog qDialog;
    private boolean isWX = true;
    /**
     * Pay-method toggle for the Alipay dialog; the submit button refuses to pay while it is false.
     * As a field, it keeps its value between dialogs.
     */
    private boolean isAli = true;
    /**
     * Read once in onCreate. After a successful sign-up it is compared case-insensitively with
     * "ALIPAY", "ALIQR" and "WXQR"; any other value leaves the screen as it is.
     */
    private String payWay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_entry_form);

        // Every later step dereferences this model, so the launching Intent must carry the
        // "entryFormModel" extra.
        entryFormModel = (EntryFormModel) getIntent().getSerializableExtra("entryFormModel");

        witchView = getIntent().getStringExtra("view");
        System.out.println("witchView is " + witchView);
        System.out.println("entryFormModel is " + entryFormModel.getChoiceExam());

        payWay = entryFormModel.getPayWay();

        // Each value field follows the same pattern: fill it from the model, disable it, and force
        // black text, because this screen only previews data entered earlier.
        nameText = findViewById(R.id.entry_form_name);
        nameText.setText(entryFormModel.getName());
        nameText.setEnabled(false);
        nameText.setTextColor(getResources().getColor(R.color.black));

        sexText = findViewById(R.id.entry_form_sex);
        sexText.setText(entryFormModel.getSex());
        sexText.setEnabled(false);
        sexText.setTextColor(getResources().getColor(R.color.black));


        // The hint text and marker image beside each field are hidden, since editing is not
        // possible here.
        sexMintText = findViewById(R.id.sex_mint_text);
        sexMintText.setVisibility(View.INVISIBLE);

        sexMintImage = findViewById(R.id.sex_mint);
        sexMintImage.setVisibility(View.INVISIBLE);

        birthdayText = findViewById(R.id.entry_form_birthday);
        birthdayText.setText(entryFormModel.getBirthday());
        birthdayText.setEnabled(false);
        birthdayText.setTextColor(getResources().getColor(R.color.black));


        birthdayMintText = findViewById(R.id.birthday_mint_text);
        birthdayMintText.setVisibility(View.INVISIBLE);

        birthdayMintImage = findViewById(R.id.birthday_mint);
        birthdayMintImage.setVisibility(View.INVISIBLE);

        idcardText = findViewById(R.id.entry_form_idcard);
        idcardText.setText(entryFormModel.getIdcard());
        idcardText.setEnabled(false);
        idcardText.setTextColor(getResources().getColor(R.color.black));

        majorText = findViewById(R.id.entry_form_major);
        majorText.setText(entryFormModel.getMajor());
        majorText.setEnabled(false);
        majorText.setTextColor(getResources().getColor(R.color.black));

        majorMintText = findViewById(R.id.major_mint_text);
        majorMintText.setVisibility(View.INVISIBLE);

        majorMintImage = findViewById(R.id.major_mint);
        majorMintImage.setVisibility(View.INVISIBLE);

        levelText = findViewById(R.id.entry_form_level);
        levelText.setText(entryFormModel.getLevel());
        levelText.setEnabled(false);
        levelText.setTextColor(getResources().getColor(R.color.black));

        levelMintText = findViewById(R.id.level_mint_text);
        levelMintText.setVisibility(View.INVISIBLE);

        levelMintImage = findViewById(R.id.level_mint);
        levelMintImage.setVisibility(View.INVISIBLE);

        locationText = findViewById(R.id.entry_form_location);
        // Province and city are joined with one space; for example, location "A" and city "B" show
        // as "A B".
        locationText.setText(entryFormModel.getLocation() + " " + entryFormModel.getCity());
        locationText.setEnabled(false);
        locationText.setTextColor(getResources().getColor(R.color.black));

        locationMintText = findViewById(R.id.location_mint_text);
        locationMintText.setVisibility(View.INVISIBLE);

        locationMintImage = findViewById(R.id.location_mint);
        locationMintImage.setVisibility(View.INVISIBLE);

        orgText = findViewById(R.id.entry_form_org);
        orgText.setText(entryFormModel.getOrg());
        orgText.setEnabled(false);
        orgText.setTextColor(getResources().getColor(R.color.black));

        teacherText = findViewById(R.id.entry_form_teacher);
        teacherText.setText(entryFormModel.getTeacher());
        teacherText.setEnabled(false);
        teacherText.setTextColor(getResources().getColor(R.color.black));

        // The optional chosen exam is identified by a non-null id. Without one, the whole row is
        // removed with GONE. entryFormSignUp applies the same check to decide whether to send
        // prepareIds.
        if(entryFormModel.getChoiceExam().getId() != null) {
            TextView selfSelectedText = findViewById(R.id.entry_form_self_selected);
            selfSelectedText.setText(entryFormModel.getChoiceExam().getName());
            selfSelectedText.setEnabled(false);
            selfSelectedText.setTextColor(getResources().getColor(R.color.black));

            TextView selfSelectedMintText = findViewById(R.id.entry_form_self_selected_mint_text);
            selfSelectedMintText.setVisibility(View.INVISIBLE);

            ImageView selfSelectedMintImage = findViewById(R.id.entry_form_self_selected_mint);
            selfSelectedMintImage.setVisibility(View.INVISIBLE);
        } else {
            RelativeLayout selfSelectedLayout = findViewById(R.id.entry_form_self_selected_layout);
            selfSelectedLayout.setVisibility(View.GONE);
        }


        // The photo row gets a fixed 120dp height so the 80dp preview fits inside it.
        picLayout = findViewById(R.id.entry_form_pic_layout);
        ViewGroup.LayoutParams pic_params = picLayout.getLayoutParams();
        pic_params.height = Tools.dip2px(this, 120);
        picLayout.setLayoutParams(pic_params);

        picImageView = findViewById(R.id.entry_form_pic_image);


        // Downloads the head photo off the main thread. The loading dialog is shown and closed
        // through handler messages because dialogs must be handled on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Message message = new Message() ;
                // Code 3 makes handler create qDialog. Code 4 closes it and is sent on both the
                // null-bitmap return and the success path, so the spinner never stays open.
                message.what = 3 ;
                handler.sendMessage(message) ;

                System.out.println("entryFormModel.getUploadPic() is " + entryFormModel.getUploadPic());
                Bitmap bm = Tools.getBitmapFromURL(entryFormModel.getUploadPic());
                if (bm == null) {
                    handler.sendEmptyMessage(4);
                    return;
                }
                int bitmapHeight = bm.getHeight();
                int bitmapWidth = bm.getWidth();
                System.out.println("bitmapHeight is " + bitmapHeight + " bitmapWidth is " + bitmapWidth);

                Bitmap orientationBitmap;
                // Landscape photos are rotated to portrait
                if (bitmapHeight < bitmapWidth) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(-90);
                    orientationBitmap = Bitmap.createBitmap(bm, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
                    orientationBitmap = Bitmap.createScaledBitmap(orientationBitmap, bitmapHeight, bitmapWidth, false);
                } else {
                    orientationBitmap = Bitmap.createScaledBitmap(bm, bitmapWidth, bitmapHeight, false);
                }
                Message message1 = new Message() ;
                message1.what = 4 ;
                handler.sendMessage(message1) ;

                // An effectively final local is needed for the Runnable that sets the image on the
                // UI thread.
                Bitmap bitmap = orientationBitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        picImageView.setImageBitmap(bitmap);
                    }

                });

            }
        }).start();


        // Sizes the preview to 80x80dp right away, on the UI thread, without waiting for the
        // download.
        ViewGroup.LayoutParams pic_image_params = picImageView.getLayoutParams();
        pic_image_params.height = Tools.dip2px(this, 80);
        pic_image_params.width = Tools.dip2px(this, 80);
        picImageView.setLayoutParams(pic_image_params);



        picImageButton = findViewById(R.id.entry_form_pic_button);

        // The upload buttons are disabled and hidden, because images cannot be replaced on a
        // preview.
        picImageButton.setEnabled(false);
        picImageButton.setVisibility(View.INVISIBLE);


        certificateLayout = findViewById(R.id.entry_form_certificate_layout);
        certificateImageView1 = findViewById(R.id.entry_form_certificate_image1);
        certificateImageView1.setVisibility(View.INVISIBLE);
        certificateImageView2 = findViewById(R.id.entry_form_certificate_image2);
        certificateImageView2.setVisibility(View.INVISIBLE);
        certificateImageView3 = findViewById(R.id.entry_form_certificate_image3);
        certificateImageView3.setVisibility(View.INVISIBLE);

        certificateImageView4 = findViewById(R.id.entry_form_certificate_image4);
        certificateImageView4.setVisibility(View.INVISIBLE);
        certificateImageView5 = findViewById(R.id.entry_form_certificate_image5);
        certificateImageView5.setVisibility(View.INVISIBLE);

        
        // The order of adding defines the index mapping that initCertificateImage uses.
        // Certificate 0 goes to image 1, and so on.
        imageViewList.add(certificateImageView1);
        imageViewList.add(certificateImageView2);
        imageViewList.add(certificateImageView3);
        imageViewList.add(certificateImageView4);
        imageViewList.add(certificateImageView5);




        // Must run after imageViewList is filled and entryFormModel is loaded, because it indexes
        // both.
        initCertificateImage(imageViewList, certificateLayout);


        certificateImageButton = findViewById(R.id.entry_form_certificate_button);

        certificateImageButton.setEnabled(false);
        certificateImageButton.setVisibility(View.INVISIBLE);

        nextButton = findViewById(R.id.entry_form_button);
        // Relabels the shared layout's button as "go pay"; its click handler is toNextOnClicked.
        nextButton.setText("去缴费");

    }

    /**
     * The View argument is ignored, which lets showDialog's cancel button call this with null to
     * close the screen.
     */
    public void backBtnClicked(View view) {
        super.finish();
    }



    /**
     * Starts the certificate area at 50dp. It then loops over the model's certificate count and
     * indexes the uploaded-URL list and imageViewList at the same position, so both must have at
     * least that many entries. Entries that are empty or a lone "," are skipped. Each remaining
     * entry starts a download thread, gets an 80dp view stacked under the previous one, and
     * enlarges the container.
     */
    public void initCertificateImage(List imageViewList, RelativeLayout layout) {
        ViewGroup.LayoutParams layout_params = layout.getLayoutParams();
        layout_params.height = Tools.dip2px(this, 50);
        layout.setLayoutParams(layout_params);

        for (int i = 0; i < entryFormModel.getCertificate().size(); i++) {
            if (!((String) entryFormModel.getUploadCertificate().get(i)).isEmpty() && !((String) entryFormModel.getUploadCertificate().get(i)).equalsIgnoreCase(",")) {

                int finalI = i;
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Bitmap bm = Tools.getBitmapFromURL((String) entryFormModel.getUploadCertificate().get(finalI));
                        if (bm == null) {
                            return;
                        }
                        int bitmapHeight = bm.getHeight();
                        int bitmapWidth = bm.getWidth();

                        // Both sides are divided by URLUtils.ImageScale with integer division. If
                        // the scale were 3, a 1200x900 image would become 400x300.
                        Bitmap orientationBitmap = Bitmap.createScaledBitmap(bm, bitmapWidth / URLUtils.ImageScale, bitmapHeight / URLUtils.ImageScale, false);

                        Bitmap certificateBitmap = orientationBitmap;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // finalI ties this thread to its own ImageView, so downloads that
                                // finish in any order still land in the right slot.
                                ImageView imageView = (ImageView) imageViewList.get(finalI);
                                imageView.setImageBitmap(certificateBitmap);
                            }
                        });
                    }
                }).start();

                ViewGroup.LayoutParams image_params = ((ImageView) imageViewList.get(i)).getLayoutParams();
                RelativeLayout.LayoutParams image_param = (RelativeLayout.LayoutParams) image_params;
                image_param.height = Tools.dip2px(this, 80);
                image_param.width = Tools.dip2px(this, 80);
                // View i gets a BELOW rule against view i-1. Index 0 takes its rule from the first
                // entry in the list.
                if (i - 1 >= 0) {
                    image_param.addRule(RelativeLayout.BELOW, ((ImageView) imageViewList.get(i - 1)).getId());
                } else {
                    image_param.addRule(RelativeLayout.BELOW, ((ImageView) imageViewList.get(0)).getId());
                }
                ((ImageView) imageViewList.get(i)).setLayoutParams(image_param);

                ((ImageView) imageViewList.get(i)).setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams layout_params1 = layout.getLayoutParams();
                // Each pass overwrites the container height, so the last shown index decides it:
                // 90dp for index 0, 170dp for index 1 (85*2), and 255dp for index 2.
                if (i == 0) {
                    layout_params1.height = Tools.dip2px(this, 90);
                } else {
                    layout_params1.height = Tools.dip2px(this, 85 * (i + 1));
                }
                layout.setLayoutParams(layout_params1);

            }


        }
    }

    /**
     * Tapping the button does not submit directly; the confirmation dialog must be accepted first.
     */
    public  void  toNextOnClicked(View view) {
        showDialog();

    }

    /**
     * Builds a two-button dialog that warns the data cannot be changed after submitting. Cancel
     * closes both the dialog and the screen; agree closes the dialog and calls entryFormSignUp.
     */
    private void showDialog(){
        View dialogView = LayoutInflater.from(this).inflate(R.layout.high_opinion_dialog_layout,null,false);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        TextView titleText = dialogView.findViewById(R.id.alert_Title_text);
        TextView contentText = dialogView.findViewById(R.id.alert_content_text);

        titleText.setText("信息确认");
        contentText.setText("请确认报名信息完整无误，提交后将不可修改。");

        Button cancelBtn = dialogView.findViewById(R.id.btn_cancel_high_opion);
        cancelBtn.setText("取消");
        Button agreeBtn = dialogView.findViewById(R.id.btn_agree_high_opion);
        agreeBtn.setText("确定");

        // 取消按钮的点击事件
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                backBtnClicked(null);
            }
        });
        //同意按钮的点击事件,关闭弹窗,然后提交报名信息
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                entryFormSignUp();

            }
        });

        dialog.show();
        // setLayout takes effect only after show(). The width is three quarters of the display
        // width with integer math, for example 1080/4*3 = 810 pixels.
        dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth()/4*3,ViewGroup.LayoutParams.WRAP_CONTENT);//弹窗的大小
    }

    
    /**
     * Derives a per-request key from the first 16 characters of the MD5 of the login token plus
     * the current millisecond timestamp. The same key is given to the response converter and used
     * to encrypt the JSON body. The same timestamp string is passed with the signature in the
     * call.
     */
    public void entryFormSignUp() {
        mDialog = LoadDialogUtils.createLoadingDialog(this, "提交中...");


        long timestamp = System.currentTimeMillis();
        String timestampStr = "" + timestamp;
        String signatureStr = Tools.getLoginUser(this).getToken() + timestampStr;
        String md5SignatureStr = EncryptUtils.md5(signatureStr);
        String tempKeyStr = md5SignatureStr.substring(0, 16);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(tempKeyStr))
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        HashMap<String, Object> params = new HashMap<>();

        params.put("uid", Tools.getLoginUser(this).getId());

        // Each entry is followed by a comma, so ["a","b"] becomes "a,b," and an empty list sends
        // "".
        String certificateStr = "";
        for (int i = 0; i < entryFormModel.getUploadCertificate().size(); i++) {
            certificateStr = certificateStr + entryFormModel.getUploadCertificate().get(i) + ",";

        }
        params.put("certificate", certificateStr);

        // A null view tag means a new sign-up, which sends region, level and subject codes. Coming
        // from elsewhere, the existing record is referenced by userSignId instead.
        if (witchView == null) {
            params.put("cityCode", entryFormModel.getCityCode());
            params.put("provinceCode", entryFormModel.getLocationCode());

            params.put("levelId", entryFormModel.getLevelCode());
            params.put("subjectId", entryFormModel.getMajorCode());
        } else {
            params.put("userSignId", entryFormModel.getId());
        }
        params.put("deliveryAddress", entryFormModel.getAdress());
        params.put("deliveryName", entryFormModel.getDeliveryName());
        params.put("deliveryPhone", entryFormModel.getPhone());
        params.put("headUrl", entryFormModel.getUploadPic());
        params.put("idBirthDay", entryFormModel.getBirthday());
        params.put("idCardNo", entryFormModel.getIdcard());
        params.put("idName", entryFormModel.getName());
        params.put("idNamePinyin", entryFormModel.getPinyin());
        params.put("idSex", entryFormModel.getSex());
        // The face flag is always sent as 1 from this screen.
        params.put("isFace", 1);
        params.put("isLocalPerson", entryFormModel.getLiveSelect());
        params.put("mobilePhone", Tools.getLoginUser(this).getAccount());

        params.put("paperId", entryFormModel.getbId());
        params.put("signOrgName", entryFormModel.getOrg());
        params.put("temporaryResidence", entryFormModel.getUploadLive());
        params.put("tutorName", entryFormModel.getTeacher());
        params.put("userAlipayAccount", entryFormModel.getAlipay());
        if(entryFormModel.getChoiceExam().getId() != null) {
            params.put("prepareIds", entryFormModel.getChoiceExam().getId());
        }


        Gson gson = new Gson();
        String paramSuffix = gson.toJson(params);



        // The body is the output of Tools.JsonToAesParams over the JSON text, declared as UTF-8
        // JSON.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(paramSuffix, tempKeyStr));


        // The timestampStr passed here is the same one used to derive tempKeyStr. Each call builds
        // a new timestamp, so every request gets its own key.
        Call<EntryFormSignUpResult> call = request.entryFormSignUp(Tools.getLoginUser(NewPreviewEntryFormActivity1.this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(NewPreviewEntryFormActivity1.this), timestampStr, Tools.getSignature(this, timestampStr), requestBody);


        call.enqueue(new retrofit2.Callback<EntryFormSignUpResult>() {
            @Override
            public void onResponse(Call<EntryFormSignUpResult> call, retrofit2.Response<EntryFormSignUpResult> response) {
                // The loading dialog is closed before any check. A null body then returns without
                // a message.
                LoadDialogUtils.closeDialog(mDialog);
                if (response.body() == null) {
                    return;
                }

                // The response code is a string parsed as an int, and 0 means success; any other
                // code is handed to Tools.resultErrorMessage.
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    if (payWay.equalsIgnoreCase("ALIPAY")) {
                        // Stores the returned data as the record id. signAlipay later sends it as
                        // userSignId, so it must be set before that method can run.
                        entryFormModel.setId("" + response.body().getData());

                        View dialogView = LayoutInflater.from(NewPreviewEntryFormActivity1.this).inflate(R.layout.pay_dialog, null, false);

                        AlertDialog dialog = new AlertDialog.Builder(NewPreviewEntryFormActivity1.this)
                                .setView(dialogView)
                                .create();

                        TextView nameText = dialogView.findViewById(R.id.pay_name_text);
                        // Shows the item being paid for as major and level, with the cost from the
                        // model underneath.
                        nameText.setText("缴费项目：\n" + entryFormModel.getMajor() + " " + entryFormModel.getLevel());

                        System.out.println("entryFormModel code is " + entryFormModel.getAlipayUrl());

                        TextView moneyText = dialogView.findViewById(R.id.pay_money);
                        moneyText.setText("￥" + entryFormModel.getCost());

                        RelativeLayout leftLayout = dialogView.findViewById(R.id.no);
                        // 取消按钮的点击事件
                        leftLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        ImageView aliBtn = dialogView.findViewById(R.id.alipay_select_btn);
                        aliBtn.setBackground(getResources().getDrawable(R.drawable.pay_selected));
                        // Tapping toggles isAli and swaps the background between the selected and
                        // unselected drawables.
                        aliBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isAli) {
                                    isAli = false;
                                    aliBtn.setBackground(getResources().getDrawable(R.drawable.pay_no_seleted));
                                } else {
                                    isAli = true;
                                    aliBtn.setBackground(getResources().getDrawable(R.drawable.pay_selected));
                                }


                                System.out.println("选择了微信支付");
                            }
                        });

                        Button submitButton = dialogView.findViewById(R.id.btn_submit_pay);

                        // 支付按钮的点击事件
                        submitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Payment is blocked while Alipay is deselected; a toast asks the
                                // user to choose a method.
                                if (!isAli) {
                                    Tools.showToast(NewPreviewEntryFormActivity1.this, "请选择支付方式");
                                    return;
                                }

                                signAlipay();
                            }
                        });

                        dialog.show();
                        // The width comes from half the display height, with WRAP_CONTENT height.
                        dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getHeight() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);//弹窗的大小
                    } else if (payWay.equalsIgnoreCase("ALIQR") || payWay.equalsIgnoreCase("WXQR")) {
                        // For QR payment the new record id is stored on the model, which is then
                        // passed to PayActivity. The "view" tag is kept as "order" when the flow
                        // started there, and otherwise becomes "entryForm".
                        entryFormModel.setId("" + response.body().getData());

                        Intent intent = new Intent(NewPreviewEntryFormActivity1.this, PayActivity.class);
                        intent.putExtra("entryFormModel", entryFormModel);

                        if (witchView != null && witchView.equalsIgnoreCase("order")) {
                            intent.putExtra("view", "order");
                        } else {
                            intent.putExtra("view", "entryForm");
                        }


                        startActivity(intent);
                    }
                } else {
                    Tools.resultErrorMessage(response, NewPreviewEntryFormActivity1.this);
                }
            }

            @Override
            public void onFailure(Call<EntryFormSignUpResult> call, Throwable throwable) {
                // Transport failures close the loading dialog and show Tools.connectFailure.
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(NewPreviewEntryFormActivity1.this);
            }
        });

    }

    /**
     * Created during activity construction on the main thread, so messages from the payment thread
     * are handled on the UI thread, where starting activities and showing toasts is allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        System.out.println("支付成功");

                        // Both branches open OrderActivity with FLAG_ACTIVITY_CLEAR_TOP. Only the
                        // path that did not start from the order list adds "view"="pay".
                        if (witchView != null && witchView.equalsIgnoreCase("order")) {
                            Intent intent = new Intent(NewPreviewEntryFormActivity1.this, OrderActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(NewPreviewEntryFormActivity1.this, OrderActivity.class);
                            intent.putExtra("view", "pay");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                    } else {
                        System.out.println("支付失败");
                        // Any status other than the success code shows a toast with the parsed
                        // result appended.
                        Tools.showToast(NewPreviewEntryFormActivity1.this, "支付失败" + payResult);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };



        // The Handler that gets information back from the other threads
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {

                // Codes 1 and 2 open and close mDialog, and codes 3 and 4 open and close qDialog.
                // The photo thread in onCreate posts 3 and 4.
                int code = message.what;
                switch (code) {
                    case 1:
                        mDialog = LoadDialogUtils.createLoadingDialog(NewPreviewEntryFormActivity1.this, "");
                        break;
                    case 2:
                        LoadDialogUtils.closeDialog(mDialog);
                        break;
                    case 3:
                        qDialog = LoadDialogUtils.createLoadingDialog(NewPreviewEntryFormActivity1.this, "");
                        break;
                    case 4:
                        LoadDialogUtils.closeDialog(qDialog);
                        break;
                    default:
                        break;
                }
            }
        };


    /****** alipay ******/
    public void signAlipay() {
        System.out.println("signAlipay is entryFormModel.getId() is " + entryFormModel.getId());
        mDialog = LoadDialogUtils.createLoadingDialog(this, "提交中...");

        long timestamp = System.currentTimeMillis();
        String timestampStr = "" + timestamp;
        String signatureStr = Tools.getLoginUser(this).getToken() + timestampStr;
        String md5SignatureStr = EncryptUtils.md5(signatureStr);
        String tempKeyStr = md5SignatureStr.substring(0, 16);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(tempKeyStr))
                .build();

        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        HashMap<String, Object> params = new HashMap<>();

        params.put("uid", Tools.getLoginUser(this).getId());
        params.put("userSignId", entryFormModel.getId());

        Gson gson = new Gson();
        String paramSuffix = gson.toJson(params);
        // The body is encrypted with this call's own key, which the converter also receives.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(paramSuffix, tempKeyStr));


        Call<signAlipayResult> call = request.signAlipay(Tools.getLoginUser(NewPreviewEntryFormActivity1.this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(NewPreviewEntryFormActivity1.this), timestampStr, Tools.getSignature(this, timestampStr), requestBody);


        call.enqueue(new retrofit2.Callback<signAlipayResult>() {
            @Override
            public void onResponse(Call<signAlipayResult> call, retrofit2.Response<signAlipayResult> response) {

                LoadDialogUtils.closeDialog(mDialog);

                if (response.body() == null) {
                    return;
                }

                // Only code 0 starts payment; other codes go to Tools.resultErrorMessage, and a
                // null body is ignored after closing the dialog.
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    System.out.println("signAlipay response.body() is " + response.body().getData());
                    String orderInfo = response.body().getData();   // 订单信息
                    System.out.println("orderInfo is " + orderInfo);

                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(NewPreviewEntryFormActivity1.this);
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            Log.i("msp", result.toString());

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    // Starting payment on a separate thread keeps the network callback, which
                    // returns here on the main thread, from blocking while the payment screen is
                    // open.
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                } else {
                    Tools.resultErrorMessage(response, NewPreviewEntryFormActivity1.this);
                }
            }

            @Override
            public void onFailure(Call<signAlipayResult> call, Throwable throwable) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(NewPreviewEntryFormActivity1.this);
            }

        });

    }

    
}
