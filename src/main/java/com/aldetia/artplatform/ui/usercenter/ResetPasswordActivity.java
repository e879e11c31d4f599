/*
 * Resets a password for the identity card number and phone number passed in the launching intent.
 * The user first asks for an SMS code. onVerificationCodeButtonClick checks the phone number,
 * calls getCode and starts a one-second Timer whose ticks go to a Handler that counts the button
 * down from 60 and re-enables it at zero. getCode stores the code the server returns in
 * verificationCode. The reset button calls updatePwdByCard only when every field is filled, both
 * passwords match and the typed code equals that stored value. Both requests derive a key from the
 * current time, use it for the converter and AES-encrypt their JSON body with it.
 */
package com.aldetia.artplatform.ui.usercenter;

import android.app.Dialog;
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

import com.aldetia.artplatform.MainActivity;
import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.result.CardResult;
import com.aldetia.artplatform.ui.result.GetCodeResult;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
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
import retrofit2.Response;
import retrofit2.Retrofit;

public class ResetPasswordActivity extends AppCompatActivity {

    /**
     * Set to false when a code is requested and back to true only when the countdown reaches zero,
     * so clicks in between do nothing.
     */
    private boolean verificationButtonCanClick = true;
    /**
     * A fresh timer and task are made for each countdown; at zero both are cancelled and set to
     * null.
     */
    private Timer verificationTimer;
    private TimerTask timerTask;
    private Handler handler;
    /**
     * Seconds left in the current countdown; the Handler decrements it on the UI thread.
     */
    private int verificationNum;

    private TextView verify_button;
    /**
     * Stays null until getCode gets a success response, so a reset cannot pass the code check
     * before then.
     */
    private String verificationCode;

    private TextView idcard_text;
    private TextView phone_text;
    private TextView verify_text;
    private TextView password_text;
    private TextView re_password_text;

