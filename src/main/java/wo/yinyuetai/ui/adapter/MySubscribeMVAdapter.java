/*
 * Fills subscribed-MV rows from the video list in DataManager's DataEntity, while getCount reports
 * only the number given to setCount. Each getView call picks the row background by position, shows
 * title and description, then decodes, rounds (radius 3.0), caches and shows the local thumbnail,
 * fading it in when every video has one. The add-to-list icon sends users with no username to
 * AccountActivity. For signed-in users it passes the video id and the icon's vertical window
 * position to the activity's showYPlayPop.
 */
package wo.yinyuetai.ui.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import wo.yinyuetai.data.DataEntity;
import wo.yinyuetai.data.SimpleDataEntity;
import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.ui.AccountActivity;
import wo.yinyuetai.ui.MySubscribeMVActivity;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.ImageUtil;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class MySubscribeMVAdapter extends BaseAdapter {

	private MySubscribeMVActivity context;
	/**
	 * Row count set only through setCount; it must not exceed the DataEntity list's size, because
	 * getView indexes that list without a bounds check.
	 */
	private int count;
	private YinyuetaiDialog mNetWarnDialog;

	public MySubscribeMVAdapter(MySubscribeMVActivity context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * False once any video lacks a usable local thumbnail (empty path or "DEFAULT_THUMB"), true
	 * otherwise, including for an empty list.
	 */
	private boolean isReadyForAnima(List<SimpleDataEntity> yplList) {
		boolean isAnima = true;
		for (SimpleDataEntity entity : yplList) {
			String thumbLocal = Helper.getThumbLocal(entity.getThumbnailPic());
			if (StringUtils.isEmpty(thumbLocal) || thumbLocal.equals("DEFAULT_THUMB")) {
				isAnima = false;
				break;
			}
		}
		return isAnima;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mysubscribe_mv_list_item, null);
		}
		// A new holder is built on every call and not stored as a tag, so views are looked up
		// again each time.
		final ViewHolder holder = new ViewHolder();
		holder.bgImage = (ImageView) convertView.findViewById(R.id.mysubscribe_mv_list_item_bg);
		holder.addYlistImage = (ImageView) convertView.findViewById(R.id.mysubscribe_mv_addto_ylist_image);
		holder.picImage = (ImageView) convertView.findViewById(R.id.mysubscribe_mv_item_videoImg);
		holder.titleText = (TextView) convertView.findViewById(R.id.mysubscribe_mv_item_title);
		holder.artistText = (TextView) convertView.findViewById(R.id.mysubscribe_mv_item_artistName);

		DataEntity dataEntity = DataManager.getInstance().getDataEntity();
		// With no data entity or an empty list the row is returned unfilled. A non-empty list is
		// still indexed by position without a size check.
		if (dataEntity != null && dataEntity.getData() != null && dataEntity.getData().size() > 0) {
			SimpleDataEntity simpleEntity = (SimpleDataEntity) dataEntity.getData().get(position);
			if (simpleEntity != null) {
				final SimpleDataEntity finalSimpleEntity = simpleEntity;
				// Row 0 gets tableviewcell01 and every later row tableviewcell02.
				if (position == 0)
					holder.bgImage.setBackgroundResource(R.drawable.tableviewcell01);
				else
					holder.bgImage.setBackgroundResource(R.drawable.tableviewcell02);

				holder.addYlistImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// No username means not signed in: the account screen opens with "anim"
						// set to "other", and the activity is also told through JumpToAccount.
						if (StringUtils.isEmpty(Config.getUsername())) {
							Intent intent = new Intent(context, AccountActivity.class);
							intent.putExtra("anim", "other");
							context.startActivity(intent);
							context.JumpToAccount();
						} else {
							int[] location = new int[2];
							holder.addYlistImage.getLocationInWindow(location);
							context.showYPlayPop(finalSimpleEntity.getId(), location[1]);
						}
					}
				});

				holder.titleText.setText(finalSimpleEntity.getTitle());
				holder.artistText.setText("" + finalSimpleEntity.getDescription());
				// Recycles the bitmap the reused row still shows; a null or non-BitmapDrawable
				// drawable throws here and is ignored.
				try {
					BitmapDrawable bd = (BitmapDrawable) holder.picImage.getDrawable();
					bd.getBitmap().recycle();
					Log.e("test", "picImage recycle");
				} catch (Exception e) {
				}

				String thumbLocal = Helper.getThumbLocal(finalSimpleEntity.getThumbnailPic());
				if (!StringUtils.isEmpty(thumbLocal) && !thumbLocal.equals("DEFAULT_THUMB")) {
					try {
						// Only the rounded copy is cached (keyed by file path) and shown, so the
						// decoded original is recycled.
						Bitmap bm = BitmapFactory.decodeFile(thumbLocal);
						Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(bm, 3.0f);
						if (bm != null && !bm.isRecycled()) {
							bm.recycle();
						}
						BitmapManager.getInstance().getMySubscribeCache().put(thumbLocal, roundBitmap);
						holder.picImage.setImageBitmap(roundBitmap);
					} catch (OutOfMemoryError e) {
						System.gc();
						System.gc();
						System.gc();
						holder.picImage.setImageBitmap(null);
					}

					// Fade from 10% to full opacity over 500 ms, only when every video in the list
					// has a local thumbnail.
					if (isReadyForAnima(dataEntity.getData())) {
						final Animation scaleAnimation = new AlphaAnimation(0.1f, 1.0f);
						scaleAnimation.setDuration(500);
						holder.picImage.setAnimation(scaleAnimation);
					}
				} else {
					holder.picImage.setImageBitmap(null);
				}
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView bgImage;
		ImageView picImage;
		TextView titleText;
		TextView artistText;
		ImageView addYlistImage;
	}

}
