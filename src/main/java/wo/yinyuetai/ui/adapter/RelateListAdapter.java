/*
 * Binds a caller-supplied list of related videos into rows for MvDetailActivity, showing each
 * thumbnail, title and artist with two tap targets. Tapping a thumbnail either starts
 * VideoPlayerActivity directly or, when Helper.isNeedRemind() holds and the video is not local,
 * first asks for confirmation. That is the free-flow popup built by initRemindFreeFlowPop when
 * isShowPop() passes, otherwise a YinyuetaiDialog shared by all rows. MyOnClickListener matches
 * the popup's buttons against the fields set on its latest build. The add button hands the row's
 * id and vertical window position to the host, or sends a user with no stored username to the
 * account screen.
 */
package wo.yinyuetai.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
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
import wo.yinyuetai.ui.AccountActivity;
import wo.yinyuetai.ui.FreeFlowActivity;
import wo.yinyuetai.ui.MvDetailActivity;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.ImageUtil;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * mv详情的相关列表适配器
 */
public class RelateListAdapter extends BaseAdapter
{

  /**
   * Host activity: the Context for inflating, dialogs and intents, and the target of the
   * JumpToAccount and showYPlayPop callbacks.
   */
  private MvDetailActivity context;
  /**
   * Held by reference; getCount, getView and the click listeners all read it directly, so the
   * caller's later changes show once the adapter is notified.
   */
  private List<VideoEntity> mRelateList;

  //无线流量
  private PopupWindow mNFreeFlowPopup; // 弹出的popup
  private View mNFreeFlowView; // popup提示免流量播放的View

  /**
   * Reassigned on each popup build and compared by identity in MyOnClickListener to find out which
   * button fired.
   */
  private ImageButton mNFreeBackBtn; // 返回按钮
  private ImageButton mNFreeFlowBtn; // 了解免流服务按钮
  private ImageButton mNFreeFlowPlayBtn; // 播放按钮
  private ImageButton mNFreeFlowDownBtn; // 下载按钮
  private ImageView mNFreeFlowBg; // popup的背景图片
  private ImageView mNFreeFlowCenter; // popup的上半部分图片
  private TextView openFirstNTV, openSecondNTV, openThirdNTV, openFourNTV; // 开通联通流量包的四项文字(空)
  private TextView bottomFirstNTV, bottomSecondNTV;

  public RelateListAdapter(MvDetailActivity context, List<VideoEntity> list)
  {
    this.context = context;
    this.mRelateList = list;
  }

