/*
 * Lets the user file a complaint about a tour guide for a plan city, with camera photos. A
 * complaint id is needed before anything is sent. It comes from the "complain_id" extra or, when
 * that is empty, from a GET_COMPLAIN_ID request to the complaint endpoint, whose reply sets
 * complainId. The same endpoint later takes the text with that id under the ISSUE tag, and each
 * photo is uploaded with it as tourComplainId. The plan city id is read from the "id" extra on
 * every request, and onResponse routes replies by tag.
 */
package com.dortelin.tripmanager.activity.center;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.kbeanie.imagechooser.exceptions.ChooserException;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.adapter.list.MyIssueImageAdapter;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideIssueActivity extends BaseActivity implements ImageChooserListener, MyIssueImageAdapter.IssueCallback {
    private ImageChooserManager imageChooserManager;
    private String cameraFilePath;
    private EditText etContent;
    private MyGridView gv;
    private List<Bitmap> bitmaps;
    private static final int ISSUE = 0x01;
    private static final int IMAGE = 0x00;
    private static final int GET_COMPLAIN_ID = 0x02;
    private MyIssueImageAdapter adapter;
    /**
     * Shared by commit and every photo upload, which both read it at send time, so they depend on
     * the id already being set from the extra or from the GET_COMPLAIN_ID reply.
     */
    private String complainId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue);
        if (savedInstanceState != null)
            cameraFilePath = savedInstanceState.getString("camera_file_path");
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_file_path", cameraFilePath);
    }

    @Override
    public void initViews() {
        super.initViews();
        etContent = (EditText) findViewById(R.id.et_content);
        gv = (MyGridView) findViewById(R.id.gv);
        bitmaps = new ArrayList<>();
        fillData();
        // Comes after fillData so the grid is ready whether or not an id has to be fetched; a null
        // or empty extra triggers the request.
        complainId = getIntent().getExtras().getString("complain_id");
        if (TextUtils.isEmpty(complainId)) {
            requestData();
        }
    }

    @Override
    public void requestData() {
        super.requestData();
        // Shows a progress dialog that the GET_COMPLAIN_ID branch of onResponse dismisses.
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", spUtils.getVal("token", ""));
        params.put("planCityId", getPlanCityId());
        // Sent without complaint text or id, unlike commit, which posts to the same URL with both.
        params.put("appName", "TOUR");
        postData(getString(R.string.tour_order_complain), params, GET_COMPLAIN_ID);
    }

    private void fillData() {
        // Run once from initViews with the empty list so the grid has an adapter before any photo
        // is chosen; later calls refresh it with the grown list.
        if (adapter == null) {
            adapter = new MyIssueImageAdapter(bitmaps, this);
            gv.setAdapter(adapter);
        } else {
            adapter.refresh(bitmaps);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_commit:
                commit();
                break;
        }
    }

    private void commit() {
        String content = etContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Utils.showToast("请填写投诉内容", Toast.LENGTH_SHORT);
        } else {
            showProgressDialog("提交数据");
            HashMap<String, String> params = new HashMap<>();
            params.put("token", spUtils.getVal("token", ""));
            params.put("complain", content);
            params.put("planCityId", getPlanCityId());
            // Sends the id obtained earlier, so the text and the uploaded photos carry the same
            // complaint id.
            params.put("id", complainId);
            params.put("appName", "TOUR");
            postData(getString(R.string.tour_order_complain), params, ISSUE);
        }
    }

    private String getPlanCityId() {
        // Reads the launching intent's "id" extra on each call; getExtras() has to be non-null.
        return getIntent().getExtras().getString("id");
    }

    private void takePicture() {
        // The manager is built once with the camera request code and reused for later photos,
        // keeping the same listener.
        if (imageChooserManager == null) {
            imageChooserManager = new ImageChooserManager(GuideIssueActivity.this, ChooserType.REQUEST_CAPTURE_PICTURE);
            imageChooserManager.setImageChooserListener(GuideIssueActivity.this);
        }
        try {
            cameraFilePath = imageChooserManager.choose();
        } catch (ChooserException e) {
            e.printStackTrace();
            Utils.showToast("无法打开相机", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        Utils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                File uploadFile = new File(chosenImage.getFileThumbnailSmall());
                // The small thumbnail is decoded for the grid and its file bytes are sent, so the
                // preview and the upload come from the same file.
                bitmaps.add(BitmapFactory.decodeFile(chosenImage.getFileThumbnailSmall()));
                fillData();
                showProgressDialog("上传图片");
                HashMap<String, String> params = new HashMap<>();
                // The bytes go through Utils.encode to fit the string-only params map; ext is
                // always jpg.
                params.put("image", Utils.encode(Utils.getBytes(uploadFile)));
                params.put("token", spUtils.getVal("token", ""));
                params.put("ext", "jpg");
                params.put("planCityId", getPlanCityId());
                params.put("tourComplainId", complainId);
                postData(getString(R.string.tour_upload_complain_image), params, IMAGE);
            }
        });
    }

    @Override
    public void onError(String s) {

    }

    @Override
    public void onImagesChosen(ChosenImages chosenImages) {

    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            // A photo reply only closes the dialog and shows the server message; the thumbnail is
            // kept whatever the status.
            case IMAGE:
                dismissDialog();
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                break;
            case ISSUE:
                dismissDialog();
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                // Closes only on success, and otherwise leaves the form filled for another try.
                if (httpResult.status) {
                    finish();
                }
                break;
            case GET_COMPLAIN_ID:
                dismissDialog();
                if (httpResult.status) {
                    try {
                        JSONObject object = new JSONObject(httpResult.data);
                        // optString gives an empty string when the reply has no id, so complainId
                        // is then empty rather than null.
                        complainId = object.optString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure complainId keeps its earlier value, and the server message is
                    // shown.
                    Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ChooserType.REQUEST_PICK_PICTURE:
            case ChooserType.REQUEST_CAPTURE_PICTURE:
                // Only successful results are forwarded to the manager; super runs for every
                // request code.
                if (resultCode == RESULT_OK) {
                    if (imageChooserManager == null) {
                        imageChooserManager = new ImageChooserManager(this, requestCode);
                        imageChooserManager.setImageChooserListener(this);
                        imageChooserManager.reinitialize(cameraFilePath);
                    }
                    imageChooserManager.submit(requestCode, data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getMyTitle() {
        return "导游投诉";
    }

    @Override
    public void onAdd() {
        takePicture();
    }

    @Override
    public void onDel(int position) {

    }
}
