/*
 * Lists artists from a search request in a pull-to-load list, lets the user filter them by sex,
 * index and area through a wheel popup, and toggles a subscription per artist. All network work
 * goes through a bound service over Messengers: onServiceConnected registers mMessenger, the
 * service answers MSG_REGISTER_OK, and message 3 on mHandler then requests the first page. Replies
 * arrive in IncomingHandler, which parses the JSON, stores results in the DataManager singleton
 * and posts numbered messages to mHandler, which updates views and closes the shared loading
 * dialog. The filter codes and adapterBaseEntity are state shared between click handlers and those
 * messages, so subscribeArtist must set the entity before messages 8 and 4 read it.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.ui.adapter.MySubscribeAddAdapter;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.widget.ArrayWheelAdapter;
import wo.yinyuetai.widget.OnWheelChangedListener;
import wo.yinyuetai.widget.PullToLoadBase;
import wo.yinyuetai.widget.PullToLoadListView;
import wo.yinyuetai.widget.WheelView;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * 描述：全部艺人界面
 * 
 */
public class MySubscribeAddActivity extends Activity {

    /**
     * 筛选pickview布局
     */
    private View mPopPickView;
    /**
     * popPickWindow
     */
    private PopupWindow mPopPickWindow;
    /**
     * ProgressDialog
     */
    private ProgressDialog mLoadingDialog;
    /**
     * 错误码实体
     */
    private ErrorEntity mErrorEntity;
    /**
     * 错误码提示dialog
     */
    private YinyuetaiDialog mErrorDialog;
    /**
     * 点击item的y坐标
     */
    private int yToastLocation;
    /**
     * jsonStr
     */
    private String jsonStr;
    /**
     * editJsonStr
     */
    private String editJsonStr;
    /**
     * 艺人实体
     */
    private ArtistBaseEntity adapterBaseEntity;

    /**
     * titleImageview
     */
    private ImageView titleIV;
    /**
     * titleReturn
     */
    private ImageButton titleReturn;
    /**
     * titleSearch
     */
    private ImageButton titleSearch;
    /**
     * searchArtist
     */
    private ImageButton mSearchArtist;
    /**
     * listview
     */
    private PullToLoadListView mListView;
    /**
     * acturallistview
     */
    private ListView mActualListView;
    /**
     * noNetLayout
     */
    private RelativeLayout mNoNetLayout;
    /**
     * networkTry
     */
    private ImageView mNetworkTry;
    /**
     * networkSet
     */
    private ImageView mNetworkSet;

    /**
     * 确定/取消按钮
     */
    private ImageButton mDateCommit, mDateCancel;

    /**
     * adapter
     */
    private MySubscribeAddAdapter mSubscribeAddAdapter;

    /**
     * Stays null until onServiceConnected; the first request is only sent after the service
     * answers registration, which keeps that send from running before this is set.
     */
    private Messenger mService;
    /**
     * Reply channel handed to the service in the registration message; whatever the service sends
     * back is handled by IncomingHandler on the main thread.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * The same connection object must be given to unbindService in onDestroy, so it is kept as a
     * field rather than created at bind time.
     */
    private MyServiceConnection mMyServiceConnection = new MyServiceConnection();

