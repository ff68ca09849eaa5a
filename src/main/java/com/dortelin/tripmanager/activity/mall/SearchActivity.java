/*
 * Lets the user type a keyword or tap a previous one and opens GoodsListActivity with it. A
 * non-empty keyword, sent by the keyboard's search action or Enter, is first saved through
 * Utils.putOneSearchHistory and then searched. Stored history is a comma-separated string under
 * "search_history" in shared preferences. It is drawn as tappable tiles in a FlowLayout, and each
 * tile runs the same search.
 */
package com.dortelin.tripmanager.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.utils.SPUtils;
import com.dortelin.tripmanager.utils.Utils;
import com.dortelin.tripmanager.views.FlowLayout;

import java.util.Arrays;
import java.util.List;

public class SearchActivity extends BaseActivity {

    private EditText etSearch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);//设置软键盘的搜索按钮
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME search action and a hardware Enter key are accepted; event is null
                // for a plain IME action, hence the null check before reading the key code.
                if(actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event!=null&&event.getKeyCode()== KeyEvent.KEYCODE_ENTER)){
                    String key = etSearch.getText().toString();
                    if(TextUtils.isEmpty(key)){
                        Utils.showToast("请输入要搜索的内容", Toast.LENGTH_SHORT);
                    }else{
                        // History is saved before navigating, but the tiles below are built only
                        // in initViews, so a new keyword shows up only when this screen is created
                        // again.
                        Utils.putOneSearchHistory(key);
                        search(key);
                    }
                    // The action is consumed even when the input is empty, so only the toast
                    // appears and nothing else handles the key.
                    return true;
                }
                return false;
            }
        });
        FlowLayout flowLayout = (FlowLayout) findViewById(R.id.fl);
        //展示历史搜索记录
        String history = spUtils.getString(SPUtils.SEARCH_HISTORY,"");
        // An empty stored string means no tiles are built and the FlowLayout stays empty.
        if(!TextUtils.isEmpty(history)){
            // Fits four tiles per row after reserving 50dp for margins; e.g. if the display is
            // 1080 wide and Utils.dip2px(50) gives 150, each tile is (1080-150)/4 = 232 pixels.
            final int itemWidth = (Utils.getDisplay().getWidth()-Utils.dip2px(50))/4;
            // One LayoutParams object is shared by every tile, giving each tile the same fixed
            // width, content height and 10dp left and top margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = Utils.dip2px(10);
            params.topMargin = Utils.dip2px(10);
            // Tiles follow the stored order; e.g. "a,b" yields tile a, then tile b.
            String[] array=history.split(",");
            List<String> list = Arrays.asList(array);
            for(final String key:list){
                TextView tv = new TextView(this);
                tv.setText(key);
                tv.setGravity(Gravity.CENTER);
                tv.setClickable(true);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                tv.setTextColor(Utils.getColor(R.color.sel_strong));
                tv.setBackgroundResource(R.drawable.shape_hot_search);
                flowLayout.addView(tv,params);
                // Each listener captures its own final key; tapping a tile searches directly
                // without recording history again.
                tv.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        search(key);
                    }
                });
            }
        }
    }

    /**
     * Every search, typed or tapped, ends here with the keyword under "keys" and "type" set to
     * "category".
     */
    private void search(String key) {
        startActivity(new Intent(this, GoodsListActivity.class)
                .putExtra("keys",key).putExtra("type","category"));
    }
}
