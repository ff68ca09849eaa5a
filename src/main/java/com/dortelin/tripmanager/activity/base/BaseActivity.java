/*
 * Base activity with shared plumbing for screens: progress dialog helpers, background HTTP calls
 * that all report through one overridable onResponse(what, result), and wiring for pull-to-refresh
 * XRecyclerView lists with paging and an empty view whose reload button spins an icon. Requests
 * run on ThreadManager's pool, and their HttpResult is posted back to the UI thread with the
 * caller's what code so subclasses can tell the replies apart. Paging state lives in page:
 * onRefresh resets it and onLoadMore increments it, then each calls requestData, which in this
 * class only starts the spinner.
 */
package com.dortelin.tripmanager.activity.base;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.center.LoginActivity;
import com.dortelin.tripmanager.adapter.recycler.LoadingAdapter;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.http.request.HttpRequest;
import com.dortelin.tripmanager.manager.ThreadManager;
import com.dortelin.tripmanager.utils.SPUtils;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.MyItemDecoration;
import com.dortelin.tripmanager.views.SystemBarTintManager;
import com.dortelin.tripmanager.views.dialog.MyAlertDialog;
import com.dortelin.tripmanager.views.dialog.MyProgressDialog;

import java.io.File;
import java.util.HashMap;

/**
 * 活动基类
 */
public class BaseActivity extends AppCompatActivity implements XRecyclerView.LoadingListener, View.OnClickListener {

