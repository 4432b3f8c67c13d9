/*
 * Holds the app's shared in-memory data and fetches it from the server. The data covers videos,
 * playlists, charts, artists, downloads, play history and account tokens. A caller takes the
 * single instance and calls initData with a Context; that opens the database, starts the stream
 * proxy and loads the cached token, downloads and history. Fetch methods build a URL with
 * UrlHelper and read the body through one of the getJsonStr variants, which return "ERROR_CON" on
 * any failure. They parse the body with Gson and merge the result into the maps and lists held
 * here. When a body cannot be parsed as the expected type, it is parsed as an ErrorEntity into
 * mErrorEntity. Fetched items add their image URLs to mThumbPicMap with a default LoadModel.
 * clear, clearSub and clearOauth reset different parts of this state.
 */
package wo.yinyuetai.data.manager;

import android.content.Context;
import android.net.Proxy;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.ArtistBaseEntity;
import wo.yinyuetai.data.ArtistEntity;
import wo.yinyuetai.data.ArtistSubEntity;
import wo.yinyuetai.data.BaseEntity;
import wo.yinyuetai.data.CodeEntity;
import wo.yinyuetai.data.DataEntity;
import wo.yinyuetai.data.DownloadMvEntity;
import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.FavVideoEntity;
import wo.yinyuetai.data.LoadModel;
import wo.yinyuetai.data.MsgEntity;
import wo.yinyuetai.data.MvListEntity;
import wo.yinyuetai.data.MyplParam;
import wo.yinyuetai.data.NetStatusEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.PasswordEntity;
import wo.yinyuetai.data.PeriodEntity;
import wo.yinyuetai.data.PeriodListEntity;
import wo.yinyuetai.data.PlayTimeEntity;
import wo.yinyuetai.data.ProStatusEntity;
import wo.yinyuetai.data.RecommendEntity;
import wo.yinyuetai.data.RegisterParam;
import wo.yinyuetai.data.RelatedEntity;
import wo.yinyuetai.data.SimpleDataEntity;
import wo.yinyuetai.data.TokenEntity;
import wo.yinyuetai.data.TypeAreaEntity;
import wo.yinyuetai.data.UserEntity;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.VrankEntity;
import wo.yinyuetai.data.YplListEntity;
import wo.yinyuetai.data.YplayListEntity;
import wo.yinyuetai.network.CustomHttpClient;
import wo.yinyuetai.network.StreamProxy;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.LogUtil;
import wo.yinyuetai.utils.StringUtils;

/**
 * Single holder of cached data. Most getters return the live collection rather than a copy, so a
 * caller's add or remove changes what every other caller sees. The fetch methods also write into
 * these same collections.
 */
public class DataManager {
    private static final String TAG = DataManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DataManager mInstance;
    /**
     * Static and shared with the instance. It is created by initData or by getDownloadList,
     * whichever runs first. clear closes it and sets it to null.
     */
    private static DatabaseManager mDatabaseManager;
    /**
     * Set by initData. pauseDownload and startDownload cast it to YinyuetaiService, so those two
     * only reach a download task when initData was given that service.
     */
    private static Context mContext;
    private YplListEntity mFavPlayListEntity;// 我的喜欢
    private YplListEntity mMyPlayListEntity;//我的歌单(包括我创建、我下载、我收藏)
    private YplListEntity mYplListRecom;// 专辑(含个性推荐、下载、我的喜欢)-->更多中所有歌单列表
    private FavVideoEntity mFavVideoEntity;// 我的MV
    private ErrorEntity mErrorEntity;//错误实体
    private TokenEntity mTokenEntity;//令牌实体
    private ProStatusEntity mProStatusEntity;//产品状态
    private NetStatusEntity mNetStatusEntity;//是否是联通号或联通网络
    private ArtistSubEntity mArtistSubEntity;//已关注艺人列表/自已感兴趣艺人列表
    private ArtistSubEntity mSearchArtist;//艺人搜索列表
    private ArtistSubEntity mMyArtistEntity;//用户已关注的艺人列表
    private ArtistEntity mArtistEntity;//单个艺人实体(分页加载)
    private DataEntity mDataEntity;//视图实体,专门存放视图列表,做为缓存

    /**
     * Gets the poster URL of each front-page item on every /suggestions/front_page.json fetch. It
     * is appended to rather than replaced, so repeated fetches add the same URLs again until clear
     * empties it.
     */
    private List<String> mPosterPicList;// PosterPicture

    /**
     * Null until the first getDownloadList, which fills it from the database. clear sets it back
     * to null so that the next getter reloads it from the database.
     */
    private List<DownloadMvEntity> mDownloadList;// 下载列表
    /**
     * Loaded from the database on first access, like mDownloadList. clear sets it to null so the
     * next access reloads it.
     */
    private List<VideoEntity> mPlayHistroyList;// 播放历史列表
    /**
     * Created and started in initData and stopped in clear. Nothing else here touches it.
     */
    private StreamProxy mStreamProxy;// 代理
    /**
     * Keys are thumbnail or avatar URLs. Nearly every insert is guarded by containsKey, so an
     * image whose LoadModel has already changed keeps that state when the same URL shows up again.
     * The /playlist/show.json branch is the one place that replaces the playlist's own thumbnail
     * entry without that check.
     */
    private Map<String, LoadModel> mThumbPicMap;// ThumbPicture
    /**
     * The front-page fetch replaces this field with a new list. Any code that kept the list
     * returned earlier by getRecommendList still holds the old object.
     */
    private List<RecommendEntity> mRecommendList;// 首页推荐列表
    /**
     * Keyed by chart area keyword joined with the chart's dateCode. For example, keyword "X" and
     * dateCode 12 give the key "X12".
     */
    private Map<String, VrankEntity> mVRankMap;
    /**
     * Keyed by area code. getPeriodsMap fills it from each area's cached period file. The
     * /vchart/period.json branch of getIntenetData adds to it or merges into it.
     */
    private Map<String, PeriodListEntity> mPeriodsMap;
    /**
     * Keyed by the request keyword. A page at offset 0 replaces the entry, and any later page is
     * merged after the videos already held.
     */
    private Map<String, MvListEntity> mMvListMap;
    /**
     * Search results per keyword, paged the same way as mMvListMap.
     */
    private Map<String, MvListEntity> mSearchRsMap;
    private Map<String, YplayListEntity> mYplDetailMap;// 专辑详情
    /**
     * Video id to entity. List fetches add a video only if its id is absent. A /video/show.json
     * fetch replaces its own video so that the detailed copy wins.
     */
    private Map<String, VideoEntity> mVideoMap;// 专辑首页和详情中Mv
    /**
     * Filled by getDownloadList from the database and by getVideo when the state is 85.
     */
    private Map<String, VideoEntity> mVideoDownloadMap;// 下载中Mv
    /**
     * After a /video/favorites.json fetch this field refers to the same list object as
     * mFavVideoEntity's videos. Adding or removing through either one changes both.
     */
    private List<VideoEntity> mMvcList;//我的Mv
    private List<YplayListEntity> mYplcList;//我的专辑
    private List<YplayListEntity> mMyplList;//我的歌单列表(含我创建、我收藏的、我下载的)
    /**
     * Created by getKeywordList. The /search/top_keyword.json branch clears it and refills it in
     * place, so the list must already exist before that fetch runs.
     */
    private List<String> mKeywordList;
    private List<TypeAreaEntity> mVrankAreaList;
    private List<TypeAreaEntity> mMvMenuList;
    /**
     * Set by isNeedAccess to the highest dateCode among an area's cached periods. getIntenetData
     * passes that value as the datecode of the next period request for the area.
     */
    private Map<String, Integer> mMaxCacheDcodeMap = new HashMap<String, Integer>();//缓存代码
    /**
     * Area to the dateCode of the latest chart, recorded when /vchart/show.json is requested with
     * datecode -1. isNeedAccess seeds a missing area with 0 and compares against it.
     */
    private Map<String, Integer> mMaxDatecodeMap = new HashMap<String, Integer>();//最新代码
    /**
     * Null or empty until getMsgCount finds a "sub_artist" entry; getNotificationUnreadCount
     * fetches while it is empty.
     */
    private String mNotificationUnreadCount;
    private boolean mHasNew;

    private int mHomeUnreadCount = 0;

    /**
     * Creates most collections up front by calling their lazy getters. getIntenetData and the
     * other writers then use fields such as mVideoMap and mThumbPicMap directly without null
     * checks. The keyword, menu, area, period and play-time collections are not created here;
     * their own getters create them.
     */
    private DataManager() {
        mPosterPicList = new ArrayList<String>();
        mThumbPicMap = new HashMap<String, LoadModel>();
        getRecommendList();
        getMvListMap();
        getVRankMap();
        getYplListRecom();
        getYplDetailMap();
        getVideoMap();
        getVideoDownloadMap();
        getSearchRsMap();
        getFavVideoEntity();
        getFavPlayListEntity();
        getMyPlayListEntity();
    }

    /**
     * Creates the instance on first use. The constructor only builds empty collections, so
     * initData must still run before database-backed calls.
     */
    public static DataManager getInstance() {
        if (mInstance == null) {
            mInstance = new DataManager();
        }
        return mInstance;
    }

    /**
     * Holds the error parsed from the last failed response. getPassword, getStatus, getCode,
     * register, oauth, getVideo, subscribe and registerCheck set it to null on entry.
     * getIntenetData and the mvct, ylistct and operateMypl family do not, so an older error can
     * remain after them.
     */
    public synchronized ErrorEntity getErrorEntity() {
        return mErrorEntity;
    }

    public synchronized List<String> getPosterPicList() {
        return mPosterPicList;
    }

    public synchronized Map<String, LoadModel> getThumbPicMap() {
        return mThumbPicMap;
    }

    /**
     * Lazily creates an empty list. After a front-page fetch it returns the list that fetch
     * produced.
     */
    public synchronized List<RecommendEntity> getRecommendList() {
        if (mRecommendList == null) {
            mRecommendList = new ArrayList<RecommendEntity>();
        }
        return mRecommendList;
    }

    public Map<String, Integer> getMaxDatecodeMap() {
        return mMaxDatecodeMap;
    }

    private Map<String, PlayTimeEntity> mPlayTimeMap;

    /**
     * Only creates the map; nothing in this class writes entries to it.
     */
    public synchronized Map<String, PlayTimeEntity> getPlayTimeMap() {
        if (mPlayTimeMap == null) {
            mPlayTimeMap = new HashMap<String, PlayTimeEntity>();
        }
        return mPlayTimeMap;
    }

    public synchronized Map<String, VrankEntity> getVRankMap() {
        if (mVRankMap == null) {
            mVRankMap = new HashMap<String, VrankEntity>();
        }
        return mVRankMap;
    }

    public synchronized Map<String, MvListEntity> getMvListMap() {
        if (mMvListMap == null) {
            mMvListMap = new HashMap<String, MvListEntity>();
        }
        return mMvListMap;
    }

    public synchronized Map<String, YplayListEntity> getYplDetailMap() {
        if (mYplDetailMap == null) {
            mYplDetailMap = new HashMap<String, YplayListEntity>();
        }
        return mYplDetailMap;
    }

    public synchronized FavVideoEntity getFavVideoEntity() {
        if (mFavVideoEntity == null) {
            mFavVideoEntity = new FavVideoEntity(0, 0,
                    new ArrayList<VideoEntity>());
        }
        return mFavVideoEntity;
    }

    public synchronized YplListEntity getFavPlayListEntity() {
        if (mFavPlayListEntity == null) {
            mFavPlayListEntity = new YplListEntity(0, 0,
                    new ArrayList<YplayListEntity>());
        }
        return mFavPlayListEntity;
    }

