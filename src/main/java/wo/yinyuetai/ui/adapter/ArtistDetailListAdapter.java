/*
 * Fills a list with the videos of the artist detail entity held by DataManager, one row per
 * position up to the count the caller sets with setCount. Each getView call looks the list up
 * again and recycles the bitmap the reused row still shows. It then decodes and rounds the local
 * thumbnail, caches it in the artist detail cache, and fades it in once every video has a local
 * thumbnail. The add button sends a user without a username to AccountActivity, or else asks
 * ArtistDetailActivity for its list popup. A thumbnail tap starts VideoPlayerActivity, behind a
 * network warning dialog when Helper.isNeedRemind holds and the video is not local.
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
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.ui.AccountActivity;
import wo.yinyuetai.ui.ArtistDetailActivity;
import wo.yinyuetai.ui.FreeFlowActivity;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.ImageUtil;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class ArtistDetailListAdapter extends BaseAdapter {
	
	/**
	 * Typed as the concrete activity because the click handlers call its JumpToAccount and
	 * showYPlayPop.
	 */
	private ArtistDetailActivity context;
	/**
	 * Row count reported to the list; it is kept apart from the video list, so it must not exceed
	 * that list's size.
	 */
	private int count;
	
	// 无线强提醒弹窗
	private YinyuetaiDialog mNetWarnDialog;
	// 无线免流量
	private TelephonyManager tm;
	private String mCr;

	// ==========================================无线免流量===================================================
	private PopupWindow mNFreeFlowPopup;
	private ImageView mNFreeFlowBg, mNFreeFlowCenter;
	private TextView openFirstNTV, openSecondNTV, openThirdNTV, openFourNTV, bottomFirstNTV, bottomSecondNTV;
	private ImageButton mNFreeBackBtn, mNFreeFlowBtn, mNFreeFlowPlayBtn, mNFreeFlowDownBtn;
	private View mNFreeFlowView;
	// ==========================================无线免流量===================================================
	
	public ArtistDetailListAdapter(ArtistDetailActivity context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return count;
	}
	
	/**
	 * Precondition: count must be at most the number of videos in the artist detail entity, since
	 * getView calls get(position) for every position below count and a larger value throws
	 * IndexOutOfBoundsException.
	 */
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
	 * Returns true only when every video has a local thumbnail path that is non-empty and not
	 * "DEFAULT_THUMB"; the first miss ends the loop. For three videos where the second has no
	 * local file, the result is false after two checks. An empty list gives true.
	 */
	private boolean isReadyForAnima(List<VideoEntity> yplList) {
		boolean isAnima = true;
		for (VideoEntity entity : yplList) {
			String thumbLocal = Helper.getThumbLocal(entity.getThumbnailPic());
			if (!StringUtils.isEmpty(thumbLocal) && !thumbLocal.equals("DEFAULT_THUMB")) {
			} else {
				isAnima = false;
				break;
			}
		}
		return isAnima;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			// Rows are inflated without a parent, and a reused row keeps its old bitmap until the
			// recycle step below.
			convertView = LayoutInflater.from(context).inflate(R.layout.mv_list_item, null);
		}
		// The holder is never attached to the row as a tag, so every call finds all the views
		// again.
		final ViewHolder holder = new ViewHolder();
		
		holder.horizontallineImage = (ImageView)convertView.findViewById(R.id.mv_list_horizontalline);
		holder.picImage = (ImageView)convertView.findViewById(R.id.mvlist_item_pic);
		holder.titleText = (TextView)convertView.findViewById(R.id.mvlist_item_videoName);
		holder.artistText = (TextView)convertView.findViewById(R.id.mvlist_item_artistName);

		// Fetched on every call; the click listeners below capture this list reference and the
		// position, so a tap reads the video at that position of this list.
		final List<VideoEntity> mRelateList = DataManager.getInstance().getArtistDetailEntity().getVideos();
		holder.horizontallineImage.setVisibility(View.VISIBLE);
		// Frees the bitmap the reused row still shows before a new one is set; a row with no
		// drawable or a non-bitmap drawable throws here and the step is silently skipped.
		try {
			BitmapDrawable bd = (BitmapDrawable) holder.picImage.getDrawable();
			bd.getBitmap().recycle();
			Log.e("test", "picImage recycle");
		} catch (Exception e) {
		}
		String thumbLocal = Helper.getThumbLocal(mRelateList.get(position).getThumbnailPic());
		if (!StringUtils.isEmpty(thumbLocal) && !thumbLocal.equals("DEFAULT_THUMB")) {
			try {
				// The rounded copy (corner radius 3.0) is made before the decoded source is
				// recycled, and only the rounded bitmap is cached under the thumbnail path and
				// shown.
				Bitmap bm = BitmapFactory.decodeFile(thumbLocal);
				Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bm, 3.0f);
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
		        	bm = null;
				}
				BitmapManager.getInstance().getArtistDetailCache().put(thumbLocal, roundBitmap);
				holder.picImage.setImageBitmap(roundBitmap);
			} catch (OutOfMemoryError e) {
				System.gc();
				System.gc();
				System.gc();
				holder.picImage.setImageBitmap(null);
			}
			// The fade from 0.1 to full opacity over 500 ms is applied only once all videos have
			// local thumbnails, so rows do not fade while some thumbnails are still missing.
			if (isReadyForAnima(mRelateList)) {
				AlphaAnimation scaleAnimation = new AlphaAnimation(0.1F, 1.0F);
				scaleAnimation.setDuration(500);
				holder.picImage.setAnimation(scaleAnimation);
			}
		} else {
			// No usable local thumbnail: clear the image so the reused row does not show another
			// video's picture.
			holder.picImage.setImageBitmap(null);
		}

		holder.titleText.setText(mRelateList.get(position).getTitle());
		holder.artistText.setText(mRelateList.get(position).getArtistName());
		
		// 添加到乐单
		holder.addYlistImage = (ImageView)convertView.findViewById(R.id.mvlist_item_add_ylist);
		holder.addYlistImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a stored username the tap opens AccountActivity with the "anim" extra
				// and notifies the activity; otherwise the button's y position in the window is
				// passed with the video id to showYPlayPop.
				if (StringUtils.isEmpty(Config.getUsername())) {
				    Intent intent = new Intent(context, AccountActivity.class);
		    		intent.putExtra("anim", "other");
		    	    context.startActivity(intent);
		    	    context.JumpToAccount();
				} else {
					int []location=new int[2];
					holder.addYlistImage.getLocationInWindow(location); //获取在窗口内的坐标
					context.showYPlayPop(mRelateList.get(position).getId(), location[1]);
				}
			}
		});
		
		holder.picImage.setOnClickListener(new View.OnClickListener(){

			@Override			
			public void onClick(View v) {
				final VideoEntity finalyEntity = mRelateList.get(position);
				
				// The warning is shown only for videos that need a network reminder and are not
				// local files; everything else plays at once.
				if (Helper.isNeedRemind() && !Helper.isLoacalFile(finalyEntity)) {
					// One dialog is reused while it is showing; otherwise the next tap builds a
					// new one bound to that tap's video.
					if (mNetWarnDialog == null || !mNetWarnDialog.isShowing()) {
						mNetWarnDialog = new YinyuetaiDialog(context, R.style.InputDialogStyle
								, context.getResources().getString(R.string.point), 0
								, context.getResources().getString(R.string.net_remind_warn_play)
								, new View.OnClickListener() {
									// Confirm: dismiss and drop the dialog so the next tap builds
									// a fresh one, record the play event, then open the player
									// with this row's video id.
									@Override
									public void onClick(View v) {
										mNetWarnDialog.dismiss();
										mNetWarnDialog.cancel();
										mNetWarnDialog = null;
										
										try {
											// Analytics failures are swallowed so playback still
											// starts.
											MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Play_Movie", "相关MV");
										} catch (Exception e) {
										}
										
										Intent intent = new Intent();
										intent.setClass(context, VideoPlayerActivity.class);
										intent.putExtra("videoId", finalyEntity.getId());
										context.startActivity(intent);
									}
								}, R.drawable.dialog_commit_selector
								, new View.OnClickListener() {
									// Cancel only closes the dialog and clears the field; nothing
									// is played.
									@Override
									public void onClick(View v) {		
										mNetWarnDialog.dismiss();
										mNetWarnDialog.cancel();
										mNetWarnDialog = null;
									}
								}, R.drawable.dialog_cancel_selector, 0);
					}
					// Keeps a dialog reused from an earlier tap from being shown a second time.
					if (!mNetWarnDialog.isShowing()) {
						mNetWarnDialog.show();
					}
				} else {
					try {
						MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Play_Movie", "相关MV");
					} catch (Exception e) {
					}
					Intent intent = new Intent();
					intent.setClass(context, VideoPlayerActivity.class);
					// Here the id is passed as a string built by concatenation.
					intent.putExtra("videoId", "" + finalyEntity.getId());
					context.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}
	
    private void initRemindFreeFlowPop(final int status, final String videoId) {
        mNFreeFlowPopup = Helper.freeFlowPopup(context, status, new MyOnClickListener(videoId));
        View view = mNFreeFlowPopup.getContentView();
        mNFreeBackBtn = (ImageButton) view.findViewById(R.id.free_dialog_back);
        mNFreeFlowBtn = (ImageButton) view.findViewById(R.id.free_dialog_free);
        mNFreeFlowPlayBtn = (ImageButton) view.findViewById(R.id.free_dialog_play);
        mNFreeFlowDownBtn = (ImageButton) view.findViewById(R.id.free_dialog_down);
    }
    
    private class MyOnTouchLinstener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.free_dialog_back:
				
				break;
				
			case R.id.free_dialog_free:
				
				break;
			
			case R.id.free_dialog_play:
				
				break;
				
			case R.id.free_dialog_down:
				
				break;
				
			default:
				break;
			}
			return false;
		}
    	
    }
    
    private class MyOnClickListener implements View.OnClickListener {
    	
    	private String videoId;
    	
    	public MyOnClickListener(String videoId) {
    		this.videoId = videoId;
    	}
    	
		@Override
		public void onClick(View v) {
			if (v.equals(mNFreeBackBtn)) {
				
				// 返回
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
				
			} else if (v.equals(mNFreeFlowBtn)) {
				
				// 去开通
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
					MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Play_Movie", "精品悦单");
				} catch (Exception e) {
				}
				
				Intent intent = new Intent();
				intent.setClass(context, VideoPlayerActivity.class);
				intent.putExtra("yplId", videoId);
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
     * Plain holder for one binding; it is rebuilt for each getView call.
     */
    private static class ViewHolder {
    	ImageView horizontallineImage;
    	ImageView picImage;
    	ImageView addYlistImage;
		TextView titleText;
		TextView artistText;
	}
    
    /**
     * 是否为联通手机卡且账户状态为3
     */
    private boolean isShowPop() {
        tm = (TelephonyManager) CustomApplication.getMyApplication().getSystemService(
                Context.TELEPHONY_SERVICE);
        if (!StringUtils.isEmpty(tm.getSubscriberId())) {
            mCr = tm.getSubscriberId().substring(0, 5);
            if ("46001".equals(mCr) && Config.getAccountStatus() == 3) {
                return true;
            }
        }
        return false;
    }
    
    private void showNPop(String videoNId, View convertView) {
        initRemindFreeFlowPop(1, videoNId);
        if (!mNFreeFlowPopup.isShowing()) {
            mNFreeFlowPopup.showAtLocation(convertView, Gravity.CENTER, 0, 0);
        }
    }
}
