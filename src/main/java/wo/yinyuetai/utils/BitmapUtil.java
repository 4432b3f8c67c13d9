/*
 * Creates bitmaps and applies them to the UI. It covers drawn text, a copy rotated by 180 degrees,
 * an image with a fading mirror below it, and a low-memory decode of a raw resource. Two helpers
 * put a bitmap on an ImageView as its image or as its background. The methods that allocate new
 * bitmaps for text and reflection return null on OutOfMemoryError instead of throwing.
 */
package wo.yinyuetai.utils;

import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class BitmapUtil {
	@SuppressWarnings("unused")
	private static final String TAG = BitmapUtil.class.getSimpleName();
	
	/**
	 * Static holder overwritten by each createTxtImage call, so it always refers to the bitmap
	 * most recently returned by that method.
	 */
	private static Bitmap mbmpTest;
	
	public static Bitmap createTxtImage(String txt, int txtSize, int color) {
		Canvas canvasTemp;
		try {
			// Sized with 2 pixels of padding on each side; for example, 3 characters at size 20
			// give 64 by 24 pixels, and the text baseline sits at y = 18.
			mbmpTest = Bitmap.createBitmap(txtSize * txt.length() + 4, txtSize + 4, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			System.gc();
			System.gc();
			System.gc();
			return null;
		}
		canvasTemp = new Canvas(mbmpTest);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(color);
		p.setTextSize(txtSize);
		canvasTemp.drawText(txt, 2, txtSize - 2, p);
		return mbmpTest;
	}

	public static Bitmap createFlipImage(Bitmap originalImage) {
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
		Matrix matrix = new Matrix();
		// A 180 degree rotation turns the image upside down and also mirrors it left to right.
		matrix.setRotate(180); // 翻转
		Bitmap newBitmap = Bitmap
				.createBitmap(originalImage, 0, 0, width, height, matrix, false);
		return newBitmap;
	}
	

	public static Bitmap createReflectedImage(Bitmap originalImage) {
		Bitmap finalReflection = null;
		if (originalImage == null) {
			finalReflection = null;
			System.gc();
			System.gc();
			System.gc();
		} else {
			int width = originalImage.getWidth();
			int height = originalImage.getHeight();
			Matrix matrix = new Matrix();
			// Scaling y by -1 mirrors vertically; only the lower half of the original, starting at
			// height / 2, becomes the reflection.
			matrix.preScale(1, -1);
			Bitmap reflectionImage;
			try{
				reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2, width, height / 2, matrix, false);
				// The result is one and a half times the original height; for example, 200 by 100
				// gives 200 by 150, with the reflection in rows 100 to 149.
				finalReflection = Bitmap.createBitmap(width, (height / 2) + height, Bitmap.Config.ARGB_8888);
			}catch(OutOfMemoryError e){
				finalReflection = null;
				System.gc();
				System.gc();
				System.gc();
				return finalReflection;
			}
			Canvas canvas = new Canvas(finalReflection);
			canvas.drawBitmap(originalImage, 0, 0, null);
			canvas.drawBitmap(reflectionImage, 0, height, null);
			Paint paint = new Paint();
			// The gradient runs from alpha 0x70 at the top of the reflection to 0 at its bottom;
			// with DST_IN the rectangle keeps the reflection's pixels scaled by that alpha, so it
			// fades out downward.
			LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0,
					finalReflection.getHeight() + 0, 0x70ffffff, 0x00ffffff,
					Shader.TileMode.CLAMP);
			paint.setShader(shader);
			// Set the Transfer mode to be porter duff and destination in
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			// Draw a rectangle using the paint with our linear gradient
			canvas.drawRect(0, height, width, finalReflection.getHeight() + 0, paint);
		}
		return finalReflection;
	}
	
	
	/**
	 * 以最省内存的方式读取本地资源的图片
	 * @param context
	 * @param resId
	 * @return
	 */
	public static Bitmap readBitMap(Context context, int resId){
		BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel; the purgeable
        // and input-shareable flags let the platform reclaim and re-decode the pixels where those
        // options are honoured.
        opt.inPreferredConfig = Bitmap.Config.RGB_565; 
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is,null,opt);
	}
	
	public static void setBitMap(ImageView image, Bitmap bmp) {
		// Sets bmp as the view's content image, then requests a garbage collection when bmp is
		// non-null and not recycled.
		image.setImageBitmap(bmp);
		if (bmp != null && !bmp.isRecycled()) {
			bmp.isRecycled();
			System.gc();
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void setBitmapBackground(ImageView image, Bitmap bmp) {
		// Wrapping the bitmap in a BitmapDrawable places it behind the view's content rather than
		// replacing its image.
		Drawable drawable = new BitmapDrawable(bmp);
		image.setBackgroundDrawable(drawable);
		if (bmp != null && !bmp.isRecycled()) {
			bmp.isRecycled();
			System.gc();
		}
	}

}
