/*
 * Binds the video list shown in the player's gallery, one row per video. setCurrentPlaying stores
 * the index whose row gets the play-button background; other rows have it cleared. Each row shows
 * the title and, when a local thumbnail exists, that image by URI.
 */
package wo.yinyuetai.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;

public class MediaGalleryAdapter extends BaseAdapter{

	private Context context;
	
	private List<VideoEntity> videos;
	
	/**
	 * Defaults to 0, so the first row is marked until setCurrentPlaying is called; the setter does
	 * not call notifyDataSetChanged, so the mark moves only when rows are bound again.
	 */
	private int currentPosition;
	
	public MediaGalleryAdapter(Context context, List<VideoEntity> videos) {
		this.context = context;
		this.videos = videos;
	}
	
	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void setCurrentPlaying(int index) {
		this.currentPosition = index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = (View)LayoutInflater.from(context).inflate(R.layout.videoplayer_gallery_item, null);
		}
		
		VideoEntity entity = videos.get(position);
		
		ViewHolder holder = new ViewHolder();
		
		holder.playBtnImage = (ImageView)convertView.findViewById(R.id.videoplayer_gallery_playbtn);
		if (currentPosition == position) {
			holder.playBtnImage.setBackgroundResource(R.drawable.videoplayer_gallery_playbtn);
		} else {
			// Resource 0 removes the background, needed because a reused row may still carry the
			// mark.
			holder.playBtnImage.setBackgroundResource(0);
		}
		
		holder.picImage = (ImageView)convertView.findViewById(R.id.videoplayer_gallery_image);
		
		holder.titleText = (TextView)convertView.findViewById(R.id.videoplayer_gallery_text);
		holder.titleText.setTextColor(context.getResources().getColor(R.color.gray));
		// Entries that are null or have id "0" keep the gray title style but get no text or image.
		if (entity == null || "0".equals(entity.getId())) {
			holder.titleText.setText("");
			holder.picImage.setImageBitmap(null);
            return convertView;
        }
		
		holder.titleText.setText(entity.getTitle());
		
		// Only a non-empty path other than "DEFAULT_THUMB" is loaded; anything else clears the
		// image so a reused row does not keep another video's picture.
		String thumbLocal = Helper.getThumbLocal(entity.getThumbnailPic());
		if (!StringUtils.isEmpty(thumbLocal) && !thumbLocal.equals("DEFAULT_THUMB")) {
			holder.picImage.setImageURI(Uri.parse(thumbLocal));
		} else {
			holder.picImage.setImageBitmap(null);
		}
		
		return convertView;
	}
	
	 private static class ViewHolder {
		 public ImageView picImage;
		 public TextView titleText;
		 public ImageView playBtnImage;
	}
}
