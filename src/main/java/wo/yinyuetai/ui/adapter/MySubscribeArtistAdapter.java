/*
 * Backs the subscribed-artist list with its own artistList, whose size is the row count. The type
 * flag switches rows between edit mode, with check boxes shown, the detail arrow hidden and no
 * fade-in, and browse mode, the reverse. In edit mode the check boxes keep the ids of checked
 * artists, as strings, in list, which callers read through getList. The arrow asks the activity to
 * open that artist's detail page. The class also builds a free-flow popup: initRemindFreeFlowPop
 * creates it and keeps its buttons, MyOnClickListener acts on them, showNPop displays it, and
 * isShowPop checks the SIM subscriber id and account status.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.ArtistBaseEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.ui.FreeFlowActivity;
import wo.yinyuetai.ui.MySubscribeArtistActivity;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.ImageUtil;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class MySubscribeArtistAdapter extends BaseAdapter {
	private MySubscribeArtistActivity context;
	private int count;
	/**
	 * True means edit mode: check box shown, detail arrow hidden, thumbnail fade-in skipped.
	 */
	private boolean type;
	private boolean allSelect;
	/**
	 * Ids of checked artists, written as getId() + "" and kept free of duplicates by the check box
	 * listener. Every row's listener reads this field when it fires, so a list passed to setList
	 * takes effect for all rows at once.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * The adapter's rows; getCount and getView index into it directly, so it must not be null.
	 * setVideoList swaps it out.
	 */
	private List<ArtistBaseEntity> artistList = new ArrayList<ArtistBaseEntity>();
	private String mCr;
	private TelephonyManager tm;

	
	private View mNFreeFlowView;
	private ImageButton mNFreeFlowBtn;
	private ImageButton mNFreeFlowPlayBtn;
	private ImageButton mNFreeFlowDownBtn;
	private PopupWindow mNFreeFlowPopup;
	private ImageButton mNFreeBackBtn;
	private ImageView mNFreeFlowBg;
	private TextView bottomFirstNTV;
	private TextView openFirstNTV;
	private TextView bottomSecondNTV;
	private TextView openSecondNTV;
	private TextView openThirdNTV;
	private TextView openFourNTV;
	private ImageView mNFreeFlowCenter;
	private YinyuetaiDialog mNetWarnDialog;

	public MySubscribeArtistAdapter(MySubscribeArtistActivity context ,boolean type , boolean allSelect , List<ArtistBaseEntity> artistList) {
		super();
		this.context = context;
		this.type = type;
		this.allSelect = allSelect;
		this.artistList = artistList;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int getCount() {
		// Uses the list size; the count field set by setCount is not read here.
		return artistList.size();
	}

    public List<ArtistBaseEntity> getArtistList() {
		return artistList;
	}

	public void setVideoList(List<ArtistBaseEntity> artistList) {
		this.artistList = artistList;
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
	 * False once any artist lacks a usable local thumbnail (empty path or "DEFAULT_THUMB"), true
	 * otherwise, including for an empty list.
	 */
	private boolean isReadyForAnima(List<ArtistBaseEntity> videos) {
		boolean isAnima = true;
		for (ArtistBaseEntity entity : videos) {
			String thumbLocal = Helper.getThumbLocal(entity.getSmallAvatar());
			if (StringUtils.isEmpty(thumbLocal) || thumbLocal.equals("DEFAULT_THUMB")) {
				isAnima = false;
				break;
			}
		}
		return isAnima;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.artist_edit_list_item, null);
		}
		final ViewHolder holder = new ViewHolder();
		holder.titleText = (TextView) convertView.findViewById(R.id.artist_edit_title_name);
		holder.mvNumText = (TextView) convertView.findViewById(R.id.artist_mv_number_textview22);
		holder.subscribeNumText = (TextView) convertView.findViewById(R.id.artist_subscribe_number_textview22);
		holder.picImage = (ImageView) convertView.findViewById(R.id.artist_edit_pic);
		holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.artist_edit_list_checkBox1);

		holder.mIcon = (ImageView) convertView.findViewById(R.id.artist_edit_item_sendto_artistdetail);
		if (isType()) {
			holder.mIcon.setVisibility(View.GONE);
		} else {
			holder.mIcon.setVisibility(View.VISIBLE);
		}
		// No bounds check; this relies on getCount returning artistList's size.
		final ArtistBaseEntity finalyEntity = artistList.get(position);
		holder.titleText.setText(finalyEntity.getName());
		holder.mvNumText.setText("" + finalyEntity.getVideoCount());
		holder.subscribeNumText.setText("" + finalyEntity.getSubCount());

		holder.mIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.sendToArtistDetail(finalyEntity.getId() + "");
			}
		});

		

		// Recycles the bitmap the reused row still shows; a null or non-BitmapDrawable drawable
		// makes this throw, which is ignored.
		try {
			BitmapDrawable bd = (BitmapDrawable) holder.picImage.getDrawable();
			bd.getBitmap().recycle();
			Log.e("test", "picImage recycle");
		} catch (Exception e) {
		}

		String thumbLocal = Helper.getThumbLocal(finalyEntity.getSmallAvatar());
		if (!StringUtils.isEmpty(thumbLocal) && !thumbLocal.equals("DEFAULT_THUMB")) {
			try {
				// The decoded original is recycled once its rounded copy exists, since only the
				// copy is cached (keyed by path) and shown.
				Bitmap bm = BitmapFactory.decodeFile(thumbLocal);
				Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bm, Config.ARTIST_IMAGE_CORNER);
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
				BitmapManager.getInstance().getArtistListCache().put(thumbLocal, roundBitmap);
				holder.picImage.setImageBitmap(roundBitmap);
			} catch (OutOfMemoryError e) {
				System.gc();
				System.gc();
				System.gc();
				holder.picImage.setImageBitmap(null);
			}

			// Fade-in from 10% to full opacity over 500 ms, only in browse mode and only when
			// every artist has a local thumbnail.
			if (isReadyForAnima(artistList)&&isType()==false) {
				final Animation scaleAnimation = new AlphaAnimation(0.1f, 1.0f);
				scaleAnimation.setDuration(500);
				holder.picImage.setAnimation(scaleAnimation);
			}
		} else {
			holder.picImage.setImageBitmap(null);
		}
			if(isType()){
				holder.mCheckBox.setVisibility(View.VISIBLE);
			}else{
				holder.mCheckBox.setVisibility(View.GONE);
			}
		// The new listener must replace the recycled box's old one before setChecked below.
		// Otherwise that call would fire the previous row's listener and add or remove the
		// previous artist's id.
		holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Checking adds the id only if absent. Unchecking removes it by index: with
					// list ["7", "12"], unchecking artist 12 finds index 1 and removes it.
					if (!list.contains(finalyEntity.getId() + "")) {
						list.add(finalyEntity.getId() + "");
					}
				} else {
					if (list.size() != 0) {
						if (list.contains(finalyEntity.getId() + "")) {
							list.remove(list.indexOf(finalyEntity.getId() + ""));
						}
					}
				}
			}
		});
		// Restores the box from list. The listener it triggers finds the list already in that
		// state, so nothing changes.
		holder.mCheckBox.setChecked(list.contains(finalyEntity.getId() + ""));
		return convertView;
	}

	private static class ViewHolder {
		public TextView titleText;
		public TextView mvNumText;
		public TextView subscribeNumText;
		public ImageView picImage;
		public CheckBox mCheckBox;
		public ImageView mIcon;
	}

	/**
	 * Returns false so the touch event still goes on to the view's other handlers; it does nothing
	 * else.
	 */
	private class MyOnTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.getId();
			return false;
		}

	}

	/**
	 * Tells the popup buttons apart by comparing the clicked view with the fields filled in
	 * initRemindFreeFlowPop, so those must be set first. Back and download only close the popup.
	 * Free-flow opens FreeFlowActivity. Play records an analytics event and starts the player with
	 * the stored video id.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		private String videoId;

		public MyOnClickListener(String videoId) {
			this.videoId = videoId;
		}

		@Override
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
				// A failing analytics call is ignored so that playback still starts.
				try {
					MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Play_Movie", "MV收藏");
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

	/**
	 * Each call builds a new popup and replaces the stored one. It then keeps the popup's four
	 * buttons so MyOnClickListener can match clicks against them.
	 */
	private void initRemindFreeFlowPop(final int status, final String videoId) {
		mNFreeFlowPopup = Helper.freeFlowPopup(context, status, new MyOnClickListener(videoId));
		View view = mNFreeFlowPopup.getContentView();
		mNFreeBackBtn = (ImageButton) view.findViewById(R.id.free_dialog_back);
		mNFreeFlowBtn = (ImageButton) view.findViewById(R.id.free_dialog_free);
		mNFreeFlowPlayBtn = (ImageButton) view.findViewById(R.id.free_dialog_play);
		mNFreeFlowDownBtn = (ImageButton) view.findViewById(R.id.free_dialog_down);
	}

	/**
	 * True only when the subscriber id is non-empty, its first five characters are "46001" and the
	 * account status is 3; every other case returns false.
	 */
	private boolean isShowPop() {

		tm = (TelephonyManager) CustomApplication.getMyApplication().getSystemService(Context.TELEPHONY_SERVICE);
		if (!StringUtils.isEmpty(tm.getSubscriberId())) {
			mCr = tm.getSubscriberId().substring(0, 5);
			if ("46001".equals(mCr)) {
				if (Config.getAccountStatus() == 3) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * Builds the popup with status 1, then shows it centred in the window convertView belongs to,
	 * unless it is already showing.
	 */
	private void showNPop(final String videoNId, View convertView) {
		initRemindFreeFlowPop(1, videoNId);
		if (!mNFreeFlowPopup.isShowing()) {
			mNFreeFlowPopup.showAtLocation(convertView, Gravity.CENTER, 0, 0);
		}
	}
}
