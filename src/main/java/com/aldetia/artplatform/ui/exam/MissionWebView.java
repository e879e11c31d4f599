/*
 * Shows one exam step as a web page in a WebView and collects the page's answer through the script
 * methods toNext and toLast. The page address carries exam identifiers and any answer already
 * stored for this step. When the answer holds an inline base64 image, the image is written to a
 * PNG under URLUtils.SAVEPATH. getOSS then fetches temporary storage credentials and uploadFile
 * uploads the file; when the upload's progress reaches its total size, the answer is saved with
 * the file's address and a Handler message moves the exam on. Any other answer is saved and
 * navigated at once. The fields webResult, fileName and isToNext are set on entry and read again
 * when the upload finishes.
 */
package com.aldetia.artplatform.ui.exam;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.model.StepListModel;
import com.aldetia.artplatform.ui.result.StsInfoResult;
import com.aldetia.artplatform.ui.result.WebResult;
import com.aldetia.artplatform.ui.test.WebViewCallback;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.aldetia.artplatform.ui.utils.WebViewMod;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Serves as the object page script calls under the name "android", and as a WebViewCallback that
 * passes navigation on to the callback given to createMissionWebView.
 */
public class MissionWebView implements WebViewCallback {

    private Context context;
    private StepListModel stepListModel;
    private AppCompatTextView btn;
    private WebResult webResult;
    /**
     * Static, so every instance shares it; each createMissionWebView call replaces it, and
     * navigation from any instance reaches the callback that was set last.
     */
    static public WebViewCallback webViewCallback;
    /**
     * Set when an image is written and read later by uploadFile, both for the local source path
     * and for the object key.
     */
    private String fileName;
    /**
     * Direction recorded when toNext or toLast runs, so the Handler can choose the same direction
     * once the asynchronous upload finishes.
     */
    private boolean isToNext = false;

