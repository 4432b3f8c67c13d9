/*
 * Shows one of the user's playlists, chosen by the yplId extra, and lets the user edit it. After
 * the service confirms registration, load asks for the playlist, and the MSG_SET_CONTENT reply
 * reads it from DataManager's playlist map into mVideos, the list behind the adapter. Edit mode
 * changes only mVideos and the title box, on this device: reordering by drag, selecting and
 * deleting. Nothing reaches the server until commit sends the whole list with positions, and
 * cancel throws the local changes away by reloading.
 */
package wo.yinyuetai.ui;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import wo.yinyuetai.data.MsgEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.data.YplayListEntity;
import wo.yinyuetai.data.Related;
import wo.yinyuetai.data.RelatedEntity;
import wo.yinyuetai.ui.adapter.MyYueListDetailAdapter;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.TouchListView;

/**
 * 我的悦单详情：标题、MV数和其中的MV，点播放按钮从第一个播放；
 * 编辑时可改名、拖动排序、全选、删除MV，确定后交给服务保存（消息60）
 */
public class MyYueListDetailActivity extends ServiceClientActivity {
	private String yplId;
	/**
	 * The last title shown or saved; showEditMode copies it back into the edit box, which discards
	 * any unsaved typing.
	 */
	private String mTitle;
	private TextView mTitleText;
	private EditText mTitleEdit;
	private TextView mCountText;
	private TouchListView mVideoList;
	private View mEditLayout;
	private View mNoDataLayout;
	private View mNoNetworkLayout;
	private MyYueListDetailAdapter mAdapter;
	/**
	 * Shared with the adapter, so every change must be followed by notifyDataSetChanged; it is
	 * cleared and refilled in place and never replaced.
	 */
	private final List<VideoEntity> mVideos = new ArrayList<VideoEntity>();

