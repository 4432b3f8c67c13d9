/*
 * Shows how much mobile data and money the user has saved, and the state of their service
 * subscription, which is fetched in the background each time the Activity starts. initView formats
 * the totals from Config straight away, hides the body, center, bottom and no-network layouts, and
 * opens a cancelable loading dialog. onStart launches StatusCheckTask, which fetches a
 * ProStatusEntity through DataManager and reduces the outcome to a code of 0, 1 or -1.
 * onPostExecute then reveals either the body layouts or the no-network layout and closes the
 * loading dialog. MyOnClickListener sends the buttons to the detail, cancel, restart and system
 * settings screens, or reruns the status check.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.ProStatusEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class TrafficTotalActivity extends Activity {

	private ImageView titleIV;
	private ImageButton titleReturn;
	private ImageButton mProblemBtn,mCancelBtn,mOpenBtn;
	
	private ImageView mNetworkTry,mNetworkSet;
	private LinearLayout mBottomLayout; //底部布局
	private LinearLayout mCenterLayout; //显示已经省了多少流量布局
	private FrameLayout mBodyLayout;
	private ProgressDialog mLoadingDialog;
	private YinyuetaiDialog mStatusDialog;
	private RelativeLayout mNoNetLayout; //无网络布局
	
	private TextView mTrafficText; //已经省了流量的M个数字
	private TextView mMoneyText; //已经省钱的RMB个数
	private TextView mDateText;  //开启或者取消服务日期  具体哪天
	private TextView mLabelText;  //标题
	private ProStatusEntity mProStatusEntity; 
	
	/**
	 * mPhoneStr and mProStatusEntity are filled by StatusCheckTask and read by the click listener,
	 * so both are null until a check succeeds.
	 */
	private String mPhoneStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_total);
		initView();
	}
	
	private void initView(){
		titleIV=(ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_limit_image);
		
		titleReturn=(ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());
		
		mProblemBtn=(ImageButton) findViewById(R.id.traffic_total_problem_btn);
		mProblemBtn.setOnClickListener(new MyOnClickListener());
		
		mCancelBtn=(ImageButton) findViewById(R.id.traffic_total_cancel_btn);
		mCancelBtn.setOnClickListener(new MyOnClickListener());
		
		mOpenBtn=(ImageButton) findViewById(R.id.traffic_total_open_btn);
		mOpenBtn.setOnClickListener(new MyOnClickListener());
		
		mTrafficText=(TextView) findViewById(R.id.traffic_totalall_text);
		// Config holds the saved traffic in bytes, and dividing by 1048576 gives megabytes to one
		// decimal: 5242880 bytes shows as 5.
		double statistics = Config.getStatistics();//字节单位
		DecimalFormat df=new DecimalFormat("#.#");
		mTrafficText.setText(""+df.format((statistics/1048576)));
		
		mMoneyText=(TextView) findViewById(R.id.traffic_totalall_money_text);
		// Money is 0.0003 per kilobyte: 5242880 bytes is 5120 KB, which gives 1.536, and the #.#
		// pattern shows that as 1.5.
		double money = 0.0003*(statistics/1024);
		mMoneyText.setText(""+df.format(money));
		
		mDateText=(TextView) findViewById(R.id.traffic_total_open_datetext);
		
		mLabelText=(TextView) findViewById(R.id.traffic_total_datetext);
		mBodyLayout=(FrameLayout) findViewById(R.id.traffic_total_body_frameLayout1);
		mCenterLayout=(LinearLayout) findViewById(R.id.traffic_total_center_layout);
		mBottomLayout=(LinearLayout) findViewById(R.id.traffic_total_bottom_layout);
		// The content layouts stay hidden until StatusCheckTask reports a result, so the buttons
		// are not visible before the subscription state is known.
		mBodyLayout.setVisibility(View.GONE);
		mCenterLayout.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);
		
		mNoNetLayout=(RelativeLayout) findViewById(R.id.traffic_total_nonetwork_relativelayout);
		mNoNetLayout.setVisibility(View.GONE);
		
		mNetworkTry=(ImageView) findViewById(R.id.no_network_try);
		mNetworkTry.setOnClickListener(new MyOnClickListener());
		
		mNetworkSet=(ImageView) findViewById(R.id.no_network_setting);
		mNetworkSet.setOnClickListener(new MyOnClickListener());
		
		// The loading dialog is created and shown once here; onPostExecute closes it, and the
		// retry button shows the same instance again.
		mLoadingDialog=ProgressDialog.show(TrafficTotalActivity.this, "", getResources().getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// A new task runs on every onStart, so coming back to this screen from the cancel or
		// restart screens fetches the status again.
		new StatusCheckTask().start(Config.getAccess_token());
		// When Helper.isNetChange returns false, Helper opens its own dialog, and onPause
		// dismisses it later.
		if (!Helper.isNetChange(this)) {
			Helper.showFreeDialog(TrafficTotalActivity.this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics exceptions are caught and ignored so they cannot break the lifecycle callback.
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
		// Closes the dialog that Helper may have opened in onStart so it does not stay up over the
		// paused screen.
		if(Helper.getFreeFlowStatusDialog()!=null){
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Adds the slide-out exit animation after the default back handling.
		finish();
		overridePendingTransition(0, R.anim.push_left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled and consumed only on its first press (repeat count 0). Home and Menu are
		// reported as consumed, and repeated Back events and every other key return false.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		} else
			return (keyCode == KeyEvent.KEYCODE_HOME
					|| keyCode == KeyEvent.KEYCODE_MENU);
		return true;
	}
	
	/**
	 * One instance is created per view, and onClick tells the views apart by comparing against the
	 * stored fields.
	 */
	private class MyOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
        	if (v.equals(titleReturn)) {
        		onBackPressed();
        	}else if(v.equals(mProblemBtn)){
        		Intent intent=new Intent();
        		intent.setClass(TrafficTotalActivity.this, FreeFlowDetailActivity.class);
        		startActivity(intent);
        	}else if(v.equals(mCancelBtn)){
        		Intent intent=new Intent();
        		intent.setClass(TrafficTotalActivity.this, FreeFlowCancelActivity.class);
        		// mPhoneStr comes from the last successful status check and is still null if none
        		// has succeeded.
        		intent.putExtra("payPhone", mPhoneStr);
        		startActivity(intent);
        	}else if(v.equals(mOpenBtn)){
        		Intent intent=new Intent();
        		intent.setClass(TrafficTotalActivity.this, FreeFlowRestartActivity.class);
        		startActivity(intent);
        	}else if(v.equals(mNetworkTry)){
        		// A fresh StatusCheckTask is needed because an AsyncTask instance can be executed
        		// only once.
        		mLoadingDialog.show();
        		new StatusCheckTask().start(Config.getAccess_token());
        	}else if(v.equals(mNetworkSet)){
        		Intent intent=new Intent(android.provider.Settings.ACTION_SETTINGS);
        		startActivity(intent);
        	}
		}
	}

	
	private class  StatusCheckTask extends AsyncTask<Integer, Integer, Integer>{
		private String access_token;

		/**
		 * Stores the token before execute so doInBackground can read it from the worker thread.
		 */
		public void start(String access_token) {
			this.access_token = access_token;
			execute(0);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The codes come from doInBackground, and each case chooses between the body layouts
			// and the no-network layout and closes the loading dialog.
			switch (result.intValue()) {
			case -1:
				// -1 means neither a status nor an error entity came back, so it is treated as no
				// network: a toast and the retry/settings layout.
				Helper.DisplayToastAgain(getResources().getString(R.string.account_nonet), Toast.LENGTH_SHORT, 1);
				mNoNetLayout.setVisibility(View.VISIBLE);
				mBodyLayout.setVisibility(View.GONE);
				mCenterLayout.setVisibility(View.GONE);
				mBottomLayout.setVisibility(View.GONE);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
				
			case 0: // SUCCESS
				mNoNetLayout.setVisibility(View.GONE);
				mBodyLayout.setVisibility(View.VISIBLE);
				mCenterLayout.setVisibility(View.VISIBLE);
				mBottomLayout.setVisibility(View.VISIBLE);
				mPhoneStr = mProStatusEntity.getPayPhone();
				// Status 2 shows the cancel button and the order date. Otherwise, when spare time
				// is positive, the open button and the end date are shown. If neither holds, the
				// buttons and date texts keep whatever the layout gave them.
				int status = mProStatusEntity.getProductStatus();
				if(status==2){
					mCancelBtn.setVisibility(View.VISIBLE);
					mOpenBtn.setVisibility(View.GONE);
					// An order time of 0 leaves the label and date empty instead of formatting the
					// epoch.
					if(mProStatusEntity.getOrderTime() == 0){
						mLabelText.setText("");
						mDateText.setText("");
					}else{
						SimpleDateFormat formatter = new SimpleDateFormat    
								("yyyy年MM月dd日");      
								// The order time is passed to Date(long), which treats it as
								// milliseconds since the epoch.
								Date curDate    =   new Date(mProStatusEntity.getOrderTime());
								String     str    =     formatter.format(curDate); 
								mLabelText.setText("服务开启时间:  ");
								mDateText.setText(str);
					}
				}else if(mProStatusEntity.getSpareTime()>0){
					mCancelBtn.setVisibility(View.GONE);
					mOpenBtn.setVisibility(View.VISIBLE);
					SimpleDateFormat formatter = new SimpleDateFormat    
							("yyyy年MM月dd日");      
							// getUnTime is also read as milliseconds, and the label switches to
							// the end-of-service wording.
							Date curDate    =   new Date(mProStatusEntity.getUnTime());
							String     str    =     formatter.format(curDate); 
							mDateText.setText(str);
							 mLabelText.setText("服务截止时间:  ");
				}

				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;

				
				// 访问数据异常
			case 1:
				
				// In the error case the retry layout is shown, and the error entity kept in
				// DataManager decides which message follows.
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				
				mNoNetLayout.setVisibility(View.VISIBLE);
				mBodyLayout.setVisibility(View.GONE);
				mCenterLayout.setVisibility(View.GONE);
				mBottomLayout.setVisibility(View.GONE);
				
				ErrorEntity mErrorEntity = DataManager.getInstance().getErrorEntity();
				if (mErrorEntity != null) {
					String errorMessage = mErrorEntity.getDisplay_message(); 
					
					// Error code 20008 sets the activate status in Config to false and shows a
					// non-cancelable two-button dialog. Any other code falls back to the server's
					// display message.
					if (mErrorEntity.getError_code().equals("20008")) {
						Config.setActivateStatus(false);
						mStatusDialog = new YinyuetaiDialog(
								TrafficTotalActivity.this, R.style.InputDialogStyle,
								getResources().getString(
										R.string.playhistory_dialog_title),
								Gravity.NO_GRAVITY, getResources().getString(
										R.string.dialog_thisphone_nofreeflow),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The first button leaves this screen for
										// FreeFlowRelatedActivity and pauses downloads before it
										// closes the dialog.
										finish();
										Intent intent = new Intent();
										intent.setClass(
												TrafficTotalActivity.this,
												FreeFlowRelatedActivity.class);
										startActivity(intent);
										DataManager.getInstance().pauseDownload();
										mStatusDialog.dismiss();
										mStatusDialog.cancel();
										mStatusDialog = null;
									}
								},
								R.drawable.accountset_activate_btn_selector,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The second button closes the dialog and hands control to
										// Helper.enterInit.
										mStatusDialog.dismiss();
										mStatusDialog.cancel();
										mStatusDialog = null;
										Helper.enterInit(TrafficTotalActivity.this);

									}
								}, R.drawable.dialog_commit_gray_selector, View.VISIBLE);
						mStatusDialog.setCancelable(false);
						// The isFinishing check stops a dialog from being shown on an Activity
						// that is already closing.
						if (!isFinishing() && !mStatusDialog.isShowing()) {
							mStatusDialog.show();
						}
					} else if (errorMessage != null) {
						// Messages of up to 13 characters go into a toast. Longer ones get a
						// dialog whose second button is hidden with View.GONE.
						if(errorMessage.length()<=13){
							
							Helper.DisplayToastAgain(errorMessage, Toast.LENGTH_SHORT, 1);
						} else{
							mStatusDialog = new YinyuetaiDialog(
									TrafficTotalActivity.this, R.style.InputDialogStyle,
									getResources().getString(
											R.string.playhistory_dialog_title),
											Gravity.NO_GRAVITY, 
											errorMessage,
									new View.OnClickListener() {
										public void onClick(View v) {
											
											mStatusDialog.dismiss();
											mStatusDialog.cancel();
											mStatusDialog = null;
										}
									},
									R.drawable.dialog_input_commit_selector,
									new View.OnClickListener() {
										public void onClick(View v) {
											mStatusDialog.dismiss();
											mStatusDialog.cancel();
											mStatusDialog = null;
										}
									}, R.drawable.dialog_cancel_selector, View.GONE);
							if (!isFinishing() && !mStatusDialog.isShowing()) {
								mStatusDialog.show();
							}
						}
					}
				}
				break;
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Runs on a worker thread and writes mProStatusEntity, which onPostExecute reads on
			// the main thread after this method returns.
			mProStatusEntity = DataManager.getInstance().getStatus(access_token);
			if (mProStatusEntity != null) {
				return 0;
			} else {
				if (DataManager.getInstance().getErrorEntity() != null) {
					return 1;
				} else {
					return -1;
				}
			}
		}
	}
}
