/*
 * Collects the reasons a user gives for cancelling a service: five checkboxes plus a free-text
 * field. The text watcher, the checkbox listener and the submit handler each rebuild the same
 * string. It is the checked items' string resources in fixed order, followed by the trimmed text.
 * The submit button is enabled only while that string is non-empty. Submitting finishes this
 * screen and starts FreeFlowCancelRelatedActivity with the incoming payPhone extra and the
 * combined string as "cause". Any change to how the string is built must be made in all three
 * places.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;

public class FreeFlowCancelActivity extends Activity {
	private ImageView titleIV;
	private ImageButton titleReturn;
	private ImageButton mCancelBtn;
	private EditText mEditText;
	private CheckBox mExpensiveCheck;
	private CheckBox mStableCheck;
	private CheckBox mNoneedCheck;
	private CheckBox mMvCheck;
	private CheckBox mOtherCheck;
	private String payPhone;//付费订购的号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freeflow_cancel);
		initView();

		Intent intent = getIntent();
		// The extra is read after initView and only used at submit. getStringExtra gives null if
		// the launching intent lacks it, and that null is passed on unchanged.
		payPhone = intent.getStringExtra("payPhone");
	}

	private void initView() {
		titleIV = (ImageView) findViewById(R.id.title_imageview);
		titleIV.setImageResource(R.drawable.title_cancel_out);
		titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
		titleReturn.setOnClickListener(new MyOnClickListener());
		mCancelBtn = (ImageButton) findViewById(R.id.cancel_commit_btn);
		mCancelBtn.setOnClickListener(new MyOnClickListener());
		// Starts disabled to match the empty initial form.
		mCancelBtn.setEnabled(false);
		mCancelBtn.setBackgroundResource(R.drawable.update_psw_btn_false);
		mEditText = (EditText) findViewById(R.id.freeflow_cancel_edittext);
		mEditText.addTextChangedListener(new MyTextWatcher());

		mExpensiveCheck = (CheckBox) findViewById(R.id.cancel_checkbox_expensive);
		mExpensiveCheck.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		// Each listener is attached before its box is reset to unchecked, so a box that starts
		// checked triggers a recompute of the button state.
		mExpensiveCheck.setChecked(false);
		mStableCheck = (CheckBox) findViewById(R.id.cancel_checkbox_stable);
		mStableCheck.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		mStableCheck.setChecked(false);
		mNoneedCheck = (CheckBox) findViewById(R.id.cancel_checkbox_noneed_freeflow);
		mNoneedCheck.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		mNoneedCheck.setChecked(false);
		mMvCheck = (CheckBox) findViewById(R.id.cancel_checkbox_mv);
		mMvCheck.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		mMvCheck.setChecked(false);
		mOtherCheck = (CheckBox) findViewById(R.id.cancel_checkbox_other);
		mOtherCheck.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		mOtherCheck.setChecked(false);
	}

	 @Override
	 protected void onStart() {
	 super .onStart();
	 // Runs on every start, so the Helper dialog can reappear when returning to this screen.
	 if (!Helper.isNetChange(FreeFlowCancelActivity.this)) {
	 Helper.showFreeDialog(FreeFlowCancelActivity.this);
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
		Helper.unbindDrawables(findViewById(R.id.freecancle_activity_view));
		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(0, R.anim.push_left_out);
	}

	/**
	 * Back is routed through onBackPressed so the exit animation applies. Home and Menu are
	 * consumed. Other keys, including a repeated Back, return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		} else if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	private class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Example: with no box checked and the text "   ", the trimmed result is empty and the
			// button stays disabled. Checking a box appends its label, which changes that.
			StringBuilder sb = new StringBuilder("");

			if (mExpensiveCheck.isChecked()) {
				sb.append(getResources().getString(R.string.freeflow_cancel_item1));
			}
			if (mStableCheck.isChecked()) {
				sb.append(getResources().getString(R.string.freeflow_cancel_item2));
			}
			if (mNoneedCheck.isChecked()) {
				sb.append(getResources().getString(R.string.freeflow_cancel_item3));
			}
			if (mMvCheck.isChecked()) {
				sb.append(getResources().getString(R.string.freeflow_cancel_item4));
			}
			if (mOtherCheck.isChecked()) {
				sb.append(getResources().getString(R.string.freeflow_cancel_item5));
			}
			sb.append(mEditText.getText().toString().trim());

			if (StringUtils.isEmpty(sb.toString())) {
				mCancelBtn.setEnabled(false);
				mCancelBtn.setBackgroundResource(R.drawable.update_psw_btn_false);
			} else {
				mCancelBtn.setEnabled(true);
				mCancelBtn.setBackgroundResource(R.drawable.updatepsw_btn_selector);
			}
		}

	}

	private class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			// Checkbox toggles do not fire the text watcher, so the same computation is repeated
			// here.
			StringBuilder sb = new StringBuilder("");

			if (mExpensiveCheck.isChecked()) {
				sb.append(getResources().getString(R.string.freeflow_cancel_item1));
			}
			if (mStableCheck.isChecked()) {
				sb.append(getResources().getString(R.string.freeflow_cancel_item2));
			}
			if (mNoneedCheck.isChecked()) {
				sb.append(getResources().getString(R.string.freeflow_cancel_item3));
			}
			if (mMvCheck.isChecked()) {
				sb.append(getResources().getString(R.string.freeflow_cancel_item4));
			}
			if (mOtherCheck.isChecked()) {
				sb.append(getResources().getString(R.string.freeflow_cancel_item5));
			}
			sb.append(mEditText.getText().toString().trim());

			if (StringUtils.isEmpty(sb.toString())) {
				mCancelBtn.setEnabled(false);
				mCancelBtn.setBackgroundResource(R.drawable.update_psw_btn_false);
			} else {
				mCancelBtn.setEnabled(true);
				mCancelBtn.setBackgroundResource(R.drawable.updatepsw_btn_selector);
			}
		}
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.equals(titleReturn)) {
				onBackPressed();
			} else if (v.equals(mCancelBtn)) {
				StringBuilder sb = new StringBuilder("");

				if (mExpensiveCheck.isChecked()) {
					sb.append(getResources().getString(R.string.freeflow_cancel_item1));
				}
				if (mStableCheck.isChecked()) {
					sb.append(getResources().getString(R.string.freeflow_cancel_item2));
				}
				if (mNoneedCheck.isChecked()) {
					sb.append(getResources().getString(R.string.freeflow_cancel_item3));
				}
				if (mMvCheck.isChecked()) {
					sb.append(getResources().getString(R.string.freeflow_cancel_item4));
				}
				if (mOtherCheck.isChecked()) {
					sb.append(getResources().getString(R.string.freeflow_cancel_item5));
				}
				sb.append(mEditText.getText().toString().trim());

				// The content is checked again at tap time; an empty result returns without doing
				// anything.
				if (StringUtils.isEmpty(sb.toString())) {
					return;
				} else {
					// This screen finishes before the next starts, so it is not left behind it.
					// The cause has no separators: with items 1 and 3 checked and the text "x", it
					// is item1 + item3 + "x".
					finish();
					Intent mIntent = new Intent();
					mIntent.setClass(FreeFlowCancelActivity.this, FreeFlowCancelRelatedActivity.class);
					mIntent.putExtra("payPhone", payPhone);
					mIntent.putExtra("cause", sb.toString());
					startActivity(mIntent);

					// Slides the next screen in with push_left_in and no exit animation for this
					// one.
					overridePendingTransition(R.anim.push_left_in, 0);
				}
			}
		}

	}
}
