/*
 * Shows the signed-in user's account settings screen: the nickname, the bound email and/or phone
 * rows chosen from the user's bind status, and buttons to go back, change password, merge accounts
 * and log out. Two launch extras steer it: "AccountStatus" makes onCreate pop one of four status
 * dialogs through startDialog, and "status" tells onBackPressed where to return and which exit
 * animation to play. Logging out runs LogOutTask, whose background step posts to the logout
 * endpoint through getJsonResult (up to three attempts), parses the reply with Gson and hands a
 * result code plus any ErrorEntity to onPostExecute on the UI thread. That step either clears the
 * stored login and restarts at InitActivity or reports the error. The loading dialog built once in
 * initView is shared by the click handler that starts the task and by the task that closes it.
 */
package wo.yinyuetai.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Proxy;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.CoreConnectionPNames;

import wo.yinyuetai.data.ErrorEntity;
import wo.yinyuetai.data.UserEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.CustomHttpClient;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.LogUtil;
import wo.yinyuetai.utils.StringUtils;
import wo.yinyuetai.widget.YinyuetaiDialog;

/*
 * 账号设置  
 */
public class AccountSetActivity extends Activity {
    
    /**
     * Written by LogOutTask.doInBackground and read back in onPostExecute, so it carries the
     * server's error from the worker thread to the UI thread; while it is null, result 1 only
     * closes the loading dialog.
     */
    private ErrorEntity mErrorEntity;
    
    /**
     * Dialog for logout errors; each of its button handlers dismisses it and sets this field to
     * null, so a fresh one is built for every error shown.
     */
    private YinyuetaiDialog mAccountDialog;
    
    /**
     * Built once in initView and shown again each time the logout button is pressed; every
     * LogOutTask result branch closes it, and onDestroy closes it if it still exists.
     */
    private ProgressDialog mLoadingDialog;
    
    private YinyuetaiDialog mFreeFlowStatusDialog;
    
    private LinearLayout mEmailLayout;
    
    private LinearLayout mPhoneLayout;
    
    /**
     * Dialog for the launch-time account status picked by startDialog; its button handlers null it
     * after closing it.
     */
    private YinyuetaiDialog mAccountSetDialog;
    
    /** titleIV 标题图片. */
    private ImageView titleIV;
    /** titleReturn 返回键. */
    private ImageButton titleReturn;
    
    /** mEmailStr 邮箱地址. */ 
    private String mEmailStr;
    
    /** mPayPhonesStr 手机号码. */ 
    private String mPayPhoneStr;
    
    private TextView mEmailText;
    
    private TextView mPhoneText;
    
    private ImageButton mResetPsw;
    
    private ImageButton mMergeAccount;
    
    private TextView mUserInfoText;
    
    private ImageButton mBackLoginBtn;
    
    /**
     * Caller tag from the "status" extra; onBackPressed matches it against "more", "mvcollection",
     * "ylistcollection", "myyuelist" and "register", and null or any other value gets the plain
     * slide-up exit.
     */
    private String mStatus;
    
    private LinearLayout mBgLayout;
    
