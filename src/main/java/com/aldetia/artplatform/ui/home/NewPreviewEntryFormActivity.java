/*
 * Shows a filled entry form from the "entryFormModel" intent extra as a read-only preview, then
 * submits it and opens PayActivity. onCreate copies model values into disabled views and hides the
 * marker views and upload buttons. It also starts background threads that download the portrait
 * and certificate images and post scaled bitmaps back to the UI thread. The next button opens a
 * confirmation dialog whose confirm button calls entryFormSignUp, which builds a JSON map, passes
 * it through JsonToAesParams with a key derived from the login token and a timestamp, and sends it
 * through Retrofit. The "view" extra decides whether region and subject codes or an existing entry
 * id are sent, and which "view" PayActivity receives.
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
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 报名表
 **/
public class NewPreviewEntryFormActivity extends AppCompatActivity {

    /**
     * Text fields filled from the model in onCreate; each is disabled and shown in black, so
     * nothing on this screen can be edited.
     */
    private EditText nameText;
    private EditText pinyinText;
    private TextView sexText;
    /**
     * Each *Mint text and image pair is set INVISIBLE in onCreate and not touched again.
     */
    private TextView sexMintText;
    private ImageView sexMintImage;
    private TextView birthdayText;
    private TextView birthdayMintText;
    private ImageView birthdayMintImage;
    private TextView idcardText;
    private TextView majorText;
    private TextView majorMintText;
    private ImageView majorMintImage;
    private TextView levelText;
    private TextView levelMintText;
    private ImageView levelMintImage;
    private TextView locationText;
    private TextView locationMintText;
    private ImageView locationMintImage;
    private TextView orgText;
    private TextView teacherText;

    private RelativeLayout liveLayout;
    private AppCompatTextView liveImageButton;
    private ImageView liveImageView;

    private TextView addressText;
    private TextView phoneText;
    private TextView deliveryNameText;
    private TextView alipayText;

    /**
     * Portrait area; onCreate sets its height to 120dp and the image to 80x80dp.
     */
    private RelativeLayout picLayout;
    private ImageView picImageView;
    private AppCompatTextView picImageButton;
    /**
     * Certificate area with five slots. The slots start INVISIBLE, and initCertificateImage shows
     * only those with an uploaded URL.
     */
    private RelativeLayout certificateLayout;
    private ImageView certificateImageView1;
    private ImageView certificateImageView2;
    private ImageView certificateImageView3;
    private ImageView certificateImageView4;
    private ImageView certificateImageView5;

