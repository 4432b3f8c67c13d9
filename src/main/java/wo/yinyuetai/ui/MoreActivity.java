package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.net.Proxy;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.UpdateEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.CustomHttpClient;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.LogUtil;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.YinyuetaiDialog;
import wo.yinyuetai.widget.YinyuetaiNoServiceDialog;

/**
 * @ClassName: MoreActivity
 * @Description: 更多Activity
 * 
 */
public class MoreActivity extends Activity {
	private static final String TAG = "MoreActivity";
	/**
	 * 超时
	 */
	private static int CONNECTION_TIMEOUT = 3000;
	private static int SO_TIMEOUT = 3000;
	/**
	 * 标题栏图标
	 */
	private ImageView mTitleImage;
	/**
	 * 标题栏我的音乐按钮
	 */
	private ImageButton mMyMusicBtn;
	/**
	 * mymusic的推送按钮
	 */
	private Button mPopPushBtn;
	/**
	 * 标题栏的推送按钮
	 */
	private Button mMyMusicPushBtn;
	/**
	 * 首页的推送按钮
	 */
	private Button mHomePushBtn;
	/**
	 * VRank的推送按钮
	 */
	private Button mVrankPushBtn;
	/**
	 * myMusic的popWindow对象
	 */
	private PopupWindow mPopWindow;
	/**
	 * 切换首页按钮
	 */
	private ImageView mHomeNavi;
	/**
	 * 切换MV按钮
	 */
	private ImageView mvNavi;
	/**
	 * 切换悦单列表按钮
	 */
	private ImageView yueListNavi;
	/**
	 * 切换V榜按钮
	 */
	private ImageView vListNavi;
	/**
	 * 当前更多界面
	 */
	private ImageView moreNavi;
	/**
	 * 搜索按钮
	 */
	private ImageView mSearchImage;
	/**
	 * 网络连接Dialog,更新检测对话框
	 */
	private ProgressDialog mLoadingDialog;
	private YinyuetaiNoServiceDialog mUpdateDialog;
	/**
	 * 网络连接错误对话框
	 */
	private YinyuetaiDialog mErrorDialog;
	/**
	 * 网络连接错误实体类
	 */
	private ErrorEntity mErrorEntity;
	/**
	 * 新版本提示标签
	 */
	private Button mNewVersionBtn;
	/**
	 * popwindow的view对象
	 */
	private View mPopView;
	/**
	 * 设置
	 */
	private RelativeLayout settingRL;
	private ImageView settingIV;
	private TextView settingTV;
	/**
	 * 意见反馈
	 */
	private RelativeLayout feedbackRL;
	private ImageView feedbackIV;
	private TextView feedbackTV;
	/**
	 * 帮助
	 */
	private RelativeLayout helpRL;
	private ImageView helpIV;
	private TextView helpTV;
	/**
	 * 关于
	 */
	private RelativeLayout aboutRL;
	private ImageView aboutIV;
	private TextView aboutTV;
	/**
	 * 我的账号
	 */
	private RelativeLayout accountRL;
	private ImageView accountIV;
	private TextView accountTV;
	/**
	 * 更多界面的其余布局
	 */
	private RelativeLayout freeFlowRL;
	private RelativeLayout sharedRL;
	private RelativeLayout newUserRL;
	private RelativeLayout pushRL;
	private RelativeLayout checkRL;
	/**
	 * 更多界面的字图标
	 */
	private ImageView sharedIV;
	private ImageView newUserIV;
	/**
	 * 更多界面的文字
	 */
	private TextView sharedTV;
	private TextView newUserTV;

	private String mCr;

	// 接收服务消息的Messenger
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private Messenger mService;
	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();
	/**
	 * 今日流量耗费和本月流量耗费扩展
	 */
	private LinearLayout mOneLayout, mTwoLayout, mThreeLayout, mFourLayout;
	/**
	 * 我的音悦Tai View
	 */
	private ImageView mMmImage_artist, mMmImage_mvd, mMmImage_yList,
			mMmImage_mvc, mMmImage_ylistc, mMmImage_history;
	private TextView mMmText_artist, mMmText_mvd, mMmText_yList, mMmText_mvc,
			mMmText_ylistc, mMmText_history;
	private LinearLayout mMmLinear_artist, mMmLinear_yList, mMmLinear_mvd,
			mMmLinear_mvc, mMmLinear_ylistc, mMmLinear_history;

	/**
	 * 流量计划弹出的Dialog
	 */
	private YinyuetaiDialog mFreeFlowStatusDialog;

