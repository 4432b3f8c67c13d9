/*
 * Maps image addresses to bitmaps. isCached is false both for a missing entry and for a bitmap
 * that is still stored but has been recycled.
 */
package wo.yinyuetai.utils;

import java.util.HashMap;

import android.graphics.Bitmap;

/**
 * 图片缓存：图片地址对应的Bitmap
 */
public class ImageCache extends HashMap<String, Bitmap> {
	private static final long serialVersionUID = 1L;

	/**
	 * 缓存里是否有这张没有回收的图片
	 */
	public boolean isCached(String url) {
		Bitmap bitmap = get(url);
		return bitmap != null && !bitmap.isRecycled();
	}
}
