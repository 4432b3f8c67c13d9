/*
 * Shows a ranked video chart that can be browsed by area and by period, talking to
 * YinyuetaiService only through Messenger messages. After the bind, the registration reply leads
 * to initFlipperData, which either fills the area gallery or asks for the area list first.
 * Choosing an area, tapping a period arrow or confirming the wheel picker sets areaKey and
 * dateCode. Each then posts a numbered message to mHandler, which sends a request to the service.
 * When the service reports that content is set, mHandler case 2 looks up DataManager's chart map
 * under areaKey+dateCode and redraws the date bar, arrows and list. Quick repeated selections are
 * debounced through one shared Timer task.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.MsgEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.PeriodEntity;
import wo.yinyuetai.data.PeriodListEntity;
import wo.yinyuetai.data.TypeAreaEntity;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.VrankEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.ui.adapter.FlipperAdapter;
import wo.yinyuetai.ui.adapter.VRankAdapter;
import wo.yinyuetai.utils.AddYListPopUtil;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.CustomBgUtil;
import wo.yinyuetai.utils.CustomGallery;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.ArrayWheelAdapter;
import wo.yinyuetai.widget.OnWheelChangedListener;
import wo.yinyuetai.widget.WheelView;
import wo.yinyuetai.widget.YinyuetaiDialog;

/** V榜 */
public class VRankActivity extends Activity {
	private static final int GALLERY_SELECTION = 100;
	private static final String TAG = "VRankActivity";
	
	private ImageView mHomeNavi;		// 首页tab
	private ImageView mvNavi;			// MV列表tab
	private ImageView yueListNavi;		// 悦单列表tab
	private ImageView vListNavi;			// V榜tab
	private ImageView moreNavi;		// 更多tab
	
	private CustomGallery mGallery;
	private FlipperAdapter mFlipperAdapter;
	
	private LinearLayout mFlipperBgLayout;
	private LinearLayout mDateBgLayout;
	private LinearLayout mBodyLayout;
	private RelativeLayout mDateItemLayout;
	private TextView dateText;
	private ImageButton mMyMusicBtn;
	private ImageView mSearchImage;
	
	/**
	 * Raw gallery adapter position, which can be far larger than the number of areas; every use
	 * reduces it with % Config.getRankAreaCount(), so with 6 areas a position of 603 selects area
	 * index 3.
	 */
	private int galleryPosition = 0;
	
	private PopupWindow mPopWindow;
	private View mPopView;
	private LinearLayout mMmLinear_artist;
	private LinearLayout mMmLinear_mvd;
	private LinearLayout mMmLinear_yList;
	private LinearLayout mMmLinear_mvc;
	private LinearLayout mMmLinear_ylistc;
	private LinearLayout mMmLinear_history;
	private ImageView mMmImage_artist;
	private TextView mMmText_artist;
	private ImageView mMmImage_mvd;
	private TextView mMmText_mvd;
	private ImageView mMmImage_yList;
	private TextView mMmText_yList;
	private ImageView mMmImage_mvc;
	private TextView mMmText_mvc;
	private ImageView mMmImage_ylistc;
	private TextView mMmText_ylistc;
	private ImageView mMmImage_history;
	private TextView mMmText_history;
	
	private Button mPopPushBtn;
	private ImageView mTitleImage;
	private ListView mListView;
	private VRankAdapter mVRankAdapter;
	
	private Button mDateLeftBtn;
	private Button mDateRightBtn;
	
	private ImageButton mDateCancel;
	private ImageButton mDateCommit;
	
	private Button mMyMusicPushBtn;		// 我的音乐推送标志
	private Button mHomePushBtn;		// 首页推送标志
	private Button mVrankPushBtn;		// V榜新数据推送标志
	
	private ProgressDialog mLoadingDialog;
	private RelativeLayout mNoNetLayout;
	private ImageView mNetworkTry;// 重试按钮
	private ImageView mNetworkSet; // 设置按钮
	
	private AlertDialog alert;
	
	/**
	 * Chart entries in DataManager.getVRankMap() are keyed by areaKey followed by dateCode as a
	 * string, so area "A" with period 120 is stored under "A120".
	 */
	private String areaKey;	// 地区Key
	/**
	 * A value of -1 means "latest period, not yet known"; mHandler case 2 replaces it with the
	 * area's entry from getMaxDatecodeMap() before the lookup.
	 */
	private int dateCode; // 当前期数Key
	
	private YinyuetaiDialog mNetRemindDialog;
	private YinyuetaiDialog mFreeFlowStatusDialog;
	
	/**
	 * Stays true until the first debounced load is scheduled. After that, each new schedule first
	 * cancels the pending task and uses the longer delay.
	 */
	private boolean timerFlag = true;
	/**
	 * Its thread is a daemon thread, so it does not keep the process alive. Tasks run off the main
	 * thread, which is why they only post to mHandler.
	 */
	private Timer timer = new Timer(true);
	/**
	 * Only one task slot exists, shared by the gallery listener and both period arrows, so at most
	 * one debounced load is pending at a time.
	 */
	private TimerTask mTimerTask;
	
	/**
	 * Set by any area or period change. The next render in case 2 then scrolls the list back to
	 * the top and clears the flag.
	 */
	private boolean isKeyChange = false;
	private YinyuetaiDialog mVRankDialog;
	
	private ImageView mVrankTextFlow;
	
	/**
	 * Stored by showYPlayPop and used later, when the playlist reply arrives (case 15) and when
	 * the result toasts are placed.
	 */
	private String addVideoId;					// 视频Id
	private int yToastLocation = 0; 			// 消息的显示位置
	private PopupWindow mPopPickWindow;
	private View mPopPickView;
	
	/**
	 * Sent as replyTo in the registration message, so every reply from the service lands in
	 * IncomingHandler.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();
	/**
	 * Assigned only in onServiceConnected. Every send in this class dereferences it, so requests
	 * must come after the connection is made.
	 */
	private Messenger mService;
	
	/**
	 * Set when the activity was started from a "vchart" notification. initPosition then turns
	 * initAreaByNo into the gallery offset initPositionByNo.
	 */
	private boolean isNeedUpdateByNo = false;
	private String initAreaByNo;
	private int initPositionByNo = 0;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views and the popup are built before the account check, so that the lifecycle
        // methods that touch them find them in place on either path.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vrank);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        
        initView();
        initMyMusicView();
		
