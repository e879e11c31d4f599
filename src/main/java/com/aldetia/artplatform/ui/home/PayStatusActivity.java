/*
 * Payment-status screen whose buttons lead to the order list or back to the main screen.
 */
package com.aldetia.artplatform.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.MainActivity;
import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.usercenter.OrderActivity;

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
        Intent intent = new Intent(this, OrderActivity.class);
        // OrderActivity opens with view "examFragment" here, while PayActivity passes "pay".
        intent.putExtra("view", "examFragment");
        startActivity(intent);
    }

    public void toMainActivity(View v) {
        System.out.println("toMainActivity");
        Intent intent = new Intent(this, MainActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the activities
        // above it, this one included, are cleared instead of a new copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