	private TelephonyManager tm;
	private AlertDialog alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 注意这个方法一定要在setContentView()方法的前面
		this.setContentView(R.layout.more);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		initView();
		initMyMusicView();
		Intent intent = this.getIntent();
		String NOTIFICATION_DATA_VERSION = intent
				.getStringExtra("NOTIFICATION_DATA_VERSION");
		String NOTIFICATION_DATA_URL = intent
				.getStringExtra("NOTIFICATION_DATA_URL");
		String NOTIFICATION_DATA_DESCRIPTION = intent
				.getStringExtra("NOTIFICATION_DATA_DESCRIPTION");
		// 如果有推送的安装包就显示这个dialog
		if (!StringUtils.isEmpty(NOTIFICATION_DATA_VERSION)
				&& !StringUtils.isEmpty(NOTIFICATION_DATA_URL)
				&& !StringUtils.isEmpty(NOTIFICATION_DATA_DESCRIPTION)) {
			UpdateEntity pushUpdateEntity = new UpdateEntity("",
					NOTIFICATION_DATA_VERSION, NOTIFICATION_DATA_URL, "",
					NOTIFICATION_DATA_DESCRIPTION);
			showUpdateDialog(pushUpdateEntity);
		}
		freeFlowRL.setVisibility(View.VISIBLE);
		/************************************************** service ******************************************************/
		Intent mIntent = new Intent();
		mIntent.setClass(this, YinyuetaiService.class);
		this.bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
		CustomApplication.getMyApplication().setCurrentHandler(this.mHandler);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mTitleImage = (ImageView) findViewById(R.id.title_imageview);
		mTitleImage.setImageResource(R.drawable.title_more);
		mHomeNavi = (ImageView) findViewById(R.id.navi_home);
		mvNavi = (ImageView) findViewById(R.id.navi_mv);
		yueListNavi = (ImageView) findViewById(R.id.navi_mvlist);
		vListNavi = (ImageView) findViewById(R.id.navi_vlist);
		moreNavi = (ImageView) findViewById(R.id.navi_more);
		moreNavi.setImageResource(R.drawable.bottom_more_sel);
		mSearchImage = (ImageView) findViewById(R.id.title_search);

		mHomeNavi.setOnClickListener(new MyOnClickListener());
		mvNavi.setOnClickListener(new MyOnClickListener());
		yueListNavi.setOnClickListener(new MyOnClickListener());
		vListNavi.setOnClickListener(new MyOnClickListener());
		moreNavi.setOnClickListener(new MyOnClickListener());
		mSearchImage.setOnClickListener(new MyOnClickListener());

		settingRL = (RelativeLayout) findViewById(R.id.more_relative1);
		feedbackRL = (RelativeLayout) findViewById(R.id.more_relative2);
		helpRL = (RelativeLayout) findViewById(R.id.more_relative3);
		aboutRL = (RelativeLayout) findViewById(R.id.more_relative4);
		accountRL = (RelativeLayout) findViewById(R.id.more_relative6);
		freeFlowRL = (RelativeLayout) findViewById(R.id.more_relative7);
		sharedRL = (RelativeLayout) findViewById(R.id.more_relative_shared);
		newUserRL = (RelativeLayout) findViewById(R.id.more_relative_newuser);
		pushRL = (RelativeLayout) findViewById(R.id.more_relative_push);
		checkRL = (RelativeLayout) findViewById(R.id.more_relative_checknew);

		settingIV = (ImageView) findViewById(R.id.more_image1);
		feedbackIV = (ImageView) findViewById(R.id.more_image2);
		helpIV = (ImageView) findViewById(R.id.more_image3);
		aboutIV = (ImageView) findViewById(R.id.more_image4);
		accountIV = (ImageView) findViewById(R.id.more_image6);
		sharedIV = (ImageView) findViewById(R.id.more_image_shared);

		settingTV = (TextView) findViewById(R.id.more_text1);
		feedbackTV = (TextView) findViewById(R.id.more_text2);
		helpTV = (TextView) findViewById(R.id.more_text3);
		aboutTV = (TextView) findViewById(R.id.more_text4);
		accountTV = (TextView) findViewById(R.id.more_text6);
		sharedTV = (TextView) findViewById(R.id.more_shared_text1);

