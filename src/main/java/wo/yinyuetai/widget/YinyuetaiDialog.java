/*
 * Shows a two-button prompt dialog with a point text, an optional icon and a body text, all built
 * from values the long constructor stores. The constructor only keeps its arguments. onCreate
 * inflates the layout, looks up the views in initView and then pushes each stored value into its
 * view, so every setter must run after initView. With the one-argument constructor every stored
 * text is null and every int is 0, which as a visibility code means View.VISIBLE.
 */
package wo.yinyuetai.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import wo.yinyuetai.ui.R;

/**
 * 应用自定义Dialog
 * 
 * */
public class YinyuetaiDialog extends Dialog {

	private TextView mPointText;
	private TextView mPointContent;
	private Button mBtnLeft;
	private Button mBtnRight;
	private ImageView mPointIcon;

	public YinyuetaiDialog(Context context) {
		super(context);
	}

	private String mText;
	private String mContent;
	private View.OnClickListener mListenerLeft;
	private View.OnClickListener mListenerRight;
	/**
	 * Drawable resource ids used as the button backgrounds.
	 */
	private int mDrawableLeft;
	private int mDrawableRight;
	/**
	 * Visibility codes passed straight to View.setVisibility, such as View.VISIBLE or View.GONE.
	 */
	private int mIconVisibile;
	private int mBtnVisibile;

	public YinyuetaiDialog(Context context, int theme, String text,
			int iconVisibile, String content,
			View.OnClickListener listenerLeft, int drawableLeft,
			View.OnClickListener listenerRight, int drawableRight,
			int btnVisibile) {
		super(context, theme);
		mText = text;
		mIconVisibile = iconVisibile;
		mContent = content;
		mListenerLeft = listenerLeft;
		mListenerRight = listenerRight;
		mDrawableLeft = drawableLeft;
		mDrawableRight = drawableRight;
		mBtnVisibile = btnVisibile;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yyt_dialog);
		// The views exist only after setContentView, and each setter below dereferences them, so
		// this order must hold.
		initView();
		setPoint(mText, mIconVisibile);
		setContent(mContent);
		setLeftListener(mListenerLeft, mDrawableLeft);
		setRightListener(mListenerRight, mDrawableRight, mBtnVisibile);
	}

	private void initView() {
		mPointIcon = (ImageView) findViewById(R.id.point_icon);
		// Replaced straight after by setPoint, which applies mIconVisibile.
		mPointIcon.setVisibility(View.VISIBLE);
		mPointText = (TextView) findViewById(R.id.point_text);
		mPointContent = (TextView) findViewById(R.id.point_content);
		mBtnLeft = (Button) findViewById(R.id.btn_left);
		mBtnRight = (Button) findViewById(R.id.btn_right);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/*
	 * 点设置
	 */
	private void setPoint(String text, int visibile) {
		mPointIcon.setVisibility(visibile);
		mPointText.setText(text);
	}

	/*
	 * 内容设置
	 */
	private void setContent(String content) {
		mPointContent.setText(content);
	}

	/*
	 * 左button设置
	 */
	private void setLeftListener(View.OnClickListener listener, int drawable) {
		mBtnLeft.setBackgroundResource(drawable);
		mBtnLeft.setOnClickListener(listener);
	}

	/*
	 * 右button设置
	 */
	private void setRightListener(View.OnClickListener listener, int drawable,
			int visibile) {
		// Only the right button can be hidden here; the left one keeps the visibility given by the
		// layout.
		mBtnRight.setVisibility(visibile);
		mBtnRight.setBackgroundResource(drawable);
		mBtnRight.setOnClickListener(listener);
	}

}
