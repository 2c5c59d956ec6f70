/*
 * Shows companies near a chosen point on an AMap map and opens a company's detail page from its
 * marker. The city comes either from stored location data or from a "city-" message on RxBus sent
 * after CityChooseActivity, and geocodeCity turns it into coordinates; a map click supplies
 * coordinates directly. In every case latitude and longitude are written first, then
 * loadNearbyCompanies reads them, fetches companies and redraws the map with company markers, the
 * user's location and a red pin at the query point. Marker title, snippet and one shared delayed
 * hide task drive the info windows.
 */
package hence.matrix.map.ui

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.AMapException
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiSearch

import hence.matrix.library.base.BaseActivity
import hence.matrix.library.bean.CompanyInfoDigital
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.CommonUtils
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.RxBus
import hence.matrix.library.utils.StringUtils
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat
import hence.matrix.map.R

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.digital_activity_map.*

class MapActivity : BaseActivity(), AMap.OnMapClickListener,
    AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,
    AMap.OnMarkerClickListener, AMap.OnMyLocationChangeListener {

    // Builds the whole info window itself: markers with a snippet (company markers, whose snippet
    // is the company ID) get the infowin background and white text, and any other marker gets the
    // grey style. The inflated layout is cast to TextView, so its root must be a TextView.
    override fun getInfoWindow(marker: Marker): View {

        val content = layoutInflater.inflate(R.layout.infowindow_sel, null)

        if (marker.snippet != null) {
            content.setBackgroundResource(R.drawable.infowin)
            (content as TextView).setTextColor(Color.parseColor("#FFFFFF"))
        } else {
            content.setBackgroundResource(R.drawable.infowindow)
            (content as TextView).setTextColor(resources.getColor(R.color.text_grey))
        }

        val title = marker.title

        (content as TextView).text = title
        return content
    }


    // No separate content view is supplied; getInfoWindow already returns the complete window.
    override fun getInfoContents(marker: Marker): View? {
        return null
    }

    private lateinit var aMap: AMap
    private lateinit var markerBitMap: BitmapDescriptor
    private lateinit var redPinBitmap: BitmapDescriptor
    private lateinit var mybit: BitmapDescriptor


    // Query point shared by geocoding, map clicks and loadNearbyCompanies; the stored location
    // values overwrite these zeros in initCityFromLocation.
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var query: PoiSearch.Query? = null
    private var cityName: String? = null


    private lateinit var myLocationStyle: MyLocationStyle

    // Last clicked marker, read later by hideInfoWindowTask.
    private var selMarker: Marker? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.digital_activity_map)
        setBackClickListener(null)

        main_map.onCreate(savedInstanceState)

        // Map, icons, stored city and the bus subscription are all set up 200 ms later on the map
        // view's queue, so the lateinit map fields must not be touched before this runs.
        main_map.postDelayed({
            initMapAndIcons()
            initCityFromLocation()

            // Messages starting with "city-" carry the chosen city name
            RxBus.getIntanceBus().doSubscribe(this, String::class.java,
                Consumer { t ->
                    if (t.startsWith("city")) {
                        // "city-" alone has length 5, so any "city-…" message takes this branch;
                        // for example "city-X市" sets cityName "X市", shows "X" in the title bar and
                        // geocodes it. The bare message "city" goes to the else branch.
                        if (t.length > 4) {
                            cityName = t.replace("city-", "")
                            titlebar_right.text = cityName?.replace("市", "")

                            geocodeCity()
                        } else {
                            val i = LocalData.getInstance().location
                            // Closes the map when no city has ever been chosen, since there is
                            // then nothing to center on.
                            if (i.cityChoose.isEmpty()) finish()
                        }
                    }
                }, ErrorLogger)
        }, 200)

        titlebar_right.setOnClickListener {
            val i = Intent(this, CityChooseActivity::class.java)
            startActivity(i)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops this activity's bus subscription so city messages stop reaching a destroyed
        // activity.
        RxBus.getIntanceBus().unSubscribe(this)
        main_map.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        main_map.onResume()
    }

    override fun onPause() {
        super.onPause()
        main_map.onPause()
    }


    // Cancels any pending 4-second hide and posts it to run at once, so an open info window closes
    // on the next loop. The clicked point then becomes the new query point.
    override fun onMapClick(latLng: LatLng) {
        main_map.removeCallbacks(hideInfoWindowTask)
        main_map.post(hideInfoWindowTask)
        latitude = latLng.latitude
        longitude = latLng.longitude
        loadNearbyCompanies()
    }

    // The zIndex of 10 puts the pin above company markers with indexes 0 to 9; the pin has no
    // title, so onMarkerClick never opens a window for it.
    private fun addRedPinMarker() {
        val markOptions = MarkerOptions()
                .position(LatLng(latitude, longitude))
                .anchor(0.5f, 0.5f)
                .icon(redPinBitmap)
                .zIndex(10f)
                .draggable(false)
        aMap.addMarker(markOptions)
    }


    // Fetches companies near the current latitude and longitude, passing longitude first as text.
    // The dialog is dismissed in both onError and onComplete.
    private fun loadNearbyCompanies() {
        loadingDialog.show()
        RetrofitUtil.createApiService().GetDistanceType(longitude.toString(), latitude.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<CompanyInfoDigital>>> {

                    override fun onSubscribe(d: Disposable) {
                        // Hands the subscription to the activity's composite disposable.
                        compositeDisposable.add(d)
                    }

                    override fun onNext(result: DataResult<ArrayList<CompanyInfoDigital>>) {
                        // Only rescode "00" with non-null data redraws; any other response leaves
                        // the map as it was and shows no message.
                        if (result.rescode == "00" && result.data != null) {
                            // clear() removes every overlay, so the my-location display and the
                            // red pin are added again below, after the new company markers.
                            aMap.clear()
                            aMap.moveCamera((CameraUpdateFactory.changeLatLng(LatLng(latitude, longitude))))
                            addCompanyMarkers(result.data!!)
                            enableMyLocation()
                            addRedPinMarker()
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.dismiss()
                        ErrorHandler.toastError(e)
                    }

                    override fun onComplete() {
                        loadingDialog.dismiss()
                    }

                })
    }


    // Returning true consumes the click and stops the map's own marker handling. Only titled
    // markers open a window, and any earlier timer is removed first so one hide stays pending:
    // click at 0 s, click again at 3 s, and the window hides at 7 s.
    override fun onMarkerClick(marker: Marker): Boolean {

        selMarker = marker
        if (marker.title != null && marker.title.isNotEmpty()) {
            marker.showInfoWindow()
            main_map.removeCallbacks(hideInfoWindowTask)
            main_map.postDelayed(hideInfoWindowTask, 4000)
        }

        return true
    }

    // Hides the info window of the last clicked marker
    private val hideInfoWindowTask = object : Runnable {
        override fun run() {
            selMarker?.hideInfoWindow()
        }
    }

    // Only company markers carry a snippet, so clicks on other info windows do nothing; without a
    // login the user is sent to the login route instead of the detail page.
    override fun onInfoWindowClick(marker: Marker) {

        val snippet = marker.snippet
        if (snippet != null) {
            if (LocalData.getInstance().isLogin) {
                ARouter.getInstance().build("/plant/CompanyDetailActivity")
                    .withString("id", snippet)
                    .navigation()
            } else {
                ToastCompat.show("请先登录")
                ARouter.getInstance().build("/user/LoginActivity").navigation()
            }
        }
    }

    // Needs cityName to be set. It is used as both the place name and the city of the query. Only
    // the first geocode result is used, and a successful search with an empty list changes
    // nothing. The search is skipped with a toast when there is no network.
    private fun geocodeCity() {

        if (CommonUtils.isNetworkConnected(this)) {

            val geocoderSearch = GeocodeSearch(this)
            geocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
                    if (rCode != AMapException.CODE_AMAP_SUCCESS) {
                        ToastCompat.show("获取城市坐标失败")
                    } else {
                        if (result != null) {
                            val address = result.geocodeAddressList
                            if (address != null && address.size > 0) {
                                val firstAddress = address[0]

                                latitude = firstAddress.latLonPoint.latitude
                                longitude = firstAddress.latLonPoint.longitude
                                loadNearbyCompanies()
                            }
                        }
                    }
                }

                override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult, rCode: Int) {
                }

            })
            val geocodeQuery = GeocodeQuery(cityName, cityName)
            geocoderSearch.getFromLocationNameAsyn(geocodeQuery)
        } else {
            ToastCompat.show("无网络连接")
        }
    }


    // Loads the stored city and coordinates. The camera moves only when the stored latitude is
    // positive, and with no stored city CityChooseActivity opens; its choice comes back as a
    // "city-" bus message.
    private fun initCityFromLocation() {
        val i = LocalData.getInstance().location
        cityName = i.cityChoose
        latitude = i.lat
        longitude = i.lng
        if (latitude > 0) {
            aMap.moveCamera((CameraUpdateFactory.changeLatLng(LatLng(latitude, longitude))))
        }

        titlebar_right.visibility = View.VISIBLE

        if (cityName?.length!! > 0) {
            titlebar_right.text = cityName?.replace("市", "")
            geocodeCity()
        } else {
            startActivity(Intent(this, CityChooseActivity::class.java))
        }
    }


    private fun addCompanyMarkers(companies: ArrayList<CompanyInfoDigital>) {

        for (i in 0 until companies.size) {
            var cName = StringUtils.setHiddenNames(this, companies[i].Company)
            val markOptions = MarkerOptions()
                    .position(LatLng(companies[i].Lat.toDouble(), companies[i].Lng.toDouble()))
                    .icon(markerBitMap)
                    .title(cName)
                    .snippet(companies[i].ID)
                    .zIndex(i.toFloat())
                    .draggable(false)

            aMap.addMarker(markOptions)
        }
    }


    // Called at setup and again after each clear() so the location icon reappears with the same
    // style.
    private fun enableMyLocation() {
        aMap.setMyLocationStyle(myLocationStyle)
        aMap.isMyLocationEnabled = true
    }

    // Decodes the three marker icons and registers this activity for all five map callbacks before
    // the location style is built and applied.
    private fun initMapAndIcons() {
        markerBitMap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.location_icon))
        redPinBitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.redpin))
        mybit = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources,
            R.drawable.navi_map_gps_locked))
        aMap = main_map.map
        aMap.setOnMapClickListener(this)
        aMap.setInfoWindowAdapter(this)
        aMap.setOnInfoWindowClickListener(this)
        aMap.setOnMarkerClickListener(this)
        aMap.setOnMyLocationChangeListener(this)

        val settings = aMap.uiSettings

        if (settings != null) {
            settings.isScaleControlsEnabled = true
            settings.isTiltGesturesEnabled = true
            settings.isZoomControlsEnabled = true
            settings.zoomPosition = 1
            settings.isTiltGesturesEnabled = false
            settings.isRotateGesturesEnabled = false
            settings.logoPosition = 2
            settings.isMyLocationButtonEnabled = false
        }

        myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationIcon(mybit)
        myLocationStyle.myLocationType(0)

        enableMyLocation()
    }




    // Shows the locate button once a fix with positive latitude arrives. The click listener is
    // replaced on every update, so a tap animates to the most recent location.
    override fun onMyLocationChange(location: Location?) {
        if (location != null) {
            if (location.latitude > 0) {
                fb_mylocation.visibility = View.VISIBLE
                fb_mylocation.setOnClickListener {
                    aMap.animateCamera(CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)))
                }
            }
        }
    }

}
