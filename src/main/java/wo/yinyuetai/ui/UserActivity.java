/*
 * Shows a full-screen guide popup whose gallery pages through images, with a row of dots marking
 * the current page, and finishes the Activity when the popup is dismissed. onCreate builds the
 * popup and posts message 1 after 50 ms. The handler then creates three dots, shows the popup, and
 * records in Config that the guide is no longer needed. Selecting gallery items moves the
 * highlighted dot through changePoint, and tapping a dot steps the gallery one item toward it.
 * Reaching position 3 dismisses the popup.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import wo.yinyuetai.ui.adapter.InitGuideAdapter;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.CustomGallery;

/**
 * 用户界面
 * 
 */
public class UserActivity extends Activity {
	private CustomGallery mGallery;
	private LinearLayout mPointContainer;
	private View mGuidePopView; 
	private PopupWindow mGuidePopWindow;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				createPoint(3);
				// Message 1 toggles the popup: it is dismissed if it is showing, and otherwise
				// shown and the guide flag cleared.
				if (mGuidePopWindow.isShowing()) {
					mGuidePopWindow.dismiss();
				} else {
					mGuidePopWindow.showAtLocation(mUserLayout, Gravity.CENTER, 0, 0);
					Config.setNeedGuide(false);
				}
                break; 
			}
		};
	};
	
	
	private RelativeLayout mUserLayout; 
	/** 作为当前照片的标记 */
	private int mFocusPoint = 1;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);
		initGuidePop();

		// The delay lets the Activity window attach before the popup is anchored to mUserLayout.
		mHandler.sendEmptyMessageDelayed(1, 50);

	}

	/*
	 * 初始化引导弹出层
	 */
	private void initGuidePop() {
		mUserLayout = (RelativeLayout)findViewById(R.id.user_relative_layout);
		
		mGuidePopView = getLayoutInflater().inflate(R.layout.init_guide_popupwindow, null);
		mGuidePopWindow = new PopupWindow(mGuidePopView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,true);
        mGuidePopView.setFocusableInTouchMode(true);
        
        mGuidePopWindow.setBackgroundDrawable(new BitmapDrawable());
        mGuidePopWindow.setFocusable(true);
        mGuidePopWindow.setOutsideTouchable(false); 
        mGuidePopWindow.setAnimationStyle(R.style.MyMusicAnimationFade);
        mGuidePopWindow.update(); 
        // Dismissing the popup by any route finishes the Activity, so the guide and the screen
        // close together.
        mGuidePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				UserActivity.this.finish();
			}
		});
		
		mGallery = (CustomGallery)mGuidePopView.findViewById(R.id.init_guide_imageswitcher_gallery);
        mGallery.setAdapter(new InitGuideAdapter(this, mGuidePopWindow));
        
	}

	/**
	 * 创建ViewSwitch带点的容器
	 */
	private void createPoint(final int size) {

		mPointContainer = (LinearLayout) mGuidePopView
				.findViewById(R.id.initguide_point_container);
		// Existing dots are removed first so a repeated call does not add a second row.
		mPointContainer.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView point = new ImageView(this);

			final int finalI = i;
			point.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ChangeState(finalI, size);

				}
			});

			// Dot ids are their indices 0..size-1, and changePoint looks the dots up by these ids.
			point.setId(i);
		
			LinearLayout.LayoutParams pointparams = new LinearLayout.LayoutParams(
					(int)getResources().getDimension(
							R.dimen.home_switcher_point_width),
					(int)getResources().getDimension(
							R.dimen.home_switcher_point_height));
			point.setLayoutParams(pointparams);
			if (i == 0)
				point.setBackgroundResource(R.drawable.image_switcher_btn_selected);
			else
				point.setBackgroundResource(R.drawable.image_switcher_btn);
			mPointContainer.addView(point);
			
		}
		mGallery.setOnItemSelectedListener(new GalleryOnItemSelectedListener(
				size));
	}

	protected void ChangeState(int finalI, int size) {
		// Moves the gallery one step toward the tapped dot. With mFocusPoint 1 and size 3, tapping
		// dot 2 gives currPoint 1, so mFocusPoint becomes 2 and the gallery selects item 2;
		// tapping the current dot does nothing.
		int currPoint = mFocusPoint % size;
		if (finalI > currPoint) {
			mFocusPoint++;
			mGallery.setSelection(mFocusPoint);

		} else if (finalI < currPoint) {
			mFocusPoint--;
			mGallery.setSelection(mFocusPoint);
		}

	}

	/**
	 * 显示焦点幻灯片的position
	 */
	public int getmark() {

		return mFocusPoint;
	}

	public void setmark(int mark) {

		// changePoint calls this so mFocusPoint follows the gallery's selected position.
		mFocusPoint = mark;
	}

	private void changePoint(int position, int size) {
		setmark(position);
		// The position is reduced modulo the dot count, so position 4 with 3 dots highlights dot
		// 1.
		int realposition = position % size;

		for (int i = 0; i < size; i++) {
			if (realposition == i) {
				mGuidePopView.findViewById(i).setBackgroundResource(
						R.drawable.image_switcher_btn_selected);
			} else
				mGuidePopView.findViewById(i).setBackgroundResource(
						R.drawable.image_switcher_btn);
		}

	}

	private class GalleryOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		private int mPointCount;

		public GalleryOnItemSelectedListener(int pointCount) {
			this.mPointCount = pointCount;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// Position 3 dismisses the popup, which finishes the Activity. Earlier positions only
			// move the highlighted dot.
			if (position == 3) {
				if( position == 3 && mGuidePopWindow.isShowing()) mGuidePopWindow.dismiss();
			} else
				changePoint(position, mPointCount);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