        Intent intent = getIntent();
		// Without an access token, or with account status 3 and no spare time left, the user is
		// sent to InitActivity and this activity finishes. The service is never bound on this
		// path, and onDestroy's unbindService sits inside a catch-all.
		if(StringUtils.isEmpty(Config.getAccess_token()) || 
				(Config.getAccountStatus()==3 && DataManager.getInstance().getProStatusEntity().getSpareTime()<=0) ) {
			Intent accountIntent = new Intent();
			accountIntent.setClass(this, InitActivity.class);
			startActivity(accountIntent);
			finish();
			return;
		} else {
			// Only the type and area extras are used. A type of "vchart" makes the gallery open on
			// the notified area instead of the first one.
			String dataType = intent.getStringExtra("NOTIFICATION_TYPE");
			String area = intent.getStringExtra("NOTIFICATION_DATA_AREA");
			intent.getStringExtra("NOTIFICATION_DATA_DATECODE");
			if(!StringUtils.isEmpty(dataType)){
				if(dataType.equals("vchart")) {
					isNeedUpdateByNo =true;
					initAreaByNo=area;
				}
			} 
			
			Intent mIntent = new Intent();
			mIntent.setClass(this, YinyuetaiService.class);
			// BIND_AUTO_CREATE starts the service if needed. The client registration itself
			// happens in onServiceConnected once the binder arrives.
			bindService(mIntent, mMyServiceConnection, BIND_AUTO_CREATE);
			
			// Makes this activity's mHandler the one the application posts to, so its codes (such
			// as 250 for unread badges) reach the switch below.
			CustomApplication.getMyApplication().setCurrentHandler(mHandler);
		}
    }
    
    /**
     * The date bar, list and no-network panel start hidden, and both date arrows start
     * unclickable. Case 2 reveals them and enables each arrow only when a neighbouring period
     * exists.
     */
    private void initView() {
    	mTitleImage = (ImageView) this.findViewById(R.id.title_imageview);
    	mTitleImage.setImageResource(R.drawable.title_vlist);
    	mHomeNavi = (ImageView) this.findViewById(R.id.navi_home);
		mvNavi = (ImageView) this.findViewById(R.id.navi_mv);
		yueListNavi = (ImageView) this.findViewById(R.id.navi_mvlist);
		vListNavi = (ImageView) this.findViewById(R.id.navi_vlist);
		vListNavi.setImageResource(R.drawable.bottom_vlist_sel);
		moreNavi = (ImageView) this.findViewById(R.id.navi_more);
		mSearchImage = (ImageView) this.findViewById(R.id.title_search);
		
		mHomeNavi.setOnClickListener(new MyOnClickListener());
		mvNavi.setOnClickListener(new MyOnClickListener());
		yueListNavi.setOnClickListener(new MyOnClickListener());
		vListNavi.setOnClickListener(new MyOnClickListener());
		moreNavi.setOnClickListener(new MyOnClickListener());
		mSearchImage.setOnClickListener(new MyOnClickListener());
		
		mDateItemLayout = (RelativeLayout) this.findViewById(R.id.vlist_date_select);
		mDateItemLayout.setVisibility(View.GONE);
		dateText = (TextView) this.findViewById(R.id.vrank_date_item_text);
		dateText.setOnClickListener(new MyOnClickListener());
		mDateLeftBtn = (Button) this.findViewById(R.id.vrank_date_leftbtn);
		mDateLeftBtn.setOnClickListener(new MyOnClickListener());
		mDateLeftBtn.setClickable(false);
		mDateRightBtn = (Button) this.findViewById(R.id.vrank_date_rightbtn);
		mDateRightBtn.setOnClickListener(new MyOnClickListener());
		mDateRightBtn.setClickable(false);
		
		mListView = (ListView) this.findViewById(R.id.vrank_listView);
		// Created without data and with a count of 0. Case 2 later supplies the row count, areaKey
		// and dateCode, from which the adapter finds its rows.
		mVRankAdapter = new VRankAdapter(this, null, 0);
		mListView.setVisibility(View.GONE);
		mListView.setAdapter(mVRankAdapter);
		ImageView v = new ImageView(CustomApplication.getMyApplication());
		 v.setImageResource(R.drawable.horizontalline);
		 // The footer counts as one extra list position after the last video. MyOnItemListener's
		 // size check keeps a tap on it from being treated as a video.
		 mListView.addFooterView(v);
		mListView.setOnItemClickListener(new MyOnItemListener());
		
		mBodyLayout = (LinearLayout) this.findViewById(R.id.vrank_all_linearlayout);
		mNoNetLayout = (RelativeLayout) this.findViewById(R.id.vrank_nonetwork_relativelayout);
		mNoNetLayout.setVisibility(View.GONE);
		mNetworkTry = (ImageView) this.findViewById(R.id.no_network_try);
		mNetworkTry.setOnClickListener(new MyOnClickListener());
		mNetworkSet = (ImageView) this.findViewById(R.id.no_network_setting);
		mNetworkSet.setOnClickListener(new MyOnClickListener());
		
		mDateBgLayout = (LinearLayout) this.findViewById(R.id.vrank_date_bg);
		LinearLayout layout1 = new LinearLayout(CustomApplication.getMyApplication());
		// addTrendsBg returns the layout to use, so the result replaces the local before it is
		// added. The height comes from the vrank_date_background dimension.
		layout1 = CustomBgUtil
		.addTrendsBg(
				layout1,
				(int) this.getResources().getDimension(
						R.dimen.vrank_date_background), CustomApplication.getMyApplication());
		mDateBgLayout.addView(layout1);
		
		mFlipperBgLayout = (LinearLayout) this.findViewById(R.id.vrank_flipper_bg);
		LinearLayout layout = new LinearLayout(CustomApplication.getMyApplication());
		layout = CustomBgUtil
		.addTrendsBg(
				layout,
				(int) this.getResources().getDimension(
						R.dimen.vrank_flipper_background), CustomApplication.getMyApplication());
		mFlipperBgLayout.addView(layout);
		
		// Only when the device name equals the marked string is the list given a fixed height of
		// 385 dip, converted to pixels by Helper.dip2px.
		if (StringUtils.markStr("M040")
				.equals(DeviceInfoUtils.getDn())) {
			mListView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 
					Helper.dip2px(CustomApplication.getMyApplication(), 385)));
		}
		
		// Shown as soon as the activity starts. It is closed only by mHandler cases 1, 2, 3 and
		// 15, or by the user cancelling it.
		mLoadingDialog = ProgressDialog.show(this, "", this.getResources()
		.getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		
		// The retry button is disabled while a retry is loading. Cancelling the dialog turns it
		// back on, so the user is not left without a way to retry.
		mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if(!mNetworkTry.isEnabled()) {
					mNetworkTry.setEnabled(true);
				}
			}
		});
		
		mVrankTextFlow = (ImageView)findViewById(R.id.vrank_area_textflow);
		// An alpha of 150 out of 255 draws the area label background at about 59% opacity.
		mVrankTextFlow.getBackground().setAlpha(150);	
    }
    
    /**
     * Needs the area list in DataManager. If it is missing or empty, this asks the service for it
     * instead, and IncomingHandler's MSG_INIT_KEYS branch calls this method again.
     */
    private void initFlipperData() {
    	if(DataManager.getInstance().getVrankAreaList() != null && DataManager.getInstance().getVrankAreaList().size() != 0) {
    		mGallery = (CustomGallery) this.findViewById(R.id.mv_gallery);
    		// The count passed to the adapter is the number of areas times 100. The starting
    		// selection sits at areaCount*100 plus the notification offset, which is equal to the
    		// offset modulo the area count: with 6 areas and offset 2, 602 % 6 = 2.
    		mFlipperAdapter = new FlipperAdapter(CustomApplication.getMyApplication(), Config.getRankAreaCount()*100,
    				DataManager.getInstance().getVrankAreaList());
    		mGallery.setAdapter(mFlipperAdapter);
    		// The listener is attached before the first selection is set, so that this selection
    		// goes through the same debounced loading path as a swipe.
    		mGallery.setOnItemSelectedListener(new OnVRankGalleryListener());
    		initPosition();
    		mGallery.setSelection(Config.getRankAreaCount() *100 +initPositionByNo);
		}else {
			try {
				Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
				ParamModel param = new ParamModel("/vchart/get_vchart_areas.json?");
				msgs.obj = param;
				// arg2 is 3 on every message this activity sends to the service.
				msgs.arg2 = 3;
				mService.send(msgs);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Builds the "my music" dropdown and fetches its six entries together with their icons and
     * labels for the touch highlighting. It also looks up the three red badge buttons that case
     * 250 updates.
     */
    private void initMyMusicView() {
    	mMyMusicBtn = (ImageButton) this.findViewById(R.id.title_mymusic_btn);
    	mMyMusicBtn.setOnClickListener(new MyOnClickListener());
    	
    	mPopView = getLayoutInflater().inflate(R.layout.mymusic_pop, null);
		mPopWindow = new PopupWindow(mPopView, (int) this.getResources()
				.getDimension(R.dimen.mymusic_pop_weight), (int) this
				.getResources().getDimension(R.dimen.mymusic_pop_height), true);
		mPopView.setFocusableInTouchMode(true);
		// While the focused popup is open, key events go to its view and not to the activity, so
		// MENU is handled here too to close it again.
		mPopView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isKeyProcessed = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_MENU) {
					if (mPopWindow != null) {
						if (mPopWindow.isShowing()) {
							mPopWindow.dismiss();
						} else {
							mPopWindow.showAsDropDown(mMyMusicBtn);
						}
					}
					isKeyProcessed = true;
				}
				return isKeyProcessed;
			}
		});
		// A background drawable is set so that outside touches and BACK can dismiss the popup, as
		// PopupWindow requires one for that.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setAnimationStyle(R.style.AnimationFade);
		mPopWindow.update();
		
		mMmLinear_artist = (LinearLayout) mPopView
		.findViewById(R.id.mymusic_list_linear_artist);
		mMmLinear_artist.setOnTouchListener(new MyOnTouchLinstener());
		mMmLinear_artist.setOnClickListener(new MyOnClickListener());
		
		mMmLinear_mvd = (LinearLayout) mPopView
		.findViewById(R.id.mymusic_list_linear_download);
		mMmLinear_mvd.setOnTouchListener(new MyOnTouchLinstener());
		mMmLinear_mvd.setOnClickListener(new MyOnClickListener());
		
		mMmLinear_yList = (LinearLayout) mPopView
		.findViewById(R.id.mymusic_list_linear_myylist);
		mMmLinear_yList.setOnTouchListener(new MyOnTouchLinstener());
		mMmLinear_yList.setOnClickListener(new MyOnClickListener());
		
		mMmLinear_mvc = (LinearLayout) mPopView
		.findViewById(R.id.mymusic_list_linear_collectionmv);
		mMmLinear_mvc.setOnTouchListener(new MyOnTouchLinstener());
		mMmLinear_mvc.setOnClickListener(new MyOnClickListener());
		
		mMmLinear_ylistc = (LinearLayout) mPopView
		.findViewById(R.id.mymusic_list_linear_collectionylist);
		mMmLinear_ylistc.setOnTouchListener(new MyOnTouchLinstener());
		mMmLinear_ylistc.setOnClickListener(new MyOnClickListener());
		
		mMmLinear_history = (LinearLayout) mPopView
		.findViewById(R.id.mymusic_list_linear_history);
		mMmLinear_history.setOnTouchListener(new MyOnTouchLinstener());
		mMmLinear_history.setOnClickListener(new MyOnClickListener());

		mMmImage_artist = (ImageView) mPopView
		.findViewById(R.id.mymusic_list_linear_artist_imageview);
		mMmImage_mvd = (ImageView) mPopView
		.findViewById(R.id.mymusic_list_linear_download_imageview);
		mMmImage_yList = (ImageView) mPopView
		.findViewById(R.id.mymusic_list_linear_myylist_imageview);
		mMmImage_mvc = (ImageView) mPopView
		.findViewById(R.id.mymusic_list_linear_collectionmv_imageview);
		mMmImage_ylistc = (ImageView) mPopView
		.findViewById(R.id.mymusic_list_linear_collectionylist_imageview);
		mMmImage_history = (ImageView) mPopView
		.findViewById(R.id.mymusic_list_linear_history_imageview);

		mMmText_artist = (TextView) mPopView
		.findViewById(R.id.mymusic_list_linear_artist_textview);
		mMmText_mvd = (TextView) mPopView
		.findViewById(R.id.mymusic_list_linear_download_textview);
		mMmText_yList = (TextView) mPopView
		.findViewById(R.id.mymusic_list_linear_myylist_textview);
		mMmText_mvc = (TextView) mPopView
		.findViewById(R.id.mymusic_list_linear_collectionmv_textview);
		mMmText_ylistc = (TextView) mPopView
		.findViewById(R.id.mymusic_list_linear_collectionylist_textview);
		mMmText_history = (TextView) mPopView
		.findViewById(R.id.mymusic_list_linear_history_textview);
		mPopPushBtn = (Button) mPopView.findViewById(R.id.mymusic_push_redicon_btn);
		
		mMyMusicPushBtn = (Button) this.findViewById(R.id.title_mymusic_push_redicon_btn);
		mHomePushBtn = (Button) this.findViewById(R.id.bottom_navi_push_redicon_home_btn);
		mVrankPushBtn = (Button) this.findViewById(R.id.bottom_navi_push_redicon_vrank_btn);
    }
    
    /**
     * Posts a bare message code to mHandler. IncomingHandler uses it to turn service replies into
     * UI work on mHandler's switch.
     */
    public void sendToMessage(int what) {
    	Message message = Message.obtain();
    	message.what = what;
    	mHandler.sendMessage(message);
    }
    
	/**
	 * Has an effect only for notification launches. The scan does not stop at the first match, so
	 * the last entry whose code equals initAreaByNo gives the index. If nothing matches, the
	 * offset keeps its previous value, which starts at 0.
	 */
	private void initPosition() {
		if (isNeedUpdateByNo){
			List<TypeAreaEntity> list = DataManager.getInstance().getVrankAreaList();
			if(list!=null && list.size()>0) {
				Iterator<TypeAreaEntity> it = list.iterator();
				while (it.hasNext()) {
					TypeAreaEntity entity = it.next();
					if(entity.getCode().equals(initAreaByNo)) {
						initPositionByNo = list.indexOf(entity);
					}
				}
			} else {
				initPositionByNo = 0;
			}
		}
	}
    
    /**
     * The task runs on the Timer thread, so it does nothing but post the code to mHandler; all
     * view work stays on the main thread.
     */
    public TimerTask getTimerTask(final int what) {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(what);
			}
		};
		return task;
	}
    
    /**
     * Any analytics failure is swallowed so that navigation still happens. The detail screen
     * receives only the video id.
     */
    private void JumpActivity(String videoId) {
    	try {
			MobclickAgent.onEvent(CustomApplication.getMyApplication(), "To_MVDetail", "V榜");
		} catch (Exception e) {}
    	
    	Intent mIntent = new Intent();
		mIntent.putExtra("videoId", videoId);
		mIntent.setClass(VRankActivity.this, MvDetailActivity.class);
		startActivity(mIntent);
		this.overridePendingTransition(R.anim.push_left_in, 0);
    }
    
    public void activityStartAndEnd() {
		overridePendingTransition(0, 0);
	}
    
    /**
     * Builds and shows the year and period wheel picker from DataManager.getPeriodsMap() for the
     * current areaKey. It is reached through case 3 after the period list has been fetched, and it
     * casts that map entry straight to PeriodListEntity.
     */
    private void showDialog2(){
		mPopPickView = getLayoutInflater().inflate(R.layout.dialog_date_demo, null);
		mPopPickWindow = new PopupWindow(mPopPickView, (int) this.getResources()
				.getDimension(R.dimen.vrank_date_pop_width), (int) this
				.getResources().getDimension(R.dimen.vrank_date_pop_height), true);
		mPopPickWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopPickWindow.setFocusable(true);
		mPopPickWindow.setOutsideTouchable(true);
		mPopPickWindow.setAnimationStyle(R.style.AnimationDateUpDown);
		mPopPickWindow.update();
		
		
       final  WheelView yearWheel = (WheelView)mPopPickView.findViewById(R.id.dialog_date_year);  
       yearWheel.setSize((int)getResources().getDimension(R.dimen.wheelview_item_height), 
    		   (int)getResources().getDimension(R.dimen.wheelview_textsize));  
       // Years for this area. Index mYearState into this list is the year wheel's position.
       final List<Integer> yearList = ((PeriodListEntity)DataManager.getInstance().getPeriodsMap().get(areaKey)).getYears();
       yearWheel.setAdapter(new ArrayWheelAdapter<Integer>(yearList));  
       
      final WheelView stageWheel =  (WheelView)mPopPickView.findViewById(R.id.dialog_date_stage);
      stageWheel.setSize((int)getResources().getDimension(R.dimen.wheelview_item_height), 
   		   (int)getResources().getDimension(R.dimen.wheelview_textsize));  
       // The current period is read back from the date label. For a label such as "2013年12期…",
       // splitting on 年 gives "2013", and splitting the rest on 期 gives "12".
       String dateStr = dateText.getText().toString().trim();
       String currentYear = "";
       String currentNo = "";
       if(dateStr.contains("年")) {
    	   String[] yearStr = dateStr.split("年");
    	   currentYear = yearStr[0];
    	   currentNo = yearStr[1].split("期")[0];
       }
       
       // If the label's year is not in the list, mYearState keeps its value from the last time the
       // picker was open. Retry and area changes reset it to 0.
       for (int i = 0; i < yearList.size(); i++) {
		if(currentYear.equals(String.valueOf(yearList.get(i)))) {
			this.mYearState = i;
			break;
		}
	   }
       
       List<String> valueList = getPeriodList(yearList.get(mYearState));
       stageWheel.setAdapter(new ArrayWheelAdapter<String>(valueList));
       yearWheel.setCurrentItem(mYearState);
       
       // getValueList and getPeriodList walk the same periods with the same year filter and in the
       // same order. Index i of the plain numbers therefore points to the same period as index i
       // of the wheel labels, which is how the plain number "12" gives the stage position.
       List<String> currentYearList = getValueList(String.valueOf(yearList.get(mYearState)));
       for (int i = 0; i < currentYearList.size(); i++) {
		if(currentNo.equals(String.valueOf(currentYearList.get(i)))) {
			this.mValueState = i;
			break;
		}
	   }
       stageWheel.setCurrentItem(mValueState);
       
       // year and value hold the current wheel choice; year+value is the key into datecodeMap that
       // the commit button uses.
       wholeValueList = getPeriodList(yearList.get(mYearState));
       year = String.valueOf(yearList.get(mYearState));
       value = wholeValueList.get(mValueState);
       
       // Changing the year rebuilds the stage wheel for that year and resets it to its first
       // period, so value must be refreshed from index 0.
       yearWheel.addChangingListener(new OnWheelChangedListener() {  
           public void onChanged(WheelView wheel, int oldValue, int newValue) {  
           year = String.valueOf(yearList.get(newValue));
           wholeValueList = getPeriodList(Integer.parseInt(year));
           stageWheel.setAdapter(new ArrayWheelAdapter<String>(wholeValueList));
           stageWheel.setCurrentItem(0);
           value = wholeValueList.get(0);
           mYearState = newValue;
           mVrankDataFlag = true;
           }  
        }); 
       
       stageWheel.addChangingListener(new OnWheelChangedListener() {  
           public void onChanged(WheelView wheel, int oldValue, int newValue) {
        	 value = wholeValueList.get(newValue);
        	 mValueState = newValue;
        	 mVrankDataFlag = true;
           }  
       }); 
       
       mDateCommit = (ImageButton) mPopPickView.findViewById(R.id.pickview_date_commit);
       mDateCommit.setOnClickListener(new MyOnClickListener());
       mDateCommit.setOnTouchListener(new MyOnTouchLinstener());
       mDateCancel = (ImageButton) mPopPickView.findViewById(R.id.pickview_date_cancel);
       mDateCancel.setOnClickListener(new MyOnClickListener());
       mDateCancel.setOnTouchListener(new MyOnTouchLinstener());
       
       // The initial setCurrentItem calls happen before this reset, so the confirm button reloads
       // only after the user actually turns a wheel.
       mVrankDataFlag = false;
       mPopPickWindow.showAtLocation(dateText, Gravity.BOTTOM, 0, 0);
	}
    
    /**
     * Returns the plain period numbers of one year as strings, in map order, for matching against
     * the number parsed from the date label.
     */
    private List<String> getValueList(String year) {
    	List<String> valueList = new ArrayList<String>();
		List<PeriodEntity> list = ((PeriodListEntity)DataManager.getInstance().getPeriodsMap().get(areaKey)).getPeriods();
		for (int i = 0; i < list.size(); i++) {
			if(year.equals(String.valueOf(list.get(i).getYear()))) {
				valueList.add(String.valueOf(list.get(i).getNo()));
			}
		}
		
    	return valueList;
    }
	
    /**
     * Returns the formatted wheel labels of one year's periods. As a side effect, it records each
     * label's dateCode in datecodeMap under year+label.
     */
    private List<String> getPeriodList(int year){
    	List<PeriodEntity> periodList = new ArrayList<PeriodEntity>();
    	List<String> valueList = new ArrayList<String>();
    	Iterator<PeriodEntity> iterator = ((PeriodListEntity)DataManager.getInstance().getPeriodsMap().get(areaKey)).getPeriods().iterator();
    	while(iterator.hasNext()) {
    		PeriodEntity item = iterator.next();
    		if(item.getYear() == year) {
    			periodList.add(item);
    		}
    	}
    	
    	iterator = periodList.iterator();
    	while(iterator.hasNext()) {
    		PeriodEntity item = iterator.next();
    		
    		String str = this.getResources().getString(R.string.vrank_pickview_datecode, 
    				item.getNo(), item.getBeginDateText(), item.getEndDateText());
    		// The first dateCode stored for a given year+label is kept. Later duplicates do not
    		// overwrite it.
    		if (!datecodeMap.containsKey(item.getYear() + str)) {
    			datecodeMap.put(item.getYear() + str, "" + item.getDateCode());
    		}
    		valueList.add(str);
    	}
    	
		return valueList;
    }
    
    // 程序的对话框
    private void dialog() {
    	// Asks the user to confirm quitting. Confirming finishes this activity and then calls the
    	// application's exit.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(this.getResources().getString(R.string.is_quit));
		
		builder.setCancelable(true);
		
		builder.setTitle(this.getResources().getString(R.string.point));
		
		builder.setPositiveButton(this.getResources().getString(R.string.commit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				alert.dismiss();
				VRankActivity.this.finish();
				CustomApplication.getMyApplication().exit();
			}
		});
		
		builder.setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				alert.dismiss();
				dialog.cancel();
			}
		});
		// alert is kept in a field because both button listeners dismiss it by that reference.
		alert = builder.create();
		if(!alert.isShowing()) {
			alert.show();
		}
	}
    
    /**
	 * 添加悦单的扩展菜单
	 */
	public void showYPlayPop(String videoId, int yLocation) {
		if(!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
		yToastLocation = yLocation;
		this.addVideoId = videoId;
		mHandler.sendEmptyMessage(8);
    }
	
	public void JumpToAccount() {
		overridePendingTransition(R.anim.push_up_in, 0);
	}
    
    @Override
	protected void onStart() {
    	super.onStart();
    	if (mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
    	
    	// Shows Helper's free dialog whenever Helper.isNetChange reports false for this context.
    	if(!Helper.isNetChange(this)){
    		Helper.showFreeDialog(this);
    	}
    	mMyMusicPushBtn.setVisibility(View.GONE);
		mPopPushBtn.setVisibility(View.GONE);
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
		super.onPause();
		try {
			MobclickAgent.onPause(this);
		} catch (Exception e) {}
		// Closes Helper's shared free-flow dialog when leaving the screen, so it is not left
		// attached to a paused activity.
		if (null != Helper.getFreeFlowStatusDialog()) {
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
    	if (null != mLoadingDialog) {
    		mLoadingDialog.dismiss();
    		mLoadingDialog.cancel();
		}
    	if (null != mNetRemindDialog) {
    		mNetRemindDialog.dismiss();
    		mNetRemindDialog.cancel();
		}
    	if (null != mVRankDialog) {
    		mVRankDialog.dismiss();
    		mVRankDialog.cancel();
		}
    	
    	if(mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
    	
		try {
			mListView.setAdapter(null);
			mVRankAdapter = null;
			
			//清除缓存
			BitmapManager.releaseCache(BitmapManager.getInstance().getVrankCache());
			
			unbindService(mMyServiceConnection);
			//内存回收
			Helper.unbindDrawables(findViewById(R.id.vrank_activity_view));
			System.gc();
		} catch (Exception e) {
		}
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyProcessed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			}else {
				dialog();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mPopWindow != null) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				} else {
					mPopWindow.showAsDropDown(mMyMusicBtn);
				}
			}
			isKeyProcessed = true;
		}
		return isKeyProcessed;
	}
    
    // 网络提醒对话框
    private void showDialog() {
    	if (mNetRemindDialog == null) {
    		mNetRemindDialog = new YinyuetaiDialog(this, R.style.InputDialogStyle,
    				getResources().getString(R.string.point), 0, getResources().getString(R.string.net_remind_info),
    				new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						mNetRemindDialog.dismiss();
    						mNetRemindDialog.cancel();
    						mNetRemindDialog = null;
    					}
    				}, R.drawable.dialog_commit_gray_selector, new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						Intent intent = new Intent();
    						intent.putExtra("INTENT_KEY", 0);
    						intent.setClass(VRankActivity.this, NetSetActivity.class);
    						startActivity(intent);
    						mNetRemindDialog.dismiss();
    						mNetRemindDialog.cancel();
    						mNetRemindDialog = null;
    					}
    				}, R.drawable.no_network_setting_selector, 0);
    	}
    	if (!mNetRemindDialog.isShowing()) {
    		mNetRemindDialog.show();
    	}
    }
    
    /**
     * One listener type serves every clickable view and picks the branch by view identity. It
     * keeps no state of its own and reads and writes the activity's fields.
     */
    private class MyOnClickListener implements View.OnClickListener {
		
		public void onClick(View v) {
			// Tab switches start the target screen with no animation and finish this one. The
			// search and "my music" entries below do not finish it, so BACK returns here.
			if (v.equals(mHomeNavi)){
				try {
					MobclickAgent.onEvent(CustomApplication.getMyApplication(), "TabBar_Change", "首页");
				} catch (Exception e) {}
				
				Intent mIntent = new Intent();
				mIntent.setClass(VRankActivity.this, HomeActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
				finish();
			}else if (v.equals(mvNavi)){
				try {
					MobclickAgent.onEvent(CustomApplication.getMyApplication(), "TabBar_Change", "MV列表");
				} catch (Exception e) {}
				
				Intent mIntent = new Intent();
				mIntent.setClass(VRankActivity.this, MvListActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
				finish();
			}else if (v.equals(yueListNavi)){
				try {
					MobclickAgent.onEvent(CustomApplication.getMyApplication(), "TabBar_Change", "悦单列表");
				} catch (Exception e) {}
				
				Intent mIntent = new Intent();
				mIntent.setClass(VRankActivity.this, YueListActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
				finish();
			}else if (v.equals(vListNavi)){
				// 当前页面，不做处理
			}else if (v.equals(moreNavi)){
				try {
					MobclickAgent.onEvent(CustomApplication.getMyApplication(), "TabBar_Change", "更多");
				} catch (Exception e) {}
				
				Intent mIntent = new Intent();
				mIntent.setClass(VRankActivity.this, MoreActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
				finish();
			} else if (v.equals(mSearchImage)) {
				try {
					MobclickAgent.onEvent(CustomApplication.getMyApplication(), "To_Search", "V榜");
				} catch (Exception e) {}
				
				Intent mIntent = new Intent();
				mIntent.setClass(VRankActivity.this, SearchActivity.class);
				mIntent.putExtra("searchtype", "search_type_mv");
				startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(mMyMusicBtn)) {
				try {
					MobclickAgent.onEvent(CustomApplication.getMyApplication(), "To_MyMusic", "V榜");
				} catch (Exception e) {}
				
				if(mPopWindow.isShowing()) {
        			mPopWindow.dismiss();
        		} else {
        	        mPopWindow.showAsDropDown(mMyMusicBtn);
        		}
			} else if (v.equals(mMmLinear_artist)) {	//订阅的歌手
				Intent mIntent = new Intent();
				mIntent.setClass(VRankActivity.this,
						MySubscribeMVActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(mMmLinear_yList)) {	//我的悦单
				// Without a logged-in user name, the account screen opens with a status extra
				// naming the intended destination instead.
				if(StringUtils.isEmpty(Config.getUsername())) {
					Intent mIntent = new Intent();
        			mIntent.setClass(VRankActivity.this, AccountActivity.class);
        			mIntent.putExtra("status", "myyuelist");
        			startActivity(mIntent);
        			VRankActivity.this.overridePendingTransition(R.anim.push_up_in, 0);
				} else {
        			Intent mIntent = new Intent();
        			mIntent.setClass(VRankActivity.this, MyYueListActivity.class);
        			startActivity(mIntent);
        			activityStartAndEnd();
        		}
			} else if (v.equals(mMmLinear_mvc)) {	//MV收藏
				if(StringUtils.isEmpty(Config.getUsername())) {
					Intent mIntent = new Intent();
        			mIntent.setClass(VRankActivity.this, AccountActivity.class);
        			mIntent.putExtra("status", "mvcollection");
        			startActivity(mIntent);
        			VRankActivity.this.overridePendingTransition(R.anim.push_up_in, 0);
				} else {
        			Intent mIntent = new Intent();
        			mIntent.setClass(VRankActivity.this, MvCollectionActivity.class);
        			startActivity(mIntent);
        			activityStartAndEnd();
        		}
			} else if (v.equals(mMmLinear_ylistc)) {	//悦单收藏
				if(StringUtils.isEmpty(Config.getUsername())) {
					Intent mIntent = new Intent();
        			mIntent.setClass(VRankActivity.this, AccountActivity.class);
        			mIntent.putExtra("status", "ylistcollection");
        			startActivity(mIntent);
        			VRankActivity.this.overridePendingTransition(R.anim.push_up_in, 0);
				} else {
        			Intent mIntent = new Intent();
        			mIntent.setClass(VRankActivity.this, YlistCollectionActivity.class);
        			startActivity(mIntent);
        			activityStartAndEnd();
        		}
			} else if (v.equals(mMmLinear_mvd)) {	//MV下载
				Intent mIntent = new Intent();
				mIntent.setClass(VRankActivity.this,
						MvDownloadActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(mMmLinear_history)) {	//播放历史
				Intent mIntent = new Intent();
				mIntent.setClass(VRankActivity.this,
						PlayHistoryActivity.class);
				startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(dateText)) {
				if(DataManager.getInstance().getVrankAreaList().size()>0) {
					if(!mLoadingDialog.isShowing()) {
						mLoadingDialog.show();
					}
					
					try {
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
						String areaStr = DataManager.getInstance().getVrankAreaList().get(galleryPosition % Config.getRankAreaCount()).getCode();
						ParamModel param = new ParamModel("/vchart/period.json?", areaStr);
						msgs.obj = param;
						msgs.arg2 = 3;
						mService.send(msgs);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
			} else if (v.equals(mDateLeftBtn)) {		//上一期
				// Reads the neighbouring period from the chart now on screen. The button is
				// disabled at once so repeated taps cannot skip ahead, and case 2 enables it again
				// after the new period is drawn.
				VrankEntity entity = DataManager.getInstance().getVRankMap().get(areaKey+dateCode);
				if(entity != null) {
					int prevCode = entity.getPrevDateCode();
					mDateLeftBtn.setEnabled(false);
					
					// A previous code of 0 means there is no earlier period, so nothing is
					// scheduled.
					if(prevCode != 0) {
						// The first debounced load anywhere waits 200 ms. Later taps cancel the
						// pending task and wait 800 ms, so a burst of taps loads only the final
						// period.
						if (timerFlag) {
							timerFlag = false;
							mTimerTask = getTimerTask(6);
							timer
									.schedule(mTimerTask, 200);
						} else {
							mTimerTask.cancel();
							mTimerTask = null;
							mTimerTask = getTimerTask(6);
							timer
									.schedule(mTimerTask, 800);
						}
						
						isKeyChange = true;
						// dateCode changes before the task fires, so case 6 requests the period
						// chosen last.
						dateCode = prevCode;
					}
				}
				
			} else if (v.equals(mDateRightBtn)) {	//下一期
				// Mirrors the previous-period branch, using the next code; 0 again means no later
				// period.
				VrankEntity entity = DataManager.getInstance().getVRankMap().get(areaKey+dateCode);
				if(entity != null) {
					int nextCode = entity.getNextDateCode();
					mDateRightBtn.setEnabled(false);
					
					if(nextCode != 0) {
						if (timerFlag) {
							timerFlag = false;
							mTimerTask = getTimerTask(6);
							timer
									.schedule(mTimerTask, 200);
						} else {
							mTimerTask.cancel();
							mTimerTask = null;
							mTimerTask = getTimerTask(6);
							timer
									.schedule(mTimerTask, 800);
						}
						
						isKeyChange = true;
						dateCode = nextCode;
					}
				}
			} else if (v.equals(mDateCommit)) {
				// Runs only if a wheel moved while the picker was open. If year+value is missing
				// from datecodeMap, dateCode keeps its value and that period is reloaded.
				if(mVrankDataFlag) {
					if (datecodeMap.containsKey(year + value)) {
						dateCode = Integer.parseInt(datecodeMap.get(year + value));
						Log.e("test", "dateCode=" + dateCode);
					}	
					isKeyChange = true;
					mHandler.sendEmptyMessageDelayed(6, 100);
				}
				mPopPickWindow.dismiss();
			} else if (v.equals(mDateCancel)) {
				mPopPickWindow.dismiss();
			} else if (v.equals(mNetworkTry)) {				//重试按钮
				// Resets the remembered wheel positions and disables the retry button until a
				// network failure (case 1) or a cancelled load dialog turns it back on.
				mYearState = 0;
				mValueState = 0;
				mNetworkTry.setEnabled(false);
				mLoadingDialog.show();
				mListView.setVisibility(View.GONE);
				
				// If areas are known, the newest chart of the selected area is requested, with
				// dateCode set to -1 so case 2 works out the period. Otherwise the area list
				// itself is fetched again.
				if(DataManager.getInstance().getVrankAreaList() != null && DataManager.getInstance().getVrankAreaList().size() != 0) {
					// 重新取最新的一期榜单
					dateCode = -1;
					
					try {
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
						String areaStr = DataManager.getInstance().getVrankAreaList().get(galleryPosition % Config.getRankAreaCount()).getCode();
						ParamModel param = new ParamModel("/vchart/show.json?", 0,20,-1,0, areaStr);
						msgs.obj = param;
						msgs.arg2 = 3;
						mService.send(msgs);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					
				}else {
					try {
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
						ParamModel param = new ParamModel("/vchart/get_vchart_areas.json?");
						msgs.obj = param;
						msgs.arg2 = 3;
						mService.send(msgs);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} else if (v.equals(mNetworkSet)) {			//网络设置按钮
				// This action string opens the system Settings screen.
				Intent intent = new Intent("android.settings.SETTINGS");
				startActivity(intent);
				activityStartAndEnd();
			}
		}
	}
	
	/**
	 * True only after a wheel change in the open picker; showDialog2 resets it to false each time
	 * it opens.
	 */
	private boolean mVrankDataFlag = false;
	/**
	 * Wheel positions remembered between picker openings and reset whenever the area changes or a
	 * retry starts.
	 */
	private int mYearState = 0;
	private int mValueState = 0;
	
	/**
	 * Wheel label to dateCode cache, keyed by year followed by the label text and filled by
	 * getPeriodList.
	 */
	private Map<String, String> datecodeMap = new HashMap<String, String>();
	private List<String> wholeValueList;
	/**
	 * Year of the current choice. Case 2 also sets it from the chart shown, and wheel changes
	 * update it.
	 */
	private String year;
	private String value;
	
	/**
	 * Swaps the pressed-state backgrounds, icons and text colours by hand on DOWN and UP. It
	 * always returns false, so the same touch still reaches the click listener.
	 */
	private class MyOnTouchLinstener implements View.OnTouchListener {
		
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.pickview_date_commit:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mDateCommit
					.setBackgroundResource(R.drawable.pickview_date_commit_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mDateCommit
					.setBackgroundResource(R.drawable.pickview_date_commit);
				}
				break;
			case R.id.pickview_date_cancel:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mDateCancel
					.setBackgroundResource(R.drawable.pickview_date_cancel_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mDateCancel
					.setBackgroundResource(R.drawable.pickview_date_cancel);
				}
				break;
			case R.id.mymusic_list_linear_artist:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_artist.setBackgroundResource(R.drawable.mymusic_btn_one_sel);
					mMmImage_artist.setBackgroundResource(R.drawable.mymusic_btn_artist_sel);
					mMmText_artist.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_artist.setBackgroundResource(0);
					mMmImage_artist.setBackgroundResource(R.drawable.mymusic_btn_artist);
					mMmText_artist
							.setTextColor(getResources().getColor(R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_download:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_mvd
							.setBackgroundResource(R.drawable.mymusic_btn_two_sel);
					mMmImage_mvd.setBackgroundResource(R.drawable.mymusic_btn_down_sel);
					mMmText_mvd
							.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_mvd
							.setBackgroundResource(0);
					mMmImage_mvd
							.setBackgroundResource(R.drawable.mymusic_btn_down);
					mMmText_mvd
							.setTextColor(getResources().getColor(R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_myylist:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_yList
							.setBackgroundResource(R.drawable.mymusic_btn_two_sel);
					mMmImage_yList.setBackgroundResource(R.drawable.mymusic_btn_mymusic_sel);
					mMmText_yList
							.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_yList
							.setBackgroundResource(0);
					mMmImage_yList.setBackgroundResource(R.drawable.mymusic_btn_mymusic);
					mMmText_yList
							.setTextColor(getResources().getColor(R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_collectionmv:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_mvc
							.setBackgroundResource(R.drawable.mymusic_btn_two_sel);
					mMmImage_mvc.setBackgroundResource(R.drawable.mymusic_btn_collectionmv_sel);
					mMmText_mvc
							.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_mvc
							.setBackgroundResource(0);
					mMmImage_mvc.setBackgroundResource(R.drawable.mymusic_btn_collectionmv);
					mMmText_mvc
							.setTextColor(getResources().getColor(R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_collectionylist:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_ylistc
							.setBackgroundResource(R.drawable.mymusic_btn_two_sel);
					mMmImage_ylistc.setBackgroundResource(R.drawable.mymusic_btn_collectionyuelist_sel);
					mMmText_ylistc
							.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_ylistc
							.setBackgroundResource(0);
					mMmImage_ylistc.setBackgroundResource(R.drawable.mymusic_btn_collectionyuelist);
					mMmText_ylistc
							.setTextColor(getResources().getColor(R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_history:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_history
							.setBackgroundResource(R.drawable.mymusic_btn_three_sel);
					mMmImage_history.setBackgroundResource(R.drawable.mymusic_btn_histroy_sel);
					mMmText_history
							.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_history
							.setBackgroundResource(0);
					mMmImage_history.setBackgroundResource(R.drawable.mymusic_btn_histroy);
					mMmText_history
							.setTextColor(getResources().getColor(R.color.mymusic_gray));
				}
				break;
			}
			return false;
		}
	}
	
	/**
	 * Maps a list row back to a video through the chart now shown under areaKey+dateCode.
	 * Positions at or beyond the video count, such as the footer, are ignored, and so are videos
	 * whose id is "0".
	 */
	private class MyOnItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String, VrankEntity> vRankMap = DataManager.getInstance().getVRankMap();
			VrankEntity vrankEntity = vRankMap.get(areaKey + dateCode);
			List<VideoEntity> videos = null;
			if (vrankEntity != null) {
				videos = vrankEntity.getVideos();
			}
			if (videos != null && videos.size()>position){	
				VideoEntity entity = videos.get(position);
		    	if(entity != null && !"0".equals(entity.getId())) {
		    		JumpActivity(entity.getId());
		    	}
			}
		}
	}
	
	/**
	 * Runs on the main thread and carries every UI step. 1 is network failure, 2 draws the chart,
	 * 3 opens the picker, 4 changes area, 5 refreshes thumbnails, 6 loads a period and 7 sets up
	 * the gallery. 8, 10 and 11 relay playlist requests, 12 shows server errors, 15 opens the
	 * playlist popup and 250 updates the badges.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mNoNetLayout.setVisibility(View.VISIBLE);
				mNetworkTry.setEnabled(true);
				mListView.setVisibility(View.GONE);
				mDateItemLayout.setVisibility(View.GONE);
				
				// The body stays visible when areas are already loaded, so the gallery remains
				// usable next to the no-network panel.
				if(DataManager.getInstance().getVrankAreaList().size()>0) {
					mBodyLayout.setVisibility(View.VISIBLE);
				} else {
					mBodyLayout.setVisibility(View.GONE);
				}
				
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 2:
				mNoNetLayout.setVisibility(View.GONE);
				mDateItemLayout.setVisibility(View.VISIBLE);
				mBodyLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				// The area is always recomputed from the gallery position, so whichever area is
				// selected when the reply arrives decides what is drawn.
				areaKey = DataManager.getInstance().getVrankAreaList().get(galleryPosition % Config.getRankAreaCount()).getCode();
				
				try {
					// 取当前期数
					if(dateCode == -1) {
						// getMaxDatecodeMap() yields an Integer. If the area has no entry,
						// unboxing the null into the int field throws NullPointerException, and
						// the catch turns that into an early break.
						dateCode = DataManager.getInstance().getMaxDatecodeMap().get(areaKey);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
					break;
				}
				
				// If no entry is present for the key built from areaKey and dateCode, the draw is
				// abandoned.
				VrankEntity entity = DataManager.getInstance().getVRankMap().get(areaKey+dateCode);
				if(entity == null) {
					break;
				}
				
				// The label text written here is what showDialog2 later parses back into year and
				// period number.
				String current = getResources().getString(R.string.vrank_datecode, entity.getYear(), entity.getNo(), 
						entity.getBeginDateText(), entity.getEndDateText());
				dateText.setText(current);
				year = String.valueOf(entity.getYear());
				// A neighbouring code of 0 means no such period: that arrow is disabled and drawn
				// with its greyed-out image.
				if(entity.getPrevDateCode() == 0) {
					mDateLeftBtn.setClickable(false);
					mDateLeftBtn.setEnabled(false);
					mDateLeftBtn.setBackgroundResource(R.drawable.vrank_no_leftdate);
				} else {
					mDateLeftBtn.setClickable(true);
					mDateLeftBtn.setEnabled(true);
					mDateLeftBtn.setBackgroundResource(R.drawable.vrank_leftdate_selector);
				}
				
				if(entity.getNextDateCode() == 0) {
					mDateRightBtn.setClickable(false);
					mDateRightBtn.setEnabled(false);
					mDateRightBtn.setBackgroundResource(R.drawable.vrank_no_rightdate);
				} else {
					mDateRightBtn.setClickable(true);
					mDateRightBtn.setEnabled(true);
					mDateRightBtn.setBackgroundResource(R.drawable.vrank_rightdate_selector);
				}
				
				if(entity != null) {
					// The adapter gets only a row count plus the area and period keys and finds
					// the rows itself, so all three must change together before
					// notifyDataSetChanged.
					mVRankAdapter.setCount(entity.getVideos().size());
				}
				
				mVRankAdapter.setAreaKey(areaKey);
				mVRankAdapter.setDateCode(dateCode);
				mVRankAdapter.notifyDataSetChanged();
				if(isKeyChange) {
					mListView.setSelection(0);
					isKeyChange = false;
				}
				// The "new" flag on the chart is cleared once a chart has been shown, so case 250
				// hides that badge from then on.
				if(DataManager.getInstance().isHasNew()) {
					//将标志位设置false
					DataManager.getInstance().setHasNew(false);
				}
				break;
			case 3:	//V榜期数
				// The loading dialog shown when the date label was tapped is closed before the
				// picker opens.
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				showDialog2();
				break;
			case 4:
				// Each area has its own periods, so the remembered wheel positions no longer
				// apply.
				mYearState = 0;
				mValueState = 0;
				if(DataManager.getInstance().getVrankAreaList() != null && DataManager.getInstance().getVrankAreaList().size() != 0) {
					try {
						if(!mLoadingDialog.isShowing()) {
							mLoadingDialog.show();
						}
						mDateItemLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						
						// 重新取最新的一期榜单
						dateCode = -1;
						areaKey = DataManager.getInstance().getVrankAreaList().get(galleryPosition % Config.getRankAreaCount()).getCode();
						
						// Checks the cache before the network. If the area has no max code, the
						// null Integer turns into the text "null" in the key, so the lookup misses
						// and a request goes out. A cached chart with videos is drawn at once
						// through case 2.
						Integer code = DataManager.getInstance().getMaxDatecodeMap().get(areaKey);
						VrankEntity vrankEntity = null;
						vrankEntity = DataManager.getInstance().getVRankMap().get(areaKey+code);
						
						if(vrankEntity == null || vrankEntity.getVideos() == null || vrankEntity.getVideos().size() <= 0) {	//没有读到数据则取数据
							try {
								Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
								String areaStr = DataManager.getInstance().getVrankAreaList().get(galleryPosition % Config.getRankAreaCount()).getCode();
								try {
									// 设置友盟统计事件
									String area = DataManager.getInstance().getMvMenuList().get(galleryPosition % Config.getRankAreaCount()).getName();
									MobclickAgent.onEvent(CustomApplication.getMyApplication(), "VChart_Area_Change", area);
								} catch (Exception e) {}
								ParamModel param = new ParamModel("/vchart/show.json?", 0, 20, -1, 0, areaStr);
								msgs.obj = param;
								msgs.arg2 = 3;
								mService.send(msgs);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						} else {
							sendToMessage(2);
						}
						
					} catch (Exception e) {}
					
				} else {
					// With no area list at all, the screen falls back to the network-failure
					// layout.
					sendToMessage(1);
				}
					
				break;
			case 5:
				if (mVRankAdapter != null) {
					mVRankAdapter.notifyDataSetChanged();
				}
				break;
			case 6:	//期数变换
				// Uses the dateCode set by an arrow tap or by the picker's confirm button just
				// before this message was posted.
				mLoadingDialog.show();
				
				try {
					// 设置友盟统计事件
					MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Period_Click");
				} catch (Exception e) {}
				
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_CONTENT);
					String areaStr = DataManager.getInstance().getVrankAreaList().get(galleryPosition % Config.getRankAreaCount()).getCode();
					ParamModel param = new ParamModel("/vchart/show.json?", dateCode, areaStr);
					msgs.obj = param;
					msgs.arg2 = 3;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 7:
				initFlipperData();
				break;
			// Fetches the first 20 of the current user's playlists with the stored access token.
			// The reply becomes case 15.
			case 8:
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_MYPL);
					ParamModel param = new ParamModel("/playlist/me.json?", 0,
							20, Config.getAccess_token());
					msgs.obj = param;
					msgs.arg2 = 3;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// Cases 10 and 11 forward msg.obj unchanged to the service. AddYListPopUtil receives
			// mHandler in case 15, which gives it a way to post these codes.
			case 10:
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_NEW_MYPL);
					msgs.obj = msg.obj;
					msgs.arg2 = 3;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 11:
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_ADDTO_MYPL);
					msgs.obj = msg.obj;
					msgs.arg2 = 3;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// The unread count is a string: "0" or empty hides both "my music" badges. Any count
			// over 50 shows "N", so "37" shows 37 and "51" shows N. The home badge works the same
			// way with an integer count and a limit of 10.
			case 250:
				if (!StringUtils.isEmpty(DataManager.getInstance().getNotificationUnreadCount())
						&& !("0".equals(DataManager.getInstance().getNotificationUnreadCount()))) {	//推送在我的音乐显示小红点
					mMyMusicPushBtn.setVisibility(View.VISIBLE);
					mMyMusicPushBtn.setText(DataManager.getInstance().getNotificationUnreadCount());
					//下拉列表小红点
					mPopPushBtn.setVisibility(View.VISIBLE);
					if(Integer.parseInt(DataManager.getInstance().getNotificationUnreadCount()) > 50) {
						mPopPushBtn.setText("N");
						mMyMusicPushBtn.setText("N");
					} else {
						mPopPushBtn.setText(DataManager.getInstance().getNotificationUnreadCount());
						mMyMusicPushBtn.setText(DataManager.getInstance().getNotificationUnreadCount());
					}
				} else {
					mMyMusicPushBtn.setVisibility(View.GONE);
					mMyMusicPushBtn.setText("");
					mPopPushBtn.setVisibility(View.GONE);
					mPopPushBtn.setText("");
				}
				//首页如果有未读的消息则显示
				if (DataManager.getInstance().getHomeUnreadCount() == 0) {
					mHomePushBtn.setVisibility(View.GONE);
					mHomePushBtn.setText("");
				} else {
					mHomePushBtn.setVisibility(View.VISIBLE);
					if (DataManager.getInstance().getHomeUnreadCount() > 10) {
						mHomePushBtn.setText("N");
					} else {
						mHomePushBtn.setText(DataManager.getInstance().getHomeUnreadCount()
								+ "");
					}
				}
				if(!DataManager.getInstance().isHasNew()) {							//V榜小红点
					mVrankPushBtn.setVisibility(View.GONE);
					mVrankPushBtn.setText("");
				} else {
					mVrankPushBtn.setVisibility(View.VISIBLE);
					mVrankPushBtn.setText("new");
				}
				break;
			case 12:
				// Builds a new dialog for each error, and onDestroy dismisses only the latest one.
				// Error code "20008" clears the activation status and shows a non-cancellable
				// choice. One button finishes this screen, opens FreeFlowRelatedActivity and
				// pauses downloads; the other goes through Helper.enterInit. Any other code shows
				// the server's display message.
				ErrorEntity errorEntity = DataManager.getInstance().getErrorEntity();
				if(null != errorEntity) {
					String errorCode = errorEntity.getError_code();
					String displayMsg = errorEntity.getDisplay_message();
						if (errorCode.equals("20008")) {
							Config.setActivateStatus(false);
							mVRankDialog = new YinyuetaiDialog(VRankActivity.this, R.style.InputDialogStyle,
									getResources().getString(R.string.playhistory_dialog_title), 0, getResources()
											.getString(R.string.dialog_thisphone_nofreeflow),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											VRankActivity.this.finish();
											Intent intent = new Intent();
											intent.setClass(VRankActivity.this, FreeFlowRelatedActivity.class);
											VRankActivity.this.startActivity(intent);
											DataManager.getInstance().pauseDownload();
											mVRankDialog.dismiss();
											mVRankDialog.cancel();
										}
									}, R.drawable.accountset_activate_btn_selector, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mVRankDialog.dismiss();
											mVRankDialog.cancel();
											Helper.enterInit(VRankActivity.this);
										}
									}, R.drawable.dialog_commit_gray_selector, View.VISIBLE);
							mVRankDialog.setCancelable(false);
							mVRankDialog.show();
						} else {
							mVRankDialog = new YinyuetaiDialog(VRankActivity.this, R.style.InputDialogStyle,
									VRankActivity.this.getResources().getString(R.string.playhistory_dialog_title), 0, displayMsg,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mVRankDialog.dismiss();
											mVRankDialog.cancel();
										}
									}, R.drawable.dialog_commit_selector, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mVRankDialog.dismiss();
											mVRankDialog.cancel();
										}
									}, R.drawable.dialog_cancel_selector, View.GONE);
							mVRankDialog.show();
						}
					}
				break;
			case 15:	//悦单列表返回
				// The popup is anchored on the body layout and gets mHandler, so its actions can
				// come back through cases 10 and 11.
				AddYListPopUtil addYList = new AddYListPopUtil(VRankActivity.this, addVideoId, mHandler);
				addYList.addYListPop(mBodyLayout);
				
				try {
					// 设置友盟统计事件
					MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Add_PlayList",
							"V榜");
				} catch (Exception e) {}
				
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Every selection, including the first one set by initFlipperData, goes through the shared
	 * debounce. The first waits 300 ms, and later ones cancel the pending task and wait 900 ms, so
	 * swiping across several areas loads only the one it stops on, through case 4.
	 */
	class OnVRankGalleryListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			mFlipperAdapter.notifyDataSetChanged(position);
			galleryPosition = position;
			isKeyChange = true;
			
			if(timerFlag) {
				timerFlag = false;
				mTimerTask = getTimerTask(4);
				timer
						.schedule(mTimerTask, 300);
			} else {
				mTimerTask.cancel();
				mTimerTask = null;
				mTimerTask = getTimerTask(4);
				timer
						.schedule(mTimerTask, 900);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	
	private class MyServiceConnection implements ServiceConnection{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				mService = new Messenger(service);
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				msg.arg2 = 3;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {}
	}
	
	/**
	 * Created while the activity is constructed, so it also runs on the main thread. Most branches
	 * only translate service reply codes into mHandler codes. Content and registration replies are
	 * posted after a 200 ms delay.
	 */
	private class IncomingHandler extends Handler {
		
		@Override
        public void handleMessage(Message msg) {
			if(msg.what == YinyuetaiService.MSG_REGISTER_OK) {
				mHandler.sendEmptyMessageDelayed(7, 200);
				
			} else if(msg.what == YinyuetaiService.MSG_SET_CONTENT) {
				mHandler.sendEmptyMessageDelayed(2, 200);
				
			} else if(msg.what == YinyuetaiService.MSG_INIT_KEYS) {
				// The area list has arrived. The body is shown without the list, and
				// initFlipperData can now take its gallery branch.
				mBodyLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				initFlipperData();
				
			} else if(msg.what == YinyuetaiService.MSG_UPDATE_THUMB) {
				sendToMessage(5);
				
			} else if(msg.what == YinyuetaiService.MSG_NETWORK_EXCEPTION) {
				sendToMessage(1);
				
			} else if(msg.what == YinyuetaiService.MSG_SET_PERIODS) {
				sendToMessage(3);
				
			}  else if(msg.what == YinyuetaiService.MSG_NEW_MYPL) {
				// The create and add replies are handled the same way: a MsgEntity with a
				// non-empty message becomes a toast at the stored yToastLocation, using
				// DisplayToastNew on success and DisplayToastAgain otherwise.
				MsgEntity mMsgEntity = (MsgEntity) msg.obj;
				if (mMsgEntity != null && !"".equals(mMsgEntity.getMessage())) {
					if (mMsgEntity.isSuccess()) {
						Helper.DisplayToastNew(mMsgEntity.getMessage(),
								yToastLocation, 0);
					} else {
						Helper.DisplayToastAgain(mMsgEntity.getMessage(),
								yToastLocation, 0);
					}
				}
			} else if(msg.what == YinyuetaiService.MSG_ADDTO_MYPL) {
				MsgEntity mMsgEntity = (MsgEntity) msg.obj;
				if (mMsgEntity != null && !"".equals(mMsgEntity.getMessage())) {
					if (mMsgEntity.isSuccess()) {
						Helper.DisplayToastNew(mMsgEntity.getMessage(),
								yToastLocation, 0);
					} else {
						Helper.DisplayToastAgain(mMsgEntity.getMessage(),
								yToastLocation, 0);
					}
				}
			}else if(msg.what == YinyuetaiService.MSG_ERROR_DISPLAY) {
				mHandler.sendEmptyMessage(12);
			} else if(msg.what == YinyuetaiService.MSG_GET_MYPL) {
				sendToMessage(15);
			}
        }
	}
}
