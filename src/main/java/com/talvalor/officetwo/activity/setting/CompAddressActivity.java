/*
 * Lets the user pick a company address from a Baidu map and return it to the calling screen.
 * onCreate binds the views, configures the location client, turns on the map's location layer,
 * starts locating, and then creates the POI search with its result listener. Each location fix
 * moves the map's location dot and updates mCity, which later keyword searches use as their city.
 * A search result replaces both the map markers and the list adapter. Tapping a list row returns
 * the coordinates and address as string extras with RESULT_OK, then closes the screen.
 */
package com.talvalor.officetwo.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.home.SignActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司地点
 */
public class CompAddressActivity extends BaseActivity {

    private MapView mapView;
    private BaiduMap mBaiduMap;
    //定位对象
    private LocationClient mLocClient;
    private BDLocation mLastLocation;
    //首次定位缩放级别
    private int mCurrentZoom = 16;
    //第一次定位
    private boolean isFirstLoc = true;
    private EditText et;
    private ListView lv;
    /**
     * page is 1-based and is reset to 1 on every new search; totalPage holds the page count from
     * the latest successful result.
     */
    private int page = 1;
    private int totalPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comp_addr);
        initView();
        setViews();
        setBaiduMap();
        startLocation();
        // The search object is created inside onCreate, so it already exists before the title
        // button can deliver a click that reaches citySearch.
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
    }

    private void initView() {
        et = (EditText) findViewById(R.id.titlebar_et);
        lv = (ListView) findViewById(R.id.lv);
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        mBaiduMap = mapView.getMap();
        mLocClient = new LocationClient(this);
        findViewById(R.id.titlebar_right_Txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only keywords are ignored, but the untrimmed text is what
                // gets searched. Clearing the map first removes the markers left by the previous
                // search.
                if (!et.getText().toString().trim().equals("")) {
                    page = 1;
                    mBaiduMap.clear();
                    citySearch(page, et.getText().toString());
                }
            }
        });
    }

    private void setViews() {
        //注册定位监听
        mLocClient.registerLocationListener(new MyLocationListenner());
        LocationClientOption option = new LocationClientOption();
        //设置打开GPS
        option.setOpenGps(true);
        // bd09ll asks for Baidu latitude/longitude coordinates, which matches the map's coordinate
        // system, so fixes can be placed on the map without conversion.
        option.setCoorType("bd09ll");
        //每5秒定位一次
        option.setScanSpan(5000);
        //设置是否根据位置信息得到地址
        option.setIsNeedAddress(true);
        //设置定位模式（高精度）
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置需要设备方向
        option.setNeedDeviceDirect(true);
        //设置产品线名称
        option.setProdName(getResources().getString(R.string.app_name));
        // The options must be set before mLocClient.start() runs in startLocation; the call order
        // in onCreate guarantees this.
        mLocClient.setLocOption(option);
    }

    private void setBaiduMap() {
        //定位图层配置：普通模式、显示方向、默认图标
        MyLocationConfiguration config =
            new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        mBaiduMap.setMyLocationConfigeration(config);
    }

    private void startLocation() {
        //开启定位
        mBaiduMap.setMyLocationEnabled(true);
        // From here on MyLocationListenner receives a fix about every 5 seconds, as set by
        // setScanSpan(5000).
        mLocClient.start();
    }

    @Override
    protected void onDestroy() {
        // The client is stopped first so that no further callback writes location data to a map
        // whose view is being destroyed.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * 将地图缩放到定位位置
     *
     * @param location
     */
    public void seekToMyLocation(BDLocation location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Centres the map on the fix at zoom level mCurrentZoom, which is 16 unless it is changed
        // elsewhere.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, mCurrentZoom);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
    }

    /**
     * Only the title bar's left item is handled, and it closes the screen through ActivityUtil;
     * every other view id does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_ll:
                ActivityUtil.finish(this);
                break;
        }
    }

    /**
     * 定位SDK监听函数
     */
    class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Null fixes are dropped. mCity changes only when the fix reports a city, so otherwise
            // the default "上海" or the last reported city stays in use. The accuracy circle is
            // fixed at 200 instead of coming from the fix.
            if (bdLocation != null) {
                mLastLocation = bdLocation;
                if (bdLocation.getCity() != null) {
                    mCity = bdLocation.getCity();
                }
                MyLocationData locData = new MyLocationData.Builder().accuracy(200)
                    .direction(bdLocation.getDirection())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();
                mBaiduMap.setMyLocationData(locData);
                //首次定位时移动地图到当前位置，并唤醒等待的线程
                if (isFirstLoc) {
                    seekToMyLocation(bdLocation);
                    isFirstLoc = false;
                    synchronized (SignActivity.class) {
                        SignActivity.class.notify();
                    }
                }
            }
        }
    }

    /**
     * 地点搜索
     */
    PoiSearch poiSearch;

    OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // A null or not-found result shows a toast and hides the list. Any other error code
            // leaves both the map and the list as they were.
            if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Toast.makeText(CompAddressActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
                lv.setVisibility(View.GONE);
                return;
            }
            //获取POI检索结果
            if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                mBaiduMap.clear();
                //创建PoiOverlay对象
                PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
                //设置Poi检索数据
                overlay.setData(poiResult);
                //设置地图监听
                mBaiduMap.setOnMarkerClickListener(overlay);
                //添加PoiOverlay到地图中
                overlay.addToMap();
                //缩放地图，使所有点都显示在可视范围内
                overlay.zoomToSpan();
                totalPage = poiResult.getTotalPageNum();
                lv.setVisibility(View.VISIBLE);
                // Each successful result builds a new adapter over that page's POIs, so list
                // positions match the current page only.
                mList = poiResult.getAllPoi();
                adapter = new MyAdapter(CompAddressActivity.this, mList);
                lv.setAdapter(adapter);
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            //详情结果不做处理
        }
    };

    /**
     * 搜索所在城市
     */
    String mCity = "上海";

    /**
     * Searches only within mCity, 10 results per page; the 1-based page is converted to the
     * zero-based pageNum.
     */
    private void citySearch(int page, String address) {
        // The city comes from mCity, which starts as "上海" until a location fix reports a city.
        PoiCitySearchOption citySearchOption = new PoiCitySearchOption();
        citySearchOption.city(mCity);
        citySearchOption.keyword(address);
        citySearchOption.pageCapacity(10);
        citySearchOption.pageNum(page - 1);
        poiSearch.searchInCity(citySearchOption);
    }

    //————————————————————————————————————————————————————————————————————————————————————————
    //搜索定位
    class MyPoiOverlay extends PoiOverlay {

        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int i) {
            // i is the tapped POI's index within the overlay's current result. The detail search's
            // answer arrives in onGetPoiDetailResult, and returning true marks the tap as
            // consumed.
            super.onPoiClick(i);
            PoiInfo poiInfo = getPoiResult().getAllPoi().get(i);
            poiSearch.searchPoiDetail((new PoiDetailSearchOption()).poiUid(poiInfo.uid));
            return true;
        }
    }

    List<PoiInfo> mList = new ArrayList<PoiInfo>();
    MyAdapter adapter;

    /**
     * Wraps the given list without copying it, so the list and the adapter share the same data.
     */
    public class MyAdapter extends BaseAdapter {
        Context mContext;
        List<PoiInfo> data;

        MyAdapter(Context context, List<PoiInfo> data1) {
            mContext = context;
            data = data1;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position also serves as the item id, because PoiInfo is not given a numeric
            // id here.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            final PoiInfo item = (PoiInfo) getItem(i);
            // Recycled rows reuse the ViewHolder stored in their tag, which avoids repeating
            // findViewById for every bind.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.select_comp_addr_item, null);
                viewHolder = new ViewHolder();
                viewHolder.TxtAddr = (TextView) view.findViewById(R.id.item_TxtAddr);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.TxtAddr.setText(item.address);
            // A new listener is attached on every bind and captures this row's item, so a recycled
            // view always returns the POI it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Coordinates are sent as strings built by concatenation, so 31.23 becomes
                    // "31.23" and the receiver has to parse them back into numbers.
                    String latitude = item.location.latitude + "";
                    String longitude = item.location.longitude + "";
                    String addr = item.address;
                    //初始化intent
                    Intent inPos = new Intent();
                    //将数据保存到Intent
                    inPos.putExtra("latitude", latitude);
                    inPos.putExtra("longitude", longitude);
                    inPos.putExtra("addr", addr);
                    //设置结果，并进行传送
                    setResult(RESULT_OK, inPos);
                    finish();
                }
            });
            return view;
        }
    }

    /**
     * Static holder that caches the row's address TextView between binds.
     */
    private static class ViewHolder {
        TextView TxtAddr;
    }
}
