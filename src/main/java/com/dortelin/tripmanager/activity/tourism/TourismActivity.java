/*
 * Builds the tourism home screen: a pull-to-refresh list of hot spots, with a header that holds an
 * ad carousel, category tiles and up to three guide cards. Each refresh sends four independent
 * posts, each tagged with a request code. onResponse routes every result by its code to a fill
 * method that rebuilds just that section. A city chosen in CityActivity comes back through
 * onActivityResult and reloads the city label and hot spots. The overflow popup is built on first
 * use, and its items route back through onClick.
 */
package com.dortelin.tripmanager.activity.tourism;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.adapter.recycler.SpotsInCateAdapter;
import com.dortelin.tripmanager.bean.Advertisement;
import com.dortelin.tripmanager.bean.Category;
import com.dortelin.tripmanager.bean.GuideBean;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.bean.SpotsInCats;
import com.dortelin.tripmanager.holder.ScrollAdvHolder;
import com.dortelin.tripmanager.utils.SPUtils;
import com.dortelin.tripmanager.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ScrollAdvHolder header calls back into onLocationClick and onListClick through
 * HeaderCallback.
 */
public class TourismActivity extends BaseActivity implements ScrollAdvHolder.HeaderCallback {
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 means the first press
	 * always shows the hint.
	 */
	private long exitTime;
	private TextView tvExit;
	private ScrollAdvHolder holder;
	private LinearLayout llRoot;
	private LinearLayout llHotGuides;
	private SpotsInCateAdapter spotsInCateAdapter;
	private XRecyclerView xRecyclerView;
	private LinearLayout llFunctions;
	private LinearLayout llHotSpots;
	private RelativeLayout rlHotGuides;
	/**
	 * CHOOSE_CITY is the request code for the city picker; the four tags below let onResponse tell
	 * apart posts that may finish in any order.
	 */
	private static final int CHOOSE_CITY=10010;
	private static final int SCROLL_AD=0;
	private static final int HOT_SPOTS=1;
	private static final int CATS=2;
	private static final int GUIDES=3;
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tourism);
		initViews();
	}

	@Override
	public void initViews() {
		xRecyclerView= (XRecyclerView) findViewById(R.id.recyclerview);
		initRecyclerView(xRecyclerView, new LinearLayoutManager(this),0);
		// Only one page is ever requested here, so load-more stays off.
		xRecyclerView.setLoadingMoreEnabled(false);
		View headerView = inflate(R.layout.header_tourism);
		// The section containers below are looked up in the header view, not the activity layout,
		// so the header must be inflated first; tvExit alone lives in the activity layout.
		xRecyclerView.addHeaderView(headerView);
		tvExit= (TextView) findViewById(R.id.tv_exit);
		llFunctions= (LinearLayout) headerView.findViewById(R.id.fl_functions);
		llRoot= (LinearLayout) headerView.findViewById(R.id.ll_root);
		llHotSpots= (LinearLayout) headerView.findViewById(R.id.ll_hot_spots);
		llHotGuides= (LinearLayout) headerView.findViewById(R.id.ll_hot_guides);
		rlHotGuides = (RelativeLayout) headerView.findViewById(R.id.rl_hot_guide);
		xRecyclerView.refresh();//自主下拉刷新
	}

	@Override
	public void onRefresh() {
		// The four requests run independently, so their sections can fill in any order.
		super.onRefresh();
		getScrollAds();
		getHotSpots();
		reqeustCats();
		requestGuides();
	}

	private void getHotSpots() {
		HashMap<String, String> params=new HashMap<>();
		params.put("city", Utils.getCity());
		// getPage() is also checked in fillHot to decide how the adapter is refreshed.
		params.put("page",String.valueOf(getPage()));
		postData(getString(R.string.tour_index),params,HOT_SPOTS);
	}

	private void getScrollAds() {
		HashMap<String, String> params=new HashMap<>();
		params.put("positiontype","TOURINDEX");
		params.put("city", Utils.getCity());
		postData(getString(R.string.scroll_advs),params,SCROLL_AD);
	}

	private void reqeustCats(){
		postData(getString(R.string.tour_cates),null,CATS);
	}
	private void requestGuides(){
		HashMap<String, String> params=new HashMap<>();
		params.put("token",spUtils.getVal("token",""));
		postData(getString(R.string.tour_guide_list),params,GUIDES);
	}
	@Override
	public void onResponse(int what, HttpResult httpResult) {
		// A null result is dropped before the base class sees it.
		if (httpResult!=null){
			super.onResponse(what, httpResult);
			switch (what){
				case SCROLL_AD:
					if (httpResult.status){
						try {
							JSONArray jsonArray=new JSONArray(httpResult.data);
							List<Advertisement> ads=new ArrayList<>();
							for (int i = 0; i < jsonArray.length(); i++) {
								ads.add(Advertisement.getBean(jsonArray.optJSONObject(i)));
							}
							// The first ad result creates the carousel and inserts it at index 0
							// of the header root, so it sits above the other sections; later
							// refreshes only swap the data, so no second carousel is added.
							if (holder == null){
								holder=new ScrollAdvHolder(inflate(R.layout.layout_scroll_ads),this);
								holder.fillData(ads);
								holder.setCity();
								// Integer division happens before the 1.5 factor: for a screen
								// 1920 px tall, 1920/4 = 480 and 480*1.5 = 720 px.
								int height = (int) (Utils.getDisplay().getHeight() / 4 *1.5);
								holder.getView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
								llRoot.addView(holder.getView(),0);
							}else holder.fillData(ads);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					break;
				case HOT_SPOTS:
					// Only the hot-spots response stops the pull-to-refresh indicator, and it does
					// so whether or not the request succeeded.
					xRecyclerView.refreshComplete();
					if (httpResult.status){
						try {
							JSONArray jsonArray=new JSONArray(httpResult.data);
							List<SpotsInCats> list=new ArrayList<>();
							for (int i = 0; i < jsonArray.length(); i++) {
								list.add(SpotsInCats.getBean(jsonArray.optJSONObject(i)));
							}
							fillHot(list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case CATS:
					if (httpResult.status){
						try {
							JSONArray jsonArray=new JSONArray(httpResult.data);
							List<Category> list=new ArrayList<>();
							for (int i = 0; i < jsonArray.length(); i++) {
								list.add(Category.getBean(jsonArray.optJSONObject(i)));
							}
							// At most seven categories are kept, so with the trailing "more" tile
							// fillCats shows eight tiles, each a quarter of the screen width.
							if (list.size()>7) list=list.subList(0,7);
							fillCats(list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case GUIDES:
					if (httpResult.status){
						try {
							// Unlike the other sections, the guide data is an object, and its
							// entries sit in the "content" array.
							JSONObject jsonObject=new JSONObject(httpResult.data);
							JSONArray jsonArray=jsonObject.optJSONArray("content");
							List<GuideBean> list=new ArrayList<>();
							for (int i = 0; i < jsonArray.length(); i++) {
								list.add(GuideBean.getBean(jsonArray.optJSONObject(i)));
							}
							fillGuides(list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
			}
		}
	}
	/**
	 * Clears the old cards and adds at most three, each a third of the screen width: with 5 guides
	 * only the first 3 appear, and with 0 guides the section header is hidden.
	 */
	private void fillGuides(List<GuideBean> list){
		llHotGuides.removeAllViews();
		int count=list.size()>3? 3:list.size();
		int width=Utils.getDisplay().getWidth()/3;
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < count; i++) {
			final GuideBean guideBean =list.get(i);
			View view=inflate(R.layout.item_tourist_guide);
			ImageView ivAvatar= (ImageView) view.findViewById(R.id.iv_avatar);
			TextView tvName= (TextView) view.findViewById(R.id.tv_name);
			ImageLoader.getInstance().displayImage(guideBean.face, ivAvatar);
			Drawable drawable=null;
			// Only these two exact sex values get an icon; any other value leaves the name without
			// one.
			if (guideBean.sex.equals("FEMAIL")){
				drawable=Utils.getDrawable(R.drawable.ic_female);
			}else if (guideBean.sex.equals("MALE")){
				drawable=Utils.getDrawable(R.drawable.ic_male);
			}
			if (drawable != null) {
				// setCompoundDrawables draws a drawable using the bounds it already has, so the
				// intrinsic size is set here first.
				drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
			}
			tvName.setCompoundDrawables(drawable, null, null, null);
			tvName.setText(guideBean.realname);
			llHotGuides.addView(view,params);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TourismActivity.this, GuideCenterActivity.class);
					intent.putExtra("id",guideBean.id);
					startActivity(intent);

				}
			});
		}
		rlHotGuides.setVisibility(llHotGuides.getChildCount()==0? View.GONE:View.VISIBLE);
	}
	/**
	 * The first result creates the adapter and attaches it; later results go to refresh, together
	 * with whether the current page is past page 0.
	 */
	private void fillHot(List<SpotsInCats> list) {
		if (spotsInCateAdapter==null){
			spotsInCateAdapter=new SpotsInCateAdapter(this,list);
			xRecyclerView.setAdapter(spotsInCateAdapter);
		}else {
			spotsInCateAdapter.refresh(getPage()!=0,list);
		}
	}

	private void fillCats(List<Category> list) {
		llFunctions.removeAllViews();
		int width = Utils.getDisplay().getWidth()/4;
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The loop runs one step past the list: the last index becomes the "more" tile that opens
		// CategoryActivity. With 7 categories, indices 0–6 are categories and index 7 is "more";
		// an empty list gives only the "more" tile.
		for (int i = 0; i < list.size()+1; i++) {
			View view=inflate(R.layout.item_home_category);
			TextView tvCat= (TextView) view.findViewById(R.id.tv_cat);
			ImageView ivIcon= (ImageView) view.findViewById(R.id.iv_icon);
			if (i==list.size()){
				tvCat.setText("更多");
				ivIcon.setImageResource(R.drawable.ic_more);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TourismActivity.this, CategoryActivity.class);
						intent.putExtra("isTourism",true);
						startActivity(intent);
					}
				});
			}else {
				final Category category = list.get(i);
				tvCat.setText(category.name);
				ImageLoader.getInstance().displayImage(category.image,ivIcon, MyApplication.getOptions());
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TourismActivity.this, SceneryListActivity.class);
						intent.putExtra("title",category.name);
						intent.putExtra("id",category.id);
						startActivity(intent);
					}
				});
			}
			llFunctions.addView(view, params);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.rl_hot_spots:
				startActivity(new Intent(this, SpotListActivity.class));
				break;
			case R.id.ll_call:
				// The call and scan rows belong to the popup, so it is dismissed before leaving
				// the screen.
				popupWindow.dismiss();
				Intent call_intent = new Intent(Intent.ACTION_CALL);
				// The number is read from the stored "emergency_call" value when the row is
				// tapped.
				call_intent.setData(Uri.parse("tel:"+ spUtils.getString(SPUtils.EMERGENCY_CALL,"")));
				startActivity(call_intent);
				break;
			case R.id.ll_scan:
				popupWindow.dismiss();
				startActivity(new Intent(this,CaptureActivity.class));
				break;
		}
	}
	@Override
	public void onBackPressed() {
		// A press more than 2000 ms after the last hint fades the hint in over 500 ms and fades it
		// out again after 1000 ms. A second press within 2000 ms finishes the activity and ends
		// the process.
		if (System.currentTimeMillis()-exitTime>2000L){
			ObjectAnimator.ofFloat(tvExit, "alpha", 0f, 1f).setDuration(500).start();
			exitTime=System.currentTimeMillis();
			tvExit.postDelayed(new Runnable() {
				@Override
				public void run() {
					ObjectAnimator.ofFloat(tvExit, "alpha", 1f, 0f).setDuration(500).start();
				}
			},1000L);
		}else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public void onLocationClick() {
		Intent intent=new Intent(this,CityActivity.class);
		startActivityForResult(intent,CHOOSE_CITY);
	}

	@Override
	public void onListClick() {
		startActivity(new Intent(this,PlanListActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case CHOOSE_CITY:
				// Only a successful pick reloads the city label and the hot spots; ads, categories
				// and guides are not fetched again.
				if (resultCode==RESULT_OK){
					holder.setCity();
					getHotSpots();
				}
				break;
		}
	}

	@Override
	public void showMenu(View view) {
		// The popup is built once, 150 dp wide and focusable, with a transparent background, and
		// it reuses this activity's onClick for its rows.
		if (popupWindow == null) {
			View contentView = View.inflate(this, R.layout.popupwindow_tourism, null);
			popupWindow = new PopupWindow(contentView, Utils.dip2px(150f), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			contentView.findViewById(R.id.ll_call).setOnClickListener(this);
			contentView.findViewById(R.id.ll_scan).setOnClickListener(this);
		}
		popupWindow.showAsDropDown(view);
	}
}
