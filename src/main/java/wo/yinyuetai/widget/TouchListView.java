/*
 * A list whose rows can be dragged by a grabber view, named through a layout attribute, to a new
 * position. A touch-down on a visible grabber is intercepted and its row is recorded. All later
 * events of that gesture are consumed until the finger lifts, when the source and target positions
 * go to the DropListener. Dragging is only possible once a DropListener is set.
 */
package wo.yinyuetai.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import wo.yinyuetai.ui.R;

/**
 * 可拖动排序的列表：按住行里显示着的拖动把手（属性grabber）上下拖，松手时把这一行移到手指所在的行
 */
public class TouchListView extends ListView {
	private final int grabber;
	private int dragPos = INVALID_POSITION;
	private DropListener dropListener;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView);
		// The default is NO_ID when the attribute is absent.
		grabber = a.getResourceId(R.styleable.TouchListView_grabber, View.NO_ID);
		a.recycle();
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && dropListener != null) {
			int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (pos != INVALID_POSITION) {
				// Child views exist only for visible rows, so the adapter position is turned into
				// a child index by subtracting the first visible position.
				View handle = getChildAt(pos - getFirstVisiblePosition()).findViewById(grabber);
				if (handle != null && handle.isShown()) {
					Rect rect = new Rect();
					handle.getDrawingRect(rect);
					// The handle's bounds are converted into this list's coordinates so they can
					// be compared with the touch point.
					offsetDescendantRectToMyCoords(handle, rect);
					if (rect.contains((int) ev.getX(), (int) ev.getY())) {
						dragPos = pos;
						// Returning true sends the rest of the gesture to onTouchEvent with
						// dragPos set.
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPos == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (to == INVALID_POSITION) {
				// When the finger ends outside every row, a point above the list maps to the first
				// visible row and anything else maps to the last visible row.
				to = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
			}
			// A cancel or a drop onto the same row ends the drag without calling the listener.
			if (action == MotionEvent.ACTION_UP && to != dragPos) {
				dropListener.drop(dragPos, to);
			}
			dragPos = INVALID_POSITION;
		}
		// Every event during a drag is consumed, so the list does not scroll while dragging.
		return true;
	}

	public interface DropListener {
		void drop(int from, int to);
	}
}
