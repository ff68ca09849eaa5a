/*
 * Collects a star rating and free text and posts them as a comment to a server address supplied by
 * the launching Intent. The Intent extras drive the request. "url" is the endpoint, "score_key"
 * names the parameter that carries the rating, and every other extra is forwarded as a request
 * field. Tapping the action view calls commit, and the reply arrives in onResponse under
 * SUBMIT_COMMENT. On success the activity returns RESULT_OK to its caller and closes.
 */
package com.dortelin.tripmanager.activity.center;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;

public class SubmitCommentActivity extends BaseActivity {

    /**
     * Request code passed to postData and matched in onResponse to pick out the reply to the
     * comment post.
     */
    private static final int SUBMIT_COMMENT = 0;

    private RatingBar ratingBar;
    private EditText etContent;
    private TextView tvTextLength;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_comment);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        ratingBar = (RatingBar) findViewById(R.id.rb_stars);
        etContent = (EditText) findViewById(R.id.et_content);
        tvTextLength = (TextView) findViewById(R.id.tv_text_length);
        initAction("发布");
        // Rewrites the counter label with the length of the whole text after every edit, so it
        // always shows the current character count.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvTextLength.setText(String.valueOf(s.length()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_action:
                commit();
                break;
        }
    }

    private void commit() {
        String content = etContent.getText().toString();
        // The cast truncates, so a half-star rating such as 3.5 is sent as 3.
        int rating = (int) ratingBar.getRating();
        HashMap<String, String> params = new HashMap<>();
        // The caller chooses the rating's parameter name, so this one screen can post to endpoints
        // that expect different field names.
        params.put(getIntent().getExtras().getString("score_key"), String.valueOf(rating));
        params.put("content", content);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Iterator keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // score_key and url describe the request rather than its payload, so they are
                // skipped. Any other extra, including one named content, overwrites the value put
                // earlier.
                if (key.equals("score_key") || key.equals("url")) continue;
                // Bundle.getString returns null for an extra that is not a String, so such a key
                // goes into the map with a null value.
                String val = bundle.getString(key);
                params.put(key, val);

            }
        }
        // Put after the loop, so the stored login token always replaces any token extra copied
        // from the Intent.
        params.put("token", spUtils.getVal("token", ""));

        showProgressDialog();
        postData(getIntent().getExtras().getString("url"), params, SUBMIT_COMMENT);
    }

    @Override
    public void onResponse(int what, HttpResult result) {
        super.onResponse(what, result);
        switch (what) {
            case SUBMIT_COMMENT:
                dismissDialog();
                // The server message is shown whether or not the post succeeded. On failure the
                // screen stays open so the user can try again.
                Utils.showToast(result.msg, Toast.LENGTH_SHORT);
                if (result.status) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public String getMyTitle() {
        return "评论";
    }
}
