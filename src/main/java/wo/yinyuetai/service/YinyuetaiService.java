/*
 * Runs a bound background service that takes requests from app screens through a Messenger and
 * does network, account, collection, play-history and video-download work on AsyncTasks or plain
 * threads. Each request carries a client key in arg2. Results go back to the Messenger stored
 * under that key, which the client registered first with MSG_REGISTER_CLIENT. Downloads are
 * arranged by startDownload: it pauses every other running entry, then starts a new
 * VideoDownloadTask after a short delay on mHandler, which also redraws the download notification.
 * Shared data lives in the DataManager singleton, which is loaded when the service is created and
 * cleared when it is destroyed.
 */
package wo.yinyuetai.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Proxy;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

import wo.yinyuetai.data.CodeEntity;
import wo.yinyuetai.data.DownloadMvEntity;
import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.LoadDataParam;
import wo.yinyuetai.data.LoadModel;
import wo.yinyuetai.data.MsgEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.PlayTimeEntity;
import wo.yinyuetai.data.PlayTimeParam;
import wo.yinyuetai.data.ProStatusEntity;
import wo.yinyuetai.data.RecommendEntity;
import wo.yinyuetai.data.RegisterParam;
import wo.yinyuetai.data.TokenEntity;
import wo.yinyuetai.data.UpdateEntity;
import wo.yinyuetai.data.UserEntity;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.download.PosterLoadTask;
import wo.yinyuetai.download.ThumbLoadTask;
import wo.yinyuetai.download.VideoDownloadTask;
import wo.yinyuetai.network.CustomHttpClient;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.receiver.NetReceiver;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.LogUtil;
import wo.yinyuetai.utils.StringUtils;

public class YinyuetaiService extends Service {
    static final String TAG = "YinyuetaiService";

    /**
     * These codes are used both as request codes from clients and as reply codes sent back, so for
     * example a client that sends MSG_ADD_MVC also gets MSG_ADD_MVC as the answer. Every value
     * must stay unique across both handlers.
     */
    public static final int MSG_REGISTER_CLIENT = 1; // 注册客户端
    public static final int MSG_REGISTER_OK = 2; // 注册成功
    public static final int MSG_GET_CONTENT = 3; // 获取内容
    public static final int MSG_LOAD_NET_DATA = 200; // 获取内容
    public static final int MSG_SET_CONTENT = 4; // 放回内容
    public static final int MSG_UPDATE_THUMB = 5; // 更新内容
    public static final int MSG_UPDATE_CONTENT = 8; // 更新内容
    public static final int MSG_SET_PERIODS = 6; // 周期榜封面
    public static final int MSG_INIT_KEYS = 7; // 更新热点词
    public static final int MSG_REGISTER_USER = 9; // 注册用户
    public static final int MSG_ADD_MVC = 10; // 增加MV收藏
    public static final int MSG_DEL_MVC = 11; // 删除MV收藏
    public static final int MSG_DETAIL_YLISTC = 30; // 增加自定义视频收藏
    public static final int MSG_DEL_YLISTC = 31; // 删除自定义视频收藏
    public static final int MSG_ADD_MVD = 20; // 增加MV下载
    public static final int MSG_DEL_MVD = 21; // 删除MV下载
    public static final int MSG_PAUSE_MVD = 22; // 暂停下载
    public static final int MSG_START_MVD = 23; // 开始下载
    public static final int MSG_UPDATE_MVD = 25; // 更新MVd显示状态
    public static final int MSG_ADD_PLAYHIS = 40; // 增加playhis
    public static final int MSG_DEL_PLAYHIS = 41; // 删除playhis
    public static final int MSG_DELALL_PLAYHIS = 42; // 删除所有playhis
    public static final int MSG_ERROR_DISPLAY = 403;
    public static final int MSG_NETWORK_EXCEPTION = 404; // 网络异常
    public static final int MSG_NEW_MYPL = 50; // 新建我的播列表
    public static final int MSG_DEL_MYPL = 51; // 删除我的播列表
    public static final int MSG_ADDTO_MYPL = 52; // 添加到我的播列表
    public static final int MSG_GET_MYPL = 55; // 获取myplc
    public static final int MSG_EDIT_MYPLDETAIL = 60; // 编辑我的播列表详情
    public static final int MSG_DEL_MYPLDETAIL = 61; // 删除我的播列表详情
    public static final int MSG_LOAD_SUBSCRIBE_PIC = 202; // 更新订阅图片
    public static final int MSG_SUBSCRIBE_EDIT = 201; // 订阅编辑
    public static final int MSG_GET_CODE = 80; // 获取验证码
    public static final int MSG_CODE_UPDATE = 81; // 更新等待时间
    public static final int MSG_CODE_FINISH = 82; // 返回状态
    public static final int MSG_PRO_SUBSCRIBE = 83; // 订阅
    public static final int MSG_IS_FREETRAFFIC = 84; // 是否免流量
    public static final int MSG_REGISTER_POINT = 90;
    public static final int MSG_ACCOUNT_USER = 91; // 登陆
    public static final int MSG_ACCOUNT_POINT = 92;

    public static final int MSG_GET_VIDEO_DOWN = 85; // 获取下载mv
    public static final int MSG_GET_VIDEO_SHOW = 86; // 获取视频信息
    public static final int MSG_DELAY_DOWNLOAD = 521; // 延迟下载
    public static final int MSG_PLAY_MV_TIME = 522; // 播放时间
    public static final int MSG_LOAD_APK = 203; // 更新apk
    public static final int MSG_NOTIFICATION_DOWNLOAD = 588; // 下载刷新

    /**
     * Holds whichever Messenger sendMsgToClient looked up most recently. It is overwritten on
     * every send, so its value means nothing between calls.
     */
    private Messenger mClient;// 客户端

    /**
     * Keyed by the arg2 code a client sent with MSG_REGISTER_CLIENT. Registering again under the
     * same key replaces the earlier Messenger, and nothing in this class removes entries.
     */
    private Map<Integer, Messenger> mClientMap = new HashMap<Integer, Messenger>();

    private NetReceiver mNetReceiver;
    private InitDataTask mInitDataTask;
    /**
     * An entry is added when the delayed MSG_DELAY_DOWNLOAD message fires, and removed by
     * cancleDownloadTask. A non-null lookup is how a delete request tells that a video is still
     * downloading.
     */
    private Map<String, VideoDownloadTask> mVideoDownloadMap = new HashMap<String, VideoDownloadTask>();// 下载Task Map

    /**
     * A Handler built with no Looper argument binds to the thread that constructs the service,
     * which is the main thread. Client requests are therefore handled one at a time there, and
     * every slow step is passed on to a task or thread.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler());

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the binder of this same Messenger, so all clients share one
        // IncomingHandler and one mClientMap.
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initData runs on a background thread so that service creation does not block the main
        // thread.
        mInitDataTask = new InitDataTask();
        mInitDataTask.execute(0);
    }

    @Override
    public void onDestroy() {
        if (mInitDataTask != null) {
            // cancel(true) interrupts initData if it is still running. DataManager's cached data
            // is then cleared before the service goes away.
            mInitDataTask.cancel(true);
            mInitDataTask = null;
        }

        if (DataManager.getInstance() != null) {
            DataManager.getInstance().clear();
        }
        super.onDestroy();
    }

    public Messenger getMessenger() {
        return mMessenger;
    }

    /**
     * Posts a code and a string argument to mHandler so the work runs on the main thread. Only
     * MSG_DELAY_DOWNLOAD and MSG_NOTIFICATION_DOWNLOAD do anything there; for example, sending
     * MSG_NOTIFICATION_DOWNLOAD with a video id redraws that video's progress in the notification.
     */
    public void sendNotificationMsg(int notificationMsg, String params) {
        Message msg = Message.obtain();
        msg.what = notificationMsg;
        msg.obj = params;
        mHandler.sendMessage(msg);
    }

