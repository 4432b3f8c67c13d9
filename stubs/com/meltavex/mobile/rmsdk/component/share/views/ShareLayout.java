/*
 * Stand-in for the share component's editor: who is signed in, the text to publish, the shared
 * picture, title and description, and the close, switch-account, @ and publish buttons.
 */
package com.meltavex.mobile.rmsdk.component.share.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ShareLayout extends LinearLayout {
	private static final int MAX_LENGTH = 140;
	private final TextView name, title, desc;
	private final EditText edit;
	private final ImageView image;
	private final ProgressBar loading;
	private final Button close, switchAccount, publish;
	private final ImageButton at;

	public ShareLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		close = button(bar, "关闭");
		switchAccount = button(bar, "切换账号");
		publish = button(bar, "分享");
		addView(bar);
		name = text();
		edit = new EditText(context);
		addView(edit);
		at = new ImageButton(context);
		at.setContentDescription("@");
		addView(at);
		image = new ImageView(context);
		addView(image);
		title = text();
		desc = text();
		loading = new ProgressBar(context);
		loading.setVisibility(GONE);
		addView(loading);
	}

	private TextView text() {
		TextView view = new TextView(getContext());
		addView(view);
		return view;
	}

	private Button button(LinearLayout bar, String text) {
		Button b = new Button(getContext());
		b.setText(text);
		bar.addView(b);
		return b;
	}

	public void setName(String user) {
		name.setText(user == null ? "未登录" : user);
	}

	public void setEditText(String text) {
		edit.setText(text);
	}

	public String getText() {
		return edit.getText().toString();
	}

	public void appendAtText(String text) {
		edit.append(text);
	}

	/** How many friends the text names with @. */
	public int getAtCount() {
		// This counts every '@' in the text, not just the friends named with it, so "@a @b x@y"
		// gives 3.
		return getText().split("@", -1).length - 1;
	}

	public ImageButton getAtButton() {
		return at;
	}

	public void setContent(Bitmap bitmap, String titleText, String descText) {
		image.setImageBitmap(bitmap);
		title.setText(titleText);
		desc.setText(descText);
	}

	public void setLoading(boolean show) {
		loading.setVisibility(show ? VISIBLE : GONE);
	}

	public void setDoneButtonText(String text) {
		publish.setText(text);
	}

	/** Refuses an empty text and one over 140 characters. */
	public void checkBeforeLaunch() {
		if (getText().trim().length() == 0) {
			throw new IllegalArgumentException("请输入分享内容");
		}
		if (getText().length() > MAX_LENGTH) {
			throw new IllegalArgumentException("分享内容不能超过" + MAX_LENGTH + "字");
		}
	}

	public void setCloseClickListener(View.OnClickListener listener) {
		close.setOnClickListener(listener);
	}

	public void setSwitchClickListener(View.OnClickListener listener) {
		switchAccount.setOnClickListener(listener);
	}

	public void setOnPublishClickListener(View.OnClickListener listener) {
		publish.setOnClickListener(listener);
	}
}
