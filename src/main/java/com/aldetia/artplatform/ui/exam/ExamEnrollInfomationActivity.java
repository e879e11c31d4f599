/*
 * Shows an organization, major and level passed in the launching Intent, lets the user pick a
 * province and city, fetches the matching exam paper details, and routes the enroll tap either to
 * the identity screen or to the entry form. onCreate starts two independent requests:
 * getAccountInfo reads the ID-card status and getAreaList loads the area tree into options1Items
 * and options2Items, which showLocationPicker reads. A pick stores codes and names in fields,
 * clears data and calls signPaperInfo, whose success sets data and isCanOthers and fills the
 * detail layout. enrollOnClicked continues to checkSign only once both codes and data are present,
 * and checkSign's answer together with idCardStatus picks the next screen.
 */
package com.aldetia.artplatform.ui.exam;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.home.NewEntryFormActivity1;
import com.aldetia.artplatform.ui.home.Organization;
import com.aldetia.artplatform.ui.model.LocationModel;
import com.aldetia.artplatform.ui.result.AccountInfoResult;
import com.aldetia.artplatform.ui.result.AreaResult;
import com.aldetia.artplatform.ui.result.CheckSignResult;
import com.aldetia.artplatform.ui.result.LevelResult;
import com.aldetia.artplatform.ui.result.SignPaperInfoResult;
import com.aldetia.artplatform.ui.result.SubjectResultV1;
import com.aldetia.artplatform.ui.usercenter.UserInfomationActivity;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ExamEnrollInfomationActivity extends AppCompatActivity {

    /**
     * Message codes for mHandler, which acts only on MSG_LOAD_SUCCESS by closing the loading
     * dialog.
     */
    private static final int MSG_LOAD_DATA = 0x0001;//开始加载
    private static final int MSG_LOAD_SUCCESS = 0x0002;//加载成功
    private static final int MSG_LOAD_FAILED = 0x0003;//加载失败

    /**
     * Filled from the "org", "subject" and "level" Intent extras in onCreate and then dereferenced
     * there and in every request, so the launching screen must supply all three.
     */
    private Organization org;
    private SubjectResultV1.MajorList major;
    private LevelResult.LevelList level;
    private TextView locationTextView;
    private TextView entryFormButton;
    private RelativeLayout enrollInfomationTextLayout;
    private RelativeLayout enrollInfomationNoAreaLayout;
    /**
     * Loading dialog shared by the requests; each new request replaces it, and callbacks close
     * whichever dialog the field holds when they run.
     */
    private Dialog mDialog;

    /**
     * options1Items holds the provinces; options2Items holds, at the same index, that province's
     * list of city names built by initLocationJsonData, which is the shape the two-column picker
     * expects.
     */
    private List<LocationModel> options1Items = new ArrayList<>();
    private ArrayList<ArrayList> options2Items = new ArrayList<>();

    /**
     * Set on each picker selection; cityCode and cityName become empty strings when the chosen
     * province has no cities, and enrollOnClicked then refuses to continue.
     */
    private String cityCode;
    private String cityName;
    private String locationCode;
    private String locationName;
    /**
     * Starts as "0" and is replaced only by a non-null account response; checkSign treats "0" as
     * unverified and opens UserInfomationActivity instead of the entry form.
     */
    private String idCardStatus;
    /**
     * Taken from the paper info in initEnrollInfomation and handed to RuleActivity; it stays null
     * until a paper lookup succeeds.
     */
    private String ruleWordUrl;

    /**
     * Recomputed on every successful paper lookup and forwarded to the entry form as the
     * "isCanOthers" extra.
     */
    private boolean isCanOthers;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    LoadDialogUtils.closeDialog(mDialog);
                    break;
            }
        }
    };

    /**
     * Paper info for the current area; a new picker selection sets it to null and only a
     * successful signPaperInfo sets it again, and enrollOnClicked and checkSign both depend on it.
     */
    private SignPaperInfoResult.Data data;

    public ExamEnrollInfomationActivity() {
        // Gives checkSign a status to test even when the account request has not answered yet or
        // has failed.
        idCardStatus = "0";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_enroll_infomation);

        locationTextView = findViewById(R.id.location_text);

        Intent intent = getIntent();
        org = (Organization) intent.getSerializableExtra("org");
        major = (SubjectResultV1.MajorList) intent.getSerializableExtra("subject");
        level = (LevelResult.LevelList) intent.getSerializableExtra("level");
        // major and level are printed before use, so a missing extra fails here in onCreate.
        System.out.println("--------major =------- is " + major.toString());
        System.out.println("--------level =------- is " + level.toString());

        TextView orgNameTxt = findViewById(R.id.exam_infomation_inner_name);
        orgNameTxt.setText(org.getName());

        TextView majorNameTxt = findViewById(R.id.exam_infomation_inner_major);
        majorNameTxt.setText(major.getName());

        TextView levelNameTxt = findViewById(R.id.exam_infomation_inner_level);
        levelNameTxt.setText(level.getLevelName());

        entryFormButton = findViewById(R.id.entry_form_button);
        // The enroll button starts gray and switches to button_shape once a location is picked.
        entryFormButton.setBackground(getResources().getDrawable(R.drawable.gray_shape));

        enrollInfomationTextLayout = findViewById(R.id.enroll_infomation_text_layout);
        // Details stay hidden and the no-area layout shows until initEnrollInfomation swaps them.
        enrollInfomationTextLayout.setVisibility(View.INVISIBLE);

        enrollInfomationNoAreaLayout=findViewById(R.id.enroll_infomation_no_area_layout);
        enrollInfomationNoAreaLayout.setVisibility(View.VISIBLE);

        System.out.println("org is " + org);
        // Both requests are enqueued at once; their callbacks may arrive in either order and
        // neither depends on the other.
        getAccountInfo();
        getAreaList();
    }

    //获取地区列表
    public void getAreaList() {

        // Shown while the area list loads and closed in both callbacks.
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");

        //时间戳
        String timeStamp = System.currentTimeMillis() + "";

        //密钥
        String secertKey = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + timeStamp);

        //进行AES加密传输
        String tempSecertKey = secertKey.substring(0, 16);


        // A Retrofit instance is built per request because its converter is bound to this
        // request's key, which is the first 16 characters of md5(token + timestamp); the same
        // timestamp string also goes into the timestamp header and Tools.getSignature.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)//添加基类连接
                .addConverterFactory(CustomGsonConverterFactory.create(tempSecertKey))
                .build();

        // 获取PostRequest_Interface对象实例
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        // 创建 Call 对象
        Map<String, Object> map = new HashMap<>();
        // Areas are requested for this user, organization, level and subject together.
        map.put("uid", Tools.getLoginUser(this).getId());
        map.put("orgId", org.getId());
        map.put("levelId", level.getId());
        map.put("subjectId", major.getId());

        String jsonParams = new Gson().toJson(map);

        // The JSON map is encrypted with the same 16-character key before being sent as a
        // JSON-typed body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(jsonParams, tempSecertKey));

        Call<AreaResult> result = request.areaListV1(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), timeStamp, Tools.getSignature(this, timeStamp), body);

        result.enqueue(new retrofit2.Callback<AreaResult>() {
            @Override
            public void onResponse(Call<AreaResult> call, Response<AreaResult> response) {
                // Closed before any checks so the dialog goes away even for an empty body or an
                // error code.
                LoadDialogUtils.closeDialog(mDialog);

                if (response.body() == null) {
                    return;
                }

                // The code is a string parsed as an int; 0 passes the area list on, anything else
                // is reported through Tools.resultErrorMessage.
                if (Integer.parseInt(response.body().getCode()) == 0) { //成功
                    System.out.println("area response is " + response.body().getData());
                    initLocationJsonData(response.body().getData());
                } else {
                    Tools.resultErrorMessage(response, ExamEnrollInfomationActivity.this);
                }
            }

            @Override
            public void onFailure(Call<AreaResult> call, Throwable throwable) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(ExamEnrollInfomationActivity.this);
            }
        });
    }

    //解析地点
    private void initLocationJsonData(ArrayList<LocationModel> list) {

        // The response list itself becomes the province list for the picker.
        this.options1Items = list;

        // One name list per province is appended in order; for example, provinces with cities [A,
        // B] and [] produce options2Items [[A, B], []], so an empty second column is possible.
        for (int i = 0; i < list.size(); i++) {

            ArrayList<String> CityList = new ArrayList<>();

            for (int c = 0; c < list.get(i).getCityList().size(); c++) {
                LocationModel.CityModel city = (LocationModel.CityModel) list.get(i).getCityList().get(c);
                CityList.add(city.getName());
            }

            options2Items.add(CityList);
        }

        // Closing the dialog is queued through mHandler rather than done inline here.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    //加载地点数据
    public void showLocationPicker(View view) {
        // The listener gets the selected index of each column; options3 is not read because the
        // picker has two levels.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                locationName = ExamEnrollInfomationActivity.this.options1Items.size() > 0 ? ExamEnrollInfomationActivity.this.options1Items.get(options1).getPickerViewText() : "";
                // The city name is empty when the chosen province has no city names.
                cityName = ExamEnrollInfomationActivity.this.options2Items.size() > 0
                        && ExamEnrollInfomationActivity.this.options2Items.get(options1).size() > 0 ?
                        (String) ExamEnrollInfomationActivity.this.options2Items.get(options1).get(option2) : "";
                // cityCode indexes getCityList with the same option2 used for the name, which
                // lines up because options2Items was built from that list in the same order.
                locationCode = ExamEnrollInfomationActivity.this.options1Items.get(options1).getCode();
                cityCode = ExamEnrollInfomationActivity.this.options1Items.get(options1).getCityList().size() > 0 ?
                        ((LocationModel.CityModel) ExamEnrollInfomationActivity.this.options1Items.get(options1).getCityList().get(option2)).getCode() : "";
                String strlocation = locationName + " " + cityName;
                locationTextView.setText(strlocation);
                locationTextView.setTextColor(Color.BLACK);
                // The button is switched to the active style as soon as any area is chosen.
                entryFormButton.setBackground(getResources().getDrawable(R.drawable.button_shape));
                // Clearing data before the new lookup keeps enrollOnClicked blocked until paper
                // info for this area has arrived.
                ExamEnrollInfomationActivity.this.data = null;
                signPaperInfo();
            }
        }).setTitleText("报考地区")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        // The picker is shown only after the area list has loaded with at least one province;
        // otherwise a toast says there is no area to choose.
        if (this.options1Items.size() == 0 || this.options2Items.size() == 0) {
            Tools.showToast(ExamEnrollInfomationActivity.this, "尚无招考地区可选择");
        } else {
            pvOptions.setPicker(this.options1Items, this.options2Items);//二级选择器
            pvOptions.show();
        }
    }

    public void backBtnClicked(View view) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //根据地点的选择获取对应的报名信息
    public void signPaperInfo() {
        // Uses the same per-request key, timestamp and signature scheme as getAreaList.
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        //时间戳
        String timeStamp = System.currentTimeMillis() + "";
        //密钥
        String secertKey = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + timeStamp);

        //进行AES加密传输
        String tempSecertKey = secertKey.substring(0, 16);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)//添加基类连接
                .addConverterFactory(CustomGsonConverterFactory.create(tempSecertKey))
                .build();

        // 获取PostRequest_Interface对象实例
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        Map<String, Object> map = new HashMap<>();
        map.put("uid", Tools.getLoginUser(this).getId());
        map.put("orgId", this.org.getId());
        // The province and city codes come from the last picker selection.
        map.put("provinceCode", this.locationCode);
        map.put("cityCode", this.cityCode);
        map.put("subjectId", this.major.getId());
        map.put("levelId", this.level.getId());


        String jsonParams = new Gson().toJson(map);

        System.out.println("jsonParams is " + jsonParams);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(jsonParams, tempSecertKey));

        Call<SignPaperInfoResult> result = request.signPaperInfo(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), timeStamp, Tools.getSignature(this, timeStamp), body);

        result.enqueue(new retrofit2.Callback<SignPaperInfoResult>() {
            @Override
            public void onResponse(Call<SignPaperInfoResult> call, Response<SignPaperInfoResult> response) {
                LoadDialogUtils.closeDialog(mDialog);

                if (response.body() == null) {
                    return;
                }

                // On code 0 the data is stored and displayed; other codes leave data null, so
                // enrolling stays blocked.
                if (Integer.parseInt(response.body().getCode()) == 0) { //成功
                    System.out.println("SignPaperInfoResult response is " + response.body().getData());
                    // Extra places are open only when a limit exists and is not yet reached: 3
                    // taken of 5 gives true, 5 of 5 gives false, and a limit of 0 gives false.
                    if (response.body().getData().getOtherNowPersonNum()<response.body().getData().getOtherPersonNum()
                            && response.body().getData().getOtherPersonNum()>0){
                        isCanOthers=true;
                    }else{
                        isCanOthers=false;
                    }
                    // Stored in the field before display so checkSign can read the paper id and
                    // payment details later.
                    data = response.body().getData();
                    initEnrollInfomation(data);
                } else {
                    Tools.resultErrorMessage(response, ExamEnrollInfomationActivity.this);
                }
            }

            @Override
            public void onFailure(Call<SignPaperInfoResult> call, Throwable throwable) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(ExamEnrollInfomationActivity.this);
            }
        });
    }

    /**
     * Swaps the no-area layout for the details and fills each row from the paper data.
     */
    private void initEnrollInfomation (SignPaperInfoResult.Data data) {
        enrollInfomationTextLayout.setVisibility(View.VISIBLE);
        enrollInfomationNoAreaLayout.setVisibility(View.INVISIBLE);

        TextView enrollTimeTextView = findViewById(R.id.enroll_infomation_inner_enrollTime);
        // Start and end values are joined with a hyphen and shown as returned by the server.
        enrollTimeTextView.setText(data.getSignStartDateVal() + "-" + data.getSignEndDateVal());

        TextView examTimeTextView = findViewById(R.id.enroll_infomation_inner_examTime);
        examTimeTextView.setText(data.getExamStartDateVal() + "-" + data.getExamEndDateVal());

        // A duration of zero or less hides the whole duration row; 90 would be shown as "90分钟".
        if (data.getExamMin() <= 0) {
            RelativeLayout spendTimeLayout = findViewById(R.id.enroll_infomation_inner_spendTime_layout);
            spendTimeLayout.setVisibility(View.GONE);
        } else {
            TextView spendTimeTextView = findViewById(R.id.enroll_infomation_inner_spendTime);
            spendTimeTextView.setText(data.getExamMin() + "分钟");
        }

        TextView costTextView = findViewById(R.id.enroll_infomation_inner_cost);
        // The cost is shown with a "元" suffix.
        costTextView.setText(data.getCost() + "元");
        TextView warningTextView=findViewById(R.id.enroll_infomation_inner_warning);
        warningTextView.setVisibility(View.VISIBLE);
        // Kept so warningTextOnClicked can open the rules for this paper.
        ruleWordUrl=data.getRuleWordUrl();
    }

    //点击警告领报名规则
    public void warningTextOnClicked(View view) {
        // Passes ruleWordUrl, which is null if no paper info has loaded.
        Intent intent =new Intent(this,RuleActivity.class);
        intent.putExtra("ruleWordUrl",ruleWordUrl);
        startActivity(intent);
    }

    public void enrollOnClicked(View view) {
        // Requires both codes from a picker selection and the paper data, which is set only after
        // signPaperInfo succeeds.
        if (this.locationCode == null || this.locationCode.equalsIgnoreCase("") || this.cityCode == null || this.cityCode.equalsIgnoreCase("") || this.data == null) {
            Tools.showToast(ExamEnrollInfomationActivity.this, "请选择招考地区");
        } else
            checkSign();
    }

    // 获取个人信息
    public void getAccountInfo() {
        // Unlike the other requests, this one shows no loading dialog; the Long is turned into the
        // same string for both the header and the signature.
        Long timeStamp = System.currentTimeMillis();

        String secertKey = EncryptUtils.md5(Tools.getLoginUser(ExamEnrollInfomationActivity.this).getToken() + timeStamp);

        //进行AES加密传输
        String tempSecertKey = secertKey.substring(0, 16);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)//添加基类连接
                .addConverterFactory(CustomGsonConverterFactory.create(tempSecertKey))
                .build();

        // 获取PostRequest_Interface对象实例
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        Map<String, Object> map = new HashMap<>();
        map.put("uid", Tools.getLoginUser(ExamEnrollInfomationActivity.this).getId());

        String jsonParams = new Gson().toJson(map);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(jsonParams, tempSecertKey));

        Call<AccountInfoResult> result = request.accountInfo(Tools.getLoginUser(ExamEnrollInfomationActivity.this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(ExamEnrollInfomationActivity.this), timeStamp + "", Tools.getSignature(ExamEnrollInfomationActivity.this, timeStamp + ""), body);

        result.enqueue(new retrofit2.Callback<AccountInfoResult>() {
            @Override
            public void onResponse(Call<AccountInfoResult> call, Response<AccountInfoResult> response) {
                // Null bodies and failures are ignored, so idCardStatus keeps its previous value.
                if (response.body() == null) {
                    return;
                }
                System.out.println("-----------  " + response.body().toString());

                AccountInfoResult.Data data = response.body().getData();

                //更新个人信息
                if (data != null) {
                    idCardStatus = data.getIdCardStatus();
                }

            }

            @Override
            public void onFailure(Call<AccountInfoResult> call, Throwable throwable) {

            }
        });
    }

    //判断是否已经报名
    public void checkSign() {
        // Runs only from enrollOnClicked, after data has been set.
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        //时间戳
        String timeStamp = System.currentTimeMillis() + "";
        //密钥
        String secertKey = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + timeStamp);

        //进行AES加密传输
        String tempSecertKey = secertKey.substring(0, 16);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)//添加基类连接
                .addConverterFactory(CustomGsonConverterFactory.create(tempSecertKey))
                .build();

        // 获取PostRequest_Interface对象实例
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);


        Map<String, Object> map = new HashMap<>();
        map.put("uid", Tools.getLoginUser(this).getId());
        // The server is asked whether this user already has a sign-up for the paper id from the
        // current paper info.
        map.put("paperId", this.data.getbId());

        String jsonParams = new Gson().toJson(map);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(jsonParams, tempSecertKey));

        Call<CheckSignResult> result = request.checkSign(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), timeStamp, Tools.getSignature(this, timeStamp), body);

        result.enqueue(new retrofit2.Callback<CheckSignResult>() {
            @Override
            public void onResponse(Call<CheckSignResult> call, Response<CheckSignResult> response) {
                // Closed first so the dialog goes away whatever the response holds.
                LoadDialogUtils.closeDialog(mDialog);
                if (response.body() == null) {
                    return;
                }
                System.out.println("-----------  " + response.body().toString());

                CheckSignResult.Data data = response.body().getData();

                // A true flag means an existing sign-up, so the user only sees a toast pointing to
                // order details.
                if (data.isFlag()) {
                    Tools.showToast(ExamEnrollInfomationActivity.this, "已报名，请在订单详情查看报名记录");

                } else {
                    // An unverified ID card sends the user to fill in personal information first.
                    if (idCardStatus.equalsIgnoreCase("0")) { //未认证状态

                        Intent intent = new Intent(ExamEnrollInfomationActivity.this, UserInfomationActivity.class);
                        startActivity(intent);

                    } else {
                        //开始报名
                        SignPaperInfoResult.Data paperData = ExamEnrollInfomationActivity.this.data;
                        Intent intent = new Intent(ExamEnrollInfomationActivity.this, NewEntryFormActivity1.class);

                        // The entry form receives the selected organization, area, major and level
                        // ids and names plus the paper id.
                        intent.putExtra("orgId", org.getId());
                        intent.putExtra("bId", paperData.getbId());
                        intent.putExtra("locationCode", locationCode);
                        intent.putExtra("locationName", locationName);
                        intent.putExtra("cityCode", cityCode);
                        intent.putExtra("cityName", cityName);
                        intent.putExtra("majorCode", major.getId());
                        intent.putExtra("majorName", major.getName());
                        intent.putExtra("levelCode", level.getId());
                        intent.putExtra("levelName", level.getLevelName());
                        intent.putExtra("isCanOthers", isCanOthers);

                        //报考交易流水信息
                        intent.putExtra("alipayUrl", paperData.getAlipayUrl());
                        intent.putExtra("cost", paperData.getCost());
                        intent.putExtra("payWay", (String) paperData.getPayWayList().get(0));
                        intent.putExtra("alipayAccount", paperData.getAlipayAccount());

                        // Cast to Serializable so the list can go in an Intent extra.
                        intent.putExtra("choiceGroupList", (Serializable) paperData.getChoiceGroupList());

                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckSignResult> call, Throwable throwable) {
                // A connection failure only closes the dialog here; no message is shown.
                LoadDialogUtils.closeDialog(mDialog);
            }
        });

    }
}
