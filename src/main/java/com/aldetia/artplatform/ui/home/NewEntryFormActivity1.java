/*
 * Collects an applicant's sign-up details for an exam entry and opens a preview screen that
 * carries them in an EntryFormModel. In "order" mode it loads an existing sign-up by id and fills
 * in the form; otherwise it fills the identity fields from the user's account. Photos chosen with
 * ImageSelector are shrunk for display, then uploaded on background threads to OSS with STS
 * credentials cached in the "userData" preferences, which getOSS refreshes when they expire. Each
 * server call builds a per-request key from the login token and a timestamp, which both the
 * request body and the response converter use. The shared loading dialog, the certificate lists
 * and the row views are changed from both UI and worker threads.
 */
package com.aldetia.artplatform.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.model.EntryFormModel;
import com.aldetia.artplatform.ui.result.AccountInfoResult;
import com.aldetia.artplatform.ui.result.InfoResult;
import com.aldetia.artplatform.ui.result.SignInfoResult;
import com.aldetia.artplatform.ui.result.SignPaperInfoResult;
import com.aldetia.artplatform.ui.result.StsInfoResult;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.DateTools;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.donkingliang.imageselector.utils.ImageUtil;
import com.donkingliang.imageselector.utils.UriUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Works in two modes chosen by the "view" extra. The mode decides which server call fills the form
 * and whether the preview is told it is editing an order.
 */
public class NewEntryFormActivity1 extends AppCompatActivity{
    public static final String KEY_IMAGE_PATH = "imagePath";
    /**
     * Request code for ImageSelector. onActivityResult checks it together with selectType to tell
     * a residence photo from a certificate photo.
     */
    public static final int REQUEST_CODE = 2;
    public static final int CAMERA_CODE = 3;
    /**
     * Holds only the loading dialog opened most recently. signInfo, info, checkOSS and
     * toNextOnClicked each assign it, and every close acts on whatever it holds at that moment.
     */
    private Dialog mDialog;
    /**
     * Separate loading dialog for the face-image download in initUpdateView, shown and closed
     * through handler codes 3 and 4 so it does not replace mDialog.
     */
    private Dialog qDialog;

    private TimePickerView birthdayPicker;
    private TextView birthdayText;

    private OptionsPickerView livePicker;//居住地
    private ArrayList<String> livelist = new ArrayList<>();
    private TextView liveSelectText;

    private ImageView liveImageView;
    private RelativeLayout liveLayout;
    private AppCompatTextView liveImageButton;

    private TextView idcardText;
    private OptionsPickerView sexPicker;//性别
    private ArrayList<String> sexlist = new ArrayList<>();
    private TextView sexText;
    private EditText nameText;
    private TextView orgText;
    private TextView teacherText;
    private AppCompatTextView certificateImageButton;

    /**
     * Option groups passed to ChoiceExamActivity. They come from the intent extra, or from info()
     * in order mode. When this is null at start the self-selected section is hidden.
     */
    private List<SignPaperInfoResult.Data.ChoiceGroupList> choiceGroupList;

    private RelativeLayout picLayout;
    private ImageView picImageView;
    private AppCompatTextView picImageButton;

    private RelativeLayout certificateLayout;
    private ImageView certificateImageView1;
    private ImageView certificateImageView2;
    private ImageView certificateImageView3;
    private ImageView certificateImageView4;
    private ImageView certificateImageView5;

    private String majorName;
    private String levelName;
    private String locationName;
    private String cityName;
    private String liveStr;
    private String picStr;
    /**
     * Certificate sources in display order, one per image slot. These are local file paths for
     * picked photos and server URLs for certificates loaded in order mode.
     */
    private ArrayList certificateList = new ArrayList();
    /**
     * Uploaded certificate URLs. An entry is added only when an upload reaches its full size, or
     * when initUpdateView loads a certificate from the server.
     */
    private ArrayList uploadCertificateList = new ArrayList();
    /**
     * The five certificate ImageViews in fixed order. Index i here is the slot for certificateList
     * entry i.
     */
    private ArrayList imageViewList = new ArrayList();
    /**
     * Delete buttons created for certificate slots. Its size decides whether a slot still needs a
     * button and how tall the certificate layout is after a removal.
     */
    private ArrayList deleteButtonList = new ArrayList();
    private String addressText;
    private String deliveryName;
    private String deliveryPhone;
    private String alipayText;
    private String alipayUrl;
    private String alipayAccount;
    private String base64;

    /**
     * Server URL of the residence photo. It is set from the upload progress callback once the
     * upload completes, so it stays null until then.
     */
    private String uploadLiveStr;
    /**
     * Face photo URL from the account or the sign-up record. toNextOnClicked refuses to continue
     * while it is null.
     */
    private String uploadPicStr;

    /**
     * 1 means a residence photo and 2 means a certificate. It is set just before the selector
     * opens, and onActivityResult reads it to route the returned image and name the upload.
     */
    private int selectType;

    /**
     * Defaults to true when the extra is absent. When it is false the residence picker offers only
     * the local option.
     */
    private boolean isCanOthers;

    private int majorCode;
    private int levelCode;
    private String locationCode;
    private String cityCode;

    /**
     * Only the value "order", compared without case, switches on the edit-existing-sign-up
     * behaviour here and in the preview intent.
     */
    private String witchView;

    private int bId;
    private String payWay;
    private float cost;

    /**
     * Sign-up id in order mode, passed on as the model id. Outside order mode it stays null.
     */
    private String userSignId;

    private TextView choiceText;
    /**
     * Id of the chosen question, from ChoiceExamActivity's result or from the first prepare entry
     * of an existing sign-up.
     */
    private String choiceExamId;

    /**
     * Organisation id from the intent. It becomes the second segment of every OSS object key and
     * of the recorded URL.
     */
    private String orgId;



