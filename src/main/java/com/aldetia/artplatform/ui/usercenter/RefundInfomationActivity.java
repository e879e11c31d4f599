/*
 * Shows the recorded refund details for one sign-up, read-only. onCreate takes a Report from the
 * "report" extra and passes its id to signInfo, which posts it with a per-request key and headers.
 * A success reply with code 0 goes to initView, which fills the reason, refund time, amount,
 * account and paper rows.
 */
package com.aldetia.artplatform.ui.usercenter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.result.SignInfoResult;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RefundInfomationActivity extends AppCompatActivity {
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_infomation);
        // The extra must be present, because its id is read straight away.
        Report report = (Report)getIntent().getSerializableExtra("report");
        System.out.println("report is " + report);

        signInfo(report.getId() + "");
    }

    /**
     * Picks the reason text from the other-reason field. If it is null, the refund remark is
     * shown; if it is empty, the chosen reason's value is shown; any other text is shown itself.
     * For example, an empty other reason with reason value "X" displays "X".
     */
    public void initView(SignInfoResult.Data data){
        TextView refundReason = (TextView) findViewById(R.id.refund_reason);
        if(data.getOrderRefundsDto().getRefundOtherReason()==null){
            refundReason.setText(data.getOrderRefundsDto().getRefundRemark());
        }else if(data.getOrderRefundsDto().getRefundOtherReason().equalsIgnoreCase("")){
            refundReason.setText(data.getOrderRefundsDto().getRefundReasonVal());
        }else{
            refundReason.setText(data.getOrderRefundsDto().getRefundOtherReason());
        }
        ((TextView)findViewById(R.id.refund_time)).setText(data.getOrderRefundsDto().getRefundDateVal());
        ((TextView)findViewById(R.id.refund_money)).setText(data.getOrderRefundsDto().getRefundTotalCost() + "");
        ((TextView)findViewById(R.id.refund_alipay)).setText(data.getUserAlipayAccount());
        ((TextView)findViewById(R.id.exam_name)).setText(data.getPaperName());
        ((TextView)findViewById(R.id.exam_major)).setText(data.getSubjectName());
        ((TextView)findViewById(R.id.exam_level)).setText(data.getLevelName());
        ((TextView)findViewById(R.id.exam_cost)).setText(data.getCost() + "");
    }

    public void signInfo(String userSignId) {
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        long timeInterval = System.currentTimeMillis();
        String timestamp = timeInterval + "";
        // Key: the first 16 characters of EncryptUtils.md5 over the token plus the millisecond
        // timestamp. It is used for the body and the converter factory, and the same timestamp
        // feeds the header and the signature.
        final String key = EncryptUtils.md5(Tools.getLoginUser(RefundInfomationActivity.this).getToken() + timestamp).substring(0,16);
        Retrofit retrofit_AES = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(key))
                .build();
        PostRequest_Interface service2 = retrofit_AES.create(PostRequest_Interface.class);
        Map params = new HashMap();
        params.put("uid", Tools.getLoginUser(RefundInfomationActivity.this).getId());
        params.put("userSignId", userSignId);
        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(strEntity, key));

        Call<SignInfoResult> call = service2.signInfo(Tools.getLoginUser(RefundInfomationActivity.this).getToken(), URLUtils.APP_NAME,
                URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this),
                timestamp, Tools.getSignature(this, timestamp), body);
        call.enqueue(new Callback<SignInfoResult>() {

            @Override
            public void onResponse(Call<SignInfoResult> call, Response<SignInfoResult> response) {
                // The dialog is closed first, so every reply, including one with a null body,
                // removes it.
                LoadDialogUtils.closeDialog(mDialog);
                if (response.body() == null) {
                    return;
                }
                System.out.println(response.body().getData());
                // The text code is parsed as an int; only 0 reaches initView, and other values go
                // to Tools.resultErrorMessage.
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    initView(response.body().getData());
                } else {
                    Tools.resultErrorMessage(response, RefundInfomationActivity.this);
                }
            }

            @Override
            public void onFailure(Call<SignInfoResult> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(RefundInfomationActivity.this);
            }
        });
    }

    public void backBtnClicked(View view){
        finish();
    }
}
