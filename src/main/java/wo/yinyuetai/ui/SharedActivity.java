/*
 * Lists the sharing platforms and provides the two ways of sharing a link. On this screen only the
 * Renren row opens the editing dialog with the app's download link, and every other platform row
 * only shows a not-available toast. Other screens call showTargets, which pops the same choices up
 * from the bottom of the screen and sends Renren through the same dialog. showSharedDialog is the
 * common end point: when its confirm button is pressed it reads the edited text, closes itself and
 * hands everything to ShareActivity.share as a PublishLinkShareRequest.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.meltavex.mobile.rmsdk.component.share.ShareActivity;
import com.meltavex.mobile.rmsdk.share.PublishLinkShareRequest;

import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.widget.YinyuetaiSharedDialog;

/**
 * 分享：应用支持的分享平台。点一个平台，在分享框里编辑分享的话再发送。
 * 人人网通过分享组件发送；新浪微博、腾讯微博和QQ空间没有接入，提示还不能分享。
 * MV、悦单和播放页的分享按钮用 showTargets 弹出同样的平台。
 */
public class SharedActivity extends Activity {
	/** 分享的应用下载地址 */
	static final String SHARE_URL = "http://mapi.example/downloads/android?v=wo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shared);
		// One listener serves all five rows. Any id other than the return button and Renren falls
		// through to default, so a new platform row also gets the toast until it is given its own
		// case.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.title_return_btn:
					finish();
					break;
				case R.id.shared_renren_relative:
					// The download link is both formatted into the prefilled text and sent as the
					// shared link. No thumbnail is passed here.
					showSharedDialog(SharedActivity.this, getString(R.string.shared_dialog_content, SHARE_URL),
							SHARE_URL, getString(R.string.shared_dialog_title), null);
					break;
				default:// 没有接入的平台
					Helper.DisplayToastAgain(getString(R.string.shared_dialog_no_accesstoken), 0, 1);
					break;
				}
			}
		};
		findViewById(R.id.title_return_btn).setOnClickListener(listener);
		findViewById(R.id.shared_renren_relative).setOnClickListener(listener);
		findViewById(R.id.shared_sina_weibo_relative).setOnClickListener(listener);
		findViewById(R.id.shared_tecent_relative).setOnClickListener(listener);
		findViewById(R.id.shared_qqzone_relative).setOnClickListener(listener);
	}

	/**
	 * 分享框：编辑分享的话，发送时交给分享组件
	 */
	static void showSharedDialog(final Activity activity, String content, final String url, final String title,
			final String thumbUrl) {
		// A one-element array lets the anonymous listeners reach the dialog, which does not exist
		// yet while they are being built as arguments to its own constructor.
		final YinyuetaiSharedDialog[] dialog = new YinyuetaiSharedDialog[1];
		dialog[0] = new YinyuetaiSharedDialog(activity, R.style.InputDialogStyle, content, url,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The text is read before dismiss, and the same text fills both of the
						// request's last two arguments.
						String comment = dialog[0].getEditText().getText().toString();
						dialog[0].dismiss();
						ShareActivity.share(activity, new PublishLinkShareRequest(url, title, thumbUrl, comment, comment));
					}
				}, R.drawable.dialog_commit_selector, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog[0].dismiss();
					}
				}, R.drawable.dialog_cancel_selector);
		dialog[0].show();
	}

	/**
	 * 从屏幕底部弹出分享平台
	 */
	public static PopupWindow showTargets(final Activity activity, View anchor, final String content, final String url,
			final String title, final String thumbUrl) {
		View view = LayoutInflater.from(activity).inflate(R.layout.shared_popwindow, null);
		final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Giving the window a background lets a touch outside it, or the back key, close it.
		window.setBackgroundDrawable(new BitmapDrawable());
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every button closes the popup first. Cancel does nothing more, while Renren then
				// opens the editing dialog with the caller's content, link, title and thumbnail.
				window.dismiss();
				if (v.getId() == R.id.shared_popup_renren_btn) {
					showSharedDialog(activity, content, url, title, thumbUrl);
				} else if (v.getId() != R.id.shared_popup_cancel_btn) {// 没有接入的平台
					Helper.DisplayToastAgain(activity.getString(R.string.shared_dialog_no_accesstoken), 0, 1);
				}
			}
		};
		view.findViewById(R.id.shared_popup_renren_btn).setOnClickListener(listener);
		view.findViewById(R.id.shared_popup_sina_btn).setOnClickListener(listener);
		view.findViewById(R.id.shared_popup_tecent_btn).setOnClickListener(listener);
		view.findViewById(R.id.shared_popup_qqzone_btn).setOnClickListener(listener);
		view.findViewById(R.id.shared_popup_cancel_btn).setOnClickListener(listener);
		// The anchor only supplies the window to attach to, and the popup always sits at the
		// bottom edge. It is returned so the caller can close it.
		window.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		return window;
	}
}
