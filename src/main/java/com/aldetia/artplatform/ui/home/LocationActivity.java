/*
 * Walks a logged-in user through picking a province and city, then a major, then a level, for the
 * organization passed in the intent, and then opens the entry form with those choices. The area
 * list is fetched on create, the major list after each region choice, and the sign-up info after
 * each level choice; levels come from the chosen major without a request. Every request uses the
 * same encrypted, signed Retrofit pattern with a fresh key. Choices live in fields where null or
 * -1 means not chosen yet, and a new region clears major and level. The sign-up reply decides
 * whether the entry-form button is shown.
 */
package com.aldetia.artplatform.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.model.LevelModel;
import com.aldetia.artplatform.ui.model.LocationModel;
import com.aldetia.artplatform.ui.model.MajorModel;
import com.aldetia.artplatform.ui.result.AreaResult;
import com.aldetia.artplatform.ui.result.SignPaperInfoResult;
import com.aldetia.artplatform.ui.result.SubjectResult;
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
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LocationActivity extends AppCompatActivity {

    private String orgId;
    private String locationCode;
    private String locationName;
    private String cityCode;
    private String cityName;
    private String majorName;
    private String levelName;
    /**
     * Set by signPaperInfo: true only when the other-person quota is positive and not yet full;
     * forwarded to the entry form.
     */
    private boolean isCanOthers;
    /**
     * Filled from the last successful sign-up reply, like cost and bId, and passed on unchanged by
     * toAdmissionCard.
     */
    private String alipayUrl;
    private float cost;
    private int bId;
    private TextView locationTextView;
    private TextView majorTextView;
    private TextView levelTextView;

    private TextView errorTextView;

    private AppCompatTextView entryFormButton;
    private VideoView videoView;
    /**
     * Provinces as returned by the server; position i here matches position i in options2Items.
     */
    private List<LocationModel> options1Items = new ArrayList<>();
    /**
     * For each province, in the same order, the list of its city names, which is what the
     * two-level picker shows.
     */
    private ArrayList<ArrayList> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList>> options3Items = new ArrayList<>();

    /**
     * MajorModel entries for the chosen region, replaced by each successful getMajorList reply.
     */
    private ArrayList majorItems = new ArrayList();
    /**
     * LevelModel entries of the chosen major; emptied when a new region is chosen, so the level
     * picker shows nothing until a major is picked again.
     */
    private ArrayList levelItems = new ArrayList();

    /**
     * Loading dialog of the latest request, closed by the request callbacks and by the handler.
     */
    private Dialog mDialog;
    /**
     * -1 means no major chosen; showLevelPicker and toAdmissionCard refuse to go on while it is
     * -1. levelCode follows the same rule.
     */
    private int majorCode = -1;
    private int levelCode = -1;


    /**
     * Only MSG_LOAD_SUCCESS gets handled; the other two codes fall through to the default branch.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;

    /**
     * 接收其他线程发送过来的消息
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A success message only closes the loading dialog; the handler was built on the main
            // thread, so this runs there.
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    LoadDialogUtils.closeDialog(mDialog);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // Null if the launching intent has no "orgId" extra; it is sent as-is in every request.
        orgId = getIntent().getStringExtra("orgId");
        System.out.println("orgId is " + orgId);
        locationTextView = findViewById(R.id.location);
        majorTextView = findViewById(R.id.major);
        levelTextView = findViewById(R.id.level);
        entryFormButton = findViewById(R.id.to_admission_button);
        // Hidden until a sign-up reply shows free places.
        entryFormButton.setVisibility(View.INVISIBLE);
        errorTextView = findViewById(R.id.error_msg_text);
        // Starts the chain: areas first, majors after a region is picked, sign-up info after a
        // level is picked.
        getAreaList();
    }

    /**
     * Fetches provinces with their cities for this organization and hands them to
     * initLocationJsonData.
     */
    public void getAreaList() {
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        // The same timestamp must feed the key, the timestamp header and the signature, so it is
        // taken once and reused.
        String timestamp = System.currentTimeMillis() + "";
        // Key is the first 16 characters of the MD5 of token plus timestamp; it encrypts the
        // request body and is given to the converter to read the reply, so both sides use the same
        // value.
        String keyToken = EncryptUtils.md5(Tools.getLoginUser(LocationActivity.this).getToken() + timestamp).substring(0, 16);
        // Built per call because the converter is tied to this call's key.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLUtils.UTIL_BASE_URL).addConverterFactory(CustomGsonConverterFactory.create(keyToken)).build();
        PostRequest_Interface service = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> params = new HashMap<>();
        params.put("uid", Tools.getLoginUser(this).getId());
        params.put("orgId", orgId);
        String json = new Gson().toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(json, keyToken));
        Call<AreaResult> call = service.areaList(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), timestamp, Tools.getSignature(this, timestamp), requestBody);
        call.enqueue(new Callback<AreaResult>() {
            @Override
            public void onResponse(Call<AreaResult> call, Response<AreaResult> response) {
                LoadDialogUtils.closeDialog(mDialog);
                // A reply with no parsed body ends quietly after the dialog is closed; nothing is
                // shown to the user.
                if (response.body() == null) {
                    return;
                }
                // The code string is parsed as an int and 0 means success; a non-numeric code
                // throws NumberFormatException here.
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    System.out.println("area response is " + response.body().getData());
                    initLocationJsonData(response.body().getData());
                } else {
                    Tools.resultErrorMessage(response, LocationActivity.this);
                }
            }

            @Override
            public void onFailure(Call<AreaResult> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(LocationActivity.this);
            }
        });
    }

    /**
     * Fetches the majors open in the chosen province and city; called only from the region picker,
     * after locationCode and cityCode are set.
     */
    public void getMajorList() {
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        String timestamp = System.currentTimeMillis() + "";
        String keyToken = EncryptUtils.md5(Tools.getLoginUser(LocationActivity.this).getToken() + timestamp).substring(0, 16);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLUtils.UTIL_BASE_URL).addConverterFactory(CustomGsonConverterFactory.create(keyToken)).build();
        PostRequest_Interface service = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> params = new HashMap<>();
        params.put("uid", Tools.getLoginUser(this).getId());
        params.put("orgId", orgId);
        params.put("provinceCode", locationCode);
        params.put("cityCode", cityCode);
        String json = new Gson().toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(json, keyToken));
        Call<SubjectResult> call = service.subjectList(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), timestamp, Tools.getSignature(this, timestamp), requestBody);
        call.enqueue(new Callback<SubjectResult>() {
            @Override
            public void onResponse(Call<SubjectResult> call, Response<SubjectResult> response) {
                LoadDialogUtils.closeDialog(mDialog);
                if (response.body() == null) {
                    return;
                }
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    initMajorJsonData(response.body().getData());
                } else {
                    Tools.resultErrorMessage(response, LocationActivity.this);
                }
            }

            @Override
            public void onFailure(Call<SubjectResult> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(LocationActivity.this);
            }
        });
    }


    /**
     * Asks the server for quota, price and payment link for the chosen region, major and level,
     * then decides whether the entry-form button shows.
     */
    public void signPaperInfo() {
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        String timestamp = System.currentTimeMillis() + "";
        String keyToken = EncryptUtils.md5(Tools.getLoginUser(LocationActivity.this).getToken() + timestamp).substring(0, 16);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLUtils.UTIL_BASE_URL).addConverterFactory(CustomGsonConverterFactory.create(keyToken)).build();
        PostRequest_Interface service = retrofit.create(PostRequest_Interface.class);
        // Hidden while the request runs, so a reply for an earlier level cannot be acted on in the
        // meantime.
        entryFormButton.setVisibility(View.INVISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("uid", Tools.getLoginUser(this).getId());
        params.put("orgId", orgId);
        params.put("provinceCode", locationCode);
        params.put("cityCode", cityCode);
        // majorCode and levelCode are ints, so Gson writes them as numbers.
        params.put("subjectId", majorCode);
        params.put("levelId", levelCode);
        String json = new Gson().toJson(params);
        System.out.println("jsonParams is " + json);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(json, keyToken));
        Call<SignPaperInfoResult> call = service.signPaperInfo(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), timestamp, Tools.getSignature(this, timestamp), requestBody);
        call.enqueue(new Callback<SignPaperInfoResult>() {
            @Override
            public void onResponse(Call<SignPaperInfoResult> call, Response<SignPaperInfoResult> response) {
                LoadDialogUtils.closeDialog(mDialog);
                if (response.body() == null) {
                    return;
                }
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    System.out.println("location response is " + response.body().getData());
                    bId = response.body().getData().getbId();
                    alipayUrl = response.body().getData().getAlipayUrl();
                    cost = response.body().getData().getCost();
                    mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
                    // Example: otherPersonNum 10 and otherNowPersonNum 4 gives true; 0 and 0 gives
                    // false because the quota must be positive.
                    if (response.body().getData().getOtherNowPersonNum() < response.body().getData().getOtherPersonNum() && response.body().getData().getOtherPersonNum() > 0) {
                        isCanOthers = true;
                    } else {
                        isCanOthers = false;
                    }
                    // Button shows if either quota has room. Example: local 5 of 5 taken, other 3
                    // of 10 taken gives visible; both full shows the error text instead.
                    if (response.body().getData().getLocalNowPersonNum() < response.body().getData().getLocalPersonNum() || response.body().getData().getOtherNowPersonNum() < response.body().getData().getOtherPersonNum()) {
                        errorTextView.setVisibility(View.INVISIBLE);
                        entryFormButton.setVisibility(View.VISIBLE);
                    } else {
                        errorTextView.setVisibility(View.VISIBLE);
                        entryFormButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Tools.resultErrorMessage(response, LocationActivity.this);
                }
            }

            @Override
            public void onFailure(Call<SignPaperInfoResult> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(LocationActivity.this);
            }
        });
    }


    /**
     * Builds options2Items in step with the province list so the picker's second column lines up
     * with its first.
     */
    private void initLocationJsonData(ArrayList<LocationModel> provinceList) {
        options1Items = provinceList;
        for (int i = 0; i < provinceList.size(); i++) {
            ArrayList<String> cityList = new ArrayList<>();
            for (int c = 0; c < provinceList.get(i).getCityList().size(); c++) {
                // getCityList is untyped here, so each entry is cast to CityModel to read its
                // name.
                String cityName = ((LocationModel.CityModel) provinceList.get(i).getCityList().get(c)).getName();
                cityList.add(cityName);
            }
            // Appended even when a province has no cities, keeping indexes aligned; such a
            // province is rejected in showLocationPicker.
            options2Items.add(cityList);
        }
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }


    /**
     * Stores the majors for the picker; the list is read by position in showMajorPicker.
     */
    private void initMajorJsonData(ArrayList<MajorModel> majorList) {
        majorItems = majorList;
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }


    /**
     * index is the picker position of the chosen major, so the level list comes from that same
     * entry.
     */
    private void initLevelJsonData(final ArrayList majorList, int index) {
        levelItems = ((MajorModel) majorList.get(index)).getLevelList();
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);

    }


    /**
     * Opens a one-column picker of majors; a region must be chosen first.
     */
    public void showMajorPicker(View v) {
        if (locationCode == null || cityCode == null) {
            Tools.showToast(this, "请先选择报考地区");
            return;
        }

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (majorItems.isEmpty()) {
                    return;
                }
                // options1 is the row position, used directly into majorItems.
                majorName = ((MajorModel) majorItems.get(options1)).getName();
                majorTextView.setText(majorName);
                majorCode = ((MajorModel) majorItems.get(options1)).getId();
                // Loads the chosen major's levels so the level picker can be opened next.
                initLevelJsonData(majorItems, options1);
            }
        }).setItemVisibleCount(5).build();
        pvOptions.setPicker(majorItems);//添加数据
        // Preselects the first row. If majorItems is empty because the major request has not
        // returned yet, confirming the picker does nothing.
        pvOptions.setSelectOptions(0);
        pvOptions.show();


    }

    /**
     * Opens a picker of the chosen major's levels; region and major must be chosen first.
     */
    public void showLevelPicker(View v) {
        if (locationCode == null || cityCode == null) {
            Tools.showToast(this, "请先选择报考地区");
            return;
        }
        if (majorCode == -1) {
            Tools.showToast(this, "请先选择报考专业");
            return;
        }
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                levelName = ((LevelModel) levelItems.get(options1)).getLevelName();
                levelTextView.setText(levelName);
                levelCode = ((LevelModel) levelItems.get(options1)).getId();
                // Every level choice triggers a fresh sign-up request, even if the same level is
                // picked again.
                signPaperInfo();
            }
        }).setItemVisibleCount(5).build();
        pvOptions.setPicker(levelItems);//添加数据
        pvOptions.setSelectOptions(0);
        pvOptions.show();
    }


    /**
     * Opens a two-column province/city picker over options1Items and options2Items.
     */
    public void showLocationPicker(View v) {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (options1Items.get(options1).getCityList().size() == 0) {
                    return;
                }
                locationName = options1Items.size() > 0 ? options1Items.get(options1).getPickerViewText() : "";
                // The size guards only protect the display names. The codes on the next two lines
                // index the lists directly; a province with no cities is ignored above.
                cityName = options2Items.size() > 0 && options2Items.get(options1).size() > 0 ? (String) options2Items.get(options1).get(option2) : "";
                // Province code and city code are read from the same model rows the picker showed,
                // so names and codes match.
                locationCode = options1Items.get(options1).getCode();
                cityCode = ((LocationModel.CityModel) options1Items.get(options1).getCityList().get(option2)).getCode();
                // Example: province name "A" and city name "B" show as "A B".
                String locationString = locationName + " " + cityName;
                locationTextView.setText(locationString);
                // Choosing a new region reloads the majors and clears the earlier major and level,
                // so they must be picked again under the new region.
                majorCode = -1;
                levelCode = -1;
                majorName = null;
                levelName = null;
                levelItems = new ArrayList();
                majorTextView.setText("");
                levelTextView.setText("");
                entryFormButton.setVisibility(View.INVISIBLE);
                // Major list for the new region; its dialog is closed when the reply arrives.
                getMajorList();
            }
        }).setTitleText("报考地区").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).build();
        // Two lists make a linked picker: the second column shows options2Items at the chosen
        // province's position.
        pvOptions.setPicker(options1Items, options2Items);//二级选择器
        pvOptions.show();
    }

    public void backBtnClicked(View view) {
        finish();
    }

    /**
     * Opens the entry form with every choice and the last sign-up reply values; re-checks region,
     * major and level first, in that order.
     */
    public void toAdmissionCard(View v) {

        if (locationCode == null || cityCode == null) {
            Tools.showToast(this, "请先选择报考地区");
            return;
        }
        if (majorCode == -1) {
            Tools.showToast(this, "请先选择报考专业");
            return;
        }
        if (levelCode == -1) {
            Tools.showToast(this, "请先选择报考级别");
            return;
        }

        // bId, alipayUrl and cost keep their field defaults if no sign-up reply has succeeded yet.
        Intent in = new Intent(this, NewEntryFormActivity.class);
        in.putExtra("orgId", orgId);
        in.putExtra("bId", bId);
        in.putExtra("locationCode", locationCode);
        in.putExtra("locationName", locationName);
        in.putExtra("cityCode", cityCode);
        in.putExtra("cityName", cityName);
        in.putExtra("majorCode", majorCode);
        in.putExtra("majorName", majorName);
        in.putExtra("levelCode", levelCode);
        in.putExtra("levelName", levelName);
        in.putExtra("isCanOthers", isCanOthers);
        in.putExtra("alipayUrl", alipayUrl);
        in.putExtra("cost", cost);
        startActivity(in);
    }

}
