/*
 * Binds each saved YplayListEntity to a collection_ylist_list_item row with its title, video count
 * and thumbnail. The type flag switches rows between two behaviours. When type is false, an icon
 * is shown and tapping the thumbnail starts VideoPlayerActivity for that playlist if it has
 * videos. When type is true, a checkbox replaces the icon, and checking or unchecking it adds or
 * removes the playlist id in a selected-id list that getList exposes and setList replaces. Each
 * bind restores the checkbox state from that list.
 */
package wo.yinyuetai.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.YplayListEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.ImageUtil;

public class YlistCollectionAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Read through isType() both while binding and inside click handlers, so a setType call
	 * affects taps on rows that were already bound.
	 */
	private boolean type;
	private boolean allSelect;
	private List<YplayListEntity> yplList = new ArrayList<YplayListEntity>();
	/**
	 * Ids of checked playlists; the checkbox listener keeps each id at most once.
	 */
	private List<String> list = new ArrayList<String>();
	private int count;
	
	public YlistCollectionAdapter(Context context,boolean type,boolean allSelect,List<YplayListEntity> yplList){
		this.context = context;
		this.type = type;
		this.allSelect = allSelect;
		this.yplList = yplList;
	}
	
	public void setCount(int count){
		this.count = count;
	}
	@Override
	public int getCount() {
		// Row count comes from yplList, which setYplList can swap without copying.
		return yplList.size();
	}

	public List<YplayListEntity> getYplList() {
		return yplList;
	}

	public void setYplList(List<YplayListEntity> yplList) {
		this.yplList = yplList;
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
	 * Same rule as the detail adapter: true only if every playlist has a usable local thumbnail,
	 * and true for an empty list.
	 */
	private boolean isReadyForAnima(List<YplayListEntity> yplList) {
		boolean isAnima = true;
		for(YplayListEntity entity : yplList){
			String thumbLocal = Helper.getThumbLocal(entity.getThumbnailPic());
			if(StringUtils.isEmpty(thumbLocal) || thumbLocal.equals("DEFAULT_THUMB")){
				isAnima = false;
				break;
			}
		}
		return isAnima;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is built once per inflated view and stored as its tag, so reused rows skip
		// the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(CustomApplication.getMyApplication()).inflate(
					R.layout.collection_ylist_list_item, null);
			holder.mIconImage = (ImageView) convertView
					.findViewById(R.id.collection_item_premiereImageView);
			holder.bgImage = (ImageView) convertView
					.findViewById(R.id.collection_ylist_list_item_bg);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.collection_ylist_item_plistName);
			holder.numText = (TextView) convertView
					.findViewById(R.id.collection_ylist_item_number);
			holder.picImage = (ImageView) convertView
					.findViewById(R.id.collection_ylist_item_videoImg);
			holder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.collection_ylist_edit_list_checkBox1);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final YplayListEntity entity = yplList.get(position);
		// Only the first row gets the tableviewcell01 background. It is set on every bind because
		// a reused view may come from another position.
		if (position == 0) {
			holder.bgImage.setBackgroundResource(R.drawable.tableviewcell01);
		} else {
			holder.bgImage.setBackgroundResource(R.drawable.tableviewcell02);
		}
		holder.titleText.setText(entity.getTitle());
		holder.numText.setText(String.valueOf(entity.getVideoCount()));
		try {
			// Any bitmap left on a reused row is recycled first; a missing drawable or one of
			// another type throws, and the catch ignores it.
			BitmapDrawable bd = (BitmapDrawable)holder.picImage.getDrawable();   
			bd.getBitmap().recycle();
			Log.e("test", "picImage recycle");
		} catch (Exception e) {
		}
		holder.picImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When type is true the tap does nothing. Otherwise the analytics event is sent
				// even for a playlist with zero videos, but the player starts only when the count
				// is above 0, with the id passed as a string and no position.
				if(!isType()){
					try {
						MobclickAgent.onEvent(CustomApplication.getMyApplication(),
								"Play_Movie", "悦单收藏");
					} catch (Exception e) {
					}
					if(yplList.get(position).getVideoCount() > 0){
						Intent intent = new Intent();
						intent.setClass(context, VideoPlayerActivity.class);
						intent.putExtra("yplId",""+entity.getId());
						context.startActivity(intent);
					}
				}
			}
		});
		String thumbLocal = Helper.getThumbLocal(entity.getThumbnailPic());
		if(!StringUtils.isEmpty(thumbLocal)&&!thumbLocal.equals("DEFAULT_THUMB")){
			try {
				Bitmap bm = BitmapFactory.decodeFile(thumbLocal);
				Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bm, 3);
				if (bm != null && !bm.isRecycled()) {
		             bm.recycle();
		        }
				BitmapManager.getInstance().getYuecListCache().put(thumbLocal, roundBitmap);
				holder.picImage.setImageBitmap(roundBitmap);
			} catch (OutOfMemoryError e) {
				System.gc();
				System.gc();
				System.gc();
				holder.picImage.setImageBitmap(null);
			}
			// The fade runs only when type is false and every thumbnail is local.
			if(isReadyForAnima(yplList)&&!isType()){
				Animation scaleAnimation = new AlphaAnimation(0.1f,1.0f); 
				scaleAnimation.setDuration(500); 
				holder.picImage.setAnimation(scaleAnimation);
			}
		}else{
			holder.picImage.setImageBitmap(null);
		}
		if (isType()) {
			holder.mIconImage.setVisibility(View.GONE);
			holder.mCheckBox.setVisibility(View.VISIBLE);
		} else {
			holder.mIconImage.setVisibility(View.VISIBLE);
			holder.mCheckBox.setVisibility(View.GONE);
		}
		// The listener is replaced before the setChecked below. Otherwise setChecked would fire
		// the previous listener, which holds the entity this reused view showed before, and would
		// add or remove the wrong id.
		holder.mCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							if(!list.contains(entity.getId())){
							list.add(entity.getId());
							}
						}else if(list.size() != 0 && list.contains(entity.getId())){
							int index = list.indexOf(entity.getId());
							list.remove(index);
						}
					}
				});
		// Because the checked state matches list membership, the listener this call fires makes no
		// change to the list.
		holder.mCheckBox.setChecked(list.contains(entity.getId()));

		return convertView;
	}

	private static class ViewHolder {
		public ImageView mIconImage;
		public ImageView bgImage;
		public TextView titleText;
		public TextView numText;
		public ImageView picImage;
		public CheckBox mCheckBox;
	}
}
