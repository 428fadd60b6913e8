/*
 * Shows a Baidu map where the user can pick a place, view a given one, or search nearby places,
 * and returns the chosen point to the caller. The intent extra "type" selects the mode: 0 picks by
 * tapping or by the device position, 1 shows a passed point read-only, and 2 adds a keyword nearby
 * search with a paged result list. Map taps, reverse geocoding results, location fixes and search
 * picks all write into the shared fields latitude, longitude, address and city. The confirm button
 * sends those fields back with result code 10. Reverse geocoding and POI search answer
 * asynchronously through listeners that read page and isSlected to decide how to apply a result.
 */
package com.aa.aipinpin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aa.aipinpin.adapter.AddressAdapter;
import com.aa.aipinpin.baiduSDK.PoiOverlay;
import com.aa.aipinpin.entity.User;
import com.aa.aipinpin.util.KeyBoard;
import com.aa.aipinpin.widget.PullRefreshRecyclerView;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class BaiduLocationActivity extends AppCompatActivity {
    /**
     * Set to null in onDestroy, so MyLocationListener ignores any fix that arrives after the map
     * is torn down.
     */
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private LocationClient mLocationClient;
    private ImageView iv_mylocation;
    /**
     * Latest device position, rewritten by MyLocationListener on every fix; the my-location button
     * centres on it, and it stays null until the first fix.
     */
    private LatLng cenpt;
    private MapStatus newMapStatus;
    private MapStatusUpdate mMapStatusUpdate;
    private LatLng latLng=new LatLng(1,2);
    /**
     * Stored user coordinates read once in onCreate; used as the origin for each search result's
     * distance, not the live fix.
     */
    private LatLng myLatlng;

    private EditText et_search;
    private ConstraintLayout cl_searchtoolbar;
    private ConstraintLayout cl_chooseaddress;
    private TextView tv_cancelsearch;
    private TextView tv_search, tv_city, tv_address;
    private PullRefreshRecyclerView rcv_address;
    private Button btn_sure;

    private PoiSearch mPoiSearch;
    /**
     * True when the last tap hit a map POI; the reverse geocode listener then prefixes region
     * names to the POI name instead of building a street address.
     */
    boolean isSlected = false;
    /**
     * Counts fixes that carried an address; only its first step from 0 to 1 triggers the one-time
     * update in MyLocationListener.
     */
    int repeat = 0;
    /**
     * Mode read from the intent extra "type" (default 0); drawOverlay also branches on it.
     */
    int type = 0;
    GeoCoder mCoder;
    /**
     * The adapter is bound to addressList, which is cleared and appended in place, so each change
     * must be followed by notifyDataSetChanged.
     */
    private AddressAdapter addressAdapter = new AddressAdapter();
    private List<PoiInfo> addressList = new ArrayList<>();
    private User user;
    /**
     * Together with city, latitude and longitude, this is the current selection that the confirm
     * button returns.
     */
    String address;
    String city;
    int adCode;
    double latitude;
    double longitude;
    /**
     * Search radius in metres around the centre point passed to every nearby search.
     */
    private int radius = 20000;
    /**
     * Zero-based result page; reset to 0 for a new search or refresh and incremented by load-more,
     * so the result listener can choose between replacing and appending.
     */
    private int page = 0;
    //须在主线程里操作UI，handler用于延时执行
    private Handler handler = new Handler();
    private ImageView iv_back;
    /**
     * Posted 200 ms after a page-0 result arrives, to end the pull-refresh state of the list.
     */
    Runnable stopRefresh = new Runnable() {
        // 重写run方法
        @Override
        public void run() {
            try {
                // 刷新完成后停止刷新状态，放在主线程的Handler中
                rcv_address.stopRefresh();
                Toast.makeText(BaiduLocationActivity.this, "刷新完成", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Posted 200 ms after a later page arrives, to end the load-more state.
     */
    Runnable stopLoadmore = new Runnable() {
        // 重写run方法
        @Override
        public void run() {
            try {
                // 加载完成后停止加载状态，放在主线程的Handler中
                rcv_address.stopLoadMore();
                Toast.makeText(BaiduLocationActivity.this, "加载完成", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_location);
        user = new User(BaiduLocationActivity.this);

        // Fixed for the whole activity; later fixes do not change the distance origin.
        myLatlng=new LatLng(user.getLatitude(),user.getLongitude());
        mMapView = findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);//设置地图模式
        mCoder = GeoCoder.newInstance();//地理检索
        btn_sure = findViewById(R.id.btn_sure_location);
        tv_city = findViewById(R.id.tv_city);
        tv_address = findViewById(R.id.tv_address);
        et_search = findViewById(R.id.et_search);
        tv_search = findViewById(R.id.tv_do_search2);
        tv_cancelsearch = findViewById(R.id.tv_cancel_search);
        iv_mylocation = findViewById(R.id.iv_mylocation);
        iv_back = findViewById(R.id.iv_back);
        tv_city.setText(user.getBd_city());
        tv_address.setText(user.getBd_city());
        cl_searchtoolbar = findViewById(R.id.cl_search_toolbar);
        cl_chooseaddress = findViewById(R.id.cl_chooseaddress);
        rcv_address = findViewById(R.id.rcv_address);
        // The location layer has to be enabled before setmLocationClient applies its
        // configuration.
        mBaiduMap.setMyLocationEnabled(true);
        initview();
    }

    /**
     * Registers the geocoder listener, reads position and mode from the intent, then wires the
     * views for that mode. Type 2 also calls setPoisearch last; its listeners use mPoiSearch only
     * when they fire.
     */
    private void initview() {
        iv_back.setOnClickListener(v -> finish());
         // Sets zoom 17 only; centerToLocation later changes just the target, so this zoom is
         // kept.
         newMapStatus = new MapStatus.Builder()
                .zoom(17)
                .build();
        mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(newMapStatus);
        mBaiduMap.animateMapStatus(mMapStatusUpdate,250);
        //地理编码监听器，实现地址——坐标转换
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result != null && result.getLocation() != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    double latitude = result.getLocation().latitude;
                    double longitude = result.getLocation().longitude;
                }
            }

            // Updates adCode, city and address, and shows them, from the point sent in a tap or
            // drawOverlay request.
            @SuppressLint("SetTextI18n")
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                //逆地址编码,实现坐标—地址转换
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    adCode = result.getCityCode();
                    city = result.getAddressDetail().city;
                    tv_city.setText(city);
                    if (isSlected) {
                        // Example: after a POI tap on "Library", address already holds "Library",
                        // so both label and field become city+town+district+"Library". The label
                        // is set before address is reassigned, so both see the same prefix.
                        tv_address.setText(result.getAddressDetail().city + result.getAddressDetail().town + result.getAddressDetail().district + address);
                        address = result.getAddressDetail().city + result.getAddressDetail().town + result.getAddressDetail().district + address;

                    } else {
                        // A plain tap builds the address from city, town, direction, district,
                        // street and street number, in that order.
                        address = result.getAddressDetail().city + result.getAddressDetail().town + result.getAddressDetail().direction + result.getAddressDetail().district + result.getAddressDetail().street + result.getAddressDetail().streetNumber;
                        tv_address.setText(result.getAddressDetail().city + result.getAddressDetail().town + result.getAddressDetail().direction + result.getAddressDetail().district + result.getAddressDetail().street + result.getAddressDetail().streetNumber);
                    }
                    Toast.makeText(BaiduLocationActivity.this, address, Toast.LENGTH_LONG).show();
                }
            }
        };

        BaiduMap.OnMapClickListener listener1 = new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             *
             * @param latLng 点击的地理坐标
             */
            public void onMapClick(LatLng latLng) {
                // Clearing removes every overlay, including any search-result markers, before the
                // single tap marker is added.
                mBaiduMap.clear();
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_location_red);

                //构建MarkerOption,用于在地图上添加Marker
                MarkerOptions option = new MarkerOptions()
                        .position(latLng)
                        .icon(bitmap);
                // The point is stored at once, so confirming before the geocode answer returns the
                // tapped point with the previous address.
                longitude=latLng.longitude;
                latitude=latLng.latitude;
                // The 500-metre radius limits how far the reverse geocoder looks around the point.
                mCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng).radius(500));
                isSlected = false;
                //在地图上添加Marker，并显示
                mBaiduMap.addOverlay(option);
            }

            /**
             * 地图内 Poi 单击事件回调函数
             *
             * @param mapPoi 点击的 poi 信息
             */
            public void onMapPoiClick(MapPoi mapPoi) {
                mBaiduMap.clear();
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_location_red);
                MarkerOptions option = new MarkerOptions()
                        .position(mapPoi.getPosition())
                        .icon(bitmap);
                //在地图上添加Marker，并显示
                mBaiduMap.addOverlay(option);
                longitude=mapPoi.getPosition().longitude;
                latitude=mapPoi.getPosition().latitude;
                // The POI name must be in address before the request, because the listener appends
                // it when isSlected is true.
                address = mapPoi.getName();
                isSlected = true;
                mCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapPoi.getPosition()).radius(500));
            }
        };


        // Registered before any reverseGeoCode call in this method, taps or drawOverlay, so no
        // result is missed.
        mCoder.setOnGetGeoCodeResultListener(listener);


        Intent intent = getIntent();
        // Read as floats with default 0, so a caller that sends no position gives the point (0,
        // 0); the confirm buttons return floats in the same way.
        latitude=intent.getFloatExtra("latitude",0);
        longitude=intent.getFloatExtra("longitude",0);

        type = intent.getIntExtra("type", 0);

        if (type == 0) {//定位
            // Centres on cenpt as it is when tapped, the latest fix.
            iv_mylocation.setOnClickListener(v -> centerToLocation(cenpt, 250));
            mBaiduMap.setOnMapClickListener(listener1);
            Log.e("baidu", "initview: "+latitude+longitude );
            address = user.getBd_adress();
            city = user.getBd_city();
            tv_address.setText(address);
            tv_city.setText(city);
            // Shows the passed point first; the first fix with an address recentres the map once.
            centerToLocation(new LatLng(latitude,longitude), 250);
            setmLocationClient();
            // Returns the current selection as floats and strings with result code 10, then
            // closes.
            btn_sure.setOnClickListener(view -> {
                Intent intent1 = new Intent();

                intent1.putExtra("longitude", (float) longitude);
                intent1.putExtra("latitude", (float) latitude);
                intent1.putExtra("address", address);
                intent1.putExtra("city", city);
                setResult(10, intent1);
                finish();
            });
            // Mode 0 has no search bar.
            cl_searchtoolbar.setVisibility(View.GONE);
        } else if (type == 1) {
            // Mode 1 only displays the passed point and address; no location client is started, so
            // mLocationClient stays null.
            LatLng latLng=new LatLng(latitude,longitude);
            // With type 1, drawOverlay zooms to 21 and adds the marker.
            drawOverlay(latLng);
            centerToLocation(latLng, 250);
            mBaiduMap.setIndoorEnable(true);
            iv_mylocation.setVisibility(View.GONE);
            cl_searchtoolbar.setVisibility(View.GONE);
            address = intent.getStringExtra("address");
            city = intent.getStringExtra("city");
            tv_address.setText(address);
            tv_city.setText(city);
            // The confirm button turns into a plain back button that returns no result.
            btn_sure.setText("返回");
            btn_sure.setOnClickListener(view -> {
                finish();
            });


        } else if (type == 2) {//搜索
            // Mode 2: the result list shares addressList with the adapter and the search listener.
            rcv_address.setLayoutManager(new LinearLayoutManager(this));
            addressAdapter.setaddressList(addressList, this);
            rcv_address.setAdapter(addressAdapter);
            addressAdapter.setOnClickListener(new AddressAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Picking a result makes its location the current selection and the new centre
                    // for later searches.
                    latLng = addressList.get(position).getLocation();
                    latitude = latLng.latitude;
                    longitude = latLng.longitude;
                    centerToLocation(latLng, 250);
                    // Replaces the search-result overlay with one marker, zoomed to 21.
                    mBaiduMap.clear();
                    BitmapDescriptor bitmap = BitmapDescriptorFactory
                            .fromResource(R.drawable.icon_location_red);

                    //构建MarkerOption,用于在地图上添加Marker
                    MarkerOptions option = new MarkerOptions()
                            .position(latLng)
                            .icon(bitmap);
                     newMapStatus = new MapStatus.Builder()
                            .zoom(21)
                            .build();
                    mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(newMapStatus);
                    mBaiduMap.animateMapStatus(mMapStatusUpdate,250);
                    //在地图上添加Marker，并显示
                    mBaiduMap.addOverlay(option);
                    KeyBoard.HideKeyboard(et_search);
                    cl_chooseaddress.setVisibility(View.GONE);
                    // The name and city come straight from the search result; no reverse geocoding
                    // is done here.
                    address = addressList.get(position).getName();
                    tv_address.setText(address);
                    city = addressList.get(position).getCity();
                    tv_city.setText(city);

                }

                @Override
                public void onAddClick(int position) {

                }
            });

            rcv_address.setOnRefreshListener(new PullRefreshRecyclerView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // With page 0 the result listener replaces the list and redraws the overlay.
                    page = 0;
                    // The search is centred on latitude and longitude, which hold the intent's
                    // point, the first fix with an address, the last picked result or map tap,
                    // not the live fix. Page size 10 must match the
                    // short-page test in the result listener.
                    mPoiSearch.searchNearby(new PoiNearbySearchOption().location(new LatLng(latitude, longitude)).radius(radius).sortType(PoiSortType.distance_from_near_to_far).keyword(et_search.getText().toString()).pageCapacity(10).pageNum(page));

                }

                @Override
                public void onLoadMore() {
                    // A higher page makes the listener append to the list and skip the overlay.
                    page++;
                    mPoiSearch.searchNearby(new PoiNearbySearchOption().location(new LatLng(latitude, longitude)).radius(radius).sortType(PoiSortType.distance_from_near_to_far).keyword(et_search.getText().toString()).pageCapacity(10).pageNum(page));

                }
            });
            mBaiduMap.setIndoorEnable(true);
            // Starts from the stored address and city until a fix, tap or pick replaces them.
            address = user.getBd_adress();
            city = user.getBd_city();
            tv_address.setText(address);
            tv_city.setText(city);

            // The location client also runs here, so the first fix with an address moves the
            // search centre.
            setmLocationClient();

            mBaiduMap.setOnMapClickListener(listener1);
