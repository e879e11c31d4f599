/*
 * Shows the logged-in user's sign-ups as a paged list and sends button taps on each row to the
 * pay, entry-form or refund screen. onResume and pull-to-refresh reset orderList and request page
 * 1, while load-more raises page and requests the next one. mySignUplist posts the encoded request
 * through Retrofit, and on success initOrder appends the returned entries as Order objects and
 * rebuilds the ListView's adapter. orderList, page and mPosition are shared by these callbacks.
 * Row buttons carry their Order as a tag, which orderButtonOnClicked reads back to fill the next
 * screen's extras.
 */
package com.aldetia.artplatform.ui.usercenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.home.NewEntryFormActivity1;
import com.aldetia.artplatform.ui.home.PayActivity;
import com.aldetia.artplatform.ui.model.EntryFormModel;
import com.aldetia.artplatform.ui.result.MySignUpListResult;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class OrderActivity extends AppCompatActivity {
    private Dialog mDialog;
    /**
     * Grows across load-more pages and is replaced with an empty list on refresh and resume;
     * initOrder hands the whole list to each new adapter.
     */
    private List<Order> orderList = new ArrayList<Order>();
    private RefreshLayout refreshLayout;
    private String witchView;
    /**
     * Page number last requested, starting at 1. Load-more raises it before calling, and refresh
     * and resume set it back to 1.
     */
    private int page = 1;
    /**
     * First visible row, saved whenever scrolling stops. initOrder restores it after swapping
     * adapters so a load-more does not jump the list back to the top.
     */
    private Integer mPosition = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        witchView = getIntent().getStringExtra("view");
        refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
        // Load-more fires only on an explicit pull-up, not when the list reaches its end.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Start from an empty list and page 1 so the reply replaces what was shown instead
                // of adding to it.
                orderList = new ArrayList<Order>();
                page =1;
                mySignUplist(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Ask for the next page of 10; its entries are appended after those already in
                // orderList.
                page = page + 1;
                mySignUplist(page);
            }
        });
    }

    /**
     * Runs on first show and on every return from the pay, entry-form or refund screens, so the
     * list reloads from page 1 and reflects any change made there.
     */
    public void onResume() {
        orderList = new ArrayList<Order>();
        page = 1;
        mySignUplist(1);
        super.onResume();
    }

    /**
     * Requests one page of 10 sign-ups. The reply is handled later by the enqueued callback, which
     * ends both the refresh and the load-more animation whichever gesture started the request.
     */
    public void mySignUplist(int pageNum) {
        // The loading dialog shown here is closed on every response and failure path below.
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        String httpTimestamp = System.currentTimeMillis() + "";
        // The key is the first 16 characters of EncryptUtils.md5 over token plus timestamp, so it
        // changes with every call. The same key encodes the request body and is given to the
        // response converter, and the same timestamp goes into the headers and the signature.
        String secretKey = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + httpTimestamp).substring(0, 16);

        // A Retrofit instance is built for each call because its converter is bound to this call's
        // key.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(secretKey))
                .build();

        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        String param = "";
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("uid", Tools.getLoginUser(this).getId());
        paramMap.put("pageNum", pageNum);
        paramMap.put("pageSize", 10);
        param = new Gson().toJson(paramMap);
        // uid, pageNum and pageSize are serialized into one JSON object, passed through
        // Tools.JsonToAesParams with the key, and the result is sent as a JSON body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(param, secretKey));

        Call<MySignUpListResult> call = request.mySignUplist(
                Tools.getLoginUser(this).getToken(),
                URLUtils.APP_NAME,
                URLUtils.AccessKeyId,
                URLUtils.ENV,
                Tools.getVersionName(this),
                httpTimestamp,
                Tools.getSignature(this, httpTimestamp),
                body);
        call.enqueue(new Callback<MySignUpListResult>() {
            @Override
            public void onResponse(Call<MySignUpListResult> call, Response<MySignUpListResult> response) {
                LoadDialogUtils.closeDialog(mDialog);
                MySignUpListResult resultInfo = response.body();
                // An empty body, for example after an HTTP error, ends the refresh or load-more
                // animation as failed and returns.
                if (resultInfo == null) {
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    return;
                }
                // The code is a numeric string: "0" means success, any other number goes to
                // Tools.resultErrorMessage, and a non-numeric code throws NumberFormatException.
                if (Integer.parseInt(resultInfo.getCode()) == 0) {//成功返回
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    initOrder(response.body().getData().getList());
                    System.out.println(response.body().getData().getList());
                } else {
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    Tools.resultErrorMessage(response, OrderActivity.this);
                }
            }

            @Override
            public void onFailure(Call<MySignUpListResult> call, Throwable t) {
                // Network or conversion failure: end both animations as failed, close the dialog
                // and let Tools.connectFailure report it.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(OrderActivity.this);
            }
        });
    }

    /**
     * Appends and never replaces: callers that want a fresh list must reset orderList first, as
     * refresh and onResume do.
     */
    private void initOrder(ArrayList<MySignUpListResult.Data.PaperName> list) {
        for(int i = 0; i < list.size(); i++) {
            // If the start date is null, its concatenation reads "null" and time becomes empty;
            // otherwise start A and end B give "A 至\nB". The cost string is parsed to a float for
            // money and also kept raw as cost, so a null or non-numeric cost throws here.
            Order order = new Order(list.get(i).getId(), list.get(i).getSubjectName(), list.get(i).getLevelName(),
                    (""+list.get(i).getExamStartDateVal()).equalsIgnoreCase("null") ? "" : (list.get(i).getExamStartDateVal()+" 至\n"+list.get(i).getExamEndDateVal()),
                    Float.parseFloat(list.get(i).getCost()), list.get(i).getProgressStatus(), list.get(i).getIsFace(),
                    list.get(i).getPayStatus(), list.get(i).getAlipayUrl(), list.get(i).getPaperName(), list.get(i).getHeadUrl(),
                    list.get(i).getCheckMsg(), list.get(i).getExpireDateVal(), list.get(i).getExamStatus(), list.get(i).getExpressStatus(), list.get(i).getIsRefund(), list.get(i).getOrderStatus(), list.get(i).getScoreStatus(), list.get(i).getAlipayAccount(), list.get(i).getCost());
            orderList.add(order);
        }
        // A new adapter is built over the whole accumulated list for each page, so every row is
        // drawn again.
        OrderAdapter adapter = new OrderAdapter(this, R.layout.activity_order_list_item, orderList);
        ListView reportlistView = findViewById(R.id.order_list);
        reportlistView.setAdapter(adapter);
        // Restores the saved scroll position, which the new adapter would otherwise reset to row
        // 0.
        reportlistView.setSelection(mPosition);
    reportlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Saved only when scrolling stops, so the value is the row the user settled on.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mPosition = reportlistView.getFirstVisiblePosition();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
    });
}

    /**
     * Called from the layout's onClick. It only acts on the button's visible text, which must
     * match the labels set in OrderAdapter exactly; the tag holds the row's Order. Each label opens
     * the screen that takes it: pay, entry form, or the cancel/refund screen; no screen of this
     * version verifies a sign-up's face.
     */
    public void orderButtonOnClicked(View view) {
        System.out.println("((AppCompatTextView)view).getParent()). is "+((AppCompatTextView)view).getTag());
        // Labels with no branch here, such as 报名审核中 and 已完成, fall through and do nothing.
        if (("" + ((AppCompatTextView)view).getText()).equalsIgnoreCase("去支付")) {
            // PayActivity gets the row's fields through entryFormModel, plus a view extra set to
            // order.
            startActivity(new Intent(this, PayActivity.class).putExtra("entryFormModel", entryFormModel(view)).putExtra("view", "order"));
        } else if (("" + ((AppCompatTextView)view).getText()).equalsIgnoreCase("去验证")) {

        } else if (("" + ((AppCompatTextView)view).getText()).equalsIgnoreCase("修改报名信息")) {
            startActivity(new Intent(this, NewEntryFormActivity1.class).putExtra("entryFormModel", entryFormModel(view)).putExtra("view", "order"));
        } else if (("" + ((AppCompatTextView)view).getText()).equalsIgnoreCase("取消报名")) {
            // The three cancel-related labels map to the orderStatus extras cancel, pending and
            // refunded that RefundActivity receives.
            refund(view, "cancel");
        } else if (("" + ((AppCompatTextView)view).getText()).equalsIgnoreCase("取消报名审核中")) {
            refund(view, "pending");
        } else if (("" + ((AppCompatTextView)view).getText()).equalsIgnoreCase("查看详情")) {
            refund(view, "refunded");
        }
    }

    /**
     * Sends the tagged Order itself rather than a model, which relies on Order being Serializable.
     */
    private void refund(View view, String orderStatus) {
        startActivity(new Intent(this, RefundActivity.class).putExtra("order", (Order) view.getTag()).putExtra("orderStatus", orderStatus));
    }

    /** The sign-up as the pay and entry-form screens take it ("entryFormModel"). */
    private EntryFormModel entryFormModel(View view) {
        // Relies on the tag set by OrderAdapter. The id becomes a string, and the float money
        // becomes the model's cost, for example 120.5f.
        Order order = (Order) view.getTag();
        EntryFormModel model = new EntryFormModel();
        model.setId("" + order.getId());
        model.setMajor(order.getMajor());
        model.setLevel(order.getLevel());
        model.setCost(order.getMoney());
        model.setAlipayUrl(order.getAlipayUrl());
        model.setAlipayAccount(order.getAlipayAccount());
        return model;
    }

    /**
     * Only closes the screen; nothing needs saving because onResume reloads the list each time.
     */
    public void backBtnClicked(View view) {
        finish();
    }
}
