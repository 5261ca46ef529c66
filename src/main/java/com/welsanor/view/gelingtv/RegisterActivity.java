/*
 * Provides one screen for either registering a user (intent "type" 1) or changing a password (type
 * 2), both using a phone number, an SMS code and a password. Clicks set `runType` and start a
 * `Thread` on the activity itself; `run` dispatches to `sendCode`, `registerUser` or
 * `updatePassword`, which post the server code to `MyHandler` on the main thread. `sendCode` must
 * succeed first, because it stores the `codeid` that the other two requests send. On a successful
 * register or update, user details are written to `Helper` before the handler closes the screen
 * with result 4. Focus changes show or hide a pointer image beside each control.
 */
package com.welsanor.view.gelingtv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import dialog.ProgressDialog;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Helper;
import utils.KeybordS;
import utils.PhoneUtils;
import utils.SendHttpPostUtil;

import widget.TimeCount;

/**
 * Implements Runnable so a single run() serves all three requests, chosen by runType, which is set
 * just before each thread starts.
 */
public class RegisterActivity extends BaseActivity implements View.OnFocusChangeListener, Runnable {
    /**
     * A 60-second countdown with 1-second ticks tied to the get-code button; it starts only after
     * a code is sent successfully.
     */
    private TimeCount time;
    private TextView get_validation_code,passwordHint;
    private EditText passwordE,phoneE,verification_CodeE;
    private Button register;
    private ImageView shouzhi,shouzhi_phone, shouzhi_password, shouzhi_verification_Code,shouzhi_get_validation_code;
    private String phone,password,verification_Code;
    /**
     * Filled only by a successful sendCode and sent as "verifycode_id" by both registerUser and
     * updatePassword.
     */
    private String codeid;
    private int type = 1;                                               //1。注册新用户、2。修改密码
    /**
     * Written on the main thread just before new Thread(this).start() and read by run() on the
     * worker.
     */
    private int runType = 0;                                            //0。发送验证码、1。注册新用户、2。更新密码
    private MyHandler handler;
    private ProgressDialog progressDialog = new ProgressDialog();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.register_layout);
        findById();
        setListener();
        // Created before any click can start a worker thread, since every request posts to it.
        this.handler = new MyHandler(this);
        // A missing extra means 1 (register); 2 only relabels the password hint.
        type = getIntent().getIntExtra("type", 1);
        time = new TimeCount(60000l,1000l,get_validation_code);
        if (type == 2) {
            passwordHint.setText(getString(R.string.new_word)+getString(R.string.password));
        }
    }

    /**
     * The activity is the click and focus listener for all five controls, so onClick and
     * onFocusChange switch on the view id.
     */
    private void setListener() {
        register.setOnClickListener(this);
        passwordE.setOnClickListener(this);
        phoneE.setOnClickListener(this);
        get_validation_code.setOnClickListener(this);
        verification_CodeE.setOnClickListener(this);
        register.setOnFocusChangeListener(this);
        verification_CodeE.setOnFocusChangeListener(this);
        get_validation_code.setOnFocusChangeListener(this);
        passwordE.setOnFocusChangeListener(this);
        phoneE.setOnFocusChangeListener(this);
    }

    @Override
    protected void findById() {
        super.findById();
        passwordE = findViewById(R.id.passwordE);
        phoneE = findViewById(R.id.phone);
        register = findViewById(R.id.register);
        shouzhi = findViewById(R.id.shouzhi);
        passwordHint = findViewById(R.id.passwordHint);
        shouzhi_phone = findViewById(R.id.shouzhi_phone);
        shouzhi_password = findViewById(R.id.shouzhi_password);
        verification_CodeE = findViewById(R.id.verification_Code);
        get_validation_code = findViewById(R.id.get_validation_code);
        shouzhi_verification_Code = findViewById(R.id.shouzhi_verification_Code);
        shouzhi_get_validation_code = findViewById(R.id.shouzhi_get_validation_code);
    }

    @Override
    public void onClick(View v) {
        super.onClick( v);
        switch (v.getId()) {
            case R.id.register:                 // 1。校验输入，通过后执行3
                // updateVerification returns true when input is rejected (a toast is already
                // shown), so the negation means all fields passed.
                if (!updateVerification()) {    // 3。（type==1则是注册新用户  type==2则是更新密码）加载progressDialog，发送网络请求
                    if (type == 1) {
                        runType = 1;
                    }else{
                        runType = 2;
                    }
                    // The dialog is shown only for register and update; the handler destroys it on
                    // every message it handles.
                    progressDialog.showDialog(this,this.getString(R.string.loading));
                    new Thread(this).start();
                }
                break;
            case R.id.get_validation_code:      // 2。调用sendCode()方法，发送网络请求获取验证码
                phone = phoneE.getText().toString().trim();
                // The code request needs only the phone, so only the phone is checked here and no
                // dialog is shown.
                if (PhoneUtils.checkPhoneNumber(phone)) {
                    runType = 0;
                    new Thread(this).start();
                }else {
                    this.showToast(this.getString(R.string.phone_format));
                }
                break;
            case R.id.phone:                // 20。手机号输入框输入
                phoneE.requestFocus();
                KeybordS.openKeybord(phoneE,this);
                break;
            case R.id.verification_Code:    // 21。验证码输入框输入
                verification_CodeE.requestFocus();
                KeybordS.openKeybord(verification_CodeE,this);
                break;
            case R.id.passwordE:            // 22。密码输入框输入
                passwordE.requestFocus();
                KeybordS.openKeybord(passwordE,this);
                break;
        }
    }

    /**
     * Returns false when input is valid. Checks run phone, code, password, and only the first
     * failure is toasted, e.g. a bad phone with an empty code shows only the phone-format message.
     */
    private boolean updateVerification() {
        phone = phoneE.getText().toString().trim();
        // When passwordE is null, password keeps whatever value it held before.
        if (passwordE != null) {
            password = passwordE.getText().toString().trim();
        }
        verification_Code = verification_CodeE.getText().toString().trim();
        if (!PhoneUtils.checkPhoneNumber(phone)) {
            this.showToast(this.getString(R.string.phone_format));
        }else if (verification_Code.length() == 0) {
            this.showToast(this.getString(R.string.code_not_null));
        }else if (password.length() == 0) {
            this.showToast(this.getString(R.string.password_not_null));
        }else {
            return false;
        }
        return true;
    }

    /**
     * Runs on the worker thread. On 200 it stores uid, VIP flag and phone in Helper and blanks
     * username and email before the handler sees the message.
     */
    private void updatePassword() {
        try {
            Map<String,String> map = new TreeMap<>();
            map.put("phone",phone);
            map.put("new_password",password);
            map.put("verifycode_id",codeid);
            map.put("verifycode",verification_Code);
            map.put("companyid","2");
            String result = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/User/updatePwd",   //发送网络请求，更新用户密码
                    map);
            // obtainMessage takes a pooled Message already targeted at this handler.
            Message msg = handler.obtainMessage();
            JSONObject login = new JSONObject(result);
            msg.what = login.getInt("code");                                        //获取后台返回code
            if (msg.what == 200) {
                Helper.setUserId(login.getInt("uid"));
                // A missing or null "is_vip", or any value other than 1, records the user as
                // non-VIP.
                if (!login.isNull("is_vip") && login.getInt("is_vip") == 1) {       //若is_vip为1，则VIP=true  否则VIP = false
                    Helper.setVIP(true);
                }else{
                    Helper.setVIP(false);
                }
                Helper.setPhone(phone);
                Helper.setUsername("");
                Helper.setEmail("");
            }
            msg.obj = login.getString("msg");
            handler.sendMessage(msg);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what =  -3;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what =  -2;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = -3;
            handler.sendMessage(msg);
        }
    }

    /**
     * Follows the same flow as updatePassword, but sends "password" rather than "new_password" and
     * adds "channelid".
     */
    public void registerUser() {
        try {
            Map<String, String> paramMap = new TreeMap<String,String>();
            paramMap.put("phone", phone);
            paramMap.put("password", password);
            paramMap.put("verifycode_id",codeid);
            paramMap.put("verifycode",verification_Code);
            paramMap.put("companyid", "2");
            paramMap.put("channelid", "5");

            String result = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/User/register",paramMap);
            Message msg = handler.obtainMessage();//定义一个Message
            JSONObject login = new JSONObject(result);
            msg.what = login.getInt("code");
            if (msg.what == 200) {
                Helper.setUserId(login.getInt("uid"));
                if (!login.isNull("is_vip") && login.getInt("is_vip") == 1) {
                    Helper.setVIP(true);
                }else{
                    Helper.setVIP(false);
                }
                Helper.setPhone(phone);
                Helper.setUsername("");
                Helper.setEmail("");
            }
            msg.obj = login.getString("msg");
            handler.sendMessage(msg);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();//定义一个Message
            msg.what =  -3;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();//定义一个Message
            msg.what = -2;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();//定义一个Message
            msg.what = -3;
            handler.sendMessage(msg);
        }
    }

    /**
     * A 200 reply is remapped to 1 so the handler starts the countdown rather than closing the
     * screen, and verifycode_id is kept in codeid.
     */
    public void sendCode() {
        try {
            Map<String, String> paramMap = new TreeMap<>();
            paramMap.put("phone", ""+phone);
            String result = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/User/sentCode", paramMap);
            Message msg = handler.obtainMessage();
            // The inner catch turns a parse error into -2 and still reaches the single sendMessage
            // below; failures from postBody go to the outer catches as -3.
            try {
                JSONObject recharge = new JSONObject(result);
                msg.what = recharge.getInt("code");
                if (msg.what == 200) {
                    codeid = recharge.getString("verifycode_id");
                    msg.what = 1;
                }
                msg.obj = recharge.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = -2;
            }
            handler.sendMessage(msg);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();//定义一个Message
            msg.what = -3;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();//定义一个Message
            msg.what = -3;
            handler.sendMessage(msg);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each pointer's layout space, so the controls do not shift
     * as focus moves.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.get_validation_code:
                if (hasFocus) {
                    shouzhi_get_validation_code.setVisibility(View.VISIBLE);
                }else{
                    shouzhi_get_validation_code.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.phone:
                if (hasFocus) {
                    shouzhi_phone.setVisibility(View.VISIBLE);
                }else{
                    shouzhi_phone.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.verification_Code:
                if (hasFocus) {
                    shouzhi_verification_Code.setVisibility(View.VISIBLE);
                }else{
                    shouzhi_verification_Code.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.passwordE:
                if (hasFocus) {
                    shouzhi_password.setVisibility(View.VISIBLE);
                }else{
                    shouzhi_password.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.register:
                if (hasFocus) {
                    shouzhi.setVisibility(View.VISIBLE);
                }else{
                    shouzhi.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }
    /**
     * Any runType other than 0, 1 or 2 makes the thread end without a request.
     */
    @Override
    public void run() {
        switch (runType) {
            case 0:
                sendCode();
                break;
            case 1:
                registerUser();
                break;
            case 2:
                updatePassword();
                break;
        }
    }

    /**
     * Static with a weak reference so pending messages do not keep the activity alive; messages
     * for a collected activity are ignored.
     */
    private static class MyHandler extends Handler{
        WeakReference<RegisterActivity> mActivity;
        MyHandler(RegisterActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Runs for every message, including sendCode results for which no dialog was shown.
            activity.progressDialog.destroy();
                switch (msg.what) {
                    // Only register or update can deliver 200 here, since sendCode remaps its 200
                    // to 1; the caller receives result 4.
                    case 200://注册或修改密码成功
                        if (activity.type == 1) {
                            activity.showToast(activity.getString(R.string.register_success));
                        }else{
                            activity.showToast(activity.getString(R.string.login_success));
                        }
                        activity.setResult(4);
                        activity.finish();
                        break;
                    // Shows the server's message and starts the 60-second countdown on the
                    // get-code button.
                    case 1:  //发送验证码成功
                        activity.showToast(msg.obj+"");
                        activity.time.start();
                        break;
                    case -3:
                        activity.showToast(activity.getString(R.string.network_anomaly));
                        break;
                    case -2:
                        activity.showToast(activity.getString(R.string.data_exception));
                        break;
                    default:
                        // Other server codes show "msg" unless obj is null or the text "null".
                        if (msg.obj != null && !"null".equals(msg.obj)) {
                            activity.showToast(msg.obj + "");
                        }
                        break;
                }
        }
    }
}
