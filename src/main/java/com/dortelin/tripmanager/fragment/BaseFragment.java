/*
 * Serves as the base for list fragments. It runs HTTP GET or POST calls on a shared thread pool
 * and hands each result back on the UI thread to onResponse, tagged with the caller's integer
 * code. Subclasses override requestData to build a request and onResponse to consume it, and the
 * base onResponse must still run because it handles code 1014 and stops the reload spinner.
 * initRecyclerView wires an XRecyclerView so pull-to-refresh resets the page counter to 0 and
 * load-more increments it, each then calling requestData. One progress dialog is created lazily
 * and reused by every show and dismiss method.
 */
package com.dortelin.tripmanager.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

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
import com.dortelin.tripmanager.views.dialog.MyProgressDialog;

import java.util.HashMap;

public class BaseFragment extends Fragment implements XRecyclerView.LoadingListener, View.OnClickListener {
    /**
     * Zero-based page index: 0 after a refresh and raised by one on each load-more; subclasses
     * read it through getPage to build requests and to choose between replacing and adding rows.
     */
    private int page;
    /**
     * Spins ivReload while a request is pending; it is created once on first use and cancelled by
     * onResponse.
     */
    private ObjectAnimator objectAnimator;
    private ImageView ivReload;
    private MyProgressDialog progressDialog;
    public View rootView;
    /**
     * Created on the first getData or postData call, then shared by every later request from this
     * fragment.
     */
    private HttpRequest request;
    private SPUtils spUtils;

    public SPUtils getSpUtils() {
        if (spUtils == null) {
            spUtils = SPUtils.getInstance(getContext());
        }
        return spUtils;
    }

    public void showProgressDialog() {
        // Every dialog method shares this one instance and changes only its state, so a progress
        // view can later become the error or success view without a new dialog.
        if (progressDialog == null) progressDialog = new MyProgressDialog(getActivity());
        progressDialog.setCancelable(true);
        progressDialog.setState(MyProgressDialog.STATE_PROGRESSING);
    }

    public void showProgressDialog(boolean iscancel) {
        if (progressDialog == null) progressDialog = new MyProgressDialog(getActivity());
        progressDialog.setCancelable(iscancel);
        progressDialog.setState(MyProgressDialog.STATE_PROGRESSING);
    }