    public synchronized YplListEntity getMyPlayListEntity() {
        if (mMyPlayListEntity == null) {
            mMyPlayListEntity = new YplListEntity(0, 0,
                    new ArrayList<YplayListEntity>());
        }
        return mMyPlayListEntity;
    }

    /**
     * Uses the two-argument YplListEntity constructor, unlike the favourite and own playlist
     * holders. The /playlist/list.json branch calls this to recreate the holder after clear or
     * clearSub has set it to null.
     */
    public synchronized YplListEntity getYplListRecom() {
        if (mYplListRecom == null) {
            mYplListRecom = new YplListEntity(0,
                    new ArrayList<YplayListEntity>());
        }
        return mYplListRecom;
    }

    public synchronized Map<String, VideoEntity> getVideoMap() {
        if (mVideoMap == null) {
            mVideoMap = new HashMap<String, VideoEntity>();
        }
        return mVideoMap;
    }

    public Map<String, VideoEntity> getVideoDownloadMap() {
        if (mVideoDownloadMap == null) {
            mVideoDownloadMap = new HashMap<String, VideoEntity>();
        }
        return mVideoDownloadMap;
    }

    public synchronized Map<String, MvListEntity> getSearchRsMap() {
        if (mSearchRsMap == null) {
            mSearchRsMap = new HashMap<String, MvListEntity>();
        }
        return mSearchRsMap;
    }

    /**
     * On the first call, the list is created and then filled from the cached "top_keyword.json".
     * If the cache is empty, a fetch is made instead, and its branch fills the same list in place.
     * Later calls return that list without refetching, even if it stayed empty because the fetch
     * failed.
     */
    public List<String> getKeywordList() {
        if (mKeywordList == null) {
            mKeywordList = new ArrayList<String>();
            Type lt = new TypeToken<List<String>>() {
            }.getType();
            String file = Helper.loadCachedJObj("", "top_keyword.json",
                    432000000L);
            if (StringUtils.isEmpty(file)) {
                getIntenetData(new ParamModel("/search/top_keyword.json?",
                        Config.PAGE_VIEW_SIZE));
            } else {
                // A cache file holding "null" makes fromJson return null, and addAll then throws;
                // the exception is not caught here.
                List<String> keywordTemp = new Gson().fromJson(file, lt);
                mKeywordList.clear();
                mKeywordList.addAll(keywordTemp);
            }
        }
        return mKeywordList;
    }

    /**
     * Loads the MV menu from the cached "get_mv_menu.json" once, or fetches
     * /video/get_mv_areas.json when there is no cache. Either path updates Config's menu count
     * with the list size.
     */
    public List<TypeAreaEntity> getMvMenuList() {
        if (mMvMenuList == null) {
            mMvMenuList = new ArrayList<TypeAreaEntity>();
            Type lt = new TypeToken<List<TypeAreaEntity>>() {
            }.getType();
            String file = Helper.loadCachedJObj("", "get_mv_menu.json", 86400000L);
            if (StringUtils.isEmpty(file)) {
                getIntenetData(new ParamModel("/video/get_mv_areas.json?"));
            } else {
                List<TypeAreaEntity> menuTemp = new Gson().fromJson(file, lt);
                mMvMenuList.clear();
                mMvMenuList.addAll(menuTemp);
                Config.setMvMenuCount(mMvMenuList.size());
            }
        }
        return mMvMenuList;
    }

    /**
     * Loads chart areas from cache or the network once, then calls getPeriodsMap. That order
     * matters, because getPeriodsMap iterates mVrankAreaList to find which cached period files to
     * read.
     */
    public List<TypeAreaEntity> getVrankAreaList() {
        if (mVrankAreaList == null) {
            mVrankAreaList = new ArrayList<TypeAreaEntity>();
            Type lt = new TypeToken<List<TypeAreaEntity>>() {
            }.getType();
            String file = Helper.loadCachedJObj("", "get_vchart_areas.json", 86400000L);
            if (StringUtils.isEmpty(file)) {
                getIntenetData(new ParamModel("/vchart/get_vchart_areas.json?"));
            } else {
                List<TypeAreaEntity> areaList = new Gson().fromJson(file, lt);
                mVrankAreaList.clear();
                mVrankAreaList.addAll(areaList);
                Config.setRankAreaCount(mVrankAreaList.size());
            }
        }
        // Periods load only on the first call, while the map is still null. Areas added to
        // mVrankAreaList after that do not get their cached periods read here.
        getPeriodsMap();
        return mVrankAreaList;
    }

    /**
     * Builds the map once, with one cached period file per chart area. An area with no cache file
     * gets no entry. isNeedAccess then treats that area's newest dateCode as -1, which forces a
     * fetch.
     */
    public Map<String, PeriodListEntity> getPeriodsMap() {
        if (mPeriodsMap == null) {
            mPeriodsMap = new HashMap<String, PeriodListEntity>();

            for (TypeAreaEntity dto : mVrankAreaList) {
                String file = Helper.loadCachedJObj(dto.getCode(),
                        "period.json", 432000000L);
                if (!StringUtils.isEmpty(file)) {
                    Gson gson = new Gson();
                    PeriodListEntity period = gson.fromJson(file,
                            PeriodListEntity.class);
                    mPeriodsMap.put(dto.getCode(), period);
                }
            }
        }

        return mPeriodsMap;
    }

    public synchronized List<VideoEntity> getMvcList() {
        if (mMvcList == null) {
            mMvcList = new ArrayList<VideoEntity>();
        }
        return mMvcList;
    }

    public synchronized List<YplayListEntity> getYplcList() {
        if (mYplcList == null) {
            mYplcList = new ArrayList<YplayListEntity>();
        }
        return mYplcList;
    }

    public synchronized List<YplayListEntity> getMyplList() {
        if (mMyplList == null) {
            mMyplList = new ArrayList<YplayListEntity>();
        }
        return mMyplList;
    }

    /**
     * The first call reads the download table from the database. Each stored video is indexed in
     * mVideoDownloadMap and its thumbnail is registered, and existing keys are left alone. The
     * database manager is created here if initData has not created it yet.
     */
    public synchronized List<DownloadMvEntity> getDownloadList() {
        if (mDownloadList == null) {
            if (mDatabaseManager == null) {
                mDatabaseManager = new DatabaseManager(
                        CustomApplication.getMyApplication());
            }
            mDownloadList = mDatabaseManager.traverse_mvdt();
            for (DownloadMvEntity dme : mDownloadList) {
                if (!mVideoDownloadMap.containsKey(dme.getVideoEntity().getId())) {
                    mVideoDownloadMap.put(dme.getVideoEntity().getId(),
                            dme.getVideoEntity());
                }
                if (!mThumbPicMap.containsKey(dme.getVideoEntity().getThumbnailPic())) {
                    mThumbPicMap.put(dme.getVideoEntity().getThumbnailPic(),
                            new LoadModel("DEFAULT_THUMB"));
                }
            }
        }
        return mDownloadList;
    }

    /**
     * Uses mDatabaseManager without creating it. initData creates the manager and calls
     * getDownloadList before this, which meets that need.
     */
    public synchronized List<VideoEntity> getPlayHistroyList() {
        if (mPlayHistroyList == null) {
            mPlayHistroyList = mDatabaseManager.traverse_playht();
            for (VideoEntity item : mPlayHistroyList) {
                if (!mThumbPicMap.containsKey(item.getThumbnailPic())) {
                    mThumbPicMap.put(item.getThumbnailPic(),
                            new LoadModel("DEFAULT_THUMB"));
                }
            }
        }
        return mPlayHistroyList;
    }

    /**
     * Order matters. The database comes first because the download and history loads read it. The
     * product status is loaded from its cache only when Config already holds an access token.
     */
    public void initData(Context context) {
        mContext = context;
        if (mDatabaseManager == null) {
            mDatabaseManager = new DatabaseManager(
                    CustomApplication.getMyApplication());
        }
        mStreamProxy = new StreamProxy();
        mStreamProxy.init();
        mStreamProxy.start();
        getTokenEntity();
        getDownloadList();
        getPlayHistroyList();
        // With no access token, mProStatusEntity stays null until getProStatusEntity or getStatus
        // is called later.
        if (!StringUtils.isEmpty(Config.getAccess_token())) {
            getProStatusEntity();
        }
    }

    /**
     * Makes a single request: num starts at 2 and is 3 after the first call, so the retry
     * condition num <= 2 fails. A reply counts as success only if it parses into a PasswordEntity
     * with a non-empty email. Otherwise the body is parsed as an ErrorEntity and null is returned.
     * A connection failure returns null with mErrorEntity left null.
     */
    public PasswordEntity getPassword(String email) {
        String result = "";
        PasswordEntity password = null;
        int num = 2;
        mErrorEntity = null;
        String url = UrlHelper.getUrl(email);
        do {
            result = getJsonStr(url, null, "POST");
            num++;
        } while ("ERROR_CON".equals(result) && num <= 2);

        if ("ERROR_CON".equals(result)) {
            password = null;
        } else {
            Gson gson = new Gson();
            try {
                password = gson.fromJson(result, PasswordEntity.class);
                // The empty branch keeps the parsed entity as the result.
                if (password != null && !StringUtils.isEmpty(password.getEmail())) {

                } else {
                    try {
                        mErrorEntity = gson.fromJson(result,
                                ErrorEntity.class);
                    } catch (Exception en) {
                        mErrorEntity = null;
                        LogUtil.e(result);
                        en.printStackTrace();
                    }
                    password = null;
                }
            } catch (JsonSyntaxException e) {
                try {
                    mErrorEntity = gson.fromJson(result, ErrorEntity.class);
                } catch (Exception en) {
                    mErrorEntity = null;
                    LogUtil.e(result);
                    en.printStackTrace();
                }
                password = null;
            } catch (Exception e) {
                mErrorEntity = null;
                e.printStackTrace();
                password = null;
            }
        }

        return password;
    }

    /**
     * Makes a single request through getJsonStatusStr, for the same reason as getPassword. The
     * reply is a list with one status per product. The entry whose productId equals
     * Config.getProductId() parsed as an int is stored, and Config's activation flag is updated
     * from it.
     */
    public ProStatusEntity getStatus(String access_token) {
        String result = "";
        ProStatusEntity status = null;
        int num = 2;
        mErrorEntity = null;
        String url = UrlHelper.getUrl(access_token, "/product/status.json?");
        do {
            result = getJsonStatusStr(url, Config.OAUTH_BASE64_HEADER, "GET");
            num++;
        } while ("ERROR_CON".equals(result) && num <= 2);

        if ("ERROR_CON".equals(result)) {
            status = null;
        } else {
            Gson gson = new Gson();
            Type lt = new TypeToken<List<ProStatusEntity>>() {
            }.getType();
            try {
                List<ProStatusEntity> temp = gson.fromJson(result, lt);
                if (temp != null && temp.size() > 0) {
                    for (int i = 0; i < temp.size(); i++) {
                        // Example: a reply of [{productId:3},{productId:1}] with product id "1"
                        // selects the second entry. A product id that is not numeric throws
                        // NumberFormatException, which the outer catch turns into a null result.
                        if (temp.get(i).getProductId() == Integer.parseInt(Config.getProductId())) {
                            mProStatusEntity = temp.get(i);
                            Config.setActivateStatus(mProStatusEntity.isDeviceActivated());
                            break;
                        }
                    }
                    // The raw reply is cached as "status.json" whenever the list is non-empty,
                    // even if no entry matched. In that case the returned status is whatever
                    // mProStatusEntity held before.
                    Helper.CacheJson("status.json", result);
                    status = mProStatusEntity;
                } else {
                    try {
                        mErrorEntity = gson.fromJson(result, ErrorEntity.class);
                    } catch (Exception en) {
                        mErrorEntity = null;
                        LogUtil.e(result);
                        en.printStackTrace();
                    }
                    status = null;
                }
            } catch (JsonSyntaxException e) {
                try {
                    mErrorEntity = gson.fromJson(result, ErrorEntity.class);
                } catch (Exception en) {
                    mErrorEntity = null;
                    LogUtil.e(result);
                    e.printStackTrace();
                }
                status = null;
            } catch (Exception e) {
                mErrorEntity = null;
                e.printStackTrace();
                status = null;
            }
        }
        return status;
    }

