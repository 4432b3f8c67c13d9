/*
 * Binds the artist search results held by DataManager to rows of artist_list_item, each showing a
 * rounded avatar, the name, video and subscriber counts, and a subscribe toggle. The caller sets
 * the row count, and getView reads the entity for each position from that shared search result.
 * Avatars are decoded from the local thumbnail path, rounded, cached in BitmapManager's search
 * list cache and faded in. Taps on the toggle are passed back to the owning SearchResultActivity.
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
import wo.yinyuetai.ui.R;
import wo.yinyuetai.ui.SearchResultActivity;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.ImageUtil;

public class MySubscribeSearchAdapter extends BaseAdapter{

	private SearchResultActivity context;
	/**
	 * Supplied through setCount and returned as is by getCount; getView indexes the searched
	 * artist list by position, so this must not exceed that list's size.
	 */
	private int count;
	
	public MySubscribeSearchAdapter(SearchResultActivity context)
	{
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return count;
	}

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
	 * Returns true only when every artist has a local thumbnail path that is non-empty and not
	 * "DEFAULT_THUMB", stopping at the first one that fails; an empty list gives true.
	 */
	private boolean isReadyForAnima(List<ArtistBaseEntity> yplList){
		
		boolean isAnima = true;
		
		for(int i=0;i<yplList.size();i++)
		{
			ArtistBaseEntity baseEntity =yplList.get(i); 
			
			String thumbStr = Helper.getThumbLocal(baseEntity.getSmallAvatar());
			if(!StringUtils.isEmpty(thumbStr)&&!thumbStr.equals("DEFAULT_THUMB"))
				continue;
			else{
				isAnima = false;
				break;
			}
		}
		
		return isAnima;
	}
	
	private static class ViewHolder
	{
		ImageView picImage;
		 TextView titleText;
		 ImageView subscribeImage;
		TextView mvNumText;
		TextView subscribeNumText;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		
		// A null convertView means no recycled row, so one is inflated and its child views are
		// looked up once and kept in the tag.
		if(convertView == null)
		{
			holder = new ViewHolder();
			 
			convertView =LayoutInflater.from(context).inflate(R.layout.artist_list_item, null);
			
			holder.picImage = (ImageView)convertView.findViewById(R.id.artist_list_item_pic);
			holder.titleText = (TextView)convertView.findViewById(R.id.artist_list_item_title_name);
			holder.mvNumText = (TextView)convertView.findViewById(R.id.artist_list_mv_number_textview22);
			holder.subscribeNumText = (TextView)convertView.findViewById(R.id.artist_list_subscribe_number_textview22);
			 
			holder.subscribeImage = (ImageView)convertView.findViewById(R.id.artist_list_item_add_ylist);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		//get the artist entity
		ArtistSubEntity  artistSubEntity = DataManager.getInstance().getSearchArtistEntity();
		final ArtistBaseEntity  finalyEntity= artistSubEntity.getArtist().get(position);
		
		// A reused row still holds the previous row's bitmap, which is recycled here; a missing or
		// non-bitmap drawable throws and is ignored.
		try{  
			   BitmapDrawable bd = (BitmapDrawable) holder.picImage.getDrawable();
			   bd.getBitmap().recycle();
			   Log.e("test", "picImage recycle");
		}
		 catch(Exception ex){
	 	} 
		
		//set the image
		String thumbStr = Helper.getThumbLocal(finalyEntity.getSmallAvatar());
		if(!StringUtils.isEmpty(thumbStr)&&!thumbStr.equals("DEFAULT_THUMB"))
		{
			//if thumb is not null, set thumb to image view
			try{
				Bitmap bm = BitmapFactory.decodeFile(thumbStr);
				
				// The rounded copy is what gets shown, so the decoded original is recycled right
				// after.
				Bitmap RoundedCorner = ImageUtil.getRoundedCornerBitmap(bm, Config.ARTIST_IMAGE_CORNER);
				
				if(bm!=null&&!bm.isRecycled()){
					bm.recycle();
				}
				
				// Cached under the thumbnail path.
				BitmapManager.getInstance().getSearchListCache().put(thumbStr, RoundedCorner);
				
				holder.picImage.setImageBitmap(RoundedCorner);
				 
			}catch(OutOfMemoryError e)
			{
				// When memory runs out the row is left without an image instead of failing.
				System.gc();
				System.gc();
				System.gc();
				holder.picImage.setImageBitmap(null);
			}
			
			// Fades the avatar from 0.1 to full alpha over 500 ms, but only once all search
			// results have local thumbnails.
			if(isReadyForAnima(artistSubEntity.getArtist()))
			{
				  Animation scaleAnimation = new AlphaAnimation(0.1F,1.0F);  
				  scaleAnimation.setDuration(500);
				  holder.picImage.setAnimation(scaleAnimation);
			}
		}else{
			holder.picImage.setImageBitmap(null);
		}
		
		
		holder.titleText.setText(finalyEntity.getName());
		holder.mvNumText.setText(finalyEntity.getVideoCount()+"");
		holder.subscribeNumText.setText(finalyEntity.getSubCount()+"");
		
		// The toggle shows the cancel selector for subscribed artists and the subscribe selector
		// otherwise.
		if(finalyEntity.isSub())
			holder.subscribeImage.setImageResource(R.drawable.artist_detail_subscribe_cancel_btn_selector);
		else
			holder.subscribeImage.setImageResource(R.drawable.artist_detail_subscribe_btn_selector);
		
		holder.subscribeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fills x and y window coordinates of the toggle; only y, index 1, is passed to
				// the activity.
				int[] position= new int[2];   
				holder.subscribeImage.getLocationInWindow(position); 
				
				context.subscribeArtist(finalyEntity,position[1]);
			}
		});
		
		
		return convertView;
	}
}
