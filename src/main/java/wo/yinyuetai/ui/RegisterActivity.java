/*
 * Runs the registration form. Three text fields control a register button, and the actual request
 * is sent to YinyuetaiService over a Messenger. onCreate builds the views, shows a loading dialog
 * and binds the service. Once connected, the activity sends MSG_REGISTER_CLIENT carrying its own
 * reply Messenger. A register click posts message 2 to mHandler, which reads the trimmed fields
 * and sends MSG_REGISTER_USER. Replies arrive on IncomingHandler, which turns a status string into
 * a toast, a dialog or finishing the activity. The binding is released in onDestroy.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.RegisterParam;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * 
 *类   名：RegisterActivity
 *描   述：用户注册页面
 */
public class RegisterActivity extends Activity {
	private ImageView titleIV;
	private ImageButton titleReturn;
	
	private EditText mEmail_edit, mName_edit, mPsw_edit;
	private ImageButton mRegisterBtn;
	private ImageView mDelEmail, mDelName, mDelPsw;
	
	private ProgressDialog mLoadingDialog;
	// connect service
	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();
	/**
	 * Set only in onServiceConnected; case 2 of mHandler sends through it and so needs the
	 * connection to be up.
	 */
	private Messenger mService;
	/**
	 * Reply channel handed to the service; its IncomingHandler processes the service's answers on
	 * the main thread.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	
	/**
	 * Trimmed field values, captured when the register message is handled.
	 */
	private String mEmail, mName, mPsw;
	/**
	 * Dialog used for server error messages longer than 13 characters.
	 */
	private YinyuetaiDialog mAccountDialog;
	private YinyuetaiDialog mFreeFlowStatusDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.register);
		
		initView();
		
		//bind service
		Intent intent = new Intent();
		intent.setClass(this, YinyuetaiService.class);
		// BIND_AUTO_CREATE starts the service if needed; onServiceConnected is called later,
		// asynchronously.
		bindService(intent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 初始化view
	 */
	private void initView(){
		titleIV=(ImageView)findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_register);
		titleReturn=(ImageButton)findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());
		
		mEmail_edit=(EditText)findViewById(R.id.register_email_editText1);
		mEmail_edit.addTextChangedListener(new MyTextWatcher());
		mName_edit=(EditText)findViewById(R.id.account_name_editText1);
		mName_edit.addTextChangedListener(new MyTextWatcher());
		mPsw_edit=(EditText)findViewById(R.id.register_psw_editText1);
		mPsw_edit.addTextChangedListener(new MyTextWatcher());
		
		mRegisterBtn=(ImageButton)findViewById(R.id.register_true_btn);
		mRegisterBtn.setOnClickListener(new MyOnClickListener());
		// The button starts disabled with its greyed background; MyTextWatcher enables it once the
		// length thresholds are met.
		mRegisterBtn.setEnabled(false);
		mRegisterBtn.setBackgroundResource(R.drawable.register_true_btn_false);
		
		mDelEmail=(ImageView)findViewById(R.id.register_delete_emailedit_imageView3);
		mDelEmail.setOnClickListener(new MyOnClickListener());
		// Each delete icon is hidden while its field is empty.
		mDelEmail.setVisibility(View.GONE);
		mDelName=(ImageView)findViewById(R.id.register_delete_name_imageView3);
		mDelName.setOnClickListener(new MyOnClickListener());
		mDelName.setVisibility(View.GONE);
		mDelPsw=(ImageView)findViewById(R.id.register_delete_pswedit_imageView3);
		mDelPsw.setOnClickListener(new MyOnClickListener());
		mDelPsw.setVisibility(View.GONE);
		
		// Shown immediately when the screen opens. It stays up until a service reply or a network
		// exception dismisses it, or the user cancels it.
		mLoadingDialog = ProgressDialog.show(RegisterActivity.this, "", getResources().getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
	}
	
	/**
	 * activity跳转无动画
	 */
	public void activityStartAndEnd(){
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Each time the activity becomes visible and Helper.isNetChange reports false,
		// Helper.showFreeDialog is shown.
		if(!Helper.isNetChange(this)){
			Helper.showFreeDialog(this);
		}
	}

	/**
	 * 监听输入框内容变化
	 *
	 */
	private class MyTextWatcher implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			int email_len=mEmail_edit.getText().toString().trim().length();
			int name_len=mName_edit.getText().toString().trim().length();
			int psw_len=mPsw_edit.getText().toString().trim().length();
			if(email_len >=4 && name_len>=1 && psw_len>=4){
				mRegisterBtn.setEnabled(true);
				mRegisterBtn.setBackgroundResource(R.drawable.register_true_btn_selector);
			}
			// A delete icon is visible only while its field holds non-whitespace text.
			if(email_len>0)
				mDelEmail.setVisibility(View.VISIBLE);
			else
				mDelEmail.setVisibility(View.GONE);
			if(name_len>0)
				mDelName.setVisibility(View.VISIBLE);
			else
				mDelName.setVisibility(View.GONE);
			if(psw_len>0)
				mDelPsw.setVisibility(View.VISIBLE);
			else
				mDelPsw.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPause(this);
		} catch (Exception e) {
		}
		// Any free-flow status dialog kept by Helper is closed when the activity pauses.
		if(Helper.getFreeFlowStatusDialog()!=null){
			Helper.getFreeFlowStatusDialog().dismiss();
			Helper.getFreeFlowStatusDialog().cancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	//按钮点击事件
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//返回
			if (v.equals(titleReturn)) {
				finish();
			}else if(v.equals(mRegisterBtn)){
				// The work is done in mHandler case 2 rather than here.
				mHandler.sendEmptyMessage(2);
			}else if(v.equals(mDelEmail)){
				mEmail_edit.setText("");
			}else if(v.equals(mDelName)){
				mName_edit.setText("");
			}else if(v.equals(mDelPsw)){
				mPsw_edit.setText("");
			}
			// Zero enter and exit animations, applied after every click.
			activityStartAndEnd();
		}
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Case 1 is posted by IncomingHandler on MSG_NETWORK_EXCEPTION and only hides the
				// loading dialog.
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 2:
				// The dialog may already have been dismissed by an earlier reply or by the user,
				// so it is shown again for the new request.
				if(!mLoadingDialog.isShowing()){
					mLoadingDialog.show();
				}
				
				mEmail=mEmail_edit.getText().toString().trim();
				mName=mName_edit.getText().toString().trim();
				mPsw=mPsw_edit.getText().toString().trim();
				
				RegisterParam params=new RegisterParam(mEmail, mName, mPsw);
				
				try {
					Message msg1=Message.obtain(null, YinyuetaiService.MSG_REGISTER_USER);
					msg1.obj=params;
					// arg2 is set to 16 here, just as in the MSG_REGISTER_CLIENT message.
					msg1.arg2=16;
					mService.send(msg1);
				} catch (RemoteException e) {
					// On RemoteException the trace is printed, no reply arrives, and the loading
					// dialog stays shown.
					e.printStackTrace();
				}
				break;
			case 12:
				// Case 12 is posted for the SYSERROR status; the message text comes from the error
				// entity held by the DataManager singleton.
				ErrorEntity entity=DataManager.getInstance().getErrorEntity();
				if(entity!=null){
					final String msg1=entity.getDisplay_message();
					if(msg1!=null){
						// Messages of up to 13 characters become a toast and longer ones open a
						// dialog. For example, a 20-character message opens mAccountDialog.
						if(msg1.length()<=13){
							Helper.DisplayToastAgain(msg1, Toast.LENGTH_SHORT, 1);
						}else{
							// Both dialog buttons do the same thing: they only dismiss the dialog.
							mAccountDialog=new YinyuetaiDialog(RegisterActivity.this,R.style.InputDialogStyle,
									getResources().getString(R.string.playhistory_dialog_title),0,msg1,new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									mAccountDialog.dismiss();
									mAccountDialog.cancel();
								}
							},R.drawable.dialog_input_commit_selector,new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									mAccountDialog.dismiss();
									mAccountDialog.cancel();
								}
							},R.drawable.dialog_cancel_selector,8);
							mAccountDialog.show();
						}
					}
				}
				break;
			}
		}
	};
	
	private class MyServiceConnection implements ServiceConnection{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				mService = new Messenger(service);
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				// replyTo is how the service learns where to send replies, which end up in
				// IncomingHandler.
				msg.replyTo = mMessenger;
				msg.arg2 = 16;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
	};
	
	/**
	 * 处理返回msg
	 * 
	 */
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case YinyuetaiService.MSG_REGISTER_OK:
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case YinyuetaiService.MSG_REGISTER_POINT:
				// The service reports the outcome as a status string in msg.obj.
				String bstr = (String) msg.obj;
				// A null or empty status changes nothing, and the loading dialog stays shown.
				if(!StringUtils.isEmpty(bstr)){
					if("EMAIL".equals(bstr)){
						Helper.DisplayToastAgain(getResources().getString(R.string.register_email_error),Toast.LENGTH_SHORT 
								, 1);
					}else if("NICKNAME".equals(bstr)){
						Helper.DisplayToastAgain(getResources().getString(R.string.register_nickname_error),Toast.LENGTH_SHORT,
								1);
					}else if("PASSWORD".equals(bstr)){
						Helper.DisplayToastAgain(getResources().getString(R.string.register_password_error), Toast.LENGTH_SHORT,
								1);
					}else if("ALREADY".equals(bstr)){
						Helper.DisplayToastAgain(getResources().getString(R.string.register_email_already), Toast.LENGTH_SHORT,
								1);
					}else if("SYSERROR".equals(bstr)){
						// SYSERROR is passed on to mHandler case 12, which shows the server's own
						// message.
						mHandler.sendEmptyMessage(12);
					}else if("SUCCESS".equals(bstr)){
						// The activity finishes before the success toast is shown.
						RegisterActivity.this.finish();
						Helper.DisplayToastNew(getResources().getString(R.string.register_success), Toast.LENGTH_SHORT,
								1);
					}else if("NONET".equals(bstr)){
						Helper.DisplayToastAgain(getResources().getString(R.string.account_nonet),Toast.LENGTH_SHORT,1);
					}
					// Reached for any non-empty status, including unrecognised ones, so the
					// loading dialog is always hidden here.
					mLoadingDialog.dismiss();
					mLoadingDialog.cancel();
				}
				break;
			case YinyuetaiService.MSG_NETWORK_EXCEPTION:
				mHandler.sendEmptyMessage(1);
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The loading dialog is closed before the activity goes away.
		if(mLoadingDialog!=null){
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
		}
		
		// Pairs with the bindService call in onCreate, using the same connection object.
		unbindService(mMyServiceConnection);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=false;
		// Only the first back event finishes the activity. Auto-repeats return false and fall
		// through to default handling.
		if((keyCode==KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0){
			finish();
			b=true;
		}else if(keyCode==KeyEvent.KEYCODE_HOME	|| keyCode==KeyEvent.KEYCODE_MENU){
			b=true;
		}
		return b;
	}
	
}
