/*
 * Runs a payment screen that requests an order from one of two payment endpoints and shows the
 * returned QR code, then polls the order status until it is paid. The `type` field picks the
 * endpoint, the model (`weChat` or `alipay`) and the QR view, and the D-pad keys change it.
 * `placeOrder` and `searchOrder2` run their HTTP calls on worker threads and post result codes to
 * `MyHandler`, which updates the views on the main thread. A 200 result starts a 3-second `Timer`
 * that posts message 10; each 10 runs `searchOrder2`. A paid result (1) stops the timer and posts
 * 11, which sets `isPay`; `finish` turns `isPay` into the activity result.
 */
package com.welsanor.view.gelingtv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dialog.ProgressDialog;
import dialog.UpdatePhoneDialog;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import model.PayModel;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DateUtils;
import utils.Helper;
import utils.PicassoUtils;
import utils.SendHttpPostUtil;

public class MyPaymentActivity extends BaseActivity{
    /**
     * Created in initData before the first placeOrder call, because the worker thread posts its
     * result to it.
     */
    private MyHandler handler;
    private String moduleId;
    private TextView orderId, orderTime, endTime, pay_hint, startTime, price_hint;
    private ImageView qr_wechat_code, qr_alipay_code;
    private PayModel alipay;
    private RelativeLayout pay_parent;
    /**
     * 1 selects the weChat model, the first endpoint and qr_wechat_code; 2 selects the alipay
     * model and its endpoint and view. Only onKeyDown changes it, and worker threads read it when
     * they run.
     */
    private int type = 1;
    private String url = null;
    private String payUrl = "";
    /**
     * Built up front because type starts at 1 and the first order fills this model; alipay stays
     * null until the first DPAD_DOWN.
     */
    private PayModel weChat = new PayModel();
    /**
     * Defaults to -1 when the intent has no "numMonth" extra; it is sent as "month" and also used
     * for the end date.
     */
    private int numMonth;
    /**
     * Set only by message 11; finish maps true to result 3 and false to result 2.
     */
    public boolean isPay = false;
    Timer timer = null;
    TimerTask task = null;
    /**
     * Lets a task that is already running see that polling was stopped and clear queued messages
     * instead of posting another tick.
     */
    private boolean startTimer = false;
    /**
     * Shown at the start of placeOrder and destroyed at the end of its worker thread on both
     * success and failure.
     */
    private ProgressDialog progressDialog = new ProgressDialog();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_payment_activity);
        findById();
        // Runs after findById because it writes into the views found there.
        initData();
    }


    private void initData() {
        moduleId = this.getIntent().getStringExtra("moduleId");
        numMonth = this.getIntent().getIntExtra("numMonth", -1);
        double price = this.getIntent().getDoubleExtra("price", 0);
        // Must exist before placeOrder starts its thread, which sends to this handler.
        handler = new MyHandler(this);
        placeOrder(numMonth);
        // Formats the price to two decimals plus a trailing space, e.g. 30 becomes "30.00 " after
        // the label and colon; a missing extra gives "0.00 ".
        orderTime.setText(getString(R.string.price)+getString(R.string.colon)+ String.format("%.2f ",price));
        // No spans are added, so the builder shows the same characters as the plain string.
        SpannableStringBuilder builder = new SpannableStringBuilder(orderTime.getText().toString());
        orderTime.setText(builder);
        price_hint.setText(orderTime.getText().toString());
        price_hint.setText(builder);
        startTime.setText(getString(R.string.create_order_time)+getString(R.string.colon)+ DateUtils.today());
         builder = new SpannableStringBuilder(startTime.getText().toString());
        startTime.setText(builder);
        // The end date is built by DateUtils from today's date with numMonth passed as its third
        // argument.
        endTime.setText(getString(R.string.order_end_time)+getString(R.string.colon)+ DateUtils.getTime(DateUtils.today(),0,numMonth));
         builder = new SpannableStringBuilder(endTime.getText().toString());
        endTime.setText(builder);
    }

    @Override
    protected void findById() {
        super.findById();
        pay_parent = findViewById(R.id.pay_parent);
        qr_wechat_code = findViewById(R.id.qr_wechat_code);
        qr_alipay_code = findViewById(R.id.qr_alipay_code);
        orderId = findViewById(R.id.orderId);
        orderTime = findViewById(R.id.orderTime);
        startTime = findViewById(R.id.startTime);
        price_hint = findViewById(R.id.price_hint);
        pay_hint = findViewById(R.id.pay_hint);
        endTime =findViewById(R.id.endTime);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // DOWN acts only while type is 1 and UP only while type is 2, so pressing the same key
        // again does nothing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (type == 1) {
                    pay_parent.setBackgroundResource(R.drawable.alipay);
                    qr_alipay_code.setVisibility(View.VISIBLE);
                    pay_hint.setText(getResources().getString(R.string.sweep_code_al));
                    type = 2;
                    // Only the first switch to type 2 creates the model and places a second order;
                    // type is already 2 here, so the request uses the second endpoint and fills
                    // alipay.
                    if (alipay == null) {
                        alipay = new PayModel();
                        placeOrder(numMonth);
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                if (type == 2) {
                    type = 1;
                    pay_parent.setBackgroundResource(R.drawable.we_chat);
                    qr_wechat_code.setVisibility(View.VISIBLE);
                    // No new request is made on the way back; the existing weChat order is kept,
                    // and polling now queries it because type is 1.
                    pay_hint.setText(getResources().getString(R.string.sweep_code));
                }
                break;
        }
        // Key events are always passed on to the base class, even after a switch.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The endpoint is chosen from type at call time; the worker thread then posts the server code,
     * or -101/-102 on failure.
     */
    private void placeOrder(int _numMonth) {
        progressDialog.showDialog(this,this.getString(R.string.loading));
        numMonth = _numMonth;
        if (type==1) {
            payUrl = "http://api.example/index.php/Api2/Wxpay/index";
        }else{
            payUrl = "http://api.example/index.php/Api2/Alipay/index";
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    // TreeMap orders the parameters by key name, e.g. channelid, companyid, month,
                    // moduleid, uid.
                    Map<String,String> map = new TreeMap<>();
                    map.put("companyid",2+"");
                    map.put("channelid","5");
                    // uid is sent only when Helper holds an id above -1.
                    if (Helper.getUserId() > -1) {
                        map.put("uid",Helper.getUserId()+"");
                    }
                    // Concatenating with "" turns a null moduleId into the text "null".
                    map.put("moduleid",moduleId+"");
                    map.put("month",numMonth+"");
                    String result =  SendHttpPostUtil.postBody(payUrl,map);
                    Message msg = new Message();
                    JSONObject jSONObject = new JSONObject(result);
                    msg.what = jSONObject.getInt("code");
                    msg.obj = jSONObject.getString("msg");
                    // Only a 200 reply fills a model; any other code goes to the handler's default
                    // branch, which toasts the server's "msg".
                    if (msg.what == 200) {
                        switch (type) {
                            case 1:
                                weChat.codeUrl = jSONObject.getString("codeurl");
                                weChat.out_trade_no = jSONObject.getString("out_trade_no");
                                weChat.content = jSONObject.getString("title");
                                weChat.payType = 1;
                                break;
                            case 2:
                                alipay.codeUrl = jSONObject.getString("codeurl");
                                alipay.out_trade_no = jSONObject.getString("out_trade_no");
                                alipay.content = jSONObject.getString("title");
                                alipay.payType = 2;
                                break;
                            default:
                                break;
                        }
                    }
                    // A uid in the reply is stored even when the code is not 200.
                    if (!jSONObject.isNull("uid")) {
                        Helper.setUserId(jSONObject.getInt("uid"));
                    }
                    handler.sendMessage(msg);
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = -101;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = -102;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = -101;
                    handler.sendMessage(msg);
                }
                // Runs after the message is sent, whichever branch was taken.
                progressDialog.destroy();
            }
        }).start();
    }

    /**
     * Queries the status of the current type's order by its out_trade_no; it is triggered by each
     * timer tick through message 10.
     */
    private void searchOrder2() {
        if (type==1) {
            url = "http://api.example/index.php/Api2/Wxpay/searchOrder";
        }else{
            url = "http://api.example/index.php/Api2/Alipay/searchOrder";
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    Map<String,String> map = new TreeMap<>();
                    map.put("uid",Helper.getUserId()+"");
                    if (type == 1) {
                        map.put("out_trade_no",weChat.out_trade_no);
                    }else{
                        map.put("out_trade_no",alipay.out_trade_no);
                    }
                    String result = SendHttpPostUtil.postBody(url,map);
                    Message msg = new Message();
                    JSONObject jSONObject = new JSONObject(result);
                    msg.what = jSONObject.getInt("code");
                    msg.obj = jSONObject.getString("msg");
                    // Maps server codes onto handler cases: 200→1 (paid), and 10001, 10003 and
                    // 10005 become 3, 4 and 5, which the handler ignores so polling continues. Any
                    // other code keeps its value and is toasted.
                    if (msg.what == 200) msg.what = 1;
                    if (msg.what == 10001) msg.what=3;
                    if (msg.what == 10003) msg.what=4;
                    if (msg.what == 10005) msg.what=5;
                    handler.sendMessage(msg);
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = -3;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = -2;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = -2;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Clears the flag first so a task mid-run takes its else branch. Both references are nulled so
     * startTimer builds fresh instances, since a cancelled Timer cannot be scheduled again.
     */
    private void stopTimer() {
        startTimer = false;
        if (timer!=null) {
            timer.cancel();
            timer = null;
            if (task!=null) {
                task.cancel();
                task = null;
            }
        }
    }

    /**
     * Always stops any existing timer first, so each 200 reply (one per order) leaves a single
     * poller. The first tick comes after 3000 ms and then every 3000 ms.
     */
    private void startTimer() {
        stopTimer();
        if (timer==null) {
            timer = new Timer();
            startTimer = true;
            if (task==null) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's thread; message 10 moves the status query onto the
                        // handler's thread.
                        if (startTimer) {
                            if (handler != null) {
                                handler.sendEmptyMessage(10);
                            }
                        }else{
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }
                        }
                    }
                };
            }
            timer.schedule(task, 3000, 3000);
        }
    }

    /**
     * Stops polling and drops queued messages so no late 10 or 11 acts on the closing screen; the
     * result is 3 if paid and 2 otherwise.
     */
    @Override
    public void finish() {
        stopTimer();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (isPay == true) {
            MyPaymentActivity.this.setResult(3);
        }else{
            MyPaymentActivity.this.setResult(2);
        }
        super.finish();
    }

    /**
     * Created on the first message 11 that finds no stored phone; once it is non-null, later 11s
     * do not open it again.
     */
    private UpdatePhoneDialog updatePhoneDialog;
    /**
     * Static with a weak reference so queued messages do not keep the activity alive; messages
     * that arrive after it is gone are dropped.
     */
    private static class MyHandler extends Handler {
        private  WeakReference<MyPaymentActivity> mActivity;

        MyHandler(MyPaymentActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyPaymentActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 200:            //获取支付信息成功
                        // Polling starts only once an order exists; startTimer replaces any
                        // earlier timer.
                        activity.startTimer();
                        String orderIdText = activity.getString(R.string.order_no)+activity.getString(R.string.colon);
                        orderIdText+=(activity.type == 1?activity.weChat.out_trade_no:activity.alipay.out_trade_no);
                        activity.orderId.setText(orderIdText);
                        if (activity.type == 1) {
                            // Loads the QR image from the current model's codeUrl into the view
                            // that matches type.
                            PicassoUtils.updateImage(activity, activity.weChat.codeUrl, activity.qr_wechat_code, 0, 0,0);
                        }else{
                            PicassoUtils.updateImage(activity, activity.alipay.codeUrl, activity.qr_alipay_code, 0, 0,0);
                        }
                        break;
                    case 1:            //支付成功
                        // Stops polling before anything else so no further status query is sent
                        // after payment.
                        activity.stopTimer();
                        activity.showToast(activity.getString(R.string.pay_success));
                        // Posting 11 instead of handling it inline lets the phone check run as a
                        // separate message after this one.
                        activity.handler.sendEmptyMessage(11);
                        break;
                    case -3:
                    case -2:
                    case 3:
                    case 4:
                    case 5:
                        break;
                    case 11:
                        activity.isPay = true;
                        // With no stored phone the phone dialog opens and the screen stays;
                        // otherwise the success toast is shown and finish returns result 3.
                        if (Helper.getPhone().equals("")) {
                            if (activity.updatePhoneDialog == null) {
                                activity.updatePhoneDialog = new UpdatePhoneDialog();
                                activity.updatePhoneDialog.showUpdatePhoneDialog(activity,2);
                            }
                        } else {
                            activity.showToast(activity.getString(R.string.pay_success));
                            activity.finish();
                        }
                        break;
                    case 10:            //定时查询订单状态
                        activity.searchOrder2();
                        break;
                    default:
                        activity.showToast(msg.obj+"");
                        break;
                }
            }
        }
    }
}
