/*
 * Hosts the app's four main tabs, each backed by an activity whose class name comes from a string
 * array, and starts the app-wide services when created: an update check, the push service and a
 * chat connection listener. The update check calls back into onResponse, which offers a dialog
 * that queues a download through DownloadManager and keeps its id. One broadcast receiver handles
 * both tab-switch broadcasts and download-complete events. When the kept download finishes, the
 * APK's package name and signatures are compared with the installed app's before the installer is
 * launched. A disconnect with code 206 shows a blocking dialog that clears stored preferences and
 * opens login.
 */
package com.dortelin.tripmanager.activity;

import android.app.DownloadManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.EaseConstant;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.center.LoginActivity;
import com.dortelin.tripmanager.service.ConnectionService;
import com.dortelin.tripmanager.utils.AndroidBug54971Workaround;
import com.dortelin.tripmanager.utils.BroadcastUtils;
import com.dortelin.tripmanager.utils.CheckUpdateUtils;
import com.dortelin.tripmanager.utils.DrawableUtils;
import com.dortelin.tripmanager.utils.SPUtils;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.SystemBarTintManager;
import com.dortelin.tripmanager.views.dialog.MyAlertDialog;

import java.util.Arrays;

/**
 * 主页面
 */
public class MainActivity extends TabActivity implements CheckUpdateUtils.CheckUpdateCallback {

    /**
     * Kept as a field so MyReceiver can switch tabs when a tab-switch broadcast arrives.
     */
    private TabHost tabHost;
    //版本信息更新
    private CheckUpdateUtils checkUpdateUtils;
    /**
     * Id returned by DownloadManager.enqueue; it stays 0 until a download is started, and it is
     * compared with the id in every download-complete broadcast so that other downloads are
     * ignored.
     */
    private long myDownloadReference;
    private MyReceiver receiver;
    /**
     * Built on the first positive update response and reused on later ones, so its positive-button
     * listener keeps the msg captured from that first response.
     */
    private MyAlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above sink() calls requestFeature, which the framework only accepts before
        // content is added, so it has to run before setContentView.
        sink();
        setContentView(R.layout.activity_main);
        // Called after setContentView so that the content view exists when it is handed over.
        AndroidBug54971Workaround.assistActivity(findViewById(android.R.id.content));
        initTabs();

        initReceiver();

        // This activity is the update callback, so the result of checkForUpdate arrives in
        // onResponse below.
        checkUpdateUtils = new CheckUpdateUtils(this);

        checkUpdateUtils.checkForUpdate();

        // Push: 以apikey的方式登录
        PushManager.startWork(getApplicationContext(),
                PushConstants.LOGIN_TYPE_API_KEY,
                "YOUR_BAIDU_PUSH_API_KEY");

