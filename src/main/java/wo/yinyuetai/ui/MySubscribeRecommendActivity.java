/*
 * Shows six recommended artists per page, fetched through a messenger-bound background service,
 * and lets the user subscribe or unsubscribe each one, subscribe all six at once, or step to the
 * next page. Binding in onCreate leads to registering mMessenger as the reply target. The register
 * acknowledgement triggers the first page request, and each JSON reply is parsed in
 * IncomingHandler into mBodyEntity, then drawn by updateData through mHandler. All UI work and
 * every outgoing request go through mHandler's integer codes, so clicks and service replies share
 * the paging state in currentCount, mTotalCount and isTotalFlag. A successful subscribe edit
 * re-requests the current page so the buttons show the new state, and server errors open a dialog.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wo.yinyuetai.data.ArtistBaseEntity;
import wo.yinyuetai.data.ArtistSubEntity;
import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.LoadDataParam;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.ImageUtil;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * Requests sent from mHandler go through mService, which is set only in onServiceConnected, so the
 * service must be bound before any request code runs.
 */
public class MySubscribeRecommendActivity extends Activity {

	private ImageButton titleReturn;
	private ImageView titleIV;
	private FrameLayout mBodyLayout;
	private RelativeLayout mNoNetLayout;
	private ImageView mNetworkTry, mNetworkSet;
	/**
	 * Created and shown once in initView, then shown again before each request and dismissed when
	 * a reply is drawn or fails; the same instance is reused throughout.
	 */
	private ProgressDialog mLoadingDialog;
	private YinyuetaiDialog mErrorDialog;

	/**
	 * Set when the last page request had its offset clamped to mTotalCount - 6; the next page step
	 * then starts again from offset 0 instead of adding 6.
	 */
	private boolean isTotalFlag = false;
	/**
	 * Offset of the next page, counted in artists; after the clamped last-page request it is
	 * already back at 0.
	 */
	private int currentCount = 0;
	/**
	 * Total artist count from the latest non-empty reply, used to clamp offsets so that a page
	 * always asks for six artists.
	 */
	private int mTotalCount = 0;

	/**
	 * Page currently drawn; the click handlers index into its artist list by slot position.
	 */
	private ArtistSubEntity mBodyEntity;
	private ErrorEntity mErrorEntity;

