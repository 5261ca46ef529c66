/*
 * Drives the purchase screen for one subscription product: it fills in the order summary from the
 * launching Intent, asks the backend to create an order, hands the order to a platform payment
 * screen or SDK, then asks the backend whether the order was paid. Work runs as a chain: a click
 * calls placeOrder, placeOrder2 posts on a worker thread and sends the server's code to the
 * handler, code 200 runs startOrder, and the payment result comes back through onActivityResult or
 * a callback into searchOrder2. Every switch on the constant 5 takes its case 5 branch, so the
 * layout, URLs, parsed response fields and result handling shown for that case are the ones that
 * run. Payment fields such as out_trade_no, productName and db_order_fee are written by the worker
 * thread and read later on the main thread, and isPay decides the result code that finish returns
 * to the caller.
 */
package com.welsanor.view.gelingtv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.welsanor.huan_pay.PayActivity;
import com.xiaomi.mitv.osspay.sdk.data.PayOrder;
import com.xiaomi.mitv.osspay.sdk.proxy.PayCallback;
import com.xiaomi.mitv.osspay.sdk.proxy.ThirdPayProxy;

import dialog.CardPayDialog;
import dialog.CardPaySuccessDialog;
import dialog.CustomDialog;
import dialog.ProgressDialog;
import dialog.UpdatePhoneDialog;

import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DateUtils;
import utils.Helper;
import utils.Md5Util;
import utils.MyUtils;
import utils.SendHttpPostUtil;

/****
 * 支付方式界面
 */
public class PaymentMethodActivity extends BaseActivity {
    private TextView orderId, orderTime, startTime, endTime, customer_service;
    private RelativeLayout we_chat, alipay, card_pay;
    private int type = 1;    // 1：微信支付   2：支付宝支付    3：卡密支付
    private String moduleId;    // 商品ID
    private int numMonth;        // 月
    private String content;        // 支付名称
    private double price;    // 支付价格
    private CardPayDialog cardPayDialog = new CardPayDialog();
    private CustomDialog customDialog = new CustomDialog();
    private ProgressDialog progressDialog = new ProgressDialog();
    /**
     * Set true only inside the handler's success cases; finish turns it into result code 3 instead
     * of 2, and onResume closes the screen when it is already true.
     */
    public boolean isPay = false;
    private String url = null;    // 请求定单状态
    private String payUrl = "";    // 支付接口地址
    private String codeUrl;        // 二维码地址
    private String out_trade_no; // 订单号
    private CardPaySuccessDialog successDialog = new CardPaySuccessDialog();
    private String number;        // 卡密号
    private ThirdPayProxy thirdPayProxy; // 小米支付
    private String notify;        // 异步通知地址
    private int productCount;    //商品数量
    private String productName;    // 商品名称
    private long order_fee;        // 订单金额
    private long MI_APP_ID;        // 小米AppId
    private long pay_time;        // 支付时长
    private String dm_orderId;    // 大麦支付成功返回的订单号
    private double db_order_fee;        // 订单金额（元）
    private String partnerKey, partnerId; // 大麦KEY、大麦AppId
    /**
     * Tracks whether the activity is paused, so the QR-code dialog in weChatOr is not shown while
     * the screen is in the background.
     */
    private boolean onPause;
    private ImageView pay_icon;
    private TextView pay_title;

