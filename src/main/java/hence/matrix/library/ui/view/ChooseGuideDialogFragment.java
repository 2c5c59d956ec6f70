/*
 * Dialog offering two map apps for navigation to a destination given as latitude, longitude and
 * address strings. newInstance stores these in the arguments bundle, onCreate reads them back, and
 * onCreateView wires both choices to onClick. onClick launches the chosen app through its URI
 * scheme and then closes the dialog. When the app is missing or cannot be started, a confirmation
 * dialog offers a web map route instead, from the location held in LocalData to the destination.
 */
package hence.matrix.library.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import hence.matrix.library.R;
import hence.matrix.library.bean.LocationInfo;
import hence.matrix.library.utils.LocalData;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class ChooseGuideDialogFragment extends DialogFragment implements View.OnClickListener {

    private Activity activity;
    private String lat;
    private String lng;
    private String endAddress;
    private Intent intent;

    /**
     * The values travel through the arguments bundle so they are restored with the fragment; the
     * keys must match those read in onCreate.
     */
    public static ChooseGuideDialogFragment newInstance(String lat, String lng,String adrs) {
        ChooseGuideDialogFragment fj = new ChooseGuideDialogFragment();
        Bundle args = new Bundle();
        args.putString("lat",lat);
        args.putString("lng",lng);
        args.putString("endAdrs", adrs);
        fj.setArguments(args);
        return fj;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // The title feature has to be requested before the layout is inflated into the dialog
        // window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.base_fragment_choose_guide, container);
        view.findViewById(R.id.tv_baidu).setOnClickListener(this);
        view.findViewById(R.id.tv_gaode).setOnClickListener(this);
        // Kept for the navigation and web map methods, which run after this view exists.
        activity = this.getActivity();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (args!= null){
            lat = args.getString("lat");
            lng = args.getString("lng");
            endAddress = args.getString("endAdrs");
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_baidu){
            navigateByBaidu();
        }else if(v.getId() == R.id.tv_gaode){
            navigateByAmap();
        }
        // Dismisses after every click, including when a fallback dialog has just been shown; that
        // dialog is built on the host activity.
        dismiss();
    }

    private void navigateByAmap(){
        if(this.isPackageInstalled(activity,"com.autonavi.minimap")){
            try {
                // The destination coordinates go straight into the query, and the explicit package
                // limits which app can handle the intent; any launch failure falls back to the web
                // route dialog.
                Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse("androidamap://navi?sourceApplication="+ "数字工场" +"&lat="+lat+"&lon="+lng+"&dev=0"));
                intent.setPackage("com.autonavi.minimap");
                activity.startActivity(intent);
            }catch (Exception e){
                showInstallDialog();
            }
        }else{
            showInstallDialog();
        }
    }

    /** 百度地图导航 */
    private void navigateByBaidu() {
        if(isPackageInstalled(activity, "com.baidu.BaiduMap")){
            try {
                // Parses an intent: URI whose fragment names the scheme and target package; a
                // malformed URI is logged and handled like a missing app.
                intent = Intent.getIntent("intent://map/direction?destination=latlng:"+lat+","+lng+"|name:我的目的地&mode=driving&&src="+endAddress+"#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                activity.startActivity(intent);
            } catch (URISyntaxException e) {
                Log.e("intent", e.getMessage());
                showInstallDialog();
            }
        }else{
            showInstallDialog();
        }
    }

    private void showInstallDialog(){
        // The positive choice opens the web route; the negative one just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("您未安装该地图App或版本过低，调起网页导航？")
                .setPositiveButton("确定", (dialog, which) -> openWebMap(dialog,which))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 检查是否安装了某app */
    public static boolean isPackageInstalled(Context context, String packagename) {
        // Builds a list of every installed package name and tests membership; a null package list
        // yields false.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> infos = pm.getInstalledPackages(0);
        List<String> packages = new ArrayList<String>();
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                packages.add(infos.get(i).packageName);
            }
        }
        return packages.contains(packagename);
    }

    /** 调起网页版高德地图，从当前位置导航到目的地 */
    private void openWebMap(DialogInterface dialogInterface, int i){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        LocationInfo locationInfo = LocalData.getInstance().getLocation();
        // The origin comes from the stored current location, so LocalData must already hold one;
        // the destination is this fragment's coordinates.
        String amapApp = "http://m.amap.com/?from="+locationInfo.getLat()+","+locationInfo.getLng()+"(from)&to="+lat+","+lng+"(to)";
        System.out.println("----->"+amapApp);
        intent.setData(Uri.parse(amapApp));
        // No package is set, so whichever app handles http links opens the route.
        activity.startActivity(intent);
    }
}
