/*
 * Home tab with a banner carousel and two tiles. Each time the tab resumes and the stored user has
 * a non-empty id, it posts an AES-encrypted JSON request for the home page. The reply loads the
 * tile backgrounds, stores the enroll page URL and the guide PDF URL, and fills the banner.
 * Tapping the enroll tile opens MainWebActivity with a query built from the user id, org code and
 * secret key. Tapping the guide tile passes the PDF URL to MainPDFActivity. Lifecycle steps are
 * reported through WebSocketService.
 */
package com.aldetia.artplatform.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.WebSocketService;
import com.aldetia.artplatform.ui.result.HomePageResult;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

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

public class HomeFragment extends Fragment {
    private View root;

    private Banner main_header_image;
    private ImageView main_beginer_bg;
    private ImageView main_enroll_bg;

    /**
     * Set only by a home-page reply with a body, and null until one arrives; the click handlers
     * read them at click time, so they use the latest reply.
     */
    private String beginUrl;
    private String enrollUrl;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Reports this lifecycle step before the view is inflated.
        WebSocketService.sendMessage(WebSocketService.HEART,"HomeFragment onCreate",null, -1);
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        root  = inflater.inflate(R.layout.fragment_home, container, false);
        main_header_image = (Banner) root.findViewById(R.id.main_header_image);
        main_beginer_bg = (ImageView) root.findViewById(R.id.main_beginer_bg);
        main_enroll_bg = (ImageView) root.findViewById(R.id.main_enroll_bg);
        return root;
    }

    @Override
    public void onResume() {
        WebSocketService.sendMessage(WebSocketService.HEART,"HomeFragment onResume",null, -1);
        Tools.checkTokenExpiry(root.getContext());
        // The request goes out only for a user with a non-empty id; otherwise the tiles keep their
        // layout images and the URL fields keep their earlier values.
        if(Tools.getLoginUser(root.getContext()).getId() != null && !Tools.getLoginUser(root.getContext()).getId().isEmpty()) {  //判断是否登录了
           getHomePage();
        }
        //enroll function
        RelativeLayout enroll_layout = root.findViewById(R.id.main_enroll_layout);
        // Both listeners are set again on every resume and replace the earlier ones; each reads
        // the user and the URLs when clicked, not when set.
        enroll_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(root.getContext(),  MainWebActivity.class);
                intent.putExtra("hide",true);
                intent.putExtra("title","报名");
                String uid=Tools.getLoginUser(root.getContext()).getId();
                // Each of the three encoded values has every '=' removed, so an encoded "ab=="
                // becomes "ab"; the result has the form
                // enrollUrl?uid=…&fromSource=android_app&orgCode=…&secretKey=….
                String webUrl = enrollUrl + "?uid=";
                String enc = EncryptUtils.encodeToString(uid);
                String replacedStr = enc.replace("=", "");
                webUrl += replacedStr;
                System.out.println("-------------url 1 is "+webUrl);

                webUrl += "&fromSource=android_app";
                webUrl += "&orgCode=";
                enc = EncryptUtils.encodeToString(URLUtils.orgNo);
                replacedStr = enc.replace("=", "");
                webUrl += replacedStr;
                System.out.println("-------------url 2 is "+webUrl);
                webUrl += "&secretKey=";
                enc = EncryptUtils.encodeToString(Tools.getLoginUser(root.getContext()).getSecretKey());
                replacedStr = enc.replace("=", "");
                webUrl += replacedStr;
                intent.putExtra("url", webUrl);
                startActivity(intent);
            }
        });
        //beginner layout function
        RelativeLayout beginer_layout = root.findViewById(R.id.main_beginer_layout);
        beginer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(root.getContext(),  MainPDFActivity.class);
                // beginUrl may still be null here; MainPDFActivity answers a null URL with a toast
                // and loads nothing.
                intent.putExtra("url",beginUrl);
                startActivity(intent);
            }
        });

        super.onResume();
    }
    private void getHomePage() {
        //时间戳
        String timeStamp = "" + System.currentTimeMillis();
        String str = Tools.getLoginUser(root.getContext()).getToken() + timeStamp;
        str = EncryptUtils.md5(str);
        // The key is the first 16 characters of md5(token + timestamp) and changes on every call,
        // so a new Retrofit instance with its own converter is built per request.
        String secretKey = str.substring(0, 16);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(secretKey))
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        //拼接AES加密的json数据
        Map map = new HashMap();
        map.put("uid", Tools.getLoginUser(root.getContext()).getId());
        map.put("orgNo", URLUtils.orgNo);
        Gson gson = new Gson();
        String gsonString = gson.toJson(map);

        //转化为可用body
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                        ,Tools.JsonToAesParams(gsonString,secretKey)); //加密传的参数
        System.out.println("--------------body is "+body.toString());
        // Arguments go in the positional order that PostRequest_Interface.homePage declares.
        Call<HomePageResult> call = request.homePage(Tools.getLoginUser(root.getContext()).getToken(),URLUtils.APP_NAME,URLUtils.AccessKeyId,
                URLUtils.ENV,
                Tools.getVersionName(root.getContext()),
                timeStamp, Tools.getSignature(root.getContext(),timeStamp),body);
        call.enqueue(new Callback<HomePageResult>() {
            @Override
            public void onResponse(Call<HomePageResult> call, Response<HomePageResult> response) {
                // A reply that comes after the user has left the tab (or the app) is dropped; the
                // next onResume asks again.
                if(response.body() == null || !isAdded())
                    return;
                // On Android, Retrofit runs callbacks on the main thread, so views are touched
                // directly; a non-2xx reply also has a null body and is dropped by the check
                // above.
                System.out.println("--------------HomePageResult is "+response.body().getData());
                // Each background is loaded only when its image URL is non-null; otherwise the
                // ImageView keeps its current picture.
                if(response.body().getData().getGuideInfo().getImgUrl()!=null)  {
                    //beginner background picture
                    Glide.with(root).load(response.body().getData().getGuideInfo().getImgUrl()).into(main_beginer_bg);
                }
                if(response.body().getData().getSignInfo().getImgUrl()!=null) {
                    //enroll background picture
                    Glide.with(root).load(response.body().getData().getSignInfo().getImgUrl()).into(main_enroll_bg);
                }
                //page url for enroll
                enrollUrl = response.body().getData().getSignInfo().getUrl();
                //pdf url for beginner
                beginUrl = response.body().getData().getGuideInfo().getUrl();

                //处理bannerList
                List<HomePageResult.BannerInfo> bannerInfoList = new ArrayList<>();
                // The banner entries are copied into a new list that is handed to ImageAdapter.
                for(int i=0;i<response.body().getData().getBannerList().size();i++) {
                    bannerInfoList.add(response.body().getData().getBannerList().get(i));
                }
                // The banner is set up again on every reply, with rounded corners of radius 20.
                main_header_image.setBannerRound(20);
                // addBannerLifecycleObserver takes root.getContext() cast to LifecycleOwner, so
                // the host context must implement it or a ClassCastException is thrown; the
                // chained calls return the banner, which is stored back in the field.
                main_header_image = main_header_image.addBannerLifecycleObserver((LifecycleOwner) root.getContext()).setAdapter(new ImageAdapter(bannerInfoList)).setIndicator(new CircleIndicator(root.getContext()));
                //when you click the picture of banner
                main_header_image.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(Object data, int position) {

                    }
                });
            }

            // Network failures are ignored; the tiles, banner and URLs keep their previous state
            // until the next resume.
            @Override
            public void onFailure(Call<HomePageResult> call, Throwable t) {
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Reports this step, then hands over to the framework.
        WebSocketService.sendMessage(WebSocketService.HEART,"HomeFragment onActivityCreated",null, -1);
        super.onActivityCreated(savedInstanceState);
    }
}
