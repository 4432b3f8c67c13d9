/*
 * Binds a list of YplayListEntity play lists to rows showing title and video count, with a normal
 * mode and an edit mode picked by the type flag. In edit mode each row shows a checkbox, and
 * checking or unchecking it adds or removes that entry's id in a shared id list. Callers read or
 * replace the play list and the checked id list through the getters and setters, and the id list
 * decides each checkbox's state whenever a row is bound.
 */
package wo.yinyuetai.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wo.yinyuetai.data.YplayListEntity;
import wo.yinyuetai.ui.R;

public class MyYueListAdapter extends BaseAdapter{

	private int count;
	private Context context;
	/**
	 * True means edit mode: icon hidden, edit area with checkbox shown.
	 */
	private boolean type;
	private boolean allSelect;
	/**
	 * Ids of checked entries, with no duplicates, because the listener only adds an id that is not
	 * already present.
	 */
	private List<String> list = new ArrayList<String>();
	private List<YplayListEntity> playList = new ArrayList<YplayListEntity>();

	public MyYueListAdapter(Context context, boolean type, boolean allSelect,List<YplayListEntity> playList) {
		this.context = context;
		this.type = type;
		this.allSelect = allSelect;
		this.playList = playList;
	}
	
	public void setCount(int count)
	{
		this.count = count;
	}
	
	@Override
	public int getCount() {
		// The row count follows the play list, so replacing it through setPlayList changes the
		// rows.
		return playList.size();
	}

	
	public List<YplayListEntity> getPlayList() {
		return playList;
	}

	public void setPlayList(List<YplayListEntity> playList) {
		this.playList = playList;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public boolean isType() {
		return type;
	}

	public void setType(boolean type) {
		this.type = type;
	}

	public boolean isAllSelect() {
		return allSelect;
	}

	public void setAllSelect(boolean allSelect) {
		this.allSelect = allSelect;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	private static class ViewHolder
	{
		public ImageView mIcon;
		public TextView titleText;
		public TextView numberText;
		public RelativeLayout editRelativeLayout;
		public CheckBox mCheckBox;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		if(convertView == null)
		{
			holder = new ViewHolder();
			
			convertView =LayoutInflater.from(context).inflate(R.layout.myylist_list_item, null);
			holder.mIcon = (ImageView)convertView.findViewById(R.id.myylist_list_item_imageView2);
			holder.titleText = (TextView)convertView.findViewById(R.id.myyue_list_title_textView1);
			holder.numberText = (TextView)convertView.findViewById(R.id.myyue_list_number_textView1);
			holder.editRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.edit_linearlayout);
			holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.myylist_edit_list_checkBox1);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		//get the PlayListEntity
		final YplayListEntity entity = playList.get(position);
		
		// Edit mode swaps the icon for the edit area holding the checkbox.
		if(isType()){
			holder.mIcon.setVisibility(View.GONE);
			holder.editRelativeLayout.setVisibility(View.VISIBLE);
		}else{
			holder.mIcon.setVisibility(View.VISIBLE);
			holder.editRelativeLayout.setVisibility(View.GONE);
		}	
		
		holder.titleText.setText(entity.getTitle());
		
		holder.numberText.setText(entity.getVideoCount()+"");
		
		// Replaced on every bind so a recycled checkbox updates the id of the entry now shown, not
		// the row it showed before.
		holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				 if(isChecked){
                   if (!list.contains(entity.getId())) {
                       list.add(entity.getId());
                   }
               } else {
                   // Removing by index keeps the list unchanged when the id is absent.
                   if (list.size() != 0 && list.contains(entity.getId())) {
                       int i=list.indexOf(entity.getId());
                       list.remove(i);
                   }
               } 
				
			}
		});
		
		 // Runs after the new listener is set, so setChecked fires it for this entry. Because the
		 // state mirrors the list, the add or remove it triggers changes nothing. Checking first
		 // would let the old listener alter another row's id.
		 if(list.contains(entity.getId())){
	            holder.mCheckBox.setChecked(true);
	     }else{
	            holder.mCheckBox.setChecked(false);
	     }
		
		
		
		
		return convertView;
	}
	
}
