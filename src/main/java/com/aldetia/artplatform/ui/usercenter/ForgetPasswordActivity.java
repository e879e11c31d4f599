/*
 * Lets a user look up an account by ID card number and, once the server returns a mobile number
 * for it, move on to the password reset screen. Pressing the check button runs card(), whose
 * asynchronous callback stores mobile and enables the next button. The next button then forwards
 * the typed ID and that mobile to ResetPasswordActivity. Touches outside a focused text field hide
 * the soft keyboard.
 */
package com.aldetia.artplatform.ui.usercenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.result.CardResult;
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

public class ForgetPasswordActivity extends AppCompatActivity {
    TextView check_user_text,check_user_content_text,check_user_check_button;
    AppCompatTextView check_next_button;
    //手机号码
    private String mobile;
    //加载框
    private Dialog mDialog;

    /**
     * Wires up the views; the next button starts disabled with the gray background, so the reset
     * screen can only be reached after a successful lookup re-enables it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        check_user_text = findViewById(R.id.check_user_text);
        check_user_content_text = findViewById(R.id.check_user_content_text);
        // Stays hidden until a lookup succeeds but returns no data.
        check_user_content_text.setVisibility(View.INVISIBLE);
        check_user_check_button = findViewById(R.id.check_user_check_button);
        check_user_check_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty and shows a toast asking for the ID number
                // instead of sending a request.
                if (!check_user_text.getText().toString().trim().isEmpty()){
                    card(check_user_text.getText().toString().trim());
                }else {
                    Tools.showToast(ForgetPasswordActivity.this,"请填写证件号");
                }
            }
        });
        check_next_button = findViewById(R.id.check_next_button);
        check_next_button.setEnabled(false);
        check_next_button.setBackground(getResources().getDrawable(R.drawable.gray_shape));
        check_next_button.setOnClickListener(new AppCompatTextView.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ForgetPasswordActivity.this,ResetPasswordActivity.class);
                // These extras carry the trimmed ID text as it is at click time and the mobile
                // stored by the last successful lookup.
                intent.putExtra("idCardNo",check_user_text.getText().toString().trim());
                intent.putExtra("mobile",mobile);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts the ID number to the lookup endpoint with a per-request encryption key, showing a
     * loading dialog until either callback closes it.
     */
    public void card(String idCardNo){
        mDialog = LoadDialogUtils.createLoadingDialog(ForgetPasswordActivity.this,"");
        // The key is the first 16 characters of the md5 of "0" followed by the millisecond
        // timestamp. The same timestamp string is passed in the call below, and the response
        // converter is built with the same key, so request and response share one key per call.
        String  timestamp = System.currentTimeMillis()+"";
        String  aesKEY = "0"+timestamp;
        aesKEY = EncryptUtils.md5(aesKEY);
        aesKEY = aesKEY.substring(0,16);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLUtils.UTIL_BASE_URL).addConverterFactory(CustomGsonConverterFactory.create(aesKEY)).build();
        PostRequest_Interface getRequest_Interface = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> postmap = new HashMap<>();
        // The body before encryption is {"uid":0,"idCardNo":<trimmed input>}; Gson serializes it,
        // and JsonToAesParams then encrypts it with the same key.
        postmap.put("uid", 0);
        postmap.put("idCardNo", idCardNo);
        //建立请求
        String route = new Gson().toJson(postmap);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(route,aesKEY));
        Call<CardResult> call = getRequest_Interface.card("0",URLUtils.APP_NAME,URLUtils.AccessKeyId,URLUtils.ENV,Tools.getVersionName(ForgetPasswordActivity.this),timestamp,"0",requestBody);
        call.enqueue(new Callback<CardResult>(){
            @Override
            public void onResponse(Call<CardResult> call, Response<CardResult> response) {
                // Closed first so the dialog goes away on every response, including a null body,
                // which otherwise changes nothing on screen.
                LoadDialogUtils.closeDialog(mDialog);
                if (response.body()!=null){
                    // The code arrives as a string and is parsed; 0 means success, and any other
                    // value is handed to the shared error-message helper.
                    if (Integer.parseInt(response.body().getCode()) == 0) {
                        // Success with data unlocks the next step. Success without data shows
                        // check_user_content_text and keeps the next button disabled and gray.
                        if (response.body().getData()!=null){
                            mobile = response.body().getData().getMobile();
                            check_user_content_text.setVisibility(View.INVISIBLE);
                            check_next_button.setEnabled(true);
                            check_next_button.setBackground(getResources().getDrawable(R.drawable.gold_shape_sy));
                        }else{
                            check_user_content_text.setVisibility(View.VISIBLE);
                            check_next_button.setEnabled(false);
                            check_next_button.setBackground(getResources().getDrawable(R.drawable.gray_shape));
                        }
                    }else{
                        Tools.resultErrorMessage(response,ForgetPasswordActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<CardResult> call, Throwable t) {
                // Transport failures also close the dialog before reporting the connection
                // problem; mobile and the button state are left as they were.
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(ForgetPasswordActivity.this);
            }
        });
    }

    //点击非输入框内容，隐藏键盘
    @Override

    //点击edittext之外的地方隐藏软键盘
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only ACTION_DOWN is examined, and the event is always passed to super afterwards, so
        // hiding the keyboard never swallows the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * rectangle in the window; any other focus, including none, returns false.
     */
    private  boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Bounds are strict: with left 100 and width 200, right is 300, so a touch at x 300
            // counts as outside and hides the keyboard.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return  !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略这个事件

        return false;

    }
    private void hideKeyboard(IBinder token) {
        // A view without a window token is skipped; HIDE_NOT_ALWAYS leaves a keyboard that was
        // shown with the forced flag.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Takes a View so it matches the click-handler signature; finishing returns to the previous
     * screen in the back stack.
     */
    public void backBtnClicked(View v){
        finish();
    }
}
