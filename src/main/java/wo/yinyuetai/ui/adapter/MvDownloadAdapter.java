/*
 * Binds the download activity's list of downloaded or downloading MVs to rows that show a
 * thumbnail, an HD badge, progress, and start and pause controls. Each row is rebuilt from a
 * DownloadMvEntity. The shared edit flag switches every row between a checkbox mode and action
 * buttons. Checkbox toggles add or remove video ids in a shared selection list that the activity
 * reads through getList. Thumbnail taps, start, pause and add-to-list taps are forwarded to
 * MvDownloadActivity methods. Before playing, a network warning dialog or a free-flow popup may
 * appear, depending on Helper and the SIM check.
 */
package wo.yinyuetai.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.DownloadMvEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.ui.AccountActivity;
import wo.yinyuetai.ui.FreeFlowActivity;
import wo.yinyuetai.ui.MvDownloadActivity;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.ImageUtil;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class MvDownloadAdapter extends BaseAdapter {
	private MvDownloadActivity context;
	/**
	 * type is the edit-mode flag: getView reads isType() to show checkboxes and hide the row
	 * buttons, and thumbnail taps are ignored while it is true. allSelect is only stored and
	 * returned here.
	 */
	private boolean type, allSelect;
	/**
	 * Holds the ids of checked rows. The checkbox listener never adds an id twice, and getView
	 * restores each row's check state from this list, so selection survives view recycling.
	 */
	private List<String> list = new ArrayList<String>();
	private List<DownloadMvEntity> videoList;
	/**
	 * Holds the single play-warning dialog shared by all rows. It is rebuilt whenever none is
	 * showing and reset to null by either of its buttons.
	 */
	private YinyuetaiDialog mNetWarnDialog;
	/**
	 * Both this field and mCr are refreshed on every isShowPop call.
	 */
	private TelephonyManager tm;
	private String mCr;

	/**
	 * Keeps the caller's list reference rather than a copy, so changes the activity makes to that
	 * list appear once the view is notified.
	 */
	public MvDownloadAdapter(MvDownloadActivity context, boolean type, boolean allSelect, List<DownloadMvEntity> videoList) {
		this.context = context;
		this.type = type;
		this.allSelect = allSelect;
		this.videoList = videoList;
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	public List<DownloadMvEntity> getVideoList() {
		return videoList;
	}

	public void setVideoList(List<DownloadMvEntity> videoList) {
		this.videoList = videoList;
	}

	/**
	 * Rows are not exposed through the adapter; getView reads videoList by position, and callers
	 * can use getVideoList.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public boolean isType() {
		return type;
	}

	public void setType(boolean type) {
		this.type = type;
	}

	public boolean isAllSelect() {
		return allSelect;
	}

	public void setAllSelect(boolean allSelect) {
		this.allSelect = allSelect;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	/**
	 * Caches a row's child views on the row's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public ImageView bgImage; // 背景
		public ImageView hdIconImage; // 高清
		public TextView titleText; // 标题
		public TextView artistText; // 艺人
		public ImageView picImage; // 截图
		public CheckBox mCheckBox; // 编辑时的复选框
		public ImageView picAddToYList;// 添加到歌单的 + 按钮
		public TextView progressText, speedText;
		public ProgressBar mProgressBar;
		public Button startBtn, pauseBtn;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.download_mv_list_item, null);
			holder.bgImage = (ImageView)convertView.findViewById(R.id.down_mv_list_item_bg);
			holder.hdIconImage = (ImageView)convertView.findViewById(R.id.download_mv_item_hdicon);
			holder.titleText = (TextView)convertView.findViewById(R.id.download_mv_item_title);
			holder.artistText = (TextView)convertView.findViewById(R.id.download_mv_item_artistName);
			holder.speedText = (TextView)convertView.findViewById(R.id.download_mv_item_speed);
			holder.picImage = (ImageView)convertView.findViewById(R.id.download_mv_item_videoImg);
			holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.download_mv_edit_list_checkBox1);
			holder.picAddToYList = (ImageView)convertView.findViewById(R.id.download_mv_addto_ylist_image);
			holder.progressText = (TextView)convertView.findViewById(R.id.download_mv_item_progress);
			holder.mProgressBar = (ProgressBar)convertView.findViewById(R.id.download_list_item_downloadbar);
			holder.startBtn = (Button)convertView.findViewById(R.id.download_item_loadstatus_run);
			holder.pauseBtn = (Button)convertView.findViewById(R.id.download_item_loadstatus_pause);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Fetches the entry for this position; a position beyond videoList's size throws, so the
		// list must not shrink without notifying the view.
		final DownloadMvEntity entity = videoList.get(position);
		// The first row gets a different background drawable from all later rows.
		if(position == 0) {
			holder.bgImage.setBackgroundResource(R.drawable.tableviewcell01);
		} else {
			holder.bgImage.setBackgroundResource(R.drawable.tableviewcell02);
		}
		final View itemView = convertView;
		// 设置分类照片(是否是高清的视频)
		int mDownloadType = 0; // 标识标清0,高清1
		if(entity.getVideoEntity().getId().endsWith("d") || entity.getVideoEntity().getId().endsWith("u")) {
			holder.hdIconImage.setVisibility(View.VISIBLE);
			mDownloadType = 1;
		} else {
			holder.hdIconImage.setVisibility(View.GONE);
			mDownloadType = 0;
		}
		holder.titleText.setText(entity.getVideoEntity().getTitle());
		holder.artistText.setText(StringUtils.splitStr(entity.getVideoEntity().getArtistName(), entity.getVideoEntity().getTitle()));
		// This speed text is replaced by the pause label when the status is 2.
		holder.speedText.setText(entity.getSpeed() + " kb/s");

		// 回收上一次显示的截图
		try {
			BitmapDrawable drawable = (BitmapDrawable)holder.picImage.getDrawable();
			drawable.getBitmap().recycle();
			Log.e("test", "picImage recycle");
		} catch (Exception e) {

		}

		// A final copy is needed so the anonymous listeners below can capture the HD type.
		final int downloadType = mDownloadType;
		// 播放事件
		holder.picImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!MvDownloadAdapter.this.isType()) { // 不是编辑状态
					// The warning path is taken only when Helper reports reminders on and the
					// video is not a local file. Otherwise the video plays straight away after the
					// storage check.
					if(Helper.isNeedRemind() && !Helper.isLoacalFile(entity.getVideoEntity())) { // 是否打开联网提醒,边下边播
						if(isShowPop()) { // 中国联通免流量提示
							showNPop(entity.getVideoEntity().getId(), itemView);
						} else {
							// A dialog is built whenever none is showing, so its callbacks
							// capture the current row. Both buttons set the field back to null.
							if(mNetWarnDialog == null || !mNetWarnDialog.isShowing()) {
								mNetWarnDialog = new YinyuetaiDialog(context, R.style.InputDialogStyle, context.getResources().getString(R.string.point), 0, context
										.getResources().getString(R.string.net_remind_warn_play), new OnClickListener() {

									@Override
									public void onClick(View view) {
										mNetWarnDialog.dismiss();
										mNetWarnDialog.cancel();
										mNetWarnDialog = null;
										try {
											MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Play_Movie", "MV缓存");
										} catch (Exception e) {
										}
										// Playback needs mounted external storage; otherwise only
										// a toast is shown.
										if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
											Helper.DisplayToastAgain(context.getResources().getString(R.string.without_sdcard_playvideo), 1, 1);
										} else {
											context.playDownloadVideo(entity, position, downloadType);
										}
									}
								}, R.drawable.dialog_commit_selector, new OnClickListener() {
									@Override
									public void onClick(View view) {
										mNetWarnDialog.dismiss();
										mNetWarnDialog.cancel();
										mNetWarnDialog = null;
									}
								}, R.drawable.dialog_cancel_selector, 0);
							}
							if(!mNetWarnDialog.isShowing()) {
								mNetWarnDialog.show();
							}
						}
					} else {
						try {
							MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Play_Movie", "MV缓存");
						} catch (Exception e) {
						}
						if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							Helper.DisplayToastAgain(context.getResources().getString(R.string.without_sdcard_playvideo), 1, 1);
						} else {
							context.playDownloadVideo(entity, position, downloadType);
						}
					}
				}
			}
		});

		// 设置缩略图片
		String thumbUrl = entity.getVideoEntity().getThumbnailPic();
		// getThumbLocal yields either a local file path or the "DEFAULT_THUMB" sentinel, and the
		// sentinel clears the image.
		String remoteTarget = Helper.getThumbLocal(thumbUrl);
		if(!remoteTarget.equals("DEFAULT_THUMB")) {
			try {
				Bitmap bm = BitmapFactory.decodeFile(remoteTarget);
				// The rounded copy is made before the decoded original is recycled. Only the
				// rounded bitmap is cached under the path and shown.
				Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bm, 3);
				if(bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
				BitmapManager.getInstance().getMvdListCache().put(remoteTarget, roundBitmap);
				holder.picImage.setImageBitmap(roundBitmap);
			} catch (OutOfMemoryError e) {
				System.gc();
				System.gc();
				System.gc();
				holder.picImage.setImageBitmap(null);
			}
		} else {
			holder.picImage.setImageBitmap(null);
		}

		// 编辑状态保存勾选
		holder.mCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					if(!list.contains(entity.getVideoEntity().getId())) {
						list.add(entity.getVideoEntity().getId());
					}
				} else {
					// Removes the first occurrence of this id; an unchecked id that is absent
					// leaves the list unchanged.
					if(list.size() != 0 && list.contains(entity.getVideoEntity().getId())) {
						list.remove(list.indexOf(entity.getVideoEntity().getId()));
					}
				}
			}
		});

		if(list.contains(entity.getVideoEntity().getId())) {
			holder.mCheckBox.setChecked(true);
		} else {
			holder.mCheckBox.setChecked(false);
		}

		// An unknown or zero size shows as 0 of 100, which avoids dividing by zero.
		long cur = entity.getCurPos();
		long max = entity.getVideoSize();
		if(max <= 0) {
			max = 100;
			cur = 0;
		}
		// The multiplication is done in long before dividing, so 2,500,000 of 10,000,000 gives 25
		// rather than truncating to 0.
		holder.progressText.setText((int)((cur * 100) / max) + "%");
		holder.mProgressBar.setMax((int)max);
		holder.mProgressBar.setProgress((int)cur);

		holder.startBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Start and pause only pass the video id to the activity, which owns the download
				// state.
				context.sendStartStatus(entity.getVideoEntity().getId());
			}
		});

		holder.pauseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.sendPauseStatus(entity.getVideoEntity().getId());
			}
		});

		// Status 1 shows speed and the pause button. Status 2 swaps the speed for the pause label
		// and shows start. Status 3 shows the artist and the add-to-list button, and it is the
		// only state that enables thumbnail taps.
		int status = entity.getLoadStatus();
		if(status == 1) {
			holder.artistText.setVisibility(View.GONE);
			holder.speedText.setVisibility(View.VISIBLE);
			holder.progressText.setVisibility(View.VISIBLE);
			holder.mProgressBar.setVisibility(View.VISIBLE);
			holder.picAddToYList.setVisibility(View.GONE);
			holder.startBtn.setVisibility(View.GONE);
			holder.pauseBtn.setVisibility(View.VISIBLE);
			holder.picImage.setEnabled(false);
		} else if(status == 2) {
			holder.artistText.setVisibility(View.GONE);
			holder.speedText.setText(context.getResources().getString(R.string.mvdownload_pause_text));
			holder.speedText.setVisibility(View.VISIBLE);
			holder.progressText.setVisibility(View.VISIBLE);
			holder.mProgressBar.setVisibility(View.VISIBLE);
			holder.picAddToYList.setVisibility(View.GONE);
			holder.startBtn.setVisibility(View.VISIBLE);
			holder.pauseBtn.setVisibility(View.GONE);
			holder.picImage.setEnabled(false);
		} else if(status == 3) {
			holder.artistText.setVisibility(View.VISIBLE);
			holder.speedText.setVisibility(View.GONE);
			holder.progressText.setVisibility(View.GONE);
			holder.mProgressBar.setVisibility(View.GONE);
			holder.picAddToYList.setVisibility(View.VISIBLE);
			holder.startBtn.setVisibility(View.GONE);
			holder.pauseBtn.setVisibility(View.GONE);
			holder.picImage.setEnabled(true);
		}

		// Edit mode overrides the button visibilities that the status block just chose.
		if(isType()) { // 编辑状态
			holder.mCheckBox.setVisibility(View.VISIBLE);
			holder.picAddToYList.setVisibility(View.GONE);
			holder.startBtn.setVisibility(View.GONE);
			holder.pauseBtn.setVisibility(View.GONE);
		} else {
			holder.mCheckBox.setVisibility(View.GONE);
			// Outside edit mode, these checks leave each button with the visibility the status
			// block set.
			if(holder.picAddToYList.getVisibility() == View.VISIBLE) {
				holder.picAddToYList.setVisibility(View.VISIBLE);
			} else {
				holder.picAddToYList.setVisibility(View.GONE);
			}

			if(holder.startBtn.getVisibility() == View.VISIBLE) {
				holder.startBtn.setVisibility(View.VISIBLE);
			} else {
				holder.startBtn.setVisibility(View.GONE);
			}

			if(holder.pauseBtn.getVisibility() == View.VISIBLE) {
				holder.pauseBtn.setVisibility(View.VISIBLE);
			} else {
				holder.pauseBtn.setVisibility(View.GONE);
			}

			// A final copy lets the click listener read the button's screen position.
			final ViewHolder viewHolder = holder;
			// 添加到歌单
			holder.picAddToYList.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no stored username, the account screen opens instead of the playlist
					// popup.
					if(StringUtils.isEmpty(Config.getUsername())) {
						Intent intent = new Intent(context, AccountActivity.class);
						intent.putExtra("anim", "other");
						context.startActivity(intent);
						context.JumpToAccount();
					} else {
						ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo info = cm.getActiveNetworkInfo();
						// The popup needs an active, connected network; without one, a toast is
						// shown.
						if(info != null && info.isConnected()) {
							int[] location = new int[2];
							viewHolder.picAddToYList.getLocationInWindow(location);
							String id = entity.getVideoEntity().getId();
							// Drops the final character from ids containing d or u, so "123d"
							// becomes "123" before it goes to showYPlayPop.
							if(id.contains("d") || id.contains("u")) {
								id = id.substring(0, id.length() - 1);
							}
							// The popup is placed using the button's vertical position in the
							// window.
							context.showYPlayPop(id, location[1]);
						} else {
							Helper.DisplayToastAgain(context.getResources().getString(R.string.no_network_state), 0, 1);
						}
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * 中国联通流量包月提示
	 */
	private void showNPop(String videoNId, View convertView) {

		// Builds a fresh popup on every call, with its click listener bound to this video id. This
		// also replaces the button fields that MyOnClickListener compares against.
		initRemindFreeFlowPop(1, videoNId);

		// The popup is centred in the window of the tapped row.
		if(!mNFreeFlowPopup.isShowing()) {
			mNFreeFlowPopup.showAtLocation(convertView, Gravity.CENTER, 0, 0);
		}

	}

	// 免流量提示
	private ImageView mNFreeFlowBg, mNFreeFlowCenter;
	/**
	 * These button fields are filled by initRemindFreeFlowPop from the current popup.
	 * MyOnClickListener tells the buttons apart by comparing the clicked view with them.
	 */
	private ImageButton mNFreeBackBtn, mNFreeFlowBtn, mNFreeFlowPlayBtn, mNFreeFlowDownBtn;
	private View mNFreeFlowView;
	private PopupWindow mNFreeFlowPopup;
	private TextView openFirstNTV, openSecondNTV, openThirdNTV, openFourNTV;
	private TextView bottomFirstNTV;
	private TextView bottomSecondNTV;

	/**
	 * Helper.freeFlowPopup builds the popup with the listener attached, and the button references
	 * are then read from its content view.
	 */
	private void initRemindFreeFlowPop(int status, String videoId) {
		mNFreeFlowPopup = Helper.freeFlowPopup(context, status, new MyOnClickListener(videoId));
		View view = mNFreeFlowPopup.getContentView();
		mNFreeBackBtn = (ImageButton) view.findViewById(R.id.free_dialog_back);
		mNFreeFlowBtn = (ImageButton) view.findViewById(R.id.free_dialog_free);
		mNFreeFlowPlayBtn = (ImageButton) view.findViewById(R.id.free_dialog_play);
		mNFreeFlowDownBtn = (ImageButton) view.findViewById(R.id.free_dialog_down);
	}

	/**
	 * 中国联通免流量提示出现标识
	 */
	private boolean isShowPop() {
		// Returns true only when the subscriber id's first five characters equal the constant and
		// the account status is 3. An empty subscriber id gives false.
		tm = (TelephonyManager)CustomApplication.getMyApplication().getSystemService(Context.TELEPHONY_SERVICE);

		if(!StringUtils.isEmpty(tm.getSubscriberId())) {
			mCr = tm.getSubscriberId().substring(0, 5);
			if("46001".equals(mCr) && Config.getAccountStatus() == 3) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The back and down buttons only dismiss the popup. The free button also opens
	 * FreeFlowActivity. The play button logs the play event and opens VideoPlayerActivity with the
	 * stored id, with no storage check.
	 */
	private class MyOnClickListener implements OnClickListener {

		private String videoId;

		public MyOnClickListener(String videoId) {
			this.videoId = videoId;
		}

		@Override
		public void onClick(View view) {

			if(view.equals(mNFreeBackBtn)) {
				if(mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
			} else if(view.equals(mNFreeFlowBtn)) {

				if(mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
				Intent intent = new Intent();
				intent.setClass(context, FreeFlowActivity.class);
				context.startActivity(intent);
			} else if(view.equals(mNFreeFlowPlayBtn)) {

				if(mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
				try {
					MobclickAgent.onEvent(context, "Play_Movie", "MV缓存");
				} catch (Exception e) {
				}

				Intent intent = new Intent();
				intent.setClass(context, VideoPlayerActivity.class);
				intent.putExtra("videoId", videoId);
				context.startActivity(intent);

			} else if(view.equals(mNFreeFlowDownBtn)) {
				if(mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
			}
		}
	}

	/**
	 * Returning false leaves the touch unconsumed, so normal click handling still runs.
	 */
	private class MyOnTouchLinstener implements OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			view.getId();

			return false;
		}

	}

}
