/*
 * Shows the payment details of an entry form passed in the intent, with a downloadable payment
 * code image and the amount, and lets the user confirm payment. onCreate fills the views from
 * EntryFormModel and loads the code image on a worker thread. Long-pressing the image or tapping
 * the screenshot button saves a capture of the screen to external storage. Confirming calls pay,
 * which sends the user id and entry form id encrypted and, on success, reuses backBtnClicked to
 * leave. The destination on leaving depends on the "view" extra the screen was opened with, and
 * the hardware back key is held back so that leaving goes through that routing.
 */
package com.aldetia.artplatform.ui.home;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.MainActivity;
import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.model.EntryFormModel;
import com.aldetia.artplatform.ui.result.PayResult;
import com.aldetia.artplatform.ui.usercenter.OrderActivity;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PayActivity extends AppCompatActivity {
    /**
     * Read from the "entryFormModel" serializable extra. onCreate uses it at once, so the starting
     * intent must carry it.
     */
    private EntryFormModel entryFormModel;
    private ImageView payCodeImage;
    private TextView payNameText;
    private TextView payDetailApplicationMajor;
    private TextView payDetailExamLevel;
    private TextView payDetailExamCost;
    private TextView payInfo;
    private Dialog mDialog;
    /**
     * The "view" extra; backBtnClicked picks the next screen from it.
     */
    private String witchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        entryFormModel = (EntryFormModel) getIntent().getSerializableExtra("entryFormModel");
        witchView = getIntent().getStringExtra("view");

        payCodeImage = (ImageView) findViewById(R.id.pay_code);
        payCodeImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onScreenShotClicked(null);
                // Returning false leaves the long press unconsumed after the screenshot is taken.
                return false;
            }
        });

        // An empty URL skips the download and leaves the image view as the layout set it.
        if (!entryFormModel.getAlipayUrl().equalsIgnoreCase("")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = Tools.getBitmapFromURL(entryFormModel.getAlipayUrl());

                    // The bitmap is fetched off the main thread, but views may only be changed on
                    // the UI thread, so the update is posted back with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            payCodeImage.setImageBitmap(bitmap);
                        }
                    });
                }
            }).start();
        }

        payNameText = (TextView) findViewById(R.id.pay_name_text);
        payNameText.setText(entryFormModel.getAlipayAccount());

        payDetailApplicationMajor = (TextView) findViewById(R.id.pay_detail_application_major_text);
        payDetailApplicationMajor.setText(entryFormModel.getMajor());
        payDetailExamLevel = (TextView) findViewById(R.id.pay_detail_exam_level);
        payDetailExamLevel.setText(entryFormModel.getLevel());
        payDetailExamCost = (TextView) findViewById(R.id.pay_detail_exam_cost);
        payDetailExamCost.setText(entryFormModel.getCost() + "元");

        payInfo = (TextView) findViewById(R.id.pay_info_text);
        String string = "保存支付宝信息并转账报名费用：" + entryFormModel.getCost() + "元后点击确认已支付";
        SpannableString spannableString = new SpannableString(string);
        // The text before the cost is 15 characters long, so the span starts at index 15 and
        // covers just the cost's digits. Example: a cost of 200 gives a red span from 15 to 18,
        // and the trailing text keeps the default color.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 15, 15 + ("" + entryFormModel.getCost()).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        payInfo.setText(spannableString);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // The back key is reported as unhandled and super is not called, so the activity's default
        // back behavior does not run and leaving goes through backBtnClicked.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keycode, event);
    }

    /**
     * Routing: a null view or "entryForm" goes to MainActivity, while "order" and any other value
     * open OrderActivity with view "pay". The argument v is ignored, which lets pay call this with
     * null.
     */
    public void backBtnClicked(View v) {
        if (witchView == null) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        } else if (witchView.equalsIgnoreCase("order")) {
            Intent intent = new Intent();
            intent.putExtra("view", "pay");
            intent.setClass(this, OrderActivity.class);
            startActivity(intent);
        } else if (witchView.equalsIgnoreCase("entryForm")) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("view", "pay");
            intent.setClass(this, OrderActivity.class);
            startActivity(intent);
        }
    }

    public void onScreenShotClicked(View v) {
        // Tools.capture supplies the bitmap of this activity, which is then written to disk.
        saveScreenShot(Tools.capture(PayActivity.this));
    }

    public void onPayBtnClicked(View v) {
        pay();
    }

    public void pay() {
        mDialog = LoadDialogUtils.createLoadingDialog(this, "提交中...");

        String timeStamp = "" + System.currentTimeMillis();
        String authToken = Tools.getLoginUser(this).getToken();
        // The key is the first 16 characters of MD5(token + timestamp), used both to encrypt the
        // body and to decode the reply.
        String key = EncryptUtils.md5(authToken + timeStamp).substring(0, 16);

        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(key))  // 添加Gson转换器
                .build();

        PostRequest_Interface request = mRetrofit.create(PostRequest_Interface.class);
        Map<String, Object> mapData = new HashMap<String, Object>();
        mapData.put("uid", Tools.getLoginUser(this).getId());
        // The body is the user id plus the entry form's id sent as userSignId.
        mapData.put("userSignId", entryFormModel.getId());
        String input = new Gson().toJson(mapData);
        RequestBody params = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(input, key));


        Call<PayResult> call = request.pay(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), timeStamp, Tools.getSignature(this, timeStamp), params);

        call.enqueue(new Callback<PayResult>() {
            @Override
            public void onResponse(Call<PayResult> call, Response<PayResult> response) {
                LoadDialogUtils.closeDialog(mDialog);

                if (response.body() == null) {
                    return;
                }

                if (Integer.parseInt(response.body().getCode()) == 0) {
                    // Success leaves through the same routing as the back button.
                    backBtnClicked(null);
                } else {
                    Tools.resultErrorMessage(response, PayActivity.this);
                }
            }

            @Override
            public void onFailure(Call<PayResult> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);

                Tools.connectFailure(PayActivity.this);
            }
        });
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to the external storage root, named yyyyMMddHHmmss
     * plus ".JPEG". Two captures within the same second get the same name, and the second one
     * overwrites the first. The media-scan broadcast then makes the file visible to gallery apps.
     * If any step throws, no toast is shown.
     */
    private void saveScreenShot(Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory().toString();
        String formatStr = "yyyyMMddHHmmss";
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        Date date = new Date(System.currentTimeMillis());
        String fileName = format.format(date);
        File file = new File(path, fileName + ".JPEG");

        try {
            OutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            sendBroadcast(intent);

            Tools.showToast(PayActivity.this, "保存成功");

        } catch (Exception e) {

        }
    }

    public void copyAlipayAccountOnClicked(View v) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is a constant in this method, stored under the label "Label"; it is not
        // read from the account that payNameText shows.
        ClipData clipData = ClipData.newPlainText("Label", "payee@company.example");
        cmb.setPrimaryClip(clipData);

        Tools.showToast(PayActivity.this, "复制成功");
    }
}
