/*
 * Shows and edits the signed-in member's profile: avatar, nickname, gender, birthday, marital
 * status and city. On creation it requests member info with the stored token. The reply is saved
 * through spUtils, and initData copies the saved values into the views. Gender and marital status
 * keep the server value in each TextView's tag and a display label as its text, mapped through
 * genderMap and marriageMap. Saving posts the form as MODIFY, then on success fetches member info
 * again as INFO, stores it and closes with RESULT_OK. Avatar changes go through
 * ImageChooserManager and are uploaded as soon as an image is chosen, separately from saving.
 */
package com.dortelin.tripmanager.activity.center;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.kbeanie.imagechooser.exceptions.ChooserException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.activity.center.setting.ChooseCityActivity;
import com.dortelin.tripmanager.adapter.wheel.StringWheelAdapter;
import com.dortelin.tripmanager.bean.Area;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.SPUtils;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.dialog.SingleChoiceDialog;
import com.dortelin.tripmanager.views.dialog.WheelDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends BaseActivity implements ImageChooserListener {

    private ImageView ivAvatar;
    private EditText etNickname;
    private TextView tvGender;
    private TextView tvBirthday;
    private TextView tvCity;
    private TextView tvMarriage;
    private ImageChooserManager imageChooserManager;
    /**
     * Path returned by ImageChooserManager.choose. It is kept across activity recreation so a
     * result that arrives after the camera can still be matched to its file.
     */
    private String cameraFilePath;
    private Calendar calendar;
    private DatePickerDialog datePicker;
    /**
     * Filled either from the cached city JSON or from the all-areas reply.
     */
    private List<Area> cityList;
    /**
     * Both maps go from the server-side key (the en array) to the label shown to the user.
     */
    private HashMap<String, String> genderMap;
    private HashMap<String, String> marriageMap;
    private WheelDialog marriageDialog;
    private WheelDialog genderDialog;
    private SingleChoiceDialog singleChoiceDialog;

    /**
     * Request tags for postData; onResponse switches on them. MODIFY and INFO run in sequence when
     * the profile is saved.
     */
    private final static int MODIFY = 0;
    private final static int AVATAR = 1;
    private final static int INFO = 2;
    private final static int CITY = 3;
    private final static int GET_USER_INFO = 4;


    /**
     * Request code for the city picker; it is handled in onActivityResult alongside the image
     * chooser codes.
     */
    private final static int CHOOSE_CITY = 10010;
    /**
     * Number of entries read from each parallel array pair, so the paired arrays must have at
     * least this many items.
     */
    private static final int GENDER_STATE_NUM = 3;
    private static final int MARRIAGE_STATE_NUM = 4;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        // Restores the capture path saved in onSaveInstanceState. onActivityResult needs it if the
        // activity was recreated while the camera was open.
        if (savedInstanceState != null)
            cameraFilePath = savedInstanceState.getString("camera_file_path");
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a capture finished after recreation would have no file path to
        // reinitialize the chooser with.
        outState.putString("camera_file_path", cameraFilePath);
    }

    @Override
    public void initViews() {
        super.initViews();
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        etNickname = (EditText) findViewById(R.id.et_nickname);
        tvGender = (TextView) findViewById(R.id.tv_gender);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        tvMarriage = (TextView) findViewById(R.id.tv_marriage);
        tvCity = (TextView) findViewById(R.id.tv_city);

        marriageMap = new HashMap<>();
        // Pairs item i of marriage_en with item i of marriage_ch, so the two arrays must stay in
        // the same order.
        for(int i = 0; i < MARRIAGE_STATE_NUM; i++){
            String en = Utils.getStringArray(R.array.marriage_en)[i];
            String ch  = Utils.getStringArray(R.array.marriage_ch)[i];
            marriageMap.put(en, ch);
        }

        genderMap = new HashMap<>();
        for(int i = 0; i < GENDER_STATE_NUM; i++){
            String key = Utils.getStringArray(R.array.gender_en)[i];
            String value = Utils.getStringArray(R.array.gender)[i];
            genderMap.put(key, value);
        }



        // Loads the profile right away; the views are filled only when the GET_USER_INFO reply
        // arrives.
        requestData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_avatar:
                singleChoiceDialog = new SingleChoiceDialog(this);
                // Position 0 picks from the gallery; any other position uses the camera.
                singleChoiceDialog.setItems(new String[]{"从相册选择", "拍照"});
                singleChoiceDialog.setOnItemClickListener(new SingleChoiceDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, String item) {
                        int type;
                        if (position == 0) {
                            type = ChooserType.REQUEST_PICK_PICTURE;
                        } else {
                            type = ChooserType.REQUEST_CAPTURE_PICTURE;
                        }
                        // A new manager is made for each choice so its type matches the item
                        // tapped. The field keeps it for onActivityResult.
                        imageChooserManager = new ImageChooserManager(PersonalInfoActivity.this, type);
                        imageChooserManager.setImageChooserListener(PersonalInfoActivity.this);
                        try {
                            // For a camera capture this returns the file path the photo will be
                            // written to; it is stored so it survives recreation.
                            cameraFilePath = imageChooserManager.choose();
                        } catch (ChooserException e) {
                            e.printStackTrace();
                            Utils.showToast("无法打开相册或相机", Toast.LENGTH_SHORT);
                        }
                    }
                });
                singleChoiceDialog.show();
                break;
            case R.id.tv_gender:
                // The wheel dialog is built once and reused. Its index maps both to the gender
                // label and to the gender_en key at the same position.
                if (genderDialog == null) {
                    final String[] genders = Utils.getStringArray(R.array.gender);
                    StringWheelAdapter sexStringWheelAdapter = new StringWheelAdapter(this, Arrays.asList(genders));
                    genderDialog = new WheelDialog(this, sexStringWheelAdapter);
                    genderDialog.setSelectedListener(new WheelDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(int index) {
                            String value = Utils.getStringArray(R.array.gender_en)[index];
                            // The tag holds the key that btn_save sends; the text holds the label.
                            tvGender.setTag(value);
                            tvGender.setText(genders[index]);
                        }
                    });
                }
                genderDialog.show();
                break;
            case R.id.tv_birthday:
                // The first opening starts the picker at today's date. The dialog is then reused,
                // so year, month and day are used only when it is first built.
                if (calendar == null)
                    calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH); // 按0~11 返回month
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if (datePicker == null)
                    datePicker = new DatePickerDialog(this,
                            DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, so picking 7 May 1990 gives monthOfYear
                            // 4, which prints as 1990-05-07.
                            datePicker.setTitle(String.format("%d-%02d-%02d", year, (monthOfYear + 1), dayOfMonth));
                            tvBirthday.setText(String.format("%d-%02d-%02d", year, (monthOfYear + 1), dayOfMonth));
                        }
                    }, year, month, day);
                datePicker.show();
                break;
            case R.id.tv_marriage:
                if (marriageDialog == null) {
                    // Same pattern as gender: the label comes from marriage_ch and the tag from
                    // the marriage_en item at the same index.
                    final String[] marriages = Utils.getStringArray(R.array.marriage_ch);
                    StringWheelAdapter marriageStringWheelAdapter = new StringWheelAdapter(this, Arrays.asList(marriages));
                    marriageDialog = new WheelDialog(this, marriageStringWheelAdapter);
                    marriageDialog.setSelectedListener(new WheelDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(int index) {
                            String value = Utils.getStringArray(R.array.marriage_en)[index];
                            tvMarriage.setTag(value);
                            tvMarriage.setText(marriages[index]);
                        }
                    });
                }
                marriageDialog.show();
                break;
            case R.id.tv_city:
                Intent intent = new Intent(this, ChooseCityActivity.class);
                startActivityForResult(intent, CHOOSE_CITY);
                break;
            case R.id.btn_save: {
                String nickname = etNickname.getText().toString();
                // Tags are null until initData has run or the user has picked a value, so in that
                // case sex or marriageStatus is sent as null.
                String gender = (String) tvGender.getTag();
                String marriage = (String) tvMarriage.getTag();
                String birthday = tvBirthday.getText().toString();
                String city = tvCity.getText().toString();

                // The progress dialog stays open through both MODIFY and the INFO request that
                // follows a success; one of those replies dismisses it.
                showProgressDialog();

                HashMap<String, String> data = new HashMap<String, String>();
                data.put("nickname", nickname);
                data.put("sex", gender);
                data.put("marriageStatus", marriage);
                data.put("birthday", birthday);
                data.put("city", city);
                data.put("token", spUtils.getVal("token", ""));
                postData(getString(R.string.uc_modify_personal_info), data, MODIFY);
            }
            break;
        }
    }

    @Override
    public String getMyTitle() {
        return "个人中心";
    }

    @Override
    public void requestData() {
        super.requestData();
        showProgressDialog();
        HashMap<String, String> data = new HashMap<>();
        data.put("token", spUtils.getVal("token", ""));
        postData(getString(R.string.uc_member_info), data, GET_USER_INFO);
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what){
            case AVATAR:
                dismissDialog();
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                break;
            case INFO:
                dismissDialog();
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                if(httpResult.status){
                    // Saves the refreshed profile. The RESULT_OK lets the calling screen know the
                    // profile changed.
                    SPUtils.getInstance(this).putData(httpResult.data);
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case MODIFY:
                // A successful save does not close the screen yet: it re-fetches member info so
                // the stored profile matches the server before finishing.
                if(httpResult.status){
                    HashMap<String, String> data = new HashMap<>();
                    data.put("token", spUtils.getVal("token", ""));
                    postData(getString(R.string.uc_member_info), data, INFO);
                }
                else{
                    dismissDialog();
                    Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                }
                break;
            case CITY:
                dismissDialog();
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                if(httpResult.status){
                    try {
                        // Keeps only entries whose type field is the string "3". Those entries go
                        // into cityList and are cached under CITY_KEY_IN_SP, so the next initData
                        // reads them from storage instead of requesting again.
                        JSONArray cities = new JSONArray(httpResult.data);
                        JSONArray onlyCities = new JSONArray();
                        cityList = new ArrayList<>();
                        for(int i = 0; i < cities.length(); i++){
                            JSONObject city = cities.optJSONObject(i);
                            if("3".equals(city.optString("type"))){
                                cityList.add(Area.getBean(city));
                                onlyCities.put(city);
                            }
                        }
                        SPUtils.getInstance(this).putString(MyApplication.CITY_KEY_IN_SP, onlyCities.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case GET_USER_INFO:
                dismissDialog();
                if(httpResult.status){
                    // Stores the member data and refreshes spUtils before initData reads fields
                    // such as face, nickname and sex from it.
                    spUtils.putData(httpResult.data);
                    spUtils.refreshData();
                    initData();
                }

                break;
        }
    }

    /**
     * Copies stored profile values into the views, then makes sure cityList is loaded, either from
     * cache or with a CITY request.
     */
    private void initData() {
        ImageLoader.getInstance().displayImage(spUtils.getVal("face", ""), ivAvatar, MyApplication.getAvatarOptions());
        tvBirthday.setText(Utils.formatDate(spUtils.getVal("birthday", "")));
        etNickname.setText(spUtils.getVal("nickname", ""));
        tvCity.setText(spUtils.getVal("city", ""));
        // A stored key missing from the map, including an empty one, gives null here.
        String marriage = marriageMap.get(spUtils.getVal("marriageStatus", ""));
        tvMarriage.setText(marriage);
        // The tag gets the raw stored key even if the map had no label for it, so saving sends
        // back what was loaded.
        tvMarriage.setTag(spUtils.getVal("marriageStatus", ""));
        String gender = genderMap.get(spUtils.getVal("sex", ""));
        tvGender.setText(gender);
        tvGender.setTag(spUtils.getVal("sex", ""));

        String cityArrayJson = spUtils.getString(MyApplication.CITY_KEY_IN_SP, "");
        if (TextUtils.isEmpty(cityArrayJson)) {
            showProgressDialog();
            // params is inherited; clearing it makes the all-areas request go out without leftover
            // entries.
            params.clear();
            postData(getString(R.string.get_all_areas), params, CITY);
        } else {
            try {
                JSONArray cities = new JSONArray(cityArrayJson);
                // Writes the same city array back under the same key before building cityList from
                // it.
                SPUtils.getInstance(this).putString(MyApplication.CITY_KEY_IN_SP, cities.toString());
                cityList = new ArrayList<>();
                for (int i = 0; i < cities.length(); i++)
                    cityList.add(Area.getBean(cities.optJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        // The chooser may call back off the main thread, so the view update and upload are posted
        // to the UI thread.
        Utils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                File imgFile = new File(chosenImage.getFileThumbnailSmall());
                ivAvatar.setImageBitmap(BitmapFactory.decodeFile(chosenImage.getFileThumbnailSmall()));
                showProgressDialog("上传头像");
                HashMap<String, String> params = new HashMap<>();
                // The small thumbnail file, not the full image, is Base64-encoded and sent, always
                // labelled as jpg.
                String base64 = Utils.encode(Utils.getBytes(imgFile));
                params.put("face", base64);
                params.put("token", spUtils.getVal("token", ""));
                params.put("ext","jpg");
                postData(getString(R.string.uc_update_avatar), params, AVATAR);
            }
        });
    }

    @Override
    public void onImagesChosen(ChosenImages images) {

    }

    @Override
    public void onError(String s) {

    }

    /**
     * Handles both image chooser codes and the city picker. super is called last for every request
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ChooserType.REQUEST_PICK_PICTURE:
            case ChooserType.REQUEST_CAPTURE_PICTURE:
                if (resultCode == RESULT_OK) {
                    // A null manager means the activity was recreated after choose(). A new one is
                    // rebuilt for the same request code and pointed at the saved cameraFilePath
                    // before submitting.
                    if (imageChooserManager == null) {
                        imageChooserManager = new ImageChooserManager(this, requestCode);
                        imageChooserManager.setImageChooserListener(this);
                        imageChooserManager.reinitialize(cameraFilePath);
                    }
                    imageChooserManager.submit(requestCode, data);
                }
                break;
            case CHOOSE_CITY:
                if (resultCode == RESULT_OK)
                    tvCity.setText(data.getExtras().getString("city"));
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