    /**
     * findById must run first, because setListener and initData both dereference the views it
     * looks up.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_method_layout);
        findById();
        setListener();
        initData();
    }

    /**
     * Reads the product extras (numMonth falls back to -1 and price to 0 when missing) and writes
     * the price, creation time and end time lines, colouring each label prefix.
     */
    private void initData() {
        isPay = false;
        orderId.setText("");
        // 获取商品ID
        moduleId = getIntent().getStringExtra("moduleId");
        // 获取商品月份
        numMonth = getIntent().getIntExtra("numMonth", -1);
        // 获取商品名称
        content = getIntent().getStringExtra("content");
        // 获取商品价格
        price = getIntent().getDoubleExtra("price", 0);
        // One span object is reused for every line; setSpan attaches it again to each new builder,
        // and each label gets the same colour.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.order_color));
        // The price is printed with two decimals and a trailing space, e.g. 12.5 becomes "12.50 ".
        orderTime.setText(getString(R.string.price) + getString(R.string.colon) + String.format("%.2f ", price));
        SpannableStringBuilder orderTimeSsb = new SpannableStringBuilder(orderTime.getText().toString());
        // The span covers the first 2 characters, which must match the length of the price label
        // text; if that string resource changes length, this end offset must change with it.
        orderTimeSsb.setSpan(foregroundColorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        orderTime.setText(orderTimeSsb);
        startTime.setText(getString(R.string.create_order_time) + getString(R.string.colon) + DateUtils.today());
        SpannableStringBuilder startTimeSsb = new SpannableStringBuilder(startTime.getText().toString());
        startTimeSsb.setSpan(foregroundColorSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        startTime.setText(startTimeSsb);
        // The end date is derived from today and numMonth by DateUtils.getTime; with the default
        // of -1 months that value goes straight into the calculation.
        endTime.setText(getString(R.string.order_end_time) + getString(R.string.colon) + DateUtils.getTime(DateUtils.today(), 0, numMonth));
        SpannableStringBuilder endTimeSsb = new SpannableStringBuilder(endTime.getText().toString());
        endTimeSsb.setSpan(foregroundColorSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        endTime.setText(endTimeSsb);
        // Only the first 3 characters of the customer-service text from the layout are coloured,
        // so they must line up with its label.
        SpannableStringBuilder customerSsb = new SpannableStringBuilder(customer_service.getText().toString());
        customerSsb.setSpan(foregroundColorSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        customer_service.setText(customerSsb);

        // The selector is the constant 5, so the branch that runs shows the db_pay icon and title
        // and hides and defocuses the other payment rows, leaving only we_chat clickable.
        switch (5) {
            case 2: // 小米
                thirdPayProxy = ThirdPayProxy.instance(this);
                pay_icon.setImageResource(R.drawable.xiaomi_ico1);
                pay_title.setText(getString(R.string.mi_pay));
                alipay.setVisibility(View.GONE);
                card_pay.setVisibility(View.GONE);
                alipay.setFocusable(false);
                break;
            case 3: // Huan
                pay_icon.setImageResource(R.drawable.huan_logo);
                pay_title.setText(getString(R.string.huan_pay));
                alipay.setVisibility(View.GONE);
                card_pay.setVisibility(View.GONE);
                alipay.setFocusable(false);
                break;
            case 4: // 当贝
            case 5:
                pay_icon.setImageResource(R.drawable.db);
                pay_title.setText(getString(R.string.db_pay));
                alipay.setVisibility(View.GONE);
                card_pay.setVisibility(View.GONE);
                alipay.setFocusable(false);
                break;
            case 6: // 大麦
                pay_icon.setImageResource(R.drawable.dm_logo);
                pay_title.setText(getString(R.string.dm_pay));
                card_pay.setVisibility(View.GONE);
                alipay.setVisibility(View.GONE);
                alipay.setFocusable(false);
                break;
        }
    }

    /**
     * All three rows route to this activity's onClick, which tells them apart by view id.
     */
    private void setListener() {
        we_chat.setOnClickListener(this);
        alipay.setOnClickListener(this);
        card_pay.setOnClickListener(this);
    }

    @Override
    protected void findById() {
        super.findById();
        orderId = (TextView) findViewById(R.id.orderId);
        orderTime = (TextView) findViewById(R.id.orderTime);
        startTime = (TextView) findViewById(R.id.startTime);
        endTime = (TextView) findViewById(R.id.endTime);
        we_chat = (RelativeLayout) findViewById(R.id.we_chat);
        alipay = (RelativeLayout) findViewById(R.id.alipay);
        pay_icon = (ImageView) findViewById(R.id.pay_icon);
        pay_title = (TextView) findViewById(R.id.pay_title);
        card_pay = (RelativeLayout) findViewById(R.id.card_pay);
        customer_service = (TextView) findViewById(R.id.customer_service);
    }

    /**
     * Clears the paused flag; if a payment already succeeded while this screen was hidden, it
     * closes immediately so the caller gets result code 3.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onPause = false;
        if (isPay) {
            finish();
        }

    }

    /**
     * Lets other code report a successful payment; posting message 11 runs the success branch on
     * the handler's thread rather than the caller's.
     */
    public void isPay() {
        handler.sendEmptyMessage(11);
    }

    /**
     * Handles both the row clicks and the card dialog's confirm and cancel buttons, since this
     * activity is passed to that dialog as its click listener.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Confirm reads the card number from the open card dialog, so it must only fire while
            // that dialog is shown; type 3 marks the card flow before the background request
            // starts.
            case R.id.confirm:
                type = 3;
                number = cardPayDialog.card_number.getText().toString();
                progressDialog.showDialog(this, getString(R.string.loading));
                getActivateCard();
                break;
            case R.id.cancel:
                cardPayDialog.destroy();
                break;
            // Both rows go through placeOrder with the month count read in initData; type only
            // influences the URL in its default branch.
            case R.id.we_chat:
                type = 1;
                placeOrder(numMonth);
                break;
            case R.id.alipay:
                type = 2;
                placeOrder(numMonth);
                break;
            // Opens the card-number dialog, passing this activity as its listener and the base
            // class's metric for sizing.
            case R.id.card_pay:
                cardPayDialog.showCuatomDialog(this, this, metric);
                break;
        }
    }

    /**
     * Shows the loading dialog, picks the order-creation endpoint for the payment channel, then
     * starts the network request; the dialog is dismissed by placeOrder2's worker thread when it
     * finishes.
     */
    private void placeOrder(int _numMonth) {
        progressDialog.showDialog(this, getString(R.string.loading));
        numMonth = _numMonth;

        switch (5) {
            case 2:
                payUrl = "http://pay.example/index.php/Api2/Mitvpay/index";
                break;
            case 3:
                payUrl = "http://pay.example/index.php/Api2/Huanpay/index";
                break;
            case 4:
                payUrl = "http://pay.example/index.php/Api2/DangBeiAlipay/index";
                break;
            case 5:
                payUrl = "http://pay.example/index.php/Api2/DangBeipay/index";
                break;
            case 6:
                payUrl = "http://pay.example/index.php/Api2/Damaipay/index";
                break;
            default:
                if (type == 1)
                    payUrl = "http://pay.example/index.php/Api2/Wxpay/index";
                else
                    payUrl = "http://pay.example/index.php/Api2/Alipay/index";
                break;
        }
        // payUrl must be assigned before this call because the worker thread reads it.
        placeOrder2();
    }

    /**
     * Created on the thread that builds the activity, so messages posted from worker threads and
     * SDK callbacks run their UI work there; msg.what carries either a local code or the server's
     * own code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    break;
                // Card activation succeeded: marks the purchase as paid, closes the card dialog
                // and shows the success dialog.
                case 3:
                    isPay = true;
                    cardPayDialog.destroy();
                    successDialog.showCuatomDialog(PaymentMethodActivity.this, metric);
                    break;
                // The order was created on the server and its fields are stored, so the chosen
                // payment screen can be launched.
                case 200:
                    startOrder();
                    break;
                // Payment confirmed: a user without a saved phone number is asked for one,
                // otherwise a toast is shown and the screen closes with result code 3.
                case 11:
                    isPay = true;
                    if (Helper.getPhone().equals("")) {
                        UpdatePhoneDialog updatePhoneDialog = new UpdatePhoneDialog();
                        updatePhoneDialog.showUpdatePhoneDialog(PaymentMethodActivity.this, 2);
                    } else {
                        showToast(getString(R.string.pay_success));
                        finish();
                    }
                    break;
                // Asks the server again for the order status.
                case -100:
                    searchOrder2();
                    break;
                case -101:
                    showToast(getString(R.string.network_anomaly));
                    break;
                case -102:
                    showToast(getString(R.string.data_exception));
                    break;
                // Any other code, including server error codes, shows the server's message text;
                // it skips a missing message and the literal text "null", so the card flow's local
                // codes -2 and -3, which carry no message, end up silent here.
                default:
                    if (msg.obj != null && !"null".equals(msg.obj))
                        showToast(msg.obj + "");
                    break;
            }
        }
    };

    /****
     * 下单2，自己公司服务器下单
     */
    private void placeOrder2() {
        // Runs the order request off the main thread; the server's code becomes msg.what, so a
        // response code that matches one of the handler's cases (2, 3, 11, 200, -100 and so on)
        // triggers that case.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // TreeMap keeps the parameters sorted by key before they are posted.
                    Map<String, String> params = new TreeMap<String, String>();
                    params.put("companyid", "2");
                    params.put("channelid", "5");
                    // The uid is sent only once a user id of 0 or more is known; the server may
                    // return one, which is then stored.
                    if (Helper.getUserId() > -1)
                        params.put("uid", Helper.getUserId() + "");
                    params.put("moduleid", moduleId + "");
                    params.put("month", numMonth + "");
                    String result = SendHttpPostUtil.postBody(payUrl, params);
                    Message msg = new Message();
                    JSONObject object = new JSONObject(result);
                    msg.what = object.getInt("code");
                    msg.obj = object.getString("msg");
                    if (msg.what == 200) {
                        // Fields are parsed only for code 200; in the running case 5 branch, a
                        // missing "order", "Pname" or "Pprice" key throws JSONException and is
                        // reported as -102.
                        switch (5) {
                            case 1:
                                codeUrl = object.getString("codeurl");
                                out_trade_no = object.getString("out_trade_no");
                                content = object.getString("title");
                                break;
                            case 2:
                                out_trade_no = object.getString("cust_order_id");
                                order_fee = object.getLong("order_fee");
                                pay_time = object.getLong("pay_time");
                                productName = object.getString("productName");
                                content = object.getString("productName");
                                MI_APP_ID = object.getLong("AppID");
                                break;
                            case 3:
                                notify = object.getString("notify");
                                out_trade_no = object.getString("appSerialNo");
                                productCount = object.getInt("productCount");
                                productName = object.getString("productName");
                                content = object.getString("productName");
                                order_fee = object.getInt("productPrice");
                                break;
                            case 4:
                            case 5:
                                out_trade_no = object.getString("order");
                                productName = object.getString("Pname");
                                db_order_fee = object.getDouble("Pprice");
                                content = object.getString("Pname");
                                break;
                            case 6:
                                out_trade_no = object.getString("order");
                                productName = object.getString("Pname");
                                content = object.getString("title");
                                db_order_fee = object.getDouble("Pprice");
                                partnerKey = object.getString("DMKEY");
                                partnerId = object.getString("DMAPPID");
                                notify = object.getString("notify");
                                break;
                        }
                    }

                    // Saved for every response that carries a uid, whatever its code, so later
                    // requests include it.
                    if (!object.isNull("uid")) {
                        Helper.setUserId(object.getInt("uid"));
                    }
                    // The message is sent only after all payment fields are stored, so startOrder
                    // on the handler thread sees them.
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
                // Runs after every outcome, success or failure, because the exceptions are caught
                // above it.
                progressDialog.destroy();
            }
        }).start();
    }

    @Override
    protected void onPause() {
        onPause = true;
        super.onPause();
    }

    /**
     * Launches the payment flow for the channel; with the constant selector this is dangBei.
     */
    private void startOrder() {
        switch (5) {
            case 1:
                weChatOr();
                break;
            case 2:
                miTV_Pay();
                break;
            case 3:
                hWan();
                break;
            case 4:
                dangBei();
                break;
            case 5:
                dangBei();
                break;
            case 6:
                daMai();
                break;

        }
    }


    /**
     * Sets the result the caller receives: 3 when a payment or card activation succeeded, 2
     * otherwise.
     */
    @Override
    public void finish() {
        if (isPay) {
            setResult(3);
        } else {
            setResult(2);
        }
        // Drops messages already queued on the handler so none of them touches this activity after
        // it finishes.
        handler.removeCallbacksAndMessages(null);
        super.finish();
    }

    /**
     * Back goes through finish so the result code is set before the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /****
     * 微信扫码
     */
    private void weChatOr() {
        // Shows the order number, then the QR-code dialog with the code URL from the order
        // response, only while the screen is not paused.
        orderId.setText(getString(R.string.order_no) + getString(R.string.colon) + out_trade_no);
        if (!onPause)
            customDialog.showCustomDialog(this, codeUrl, type, out_trade_no, price, 1);
    }

    /****
     * Huan 支付
     */
    private void hWan() {
        // Builds the Intent for PayActivity from the fields stored by placeOrder2; counts and
        // prices are passed as strings.
        orderId.setText(getString(R.string.order_no) + getString(R.string.colon) + out_trade_no);
        intent = new Intent(this, PayActivity.class);
        intent.putExtra("productName", productName);// 必填
        intent.putExtra("productCount", "" + productCount);// 必填
        intent.putExtra("productPrice", "" + order_fee);// 必填
        intent.putExtra("appSerialNo", out_trade_no);// 必填
        intent.putExtra("appPayKey", "YOUR_HUAN_APP_PAY_KEY");// 必填
        intent.putExtra("noticeUrl", "http://pay.example/index.php/Api/Huanpay/notify");// 必填
        intent.putExtra("huan", 0);// 必填
        // Request code 1 is not tested in onActivityResult, which dispatches on the channel
        // instead.
        startActivityForResult(intent, 1);
    }

    /****
     * 大麦支付
     */
    private void daMai() {
        // Builds an implicit Intent for the cash-pay action with the order's amount and partner
        // data, plus a signed token; the order number and notify URL travel inside appendAttr.
        orderId.setText(getString(R.string.order_no) + getString(R.string.colon) + out_trade_no);
        JSONObject appendAttr = new JSONObject();
        try {
            appendAttr.put("out_trade_no", out_trade_no);
            appendAttr.put("callback", notify);

            // No explicit class is set, so an activity on the device must answer this action; if
            // none does, the general catch below shows the dm_hint toast.
            intent = new Intent();
            intent.setAction("com.hiveview.pay.cashpay");
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            intent.putExtra("cashAmt", db_order_fee + "");// 必填
            intent.putExtra("productName", productName);// 必填
            intent.putExtra("chargingName", productName + ""); // 必填
            intent.putExtra("chargingDuration", pay_time + "");// 必填
            intent.putExtra("partnerId", partnerId + "");// 必填
            intent.putExtra("packageName", getPackageName()); //apk 的包名，必填
            intent.putExtra("appendAttr", appendAttr.toString()); //自定义的数据, 必填

            // 签名：排序后的参数拼接大麦KEY再MD5
            Map<String, String> params = new TreeMap<>();
            // The signed parameters are a subset of the extras; the TreeMap sorts their keys
            // (appendAttr, cashAmt, chargingDuration, partnerId) before MyUtils.putParams joins
            // them.
            params.put("cashAmt", db_order_fee + "");
            params.put("chargingDuration", pay_time + "");
            params.put("partnerId", partnerId + "");
            params.put("appendAttr", appendAttr.toString());
            // The partner key is appended to the joined parameters and the MD5 of the whole string
            // is sent as the token.
            String str = MyUtils.putParams(params);
            str += partnerKey;
            intent.putExtra("token", Md5Util.md5Encode(str));

            startActivityForResult(intent, 6);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.dm_hint));
        }
    }

    /****
     * 当贝支付
     */
    private void dangBei() {
        // Opens DangBeiPayActivity with the order number as both PID and order, and the product
        // name and price from the order response.
        orderId.setText(getString(R.string.order_no) + getString(R.string.colon) + out_trade_no);
        intent = new Intent();
        intent.setClass(this, DangBeiPayActivity.class);
        intent.putExtra("PID", out_trade_no + "");
        intent.putExtra("Pname", productName + "");// 商品名称
        intent.putExtra("Pprice", db_order_fee + "");
        intent.putExtra("Pdesc", content + ""); // 商品描述
        intent.putExtra("Pchannel", "DBAL");
        intent.putExtra("order", out_trade_no + "");// 订单号
        intent.putExtra("extra", "");

        // Request code 0 is the value onActivityResult checks in its case 5 branch to accept this
        // screen's result.
        startActivityForResult(intent, 0);
    }

    /****
     * 小米支付
     */
    private void miTV_Pay() {
        // Sends the stored order to the Xiaomi SDK proxy; success posts message 11, and errors are
        // turned into toasts in the callback.
        orderId.setText(getString(R.string.order_no) + getString(R.string.colon) + out_trade_no);
        // The current time in milliseconds is passed as the last string argument, and content is
        // passed as text, printing "null" if it was never set.
        thirdPayProxy.createOrderAndPay(MI_APP_ID, out_trade_no, productName, order_fee, content + "", System.currentTimeMillis() + "", new PayCallback() {

            @Override
            public void onSuccess(PayOrder payOrder) {
                handler.sendEmptyMessage(11);
            }

            @Override
            public void onError(int code, String message) {
                // The error codes listed map to the string resources shown; any other code shows
                // the SDK's own message.
                switch (code) {
                    case 40004:
                    case 50002:
                        showToast(getString(R.string.cancellation_payment));
                        break;
                    case 40108:
                        showToast(getString(R.string.invalid_client));
                        break;
                    case 41021:
                        showToast(getString(R.string.invalid_cp));
                        break;
                    default:
                        showToast(message);
                        break;
                }
            }
        });
    }

    /**
     * Routes the payment screen's result to an order-status query; any exception, such as missing
     * extras, is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (5) {
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                case 4:
                    searchOrder2();
                    break;
                case 5:
                    // Only a successful result from request code 0 is read; the returned
                    // Out_trade_no replaces the stored order number before the status query uses
                    // it.
                    if (requestCode == 0 && resultCode == RESULT_OK) {
                        Bundle bundle = data.getExtras();
                        int back = bundle.getInt("back");
                        out_trade_no = bundle.getString("Out_trade_no");
                        // back equal to 1 triggers the server query, 2 and 3 show failure toasts,
                        // and any other value does nothing.
                        switch (back) {
                            case 1:
                                searchOrder2();
                                break;
                            case 2:
                                showToast(getString(R.string.payment_failure));
                                break;
                            case 3:
                                showToast(getString(R.string.pid_incorrect));
                                break;
                        }
                    }
                    break;
                case 6:
                    // Parses the JSON in payCashResult and accepts only the success code string
                    // checked below with a non-empty orderId.
                    if (data != null) {
                        String result = data.getStringExtra("payCashResult");
                        JSONObject object = new JSONObject(result);
                        if (object.getString("code").equals("N000000")) {
                            dm_orderId = object.getString("orderId");
                            if (!dm_orderId.equals("")) {
                                searchOrder2();
                                // Both the status query and the success message are started, so
                                // the success handling runs without waiting for the query's reply.
                                handler.sendEmptyMessage(11);
                            } else {
                                showToast(getString(R.string.payment_failure));
                            }
                        } else {
                            showToast(getString(R.string.payment_failure));
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /****
     * 查询定单状态
     */
    private void searchOrder2() {
        // Picks the status endpoint for the channel, then posts the user id and out_trade_no; a
        // server code 200 is rewritten to 11 so the handler runs its payment-success branch.
        switch (5) {
            case 3:
                url = "http://pay.example/index.php/Api2/Huanpay/searchOrder";
                break;
            case 4:
                url = "http://pay.example/index.php/Api2/DangBeiAlipay/searchOrder";
                break;
            case 5:
                url = "http://pay.example/index.php/Api2/DangBeipay/searchOrder";
                break;
            case 6:
                url = "http://pay.example/index.php/Api2//Damaipay/searchOrder";
                break;
        }
        // Unlike placeOrder2, this thread sends uid even when the id is -1 and never dismisses the
        // progress dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new TreeMap<>();
                    params.put("uid", Helper.getUserId() + "");
                    params.put("out_trade_no", out_trade_no);
                    String result = SendHttpPostUtil.postBody(url, params);
                    Message msg = new Message();
                    JSONObject object = new JSONObject(result);
                    msg.what = object.getInt("code");
                    msg.obj = object.getString("msg");
                    if (msg.what == 200) {
                        msg.what = 11;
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
            }
        }).start();
    }


    /**
     * 激活卡密
     */
    private void getActivateCard() {
        // Posts the card number with fixed company, product and channel ids; on code 200 it stores
        // the returned account data and reports message 3 to the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new TreeMap<>();
                    params.put("companyid", "2");
                    params.put("number", number);
                    params.put("productid", "69");
                    params.put("channelid", "12");
                    if (Helper.getUserId() > -1)
                        params.put("uid", Helper.getUserId() + "");
                    String result = SendHttpPostUtil.postBody("http://pay.example/index.php/Api2/User/ActivateCard", params);
                    Message msg = new Message();
                    JSONObject object = new JSONObject(result);
                    msg.what = object.getInt("code");
                    msg.obj = object.getString("msg");
                    if (msg.what == 200) {
                        // Account details are saved only when the response carries a uid; endtime
                        // is read as a millisecond timestamp and stored formatted as
                        // yyyy-MM-dd-HH-mm-ss.
                        if (!object.isNull("uid")) {
                            Helper.setUserId(object.getInt("uid"));
                            DateFormat _formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                            Helper.setEndTime(_formatter.format(object.getLong("endtime")));
                            Helper.setUsername(object.getString("username"));
                            Helper.setPwd(object.getString("password"));
                        }
                        // Success is reported as 3 even when uid is absent, so the success dialog
                        // still appears.
                        msg.what = 3;
                    }
                    handler.sendMessage(msg);
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    // Timeouts and other failures are reported as -3 and parse errors as -2;
                    // neither code has a handler case, so no message is shown.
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
                    msg.what = -3;
                    handler.sendMessage(msg);
                }
                // Dismisses the loading dialog opened by the confirm click, whether the request
                // succeeded or failed.
                progressDialog.destroy();
            }
        }).start();
    }
}