//触摸搜索框，开启搜索结果界面
            et_search.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the EditText still handle the touch for focus and
                    // cursor.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        cl_chooseaddress.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            });
//点击搜索栏，开启搜索结果界面
            cl_searchtoolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cl_chooseaddress.setVisibility(View.VISIBLE);
                }
            });
//搜索框内容变化时搜索周边关键字
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Any edit shows the result panel, even one that clears the text.
                    cl_chooseaddress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Each text change starts a new page-0 search; empty text only hides the
                    // search button and leaves the list as it was.
                    page = 0;
                    if (et_search.getText().length() > 0) {
                        tv_search.setVisibility(View.VISIBLE);
                        mPoiSearch.searchNearby(new PoiNearbySearchOption().location(new LatLng(latitude, longitude)).radius(radius).sortType(PoiSortType.distance_from_near_to_far).keyword(et_search.getText().toString()).pageCapacity(10).pageNum(page));
                    } else {
                        tv_search.setVisibility(View.GONE);
                    }
                }
            });
//回到现有位置
            iv_mylocation.setOnClickListener(view -> centerToLocation(cenpt, 250));
            mBaiduMap.setOnMapClickListener(listener1);
            // Creates mPoiSearch; the search listeners above dereference it only when they fire,
            // after this method returns.
            setPoisearch();
