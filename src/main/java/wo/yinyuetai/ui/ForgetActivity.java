/*
 * Shows a password-recovery screen where the user types an email address and asks for a reset. The
 * text watcher enables the submit button once the trimmed input reaches four characters. A tap
 * disables the button, shows the loading dialog and starts a new GetPasswordTask. The task checks
 * the address and calls DataManager off the UI thread, then hands back a status of 0, 1, 2 or -1.
 * onPostExecute hides the loader, re-enables the button and shows the result through the shared
 * mForgetDialog field, which every outcome reuses.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.PasswordEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class ForgetActivity extends Activity {
	private ImageView titleIV;
	private ImageButton titleReturn;
	private EditText mEmail_edit;
	private ImageView delEmail;
	private ImageButton mForgetBtn;
	private ProgressDialog mLoadingDialog;
	private YinyuetaiDialog mForgetDialog;
	private PasswordEntity mPasswordEntity;
	private YinyuetaiDialog mFreeFlowStatusDialog;

	/**
	 * setContentView must come before initView, because every findViewById there needs the
	 * inflated layout.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_forget);

		initView();
	}

	private void initView() {
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_forget);
		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());
		mEmail_edit = (EditText) findViewById(R.id.account_forget_email_editText1);
		mEmail_edit.addTextChangedListener(new MyTextWatcher());
		delEmail = (ImageView) findViewById(R.id.account_forget_delete_edit_imageView3);
		delEmail.setOnClickListener(new MyOnClickListener());
		delEmail.setVisibility(View.GONE);
		mForgetBtn = (ImageButton) findViewById(R.id.account_forget_backpsw_btn);
		mForgetBtn.setOnClickListener(new MyOnClickListener());
		// The button starts disabled; only the text watcher and onPostExecute turn it back on.
		mForgetBtn.setEnabled(false);
		mForgetBtn.setBackgroundResource(R.drawable.account_forget_backpsw_false);
		// created once and kept hidden until a request is sent
		mLoadingDialog = ProgressDialog.show(ForgetActivity.this, "", getResources().getString(R.string.data_loading), true);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		// Showing and then dismissing at once leaves the dialog built but hidden, so isShowing()
		// is false until the button shows it again.
		mLoadingDialog.dismiss();
		mLoadingDialog.cancel();
	}

	/**
	 * Passing 0 for both animations turns the transition off; onClick calls this after every tap,
	 * whichever view was tapped.
	 */
	public void activityStartAndEnd() {
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so the Helper dialog can reappear after
		// returning from another screen.
		if (!Helper.isNetChange(ForgetActivity.this)) {
			Helper.showFreeDialog(ForgetActivity.this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			MobclickAgent.onPause(this);
		} catch (Exception e) {
		}

		// Helper owns the free-flow status dialog, not this activity, so it is dismissed here
		// whenever the screen pauses.
		if (null != Helper.getFreeFlowStatusDialog()) {
			Helper.getFreeFlowStatusDialog().dismiss();
			Helper.getFreeFlowStatusDialog().cancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases drawables under the root view when the activity is destroyed.
		Helper.unbindDrawables(findViewById(R.id.forget_activity_view));
		System.gc();
	}

	/**
	 * Back with repeat count 0 finishes the screen. Home and Menu are consumed with no action. Any
	 * other key, including a held Back whose repeat count is above 0, returns false and gets
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	private class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the field and trims it rather than using s; for example "  ab  " counts as 2
			// and keeps the button off, while "a@bc" counts as 4 and turns it on.
			String Email = mEmail_edit.getText().toString().trim();

			if (Email.length() >= 4) {
				mForgetBtn.setEnabled(true);
				mForgetBtn.setBackgroundResource(R.drawable.account_forget_backpsw_selector);
			} else {
				mForgetBtn.setEnabled(false);
				mForgetBtn.setBackgroundResource(R.drawable.account_forget_backpsw_false);
			}

			if (Email.length() > 0) {
				delEmail.setVisibility(View.VISIBLE);
			} else {
				delEmail.setVisibility(View.GONE);
			}
		}

	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.equals(titleReturn)) {
				finish();
			} else if (v.equals(delEmail)) {
				mEmail_edit.setText("");
			} else if (v.equals(mForgetBtn)) {
				// The button is disabled before the task starts, so a second tap cannot launch a
				// parallel request while one is running.
				mForgetBtn.setEnabled(false);
				mForgetBtn.setBackgroundResource(R.drawable.account_forget_backpsw_false);
				if (!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
				String Email = mEmail_edit.getText().toString().trim();
				// Each tap builds a new task, since an AsyncTask instance can run execute only
				// once.
				GetPasswordTask mGetPasswordTask = new GetPasswordTask();
				mGetPasswordTask.start(Email);
			}
			activityStartAndEnd();
		}

	}

	// asynctask
	private class GetPasswordTask extends AsyncTask<Integer, Integer, Integer> {
		private String mEmail;

		/**
		 * Stores the email for doInBackground before execute; the 0 passed in is never read.
		 */
		public void start(String email) {
			mEmail = email;
			execute(0);
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Runs on the UI thread. Each of the four statuses hides the loader and re-enables the
		 * button, so the user can retry after any outcome.
		 */
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			switch (result) {
			case 0:
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				mForgetBtn.setEnabled(true);
				mForgetBtn.setBackgroundResource(R.drawable.account_forget_backpsw_selector);
				// The confirm action closes the dialog and finishes this screen; the cancel action
				// only closes the dialog.
				mForgetDialog = new YinyuetaiDialog(ForgetActivity.this, R.style.InputDialogStyle, getResources().getString(R.string.playhistory_dialog_title), 0,
						getResources().getString(R.string.account_findpsw_byemail), new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								mForgetDialog.dismiss();
								mForgetDialog.cancel();
								finish();
							}
						}, R.drawable.dialog_input_commit_selector, new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								mForgetDialog.dismiss();
								mForgetDialog.cancel();
							}
						}, R.drawable.dialog_cancel_selector, View.GONE);
				// The dialog is not shown if the activity is already finishing.
				if (!isFinishing()) {
					mForgetDialog.show();
				}
				break;
			case 1:
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				mForgetBtn.setEnabled(true);
				mForgetBtn.setBackgroundResource(R.drawable.account_forget_backpsw_selector);
				ErrorEntity mErrorEntity = DataManager.getInstance().getErrorEntity();
				if (mErrorEntity != null) {
					String mErrorMsg = mErrorEntity.getDisplay_message();
					String error_code = mErrorEntity.getError_code();
					// For error code 20008, activation status is set false and a dialog that
					// cannot be cancelled is shown. One button finishes this screen, opens
					// FreeFlowRelatedActivity and pauses downloads. The other closes the dialog
					// and calls Helper.enterInit.
					if (error_code.equals("20008")) {
						Config.setActivateStatus(false);
						mForgetDialog = new YinyuetaiDialog(ForgetActivity.this, R.style.InputDialogStyle, getResources().getString(R.string.playhistory_dialog_title), 0,
								getResources().getString(R.string.dialog_thisphone_nofreeflow), new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										finish();
										Intent intent = new Intent();
										intent.setClass(ForgetActivity.this,
												FreeFlowRelatedActivity.class);
										startActivity(intent);
										DataManager.getInstance().pauseDownload();
										mForgetDialog.dismiss();
										mForgetDialog.cancel();
										mForgetDialog = null;
									}
								}, R.drawable.accountset_activate_btn_selector, new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										mForgetDialog.dismiss();
										mForgetDialog.cancel();
										mForgetDialog = null;
										Helper.enterInit(ForgetActivity.this);
									}
								}, R.drawable.dialog_commit_gray_selector, View.VISIBLE);
						mForgetDialog.setCancelable(false);
						if (!isFinishing() && !mForgetDialog.isShowing()) {
							mForgetDialog.show();
						}
					} else if (mErrorMsg != null) {
						// short messages as a toast, longer ones in a dialog
						if (mErrorMsg.length() <= 13) {
							// For example, a 13-character message appears as a short toast, while
							// a 14-character one goes to the dialog below.
							Helper.DisplayToastAgain(mErrorMsg, Toast.LENGTH_SHORT, 1);
						} else {
							mForgetDialog = new YinyuetaiDialog(ForgetActivity.this, R.style.InputDialogStyle, getResources().getString(R.string.playhistory_dialog_title), 0,
									mErrorMsg, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mForgetDialog.dismiss();
											mForgetDialog.cancel();
											mForgetDialog = null;
										}
									}, R.drawable.dialog_input_commit_selector, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mForgetDialog.dismiss();
											mForgetDialog.cancel();
											mForgetDialog = null;
										}
									}, R.drawable.dialog_cancel_selector, View.GONE);
							if (!isFinishing() && !mForgetDialog.isShowing()) {
								mForgetDialog.show();
							}
						}
					}
				}
				break;
			case 2:
				Helper.DisplayToastAgain(getResources().getString(R.string.register_email_error), Toast.LENGTH_SHORT, 1);
				mForgetBtn.setEnabled(true);
				mForgetBtn.setBackgroundResource(R.drawable.account_forget_backpsw_selector);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			case -1:
				Helper.DisplayToastAgain(getResources().getString(R.string.account_nonet), Toast.LENGTH_SHORT, 1);
				mForgetBtn.setEnabled(true);
				mForgetBtn.setBackgroundResource(R.drawable.account_forget_backpsw_selector);
				mLoadingDialog.dismiss();
				mLoadingDialog.cancel();
				break;
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Status mapping: 2 means the address failed the format check and no request was sent.
			// 0 means an entity came back. 1 means a null entity while DataManager holds an error
			// entity. -1 means a null entity with no error, which is shown as the no-network
			// toast.
			int mStatus = -1;
			if (!StringUtils.emailCheck(mEmail)) {
				mStatus = 2;
			} else {
				// The result is written to the activity field from the background thread.
				mPasswordEntity = DataManager.getInstance().getPassword(mEmail);
				if (null == mPasswordEntity) {
					// Case 1 in onPostExecute reads getErrorEntity again, so it depends on
					// DataManager still holding the same error at that point.
					ErrorEntity mErrorEntity = DataManager.getInstance().getErrorEntity();
					if (mErrorEntity != null) {
						mStatus = 1;
					} else {
						mStatus = -1;
					}
				} else {
					mStatus = 0;
				}
			}
			return mStatus;
		}

	}
}
