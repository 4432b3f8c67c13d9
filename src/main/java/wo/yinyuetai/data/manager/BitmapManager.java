/*
 * Gives the app one shared set of in-memory image caches, one per screen or list type, reached
 * through a lazily created singleton. The private constructor creates all sixteen caches up front,
 * and each getter also creates its cache on first use, so no getter returns null. releaseCache
 * recycles and empties one cache, and releaseAllCache does this for every cache and also for the
 * shared flipped refresh-arrow bitmap.
 */
package wo.yinyuetai.data.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.Iterator;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.BitmapUtil;
import wo.yinyuetai.utils.ImageCache;

public class BitmapManager {

	private static final String TAG = "BitmapManager";
	private static BitmapManager mInstance;
	/**
	 * Decoded and flipped once, when the class is first loaded, so
	 * CustomApplication.getMyApplication() must already return the application at that point.
	 * Every user shares this one Bitmap.
	 */
	public static final Bitmap refresharrow = BitmapUtil
			.createFlipImage(BitmapFactory.decodeResource(CustomApplication
					.getMyApplication().getResources(), R.drawable.refresharrow));

	/* 首页帖子 */
	private ImageCache mHomePostCache;
	/* 音悦台MV */
	private ImageCache mMvListCache;
	/* Vrank */
	private ImageCache mVrankCache;
	/* Y元素 */
	private ImageCache mYueListCache;
	private ImageCache mMvDetailCache;
	private ImageCache mMvcListCache;
	private ImageCache mYueDetailCache;
	private ImageCache mYuecListCache;

	/* 艺人 */
	private ImageCache mArtistListCache;
	private ImageCache mArtistDetailCache;// 艺人的详情
	private ImageCache mArtistAddCache;
	private ImageCache mArtistRecommendCache;

	/* 删除界面＋添加屏幕快照缓存 */
	private ImageCache mMvdListCache;
	/* 搜索缓存 */
	private ImageCache mSearchListCache;
	/* 我的收藏或订阅缓存 */
	private ImageCache mMySubscribeCache;
	/* 播放历史 */
	private ImageCache mPlayHisCache;