//取消跳转 搜索界面 收回键盘
            tv_cancelsearch.setOnClickListener(view -> {
                KeyBoard.HideKeyboard(view);
                cl_chooseaddress.setVisibility(View.GONE);
            });
//开始搜索跳转 搜索界面 收回键盘
            tv_search.setOnClickListener(view -> {
                // The search button only hides the keyboard and panel; the query was already sent
                // while typing.
                Log.e("baidu", "initview: "+latitude+longitude+"tv_search点击" );

                KeyBoard.HideKeyboard(et_search);
                cl_chooseaddress.setVisibility(View.GONE);
            });
            //确定点击，回传地址

            btn_sure.setOnClickListener(view -> {
                // Same return as mode 0: current selection as floats and strings, result code 10.
                Intent intent1 = new Intent();

                intent1.putExtra("longitude", (float) longitude);
                intent1.putExtra("latitude", (float) latitude);
                intent1.putExtra("address", address);
                intent1.putExtra("city", city);
                setResult(10, intent1);
                finish();
            });
        }
    }

    /**
     * Recentres on the point and clears all overlays. For type 1 it zooms to 21 and adds a marker.
     * For types 0 and 2 it only requests a reverse geocode, which later updates city and address.
     */
    public void drawOverlay(LatLng latLng) {
        centerToLocation(latLng, 250);
        mBaiduMap.clear();

        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_location_red);

        //构建MarkerOption,用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .position(latLng)
                .icon(bitmap);

        if (type == 1) {
            newMapStatus = new MapStatus.Builder()
                    .zoom(21)
                    .build();
            mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(newMapStatus);
            mBaiduMap.animateMapStatus(mMapStatusUpdate,250);
            //在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);

        } else if (type == 0 || type == 2) {
            mCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng).radius(500));
        }
    }

    //开始定位监听
    public void setmLocationClient() {
//配置定位图层显示方式
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_action_location_yellow_small);
        // NORMAL mode with direction off and a custom icon; the two zero colours make the accuracy
        // circle's fill and stroke fully transparent.
        MyLocationConfiguration locationConfiguration = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, false,
                bitmapDescriptor, 0, 0);
