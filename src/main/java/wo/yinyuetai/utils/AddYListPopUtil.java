/*
 * Builds and shows a bottom popup that lets the user add the video in videoId to one of the
 * playlists held in DataManager's playlist list. addYListPop inflates the layout and wires every
 * button to the shared click and touch listener classes. It then picks either up to five fixed
 * buttons or a scrolling list, based on the playlist count. Choosing a playlist sends a message
 * with what 11 and a MyplParam of playlist id and video id to the caller's handler, while the
 * first button opens an InputDialog instead. The popup field is created only inside addYListPop,
 * so every listener relies on that method having run first.
 */
package wo.yinyuetai.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import wo.yinyuetai.data.MyplParam;
import wo.yinyuetai.data.YplayListEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.ui.adapter.MyAddYListAdapter;
import wo.yinyuetai.widget.InputDialog;

public class AddYListPopUtil {
	private static final String TAG = AddYListPopUtil.class.getSimpleName();
	private Context context;
	private View mPopView;
	private PopupWindow mPopWindow;
	private ListView mListView;
	private FrameLayout mFrameListview;
	private LinearLayout bgLayout;
	private Button addBtn;
	private Button addBtn1;
	private Button addBtn2;
	private Button addBtn3;
	private Button addBtn4;
	private Button addBtn5;
	private Button addBtnCancel;
	/**
	 * Passed unchanged into every MyplParam and into the InputDialog, so each selection refers to
	 * this one video.
	 */
	private String videoId;
	/**
	 * Caller's handler that receives the what 11 messages and is handed to the InputDialog; it is
	 * used without a null check, so it must be non-null.
	 */
	private Handler mHandler;

	public AddYListPopUtil(Context context, String videoId, Handler mHandler) {
		super();
		this.context = context;
		this.videoId = videoId;
		this.mHandler = mHandler;
	}


