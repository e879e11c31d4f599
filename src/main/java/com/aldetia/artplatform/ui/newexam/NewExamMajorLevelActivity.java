/*
 * Shows an organization's subjects as an expandable list whose children are levels, and opens the
 * next screen when a level is tapped. onCreate reads the organization and selectType extras, fills
 * the header, loads the logo on a background thread and picks one of three subject-list requests
 * by selectType. On a zero result code the subjects go into majorList and the list is built.
 * Tapping a collapsed subject fetches its levels, stores them on that subject, and posts a message
 * to the handler field, which expands the group.
 */
package com.aldetia.artplatform.ui.newexam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.ExamEnrollInfomationActivity;
import com.aldetia.artplatform.ui.home.Organization;
import com.aldetia.artplatform.ui.result.LevelResult;
import com.aldetia.artplatform.ui.result.SubjectResultV1;
import com.aldetia.artplatform.ui.test.TestLevelSelectActivity;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NewExamMajorLevelActivity extends Activity {
    /**
     * Organization passed in by the caller; its id goes into every subject-list request and it is
     * forwarded to the next activity.
     */
    private Organization org;
    /**
     * Compared case-insensitively: "exam" and "level" pick their own endpoints, and any other
     * value uses the brush endpoints; it also picks row labels and the next activity. It must be
     * non-null, because every check calls equalsIgnoreCase on it.
     */
    private String selectType;
    /**
     * Filled by whichever subject-list request succeeds; getLevel later writes each subject's
     * level list into it in place, and the adapter reads straight from it.
     */
    private ArrayList<SubjectResultV1.MajorList> majorList;
    private ArrayList<LevelResult.LevelList> levelList;

    private ExpandableListView expandableListView;

    /**
     * Receives the message getLevel posts once a subject's levels are stored; what == 1 marks it,
     * and arg1 is the group to expand with animation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                expandableListView.expandGroup(msg.arg1,true);
            }
        }
    };

    private Dialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_major_level);

        Intent intent = getIntent();
        // Both extras are read with no null check, so the launching intent must carry "org" and
        // "selectType".
        org = (Organization) intent.getSerializableExtra("org");
        selectType = intent.getStringExtra("selectType");


        TextView title = findViewById(R.id.major_level_title_text);
        title.setText(org.getName());

        TextView schoolName = findViewById(R.id.school_text);
        schoolName.setText(org.getName());
        TextView content = findViewById(R.id.content_text);
        content.setText(org.getName()+"正在报名项目");

        final ImageView schoolLogo = findViewById(R.id.school_logo);
        // A one-slot array lets the background thread hand the bitmap to the final variable the
        // handler captures; the thread stores bitmap[0] before sending, so the handler reads the
        // loaded value.
        final Bitmap[] bitmap = new Bitmap[1];
        // This local handler only sets the logo; it shadows the handler field, which getLevel uses
        // to expand groups.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                schoolLogo.setImageBitmap(bitmap[0]);
            }
        };
        // Load the organization logo off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                bitmap[0] = Tools.getBitmapFromURL(org.getOrgAppLogo());
                Message msg = new Message();
                handler.sendMessage(msg);
            }
        }).start();

        // Same three-way split as in getLevel, so each mode reads subjects and levels from
        // matching endpoints.
        if (selectType.equalsIgnoreCase("exam")) {
            getMajor();
        } else if (selectType.equalsIgnoreCase("level")) {
            getSubjectList();
        } else {
            getBrushList();
        }
    }

    /**
     * Called from a successful list response after majorList is set; it builds the adapter over
     * the list passed in, wires the click listeners and attaches the adapter to the list view.
     */
    private void initExpandableListView(final ArrayList<SubjectResultV1.MajorList> majorList) {
        final ExpandableListAdapter adapter = new ExpandableListAdapter() {

            private TextView getTextView(){
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 164);
                TextView textView = new TextView(NewExamMajorLevelActivity.this);
                textView.setLayoutParams(lp);
                // Center the text vertically
                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // Set the text starting position
                textView.setPadding(36, 0, 0, 0);
                textView.setTextSize(18);
                return textView;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public int getGroupCount() {
                return majorList.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // Depends on the subject's level list having been set by getLevel; groups are only
                // expanded after that happens, and the list view queries child counts for expanded
                // groups.
                return majorList.get(groupPosition).getLevelList().size();
            }

            @Override
            public Object getGroup(int groupPosition) {
                return majorList.get(groupPosition);
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return majorList.get(groupPosition).getLevelList().get(childPosition);
            }

            // Ids are plain positions and hasStableIds reports true, so child ids repeat across
            // groups: the first child of every group has id 0.
            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                System.out.println("isExpanded is " + isExpanded);
                View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_new_major_list_item, null);
                TextView majorTextView = view.findViewById(R.id.major_text);
                TextView enrollText = view.findViewById(R.id.enroll_text);
                // Label depends on the mode: one text for "exam", another for every other
                // selectType, matching the activity the child tap opens.
                if (selectType.equalsIgnoreCase("exam")) {
                    enrollText.setText("去报名");
                } else {
                    enrollText.setText("去测评");
                }
                majorTextView.setText(((SubjectResultV1.MajorList)getGroup(groupPosition)).getName());

                ImageView arrowView = view.findViewById(R.id.arrow);

                // The expanded style uses a blue background, white text and a downward arrow, and
                // hides the action label; the collapsed style restores the white background, black
                // text and visible label.
                if (isExpanded) {
                    view.findViewById(R.id.major_layout).setBackground(getBaseContext().getResources().getDrawable(R.drawable.light_blue_button_shape));
                    majorTextView.setTextColor(getBaseContext().getResources().getColor(R.color.white));
                    view.findViewById(R.id.enroll_text).setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams layoutParams = arrowView.getLayoutParams();
                    layoutParams.height = Tools.dip2px(NewExamMajorLevelActivity.this,13);
                    layoutParams.width = Tools.dip2px(NewExamMajorLevelActivity.this,20);
                    arrowView.setLayoutParams(layoutParams);
                    arrowView.setBackgroundResource(R.drawable.arrow_down_icon);
                } else {
                    view.findViewById(R.id.major_layout).setBackground(getBaseContext().getResources().getDrawable(R.drawable.white_shape4));
                    majorTextView.setTextColor(getBaseContext().getResources().getColor(R.color.black));
                    view.findViewById(R.id.enroll_text).setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = arrowView.getLayoutParams();
                    layoutParams.height = Tools.dip2px(NewExamMajorLevelActivity.this,20);
                    layoutParams.width = Tools.dip2px(NewExamMajorLevelActivity.this,13);
                    arrowView.setLayoutParams(layoutParams);
                    arrowView.setBackgroundResource(R.drawable.nav_go);
                }
                return view;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                // Each child row shows the level name for its position and the same mode-dependent
                // action label as the group rows.
                View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_new_level_list_item, null);
                TextView levelText = view.findViewById(R.id.level_text);
                TextView reportResultText = view.findViewById(R.id.report_result_text);
                if (selectType.equalsIgnoreCase("exam")) {
                    reportResultText.setText("去报名");
                } else {
                    reportResultText.setText("去测评");
                }

                levelText.setText(majorList.get(groupPosition).getLevelList().get(childPosition).getLevelName());
                return view;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            // Reports non-empty even when majorList has no entries.
            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public void onGroupExpanded(int groupPosition) {

            }

            @Override
            public void onGroupCollapsed(int groupPosition) {
            }

            @Override
            public long getCombinedChildId(long groupId, long childId) {
                return 0;
            }

            @Override
            public long getCombinedGroupId(long groupId) {
                return 0;
            }
        };
        expandableListView = findViewById(R.id.list);
        expandableListView.setDivider(null);
        expandableListView.setGroupIndicator(null);
        // A level tap opens ExamEnrollInfomationActivity in "exam" mode and
        // TestLevelSelectActivity otherwise, passing the organization, the subject, the level and
        // the mode.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent;
                if (selectType.equalsIgnoreCase("exam")) {
                    intent = new Intent(NewExamMajorLevelActivity.this, ExamEnrollInfomationActivity.class);
                } else {
                    intent = new Intent(NewExamMajorLevelActivity.this, TestLevelSelectActivity.class);
                }
                intent.putExtra("org",org);
                // The casts need the subject and level objects to implement Serializable at
                // runtime, otherwise a ClassCastException is thrown here.
                intent.putExtra("subject",(Serializable)majorList.get(groupPosition));
                intent.putExtra("level",(Serializable)majorList.get(groupPosition).getLevelList().get(childPosition));
                intent.putExtra("selectType",selectType);
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });
        // Returning true suppresses the default toggle, so a group expands only through the
        // handler after its levels arrive. For example, tapping collapsed group 2 calls
        // getLevel(id, 2); on success the handler receives arg1 = 2 and calls expandGroup(2,
        // true). Each new expansion fetches the levels again.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                System.out.println("groupPosition is " + groupPosition);

                // Levels are fetched on demand before the group is expanded
                if (expandableListView.isGroupExpanded(groupPosition)) {
                    expandableListView.collapseGroup(groupPosition);
                } else {
                    getLevel(majorList.get(groupPosition).getId(),groupPosition);
                }

                return true;
            }
        });
        expandableListView.setAdapter(adapter);
    }

    /**
     * Requests the subject list for "exam" mode. The dialog stays up until either callback closes
     * it, and a successful response replaces majorList and rebuilds the list.
     */
    private void getMajor(){
        mDialog = LoadDialogUtils.createLoadingDialog(NewExamMajorLevelActivity.this, "");
        // The current time in milliseconds, as a string, is sent as the once header, passed to the
        // signature helper, and mixed into the key, so each call gets a different key.
        String once = System.currentTimeMillis()+"";
        // The key is the first 16 characters of the MD5 helper's output for token plus once. The
        // request body is encrypted with it, and the same key goes to the converter factory that
        // parses the response.
        String key = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + once).substring(0, 16);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(key))
                .build();
        PostRequest_Interface service = retrofit.create(PostRequest_Interface.class);

        Map map = new HashMap();
        // Every request body carries the user id; this one also carries the organization id.
        map.put("uid", Tools.getLoginUser(this).getId()); //基础认证参数
        map.put("orgId", org.getId());
        Gson gson = new Gson();
        String strEntity = gson.toJson(map);
        // The JSON text, for example {"uid":5,"orgId":9}, is encrypted with the per-call key
        // before being wrapped as the request body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(strEntity, key));

        Call<SubjectResultV1> call = service.subjectListv1(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME,
                URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), once, Tools.getSignature(this,once),
                body);
        call.enqueue(new Callback<SubjectResultV1>() {
            @Override
            public void onResponse(Call<SubjectResultV1> call, Response<SubjectResultV1> response) {
                LoadDialogUtils.closeDialog(mDialog);
                // A null body, as from an HTTP error, closes the dialog and shows nothing, leaving
                // the list unset.
                if(response.body() == null) {
                    return;
                } else {
                    // The result code arrives as a string and must parse as an integer; 0 means
                    // success, any other number is passed to the shared error display, and
                    // non-numeric text throws NumberFormatException.
                    if (Integer.parseInt(response.body().getCode()) == 0) {
                        majorList = response.body().getData();
                        initExpandableListView(majorList);
                    } else {
                        Tools.resultErrorMessage(response,NewExamMajorLevelActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<SubjectResultV1> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(NewExamMajorLevelActivity.this);
            }
        });
    }

    /**
     * Same flow as getMajor but calls the "level" mode subject endpoint.
     */
    public void getSubjectList() {
        mDialog = LoadDialogUtils.createLoadingDialog(NewExamMajorLevelActivity.this, "");
        String once = System.currentTimeMillis()+"";
        String key = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + once).substring(0, 16);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(key))
                .build();
        PostRequest_Interface service = retrofit.create(PostRequest_Interface.class);

        Map map = new HashMap();
        map.put("uid", Tools.getLoginUser(this).getId()); //基础认证参数
        map.put("orgId", org.getId());
        Gson gson = new Gson();
        String strEntity = gson.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(strEntity, key));

        Call<SubjectResultV1> call = service.acgSubjectList(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME,
                URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), once, Tools.getSignature(this,once),
                body);
        call.enqueue(new Callback<SubjectResultV1>() {
            @Override
            public void onResponse(Call<SubjectResultV1> call, Response<SubjectResultV1> response) {
                LoadDialogUtils.closeDialog(mDialog);
                if(response.body() == null) {
                    return;
                } else {
                    if (Integer.parseInt(response.body().getCode()) == 0) {
                        System.out.println("data is " + response.body().getData());
                        majorList = response.body().getData();
                        initExpandableListView(majorList);
                    } else {
                        Tools.resultErrorMessage(response,NewExamMajorLevelActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<SubjectResultV1> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(NewExamMajorLevelActivity.this);
            }
        });
    }

    /**
     * Same flow as getMajor but calls the brush subject endpoint, used for any selectType other
     * than "exam" and "level".
     */
    public void getBrushList() {
        mDialog = LoadDialogUtils.createLoadingDialog(NewExamMajorLevelActivity.this, "");
        String once = System.currentTimeMillis()+"";
        String key = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + once).substring(0, 16);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(key))
                .build();
        PostRequest_Interface service = retrofit.create(PostRequest_Interface.class);

        Map map = new HashMap();
        map.put("uid", Tools.getLoginUser(this).getId()); //基础认证参数
        map.put("orgId", org.getId());
        Gson gson = new Gson();
        String strEntity = gson.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(strEntity, key));

        Call<SubjectResultV1> call = service.brushSubjectList(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME,
                URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), once, Tools.getSignature(this,once),
                body);
        call.enqueue(new Callback<SubjectResultV1>() {
            @Override
            public void onResponse(Call<SubjectResultV1> call, Response<SubjectResultV1> response) {
                LoadDialogUtils.closeDialog(mDialog);
                if(response.body() == null) {
                    return;
                } else {
                    if (Integer.parseInt(response.body().getCode()) == 0) {
                        System.out.println("data is " + response.body().getData());
                        majorList = response.body().getData();
                        initExpandableListView(majorList);
                    } else {
                        Tools.resultErrorMessage(response,NewExamMajorLevelActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<SubjectResultV1> call, Throwable t) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(NewExamMajorLevelActivity.this);
            }
        });
    }

    /**
     * Fetches one subject's levels and triggers the expansion of its group. Unlike the
     * subject-list calls it shows no loading dialog, and its body sends subjectId instead of
     * orgId.
     */
    private void getLevel(int subjectId, final int groupPosition){
        String once = System.currentTimeMillis()+"";
        String key = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + once).substring(0, 16);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(key))
                .build();
        PostRequest_Interface service = retrofit.create(PostRequest_Interface.class);

        Map map = new HashMap();
        map.put("uid", Tools.getLoginUser(this).getId()); //基础认证参数
        map.put("subjectId", subjectId);
        Gson gson = new Gson();
        String strEntity = gson.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(strEntity, key));
        Call<LevelResult> call;
        // The endpoint follows the same mode split as onCreate, so levels come from the service
        // that supplied the subjects.
        if (selectType.equalsIgnoreCase("exam")) {
            call = service.levelList(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME,
                    URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), once, Tools.getSignature(this,once),
                    body);
        } else if (selectType.equalsIgnoreCase("level")) {
            call = service.acgLevelList(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME,
                    URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), once, Tools.getSignature(this,once),
                    body);
        } else {
            call = service.brushLevelList(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME,
                    URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), once, Tools.getSignature(this,once),
                    body);
        }
        call.enqueue(new Callback<LevelResult>() {
            @Override
            public void onResponse(Call<LevelResult> call, Response<LevelResult> response) {
                levelList = new ArrayList<>();
                if(response.body() == null) {
                    return;
                } else {
                    if (Integer.parseInt(response.body().getCode()) == 0) {
                        System.out.println("response is " + response.body().getData());
                        // The levels are written onto the subject before the expand message is
                        // sent, so the adapter finds a filled list when the group expands.
                        majorList.get(groupPosition).setLevelList(response.body().getData());
                        // The message goes to the handler field, not the logo handler in onCreate;
                        // arg1 carries the group position from the tap that started this request.
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = groupPosition;
                        handler.sendMessage(msg);
                    } else {
                        Tools.resultErrorMessage(response,NewExamMajorLevelActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<LevelResult> call, Throwable t) {
                Tools.connectFailure(NewExamMajorLevelActivity.this);
            }
        });
    }
    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Public with a single View parameter, the form Android needs for a method named in a layout's
     * onClick attribute; it finishes the activity.
     */
    public void backBtnClicked(View view) {
        finish();
    }
}