// 设置定位图层配置信息，只有先允许定位图层后设置定位图层配置信息才会生效，参见 setMyLocationEnabled(boolean)
        mBaiduMap.setMyLocationConfiguration(locationConfiguration);
        // A new client is made per call; it runs only in modes 0 and 2 and is stopped in
        // onDestroy.
        mLocationClient = new LocationClient(BaiduLocationActivity.this);
//声明LocationClient类实例并配置定位参数
        LocationClientOption locationOption = new LocationClientOption();
        MyLocationListener myLocationListener = new MyLocationListener();
//设置使用gps
        locationOption.setOpenGps(true);
//可选，设置返回经纬度坐标类型，默认gcj02
//gcj02：国测局坐标；
//bd09ll：百度经纬度坐标；
//bd09：百度墨卡托坐标；
//海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        locationOption.setCoorType("bd09ll");
//可选，设置发起定位请求的间隔，int类型，单位ms
//如果设置为0，则代表单次定位，即仅定位一次，默认为0
//如果设置非0，需设置1000ms以上才有效
        locationOption.setScanSpan(1000);
        // Options must be set before start for the 1000 ms interval and bd09ll coordinates to
        // apply.
        mLocationClient.setLocOption(locationOption);
//注册监听函数
        mLocationClient.registerLocationListener(myLocationListener);
        // From here fixes arrive about once a second at MyLocationListener until onDestroy stops
        // the client.
        mLocationClient.start();
    }


    //PoiSearch

    public void setPoisearch() {
        // Built only in mode 2, which is why onDestroy checks it for null.
        mPoiSearch = PoiSearch.newInstance();
        OnGetPoiSearchResultListener listener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                if (result.getAllPoi()!=null&&result.getAllPoi().size()>0){

                Toast.makeText(BaiduLocationActivity.this, result.getAllPoi().get(0).toString()+"+++", Toast.LENGTH_LONG).show();
                }
                Log.e("999", "onGetPoiResult: "+result.error );
                // On success the list, overlay and footer are updated; on any error the footer
                // shows no more and load-more is turned off.
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {

                    List<PoiInfo> poiInfoList = result.getAllPoi();
                    // Page 0 starts a new result set: list emptied, map cleared, results drawn as
                    // a POI overlay and the view zoomed to fit them.
                    if (page == 0) {

                        addressList.clear();

                        addressAdapter.notifyDataSetChanged();
                        mBaiduMap.clear();
                        PoiOverlay overlay = new PoiOverlay(mBaiduMap);
                        overlay.setData(result);
                        overlay.setContext(BaiduLocationActivity.this);
                        overlay.addToMap();
                        overlay.zoomToSpan();
                    }
                    for (int i = 0; i < poiInfoList.size(); i++) {
                        PoiInfo poi = poiInfoList.get(i);
                        // Distance in metres from the stored user position, truncated by the int
                        // cast: 1234.7 becomes 1234.
                        poi.setDistance((int)DistanceUtil.getDistance(myLatlng,poi.getLocation()));
                        addressList.add(poi);
                        Toast.makeText(BaiduLocationActivity.this, poi.getName(), Toast.LENGTH_LONG).show();
                    }
                    addressAdapter.notifyDataSetChanged();
                    // Footer rule with page size 10: an empty first page shows no data, fewer than
                    // 10 shows no more, and exactly 10 allows another load. Example: page 0
                    // returns 10, so load-more stays on; page 1 returns 0, which is under 10, so
                    // it shows no more.
                    if (poiInfoList.size() == 0 && page == 0) {
                        rcv_address.mFooterView.setState(PullRefreshRecyclerView.FooterView.STATE_NO_DATA);
                        rcv_address.mEnablePullLoad = false;

                    } else if (poiInfoList.size() < 10) {
                        rcv_address.mFooterView.setState(PullRefreshRecyclerView.FooterView.STATE_NO_MORE);
                        rcv_address.mEnablePullLoad = false;

                    } else {
                        rcv_address.mFooterView.setState(PullRefreshRecyclerView.FooterView.STATE_MORE);
                        rcv_address.mEnablePullLoad = true;
                    }
                    // Ends whichever list gesture asked for this page, after 200 ms.
                    if (page == 0) {
                        handler.postDelayed(stopRefresh, 200);
                    } else if (page > 0) {
                        handler.postDelayed(stopLoadmore, 200);
                    }
                } else {
                    Toast.makeText(BaiduLocationActivity.this, "else", Toast.LENGTH_LONG).show();
                    // Errors also turn off load-more, so a failed page cannot be retried by
                    // pulling up.
                    rcv_address.mFooterView.setState(PullRefreshRecyclerView.FooterView.STATE_NO_MORE);
                    rcv_address.mEnablePullLoad = false;
                    if (page == 0) {
                        handler.postDelayed(stopRefresh, 200);
                    } else if (page > 0) {
                        handler.postDelayed(stopLoadmore, 200);
                    }
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        };


        // Must be set before any search is sent, or results would have no listener.
        mPoiSearch.setOnGetPoiSearchResultListener(listener);
    }


