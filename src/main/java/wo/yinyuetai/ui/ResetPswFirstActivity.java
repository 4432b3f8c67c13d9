/*
 * First step of a phone-based password reset: the user types an 11-character phone number,
 * requests a code, types a 6-character code and moves on to ResetPswSecondActivity with both
 * values. On create the activity binds to YinyuetaiService and, once connected, registers
 * mMessenger as its reply channel. Code requests go to the service as MSG_GET_CODE messages. The
 * service's countdown, finish and error replies arrive in IncomingHandler, which updates the
 * send/resend controls and forwards the two error kinds to mHandler. The last phone used for a
 * request is kept in Config.RESETPSW_FIRST_PHONE between visits.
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
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * 忘记密码
 */
public class ResetPswFirstActivity extends Activity {
	private ImageView titleIV;
	private ImageButton titleReturn;
	private EditText mPhone_edit,mCode_edit;
	private ImageView mDelPhone,mDelCode;
	private ImageButton mSendCodeBtn,mCommitBtn,mSendAgainBtn;
	private FrameLayout mSendAgainFrame;
	/**
	 * mPhoneStr is only set when a code is requested, not while typing, so commit and back use the
	 * number from the last request, or null if none was made.
	 */
	private String mPhoneStr,mCodeStr;
	private ProgressDialog mLoadingDialog;
	private TextView mAuthCodeText;
	/**
	 * Stays null until onServiceConnected runs; the send-code click returns early while it is
	 * null.
	 */
	private Messenger mService;
	/**
	 * Passed as replyTo at registration so service replies reach IncomingHandler; it is built
	 * during construction, so that handler uses the main thread's looper.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private MyServiceConnection mMyServiceConnection=new MyServiceConnection();
	/**
	 * mOpenFreeFlowDialog holds the error dialog built in mHandler case 12; each of its button
	 * handlers closes it and sets the field back to null.
	 */
	private YinyuetaiDialog mOpenFreeFlowDialog,mFreeFlowStatusDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpsw_first);
		initView();
		Intent mIntent=new Intent();
		mIntent.setClass(this, YinyuetaiService.class);
		// Bound after initView so the views exist before any reply can arrive; the matching unbind
		// is in onDestroy.
		bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
	}
	private void initView(){
		titleIV=(ImageView)findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_findpsw_byphone);
		titleReturn=(ImageButton)findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());
		
		mPhone_edit=(EditText)findViewById(R.id.resetpsw_first_cellphone_editText1);
		mPhone_edit.addTextChangedListener(new MyTextWatcher());
		mCode_edit=(EditText)findViewById(R.id.resetpsw_authcode_editText1);
		mCode_edit.addTextChangedListener(new MyTextWatcher());
		//验证码发送前禁止输入验证码
		mCode_edit.setFocusableInTouchMode(false);
		mCode_edit.clearFocus();
		mDelPhone=(ImageView)findViewById(R.id.resetpsw_first_delete_cellphone_imageView3);
		mDelPhone.setOnClickListener(new MyOnClickListener());
		mDelPhone.setVisibility(View.GONE);
		mDelCode=(ImageView)findViewById(R.id.resetpsw_first_delete_authcode_imageView3);
		mDelCode.setOnClickListener(new MyOnClickListener());
		mDelCode.setVisibility(View.GONE);
		
		mSendCodeBtn=(ImageButton)findViewById(R.id.resetpsw_first_getcode_btn);
		mSendCodeBtn.setOnClickListener(new MyOnClickListener());
		// Stays disabled until MyTextWatcher sees exactly 11 trimmed characters in the phone
		// field.
		mSendCodeBtn.setEnabled(false);
		mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_false);
		
		mCommitBtn=(ImageButton)findViewById(R.id.resetpsw_first_commit_btn);
		mCommitBtn.setOnClickListener(new MyOnClickListener());
		mCommitBtn.setEnabled(false);
		mCommitBtn.setBackgroundResource(R.drawable.update_psw_btn_false);
		
		mSendAgainFrame=(FrameLayout)findViewById(R.id.freeflow_resetpsw_authcode_framelayout);
		mSendAgainFrame.setVisibility(View.GONE);
		mSendAgainBtn=(ImageButton)findViewById(R.id.freeflow_resetpsw_getcode_again_btn);
		mSendAgainBtn.setOnClickListener(new MyOnClickListener());
		
		mAuthCodeText=(TextView)findViewById(R.id.freeflow_resetpsw_authcode_textview);
		// show() followed at once by dismiss() creates the dialog object up front, so later clicks
		// only need isShowing() and show(); being cancelable lets the user close it with back.
		mLoadingDialog = ProgressDialog.show(this,"", getResources().getString(R.string.data_loading), true);
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.dismiss();
        mLoadingDialog.cancel();
        
        // Setting the saved number fires MyTextWatcher, so an 11-character saved phone re-enables
        // the send button straight away.
        if(!StringUtils.isEmpty(Config.RESETPSW_FIRST_PHONE)){
        	mPhone_edit.setText(Config.RESETPSW_FIRST_PHONE);
        }
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including the return from the second step, and shows Helper's
		// free-flow dialog only when isNetChange returns false.
		if (!Helper.isNetChange(ResetPswFirstActivity.this)) {
			Helper.showFreeDialog(ResetPswFirstActivity.this);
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
		// Closes the free-flow status dialog that Helper keeps, so it does not stay open over a
		// paused screen.
		if(Helper.getFreeFlowStatusDialog() != null){
	    	Helper.getFreeFlowStatusDialog().dismiss();
	    	Helper.getFreeFlowStatusDialog().cancel();
	    }
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(mMyServiceConnection);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Stores the number from the last code request so initView can refill the field the next
		// time this screen opens.
		Config.RESETPSW_FIRST_PHONE=mPhoneStr;
		overridePendingTransition(0, R.anim.push_left_out);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press goes to onBackPressed, which saves the phone. HOME and MENU
		// are consumed. Everything else, including repeated back presses, returns false for
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME|| keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return false;
	}
	
	
	private  class MyOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Each view has its own listener instance, but all of them share this dispatch, which
			// compares the clicked view with each field.
			if(v.equals(titleReturn)){//返回
				onBackPressed();
			}else if(v.equals(mSendCodeBtn)){//发送验证码
				// Ignored before the service is bound, with no UI change.
				if(mService == null){
					return;
				}
				if(!mLoadingDialog.isShowing()){
	        		mLoadingDialog.show();
	        	}
				// The resend frame, with its button disabled, replaces the send button before the
				// request goes out; it is swapped back on MSG_CODE_FINISH or on an error.
				mSendCodeBtn.setVisibility(View.GONE);
				mSendAgainFrame.setVisibility(View.VISIBLE);
				mSendAgainBtn.setEnabled(false);
				mPhoneStr=mPhone_edit.getText().toString().trim();
				try {
					Message msg = Message.obtain(null, YinyuetaiService.MSG_GET_CODE);
					msg.obj=UrlHelper.getUrl("/product/send_code.json?",mPhoneStr,"resetPassword","");
					// Uses the same arg2 value as the registration message.
					msg.arg2=24;
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}else if(v.equals(mCommitBtn)){//提交
				// Both buttons are disabled on commit; typing in either field runs the watcher
				// again, and MSG_CODE_FINISH also re-enables the send button.
				mCommitBtn.setEnabled(false);
				mCommitBtn.setBackgroundResource(R.drawable.update_psw_btn_false);
				mSendCodeBtn.setEnabled(false);
				mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_false);
				mCodeStr=mCode_edit.getText().toString().trim();
				Intent mIntent=new Intent();
				mIntent.setClass(ResetPswFirstActivity.this, ResetPswSecondActivity.class);
				mIntent.putExtra("authcode", mCodeStr);
				// The extra is mPhoneStr captured at send time, so a number edited after the
				// request is not what gets passed on.
				mIntent.putExtra("phone", mPhoneStr);
				startActivity(mIntent);
				overridePendingTransition(R.anim.push_left_in,0);
			}else if(v.equals(mSendAgainBtn)){//再次发送
				if(!mLoadingDialog.isShowing()){
	        		mLoadingDialog.show();
	        	}
				mSendCodeBtn.setVisibility(View.GONE);
				mSendAgainFrame.setVisibility(View.VISIBLE);
				mSendAgainBtn.setEnabled(false);
				mPhoneStr=mPhone_edit.getText().toString().trim();
				try {
					Message msg = Message.obtain(null, YinyuetaiService.MSG_GET_CODE);
					msg.obj=UrlHelper.getUrl("/product/send_code.json?","",mPhoneStr,"resetPassword");
					msg.arg2=24;
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}else if(v.equals(mDelPhone)){//删除手机号码
				// Clearing the field fires the watcher, which disables the send button and hides
				// this delete icon.
				mPhone_edit.setText("");
			}else if(v.equals(mDelCode)){//删除验证码
				mCode_edit.setText("");
			}
		}
	}
	
	private class MyTextWatcher  implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// The same watcher class is attached to both fields, so any edit re-evaluates both
			// lengths. For example, a phone of "13800000000" trims to 11 characters and enables
			// send, while 10 or 12 disables it. A code of 6 characters enables commit.
			int nameL=mPhone_edit.getText().toString().trim().length();
			int psw=mCode_edit.getText().toString().trim().length();
			if(nameL==11){
				mSendCodeBtn.setEnabled(true);
				mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_selector);
			}else{
				mSendCodeBtn.setEnabled(false);
				mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_false);
			}
			if(psw==6){
				mCommitBtn.setEnabled(true);
				mCommitBtn.setBackgroundResource(R.drawable.updatepsw_btn_selector);
			}else{
				mCommitBtn.setEnabled(false);
				mCommitBtn.setBackgroundResource(R.drawable.update_psw_btn_false);
			}
			if(nameL>0){
	        	mDelPhone.setVisibility(View.VISIBLE);
			}else{
				mDelPhone.setVisibility(View.GONE);
			}
			if(psw>0){
	        	mDelCode.setVisibility(View.VISIBLE);
			}else{
				mDelCode.setVisibility(View.GONE);
			}
		}
	}
	private class MyServiceConnection implements ServiceConnection{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// Wraps the binder so messages can be sent to the service; the registration
				// message carries replyTo so the service can answer.
				mService = new Messenger(service);
                Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                msg.arg2 = 24;  
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
	
	/**
     * Handler of incoming messages from service.
     */
	private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	// The registration acknowledgement needs no UI change.
        	if(msg.what == YinyuetaiService.MSG_REGISTER_OK) {
        		
	        }else if(msg.what == YinyuetaiService.MSG_CODE_UPDATE){//倒计时更新
	        	// Each countdown tick unlocks code entry, closes the loading dialog and keeps the
	        	// resend frame shown. msg.obj must be an Integer; for example, 45 is shown as
	        	// "(45)".
	        	mCode_edit.setFocusableInTouchMode(true);
        		mLoadingDialog.dismiss();
            	mLoadingDialog.cancel();
            	mSendAgainFrame.setVisibility(View.VISIBLE);
            	mSendAgainBtn.setEnabled(false);
            	mSendCodeBtn.setVisibility(View.GONE);
            	mAuthCodeText.setVisibility(View.VISIBLE);
            	mAuthCodeText.setText("("+(Integer)msg.obj+")");
    		}else if(msg.what == YinyuetaiService.MSG_CODE_FINISH){//倒计时结束
    			// When the countdown ends the send button comes back enabled; the loading dialog
    			// is not touched here.
    			mSendAgainFrame.setVisibility(View.GONE);
				mSendCodeBtn.setVisibility(View.VISIBLE);
				mSendCodeBtn.setEnabled(true);
				mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_selector);
    		}else if(msg.what == YinyuetaiService.MSG_NETWORK_EXCEPTION){
    			// The what values 1 and 12 match the cases in mHandler's switch.
    			mHandler.sendEmptyMessage(1);
    		}else if(msg.what == YinyuetaiService.MSG_ERROR_DISPLAY){
    			mHandler.sendEmptyMessage(12);
    		}
        }
    }
	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Both cases restore the send button in place of the resend frame and close the
			// loading dialog.
			switch (msg.what) {
			case 1: //无网络连接
				mSendAgainFrame.setVisibility(View.GONE);
				mSendCodeBtn.setVisibility(View.VISIBLE);
				mSendCodeBtn.setEnabled(true);
				mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_selector);
				Helper.DisplayToastAgain(getResources().getString(R.string.account_nonet),
						Toast.LENGTH_SHORT, 1);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 12: //发送验证码流量返回信息403
					mSendAgainFrame.setVisibility(View.GONE);
					mSendCodeBtn.setVisibility(View.VISIBLE);
					mSendCodeBtn.setEnabled(true);
					mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_selector);
					
				// The error details are read from DataManager's shared error entity; if it is
				// null, only the button and loading-dialog reset happen.
				ErrorEntity errorEntity = DataManager.getInstance().getErrorEntity();
				if (errorEntity != null) {
					String errorCode = errorEntity.getError_code();
					String displayMsg = errorEntity.getDisplay_message();
					// Code "20008" clears the activation status and shows a dialog that cannot be
					// cancelled. Its first button finishes this screen, opens
					// FreeFlowRelatedActivity and pauses downloads; its second button closes the
					// dialog and calls Helper.enterInit.
					if (errorCode.equals("20008")) {
						Config.setActivateStatus(false);
						mOpenFreeFlowDialog = new YinyuetaiDialog(
								ResetPswFirstActivity.this,
								R.style.InputDialogStyle,
								ResetPswFirstActivity.this.getResources()
										.getString(
												R.string.playhistory_dialog_title),
								0,
								ResetPswFirstActivity.this
										.getResources()
										.getString(
												R.string.dialog_thisphone_nofreeflow),
								new OnClickListener() {

									@Override
									public void onClick(View v) {

										ResetPswFirstActivity.this.finish();

										Intent intent = new Intent();
										intent.setClass(
												ResetPswFirstActivity.this,
												FreeFlowRelatedActivity.class);
										ResetPswFirstActivity.this
												.startActivity(intent);

										DataManager.getInstance()
												.pauseDownload();
										
										mOpenFreeFlowDialog.dismiss();
										mOpenFreeFlowDialog.cancel();
										mOpenFreeFlowDialog = null;
									}
								},
								R.drawable.accountset_activate_btn_selector,
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										mOpenFreeFlowDialog.dismiss();
										mOpenFreeFlowDialog.cancel();
										mOpenFreeFlowDialog = null;
										Helper.enterInit(ResetPswFirstActivity.this);
									}
								},
								R.drawable.dialog_commit_gray_selector, 0);
						mOpenFreeFlowDialog.setCancelable(false);
						if (!mOpenFreeFlowDialog.isShowing()) {
							mOpenFreeFlowDialog.show();
						}
					}else{
						// Any other code shows the server's display message in a dialog whose two
						// buttons both just close it.
						mOpenFreeFlowDialog = new YinyuetaiDialog(
								ResetPswFirstActivity.this,
								R.style.InputDialogStyle,
								ResetPswFirstActivity.this.getResources()
										.getString(
												R.string.playhistory_dialog_title),
								0,
								displayMsg,
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										mOpenFreeFlowDialog.dismiss();
										mOpenFreeFlowDialog.cancel();
										mOpenFreeFlowDialog = null;
									}
								},
								R.drawable.dialog_input_commit_selector,
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										mOpenFreeFlowDialog.dismiss();
										mOpenFreeFlowDialog.cancel();
										mOpenFreeFlowDialog = null;
									}
								},
								R.drawable.dialog_cancel_selector, View.GONE);
						if (!mOpenFreeFlowDialog.isShowing()) {
							mOpenFreeFlowDialog.show();
						}
					}
				}
				// Runs whether or not an error entity was found, so the loading dialog never stays
				// open after an error.
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			}
		}
	};
}
