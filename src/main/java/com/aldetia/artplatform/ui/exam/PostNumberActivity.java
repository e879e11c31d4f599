/*
 * Lets the user type or scan an express number for one sign-up and submit it; the current number
 * and the sign-up id both arrive as intent extras. onCreate pre-fills the field,
 * postNumberCameraOnClick opens a QR scanner whose result replaces the text, and
 * postButtonOnClicked sends non-empty text through sendPost. The screen finishes when the server
 * answers with code 0. A tap outside the focused text field hides the soft keyboard.
 */
package com.aldetia.artplatform.ui.exam;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.result.SendPostResult;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import io.github.xudaojie.qrcodelib.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PostNumberActivity extends AppCompatActivity {
    private EditText post_number_text;
    private String userSignId;
    private String postNumber;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_number);

        Intent intent  = getIntent();
        // A missing extra leaves the field blank.
        postNumber = intent.getStringExtra("candidateExpressNo");
        userSignId = intent.getStringExtra("userSignId");

        post_number_text = (EditText)findViewById(R.id.post_number_text);
        post_number_text.setText(postNumber);
    }

    public void postButtonOnClicked(View v){
        // Only an exactly empty field is rejected; text of spaces alone passes and is sent as the
        // express number.
        if (!post_number_text.getText().toString().equalsIgnoreCase("") ){
            sendPost(post_number_text.getText().toString());
        }else {
            Tools.showToast(this, "请填写快递单号");
        }
    }

    public void postNumberCameraOnClick(View v){
//        调用扫描二维码的Activity
        Intent cameraIntent = new Intent(this, CaptureActivity.class);
        // Request code 1009 is matched in onActivityResult to route the scanned text back into the
        // field.
        startActivityForResult(cameraIntent, 1009);
    }

//    调到二维码后返回的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a missing data intent leaves the current text unchanged.
        if (resultCode == RESULT_OK){
            if (requestCode == 1009){
                if (data != null){
                    String result = data.getStringExtra("result");
                    System.out.println("data result is " + result);
                    post_number_text.setText(result);
                }
            }
        }
    }

    public void sendPost(String expressNo){
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        String s = System.currentTimeMillis() + "";
        // As in MyExamFragment, the first 16 characters of the MD5 of token plus timestamp feed
        // both the body encryption and the response converter, and the timestamp also goes into a
        // header and the signature.
        String md5_key = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + s ).substring(0,16);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(md5_key))
                .build();

        PostRequest_Interface service = retrofit.create(PostRequest_Interface.class);

        Map<String, Object> map = new HashMap<>();
        map.put("uid", Tools.getLoginUser(this).getId());
        map.put("userSignId", userSignId);
        map.put("expressNo", expressNo);

        Gson gson = new Gson();
        String jsonString = gson.toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(jsonString, md5_key));

        Call<SendPostResult> call = service.sendPost(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), s,  Tools.getSignature(this,s),requestBody);
        call.enqueue(new Callback<SendPostResult>() {
            @Override
            public void onResponse(Call<SendPostResult> call, Response<SendPostResult> response) {
                LoadDialogUtils.closeDialog(mDialog);
                System.out.println("-------------------------------成功");

                // A null body closes the dialog and leaves the screen open without any message.
                if (response.body() == null){
                    return;
                }else {
                    if (Integer.parseInt(response.body().getCode()) == 0){
                        // Success closes the screen by reusing the back handler, which ignores its
                        // view argument.
                        backBtnClicked(null);
                    }else {
                        Tools.resultErrorMessage(response, PostNumberActivity.this);
                    }
                }

            }

            @Override
            public void onFailure(Call<SendPostResult> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(PostNumberActivity.this);
            }
        });
    }

    public void backBtnClicked(View view) {
        this.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on the initial press so moves and releases do not repeat the hide; the
        // event is always passed on to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            View view = getCurrentFocus();
            if (isShouldHideKeyboard(view, ev)){
                hideKeyboard(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when a focused EditText exists and the touch falls outside its window
     * rectangle, edges counting as outside. Example: a field at (40, 200) sized 300×60 spans x
     * 40–340 and y 200–260, so a touch at (100, 230) keeps the keyboard and one at (100, 300)
     * hides it.
     */
    private boolean isShouldHideKeyboard(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)){
            int[] l = {0, 0};
            view.getLocationInWindow(l);
            int left = l[0],
                    top  = l[1],
                    bottom = top + view.getHeight(),
                    right = left + view.getWidth();

            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return  false;
    }

    private void hideKeyboard(IBinder token) {
        // With a null token there is no window to hide input from, so nothing is done.
        if (token != null){
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }


    }
}
