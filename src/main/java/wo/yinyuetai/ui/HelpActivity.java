/*
 * Shows a help screen whose eleven topics, taken from string resources, appear as an expandable
 * list in which at most one topic is open at a time. It also wires a title-bar return button and a
 * five-item bottom navigation bar. One click listener class serves all six clickable views: it
 * matches the clicked view against the stored fields and then turns off the transition animation.
 * onStart may show a dialog through Helper, and onPause closes it again, while onResume and
 * onPause also report the visit to the analytics agent.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import wo.yinyuetai.ui.adapter.MyExpandableListAdapter;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class HelpActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById call there looks up
		// views inside it.
		this.setContentView(R.layout.help);
		initView();
		// The array order is the display order. Group i of the adapter shows help_list_(i+1).
		String[] groups = {
				getResources().getString(R.string.help_list_01),
				getResources().getString(R.string.help_list_02),
				getResources().getString(R.string.help_list_03),
				getResources().getString(R.string.help_list_04),
				getResources().getString(R.string.help_list_05),
				getResources().getString(R.string.help_list_06),
				getResources().getString(R.string.help_list_07),
				getResources().getString(R.string.help_list_08),
				getResources().getString(R.string.help_list_09),
				getResources().getString(R.string.help_list_10),
				getResources().getString(R.string.help_list_11) };
		mListView = (ExpandableListView) findViewById(R.id.help_listView);
		adapter = new MyExpandableListAdapter(this, groups);
		mListView.setAdapter(adapter);
		// This has to come after the adapter and mListView fields are assigned, since
		// onGroupExpand reads both of them.
		mListView.setOnGroupExpandListener(new MyOnGroupExpandListener());
	}
	
	private void initView(){
		
		titleIV = (ImageView)findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_help);
		titleReturn = (ImageButton)findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());
		
		homeIV=(ImageView)findViewById(R.id.navi_home);
		mvIV=(ImageView)findViewById(R.id.navi_mv);
		yueListIV=(ImageView)findViewById(R.id.navi_mvlist);
		vListIV=(ImageView)findViewById(R.id.navi_vlist);
		moreIV=(ImageView)findViewById(R.id.navi_more);
		// Only the more item gets its selected image, so the bar marks this screen under that tab.
		// The other four keep their layout images.
		moreIV.setImageResource(R.drawable.bottom_more_sel);
		homeIV.setOnClickListener(new MyOnClickListener());
		mvIV.setOnClickListener(new MyOnClickListener());
		yueListIV.setOnClickListener(new MyOnClickListener());
		vListIV.setOnClickListener(new MyOnClickListener());
		moreIV.setOnClickListener(new MyOnClickListener());
	}
	
	public void activityStartAndEnd() {
		// Passing zero for both the enter and exit animation turns off the transition for the
		// switch or finish that was just requested.
		overridePendingTransition(0,0);
	}

	/**
	 * Keeps only one group expanded at a time.
	 */
	private class MyOnGroupExpandListener implements
			ExpandableListView.OnGroupExpandListener {

		@Override
		public void onGroupExpand(int groupPosition) {
			// For example, if group 3 is open and the user expands group 5, the loop collapses 3
			// and leaves only 5 open.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				if (i != groupPosition && mListView.isGroupExpanded(i)) {
					mListView.collapseGroup(i);
				}
			}
		}
		
	}

	private class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent();
			// Views are matched against the stored fields. A click that matches none of them still
			// reaches activityStartAndEnd without doing anything else.
			if(v.equals(homeIV)){
				mIntent.setClass(HelpActivity.this, HomeActivity.class);
				startActivity(mIntent);
			}else if(v.equals(mvIV)){
				mIntent.setClass(HelpActivity.this, MvListActivity.class);
				startActivity(mIntent);
			}else if(v.equals(yueListIV)){	
				mIntent.setClass(HelpActivity.this, YueListActivity.class);
				startActivity(mIntent);
			}else if(v.equals(vListIV)){
				mIntent.setClass(HelpActivity.this, VRankActivity.class);
				startActivity(mIntent);
			}else if(v.equals(titleReturn)){
				// Only the return button finishes this screen. The other branches start a new
				// activity and leave help on the back stack.
				finish();
			}else if(v.equals(moreIV)) {
				mIntent.setClass(HelpActivity.this, MoreActivity.class);
				startActivity(mIntent);
			}
		// This runs after every branch, including finish, so neither a new screen nor the close is
		// animated.
		activityStartAndEnd();
		
		}
	}
	
	private MyExpandableListAdapter adapter;
	private ExpandableListView mListView;
	
	private ImageView titleIV,homeIV,mvIV,yueListIV,vListIV,moreIV;
	private ImageButton titleReturn;
	/**
     * 返回键点击
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returning true tells the system the key was consumed.
    	boolean flag = true;
    	switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Only the first back event closes the screen. Auto-repeats from a held key return
            // false and go back to the system.
            if (event.getRepeatCount() == 0) {
            	finish();
            }
            else flag = false;
            break;
        // HOME and MENU are reported as consumed but nothing is done with them.
        case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_MENU:
		break;
        default:flag = false;break;
        }
        return flag;
    }
    
    @Override
	protected void onStart() {
		super.onStart();

		// Whenever Helper.isNetChange reports false, Helper.showFreeDialog runs, which can happen
		// each time the screen becomes visible.
		if (!Helper.isNetChange(this)) {
			Helper.showFreeDialog(this);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Exceptions from the analytics call are swallowed, so an analytics failure never breaks
		// the lifecycle.
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPause(this);
		} catch (Exception e) {
		}
		// This closes the dialog Helper holds, which onStart may have opened. The null check
		// covers the case where no dialog was ever created.
		if (Helper.getFreeFlowStatusDialog() != null) {
			Helper.getFreeFlowStatusDialog().dismiss();
			Helper.getFreeFlowStatusDialog().cancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private YinyuetaiDialog mFreeFlowStatusDialog;
			
}
