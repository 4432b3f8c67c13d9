/*
 * Shows one artist's profile and video list, getting all data from YinyuetaiService over a pair of
 * Messengers. onCreate binds the service, onServiceConnected registers mMessenger as the reply
 * target, and IncomingHandler turns each service reply into a numbered message for mHandler.
 * mHandler either updates the views or sends the next request back to the service. Parsed artist
 * data is shared through the DataManager singleton: IncomingHandler stores it, case 2, case 7 and
 * the item click read it, and onDestroy clears it. Subscribe, unsubscribe and add-to-playlist
 * follow the same request/reply path, and error replies end in the dialog built by case 12.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.ArtistBaseEntity;
import wo.yinyuetai.data.ArtistEntity;
import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.LoadDataParam;
import wo.yinyuetai.data.MsgEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.ui.adapter.ArtistDetailListAdapter;
import wo.yinyuetai.utils.AddYListPopUtil;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.widget.ImageUtil;
import wo.yinyuetai.widget.PullToLoadBase;
import wo.yinyuetai.widget.PullToLoadListView;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * 艺人主页
 * **/
public class ArtistDetailActivity extends Activity
{
	/**
	 * Besides showing the title image, this view is the anchor for the playlist popup opened in
	 * case 15.
	 */
	private ImageView titleIV;
	private ImageButton titleReturn;// 返回按钮
	private ImageButton titleSubscribeArtist;// 跳到关于页
	private ImageView mHeadImage, mNetworkTry, mNetworkSet;
	private TextView mNameText, mMVNumText, mSubscribeNumText, mCenterNameText;
	private ImageButton mSubscribeBtn;
	private RelativeLayout mNoNetLayout, mBodyLayout;

	private PullToLoadListView mListView;
	private ListView mActualListView;
	private ArtistDetailListAdapter mArtistDetailListAdapter;
	private ProgressDialog mLoadingDialog;
	private YinyuetaiDialog mErrorDialog;
	/**
	 * Filled from an error reply in IncomingHandler, or from DataManager on MSG_ERROR_DISPLAY,
	 * just before case 12 is posted to read it.
	 */
	private ErrorEntity mErrorEntity;

	// 相关参数
	private String jsonStr, editJsonStr;
	/**
	 * addVideoId is set by showYPlayPop and read by case 15; artistId comes from the "artistId"
	 * intent extra and goes into every artist, video and subscribe URL.
	 */
	private String addVideoId, artistId;// 视频Yid,艺人Yid
	/**
	 * Vertical toast offset passed in through showYPlayPop, used for the playlist create/add
	 * result toasts.
	 */
	private int yToastLocation;// toast显示y坐标

