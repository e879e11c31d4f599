/*
 * Fetches the signed-in account's identity when the screen opens and shows the name and id number.
 * The request body is the uid as encrypted JSON, keyed from the saved token and the current time.
 * The response is decoded with the same key, and a nonzero code shows the server's error instead.
 */
package com.aldetia.artplatform.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.result.AccountInfoResult;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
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

/** The account's identity (accountInfo), shown when sign-up stops at an unverified identity. */
public class UserInfomationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_infomation);
        // One timestamp feeds the key, the time argument and the signature.
        String time = "" + System.currentTimeMillis();
        // The key is the first 16 characters of md5(token + time), shared by the body encryption
        // and by the converter that decodes the reply.
        String key = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + time).substring(0, 16);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLUtils.UTIL_BASE_URL).addConverterFactory(CustomGsonConverterFactory.create(key)).build();
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Tools.getLoginUser(this).getId());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(new Gson().toJson(map), key));
        Call<AccountInfoResult> call = retrofit.create(PostRequest_Interface.class).accountInfo(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME,
                URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), time, Tools.getSignature(this, time), body);
        call.enqueue(new Callback<AccountInfoResult>() {
            @Override
            public void onResponse(Call<AccountInfoResult> call, Response<AccountInfoResult> response) {
                // A response with no body leaves both fields as the layout sets them, with no
                // message.
                if (response.body() == null) {
                    return;
                }
                // Retrofit on Android runs callbacks on the main thread, so the views can be set
                // here directly.
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    ((TextView) findViewById(R.id.user_info_name)).setText(response.body().getData().getIdName());
                    ((TextView) findViewById(R.id.user_info_idcard)).setText(response.body().getData().getIdCardNo());
                } else {
                    Tools.resultErrorMessage(response, UserInfomationActivity.this);
                }
            }

            @Override
            public void onFailure(Call<AccountInfoResult> call, Throwable t) {
                Tools.connectFailure(UserInfomationActivity.this);
            }
        });
    }

    /**
     * Only closes the screen; nothing is saved here.
     */
    public void backBtnClicked(View v) {
        finish();
    }
}