    /**
     * Views and the loading dialog are built before binding, because the reply path through
     * IncomingHandler and mHandler touches mListView and mLoadingDialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mysubscribe_add_artist);
        initView();
        Intent mIntent = new Intent();
        mIntent.setClass(this, YinyuetaiService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running; the rest of the
        // start-up continues in MyServiceConnection.
        bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 初始化view
     */
    private void initView() {

        titleIV = (ImageView) findViewById(R.id.title_imageview);
        titleIV.setImageResource(R.drawable.title_mysubscribe_addartist);
        titleReturn = (ImageButton) findViewById(R.id.title_mymusic_btn);
        titleReturn.setBackgroundResource(R.drawable.back_btn_selector);
        titleReturn.setOnClickListener(new MyOnClickListener());
        titleSearch = (ImageButton) findViewById(R.id.title_search);
        titleSearch.setOnClickListener(new MyOnClickListener());

        mSearchArtist = (ImageButton) findViewById(R.id.mysubscribe_add_artist_search_btn);
        mSearchArtist.setOnClickListener(new MyOnClickListener());

        mSubscribeAddAdapter = new MySubscribeAddAdapter(this);
        mListView = (PullToLoadListView) findViewById(R.id.mysubscribe_add_artist_listView1);
        // Hidden until message 2 receives a non-empty page.
        mListView.setVisibility(View.GONE);
        mActualListView = (ListView) mListView.getRefreshableView();
        // The adapter goes on the inner ListView taken from the pull-to-load wrapper, and item
        // clicks are taken there too.
        mActualListView.setAdapter(mSubscribeAddAdapter);
        mActualListView.setOnItemClickListener(new MyOnItemListener());

        // A pull first checks connectivity; with a network, a negative scroll offset sends message
        // 5, which clears the data and reloads from offset 0 with the current filters, and any
        // other offset sends message 6, which asks for the page after the rows already shown.
        mListView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (mListView.getScrollY() < 0) {
                        sendToMessage(5);
                    } else {
                        sendToMessage(6);
                    }
                } else {
                    Helper.DisplayToastAgain(getResources().getString(R.string.no_network_state), Toast.LENGTH_SHORT, 1);
                    // No request goes out on this path, so no reply will end the pull; it is ended
                    // here.
                    mListView.onRefreshComplete();
                }
            }
        });

        mNoNetLayout = (RelativeLayout) findViewById(R.id.mysubscribe_add_artist_nonetwork_relativelayout);
        mNoNetLayout.setVisibility(View.GONE);
        mNetworkTry = (ImageView) findViewById(R.id.no_network_try);
        mNetworkTry.setOnClickListener(new MyOnClickListener());
        mNetworkSet = (ImageView) findViewById(R.id.no_network_setting);
        mNetworkSet.setOnClickListener(new MyOnClickListener());

        // The dialog is shown at once and then reused: later steps call show() again after
        // dismiss(). Back can cancel it, a touch outside cannot.
        mLoadingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.data_loading), true);
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setCanceledOnTouchOutside(false);

    }

    private class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // A 200 ms delay separates registration from the first page request made by
                // message 3.
                case YinyuetaiService.MSG_REGISTER_OK:
                    mHandler.sendEmptyMessageDelayed(3, 200);
                    break;
                case YinyuetaiService.MSG_LOAD_NET_DATA:
                    // msg.obj carries the raw response text; the literal "ERROR_CON" is treated as
                    // a failed request and shows the no-network layout through message 1.
                    jsonStr = (String) msg.obj;

                    if ("ERROR_CON".equals(jsonStr)) {
                        sendToMessage(1);
                    } else {
                        Gson gson = new Gson();

                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            // A reply with an "error_code" key is parsed into ErrorEntity and
                            // shown by message 12; any other reply is parsed as an artist page.
                            if (jsonObj.has("error_code")) {
                                mErrorEntity = gson.fromJson(jsonStr, ErrorEntity.class);
                                sendToMessage(12);
                            } else {
                                ArtistSubEntity artistSubEntity = gson.fromJson(jsonStr, ArtistSubEntity.class);
                                if (artistSubEntity != null) {
                                    // The page is stored in DataManager before message 2 is
                                    // posted, because message 2 reads it back from there rather
                                    // than from this message.
                                    DataManager.getInstance().setArtistSubEntity(artistSubEntity);
                                    try {
                                        // Asks the service to load the artists' pictures; the list
                                        // itself is refreshed by message 2 200 ms later.
                                        Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_SUBSCRIBE_PIC);
                                        msgs.arg2 = 26;
                                        mService.send(msgs);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                    mHandler.sendEmptyMessageDelayed(2, 200);
                                } else {
                                    // A null parse result is handled like a network failure.
                                    sendToMessage(1);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Text that is not valid JSON also ends in the no-network layout.
                            sendToMessage(1);
                        }
                    }

                    break;
                case YinyuetaiService.MSG_UPDATE_THUMB:
                    Message message = Message.obtain();
                    // A thumbnail update only redraws the list, 800 ms later; each update posts
                    // its own redraw.
                    message.what = 7;
                    mHandler.sendMessageDelayed(message, 800);
                    break;
                case YinyuetaiService.MSG_NETWORK_EXCEPTION:
                    sendToMessage(1);
                    break;
                case YinyuetaiService.MSG_NEW_MYPL:

                    break;
                case YinyuetaiService.MSG_ADDTO_MYPL:

                    break;
                // 403 opens the error dialog with the error that the service stored.
                case YinyuetaiService.MSG_ERROR_DISPLAY:
                    mErrorEntity = DataManager.getInstance().getErrorEntity();
                    // Nothing is shown when the service has stored no error.
                    if (mErrorEntity != null) {
                        sendToMessage(12);
                    }
                    break;
                case YinyuetaiService.MSG_GET_MYPL:
                    sendToMessage(15);
                    break;
                case YinyuetaiService.MSG_SUBSCRIBE_EDIT:
                    // Reply to the subscribe or unsubscribe request sent by message 8.
                    editJsonStr = (String) msg.obj;

                    if ("ERROR_CON".equals(editJsonStr)) {
                        // Unlike a failed list load, a failed edit leaves the list as it is and
                        // only shows a toast and closes the loading dialog.
                        Helper.DisplayToastAgain(getResources().getString(R.string.account_nonet), Toast.LENGTH_SHORT, 1);
                        mLoadingDialog.dismiss();
                        mLoadingDialog.cancel();
                    } else {
                        Gson gson = new Gson();
                        try {
                            JSONObject jsonObj = new JSONObject(editJsonStr);
                            if (jsonObj.has("error_code")) {
                                mErrorEntity = gson.fromJson(editJsonStr, ErrorEntity.class);
                                sendToMessage(12);
                            } else {
                                // optBoolean gives false when "success" is missing, so such a
                                // reply just closes the dialog. On success the server's "message"
                                // text goes to message 4 after 500 ms, and the local subscribe
                                // flag is flipped only then, after the server has answered.
                                if (jsonObj.optBoolean("success")) {

                                    Message msgSuccess = Message.obtain();
                                    msgSuccess.obj = jsonObj.optString("message");
                                    msgSuccess.what = 4;
                                    mHandler.sendMessageDelayed(msgSuccess, 500);

                                } else {
                                    mLoadingDialog.dismiss();
                                    mLoadingDialog.cancel();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Helper.DisplayToastAgain(getResources().getString(R.string.account_nonet), Toast.LENGTH_SHORT, 1);
                            mLoadingDialog.dismiss();
                            mLoadingDialog.cancel();
                        }

                    }
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Posts rather than calling directly, so the step runs after the message now being handled has
     * finished.
     */
    public void sendToMessage(int i) {
        Message message = Message.obtain();
        message.what = i;
        mHandler.sendMessage(message);
    }

    /**
     * Main-thread dispatcher for numbered steps: 1 no-network layout, 2 show stored page, 3 first
     * load, 4 apply a confirmed subscription change, 5 filtered reload, 6 next page, 7 redraw, 8
     * send subscription edit, 12 error dialog.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Swaps the list for the no-network layout and closes the loading dialog.
                    mNoNetLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mLoadingDialog.dismiss();
                    mLoadingDialog.cancel();
                    break;
                case 2:

                    mNoNetLayout.setVisibility(View.GONE);
                    ArtistSubEntity artistSubEntity = DataManager.getInstance().getArtistSubEntity();
                    // An empty page counts as no data and shows the no-network layout through
                    // message 1; message 2 is only posted after a non-null entity was stored.
                    if (artistSubEntity.getArtist().size() == 0) {
                        sendToMessage(1);
                    } else {
                        // Only the row count is passed to the adapter here; the artist data stays
                        // in DataManager.
                        mSubscribeAddAdapter.setCount(artistSubEntity.getArtist().size());
                        mSubscribeAddAdapter.notifyDataSetChanged();
                        mListView.setVisibility(View.VISIBLE);
                    }

                    // Both branches end the pull gesture and close the loading dialog.
                    mListView.onRefreshComplete();
                    mLoadingDialog.dismiss();
                    mLoadingDialog.cancel();
                    break;
                case 3:
                    mLoadingDialog.show();
                    try {
                        Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
                        // The second argument is the start offset (message 6 passes the row count
                        // there) and the third the page size of 20; the last three are area, sex
                        // and index codes, empty here, so the first load is unfiltered.
                        String url = UrlHelper.getSearchArtistUrl(Config.getAccess_token(), "0", "20", "", "", "", "");
                        LoadDataParam dataParam = new LoadDataParam(url, true, "GET");
                        msgs.obj = dataParam;
                        // Every request from this screen, including registration, carries arg2 set
                        // to 26.
                        msgs.arg2 = 26;
                        mService.send(msgs);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    Helper.DisplayToastNew((String) msg.obj, Toast.LENGTH_SHORT, 1);

                    // Precondition: adapterBaseEntity must still be in the stored list, found by
                    // equals; indexOf gives -1 otherwise and get(-1) throws.
                    ArtistBaseEntity artistEntity = DataManager.getInstance().getArtistSubEntity().getArtist()
                            .get(DataManager.getInstance().getArtistSubEntity().getArtist().indexOf(adapterBaseEntity));
                    // The flag and count move together: a subscribed artist with 10 subscribers
                    // becomes unsubscribed with 9, and an unsubscribed one with 10 becomes
                    // subscribed with 11.
                    if (artistEntity.isSub()) {
                        artistEntity.setSub(false);
                        artistEntity.setSubCount(artistEntity.getSubCount() - 1);
                    } else {
                        artistEntity.setSub(true);
                        artistEntity.setSubCount(artistEntity.getSubCount() + 1);
                    }
                    DataManager.getInstance().setChangeArtist(artistEntity);
                    mSubscribeAddAdapter.notifyDataSetChanged();
                    mLoadingDialog.dismiss();
                    mLoadingDialog.cancel();
                    break;
                case 5:
                    mLoadingDialog.show();
                    // The stored list is cleared before the request, so the reply builds a fresh
                    // list with the current filter codes.
                    DataManager.getInstance().clearArtistSubEntity();

                    try {
                        Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
                        String url = UrlHelper.getSearchArtistUrl(Config.getAccess_token(), "0", "20", "", mvareaStr, sexStr, indexStr);
                        LoadDataParam dataParam = new LoadDataParam(url, true, "GET");
                        msgs.obj = dataParam;
                        msgs.arg2 = 26;
                        mService.send(msgs);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    mLoadingDialog.show();
                    try {
                        Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
                        // The offset is the current row count: with 40 rows shown, the request
                        // asks for 20 rows starting at 40.
                        String url = UrlHelper.getSearchArtistUrl(Config.getAccess_token(), "" + mSubscribeAddAdapter.getCount(), "20", "", mvareaStr,
                                sexStr, indexStr);
                        LoadDataParam dataParam = new LoadDataParam(url, true, "GET");
                        msgs.obj = dataParam;
                        msgs.arg2 = 26;
                        mService.send(msgs);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    if (mSubscribeAddAdapter != null) {
                        mSubscribeAddAdapter.notifyDataSetChanged();
                    }
                    break;
                case 8:
                    mLoadingDialog.show();
                    // A subscribed artist gets a DELETE edit and any other a CREATE edit, each for
                    // a one-item id list sent as GET; the reply is handled under
                    // MSG_SUBSCRIBE_EDIT in IncomingHandler.
                    if (adapterBaseEntity.isSub()) {
                        List<String> delList = new ArrayList<String>();
                        delList.add("" + adapterBaseEntity.getId());
                        try {
                            Message msgs = Message.obtain(null, YinyuetaiService.MSG_SUBSCRIBE_EDIT);
                            LoadDataParam dataParam = new LoadDataParam(UrlHelper.getSubArtistUrl("DELETE", Config.getAccess_token(), delList), true,
                                    "GET");
                            msgs.obj = dataParam;
                            msgs.arg2 = 26;
                            mService.send(msgs);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                    } else {
                        List<String> addList = new ArrayList<String>();
                        addList.add("" + adapterBaseEntity.getId());
                        try {
                            Message msgs = Message.obtain(null, YinyuetaiService.MSG_SUBSCRIBE_EDIT);
                            LoadDataParam dataParam = new LoadDataParam(UrlHelper.getSubArtistUrl("CREATE", Config.getAccess_token(), addList), true,
                                    "GET");
                            msgs.obj = dataParam;
                            msgs.arg2 = 26;
                            mService.send(msgs);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case 12:
                    String errorCode = mErrorEntity.getError_code();
                    String displayMsg = mErrorEntity.getDisplay_message();
                    // Error code "20008" clears the activation status and shows a dialog that
                    // cannot be cancelled: its first button closes this screen, opens
                    // FreeFlowRelatedActivity and pauses downloads, and its second button closes
                    // the dialog and calls Helper.enterInit.
                    if (errorCode.equals("20008")) {
                        Config.setActivateStatus(false);
                        mErrorDialog = new YinyuetaiDialog(MySubscribeAddActivity.this, R.style.InputDialogStyle, getResources().getString(
                                R.string.playhistory_dialog_title), 0, getResources().getString(R.string.dialog_thisphone_nofreeflow),
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                        Intent intent = new Intent();
                                        intent.setClass(MySubscribeAddActivity.this, FreeFlowRelatedActivity.class);
                                        startActivity(intent);
                                        DataManager.getInstance().pauseDownload();
                                        mErrorDialog.dismiss();
                                        mErrorDialog.cancel();
                                    }
                                }, R.drawable.accountset_activate_btn_selector, new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        mErrorDialog.dismiss();
                                        mErrorDialog.cancel();
                                        Helper.enterInit(MySubscribeAddActivity.this);
                                    }
                                }, R.drawable.dialog_commit_gray_selector, View.VISIBLE);

                        mErrorDialog.setCancelable(false);
                        mErrorDialog.show();
                    } else {
                        // Any other code shows the server's display_message; both buttons only
                        // close the dialog, and View.GONE is passed where the other branch passes
                        // View.VISIBLE.
                        mErrorDialog = new YinyuetaiDialog(MySubscribeAddActivity.this, R.style.InputDialogStyle, getResources().getString(
                                R.string.playhistory_dialog_title), 0, displayMsg, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mErrorDialog.dismiss();
                                mErrorDialog.cancel();
                            }
                        }, R.drawable.dialog_commit_selector, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mErrorDialog.dismiss();
                                mErrorDialog.cancel();
                            }
                        }, R.drawable.dialog_cancel_selector, View.GONE);
                        mErrorDialog.show();
                    }
                    // Both branches end the pull gesture and close the loading dialog, so an error
                    // during a pull does not leave either open.
                    mListView.onRefreshComplete();
                    mLoadingDialog.dismiss();
                    mLoadingDialog.cancel();

                    break;
                default:
                    break;
            }
        };
    };

    /**
     * 关闭界面切换动画
     */
    public void activityStartAndEnd() {
        // Passing 0 for both animations removes the transition; MyOnClickListener calls this after
        // every click, including those that start no activity.
        overridePendingTransition(0, 0);
    }

    /**
     * 取消/订阅艺人
     */
    public void subscribeArtist(ArtistBaseEntity artistBaseEntity, int yLocation) {
        // adapterBaseEntity holds a single pending target: message 8 sends the edit for it and the
        // later message 4 applies the result to it, so it must be set before message 8 is posted.
        mLoadingDialog.show();
        yToastLocation = yLocation;
        adapterBaseEntity = artistBaseEntity;
        mHandler.sendEmptyMessage(8);
    }

    /** sexList */
    List<String> sexList = new ArrayList<String>();
    /** indexList */
    List<String> indexList = new ArrayList<String>();
    /** mvareaList */
    List<String> mvareaList = new ArrayList<String>();

    /**
     * Filter codes sent by message 5 and by the popup's commit button; an empty string means no
     * filter for that field.
     */
    private String sexStr = "";
    private String indexStr = "";
    private String mvareaStr = "";

    /**
     * show艺人筛选pickview
     */
    @SuppressWarnings("deprecation")
    private void showPickviewDialog() {
        // A new popup and new wheels are built on each open, and the three codes are reset with
        // them.
        mPopPickView = getLayoutInflater().inflate(R.layout.dialog_subscribe_popview, null);
        mPopPickWindow = new PopupWindow(mPopPickView, (int) getResources().getDimension(R.dimen.vrank_date_pop_width), (int) getResources()
                .getDimension(R.dimen.vrank_date_pop_height), true);
        // A background drawable is set so that the focusable, outside-touchable popup can be
        // dismissed by a touch outside it or by the back key.
        mPopPickWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopPickWindow.setFocusable(true);
        mPopPickWindow.setOutsideTouchable(true);
        mPopPickWindow.setAnimationStyle(R.style.AnimationDateUpDown);

        mPopPickWindow.update();
        // These are static fields on WheelView, so the values apply to every wheel in the process;
        // they are set before the wheels here are built.
        WheelView.TEXT_SIZE = getResources().getInteger(R.integer.subscribe_add_textsize);
        WheelView.ADDITIONAL_ITEM_HEIGHT = getResources().getInteger(R.integer.subscribe_add_item_height);
        Log.e("test", "TEXT_SIZE = " + getResources().getInteger(R.integer.subscribe_add_textsize));
        // The label lists are loaded on the first open and reused afterwards.
        if (sexList.size() == 0 || indexList.size() == 0 || mvareaList.size() == 0) {
            initList();
        }

        WheelView sexWheel = (WheelView) mPopPickView.findViewById(R.id.dialog_subscribe_sex);
        WheelView indexWheel = (WheelView) mPopPickView.findViewById(R.id.dialog_subscribe_index);
        WheelView mvareaWheel = (WheelView) mPopPickView.findViewById(R.id.dialog_subscribe_mvarea);

        // The wheels open on 全部, so the search codes start from no filter too.
        sexStr = indexStr = mvareaStr = "";
        sexWheel.setAdapter(new ArrayWheelAdapter<String>(sexList));
        sexWheel.setCurrentItem(0);
        sexWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The wheel index picks a label, and getSexStr turns it into the request code:
                // selecting "组合" sets sexStr to "Band".
                String str = sexList.get(newValue);
                sexStr = getSexStr(str);
                Log.e("test", "sexStr=" + sexStr);
            }
        });

        indexWheel.setAdapter(new ArrayWheelAdapter<String>(indexList));
        indexWheel.setCurrentItem(0);
        indexWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Index labels are sent unchanged, except "全部", which becomes "" for no filter,
                // and "其他", which becomes "Other".
                indexStr = indexList.get(newValue);

                if ("全部".equals(indexStr)) {
                    indexStr = "";
                } else if ("其他".equals(indexStr)) {
                    indexStr = "Other";
                }

                Log.e("test", "indexStr=" + indexStr);
            }
        });

        mvareaWheel.setAdapter(new ArrayWheelAdapter<String>(mvareaList));
        mvareaWheel.setCurrentItem(0);
        mvareaWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Same label-to-code step for the area wheel: selecting "港台" sets mvareaStr to
                // "HT".
                String str = mvareaList.get(newValue);
                mvareaStr = getMvAreaStr(str);
                Log.e("test", "mvareaStr=" + mvareaStr);
            }
        });

        mDateCommit = (ImageButton) mPopPickView.findViewById(R.id.pickview_subscribe_commit);
        mDateCommit.setOnClickListener(new MyOnClickListener());
        // The touch listener only swaps pressed images; the click listener does the action.
        mDateCommit.setOnTouchListener(new MyOnTouchLinstener());

        mDateCancel = (ImageButton) mPopPickView.findViewById(R.id.pickview_subscribe_cancel);
        mDateCancel.setOnClickListener(new MyOnClickListener());
        mDateCancel.setOnTouchListener(new MyOnTouchLinstener());

        // Anchored at the bottom of the window that holds titleIV.
        mPopPickWindow.showAtLocation(titleIV, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Appends every item of the three string arrays; the "singerArray" resource feeds mvareaList.
     */
    private void initList() {

        String str[] = getResources().getStringArray(R.array.sexArray);
        for (int i = 0; i < str.length; i++) {
            sexList.add(str[i]);
        }

        str = getResources().getStringArray(R.array.indexArray);
        for (int i = 0; i < str.length; i++) {
            indexList.add(str[i]);
        }

        str = getResources().getStringArray(R.array.singerArray);
        for (int i = 0; i < str.length; i++) {
            mvareaList.add(str[i]);
        }
    }

    /**
     * Labels without a code, such as "全部", give "", which the request treats as no filter.
     */
    private String getSexStr(String s) {
        if (s.equals("女")) {
            return "Female";
        } else if (s.equals("男")) {
            return "Male";
        } else if (s.equals("组合")) {
            return "Band";
        } else if (s.equals("其他")) {
            return "Other";
        } else {
            return "";
        }

    }

    /**
     * Maps area labels to request codes; an unknown label gives "" for no filter.
     */
    private String getMvAreaStr(String s) {
        if (s.equals("内地")) {
            return "ML";
        } else if (s.equals("港台")) {
            return "HT";
        } else if (s.equals("欧美")) {
            return "US";
        } else if (s.equals("韩国")) {
            return "KR";
        } else if (s.equals("日本")) {
            return "JP";
        } else if (s.equals("其他")) {
            return "Other";
        } else {
            return "";
        }
    }

    /**
     * Returning false lets the event go on, so the click listener still fires after the image
     * swap.
     */
    private class MyOnTouchLinstener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.pickview_subscribe_commit:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mDateCommit.setBackgroundResource(R.drawable.pickview_date_commit_sel);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mDateCommit.setBackgroundResource(R.drawable.pickview_date_commit);
                    }
                    break;
                case R.id.pickview_subscribe_cancel:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mDateCancel.setBackgroundResource(R.drawable.pickview_date_cancel_sel);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mDateCancel.setBackgroundResource(R.drawable.pickview_date_cancel);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * 描述：MyOnClickListener类
     */
    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Buttons are told apart by comparing the clicked view with the stored fields.
            if (v.equals(titleReturn)) {
                finish();
            } else if (v.equals(titleSearch)) {
                Intent intent = new Intent();
                intent.setClass(MySubscribeAddActivity.this, SearchActivity.class);
                intent.putExtra("searchtype", "search_type_artist");
                startActivity(intent);
            } else if (v.equals(mSearchArtist)) {
                showPickviewDialog();
            } else if (v.equals(mNetworkTry)) {
                // 重试按钮不做处理
            } else if (v.equals(mNetworkSet)) {
                // Opens the system settings screen by its action string.
                Intent intent = new Intent("android.settings.SETTINGS");
                startActivity(intent);
            } else if (v.equals(mDateCommit)) {
                // Commit runs the same filtered reload as message 5 (clear the stored list,
                // request offset 0 with the three codes), then closes the popup and moves the list
                // selection to position 1.
                mLoadingDialog.show();
                DataManager.getInstance().clearArtistSubEntity();

                try {
                    Message msgs = Message.obtain(null, YinyuetaiService.MSG_LOAD_NET_DATA);
                    String url = UrlHelper.getSearchArtistUrl(Config.getAccess_token(), "0", "20", "", mvareaStr, sexStr, indexStr);
                    LoadDataParam dataParam = new LoadDataParam(url, true, "GET");
                    msgs.obj = dataParam;
                    msgs.arg2 = 26;
                    mService.send(msgs);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mPopPickWindow.dismiss();
                mActualListView.setSelection(1);
            } else if (v.equals(mDateCancel)) {
                mPopPickWindow.dismiss();
            }

            activityStartAndEnd();
        }
    }

    /**
     * 描述：列表item点击事件
     */
    private class MyOnItemListener implements AdapterView.OnItemClickListener {
        /**
         * onItemClick
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position is lowered by one before indexing the stored artists, so list position
            // 3 opens artist 2; its id is passed as the "artistId" string extra.
            ArtistBaseEntity artistBaseEntity = DataManager.getInstance()
                    .getArtistSubEntity().getArtist().get(position - 1);
            String artistDetailId = "" + artistBaseEntity.getId();
            Intent intent = new Intent();
            intent.setClass(MySubscribeAddActivity.this, ArtistDetailActivity.class);
            intent.putExtra("artistId", artistDetailId);
            startActivity(intent);
        }
    }

    /**
     * 描述：ServiceConnection事件
     */
    private class MyServiceConnection implements ServiceConnection {
        /**
         * onServiceConnected
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Registers mMessenger as replyTo; the service's MSG_REGISTER_OK answer is what
                // starts the first page load.
                mService = new Messenger(service);
                Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                msg.arg2 = 26;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * onServiceDisconnected
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Losing the service shows the no-network layout.
            sendToMessage(1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When Helper.isNetChange returns false, Helper.showFreeDialog is called on each start.
        if (!Helper.isNetChange(this)) {
            Helper.showFreeDialog(this);
        }
        // The list is redrawn 200 ms after every start, including returns from other screens.
        mHandler.sendEmptyMessageDelayed(7, 200);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Exceptions from the analytics agent are swallowed, so they cannot break the
            // lifecycle call.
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
        // The dialog is held in Helper; when one exists it is dismissed and cancelled on every
        // pause.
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
        // Unbinds with the same connection used in onCreate, releases the artist-add bitmap cache
        // and clears the stored list, so the next open starts empty.
        unbindService(mMyServiceConnection);
        BitmapManager.releaseCache(BitmapManager.getInstance().getArtistAddCache());
        unbindDrawables(findViewById(R.id.about_activity_view));
        DataManager.getInstance().clearArtistSubEntity();
        System.gc();
    }

    /**
     * Walks the tree depth first, detaching each background's callback before removing a group's
     * children; an exception while reading a background stops that branch.
     */
    private void unbindDrawables(View view) {

        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back without repeat closes the screen; held-down repeats fall through and return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }

        // Home and Menu are consumed and do nothing here.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return false;
    }

}
