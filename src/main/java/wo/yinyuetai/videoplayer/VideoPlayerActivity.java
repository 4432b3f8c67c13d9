/*
 * The activity binds to the service and does nothing until MSG_REGISTER_OK, then asks for a single
 * video or a playlist, or reads a downloaded entry straight from DataManager. Each reply fills
 * mPlayList, and mPlayList plus mCurrent are the shared state that the controller buttons, the
 * gallery, the completion callback and the play-order choice all move. playCurrent is the single
 * place that loads a video: it builds a file or network URI, requests statistic points for online
 * videos and records play history. Later replies read their data from DataManager maps keyed by
 * the current video id or listId.
 */
package wo.yinyuetai.videoplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import wo.yinyuetai.data.MsgEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.PlayTimeEntity;
import wo.yinyuetai.data.PlayTimeParam;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.YplayListEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.ui.AccountActivity;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.ui.ServiceClientActivity;
import wo.yinyuetai.ui.SharedActivity;
import wo.yinyuetai.ui.adapter.MediaGalleryAdapter;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;

/**
 * 播放器：播放一个MV（videoId）、一个悦单（yplId 或 myYplId，从 position 开始），
 * 或下载到SD卡上的MV（videoId + downloadtype）。视频信息向服务要，播放记入播放历史（消息40），
 * 播放进度按服务给的统计点上报（消息522）。悦单按播放顺序一个接一个地播放。
 */
public class VideoPlayerActivity extends ServiceClientActivity {
	private static final int ORDER_ALL = 0;// 顺序播放，播完停止
	private static final int ORDER_CYCLE = 1;// 列表循环
	private static final int ORDER_ONE = 2;// 单个循环
	private static final int ORDER_RANDOM = 3;// 随机
	private String videoId;
	private String listId;// 悦单ID
	private boolean mLocal;// 播放下载到SD卡上的文件
	/**
	 * Filled once from a service reply; current() indexes it directly, so listeners that need a
	 * video return early while it is still empty.
	 */
	private final List<VideoEntity> mPlayList = new ArrayList<VideoEntity>();
	/**
	 * Starts at the intent's position, which is not range-checked here; playCurrent ignores an
	 * out-of-range index.
	 */
	private int mCurrent;
	private int mPlayOrder = ORDER_ALL;
	private VideoView mVideoView;
	private VideoController mController;
	private View mLoadingView;
	private TextView mLoadingTitle;
	private TextView mLoadingArtist;
	private MediaGalleryAdapter mGalleryAdapter;
	private PopupWindow mDefinitionPopWindow;// 清晰度
	private PopupWindow mPopWindow;// 播放顺序
	private PopupWindow mSharePopWindow;// 分享

