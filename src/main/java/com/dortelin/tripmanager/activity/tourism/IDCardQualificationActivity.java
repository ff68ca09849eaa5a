/*
 * Collects a real name, an ID number, and front and back ID card photos, then posts them as a
 * real-name authentication request. Each chosen photo is kept as an encoded string in its
 * ImageView's tag. changeButtonStatus checks those tags and the two text fields to enable the
 * commit button, and commit sends the tags along with the text. If an IDCardBean extra is passed,
 * it pre-fills the form and makes new photos optional, and its id is sent with the request. The
 * "is_browse_mode" extra makes the form read-only. Picking a photo goes through
 * SingleChoiceDialog, ImageChooserManager.choose, onActivityResult, submit and onImageChosen, in
 * that order.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.kbeanie.imagechooser.exceptions.ChooserException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.bean.IDCardBean;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.dialog.SingleChoiceDialog;

import java.io.File;
import java.util.HashMap;

public class IDCardQualificationActivity extends BaseActivity implements ImageChooserListener {

    /**
     * Request tag passed to postData and matched in onResponse.
     */
    private static final int AUTH = 0;
    private ImageChooserManager imageChooserManager;
    private SingleChoiceDialog singleChoiceDialog;
    /**
     * Compared with pickType to decide which side a chosen image belongs to.
     */
    private static final String FRONT = "0";
    private static final String BACK = "1";
    private EditText etNum;
    private EditText etName;
    private ImageView ivFront;
    private ImageView ivBack;
    private Button btnCommit;
    /**
     * Copied from the clicked view's tag before the chooser opens and read in onImageChosen; any
     * value other than FRONT goes to the back image.
     */
    private String pickType;
    /**
     * What choose() returned (the camera's file path), kept with pickType across a recreation so
     * that a new manager can take the result.
     */
    private String filePath;
    /**
     * Non-null when an existing record is being edited; this relaxes both the button check and the
     * commit validation.
     */
    private IDCardBean bean;
    private boolean isBrowseMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card_qualification);
        initViews();
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("file_path");
            pickType = savedInstanceState.getString("pick_type");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The system may recreate this screen while the gallery or camera app is in front.
        outState.putString("file_path", filePath);
        outState.putString("pick_type", pickType);
    }

    @Override
    public void initViews() {
        super.initViews();
        etNum = findViewById(R.id.et_card_num);
        etName = findViewById(R.id.et_realname);
        ivFront = findViewById(R.id.iv_card_front);
        ivBack = findViewById(R.id.iv_card_back);
        btnCommit = findViewById(R.id.btn_commit);
        // Starts disabled; changeButtonStatus enables it once the required inputs are present.
        setButtonStatus(btnCommit, false);

        // Both fields share one watcher, so every edit re-runs changeButtonStatus.
        etName.addTextChangedListener(watcher);
        etNum.addTextChangedListener(watcher);

        if (getIntent().getExtras() != null) {
            // Only the displayed images are loaded from the bean's URLs; the view tags stay null,
            // so the old photos are not resent unless they are replaced.
            bean = (IDCardBean) getIntent().getExtras().get("bean");
            if (bean != null) {
                etName.setText(bean.name);
                etNum.setText(bean.idNum);
                ImageLoader.getInstance().displayImage(bean.frontUrl, ivFront);
                ImageLoader.getInstance().displayImage(bean.backUrl, ivBack);
            }
            isBrowseMode = getIntent().getBooleanExtra("is_browse_mode", false);
            // Browse mode disables both text fields and hides commit; photo clicks are also
            // ignored through the isBrowseMode check in onClick.
            if (isBrowseMode) {
                Utils.setViewDisable(etName);
                Utils.setViewDisable(etNum);
                btnCommit.setVisibility(View.GONE);
            }
        }
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            changeButtonStatus();
        }
    };

    private void changeButtonStatus() {
        String name = etName.getText().toString();
        String num = etNum.getText().toString();
        // Tags are null until a photo is chosen, and TextUtils.isEmpty treats null as empty.
        String front = (String) ivFront.getTag();
        String back = (String) ivBack.getTag();
        // A new submission needs name, number and both photos; an edit needs only name and number.
        if (bean == null) {
            if ((!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(num)) && (!TextUtils.isEmpty(front))
                    && (!TextUtils.isEmpty(back))) {
                setButtonStatus(btnCommit, true);
            } else {
                setButtonStatus(btnCommit, false);
            }
        } else {
            if ((!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(num))) {
                setButtonStatus(btnCommit, true);
            } else {
                setButtonStatus(btnCommit, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_front:
            case R.id.ll_back:
                if (!isBrowseMode) {
                    pickType = (String) v.getTag();
                    // The dialog is created once, but its listener is set again on each click.
                    if (singleChoiceDialog == null) {
                        singleChoiceDialog = new SingleChoiceDialog(this);
                        singleChoiceDialog.setItems(new String[]{"从相册选择", "拍照"});
                    }
                    singleChoiceDialog.setOnItemClickListener(new SingleChoiceDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, String value) {
                            int type = 0;
                            if (position == 0) {
                                type = ChooserType.REQUEST_PICK_PICTURE;
                            } else
                                type = ChooserType.REQUEST_CAPTURE_PICTURE;
                            // A new manager is made for each pick, so onActivityResult always
                            // forwards the result to the one that launched the current choice;
                            // onActivityResult handles results under these same two codes.
                            imageChooserManager = new ImageChooserManager(IDCardQualificationActivity.this, type);
                            imageChooserManager.setImageChooserListener(IDCardQualificationActivity.this);
                            try {
                                filePath = imageChooserManager.choose();
                            } catch (ChooserException e) {
                                e.printStackTrace();
                                Utils.showToast("无法打开相册或相机", Toast.LENGTH_SHORT);
                            }
                        }
                    });
                    singleChoiceDialog.show();
                }
                break;
            case R.id.btn_commit:
                commit();
                break;
        }
    }


    private void commit() {
        String name = etName.getText().toString();
        String num = etNum.getText().toString();
        // Checks run in order and the first failure shows its toast and stops; the ID number must
        // also pass Utils.isIDCard.
        if (TextUtils.isEmpty(name)) {
            Utils.showToast("请输入真实姓名", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(num)) {
            Utils.showToast("请输入证件号码", Toast.LENGTH_SHORT);
        } else if (!Utils.isIDCard(num)) {
            Utils.showToast("请输入正确的身份证号码", Toast.LENGTH_SHORT);
        } else if (ivFront.getTag() == null && bean == null) {
            Utils.showToast("请上传身份证正面照", Toast.LENGTH_SHORT);
        } else if (ivBack.getTag() == null && bean == null) {
            Utils.showToast("请上传身份证反面照", Toast.LENGTH_SHORT);
        } else {
            showProgressDialog();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("token", spUtils.getVal("token", ""));
            hashMap.put("name", name);
            hashMap.put("idNum", num);
            // Photos are sent only if chosen in this session, always labelled with the "jpg"
            // extension.
            if (ivFront.getTag() != null) {
                hashMap.put("frontBase64", (String) ivFront.getTag());
                hashMap.put("frontExt", "jpg");
            }
            if (ivBack.getTag() != null) {
                hashMap.put("backBase64", (String) ivBack.getTag());
                hashMap.put("backExt", "jpg");
            }
            // The plan id comes from the "id" extra, so commit needs the intent to carry extras.
            hashMap.put("planId", getIntent().getExtras().getString("id"));
            if (bean != null) {
                hashMap.put("id", bean.id);
            }
            postData(getString(R.string.tour_auth_tourist), hashMap, AUTH);
        }
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case AUTH:
                // The server message is shown on success or failure, but only success returns
                // RESULT_OK and closes the screen.
                dismissDialog();
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                if (httpResult.status) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        // View updates are posted to the UI thread through Utils.runOnUIThread.
        Utils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The small thumbnail is used both for display and for the encoded upload bytes.
                File uploadFile = new File(chosenImage.getFileThumbnailSmall());
                if (FRONT.equals(pickType)) {
                    ivFront.setImageBitmap(BitmapFactory.decodeFile(chosenImage.getFileThumbnailSmall()));
                    ivFront.setTag(Utils.encode(Utils.getBytes(uploadFile)));
                    // The text watchers do not fire on image changes, so the button state is
                    // checked again here.
                    changeButtonStatus();
                } else {
                    ivBack.setImageBitmap(BitmapFactory.decodeFile(chosenImage.getFileThumbnailSmall()));
                    ivBack.setTag(Utils.encode(Utils.getBytes(uploadFile)));
                    changeButtonStatus();
                }
            }
        });
    }

    @Override
    public void onError(String s) {

    }

    @Override
    public void onImagesChosen(ChosenImages images) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two chooser codes are forwarded, and only on RESULT_OK; a cancelled pick keeps
        // the previous image and tag.
        switch (requestCode) {
            case ChooserType.REQUEST_PICK_PICTURE:
            case ChooserType.REQUEST_CAPTURE_PICTURE:
                if (resultCode == RESULT_OK) {
                    // After a recreation the manager is gone: a new one takes the result.
                    if (imageChooserManager == null) {
                        imageChooserManager = new ImageChooserManager(this, requestCode);
                        imageChooserManager.setImageChooserListener(this);
                        imageChooserManager.reinitialize(filePath);
                    }
                    imageChooserManager.submit(requestCode, data);
                }
                break;
        }
        // The superclass always receives the result as well, after any forwarding.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getMyTitle() {
        return "实名认证";
    }
}