		/**
		 * 添加touch效果
		 */
		settingRL.setOnTouchListener(new MyOnTouchLinstener());
		settingRL.setOnClickListener(new MyOnClickListener());
		feedbackRL.setOnTouchListener(new MyOnTouchLinstener());
		feedbackRL.setOnClickListener(new MyOnClickListener());
		helpRL.setOnTouchListener(new MyOnTouchLinstener());
		helpRL.setOnClickListener(new MyOnClickListener());
		aboutRL.setOnTouchListener(new MyOnTouchLinstener());
		aboutRL.setOnClickListener(new MyOnClickListener());
		accountRL.setOnTouchListener(new MyOnTouchLinstener());
		accountRL.setOnClickListener(new MyOnClickListener());
		freeFlowRL.setOnTouchListener(new MyOnTouchLinstener());
		freeFlowRL.setOnClickListener(new MyOnClickListener());
		sharedRL.setOnTouchListener(new MyOnTouchLinstener());
		sharedRL.setOnClickListener(new MyOnClickListener());
		newUserRL.setOnTouchListener(new MyOnTouchLinstener());
		newUserRL.setOnClickListener(new MyOnClickListener());
		pushRL.setOnTouchListener(new MyOnTouchLinstener());
		pushRL.setOnClickListener(new MyOnClickListener());
		checkRL.setOnTouchListener(new MyOnTouchLinstener());
		checkRL.setOnClickListener(new MyOnClickListener());
		/**
		 * 流量统计布局
		 */
		mOneLayout = (LinearLayout) findViewById(R.id.more_one_btnsel_layout1);
		mOneLayout.setVisibility(View.GONE);
		mTwoLayout = (LinearLayout) findViewById(R.id.more_one_btnsel_layout2);
		mTwoLayout.setVisibility(View.GONE);
		mThreeLayout = (LinearLayout) findViewById(R.id.more_two_btnsel_layout2);
		mThreeLayout.setVisibility(View.GONE);
		mFourLayout = (LinearLayout) findViewById(R.id.more_two_btnsel_layout3);
		mFourLayout.setVisibility(View.GONE);
		/**
		 * 是否更新标签
		 */
		mNewVersionBtn = (Button) findViewById(R.id.more_push_newversion_redicon_btn);
		if (Config.newVersionFlag) {
			mNewVersionBtn.setVisibility(View.VISIBLE);
		} else {
			mNewVersionBtn.setVisibility(View.GONE);
		}

		/**
		 * 数据加载框
		 */
		mLoadingDialog = ProgressDialog.show(this, "", getResources()
				.getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		this.mLoadingDialog.dismiss();
		this.mLoadingDialog.cancel();
	}

