/*
 * Collects an entry form, uploads the images the user picks to Alibaba OSS, and hands everything
 * to NewPreviewEntryFormActivity as an EntryFormModel. onCreate reads intent extras and then
 * prefills the form in one of two ways: when the "view" extra is "order" it loads an existing
 * record through signInfo and initUpdateView; otherwise getAccountInfo fills it from the account.
 * The three upload buttons set selectType and open the image selector, and onActivityResult reads
 * selectType to decide where the picked image goes. checkOSS then runs getOSS (for fresh STS
 * credentials) or uploadFile directly on a worker thread, and uploadFile's progress callback
 * stores the resulting remote URL. Every server call derives its AES key from the token plus one
 * timestamp, and the cached STS credentials live in the "userData" SharedPreferences shared by
 * checkOSS, getOSS and uploadFile.
 */
package com.aldetia.artplatform.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.aldetia.artplatform.ui.result.SignInfoResult;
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
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.donkingliang.imageselector.utils.ImageUtil;
import com.donkingliang.imageselector.utils.UriUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NewEntryFormActivity extends AppCompatActivity {

    private TimePickerView birthdayPicker;

    private OptionsPickerView sexPicker;
    private ArrayList<String> sexlist = new ArrayList<>();
    private OptionsPickerView livePicker;
    private ArrayList<String> livelist = new ArrayList<>();

    /**
     * Form fields read by toNextOnClicked; once getAccountInfo receives data it disables the
     * idcard, name, pinyin and address fields so they keep the account's values.
     */
    private TextView birthdayText;
    private TextView idcardText;
    private TextView sexText;
    private TextView orgText;
    private TextView teacherText;
    private TextView addressText;
    private EditText pinyinText;
    private EditText nameText;
    private TextView alipayText;

    /**
     * The live image group: container, preview and button are passed together to displayImage,
     * which grows the container and moves the button under the preview.
     */
    private RelativeLayout liveLayout;
    private TextView liveSelectText;
    private ImageView liveImageView;
    private AppCompatTextView liveImageButton;

    /**
     * The picture group, laid out by displayImage in the same way; its button is hidden when the
     * picture comes from the account record.
     */
    private RelativeLayout picLayout;
    private ImageView picImageView;
    private AppCompatTextView picImageButton;

    /**
     * Five certificate slots; imageViewList holds them in order, so entry i of certificateList is
     * always drawn in slot i and the add button is disabled once the fifth slot is filled.
     */
    private RelativeLayout certificateLayout;
    private ImageView certificateImageView1;
    private ImageView certificateImageView2;
    private ImageView certificateImageView3;
    private ImageView certificateImageView4;
    private ImageView certificateImageView5;
    private AppCompatTextView certificateImageButton;

    /**
     * Local file paths the user picked for the live and picture images; initUpdateView sets both
     * to "" because an existing record has only remote URLs.
     */
    private String liveStr;
    private String picStr;

    /**
     * Certificate sources in display order: local paths for new picks, remote URLs for entries
     * loaded by initUpdateView; positions match imageViewList slots and delete-button tags.
     */
    private ArrayList certificateList = new ArrayList();
    /**
     * Remote URLs of certificates, appended as each upload completes, so the order follows
     * completion and can differ from the order of certificateList.
     */
    private ArrayList uploadCertificateList = new ArrayList();
    /**
     * Maps a local certificate path to its uploaded URL so deleting by path can remove the
     * matching URL; entries loaded from a record have no mapping because their path already is the
     * URL.
     */
    private Map<String,String> uploadCertificateMap = new HashMap<>();
    private ArrayList imageViewList = new ArrayList();
    /**
     * Delete buttons created at runtime, one per filled slot in slot order; clickListener removes
     * trailing ones as the certificate count shrinks.
     */
    private ArrayList deleteButtonList = new ArrayList();

    /**
     * Loading dialog shared by checkOSS, signInfo, toNextOnClicked and handler cases 1 and 2; each
     * createLoadingDialog call replaces the reference, so only the latest dialog can be closed
     * through this field.
     */
    private Dialog mDialog;
    /**
     * 1 means live image, 2 certificate, 3 picture; it is set before the selector opens and read
     * when the result returns, and uploadFile receives it as a parameter so a later change does
     * not redirect a running upload.
     */
    private int selectType;


    /**
     * KEY_IMAGE_PATH and CAMERA_CODE serve the camera branch of onActivityResult; REQUEST_CODE is
     * the code the image selector is started with.
     */
    public static final String KEY_IMAGE_PATH = "imagePath";
    public static final int REQUEST_CODE = 2;
    public static final int CAMERA_CODE = 3;


    /**
     * orgId becomes part of every OSS object key built in uploadFile.
     */
    private String orgId;
    private int levelCode;
    private int majorCode;
    private String locationCode;
    private String cityCode;
    private String levelName;
    private String majorName;
    private String locationName;
    private String cityName;
    /**
     * bId and cost come from intent extras with a default of 0, and initUpdateView overwrites them
     * in order mode.
     */
    private int bId;
    private float cost;
    private String alipayUrl;
    private String deliveryName;
    private String deliveryPhone;

    /**
     * Remote URLs filled by the upload progress callback or by the server record; toNextOnClicked
     * refuses to continue while uploadPicStr is null.
     */
    private String uploadLiveStr;
    private String uploadPicStr;

    /**
     * Set only in the camera branch of onActivityResult.
     */
    private String base64;
    /**
     * Id of the record being edited in order mode; it stays null otherwise and is still passed to
     * EntryFormModel.setId.
     */
    private String userSignId;
    private boolean isCanOthers;

    /**
     * Value of the "view" extra; "order", compared without regard to case, selects the edit flow
     * and is passed on to the preview screen.
     */
    private String witchView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_entry_form);

        // A missing String extra gives null and a missing int or float extra gives the default of
        // 0, so the names used in getAccountInfo and toNextOnClicked may be null.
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
        cost = intent.getFloatExtra("cost",0);

        alipayUrl = intent.getStringExtra("alipayUrl");

        isCanOthers = intent.getBooleanExtra("isCanOthers",true);
        System.out.println("isCanOthers is " + isCanOthers);

        ImageSelector.preload(this);


        birthdayText = (TextView)findViewById(R.id.entry_form_birthday);
        idcardText = (TextView) findViewById(R.id.entry_form_idcard);
        // The id card field accepts numeric input only.
        idcardText.setInputType(InputType.TYPE_CLASS_NUMBER);

        sexText = (TextView)findViewById(R.id.entry_form_sex);
        pinyinText = (EditText) findViewById(R.id.entry_form_pinyin);
        nameText = (EditText) findViewById(R.id.entry_form_name);

        orgText = (TextView)findViewById(R.id.entry_form_org);
        teacherText = (TextView)findViewById(R.id.entry_form_teacher);
        addressText = (TextView)findViewById(R.id.entry_form_address);
        alipayText = (TextView) findViewById(R.id.entry_form_alipay);

        liveSelectText = (TextView)findViewById(R.id.entry_form_live_select);
        liveLayout = findViewById(R.id.entry_form_live_layout);
        liveImageView = findViewById(R.id.entry_form_live_image);
        liveImageButton = findViewById(R.id.entry_form_live_button);

        picLayout = (RelativeLayout)findViewById(R.id.entry_form_pic_layout);
        picImageView = (ImageView)findViewById(R.id.entry_form_pic_image);
        picImageButton = (AppCompatTextView)findViewById(R.id.entry_form_pic_button);

        certificateLayout = (RelativeLayout)findViewById(R.id.entry_form_certificate_layout);
        // Slots start INVISIBLE rather than GONE, so they keep their place for the BELOW rules
        // that later stack them.
        certificateImageView1 = (ImageView)findViewById(R.id.entry_form_certificate_image1);
        certificateImageView1.setVisibility(View.INVISIBLE);
        certificateImageView2 = (ImageView)findViewById(R.id.entry_form_certificate_image2);
        certificateImageView2.setVisibility(View.INVISIBLE);
        certificateImageView3 = (ImageView)findViewById(R.id.entry_form_certificate_image3);
        certificateImageView3.setVisibility(View.INVISIBLE);
        certificateImageView4 = (ImageView)findViewById(R.id.entry_form_certificate_image4);
        certificateImageView4.setVisibility(View.INVISIBLE);
        certificateImageView5 = (ImageView)findViewById(R.id.entry_form_certificate_image5);
        certificateImageView5.setVisibility(View.INVISIBLE);

        // Insertion order defines the slot index used in every certificate loop.
        imageViewList.add(certificateImageView1);
        imageViewList.add(certificateImageView2);
        imageViewList.add(certificateImageView3);
        imageViewList.add(certificateImageView4);
        imageViewList.add(certificateImageView5);

        certificateImageButton = (AppCompatTextView)findViewById(R.id.entry_form_certificate_button);

        witchView = intent.getStringExtra("view");
        System.out.println("view is " + witchView);

        // Any value other than "order", or no "view" extra at all, takes the account-prefill path.
        if(witchView != null){
            if(witchView.equalsIgnoreCase("order")){
                EntryFormModel entryFormModel = (EntryFormModel)getIntent().getSerializableExtra("entryFormModel");
                // Concatenating with "" turns the record id into the String that signInfo and the
                // model expect.
                userSignId = "" + entryFormModel.getId();
                signInfo(userSignId);
            }else {
                getAccountInfo();
            }
        }else{
            getAccountInfo();
        }
    }

    /**
     * The AES key is the first 16 characters of the md5 string of token plus timestamp t; the same
     * t is sent as a header and passed to getSignature, so key, header and signature all come from
     * one instant.
     */
    public void getAccountInfo(){
        long time = System.currentTimeMillis();
        String t = "" + time;
        String risStr = Tools.getLoginUser(this).getToken() + t;
        String md5Str = EncryptUtils.md5(risStr);
        String aesKey = md5Str.substring(0,16);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                // 设置使用自定义CustomGsonConverterFactory解析(数据加解密)
                .addConverterFactory(CustomGsonConverterFactory.create(aesKey))
                .build();
        // 创建网络请求接口实例
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        // The plain body is {"uid": <user id>}, which Tools.JsonToAesParams encrypts with aesKey
        // before it is wrapped in a JSON request body.
        Map<String,Object> maps = new HashMap<>();
        maps.put("uid", Tools.getLoginUser(this).getId());
        Gson gson = new Gson();
        String json = gson.toJson(maps);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),Tools.JsonToAesParams(json, aesKey));
        retrofit2.Call<AccountInfoResult> call =  request.accountInfo(Tools.getLoginUser(this).getToken(),URLUtils.APP_NAME,URLUtils.AccessKeyId,URLUtils.ENV,Tools.getVersionName(this),t,Tools.getSignature(this,t), body);
        call.enqueue(new retrofit2.Callback<AccountInfoResult>() {
            @Override
            public void onResponse(Call<AccountInfoResult> call, final Response<AccountInfoResult> response) {
                // With no body or no data the form stays editable and empty, and no error is
                // shown.
                if (response.body() == null || response.body().getData() == null) {
                    return;
                }
                System.out.println("-----------  " + response.body().toString());
                // The account picture is used as is, so its upload button is hidden, and the
                // identity fields are locked, with their text colour set back to black.
                picImageButton.setVisibility(View.GONE);
                idcardText.setEnabled(false);
                idcardText.setTextColor(getResources().getColor(R.color.black));
                nameText.setEnabled(false);
                nameText.setTextColor(getResources().getColor(R.color.black));
                pinyinText.setEnabled(false);
                pinyinText.setTextColor(getResources().getColor(R.color.black));
                addressText.setEnabled(false);
                addressText.setTextColor(getResources().getColor(R.color.black));

                idcardText.setText(response.body().getData().getIdCardNo());
                nameText.setText(response.body().getData().getIdName());
                pinyinText.setText(response.body().getData().getIdNamePinyin());
                sexText.setText(response.body().getData().getIdSex());
                birthdayText.setText(response.body().getData().getIdBirthDay());

                // The location text comes from intent extras, so missing extras show as "null
                // null" through string concatenation.
                liveSelectText.setText(locationName + " " + cityName);

                addressText.setText(response.body().getData().getDeliveryAddress());
                deliveryName = response.body().getData().getDeliveryName();
                deliveryPhone = response.body().getData().getDeliveryPhone();

                // Taking the account's face URL satisfies the picture requirement in
                // toNextOnClicked without any new upload.
                uploadPicStr = response.body().getData().getFaceUrl();
                // The bitmap is fetched on a worker thread and only the view update is posted back
                // with runOnUiThread.
                final Thread thread = new Thread(new Runnable() {
                    public void run(){
                        int bitmapWidth;
                        int bitmapHeight;
                        Bitmap bitmap = Tools.getBitmapFromURL(uploadPicStr);
                        if (bitmap == null) {
                            return;
                        }
                        bitmapHeight = bitmap.getHeight();
                        bitmapWidth = bitmap.getWidth();
                        System.out.println("bitmapHeight is " + bitmapHeight + " bitmapWidth is " + bitmapWidth);
                        Bitmap finalBitmap;
                        // A landscape bitmap is turned to portrait: a 400x300 image rotated by -90
                        // becomes 300x400, and scaling to (height, width) = (300, 400) keeps that
                        // size.
                        if(bitmapHeight < bitmapWidth){
                            Matrix matrix = new Matrix();
                            matrix.setRotate(-90);
                            // 创建新的图片
                            Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                    bitmapWidth, bitmapHeight, matrix, false);
                            finalBitmap = Bitmap.createScaledBitmap(rotateBitmap,bitmapHeight,bitmapWidth,false);
                        }else{
                            // A portrait bitmap is copied at its own size without rotation.
                            finalBitmap = Bitmap.createScaledBitmap(bitmap,bitmapWidth,bitmapHeight,false);
                        }
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                displayImage(picLayout,finalBitmap,picImageView,picImageButton);
                            }
                        });
                    }
                });
                thread.start();
            }

            @Override
            public void onFailure(Call<AccountInfoResult> call, Throwable t) {
                //如果连接出问题 也会执行这个
            }
        });
    }

    /**
     * Hides the soft keyboard using the decor view's window token with flags 0.
     */
    public void hideKeyborad() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
                .getWindowToken(), 0);
    }

    /**
     * Closes this screen without setting a result.
     */
    public void backBtnClicked(View v) {
        super.finish();
    }

    /**
     * Formats as four-digit year, two-digit month and two-digit day, using the default time zone
     * of SimpleDateFormat.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }


    /**
     * Each upload handler only records which target the next selection belongs to;
     * onActivityResult does the rest.
     */
    public void uploadLive(View view){
        selectType = 1;
        openImageSelector();
    }

    public void uploadCertificate(View view){
        selectType = 2;
        openImageSelector();
    }

    public void uploadPic(View view){
        selectType = 3;
        openImageSelector();
    }


    /**
     * Opens a single-image selector with camera and preview enabled; the result returns to
     * onActivityResult with REQUEST_CODE.
     */
    public void openImageSelector(){
        ImageSelector.builder()
                .useCamera(true)
                .setSingle(true)
                .canPreview(true)
                .start(this, REQUEST_CODE);
    }

    /**
     * Grows the container to 130dp, sizes the preview to 80x80dp and anchors the button 10dp below
     * it; all sizes are converted with Tools.dip2px.
     */
    public void displayImage(RelativeLayout layout, Bitmap bitmap, ImageView imageView, AppCompatTextView button){
        ViewGroup.LayoutParams paramsLayout = layout.getLayoutParams();
        paramsLayout.height = Tools.dip2px(this,130);
        layout.setLayoutParams(paramsLayout);

        Bitmap bitmapShow = bitmap;
        imageView.setImageBitmap(bitmapShow);
        ViewGroup.LayoutParams paramsImage = imageView.getLayoutParams();
        paramsImage.height = Tools.dip2px(this,80);
        paramsImage.width = Tools.dip2px(this,80);
        imageView.setLayoutParams(paramsImage);

        RelativeLayout.LayoutParams ButtonParams = (RelativeLayout.LayoutParams)button.getLayoutParams();
        // The BELOW rule uses imageView.getId(), so the preview needs an id from the layout for
        // the button to move.
        ButtonParams.addRule(RelativeLayout.BELOW,imageView.getId());;
        ButtonParams.setMargins(0,Tools.dip2px(this,10),0,0);
        button.setLayoutParams(ButtonParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection brings back null data and is ignored, which leaves selectType as
        // it was.
        if (requestCode == REQUEST_CODE && data != null) {
            // The selector runs in single mode, so only the first path of "select_result" is used.
            ArrayList<String> selectdata = data.getStringArrayListExtra("select_result");

            Bitmap bitmapImage = ImageUtil.getBitmapFromUri(this, UriUtils.getImageContentUri(this,selectdata.get(0)));
            int bitmapWidth;
            int bitmapHeight;
            bitmapHeight = bitmapImage.getHeight();
            bitmapWidth = bitmapImage.getWidth();

            System.out.println("bitmapHeight is " + bitmapHeight + " bitmapWidth is " + bitmapWidth);
            Bitmap resultBitmap;
            // The bitmap is only for display, while checkOSS uploads the original file at that
            // path. For a 4000x3000 pick and a scale of 4, rotation gives 3000x4000 and scaling
            // gives 750x1000; integer division truncates.
            if(bitmapHeight < bitmapWidth){//如果图片横着拍摄方向就会为-90
                Matrix matrix = new Matrix();
                matrix.setRotate(-90);
                // 创建新的图片
                Bitmap rotateBitmap = Bitmap.createBitmap(bitmapImage, 0, 0,
                        bitmapWidth, bitmapHeight, matrix, false);
                resultBitmap = Bitmap.createScaledBitmap(rotateBitmap,bitmapHeight/ URLUtils.ImageScale,bitmapWidth/URLUtils.ImageScale,false);
            }else{
                resultBitmap = Bitmap.createScaledBitmap(bitmapImage,bitmapWidth/URLUtils.ImageScale,bitmapHeight/URLUtils.ImageScale,false);
            }

            if(selectType == 1){
                liveStr = selectdata.get(0);
                // Appending currentTimeMillis to the object name gives each selection its own key,
                // so re-picking does not overwrite an earlier upload.
                checkOSS(this, selectdata.get(0),"live" + System.currentTimeMillis(),selectType);
                displayImage(liveLayout,resultBitmap,liveImageView,liveImageButton);
            }else if(selectType == 3){
                picStr = selectdata.get(0);
                EncryptUtils.bitmapToBase64(resultBitmap);
                checkOSS(this, selectdata.get(0),"pic" + System.currentTimeMillis(),selectType);
                displayImage(picLayout,resultBitmap,picImageView,picImageButton);
            }else if(selectType == 2){
                // The path is appended and its upload started before layout, so uploadFile's
                // contains(path) check finds it when the upload completes.
                certificateList.add(selectdata.get(0));
                checkOSS(this, selectdata.get(0),"certificate" + System.currentTimeMillis(),selectType);
                ViewGroup.LayoutParams paramsLayout = certificateLayout.getLayoutParams();
                // Every slot is laid out again from slot 0 on each pick; the container height ends
                // at 130 + i*90 dp for the last index, for example 310dp with three certificates
                // (i = 2).
                for(int i = 0;i < certificateList.size();i++){
                    if(i == 0){
                        paramsLayout.height = Tools.dip2px(this,130);
                    }else{
                        paramsLayout.height = Tools.dip2px(this,130 + i*90);
                    }
                    certificateLayout.setLayoutParams(paramsLayout);

                    // showCertificate reloads the bitmap for each slot from its path rather than
                    // reusing resultBitmap.
                    showCertificate((ImageView)imageViewList.get(i),(String)certificateList.get(i));

                    RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams)((ImageView)imageViewList.get(i)).getLayoutParams();
                    paramsImage.height = Tools.dip2px(this,80);
                    paramsImage.width = Tools.dip2px(this,80);
                    // Slots after the first are stacked below the previous slot with a 10dp gap.
                    if(i != 0){
                        paramsImage.addRule(RelativeLayout.BELOW,((ImageView)imageViewList.get(i - 1)).getId());
                        paramsImage.setMargins(0,Tools.dip2px(this,10),0,0);;
                    }
                    ((ImageView)imageViewList.get(i)).setLayoutParams(paramsImage);
                    ((ImageView)imageViewList.get(i)).setVisibility(View.VISIBLE);

                    // The add button is re-anchored in each pass, so after the loop it sits below
                    // the newest slot.
                    RelativeLayout.LayoutParams paramsButton = (RelativeLayout.LayoutParams)certificateImageButton.getLayoutParams();
                    paramsButton.addRule(RelativeLayout.BELOW,((ImageView)imageViewList.get(i)).getId());
                    paramsButton.setMargins(0,Tools.dip2px(this,10),0,0);;
                    certificateImageButton.setLayoutParams(paramsButton);
                    certificateImageButton.setText("继续上传");
                    // i >= 4 means the fifth and last slot is filled, so no further certificate
                    // can be added.
                    if(i >= 4){
                        certificateImageButton.setEnabled(false);
                    }

                    // Only slots without a delete button get one, which stops repeated passes from
                    // creating duplicates; the top margin 30 + i*90 dp puts button i beside slot
                    // i, for example 210dp for i = 2.
                    if(i >= deleteButtonList.size()){
                        if(i == 0){
                            createDeleteButton(i,(ImageView)imageViewList.get(i),30);
                        }else{
                            createDeleteButton(i,(ImageView)imageViewList.get(i),30 + i*90);
                        }
                    }
                }
            }
        } else if (requestCode == CAMERA_CODE && data != null) {
            // The camera result carries a file path, which is decoded and kept as base64; if the
            // file cannot be opened the stack trace is printed and base64 stays unchanged.
            String imagePath = data.getStringExtra(KEY_IMAGE_PATH);
            Uri uri = Uri.fromFile(new File(imagePath));
            Bitmap bm = null;
            try {
                bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                base64 = EncryptUtils.bitmapToBase64(bm);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            System.out.println("拍照完成");
        }
    }

    /**
     * The tag stores the slot index at creation time. clickListener uses it as the position to
     * remove from certificateList.
     */
    public void createDeleteButton(int index,ImageView imageView,int height){
        TextView textView = new TextView(this);
        textView.setBackgroundResource(R.drawable.red_shape);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setText("删除");
        textView.setTag(index);
        // The button is 80dp wide and placed to the right of its slot; the top margin is converted
        // to dp, but the left margin of 40 is in raw pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Tools.dip2px(this,80),RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF,imageView.getId());
        params.setMargins(40,Tools.dip2px(this,height),0,0);
        textView.setLayoutParams(params);
        // Adding to deleteButtonList in creation order keeps list index equal to slot index, which
        // clickListener relies on when it removes trailing buttons.
        certificateLayout.addView(textView);
        deleteButtonList.add(textView);
        clickListener(textView);
        System.out.println("deleteButtonList size is " + deleteButtonList.size());
    }

    /**
     * After a deletion, the remaining paths shift down into slots 0..n-1, and slots and delete
     * buttons beyond n are hidden. Removing only trailing buttons keeps each surviving button's
     * tag equal to its slot position.
     */
    public void clickListener(TextView textView){
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                System.out.println("((TextView)arg0) is " + ((TextView)arg0).getTag());
                // The tag is cast to int so that List.remove(int) removes by position, not by
                // object. The matching uploaded URL is then removed by value.
                Object removed = certificateList.remove((int)((TextView)arg0).getTag());
                // If the upload of the removed path has not finished, the map has no entry and
                // nothing is removed here; the later completion is then dropped by the
                // contains(path) check in uploadFile.
                uploadCertificateList.remove(uploadCertificateMap.containsKey(removed) ? uploadCertificateMap.get(removed) : removed);
                System.out.println("certificateList list size is " + certificateList.size());
                // All five slots are visited, not just the remaining ones, so every trailing slot
                // is collapsed.
                for(int i = 0;i < imageViewList.size();i++){
                    ImageView imageView = (ImageView) imageViewList.get(i);
                    // Surviving slots redraw from their shifted paths, so slot i shows what used
                    // to be slot i+1.
                    if(i < certificateList.size()){
                        showCertificate(imageView,(String)certificateList.get(i));
                    }else{
                        // Unused slots become invisible with zero size, and the BELOW rule clamps
                        // the index at 0 for the first slot, so the stack stays attached.
                        imageView.setVisibility(View.INVISIBLE);
                        RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
                        paramsImage.height = Tools.dip2px(NewEntryFormActivity.this,0);
                        paramsImage.width = Tools.dip2px(NewEntryFormActivity.this,0);
                        paramsImage.addRule(RelativeLayout.BELOW,((ImageView)imageViewList.get(i -1 >= 0 ? i -1 : 0)).getId());
                        paramsImage.setMargins(0,0,0,0);
                        imageView.setLayoutParams(paramsImage);

                        // Removing at i while the loop continues works because normally only one
                        // button exceeds the new count after a single deletion.
                        if(i < deleteButtonList.size()){
                            ((TextView) deleteButtonList.get(i)).setVisibility(View.INVISIBLE);
                            deleteButtonList.remove(i);
                        }

                        ViewGroup.LayoutParams paramsLayout = certificateLayout.getLayoutParams();
                        // Height is 30dp plus 20dp when empty plus 100dp per remaining button: 0
                        // left gives 50dp and 2 left gives 230dp.
                        paramsLayout.height = Tools.dip2px(NewEntryFormActivity.this,30 + (deleteButtonList.size() == 0 ? 20:0) + deleteButtonList.size()*100);
                        certificateLayout.setLayoutParams(paramsLayout);

                        if(deleteButtonList.size() == 0){
                            certificateImageButton.setText("上传照片");
                        }
                        // At most four certificates remain after a deletion, so adding is allowed
                        // again.
                        certificateImageButton.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Requires non-empty name, pinyin, sex, birthday, id card, address and alipay text plus a
     * non-null uploadPicStr; the live image, organisation, teacher and certificates are optional.
     * uploadPicStr only becomes non-null once a picture upload completes or a server URL is
     * loaded.
     */
    public void toNextOnClicked(View view){
        mDialog = LoadDialogUtils.createLoadingDialog(this, "生成预览...");
        EntryFormModel model = new EntryFormModel();
        if(!nameText.getText().toString().isEmpty() && !pinyinText.getText().toString().isEmpty() && !sexText.getText().toString().isEmpty() && !birthdayText.getText().toString().isEmpty()
            && !idcardText.getText().toString().isEmpty() && !addressText.getText().toString().isEmpty() && !alipayText.getText().toString().isEmpty() && uploadPicStr != null){

            model.setName(nameText.getText().toString());
            model.setPinyin(pinyinText.getText().toString());
            model.setSex(sexText.getText().toString());
            model.setBirthday(birthdayText.getText().toString());
            model.setIdcard(idcardText.getText().toString());

            model.setbId(bId);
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
            // Both the local certificate sources and their uploaded URLs are placed in the model
            // for the preview screen.
            model.setCertificate(certificateList);
            model.setAdress(addressText.getText().toString());
            model.setPic(picStr);
            model.setUploadLive(uploadLiveStr);
            model.setUploadPic(uploadPicStr);
            model.setUploadCertificate(uploadCertificateList);
            model.setCost(cost);
            model.setAlipayUrl(alipayUrl);

            model.setAlipay(alipayText.getText().toString());
            model.setDeliveryName(deliveryName);
            model.setPhone(deliveryPhone);

            Intent intent = new Intent();

            intent.setClass(this,NewPreviewEntryFormActivity.class);
            // The model travels as a Serializable extra, the same way onCreate reads it back with
            // getSerializableExtra.
            intent.putExtra("entryFormModel", model);

            if(witchView != null){
                if(witchView.equalsIgnoreCase("order")){
                    intent.putExtra("view", "order");
                }
            }

            startActivity(intent);
            // The loading dialog closes as soon as the preview activity is started, so it only
            // covers building the model.
            LoadDialogUtils.closeDialog(mDialog);
        }else{
            LoadDialogUtils.closeDialog(mDialog);
            Tools.showToast(this,"请填写必填信息");
        }
    }


    /**
     * Shows the upload dialog, then either refreshes STS credentials through getOSS or uploads
     * with the cached ones; both run on a new thread. If the user id is empty, no upload is
     * started.
     */
    public void checkOSS(Context context, String path, String idCode, int selectType){
        mDialog = LoadDialogUtils.createLoadingDialog(this, "上传中...");
        if(!Tools.getLoginUser(context).getId().isEmpty()){
            // Credentials cached by getOSS are read back here, with an empty string for any key
            // not yet stored.
            SharedPreferences prefs = context.getSharedPreferences("userData", 0);
            final String accessKeyId = prefs.getString("accessKeyId","");
            final  String accessKeySecret = prefs.getString("accessKeySecret","");
            final String expiration = prefs.getString("expiration","");
            prefs.getString("requestId","");
            final String securityToken = prefs.getString("securityToken","");
            System.out.println("expiration is " + expiration);
            System.out.println("dateToString is " + DateTools.dateToString(expiration));
            long time = System.currentTimeMillis();
            String t = "" + time;
            // The current time is compared with the long that DateTools.dateToString returns for
            // the cached expiration; a later current time counts as expired and triggers a
            // refresh.
            if((Long.parseLong(t) > DateTools.dateToString(expiration))){
                final Thread thread = new Thread(new Runnable() {
                    public void run(){
                        getOSS(context, path,idCode,selectType);
                    }
                });
                thread.start();
            }else {
                final Thread thread = new Thread(new Runnable() {
                    public void run(){
                        System.out.println("checkOSS is " + path);
                        uploadFile(NewEntryFormActivity.this,accessKeyId,accessKeySecret,securityToken,orgId,path,idCode,selectType);
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * Runs on a worker thread started by checkOSS; it checks the token and then sends the same
     * encrypted uid request as getAccountInfo, this time to stsInfo.
     */
    public void getOSS(Context context, String path, String idCode, int selectType){
        System.out.println("usermodel is " + Tools.getLoginUser(context));
        Tools.checkTokenExpiry(context);

        long time = System.currentTimeMillis();
        String t = "" + time;
        String risStr = Tools.getLoginUser(context).getToken() + t;
        String md5Str = EncryptUtils.md5(risStr);
        String aesKey = md5Str.substring(0,16);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                // 设置使用自定义CustomGsonConverterFactory解析(数据加解密)
                .addConverterFactory(CustomGsonConverterFactory.create(aesKey))
                .build();
        // 创建网络请求接口实例
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String,Object> maps = new HashMap<>();
        maps.put("uid", Tools.getLoginUser(context).getId());

        Gson gson = new Gson();
        String json = gson.toJson(maps);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),Tools.JsonToAesParams(json, aesKey));

        System.out.println("getSignature(context,time) is " + Tools.getSignature(context,t));
        retrofit2.Call<StsInfoResult> call =  request.stsInfo(Tools.getLoginUser(context).getToken(),URLUtils.APP_NAME,URLUtils.AccessKeyId,URLUtils.ENV,Tools.getVersionName(context),t, Tools.getSignature(context,t), body);
        call.enqueue(new retrofit2.Callback<StsInfoResult>() {
            public void onResponse(Call<StsInfoResult> call, final Response<StsInfoResult> response) {
                // Every failure branch goes through uploadFailed, which closes the dialog and
                // shows a toast on the UI thread.
                if (response.body() == null) {
                    uploadFailed();
                    return;
                }
                // On code 0 the credentials, bucket, endpoint and URL prefix are cached; commit
                // writes them synchronously before uploadFile reads bucket, endpoint and url back
                // from the same preferences.
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    final Thread thread = new Thread(new Runnable() {
                        public void run(){
                            System.out.println("getOSS is " + response.body().getData());
                            SharedPreferences prefs = context.getSharedPreferences("userData", 0);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("accessKeyId",response.body().getData().getAccessKeyId());
                            editor.putString("accessKeySecret", response.body().getData().getAccessKeySecret());
                            editor.putString("expiration", response.body().getData().getExpiration());
                            editor.putString("requestId", response.body().getData().getRequestId());
                            editor.putString("securityToken", response.body().getData().getSecurityToken());

                            editor.putString("bucket", response.body().getData().getBucket());
                            editor.putString("endpoint", response.body().getData().getEndpoint());
                            editor.putString("url", response.body().getData().getUrl());
                            editor.commit();

                            uploadFile(NewEntryFormActivity.this,response.body().getData().getAccessKeyId(),response.body().getData().getAccessKeySecret(),response.body().getData().getSecurityToken(),orgId,path,idCode,selectType);
                        }
                    });
                    // uploadFile blocks until the multipart upload ends, so it runs on its own
                    // thread rather than inside the Retrofit callback.
                    thread.start();
                } else if (Integer.parseInt(response.body().getCode()) == 4) {
                    System.out.println("加密错误");
                    uploadFailed();
                } else if (Integer.parseInt(response.body().getCode()) == 2) {
                    Tools.getToken(context);
                    System.out.println("token错误");
                    uploadFailed();
                } else if (Integer.parseInt(response.body().getCode()) == 3) {
                    System.out.println("token过期");
                    Tools.getToken(context);
                    uploadFailed();
                }
            }

            public void onFailure(Call<StsInfoResult> call, Throwable t) {
                uploadFailed();
            }
        });
    }


    /**
     * Blocks on the calling thread; endpoint, bucket and URL prefix come from the values getOSS
     * cached, falling back to URLUtils constants when none are stored.
     */
    public void uploadFile(Context context, String accessKeyId, String accessKeySecret, String securityToken, String orgId, String path, String idCode, int selectType){
        SharedPreferences prefs = context.getSharedPreferences("userData", 0);
        final String endpoint = prefs.getString("endpoint",URLUtils.ENDPOINT);
        final String bucket = prefs.getString("bucket", URLUtils.BUCKET);
        final String ossurl = prefs.getString("url", URLUtils.OSSURL);

        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        //设置连接超时
        conf.setConnectionTimeout(60 * 1000);
        //设置socket超时
        conf.setSocketTimeout(60 * 1000);
        //设置最大并发请求数
        conf.setMaxConcurrentRequest(5);
        //设置失败请求重试次数
        conf.setMaxErrorRetry(10);


        OSS oss = new OSSClient(context, endpoint, credentialProvider, conf);
        final ObjectMetadata metadata = new ObjectMetadata();
        // The header asks OSS to make the object public-read, so the URL built from ossurl can be
        // opened directly.
        metadata.setHeader("x-oss-object-acl", "public-read");
        // The key is artPlatform/<orgId>/<user id>/<idCode>.jpg, for example
        // artPlatform/7/42/live1234.jpg, and the local file at path is the source.
        MultipartUploadRequest request = new MultipartUploadRequest(bucket, "artPlatform/" + orgId + "/" + Tools.getLoginUser(context).getId() + "/" + idCode + ".jpg", path, metadata);
        // With 1 MiB parts, a 3.5 MiB file is sent in 4 parts.
        request.setPartSize(1 * 1024 * 1024);
        request.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                System.out.println("[testMultipartUpload] - " + currentSize + " " + totalSize);
                // Completion is detected when progress reaches the total size, and the public URL
                // is built from the ossurl prefix plus the same object key used in the request.
                if (currentSize >= totalSize) {
                    final String objectKey = ossurl + "/" + "artPlatform/" + orgId + "/" + Tools.getLoginUser(context).getId() + "/" + idCode + ".jpg";
                    System.out.println("上传完成-------------------finished®");
                    if(selectType == 1){
                        uploadLiveStr = objectKey;
                        System.out.println("uploadLiveStr is " + uploadLiveStr);
                    }else if(selectType == 3){
                        uploadPicStr = objectKey;
                        System.out.println("uploadPicStr is " + uploadPicStr);
                    }else if(selectType == 2){
                        // A certificate deleted before its upload finished is no longer in
                        // certificateList, so its URL is not recorded; the map entry lets a later
                        // deletion find the URL by path.
                        if(certificateList.contains(path)){
                            uploadCertificateList.add(objectKey);
                            uploadCertificateMap.put(path, objectKey);
                        }
                        System.out.println("uploadCertificateList size is " + uploadCertificateList.size());
                        for(int i = 0;i < uploadCertificateList.size();i++){
                            System.out.println("uploadPicStr is " + uploadCertificateList.get(i));
                        }
                    }
                    // Closes whichever dialog mDialog refers to when the upload ends.
                    LoadDialogUtils.closeDialog(mDialog);
                }
            }
        });
        try {
            // The result is only printed; the stored URLs come from the progress callback.
            CompleteMultipartUploadResult result = oss.multipartUpload(request);
            System.out.println("result is " + result);

        } catch (ClientException e) {
            e.printStackTrace();
            uploadFailed();
        } catch (ServiceException e) {
            e.printStackTrace();
            uploadFailed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each ACTION_DOWN the keyboard hides when an EditText has focus and the touch lands
        // outside it; the event is always passed on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }
    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Coordinates use strict comparisons, so a touch exactly on the field's edge counts as
        // outside. For a field at left 100, top 200, sized 300x50, it is inside only when
        // 100<x<400 and 200<y<250.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }
    /**
     * 获取InputMethodManager，隐藏软键盘
     * @param token
     */
    private void hideKeyboard(IBinder token) {
        // A null token, such as when no view has focus, skips the call; HIDE_NOT_ALWAYS is the
        // flag passed to the input method.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Callers include worker threads in uploadFile and getOSS, so the dialog and toast are posted
     * to the UI thread.
     */
    private void uploadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.showToast(NewEntryFormActivity.this, "上传失败");
            }
        });
    }

    /**
     * First tries the path as a local image through a content URI; when no bitmap comes back, such
     * as for a remote URL from a loaded record, it downloads the image on a worker thread. Both
     * ways scale by ImageScale with filtering.
     */
    private void showCertificate(final ImageView imageView, final String path) {
        Bitmap bitmap = ImageUtil.getBitmapFromUri(this, UriUtils.getImageContentUri(this, path));
        if (bitmap != null) {
            imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/URLUtils.ImageScale, bitmap.getHeight()/URLUtils.ImageScale, true));
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                Bitmap urlBitmap = Tools.getBitmapFromURL(path);
                if (urlBitmap == null) {
                    return;
                }
                final Bitmap result = Bitmap.createScaledBitmap(urlBitmap, urlBitmap.getWidth()/URLUtils.ImageScale, urlBitmap.getHeight()/URLUtils.ImageScale, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Adds userSignId to the encrypted uid body; the loading dialog closes on every response and
     * failure before the result is handled.
     */
    public void signInfo(String userSignId){
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        long time = System.currentTimeMillis();
        String t = "" + time;

        String risStr = Tools.getLoginUser(this).getToken() + t;
        String md5Str = EncryptUtils.md5(risStr);
        String aesKey = md5Str.substring(0,16);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                // 设置使用自定义CustomGsonConverterFactory解析(数据加解密)
                .addConverterFactory(CustomGsonConverterFactory.create(aesKey))
                .build();
        // 创建网络请求接口实例
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String,Object> maps = new HashMap<>();
        maps.put("uid", Tools.getLoginUser(this).getId());
        maps.put("userSignId",userSignId);

        Gson gson = new Gson();
        String json = gson.toJson(maps);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),Tools.JsonToAesParams(json, aesKey));
        retrofit2.Call<SignInfoResult> call =  request.signInfo(Tools.getLoginUser(this).getToken(),URLUtils.APP_NAME,URLUtils.AccessKeyId,URLUtils.ENV,Tools.getVersionName(this),t,Tools.getSignature(this,t),body);
        call.enqueue(new retrofit2.Callback<SignInfoResult>() {
            @Override
            public void onResponse(Call<SignInfoResult> call, Response<SignInfoResult> response) {
                LoadDialogUtils.closeDialog(mDialog);
                if (response.body() == null) {
                    return;
                }
                System.out.println(response.body().getData());
                // Only code 0 fills the form; any other code is reported through
                // Tools.resultErrorMessage.
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    System.out.println("signInfo is " + response.body().getData());
                    initUpdateView(response);
                } else {
                    //有错误
                    Tools.resultErrorMessage(response,NewEntryFormActivity.this);
                }
            }

            @Override
            public void onFailure(Call<SignInfoResult> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(NewEntryFormActivity.this);
            }
        });
    }

    /**
     * Runs on the UI thread from signInfo; it fills the form from the saved record and overwrites
     * the names, cost and bId that came from intent extras.
     */
    private void initUpdateView(final Response<SignInfoResult> response) {

        nameText.setText(response.body().getData().getIdName());
        pinyinText.setText(response.body().getData().getIdNamePinyin());
        sexText.setText(response.body().getData().getIdSex());
        birthdayText.setText(response.body().getData().getIdBirthDay());
        idcardText.setText(response.body().getData().getIdCardNo());

        locationName = response.body().getData().getProvinceName();
        cityName = response.body().getData().getCityName();
        majorName = response.body().getData().getSubjectName();
        levelName = response.body().getData().getLevelName();
        alipayUrl = response.body().getData().getAlipayUrl();
        cost = response.body().getData().getCost();


        bId = response.body().getData().getPaperId();

        // The record has only a remote URL for the live image, so the local path is cleared and
        // the URL goes straight into uploadLiveStr.
        liveStr = "";
        uploadLiveStr = response.body().getData().getTemporaryResidence();

        orgText.setText(response.body().getData().getSignOrgName());
        teacherText.setText(response.body().getData().getTutorName());

        // Both lists receive the same URLs, so deleting by value in clickListener works without
        // map entries; "a.jpg,b.jpg" gives two entries, and an empty string gives one empty entry.
        String[] array = response.body().getData().getCertificate().split(",");
        for(int i = 0;i < array.length;i++){
            uploadCertificateList.add(array[i]);
            certificateList.add(array[i]);
        }

        ViewGroup.LayoutParams paramsLayout = certificateLayout.getLayoutParams();
        for(int i = 0;i < uploadCertificateList.size();i++){
            // Empty or "," entries get no slot, delete button or download, but their index is
            // still counted by i.
            if(!((String)uploadCertificateList.get(i)).equalsIgnoreCase("") &&  !((String)uploadCertificateList.get(i)).equalsIgnoreCase(",")){
                System.out.println("uploadCertificateList i s" + uploadCertificateList.get(i));
                if(i == 0){
                    paramsLayout.height = Tools.dip2px(this,130.0f);
                }else{
                    paramsLayout.height = Tools.dip2px(this,130 + i*90);
                }
                certificateLayout.setLayoutParams(paramsLayout);
                // The loop index is copied into a final local so each download thread writes its
                // bitmap into its own slot.
                final int index = i;
                final Thread thread = new Thread(new Runnable() {
                    public void run(){
                        final Bitmap bitmap = Tools.getBitmapFromURL((String) uploadCertificateList.get(index));
                        if (bitmap == null) {
                            return;
                        }
                        int bitmapCertificateHeight = bitmap.getHeight();
                        int bitmapCertificateWidth = bitmap.getWidth();
                        final Bitmap resultCertificateBitmap = Bitmap.createScaledBitmap(bitmap,bitmapCertificateWidth/URLUtils.ImageScale,bitmapCertificateHeight/URLUtils.ImageScale,true);
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                ((ImageView)imageViewList.get(index)).setImageBitmap(resultCertificateBitmap);
                            }
                        });
                    }
                });
                thread.start();

                RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams)((ImageView)imageViewList.get(i)).getLayoutParams();
                paramsImage.height = Tools.dip2px(this,80);
                paramsImage.width = Tools.dip2px(this,80);
                // Slot layout, button placement and the five-slot limit follow the same rules as
                // the certificate branch of onActivityResult.
                if(i != 0){
                    paramsImage.addRule(RelativeLayout.BELOW,((ImageView)imageViewList.get(i - 1)).getId());
                    paramsImage.setMargins(0,Tools.dip2px(this,10),0,0);;
                }
                ((ImageView)imageViewList.get(i)).setLayoutParams(paramsImage);
                ((ImageView)imageViewList.get(i)).setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams paramsButton = (RelativeLayout.LayoutParams)certificateImageButton.getLayoutParams();
                paramsButton.addRule(RelativeLayout.BELOW,((ImageView)imageViewList.get(i)).getId());
                paramsButton.setMargins(0,Tools.dip2px(this,10),0,0);;
                certificateImageButton.setLayoutParams(paramsButton);
                certificateImageButton.setText("继续上传");
                if(i >= 4){
                    certificateImageButton.setEnabled(false);
                }

                if(i >= deleteButtonList.size()){
                    if(i == 0){
                        createDeleteButton(i,(ImageView)imageViewList.get(i),30);
                    }else{
                        createDeleteButton(i,(ImageView)imageViewList.get(i),30 + i*90);
                    }
                }
            }
        }

        addressText.setText(response.body().getData().getDeliveryAddress());
        alipayText.setText(response.body().getData().getUserAlipayAccount());
        // The alipay account from the record is shown but cannot be edited.
        alipayText.setEnabled(false);

        picStr = "";
        // Taking the record's picture URL satisfies the picture requirement of toNextOnClicked.
        uploadPicStr = response.body().getData().getHeadUrl();
        final Thread thread = new Thread(new Runnable() {
            public void run(){

                // Message 3 asks the main-thread handler to open qDialog before the download
                // starts; message 4 closes it, both when the download returns null and after
                // processing.
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);

                int bitmapWidth;
                int bitmapHeight;

                Bitmap bitmap = Tools.getBitmapFromURL(uploadPicStr);
                if (bitmap == null) {
                    handler.sendEmptyMessage(4);
                    return;
                }

                bitmapHeight = bitmap.getHeight();
                bitmapWidth = bitmap.getWidth();
                System.out.println("bitmapHeight is " + bitmapHeight + " bitmapWidth is " + bitmapWidth);
                Bitmap bitmapResult;
                // Same landscape-to-portrait turn as in getAccountInfo: the rotated image is kept
                // at its rotated size.
                if(bitmapHeight < bitmapWidth){//如果图片横着拍摄方向就会为-90
                    Matrix matrix = new Matrix();
                    matrix.setRotate(-90);
                    // 创建新的图片
                    Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmapWidth, bitmapHeight, matrix, false);
                    bitmapResult = Bitmap.createScaledBitmap(rotateBitmap,bitmapHeight,bitmapWidth,false);
                }else{
                    bitmapResult = Bitmap.createScaledBitmap(bitmap,bitmapWidth,bitmapHeight,false);
                }

                Message msg1 = new Message();
                msg1.what = 4;
                handler.sendMessage(msg1);

                final Bitmap finalBitmap = bitmapResult;
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        displayImage(picLayout,finalBitmap,picImageView,picImageButton);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Built with the no-argument constructor during activity construction on the main thread, so
     * it handles messages there; cases 1 and 2 drive mDialog, and cases 3 and 4 drive qDialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            //do UI thread
            switch (msg.what){
                case 1:
                    mDialog = LoadDialogUtils.createLoadingDialog(NewEntryFormActivity.this, "");
                    break;
                case 2:
                    LoadDialogUtils.closeDialog(mDialog);
                    break;
                case 3:
                    qDialog = LoadDialogUtils.createLoadingDialog(NewEntryFormActivity.this, "");
                    break;
                case 4:
                    LoadDialogUtils.closeDialog(qDialog);
                    break;
            }
        }
    };
    /**
     * Kept apart from mDialog so the picture-download dialog in initUpdateView is closed
     * separately from upload and request dialogs.
     */
    private Dialog qDialog;
}
