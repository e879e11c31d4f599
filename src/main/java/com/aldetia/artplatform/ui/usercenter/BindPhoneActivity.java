/*
 * Verifies a phone number by SMS code, then either recovers a forgotten password or changes the
 * logged-in user's phone, depending on the "page" intent extra. The code button checks the number,
 * calls getCode and starts a 60-second countdown: a Timer posts ticks to a Handler, which relabels
 * the button and re-enables it at zero. The bind button checks the number and the typed code, then
 * calls login when page is "retrievePassword" and updatePhone otherwise. Requests made before
 * login use "0" for the token, uid and signature, while updatePhone uses the stored login token. A
 * touch outside the focused input dismisses the keyboard.
 */
package com.aldetia.artplatform.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.result.LoginResult;
import com.aldetia.artplatform.ui.result.UpdatePhoneResult;
import com.aldetia.artplatform.ui.result.GetCodeResult;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class BindPhoneActivity extends AppCompatActivity {

    /**
     * Mode switch read once in onCreate; it is compared case-insensitively with "retrievePassword"
     * both for the title and for choosing the bind action.
     */
    private String page;
    private TextView retrievePasswordTitle;
    private EditText userPhoneEditText;
    private EditText verificationCodeEditText;
    private AppCompatTextView verificationButton;
    /**
     * Stops a second countdown from starting; it is cleared when a code is requested and set again
     * only when the countdown reaches zero.
     */
    private boolean verificationButtonCanClick = true;
    private Timer verificationTimer;
    private TimerTask timerTask;
    /**
     * Seconds left on the countdown; reset to 60 each time a new code is requested.
     */
    private int verificationNum = 60;
    /**
     * Created on the first code request, and it must be assigned before the timer ticks, because
     * the task posts to it.
     */
    private Handler handler;
    /**
     * Set from the getCode response on success; the bind flow reads the typed code from the input
     * instead.
     */
    private String verificationCode;
    /**
     * The title shows the password-recovery heading for "retrievePassword" and the change-phone
     * heading for any other value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        page = getIntent().getStringExtra("page");
        retrievePasswordTitle = (TextView)findViewById(R.id.retrieve_password_title);
        if (page.equalsIgnoreCase("retrievePassword")){
            retrievePasswordTitle.setText("找回密码");
        }else {
            retrievePasswordTitle.setText("修改手机号");
        }

        userPhoneEditText = (EditText)findViewById(R.id.userphone);
        verificationCodeEditText = (EditText)findViewById(R.id.verification_code);
        verificationButton = (AppCompatTextView)findViewById(R.id.verification_code_button);
    }

    /**
     * The number must be a 1 followed by ten digits. "13812345678" passes, while "23812345678" or
     * a 10-digit number shows the wrong-number toast.
     */
    public void onVerificationCodeButtonClick(View v) {
        String phone = userPhoneEditText.getText().toString();
        if (!Pattern.matches("^[1]\\d{10}$", phone)) {
            Tools.showToast(this, "请填写正确的手机号");
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            Tools.showToast(this, "请填写手机号");
            return;
        }


        // Only one countdown may run. The flag is cleared before the request is sent, so repeated
        // taps during the 60 seconds do nothing.
        if (verificationButtonCanClick) {
            verificationButtonCanClick = false;
            getCode();
            verificationNum = 60;
            // The task runs on the Timer's background thread, so it touches no views and only
            // posts message 1 to the handler.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };

            // The no-argument Handler binds to the looper of the thread handling the click, so
            // handleMessage runs on the main thread, where the button label may be changed.
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what == 1){
                        // Trace: starting at 60, the first tick after one second shows "59". The
                        // sixtieth tick brings the count to 0, which stops the timer and task and
                        // drops both references so the next request creates new ones. It then
                        // restores the label and re-enables the button.
                        verificationNum--;
                        if(verificationNum>0) {
                            verificationButton.setText(""+verificationNum);
                        }else{
                            verificationTimer.cancel();
                            verificationTimer.purge();
                            verificationTimer = null;
                            timerTask.cancel();
                            timerTask = null;

                            verificationButton.setText("发送验证码");
                            verificationButtonCanClick = true;
                        }
                    }
                }
            };

            // A daemon timer does not keep the process alive. The first tick comes one second
            // after scheduling and then every second, and the handler is already assigned by then.
            verificationTimer = new Timer(true);
            verificationTimer.schedule(timerTask, 1000, 1000);
        }
    }

    /**
     * Requests an SMS code for the typed number without a login: uid is 0, the key comes from "0"
     * plus the timestamp, and the token and signature headers are "0". No loading dialog is shown,
     * and the countdown runs whatever the outcome.
     */
    private void getCode() {
        String timestamp = ""+System.currentTimeMillis();
        String token = EncryptUtils.md5("0"+timestamp).substring(0, 16);
        // 创建 Retrofit 实例对象.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(token))
                .build();

        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> paramsevent = new HashMap<String, Object>();
        paramsevent.put("phone",userPhoneEditText.getText().toString());
        paramsevent.put("uid",0);
        Gson gson;
        gson = new Gson();
        String mGson = gson.toJson(paramsevent);
        String json =  Tools.JsonToAesParams(mGson,token);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Call<GetCodeResult> call = request.getCode("0", URLUtils.APP_NAME,URLUtils.AccessKeyId,URLUtils.ENV,Tools.getVersionName(this),timestamp,"0",body);
        call.enqueue(new Callback<GetCodeResult>() {
            @Override
            public void onResponse(Call<GetCodeResult> call, Response<GetCodeResult> response) {
                if (response.body() == null) {
                    return;
                }
                System.out.println("response.body().getData().getCode() is "+response.body().getData());
                // On code 0 the server's code is kept in verificationCode; any other code shows
                // the server's error message.
                if (Integer.valueOf(response.body().getCode()) == 0) {
                    verificationCode=response.body().getData().getCode();
                }else {
                    Tools.resultErrorMessage(response, BindPhoneActivity.this);
                }
            }

            @Override
            public void onFailure(Call<GetCodeResult> call, Throwable t) {
                Tools.connectFailure(BindPhoneActivity.this);
            }
        });
    }
    public void bindButtonOnClicked(View v){
        String phone = userPhoneEditText.getText().toString();
        // This local verificationCode is the text the user typed, and it is the value sent to the
        // server.
        String verificationCode = verificationCodeEditText.getText().toString();
        if (!Pattern.matches("^[1]\\d{10}$", phone)) {
            Tools.showToast(this, "请填写正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verificationCode)) {
            Tools.showToast(this, "请填写完整信息");
            return;
        }
        // Password recovery goes through login; any other page value goes through updatePhone.
        if (page.equalsIgnoreCase("retrievePassword")){
            login(phone,verificationCode);
        }else {
            updatePhone(phone,verificationCode);
        }

    }
    /**
     * Checks the phone and SMS code through the checkPhone endpoint without a login, with uid,
     * token and signature all "0". On code 0 the response is stored as the login user, so later
     * calls to Tools.getLoginUser see this account.
     */
    public void login(String phone,String verificationCode) {
        String timestamp = ""+System.currentTimeMillis();
        String token = EncryptUtils.md5("0"+timestamp).substring(0, 16);
        // 创建 Retrofit 实例对象.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(token))
                .build();

        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> paramsevent = new HashMap<String, Object>();
        paramsevent.put("phone", phone);
        paramsevent.put("smsCode", verificationCode);
        paramsevent.put("uid",0);
        Gson gson;
        gson = new Gson();
        String mGson = gson.toJson(paramsevent);
        String json =  Tools.JsonToAesParams(mGson,token);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Call<LoginResult> call = request.checkPhone("0", URLUtils.APP_NAME,URLUtils.AccessKeyId,URLUtils.ENV,Tools.getVersionName(BindPhoneActivity.this),timestamp,"0",body);

        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (response.body() == null) {
                    return;
                }
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    Tools.setLoginUser(getApplicationContext(), response);
                    // A null or empty id card number opens RegistActivity. Otherwise
                    // ResetPasswordActivity opens with the id card number and the verified phone
                    // as extras. This activity stays open in both cases.
                    if(response.body().getData().getIdCardNo()==null||response.body().getData().getIdCardNo().isEmpty() || response.body().getData().getIdCardNo().equalsIgnoreCase("")){
                        Intent intent = new Intent();
                        intent.setClass(BindPhoneActivity.this, com.aldetia.artplatform.ui.usercenter.RegistActivity.class);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(BindPhoneActivity.this, com.aldetia.artplatform.ui.usercenter.ResetPasswordActivity.class);
                        intent.putExtra("idCardNo", response.body().getData().getIdCardNo());
                        intent.putExtra("mobile", phone);
                        startActivity(intent);
                    }

                }else {
                    Tools.resultErrorMessage(response, BindPhoneActivity.this);
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                Tools.connectFailure(BindPhoneActivity.this);
            }
        });
    }

    /**
     * Changes the logged-in user's phone. Unlike the calls above, it uses the stored login token
     * for the key, the token header and a real signature, and it closes the screen only on code 0.
     */
    public void updatePhone(String phone,String verificationCode) {
        String timestamp = ""+System.currentTimeMillis();
        String token = EncryptUtils.md5(Tools.getLoginUser(BindPhoneActivity.this).getToken()+timestamp).substring(0, 16);
        // 创建 Retrofit 实例对象.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(token))
                .build();

        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> paramsevent = new HashMap<String, Object>();
        paramsevent.put("uid", Tools.getLoginUser(BindPhoneActivity.this).getId());
        paramsevent.put("phone", phone);
        paramsevent.put("smsCode", verificationCode);
        Gson gson;
        gson = new Gson();
        String mGson = gson.toJson(paramsevent);
        String json =  Tools.JsonToAesParams(mGson,token);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Call<UpdatePhoneResult> call = request.updatePhone(Tools.getLoginUser(BindPhoneActivity.this).getToken(), URLUtils.APP_NAME,URLUtils.AccessKeyId,URLUtils.ENV,Tools.getVersionName(BindPhoneActivity.this),timestamp,Tools.getSignature(BindPhoneActivity.this,timestamp),body);

        call.enqueue(new Callback<UpdatePhoneResult>() {
            @Override
            public void onResponse(Call<UpdatePhoneResult> call, Response<UpdatePhoneResult> response) {
                if (response.body() == null) {
                    return;
                }
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    finish();
                }else {
                    com.aldetia.artplatform.ui.utils.Tools.resultErrorMessage(response, BindPhoneActivity.this);
                }
            }

            @Override
            public void onFailure(Call<UpdatePhoneResult> call, Throwable t) {
                com.aldetia.artplatform.ui.utils.Tools.connectFailure(BindPhoneActivity.this);
            }
        });
    }
    public void backBtnClicked(View v){
        finish();
    }

    /**
     * Hides the keyboard when a touch goes down outside the focused input, then always hands the
     * event to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {

                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch strictly against the focused EditText's rectangle in the window. A touch
     * inside returns false so typing continues, and one outside returns true; a non-EditText or no
     * focus returns false.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    /**
     * A null token is skipped; HIDE_NOT_ALWAYS keeps a keyboard that was shown with SHOW_FORCED.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
