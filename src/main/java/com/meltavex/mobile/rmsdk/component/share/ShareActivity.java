/*
 * Lets a user compose and publish either a photo share or a link share; the two static share
 * methods pack the data into Intent extras and start this activity. onCreate builds the share
 * layout and a hidden friend-picker layout, reads the extras, and wires listeners, then fills in
 * the user name now or after a login listener fires. The friend picker is filled by a background
 * task that prefers cached friend data, otherwise requests it and caches it, then sorts it by
 * initials with recent @ entries on top. Publishing hands off to a ShareProcess whose progress
 * callbacks drive the progress dialog and close the activity on success.
 */
package com.meltavex.mobile.rmsdk.component.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.Toast;

import com.meltavex.mobile.rmsdk.component.share.utils.CacheManager;
import com.meltavex.mobile.rmsdk.component.share.utils.Dict;
import com.meltavex.mobile.rmsdk.component.share.utils.LogUtils;
import com.meltavex.mobile.rmsdk.component.share.views.ChooseFriendsLayout;
import com.meltavex.mobile.rmsdk.component.share.views.FriendListView;
import com.meltavex.mobile.rmsdk.component.share.views.PullableLayout;
import com.meltavex.mobile.rmsdk.component.share.views.ShareLayout;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.friends.GetFriendsRequest;
import com.meltavex.mobile.rmsdk.friends.GetFriendsResponse;
import com.meltavex.mobile.rmsdk.share.PublishLinkShareRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * 分享Activity
 */
public class ShareActivity extends Activity implements ShareProcess.ShareProgressListener {

	private ProgressDialog mDialog;
	private Handler mHandler;

	private ShareLayout mShareLayout;
	private ChooseFriendsLayout mCFLayout;
	private RMConnectCenter mCenter;
	private Toast mToast;

	// 0：分享图片，1：分享链接
	private int mShareType;

	private String mShareUrl;

	private String mShareTitle;

	private String mShareThumbUrl;

	private String mShareDesc;

	/**
	 * Initial editor text, taken from the caption for photos or the share comment for links.
	 */
	private String mEditContent;

	private File mUploadImage;

	private CacheManager mCacheManager;

	private static final String INTENT_KEY_UPLOAD_IMAGE = "upload_image";
	/**
	 * Keys passed to CacheManager; the friend list and recent @ list are stored as serialized
	 * strings in UTF-8 bytes.
	 */
	private static final String SERIAL_KEY_FRIEND_LIST = "friendList";
	public static final String SERIAL_KEY_RECENT_AT = "recentAt";
	/**
	 * Stored value is the epoch milliseconds of the last network fetch, written as a decimal
	 * string.
	 */
	public static final String SERIAL_LEY_LAST_UPDATE = "lastUpdate";

	private static final String INTENT_KEY_CAPTION = "caption";
	private static final String INTENT_KEY_SHARE_COMMENT = "share_comment";
	private static final String INTENT_KEY_SHARE_TITLE = "share_title";
	private static final String INTENT_KEY_SHARE_TYPE = "share_type";
	private static final String INTENT_KEY_SHARE_URL = "share_url";
	private static final String INTENT_KEY_SHARE_THUMB_URL = "share_thumb_url";
	private static final String INTENT_KEY_SHARE_DESC = "share_desc";

	/**
	 * Texts for the confirmation dialog that onClose shows when the editor still holds text.
	 */
	private static String TEXT_CLOSE_DIALOG_TITLE = "是否取消发布";
	private static String TEXT_CLOSE_DIALOG_YES = "是";
	private static String TEXT_CLOSE_DIALOG_NO = "否";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mCenter = RMConnectCenter.getInstance(this);
		init();

		// Runs after init because it calls setDoneButtonText on the already created share layout.
		getData();

		// Listeners are wired even before login, so the preview and editor appear while the login
		// screen is pending.
		setUpShareLayoutListeners(mShareLayout);
		setContentView(mShareLayout);
		// The picker overlays the share layout at full size; the two are switched by toggling
		// their visibility.
		addContentView(mCFLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		if (mCenter.hasLogin()) {
			fillData();
		} else {

			// On success the name is filled and listeners rewired, which also resets the editor
			// text and reloads the preview; cancelling login closes the activity.
			mCenter.setLoginListener(new RMConnectCenter.LoginListener() {

				@Override
				public void onLoginSuccess() {
					fillData();
					setUpShareLayoutListeners(mShareLayout);
				}

				@Override
				public void onLoginCanceled() {
					finish();
				}
			});
			mCenter.login(this, true);
		}
	}

