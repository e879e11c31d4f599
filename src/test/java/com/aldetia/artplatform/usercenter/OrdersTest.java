/*
 * Checks the sign-up order list and its row buttons, the refund request and its pending view, and
 * the refund details screen, against sign-ups added to the stub server. row() starts a fresh
 * OrderActivity on every call, so each check sees the server's current state after a payment,
 * cancel or refund. Buttons are clicked on row views built from the adapter, and the launched
 * Intent is taken from the row's own activity. Refund state is read back from the stub's SignUp
 * object after the screens act.
 */
package com.aldetia.artplatform.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.home.PayActivity;
import com.aldetia.artplatform.ui.model.EntryFormModel;
import com.aldetia.artplatform.ui.usercenter.OrderActivity;
import com.aldetia.artplatform.ui.usercenter.RefundActivity;
import com.aldetia.artplatform.ui.usercenter.RefundInfomationActivity;
import com.aldetia.artplatform.ui.usercenter.Report;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.StubServer;

/** The order list and its row buttons, cancelling a sign-up, refund details. */
public class OrdersTest extends UcBase {
    /**
     * Starts a new list each time, waits for exactly count rows, and builds row i with no recycled
     * view; a fixed count also keeps a half-loaded list from being read.
     */
    static View row(int i, int count) {
        OrderActivity o = start(OrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("view", "examFragment"));
        ListView list = o.findViewById(R.id.order_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void unpaidRowOffersPayAndCancel() {
        StubServer.User u = login("31010119900101" + N.incrementAndGet());
        StubServer.SignUp s = server.addSignUp(u, 1);
        View row = row(0, 1);
        assertEquals("未完成支付", text(row, R.id.order_status_text));
        // The sign-up type 1 fee appears as 100.0.
        assertEquals("报名费：100.0元", text(row, R.id.order_money_text));
        row.findViewById(R.id.two_order_button).performClick();
        // A row view's context is the OrderActivity that built it, so its next launch is read
        // through that activity.
        Intent pay = next((Activity) row.getContext());
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("order", pay.getStringExtra("view"));
        // The pay screen gets the EntryFormModel of this sign-up, matched by id.
        assertEquals("" + s.id, ((EntryFormModel) pay.getSerializableExtra("entryFormModel")).getId());
        assertEquals("取消报名", text(row, R.id.two_cancel_order_button));
        row.findViewById(R.id.two_cancel_order_button).performClick();
        // Cancelling an unpaid sign-up launches a screen with orderStatus "cancel".
        assertEquals("cancel", next((Activity) row.getContext()).getStringExtra("orderStatus"));
    }

    @Test
    public void listIsPagedByTen() {
        StubServer.User u = login(null);
        // Twelve sign-ups fill a first page of ten and leave two for page 2.
        for (int i = 0; i < 12; i++) server.addSignUp(u, 2);
        OrderActivity o = start(OrderActivity.class, null);
        ListView list = o.findViewById(R.id.order_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Loading page 2 adds its two rows to the ten already shown, for 12.
        o.mySignUplist(2);
        waitFor(() -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void paidSignUpIsCancelledWithReasonThenShownPendingAndInRefundDetails() {
        StubServer.User u = login("32010119900101" + N.incrementAndGet());
        StubServer.SignUp s = server.addSignUp(u, 1);
        server.markPaid(s.id);
        // The stub's record is also set to paid, so the row offers a cancel that leads to a
        // refund.
        s.status = 1;
        View cancel = row(0, 1).findViewById(R.id.two_cancel_order_button);
        cancel.performClick();
        RefundActivity r = start(RefundActivity.class, next((Activity) cancel.getContext()));
        // Waits until the refund name is filled in and the loading dialog has closed, so the
        // button presses meet a loaded screen.
        waitFor(() -> text(r.getWindow().getDecorView(), R.id.refund_name_text).length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        // With no reason picked, the refund is refused with a toast.
        r.refundButtonOnClicked(null);
        toast("请选择退款原因");
        r.reasonPickerShow(null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setValue(2);
        // Picker value 2 is the choice that opens the free-text reason field, as the wait below
        // shows.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> r.findViewById(R.id.refund_another_reason_layout).getVisibility() == View.VISIBLE);
        type(r, R.id.refund_another_reason, "家中有事");
        r.refundButtonOnClicked(null);
        waitFor(r::isFinishing);
        // Status -2 is what the stub holds for a refund waiting for review.
        assertEquals(-2, s.status);
        assertEquals("家中有事", ((Map<?, ?>) s.info.get("orderRefundsDto")).get("refundOtherReason"));

        View row = row(0, 1);
        assertEquals("取消报名审核中", text(row, R.id.order_button));
        row.findViewById(R.id.order_button).performClick();
        RefundActivity p = start(RefundActivity.class, next((Activity) row.getContext()));
        waitFor(() -> text(p.getWindow().getDecorView(), R.id.refund_status).equals("待审核"));
        assertEquals("家中有事", text(p.getWindow().getDecorView(), R.id.refund_another_reason_text));
        // On a pending refund the bottom button only closes the screen; the status check after it
        // shows nothing was cancelled.
        p.findViewById(R.id.refund_button).performClick();
        assertTrue("the pending order's bottom button goes back and cancels nothing", p.isFinishing());
        assertEquals(-2, s.status);

        // A Report holding only the id is enough for the details screen to load the rest from the
        // server.
        Report report = new Gson().fromJson("{\"id\":\"" + s.id + "\"}", Report.class);
        RefundInfomationActivity i = start(RefundInfomationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RefundInfomationActivity.class).putExtra("report", report));
        waitFor(() -> text(i.getWindow().getDecorView(), R.id.refund_reason).equals("家中有事"));
        assertEquals("100.0", text(i.getWindow().getDecorView(), R.id.refund_money));
    }
}
