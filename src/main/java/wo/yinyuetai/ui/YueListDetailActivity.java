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

import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.data.YplayListEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.ui.adapter.YListDetailAdapter;
import wo.yinyuetai.utils.AddYListPopUtil;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;

/**
 * 悦单详情：标题、MV数和其中的MV，点播放按钮从第一个播放
 */
public class YueListDetailActivity extends Activity {
	private String yplId;
	private String addVideoId;// 要加入悦单的MV
	private TextView mTitleText;
	private TextView mCountText;
	private ListView mVideoList;
	private final List<VideoEntity> mVideos = new ArrayList<VideoEntity>();
	private Messenger mService;
	private final Handler mHandler = new IncomingHandler();
	private final Messenger mMessenger = new Messenger(mHandler);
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
		findViewById(R.id.ylistdetail_playvideo_imageView6).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YueListDetailActivity.this, VideoPlayerActivity.class);
				intent.putExtra("yplId", yplId);
				startActivity(intent);
			}
		});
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
			case 10:// 新建悦单
				send(50, msg.obj);
				break;
			case 11:// 加入悦单
				send(52, msg.obj);
				break;
			case 55:// 我的悦单已取回，显示加入悦单
				new AddYListPopUtil(YueListDetailActivity.this, addVideoId, mHandler).addYListPop(mVideoList);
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
