/*
 * Shows one past-trip record: city, date and number of people.
 */
package com.dortelin.tripmanager.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.Experience;
import com.dortelin.tripmanager.utils.Utils;

public class ExperienceHolder extends BaseHolder<Experience>{
    private TextView tvCity, tvDate, tvNum;

    public ExperienceHolder(View itemView) {
        super(itemView);
        // Fixes the row width to the display width in pixels, with the height wrapping the
        // content.
        itemView.setLayoutParams(new LinearLayout.LayoutParams(
                Utils.getDisplay().getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void initViews(View itemView) {
        tvCity = (TextView) itemView.findViewById(R.id.tv_city);
        tvDate = (TextView) itemView.findViewById(R.id.tv_date);
        tvNum = (TextView) itemView.findViewById(R.id.tv_person_num);
    }

    @Override
    public void fillData(Experience data) {
        tvCity.setText(data.city);
        tvDate.setText(data.date);
        // String.valueOf turns the count into text; if num is an int, passing it straight to
        // setText would pick the overload that looks up a string resource.
        tvNum.setText(String.valueOf(data.num));
    }
}