	/**
	 * 分享图片
	 */
	public static void share(Activity activity, File uploadImage, String caption) {
		Intent intent = new Intent(activity, ShareActivity.class);
		// Type 0 selects the photo branches in getData, setUpShareLayoutListeners and startShare.
		intent.putExtra(INTENT_KEY_SHARE_TYPE, 0);
		intent.putExtra(INTENT_KEY_UPLOAD_IMAGE, uploadImage);
		intent.putExtra(INTENT_KEY_CAPTION, caption);
		activity.startActivity(intent);
		// 记录日志
		LogUtils.setProjectID(activity);
		// The action log is recorded after the activity is started, with a fixed action code.
		LogUtils.actionLog("18002", activity);

	}

	/**
	 * 分享链接
	 */
	public static void share(Activity activity, PublishLinkShareRequest shareRequest) {
		Intent intent = new Intent(activity, ShareActivity.class);
		// Type 1 selects the link branches; every field of the request is copied into a separate
		// extra.
		intent.putExtra(INTENT_KEY_SHARE_TYPE, 1);
		intent.putExtra(INTENT_KEY_SHARE_URL, shareRequest.getUrl());
		intent.putExtra(INTENT_KEY_SHARE_TITLE, shareRequest.getTitle());
		intent.putExtra(INTENT_KEY_SHARE_THUMB_URL, shareRequest.getThumbUrl());
		intent.putExtra(INTENT_KEY_SHARE_DESC, shareRequest.getDesc());
		intent.putExtra(INTENT_KEY_SHARE_COMMENT, shareRequest.getComment());
		activity.startActivity(intent);
		// 记录日志
		LogUtils.setProjectID(activity);
		LogUtils.actionLog("18001", activity);
	}

	/**
	 * Creates the views that getData and the listeners depend on; the picker starts invisible so
	 * only the share layout shows.
	 */
	private void init() {
		mHandler = new Handler();
		mDialog = new ProgressDialog(this);
		mShareLayout = new ShareLayout(this);
		mCFLayout = new ChooseFriendsLayout(this);
		mCFLayout.setVisibility(View.INVISIBLE);
		mCacheManager = CacheManager.getInstance(this);
	}

	private void fillData() {
		mShareLayout.setName(mCenter.getUsername());
	}

	/**
	 * When the intent or the type extra is missing, no branch runs and all share fields stay null.
	 */
	private void getData() {
		Intent intent = getIntent();
		if (intent != null) {
			mShareType = intent.getIntExtra(INTENT_KEY_SHARE_TYPE, -1);
			switch (mShareType) {
			case 0:
				mUploadImage = (File) intent.getSerializableExtra(INTENT_KEY_UPLOAD_IMAGE);
				mEditContent = intent.getStringExtra(INTENT_KEY_CAPTION);
				mShareLayout.setDoneButtonText("上传");
				break;
			case 1:
				mShareUrl = intent.getStringExtra(INTENT_KEY_SHARE_URL);
				mShareTitle = intent.getStringExtra(INTENT_KEY_SHARE_TITLE);
				mShareThumbUrl = intent.getStringExtra(INTENT_KEY_SHARE_THUMB_URL);
				mShareDesc = intent.getStringExtra(INTENT_KEY_SHARE_DESC);
				mEditContent = intent.getStringExtra(INTENT_KEY_SHARE_COMMENT);
				mShareLayout.setDoneButtonText("分享");
				break;
			}
		}
	}