    private AppCompatTextView certificateImageButton;
    private AppCompatTextView nextButton;
    /**
     * Read from the intent with no null check, so the extra must be present. entryFormSignUp
     * stores the returned id in it before handing it to PayActivity.
     */
    EntryFormModel entryFormModel;
    /**
     * Loading dialog for the submit request, closed in both Retrofit callbacks; handler codes 1
     * and 2 also use it.
     */
    private Dialog mDialog;
    private TextView picImageExplain;
    /**
     * Value of the "view" extra. Null means a new entry, so the region, level and subject codes
     * are sent. Any other value sends the existing entry id instead, and "order" (ignoring case)
     * is passed on to PayActivity.
     */
    private String witchView;
    /**
     * Loading dialog for the portrait download, opened and closed from the worker thread through
     * handler messages 3 and 4.
     */
    private Dialog qDialog;
    /**
     * Certificate views in slot order; index i matches index i of the model's uploadCertificate
     * list.
     */
    private ArrayList imageViewList = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_preview_entry_form);
        // Both extras are read before any view is filled, because every field and the submit path
        // depend on them.
        entryFormModel = (EntryFormModel) getIntent().getSerializableExtra("entryFormModel");
        witchView = getIntent().getStringExtra("view");
        System.out.println("witchView is " + witchView);
        ViewGroup.LayoutParams params;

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
        // Province and city are joined with one space, so values A and B show as "A B".
        locationText.setText(entryFormModel.getLocation() + " " + entryFormModel.getCity());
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

        picLayout = (RelativeLayout) findViewById(R.id.entry_form_pic_layout);
        params = picLayout.getLayoutParams();
        params.height = Tools.dip2px(this, 120);
        picLayout.setLayoutParams(params);

        picImageView = (ImageView) findViewById(R.id.entry_form_pic_image);
        // The download runs off the main thread, since Android forbids network access on it. Only
        // the final setImageBitmap is posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Message 3 reaches the handler on the main thread and opens qDialog while the
                // download runs.
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
                Bitmap uploadPicBit = Tools.getBitmapFromURL(entryFormModel.getUploadPic());
                // On a failed download, code 4 closes the dialog and the image view stays empty.
                if (uploadPicBit == null) {
                    handler.sendEmptyMessage(4);
                    return;
                }
                int uploadPicBitH = 0;
                int uploadPicBitW = 0;
                uploadPicBitH = uploadPicBit.getHeight();
                uploadPicBitW = uploadPicBit.getWidth();
                System.out.println("bitmapHeight is " + uploadPicBitH + " bitmapWidth is " + uploadPicBitW);
                Bitmap newUploadPic = null;
                // A bitmap W wide and H tall with H < W is rotated by -90 degrees, which swaps its
                // sides. The scaled result is therefore H / ImageScale wide and W / ImageScale
                // tall, taller than wide.
                if (uploadPicBitH < uploadPicBitW) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(-90);
                    uploadPicBit = Bitmap.createBitmap(uploadPicBit, 0, 0, uploadPicBitW, uploadPicBitH, matrix, false);
                    newUploadPic = Bitmap.createScaledBitmap(uploadPicBit, uploadPicBitH / URLUtils.ImageScale, uploadPicBitW / URLUtils.ImageScale, false);
                } else {
                    // Portrait or square bitmaps keep their orientation; each side is divided by
                    // ImageScale with integer division.
                    newUploadPic = Bitmap.createScaledBitmap(uploadPicBit, uploadPicBitW / URLUtils.ImageScale, uploadPicBitH / URLUtils.ImageScale, false);
                }
                // Code 4 closes qDialog before the bitmap is posted, so the dialog is closed on
                // both the success and the failure path.
                Message msg1 = new Message();
                msg1.what = 4;
                handler.sendMessage(msg1);

                final Bitmap finalBitmap = newUploadPic;
                //更新ui
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        picImageView.setImageBitmap(finalBitmap);
                    }
                });
            }
        }).start();
        // These sizes are set on the main thread right after the worker starts, without waiting
        // for the download.
        params = picImageView.getLayoutParams();
        params.height = Tools.dip2px(this, 80);
        params.width = Tools.dip2px(this, 80);
        picImageView.setLayoutParams(params);
        picImageButton = (AppCompatTextView) findViewById(R.id.entry_form_pic_button);
        // The upload buttons are disabled and hidden because nothing can be changed in this
        // preview.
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

        // List order must match certificate order, because initCertificateImage reaches views by
        // the model's index.
        imageViewList.add(certificateImageView1);
        imageViewList.add(certificateImageView2);
        imageViewList.add(certificateImageView3);
        imageViewList.add(certificateImageView4);
        imageViewList.add(certificateImageView5);

        // Runs only after the list is filled and entryFormModel is set, since it reads both.
        initCertificateImage(imageViewList, certificateLayout);

        certificateImageButton = (AppCompatTextView) findViewById(R.id.entry_form_certificate_button);
        certificateImageButton.setEnabled(false);
        certificateImageButton.setVisibility(View.INVISIBLE);

        nextButton = (AppCompatTextView) findViewById(R.id.entry_form_button);
        nextButton.setText("去缴费");
    }

    /**
     * Closes this screen. The dialog's cancel button also calls it with a null view, which the
     * method never reads.
     */
    public void backBtnClicked(View view) {
        super.finish();

    }

    /**
     * Shows each certificate that has an uploaded URL and loads each one in its own thread.
     * Entries that are empty or just "," are skipped, and their slot stays INVISIBLE. The layout
     * starts at 50dp, and each shown slot i sets it to 90dp for i = 0 or (i + 1) * 85dp otherwise.
     * The last shown slot therefore decides the height: slot 2 gives 255dp, and with nothing shown
     * it stays at 50dp.
     */
    public void initCertificateImage(final List imageViewList, RelativeLayout certificateLayout) {
        ViewGroup.LayoutParams params;
        params = certificateLayout.getLayoutParams();
        params.height = Tools.dip2px(this, 50);
        certificateLayout.setLayoutParams(params);

        for (int i = 0; i < entryFormModel.getCertificate().size(); i++) {
            if (((String) entryFormModel.getUploadCertificate().get(i)).isEmpty()) {
                continue;
            }
            if (((String) entryFormModel.getUploadCertificate().get(i)).equalsIgnoreCase(",")) {
                continue;
            }
            // Copied into a final local so the anonymous Runnables capture this iteration's index.
            final int finalI = i;
            //从服务器取图片
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap uploadPicBit = Tools.getBitmapFromURL((String) entryFormModel.getUploadCertificate().get(finalI));
                    // A failed download leaves the slot visible with no image; no loading dialog
                    // is used for certificates.
                    if (uploadPicBit == null) {
                        return;
                    }
                    int height = uploadPicBit.getHeight();
                    int width = uploadPicBit.getWidth();
                    // Scaled by ImageScale on both sides with no rotation, unlike the portrait.
                    final Bitmap finalBitmap = Bitmap.createScaledBitmap(uploadPicBit, width / URLUtils.ImageScale, height / URLUtils.ImageScale, false);
                    //更新ui
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ImageView) imageViewList.get(finalI)).setImageBitmap(finalBitmap);
                        }
                    });
                }
            }).start();


            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) ((ImageView) imageViewList.get(i)).getLayoutParams();
            imageParams.height = Tools.dip2px(this, 80);
            imageParams.width = Tools.dip2px(this, 80);
            // Each slot is placed below the previous slot, so slot 3 goes below slot 2; i - 1 is
            // clamped to 0 for the first slot.
            int finalPosionImage = (i - 1 < 0) ? 0 : i - 1;
            imageParams.addRule(RelativeLayout.BELOW, ((ImageView) imageViewList.get(finalPosionImage)).getId());
            ((ImageView) imageViewList.get(i)).setLayoutParams(imageParams);
            ((ImageView) imageViewList.get(i)).setVisibility(View.VISIBLE);

            params = certificateLayout.getLayoutParams();
            params.height = Tools.dip2px(this, i == 0 ? 90 : (i + 1) * 85);
            certificateLayout.setLayoutParams(params);
        }
    }

    /**
     * Submission always goes through the confirmation dialog first.
     */
    public void toNextOnClicked(View view) {
        showDialog();//信息确认弹窗
    }


    /**
     * 设置提示框
     */
    private void showDialog() {
        // Builds the confirmation dialog from a custom layout and sets the title, message and
        // button labels in code. Cancel dismisses it and closes the whole screen; confirm
        // dismisses it and starts entryFormSignUp.
        View view = LayoutInflater.from(this).inflate(R.layout.high_opinion_dialog_layout, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        TextView textTitle = view.findViewById(R.id.alert_Title_text);
        TextView textContent = view.findViewById(R.id.alert_content_text);
        textTitle.setText("信息确认");
        textContent.setText("请确认报名信息完整无误，提交后将不可修改。");

        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel_high_opion);
        btnCancel.setText("取消");
        Button btnAgree = (Button) view.findViewById(R.id.btn_agree_high_opion);
        btnAgree.setText("确定");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                backBtnClicked(null);
            }
        });
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                entryFormSignUp();
            }
        });
        // The window width is set after show() to three quarters of the display, dividing first
        // with integers. For example, 1080 px gives 1080 / 4 * 3 = 810 px.
        dialog.show();
        //设置宽度
        dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * 含图上传报名参数
     */
    public void entryFormSignUp() {
        // The loading dialog is opened before the request and closed in both callbacks.
        mDialog = LoadDialogUtils.createLoadingDialog(NewPreviewEntryFormActivity.this, "提交中...");
        long time = System.currentTimeMillis();
        String times = "" + time;
        // The key is the first 16 characters of the MD5 of the login token followed by the
        // millisecond timestamp. The same times string goes to the request and to getSignature, so
        // the key, the request and the signature all use one timestamp.
        String key = EncryptUtils.md5(Tools.getLoginUser(NewPreviewEntryFormActivity.this).getToken() + times).substring(0, 16);

        // A new Retrofit instance is built for each submit, because its converter factory gets
        // this call's key.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(key))
                .build();

        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        Map<String, Object> paramsEntryFormSignUp = new HashMap<String, Object>();
        paramsEntryFormSignUp.put("uid", Tools.getLoginUser(NewPreviewEntryFormActivity.this).getId());
        // Every uploaded certificate URL is added with a trailing comma, empty entries included.
        // For example, [a, b] becomes "a,b," and an empty list gives "".
        String uploadCertificate = "";
        for (int i = 0; i < entryFormModel.getUploadCertificate().size(); i++) {
            uploadCertificate = uploadCertificate + entryFormModel.getUploadCertificate().get(i) + ",";
        }
        paramsEntryFormSignUp.put("certificate", uploadCertificate);
        // A new entry (no "view" extra) sends city, province, level and subject codes; an existing
        // one sends its userSignId instead.
        if (witchView == null) {
            paramsEntryFormSignUp.put("cityCode", entryFormModel.getCityCode());
            paramsEntryFormSignUp.put("provinceCode", entryFormModel.getLocationCode());
            paramsEntryFormSignUp.put("levelId", entryFormModel.getLevelCode());
            paramsEntryFormSignUp.put("subjectId", entryFormModel.getMajorCode());

        }

        if (witchView != null) {
            paramsEntryFormSignUp.put("userSignId", entryFormModel.getId());
        }
        paramsEntryFormSignUp.put("deliveryAddress", entryFormModel.getAdress());
        paramsEntryFormSignUp.put("deliveryName", entryFormModel.getDeliveryName());
        paramsEntryFormSignUp.put("deliveryPhone", entryFormModel.getPhone());
        paramsEntryFormSignUp.put("headUrl", entryFormModel.getUploadPic());
        paramsEntryFormSignUp.put("idBirthDay", entryFormModel.getBirthday());
        paramsEntryFormSignUp.put("idCardNo", entryFormModel.getIdcard());
        paramsEntryFormSignUp.put("idName", entryFormModel.getName());
        paramsEntryFormSignUp.put("idNamePinyin", entryFormModel.getPinyin());
        paramsEntryFormSignUp.put("idSex", entryFormModel.getSex());
        paramsEntryFormSignUp.put("isLocalPerson", entryFormModel.getLiveSelect());
        // mobilePhone comes from the login account, while the form's phone value goes in
        // deliveryPhone.
        paramsEntryFormSignUp.put("mobilePhone", Tools.getLoginUser(NewPreviewEntryFormActivity.this).getAccount());
        paramsEntryFormSignUp.put("paperId", entryFormModel.getbId());
        paramsEntryFormSignUp.put("signOrgName", entryFormModel.getOrg());
        paramsEntryFormSignUp.put("temporaryResidence", entryFormModel.getUploadLive());
        paramsEntryFormSignUp.put("tutorName", entryFormModel.getTeacher());
        paramsEntryFormSignUp.put("userAlipayAccount", entryFormModel.getAlipay());
        // Gson turns the map into JSON text, which passes through JsonToAesParams with the same
        // key before it becomes the request body.
        String appParamsEntryFormSignUp = new Gson().toJson(paramsEntryFormSignUp);
        RequestBody bodyEntryFormSignUp = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(appParamsEntryFormSignUp, key));

        // Along with the body, the call receives the token, the URLUtils constants, the version
        // name, the timestamp and its signature.
        Call<EntryFormSignUpResult> callEntryFormSignUp = request.entryFormSignUp(Tools.getLoginUser(NewPreviewEntryFormActivity.this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(NewPreviewEntryFormActivity.this), times, Tools.getSignature(NewPreviewEntryFormActivity.this, times), bodyEntryFormSignUp);
        // enqueue runs the request asynchronously. Retrofit on Android delivers these callbacks on
        // the main thread, so they can touch dialogs and start an activity directly.
        callEntryFormSignUp.enqueue(new Callback<EntryFormSignUpResult>() {
            @Override
            public void onResponse(Call<EntryFormSignUpResult> call, Response<EntryFormSignUpResult> response) {
                //隐藏progress
                LoadDialogUtils.closeDialog(mDialog);

                // A null body, as Retrofit gives for a non-2xx status, just returns after the
                // dialog is closed, with no message.
                if (response.body() == null) return;
                // Code "0" means success: data is stored as the entry id, and the model goes to
                // PayActivity. It gets view "order" when this screen was opened with "order", and
                // "entryForm" otherwise. Any other code goes to resultErrorMessage.
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    entryFormModel.setId("" + response.body().getData());
                    Intent intent = new Intent(NewPreviewEntryFormActivity.this, PayActivity.class);
                    intent.putExtra("entryFormModel", entryFormModel);
                    if (witchView != null && witchView.equalsIgnoreCase("order")) {
                        intent.putExtra("view", "order");
                    } else {
                        intent.putExtra("view", "entryForm");
                    }
                    startActivity(intent);
                } else {
                    Tools.resultErrorMessage(response, NewPreviewEntryFormActivity.this);
                }
            }

            @Override
            public void onFailure(Call<EntryFormSignUpResult> call, Throwable t) {
                //隐藏progress
                LoadDialogUtils.closeDialog(mDialog);
                // Retrofit calls this for network errors and for response conversion errors; both
                // close the dialog and show the connection failure notice.
                Tools.connectFailure(NewPreviewEntryFormActivity.this);
            }

        });
    }

    //1是显示对话框 2是隐藏对话框 3是显示加载对话框 4是隐藏加载对话框，其余无操作
    private Handler handler = new Handler() {
        // The no-argument Handler takes the Looper of the thread that constructs the activity,
        // which is the main thread. This lets the portrait worker thread open and close qDialog
        // just by sending codes.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //显示对话框
                    mDialog = LoadDialogUtils.createLoadingDialog(NewPreviewEntryFormActivity.this, "");
                    break;
                case 2:
                    //隐藏对话框
                    LoadDialogUtils.closeDialog(mDialog);
                    break;
                case 3:
                    //显示加载对话框
                    qDialog = LoadDialogUtils.createLoadingDialog(NewPreviewEntryFormActivity.this, "");
                    break;
                case 4:
                    //隐藏加载对话框
                    LoadDialogUtils.closeDialog(qDialog);
                    break;
            }
        }
    };

}
