/*
 * Screen for choosing how often the app warns about mobile data use: every time, only once, or
 * never. initView reads the stored choice from Config and shows the check mark next to the
 * matching row. Each row's touch listener highlights it while pressed, and its click listener
 * saves the new choice and moves the mark. The bottom navigation icons and the title return button
 * start other screens and finish this one. Lifecycle hooks report to MobclickAgent, may show the
 * free-flow dialog on start, close it on pause and release drawables on destroy.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * 网络流量设置
 */
public class NetSetActivity extends Activity {
	private static final String TAG = "NetSetActivity";

	/**
	 * Compared with the INTENT_KEY extra in back() and reused as the result code sent to the
	 * caller.
	 */
	public static final int REQUEST_CODE_NETREMIND = 0;

	private ImageView titleIV;
	private ImageButton titleReturn;
	private RelativeLayout allwaysRL;
	private RelativeLayout oneRL;
	private RelativeLayout nullRL;

	private TextView allwaysTV;
	private TextView oneTV;
	private TextView nullTV;
	private ImageView allwaysIV;
	private ImageView oneIV;
	private ImageView nullIV;

	private ImageView homeIV;
	private ImageView mvIV;
	private ImageView vListIV;
	private ImageView yueListIV;
	private ImageView moreIV;

	private YinyuetaiDialog mFreeFlowStatusDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netset);
		initView();
	}

	private void initView() {
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_nonet);

		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());

		homeIV = (ImageView) findViewById(R.id.navi_home);
		mvIV = (ImageView) findViewById(R.id.navi_mv);
		yueListIV = (ImageView) findViewById(R.id.navi_mvlist);
		vListIV = (ImageView) findViewById(R.id.navi_vlist);
		moreIV = (ImageView) findViewById(R.id.navi_more);
		// Shows the More tab as the selected one in the bottom bar.
		moreIV.setImageResource(R.drawable.bottom_more_sel);

		homeIV.setOnClickListener(new MyOnClickListener());
		mvIV.setOnClickListener(new MyOnClickListener());
		yueListIV.setOnClickListener(new MyOnClickListener());
		vListIV.setOnClickListener(new MyOnClickListener());
		moreIV.setOnClickListener(new MyOnClickListener());

		allwaysRL = (RelativeLayout) findViewById(R.id.netset_relative1);
		oneRL = (RelativeLayout) findViewById(R.id.netset_relative2);
		nullRL = (RelativeLayout) findViewById(R.id.netset_relative3);

		allwaysTV = (TextView) findViewById(R.id.netset_text1);
		oneTV = (TextView) findViewById(R.id.netset_text2);
		nullTV = (TextView) findViewById(R.id.netset_text3);
		allwaysIV = (ImageView) findViewById(R.id.netset_image1);
		oneIV = (ImageView) findViewById(R.id.netset_image2);
		nullIV = (ImageView) findViewById(R.id.netset_image3);

		// Any value other than these three strings leaves all three check marks at their layout
		// visibility, so no row appears chosen.
		String rc = Config.getConfigRemind(); // 获取提醒设置
		if (rc.equals("NEVER")) {
			nullIV.setVisibility(View.VISIBLE);
		} else if (rc.equals("EVERYTIME")) {
			allwaysIV.setVisibility(View.VISIBLE);
		} else if (rc.equals("ONLYONCE")) {
			oneIV.setVisibility(View.VISIBLE);
		}

		// The touch listeners only change how a row looks while pressed. Saving the choice is left
		// to the click listeners added below.
		allwaysRL.setOnTouchListener(new MyOnTouchLinstener());
		oneRL.setOnTouchListener(new MyOnTouchLinstener());
		nullRL.setOnTouchListener(new MyOnTouchLinstener());

		allwaysRL.setOnClickListener(new MyOnClickListener());
		oneRL.setOnClickListener(new MyOnClickListener());
		nullRL.setOnClickListener(new MyOnClickListener());
	}

	private class MyOnTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (view.getId()) {
			case R.id.netset_relative1:
				// Only ACTION_DOWN highlights the row. MOVE, UP and CANCEL all clear it, so even a
				// small finger movement inside the row removes the highlight before release.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					allwaysRL.setBackgroundResource(R.drawable.cellselect);
					allwaysTV.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					allwaysRL.setBackgroundResource(0);
					allwaysTV.setTextColor(getResources().getColor(
							R.color.gray));
				}
				break;
			case R.id.netset_relative2:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					oneRL.setBackgroundResource(R.drawable.cellselect);
					oneTV.setTextColor(getResources().getColor(R.color.white));
				} else {
					oneRL.setBackgroundResource(0);
					oneTV.setTextColor(getResources().getColor(R.color.gray));
				}
				break;
			case R.id.netset_relative3:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					nullRL.setBackgroundResource(R.drawable.cellselect);
					nullTV.setTextColor(getResources().getColor(R.color.white));
				} else {
					nullRL.setBackgroundResource(0);
					nullTV.setTextColor(getResources().getColor(R.color.gray));
				}
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the row's click listener still runs,
			// saves the setting and moves the check mark.
			return false;
		}
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// View does not override equals, so each branch matches the exact widget instance
			// saved in initView.
			if (v.equals(homeIV)) {
				Intent mIntent = new Intent();
				mIntent.setClass(NetSetActivity.this, HomeActivity.class);
				NetSetActivity.this.startActivity(mIntent);
				NetSetActivity.this.finish();
			} else if (v.equals(mvIV)) {
				Intent mIntent = new Intent();
				mIntent.setClass(NetSetActivity.this, MvListActivity.class);
				NetSetActivity.this.startActivity(mIntent);
				NetSetActivity.this.finish();
			} else if (v.equals(yueListIV)) {
				Intent mIntent = new Intent();
				mIntent.setClass(NetSetActivity.this, YueListActivity.class);
				NetSetActivity.this.startActivity(mIntent);
				NetSetActivity.this.finish();
			} else if (v.equals(vListIV)) {
				Intent mIntent = new Intent();
				mIntent.setClass(NetSetActivity.this, VRankActivity.class);
				NetSetActivity.this.startActivity(mIntent);
				NetSetActivity.this.finish();
			} else if (v.equals(titleReturn)) {
				// back() sets a result for the caller, if one applies, before the screen closes.
				back();
				NetSetActivity.this.finish();
			} else if (v.equals(moreIV)) {
				Intent mIntent = new Intent();
				mIntent.setClass(NetSetActivity.this, MoreActivity.class);
				NetSetActivity.this.startActivity(mIntent);
				NetSetActivity.this.finish();
			} else if (v.equals(allwaysRL)) {
				// The three setting rows save the choice and update the marks but keep this screen
				// open. Only the navigation branches finish it. Exactly one mark is left visible.
				Config.setConfigRemind("EVERYTIME");
				allwaysIV.setVisibility(View.VISIBLE);
				oneIV.setVisibility(View.GONE);
				nullIV.setVisibility(View.GONE);
			} else if (v.equals(oneRL)) {
				Config.setConfigRemind("ONLYONCE");
				allwaysIV.setVisibility(View.GONE);
				oneIV.setVisibility(View.VISIBLE);
				nullIV.setVisibility(View.GONE);
			} else if (v.equals(nullRL)) {
				Config.setConfigRemind("NEVER");
				allwaysIV.setVisibility(View.GONE);
				oneIV.setVisibility(View.GONE);
				nullIV.setVisibility(View.VISIBLE);
			}
			// Runs after every click, including the navigation branches. It removes the animation
			// of the transition just started by startActivity or finish.
			activityStartAndEnd();
		}
	}

	/**
	 * 设置返回的Intent
	 */
	private void back() {
		// Without the extra, the default -1 matches no case and no result is set. For example, a
		// caller passing INTENT_KEY 0 gets result code 0 with an Intent naming SplashActivity.
		int key = getIntent().getIntExtra("INTENT_KEY", -1);
		switch (key) {
		case REQUEST_CODE_NETREMIND: {
			Intent intent = new Intent(this, SplashActivity.class);
			setResult(REQUEST_CODE_NETREMIND, intent);
			break;
		}
		}
		finish();
	}

	/**
	 * 取消进入动画. 若要自定义进入动画请用 {@link #overridePendingTransition(int, int)}
	 */
	public void activityStartAndEnd() {
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 根据网络状态显示提示框
		if (!Helper.isNetChange(this)) {
			Helper.showFreeDialog(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Exceptions from the analytics call are swallowed so they cannot stop the screen from
		// resuming.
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
		// The dialog is held by Helper rather than by this activity. It is closed here so it does
		// not outlive this screen's window.
		if (wo.yinyuetai.utils.Helper.getFreeFlowStatusDialog() != null) {
			wo.yinyuetai.utils.Helper.getFreeFlowStatusDialog().dismiss();
			wo.yinyuetai.utils.Helper.getFreeFlowStatusDialog().cancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drawables are detached from the root view's tree so this screen's images can be freed
		// once it is destroyed.
		wo.yinyuetai.utils.Helper.unbindDrawables(findViewById(R.id.netset_activity_view));
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with repeat count 0 finishes directly without calling back(), so no result is set.
		// Home and Menu return true and are consumed, so nothing happens for them. A repeated Back
		// returns false.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			ret = true;
		}
		return ret;
	}
}