	// Service
	private Messenger mService;
	/**
	 * Reply target handed to the service at registration; its IncomingHandler receives every
	 * service reply on the thread that created this activity.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private MyServiceConnection mMyServiceConnection = new MyServiceConnection();

	// View
	private ImageButton mFirstBtn, mSecondBtn, mThirdBtn, mFourBtn, mFiveBtn,
			mSixBtn;
	private ImageView mFirstImage, mSecondImage, mThirdImage, mFourImage,
			mFiveImage, mSixImage;
	private TextView mFirstText, mSecondText, mThirdText, mFourText,
			mFiveText, mSixText;

	private ImageButton mOneKeyBtn, mChangeBtn, mAddArtistBtn;

	private String jsonStr, editJsonStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_recommend);
		initView();
		Intent mIntent = new Intent();
		mIntent.setClass(this, YinyuetaiService.class);
		// BIND_AUTO_CREATE starts the service if it is not running; everything after this point is
		// driven by onServiceConnected and by the replies.
		bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void initView() {
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_subscribe_recommend);
		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());

		mOneKeyBtn = (ImageButton) findViewById(R.id.mysubscribe_onekey_add_btn);
		mOneKeyBtn.setOnClickListener(new MyOnClickListener());

		mChangeBtn = (ImageButton) findViewById(R.id.mysubscribe_change_artist_btn);
		mChangeBtn.setOnClickListener(new MyOnClickListener());

		mAddArtistBtn = (ImageButton) findViewById(R.id.mysubscribe_add_artist_btn);
		mAddArtistBtn.setOnClickListener(new MyOnClickListener());

		initArtistView();

		mBodyLayout = (FrameLayout) findViewById(R.id.subscribe_recommend_body_frameLayout1);
		mBodyLayout.setVisibility(View.GONE);

		mNoNetLayout = (RelativeLayout) findViewById(R.id.mysubscribe_recommend_nonetwork_relativelayout);
		mNoNetLayout.setVisibility(View.GONE);

		mNetworkTry = (ImageView) findViewById(R.id.no_network_try);
		mNetworkTry.setOnClickListener(new MyOnClickListener());

		mNetworkSet = (ImageView) findViewById(R.id.no_network_setting);
		mNetworkSet.setOnClickListener(new MyOnClickListener());

		// The dialog is shown as soon as the views are built, covering the wait for the bind and
		// the first page; back can cancel it, touches outside cannot.
		mLoadingDialog = ProgressDialog.show(this, "", getResources()
				.getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Each of the six slots has an image, a name and a subscribe button; all the buttons share
	 * MyOnClickListener, which tells them apart by identity.
	 */
	private void initArtistView() {
		mFirstImage = (ImageView) findViewById(R.id.subscribe_recommend_first_image);
		mFirstText = (TextView) findViewById(R.id.subscribe_recommend_first_textview);
		mFirstBtn = (ImageButton) findViewById(R.id.subscribe_recommend_first_btn);
		mFirstBtn.setOnClickListener(new MyOnClickListener());

		mSecondImage = (ImageView) findViewById(R.id.subscribe_recommend_second_image);
		mSecondText = (TextView) findViewById(R.id.subscribe_recommend_second_textview);
		mSecondBtn = (ImageButton) findViewById(R.id.subscribe_recommend_second_btn);
		mSecondBtn.setOnClickListener(new MyOnClickListener());

		mThirdImage = (ImageView) findViewById(R.id.subscribe_recommend_third_image);
		mThirdText = (TextView) findViewById(R.id.subscribe_recommend_third_textview);
		mThirdBtn = (ImageButton) findViewById(R.id.subscribe_recommend_third_btn);
		mThirdBtn.setOnClickListener(new MyOnClickListener());

		mFourImage = (ImageView) findViewById(R.id.subscribe_recommend_four_image);
		mFourText = (TextView) findViewById(R.id.subscribe_recommend_four_textview);
		mFourBtn = (ImageButton) findViewById(R.id.subscribe_recommend_four_btn);
		mFourBtn.setOnClickListener(new MyOnClickListener());

		mFiveImage = (ImageView) findViewById(R.id.subscribe_recommend_five_image);
		mFiveText = (TextView) findViewById(R.id.subscribe_recommend_five_textview);
		mFiveBtn = (ImageButton) findViewById(R.id.subscribe_recommend_five_btn);
		mFiveBtn.setOnClickListener(new MyOnClickListener());

		mSixImage = (ImageView) findViewById(R.id.subscribe_recommend_six_image);
		mSixText = (TextView) findViewById(R.id.subscribe_recommend_six_textview);
		mSixBtn = (ImageButton) findViewById(R.id.subscribe_recommend_six_btn);
		mSixBtn.setOnClickListener(new MyOnClickListener());
	}