	/**
	 * <p>
	 * Title: initMyMusicView
	 * </p>
	 * <p>
	 * Description: 初始化 mymusic view
	 * </p>
	 */
	private void initMyMusicView() {
		mMyMusicBtn = (ImageButton) findViewById(R.id.title_mymusic_btn);
		mMyMusicBtn.setOnClickListener(new MyOnClickListener());
		mPopView = getLayoutInflater().inflate(R.layout.mymusic_pop, null);
		mPopWindow = new PopupWindow(mPopView, (int) getResources()
				.getDimension(R.dimen.mymusic_pop_weight),
				(int) getResources().getDimension(R.dimen.mymusic_pop_height),
				true);
		mPopView.setFocusableInTouchMode(true);
		mPopView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_MENU)) {
					if (mPopWindow != null) {
						if (mPopWindow.isShowing()) {
							mPopWindow.dismiss();
						} else {
							mPopWindow.showAsDropDown(mMyMusicBtn);
						}
					}
					flag = true;
				}
				return flag;
			}
		});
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

		mMyMusicPushBtn = (Button) findViewById(R.id.title_mymusic_push_redicon_btn);

		mHomePushBtn = (Button) findViewById(R.id.bottom_navi_push_redicon_home_btn);

		mVrankPushBtn = (Button) findViewById(R.id.bottom_navi_push_redicon_vrank_btn);

	}

	/**
	 * <p>
	 * Title: activityStartAndEnd
	 * </p>
	 * <p>
	 * Description:Activity的切换动画
	 * </p>
	 */
	public void activityStartAndEnd() {
		MoreActivity.this.overridePendingTransition(0, 0);
	}

	/**
	 * 检测更新，显示dialog
	 */
	private void showUpdateDialog(final UpdateEntity updateEntity) {
		mUpdateDialog = new YinyuetaiNoServiceDialog(this,
				R.style.InputDialogStyle, updateEntity.getMessage(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mUpdateDialog.dismiss();
						mUpdateDialog.cancel();
						mUpdateDialog = null;
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							int[] location = new int[2];
							Helper.DisplayToastAgain(getResources().getString(
									R.string.without_sdcard), location[1], 1);
						} else {
							/**
							 * 经过mHandler 交给服务下载
							 */
							Message msg = Message.obtain();
							msg.what = 3;
							msg.obj = updateEntity;
							mHandler.sendMessageDelayed(msg, 200);
						}
					}
				}, R.drawable.dialog_noservice_down_btn_selector,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mUpdateDialog.dismiss();
						mUpdateDialog.cancel();
						mUpdateDialog = null;
					}
				}, R.drawable.dialog_cancel_selector, 0,
				R.drawable.dialog_noservice_update_icon, getResources()
						.getString(R.string.check_new_version)
						+ updateEntity.getNewVersion());
		if (mUpdateDialog != null) {
			mUpdateDialog.show();
		}
	}

	/***
	 * 检查更新
	 */
	private class CheckUpdateTask extends AsyncTask<Integer, Integer, Integer> {
		private UpdateEntity updateEntity;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// 关闭loading框
			if (MoreActivity.this.mLoadingDialog != null) {
				MoreActivity.this.mLoadingDialog.dismiss();
				MoreActivity.this.mLoadingDialog.cancel();
			}
			switch (result) {
			case -1:
				/***
				 * 返回数据解析出错
				 */
				MoreActivity.this.mHandler.sendEmptyMessage(2);
				break;
			case -2:
				/***
				 * 连接不上服务器
				 */
				MoreActivity.this.mHandler.sendEmptyMessage(4);
				break;
			case 0:
				/***
				 * 当前版本是最新版本
				 */
				MoreActivity.this.mHandler.sendEmptyMessage(1);
				break;
			case 1:
				/***
				 * 有新版本号
				 */
				if (!MoreActivity.this.isFinishing()) {
					showUpdateDialog(this.updateEntity);
				}
				mNewVersionBtn.setVisibility(View.VISIBLE);
				Config.newVersionFlag = true;
				break;
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			String jsonStr = "";
			Gson gson = new Gson();
			try {
				String url = UrlHelper.getUrl(new ParamModel(
						"/common/app_version.json?"));
				int reTryNum = 0;
				do {
					jsonStr = getJsonResult(url);
				} while (("ERROR_CON".equals(jsonStr))
						&& (++reTryNum <= 1));
				if ("ERROR_CON".equals(jsonStr)) {
					return -2;
				}

				// 取得更新动作
				UpdateEntity update = gson
						.fromJson(jsonStr, UpdateEntity.class);
				if (update.getCurrentVersion().equals(update.getNewVersion())) {
					// "当前版本是最新版本";
					return 0;
				} else {
					// 获取新版本信息
					updateEntity = update;
					return 1;
				}
			} catch (JsonSyntaxException e) {
				try {
					mErrorEntity = gson.fromJson(jsonStr, ErrorEntity.class);
				} catch (Exception e2) {
					mErrorEntity = null;
					LogUtil.e(jsonStr);
					e.printStackTrace();
				}
			} catch (Exception e) {
				try {
					mErrorEntity = gson.fromJson(jsonStr, ErrorEntity.class);
				} catch (Exception e2) {
					mErrorEntity = null;
					LogUtil.e(jsonStr);
					e.printStackTrace();
				}
			}
			return -1;
		}
	}

	/**
	 * 退出确认对话框
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.is_quit));
		builder.setCancelable(true);
		builder.setTitle(getResources().getString(R.string.point));
		builder.setPositiveButton(getResources().getString(R.string.commit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						alert.dismiss();
						MoreActivity.this.finish();
						CustomApplication.getMyApplication().exit();
					}
				});

		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						alert.dismiss();
						dialog.cancel();
					}
				});

		alert = builder.create();
		if (alert.isShowing() == false) {
			alert.show();
		}
	}

	/**
	 * <p>
	 * Title: onStart
	 * </p>
	 * <p>
	 * Description:
	 * </p>
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}

		freeFlowRL.setVisibility(View.VISIBLE);
		if (!Helper.isNetChange(this)) {
			Helper.showFreeDialog(this);
		}

		mMyMusicPushBtn.setVisibility(View.GONE);
		mPopPushBtn.setVisibility(View.GONE);
	}

	/**
	 * <p>
	 * Title: onResume
	 * </p>
	 * <p>
	 * Description:
	 * </p>
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {

		}
	}

	/**
	 * <p>
	 * Title: onPause
	 * </p>
	 * <p>
	 * Description:
	 * </p>
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPause(this);
		} catch (Exception e2) {

		}
		if(Helper.getFreeFlowStatusDialog()!= null){
			Helper.getFreeFlowStatusDialog().dismiss();
			Helper.getFreeFlowStatusDialog().cancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * <p>
	 * Title: onKeyDown
	 * </p>
	 * <p>
	 * Description:
	 * </p>
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// 退出
			if (mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			} else {
				this.dialog();
			}
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// HOME键直接消费
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mPopWindow != null) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				} else {
					mPopWindow.showAsDropDown(mMyMusicBtn);
				}
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * 连接网页获取json数据
	 */
	private String getJsonResult(String url) {
		LogUtil.LogMessage(TAG, "start     getJsonResult    ");
		BufferedReader mBufferedReader = null;
		InputStream mInputStream = null;
		org.apache.http.HttpResponse mHttpResponse;
		StringBuilder mStringBuilder = new StringBuilder();

		LogUtil.LogMessage(TAG, "start     getJsonResult   url= " + url);
		HttpClient mHttpClient = CustomHttpClient.getHttpClient();
		HttpGet mHttpGet;
		String as = DeviceInfoUtils.getAs();
		if ((!as.equals(Constants.NETWORK_TYPE_WIFI))
				&& (!(as.equals(Constants.NETWORK_TYPE_NONE)))) {
			String proxyHost = Proxy.getDefaultHost();
			int pPort = Proxy.getDefaultPort();
			if (!StringUtils.isEmpty(proxyHost)) {
				HttpHost proxy = new HttpHost(proxyHost, pPort);
				mHttpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}
		try {
			mHttpGet = new HttpGet(url);
			LogUtil.LogMessage(TAG, "start     getJsonResult   get ");
			mHttpGet.addHeader("Connection", "Keep-Alive");
			mHttpGet.addHeader("Accept-Encoding", "gzip");
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
			mHttpGet.setParams(httpParameters);
			LogUtil.LogMessage(TAG, "start     getJsonResult   connection   begin");
			mHttpResponse = mHttpClient.execute(mHttpGet);
			LogUtil.LogMessage(TAG, "start     getJsonResult   connection   over");
			int statusCode = mHttpResponse.getStatusLine().getStatusCode();
			LogUtil.LogMessage(TAG,
					"start     getJsonResult   connection   statusCode="
							+ statusCode);
			HttpEntity mHttpEntity = mHttpResponse.getEntity();
			LogUtil.LogMessage(TAG,
					"start     getJsonResult   connection   httpEntity"
							+ mHttpEntity.toString());
			mInputStream = mHttpEntity.getContent();
			if (mHttpEntity.getContentEncoding() != null) {
				if (mHttpEntity.getContentEncoding().getValue().contains("gzip")) {
					LogUtil.LogMessage(TAG,
							"start     getJsonResult   connection   gzip");
					mInputStream = new GZIPInputStream(mInputStream);
				}
			}
			mBufferedReader = new BufferedReader(new InputStreamReader(
					mInputStream, "UTF-8"), 16);
			String line = "";
			while ((line = mBufferedReader.readLine()) != null)
				mStringBuilder.append(line);
		} catch (Exception e) {
			LogUtil.LogMessage(TAG, "start     getJsonResult  error="
					+ e.toString());
			return "ERROR_CON";
		} finally {
			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mBufferedReader != null) {
				try {
					mBufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return mStringBuilder.toString();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Helper.DisplayToastAgain("已是最新版本", 0, 1);
				break;
			case 4:
				Helper.DisplayToastAgain(MoreActivity.this.getResources()
						.getString(R.string.account_nonet), 0, 1);
				break;
			case 2:
				String desc = "";
				if (mErrorEntity != null) {
					desc = mErrorEntity.getDisplay_message();
				} else {
					return;
				}
				mErrorDialog = new YinyuetaiDialog(MoreActivity.this,
						R.style.InputDialogStyle, MoreActivity.this
								.getResources().getString(
										R.string.playhistory_dialog_title), 0,
						desc, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mErrorDialog.dismiss();
								mErrorDialog.cancel();
								mErrorDialog = null;
							}
						}, R.drawable.dialog_input_commit_selector,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mErrorDialog.dismiss();
								mErrorDialog.cancel();
								mErrorDialog = null;
							}
						}, R.drawable.dialog_cancel_selector,
						View.GONE);
				if (!mErrorDialog.isShowing()) {
					mErrorDialog.show();
				}
				break;
			case 3:
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_APK);
					msgs.obj = msg.obj;
					msgs.arg2 = 31;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 250:
				if (!StringUtils.isEmpty(DataManager.getInstance()
						.getNotificationUnreadCount())
						&& !"0".equals(DataManager.getInstance()
								.getNotificationUnreadCount())) {
					mMyMusicPushBtn.setVisibility(View.VISIBLE);
					mPopPushBtn.setVisibility(View.VISIBLE);
					if (Integer.parseInt(DataManager.getInstance()
							.getNotificationUnreadCount()) > 50) {
						mPopPushBtn.setText("N");
						mMyMusicPushBtn.setText("N");
					} else {
						mPopPushBtn.setText(DataManager.getInstance()
								.getNotificationUnreadCount());
						mMyMusicPushBtn.setText(DataManager.getInstance()
								.getNotificationUnreadCount());
					}
				} else {
					mMyMusicPushBtn.setVisibility(View.GONE);
					mMyMusicPushBtn.setText("");
					mPopPushBtn.setVisibility(View.GONE);
					mPopPushBtn.setText("");
				}
				if (DataManager.getInstance().getHomeUnreadCount() == 0) {
					mHomePushBtn.setVisibility(View.GONE);
					mHomePushBtn.setText("");
				} else {
					mHomePushBtn.setVisibility(View.VISIBLE);
					if (DataManager.getInstance().getHomeUnreadCount() > 10) {
						mHomePushBtn.setText("N");
					} else {
						mHomePushBtn.setText(""
								+ DataManager.getInstance()
										.getHomeUnreadCount());
					}
				}

				if (!DataManager.getInstance().isHasNew()) {
					mVrankPushBtn.setVisibility(View.GONE);
					mVrankPushBtn.setText("");
				} else {
					mVrankPushBtn.setVisibility(View.VISIBLE);
					mVrankPushBtn.setText("new");
				}
				break;
			
			}
		}
	};

	/**
	 * <p>
	 * Title: onDestroy
	 * </p>
	 * <p>
	 * Description: 解绑服务并释放资源
	 * </p>
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unbindService(this.mMyServiceConnection);
		Helper.unbindDrawables(this.findViewById(R.id.more_activity_view));
		System.gc();
	}

	private class MyOnTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.more_relative1:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					settingRL.setBackgroundResource(R.drawable.more_first_bg_three_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					settingRL
							.setBackgroundResource(R.drawable.more_first_bg_three);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					settingRL
							.setBackgroundResource(R.drawable.more_first_bg_three);
				}
				break;
			case R.id.more_relative2:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					feedbackRL
							.setBackgroundResource(R.drawable.more_first_bg_one_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					feedbackRL.setBackgroundResource(R.drawable.more_first_bg_one);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					feedbackRL.setBackgroundResource(R.drawable.more_first_bg_one);
				}
				break;
			case R.id.more_relative3:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					helpRL.setBackgroundResource(R.drawable.more_first_bg_two_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					helpRL.setBackgroundResource(R.drawable.more_first_bg_two);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					helpRL.setBackgroundResource(R.drawable.more_first_bg_two);
				}
				break;
			case R.id.more_relative_checknew:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					checkRL.setBackgroundResource(R.drawable.more_first_bg_two_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					checkRL.setBackgroundResource(R.drawable.more_first_bg_two);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					checkRL.setBackgroundResource(R.drawable.more_first_bg_two);
				}
				break;
			case R.id.more_relative4:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					aboutRL.setBackgroundResource(R.drawable.more_first_bg_three_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					aboutRL.setBackgroundResource(R.drawable.more_first_bg_three);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					aboutRL.setBackgroundResource(R.drawable.more_first_bg_three);
				}
				break;
			case R.id.more_relative6:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mOneLayout.setVisibility(View.VISIBLE);
					mTwoLayout.setVisibility(View.VISIBLE);
					accountRL
							.setBackgroundResource(R.drawable.more_first_bg_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mOneLayout.setVisibility(View.GONE);
					mTwoLayout.setVisibility(View.GONE);
					accountRL.setBackgroundResource(R.drawable.more_first_bg);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					mOneLayout.setVisibility(View.GONE);
					mTwoLayout.setVisibility(View.GONE);
					accountRL.setBackgroundResource(R.drawable.more_first_bg);
				}
				break;
			case R.id.more_relative7:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mThreeLayout.setVisibility(View.VISIBLE);
					mFourLayout.setVisibility(View.VISIBLE);
					freeFlowRL
							.setBackgroundResource(R.drawable.more_first_bg_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mThreeLayout.setVisibility(View.GONE);
					mFourLayout.setVisibility(View.GONE);
					freeFlowRL.setBackgroundResource(R.drawable.more_first_bg);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					mThreeLayout.setVisibility(View.GONE);
					mFourLayout.setVisibility(View.GONE);
					freeFlowRL.setBackgroundResource(R.drawable.more_first_bg);
				}
				break;
			case R.id.more_relative_shared:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sharedRL.setBackgroundResource(R.drawable.more_first_bg_one_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					sharedRL.setBackgroundResource(R.drawable.more_first_bg_one);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					sharedRL.setBackgroundResource(R.drawable.more_first_bg_one);
				}
				break;
			case R.id.more_relative_newuser:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					newUserRL.setBackgroundResource(R.drawable.more_first_bg_two_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					newUserRL.setBackgroundResource(R.drawable.more_first_bg_two);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					newUserRL.setBackgroundResource(R.drawable.more_first_bg_two);
				}
				break;
			case R.id.more_relative_push:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pushRL.setBackgroundResource(R.drawable.more_first_bg_three_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					pushRL.setBackgroundResource(R.drawable.more_first_bg_three);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					pushRL.setBackgroundResource(R.drawable.more_first_bg_three);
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
					mMmText_artist.setTextColor(getResources().getColor(R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_download:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_mvd.setBackgroundResource(R.drawable.mymusic_btn_two_sel);
					mMmImage_mvd.setBackgroundResource(R.drawable.mymusic_btn_down_sel);
					mMmText_mvd.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_mvd.setBackgroundResource(0);
					mMmImage_mvd.setBackgroundResource(R.drawable.mymusic_btn_down);
					mMmText_mvd.setTextColor(getResources().getColor(R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_myylist:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_yList.setBackgroundResource(R.drawable.mymusic_btn_two_sel);
					mMmImage_yList.setBackgroundResource(R.drawable.mymusic_btn_mymusic_sel);
					mMmText_yList.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_yList.setBackgroundResource(0);
					mMmImage_yList.setBackgroundResource(R.drawable.mymusic_btn_mymusic);
					mMmText_yList.setTextColor(getResources().getColor(R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_collectionmv:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_mvc.setBackgroundResource(R.drawable.mymusic_btn_two_sel);
					mMmImage_mvc.setBackgroundResource(R.drawable.mymusic_btn_collectionmv_sel);
					mMmText_mvc.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_mvc.setBackgroundResource(0);
					mMmImage_mvc.setBackgroundResource(R.drawable.mymusic_btn_collectionmv);
					mMmText_mvc.setTextColor(getResources().getColor(R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_collectionylist:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_ylistc.setBackgroundResource(R.drawable.mymusic_btn_two_sel);
					mMmImage_ylistc.setBackgroundResource(R.drawable.mymusic_btn_collectionyuelist_sel);
					mMmText_ylistc.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_ylistc.setBackgroundResource(0);
					mMmImage_ylistc.setBackgroundResource(R.drawable.mymusic_btn_collectionyuelist);
					mMmText_ylistc.setTextColor(getResources().getColor(R.color.mymusic_gray));
				}
				break;
			case R.id.mymusic_list_linear_history:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMmLinear_history.setBackgroundResource(R.drawable.mymusic_btn_three_sel);
					mMmImage_history.setBackgroundResource(R.drawable.mymusic_btn_histroy_sel);
					mMmText_history.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMmLinear_history.setBackgroundResource(0);
					mMmImage_history.setBackgroundResource(R.drawable.mymusic_btn_histroy);
					mMmText_history.setTextColor(getResources().getColor(R.color.mymusic_gray));
				}
				break;
			default:
				break;
			}
			return false;
		}

	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.equals(mHomeNavi)) {
				try {
					MobclickAgent.onEvent(CustomApplication
							.getMyApplication(), "TabBar_Change", "首页");
				} catch (Exception e) {

				}
				Intent mIntent = new Intent();
				mIntent.setClass(MoreActivity.this, HomeActivity.class);
				MoreActivity.this.startActivity(mIntent);
				activityStartAndEnd();
				MoreActivity.this.finish();
			} else if (v.equals(mvNavi)) {
				try {
					MobclickAgent.onEvent(CustomApplication
							.getMyApplication(), "TabBar_Change", "MV列表");
				} catch (Exception e) {

				}
				Intent mIntent = new Intent();
				mIntent.setClass(MoreActivity.this, MvListActivity.class);
				MoreActivity.this.startActivity(mIntent);
				activityStartAndEnd();
				MoreActivity.this.finish();
			} else if (v.equals(yueListNavi)) {
				try {
					MobclickAgent.onEvent(CustomApplication
							.getMyApplication(), "TabBar_Change", "悦单列表");
				} catch (Exception e) {

				}
				Intent mIntent = new Intent();
				mIntent.setClass(MoreActivity.this, YueListActivity.class);
				MoreActivity.this.startActivity(mIntent);
				activityStartAndEnd();
				MoreActivity.this.finish();
			} else if (v.equals(vListNavi)) {
				try {
					MobclickAgent.onEvent(CustomApplication
							.getMyApplication(), "TabBar_Change", "V榜列表");
				} catch (Exception e) {

				}
				Intent mIntent = new Intent();
				mIntent.setClass(MoreActivity.this, VRankActivity.class);
				MoreActivity.this.startActivity(mIntent);
				activityStartAndEnd();
				MoreActivity.this.finish();
			} else if (v.equals(moreNavi)) {
				// 当前已在更多界面
			} else if (v.equals(mSearchImage)) {
				try {
					MobclickAgent.onEvent(CustomApplication
							.getMyApplication(), "To_Search", "更多");
				} catch (Exception e) {
				}
				Intent mIntent = new Intent();
				mIntent.setClass(MoreActivity.this, SearchActivity.class);
				mIntent.putExtra("searchtype", "search_type_mv");
				MoreActivity.this.startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(settingRL)) {
				Intent mIntent = new Intent();
				mIntent.setClass(MoreActivity.this, NetSetActivity.class);
				MoreActivity.this.startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(feedbackRL)) {
				Intent mIntent = new Intent();
				mIntent.setClass(MoreActivity.this, FeedBackActivity.class);
				MoreActivity.this.startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(newUserRL)) {
				Intent mIntent = new Intent();
				mIntent.setClass(MoreActivity.this, UserActivity.class);
				MoreActivity.this.startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(helpRL)) {
				Intent mIntent = new Intent();
				mIntent.setClass(MoreActivity.this, HelpActivity.class);
				MoreActivity.this.startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(aboutRL)) {
				Intent mIntent = new Intent();
				mIntent.setClass(MoreActivity.this, AboutActivity.class);
				MoreActivity.this.startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(pushRL)) {
				Intent mIntent = new Intent();
				mIntent.setClass(MoreActivity.this, PushActivity.class);
				MoreActivity.this.startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(checkRL)) {
				/**
				 * 检查更新
				 * */
				MoreActivity.this.mLoadingDialog.show();
				CheckUpdateTask mCheckUpdateTask = new CheckUpdateTask();
				mCheckUpdateTask.execute(0);
			} else if (v.equals(sharedRL)) {
				Intent mIntent = new Intent();
				mIntent.setClass(MoreActivity.this, SharedActivity.class);
				MoreActivity.this.startActivity(mIntent);
				activityStartAndEnd();
			} else if (v.equals(accountRL)) {
				if (StringUtils.isEmpty(Config.getUsername())) {
					Intent mIntent = new Intent();
					mIntent.setClass(MoreActivity.this,
							AccountActivity.class);
					mIntent.putExtra("status", "more");
					MoreActivity.this.startActivity(mIntent);
					MoreActivity.this.overridePendingTransition(
							R.anim.push_left_in, 0);
				} else {
					Intent mIntent = new Intent();
					mIntent.setClass(MoreActivity.this,
							AccountSetActivity.class);
					mIntent.putExtra("status", "more");
					MoreActivity.this.startActivity(mIntent);
					MoreActivity.this.overridePendingTransition(
							R.anim.push_left_in, 0);
				}
			} else if (v.equals(freeFlowRL)) {
				// 进入
				Intent mIntent = new Intent();
				mIntent.setClass(MoreActivity.this,
						TrafficTotalActivity.class);
				MoreActivity.this.startActivity(mIntent);
				MoreActivity.this.overridePendingTransition(
						R.anim.push_left_in, 0);
				Config.FREEFLOW_COME_ACTIVITY = "MoreActivity";
			} else if (v.equals(mMyMusicBtn)) {
				try {
					MobclickAgent.onEvent(CustomApplication
							.getMyApplication(), "To_MyMusic", "更多");
				} catch (Exception e) {
				}
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				} else {
					mPopWindow.showAsDropDown(mMyMusicBtn);
				}
			}else if (v.equals(mMmLinear_artist)) {
				Intent mIntent = new Intent();
				mIntent.setClass(MoreActivity.this,
						MySubscribeMVActivity.class);
				MoreActivity.this.startActivity(mIntent);
				activityStartAndEnd();
			}else if (v.equals(mMmLinear_yList)) {
				if (StringUtils.isEmpty(Config.getUsername())) {
					Intent mIntent = new Intent();
					mIntent.setClass(MoreActivity.this,
							AccountActivity.class);
					mIntent.putExtra("status", "myyuelist");
					MoreActivity.this.startActivity(mIntent);
					MoreActivity.this.overridePendingTransition(
							R.anim.push_up_in, 0);
				} else {
					Intent mIntent = new Intent();
					mIntent.setClass(MoreActivity.this,
							MyYueListActivity.class);
					MoreActivity.this.startActivity(mIntent);
					activityStartAndEnd();
				}
			}else if (v.equals(mMmLinear_mvc)) {
				if (StringUtils.isEmpty(Config.getUsername())) {
					Intent mIntent = new Intent();
					mIntent.setClass(MoreActivity.this,
							AccountActivity.class);
					mIntent.putExtra("status",
							"mvcollection");
					MoreActivity.this.startActivity(mIntent);
					MoreActivity.this.overridePendingTransition(
							R.anim.push_up_in, 0);
				} else {
					Intent mIntent = new Intent();
					mIntent.setClass(MoreActivity.this,
							MvCollectionActivity.class);
					MoreActivity.this.startActivity(mIntent);
					activityStartAndEnd();
				}
			}else if (v.equals(mMmLinear_ylistc)) {
				if (StringUtils.isEmpty(Config.getUsername())) {
					Intent mIntent = new Intent();
					mIntent.setClass(MoreActivity.this,
							AccountActivity.class);
					mIntent.putExtra("status",
							"ylistcollection");
					MoreActivity.this.startActivity(mIntent);
					MoreActivity.this.overridePendingTransition(
							R.anim.push_up_in, 0);
				} else {
					Intent mIntent = new Intent();
					mIntent.setClass(MoreActivity.this,
							YlistCollectionActivity.class);
					MoreActivity.this.startActivity(mIntent);
					activityStartAndEnd();
				}
			}else if (v.equals(mMmLinear_mvd)) {
				Intent mIntent = new Intent();
				mIntent.setClass(MoreActivity.this,
						MvDownloadActivity.class);
				MoreActivity.this.startActivity(mIntent);
				activityStartAndEnd();
			}else if (v.equals(mMmLinear_history)) {
				Intent mIntent = new Intent();
				mIntent.setClass(MoreActivity.this,
						PlayHistoryActivity.class);
				MoreActivity.this.startActivity(mIntent);
				activityStartAndEnd();
			}
		}
	}

	/**
	 * 服务连接 和服务断开连接管理类
	 * 
	 */
	private class MyServiceConnection implements ServiceConnection {
		/**
		 * 服务连接
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				mService = new Messenger(service);

				/***
				 * 向服务注册当前客户端的Messenger
				 */
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				msg.arg2 = 31;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 服务断开连接
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

	}

	/**
	 * 从服务中发过来的消息
	 * 
	 * @ClassName: IncomingHandler
	 * 
	 */
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case YinyuetaiService.MSG_REGISTER_OK:
				break;
			}
		}
	}

}