    /**
     * Makes a single request, with the same counter start as getPassword. The parse counts as
     * success only when codeValidTime is non-zero. A zero or missing value is treated as an error
     * reply and returns null.
     */
    public CodeEntity getCode(String url) {
        String result = "";
        CodeEntity code = null;
        int num = 2;
        mErrorEntity = null;
        do {
            result = getJsonStr(url, Config.OAUTH_BASE64_HEADER, "POST");
            num++;
        } while ("ERROR_CON".equals(result) && num <= 2);

        if ("ERROR_CON".equals(result)) {
            code = null;
        } else {
            Gson gson = new Gson();
            try {
                code = gson.fromJson(result, CodeEntity.class);
                if (code != null
                        && code.getCodeValidTime() != 0) {

                } else {
                    try {
                        mErrorEntity = gson.fromJson(result, ErrorEntity.class);
                    } catch (Exception en) {
                        mErrorEntity = null;
                        LogUtil.e(result);
                        en.printStackTrace();
                    }
                    code = null;
                }
            } catch (JsonSyntaxException e) {
                try {
                    mErrorEntity = gson.fromJson(result, ErrorEntity.class);
                } catch (Exception en) {
                    mErrorEntity = null;
                    LogUtil.e(result);
                    e.printStackTrace();
                }
                code = null;
            } catch (Exception e) {
                mErrorEntity = null;
                e.printStackTrace();
                code = null;
            }
        }
        return code;
    }

    /**
     * num starts at 0, so a request that keeps returning "ERROR_CON" is tried three times (num 1,
     * 2 and 3) before the loop stops. Success requires a non-empty email in the parsed UserEntity.
     */
    public synchronized UserEntity register(RegisterParam param) {
        String result = "";
        UserEntity user = null;
        int num = 0;
        mErrorEntity = null;
        String url = UrlHelper.getUrl(param);
        Log.e("test", "register");
        do {
            result = getJsonStr(url, null, "POST");
            num++;
        } while ("ERROR_CON".equals(result) && num <= 2);

        if ("ERROR_CON".equals(result)) {
            user = null;
        } else {
            Gson gson = new Gson();
            try {
                user = gson.fromJson(result, UserEntity.class);
                if (user != null && !StringUtils.isEmpty(user.getEmail())) {

                } else {
                    try {
                        mErrorEntity = gson.fromJson(result,
                                ErrorEntity.class);
                    } catch (Exception en) {
                        mErrorEntity = null;
                        en.printStackTrace();
                    }
                    user = null;
                }
            } catch (JsonSyntaxException e) {
                try {
                    mErrorEntity = gson.fromJson(result, ErrorEntity.class);
                } catch (Exception en) {
                    mErrorEntity = null;
                    en.printStackTrace();
                }
                user = null;
            } catch (Exception e) {
                mErrorEntity = null;
                e.printStackTrace();
                user = null;
            }
        }
        return user;
    }

    /**
     * Logs in with the username and password through UrlHelper.getLoginUrl, with up to three
     * tries. A reply with a non-null access_token is cached as "token.json" and becomes
     * mTokenEntity. This makes later getTokenEntity calls return it without reading the cache.
     */
    public synchronized TokenEntity oauth(String grant_type, String username, String password) {
        String result = "";
        TokenEntity token = null;
        int num = 0;
        mErrorEntity = null;
        String url = UrlHelper.getLoginUrl(username, password);
        do {
            result = getJsonStr(url, Config.OAUTH_BASE64_HEADER, "POST");
            num++;
        } while ("ERROR_CON".equals(result) && num <= 2);

        if ("ERROR_CON".equals(result)) {
            token = null;
        } else {
            Gson gson = new Gson();
            try {
                token = gson.fromJson(result, TokenEntity.class);
                if (token != null && token.getAccess_token() != null) {
                    Helper.CacheJson("token.json", result);
                    mTokenEntity = token;
                } else {
                    try {
                        mErrorEntity = gson.fromJson(result, ErrorEntity.class);
                    } catch (Exception en) {
                        mErrorEntity = null;
                        en.printStackTrace();
                    }
                    token = null;
                }
            } catch (JsonSyntaxException e) {
                try {
                    mErrorEntity = gson.fromJson(result, ErrorEntity.class);
                } catch (Exception en) {
                    mErrorEntity = null;
                    e.printStackTrace();
                }
                token = null;
            } catch (Exception e) {
                mErrorEntity = null;
                e.printStackTrace();
                token = null;
            }
        }
        return token;
    }

    /**
     * Fetches one video with up to three tries. A parsed video with a non-empty id is filed by
     * state: 85 puts it in mVideoDownloadMap and 86 in mVideoMap. Any other state returns the
     * video without storing it.
     */
    public synchronized VideoEntity getVideo(String url, int state) {
        String result = "";
        VideoEntity video = null;
        int num = 0;
        mErrorEntity = null;
        do {
            result = getJsonStr(url, null, "GET");
            num++;
        } while ("ERROR_CON".equals(result) && num <= 2);

        if ("ERROR_CON".equals(result)) {
            video = null;
        } else {
            Gson gson = new Gson();
            try {
                video = gson.fromJson(result, VideoEntity.class);
                if (video != null && !StringUtils.isEmpty(video.getId())) {
                    switch (state) {
                        case 85:
                            mVideoDownloadMap.put(video.getId(), video);
                            break;
                        case 86:
                            mVideoMap.put(video.getId(), video);
                            break;
                    }
                } else {
                    try {
                        mErrorEntity = gson.fromJson(result, ErrorEntity.class);
                    } catch (Exception en) {
                        mErrorEntity = null;
                        en.printStackTrace();
                    }
                    video = null;
                }
            } catch (JsonSyntaxException e) {
                try {
                    mErrorEntity = gson.fromJson(result, ErrorEntity.class);
                } catch (Exception en) {
                    mErrorEntity = null;
                    e.printStackTrace();
                }
                video = null;
            } catch (Exception e) {
                mErrorEntity = null;
                e.printStackTrace();
                video = null;
            }
        }
        return video;
    }

