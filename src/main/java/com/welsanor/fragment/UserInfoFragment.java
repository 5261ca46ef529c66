/*
 * Shows the signed-in user's id, points, phone number and VIP badge, and handles phone binding,
 * logout and redeeming an exchange code. User data comes from Helper; onResume redraws the phone
 * line and VIP badge each time the fragment resumes, and the phone dialog's dismiss listener calls
 * onResume again so a change shows at once. Two AsyncTasks post to the same card endpoint:
 * CheckExchangeState, started in onActivityCreated, sends type 1 to ask whether a code was already
 * redeemed, and ExchangeCodeTask sends type 2 with the entered code. Both report through
 * switchExchangeState, which keeps isExchanged and the icons in step, and openExchangeDialog reads
 * isExchanged to pick its background.
 */
package com.welsanor.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsanor.view.gelingtv.R;

import dialog.ProgressDialog;
import dialog.UpdatePhoneDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import utils.Helper;
import utils.PhoneUtils;
import utils.SendHttpPostUtil;

public class UserInfoFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_POSITION = "position";
    private View view;
    private TextView username, user_title, phone_number, update, login_out;
    private ImageView vip_hint, userInfo_icon;
    /**
     * Stays false until CheckExchangeState or a successful redemption reports otherwise; chooses
     * the exchange dialog's background.
     */
    private boolean isExchanged = false;
    @Override
    public String getFragmentName() {
        return this.getClass().getName();
    }

    public static UserInfoFragment newInstance(Context _context, int position) {
        UserInfoFragment f = new UserInfoFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.user_info_fragment, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findById();
        setListener(this);
        username.setText(getString(R.string.user_id) + Helper.getUserId());
        user_title.setText(getString(R.string.my_points) + Helper.getIntegral());
        userInfo_icon.setImageBitmap(PhoneUtils.readBitMap(getActivity(), R.drawable.user_info_content));
        // The user id is turned into text with ""+ because the task posts only string values.
        CheckExchangeState checkExchangeState = new CheckExchangeState(""+Helper.getUserId());

        checkExchangeState.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        //展示手机号 没有的时候展示未绑定
        if ("".equals(Helper.getPhone())) {
            phone_number.setText(getString(R.string.cell_phone_number) +"："+ getString(R.string.unbound));
            update.setText(getString(R.string.add_phone));
        } else {
            phone_number.setText(getString(R.string.cell_phone_number) + "："+Helper.getPhone());
        }
        //查看是否是vip
        if(Helper.getVIP()) {
            vip_hint.setImageResource(R.drawable.user_vip);
        }
    }

    protected void findById() {
        username = view.findViewById(R.id.username);
        user_title = view.findViewById(R.id.user_title);
        phone_number = view.findViewById(R.id.phone_number);
        vip_hint = view.findViewById(R.id.vip_hint);
        update = view.findViewById(R.id.updatePhone);
        userInfo_icon = view.findViewById(R.id.userInfo_icon);
        login_out = view.findViewById(R.id.login_out);
    }

    protected void setListener(View.OnClickListener listener) {
        update.setOnClickListener(listener);
        login_out.setOnClickListener(listener);
        // The exchange icon is looked up here and again in switchExchangeState rather than kept in
        // a field.
        view.findViewById(R.id.exchange_tip).setOnClickListener(listener);
    }

    /**
     * One dialog helper is created with the fragment and reused for every phone click.
     */
    private UpdatePhoneDialog updatePhoneDialog = new UpdatePhoneDialog();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchange_tip:
                openExchangeDialog();
                break;
            case R.id.updatePhone:
                if ("".equals(Helper.getPhone())) {
                    //绑定手机号 参数为2
                    updatePhoneDialog.showUpdatePhoneDialog(getActivity(), 2);
                } else {
                    //修改手机号 参数为1
                    updatePhoneDialog.showUpdatePhoneDialog(getActivity(), 1);
                }
                // The dismiss listener is set after showUpdatePhoneDialog, which must already have
                // assigned dialog; calling onResume on dismiss redraws the phone line with the new
                // number.
                updatePhoneDialog.dialog.setOnDismissListener(d -> onResume());
                break;
            //退出登陆，清除所有已保存信息，关闭activity
            case R.id.login_out:
                Helper.clear();
                // Resource id 0 removes the image before the activity closes.
                userInfo_icon.setImageResource(0);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void requestInitFocus() {
        super.requestInitFocus();
    }
    @Override
    public void requestInitLastFocus() {
        super.requestInitLastFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //切换兑换码状态，exchanged=true为已兑换，false为未兑换
    private void switchExchangeState(boolean exchanged){
        isExchanged = exchanged;
        // Passing false swaps only the exchange icon back and leaves the VIP badge as it was.
        ImageView icon = view.findViewById(R.id.exchange_tip);
        icon.setImageResource(exchanged?R.drawable.exchange_tip_did_state:R.drawable.exchange_tip_state);
        if(exchanged){
            vip_hint.setImageResource(R.drawable.user_vip);
        }
    }

    //打开兑换码弹窗
    private void openExchangeDialog(){
        // The local view holds the dialog layout and hides the field, so the field is reached as
        // this.view for the context.
        View view = LayoutInflater.from(this.view.getContext()).inflate(R.layout.dialog_exchange,null);
        final ImageView background = view.findViewById(R.id.exchange_dialog_bg);
        final EditText inputCode = view.findViewById(R.id.exchange_input);
        View exchangeGo = view.findViewById(R.id.exchange_go);
        final AlertDialog dialog = new AlertDialog.Builder(this.view.getContext(),R.style.empty_dialog_background).setView(view)
                .create();
        background.setImageResource(isExchanged?R.drawable.exchange_dialog_did_bg:R.drawable.exchange_dialog_bg);
        //点击兑换按钮（兑换）
        exchangeGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //检测空
                if(TextUtils.isEmpty(inputCode.getText().toString())){
                    showToast("请输入兑换码哦");
                    return;
                }
                dialog.cancel();
                //请求兑换接口
                ExchangeCodeTask exchangeCodeTask = new ExchangeCodeTask(inputCode.getText().toString(), ""+Helper.getUserId());
                exchangeCodeTask.execute();
                //清空数据
                inputCode.getText().clear();
            }
        });
        //展示弹窗
        dialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    private class ExchangeCodeTask extends AsyncTask<Void, Integer, Integer>{
        private String cardNumber;
        private String uid;
        private ProgressDialog progressDialog;
        ExchangeCodeTask(String cardNumber, String uid) {
            this.cardNumber = cardNumber;
            this.uid = uid;
        }
        //展示兑换进度
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled by back or an outside touch, so it stays up
            // until onPostExecute destroys it.
            progressDialog = new ProgressDialog();
            progressDialog.showDialog(view.getContext(), "正在处理中.请稍候");
            progressDialog.progressDialog.setCancelable(false);
            progressDialog.progressDialog.setCanceledOnTouchOutside(false);
        }

        //post 兑换码数据
        @Override
        protected Integer doInBackground(Void... params) {
            Map<String, String> args = new HashMap<>();
            int code;
            args.put("card",cardNumber);
            args.put("type","2");
            args.put("uid",uid);
            try {
                String str = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/Card/index", args);
                JSONObject jsonObject = new JSONObject(str);
                code = jsonObject.getInt("code");
            } catch (Exception e) {
                // Any network or parse failure becomes -1, which lands in the default case below
                // and shows -1 as an unknown status code.
                code = -1;
            }
            return code;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            progressDialog.destroy();
            // A 100 result, for example, shows only the wrong-code toast and leaves isExchanged
            // unchanged; only 0 changes state.
            switch (integer){
                //0：成功；100：输入的兑换码错误；200：激活失败；300：此兑换码已失效
                case 0:
                    final AlertDialog dialog = new AlertDialog.Builder(view.getContext(),R.style.empty_dialog_background)
                            .setView(LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_exchange_success,null))
                            .show();
                    //3秒后关闭弹窗
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The user may already have closed the success dialog within the 3000
                            // ms delay, so it is dismissed only if still showing.
                            if(dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }
                    },3000);
                    // Redeeming marks the account as exchanged, which swaps the exchange icon and
                    // shows the VIP badge.
                    UserInfoFragment.this.switchExchangeState(true);
                    break;
                case 100:
                    showToast("您输入的兑换码错误");
                    break;
                case 200:
                    showToast("此兑换码 激活失败");
                    break;
                case 300:
                    showToast("此兑换码已失效");
                    break;
                default:
                    // %d prints the raw code, for example -1 after a failed request.
                    showToast(String.format(Locale.CHINESE,"未知状态码:%d",integer));
                    break;
            }

        }
    }

    //检测兑换状态
    @SuppressLint("StaticFieldLeak")
    private class CheckExchangeState extends AsyncTask<Void,Integer,Boolean>{
        private ProgressDialog progressDialog;
        private String uid;

        CheckExchangeState(String uid){
            this.uid  = uid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog();
            progressDialog.showDialog(view.getContext(), "正在处理中.请稍候");
            progressDialog.progressDialog.setCancelable(false);
            progressDialog.progressDialog.setCanceledOnTouchOutside(false);
        }

        //访问兑换码状态接口，打包兑换码uid 键值库
        @Override
        protected Boolean doInBackground(Void... params) {
            Map<String, String> args = new HashMap<>();
            boolean isSuccess ;
            args.put("type","1");
            args.put("uid",uid);

            try {
                String str = SendHttpPostUtil.postBody("http://api.example/index.php/Api2/Card/index", args);
                JSONObject jsonObject = new JSONObject(str);
                // Only a server code of 0 counts as already redeemed; any other code or any
                // exception yields false.
                isSuccess = jsonObject.getInt("code")==0;
            } catch (Exception e) {
                isSuccess = false;
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.destroy();
            // A false result sets the not-exchanged icon and leaves isExchanged false.
            switchExchangeState(aBoolean);
        }
    }

}
