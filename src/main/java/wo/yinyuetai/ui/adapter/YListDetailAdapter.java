/*
 * Binds each VideoEntity of a playlist to a mv_list_item row showing its thumbnail, title and
 * artist, and handles taps on that row. Tapping the thumbnail starts VideoPlayerActivity with the
 * playlist id and the row position. Depending on Helper.isNeedRemind() and isShowPop(), it does so
 * at once, after a warning dialog, or from a free-flow popup. Tapping the add icon sends a user
 * with no stored username to AccountActivity; otherwise it asks the hosting YueListDetailActivity
 * to show its playlist popup at the icon's vertical position. The dialog, the popup and its
 * buttons live in adapter fields that every row shares, and the click listeners read those fields
 * when a click arrives.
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

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.ui.AccountActivity;
import wo.yinyuetai.ui.FreeFlowActivity;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.ui.YueListDetailActivity;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.ImageUtil;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class YListDetailAdapter extends BaseAdapter {

	/**
	 * Typed as YueListDetailActivity rather than Context because the add-icon handler calls its
	 * JumpToAccount and showYPlayPop methods.
	 */
	private YueListDetailActivity context;
	private List<VideoEntity> list;
	/**
	 * Sent as the "yplId" extra together with the row position, so the player receives both the
	 * playlist and the row that was tapped.
	 */
	private String yplId;

	public YListDetailAdapter(YueListDetailActivity context,
			List<VideoEntity> list, String yplId) {
		this.context = context;
		this.list = list;
		this.yplId = yplId;
	}

	@Override
	public int getCount() {
		// The list reference is kept as passed in, so the row count follows whatever that list
		// holds when the view asks.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows read their data straight from list by position, so getItem returns null and
		// getItemId returns 0 for every row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns true only when every video has a local thumbnail path that is neither empty nor
	 * "DEFAULT_THUMB", and stops at the first miss. For three videos where the second path is
	 * empty, it returns false after two iterations. An empty list returns true.
	 */
	private boolean isReadyForAnima(List<VideoEntity> videos) {
		boolean isAnima = true;
		for (VideoEntity entity : videos) {
			String thumbLocal = Helper.getThumbLocal(entity.getThumbnailPic());
			if (StringUtils.isEmpty(thumbLocal)
					|| thumbLocal.equals("DEFAULT_THUMB")) {
				isAnima = false;
				break;
			}
		}
		return isAnima;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mv_list_item, null);
		}
		// A fresh holder is filled on every call and never stored on the view, so all child
		// lookups repeat for recycled rows as well.
		ViewHolder holder = new ViewHolder();
		holder.picImage = (ImageView) convertView
				.findViewById(R.id.mvlist_item_pic);
		// Recycles the bitmap left on a reused row before a new one is set. A missing drawable or
		// one that is not a BitmapDrawable throws, and the empty catch ignores that.
		try {
			BitmapDrawable bd = (BitmapDrawable) holder.picImage
					.getDrawable();
			bd.getBitmap().recycle();
			Log.e("test", "picImage recycle");
		} catch (Exception e) {
		}

		// Final copy so the click listener can use this row as the anchor when it shows the
		// free-flow popup.
		final View finalConvertView = convertView;
		holder.picImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a reminder pending, the player opens only after the user confirms; the
				// dialog is rebuilt for this row whenever it is not already showing.
				if (Helper.isNeedRemind()) {
					if (isShowPop()) {
						showNPop(list.get(position).getId(),
								finalConvertView, position);
					} else {
						// A new dialog is built only when none exists or the old one is hidden, so
						// repeated taps while it is visible do not stack dialogs.
						if (mNetWarnDialog == null || !mNetWarnDialog.isShowing()) {
							mNetWarnDialog = new YinyuetaiDialog(context,
									R.style.InputDialogStyle, context
											.getResources().getString(
													R.string.point),
									0,
									context.getResources().getString(
											R.string.net_remind_warn_play),
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Confirm and cancel both null the field, so the next
											// tap builds a dialog bound to that tap's position.
											mNetWarnDialog.dismiss();
											mNetWarnDialog.cancel();
											mNetWarnDialog = null;
											// An analytics failure is swallowed so that playback
											// still starts.
											try {
												MobclickAgent
														.onEvent(
																CustomApplication
																		.getMyApplication(),
																"Play_Movie",
																"悦单详情");
											} catch (Exception e) {
											}
											Intent intent = new Intent();
											intent.setClass(
													context,
													VideoPlayerActivity.class);
											intent.putExtra("yplId",yplId);
											intent.putExtra("position",position);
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
									}, R.drawable.dialog_cancel_selector, 0);
						}
						if (!mNetWarnDialog.isShowing()) {
							mNetWarnDialog.show();
						}
					}
				} else {
					try {
						MobclickAgent.onEvent(
								CustomApplication.getMyApplication(),
								"Play_Movie", "悦单详情");
					} catch (Exception e) {
					}
					Intent intent = new Intent();
					intent.setClass(context, VideoPlayerActivity.class);
					intent.putExtra("yplId",yplId);
					intent.putExtra("position",position);
					context.startActivity(intent);
				}
			}
		});
		holder.addYlistImage = (ImageView) convertView
				.findViewById(R.id.mvlist_item_add_ylist);
		holder.addYlistImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty username counts as logged out. Both the login screen and the activity's
				// JumpToAccount run in that case.
				if (StringUtils.isEmpty(Config.getUsername())) {
					Intent intent = new Intent(context, AccountActivity.class);
					intent.putExtra("anim", "other");
					context.startActivity(intent);
					context.JumpToAccount();
				} else {
					int[] location = new int[2];
					// location[1] is the icon's y coordinate in the window; an icon at y=640 gives
					// showYPlayPop(id, 640).
					holder.addYlistImage.getLocationInWindow(location);
					context.showYPlayPop(list.get(position).getId(), location[1]);
				}
			}
		});
		holder.titleText = (TextView) convertView
				.findViewById(R.id.mvlist_item_videoName);
		holder.artistText = (TextView) convertView
				.findViewById(R.id.mvlist_item_artistName);
		String thumbLocal = Helper
				.getThumbLocal(list.get(position).getThumbnailPic());
		// Only a resolved local path other than "DEFAULT_THUMB" is decoded; any other row gets no
		// image.
		if (!StringUtils.isEmpty(thumbLocal)
				&& !thumbLocal.equals("DEFAULT_THUMB")) {
			try {
				// Decodes the file, makes a copy with corner radius 3, and recycles the decoded
				// original. The rounded bitmap is then cached under its local path and shown.
				Bitmap bm = BitmapFactory.decodeFile(thumbLocal);
				Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bm, 3);
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
				BitmapManager.getInstance().getYueDetailCache()
						.put(thumbLocal, roundBitmap);
				holder.picImage.setImageBitmap(roundBitmap);
			} catch (OutOfMemoryError e) {
				System.gc();
				System.gc();
				System.gc();
				holder.picImage.setImageBitmap(null);
			}
			// The 500 ms fade from 0.1 to 1.0 opacity runs only when every thumbnail in the list
			// is already local.
			if (isReadyForAnima(list)) {
				Animation scaleAnimation = new AlphaAnimation(0.1f, 1.0f);
				scaleAnimation.setDuration(500);
				holder.picImage.setAnimation(scaleAnimation);
			}
		} else {
			holder.picImage.setImageBitmap(null);
		}
		holder.titleText.setText(list.get(position).getTitle());
		holder.artistText.setText(list.get(position).getArtistName());
		return convertView;
	}

	private static class ViewHolder {
		ImageView picImage;
		ImageView addYlistImage;
		TextView titleText;
		TextView artistText;
	}

	private ImageButton mNFreeBackBtn, mNFreeFlowBtn, mNFreeFlowPlayBtn,
			mNFreeFlowDownBtn;
	private ImageView mNFreeFlowBg, mNFreeFlowCenter;
	private TextView openFirstNTV, openSecondNTV, openThirdNTV,
			openFourNTV, bottomFirstNTV, bottomSecondNTV;
	/**
	 * Replaced by initRemindFreeFlowPop each time showNPop runs, so it always belongs to the most
	 * recent tap.
	 */
	private PopupWindow mNFreeFlowPopup;
	private View mNFreeFlowView;
	private YinyuetaiDialog mNetWarnDialog;
	private TelephonyManager tm;
	private String mCr;

	/**
	 * Must run before any popup click: MyOnClickListener tells the buttons apart by comparing the
	 * clicked view with the four button fields taken here from the popup's content view.
	 */
	private void initRemindFreeFlowPop(final int status, final String videoId,
			final int position) {
		mNFreeFlowPopup = Helper.freeFlowPopup(context, status, new MyOnClickListener(videoId, position));
		View view = mNFreeFlowPopup.getContentView();
		mNFreeBackBtn = (ImageButton) view.findViewById(R.id.free_dialog_back);
		mNFreeFlowBtn = (ImageButton) view.findViewById(R.id.free_dialog_free);
		mNFreeFlowPlayBtn = (ImageButton) view.findViewById(R.id.free_dialog_play);
		mNFreeFlowDownBtn = (ImageButton) view.findViewById(R.id.free_dialog_down);
	}

	/**
	 * Handles the popup buttons by comparing the view with the stored button fields. The play
	 * button sends the playlist id and the row position.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private String videoId;
		private int position;

		public MyOnClickListener(String videoId, int position) {
			super();
			this.videoId = videoId;
			this.position = position;
		}

		public MyOnClickListener(String videoId) {
			super();
			this.videoId = videoId;
		}

		@Override
		public void onClick(View v) {
			// Back and down only close the popup, the free button opens FreeFlowActivity, and play
			// starts the player with the outer yplId and this listener's position.
			if (v.equals(mNFreeBackBtn)) {
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
			} else if (v.equals(mNFreeFlowBtn)) {
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
				Intent intent = new Intent();
				intent.setClass(context, FreeFlowActivity.class);
				context.startActivity(intent);
			} else if (v.equals(mNFreeFlowPlayBtn)) {
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
				try {
					MobclickAgent.onEvent(context, "Play_Movie", "悦单详情");
				} catch (Exception e) {
				}
				Intent intent = new Intent();
				intent.setClass(context, VideoPlayerActivity.class);
				intent.putExtra("yplId",yplId);
				intent.putExtra("position",position);
				context.startActivity(intent);
			} else if (v.equals(mNFreeFlowDownBtn)) {
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
			}
		}
	}

	private class MyOnTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.getId();
			return false;
		}
	}

	/**
	 * Returns true only when the subscriber id is non-empty, its first five characters equal
	 * "46001", and Config.getAccountStatus() is 3. The TelephonyManager and the extracted code are
	 * kept in fields.
	 */
	private boolean isShowPop() {
		tm = (TelephonyManager) CustomApplication.getMyApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		if(!StringUtils.isEmpty(tm.getSubscriberId())){
			// Operator code: first five digits of the IMSI
			mCr = tm.getSubscriberId().substring(0, 5);
			if ("46001".equals(mCr) && Config.getAccountStatus() == 3) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Always builds the popup with status 1. It is centred using the tapped row as the anchor
	 * view, and shown only if it is not already showing.
	 */
	private void showNPop(String videoNId, View convertView, int position) {
		initRemindFreeFlowPop(1, videoNId, position);
		if (!mNFreeFlowPopup.isShowing()) {
			mNFreeFlowPopup.showAtLocation(convertView, Gravity.CENTER, 0, 0);
		}
	}
}
