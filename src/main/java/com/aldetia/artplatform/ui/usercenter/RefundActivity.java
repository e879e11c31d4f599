/*
 * Shows one order's cancel or refund screen in one of three modes, picked by the "orderStatus"
 * intent extra: cancel, pending or refunded. onCreate reads the order and its status, then
 * signInfo posts the order id to the server, and a success reply with code 0 drives initView.
 * initView fills the shared rows and shows or hides rows per mode. Only cancel mode fetches the
 * reason list through getReasonData and enables the picker, whose choice sets reasonCode for
 * cancelOrder. All three requests build their key and body the same way and share the single
 * mDialog field, so each request replaces the dialog reference the previous one stored.
 */
package com.aldetia.artplatform.ui.usercenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.result.CancelOrderResult;
import com.aldetia.artplatform.ui.result.ErrorCodeListResult;
import com.aldetia.artplatform.ui.result.SignInfoResult;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RefundActivity extends AppCompatActivity {
    /**
     * mHandler acts only on MSG_LOAD_SUCCESS, which initMajorJsonData sends once the reason list
     * is stored.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;

    /**
     * Read from the "order" extra in onCreate; its id keys both signInfo and cancelOrder, and its
     * pay status picks the cancel-mode wording.
     */
    private Order order;
    /**
     * Compared case-insensitively with "cancel", "pending" and "refunded" in initView; any other
     * value matches no branch, so only the shared rows at the end of initView are filled.
     */
    String orderStatus;

    /**
     * Set true only in cancel mode; while it is false, reasonPickerShow does nothing, so the
     * reason row can't be changed in pending or refunded mode.
     */
    private boolean canSelect = false;
    private OptionsPickerView reasonPicker;

    private TextView refundReason;
    private RelativeLayout refundAnotherReasonLayout;
    private EditText refundAnotherReasonEdit;

    /**
     * Code of the picked reason, sent as reasonCode by cancelOrder; it stays null until the picker
     * reports a valid choice.
     */
    private String reasonCode;

    /**
     * Empty until getReasonData succeeds, then replaced whole by the server list; the picker reads
     * this field directly, so an empty list gives a picker with no rows.
     */
    private ArrayList<ErrorCodeListResult.ErrorCodeModel> reasonlist = new ArrayList<>();

    private Dialog mDialog;
    /**
     * Created with the activity on the main thread and bound to that thread's looper; it closes
     * the loading dialog when initMajorJsonData reports the reason list stored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOAD_SUCCESS) {
                LoadDialogUtils.closeDialog(mDialog);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        // The cast value is used right away through order.getId(), so callers must supply this
        // extra.
        order = (Order) getIntent().getSerializableExtra("order");
        orderStatus = getIntent().getStringExtra("orderStatus");
        System.out.println("order is " + order);

        // The screen stays unfilled until this reply arrives, because initView runs only from the
        // success path of signInfo.
        signInfo(order.getId() + "");
    }

    /**
     * Keeps three views in fields because reasonPickerShow and cancelOrder use them later, then
     * branches on orderStatus. Cancel mode hides the refund time, status, amount and refunded
     * rows, shows the two-button row and starts getReasonData. Pending and refunded modes show the
     * server's recorded reason, hide the reason arrow and the edit box, and show the single refund
     * button. The paper, subject, level, account and cost rows are filled last, for every status.
     */
    public void initView(SignInfoResult.Data data) {
        refundReason = (TextView) findViewById(R.id.refund_reason);
        refundAnotherReasonLayout = (RelativeLayout) findViewById(R.id.refund_another_reason_layout);
        refundAnotherReasonEdit = (EditText) findViewById(R.id.refund_another_reason);
        if (orderStatus.equalsIgnoreCase("cancel")) {
            canSelect = true;
            ((RelativeLayout) findViewById(R.id.refund_time_layout)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.refund_status_layout)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.refund_money_layout)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.refuned_layout)).setVisibility(View.GONE);
            // Pay status "0" swaps the title and label to cancel-order wording and hides the cost,
            // amount and account rows; other pay statuses keep the refund wording and those rows.
            if (order.getPayStatus().equalsIgnoreCase("0")) {
                ((TextView) findViewById(R.id.refund_title)).setText("取消订单");
                ((TextView) findViewById(R.id.refund_reason_label)).setText("请选择取消原因");
                ((RelativeLayout) findViewById(R.id.refund_cost_layout)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.refund_money_layout)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.refund_alipay_layout)).setVisibility(View.GONE);
            }
            ((RelativeLayout) findViewById(R.id.two_button_layout)).setVisibility(View.VISIBLE);
            ((AppCompatTextView) findViewById(R.id.refund_button)).setVisibility(View.INVISIBLE);
            // The other-reason box stays hidden until the picker selects the entry named 其他.
            refundAnotherReasonLayout.setVisibility(View.GONE);
            // Only this mode needs the picker's reason list, so only here is it fetched.
            getReasonData();
        } else if (orderStatus.equalsIgnoreCase("pending")) {
            canSelect = false;
            TextView refundStatus = (TextView) findViewById(R.id.refund_status);
            refundStatus.setText("待审核");
            refundStatus.setTextColor(getResources().getColor(R.color.red));
            ((TextView) findViewById(R.id.refund_time)).setText(data.getOrderRefundsDto().getCreateDateVal());
            ((TextView) findViewById(R.id.refund_reason)).setText(data.getOrderRefundsDto().getRefundReasonVal());
            ((TextView) findViewById(R.id.refund_another_reason_label)).setText("其他原因：");
            TextView refundAnotherReasonText = (TextView) findViewById(R.id.refund_another_reason_text);
            // An empty other-reason string hides the whole other-reason row; otherwise its text
            // goes to the read-only refund_another_reason_text, while the edit box is hidden
            // below.
            if (data.getOrderRefundsDto().getRefundOtherReason().equalsIgnoreCase("")) {
                refundAnotherReasonLayout.setVisibility(View.GONE);
            } else {
                refundAnotherReasonText.setText(data.getOrderRefundsDto().getRefundOtherReason());
            }
            ((RelativeLayout) findViewById(R.id.refund_money_layout)).setVisibility(View.GONE);
            ((EditText) findViewById(R.id.refund_another_reason)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.refund_reason_image)).setVisibility(View.INVISIBLE);
            ((RelativeLayout) findViewById(R.id.refuned_layout)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.two_button_layout)).setVisibility(View.INVISIBLE);
            ((AppCompatTextView) findViewById(R.id.refund_button)).setVisibility(View.VISIBLE);
        } else if (orderStatus.equalsIgnoreCase("refunded")) {
            canSelect = false;
            ((RelativeLayout) findViewById(R.id.refund_status_layout)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.refund_time)).setText(data.getOrderRefundsDto().getCreateDateVal());
            ((TextView) findViewById(R.id.refund_reason)).setText(data.getOrderRefundsDto().getRefundReasonVal());
            ((TextView) findViewById(R.id.refund_another_reason_label)).setText("其他原因：");
            TextView refundAnotherReasonText = (TextView) findViewById(R.id.refund_another_reason_text);
            if (data.getOrderRefundsDto().getRefundOtherReason().equalsIgnoreCase("")) {
                refundAnotherReasonLayout.setVisibility(View.GONE);
            } else {
                refundAnotherReasonText.setText(data.getOrderRefundsDto().getRefundOtherReason());
            }
            ((TextView) findViewById(R.id.refund_money)).setText(data.getOrderRefundsDto().getRefundTotalCost() + "");
            ((EditText) findViewById(R.id.refund_another_reason)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.refund_reason_image)).setVisibility(View.INVISIBLE);
            ((RelativeLayout) findViewById(R.id.refunded_reason_layout)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.refunded_time)).setText(data.getOrderRefundsDto().getRefundDateVal());
            TextView refundedStatus = (TextView) findViewById(R.id.refunded_status);
            // Refund status "0" shows 处理中 (processing); every other value shows 已退款 (refunded).
            if (data.getOrderRefundsDto().getRefundStatus().equalsIgnoreCase("0")) {
                refundedStatus.setText("处理中");
            } else {
                refundedStatus.setText("已退款");
            }
            refundedStatus.setTextColor(getResources().getColor(R.color.button_blue));
            ((RelativeLayout) findViewById(R.id.two_button_layout)).setVisibility(View.INVISIBLE);
            ((AppCompatTextView) findViewById(R.id.refund_button)).setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.refund_name_text)).setText(data.getPaperName());
        ((TextView) findViewById(R.id.refund_exam_major)).setText(data.getSubjectName());
        ((TextView) findViewById(R.id.refund_exam_level)).setText(data.getLevelName());
        ((TextView) findViewById(R.id.refund_alipay)).setText(data.getUserAlipayAccount());
        ((TextView) findViewById(R.id.refund_cost)).setText(data.getCost() + "元");
        System.out.println("data.getOrderRefundsDto() is " + data.getOrderRefundsDto());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Takes a View so it can serve as a click handler. Outside cancel mode it returns without
     * showing anything. It first hides the soft keyboard, which the other-reason box may have
     * opened.
     */
    public void reasonPickerShow(View view) {
        if (canSelect) {
            hideKeyborad();
            // A new picker is built on every call, so it always lists the current reasonlist.
            reasonPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // Drops an index outside the list, such as 0 on an empty list; the reason row
                    // and reasonCode then keep their old values.
                    if (options1 < 0 || options1 >= reasonlist.size()) {
                        return;
                    }
                    refundReason.setText(reasonlist.get(options1).getName());
                    reasonCode = reasonlist.get(options1).getCode();
                    // Matching is on the shown name, so only an entry named 其他 opens the free-text
                    // box. Picking another reason hides the box again but keeps any typed text,
                    // which cancelOrder still sends as otherReason.
                    if (refundReason.getText().toString().equalsIgnoreCase("其他")) {
                        refundAnotherReasonLayout.setVisibility(View.VISIBLE);
                    } else {
                        refundAnotherReasonLayout.setVisibility(View.GONE);
                    }
                }
            })
                    .setItemVisibleCount(5)
                    .build();
            reasonPicker.setPicker(reasonlist);
            // Preselects the first row each time the picker opens, not the previous choice.
            reasonPicker.setSelectOptions(0);
            reasonPicker.show();
        }
    }

    /**
     * Sends only the user id; on success the list goes to initMajorJsonData.
     */
    public void getReasonData() {
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        long timeInterval = System.currentTimeMillis();
        String timestamp = timeInterval + "";
        // Per-request key: the first 16 characters of EncryptUtils.md5 over the token followed by
        // the millisecond timestamp; for token T and timestamp 1234 the input is "T1234". The same
        // key goes to the body and the converter factory, and the same timestamp goes to the
        // header and the signature, so all must come from this one timestamp.
        final String key = EncryptUtils.md5(Tools.getLoginUser(RefundActivity.this).getToken() + timestamp).substring(0,16);
        Retrofit retrofit_AES = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(key))
                .build();
        // Retrofit is rebuilt per call because its converter factory is created with this
        // request's key.
        PostRequest_Interface service2 = retrofit_AES.create(PostRequest_Interface.class);
        Map params=new HashMap();
        params.put("uid", Tools.getLoginUser(RefundActivity.this).getId());
        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        // Gson turns the params map into JSON, Tools.JsonToAesParams processes it with the same
        // key, and the result is sent as a UTF-8 JSON body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(strEntity, key));

        Call<ErrorCodeListResult> call = service2.errorCodeList(Tools.getLoginUser(RefundActivity.this).getToken(), URLUtils.APP_NAME,
                URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this),
                timestamp, Tools.getSignature(this, timestamp), body);
        call.enqueue(new Callback<ErrorCodeListResult>() {

            @Override
            public void onResponse(Call<ErrorCodeListResult> call, Response<ErrorCodeListResult> response) {
                // The dialog is closed before any check, so a null body or an error code does not
                // leave it on screen.
                LoadDialogUtils.closeDialog(mDialog);
                // Retrofit gives a null body for a non-2xx reply; that case ends here with no
                // message.
                if (response.body() == null) {
                    return;
                }
                // The code arrives as text and is parsed as an int; 0 is success, and any other
                // number goes to Tools.resultErrorMessage.
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    initMajorJsonData(response.body().getData());
                } else {
                    Tools.resultErrorMessage(response, RefundActivity.this);
                }
            }

            @Override
            public void onFailure(Call<ErrorCodeListResult> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(RefundActivity.this);
            }
        });
    }

    /**
     * Runs in the network callback; it replaces the list and signals mHandler.
     */
    private void initMajorJsonData(ArrayList<ErrorCodeListResult.ErrorCodeModel> data) {
        reasonlist = data;

        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    public void hideKeyborad() {
        //隐藏软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard closes whichever view holds focus.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public void backBtnClicked(View view) {
        finish();
    }

    /**
     * The submit button of the cancel mode; the pending and refunded modes show a back button
     * instead.
     */
    public void refundButtonOnClicked(View view) {
        cancelOrder();
    }

    /**
     * Refuses to submit while the reason row still reads 请选择 and shows a toast instead. Otherwise
     * it posts uid, the typed other reason, reasonCode and the order id as userSignId. On code 0
     * it finishes the activity through backBtnClicked(null).
     */
    public void cancelOrder() {
        if (refundReason.getText().toString().equalsIgnoreCase("请选择")) {
            Tools.showToast(RefundActivity.this, "请选择退款原因");
        } else {
            mDialog = LoadDialogUtils.createLoadingDialog(this, "");
            long timeInterval = System.currentTimeMillis();
            String timestamp = timeInterval + "";
            final String key = EncryptUtils.md5(Tools.getLoginUser(RefundActivity.this).getToken() + timestamp).substring(0,16);
            // Sent as typed, even when empty or when the other-reason box is hidden.
            String otherReason = refundAnotherReasonEdit.getText().toString();
            Retrofit retrofit_AES = new Retrofit.Builder()
                    .baseUrl(URLUtils.UTIL_BASE_URL)
                    .addConverterFactory(CustomGsonConverterFactory.create(key))
                    .build();
            PostRequest_Interface service2 = retrofit_AES.create(PostRequest_Interface.class);
            Map params = new HashMap();
            params.put("uid", Tools.getLoginUser(RefundActivity.this).getId());
            params.put("otherReason", otherReason);
            params.put("reasonCode", reasonCode);
            params.put("userSignId", order.getId());
            Gson gson = new Gson();
            String strEntity = gson.toJson(params);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(strEntity, key));

            Call<CancelOrderResult> call = service2.cancelOrder(Tools.getLoginUser(RefundActivity.this).getToken(), URLUtils.APP_NAME,
                    URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this),
                    timestamp, Tools.getSignature(this, timestamp), body);
            call.enqueue(new Callback<CancelOrderResult>() {

                @Override
                public void onResponse(Call<CancelOrderResult> call, Response<CancelOrderResult> response) {
                    LoadDialogUtils.closeDialog(mDialog);
                    if (response.body() == null) {
                        return;
                    }
                    if (Integer.parseInt(response.body().getCode()) == 0) {
                        // A successful reply closes the screen; passing null works because
                        // backBtnClicked ignores its view.
                        backBtnClicked(null);
                    } else {
                        Tools.resultErrorMessage(response, RefundActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<CancelOrderResult> call, Throwable t) {
                    LoadDialogUtils.closeDialog(mDialog);
                    Tools.connectFailure(RefundActivity.this);
                }
            });
        }
    }

    /**
     * Sends uid and the order id as text; on code 0 its data drives initView, so every view fill
     * happens after this reply.
     */
    public void signInfo(String userSignId) {
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        long timeInterval = System.currentTimeMillis();
        String timestamp = timeInterval + "";
        final String key = EncryptUtils.md5(Tools.getLoginUser(RefundActivity.this).getToken() + timestamp).substring(0,16);
        Retrofit retrofit_AES = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(key))
                .build();
        PostRequest_Interface service2 = retrofit_AES.create(PostRequest_Interface.class);
        Map params = new HashMap();
        params.put("uid", Tools.getLoginUser(RefundActivity.this).getId());
        params.put("userSignId", userSignId);
        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(strEntity, key));

        Call<SignInfoResult> call = service2.signInfo(Tools.getLoginUser(RefundActivity.this).getToken(), URLUtils.APP_NAME,
                URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this),
                timestamp, Tools.getSignature(this, timestamp), body);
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
                } else {
                    Tools.resultErrorMessage(response, RefundActivity.this);
                }
            }

            @Override
            public void onFailure(Call<SignInfoResult> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(RefundActivity.this);
            }
        });
    }
}