    public void dismissDialog() {
        // Posted to the UI thread so it may be called from any thread; it does nothing if no
        // dialog was ever created.
        Utils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Unlike the other progress variants, this leaves the cancelable flag as an earlier call set
     * it.
     */
    public void showProgressDialog(String text) {
        if (progressDialog == null) progressDialog = new MyProgressDialog(getActivity());
        progressDialog.setState(MyProgressDialog.STATE_PROGRESSING, text);
    }

    public void showErrDialog() {
        if (progressDialog == null) progressDialog = new MyProgressDialog(getActivity());
        progressDialog.setState(MyProgressDialog.STATE_ERR);
    }

    public void showErrDialog(String txt) {
        if (progressDialog == null) progressDialog = new MyProgressDialog(getActivity());
        progressDialog.setState(MyProgressDialog.STATE_ERR, txt);
    }

    public void showSuccessDialog() {
        if (progressDialog == null) progressDialog = new MyProgressDialog(getActivity());
        progressDialog.setState(MyProgressDialog.STATE_SUCCESS);
    }

    public void showSuccessDialog(String txt) {
        if (progressDialog == null) progressDialog = new MyProgressDialog(getActivity());
        progressDialog.setState(MyProgressDialog.STATE_SUCCESS, txt);
    }

    /**
     * The request runs on a pool thread, and its result is passed to onResponse on the UI thread
     * with the same what code, so one fragment can tell several requests apart.
     */
    public void getData(final String url, final HashMap<String, String> params, final int what) {
        if (request == null) {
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

    public void postData(final String url, final HashMap<String, String> params, final int what) {
        if (request == null) {
            request = new HttpRequest();
        }
        // Paged requests get a default page size
        if (params != null)
            if (params.containsKey("page") && !params.containsKey("size")) {
                // Writes into the caller's map. For example, {page=2, token=t} is sent as {page=2,
                // token=t, size=20}, while a map that already has size keeps its own value.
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

    /**
     * Subclasses call this first. On any response other than a failed 1014 it cancels the reload
     * spinner; on 1014 the spinner is left untouched.
     */
    public void onResponse(int what, HttpResult data) {
        // Error code 1014 clears stored data and sends the user back to login
        if (!data.status && data.code == 1014) {
            SPUtils.getInstance(getContext()).clear();
            startActivity(new Intent(getActivity(), LoginActivity.class));
            // Finishing the host activity does not stop the caller: any subclass code after
            // super.onResponse still runs once this returns.
            getActivity().finish();
        } else {
            if (objectAnimator != null) {
                objectAnimator.cancel();
            }
        }
    }

    /**
     * rootView must already be set, or no empty view or reload control is attached. The
     * LoadingAdapter stays until the subclass's fillData installs its own adapter.
     */
    public void initRecyclerView(XRecyclerView xRecyclerView, RecyclerView.LayoutManager layoutManager, int height) {
        xRecyclerView.setLoadingMoreEnabled(true);
        xRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallPulse);
        xRecyclerView.setLoadingListener(this);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setHasFixedSize(true);
        xRecyclerView.setRefreshProgressStyle(ProgressStyle.BallClipRotatePulse);
        // This second load-more style call comes after the BallPulse one above, so SquareSpin is
        // the style applied last.
        xRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.SquareSpin);
        xRecyclerView.addItemDecoration(new MyItemDecoration(height));
        xRecyclerView.setAdapter(new LoadingAdapter());
        if (null != rootView) {
            View mEmptyView = rootView.findViewById(R.id.ll_empty);
            if (mEmptyView != null) {
                xRecyclerView.setEmptyView(mEmptyView);
                // Reload taps come back to this fragment's onClick.
                mEmptyView.findViewById(R.id.tv_reload).setOnClickListener(this);
                ivReload = (ImageView) mEmptyView.findViewById(R.id.iv_reload);
            }
        }
    }

    /**
     * The base version only starts the spinner; subclasses override it to send their request and
     * call super when they want the spinner to run.
     */
    public void requestData() {
        if (ivReload != null) {
            if (objectAnimator == null) {
                // One full turn every 1500 ms, repeating until onResponse cancels it.
                objectAnimator = ObjectAnimator.ofFloat(ivReload, "rotation", 0f, 360f);
                objectAnimator.setDuration(1500);
                objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            }
            objectAnimator.start();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 0, which subclasses use to replace the rows rather
        // than add to them.
        page = 0;
        requestData();
    }

    @Override
    public void onLoadMore() {
        // Load-more asks for the next page, so getPage is non-zero when the reply is filled in.
        page++;
        requestData();
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public View inflate(int id) {
        // Inflated without a parent, so the layout root's own layout params are not applied.
        return View.inflate(getContext(), id, null);
    }

    /**
     * Background, clickability and enabled state change together so the button's look matches
     * whether it responds.
     */
    public void setButtonStatus(Button button, boolean status) {
        button.setBackgroundResource(status ? R.drawable.sel_button : R.drawable.shape_disable);
        button.setClickable(status);
        button.setEnabled(status);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_reload:
                if (rootView != null) {
                    // The cast below assumes the view with id recyclerview is an XRecyclerView.
                    final View view = rootView.findViewById(R.id.recyclerview);
                    if (view != null) {
                        if (ivReload != null) {
                            if (objectAnimator == null) {
                                objectAnimator = ObjectAnimator.ofFloat(ivReload, "rotation", 0f, 360f);
                                objectAnimator.setDuration(1500);
                                objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                            }
                            objectAnimator.start();
                        }
                        // The refresh waits 1500 ms, the length of one spinner turn, before
                        // calling the list's refresh.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                XRecyclerView xRecyclerView = (XRecyclerView) view;
                                xRecyclerView.refresh();
                            }
                        }, 1500);
                    }
                }
                break;
        }
    }
}
