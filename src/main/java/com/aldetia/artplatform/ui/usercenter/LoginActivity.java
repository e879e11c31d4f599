/*
 * Signs in with account and password. The request body is encrypted JSON, and the response is
 * decoded with the same per-request key. On code 0 the response is stored as the login user and
 * the screen closes; any other code shows the server's error.
 */
package com.aldetia.artplatform.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.result.LoginResult;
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

//账号密码登录，成功后保存登录信息并返回
public class LoginActivity extends AppCompatActivity {
    private EditText account;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        account = findViewById(R.id.login_account);
        password = findViewById(R.id.login_password);
    }

    public void toLogin(View v) {
        // The timestamp is sent with the request and also seeds the key, so each attempt uses a
        // fresh key.
        String timestamp = "" + System.currentTimeMillis();
        // Before sign-in, the key seed starts with "0" in the place where signed-in calls put the
        // token. The first 16 characters of the md5 become the key.
        String key = EncryptUtils.md5("0" + timestamp).substring(0, 16);
        PostRequest_Interface request = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(key))
                .build().create(PostRequest_Interface.class);
        Map<String, Object> params = new HashMap<>();
        params.put("account", account.getText().toString().trim());
        // The account is trimmed, but the password is hashed exactly as typed, spaces included.
        params.put("pwd", EncryptUtils.md5(password.getText().toString()));
        params.put("uid", 0);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(new Gson().toJson(params), key));
        // The "0" arguments sit where signed-in calls such as RegistActivity pass the token and
        // the signature.
        request.login("0", URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), timestamp, "0", body).enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                // A response with no body is dropped without a message, and the screen stays open.
                if (response.body() == null) {
                    return;
                }
                // code arrives as a string and is parsed before it is compared with 0.
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    Tools.setLoginUser(getApplicationContext(), response);
                    finish();
                } else {
                    Tools.resultErrorMessage(response, LoginActivity.this);
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                Tools.connectFailure(LoginActivity.this);
            }
        });
    }
}
