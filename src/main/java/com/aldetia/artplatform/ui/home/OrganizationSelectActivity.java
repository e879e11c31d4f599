/*
 * Loads the logged-in user's organizations once when the screen opens, lists them, and opens
 * LocationActivity for the one the user taps. orgList sends an encrypted request carrying the
 * user's token and a timestamp-based signature. On success its callback fills organizationList and
 * only then calls initOrgs to bind the ListView. The click handler reads the list by position, so
 * the list must stay in the same order as the adapter's items.
 */
package com.aldetia.artplatform.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.result.OrgListResult;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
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

public class OrganizationSelectActivity extends AppCompatActivity {
    private Dialog mDialog;
    /**
     * Filled only by the orgList callback, which appends without clearing; orgList runs once per
     * onCreate.
     */
    private List<Organization> organizationList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_select);
        orgList();
    }

    public void backBtnClicked(View v) {
        super.finish();
    }

    public void orgList() {
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");

        // The same timestamp goes into the key, the header argument and Tools.getSignature, so all
        // three agree for this request.
        String timeStamp = "" + System.currentTimeMillis();
        String authToken = Tools.getLoginUser(this).getToken();
        // The key is the first 16 characters of MD5(token + timestamp). It encrypts the body and
        // is given to the converter that decodes the reply.
        String key = EncryptUtils.md5(authToken + timeStamp).substring(0, 16);

        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(key))  // 添加Gson转换器
                .build();

        PostRequest_Interface request = mRetrofit.create(PostRequest_Interface.class);

        Map<String, Object> mapData = new HashMap<String, Object>();
        // The only body field is the user's id, turned into JSON and AES-encrypted with key before
        // sending.
        mapData.put("uid", Tools.getLoginUser(this).getId());
        String input = new Gson().toJson(mapData);
        RequestBody params = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(input, key));

        Call<OrgListResult> call = request.orgList(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), timeStamp, Tools.getSignature(this, timeStamp), params);

        call.enqueue(new Callback<OrgListResult>() {
            @Override
            public void onResponse(Call<OrgListResult> call, Response<OrgListResult> response) {
                LoadDialogUtils.closeDialog(mDialog);

                // With no body, the dialog is already closed and the screen stays empty with no
                // message.
                if (response.body() == null) {
                    return;
                }

                if (Integer.parseInt(response.body().getCode()) == 0) {
                    // Each server entry becomes an Organization whose id is turned into a String,
                    // e.g. 12 becomes "12".
                    for (int i = 0; i < response.body().getData().size(); i++) {
                        int id = response.body().getData().get(i).getId();
                        String name = response.body().getData().get(i).getName();
                        String orgAppLogo = response.body().getData().get(i).getOrgAppLogo();
                        Organization organization = new Organization("" + id, name, orgAppLogo);
                        organizationList.add(organization);
                    }
                    // The view is bound only after all entries have been added.
                    initOrgs();
                } else {
                    Tools.resultErrorMessage(response, OrganizationSelectActivity.this);
                }
            }

            @Override
            public void onFailure(Call<OrgListResult> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);

                Tools.connectFailure(OrganizationSelectActivity.this);
            }
        });
    }

    private void initOrgs() {
        // The "exam" type makes each row show the enroll label and hide the test label.
        OrganizationAdapter adapter = new OrganizationAdapter(OrganizationSelectActivity.this, R.layout.activity_org_select_list_item, organizationList, "exam");
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Organization org = organizationList.get(position);

                Intent intent = new Intent(OrganizationSelectActivity.this, LocationActivity.class);
                // The id is passed as the String stored in Organization, so it travels as a String
                // extra under "orgId".
                intent.putExtra("orgId", org.getId());

                startActivity(intent);
            }
        });
    }
}
