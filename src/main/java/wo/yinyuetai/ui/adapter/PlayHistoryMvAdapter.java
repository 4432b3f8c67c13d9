/*
 * Feeds the play-history list from the history list held by the DataManager singleton, binding
 * each row's thumbnail, title and artist, and wiring two tap targets. Tapping a thumbnail starts
 * VideoPlayerActivity at once when Helper.isNeedRemind() is false or the video is a local file.
 * Otherwise it first asks for confirmation: the free-flow popup when isShowPop() passes, or else a
 * single YinyuetaiDialog shared by all rows. showNPop rebuilds the popup and its button fields
 * before showing it, and MyOnClickListener tells buttons apart by comparing against those fields.
 * The add button hands the row's id and vertical window position to the hosting
 * PlayHistoryActivity.
 */
package wo.yinyuetai.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.ui.AccountActivity;
import wo.yinyuetai.ui.FreeFlowActivity;
import wo.yinyuetai.ui.PlayHistoryActivity;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.ImageUtil;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * 播放历史mv列表adapter
 */
public class PlayHistoryMvAdapter extends BaseAdapter
{
  /**
   * Host activity: the Context for inflating dialogs and starting intents, and the target of the
   * JumpToAccount and showYPlayPop callbacks.
   */
  private PlayHistoryActivity context;

  //无线流量
  private PopupWindow mNFreeFlowPopup; // 弹出的popup
  private View mNFreeFlowView; // popup提示免流量播放的View

  /**
   * These four button fields are reassigned by each initRemindFreeFlowPop call and compared by
   * identity in MyOnClickListener to find out which popup button was pressed.
   */
  private ImageButton mNFreeBackBtn; // 返回按钮
  private ImageButton mNFreeFlowBtn; // 了解免流服务按钮
  private ImageButton mNFreeFlowPlayBtn; // 播放按钮
  private ImageButton mNFreeFlowDownBtn; // 下载按钮
  private ImageView mNFreeFlowBg; // popup的背景图片
  private ImageView mNFreeFlowCenter; // popup的上半部分图片
  private TextView openFirstNTV, openSecondNTV, openThirdNTV, openFourNTV; // 开通联通流量包的四项文字(空)
  private TextView bottomFirstNTV, bottomSecondNTV;

  public PlayHistoryMvAdapter(PlayHistoryActivity activity)
  {
    this.context = activity;
  }

  @Override
  public int getCount()
  {
    // Reads the singleton's list on every call, so the row count follows that list once the
    // adapter is notified; getView indexes into the same list.
    return DataManager.getInstance().getPlayHistroyList().size();
  }

  @Override
  public Object getItem(int position)
  {
    return null;
  }

  @Override
  public long getItemId(int position)
  {
    return 0;
  }

