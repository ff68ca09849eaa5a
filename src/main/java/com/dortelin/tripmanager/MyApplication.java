/*
 * Sets up process-wide services at app start and exposes them through static getters: context, a
 * main-thread handler and thread id, a database session, and shared image display options and
 * listeners. Startup queues pool tasks that fetch all areas and an emergency phone number; the
 * areas are rebuilt into a province tree and a city list saved through SPUtils. Network location
 * is requested, and each reverse-geocoded fix unregisters the listener, records locatedCity,
 * requests that city's number and seeds the chosen city when none is stored. locatedCity is
 * written from location callbacks and read on pool threads, and it decides which emergency reply
 * is saved.
 */
package com.dortelin.tripmanager;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.hyphenate.easeui.controller.EaseUI;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pgyersdk.crash.PgyCrashManager;
import com.dortelin.tripmanager.activity.center.AddOrEditAddrActivity;
import com.dortelin.tripmanager.activity.tourism.CityActivity;
import com.dortelin.tripmanager.bean.DaoMaster;
import com.dortelin.tripmanager.bean.DaoSession;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.http.request.HttpRequest;
import com.dortelin.tripmanager.manager.ThreadManager;
import com.dortelin.tripmanager.utils.DictionaryUtils;
import com.dortelin.tripmanager.utils.SPUtils;
import com.dortelin.tripmanager.utils.Utils;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyApplication extends Application
{
    /**
     * Null until onCreate runs, so getContext called earlier returns null; showLocation later
     * reassigns it to this application instance.
     */
    private static Context             context;
    /**
     * Created in onCreate on the main thread, so it is bound to the main looper and posted work
     * runs there.
     */
    private static Handler             handler;
    /**
     * Taken with Process.myTid inside onCreate, which runs on the main thread.
     */
    private static int                 mainThreadId;
    /**
     * Stays null until setupDatabase runs, which comes after image, chat, area and location setup
     * in onCreate.
     */
    private static DaoSession daoSession;
    /**
     * Key under which assembleArray saves the JSON array of all area entries whose type is "3".
     */
    public static final  String        CITY_KEY_IN_SP = "city_json_array";
    private              LocationManager   locationManager;
    private              String            locationProvider;
    private              SPUtils           spUtils;
    /**
     * Null until a geocoded fix arrives; it is volatile because location callbacks write it and
     * pool threads read it.
     */
    private volatile     String            locatedCity;

    public MyApplication()
    {
        // The constructor runs before attachBaseContext and onCreate, so the credentials are
        // registered before UMShareAPI.get is called.
        PlatformConfig.setWeixin(Constants.WECHAT_APPID, Constants.WECHAT_SECRET);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        context = getApplicationContext();
        handler = new Handler();
        mainThreadId = android.os.Process.myTid();

        UMShareAPI.get(this);

        // 初始化图片配置
        initImageLoader();

        // 初始化环信会话服务(聊天)
        EaseUI.getInstance().init(this, null);
        // Queued on the thread pool, so onCreate does not wait for the area data.
        initDefaultData();

        // Must be assigned before initLocation, because a cached last location makes showLocation
        // read and write spUtils synchronously.
        spUtils = SPUtils.getInstance(this);
        initLocation();

        setupDatabase();
        // The callback ignores both the result flag and the message, so a failed dictionary load
        // is silent here.
        new DictionaryUtils((success, msg) -> { }).getAllDictionary();

        // Fetches a number for a fixed city at startup. A located city requests again, and once a
        // city is located only its own reply sets "emergency_call".
        requestEmergencyCall("昆明市");

        //蒲公英全局异常捕获
        PgyCrashManager.register(this);

    }

    private void setupDatabase()
    {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "tripper.db", null);
        // getWritableDatabase opens or creates tripper.db on the calling thread, here the main
        // thread inside onCreate.
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Installing secondary dex files before onCreate lets startup code load classes outside
        // the main dex.
        MultiDex.install(this);
    }

    public static Context getContext()
    {
        return context;
    }

    public static Handler getHandler()
    {
        return handler;
    }

    public static int getMainThreadId()
    {
        return mainThreadId;
    }

    public static DaoSession getDaoSession()
    {
        return daoSession;
    }

    /**
     * Each is built lazily by its getter on first call and reused afterwards.
     */
    private static DisplayImageOptions defaultOptions;
    private static DisplayImageOptions options;
    private static DisplayImageOptions avatarOptions;

    private static ImageLoadingListener ratioListener;

    private void initImageLoader()
    {

        // 得到缓存的地址
        File me_cacheDir = StorageUtils.getOwnCacheDirectory(
                this, getPackageName() + "/cache/imageloaderCache");
        // LIFO queueing loads the most recently requested image first, and only one size per image
        // URI is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024)
                .diskCacheFileCount(200)
                .diskCache(new UnlimitedDiskCache(me_cacheDir))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
    }

    public static DisplayImageOptions getOptions()
    {
        if (options == null)
        {
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        }
        return options;
    }

    public static DisplayImageOptions getDefaultOptions()
    {
        if (defaultOptions == null)
        {
            defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).showImageOnFail(R.drawable.icon_stub)
                    .showImageForEmptyUri(R.drawable.icon_stub)
                    .showImageOnLoading(R.drawable.icon_stub).cacheOnDisk(true).build();
        }
        return defaultOptions;
    }

    public static DisplayImageOptions getAvatarOptions()
    {
        if (avatarOptions == null)
        {
            avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .showImageOnFail(R.drawable.avatar_default)
                    .showImageForEmptyUri(R.drawable.avatar_default)
                    .showImageOnLoading(R.drawable.avatar_default).build();

        }
        return avatarOptions;
    }

    private void initDefaultData()
    {
        ThreadManager.getThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                String provinceURL = getString(R.string.get_all_areas);
                // Posts with no parameters; the reply data must parse as one flat JSON array of
                // area objects.
                HttpResult httpResult = new HttpRequest().postDataToServer(provinceURL, null);
                if (httpResult.status)
                {
                    try
                    {
                        JSONArray jsonArray = new JSONArray(httpResult.data);
                        assembleArray(jsonArray);

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    // A failed status queues a fresh task instead of looping in place, so retries
                    // repeat with no delay or limit until the server reports success; parse errors
                    // above are only printed and not retried.
                    initDefaultData();
                }
            }
        });
    }

    private void requestEmergencyCall(final String city)
    {
        ThreadManager.getThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                HashMap<String, String> params = new HashMap<>();
                params.put("cityName", city);
                String cityPhoneURL = getString(R.string.tour_getCityPhone);
                HttpResult httpResult = new HttpRequest().postDataToServer(cityPhoneURL, params);
                if (httpResult.status)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(httpResult.data);
                        // Startup and location requests race. Example: if the fixed city's reply
                        // arrives while locatedCity is null it is saved, then the located city's
                        // reply overwrites it; if it arrives after locatedCity is set to another
                        // city, it is dropped.
                        if (locatedCity == null || locatedCity.equals(city))
                        {
                            // A reply without a phone field still overwrites the stored number,
                            // with an empty value.
                            spUtils.putString(SPUtils.EMERGENCY_CALL, jsonObject.optString("phone"));
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    // Retries the same city by queueing a new task, with no delay or limit, while
                    // the status stays false.
                    requestEmergencyCall(city);
                }
            }
        });
    }

    /**
     * 得到地址信息列表
     *
     * @param jsonArray 全部地区数据
     */
    private void assembleArray(JSONArray jsonArray) throws Exception
    {
        // Each area links to its parent by parentId, and parentId "0" marks a top-level entry. For
        // each top-level entry the list is scanned for its children, and for each child scanned
        // again for grandchildren. Example: ids 1 (parent 0), 11 (parent 1) and 111 (parent 11)
        // produce province 1 with childs [11 with childs [111]].
        JSONArray provinceArray = new JSONArray();
        JSONArray cityArray = new JSONArray();
        //遍历三次 得到省市
        for (int i = 0; i < jsonArray.length(); i++)
        {

            JSONObject jsonObject = jsonArray.optJSONObject(i);

            // An entry with parentId "0" takes this branch only, so it never enters cityArray even
            // when its type is "3".
            if (jsonObject.optString("parentId").equals("0"))
            {
                //判断是否有区县级别
                JSONArray cityChilds = new JSONArray();// 城市区县数组
                for (int j = 0; j < jsonArray.length(); j++)
                {
                    JSONObject sjsonObject = jsonArray.optJSONObject(j);

                    //遍历得到城市级别列表
                    JSONArray countyArray = new JSONArray();// 区县数组
                    if (sjsonObject.optString("parentId")
                            .equals(jsonObject.optString("id")))
                    {
                        //得到区县
                        for (int k = 0; k < jsonArray.length(); k++)
                        {
                            JSONObject tjsonObject = jsonArray.optJSONObject(k);

                            if (tjsonObject.optString("parentId").equals(
                                    sjsonObject.optString("id")))
                            {
                                countyArray.put(tjsonObject);
                            }
                        }
                        // put changes the shared entry object itself, so if that entry is also
                        // added to cityArray, its childs appear there too once both arrays are
                        // serialized at the end.
                        sjsonObject.put("childs", countyArray);

                        cityChilds.put(sjsonObject);
                    }
                }

                jsonObject.put("childs", cityChilds);

                provinceArray.put(jsonObject);

            } else if (jsonObject.optString("type").equals("3"))
            {
                //得到所有城市列表
                cityArray.put(jsonObject);
            }

        }

        // 将新得到的地址信息保存到文件
        SPUtils.getInstance(this).putString(AddOrEditAddrActivity.AREA_KEY_IN_SP, provinceArray.toString());
        // Both arrays are stored as complete JSON strings under separate keys.
        SPUtils.getInstance(this).putString(CITY_KEY_IN_SP, cityArray.toString());
    }

    public static ImageLoadingListener getRatioListner()
    {
        if (ratioListener == null)
        {
            ratioListener = new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String s, View view)
                {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason)
                {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap)
                {
                    // Sets the height so the image fills the display width at its own aspect
                    // ratio. Example: a 1080-pixel-wide display and a 540x300 bitmap give ratio
                    // 2.0 and height 600. A null bitmap leaves the height unchanged, and the view
                    // must already have layout params.
                    if (bitmap != null)
                    {
                        //设置图片的缩放
                        float ratio = (float) Utils.getDisplay().getWidth() / bitmap.getWidth();
                        view.getLayoutParams().height = (int) (ratio * bitmap.getHeight());
                        Log.i("MyApplication", "ratio = " + ratio + ", height = " + ratio * bitmap.getHeight());
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view)
                {

                }
            };
        }

        return ratioListener;
    }

    public static ImageLoadingListener getCertainRatioListner(final float ratio, final int screenWidth)
    {
        // Unlike getRatioListner, this makes a new listener on each call, because ratio and
        // screenWidth are captured.
        return new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String s, View view)
            {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason)
            {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap)
            {
                if (bitmap != null)
                {
                    //设置图片的缩放
                    view.getLayoutParams().height = (int) (ratio * screenWidth);
                    Log.i("MyApplication", "ratio = " + ratio + ", height = " + ratio * bitmap.getHeight());
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view)
            {

            }
        };
    }

    /**
     * Uses only the network provider. These calls need location permission already granted, or
     * they throw SecurityException during onCreate.
     */
    private void initLocation()
    {

        //1.获取位置管理器
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        //2.获取可用的位置提供器
        List<String> providers = locationManager.getProviders(true);

        if (providers.contains(LocationManager.NETWORK_PROVIDER))
        {
            //如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
            //获取上次的位置，一般第一次运行，此值为null
            Location location = locationManager.getLastKnownLocation(locationProvider);
            if (location != null)
            {
                showLocation(location);
            }
            //监视地理位置变化，第二个和第三个参数分别为更新的最短时间minTime和最短距离minDistace
            locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);
        } else
        {
            // Nothing calls initLocation again, so without an enabled network provider at startup
            // no city is located for this process.
            Toast.makeText(this, "没有可用的位置提供器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only onLocationChanged acts. It is registered from onCreate without a looper argument, so
     * callbacks arrive on the main thread.
     */
    LocationListener locationListener = new LocationListener()
    {

        // 如果位置发生变化,重新显示
        @Override
        public void onLocationChanged(Location location)
        {
            showLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {

        }

    };

    /**
     * An IOException from the geocoder is only printed, which leaves locatedCity and the stored
     * chosen city as they were.
     */
    private void showLocation(Location location)
    {
        context = this; //得到上下文
        //移除监听器
        locationManager.removeUpdates(locationListener);
        //获取地址信息：城市、街道等信息
        Geocoder gc = new Geocoder(this);
        try
        {
            // Asks for at most one address, so the loop runs zero or one time, and an empty result
            // changes nothing.
            List<Address> result = gc.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);

            for (Address addr : result)
            {
                //请求云服务器救援电话
                locatedCity = addr.getLocality();
                // locatedCity is set before the request is queued, so that request's reply
                // normally passes the city check. If getLocality returns null, locatedCity becomes
                // null again and any pending reply is accepted.
                requestEmergencyCall(addr.getLocality());
                //当前城市
                String defCity = spUtils.getString(CityActivity.CHOOSEN_CITY_KEY_IN_SP, "");
                // Only an empty stored value is replaced, so a city the user already chose is
                // kept.
                if (TextUtils.isEmpty(defCity))
                {
                    spUtils.putString(CityActivity.CHOOSEN_CITY_KEY_IN_SP, addr.getLocality());
                }

            }



        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
