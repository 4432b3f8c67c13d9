/*
 * Downloads one video into a file under Config.VIDEO_LOAD_PATH as an AsyncTask, resuming from the
 * file's current length with an HTTP Range request. The path runs doInBackground into
 * downloadFile, which calls loadingNotify about every hundredth of the file to update the matching
 * DataManager entry and call publishProgress. onProgressUpdate then messages the owning service.
 * The result code picks the outcome in onPostExecute: 0 sends a message and asks DataManager to
 * start the next download, while -1 or null reports failure. stop clears mIsLoading, which ends
 * the read loop, and cancels the task.
 */
package wo.yinyuetai.download;

import android.content.Context;
import android.net.Proxy;
import android.os.AsyncTask;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import wo.yinyuetai.data.DownloadMvEntity;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.CustomHttpClient;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.LogUtil;
import wo.yinyuetai.utils.StringUtils;

/**
 * Progress fields mCurrentSize, mFileSize and mSpeed are written on the background thread and read
 * by loadingNotify on that same thread.
 */
public class VideoDownloadTask extends AsyncTask<Integer, Integer, Integer> {
    private static final String TAG = "VideoDownloadTask";
    private boolean mIsLoading;
    private String loadId;
    /**
     * The constructor casts the given Context to this service type, so a task must be created from
     * YinyuetaiService or the cast throws.
     */
    private YinyuetaiService mContext;
    int mCurrentSize = 0;
    int mFileSize = 0;
    int mSpeed = 0;
    private long mStatistics = 0;

    /**
     * videoId is the full download key, which may carry a trailing type letter that downloadFile
     * strips off.
     */
    public VideoDownloadTask(String videoId, Context context) {
        this.loadId = videoId;
        mContext = (YinyuetaiService) context;
        mIsLoading = true;
    }

