/*
 * Provides the on-screen video controls for the player: a FrameLayout that inflates its own
 * layout, wires its buttons to listeners supplied by the player activity, and drives a
 * MediaPlayerControl for pause, resume and seeking. One Handler runs three message loops on the UI
 * thread. The first is a fade-out that hides the bars and the activity's pop-up windows. The
 * second refreshes the progress bar on whole-second boundaries while the controls are visible and
 * playing. The third is a once-a-second tally of online play progress that reports each threshold
 * from a supplied list to the activity. Call setMediaPlayer and getContext(VideoPlayerActivity)
 * before the controls are shown or touched, because several paths use the player and activity
 * without null checks.
 */
package wo.yinyuetai.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import wo.yinyuetai.ui.R;
import wo.yinyuetai.ui.adapter.MediaGalleryAdapter;
import wo.yinyuetai.utils.LogUtil;

/**
 * 视频播放状态条 <br>
 * 名称:VideoController.java <br>
 * 简要描述:底部的视频控制条类 <br>
 */
public class VideoController extends FrameLayout {
    private final static String TAG = "VideoController";// Log输出的Tag
    private MediaController.MediaPlayerControl mPlayer;// 接口MediaPlayerControl
    private VideoPlayerActivity mActivity;// Activity对象
    /**
     * Set true by show and showNoAnimation and false by hide, hideNoAnimation and the FADE_OUT
     * message; the SHOW_PROGRESS loop only reschedules itself while this is true.
     */
    private boolean mShowing = false;// 状态条是否显示
    private boolean mCanSeekBarDrag = false;// SeekBar是否可拖动
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, setProgress returns 0
     * without touching the bar, so the periodic refresh never moves the thumb out from under the
     * user's finger.
     */
    private boolean mDragging;// SeekBar是否正在拖动
    private View.OnClickListener mNextListener, mPrevListener, mReturnListener, mSwitchChannelListener, mDownloadListener, mSharedListener, mDefinitionListener, mAddToFavoritesListener;// 各种按钮单击事件Listener
    private View.OnClickListener mPlayOrderListener;
    private View.OnLongClickListener mPlayOrderLongListener;
    private AdapterView.OnItemClickListener mGalleryItemListener;
    private View.OnClickListener mChangeScreenListener;
    private RelativeLayout mTitleLayout;// 频道名称
    private RelativeLayout mControlLayout;// 播放进度条
    private TextView mMediaName;// 播放的媒体名称
    private TextView mEndTime;// 该视频的总时间
    private TextView mCurrentTime;// 该视频当前播放时间
    private Gallery mGallery;// 画廊
    private ImageButton mPauseButton;// 暂停按钮
    private ImageButton mPrevButton;// 上一首按钮
    private ImageButton mNextButton;// 下一首按钮
    private ImageButton mSwitchChannelButton;// 切换频道按钮
    private ImageButton mAddToFavoritesButton;// 添加到收藏按钮
    private ImageButton mDownloadButton;// 下载按钮
    private ImageView mDefinitionButton;// 高清标清按钮
    private ImageButton mReturnButton;// 返回按钮
    private ImageButton mPlayOrderButton;// 播放列表顺序按钮
    private ImageButton mSharedButton;// 分享按钮
    private FrameLayout galleryAllLayout;// 显示隐藏画廊
    private ProgressBar mProgress;// 播放进度条
    /**
     * Stays false until any public set...Listener method runs; initControllerView reads it while
     * it is still false, so for controllers not built from XML the prev and next buttons start
     * hidden.
     */
    private boolean mListenersSet;// 监听
    /**
     * Ascending play-progress thresholds, kept by reference, so the remove(0) in GET_PLAY_PROGRESS
     * and clearPlayTime change the caller's list.
     */
    private List<Float> playProgress;
    /**
     * The builder and formatter form one reusable buffer for stringForTime; the formatter appends
     * into the builder, which is why it is emptied before each use.
     */
    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    private static final int FADE_OUT = 1;// 隐藏操作条
    private static final int SHOW_PROGRESS = 2;// 刷新进度条
    private static final int GET_PLAY_PROGRESS = 3; //发送当前进度消息
    private boolean playorderFlag = false;// 是否按照视频设置播放顺序
    private boolean isUpload = true;// 是否统计播放时长
    /**
     * Both are in progress-bar units (0 to 1000 of the duration): mBeforeProgress is the last
     * sampled bar value and mAllProgress the running sum of the changes seen between samples.
     */
    private int mBeforeProgress = 0, mAllProgress = 0;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            // One handler serves all three message kinds, so removeMessages calls elsewhere only
            // cancel the kind they name.
            switch (msg.what) {
                case FADE_OUT:
                    try {
                        hideGallery();
                        // The bars stay visible while the activity's loading view is up, but
                        // mShowing is still cleared below, so the next tap on the view calls show
                        // again rather than hide.
                        if (mActivity.isLoadingVisible() == false) {
                            hide();
                        }
                        hidePopWindow();// 隐藏音轨字幕操作弹出菜单
                        hideSharePopWindow();// 隐藏分享操作弹出菜单
                        hideDefinitionPopWindow();// 隐藏高清标清窗口lay_definition_pop_window
                        mShowing = false;
                    } catch (Exception e) {
                        // Any failure here, including a null activity, is only printed, so a
                        // broken fade leaves the controls on screen.
                        e.printStackTrace();
                    }
                    break;
                case SHOW_PROGRESS:
                    // setProgress returns the position in milliseconds; with the pause button
                    // showing and playback stopped the loop simply ends, and show restarts it.
                    pos = setProgress();
                    if (!mDragging && mShowing && mPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Aligns the next refresh to the next whole second of playback: at
                        // position 3250 ms the delay is 1000 - 250 = 750 ms, firing near 4000 ms
                        // so the time label changes on the second.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case GET_PLAY_PROGRESS:
                    try {
                        // The tally runs only while isUpload is true and the video is not local;
                        // if either is false, no further message is queued and the loop stops
                        // until sendProgressMsg starts it again.
                        if (isUpload && !mActivity.isLocalVideo()) {    //播放时长针对在线播放
                            // Adds only the bar movement since the last sample; for example, a
                            // previous sample of 200 and a current bar of 212 add 12 units.
                            mAllProgress = mAllProgress + mProgress.getProgress() - mBeforeProgress;
                            mBeforeProgress = mProgress.getProgress();
                            if (playProgress != null && playProgress.size() > 0) {
                                // Each threshold is a fraction scaled to bar units, so a head
                                // value of 0.25 becomes 250, and it fires once the accumulated
                                // total passes 250. Only one threshold is consumed per tick, even
                                // if the total has passed several.
                                if (mAllProgress != 0 && mAllProgress > ((int) (playProgress.get(0) * 1000f))) {
                                    LogUtil.e("Progress" + mAllProgress);
                                    // Reports the reached threshold to the activity with the code
                                    // 6, then drops it so the next threshold becomes the head.
                                    mActivity.sendToPlayTimeMsg(6, playProgress.get(0));// 发送播放时长
                                    playProgress.remove(0);
                                }
                                // Rescheduling lives inside the non-empty check, so the loop ends
                                // by itself once every threshold has been reported or the list is
                                // cleared.
                                sendMessageDelayed(obtainMessage(GET_PLAY_PROGRESS), 1000);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Toggles playback, then restarts the controls with a fresh five-second fade timer so they
     * stay up after the tap.
     */
    private OnClickListener mPauseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            doPauseResume();
            showNoAnimation(5000);
        }
    };

    private int prevProgress = 0;

    /**
     * Seek-bar values run from 0 to 1000 because initControllerView sets the maximum to 1000;
     * every conversion below scales by that.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            prevProgress = mProgress.getProgress();
            // Stops the periodic refresh so it does not fight the drag; onStopTrackingTouch
            // restarts it.
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (fromuser) {
                long duration = mPlayer.getDuration();
                // Maps the bar value to milliseconds in long arithmetic to avoid int overflow; for
                // example, a duration of 240000 ms at bar value 375 gives 90000 ms.
                long newposition = (duration * progress) / 1000L;
                // Keeps seeks at least 500 ms before the end: a duration of 200000 at bar value
                // 999 gives 199800, and because 199800 + 500 exceeds 200000 it seeks to 199300
                // instead.
                if (500 + newposition > duration) {
                    mPlayer.seekTo((int) newposition - 500);
                } else {
                    mPlayer.seekTo((int) newposition);
                }
                if (mCurrentTime != null)
                    mCurrentTime.setText(stringForTime((int) newposition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            // Clearing mDragging first lets setProgress redraw the bar and labels from the
            // player's actual position after the seek.
            setProgress();
            updatePausePlay();
            // Restarts the SHOW_PROGRESS loop that onStartTrackingTouch removed.
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    public VideoController(Context context) {
        super(context);
        initControllerView();
    }

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be set before initControllerView, which reads it to decide whether the prev and
        // next buttons start hidden; the setters also skip their visibility changes for XML-built
        // controllers.
        mFromXml = true;
        initControllerView();
    }

    public VideoController(Context context, boolean useFastForward) {
        super(context);
        initControllerView();
    }

    /**
     * setProgress and updatePausePlay tolerate a null player, but the seek-bar listeners,
     * disableUnsupportedButtons and doPauseResume call it directly.
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    private boolean mFromXml;

    /**
     * Inflates the layout into this view, looks up every child by id, and installs the listeners
     * known at this point, which are all still null, so those buttons start disabled until their
     * setters run.
     */
    private void initControllerView() {//初始化View
        LayoutInflater.from(getContext()).inflate(R.layout.videoplayer_controller, this);// inflate
        mMediaName = (TextView) findViewById(R.id.play_title_channel);//播放的频道名称

        // 初始化暂停按钮
        mPauseButton = (ImageButton) findViewById(R.id.pause);
        if (mPauseButton != null) {
            // Gives the pause button initial focus so key navigation starts on it.
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }
        // 上一首不可用状态
        mPrevButton = (ImageButton) findViewById(R.id.prev);
        if (mPrevButton != null && !mFromXml && !mListenersSet) {
            mPrevButton.setVisibility(View.GONE);
        }
        // 下一首不可用状态
        mNextButton = (ImageButton) findViewById(R.id.next);
        if (mNextButton != null && !mFromXml && !mListenersSet) {
            mNextButton.setVisibility(View.GONE);
        }
        // 返回按钮
        mReturnButton = (ImageButton) findViewById(R.id.videoplayer_return);
        mPlayOrderButton = (ImageButton) findViewById(R.id.videoplayer_play_order);
        galleryAllLayout = (FrameLayout) findViewById(R.id.gallery_btn_allframelayout);
        mTitleLayout = (RelativeLayout) findViewById(R.id.play_title);
        // Clicks on the title and control bars go to MyOnClickListener, which keeps the controls
        // up and resets the fade timer.
        mTitleLayout.setOnClickListener(new MyOnClickListener());
        mControlLayout = (RelativeLayout) findViewById(R.id.play_control);
        mControlLayout.setOnClickListener(new MyOnClickListener());
        mSwitchChannelButton = (ImageButton) findViewById(R.id.videoplayer_ylist_btn);
        mAddToFavoritesButton = (ImageButton) findViewById(R.id.videoplayer_collection);
        mDownloadButton = (ImageButton) findViewById(R.id.videoplayer_download);
        mDefinitionButton = (ImageView) findViewById(R.id.videoplayer_hd_sd_btn);
        mSharedButton = (ImageButton) findViewById(R.id.videoplayer_shared);
        mGallery = (Gallery) findViewById(R.id.videoplayer_controller_gallery);
        mProgress = (ProgressBar) findViewById(R.id.mediacontroller_progress);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {//当这个mProgress是SeekBar时，两者用意思差不多，将该mProgress解释成SeekBar的声明
                SeekBar seeker = (SeekBar) mProgress;
                // Every touch on the seek bar keeps the controls visible. Returning false lets the
                // SeekBar handle the touch only when the player can seek both ways; otherwise
                // returning true consumes it and dragging does nothing.
                seeker.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // 重新显示状态条
                        showNoAnimation(5000);
                        boolean flag;
                        if (mPlayer.canSeekBackward() && mPlayer.canSeekForward()) {
                            // Each touch event moves the tally baseline to the bar's current
                            // value, so the next GET_PLAY_PROGRESS tick measures from where the
                            // drag reached, not from where it began.
                            mBeforeProgress = mProgress.getProgress();
                            flag = false;
                        } else {
                            flag = true;
                        }
                        return flag;
                    }
                });
                seeker.setOnSeekBarChangeListener(mSeekListener);//设置Seekbar上改变了进度的监听器
            }
            // Progress uses a fixed 0 to 1000 scale regardless of duration; setProgress and the
            // seek listener both convert against it.
            mProgress.setMax(1000);
        }
        mEndTime = (TextView) findViewById(R.id.time);
        mCurrentTime = (TextView) findViewById(R.id.time_current);
        mFormatBuilder = new StringBuilder();
        // The formatter uses the default locale for the digits in the time labels.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        installPrevNextListeners();
        installSwitchChannelListener();
        installAddToFavoritesListener();
    }

    /**
     * 和gallery对应的适配器
     *
     * @param adapter
     */
    public void setMyAdapter(MediaGalleryAdapter adapter) {
        // Selects the first item and makes each touch on the gallery reset the five-second fade
        // timer; returning false leaves scrolling and item clicks to the Gallery.
        mGallery.setAdapter(adapter);
        mGallery.setSelection(0, true);
        mGallery.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showNoAnimation(5000);
                return false;
            }
        });
    }

    /**
     * 设置收藏按钮为可用状态
     */
    public void setCollectionBtnTrue() {
        mAddToFavoritesButton.setEnabled(true);
    }

    /**
     * 设置收藏按钮为不可用状态
     */
    public void setCollectionBtnFalse() {
        mAddToFavoritesButton.setEnabled(false);
    }

    /**
     * 设置下载按钮为可用状态
     */
    public void setDownBtnTrue() {
        mDownloadButton.setEnabled(true);
    }

    /**
     * 设置下载按钮为不可用状态
     */
    public void setDownBtnFalse() {
        mDownloadButton.setEnabled(false);
    }

    public boolean isPlayorderFlag() {
        return playorderFlag;
    }

    public void setPlayorderFlag(boolean playorderflag) {
        this.playorderFlag = playorderflag;
    }

    /**
     * 设置播放顺序
     */
    public void setPlayOrderButton() {
        // The "one" image paired with playorderFlag = true marks the order as set;
        // cancelPlayOrderButton restores the plain image and clears the flag.
        mPlayOrderButton.setBackgroundResource(R.drawable.videoplayer_list_one_sel);
        playorderFlag = true;
    }

    /**
     * 播放按钮
     *
     * @return
     */
    public ImageButton getPlayOrderBtnView() {
        return mPlayOrderButton;
    }

    /**
     * 分享按钮
     *
     * @return
     */
    public ImageButton getShareBtnView() {
        return mSharedButton;
    }

    public ImageView getDefinitionBtnView() {
        return mDefinitionButton;
    }

    /**
     * 设置顺序
     */
    public void setRandomOrder() {
        mPlayOrderButton.setBackgroundResource(R.drawable.videoplayer_list_random_selector);

    }

    /**
     * 设置顺序
     */
    public void setAllOrder() {
        mPlayOrderButton.setBackgroundResource(R.drawable.videoplayer_list_all_selector);
    }

    /**
     * 设置顺序
     */
    public void setCycleOrder() {
        mPlayOrderButton.setBackgroundResource(R.drawable.videoplayer_list_cycle_selector);

    }

    /**
     * 设置顺序
     */
    public void setOneOrder() {
        mPlayOrderButton.setBackgroundResource(R.drawable.videoplayer_list_one_selector);
    }

    public void cancelPlayOrderButton() {
        mPlayOrderButton.setBackgroundResource(R.drawable.videoplayer_list_one);
        playorderFlag = false;
    }

    /**
     * 返回按钮监听器
     */
    private void installReturnListener() {
        // Each install method attaches the current listener and enables the view only when that
        // listener is non-null, so passing null to a setter disables the button.
        if (mReturnButton != null) {
            mReturnButton.setOnClickListener(mReturnListener);
            mReturnButton.setEnabled(mReturnListener != null);
        }
    }

    /**
     * 顺序播放按钮监听器
     */
    private void installPlayOrderListener() {
        if (mPlayOrderButton != null) {
            mPlayOrderButton.setOnClickListener(mPlayOrderListener);
            mPlayOrderButton.setEnabled(mPlayOrderListener != null);
        }
    }

    /**
     * 顺序播放按钮长按事件监听器
     */
    private void installPlayOrderLongListener() {
        if (mPlayOrderButton != null) {
            mPlayOrderButton.setOnLongClickListener(mPlayOrderLongListener);
            // Shares the button with installPlayOrderListener, so whichever install ran last
            // decides whether the button is enabled.
            mPlayOrderButton.setEnabled(mPlayOrderLongListener != null);
        }
    }

    /**
     * 切换频道按钮监听器
     */
    private void installSwitchChannelListener() {
        if (mSwitchChannelButton != null) {
            mSwitchChannelButton.setOnClickListener(mSwitchChannelListener);
            mSwitchChannelButton.setEnabled(mSwitchChannelListener != null);
        }
    }

    private void installGalleryItemListener() {
        if (mGallery != null) {
            mGallery.setOnItemClickListener(mGalleryItemListener);
            mGallery.setEnabled(mSwitchChannelListener != null);
        }
    }

    /**
     * 切换下载按钮监听器
     */
    private void installDownloadListener() {
        if (mDownloadButton != null) {
            mDownloadButton.setOnClickListener(mDownloadListener);
            mDownloadButton.setEnabled(mDownloadListener != null);
        }
    }

    /**
     * 标清高清监听器
     */
    private void installDefinitionListener() {
        if (mDefinitionButton != null) {
            mDefinitionButton.setOnClickListener(mDefinitionListener);
            mDefinitionButton.setEnabled(mDefinitionListener != null);
        }
    }

    /**
     * 分享按钮监听器
     */
    private void installSharedListener() {
        if (mSharedButton != null) {
            mSharedButton.setOnClickListener(mSharedListener);
            mSharedButton.setEnabled(mSharedListener != null);
        }
    }

    /**
     * 添加收藏按钮监听器
     */
    private void installAddToFavoritesListener() {
        if (mAddToFavoritesButton != null) {
            mAddToFavoritesButton.setOnClickListener(mAddToFavoritesListener);
            mAddToFavoritesButton.setEnabled(mAddToFavoritesListener != null);
        }
    }

    public void updateFavoritesButton(boolean isTure) {
        if (isTure) {
            mAddToFavoritesButton.setBackgroundResource(R.drawable.videoplayer_collection_selector);
        } else {
            mAddToFavoritesButton.setBackgroundResource(R.drawable.videoplayer_collection_selector);
        }
    }

    /**
     * Marks listeners as set and, unless the controller came from XML, makes the gallery visible.
     */
    public void setOnGalleryItemListener(AdapterView.OnItemClickListener onItemclickListener) {
        this.mGalleryItemListener = onItemclickListener;
        mListenersSet = true;

        installGalleryItemListener();

        if (mGallery != null && !mFromXml) {
            mGallery.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 切换频道按钮
     *
     * @param switchChannel
     */
    public void setSwitchChannelListener(View.OnClickListener switchChannel) {
        mSwitchChannelListener = switchChannel;
        mListenersSet = true;
        installSwitchChannelListener();

        if (mSwitchChannelButton != null && !mFromXml) {
            mSwitchChannelButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 隐藏列表
     */
    public void hideGallery() {
        // isShown stays true during the 500 ms slide, because visibility becomes GONE only when
        // the animation ends; a second call in that window starts the slide again.
        if (mGallery.isShown()) {
            Animation translate;
            // The float TranslateAnimation constructor takes absolute pixel offsets, so the
            // container slides down by the videoplayer_translate integer resource from its own
            // position.
            translate = new TranslateAnimation(0.1f, 0.1f, 0.1f, mActivity.getResources().getInteger(R.integer.videoplayer_translate));
            translate.setDuration(500);
            translate.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mGallery.setVisibility(View.GONE);
                    // The down arrow on the channel button marks the list as collapsed;
                    // showGallery sets the up arrow when expanding.
                    mSwitchChannelButton.setBackgroundResource(R.drawable.videoplayer_ylist_down);
                }
            });
            galleryAllLayout.startAnimation(translate);
        }
    }

    /**
     * 显示切换频道
     */
    public void showGallery() {
        // Acts as a toggle: when the gallery is visible it fades and slides out, as in
        // hideGallery; otherwise it slides in and fades in. Both paths reset the fade timer and
        // log a MobclickAgent event whose failures are ignored.
        if (mGallery.isShown()) {
            Animation animationotation;
            animationotation = new AlphaAnimation(1.0f, 0.0f);
            animationotation.setDuration(500);
            Animation translate;
            translate = new TranslateAnimation(0.1f, 0.1f, 0.1f, mActivity.getResources().getInteger(R.integer.videoplayer_translate));
            translate.setDuration(500);
            translate.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mGallery.setVisibility(View.GONE);
                    mSwitchChannelButton.setBackgroundResource(R.drawable.videoplayer_ylist_down);
                }
            });
            mGallery.startAnimation(animationotation);
            galleryAllLayout.startAnimation(translate);
            showNoAnimation(5000);
            try {
                MobclickAgent.onEvent(mActivity, "PlayListButton_Click", "悦单列表收起");
            } catch (Exception exception) {
            }

        } else {
            Animation animationotation;
            animationotation = new AlphaAnimation(0.0f, 1.0f);
            animationotation.setDuration(500);
            mSwitchChannelButton.setBackgroundResource(R.drawable.videoplayer_ylist_top);
            Animation translate;
            // Slides from the resource offset back to the original position; setFillAfter keeps
            // the container at that end position after the animation.
            translate = new TranslateAnimation(0.1f, 0.1f, mActivity.getResources().getInteger(R.integer.videoplayer_translate), 0.1f);
            translate.setDuration(500);
            translate.setFillAfter(true);
            galleryAllLayout.startAnimation(translate);
            mGallery.startAnimation(animationotation);
            // Visibility is set at once, not at animation end, so isShown turns true immediately
            // and the next call takes the collapse branch.
            mGallery.setVisibility(View.VISIBLE);
            showNoAnimation(5000);
            try {
                MobclickAgent.onEvent(mActivity, "PlayListButton_Click", "悦单列表展开");
            } catch (Exception exception) {
            }

        }
    }

    /**
     * 设置添加到收藏按钮
     *
     * @param addToFavorites
     */
    public void setAddToFavoritesListener(View.OnClickListener addToFavorites) {
        mAddToFavoritesListener = addToFavorites;
        mListenersSet = true;
        installAddToFavoritesListener();
        if (mAddToFavoritesButton != null && !mFromXml) {
            mAddToFavoritesButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置SeekBar能否拖动
     *
     * @param dragable true：可拖动，false：不可拖动
     */
    public void setSeekBarDragable(boolean dragable) {
        // Only stores the value; the seek-bar touch listener decides dragging from the player's
        // canSeekBackward and canSeekForward instead.
        mCanSeekBarDrag = dragable;
    }

    /**
     * 设置下载
     *
     * @param downloadListener
     */
    public void setDownloadListener(View.OnClickListener downloadListener) {
        mDownloadListener = downloadListener;
        mListenersSet = true;
        installDownloadListener();
        if (mDownloadButton != null && !mFromXml) {
            mDownloadButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置标清高清
     *
     * @param definitionListener
     */
    public void setDefinitionListener(View.OnClickListener definitionListener) {
        mDefinitionListener = definitionListener;
        mListenersSet = true;
        installDefinitionListener();
        if (mDefinitionButton != null && !mFromXml) {
            mDefinitionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置分享
     */
    public void setSharedListener(View.OnClickListener sharedListener) {
        mSharedListener = sharedListener;
        mListenersSet = true;
        installSharedListener();
        if (mSharedButton != null && !mFromXml) {
            mSharedButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 返回
     *
     * @param returnListener
     */
    public void setReturnListener(View.OnClickListener returnListener) {
        mReturnListener = returnListener;
        mListenersSet = true;
        installReturnListener();
        // Visibility here depends on the listener being non-null, unlike the other setters that
        // check the button, so a null listener leaves the return button's visibility unchanged.
        if (mReturnListener != null && !mFromXml) {
            mReturnButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置播放顺序按钮的单击监听
     *
     * @param playOrderListener
     */
    public void setPlayOrderListener(View.OnClickListener playOrderListener) {
        mPlayOrderListener = playOrderListener;
        mListenersSet = true;
        installPlayOrderListener();
        if (mPlayOrderListener != null && !mFromXml) {
            mPlayOrderButton.setVisibility(View.VISIBLE);
        }
    }

    public void setPlayOrderLongListener(View.OnLongClickListener playOrderLongListener) {
        mPlayOrderLongListener = playOrderLongListener;
        mListenersSet = true;
        installPlayOrderLongListener();
        if (mPlayOrderLongListener != null && !mFromXml) {
            mPlayOrderButton.setVisibility(View.VISIBLE);
        }
    }

    public void setGallerySelect(int selectPosition) {
        mGallery.setSelection(selectPosition);
    }

    public void show() {
        show(5000);
    }

    public void show(String mediaName) {
        setMediaName(mediaName);
        show(5000);
    }

    /**
     * The pause button is only ever disabled here, never re-enabled; the bar is enabled exactly
     * when the player can seek both backward and forward. IncompatibleClassChangeError is
     * swallowed, but any other error from a null player propagates.
     */
    private void disableUnsupportedButtons() {
        try {
            if (mPauseButton != null && !mPlayer.canPause()) {
                mPauseButton.setEnabled(false);
            }
            if (mPlayer.canSeekBackward() && mPlayer.canSeekForward()) {
                mProgress.setEnabled(true);
            } else {
                mProgress.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {

        }
    }

    /**
     * 显示状态条
     *
     * @param timeout
     */
    public void show(int timeout) {
        // Fades in over 200 ms. Unlike showNoAnimation, it also runs disableUnsupportedButtons.
        Animation scaleAnimation = new AlphaAnimation(0.1f, 1.0f);
        scaleAnimation.setDuration(200);
        setAnimation(scaleAnimation);
        setVisibility(View.VISIBLE);
        setProgress();
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
        }
        disableUnsupportedButtons();

        mShowing = true;
        updatePausePlay();

        // Starts the refresh loop at once; if one is already pending, both run until the loop's
        // own conditions stop them.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        Message msg = mHandler.obtainMessage(FADE_OUT);
        // A timeout of 0 keeps the controls up with no new fade queued, and it does not cancel a
        // fade queued earlier; a nonzero timeout replaces any pending fade.
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * 显示状态条
     *
     * @param timeout
     */
    public void showNoAnimation(int timeout) {
        // Clears any running fade animation so the controls appear instantly; taps on the bars,
        // gallery and seek bar use this path to extend the timer without flicker.
        setAnimation(null);
        setVisibility(View.VISIBLE);
        setProgress();
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
        }

        mShowing = true;
        updatePausePlay();

        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * 状态条是否处于显示状态
     *
     * @return
     */
    public boolean isShowing() {
        return mShowing;
    }

    // 标志视频的名称
    public void setMediaName(String name) {
        mMediaName.setText(name);
    }

    /**
     * 隐藏VideoControl
     */
    public void hide() {
        Animation scaleAnimation = new AlphaAnimation(1.0f, 0.1f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setAnimationNull();
            }
        });
        setAnimation(scaleAnimation);
        // GONE is set at once while the 500 ms fade plays; onAnimationEnd then clears the
        // animation through setAnimationNull and keeps the view GONE.
        setVisibility(View.GONE);

        // Clears only the refresh loop; a FADE_OUT already queued still fires later, which is
        // harmless because it hides an already hidden view.
        if (mShowing) {
            try {
                mHandler.removeMessages(SHOW_PROGRESS);
            } catch (IllegalArgumentException ex) {

            }
            mShowing = false;
        }
    }

    public void hideNoAnimation() {
        setVisibility(View.GONE);

        if (mShowing) {
            try {
                mHandler.removeMessages(SHOW_PROGRESS);
            } catch (IllegalArgumentException ex) {

            }
            mShowing = false;
        }
    }

    public void setAnimationNull() {
        setAnimation(null);
        setVisibility(View.GONE);
    }

    /**
     * Despite the name, this stores the activity; the fade handler, gallery animations, analytics
     * calls and pop-window helpers all use it, so call it before any of them.
     */
    public void getContext(VideoPlayerActivity context) {
        mActivity = context;
    }

    private void hidePopWindow() {
        mActivity.hidePopWindow();
    }

    private void hideSharePopWindow() {
        mActivity.hideSharePopWindow();
    }

    private void hideDefinitionPopWindow() {
        mActivity.hideDefinitionPopWindow();
    }

    /**
     * 将时间类型转成String
     *
     * @param timeMs
     * @return
     */
    private String stringForTime(int timeMs) {
        // Works in whole seconds, dropping milliseconds: 3725000 ms gives 1:02:05, while 125000 ms
        // has zero hours and gives 02:05.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Empties the shared buffer because the formatter appends to it; otherwise each label
        // would contain every earlier one.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * 设置进度条的进度值
     *
     * @return
     */
    private int setProgress() {
        int position = 0;
        // Returns 0 without updating when no player is set or during a drag; the SHOW_PROGRESS
        // loop then waits up to a full second before its next try.
        if (mPlayer == null || mDragging) {
            return 0;
        }
        position = mPlayer.getCurrentPosition();// 获取当前时间
        int duration = mPlayer.getDuration();// 获取总时长
        if (mProgress != null) {
            // A zero or unknown duration leaves the bar where it is but still updates the buffer
            // and the time labels. For example, position 90000 with duration 240000 gives 375.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // Buffer percentage runs from 0 to 100, so multiplying by 10 puts it on the bar's 0 to
            // 1000 scale.
            mProgress.setSecondaryProgress(percent * 10);
        }

        if (mEndTime != null) {
            mEndTime.setText(stringForTime(duration));
        }

        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(position));
        }

        return position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {//实现触屏单击事件
        // Toggles the controls only on finger-up. Returning true for every action consumes
        // ACTION_DOWN, which is what makes the view receive the later ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_UP) {//触摸事件时，手指离开屏幕
            if (isShowing()) {
                hideGallery();
                hide();
                hidePopWindow();// 隐藏音轨字幕操作弹出菜单
                hideSharePopWindow();// 隐藏分享操作弹出菜单
                hideDefinitionPopWindow();// 隐藏高清标清窗口lay_definition_pop_window
            } else {
                show(5000);
            }
        }
        return true;
    }

    // 轨迹球事件时重新显示状态条
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(5000);
        // Returns false so the trackball event still reaches other handlers after the controls are
        // shown.
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * 暂停按钮图片更新
     */
    public void updatePausePlay() {
        if (mPauseButton == null || mPlayer == null) {
            return;
        }
        // Shows the pause image while playing and the play image otherwise; callers run this after
        // every state change, because nothing else refreshes the icon.
        if (mPlayer.isPlaying()) {
            mPauseButton.setBackgroundResource(R.drawable.videoplayer_pause_selector);
        } else {
            mPauseButton.setBackgroundResource(R.drawable.videoplayer_play_selector);
        }
    }

    /**
     * 暂停按钮事件
     */
    private void doPauseResume() {
        // Toggles on the player's current state, logs the matching MobclickAgent event with
        // failures ignored, and then refreshes the icon.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            try {
                MobclickAgent.onEvent(mActivity, "Play_Button", "播放暂停");
            } catch (Exception exception) {
            }
        } else {
            mPlayer.start();
            try {
                MobclickAgent.onEvent(mActivity, "Play_Button", "播放开始");
            } catch (Exception exception) {
            }
        }
        updatePausePlay();
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mPrevButton != null) {
            // Prev and next are enabled only when enabled is true and their listeners exist;
            // disableUnsupportedButtons runs afterwards and can switch the pause button and the
            // bar back off.
            mPrevButton.setEnabled(enabled && mPrevListener != null);
        }
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mNextButton != null) {
            mNextButton.setEnabled(enabled && mNextListener != null);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    private void installPrevNextListeners() {
        if (mPrevButton != null) {
            mPrevButton.setOnClickListener(mPrevListener);
            mPrevButton.setEnabled(mPrevListener != null);
        }

        if (mNextButton != null) {
            mNextButton.setOnClickListener(mNextListener);
            mNextButton.setEnabled(mNextListener != null);
        }
    }

    /**
     * 播放单个视屏状态
     */
    public void playVideo() {
        // Single-video mode hides list navigation; playVideoList restores the same three buttons.
        mPrevButton.setVisibility(View.GONE);
        mNextButton.setVisibility(View.GONE);
        mSwitchChannelButton.setVisibility(View.GONE);
    }

    /**
     * 播放视频列表状态
     */
    public void playVideoList() {
        mPrevButton.setVisibility(View.VISIBLE);
        mNextButton.setVisibility(View.VISIBLE);
        mSwitchChannelButton.setVisibility(View.VISIBLE);
    }

    /**
     * Note the argument order: next comes before prev. The install step enables each button only
     * if its listener is non-null.
     */
    public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
        mNextListener = next;
        mPrevListener = prev;
        mListenersSet = true;

        installPrevNextListeners();

        if (mPrevButton != null && !mFromXml) {
            mPrevButton.setVisibility(View.VISIBLE);
        }
        if (mNextButton != null && !mFromXml) {
            mNextButton.setVisibility(View.VISIBLE);
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Either bar being clicked only keeps the controls up; the click is consumed here
            // rather than toggling them off through onTouchEvent.
            if (v.equals(mTitleLayout)) {
                showNoAnimation(5000);
            } else if (v.equals(mControlLayout)) {
                showNoAnimation(5000);
            }
        }
    }

    public void setPlayProgress(List<Float> ls) {
        playProgress = ls;
    }

    public void sendProgressMsg() {
        // Starts the play-progress tally one second from now; it keeps repeating on its own while
        // thresholds remain, isUpload is true and the video is online.
        mHandler.sendEmptyMessageDelayed(GET_PLAY_PROGRESS, 1000);
    }

    /**
     * 是否统计播放时长
     *
     * @return
     */
    public boolean isUpload() {
        return isUpload;
    }

    /**
     * Setting false stops the tally at its next tick, because no further message is queued; call
     * sendProgressMsg to resume after setting it back to true.
     */
    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    /**
     * 清除待发送的播放时长节点
     */
    public void clearPlayTime() {
        // Emptying the list ends the GET_PLAY_PROGRESS loop at its next tick, and because the list
        // is shared, the caller's list is emptied too.
        if (playProgress != null && playProgress.size() != 0) {
            playProgress.clear();
        }
    }
}
