/*
 * Posts a rating and a text comment to the fixed guide_add_guide_comment endpoint. It uses the
 * same layout and counter behaviour as the general comment screen. The request carries the text,
 * the star count under serviceScore, the plan city id from the Intent extra "id", and the stored
 * login token. The action view triggers commit, onResponse matches the reply by SUBMIT_COMMENT,
 * and success returns RESULT_OK and finishes.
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

public class SubmitGuideCommentActivity extends BaseActivity {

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
        // After each edit the length label is set to the character count of the whole text.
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
        // The progress dialog opens before the fields are read. onResponse dismisses it for both
        // successful and failed replies.
        showProgressDialog("评论");
        String content = etContent.getText().toString();
        // Casting truncates the rating, so 4.5 stars becomes 4.
        int rating = (int) ratingBar.getRating();
        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("serviceScore", String.valueOf(rating));
        // The launching Intent must carry extras with an "id" string. It identifies the plan city
        // the comment belongs to.
        params.put("planCityId", getIntent().getExtras().getString("id"));
        params.put("token", spUtils.getVal("token", ""));
        postData(getString(R.string.guide_add_guide_comment), params, SUBMIT_COMMENT);
    }

    @Override
    public void onResponse(int what, HttpResult result) {
        super.onResponse(what, result);
        switch (what) {
            case SUBMIT_COMMENT:
                dismissDialog();
                // The message is shown in every case. Only a true status closes the screen, so a
                // failed post leaves the text in place for another try.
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
