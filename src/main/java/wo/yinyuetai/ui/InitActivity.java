/*
 * Runs the start screen, which has register and login buttons and, on first run, a full-screen
 * swipeable guide shown in a popup. onCreate wires the views and builds the popup. If Config says
 * the guide is needed, it posts handler message 1, which builds three indicator dots and then
 * posts message 2 to show the guide and clear the flag. Selecting a gallery item moves the
 * highlighted dot and records the position in mFocusPoint, and tapping a dot moves the gallery one
 * step toward it. Register checks the network and free-traffic status before choosing a dialog or
 * the registration screen, login opens the account screen, and the back key asks for confirmation
 * before the whole application exits.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.ui.adapter.InitGuideAdapter;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.CustomGallery;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.LogUtil;
import wo.yinyuetai.widget.YinyuetaiNetDialog;
import wo.yinyuetai.widget.YinyuetaiNoServiceDialog;

public class InitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.e("onCreate");
		this.setContentView(R.layout.init);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		initView();
		// This must run before handler message 1 is processed, because createPoint reads
		// mGuidePopView and mGallery, which are set here.
		initGuidePop();
		if (Config.isNeedGuide()) {
			// Posting the message with a delay pushes the popup until after onCreate returns, so
			// the window anchored by mRelativeLayout is attached by the time showAtLocation runs.
			mHandler.sendEmptyMessageDelayed(1, 200);
		}
		// With no network only a toast appears. The buttons stay active, and register repeats this
		// check when pressed.
		if (Constants.NETWORK_TYPE_NONE.equals(DeviceInfoUtils.getAs())) {
			Helper.DisplayToastAgain(getResources().getString(R.string.account_nonet),
					Toast.LENGTH_SHORT, 1);
		}
	}
	
	private void initView() {
		mRegisterBtn = (ImageButton) findViewById(R.id.wo_init_register_btn);
		mRegisterBtn.setOnClickListener(new MyOnClickListener());
		mLoginBtn = (ImageButton) findViewById(R.id.wo_init_login_btn);
		mLoginBtn.setOnClickListener(new MyOnClickListener());
		mRelativeLayout = (RelativeLayout) findViewById(R.id.init_relative_layout);
	}
	
	private void initGuidePop() {
		mGuidePopView = getLayoutInflater().inflate(
				R.layout.init_guide_popupwindow, null);
		// The popup fills the screen in both dimensions and is focusable, so it covers the start
		// screen and receives key events while it is open.
		mGuidePopWindow = new PopupWindow(mGuidePopView,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		mGuidePopView.setFocusableInTouchMode(true);
		mGuidePopWindow.setBackgroundDrawable(new BitmapDrawable());

		mGuidePopWindow.setFocusable(true);
		mGuidePopWindow.setOutsideTouchable(false);
		mGuidePopWindow.setAnimationStyle(R.style.MyMusicAnimationFade);
		mGuidePopWindow.update();
		
		mGallery = (CustomGallery)mGuidePopView.findViewById(R.id.init_guide_imageswitcher_gallery);
		// The adapter receives the popup window itself, which lets guide pages close it.
		mGallery.setAdapter(new InitGuideAdapter(this, mGuidePopWindow));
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
	}

	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		// The window closes with no enter animation and with push_left_out as the exit animation.
		overridePendingTransition(0, R.anim.push_left_out);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The first back press opens the quit confirmation. Repeats are returned unconsumed.
			if (event.getRepeatCount() == 0) {
				dialog();
			} else
				flag = false;
			break;
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			flag = false;
			break;
		}
		return flag;
	}

	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.is_quit));
		builder.setCancelable(true);
		builder.setTitle(getResources().getString(R.string.point));
		builder.setPositiveButton(
				getResources().getString(R.string.commit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Here alert and dialog refer to the same dialog, the one created below,
						// so both calls close the same window.
						alert.dismiss();
						InitActivity.this.finish();
						// Confirming finishes this screen and then asks CustomApplication to exit
						// the whole application.
						CustomApplication.getMyApplication().exit();
					}
				});

		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						alert.dismiss();
						dialog.cancel();
					}
				});
		// A new dialog is built on every back press, so alert always holds the latest one. Because
		// it was just created, isShowing is false and show is called.
		alert = builder.create();
		if(!alert.isShowing()){
			alert.show();
		}
	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.equals(mRegisterBtn)) {
				// Register has three outcomes: with no network, a toast; with a network but no
				// free-traffic service, the no-service dialog; otherwise, the free-flow
				// registration screen.
				if (!Constants.NETWORK_TYPE_NONE
						.equals(DeviceInfoUtils.getAs())) {
					if (!DataManager.getInstance().isFreeTraffic()) {// 非免流量用户
						mNoServiceDialog = new YinyuetaiNoServiceDialog(
								InitActivity.this, R.style.InputDialogStyle,
								InitActivity.this.getResources().getString(
										R.string.net_remind_info),
								new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										mNoServiceDialog.dismiss();
										// The field is cleared so that the dismissed dialog is not
										// referenced again. A new one is built on the next press.
										mNoServiceDialog = null;
										Uri uri = Uri
												.parse("http://mapi.example/downloads/android?v=wo");
										// The address is handed to whichever app handles
										// ACTION_VIEW for it.
										Intent it = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(it);
									}

								}, R.drawable.dialog_noservice_down_btn_selector,
								new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										mNoServiceDialog.dismiss();
										mNoServiceDialog = null;
										// The second button closes the dialog and hands control to
										// Helper.enterInit with this activity.
										Helper.enterInit(InitActivity.this);
									}
								}, R.drawable.dialog_cancel_selector, 0,
								R.drawable.dialog_noservice_msg_icon, "");
						// Cancelling the dialog, for example with back, finishes this screen and
						// exits the whole application.
						mNoServiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								InitActivity.this.finish();
								CustomApplication.getMyApplication().exit();
							}
						});
						if(!mNoServiceDialog.isShowing()){
							mNoServiceDialog.show();
						}
					}else{
						Intent intent = new Intent();
						intent.setClass(InitActivity.this,
								FreeFlowRegisterActivity.class);
						startActivity(intent);
						// The start screen finishes, so back from registration does not return
						// here. Login below does the same.
						InitActivity.this.finish();
					}
				} else {
					Helper.DisplayToastAgain(getResources().getString(R.string.account_nonet),Toast.LENGTH_SHORT,1);
				}
			} else if (v.equals(mLoginBtn)) {
				Intent intent = new Intent();
				intent.setClass(InitActivity.this, AccountActivity.class);
				startActivity(intent);
				InitActivity.this.finish();
			}
		}
	}

	private ImageButton mRegisterBtn, mLoginBtn;
	private RelativeLayout mRelativeLayout;
	private PopupWindow mGuidePopWindow;
	private View mGuidePopView;
	private CustomGallery mGallery;
	private LinearLayout mPointContainer;
	private AlertDialog alert;
	private YinyuetaiNetDialog mWifiDialog;
	private YinyuetaiNoServiceDialog mNoServiceDialog;
	/**
	 * The handler is created while the activity is constructed on the main thread, so its messages
	 * run there too. Message 1 always leads to message 2 after 300 ms.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// build the page indicator, then show the guide shortly after
				createPoint(3);
				mHandler.sendEmptyMessageDelayed(2, 300);
				break;
			case 2:
				// Message 2 toggles the popup: it closes it if it is open, otherwise shows it
				// centred and clears the need-guide flag so later launches skip the guide.
				if (mGuidePopWindow.isShowing()) {
					mGuidePopWindow.dismiss();
				} else {
					mGuidePopWindow.showAtLocation(mRelativeLayout,
							Gravity.CENTER, 0, 0);
					Config.setNeedGuide(false);
				}
				break;

			}
		}
	};

	private class GalleryOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {
		/**
		 * This is the number of indicator dots, three as passed by createPoint from message 1.
		 */
		private int mPointCount;

		public GalleryOnItemSelectedListener(int p_pointCount) {
			this.mPointCount = p_pointCount;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			try{
				MobclickAgent.onEvent(InitActivity.this,
						"Guide_Click");
			}catch(Exception e){}
			// With three dots, gallery positions 0 to 2 map to dots. Reaching position 3 closes
			// the guide instead of moving a dot.
			if (position == 3) {
				if (position == 3) {
					if (mGuidePopWindow.isShowing()) {
						mGuidePopWindow.dismiss();
					}
				}
			} else {
				// changePoint records the position and highlights the dot at position modulo the
				// dot count.
				changePoint(position, mPointCount);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	/**
	 * Builds p_pointCount dots with ids 0 to p_pointCount-1, highlights dot 0, and only then
	 * attaches the gallery selection listener.
	 */
	private void createPoint(final int p_pointCount) {
		mPointContainer = (LinearLayout) mGuidePopView
				.findViewById(R.id.initguide_point_container);
		// Old dots are removed first, so calling this again does not duplicate the indicator.
		mPointContainer.removeAllViews();
		for (int i = 0; i < p_pointCount; i++) {
			ImageView view = new ImageView(this);
			final int temp = i;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ChangeState(temp, p_pointCount);
				}

			});
			// The id is the dot's index, which lets changePoint find dot i with findViewById(i)
			// inside the popup view.
			view.setId(i);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					(int) getResources().getDimension(
							R.dimen.home_switcher_point_width),
					(int) getResources().getDimension(
							R.dimen.home_switcher_point_height));
			view.setLayoutParams(layoutParams);
			if (i == 0) {
				view.setBackgroundResource(R.drawable.image_switcher_btn_selected);
			} else {
				view.setBackgroundResource(R.drawable.image_switcher_btn);
			}
			mPointContainer.addView(view);
		}

		mGallery.setOnItemSelectedListener(new GalleryOnItemSelectedListener(
				p_pointCount));
	}

	/**
	 * This starts at 1 and is overwritten by every gallery selection through changePoint and
	 * setmark.
	 */
	private int mFocusPoint = 1;

	protected void ChangeState(int temp, int p_pointCount) {
		// Each tap moves at most one step. For example, with mFocusPoint 1 and a count of 3,
		// tapping dot 2 gives 2 > 1, so the gallery moves to item 2. Tapping dot 0 from there
		// gives 0 < 2 and moves back to 1. Tapping the current dot does nothing.
		if (temp > mFocusPoint % p_pointCount) {
			mFocusPoint++;
			mGallery.setSelection(mFocusPoint);
		} else if (temp < mFocusPoint % p_pointCount) {
			mFocusPoint--;
			mGallery.setSelection(mFocusPoint);
		}
	}

	public int getmark() {
		return mFocusPoint;
	}

	public void setmark(int mark) {
		this.mFocusPoint = mark;
	}

	private void changePoint(int index, int count) {
		setmark(index);
		for (int i = 0; i < count; i++) {
			// For example, with index 2 and a count of 3, dot 2 gets the selected image while dots
			// 0 and 1 get the plain one.
			if (index % count == i) {
				mGuidePopView.findViewById(i)
						.setBackgroundResource(R.drawable.image_switcher_btn_selected);
			}

			else {
				mGuidePopView.findViewById(i)
						.setBackgroundResource(R.drawable.image_switcher_btn);
			}
		}

	}
}