    /**
     * Created with no Looper argument, so it is bound to the thread that builds the activity, the
     * main thread. Worker threads can send it codes to open or close dialogs: 1 and 2 act on
     * mDialog, 3 and 4 act on qDialog.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:{
                    mDialog = LoadDialogUtils.createLoadingDialog(NewEntryFormActivity1.this,"");
                }
                break;
                case 2:{
                    LoadDialogUtils.closeDialog(mDialog);

                }
                break;
                case 3:{
                    qDialog = LoadDialogUtils.createLoadingDialog(NewEntryFormActivity1.this,"");
                }
                break;
                case 4:{
                    LoadDialogUtils.closeDialog(qDialog);
                }
                break;
            }
        }
    };


    /**
     * Reads every extra before binding views. initDatas must fill livelist before the residence
     * picker is given the list. Then the mode picks which server call fills the form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_entry_form1);
        Intent intent = getIntent();

        orgId = intent.getStringExtra("orgId");

        locationCode = intent.getStringExtra("locationCode");
        cityCode = intent.getStringExtra("cityCode");
        majorCode = intent.getIntExtra("majorCode",0);
        levelCode = intent.getIntExtra("levelCode",0);

        locationName = intent.getStringExtra("locationName");
        cityName = intent.getStringExtra("cityName");
        majorName = intent.getStringExtra("majorName");
        levelName = intent.getStringExtra("levelName");
        bId = intent.getIntExtra("bId",0);
        cost = intent.getFloatExtra("cost",0.0f);
        alipayUrl = intent.getStringExtra("alipayUrl");
        alipayAccount = intent.getStringExtra("alipayAccount");
        payWay = intent.getStringExtra("payWay");
        isCanOthers = intent.getBooleanExtra("isCanOthers",true);


        System.out.println("isCanOthers is "+isCanOthers);
        ImageSelector.preload(this);
        birthdayText = findViewById(R.id.entry_form_birthday);

        idcardText = findViewById(R.id.entry_form_idcard);
        idcardText.setInputType(InputType.TYPE_CLASS_NUMBER);

        sexText = findViewById(R.id.entry_form_sex);

        nameText = findViewById(R.id.entry_form_name);

        orgText = findViewById(R.id.entry_form_org);

        teacherText = findViewById(R.id.entry_form_teacher);
        liveSelectText = findViewById(R.id.entry_form_live_select);
        liveLayout = findViewById(R.id.entry_form_live_layout);
        liveImageView = findViewById(R.id.entry_form_live_image);
        liveImageButton = findViewById(R.id.entry_form_live_button);
        // The extra must hold a List of ChoiceGroupList. A missing extra gives null and hides the
        // section below.
        choiceGroupList = (List<SignPaperInfoResult.Data.ChoiceGroupList>)intent.getSerializableExtra("choiceGroupList");
        choiceText = findViewById(R.id.entry_form_self_selected);
        // Only a null list hides the section. An empty list keeps it visible but makes the choice
        // optional in toNextOnClicked.
        if (choiceGroupList == null){
            RelativeLayout selectedLayout = findViewById(R.id.entry_form_self_selected_layout);
            selectedLayout.setVisibility(View.GONE);
        }





        picLayout = findViewById(R.id.entry_form_pic_layout);
        picImageView = findViewById(R.id.entry_form_pic_image);
        picImageButton = findViewById(R.id.entry_form_pic_button);

        certificateLayout = findViewById(R.id.entry_form_certificate_layout);
        certificateImageView1 = findViewById(R.id.entry_form_certificate_image1);
        certificateImageView1.setVisibility(View.INVISIBLE);
        certificateImageView2 = findViewById(R.id.entry_form_certificate_image2);
        certificateImageView2.setVisibility(View.INVISIBLE);
        certificateImageView3 = findViewById(R.id.entry_form_certificate_image3);
        certificateImageView3.setVisibility(View.INVISIBLE);
        certificateImageView4 = findViewById(R.id.entry_form_certificate_image4);
        certificateImageView4.setVisibility(View.INVISIBLE);
        certificateImageView5 = findViewById(R.id.entry_form_certificate_image5);
        certificateImageView5.setVisibility(View.INVISIBLE);

        // The order added here fixes slot positions. Index 0 is the top image and each later slot
        // is laid out below the previous one.
        imageViewList.add(certificateImageView1);
        imageViewList.add(certificateImageView2);
        imageViewList.add(certificateImageView3);
        imageViewList.add(certificateImageView4);
        imageViewList.add(certificateImageView5);

        certificateImageButton = findViewById(R.id.entry_form_certificate_button);
        // Must run before setPicker, because the picker keeps the list as filled at this point.
        initDatas();
        // options1 is the picked row. With isCanOthers false the list has a single entry, so only
        // index 0 can come back.
        livePicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                liveSelectText.setText(livelist.get(options1));
            }
        }).setTitleText("居住地").build();
        livePicker.setPicker(livelist);

        witchView = intent.getStringExtra("view");
        System.out.println("view is "+witchView);
        // Order mode needs an "entryFormModel" extra. Its id becomes userSignId and is used to
        // fetch the stored sign-up.
        if (witchView != null && witchView.equalsIgnoreCase("order")){
            EntryFormModel entryFormModel = (EntryFormModel)getIntent().getSerializableExtra("entryFormModel");
            userSignId = ""+entryFormModel.getId();
            signInfo(""+entryFormModel.getId());
        }else {
            getAccountInfo();
        }
    }

    /**
     * Fills name, sex, birthday and id number from the account and makes name and id read-only. It
     * keeps the delivery details for the model and downloads the face photo into the picture slot.
     */
    public void getAccountInfo(){
        // The same timestamp feeds the key, the time header and the signature. All three must come
        // from one value for the request to match.
        String time = ""+System.currentTimeMillis();
        String password = Tools.getLoginUser(this).getToken()+time;
        String kk = EncryptUtils.md5(password);
        // The key is the first 16 hex characters of the MD5 of token plus time. Because the time
        // changes, each request gets a new key, which the converter also uses to read this
        // response.
        kk = kk.substring(0,16);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(kk))
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        Map<String, String> map = new HashMap<String, String>();
        map.put("uid",Tools.getLoginUser(this).getId());

