/*
 * Shows one playlist and talks to the background service through messages. Nothing is requested
 * until the service answers MSG_REGISTER_OK. It then asks for the playlist detail, and on
 * MSG_SET_CONTENT it reads the result from DataManager's detail map under yplId, not from the
 * message. mVideos is filled from that result and is shared by the list adapter and the share
 * button. The play, collect, share and retry buttons each send a request or start another screen.
 * Results for collecting or adding come back as MsgEntity replies and are shown as toasts.
 */
package wo.yinyuetai.ui;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import wo.yinyuetai.data.MsgEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.data.YplayListEntity;
import wo.yinyuetai.ui.adapter.YListDetailAdapter;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;

/**
 * 悦单详情：标题、MV数和其中的MV，点播放按钮从第一个播放；底部收藏悦单
 */
public class YueListDetailActivity extends ServiceClientActivity {
	/**
	 * Taken from the intent extra "yplId". It keys both the detail request and the DataManager
	 * lookup.
	 */
	private String yplId;
	private TextView mTitleText;
	private TextView mCountText;
	private ListView mVideoList;
	private View mNoNetworkLayout;
	/**
	 * The same list instance is handed to every adapter, so it is cleared and refilled rather than
	 * replaced.
	 */
	private final List<VideoEntity> mVideos = new ArrayList<VideoEntity>();

	public YueListDetailActivity() {
		super(Constants.MSG_CLIENT_CODE_YPLDETAIL);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ylistdetail);
		yplId = getIntent().getStringExtra("yplId");
		mTitleText = (TextView) findViewById(R.id.ylistdetail_title_textview);
		mCountText = (TextView) findViewById(R.id.ylistdetail_count_textview);
		mVideoList = (ListView) findViewById(R.id.ylist_detail_listView1);
		mNoNetworkLayout = findViewById(R.id.ylistdetail_nonetwork_relativelayout);
		// Stays hidden until the service reports MSG_NETWORK_EXCEPTION; the retry button hides it
		// again.
		mNoNetworkLayout.setVisibility(View.GONE);
		View.OnClickListener listener = new MyOnClickListener();
		findViewById(R.id.ylistdetail_playvideo_imageView6).setOnClickListener(listener);
		findViewById(R.id.navi_ylistdetail_collection).setOnClickListener(listener);
		findViewById(R.id.navi_ylistdetail_shared).setOnClickListener(listener);
		findViewById(R.id.no_network_try).setOnClickListener(listener);
		findViewById(R.id.title_return_btn).setOnClickListener(listener);
		bindYinyuetaiService();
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
				// The username is empty when there is no token, no user, or a user with neither
				// email nor phone. In that case the account screen opens instead of sending the
				// request.
				if (StringUtils.isEmpty(Config.getUsername())) {
					Intent account = new Intent(YueListDetailActivity.this, AccountActivity.class);
					account.putExtra("anim", "other");
					startActivity(account);
					JumpToAccount();
				} else {
					List<String> ids = new ArrayList<String>();
					ids.add(yplId);
					// The service takes a list of ids, here always holding one. Its answer arrives
					// as MSG_DETAIL_YLISTC.
					send(YinyuetaiService.MSG_DETAIL_YLISTC, ids);
				}
				break;
			case R.id.navi_ylistdetail_shared:
				YplayListEntity shared = DataManager.getInstance().getYplDetailMap().get(yplId);
				// Sharing needs both the loaded detail and at least one video, because the first
				// video's address is the shared link. Before MSG_SET_CONTENT arrives the tap does
				// nothing.
				if (shared != null && !mVideos.isEmpty()) {
					SharedActivity.showTargets(YueListDetailActivity.this, v, getString(
							R.string.shared_ylist_dialog_content, shared.getTitle(), mVideos.get(0).getUrl()),
							mVideos.get(0).getUrl(), shared.getTitle(), shared.getThumbnailPic());
				}
				break;
			case R.id.no_network_try:
				mNoNetworkLayout.setVisibility(View.GONE);
				// Sends the same request that is sent after registration.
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

	@Override
	protected void onReply(Message msg) {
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
			// A new adapter is built on each content reply.
			mVideoList.setAdapter(new YListDetailAdapter(YueListDetailActivity.this, mVideos, yplId));
			break;
		case YinyuetaiService.MSG_UPDATE_THUMB:
			// Thumbnail updates can arrive before any content reply has set an adapter.
			if (mVideoList.getAdapter() != null) {
				((YListDetailAdapter) mVideoList.getAdapter()).notifyDataSetChanged();
			}
			break;
		case YinyuetaiService.MSG_DETAIL_YLISTC:
		case YinyuetaiService.MSG_NEW_MYPL:
		case YinyuetaiService.MSG_ADDTO_MYPL:
			// The collect reply and both add-to-playlist replies share this handling. Success and
			// failure differ only in the toast layout.
			MsgEntity result = (MsgEntity) msg.obj;
			if (result.isSuccess()) {
				Helper.DisplayToastNew(result.getMessage(), 0, 1);
			} else {
				Helper.DisplayToastAgain(result.getMessage(), 0, 1);
			}
			break;
		case 55:// 我的悦单已取回，显示加入悦单
			showAddPop(mVideoList);
			break;
		case 403:
			showServerError();
			break;
		case YinyuetaiService.MSG_NETWORK_EXCEPTION:
			mNoNetworkLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