	private class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				mService = new Messenger(service);
				// register this activity's messenger with the service
				Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				// Every message sent to the service carries arg2 29, both here and in each later
				// request.
				msg.arg2 = 29;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// A lost service connection is shown with the no-network layout.
			sendToMessage(1);
		}
	}

	private class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Replies are told apart by msg.what; for loads and edits the reply reuses the request
			// code, and msg.obj holds the raw response string.
			if (msg.what == YinyuetaiService.MSG_REGISTER_OK) {
				// registration succeeded, load the first page
				mHandler.sendEmptyMessageDelayed(3, 200L);
			} else if (msg.what == YinyuetaiService.MSG_LOAD_NET_DATA) {
				jsonStr = (String) msg.obj;
				// The string ERROR_CON is handled as a connection failure and shows the no-network
				// layout without any parsing.
				if ("ERROR_CON".equals(jsonStr)) {
					sendToMessage(1);
				} else {
					Gson gson = new Gson();
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						// A reply with an error_code key is treated as a server error whatever
						// else it holds, and it is shown by case 12.
						if (jsonObj.has("error_code")) {
							mErrorEntity = gson.fromJson(jsonStr,
									ErrorEntity.class);
							sendToMessage(12);
						} else {
							ArtistSubEntity artistSubEntity = gson.fromJson(
									jsonStr, ArtistSubEntity.class);
							if (artistSubEntity != null) {
								// A zero total or an empty list only resets the offset to 0;
								// mBodyEntity, mTotalCount and the screen keep their previous
								// values.
								if (artistSubEntity.getTotalCount() == 0
										|| artistSubEntity.getArtist().size() == 0) {
									currentCount = 0;
								} else {
									mTotalCount = artistSubEntity
											.getTotalCount();
									mBodyEntity = null;
									mBodyEntity = artistSubEntity;
									// The page is also shared through the DataManager singleton.
									DataManager.getInstance()
											.setRecommendEntity(mBodyEntity);
									// Drawing is posted with a 200 ms delay to case 2, which makes
									// the body visible and dismisses the loading dialog.
									mHandler.sendEmptyMessageDelayed(2, 200L);
									try {
										// After each non-empty page, the service is sent code 202
										// with the usual arg2.
										Message msgs = Message.obtain(null,
												202);
										msgs.arg2 = 29;
										mService.send(msgs);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							} else {
								sendToMessage(1);
							}
						}
					} catch (JSONException e) {
						// Unparseable replies are treated the same way as a connection failure.
						e.printStackTrace();
						sendToMessage(1);
					}
				}
			} else if (msg.what == YinyuetaiService.MSG_UPDATE_THUMB) {
				// A thumbnail update redraws the whole page 800 ms later through case 7, so
				// updateSingleData checks each local thumbnail path again and slots drawn without
				// an image can now get one.
				Message message = Message.obtain();
				message.what = 7;
				mHandler.sendMessageDelayed(message, 800L);
			} else if (msg.what == YinyuetaiService.MSG_NETWORK_EXCEPTION) {
				sendToMessage(1);
			} else if (msg.what == YinyuetaiService.MSG_ERROR_DISPLAY) {
				// The error comes from DataManager rather than from msg.obj, and nothing is shown
				// if none is stored.
				mErrorEntity = DataManager.getInstance().getErrorEntity();
				if (mErrorEntity != null) {
					sendToMessage(12);
				}
			} else if (msg.what == YinyuetaiService.MSG_GET_MYPL) {
				sendToMessage(15);
			} else if (msg.what == YinyuetaiService.MSG_SUBSCRIBE_EDIT) {
				// Replies to subscribe and unsubscribe requests. Every path closes the loading
				// dialog opened by case 8 or 9, either directly, through case 12, or through the
				// reload that follows success.
				editJsonStr = (String) msg.obj;
				if ("ERROR_CON".equals(editJsonStr)) {
					Helper.DisplayToastAgain(
							getResources().getString(R.string.account_nonet),
							0, 1);
					mLoadingDialog.dismiss();
					mLoadingDialog.cancel();
				} else {
					Gson gson = new Gson();
					try {
						JSONObject jsonObj = new JSONObject(editJsonStr);
						if (jsonObj.has("error_code")) {
							mErrorEntity = gson.fromJson(editJsonStr,
									ErrorEntity.class);
							sendToMessage(12);
						} else if (jsonObj.optBoolean("success")) {
							sendToMessage(52);
							Message msgSuccess = Message.obtain();
							msgSuccess.obj = jsonObj.optString("message");
							msgSuccess.what = 4;
							mHandler.sendMessageDelayed(msgSuccess, 500L);
						} else {
							mLoadingDialog.dismiss();
							mLoadingDialog.cancel();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Helper.DisplayToastAgain(
								getResources().getString(R.string.account_nonet),
								0, 1);
						mLoadingDialog.dismiss();
						mLoadingDialog.cancel();
					}
				}
			}
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Queued only after the register acknowledgement, so mService is set; asks for offset
			// 0 and page size 6, and the reply comes back to IncomingHandler as MSG_LOAD_NET_DATA.
			case 3:
				// initial load of the first page
				mLoadingDialog.show();
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
					ParamModel param = new ParamModel(
							"/suggestions/sug_artist.json?", 0,
							6, Config.getAccess_token());
					LoadDataParam dataParam = new LoadDataParam(
							UrlHelper.getUrl(param), true, "GET");
					msgs.obj = dataParam;
					msgs.arg2 = 29;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// Reached after each successful page load: shows the body, hides the no-network
			// layout, draws mBodyEntity and closes the dialog.
			case 2:
				mBodyLayout.setVisibility(View.VISIBLE);
				mNoNetLayout.setVisibility(View.GONE);
				updateData(mBodyEntity);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 1:
				// connection error: show the no-network layout
				mBodyLayout.setVisibility(View.GONE);
				mNoNetLayout.setVisibility(View.VISIBLE);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 5:
				// load the next page of recommendations, wrapping at the end
				mLoadingDialog.show();
				// Example with mTotalCount 20: clicks ask for offsets 6 and 12. A third step to 18
				// would leave 2, so the offset is clamped to 14 and isTotalFlag is set, and
				// currentCount then drops to 0. The next click clears the flag without adding 6
				// and asks for offset 0 again.
				if (isTotalFlag) {
					isTotalFlag = false;
				} else {
					currentCount += 6;
				}
				// The clamp keeps every page at six artists, overlapping the previous page when
				// fewer than six remain.
				if (mTotalCount - currentCount < 6) {
					currentCount = mTotalCount - 6;
					isTotalFlag = true;
				}
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
					ParamModel param = new ParamModel(
							"/suggestions/sug_artist.json?", currentCount,
							6, Config.getAccess_token());
					LoadDataParam dataParam = new LoadDataParam(
							UrlHelper.getUrl(param), true, "GET");
					msgs.obj = dataParam;
					msgs.arg2 = 29;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// The reset comes after sending, so the request above still used the clamped
				// offset while the next step starts from 0.
				if (isTotalFlag) {
					currentCount = 0;
				}
				break;
			// Redraw only, for thumbnail updates; visibility and the dialog are left untouched.
			case 7:
				updateData(mBodyEntity);
				break;
			case 6:
				mBodyLayout.setVisibility(View.VISIBLE);
				mNoNetLayout.setVisibility(View.GONE);
				updateData(mBodyEntity);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case 8:
				// subscribe to the given artists
				mLoadingDialog.show();
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_SUBSCRIBE_EDIT);
					// msg.obj holds the id strings from sendEditMsg; CREATE or DELETE picks the
					// action in the URL built by UrlHelper, and the request is still sent as GET.
					LoadDataParam dataParam = new LoadDataParam(
							UrlHelper.getSubArtistUrl("CREATE",
									Config.getAccess_token(),
									(List<String>) msg.obj), true,
							"GET");
					msgs.obj = dataParam;
					msgs.arg2 = 29;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 9:
				// unsubscribe from the given artists
				mLoadingDialog.show();
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_SUBSCRIBE_EDIT);
					// Same request as case 8, but with DELETE.
					LoadDataParam dataParam = new LoadDataParam(
							UrlHelper.getSubArtistUrl("DELETE",
									Config.getAccess_token(),
									(List<String>) msg.obj), true,
							"GET");
					msgs.obj = dataParam;
					msgs.arg2 = 29;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 12:
				// server reported an error
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				// mErrorEntity must be set before this case is posted; every sender either sets it
				// first or checks it for null.
				String errorCode = mErrorEntity.getError_code();
				String displayMsg = mErrorEntity.getDisplay_message();
				if (errorCode.equals("20008")) {
					Config.setActivateStatus(false);
					// Code 20008 clears Config's activate status and shows a dialog that back
					// cannot dismiss. One button pauses downloads and leaves for
					// FreeFlowRelatedActivity; the other closes the dialog and calls
					// Helper.enterInit.
					mErrorDialog = new YinyuetaiDialog(
							MySubscribeRecommendActivity.this,
							R.style.InputDialogStyle,
							getResources().getString(
									R.string.playhistory_dialog_title),
							0,
							getResources().getString(
									R.string.dialog_thisphone_nofreeflow),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
									Intent intent = new Intent();
									intent.setClass(
											MySubscribeRecommendActivity.this,
											FreeFlowRelatedActivity.class);
									startActivity(intent);
									DataManager.getInstance().pauseDownload();
									mErrorDialog.dismiss();
									mErrorDialog.cancel();
								}
							}, R.drawable.accountset_activate_btn_selector,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mErrorDialog.dismiss();
									mErrorDialog.cancel();
									Helper.enterInit(MySubscribeRecommendActivity.this);
								}
							}, R.drawable.dialog_commit_gray_selector, 0);
					mErrorDialog.setCancelable(false);
					mErrorDialog.show();
				} else {
					// Any other code shows the server's display message, and both buttons only
					// close the dialog.
					mErrorDialog = new YinyuetaiDialog(
							MySubscribeRecommendActivity.this,
							R.style.InputDialogStyle,
							getResources().getString(
									R.string.playhistory_dialog_title),
							0, displayMsg,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mErrorDialog.dismiss();
									mErrorDialog.cancel();
								}
							}, R.drawable.dialog_commit_selector,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mErrorDialog.dismiss();
									mErrorDialog.cancel();
								}
							}, R.drawable.dialog_cancel_selector, View.GONE);
					mErrorDialog.show();
				}
				break;
			// Toast with the server message after a successful edit, posted 500 ms after the
			// reload request.
			case 4:
				Helper.DisplayToastNew((String) msg.obj, 0, 1);
				break;
			case 51:
				// retry loading from the first page
				mLoadingDialog.show();
				// A retry always starts over at offset 0 and leaves isTotalFlag as it was.
				currentCount = 0;
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
					ParamModel param = new ParamModel(
							"/suggestions/sug_artist.json?", currentCount,
							6, Config.getAccess_token());
					LoadDataParam dataParam = new LoadDataParam(
							UrlHelper.getUrl(param), true, "GET");
					msgs.obj = dataParam;
					msgs.arg2 = 29;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case 52:
				// reload the current page after an edit
				mLoadingDialog.show();
				// Same clamp as paging, without touching isTotalFlag. While the last page is shown,
				// isTotalFlag is set and currentCount is already back at 0 for the next "change",
				// so the reload asks for that last page itself.
				if (mTotalCount - currentCount < 6) {
					currentCount = mTotalCount - 6;
				}
				try {
					Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
					// Example with mTotalCount 20 while the last page is shown: isTotalFlag is
					// true and currentCount is 0, so the offset sent is 14, the same page the user
					// just edited.
					ParamModel param = new ParamModel(
							"/suggestions/sug_artist.json?", isTotalFlag ? mTotalCount - 6 : currentCount,
							6, Config.getAccess_token());
					LoadDataParam dataParam = new LoadDataParam(
							UrlHelper.getUrl(param), true, "GET");
					msgs.obj = dataParam;
					msgs.arg2 = 29;
					mService.send(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fills up to six slots in order from the artist list. Slots past a shorter list, and those of
	 * null artists, are blanked with updateNoData, so their buttons cannot be tapped.
	 */
	private void updateData(ArtistSubEntity bodyEntity) {
		List<ArtistBaseEntity> mBodyList = bodyEntity != null ? bodyEntity
				.getArtist() : null;
		// Slots two to six are blanked first so a shorter page leaves no stale artist behind. For
		// example, with four artists, slots five and six keep the blank set here. Slot one is not
		// cleared first, so a null entity or an empty list leaves it as it was.
		updateNoData(mSecondImage, mSecondText, mSecondBtn);
		updateNoData(mThirdImage, mThirdText, mThirdBtn);
		updateNoData(mFourImage, mFourText, mFourBtn);
		updateNoData(mFiveImage, mFiveText, mFiveBtn);
		updateNoData(mSixImage, mSixText, mSixBtn);
		// Each deeper slot is reached only when the list is long enough, so only indices up to
		// size - 1 are read; a null entry blanks just its own slot.
		if (bodyEntity != null && bodyEntity.getArtist().size() != 0) {
			ArtistBaseEntity firstEntity = bodyEntity.getArtist().get(0);
			if (firstEntity != null) {
				updateSingleData(mFirstImage, mFirstText, mFirstBtn,
						firstEntity);
				if (mBodyList.size() >= 2) {
					ArtistBaseEntity secondEntity = bodyEntity.getArtist().get(
							1);
					if (secondEntity != null) {
						updateSingleData(mSecondImage, mSecondText,
								mSecondBtn, secondEntity);
					} else {
						updateNoData(mSecondImage, mSecondText, mSecondBtn);
					}

					if (mBodyList.size() >= 3) {
						ArtistBaseEntity thirdEntity = bodyEntity.getArtist()
								.get(2);
						if (thirdEntity != null) {
							updateSingleData(mThirdImage, mThirdText,
									mThirdBtn, thirdEntity);
						} else {
							updateNoData(mThirdImage, mThirdText, mThirdBtn);
						}

						if (mBodyList.size() >= 4) {
							ArtistBaseEntity fourEntity = bodyEntity.getArtist()
									.get(3);
							if (fourEntity != null) {
								updateSingleData(mFourImage, mFourText,
										mFourBtn, fourEntity);
							} else {
								updateNoData(mFourImage, mFourText, mFourBtn);
							}

							if (mBodyList.size() >= 5) {
								ArtistBaseEntity fiveEntity = bodyEntity
										.getArtist().get(4);
								if (fiveEntity != null) {
									updateSingleData(mFiveImage, mFiveText,
											mFiveBtn, fiveEntity);
								} else {
									updateNoData(mFiveImage, mFiveText,
											mFiveBtn);
								}

								if (mBodyList.size() >= 6) {
									ArtistBaseEntity sixEntity = bodyEntity
											.getArtist().get(5);
									if (sixEntity != null) {
										updateSingleData(mSixImage, mSixText,
												mSixBtn, sixEntity);
									} else {
										updateNoData(mSixImage, mSixText, mSixBtn);
									}
								}
							}
						}
					}
				}
			} else {
				// A null first artist blanks slot one and skips all the others, which stay blank
				// from the clearing above.
				updateNoData(mFirstImage, mFirstText, mFirstBtn);
			}
		}
	}

	/**
	 * Draws one artist: a rounded copy of the locally stored small avatar, the name, and a
	 * subscribe or cancel-subscribe button background chosen by isSub.
	 */
	private void updateSingleData(ImageView imageView, TextView textView,
			ImageButton imageButton, ArtistBaseEntity artistBaseEntity) {
		String thumbLocal = Helper.getThumbLocal(artistBaseEntity
				.getSmallAvatar());
		// No image is decoded when the local path is empty or is the DEFAULT_THUMB marker; the
		// slot is then left without a bitmap.
		if (!StringUtils.isEmpty(thumbLocal)
				&& !thumbLocal.equals("DEFAULT_THUMB")) {
			try {
				Bitmap bm = BitmapFactory.decodeFile(thumbLocal);
				Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bm,
						Config.ARTIST_IMAGE_CORNER);
				// The decoded original is recycled after rounding; only the rounded result is
				// cached and shown.
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
				// Rounded bitmaps are cached by local path in the artist recommend cache, which
				// onDestroy releases.
				BitmapManager.getInstance().getArtistRecommendCache()
						.put(thumbLocal, roundBitmap);
				imageView.setImageBitmap(roundBitmap);
			} catch (OutOfMemoryError e) {
				System.gc();
				System.gc();
				System.gc();
				imageView.setImageBitmap(null);
			}
		} else {
			imageView.setImageBitmap(null);
		}
		textView.setText(artistBaseEntity.getName());
		// The button is enabled in both states and only its background differs; the click handler
		// reads isSub again to choose unsubscribe (9) or subscribe (8).
		if (artistBaseEntity.isSub()) {
			imageButton.setEnabled(true);
			imageButton.setBackgroundResource(R.drawable.artist_detail_subscribe_cancel_btn);
		} else {
			imageButton.setEnabled(true);
			imageButton.setBackgroundResource(R.drawable.artist_detail_subscribe_btn_selector);
		}
	}

	/**
	 * Disabling the button keeps MyOnClickListener from being reached for a slot this page does
	 * not fill.
	 */
	private void updateNoData(ImageView imageView, TextView textView,
			ImageButton imageButton) {
		imageView.setImageBitmap(null);
		textView.setText("");
		imageButton.setEnabled(false);
	}

	/**
	 * Posts code i to mHandler for immediate handling, so service callbacks and reply parsing make
	 * their UI changes through mHandler's switch.
	 */
	public void sendToMessage(int i) {
		Message message = Message.obtain();
		message.what = i;
		mHandler.sendMessage(message);
	}

	/**
	 * Called after every click to turn off the transition animation for any activity started or
	 * finished by that click.
	 */
	public void activityStartAndEnd() {
		overridePendingTransition(0, 0);
	}

	/**
	 * Posts a subscribe/unsubscribe request for the given artist ids.
	 * 
	 * @param what
	 * @param list
	 */
	public void sendEditMsg(int what, List<String> list) {
		// what must be 8 (CREATE) or 9 (DELETE); mHandler casts obj to a list of strings, so list
		// must hold artist ids as strings.
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = list;
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The free-flow dialog is shown on each start whenever Helper.isNetChange returns false.
		if (!Helper.isNetChange(MySubscribeRecommendActivity.this)) {
			Helper.showFreeDialog(MySubscribeRecommendActivity.this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Exceptions from the analytics call are swallowed so the lifecycle carries on.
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
		// A free-flow status dialog held by Helper is closed when this screen pauses.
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
		// Ends the bind made in onCreate, releases the cache filled by updateSingleData, and
		// unbinds the drawables under the root view.
		unbindService(mMyServiceConnection);
		BitmapManager.releaseCache(BitmapManager.getInstance()
				.getArtistRecommendCache());
		Helper.unbindDrawables(findViewById(R.id.subrecommend_activity_view));
		System.gc();
	}

	/**
	 * One listener for every clickable view, dispatching by identity against the stored fields.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.equals(titleReturn)) {
				finish();
			} else if (v.equals(mNetworkTry)) {
				mHandler.sendEmptyMessageDelayed(51, 200L);
			} else if (v.equals(mNetworkSet)) {
				Intent intent = new Intent("android.settings.SETTINGS");
				startActivity(intent);
			} else if (v.equals(mFirstBtn)) {
				// A subscribed artist is unsubscribed with code 9, otherwise subscribed with code
				// 8, each time with a one-element list holding its id as a string.
				if (mBodyEntity.getArtist().get(0).isSub()) {
					int artistId = mBodyEntity.getArtist().get(0).getId();
					List<String> list = new ArrayList<String>();
					list.add(artistId + "");
					sendEditMsg(9, list);
				} else {
					int artistId = mBodyEntity.getArtist().get(0).getId();
					List<String> list = new ArrayList<String>();
					list.add(artistId + "");
					sendEditMsg(8, list);
				}
			} else if (v.equals(mSecondBtn)) {
				if (mBodyEntity.getArtist().get(1).isSub()) {
					int artistId = mBodyEntity.getArtist().get(1).getId();
					List<String> list = new ArrayList<String>();
					list.add(artistId + "");
					sendEditMsg(9, list);
				} else {
					int artistId = mBodyEntity.getArtist().get(1).getId();
					List<String> list = new ArrayList<String>();
					list.add(artistId + "");
					sendEditMsg(8, list);
				}
			} else if (v.equals(mThirdBtn)) {
				if (mBodyEntity.getArtist().get(2).isSub()) {
					int artistId = mBodyEntity.getArtist().get(2).getId();
					List<String> list = new ArrayList<String>();
					list.add(artistId + "");
					sendEditMsg(9, list);
				} else {
					int artistId = mBodyEntity.getArtist().get(2).getId();
					List<String> list = new ArrayList<String>();
					list.add(artistId + "");
					sendEditMsg(8, list);
				}
			} else if (v.equals(mFourBtn)) {
				if (mBodyEntity.getArtist().get(3).isSub()) {
					int artistId = mBodyEntity.getArtist().get(3).getId();
					List<String> list = new ArrayList<String>();
					list.add(artistId + "");
					sendEditMsg(9, list);
				} else {
					int artistId = mBodyEntity.getArtist().get(3).getId();
					List<String> list = new ArrayList<String>();
					list.add(artistId + "");
					sendEditMsg(8, list);
				}
			} else if (v.equals(mFiveBtn)) {
				if (mBodyEntity.getArtist().get(4).isSub()) {
					int artistId = mBodyEntity.getArtist().get(4).getId();
					List<String> list = new ArrayList<String>();
					list.add(artistId + "");
					sendEditMsg(9, list);
				} else {
					int artistId = mBodyEntity.getArtist().get(4).getId();
					List<String> list = new ArrayList<String>();
					list.add(artistId + "");
					sendEditMsg(8, list);
				}
			} else if (v.equals(mSixBtn)) {
				if (mBodyEntity.getArtist().get(5).isSub()) {
					int artistId = mBodyEntity.getArtist().get(5).getId();
					List<String> list = new ArrayList<String>();
					list.add(artistId + "");
					sendEditMsg(9, list);
				} else {
					int artistId = mBodyEntity.getArtist().get(5).getId();
					List<String> list = new ArrayList<String>();
					list.add(artistId + "");
					sendEditMsg(8, list);
				}
			} else if (v.equals(mOneKeyBtn)) {
				// Subscribes every unsubscribed artist on the page in one request. For example,
				// with six artists of whom two are subscribed, the list holds four ids; when all
				// are already subscribed, no request is sent.
				List<ArtistBaseEntity> artistList = mBodyEntity.getArtist();
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < artistList.size(); i++) {
					if (!artistList.get(i).isSub()) {
						list.add(artistList.get(i).getId() + "");
					}
				}
				if (list.size() > 0) {
					sendEditMsg(8, list);
				}
			} else if (v.equals(mChangeBtn)) {
				// Paging goes through case 5 after 200 ms.
				mHandler.sendEmptyMessageDelayed(5, 200L);
			} else if (v.equals(mAddArtistBtn)) {
				Intent intent = new Intent();
				intent.setClass(MySubscribeRecommendActivity.this,
						MySubscribeAddActivity.class);
				startActivity(intent);
			}
			// Runs for every click, including clicks that neither start nor finish an activity.
			activityStartAndEnd();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without repeat finishes the screen; HOME and MENU are consumed and do nothing; any
		// other key returns false without calling super.
		boolean ifDeal = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
			ifDeal = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
			ifDeal = true;
		}
		return ifDeal;
	}
}
