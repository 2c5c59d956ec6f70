/*
 * Lets the user pick a city from a list grouped by pinyin initial, with a side index for jumping
 * between groups. The list comes from a JSON asset, with hot cities and the current city put in
 * front. buildCityIndex splits it into groups and records where each group starts. Picking a city
 * stores it in the shared location, starts an async geocode when coordinates are unknown, posts
 * "city-" plus the name on RxBus and closes; leaving by back posts a plain "city".
 */
package hence.matrix.map.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hence.matrix.library.adapter.AdapterCity;
import hence.matrix.library.adapter.CityIndexAdapter;
import hence.matrix.library.base.BaseActivity;
import hence.matrix.library.bean.City;
import hence.matrix.library.bean.CityBean;
import hence.matrix.library.bean.LocationInfo;
import hence.matrix.library.utils.CommonUtils;
import hence.matrix.library.utils.FileUtils;
import hence.matrix.library.utils.ItemDecoration;
import hence.matrix.library.utils.LocalData;
import hence.matrix.library.utils.RxBus;
import hence.matrix.library.utils.toast.ToastCompat;
import hence.matrix.map.R;

import java.util.ArrayList;
import java.util.Comparator;

public class CityChooseActivity extends BaseActivity
{
    private ListView indexListView;
    private RecyclerView cityRecyclerView;
    private TextView indexHintView;

    private CityIndexAdapter indexAdapter;
    private AdapterCity cityAdapter;

    private ArrayList<City> cities               = new ArrayList<>();
    /**
     * One entry per run of adjacent cities that share an uppercase pinyin initial; this list
     * drives the side index.
     */
    private ArrayList<CityBean> cityBeans        = new ArrayList<>();
    /**
     * The position in cities where each cityBeans group starts, in the same order and count as
     * cityBeans.
     */
    private ArrayList<Integer> groupPositions    = new ArrayList<>();
    /**
     * The last group label passed to the decoration callback, so the index highlight changes only
     * once per new label.
     */
    private String lastGroupLetter               = "";

    /**
     * Orders cities by the first character of their pinyin only, so cities with the same initial
     * compare equal.
     */
    Comparator pinyinComparator = (Comparator<City>) (arg0, arg1) ->
    {
        String s1 = arg0.getPinyi().substring(0, 1);
        String s2 = arg1.getPinyi().substring(0, 1);
        if(s1.compareTo(s2) == 0)
        {
            return s1.compareTo(s2);
        }
        return s1.compareTo(s2);
    };

    /**
     * True when the first character is an ASCII letter; s must not be empty.
     */
    public static boolean isAlphabeticInitial(String s)
    {
        return ((s.charAt(0) >= 'a' && s.charAt(0) <= 'z')
                || (s.charAt(0) >= 'A' && s.charAt(0) <= 'Z'));
    }

    private ArrayList<City> loadCityList()
    {
        ArrayList<City> cityList;
        String jsonText = FileUtils.getFromAssets(this, "amapCities.txt");

        cityList = new Gson().fromJson(jsonText, new TypeToken<ArrayList<City>>(){}.getType());
        // Each insert goes to the front, so the list starts with the current city if known, then
        // 常州, 苏州, 无锡, 上海, 北京, then the asset list.
        cityList.add(0, new City("北京", "热门"));
        cityList.add(0, new City("上海", "热门"));
        cityList.add(0, new City("无锡", "热门"));
        cityList.add(0, new City("苏州", "热门"));
        cityList.add(0, new City("常州", "热门"));
        if(LocalData.getInstance().getLocation().getCityNow() != null
                && LocalData.getInstance().getLocation().getCityNow().length() > 0)
            cityList.add(0, new City(LocalData.getInstance().getLocation().getCityNow(), "当前城市"));

        return cityList;
    }

    /**
     * Groups only adjacent cities: a city starts a new group when its uppercase initial differs
     * from the previous city's. For the pinyin anshan, anyang, baoding, the result is group A with
     * 2 cities and group B with 1, and groupPositions is [0, 2]. If a letter shows up again after
     * a different one, it forms a second group.
     */
    private void buildCityIndex()
    {
        cities = loadCityList();
        for(int i = 0; i < cities.size(); i++)
        {
            String key_tmp = cities.get(i).getPinyi().substring(0, 1).toUpperCase();
            if(i != 0)
            {
                String last_key     = cities.get(i - 1).getPinyi();
                String last_key_tmp = last_key.substring(0, 1).toUpperCase();
                if(key_tmp.equals(last_key_tmp))
                    cityBeans.get(cityBeans.size() - 1).getCityList().add(cities.get(i));
                else
                {
                    ArrayList<City> tempList = new ArrayList<>();
                    tempList.add(cities.get(i));
                    cityBeans.add(new CityBean(key_tmp, tempList, 0));
                    groupPositions.add(i);
                }
            }
            else
            {
                ArrayList<City> inner = new ArrayList<>();
                inner.add(cities.get(i));
                cityBeans.add(new CityBean(key_tmp, inner, 0));
                groupPositions.add(0);
            }
            // Pinyin is uppercased only after its initial has been read; the toUpperCase on the
            // previous city's initial above copes with that value already being uppercase.
            cities.get(i).setPinyi(cities.get(i).getPinyi().toUpperCase());
        }

        // cities is now a new list from loadCityList, so the filled lists have to be handed to the
        // adapters here.
        cityAdapter.setCities(cities);
        indexAdapter.setCityBeans(cityBeans);
    }

