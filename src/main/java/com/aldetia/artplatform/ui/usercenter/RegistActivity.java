/*
 * Completes a new account. The form is checked locally, then name, id number and hashed password
 * are sent, encrypted with a key derived from the saved login token. On success the returned user
 * replaces the saved one and the app returns to MainActivity; otherwise the server's error is
 * shown.
 */
package com.aldetia.artplatform.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.MainActivity;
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

//短信登录后的新用户：填写姓名、证件号和密码完成注册，成功后回到首页
public class RegistActivity extends AppCompatActivity {
    private EditText name, idCard, password, rePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        name = findViewById(R.id.regist_name);
        idCard = findViewById(R.id.regist_idcard);
        password = findViewById(R.id.regist_password);
        rePassword = findViewById(R.id.regist_re_password);
    }

    public void registOnClicked(View v) {
        String pwd = password.getText().toString().trim();
        // Fields are checked after trimming, so input of only spaces counts as empty. The repeated
        // password needs no emptiness check of its own, since it must equal pwd.
        if (name.getText().toString().trim().isEmpty() || idCard.getText().toString().trim().isEmpty() || pwd.isEmpty()) {
            Tools.showToast(this, "请填写完整信息");
            return;
        }
        // Both passwords are trimmed before they are compared, so " abc" and "abc " match.
        if (!pwd.equals(rePassword.getText().toString().trim())) {
            Tools.showToast(this, "密码输入不一致");
            return;
        }
        String timestamp = "" + System.currentTimeMillis();
        // A saved login user must exist here, because its token both seeds the key and is sent
        // with the call.
        String token = Tools.getLoginUser(this).getToken();
        // The key is the first 16 characters of md5(token + timestamp), the same key the converter
        // uses to decode the reply.
        String key = EncryptUtils.md5(token + timestamp).substring(0, 16);
        PostRequest_Interface request = new Retrofit.Builder().baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(key)).build().create(PostRequest_Interface.class);
        Map<String, Object> params = new HashMap<>();
        params.put("uid", Tools.getLoginUser(this).getId());
        params.put("idName", name.getText().toString().trim());
        params.put("idCardNo", idCard.getText().toString().trim());
        // The hash covers the trimmed password, the same value that passed the match check.
        params.put("pwd", EncryptUtils.md5(pwd));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(new Gson().toJson(params), key));
        // The signature is built from the same timestamp that seeded the key.
        request.regist(token, URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), timestamp, Tools.getSignature(this, timestamp), body).enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (response.body() == null) {
                    return;
                }
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    Tools.setLoginUser(getApplicationContext(), response);
                    Intent intent = new Intent(RegistActivity.this, MainActivity.class);
                    // CLEAR_TOP closes every activity above an existing MainActivity in the task,
                    // so the sign-in screens do not stay on the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Tools.resultErrorMessage(response, RegistActivity.this);
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                Tools.connectFailure(RegistActivity.this);
            }
        });
    }

    public void backBtnClicked(View v) {
        finish();
    }
}
