/*
 * Feeds a poster carousel that looks endless: getCount is Integer.MAX_VALUE and each position maps
 * to item position % mSize of DataManager's recommend list. Four ImageViews are built up front and
 * handed out by position % mSize % VIEWCOUNT, so several items share one view. Each bind recycles
 * the view's previous bitmap, then takes the poster from the home post cache or decodes it from
 * its local path and caches it, fading it in once every item has a local poster. release recycles
 * the four prebuilt views.
 */
package wo.yinyuetai.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.List;

import wo.yinyuetai.data.RecommendEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.ImageCache;
import wo.yinyuetai.utils.StringUtils;

public class GalleryAdapter extends BaseAdapter {

    private Context mContext;
	private int mWidth;
	private int mHeight;
	/**
	 * Number of real items; positions wrap by this value, so it must be positive.
	 */
	private int mSize;

	public final static int VIEWCOUNT = 4;

	private static int mCount;
	/**
	 * Example with mSize 6: position 13 shows item 1 in view 1, and position 10 shows item 4 in
	 * view 0, the same view as item 0.
	 */
	private List<ImageView> mImageViews;

    public GalleryAdapter(Context context, int width, int height, int size) {
        mContext = context;
		mWidth = width;
		mHeight = height;
		mSize = size;

		mImageViews = new LinkedList<ImageView>();
		for (int i = 0; i < VIEWCOUNT; i++) {
			Gallery.LayoutParams localLayoutParams = new Gallery.LayoutParams(
					mWidth, mHeight);
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(localLayoutParams);
			mImageViews.add(imageView);
		}

		TypedArray a = mContext.obtainStyledAttributes(R.styleable.HelloGallery);
		
		a.recycle();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public int getCount() {
    	return Integer.MAX_VALUE;
    }
    
    /*
	 * 设置图片的数量
	 */
	public void setCount(int count) {
		mCount = count;
	}
	
	/**
	 * True only when every entity has a non-empty local poster path; an empty list gives true.
	 */
	private boolean isReadyForAnima(List<RecommendEntity> videos) {
		boolean isAnima = true;
		for (RecommendEntity entity : videos) {
			if (StringUtils.isEmpty(entity.getPosterPicLocal())) {
				isAnima = false;
				break;
			} else {
			}
		}
		return isAnima;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
    	ImageView mImageView = (ImageView) convertView;
        if(convertView == null){
        	// If the index lookup throws, a fresh view of the same size is used instead of a
        	// prebuilt one.
        	try {
        		mImageView = (ImageView) mImageViews.get(position % mSize % VIEWCOUNT);
			} catch (Exception e) {
				Gallery.LayoutParams localLayoutParams = new Gallery.LayoutParams(mWidth, mHeight);
				mImageView = new ImageView(mContext);
				mImageView.setLayoutParams(localLayoutParams);
			}
        }
		try {
			BitmapDrawable bd = (BitmapDrawable) mImageView.getDrawable();
			bd.getBitmap().recycle();
			Log.e("GalleryAdapter", "picImage recycle");
		} catch (Exception e) {
			Log.e("GalleryAdapter", "recycle no bitmap");
		}
        int size = DataManager.getInstance().getRecommendList().size();
        // An empty list, an index past its end, a null entry or an entry with id "0" all return
        // the view without setting a new image.
        if (size == 0) return mImageView;
        if (size <= position % mSize) {
        	return mImageView;
        }
        
        RecommendEntity entity = DataManager.getInstance().getRecommendList().get(position % mSize);
        
        if (entity == null || "0".equals(entity.getId())) {
            return mImageView;
        }
        
        String poster = entity.getPosterPicLocal();
        
        if (StringUtils.isEmpty(poster)) {
        	mImageView.setImageBitmap(null);
        } else {
        	ImageCache homePostCache = BitmapManager.getInstance().getHomePostCache();
	        // A cached poster is shown without the fade; only a freshly decoded one can fade in.
	        if (homePostCache.isCached(poster)) {
	        	mImageView.setImageBitmap(homePostCache.get(poster));
	        } else {
	        	try {
		        	// The decoded bitmap is cached under its file path so later binds of the same
		        	// poster skip decoding.
		        	Bitmap bm = BitmapFactory.decodeFile(poster);
		        	homePostCache.put(poster, bm);
					mImageView.setImageBitmap(bm);
					if (isReadyForAnima(DataManager.getInstance().getRecommendList())) {
						AlphaAnimation scaleAnimation = new AlphaAnimation(0.1F, 1.0F);
						scaleAnimation.setDuration(500);
						mImageView.setAnimation(scaleAnimation);
					}
				} catch (OutOfMemoryError e) {
					System.gc();
					System.gc();
					System.gc();
				}
	        }
        }
        return mImageView;
    }
    
    /**
     * Only the prebuilt views are released; fallback views made in getView are not tracked.
     */
    public void release() {
		for (ImageView image : mImageViews) {
			Helper.recycleResource(image);
		}
	}
}