    /**
     * Handles service-internal codes on the main thread. It is separate from IncomingHandler, so a
     * client that sends 521 or 588 reaches IncomingHandler's default branch, not this code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELAY_DOWNLOAD: {
                    // obj is the video id. startDownload has already cancelled and unmapped any
                    // older task for this id, so the put below only ever adds a fresh entry.
                    String videoId = (String) msg.obj;
                    VideoDownloadTask mVideoDownloadTask = new VideoDownloadTask(videoId, YinyuetaiService.this);
                    mVideoDownloadMap.put(videoId, mVideoDownloadTask);// 保存videoId
                    // Rebuilds the RemoteViews and PendingIntent before the task can post
                    // progress, so each download starts from a blank layout with the running icon.
                    initNotification();
                    // 下载在线程池里跑，不挡住暂停、删除等数据库任务
                    mVideoDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                    break;
                }
                case MSG_NOTIFICATION_DOWNLOAD: {
                    String downloadVideoId = (String) msg.obj;
                    // Copying the references into a new list lets the search and the index below
                    // work on one fixed snapshot, even if the shared list changes meanwhile.
                    List<DownloadMvEntity> mDownloadList = new ArrayList<DownloadMvEntity>();
                    // 每次刷新时,先取下载列表
                    mDownloadList.addAll(DataManager.getInstance().getDownloadList());
                    int length = mDownloadList.size();
                    // No downloads remain, so every notification of the app is removed and nothing
                    // is drawn.
                    if (0 == length) {
                        cancelNotification();
                        return;
                    }

                    // position stays 0 when no entry matches the id, so an unknown id redraws the
                    // first entry in the list. Entries whose id is null are skipped.
                    int position = 0;
                    for (int i = 0; i < length; i++) {
                        DownloadMvEntity mDownloadMv = mDownloadList.get(i);
                        // 找到要刷新的视频在下载列表中的位置
                        if (null != mDownloadMv.getVideoEntity().getId()
                                && downloadVideoId.equals(mDownloadMv.getVideoEntity().getId())) {
                            position = i;
                            break;
                        }
                    }

                    DownloadMvEntity mDownloadMv = mDownloadList.get(position);
                    long current = mDownloadMv.getCurPos();
                    long max = mDownloadMv.getVideoSize();
                    // An unknown size falls back to 0 of 100 and avoids dividing by zero below. A
                    // normal case: curPos 5,000,000 of 20,000,000 gives 100*5,000,000/20,000,000 =
                    // 25%.
                    if (max <= 0) {
                        max = 100;
                        current = 0;
                    }

                    // Concatenating with "" turns a null title into the text "null" instead of
                    // throwing.
                    view.setTextViewText(R.id.notification_title, "" + mDownloadMv.getVideoEntity().getTitle());
                    view.setViewVisibility(R.id.notification_title, View.VISIBLE);
                    view.setProgressBar(R.id.notification_pb, (int) max, (int) current, false);
                    view.setViewVisibility(R.id.notification_pb, View.VISIBLE);
                    view.setTextViewText(R.id.notification_speed_progress, "" + (int) (100 * current / max) + "%");
                    view.setViewVisibility(R.id.notification_speed_progress, View.VISIBLE);
                    view.setTextViewText(R.id.notification_speed_tv, mDownloadMv.getSpeed() + " kb/s");
                    view.setViewVisibility(R.id.notification_speed_tv, View.VISIBLE);
                    // Each refresh resets the layout to progress mode and hides any "done" or
                    // "paused" text left from an earlier state of the same RemoteViews.
                    view.setViewVisibility(R.id.notification_downsuccess_tv, View.GONE);

                    int loadstatus = mDownloadMv.getLoadStatus();
                    // Status 3 swaps the progress slot for the finish time and shows the
                    // completion text instead of the bar and speed.
                    if (3 == loadstatus) {// 下载成功
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                        String date = formatter.format(curDate);
                        view.setTextViewText(R.id.notification_speed_progress, date);
                        view.setViewVisibility(R.id.notification_pb, View.GONE);
                        view.setViewVisibility(R.id.notification_speed_tv, View.GONE);
                        view.setViewVisibility(R.id.notification_downsuccess_tv, View.VISIBLE);
                        view.setTextViewText(R.id.notification_downsuccess_tv, "下载完成！");
                        view.setTextColor(R.id.notification_downsuccess_tv, getResources().getColor(R.color.white));
                    }

                    notification.icon = R.drawable.notification_download_run;
                    notification.contentView = view;
                    notification.contentIntent = pIntent;
                    // All download notifications share id 0, so each call replaces the previous
                    // one and only one download is ever shown.
                    manager.notify(0, notification);

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 加载数据任务(包含同步开始收藏)
     */
    private class LoadDataTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Holds a clone of the caller's ParamModel, made in start, so the caller can reuse its
         * object after sending the request.
         */
        private ParamModel mLoadDataTaskParam;
        private int msgClient;
        private boolean update;

