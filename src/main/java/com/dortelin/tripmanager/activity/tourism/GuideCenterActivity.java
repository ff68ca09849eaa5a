/*
 * Shows one guide's profile in a header above a paged list of comments about that guide, with both
 * loaded from the server. onCreate makes an XRecyclerView the whole content view, and initViews
 * adds the profile header and starts loading through the recycler's refresh. requestData sends a
 * detail request tagged INFO only for page 0, and always sends a comment request tagged COMMENT
 * for the current page. onResponse uses the tag to route each reply to one of the two fillData
 * overloads. guideBean is filled by the INFO reply and is read later by the phone dialog.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.adapter.recycler.SpotCommentAdapter;
import com.dortelin.tripmanager.bean.GuideBean;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.bean.SpotCommentBean;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解说中心
 */

public class GuideCenterActivity extends BaseActivity {

    private XRecyclerView xRecyclerView;
    /**
     * Request tags given to postData and received back as `what` in onResponse to tell the two
     * replies apart.
     */
    private static final int INFO = 0;
    private static final int COMMENT = 1;
    /**
     * Stays null until the first successful INFO reply parses; the phone dialog's items read its
     * mobile at click time.
     */
    private GuideBean guideBean;

    private ImageView ivAvatar;
    private TextView tvMobile;
    private TextView tvBirthday;
    private TextView tvName;
    private TextView tvResidence;

    private TextView tvNickname;
    private TextView tvIntro;

    private LinearLayout llInfo;
    private TextView tvCommentCount;

    private AlertDialog.Builder builder;
    private AlertDialog mobileDialog;

    /**
     * Taken from the "id" intent extra and sent with both the detail and the comment requests.
     */
    private String guideId;

    /**
     * Created on the first comment reply; every later reply goes through refresh instead.
     */
    private SpotCommentAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sink();
        xRecyclerView = new XRecyclerView(this);
        xRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(xRecyclerView);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Assumes the launching intent carries extras with an "id" entry.
        guideId = getIntent().getExtras().getString("id");
        initRecyclerView(xRecyclerView, new LinearLayoutManager(this), 1);
        View headerView = inflate(R.layout.layout_guide_personal_info);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        xRecyclerView.addHeaderView(headerView);
        // header
        tvMobile = headerView.findViewById(R.id.tv_mobile);
        tvBirthday = headerView.findViewById(R.id.tv_birthday);
        tvName = headerView.findViewById(R.id.tv_name);
        tvResidence = headerView.findViewById(R.id.tv_residence);
        tvNickname = headerView.findViewById(R.id.tv_username);
        tvIntro = headerView.findViewById(R.id.tv_intro);
        ivAvatar = headerView.findViewById(R.id.iv_avatar);
        llInfo = headerView.findViewById(R.id.ll_info);
        tvCommentCount = headerView.findViewById(R.id.tv_comment_count);
        // The info block is fixed to a third of the display height, e.g. a 1920 px tall display
        // gives 640 px.
        int height = Utils.getDisplay().getHeight() / 3;
        llInfo.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        // listener
        tvMobile.setOnClickListener(this);
        xRecyclerView.refresh();
    }

    @Override
    public void requestData() {
        // Profile details are fetched only with the first page, so loading more pages requests
        // only comments.
        if (getPage() == 0) {
            HashMap<String, String> detailParam = new HashMap<>();
            detailParam.put("id", guideId);
            detailParam.put("token", spUtils.getVal("token", ""));
            postData(getString(R.string.guide_detail), detailParam, INFO);
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", guideId);
        hashMap.put("token", spUtils.getVal("token", ""));
        hashMap.put("page", String.valueOf(getPage()));
        postData(getString(R.string.guide_comment_list), hashMap, COMMENT);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case INFO:
                // Both loading indicators end here whether or not the detail request succeeded.
                xRecyclerView.refreshComplete();
                xRecyclerView.loadMoreComplete();
                if (httpResult.status) {
                    try {
                        JSONObject object = new JSONObject(httpResult.data);
                        guideBean = GuideBean.getBean(object);
                        fillData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                }
                break;
            case COMMENT:
                // Pages after the first send only this request, so its reply ends the load-more.
                xRecyclerView.loadMoreComplete();
                if (httpResult.status) {
                    try {
                        // Each object in the reply's "content" array becomes one SpotCommentBean,
                        // kept in server order; a failed comment reply is ignored without a
                        // message.
                        JSONObject object = new JSONObject(httpResult.data);
                        JSONArray array = object.optJSONArray("content");
                        List<SpotCommentBean> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(SpotCommentBean.getBean(array.optJSONObject(i)));
                        }
                        fillData(list);
                        // totalElements counts all the guide's comments, not just this page.
                        tvCommentCount.setText("已经有" + object.optInt("totalElements") + "点评");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void fillData() {
        ImageLoader.getInstance().displayImage(guideBean.face, ivAvatar);
        tvNickname.setText(guideBean.realname);
        tvName.setText(guideBean.realname);
        tvBirthday.setText(guideBean.birthday);
        tvIntro.setText(guideBean.note);
        tvMobile.setText(guideBean.mobile);
        tvResidence.setText("");
        // The year is taken as the text before the first "-", e.g. "1985-06-01" gives 1985, which
        // Utils.getAge turns into the age text; any parse failure is swallowed and no age is
        // shown.
        String birthday = guideBean.birthday;
        if (!TextUtils.isEmpty(birthday)) {
            try {
                int birthYear = Integer.parseInt(birthday.split("-")[0]);
                String age = Utils.getAge(birthYear) + "岁";
                tvResidence.setText(age + " / ");
            } catch (Exception e) {
            }
        }
        // Appended after the age, giving e.g. "30岁 / 资深导游"; with no age it stands alone.
        tvResidence.append("资深导游");
    }

    private void fillData(List<SpotCommentBean> list) {
        if (adapter == null) {
            adapter = new SpotCommentAdapter(this, list);
            xRecyclerView.setAdapter(adapter);
        } else {
            // The flag is true for every page after the first.
            adapter.refresh(getPage() != 0, list);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_mobile:
                // The dialog is built once and reused; because its listener reads guideBean when
                // an item is tapped, it always uses the latest mobile number.
                if (mobileDialog == null) {
                    builder = new AlertDialog.Builder(this);
                    builder.setItems(new String[]{"复制电话号码", "直接拨打电话"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    Utils.copyText(guideBean.mobile);
                                    break;
                                case 1:
                                    Utils.callPhone(guideBean.mobile);
                                    break;
                            }
                        }
                    });
                    mobileDialog = builder.create();
                }
                mobileDialog.show();
                break;
            case R.id.tv_experience:
                // Opens ExperienceActivity with the same "id" extra this screen received.
                Intent intent = new Intent(this, ExperienceActivity.class);
                intent.putExtra("id", getIntent().getExtras().getString("id"));
                startActivity(intent);
                break;
        }
    }

}