  @Override
  public int getCount()
  {
    return mRelateList.size();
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

  // 等列表图片都填充完毕之后图片动态显示
  private boolean isReadyForAnima(List<VideoEntity> videos)
  {
    // True only if every entity has a local thumbnail path that is neither empty nor
    // "DEFAULT_THUMB"; an empty list gives true.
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
      // A recycled convertView skips inflation and is rebound below.
      convertView = LayoutInflater.from(context).inflate(R.layout.mv_list_item, null);
    }
    // A new holder on each call; every row is bound with no check on the entity, and the lookups
    // repeat on every bind.
    ViewHolder holder = new ViewHolder();
    holder.picImage = (ImageView) convertView.findViewById(R.id.mvlist_item_pic);
    holder.titleText = (TextView) convertView.findViewById(R.id.mvlist_item_videoName);
    holder.artistText = (TextView) convertView.findViewById(R.id.mvlist_item_artistName);
    String thumbLocal = Helper.getThumbLocal(mRelateList.get(position).getThumbnailPic());
    if (!StringUtils.isEmpty(thumbLocal) && !thumbLocal.equals("DEFAULT_THUMB"))
    {
      try
      {
        // Decodes the file, makes a copy with corners rounded by radius 3, and recycles the source
        // since only the copy is cached and shown.
        Bitmap bm = BitmapFactory.decodeFile(thumbLocal);

        Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bm, 3);
        if (bm != null && !bm.isRecycled())
        {
          bm.recycle();
        }
        // Stored in the MV-detail cache under the local path.
        BitmapManager.getInstance().getMvDetailCache().put(thumbLocal, roundBitmap);
        holder.picImage.setImageBitmap(roundBitmap);
      } catch (OutOfMemoryError e)
      {
        // On OutOfMemoryError, requests collection and leaves the thumbnail empty; the text fields
        // are still filled.
        System.gc();
        System.gc();
        System.gc();
        holder.picImage.setImageBitmap(null);
      }
      // Fades the image from 0.1 to 1.0 alpha over 500 ms only once every related entry has a
      // local thumbnail.
      if (isReadyForAnima(mRelateList))
      {
        Animation scaleAnimation = new AlphaAnimation(0.1f, 1.0f);
        scaleAnimation.setDuration(500);
        holder.picImage.setAnimation(scaleAnimation);
      }
    } else
    {
      // Clears the image so a recycled row does not keep an old thumbnail.
      holder.picImage.setImageBitmap(null);
    }
    holder.titleText.setText(mRelateList.get(position).getTitle());
    holder.artistText.setText(mRelateList.get(position).getArtistName());
    holder.addYlistImage = (ImageView) convertView.findViewById(R.id.mvlist_item_add_ylist);
    holder.addYlistImage.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        // Without a stored username, opens AccountActivity with "anim" set to "other" and calls
        // the host's JumpToAccount.
        if (StringUtils.isEmpty(Config.getUsername()))
        {
          Intent intent = new Intent(context, AccountActivity.class);
          intent.putExtra("anim", "other");
          context.startActivity(intent);
          context.JumpToAccount();
        } else
        {
          int[] location = new int[2];
          // No connectivity check here. The y value from getLocationInWindow goes straight to
          // showYPlayPop; a button 300 px below the window top passes 300.
          holder.addYlistImage.getLocationInWindow(location);
          context.showYPlayPop(mRelateList.get(position).getId(), location[1]);
        }
      }
    });
    final View finalConvertView = convertView;
    holder.picImage.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        // The entity is fetched at tap time by the captured position, so it reflects the list
        // contents when tapped, not when bound.
        final VideoEntity finalyEntity = mRelateList.get(position);
        if (Helper.isNeedRemind() && !Helper.isLoacalFile(finalyEntity))
        {
          if (isShowPop())
          {
            showNPop(finalyEntity.getId(), finalConvertView);
          } else
          {
            // A single shared dialog is reused while it is showing; otherwise the next click
            // builds a new one for the current entity.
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
                          // builds afresh, then logs the event and starts the player.
                          mNetWarnDialog.dismiss();
                          mNetWarnDialog.cancel();
                          mNetWarnDialog = null;
                          // 友盟统计在线Mv view
                          try
                          {
                            MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Play_Movie", "相关MV");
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
            // Guards against calling show on a dialog that is already visible.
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
            // Analytics label "相关MV"; any exception is swallowed so playback still starts.
            MobclickAgent.onEvent(CustomApplication.getMyApplication(), "Play_Movie", "相关MV");
          } catch (Exception e)
          {
          }
          Intent intent = new Intent();
          intent.setClass(context, VideoPlayerActivity.class);
          // The id is concatenated onto "" so the extra is always stored as a String.
          intent.putExtra("videoId", "" + finalyEntity.getId());
          context.startActivity(intent);
        }

      }
    });

    return convertView;
  }

  private YinyuetaiDialog mNetWarnDialog;
  private TelephonyManager tm; // 电话管理器
  private String mCr; // 联通的前缀

  /**
   * Makes a new popup through Helper.freeFlowPopup with a listener carrying videoId, then records
   * its four buttons for identity checks.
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
    // True only when the subscriber ID is non-empty, starts with the five characters "46001", and
    // the account status is 3.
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
    // Every call rebuilds the popup with status 1, replacing the previous popup and button fields.
    initRemindFreeFlowPop(1, videoNId);
    if (!this.mNFreeFlowPopup.isShowing())
    {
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
      // Back and download only dismiss; the free-flow button also opens FreeFlowActivity, and play
      // logs the event and starts the player with the stored id.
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
          MobclickAgent.onEvent(context, "Play_Movie", "相关MV");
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
   * Returns false, so touches pass through to normal click handling.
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
   * Holds the four child views found for one row during a single bind.
   */
  private static class ViewHolder
  {
    TextView titleText;
    TextView artistText;
    ImageView picImage;
    ImageView addYlistImage;
  }

}
