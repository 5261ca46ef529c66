/*
 * VIP plan ordering screen: a background thread fetches the plan list, and a weak-reference
 * Handler on the main thread either fills a horizontal list or shows a toast for each error code.
 * The plan whose id equals the incoming moduleId extra becomes the current one, and updatePrice
 * draws its yearly or monthly price with the other period shown as a hint. Clicking a plan makes
 * it current and resets to yearly, the right key on the pay button switches between yearly and
 * monthly, and clicking the pay button starts the payment screen with plan, period, start time and
 * price. A payment result of 3 is passed back up as 3 and marks the user as VIP.
 */
package com.welsanor.view.gelingtv;

import adapter.VipOrderAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c_interface.MyOnClickListener;

import dialog.ProgressDialog;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import model.VipList;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Helper;
import utils.MyUtils;
import utils.PhoneUtils;
import utils.SendHttpPostUtil;

import widget.TvLinearLayoutManager;
import widget.TvRecyclerView;

/**
 *描    述:订购界面
 */
public class VIPOrderActivity extends BaseActivity implements Runnable{
    private TvRecyclerView mRecyclerView;
    private VipOrderAdapter vipOrderAdapter;
    private ImageView selected_bg;
    private MyHandler handler;
    /**
     * Index into vipOrders of the current plan; it picks the payment data, the adapter selection
     * and the list child to focus on up.
     */
    private int mPosition = 0;
    /**
     * Plan id to preselect, read from the "moduleId" extra with 1 as default; it is matched
     * against each plan's id string.
     */
    private int moduleId = 1;
    private List<VipList> vipOrders;
    /**
     * orderTimeType is 1 when the order starts from the plan's own orderTime for a logged-in user,
     * else 0 when it starts from server time.
     */
    private int orderTimeType = 0,payType = 2;//payType 2：年 1：月
    private RelativeLayout price_layout;
    private TextView text_price,price_hint,hint;
    /**
     * serviceTime is the server "time" field from the list reply; orderTime is the start used for
     * the payment, chosen in updatePrice.
     */
    private String serviceTime,orderTime = "";
    private ProgressDialog progressDialog = new ProgressDialog();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_order_layout);
        findById();
        // Only the pay button gets this activity as click listener; plan items use clickListener
        // through the adapter.
        setListener(this);
        initData();
    }

    private void initData() {
        vipOrders = new ArrayList<>();
        // The handler is created before the thread starts because getVIPOrderList posts its
        // outcome through it.
        mPosition = 0;isSetPadding=false;
        handler = new MyHandler(this);
        moduleId = getIntent().getIntExtra("moduleId",1);
        // The dialog is closed by the fetch thread once the request ends, whatever its outcome.
        progressDialog.showDialog(this,getString(R.string.loading));
        new Thread(this).start();
    }

    private void setListener(View.OnClickListener listener) {
        selected_bg.setOnClickListener(listener);
    }

    @Override
    protected void findById() {
        super.findById();
        mRecyclerView = (TvRecyclerView) findViewById(R.id.mHsv);
        selected_bg = (ImageView)findViewById(R.id.selected_bg);
        selected_bg.setImageBitmap(PhoneUtils.readBitMap(this,R.drawable.year2));

        text_price = (TextView)findViewById(R.id.text_price);
        price_layout = (RelativeLayout)findViewById(R.id.price_layout_1);
        price_hint = (TextView)findViewById(R.id.price_hint);
        hint = (TextView)findViewById(R.id.hint);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        VipList vipOrder = null;
        try {
            // The payment intent is built whenever mPosition is a valid index, before the clicked
            // view is checked, so only the pay button branch uses it.
            if (vipOrders != null && mPosition<vipOrders.size()) {
                vipOrder = vipOrders.get(mPosition);
                intent = new Intent(this, PaymentMethodActivity.class);
                intent.putExtra("moduleId",vipOrder.id);
                intent.putExtra("discount",vipOrder.discount);
                intent.putExtra("orderTimeType",orderTimeType);
            }

            switch (v.getId()) {
                case R.id.back_layout:
                    finish();
                    break;
                case R.id.selected_bg://支付
                    if (vipOrder != null) {
                        // Yearly payment sends 12 months and a start from
                        // VipList.getTime(orderTime,1,1); monthly sends 1 month with
                        // getTime(orderTime,0,1) and the monthly price.
                        if (payType == 2) {
                            if (! orderTime.equals(serviceTime)) {
                                Date isOver = new Date();
                                if (MyUtils.belongCalendar(isOver,sdf.parse(VipList.getTime(orderTime,1,1)))) {
                                }
                            }
                            intent.putExtra("numMonth", 12);
                            intent.putExtra("orderTime",VipList.getTime(orderTime,1,1));
                            intent.putExtra("price",vipOrder.year_price);
                        } else {
                            if (! orderTime.equals(serviceTime)) {
                            }
                            intent.putExtra("numMonth", 1);
                            intent.putExtra("orderTime",VipList.getTime(orderTime,0,1));
                            intent.putExtra("price",vipOrder.moth_price);
                        }
                        // Request code 2; the result is read in onActivityResult, where only
                        // result 3 is acted on.
                        PhoneUtils.startActivity(this,intent,2);
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the pay button listener and drops queued handler messages before the list is
        // cleared, so a pending message cannot reach updateUi with a null list.
        setListener(null);
        handler.removeCallbacksAndMessages(null);
        if (vipOrders != null) vipOrders.clear();
        vipOrders = null;
        super.onDestroy();
    }

    private void getVIPOrderList(){
        Message msg;
        try {
            Map<String,String> map=new TreeMap<>();
            // A uid is sent only for a logged-in user (positive id); companyid is always "2".
            if (Helper.getUserId() >0)
                map.put("uid", "" + Helper.getUserId());
            map.put("companyid", "2");
            String json = SendHttpPostUtil.postBody("http://tv.service.example/index.php/Api2/Vip/viplist",map);
            msg= new Message();
            JSONObject jsonObject = new JSONObject(json);
            msg.what = jsonObject.getInt("code");
            // On 200 the code is rewritten from the parsed list: null gives -2, non-empty gives 1,
            // empty gives -1. If onDestroy already nulled the list, what stays 200 and the
            // handler's default branch shows the server msg.
            if (msg.what == 200){
                serviceTime = jsonObject.getString("time");
                if (vipOrders != null){
                    vipOrders = VipList.getListVip(jsonObject,vipOrders);
                    if (vipOrders == null){
                        msg.what=-2;
                    }else if (vipOrders.size()>0){
                        msg.what = 1;
                    }else {
                        msg.what=-1;
                    }
                }

            }
            // msg is read after the list is parsed, so a reply without it throws JSONException
            // here and -2 is posted instead.
            msg.obj =jsonObject.getString("msg");
            handler.sendMessage(msg);
        }catch (SocketTimeoutException e){
            e.printStackTrace();
            msg = new Message();
            msg.what=-3;
            handler.sendMessage(msg);
        }catch (JSONException e) {
            e.printStackTrace();
            msg = new Message();
            msg.what=-2;
            handler.sendMessage(msg);
        }catch (Exception e){
            e.printStackTrace();
            msg =  new Message();
            msg.what=-3;
            handler.sendMessage(msg);
        }

        progressDialog.destroy();
    }




    /**
     * Builds a fresh horizontal layout manager and adapter on each call, then selects the plan
     * whose id string equals moduleId. If none matches, mPosition stays at its old value and the
     * price area is not drawn.
     */
    private void updateUi(){
        TvLinearLayoutManager mLinearLayoutManager = new TvLinearLayoutManager(getBaseContext(),
                LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        vipOrderAdapter = new VipOrderAdapter(this,vipOrders,moduleId);
        vipOrderAdapter.setOnClickListener(clickListener);
        mRecyclerView.setAdapter(vipOrderAdapter);

        for (int i = 0;i<vipOrders.size();i++){
            VipList vipOrder = vipOrders.get(i);
            if (vipOrder.id.equals(""+moduleId)){
                mPosition = i;
                updatePrice(vipOrder);
                break;
            }
        }
        // Focus starts on the pay button, so the right key can switch period at once.
        selected_bg.requestFocus();
    }

    private void updatePrice(VipList vipOrder) {
        String yuan = getString(R.string.yuan);
        // A logged-in user whose plan orderTime is not the "expired" string keeps that time as the
        // order start (type 1); everyone else starts from serviceTime (type 0).
        if (Helper.getUserId() >0 && !getString(R.string.expired).equals(vipOrder.orderTime)) {
            orderTime = "" + vipOrder.orderTime;
            orderTimeType = 1;
        }else{
            orderTime = ""+serviceTime;
            orderTimeType = 0;
        }

        if (payType == 2) {
            selected_bg.setImageResource(R.drawable.sel_year);
            price_layout.setBackgroundResource(R.drawable.month1);
            // Double.valueOf throws NumberFormatException on a non-numeric price string. For
            // year_price "12" the text starts "12.00 " before the yuan string and "/年".
            String _text_price = String.format("%.2f ",Double.valueOf(vipOrder.year_price))+yuan+"/年";

            SpannableStringBuilder sp=new SpannableStringBuilder(_text_price);//绝对大小
            // The large size covers all but the last three characters, which are the final
            // character of the yuan string and the two-character period suffix.
            sp.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.x56),true)
                    ,0,_text_price.length()-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text_price.setText(sp);
            price_hint.setText(String.format("%.2f ",Double.valueOf(vipOrder.moth_price))+yuan+"/月");
        }else{
            selected_bg.setImageResource(R.drawable.sel_month);
            price_layout.setBackgroundResource(R.drawable.year1);
            String _text_price = String.format("%.2f ",Double.valueOf(vipOrder.moth_price))+yuan+"/月";

            SpannableStringBuilder sp=new SpannableStringBuilder(_text_price);//绝对大小
            sp.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.x56),true)
                    ,0,_text_price.length()-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text_price.setText(sp);
            price_hint.setText(String.format("%.2f ",Double.valueOf(vipOrder.year_price))+yuan+"/年");

        }

        hint.setText(vipOrder.content);
    }

    /** 点击*/
    MyOnClickListener clickListener = new MyOnClickListener() {

        @Override
        public void OnClick(View view, View v1, int position) {
            // Positions past the end of the list, or a list already cleared by onDestroy, are
            // ignored.
            if (vipOrders == null || vipOrders.size()<= position)   return;

            VipList vipOrder = vipOrders.get(position);
            mPosition = position;
            // Picking another plan always resets the period to yearly before the price is redrawn.
            payType = 2;
            updatePrice(vipOrder);
            vipOrderAdapter.setSelected(mPosition);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (vipOrders!= null && vipOrders.size()>0){
                    // getChildAt indexes the attached child views, so the item is focused only
                    // when a child exists at mPosition.
                    View v = mRecyclerView.getChildAt(mPosition);
                    if (v != null)
                        v.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                selected_bg.requestFocus();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left is consumed on the pay button so focus cannot leave it sideways.
                if (getCurrentFocus() != null && getCurrentFocus().getId() == R.id.selected_bg){
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (getCurrentFocus() != null && getCurrentFocus().getId() == R.id.selected_bg
                        && vipOrders != null && mPosition < vipOrders.size()){
                    VipList vipOrder = vipOrders.get(mPosition);
                    // Right on the pay button switches between yearly (2) and monthly (1), redraws
                    // the prices and keeps focus on the button.
                    payType = payType==2?1:2;
                    updatePrice(vipOrder);

                    selected_bg.requestFocus();
                    return true;
                }
                break;
        }
        // Every key except the consumed left and right cases returns false, so default handling
        // still runs after this.
        return false;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 3 from the payment screen is passed on to the screen that opened this one, and
        // the VIP flag is set before closing.
        if (resultCode == 3){
            setResult(3);
            Helper.setVIP(true);
            finish();
        }
    }

    /**
     * 创建一个静态Handler内部类，并且使用一个弱引用的Activity
     */
    private static class MyHandler extends Handler {

        WeakReference<VIPOrderActivity> mActivity;
        MyHandler(VIPOrderActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final VIPOrderActivity activity = mActivity.get();
            // Negative codes come from getVIPOrderList's own error handling, 1 means the list is
            // ready, and any other value is a server code whose msg is toasted unless it is
            // missing or the text "null".
            switch (msg.what) {
                case -3://网络异常
                    activity.showToast(activity.getString(R.string.network_anomaly));
                    // Only the network error closes the screen; data errors and an empty list
                    // leave it open with a toast.
                    activity.finish();
                    break;
                case -2://数据异常
                    activity.showToast(activity.getString(R.string.data_exception));
                    break;
                case -1://没有数据
                    activity.showToast(activity.getString(R.string.no_data));
                    break;
                case 1:
                    activity.updateUi();
                    break;
                default:
                    if (msg.obj != null && !"null".equals(msg.obj)){
                        activity.showToast(""+msg.obj);
                    }
            }
        }
    }



    @Override
    public void run() {
        getVIPOrderList();
    }
}