    /**
     * Loading dialog shown while updatePwdByCard runs; both of its callbacks close it.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        idcard_text = findViewById(R.id.idcard_text);
        phone_text = findViewById(R.id.phone_text);

        // Captured here and used by the reset listener below as the account to reset.
        String idCardNo = getIntent().getStringExtra("idCardNo");
        String mobile = getIntent().getStringExtra("mobile");

        idcard_text.setText(idCardNo);
        phone_text.setText(mobile);

        verify_button = findViewById(R.id.verify_button);
        verify_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVerificationCodeButtonClick();
            }
        });
        verify_text = findViewById(R.id.verify_text);
        password_text = findViewById(R.id.password_text);
        re_password_text = findViewById(R.id.re_password_text);
        AppCompatTextView reset_button = findViewById(R.id.reset_button);
        reset_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: any empty field, then password mismatch, then a wrong code,
                // and each shows its own toast. Passwords are compared ignoring case, so "Abc1"
                // and "abc1" pass, while the trimmed text of password_text is what gets sent.
                if(verify_text.getText().toString().trim().isEmpty()||
                        password_text.getText().toString().trim().isEmpty()||
                        re_password_text.getText().toString().trim().isEmpty()){
                    Tools.showToast(ResetPasswordActivity.this, "请填写完整信息");
                }else if(!password_text.getText().toString().trim().equalsIgnoreCase(re_password_text.getText().toString().trim())){
                    Tools.showToast(ResetPasswordActivity.this, "密码输入不一致");
                }
                else if(verificationCode==null||!verificationCode.equals(verify_text.getText().toString().trim())){
                    Tools.showToast(ResetPasswordActivity.this, "验证码错误");
                }
                else{
                    updatePwdByCard(idCardNo,password_text.getText().toString().trim());
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /*获取验证码按钮被点击，请求验证码并开始倒计时*/
    public void onVerificationCodeButtonClick(){
        String verifyPhoneNum = phone_text.getText().toString();

        // Accepts only "1" followed by exactly ten digits, eleven characters in all: "12345678901"
        // passes, while "2345678901" and "123" fail. An empty string also fails here.
        if(!Pattern.matches( "^[1]\\d{10}$", verifyPhoneNum)){
            Tools.showToast(ResetPasswordActivity.this, "请填写正确的手机号");
            return ;
        }
        if (TextUtils.isEmpty(verifyPhoneNum)){
            Tools.showToast(ResetPasswordActivity.this, "请填写手机号");
            return;
        }
        System.out.println("-----------------------------注册时候的 验证码按钮");
        // While a countdown runs, this flag is false and a click past validation has no effect.
        if(verificationButtonCanClick) {
            /*设置按钮不能被点击*/
            verificationButtonCanClick = false;
            //网络请求获取验证码
            getCode(verifyPhoneNum);

            // The countdown starts at 60 and the first tick comes one second later.
            verificationNum=60;//1分钟验证时间
            // The task runs on the Timer's own thread, so it only posts message what=1 and leaves
            // every view change to the Handler.
            timerTask = new TimerTask() {

                @Override
                public void run() {


                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }

            };
            // Created during the click, on the main thread, so handleMessage runs there and may
            // update verify_button. It is assigned before the timer is scheduled, so the first
            // tick, one second later, never finds handler null.
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    /*设置验证码60秒内不能再次被点击*/
                    if (msg.what == 1) {
                        // The decrement comes before the check, so the button shows 59 down to 1,
                        // and on the 60th tick the value reaches 0 and the countdown stops.
                        verificationNum--;
                        if (verificationNum > 0) {
                            verify_button.setText("" + verificationNum);
                        } else {
                            //取消任务
                            verificationTimer.cancel();
                            verificationTimer.purge();
                            verificationTimer = null;
                            timerTask.cancel();
                            timerTask = null;
                            verify_button.setText("获取验证码");
                            //置为可以点击的按钮
                            verificationButtonCanClick = true;
                        }
                    }
                }
            };
            // The timer thread is a daemon, so it will not keep the process alive. Its first tick
            // comes after 1000 ms and then one every 1000 ms.
            verificationTimer = new Timer(true);
            verificationTimer.schedule(timerTask, 1000, 1000);
        }

    }


    /*获取验证码*/
    private void getCode(final String phoneNo) {

        // One clock reading supplies both the key below and the timestamp argument of the request,
        // so the two always match.
        final String timestamp = ""+System.currentTimeMillis();
        // The key is the first 16 hex characters of the MD5 of "0" followed by the timestamp. With
        // timestamp "1700000000000", that is the MD5 of "01700000000000". The converter factory
        // and JsonToAesParams both receive this key.
        String secretKey = EncryptUtils.md5("0"+timestamp).substring(0,16);

        Retrofit retrofit = new Retrofit.Builder() //为请求添加地址和数据解析器
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(secretKey))
                .build();
        //获取接口实例
        PostRequest_Interface postRequest_interface = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> errorRequestParams = new HashMap<>();
        errorRequestParams.put("phone", phoneNo);
        errorRequestParams.put("uid", 0);
        String json = new Gson().toJson(errorRequestParams);
        String aesData= Tools.JsonToAesParams(json,secretKey);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), aesData);
        Call<GetCodeResult> call = postRequest_interface.getCode("0", URLUtils.APP_NAME,URLUtils.AccessKeyId,
                URLUtils.ENV, Tools.getVersionName(ResetPasswordActivity.this),timestamp,"0",body);
        call.enqueue(new retrofit2.Callback<GetCodeResult>() {
            @Override
            public void onResponse(Call<GetCodeResult> call, Response<GetCodeResult> response) {
                // A response without a parsed body is dropped, and verificationCode keeps its
                // previous value.
                if(response.body()==null){
                    return;
                }
                System.out.println("response.body().getData().getCode() is " + response.body().getData());
                // The body's code is a numeric string, and "0" means success; only then is the
                // returned code stored for comparison.
                if (Integer.valueOf(response.body().getCode()) == 0) {
                    verificationCode=response.body().getData().getCode();
                } else {
                    Tools.resultErrorMessage(response,ResetPasswordActivity.this);
                }
            }

            // On a network failure nothing happens: the countdown keeps running and no code is
            // stored.
            @Override
            public void onFailure(Call<GetCodeResult> call, Throwable t) {

            }
        });
    }

    /*根据身份证号重置密码*/
    public void updatePwdByCard(String idCardNo,String pwd) {
        // Opened before the request; both callbacks close it first, so it also closes when the
        // body is null.
        mDialog = LoadDialogUtils.createLoadingDialog(ResetPasswordActivity.this,"");
        final String timestamp = ""+System.currentTimeMillis();
        String secretKey = EncryptUtils.md5("0"+timestamp).substring(0,16);

        Retrofit retrofit = new Retrofit.Builder() //为请求添加地址和数据解析器
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(secretKey))
                .build();
        //获取接口实例
        PostRequest_Interface postRequest_interface = retrofit.create(PostRequest_Interface.class);

        Map<String, Object> errorRequestParams = new HashMap<>();
        errorRequestParams.put("uid", 0);
        errorRequestParams.put("idCardNo", idCardNo);
        // Only the lowercase MD5 of the trimmed password goes into the JSON, and that JSON is then
        // AES-encrypted with the per-request key.
        errorRequestParams.put("pwd", EncryptUtils.md5(pwd).toLowerCase());
        String json = new Gson().toJson(errorRequestParams);
        String aesData=Tools.JsonToAesParams(json,secretKey);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), aesData);
        Call<CardResult> call = postRequest_interface.updatePwdByCard("0",URLUtils.APP_NAME,URLUtils.AccessKeyId,
                URLUtils.ENV, Tools.getVersionName(ResetPasswordActivity.this),timestamp,"0",body);
        call.enqueue(new retrofit2.Callback<CardResult>() {
            @Override
            public void onResponse(Call<CardResult> call, retrofit2.Response<CardResult> response) {
                LoadDialogUtils.closeDialog(mDialog);
                if (response.body() == null) {
                  return;
                }
                // On code "0", MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which clears
                // activities above an existing MainActivity in the task, and this screen finishes.
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    Intent intent = new Intent(ResetPasswordActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Tools.resultErrorMessage(response,ResetPasswordActivity.this);
                }
            }

            @Override
            public void onFailure(Call<CardResult> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);
                // On a transport failure the dialog is closed and Tools.connectFailure reports it.
                Tools.connectFailure(ResetPasswordActivity.this);
            }
        });
    }

    public void backBtnClicked(View view) {
        this.finish();
    }

    /*------隐藏键盘-------*/
    @SuppressWarnings("deprecation")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Acts only on ACTION_DOWN and always passes the event on afterwards, so the touched view
        // still gets its touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideKeyboard(view, event)) {
                hideKeyboard(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }
    // 判定是否需要隐藏
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // The focused EditText's window position and size form a box. For a field at (40,200)
        // sized 300x60, a touch counts as inside only when 40<x<340 and 200<y<260. A touch on the
        // edge or outside the box hides the keyboard.
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    // 获取InputMethodManager，隐藏软键盘
    private void hideKeyboard(IBinder token) {
        // A null token, such as when nothing has focus, leaves the keyboard as it is.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
