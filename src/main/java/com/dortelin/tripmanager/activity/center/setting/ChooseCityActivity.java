/*
 * Lets the user pick a city from an alphabetical list with an A–Z side index, then returns its
 * name to the caller as the "city" extra with RESULT_OK. The list comes from the "city_json_array"
 * preference when one is cached; that JSON is parsed on a pool thread and the result is handed
 * back to the UI thread. Otherwise the list is fetched with postData, and onResponse keeps only
 * type "3" entries and caches them. Both paths end in fillContacts, which groups the areas under
 * letter headers and installs the adapter. Touching the letter bar maps the finger's height to a
 * letter and scrolls the list to that letter's header.
 */
package com.dortelin.tripmanager.activity.center.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.dortelin.tripmanager.manager.ThreadManager;
import com.dortelin.tripmanager.utils.SPUtils;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityActivity extends BaseActivity implements View.OnTouchListener, AdapterView.OnItemClickListener {
    public static final String CHOOSEN_CITY_KEY_IN_SP = "choosen_city_key_in_sp";
    /**
     * Request code passed to postData and matched in onResponse to recognise the city-list reply.
     */
    private static final int CITY = 0;

    private LinearLayout llLetters;
    private TextView tvLetter;
    private ListView lv;
    /**
     * Height in pixels of one letter row, measured after layout and used to turn a touch y into a
     * letter index.
     */
    private int letterHeight;
    private AreaAdapter adapter;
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
        chosenCity = new ArrayList<>();
        llLetters = (LinearLayout) findViewById(R.id.ll_letters);
        tvLetter = (TextView) findViewById(R.id.tv_letter);
        lv = (ListView) findViewById(R.id.lv);
        fillLetters();

        // Cached JSON array of city objects written by onResponse. An empty string means nothing
        // is cached yet, so the network request is made instead.
        final String json = spUtils.getString(MyApplication.CITY_KEY_IN_SP, "");
        if (TextUtils.isEmpty(json)) {
            showProgressDialog();
            params.clear();
            postData(getString(R.string.get_all_areas), params, CITY);
        } else {
            showProgressDialog();
            // Parsing runs off the main thread. fillContacts touches views, so its call is posted
            // back with Utils.runOnUIThread.
            ThreadManager.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray cityArray = new JSONArray(json);
                        spUtils.putString(MyApplication.CITY_KEY_IN_SP, cityArray.toString());
                        final List<Area> list = new ArrayList<>();
                        for (int i = 0; i < cityArray.length(); i++) {
                            list.add(Area.getBean(cityArray.optJSONObject(i)));
                        }
                        Utils.runOnUIThread(new Runnable() {

                            @Override
                            public void run() {
                                // 更新UI界面
                                fillContacts(list);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onResponse(int what, HttpResult httpResult) {
        super.onResponse(what, httpResult);
        switch (what) {
            case CITY:
                dismissDialog();
                // The server message is shown whether or not the request succeeded.
                Utils.showToast(httpResult.msg, Toast.LENGTH_SHORT);
                if (httpResult.status) {
                    try {
                        JSONArray array = new JSONArray(httpResult.data);
                        JSONArray cityArray = new JSONArray();
                        List<Area> areas = new ArrayList<>();
                        //type:3为市
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            // Only objects whose type is "3" are kept, both for the list and for
                            // the cache, so later launches skip both the request and this filter.
                            if ("3".equals(object.optString("type"))) {
                                areas.add(Area.getBean(object));
                                cityArray.put(object);
                            }
                        }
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
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        // Adds 26 equal-weight TextViews, A to Z, so the bar's height is split evenly among them.
        for (int i = 65; i < 91; i++) {// A-Z
            final char c = (char) i;
            TextView tv = new TextView(this);
            tv.setText(String.valueOf(c));
            tv.setTag(String.valueOf(c));
            llLetters.addView(tv, params);
        }

        // A child's height is known only after layout, so it is measured in a posted runnable. The
        // touch listener is attached only then, so onTouch always has a measured letterHeight.
        llLetters.post(new Runnable() {
            @Override
            public void run() {
                letterHeight = llLetters.getChildAt(0).getHeight();
                llLetters.setOnTouchListener(ChooseCityActivity.this);
            }
        });

    }

    /**
     * Builds one flat list for AreaAdapter. For each letter A–Z it adds a String header, then
     * every area whose pinyin starts with that letter in lower case.
     */
    private void fillContacts(List<Area> list) {
        ArrayList<Object> data = new ArrayList<>();
        // The TreeSet orders areas by Area's own comparison, and it keeps only one of any two
        // areas it compares as equal.
        TreeSet<Area> areaTreeSet = new TreeSet<>();
        for (Area area : list) {
            area.pinyin = Utils.getPinYin(area.name.toLowerCase(Locale.getDefault()));
            areaTreeSet.add(area);
        }
        for (int i = 65; i < 91; i++) {
            String c = String.valueOf((char) i);
            // The whole set is scanned again for every letter, which makes 26 passes over the
            // areas.
            Iterator<Area> contactIterator = areaTreeSet.iterator();
            data.add(c);
            boolean flag = false;
            while (contactIterator.hasNext()){
                Area areaTmp = contactIterator.next();
                if (areaTmp.pinyin.startsWith(c.toLowerCase(Locale.getDefault()))){
                    flag = true;
                    data.add(areaTmp);
                }
            }
            // A letter with no matching area loses its header. remove(Object) drops the String
            // just added, which is the only element with that value.
            if (!flag){
                data.remove(c);
            }
        }

        adapter = new AreaAdapter(data);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // Closes the progress dialog opened in initViews on both loading paths.
        dismissDialog();
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // y is now measured from the top of the first letter. Example: with padding 10 and
                // letterHeight 40, a touch at y 95 gives 85 / 40 = 2, which is the letter C.
                y = y - llLetters.getPaddingTop();
                if (y > 0) {
                    llLetters.setBackgroundColor(Color.argb(33, 0, 0, 0));
                    // 1 获取在第几个索引
                    int pos = (int) (y / letterHeight);// 没有除尽余数被舍弃
                    // A touch below the last letter is clamped to Z.
                    if (pos >= llLetters.getChildCount()) {// Y轴滑动到临界点时
                        pos = llLetters.getChildCount() - 1;
                    }
                    // 2 拿到对应索引的字母
                    TextView tv = (TextView) llLetters.getChildAt(pos);
                    final String letter = tv.getText().toString();
                    tvLetter.setVisibility(View.VISIBLE);
                    tvLetter.setText(letter);
                    // 3 拿到对应的索引 设置给listview
                    if (adapter != null) {
                        // getLetterPos returns -1 for a letter with no header in the list, and the
                        // list is then left where it is.
                        if (adapter.getLetterPos(letter) != -1) {
                            lv.setSelection(adapter.getLetterPos(letter));
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                llLetters.setBackgroundColor(Color.TRANSPARENT);
                tvLetter.setVisibility(View.GONE);
                break;
        }
        // Returning true keeps the gesture, so MOVE and UP events keep arriving here.
        return true;
    }

    @Override
    public String getMyTitle() {
        return "地点筛选";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When the list is non-empty, position 0 is always a letter header, so it is skipped. The
        // instanceof test skips every other header as well.
        if (position > 0) {
            Object item = adapter.getItem(position);
            if (item instanceof Area) {
                Area area = (Area) item;
                Intent intent = new Intent();
                intent.putExtra("city", area.name);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back gives the same cancelled result as the on-screen back button.
        setResult(RESULT_CANCELED);
        finish();
    }
}
