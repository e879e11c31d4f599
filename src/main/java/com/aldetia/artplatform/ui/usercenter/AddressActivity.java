/*
 * Lets the user view and edit the delivery name, phone and address tied to one sign-up record,
 * whose id arrives as the "userSignId" intent extra. onCreate binds the three input fields and
 * calls signInfo, whose response pre-fills them through initView. The submit button checks the
 * fields and calls updateAddress, which closes the screen once the server reports code 0. Both
 * requests build a per-call key from the logged-in user's token and the current time, use it for
 * the request body and the response converter, and share mDialog as the loading indicator. A touch
 * outside the focused input field dismisses the soft keyboard.
 */
package com.aldetia.artplatform.ui.usercenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.result.SignInfoResult;
import com.aldetia.artplatform.ui.result.UpdateDeliveryInfoResult;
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

public class AddressActivity extends AppCompatActivity {
    /**
     * Sign-up record id from the launching intent; both the read request and the update request
     * send it, so both address the same record.
     */
    private String userSignId;
    /**
     * Loading dialog shown while a request is in flight; each request overwrites it, and that
     * request's callback closes it on response or failure.
     */
    private Dialog mDialog;
    private EditText name;
    private EditText phone;
    private EditText address;
    /**
     * Looking the inputs up here lets submitOnClicked read them even before the signInfo response
     * arrives; a missing "userSignId" extra is passed on unchanged to the request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_address);
        name = (EditText)findViewById(R.id.name);
        phone = (EditText)findViewById(R.id.phone);
        address = (EditText)findViewById(R.id.address);
        userSignId = getIntent().getStringExtra("userSignId");
        System.out.println("userSignId is "+userSignId);
        signInfo();
    }

    /**
     * Copies the server's delivery name, phone and address into the inputs; the lookups return the
     * same views already bound in onCreate.
     */
    public void initView(SignInfoResult.Data data){
        name = (EditText)findViewById(R.id.name);
        name.setText(data.getDeliveryName());
        phone = (EditText)findViewById(R.id.phone);
        phone.setText(data.getDeliveryPhone());
        address = (EditText)findViewById(R.id.address);
        address.setText(data.getDeliveryAddress());
    }