        /**
         * If clone throws, the field keeps its previous value, which is null for a new task.
         * update is true only for MSG_UPDATE_CONTENT and changes how failures are reported.
         * execute() uses AsyncTask's serial executor, so this task queues behind the other
         * execute()-started tasks.
         */
        public void start(ParamModel mParam, int msgClient, boolean update) {
            this.msgClient = msgClient;

            try {
                mLoadDataTaskParam = (ParamModel) mParam.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            this.update = update;
            execute(0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            // Thumbnails are requested after every outcome, failures included, and results go to
            // the same client that asked for the data.
            loadThumbs(Config.THUMB_LOADING_NUMBER, msgClient);
            switch (flag) {
                case 0:
                    sendMsgToClient(MSG_SET_CONTENT, null, msgClient);
                    // Only client key 1 refreshes the poster. get(0) needs the recommend list to
                    // hold at least one entry by now. Old poster files are deleted before the new
                    // poster load starts.
                    if (msgClient == 1) {
                        RecommendEntity recommendEntity = DataManager.getInstance().getRecommendList().get(0);
                        Helper.DelPoster(DataManager.getInstance().getPosterPicList());
                        new PosterLoadTask().start(YinyuetaiService.this, recommendEntity.getPosterPic());
                    }
                    break;
                case 1:
                    sendMsgToClient(MSG_SET_PERIODS, null, msgClient);
                    break;
                case 2:
                    sendMsgToClient(MSG_INIT_KEYS, null, msgClient);
                    break;
                case 3:
                    new SyncMvcTask().start(mLoadDataTaskParam);
                    break;
                case 4:
                    new SyncPlcTask().start(mLoadDataTaskParam);
                    break;
                case 5:
                    new SyncMyplTask().start(mLoadDataTaskParam, msgClient, MSG_SET_CONTENT);
                    break;
                case -1:
                    // For a refresh, every failure is reported as MSG_ERROR_DISPLAY. A first load
                    // sends MSG_ERROR_DISPLAY only when DataManager recorded an error entity, and
                    // MSG_NETWORK_EXCEPTION otherwise.
                    if (update) {
                        sendMsgToClient(MSG_ERROR_DISPLAY, null, msgClient);
                    } else {
                        ErrorEntity mErrorEntity = DataManager.getInstance().getErrorEntity();
                        if (mErrorEntity != null) {
                            sendMsgToClient(MSG_ERROR_DISPLAY, null, msgClient);
                        } else {
                            sendMsgToClient(MSG_NETWORK_EXCEPTION, null, msgClient);
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int flag = -1;
            // For client keys 9, 11 and 8 a successful fetch always maps to 0 (MSG_SET_CONTENT),
            // whatever the category.
            if (msgClient == 9) {
                if (DataManager.getInstance().getIntenetData(mLoadDataTaskParam)) {
                    flag = 0;
                }
            } else if (msgClient == 11) {
                if (DataManager.getInstance().getIntenetData(mLoadDataTaskParam)) {
                    flag = 0;
                }
            } else if (msgClient == 8) {
                if (DataManager.getInstance().getIntenetData(mLoadDataTaskParam)) {
                    flag = 0;
                }
            } else if (msgClient == 14
                    && DataManager.getInstance().getYplDetailMap().containsKey(mLoadDataTaskParam.getKeyword())) {
                flag = 0;
            } else {
                // For other clients the category picks the reply: "/vchart/period.json?" gives 1
                // (MSG_SET_PERIODS), the two area lists and "/search/top_keyword.json?" give 2
                // (MSG_INIT_KEYS), and anything else gives 0. A failed fetch on any path leaves
                // -1.
                String category = mLoadDataTaskParam.getCategory();
                if (DataManager.getInstance().getIntenetData(mLoadDataTaskParam)) {
                    if ("/vchart/period.json?".equals(category)) {
                        flag = 1;
                    } else if ("/video/get_mv_areas.json?".equals(category)
                            || "/vchart/get_vchart_areas.json?".equals(category)
                            || "/search/top_keyword.json?".equals(category)) {
                        flag = 2;
                    } else {
                        flag = 0;
                    }
                }
            }
            return flag;
        }
    }

    /**
     * 获取验证码,服务端操作
     */
    private class GetCodeTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * strUrl is passed unchanged to DataManager.getCode; msgClient receives the countdown
         * ticks and the final status.
         */
        private String strUrl;
        private int msgClient;
        private CodeEntity mCodeEntity;

        /**
         * With the serial executor, the countdown of up to 61 seconds would hold up every other
         * execute()-started task behind it.
         */
        public void start(String strUrl, int msgClient) {
            this.strUrl = strUrl;
            this.msgClient = msgClient;
            // 倒计时在线程池里跑，不挡住提交等其他任务
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Each tick sends the remaining seconds as an Integer in obj.
            sendMsgToClient(MSG_CODE_UPDATE, values[0], msgClient);
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            switch (flag) {
                case 0:
                    sendMsgToClient(MSG_CODE_FINISH, null, msgClient);
                    break;
                case 1:
                    sendMsgToClient(MSG_ERROR_DISPLAY, null, msgClient);
                    break;
                case -1:
                    sendMsgToClient(MSG_NETWORK_EXCEPTION, null, msgClient);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int flag = -1;

            mCodeEntity = DataManager.getInstance().getCode(strUrl);
            // A null code entity becomes 1 (MSG_ERROR_DISPLAY) when the server returned an error
            // entity, and stays -1 (MSG_NETWORK_EXCEPTION) otherwise.
            if (mCodeEntity == null) {
                ErrorEntity mErrorEntity = DataManager.getInstance().getErrorEntity();
                if (mErrorEntity != null) {
                    flag = 1;
                }
            } else {
                // The wait is capped at 60. An interval of 90 becomes 60 and publishes 60, 59 … 0,
                // which is 61 ticks about one second apart; an interval of 5 publishes 5 down to
                // 0.
                int limitTime = mCodeEntity.getActionInterval();
                if (limitTime > 60) {
                    limitTime = 60;
                }
                // 每秒通知一次剩余等待时间
                while (limitTime >= 0) {
                    try {
                        publishProgress(limitTime);
                        Thread.sleep(1000);
                        limitTime--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                flag = 0;
            }
            return flag;
        }
    }

    /**
     * 获取视频信息,服务端操作
     */
    private class GetVideoTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * msgCode selects the endpoint and is also the reply code; mVideo is filled in the
         * background and read in onPostExecute.
         */
        private int msgClient;
        private int msgCode;
        private String videoId;
        private VideoEntity mVideo;

        public void start(String videoId, int msgCode, int msgClient) {
            this.videoId = videoId;
            this.msgCode = msgCode;
            this.msgClient = msgClient;
            execute(0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            switch (flag) {
                case 0:
                    // The reply reuses the request code, so a client gets MSG_GET_VIDEO_DOWN or
                    // MSG_GET_VIDEO_SHOW back with the VideoEntity in obj.
                    sendMsgToClient(msgCode, mVideo, msgClient);
                    break;
                case 1:
                    sendMsgToClient(MSG_ERROR_DISPLAY, null, msgClient);
                    break;
                case -1:
                    sendMsgToClient(MSG_NETWORK_EXCEPTION, null, msgClient);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int flag = -1;
            String url = "";
            switch (msgCode) {
                case MSG_GET_VIDEO_DOWN:
                    String previousVideoId = "";
                    // If the id contains 'd' or 'u' anywhere, its last character is dropped for
                    // the download endpoint: "12345d" becomes "12345", and "12345" is used as is.
                    if (videoId.contains("d") || videoId.contains("u")) {
                        previousVideoId = videoId.substring(0, videoId.length() - 1);
                    } else {
                        previousVideoId = videoId;
                    }
                    url = UrlHelper.getVideoUrl(previousVideoId, "/download/video.json?");
                    break;
                case MSG_GET_VIDEO_SHOW:
                    // The show endpoint always gets the full id, with no stripping.
                    url = UrlHelper.getVideoUrl(videoId, "/video/show.json?");
                    break;
                // Other codes leave url empty; IncomingHandler only ever passes the two codes
                // above.
                default:
                    break;
            }
            mVideo = DataManager.getInstance().getVideo(url, msgCode);
            if (mVideo == null) {// 返回null,要么是有错误码,要么是网络异常
                ErrorEntity mErrorEntity = DataManager.getInstance().getErrorEntity();
                if (mErrorEntity != null) {
                    flag = 1;
                }
            } else {
                flag = 0;
            }
            return flag;
        }
    }

    /**
     * 判断是否免流量,服务端操作
     */
    private class IsFreeTraffic extends AsyncTask<Integer, Integer, Integer> {
        /**
         * The client that receives MSG_IS_FREETRAFFIC or the error reply.
         */
        private int msgClient;

        public void start(int msgClient) {
            this.msgClient = msgClient;
            execute(0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            switch (flag) {
                case 0:
                    sendMsgToClient(MSG_IS_FREETRAFFIC, null, msgClient);
                    break;
                case 1:
                    sendMsgToClient(MSG_ERROR_DISPLAY, null, msgClient);
                    break;
                case -1:
                    sendMsgToClient(MSG_NETWORK_EXCEPTION, null, msgClient);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int flag = -1;
            // A fresh ParamModel for the network endpoint is built each time. A true result counts
            // as success, and the client gets no data in obj.
            boolean isFreeTraffic = DataManager.getInstance().getIntenetData(
                    new ParamModel("/operators/network.json?"));
            if (isFreeTraffic) {
                flag = 0;
            } else {
                // false together with an error entity means a server-side error (1); false with no
                // entity means a network failure (-1).
                ErrorEntity mErrorEntity = DataManager.getInstance().getErrorEntity();
                if (mErrorEntity != null) {
                    flag = 1;
                }
            }
            return flag;
        }
    }

    /**
     * 获取myplc
     */
    private class GetMyplTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Unlike LoadDataTask, the caller's ParamModel is kept without a clone, so later changes
         * by the caller to that same object are seen here.
         */
        private ParamModel mGetMyplTaskParam;
        private int msgClient;

        public void start(ParamModel mParam, int msgClient) {
            this.mGetMyplTaskParam = mParam;
            this.msgClient = msgClient;
            execute(0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            switch (flag) {
                case 0:
                    sendMsgToClient(MSG_GET_MYPL, null, msgClient);
                    break;
                case 1:
                    new SyncMyplTask().start(mGetMyplTaskParam, msgClient, MSG_GET_MYPL);
                    break;
                case -1:
                    sendMsgToClient(MSG_NETWORK_EXCEPTION, null, msgClient);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int flag = -1;
            // Success replies with MSG_GET_MYPL; failure stays -1 and becomes
            // MSG_NETWORK_EXCEPTION.
            if (DataManager.getInstance().getIntenetData(mGetMyplTaskParam)) {
                flag = 0;
            }
            return flag;
        }
    }

    /**
     * 更新apk
     */
    private class DoUpdateTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * fileSize and curPos are written by loadApk on the worker thread and read by
         * onProgressUpdate on the main thread to draw the bar.
         */
        private UpdateEntity update;
        private File apk;
        private int fileSize = 0;
        private int curPos = 0;
        private boolean mIsLoading;

        public void start(UpdateEntity update) {
            this.update = update;
            execute(0);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // The update notification objects are created here, before any progress is published,
            // because onProgressUpdate and onPostExecute use them directly.
            initUpdateNotification();
            apk = loadApk(update.getNewAppUrl());
            // A null file maps to -1, and onPostExecute then neither marks completion nor starts
            // the installer.
            int flag = apk != null ? 0 : -1;
            return flag;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only value 1 redraws. The publishProgress(0) sent when the connection opens draws
            // nothing. Example: curPos 2,500,000 of fileSize 5,000,000 shows 50%.
            switch (values[0]) {
                case 1:
                    updateView.setTextViewText(R.id.notification_title, "新版本" + update.getNewVersion());
                    updateView.setViewVisibility(R.id.notification_title, View.VISIBLE);
                    updateView.setProgressBar(R.id.notification_pb, fileSize, curPos, false);
                    updateView.setViewVisibility(R.id.notification_pb, View.VISIBLE);
                    updateView.setTextViewText(R.id.notification_speed_progress, curPos * 100 / fileSize + "%");
                    updateView.setViewVisibility(R.id.notification_speed_progress, View.VISIBLE);
                    updateView.setViewVisibility(R.id.notification_speed_tv, View.GONE);
                    updateView.setViewVisibility(R.id.notification_downsuccess_tv, View.GONE);

                    updateNotification.icon = R.drawable.notification_download_run;
                    updateNotification.contentView = updateView;
                    updateNotification.contentIntent = updatePIntent;
                    // Id 1 keeps the update notification apart from the download notification
                    // under id 0; both are posted through the same NotificationManager service.
                    updateManager.notify(1, updateNotification);
                    break;

                default:
                    break;
            }
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            switch (flag) {
                case 0:
                    // On success the bar and speed are replaced by the finish time and the
                    // completion text before the installer opens.
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                    String date = formatter.format(curDate);
                    updateView.setTextViewText(R.id.notification_speed_progress, date);
                    updateView.setViewVisibility(R.id.notification_pb, View.GONE);
                    updateView.setViewVisibility(R.id.notification_speed_tv, View.GONE);
                    updateView.setViewVisibility(R.id.notification_downsuccess_tv, View.VISIBLE);
                    updateView.setTextViewText(R.id.notification_downsuccess_tv, "下载完成！");
                    updateView.setTextColor(R.id.notification_downsuccess_tv, getResources().getColor(R.color.white));
                    updateNotification.icon = R.drawable.notification_download_run;
                    updateNotification.contentView = updateView;
                    updateNotification.contentIntent = updatePIntent;
                    updateManager.notify(1, updateNotification);

                    // Runs after the notification update, so the completed state is already posted
                    // when the installer activity appears.
                    installApk(apk);
                    break;
                default:
                    break;
            }
        }

        private void installApk(File file) {
            // The new-version flag is cleared before the installer is launched.
            Config.newVersionFlag = false;
            Intent openApkFile = new Intent();
            openApkFile.setAction(Intent.ACTION_VIEW);
            openApkFile.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-Activity
            // context such as this Service.
            openApkFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(openApkFile);

        }

        private File loadApk(String downloadUrl) {
            File tmpFile = null;
            HttpURLConnection httpconn = null;
            BufferedInputStream in = null;
            FileOutputStream out = null;
            InputStream is = null;
            try {
                // Creates the target directory, with any missing parents, before the file is
                // opened.
                File dirFile = new File(Config.APK_LOAD_PATH);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                if (downloadUrl != null && !downloadUrl.trim().equals("")) {
                    // The file name is the last path segment of the URL, so ".../pkg/app-2.apk" is
                    // saved as "app-2.apk" under APK_LOAD_PATH. Any existing file with that name
                    // is deleted first.
                    String[] getName = downloadUrl.split("/");
                    String apkName = getName[getName.length - 1];
                    File previousFile = new File(Config.APK_LOAD_PATH + apkName);
                    if (previousFile.exists()) {
                        previousFile.delete();
                    }

                    tmpFile = new File(Config.APK_LOAD_PATH + apkName);
                    URL url = new URL(downloadUrl);

                    // On a network that is neither Wi-Fi nor none, the connection goes through the
                    // system default proxy when a host is set; otherwise it connects directly.
                    String nettype = DeviceInfoUtils.getAs();
                    if (!nettype.equals(Constants.NETWORK_TYPE_WIFI) && !nettype.equals(Constants.NETWORK_TYPE_NONE)) {
                        String hostName = Proxy.getDefaultHost();
                        int port = Proxy.getDefaultPort();
                        if (!StringUtils.isEmpty(hostName)) {
                            java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
                                    hostName, port));
                            httpconn = (HttpURLConnection) url.openConnection(proxy);
                        } else {
                            httpconn = (HttpURLConnection) url.openConnection();
                        }

                    } else {
                        httpconn = (HttpURLConnection) url.openConnection();
                    }

                    // Connect and read each give up after 10 seconds, which ends up in the
                    // IOException branch. Redirects are followed.
                    httpconn.setConnectTimeout(10000);
                    httpconn.setRequestMethod("GET");
                    httpconn.setReadTimeout(10000);
                    httpconn.setInstanceFollowRedirects(true);
                    httpconn.connect();
                    // A 206 partial response is accepted as well as 200; any other status leaves
                    // no file.
                    if (httpconn.getResponseCode() == 200 || httpconn.getResponseCode() == 206) {
                        int count = 0;
                        // getContentLength returns -1 when the size is unknown. Integer division
                        // then makes unitSize 0, so no redraw happens during the download. A
                        // 5,000,000-byte file gives unitSize 50,000, which means about 100
                        // redraws.
                        fileSize = httpconn.getContentLength();
                        int unitSize = fileSize / 100;
                        publishProgress(0);
                        is = httpconn.getInputStream();
                        out = new FileOutputStream(tmpFile);
                        in = new BufferedInputStream(is);
                        byte[] buffer = new byte[Constants.PEER_SIZE];
                        int len;
                        while ((len = in.read(buffer)) != -1) {

                            // 将缓存中的数据写到文件中
                            out.write(buffer, 0, len);
                            curPos += len;
                            count += len;
                            // count resets to zero after each redraw, so bytes read beyond
                            // unitSize in the same chunk do not carry over to the next step.
                            if (unitSize > 0 && count / unitSize > 0) {
                                publishProgress(1);
                                count = 0;
                                Log.e("test", "count = " + count);
                            }
                        }

                        // Streams closed here are closed again in finally; closing an already
                        // closed stream has no effect.
                        out.flush();
                        out.close();
                        in.close();
                        is.close();
                    } else {
                        // A non-success status returns null, so the caller treats it as a failed
                        // download.
                        tmpFile = null;
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                tmpFile = null;
            } catch (ProtocolException e) {
                e.printStackTrace();
                tmpFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                tmpFile = null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (httpconn != null) {
                    httpconn.disconnect();
                }
            }
            return tmpFile;
        }
    }

    /**
     * 新建/删除/单选myplc 添加到/删除myplc详情 收藏/删除myplc详情
     */
    private class MyplSyncTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * The type of param depends on the key. For MSG_DEL_MYPL it must be a List<String> of
         * playlist uuids; for the other keys it is passed unchanged to operateMypl.
         */
        private Object param;
        private MsgEntity mMsgEntity;
        private int mDataBaseTaskKey;
        private int msgClient;

        public void start(Object param, int mDataBaseTaskKey, int msgClient) {
            this.param = param;
            this.mDataBaseTaskKey = mDataBaseTaskKey;
            this.msgClient = msgClient;
            execute(0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            // Only the four playlist keys reply. The reply carries the MsgEntity itself, so the
            // client sees the server's success flag.
            switch (mDataBaseTaskKey) {
                case MSG_NEW_MYPL:
                case MSG_DEL_MYPL:
                case MSG_ADDTO_MYPL:
                case MSG_EDIT_MYPLDETAIL:
                    switch (flag) {
                        case 0:
                            sendMsgToClient(mDataBaseTaskKey, mMsgEntity, msgClient);
                            break;
                        case -1:
                            sendMsgToClient(MSG_NETWORK_EXCEPTION, null, msgClient);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int flag = -1;
            switch (mDataBaseTaskKey) {
                case MSG_NEW_MYPL:
                    mMsgEntity = DataManager.getInstance().operateMypl(Config.getAccess_token(), param,
                            mDataBaseTaskKey);
                    // null means no response (-1). Any non-null entity counts as 0 whether
                    // isSuccess is true or false, and is sent back unchanged.
                    if (mMsgEntity == null) {
                        flag = -1;
                    } else if (mMsgEntity.isSuccess()) {
                        flag = 0;
                    } else {
                        flag = 0;
                    }
                    break;
                case MSG_DEL_MYPL:
                    mMsgEntity = DataManager.getInstance().operateMypl(Config.getAccess_token(), param,
                            mDataBaseTaskKey);
                    if (mMsgEntity == null) {
                        flag = -1;
                    } else {
                        // Local rows are deleted for each uuid whenever the server answered, even
                        // when isSuccess is false.
                        List<String> mPlcIdList = (List<String>) param;
                        for (String playlistUuid : mPlcIdList) {
                            DataManager.getInstance().delDataBaseData(mDataBaseTaskKey, playlistUuid);
                        }
                        flag = 0;
                    }
                    break;
                case MSG_ADDTO_MYPL:
                    mMsgEntity = DataManager.getInstance().operateMypl(Config.getAccess_token(), param,
                            mDataBaseTaskKey);
                    if (mMsgEntity == null) {
                        flag = -1;
                    } else if (mMsgEntity.isSuccess()) {
                        flag = 0;
                    } else {
                        flag = 0;
                    }
                    break;
                case MSG_EDIT_MYPLDETAIL:
                    mMsgEntity = DataManager.getInstance().operateMypl(Config.getAccess_token(), param,
                            mDataBaseTaskKey);
                    if (mMsgEntity == null) {
                        flag = -1;
                    } else if (mMsgEntity.isSuccess()) {
                        flag = 0;
                    } else {
                        flag = 0;
                    }
                    break;
            }
            return flag;
        }
    }

    /**
     * 收藏/取消mvc 收藏/取消ylist
     */
    private class CollectionSyncTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Ids of the MVs or ylists to collect or remove, given as one batch.
         */
        private List<String> mDataBaseTaskIds;
        private MsgEntity mMsgEntity;
        private int mDataBaseTaskKey;
        private int msgClient;

        public void start(List<String> mDataBaseTaskIds, int mDataBaseTaskKey, int msgClient) {
            this.mDataBaseTaskIds = mDataBaseTaskIds;
            this.mDataBaseTaskKey = mDataBaseTaskKey;
            this.msgClient = msgClient;
            execute(0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            // Both groups reply the same way: 0 sends the MsgEntity under the request code, and -1
            // sends MSG_NETWORK_EXCEPTION.
            switch (mDataBaseTaskKey) {
                case MSG_ADD_MVC:
                case MSG_DEL_MVC:
                    switch (flag) {
                        case 0:
                            sendMsgToClient(mDataBaseTaskKey, mMsgEntity, msgClient);
                            break;
                        case -1:
                            sendMsgToClient(MSG_NETWORK_EXCEPTION, null, msgClient);
                            break;
                        default:
                            break;
                    }
                    break;
                case MSG_DETAIL_YLISTC:
                case MSG_DEL_YLISTC:
                    switch (flag) {
                        case 0:
                            sendMsgToClient(mDataBaseTaskKey, mMsgEntity, msgClient);
                            break;
                        case -1:
                            sendMsgToClient(MSG_NETWORK_EXCEPTION, null, msgClient);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int flag = -1;
            switch (mDataBaseTaskKey) {
                case MSG_ADD_MVC:
                    mMsgEntity = DataManager.getInstance().mvct(Config.getAccess_token(), mDataBaseTaskIds,
                            mDataBaseTaskKey);
                    // On success each id is also stored locally. A non-success answer still
                    // replies 0 with the entity but leaves the local database unchanged.
                    if (mMsgEntity == null) {
                        flag = -1;
                    } else if (mMsgEntity.isSuccess()) {
                        flag = 0;
                        for (String view : mDataBaseTaskIds) {
                            DataManager.getInstance().setDataBaseData(mDataBaseTaskKey, view);
                        }
                    } else {
                        flag = 0;
                    }
                    break;
                case MSG_DEL_MVC:
                    mMsgEntity = DataManager.getInstance().mvct(Config.getAccess_token(), mDataBaseTaskIds,
                            mDataBaseTaskKey);
                    // Local records are removed only when the server reports success.
                    if (mMsgEntity == null) {
                        flag = -1;
                    } else if (mMsgEntity.isSuccess()) {
                        flag = 0;
                        for (String view : mDataBaseTaskIds) {
                            DataManager.getInstance().delDataBaseData(mDataBaseTaskKey, view);
                        }
                    } else {
                        flag = 0;
                    }
                    break;
                case MSG_DETAIL_YLISTC:
                    // ylists go through ylistct instead of mvct, and success and failure are
                    // handled the same way as for MVs.
                    mMsgEntity = DataManager.getInstance().ylistct(Config.getAccess_token(), mDataBaseTaskIds,
                            mDataBaseTaskKey);
                    if (mMsgEntity == null) {
                        flag = -1;
                    } else if (mMsgEntity.isSuccess()) {
                        flag = 0;
                        for (String view : mDataBaseTaskIds) {
                            DataManager.getInstance().setDataBaseData(mDataBaseTaskKey, view);
                        }
                    } else {
                        flag = 0;
                    }
                    break;
                case MSG_DEL_YLISTC:
                    mMsgEntity = DataManager.getInstance().ylistct(Config.getAccess_token(), mDataBaseTaskIds,
                            mDataBaseTaskKey);
                    if (mMsgEntity == null) {
                        flag = -1;
                    } else if (mMsgEntity.isSuccess()) {
                        flag = 0;
                        for (String view : mDataBaseTaskIds) {
                            DataManager.getInstance().delDataBaseData(mDataBaseTaskKey, view);
                        }
                    } else {
                        flag = 0;
                    }
                    break;
                default:
                    break;
            }
            return flag;
        }
    }

    /**
     * 本地数据库同步
     */
    private class DataBaseTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Which field is set depends on the start overload: MSG_DEL_MVD uses the id list, and
         * every other key uses the single id.
         */
        private String mDataBaseTaskId;
        private List<String> mDataBaseTaskIds;
        private int mDataBaseTaskKey;
        private int msgClient;

        public void start(String mDataBaseTaskId, int mDataBaseTaskKey, int msgClient) {
            this.mDataBaseTaskId = mDataBaseTaskId;
            this.mDataBaseTaskKey = mDataBaseTaskKey;
            this.msgClient = msgClient;
            execute(0);
        }

        public void start(List<String> mDataBaseTaskIds, int mDataBaseTaskKey, int msgClient) {
            this.mDataBaseTaskIds = mDataBaseTaskIds;
            this.mDataBaseTaskKey = mDataBaseTaskKey;
            this.msgClient = msgClient;
            execute(0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            // MSG_ADD_MVD answers "NEW" (0), "ALREADY" (1) or null (-1, for example when the video
            // is not in the video map). Every other key replies with null whatever its flag.
            String mEntity = null;
            switch (mDataBaseTaskKey) {
                case MSG_ADD_MVD:
                    switch (flag) {
                        case 0:
                            mEntity = "NEW";
                            sendMsgToClient(mDataBaseTaskKey, mEntity, msgClient);
                            break;
                        case 1:
                            mEntity = "ALREADY";
                            sendMsgToClient(mDataBaseTaskKey, mEntity, msgClient);
                            break;
                        default:
                            sendMsgToClient(mDataBaseTaskKey, mEntity, msgClient);
                            break;
                    }
                    break;
                default:
                    sendMsgToClient(mDataBaseTaskKey, mEntity, msgClient);
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int flag = -1;
            switch (mDataBaseTaskKey) {
                case MSG_ADD_MVD:
                    // A video that is already queued answers "ALREADY", and its download is not
                    // restarted.
                    boolean isIn = DataManager.getInstance().isIn_mvdt(mDataBaseTaskId);
                    if (isIn) {// 已经在下载列表
                        flag = 1;
                    } else {
                        // The entity is built from getVideoMap. It is stored before startDownload
                        // so the new entry is in the download list when startDownload marks it as
                        // running.
                        DownloadMvEntity mMvd = getMvd(mDataBaseTaskId);
                        if (mMvd == null) {
                            flag = -1;
                        } else {
                            DataManager.getInstance().setDataBaseData(mDataBaseTaskKey, mMvd);
                            startDownload(mDataBaseTaskId);
                            flag = 0;
                        }
                    }
                    break;
                case MSG_DEL_MVD:
                    // Running downloads are stopped and unmapped before their records are deleted.
                    for (String id : mDataBaseTaskIds) {
                        if (mVideoDownloadMap.get(id) != null) {// 删除正在下载的视频
                            cancleDownloadTask(id);
                        }
                        DataManager.getInstance().delDataBaseData(MSG_DEL_MVD, id);
                    }
                    // cancelAll removes every notification of the app, including an update
                    // notification under id 1.
                    cancelNotification();
                    flag = 0;
                    break;
                case MSG_PAUSE_MVD:
                    List<DownloadMvEntity> mDownloadList = DataManager.getInstance().getDownloadList();
                    for (DownloadMvEntity mDownloadMv : mDownloadList) {
                        // Only the clicked entry changes, to status 2, and its task is cancelled;
                        // other downloads keep their status.
                        if (mDownloadMv.getVideoEntity().getId().equals(mDataBaseTaskId)) {// 暂停点击的
                            mDownloadMv.setLoadStatus(2);
                            cancleDownloadTask(mDataBaseTaskId);
                            break;
                        }
                    }
                    // Runs even when no entry matched. It does nothing if no download notification
                    // was set up yet.
                    pauseNotification();
                    flag = 0;
                    break;
                case MSG_START_MVD:
                    // Starting or resuming uses the same path as a new download, so any other
                    // running entry is paused.
                    startDownload(mDataBaseTaskId);
                    flag = 0;
                    break;
                case MSG_ADD_PLAYHIS:
                    String previousId = "";
                    // The video map is searched with the id minus its last character, and the
                    // download map with the full id. For example "12345d" is looked up as "12345"
                    // in getVideoMap and as "12345d" in getVideoDownloadMap.
                    if (mDataBaseTaskId.contains("d") || mDataBaseTaskId.contains("u")) {
                        previousId = mDataBaseTaskId.substring(0, mDataBaseTaskId.length() - 1);
                    } else {
                        previousId = mDataBaseTaskId;
                    }

                    VideoEntity mVideo = DataManager.getInstance().getVideoMap().get(previousId);
                    // The download map is the fallback when the video entry is missing or has no
                    // title or artist. If both lookups fail nothing is saved, but the reply is
                    // still sent.
                    if (mVideo == null || mVideo.getTitle() == null || mVideo.getArtistName() == null) {
                        mVideo = DataManager.getInstance().getVideoDownloadMap().get(mDataBaseTaskId);
                    }

                    if (mVideo != null) {
                        DataManager.getInstance().setDataBaseData(MSG_ADD_PLAYHIS, mVideo);
                    }
                    flag = 0;
                    break;
                case MSG_DEL_PLAYHIS:
                    DataManager.getInstance().delDataBaseData(MSG_DEL_PLAYHIS, mDataBaseTaskId);
                    flag = 0;
                    break;
                case MSG_DELALL_PLAYHIS:
                    DataManager.getInstance().delDataBaseData(MSG_DELALL_PLAYHIS, mDataBaseTaskId);
                    flag = 0;
                    break;
            }
            return flag;
        }
    }

    /**
     * 查询订阅状态
     */
    private class StatusCheckTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Holds the string passed as strUrl in start, which getStatus receives as its argument.
         */
        private String access_token;
        private int mMsgClient;

        public void start(String strUrl, int msgClient) {
            this.mMsgClient = msgClient;
            this.access_token = strUrl;
            execute(0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            // Success replies with MSG_CODE_FINISH, the same code GetCodeTask uses when its
            // countdown ends.
            switch (flag) {
                case 0:
                    sendMsgToClient(MSG_CODE_FINISH, null, mMsgClient);
                    break;
                case 1:
                    sendMsgToClient(MSG_ERROR_DISPLAY, null, mMsgClient);
                    break;
                case -1:
                    sendMsgToClient(MSG_NETWORK_EXCEPTION, null, mMsgClient);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int flag = -1;

            ProStatusEntity proStatus = DataManager.getInstance().getStatus(access_token);
            if (proStatus == null) {
                ErrorEntity mErrorEntity = DataManager.getInstance().getErrorEntity();
                if (mErrorEntity != null) {
                    flag = 1;
                }
            } else {
                flag = 0;
            }
            return flag;
        }
    }

    /**
     * 同步我的播列表
     */
    private class SyncMyplTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * msg is the reply code chosen by the caller: MSG_SET_CONTENT when started from
         * LoadDataTask, MSG_GET_MYPL when started from GetMyplTask.
         */
        private ParamModel mSyncMyplTaskParam;
        private int mMsgClient;
        private int msg;

        public void start(ParamModel mParam, int msgClient, int msg) {
            this.mMsgClient = msgClient;
            this.msg = msg;
            this.mSyncMyplTaskParam = mParam;
            execute(0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            switch (flag) {
                case 0:
                    sendMsgToClient(msg, null, mMsgClient);
                    break;
                case -1:
                    sendMsgToClient(MSG_NETWORK_EXCEPTION, null, mMsgClient);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int flag = -1;
            if (DataManager.getInstance().getIntenetData(mSyncMyplTaskParam)) {
                flag = 0;
            }
            return flag;
        }
    }

    /**
     * 同步plc
     */
    private class SyncPlcTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Results always go to client key 11, whichever client triggered the sync.
         */
        private ParamModel mSyncPlcTaskParam;

        public void start(ParamModel mParam) {
            this.mSyncPlcTaskParam = mParam;
            execute(0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            switch (flag) {
                case 0:
                    sendMsgToClient(MSG_SET_CONTENT, null, 11);
                    break;
                case -1:
                    sendMsgToClient(MSG_NETWORK_EXCEPTION, null, 11);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int flag = -1;
            if (DataManager.getInstance().getIntenetData(mSyncPlcTaskParam)) {
                flag = 0;
            }
            return flag;
        }
    }

    /**
     * 同步我的MVC
     */
    private class SyncMvcTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Results always go to client key 9, whichever client triggered the sync.
         */
        private ParamModel mLoadDataTaskParam;

        public void start(ParamModel mParam) {
            this.mLoadDataTaskParam = mParam;
            execute(0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            switch (flag) {
                case 0:
                    sendMsgToClient(MSG_SET_CONTENT, null, 9);
                    break;
                case -1:
                    sendMsgToClient(MSG_NETWORK_EXCEPTION, null, 9);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int flag = -1;
            if (DataManager.getInstance().getIntenetData(mLoadDataTaskParam)) {
                flag = 0;
            }
            return flag;
        }
    }

    /**
     * 获取时间数据
     */
    private class PlayTimeTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Values are copied out of PlayTimeParam in start, so the param object is not read again
         * from the worker thread.
         */
        private String id;
        private float progress;
        private String s;
        private String httpType;
        private int msgClient;

        public void start(PlayTimeParam mParam, int msgClient) {
            this.id = mParam.getId();
            this.progress = mParam.getProgress();
            this.s = mParam.getS();
            this.httpType = mParam.getHttpType();
            this.msgClient = msgClient;
            execute(0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            switch (flag) {
                case 0:
                    sendMsgToClient(MSG_PLAY_MV_TIME, null, msgClient);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            String result = "";
            int flag = -1;
            int reTryNum = 0;
            // The call runs at most three times: each "ERROR_CON" raises reTryNum to 1, then 2,
            // then 3, and 3 fails the <= 2 test.
            do {
                result = getJsonResult(id, progress, s, httpType);
            } while (("ERROR_CON".equals(result)) && ++reTryNum <= 2);

            if ("ERROR_CON".equals(result)) {
                flag = -1;
            } else {
                // Only GET replies are parsed. POST gets "" back from getJsonResult and ends as
                // flag 1, which sends no message.
                if (httpType.equals("GET")) {
                    try {
                        Gson mGson = new Gson();
                        PlayTimeEntity mPlayTime = mGson.fromJson(result, PlayTimeEntity.class);
                        // A null parse result or an empty S field counts as failure, as does
                        // malformed JSON below.
                        if (mPlayTime == null || StringUtils.isEmpty(mPlayTime.getS())) {
                            flag = -1;
                        } else {
                            // The parsed entity is cached under the video id; the MSG_PLAY_MV_TIME
                            // reply itself carries null in obj.
                            DataManager.getInstance().getPlayTimeMap().put(id, mPlayTime);
                            flag = 0;
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        flag = -1;
                    }
                } else {
                    flag = 1;
                }
            }
            return flag;
        }
    }

    /**
     * 订阅,服务端操作
     */
    private class SubscribeTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * All replies go to client key 22.
         */
        private String strUrl;

        public void start(String strUrl) {
            this.strUrl = strUrl;
            execute(0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            switch (flag) {
                case 0:
                    sendMsgToClient(MSG_PRO_SUBSCRIBE, null, 22);
                    break;
                case 1:
                    sendMsgToClient(MSG_ERROR_DISPLAY, null, 22);
                    break;
                case -1:
                    sendMsgToClient(MSG_NETWORK_EXCEPTION, null, 22);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int flag = -1;

            TokenEntity mToken = DataManager.getInstance().subscribe(strUrl);
            if (mToken == null) {
                ErrorEntity mErrorEntity = DataManager.getInstance().getErrorEntity();
                if (mErrorEntity != null) {
                    flag = 1;
                }
            } else {
                flag = 0;
            }
            return flag;
        }
    }

    /**
     * 账户登录
     */
    private class AccountTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * The username and password come from the client's RegisterParam.
         */
        private RegisterParam mRegisterParam;

        public void start(RegisterParam mParam) {
            this.mRegisterParam = mParam;
            execute(0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            String msg = "";
            switch (flag) {
                case 0:
                    msg = "SUCCESS";
                    break;
                case 1:
                    msg = "EMAIL";
                    break;
                case 2:
                    msg = "PASSWORD";
                    break;
                case 3:
                    msg = "UNFOUND";
                    break;
                case 4:
                    msg = "SYSERROR";
                    break;
                case 5:
                    msg = "NONET";
                    break;
                default:
                    break;
            }
            // The outcome string always goes to client key 17 under MSG_ACCOUNT_POINT.
            sendMsgToClient(MSG_ACCOUNT_POINT, msg, 17);
        }

        @Override
        protected Integer doInBackground(Integer... integers) {

            int flag = -1;
            String email = mRegisterParam.getUsername();
            // The username must pass either the email check or the phone check. A value that fails
            // both answers "EMAIL" without a network call.
            if (!StringUtils.emailCheck(email) && !StringUtils.phoneCheck(email)) {
                flag = 1;
            } else {
                // Passwords rejected by checkFull or checkChinese answer "PASSWORD", and the
                // server is never contacted.
                if (StringUtils.checkFull(mRegisterParam.getPassword())
                        || StringUtils.checkChinese(mRegisterParam.getPassword())) {
                    flag = 2;
                } else {
                    TokenEntity mToken = DataManager.getInstance().oauth("password", email,
                            mRegisterParam.getPassword());
                    // With no token, an error entity means a server error ("SYSERROR") and its
                    // absence means no network ("NONET").
                    if (mToken == null) {
                        ErrorEntity mErrorEntity = DataManager.getInstance().getErrorEntity();
                        if (mErrorEntity != null) {
                            flag = 4;
                        } else {
                            flag = 5;
                        }
                    } else {
                        flag = 0;
                    }
                }
            }
            return flag;
        }
    }

    /**
     * 账户注册
     */
    private class RegisterTask extends AsyncTask<Integer, Integer, Integer> {
        private RegisterParam mRegisterParam;

        public void start(RegisterParam mParam) {
            this.mRegisterParam = mParam;
            execute(0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            String msg = "";
            switch (flag) {
                case 0:
                    msg = "SUCCESS";
                    break;
                case 1:
                    msg = "EMAIL";
                    break;
                case 2:
                    msg = "NICKNAME";
                    break;
                case 3:
                    msg = "PASSWORD";
                    break;
                case 4:
                    msg = "ALREADY";
                    break;
                case 5:
                    msg = "SYSERROR";
                    break;
                case 6:
                    msg = "NONET";
                    break;
                default:
                    break;
            }
            // The outcome string always goes to client key 16 under MSG_REGISTER_POINT.
            sendMsgToClient(MSG_REGISTER_POINT, msg, 16);
        }

        @Override
        protected Integer doInBackground(Integer... integers) {

            int flag = -1;
            String email = mRegisterParam.getUsername();
            // Unlike login, registration accepts only an email address, and phone numbers fail
            // here.
            if (!StringUtils.emailCheck(email)) {
                flag = 1;
            } else {
                if (StringUtils.checkFull(mRegisterParam.getNickname())) {
                    flag = 2;
                } else {
                    if (StringUtils.checkFull(mRegisterParam.getPassword())
                            || StringUtils.checkChinese(mRegisterParam.getPassword())) {
                        flag = 3;
                    } else {
                        // A successful registration is followed by a password login with the same
                        // credentials. "SUCCESS" therefore means a token was also obtained, and a
                        // failure at either step is mapped the same way.
                        UserEntity mUserEntity = DataManager.getInstance().register(mRegisterParam);
                        if (mUserEntity == null) {
                            ErrorEntity mErrorEntity = DataManager.getInstance().getErrorEntity();
                            if (mErrorEntity != null) {
                                flag = 5;
                            } else {
                                flag = 6;
                            }
                        } else {
                            TokenEntity mToken = DataManager.getInstance().oauth("password", email,
                                    mRegisterParam.getPassword());
                            if (mToken == null) {
                                ErrorEntity mErrorEntity = DataManager.getInstance().getErrorEntity();
                                if (mErrorEntity != null) {
                                    flag = 5;
                                } else {
                                    flag = 6;
                                }
                            } else {
                                flag = 0;
                            }
                        }
                    }
                }
            }
            return flag;
        }
    }

    /**
     * 初始化数据
     */
    private class InitDataTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            // Always returns 0; onPostExecute does nothing with it.
            int flag = 0;
            DataManager.getInstance().initData(YinyuetaiService.this);
            return flag;
        }
    }

    /**
     * 获取数据并发送客户端(包含头)
     */
    private class LoadDataThread implements Runnable {
        /**
         * Runs on a plain Thread rather than an AsyncTask, so it never waits behind tasks on the
         * serial executor. msgWhat is the reply code.
         */
        private LoadDataParam mLoadDataParam;
        private int msgClient;
        private int msgWhat;

        public LoadDataThread(LoadDataParam mLoadDataParam, int msgClient, int msgWhat) {
            this.mLoadDataParam = mLoadDataParam;
            this.msgClient = msgClient;
            this.msgWhat = msgWhat;
        }

        @Override
        public void run() {
            String result = "";
            // Starting at 2 means the first "ERROR_CON" raises the counter to 3, which fails the
            // <= 2 test, so the request runs once.
            int reTryNum = 2;
            do {
                Log.e("test", mLoadDataParam.getUrl());

                result = DataManager.getJsonStr(mLoadDataParam.getUrl(), mLoadDataParam.isNeedHeader(),
                        mLoadDataParam.getType());
                Log.e("test", "jsonStr = " + result);
            } while (("ERROR_CON".equals(result)) && ++reTryNum <= 2);
            // Called from this worker thread. The raw string, including "ERROR_CON" on failure, is
            // sent unparsed as obj.
            sendMsgToClient(msgWhat, result, msgClient);
        }
    }

    /**
     * Dispatches client requests on the main thread. arg2 is always the key of the client that
     * gets the reply, and the type of obj depends on the code.
     */
    class IncomingHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_NET_DATA: {// 初始拿数据
                    // Both data requests share LoadDataThread and differ only in the reply code.
                    Thread mLoadDataThread = new Thread(new LoadDataThread((LoadDataParam) msg.obj, msg.arg2,
                            MSG_LOAD_NET_DATA));
                    mLoadDataThread.start();
                    break;
                }
                case MSG_SUBSCRIBE_EDIT: {// 订阅编辑
                    Thread mLoadDataThread = new Thread(new LoadDataThread((LoadDataParam) msg.obj, msg.arg2,
                            MSG_SUBSCRIBE_EDIT));
                    mLoadDataThread.start();
                    break;
                }
                case MSG_LOAD_SUBSCRIBE_PIC: {
                    // The code 202 itself is passed to ThumbLoadTask as the client key, so results
                    // go to whichever Messenger registered under 202.
                    loadThumbs(Config.THUMB_LOADING_NUMBER, MSG_LOAD_SUBSCRIBE_PIC);
                    break;
                }
                case MSG_LOAD_APK: {// 更新apk
                    UpdateEntity update = (UpdateEntity) msg.obj;
                    new DoUpdateTask().start(update);
                    break;
                }
                case MSG_REGISTER_CLIENT:// 注册客户端
                    // The replyTo Messenger is stored under the arg2 key. The confirmation goes
                    // straight to replyTo, so it does not depend on the map lookup.
                    mClientMap.put(msg.arg2, msg.replyTo);
                    Message message = Message.obtain();
                    message.what = MSG_REGISTER_OK;
                    try {
                        msg.replyTo.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_ACCOUNT_USER: {// 登陆
                    RegisterParam mRegisterParam = (RegisterParam) msg.obj;
                    new AccountTask().start(mRegisterParam);
                    break;
                }
                case MSG_REGISTER_USER: {// 注册账户
                    RegisterParam mRegisterParam = (RegisterParam) msg.obj;
                    new RegisterTask().start(mRegisterParam);
                    break;
                }
                case MSG_IS_FREETRAFFIC: {// 是否免流量
                    new IsFreeTraffic().start(msg.arg2);
                    break;
                }
                case MSG_GET_CODE: {// 获取验证码
                    new GetCodeTask().start((String) msg.obj, msg.arg2);
                    break;
                }
                case MSG_GET_VIDEO_DOWN: {// 获取下载视频
                    new GetVideoTask().start((String) msg.obj, MSG_GET_VIDEO_DOWN, msg.arg2);
                    break;
                }
                case MSG_GET_VIDEO_SHOW: {// 获取显示视频
                    new GetVideoTask().start((String) msg.obj, MSG_GET_VIDEO_SHOW, msg.arg2);
                    break;
                }
                case MSG_PRO_SUBSCRIBE: {// 订阅
                    new SubscribeTask().start((String) msg.obj);
                    break;
                }
                case MSG_GET_CONTENT: {// 拿当前显示页数据
                    ParamModel mParam = (ParamModel) msg.obj;
                    // false marks a first load; MSG_UPDATE_CONTENT below passes true, which
                    // reports every failure as MSG_ERROR_DISPLAY.
                    new LoadDataTask().start(mParam, msg.arg2, false);
                    break;
                }
                case MSG_GET_MYPL: {// 单独拿myplc
                    new GetMyplTask().start((ParamModel) msg.obj, msg.arg2);
                    break;
                }
                case MSG_UPDATE_THUMB:// 当前页刷新
                    // Relay codes forward obj unchanged to client arg2, so one registered client
                    // can push an update to another.
                    sendMsgToClient(MSG_UPDATE_THUMB, msg.obj, msg.arg2);
                    break;
                case MSG_UPDATE_CONTENT: {// 刷新结果
                    ParamModel mParams = (ParamModel) msg.obj;
                    new LoadDataTask().start(mParams, msg.arg2, true);
                    break;
                }
                case MSG_DETAIL_YLISTC: // 添加自定义视频收藏
                case MSG_DEL_YLISTC: {// 删除自定义视频收藏
                    // Both collection kinds expect a List<String> of ids in obj.
                    new CollectionSyncTask().start((List<String>) msg.obj, msg.what, msg.arg2);
                    break;
                }
                case MSG_ADD_PLAYHIS: // 添加playhis
                case MSG_DEL_PLAYHIS: // 删除playhis
                case MSG_DELALL_PLAYHIS: {// 删除所有playhis
                    new DataBaseTask().start((String) msg.obj, msg.what, msg.arg2);
                    break;
                }
                case MSG_ADD_MVC: // 增加mvc
                case MSG_DEL_MVC: {// 删除mvc
                    new CollectionSyncTask().start((List<String>) msg.obj, msg.what, msg.arg2);
                    break;
                }
                case MSG_NEW_MYPL: // 增加myplc
                case MSG_DEL_MYPL: // 删除myplc
                case MSG_ADDTO_MYPL: // 添加数据到myplc详情里
                case MSG_EDIT_MYPLDETAIL: {// 编辑myplc详情
                    new MyplSyncTask().start(msg.obj, msg.what, msg.arg2);
                    break;
                }
                case MSG_DEL_MVD: {// 删除下载
                    // Delete takes a list of ids in obj, while add, pause and start below take one
                    // id string.
                    new DataBaseTask().start((List<String>) msg.obj, msg.what, msg.arg2);
                    break;
                }
                case MSG_ADD_MVD: // 增加下载
                case MSG_PAUSE_MVD: // 暂停下载
                case MSG_START_MVD: {// 开启下载

                    new DataBaseTask().start((String) msg.obj, msg.what, msg.arg2);
                    break;
                }
                case MSG_PLAY_MV_TIME: // 解析视频时间

                    new PlayTimeTask().start((PlayTimeParam) msg.obj, msg.arg2);
                    break;
                case MSG_NETWORK_EXCEPTION:
                    sendMsgToClient(MSG_NETWORK_EXCEPTION, msg.obj, msg.arg2);
                    break;
                case MSG_UPDATE_MVD:
                    sendMsgToClient(MSG_UPDATE_MVD, msg.obj, msg.arg2);
                    break;
                default:
                    // Unknown codes, including the mHandler-only codes, fall through to the
                    // default Handler behavior.
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * 上报播放统计并返回响应内容,连接失败时返回"ERROR_CON"
     */
    private String getJsonResult(String id, float progress, String s, String httpType) {
        StringBuilder mStringBuilder = new StringBuilder("");
        InputStream inStream = null;
        BufferedReader mBufferedReader = null;
        // The statistics URL is built from the id, progress and s; httpType chooses the request
        // method.
        String url = UrlHelper.getStatisticsUrl(id, progress, s);
        LogUtil.LogMessage(TAG, "Statistics:" + httpType);
        try {
            HttpClient client = CustomHttpClient.getHttpClient();
            String nettype = DeviceInfoUtils.getAs();
            // Mobile connections route through the system default proxy host, set on the client
            // under the Apache HttpClient default-proxy parameter.
            if (!nettype.equals(Constants.NETWORK_TYPE_WIFI) && !nettype.equals(Constants.NETWORK_TYPE_NONE)) {
                String hostName = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                if (!StringUtils.isEmpty(hostName)) {
                    HttpHost httpHost = new HttpHost(hostName, port);
                    client.getParams().setParameter("http.route.default-proxy", httpHost);
                }
            }
            if (httpType.equals("GET")) {
                HttpGet get = new HttpGet(url);
                HttpResponse response = client.execute(get);
                int statusCode = response.getStatusLine().getStatusCode();
                // A GET status other than 200 or 206 counts as a connection error and triggers
                // PlayTimeTask's retry.
                if (statusCode != 200 && statusCode != 206) {
                    return "ERROR_CON";
                }
                inStream = response.getEntity().getContent();
                // Each line is appended with "\n", so a one-line body "{…}" comes back as "{…}\n".
                mBufferedReader = new BufferedReader(new InputStreamReader(inStream), 16);
                String data;
                while ((data = mBufferedReader.readLine()) != null) {
                    mStringBuilder.append(data + "\n");
                }
                LogUtil.LogMessage(TAG, mStringBuilder.toString());
                return mStringBuilder.toString();
            } else if (httpType.equals("POST")) {
                HttpPost post = new HttpPost(url);
                HttpResponse response = client.execute(post);
                inStream = response.getEntity().getContent();
                mBufferedReader = new BufferedReader(new InputStreamReader(inStream), 16);
                String data;
                while ((data = mBufferedReader.readLine()) != null) {
                    mStringBuilder.append(data + "\n");
                }
                LogUtil.LogMessage(TAG, mStringBuilder.toString());
                // The POST body is read only to be logged; the caller gets "", which PlayTimeTask
                // maps to flag 1.
                return "";
            }
        } catch (Exception e) {
            return "ERROR_CON";
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mBufferedReader != null) {
                try {
                    mBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when httpType is neither "GET" nor "POST", and then returns "".
        return mStringBuilder.toString();
    }

    /**
     * 发送消息到客户端
     */
    private void sendMsgToClient(int what, Object obj, int whichClient) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        // A key with no registered Messenger leaves mClient null, and the message is dropped
        // without any error.
        mClient = mClientMap.get(whichClient);// 根据代码找到客户端

        try {
            if (mClient != null) {
                mClient.send(message);

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 延迟start下载
     */
    public void startDownload(String loadVideoId) {
        // 开启下载时,确保只有一路视频在下载,现在先是所有状态为下载中的设置为等待,再延迟开启新的下载
        List<DownloadMvEntity> mDownloadList = DataManager.getInstance().getDownloadList();
        // Example: A running (1), B paused (2), target C. A becomes 2, B stays 2 and C becomes 1.
        for (DownloadMvEntity mDownloadMv : mDownloadList) {
            if (!mDownloadMv.getVideoEntity().getId().equals(loadVideoId)) {
                if (mDownloadMv.getLoadStatus() == 1) {// 找出下载中的视频
                    mDownloadMv.setLoadStatus(2);
                }
            } else {
                mDownloadMv.setLoadStatus(1);
            }
            // Every entry's task is cancelled, the target's own included, so the delayed message
            // below can map a new task for it.
            cancleDownloadTask(mDownloadMv.getVideoEntity().getId());// 停掉正在下载的
        }

        Message message = Message.obtain();
        message.what = MSG_DELAY_DOWNLOAD;
        message.obj = loadVideoId;
        // The new task is created 200 ms later on mHandler's thread, after the cancellations above
        // have already removed the old map entries.
        mHandler.sendMessageDelayed(message, 200);
    }

    /**
     * 停止下载
     */
    public boolean cancleDownloadTask(String videoId) {
        // Returns true when no task was mapped, and otherwise the result of AsyncTask.cancel. The
        // map entry is removed in both cases.
        boolean cancelSuccess = true;
        VideoDownloadTask mVideoDownloadTask = mVideoDownloadMap.get(videoId);
        if (mVideoDownloadTask != null) {
            // stop() is called first, then cancel(true) interrupts the task's worker thread.
            mVideoDownloadTask.stop();// 停掉下载
            cancelSuccess = mVideoDownloadTask.cancel(true);// 顺便停掉异步任务
        }
        mVideoDownloadMap.remove(videoId);
        return cancelSuccess;
    }

    /**
     * 下载失败处理
     */
    public synchronized void loadFailNotify(String loadVideoId) {
        // For the failing id, load counts 0, 1 and 2 each trigger a restart. The failure after the
        // third retry marks the entry paused, unmaps its task, tells client 10 and shows the
        // failure notification.
        List<DownloadMvEntity> mDownloadList = DataManager.getInstance().getDownloadList();
        for (DownloadMvEntity mDownloadMv : mDownloadList) {
            if (mDownloadMv.getVideoEntity().getId().equals(loadVideoId)) {
                // 重试3次
                if (mDownloadMv.getLoadCount() < 3) {
                    startDownload(loadVideoId);
                    // The count goes up after startDownload returns; the restart itself runs later
                    // through the delayed message.
                    mDownloadMv.setLoadCount(mDownloadMv.getLoadCount() + 1);
                } else {// 重试次数超过3次,显示失败
                    mDownloadMv.setLoadStatus(2);// 下载失败,状态改为暂停
                    cancleDownloadTask(loadVideoId);
                    sendMsgToClient(MSG_UPDATE_MVD, null, 10);
                    loadFailNotification();
                }
            }
        }
    }

    /**
     * 根据video,新建DownloadMvEntity
     */
    private DownloadMvEntity getMvd(String id) {
        String previousId = "";
        String labelId = "";
        // If the id contains 'd' or 'u', the last character is split off as the label: "12345d"
        // gives previousId "12345" and labelId "d", while "12345" keeps an empty label.
        if (id.contains("d") || id.contains("u")) {
            previousId = id.substring(0, id.length() - 1);
            labelId = id.substring(id.length() - 1);
        } else {
            previousId = id;
        }

        DownloadMvEntity mDownloadMv = null;
        VideoEntity mVideo = DataManager.getInstance().getVideoMap().get(previousId);
        if (mVideo != null) {
            // The new entity keeps the full id and a URL that Helper.getUrl picks using the label.
            // The method returns null when the base video is not in the video map.
            VideoEntity mNewVideo = new VideoEntity(id, mVideo.getTitle(), mVideo.getThumbnailPic(),
                    mVideo.getArtistName(), Helper.getUrl(labelId, mVideo));
            mDownloadMv = new DownloadMvEntity(1, mNewVideo);
        }
        return mDownloadMv;
    }

    /**
     * manager is static and shared by every instance; the RemoteViews, Notification and
     * PendingIntent belong to this instance and are rebuilt by initNotification.
     */
    private static NotificationManager manager = null;
    private RemoteViews view = null;
    private Notification notification = new Notification();
    private Intent intent = null;
    private PendingIntent pIntent = null;

    private void initNotification() {

        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        view = new RemoteViews(getPackageName(), R.layout.notification_main);
        try {
            // Tapping the notification opens MvDownloadActivity with SINGLE_TOP, so an instance
            // already on top is reused.
            intent = new Intent(this, Class.forName("wo.yinyuetai.ui.MvDownloadActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        pIntent = PendingIntent
                .getActivity(getApplicationContext(), 0, intent, 32);
        notification.icon = R.drawable.notification_download_run;
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        view.setImageViewResource(R.id.notification_image, R.drawable.notification_download_run);
    }

    private static NotificationManager updateManager = null;
    private RemoteViews updateView = null;
    private Notification updateNotification = new Notification();
    private Intent updateIntent = null;
    private PendingIntent updatePIntent = null;

    private void initUpdateNotification() {

        updateManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        updateView = new RemoteViews(getPackageName(), R.layout.notification_main);
        try {
            // Same setup as initNotification, but tapping opens MoreActivity, and it has its own
            // manager, views and intent.
            updateIntent = new Intent(this, Class.forName("wo.yinyuetai.ui.MoreActivity"));
            updateIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        updatePIntent = PendingIntent.getActivity(getApplicationContext(), 0, updateIntent,
                32);
        updateNotification.icon = R.drawable.notification_download_run;
        updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        updateView.setImageViewResource(R.id.notification_image, R.drawable.notification_download_run);
    }

    public void pauseNotification() {
        // Returns early when no download notification has been set up yet.
        if (view == null || manager == null) {
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String date = formatter.format(curDate);
        view.setTextViewText(R.id.notification_speed_progress, date);
        view.setViewVisibility(R.id.notification_pb, View.GONE);
        view.setViewVisibility(R.id.notification_speed_tv, View.GONE);
        view.setViewVisibility(R.id.notification_downsuccess_tv, View.VISIBLE);
        view.setTextViewText(R.id.notification_downsuccess_tv, "下载暂停！");
        view.setTextColor(R.id.notification_downsuccess_tv, getResources().getColor(R.color.white));

        notification.contentView = view;
        notification.icon = R.drawable.notification_download_run;
        notification.contentIntent = pIntent;
        manager.notify(0, notification);
    }

    /**
     * Switches both the layout image and the status-bar icon to the failure drawable and shows the
     * text in red; the next initNotification sets the running image again.
     */
    public void loadFailNotification() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String date = formatter.format(curDate);
        view.setTextViewText(R.id.notification_speed_progress, date);
        view.setViewVisibility(R.id.notification_pb, View.GONE);
        view.setViewVisibility(R.id.notification_speed_tv, View.GONE);
        view.setViewVisibility(R.id.notification_downsuccess_tv, View.VISIBLE);
        view.setTextViewText(R.id.notification_downsuccess_tv, "下载失败！");
        view.setTextColor(R.id.notification_downsuccess_tv, Color.RED);
        view.setImageViewResource(R.id.notification_image, R.drawable.notification_download_fail);

        notification.contentView = view;
        notification.icon = R.drawable.notification_download_fail;
        notification.contentIntent = pIntent;
        manager.notify(0, notification);

    }

    /**
     * cancelAll removes every notification the app posted, including the update notification under
     * id 1.
     */
    public static final void cancelNotification() {
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * Does nothing until initUpdateNotification has run at least once.
     */
    public static final void cancelUpdateNotification() {
        if (updateManager != null) {
            updateManager.cancelAll();
        }
    }

    /**
     * 根据数目,加载缩略图
     *
     * @param loadNumber 最多加载的数目
     * @param msgClient 接收结果的客户端
     */
    public void loadThumbs(int loadNumber, int msgClient) {
        // Picks thumbnails still at "DEFAULT_THUMB" that are not loading and have at most 2
        // earlier attempts, in HashMap iteration order. Each pick is marked loading before its
        // task starts, so a later call skips it. With loadNumber 3 and five candidates only the
        // first three start; a loadNumber of 0 or less never reaches the stop test, so every
        // candidate starts.
        List<String> needLoadThumbPic = new ArrayList<String>();
        Map<String, LoadModel> mImageMap = DataManager.getInstance().getThumbPicMap();
        Iterator<String> iter = mImageMap.keySet().iterator();
        while (iter.hasNext()) {
            String thumbnailPic = iter.next();
            LoadModel model = mImageMap.get(thumbnailPic);
            if (model != null && "DEFAULT_THUMB".equals(model.getUrlLocal()) && model.isLoading() == false
                    && model.getLoadCount() <= 2) {
                model.setLoading(true);
                needLoadThumbPic.add(thumbnailPic);
                loadNumber--;
            }
            if (loadNumber == 0)
                break;
        }
        for (String thumbnailPic : needLoadThumbPic) {
            new ThumbLoadTask().start(this, thumbnailPic, msgClient);
        }
    }
}
