/*
 * Lets the user pick one or more cities from an A–Z indexed list of areas and saves the picks to
 * preferences as a comma-joined string. `initViews` first rebuilds the chip row from the saved
 * string, then builds the letter bar, then requests all areas; `onResponse` filters them and hands
 * them to `fillContacts`, which builds the sectioned adapter. The `chosenCity` list and the chip
 * views in `flCity` are kept parallel by index, and each cancel icon's tag holds that index.
 * Dragging on the letter bar jumps the list to the matching section once both `letterHeight` and
 * the adapter exist.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.adapter.list.AreaAdapter;
import com.dortelin.tripmanager.bean.Area;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.SPUtils;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityActivity extends BaseActivity implements View.OnTouchListener, AdapterView.OnItemClickListener {

    /**
     * Preference key for the chosen cities, stored as names each followed by a comma, for example
     * "A,B,".
     */
    public static final String CHOOSEN_CITY_KEY_IN_SP = "choosen_city_key_in_sp";
    /**
     * Request code passed to `postData` and matched in `onResponse`.
     */
    private static final int CITY = 0;
    private LinearLayout llLetters;
    /**
     * Height in pixels of one letter cell, measured after layout; `onTouch` divides the touch
     * offset by it.
     */
    private int letterHeight;
    private TextView tvLetter;
    private ListView lv;
    private AreaAdapter adapter;
    private FlowLayout flCity;
    /**
     * Chosen city names in the same order as the chip views in `flCity`; index i here matches
     * child i there.
     */
    private List<String> chosenCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        initAction(R.drawable.ic_confirm);
        chosenCity = new ArrayList<>();
        llLetters = (LinearLayout) findViewById(R.id.ll_letters);
        tvLetter = (TextView) findViewById(R.id.tv_letter);
        lv = (ListView) findViewById(R.id.lv);
        View headerView = inflate(R.layout.header_city);
        flCity = (FlowLayout) headerView.findViewById(R.id.fl);
        lv.addHeaderView(headerView);
        // Chips from preferences are added before the area list loads, so they appear even if the
        // request fails.
        fillChosenCity();
        fillLetters();
        requestCity();
    }

    private void requestCity() {
        showProgressDialog();
        postData(getString(R.string.get_all_areas), null, CITY);
    }

    private void fillChosenCity() {
        // Starts from the cities the home shows: the saved ones, or the default city when none is
        // saved.
        String cities = Utils.getCity();
        if (!TextUtils.isEmpty(cities)) {
            String[] citys = cities.split(",");
            for (String city : citys) {
                addCity(city);
            }
        }
    }

    private boolean isSelected(String name) {
        String cities = spUtils.getString(CHOOSEN_CITY_KEY_IN_SP, "");
        // A name counts as selected only when it matches a whole comma-separated entry of the
        // saved string.
        return !TextUtils.isEmpty(cities) && Arrays.asList(cities.split(",")).contains(name);
    }

    @Override
    public void onResponse(int what, HttpResult result) {
        super.onResponse(what, result);
        switch (what) {
            case CITY:
                dismissDialog();
                if (result.status) {
                    try {
                        JSONArray jsonArray = new JSONArray(result.data);
                        JSONArray cityArray = new JSONArray();
                        List<Area> areas = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.optJSONObject(i);
                            Area bean = Area.getBean(json);
                            // Only areas of type "3" that have tours are kept; the matching raw
                            // JSON objects are collected in the same pass so the stored array
                            // holds exactly the listed cities.
                            if ("3".equals(bean.type)&&bean.hasTour) {
                                areas.add(bean);
                                cityArray.put(json);
                            }
                        }
                        // The filtered array is written to "city_json_array" on every successful
                        // load, replacing any earlier copy.
                        SPUtils.getInstance(this).putString(MyApplication.CITY_KEY_IN_SP, cityArray.toString());
                        fillContacts(areas);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
        }
    }


    private void fillLetters() {
        // Weight 1 splits the bar's height evenly among the 26 letters, so every cell has the
        // height of the first.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        for (int i = 'A'; i < 'Z' + 1; i++) {
            char letter = (char) i;
            TextView tv = new TextView(this);
            tv.setText(String.valueOf(letter));
            tv.setTag(String.valueOf(letter));
            llLetters.addView(tv, lp);
        }
        // Heights are zero until layout, so the measurement is deferred with `post`. The touch
        // listener is attached only after it, which keeps `onTouch` from dividing by an unmeasured
        // height.
        llLetters.post(new Runnable() {
            @Override
            public void run() {
                letterHeight = llLetters.getChildAt(0).getHeight();
                llLetters.setOnTouchListener(CityActivity.this);
            }
        });
    }

    private void fillContacts(List<Area> areas) {
        ArrayList<Object> mListContacts = new ArrayList<>();
        // The TreeSet orders areas by `Area`'s own comparison, and areas that compare equal
        // collapse to one entry.
        TreeSet<Area> mSetContacts = new TreeSet<>();
        for (Area bean : areas) {
            // Pinyin is taken from the lower-cased name, so the prefix test below compares against
            // lower-case letters.
            String pinyin = Utils.getPinYin(bean.name.toLowerCase(Locale.getDefault()));
            bean.pinyin = pinyin;
            mSetContacts.add(bean);
        }

        // Builds a flat list of letter headers (Strings) each followed by its areas. Every pass
        // scans the whole set, so an area whose pinyin does not start with a–z appears under no
        // header.
        for (int i = 'A'; i < 'Z' + 1; i++) {
            String letter = String.valueOf((char) i);
            Iterator<Area> it = mSetContacts.iterator();
            mListContacts.add(letter);
            boolean addFlag = false;
            while (it.hasNext()) {
                Area bean = it.next();
                String pinyin = bean.pinyin;
                if (pinyin.startsWith(letter.toLowerCase(Locale.getDefault()))) {
                    addFlag = true;
                    mListContacts.add(bean);
                }
            }
            if (!addFlag) {
                // Drops the header just added when no area matched it; the earlier headers are
                // different letters, so `remove(Object)` hits this one.
                mListContacts.remove(letter);
            }
        }
        adapter = new AreaAdapter(mListContacts);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // Also closes the progress dialog, which `onResponse` has already dismissed.
        dismissDialog();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // The offset is measured from the first letter's top edge; touches in the top
                // padding or above are ignored.
                y -= llLetters.getPaddingTop();
                if (y <= 0)
                    break;
                llLetters.setBackgroundColor(Color.argb(0x21, 0x00, 0x00, 0x00));
                // Example: with `letterHeight` 40 and an offset of 130, index is 3, so "D" is
                // shown. Offsets past the last cell are clamped to "Z".
                int index = (int) (y / letterHeight);
                if (index >= llLetters.getChildCount()) {
                    index = llLetters.getChildCount() - 1;
                }
                TextView tv = (TextView) llLetters.getChildAt(index);
                String letter = tv.getText().toString();
                tvLetter.setVisibility(View.VISIBLE);
                tvLetter.setText(letter);
                if (adapter != null) {
                    int pos = adapter.getLetterPos(letter);
                    // -1 means the letter has no section, and the list stays where it is.
                    if (pos != -1) {
                        lv.setSelection(pos);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                llLetters.setBackgroundColor(Color.TRANSPARENT);
                tvLetter.setVisibility(View.GONE);
                break;
        }
        // Returns true for every action so the bar keeps receiving MOVE and UP events after DOWN.
        return true;
    }

    @Override
    public String getMyTitle() {
        return "地点筛选";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view holding the chips. Adapter items are therefore offset by
        // one, so list position 5 maps to adapter item 4.
        if (position > 0) {
            Object object = adapter.getItem(position - 1);
            // Letter headers are Strings and are not selectable; only `Area` rows add a city.
            if (object instanceof Area) {
                Area bean = (Area) object;
                addCity(bean.name);
                adapter.refreshSelectedCity(bean.name, true);
            }
        }
    }

    private void addCity(String city) {
        // A name already chosen is ignored, which also covers duplicates in the saved string.
        if (!chosenCity.contains(city)) {
            chosenCity.add(city);
            View item = inflate(R.layout.item_city_chosen);
            TextView tvCity = (TextView) item.findViewById(R.id.tv_city);
            ImageView ivCancel = (ImageView) item.findViewById(R.id.iv_cancel);
            // The tag is the index this chip will occupy, because the current child count equals
            // the next position. `onClick` reads it to remove the same index from both lists.
            ivCancel.setTag(flCity.getChildCount());
            ivCancel.setOnClickListener(this);
            tvCity.setText(city);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = Utils.dip2px(10);
            lp.bottomMargin = Utils.dip2px(10);
            flCity.addView(item, lp);
            // Scrolls to the header so the newly added chip is visible.
            lv.setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.imb_action:
                // Joins names with a comma after each one, in chip order, matching the format
                // `fillChosenCity` reads back.
                StringBuffer sb = new StringBuffer();
                for (String city : chosenCity) {
                    sb.append(city);
                    sb.append(",");
                }
                Utils.bindCitys();
                spUtils.putString(CHOOSEN_CITY_KEY_IN_SP, sb.toString());
                Utils.showToast("保存成功", Toast.LENGTH_SHORT);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.iv_cancel:
                // The last remaining chip cannot be removed, so at least one city always stays
                // chosen.
                if (flCity.getChildCount() == 1) {
                    Utils.showToast("至少保留一个城市哦！", Toast.LENGTH_SHORT);
                } else {
                    int pos = (int) v.getTag();
                    // The adapter is told the name before it is removed from `chosenCity`, because
                    // the lookup uses the same index. Before the area list has loaded there is no
                    // adapter to tell.
                    if (adapter != null) {
                        adapter.refreshSelectedCity(chosenCity.get(pos), false);
                    }
                    flCity.removeViewAt(pos);
                    chosenCity.remove(pos);
                    // Removing a chip shifts later chips left, so every cancel icon is re-tagged
                    // with its new index. Example: after removing index 1 of three, the old index
                    // 2 becomes 1.
                    for (int i = 0; i < flCity.getChildCount(); i++) {
                        ImageView ivCancel = (ImageView) flCity.getChildAt(i).findViewById(R.id.iv_cancel);
                        ivCancel.setTag(i);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves without saving, as the back button does; edits to the chip list are discarded.
        setResult(RESULT_CANCELED);
        finish();
    }
}
