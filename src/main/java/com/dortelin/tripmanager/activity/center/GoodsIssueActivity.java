/*
 * Lets the user file a complaint about a mall order, optionally with up to six photos. The order
 * id comes from the launching intent's "id" extra and is sent with both the complaint text and
 * each photo. onAdd opens a gallery-or-camera dialog and builds an ImageChooserManager for the
 * choice. onActivityResult hands a successful result back to that manager, and onImageChosen then
 * shows the thumbnail in the grid and uploads it at once. Every request goes through postData with
 * the IMAGE or ISSUE tag, and onResponse routes the reply by that tag.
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
import com.dortelin.tripmanager.views.dialog.SingleChoiceDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoodsIssueActivity extends BaseActivity implements ImageChooserListener,
        MyIssueImageAdapter.IssueCallback {
    private ImageChooserManager imageChooserManager;
    private String cameraFilePath;
    private EditText etContent;
    private MyGridView gv;
    /**
     * Decoded small thumbnails backing the grid; its size is what onAdd checks against the
     * six-photo limit.
     */
    private List<Bitmap> bitmaps;
    private static final int ISSUE = 0x01;
    private static final int IMAGE = 0x00;
    /**
     * Built on the first add and then reused, so its items and click listener are set only once.
     */
    private SingleChoiceDialog singleChoiceDialog;
    private MyIssueImageAdapter adapter;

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
    }

    private void fillData() {
        // First called from initViews with an empty list, so the grid has its adapter before any
        // photo is chosen; later calls only refresh it.
        if (adapter==null) {
            adapter = new MyIssueImageAdapter(bitmaps,this);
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
        // Empty complaint text stops here with a toast, and no request is sent.
        if (TextUtils.isEmpty(content)) {
            Utils.showToast("请填写投诉内容",Toast.LENGTH_SHORT);
        } else {
            showProgressDialog("提交数据");
            HashMap<String, String> params = new HashMap<>();
            params.put("token", spUtils.getVal("token", ""));
            params.put("complain", content);
            // getExtras() must be non-null and carry an "id" entry, so the activity has to be
            // started with it.
            params.put("orderId",getIntent().getExtras().getString("id"));
            postData(getString(R.string.mall_order_complain), params, ISSUE);
        }
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        // Wrapped in Utils.runOnUIThread so the bitmap list, the grid adapter and the progress
        // dialog are touched from the UI thread.
        Utils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The same small thumbnail file is decoded for display and read as bytes for the
                // upload, so the preview and the sent image match.
                File uploadFile = new File(chosenImage.getFileThumbnailSmall());
                bitmaps.add(BitmapFactory.decodeFile(chosenImage.getFileThumbnailSmall()));
                fillData();
                showProgressDialog("上传图片");
                HashMap<String, String> params = new HashMap<>();
                // The file bytes are turned into a string by Utils.encode so they fit the
                // string-only params map; ext is fixed to jpg.
                params.put("image", Utils.encode(Utils.getBytes(uploadFile)));
                params.put("token", spUtils.getVal("token", ""));
                params.put("ext","jpg");
                params.put("orderId",getIntent().getExtras().getString("id"));
                postData(getString(R.string.mall_order_complain_image),params,IMAGE);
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
            case IMAGE:
                // A photo reply only closes the dialog and shows the server message; the thumbnail
                // stays in bitmaps whatever the status.
                dismissDialog();
                Utils.showToast(httpResult.msg,Toast.LENGTH_SHORT);
                break;
            case ISSUE:
                dismissDialog();
                Utils.showToast(httpResult.msg,Toast.LENGTH_SHORT);
                // The screen closes only on success; on failure the text and photos stay so the
                // user can submit again.
                if (httpResult.status) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ChooserType.REQUEST_PICK_PICTURE:
            case ChooserType.REQUEST_CAPTURE_PICTURE:
                // Cancelled or failed picks are not forwarded, so no thumbnail or upload follows
                // them; super runs for every request code.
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
        return "订单投诉";
    }

    @Override
    public void onAdd() {
        // Blocks a seventh photo: with six thumbnails the toast shows, and with five the dialog
        // opens.
        if (bitmaps.size()>=6) {
            Utils.showToast("最多6张图片哦",Toast.LENGTH_SHORT);
        } else {
            if (singleChoiceDialog==null) {
                singleChoiceDialog = new SingleChoiceDialog(this);
                singleChoiceDialog.setItems(new String[]{"从相册选择","拍照"});
                singleChoiceDialog.setOnItemClickListener(new SingleChoiceDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, String text) {
                        // Position 0 is the gallery item and any other position is the camera
                        // item, matching the order given to setItems.
                        int type = 0;
                        if (position==0) {
                            type = ChooserType.REQUEST_PICK_PICTURE;
                        } else {
                            type = ChooserType.REQUEST_CAPTURE_PICTURE;
                        }
                        // A new manager is built for each choice and replaces the field, so
                        // onActivityResult submits to the one matching the latest request code.
                        imageChooserManager = new ImageChooserManager(GoodsIssueActivity.this, type);
                        imageChooserManager.setImageChooserListener(GoodsIssueActivity.this);
                        try {
                            cameraFilePath = imageChooserManager.choose();
                        } catch (ChooserException e) {
                            e.printStackTrace();
                            Utils.showToast("无法打开相册或相机",Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
            singleChoiceDialog.show();
        }
    }

    @Override
    public void onDel(int position) {

    }
}
