/*
 * Runs the global search screen: an input box with animated search and cancel buttons, an
 * artist/MV search-type toggle, and up to four rows of hot keywords fetched through a bound
 * YinyuetaiService. onCreate shows a loading dialog, binds the service and posts message 5 to
 * mHandler, which either lays out keywords already held by DataManager or requests them through
 * mService. Service replies reach IncomingHandler, which calls initQuickSearch or forwards to
 * mHandler codes 3 (no-network panel) and 12 (error dialog). initQuickSearch then posts 4, which
 * reveals the body and sets imm 500 ms later. Tapping a keyword or the search button starts
 * SearchResultActivity.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
* 
* 
* ClassName:   SearchActivity
* 
* Function:   全局搜索
*
 */
public class SearchActivity extends Activity {
	
	//标题
	private ImageView titleIV;
	//返回
	private ImageButton titleReturn;
	//搜索
	private ImageView searchIV;
	//取消
	private ImageView searchCancelIV;
	//搜索背景图片
	private ImageView frameIV;
	//搜索编辑
	private EditText mEditText;
	//删除
	private ImageView deleteIV;
	//热门关键词
	private TextView hotText;
	private FrameLayout frame;
	private InputMethodManager imm;
	private LinearLayout quickSearchLayout;
	private ImageView mArtistSearchBtn;
	private ImageView mMvSearchBtn;
	/**
	 * Rebuilt by prepareAnimation and by mHandler case 2; despite the name, it holds an
	 * AlphaAnimation that fades a view in.
	 */
	private Animation scaleAnimation = null;
	private Animation translateAnimation = null;
	private String keyword;
	/**
	 * Holds either "search_type_mv" or "search_type_artist"; it is overwritten from the intent in
	 * onCreate, changed by the two toggle buttons, and read by jumpToResult.
	 */
	private String mSearchType = "search_type_mv";
	/**
	 * Each row shows five hot keywords: row 1 takes indices 0–4, row 2 5–9, row 3 10–14, row 4
	 * 15–19.
	 */
	private LinearLayout mLayoutRow1, mLayoutRow2, mLayoutRow3, mLayoutRow4;
	
	private RelativeLayout mNoNetLayout;
	private RelativeLayout mBodyLayout;
	private ImageView mNetworkTry;
	private ImageView mNetworkSet;
	private static final int SMALLER = 2;
	/**
	 * Used only as an alpha value: BIGGER/10.0F gives 0.1 as the start alpha and BIGGER gives 1 as
	 * the end.
	 */
	private static final int BIGGER = 1;
	private ProgressDialog mLoadingDialog;
	/**
	 * Assigned in onServiceConnected; every keyword request is sent through it.
	 */
	private Messenger mService;
	/**
	 * Sent as replyTo when registering with the service, so the service's replies are delivered to
	 * IncomingHandler.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	
	private YinyuetaiDialog mErrorDialog;
	private YinyuetaiDialog mFreeFlowStatusDialog;
	
	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		// Shown before the views are set up; mHandler cases 3 and 4 dismiss it once keywords load
		// or fail.
		mLoadingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.data_loading), true); 
		mLoadingDialog.setCancelable(true);
		
		// The caller's "searchtype" extra decides which header toggle starts selected in initView.
		mSearchType = getIntent().getStringExtra("searchtype");
		if(mSearchType.equals("search_type_artist")){
			mSearchType = "search_type_artist";
		}
		
		initView();
		
		Intent mIntent = new Intent();
		mIntent.setClass(this, YinyuetaiService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; MyServiceConnection then
		// registers this screen as a client.
		bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
		
		// Case 5 either uses cached keywords or asks the service for them.
		mHandler.sendEmptyMessage(5);
	}
	
	/**
	 * 初使化控件
	 */
	private void initView() {
		
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_search);

