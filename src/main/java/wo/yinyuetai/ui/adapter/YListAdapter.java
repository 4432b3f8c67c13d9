/*
 * Turns the recommended playlist set held by DataManager into rows showing a background, a rounded
 * thumbnail, a title and a video count. Tapping the thumbnail plays the playlist by passing its id
 * to the player as "yplId". When a reminder is due, that goes through either a free-flow popup or
 * a confirm dialog, and the click handlers share both through fields. The row count comes from
 * setCount, and getView indexes the playlist list with it directly.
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
import wo.yinyuetai.data.YplListEntity;
import wo.yinyuetai.data.YplayListEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.ui.FreeFlowActivity;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.ImageUtil;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class YListAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Set only by setCount; each position below it is used as an index into the playlist list, so
	 * it has to stay within that list's size.
	 */
	private int count;
	
	private TextView openFirstNTV;
	private TextView openSecondNTV;
	private TextView openThirdNTV;
	private TextView openFourNTV;
	private TextView bottomFirstNTV;
	private TextView bottomSecondNTV;
	
	private TelephonyManager tm;
	private String mCr;
	private YinyuetaiDialog mNetWarnDialog;	
	private View mNFreeFlowView;
	/**
	 * Replaced on every showNPop call; the button fields are re-read from its content view so
	 * MyOnClickListener can match the clicked view.
	 */
	private PopupWindow mNFreeFlowPopup;	
	private ImageButton mNFreeBackBtn;
	private ImageButton mNFreeFlowBtn;
	private ImageButton mNFreeFlowPlayBtn;	
	private ImageButton mNFreeFlowDownBtn;	
	private ImageView mNFreeFlowBg;
	private ImageView mNFreeFlowCenter;
	public YListAdapter(Context context) {
		super();
		this.context = context;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}


	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

    /**
     * True only when every playlist has a usable local thumbnail path; one empty path or
     * "DEFAULT_THUMB" marker makes it false, and an empty list gives true.
     */
    private boolean isReadyForAnima(List<YplayListEntity> yplList)
    {
    	boolean isAnima=true;
    	for (YplayListEntity entity : yplList) {
			String thumbLocal = Helper.getThumbLocal(entity.getThumbnailPic());
			if (StringUtils.isEmpty(thumbLocal)||thumbLocal.equals("DEFAULT_THUMB")) {
				isAnima = false;
				break;
			}
		}
    	return isAnima;
    	
    }
	
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.ylist_list_item, null);
		}
		// The recommended set is read again on every call, and the code needs getYplListRecom to
		// return an object here.
		YplListEntity yplListEntity = DataManager.getInstance().getYplListRecom();
		List<YplayListEntity> yplList = yplListEntity.getPlayLists();

		if (yplList != null && yplList.size() != 0) {
			// An empty or null playlist list leaves the view as inflated or recycled.
			YplayListEntity entity = yplList.get(position);

			// Entries whose id is "0" are skipped, and the reused view is cleared of the previous
			// row's content.
			if (entity != null && !"0".equals(entity.getId())) {
				final YplayListEntity finalyEntity = entity;
				ViewHolder holder = new ViewHolder();				
				holder.bgImage = (ImageView) convertView.findViewById(R.id.ylist_list_item_bg);
				// Only the first row uses the first cell background; every later row uses the
				// second, set again each time because views are reused.
				if(position==0)
				{
					holder.bgImage.setBackgroundResource(R.drawable.tableviewcell01);
				}
				else
				{
					holder.bgImage.setBackgroundResource(R.drawable.tableviewcell02);					
				}
				holder.picImage = (ImageView) convertView.findViewById(R.id.ylist_item_videoImg);
				try 
				{
					// Frees the bitmap still shown by the reused row. A missing or non-bitmap
					// drawable throws, and the exception is ignored.
					BitmapDrawable bd = (BitmapDrawable) holder.picImage.getDrawable();
					bd.getBitmap().recycle();
					Log.e("test", "picImage recycle");
				} catch (Exception e) {
				}
				final View finalConvertView = convertView;
				holder.picImage.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// Unlike the ranking list, the reminder here does not depend on local
						// files and applies to every playlist.
						if (Helper.isNeedRemind()) {
							if (isShowPop()) {
								showNPop(finalyEntity.getId(),finalConvertView);
							} else {
								// The warning dialog is shared while it is showing; otherwise the
								// next tap builds a dialog for the playlist tapped then.
								if (mNetWarnDialog == null || !mNetWarnDialog.isShowing()) {
									mNetWarnDialog = new YinyuetaiDialog(
											context,
											R.style.InputDialogStyle,
											context.getResources()
													.getString(
															R.string.point),
											0,
											context.getResources()
													.getString(
															R.string.net_remind_warn_play),
											new View.OnClickListener() {

												public void onClick(
														View v) {
													mNetWarnDialog
															.dismiss();
													mNetWarnDialog
															.cancel();
													mNetWarnDialog = null;
													try {
														MobclickAgent.onEvent(
																CustomApplication
																		.getMyApplication(),
																"Play_Movie",
																"精品悦单");
													} catch (Exception ex) {
													}
													Intent intent = new Intent();
													intent.setClass(
															context,
															VideoPlayerActivity.class);
													// The player receives the playlist id under "yplId",
													// not a video id.
													intent.putExtra(
															"yplId",
															finalyEntity
																	.getId());
													context.startActivity(intent);
												}
											},
											R.drawable.dialog_commit_selector,
											new View.OnClickListener() {

												public void onClick(
														View v) {
													mNetWarnDialog
															.dismiss();
													mNetWarnDialog
															.cancel();
													mNetWarnDialog = null;
												}
											},
											R.drawable.dialog_cancel_selector,
											0);
								}
								// Shows the dialog only if it is not already up, covering the case
								// where a showing dialog was reused.
								if (!mNetWarnDialog.isShowing()) {
									mNetWarnDialog.show();
								}
							}
						} else {
							try {
								MobclickAgent.onEvent(
										CustomApplication
												.getMyApplication(),
										"Play_Movie", "精品悦单");
							} catch (Exception ex) {
							}
							Intent intent = new Intent();
							intent.setClass(context,
									VideoPlayerActivity.class);
							intent.putExtra("yplId",
									 finalyEntity.getId());
							context.startActivity(intent);
						}
					
					}
				});
				holder.titleText = (TextView) convertView.findViewById(R.id.ylist_item_plistName);
				holder.numberText = (TextView) convertView.findViewById(R.id.ylist_item_number);
				
				String thumbLocal = Helper.getThumbLocal(finalyEntity.getThumbnailPic());
				
				if (!StringUtils.isEmpty(thumbLocal)&&!thumbLocal.equals("DEFAULT_THUMB")) {

					try {
						// After rounding with a corner radius of 3, the source is recycled; the
						// rounded result is cached under the file path in the playlist cache and
						// shown.
						Bitmap bm =  BitmapFactory.decodeFile(thumbLocal);
						Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bm, 3.0f);
						if(bm != null && !bm.isRecycled())
				        {
				        	bm.recycle();
				        }
				        BitmapManager.getInstance().getYueListCache().put(thumbLocal,roundBitmap);
						holder.picImage.setImageBitmap(roundBitmap);
						
					} catch (OutOfMemoryError e) {
						// If memory runs out, the row shows no picture instead of failing the
						// list.
						System.gc();
						System.gc();
						System.gc();
						holder.picImage.setImageBitmap(null);
					}
					// Fades from 0.1 to full opacity over 500 ms, only once all playlist
					// thumbnails are on disk.
					if(isReadyForAnima(yplList)){
					Animation scaleAnimation = new AlphaAnimation(0.1f,1.0f);
					scaleAnimation.setDuration(500);
					holder.picImage.setAnimation(scaleAnimation);
					}
				} else {
						holder.picImage.setImageBitmap(null);
				}
				holder.titleText.setText(finalyEntity.getTitle());
				// The count is turned into text by string concatenation, so 12 shows "12".
				holder.numberText.setText(finalyEntity.getVideoCount()+"");
			} else {
				// For a placeholder, the listener is removed as well as the image and texts, so a
				// tap on a reused row cannot start a playlist left over from before.
				ImageView picImage = (ImageView) convertView.findViewById(R.id.ylist_item_videoImg);
				picImage.setImageBitmap(null);
				picImage.setOnClickListener(null);
				((TextView) convertView.findViewById(R.id.ylist_item_plistName)).setText("");
				((TextView) convertView.findViewById(R.id.ylist_item_number)).setText("");
			}
		}

		return convertView;
	}

	private static class ViewHolder {
		ImageView bgImage;
		ImageView picImage;
		TextView titleText;
		TextView numberText;
	}

	
	/**
	 * Despite the field name, the stored id is a playlist id, and the play button passes it to the
	 * player as "yplId". Back and down only dismiss the popup, and free-flow opens
	 * FreeFlowActivity.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private String videoId;
		
		public MyOnClickListener(String videoId) {
			super();
			this.videoId = videoId;
		}

		public void onClick(View v) {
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
					MobclickAgent.onEvent(context,
							"Play_Movie", "精品悦单");
				} catch (Exception e) {
				}
				Intent intent = new Intent();
				intent.setClass(context, VideoPlayerActivity.class);
				intent.putExtra("yplId", videoId);
				context.startActivity(intent);

			} else if (v.equals(mNFreeFlowDownBtn)) {
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
			}
		}
	}

	
	private class MyOnTouchLinstener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {

			switch (v.getId()) {

			}
			return false;
		}
	}

	
	private void initRemindFreeFlowPop(int status, String videoId) {
		// The listener made here must be the one that sees the button fields set just below,
		// because it tells the buttons apart by identity.
		mNFreeFlowPopup = Helper.freeFlowPopup(context, status, new MyOnClickListener(videoId));
		View view = mNFreeFlowPopup.getContentView();
		mNFreeBackBtn = (ImageButton) view.findViewById(R.id.free_dialog_back);
		mNFreeFlowBtn = (ImageButton) view.findViewById(R.id.free_dialog_free);
		mNFreeFlowPlayBtn = (ImageButton) view.findViewById(R.id.free_dialog_play);
		mNFreeFlowDownBtn = (ImageButton) view.findViewById(R.id.free_dialog_down);
	}

	// 查看当前网络
	private boolean isShowPop() {
		// True only when the first five characters of the subscriber id equal "46001" and the
		// account status is 3; an empty or null id gives false.
		tm = (TelephonyManager) CustomApplication.getMyApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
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
	 * 显示免流量提示框
	 */
	private void showNPop(String videoNId,View convertView) {
		// Status 1 is always passed; a fresh popup is built per tap and centered in the tapped
		// row's window.
		initRemindFreeFlowPop(1,videoNId);
		if (!mNFreeFlowPopup.isShowing()) {
			mNFreeFlowPopup.showAtLocation(convertView, Gravity.CENTER, 0, 0);
		}
	}

	
}
