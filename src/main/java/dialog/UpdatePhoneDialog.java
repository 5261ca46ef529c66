/*
 * Shows a dialog that either changes the stored phone number (type 1) or adds one (any other
 * type). It first fetches a verification code and then submits the new number with that code.
 * Clicks on the UI thread check the input, store it in fields, set runType and start a new thread
 * on this object. run then calls sendCode or updatePhone, which post to the server and report back
 * through handler. handler starts the code-button countdown, shows the success toast or the server
 * message, and dismisses the dialog.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsanor.view.gelingtv.MyPaymentActivity;
import com.welsanor.view.gelingtv.PaymentMethodActivity;
import com.welsanor.view.gelingtv.R;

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

public class UpdatePhoneDialog implements View.OnClickListener,
		Runnable{

	/**
	 * A new Dialog is created on every showUpdatePhoneDialog call, and destroy dismisses only the
	 * one created last.
	 */
	public Dialog dialog;
	private Context mContext;
	private TextView get_validation_code, confirm, cancel, phone_number;
	private EditText verification_Code_hnt, new_phone_number;
	/**
	 * runType picks the job that the next started thread performs: 1 sends a code and 2 updates
	 * the phone. viewType keeps the type passed in, and 1 means the change-phone layout.
	 */
	private int runType = 1,  viewType = 1;
	/**
	 * These are written on the UI thread before a worker thread starts, and that thread reads
	 * them. codeid is set only when sendCode gets code 200, and updatePhone sends it with the code
	 * the user typed.
	 */
	private String mPhone = "", newPhone, val_Code, codeid;
	private LinearLayout parent_layout;

	/**
	 * Built with 60000 and 1000 and the code button, and started only when handler receives what
	 * 1.
	 */
	private TimeCount time;

	public void showUpdatePhoneDialog(Context context, int type){
		this.mContext = context;
		this.viewType  = type;
		dialog = new Dialog(context, R.style.progress_dialog);
		// Only the change layout has a new_phone_number field, so that view stays null for other
		// types and is read only when viewType is 1.
		if (type == 1) {
			dialog.setContentView(R.layout.update_phone_dialog);
			new_phone_number = (EditText) dialog
					.findViewById(R.id.new_phone_number);
			new_phone_number.setOnClickListener(this);
		}else {
			dialog.setContentView(R.layout.add_phone_dialog);
		}
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true); 

		phone_number = (TextView) dialog.findViewById(R.id.phone_number);
		dialog.getWindow().setBackgroundDrawableResource(R.color.translucent);
		confirm = (TextView) dialog.findViewById(R.id.confirm);
		cancel = (TextView) dialog.findViewById(R.id.cancel);
		verification_Code_hnt = (EditText) dialog
				.findViewById(R.id.verification_Code_hnt);
		get_validation_code = (TextView) dialog
				.findViewById(R.id.get_validation_code);
		time = new TimeCount(60000, 1000, get_validation_code);
		if (type == 1) {
			// In change mode phone_number only shows the stored phone as a hint, because the code
			// goes to that stored number.
			phone_number.setHint(mContext.getString(R.string.old_phone)+"："+Helper.getPhone());
			verification_Code_hnt.requestFocus();
		}else {
			phone_number.requestFocus();
		}

		
		parent_layout = (LinearLayout) dialog.findViewById(R.id.parent_layout);

		// Every click, including one on the backdrop parent_layout, goes to onClick, which
		// dispatches by view id.
		verification_Code_hnt.setOnClickListener(this);
		get_validation_code.setOnClickListener(this);
		parent_layout.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);

		dialog.show();

	}

	public void destroy(){
		if(null != dialog)
			dialog.dismiss();
	}

	public void showToast(String toast){
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parent_layout:
			destroy();
			break;
		case R.id.verification_Code_hnt:
			KeybordS.openKeybord(verification_Code_hnt, mContext);
			break;

		case R.id.get_validation_code:
			if (viewType == 1) {
				mPhone = Helper.getPhone();
			}else {
				mPhone = phone_number.getText().toString().trim();
			}
			// An invalid number stops here with a toast, so sendCode only runs with a number that
			// passed this check.
			if(PhoneUtils.checkPhoneNumber(mPhone)){
				runType = 1;
				new Thread(this).start();
			}else {
				showToast(mContext.getString(R.string.phone_format));
			}
			break;

		case R.id.confirm:
			if (viewType == 1) {
				newPhone = new_phone_number.getText().toString().trim();
			}else {
				newPhone = phone_number.getText().toString().trim();
			}
			val_Code = verification_Code_hnt.getText().toString().trim();
			// Only the number format and a non-empty code are checked here, and the server decides
			// whether the code matches.
			if (!PhoneUtils.checkPhoneNumber(newPhone)) {
				showToast(mContext.getString(R.string.phone_format));
				return;
			}
			
			if(val_Code == null || val_Code.equals("")){
				showToast(mContext.getString(R.string.code_not_null));
				return;
			}
			
			runType = 2;
			new Thread(this).start();
			break;

		case R.id.cancel:
			destroy();
			// Cancel also finishes the host activity when it is one of the two payment screens,
			// while a tap on the backdrop only dismisses the dialog.
			if (mContext instanceof PaymentMethodActivity) {
				((Activity)mContext).finish();
			}else if (mContext instanceof MyPaymentActivity) {
				((Activity)mContext).finish();
			}
			break;
		case R.id.new_phone_number:
			KeybordS.openKeybord(new_phone_number, mContext);
			break;
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * the object must be built on the UI thread for these toasts and dialog calls to run there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 开始倒计时

				time.start();
				break;
			// 200 only comes from updatePhone, because sendCode rewrites its own success code to
			// 1.
			case 200: // 成功
				showToast(mContext.getString(R.string.update_success));
				destroy();
				if (mContext instanceof PaymentMethodActivity) {
					((Activity)mContext).finish();
				}
				break;
			// Server errors carry the server message and a bad reply in sendCode carries a local
			// text. The -3 network failures have no obj and show nothing, and a literal null
			// message is skipped.
			default:
				if (null != msg.obj && !"null".equals(msg.obj))
					showToast(msg.obj + "");
				break;
			}
		}

	};


	/**
	 * Runs on a worker thread and turns the reply into one message. Success becomes what 1 after
	 * verifycode_id is saved, and a server error keeps its code and message. Unparsable JSON gives
	 * -1, and any other exception gives -3.
	 */
	public void sendCode(){
		Message msg = new Message();
		try {
			Map<String, String>paramMap = new TreeMap<String, String>();
			paramMap.put("phone", ""+mPhone);
			String json  = SendHttpPostUtil.postBody("http://tv.example/index.php/Api2/User/sentCode", paramMap);
			JSONObject jsonObject = new JSONObject(json);
			msg.what = jsonObject.getInt("code");
			msg.obj = jsonObject.getString("msg");
			if (msg.what == 200) {
				codeid = jsonObject.getString("verifycode_id");
				msg.what = 1;
			}
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			msg.what = -1;
			msg.obj = mContext.getString(R.string.data_exception);
			handler.sendMessage(msg);
		}catch (SocketTimeoutException  e) {
			e.printStackTrace();
			msg.what = -3;
			handler.sendMessage(msg);
		}catch (Exception e) {
			e.printStackTrace();
			msg.what = -3;
			handler.sendMessage(msg);
		}
	}


	/**
	 * Runs on a worker thread and sends the new phone, the user id, the typed code, the saved
	 * codeid and a fixed companyid of 2.
	 */
	public void updatePhone(){
		try {
			Map<String, String>paramMap = new TreeMap<String, String>();
			paramMap.put("new_phone", ""+newPhone);
			paramMap.put("uid", ""+Helper.getUserId());
			paramMap.put("verifycode", ""+val_Code);
			paramMap.put("verifycode_id", ""+codeid);
			paramMap.put("companyid", "2");
			String json  = SendHttpPostUtil.postBody("http://tv.example/index.php/Api2/User/updatePhone", paramMap);
			Message msg = new Message();
			try {
				JSONObject jsonObject = new JSONObject(json);
				msg.what = jsonObject.getInt("code");
				// On success the stored phone is replaced before the message is sent, so
				// Helper.getPhone returns the new number from then on.
				if (msg.what == 200) {
					msg.what = jsonObject.getInt("code");
					msg.obj = jsonObject.getString("msg");
					Helper.setPhone(newPhone);
				}

				// Any JSONException leaves obj null, so a -1 from this method shows no toast.
				msg.obj = jsonObject.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = -1;
			}
			handler.sendMessage(msg);
		}catch (SocketTimeoutException  e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = -3;
			handler.sendMessage(msg);
		}catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = -3;
			handler.sendMessage(msg);
		}

	}

	

	@Override
	public void run() {
		// Dispatches on the runType set by the click that started this thread, and any other value
		// does nothing.
		switch (runType) {
		case 1:
			sendCode();
			break;
		case 2:
			updatePhone();
			break;
		default:
			break;
		}
	}


}