    /**
     * Below API 21 nothing is built and rl is left unchanged. MyApplication's current exam must
     * already be set, because its getters are dereferenced without null checks.
     */
    public void createMissionWebView(Context context, StepListModel stepListModel, RelativeLayout rl, WebViewCallback webViewCall) {
        this.context = context;
        this.stepListModel = stepListModel;
        this.webViewCallback = webViewCall;
        if (Build.VERSION.SDK_INT >= 21) {
            View mission_view = LayoutInflater.from(context).inflate(R.layout.view_web, null);
            WebViewMod missionWebView = (WebViewMod) mission_view.findViewById(R.id.webview);
            missionWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel(); // 拒绝无效证书
                }
            });
            // Width is the full screen width and height is the screen height less 76 dp; for
            // example, a 1920 px tall screen where 76 dp converts to 228 px gives 1692 px.
            missionWebView.setLayoutParams(new LinearLayout.LayoutParams(Tools.getDisplayMetrics(context).widthPixels, Tools.getDisplayMetrics(context).heightPixels - Tools.dip2px(context, 76f)));
            // Gives page script access to the @JavascriptInterface methods toNext and toLast. It
            // only takes effect because JavaScript is enabled on the next line, before any page
            // loads.
            missionWebView.addJavascriptInterface(this, "android");
            missionWebView.getSettings().setJavaScriptEnabled(true);
            missionWebView.setScrollContainer(false);
            missionWebView.setVerticalScrollBarEnabled(false);
            missionWebView.setHorizontalScrollBarEnabled(false);
            missionWebView.getSettings().setLoadWithOverviewMode(true);
            missionWebView.getSettings().setDomStorageEnabled(false);
            missionWebView.getSettings().setBlockNetworkImage(false);
            missionWebView.getSettings().setUseWideViewPort(true);
            // An HTTPS page cannot load any HTTP subresource.
            missionWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            String ua = missionWebView.getSettings().getUserAgentString();
            // Adds a no-break space and an app marker to the default user agent, which the server
            // or page can match.
            missionWebView.getSettings().setUserAgentString(ua + ";\u00a0ArtPlatform");
            String selCode = "";
            String imgUrl = "";
            // Looks up this step's stored answer in the exam's step map. If there is no map or no
            // entry, selCode and imgUrl stay as empty strings.
            if (MyApplication.getInstance().getMyExam().getStepMapModel() != null) {
                Map map = MyApplication.getInstance().getMyExam().getStepMapModel();
                StepListModel model = (StepListModel) map.get(stepListModel.getId());
                if (model != null) {
                    selCode = model.getSelectCode();
                    imgUrl = model.getImgUrl();
                }
            }
            String webUrl = this.stepListModel.getStepMsg();
            String param = "";
            // These values come from an earlier page's answer, stored in toNext or toLast. A null
            // or blank value is left out of the query.
            if (MyApplication.getInstance().getWebIdEntityNumber() != null && !MyApplication.getInstance().getWebIdEntityNumber().trim().isEmpty()) {
                param += "&idEntityNumber=" + MyApplication.getInstance().getWebIdEntityNumber();
            }
            if (MyApplication.getInstance().getWebPhone() != null && !MyApplication.getInstance().getWebPhone().trim().isEmpty()) {
                param += "&phone=" + MyApplication.getInstance().getWebPhone();
            }
            // The restored answer values are URL encoded; other parameters are joined as plain
            // text. A missing earlier answer
            // is sent as an empty value. param already starts with "&", so it goes at the end.
            missionWebView.loadUrl(webUrl + "?ticketNum=" + MyApplication.getInstance().getMyExam().getTicketNum() + "&youXunExamNum=" + MyApplication.getInstance().getMyExam().getYouXunExamNum() + "&idCardNo=" + MyApplication.getInstance().getMyExam().getIdCardNo() + "&env=" + URLUtils.LIVE_ENV + "&selectCode=" + encodeParam(selCode) + "&img=" + encodeParam(imgUrl) + param);
            rl.addView(mission_view);
        }
    }

    /**
     * String.valueOf turns null into the text "null", so a missing value is sent as that word. For
     * example, "a b&c" becomes "a+b%26c". UTF-8 is always supported, so the catch branch only
     * guards the checked exception.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Called from page script, not from the UI thread. The JSON becomes a WebResult that later
     * steps and the upload callback read through the webResult field.
     */
    @JavascriptInterface
    public void toNext(String json) {
        isToNext = true;
        webResult = new Gson().fromJson(json, WebResult.class);
        System.out.println("-----web toNext img is " + webResult.getSelectCode() + " webResult.getImg() is " + webResult.getImg());
        if (webResult.getImg() != null && !webResult.getImg().trim().equalsIgnoreCase("") && !webResult.getImg().trim().equalsIgnoreCase("null") && !webResult.getImg().trim().isEmpty() && !webResult.getImg().trim().contains("http")) {
            // Expects a data URL, such as "data:image/png;base64,...", and decodes the text after
            // the first comma. A value without a comma makes index 1 throw
            // ArrayIndexOutOfBoundsException.
            byte[] decodedString = Base64.decode(webResult.getImg().split(",")[1], Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            // The name is the current time in milliseconds plus a fixed suffix, for example
            // "12345_signatrue.png".
            fileName = System.currentTimeMillis() + "_signatrue.png";
            String savePath = URLUtils.SAVEPATH;
            System.out.println("-------Save Path=" + savePath);
            File file = new File(savePath, fileName);
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so Android ignores the quality value 100 for this format.
                decodedByte.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                System.out.println("-------The picture is save to your phone!");
            } catch (IOException e) {
                System.out.println("------" + e);
                e.printStackTrace();
            }
            // The upload runs asynchronously, so navigation waits for the Handler message sent
            // when the upload completes.
            getOSS(context);
        } else {
            System.out.println("--------直接save了？？？？");
            // The answer is saved with an empty upload path. The identity number and phone are
            // kept for later pages' query strings, and the exam then moves forward at once.
            this.saveAnswers(webResult.getImg(), webResult.getSelectCode(), webResult.getPageCode(), "");
            if (webResult.getIdEntityNumber() != null && !webResult.getIdEntityNumber().trim().isEmpty()) {
                MyApplication.getInstance().setWebIdEntityNumber(webResult.getIdEntityNumber());
            }
            if (webResult.getPhone() != null && !webResult.getPhone().trim().isEmpty()) {
                MyApplication.getInstance().setWebPhone(webResult.getPhone());
            }
            toNextTest();
        }
    }

    /**
     * Mirrors toNext but records the backward direction, so both the immediate path and the
     * post-upload Handler go to the previous step.
     */
    @JavascriptInterface
    public void toLast(String json) {
        isToNext = false;
        webResult = new Gson().fromJson(json, WebResult.class);
        System.out.println("-----web toNext img is " + webResult.getSelectCode());
        if (webResult.getImg() != null && !webResult.getImg().trim().equalsIgnoreCase("") && !webResult.getImg().trim().equalsIgnoreCase("null") && !webResult.getImg().trim().isEmpty() && !webResult.getImg().trim().contains("http")) {
            byte[] decodedString = Base64.decode(webResult.getImg().split(",")[1], Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            fileName = System.currentTimeMillis() + "_signatrue.png";
            String savePath = URLUtils.SAVEPATH;
            Log.d("Save Bitmap", "Save Path=" + savePath);
            File file = new File(savePath, fileName);
            try {
                FileOutputStream out = new FileOutputStream(file);
                decodedByte.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                Log.d("Save Bitmap", "The picture is save to your phone!");
            } catch (IOException e) {
                e.printStackTrace();
            }
            getOSS(context);
        } else {
            System.out.println("--------直接save了？？？？");
            this.saveAnswers(webResult.getImg(), webResult.getSelectCode(), webResult.getPageCode(), "");
            if (webResult.getIdEntityNumber() != null && !webResult.getIdEntityNumber().trim().isEmpty()) {
                MyApplication.getInstance().setWebIdEntityNumber(webResult.getIdEntityNumber());
            }
            if (webResult.getPhone() != null && !webResult.getPhone().trim().isEmpty()) {
                MyApplication.getInstance().setWebPhone(webResult.getPhone());
            }
            toLastTest();
        }
    }

    // 上传完成后根据方向跳转
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message code 1 is sent only by uploadFile's progress callback. Handler() binds
            // to the looper of the thread that creates this object, so navigation runs on that
            // thread and not on the upload thread.
            if (msg.what == 1) {
                if (isToNext) {
                    toNextTest();
                } else {
                    toLastTest();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Both navigation helpers go through the WebViewCallback methods at the end of the class,
     * which forward to the static callback.
     */
    public void toNextTest() {
        webViewToNextCallback(btn);
    }

    public void toLastTest() {
        webViewToPrevCallback(btn);
    }

    /**
     * Requests temporary storage credentials with an encrypted body, then starts the upload. In
     * every branch except code 0, nothing is uploaded or saved and the step does not change,
     * because only the upload callback posts the navigation message.
     */
    public void getOSS(Context context) {
        System.out.println("usermodel is " + Tools.getLoginUser(context));
        Tools.checkTokenExpiry(context);
        String time = System.currentTimeMillis() + "";
        String key = Tools.getLoginUser(context).getToken() + time;
        // The per-request key is the first 16 characters of the MD5 string of the token followed
        // by the time. The same key encrypts the body and is given to the converter that parses
        // the reply, and the same time is sent as a header with its signature.
        key = EncryptUtils.md5(key).substring(0, 16);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(key))
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Tools.getLoginUser(context).getId());
        Gson gson = new Gson();
        // The plain body is {"uid": <login user id>}, and Tools.JsonToAesParams encrypts it before
        // sending.
        String json = gson.toJson(map);
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                Tools.JsonToAesParams(json, key));
        System.out.println("getSignature(context,time) is " + Tools.getSignature(context, time));
        Call<StsInfoResult> call = request.stsInfo(Tools.getLoginUser(context).getToken(), Tools.getAppName(context), URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(context), time, Tools.getSignature(context, time), requestBody);
        call.enqueue(new retrofit2.Callback<StsInfoResult>() {
            @Override
            public void onResponse(Call<StsInfoResult> call, final Response<StsInfoResult> response) {
                if (response.body() == null) {
                    return;
                }
                // A code that is not numeric makes parseInt throw inside the callback, and a code
                // not listed below is silently ignored.
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    // Moves to a new thread because uploadFile calls oss.multipartUpload, which
                    // blocks until the upload ends.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("getOSS is " + response.body().getData());
                            SharedPreferences preferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("accessKeyId", response.body().getData().getAccessKeyId());
                            editor.putString("accessKeySecret", response.body().getData().getAccessKeySecret());
                            editor.putString("expiration", response.body().getData().getExpiration());
                            editor.putString("requestId", response.body().getData().getRequestId());
                            editor.putString("securityToken", response.body().getData().getSecurityToken());
                            editor.putString("bucket", response.body().getData().getBucket());
                            editor.putString("endpoint", response.body().getData().getEndpoint());
                            editor.putString("url", response.body().getData().getUrl());
                            // commit writes synchronously, so the reads below already see the new
                            // credentials; expiration and requestId are read and discarded.
                            editor.commit();
                            SharedPreferences preferences1 = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
                            String accessKeyId = preferences1.getString("accessKeyId", "");
                            String accessKeySecret = preferences1.getString("accessKeySecret", "");
                            preferences1.getString("expiration", "");
                            preferences1.getString("requestId", "");
                            String securityToken = preferences1.getString("securityToken", "");
                            String uploadPath = URLUtils.SAVEPATH;
                            // The source directory is the same SAVEPATH where toNext and toLast
                            // wrote the image, and questionId is empty, so the object path starts
                            // with OSSNAME followed directly by the paper id.
                            uploadFile(context, accessKeyId, accessKeySecret, securityToken, MyApplication.getInstance().getMyExam().getPaperId() + "", MyApplication.getInstance().getMyExam().getId() + "", uploadPath, "");
                        }
                    }).start();
                } else if (Integer.parseInt(response.body().getCode()) == 4) {
                    System.out.println("加密错误");
                } else if (Integer.parseInt(response.body().getCode()) == 2) {
                    // Codes 2 and 3 refresh the token through Tools.getToken; the upload is not
                    // retried here.
                    Tools.getToken(context);
                    System.out.println("token错误");
                } else if (Integer.parseInt(response.body().getCode()) == 3) {
                    System.out.println("token过期");
                    Tools.getToken(context);
                }

            }

            @Override
            public void onFailure(Call<StsInfoResult> call, Throwable t) {
                // A network failure also only refreshes the token, with no upload and no
                // navigation.
                Tools.getToken(context);
            }
        });
    }

    /**
     * Endpoint, bucket and public address come from the values stored by getOSS, and fall back to
     * the URLUtils constants when absent.
     */
    public void uploadFile(Context context, String accessKeyId, String accessKeySecret, String securityToken, String paperId, String examId, String sumDir, String questionId) {
        SharedPreferences preferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
        String endpoint = preferences.getString("endpoint", URLUtils.ENDPOINT);
        String bucket = preferences.getString("bucket", URLUtils.BUCKET);
        final String ossUrl = preferences.getString("url", URLUtils.OSSURL);
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(60 * 1000); // 连接超时
        conf.setSocketTimeout(60 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(10); // 失败后最大重试次数
        OSSClient oss = new OSSClient(context, endpoint, credentialProvider, conf);
        ObjectMetadata metadata = new ObjectMetadata();
        // Gives the object public-read access, so the saved address can be fetched without
        // signing.
        metadata.setHeader("x-oss-object-acl", "public-read");
        // With paper id "7", exam id "42" and file "123_signatrue.png", the key is OSSNAME +
        // "7/42/123_signatrue.png", and the address is the stored url + "/" + that key.
        String ossFile = "/" + URLUtils.OSSNAME + questionId + paperId + "/" + examId + "/" + fileName;
        final String uploadUrl = ossUrl + ossFile;
        System.out.println("-------------uploadUrl is " + uploadUrl);
        // 创建上传请求
        MultipartUploadRequest request = new MultipartUploadRequest(bucket, URLUtils.OSSNAME + questionId + paperId + "/" + examId + "/" + fileName, sumDir + "/" + fileName, metadata);
        // Parts are 1 MB, so a 2.5 MB file is sent as 3 parts.
        request.setPartSize(1 * 1024 * 1024); // 设置分片大小
        request.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                // Completion is detected when currentSize reaches totalSize. The answer is then
                // saved with the address, the identity and phone are stored, and the navigation
                // message is posted; all of this reads the webResult field.
                if (currentSize >= totalSize) {
                    System.out.println("上传完成-------------------finished®");
                    saveAnswers(webResult.getImg(), webResult.getSelectCode(), webResult.getPageCode(), uploadUrl);
                    if (webResult.getIdEntityNumber() != null && !webResult.getIdEntityNumber().trim().isEmpty()) {
                        MyApplication.getInstance().setWebIdEntityNumber(webResult.getIdEntityNumber());
                    }
                    if (webResult.getPhone() != null && !webResult.getPhone().trim().isEmpty()) {
                        MyApplication.getInstance().setWebPhone(webResult.getPhone());
                    }
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        });
        // Blocks the calling thread. An exception is only printed, so a failure before the last
        // part leaves the answer unsaved and the step unchanged.
        try {
            oss.multipartUpload(request);
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (com.alibaba.sdk.android.oss.ServiceException e) {
            e.printStackTrace();
        }
    }

    //保存答案
    public void saveAnswers(String img, String selectCode, String pageCode, String uploadImgPath) {
        stepListModel.setImgUrl(img);
        stepListModel.setSelectCode(selectCode);
        stepListModel.setPageCode(pageCode);
        stepListModel.setUploadUrl(uploadImgPath);
        Map stepMapModel;
        String stepPath = MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl();
        // With a step address ending in "/abc.json", stepFileName is "abc.json" and the file read
        // is SAVEPATH + "/abc.json.txt".
        String stepFileName = stepPath.substring(stepPath.lastIndexOf("/") + 1);
        String filePath = URLUtils.SAVEPATH + "/" + stepFileName + ".txt";
        if (Tools.fileIsExists(filePath)) {
            String jsonText = Tools.ReadTxtFile(filePath);
            System.out.println("-----------------jsonText is " + jsonText);
            Gson gson = new Gson();
            // Entries read back from JSON are generic maps; only the current step is a
            // StepListModel object, and toJson writes both the same way.
            stepMapModel = gson.fromJson(jsonText, Map.class);
        } else {
            stepMapModel = new HashMap<>();
        }
        // Keyed by the step id as a string, so saving the same step again replaces its earlier
        // entry.
        stepMapModel.put(stepListModel.getId() + "", stepListModel);
        MyApplication.getInstance().getMyExam().setStepMapModel(stepMapModel);
        String beginModelString = new Gson().toJson(MyApplication.getInstance().getMyExam().getStepMapModel());
        Tools.persistentExamBeginList(context, beginModelString, stepFileName);
    }

    @Override
    public void webViewToNextCallback(View view) {
        // A null callback makes the request do nothing.
        if (webViewCallback != null) {
            webViewCallback.webViewToNextCallback(view);
        }
    }

    @Override
    public void webViewToPrevCallback(View view) {
        if (webViewCallback != null) {
            webViewCallback.webViewToPrevCallback(view);
        }
    }
}
