/*
 * Shows the password passed as the "userpsw" extra and a button that opens the system APN settings
 * screen through Settings.ACTION_APN_SETTINGS. The return button is hidden, and the Back key
 * leaves directly without a confirm dialog. The screen shares the lifecycle pattern of the other
 * free-flow screens: Helper's free prompt on start when isNetChange returns false, analytics on
 * resume and pause, and the status dialog dismissed on pause.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import wo.yinyuetai.utils.Helper;

/**
 * 免流开通指南
 */
public class FreeFlowRegisterOkApnActivity extends Activity {
	private ImageView titleIV;
	private ImageButton titleReturn;
	private ImageButton mStartBtn;
	private TextView mPswText;
	private String mPswStr = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerok_apn);
		// A missing extra leaves null here, replacing the empty default.
		mPswStr = getIntent().getStringExtra("userpsw");
		initView();
	}

	private void initView() {
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_registerok);
		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setVisibility(View.GONE);
		mStartBtn = (ImageButton) findViewById(R.id.registerok_apn_openfreeflow_btn);
		mStartBtn.setOnClickListener(new MyOnClickListener());
		
		mPswText = (TextView) findViewById(R.id.registerok_apn_psw_textview);
		mPswText.setText(mPswStr);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(!Helper.isNetChange(FreeFlowRegisterOkApnActivity.this)){
			Helper.showFreeDialog(FreeFlowRegisterOkApnActivity.this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPause(this);
		} catch (Exception e) {}
		
		// Dismisses the status dialog shared through Helper whenever this screen leaves the
		// foreground.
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
		FreeFlowRegisterOkApnActivity.this.finish();
		overridePendingTransition(0, R.anim.push_left_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the first Back event leaves the screen. Repeats return false, and HOME and MENU are
		// consumed with no action.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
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
				FreeFlowRegisterOkApnActivity.this.onBackPressed();
			}else if(v.equals(mStartBtn)){ //开通免流业务
				Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
				// The settings screen opens on top without finishing this one, so this screen is
				// still on the stack when the user comes back.
				FreeFlowRegisterOkApnActivity.this.startActivity(intent);
			}//end if
		}
		
	}
}
