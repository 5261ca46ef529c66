/*
 * Launches the VIP order screen for module 3 and waits for its five packages. It checks the
 * preselected package's hint and yearly price, and that focusing another package changes the hint.
 * It then checks that Right on the focused pay button switches to the monthly price, and that
 * Center starts the payment screen with that package's extras.
 */
package vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welsanor.view.gelingtv.PaymentMethodActivity;
import com.welsanor.view.gelingtv.R;
import com.welsanor.view.gelingtv.VIPOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.App;

/** J24: the VIP packages, the asked-for one preselected, focus selects, Right toggles, pay opens payment. */
@RunWith(RobolectricTestRunner.class)
public class VipOrderTest {

    @Before
    public void setUp() {
        App.backend();
    }

    @Test
    public void packagesPreselectFocusToggleAndPay() {
        // moduleId goes in here as the int 3, while the started payment intent is checked for the
        // string "1".
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VIPOrderActivity.class).putExtra("moduleId", 3);
        VIPOrderActivity activity = App.launch(VIPOrderActivity.class, start);
        RecyclerView packages = activity.findViewById(R.id.mHsv);
        // The package list fills in asynchronously, so the test waits for exactly five child views
        // before reading any text.
        App.waitUntil(() -> packages.getChildCount() == 5);
        TextView price = activity.findViewById(R.id.text_price);
        TextView hint = activity.findViewById(R.id.hint);
        View pay = activity.findViewById(R.id.selected_bg);
        assertTrue(pay.hasFocus());
        assertEquals("开通后可观看专题课堂全部课程", hint.getText().toString());
        // The package asked for is preselected: the hint and yearly price 98.00 show before any
        // key is pressed.
        assertEquals("98.00 元/年", price.getText().toString());

        packages.getChildAt(0).requestFocus();
        App.idle();
        assertEquals("开通后可观看全部课程", hint.getText().toString());

        pay.requestFocus();
        // Right does not move focus off the pay button; it only changes the selection, so the
        // price becomes the monthly 30.00.
        App.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(pay.hasFocus());
        assertEquals("30.00 元/月", price.getText().toString());

        App.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // Center on the pay button starts the payment screen. The test checks moduleId "1" and a
        // numMonth of 1 from the selected monthly package.
        Intent next = App.nextStarted();
        assertEquals(PaymentMethodActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("moduleId"));
        assertEquals(1, next.getIntExtra("numMonth", 0));
    }
}
