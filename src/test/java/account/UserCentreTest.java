/*
 * Robolectric tests drive the user centre: its tabs and pager, the user info page with the
 * phone-change dialog and logout, redeem codes, the VIP order list and the watch history. setUp
 * starts the local backend and stores user 1 with a bound phone, so every screen opens logged in
 * unless a test overwrites that first. Each test launches `UserInfoActivity` through open and
 * reads views through shown. Server state is seeded beforehand through post, which calls the same
 * HTTP API the app uses.
 */
package account;

import static account.LoginTest.awaitToast;
import static account.LoginTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvoro.playerlibrary.ijk.Video.PlayableObject;
import com.welsanor.view.gelingtv.R;
import com.welsanor.view.gelingtv.SpecialClassActivity;
import com.welsanor.view.gelingtv.UserInfoActivity;
import com.welsanor.view.gelingtv.VIPOrderActivity;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import testing.App;
import utils.Helper;
import utils.SendHttpPostUtil;

/** J10 user centre tabs, J11 user info and phone, J12 redeem, J13 VIP orders, J14 history. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /**
     * Runs before each test, so each test starts with a logged-in user; tests that need another
     * state change Helper before calling open.
     */
    @Before
    public void setUp() {
        App.backend();
        Helper.setUserId(1);
        Helper.setPhone("13800000000");
    }

    /**
     * Pairs alternating arguments into a form map, so an odd count throws at params[i + 1]; for
     * example ("uid","1","month","12") gives {month=12, uid=1}, since TreeMap sorts keys. The
     * reply body is parsed as JSON, and a non-JSON reply throws JSONException.
     */
    private static JSONObject post(String path, String... params) throws Exception {
        Map<String, String> map = new TreeMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        return new JSONObject(SendHttpPostUtil.postBody("http://tv.example/index.php/Api2/" + path, map));
    }

    private static UserInfoActivity open() {
        return App.launch(UserInfoActivity.class, null);
    }

    /**
     * The one-element array lets the lambda hand the found view back out; polling continues until
     * the view both exists and is shown.
     */
    private static View shown(UserInfoActivity a, int id) {
        View[] found = new View[1];
        App.waitUntil(() -> (found[0] = a.findViewById(id)) != null && found[0].isShown());
        return found[0];
    }

    /**
     * Focus on a tab moves the pager (vip_order to item 1, about_us to item 3), and moving the
     * pager by hand moves the highlight: the tab for item 2 gains a background while about_us
     * loses its own.
     */
    @Test
    public void tabsFollowFocusAndThePager() {
        UserInfoActivity a = open();
        a.findViewById(R.id.vip_order).requestFocus();
        App.idle();
        assertEquals(1, a.mViewPager.getCurrentItem());
        a.findViewById(R.id.about_us).requestFocus();
        App.idle();
        assertEquals(3, a.mViewPager.getCurrentItem());
        assertTrue(a.findViewById(R.id.sun).isShown());
        assertTrue(App.texts(a).stream().anyMatch(t -> t.startsWith("关于我们\n")));

        a.mViewPager.setCurrentItem(2);
        App.idle();
        assertNotNull(a.findViewById(R.id.history).getBackground());
        assertNull(a.findViewById(R.id.about_us).getBackground());
    }

    @Test
    public void userInfoShowsTheUserChangesThePhoneAndLogsOut() {
        UserInfoActivity a = open();
        TextView phone = (TextView) shown(a, R.id.phone_number);
        assertTrue(App.texts(a).contains("用户ID：1"));
        assertEquals("手机号：13800000000", phone.getText().toString());

        // The dialog's checks are hit in order: an empty phone fails the format check before the
        // code is looked at, and a valid phone with no code fails the empty-code check.
        click(a, R.id.updatePhone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm).performClick();
        awaitToast("手机号格式不正确");
        ((EditText) dialog.findViewById(R.id.new_phone_number)).setText("13900000002");
        dialog.findViewById(R.id.confirm).performClick();
        awaitToast("验证码不能为空");
        dialog.findViewById(R.id.get_validation_code).performClick();
        // A disabled code button shows the code request went out, so the backend has a code to
        // hand over.
        App.waitUntil(() -> !dialog.findViewById(R.id.get_validation_code).isEnabled());
        ((EditText) dialog.findViewById(R.id.verification_Code_hnt)).setText(Backend.lastCode("13800000000"));
        dialog.findViewById(R.id.confirm).performClick();
        awaitToast("修改成功");
        assertEquals("13900000002", Helper.getPhone());
        assertTrue(!dialog.isShowing());
        assertEquals("手机号：13900000002", phone.getText().toString());

        // Logging out resets the stored user id to -1 and closes the screen.
        click(a, R.id.login_out);
        assertEquals(-1, Helper.getUserId());
        assertTrue(a.isFinishing());
    }

    @Test
    public void unboundPhoneIsShownAndRedeemCodesAreRefused() {
        // An empty stored phone counts as unbound and changes both the label and the button text.
        Helper.setPhone("");
        UserInfoActivity a = open();
        shown(a, R.id.phone_number);
        assertTrue(App.texts(a).contains("手机号：未绑定"));
        assertTrue(App.texts(a).contains("绑定手机"));

        click(a, R.id.exchange_tip);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.exchange_go).performClick();
        awaitToast("请输入兑换码哦");
        ((EditText) dialog.findViewById(R.id.exchange_input)).setText("GL-123456");
        dialog.findViewById(R.id.exchange_go).performClick();
        awaitToast("您输入的兑换码错误");
    }

    @Test
    public void vipOrdersLinkToOrderingThenOpenThePaidModule() throws Exception {
        UserInfoActivity a = open();
        // DOWN from the tab row enters the order page, which shows its empty view because user 1
        // has no paid order yet; the following keys walk back to the tab and on to the control
        // that starts `VIPOrderActivity`.
        App.key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        shown(a, R.id.no_data_order);
        App.key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        App.key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(a.findViewById(R.id.vip_order).isFocused());
        App.key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        App.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent order = App.nextStarted();
        assertEquals(VIPOrderActivity.class.getName(), order.getComponent().getClassName());

        // Creates a 12-month order for module 4 and marks it paid, so a freshly opened screen
        // lists it; the final assertion checks that the same module id 4 reaches
        // `SpecialClassActivity`.
        Backend.markPaid(post("DangBeipay/index", "uid", "1", "moduleid", "4", "month", "12").getString("order"));
        a = open();
        a.mViewPager.setCurrentItem(1);
        // a is reassigned above, so the lambda needs this effectively final copy.
        UserInfoActivity host = a;
        App.waitUntil(() -> App.texts(host).contains("小学课堂"));
        ((ViewGroup) a.findViewById(R.id.vipOrderRecyclerView)).getChildAt(0).performClick();
        Intent module = App.nextStarted();
        assertEquals(SpecialClassActivity.class.getName(), module.getComponent().getClassName());
        assertEquals(4, module.getIntExtra("moduleId", 0));
    }

    /**
     * Both list requests are held until after the screen is gone; the test passes if releasing
     * their replies and settling raises nothing.
     */
    @Test
    public void leavingBeforeOrdersAndHistoryAnswerIsQuiet() {
        Backend.hold("/index.php/Api2/Vip/ordered");
        Backend.hold("/index.php/Api2/Video/record");
        UserInfoActivity a = open();
        App.key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, a.mViewPager.getCurrentItem());
        App.leave(a);
        Backend.release("/index.php/Api2/Vip/ordered");
        Backend.release("/index.php/Api2/Video/record");
        App.settle();
    }

    @Test
    public void historyPagesWithTheArrowsAndOpensThePlayer() throws Exception {
        // Adds 12 records, with video ids 110101 to 110112 from %02d (i = 3 gives "110103").
        for (int i = 1; i <= 12; i++) {
            post("Video/addVideoRecord", "uid", "1", "videoid", String.format("1101%02d", i));
        }
        UserInfoActivity a = open();
        a.mViewPager.setCurrentItem(2);
        TextView pages = (TextView) shown(a, R.id.total_page);
        // Twelve records fill two pages, and page 1 shows episode 12, so page 2 holds the two
        // oldest; its first row is 110102, as the end checks.
        App.waitUntil(() -> "1/2".equals(pages.getText().toString()));
        assertTrue(App.texts(a).contains("三字经 第12集"));
        View first = ((ViewGroup) a.findViewById(R.id.watch_record_list)).getChildAt(0);
        first.requestFocus();
        // UP from the first row is consumed and moves focus onto the history tab; the pager is
        // then set back to item 2 before the arrow click.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        assertTrue(a.findViewById(R.id.history).isFocused());
        a.mViewPager.setCurrentItem(2);
        App.idle();

        click(a, R.id.right_watch_icon);
        App.waitUntil(() -> "2/2".equals(pages.getText().toString()));
        assertTrue(App.texts(a).contains("三字经 第1集"));

        ViewGroup list = a.findViewById(R.id.watch_record_list);
        list.getChildAt(0).performClick();
        Intent play = App.nextStarted();
        PlayableObject video = (PlayableObject) play.getSerializableExtra("EXTRA_PLAY_OBJECT");
        assertEquals("110102", video.getID());
    }
}
