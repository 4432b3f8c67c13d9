/*
 * Shows a static free-flow explanation screen whose only control is the title bar's return button,
 * which, like the Back key, closes the screen with a slide-out animation. On start it calls
 * Helper.showFreeDialog when Helper.isNetChange returns false. On pause it dismisses the status
 * dialog held by Helper, so that dialog does not stay up after the screen leaves the foreground.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * 免流服务说明页
 */
public class FreeFlowDetailActivity extends Activity {
	
	private View freeflowHeadLayout;
	private ImageView titleIV;
	private ImageButton titleReturn;
	private ListView mListView;
	private YinyuetaiDialog mFreeFlowStatusDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freeflowdetail_main);
		initView();
	}
	
	private void initView() {
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_freeflow_detail);
		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(!Helper.isNetChange(FreeFlowDetailActivity.this)){
			Helper.showFreeDialog(FreeFlowDetailActivity.this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Analytics calls are paired in onResume and onPause, and any exception is swallowed
			// so a tracking failure cannot break the lifecycle.
			MobclickAgent.onResume(this);
		} catch (Exception e) {}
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
		Helper.unbindDrawables(findViewById(R.id.freeflowmain_activity_view));
		System.gc();
	}

	public void onBackPressed() {
		super.onBackPressed();
		FreeFlowDetailActivity.this.finish();
		// An enter animation of 0 means none, so only the leaving screen animates, with
		// push_left_out.
		overridePendingTransition(0, R.anim.push_left_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the first Back event acts. Held-key repeats (repeat count above 0) fall to the last
		// branch and return false. HOME and MENU return true with no action, and no branch calls
		// super.onKeyDown.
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
				FreeFlowDetailActivity.this.onBackPressed();
			}
		}
		
	}
}
