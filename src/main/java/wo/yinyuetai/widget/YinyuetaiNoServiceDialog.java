/*
 * Shows a dialog with a body text, an icon image with a caption, and two buttons set up by the
 * caller. The long constructor only stores its ten arguments. onCreate inflates the no-service
 * layout, resolves five views in initView, and then applies the content, the buttons and the icon
 * from the stored fields. Nothing is applied before the dialog is created, and the values are
 * fixed when it is constructed.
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
public class YinyuetaiNoServiceDialog extends Dialog {

	private TextView mPointContent;
	private Button mBtnLeft;
	private Button mBtnRight;
	private ImageView mIconImage;
	private TextView mIconText;

	public YinyuetaiNoServiceDialog(Context context) {
		super(context);
	}

	private String mContent;
	private View.OnClickListener mListenerLeft;
	private View.OnClickListener mListenerRight;
	private int mDrawableLeft;
	private int mDrawableRight;
	private int mBtnVisibile;
	/**
	 * Drawable resource id shown in the icon image, paired with mIconStr as its caption.
	 */
	private int mDrawableIcon;
	private String mIconStr;

	public YinyuetaiNoServiceDialog(Context context, int theme, String content,
			View.OnClickListener listenerLeft, int drawableLeft,
			View.OnClickListener listenerRight, int drawableRight,
			int btnVisibile, int iconImage, String iconStr) {
		super(context, theme);
		mContent = content;
		mListenerLeft = listenerLeft;
		mListenerRight = listenerRight;
		mDrawableLeft = drawableLeft;
		mDrawableRight = drawableRight;
		mBtnVisibile = btnVisibile;
		mDrawableIcon = iconImage;
		mIconStr = iconStr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yyt_noservice_dialog);
		// The setters that follow dereference every view found here, so this call must come first.
		initView();
		setContent(mContent);
		setLeftListener(mListenerLeft, mDrawableLeft);
		setRightListener(mListenerRight, mDrawableRight, mBtnVisibile);
		setIconText(mDrawableIcon, mIconStr);
	}

	private void initView() {
		mPointContent = (TextView) findViewById(R.id.yyt_noservice_dialog_content);
		mBtnLeft = (Button) findViewById(R.id.yyt_noservice_dialog_leftbtn);
		mBtnRight = (Button) findViewById(R.id.yyt_noservice_dialog_rightbtn);
		mIconImage = (ImageView) findViewById(R.id.yyt_noservice_dialog_icon);
		mIconText = (TextView) findViewById(R.id.yyt_noservice_dialog_icontext);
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
		// Hiding the right button leaves the left one as the only action.
		mBtnRight.setVisibility(visibile);
		mBtnRight.setBackgroundResource(drawable);
		mBtnRight.setOnClickListener(listener);
	}

	private void setIconText(int drawableIcon, String iconStr) {
		// With the one-argument constructor this id is 0 and the caption is null.
		mIconImage.setImageResource(drawableIcon);
		mIconText.setText(iconStr);
	}
}
