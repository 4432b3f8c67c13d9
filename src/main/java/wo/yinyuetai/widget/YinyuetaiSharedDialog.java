/*
 * Shows a share dialog whose editable text starts with the given content and whose counter shows
 * how many of 130 characters remain. onCreate inflates the layout, finds the views and sets the
 * counter from the initial text. It then fills the edit text and attaches a watcher that
 * recomputes the counter on every change. Callers can read the edit text through getEditText, and
 * they can disable the left button once the dialog has been created.
 */
package wo.yinyuetai.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import wo.yinyuetai.ui.R;

public class YinyuetaiSharedDialog extends Dialog {

	private TextView mNumText, mPointContent;
	private Button mBtnLeft;
	private Button mBtnRight;
	private EditText mEditText;
	/**
	 * Never assigned in this class, so it stays 0, which is View.VISIBLE, and the right button is
	 * always shown.
	 */
	private int mBtnVisibile;
	private String content;
	private String url;

	public YinyuetaiSharedDialog(Context context) {
		super(context);
	}

	private View.OnClickListener mListenerLeft;
	private View.OnClickListener mListenerRight;
	private int mDrawableLeft;
	private int mDrawableRight;

	public YinyuetaiSharedDialog(Context context, int theme, String content,
			String url, View.OnClickListener listenerLeft, int drawableLeft,
			View.OnClickListener listenerRight, int drawableRight) {
		super(context, theme);
		this.content = content;
		this.url = url;
		mListenerLeft = listenerLeft;
		mListenerRight = listenerRight;
		mDrawableLeft = drawableLeft;
		mDrawableRight = drawableRight;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yyt_shared_dialog);
		initView();
		// Initial counter, e.g. a 20-character trimmed text shows 110; null content counts as
		// empty, and a text over 130 shows a negative number.
		setNumTextString(""
				+ (130 - ((content == null ? "" : content).trim().length())));
		setEditTextString(content);
		setLeftListener(mListenerLeft, mDrawableLeft);
		setRightListener(mListenerRight, mDrawableRight, mBtnVisibile);
	}

	private void initView() {
		mEditText = (EditText) findViewById(R.id.yyt_shared_dialog_edittext);
		mNumText = (TextView) findViewById(R.id.yyt_shared_dialog_numtext);
		mBtnLeft = (Button) findViewById(R.id.btn_left);
		mBtnRight = (Button) findViewById(R.id.btn_right);
	}

	@Override
	protected void onStop() {
		super.onStop();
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
		mBtnRight.setVisibility(visibile);
		mBtnRight.setBackgroundResource(drawable);
		mBtnRight.setOnClickListener(listener);
	}

	private void setEditTextString(String text) {
		// The watcher is added after setText, so the initial text does not fire it; the counter
		// for that text is set in onCreate.
		mEditText.setText(text);
		mEditText.addTextChangedListener(new MyTextWatcher());
	}

	private void setNumTextString(String text) {
		mNumText.setText(text);
	}

	public EditText getEditText() {
		return mEditText;
	}

	public void setEditText(EditText mEditText) {
		// Replaces only the reference that getEditText returns; the inflated view and its watcher
		// stay as they are.
		this.mEditText = mEditText;
	}

	public void setLeftBtnUnenble() {
		// mBtnLeft is set in initView, so calling this before the dialog is created fails with a
		// null reference.
		mBtnLeft.setEnabled(false);
	}

	private class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Counts the trimmed length of the whole new text, e.g. "  hi  " gives 2 and shows
			// 128, so leading and trailing spaces never use up the limit.
			int x = 130 - s.toString().trim().length();
			mNumText.setText("" + x);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}
}
