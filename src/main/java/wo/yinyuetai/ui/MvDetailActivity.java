/*
 * Shows one MV chosen by the videoId intent extra and lets the user play, favourite, download,
 * share or add it to a playlist. Nothing is requested until the service confirms registration;
 * that reply triggers MSG_GET_VIDEO_SHOW, whose reply fills the title, artist, description,
 * related list and poster. The other buttons send their own service messages, and onReply turns
 * each answer into a toast, a follow-up request or a view update. A network failure reply shows
 * the no-network layout, whose retry button asks for the video again.
 */
package wo.yinyuetai.ui;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import wo.yinyuetai.data.MsgEntity;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.ui.adapter.RelateListAdapter;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.YinyuetaiDialog;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * MV详情：标题、艺人、描述（可展开）和相关MV，点海报播放；底部收藏、下载、加入悦单
 */
public class MvDetailActivity extends ServiceClientActivity {
	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	private String videoId;
	private YinyuetaiDialog mWeixinDialog;
	/**
	 * Null until the first MSG_GET_VIDEO_SHOW reply; sharing and the poster both check it and do
	 * nothing before then.
	 */
	private VideoEntity mVideo;
	private TextView mTitleText;
	private TextView mArtistText;
	private TextView mDescriptionText;
	private ImageView mPosterImage;
	private ListView mRelatedList;
	private View mNoNetworkLayout;
	/**
	 * Starts false, so the first tap on the open button expands the description.
	 */
	private boolean mDescriptionOpen;
	/**
	 * Owned by this page and handed to each new related-list adapter; it is cleared and refilled
	 * on every video reply.
	 */
	private final List<VideoEntity> mRelatedVideos = new ArrayList<VideoEntity>();

