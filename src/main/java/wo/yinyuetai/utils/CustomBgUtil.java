/*
 * Builds tiled backgrounds inside a LinearLayout by stacking ImageViews vertically and then sizing
 * the layout. addTrendsBg works out how many repeat tiles fit a requested height and adds an
 * optional taller top tile. addPopBg stacks a top image, middle images whose count grows with the
 * clicked position (capped at five), and a bottom image, then takes the layout height from a
 * dimension resource. Both methods only append children and replace the layout params, so a second
 * call on the same layout stacks a second set of images.
 */
package wo.yinyuetai.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import wo.yinyuetai.ui.R;

/**
 * 此类处理动态和首页的自定义背景相关的工具类
 *
 */
public class CustomBgUtil {
	
	/*
	 * 动态列表自定义背景
	 * 分1,2,3三种背景图对应的高度
	 */
	private static final int CUSTOM_BG_HEIGHT01 = 114;
	/**
	 * These heights share the units of addTrendsBg's height argument, which is passed straight
	 * into LayoutParams as pixels.
	 */
	private static final int CUSTOM_BG_HEIGHT02 = 38;
	private static final int CUSTOM_BG_HEIGHT03 = 37;
	
	
	public static LinearLayout addTrendsBg(LinearLayout layout, int height, Context context){
		
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// A height of 37 or less adds nothing and leaves the layout params untouched; only the
		// orientation changes.
		if(height > CUSTOM_BG_HEIGHT03){
				ViewGroup.LayoutParams params;
				
				if(height < (CUSTOM_BG_HEIGHT01 + CUSTOM_BG_HEIGHT03)){
					// Below 151 only the repeat tile is used, loopNum + 1 copies in both branches;
					// for height 120, (120 - 37) / 38 = 2, so three tiles are added and the layout
					// is 83 tall.
					int loopNum = (height - CUSTOM_BG_HEIGHT03)/CUSTOM_BG_HEIGHT02;
					if(loopNum==0){
						ImageView bgIV2 = new ImageView(context);
						bgIV2.setBackgroundResource(R.drawable.custombackground2);
						layout.addView(bgIV2);
						params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height - CUSTOM_BG_HEIGHT03);
						layout.setLayoutParams(params);
					}else{
						for(int i=0;i<=loopNum;i++){
							ImageView bgIV2 = new ImageView(context);
							bgIV2.setBackgroundResource(R.drawable.custombackground2);
							layout.addView(bgIV2);
						}
						params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height - CUSTOM_BG_HEIGHT03);
						layout.setLayoutParams(params);
					}
				}else{
					// From 151 up, one top tile comes first and is followed by loopNum + 1 repeat
					// tiles. For height 200, (200 - 151) / 38 = 1, giving the top tile, two repeat
					// tiles and a layout height of 163. Every branch leaves the layout height - 37
					// tall.
					int loopNum = (height - CUSTOM_BG_HEIGHT01 - CUSTOM_BG_HEIGHT03)/CUSTOM_BG_HEIGHT02;
					if(loopNum==0){
						ImageView bgIV1 = new ImageView(context);
						bgIV1.setBackgroundResource(R.drawable.custombackground1);
						layout.addView(bgIV1);
						
						ImageView bgIV2 = new ImageView(context);
						bgIV2.setBackgroundResource(R.drawable.custombackground2);
						layout.addView(bgIV2);
						
						params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height - CUSTOM_BG_HEIGHT03);
						layout.setLayoutParams(params);
					}else{
						ImageView bgIV1 = new ImageView(context);
						bgIV1.setBackgroundResource(R.drawable.custombackground1);
						layout.addView(bgIV1);
						
						for(int i=0;i<=loopNum;i++){
							ImageView bgIV2 = new ImageView(context);
							bgIV2.setBackgroundResource(R.drawable.custombackground2);
							layout.addView(bgIV2);
						}
						
						params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height - CUSTOM_BG_HEIGHT03);
						layout.setLayoutParams(params);
					}
				}
		}
		
		return layout;
	}
	

	/*
	 * 添加弹出窗口的自定义背景
	 * layout：父布局
	 * position：弹出窗点击的列表索引
	 */
	private static ImageView PopBgImage1;
	/**
	 * Each addPopBg call overwrites these, so they hold only the most recent call's images; the
	 * extra middle images made in the loops are not kept here.
	 */
	private static ImageView PopBgImage2;
	private static ImageView PopBgImage3;
	public static LinearLayout addPopBg(LinearLayout layout, int position, Context context){
		
		layout.setOrientation(LinearLayout.VERTICAL);
		
		PopBgImage1 = new ImageView(context);
		PopBgImage1.setBackgroundResource(R.drawable.add_ylist_bg1);
		PopBgImage2 = new ImageView(context);
		PopBgImage2.setBackgroundResource(R.drawable.add_ylist_bg2);
		PopBgImage3 = new ImageView(context);
		PopBgImage3.setBackgroundResource(R.drawable.add_ylist_bg3);
		
		// A position n from 1 to 5 puts n middle images between top and bottom, and position 0
		// puts none. Any position above 5 is capped at five middle images and the addylist_pop_six
		// height, and a negative position adds nothing.
		if(position == 0){
			layout.addView(PopBgImage1);
			layout.addView(PopBgImage3);
			// getDimension returns a float pixel size; the int cast drops any fraction.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)context.getResources().getDimension(R.dimen.addylist_pop_one));
			layout.setLayoutParams(params);
		}else if(position == 1){
			layout.addView(PopBgImage1);
			layout.addView(PopBgImage2);
			layout.addView(PopBgImage3);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)context.getResources().getDimension(R.dimen.addylist_pop_two));
			layout.setLayoutParams(params);
		}else if(position == 2){
			layout.addView(PopBgImage1);
			for(int i=0;i<2;i++){
				ImageView bgIV = new ImageView(context);
				bgIV.setBackgroundResource(R.drawable.add_ylist_bg2);
				layout.addView(bgIV);
			}
			layout.addView(PopBgImage3);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)context.getResources().getDimension(R.dimen.addylist_pop_three));
			layout.setLayoutParams(params);
		}else if(position == 3){
			layout.addView(PopBgImage1);
			for(int i=0;i<3;i++){
				ImageView bgIV = new ImageView(context);
				bgIV.setBackgroundResource(R.drawable.add_ylist_bg2);
				layout.addView(bgIV);
			}
			layout.addView(PopBgImage3);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)context.getResources().getDimension(R.dimen.addylist_pop_four));
			layout.setLayoutParams(params);
		}else if(position == 4){
			layout.addView(PopBgImage1);
			for(int i=0;i<4;i++){
				ImageView bgIV = new ImageView(context);
				bgIV.setBackgroundResource(R.drawable.add_ylist_bg2);
				layout.addView(bgIV);
			}
			layout.addView(PopBgImage3);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)context.getResources().getDimension(R.dimen.addylist_pop_five));
			layout.setLayoutParams(params);
		}else if(position == 5){
			layout.addView(PopBgImage1);
			for(int i=0;i<5;i++){
				ImageView bgIV = new ImageView(context);
				bgIV.setBackgroundResource(R.drawable.add_ylist_bg2);
				layout.addView(bgIV);
			}
			layout.addView(PopBgImage3);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)context.getResources().getDimension(R.dimen.addylist_pop_six));
			layout.setLayoutParams(params);
		}else if(position > 5){
			layout.addView(PopBgImage1);
			for(int i=0;i<5;i++){
				ImageView bgIV = new ImageView(context);
				bgIV.setBackgroundResource(R.drawable.add_ylist_bg2);
				layout.addView(bgIV);
			}
			layout.addView(PopBgImage3);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)context.getResources().getDimension(R.dimen.addylist_pop_six));
			layout.setLayoutParams(params);
		}
		
		return layout;
	}
}
