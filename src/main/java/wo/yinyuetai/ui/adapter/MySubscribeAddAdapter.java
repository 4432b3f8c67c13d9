/*
 * Fills artist rows for the add-subscription screen from the artist list held by DataManager's
 * ArtistSubEntity, not from data of its own, while getCount reports only the number given to
 * setCount. Each getView call frees the bitmap the reused row still shows, decodes the artist's
 * local thumbnail, rounds its corners, stores the result in the artist-add cache and fades it in
 * once every artist in the list has a local thumbnail. Tapping a row's subscribe icon hands that
 * artist and the icon's vertical window position to the activity's subscribeArtist.
 */
package wo.yinyuetai.ui.adapter;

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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import wo.yinyuetai.data.ArtistBaseEntity;
import wo.yinyuetai.data.ArtistSubEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.ui.MySubscribeAddActivity;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.ImageUtil;

public class MySubscribeAddAdapter extends BaseAdapter {

	private MySubscribeAddActivity context;
	/**
	 * Row count set only through setCount and never checked against the artist list; positions
	 * past the list's end come back from getView unfilled.
	 */
	private int count;
	
	
	public MySubscribeAddAdapter(MySubscribeAddActivity context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return count;
	}
	
	public void setCount(int count){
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
	 * Returns false as soon as one entity has an empty local thumbnail path or "DEFAULT_THUMB",
	 * and true otherwise, including for an empty list.
	 */
	private boolean isReadyForAnima(List<ArtistBaseEntity> yplList){
		boolean isAnima = true;
		for(ArtistBaseEntity entity : yplList){
			String thumbLocal = Helper.getThumbLocal(entity.getSmallAvatar());
			if(StringUtils.isEmpty(thumbLocal) || thumbLocal.equals("DEFAULT_THUMB")){
				isAnima = false;
				break;
			}
		}
		return isAnima;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.artist_list_item, null);
		}
		// A fresh holder is built on every call and never stored as a tag, so the views are looked
		// up again even when the row is recycled.
		final ViewHolder holder = new ViewHolder();
		holder.picImage = (ImageView) convertView.findViewById(R.id.artist_list_item_pic);
		holder.titleText = (TextView) convertView.findViewById(R.id.artist_list_item_title_name);
		holder.mvNumText = (TextView) convertView.findViewById(R.id.artist_list_mv_number_textview22);
		holder.subscribeNumText = (TextView) convertView.findViewById(R.id.artist_list_subscribe_number_textview22);
		holder.subscribeImage = (ImageView) convertView.findViewById(R.id.artist_list_item_add_ylist);
		
		final ArtistSubEntity artistSubEntity = DataManager.getInstance().getArtistSubEntity();
		
		
		// With no artist list, or a position at or past its size (size 3, position 3 gives 3 > 3,
		// false), the row is returned as inflated or as previously filled.
		if(artistSubEntity.getArtist()==null){
			return convertView;
		}
		if(!(artistSubEntity.getArtist().size()>position)){
			return convertView;
		}
		ArtistBaseEntity baseEntity = (ArtistBaseEntity) artistSubEntity.getArtist().get(position);
		final ArtistBaseEntity finalyEntity = baseEntity;
		try{
			// Frees the reused row's old bitmap before a new one replaces it; a missing drawable
			// or one that is not a BitmapDrawable throws here and is ignored.
			BitmapDrawable bd = (BitmapDrawable)holder.picImage.getDrawable();
			bd.getBitmap().recycle();
			Log.e("test", "picImage recycle");
		}catch(Exception e){}

		String thumbLocal = Helper.getThumbLocal(finalyEntity.getSmallAvatar());
		if(!StringUtils.isEmpty(thumbLocal) && !thumbLocal.equals("DEFAULT_THUMB")){
			try{
				// Only the rounded copy is shown and cached under the file path, so the decoded
				// original is recycled right after rounding.
				Bitmap bm = BitmapFactory.decodeFile(thumbLocal);
				Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bm, Config.ARTIST_IMAGE_CORNER);
				if(bm != null && !bm.isRecycled()){
					bm.recycle();
				}
				BitmapManager.getInstance().getArtistAddCache().put(thumbLocal, roundBitmap);
				holder.picImage.setImageBitmap(roundBitmap);
			}catch(OutOfMemoryError e){
				System.gc();
				System.gc();
				System.gc();
				holder.picImage.setImageBitmap(null);
			}
			
			// Fades the picture from 10% to full opacity over 500 ms, but only when every artist
			// in the list already has a local thumbnail.
			if(isReadyForAnima(artistSubEntity.getArtist())){
				final Animation scaleAnimation = new AlphaAnimation(0.1f,1.0f) ;
				scaleAnimation.setDuration(500);
				holder.picImage.setAnimation(scaleAnimation);
			}
		}else{
			holder.picImage.setImageBitmap(null);
		}
		holder.titleText.setText(finalyEntity.getName());
		holder.mvNumText.setText("" + finalyEntity.getVideoCount());
		holder.subscribeNumText.setText("" + finalyEntity.getSubCount());
		
		if(finalyEntity.isSub()){
			holder.subscribeImage.setImageResource(R.drawable.artist_detail_subscribe_cancel_btn_selector);
		}else{
			holder.subscribeImage.setImageResource(R.drawable.artist_detail_subscribe_btn_selector);
		}
		
		holder.subscribeImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// getLocationInWindow fills x then y; only y is passed on.
				int[] location = new int[2];
				holder.subscribeImage.getLocationInWindow(location);
				
				context.subscribeArtist(finalyEntity, location[1]);
			}
		});
		
		return convertView;
	}

	private static class ViewHolder{
		TextView titleText;
		TextView mvNumText;
		TextView subscribeNumText;
		ImageView subscribeImage;
		ImageView picImage;
	}
}
