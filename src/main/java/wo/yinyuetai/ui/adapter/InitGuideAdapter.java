/*
 * Pages through four guide images held as drawable ids, one per position. Only the third page
 * (position 2) shows the login button; tapping it posts message 1 with a 200 ms delay, and the
 * handler then dismisses the popup window given to the constructor if it is still showing.
 */
package wo.yinyuetai.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;

import wo.yinyuetai.ui.R;

public class InitGuideAdapter extends BaseAdapter {
    
    private Activity context;
    private PopupWindow mPopupWindow;
    
    public InitGuideAdapter(Activity context, PopupWindow mPopupWindow) {
    	this.context = context;
    	this.mPopupWindow = mPopupWindow;
    }

	/**
	 * Page order follows this array; getCount is its length, so adding an image adds a page.
	 */
	private int[] item = {
    		R.drawable.init_guide_first,
    		R.drawable.init_guide_second,
    		R.drawable.init_guide_third,
    		R.drawable.init_guide_four
    };
	@Override
	public int getCount() {
		return item.length;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.initguide_item, null);
		}
		
		ViewHolder holder = new ViewHolder();
		holder.guideImage = (ImageView)convertView.findViewById(R.id.initguide_item_image);
		holder.guideImage.setImageResource(item[position]);
		holder.guideBtn = (ImageView)convertView.findViewById(R.id.initguide_login_btn);
		// Visibility is set on both branches because a reused row may come from the third page.
		if (position == 2) {
			holder.guideBtn.setVisibility(View.VISIBLE);
		} else {
			holder.guideBtn.setVisibility(View.GONE);
		}
		holder.guideBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessageDelayed(1, 200);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Created in a field initializer, so it runs on the looper of the thread that constructs the
	 * adapter; message codes other than 1 are ignored.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				break;

			default:
				break;
			}
		}
		
	};
	
	private static class ViewHolder {
		ImageView guideImage;
		ImageView guideBtn;
	}
}
