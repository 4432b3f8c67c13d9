/*
 * A vertical LinearLayout wraps a header, the subclass's content view and a footer, and hides the
 * header and footer with negative padding. Touch handling picks a pull direction once the finger
 * passes the touch slop and the subclass reports its content is at that edge, then scrolls the
 * whole layout by half the finger's travel. Releasing beyond one header height switches to the
 * refreshing state and calls the listener; until onRefreshComplete is called, every touch is
 * swallowed.
 */
package wo.yinyuetai.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import wo.yinyuetai.ui.R;

/**
 * 下拉刷新、上拉加载更多的基类。拉动时整体滚动，下拉时getScrollY()小于0，上拉时大于0；
 * 拉过头部的高度后松手，进入刷新状态并回调OnRefreshListener，刷新完成后调用onRefreshComplete。
 */
public abstract class PullToLoadBase<T extends View> extends LinearLayout {
	/**
	 * The modes are bit flags: MODE_BOTH is the two single-direction bits combined, and mode is
	 * tested with a bitwise AND.
	 */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	public static final int MODE_BOTH = 0x3;

	/**
	 * 刷新的回调
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final T refreshableView;
	private final View header;
	private final View footer;
	private final int headerHeight;
	private final int touchSlop;
	private int mode = MODE_BOTH;
	/**
	 * Holds MODE_PULL_DOWN_TO_REFRESH or MODE_PULL_UP_TO_REFRESH once a direction is chosen.
	 */
	private int pulling;// 正在拉的方向，0 没有拉
	private boolean refreshing;
	private float startY;
	private OnRefreshListener onRefreshListener;

	public PullToLoadBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mode = a.getInteger(R.styleable.PullToRefresh_mode, MODE_BOTH);
		a.recycle();

		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		// The footer inflates the same layout as the header, so headerHeight serves as the
		// footer's height too.
		footer = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		refreshableView = createRefreshableView(context, attrs);
		addView(header);
		// Zero height with weight 1 makes the content fill whatever space the header and footer
		// leave.
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footer);
		// Measuring with UNSPECIFIED gives the header's natural height before any layout pass.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// 头部和尾部在显示区域以外
		setPadding(0, -headerHeight, 0, -headerHeight);
		resetLabels();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * 刷新完成，回到原位
	 */
	public void onRefreshComplete() {
		refreshing = false;
		pulling = 0;
		scrollTo(0, 0);
		resetLabels();
	}

	private void resetLabels() {
		setLabel(header, R.string.pull_down_to_refreash, false);
		setLabel(footer, R.string.pull_up_to_load_more, false);
	}

	private void setLabel(View view, int text, boolean loading) {
		((TextView) view.findViewById(R.id.pull_to_refresh_text)).setText(text);
		((ProgressBar) view.findViewById(R.id.pull_to_refresh_progress)).setVisibility(loading ? VISIBLE : GONE);
		view.findViewById(R.id.pull_to_refresh_image).setVisibility(loading ? GONE : VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, every event is intercepted so the content cannot be scrolled or
		// tapped.
		if (refreshing) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			pulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - startY;
			// With a touch slop of 8 px, moving down 20 px at the top of the content selects
			// pulling down; a move within the slop selects nothing.
			if (dy > touchSlop && (mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown()) {
				pulling = MODE_PULL_DOWN_TO_REFRESH;
			} else if (dy < -touchSlop && (mode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp()) {
				pulling = MODE_PULL_UP_TO_REFRESH;
			}
			break;
		}
		// Once a direction is set, the rest of the gesture is taken from the child and handled in
		// onTouchEvent.
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pulling == 0) {
				// The direction detection is re-run here for gestures that reach this view
				// directly without passing through interception.
				onInterceptTouchEvent(event);
			}
			if (pulling != 0) {
				pullTo(event.getY() - startY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The refresh starts only if the pull passed one header height and a listener is set;
			// otherwise the view snaps back.
			if (pulling != 0 && Math.abs(getScrollY()) >= headerHeight && onRefreshListener != null) {
				refreshing = true;
				if (pulling == MODE_PULL_DOWN_TO_REFRESH) {
					scrollTo(0, -headerHeight);
					setLabel(header, R.string.be_refreashing, true);
				} else {
					scrollTo(0, headerHeight);
					setLabel(footer, R.string.be_loading, true);
				}
				// The listener must call onRefreshComplete later, or the view stays in the
				// refreshing state and swallows all touches.
				onRefreshListener.onRefresh();
			} else {
				onRefreshComplete();
			}
			return true;
		}
		// Any other action falls through to the default LinearLayout handling.
		return super.onTouchEvent(event);
	}

	/**
	 * 跟着手指移动一半的距离，最多拉出两倍头部的高度
	 */
	private void pullTo(float dy) {
		int max = headerHeight * 2;
		int scroll;
		if (pulling == MODE_PULL_DOWN_TO_REFRESH) {
			// With headerHeight 60, a 100 px drag gives scroll -50 and the pull label; a 300 px
			// drag gives 150, capped at 120, so the scroll is -120 and the release label shows.
			scroll = -Math.min(max, Math.max(0, (int) (dy / 2)));
			setLabel(header, -scroll >= headerHeight ? R.string.lose_hold_to_refreash
					: R.string.pull_down_to_refreash, false);
		} else {
			// Pulling up uses the negated drag, so the scroll is positive and the footer slides
			// into view.
			scroll = Math.min(max, Math.max(0, (int) (-dy / 2)));
			setLabel(footer, scroll >= headerHeight ? R.string.lose_hold_to_load_more
					: R.string.pull_up_to_load_more, false);
		}
		scrollTo(0, scroll);
	}
}
