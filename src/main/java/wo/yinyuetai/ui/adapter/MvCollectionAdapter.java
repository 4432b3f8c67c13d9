/*
 * Renders the user's collected music videos as list rows, each with a title, an artist and a
 * rounded local thumbnail, from a private copy of the list it is given. The boolean type flag
 * switches every row between two modes. In play mode, tapping the thumbnail starts
 * VideoPlayerActivity, though it may first show a data-use popup or a confirmation dialog, and the
 * add button opens the activity's playlist popup. In edit mode a checkbox is shown instead, and
 * checked video ids collect in a list shared with the caller through getList and setList. None of
 * the setters refresh the view, so the caller must redraw the list after changing the mode or the
 * data.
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.ui.AccountActivity;
import wo.yinyuetai.ui.FreeFlowActivity;
import wo.yinyuetai.ui.MvCollectionActivity;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.ImageUtil;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class MvCollectionAdapter extends BaseAdapter{

	/**
	 * Used as the Context for inflating views, reading resources and starting activities, and for
	 * the activity callbacks JumpToAccount and showYPlayPop.
	 */
	private MvCollectionActivity context;
	private int count;
	/**
	 * True means edit mode: checkboxes are shown, the add button is hidden, thumbnail taps do
	 * nothing and the fade-in is skipped.
	 */
	private boolean type;
	/**
	 * Only stored and returned here; getView decides each checkbox from the id list, not from this
	 * flag.
	 */
	private boolean allSelect;
	/**
	 * Ids of the checked rows, with no duplicates. setList stores the caller's reference itself,
	 * so both sides then read and change the same list.
	 */
	private List<String> list=new ArrayList<String>();
	private TextView bottomFirstNTV,bottomSecondNTV;
	private TelephonyManager tm;
	private String mCr;
	private View mNFreeFlowView;
	private PopupWindow mNFreeFlowPopup;
	/**
	 * Kept in a field so its button handlers can dismiss it; either button sets it back to null,
	 * so the next tap builds a new dialog.
	 */
	private YinyuetaiDialog mNetWarnDialog;
	private ImageButton mNFreeFlowPlayBtn,mNFreeBackBtn,mNFreeFlowBtn,mNFreeFlowDownBtn;
	private TextView openFirstNTV,openSecondNTV,openThirdNTV,openFourNTV;
	private ImageView mNFreeFlowBg,mNFreeFlowCenter;
	
	/**
	 * Filled by copying entries, so later changes to the caller's list do not change the rows;
	 * getVideoList hands out this internal list itself.
	 */
	private List<VideoEntity> videoList = new ArrayList<VideoEntity>();
	
	/**
	 * 构造器
	 * @param activity
	 * @param type 显示编辑还是非编辑状态
	 * @param allSelect 是否全选
	 * @param videoList 视频的集合
	 */
	public MvCollectionAdapter(MvCollectionActivity activity,boolean type,boolean allSelect,List<VideoEntity> videoList){
		this.context=activity;
		this.type=type;//编辑与非编辑
		this.allSelect=allSelect;//全选与非全选
		this.videoList.addAll(videoList);
	}
	
	public void setCount(int count) {
		this.count=count;
	}
	
	@Override
	public int getCount() {
		return videoList.size();
	}

	public List<VideoEntity> getVideoList() {
		return videoList;
	}

	/**
	 * Clears and refills instead of replacing the reference, so anyone already holding
	 * getVideoList's result sees the new contents.
	 */
	public void setVideoList(List<VideoEntity> videoList) {
		this.videoList.clear();
		this.videoList.addAll(videoList);
	}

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
	 * 是否已准备好缩略图（有缩略图缺失时不显示动画）
	 */
	private boolean isReadyForAnima(List<VideoEntity> videos) {
		
		// Returns false at the first video whose thumbnail is not local (an empty path or the
		// DEFAULT_THUMB marker), and true for an empty list; with three videos where only the
		// second is missing, the loop stops after two checks.
		boolean isAnima = true;
		for(VideoEntity entity : videos) {
			String thumbLocal = Helper.getThumbLocal(entity.getThumbnailPic());
			if(StringUtils.isEmpty(thumbLocal)||thumbLocal.equals("DEFAULT_THUMB")) {
				isAnima = false;
				break;
			}
		}
		return isAnima;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// Inflated with no parent, and only when there is no recycled row to reuse.
			convertView=LayoutInflater.from(context).inflate(R.layout.collection_mv_list_item,null);
		}
		if(videoList != null && videoList.size() > 0) {//当集合里有数据时
			final VideoEntity entity = videoList.get(position);//获取当前行的视频实体
			if(entity!=null){
				final VideoEntity finalyEntity=entity;
				// A new holder is built on every call and each view is looked up again on the row.
				final ViewHolder holder=new ViewHolder();
				holder.bgImage=(ImageView)convertView.findViewById(R.id.collection_mv_list_item_bg);
				holder.titleText=(TextView)convertView.findViewById(R.id.collection_mv_item_title);//获取视频的名称
				holder.artistText=(TextView)convertView.findViewById(R.id.collection_mv_item_artistName);//获取视频的演员名
				holder.picImage=(ImageView)convertView.findViewById(R.id.collection_mv_item_videoImg);//获取视频的图片
				holder.addYListBtn=(ImageView)convertView.findViewById(R.id.collection_mv_addto_ylist_image);//获取加入列表按钮
				holder.mCheckBox=(CheckBox)convertView.findViewById(R.id.collection_mv_edit_list_checkBox1);
				final View finalConvertView=convertView;//视图
				// The first branch wins, so a one-item list gets the first-row background; in a
				// list of four, positions 1 and 2 get tableviewcell02 and position 3 gets
				// tableviewcell03.
				if(position == 0){//当位置为0时======》列表项灰色背景不同
					holder.bgImage.setBackgroundResource(R.drawable.tableviewcell01);
				}else if(position==videoList.size() - 1){//当位置为最后时=====》列表项灰色背景不同
					holder.bgImage.setBackgroundResource(R.drawable.tableviewcell03);
				}else{
					holder.bgImage.setBackgroundResource(R.drawable.tableviewcell02);
				}
				holder.titleText.setText(finalyEntity.getTitle());
				holder.artistText.setText(finalyEntity.getArtistName());
				/**
				 * 防止OOM，
				 * 当滚动时先回收再添加，
				 */
				try {
					// Frees the bitmap left on a recycled row before a new one is set; any
					// exception, such as when the row has no drawable yet, is swallowed.
					BitmapDrawable bd = (BitmapDrawable)holder.picImage.getDrawable();
					bd.getBitmap().recycle();
					Log.e("MvCollectionAdapter", "picImage recycle");
 				} catch (Exception e) {}
				holder.picImage.setOnClickListener(new View.OnClickListener() {//监听当点击时播放对应的视频
					@Override
					public void onClick(View v) {
						// Thumbnail taps are ignored in edit mode.
						if(!isType()){
							// The warning path uses the free-flow popup when isShowPop allows it,
							// and otherwise a confirmation dialog whose confirm button plays the
							// video.
							if(Helper.isNeedRemind() && !Helper.isLoacalFile(finalyEntity)){//需要流量提醒且当前连接的是不是本地文件
								if(isShowPop()){
									showNPop(finalyEntity.getId(),finalConvertView);
								}else{
									// The dialog is reused only while it is showing, so repeated
									// taps do not stack dialogs.
									if (mNetWarnDialog == null || !mNetWarnDialog.isShowing()) {
										mNetWarnDialog = new YinyuetaiDialog(context, R.style.InputDialogStyle, 
												context.getResources().getString(R.string.point),0,
												context.getResources().getString(R.string.net_remind_warn_play), new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														mNetWarnDialog.dismiss();
														mNetWarnDialog.cancel();
														mNetWarnDialog = null;
														try {
															// Analytics failures are swallowed so they never
															// block playback.
															MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Play_Movie", "MV收藏");
														} catch (Exception e) {}
														// 继续播放
														Intent intent = new Intent();
														intent.setClass(context, VideoPlayerActivity.class);
														intent.putExtra("videoId", finalyEntity.getId());
														context.startActivity(intent);
													}
												}, R.drawable.dialog_commit_selector, new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														mNetWarnDialog.dismiss();
														mNetWarnDialog.cancel();
														mNetWarnDialog = null;
													}
												}, R.drawable.dialog_cancel_selector,0);
									}
									if(!mNetWarnDialog.isShowing()){
										mNetWarnDialog.show();
									}
								}
							}else{//不需要流量流量提醒或者是本地文件
								try {
									MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Play_Movie", "MV收藏");
								} catch (Exception e) {}
								// 继续播放
								Intent intent = new Intent();
								intent.setClass(context, VideoPlayerActivity.class);
								intent.putExtra("videoId", finalyEntity.getId());
								context.startActivity(intent);
							}
						}
						
					}
				});

				// Decodes the file, rounds its corners with radius 3, frees the full bitmap,
				// caches the rounded copy under its path and shows it.
				String thumbLocal = Helper.getThumbLocal(finalyEntity.getThumbnailPic());
				if(!StringUtils.isEmpty(thumbLocal) && !thumbLocal.equals("DEFAULT_THUMB")) {//当有缩略图时
					try {
						Bitmap bm = BitmapFactory.decodeFile(thumbLocal);
						Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bm, 3);
						if(bm!=null&&!bm.isRecycled())
							bm.recycle();;
						BitmapManager.getInstance().getMvcListCache().put(thumbLocal, roundBitmap);
						holder.picImage.setImageBitmap(roundBitmap);//设置图片
					} catch (OutOfMemoryError oOme) {
						// When memory runs out, garbage collection is requested and the row is
						// left without an image.
						System.gc();
						System.gc();
						System.gc();
						holder.picImage.setImageBitmap(null);
					} 
					
					// If any single thumbnail in the list is not local, no row fades in; otherwise
					// a row fades from 0.1 to 1.0 alpha over 500 ms.
					if(isReadyForAnima(videoList) && !isType()) {//当已准备好缩略图时且不是编辑状态时
						AlphaAnimation scaleAnimation=new AlphaAnimation(0.1f,1.0f);
						scaleAnimation.setDuration(500);
						holder.picImage.setAnimation(scaleAnimation);//显示淡入的动画
					}
					
				} else {
					holder.picImage.setImageBitmap(null);//否则不显示图片
				}
				if(isType()){//当视图的类型为是编辑类型时
					holder.mCheckBox.setVisibility(View.VISIBLE);//显示勾选的状态
					holder.addYListBtn.setVisibility(View.GONE);//不显示加入列表按钮
				}else{
					holder.mCheckBox.setVisibility(View.GONE);
					holder.addYListBtn.setVisibility(View.VISIBLE);
					holder.addYListBtn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// When the user is not logged in, the account screen opens with the
							// "other" animation extra and the activity is told to go there.
							if(StringUtils.isEmpty(Config.getUsername())){//当没有登录时先登录在操作
								Intent intent=new Intent(context,AccountActivity.class);
								intent.putExtra("anim", "other");
								context.startActivity(intent);
								context.JumpToAccount();//跳转到登录界面
							}else{
								ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				  				NetworkInfo info=manager.getActiveNetworkInfo();
				  				// The button's window Y coordinate is passed so the activity can
				  				// place its playlist popup by this row.
				  				if(info!=null && info.isConnected()){
				  					int[] location=new int[2];
				  					holder.addYListBtn.getLocationInWindow(location);
				  					int Y=location[1];
				  					context.showYPlayPop(finalyEntity.getId(), Y);
				  				}else{
				  					Helper.DisplayToastAgain(context.getResources().getString(R.string.no_network_state), Toast.LENGTH_SHORT, 1);
				  				}
							}
						}
					});
				}
				// Set before the setChecked call below, so that on a recycled row the old
				// listener, which is bound to another video's id, is replaced first; the call
				// itself only re-applies the list's own state, so the list is not changed.
				holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//当对所在行的CheckBox添加监听
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if(isChecked){//如果为真
							if(!list.contains(finalyEntity.getId())) {//当id不包含在list当中时
								list.add(finalyEntity.getId());//则把id添加到集合当中
							}
						}else{
							// The add guard keeps each id at most once, so removing its first
							// index removes it entirely.
							if(list.size()!=0){
								if(list.contains(finalyEntity.getId())){
									list.remove(list.indexOf(finalyEntity.getId()));
								}
							}
						}
					}
				});
				holder.mCheckBox.setChecked(list.contains(finalyEntity.getId()));
			}
		}
		return convertView;
	}

	/**
	 * Builds a new popup on every call, with a listener bound to this videoId, and stores its four
	 * buttons in fields; MyOnClickListener compares the clicked view against these fields to
	 * choose an action.
	 */
	private void initRemindFreeFlowPop(final int status,final String videoId){
		mNFreeFlowPopup = Helper.freeFlowPopup(context, status, new MyOnClickListener(videoId));
		View view = mNFreeFlowPopup.getContentView();
		mNFreeBackBtn = (ImageButton) view.findViewById(R.id.free_dialog_back);
		mNFreeFlowBtn = (ImageButton) view.findViewById(R.id.free_dialog_free);
		mNFreeFlowPlayBtn = (ImageButton) view.findViewById(R.id.free_dialog_play);
		mNFreeFlowDownBtn = (ImageButton) view.findViewById(R.id.free_dialog_down);
	}
	/**
	 * 监听mNPopup的事件监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private String videoId;
		public MyOnClickListener(String videoId) {
			this.videoId = videoId;
		}
		
		/**
		 * The back and download buttons only dismiss the popup. The free-flow button dismisses it
		 * and opens FreeFlowActivity. The play button dismisses it, logs the event and starts the
		 * player for videoId.
		 */
		public void onClick(View v) {
			if(v.equals(mNFreeBackBtn)){
				if (mNFreeFlowPopup.isShowing()) {// 按钮逻辑
					mNFreeFlowPopup.dismiss();
				}
			}else if(v.equals(mNFreeFlowBtn)){
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
				Intent intent = new Intent();
				intent.setClass(context, FreeFlowActivity.class);
				context.startActivity(intent);
			}else if(v.equals(mNFreeFlowPlayBtn)){
				if (mNFreeFlowPopup.isShowing()) {
					mNFreeFlowPopup.dismiss();
				}
				try {
					MobclickAgent.onEvent(context, "Play_Movie", "MV收藏");
				} catch (Exception e) {}
				// 继续播放
				Intent intent = new Intent();
				intent.setClass(context, VideoPlayerActivity.class);
				intent.putExtra("videoId", videoId);
				context.startActivity(intent);
				
			} else if(v.equals(mNFreeFlowDownBtn)){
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
	 * 判断是否需要显示免流量的弹出框
	 * @return
	 */
	private boolean isShowPop(){
		tm=(TelephonyManager)CustomApplication.getMyApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Returns true only when the first five characters of the subscriber id equal "46001" and
		// the account status is 3; with no subscriber id it returns false.
		if(!StringUtils.isEmpty(tm.getSubscriberId())){
			mCr=tm.getSubscriberId().substring(0, 5);
			if("46001".equals(mCr) && Config.getAccountStatus() == 3) {
				return true;
			}
		}
		
		return false;
	}
	/**
	 * 显示免流量提醒的界面
	 * @param videoNId
	 */
	private void showNPop(String videoNId,View convertView){
		// Passes status 1; the popup is rebuilt for each tap and shown centred over the tapped
		// row's view.
		initRemindFreeFlowPop(1,videoNId);
		if (!mNFreeFlowPopup.isShowing()) {
			mNFreeFlowPopup.showAtLocation(convertView, Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * Only groups one row's views for a single getView call; it is never attached to the row.
	 */
	private static class ViewHolder{
		public ImageView bgImage;
		public TextView titleText;
		public TextView artistText;
		public ImageView picImage;
		public ImageView addYListBtn;
		public CheckBox mCheckBox;
	}

}
