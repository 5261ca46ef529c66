/*
 * Fetches the signed-in user's ordered VIP packages on a worker thread and shows them in a
 * two-column grid, or an empty-state panel when there are none. onActivityCreated binds the views,
 * shows a progress dialog and starts a thread whose run() calls getVipList. That method posts a
 * result code to the handler, and the handler builds the adapter, shows the empty state or toasts
 * an error. Taps on the empty state open the VIP order screen, while taps on a list item route to
 * a course screen chosen by the order's name.
 */
package com.welsanor.fragment;

import adapter.VipDataAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c_interface.OnClickListener;

import com.welsanor.view.gelingtv.InfantIntelligenceActivity;
import com.welsanor.view.gelingtv.R;
import com.welsanor.view.gelingtv.SpecialClassActivity;
import com.welsanor.view.gelingtv.VIPOrderActivity;

import dialog.ProgressDialog;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import model.VipOrder;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ConvertToUtils;
import utils.Helper;
import utils.PhoneUtils;
import utils.SendHttpPostUtil;
import utils.SpaceItemDecoration;

/**
 * Lists the user's ordered VIP packages; use {@link OrderFragment#newInstance}
 * to create an instance of this fragment.
 */
public class OrderFragment extends BaseFragment implements View.OnClickListener, Runnable {
    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String ARG_POSITION = "position";

    private int fragmentNum;
    /**
     * Shown in onActivityCreated and destroyed at the end of getVipList, on the worker thread.
     */
    private ProgressDialog progressDialog = new ProgressDialog();
    private View view;
    /**
     * Starts empty in onCreate and is replaced by getVipList on the worker thread; the adapter and
     * the item listener then read it on the handler's thread.
     */
    private List<VipOrder> vipLists;
    private VipDataAdapter vipAdapter;
    private RecyclerView orderRecyclerView;
    private RelativeLayout no_data;
    private TextView no_data_hint;
    private StaggeredGridLayoutManager layoutManager;


    @Override
    public String getFragmentName() {
        // Uses the runtime class, so a subclass reports its own name.
        return getClass().getName();
    }