	public VideoPlayerActivity() {
		super(Constants.MSG_CLIENT_CODE_PLAYER);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		Intent intent = getIntent();
		videoId = intent.getStringExtra("videoId");
		// Only the presence of the extra matters; its value is never read.
		mLocal = intent.hasExtra("downloadtype");
		// When both extras are present, yplId wins over myYplId.
		listId = intent.getStringExtra("yplId") != null ? intent.getStringExtra("yplId") : intent.getStringExtra("myYplId");
		mCurrent = intent.getIntExtra("position", 0);
		mLoadingView = findViewById(R.id.videoplayer_loading_all);
		mLoadingTitle = (TextView) findViewById(R.id.videoplayer_loading_title);
		mLoadingArtist = (TextView) findViewById(R.id.videoplayer_loading_artist);
		findViewById(R.id.videoplayer_loading_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewGroup root = (ViewGroup) findViewById(R.id.videoplayer_activity_view);
		// Inserted at child index 0 so the controller and loading views stack above the video.
		mVideoView = new VideoView(this);
		root.addView(mVideoView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Passing true lets single-item looping replay the same video on completion.
				playNext(true);
			}
		});
		mController = new VideoController(this);
		mController.getContext(this);
		mController.setMediaPlayer(mVideoView);
		root.addView(mController, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// 控制条隐藏后，点视频重新显示
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mController.show(5000);
				}
				// Returning true consumes every touch on the video, so a tap only re-shows the
				// controller.
				return true;
			}
		});
		initControllerListeners();
		// Playback is driven from onReply, starting with MSG_REGISTER_OK.
		bindYinyuetaiService();
	}

	private void initControllerListeners() {
		mController.setReturnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mController.setPrevNextListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first listener advances using the play order, but with completed false, so
				// single-item looping does not hold it on the same video.
				playNext(false);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stepping back never wraps: at index 0 the click does nothing.
				if (mCurrent > 0) {
					mCurrent--;
					playCurrent();
				}
			}
		});
		mController.setSwitchChannelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.showGallery();
			}
		});
		mController.setOnGalleryItemListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The gallery position is used as the playlist index because the adapter is built
				// over mPlayList itself.
				mCurrent = position;
				playCurrent();
			}
		});
		mController.setAddToFavoritesListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayList.isEmpty()) {// 播放列表还没取回
					return;
				}
				// With no username the user is sent to the account screen instead of adding the
				// favourite.
				if (StringUtils.isEmpty(Config.getUsername())) {
					Intent intent = new Intent(VideoPlayerActivity.this, AccountActivity.class);
					intent.putExtra("anim", "other");
					startActivity(intent);
				} else {
					List<String> ids = new ArrayList<String>();
					ids.add(current().getId());
					send(YinyuetaiService.MSG_ADD_MVC, ids);
				}
			}
		});
		mController.setDownloadListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayList.isEmpty()) {
					return;
				}
				// The id is taken now, so a later change of mCurrent does not change which video
				// is requested.
				final String id = current().getId();
				// 先取下载地址，取回后加入下载列表
				afterRemind(R.string.net_remind_warn_download, new Runnable() {
					@Override
					public void run() {
						// The download URL comes back as MSG_GET_VIDEO_DOWN, which then queues the
						// download.
						send(YinyuetaiService.MSG_GET_VIDEO_DOWN, id);
					}
				});
			}
		});
		mController.setDefinitionListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDefinitionPopWindow(v);
			}
		});
		mController.setSharedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayList.isEmpty()) {
					return;
				}
				VideoEntity video = current();
				mSharePopWindow = SharedActivity.showTargets(VideoPlayerActivity.this, v, getString(
						R.string.shared_dialog_content_noartist, video.getTitle(), video.getUrl()), video.getUrl(),
						video.getTitle(), video.getThumbnailPic());
			}
		});
		mController.setPlayOrderListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPlayOrderPopWindow(v);
			}
		});
		// The initial icon matches the ORDER_ALL default of mPlayOrder.
		mController.setAllOrder();
	}

	@Override
	protected void onReply(Message msg) {
		switch (msg.what) {
		case YinyuetaiService.MSG_REGISTER_OK:
			if (isLocalVideo()) {
				// A downloaded video always plays as a one-item list looked up by videoId.
				mPlayList.add(DataManager.getInstance().getVideoDownloadMap().get(videoId));
				mController.playVideo();
				playCurrent();
			} else if (listId != null) {
				// The reply is MSG_SET_CONTENT, which reads the playlist detail from DataManager
				// by listId.
				send(YinyuetaiService.MSG_GET_CONTENT, new ParamModel("/playlist/show.json?", listId));
			} else {
				send(YinyuetaiService.MSG_GET_VIDEO_SHOW, videoId);
			}
			break;
		case YinyuetaiService.MSG_GET_VIDEO_SHOW:
			mPlayList.add((VideoEntity) msg.obj);
			mController.playVideo();
			playCurrent();
			break;
		case YinyuetaiService.MSG_SET_CONTENT:
			YplayListEntity list = DataManager.getInstance().getYplDetailMap().get(listId);
			mPlayList.addAll(list.getVideos());
			// The gallery adapter is only created for playlists, so the current-item highlight in
			// playCurrent applies only to them.
			mGalleryAdapter = new MediaGalleryAdapter(VideoPlayerActivity.this, mPlayList);
			mController.setMyAdapter(mGalleryAdapter);
			mController.playVideoList();
			playCurrent();
			break;
		case YinyuetaiService.MSG_PLAY_MV_TIME:// 取回统计点，开始统计播放时长
			PlayTimeEntity playTime = DataManager.getInstance().getPlayTimeMap().get(current().getId());
			if (playTime != null && playTime.getDoStatistics() != null) {
				List<Float> points = new ArrayList<Float>();
				// The statistic points are copied into a List<Float> for the controller, which
				// then starts reporting progress.
				for (float point : playTime.getDoStatistics()) {
					points.add(point);
				}
				mController.setPlayProgress(points);
				mController.sendProgressMsg();
			}
			break;
		case YinyuetaiService.MSG_GET_VIDEO_DOWN:
			// The current definition code is appended to the id, for example "123" + "d" gives
			// "123d", the same trailing letter playCurrent strips off for local files.
			send(YinyuetaiService.MSG_ADD_MVD, ((VideoEntity) msg.obj).getId() + Config.getDefinitionStatus());
			break;
		case YinyuetaiService.MSG_ADD_MVC:
			MsgEntity result = (MsgEntity) msg.obj;
			Helper.DisplayToastAgain(result.getMessage(), 0, 1);
			break;
		case YinyuetaiService.MSG_ADD_MVD:
			// A reply of "NEW" means the video was newly queued; anything else means it was
			// already in the download list.
			Helper.DisplayToastAgain(getString("NEW".equals(msg.obj) ? R.string.add_download_success
					: R.string.had_added_download), 0, 1);
			break;
		case YinyuetaiService.MSG_NETWORK_EXCEPTION:
			Helper.DisplayToastAgain(getString(R.string.video_play_error404), 0, 1);
			break;
		default:
			break;
		}
	}

	private VideoEntity current() {
		return mPlayList.get(mCurrent);
	}

	/**
	 * 播放当前这一项，记入播放历史；在线播放时取回统计点
	 */
	private void playCurrent() {
		// This guard makes an out-of-range or empty-list index a silent no-op.
		if (mCurrent < 0 || mCurrent >= mPlayList.size()) {
			return;
		}
		VideoEntity video = current();
		mLoadingTitle.setText(video.getTitle());
		mLoadingArtist.setText(video.getArtistName());
		Uri uri;
		if (isLocalVideo()) {
			// 下载的文件名和 VideoDownloadTask 存的一样：ID 末尾的 d、u 是清晰度
			String id = video.getId();
			// "123d" gives type "d", "123u" gives "u", and "123" gives an empty type.
			String type = id.endsWith("d") || id.endsWith("u") ? id.substring(id.length() - 1) : "";
			String name = StringUtils.encode(video.getTitle() + "-" + video.getArtistName());
			// The path is VIDEO_LOAD_PATH, then the encoded "title-artist", then the definition
			// suffix, then ".mp4"; for a title "A/B" and artist "C" the name part is "A_B-C".
			uri = Uri.fromFile(new File(Config.VIDEO_LOAD_PATH + name + Helper.getSuffix(type) + ".mp4"));
		} else {
			uri = Uri.parse(Helper.getUrl(Config.getDefinitionStatus(), video));
			// Old statistic points are cleared before the new request, so the previous video's
			// points never apply to this one.
			mController.clearPlayTime();
			send(YinyuetaiService.MSG_PLAY_MV_TIME, new PlayTimeParam(video.getId(), null, "GET", 0));
		}
		if (mGalleryAdapter != null) {
			mGalleryAdapter.setCurrentPlaying(mCurrent);
			mGalleryAdapter.notifyDataSetChanged();
		}
		mVideoView.setVideoURI(uri);
		mVideoView.start();
		mLoadingView.setVisibility(View.GONE);
		mController.show(video.getTitle());
		// History is recorded for local and online playback alike, on every call, including
		// replays.
		send(YinyuetaiService.MSG_ADD_PLAYHIS, video.getId());
	}

	/**
	 * 按播放顺序播放下一项；completed 为 true 时是播完自动换下一项
	 */
	private void playNext(boolean completed) {
		int size = mPlayList.size();
		// Single-item looping only applies to automatic completion; a manual next still advances.
		if (completed && mPlayOrder == ORDER_ONE) {
			playCurrent();
			return;
		}
		if (mPlayOrder == ORDER_RANDOM && size > 1) {
			// The offset 1 to size-1 never lands on the current item: with size 5 and mCurrent 2,
			// nextInt(4) gives 0 to 3, so (3..6) % 5 gives 3, 4, 0 or 1.
			mCurrent = (mCurrent + 1 + new Random().nextInt(size - 1)) % size;
		} else if (mCurrent + 1 < size) {
			mCurrent++;
		} else if (mPlayOrder == ORDER_CYCLE) {
			mCurrent = 0;
		} else {
			// In ORDER_ALL at the end of the list, playback simply stops.
			return;
		}
		playCurrent();
	}

	private PopupWindow popup(int layout, View anchor) {
		View view = LayoutInflater.from(this).inflate(layout, null);
		PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.showAsDropDown(anchor);
		return window;
	}

	private void showPlayOrderPopWindow(View anchor) {
		mPopWindow = popup(R.layout.playorder_pop, anchor);
		View view = mPopWindow.getContentView();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.videoplayer_order_all_image:
					mPlayOrder = ORDER_ALL;
					mController.setAllOrder();
					break;
				case R.id.videoplayer_order_cycle_image:
					mPlayOrder = ORDER_CYCLE;
					mController.setCycleOrder();
					break;
				case R.id.videoplayer_order_list_one_image:
					mPlayOrder = ORDER_ONE;
					mController.setOneOrder();
					break;
				default:
					// Any id other than the three above, including the random image, selects
					// random order.
					mPlayOrder = ORDER_RANDOM;
					mController.setRandomOrder();
					break;
				}
				hidePopWindow();
			}
		};
		view.findViewById(R.id.videoplayer_order_all_image).setOnClickListener(listener);
		view.findViewById(R.id.videoplayer_order_cycle_image).setOnClickListener(listener);
		view.findViewById(R.id.videoplayer_order_list_one_image).setOnClickListener(listener);
		view.findViewById(R.id.videoplayer_order_random_image).setOnClickListener(listener);
	}

	private void showDefinitionPopWindow(View anchor) {
		mDefinitionPopWindow = popup(R.layout.videoplayer_definition_popview, anchor);
		View view = mDefinitionPopWindow.getContentView();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The HD button stores "d"; the other button stores an empty code, which
				// Helper.getUrl reads on the next playCurrent.
				Config.setDefinitionStatus(v.getId() == R.id.videoplayer_pop_hd_btn ? "d" : "");
				hideDefinitionPopWindow();
				// The position is read before playCurrent reloads the URI, then restored with
				// seekTo so the switch keeps the playback point.
				int position = mVideoView.getCurrentPosition();
				playCurrent();
				mVideoView.seekTo(position);
			}
		};
		view.findViewById(R.id.videoplayer_pop_sd_btn).setOnClickListener(listener);
		view.findViewById(R.id.videoplayer_pop_hd_btn).setOnClickListener(listener);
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
		// The windows are only created on first show, so each may still be null.
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
	}

	public boolean isLoadingVisible() {
		return mLoadingView.getVisibility() == View.VISIBLE;
	}

	public boolean isLocalVideo() {
		return mLocal;
	}

	/**
	 * 播放到统计点（VideoController的消息what）时，把这个统计点交给服务上报（消息522）
	 */
	public void sendToPlayTimeMsg(int what, float progress) {
		// The s value from the stored PlayTimeEntity is passed along, or null when no points were
		// fetched for the current video.
		PlayTimeEntity playTime = DataManager.getInstance().getPlayTimeMap().get(current().getId());
		send(YinyuetaiService.MSG_PLAY_MV_TIME, new PlayTimeParam(current().getId(),
				playTime == null ? null : playTime.getS(), "POST", progress));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is stopped as the activity is destroyed, so the VideoView does not keep
		// playing.
		mVideoView.stopPlayback();
	}
}