//覆写定位接口，用于获取定位。监听函数中的bdLocation是包含定位数据的类。

    public class MyLocationListener extends BDAbstractLocationListener {
        /**
         * Runs on every fix: updates the blue location layer and cenpt each time; the address and
         * selection change only once, through repeat.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if(bdLocation != null && mMapView != null){
                MyLocationData locationData = new MyLocationData.Builder()
// 定位精度bdLocation.getRadius()
                        .accuracy(bdLocation.getRadius())
// 此处设置获取到的方向信息，顺时针0-360
                        .direction(bdLocation.getDirection())
// 纬度
                        .latitude(bdLocation.getLatitude())
// 经度
                        .longitude(bdLocation.getLongitude())
                        .build();

                Log.e("location", "onReceiveLocation: " + bdLocation.getAddress().address);
                mBaiduMap.setMyLocationData(locationData);


                // Always refreshed, so the my-location button tracks the live position.
                cenpt = new LatLng(bdLocation.getLatitude(),
                        bdLocation.getLongitude());

                if (bdLocation.getAddress().address != null) {
                    repeat++;
                }
                // This runs only on the first fix that carries an address: repeat goes 0 to 1
                // there, then straight to 2. Later fixes only raise it further, so the map is
                // recentred and the address and the returned point replaced just once.
                if (repeat == 1) {
                    repeat++;
                    centerToLocation(cenpt, 250);
                    Toast.makeText(BaiduLocationActivity.this, "当前位置：" + bdLocation.getAddress().address, Toast.LENGTH_LONG).show();
                    // Only address and the coordinates are replaced; city keeps its earlier value.
                    address = bdLocation.getAddress().address;
                    tv_address.setText(address);
                    latitude = bdLocation.getLatitude();
                    longitude = bdLocation.getLongitude();
                }
            }
        }
    }


    /**
     * Moves only the map target, keeping zoom and rotation; anime is the animation time in
     * milliseconds.
     */
    protected void centerToLocation(LatLng point, int anime) {
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).build());
        mBaiduMap.animateMapStatus(u,anime);
    }

    //地图生命周期
    @Override
    protected void onResume() {
//在activity执行onResume时必须调用mMapView.onResume();
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
//在activity执行onPause时必须调用mMapView.onPause();
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The client is null in mode 1, where it was never started.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        // The location layer is turned off before the map view is destroyed.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mCoder.destroy();
        // After this, MyLocationListener skips any late fix because of its null check.
        mMapView = null;
        if (mPoiSearch != null)
            mPoiSearch.destroy();

        super.onDestroy();
    }
}