		titleReturn = (ImageButton)findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());
		
		searchIV = (ImageView)findViewById(R.id.search_yes_imageView4);
		searchIV.setOnClickListener(new MyOnClickListener());
		searchIV.setVisibility(View.GONE);
		
		searchCancelIV = (ImageView)findViewById(R.id.search_cancel_imageView4);
		searchCancelIV.setOnClickListener(new MyOnClickListener());
		searchCancelIV.setVisibility(View.GONE);
		
		frameIV = (ImageView)findViewById(R.id.input_background_imageView2);
		frameIV.setVisibility(View.GONE);

		mEditText = (EditText)findViewById(R.id.search_editText1);
		mEditText.addTextChangedListener(new MyTextWatcher());
		// Reopens the input on tap: replays the entrance animation unless the cancel button is
		// already visible, then shows cancel for empty text or search otherwise.
		mEditText.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(!searchCancelIV.isShown()){
					prepareAnimation();
				}
					
				if(mEditText.getText().toString().trim().length()==0){
					searchCancelIV.setVisibility(View.VISIBLE);
				}else{
					searchIV.setVisibility(View.VISIBLE);
				}
				
				frameIV.setVisibility(View.VISIBLE);
				// imm is only set once the keyword list has loaded
				if(imm!=null)
					imm.showSoftInput(mEditText, 0);
				frameIV.setVisibility(View.VISIBLE);
				
				mEditText.setCursorVisible(true);
			}
		});
		
		deleteIV = (ImageView)findViewById(R.id.search_delete_edit_imageView3);
		deleteIV.setVisibility(View.GONE);
		deleteIV.setOnClickListener(new MyOnClickListener());
		
		hotText = (TextView)findViewById(R.id.search_textView1);
		hotText.setVisibility(View.VISIBLE);
		
		frame = (FrameLayout)findViewById(R.id.search_all_edit);
		
		quickSearchLayout = (LinearLayout)findViewById(R.id.quick_search_layout);
		quickSearchLayout.setVisibility(View.VISIBLE);
		
		mBodyLayout = (RelativeLayout)findViewById(R.id.search_body_relativelayout);
		mNoNetLayout = (RelativeLayout)findViewById(R.id.search_nonetwork_relativelayout);
		mNoNetLayout.setVisibility(View.GONE);
		
		mNetworkTry = (ImageView) findViewById(R.id.no_network_try);
		mNetworkTry.setOnClickListener(new MyOnClickListener());
		
		mNetworkSet = (ImageView) findViewById(R.id.no_network_setting);
		mNetworkSet.setOnClickListener(new MyOnClickListener());
		
		// Runs once at startup, so the input box first appears expanded with its slide-in
		// animation.
		prepareAnimation();
		
		mLayoutRow1 = (LinearLayout)findViewById(R.id.search_linear_row01);
		mLayoutRow2 = (LinearLayout)findViewById(R.id.search_linear_row02);
		mLayoutRow3 = (LinearLayout)findViewById(R.id.search_linear_row03);
		mLayoutRow4 = (LinearLayout)findViewById(R.id.search_linear_row04);
		
		mArtistSearchBtn = (ImageView)findViewById(R.id.search_artist_item_btn);
		mArtistSearchBtn.setOnClickListener(new MyOnClickListener());
		mMvSearchBtn = (ImageView)findViewById(R.id.search_mv_item_btn);
		mMvSearchBtn.setOnClickListener(new MyOnClickListener());
		
		//根据搜索类型初使化header
		if(mSearchType.equals("search_type_artist")){		
			mArtistSearchBtn.setImageResource(R.drawable.search_artist_item_btn_sel);
			mMvSearchBtn.setImageResource(R.drawable.search_mv_item_btn);
		}
		else if(mSearchType.equals("search_type_mv")){
			mArtistSearchBtn.setImageResource(R.drawable.search_artist_item_btn);
			mMvSearchBtn.setImageResource(R.drawable.search_mv_item_btn_sel);
		}
		
		// If the user cancels the loading dialog while a retry is in flight, the retry button is
		// enabled again so another attempt is possible.
		mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if(!mNetworkTry.isEnabled())
					mNetworkTry.setEnabled(true);
			}
		});
		
		
	}
	
	private void prepareAnimation(){
		// Slides the input frame from an x offset of 30 px back to 0.1 px over 500 ms.
		translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 
				30.0f,Animation.ABSOLUTE, 0.1f,
				Animation.ABSOLUTE, 0.1f,Animation.ABSOLUTE, 0.1f); 
		translateAnimation.setDuration(500);
		AnimationSet animationSet = new AnimationSet(true);
		
		animationSet.addAnimation(translateAnimation);
		
		// Fades from 0.1 to 1 over 500 ms; it goes to the search button when text is present,
		// otherwise to the cancel button.
		scaleAnimation = new AlphaAnimation(BIGGER/10.0F, BIGGER); 
		scaleAnimation.setDuration(500);
		if(mEditText.getText().toString().trim().length()==0){
			searchCancelIV.setVisibility(View.VISIBLE);
			searchCancelIV.setAnimation(scaleAnimation);
		}else{
			searchIV.setVisibility(View.VISIBLE);
			searchIV.setAnimation(scaleAnimation);
		}
		// A second instance is built so that frameIV and the button each get their own fade-in
		// animation.
		scaleAnimation = new AlphaAnimation(BIGGER/10.0F, BIGGER); 
		scaleAnimation.setDuration(500);
		frameIV.setAnimation(scaleAnimation);
		frameIV.setVisibility(View.VISIBLE);
		
		frame.setAnimation(animationSet);
		mEditText.setCursorVisible(true);
	}

	
	
	/**
	 * A single listener class serves every header, input and network button, choosing the action
	 * by comparing the clicked view to each field.
	 */
	private class MyOnClickListener implements OnClickListener{
		public void onClick(View v) {
			if(v.equals(titleReturn)){
				if(imm!=null)
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); // 强制隐藏键盘
				finish();
			}else if(v.equals(deleteIV)){
				mEditText.setText("");
			}else if(v.equals(searchIV)){
				String str = mEditText.getText().toString().trim();
				// Trimmed empty input starts no search.
				if(str != null && !"".equals(str))
					jumpToResult(str, mSearchType);
			}else if(v.equals(searchCancelIV)){
				if(imm!=null)
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); //强制隐藏键盘
				
				searchCancelIV.setVisibility(View.GONE);
				frameIV.setVisibility(View.GONE);
			}else if(v.equals(mNetworkSet)){
				Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				startActivity(intent);
			}else if(v.equals(mNetworkTry)){
				// Retry shows the loading dialog again and disables the retry button until case 3
				// or the dialog's cancel re-enables it.
				if(!mLoadingDialog.isShowing()){
					mLoadingDialog.show();
				}
					
				 mNetworkTry.setEnabled(false);
				
				try {
					Message msg = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
					// Sends the same top-keyword request as mHandler case 5; the reply arrives in
					// IncomingHandler as MSG_INIT_KEYS.
					ParamModel model = new ParamModel("/search/top_keyword.json?", Config.PAGE_VIEW_SIZE); 
					msg.obj=model;
					msg.arg2=15;
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
			}else if(v.equals(mArtistSearchBtn)){
				mArtistSearchBtn.setImageResource(R.drawable.search_artist_item_btn_sel);
				mMvSearchBtn.setImageResource(R.drawable.search_mv_item_btn);
				mSearchType = "search_type_artist";
			}else if(v.equals(mMvSearchBtn)){
				mArtistSearchBtn.setImageResource(R.drawable.search_artist_item_btn);
				mMvSearchBtn.setImageResource(R.drawable.search_mv_item_btn_sel);
				mSearchType = "search_type_mv";			
			}
		}
		
	}
	
	/**
	 * Runs all UI changes on the main thread: 1 collapses the input, 2 expands it, 3 shows the
	 * no-network panel, 4 shows the keyword body, 5 loads keywords, 12 shows a service error.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Collapse is the reverse of prepareAnimation: fades from 1 to 0.1 and slides the
				// frame out to a 30 px offset.
				Animation scaleAnimation2 = new AlphaAnimation(1.0f, 0.1f); //渐消失
				scaleAnimation2.setDuration(500);
				searchCancelIV.setAnimation(scaleAnimation2);
				
				Animation translateAnimation2 = new TranslateAnimation(Animation.ABSOLUTE, 
						0.1f,Animation.ABSOLUTE, 30,
						Animation.ABSOLUTE,0.1f,Animation.ABSOLUTE, 0.1f);
				translateAnimation2.setDuration(500);
				
				
				AnimationSet animationSet2 = new AnimationSet(true);
				animationSet2.addAnimation(scaleAnimation2);
				animationSet2.addAnimation(translateAnimation2);
				
				frameIV.setAnimation(animationSet2);
				
				frame.setAnimation(translateAnimation2);
				
				// The views are hidden immediately after the animations are attached.
				searchIV.setVisibility(View.GONE);
				searchCancelIV.setVisibility(View.GONE);
				frameIV.setVisibility(View.GONE);
				mEditText.setCursorVisible(false);
				searchIV.setAnimation(scaleAnimation2);
				break;
			case 2:
				// Same steps as prepareAnimation, written with literal alpha values 0.1f and 1.0f.
				translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 
						30.0f,Animation.ABSOLUTE, 0.1f,
						Animation.ABSOLUTE, 0.1f,Animation.ABSOLUTE, 0.1f); 
				translateAnimation.setDuration(500);
				AnimationSet animationSet = new AnimationSet(true);
				
				animationSet.addAnimation(translateAnimation);
				
				scaleAnimation = new AlphaAnimation(0.1f, 1.0f); 
				scaleAnimation.setDuration(500);
				if(mEditText.getText().toString().trim().length()==0){
					searchCancelIV.setVisibility(View.VISIBLE);
					searchCancelIV.setAnimation(scaleAnimation);
				}else{
					searchIV.setVisibility(View.VISIBLE);
					searchIV.setAnimation(scaleAnimation);
				}
				scaleAnimation = new AlphaAnimation(0.1f, 1.0f); 
				scaleAnimation.setDuration(500);
				frameIV.setAnimation(scaleAnimation);
				frameIV.setVisibility(View.VISIBLE);
				
				frame.setAnimation(animationSet);
				mEditText.setCursorVisible(true);
				break;
				
			case 3:
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				
				// Replaces the body with the retry/settings panel and re-enables retry so the user
				// can request keywords again.
				mNoNetLayout.setVisibility(View.VISIBLE);
				mNetworkTry.setEnabled(true);
				mBodyLayout.setVisibility(View.GONE);
				
				break;
			case 4:
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				
				mNoNetLayout.setVisibility(View.GONE);
				mBodyLayout.setVisibility(View.VISIBLE);
				
				Timer timer = new Timer();
				// After a 500 ms delay, obtains the input method manager and toggles the soft
				// keyboard; until then imm stays null and the other keyboard calls are skipped.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						imm =(InputMethodManager)(SearchActivity.this.getSystemService(Service.INPUT_METHOD_SERVICE)); 
						imm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}, 500);
				break;
			case 5:
				List<String> keywordList = DataManager.getInstance().getKeywordList();
				// A null or empty cached list triggers a service request; otherwise the cached
				// keywords are laid out directly.
				if(keywordList == null || keywordList.size() == 0){
					try {
						Message msgMsg = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
						ParamModel model = new ParamModel("/search/top_keyword.json?", Config.PAGE_VIEW_SIZE); 
						msgMsg.obj=model;
						msgMsg.arg2=15;
						mService.send(msgMsg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else{
					initQuickSearch();	
				}	
				break;
			case 12:
				ErrorEntity errorEntity = DataManager.getInstance().getErrorEntity();
				// Does nothing if DataManager holds no error entity.
				if(errorEntity != null){
					String error_code = errorEntity.getError_code();
					String error_message = errorEntity.getDisplay_message();
					
					// Error code "20008" clears the activation status and shows a dialog with no
					// cancel option. Its first button finishes this screen, opens
					// FreeFlowRelatedActivity and pauses downloads; its second button calls
					// Helper.enterInit.
					if(error_code.equals("20008")){	
						Config.setActivateStatus(false);
						
						mErrorDialog = new YinyuetaiDialog(SearchActivity.this, R.style.InputDialogStyle,
								SearchActivity.this.getResources().getString(R.string.playhistory_dialog_title), 0,
								SearchActivity.this.getResources().getString(R.string.dialog_thisphone_nofreeflow), 
								new OnClickListener() {
									public void onClick(View v) {
										SearchActivity.this.finish();
										
										Intent intent = new Intent();
										intent.setClass(SearchActivity.this, FreeFlowRelatedActivity.class);
										startActivity(intent);
										
										DataManager.getInstance().pauseDownload();
										
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
									}
								}, R.drawable.accountset_activate_btn_selector, 
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
										
										Helper.enterInit(SearchActivity.this);
									}
									
								}, R.drawable.dialog_commit_gray_selector, 
								0);
						mErrorDialog.setCancelable(false);
						mErrorDialog.show();
					
					}else{
						// Any other code shows the service's display message in a dialog whose two
						// buttons only close it.
						mErrorDialog = new YinyuetaiDialog(SearchActivity.this, R.style.InputDialogStyle,
								SearchActivity.this.getResources().getString(R.string.playhistory_dialog_title), 0,
								error_message, 
								new OnClickListener() {
									public void onClick(View v) {
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
									}
								}, R.drawable.dialog_commit_selector, 
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
									}
								}, R.drawable.dialog_cancel_selector, 
								8);
						mErrorDialog.show();
					}	
				}
				
				break;
			}

			super.handleMessage(msg);
		}

	};
	
	/**
	 * A row is filled only when the list has all five of its keywords. For example, 12 keywords
	 * fill rows 1 and 2 (indices 0–9) and leave indices 10–11 unshown.
	 */
	private void initQuickSearch(){
		List<String> keywordList = DataManager.getInstance().getKeywordList();
		if(keywordList != null && keywordList.size() != 0){
			if(keywordList.size() > 4){
				prepareSearchLable(mLayoutRow1, keywordList, 0, 5);
			}
			
			if(keywordList.size() > 9){
				prepareSearchLable(mLayoutRow2, keywordList, 5, 10);
			}
			
			if(keywordList.size() > 14){
				prepareSearchLable(mLayoutRow3, keywordList, 10, 15);
			}
			
			if(keywordList.size() > 19){
				prepareSearchLable(mLayoutRow4, keywordList, 15, 20);
			}
			
			// A non-empty list always leads to case 4, even if fewer than five keywords means no
			// row is filled; a null or empty list leads to case 3.
			mHandler.sendEmptyMessage(4);	
		}	
		else{
			mHandler.sendEmptyMessage(3);
		}
	}
	
	private void prepareSearchLable(LinearLayout mLayoutRow, List<String> keword, int index, int end){
		// Joins the row's keywords so each label's width can be computed as a share of the whole
		// row's text.
		String allText = "";
		for(int i=index; i<end; i++){
			allText += keword.get(i);
		}
		
		for(int i=index; i<end; i++){
			int labelTextWidth = getTextWidth(allText, keword.get(i));
			final TextView tv = new TextView(CustomApplication.getMyApplication());
			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			tv.setClickable(true);
			//设置字体大小
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.quicksearch_textsize));
			tv.setTextColor(getResources().getColor(R.color.gray));
			// The width comes from getTextWidth, so labels split the configured row width in
			// proportion to their text.
			tv.setLayoutParams(new android.view.ViewGroup.LayoutParams(labelTextWidth, ViewGroup.LayoutParams.FILL_PARENT));

			//热门关键字点击事件
			tv.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					keyword = tv.getText().toString().trim();
					
					// Ignores a label whose text is "0". Analytics failures are swallowed so they
					// cannot block the search.
					if(keyword != null && !"0".equals(keyword)){
						try{
							MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Hot_Keyborad", keyword);
						}	
						catch(Exception e){
							
						}
						
						jumpToResult(keyword, "search_type_mv");
					}		
				}
			});
			tv.setOnTouchListener(new OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event) {
					// Highlights the label while pressed and restores gray on release. Returning
					// false lets the click listener still fire.
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						tv.setTextColor(getResources().getColor(R.color.white));
						tv.setBackgroundResource(R.drawable.searchlabel_sel);
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						tv.setTextColor(getResources().getColor(R.color.gray));
						tv.setBackgroundResource(0);
					}
					return false;
				}
			});
			
			tv.setText(keword.get(i));  
			mLayoutRow.addView(tv);
			
			// Adds a 1 px translucent gray divider between labels, but not after the last label in
			// the row.
			if(i!=end-1){
				TextView dividerTV = new TextView(CustomApplication.getMyApplication());
				dividerTV.setBackgroundColor(Color.argb(80,117, 117, 117));
				dividerTV.setLayoutParams(new android.view.ViewGroup.LayoutParams(1,ViewGroup.LayoutParams.FILL_PARENT));
				mLayoutRow.addView(dividerTV);
			}
		}
	}
	
	
	/**
	 * Both measurements use a default Paint, so only their ratio matters. Example: joined text 200
	 * px wide, keyword 40 px, configured width 300 gives 40/200 × 300 = 60 px.
	 */
	private int getTextWidth(String allText, String text){
		Paint pFont = new Paint();
		Rect rect = new Rect();
		pFont.getTextBounds(allText, 0, allText.length(), rect);
		int strWidth = rect.width();
		pFont.getTextBounds(text, 0, text.length(), rect);
		int xWidth = rect.width();
		
		// The dimension is truncated to int before it is multiplied.
		int realWidth = (int) (((float)xWidth/(float)strWidth) * ((int) getResources().getDimension(R.dimen.search_quickkeyword_width)));
		return realWidth;
	}
	
	/**
	 * Passes the keyword as the "result" extra and mSearchType as the "searchtype" extra.
	 */
	private void jumpToResult(String keyword, String searchType){
		Intent intent = new Intent();
		intent.setClass(this, SearchResultActivity.class);
		intent.putExtra("result", keyword);
		intent.putExtra("searchtype", mSearchType);
		startActivity(intent);
	}
	
	private class MyTextWatcher implements TextWatcher{
		public void afterTextChanged(Editable s) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		/**
		 * Keeps the buttons in step with the text: empty text shows only cancel, while any text
		 * shows delete and search and hides cancel.
		 */
		public void onTextChanged(CharSequence s, int start,int before, int count) {
			if(s.length() == 0){
				deleteIV.setVisibility(View.GONE);
				searchCancelIV.setVisibility(View.VISIBLE);
				searchIV.setVisibility(View.GONE);
			}else{
				deleteIV.setVisibility(View.VISIBLE);
				searchCancelIV.setVisibility(View.GONE);
				searchIV.setVisibility(View.VISIBLE);
			}
			
			
		}	
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Shows Helper's free-flow dialog when Helper.isNetChange reports false.
		if(!Helper.isNetChange(this)){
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
		
		// Hides the keyboard if it was set up, and closes Helper's free-flow dialog so neither
		// outlives the paused screen.
		if(imm!=null)
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		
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
		
		// Closes the loading dialog in case the screen is destroyed before keywords arrive, then
		// unbinds the service and releases the layout's drawables.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
		}
		
		unbindService(mMyServiceConnection);
		Helper.unbindDrawables(findViewById(R.id.search_resizeLayout01));
		
		System.gc();
	}
	
	private class MyServiceConnection implements ServiceConnection {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				 // Wraps the binder so requests can be sent, then registers mMessenger as the
				 // reply target.
				 mService = new Messenger(service);
				 Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				 msg.replyTo = mMessenger;
				 msg.arg2=15;
				 mService.send(msg);
				 
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Losing the service is treated like a network failure, so the no-network panel
			// appears.
			mHandler.sendEmptyMessage(3);
		}
	}

	
	private class IncomingHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			// Translates service replies into the matching mHandler codes; other message types are
			// ignored.
			switch (msg.what) {
			case YinyuetaiService.MSG_INIT_KEYS:
				initQuickSearch();				
				break;				
					
			case YinyuetaiService.MSG_NETWORK_EXCEPTION:
				mHandler.sendEmptyMessage(3);
				break;
					
			case YinyuetaiService.MSG_ERROR_DISPLAY:
				mHandler.sendEmptyMessage(12);
				break;
			}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag= false ;
		
		
	    // Back finishes the screen on its first press only, ignoring auto-repeat; Home and Menu
	    // are consumed; other keys return false.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	flag = true;
	    	finish();
	    } else if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU){
	    	flag = true;
	    }
		
	    return flag;
	}
	
}