	/**
	 * Calling every getter fills all sixteen fields at once, so afterwards each getter just
	 * returns its existing cache.
	 */
	private BitmapManager() {
		getHomePostCache();
		getMvListCache();
		getVrankCache();
		getYueListCache();
		getMvDetailCache();
		getMvcListCache();
		getYueDetailCache();
		getYuecListCache();
		getArtistAddCache();
		getArtistDetailCache();
		getArtistListCache();
		getArtistRecommendCache();
		getMvdListCache();
		getSearchListCache();
		getMySubscribeCache();
		getPlayHisCache();
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static BitmapManager getInstance() {

		if (mInstance == null) {

			mInstance = new BitmapManager();
		}

		return mInstance;

	}

	/**
	 * Each getter follows the same pattern: it creates the cache if the field is null and then
	 * returns it.
	 */
	public ImageCache getHomePostCache() {
		if (mHomePostCache == null) {
			mHomePostCache = new ImageCache();
		}
		return mHomePostCache;
	}

	public ImageCache getMvListCache() {

		if (mMvListCache == null) {
			mMvListCache = new ImageCache();
		}
		return mMvListCache;
	}

	public ImageCache getVrankCache() {
		if (mVrankCache == null) {
			mVrankCache = new ImageCache();
		}
		return mVrankCache;
	}

	public ImageCache getYueListCache() {
		if (mYueListCache == null) {
			mYueListCache = new ImageCache();
		}
		return mYueListCache;
	}

	public ImageCache getMvDetailCache() {
		if (mMvDetailCache == null) {
			mMvDetailCache = new ImageCache();
		}
		return mMvDetailCache;
	}

	public ImageCache getMvcListCache() {
		if (mMvcListCache == null) {
			mMvcListCache = new ImageCache();
		}
		return mMvcListCache;
	}

	public ImageCache getYueDetailCache() {
		if (mYueDetailCache == null) {
			mYueDetailCache = new ImageCache();
		}
		return mYueDetailCache;
	}

	public ImageCache getYuecListCache() {
		if (mYuecListCache == null) {
			mYuecListCache = new ImageCache();
		}
		return mYuecListCache;
	}

	public ImageCache getSearchListCache() {
		if (mSearchListCache == null) {
			mSearchListCache = new ImageCache();
		}
		return mSearchListCache;
	}

	public ImageCache getPlayHisCache() {
		if (mPlayHisCache == null) {
			mPlayHisCache = new ImageCache();
		}
		return mPlayHisCache;
	}

	public ImageCache getMvdListCache() {
		if (mMvdListCache == null) {
			mMvdListCache = new ImageCache();
		}
		return mMvdListCache;
	}

	public ImageCache getArtistAddCache() {
		if (mArtistAddCache == null) {
			mArtistAddCache = new ImageCache();
		}
		return mArtistAddCache;
	}

	public ImageCache getArtistListCache() {
		if (mArtistListCache == null) {
			mArtistListCache = new ImageCache();
		}
		return mArtistListCache;
	}

	public ImageCache getMySubscribeCache() {
		if (mMySubscribeCache == null) {
			mMySubscribeCache = new ImageCache();
		}
		return mMySubscribeCache;
	}

	public ImageCache getArtistRecommendCache() {
		if (mArtistRecommendCache == null) {
			mArtistRecommendCache = new ImageCache();

		}
		return mArtistRecommendCache;
	}

	public ImageCache getArtistDetailCache() {
		if (mArtistDetailCache == null) {
			mArtistDetailCache = new ImageCache();
		}
		return mArtistDetailCache;
	}

	/**
	 * Walks the cache's values and recycles each bitmap that is non-null and not yet recycled. It
	 * then clears the cache so that a recycled bitmap is never handed out again. A null cache is
	 * ignored. Views still showing these bitmaps must not draw them afterwards.
	 */
	public static void releaseCache(ImageCache cache) {
		if (cache != null) {
			Iterator<Bitmap> it = cache.values().iterator();
			Bitmap bm;
			while (it.hasNext()) {
				bm = it.next();
				if (bm != null && !bm.isRecycled()) {
					// Logs once per recycled bitmap, at error level.
					Log.e(TAG, "Bitmap recycle");
					bm.recycle();
				}
			}
			cache.clear();
		}
	}

	public static void releaseAllCache() {
		// refresharrow is final and is never rebuilt, so after this call it stays recycled for the
		// rest of the process and must not be drawn again.
		refresharrow.recycle();
		// Goes through getInstance, so this call also builds the singleton if it does not exist
		// yet. The cache objects stay in place and are only emptied.
		releaseCache(BitmapManager.getInstance().getHomePostCache());
		releaseCache(BitmapManager.getInstance().getMvListCache());
		releaseCache(BitmapManager.getInstance().getVrankCache());
		releaseCache(BitmapManager.getInstance().getYueListCache());
		releaseCache(BitmapManager.getInstance().getMvDetailCache());
		releaseCache(BitmapManager.getInstance().getMvcListCache());
		releaseCache(BitmapManager.getInstance().getYueDetailCache());
		releaseCache(BitmapManager.getInstance().getYuecListCache());
		releaseCache(BitmapManager.getInstance().getArtistAddCache());
		releaseCache(BitmapManager.getInstance().getArtistDetailCache());
		releaseCache(BitmapManager.getInstance().getArtistListCache());
		releaseCache(BitmapManager.getInstance().getArtistRecommendCache());
		releaseCache(BitmapManager.getInstance().getMvdListCache());
		releaseCache(BitmapManager.getInstance().getSearchListCache());
		releaseCache(BitmapManager.getInstance().getMySubscribeCache());
		releaseCache(BitmapManager.getInstance().getPlayHisCache());
	}
}