    public OrderFragment() {
        // Required empty public constructor
    }
    /**
     * Only the position is stored. onCreate reads it from the arguments, so a fragment built with
     * the bare constructor has no arguments and fails there.
     */
    public static OrderFragment newInstance(Context context, int position) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.order_fragment, null);
        return view;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentNum = getArguments().getInt(ARG_POSITION);
        vipLists = new ArrayList<>();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run first, because setListener and the handler use the views it assigns.
        findById();
        setListener(this);
        // The dialog stays up until getVipList finishes, whatever the outcome.
        progressDialog.showDialog(getActivity(),getString(R.string.loading));
        // Runs the network request off the calling thread; run() below calls getVipList.
        new Thread(this).start();
    }


    protected void findById() {
        no_data = (RelativeLayout) view.findViewById(R.id.no_data_order);
        no_data_hint = (TextView) view.findViewById(R.id.no_data_hint);
        orderRecyclerView = (RecyclerView) view.findViewById(R.id.vipOrderRecyclerView);
        // Two columns that scroll vertically.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        orderRecyclerView.setLayoutManager(layoutManager);
        orderRecyclerView.addItemDecoration(new SpaceItemDecoration(ConvertToUtils.convertPxOrDip(getActivity(),8),ConvertToUtils.convertPxOrDip(getActivity(),16),2,1,0));

    }

    protected void setListener(View.OnClickListener listener) {
        // Only the empty-state panel uses this listener; item taps go through the adapter's
        // listener below.
        no_data.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Only the empty-state panel is handled; it opens VIPOrderActivity with moduleId 0.
        switch (v.getId()) {
            case R.id.no_data_order:
                Intent intent = new Intent(getActivity(), VIPOrderActivity.class);
                intent.putExtra("moduleId", 0);
                PhoneUtils.startActivity(getActivity(), intent);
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

    /**
     * A Handler built with no looper argument binds to the looper of the thread that constructs
     * the fragment, so results posted from the worker are handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fragment may be detached before the request finishes
            if (getActivity() == null) {
                return;
            }
            // Codes come from getVipList: 1 for a non-empty list, -1 for an empty one, -2 for a
            // parse failure or null list, and -3 for a timeout or other exception. Any other value
            // is the server's own code, with its message in obj.
            switch (msg.what) {
                case 1:
                    // The adapter is only created here, once data exists, and it shares vipLists
                    // with the item listener, so list positions and tap positions match.
                    vipAdapter = new VipDataAdapter(getActivity(), vipLists);
                    vipAdapter.setOnClickListener(listener);
                    orderRecyclerView.setAdapter(vipAdapter);
                    // Takes the empty-state panel out of focus once the list is shown.
                    no_data.setFocusable(false);

                    break;
                case -3:
                    showToast(getActivity().getString(R.string.network_anomaly));
                    break;
                case -2:
                    showToast(getActivity().getString(R.string.data_exception));
                    break;
                case -1:
                    orderRecyclerView.setVisibility(View.GONE);
                    String str = no_data_hint.getText().toString();
                    SpannableStringBuilder builder = new SpannableStringBuilder(no_data_hint.getText().toString());
                    //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    // Colours and underlines the last four characters of the hint. For a
                    // 10-character hint the spans cover indices 6 to 10, so the hint must be at
                    // least four characters long.
                    builder.setSpan(foregroundColorSpan, str.length() - 4, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new UnderlineSpan(), str.length() - 4, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    no_data_hint.setText(builder);
                    no_data.setVisibility(View.VISIBLE);
                    break;
                case 2:

                    break;
                default:
                    // For example, a server code of 500 with the message "busy" toasts "busy". An
                    // absent message, or the literal text "null", shows nothing.
                    if ((msg.obj != null) && !"null".equals(msg.obj))
                        showToast(msg.obj + "");
                    break;
            }
        }
    };
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void OnClick(View view, int position) {
            // Ignores taps whose position is outside the current list.
            if (vipLists != null) {
                if (vipLists.size() > position) {
                    VipOrder vipOrderList = vipLists.get(position);
                    Intent intent = new Intent(getActivity(), SpecialClassActivity.class);
                    if (vipOrderList != null) {
                        // Routing compares the order's display name with string resources. The
                        // "all" package closes the host activity instead of opening one, and a
                        // name matching none of the branches does nothing.
                        if (vipOrderList.name.equals(getActivity().getString(R.string.vip_all))) {
                            getActivity().finish();
                        } else if (vipOrderList.name.equals(getActivity().getString(R.string.primary_school_classroom))) {
                            intent.putExtra("moduleId", 4);
                            intent.putExtra("course_icon", R.drawable.xiaoxue_ico);
                            intent.putExtra("title", vipOrderList.name);
                            PhoneUtils.startActivity(getActivity(), intent);
                        } else if (vipOrderList.name.equals(getActivity().getString(R.string.middle_school_classroom))) {
                            intent.putExtra("moduleId", 5);
                            intent.putExtra("course_icon", R.drawable.zhongxue_ico);
                            intent.putExtra("title", vipOrderList.name);
                            PhoneUtils.startActivity(getActivity(), intent);
                        } else if (vipOrderList.name.equals(getActivity().getString(R.string.special_class))) {
                            intent.putExtra("moduleId", 3);
                            intent.putExtra("course_icon", R.drawable.zhuanti_ico);
                            intent.putExtra("title", vipOrderList.name);
                            PhoneUtils.startActivity(getActivity(), intent);
                        } else if (vipOrderList.name.equals(getActivity().getString(R.string.infant_intelligence))) {
                            // This case uses a separate activity and intent, and passes 0 as the
                            // icon.
                            Intent intent2 = new Intent(getActivity(), InfantIntelligenceActivity.class);
                            intent2.putExtra("moduleId", 2);
                            intent2.putExtra("course_icon", 0);
                            intent2.putExtra("title", vipOrderList.name);
                            PhoneUtils.startActivity(getActivity(), intent2);
                        }
                    }
                }
            }
        }
    };


    private void getVipList() {
        try {
            // A TreeMap sends the keys in sorted order, so companyid comes before uid.
            Map<String, String> params = new TreeMap<String, String>();
            params.put("uid", Helper.getUserId() + "");
            params.put("companyid", "2");
            String result = SendHttpPostUtil.postBody("http://tv.example/index.php/Api2/Vip/ordered", params);
            Message msg = new Message();
            JSONObject jsonObject = new JSONObject(result);
            // A missing code or msg key throws JSONException, which ends in the -2 branch.
            msg.what = jsonObject.getInt("code");
            msg.obj = jsonObject.getString("msg");
            // Only code 200 is remapped; any other server code and message pass through to the
            // handler's default branch.
            if (msg.what == 200) {
                // For example, code 200 with three orders gives what = 1, and code 200 with none
                // gives -1.
                vipLists = VipOrder.getListVip(result, vipLists);
                if (vipLists == null) {
                    msg.what = -2;
                } else if (vipLists.size() > 0) {
                    msg.what = 1;
                } else {
                    msg.what = -1;
                }
            }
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
            msg.what = -3;
            handler.sendMessage(msg);
        }
        // Reached after the success path and after every catch.
        progressDialog.destroy();
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void run() {
        // Runs on the thread started in onActivityCreated.
        getVipList();
    }


}
