/*
 * Opens the payment screen for a 12-month order at 288.0. It waits for the WeChat order number and
 * its QR image, then switches to Alipay with Down and back to WeChat with Up, checking the hint
 * and the QR view. Next it lets the paid poll run while the order is unpaid. Finally it marks the
 * WeChat order paid in the backend and waits for isPay to turn true.
 */
package vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;

import com.welsanor.view.gelingtv.MyPaymentActivity;
import com.welsanor.view.gelingtv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.App;

/** J29: the WeChat QR order, Down/Up switch channels, the 3-s poll reports not paid. */
@RunWith(RobolectricTestRunner.class)
public class MyPaymentTest {

    @Before
    public void setUp() {
        App.backend();
    }

    @Test
    public void qrOrdersSwitchAndPollNotPaid() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MyPaymentActivity.class)
                .putExtra("moduleId", "1").putExtra("numMonth", 12).putExtra("price", 288.0);
        MyPaymentActivity pay = App.launch(MyPaymentActivity.class, start);
        TextView orderId = pay.findViewById(R.id.orderId);
        TextView hint = pay.findViewById(R.id.pay_hint);
        // The order text starts with the 4-character prefix "订单号：", so a length above 4 means a
        // number has been filled in after it.
        App.waitUntil(() -> orderId.getText().length() > 4);
        String weChatOrder = orderId.getText().toString();
        ImageView weChatQr = pay.findViewById(R.id.qr_wechat_code);
        App.waitUntil(() -> weChatQr.getDrawable() != null);

        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals("请使用支付宝扫一扫支付", hint.getText().toString());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.qr_alipay_code).getVisibility());
        // Choosing Alipay places a second order, so the order text changes away from the WeChat
        // number saved above.
        App.waitUntil(() -> !orderId.getText().toString().equals(weChatOrder));

        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("请使用微信扫一扫支付", hint.getText().toString());

        // Sleeping 3.5 s lets more than one 3-s poll interval pass in real time. App.idle then
        // runs whatever work the poll posted to the main looper.
        Thread.sleep(3500);
        App.idle();
        // Nothing has marked an order paid yet, so the poll must leave isPay false and the screen
        // open.
        assertFalse(pay.isPay);
        assertFalse(pay.isFinishing());

        // Only test code makes an order paid: the next poll of the WeChat order sees it.
        Backend.markPaid(weChatOrder.substring("订单号：".length()));
        App.waitUntil(() -> pay.isPay);
        // The test calls finish itself. This only shows that the paid screen can still be closed.
        pay.finish();
        assertTrue(pay.isFinishing());
    }
}