  // 等历史数据图片都填充完毕之后图片动态显示
  private boolean isReadyForAnima(List<VideoEntity> videos)
  {
    // Returns true only when every entity has a local thumbnail path that is neither empty nor
    // "DEFAULT_THUMB". It stops at the first miss, and an empty list gives true.
    boolean isAnima = true;
    for (VideoEntity entity : videos)
    {
      String thumbLocal = Helper.getThumbLocal(entity.getThumbnailPic());
      if (StringUtils.isEmpty(thumbLocal) || thumbLocal.equals("DEFAULT_THUMB"))
      {
        isAnima = false;
        break;
      }
    }
    return isAnima;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
    {
      // Inflates with the application context and no parent, so a recycled convertView skips this
      // and is rebound in place.
      convertView = LayoutInflater.from(CustomApplication.getMyApplication()).inflate(R.layout.playhistory_mv_list_item, null);
    }
    // Final copy so the click listener can anchor the free-flow popup on this row's view.
    final View finalConvertView = convertView;

    final VideoEntity finalyEntity = DataManager.getInstance().getPlayHistroyList().get(position);
    // A fresh holder is made on every call and is not stored on the view, so the findViewById
    // lookups run on each bind.
    ViewHolder holder = new ViewHolder();
    // Rows whose entity is null or has id "0" are returned without any binding or listeners, so
    // they keep whatever a recycled view last showed.
    if (finalyEntity != null && !"0".equals(finalyEntity.getId()))
    {
      holder.bgImage = (ImageView) convertView.findViewById(R.id.playhistory_list_item_bg);
      // Only the first row gets the tableviewcell01 background; every other position gets
      // tableviewcell02.
      if (position == 0)
      {
        holder.bgImage.setBackgroundResource(R.drawable.tableviewcell01);
      } else
      {
        holder.bgImage.setBackgroundResource(R.drawable.tableviewcell02);
      }

      holder.picImage = (ImageView) convertView.findViewById(R.id.playhistory_mv_item_videoImg);

      // 回收复用条目上旧的图片
      try
      {
        // When the current drawable is null or not a BitmapDrawable, the cast or call throws and
        // the empty catch skips recycling.
        BitmapDrawable bd = (BitmapDrawable) holder.picImage.getDrawable();
        bd.getBitmap().recycle();
        Log.e("test", "picImage recycle");
      } catch (Exception e)
      {
      }

      // 点击图片播放
      holder.picImage.setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View v)
        {
          // Direct playback runs when no reminder is needed or the entity is a local file;
          // otherwise one of two confirmations is shown first.
          if (Helper.isNeedRemind() && !Helper.isLoacalFile(finalyEntity))
          {
            if (isShowPop())
            {
              showNPop(finalyEntity.getId(), finalConvertView);
            } else
            {
              // The dialog is shared by all rows and is rebuilt whenever none is showing, so the
              // click builds a fresh one bound to that row's entity.
              if (mNetWarnDialog == null || !mNetWarnDialog.isShowing())
              {
                mNetWarnDialog = new YinyuetaiDialog(context, R.style.InputDialogStyle, context.getResources().getString(R.string.point), 0,
                        context.getResources().getString(R.string.net_remind_warn_play),
                        new View.OnClickListener()
                        {

                          @Override
                          public void onClick(View v)
                          {
                            // Confirm dismisses the dialog and nulls the field so the next tap
                            // builds a new one, then logs the analytics event and starts the
                            // player with this row's id.
                            mNetWarnDialog.dismiss();
                            mNetWarnDialog.cancel();
                            mNetWarnDialog = null;
                            // 友盟统计在线Mv view
                            try
                            {
                              MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Play_Movie", "历史记录");
                            } catch (Exception e)
                            {
                            }
                            Intent intent = new Intent();
                            intent.setClass(context, VideoPlayerActivity.class);
                            intent.putExtra("videoId", finalyEntity.getId());
                            context.startActivity(intent);
                          }
                        }, R.drawable.dialog_commit_selector, new View.OnClickListener()
                {

                  @Override
                  public void onClick(View v)
                  {
                    mNetWarnDialog.dismiss();
                    mNetWarnDialog.cancel();
                    mNetWarnDialog = null;
                  }
                }, R.drawable.dialog_cancel_selector, 0);
              }
              // Shows the dialog only if it is not already up, so repeated taps while it is open
              // do nothing.
              if (!mNetWarnDialog.isShowing())
              {
                mNetWarnDialog.show();
              }
            }
          } else
          {
            // 友盟统计Mv
            try
            {
              // The analytics label "历史记录" marks where playback started; exceptions are swallowed
              // so an analytics failure cannot block playback.
              MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Play_Movie", "历史记录");
            } catch (Exception e)
            {
            }

            Intent intent = new Intent();
            intent.setClass(context, VideoPlayerActivity.class);
            intent.putExtra("videoId", finalyEntity.getId());
            context.startActivity(intent);
          }
        }
      });

      //将此条目加入Y播列表
      holder.addYlistImage = (ImageView) convertView.findViewById(R.id.playhistory_addto_ylist_image);
      holder.addYlistImage.setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View v)
        {
          // Without a stored username, opens AccountActivity with the "anim" extra set to "other"
          // and then calls the host's JumpToAccount.
          if (StringUtils.isEmpty(Config.getUsername()))
          {
            Intent intent = new Intent(context, AccountActivity.class);
            intent.putExtra("anim", "other");
            context.startActivity(intent);
            context.JumpToAccount();
          } else
          {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // The host's popup is reached only with an active, connected network; otherwise a
            // no-network toast is shown.
            if (info != null && info.isConnected())
            {
              int[] location = new int[2];
              // getLocationInWindow fills [x, y], and only y is passed on. A button whose top sits
              // 420 px below the window top passes 420.
              holder.addYlistImage.getLocationInWindow(location);
              context.showYPlayPop(finalyEntity.getId(), location[1]);
            } else
            {
              Helper.DisplayToastAgain(context.getResources().getString(R.string.no_network_state), 0, 1);
            }
          }
        }
      });
      holder.titleText = (TextView) convertView.findViewById(R.id.playhistory_mv_item_title);
      holder.artistText = (TextView) convertView.findViewById(R.id.playhistory_mv_item_artistName);

      String thumbLocal = Helper.getThumbLocal(finalyEntity.getThumbnailPic());
      if (!StringUtils.isEmpty(thumbLocal) && !thumbLocal.equals("DEFAULT_THUMB"))
      {
        try
        {

          // Decodes the whole file, makes a corner-rounded copy with radius 3, then recycles the
          // decoded source because only the copy is kept.
          Bitmap bm = BitmapFactory.decodeFile(thumbLocal);

          Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bm, 3);
          if (bm != null && !bm.isRecycled())
          {
            bm.recycle();
          }

          // The rounded bitmap is stored in the play-history cache under its local path and also
          // set on the row.
          BitmapManager.getInstance().getPlayHisCache().put(thumbLocal, roundBitmap);

          holder.picImage.setImageBitmap(roundBitmap);

        } catch (OutOfMemoryError e)
        {
          // On OutOfMemoryError, asks for garbage collection and leaves the thumbnail empty; title
          // and artist are still set below.
          System.gc();
          System.gc();
          System.gc();
          holder.picImage.setImageBitmap(null);
        }
        // Fades the thumbnail from 0.1 to 1.0 alpha over 500 ms, but only once every history entry
        // has a local thumbnail. That check scans the whole list on each bind.
        if (isReadyForAnima(DataManager.getInstance().getPlayHistroyList()))
        {
          Animation scaleAnimation = new AlphaAnimation(0.1f, 1.0f);
          scaleAnimation.setDuration(500);
          holder.picImage.setAnimation(scaleAnimation);
        }
      } else
      {
        // Clearing the image stops a recycled row from showing the previous row's thumbnail.
        holder.picImage.setImageBitmap(null);
      }
      holder.titleText.setText(finalyEntity.getTitle());
      holder.artistText.setText(finalyEntity.getArtistName());
    }

    return convertView;
  }

  /**
   * One confirmation dialog shared by every row; it is nulled when either of its buttons is
   * pressed.
   */
  private YinyuetaiDialog mNetWarnDialog;
  private TelephonyManager tm; // 电话管理器
  private String mCr; // 联通的前缀

  /**
   * Builds the popup through Helper.freeFlowPopup with a listener bound to videoId, then captures
   * its four buttons from the content view for MyOnClickListener to compare against.
   */
  private void initRemindFreeFlowPop(final int status, String videoId)
  {
    mNFreeFlowPopup = Helper.freeFlowPopup(context, status, new MyOnClickListener(videoId));
    View view = mNFreeFlowPopup.getContentView();
    mNFreeBackBtn = (ImageButton) view.findViewById(R.id.free_dialog_back);
    mNFreeFlowBtn = (ImageButton) view.findViewById(R.id.free_dialog_free);
    mNFreeFlowPlayBtn = (ImageButton) view.findViewById(R.id.free_dialog_play);
    mNFreeFlowDownBtn = (ImageButton) view.findViewById(R.id.free_dialog_down);
  }

  // 判断符合条件否
  private boolean isShowPop()
  {
    // True only when the subscriber ID is non-empty, its first five characters equal "46001", and
    // Config.getAccountStatus() returns 3; every other case is false.
    tm = (TelephonyManager) CustomApplication.getMyApplication().getSystemService(Context.TELEPHONY_SERVICE);
    // 尝试是否显示无线流量提示
    if (!StringUtils.isEmpty(tm.getSubscriberId()))
    {
      mCr = tm.getSubscriberId().substring(0, 5);
      if ("46001".equals(mCr) && Config.getAccountStatus() == 3) // 判断是否是联通手机
      {
        return true;
      } else
      {
        return false;
      }
    } else
    {
      return false;
    }
  }

  // 显示免流量提示popup
  private void showNPop(String videoNId, View convertView)
  {
    // Each call builds a new popup with status 1 and replaces the popup and button fields, so the
    // listener compares against the newest buttons.
    initRemindFreeFlowPop(1, videoNId);
    if (!this.mNFreeFlowPopup.isShowing())
    {
      // Centred in the window that holds the tapped row's view.
      mNFreeFlowPopup.showAtLocation(convertView, Gravity.CENTER, 0, 0);
    }
  }

  //设置popup上监听事件
  private class MyOnClickListener implements View.OnClickListener
  {
    private String videoId; // 当前点击的VideoId

    public MyOnClickListener(String videoId)
    {
      this.videoId = videoId;
    }

    @Override
    public void onClick(View v)
    {
      // Back and download both just dismiss; the free-flow button also opens FreeFlowActivity, and
      // play logs the event and starts the player with the captured id.
      if (v.equals(mNFreeBackBtn))
      {
        if (mNFreeFlowPopup.isShowing())
        {
          mNFreeFlowPopup.dismiss();
        }
      } else if (v.equals(mNFreeFlowBtn))
      {
        if (mNFreeFlowPopup.isShowing())
        {
          mNFreeFlowPopup.dismiss();
        }
        // 跳转界面
        Intent intent = new Intent();
        intent.setClass(context, FreeFlowActivity.class);
        context.startActivity(intent);
      } else if (v.equals(mNFreeFlowPlayBtn))
      {
        if (mNFreeFlowPopup.isShowing())
        {
          mNFreeFlowPopup.dismiss();
        }
        // 友盟统计Mv
        try
        {
          MobclickAgent.onEvent(context, "Play_Movie", "历史记录");
        } catch (Exception e)
        {
        }
        // 跳转播放
        Intent intent = new Intent();
        intent.setClass(context, VideoPlayerActivity.class);
        intent.putExtra("videoId", videoId);
        context.startActivity(intent);
      } else if (v.equals(mNFreeFlowDownBtn))
      {
        if (mNFreeFlowPopup.isShowing())
        {
          mNFreeFlowPopup.dismiss();
        }
      }
    }
  }

  /**
   * Reads the view id and returns false, so the touch is never consumed and normal click handling
   * still runs.
   */
  private class MyOnTouchLinstener implements View.OnTouchListener
  {
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
      v.getId();
      return false;
    }

  }

  /**
   * Groups the child views looked up for one row during a single getView call.
   */
  private static class ViewHolder
  {
    TextView titleText;
    TextView artistText;
    ImageView picImage;
    ImageView addYlistImage;
    ImageView bgImage;
  }
}
