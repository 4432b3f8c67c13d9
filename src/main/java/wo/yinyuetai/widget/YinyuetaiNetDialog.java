/*
 * Shows a dialog with one body text and two buttons whose backgrounds and click handlers the
 * caller supplies. The long constructor stores the arguments. onCreate inflates the network
 * layout, finds its three views, and then applies the content, the left button and the right
 * button in that order. The one-argument constructor leaves the text null and the ints 0, so the
 * right button stays visible.
 */
package wo.yinyuetai.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import wo.yinyuetai.ui.R;

/**
 * 应用自定义Dialog
 * 
 * */
public class YinyuetaiNetDialog extends Dialog {

	private TextView mPointContent;
	private Button mBtnLeft;
	private Button mBtnRight;

	public YinyuetaiNetDialog(Context context) {
		super(context);
	}

	private String mContent;
	private View.OnClickListener mListenerLeft;
	private View.OnClickListener mListenerRight;
	private int mDrawableLeft;
	private int mDrawableRight;
	private int mBtnVisibile;

	public YinyuetaiNetDialog(Context context, int theme, String content,
			View.OnClickListener listenerLeft, int drawableLeft,
			View.OnClickListener listenerRight, int drawableRight,
			int btnVisibile) {
		super(context, theme);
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
		setContentView(R.layout.yyt_network_dialog);
		// Must follow setContentView and come before the setters, which all use the views found
		// here.
		initView();
		setContent(mContent);
		setLeftListener(mListenerLeft, mDrawableLeft);
		setRightListener(mListenerRight, mDrawableRight, mBtnVisibile);
	}

	private void initView() {
		mPointContent = (TextView) findViewById(R.id.yyt_network_dialog_content);
		mBtnLeft = (Button) findViewById(R.id.yyt_network_dialog_leftbtn);
		mBtnRight = (Button) findViewById(R.id.yyt_network_dialog_rightbtn);
	}

	@Override
	protected void onStop() {
		super.onStop();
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
		// This visibility code decides whether the dialog offers one button or two.
		mBtnRight.setVisibility(visibile);
		mBtnRight.setBackgroundResource(drawable);
		mBtnRight.setOnClickListener(listener);
	}

}