	/**
	 * Null until onServiceConnected runs, so every mHandler case that calls mService.send depends
	 * on the binding having completed.
	 */
	private Messenger mService;
	/**
	 * Given to the service as replyTo at registration, so every service reply is handled by
	 * IncomingHandler on this thread.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();

	/**
	 * Dispatches on codes local to this class: 1 no network, 2 show loaded data, 3 and 5 load the
	 * artist, 6 load more videos, 7 redraw thumbnails, 8 fetch playlists, 9 and 90 unsubscribe and
	 * subscribe, 10 and 11 playlist create and add, 12 error dialog, 15 playlist popup.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					// The no-network state hides both the profile body and the list and shows the
					// retry and settings layout, then closes the loading dialog so it cannot stay
					// stuck.
					mNoNetLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					mBodyLayout.setVisibility(View.GONE);
					mLoadingDialog.dismiss();
					mLoadingDialog.cancel();
					break;
				case 2:
					mNoNetLayout.setVisibility(View.GONE);
					// 艺人信息
					final ArtistBaseEntity artistEntity = DataManager.getInstance().getArtistDetailEntity().getArtist();
					if (artistEntity != null)
					{
						DataManager.getInstance().setChangeArtist(artistEntity);
						mBodyLayout.setVisibility(View.VISIBLE);
						String path = Helper.getThumbLocal(artistEntity.getSmallAvatar());
						// A "DEFAULT_THUMB" result skips decoding, so the head image keeps
						// whatever it showed before.
						if (!path.equals("DEFAULT_THUMB"))
						{
							Bitmap bm = BitmapFactory.decodeFile(path);
							// Only the rounded copy is kept: the decoded original is recycled, and
							// the copy is cached under its path so onDestroy can release it with
							// the rest of the artist-detail cache.
							Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bm, Config.ARTIST_IMAGE_CORNER);
							if (bm != null && !bm.isRecycled())
							{
								bm.recycle();
							}
							BitmapManager.getInstance().getArtistDetailCache().put(path, roundBitmap);
							mHeadImage.setImageBitmap(roundBitmap);
						}
						mNameText.setText(artistEntity.getName());
						mMVNumText.setText("" + artistEntity.getVideoCount());
						mSubscribeNumText.setText("" + artistEntity.getSubCount());
						// With zero videos the header caption is blank; otherwise it reads the
						// artist name followed by "的MV".
						if (artistEntity.getVideoCount() == 0)
						{
							mCenterNameText.setText("");
						}
						else
						{
							mCenterNameText.setText(artistEntity.getName() + "的MV");
						}
						if (artistEntity.isSub())
						{
							// 如果已经关注
							mSubscribeBtn.setBackgroundResource(R.drawable.artist_detail_subscribe_cancel_btn_selector);
						}
						else
						{
							// 如果未关注艺人
							mSubscribeBtn.setBackgroundResource(R.drawable.artist_detail_subscribe_btn_selector);
						}
						// The listener captures the entity from this pass; after a successful
						// subscribe change, case 3 reloads, case 2 runs again and installs a
						// listener bound to the fresh isSub value.
						mSubscribeBtn.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Already subscribed posts 9 (DELETE), otherwise 90 (CREATE), each
								// after 200 ms.
								if (artistEntity.isSub())
								{
									mHandler.sendEmptyMessageDelayed(9, 200);
								}
								else
								{
									mHandler.sendEmptyMessageDelayed(90, 200);
								}
							}
						});
					}
					// 视频信息
					List<VideoEntity> list = DataManager.getInstance().getArtistDetailEntity().getVideos();
					if (list != null)
					{
						if (list.size() == 0)
						{
							mListView.setVisibility(View.GONE);
						}
						else
						{
							// The adapter's count is what case 6 later uses as the offset for the
							// next page of videos.
							mArtistDetailListAdapter.setCount(list.size());
							mArtistDetailListAdapter.notifyDataSetChanged();
						}
					}
					mArtistDetailListAdapter.notifyDataSetChanged();
					mListView.setVisibility(View.VISIBLE);
					// Ends any pull-to-load in progress, whether this pass came from the first
					// load, a refresh or a load-more.
					mListView.onRefreshComplete();
					mLoadingDialog.dismiss();
					mLoadingDialog.cancel();
					break;
				case 3:
					// First load: shows the dialog and requests the artist with 10 videos. The
					// reply arrives as MSG_LOAD_NET_DATA; arg2 is set to 30 on every message sent
					// to the service.
					mLoadingDialog.show();
					try
					{
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
						LoadDataParam dataParam = new LoadDataParam(UrlHelper.getArtistUrl(
								Config.getAccess_token(), artistId, 10), true, "GET");
						msgs.obj = dataParam;
						msgs.arg2 = 30;
						mService.send(msgs);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					break;
				case 4:
					String toastMsg = (String) msg.obj;
					Helper.DisplayToastNew(toastMsg, 0, 1);
					break;
				case 5:
					// Same request as case 3 but without the loading dialog, because the pull-down
					// indicator is already showing.
					try
					{
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
						LoadDataParam dataParam = new LoadDataParam(UrlHelper.getArtistUrl(
								Config.getAccess_token(), artistId, 10), true, "GET");
						msgs.obj = dataParam;
						msgs.arg2 = 30;
						mService.send(msgs);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					break;
				case 6:
					// 加载更多视频
					int count = mArtistDetailListAdapter.getCount();
					String url = UrlHelper.getArtistVideoUrl(artistId, 20, count);
					try
					{
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
						LoadDataParam dataParam = new LoadDataParam(url, true, "GET");
						msgs.obj = dataParam;
						msgs.arg2 = 30;
						mService.send(msgs);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					break;
				case 7:
					// Runs 800 ms after MSG_UPDATE_THUMB: re-decodes the avatar the same way as
					// case 2 and redraws the rows so newly downloaded thumbnails appear.
					Log.e("test", "update  adapter");
					ArtistBaseEntity updateArtistEntity = DataManager.getInstance().getArtistDetailEntity().getArtist();
					if (updateArtistEntity != null)
					{
						String path = Helper.getThumbLocal(updateArtistEntity.getSmallAvatar());
						if (!path.equals("DEFAULT_THUMB"))
						{
							Bitmap bm = BitmapFactory.decodeFile(path);
							Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bm, Config.ARTIST_IMAGE_CORNER);
							if (bm != null && !bm.isRecycled())
							{
								bm.recycle();
							}
							BitmapManager.getInstance().getArtistDetailCache().put(path, roundBitmap);
							mHeadImage.setImageBitmap(roundBitmap);
						}
					}
					if (mArtistDetailListAdapter != null)
						mArtistDetailListAdapter.notifyDataSetChanged();
					break;
				case 8:
					try
					{
						// Asks for the user's playlists from offset 0 with 20 items; the
						// MSG_GET_MYPL reply leads to case 15.
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_GET_MYPL);
						ParamModel param = new ParamModel("/playlist/me.json?", 0, 20,
								Config.getAccess_token());
						msgs.obj = param;
						msgs.arg2 = 30;
						mService.send(msgs);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					break;
				case 9:
					mLoadingDialog.show();
					// The unsubscribe list holds only this artist. The result comes back as
					// MSG_SUBSCRIBE_EDIT, which closes the loading dialog shown here.
					List<String> delList = new ArrayList<String>();
					delList.add("" + artistId);
					try
					{
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_SUBSCRIBE_EDIT);
						LoadDataParam dataParam = new LoadDataParam(UrlHelper.getSubArtistUrl(
								"DELETE", Config.getAccess_token(), delList),
								true, "GET");
						msgs.obj = dataParam;
						msgs.arg2 = 30;
						mService.send(msgs);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					break;
				case 10:
					// Cases 10 and 11 pass the caller's msg.obj to the service unchanged; replies
					// with the same codes are shown as toasts by IncomingHandler.
					try
					{
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_NEW_MYPL);
						msgs.obj = msg.obj;
						msgs.arg2 = 30;
						mService.send(msgs);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					break;
				case 11:
					try
					{
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_ADDTO_MYPL);
						msgs.obj = msg.obj;
						msgs.arg2 = 30;
						mService.send(msgs);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					break;
				case 12:
					// mErrorEntity is set before case 12 is posted for error replies; on a 403
					// from the service it is the error that the service stored.
					String errorStr = mErrorEntity.getError_code();
					String errorMsg = mErrorEntity.getDisplay_message();
					// Code "20008" marks the device as not activated and shows a dialog that
					// cannot be dismissed by back. The first button leaves for
					// FreeFlowRelatedActivity and pauses downloads; the second calls
					// Helper.enterInit.
					if (errorStr.equals("20008"))
					{
						// 服务器鉴定为非免流
						Config.setActivateStatus(false);
						mErrorDialog = new YinyuetaiDialog(ArtistDetailActivity.this,
								R.style.InputDialogStyle,
								getResources().getString(R.string.playhistory_dialog_title),
								0, getResources().getString(
										R.string.dialog_thisphone_nofreeflow), new OnClickListener()
								{
									public void onClick(View v)
									{
										finish();
										Intent intent = new Intent();
										intent.setClass(ArtistDetailActivity.this,
												FreeFlowRelatedActivity.class);
										startActivity(intent);
										DataManager.getInstance().pauseDownload();
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
									}
								}, R.drawable.accountset_activate_btn_selector,
								new OnClickListener()
								{
									public void onClick(View v)
									{
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
										Helper.enterInit(ArtistDetailActivity.this);
									}
								}, R.drawable.dialog_commit_gray_selector, 0);
						mErrorDialog.setCancelable(false);
						mErrorDialog.show();
					}
					else
					{
						// Every other error code shows the server's display message, and both
						// buttons only close the dialog.
						mErrorDialog = new YinyuetaiDialog(ArtistDetailActivity.this,
								R.style.InputDialogStyle,
								getResources().getString(R.string.playhistory_dialog_title),
								0, errorMsg, new OnClickListener()
								{
									public void onClick(View v)
									{
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
									}
								}, R.drawable.dialog_commit_selector, new OnClickListener()
								{
									public void onClick(View v)
									{
										mErrorDialog.dismiss();
										mErrorDialog.cancel();
									}
								}, R.drawable.dialog_cancel_selector, 8);
						mErrorDialog.show();
					}
					// Runs for both dialog branches, so an error also ends a pending pull-to-load
					// and closes the loading dialog.
					mListView.onRefreshComplete();
					mLoadingDialog.dismiss();
					mLoadingDialog.cancel();
					break;
				case 15:
					// The popup gets mHandler and the stored addVideoId. Analytics failures are
					// swallowed so they cannot stop the popup. The dialog opened by showYPlayPop
					// is closed here.
					AddYListPopUtil addYList = new AddYListPopUtil(ArtistDetailActivity.this,
							addVideoId, mHandler);
					addYList.addYListPop(titleIV);
					try
					{
						MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Add_PlayList", "艺人详情");
					}
					catch (Exception e)
					{
					}
					mLoadingDialog.dismiss();
					mLoadingDialog.cancel();
					break;
				case 90:
					// 关注艺人
					mLoadingDialog.show();
					List<String> addList = new ArrayList<String>();
					addList.add("" + artistId);
					try
					{
						Message msgs = Message.obtain(null, YinyuetaiService.MSG_SUBSCRIBE_EDIT);
						LoadDataParam dataParam = new LoadDataParam(UrlHelper.getSubArtistUrl(
								"CREATE", Config.getAccess_token(), addList),
								true, "GET");
						msgs.obj = dataParam;
						msgs.arg2 = 30;
						mService.send(msgs);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initView must run before any message can reach mHandler, because the cases use the views
		// and the loading dialog without null checks.
		setContentView(R.layout.artist_detail);
		initView();
		artistId = getIntent().getStringExtra("artistId");
		// 绑定数据服务
		Intent mIntent = new Intent();
		mIntent.setClass(ArtistDetailActivity.this, YinyuetaiService.class);
		// Binding starts the whole load chain: connected, then register, then MSG_REGISTER_OK,
		// then case 3 after 200 ms.
		bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void initView()
	{
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_artist_detail);
		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);// 返回
		titleReturn.setBackgroundResource(R.drawable.back_btn_selector);
		titleReturn.setOnClickListener(new MyOnClickListener());

		mHeadImage = (ImageView) findViewById(R.id.artist_detail_big_imageView);
		mNameText = (TextView) findViewById(R.id.artist_detail_artistname_textview);
		mMVNumText = (TextView) findViewById(R.id.artist_detail_mv_number_textview);
		mSubscribeNumText = (TextView) findViewById(R.id.artist_detail_subscribe_number_textview);
		mSubscribeBtn = (ImageButton) findViewById(R.id.artist_detail_head_subscribe_btn);

		// The header is inflated on its own, so the caption view is looked up on listHeadView
		// rather than through the activity.
		View listHeadView = LayoutInflater.from(ArtistDetailActivity.this).inflate(
				R.layout.artist_detail_listheader, null);
		mCenterNameText = (TextView) listHeadView
				.findViewById(R.id.artist_detail_head_centername_text);

		// 刷新列表
		mArtistDetailListAdapter = new ArtistDetailListAdapter(ArtistDetailActivity.this);
		mListView = (PullToLoadListView) findViewById(R.id.artist_detail_related_listView1);
		mListView.setVisibility(View.GONE);
		mActualListView = mListView.getRefreshableView();
		mActualListView.setOnItemClickListener(new MyOnItemClickListener());
		mListView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener()
		{
			public void onRefresh()
			{
				// With no active connected network the refresh is ended at once with a toast, and
				// no request is sent.
				boolean netState = false;
				ConnectivityManager manager = (ConnectivityManager) (ArtistDetailActivity.this
						.getSystemService(Context.CONNECTIVITY_SERVICE));
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null && info.isConnected())
					netState = true;
				else
					netState = false;
				if (netState)
				{
					// A negative scroll offset means the list was pulled down past its top, so it
					// refreshes with case 5; otherwise it loads more with case 6.
					if (mListView.getScrollY() < 0)
					{
						// 下拉刷新
						sendToMessage(5);
					}
					else
					{
						// 加载更多
						sendToMessage(6);
					}
				}
				else
				{
					Helper.DisplayToastAgain(
							getResources().getString(R.string.no_network_state), 0, 1);
					mListView.onRefreshComplete();
				}
			}
		});
		// The header is added as not selectable before setAdapter, the order ListView requires on
		// older platforms.
		mActualListView.addHeaderView(listHeadView, null, false);
		mActualListView.setAdapter(mArtistDetailListAdapter);

		mBodyLayout = (RelativeLayout) findViewById(R.id.artist_detail_body_layout);
		mBodyLayout.setVisibility(View.GONE);
		mNoNetLayout = (RelativeLayout) findViewById(R.id.artist_detail_nonetwork_relativelayout);
		mNoNetLayout.setVisibility(View.GONE);
		mNetworkTry = (ImageView) findViewById(R.id.no_network_try);
		mNetworkTry.setOnClickListener(new MyOnClickListener());
		mNetworkSet = (ImageView) findViewById(R.id.no_network_setting);
		mNetworkSet.setOnClickListener(new MyOnClickListener());

		// ProgressDialog.show displays the dialog immediately, so it stays up from creation until
		// case 1 or case 2 closes it.
		mLoadingDialog = ProgressDialog.show(ArtistDetailActivity.this, "",
				getResources().getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * Posts an empty message with the given code to mHandler for immediate handling on the main
	 * thread.
	 */
	public void sendToMessage(int what)
	{
		Message message = Message.obtain();
		message.what = what;
		mHandler.sendMessage(message);
	}

