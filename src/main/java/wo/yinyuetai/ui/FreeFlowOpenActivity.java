/*
 * Runs the screen for turning on free data: the user types an 11-character phone number, asks for
 * a verification code, types a code of at least 6 characters and submits a subscription. Every
 * network step goes to YinyuetaiService over a bound Messenger. Replies come back through
 * IncomingHandler, which either updates the code widgets or posts a numbered message to mHandler.
 * The submit path runs 4 → 5 → service → 17 → service → 20 → 2. It then shows a success popup or
 * error dialogs. mPhoneStr, filled when a code is requested, is reused by the submit step, and
 * mService stays null until the binding connects.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.TokenEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.LogUtil;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.YinyuetaiDialog;

public class FreeFlowOpenActivity extends Activity {

    /**
     * Besides showing the title image, this view supplies the window token when case 13 of
     * mHandler shows the success popup.
     */
    private ImageView titleIV;

    private ImageButton titleReturn;

    // 开通免流电话号码
    private EditText mPhone_edit;

    /**
     * Clear button for the phone field; MyTextWatcher shows it only while the trimmed phone text
     * is non-empty.
     */
    private ImageView mDelPhone;

    // 开通免流验证码
    private EditText mCode_edit;

    /**
     * Clear button for the code field, shown only while the trimmed code text is non-empty.
     */
    private ImageView mDelCode;

    // 触发发送验证码按钮
    private ImageButton mSendCodeBtn;

    // 发送验证码重发 frameLayout
    private FrameLayout mSendAgainFrame;

    // 重新发送验证码按钮
    private ImageButton mSendAgainBtn;

    // 用于显示倒数读秒
    private TextView mAuthCodeText;

    // 加载Loading Dialog
    private ProgressDialog mLoadingDialog;

    // 提交
    private ImageButton mCommitBtn;

    // 免流弹窗按钮
    private ImageButton mFreeFlowBtn;

    // 是否登录
    private boolean isLoginFlag = false;

    // 是否绑定手机
    private boolean isPhoneFlag = false;

    // 手机号
    private String mPhoneStr;

    // 验证码
    private String mCodeStr;

    // 对话框
    private YinyuetaiDialog mOpenFreeFlowDialog;

    /**
     * Built each time the popup's open button is pressed; its confirm button opens HomeActivity
     * and closes this screen.
     */
    private YinyuetaiDialog mFreeFlowStatusDialog;

    // free flow popup window
    private PopupWindow mFreeFlowPopup;

    // free flow view
    private View mFreeFlowView;

    // free flow back button
    private ImageButton mFreeBackBtn;

    // open free flow commit button
    private ImageButton mCommitFreeBtn;

    // free flow bg
    private ImageView mFreeFlowBg;

    // free flow center
    private ImageView mFreeFlowCenter;

    // no wo free flow
    private TextView noWapTV;

    // bottom first text
    private TextView bottomFirstTV;

    // bottom second text
    private TextView bottomSecondTV;

    // open one text
    private TextView openFirstTV;

    // open second text
    private TextView openSecondTV;

    // open third text
    private TextView openThirdTV;

    // open four text
    private TextView openFourTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freeflow_open);
        initView();
        // Both flags are derived once per creation from the values stored in Config; they are not
        // refreshed later in this class.
        if (StringUtils.isEmpty(Config.getAccess_token())) {
            isLoginFlag = false;
        } else {
            isLoginFlag = true;
        }
        if (StringUtils.isEmpty(Config.getPhone())) {
            isPhoneFlag = false;
        } else {
            isPhoneFlag = true;
        }

        // BIND_AUTO_CREATE starts the service if needed; mService is only set later in
        // onServiceConnected, and send-code clicks before that are ignored.
        Intent mIntent = new Intent();
        mIntent.setClass(this, YinyuetaiService.class);
        bindService(mIntent, mMyServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 初始化view
     */
    private void initView() {
        titleIV = (ImageView) findViewById(R.id.title_imageview);
        titleIV.setImageResource(R.drawable.title_openfreeflow);

        titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
        titleReturn.setOnClickListener(new MyOnClickListener());

        mPhone_edit = (EditText) findViewById(R.id.freeflow_open_cellphone_editText1);
        mPhone_edit.addTextChangedListener(new MyTextWatcher());

        mCode_edit = (EditText) findViewById(R.id.freeflow_open_authcode_editText1);
        mCode_edit.addTextChangedListener(new MyTextWatcher());
        // The code field can't take touch focus until MSG_CODE_UPDATE arrives, so a code can't be
        // typed before one has been requested.
        mCode_edit.setFocusableInTouchMode(false);
        mCode_edit.clearFocus();

        mDelPhone = (ImageView) findViewById(R.id.freeflow_open_delete_cellphone_imageView3);
        mDelPhone.setOnClickListener(new MyOnClickListener());
        mDelPhone.setVisibility(View.GONE);

        mDelCode = (ImageView) findViewById(R.id.resetpsw_first_delete_authcode_imageView3);
        mDelCode.setOnClickListener(new MyOnClickListener());
        mDelCode.setVisibility(View.GONE);

        mSendCodeBtn = (ImageButton) findViewById(R.id.freeflow_open_getcode_btn);
        mSendCodeBtn.setOnClickListener(new MyOnClickListener());
        // Starts disabled; MyTextWatcher enables it once the trimmed phone reaches exactly 11
        // characters.
        mSendCodeBtn.setEnabled(false);
        mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_false);

        mCommitBtn = (ImageButton) findViewById(R.id.freeflow_open_commit_btn);
        mCommitBtn.setOnClickListener(new MyOnClickListener());
        // Starts disabled; enabled by MyTextWatcher when the trimmed code has 6 or more
        // characters.
        mCommitBtn.setEnabled(false);
        mCommitBtn.setBackgroundResource(R.drawable.update_psw_btn_false);

        mSendAgainFrame = (FrameLayout) findViewById(R.id.freeflow_open_authcode_framelayout);
        // The resend frame stays hidden until the first code request swaps it in for the send
        // button.
        mSendAgainFrame.setVisibility(View.GONE);

        mSendAgainBtn = (ImageButton) findViewById(R.id.freeflow_open_getcode_again_btn);
        mSendAgainBtn.setOnClickListener(new MyOnClickListener());

        mAuthCodeText = (TextView) findViewById(R.id.freeflow_open_authcode_textview);

        // 初始化对话框
        mLoadingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.data_loading), true);
        // ProgressDialog.show both creates and displays the dialog, so it is dismissed at once;
        // the instance is kept for the later show()/isShowing() calls, and cancelable lets the
        // back key close it.
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.dismiss();
        mLoadingDialog.cancel();

        // Refills the number saved by onBackPressed; setText fires MyTextWatcher, so a saved
        // 11-character number enables the send button immediately.
        if (!StringUtils.isEmpty(Config.FREEFLOW_OPEN_PHONE)) {
            mPhone_edit.setText(Config.FREEFLOW_OPEN_PHONE);
        }
    }

    /**
     * 开通成功的弹出框：开始使用（回到首页）或完成（关闭本页）
     */
    private void initFreeFlowPopupWindow() {
        // The popup is rebuilt on each successful subscription; its two buttons share the click
        // listener with the rest of the screen.
        mFreeFlowView = getLayoutInflater().inflate(R.layout.wap_config_popupwindow, null);
        openFirstTV = (TextView) mFreeFlowView.findViewById(R.id.freeflow_popupwindow_textview_first);
        openFirstTV.setText(R.string.freeflow_popupwindow_success_textview_first);
        mFreeFlowBtn = (ImageButton) mFreeFlowView.findViewById(R.id.wapconfig_open_btn);
        mFreeFlowBtn.setOnClickListener(new MyOnClickListener());
        mCommitFreeBtn = (ImageButton) mFreeFlowView.findViewById(R.id.wapconfig_login_btn);
        mCommitFreeBtn.setOnClickListener(new MyOnClickListener());
        // Full-screen and focusable, so the popup takes touch and key events while it is shown.
        mFreeFlowPopup = new PopupWindow(mFreeFlowView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // Display is deferred to case 13, which runs on a later pass of the main looper and shows
        // the popup only if it isn't already showing.
        mHandler.sendEmptyMessage(13);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Whenever Helper.isNetChange returns false for this context, Helper's free-flow dialog is
        // shown on every start, including returns from other screens.
        if (!Helper.isNetChange(this)) {
            Helper.showFreeDialog(FreeFlowOpenActivity.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any exception from the analytics call is swallowed so it can't break the lifecycle
            // callback.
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

        // Helper's shared status dialog is closed whenever this screen leaves the foreground, so
        // it doesn't stay over other screens.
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
        // Matches the bindService in onCreate; the dialogs and popup are closed so no window stays
        // attached to the destroyed activity.
        unbindService(mMyServiceConnection);
        if (null != mOpenFreeFlowDialog) {
            mOpenFreeFlowDialog.dismiss();
            mOpenFreeFlowDialog.cancel();
        }
        if (null != mFreeFlowPopup && mFreeFlowPopup.isShowing()) {
            mFreeFlowPopup.dismiss();
        }
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
            mLoadingDialog.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // mPhoneStr is assigned only when a code is requested, so this stores the last number a
        // code was asked for, not whatever is in the field now.
        Config.FREEFLOW_OPEN_PHONE = mPhoneStr;
        finish();
        // Replaces the default exit animation with a slide-out to the left.
        overridePendingTransition(0, R.anim.push_left_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first BACK event is handled; a held BACK key (repeat count 1, 2 …) falls to the
        // next test and returns false. HOME and MENU are consumed, and every other key returns
        // false for default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_HOME && keyCode != KeyEvent.KEYCODE_MENU) {
            return false;
        } else {
            return true;
        }
    }

    // 内部类
    private class MyOnTouchLinstener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getId();
            return false;
        }
    }

    /**
     * One listener type serves every clickable view; it picks the action by comparing the clicked
     * view with each stored field.
     */
    private class MyOnClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.equals(titleReturn)) {
                onBackPressed();
            } else if (v.equals(mDelPhone)) {
                mPhone_edit.setText("");
            } else if (v.equals(mDelCode)) {
                mCode_edit.setText("");
            } else if (v.equals(mSendCodeBtn)) {
                // Before the service connects, the click does nothing: the loading dialog isn't
                // shown and the send button stays in place.
                if (mService == null) {
                    return;
                }
                if (!mLoadingDialog.isShowing()) {
                    mLoadingDialog.show();
                }
                // The send button is swapped for the disabled resend frame before any reply;
                // MSG_CODE_FINISH, case 12 or case 1 swap them back.
                mSendCodeBtn.setVisibility(View.GONE);
                mSendAgainFrame.setVisibility(View.VISIBLE);
                mSendAgainBtn.setEnabled(false);

                mPhoneStr = mPhone_edit.getText().toString().trim();

                // Without a token the request still goes out, with an empty access_token.
                TokenEntity tokenEntity = DataManager.getInstance().getTokenEntity();
                String access_token = "";
                if (tokenEntity != null) {
                    access_token = tokenEntity.getAccess_token();
                }
                try {
                    // 请求发送验证码
                    Message msg = Message.obtain(null, YinyuetaiService.MSG_GET_CODE);
                    // The request URL carries the token and the trimmed phone; the reply comes
                    // back to IncomingHandler through the Messenger registered in
                    // onServiceConnected.
                    msg.obj = UrlHelper.getUrl("/product/subscribe/send_create_code.json?", access_token, mPhoneStr,
                            null);
                    // Every message this screen sends sets arg2 to 22, the same value used when
                    // registering as a client.
                    msg.arg2 = 22;
                    mService.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if (v.equals(mCommitBtn)) {
                // Submission goes through mHandler: case 4 makes sure the loading dialog is up and
                // then posts case 5, which sends the request.
                mHandler.sendEmptyMessage(4);
            } else if (v.equals(mSendAgainBtn)) {
                // Resend shows the countdown text right away and disables itself; it is re-enabled
                // by MyTextWatcher on the next edit while the phone has 11 characters.
                mLoadingDialog.show();
                mAuthCodeText.setVisibility(View.VISIBLE);
                mSendAgainBtn.setEnabled(false);

                mPhoneStr = mPhone_edit.getText().toString().trim();

                TokenEntity tokenEntity = DataManager.getInstance().getTokenEntity();
                String access_token = "";
                if (tokenEntity != null) {
                    access_token = tokenEntity.getAccess_token();
                }
                try {
                    Message msg = Message.obtain(null, YinyuetaiService.MSG_GET_CODE);
                    msg.obj = UrlHelper.getUrl("/product/subscribe/send_create_code.json?", access_token, mPhoneStr,
                            null);
                    msg.arg2 = 22;
                    mService.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if (v.equals(mFreeFlowBtn)) {
                // The popup's open button closes the popup and shows a one-message dialog;
                // confirming it goes to HomeActivity and finishes this screen.
                if (mFreeFlowPopup.isShowing()) {
                    mFreeFlowPopup.dismiss();
                }
                mFreeFlowStatusDialog = new YinyuetaiDialog(FreeFlowOpenActivity.this, R.style.InputDialogStyle,
                        getResources().getString(R.string.playhistory_dialog_title), 0, "应用已还原至免流量初始状态",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mFreeFlowStatusDialog.dismiss();
                                mFreeFlowStatusDialog.cancel();
                                Intent intent = new Intent();
                                intent.setClass(FreeFlowOpenActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }, R.drawable.dialog_input_commit_selector, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }, R.drawable.no_network_setting_selector, View.GONE);
                mFreeFlowStatusDialog.show();
            } else if (v.equals(mFreeBackBtn)) {
                if (mFreeFlowPopup.isShowing()) {
                    mFreeFlowPopup.dismiss();
                }
                finish();
            } else if (v.equals(mCommitFreeBtn)) {
                finish();
            }
        }
    }

    /**
     * editText监听
     */
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * The same watcher is attached to both fields, so each edit recomputes every button from
         * both fields' trimmed lengths, whichever field changed.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int phoneLength = mPhone_edit.getText().toString().trim().length();
            int codeLength = mCode_edit.getText().toString().trim().length();

            // Exactly 11 is required: a 10- or 12-character trimmed number disables both send
            // buttons.
            if (phoneLength == 11) {
                mSendCodeBtn.setEnabled(true);
                mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_selector);
                mSendAgainBtn.setEnabled(true);
            } else {
                mSendCodeBtn.setEnabled(false);
                mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_false);
                mSendAgainBtn.setEnabled(false);
            }

            // Codes of 6 or more trimmed characters enable commit; 5 or fewer disable it.
            if (codeLength >= 6) {
                mCommitBtn.setEnabled(true);
                mCommitBtn.setBackgroundResource(R.drawable.updatepsw_btn_selector);
            } else {
                mCommitBtn.setEnabled(false);
                mCommitBtn.setBackgroundResource(R.drawable.update_psw_btn_false);
            }

            if (phoneLength > 0) {
                mDelPhone.setVisibility(View.VISIBLE);
            } else {
                mDelPhone.setVisibility(View.GONE);
            }

            if (codeLength > 0) {
                mDelCode.setVisibility(View.VISIBLE);
            } else {
                mDelCode.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Null until onServiceConnected; onServiceDisconnected leaves it set.
     */
    private Messenger mService;

    /**
     * Passed as replyTo when registering, so the service's replies are handled by IncomingHandler
     * on the main thread.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    private MyServiceConnection mMyServiceConnection = new MyServiceConnection();

    // 内部类
    private class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                mService = new Messenger(service);
                // 向service注册客户端
                Message msg = Message.obtain(null, YinyuetaiService.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                msg.arg2 = 22;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    // 负责service与客户端之间通信
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == YinyuetaiService.MSG_CODE_UPDATE) {
                // 发送验证码成功
                mCode_edit.setFocusableInTouchMode(true);
                mLoadingDialog.dismiss();
                mLoadingDialog.cancel();
                mSendAgainFrame.setVisibility(View.VISIBLE);
                mSendAgainBtn.setEnabled(false);
                mSendCodeBtn.setVisibility(View.GONE);
                mAuthCodeText.setVisibility(View.VISIBLE);
                // msg.obj must be an Integer countdown value; for example, obj 42 shows "(42)".
                // Each update re-applies the visibility in case a reply arrives out of step.
                mAuthCodeText.setText("(" + (Integer) msg.obj + ")");

            } else if (msg.what == YinyuetaiService.MSG_CODE_FINISH) {
                // 恢复发送验证码按钮
                mSendAgainFrame.setVisibility(View.GONE);
                // Restores the send button and enables it, even if the phone field no longer has
                // 11 characters.
                mSendCodeBtn.setVisibility(View.VISIBLE);
                mSendCodeBtn.setEnabled(true);
                mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_selector);

            } else if (msg.what == YinyuetaiService.MSG_PRO_SUBSCRIBE) {
                // 订购返回,继续请求service
                mHandler.sendEmptyMessage(17);
            } else if (msg.what == YinyuetaiService.MSG_NETWORK_EXCEPTION) {
                mHandler.sendEmptyMessage(1);
            } else if (msg.what == YinyuetaiService.MSG_ERROR_DISPLAY) {
                mHandler.sendEmptyMessage(12);
            } else if (msg.what == YinyuetaiService.MSG_IS_FREETRAFFIC) {
                mHandler.sendEmptyMessage(20);
            }
        }
    }

    /**
     * Numbered internal steps of the screen; posting to itself lets one step hand over to the next
     * on a later pass of the main looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20:
                    mLoadingDialog.dismiss();
                    mLoadingDialog.cancel();

                    mHandler.sendEmptyMessage(2);
                    break;

                case 4:
                    if (!mLoadingDialog.isShowing()) {
                        mLoadingDialog.show();
                    }
                    mHandler.sendEmptyMessage(5);
                    break;

                case 5:
                    // 提交开通免流
                    mCommitBtn.setEnabled(false);
                    mCommitBtn.setBackgroundResource(R.drawable.update_psw_btn_false);
                    mSendCodeBtn.setEnabled(false);
                    mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_false);
                    TokenEntity tokenEntity = DataManager.getInstance().getTokenEntity();
                    String access_token = "";
                    if (tokenEntity != null) {
                        access_token = tokenEntity.getAccess_token();
                    }
                    mCodeStr = mCode_edit.getText().toString().trim();
                    try {
                        Message msgd = Message.obtain(null, YinyuetaiService.MSG_PRO_SUBSCRIBE);
                        // Uses mPhoneStr from the last code request rather than the current field
                        // text, so a number edited after requesting a code is not the one
                        // submitted.
                        msgd.obj = UrlHelper.getSubscribeUrl(access_token, 1, mPhoneStr, mCodeStr);
                        msgd.arg2 = 22;
                        mService.send(msgd);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;

                case 2:

                    // An account status of 3 shows a failure toast. Any other status marks the app
                    // activated and shows the success popup. With no token entity neither happens,
                    // but the log, clearSub and the commit re-enable still run.
                    TokenEntity entity = DataManager.getInstance().getTokenEntity();
                    if (null != entity) {
                        int status = entity.getAccountStatus();
                        if (status == 3) {
                            Helper.DisplayToastAgain("定购失败", 0, 1);
                        } else {
                            // 返回成功
                            Config.setActivateStatus(true);// 已激活状态
                            initFreeFlowPopupWindow();
                        }
                    }

                    LogUtil.LogMessage("FreeFlowOpenActivity", "free flow success!");
                    DataManager.getInstance().clearSub();
                    mCommitBtn.setEnabled(true);
                    mCommitBtn.setBackgroundResource(R.drawable.updatepsw_btn_selector);
                    break;

                case 12:

                    // On a service error, the send button and commit button are restored before
                    // the error is examined.
                    mSendAgainFrame.setVisibility(View.GONE);
                    mSendCodeBtn.setVisibility(View.VISIBLE);
                    mSendCodeBtn.setEnabled(true);
                    mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_selector);

                    mCommitBtn.setEnabled(true);
                    mCommitBtn.setBackgroundResource(R.drawable.updatepsw_btn_selector);

                    ErrorEntity errorEntity = DataManager.getInstance().getErrorEntity();

                    if (null != errorEntity) {

                        String errorCode = errorEntity.getError_code();
                        String displayMsg = errorEntity.getDisplay_message();

                        // Error code "20008" turns activation off and shows a dialog that can't be
                        // cancelled. Any other code shows the server's display message.
                        if (errorCode.equals("20008")) {// 手机不符合免流条件

                            // 关闭免流量状态
                            Config.setActivateStatus(false);

                            mOpenFreeFlowDialog = new YinyuetaiDialog(FreeFlowOpenActivity.this,
                                    R.style.InputDialogStyle, getResources()
                                            .getString(R.string.playhistory_dialog_title), 0, getResources().getString(
                                            R.string.dialog_thisphone_nofreeflow), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The first button leaves for FreeFlowRelatedActivity and
                                    // pauses downloads. The second calls Helper.enterInit.
                                    finish();
                                    Intent intent = new Intent();
                                    intent.setClass(FreeFlowOpenActivity.this, FreeFlowRelatedActivity.class);
                                    startActivity(intent);

                                    // 暂停下载
                                    DataManager.getInstance().pauseDownload();
                                    mOpenFreeFlowDialog.dismiss();
                                    mOpenFreeFlowDialog.cancel();
                                }
                            }, R.drawable.accountset_activate_btn_selector, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mOpenFreeFlowDialog.dismiss();
                                    mOpenFreeFlowDialog.cancel();
                                    Helper.enterInit(FreeFlowOpenActivity.this);
                                }
                            }, R.drawable.dialog_commit_gray_selector, View.VISIBLE);
                            // Not cancelable, so the user has to choose one of the two buttons.
                            mOpenFreeFlowDialog.setCancelable(false);
                            mOpenFreeFlowDialog.show();

                        } else {
                            // Both buttons of this dialog only close it.
                            mOpenFreeFlowDialog = new YinyuetaiDialog(FreeFlowOpenActivity.this,
                                    R.style.InputDialogStyle, getResources()
                                            .getString(R.string.playhistory_dialog_title), 0, displayMsg,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mOpenFreeFlowDialog.dismiss();
                                            mOpenFreeFlowDialog.cancel();
                                        }
                                    }, R.drawable.dialog_input_commit_selector, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mOpenFreeFlowDialog.dismiss();
                                            mOpenFreeFlowDialog.cancel();
                                        }
                                    }, R.drawable.dialog_cancel_selector, View.GONE);
                            mOpenFreeFlowDialog.show();
                        }
                    }
                    // The loading dialog is closed on every error path, including when no error
                    // entity is available.
                    mLoadingDialog.dismiss();
                    mLoadingDialog.cancel();
                    break;

                case 1:
                    // 无网络
                    mSendAgainFrame.setVisibility(View.GONE);
                    mSendCodeBtn.setVisibility(View.VISIBLE);
                    mSendCodeBtn.setEnabled(true);
                    mSendCodeBtn.setBackgroundResource(R.drawable.get_authcode_btn_selector);
                    Helper.DisplayToastAgain(getResources().getString(R.string.account_nonet), 0, 1);
                    mLoadingDialog.dismiss();
                    mLoadingDialog.cancel();
                    break;

                case 13:
                    // The guard prevents showing the same popup twice if case 13 is posted again;
                    // titleIV only provides the window to attach to.
                    if (!mFreeFlowPopup.isShowing()) {
                        mFreeFlowPopup.showAtLocation(titleIV, Gravity.CENTER, 0, 0);
                    }
                    break;

                case 17:
                    // Sends the free-traffic query with no obj; the service's MSG_IS_FREETRAFFIC
                    // reply reaches case 20 through IncomingHandler.
                    try {
                        Message msgq = Message.obtain(null, YinyuetaiService.MSG_IS_FREETRAFFIC);
                        msgq.arg2 = 22;
                        mService.send(msgq);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
