/*
 * A dialog that asks for a new playlist name for one video and passes the result back to the
 * caller's Handler as a message. The caller supplies the video id and the Handler in the
 * constructor. The confirm button validates the name and builds a one-item MyplParam list holding
 * the name and a list containing only that video id.
 */
package wo.yinyuetai.widget;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import wo.yinyuetai.data.MyplParam;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.Helper;

/**
 * 新建悦单时输入悦单名称。确定后给handler发消息10，obj为含一个MyplParam的列表（名称和视频）
 */
public class InputDialog extends Dialog {
	private String videoId;
	private Handler handler;
	private EditText mNameEdit;

	public InputDialog(Context context, int theme, String videoId, Handler handler) {
		super(context, theme);
		this.videoId = videoId;
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_new_ylist);
		mNameEdit = (EditText) findViewById(R.id.dialog_new_yuelist_edit);
		((Button) findViewById(R.id.dialog_commit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding spaces are trimmed, so a name of only spaces counts as empty.
				String name = mNameEdit.getText().toString().trim();
				if (name.length() == 0) {
					Helper.DisplayToastAgain(getContext().getString(R.string.input_ylist_name), 0, 1);
					// An empty name shows a toast and leaves the dialog open.
					return;
				}
				List<String> vids = new ArrayList<String>();
				vids.add(videoId);
				List<MyplParam> params = new ArrayList<MyplParam>();
				params.add(new MyplParam(name, vids));
				Message msg = Message.obtain();
				msg.what = 10;
				msg.obj = params;
				// The dialog is dismissed only after the message is queued on the caller's
				// Handler.
				handler.sendMessage(msg);
				dismiss();
			}
		});
		((Button) findViewById(R.id.dialog_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
