/*
 * Shows the about screen with the app's version name, a title bar and the bottom navigation bar. A
 * tap on a navigation icon starts the matching activity, then finishes this one with transition
 * animations disabled. Lifecycle hooks report resume and pause to the analytics agent and show the
 * free-data dialog on start when Helper.isNetChange is false. They also dismiss Helper's shared
 * status dialog on pause and unbind drawables on destroy.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * 
 * 关于
 */
public class AboutActivity extends Activity {
	
	private ImageView titleIV;
	private ImageButton titleReturn;
	
	private ImageView homeIV;
	private ImageView mvIV;
	private ImageView yueListIV;
	private ImageView vListIV;
	private ImageView moreIV;

	private TextView versionTV;
	private YinyuetaiDialog mAboutFreeflowDialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		initView();
		versionTV = (TextView) findViewById(R.id.about_version_textview);
		// Filled after initView, from the installed package's versionName.
		versionTV.setText(getAppVersionName());

    }
    
    private void initView() {
    	titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_about);		
		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());
		
    	homeIV = (ImageView)findViewById(R.id.navi_home);
    	mvIV = (ImageView)findViewById(R.id.navi_mv);
    	yueListIV = (ImageView)findViewById(R.id.navi_mvlist);
    	vListIV = (ImageView)findViewById(R.id.navi_vlist);
    	moreIV = (ImageView)findViewById(R.id.navi_more);
		// The "more" icon is drawn with its selected image, marking that tab as current on this
		// screen.
		moreIV.setImageResource(R.drawable.bottom_more_sel);
		
    	// Each view gets its own listener instance, but the listener only compares the clicked
    	// view against these fields.
    	homeIV.setOnClickListener(new MyOnClickListener());
    	mvIV.setOnClickListener(new MyOnClickListener());
    	yueListIV.setOnClickListener(new MyOnClickListener());
    	vListIV.setOnClickListener(new MyOnClickListener());
    	moreIV.setOnClickListener(new MyOnClickListener());
    }
    
	/**
	 * Returns "1.0" when versionName is null or empty; if the package lookup fails, the initial
	 * empty value is returned.
	 */
	private String getAppVersionName() {
		String version = "";
		try { // ---get the package info---
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
			if (version == null || version.length() <= 0) {
				return "1.0";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
    public void activityStartAndEnd() {
	    // Passing 0 for both animations suppresses the enter and exit animations of the transition
	    // just started or finished.
	    overridePendingTransition(0, 0);
    }
    /** {@inheritDoc} */
    @Override
	protected void onStart() {
		super.onStart();
		// The free-data dialog is shown only when Helper.isNetChange reports false.
		if (!Helper.isNetChange(this)) {
			// 显示免流量提示对话框
			Helper.showFreeDialog(this);
		}
	}
    
	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// 统计接口
			MobclickAgent.onResume(this);
		} catch (Exception e) {
		}

	}
	
	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// 统计接口
			MobclickAgent.onPause(this);
		} catch (Exception e) {
		}
		// 关闭免流量状态对话框
		if(Helper.getFreeFlowStatusDialog() != null) {
			Helper.getFreeFlowStatusDialog().dismiss();
			Helper.getFreeFlowStatusDialog().cancel();	
		}
	}
	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Helper.unbindDrawables(findViewById(R.id.about_activity_view));
		System.gc();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes; repeats from a held key fall through to false. HOME
		// and MENU are consumed and do nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return false;
	}
	
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The return button and the "more" icon have empty branches, so for them the click
			// only finishes this screen.
			if (v.equals(homeIV)) {
				Intent mIntent = new Intent();
				mIntent.setClass(AboutActivity.this, HomeActivity.class);
				startActivity(mIntent);
			} else if (v.equals(mvIV)) {
				Intent mIntent = new Intent();
				mIntent.setClass(AboutActivity.this, MvListActivity.class);
				startActivity(mIntent);
			} else if (v.equals(yueListIV)) {
				Intent mIntent = new Intent();
				mIntent.setClass(AboutActivity.this, YueListActivity.class);
				startActivity(mIntent);
			} else if (v.equals(vListIV)) {
				Intent mIntent = new Intent();
				mIntent.setClass(AboutActivity.this, VRankActivity.class);
				startActivity(mIntent);
			} else if(v.equals(titleReturn)) {
				
			} else if (v.equals(moreIV)) {
			}
			// Every click finishes this activity, so navigating away never leaves the about screen
			// on the back stack.
			AboutActivity.this.finish();
			activityStartAndEnd();

		}
		
	}
}
