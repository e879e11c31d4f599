/*
 * Settings screen that shows a build label, clears downloaded files and stored data, and logs the
 * user out after a confirmation dialog. Logout removes the session keys from the "userData"
 * SharedPreferences, blanks the phone and ID values held by MyApplication, deletes cached exam
 * files under URLUtils.SAVEPATH and then opens MainActivity. Two helpers pass a pay-data string to
 * UnifyPayPlugin and differ only in the channel code they set.
 */
package com.aldetia.artplatform.ui.usercenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.BuildConfig;
import com.aldetia.artplatform.MainActivity;
import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;

public class SettingActivity extends AppCompatActivity {

    private TextView versionTextView;
    private TextView phoneTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        RelativeLayout test_layout = findViewById(R.id.test_layout);
        test_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    String test ="{\"miniuser\":\"YOUR_MINI_APP_ID\",\"msgType\":\"trade.appPreOrder\",\"package\":\"Sign=ALI\",\"minipath\":\"pages/appPay/test/test\",\"appScheme\":\"qmfpppay\",\"sign\":\"3CC5A15FBCB85B2AA59FDC357B24B260\",\"prepayid\":\"ori=1017202210141350284357614794\",\"noncestr\":\"VQwoKzMJNCbTaRsGaqZRPcEDhOLNjXiS\",\"timestamp\":\"20221014135028\"}";

    /**
     * Wraps payData in a UnifyPayRequest with channel "04" and sends it through the plugin
     * instance for this activity.
     */
    private void payAliPay(String payData){
        UnifyPayRequest msg = new UnifyPayRequest();
        msg.payChannel = "04";
        msg.payData = payData;
        UnifyPayPlugin.getInstance(this).sendPayRequest(msg);
    }

    /**
     * Same as payAliPay except that the channel is "01".
     */
    private void payWXPay(String payData){
        UnifyPayRequest msg = new UnifyPayRequest();
        msg.payChannel = "01";
        msg.payData = payData;
        UnifyPayPlugin.getInstance(this).sendPayRequest(msg);
    }

    @Override
    public void onResume(){
        // Built in onResume, so the label is set again each time the screen returns. Version
        // "2.1.0" with IS_DEBUG true and ISCHEAT false shows "2.1.0_1.0.0"; the last part is
        // always "0".
        String version = Tools.getVersionName(this);
        versionTextView = findViewById(R.id.version);
        versionTextView.setText(version +"_"+ (BuildConfig.IS_DEBUG?"1":"0")+"."+(BuildConfig.ISCHEAT?"1":"0")+"."+"0");
        super.onResume();
    }

    public void deleteFiles(View view){
        /*删除下载的cache*/
        Tools.deleteFolderFile(getBaseContext().getFilesDir().getPath(),true);
        Tools.deleteAll(this);
        Tools.showToast(this,"清除完成");
    }

    public void logout(View view){
        // Inflated with a null parent because the AlertDialog, not a view group, hosts this
        // layout.
        View v = LayoutInflater.from(this).inflate(R.layout.high_opinion_dialog_layout,null,false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(v).create();
        TextView title = v.findViewById(R.id.alert_Title_text);
        TextView content = v.findViewById(R.id.alert_content_text);
        title.setText("提示");
        title.setTextColor(this.getBaseContext().getResources().getColor(R.color.black));
        content.setText("是否退出本账号");
        content.setTextColor(this.getBaseContext().getResources().getColor(R.color.red));
        Button btnCancel = v.findViewById(R.id.btn_cancel_high_opion);
        btnCancel.setText("取消");
        final Button btnAgree = v.findViewById(R.id.btn_agree_high_opion);
        btnAgree.setText("确认");

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The editor is created when the dialog is built, but its removals take effect only when
        // the confirm button runs.
        SharedPreferences sharedPref = getSharedPreferences("userData", this.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only these session and token keys are removed; any other entries in "userData"
                // remain.
                editor.remove("account");
                editor.remove("id");
                editor.remove("name");
                editor.remove("idCardNo");
                editor.remove("secretKey");
                editor.remove("token");
                editor.remove("tokenTime");
                editor.remove("tokenExpiryTime");
                // commit writes synchronously, so the removals are stored before MainActivity is
                // started below.
                editor.commit();
                MyApplication.getInstance().setWebIdEntityNumber("");
                MyApplication.getInstance().setWebPhone("");
                // Exam files are deleted only when MyApplication still holds an exam. A step URL
                // ending in "/abc.json" maps to SAVEPATH/abc.json.txt, and persistentObject.txt is
                // deleted in the same case.
                if(MyApplication.getInstance().getMyExam()!=null){
                    if(MyApplication.getInstance().getMyExam().getStepJsonModel()!=null){
                        Tools.deleteFile(com.aldetia.artplatform.ui.utils.URLUtils.SAVEPATH+"/"+MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().substring(MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().lastIndexOf("/") + 1)+".txt");
                    }
                    Tools.deleteFile(com.aldetia.artplatform.ui.utils.URLUtils.SAVEPATH+"/"+"persistentObject.txt");
                }
                // No flags are set and finish is not called, so SettingActivity stays on the back
                // stack beneath MainActivity.
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, MainActivity.class);
                SettingActivity.this.startActivity(intent);
            }
        });
        dialog.show();
        // The size is applied after show() so that the dialog's own window setup does not replace
        // it. The width is three quarters of the display, divided first: a width of 1080 gives
        // 270*3 = 810, and 1083 gives 270*3 = 810 as well.
        dialog.getWindow().setLayout((getWindowManager().getDefaultDisplay().getWidth() / 4) * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    public void backBtnClicked(View view) {
        this.finish();
    }

}
