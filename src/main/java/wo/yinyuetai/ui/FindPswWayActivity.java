/*
 * Offers two ways to recover a password: the phone button opens ResetPswFirstActivity and the
 * email button opens ForgetActivity, each sliding in with push_left_in. The title return button
 * and the first Back key press both go through onBackPressed, which finishes the screen with the
 * push_left_out exit animation. The lifecycle hooks run the same analytics and Helper dialog steps
 * as the feedback screen.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class FindPswWayActivity extends Activity {

	private ImageView titleIV;

	private ImageButton titleReturn;

	private ImageButton mPhoneBtn, mEmailBtn;

	private YinyuetaiDialog mFreeFlowStatusDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_findpsw_way);
		initView();
	}

	private void initView() {
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_findpsw_way);
		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());

		mPhoneBtn = (ImageButton) findViewById(R.id.findpsw_cellphone_backpsw_btn);
		mPhoneBtn.setOnClickListener(new MyOnClickListener());

		mEmailBtn = (ImageButton) findViewById(R.id.findpsw_email_backpsw_btn);
		mEmailBtn.setOnClickListener(new MyOnClickListener());
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!Helper.isNetChange(this)) {
			Helper.showFreeDialog(this);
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
		// Hides the Helper dialog when this screen leaves the foreground.
		if (Helper.getFreeFlowStatusDialog() != null) {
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
		// Unbinds drawables from the root view so the destroyed screen's images can be collected.
		Helper.unbindDrawables(findViewById(R.id.findpsw_activity_view));
		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(0, R.anim.push_left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isShow = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 点击返回键
			if (event.getRepeatCount() == 0) {
				onBackPressed();
				isShow = true;
			}
			break;
		case KeyEvent.KEYCODE_HOME: // 点击HOME键
			isShow = true;
			break;
		case KeyEvent.KEYCODE_MENU: // 点击MENU键
			isShow = true;
		}
		return isShow;
	}

	/**
	 * One instance per button; the clicked view is matched by equals, and this screen stays in the
	 * back stack under the opened one.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			Intent mIntent;
			if (v.equals(titleReturn)) {
				onBackPressed();
			} else if (v.equals(mPhoneBtn)) {
				mIntent = new Intent();
				mIntent.setClass(FindPswWayActivity.this, ResetPswFirstActivity.class);
				startActivity(mIntent);
				overridePendingTransition(R.anim.push_left_in, 0);
			} else if (v.equals(mEmailBtn)) {
				mIntent = new Intent();
				mIntent.setClass(FindPswWayActivity.this, ForgetActivity.class);
				startActivity(mIntent);
				overridePendingTransition(R.anim.push_left_in, 0);
			}
		}
	}
}