    private MyProgressDialog progressDialog;
    /**
     * Shared, mutable request map open to subclasses; postData may add a "size" entry to whatever
     * map it is given, including this one.
     */
    public HashMap<String, String> params = new HashMap<>();

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    /**
     * Zero-based page index; onRefresh sets it to 0 and each onLoadMore adds one, so two
     * load-mores after a refresh give 2.
     */
    private int page = 0;
    private ObjectAnimator objectAnimator;
    private HttpRequest request;
    public SPUtils spUtils;
    /**
     * Set only by initRecyclerView when the layout has an ll_empty view; until then requestData
     * and the reload click skip the spinner.
     */
    private ImageView ivReload;
    private MyAlertDialog kickDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spUtils = SPUtils.getInstance(this);
    }

    /**
     * All three show variants create the dialog once and reuse it, and they post setState to the
     * UI thread through runOnUiThread.
     */
    public void showProgressDialog(){
        if(progressDialog == null){
            progressDialog = new MyProgressDialog(this);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setState(MyProgressDialog.STATE_PROGRESSING);
            }
        });

    }

    public void showProgressDialog(final String text){
        if(progressDialog == null){
            progressDialog = new MyProgressDialog(this);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setState(MyProgressDialog.STATE_PROGRESSING, text);
            }
        });
    }

    public void showProgressDialog(final String text, boolean cancelable){
        if(progressDialog == null){
            progressDialog = new MyProgressDialog(this);
        }
        // Unlike the text-only variant, the cancelable flag is set straight away on the calling
        // thread before the state is posted, and it stays on the reused dialog for later calls.
        progressDialog.setCancelable(cancelable);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setState(MyProgressDialog.STATE_PROGRESSING, text);
            }
        });
    }

    /**
     * The null check runs inside the posted task, so a call made before any show, or after
     * onDestroy cleared the dialog, does nothing.
     */
    public void dismissDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }
        });

    }

    /**
     * getData, getHtml, postData and uploadFile share one lazily created HttpRequest. Each runs
     * the blocking call on ThreadManager's pool and posts the HttpResult back through
     * Utils.runOnUIThread to onResponse with the caller's what code, so several requests can be in
     * flight at once.
     */
    public void getData(final String url, final HashMap<String, String> params, final int what){
        if(request == null){
            request = new HttpRequest();
        }
        ThreadManager.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final HttpResult result = request.getDataFromServer(url, params);
                Utils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onResponse(what, result);
                    }
                });
            }
        });
    }

    public void getHtml(final String url, final HashMap<String, String> params, final int what){
        if(request == null){
            request = new HttpRequest();
        }
        ThreadManager.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final HttpResult result = request.getHtmlFromServer(url, params);
                Utils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onResponse(what, result);
                    }
                });
            }
        });
    }

    public void postData(final String url, final HashMap<String, String> params, final int what){
        if(request == null){
            request = new HttpRequest();
        }
        // A paged request with no explicit size gets size 20. This changes the caller's own map,
        // so with the shared params field the entry remains for later calls.
        if(params != null && params.containsKey("page") && !params.containsKey("size")){
            params.put("size", "20");
        }
        ThreadManager.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final HttpResult result = request.postDataToServer(url, params);
                Utils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onResponse(what, result);
                    }
                });
            }
        });
    }

    public void uploadFile(final String url, final HashMap<String, String> params, final File file, final int what){
        if(request == null){
            request = new HttpRequest();
        }
        ThreadManager.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final HttpResult result = request.uploadFileToServer(url, params, file);
                Utils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onResponse(what, result);
                    }
                });
            }
        });
    }

    /**
     * The rotation animator (0 to 360 degrees every 1500 ms, repeating forever) is built once and
     * restarted on each call; onResponse cancels it.
     */
    public void requestData(){
        if(ivReload != null){
            if(objectAnimator == null){
                objectAnimator = ObjectAnimator.ofFloat(ivReload, "rotation", 0, 360);
                objectAnimator.setDuration(1500);
                objectAnimator.setRepeatCount(Animation.INFINITE);
            }
            objectAnimator.start();
        }
    }

    /**
     * Subclasses that override this need to call super to keep the 1014 handling and the spinner
     * stop; a null result leaves the spinner running.
     */
    public void onResponse(int what, HttpResult httpResult){
        if(httpResult != null){
            if(!httpResult.status && httpResult.code == 1014){//code为1014时清除本地数据并跳转登录
                spUtils.clear();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }else if(objectAnimator != null){
                objectAnimator.cancel();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imb_back:
                finish();
                break;
            // The reload click starts the spinner at once and calls refresh 1500 ms later, one
            // full turn of the spin. The view with id recyclerview has to be an XRecyclerView, or
            // the cast throws.
            case R.id.tv_reload:
                final View view = findViewById(R.id.recyclerview);
                if(view != null){
                    if(ivReload != null){
                        if(objectAnimator == null){
                            objectAnimator = ObjectAnimator.ofFloat(ivReload, "rotation", 0, 360);
                            objectAnimator.setDuration(1500);
                            objectAnimator.setRepeatCount(Animation.INFINITE);
                        }
                        objectAnimator.start();
                    }
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            XRecyclerView xRecyclerView = (XRecyclerView) view;
                            xRecyclerView.refresh();
                        }
                    }, 1500);
                }
                break;
        }
    }

    /**
     * Sets this activity as the loading listener, so pull-to-refresh and load-more reach onRefresh
     * and onLoadMore, and installs a LoadingAdapter as the first adapter. When the layout has
     * ll_empty, that view becomes the empty view and its tv_reload click goes to onClick.
     */
    public void initRecyclerView(XRecyclerView xRecyclerView, RecyclerView.LayoutManager layoutManager, int dividerHeight){
        xRecyclerView.setLoadingMoreEnabled(true);
        xRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallPulse);
        xRecyclerView.setLoadingListener(this);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setHasFixedSize(true);
        xRecyclerView.setRefreshProgressStyle(ProgressStyle.BallClipRotatePulse);
        xRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.SquareSpin);
        xRecyclerView.addItemDecoration(new MyItemDecoration(dividerHeight));
        xRecyclerView.setAdapter(new LoadingAdapter());
        View emptyView = findViewById(R.id.ll_empty);
        if(emptyView != null){
            ivReload = (ImageView) emptyView.findViewById(R.id.iv_reload);
            emptyView.findViewById(R.id.tv_reload).setOnClickListener(this);
            xRecyclerView.setEmptyView(emptyView);
        }
    }

    /**
     * Both initAction overloads need the layout to contain the view id; otherwise findViewById
     * returns null and the call throws.
     */
    public void initAction(String action){
        TextView tvAction = (TextView) findViewById(R.id.tv_action);
        tvAction.setText(action);
        tvAction.setVisibility(View.VISIBLE);
    }

    public void initAction(int drawableRes){
        ImageButton imbAction = (ImageButton) findViewById(R.id.imb_action);
        imbAction.setVisibility(View.VISIBLE);
        imbAction.setImageResource(drawableRes);
    }

    /**
     * Pull-to-refresh starts again from page 0, while onLoadMore below moves one page forward
     * before requesting.
     */
    @Override
    public void onRefresh() {
        page = 0;
        requestData();
    }

    @Override
    public void onLoadMore() {
        page++;
        requestData();
    }

    /**
     * Sets tv_title from getMyTitle only when the layout has that view; getMyTitle returns an
     * empty string unless a subclass overrides it.
     */
    public void initViews(){
        if(findViewById(R.id.tv_title) != null){
            TextView tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTitle.setText(getMyTitle());
        }
    }

    public String getMyTitle(){
        return "";
    }

    public void postFinish(){
        finish();
    }

    /**
     * The dialog is dismissed and dropped before the window goes away, so a dismissDialog posted
     * afterwards finds null and does nothing. A spinner still turning is stopped.
     */
    @Override
    protected void onDestroy() {
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        if(objectAnimator != null){
            objectAnimator.cancel();
        }
        super.onDestroy();
    }

    //系统状态栏染色
    public void sink(){
        // Same window setup as MainActivity.sink; requestFeature is only accepted before content
        // is added, so it has to be called before setContentView.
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
     * Inflated with no parent, so the root layout params in resId are not applied until the view
     * is added to a parent.
     */
    public View inflate(int resId){
        return View.inflate(this, resId, null);
    }

    /**
     * A true status gives the sel_button background and turns on clicking; false gives
     * shape_disable and turns off both clickable and enabled.
     */
    public void setButtonStatus(Button button, boolean status){
        button.setBackgroundResource(status ? R.drawable.sel_button : R.drawable.shape_disable);
        button.setClickable(status);
        button.setEnabled(status);
    }
}
