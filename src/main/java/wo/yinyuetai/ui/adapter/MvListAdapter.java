/*
 * Feeds the rows of an MV list for one area. Each row's data comes from the entry keyed by areaKey
 * in DataManager's shared MV list map, and the row count is whatever setCount last stored. getView
 * fills in the title and artist and decodes a local thumbnail file into a rounded bitmap, which it
 * also puts in the BitmapManager cache. Tapping a thumbnail either starts VideoPlayerActivity
 * directly or first shows a free-flow popup or a warning dialog, depending on Helper's reminder
 * check and isShowPop. The popup, its buttons and the dialog live in fields shared by every row,
 * so each new popup replaces the references to the previous one.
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
import wo.yinyuetai.ui.MvListActivity;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.ImageUtil;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class MvListAdapter extends BaseAdapter{
	
	// 流量提醒pop
	private View mNFreeFlowView;
	/**
	 * The popup's four buttons, stored by initRemindFreeFlowPop so that MyOnClickListener can tell
	 * which one was clicked by comparing the clicked view with them.
	 */
	private ImageButton mNFreeBackBtn;
	private ImageButton mNFreeFlowBtn;
	private ImageButton mNFreeFlowDownBtn;
	private ImageButton mNFreeFlowPlayBtn;

	private ImageView mNFreeFlowBg;
	private ImageView mNFreeFlowCenter;

	/**
	 * Rebuilt by every showNPop call; MyOnClickListener dismisses whichever popup this field holds
	 * when the click arrives.
	 */
	private PopupWindow mNFreeFlowPopup;
	
	
	/**
	 * tm and mCr are written only by isShowPop, which overwrites them on each call.
	 */
	private TelephonyManager tm;
	private String mCr;
	private TextView openFirstNTV;
	private TextView openSecondNTV;
	private TextView openThirdNTV;
	private TextView bottomFirstNTV;
	private TextView bottomSecondNTV;
	private TextView openFourNTV;

	private MvListActivity context;
	/**
	 * Key into DataManager's MV list map; when it is empty, getView binds nothing and returns the
	 * bare row view.
	 */
	private String areaKey;
	/**
	 * Row count reported to the list, set from outside; it must not exceed the size of the video
	 * list for areaKey, because getView calls videos.get(position) without a bounds check.
	 */
	private int count ;
	/**
	 * One dialog shared by all rows; both of its buttons set this to null after dismissing, so the
	 * next tap builds a fresh dialog.
	 */
	private YinyuetaiDialog mNetWarnDialog;
	public MvListAdapter(MvListActivity context,String areaKey) {

		this.context = context;
		this.areaKey = areaKey;
	}
	
	public String getAreaKey() {
		return areaKey;
	}
	public void setAreaKey(String areaKey) {
		this.areaKey = areaKey;
	}
	

	public int getCount() {
		return count;
	};
	public void setCount(int count) {
		this.count = count;
	}
	/**
	 * True only when every video has a usable local thumbnail; the first missing or DEFAULT_THUMB
	 * entry returns false at once, and an empty list returns true.
	 */
	private boolean isReadyForAnima(List<VideoEntity> videos) {
		boolean isAnima=true;
		for(VideoEntity entity:videos){
			String thumbLocal = Helper.getThumbLocal(entity
					.getThumbnailPic());
			if(StringUtils.isEmpty(thumbLocal) || thumbLocal.equals("DEFAULT_THUMB")){
				isAnima=false;
				break;
			}
		}
		return isAnima;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflating with a null root means the layout's root layout attributes are not turned into
		// LayoutParams here.
		if(convertView==null){
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.mv_list_item, null);
		}
		
		
		if(!StringUtils.isEmpty(areaKey)){
			Map<String, MvListEntity> mvListMap = DataManager.getInstance().getMvListMap();
			MvListEntity mvListEntity = mvListMap.get(areaKey);
			if(mvListEntity!=null){
				List<VideoEntity> videos = mvListEntity.getVideos();
				// An empty list, a null entry or an entry whose id is "0" returns the view without
				// binding anything to it.
				if(videos==null || videos.size()==0) return convertView;
				// 判断如果entity 不为空
				VideoEntity entity = videos.get(position);
				if(entity==null || "0".equals(entity.getId())) return convertView;
				
				// 设置缩略图
				final VideoEntity finalyEntity =entity;
				final View finalConvertView = convertView;
				// The holder is built fresh on each call and is not stored on the view; the
				// listeners below capture it along with the final locals.
				final ViewHolder holder = new ViewHolder();
				
				holder.picImage = (ImageView) convertView.findViewById(R.id.mvlist_item_pic);
				// Recycles the bitmap left in a reused ImageView before a new one is set; a null
				// drawable or a drawable that is not a BitmapDrawable throws, and the catch
				// swallows it.
				try {
					BitmapDrawable bd = (BitmapDrawable) holder.picImage.getDrawable(); 
					bd.getBitmap().recycle();
			        Log.e("test", "picImage recycle");
				} catch (Exception e) {
					
				}
				
				
				holder.picImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final String videoId = finalyEntity.getId();
						// A reminder is shown only when Helper asks for one and the video is not a
						// local file; in every other case playback starts at once.
						if(Helper.isNeedRemind() && !Helper.isLoacalFile(finalyEntity)){
							if(isShowPop()){
								showNPop(finalyEntity.getId(),finalConvertView);
							}else{
								// A dialog is built only when none exists or the existing one is
								// hidden, so repeated taps while it is showing reuse it.
								if(mNetWarnDialog==null || !mNetWarnDialog.isShowing()){
									mNetWarnDialog = new YinyuetaiDialog(context, R.style.InputDialogStyle,
											context.getResources().getString(R.string.point),
											0,context.getResources().getString(R.string.net_remind_warn_play),
											new View.OnClickListener() {
												// Confirming logs the Play_Movie analytics event,
												// ignoring any failure, then opens the player with
												// the video id.
												public void onClick(View v) {
													mNetWarnDialog.dismiss();
													mNetWarnDialog.cancel();
													mNetWarnDialog =null;
													try {
														MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Play_Movie", "MV");
													} catch (Exception e) {
														
													}
													Intent intent = new Intent();
													intent.setClass(context, VideoPlayerActivity.class);
													intent.putExtra("videoId", videoId);
													context.startActivity(intent);
												}
											}, R.drawable.dialog_commit_selector, new View.OnClickListener() {
												public void onClick(View v) {
													mNetWarnDialog.dismiss();
													mNetWarnDialog.cancel();
													mNetWarnDialog =null;
												}
											}, R.drawable.dialog_cancel_selector, 0);
								}
								if(!mNetWarnDialog.isShowing()){
									mNetWarnDialog.show();
								}
							}
						}else{
							try {
								MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Play_Movie", "MV");
							} catch (Exception e) {
								
							}
							Intent intent = new Intent();
							intent.setClass(context, VideoPlayerActivity.class);
							intent.putExtra("videoId", videoId);
							context.startActivity(intent);
						}
						
					}
				});
				
				holder.addYlistImage =(ImageView) convertView.findViewById(R.id.mvlist_item_add_ylist);
				holder.addYlistImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Without a stored username the user is sent to AccountActivity, and the
						// activity's JumpToAccount is called after that start.
						if(StringUtils.isEmpty(Config.getUsername())){
							Intent intent = new Intent(context, AccountActivity.class);
							intent.putExtra("anim", "other");
							context.startActivity(intent);
							context.JumpToAccount();
						}else{
							
							// getLocationInWindow puts x at index 0 and y at index 1; only y is
							// passed to showYPlayPop.
							int[] location = new int[2];
							holder.addYlistImage.getLocationInWindow(location);
							
							context.showYPlayPop(finalyEntity.getId(), location[1]);
						}
					}
				});	
				
				holder.titleText = (TextView) convertView.findViewById(R.id.mvlist_item_videoName);
				holder.artistText = (TextView) convertView.findViewById(R.id.mvlist_item_artistName);
				
				String thumbLocal = Helper.getThumbLocal(finalyEntity.getThumbnailPic());
				// With no local file, or with the DEFAULT_THUMB marker, the image is cleared and
				// no decoding happens.
				if(StringUtils.isEmpty(thumbLocal) || thumbLocal.equals("DEFAULT_THUMB")){
					holder.picImage.setImageBitmap(null);
				}else{
					try {
						// Decodes the file and makes a copy with corners of radius 3, then
						// recycles the decoded source; the rounded copy is what goes into the
						// cache under the file path and onto the view.
						Bitmap bm = BitmapFactory.decodeFile(thumbLocal);
						Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bm, 3);
						if (bm != null && !bm.isRecycled()) {
							bm.recycle(); 
						}
						BitmapManager.getInstance().getMvListCache().put(thumbLocal, roundBitmap);
						holder.picImage.setImageBitmap(roundBitmap);
					} catch (OutOfMemoryError e) {
						System.gc();
						System.gc();
						System.gc();
						holder.picImage.setImageBitmap(null);
					}
					
					// add animation when all the pics are ready
					if(isReadyForAnima(videos)){						
						Animation scaleAnimation = new AlphaAnimation(0.1f, 1);  
						scaleAnimation.setDuration(500);
						holder.picImage.setAnimation(scaleAnimation);
					}
				}
				holder.titleText.setText(finalyEntity.getTitle());
				holder.artistText.setText(finalyEntity.getArtistName());
			}
			
		}
		return convertView;
	}
	private static class ViewHolder {
		ImageView addYlistImage;
		ImageView picImage;
		TextView titleText;
		TextView artistText;
	}
	
	
	/**
	 * Builds a new popup through Helper with a listener bound to this video id, then stores its
	 * buttons; this must run before any click reaches MyOnClickListener, which compares the
	 * clicked view with those fields.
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
	 * True only when the subscriber id is non-empty, its first five characters equal the fixed
	 * code below, and the stored account status is 3; the id needs at least five characters or
	 * substring throws.
	 */
	private boolean isShowPop(){
        tm = (TelephonyManager) CustomApplication.getMyApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (!StringUtils.isEmpty(tm.getSubscriberId())) {
            mCr = tm.getSubscriberId().substring(0, 5);
            if ("46001".equals(mCr)) {
                if (Config.getAccountStatus()!=3) {
                	return false;
                }
                return true;
            }
        }
        return false;
	}
	/**
	 * 显示流量提醒pop
	 * 
	 * @param videoNId
	 */
	private void showNPop(String videoNId ,View convertView) {

		// Status 1 is passed to Helper.freeFlowPopup; the popup was just built and is not yet
		// showing, so it opens centred over the tapped row.
		initRemindFreeFlowPop(1, videoNId);
		
		if(!mNFreeFlowPopup.isShowing()){
			mNFreeFlowPopup.showAtLocation(convertView, Gravity.CENTER, 0, 0);
		}
	}
	
	
	/**
	 * Back and download only dismiss the popup; the free-flow button also opens FreeFlowActivity;
	 * play also logs Play_Movie and starts the player with the bound video id; any other view does
	 * nothing.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private String videoId;

		public MyOnClickListener(String videoId) {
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
					MobclickAgent.onEvent(context, "Play_Movie", "MV");
				} catch (Exception e) {
					
				}
				Intent intent = new Intent();
				intent.setClass(context, VideoPlayerActivity.class);
				intent.putExtra("videoId", videoId);
				context.startActivity(intent);
			} else if (v.equals(mNFreeFlowDownBtn)) {
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}

			}

		}
	}
	
	private class MyOnTouchLinstener implements View.OnTouchListener {

		/**
		 * Returns false, so the touch is not consumed and normal handling continues.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			v.getId();
			return false;
		}

	}
}
