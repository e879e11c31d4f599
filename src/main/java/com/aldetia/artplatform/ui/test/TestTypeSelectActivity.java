/*
 * Shows the subjects of an organization as a list and opens the level screen for the one tapped.
 * onCreate reads the organization id from the launching intent and calls subjectList. subjectList
 * posts an encrypted, signed request and fills testTypeSelectList from the reply on the network
 * callback. Only after that does initTestType bind the list to the ListView, so the adapter and
 * the click handler share one list and its positions.
 */
package com.aldetia.artplatform.ui.test;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.result.AcgSubjectListResult;
import com.aldetia.artplatform.ui.result.SubjectResultV1;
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

public class TestTypeSelectActivity extends AppCompatActivity {
    private List<TestTypeSelect> testTypeSelectList = new ArrayList<>();
    private Dialog mDialog;
    private String url;
    private String dir;
    private List<Exam> examList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_type_select);
        // The id arrives as a serializable extra named orgId and is passed on without a check.
        String orgId = (String) getIntent().getSerializableExtra("orgId");
        System.out.println("orgId is " + orgId);

        subjectList(orgId);//科目列表查询
    }

    /**
     * 科目列表查询
     */
    public void subjectList(String orgId) {
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        // One timestamp feeds the key, the timestamp header and the signature, so all three must
        // come from this same value.
        String timestamp = System.currentTimeMillis() + "";
        // The per-request key is the first 16 characters of the MD5 of the login token followed by
        // the timestamp; the same key encrypts the body and is handed to the response converter.
        String key = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + timestamp).substring(0, 16);
        PostRequest_Interface request = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(key))
                .build().create(PostRequest_Interface.class);
        Map<String, Object> params = new HashMap<>();
        params.put("uid", Tools.getLoginUser(this).getId());
        params.put("orgId", orgId);
        Gson gson = new Gson();
        String jsonParams = gson.toJson(params);
        // The JSON map of uid and orgId is encrypted with that key before it becomes the
        // application/json body.
        okhttp3.RequestBody body = okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(jsonParams, key));

        Call<SubjectResultV1> call = request.acgSubjectList(
                Tools.getLoginUser(this).getToken(),//登录用户的token
                URLUtils.APP_NAME,//应用别名
                URLUtils.AccessKeyId,//用户签名分配的AccessKeyId
                URLUtils.ENV,//后台请求的环境
                Tools.getVersionName(this),//应用版本号
                timestamp,//当前时间毫秒
                Tools.getSignature(this, timestamp),//签名
                body);

        call.enqueue(new Callback<SubjectResultV1>() {
            @Override
            public void onResponse(Call<SubjectResultV1> call, Response<SubjectResultV1> response) {
                // The loading dialog is closed first on both the response path and the failure
                // path.
                LoadDialogUtils.closeDialog(mDialog);

                // A reply without a body ends here with no message to the user.
                if (response.body() == null) {
                    return;
                }

                // The code arrives as a string and is parsed here; 0 marks success.
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    System.out.println("data is " + response.body().getData());

                    for (int i = 0; i < response.body().getData().size(); i++) {
                        ((AcgSubjectListResult.Data) response.body().getData().get(i)).getId();
                        ((AcgSubjectListResult.Data) response.body().getData().get(i)).getName();
                        // Each subject becomes a row with its id turned into a string, its name,
                        // the light blue background and 0; rows are appended, so the list grows if
                        // subjectList runs again.
                        testTypeSelectList.add(new TestTypeSelect(response.body().getData().get(i).getId() + "", response.body().getData().get(i).getName(), R.drawable.ph_light_blue, 0));

                    }
                    // Binding waits until now because the request completes asynchronously, after
                    // onCreate has returned.
                    initTestType();
                } else {
                    Tools.resultErrorMessage(response, TestTypeSelectActivity.this);
                }
            }

            @Override
            public void onFailure(Call<SubjectResultV1> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(TestTypeSelectActivity.this);
            }
        });

    }

    private void initTestType() {
        final TestTypeSelectAdapter testTypeSelectAdapter = new TestTypeSelectAdapter(TestTypeSelectActivity.this, R.layout.activity_test_type_select_list_item, testTypeSelectList);
        ListView listView = (ListView) findViewById(R.id.test_type_select_list_view);
        listView.setAdapter(testTypeSelectAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes testTypeSelectList directly, which works because the adapter
                // wraps that same list.
                TestTypeSelect testTypeSelect = testTypeSelectList.get(position);
                System.out.println("testTypeSelect id is " + testTypeSelect.getId());

                Intent intent = new Intent(TestTypeSelectActivity.this, TestLevelSelectActivity.class);
                // The subject id goes to the level selection screen as the string extra subjectId.
                intent.putExtra("subjectId", testTypeSelect.getId());
                startActivity(intent);

            }
        });
    }


    /**
     * 点击返回函数
     *
     * @param view
     */
    public void backBtnClicked(View view) {
        finish();
    }
}