    private boolean onIndexTouch(View v, MotionEvent event)
    {
        int y = (int) event.getY();
        int x = (int) event.getX();

        switch (event.getAction())
        {
            // There is no break here, so a press also runs the move branch and selects the letter
            // under the finger at once.
            case MotionEvent.ACTION_DOWN:
                indexListView.setBackgroundResource(R.color.black_alpha_light);
                indexHintView.setVisibility(View.VISIBLE);
            case MotionEvent.ACTION_MOVE:
                int index = indexListView.pointToPosition(x, y);
                // pointToPosition gives a negative value when the touch is not over an index row;
                // the selection is then left as it is.
                if(index < 0)
                {
                    break;
                }
                indexAdapter.setSelectedIndex(index);
                indexHintView.setText(cityBeans.get(index).getInitial());
                if(cityBeans != null && index < cityBeans.size())
                {
                    cityAdapter.scrollToPosition(index);
                }
                break;
            default:
                indexListView.setBackgroundResource(android.R.color.transparent);
                indexHintView.setVisibility(View.GONE);
        }
        return true;
    }

    private void onCityItemClick(View view, int position)
    {
        LocationInfo location = LocalData.getInstance().getLocation();
        // Choosing a city other than the stored one drops the old coordinates; a latitude of 0
        // then means the coordinates are unknown.
        if(!cities.get(position).getName().equals(location.getCityChoose()))
        {
            location.setLat(0d);
            location.setLng(0d);
        }
        location.setCityChoose(cities.get(position).getName());
        // Unknown coordinates need a geocode. Known ones, from reselecting the same city with a
        // non-zero latitude, are saved directly.
        if(location.getLat() == 0)
        {
            if(CommonUtils.isNetworkConnected(this))
            {
                GeocodeSearch geocodeSearch = new GeocodeSearch(this);
                geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener()
                {
                    @Override
                    public void onGeocodeSearched(GeocodeResult result, int rCode)
                    {
                        // 1000 为查询成功
                        if(rCode == 1000)
                        {
                            if(result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0)
                            {
                                GeocodeAddress gType = (GeocodeAddress) result.getGeocodeAddressList().get(0);
                                location.setLat(gType.getLatLonPoint().getLatitude());
                                location.setLng(gType.getLatLonPoint().getLongitude());

                                LocalData.getInstance().setLocation(location);
                            }
                        }
                        else
                        {
                            ToastCompat.show("获取城市坐标失败");
                        }
                    }

                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {}
                });
                // The city name serves as both the address and the city limit of the query.
                GeocodeQuery query = new GeocodeQuery(location.getCityChoose(), location.getCityChoose());
                // The search runs asynchronously. The activity posts and finishes below without
                // waiting, and the coordinates are saved whenever the callback runs.
                geocodeSearch.getFromLocationNameAsyn(query);
            }
            else
                ToastCompat.show("无网络,您的坐标显示可能会不准确");
        }
        else
            LocalData.getInstance().setLocation(location);

        // Listeners receive "city-" plus the chosen name, which sets a pick apart from the bare
        // "city" sent on back.
        RxBus.getIntanceBus().post("city-" + cities.get(position).getName());
        finish();
    }

    private void onBackClick(View view)
    {
        onBackPressed();
    }

    private void bindListeners()
    {
        indexListView.setOnTouchListener((view, event) -> onIndexTouch(view, event));
        cityAdapter.setOnItemClickListener((view, position) -> onCityItemClick(view, position));
    }

    private void setView()
    {
        indexListView    = findViewById(R.id.listview_index);
        cityRecyclerView = findViewById(R.id.rcv_city);
        indexHintView    = findViewById(R.id.tvSideBarHint);

        setTitleBarBackImage(R.drawable.close, view -> onBackClick(view));
        setTitleBarName("城市选择");

        indexAdapter = new CityIndexAdapter(this, cityBeans);
        indexListView.setAdapter(indexAdapter);

        cityRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        cityAdapter = new AdapterCity(this, cities, groupPositions, cityRecyclerView);
        // These callbacks supply the list's group headers, keyed by each city's pinyin.
        cityRecyclerView.addItemDecoration(new ItemDecoration(this, cities, new ItemDecoration.OnDecorationCallback(){
            @Override
            public String onGroupFirstStr(int groupId)
            {
                if(cities.get(groupId).getPinyi() != null)
                {
                    // An alphabetic pinyin shows only its first letter as the header; any other
                    // string is shown whole.
                    if(isAlphabeticInitial(cities.get(groupId).getPinyi()))
                        return cities.get(groupId).getPinyi().substring(0, 1);
                    else
                        return cities.get(groupId).getPinyi();
                }
                else
                    return "";
            }

            @Override
            public String onGroupId(int groupId)
            {
                if(cities.get(groupId).getPinyi() != null)
                    return cities.get(groupId).getPinyi().substring(0, 1);
                else
                    return "-1";
            }

            @Override
            public void onGroupFirstStr(String s)
            {
                // Highlights the index entry whose initial is a prefix of the new header label.
                // Once it is set, lastGroupLetter equals s, so later matches in this loop and
                // repeat calls with the same label change nothing.
                for(int index = 0; index < cityBeans.size(); index++)
                {
                    if(!lastGroupLetter.equals(s) && s.startsWith(cityBeans.get(index).getInitial()))
                    {
                        lastGroupLetter = s;
                        indexAdapter.setSelectedIndex(index);
                    }
                }
            }
        }));
        cityRecyclerView.setAdapter(cityAdapter);
    }

    @Override
    public void onBackPressed()
    {
        // Sent when the chooser closes through back, where no city is picked.
        RxBus.getIntanceBus().post("city");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_choose);

        // setView creates the adapters that buildCityIndex fills, and bindListeners needs both
        // adapters, so this order must stay.
        setView();
        buildCityIndex();
        bindListeners();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
