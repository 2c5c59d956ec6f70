/*
 * Lets the user pick a city from a list grouped by the first letter of each city's pinyin, with a
 * letter index beside it. onCreate sets up views and adapters on empty lists; buildGroups then
 * loads the JSON city list from assets, builds the letter groups and their start positions, and
 * hands both to the adapters before listeners are attached. Touching the index bar highlights a
 * letter and scrolls the list, and scrolling the list reports the visible header back so the index
 * follows. Tapping a city returns its name as the result, while going back posts a "city" event on
 * RxBus.
 */
package hence.matrix.library.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hence.matrix.library.R;
import hence.matrix.library.adapter.AdapterCity;
import hence.matrix.library.adapter.CityIndexAdapter;
import hence.matrix.library.base.BaseActivity;
import hence.matrix.library.bean.City;
import hence.matrix.library.bean.CityBean;
import hence.matrix.library.utils.FileUtils;
import hence.matrix.library.utils.ItemDecoration;
import hence.matrix.library.utils.RxBus;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * 城市选择页面
 */
public class CityChooseActivity extends BaseActivity {

    private RecyclerView cityRecyclerView;
    private TextView sideBarHint;

    private ListView indexListView;
    private CityIndexAdapter indexAdapter;
    private AdapterCity cityAdapter;

    /**
     * The flat list shown in the city RecyclerView; buildGroups replaces it after the adapter is
     * created, hence the setCities call there.
     */
    private ArrayList<City> cities = new ArrayList<>();
    /**
     * One entry per initial letter, in list order; indexes here match the index bar rows.
     */
    private ArrayList<CityBean> cityGroups = new ArrayList<>();
    /**
     * The index in cities where each group begins, parallel to cityGroups.
     */
    private ArrayList<Integer> groupPositions = new ArrayList<>();
    /**
     * The header string that last moved the index selection, so repeated reports of the same
     * header are ignored.
     */
    private String lastGroupInitial = "";

    public static boolean isLetterInitial(String str) {
        // Only ASCII letters count; the string must be non-empty.
        char c = str.charAt(0);
        return (c >= 'a' && c <= 'z') || (c >= 'A'&&c <= 'Z');
    }

    private ArrayList<City> loadCities(){

        Gson gson = new Gson();
        String fileName = "amapCities.txt";

        String answer = FileUtils.getFromAssets(this,fileName);
        // The asset holds a JSON array of City objects.
        return gson.fromJson(answer, new TypeToken <ArrayList<City>>() {}.getType());

    }

    /** 根据城市首字母组织城市列表 */
    private void buildGroups(){
        cities = loadCities();

        // Only neighbours are compared, so the data must already be sorted by pinyin: beijing,
        // baoding, changsha gives group B starting at 0 and group C at 2, while an unsorted list
        // would split one letter into several groups. Each pinyin must be non-empty.
        for (int i = 0; i < cities.size(); i++) {
            String py = cities.get(i).getPinyi().substring(0, 1).toUpperCase();

            if (i == 0) {
                ArrayList<City> cityss = new ArrayList<>();
                cityss.add(cities.get(i));
                cityGroups.add(new CityBean(py, cityss, 0));
                groupPositions.add(0);
            } else {
                String pyLast = cities.get(i - 1).getPinyi().substring(0, 1).toUpperCase();
                if (py.equals(pyLast)) {
                    cityGroups.get(cityGroups.size() - 1).getCityList().add(cities.get(i));
                } else {
                    ArrayList<City> cityss = new ArrayList<>();
                    cityss.add(cities.get(i));
                    cityGroups.add(new CityBean(py, cityss, 0));
                    groupPositions.add(i);
                }
            }
            // Uppercased only after its initial was taken; the previous entry is already
            // uppercased when it is read as pyLast, and both initials are uppercased anyway.
            cities.get(i).setPinyi(cities.get(i).getPinyi().toUpperCase());
        }

        cityAdapter.setCities(cities);
        indexAdapter.setCityBeans(cityGroups);
    }

