/*
 * Shows the shipping details of one sign-up record. onCreate takes the Report passed as the
 * "report" extra and uses its id as the sign-up id for signInfo, and the response fills six
 * read-only text views through initView. The request builds its key from the login token and the
 * current time, and mDialog shows a loading dialog during the wait.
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

public class ExpressActivity extends AppCompatActivity {
    private Dialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);
        // The report must be present; its id is turned into a string because the request sends
        // userSignId as text.
        Report report = (Report) getIntent().getSerializableExtra("report");
        System.out.println("report is "+report);
        signInfo(""+report.getId());
    }

    /**
     * Only fills views: the delivery date, express company and express number, plus the
     * recipient's name, phone and address, all taken from one SignInfoResult data object.
     */
    public void initView(SignInfoResult.Data data){
        TextView expressDate = (TextView)findViewById(R.id.express_date);
        expressDate.setText(data.getDeliveryDateVal());
        TextView expressCompany = (TextView)findViewById(R.id.express_company);
        expressCompany.setText(data.getExpressCompany());
        TextView expressNumber = (TextView)findViewById(R.id.express_number);
        expressNumber.setText(data.getExpressNo());
        TextView expressPerson = (TextView)findViewById(R.id.express_person);
        expressPerson.setText(data.getDeliveryName());
        TextView expressPhone = (TextView)findViewById(R.id.express_phone);
        expressPhone.setText(data.getDeliveryPhone());
        TextView expressAddress = (TextView)findViewById(R.id.express_address);
        expressAddress.setText(data.getDeliveryAddress());
    }

    /**
     * On code 0 the details are shown. Any other code shows the server's error, and a network
     * failure shows the connection message. The dialog is closed first in every callback path.
     */
    public void signInfo(String userSignId) {
        mDialog = LoadDialogUtils.createLoadingDialog(this,"");
        String timestamp = ""+System.currentTimeMillis();
        // The key is the first 16 characters of the MD5 of login token plus this timestamp, and
        // the same timestamp goes into the header and the signature.
        String token = EncryptUtils.md5(Tools.getLoginUser(this).getToken()+timestamp).substring(0, 16);
        // 创建 Retrofit 实例对象.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(token))
                .build();

        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> paramsevent = new HashMap<String, Object>();
        paramsevent.put("uid", Tools.getLoginUser(ExpressActivity.this).getId());
        paramsevent.put("userSignId", userSignId);
        Gson gson;
        gson = new Gson();
        String mGson = gson.toJson(paramsevent);
        String json =  Tools.JsonToAesParams(mGson,token);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Call<SignInfoResult> call = request.signInfo(Tools.getLoginUser(ExpressActivity.this).getToken(), URLUtils.APP_NAME,URLUtils.AccessKeyId,URLUtils.ENV,Tools.getVersionName(ExpressActivity.this),timestamp,Tools.getSignature(ExpressActivity.this,timestamp),body);

        call.enqueue(new Callback<SignInfoResult>() {
            @Override
            public void onResponse(Call<SignInfoResult> call, Response<SignInfoResult> response) {
                LoadDialogUtils.closeDialog(mDialog);
                if (response.body() == null) {
                    return;
                }
                System.out.println(response.body().getData());
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    initView(response.body().getData());
                }else {
                    com.aldetia.artplatform.ui.utils.Tools.resultErrorMessage(response, com.aldetia.artplatform.ui.usercenter.ExpressActivity.this);
                }
            }

            @Override
            public void onFailure(Call<SignInfoResult> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);
                com.aldetia.artplatform.ui.utils.Tools.connectFailure(com.aldetia.artplatform.ui.usercenter.ExpressActivity.this);
            }
        });
    }

    /**
     * Closes the screen without sending any request.
     */
    public void backBtnClicked(View v){
        finish();
    }
}
