/*
 * Binds search results to list rows and handles what a tap on a row does. Each row is drawn from
 * the shared search-result map under the adapter's area key: its rounded thumbnail is decoded from
 * a local file and cached, and a fade-in plays only when every thumbnail in the list is available
 * locally. Tapping a thumbnail either starts the player at once or first asks the user through a
 * network warning dialog or a free-flow popup. The popup's button fields are rebound on each
 * build, and its listener compares taps against those fields.
 */
package wo.yinyuetai.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.MvListEntity;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.ui.AccountActivity;
import wo.yinyuetai.ui.FreeFlowActivity;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.ui.SearchResultActivity;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.ImageUtil;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class SearchListAdapter extends BaseAdapter {
	private SearchResultActivity context;
	private String areaKey;
	private TelephonyManager tm;
	private String mCr;
	private PopupWindow mNFreeFlowPopup;
	private ImageButton mNFreeFlowBtn, mNFreeFlowPlayBtn, mNFreeFlowDownBtn, mNFreeBackBtn;
	private TextView openFirstNTV, openSecondNTV, openThirdNTV, openFourNTV, bottomFirstNTV, bottomSecondNTV;
	private ImageView mNFreeFlowCenter, mNFreeFlowBg;
	private YinyuetaiDialog mNetWarnDialog;
	private View mNFreeFlowView;
	/**
	 * Row count reported to the list view; it is only set through setCount and is not derived from
	 * the size of the video list.
	 */
	private int count;

	public SearchListAdapter(SearchResultActivity context, String areaKey) {
		this.context = context;
		this.areaKey = areaKey;
	}

	public String getAreaKey() {
		return areaKey;
	}

	public void setAreaKey(String areaKey) {
		this.areaKey = areaKey;
	}

	@Override
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns true only if every video's thumbnail resolves to a non-empty local path other than
	 * the default marker; it stops at the first miss, and an empty list yields true.
	 */
	private boolean isReadyForAnima(List<VideoEntity> videos) {
		boolean isAnima = true;
		for (VideoEntity entity : videos) {
			String thumbLocal = Helper.getThumbLocal(entity.getThumbnailPic());
			if (StringUtils.isEmpty(thumbLocal) || thumbLocal.equals("DEFAULT_THUMB")) {
				isAnima = false;
				break;
			}
		}
		return isAnima;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.mv_list_item, null);
		}

		// Rows read live from the shared search-result map on every call, so a missing entry or an
		// empty video list returns the inflated row unfilled.
		Map<String, MvListEntity> mvListMap = DataManager.getInstance().getSearchRsMap();
		MvListEntity mvListEntityEntity = mvListMap.get(areaKey);
		if (mvListEntityEntity == null)
			return convertView;

		final List<VideoEntity> videos = mvListEntityEntity.getVideos();
		if (videos == null || videos.size() == 0)
			return convertView;

		final VideoEntity entity = videos.get(position);
		// An entity with id "0" is treated as a placeholder and shows an empty row.
		if (entity == null || "0".equals(entity.getId())) {
			Helper.clearMvListRow(convertView);
			return convertView;
		}

		final VideoEntity finalyEntity = entity;

		// A fresh holder is built on each call and never attached to the row; it only gives the
		// click listeners below final references to this row's views.
		final ViewHolder holder = new ViewHolder();
		holder.picImage = (ImageView) convertView.findViewById(R.id.mvlist_item_pic);
		// Frees the bitmap left from the row's previous binding before a new one is decoded; any
		// failure, such as no drawable or a non-bitmap drawable, is swallowed.
		try {
			BitmapDrawable bd = (BitmapDrawable) holder.picImage.getDrawable();
			bd.getBitmap().recycle();
			Log.e("test", "picImage recycle");
		} catch (Exception e) {
		}

		// Final copy so the click listener can anchor the free-flow popup on this row.
		final View finalconvertView = convertView;
		holder.picImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A warning is needed only when the remind setting is on and the video is not a
				// local file; otherwise playback starts at once below.
				if (Helper.isNeedRemind() && !Helper.isLoacalFile(finalyEntity)) {
					if (isShowPop()) {
						showNPop(finalyEntity.getId(), finalconvertView);
					} else {
						// Only one warning dialog shows at a time. When none is showing, the next
						// click builds a fresh dialog bound to that click's video.
						if (mNetWarnDialog == null || !mNetWarnDialog.isShowing()) {
							mNetWarnDialog = new YinyuetaiDialog(context, R.style.InputDialogStyle, context
									.getResources().getString(R.string.point),
									0,
									context.getResources().getString(R.string.net_remind_warn_play),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mNetWarnDialog.dismiss();
											mNetWarnDialog.cancel();
											mNetWarnDialog = null;
											try {
												MobclickAgent.onEvent(CustomApplication.getMyApplication(),
														"Play_Movie", "搜索结果");
											} catch (Exception e) {
											}
											Intent intent = new Intent();
											intent.setClass(context, VideoPlayerActivity.class);
											intent.putExtra("videoId", finalyEntity.getId());
											context.startActivity(intent);
										}
									},
									R.drawable.dialog_commit_selector,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mNetWarnDialog.dismiss();
											mNetWarnDialog.cancel();
											mNetWarnDialog = null;
										}
									},
									R.drawable.dialog_cancel_selector, 0);
						}

						// Shows the dialog whether it was just built or already existed but was
						// hidden.
						if (!mNetWarnDialog.isShowing()) {
							mNetWarnDialog.show();
						}

					}

				} else {
					try {
						MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Play_Movie", "搜索结果");
					} catch (Exception e) {
					}
					Intent intent = new Intent();
					intent.setClass(context, VideoPlayerActivity.class);
					intent.putExtra("videoId", finalyEntity.getId());
					context.startActivity(intent);
				}
			}
		});
		holder.addYlistImage = (ImageView) convertView.findViewById(R.id.mvlist_item_add_ylist);
		holder.addYlistImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no stored username, the user is sent to the account screen; otherwise the
				// button's vertical position in the window is passed so the activity can place its
				// popup there.
				if (StringUtils.isEmpty(Config.getUsername())) {
					Intent intent = new Intent(context, AccountActivity.class);
					intent.putExtra("anim", "other");
					context.startActivity(intent);
					context.JumpToAccount();
				} else {
					int[] location = new int[2];
					holder.addYlistImage.getLocationInWindow(location);
					context.showYPlayPop(finalyEntity.getId(), location[1]);
				}
			}
		});
		holder.titleText = (TextView) convertView.findViewById(R.id.mvlist_item_videoName);
		holder.artistText = (TextView) convertView.findViewById(R.id.mvlist_item_artistName);

		// Decodes the local thumbnail, rounds its corners with a radius of 3, and recycles the
		// original only after the rounded copy exists; the rounded bitmap is cached under its
		// local path and shown.
		String thumbLocal = Helper.getThumbLocal(finalyEntity.getThumbnailPic());
		if (StringUtils.isEmpty(thumbLocal) || thumbLocal.equals("DEFAULT_THUMB")) {
			holder.picImage.setImageBitmap(null);
		} else {
			try {
				Bitmap bm = BitmapFactory.decodeFile(thumbLocal);
				Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bm, 3.0f);
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
				BitmapManager.getInstance().getSearchListCache().put(thumbLocal, roundBitmap);
				holder.picImage.setImageBitmap(roundBitmap);
			} catch (OutOfMemoryError e) {
				System.gc();
				System.gc();
				System.gc();
				holder.picImage.setImageBitmap(null);
			}
			// Fades from 0.1 to full opacity over 500 ms, but only once all thumbnails in the list
			// are local, so one missing file turns the fade off for every row.
			if (isReadyForAnima(videos)) {
				Animation scaleAnimation = new AlphaAnimation(0.1f, 1.0f);
				scaleAnimation.setDuration(500);
				holder.picImage.setAnimation(scaleAnimation);
			}
		}
		holder.titleText.setText(finalyEntity.getTitle());
		holder.artistText.setText(finalyEntity.getArtistName());

		return convertView;
	}

	private static class ViewHolder {
		ImageView picImage;
		ImageView addYlistImage;
		TextView titleText;
		TextView artistText;
	}

	/**
	 * Builds a new popup on each call and points the four button fields at that popup's views, so
	 * MyOnClickListener always matches taps against the latest popup.
	 */
	private void initRemindFreeFlowPop(int status, final String videoId) {
		mNFreeFlowPopup = Helper.freeFlowPopup(context, status, new MyOnClickListener(videoId));
		View view = mNFreeFlowPopup.getContentView();
		mNFreeBackBtn = (ImageButton) view.findViewById(R.id.free_dialog_back);
		mNFreeFlowBtn = (ImageButton) view.findViewById(R.id.free_dialog_free);
		mNFreeFlowPlayBtn = (ImageButton) view.findViewById(R.id.free_dialog_play);
		mNFreeFlowDownBtn = (ImageButton) view.findViewById(R.id.free_dialog_down);
	}

	/**
	 * True only when a subscriber ID is present, its first five characters equal a fixed carrier
	 * prefix, and the stored account status is 3; every other case falls back to the warning
	 * dialog.
	 */
	private boolean isShowPop() {
		tm = (TelephonyManager) CustomApplication.getMyApplication().getSystemService(Context.TELEPHONY_SERVICE);
		if (!StringUtils.isEmpty(tm.getSubscriberId())) {
			mCr = tm.getSubscriberId().substring(0, 5);
			if ("46001".equals(mCr)) {
				if (Config.getAccountStatus() == 3) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds the popup with status 1 for this video and centres it over the tapped row.
	 */
	private void showNPop(final String videoNId, View videoView) {

		initRemindFreeFlowPop(1, videoNId);

		if (!mNFreeFlowPopup.isShowing()) {
			mNFreeFlowPopup.showAtLocation(videoView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Works out which popup button was tapped by comparing against the button fields set in
	 * initRemindFreeFlowPop. Every branch dismisses the popup if it is showing. Subscribe opens
	 * the free-flow screen, play logs an analytics event and starts the player with the captured
	 * video ID, and back and download only close the popup.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private String videoId;

		public MyOnClickListener(String vId) {
			videoId = vId;
		}

		@Override
		public void onClick(View v) {

			if (v.equals(mNFreeBackBtn)) {
				// 退出
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
			} else if (v.equals(mNFreeFlowBtn)) {
				// 订购
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
				Intent intent = new Intent();
				intent.setClass(context, FreeFlowActivity.class);
				context.startActivity(intent);
			} else if (v.equals(mNFreeFlowPlayBtn)) {
				// 播放
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
				try {
					MobclickAgent.onEvent(context, "Play_Movie", "搜索结果");
				} catch (Exception e) {
				}
				Intent intent = new Intent();
				intent.setClass(context, VideoPlayerActivity.class);
				intent.putExtra("videoId", videoId);
				context.startActivity(intent);
			} else if (v.equals(mNFreeFlowDownBtn)) {
				// 下载
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
			}
		}
	}

	/**
	 * Returns false, so the touch is not consumed and passes on to the view's other handlers.
	 */
	private class MyOnTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.getId();
			return false;
		}

	}
}
