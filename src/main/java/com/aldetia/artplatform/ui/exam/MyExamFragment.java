/*
 * Lists the signed-in user's exam sign-ups in two tabs, flags each row's button as clickable only
 * while it may be used, and switches between a login prompt, the list and an empty-state view.
 * onResume picks which view to show and, for a signed-in user, triggers the first tab's click
 * handler, which calls mySignUplist. A successful response goes to initMyExam, which filters the
 * rows, builds a new adapter and calls openTimer. The timer task re-checks every row in the shared
 * myExamList field once per second and then refreshes the adapter on the UI thread. onPause and
 * onStop cancel the timer, so it runs again only after the next load.
 */
package com.aldetia.artplatform.ui.exam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.result.AccountInfoResult;
import com.aldetia.artplatform.ui.result.MySignUpListResult;
import com.aldetia.artplatform.ui.usercenter.LoginActivity;
import com.aldetia.artplatform.ui.usercenter.OrderActivity;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.DateTools;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MyExamFragment extends Fragment {

    private View root;
    /**
     * Rows the adapter shows and the timer task reads; each reload assigns a fresh list instead of
     * clearing this one, so a list already handed to an adapter is never emptied in place.
     */
    private List<MySignUpListResult.Data.PaperName> myExamList = new ArrayList<>();
    /**
     * Every load in this file uses page 1, with a page size of 100 set in mySignUplist.
     */
    private int page = 1;
    private RefreshLayout refreshLayout;
    private Dialog mDialog;
    /**
     * Rebuilt by every initMyExam; the timer task calls notifyDataSetChanged on whichever adapter
     * is current.
     */
    MyExamAdapter adapter;
    /**
     * First visible row, saved when scrolling stops and restored after each reload so the list
     * keeps its place.
     */
    private Integer mPosition = 0;
    private RelativeLayout unfinished_btn;
    /**
     * Sent as examStatus: "1" is set by the unfinished button and "2" by the finished button, and
     * a pull-to-refresh reloads whichever is current.
     */
    private String selectType = "1";

    /**
     * A cancelled Timer cannot schedule again, so openTimer always replaces it with a new
     * instance.
     */
    private Timer timer = new Timer();
    private TimerTask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_my_exam, container, false);
        Log.v("MyExamFragment", "onCreateView");

        refreshLayout = (RefreshLayout)root.findViewById(R.id.refreshLayout);
        // Auto load-more is off; reloads come only from the pull-down header and the tab buttons.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A new list and page 1 make the refresh a full reload of the current tab rather
                // than an append.
                myExamList = new ArrayList<>();
                page = 1;
                mySignUplist(page, "refresh", selectType);
            }
        });

        final TextView exam_enroll_button = (TextView)root.findViewById(R.id.exam_enroll_button);
        exam_enroll_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the order screen with the extra view set to "examFragment".
                Intent intent = new Intent(root.getContext(), OrderActivity.class);
                intent.putExtra("view", "examFragment");
                startActivity(intent);
            }
        });

        final AppCompatTextView login_btn = (AppCompatTextView) root.findViewById(R.id.my_exam_login_button);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(root.getContext(), LoginActivity.class);
                startActivity(intent);
            }
        });

        unfinished_btn = (RelativeLayout)root.findViewById(R.id.unfinished_btn);
        unfinished_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("MyExamFragment", "点击未完成");
                // An empty user id is treated as signed out, as in onResume; the account lookup
                // then reveals the list and loads the current tab without changing selectType or
                // the tab highlight.
                if (Tools.getLoginUser(root.getContext()).getId().isEmpty()){
                    getAccountInfo();
                }else {
                    // Highlights the first tab's block, hides the second's, then reloads from page
                    // 1 with examStatus "1".
                    RelativeLayout exam_blue_block = (RelativeLayout)root.findViewById(R.id.exam_blue_block);
                    RelativeLayout level_blue_block = (RelativeLayout)root.findViewById(R.id.level_blue_block);
                    exam_blue_block.setVisibility(View.VISIBLE);
                    level_blue_block.setVisibility(View.INVISIBLE);

                    myExamList = new ArrayList<>();
                    page = 1;
                    selectType = "1";
                    mySignUplist(page, "refresh", selectType);
                }
            }
        });

        final RelativeLayout finished_btn = (RelativeLayout)root.findViewById(R.id.finished_btn);
        finished_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("MyExamFragment", "点击已完成");
                if (Tools.getLoginUser(root.getContext()).getId().isEmpty()){
                    getAccountInfo();
                }else {
                    // Mirror of the unfinished handler: highlights the second tab and reloads from
                    // page 1 with examStatus "2".
                    RelativeLayout exam_blue_block = (RelativeLayout)root.findViewById(R.id.exam_blue_block);
                    RelativeLayout level_blue_block = (RelativeLayout)root.findViewById(R.id.level_blue_block);
                    exam_blue_block.setVisibility(View.INVISIBLE);
                    level_blue_block.setVisibility(View.VISIBLE);

                    myExamList = new ArrayList<>();
                    page = 1;
                    selectType = "2";
                    mySignUplist(page, "refresh", selectType);
                }
            }
        });

        return root;
    }

    //        创建一个Timer监听正在进行的考试是否到考试开始时间
    public void openTimer(){
        // The old timer and task are both cancelled before a new task is built, so each reload
        // leaves only the newest timer scheduling ticks.
        if (timer != null){
            timer.cancel();
        }
        if (task != null){
            task.cancel();
        }

        timerTask();

        timer = new Timer();
        // First tick runs at once, then every 1000 ms on the Timer's own background thread.
        timer.schedule(task,0,1000);


    }

    /**
     * Builds but does not schedule the task; openTimer must call this before scheduling, because a
     * cancelled TimerTask cannot be scheduled again.
     */
    public void timerTask(){
        task = new TimerTask() {
            @Override
            public void run() {
                // The field is read once per tick, so a list swapped in by a reload is picked up
                // on the next run.
                final List<MySignUpListResult.Data.PaperName> examList = myExamList;
                for (int i = 0;i < examList.size();i++){
//                    正在进行的考试按钮更新
                    if (examList.get(i).getFirstLoginDateVal() != null ){
                        examList.get(i).setInfoButtonCanClick(true);
                    }else {
                        long now = System.currentTimeMillis();
                        long start = DateTools.stringToLong(examList.get(i).getLoginStartTimeVal(), "yyyy-MM-dd HH:mm:ss");
                        long end = DateTools.stringToLong(examList.get(i).getLoginEndTimeVal(), "yyyy-MM-dd HH:mm:ss");
                        // Both bounds are inclusive: with a window from 09:00:00 to 09:30:00 on
                        // the same day, a tick at 09:30:00 enables the button and one at 09:30:01
                        // disables it.
                        if (now >= start && now <= end){
                            examList.get(i).setInfoButtonCanClick(true);
                        }else {
                            examList.get(i).setInfoButtonCanClick(false);
                        }
                    }

                }

                // The task runs off the UI thread, so the adapter refresh is posted to it, and
                // only while the activity is alive and the fragment attached, since getActivity
                // can return null after detaching.
                if (!isDestroy(getActivity()) && isAdded()){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("-----------------------notifyDataSetChanged");
                            adapter.notifyDataSetChanged();//更新ListView
                        }
                    });
                }
            }
        };
    }

    protected boolean isDestroy(Activity activity) {
        // True when there is no activity, it is finishing, or it is already destroyed; isDestroyed
        // is checked only on API 17 and above, where it exists.
        return activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        Log.v("MyExamFragment", "onPause");
        super.onPause();
        // Stops the per-second refresh while the fragment is not in front; only the next
        // successful load, through initMyExam, starts it again.
        if (timer != null){
            timer.cancel();
        }
        if (task != null){
            task.cancel();
        }
    }

    @Override
    public void onStop() {
        Log.v("MyExamFragment", "onStop");
        super.onStop();
        // Repeating the cancel after onPause does no harm, since cancelling an already-cancelled
        // Timer or TimerTask has no further effect.
        if (timer != null){
            timer.cancel();
        }
        if (task != null){
            task.cancel();
        }
    }

    @Override
    public void onResume() {
        Log.v("MyExamFragment", "onResume");
        Tools.checkTokenExpiry(root.getContext());
        WebSocketService.closeWebSocketService();
        RelativeLayout exam_no_layout = (RelativeLayout)root.findViewById(R.id.exam_no_layout);
        // Hidden first so a stale empty-state view does not stay visible while the new load runs.
        exam_no_layout.setVisibility(View.INVISIBLE);
        myExamList = new ArrayList<>();
        // Signed-out users see only the login button; signed-in users get the list layout and a
        // simulated click on the first tab, which resets to examStatus "1" and loads it.
        if (Tools.getLoginUser(getActivity().getApplicationContext()).getId().isEmpty()){
            final AppCompatTextView login_btn = (AppCompatTextView) root.findViewById(R.id.my_exam_login_button);
            login_btn.setVisibility(View.VISIBLE);
            RelativeLayout my_exam_list_layout = (RelativeLayout) root.findViewById(R.id.my_exam_list_layout);
            my_exam_list_layout.setVisibility(View.INVISIBLE);
            exam_no_layout.setVisibility(View.INVISIBLE);
        }else {
//            跳转到正在进行的考试
            root.findViewById(R.id.my_exam_login_button).setVisibility(View.INVISIBLE);
            root.findViewById(R.id.my_exam_list_layout).setVisibility(View.VISIBLE);
            unfinished_btn.callOnClick();
        }

        super.onResume();
    }

    public void mySignUplist(int pageNum, final String type,final String examStatus){

        Log.v("MyExamFragment", "mySignUplist");
        // The loading dialog stays up until one of the callbacks closes it.
        mDialog = LoadDialogUtils.createLoadingDialog(root.getContext(), "");
        // This one timestamp feeds the key, a request header and the signature, so all three share
        // the same value.
        String s = System.currentTimeMillis() + "";
        // Per-request key: the first 16 characters of the MD5 of token plus timestamp, passed both
        // to JsonToAesParams for the body and to the converter that reads the response.
        String md5_key = EncryptUtils.md5(Tools.getLoginUser(root.getContext()).getToken() + s ).substring(0,16);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(md5_key))
                .build();

        PostRequest_Interface service = retrofit.create(PostRequest_Interface.class);

        Map<String, Object> map = new HashMap<>();
        map.put("uid", Tools.getLoginUser(root.getContext()).getId());
        map.put("pageNum", pageNum);
        map.put("pageSize", 100);
        map.put("examStatus", examStatus);

        Gson gson = new Gson();
        String jsonString = gson.toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(jsonString, md5_key));

        Call<MySignUpListResult> call = service.mySignUplist(Tools.getLoginUser(root.getContext()).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(root.getContext()), s,  Tools.getSignature(root.getContext(),s),requestBody);
        call.enqueue(new Callback<MySignUpListResult>() {
            @Override
            public void onResponse(Call<MySignUpListResult> call, Response<MySignUpListResult> response) {
                LoadDialogUtils.closeDialog(mDialog);
                if (response.body() != null){
                    // A code of 0 is success; any other code ends the refresh as failed and is
                    // reported through resultErrorMessage.
                    if (Integer.parseInt(response.body().getCode()) == 0){
                        refreshLayout.finishRefresh(true);

//                        显示和隐藏无正在考试的样式布局


                        if (type.equalsIgnoreCase("refresh")
                                && response.body().getData().getList().size() <= 0){
                            RelativeLayout exam_no_layout = (RelativeLayout)root.findViewById(R.id.exam_no_layout);
                            if (response.body().getData().getList().size() <= 0){
                                // Shows the no-exam icon and label and keeps the view's button
                                // gone.
                                exam_no_layout.setVisibility(View.VISIBLE);
                                ((ImageView)root.findViewById(R.id.exam_no_image)).setBackground(root.getResources().getDrawable(R.drawable.no_exam_icon));
                                TextView exam_no_label = ((TextView)root.findViewById(R.id.exam_no_label));
                                exam_no_label.setText("当前没有待考");
                                TextView exam_no_button = ((TextView)root.findViewById(R.id.exam_no_button));
                                exam_no_button.setVisibility(View.GONE);
                                exam_no_button.setText("去报名");
                            }else {
                                exam_no_layout.setVisibility(View.GONE);
                            }

                            // An empty list still goes through initMyExam, so the old adapter is
                            // replaced and the timer restarted.
                            initMyExam(response.body().getData().getList(), examStatus);
                        }else {
                            RelativeLayout exam_no_layout = (RelativeLayout)root.findViewById(R.id.exam_no_layout);
                            exam_no_layout.setVisibility(View.INVISIBLE);
                            initMyExam(response.body().getData().getList(), examStatus);
                        }

                        Log.v("MyExamFragment", response.body().getData().getList().toString());

                    }else {
                        refreshLayout.finishRefresh(false);
                        Tools.resultErrorMessage(response, root.getContext());
                    }

                } else {
                    // A null body, as Retrofit gives for a non-2xx response, only ends the refresh
                    // as failed; the dialog was already closed above.
                    refreshLayout.finishRefresh(false);
                }

            }

            @Override
            public void onFailure(Call<MySignUpListResult> call, Throwable t) {
                Log.v("mySignUplist-Error", t.toString());
                // Network errors and response-conversion errors land here: the refresh ends as
                // failed, the dialog closes and a connection error is shown.
                refreshLayout.finishRefresh(false);
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(root.getContext());
            }
        });

    }

    /**
     * Keeps only rows whose order status is 2, binds them to a new adapter, restores the saved
     * scroll position and restarts the timer; the adapter and the timer task then share this same
     * list object.
     */
    private void initMyExam(ArrayList<MySignUpListResult.Data.PaperName> list, String examStatus) {
        myExamList = new ArrayList<>();

//        只保留订单状态为2的考试
        for (int i=0; i < list.size(); i++){
            // The status is parsed as an int, so "2" is kept while "1" or "3" is dropped, and a
            // non-numeric status throws.
            if (Integer.parseInt(list.get(i).getOrderStatus()) == 2){
                System.out.println("-------list.get(i) is " + list.get(i));
                myExamList.add(list.get(i));
            }
        }

        adapter = new MyExamAdapter(root.getContext(), R.layout.activity_my_exam_list_item, myExamList, examStatus);
        final ListView myExamlistView = (ListView) root.findViewById(R.id.my_exam_list);
        myExamlistView.setVisibility(View.VISIBLE);
        myExamlistView.setAdapter(adapter);

        // Restores the row saved by the scroll listener below; mPosition starts at 0, so the first
        // load opens at the top.
        myExamlistView.setSelection(mPosition);
        myExamlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is SCROLL_STATE_IDLE, so the position is recorded only once scrolling
                // stops.
                if (scrollState == 0) {
                    mPosition = myExamlistView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Restarted after every bind so the next tick refreshes the new adapter.
        openTimer();
    }

    /**
     * Used when the stored user id is empty: any non-null body, whatever its code, reveals the
     * list layout and loads page 1 of the current tab, while a failure is only logged.
     */
    public void getAccountInfo(){
        Log.v("MyExamFragment","getAccountInfo");
        String s = System.currentTimeMillis() + "";
        String md5_key = EncryptUtils.md5(Tools.getLoginUser(root.getContext()).getToken() + s ).substring(0,16);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(md5_key))
                .build();

        PostRequest_Interface service = retrofit.create(PostRequest_Interface.class);

        Map<String, Object> map = new HashMap<>();
        map.put("uid", Tools.getLoginUser(root.getContext()).getId());


        Gson gson = new Gson();
        String jsonString = gson.toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(jsonString, md5_key));

        Call<AccountInfoResult> call = service.accountInfo(Tools.getLoginUser(root.getContext()).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(root.getContext()), s,  Tools.getSignature(root.getContext(),s),requestBody);
        call.enqueue(new Callback<AccountInfoResult>() {
            @Override
            public void onResponse(Call<AccountInfoResult> call, Response<AccountInfoResult> response) {
                if (response.body() != null){
                    RelativeLayout exam_no_layout = (RelativeLayout)root.findViewById(R.id.exam_no_layout);
                    exam_no_layout.setVisibility(View.INVISIBLE);
                    AppCompatTextView login_btn = (AppCompatTextView) root.findViewById(R.id.my_exam_login_button);
                    login_btn.setVisibility(View.INVISIBLE);
                    RelativeLayout my_exam_list_layout = (RelativeLayout) root.findViewById(R.id.my_exam_list_layout);
                    my_exam_list_layout.setVisibility(View.VISIBLE);

                    // "refreshs" does not equal "refresh", so this load never shows the
                    // empty-state view.
                    mySignUplist(1, "refreshs", selectType);
                }

            }

            @Override
            public void onFailure(Call<AccountInfoResult> call, Throwable t) {
                Log.v("account/info-Error", t.toString());
            }
        });

    }
}
