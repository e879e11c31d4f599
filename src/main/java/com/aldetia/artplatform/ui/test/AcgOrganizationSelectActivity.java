/*
 * Fetches the logged-in user's organizations and opens the test type screen for the tapped one.
 * orgList, called once from onCreate, sends the user id as an encrypted JSON body through
 * Retrofit. On result code 0 it copies the entries into organizationList, and initOrgs then
 * attaches the adapter and click listener. Other codes and transport failures go to Tools helpers.
 */
package com.aldetia.artplatform.ui.test;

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

public class AcgOrganizationSelectActivity extends AppCompatActivity {

    /**
     * Only appended to, never cleared. The adapter and the click handler share this one list, so
     * row positions equal its indexes.
     */
    private List<AcgOrganization> organizationList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_select);

        orgList();
    }

    public void backBtnClicked(View view) {
        super.finish();
    }

    public void orgList() {
        // This single timestamp feeds the key, the timestamp argument and the signature, keeping
        // all three consistent.
        String localTimestamp = System.currentTimeMillis() + "";
        // The per-request key is the first 16 characters of EncryptUtils.md5 over the token
        // followed by the timestamp. It encrypts the body and is also given to the converter
        // factory.
        String customKey = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + localTimestamp).substring(0, 16);

        String API_BASE_URL = URLUtils.UTIL_BASE_URL;

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(customKey));

        Retrofit retrofit = builder.build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        Map<String, Object> map = new HashMap<>();
        // The user id is the only request field; it is serialized to JSON and then encrypted with
        // customKey.
        map.put("uid", Tools.getLoginUser(this).getId());
        Gson gson = new Gson();
        String json = gson.toJson(map);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8")
                , Tools.JsonToAesParams(json, customKey));

        Call<OrgListResult> call = request.acgOrgList(
                Tools.getLoginUser(this).getToken(),
                URLUtils.APP_NAME,
                URLUtils.AccessKeyId,
                URLUtils.ENV,
                Tools.getVersionName(AcgOrganizationSelectActivity.this),
                localTimestamp,
                Tools.getSignature(AcgOrganizationSelectActivity.this, localTimestamp),
                body);
        // Retrofit on Android runs these callbacks on the main thread, which lets onResponse build
        // views directly.
        call.enqueue(new Callback<OrgListResult>() {
            @Override
            public void onResponse(Call<OrgListResult> call, Response<OrgListResult> response) {
                // A missing body ends handling with no message to the user.
                if (response.body() == null) {
                    return;
                }

                if (Integer.parseInt(response.body().getCode()) == 0) {
                    for (int i = 0; i < response.body().getData().size(); i++) {
                        // Integer ids become strings, so 42 is stored as "42".
                        int acgOrgId = response.body().getData().get(i).getId();
                        String acgOrgName = response.body().getData().get(i).getName();
                        String orgAppLogo = response.body().getData().get(i).getOrgAppLogo();
                        AcgOrganization acgOrganization = new AcgOrganization(acgOrgId + "", acgOrgName, orgAppLogo);
                        organizationList.add(acgOrganization);

                    }
                    initOrgs();
                } else {
                    Tools.resultErrorMessage(response, AcgOrganizationSelectActivity.this);
                }
            }

            @Override
            public void onFailure(Call<OrgListResult> call, Throwable t) {
                Tools.connectFailure(AcgOrganizationSelectActivity.this);
            }
        });
    }

    private void initOrgs() {
        // The row layout must contain org_name and org_image, which the adapter looks up.
        AcgOrganizationAdapter adapter = new AcgOrganizationAdapter(AcgOrganizationSelectActivity.this, R.layout.activity_org_select_list_item, organizationList);
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AcgOrganization organization = organizationList.get(position);
                Intent intent = new Intent(AcgOrganizationSelectActivity.this, TestTypeSelectActivity.class);
                // The id is sent as a String extra under "orgId" for TestTypeSelectActivity.
                intent.putExtra("orgId", organization.getId());
                startActivity(intent);

            }
        });

    }
}
