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
import wo.yinyuetai.ui.adapter.RelateListAdapter;
import wo.yinyuetai.utils.AddYListPopUtil;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;

/**
 * MV详情：标题、艺人、描述和相关MV，点海报播放
 */
public class MvDetailActivity extends Activity {
	private String videoId;
	private String addVideoId;// 要加入悦单的MV
	private TextView mTitleText;
	private TextView mArtistText;
	private TextView mDescriptionText;
	private ListView mRelatedList;
	private final List<VideoEntity> mRelatedVideos = new ArrayList<VideoEntity>();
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
		setContentView(R.layout.mvdetail);
		videoId = getIntent().getStringExtra("videoId");
		mTitleText = (TextView) findViewById(R.id.mvdetail_title_textview);
		mArtistText = (TextView) findViewById(R.id.mvdetail_artistname_textview);
		mDescriptionText = (TextView) findViewById(R.id.mvdetail_description_textview);
		mRelatedList = (ListView) findViewById(R.id.mvdetail_related_listView1);
		findViewById(R.id.mvdetail_bigplayvideo_imageview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MvDetailActivity.this, VideoPlayerActivity.class);
				intent.putExtra("videoId", videoId);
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
		msg.arg2 = Constants.MSG_CLIENT_CODE_MVDETAIL;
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
				send(YinyuetaiService.MSG_GET_VIDEO_SHOW, videoId);
				break;
			case YinyuetaiService.MSG_GET_VIDEO_SHOW:
				VideoEntity video = (VideoEntity) msg.obj;
				mTitleText.setText(video.getTitle());
				mArtistText.setText(video.getArtistName());
				mDescriptionText.setText(video.getDescription());
				mRelatedVideos.clear();
				if (video.getRelatedVideos() != null) {
					mRelatedVideos.addAll(video.getRelatedVideos());
				}
				mRelatedList.setAdapter(new RelateListAdapter(MvDetailActivity.this, mRelatedVideos));
				break;
			case 10:// 新建悦单
				send(50, msg.obj);
				break;
			case 11:// 加入悦单
				send(52, msg.obj);
				break;
			case 55:// 我的悦单已取回，显示加入悦单
				new AddYListPopUtil(MvDetailActivity.this, addVideoId, mHandler).addYListPop(mRelatedList);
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