	// 点击事件
	private class MyOnClickListener implements OnClickListener
	{
		public void onClick(View v)
		{
			// Every branch falls through to activityStartAndEnd, which turns off the transition
			// animation for the click.
			if (v.equals(titleReturn))
			{
				finish();
			}
			else if (v.equals(titleSubscribeArtist))
			{
				Intent intent = new Intent();
				intent.setClass(ArtistDetailActivity.this, AboutActivity.class);
				startActivity(intent);
			}
			else if (v.equals(mSubscribeBtn))
			{
				// 关注
			}
			else if (v.equals(mNetworkTry))
			{
			}
			else if (v.equals(mNetworkSet))
			{
				// Opens the system settings screen so the user can turn on a network.
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
			activityStartAndEnd();
		}
	}

	private class MyOnItemClickListener implements OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Positions are offset by two, so list position 2 maps to video index 0.
			List<VideoEntity> list = DataManager.getInstance().getArtistDetailEntity().getVideos();

			if (list != null && list.size() != 0)
			{
				if (list.get(position - 2) != null)
				{
					String detailId = list.get(position - 2).getId();
					Intent mIntent = new Intent();
					mIntent.putExtra("videoId", detailId);
					mIntent.setClass(ArtistDetailActivity.this, MvDetailActivity.class);
					startActivity(mIntent);
					overridePendingTransition(R.anim.push_left_in, 0);
				}
			}
		}
	}

	private class MyServiceConnection implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			try
			{
				// Wraps the binder, then registers this activity; the service answers with
				// MSG_REGISTER_OK.
				mService = new Messenger(service);
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				msg.arg2 = 30;
				mService.send(msg);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Losing the service is shown the same way as having no network.
			sendToMessage(1);
		}
	}

	private class IncomingHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == YinyuetaiService.MSG_REGISTER_OK)
			{
				// The 200 ms delay is how the first load is scheduled after registration.
				mHandler.sendEmptyMessageDelayed(3, 200);
			}
			else if (msg.what == YinyuetaiService.MSG_LOAD_NET_DATA)
			{
				jsonStr = (String) msg.obj;
				// "ERROR_CON" is the service's marker for a failed connection and leads to the
				// no-network layout.
				if ("ERROR_CON".equals(jsonStr))
				{
					sendToMessage(1);
				}
				else
				{
					Gson gson = new Gson();
					try
					{
						JSONObject json = new JSONObject(jsonStr);
						// The presence of an error_code key decides between an error entity and an
						// artist entity.
						if (json.has("error_code"))
						{
							mErrorEntity = gson.fromJson(jsonStr, ErrorEntity.class);
							sendToMessage(12);
						}
						else
						{
							ArtistEntity mArtistEntity = gson.fromJson(jsonStr, ArtistEntity.class);
							if (mArtistEntity != null)
							{
								// All three branches do the same thing: post case 2, store the
								// entity, then ask the service to load pictures, which later
								// arrives as MSG_UPDATE_THUMB.
								if (mArtistEntity.getVideos() == null)
								{
									mHandler.sendEmptyMessageDelayed(2, 200);
									DataManager.getInstance().setArtistDetailEntity(mArtistEntity);
									try
									{
										Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_SUBSCRIBE_PIC);
										msgs.arg2 = 30;
										mService.send(msgs);
									}
									catch (RemoteException e)
									{
										e.printStackTrace();
									}
								}
								else if (mArtistEntity.getVideos().size() == 0)
								{
									mHandler.sendEmptyMessageDelayed(2, 200);
									DataManager.getInstance().setArtistDetailEntity(mArtistEntity);
									try
									{
										Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_SUBSCRIBE_PIC);
										msgs.arg2 = 30;
										mService.send(msgs);
									}
									catch (RemoteException e)
									{
										e.printStackTrace();
									}
								}
								else
								{
									mHandler.sendEmptyMessageDelayed(2, 200);
									DataManager.getInstance().setArtistDetailEntity(mArtistEntity);
									try
									{
										Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_SUBSCRIBE_PIC);
										msgs.arg2 = 30;
										mService.send(msgs);
									}
									catch (RemoteException e)
									{
										e.printStackTrace();
									}
								}
							}
							else
							{
								// A null parse result is treated like a lost connection.
								sendToMessage(1);
							}
						}
					}
					catch (JSONException e)
					{
						// Malformed JSON is also shown as no network.
						e.printStackTrace();
						sendToMessage(1);
					}
				}
			}
			else if (msg.what == YinyuetaiService.MSG_UPDATE_THUMB)
			{
				Message message = Message.obtain();
				message.what = 7;
				// The redraw is delayed 800 ms before case 7 runs.
				mHandler.sendMessageDelayed(message, 800);
			}
			else if (msg.what == YinyuetaiService.MSG_NETWORK_EXCEPTION)
			{
				sendToMessage(1);
			}
			else if (msg.what == YinyuetaiService.MSG_NEW_MYPL)
			{
				MsgEntity mMsgEntity = (MsgEntity) msg.obj;
				// An empty message shows no toast. Success uses DisplayToastNew and failure
				// DisplayToastAgain, both placed at yToastLocation.
				if (mMsgEntity != null && !"".equals(mMsgEntity.getMessage()))
				{
					if (mMsgEntity.isSuccess())
					{
						Helper.DisplayToastNew(mMsgEntity.getMessage(), yToastLocation, 0);
					}
					else
					{
						Helper.DisplayToastAgain(mMsgEntity.getMessage(), yToastLocation, 0);
					}
				}
			}
			else if (msg.what == YinyuetaiService.MSG_ADDTO_MYPL)
			{
				MsgEntity mMsgEntity = (MsgEntity) msg.obj;
				if (mMsgEntity != null && !"".equals(mMsgEntity.getMessage()))
				{
					if (mMsgEntity.isSuccess())
					{
						Helper.DisplayToastNew(mMsgEntity.getMessage(), yToastLocation, 0);
					}
					else
					{
						Helper.DisplayToastAgain(mMsgEntity.getMessage(), yToastLocation, 0);
					}
				}
			}
			else if (msg.what == YinyuetaiService.MSG_ERROR_DISPLAY)
			{
				// The service leaves the error in DataManager; if it is null nothing is shown.
				mErrorEntity = DataManager.getInstance().getErrorEntity();
				if (mErrorEntity != null)
				{
					sendToMessage(12);
				}
			}
			else if (msg.what == YinyuetaiService.MSG_GET_MYPL)
			{
				// The playlists are ready, so case 15 opens the popup.
				sendToMessage(15);
			}
			else if (msg.what == YinyuetaiService.MSG_SUBSCRIBE_EDIT)
			{
				// 艺人关注
				editJsonStr = (String) msg.obj;
				// A failed connection shows a toast and closes the dialog opened by case 9 or 90;
				// the subscribe state stays as it was.
				if ("ERROR_CON".equals(editJsonStr))
				{
					Helper.DisplayToastAgain(
							ArtistDetailActivity.this.getResources()
									.getString(R.string.account_nonet), 0, 1);
					mLoadingDialog.dismiss();
					mLoadingDialog.cancel();
				}
				else
				{
					Gson gson = new Gson();
					try
					{
						JSONObject jsonObj = new JSONObject(editJsonStr);
						if (jsonObj.has("error_code"))
						{
							mErrorEntity = gson.fromJson(editJsonStr, ErrorEntity.class);
							sendToMessage(12);
						}
						else
						{
							// A reply without success true and without error_code changes
							// nothing and closes the loading dialog shown by case 9 or 90.
							if (jsonObj.optBoolean("success"))
							{
								// On success, case 3 reloads the artist so the button, its
								// listener and the subscriber count match the server, and the
								// server's message is toasted after 500 ms.
								sendToMessage(3);
								Message msgSuccess = Message.obtain();
								msgSuccess.obj = jsonObj.optString("message");
								msgSuccess.what = 4;
								mHandler.sendMessageDelayed(msgSuccess, 500);
							}
							else
							{
								mLoadingDialog.dismiss();
								mLoadingDialog.cancel();
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						Helper.DisplayToastAgain(ArtistDetailActivity.this.getResources()
								.getString(R.string.account_nonet), 0, 1);
						mLoadingDialog.dismiss();
						mLoadingDialog.cancel();
					}
				}
			}
		}
	}

	public void activityStartAndEnd()
	{
		// Zero animations on both sides remove the transition.
		overridePendingTransition(0, 0);
	}

	public void JumpToAccount()
	{
		// Uses a push-up entry animation with no exit animation.
		overridePendingTransition(R.anim.push_up_in, 0);
	}

	public void showYPlayPop(String videoId, int yLocation)
	{
		// Starts the add-to-playlist flow: case 8, then MSG_GET_MYPL, then case 15, which closes
		// the dialog shown here.
		mLoadingDialog.show();
		yToastLocation = yLocation;
		addVideoId = videoId;
		mHandler.sendEmptyMessage(8);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// When Helper.isNetChange returns false, the free-flow dialog is shown on every start.
		if (!Helper.isNetChange(ArtistDetailActivity.this))
			Helper.showFreeDialog(ArtistDetailActivity.this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			MobclickAgent.onResume(ArtistDetailActivity.this);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		try
		{
			MobclickAgent.onPause(ArtistDetailActivity.this);
		}
		catch (Exception e)
		{
		}

		// Closes the free-flow dialog while the activity is paused, so it is not left open over a
		// window that is going away.
		if (Helper.getFreeFlowStatusDialog() != null)
		{
			Helper.getFreeFlowStatusDialog().dismiss();
			Helper.getFreeFlowStatusDialog().cancel();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unbinds the service, releases the rounded avatars cached by cases 2 and 7, and clears
		// the shared artist entity so the next artist page does not start with this one's data.
		unbindService(mMyServiceConnection);
		BitmapManager.releaseCache(BitmapManager.getInstance().getArtistDetailCache());
		Helper.unbindDrawables(findViewById(R.id.artistdetail_activity_view));
		DataManager.getInstance().clearArtistDetailEntity();
		System.gc();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		// Back without auto-repeat finishes the activity, and HOME and MENU are consumed; any
		// other key returns false without calling super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			finish();
			flag = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU)
		{
			flag = true;
		}
		return flag;
	}
}
