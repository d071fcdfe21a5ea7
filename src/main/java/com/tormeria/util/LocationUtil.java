package com.tormeria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.tormeria.BaseApplication;
import com.tormeria.http.HttpRequest;
import com.zhy.http.okhttp.callback.Callback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 用于获取经纬度
 */
public class LocationUtil {
    private static LocationUtil instance;
    LocationManager locationManager = null;
    private static final String TAG = "loc";
    private SharedPreferences sharedPreferences;
    private String loc;

    /**
     * Lazy singleton; the LocationManager is fetched once in the private constructor.
     */
    public static LocationUtil getInstance() {
        if (instance == null) {
            instance = new LocationUtil();
        }
        return instance;
    }

    private LocationUtil() {
        locationManager = (LocationManager) BaseApplication.appContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void uploadLocation() {
            baiduLoc();
    }

    /**
     * 通过百度定位SDK获取经纬度
     */
    private void baiduLoc() {
        try {
            // A new client is created on every call; it stops itself only after the first non-null
            // location.
            final LocationClient locationClient = new LocationClient(BaseApplication.appContext);// 声明LocationClient类;
            // 实现BDLocationListener接口,BDLocationListener是结果接收器;
            BDLocationListener myListener = new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (null != location) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        saveLoc(latitude, longitude);
                        locationClient.stop();
                    }
                }
            };

            // 注册监听函数;
            locationClient.registerLocationListener(myListener);
            locationClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 通过GPS方式获取经纬度
     */
    private void updateLocationByGps() {
        String locationProvider = LocationManager.GPS_PROVIDER;
        LocationProvider provider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
        locationProvider = provider.getName();
        Location location = locationManager.getLastKnownLocation(locationProvider);
        if (location != null) {// 不为空,显示地理位置经纬度
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            saveLoc(latitude, longitude);
        } else {
            // With a zero interval and zero distance, the listener saves every GPS update it
            // receives.
            locationManager.requestLocationUpdates(locationProvider, 0, 0, locationListener);
        }
    }


    private void saveLoc(double latitude, double longitude) {

        // The pattern keeps four decimals and drops the integer zero: 39.915119 gives "39.9151",
        // 0.5 gives ".5000". The decimal point is '.' whatever the device's locale.
        DecimalFormat decimalFormat = new DecimalFormat(".0000", DecimalFormatSymbols.getInstance(Locale.US));
        // Stored as "latitude,longitude", the order getLocation returns and the reverse geocoder
        // is sent.
        loc = decimalFormat.format(latitude) + "," + decimalFormat.format(longitude);
        if (sharedPreferences == null) {
            sharedPreferences = BaseApplication.appContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        }
        // commit writes synchronously, so the value is on disk before saveLoc returns.
        sharedPreferences.edit().putString(TAG, loc).commit();
        Log.d(TAG, "维度：" + latitude + " 经度" + longitude);
    }

    public String getLocation() {
        if (sharedPreferences == null) {
            sharedPreferences = BaseApplication.appContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        }
        Log.d(sharedPreferences.getString(TAG, "0,0"));
        // "0,0" is returned when no location has been saved yet.
        return sharedPreferences.getString(TAG, "0,0");
    }

    public interface MyCallBack {
        public void callback(String result);
    }

    /**
     * 逆地址解析
     */
    public String getLocationArea(final MyCallBack myCallBack) {
        String url = "http://api.map.baidu.com/geocoder/v2/";

        Map<String, String> params = new HashMap<String, String>();
        // The callback parameter is sent because the geocoder expects it for this request format.
        params.put("callback", "renderReverse");
        params.put("location", getLocation());
        params.put("output", "json");
        params.put("pois", "0");
        params.put("ak", "YOUR_BAIDU_AK");
        params.put("mcode", "YOUR_BAIDU_MCODE");
        HttpRequest.getInstance().simplePost(url, null, params, new Callback<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                String jsonStr = response.body().string();
                return JSON.parseObject(jsonStr);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(JSONObject response, int id) {
                String status = response.getString("status");
                // myCallBack is invoked only when status is "0"; errors and other statuses never
                // call it.
                if ("0".equals(status)) {
                    JSONObject result = response.getJSONObject("result");
                    JSONObject addressComponent = result.getJSONObject("addressComponent");
                    String province = addressComponent.getString("province");
                    String city = addressComponent.getString("city");
                    String area = addressComponent.getString("district");
                    // Only the city is passed on; province and district are read but not used.
                    myCallBack.callback(city);

                }

            }
        });
        return "";
    }

    /**
     * 通过网络获取经纬度
     */
    private void updateLocationByNetwork() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);// 低精度
        criteria.setAltitudeRequired(false);// 不要求海拔
        criteria.setBearingRequired(false);// 不要求方位
        criteria.setCostAllowed(true);// 允许有花费
        criteria.setPowerRequirement(Criteria.POWER_HIGH);// 高功耗
        criteria.setSpeedRequired(false);
        // true restricts the choice to enabled providers; null means none matches, so updates are
        // requested from the network provider directly.
        String currentProvider = locationManager.getBestProvider(criteria, true);
        if (currentProvider == null) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        } else {
            Log.d(TAG, "currentProvider: " + currentProvider);
            Location location = locationManager.getLastKnownLocation(currentProvider);
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                saveLoc(latitude, longitude);
            } else {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }
        }
    }

    /**
     * Shared by the GPS and network paths; every update overwrites the stored location.
     */
    private LocationListener locationListener = new LocationListener() {

        //位置发生改变后调用
        public void onLocationChanged(Location location) {
            Log.d(TAG, "onLocationChanged");
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            saveLoc(latitude, longitude);
        }

        //provider 被用户关闭后调用
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "onProviderDisabled");
        }

        //provider 被用户开启后调用
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "onProviderEnabled");
        }

        //provider 状态变化时调用
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "onStatusChanged");
        }
    };

}
