/*
 * Runs the push-notification settings screen. Four image toggles mirror boolean flags kept in
 * Config, and a button shows the stored push time. onCreate finds the views and paints each toggle
 * from Config. Every click then goes through one shared listener, which flips the matching Config
 * flag and swaps the image in the same step. Tapping the time button builds a popup with a wheel
 * over a string-array resource. The wheel's current entry is tracked in timeStr and is only
 * written to Config when the commit button is pressed.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.widget.ArrayWheelAdapter;
import wo.yinyuetai.widget.OnWheelChangedListener;
import wo.yinyuetai.widget.WheelView;

/**
 * 
 * 类   名：PushActivity
 * 描   述：pushActivity
 *
 */
public class PushActivity extends Activity {
	/**
	 * Title image; it also gives showPickviewDialog the anchor view for showing the popup.
	 */
	private ImageView titleIV;
	/**
	 * mDateCommit and mDateCancel stay null until showPickviewDialog first runs, and they are
	 * looked up again each time the popup is rebuilt.
	 */
	private ImageButton titleReturn, mDateCommit, mDateCancel;
	private Button mTimeBtn;
	private ImageView mHomeBtn, mVRankBtn, mMvBtn, mYlistBtn;
	private View mPopPickView;
	/**
	 * A new window is built on every showPickviewDialog call; the commit and cancel branches
	 * dismiss whichever instance was assigned last.
	 */
	private PopupWindow mPopPickWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.push);
		
		// initView has to run first, because initBtnDrawable dereferences the fields that initView
		// assigns.
		initView();
		
		initBtnDrawable();
	}

	/**
	 * 初始化view
	 */
	private void initView(){
		titleIV=(ImageView)findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_push);
		titleReturn=(ImageButton)findViewById(R.id.title_return_btn);
		// Each view gets its own listener instance, but onClick tells them apart by comparing the
		// clicked view with the fields, so one class serves every button.
		titleReturn.setOnClickListener(new MyOnClickListener());
		
		mTimeBtn=(Button)findViewById(R.id.elderen_set_time_btn);
		mTimeBtn.setOnClickListener(new MyOnClickListener());
		mHomeBtn=(ImageView)findViewById(R.id.elderen_set_home_btn);
		mHomeBtn.setOnClickListener(new MyOnClickListener());
		mVRankBtn=(ImageView)findViewById(R.id.elderen_set_vrank_btn);
		mVRankBtn.setOnClickListener(new MyOnClickListener());
		mMvBtn=(ImageView)findViewById(R.id.elderen_set_mv_btn);
		mMvBtn.setOnClickListener(new MyOnClickListener());
		mYlistBtn=(ImageView)findViewById(R.id.elderen_set_ylist_btn);
		mYlistBtn.setOnClickListener(new MyOnClickListener());
	}
	
	/**
	 * 初始化按钮状态
	 */
	private void initBtnDrawable(){
		//init push time btn text
		mTimeBtn.setText(Config.getPush_Time());
		//home
		if(Config.isPushHome()){
			// The on or off image is the only visible sign of each flag, so it must always match
			// what Config returns.
			mHomeBtn.setImageResource(R.drawable.shared_on_btn);
		}else{
			mHomeBtn.setImageResource(R.drawable.shared_off_btn);
		}
		//vrank
		if(Config.isPushVRank()){
			mVRankBtn.setImageResource(R.drawable.shared_on_btn);
		}else{
			mVRankBtn.setImageResource(R.drawable.shared_off_btn);
		}
		//mv
		if(Config.isPushMV()){
			mMvBtn.setImageResource(R.drawable.shared_on_btn);
		}else{
			mMvBtn.setImageResource(R.drawable.shared_off_btn);
		}
		//ylist
		if(Config.isPushYlist()){
			mYlistBtn.setImageResource(R.drawable.shared_on_btn);
		}else{
			mYlistBtn.setImageResource(R.drawable.shared_off_btn);
		}
	}
	
	/**
	 * 设置推送时间列表
	 */
	private void showPickviewDialog(){
		mPopPickView=getLayoutInflater().inflate(R.layout.push_settime_popview, null);
		// Width and height come from dimension resources, truncated from float pixels to int; the
		// last argument makes the window focusable.
		mPopPickWindow=new PopupWindow(mPopPickView, 
				(int)getResources().getDimension(R.dimen.vrank_date_pop_width), 
				(int)getResources().getDimension(R.dimen.vrank_date_pop_height), 
				true);
		// PopupWindow needs a background drawable for outside touches and the back key to dismiss
		// it.
		mPopPickWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopPickWindow.setFocusable(true);
		mPopPickWindow.setOutsideTouchable(true);
		mPopPickWindow.setAnimationStyle(R.style.AnimationDateUpDown);
		mPopPickWindow.update();
		
		// These are static fields on WheelView, so they affect every wheel created after this
		// point, not just this one.
		WheelView.TEXT_SIZE=getResources().getInteger(R.integer.subscribe_add_textsize);
		WheelView.ADDITIONAL_ITEM_HEIGHT=getResources().getInteger(R.integer.subscribe_add_item_height);
		
		// The list is filled only on the first open; later opens reuse the same entries.
		if(timeList.size() == 0){
			initList();
		}
		
		WheelView timeWheel=(WheelView)mPopPickView.findViewById(R.id.push_set_time);
		timeWheel.setAdapter(new ArrayWheelAdapter<String>(timeList));
		// The wheel always starts at index 0 rather than the saved time. timeStr is reset to
		// match, so committing without scrolling stores the first entry.
		timeWheel.setCurrentItem(0);
		timeStr=timeList.get(0);
		timeWheel.addChangingListener(new OnWheelChangedListener() {	
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the wheel index, which is also the index into timeList.
				timeStr=timeList.get(newValue);
			}
		});
		
		mDateCommit=(ImageButton)mPopPickView.findViewById(R.id.push_settime_commit_btn);
		mDateCommit.setOnClickListener(new MyOnClickListener());
		// The touch listener only swaps the pressed background and returns false, so the click
		// listener still fires.
		mDateCommit.setOnTouchListener(new MyOnTouchLinstener());
		mDateCancel=(ImageButton)mPopPickView.findViewById(R.id.push_settime_cancel_btn);
		mDateCancel.setOnClickListener(new MyOnClickListener());
		mDateCancel.setOnTouchListener(new MyOnTouchLinstener());
		
		// Shows the popup at the bottom of the window that titleIV belongs to.
		mPopPickWindow.showAtLocation(titleIV, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 初始化列表数据
	 */
	private void initList(){
		// This local array named timeStr is separate from the field of the same name; filling the
		// list does not change the current selection.
		String timeStr[]=this.getResources().getStringArray(R.array.pushTimeArray);
		for(int i=0; i<timeStr.length; i++){
			timeList.add(timeStr[i]);
		}
	}
	/**
	 * Entries shown by the wheel, in resource order.
	 */
	List<String> timeList=new ArrayList<String>();
	/**
	 * Wheel entry that is currently selected; it stays empty until the popup is first opened.
	 */
	private String timeStr="";
	
	/**
	 * activity跳转无动画
	 */
	public void activityStartAndEnd(){
		// Zero enter and exit animations; onClick calls this after every click.
		overridePendingTransition(0, 0);
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		mHandler.sendEmptyMessageDelayed(22,200);
		// Each time the activity becomes visible and Helper.isNetChange reports false,
		// Helper.showFreeDialog is shown.
		if(!Helper.isNetChange(this)){
			Helper.showFreeDialog(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Any exception from the analytics call is swallowed, so it cannot interrupt the lifecycle
		// callback.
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
			}else if(v.equals(mTimeBtn)){
				showPickviewDialog();
			}else if(v.equals(mDateCommit)){
				// timeStr holds the last value reported by the wheel listener, or entry 0 if the
				// wheel was never moved.
				mPopPickWindow.dismiss();
				Config.setPush_Time(timeStr);
				mTimeBtn.setText(timeStr);
			}else if(v.equals(mDateCancel)){
				mPopPickWindow.dismiss();
			}else if(v.equals(mHomeBtn)){
				// Config is read first, then the image and the stored flag are flipped together.
				// For example, if isPushHome is true, the off image is set and false is stored.
				if(Config.isPushHome()){
					mHomeBtn.setImageResource(R.drawable.shared_off_btn);
					Config.setPushHome(false);
				}else{
					mHomeBtn.setImageResource(R.drawable.shared_on_btn);
					Config.setPushHome(true);
				}
			}else if(v.equals(mVRankBtn)){
				if(Config.isPushVRank()){
					mVRankBtn.setImageResource(R.drawable.shared_off_btn);
					Config.setPushVRank(false);
				}else{
					mVRankBtn.setImageResource(R.drawable.shared_on_btn);
					Config.setPushVRank(true);
				}
			}else if(v.equals(mMvBtn)){
				if(Config.isPushMV()){
					mMvBtn.setImageResource(R.drawable.shared_off_btn);
					Config.setPushMV(false);
				}else{
					mMvBtn.setImageResource(R.drawable.shared_on_btn);
					Config.setPushMV(true);
				}
			}else if(v.equals(mYlistBtn)){
				if(Config.isPushYlist()){
					mYlistBtn.setImageResource(R.drawable.shared_off_btn);
					Config.setPushYlist(false);
				}else{
					mYlistBtn.setImageResource(R.drawable.shared_on_btn);
					Config.setPushYlist(true);
				}
			}
			activityStartAndEnd();
		}
	}
	
	private class MyOnTouchLinstener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The switch is on the view id because a single class handles both popup buttons.
			switch(v.getId()){
			case R.id.push_settime_commit_btn://确定
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					mDateCommit.setBackgroundResource(R.drawable.pickview_date_commit_sel);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					mDateCommit.setBackgroundResource(R.drawable.pickview_date_commit);
				}
				break;
			case R.id.push_settime_cancel_btn://取消
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					mDateCancel.setBackgroundResource(R.drawable.pickview_date_cancel_sel);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					mDateCancel.setBackgroundResource(R.drawable.pickview_date_cancel);
				}
				break;
			}
			// Returning false leaves the event unconsumed, so normal press handling and the click
			// still happen.
			return false;
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on the root view after super.onDestroy; System.gc follows it.
		Helper.unbindDrawables(findViewById(R.id.push_activity_view));
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=false;
		// Only the first back event finishes the activity. Auto-repeats leave b false and fall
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