	/**
	 * 显示添加到播放列表的Pop
	 */
	@SuppressWarnings("deprecation")
	public void addYListPop(View view) {
		// Inflated without a parent; the PopupWindow created at the end of this method becomes its
		// container.
		mPopView = LayoutInflater.from(context).inflate(R.layout.addnew_ylist_pop, null);
		// Only a starting layout handed to CustomBgUtil.addPopBg; the layout that call returns is
		// what gets added to bgLayout.
		LinearLayout layout = new LinearLayout(context);
		mFrameListview = (FrameLayout) mPopView.findViewById(R.id.addylist_new_listview_framelayout);
		bgLayout = (LinearLayout) mPopView.findViewById(R.id.addYlist_background_linearlayout);
		addBtn = (Button) mPopView.findViewById(R.id.addylist_new_btn);
		addBtn.setOnClickListener(new MyOnClickListener());
		addBtn.setOnTouchListener(new MyOnTouchLinstener());
		addBtn1 = (Button) mPopView.findViewById(R.id.addylist_new_btn1);
		addBtn1.setOnClickListener(new MyOnClickListener());
		addBtn1.setOnTouchListener(new MyOnTouchLinstener());
		addBtn2 = (Button) mPopView.findViewById(R.id.addylist_new_btn2);
		addBtn2.setOnClickListener(new MyOnClickListener());
		addBtn2.setOnTouchListener(new MyOnTouchLinstener());
		addBtn3 = (Button) mPopView.findViewById(R.id.addylist_new_btn3);
		addBtn3.setOnClickListener(new MyOnClickListener());
		addBtn3.setOnTouchListener(new MyOnTouchLinstener());
		addBtn4 = (Button) mPopView.findViewById(R.id.addylist_new_btn4);
		addBtn4.setOnClickListener(new MyOnClickListener());
		addBtn4.setOnTouchListener(new MyOnTouchLinstener());
		addBtn5 = (Button) mPopView.findViewById(R.id.addylist_new_btn5);
		addBtn5.setOnClickListener(new MyOnClickListener());
		addBtn5.setOnTouchListener(new MyOnTouchLinstener());
		addBtnCancel = (Button) mPopView.findViewById(R.id.addylist_new_cancel);
		addBtnCancel.setOnClickListener(new MyOnClickListener());
		addBtnCancel.setOnTouchListener(new MyOnTouchLinstener());
		mListView = (ListView) mPopView.findViewById(R.id.addylist_new_listView);
		
		// The playlist count picks the form: 0 to 5 playlists make that many fixed buttons
		// visible, addBtn1 for entry 0 up to addBtn5 for entry 4, and more than 5 switch to the
		// ListView. For example, with 3 playlists addBtn1, addBtn2 and addBtn3 are shown with the
		// titles of entries 0, 1 and 2, while addBtn4 and addBtn5 keep their layout visibility.
		int index = DataManager.getInstance().getMyplList().size();
		if(index == 0){
			// Every branch adds the count-sized background from CustomBgUtil; with no playlists no
			// numbered button is made visible.
			layout = CustomBgUtil.addPopBg(layout,index,context);
			bgLayout.addView(layout);
		}else if(index == 1){
			layout = CustomBgUtil.addPopBg(layout,index,context);
			bgLayout.addView(layout);
			addBtn1.setVisibility(View.VISIBLE);
			addBtn1.setText(((YplayListEntity) DataManager.getInstance().getMyplList().get(0)).getTitle());
		}else if(index == 2){
			layout = CustomBgUtil.addPopBg(layout,index,context);
			bgLayout.addView(layout);
			addBtn1.setVisibility(View.VISIBLE);
			addBtn1.setText(((YplayListEntity) DataManager.getInstance().getMyplList().get(0)).getTitle());
			addBtn2.setVisibility(View.VISIBLE);
			addBtn2.setText(((YplayListEntity) DataManager.getInstance().getMyplList().get(1)).getTitle());
		}else if(index == 3){
			layout = CustomBgUtil.addPopBg(layout,index,context);
			bgLayout.addView(layout);
			addBtn1.setVisibility(View.VISIBLE);
			addBtn1.setText(((YplayListEntity) DataManager.getInstance().getMyplList().get(0)).getTitle());
			addBtn2.setVisibility(View.VISIBLE);
			addBtn2.setText(((YplayListEntity) DataManager.getInstance().getMyplList().get(1)).getTitle());
			addBtn3.setVisibility(View.VISIBLE);
			addBtn3.setText(((YplayListEntity) DataManager.getInstance().getMyplList().get(2)).getTitle());
		}else if(index == 4){
			layout = CustomBgUtil.addPopBg(layout,index,context);
			bgLayout.addView(layout);
			addBtn1.setVisibility(View.VISIBLE);
			addBtn1.setText(((YplayListEntity) DataManager.getInstance().getMyplList().get(0)).getTitle());
			addBtn2.setVisibility(View.VISIBLE);
			addBtn2.setText(((YplayListEntity) DataManager.getInstance().getMyplList().get(1)).getTitle());
			addBtn3.setVisibility(View.VISIBLE);
			addBtn3.setText(((YplayListEntity) DataManager.getInstance().getMyplList().get(2)).getTitle());
			addBtn4.setVisibility(View.VISIBLE);
			addBtn4.setText(((YplayListEntity) DataManager.getInstance().getMyplList().get(3)).getTitle());
		}else if(index == 5){
			layout = CustomBgUtil.addPopBg(layout,index,context);
			bgLayout.addView(layout);
			addBtn1.setVisibility(View.VISIBLE);
			addBtn1.setText(((YplayListEntity) DataManager.getInstance().getMyplList().get(0)).getTitle());
			addBtn2.setVisibility(View.VISIBLE);
			addBtn2.setText(((YplayListEntity) DataManager.getInstance().getMyplList().get(1)).getTitle());
			addBtn3.setVisibility(View.VISIBLE);
			addBtn3.setText(((YplayListEntity) DataManager.getInstance().getMyplList().get(2)).getTitle());
			addBtn4.setVisibility(View.VISIBLE);
			addBtn4.setText(((YplayListEntity) DataManager.getInstance().getMyplList().get(3)).getTitle());
			addBtn5.setVisibility(View.VISIBLE);
			addBtn5.setText(((YplayListEntity) DataManager.getInstance().getMyplList().get(4)).getTitle());
		}else if(index > 5){
			layout = CustomBgUtil.addPopBg(layout,index,context);
			bgLayout.addView(layout);
			// The adapter receives only the context, while the item listener reads the DataManager
			// list by position, so the adapter's rows must keep that list's order.
			MyAddYListAdapter mAddYListAdapter = new MyAddYListAdapter(context);
			mListView.setVisibility(View.VISIBLE);
			mFrameListview.setVisibility(View.VISIBLE);
			mListView.setAdapter(mAddYListAdapter);
			mListView.setOnItemClickListener(new MyOnItemClickListener());
		}

		// Full width and content height; the last argument makes the window focusable.
		mPopWindow = new PopupWindow(mPopView, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that, together with setOutsideTouchable, touches outside
		// the window can dismiss it.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setAnimationStyle(R.style.AnimationUpDown);
		mPopWindow.update();
		// The view only identifies the window to attach to; the popup sits at that window's bottom
		// with no offset.
		mPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);	
	}
	
	
	/**
	 * ListView条目监听
	 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		/**
		 * Used only in the case of more than five playlists, where rows replace the fixed buttons.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Detaching the listener blocks repeat taps until message 1 on the inner handler
			// dismisses the popup and attaches a fresh listener 150 ms later.
			mListView.setOnItemClickListener(null);
			// The row position is used directly as the index into the playlist list, so position 0
			// sends the first playlist's id.
			YplayListEntity entity = (YplayListEntity) DataManager.getInstance().getMyplList().get(position);
			String yplId = entity.getId();
			MyplParam param = new MyplParam(yplId, videoId);
			Message msg = Message.obtain();
			msg.what = 11;
			msg.obj = param;
			mHandler.sendMessage(msg);
			// The selection is sent to the caller right away, and only the closing of the popup is
			// delayed.
			handler.sendEmptyMessageDelayed(1, 150);
		}
	}
	/**
	 * One class serves all seven buttons; it tells them apart by comparing the clicked view with
	 * each field.
	 */
	private class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v.equals(addBtn)){
				// The dialog receives the same video id and caller's handler; the popup is closed
				// right after the dialog is shown.
				InputDialog mInputDialog = new InputDialog(context, R.style.InputDialogStyle,videoId,mHandler);
				if(!mInputDialog.isShowing()){
					mInputDialog.show();
				}
				mPopWindow.dismiss();
			}else if(v.equals(addBtn1)){
				// Each numbered button maps to a fixed list entry, addBtn1 to index 0 through
				// addBtn5 to index 4, matching the titles set in addYListPop; the message is sent
				// before the popup closes.
				YplayListEntity entity = (YplayListEntity) DataManager.getInstance().getMyplList().get(0);
				String yplId = entity.getId();
				MyplParam param = new MyplParam(yplId,videoId);
				Message msg = Message.obtain();
				msg.what = 11;
				msg.obj = param;
				mHandler.sendMessage(msg);
				mPopWindow.dismiss();
			}else if(v.equals(addBtn2)){
				YplayListEntity entity = (YplayListEntity) DataManager.getInstance().getMyplList().get(1);
				String yplId = entity.getId();
				MyplParam param = new MyplParam(yplId,videoId);
				Message msg = Message.obtain();
				msg.what = 11;
				msg.obj = param;
				mHandler.sendMessage(msg);
				mPopWindow.dismiss();
			}else if(v.equals(addBtn3)){
				YplayListEntity entity = (YplayListEntity) DataManager.getInstance().getMyplList().get(2);
				String yplId = entity.getId();
				MyplParam param = new MyplParam(yplId,videoId);
				Message msg = Message.obtain();
				msg.what = 11;
				msg.obj = param;
				mHandler.sendMessage(msg);
				mPopWindow.dismiss();
			}else if(v.equals(addBtn4)){
				YplayListEntity entity = (YplayListEntity) DataManager.getInstance().getMyplList().get(3);
				String yplId = entity.getId();
				MyplParam param = new MyplParam(yplId,videoId);
				Message msg = Message.obtain();
				msg.what = 11;
				msg.obj = param;
				mHandler.sendMessage(msg);
				mPopWindow.dismiss();
			}else if(v.equals(addBtn5)){
				YplayListEntity entity = (YplayListEntity) DataManager.getInstance().getMyplList().get(4);
				String yplId = entity.getId();
				MyplParam param = new MyplParam(yplId,videoId);
				Message msg = Message.obtain();
				msg.what = 11;
				msg.obj = param;
				mHandler.sendMessage(msg);
				mPopWindow.dismiss();
			}else if(v.equals(addBtnCancel)){
				// Cancel only closes the popup and sends nothing to the caller.
				mPopWindow.dismiss();
			}
		}
	}
	
	
	/**
	 * Swaps each button's background to its pressed drawable on ACTION_DOWN and back on ACTION_UP;
	 * other actions leave the background as it is.
	 */
	private class MyOnTouchLinstener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.addylist_new_btn:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					addBtn.setBackgroundResource(R.drawable.add_ylist_newbtn_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					addBtn.setBackgroundResource(R.drawable.add_ylist_newbtn);
				}
				break;
			case R.id.addylist_new_btn1:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					addBtn1.setBackgroundResource(R.drawable.add_ylist_newbtn_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					addBtn1.setBackgroundResource(R.drawable.add_ylist_newbtn);
				}
				break;
			case R.id.addylist_new_btn2:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					addBtn2.setBackgroundResource(R.drawable.add_ylist_newbtn_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					addBtn2.setBackgroundResource(R.drawable.add_ylist_newbtn);
				}
				break;
			case R.id.addylist_new_btn3:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					addBtn3.setBackgroundResource(R.drawable.add_ylist_newbtn_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					addBtn3.setBackgroundResource(R.drawable.add_ylist_newbtn);
				}
				break;
			case R.id.addylist_new_btn4:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					addBtn4.setBackgroundResource(R.drawable.add_ylist_newbtn_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					addBtn4.setBackgroundResource(R.drawable.add_ylist_newbtn);
				}
				break;
			case R.id.addylist_new_btn5:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					addBtn5.setBackgroundResource(R.drawable.add_ylist_newbtn_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					addBtn5.setBackgroundResource(R.drawable.add_ylist_newbtn);
				}
				break;
			case R.id.addylist_new_cancel:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					addBtnCancel.setBackgroundResource(R.drawable.add_ylist_cancel_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					addBtnCancel.setBackgroundResource(R.drawable.add_ylist_cancel);
				}
				break;
			
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the button's click listener still
			// fires after the background swap.
			return false;
		}
		
	}
	
	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that
	 * constructs this object, which must have one; it handles only what 1, posted by the item
	 * listener.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Closing and re-enabling happen together here, so a later showing of the same
				// list accepts taps again.
				mPopWindow.dismiss();
				mListView.setOnItemClickListener(new MyOnItemClickListener());
				break;
			default:
				break;
			}
		}
	};
}