	// 设置ShareLayout的监听器
	private void setUpShareLayoutListeners(final ShareLayout shareLayout) {
		// Called again after each login, so the editor is reset to the original text each time;
		// setOnClickListener calls replace earlier listeners rather than adding to them.
		mShareLayout.setEditText(mEditContent);
		ImageButton atButton = shareLayout.getAtButton();
		atButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showChooseFriendsView();
			}
		});

		// Going back discards the picker selection; only the done button transfers it.
		mCFLayout.setBackButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCFLayout.setVisibility(View.GONE);
				mShareLayout.setVisibility(View.VISIBLE);
			}
		});

		// Done copies the picker's @ text into the editor after switching the views back.
		mCFLayout.setDoneButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShareLayout.setVisibility(View.VISIBLE);
				mCFLayout.setVisibility(View.GONE);

				String atText = mCFLayout.getAtText();
				mShareLayout.appendAtText(atText);

			}
		});

		// Removing the cached list forces GetFriendListTask to request from the network; no
		// progress dialog is shown on this path, and onPostExecute ends the refresh.
		mCFLayout.setPullRefreshListener(new PullableLayout.PullRefreshListener() {

			@Override
			public void onRequestRefresh() {
				mCacheManager.removeCache(SERIAL_KEY_FRIEND_LIST);
				GetFriendListTask getFriendListTask = new GetFriendListTask();
				getFriendListTask.execute();

			}
		});

		// checkBeforeLaunch signals invalid input by throwing IllegalArgumentException; its
		// message is shown in one reused Toast so repeated taps update it instead of stacking
		// toasts.
		mShareLayout.setOnPublishClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					mShareLayout.checkBeforeLaunch();
					startShare();
				} catch (IllegalArgumentException e) {
					if (mToast != null) {
						mToast.setText(e.getMessage());
					} else {
						mToast = Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT);
					}
					mToast.show();
				}

			}
		});

		mShareLayout.setCloseClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onClose();
			}
		});

		// Switching account clears the friend and recent @ caches so the next picker load fetches
		// the new user's friends, then logs in again with a fresh listener.
		mShareLayout.setSwitchClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCenter.logout();
				mCFLayout.clear();
				mCacheManager.removeCache(SERIAL_KEY_FRIEND_LIST);
				mCacheManager.removeCache(SERIAL_KEY_RECENT_AT);
				mShareLayout.setName(null);
				mCenter.setLoginListener(new RMConnectCenter.LoginListener() {

					@Override
					public void onLoginSuccess() {
						fillData();
						setUpShareLayoutListeners(mShareLayout);
					}

					@Override
					public void onLoginCanceled() {
						finish();
					}
				});
				mCenter.login(ShareActivity.this, true);
			}
		});

		// For photos the file is decoded on the UI thread, so mUploadImage must be set for type 0.
		switch (mShareType) {
		case 0:
			Bitmap image = BitmapFactory.decodeFile(mUploadImage.getAbsolutePath());
			mShareLayout.setContent(image, null, null);
			break;
		case 1:
			loadImage();
			break;
		}
	}

	/**
	 * With no thumbnail URL only title and description are shown; otherwise a 10x10 blank bitmap
	 * holds the place and a loading state stays on until LoadImageTask delivers the real image.
	 */
	private void loadImage() {
		String imageUrl = mShareThumbUrl;
		LOG("========share url===" + mShareThumbUrl);
		if (TextUtils.isEmpty(imageUrl)) {
			mShareLayout.setContent(null, mShareTitle, mShareDesc);
		} else {
			Bitmap blankImage = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			mShareLayout.setContent(blankImage, mShareTitle, mShareDesc);
			mShareLayout.setLoading(true);
			LoadImageTask loadImageTask = new LoadImageTask();
			loadImageTask.execute(imageUrl);
		}

	}

	/**
	 * Asks for confirmation only when the editor has text; an empty editor closes at once.
	 */
	private void onClose() {
		if (!TextUtils.isEmpty(mShareLayout.getText())) {
			Dialog alertDialog = new AlertDialog.Builder(this).setTitle(TEXT_CLOSE_DIALOG_TITLE)
					.setPositiveButton(TEXT_CLOSE_DIALOG_YES, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// 点击"是"按钮之后关闭页面
							finish();
						}
					}).setNegativeButton(TEXT_CLOSE_DIALOG_NO, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// 点击"否"按钮之后关闭对话框
							dialog.dismiss();
						}
					}).create();
			alertDialog.show();
		} else {
			finish();
		}

	}

	/**
	 * Resets the picker, shows the cached fetch time and the current @ count, fades it in, and
	 * starts a fetch only when the picker reports it needs friends.
	 */
	private void showChooseFriendsView() {
		mCFLayout.reInit();
		mCFLayout.setLastUpdate(getLastUpdate());
		mCFLayout.updateAtCount(mShareLayout.getAtCount());
		mCFLayout.setVisibility(View.VISIBLE);
		Animation am = AnimationUtils.loadAnimation(getApplication(), android.R.anim.fade_in);
		mCFLayout.startAnimation(am);
		mShareLayout.setVisibility(View.GONE);
		if (mCFLayout.needLoadFriends()) {
			LOG("====get friend list=");
			getFriendList();
		}
	}

	/**
	 * The dialog shown here is dismissed in GetFriendListTask.onPostExecute.
	 */
	private void getFriendList() {
		mDialog.setMessage("loading...");
		mDialog.show();
		GetFriendListTask getFriendListTask = new GetFriendListTask();
		getFriendListTask.execute();
	}

	/**
	 * A new ShareProcess is built on each publish click with this activity as listener; the text
	 * is read from the editor at click time.
	 */
	private void startShare() {
		LOG("=======start share====" + mShareType);
		ShareProcess process = null;
		switch (mShareType) {
		case 0:
			process = new SharePhotoProcess(getApplicationContext());
			process.setShareProgressListener(this);
			process.share(mUploadImage, mShareLayout.getText());
			break;
		case 1:
			process = new ShareLinkProcess(getApplicationContext());
			process.setShareProgressListener(this);
			process.share(mShareUrl, mShareTitle, mShareThumbUrl, mShareDesc, mShareLayout.getText());
			break;
		}
	}

	/**
	 * Runs on a background thread and returns the rows for the picker, or null when no friend data
	 * could be obtained.
	 */
	class GetFriendListTask extends AsyncTask<String, Integer, FriendListView.FriendItemData[]> {

		@Override
		protected FriendListView.FriendItemData[] doInBackground(String... arg0) {

			boolean cache; // 是否是本地缓存数据
			GetFriendsResponse.FriendItem[] friends = null;
			// 从缓存中读取
			byte[] friendListData = mCacheManager.getCache(SERIAL_KEY_FRIEND_LIST);
			if (friendListData != null) {
				try {

					friends = mCacheManager.deserializeFriends(new String(friendListData, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// A missing or undeserializable cache falls back to one request for page 1 with up to
			// 2000 friends; an RRException leaves friends null, so the task returns null.
			if (friends == null) {
				cache = false;
				GetFriendsRequest fr = new GetFriendsRequest.Builder().setHasGender(0).setHasGroup(0).setHasNetwork(0).setPage(1)
						.setPageSize(2000).create();
				RMConnectCenter center = RMConnectCenter.getInstance(ShareActivity.this);
				GetFriendsResponse response = null;

				try {
					response = center.request(fr);
				} catch (RRException e) {
					e.printStackTrace();
				}
				if (response != null) {
					friends = response.getFriends();
				}
			} else {
				cache = true;
			}

			FriendListView.FriendItemData[] recentAtData = null;
			// 从缓存中读取最近@数据
			byte[] recentAtData1 = mCacheManager.getCache(SERIAL_KEY_RECENT_AT);
			if (recentAtData1 != null) {
				try {
					GetFriendsResponse.FriendItem[] recentAt = mCacheManager.deserializeFriends(new String(recentAtData1, "UTF-8"));
					if (recentAt != null) {
						recentAtData = new FriendListView.FriendItemData[recentAt.length];
						for (int i = 0; i < recentAtData.length; i++) {
							recentAtData[i] = new FriendListView.FriendItemData();
							recentAtData[i].headUrl = recentAt[i].getHeadUrl();
							recentAtData[i].uid = recentAt[i].getUserId();
							recentAtData[i].name = recentAt[i].getUserName();
							recentAtData[i].index = '@';
						}
						if (recentAtData.length > 0) {
							recentAtData[0].isFirst = true;
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			FriendListView.FriendItemData[] items = null;
			if (friends != null) {

				// Only fresh network data is written back with a new timestamp, so a cache hit
				// keeps the older fetch time.
				if (!cache) {
					String serialized = mCacheManager.serializeFriends(friends);
					mCacheManager.saveCache(SERIAL_KEY_FRIEND_LIST, serialized.getBytes());
					storeLastUpdate();
				}

				ArrayList<FriendListView.FriendItemData> list = new ArrayList<FriendListView.FriendItemData>();
				for (GetFriendsResponse.FriendItem friend : friends) {
					FriendListView.FriendItemData item = new FriendListView.FriendItemData();
					item.name = friend.getUserName();
					item.headUrl = friend.getHeadUrl();
					item.uid = friend.getUserId();

					// Friends with empty names are dropped; each character is mapped by
					// Dict.char2Initial into the initials string, and the first one becomes the
					// group index.
					if (!TextUtils.isEmpty(item.name)) {
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < item.name.length(); i++) {
							char ch = item.name.charAt(i);
							char c2 = Dict.char2Initial(ch);
							if (i == 0) {
								item.index = c2;
							}
							sb.append(c2);
						}

						// A '0' returned for the first character is grouped under '#'.
						if (item.index == '0') {
							item.index = '#';
						}
						item.initials = sb.toString();
						list.add(item);
					}
				}
				// 按首字母排序，'#'排在字母之后
				Collections.sort(list, new Comparator<FriendListView.FriendItemData>() {

					@Override
					public int compare(FriendListView.FriendItemData lhs, FriendListView.FriendItemData rhs) {

						int indexl = lhs == null ? '0' : lhs.index;
						int indexr = rhs == null ? '0' : rhs.index;

						if (indexl == '#') {
							indexl = '[';
						}
						if (indexr == '#') {
							indexr = '[';
						}
						int result = indexl - indexr;
						if (result == 0) {
							if (lhs.name != null && rhs.name != null) {
								result = lhs.name.compareTo(rhs.name);
							} else {
								result = 0;
							}
						}

						return result;
					}
				});

				// Flags the first item of each index group; with indexes A, A, B the flags become
				// true, false, true, and since no index is '0' here the first item is always
				// flagged.
				if (list.size() > 0) {
					char ch = '0';
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).index != ch) {
							ch = list.get(i).index;
							list.get(i).isFirst = true;
						}
					}
				}

				// Walking backwards while inserting at position 0 keeps the recent entries in
				// their cached order at the top.
				if (recentAtData != null) {
					for (int i = recentAtData.length - 1; i >= 0; i--) {
						list.add(0, recentAtData[i]);
					}
				}

				items = new FriendListView.FriendItemData[list.size()];
				list.toArray(items);
			}
			return items;
		}

		/**
		 * Also used after a pull refresh, so it dismisses the dialog, ends the refresh and updates
		 * the shown fetch time; result may be null.
		 */
		@Override
		protected void onPostExecute(FriendListView.FriendItemData[] result) {

			mCFLayout.setData(result);
			mDialog.dismiss();
			mCFLayout.onRefreshComplete();
			mCFLayout.setLastUpdate(getLastUpdate());

		}
	}

	/**
	 * Downloads the thumbnail bytes with a GET through mCenter; only a single URL argument is
	 * fetched.
	 */
	class LoadImageTask extends AsyncTask<String, Integer, byte[]> {

		@Override
		protected byte[] doInBackground(String... params) {
			try {
				if (params != null && params.length == 1) {
					return mCenter.getResource(byte[].class, params[0], "GET", null);

				}
			} catch (RRException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			// When the download or decode gives nothing, the placeholder and loading state stay as
			// set in loadImage.
			if (result != null) {
				Bitmap image = BitmapFactory.decodeByteArray(result, 0, result.length);
				if (image != null) {
					mShareLayout.setLoading(false);
					mShareLayout.setContent(image, mShareTitle, mShareDesc);
				}
			}

		}
	}

	/**
	 * Called only after a network fetch has been cached.
	 */
	private void storeLastUpdate() {
		long currentTime = System.currentTimeMillis();
		try {
			mCacheManager.saveCache(SERIAL_LEY_LAST_UPDATE, String.valueOf(currentTime).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing or zero timestamp falls back to the current time, and the result is formatted with
	 * a two-digit year, month, day, hour and minute.
	 */
	private String getLastUpdate() {
		long lastUpdateTime = 0;
		byte[] data = mCacheManager.getCache(SERIAL_LEY_LAST_UPDATE);
		if (data != null) {
			try {
				String time = new String(data, "UTF-8");
				lastUpdateTime = Long.parseLong(time);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (lastUpdateTime == 0) {
			lastUpdateTime = System.currentTimeMillis();
		}

		String pattern = "yy-MM-dd HH:mm";
		SimpleDateFormat formater = new SimpleDateFormat(pattern);
		String dateString = formater.format(new Date(lastUpdateTime));
		return dateString;
	}

	/**
	 * Forwards results to the connect center so the login flow it started can finish.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mCenter != null) {
			mCenter.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before destroy keeps the dialog window from outliving the activity.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onShareBegin() {
		// Shows the dialog directly, unlike the two callbacks below.
		mDialog.setMessage("sending...");
		mDialog.show();

	}

	@Override
	public void onShareComplete() {
		// Posted through mHandler, created on the UI thread in init, so the dialog and finish run
		// there whichever thread reports completion.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mDialog.dismiss();
				finish();
			}
		});

	}

	@Override
	public void onShareError(final String errorMessage) {
		// The dialog is closed but the activity stays open so the user can retry.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mDialog.dismiss();
				Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Empty body, so every log message passed here is discarded.
	 */
	private void LOG(String msg) {
	}

}
