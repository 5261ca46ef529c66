/*
 * Phone-number login screen: it validates the typed phone and password, posts them on a background
 * thread, stores the returned user fields in Helper and reports the outcome through MyHandler on
 * the UI thread. On success it opens the screen chosen by the "updateActivity" extra and closes,
 * and the overridden finish turns login_success into result code 6, or -1 otherwise. If Helper
 * already holds a user id when the screen opens, it goes straight to MainActivity and closes.
 * Focus changes on each control toggle a matching pointer image, and the register and
 * forgot-password buttons open RegisterActivity with a type extra.
 */
package com.welsanor.view.gelingtv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import dialog.ProgressDialog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Helper;
import utils.KeybordS;
import utils.PhoneUtils;
import utils.SendHttpPostUtil;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener {
    private TextView cancel, confirm, brown_register, forgot_password;
    private EditText login_accountE, login_passwordE;
    private ImageView shouzhi_cancelV, shouzhi_confirm, shouzhi_login_account, shouzhi_login_password, shouzhi_brown_register, forgot_password_shouzhi;
    /**
     * Set only in the handler's 200 branch, just before finish reads it.
     */
    private boolean login_success = false; // 标记是否登录成功
    private MyHandler handler;
    // 表示跳转的activity
    private int updateActivity = -1;
    private String username, password;
    private ProgressDialog progressDialog = new ProgressDialog();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        login_success = false;
        findById();
        setListener();
        handler = new MyHandler(this);
        updateActivity = getIntent().getIntExtra("updateActivity", -1);
        // Any stored user id other than -1 skips login; finish then returns -1, because
        // login_success is still false.
        if (Helper.getUserId() != -1) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Every control shares this activity as click and focus listener; onClick and onFocusChange
     * dispatch on the view id.
     */
    private void setListener() {
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        forgot_password.setOnClickListener(this);
        login_accountE.setOnClickListener(this);
        login_passwordE.setOnClickListener(this);
        brown_register.setOnClickListener(this);
        cancel.setOnFocusChangeListener(this);
        confirm.setOnFocusChangeListener(this);
        forgot_password.setOnFocusChangeListener(this);
        login_accountE.setOnFocusChangeListener(this);
        login_passwordE.setOnFocusChangeListener(this);
        brown_register.setOnFocusChangeListener(this);
    }

    @Override
    protected void findById() {
        super.findById();
        cancel = (TextView) findViewById(R.id.cancel);
        confirm = (TextView) findViewById(R.id.confirm);
        login_accountE = (EditText) findViewById(R.id.login_account);
        login_passwordE = (EditText) findViewById(R.id.login_password);
        brown_register = (TextView) findViewById(R.id.brown_register);
        shouzhi_cancelV = (ImageView) findViewById(R.id.shouzhi_cancel);
        shouzhi_confirm = (ImageView) findViewById(R.id.shouzhi_confirm);
        forgot_password = (TextView) findViewById(R.id.forgot_password);
        shouzhi_brown_register = (ImageView) findViewById(R.id.shouzhi_brown_register);
        shouzhi_login_password = (ImageView) findViewById(R.id.shouzhi_login_password);
        shouzhi_login_account = (ImageView) findViewById(R.id.shouzhi_login_account);
        forgot_password_shouzhi = (ImageView) findViewById(R.id.forgot_password_shouzhi);
    }

    /**
     * 登录
     */
    public void login() {
        // Checks run in order (empty phone, phone format, empty password) and only the first
        // failure is shown, so an empty phone is reported even if the password is also empty.
        // Inputs are trimmed, so spaces alone count as empty.
        username = login_accountE.getText().toString().trim();
        password = login_passwordE.getText().toString().trim();
        if (username.length() == 0) {//用户名为空
            showToast(getString(R.string.phone_hint));
        } else if (!PhoneUtils.checkPhoneNumber(username)) { //手机号格式错误
            showToast(getString(R.string.phone_format));
        } else if (password.length() == 0) {
            // 请输入密码
            showToast(getString(R.string.password_not_null));
        } else {
            progressDialog.showDialog(this,getString( R.string.loading));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // TreeMap keeps the parameters in sorted key order.
                        Map<String, String> paramMap = new TreeMap<>();
                        paramMap.put("password", password + "");
                        paramMap.put("phone", username + "");
                        paramMap.put("companyid", "2");
                        String body = SendHttpPostUtil
                                .postBody(
                                        "http://api.example/index.php/Api2/User/login",
                                        paramMap);
                        Message msg = new Message();
                        JSONObject object = new JSONObject(body);
                        msg.what = object.getInt("code");
                        // User fields are saved before the message is sent, so Helper is already
                        // filled when the handler reports success.
                        if (msg.what == 200) {
                            // 登录成功
                            Helper.setUserId(object.getInt("uid"));
                            Helper.setUsername(object.getString("username"));
                            Helper.setEmail(object.getString("email"));
                            Helper.setPhone(object.getString("phone"));
                            // A missing, null or non-1 is_vip value clears the VIP flag.
                            if (!object.isNull("is_vip")
                                    && object.getInt("is_vip") == 1) {
                                Helper.setVIP(true);
                            } else {
                                Helper.setVIP(false);
                            }
                        }
                        // Read for every code, so a response without msg becomes -102 even after a
                        // 200 has already stored the user.
                        msg.obj = object.getString("msg");
                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        // -101 and -102 are local codes for request failures, kept apart from the
                        // codes the server returns.
                        e.printStackTrace();
                        //JSON数据格式错误
                        handler.sendEmptyMessage(-102);
                    } catch (Exception e) {
                        e.printStackTrace();
                        //网络异常
                        handler.sendEmptyMessage(-101);
                    }
                }
            }).start();
        }
    }

    private static class MyHandler extends Handler {

        WeakReference<LoginActivity> mActivity;

        MyHandler(LoginActivity activity) {
            mActivity = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = mActivity.get();
            // Returns without doing anything if the activity has already been collected.
            if (activity == null) {
                return;
            }
            activity.progressDialog.destroy();
            switch (msg.what) {
                case 200:// 登录成功
                    // Set before finish so that the overridden finish returns 6.
                    activity.login_success = true;
                    activity.showToast(activity.getString(R.string.login_success));
                    activity.myStartActivity();
                    activity.finish();
                    break;
                case -101:
                    activity.showToast(activity.getString(R.string.network_anomaly));//网络异常
                    break;
                case -102:
                    activity.showToast(activity.getString(R.string.data_exception));//JSON数据异常
                    break;
                default:
                    // Other server codes show the server's msg, which is skipped if it is absent
                    // or the literal text "null".
                    if (msg.obj != null && !"null".equals(msg.obj))
                        activity.showToast("" + msg.obj);
                    break;
            }
        }
    }

    /**
     * Called only after a successful login, just before finish; an updateActivity of 1 or 2 opens
     * a follow-up screen.
     */
    private void myStartActivity() {
        switch (updateActivity) {
            case 1:
                // 跳转到个人信息界面
                intent = new Intent(this, UserInfoActivity.class);
                PhoneUtils.startActivity(this, intent);
                break;
            case 2:
                // 跳转到课程收藏界面
                intent = new Intent(this, CourseCollectionActivity.class);
                PhoneUtils.startActivity(this, intent);
                break;
            default:
                break;
        }

    }

    /**
     * Each control has a pointer image that is shown only while the control holds focus; views
     * without a case are ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.confirm:
                if (hasFocus) {
                    shouzhi_confirm.setVisibility(View.VISIBLE);
                } else {
                    shouzhi_confirm.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.cancel:
                if (hasFocus) {
                    shouzhi_cancelV.setVisibility(View.VISIBLE);
                } else {
                    shouzhi_cancelV.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.login_account:
                if (hasFocus) {
                    shouzhi_login_account.setVisibility(View.VISIBLE);
                } else {
                    shouzhi_login_account.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.login_password:
                if (hasFocus) {
                    shouzhi_login_password.setVisibility(View.VISIBLE);
                } else {
                    shouzhi_login_password.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.brown_register:
                if (hasFocus) {
                    shouzhi_brown_register.setVisibility(View.VISIBLE);
                } else {
                    shouzhi_brown_register.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.forgot_password:
                if (hasFocus) {
                    forgot_password_shouzhi.setVisibility(View.VISIBLE);
                } else {
                    forgot_password_shouzhi.setVisibility(View.INVISIBLE);
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles the click first, then this switch dispatches on the id.
        super.onClick(v);
        switch (v.getId()) {

            // 点击确认按钮
            case R.id.confirm:
                login();
                break;
            // 点击取消
            case R.id.cancel:
                finish();
                break;
            // Clicking a field focuses it and opens the soft keyboard explicitly.
            case R.id.login_account:
                login_accountE.requestFocus();
                KeybordS.openKeybord(login_accountE, this);
                break;
            case R.id.login_password:
                login_passwordE.requestFocus();
                KeybordS.openKeybord(login_passwordE, this);
                break;
            // Register and forgot password both open RegisterActivity; the type extra 1 or 2 picks
            // the mode, and both pass 1 to PhoneUtils.startActivity.
            case R.id.brown_register:
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("type", 1);
                PhoneUtils.startActivity(this, intent, 1);
                break;
            case R.id.forgot_password:
                //忘记密码
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("type", 2);
                PhoneUtils.startActivity(this, intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 4 from a launched screen closes login as well, returning -1 unless
        // login already succeeded.
        if (resultCode == 4) {
            this.finish();
        }
    }

    /**
     * 重写finish是为了在返回的时候表明是否登录成功
     */
    @Override
    public void finish() {
        // Cancel, back, the redirect in onCreate and the success path all end here, so the caller
        // gets 6 after a login and -1 otherwise.
        if (login_success) {
            this.setResult(6);
        } else {
            this.setResult(-1);
        }
        super.finish();
    }
}
