/*
 * Binds a playlist's videos to list rows, showing each title, artist and rounded local thumbnail,
 * and switches every row between a browsing mode and an editing mode through the type flag. In
 * editing mode each row shows a check box whose state lives in the shared list of selected video
 * ids, and every bind re-reads that list. In browsing mode, tapping a thumbnail starts
 * VideoPlayerActivity with the playlist id and row position. When Helper says a network reminder
 * is due, playback first goes through either the free-flow popup or a warning dialog that must be
 * confirmed. The add button sends a logged-in, connected user to the activity's playlist popup,
 * and anyone not logged in to the account screen.
 */
package wo.yinyuetai.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.ui.AccountActivity;
import wo.yinyuetai.ui.FreeFlowActivity;
import wo.yinyuetai.ui.MyYueListDetailActivity;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.ImageUtil;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class MyYueListDetailAdapter extends ArrayAdapter<VideoEntity> {

	/**
	 * Kept as the concrete activity so rows can call its JumpToAccount and showYPlayPop.
	 */
	private MyYueListDetailActivity context;

	/**
	 * True selects editing mode: check boxes and order handles show, the add button hides,
	 * thumbnail taps do nothing and the fade-in is skipped.
	 */
	private boolean type;
	private boolean allSelect;

	/**
	 * Passed to the player together with a row position so it opens this playlist at the tapped
	 * video.
	 */
	private String myYplId;
	/**
	 * Ids of checked videos; the check box listener adds an id only when absent and removes it on
	 * uncheck.
	 */
	private List<String> list = new ArrayList<String>();

	/**
	 * Backs getCount and getView; setVideoList replaces only this field, while the superclass
	 * keeps the list given to its constructor.
	 */
	private List<VideoEntity> videoList = new ArrayList<VideoEntity>();
	
	/**
	 * 3网免流量组件
	 */
	private PopupWindow mNFreeFlowPopup;
	private View mNFreeFlowView;
	private TextView openFirstNTV;
	private TextView openSecondNTV;
	private TextView openThirdNTV;
	private TextView openFourNTV;
	private TextView bottomFirstNTV;
	private TextView bottomSecondNTV;
	private ImageView mNFreeFlowBg;
	private ImageView mNFreeFlowCenter;
	private ImageButton mNFreeBackBtn;	// 返回
	private ImageButton mNFreeFlowBtn;		// 开通
	private ImageButton mNFreeFlowPlayBtn; 	// 播放
	private ImageButton mNFreeFlowDownBtn;
	/**
	 * Both are refilled on every isShowPop call.
	 */
	private TelephonyManager tm;
	private String mCr;
	/**
	 * At most one warning dialog is kept; both of its buttons null this field so the next tap
	 * builds a fresh one.
	 */
	private YinyuetaiDialog mNetWarnDialog;

	public int getCount() {
		return videoList.size();
	}

	public List<VideoEntity> getVideoList() {
		return videoList;
	}

	public void setVideoList(List<VideoEntity> videoList) {
		this.videoList = videoList;
	}

	public long getItemId(int position) {
		return 0;
	}

	public MyYueListDetailAdapter(MyYueListDetailActivity context,
			boolean type, boolean allSelect, List<VideoEntity> videoList,
			String myYplId) {
		super(context, R.layout.myylist_detail_list_item, videoList);
		this.context = context;
		this.type = type;
		this.allSelect = allSelect;
		this.videoList = videoList;
		this.myYplId = myYplId;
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

	private static class ViewHolder {

		public TextView titleText;
		public TextView artistText;
		public ImageView picImage;
		public ImageView addYlistImage;
		public ImageView orderYlistImage;
		public CheckBox mCheckBox;

	}

	/**
	 * Returns true only when every video has a usable local thumbnail path, and true for an empty
	 * list; getView fades thumbnails in only in that case.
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

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A recycled row carries its ViewHolder in its tag, so views are looked up only when a row
		// is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myylist_detail_list_item, null);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.myylist_detail_item_videoName);
			holder.artistText = (TextView) convertView
					.findViewById(R.id.myylist_detail_item_artistName);
			holder.picImage = (ImageView) convertView
					.findViewById(R.id.myylist_list_item_pic);
			holder.addYlistImage = (ImageView) convertView
					.findViewById(R.id.myylist_detail_item_add_ylist);
			holder.orderYlistImage = (ImageView) convertView
					.findViewById(R.id.myylist_detail_item_order);

			holder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.myylist_detail_edit_list_checkBox1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final VideoEntity mVideoEntity = videoList.get(position);

		holder.titleText.setText(mVideoEntity.getTitle());
		holder.artistText.setText(mVideoEntity.getArtistName());
		/**
		 * 内存优化
		 */
		try {
			// Frees the bitmap a recycled row still shows before a new one is set; a row without a
			// bitmap drawable throws here and the exception is ignored.
			BitmapDrawable bd = (BitmapDrawable) holder.picImage.getDrawable();
			bd.getBitmap().recycle();
			Log.e("test", "picImage recycle");
		} catch (Exception e) {
		}

		String thumbLocal = Helper.getThumbLocal(mVideoEntity.getThumbnailPic());
		if (!StringUtils.isEmpty(thumbLocal) && !thumbLocal.equals("DEFAULT_THUMB")) {

			try {
				// The decoded file is rounded into a new bitmap, the source is released, and the
				// rounded copy is cached under its path and shown.
				Bitmap bm = BitmapFactory.decodeFile(thumbLocal);
				Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bm, 3.0F);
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
			if (isReadyForAnima(videoList) && !isType()) {
				Animation scaleAnimation = new AlphaAnimation(0.1F, 1.0F);
				scaleAnimation.setDuration(500L);
				holder.picImage.setAnimation(scaleAnimation);
			}
		} else {
			holder.picImage.setImageBitmap(null);
		}
		
        // The click listener needs a final reference to the row, used as the popup's anchor.
        final View finalConvertView = convertView;
		holder.picImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				if(type){
					return;
				}
				// When a reminder is due, users for whom isShowPop holds get the free-flow popup;
				// everyone else must confirm a warning dialog before playback.
				if (Helper.isNeedRemind()) {
					if (isShowPop()) {
						showNPop(String.valueOf(myYplId), finalConvertView, position);
					} else {
						// 非3网强提示
						if (mNetWarnDialog == null || !mNetWarnDialog.isShowing()) {
							mNetWarnDialog = new YinyuetaiDialog(
									context,
									R.style.InputDialogStyle,
									context.getResources().getString(R.string.point),
									0,
									context.getResources().getString(R.string.net_remind_warn_play),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mNetWarnDialog.dismiss();
											mNetWarnDialog.cancel();
											mNetWarnDialog = null;
											Intent intent = new Intent();
											// Analytics failures are swallowed so they cannot stop
											// playback.
											try {
												MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Play_Movie", "我的悦单详情");
											} catch (Exception e) {
												
											}
											intent.setClass(context, VideoPlayerActivity.class);
											intent.putExtra("myYplId", String.valueOf(myYplId));
											intent.putExtra("position", position);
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
									R.drawable.dialog_cancel_selector,
									0);
						}
						// 非3网强提示
						if (!mNetWarnDialog.isShowing()) {
							mNetWarnDialog.show();
						}
					}
				} else {
					// No reminder is due, so the play is logged and the player opens at this row.
					Intent intent = new Intent();
					try {
						MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Play_Movie", "我的悦单详情");
					} catch (Exception e) {
						
					}
					intent.setClass(context, VideoPlayerActivity.class);
					intent.putExtra("myYplId", myYplId);
					intent.putExtra("position", position);
					context.startActivity(intent);
				}
			}
		});

		// Editing rows size the title to the min-width dimension and browsing rows to the
		// max-width one, so both branches must set it on every bind of a recycled row.
		if (isType()) {
			holder.mCheckBox.setVisibility(View.VISIBLE);
			holder.addYlistImage.setVisibility(View.GONE);
			holder.orderYlistImage.setVisibility(View.VISIBLE);
			holder.titleText
					.setLayoutParams(new LinearLayout.LayoutParams(
							(int) (context
									.getResources()
									.getDimension(
											R.dimen.myylist_detail_item_title_minwidth)),
							LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			holder.mCheckBox.setVisibility(View.GONE);
			holder.addYlistImage.setVisibility(View.VISIBLE);
			holder.orderYlistImage.setVisibility(View.GONE);
			holder.titleText
					.setLayoutParams(new LinearLayout.LayoutParams(
							(int) (context
									.getResources()
									.getDimension(
											R.dimen.myylist_detail_item_title_maxwidth)),
							LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		// The listener is replaced before setChecked below, so restoring a recycled row's state
		// updates this row's id rather than the id the row showed before.
		holder.mCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							if (!list.contains(mVideoEntity.getId()))
								list.add(mVideoEntity.getId());
						} else {
							if (list.size() != 0
									&& list.contains(mVideoEntity.getId()))
								list
										.remove(list.indexOf(mVideoEntity
												.getId()));
						}
					}
				});
		holder.mCheckBox.setChecked(list.contains(mVideoEntity.getId()));

		final ViewHolder clickHolder = holder;
		holder.addYlistImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty username means nobody is logged in, so the account screen opens and the
				// activity is told about the jump.
				if (StringUtils.isEmpty(Config.getUsername())) {
					Intent intent = new Intent(context, AccountActivity.class);
					intent.putExtra("anim", "other");
					context.startActivity(intent);
					context.JumpToAccount();
				} else {
					ConnectivityManager manager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = manager.getActiveNetworkInfo();
					if (info != null && info.isConnected()) {
						// The button's vertical position in the window tells the activity where to
						// place the playlist popup.
						int[] location = new int[2];
						clickHolder.addYlistImage.getLocationInWindow(location);
						context.showYPlayPop(mVideoEntity.getId(), location[1]);
					} else {
						// Without an active connection only a toast is shown.
						Helper.DisplayToastAgain(
								context.getResources().getString(R.string.no_network_state),
								0, 1);
					}
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Returns true only when a subscriber id is present, its first five characters equal 46001 and
	 * the stored account status is 3; any other case, including no subscriber id, returns false.
	 */
	private boolean isShowPop(){
		tm = (TelephonyManager) CustomApplication.getMyApplication().getSystemService(
				Context.TELEPHONY_SERVICE);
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
	 * Rebuilds the popup for this position on every call, then centres it over the tapped row
	 * unless it is already showing.
	 */
	private void showNPop(String videoNId, View convertView, int position) {
		initRemindFreeFlowPop(1, videoNId, position);
		if (!mNFreeFlowPopup.isShowing()) {
			mNFreeFlowPopup.showAtLocation(convertView, Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * Helper builds the popup and attaches MyOnClickListener; the button fields are then read from
	 * its content view so the listener can tell which button was pressed.
	 */
	private void initRemindFreeFlowPop(int status, String videoId, int position){
		mNFreeFlowPopup = Helper.freeFlowPopup(context, status, new MyOnClickListener(videoId, position));
		View view = mNFreeFlowPopup.getContentView();
		mNFreeBackBtn = (ImageButton) view.findViewById(R.id.free_dialog_back);
		mNFreeFlowBtn = (ImageButton) view.findViewById(R.id.free_dialog_free);
		mNFreeFlowPlayBtn = (ImageButton) view.findViewById(R.id.free_dialog_play);
		mNFreeFlowDownBtn = (ImageButton) view.findViewById(R.id.free_dialog_down);
	}
	
	/**
	 * Returns false, so touch events are never consumed.
	 */
	private class MyOnTouchLinstener implements View.OnTouchListener{

		public boolean onTouch(View v, MotionEvent event) {
			v.getId();
			return false;
		}
		
	}
	
	/**
	 * Dispatches the free-flow popup's buttons by comparing the clicked view with the fields set
	 * in initRemindFreeFlowPop, so those fields must belong to the popup currently shown.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		
		private String videoId;
		private int position;
		
		/**
		 * Leaves position at 0.
		 */
		public MyOnClickListener(String videoId) {
			this.videoId = videoId;
		}
		
		public MyOnClickListener(String videoId, int position) {
			this.videoId = videoId;
			this.position = position;
		}

		public void onClick(View v) {
			// Back and the fourth button only close the popup; the free button opens
			// FreeFlowActivity, and play logs the event and opens the player at the stored
			// position.
			if (v.equals(mNFreeBackBtn)) {
				if(mNFreeFlowPopup.isShowing()){
					mNFreeFlowPopup.dismiss();
				}
			} else if (v.equals(mNFreeFlowBtn)) {
				if(mNFreeFlowPopup.isShowing()){
					mNFreeFlowPopup.dismiss();
				}
				Intent intent = new Intent();
				intent.setClass(context, FreeFlowActivity.class);
				context.startActivity(intent);
			} else if (v.equals(mNFreeFlowPlayBtn)) {
				if(mNFreeFlowPopup.isShowing()){
					mNFreeFlowPopup.dismiss();
				}
				try {
					MobclickAgent.onEvent(context, "Play_Movie", "我的悦单详情");
				} catch (Exception e) {
					
				}
				Intent intent = new Intent();
				intent.setClass(context, VideoPlayerActivity.class);
				intent.putExtra("myYplId", myYplId);
				intent.putExtra("position", position);
				context.startActivity(intent);
			} else if(v.equals(mNFreeFlowDownBtn)){
				if(mNFreeFlowPopup.isShowing()){
					mNFreeFlowPopup.dismiss();
				}
			}
		}

	}
}
