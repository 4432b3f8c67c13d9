/*
 * Drives activities as the system would under Robolectric. The constructor registers
 * YinyuetaiService's binder. launch starts an activity and then follows each activity intent the
 * app issues. settle advances the main looper and waits on AsyncTask's serial executor, so
 * background work is done before anything is inspected. Every started activity is kept in screens,
 * in start order.
 */
package wo.yinyuetai;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.widget.PullToLoadListView;

/**
 * The host's part, as Android plays it: creates the app's service for those who start or bind it,
 * and launches each activity that the app starts, until the app rests.
 */
public class Host {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Activity> screens = new ArrayList<Activity>();

	public Host() {
		// One service is created per Host, and its onBind result is given to the shadow
		// application, so every bind to this component gets that same binder.
		YinyuetaiService service = Robolectric.buildService(YinyuetaiService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, YinyuetaiService.class),
				service.onBind(new Intent(app, YinyuetaiService.class)));
	}

	/** Launches the intent's activity and each one the app then starts; returns the last. */
	public Activity launch(Intent intent) {
		Activity current = start(intent);
		Intent next;
		// nextStarted settles first, so the chain ends once an activity rests without starting
		// another; for example, if A starts B and B starts nothing, two screens are recorded and B
		// is returned.
		while ((next = nextStarted()) != null) {
			current = start(next);
		}
		return current;
	}

	/** A finger taps the view; returns the screen the app then starts. */
	public Activity launch(View tapped) {
		tap(tapped);
		return launch(nextStarted());
	}

	public Activity launch(Class<? extends Activity> first) {
		return launch(new Intent(app, first));
	}

	/**
	 * Lets the app's threads and main looper run, the looper's clock moving 100 ms a step, until an
	 * activity is started, or two seconds have passed and the background tasks that the app queued
	 * until then are done.
	 */
	public void settle() {
		long start = System.currentTimeMillis();
		long limit = start + 20000;
		// When this mark runs, every task queued on the serial executor before it has finished.
		AtomicBoolean drained = barrier();
		long barrierAt = start;
		while (System.currentTimeMillis() < limit && shadowOf(app).peekNextStartedActivity() == null) {
			// Each step moves the looper clock 100 ms so delayed main-thread posts fire, and the
			// 20 ms sleep gives real background threads time to post their results.
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			long now = System.currentTimeMillis();
			// After 2 s, a drained mark ends the wait only if it was queued at least 1.5 s after
			// start; otherwise a fresh mark is queued, so work started by earlier results is
			// awaited too. Trace: mark at 0 drains at 0.3 s, a new one is queued at 2.0 s, and the
			// loop breaks once that drains.
			if (drained.get() && now - start >= 2000) {
				if (barrierAt - start >= 1500) {
					break;
				}
				drained = barrier();
				barrierAt = now;
			}
		}
		// Runs what the last tasks posted to the main thread, also when the loop stopped because
		// an activity was started.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
	}

	/** A mark queued behind the app's background tasks, set when they are done. */
	private static AtomicBoolean barrier() {
		final AtomicBoolean drained = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in queue order, so this runnable runs only
		// after everything queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				drained.set(true);
			}
		});
		return drained;
	}

	public Intent nextStarted() {
		settle();
		Intent next = shadowOf(app).getNextStartedActivity();
		// Intents without an explicit component, or naming YinyuetaiService, are skipped, so the
		// result is an activity intent or null once the queue is empty.
		while (next != null && (next.getComponent() == null || YinyuetaiService.class.getName().equals(next.getComponent().getClassName()))) {
			next = shadowOf(app).getNextStartedActivity();
		}
		return next;
	}

	@SuppressWarnings("unchecked")
	private Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			screens.add(activity);
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A finger touching the view and lifting. */
	public static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// Both events land at (1, 1) in the view's own coordinates, with the lift 50 ms after the
		// touch.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A finger tapping the target where it shows inside root: the touch goes through root, so a
	 * control that gets no room on the screen gets no tap either.
	 */
	public static void tap(View root, View target) {
		// the window is laid out first, as it is before a finger can see it
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
		// From target's centre, each step up adds the child's offset in its parent minus the
		// parent's scroll; for example, a 100x40 button at left 20, top 300 in an unscrolled root
		// gets (70, 320). root must be an ancestor of target.
		float x = target.getWidth() / 2f;
		float y = target.getHeight() / 2f;
		for (View v = target; v != root; v = (View) v.getParent()) {
			View parent = (View) v.getParent();
			x += v.getLeft() - parent.getScrollX();
			y += v.getTop() - parent.getScrollY();
		}
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A finger pulling the list down from its top, or up from its bottom, and letting go.
	 */
	public void pull(PullToLoadListView view, boolean down) {
		ListView list = view.getRefreshableView();
		if (!down) {
			list.setSelection(list.getCount() - 1);
			settle();
		}
		long t = SystemClock.uptimeMillis();
		// Eight moves of 40 px carry the finger 320 px, down from y 100 to 420 or up from 500 to
		// 180, all stamped with the same time t.
		float from = down ? 100 : 500;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 8; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, from + (down ? 40 : -40) * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, from + (down ? 320 : -320), 0));
		settle();
	}

	public List<Activity> getScreens() {
		return screens;
	}

	/** The texts a person sees on the screen. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE cuts off its whole subtree, but views scrolled off or clipped
		// inside a visible parent are still collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public static void savePng(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Math.max(1, …) keeps the bitmap valid for a window never laid out, giving a 1x1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
