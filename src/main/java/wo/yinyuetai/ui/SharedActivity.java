package wo.yinyuetai.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.meltavex.mobile.rmsdk.component.share.ShareActivity;
import com.meltavex.mobile.rmsdk.share.PublishLinkShareRequest;

import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.widget.YinyuetaiSharedDialog;

/**
 * 分享：应用支持的分享平台。点一个平台，在分享框里编辑分享的话再发送。
 * 人人网通过分享组件发送；新浪微博、腾讯微博和QQ空间没有接入，提示还不能分享。
 */
public class SharedActivity extends Activity {
	/** 分享的应用下载地址 */
	static final String SHARE_URL = "http://mapi.example/downloads/android?v=wo";
	private YinyuetaiSharedDialog mSharedDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shared);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.title_return_btn:
					finish();
					break;
				case R.id.shared_renren_relative:
					showSharedDialog();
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

	private void showSharedDialog() {
		mSharedDialog = new YinyuetaiSharedDialog(this, R.style.InputDialogStyle,
				getString(R.string.shared_dialog_content, SHARE_URL), SHARE_URL, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String comment = mSharedDialog.getEditText().getText().toString();
						mSharedDialog.dismiss();
						ShareActivity.share(SharedActivity.this, new PublishLinkShareRequest(SHARE_URL,
								getString(R.string.shared_dialog_title), null, comment, comment));
					}
				}, R.drawable.dialog_commit_selector, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSharedDialog.dismiss();
					}
				}, R.drawable.dialog_cancel_selector);
		mSharedDialog.show();
	}
}
