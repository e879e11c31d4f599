/*
 * Turns each Order into a list row and decides, from its status codes, which status text and which
 * buttons the row shows. Each row has a single button and a two-button layout; each branch hides
 * one and fills the other. The branches set button labels that OrderActivity.orderButtonOnClicked
 * matches by text, and they tag every filled button with the row's Order so the click can recover
 * it. orderStatus picks the branch first, then payStatus and isFace refine it, all parsed with
 * Integer.parseInt. Rows are inflated fresh each time, so anything a branch does not set keeps the
 * layout's default.
 */
package com.aldetia.artplatform.ui.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;

import java.util.List;

/**
 * A raw ArrayAdapter, so getItem returns Object and must be cast back to Order.
 */
public class OrderAdapter extends ArrayAdapter {
    private final int resourceId;
    /**
     * Reassigned on each getView call, so outside that call it holds only the last row built.
     */
    private AppCompatTextView orderButton;

    public OrderAdapter(Context context, int textViewResourceId, List<Order> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    /**
     * Builds the row at position. convertView is not reused, so every call inflates a new view and
     * starts from the layout defaults.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Order order = (Order)getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        orderButton = (AppCompatTextView)view.findViewById(R.id.order_button);
        // The tag lets the click handler fetch this row's Order.
        orderButton.setTag(order);
        TextView orderNameText = ((TextView)view.findViewById(R.id.order_name_text));
        // Two lines: the paper name, then major and level separated by a space.
        orderNameText.setText(order.getPaperName() + "\n" + order.getMajor() + " " + order.getLevel());
        TextView orderTimeText = ((TextView)view.findViewById(R.id.order_time));
        TextView orderTimeTextText = ((TextView)view.findViewById(R.id.order_time_text));
        System.out.println("order.getTime() is " + order.getTime());
        // time is empty only when the server gave no start date; then both the label and its value
        // are hidden.
        if (order.getTime().isEmpty()) {
            orderTimeText.setVisibility(View.GONE);
            orderTimeTextText.setVisibility(View.GONE);
        } else {
            orderTimeText.setVisibility(View.VISIBLE);
            orderTimeTextText.setVisibility(View.VISIBLE);
            orderTimeText.setText("" + order.getTime());
        }
        TextView orderMoneyText = ((TextView)view.findViewById(R.id.order_money_text));
        // Uses Float's text form, so 120.0f shows as 报名费：120.0元.
        orderMoneyText.setText("报名费：" + order.getMoney() + "元");
        TextView orderStatusText = ((TextView)view.findViewById(R.id.order_status_text));
        TextView endTimeTextText = ((TextView)view.findViewById(R.id.endTime_text));

        RelativeLayout twoButtonLayout = ((RelativeLayout)view.findViewById(R.id.two_button_layout));
        // -1 uses the single-button layout and payStatus decides the button. When the fee is paid
        // and isFace is not 0, nothing further is set.
        if (Integer.parseInt(order.getOrderStatus()) == -1) {
            twoButtonLayout.setVisibility(View.INVISIBLE);
            // The notice that the place is kept until the expiry date appears only when that date
            // is not null.
            if (order.getExpireDateVal() != null) {
                endTimeTextText.setText(order.getExpireDateVal() + "前将保留报名名额");
                endTimeTextText.setVisibility(View.VISIBLE);
            }
            // Unpaid: the single button reads 去支付, which the activity sends to PayActivity.
            if (Integer.parseInt(order.getPayStatus()) == 0) {//未支付报名费
                orderButton.setText("去支付");
                orderStatusText.setText("未完成支付");
                orderStatusText.setTextColor(getContext().getResources().getColor(R.color.red));
            } else { // 已支付
                //审核是否通过
                if (Integer.parseInt(order.getIsFace()) == 0) {
                    // Paid but isFace is 0: shows the server's check message and switches to two
                    // buttons, edit the entry form or cancel.
                    TextView orderWrongMsgText = ((TextView)view.findViewById(R.id.order_wrong_msg_text));
                    orderWrongMsgText.setText(order.getCheckMsg());
                    orderStatusText.setText("审核未通过");
                    orderStatusText.setTextColor(getContext().getResources().getColor(R.color.red));
                    twoButtonLayout.setVisibility(View.VISIBLE);
                    orderButton.setVisibility(View.INVISIBLE);
                    AppCompatTextView twoOrderButton = ((AppCompatTextView)view.findViewById(R.id.two_order_button));
                    twoOrderButton.setText("修改报名信息");
                    twoOrderButton.setTag(order);
                    twoOrderButton.setBackground(getContext().getResources().getDrawable(R.drawable.blue_shape));
                    AppCompatTextView twoCancelOrderButton = ((AppCompatTextView)view.findViewById(R.id.two_cancel_order_button));
                    twoCancelOrderButton.setText("取消报名");
                    twoCancelOrderButton.setTag(order);
                    twoCancelOrderButton.setBackground(getContext().getResources().getDrawable(R.drawable.light_yellow_shape));
                }
            }
        } else if (Integer.parseInt(order.getOrderStatus()) == 1) {
            // 1 is under review; the gray 报名审核中 button has no click branch, so only cancel acts.
            twoButtonLayout.setVisibility(View.VISIBLE);
            orderButton.setVisibility(View.INVISIBLE);
            AppCompatTextView twoOrderButton = ((AppCompatTextView)view.findViewById(R.id.two_order_button));
            twoOrderButton.setText("报名审核中");
            twoOrderButton.setTag(order);
            twoOrderButton.setBackground(getContext().getResources().getDrawable(R.drawable.button_gray_shape));
            AppCompatTextView twoCancelOrderButton = ((AppCompatTextView)view.findViewById(R.id.two_cancel_order_button));
            twoCancelOrderButton.setText("取消报名");
            twoCancelOrderButton.setTag(order);
            twoCancelOrderButton.setBackground(getContext().getResources().getDrawable(R.drawable.light_yellow_shape));
            orderStatusText.setText("报名审核中");
            orderStatusText.setTextColor(getContext().getResources().getColor(R.color.red));
        } else if (Integer.parseInt(order.getOrderStatus()) == 0) {
            // Hidden first, then every sub-case below shows it again, chosen by isFace and then by
            // payStatus.
            twoButtonLayout.setVisibility(View.INVISIBLE);
            //是否已完成人脸验证
            if (Integer.parseInt(order.getIsFace()) == 0) {
                // isFace 0 shows 去验证 plus cancel; the activity's branch for 去验证 is empty.
                twoButtonLayout.setVisibility(View.VISIBLE);
                orderButton.setVisibility(View.INVISIBLE);
                AppCompatTextView twoOrderButton = ((AppCompatTextView)view.findViewById(R.id.two_order_button));
                twoOrderButton.setText("去验证");
                twoOrderButton.setTag(order);
                twoOrderButton.setBackground(getContext().getResources().getDrawable(R.drawable.blue_shape));
                AppCompatTextView twoCancelOrderButton = ((AppCompatTextView)view.findViewById(R.id.two_cancel_order_button));
                twoCancelOrderButton.setText("取消报名");
                twoCancelOrderButton.setTag(order);
                twoCancelOrderButton.setBackground(getContext().getResources().getDrawable(R.drawable.light_yellow_shape));
                orderStatusText.setText("未进行人脸验证");
                orderStatusText.setTextColor(getContext().getResources().getColor(R.color.red));
            } else {
                // Verified but unpaid: pay or cancel.
                if (Integer.parseInt(order.getPayStatus()) == 0) {//未支付报名费
                    twoButtonLayout.setVisibility(View.VISIBLE);
                    orderButton.setVisibility(View.INVISIBLE);
                    AppCompatTextView twoOrderButton = ((AppCompatTextView)view.findViewById(R.id.two_order_button));
                    twoOrderButton.setText("去支付");
                    twoOrderButton.setTag(order);
                    twoOrderButton.setBackground(getContext().getResources().getDrawable(R.drawable.blue_shape));
                    AppCompatTextView twoCancelOrderButton = ((AppCompatTextView)view.findViewById(R.id.two_cancel_order_button));
                    twoCancelOrderButton.setText("取消报名");
                    twoCancelOrderButton.setTag(order);
                    twoCancelOrderButton.setBackground(getContext().getResources().getDrawable(R.drawable.light_yellow_shape));
                    orderStatusText.setText("未完成支付");
                    orderStatusText.setTextColor(getContext().getResources().getColor(R.color.red));
                } else { // 已支付
                    // Verified and paid: the gray under-review button plus cancel, the same
                    // buttons as status 1.
                    twoButtonLayout.setVisibility(View.VISIBLE);
                    orderButton.setVisibility(View.INVISIBLE);
                    AppCompatTextView twoOrderButton = ((AppCompatTextView)view.findViewById(R.id.two_order_button));
                    twoOrderButton.setText("报名审核中");
                    twoOrderButton.setTag(order);
                    twoOrderButton.setBackground(getContext().getResources().getDrawable(R.drawable.button_gray_shape));
                    AppCompatTextView twoCancelOrderButton = ((AppCompatTextView)view.findViewById(R.id.two_cancel_order_button));
                    twoCancelOrderButton.setText("取消报名");
                    twoCancelOrderButton.setTag(order);
                    twoCancelOrderButton.setBackground(getContext().getResources().getDrawable(R.drawable.light_yellow_shape));
                    orderStatusText.setText("报名审核中");
                    orderStatusText.setTextColor(getContext().getResources().getColor(R.color.red));
                }
            }
        } else if (Integer.parseInt(order.getOrderStatus()) == -2) {
            // -2 means a cancellation under review; the gray single button opens RefundActivity
            // with pending.
            twoButtonLayout.setVisibility(View.INVISIBLE);
            orderButton.setText("取消报名审核中");
            orderButton.setBackground(getContext().getResources().getDrawable(R.drawable.button_gray_shape));
            orderStatusText.setText("审核未通过");
            orderStatusText.setTextColor(getContext().getResources().getColor(R.color.red));
        } else if (Integer.parseInt(order.getOrderStatus()) == -3) {
            // -3 means cancelled; 查看详情 opens RefundActivity with refunded, and the status text
            // turns blue.
            twoButtonLayout.setVisibility(View.INVISIBLE);
            orderButton.setText("查看详情");
            orderStatusText.setText("取消成功");
            orderStatusText.setTextColor(getContext().getResources().getColor(R.color.button_blue));
        } else if (Integer.parseInt(order.getOrderStatus()) == 2) {
            // 2 means finished; the green 已完成 button has no click branch in the activity.
            twoButtonLayout.setVisibility(View.INVISIBLE);
            orderButton.setText("已完成");
            orderButton.setBackground(getContext().getResources().getDrawable(R.drawable.light_green_shape));
            orderStatusText.setText("已完成");
            orderStatusText.setTextColor(getContext().getResources().getColor(R.color.light_green));
        }
        // Any other orderStatus arrives here with only the name, time and fee filled in.
        return view;
    }
}