    /**
     * After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so a stopped
     * download's result 1 never reaches the switch below.
     */
    public void stop() {
        mIsLoading = false;
        this.cancel(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Integer... params) {

        return downloadFile();
    }

    private synchronized void finished() {
        DataManager.getInstance().startDownload();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        Message msg = Message.obtain();
        msg.what = 25;
        msg.arg2 = 10;
        try {
            mContext.getMessenger().send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mContext.sendNotificationMsg(588, loadId);
    }

    @Override
    protected void onCancelled() {
        mIsLoading = false;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Integer HttpState) {
        super.onPostExecute(HttpState);
        // A null result is treated like a failure and produces the same fail notification as -1.
        if (HttpState == null) {
            mContext.loadFailNotify(loadId);
        } else {
            // Only 0 (finished, including the already-complete 416 case) and -1 (error) are
            // handled; 1, returned when the loop exits because mIsLoading went false, falls
            // through with no action.
            switch (HttpState) {
                case 0:
                    Message msg = Message.obtain();
                    msg.what = 25;
                    msg.arg2 = 10;
                    try {
                        mContext.getMessenger().send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    finished();
                    break;
                case -1:
                    // download fail
                    mContext.loadFailNotify(loadId);
                    break;
            }
        }
    }

    /**
     * Finds the list entry whose video id equals the full loadId, copies in the current position
     * and speed, and persists the entry when its size is first learned. It persists again with
     * status 3 once mCurrentSize reaches mFileSize. publishProgress runs even when no entry
     * matches.
     */
    private void loadingNotify() {
        List<DownloadMvEntity> downloadmvlist = DataManager.getInstance().getDownloadList();
        DownloadMvEntity entity = null;
        for (int i = 0; i < downloadmvlist.size(); i++) {
            entity = downloadmvlist.get(i);
            if (!entity.getVideoEntity().getId().equals(loadId)) {
                continue;
            }
            entity.setCurPos(mCurrentSize);
            entity.setSpeed(mSpeed);
            if (entity.getVideoSize() == 0) {
                entity.setVideoSize(mFileSize);
                DataManager.getInstance().setDataBaseData(25, entity);
            }
            // 下载完成
            if (mCurrentSize == mFileSize) {
                entity.setLoadStatus(3);
                DataManager.getInstance().setDataBaseData(25, entity);
            }
            break;
        }
        publishProgress(0);
    }

    /**
     * Returns 0 when the file is complete, 1 when stopped mid-stream, and -1 on any error or
     * unusable response.
     */
    private Integer downloadFile() {
        int responseCode;
        String videoId;
        String videoType = "";
        // If loadId contains "d" or "u" anywhere, its last character is taken as the type. For
        // example "123d" gives videoId "123" and videoType "d", and that type also adds a suffix
        // to the file name.
        if (loadId.contains("d") || loadId.contains("u")) {
            videoId = loadId.substring(0, loadId.length() - 1);
            videoType = loadId.substring(loadId.length() - 1);
        } else {
            videoId = loadId;
        }
        Log.e("test", "download file videoId=" + videoId);
        VideoEntity entity = (VideoEntity) DataManager.getInstance().getVideoDownloadMap().get(videoId);
        if (entity == null) {
            return -1;
        }
        String fileName = StringUtils.encode(entity.getTitle() + "-" + entity.getArtistName()) + Helper.getSuffix(videoType) + ".mp4";
        InputStream istream = null; // 文件输入流
        OutputStream ostream = null; // 文件输出流
        HttpClient client = null; // 下载连接
        HttpGet method = null; // 下载连接
        try {
            File tempDir = new File(Config.VIDEO_LOAD_PATH);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            File tempFile = new File(Config.VIDEO_LOAD_PATH, fileName);
            // An empty file is created up front so its length can serve as the resume offset,
            // which is 0 on a first download.
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
            String net = DeviceInfoUtils.getAs();

            client = CustomHttpClient.getHttpClient();

            // On connections other than Wi-Fi or none, the system default proxy is used when one
            // is set.
            if (!net.equals(Constants.NETWORK_TYPE_WIFI) && !net.equals(Constants.NETWORK_TYPE_NONE)) {
                String proxyHost = Proxy.getDefaultHost();
                int proxyPort = Proxy.getDefaultPort();
                if (!StringUtils.isEmpty(proxyHost)) {
                    HttpHost proxy = new HttpHost(proxyHost, proxyPort);
                    client.getParams().setParameter("http.route.default-proxy", proxy);
                }
            }
            client.getParams().setParameter("http.connection.timeout", 10000);
            client.getParams().setParameter("http.socket.timeout", 10000);

            // Any "d" in loadId selects the HD URL; otherwise the normal URL is used.
            if (loadId.contains("d")) {
                method = new HttpGet(entity.getHdUrl());
            } else {
                method = new HttpGet(entity.getUrl());
            }
            // 添加下载请求实现断点续传
            method.addHeader("Accept-Ranges", "bytes");
            int fileStartPos = 0;
            if (tempFile.length() > 0) {
                fileStartPos = (int) tempFile.length();
            }
            // Requests the rest of the file from the current length. A file already holding 1000
            // bytes sends "bytes=1000-".
            method.addHeader("Range", "bytes=" + fileStartPos + "-");
            HttpResponse res = client.execute(method);

            responseCode = res.getStatusLine().getStatusCode();
            LogUtil.LogMessage(TAG, "StatusCode = " + responseCode);
            // 文件已经下载完毕
            if (responseCode == 416) {
                // A 416 reply means the requested start lies past the end, so the existing file is
                // taken as complete. Setting both sizes equal makes loadingNotify mark it with
                // status 3.
                mCurrentSize = fileStartPos;
                mFileSize = fileStartPos;
                loadingNotify();
                return 0;
            }
            // 200 或 206 返回
            if (responseCode == 200 || responseCode == 206) {
                // 获得文件输入流
                istream = res.getEntity().getContent();
                // 获得文件的大小
                Header[] rangeHeaders = res.getHeaders("Content-Range"); // 从返回的头文件读取文件大小
                // The total comes from the part after the last "/", so "bytes 1000-4999/5000"
                // gives 5000. A 200 reply without Content-Range leaves mFileSize at 0 and returns
                // -1.
                if (rangeHeaders.length > 0) {
                    String range = rangeHeaders[0].getValue();
                    if (range.contains("/")) {
                        String[] ranges = range.split("/");
                        mFileSize = Integer.valueOf(ranges[ranges.length - 1]);
                    }
                }
                if (mFileSize <= 0) {
                    return -1;
                }
                // 读取数据
                ostream = new FileOutputStream(tempFile, true);
                byte buf[] = new byte[Constants.PEER_SIZE];
                int perLoad = 0;
                int loadSize = fileStartPos;
                long cost = System.currentTimeMillis();
                // A progress step is one percent of the total. With 5,000,000 bytes it is 50,000,
                // and an update fires once perLoad reaches it.
                int downSize = mFileSize / 100;
                while (mIsLoading) {
                    int readsize = istream.read(buf);
                    // End of stream records the final size and lets loadingNotify mark completion
                    // when it equals mFileSize.
                    if (readsize == -1) {
                        mCurrentSize = loadSize;
                        loadingNotify();
                        Config.addStatistics(mStatistics);
                        return 0;
                    }
                    loadSize += readsize; // 累计总下载量
                    perLoad += readsize; // 累计单位时间下载量
                    if (perLoad / downSize > 0) // 每下载约百分之一时更新速度及进度
                    {
                        // 设置当前下载速度 时间至少按1秒计
                        int time = (int) ((System.currentTimeMillis() - cost) / 1000);
                        if (time == 0) {
                            time = 1;
                        }
                        // Speed is in KB per second over whole seconds. For example 51,200 bytes
                        // in 0.4 s gives time 0, raised to 1, so the speed is 50.
                        mSpeed = perLoad / 1024 / time;
                        perLoad = 0;
                        cost = System.currentTimeMillis();
                        mCurrentSize = loadSize;
                        loadingNotify();
                    }
                    ostream.write(buf, 0, readsize);
                    ostream.flush();
                    // mStatistics counts the bytes written by this run and is added to Config on
                    // every exit from the try, normal or error.
                    mStatistics += readsize;
                }
                Config.addStatistics(mStatistics);
                return 1;

            } else {
                return -1;
            }
        } catch (MalformedURLException ex) {
            LogUtil.LogMessage(TAG, ex.toString());
            Config.addStatistics(mStatistics);
            return -1;
        } catch (ProtocolException ex) {
            LogUtil.LogMessage(TAG, ex.toString());
            Config.addStatistics(mStatistics);
            return -1;
        } catch (IOException ex) {
            LogUtil.LogMessage(TAG, ex.toString());
            Config.addStatistics(mStatistics);
            return -1;
        } finally {
            // Aborting the request releases the connection even after a full read; both streams
            // are then closed and any close failure is only printed.
            if (method != null) {
                method.abort();
            }
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ostream != null) {
                try {
                    ostream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
