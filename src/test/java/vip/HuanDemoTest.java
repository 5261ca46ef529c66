/*
 * Drives the Huan demo screen in Robolectric. For each of its three pay buttons, it checks which
 * activity the click starts, opens that intent, feeds the opened activity's result back to the
 * demo, and reads the demo's result text.
 */
package vip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.welsanor.huan_pay.MyActivity;
import com.welsanor.huan_pay.PayActivity;
import com.welsanor.view.gelingtv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.App;

/** J30: each of the Huan demo's three buttons starts the Huan pay stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class HuanDemoTest {

    @Test
    public void eachButtonShowsPaymentFailed() {
        MyActivity demo = App.launch(MyActivity.class, null);
        TextView result = demo.findViewById(R.id.result);
        for (int button : new int[] {R.id.pay1, R.id.pay2, R.id.pay3}) {
            // Clearing the text first makes the later assertion prove that this button's round
            // trip wrote "支付失败", rather than a previous pass of the loop.
            result.setText("");
            demo.findViewById(button).performClick();
            Intent sdk = App.nextStarted();
            assertEquals(PayActivity.class.getName(), sdk.getComponent().getClassName());
            Activity standIn = App.open(sdk);
            // The opened activity's result code and intent are delivered to the demo by hand, in
            // the form onActivityResult takes them.
            shadowOf(demo).receiveResult(sdk, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
            assertEquals("支付失败", result.getText().toString());
        }
    }
}
