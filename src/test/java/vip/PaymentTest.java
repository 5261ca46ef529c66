/*
 * Covers the payment screen in two tests. The first checks the order summary texts, places an
 * order, returns the opened SDK activity's own result, and expects the unpaid toast. The second
 * answers RESULT_OK for an order that test code has marked paid. Without a phone, that gives the
 * phone-binding dialog. With a phone bound, it goes through the VIP order screen, finishes both
 * screens, and sets VIP. placeOrder and open share the launch extras and the check on the started
 * SDK intent.
 */
package vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import backend.Backend;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.welsanor.view.gelingtv.PaymentMethodActivity;
import com.welsanor.view.gelingtv.R;
import com.welsanor.view.gelingtv.VIPOrderActivity;

import java.util.List;

import model.VipList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.App;
import utils.DateUtils;
import utils.Helper;

/** J25: the order summary, an order placed and handed to the DangBei stand-in; the paid branch from test code only. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void setUp() {
        // Each test starts from the backend that App.backend() prepares, so orders and users from
        // one test are not seen by the next.
        App.backend();
    }

    private static PaymentMethodActivity open() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PaymentMethodActivity.class)
                .putExtra("moduleId", "1").putExtra("numMonth", 12).putExtra("price", 288.0);
        return App.launch(PaymentMethodActivity.class, start);
    }

    /** Presses the pay button and returns the intent that starts the pay SDK. */
    private static Intent placeOrder(PaymentMethodActivity pay) {
        pay.findViewById(R.id.we_chat).performClick();
        // Placing the order goes through the backend first, so the started intent is awaited
        // rather than taken at once.
        Intent sdk = App.awaitStarted();
        assertEquals(DangBeiPayActivity.class.getName(), sdk.getComponent().getClassName());
        return sdk;
    }

    @Test
    public void summaryOrderAndUnpaidAnswer() {
        PaymentMethodActivity pay = open();
        String today = DateUtils.today();
        List<String> texts = App.texts(pay);
        // The summary prints two decimals and a trailing space, while the Pprice extra below keeps
        // the double's own text "288.0".
        assertTrue(texts.contains("价格：288.00 "));
        assertTrue(texts.contains("下单时间：" + today));
        // As VipListTest shows, getTime with arguments 1, 1 adds one year; for example,
        // "2024-02-29" becomes "2025-02-28".
        assertTrue(texts.contains("到期时间：" + VipList.getTime(today, 1, 1)));
        assertTrue(texts.contains("当贝支付"));

        Intent sdk = placeOrder(pay);
        String order = sdk.getStringExtra("order");
        assertEquals("288.0", sdk.getStringExtra("Pprice"));
        assertTrue(App.texts(pay).contains("订单号：" + order));
        Activity standIn = App.open(sdk);
        shadowOf(pay).receiveResult(sdk, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        // Idling lets the work posted after the result run, so the toast exists before it is read.
        App.idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void paidOrderAsksForPhoneElseFinishesPaid() {
        PaymentMethodActivity pay = open();
        Intent sdk = placeOrder(pay);
        String order = sdk.getStringExtra("order");
        assertTrue(Helper.getUserId() > 0); // the guest who ordered is a user now
        // The order must be marked paid before the result arrives, because the screen checks the
        // order against the backend after it gets the result.
        Backend.markPaid(order);
        // The test builds the OK result itself: extra "back" is 1 and "Out_trade_no" is the order
        // just placed.
        shadowOf(pay).receiveResult(sdk, Activity.RESULT_OK, new Intent().putExtra("back", 1).putExtra("Out_trade_no", order));
        // No phone is bound for this user, so a paid result opens the phone dialog and keeps the
        // screen open.
        App.waitUntil(() -> phoneDialog() != null);
        assertFalse(pay.isFinishing());

        // With a phone bound, the paid payment screen finishes as paid and VIP order hands that back.
        Helper.setPhone("13800000000");
        VIPOrderActivity vip = App.launch(VIPOrderActivity.class, null);
        // The test waits until the pay button has focus before clicking it.
        App.waitUntil(() -> vip.findViewById(R.id.selected_bg).hasFocus());
        vip.findViewById(R.id.selected_bg).performClick();
        Intent start = App.awaitStarted();
        PaymentMethodActivity again = (PaymentMethodActivity) App.open(start);
        sdk = placeOrder(again);
        order = sdk.getStringExtra("order");
        Backend.markPaid(order);
        shadowOf(again).receiveResult(sdk, Activity.RESULT_OK, new Intent().putExtra("back", 1).putExtra("Out_trade_no", order));
        App.waitUntil(again::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The payment screen's result code goes back to the VIP order screen with no data. The
        // assertions below expect that screen to finish with result code 3.
        shadowOf(vip).receiveResult(start, shadowOf(again).getResultCode(), null);
        assertTrue(vip.isFinishing());
        assertEquals(3, shadowOf(vip).getResultCode());
        assertTrue(Helper.getVIP());
    }

    /** The shown phone-binding dialog, or null. */
    private static Dialog phoneDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is showing and contains the verification-code
        // hint view, which marks it as the phone-binding dialog.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.verification_Code_hnt) != null ? dialog : null;
    }
}