    /**
     * A successful reply with an access_token is written to "token.json", and mTokenEntity is set
     * to null. The next getTokenEntity then reparses the token from that file instead of returning
     * the old one.
     */
    public synchronized TokenEntity subscribe(String url) {
        String result = "";
        TokenEntity token = null;
        int num = 0;
        mErrorEntity = null;
        do {
            result = getJsonStr(url, Config.OAUTH_BASE64_HEADER, "POST");
            num++;
        } while ("ERROR_CON".equals(result) && num <= 2);

        if ("ERROR_CON".equals(result)) {
            token = null;
        } else {
            Gson gson = new Gson();
            try {
                token = gson.fromJson(result, TokenEntity.class);
                if (token != null && token.getAccess_token() != null) {
                    Helper.CacheJson("token.json", result);
                    mTokenEntity = null;
                } else {
                    try {
                        mErrorEntity = gson.fromJson(result, ErrorEntity.class);
                    } catch (Exception en) {
                        mErrorEntity = null;
                        en.printStackTrace();
                    }
                    token = null;
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                try {
                    mErrorEntity = gson.fromJson(result, ErrorEntity.class);
                } catch (Exception en) {
                    mErrorEntity = null;
                    en.printStackTrace();
                }
                token = null;
            } catch (Exception e) {
                mErrorEntity = null;
                e.printStackTrace();
                token = null;
            }
        }

        return token;
    }

    /**
     * Returns 0 when the reply's "exists" is true, and 1 when it is false or absent, because
     * optBoolean defaults to false. It returns -1 on connection failure or a body that is not a
     * JSON object. In the 1 case the body is also tried as an ErrorEntity, so mErrorEntity can be
     * set even though 1 is returned.
     */
    public synchronized int registerCheck(String email) {
        String result = "";
        int flag = -1;
        mErrorEntity = null;
        String url = UrlHelper.getUrl(new ParamModel("/account/verify_email.json?", email));
        int num = 0;
        do {
            result = getJsonStr(url, null, "GET");
            num++;
        } while ("ERROR_CON".equals(result) && num <= 2);
        if ("ERROR_CON".equals(result)) {
            flag = -1;
        } else {
            try {
                JSONObject json = new JSONObject(result);
                boolean isExist = json.optBoolean("exists");
                if (isExist) {
                    flag = 0;
                } else {
                    flag = 1;
                    Gson gson = new Gson();
                    try {
                        mErrorEntity = gson.fromJson(result, ErrorEntity.class);
                    } catch (Exception en) {
                        mErrorEntity = null;
                        en.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                flag = -1;
                Gson gson = new Gson();
                try {
                    mErrorEntity = gson.fromJson(result, ErrorEntity.class);
                } catch (Exception en) {
                    mErrorEntity = null;
                    en.printStackTrace();
                }
                e.printStackTrace();
            } catch (Exception e) {
                flag = -1;
                mErrorEntity = null;
                e.printStackTrace();
            }
        }
        return flag;
    }

    public boolean setIntenetData(String jsonStr) {
        boolean result = false;
        return result;
    }

    /**
     * Fetches one endpoint chosen by param.getCategory() and merges the reply into the matching
     * cache. It returns false on connection failure, a parse failure or a rejected network reply,
     * and true otherwise. A category not listed below still returns true after the request without
     * storing anything.
     */
    public synchronized boolean getIntenetData(ParamModel param) {
        // Period lists are fetched only when isNeedAccess finds the cached newest dateCode differs
        // from the recorded one. If it does not differ, this returns true without any request.
        if ("/vchart/period.json?".equals(param.getCategory())) {
            if (!isNeedAccess(param.getKeyword())) {
                return true;
            }
            // Must run before UrlHelper.getUrl below, so that the built URL carries the datecode
            // value set here.
            param.setDatecode(mMaxCacheDcodeMap.get(param.getKeyword()));
        }

        String jsonStr = "";
        boolean result = true;
        String category = param.getCategory();
        String url = UrlHelper.getUrl(param);
        Log.e("test", url);
        int num = 0;
        do {
            // Only the two favourites lists and /playlist/me.json send the OAuth Authorization
            // header. Every category gets up to three tries.
            if ("/video/favorites.json?".equals(category)
                    || "/playlist/favorites.json?".equals(category)
                    || "/playlist/me.json?".equals(category))
                jsonStr = getJsonStr(url, Config.OAUTH_BASE64_HEADER, "GET");
            else
                jsonStr = getJsonStr(url, null, "GET");
            num++;
        } while ("ERROR_CON".equals(jsonStr) && num <= 2);

        if ("ERROR_CON".equals(jsonStr)) {
            result = false;
        } else {
            Gson gson = new Gson();
            try {
                // Replaces mRecommendList and drops entries whose id is "0". For each remaining
                // item, the poster is appended, a VideoEntity is built if the item's type is
                // "Video" and its id is not yet in mVideoMap, and the thumbnail is registered.
                if ("/suggestions/front_page.json?".equals(category)) {
                    Type lt = new TypeToken<List<RecommendEntity>>() {
                    }.getType();
                    mRecommendList = gson.fromJson(jsonStr, lt);
                    checkHomeList(mRecommendList);
                    for (RecommendEntity dto : mRecommendList) {
                        mPosterPicList.add(dto.getPosterPic());

                        if (!mVideoMap.containsKey(dto.getId())) {
                            if (dto.getType().equals("Video")) {
                                VideoEntity temp = new VideoEntity(
                                        dto.getId(), dto.getTitle(), dto.getThumbnailPic(), dto.getDescription(), "",
                                        dto.getUrl(), dto.getHdUrl(), dto.getUhdUrl(), dto.getVideoSize(), dto.getHdVideoSize(), dto.getUhdVideoSize(),
                                        dto.getStatus(), null);
                                mVideoMap.put(dto.getId(), temp);
                            }
                        }
                        if (!mThumbPicMap.containsKey(dto.getThumbnailPic())) {
                            mThumbPicMap.put(dto.getThumbnailPic(), new LoadModel("DEFAULT_THUMB"));
                        }
                    }
                } else if ("/video/show.json?".equals(category)) {
                    // The detailed video replaces any earlier entry for its id. Related videos are
                    // added only when absent, so a detailed copy already stored is not replaced by
                    // a related-list copy.
                    VideoEntity video = gson.fromJson(jsonStr,
                            VideoEntity.class);
                    checkList(video.getRelatedVideos());
                    mVideoMap.put(video.getId(), video);
                    if (!mThumbPicMap.containsKey(video.getThumbnailPic())) {
                        mThumbPicMap.put(video.getThumbnailPic(),
                                new LoadModel("DEFAULT_THUMB"));
                    }
                    for (VideoEntity dto : video.getRelatedVideos()) {
                        if (!mVideoMap.containsKey(dto.getId())) {
                            mVideoMap.put(dto.getId(), dto);
                        }
                        if (!mThumbPicMap.containsKey(dto.getThumbnailPic())) {
                            mThumbPicMap.put(dto.getThumbnailPic(),
                                    new LoadModel("DEFAULT_THUMB"));
                        }
                    }
                } else if ("/playlist/show.json?".equals(category)) {
                    // The playlist detail is stored under its id. Its own thumbnail is put without
                    // a containsKey check, which resets that URL's LoadModel to the default.
                    YplayListEntity yplre = gson.fromJson(jsonStr,
                            YplayListEntity.class);
                    checkList(yplre.getVideos());
                    mYplDetailMap.put(yplre.getId(), yplre);
                    mThumbPicMap.put(yplre.getThumbnailPic(),
                            new LoadModel("DEFAULT_THUMB"));
                    for (VideoEntity dto : yplre.getVideos()) {
                        if (!mVideoMap.containsKey(dto.getId())) {
                            mVideoMap.put(dto.getId(), dto);
                        }
                        if (!mThumbPicMap.containsKey(dto.getThumbnailPic())) {
                            mThumbPicMap.put(dto.getThumbnailPic(),
                                    new LoadModel("DEFAULT_THUMB"));
                        }
                    }
                } else if ("/video/list.json?".equals(category)) {
                    // Offset 0 starts the keyword's list afresh. Later offsets keep the old videos
                    // in order and append new ones whose ids are not already present. Only the
                    // videos of the page just fetched are then registered in mVideoMap and
                    // mThumbPicMap.
                    MvListEntity mvlist = gson.fromJson(jsonStr,
                            MvListEntity.class);
                    List<VideoEntity> listNew = mvlist.getVideos();
                    checkList(listNew);
                    if (param.getOffset() == 0) {
                        mMvListMap.remove(param.getKeyword());
                        mMvListMap.put(param.getKeyword(), mvlist);
                    } else {
                        List<VideoEntity> listOld = mMvListMap.get(param
                                .getKeyword()) == null ? null : mMvListMap.get(
                                param.getKeyword()).getVideos();
                        List<VideoEntity> list = mergeMvList(listOld, listNew);
                        mvlist.setVideos(list);
                        mMvListMap.put(param.getKeyword(), mvlist);
                    }

                    for (VideoEntity dto : listNew) {
                        if (!mVideoMap.containsKey(dto.getId())) {
                            mVideoMap.put(dto.getId(), dto);
                        }
                        if (!mThumbPicMap.containsKey(dto.getThumbnailPic())) {
                            mThumbPicMap.put(dto.getThumbnailPic(),
                                    new LoadModel("DEFAULT_THUMB"));
                        }
                    }
                } else if ("/vchart/period.json?".equals(category)) {
                    // For the first fetch of an area, the raw reply is cached and stored. Later
                    // fetches are merged into the held entity by mergePeriods, which changes that
                    // entity in place. The merged result is serialised back to the area's
                    // "period.json" cache.
                    String area = param.getKeyword();
                    PeriodListEntity pd = gson.fromJson(jsonStr,
                            PeriodListEntity.class);
                    PeriodListEntity old = mPeriodsMap.get(area);
                    if (old == null) {
                        Helper.CacheJson(area + "period.json", jsonStr);
                        mPeriodsMap.put(area, pd);
                    } else {
                        PeriodListEntity newObject = mergePeriods(old, pd);
                        mPeriodsMap.put(area, newObject);

                        String schemeCache = gson.toJson(newObject, PeriodListEntity.class);
                        Helper.CacheJson(area + "period.json", schemeCache);
                    }
                } else if ("/vchart/show.json?".equals(category)) {
                    // A request with datecode -1 asks for the latest chart. Its dateCode is then
                    // recorded in mMaxDatecodeMap, which isNeedAccess compares against. The chart
                    // is stored under the keyword joined with its dateCode.
                    VrankEntity vrank = gson.fromJson(jsonStr,
                            VrankEntity.class);
                    List<VideoEntity> listNew = vrank.getVideos();
                    checkList(listNew);
                    if (param.getDatecode() == -1) {
                        mMaxDatecodeMap.put(param.getKeyword(), vrank.getDateCode());
                    }
                    mVRankMap.put(param.getKeyword() + vrank.getDateCode(), vrank);
                    for (VideoEntity dto : listNew) {
                        if (!mVideoMap.containsKey(dto.getId())) {
                            mVideoMap.put(dto.getId(), dto);
                        }
                        if (!mThumbPicMap.containsKey(dto.getThumbnailPic())) {
                            mThumbPicMap.put(dto.getThumbnailPic(),
                                    new LoadModel("DEFAULT_THUMB"));
                        }
                    }
                } else if ("/playlist/list.json?".equals(category)) {
                    // Offset 0 replaces the holder's playlists and total. Later offsets merge the
                    // new page after the held playlists. Thumbnails are registered for the whole
                    // merged list, not just the new page.
                    YplListEntity yplre = gson.fromJson(jsonStr,
                            YplListEntity.class);
                    List<YplayListEntity> listNew = yplre.getPlayLists();
                    // clear and clearSub set mYplListRecom to null, so getYplListRecom recreates
                    // it here when needed.
                    mYplListRecom = getYplListRecom();
                    if (param.getOffset() == 0) {
                        mYplListRecom.setPlayLists(listNew);
                        mYplListRecom.setTotalCount(yplre.getTotalCount());
                        for (YplayListEntity dto : listNew) {
                            if (!mThumbPicMap.containsKey(dto.getThumbnailPic())) {
                                mThumbPicMap.put(dto.getThumbnailPic(),
                                        new LoadModel("DEFAULT_THUMB"));
                            }
                        }
                    } else {
                        List<YplayListEntity> listOld = mYplListRecom == null ? null
                                : mYplListRecom.getPlayLists();
                        List<YplayListEntity> listTemp = mergeYplList(listOld,
                                listNew);
                        mYplListRecom.setPlayLists(listTemp);
                        mYplListRecom.setTotalCount(yplre.getTotalCount());
                        for (YplayListEntity dto : listTemp) {
                            if (!mThumbPicMap.containsKey(dto.getThumbnailPic())) {
                                mThumbPicMap.put(dto.getThumbnailPic(),
                                        new LoadModel("DEFAULT_THUMB"));
                            }
                        }
                    }
                } else if ("/search/video.json?".equals(category)) {
                    // Search results page the same way as /video/list.json, keyed by the search
                    // keyword.
                    MvListEntity mvlist = gson.fromJson(jsonStr,
                            MvListEntity.class);
                    List<VideoEntity> listNew = mvlist.getVideos();
                    checkList(listNew);
                    if (param.getOffset() == 0) {
                        mSearchRsMap.remove(param.getKeyword());
                        mSearchRsMap.put(param.getKeyword(), mvlist);
                    } else {
                        List<VideoEntity> listNewTemp = mergeMvList(
                                mSearchRsMap.get(param.getKeyword()) == null ? null : mSearchRsMap
                                        .get(param.getKeyword()).getVideos(),
                                listNew);
                        mvlist.setVideos(listNewTemp);
                        mSearchRsMap.put(param.getKeyword(), mvlist);
                    }

                    for (VideoEntity dto : listNew) {
                        if (!mVideoMap.containsKey(dto.getId())) {
                            mVideoMap.put(dto.getId(), dto);
                        }
                        if (!mThumbPicMap.containsKey(dto.getThumbnailPic())) {
                            mThumbPicMap.put(dto.getThumbnailPic(),
                                    new LoadModel("DEFAULT_THUMB"));
                        }
                    }
                } else if ("/search/top_keyword.json?".equals(category)) {
                    // The cache file is written only for a non-empty list. The in-memory list is
                    // cleared and refilled either way. A null parse result makes addAll throw
                    // after the clear, so the generic catch returns false and leaves the list
                    // empty.
                    Type lt = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> temp = gson.fromJson(jsonStr, lt);
                    if (temp != null && temp.size() > 0) {
                        Helper.CacheJson("top_keyword.json", jsonStr);
                    }
                    mKeywordList.clear();
                    mKeywordList.addAll(temp);
                } else if ("/video/get_mv_areas.json?".equals(category)) {
                    // Same pattern as the keyword branch, and it also updates Config's menu count.
                    // mMvMenuList must already exist, which getMvMenuList guarantees before it
                    // fetches.
                    Type lt = new TypeToken<List<TypeAreaEntity>>() {
                    }.getType();
                    List<TypeAreaEntity> temp = gson.fromJson(jsonStr, lt);
                    if (temp != null && temp.size() > 0) {
                        Helper.CacheJson("get_mv_menu.json", jsonStr);
                    }
                    mMvMenuList.clear();
                    mMvMenuList.addAll(temp);
                    Config.setMvMenuCount(mMvMenuList.size());
                } else if ("/vchart/get_vchart_areas.json?".equals(category)) {
                    // Same pattern for chart areas, updating Config's rank-area count.
                    // mVrankAreaList must already exist, which getVrankAreaList creates before it
                    // fetches.
                    Type lt = new TypeToken<List<TypeAreaEntity>>() {
                    }.getType();
                    List<TypeAreaEntity> temp = gson.fromJson(jsonStr, lt);
                    if (temp != null && temp.size() > 0) {
                        Helper.CacheJson("get_vchart_areas.json", jsonStr);
                    }
                    mVrankAreaList.clear();
                    mVrankAreaList.addAll(temp);
                    Config.setRankAreaCount(temp.size());
                } else if ("/video/favorites.json?".equals(category)) {
                    // uid and totalCount are copied from every page. The video list is replaced at
                    // offset 0 and merged after that. mMvcList is then pointed at the holder's
                    // list, so the two share one object.
                    FavVideoEntity favme = gson.fromJson(jsonStr,
                            FavVideoEntity.class);
                    mFavVideoEntity = getFavVideoEntity();
                    mFavVideoEntity.setUid(favme.getUid());
                    mFavVideoEntity.setTotalCount(favme.getTotalCount());
                    List<VideoEntity> listNew = favme.getVideos();
                    if (param.getOffset() == 0) {
                        mFavVideoEntity.setVideos(listNew);
                        for (VideoEntity dto : listNew) {
                            if (!mVideoMap.containsKey(dto.getId())) {
                                mVideoMap.put(dto.getId(), dto);
                            }
                            if (!mThumbPicMap.containsKey(dto.getThumbnailPic())) {
                                mThumbPicMap.put(dto.getThumbnailPic(),
                                        new LoadModel("DEFAULT_THUMB"));
                            }
                        }
                    } else {
                        List<VideoEntity> listNewTemp2 = mergeMvList(
                                mFavVideoEntity == null ? null : mFavVideoEntity
                                        .getVideos(), listNew);
                        mFavVideoEntity.setVideos(listNewTemp2);
                        for (VideoEntity dto : listNewTemp2) {
                            if (!mVideoMap.containsKey(dto.getId())) {
                                mVideoMap.put(dto.getId(), dto);
                            }
                            if (!mThumbPicMap.containsKey(dto.getThumbnailPic())) {
                                mThumbPicMap.put(dto.getThumbnailPic(),
                                        new LoadModel("DEFAULT_THUMB"));
                            }
                        }
                    }
                    mMvcList = mFavVideoEntity.getVideos();
                } else if ("/playlist/favorites.json?".equals(category)) {
                    // Same paging as the video favourites. mYplcList ends up as the same list
                    // object as mFavPlayListEntity's playlists.
                    YplListEntity favpl = gson.fromJson(jsonStr,
                            YplListEntity.class);
                    mFavPlayListEntity = getFavPlayListEntity();
                    mFavPlayListEntity.setUid(favpl.getUid());
                    mFavPlayListEntity.setTotalCount(favpl.getTotalCount());
                    List<YplayListEntity> listNew = favpl.getPlayLists();
                    if (param.getOffset() == 0) {
                        mFavPlayListEntity.setPlayLists(listNew);
                        for (YplayListEntity dto : listNew) {
                            if (!mThumbPicMap.containsKey(dto.getThumbnailPic())) {
                                mThumbPicMap.put(dto.getThumbnailPic(),
                                        new LoadModel("DEFAULT_THUMB"));
                            }
                        }
                    } else {
                        List<YplayListEntity> listOld = mFavPlayListEntity == null ? null
                                : mFavPlayListEntity.getPlayLists();
                        List<YplayListEntity> listTemp2 = mergeYplList(listOld,
                                listNew);
                        mFavPlayListEntity.setPlayLists(listTemp2);
                        for (YplayListEntity dto : listTemp2) {
                            if (!mThumbPicMap.containsKey(dto.getThumbnailPic())) {
                                mThumbPicMap.put(dto.getThumbnailPic(),
                                        new LoadModel("DEFAULT_THUMB"));
                            }
                        }
                    }
                    mYplcList = mFavPlayListEntity.getPlayLists();
                } else if ("/playlist/me.json?".equals(category)) {
                    // Same paging for the user's own playlists, with mMyplList pointed at the
                    // holder's list afterwards.
                    YplListEntity mypl = gson.fromJson(jsonStr,
                            YplListEntity.class);
                    mMyPlayListEntity = getMyPlayListEntity();
                    mMyPlayListEntity.setUid(mypl.getUid());
                    mMyPlayListEntity.setTotalCount(mypl.getTotalCount());
                    List<YplayListEntity> listNew = mypl.getPlayLists();
                    if (param.getOffset() == 0) {
                        mMyPlayListEntity.setPlayLists(listNew);
                        for (YplayListEntity dto : listNew) {
                            if (!mThumbPicMap.containsKey(dto.getThumbnailPic())) {
                                mThumbPicMap.put(dto.getThumbnailPic(),
                                        new LoadModel("DEFAULT_THUMB"));
                            }
                        }
                    } else {
                        List<YplayListEntity> listTemp2 = mergeYplList(
                                mMyPlayListEntity == null ? null : mMyPlayListEntity.getPlayLists(), listNew);
                        mMyPlayListEntity.setPlayLists(listTemp2);
                        for (YplayListEntity dto : listTemp2) {
                            if (!mThumbPicMap.containsKey(dto.getThumbnailPic())) {
                                mThumbPicMap.put(dto.getThumbnailPic(),
                                        new LoadModel("DEFAULT_THUMB"));
                            }
                        }
                    }
                    mMyplList = mMyPlayListEntity.getPlayLists();
                } else if ("/operators/network.json?".equals(category)) {
                    // The reply is accepted only if it has a "wapFreeTraffic" key. It is then
                    // parsed into mNetStatusEntity and cached as "network.json". Otherwise the
                    // fetch counts as failed and the body is tried as an ErrorEntity.
                    JSONObject jObj = new JSONObject(jsonStr);
                    if (jObj.has("wapFreeTraffic")) {
                        mNetStatusEntity = gson.fromJson(jsonStr, NetStatusEntity.class);
                        Helper.CacheJson("network.json", jsonStr);
                    } else {
                        result = false;
                        try {
                            mErrorEntity = gson.fromJson(jsonStr,
                                    ErrorEntity.class);
                        } catch (Exception en) {
                            mErrorEntity = null;
                            en.printStackTrace();
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                result = false;
                try {
                    mErrorEntity = gson.fromJson(jsonStr, ErrorEntity.class);
                } catch (Exception en) {
                    mErrorEntity = null;
                    e.printStackTrace();
                }
            } catch (Exception e) {
                result = false;
                try {
                    mErrorEntity = gson.fromJson(jsonStr, ErrorEntity.class);
                } catch (Exception en) {
                    mErrorEntity = null;
                    e.printStackTrace();
                }
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Adds (flag 10) or removes (flag 11) MVs in the user's collection by POST, with up to three
     * tries. A reply whose "success" is true is parsed as a MsgEntity. Otherwise the reply's
     * display message is wrapped in MsgEntity(false, ...). Null is returned on connection failure
     * or a body that is not a JSON object.
     */
    public synchronized MsgEntity mvct(String access_token,
                                       List<String> param, int flag) {
        MsgEntity msg = null;
        String result = "";

        String url = null;
        switch (flag) {
            case 10:
                url = UrlHelper.getMvcUrl(access_token, param);
                break;
            case 11:
                url = UrlHelper.getDelMvcUrl(access_token, param);
                break;
        }

        Log.e("test", url);

        int count = 0;
        do {
            result = getJsonStr(url, Config.OAUTH_BASE64_HEADER, "POST");
            count++;
        } while ("ERROR_CON".equals(result) && count <= 2);

        if ("ERROR_CON".equals(result)) {
            msg = null;
        } else {
            Gson gson = new Gson();
            try {
                // JSONObject is used only to read "success", since optBoolean yields false when
                // the key is missing. Gson then parses the full body into the chosen type.
                JSONObject json = new JSONObject(result);
                boolean success = json.optBoolean("success");
                if (success) {
                    msg = gson.fromJson(result, MsgEntity.class);
                } else {
                    ErrorEntity error = gson.fromJson(result, ErrorEntity.class);
                    msg = new MsgEntity(false, error.getDisplay_message());
                }
            } catch (JsonSyntaxException e) {
                try {
                    mErrorEntity = gson.fromJson(result, ErrorEntity.class);
                    msg = new MsgEntity(false, mErrorEntity.getDisplay_message());
                } catch (Exception en) {
                    mErrorEntity = null;
                    LogUtil.e(result);
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                mErrorEntity = null;
                e.printStackTrace();
                msg = null;
            } catch (Exception e) {
                mErrorEntity = null;
                e.printStackTrace();
                msg = null;
            }
        }
        return msg;
    }

    /**
     * Same request and result handling as mvct, for playlists: flag 30 builds the add URL and 31
     * the delete URL.
     */
    public synchronized MsgEntity ylistct(String access_token,
                                          List<String> lids, int flag) {
        MsgEntity msg = null;
        String result = "";

        String url = null;
        switch (flag) {
            case 30:
                url = UrlHelper.getPlcUrl(access_token, lids);
                break;
            case 31:
                url = UrlHelper.getDelPlcUrl(access_token, lids);
                break;
        }
        Log.e("test", url);

        int count = 0;
        do {
            result = getJsonStr(url, Config.OAUTH_BASE64_HEADER, "POST");
            Log.e("test", result);
            count++;
        } while ("ERROR_CON".equals(result) && count <= 2);

        if ("ERROR_CON".equals(result)) {
            msg = null;
        } else {
            Gson gson = new Gson();
            try {
                JSONObject json = new JSONObject(result);
                boolean success = json.optBoolean("success");
                if (success) {
                    msg = gson.fromJson(result, MsgEntity.class);
                } else {
                    ErrorEntity error = gson.fromJson(result, ErrorEntity.class);
                    msg = new MsgEntity(false, error.getDisplay_message());
                }
            } catch (JsonSyntaxException e) {
                try {
                    mErrorEntity = gson.fromJson(result, ErrorEntity.class);
                    msg = new MsgEntity(false, mErrorEntity.getDisplay_message());
                } catch (Exception en) {
                    mErrorEntity = null;
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                mErrorEntity = null;
                e.printStackTrace();
                msg = null;
            } catch (Exception e) {
                mErrorEntity = null;
                e.printStackTrace();
                msg = null;
            }
        }
        return msg;
    }

    /**
     * Works like mvct and ylistct for the user's own playlists, with the URL builder chosen by the
     * flag. The result is the server's MsgEntity, a failure MsgEntity carrying its display
     * message, or null.
     */
    @SuppressWarnings("unchecked")
    public synchronized MsgEntity operateMypl(String access_token,
                                              Object param, int flag) {
        MsgEntity msg = null;
        String result = "";

        String url = null;
        // param is cast by flag: 50 takes a List of MyplParam, 51 a List of ids, 52 a MyplParam, and 60 a
        // RelatedEntity. A mismatched type throws ClassCastException before any request.
        switch (flag) {
            case 50:
                url = UrlHelper.getUrl(access_token, (List<MyplParam>) param);
                break;
            case 51:
                url = UrlHelper.getDelMyplUrl(access_token,
                        (List<String>) param);
                break;
            case 52:
                url = UrlHelper.getAddUrl(access_token, (MyplParam) param);
                break;
            case 60:
                url = UrlHelper.getUrl(access_token, (RelatedEntity) param);
                break;
        }
        Log.e("test", url);

        int count = 0;
        do {
            result = getJsonStr(url, Config.OAUTH_BASE64_HEADER, "POST");
            Log.e("test", result);
            count++;
        } while ("ERROR_CON".equals(result) && count <= 2);

        if ("ERROR_CON".equals(result)) {
            msg = null;
        } else {
            Gson gson = new Gson();
            try {
                JSONObject json = new JSONObject(result);
                boolean success = json.optBoolean("success");
                if (success) {
                    msg = gson.fromJson(result, MsgEntity.class);
                } else {
                    ErrorEntity error = gson.fromJson(result, ErrorEntity.class);
                    msg = new MsgEntity(false, error.getDisplay_message());
                }
            } catch (JsonSyntaxException e) {
                try {
                    mErrorEntity = gson.fromJson(result, ErrorEntity.class);
                    msg = new MsgEntity(false, mErrorEntity.getDisplay_message());
                } catch (Exception en) {
                    mErrorEntity = null;
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                mErrorEntity = null;
                e.printStackTrace();
                msg = null;
            } catch (Exception e) {
                mErrorEntity = null;
                e.printStackTrace();
                msg = null;
            }
        }
        return msg;
    }

    public synchronized boolean isIn_mvdt(String id) {
        return mDatabaseManager.isIn_mvdt(id);
    }

    public synchronized boolean isLoadFinish(String id) {
        return mDatabaseManager.isLoadFinish(id);
    }

    /**
     * Updates memory and, for some flags, the database. Flag 10 prepends a video from mVideoMap to
     * mMvcList, and flag 30 prepends a playlist from mYplDetailMap to mYplcList; both change
     * memory only and do nothing if the list was never fetched. Flag 20 prepends and saves a
     * download, and 25 only updates its database row.
     */
    public synchronized void setDataBaseData(int flag, Object param) {
        switch (flag) {
            case 10:
                if (mMvcList != null) {
                    mMvcList.add(0, mVideoMap.get((String) param));
                }
                break;
            case 20:
                mDownloadList = getDownloadList();
                mDownloadList.add(0, (DownloadMvEntity) param);
                mDatabaseManager.saveMvdt((DownloadMvEntity) param);
                break;
            case 25:
                mDatabaseManager.updateMvdt((DownloadMvEntity) param);
                break;
            case 30:
                if (mYplcList != null) {
                    mYplcList.add(0, mYplDetailMap.get((String) param));
                }
                break;
            case 40:
                // Flag 40 records a play. If the video's id is already in the history, the old
                // entry moves to the front as the new object and its database row is updated.
                // Otherwise the video is prepended and saved.
                mPlayHistroyList = getPlayHistroyList();
                boolean flagTrue = false;
                for (VideoEntity dto : mPlayHistroyList) {
                    if ((VideoEntity) param == null || dto.getId() == null
                            || ((VideoEntity) param).getId() == null
                            || dto == null
                            || !dto.getId().equals(((VideoEntity) param).getId())) {

                    } else {
                        flagTrue = true;
                        // The list is changed inside the for-each loop, which is fine only because
                        // the loop breaks straight after.
                        mPlayHistroyList.remove(dto);
                        mPlayHistroyList.add(0, (VideoEntity) param);
                        mDatabaseManager.updatePlayHis((VideoEntity) param);
                        break;
                    }
                }
                if (!flagTrue) {
                    mPlayHistroyList.add(0, (VideoEntity) param);
                    mDatabaseManager.savePlayHis((VideoEntity) param);
                }
                break;
        }
    }

    /**
     * Removes one item by id from the list the flag selects. Flags 11, 31 and 51 change memory
     * only. Flag 41 also deletes the history row, 42 empties the history in memory and in the
     * database, and 21 also deletes the downloaded file and its row. Each loop breaks right after
     * remove, which keeps the for-each loop from iterating a changed list.
     */
    public synchronized void delDataBaseData(int flag, String id) {
        switch (flag) {
            case 11:
                for (VideoEntity dto : mMvcList) {
                    if (dto.getId().equals(id)) {
                        mMvcList.remove(mMvcList.indexOf(dto));
                        break;
                    }
                }
                break;
            case 31:
                for (YplayListEntity dto : mYplcList) {
                    if (dto.getId().equals(id)) {
                        mYplcList.remove(mYplcList.indexOf(dto));
                        break;
                    }
                }
                break;
            case 41:
                for (VideoEntity dto : mPlayHistroyList) {
                    if (dto.getId().equals(id)) {
                        mPlayHistroyList.remove(mPlayHistroyList.indexOf(dto));
                        mDatabaseManager.delete(id,
                                41);
                        break;
                    }
                }
                break;
            case 42:
                mPlayHistroyList.clear();
                mDatabaseManager.delAllPlayHis();
                break;
            case 51:
                for (YplayListEntity dto : mMyplList) {
                    if (dto.getId().equals(id)) {
                        mMyplList.remove(mMyplList.indexOf(dto));
                        break;
                    }
                }
                break;
            case 21:
                for (DownloadMvEntity dto : mDownloadList) {
                    if (dto.getVideoEntity().getId().equals(id)) {
                        // The file name is the encoded "title-artist" plus ".mp4". This must match
                        // the name the download was saved under, or the file stays on disk.
                        Helper.delFile(Config.VIDEO_LOAD_PATH,
                                StringUtils.encode(dto.getVideoEntity().getTitle() + "-"
                                        + dto.getVideoEntity().getArtistName()) + ".mp4");
                        mDownloadList.remove(mDownloadList.indexOf(dto));
                        mDatabaseManager.delete(id, 21);
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Runs one GET or POST and returns the whole body as a single string. Line breaks are dropped
     * because readLine strips them. The HTTP status is not checked, so error bodies come back as
     * text, and callers try to parse them as an ErrorEntity. Any exception, including a timeout,
     * returns "ERROR_CON".
     */
    private static String getJsonStr(String url, String header, String mode) {
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        HttpGet httpGet = null;
        HttpPost httpPost = null;
        String value = "";
        try {
            HttpClient httpClient = CustomHttpClient.getHttpClient();
            String networkType = DeviceInfoUtils.getAs();
            // The system default proxy is applied only on mobile data, not on WiFi or with no
            // network. It is set on this request's client only.
            if (!networkType.equals(Constants.NETWORK_TYPE_WIFI) && !networkType.equals(Constants.NETWORK_TYPE_NONE)) {
                String host = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                if (!StringUtils.isEmpty(host)) {
                    HttpHost proxy = new HttpHost(host, port);
                    httpClient.getParams().setParameter("http.route.default-proxy", proxy);
                }
            }
            // 10000 ms limits both connecting and waiting for data, so a stalled server ends in
            // "ERROR_CON" rather than a hang.
            httpClient.getParams().setParameter("http.connection.timeout", 10000);
            httpClient.getParams().setParameter("http.socket.timeout", 10000);
            if (mode.equals("GET")) {
                httpGet = new HttpGet(url);
            } else {
                httpPost = new HttpPost(url);
            }
            HttpResponse httpResponse = null;
            if (mode.equals("GET")) {
                httpGet.addHeader("Accept-Encoding", "gzip");
                if (!StringUtils.isEmpty(header))
                    httpGet.addHeader("Authorization", header);
                httpResponse = httpClient.execute(httpGet);
            } else {
                httpPost.addHeader("Accept-Encoding", "gzip");
                if (!StringUtils.isEmpty(header))
                    httpPost.addHeader("Authorization", header);
                httpResponse = httpClient.execute(httpPost);
            }
            HttpEntity httpEntity = httpResponse.getEntity();
            inputStream = httpEntity.getContent();
            // The body is unzipped only when the response says it is gzip. Asking with
            // Accept-Encoding does not force the server to compress.
            if (httpEntity.getContentEncoding() != null && httpEntity.getContentEncoding().getValue().contains("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }
            bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream, "UTF-8"), 16);
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            value = stringBuilder.toString();
        } catch (Exception e) {
            Log.e("test", e.toString());
            value = "ERROR_CON";
        } finally {
            // Aborting the request in finally releases its connection even when reading failed
            // partway, before the streams are closed.
            if (httpGet != null) {
                httpGet.abort();
            }
            if (httpPost != null) {
                httpPost.abort();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Public variant that other classes can call. It takes a boolean, and when it is true it sends
     * Config.OAUTH_BASE64_HEADER as Authorization. Otherwise it behaves like the private
     * getJsonStr, including the "ERROR_CON" result on failure.
     */
    public static String getJsonStr(String url, boolean header, String mode) {
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        HttpGet httpGet = null;
        HttpPost httpPost = null;
        String value = "";
        try {
            HttpClient httpClient = CustomHttpClient.getHttpClient();
            String networkType = DeviceInfoUtils.getAs();
            if (!networkType.equals(Constants.NETWORK_TYPE_WIFI) && !networkType.equals(Constants.NETWORK_TYPE_NONE)) {
                String host = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                if (!StringUtils.isEmpty(host)) {
                    HttpHost proxy = new HttpHost(host, port);
                    httpClient.getParams().setParameter("http.route.default-proxy", proxy);
                }
            }
            httpClient.getParams().setParameter("http.connection.timeout", 10000);
            httpClient.getParams().setParameter("http.socket.timeout", 10000);
            if (mode.equals("GET")) {
                httpGet = new HttpGet(url);
            } else {
                httpPost = new HttpPost(url);
            }
            HttpResponse httpResponse = null;
            if (mode.equals("GET")) {
                httpGet.addHeader("Accept-Encoding", "gzip");
                if (header)
                    httpGet.addHeader("Authorization", Config.OAUTH_BASE64_HEADER);
                httpResponse = httpClient.execute(httpGet);
            } else {
                httpPost.addHeader("Accept-Encoding", "gzip");
                if (header)
                    httpPost.addHeader("Authorization", Config.OAUTH_BASE64_HEADER);
                httpResponse = httpClient.execute(httpPost);
            }
            HttpEntity httpEntity = httpResponse.getEntity();
            inputStream = httpEntity.getContent();
            if (httpEntity.getContentEncoding() != null && httpEntity.getContentEncoding().getValue().contains("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }
            bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream, "UTF-8"), 16);
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            value = stringBuilder.toString();
        } catch (Exception e) {
            Log.e("test", e.toString());
            value = "ERROR_CON";
        } finally {
            if (httpGet != null) {
                httpGet.abort();
            }
            if (httpPost != null) {
                httpPost.abort();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Same request and read logic as the private getJsonStr; getStatus uses it for the product
     * status call.
     */
    private static String getJsonStatusStr(String url, String header, String mode) {
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        HttpGet httpGet = null;
        HttpPost httpPost = null;
        String value = "";
        try {
            HttpClient httpClient = CustomHttpClient.getHttpClient();
            String networkType = DeviceInfoUtils.getAs();
            if (!networkType.equals(Constants.NETWORK_TYPE_WIFI) && !networkType.equals(Constants.NETWORK_TYPE_NONE)) {
                String host = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                if (!StringUtils.isEmpty(host)) {
                    HttpHost proxy = new HttpHost(host, port);
                    httpClient.getParams().setParameter("http.route.default-proxy",
                            proxy);
                }
            }
            httpClient.getParams().setParameter("http.connection.timeout",
                    10000);
            httpClient.getParams().setParameter("http.socket.timeout",
                    10000);
            if (mode.equals("GET")) {
                httpGet = new HttpGet(url);
            } else {
                httpPost = new HttpPost(url);
            }
            HttpResponse httpResponse = null;
            if (mode.equals("GET")) {
                httpGet.addHeader("Accept-Encoding", "gzip");
                if (!StringUtils.isEmpty(header))
                    httpGet.addHeader("Authorization", header);
                httpResponse = httpClient.execute(httpGet);
            } else {
                httpPost.addHeader("Accept-Encoding", "gzip");
                if (!StringUtils.isEmpty(header))
                    httpPost.addHeader("Authorization", header);
                httpResponse = httpClient.execute(httpPost);
            }
            HttpEntity httpEntity = httpResponse.getEntity();
            inputStream = httpEntity.getContent();
            if (httpEntity.getContentEncoding() != null && httpEntity.getContentEncoding().getValue().contains("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }
            bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream, "UTF-8"), 16);
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            value = stringBuilder.toString();
        } catch (Exception e) {
            Log.e("test", e.toString());
            value = "ERROR_CON";
        } finally {
            if (httpGet != null) {
                httpGet.abort();
            }
            if (httpPost != null) {
                httpPost.abort();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Decides whether an area's period list needs fetching and records the datecode to send.
     * Example: cached dateCodes 3, 7 and 5 give a maximum of 7. If mMaxDatecodeMap holds 7 for the
     * area, it returns false and no request is made. If it holds 9, 7 is stored in
     * mMaxCacheDcodeMap and it returns true. With no cached periods the maximum stays -1, which
     * differs from the seeded 0, so a fetch happens.
     */
    private boolean isNeedAccess(String area) {
        PeriodListEntity pl = mPeriodsMap.get(area);
        int maxDatecode = -1;
        if (pl != null) {
            List<PeriodEntity> list = pl.getPeriods();
            for (PeriodEntity dto : list) {
                int datecode = dto.getDateCode();
                if (datecode > maxDatecode) {
                    maxDatecode = datecode;
                }
            }
        }
        if (mMaxDatecodeMap.get(area) == null) {
            mMaxDatecodeMap.put(area, 0);

        }
        if (maxDatecode == mMaxDatecodeMap.get(area)) {
            return false;
        } else {
            mMaxCacheDcodeMap.put(area, maxDatecode);
            return true;
        }
    }

    /**
     * Removes recommendations whose id is "0". Matches are collected first and removed with
     * removeAll afterwards, because removing inside the for-each loop would break the iteration.
     */
    private void checkHomeList(List<RecommendEntity> list) {
        List<RecommendEntity> temp = new ArrayList<RecommendEntity>();
        for (RecommendEntity bean : list) {
            if (bean.getId().equals("0")) {
                temp.add(bean);
            }
        }
        list.removeAll(temp);
    }

    /**
     * Like checkHomeList, but it also drops null entries and accepts a null list.
     */
    private void checkList(List<? extends BaseEntity> list) {
        if (list == null) {
            return;
        }
        List<BaseEntity> temp = new ArrayList<BaseEntity>();
        for (BaseEntity bean : list) {
            if (bean == null || bean.getId().equals("0")) {
                temp.add(bean);
            }
        }
        list.removeAll(temp);
    }

    /**
     * Returns a new list: the old items in their order, then each new item whose id is not yet in
     * the result. Because the check runs against the growing result, ids repeated within the new
     * page are also kept once. Example: old [a,b] and new [b,c,c] give [a,b,c]. A null old list is
     * treated as empty.
     */
    private List<YplayListEntity> mergeYplList(List<YplayListEntity> listOld,
                                               List<YplayListEntity> listNew) {
        List<YplayListEntity> result = new ArrayList<YplayListEntity>();
        if (listOld != null) {
            result.addAll(listOld);
        }
        for (YplayListEntity pNew : listNew) {
            boolean isExist = true;
            for (YplayListEntity pOld : result) {
                if (pOld.getId().equals(pNew.getId())) {
                    isExist = false;
                    break;
                }
            }
            if (isExist) {
                result.add(pNew);
            }
        }
        return result;
    }

    /**
     * Same merge as mergeYplList, for videos. It is used for every paged video list and for artist
     * detail videos.
     */
    private List<VideoEntity> mergeMvList(List<VideoEntity> listOld,
                                          List<VideoEntity> listNew) {
        List<VideoEntity> result = new ArrayList<VideoEntity>();
        if (listOld != null) {
            result.addAll(listOld);
        }
        for (VideoEntity vNew : listNew) {
            boolean isExist = true;
            for (VideoEntity vOld : result) {
                if (vOld.getId().equals(vNew.getId())) {
                    isExist = false;
                    break;
                }
            }
            if (isExist) {
                result.add(vNew);
            }
        }
        return result;
    }

    /**
     * Same merge for SimpleDataEntity items, used by setDataEntity.
     */
    private List<SimpleDataEntity> mergeDataList(List<SimpleDataEntity> listOld,
                                                 List<SimpleDataEntity> listNew) {
        List<SimpleDataEntity> result = new ArrayList<SimpleDataEntity>();
        if (listOld != null) {
            result.addAll(listOld);
        }
        for (SimpleDataEntity dNew : listNew) {
            boolean isExist = true;
            for (SimpleDataEntity dOld : result) {
                if (dOld.getId().equals(dNew.getId())) {
                    isExist = false;
                    break;
                }
            }
            if (isExist) {
                result.add(dNew);
            }
        }
        return result;
    }

    /**
     * Same merge for artists, comparing ids with == instead of equals.
     */
    private List<ArtistBaseEntity> mergeArtistSubList(List<ArtistBaseEntity> listOld,
                                                      List<ArtistBaseEntity> listNew) {
        List<ArtistBaseEntity> result = new ArrayList<ArtistBaseEntity>();
        if (listOld != null) {
            result.addAll(listOld);
        }
        for (ArtistBaseEntity aNew : listNew) {
            boolean isExist = true;
            for (ArtistBaseEntity aOld : result) {
                if (aOld.getId() == aNew.getId()) {
                    isExist = false;
                    break;
                }
            }
            if (isExist) {
                result.add(aNew);
            }
        }
        return result;
    }

    /**
     * Merges in place and returns oldList itself. Years not yet held are appended unsorted.
     * Periods with a new dateCode are appended, and then the whole list is sorted by dateCode from
     * newest to oldest. Example: old [5,3] and new [6,3] give [5,3,6], then [6,5,3]. A null new
     * list leaves the old one unchanged.
     */
    private PeriodListEntity mergePeriods(PeriodListEntity oldList, PeriodListEntity periodListNew) {
        if (periodListNew != null) {
            List<Integer> yearList = oldList.getYears();
            List<PeriodEntity> periodOldList = oldList.getPeriods();
            for (Integer year : periodListNew.getYears()) {
                if (!yearList.contains(year)) {
                    yearList.add(year);
                }
            }
            for (PeriodEntity dtoNew : periodListNew.getPeriods()) {
                boolean isExist = true;
                for (PeriodEntity dtoOld : periodOldList) {
                    if (dtoOld.getDateCode() == dtoNew.getDateCode()) {
                        isExist = false;
                        break;
                    }
                }
                if (isExist) {
                    periodOldList.add(dtoNew);
                }
            }

            // 按日期代码从新到旧排序
            int length = periodOldList.size();
            PeriodEntity dto;
            for (int i = 0; i < length - 1; i++) {
                for (int j = i + 1; j < length; j++) {
                    if (periodOldList.get(j).getDateCode() > periodOldList
                            .get(i).getDateCode()) {
                        dto = periodOldList.get(i);
                        periodOldList.set(i, periodOldList.get(j));
                        periodOldList.set(j, dto);
                    }
                }
            }
        }

        return oldList;
    }

    /************
     * 清除Oauth数据
     *****************/
    public void clearOauth() {
        mTokenEntity = null;
        Helper.delFile("/data/data/wo.yinyuetai.ui/Yinyuetai/JSONCache/", "token.json");
        if (mMyplList != null) {
            mMyplList.clear();
            mMyPlayListEntity = null;
        }
        if (mMvcList != null) {
            mMvcList.clear();
            mFavVideoEntity = null;
        }
        if (mYplcList != null) {
            mYplcList.clear();
            mFavPlayListEntity = null;
        }
        if (mArtistEntity != null) {
            mArtistEntity.getVideos().clear();
            mArtistEntity = null;
        }

        if (mMyArtistEntity != null) {
            mMyArtistEntity.getArtist().clear();
            mMyArtistEntity = null;
        }

        if (mDataEntity != null) {
            mDataEntity.getData().clear();
            mDataEntity = null;
        }

    }

    /************
     * 清除状态数据
     *******************/
    public void clearStatus() {
        // The next getProStatusEntity call reads "status.json" again.
        mProStatusEntity = null;
    }

    /**
     * Tears down cached data and stops the proxy and database. Maps and most lists are emptied but
     * kept. For example, getKeywordList and getPeriodsMap will not reload from cache afterwards,
     * because their fields are no longer null. The download and history lists are set to null, so
     * their getters read the database again.
     */
    public void clear() {
        clear(mVideoMap);
        clear(mPeriodsMap);
        clear(mMvListMap);
        clear(mVRankMap);
        clear(mYplDetailMap);
        clear(mSearchRsMap);
        clear(mMaxCacheDcodeMap);
        clear(mMaxDatecodeMap);
        clear(mThumbPicMap);
        clear(mDownloadList);
        mDownloadList = null;
        clear(mKeywordList);
        clear(mMvMenuList);
        clear(mPlayHistroyList);
        mPlayHistroyList = null;
        clear(mPosterPicList);
        clear(mRecommendList);
        clear(mVrankAreaList);
        if (mDatabaseManager != null) {
            mDatabaseManager.close();
            mDatabaseManager = null;
        }
        mYplListRecom = null;
        mErrorEntity = null;
        mContext = null;

        if (mStreamProxy != null) {
            mStreamProxy.stop();
            mStreamProxy = null;
        }
        System.gc();

    }

    /**
     * Null-tolerant helpers, so clear and clearSub can be called before the lazy fields exist.
     */
    private void clear(Map<?, ?> map) {
        if (map != null) {
            map.clear();
        }

    }

    private void clear(List<?> lists) {
        if (lists != null) {
            lists.clear();
        }
    }

    /**
     * Parses "token.json" only while no token is held. It returns null when there is no cache file
     * or the file is empty.
     */
    public synchronized TokenEntity getTokenEntity() {
        if (mTokenEntity == null) {
            String file = Helper.loadCached("", "token.json");
            if (!StringUtils.isEmpty(file)) {
                Gson gson = new Gson();
                mTokenEntity = gson.fromJson(file, TokenEntity.class);
            }
        }
        return mTokenEntity;
    }

    /**
     * Writes the given token to the cache and reads it back. mTokenEntity ends up as a fresh parse
     * of the file, not the object passed in.
     */
    public synchronized void resetToken(TokenEntity tokenNew) {
        mTokenEntity = null;
        Gson gson = new Gson();
        String schemeCache = gson.toJson(tokenNew, TokenEntity.class);
        Helper.CacheJson("token.json", schemeCache);
        mTokenEntity = getTokenEntity();
    }

    /**
     * Reads "status.json" only while no status is held. It selects the entry matching Config's
     * product id, as getStatus does, but does not touch Config's activation flag.
     */
    public synchronized ProStatusEntity getProStatusEntity() {
        if (mProStatusEntity == null) {
            String file = Helper.loadCached("", "status.json");
            if (!StringUtils.isEmpty(file)) {
                Gson gson = new Gson();
                Type lt = new TypeToken<List<ProStatusEntity>>() {
                }.getType();
                List<ProStatusEntity> temp = gson.fromJson(file, lt);
                for (int i = 0; i < temp.size(); i++) {
                    if (temp.get(i).getProductId() == Integer.parseInt(Config.getProductId())) {
                        mProStatusEntity = temp.get(i);
                        break;
                    }
                }
            }
        }
        return mProStatusEntity;
    }

    /**
     * True only when the product id string is exactly "1".
     */
    public boolean isFreeTraffic() {
        return "1".equals(Config.getProductId());
    }

    /**
     * Each download entry with status 1 is set to 2, and the service cancels its task and updates
     * the notification. A missing or wrong mContext throws inside the loop; the catch only prints
     * it, leaving the entries already changed as they are.
     */
    public void pauseDownload() {
        try {
            List<DownloadMvEntity> taskList = DataManager.getInstance().getDownloadList();
            for (DownloadMvEntity bean : taskList) {
                if (bean.getLoadStatus() == 1) {
                    bean.setLoadStatus(2);
                    ((YinyuetaiService) mContext).cancleDownloadTask(bean.getVideoEntity().getId());
                    ((YinyuetaiService) mContext).pauseNotification();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the first entry with status 2 is set to 1 and handed to the service, because the loop
     * breaks after one start.
     */
    public void startDownload() {
        try {
            List<DownloadMvEntity> taskList = DataManager.getInstance().getDownloadList();
            for (DownloadMvEntity bean : taskList) {
                if (bean.getLoadStatus() == 2) {
                    bean.setLoadStatus(1);
                    ((YinyuetaiService) mContext).startDownload(bean.getVideoEntity().getId());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A lighter reset than clear: it empties the video, list, chart, playlist-detail and search
     * caches and the recommendations, pauses downloads, and drops the recommended playlist holder
     * and the last error. The database, proxy, token and user lists are kept.
     */
    public void clearSub() {
        clear(mVideoMap);
        clear(mMvListMap);
        clear(mVRankMap);
        clear(mYplDetailMap);
        clear(mSearchRsMap);
        clear(mRecommendList);

        pauseDownload();

        mYplListRecom = null;
        mErrorEntity = null;
        System.gc();
    }

    /**
     * Refetches the network status when none is held or when the held one has both free-traffic
     * flags false. The fetch's own result is ignored, so this can return null or the earlier
     * entity.
     */
    public NetStatusEntity getNetStatusEntity() {
        if (mNetStatusEntity == null) {
            getIntenetData(new ParamModel("/operators/network.json?"));
        } else {
            if (!mNetStatusEntity.isNetFreeTraffic() && !mNetStatusEntity.isWapFreeTraffic()) {
                getIntenetData(new ParamModel("/operators/network.json?"));
            }
        }
        return mNetStatusEntity;
    }

    public synchronized DataEntity getDataEntity() {
        return mDataEntity;
    }

    /**
     * Merges the new page after the items already held, then makes the passed entity the held one.
     * Calling clearDataEntity first empties the held list, so the next page starts a fresh list
     * instead of merging.
     */
    public synchronized void setDataEntity(DataEntity dataNew) {
        List<SimpleDataEntity> listOld = mDataEntity == null ? null : mDataEntity.getData();
        List<SimpleDataEntity> listTemp = mergeDataList(listOld, dataNew.getData());
        dataNew.setData(listTemp);
        mDataEntity = dataNew;

        for (SimpleDataEntity dto : mDataEntity.getData()) {
            if (!mThumbPicMap.containsKey(dto.getThumbnailPic())) {
                mThumbPicMap.put(dto.getThumbnailPic(), new LoadModel("DEFAULT_THUMB"));
            }
        }
    }

    public synchronized ArtistSubEntity getArtistSubEntity() {
        return mArtistSubEntity;
    }

    /**
     * Same merge as setDataEntity for the followed or suggested artists, registering each small
     * avatar.
     */
    public synchronized void setArtistSubEntity(ArtistSubEntity artistNew) {
        List<ArtistBaseEntity> listOld = mArtistSubEntity == null ? null : mArtistSubEntity.getArtist();
        List<ArtistBaseEntity> listNew = mergeArtistSubList(listOld, artistNew.getArtist());
        artistNew.setArtist(listNew);
        mArtistSubEntity = artistNew;

        for (ArtistBaseEntity dto : mArtistSubEntity.getArtist()) {
            if (!mThumbPicMap.containsKey(dto.getSmallAvatar())) {
                mThumbPicMap.put(dto.getSmallAvatar(), new LoadModel("DEFAULT_THUMB"));
            }
        }
    }

    /**
     * Empties the artist list but keeps the entity, so the next setArtistSubEntity merges into
     * nothing.
     */
    public void clearArtistSubEntity() {
        if (mArtistSubEntity != null) {
            if (mArtistSubEntity.getArtist() != null) {
                mArtistSubEntity.getArtist().clear();
            }
        }
    }

    public synchronized ArtistSubEntity getSearchArtistEntity() {
        return mSearchArtist;
    }

    public synchronized void setSearchArtistEntity(ArtistSubEntity artistNew) {
        List<ArtistBaseEntity> listOld = mSearchArtist == null ? null : mSearchArtist.getArtist();
        List<ArtistBaseEntity> listNew = mergeArtistSubList(listOld, artistNew.getArtist());
        artistNew.setArtist(listNew);
        mSearchArtist = artistNew;

        for (ArtistBaseEntity dto : mSearchArtist.getArtist()) {
            if (!mThumbPicMap.containsKey(dto.getSmallAvatar())) {
                mThumbPicMap.put(dto.getSmallAvatar(), new LoadModel("DEFAULT_THUMB"));
            }
        }
    }

    /**
     * Unlike clearArtistSubEntity, this also sets the holder to null.
     */
    public void clearSearchArtist() {
        if (mSearchArtist != null) {
            mSearchArtist.getArtist().clear();
            mSearchArtist = null;
        }
    }

    public synchronized ArtistSubEntity getMyArtistEntity() {
        return mMyArtistEntity;
    }

    public synchronized void setMyArtistEntity(ArtistSubEntity myArtistNew) {
        List<ArtistBaseEntity> listOld = mMyArtistEntity == null ? null : mMyArtistEntity.getArtist();
        List<ArtistBaseEntity> listNew = mergeArtistSubList(listOld, myArtistNew.getArtist());
        myArtistNew.setArtist(listNew);
        mMyArtistEntity = myArtistNew;

        for (ArtistBaseEntity dto : mMyArtistEntity.getArtist()) {
            if (!mThumbPicMap.containsKey(dto.getSmallAvatar())) {
                mThumbPicMap.put(dto.getSmallAvatar(), new LoadModel("DEFAULT_THUMB"));
            }
        }
    }

    public void clearMyArtistEntity() {
        if (mMyArtistEntity != null) {
            mMyArtistEntity = null;
        }
    }

    public synchronized ArtistEntity getArtistDetailEntity() {
        return mArtistEntity;
    }

    /**
     * An entity with no videos replaces the held one only while that shows no videos: an empty
     * next page leaves the shown artist and videos as they are. Otherwise its videos are merged
     * after the held ones, as for a next page.
     */
    public synchronized void setArtistDetailEntity(ArtistEntity artistEntity) {
        if (artistEntity.getVideos() == null || artistEntity.getVideos().size() == 0) {
            if (mArtistEntity == null || mArtistEntity.getVideos() == null || mArtistEntity.getVideos().size() == 0) {
                mArtistEntity = artistEntity;
            }

        } else {
            List<VideoEntity> listOld = mArtistEntity == null ? null : mArtistEntity.getVideos();
            List<VideoEntity> listNew = mergeMvList(listOld, artistEntity.getVideos());
            artistEntity.setVideos(listNew);
            mArtistEntity = artistEntity;

            for (VideoEntity dto : mArtistEntity.getVideos()) {
                if (!mThumbPicMap.containsKey(dto.getThumbnailPic())) {
                    mThumbPicMap.put(dto.getThumbnailPic(), new LoadModel("DEFAULT_THUMB"));
                }
            }
        }

        if (mArtistEntity.getArtist() != null) {
            if (!mThumbPicMap.containsKey(mArtistEntity.getArtist().getSmallAvatar())) {
                mThumbPicMap.put(mArtistEntity.getArtist().getSmallAvatar(), new LoadModel("DEFAULT_THUMB"));
            }
        }
    }

    public void clearDataEntity() {
        if (mDataEntity != null) {
            if (mDataEntity.getData() != null && mDataEntity.getData().size() != 0) {
                mDataEntity.getData().clear();
            }
        }
    }

    public void clearArtistDetailEntity() {
        if (mArtistEntity != null) {
            if (mArtistEntity.getVideos() != null) {
                mArtistEntity.getVideos().clear();
            }
        }
    }

    /**
     * Replaces the artist with the same id in both artist lists and copies its follow state and
     * count into the detail artist. set is not a structural change, so using it inside the
     * for-each loop is allowed.
     */
    public void setChangeArtist(ArtistBaseEntity artist) {
        if (mArtistSubEntity != null && mArtistSubEntity.getArtist() != null && mArtistSubEntity.getArtist().size() > 0) {
            for (ArtistBaseEntity dto : mArtistSubEntity.getArtist()) {
                if (dto.getId() == artist.getId()) {
                    mArtistSubEntity.getArtist().set(mArtistSubEntity.getArtist().indexOf(dto), artist);
                    break;
                }
            }
        }

        if (mSearchArtist != null && mSearchArtist.getArtist() != null && mSearchArtist.getArtist().size() > 0) {
            for (ArtistBaseEntity dto : mSearchArtist.getArtist()) {
                if (dto.getId() == artist.getId()) {
                    mSearchArtist.getArtist().set(mSearchArtist.getArtist().indexOf(dto), artist);
                    break;
                }
            }
        }

        if (mArtistEntity != null && mArtistEntity.getArtist() != null) {
            mArtistEntity.getArtist().setSub(artist.isSub());
            mArtistEntity.getArtist().setSubCount(artist.getSubCount());
        }
    }

    /**
     * Only registers avatar URLs in mThumbPicMap; the entity itself is not stored.
     */
    public synchronized void setRecommendEntity(ArtistSubEntity artistSubEntity) {
        List<ArtistBaseEntity> list = artistSubEntity.getArtist();
        for (ArtistBaseEntity bean : list) {
            if (!mThumbPicMap.containsKey(bean.getSmallAvatar())) {
                mThumbPicMap.put(bean.getSmallAvatar(), new LoadModel("DEFAULT_THUMB"));
            }
        }
    }

    /**
     * Fetches only while the count is empty. The fetch can leave it null, for example on a
     * connection failure or when no "sub_artist" entry is found.
     */
    public String getNotificationUnreadCount() {
        if (StringUtils.isEmpty(mNotificationUnreadCount)) {
            try {
                getMsgCount(Config.getAccess_token());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mNotificationUnreadCount;
    }

    public void setNotificationUnreadCount(String str) {
        mNotificationUnreadCount = str;
    }

    /**
     * Makes a single request, since count starts at 2. It scans the reply array for the first
     * object whose source is "sub_artist" and stores its count as a string. Example:
     * [{source:"x",count:2},{source:"sub_artist",count:5}] sets "5". A missing count gives "0"
     * through optInt.
     */
    public void getMsgCount(String access_token) {
        String result = "";
        String url = UrlHelper.getUrl(access_token, "/account/message_notify.json?");
        int count = 2;
        do {
            result = getJsonStr(url, Config.OAUTH_BASE64_HEADER, "GET");
            count++;

        } while ("ERROR_CON".equals(result) && count <= 2);

        if (!"ERROR_CON".equals(result)) {
            try {
                JSONArray array = new JSONArray(result);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jObj = array.getJSONObject(i);
                        if (jObj != null && jObj.has("source")) {
                            String source = jObj.optString("source");
                            if (!StringUtils.isEmpty(source)
                                    && source.equals("sub_artist")) {
                                int ununreadCount = jObj.optInt("count");
                                setNotificationUnreadCount("" + ununreadCount);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plain stored value; nothing in this class changes it apart from the setter.
     */
    public int getHomeUnreadCount() {
        return mHomeUnreadCount;
    }

    public void setHomeUnreadCount(int homeUnreadCount) {
        this.mHomeUnreadCount = homeUnreadCount;
    }

    public boolean isHasNew() {
        return mHasNew;
    }

    public void setHasNew(boolean hasNew) {
        this.mHasNew = hasNew;
    }

}
