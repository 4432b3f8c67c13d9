/*
 * Runs the email-and-password login screen and sends the user on once a bound service and a status
 * query answer. A login click is allowed on Wi-Fi, or on mobile data only when the subscriber ID
 * starts with 46001. It reaches mHandler, which packs the trimmed fields into a RegisterParam and
 * sends it over the Messenger obtained when onCreate binds YinyuetaiService. Replies come back
 * through mMessenger to IncomingHandler, which shows field errors, posts codes to mHandler, or on
 * "SUCCESS" starts a StatusCheckTask that fetches a ProStatusEntity off the main thread and
 * chooses the next activity from it. The "status" extra received at launch is kept in mStatus and
 * decides both the extra forwarded to AccountSetActivity and the exit animation on Back, while
 * mLoadingDialog is shared by all these paths.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.ProStatusEntity;
import wo.yinyuetai.data.RegisterParam;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.YinyuetaiDialog;
import wo.yinyuetai.widget.YinyuetaiNetDialog;

/**
 * 账号登录入口
 * 
 */
public class AccountActivity extends Activity {
    
    /** 返回按钮 */
    private ImageButton titleReturn;
    /** 标头 */
    private ImageView titleIV;
    /** 邮箱编辑框 */
    private EditText mEmail_edit;
    /** 密码编辑框 */
    private EditText mPsw_edit;
    /** 登录按钮 */
    private ImageButton mLoginBtn;
    /** 注册按钮 */
    private ImageButton mRegisterBtn;
    /** 忘记密码按钮 */
    private ImageButton mForgetBtn;
    /** 删除邮箱按钮 */
    private ImageView  mDelEmail;
    /** 删除密码按钮 */
    private ImageView  mDelPsw;
    /** 服务 */
    private Messenger             mService;
    /**
     * The one connection object is passed to both bindService in onCreate and unbindService in
     * onDestroy, and unbinding needs the same instance that was bound.
     */
    private MyServiceConnection   mMyServiceConnection = new MyServiceConnection();
    /** 邮箱地址 */
    private String                mEmail;
    /** 密码 */
    private String                mPsw;
    /** 进度浮层 */
    private ProgressDialog        mLoadingDialog;
    /**
     * Copied from the launching intent's "status" extra in onCreate and may be null;
     * intentToActivity forwards it as "more", "mvcollection", "ylistcollection" or "myyuelist",
     * mapping anything else to "other", and onBackPressed picks its exit animation from it.
     */
    private String                mStatus;
    /**
     * Written by StatusCheckTask.doInBackground on a worker thread and read by onPostExecute on
     * the main thread, which reads it only when the task returned 0, that is when this is
     * non-null.
     */
    private ProStatusEntity       mProStatusEntity;
    /**
     * Null until the Timer task from onCreate runs 500 ms later, so onPause, onStop and the
     * title-button click test it before hiding the keyboard.
     */
    private InputMethodManager imm;
    /**
     * Built when login is pressed on mobile data with an empty or non-matching subscriber ID; both
     * of its buttons set it back to null, so each such click builds a fresh dialog.
     */
    private YinyuetaiNetDialog mWifiDialog;
    /**
     * Reused by the EMAIL error reply and by both dialogs of mHandler case 12; each path assigns a
     * new dialog here before showing it, and the button listeners read this field at click time.
     */
    private YinyuetaiDialog mAccountDialog;
    private YinyuetaiDialog mAccountStatusDialog;
    private YinyuetaiDialog mFreeFlowAccountDialog;
    private YinyuetaiDialog mAccountFreeFlowDialog;
    private YinyuetaiDialog mFreeFlowStatusDialog;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);
        
        // Must run before anything reads the views or mLoadingDialog, since it also builds the
        // loading dialog that every login path later shows and dismisses.
        initView();
        
        // Read after the views exist and before any click can use it; stays null when the
        // launching intent carried no "status" extra.
        mStatus = getIntent().getStringExtra("status");
        
        // A one-shot Timer whose task runs once on the timer's own thread 500 ms after onCreate,
        // sets imm and toggles the soft keyboard with SHOW_IMPLICIT.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                imm = (InputMethodManager) AccountActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(
                        InputMethodManager.SHOW_IMPLICIT,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }, 500);
        
        // BIND_AUTO_CREATE creates the service if it is not running; when the bind completes,
        // MyServiceConnection stores the Messenger in mService and registers mMessenger with it,
        // and mHandler case 2 sends its login request through that mService.
        final Intent intent = new Intent();
        intent.setClass(this, YinyuetaiService.class);
        bindService(intent,
                mMyServiceConnection,
                Context.BIND_AUTO_CREATE);
        
    }
    
    /**
     * 初始化
     */
    private void initView() {
        // Every clickable view gets its own MyOnClickListener instance, but they all dispatch on
        // which view was clicked, so the instances are interchangeable. The login button starts
        // disabled and both delete icons start hidden; MyTextWatcher changes these as the fields
        // are edited.
        titleIV = (ImageView)findViewById(R.id.title_imageview);
        titleIV.setImageResource(R.drawable.title_account);
        titleReturn = (ImageButton)findViewById(R.id.title_return_btn);
        titleReturn.setOnClickListener(new MyOnClickListener());
        
        
        mEmail_edit = (EditText)findViewById(R.id.account_email_editText1);
        // The same watcher logic is attached to both fields because it always recomputes from both
        // texts, not only from the one that changed.
        mEmail_edit.addTextChangedListener(new MyTextWatcher());
        
        mPsw_edit= (EditText)findViewById(R.id.account_psw_editText1);
        mPsw_edit.addTextChangedListener(new MyTextWatcher());
        
        mLoginBtn = (ImageButton)findViewById(R.id.account_login_btn);
        mLoginBtn.setOnClickListener(new MyOnClickListener());
        mLoginBtn.setEnabled(false);
        
        mRegisterBtn = (ImageButton)findViewById(R.id.account_register_btn);
        mRegisterBtn.setOnClickListener(new MyOnClickListener());
        mForgetBtn = (ImageButton)findViewById(R.id.account_forget_btn);
        mForgetBtn.setOnClickListener(new MyOnClickListener());
        
        mDelEmail = (ImageView)findViewById(R.id.search_delete_emailedit_imageView3);
        mDelEmail.setOnClickListener(new MyOnClickListener());
        mDelEmail.setVisibility(View.GONE);
        mDelPsw = (ImageView)findViewById(R.id.search_delete_pswedit_imageView3);
        mDelPsw.setOnClickListener(new MyOnClickListener());
        mDelPsw.setVisibility(View.GONE);
        
        // ProgressDialog.show creates and shows the dialog at once; dismissing it straight away
        // leaves a non-null, hidden instance that the login paths re-show with show() and the
        // reply paths hide again. setCancelable(true) lets the user close it with Back while a
        // request is pending.
        mLoadingDialog = ProgressDialog.show(this,
                "",
                this.getResources().getString(R.string.data_loading),
                true);
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.dismiss();
        mLoadingDialog.cancel();
        
    }
    
    /**
     * 页面跳转
     * @param accountStatusStr 为空、"ACCOUNT_SUCCESS"、"ACCOUNT_NO_WO"、"ACCOUNT_FREETRAFFIC_FALSE"
     */
    private void intentToActivity(String accountStatusStr) {
        // Finishes this screen before starting AccountSetActivity, so the account screen leaves
        // the back stack. accountStatusStr goes into "AccountStatus" unchanged, and mStatus is
        // narrowed to five values: for example "myyuelist" is forwarded as is, while null or
        // "settings" becomes "other".
        finish();
        
        final Intent mIntent = new Intent();
        mIntent.putExtra("AccountStatus", accountStatusStr);
        if ((mStatus != null) && "more".equals(mStatus)) {
            mIntent.putExtra("status", "more");
        } else if ("mvcollection".equals(mStatus)) {
            mIntent.putExtra("status", "mvcollection");
        } else if ("ylistcollection".equals(mStatus)) {
            mIntent.putExtra("status", "ylistcollection");
        } else if ("myyuelist".equals(mStatus)) {
            mIntent.putExtra("status", "myyuelist");
        } else {
            mIntent.putExtra("status", "other");
        }
        
        // push_left_in is the enter animation for AccountSetActivity; the 0 means this screen
        // leaves with no animation.
        mIntent.setClass(this, AccountSetActivity.class);
        this.startActivity(mIntent);
        this.overridePendingTransition(R.anim.push_left_in,
                0);
    }
    
    /**
     * Cancels both enter and exit animations for the transition currently pending on this
     * activity.
     */
    public void activityStartAndEnd() {
        this.overridePendingTransition(0,
                0);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, so Helper.showFreeDialog
        // can appear more than once per visit whenever Helper.isNetChange reports false.
        if (!Helper.isNetChange(this)) {
            Helper.showFreeDialog(this);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Failures from MobclickAgent are swallowed here and in onPause so that the lifecycle
        // callbacks always complete.
        try {
            MobclickAgent.onResume(this);
        } catch (final Exception e) {
            
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        try {
            MobclickAgent.onPause(this);
        } catch (final Exception e) {
            
        }
        // Both fields share one window, so the email field's token hides the keyboard whichever
        // field has focus; flag 0 hides it unconditionally.
        if (imm != null) {
            imm.hideSoftInputFromWindow(
                    mEmail_edit.getWindowToken(),
                    0);
        }
        
        // 关闭免流量状态Dialog
        if (Helper.getFreeFlowStatusDialog() != null) {
            // The free-flow status dialog is held by Helper rather than by this activity, so it is
            // closed here to keep it from staying over the next screen.
            Helper.getFreeFlowStatusDialog().dismiss();
            Helper.getFreeFlowStatusDialog().cancel();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if (imm != null) {
            imm.hideSoftInputFromWindow(
                    mEmail_edit.getWindowToken(),
                    0);
        }
    }
    
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; the method then opens InitActivity and picks
        // the exit animation: push_left_out when the screen was opened with status "more",
        // push_up_out otherwise, including when mStatus is null. The title return button and the
        // Back key both come through here.
        super.onBackPressed();
        
        Intent mIntent = new Intent();
        mIntent.setClass(this, InitActivity.class);
        startActivity(mIntent);
        this.finish();
        if ((mStatus != null) && "more".equals(mStatus)) {
            this.overridePendingTransition(0, R.anim.push_left_out);
        } else {
            this.overridePendingTransition(0,
                    R.anim.push_up_out);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Tears down what onCreate set up: the loading dialog is closed so its window is not
        // leaked, the service is unbound with the same connection object, and
        // Helper.unbindDrawables gets the root view before a garbage collection is requested.
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog.cancel();
        }
        unbindService(mMyServiceConnection);
        Helper.unbindDrawables(findViewById(R.id.account_activity_view));
        System.gc();
    }
    
    @Override
    public boolean onKeyDown(final int keyCode,
            final KeyEvent event) {
        // Only the first Back press (repeat count 0) runs onBackPressed and is consumed; HOME and
        // MENU are consumed with no action; every other key, including auto-repeated Back events,
        // returns false and is reported as unhandled.
        boolean result = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        } else if ((keyCode == KeyEvent.KEYCODE_HOME) || (keyCode == KeyEvent.KEYCODE_MENU)) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }
    
    /**
     * 点击事件类
     * 
     */
    private class MyOnClickListener implements View.OnClickListener {
        
        /**
         * Dispatches by comparing the clicked view with the stored fields, so one listener class
         * serves the title, login, register, forget-password and both delete views; a view
         * matching none of them does nothing.
         */
        @Override
        public void onClick(final View v) {
            /** 返回按钮点击事件 */
            if (v.equals(titleReturn)) {
                onBackPressed();
                // onBackPressed has already finished the activity and started InitActivity; the
                // keyboard is hidden afterwards only if the Timer in onCreate has already set imm.
                if (imm != null) {                    
                    imm.hideSoftInputFromWindow(
                            mEmail_edit.getWindowToken(),
                            0);
                }
            } else if (v.equals(mLoginBtn)) {
                // WIFI条件下
                if (Constants.NETWORK_TYPE_WIFI.equals(DeviceInfoUtils.getAs())) {
                    // DeviceInfoUtils.getAs reported Wi-Fi, so the login is sent without any SIM
                    // check; the isShowing guard avoids calling show on an already visible dialog
                    // after a double tap.
                    if (!mLoadingDialog.isShowing()) {
                        mLoadingDialog.show();
                    }
                    // The request is posted to mHandler instead of sent here, so reading the
                    // fields and sending to the service in case 2 happen on a later main-loop
                    // pass, after this click handler returns.
                    mHandler.sendEmptyMessage(2);
                    // 非WIFI
                } else {
                    // 无网络时不处理
                    if (Constants.NETWORK_TYPE_NONE.equals(DeviceInfoUtils.getAs())) {

                        // 有网络
                    } else {
                        // Reached only when the network type is neither Wi-Fi nor none; with no
                        // network the click is ignored, with no dialog and no message.
                        final TelephonyManager tm = (TelephonyManager)CustomApplication.getMyApplication()
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        // An ID that StringUtils.isEmpty reports as empty becomes "", which never
                        // equals "46001" and so leads to the settings dialog below; otherwise the
                        // first five characters are compared, e.g. "460011234567890" gives
                        // "46001".
                        final String subscriberId = tm.getSubscriberId();
                        final String mCr = StringUtils.isEmpty(subscriberId) ? "" : subscriberId.substring(0,
                                5);
                        // 中国联通
                        if ("46001".equals(mCr)) {
                            if (!mLoadingDialog.isShowing()) {
                                mLoadingDialog.show();
                            }
                            mHandler.sendEmptyMessage(2);
                            // 不是中国联通的卡
                        } else {
                            // The first button opens the system settings screen through the
                            // "android.settings.SETTINGS" action and closes the dialog; the second
                            // only closes it. Both clear mWifiDialog, so the next login click
                            // builds a new one.
                            mWifiDialog = new YinyuetaiNetDialog(
                                    AccountActivity.this,
                                    R.style.InputDialogStyle,
                                    getResources().getString(R.string.yyt_network_nowo_dialog_text),
                                    new View.OnClickListener() {
                                        
                                        @Override
                                        public void onClick(final View v) {
                                            final Intent intent = new Intent("android.settings.SETTINGS");
                                            startActivity(intent);
                                            mWifiDialog.dismiss();
                                            mWifiDialog.cancel();
                                            mWifiDialog = null;
                                        }
                                    },
                                    R.drawable.dialog_nowo_btn_selector,
                                    new View.OnClickListener() {
                                        
                                        @Override
                                        public void onClick(final View v) {
                                            mWifiDialog.dismiss();
                                            mWifiDialog.cancel();
                                            mWifiDialog = null;
                                        }
                                    },
                                    R.drawable.no_network_setting_selector,
                                    View.GONE);
                            if (!mWifiDialog.isShowing()) {
                                mWifiDialog.show();
                            }
                        }
                    }
                }
            } else if (v.equals(mRegisterBtn)) {
                // Registration replaces this screen, which is finished; forgot-password leaves it
                // on the back stack so Back returns here.
                final Intent mIntent = new Intent();
                mIntent.setClass(AccountActivity.this, RegisterActivity.class);
                startActivity(mIntent);
                AccountActivity.this.finish();
            } else if (v.equals(mForgetBtn)) {
                final Intent mIntent = new Intent();
                mIntent.setClass(AccountActivity.this, FindPswWayActivity.class);
                startActivity(mIntent);
            } else if (v.equals(mDelEmail)) {
                // Clearing the text fires MyTextWatcher, which hides this delete icon and disables
                // the login button again.
                mEmail_edit.setText("");
            } else if (v.equals(mDelPsw)) {
                mPsw_edit.setText("");
            }
        }
        
    }
    
    /**
     * 连接服务
     * 
     */
    private class MyServiceConnection implements ServiceConnection {
        
        @Override
        public void onServiceConnected(final ComponentName name,
                final IBinder service) {
            try {
                // The binder is wrapped so mHandler can send login requests later. This first
                // message, what 1 with replyTo set to mMessenger, is the only one that carries a
                // replyTo; arg2 17 is the same value the login request carries.
                mService = new Messenger(service);
                final Message msg = Message.obtain(
                        null,
                        1);
                msg.replyTo = mMessenger;
                msg.arg2 = 17;
                mService.send(msg);
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
        
        /**
         * Leaves mService unchanged when the connection is lost.
         */
        @Override
        public void onServiceDisconnected(final ComponentName name) {
        }
        
    }
    
    /**
     * 当前页面跟服务交互的handler
     * 
     */
    private class IncomingHandler extends Handler {
        
        @Override
        public void handleMessage(final Message msg) {
            // Created with new Handler() while the activity is being constructed on the main
            // thread, so every service reply is handled on the UI thread and may touch views
            // directly. MSG_REGISTER_OK closes the loading dialog 500 ms later through mHandler
            // case 1.
            if (msg.what == YinyuetaiService.MSG_REGISTER_OK) {
                mHandler.sendEmptyMessageDelayed(
                        1,
                        500);
            } else if (msg.what == YinyuetaiService.MSG_ACCOUNT_POINT) {
                // The reply carries a result keyword in obj. A null or empty keyword is ignored
                // entirely, leaving the loading dialog up; an unrecognised non-empty keyword shows
                // nothing but still closes it.
                final String str = (String)msg.obj;
                if (!StringUtils.isEmpty(str)) {
                    if ("EMAIL".equals(str)) {
                        // Both buttons of this EMAIL error dialog only close it; mAccountDialog is
                        // reassigned each time this keyword arrives.
                        mAccountDialog = new YinyuetaiDialog(
                                AccountActivity.this,
                                R.style.InputDialogStyle,
                                getResources().getString(R.string.playhistory_dialog_title),
                                0,
                                getResources().getString(R.string.account_email_error),
                                new View.OnClickListener() {
                                    
                                    @Override
                                    public void onClick(final View v) {
                                        mAccountDialog.dismiss();
                                        mAccountDialog.cancel();
                                    }
                                },
                                R.drawable.dialog_input_commit_selector,
                                new View.OnClickListener() {
                                    
                                    @Override
                                    public void onClick(final View v) {
                                        mAccountDialog.dismiss();
                                        mAccountDialog.cancel();
                                    }
                                },
                                R.drawable.dialog_cancel_selector,
                                View.GONE);
                        if (!mAccountDialog.isShowing()) {
                            mAccountDialog.show();
                        }
                    } else if ("PASSWORD".equals(str)) {
                        // PASSWORD, UNFOUND and NONET each show a toast of a fixed string through
                        // Helper.DisplayToastAgain.
                        Helper.DisplayToastAgain(
                                AccountActivity.this.getResources().getString(R.string.account_password_error),
                                0,
                                1);
                    } else if ("UNFOUND".equals(str)) {
                        Helper.DisplayToastAgain(
                                AccountActivity.this.getResources().getString(R.string.account_email_unfound),
                                0,
                                1);
                    } else if ("SYSERROR".equals(str)) {
                        // SYSERROR hands over to mHandler case 12, which reads DataManager's
                        // stored ErrorEntity and decides between a toast and a dialog.
                        mHandler.sendEmptyMessage(12);
                    } else if ("SUCCESS".equals(str)) {
                        // SUCCESS starts a fresh StatusCheckTask with the token from Config; a new
                        // instance is needed each time because an AsyncTask can be executed only
                        // once.
                        new StatusCheckTask().start(Config.getAccess_token());
                    } else if ("NONET".equals(str)) {
                        Helper.DisplayToastAgain(
                                AccountActivity.this.getResources().getString(R.string.account_nonet),
                                0,
                                1);
                    }
                    // Runs for every non-empty keyword, SUCCESS included, so the loading dialog is
                    // already gone while StatusCheckTask is still querying.
                    mLoadingDialog.dismiss();
                    mLoadingDialog.cancel();
                }

            } else if (msg.what == YinyuetaiService.MSG_IS_FREETRAFFIC) {
                // MSG_IS_FREETRAFFIC leads to mHandler case 3, which picks the AccountStatus
                // passed to AccountSetActivity; MSG_NETWORK_EXCEPTION only closes the loading
                // dialog through case 1; MSG_ERROR_DISPLAY reuses case 12.
                mHandler.sendEmptyMessage(3);
            } else if (msg.what == YinyuetaiService.MSG_NETWORK_EXCEPTION) {
                mHandler.sendEmptyMessage(1);
            } else if (msg.what == YinyuetaiService.MSG_ERROR_DISPLAY) {
                mHandler.sendEmptyMessage(12);
            }
        }
        
    }
    
    /**
     * Handler
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    
    /**
     * Local message codes used inside this activity: 1 closes the loading dialog, 2 sends the
     * login request, 3 routes after a free-traffic reply, 12 shows DataManager's stored error; any
     * other code is ignored. Like IncomingHandler it runs on the main thread.
     */
    private Handler         mHandler   = new Handler() {
                                           
                                           @Override
                                           public void handleMessage(final Message msg) {
                                               switch (msg.what) {
                                                   case 1:
                                                       mLoadingDialog.dismiss();
                                                       mLoadingDialog.cancel();
                                                       break;
                                                   case 2:
                                                       mEmail = mEmail_edit.getText()
                                                               .toString()
                                                               .trim();
                                                       mPsw = mPsw_edit.getText()
                                                               .toString()
                                                               .trim();
                                                       // RegisterParam gets null in its middle argument.
                                                       // The request travels as what 91 with this object in
                                                       // obj and arg2 17, and carries no replyTo of its
                                                       // own.
                                                       final RegisterParam registerEntity = new RegisterParam(
                                                               mEmail,
                                                               null,
                                                               mPsw);
                                                       try {
                                                           final Message msg2 = Message.obtain(
                                                                   null,
                                                                   91);
                                                           msg2.obj = registerEntity;
                                                           msg2.arg2 = 17;
                                                           mService.send(msg2);
                                                       } catch (final RemoteException e) {
                                                           e.printStackTrace();
                                                       }
                                                       break;
                                                   // Derives the AccountStatus: an ID starting with
                                                   // 46001 gives ACCOUNT_SUCCESS when DataManager
                                                   // reports free traffic or the network is Wi-Fi,
                                                   // otherwise ACCOUNT_FREETRAFFIC_FALSE; any other
                                                   // prefix gives ACCOUNT_NO_WO and an empty ID gives
                                                   // "". E.g. a 46001 ID on mobile data without free
                                                   // traffic yields ACCOUNT_FREETRAFFIC_FALSE.
                                                   case 3:
                                                       final TelephonyManager tm = (TelephonyManager)CustomApplication.getMyApplication()
                                                               .getSystemService(Context.TELEPHONY_SERVICE);
                                                       if (!StringUtils.isEmpty(tm.getSubscriberId())) {
                                                           final String mCr = tm.getSubscriberId()
                                                                   .substring(
                                                                           0,
                                                                           5);
                                                           // 中国联通
                                                           if ("46001".equals(mCr)) {
                                                               // clearSub runs before isFreeTraffic is read, so the
                                                               // free-traffic check sees DataManager only after
                                                               // clearSub has run.
                                                               DataManager.getInstance()
                                                                       .clearSub();

                                                               if (DataManager.getInstance().isFreeTraffic()
                                                                       || Constants.NETWORK_TYPE_WIFI.equals(DeviceInfoUtils.getAs())) {
                                                                   intentToActivity("ACCOUNT_SUCCESS");
                                                               } else {
                                                                   intentToActivity("ACCOUNT_FREETRAFFIC_FALSE");
                                                               }
                                                           } else {
                                                               intentToActivity("ACCOUNT_NO_WO");
                                                           }
                                                       } else {
                                                           intentToActivity("");
                                                       }

                                                       // The success toast is shown after intentToActivity
                                                       // has already finished this activity and started
                                                       // AccountSetActivity, so it appears over the next
                                                       // screen.
                                                       Helper.DisplayToastNew(
                                                               getResources().getString(R.string.account_success),
                                                               0,
                                                               1);

                                                       break;
                                                   case 12:
                                                       // With no stored ErrorEntity case 12 does nothing.
                                                       // Code "20008" sets Config's activate status to
                                                       // false and offers a non-cancelable dialog; any
                                                       // other code shows display_message as a toast when
                                                       // it has at most 13 characters and as a dialog
                                                       // otherwise (13 characters toast, 14 a dialog); a
                                                       // null message shows nothing.
                                                       final ErrorEntity errorEntity = DataManager.getInstance()
                                                               .getErrorEntity();
                                                       if (errorEntity != null) {
                                                           final String displayMsg = errorEntity.getDisplay_message();
                                                           
                                                           if (errorEntity.getError_code()
                                                                   .equals("20008")) {
                                                               Config.setActivateStatus(false);

                                                               mAccountDialog = new YinyuetaiDialog(
                                                                       AccountActivity.this,
                                                                       R.style.InputDialogStyle,
                                                                       getResources().getString(R.string.playhistory_dialog_title),
                                                                       0,
                                                                       getResources().getString(R.string.dialog_thisphone_nofreeflow),
                                                                       new View.OnClickListener() {
                                                                           
                                                                           @Override
                                                                           public void onClick(final View v) {
                                                                               // The first button finishes this screen, opens
                                                                               // FreeFlowRelatedActivity and pauses downloads
                                                                               // through DataManager before closing the dialog.
                                                                               finish();
                                                                               final Intent intent = new Intent();
                                                                               intent.setClass(
                                                                                       AccountActivity.this,
                                                                                       FreeFlowRelatedActivity.class);
                                                                               AccountActivity.this.startActivity(intent);
                                                                               // 终止下载
                                                                               DataManager.getInstance()
                                                                                       .pauseDownload();
                                                                               mAccountDialog.dismiss();
                                                                               mAccountDialog.cancel();
                                                                           }
                                                                       },
                                                                       R.drawable.accountset_activate_btn_selector,
                                                                       new View.OnClickListener() {
                                                                           
                                                                           @Override
                                                                           public void onClick(final View v) {
                                                                               // The second button closes the dialog and leaves
                                                                               // through Helper.enterInit instead of staying on the
                                                                               // login screen.
                                                                               mAccountDialog.dismiss();
                                                                               mAccountDialog.cancel();
                                                                               
                                                                               // 进入初始化界面
                                                                               Helper.enterInit(AccountActivity.this);
                                                                           }
                                                                       },
                                                                       R.drawable.dialog_commit_gray_selector,
                                                                       0
                                                                       );
                                                               // Not cancelable, so Back cannot close it and the
                                                               // user has to choose one of the two buttons.
                                                               mAccountDialog.setCancelable(false);

                                                               if (!mAccountDialog.isShowing()) {
                                                                   mAccountDialog.show();
                                                               }
                                                           } else if (displayMsg != null) {
                                                               if (displayMsg.length() <= 13) {
                                                                   Helper.DisplayToastAgain(
                                                                           displayMsg,
                                                                           0,
                                                                           1);
                                                               } else {
                                                                   mAccountDialog = new YinyuetaiDialog(
                                                                           AccountActivity.this,
                                                                           R.style.InputDialogStyle,
                                                                           getResources().getString(R.string.playhistory_dialog_title),
                                                                           0,
                                                                           displayMsg,
                                                                           new View.OnClickListener() {
                                                                               
                                                                               @Override
                                                                               public void onClick(final View v) {
                                                                                   mAccountDialog.dismiss();
                                                                                   mAccountDialog.cancel();
                                                                               }
                                                                           },
                                                                           R.drawable.dialog_input_commit_selector,
                                                                           new View.OnClickListener() {
                                                                               
                                                                               @Override
                                                                               public void onClick(final View v) {
                                                                                   mAccountDialog.dismiss();
                                                                                   mAccountDialog.cancel();
                                                                               }
                                                                           },
                                                                           R.drawable.dialog_cancel_selector,
                                                                           View.GONE);
                                                                   mAccountDialog.show();
                                                               }
                                                           }
                                                       }
                                                       break;
                                                   default:
                                                       break;
                                               }
                                           }
                                       };
    
    /**
     * 监听EditText
     * 
     */
    private class MyTextWatcher implements TextWatcher {
        
        /**
         * beforeTextChanged and afterTextChanged stay empty; all state is updated in
         * onTextChanged.
         */
        @Override
        public void beforeTextChanged(final CharSequence s,
                final int start,
                final int count,
                final int after) {
            
        }
        
        @Override
        public void onTextChanged(final CharSequence s,
                final int start,
                final int before,
                final int count) {
            
            // Both lengths come from the trimmed text of both fields on every change, whichever
            // field fired, so a field holding only spaces counts as empty.
            final int emailLength = mEmail_edit.getText()
                    .toString()
                    .trim()
                    .length();
            final int pswLength = mPsw_edit.getText()
                    .toString()
                    .trim()
                    .length();
            // Login is enabled only when both trimmed values have at least 4 characters: "a@bc"
            // with "1234" enables it, "a@bc" with "123" disables it.
            if ((emailLength >= 4) && (pswLength >= 4)) {
                mLoginBtn.setEnabled(true);
            } else {
                mLoginBtn.setEnabled(false);
            }
            
            // Each delete icon shows as soon as its field has any non-space text and hides when
            // the field is empty or only spaces.
            if (emailLength > 0) {
                mDelEmail.setVisibility(View.VISIBLE);
            } else {
                mDelEmail.setVisibility(View.GONE);
            }
            if (pswLength > 0) {
                mDelPsw.setVisibility(View.VISIBLE);
            } else {
                mDelPsw.setVisibility(View.GONE);
            }
        }
        
        @Override
        public void afterTextChanged(final Editable s) {
            
        }
        
    }
    
    /**
     * 状态检测
     * 
     */
    private class StatusCheckTask extends AsyncTask<Integer, Integer, Integer> {
        
        /**
         * Set by start just before execute, so doInBackground reads it on the worker thread
         * already filled in.
         */
        private String access_token;
        
        /**
         * The Integer 0 passed to execute is ignored by doInBackground; each instance may be
         * started only once, as AsyncTask rejects a second execute.
         */
        public void start(final String param) {
            access_token = param;
            execute(Integer.valueOf(0));
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        
        @Override
        protected void onPostExecute(final Integer result) {
            // Runs on the main thread with the code from doInBackground: -1 for no entity and no
            // stored error, 0 for an entity in mProStatusEntity, 1 for a stored ErrorEntity.
            super.onPostExecute(result);
            
            switch (result) {
                // With neither status nor error the no-network toast is shown, and the screen
                // still moves on to AccountSetActivity, which in this path receives no extras.
                case -1:
                    Helper.DisplayToastAgain(
                            AccountActivity.this.getResources().getString(R.string.account_nonet),
                            0,
                            1);
                    
                    mLoadingDialog.dismiss();
                    mLoadingDialog.cancel();
                    finish();
                    
                    final Intent intent = new Intent();
                    intent.setClass(
                            AccountActivity.this,
                            AccountSetActivity.class);
                    startActivity(intent);
                    
                    break;
                case 0:
                    // Product status 2 goes to HomeActivity when isActiveStatus is true and to
                    // FreeFlowRelatedActivity otherwise. Status 3 first checks getSpareTime, then
                    // follows the same active test. Any other status starts nothing and leaves
                    // this screen open with the loading dialog already closed.
                    if (mProStatusEntity.getProductStatus() == 2) {
                        if (mProStatusEntity.isActiveStatus()) {
                            final Intent mIntent = new Intent();
                            mIntent.setClass(AccountActivity.this, HomeActivity.class);
                            startActivity(mIntent);
                            finish();
                        } else {
                            AccountActivity.this.finish();
                            
                            final Intent relatedIntent = new Intent();
                            relatedIntent.setClass(
                                    AccountActivity.this,
                                    FreeFlowRelatedActivity.class);
                            AccountActivity.this.startActivity(relatedIntent);
                        }
                    } else if (mProStatusEntity.getProductStatus() == 3) {
                        // For example a spare time of 0 or -3 opens FreeFlowRestartActivity, while
                        // 5 falls through to the active check that chooses HomeActivity or
                        // FreeFlowRelatedActivity.
                        if (mProStatusEntity.getSpareTime() <= 0) {
                            final Intent restartIntent = new Intent();
                            restartIntent.setClass(
                                    AccountActivity.this,
                                    FreeFlowRestartActivity.class);
                            AccountActivity.this.startActivity(restartIntent);
                            AccountActivity.this.finish();
                        } else {
                            if (mProStatusEntity.isActiveStatus()) {
                                // 跳转首页
                                final Intent mIntent = new Intent();
                                mIntent.setClass(AccountActivity.this, HomeActivity.class);
                                startActivity(mIntent);
                                finish();
                            } else {
                                // 跳转免流量页面
                                AccountActivity.this.finish();
                                final Intent relatedIntent = new Intent();
                                relatedIntent.setClass(
                                        AccountActivity.this,
                                        FreeFlowRelatedActivity.class);
                                AccountActivity.this.startActivity(relatedIntent);
                            }
                        }
                    }
                    break;
                case 1:
                    // The loading dialog is closed first because this branch ends the login
                    // attempt in every case.
                    mLoadingDialog.dismiss();
                    mLoadingDialog.cancel();
                    // Mirrors mHandler case 12: code "20008" sets Config's activate status to
                    // false, pauses downloads and replaces this screen with
                    // FreeFlowRelatedActivity; other codes show display_message as a toast up to
                    // 13 characters or as a dialog beyond that, and a null message shows nothing.
                    final ErrorEntity mErrorEntity = DataManager.getInstance().getErrorEntity();
                    if (mErrorEntity != null) {
                        final String errorCode = mErrorEntity.getError_code();
                        final String displayMsg = mErrorEntity.getDisplay_message();
                        
                        if (errorCode.equals("20008")) {
                            Config.setActivateStatus(false);
                            // 终止下载
                            DataManager.getInstance().pauseDownload();

                            AccountActivity.this.finish();
                            
                            final Intent intentRe = new Intent();
                            intentRe.setClass(
                                    AccountActivity.this,
                                    FreeFlowRelatedActivity.class);
                            AccountActivity.this.startActivity(intentRe);
                        } else if (displayMsg == null) {
                            // 无提示信息
                        } else if (displayMsg.length() <= 13) {
                            Helper.DisplayToastAgain(
                                    displayMsg,
                                    0,
                                    1);
                        } else {
                            // Both buttons close the dialog and null the field, so a later error
                            // builds a fresh one.
                            mFreeFlowAccountDialog = new YinyuetaiDialog(
                                    AccountActivity.this,
                                    R.style.InputDialogStyle,
                                    getResources().getString(R.string.playhistory_dialog_title),
                                    0,
                                    displayMsg,
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            mFreeFlowAccountDialog.dismiss();
                                            mFreeFlowAccountDialog.cancel();
                                            mFreeFlowAccountDialog = null;
                                        }
                                    },
                                    R.drawable.dialog_input_commit_selector,
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            mFreeFlowAccountDialog.dismiss();
                                            mFreeFlowAccountDialog.cancel();
                                            mFreeFlowAccountDialog = null;
                                        }
                                    },
                                    R.drawable.dialog_cancel_selector,
                                    View.GONE);

                            // Shown only while the activity is not finishing, since adding a
                            // dialog window to a finishing activity can throw.
                            if (!isFinishing() && !mFreeFlowAccountDialog.isShowing()) {
                                mFreeFlowAccountDialog.show();
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }

        /**
         * Runs on a worker thread: the DataManager status call blocks there, its result is stored
         * in mProStatusEntity, and the returned code tells onPostExecute which of its three cases
         * applies.
         */
        @Override
        protected Integer doInBackground(final Integer... params) {

            mProStatusEntity = DataManager.getInstance().getStatus(
                    access_token);

            // A null entity yields 1 when DataManager holds an ErrorEntity and -1 when it does
            // not; any non-null entity yields 0.
            return mProStatusEntity == null ? (DataManager.getInstance().getErrorEntity() != null ? 1 : -1) : 0;
        }
        
    }
}