    /**
     * Fetches the current delivery details for userSignId. On response code 0 it shows them
     * through initView; otherwise it shows the server's error through Tools.resultErrorMessage.
     */
    public void signInfo() {
        mDialog = LoadDialogUtils.createLoadingDialog(this,"");
        String timestamp = ""+System.currentTimeMillis();
        // One timestamp feeds this key, the timestamp header and the signature, so all three
        // match. The key is the first 16 characters of the MD5 of login token plus timestamp, and
        // it goes to both the converter factory and Tools.JsonToAesParams, so request and response
        // use the same key.
        String token = EncryptUtils.md5(Tools.getLoginUser(this).getToken()+timestamp).substring(0, 16);
        // 创建 Retrofit 实例对象.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(token))
                .build();

        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        // The body holds only the user id and the sign-up id; it is serialized with Gson and then
        // passed through Tools.JsonToAesParams.
        Map<String, Object> paramsevent = new HashMap<String, Object>();
        paramsevent.put("uid", Tools.getLoginUser(AddressActivity.this).getId());
        paramsevent.put("userSignId", userSignId);
        Gson gson;
        gson = new Gson();
        String mGson = gson.toJson(paramsevent);
        String json =  Tools.JsonToAesParams(mGson,token);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Call<SignInfoResult> call = request.signInfo(Tools.getLoginUser(AddressActivity.this).getToken(), URLUtils.APP_NAME,URLUtils.AccessKeyId,URLUtils.ENV,Tools.getVersionName(AddressActivity.this),timestamp,Tools.getSignature(AddressActivity.this,timestamp),body);

        call.enqueue(new Callback<SignInfoResult>() {
            @Override
            public void onResponse(Call<SignInfoResult> call, Response<SignInfoResult> response) {
                // The dialog is closed before the null-body check, so it disappears even when
                // there is nothing to show.
                LoadDialogUtils.closeDialog(mDialog);
                if (response.body() == null) {
                    return;
                }
                System.out.println(response.body().getData());
                // The response code arrives as a string, and only a value that parses to 0 counts
                // as success.
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    initView(response.body().getData());
                }else {
                    com.aldetia.artplatform.ui.utils.Tools.resultErrorMessage(response, com.aldetia.artplatform.ui.usercenter.AddressActivity.this);
                }
            }

            @Override
            public void onFailure(Call<SignInfoResult> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);
                com.aldetia.artplatform.ui.utils.Tools.connectFailure(com.aldetia.artplatform.ui.usercenter.AddressActivity.this);
            }
        });
    }

    /**
     * Requires all three inputs to be non-empty before sending; text made only of spaces is not
     * empty and passes.
     */
    public void submitOnClicked(View v){
        if (name.getText().toString().equalsIgnoreCase("") || phone.getText().toString().equalsIgnoreCase("") ||address.getText().toString().equalsIgnoreCase("")){
            Tools.showToast(AddressActivity.this,"请完善收货信息");
            return;
        }
        updateAddress();
    }

    /**
     * Sends the edited delivery details for userSignId. On code 0 the activity finishes; otherwise
     * the error is shown and the user stays on the form.
     */
    public void updateAddress() {
        mDialog = LoadDialogUtils.createLoadingDialog(this,"");
        String timestamp = ""+System.currentTimeMillis();
        String token = EncryptUtils.md5(Tools.getLoginUser(this).getToken()+timestamp).substring(0, 16);
        // 创建 Retrofit 实例对象.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(token))
                .build();

        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> paramsevent = new HashMap<String, Object>();
        paramsevent.put("uid", Tools.getLoginUser(AddressActivity.this).getId());
        paramsevent.put("userSignId", userSignId);
        // Each input's text is read at send time, so edits made after signInfo pre-filled the form
        // are what gets stored.
        paramsevent.put("deliveryAddress", address.getText().toString());
        paramsevent.put("deliveryName", name.getText().toString());
        paramsevent.put("deliveryPhone", phone.getText().toString());
        Gson gson;
        gson = new Gson();
        String mGson = gson.toJson(paramsevent);
        String json =  Tools.JsonToAesParams(mGson,token);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Call<UpdateDeliveryInfoResult> call = request.updateDeliveryInfo(Tools.getLoginUser(AddressActivity.this).getToken(), URLUtils.APP_NAME,URLUtils.AccessKeyId,URLUtils.ENV,Tools.getVersionName(AddressActivity.this),timestamp,Tools.getSignature(AddressActivity.this,timestamp),body);

        call.enqueue(new Callback<UpdateDeliveryInfoResult>() {
            @Override
            public void onResponse(Call<UpdateDeliveryInfoResult> call, Response<UpdateDeliveryInfoResult> response) {
                LoadDialogUtils.closeDialog(mDialog);
                if (response.body() == null) {
                    return;
                }
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    finish();
                }else {
                    com.aldetia.artplatform.ui.utils.Tools.resultErrorMessage(response, com.aldetia.artplatform.ui.usercenter.AddressActivity.this);
                }
            }

            @Override
            public void onFailure(Call<UpdateDeliveryInfoResult> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);
                com.aldetia.artplatform.ui.utils.Tools.connectFailure(com.aldetia.artplatform.ui.usercenter.AddressActivity.this);
            }
        });
    }
    public void backBtnClicked(View v){
        finish();
    }

    /**
     * Acts only on ACTION_DOWN, so a single tap outside the field hides the keyboard. The event is
     * always passed on to super afterwards, so the tapped view still receives it.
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
     * Returns true when the focused view is an EditText and the touch's x and y fall outside its
     * rectangle in the window. Example: a field at left 40, top 200, 600 wide and 100 high keeps
     * the keyboard for a tap at (100, 250) and hides it for (100, 400). The bounds are strict, so
     * a tap exactly on an edge counts as outside. Any other focused view, or no focus, returns
     * false.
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
     * A null token means the view is not attached to a window, so nothing is hidden.
     * HIDE_NOT_ALWAYS keeps a keyboard that was shown with SHOW_FORCED.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
