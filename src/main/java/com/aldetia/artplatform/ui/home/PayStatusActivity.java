package com.aldetia.artplatform.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.R;

public class PayStatusActivity extends AppCompatActivity {
    private TextView payStatusMoney;
    private TextView payStatusName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_status);


        payStatusMoney = (TextView) findViewById(R.id.pay_status_money);
        payStatusName = (TextView) findViewById(R.id.pay_status_name);
    }

    public void backBtnClicked(View v) {
        finish();
    }

    public void toOrderList(View v) {
        System.out.println("toOrderList");
    }

    public void toMainActivity(View v) {
        System.out.println("toMainActivity");
    }
}
