/*
 * Base page that talks to YinyuetaiService through Messenger objects and gives subclasses shared
 * helpers. A subclass passes its client code to the constructor, calls bindYinyuetaiService in
 * onCreate and implements onReply; every reply, whatever its what value, reaches onReply through
 * one handler. Beyond messaging, it keeps the state for the add-to-playlist popup, the mobile-data
 * reminder dialog and the server error toast.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;

import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.utils.AddYListPopUtil;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.widget.YinyuetaiDialog;

/**
 * 与YinyuetaiService通信的页面：bindYinyuetaiService绑定服务并登记本页（回复MSG_REGISTER_OK），
 * send的消息带本页的客户端号，服务的回复交给onReply，退出时解绑。
 * 列表里的“加入悦单”：showYPlayPop先取回我的悦单（消息55），回复55时子类用showAddPop显示加入悦单
 */
public abstract class ServiceClientActivity extends Activity {
	private final int mClientCode;
	private Messenger mService;
	/**
	 * Replies arrive on the looper of the thread that built this page, which for an activity is
	 * the main thread, so onReply may touch views.
	 */
	private final Messenger mMessenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onReply(msg);
		}
	});
	/**
	 * Set by showYPlayPop and read later by showAddPop, so the popup adds the MV whose button was
	 * pressed last.
	 */
	private String mAddVideoId;// 要加入悦单的MV
	private YinyuetaiDialog mRemindDialog;// 流量提醒
	/**
	 * 加入悦单弹出框的消息：10 新建悦单，11 加入悦单
	 */
	private final Handler mAddHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is passed on unchanged as the payload of the new-playlist or add-to-playlist
			// request.
			if (msg.what == 10) {
				send(YinyuetaiService.MSG_NEW_MYPL, msg.obj);
			} else if (msg.what == 11) {
				send(YinyuetaiService.MSG_ADDTO_MYPL, msg.obj);
			}
		}
	};
	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = new Messenger(service);
			// Registration is the first message, and the service's MSG_REGISTER_OK reply tells
			// subclasses that requests can now go through.
			send(YinyuetaiService.MSG_REGISTER_CLIENT, null);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// From here on, send drops every message until a new connection arrives.
			mService = null;
		}
	};

	protected ServiceClientActivity(int clientCode) {
		mClientCode = clientCode;
	}

	/**
	 * 服务的回复
	 */
	protected abstract void onReply(Message msg);

	protected void bindYinyuetaiService() {
		bindService(new Intent(this, YinyuetaiService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	protected void send(int what, Object obj) {
		// Messages sent before the connection exists, or after it is lost, are dropped without any
		// error.
		if (mService == null) {
			return;
		}
		Message msg = Message.obtain(null, what);
		msg.obj = obj;
		// arg2 tells the service which page sent the request, and replyTo is where its answer
		// goes.
		msg.arg2 = mClientCode;
		msg.replyTo = mMessenger;
		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void JumpToAccount() {
		overridePendingTransition(R.anim.push_up_in, 0);
	}

	/**
	 * 先取回我的悦单，再显示加入悦单
	 */
	public void showYPlayPop(String videoId, int yLocation) {
		mAddVideoId = videoId;
		// Message 55 asks for my playlists with the access token from Config; the subclass's
		// onReply must call showAddPop when 55 comes back.
		send(55, new ParamModel("/playlist/me.json?", 0, 20, Config.getAccess_token()));
	}

	/**
	 * 我的悦单已取回（回复55），在anchor上显示加入悦单
	 */
	protected void showAddPop(View anchor) {
		new AddYListPopUtil(this, mAddVideoId, mAddHandler).addYListPop(anchor);
	}

	/**
	 * 用手机网络播放、下载前，按流量提醒的设置先问一下（warning：net_remind_warn_play 或
	 * net_remind_warn_download），回答继续或不需要提醒时做 step
	 */
	protected void afterRemind(int warning, final Runnable step) {
		// When no reminder is needed the step runs at once on this thread; otherwise it runs only
		// after the confirm button, and cancel just closes the dialog.
		if (!Helper.isNeedRemind()) {
			step.run();
			return;
		}
		mRemindDialog = new YinyuetaiDialog(this, R.style.InputDialogStyle, getString(R.string.point), 0, getString(warning),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mRemindDialog.dismiss();
						step.run();
					}
				}, R.drawable.dialog_commit_selector, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mRemindDialog.dismiss();
					}
				}, R.drawable.dialog_cancel_selector, 0);
		mRemindDialog.show();
	}

	/**
	 * 服务回复403：显示服务器给的错误信息
	 */
	protected void showServerError() {
		ErrorEntity error = DataManager.getInstance().getErrorEntity();
		if (error != null) {
			Helper.DisplayToastAgain(error.getDisplay_message(), 0, 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in bindYinyuetaiService, so subclasses must have called
		// that by this point.
		unbindService(mConnection);
	}
}
