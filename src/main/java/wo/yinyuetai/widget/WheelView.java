/*
 * A custom View that draws five rows of adapter text centred on the current item, grey around a
 * black selection. Dragging accumulates vertical movement and changes the selection by one item
 * for each full item height moved, and setCurrentItem clamps the index and notifies the change
 * listeners. Item height and text size fall back to the shared static defaults until setSize
 * supplies positive values.
 */
package wo.yinyuetai.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮选择控件：显示选中项和上下各两项，上下拖动换选中项
 */
public class WheelView extends View {
	/**
	 * These are public, mutable and static, so changing them affects every WheelView that has no
	 * size of its own.
	 */
	public static int TEXT_SIZE = 24;// 文字大小
	public static int ADDITIONAL_ITEM_HEIGHT = 15;// 每项在文字以外的高度
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private int itemHeight;
	private int textSize;
	private float lastY;
	private float dragged;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param itemHeight 每项高度
	 * @param textSize 文字大小
	 */
	public void setSize(int itemHeight, int textSize) {
		this.itemHeight = itemHeight;
		this.textSize = textSize;
		requestLayout();
		invalidate();
	}

	private int getItemHeight() {
		// With the defaults the row height is 24 + 15 = 39 px.
		return itemHeight > 0 ? itemHeight : TEXT_SIZE + ADDITIONAL_ITEM_HEIGHT;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Resetting to 0 here does not notify the change listeners.
		currentItem = 0;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 选中一项，选中项改变时通知监听者
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// With 10 items, an index of 12 is clamped to 9 and -3 to 0.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// The listeners are iterated over a copy, so one can add another listener during the
			// callback without a ConcurrentModificationException.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred height is five rows, 195 px with default sizes, adjusted by the parent's
		// measure spec.
		int height = resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up makes dragged positive, which selects later items.
			dragged += lastY - event.getY();
			lastY = event.getY();
			// With a row height of 39, dragged 85 gives 2 steps and leaves 7; dragged -50
			// truncates to -1 step and leaves -11, so partial drags carry over.
			int steps = (int) (dragged / getItemHeight());
			if (steps != 0) {
				dragged -= steps * getItemHeight();
				setCurrentItem(currentItem + steps);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int height = getItemHeight();
		int centerY = getHeight() / 2;
		paint.setTextSize(textSize > 0 ? textSize : TEXT_SIZE);
		// i runs from -2 to 2, giving two rows above and two below the current item.
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			String text = adapter.getItem(currentItem + i);
			if (text == null) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Subtracting half of ascent plus descent moves the baseline so the text is vertically
			// centred on its row; row i sits i row heights from the view's centre.
			canvas.drawText(text, getWidth() / 2, centerY + i * height - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}
}