        // Only disconnects with code 206 are acted on; see connectionListener.
        EMClient.getInstance().addConnectionListener(connectionListener);
        startService(new Intent(this, ConnectionService.class));
    }

    private void initTabs(){
        tabHost = getTabHost();
        tabHost.getTabWidget().setDividerDrawable(new ColorDrawable(Color.TRANSPARENT));
        // mainTabs and main_class are read as parallel arrays, and the same i indexes both
        // four-entry icon arrays, so mainTabs must have at most four entries or the icon lookup
        // goes out of bounds.
        String[] mainTabs = getResources().getStringArray(R.array.main_tabs);
        int[] icTabsNormal = new int[]{R.drawable.ic_tab_tourism_nor, R.drawable.ic_tab_mall_nor, R.drawable.ic_tab_msg_nor, R.drawable.ic_tab_center_nor};
        int[] icTabsSelect = new int[]{R.drawable.ic_tab_tourism_sel, R.drawable.ic_tab_mall_sel, R.drawable.ic_tab_msg_sel, R.drawable.ic_tab_center_sel};
        String[] clazz = getResources().getStringArray(R.array.main_class);
        for (int i = 0; i < mainTabs.length; i++) {
            // Each tab's content is an activity started by its class name from main_class; the tab
            // tag is the index as a string, e.g. "2".
            Intent intent = new Intent().setClassName(this, clazz[i]);
            // Only the third tab (index 2) gets these fixed chat extras before its activity
            // starts.
            if(i == 2){
                intent.putExtra("userId", "lz0");
                intent.putExtra("chatType", EaseConstant.CHATTYPE_SINGLE);
            }
            View view = Utils.inflate(R.layout.item_tab);
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(mainTabs[i]);
            // The selector shows the _sel drawable while the tab indicator is selected and the
            // _nor drawable otherwise.
            iv.setImageDrawable(DrawableUtils.getSelector(android.R.attr.state_selected, icTabsNormal[i], icTabsSelect[i]));
            TabHost.TabSpec spec = tabHost.newTabSpec(String.valueOf(i)).setIndicator(view).setContent(intent);
            tabHost.addTab(spec);
        }
        tabHost.setCurrentTab(0);
    }

    private void initReceiver(){
        receiver = new MyReceiver();
        // One receiver instance serves two filters, the app's tab-switch action with the default
        // category and DownloadManager's completion broadcast; onReceive tells them apart by
        // action.
        IntentFilter filterTabSwitch = new IntentFilter(BroadcastUtils.ACTION_SWITCH);
        filterTabSwitch.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(receiver, filterTabSwitch);

        IntentFilter filterDownload = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(receiver, filterDownload);
    }

    @Override
    protected void onDestroy() {
        // The null check and reset mean unregisterReceiver is only called for a receiver that is
        // still registered, since unregistering one twice throws IllegalArgumentException.
        if(receiver != null){
            unregisterReceiver(receiver);
            receiver = null;
        }
        EMClient.getInstance().removeConnectionListener(connectionListener);
        super.onDestroy();
    }

    /**
     * Called by CheckUpdateUtils; when status is true, msg is used as the APK download URL, and
     * when status is false nothing happens.
     */
    @Override
    public void onResponse(boolean status, final String msg) {
        //status为true时提示用户是否下载最新版本
        if(status){
            if(alertDialog == null){
                alertDialog = new MyAlertDialog(this);
                alertDialog.setTitle("提示");
                alertDialog.setMessage("检测到版本更新，是否去下载最新版本？");
                alertDialog.setNegativeButton("不要");
                alertDialog.setPositiveButton("好的", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        // The download's notification stays visible after it completes, and the id
                        // from enqueue is stored for MyReceiver to match when the completion
                        // broadcast arrives.
                        DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
                        String apkUrl = msg;
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/mydownload/freest.apk");
                        request.setTitle("最自游");
                        request.setDescription("正在更新版本");
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        myDownloadReference = downloadManager.enqueue(request);
                        Utils.showToast("开始下载最新版本", Toast.LENGTH_SHORT);
                    }
                });
            }
            alertDialog.show();
        }
    }

    //系统状态栏染色
    public void sink(){
        // Only API 19 and above are changed. On 21 and above, content is laid out behind a
        // transparent status bar and a black navigation bar. On 19 and 20 setStatusBarColor does
        // not exist, so the translucent-status flag and SystemBarTintManager are used instead.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            Window window = getWindow();
            //先清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            //内容延伸到状态栏和导航栏下方
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION );
            // 再添加透明效果
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //最后将状态栏设置成透明颜色
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.BLACK);
        } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            getWindow().setAttributes(winParams);
            // 创建状态栏的管理实例
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 激活状态栏
            tintManager.setStatusBarTintEnabled(true);
            // 激活导航栏
            tintManager.setNavigationBarTintEnabled(true);
            // 设置一个颜色给系统栏
            tintManager.setStatusBarTintResource(0);
        }
    }

    /**
     * Starts the system package installer only when DownloadManager has a URI for the id and the
     * file at the download's local path passes hasOwnSignature; otherwise it only logs an error.
     */
    private void installApk(long downloadApkId) {
        DownloadManager dManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        Intent install = new Intent(Intent.ACTION_VIEW);
        Uri downloadFileUri = dManager.getUriForDownloadedFile(downloadApkId);

        if (downloadFileUri != null && hasOwnSignature(getDownloadedPath(dManager, downloadApkId))) {
            Log.d("DownloadManager", downloadFileUri.toString());
            install.setDataAndType(downloadFileUri,
                    "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        } else {
            Log.e("DownloadManager", "download error");
        }
    }

    /**
     * Looks up the download row by id and turns its COLUMN_LOCAL_URI string into a file path. It
     * returns null when there is no cursor, no row or no local URI, and the finally block closes
     * the cursor on every return path.
     */
    private String getDownloadedPath(DownloadManager dManager, long downloadApkId) {
        Cursor cursor = dManager.query(new DownloadManager.Query().setFilterById(downloadApkId));
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (localUri != null) {
                    return Uri.parse(localUri).getPath();
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Gives true only when the archive can be parsed, declares this app's own package name,
     * carries at least one signature, and its signature array equals the installed app's in both
     * order and content. A null path or a NameNotFoundException gives false.
     */
    private boolean hasOwnSignature(String apkPath) {
        if (apkPath == null) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo self = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, self.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private MyAlertDialog kickDialog;

    /**
     * The dialog work is posted with runOnUiThread because views may only be touched on the main
     * thread.
     */
    private EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(int errorCode) {
            // 206: 账号已在其他设备登录
            if(errorCode == EMError.USER_LOGIN_ANOTHER_DEVICE){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Built once and reused. Because it cannot be cancelled, the only way out
                        // is its button, which clears preferences and opens LoginActivity.
                        if(kickDialog == null){
                            kickDialog = new MyAlertDialog(MainActivity.this);
                            kickDialog.setTitle("下线通知");
                            kickDialog.setMessage("同一账号已在其他设备登录");
                            kickDialog.setCancelable(false);
                            kickDialog.setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    kickDialog.dismiss();
                                    SPUtils.getInstance(MainActivity.this).clear();
                                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                }
                            });
                        }
                        kickDialog.show();
                    }
                });
            }
        }
    };

    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the default when the intent carries no download id, as with tab-switch
            // broadcasts, so such intents never match a stored enqueue id.
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (BroadcastUtils.ACTION_SWITCH.equals(intent.getAction())) {
                // An index of -1 closes the activity and ends the process; any other value selects
                // that tab, and a missing extra selects tab 0.
                int index = intent.getIntExtra("index", 0);
                if(index == -1){
                    MainActivity.this.finish();
                    System.exit(0);
                }else{
                    tabHost.setCurrentTab(index);
                }
            } else if (myDownloadReference == completeDownloadId) {
                installApk(myDownloadReference);
            }
        }
    }
}
