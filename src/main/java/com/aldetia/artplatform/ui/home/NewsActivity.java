/*
 * Shows a paged list of news items, fetched from the server five at a time, and opens an item's
 * link in WebActivity when it is tapped. getNewsList sends an encrypted request keyed to the
 * current timestamp. Its callback replaces newsList for page 1 or appends to it for later pages,
 * then initNews rebinds the ListView to that list. Pull-to-refresh resets page to 1 and load-more
 * raises it by one; both paths end by telling refreshLayout whether the load worked. mPosition
 * carries the last resting scroll position across rebinds, so appending a page does not jump the
 * list back to the top.
 */
package com.aldetia.artplatform.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.result.NewsListResult;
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

public class NewsActivity extends AppCompatActivity {
    /**
     * Backing data for the ListView. It is replaced by a new list on page 1 and appended to on
     * later pages, so its indices match the adapter positions the click handler uses.
     */
    private List<HomeNews> newsList = new ArrayList<HomeNews>();
    private RefreshLayout refreshLayout;
    /**
     * Last page requested. The refresh and load-more listeners change it before each request is
     * sent.
     */
    private int page = 1;
    /**
     * First visible row, recorded when scrolling stops; initNews restores it after each rebind.
     */
    private Integer mPosition = 0;
    private Dialog mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // The first load is sent before refreshLayout is assigned. Retrofit delivers its callback
        // on the main thread after onCreate returns, so refreshLayout is set by the time the
        // callback uses it.
        getNewsList(1);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(false);//关闭自动加载更多
        //Refresh header
        ClassicsHeader header = new ClassicsHeader(this);
        refreshLayout.setRefreshHeader(header);
        //Refresh footer
        ClassicsFooter footer = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                getNewsList(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Example: after the first load page is 1, so one pull-up asks for page 2 and the
                // callback appends its items.
                page = page+1;
                getNewsList(page);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void getNewsList(int page) {
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        // One timestamp feeds both the key and the header argument, so both use the same value.
        String timeStamp = "" + System.currentTimeMillis();

        // This screen sends "0" as the token, and that same "0" goes into the key.
        String authToken = "0";
        // Per-request key: the first 16 characters of the MD5 of token plus timestamp. It encrypts
        // the body and is handed to the converter that reads the reply, so a reply decodes only
        // with its own request's key.
        String key = EncryptUtils.md5(authToken + timeStamp).substring(0, 16);

        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(key))  // 添加Gson转换器
                .build();

        PostRequest_Interface request = mRetrofit.create(PostRequest_Interface.class);
        Map<String, Object> mapData = new HashMap<String, Object>();
        // Body fields are uid 0, the requested page number and a fixed page size of 5. They are
        // serialized to JSON and then AES-encrypted with key.
        mapData.put("uid", 0);
        mapData.put("pageNum", page);
        mapData.put("pageSize", 5);
        String input = new Gson().toJson(mapData);
        RequestBody params = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(input, key));

        // The token and signature slots get "0" here, where OrganizationSelectActivity and
        // PayActivity pass the login token and Tools.getSignature.
        Call<NewsListResult> call = request.newsList("0", URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), timeStamp, "0", params);

        call.enqueue(new Callback<NewsListResult>() {
            @Override
            public void onResponse(Call<NewsListResult> call, Response<NewsListResult> response) {
                LoadDialogUtils.closeDialog(mDialog);
                // An empty body still ends both the refresh and the load-more state, so neither
                // the header nor the footer is left loading.
                if (response.body() == null) {
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    return;
                }

                System.out.println(response.body().getData());

                // Code 0 counts as success. Any other code ends both states as failed and lets
                // Tools show the server's error.
                if (Integer.parseInt(response.body().getCode()) == 0) {

                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);

                    System.out.println("++++++++++++++++++" + response.body().getData());
                    // This is the method parameter captured when the request was made, not the
                    // field. Page 1 starts a fresh list, so a refresh drops older items.
                    if (page == 1) {
                        newsList = new ArrayList<>();
                    }
                    // A null list on success adds nothing, but the view is still rebound.
                    if (response.body().getData().getList() != null) {
                        for (int i = 0; i < response.body().getData().getList().size(); i++) {
                            HomeNews data = new HomeNews("" + response.body().getData().getList().get(i).getId(), response.body().getData().getList().get(i).getImgUrl(), response.body().getData().getList().get(i).getTitle(), response.body().getData().getList().get(i).getNewsDateVal(), response.body().getData().getList().get(i).getUrl());
                            newsList.add(data);
                        }
                    }

                    initNews();
                } else {
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    Tools.resultErrorMessage(response, NewsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<NewsListResult> call, Throwable t) {
                // Both the refresh and the load-more state end as failed, whichever one started
                // this request.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);

                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(NewsActivity.this);
            }
        });
    }

    /**
     * Builds a new HomeAdapter over the current newsList on every successful load, then restores
     * the saved scroll position. Example: the user stops scrolling with row 7 at the top, so
     * mPosition is 7; after page 3 is appended and the list is rebound, setSelection(7) keeps row
     * 7 in view instead of jumping to row 0.
     */
    private void initNews() {
        HomeAdapter adapter = new HomeAdapter(NewsActivity.this, R.layout.activity_home_news_list_item, newsList);
        final ListView homeNewslistView = (ListView) findViewById(R.id.news_list);
        homeNewslistView.setVisibility(View.VISIBLE);
        homeNewslistView.setAdapter(adapter);

        homeNewslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes newsList directly because the adapter was built on the same
                // list.
                HomeNews data = newsList.get(position);
                System.out.println("position is " + position);
                Intent intent = new Intent(NewsActivity.this, WebActivity.class);
                intent.putExtra("url", data.getUrl());
                startActivity(intent);
            }
        });

        homeNewslistView.setSelection(mPosition);
        homeNewslistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int i) {
                // Only the idle state is recorded, so positions passed during a fling are ignored.
                if (i == SCROLL_STATE_IDLE) mPosition = homeNewslistView.getFirstVisiblePosition();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    public void backBtnClicked(View v) {
        finish();
    }
}
