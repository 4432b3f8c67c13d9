/*
 * Supplies a help screen as an expandable list, with one group per string in the array given to
 * the constructor and exactly one child per group holding the answer. Group rows show the question
 * text, in white with the help_top image when expanded and in gray with help_bottom when
 * collapsed. Most child rows format a per-group string resource with placeholder words ("icon", or
 * "icon1" and "icon2"), then cover those words with ImageSpans of half-size drawables at fixed
 * character offsets. Groups 9 and 10 are plain text. Ids are simply positions.
 */
package wo.yinyuetai.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import wo.yinyuetai.ui.R;

/**
 * desc:帮助界面列表适配器
 * 
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Question titles; their length is the group count, and getGroupView indexes them by group
	 * position.
	 */
	private String [] groups; 
    private Context context;  
    //构造方法，用于生成一组
    public MyExpandableListAdapter(Context pContext,String[] pGroups){  
        context=pContext;  
        groups=pGroups;  
    }  
    /**
     * No data objects are exposed; both kinds of row are built from positions alone.
     */
    @Override  
    public Object getChild(int groupPosition, int childPosition) {  
        return null;  
    }  
    /**
     * With one child per group, the only child id ever returned is 0.
     */
    @Override  
    public long getChildId(int groupPosition, int childPosition) {  
        return childPosition;  
    }  
    /**
     * Every group has exactly one child, its answer text.
     */
    @Override  
    public int getChildrenCount(int groupPosition) {  
        return 1;  
    }
    @Override  
    public Object getGroup(int groupPosition) {  
        return null;  
    }  
    @Override  
    public int getGroupCount() {  
        return groups.length;  
    }  
    @Override  
    public long getGroupId(int groupPosition) {  
        return groupPosition;  
    }  
  
    /**
     * Ids equal positions, so they stay stable as long as the groups array is not replaced.
     */
    @Override  
    public boolean hasStableIds() {  
        return true;  
    }
    /*获取一级标签内容*/  
    @Override  
    public View getGroupView(int groupPosition, boolean isExpanded,  
            View convertView, ViewGroup parent) {  
        if (convertView == null) {  
            convertView = LayoutInflater.from(context).inflate(  
                    R.layout.help_parent_list_item, null);  
        }
        // The holder is created fresh and not kept on the view, so the lookups run on every call.
        GroupViewHolder holder = new GroupViewHolder();
        holder.groupTV = (TextView) convertView.findViewById(R.id.help_group_list_textView1);
        
        holder.groupIV = (ImageView) convertView.findViewById(R.id.help_group_list_imageView1);
        //设置控件内容
        holder.groupTV.setText(groups[groupPosition]);
        //根据是否展开改变文字颜色和图标
        if (isExpanded) {
        	// Colour and image follow the expanded state on every bind, so a recycled row never
        	// keeps the other state's look.
        	holder.groupTV.setTextColor(context.getResources().getColor(R.color.white));
        	holder.groupIV.setImageResource(R.drawable.help_top);
        }else {
        	holder.groupTV.setTextColor(context.getResources().getColor(R.color.gray));
        	holder.groupIV.setImageResource(R.drawable.help_bottom);
		}
        return convertView;  
    }
    /**获取二级标签内容*/  
    @Override  
    public View getChildView(int groupPosition, int childPosition,  
            boolean isLastChild, View convertView, ViewGroup parent) {  
        if (convertView == null) {  
            convertView = LayoutInflater.from(context).inflate(  
                    R.layout.help_child_list_item, null);  
        }
        
        ChildViewHolder childViewHolder = new ChildViewHolder();
        
        childViewHolder.childTV = (TextView) convertView.findViewById(R.id.help_child_list_textView1);
        //设置控件内容
        if (groupPosition == 0) {
        	// Each icon is drawn at half its intrinsic size; for example, a 48x48 drawable gets
        	// bounds 0,0,24,24. ALIGN_BASELINE puts the drawable's bottom on the text baseline.
        	Drawable drawable=context.getResources().getDrawable(R.drawable.mymusic_btn_down);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth()/2,drawable.getIntrinsicHeight()/2);
            // The resource is formatted with the word "icon", and the span from 9 to 13 covers
            // four characters, the length of "icon"; the placeholder must begin at offset 9 of the
            // formatted text for the image to replace exactly that word.
            SpannableString spanString =new SpannableString(
            		context.getResources().getString(R.string.help_list_answer_01,"icon"));
     
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            // SPAN_INCLUSIVE_EXCLUSIVE makes the span grow over text inserted at its start but not
            // over text inserted at its end.
            spanString.setSpan(span, 9, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            childViewHolder.childTV.setText(spanString);
		}else if (groupPosition == 1) {
			// Groups 1 and 2 repeat group 0 with another drawable and string, so their resources
			// must also place "icon" at offset 9.
			Drawable drawable=context.getResources().getDrawable(R.drawable.favorites);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth()/2,drawable.getIntrinsicHeight()/2);
            SpannableString spanString =new SpannableString(
            		context.getResources().getString(R.string.help_list_answer_02,"icon"));
     
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            spanString.setSpan(span, 9, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            childViewHolder.childTV.setText(spanString);
		}else if (groupPosition == 2) {
			Drawable drawable=context.getResources().getDrawable(R.drawable.addtoplaylist);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth()/2,drawable.getIntrinsicHeight()/2);
            SpannableString spanString =new SpannableString(
            		context.getResources().getString(R.string.help_list_answer_03,"icon"));
     
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            spanString.setSpan(span, 9, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            childViewHolder.childTV.setText(spanString);
		}else if (groupPosition == 3) {
			// Group 3's placeholder sits earlier; offsets 6 to 10 again cover the four characters
			// of "icon".
			Drawable drawable=context.getResources().getDrawable(R.drawable.search);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth()/2,drawable.getIntrinsicHeight()/2);
            SpannableString spanString =new SpannableString(
            		context.getResources().getString(R.string.help_list_answer_04,"icon"));
     
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            spanString.setSpan(span, 6, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            childViewHolder.childTV.setText(spanString);
		}else if (groupPosition == 4) {
			Drawable drawable1=context.getResources().getDrawable(R.drawable.mymusic_mymv);
			Drawable drawable2=context.getResources().getDrawable(R.drawable.mymusic_btn_mymusic);
            drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth()/2,drawable1.getIntrinsicHeight()/2);
            drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth()/2,drawable2.getIntrinsicHeight()/2);
            // "icon1" and "icon2" have five characters each, matching the spans 2 to 7 and 21 to
            // 26, so the first placeholder must start at offset 2 and the second at offset 21.
            SpannableString spanString =new SpannableString(
            		context.getResources().getString(R.string.help_list_answer_05,"icon1","icon2"));
     
            ImageSpan span1 = new ImageSpan(drawable1, ImageSpan.ALIGN_BASELINE);
            ImageSpan span2 = new ImageSpan(drawable2, ImageSpan.ALIGN_BASELINE);
            spanString.setSpan(span1, 2, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(span2,21,26, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            childViewHolder.childTV.setText(spanString);
		}else if (groupPosition == 5) {
			// Groups 5 to 8 reuse group 4's first drawable and both offset pairs; only the second
			// drawable and the string differ, so each of those strings must keep the placeholders
			// at the same offsets.
			Drawable drawable1=context.getResources().getDrawable(R.drawable.mymusic_mymv);
			Drawable drawable2=context.getResources().getDrawable(R.drawable.mymusic_btn_collectionmv);
            drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth()/2,drawable1.getIntrinsicHeight()/2);
            drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth()/2,drawable2.getIntrinsicHeight()/2);
            SpannableString spanString =new SpannableString(
            		context.getResources().getString(R.string.help_list_answer_06,"icon1","icon2"));
     
            ImageSpan span1 = new ImageSpan(drawable1, ImageSpan.ALIGN_BASELINE);
            ImageSpan span2 = new ImageSpan(drawable2, ImageSpan.ALIGN_BASELINE);
            spanString.setSpan(span1, 2, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(span2,21,26, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            childViewHolder.childTV.setText(spanString);
		}else if (groupPosition == 6) {
			Drawable drawable1=context.getResources().getDrawable(R.drawable.mymusic_mymv);
			Drawable drawable2=context.getResources().getDrawable(R.drawable.mymusic_btn_collectionyuelist);
            drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth()/2,drawable1.getIntrinsicHeight()/2);
            drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth()/2,drawable2.getIntrinsicHeight()/2);
            SpannableString spanString =new SpannableString(
            		context.getResources().getString(R.string.help_list_answer_07,"icon1","icon2"));
     
            ImageSpan span1 = new ImageSpan(drawable1, ImageSpan.ALIGN_BASELINE);
            ImageSpan span2 = new ImageSpan(drawable2, ImageSpan.ALIGN_BASELINE);
            spanString.setSpan(span1, 2, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(span2,21,26, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            childViewHolder.childTV.setText(spanString);
		}else if (groupPosition == 7) {
			Drawable drawable1=context.getResources().getDrawable(R.drawable.mymusic_mymv);
			Drawable drawable2=context.getResources().getDrawable(R.drawable.mymusic_btn_down);
            drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth()/2,drawable1.getIntrinsicHeight()/2);
            drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth()/2,drawable2.getIntrinsicHeight()/2);
            SpannableString spanString =new SpannableString(
            		context.getResources().getString(R.string.help_list_answer_08,"icon1","icon2"));
     
            ImageSpan span1 = new ImageSpan(drawable1, ImageSpan.ALIGN_BASELINE);
            ImageSpan span2 = new ImageSpan(drawable2, ImageSpan.ALIGN_BASELINE);
            spanString.setSpan(span1, 2, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(span2,21,26, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            childViewHolder.childTV.setText(spanString);
		}else if (groupPosition == 8) {
			Drawable drawable1=context.getResources().getDrawable(R.drawable.mymusic_mymv);
			Drawable drawable2=context.getResources().getDrawable(R.drawable.mymusic_btn_histroy);
            drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth()/2,drawable1.getIntrinsicHeight()/2);
            drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth()/2,drawable2.getIntrinsicHeight()/2);
            SpannableString spanString =new SpannableString(
            		context.getResources().getString(R.string.help_list_answer_09,"icon1","icon2"));
     
            ImageSpan span1 = new ImageSpan(drawable1, ImageSpan.ALIGN_BASELINE);
            ImageSpan span2 = new ImageSpan(drawable2, ImageSpan.ALIGN_BASELINE);
            spanString.setSpan(span1, 2, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(span2,21,26, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            childViewHolder.childTV.setText(spanString);
		}else if (groupPosition == 9) {
            // Groups 9 and 10 carry no icons; the SpannableString only wraps the plain answer
            // text.
            SpannableString spanString =new SpannableString(
            		context.getResources().getString(R.string.help_list_answer_10));
            childViewHolder.childTV.setText(spanString);
		}else if (groupPosition == 10) {
            SpannableString spanString =new SpannableString(
            		context.getResources().getString(R.string.help_list_answer_11));
            childViewHolder.childTV.setText(spanString);
		}
    
        // For any group position above 10, no branch matches and setText is not called on the
        // child text view.
        return convertView;  
    }
    /**
     * Children report as selectable, so the list can deliver child clicks for them.
     */
    @Override  
    public boolean isChildSelectable(int groupPosition, int childPosition) {  
        return true;  
    }
    /**
     * Holders used only inside a single getGroupView or getChildView call.
     */
    private static class GroupViewHolder {
        public TextView groupTV;
        public ImageView groupIV;
    }
    private static class ChildViewHolder {
        public TextView childTV;
    }
}