	public MyYueListDetailActivity() {
		super(Constants.MSG_CLIENT_CODE_MYYPLDETAIL);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myylist_detail);
		yplId = getIntent().getStringExtra("yplId");
		mTitleText = (TextView) findViewById(R.id.myylistdetail_title_textview);
		mTitleEdit = (EditText) findViewById(R.id.myylistdetail_title_edittext);
		mCountText = (TextView) findViewById(R.id.myylistdetail_count_textview);
		mVideoList = (TouchListView) findViewById(R.id.myylist_detail_listView1);
		mEditLayout = findViewById(R.id.myylist_detail_edit_linearlayout);
		mNoDataLayout = findViewById(R.id.myylist_detail_nodata_relativelayout);
		mNoNetworkLayout = findViewById(R.id.myylist_detail_nonetwork_relativelayout);
		mAdapter = new MyYueListDetailAdapter(this, false, false, mVideos, yplId);
		mVideoList.setAdapter(mAdapter);
		// 编辑时按住行里的排序把手拖动，松手后MV换到新位置，确定后保存
		mVideoList.setDropListener(new TouchListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// Removes first, then inserts at to in the shortened list: with [A,B,C,D],
				// dropping 0 on 2 gives [B,C,A,D].
				mVideos.add(to, mVideos.remove(from));
				mAdapter.notifyDataSetChanged();
			}
		});
		// Sets up view mode before any data arrives, which also gives the adapter an empty
		// selection list.
		showEditMode(false);
		mNoDataLayout.setVisibility(View.GONE);
		mNoNetworkLayout.setVisibility(View.GONE);
		View.OnClickListener listener = new MyOnClickListener();
		findViewById(R.id.myylistdetail_playvideo_imageView6).setOnClickListener(listener);
		findViewById(R.id.title_edit).setOnClickListener(listener);
		findViewById(R.id.title_edit_commit_btn).setOnClickListener(listener);
		findViewById(R.id.title_edit_cancel_btn).setOnClickListener(listener);
		findViewById(R.id.myylist_detail_all_select).setOnClickListener(listener);
		findViewById(R.id.myylist_detail_delete_item).setOnClickListener(listener);
		findViewById(R.id.no_network_try).setOnClickListener(listener);
		findViewById(R.id.title_return_btn).setOnClickListener(listener);
		bindYinyuetaiService();
	}

	private void load() {
		// Sends the playlist path and this id; the MSG_SET_CONTENT reply then reads the result
		// from DataManager's map under the same id.
		send(YinyuetaiService.MSG_GET_CONTENT, new ParamModel("/playlist/show.json?", yplId));
	}

	/**
	 * Switches between the view and edit layouts; either way the selection is reset to none and
	 * the title box is refilled from mTitle.
	 */
	private void showEditMode(boolean edit) {
		mAdapter.setType(edit);
		mAdapter.setAllSelect(false);
		mAdapter.setList(new ArrayList<String>());
		mEditLayout.setVisibility(edit ? View.VISIBLE : View.GONE);
		mTitleEdit.setVisibility(edit ? View.VISIBLE : View.GONE);
		mTitleText.setVisibility(edit ? View.GONE : View.VISIBLE);
		findViewById(R.id.title_edit).setVisibility(edit ? View.GONE : View.VISIBLE);
		findViewById(R.id.title_edit_commit_btn).setVisibility(edit ? View.VISIBLE : View.GONE);
		findViewById(R.id.title_edit_cancel_btn).setVisibility(edit ? View.VISIBLE : View.GONE);
		mTitleEdit.setText(mTitle);
		mAdapter.notifyDataSetChanged();
	}

	private void showList(String title, List<VideoEntity> videos) {
		// Clears mVideos before copying videos in, so the argument must never be mVideos itself.
		mTitle = title;
		mTitleText.setText(title);
		mVideos.clear();
		mVideos.addAll(videos);
		mCountText.setText(String.valueOf(mVideos.size()));
		// The empty layout appears only for an empty playlist, and the count text shows the list
		// size.
		mNoDataLayout.setVisibility(mVideos.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.myylistdetail_playvideo_imageView6:
				// An empty list has nothing to play; otherwise the player gets this playlist and
				// starts at index 0.
				if (!mVideos.isEmpty()) {
					Intent intent = new Intent(MyYueListDetailActivity.this, VideoPlayerActivity.class);
					intent.putExtra("myYplId", yplId);
					intent.putExtra("position", 0);
					startActivity(intent);
				}
				break;
			case R.id.title_edit:
				showEditMode(true);
				break;
			case R.id.title_edit_cancel_btn:
				showEditMode(false);
				// Reloads the playlist to undo drags and deletions made while editing.
				load();
				break;
			case R.id.myylist_detail_all_select:
				// Collects every video id so that the adapter's selection covers the whole list.
				List<String> all = new ArrayList<String>();
				for (VideoEntity video : mVideos) {
					all.add(video.getId());
				}
				mAdapter.setAllSelect(true);
				mAdapter.setList(all);
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.myylist_detail_delete_item:// 从列表里去掉选中的MV，确定后保存
				List<String> checked = mAdapter.getList();
				// Walks backwards so that removing index i never shifts items not yet checked:
				// with [A,B,C] and B and C selected, i=2 removes C and i=1 removes B, leaving [A].
				for (int i = mVideos.size() - 1; i >= 0; i--) {
					if (checked.contains(mVideos.get(i).getId())) {
						mVideos.remove(i);
					}
				}
				// Clears the list returned by getList so the removed ids no longer count as
				// selected.
				checked.clear();
				mCountText.setText(String.valueOf(mVideos.size()));
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.title_edit_commit_btn:
				String title = mTitleEdit.getText().toString().trim();
				// A title that is empty after trimming is refused with a toast, and nothing is
				// sent.
				if (title.length() == 0) {
					Helper.DisplayToastAgain(getString(R.string.myylist_detail_lengthshort), 0, 1);
					break;
				}
				List<Related> videoData = new ArrayList<Related>();
				// Each video becomes a Related holding the playlist id parsed as an int, the video
				// id and its current index, so the order on screen is the order saved.
				for (int i = 0; i < mVideos.size(); i++) {
					videoData.add(new Related(Integer.parseInt(yplId), mVideos.get(i).getId(), i));
				}
				// Stored before the reply, so a successful save can show the new title again.
				mTitle = title;
				send(YinyuetaiService.MSG_EDIT_MYPLDETAIL, new RelatedEntity(yplId, title, videoData));
				break;
			case R.id.no_network_try:
				mNoNetworkLayout.setVisibility(View.GONE);
				load();
				break;
			case R.id.title_return_btn:
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onReply(Message msg) {
		switch (msg.what) {
		case YinyuetaiService.MSG_REGISTER_OK:
			load();
			break;
		case YinyuetaiService.MSG_SET_CONTENT:
			// The reply carries no data; the playlist is read from DataManager's map by yplId.
			YplayListEntity ypl = DataManager.getInstance().getYplDetailMap().get(yplId);
			showList(ypl.getTitle(), ypl.getVideos());
			break;
		case YinyuetaiService.MSG_UPDATE_THUMB:
			mAdapter.notifyDataSetChanged();
			break;
		case YinyuetaiService.MSG_EDIT_MYPLDETAIL:
			MsgEntity saved = (MsgEntity) msg.obj;
			if (saved.isSuccess()) {
				// 服务保存着旧的悦单，去掉后播放时取回保存后的悦单
				DataManager.getInstance().getYplDetailMap().remove(yplId);
				Helper.DisplayToastNew(saved.getMessage(), 0, 1);
				// Leaving edit mode first resets the selection and the title box.
				showEditMode(false);
				// Passes a copy because showList clears mVideos before adding; passing mVideos
				// itself would leave the list empty.
				showList(mTitle, new ArrayList<VideoEntity>(mVideos));
			} else {
				Helper.DisplayToastAgain(saved.getMessage(), 0, 1);
			}
			break;
		case YinyuetaiService.MSG_NEW_MYPL:
		case YinyuetaiService.MSG_ADDTO_MYPL:
			Helper.DisplayToastAgain(((MsgEntity) msg.obj).getMessage(), 0, 1);
			break;
		case 55:// 我的悦单已取回，显示加入悦单
			// The add-to-playlist popup is anchored on the video list.
			showAddPop(mVideoList);
			break;
		case 403:
			showServerError();
			break;
		case YinyuetaiService.MSG_NETWORK_EXCEPTION:
			mNoNetworkLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