    /** 侧边索引栏触摸处理 */
    private boolean handleSideBarTouch(View v, MotionEvent event){

        switch (event.getAction()) {
            // Falls through into ACTION_MOVE, so the first touch also selects the letter under the
            // finger.
            case MotionEvent.ACTION_DOWN:
                indexListView.setBackgroundResource(R.color.black_alpha_light);
                sideBarHint.setVisibility(View.VISIBLE);

            case MotionEvent.ACTION_MOVE:
                int itemposition = indexListView.pointToPosition((int)event.getX(),(int)event.getY());

                // pointToPosition returns a negative value when the point is not over a row.
                if(itemposition >= 0){
                    indexAdapter.setSelectedIndex(itemposition);
                    sideBarHint.setText(cityGroups.get(itemposition).getInitial());

                    if(cityGroups != null && itemposition < cityGroups.size()) {
                        cityAdapter.scrollToPosition(itemposition);
                    }
                }
                break;
            default:
                // Any other action, such as lifting the finger, restores the bar and hides the
                // hint.
                indexListView.setBackgroundResource(android.R.color.transparent);
                sideBarHint.setVisibility(View.GONE);
                break;
        }

        // Consumes every event, so the index ListView does not scroll or handle clicks itself.
        return true;
    }

    /** 点击城市后返回 */
    private void returnSelectedCity(View v, int pos){
        Intent data = new Intent();
        data.putExtra("city", cities.get(pos).getName());
        // The caller reads the chosen name from the "city" extra, with result code 200.
        setResult(200, data);
        finish();
    }

    private void onBackButtonClick(View v){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Leaving by back, including through the title bar's close image, posts "city" on RxBus;
        // choosing a city finishes without this post.
        RxBus.getIntanceBus().post("city");
        super.onBackPressed();
    }

    private void setListeners(){
        indexListView.setOnTouchListener((View v, MotionEvent event) -> handleSideBarTouch(v, event));
        cityAdapter.setOnItemClickListener((v, pos) -> returnSelectedCity(v, pos));
    }

    private void setView() {

        indexListView = (ListView) findViewById(R.id.listview_index);
        cityRecyclerView = (RecyclerView) findViewById(R.id.rcv_city);
        sideBarHint = (TextView) findViewById(R.id.tvSideBarHint);

        setTitleBarBackImage(R.drawable.close, (v) -> onBackButtonClick(v));
        setTitleBarName("城市选择");

        indexAdapter = new CityIndexAdapter(this,cityGroups);
        indexListView.setAdapter(indexAdapter);

        cityRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        cityAdapter = new AdapterCity(this,cities,groupPositions,cityRecyclerView);
        cityRecyclerView.addItemDecoration(new ItemDecoration(this,cities,
                new ItemDecoration.OnDecorationCallback() {
                    @Override
                    public String onGroupFirstStr(int groupId) {
                        // Header text: the first letter when the pinyin starts with a letter, the
                        // whole pinyin otherwise, and an empty string when it is missing.
                        if(cities.get(groupId).getPinyi() != null) {
                            if (isLetterInitial(cities.get(groupId).getPinyi())) {
                                return cities.get(groupId).getPinyi().substring(0, 1);
                            }else{
                                return cities.get(groupId).getPinyi();
                            }
                        }else {
                            return "";
                        }
                    }

                    @Override
                    public String onGroupId(int groupId) {
                        if(cities.get(groupId).getPinyi() != null) {
                            // Grouping key for the decoration; entries that share a first
                            // character share a header, and "-1" is returned for a missing pinyin.
                            return cities.get(groupId).getPinyi().substring(0, 1);
                        }else {
                            return "-1";
                        }
                    }

                    @Override
                    public void onGroupFirstStr(String content) {
                        outter:for(int k = 0;k < cityGroups.size();k++){
                            // Selects the first group whose initial is a prefix of the header,
                            // once per distinct header.
                            if(!lastGroupInitial.equals(content) && content.startsWith(cityGroups.get(k).getInitial())){
                                lastGroupInitial = content;
                                indexAdapter.setSelectedIndex(k);
                                break outter;
                            }
                        }
                    }
                }));
        cityRecyclerView.setAdapter(cityAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_city_choose);
        setView();
        // Must follow setView, which creates the adapters that this fills.
        buildGroups();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    Comparator cityComparator = (Comparator<City>) (city, t1) -> {
        String sortString1 = city.getPinyi().substring(0, 1);
        String sortString2 = t1.getPinyi().substring(0, 1);
        int init = sortString1.compareTo(sortString2);
        if (init == 0){
            return sortString1.compareTo(sortString2);
        }else{
            return init;
        }
    };
}