	public MvDetailActivity() {
		super(Constants.MSG_CLIENT_CODE_MVDETAIL);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mvdetail);
		videoId = getIntent().getStringExtra("videoId");
		mTitleText = (TextView) findViewById(R.id.mvdetail_title_textview);
		mArtistText = (TextView) findViewById(R.id.mvdetail_artistname_textview);
		mDescriptionText = (TextView) findViewById(R.id.mvdetail_description_textview);
		mPosterImage = (ImageView) findViewById(R.id.mvdetail_small_imageView);
		mRelatedList = (ListView) findViewById(R.id.mvdetail_related_listView1);
		mNoNetworkLayout = findViewById(R.id.mvdetail_nonetwork_relativelayout);
		// Hidden at start; only a MSG_NETWORK_EXCEPTION reply shows it.
		mNoNetworkLayout.setVisibility(View.GONE);
		View.OnClickListener listener = new MyOnClickListener();
		findViewById(R.id.mvdetail_bigplayvideo_imageview).setOnClickListener(listener);
		findViewById(R.id.mvdetail_open_description).setOnClickListener(listener);
		findViewById(R.id.navi_mvdetail_collection).setOnClickListener(listener);
		findViewById(R.id.navi_mvdetail_down).setOnClickListener(listener);
		findViewById(R.id.navi_mvdetail_addylist).setOnClickListener(listener);
		findViewById(R.id.navi_mvdetail_weixin).setOnClickListener(listener);
		findViewById(R.id.navi_mvdetail_shared).setOnClickListener(listener);
		findViewById(R.id.no_network_try).setOnClickListener(listener);
		findViewById(R.id.title_return_btn).setOnClickListener(listener);
		// Binding is asynchronous and send drops messages until the connection exists, so the
		// first request waits for MSG_REGISTER_OK in onReply.
		bindYinyuetaiService();
	}

	/**
	 * Returns true and opens the account page when no username is stored, so callers skip
	 * favouriting or adding to a playlist; JumpToAccount must follow startActivity because a
	 * pending transition applies only to the activity just started.
	 */
	private boolean needLogin() {
		if (StringUtils.isEmpty(Config.getUsername())) {
			Intent intent = new Intent(this, AccountActivity.class);
			intent.putExtra("anim", "other");
			startActivity(intent);
			JumpToAccount();
			return true;
		}
		return false;
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mvdetail_bigplayvideo_imageview:
				// Playing and downloading both go through afterRemind, which may first ask about
				// mobile-data use and runs the step only if the user continues.
				afterRemind(R.string.net_remind_warn_play, new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(MvDetailActivity.this, VideoPlayerActivity.class);
						intent.putExtra("videoId", videoId);
						startActivity(intent);
					}
				});
				break;
			case R.id.mvdetail_open_description:// 展开、收起描述
				mDescriptionOpen = !mDescriptionOpen;
				// Integer.MAX_VALUE lifts the line limit, and collapsing restores the count from
				// the integer resource.
				mDescriptionText.setMaxLines(mDescriptionOpen ? Integer.MAX_VALUE
						: getResources().getInteger(R.integer.mvdetail_textline_height));
				break;
			case R.id.navi_mvdetail_collection:
				if (!needLogin()) {
					// The favourite request takes a list of ids, here holding just this video; its
					// MsgEntity reply is handled under MSG_ADD_MVC.
					List<String> ids = new ArrayList<String>();
					ids.add(videoId);
					send(YinyuetaiService.MSG_ADD_MVC, ids);
				}
				break;
			case R.id.navi_mvdetail_down:// 先取下载地址，取回后加入下载列表
				afterRemind(R.string.net_remind_warn_download, new Runnable() {
					@Override
					public void run() {
						send(YinyuetaiService.MSG_GET_VIDEO_DOWN, videoId);
					}
				});
				break;
			case R.id.navi_mvdetail_addylist:
				if (!needLogin()) {
					// Starts a two-step add: the service first returns my playlists under message
					// 55, and only then does onReply open the popup.
					showYPlayPop(videoId, 0);
				}
				break;
			case R.id.navi_mvdetail_shared:
				// Ignored until the video details have arrived, because the share text needs the
				// title and address.
				if (mVideo != null) {
					SharedActivity.showTargets(MvDetailActivity.this, v, getString(
							R.string.shared_dialog_content_noartist, mVideo.getTitle(), mVideo.getUrl()),
							mVideo.getUrl(), mVideo.getTitle(), mVideo.getThumbnailPic());
				}
				break;
			case R.id.navi_mvdetail_weixin:// 没有微信时提示安装
				// A false result from registerApp is taken to mean the client is unavailable, and
				// a one-button dialog tells the user; when it succeeds nothing more happens here.
				IWXAPI api = WXAPIFactory.createWXAPI(MvDetailActivity.this, WEIXIN_APP_ID, true);
				if (!api.registerApp(WEIXIN_APP_ID)) {
					mWeixinDialog = new YinyuetaiDialog(MvDetailActivity.this, R.style.InputDialogStyle,
							getString(R.string.point), 0, getString(R.string.shared_noweixin_dialog_content),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mWeixinDialog.dismiss();
								}
							}, R.drawable.dialog_commit_selector, null, 0, View.GONE);
					mWeixinDialog.show();
				}
				break;
			case R.id.no_network_try:
				// Hides the error layout and repeats the same request that registration triggers.
				mNoNetworkLayout.setVisibility(View.GONE);
				send(YinyuetaiService.MSG_GET_VIDEO_SHOW, videoId);
				break;
			case R.id.title_return_btn:
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onReply(Message msg) {
		switch (msg.what) {
		case YinyuetaiService.MSG_REGISTER_OK:
			// The service now knows this page, so the first request can go through.
			send(YinyuetaiService.MSG_GET_VIDEO_SHOW, videoId);
			break;
		case YinyuetaiService.MSG_GET_VIDEO_SHOW:
			showVideo((VideoEntity) msg.obj);
			break;
		case YinyuetaiService.MSG_GET_VIDEO_DOWN:
			// The reply carries the video; the download entry is its id followed directly by the
			// string form of Config.getDefinitionStatus(), with no separator.
			send(YinyuetaiService.MSG_ADD_MVD, ((VideoEntity) msg.obj).getId() + Config.getDefinitionStatus());
			break;
		case YinyuetaiService.MSG_UPDATE_THUMB:
			showPoster();
			break;
		case YinyuetaiService.MSG_ADD_MVC:
			// Success and failure both toast the server's message; only the toast style differs.
			MsgEntity result = (MsgEntity) msg.obj;
			if (result.isSuccess()) {
				Helper.DisplayToastNew(result.getMessage(), 0, 1);
			} else {
				Helper.DisplayToastAgain(result.getMessage(), 0, 1);
			}
			break;
		case YinyuetaiService.MSG_ADD_MVD:
			// The reply object is compared with the strings NEW and ALREADY, and any other value
			// shows nothing.
			if ("NEW".equals(msg.obj)) {
				Helper.DisplayToastNew(getString(R.string.add_download_success), 0, 1);
			} else if ("ALREADY".equals(msg.obj)) {
				Helper.DisplayToastAgain(getString(R.string.had_added_download), 0, 1);
			}
			break;
		case YinyuetaiService.MSG_NEW_MYPL:
		case YinyuetaiService.MSG_ADDTO_MYPL:
			MsgEntity added = (MsgEntity) msg.obj;
			Helper.DisplayToastAgain(added.getMessage(), 0, 1);
			break;
		case 55:// 我的悦单已取回，显示加入悦单
			// The popup is anchored on the related list.
			showAddPop(mRelatedList);
			break;
		case 403:
			// Shows the server's display message from DataManager, if one is stored.
			showServerError();
			break;
		case YinyuetaiService.MSG_NETWORK_EXCEPTION:
			mNoNetworkLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Caches the video for sharing and the poster, copies its related videos into mRelatedVideos
	 * (leaving it empty when they are null) and installs a fresh adapter each time.
	 */
	private void showVideo(VideoEntity video) {
		mVideo = video;
		mTitleText.setText(video.getTitle());
		mArtistText.setText(video.getArtistName());
		mDescriptionText.setText(video.getDescription());
		mRelatedVideos.clear();
		if (video.getRelatedVideos() != null) {
			mRelatedVideos.addAll(video.getRelatedVideos());
		}
		mRelatedList.setAdapter(new RelateListAdapter(MvDetailActivity.this, mRelatedVideos));
		showPoster();
	}

	/**
	 * 缩略图下载好以后显示
	 */
	private void showPoster() {
		// A MSG_UPDATE_THUMB reply can arrive before any video has loaded.
		if (mVideo == null) {
			return;
		}
		String local = Helper.getThumbLocal(mVideo.getThumbnailPic());
		// An empty path or the DEFAULT_THUMB value is skipped and the current image stays; each
		// later MSG_UPDATE_THUMB reply tries again.
		if (!StringUtils.isEmpty(local) && !Constants.DEFAULT_THUMB.equals(local)) {
			mPosterImage.setImageBitmap(BitmapFactory.decodeFile(local));
		}
	}
}
