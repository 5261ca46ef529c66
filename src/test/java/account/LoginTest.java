/*
 * Drives the login and register screens through Robolectric against a fresh fake backend. Fields
 * are typed, buttons clicked and the looper idled, then each test waits for the expected toast and
 * checks the stored user and the next started activity.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welsanor.view.gelingtv.LoginActivity;
import com.welsanor.view.gelingtv.R;
import com.welsanor.view.gelingtv.RegisterActivity;
import com.welsanor.view.gelingtv.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import testing.App;
import utils.Helper;

/** J7 login, J8 register, J9 forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Each test starts from a freshly seeded backend, so users and codes never carry over
        // between tests.
        App.backend();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the work the click posted, so its effects are visible before any assertion.
        App.idle();
    }

    static void awaitToast(String text) {
        // Waits until the latest toast carries exactly this text, because replies arrive
        // asynchronously.
        App.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * With updateActivity 1, a successful login goes on to UserInfoActivity; the other tests pass
     * -1.
     */
    static LoginActivity openLogin(int updateActivity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("updateActivity", updateActivity);
        return App.launch(LoginActivity.class, intent);
    }

    static void login(Activity login, String phone, String password) {
        type(login, R.id.login_account, phone);
        type(login, R.id.login_password, password);
        click(login, R.id.confirm);
    }

    @Test
    public void loginRefusesBadInputThenGoesOnToTheUserCentre() {
        LoginActivity login = openLogin(1);
        // Empty fields, a short number, an empty password and a wrong password are each refused
        // with their own toast, and no one is logged in.
        login(login, "", "");
        awaitToast("请输入手机号");
        login(login, "1380000", "123456");
        awaitToast("手机号格式不正确");
        login(login, "13800000000", "");
        awaitToast("密码不能为空");
        login(login, "13800000000", "wrong");
        awaitToast("手机号或密码错误");
        assertEquals(-1, Helper.getUserId());

        login(login, "13800000000", "123456");
        awaitToast("登录成功");
        // The seeded account 13800000000 with password 123456 has user id 1.
        assertEquals(1, Helper.getUserId());
        assertEquals("13800000000", Helper.getPhone());
        assertEquals(UserInfoActivity.class.getName(), App.nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerWithCodeLogsInAndClosesLogin() {
        LoginActivity login = openLogin(-1);
        click(login, R.id.brown_register);
        Intent started = App.nextStarted();
        assertEquals(1, started.getIntExtra("type", 0));
        RegisterActivity register = (RegisterActivity) App.open(started);

        type(register, R.id.phone, "13900000001");
        click(register, R.id.get_validation_code);
        TextView codeButton = register.findViewById(R.id.get_validation_code);
        // A disabled button shows that the countdown has started, and its text then holds the
        // seconds left.
        App.waitUntil(() -> !codeButton.isEnabled());
        assertTrue(codeButton.getText().toString().matches(".*\\d+.*"));
        String code = Backend.lastCode("13900000001");

        type(register, R.id.passwordE, "abc123");
        click(register, R.id.register);
        awaitToast("验证码不能为空");
        // Appending a digit makes a code that is sure to be wrong.
        type(register, R.id.verification_Code, code + "1");
        click(register, R.id.register);
        awaitToast("验证码错误或已过期");
        type(register, R.id.verification_Code, code);
        click(register, R.id.register);
        awaitToast("注册成功");
        assertTrue(register.isFinishing());
        // Registration finishes with result code 4 and a new user id above the seeded 1.
        assertEquals(4, shadowOf(register).getResultCode());
        assertTrue(Helper.getUserId() > 1);

        // Delivering result code 4 back to the login screen makes it close as well.
        shadowOf(login).receiveResult(started, 4, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordSetsANewOneAndLogsIn() {
        LoginActivity login = openLogin(-1);
        click(login, R.id.forgot_password);
        RegisterActivity reset = (RegisterActivity) App.open(App.nextStarted());
        // The same RegisterActivity opens in reset mode, which the password hint shows.
        assertEquals("新密码", ((TextView) reset.findViewById(R.id.passwordHint)).getText().toString());

        type(reset, R.id.phone, "13800000000");
        click(reset, R.id.get_validation_code);
        // The code is requested asynchronously, so the test waits for it before typing it.
        App.waitUntil(() -> Backend.lastCode("13800000000") != null);
        App.waitUntil(() -> !reset.findViewById(R.id.get_validation_code).isEnabled());
        type(reset, R.id.verification_Code, Backend.lastCode("13800000000"));
        type(reset, R.id.passwordE, "654321");
        click(reset, R.id.register);
        awaitToast("登录成功");
        assertEquals(1, Helper.getUserId());

        // After logging out, the old password is refused and the new one accepted, which proves
        // the reset was stored.
        Helper.clear();
        LoginActivity again = openLogin(-1);
        login(again, "13800000000", "123456");
        awaitToast("手机号或密码错误");
        login(again, "13800000000", "654321");
        awaitToast("登录成功");
        assertFalse(Helper.getUserId() == -1);
    }
}