    /**
     * Value of the "AccountStatus" extra; only a non-empty value leads to startDialog.
     */
    private String mAccountStatus;
    
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.account_set);
        
        // initView runs before anything else here so that every view field is bound before
        // onStart, which the framework calls right after onCreate and which writes to the same
        // views.
        initView();
        
        Intent it = getIntent();
        mStatus = it.getStringExtra("status");
        
        mAccountStatus = it.getStringExtra("AccountStatus");
        // startDialog ignores any value other than its four known strings, so an unknown status
        // opens nothing.
        if (!StringUtils.isEmpty(mAccountStatus)) {
            startDialog(mAccountStatus);
        }
    }

    
    /**
     * Binds the views, gives each button its own MyOnClickListener, and fills the email and phone
     * rows. It reads the user from DataManager's token entity, so a logged-in token with a user
     * must already exist, or the chained calls throw NullPointerException.
     */
    private void initView() {
        //设置标题与按钮
        titleIV = (ImageView) findViewById(R.id.title_imageview);
        titleIV.setImageResource(R.drawable.title_userinfo);
        
        titleReturn = (ImageButton) findViewById(R.id.title_return_btn);
        titleReturn.setOnClickListener(new MyOnClickListener());
        
        mBackLoginBtn = (ImageButton) findViewById(R.id.account_loginback_btn);
        mBackLoginBtn.setOnClickListener(new MyOnClickListener());
        
        mResetPsw = (ImageButton) findViewById(R.id.account_update_psw_btn);
        mResetPsw.setOnClickListener(new MyOnClickListener());
        
        mMergeAccount = (ImageButton) findViewById(R.id.account_mergeaccount_btn);
        mMergeAccount.setOnClickListener(new MyOnClickListener());
        
        mUserInfoText = (TextView) findViewById(R.id.account_userinfo_textview);
        
        // Without a stored nickname the label keeps the text from the layout.
        if (!StringUtils.isEmpty(Config.getNickName())) {
            this.mUserInfoText.setText(Config.getNickName());
        }
        
        mEmailLayout = (LinearLayout) findViewById(R.id.account_set_email_layout);
        mPhoneLayout = (LinearLayout) findViewById(R.id.account_set_phone_layout);
        
        mEmailText = (TextView) findViewById(R.id.account_email_textview);
        mPhoneText = (TextView) findViewById(R.id.account_cellphone_textview);
        
        //默认分割线
        mBgLayout = (LinearLayout) findViewById(R.id.account_set_custombg2_linearlayout);
        // The divider is forced visible first, so a bind status outside 1 to 3 keeps it shown;
        // branches 2 and 3 hide it again.
        mBgLayout.setVisibility(View.VISIBLE);
        
        // Bind status picks the rows: 1 shows only the phone row plus the merge button and
        // divider, 2 shows only the email row, and 3 shows both rows without merge or divider. Any
        // other value leaves the layout's own visibilities for the rows and the merge button.
        int mBindStatus = DataManager.getInstance().getTokenEntity().getUser()
                .getBindStatus();
        
        if (mBindStatus == 1) {
            mEmailLayout.setVisibility(View.GONE);
            mPhoneLayout.setVisibility(View.VISIBLE);
            mMergeAccount.setVisibility(View.VISIBLE);
            mBgLayout.setVisibility(View.VISIBLE);
            
            mPayPhoneStr = DataManager.getInstance().getTokenEntity().getUser().getPhone();
            mPhoneText.setText(mPayPhoneStr);
        } else  if (mBindStatus == 2) {
            mEmailLayout.setVisibility(View.VISIBLE);
            mPhoneLayout.setVisibility(View.GONE);
            mMergeAccount.setVisibility(View.GONE);
            mBgLayout.setVisibility(View.GONE);
            
            mEmailStr = DataManager.getInstance().getTokenEntity().getUser().getEmail();
            mEmailText.setText(mEmailStr);
            
        } else if (mBindStatus == 3) {
            mEmailLayout.setVisibility(View.VISIBLE);
            mPhoneLayout.setVisibility(View.VISIBLE);
            mMergeAccount.setVisibility(View.GONE);
            mBgLayout.setVisibility(View.GONE);
            
            mEmailStr = DataManager.getInstance().getTokenEntity().getUser().getEmail();
            mEmailText.setText(mEmailStr);
            
            mPayPhoneStr = DataManager.getInstance().getTokenEntity().getUser().getPhone();
            mPhoneText.setText(mPayPhoneStr);
        }

        
        //请求Loading
        mLoadingDialog = ProgressDialog
                .show(AccountSetActivity.this, "", this.getResources()
                        .getString(R.string.data_loading), true);
        // ProgressDialog.show puts the dialog on screen at once, so it is dismissed right after it
        // is created; the object is kept so the logout click can call show() on it later, and
        // being cancelable lets the back key close it while a logout runs.
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.dismiss();
        mLoadingDialog.cancel();
    }
    
    /** startDialog.
     *   自定义dialog
     * @param accountStatus 帐号状态  
     */ 
    private void startDialog(final String accountStatus) {       
        // Each of the four known status strings builds a YinyuetaiDialog from a title, a message,
        // two click handlers with their button drawables and a trailing visibility flag, then
        // shows it. In the branches whose handler finishes the activity, finish() comes before
        // starting the next screen and the dialog is closed last; this works because finish() only
        // schedules the teardown.
        if ("ACCOUNT_SUCCESS".equals(accountStatus)) {
            mAccountSetDialog = new YinyuetaiDialog(
                    AccountSetActivity.this,
                    R.style.InputDialogStyle,
                    getResources()
                    .getString(R.string.playhistory_dialog_title),
                    0,
                    this.getResources().getString(
                            R.string.login_be_free_remind_clear),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Confirming closes the dialog and opens HomeActivity while this
                            // activity stays in the back stack; the second handler below does
                            // nothing.
                            mAccountSetDialog.dismiss();
                            mAccountSetDialog.cancel();
                            mAccountSetDialog = null;
                            
                            Intent intent = new Intent();
                            intent.setClass(AccountSetActivity.this,
                                    HomeActivity.class);
                            startActivity(intent);
                            
    
                        }
                    }, R.drawable.dialog_input_commit_selector,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    }, R.drawable.no_network_setting_selector,
                    View.GONE);

            if (!mAccountSetDialog.isShowing()) {
                mAccountSetDialog.show();
            }

            // Logged only for the success status; the other branches log nothing.
            LogUtil.LogMessage("AccountActivity", "free flow success!");
        } else if ("ACCOUNT_FREETRAFFIC_FALSE".equals(accountStatus)) {
            mAccountSetDialog = new YinyuetaiDialog(
                    AccountSetActivity.this,
                    R.style.InputDialogStyle,
                    getResources()
                    .getString(R.string.playhistory_dialog_title),
                    0,
                    this.getResources().getString(
                            R.string.need_wap_net),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Leaves this screen and opens the system APN settings, so the user
                            // can switch the network access point before coming back.
                            AccountSetActivity.this.finish();
                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_APN_SETTINGS);
                            AccountSetActivity.this.startActivity(intent);
                            
                            mAccountSetDialog.dismiss();
                            mAccountSetDialog.cancel();
                            mAccountSetDialog = null;
                        }
                    }, R.drawable.no_network_setting_selector,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The gray button just closes the dialog and keeps the user on this
                            // screen.
                            mAccountSetDialog.dismiss();
                            mAccountSetDialog.cancel();
                            mAccountSetDialog = null;
                        }
                    }, R.drawable.dialog_commit_gray_selector, View.VISIBLE);

            if (!mAccountSetDialog.isShowing()) {
                mAccountSetDialog.show();
            }
        } else if ("ACCOUNT_NO_WO".equals(accountStatus)) {
                // This branch shows a fixed literal message instead of a string resource, and both
                // of its handlers only close the dialog.
                mAccountSetDialog = new YinyuetaiDialog(
                        AccountSetActivity.this,
                        R.style.InputDialogStyle,
                        getResources()
                        .getString(R.string.playhistory_dialog_title),
                        0,
                        "亲，您当前连接的不是联通网络，无法享受音悦台联通3G免流量服务",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mAccountSetDialog.dismiss();
                                mAccountSetDialog.cancel();
                                mAccountSetDialog = null;
                            }
                             
                        }, R.drawable.dialog_input_commit_selector,
                        new View.OnClickListener() {
    
                            @Override
                            public void onClick(View v) {
                                mAccountSetDialog.dismiss();
                                mAccountSetDialog.cancel();
                                mAccountSetDialog = null;
                            }
                        }, R.drawable.no_network_setting_selector,
                        View.GONE);
    
                if (!mAccountSetDialog.isShowing()) {
                    mAccountSetDialog.show();
                }
        } else if ("ACCOUNT_NO_ACTIVATE".equals(accountStatus)) {
            mAccountSetDialog = new YinyuetaiDialog(
                    AccountSetActivity.this,
                    R.style.InputDialogStyle,
                    getResources()
                    .getString(R.string.playhistory_dialog_title),
                    0,
                    this.getResources().getString(
                            R.string.dialog_thisphone_nofreeflow),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The activate button leaves this screen for FreeFlowRelatedActivity;
                            // the second handler below only closes the dialog.
                            AccountSetActivity.this.finish();
                            Intent intent2 = new Intent();
                            intent2.setClass(
                                    AccountSetActivity.this,
                                    FreeFlowRelatedActivity.class);
                            AccountSetActivity.this.startActivity(intent2);
                            
                            mAccountSetDialog.dismiss();
                            mAccountSetDialog.cancel();
                            mAccountSetDialog = null;
                        }
                    }, R.drawable.accountset_activate_btn_selector,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mAccountSetDialog.dismiss();
                            mAccountSetDialog.cancel();
                            mAccountSetDialog = null;
                        }
                    }, R.drawable.dialog_commit_gray_selector,
                    View.VISIBLE);
            
            if (!mAccountSetDialog.isShowing()) {
                mAccountSetDialog.show();
            }          
        }
        
    }

    
    /** activityStartAndEnd.
     *    过场动画
     */ 
    public void activityStartAndEnd() {
        //去掉Activity启动新界面是的一闪的效果
        overridePendingTransition(0, 0);
    }
    
    /*
     * 退出登录  
     */
    private class LogOutTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Runs the task with a dummy argument of 0, which doInBackground ignores. The result codes
         * are -1 for no connection after retries or an unexpected exception, 0 for a completed
         * logout, and 1 for a server error or a reply that could not be parsed.
         */
        public void start() {
            this.execute(0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            switch (result) {
            case -1:
                // Connection failure: shows the no-network toast and closes the loading dialog, so
                // the user stays logged in on this screen.
                Helper.DisplayToastAgain(AccountSetActivity.this.getResources()
                        .getString(R.string.account_nonet),
                        0, 1);
                mLoadingDialog.dismiss();
                mLoadingDialog.cancel();
                break;
            case 0:
                //注销清理
                mLoadingDialog.dismiss();
                mLoadingDialog.cancel();
                
                // Logout succeeded: the login is cleared both in DataManager's memory and in
                // Config's persisted copy, and the activation flag is reset, so InitActivity
                // starts from a logged-out state.
                DataManager.getInstance().clearOauth();
                
                AccountSetActivity.this.finish();
                
                Config.clearSharedOauth(AccountSetActivity.this);
                
                //清理激活状态
                Config.setActivateStatus(false);
                
                Helper.DisplayToastAgain(AccountSetActivity.this.getResources()
                        .getString(R.string.account_logout), 0,
                        1);
                
                Intent intent = new Intent();
                intent.setClass(AccountSetActivity.this, InitActivity.class);
                AccountSetActivity.this.startActivity(intent);
                break;
            case 1:
                mLoadingDialog.dismiss();
                mLoadingDialog.cancel();
                
                // A null entity means the reply was neither a known error nor a user; only the
                // loading dialog is closed.
                if (mErrorEntity != null) {
                    String displayMsg = mErrorEntity.getDisplay_message();
                    
                    // Error code "20008" turns the activation flag off and offers a dialog. Its
                    // first button leaves for FreeFlowRelatedActivity and pauses downloads, and
                    // its second button returns through Helper.enterInit.
                    if (mErrorEntity.getError_code().equals("20008")) {                   
                      //没有激活免流量
                        Config.setActivateStatus(false);
                        
                        mAccountDialog = new YinyuetaiDialog(AccountSetActivity.this,
                                R.style.InputDialogStyle,
                                getResources()
                                .getString(R.string.playhistory_dialog_title),
                                0,
                                getResources().getString(R.string.dialog_thisphone_nofreeflow),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            AccountSetActivity.this.finish();
                                            Intent intent = new Intent();
                                            intent.setClass(AccountSetActivity.this,
                                                    FreeFlowRelatedActivity.class);
                                            AccountSetActivity.this.startActivity(intent);
                                            
                                            DataManager.getInstance().pauseDownload();
                                            
                                            mAccountDialog.dismiss();
                                            mAccountDialog.cancel();
                                            mAccountDialog = null;
                                        }
                                    }, R.drawable.accountset_activate_btn_selector,
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                mAccountDialog.dismiss();
                                                mAccountDialog.cancel();
                                                mAccountDialog = null;
                                                Helper.enterInit(AccountSetActivity.this);
                                            }
                                        }, R.drawable.dialog_commit_gray_selector,
                                        View.VISIBLE);
                        
                        // With cancel disabled the back key cannot close this dialog, so the user
                        // has to pick a button. The isFinishing check keeps the dialog off a
                        // window that is being torn down.
                        mAccountDialog.setCancelable(false);
                        if (!isFinishing() && !mAccountDialog.isShowing()) {
                            mAccountDialog.show();
                        }   
                    } else if (displayMsg != null) {
                        // Short messages go to a toast and longer ones to a dialog: a 10-character
                        // message becomes a toast, and a 20-character one opens the dialog below.
                        if (displayMsg.length() <= 13) {
                            Helper.DisplayToastAgain(displayMsg,  0, 1);
                        } else {
                            //消息较长时用对话框显示
                            mAccountDialog = new YinyuetaiDialog(
                                    AccountSetActivity.this,
                                    R.style.InputDialogStyle,
                                    getResources()
                                    .getString(R.string.playhistory_dialog_title),
                                    0, displayMsg,
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            
                                            mAccountDialog.dismiss();
                                            mAccountDialog.cancel();
                                            mAccountDialog = null;

                                            
                                        }
                                    }, R.drawable.dialog_input_commit_selector,
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            mAccountDialog.dismiss();
                                            mAccountDialog.cancel();
                                            mAccountDialog = null;

                                        }
                                    }, R.drawable.dialog_cancel_selector,
                                    View.GONE);
                            if (!isFinishing() && !mAccountDialog.isShowing()) {
                                mAccountDialog.show();
                            }
                        }
                    }
                }
            // Case 1 has no break of its own and runs into this default, which only breaks.
            default:
                break;
            }

        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // The do-while calls getJsonResult at most three times: after the first failure
            // reTryNum becomes 1 (1 <= 2, retry), after the second it becomes 2 (retry), after the
            // third it becomes 3 and the loop stops.
            String jsonStr = "";
            int reTryNum = 0;
            try {
                do {
                    jsonStr = getJsonResult();
                } while (("ERROR_CON".equals(jsonStr)) && (++reTryNum <= 2));
                // Still the failure marker after the third attempt, so the task reports a
                // connection problem.
                if (jsonStr.equals("ERROR_CON")) {
                    return -1;
                }

                Gson gson = new Gson();
                // The reply is parsed as an error first. For example, a body with
                // "error_code":"20008" stores that entity and returns 1 before any attempt to read
                // it as a user.
                ErrorEntity errorEntity = gson.fromJson(jsonStr, ErrorEntity.class);
                if (errorEntity != null && errorEntity.getError_code() != null) {
                    mErrorEntity = errorEntity;
                    return 1;
                }
                // Any body without an error code that parses to a non-null UserEntity counts as a
                // successful logout (0).
                // An empty body makes Gson return null, so the code falls through to the error
                // parse and returns 1.
                UserEntity userEntity = gson.fromJson(jsonStr, UserEntity.class);
                if (userEntity != null) {
                    return 0;
                }
                
                try {
                    Gson gson1 = new Gson();
                    // The entity is kept for onPostExecute whatever Gson builds here, null
                    // included.
                    mErrorEntity = gson1.fromJson(jsonStr, ErrorEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                return 1;

            } catch (JsonSyntaxException e) {
                try {                   
                    Gson gson = new Gson();
                    // The syntax error may come from the UserEntity parse, in which case this
                    // ErrorEntity parse can succeed again. If the text is not JSON at all it
                    // throws again, and mErrorEntity keeps its earlier value.
                    mErrorEntity = gson.fromJson(jsonStr, ErrorEntity.class);
                } catch (Exception e1) {
                    e.printStackTrace();
                }
                return 1;
            } catch (Exception e) {
                // Any other failure takes the same -1 path as a lost connection, so the user sees
                // the no-network toast.
                e.printStackTrace();
                return -1;
            }

        }

    }
    
    /** 获取json.
     *
     * @return String {json}，连接失败时为"ERROR_CON"
     */    
    private String getJsonResult() {
        // The "ERROR_CON" marker is replaced only after the whole body has been read. An exception
        // while connecting or reading is swallowed by the empty catch and returns the marker, even
        // if some lines were already read. The HTTP status is not checked, so an error body comes
        // back as text for doInBackground to parse.
        String json = "ERROR_CON";
        StringBuilder builder = new StringBuilder("");
        InputStream is = null;
        BufferedReader bfreader = null;
        
        // The logout URL is built from the stored access token, and the request is posted to it.
        String url = UrlHelper.getUrl(Config.getAccess_token(),
                "/account/logout.json?");

        try {
            HttpClient httpclient = CustomHttpClient.getHttpClient();

            // 非wifi网络下使用系统代理
            String strNetworkType = DeviceInfoUtils.getAs();
            // The system proxy is used only on networks that are neither wifi nor none, in other
            // words on mobile connections.
            if (!strNetworkType.equals(Constants.NETWORK_TYPE_WIFI)
                    && !strNetworkType.equals(Constants.NETWORK_TYPE_NONE)) {
                String host = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();

                // With no proxy host configured, the request goes out directly.
                if (!StringUtils.isEmpty(host)) {
                    HttpHost p = new HttpHost(host, port);
                    httpclient.getParams().setParameter(
                            ConnRoutePNames.DEFAULT_PROXY, p);
                }

            }
            // 设置请求超时10秒钟
            httpclient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);

            // 设置等待数据超时10秒钟
            httpclient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT, 10000);

            // The client was given 10000 ms connect and read timeouts above; three attempts that
            // each fail on the connect timeout take about 30 seconds before the task reports -1.
            HttpPost httppost = new HttpPost(url);
            // gzip is requested, and the Authorization header carries Config's fixed base64 value,
            // while the user's token travels in the URL.
            httppost.addHeader("Accept-Encoding", "gzip");
            httppost.addHeader("Authorization", Config.OAUTH_BASE64_HEADER);
            
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();

            is = entity.getContent();

            // The stream is wrapped in GZIPInputStream only when the response's Content-Encoding
            // header mentions gzip; otherwise the raw content is read as is.
            if ((entity.getContentEncoding() != null) && entity.getContentEncoding().getValue().contains("gzip")) 
                is = new GZIPInputStream(is);

            // The body is decoded as UTF-8 and rejoined line by line with "\n", which leaves a
            // trailing newline that Gson accepts.
            bfreader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 16);
            String inputLine = "";
            while ((inputLine = bfreader.readLine()) != null) {
                builder.append(inputLine + "\n");
            }
            json = builder.toString();

        } catch (Exception e) {
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != bfreader) {
                try {
                    bfreader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        // The bind-status display is repeated each time the screen becomes visible, so a change
        // made in the merge or password screens shows up on return; the divider is not touched
        // here.
        int mBindStatus = DataManager.getInstance().getTokenEntity().getUser()
                .getBindStatus();
        if (mBindStatus == 1) {
            mEmailLayout.setVisibility(View.GONE);
            mPhoneLayout.setVisibility(View.VISIBLE);
            mMergeAccount.setVisibility(View.VISIBLE);
            
            mPayPhoneStr = DataManager.getInstance().getTokenEntity().getUser().getPhone();
            mPhoneText.setText(mPayPhoneStr);
        } else  if (mBindStatus == 2) {
            mEmailLayout.setVisibility(View.VISIBLE);
            mPhoneLayout.setVisibility(View.GONE);
            mMergeAccount.setVisibility(View.GONE);
            
            mEmailStr = DataManager.getInstance().getTokenEntity().getUser().getEmail();
            mEmailText.setText(mEmailStr);
            
        } else if (mBindStatus == 3) {
            mEmailLayout.setVisibility(View.VISIBLE);
            mPhoneLayout.setVisibility(View.VISIBLE);
            mMergeAccount.setVisibility(View.GONE);
            
            mEmailStr = DataManager.getInstance().getTokenEntity().getUser().getEmail();
            mEmailText.setText(mEmailStr);
            
            mPayPhoneStr = DataManager.getInstance().getTokenEntity().getUser().getPhone();
            mPhoneText.setText(mPayPhoneStr);
        }
        
        // When Helper.isNetChange returns false, Helper shows its shared free-traffic dialog on
        // this activity.
        if (!Helper.isNetChange(AccountSetActivity.this)) {
            Helper.showFreeDialog(AccountSetActivity.this);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Analytics session calls are wrapped in try/catch so an error there cannot break the
            // lifecycle callback.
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
         
        // The dialog Helper shares between screens is closed on pause so it does not stay attached
        // to this activity after it leaves the foreground.
        if (Helper.getFreeFlowStatusDialog() != null) {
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
        // Closed again here in case a logout was still running when the activity was destroyed.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog.cancel();
        }
        
        // Drawables under the root view are released before the garbage collector is asked to run.
        Helper.unbindDrawables(findViewById(R.id.accountset_activity_view));
        
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // After the activity is finished, the exit animation and any next screen are chosen from
        // mStatus. For example, "mvcollection" reopens MvCollectionActivity with a slide-up exit,
        // and "more" only slides left without starting anything.
        super.onBackPressed();
        this.finish();
        if (mStatus != null && "more".equals(mStatus)) {
            overridePendingTransition(0, R.anim.push_left_out);
        } else if ("mvcollection".equals(mStatus)) {
            Intent intent = new Intent(this, MvCollectionActivity.class);
            startActivity(intent);
            overridePendingTransition(0, R.anim.push_up_out);
        } else if ("ylistcollection".equals(mStatus)) {
            Intent intent = new Intent(this, YlistCollectionActivity.class);
            startActivity(intent);
            overridePendingTransition(0, R.anim.push_up_out);
        } else if ("myyuelist".equals(mStatus)) {
            Intent intent = new Intent(this, MyYueListActivity.class);
            startActivity(intent);
            overridePendingTransition(0, R.anim.push_up_out);
        } else if ("register".equals(mStatus)) {
            Intent intent = new Intent(this, MoreActivity.class);
            startActivity(intent);
            overridePendingTransition(0, R.anim.push_left_out);
        } else {
            overridePendingTransition(0, R.anim.push_up_out);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = true;
        // Only the first back event runs onBackPressed, and repeats from a held key are consumed
        // without action. Home and menu are also consumed, and every other key returns false so it
        // is not claimed here.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            consume = true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_MENU) {
            consume = true;

        } else {
            consume = false;
        }
        return consume;
    }
    
    /*
     * 点击事件监听 
     */
    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // Buttons are told apart by comparing the clicked view with the fields bound in
            // initView.
            if (v.equals(titleReturn)) {
                onBackPressed();
            } else if (v.equals(mBackLoginBtn)) {
                /*
                 * 退出登录 
                 */
                if (!mLoadingDialog.isShowing()) {
                    mLoadingDialog.show();
                }
                
                // A new task is made for every click, because an AsyncTask instance can be
                // executed only once.
                new LogOutTask().start();

            } else if (v.equals(mResetPsw)) {
                
                
                /*
                 * 修改密码 
                 */
                Intent mIntent = new Intent();
                // Opens the password screen with a slide-in from the left; this activity stays
                // underneath, and onStart refreshes the rows on return.
                mIntent.setClass(AccountSetActivity.this, AccountUpdatePswActivity.class);
                startActivity(mIntent);
                overridePendingTransition(R.anim.push_left_in, 0);
            } else if (v.equals(mMergeAccount)) {
                /*
                 * 合并帐号 
                 */
                Intent mIntent = new Intent();
                // The merge button is only visible for bind status 1, so this path opens only for
                // phone-bound accounts.
                mIntent.setClass(AccountSetActivity.this, AccountMergeActivity.class);
                startActivity(mIntent);
                overridePendingTransition(R.anim.push_left_in, 0);
                
            }
        }
    }
}
