/*
 * Turns one ranked video list, looked up in the shared DataManager map under the area key joined
 * with the date code, into list rows. getView fills each reused row with a rank badge, a rounded
 * thumbnail decoded from a local file, a title and an artist. It also wires two taps: the
 * thumbnail starts playback, and the add icon opens a playlist picker on the activity or sends the
 * user to the account screen. When a reminder is due, playback goes through either a free-flow
 * popup or a confirm dialog, and the click handlers share both through fields.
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
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.VrankEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.ui.AccountActivity;
import wo.yinyuetai.ui.FreeFlowActivity;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.ui.VRankActivity;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.ImageUtil;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class VRankAdapter extends BaseAdapter{

	/**
	 * Kept as the concrete activity type because the add-icon tap calls its JumpToAccount and
	 * showYPlayPop.
	 */
	private VRankActivity context;
	/**
	 * Number of rows the list shows, set only through setCount. getView indexes the video list
	 * with each position below it, so the count has to stay within that list's size.
	 */
	private int count;
	
	/**
	 * areaKey and dateCode together form the map key by string concatenation, so area "X" with
	 * date 5 looks up "X5".
	 */
	private String areaKey;
	private int dateCode;
	
	private TextView openFirstNTV;
	private TextView openSecondNTV;
	private TextView openThirdNTV;
	private TextView openFourNTV;
	private TextView bottomFirstNTV;
	private TextView bottomSecondNTV;

	private TelephonyManager tm;
	private String mCr;
	/**
	 * One confirm dialog is reused while it is showing; either of its buttons clears this field so
	 * the next tap builds a fresh one.
	 */
	private YinyuetaiDialog mNetWarnDialog;	

	private View mNFreeFlowView;
	/**
	 * Replaced on every showNPop call; the button fields below are read from its content view so
	 * MyOnClickListener can tell which button was pressed.
	 */
	private PopupWindow mNFreeFlowPopup;	
	private ImageButton mNFreeBackBtn;
	private ImageButton mNFreeFlowBtn;
	private ImageButton mNFreeFlowPlayBtn;	
	private ImageButton mNFreeFlowDownBtn;	
	private ImageView mNFreeFlowBg;
	private ImageView mNFreeFlowCenter;	
	
	/**
	 * Loads nothing itself: getView reads the map on every call, so after setAreaKey or
	 * setDateCode the next rows come from the other entry.
	 */
	public VRankAdapter(VRankActivity context,String areaKey,int dateCode) {
		super();
		this.context = context;
		this.areaKey = areaKey;
		this.dateCode =dateCode;
	}

	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	
	
	public String getAreaKey() {
		return areaKey;
	}

	public void setAreaKey(String areaKey) {
		this.areaKey = areaKey;
	}

	public int getDateCode() {
		return dateCode;
	}

	public void setDateCode(int dateCode) {
		this.dateCode = dateCode;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * True only when every video has a usable local thumbnail path; a single empty path or
	 * "DEFAULT_THUMB" marker makes it false, so rows fade in only once all thumbnails are on disk.
	 * An empty list gives true.
	 */
	private boolean isReadyForAnima(List<VideoEntity>videos){
		boolean isAnima = true;
		for (VideoEntity entity : videos) {
			String thumbLocal = Helper.getThumbLocal(entity.getThumbnailPic());
			if (StringUtils.isEmpty(thumbLocal)||thumbLocal.equals("DEFAULT_THUMB")) {
				isAnima = false;
				break;
			}
		}
		return isAnima;
	}
	/**
	 * Builds or refreshes one row: it inflates a view only when none is passed for reuse, then
	 * overwrites every part a previous row may have set.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.vrank_list_item, null);
		}
		if(StringUtils.isEmpty(areaKey)||dateCode==0)
		{
			convertView = null;
		}
		else{
			Map<String, VrankEntity> mvVRankMap = DataManager.getInstance()
			.getVRankMap();
			// A missing entry or an empty or null video list leaves the view exactly as inflated
			// or recycled.
			VrankEntity vrankEntity = mvVRankMap.get(areaKey+dateCode);
			if (vrankEntity != null) {
				List<VideoEntity> videos = vrankEntity.getVideos();
	
				if (videos != null && videos.size() != 0) {
	
					// The position is used directly as the list index, which is why the count must
					// not exceed the list size.
					VideoEntity entity = videos.get(position);
	
					// Entries whose id is "0" are placeholders and clear the recycled view of
					// whatever the previous row drew.
					if (entity != null && !"0".equals(entity.getId())) {
						final VideoEntity finalyEntity = entity;
						// A new holder is made on every call and never stored on the view, so each
						// lookup below runs every time.
						ViewHolder holder = new ViewHolder();
						 
						holder.vrankTopImage = (ImageView) convertView.findViewById(R.id.vrank_top_image);
						holder.vrankTopText = (TextView) convertView.findViewById(R.id.vrank_top_text);
						// The first three rows get their own badge images. Rows from index 3 on
						// share the normal badge and show position + 1, so index 7 shows "8".
						if(position==0)
						{
							holder.vrankTopImage.setImageResource(R.drawable.vlist_top1);
							holder.vrankTopText.setText("1");
						}
						else if(position==1)
						{
							holder.vrankTopImage.setImageResource(R.drawable.vlist_top2);
							holder.vrankTopText.setText("2");
						}
						else if(position==2)
						{
							holder.vrankTopImage.setImageResource(R.drawable.vlist_top3);
							holder.vrankTopText.setText("3");
						}
						else if(position>2)
						{
							holder.vrankTopImage.setImageResource(R.drawable.vlist_top_normal);
							int number = position+1;
							holder.vrankTopText.setText(String.valueOf(number));
						}
								
						holder.picImage = (ImageView) convertView
								.findViewById(R.id.mvlist_item_pic);
						try 
						{
							// Frees the bitmap the reused row still shows before a new one is set.
							// A missing drawable or one that is not a BitmapDrawable throws, and
							// the exception is ignored.
							BitmapDrawable bd = (BitmapDrawable) holder.picImage.getDrawable();
							bd.getBitmap().recycle();
							Log.e("test", "picImage recycle");
						} catch (Exception e) {
						}
						
						// Final copy so the click listener can anchor the popup on this row.
						final View finalConvertView = convertView;
						holder.picImage.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {

                                // The reminder applies only to videos that are not stored locally;
                                // otherwise playback starts at once after logging the play event.
                                if (Helper.isNeedRemind()&&!Helper.isLoacalFile(finalyEntity)) {
									// isShowPop decides between the free-flow popup and the
									// confirm dialog.
									if (isShowPop()) {
										showNPop(finalyEntity.getId(),finalConvertView);
									} else {
										// A dialog is built only when none is showing, so repeated
										// taps while it is up reuse the first one and its video.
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
															// On confirm, the dialog is closed and the field is
															// cleared before the play event is logged and the
															// player is started with this video's id as
															// "videoId".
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
																		"V榜");
															} catch (Exception ex) {
															}
															Intent intent = new Intent();
															intent.setClass(
																	context,
																	VideoPlayerActivity.class);
															intent.putExtra(
																	"videoId",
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
										// Shows the dialog only if it is not already up, which
										// covers the case where an existing dialog was reused.
										if (!mNetWarnDialog.isShowing()) {
											mNetWarnDialog.show();
										}
									}
								} else {
									try {
										MobclickAgent.onEvent(
												CustomApplication
														.getMyApplication(),
												"Play_Movie", "V榜");
									} catch (Exception ex) {
									}
									Intent intent = new Intent();
									intent.setClass(context,
											VideoPlayerActivity.class);
									intent.putExtra("videoId",
											 finalyEntity.getId());
									context.startActivity(intent);
								}
							}
						});
						holder.addYlistImage = (ImageView) convertView
								.findViewById(R.id.mvlist_item_add_ylist);
						holder.addYlistImage.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) 
							{
								// With no username stored, the tap opens AccountActivity and tells
								// the activity to jump there instead of showing the picker.
								if(StringUtils.isEmpty(Config.getUsername()))
								{
									Intent intent = new Intent(context, AccountActivity.class);
									intent.putExtra("anim", "other");
									context.startActivity(intent);
									context.JumpToAccount();
								}
								else
								{
									// getLocationInWindow fills index 0 with x and index 1 with y;
									// only y is passed, to place the picker beside this row.
									int[]location = new int[2];
									holder.addYlistImage.getLocationInWindow(location);
									context.showYPlayPop(finalyEntity.getId(),location[1]);
								}
							}
						});
						holder.titleText = (TextView) convertView
								.findViewById(R.id.mvlist_item_videoName);
						holder.artistText = (TextView) convertView
								.findViewById(R.id.mvlist_item_artistName);
						String thumbLocal = Helper.getThumbLocal(finalyEntity
								.getThumbnailPic());
						
						if (!StringUtils.isEmpty(thumbLocal)&&!thumbLocal.equals("DEFAULT_THUMB")) {

							try {
								// The source bitmap is recycled right after rounding with a corner
								// radius of 3, so only the result of getRoundedCornerBitmap is
								// cached under the file path and shown.
								Bitmap bm = BitmapFactory
										.decodeFile(thumbLocal);
								Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bm, 3.0f);
								if(bm != null && !bm.isRecycled())
						        {
						        	bm.recycle();
						        }
								BitmapManager.getInstance().getVrankCache().put(thumbLocal,
										roundBitmap);
								holder.picImage.setImageBitmap(roundBitmap);
							} catch (OutOfMemoryError e) {
								System.gc();
								System.gc();
								System.gc();
								holder.picImage.setImageBitmap(null);
							}
							// Fades the thumbnail from 0.1 to full opacity over 500 ms, but only
							// once every thumbnail in the list is ready.
							if(isReadyForAnima(videos)){
							Animation scaleAnimation = new AlphaAnimation(0.1f,1.0f);
							scaleAnimation.setDuration(500);
							holder.picImage.setAnimation(scaleAnimation);
						  }
						} 
						else 
						{
								// With no local thumbnail yet, the picture is cleared so the
								// reused row does not keep an older image.
								holder.picImage.setImageBitmap(null);
						}
						holder.titleText.setText(finalyEntity.getTitle());
						holder.artistText.setText(finalyEntity.getArtistName());
					} else {
						Helper.clearMvListRow(convertView);
					}
				}
			}
		}

		return convertView;
	}

	/**
	 * Row view references gathered for one getView call.
	 */
	private static class ViewHolder {
		ImageView vrankTopImage;
		TextView vrankTopText;
		ImageView picImage;
		ImageView addYlistImage;
		TextView titleText;
		TextView artistText;
	}

	
	/**
	 * One listener serves all four popup buttons by comparing the clicked view with the button
	 * fields. It must therefore come from the same initRemindFreeFlowPop call that set them. Back
	 * and down only dismiss the popup, free-flow opens FreeFlowActivity, and play logs the event
	 * and starts the player with the stored id.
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
							"Play_Movie", "V榜");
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
		public boolean onTouch(View v, MotionEvent event) {

			switch (v.getId()) {

			}
			return false;
		}
	}


	/**
	 * Builds the popup through Helper with the given status and a listener bound to this video,
	 * then records its buttons for that listener.
	 */
	private void initRemindFreeFlowPop(int status, String videoId) {
		mNFreeFlowPopup = Helper.freeFlowPopup(context, status, new MyOnClickListener(videoId));
		View view = mNFreeFlowPopup.getContentView();
		mNFreeBackBtn = (ImageButton) view.findViewById(R.id.free_dialog_back);
		mNFreeFlowBtn = (ImageButton) view.findViewById(R.id.free_dialog_free);
		mNFreeFlowPlayBtn = (ImageButton) view.findViewById(R.id.free_dialog_play);
		mNFreeFlowDownBtn = (ImageButton) view.findViewById(R.id.free_dialog_down);
	}

	// 查看当前网络
	private boolean isShowPop() {
		// Reads the subscriber id and takes its first five characters. It returns true only when
		// they equal "46001" and the account status is 3; an empty or null id gives false.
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
		// Status 1 is always passed here. The popup is built anew on each tap and centered in the
		// window of the tapped row.
		initRemindFreeFlowPop(1,videoNId);
		if (!mNFreeFlowPopup.isShowing()) {
			mNFreeFlowPopup.showAtLocation(convertView, Gravity.CENTER, 0, 0);
		}
	}

	
}
