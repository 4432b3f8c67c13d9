package wo.yinyuetai.videoplayer;

import java.io.File;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.VideoView;

import wo.yinyuetai.data.PlayTimeParam;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;

/**
 * 播放器：播放一个MV（videoId），或下载到SD卡上的MV（videoId + downloadtype）。
 * 视频信息向服务要（消息86），开始播放时记入播放历史（消息40）。
 */
public class VideoPlayerActivity extends Activity {
	private String videoId;
	private String downloadType;// 不为null时播放本地文件
	private VideoView mVideoView;
	private View mLoadingView;
	private PopupWindow mDefinitionPopWindow;// 清晰度
	private PopupWindow mPopWindow;// 播放顺序
	private PopupWindow mSharePopWindow;// 分享
	private Messenger mService;
	private final Messenger mMessenger = new Messenger(new IncomingHandler());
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
		setContentView(R.layout.videoplayer);
		videoId = getIntent().getStringExtra("videoId");
		downloadType = getIntent().getStringExtra("downloadtype");
		mLoadingView = findViewById(R.id.videoplayer_loading_all);
		mVideoView = new VideoView(this);
		((ViewGroup) findViewById(R.id.videoplayer_activity_view)).addView(mVideoView, 0,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		findViewById(R.id.videoplayer_loading_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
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
		msg.arg2 = Constants.MSG_CLIENT_CODE_PLAYER;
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
				if (isLocalVideo()) {
					VideoEntity video = DataManager.getInstance().getVideoDownloadMap().get(videoId);
					String name = StringUtils.encode(video.getTitle() + "-" + video.getArtistName());
					play(Uri.fromFile(new File(Config.VIDEO_LOAD_PATH + name + Helper.getSuffix(downloadType) + ".mp4")));
				} else {
					send(YinyuetaiService.MSG_GET_VIDEO_SHOW, videoId);
				}
				break;
			case YinyuetaiService.MSG_GET_VIDEO_SHOW:
				VideoEntity video = (VideoEntity) msg.obj;
				play(Uri.parse(Helper.getUrl(Config.getDefinitionStatus(), video)));
				break;
			default:
				break;
			}
		}
	}

	private void play(Uri uri) {
		mVideoView.setVideoURI(uri);
		mVideoView.start();
		mLoadingView.setVisibility(View.GONE);
		send(YinyuetaiService.MSG_ADD_PLAYHIS, videoId);
	}

	public void hideDefinitionPopWindow() {
		dismiss(mDefinitionPopWindow);
	}

	public void hidePopWindow() {
		dismiss(mPopWindow);
	}

	public void hideSharePopWindow() {
		dismiss(mSharePopWindow);
	}

	private void dismiss(PopupWindow window) {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
	}

	public boolean isLoadingVisible() {
		return mLoadingView.getVisibility() == View.VISIBLE;
	}

	public boolean isLocalVideo() {
		return downloadType != null;
	}

	/**
	 * 播放到统计点（VideoController的消息what）时，把播放进度交给服务统计（消息522）
	 */
	public void sendToPlayTimeMsg(int what, float progress) {
		send(YinyuetaiService.MSG_PLAY_MV_TIME, new PlayTimeParam(videoId, null, "POST", progress));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView.stopPlayback();
		unbindService(mConnection);
	}
}
