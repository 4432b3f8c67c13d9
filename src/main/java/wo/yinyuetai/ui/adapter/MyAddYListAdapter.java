/*
 * Backs the list of the user's own playlists in the add-to-playlist popup. It reads DataManager's
 * list on every call instead of keeping a copy, so the count and rows follow that list, and the
 * owner only needs to call notifyDataSetChanged after the list changes.
 */
package wo.yinyuetai.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.ui.R;

/**
 * 添加到悦单弹出框里我的悦单列表
 */
public class MyAddYListAdapter extends BaseAdapter {
	private Context context;

	public MyAddYListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return DataManager.getInstance().getMyplList().size();
	}

	@Override
	public Object getItem(int position) {
		return DataManager.getInstance().getMyplList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is reused when convertView is given, and only its title text is rewritten.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.addnew_ylist_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.addnew_ylist_item_textView1))
				.setText(DataManager.getInstance().getMyplList().get(position).getTitle());
		return convertView;
	}
}