        Gson gson = new Gson();
        String result = gson.toJson(map);
        // The body is the JSON of the map passed through Tools.JsonToAesParams with kk. It is not
        // plain JSON.
        RequestBody signBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),Tools.JsonToAesParams(result,kk));
        // Header order follows PostRequest_Interface.accountInfo: token, app name, access key id,
        // environment, version name, time, signature, then the body.
        Call<AccountInfoResult> call = request.accountInfo(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME,URLUtils.AccessKeyId,URLUtils.ENV,Tools.getVersionName(this),time,Tools.getSignature(this,time),signBody);
        call.enqueue(new Callback<AccountInfoResult>() {
            @Override
            public void onResponse(Call<AccountInfoResult> call, Response<AccountInfoResult> response) {
                // A response with no body leaves the form editable and unchanged.
                if (response.body() == null){
                    return;
                }
                System.out.println("-----------  "+response.body().toString());
                // The face photo comes from the account, so the picker button is hidden and the
                // two identity fields are locked.
                picImageButton.setVisibility(View.GONE);
                idcardText.setEnabled(false);
                idcardText.setTextColor(getResources().getColor(R.color.black));
                nameText.setEnabled(false);
                nameText.setTextColor(getResources().getColor(R.color.black));
                idcardText.setText(response.body().getData().getIdCardNo());
                nameText.setText(response.body().getData().getIdName());
                sexText.setText(response.body().getData().getIdSex());
                birthdayText.setText(response.body().getData().getIdBirthDay());
                addressText = response.body().getData().getDeliveryAddress();
                deliveryName = response.body().getData().getDeliveryName();
                deliveryPhone = response.body().getData().getDeliveryPhone();

                // With a null URL there is no download and the picture slot keeps its empty
                // layout.
                uploadPicStr = response.body().getData().getFaceUrl();
                if (uploadPicStr != null){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = Tools.getBitmapFromURL(uploadPicStr);
                            if (bitmap == null) {
                                return;
                            }

                            int bitmapHeight = bitmap.getHeight();
                            int bitmapWidth = bitmap.getWidth();
                            System.out.println("bitmapHeight is "+bitmapHeight+" bitmapWidth is "+bitmapWidth);
                            Bitmap finalBitmap;
                            // A landscape image is turned upright. A 4000 wide by 3000 tall bitmap
                            // is rotated -90 degrees to 3000 by 4000, then scaled to (height,
                            // width), which is the same 3000 by 4000. Portrait images are only
                            // re-created at their own size.
                            if (bitmapHeight < bitmapWidth ){
                                Matrix matrix = new Matrix();
                                matrix.setRotate(-90);

                                Bitmap init_bm=Bitmap.createBitmap(bitmap, 0, 0,bitmapWidth,bitmapHeight,matrix,false);
                                finalBitmap = Bitmap.createScaledBitmap(init_bm, bitmapHeight, bitmapWidth, false);
                            }else {
                                finalBitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, false);
                            }
                            // The bitmap is built on the worker thread, but views may only change
                            // on the UI thread.
                            runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    displayImage(picLayout,finalBitmap,picImageView,picImageButton);
                                }
                            });
                        }
                    }).start();
                }
            }

            // A transport failure leaves the form as it was and shows no message.
            @Override
            public void onFailure(Call<AccountInfoResult> call, Throwable t) {

            }
        });

    }


    /**
     * Chooses between the two-option and one-option residence lists. It only adds entries, so each
     * further call would add more.
     */
    public void initDatas(){
        if (isCanOthers){
            getLiveData();
        }else {
            getLocalLiveData();
        }
    }

    /**
     * Opens the question chooser with the current groups. Its answer comes back in
     * onActivityResult under request code 121.
     */
    public void selfSelectedShow(View view){
        Intent intent = new Intent();
        intent.setClass(this,ChoiceExamActivity.class);
        intent.putExtra("choiceGroupList",(Serializable)choiceGroupList);
        startActivityForResult(intent,121);
    }



    /**
     * Closes the soft keyboard first so the picker is not hidden behind it.
     */
    public void livePickerShow(View view){
        hideKeyborad();
        livePicker.show();
    }






    /**
     *
     * 隐藏键盘
     */
    public void hideKeyborad(){
        // Uses the decor view's token, so the keyboard closes whichever field has focus.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
    }

    /**
     *
     * 返回按钮
     */
    public void backBtnClicked(View view){
        super.finish();
    }



    /**
     * Formats with the pattern year-month-day joined by hyphens, in the device's default time
     * zone.
     */
    private String getTime(Date date) {
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Index 0 is the local entry and index 1 the non-local one. toNextOnClicked maps the text back
     * to a number.
     */
    private void getLiveData(){
        livelist.add("本地考生");
        livelist.add("非本地考生");
    }

    private void getLocalLiveData(){
        livelist.add("本地考生");
    }

    /**
     * Sets the photo kind before opening the selector, because the result callback has no other
     * way to know it.
     */
    public void uploadLive(View view){
        selectType = 1;
        openImageSelector();
    }

    /**
     * Certificate photos are appended, so each pick adds one more slot, up to five.
     */
    public void uploadCertificate(View view){
        selectType = 2;
        openImageSelector();
    }

    /**
     * Single selection with camera and preview allowed. onActivityResult therefore reads only the
     * first returned path.
     */
    public void openImageSelector(){
        ImageSelector.builder()
                .useCamera(true)
                .setSingle(true)
                .canPreview(true)
                .start(this, REQUEST_CODE);
    }

    /**
     * Grows the container to 130dp and fixes the image at 80 by 80dp. It then moves the button to
     * 10dp below the image so the button stays under the photo.
     */
    public void displayImage(RelativeLayout relativeLayout,Bitmap bitmap,ImageView imageView,AppCompatTextView button){
        ViewGroup.LayoutParams bgLayoutParams = relativeLayout.getLayoutParams();

        bgLayoutParams.height = Tools.dip2px(this, 130);

        relativeLayout.setLayoutParams(bgLayoutParams);

        imageView.setImageBitmap(bitmap);

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        layoutParams.height = Tools.dip2px(this, 80);
        layoutParams.width = Tools.dip2px(this, 80);

        imageView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button.getLayoutParams();
        lp.addRule(RelativeLayout.BELOW,imageView.getId());
        lp.setMargins(0,Tools.dip2px(this, 10),0,0);
        button.setLayoutParams(lp);
    }

    /**
     * Handles two results: a picked image under REQUEST_CODE and a chosen question under 121.
     * Other codes and null data are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selector returns null data, so nothing changes and no upload starts.
        if (requestCode == REQUEST_CODE && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra(
                    "select_result");

            // Assumes the selector returned at least one path. The bitmap is decoded from the
            // content URI built for that path.
            Uri contentUri = UriUtils.getImageContentUri(this,paths.get(0));
            Bitmap init_bitmap = ImageUtil.getBitmapFromUri(this,contentUri);
            int init_bitmapHeight = init_bitmap.getHeight();
            int init_bitmapWidth = init_bitmap.getWidth();
            System.out.println("bitmapHeight is "+init_bitmapHeight+" bitmapWidth is "+init_bitmapWidth);
            Bitmap bitmap;
            // Landscape images are rotated upright as in getAccountInfo, and both sides are
            // divided by URLUtils.ImageScale. Each upload still sends the original file at
            // paths.get(0), not this bitmap.
            if (init_bitmapHeight < init_bitmapWidth ){
                Matrix matrix = new Matrix();
                matrix.setRotate(-90);

                Bitmap init_bm=Bitmap.createBitmap(init_bitmap, 0, 0,init_bitmapWidth,init_bitmapHeight,matrix,false);
                bitmap = Bitmap.createScaledBitmap(init_bm, init_bitmapHeight/ URLUtils.ImageScale, init_bitmapWidth/URLUtils.ImageScale, false);
            }else {
                bitmap = Bitmap.createScaledBitmap(init_bitmap, init_bitmapWidth/ URLUtils.ImageScale, init_bitmapHeight /URLUtils.ImageScale, false);
            }

            // The prefix plus the current milliseconds gives each upload its own object name, such
            // as "live" followed by the time.
            if (selectType == 1){
                liveStr = paths.get(0);
                // The upload starts before the preview is drawn. checkOSS returns at once and the
                // transfer runs on a worker thread.
                checkOSS(this,paths.get(0),"live"+System.currentTimeMillis(),selectType);
                displayImage(liveLayout,bitmap,liveImageView,liveImageButton);
            }else if (selectType == 2){
                // The local path is recorded now, but its upload URL arrives later. Until it does,
                // certificateList is longer than uploadCertificateList.
                certificateList.add(paths.get(0));
                checkOSS(this,paths.get(0),"certificate"+System.currentTimeMillis(),selectType);

                ViewGroup.LayoutParams layoutParams = certificateLayout.getLayoutParams();
                // Every slot is re-laid out on each pick, not only the new one. The layout height,
                // image sizes and button position therefore always match the current count.
                for (int i = 0;i<certificateList.size();i++){
                    int height = 130;
                    // Height is 130dp for the first slot plus 90dp for each further one. With
                    // three certificates the last pass sets 130 + 2*90 = 310dp.
                    layoutParams.height = Tools.dip2px(this, (i == 0)?height:(height+i*90));
                    certificateLayout.setLayoutParams(layoutParams);

                    Uri certificateContentUri = UriUtils.getImageContentUri(this,(String)certificateList.get(i));
                    Bitmap certificateBitmap = certificateContentUri == null ? null : ImageUtil.getBitmapFromUri(this,certificateContentUri);
                    // Server certificates have no local file and keep the image already shown.
                    if (certificateBitmap != null){
                        int certificate_bitmapHeight = certificateBitmap.getHeight();
                        int certificate_bitmapWidth = certificateBitmap.getWidth();
                        Bitmap resultBitmap = Bitmap.createScaledBitmap(certificateBitmap, certificate_bitmapWidth/URLUtils.ImageScale, certificate_bitmapHeight /URLUtils.ImageScale, true);
                        ((ImageView)imageViewList.get(i)).setImageBitmap(resultBitmap);
                    }
                    // Each image is 80 by 80dp. Slots after the first sit below the previous slot
                    // with a 10dp gap.
                    RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) ((ImageView)imageViewList.get(i)).getLayoutParams();

                    imageViewParams.height = Tools.dip2px(this, 80);
                    imageViewParams.width = Tools.dip2px(this, 80);
                    if (i != 0){
                        imageViewParams.addRule(RelativeLayout.BELOW,((ImageView)imageViewList.get(i-1)).getId());
                        imageViewParams.setMargins(0,Tools.dip2px(this, 10),0,0);
                    }
                    ((ImageView)imageViewList.get(i)).setLayoutParams(imageViewParams);
                    ((ImageView)imageViewList.get(i)).setVisibility(View.VISIBLE);
                    // The upload button moves under the newest slot and its text changes to "继续上传"
                    // to offer another upload.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) certificateImageButton.getLayoutParams();
                    lp.addRule(RelativeLayout.BELOW,((ImageView)imageViewList.get(i)).getId());
                    lp.setMargins(0,Tools.dip2px(this, 10),0,0);
                    certificateImageButton.setLayoutParams(lp);
                    certificateImageButton.setText("继续上传");
                    // Index 4 is the fifth and last ImageView. Once it is filled the button is
                    // disabled, so no sixth pick can index past imageViewList.
                    if ( i >= 4){
                        certificateImageButton.setEnabled(false);
                    }

                    // Slots that already have a delete button are skipped, so re-laying out
                    // earlier slots does not add duplicate buttons.
                    if (i >= deleteButtonList.size()){
                        // The top offset in dp matches the slot's row: 30 for slot 0 and 30 + i*90
                        // after that. Slot 3 gets 300dp.
                        int j=30;
                        if (i != 0){
                            j = j+i*90;
                        }
                        createDeleteButton(i,(ImageView)imageViewList.get(i),j);
                    }
                }
            }
        } else if (requestCode == 121 && data != null){
            // ChoiceExamActivity returns the question id and its display name. The name is shown
            // and the id goes into the model's ChoiceExam.
            System.out.println("choiceExam is " + data.getStringExtra("id") + "   " + data.getStringExtra("name"));
            choiceText.setText(data.getStringExtra("name"));
            choiceExamId = data.getStringExtra("id");
        }
    }

    /**
     * Adds a red "删除" button to the right of the given image at the given top offset in dp. It
     * stores the slot index as the tag and registers the button in deleteButtonList before wiring
     * its click handler.
     */
    public void createDeleteButton(int i,ImageView imageView,int height){
        TextView textView = new TextView(this);
        textView.setBackgroundResource(R.drawable.red_shape);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setText("删除");
        textView.setTag(i);
        // The width is fixed at 80dp to match the image and the height wraps the text.
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(Tools.dip2px(this, 80),ViewGroup.LayoutParams.WRAP_CONTENT);
        imageViewParams.addRule(RelativeLayout.RIGHT_OF,imageView.getId());
        // The left margin is 40 raw pixels and the top margin is converted from dp, so the top
        // matches the row offset computed by the caller.
        imageViewParams.setMargins(40,Tools.dip2px(this, height),0,0);
        textView.setLayoutParams(imageViewParams);
        certificateLayout.addView(textView);
        deleteButtonList.add(textView);
        clickListener(textView);
        System.out.println("deleteButtonList size is "+deleteButtonList.size());
    }

    /**
     * Removes the tagged index from certificateList and, when present, uploadCertificateList, so the local
     * path and uploaded URL for one certificate stay at the same position. The tag is fixed at
     * creation and is not renumbered after a removal.
     */
    public void clickListener(TextView textView){
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                System.out.println("((TextView)arg0) is "+((TextView)arg0).getTag());
                // The tag is an Integer set in createDeleteButton. It is unboxed so that
                // remove(int) deletes by position instead of looking for an equal object.
                certificateList.remove(((Integer)((TextView)arg0).getTag()).intValue());
                if (((Integer)((TextView)arg0).getTag()).intValue() < uploadCertificateList.size()){
                    uploadCertificateList.remove(((Integer)((TextView)arg0).getTag()).intValue());
                }
                System.out.println("certificateList list size is "+certificateList.size());
                // Walks all five slots after the removal. Slots still backed by an entry are
                // redrawn from certificateList, and the rest are collapsed.
                for (int i = 0;i<imageViewList.size();i++){
                    ImageView imageView = (ImageView) imageViewList.get(i);
                    // Redrawing decodes each remaining entry as a local file through a content
                    // URI.
                    if (i < certificateList.size()){
                        Uri certificateContentUri = UriUtils.getImageContentUri(NewEntryFormActivity1.this,(String)certificateList.get(i));
                        Bitmap certificateBitmap = ImageUtil.getBitmapFromUri(NewEntryFormActivity1.this,certificateContentUri);
                        Bitmap resultBitmap = Bitmap.createScaledBitmap(certificateBitmap, certificateBitmap.getWidth() / URLUtils.ImageScale, certificateBitmap.getHeight() / URLUtils.ImageScale, true);
                        imageView.setImageBitmap(resultBitmap);
                    }else {
                        // A collapsed slot is hidden and shrunk to 0 by 0. It is anchored below
                        // the previous slot (slot 0 anchors to itself), so the slots after it
                        // close the gap.
                        imageView.setVisibility(View.INVISIBLE);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (imageView).getLayoutParams();
                        lp.height = Tools.dip2px(NewEntryFormActivity1.this, 0);
                        lp.width = Tools.dip2px(NewEntryFormActivity1.this, 0);
                            lp.addRule(RelativeLayout.BELOW,((ImageView)imageViewList.get((i-1)<0?0:(i-1))).getId());
                            lp.setMargins(0,0,0,0);
                            imageView.setLayoutParams(lp);
                        // Removes the delete button for this emptied slot both from view and from
                        // the list.
                        if (i<deleteButtonList.size()){
                            ((TextView)deleteButtonList.get(i)).setVisibility(View.INVISIBLE);
                            deleteButtonList.remove(i);
                        }
                        ViewGroup.LayoutParams layoutParams = certificateLayout.getLayoutParams();
                        // Height in dp is 50 with no buttons left, else 30 plus 100 per remaining
                        // button. With two buttons that is 30 + 2*100 = 230dp.
                        int height = (deleteButtonList.size() == 0)?20+30:30;
                        layoutParams.height = Tools.dip2px(NewEntryFormActivity1.this, height+deleteButtonList.size()*100);
                        certificateLayout.setLayoutParams(layoutParams);
                        if (deleteButtonList.size() == 0){
                            certificateImageButton.setText("上传照片");
                        }
                        // Removing any certificate frees a slot, so uploads are allowed again even
                        // after the fifth slot had disabled the button.
                        certificateImageButton.setEnabled(true);
                    }
                }
            }
        });
    }




    /**
     * Checks the required fields, copies the form and all collected upload URLs into an
     * EntryFormModel, and opens the preview with it. Nothing is sent to the server here.
     */
    public void toNextOnClicked(View view){
        // The dialog opens before validation, so each early return must close it first.
        mDialog = LoadDialogUtils.createLoadingDialog(this,"生成预览...");
        EntryFormModel model = new EntryFormModel();
        // Requires name, sex, birthday, id number and a face photo URL. Residence, certificates,
        // organisation and teacher are optional here.
        if (nameText.getText().toString().isEmpty() ||
                sexText.getText().toString().isEmpty() ||
                birthdayText.getText().toString().isEmpty() ||
                idcardText.getText().toString().isEmpty() ||
                uploadPicStr == null){
            LoadDialogUtils.closeDialog(mDialog);
            Tools.showToast(this,"请填写必填信息");
            return;
        }

        // A choice is required only when groups exist and are non-empty. A null or empty group
        // list lets an empty choice through.
        if (choiceGroupList != null && choiceGroupList.size() > 0 && choiceText.getText().toString().equalsIgnoreCase("")){
            LoadDialogUtils.closeDialog(mDialog);
            Tools.showToast(this,"请填写必填信息");
            return;
        }
        model.setName(nameText.getText().toString());
        model.setSex(sexText.getText().toString());
        model.setBirthday(birthdayText.getText().toString());
        model.setIdcard(idcardText.getText().toString());
        model.setbId(bId);
        // Null outside order mode. In order mode it carries the stored sign-up id so the preview
        // can update that record.
        model.setId(userSignId);
        model.setMajor(majorName);
        model.setLevel(levelName);
        model.setLocation(locationName);
        model.setCity(cityName);
        model.setMajorCode(majorCode);
        model.setLevelCode(levelCode);
        model.setLocationCode(locationCode);
        model.setCityCode(cityCode);
        model.setLive(liveStr);
        model.setOrg(orgText.getText().toString());
        model.setTeacher(teacherText.getText().toString());

        model.setCertificate(certificateList);
        model.setAdress(addressText);
        model.setPhone(deliveryPhone);
        model.setUploadLive(uploadLiveStr);
        model.setUploadPic(uploadPicStr);
        model.setUploadCertificate(uploadCertificateList);
        model.setCost(cost);
        model.setAlipayUrl(alipayUrl);
        model.setAlipayAccount(alipayAccount);
        model.setAlipay(alipayText);
        model.setDeliveryName(deliveryName);
        model.setPayWay(payWay);
        // The text "非本地考生" maps to 0 and anything else maps to 1, including an empty field where
        // nothing was picked.
        model.setLiveSelect("非本地考生".equals(liveSelectText.getText().toString()) ? 0 : 1);
        // Built even when nothing was chosen. In that case the id may be null and the name empty.
        model.setChoiceExam(new ChoiceExam(choiceExamId,choiceText.getText().toString()));

        Intent intent = new Intent();
        intent.setClass(NewEntryFormActivity1.this, NewPreviewEntryFormActivity1.class);
        intent.putExtra("entryFormModel",model);
        // Passes the order flag on so the preview knows the model edits an existing sign-up.
        if (witchView != null && witchView.equalsIgnoreCase("order")){
            intent.putExtra("view","order");
        }
        startActivity(intent);
        LoadDialogUtils.closeDialog(mDialog);
    }

    /**
     * Opens the upload dialog and decides whether the cached STS credentials can be used. Both
     * paths run on a new thread, because uploadFile blocks until the multipart upload ends.
     */
    public void checkOSS(Context context,String picPath,String name,int selectType){
        mDialog = LoadDialogUtils.createLoadingDialog(this,"上传中...");
        String userId = Tools.getLoginUser(context).getId();
        // With an empty user id no upload starts.
        if ( !userId.isEmpty() ){
            SharedPreferences pref = context.getSharedPreferences("userData",MODE_PRIVATE);
            String accessKeyId = pref.getString("accessKeyId","");
            String accessKeySecret = pref.getString("accessKeySecret","");
            String expiration = pref.getString("expiration","");
            String requestId = pref.getString("requestId","");
            String securityToken = pref.getString("securityToken","");
            System.out.println("expiration is "+expiration);
            System.out.println("dateToString is "+ DateTools.dateToString(expiration));
            String time = ""+System.currentTimeMillis();

            // The saved expiration text is turned into a millisecond value by DateTools and
            // compared with now. Once now is later, fresh credentials are fetched before
            // uploading.
            long nowTime = Long.parseLong(time);
            // 凭证已过期则重新获取，否则直接上传
            if (nowTime > DateTools.dateToString(expiration)){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getOSS(context,picPath,name,selectType);
                    }
                }).start();
            }else {
                // Uploads straight away with the cached key, secret and token. The endpoint,
                // bucket and URL are read again inside uploadFile.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("checkOSS is " + picPath);
                        uploadFile(NewEntryFormActivity1.this,accessKeyId,accessKeySecret,securityToken,orgId,picPath,name,selectType);
                    }
                }).start();
            }
        }
    }

    /**
     * Fetches new STS credentials, saves them with bucket, endpoint and URL in "userData", then
     * uploads with the new values. A non-zero code or a transport failure closes the dialog and
     * reports the failure.
     */
    public void getOSS(Context context,String picPath,String name,int selectType){
        System.out.println("usermodel is "+Tools.getLoginUser(context));
        // Token expiry is checked before the token is read to build the key and headers below.
        Tools.checkTokenExpiry(context);
        String time = ""+System.currentTimeMillis();
        String password = Tools.getLoginUser(context).getToken()+time;
        String kk = EncryptUtils.md5(password);
        kk = kk.substring(0,16);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(kk))
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        Map<String, String> map = new HashMap<String, String>();
        map.put("uid",Tools.getLoginUser(context).getId());

        Gson gson = new Gson();
        String result = gson.toJson(map);
        RequestBody signBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),Tools.JsonToAesParams(result,kk));
        System.out.println("getSignature(context,time) is "+ Tools.getSignature(context,time));
        Call<StsInfoResult> call = request.stsInfo(Tools.getLoginUser(context).getToken(), URLUtils.APP_NAME,URLUtils.AccessKeyId,URLUtils.ENV,Tools.getVersionName(context),time,Tools.getSignature(context,time),signBody);
        call.enqueue(new Callback<StsInfoResult>() {
            @Override
            public void onResponse(Call<StsInfoResult> call, Response<StsInfoResult> response) {


                // With no body the method returns before the code check, so uploadFailed is not
                // called and the dialog stays as it is.
                if (response.body() == null){
                    return;
                }

                    // Code 0 is success. 2 and 3 trigger Tools.getToken, 4 is only logged, and
                    // every non-zero code ends in uploadFailed below.
                    if (Integer.parseInt(response.body().getCode()) == 0){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("getOSS is " +response.body().getData());
                                SharedPreferences pref = context.getSharedPreferences("userData",MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("accessKeyId",response.body().getData().getAccessKeyId());
                                editor.putString("accessKeySecret",response.body().getData().getAccessKeySecret());
                                editor.putString("expiration",response.body().getData().getExpiration());
                                editor.putString("requestId",response.body().getData().getRequestId());
                                editor.putString("securityToken",response.body().getData().getSecurityToken());
                                editor.putString("bucket",response.body().getData().getBucket());
                                editor.putString("endpoint",response.body().getData().getEndpoint());
                                editor.putString("url",response.body().getData().getUrl());
                                editor.commit();
                                // The new values are passed directly rather than read back from
                                // preferences, so this upload does not depend on the commit order.
                                uploadFile(NewEntryFormActivity1.this,response.body().getData().getAccessKeyId(),response.body().getData().getAccessKeySecret(),response.body().getData().getSecurityToken(),orgId,picPath,name,selectType);

                            }
                        }).start();

                }else if (Integer.parseInt(response.body().getCode()) == 4){
                        System.out.println("加密错误");
                }else if (Integer.parseInt(response.body().getCode()) == 2){
                        Tools.getToken(context);
                        System.out.println("token错误");
                }else if (Integer.parseInt(response.body().getCode()) == 3){
                        System.out.println("token过期");
                    Tools.getToken(context);
                }
                // Runs after the specific handling above, so token errors both ask for a token and
                // tell the user the upload failed.
                if (Integer.parseInt(response.body().getCode()) != 0){
                    uploadFailed();
                }
            }

            // The dialog is closed here on the callback thread. connectFailure shows the network
            // error.
            @Override
            public void onFailure(Call<StsInfoResult> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(NewEntryFormActivity1.this);
            }
        });


    }




    /**
     * Runs a blocking multipart upload of the local file to "artPlatform/<id>/<user
     * id>/<uploadName>.jpg". It reads the endpoint, bucket and public URL prefix from preferences,
     * falling back to the URLUtils defaults. It must not run on the UI thread.
     */
    public void uploadFile(Context context,String accessKeyId,String accessKeySecret,String securityToken,String id,String filePath,String uploadName,int selectType){
        SharedPreferences pref = context.getSharedPreferences("userData",MODE_PRIVATE);
        // Values saved by getOSS take priority over the URLUtils defaults.
        String endpoint = pref.getString("endpoint", URLUtils.ENDPOINT);
        String bucket = pref.getString("bucket",URLUtils.BUCKET);
        String ossurl = pref.getString("url",URLUtils.OSSURL);
        /** 1、创建OSSClient实例对象。*/
        OSS oss;
        // STS credentials need all three parts: key id, secret and security token.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(60 * 1000); // 连接超时
        conf.setSocketTimeout(60 * 1000); // Socket端超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(10); // 失败后最大重试次数
        oss = new OSSClient(context, endpoint, credentialProvider, conf);

        /** 2、创建上传请求。*/
        ObjectMetadata metadata = new ObjectMetadata();
        // The object is stored publicly readable, because the recorded URL is later used directly
        // to download images.
        metadata.setHeader("x-oss-object-acl","public-read");

        // The id argument fills the middle path segment; callers pass orgId. The user id comes
        // from the logged-in user.
        MultipartUploadRequest put = new MultipartUploadRequest(bucket, "artPlatform/" + id + "/"+Tools.getLoginUser(context).getId()+"/"+uploadName+".jpg", filePath,metadata);

        // Parts are 1 MiB, so a 3.5 MiB photo is sent as four parts.
        put.setPartSize( 1024*1024L);

        /** 设置上传过程回调。*/
        put.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                System.out.println("[testMultipartUpload] - " + currentSize + " " + totalSize);
                // The URL is recorded and the dialog closed only when progress reaches the total.
                // A failed upload never gets here, so no URL is recorded.
                if(currentSize >= totalSize){
                    String urlP = ossurl+"/artPlatform/" + id + "/"+Tools.getLoginUser(context).getId()+"/"+uploadName+".jpg";
                        System.out.println("上传完成-------------------finished®");
                        // The URL is built from the same path as the object key. The live URL
                        // replaces any earlier one, while certificate URLs are appended in
                        // completion order.
                        if (selectType == 1){
                            uploadLiveStr = urlP;
                            System.out.println("uploadLiveStr is "+uploadLiveStr);
                        }else if (selectType == 2){
                            uploadCertificateList.add(urlP);
                            System.out.println("uploadCertificateList size is "+uploadCertificateList.size());
                            for (int l = 0;l<uploadCertificateList.size();l++){
                                System.out.println("uploadPicStr is "+uploadCertificateList.get(l));
                            }
                        }
                        // Closes whichever dialog mDialog holds when the upload finishes.
                        LoadDialogUtils.closeDialog(mDialog);
                }
            }
        });

        // 同步上传。
        try {
            // Client and service errors close the dialog and tell the user.
            CompleteMultipartUploadResult result = oss.multipartUpload(put);
            // The result is only logged. The stored URLs come from the progress callback above.
            System.out.println("result is "+result);

        } catch (ClientException e) {
            e.printStackTrace();
            uploadFailed();
        } catch (ServiceException e) {
            e.printStackTrace();
            uploadFailed();
        }
    }

    /**
     * May be called from worker threads. The dialog is closed through handler code 2 and the toast
     * is posted to the UI thread.
     */
    private void uploadFailed(){
        handler.sendEmptyMessage(2);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Tools.showToast(NewEntryFormActivity1.this,"上传失败");
            }
        });
    }

    /**
     * On each finger-down, closes the soft keyboard when the touch lands outside the focused
     * EditText. The event is always passed on to the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        //按下时，若点击位置不在当前焦点输入框内则隐藏键盘
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if(isShouldHideKeyboard(v,ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch is outside its bounds.
     * A null or other focused view gives false.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if((v instanceof EditText)) {
            int[] l = {0,0};
            v.getLocationInWindow(l);

            //获取输入框当前的location位置
            int left = l[0];
            int top = l[1];
            // Bounds come from the view's window position plus its size. Touches on the exact edge
            // count as outside.
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            //点击位置xy是否在输入框位置内
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * A null token, from a view not attached to a window, is skipped.
     */
    private void hideKeyboard(IBinder toke) {
        if(toke != null) {
            //获取InputMethodManager，隐藏软键盘
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(toke,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }



    /**
     * Loads an existing sign-up by id and, on code 0, fills the form through initUpdateView. Other
     * codes go to resultErrorMessage and transport failures go to connectFailure.
     */
    public void signInfo(String signId){

        mDialog = LoadDialogUtils.createLoadingDialog(this,"");

        String time = ""+System.currentTimeMillis();
        String password = Tools.getLoginUser(this).getToken()+time;
        String kk = com.aldetia.artplatform.ui.utils.EncryptUtils.md5(password);
        kk = kk.substring(0,16);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(kk))
                .build();
        com.aldetia.artplatform.ui.utils.PostRequest_Interface request = retrofit.create(com.aldetia.artplatform.ui.utils.PostRequest_Interface.class);

        Map<String, String> map = new HashMap<String, String>();
        map.put("uid",Tools.getLoginUser(this).getId());
        // The server finds the record from both the user id and the sign-up id.
        map.put("userSignId",signId);

        Gson gson = new Gson();
        String result = gson.toJson(map);
        RequestBody signBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),Tools.JsonToAesParams(result,kk));
        Call<SignInfoResult> call = request.signInfo(Tools.getLoginUser(this).getToken(),URLUtils.APP_NAME,URLUtils.AccessKeyId,URLUtils.ENV,Tools.getVersionName(this),time,Tools.getSignature(this,time),signBody);
        call.enqueue(new Callback<SignInfoResult>() {
            @Override
            public void onResponse(Call<SignInfoResult> call, Response<SignInfoResult> response) {
                // The dialog is closed before the body check, so a missing body also ends the
                // loading state.
                LoadDialogUtils.closeDialog(mDialog);
                if (response.body() == null){
                    return;
                }
                System.out.println(response.body().getData());
                    if (Integer.parseInt(response.body().getCode()) == 0){
                        System.out.println("signInfo is "+response.body().getData());
                        initUpdateView(response);

                    }else {
                        Tools.resultErrorMessage(response,NewEntryFormActivity1.this);
                    }
            }

            @Override
            public void onFailure(Call<SignInfoResult> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(NewEntryFormActivity1.this);
            }
        });

    }

    /**
     * Copies the stored sign-up into the form and fields, locks identity entry, and rebuilds the
     * certificate slots from the comma-separated URLs. It starts downloads of each certificate and
     * the face photo on worker threads.
     */
    private void initUpdateView(Response<SignInfoResult> result){
        //初始化Button的view

        picImageButton.setVisibility(View.GONE);

        // Name and id number are locked. Sex and birthday are greyed to show they come from the
        // record.
        nameText.setText(result.body().getData().getIdName());
        nameText.setEnabled(false);
        sexText.setText(result.body().getData().getIdSex());
        sexText.setTextColor(Color.LTGRAY);
        birthdayText.setText(result.body().getData().getIdBirthDay());
        birthdayText.setTextColor(Color.LTGRAY);
        idcardText.setText(result.body().getData().getIdCardNo());
        idcardText.setEnabled(false);
        locationName = result.body().getData().getProvinceName();
        cityName = result.body().getData().getCityName();
        majorName = result.body().getData().getSubjectName();
        levelName = result.body().getData().getLevelName();
        alipayUrl = result.body().getData().getAlipayUrl();
        cost = result.body().getData().getCost();

        bId = result.body().getData().getPaperId();
        // Uses the first pay way in the record's list, so the list must have at least one entry.
        payWay = (String) result.body().getData().getPayWayList().get(0);



        // With no prepare list the section is hidden. Otherwise the first entry gives the shown
        // question and its id, and info() reloads the groups for later changes.
        choiceText = findViewById(R.id.entry_form_self_selected);
        if (result.body().getData().getAppPrepareList() == null){
            RelativeLayout selectedLayout = findViewById(R.id.entry_form_self_selected_layout);
            selectedLayout.setVisibility(View.GONE);
        }else {
            RelativeLayout selectedLayout = findViewById(R.id.entry_form_self_selected_layout);
            selectedLayout.setVisibility(View.VISIBLE);
            SignInfoResult.Data.PrepareList prepareList = (SignInfoResult.Data.PrepareList) result.body().getData().getAppPrepareList().get(0);
            String choice = ""+prepareList.getQuestionName();
            choiceText.setText(choice);
            choiceExamId = ""+prepareList.getPaperQuestionId();
            info(result.body().getData().getPaperId());
        }

        orgText.setText(result.body().getData().getSignOrgName());
        teacherText.setText(result.body().getData().getTutorName());
        // Each split part goes into both lists at the same index. The server URL stands in for a
        // local path in certificateList. "a,b" gives two entries, and an empty string gives one
        // empty entry.
        String[] stringSet = result.body().getData().getCertificate().split(",");
        for (int i = 0; i<stringSet.length;i++){
            uploadCertificateList.add(stringSet[i]);
            certificateList.add(stringSet[i]);
        }
        ViewGroup.LayoutParams layoutParams = certificateLayout.getLayoutParams();
        for (int i = 0; i<uploadCertificateList.size();i++){
            // Empty entries get no slot, layout change or delete button. They stay in both lists.
            if (((String)uploadCertificateList.get(i)).equalsIgnoreCase("") ||
                    ((String)uploadCertificateList.get(i)).equalsIgnoreCase(",")){
                continue;
            }
            System.out.println("uploadCertificateList i s"+uploadCertificateList.get(i));
            // The height uses the list index, as in onActivityResult: index 2 gives 130 + 2*90 =
            // 310dp.
            layoutParams.height = Tools.dip2px(NewEntryFormActivity1.this, (i == 0)?130:(130+i*90));
            certificateLayout.setLayoutParams(layoutParams);

            // The index is copied into an effectively final local so each thread reads its own
            // slot.
            int finalJ = i;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A failed download leaves the slot empty but still laid out.
                    Bitmap bitmap = Tools.getBitmapFromURL((String)uploadCertificateList.get(finalJ));
                    if (bitmap == null) {
                        return;
                    }
                    int bitmapHeight = bitmap.getHeight();
                    int bitmapWidth = bitmap.getWidth();

                    Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth/URLUtils.ImageScale, bitmapHeight /URLUtils.ImageScale, true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ImageView)imageViewList.get(finalJ)).setImageBitmap(resultBitmap);
                        }
                    });
                }
            }).start();

            RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) ((ImageView)imageViewList.get(i)).getLayoutParams();

            imageViewParams.height = Tools.dip2px(this, 80);
            imageViewParams.width = Tools.dip2px(this, 80);

            if (i != 0){
                imageViewParams.addRule(RelativeLayout.BELOW,((ImageView)imageViewList.get(i-1)).getId());
                imageViewParams.setMargins(0,Tools.dip2px(this, 10),0,0);
            }
            ((ImageView)imageViewList.get(i)).setLayoutParams(imageViewParams);
            ((ImageView)imageViewList.get(i)).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) certificateImageButton.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW,((ImageView)imageViewList.get(i)).getId());
            lp.setMargins(0,Tools.dip2px(this, 10),0,0);
            certificateImageButton.setLayoutParams(lp);
            certificateImageButton.setText("继续上传");
            if ( i >= 4){
                certificateImageButton.setEnabled(false);
            }

            // Delete buttons are created the same way as after a local pick. Removing one later
            // works on both lists at that tag.
            if (i >= deleteButtonList.size()){
                int j=30;
                if (i != 0){
                    j = j+i*90;
                }
                createDeleteButton(i,(ImageView)imageViewList.get(i),j);
            }
        }
        addressText = result.body().getData().getDeliveryAddress();
        deliveryPhone = result.body().getData().getDeliveryPhone();
        alipayText = result.body().getData().getUserAlipayAccount();

        // uploadPicStr becomes the record's head image URL, so the required-photo check in
        // toNextOnClicked passes once it is non-null.
        picStr = "";
        uploadPicStr = result.body().getData().getHeadUrl();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Opens qDialog through the handler, because this code runs on a worker thread.
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
                Bitmap bitmap = Tools.getBitmapFromURL(uploadPicStr);
                if (bitmap == null) {
                    // On a failed download qDialog is closed and the picture slot keeps its empty
                    // layout.
                    handler.sendEmptyMessage(4);
                    return;
                }

                int bitmapHeight = bitmap.getHeight();
                int bitmapWidth = bitmap.getWidth();
                System.out.println("bitmapHeight is "+bitmapHeight+" bitmapWidth is "+bitmapWidth);
                Bitmap finalBitmap;
                if (bitmapHeight < bitmapWidth ){
                    Matrix matrix = new Matrix();
                    matrix.setRotate(-90);

                    Bitmap init_bm=Bitmap.createBitmap(bitmap, 0, 0,bitmapWidth,bitmapHeight,matrix,false);
                    // Unlike getAccountInfo, this path also divides both sides by
                    // URLUtils.ImageScale after rotating.
                    finalBitmap = Bitmap.createScaledBitmap(init_bm, bitmapHeight/URLUtils.ImageScale, bitmapWidth/URLUtils.ImageScale, false);
                }else {
                    finalBitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth/URLUtils.ImageScale, bitmapHeight /URLUtils.ImageScale, false);
                }
                // qDialog is closed before the display is posted, so the loading state ends as the
                // image appears.
                Message msg2 = new Message();
                msg2.what = 4;
                handler.sendMessage(msg2);
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        displayImage(picLayout,finalBitmap,picImageView,picImageButton);
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches the paper with its choice groups and replaces choiceGroupList. A later tap on the
     * self-selected row then opens ChoiceExamActivity with the current groups.
     */
    public void info(int paperId){
        mDialog = LoadDialogUtils.createLoadingDialog(NewEntryFormActivity1.this,"");

        String time = ""+System.currentTimeMillis();
        String password = Tools.getLoginUser(NewEntryFormActivity1.this).getToken()+time;
        String kk = com.aldetia.artplatform.ui.utils.EncryptUtils.md5(password);
        kk = kk.substring(0,16);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(kk))
                .build();
        com.aldetia.artplatform.ui.utils.PostRequest_Interface request = retrofit.create(com.aldetia.artplatform.ui.utils.PostRequest_Interface.class);

        // The map holds mixed types. isFull and isChoiceList are numbers 1, while paperId is sent
        // as a string.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid",Tools.getLoginUser(NewEntryFormActivity1.this).getId());
        map.put("isFull",1);
        map.put("paperId",""+paperId);
        map.put("isChoiceList",1);

        Gson gson = new Gson();
        String result = gson.toJson(map);
        RequestBody signBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(result,kk));
        Call<InfoResult> call = request.info(Tools.getLoginUser(NewEntryFormActivity1.this).getToken(),URLUtils.APP_NAME,URLUtils.AccessKeyId,URLUtils.ENV,Tools.getVersionName(NewEntryFormActivity1.this),time,Tools.getSignature(NewEntryFormActivity1.this,time),signBody);
        call.enqueue(new Callback<InfoResult>() {
            @Override
            public void onResponse(Call<InfoResult> call, Response<InfoResult> response) {
                LoadDialogUtils.closeDialog(mDialog);
                if (response.body() == null){
                    return;
                }
                if (Integer.parseInt(response.body().getCode()) == 0){
                    System.out.println("----------------------"+response.body().getData());
                    // Only the groups are taken from the paper data, and they replace the previous
                    // list.
                    choiceGroupList = response.body().getData().getChoiceGroupList();

                }else {
                    System.out.println("-------------------onerror");
                    Tools.resultErrorMessage(response,NewEntryFormActivity1.this);
                }
            }
            @Override
            public void onFailure(Call<InfoResult> call, Throwable t) {
                System.out.println("-------------------onFailure");
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(NewEntryFormActivity1.this);
            }

        });
    }



}
