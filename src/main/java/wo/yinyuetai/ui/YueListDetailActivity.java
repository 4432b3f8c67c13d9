package wo.yinyuetai.ui;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.MsgEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.data.YplayListEntity;
import wo.yinyuetai.ui.adapter.YListDetailAdapter;
import wo.yinyuetai.utils.AddYListPopUtil;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;

/**
 * 悦单详情：标题、MV数和其中的MV，点播放按钮从第一个播放；底部收藏悦单
 */
public class YueListDetailActivity extends Activity {
	private String yplId;
	private String addVideoId;// 要加入悦单的MV
	private TextView mTitleText;
	private TextView mCountText;
	private ListView mVideoList;
	private View mNoNetworkLayout;
	private final List<VideoEntity> mVideos = new ArrayList<VideoEntity>();
	private Messenger mService;
	private final Messenger mMessenger = new Messenger(new IncomingHandler());
	/**
	 * 加入悦单弹出框的消息：10 新建悦单，11 加入悦单
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				send(YinyuetaiService.MSG_NEW_MYPL, msg.obj);
			} else if (msg.what == 11) {
				send(YinyuetaiService.MSG_ADDTO_MYPL, msg.obj);
			}
		}
	};
	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = new Messenger(service);
			send(YinyuetaiService.MSG_REGISTER_CLIENT, null);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ylistdetail);
		yplId = getIntent().getStringExtra("yplId");
		mTitleText = (TextView) findViewById(R.id.ylistdetail_title_textview);
		mCountText = (TextView) findViewById(R.id.ylistdetail_count_textview);
		mVideoList = (ListView) findViewById(R.id.ylist_detail_listView1);
		mNoNetworkLayout = findViewById(R.id.ylistdetail_nonetwork_relativelayout);
		mNoNetworkLayout.setVisibility(View.GONE);
		View.OnClickListener listener = new MyOnClickListener();
		findViewById(R.id.ylistdetail_playvideo_imageView6).setOnClickListener(listener);
		findViewById(R.id.navi_ylistdetail_collection).setOnClickListener(listener);
		findViewById(R.id.navi_ylistdetail_shared).setOnClickListener(listener);
		findViewById(R.id.no_network_try).setOnClickListener(listener);
		findViewById(R.id.title_return_btn).setOnClickListener(listener);
		bindService(new Intent(this, YinyuetaiService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	private void send(int what, Object obj) {
		if (mService == null) {
			return;
		}
		Message msg = Message.obtain(null, what);
		msg.obj = obj;
		msg.arg2 = Constants.MSG_CLIENT_CODE_YPLDETAIL;
		msg.replyTo = mMessenger;
		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ylistdetail_playvideo_imageView6:
				Intent intent = new Intent(YueListDetailActivity.this, VideoPlayerActivity.class);
				intent.putExtra("yplId", yplId);
				startActivity(intent);
				break;
			case R.id.navi_ylistdetail_collection:
				if (StringUtils.isEmpty(Config.getUsername())) {
					Intent account = new Intent(YueListDetailActivity.this, AccountActivity.class);
					account.putExtra("anim", "other");
					startActivity(account);
					JumpToAccount();
				} else {
					List<String> ids = new ArrayList<String>();
					ids.add(yplId);
					send(YinyuetaiService.MSG_DETAIL_YLISTC, ids);
				}
				break;
			case R.id.navi_ylistdetail_shared:
				YplayListEntity shared = DataManager.getInstance().getYplDetailMap().get(yplId);
				if (shared != null && !mVideos.isEmpty()) {
					SharedActivity.showTargets(YueListDetailActivity.this, v, getString(
							R.string.shared_ylist_dialog_content, shared.getTitle(), mVideos.get(0).getUrl()),
							mVideos.get(0).getUrl(), shared.getTitle(), shared.getThumbnailPic());
				}
				break;
			case R.id.no_network_try:
				mNoNetworkLayout.setVisibility(View.GONE);
				send(YinyuetaiService.MSG_GET_CONTENT, new ParamModel("/playlist/show.json?", yplId));
				break;
			case R.id.title_return_btn:
				finish();
				break;
			default:
				break;
			}
		}
	}

	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case YinyuetaiService.MSG_REGISTER_OK:
				send(YinyuetaiService.MSG_GET_CONTENT, new ParamModel("/playlist/show.json?", yplId));
				break;
			case YinyuetaiService.MSG_SET_CONTENT:
				YplayListEntity ypl = DataManager.getInstance().getYplDetailMap().get(yplId);
				mTitleText.setText(ypl.getTitle());
				mCountText.setText(String.valueOf(ypl.getVideoCount()));
				mVideos.clear();
				mVideos.addAll(ypl.getVideos());
				mVideoList.setAdapter(new YListDetailAdapter(YueListDetailActivity.this, mVideos, yplId));
				break;
			case YinyuetaiService.MSG_UPDATE_THUMB:
				if (mVideoList.getAdapter() != null) {
					((YListDetailAdapter) mVideoList.getAdapter()).notifyDataSetChanged();
				}
				break;
			case YinyuetaiService.MSG_DETAIL_YLISTC:
			case YinyuetaiService.MSG_NEW_MYPL:
			case YinyuetaiService.MSG_ADDTO_MYPL:
				MsgEntity result = (MsgEntity) msg.obj;
				if (result.isSuccess()) {
					Helper.DisplayToastNew(result.getMessage(), 0, 1);
				} else {
					Helper.DisplayToastAgain(result.getMessage(), 0, 1);
				}
				break;
			case 55:// 我的悦单已取回，显示加入悦单
				new AddYListPopUtil(YueListDetailActivity.this, addVideoId, mHandler).addYListPop(mVideoList);
				break;
			case 403:
				ErrorEntity error = DataManager.getInstance().getErrorEntity();
				if (error != null) {
					Helper.DisplayToastAgain(error.getDisplay_message(), 0, 1);
				}
				break;
			case YinyuetaiService.MSG_NETWORK_EXCEPTION:
				mNoNetworkLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	public void JumpToAccount() {
		overridePendingTransition(R.anim.push_up_in, 0);
	}

	/**
	 * 先取回我的悦单，再显示加入悦单
	 */
	public void showYPlayPop(String videoId, int yLocation) {
		addVideoId = videoId;
		send(55, new ParamModel("/playlist/me.json?", 0, 20, Config.getAccess_token()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(mConnection);
	}
}
