/*
 * Startup splash screen: it shows a local loading GIF, then a background thread posts to the
 * loading API and hands the reply code to a Handler on the main thread. Code 0 carries a date
 * window and an image URL, and the splash shows the server image when today falls in that window,
 * else a bundled GIF. Code 1 or the Enter/centre key opens the VIP order screen, while code 2, any
 * other code, network or parse errors, the back key and result code 7 all lead to the main screen.
 * The thread writes the date and URL fields before sending its message, so the handler reads them
 * only after they are set.
 */
package com.welsanor.view.gelingtv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import dialog.ProgressDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import utils.MyUtils;
import utils.PhoneUtils;
import utils.SendHttpPostUtil;

import widget.gif.AlxGifHelper;

/**
 *描    述:启动页
 */
public class StartPageActivity extends BaseActivity implements Runnable{
    private GifImageView gifView;
    private MyHandler handler;
    private ProgressDialog progressDialog = new ProgressDialog();
    /**
     * Set by the background thread only when the server code is 0, together with the date window,
     * and read by showView.
     */
    private String imageuURL;
    /**
     * Bounds of the server-given display window, parsed with sdf from "yyyy-MM-dd" strings; both
     * stay null unless the reply code is 0.
     */
    private Date beginTime,endTime;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_page_activity);
        findById();
    }
    @Override
    protected void findById() {
        super.findById();
        // The handler must exist before the thread starts, since visitService posts every outcome
        // through it.
        handler = new MyHandler(this);
        gifView = (GifImageView)findViewById(R.id.gifView);
        gifView.setImageResource(R.drawable.loading1);
        // Runs visitService off the main thread, so the network call does not block the UI while
        // the placeholder GIF shows.
        new Thread(this).start();

    }

    private void startMain(){
        intent = new Intent(this, MainActivity.class);
        PhoneUtils.startActivity(this,intent);
        finish();
    }
    /**
     * Opened with request code 1 and without finish, so this screen stays alive to get the result
     * in onActivityResult.
     */
    private void startVIPOrder(){
        intent = new Intent(this, VIPOrderActivity.class);
        PhoneUtils.startActivity(this,intent,1);
    }

    @Override
    public void finish() {
        // Drops queued messages, and the handler ignores later ones, so a late server reply or key
        // message cannot open another screen once this one is finishing.
        handler.removeCallbacksAndMessages(null);
        super.finish();
    }
    /**
     * 显示启动图
     */
    private void showView(){
        // The server image is used only when MyUtils.belongCalendar accepts the current date
        // against beginTime and endTime; otherwise the raw GIF resource is decoded.
        if (MyUtils.belongCalendar(new Date(),beginTime,endTime)){ //加载服务器指定图片
            AlxGifHelper.displayImage(imageuURL,gifView);
        }else{ //加载本地图片
            try {
                GifDrawable gifDrawable = new GifDrawable(getResources(), R.raw.start_page);
                gifView.setImageDrawable(gifDrawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 7 is acted on, and it goes to the main screen through the handler;
        // other results leave the splash open.
        switch (resultCode) {
            case 7://退出操作
                handler.sendEmptyMessage(2);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handler.sendEmptyMessage(2);
                // Back still triggers the main-screen message but is reported as not handled by
                // this method.
                handled = false;
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                handler.sendEmptyMessage(1);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }


    @Override
    public void run() {
        visitService();
    }
    /**
     * 创建一个静态Handler内部类，并且使用一个弱引用的Activity
     */
    private static class MyHandler extends Handler {
        private WeakReference<StartPageActivity> mActivity;

        MyHandler(StartPageActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final StartPageActivity activity = mActivity.get();
            // A reply that arrives after finish() must not open another screen.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Message codes are the server's "code" value or the negative error codes from
            // visitService.
            switch (msg.what) {
                case 0:
                    activity.showView();
                    break;
                case 1:
                    activity.startVIPOrder();
                    break;
                case 2:
                    activity.startMain();
                    break;
                    default:
                        // Any other code, including -2 for bad JSON and -3 for network failure,
                        // re-posts 2 and so falls through to the main screen.
                        activity.handler.sendEmptyMessage(2);

            }
        }
    }
    /**
     * 访问服务器
     */
    private void visitService(){
        try{
            Map<String,String> map=new TreeMap<>();
            map.put("proid", "2");
            String json= SendHttpPostUtil.postBody("http://tv.service.example/index.php/Api2/Card/Loading",map);
            Message msg = handler.obtainMessage();
            JSONObject jsonObject = new JSONObject(json);
            // The server's numeric code becomes the message what, so the reply decides which
            // screen the handler shows or opens.
            msg.what = jsonObject.getInt("code");
            msg.obj = jsonObject.getString("msg");
            // Only code 0 carries a date window and image; parsing those fields happens here so
            // they are set before the message is sent.
            if (msg.what ==0) {
                beginTime = sdf.parse(jsonObject.getString("start"));
                endTime = sdf.parse(jsonObject.getString("end"));
                imageuURL = jsonObject.getString("image");
            }

            handler.sendMessage(msg);
        }catch (SocketTimeoutException e){
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what=-3;
            handler.sendMessage(msg);
        }catch (JSONException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what=-2;
            handler.sendMessage(msg);
        }catch (Exception e){
            e.printStackTrace();
            Message msg =  handler.obtainMessage();
            msg.what=-3;
            handler.sendMessage(msg);
        }

        progressDialog.destroy();

    }
}
