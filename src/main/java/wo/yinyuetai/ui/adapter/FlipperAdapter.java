/*
 * Shows menu names in a strip that looks endless: getCount reports Integer.MAX_VALUE and each
 * position maps to menuList by modulo, while select marks the highlighted position.
 * notifyDataSetChanged(int) moves the highlight and redraws.
 */
package wo.yinyuetai.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import wo.yinyuetai.data.TypeAreaEntity;
import wo.yinyuetai.ui.R;

public class FlipperAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Compared against the raw position, not the modulo index; with five entries and select 7,
	 * only position 7 (entry 2) is green, not positions 2 or 12.
	 */
	private int select =0;
	
	private List<TypeAreaEntity> menuList;
	
	public FlipperAdapter(Context context,int select, List<TypeAreaEntity> menuList){
		this.context = context;
		this.select = select;
		this.menuList = menuList;
	}
	
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void notifyDataSetChanged(int index){
		this.select=index;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView  mTextView = (TextView) convertView;
		if (convertView == null) {
			mTextView = new TextView(context);
		} 
		// menuList must be non-empty, since position % 0 throws ArithmeticException.
		TypeAreaEntity type = menuList.get(position%menuList.size());
		// Both branches set the same text size; only the color differs.
		if(select == position){
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.flipper_textsize));
			mTextView.setTextColor(context.getResources().getColor(R.color.green));
		}else{
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.flipper_textsize));
			mTextView.setTextColor(context.getResources().getColor(R.color.white));
		}
		mTextView.setText(type.getName());
		return mTextView;
	}
}
