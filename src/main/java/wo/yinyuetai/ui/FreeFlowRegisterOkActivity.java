/*
 * Shown after registration, this screen reads the password passed as the "userpsw" intent extra.
 * It fills the screen from the token held by DataManager: the free-day count, the password or a
 * fixed label, and a bind-email button, chosen by free days and bind status. Buttons lead to the
 * home screen, password change or account merge. Back does not leave directly but opens a confirm
 * dialog whose positive button finishes the screen and exits the application. Like the other
 * free-flow screens, it calls Helper's free prompt on start when isNetChange returns false and
 * dismisses Helper's status dialog on pause.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.TokenEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.utils.Helper;

/**
 * 注册成功后页面提示
 */
public class FreeFlowRegisterOkActivity extends Activity {
	private ImageView titleIV;
	private ImageButton titleReturn;
	private ImageButton mStartBtn;
	private ImageButton mUpdatePswBtn;
	private ImageButton mBindBtn;
	private AlertDialog alert;
	private TextView mPswText;
	private TextView mFreeDayText;
	/**
	 * Overwritten in onCreate by the intent extra, which is null when the extra is missing.
	 */
	private String mPswStr = "";
	private LinearLayout mFreeDaysLayout;
	private LinearLayout mPswStrLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerok);
		mPswStr = getIntent().getStringExtra("userpsw");
		initView();
	}

	private void initView() {
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_registerok);
		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		// The return button is hidden, so the Back key (through the confirm dialog) and the
		// screen's buttons are the ways off this screen.
		titleReturn.setVisibility(View.GONE);
		
		mFreeDaysLayout = (LinearLayout) findViewById(R.id.registerok_freedays_textlayout);
		mPswStrLayout = (LinearLayout) findViewById(R.id.registerok_psw_layout);
		mPswText = (TextView) findViewById(R.id.registerok_psw_textview);
		mPswText.setText(mPswStr);
		mFreeDayText = (TextView) findViewById(R.id.registerok_freedays_textview);
		mStartBtn = (ImageButton) findViewById(R.id.registerok_startfreeflow_btn);
		mStartBtn.setOnClickListener(new MyOnClickListener());
		mUpdatePswBtn = (ImageButton) findViewById(R.id.registerok_updatepsw_btn);
		mUpdatePswBtn.setOnClickListener(new MyOnClickListener());
		
		mBindBtn = (ImageButton) findViewById(R.id.registerok_bind_email_btn);
		mBindBtn.setOnClickListener(new MyOnClickListener());
		
		// With no token, the layouts keep their XML visibility and the password text set above.
		TokenEntity tokenEntity = DataManager.getInstance().getTokenEntity();
		if(tokenEntity != null){
			// Example: a token with 30 free days shows the days row with "30", while 0 or fewer
			// hides the row.
			if(tokenEntity.getFreeDays() >0){
				mFreeDaysLayout.setVisibility(View.VISIBLE);
				mFreeDayText.setText(tokenEntity.getFreeDays()+"");
			}else{
				mFreeDaysLayout.setVisibility(View.GONE);
			}
			// getUser() must be non-null here. With bindStatus 1, the password row shows only when
			// free days exceed 0, and the bind button is shown. Any other status always shows the
			// row, replaces the password with the fixed label "邮箱密码", and hides the bind button.
			if(tokenEntity.getUser().getBindStatus()==1){ //已绑定
				if(tokenEntity.getFreeDays() >0){
					mPswStrLayout.setVisibility(View.VISIBLE);
					mPswText.setText(mPswStr);
				}else{
					mPswStrLayout.setVisibility(View.GONE);
				}
				mBindBtn.setVisibility(View.VISIBLE);
			}else{
				mPswStrLayout.setVisibility(View.VISIBLE);
				mBindBtn.setVisibility(View.GONE);
				mPswText.setText("邮箱密码");
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(!Helper.isNetChange(FreeFlowRegisterOkActivity.this)){
			Helper.showFreeDialog(FreeFlowRegisterOkActivity.this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {}
	}

	/**
	 * Builds a new confirm dialog on each call and keeps it in alert so both button handlers can
	 * dismiss it.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(FreeFlowRegisterOkActivity.this);
		builder.setMessage(getResources().getString(R.string.is_quit));
		builder.setCancelable(true);
		builder.setTitle(getResources().getString(R.string.point));
		builder.setPositiveButton(getResources().getString(R.string.commit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The positive button closes the dialog, finishes this screen, then asks
						// CustomApplication to exit the whole program.
						dialog.dismiss();
						alert.dismiss();
						FreeFlowRegisterOkActivity.this.finish();
						//关闭程序
						CustomApplication.getMyApplication().exit();
					}

				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						alert.dismiss();
						dialog.cancel();
					}
				});
		alert = builder.create();
		if (alert.isShowing()) {
			return;
		} else {
			alert.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPause(this);
		} catch (Exception e) {}
		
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
	}

	public void onBackPressed() {
		super.onBackPressed();
		FreeFlowRegisterOkActivity.this.finish();
		overridePendingTransition(0, R.anim.push_left_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//后退时提示dialog
		boolean flag = true;
		// Back with repeat count 0 opens the quit confirmation instead of going back. Repeats
		// return false, and HOME and MENU are consumed with no action.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		} else if ((keyCode == KeyEvent.KEYCODE_HOME)
				|| (keyCode == KeyEvent.KEYCODE_MENU)) {
			//do nothing
		} else {
			flag = false;
		}
		return flag;
	}
	
	private class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v.equals(titleReturn)){ //返回
				FreeFlowRegisterOkActivity.this.onBackPressed();
			}else if(v.equals(mStartBtn)){ //开始使用
				Intent intent = new Intent();
				intent.setClass(FreeFlowRegisterOkActivity.this, HomeActivity.class);
				FreeFlowRegisterOkActivity.this.startActivity(intent);
				// Finishing here removes this screen, so Back from the home screen does not return
				// to it. The password and bind branches below start their screens without
				// finishing, leaving this one on the stack.
				FreeFlowRegisterOkActivity.this.finish();
			}else if(v.equals(mUpdatePswBtn)){ //更改密码
				Intent intent = new Intent();
				intent.setClass(FreeFlowRegisterOkActivity.this, AccountUpdatePswActivity.class);
				FreeFlowRegisterOkActivity.this.startActivity(intent);
			}else if(v.equals(mBindBtn)){ //邮箱绑定
				Intent intent = new Intent();
				intent.setClass(FreeFlowRegisterOkActivity.this, AccountMergeActivity.class); 
				FreeFlowRegisterOkActivity.this.startActivity(intent);
			}//end if
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled: it sends the user to the home screen and finishes this
		// one. Other codes are ignored.
		switch (resultCode) {
		case 1: //返回页面
			Intent intent = new Intent();
			intent.setClass(FreeFlowRegisterOkActivity.this, HomeActivity.class);
			FreeFlowRegisterOkActivity.this.startActivity(intent);
			FreeFlowRegisterOkActivity.this.finish();
			break;
		}
	}
}
