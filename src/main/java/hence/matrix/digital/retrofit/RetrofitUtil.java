/*
 * Declares the network API for the device screens as a Retrofit interface and exposes a factory
 * that builds it from the parent class's initRetrofit(). Each method maps to one HTTP verb and
 * relative path, and its annotated parameters become query parameters, path segments or a
 * JSON-style body. Every call returns an RxJava Observable wrapping DataResult or DataResultNew,
 * and the request is sent only when something subscribes.
 */
package hence.matrix.digital.retrofit;

import io.reactivex.Observable;

import hence.matrix.digital.bean.ChartInfo;
import hence.matrix.digital.bean.CapacityChartInfo;
import hence.matrix.digital.bean.CompanyInfo;
import hence.matrix.digital.bean.DeviceInfoNew;
import hence.matrix.digital.bean.DeviceRealStatus;
import hence.matrix.digital.bean.DeviceTeamInfo;
import hence.matrix.digital.bean.EquipmentWorkInfo;
import hence.matrix.digital.bean.MaintenanceFileInfo;
import hence.matrix.digital.bean.PosInfo;
import hence.matrix.digital.bean.ReminderInfo;
import hence.matrix.digital.bean.WeiBaoInfo;
import hence.matrix.library.bean.DataResult;
import hence.matrix.library.bean.DataResultNew;
import hence.matrix.library.bean.DeviceChartInfo;
import hence.matrix.library.bean.WeiBaoTimeInfo;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Extends the shared library RetrofitUtil to reuse its initRetrofit setup.
 */
public class RetrofitUtil extends hence.matrix.library.utils.retrofit2.RetrofitUtil {

    private static final String XINHUI_URL = "http://webapi.service.example/app/";

    /**
     * Each call obtains a Retrofit instance from initRetrofit and builds a new ApiService proxy
     * from it.
     */
    public static ApiService createDeviceApi() {
        return initRetrofit().create(RetrofitUtil.ApiService.class);
    }

    /**
     * Query and path names are sent exactly as written, and their casing varies between endpoints
     * (userId, UserId, UserID), so renaming one changes the request.
     */
    public interface ApiService {
        /**
         * 修改用户分组名称
         */
        @PUT("industryMatrix/Business/UpdateEquipmentGroupName")
        Observable<DataResult> updateEquipmentGroupName(@Query("Token") String Token, @Query("GroupId") int GroupId,
                                                @Query("GroupName") String GroupName);

        /**
         * The map is serialized as the request body by the Retrofit converter, so its keys become
         * the body field names.
         */
        @POST("industryMatrix/Business/UpdateEquipmentGroupNodes")
        Observable<DataResult> updateEquipmentGroupNodes(@Body HashMap<String, Object> data);

        /**
         * 删除用户分组
         */
        @DELETE("industryMatrix/Business/DeleteEquipmentGroup")
        Observable<DataResult> deleteEquipmentGroup(@Query("Token") String Token, @Query("GroupId") int GroupId);

        /**
         * 添加用户分组
         */
        @PUT("industryMatrix/Business/AddEquipmentGroup")
        Observable<DataResult> addEquipmentGroup(@Query("Token") String token, @Query("userId") String userId,
                                         @Query("phone") String phone,
                                         @Query("GroupName") String GroupName);

        /**
         * Returns the user's device groups; the query keys here are UserId and Phone.
         */
        @GET("industryMatrix/Business/GetGroupEquiment")
        Observable<DataResult<ArrayList<DeviceTeamInfo>>> getDevicesTeam(@Query("Token") String token,
                                                                 @Query("UserId") String userId, @Query("Phone") String phone);

        /**
         * 获取定位
         */
        @GET("industryMatrix/Business/GetDeviceLocationChart")
        Observable<DataResult<ArrayList<ChartInfo>>> getLocationChart(@Query("Token") String Token, @Query("ModXNo") String ModXNo,
                                                              @Query("Month") String Month);

        /**
         * Same query as getLocationChart, but it yields a single CapacityChartInfo rather than a
         * list.
         */
        @GET("industryMatrix/Business/GetDeviceCapacityChart")
        Observable<DataResult<CapacityChartInfo>> getCapacityChart(@Query("Token") String Token, @Query("ModXNo") String ModXNo,
                                                    @Query("Month") String Month);

        /**
         * 获取设备信息
         */
        @GET("industryMatrix/CreditCenter/GetXinHuiDeviceByID")
        Observable<DataResult<ArrayList<DeviceInfoNew>>> getDeviceInfo(@Query("Token") String Token,
                                                               @Query("id") int id);

        /**
         * 获取设备实时状态
         */
        @GET("industryMatrix/EquipmentModule/GetRevRealTimeChart/{mode}/{PageSize}/{PageIndex}")
        Observable<DataResult<ArrayList<DeviceRealStatus>>> getRevRealTimeChart1(@Path("PageSize") int PageSize,
                                                                         @Path("PageIndex") int PageIndex,
                                                                         @Path("mode") int mode,
                                                                         @Query("Token") String Token,
                                                                         @Query("DeviceID") String DeviceID,
                                                                         @Query("Date") String Date);

        /**
         * Takes only the token and ModXNo, with no month parameter.
         */
        @GET("industryMatrix/Business/GetLastMonthPos")
        Observable<DataResult<ArrayList<PosInfo>>> getLastMonthPos(@Query("Token") String Token,
                                                           @Query("ModXNo") String ModXNo);

        /**
         * The mode goes into the path, and the device and date into the query.
         */
        @GET("industryMatrix/EquipmentModule/GetRevRealTimeDayChartPackage/{mode}")
        Observable<DataResult<ArrayList<DeviceRealStatus>>> getRevRealTimeDayChart(@Path("mode") int mode,
                                                                           @Query("Token") String Token,
                                                                           @Query("DeviceID") String DeviceID,
                                                                           @Query("Date") String Date);

        /**
         * Unlike the other endpoints, mode is a String query parameter here, not an int path
         * segment.
         */
        @GET("industryMatrix/EquipmentModule/GetPowerinfo")
        Observable<DataResult<ArrayList<DeviceChartInfo>>> GetPowerinfo(@Query("mode") String mode,
                                                                @Query("Token") String Token,
                                                                @Query("DeviceID") String DeviceID,
                                                                @Query("Year") String Year,
                                                                @Query("Month") String Month);

        /**
         * The mode fills the {mode} segment, while the user and device identify the reminders.
         */
        @GET("industryMatrix/EquipmentModule/GetUserMaintenanceReminder/{mode}")
        Observable<DataResult<ArrayList<ReminderInfo>>> getUserMaintenanceReminder(@Path("mode") int mode,
                                                                           @Query("Token") String Token,
                                                                           @Query("UserID") String UserID,
                                                                           @Query("DeviceID") String DeviceID);

        /**
         * Yields one CompanyInfo, not a list.
         */
        @GET("industryMatrix/Business/GetUserCompany")
        Observable<DataResult<CompanyInfo>> getUserCompany(@Query("Token") String Token,
                                                   @Query("UserID") String UserID,
                                                   @Query("Phone") String Phone);

        /**
         * The string map is sent as the body, so every value must already be text.
         */
        @POST("industryMatrix/EquipmentModule/SetMaintenanceReminder")
        Observable<DataResult> setReminder(@Body HashMap<String, String> map);

        /**
         * Token comes second here, so callers must match this argument order.
         */
        @DELETE("industryMatrix/EquipmentModule/DelMaintenanceReminder")
        Observable<DataResult> delReminder(@Query("UserID") String UserID,
                                   @Query("Token") String Token, @Query("DeviceID") String DeviceID);

        /**
         * 获取维保时间
         */
        @GET("industryMatrix/Business/maintain_simple_info")
        Observable<DataResult<WeiBaoTimeInfo>> getMainTainInfo(@Query("Token") String Token, @Query("UserID") String UserID,
                                                       @Query("Phone") String Phone);

        /**
         * 获取维保单列表
         */
        @GET("industryMatrix/Business/maintain_page/{page}/{num}")
        Observable<DataResultNew<WeiBaoInfo>> getWeibaoList(@Path("page") int page, @Path("num") int num,
                                                    @Query("Token") String Token, @Query("UserID") String UserID,
                                                    @Query("minHours") int minHours, @Query("maxHours") int maxHours,
                                                    @Query("Phone") String Phone);

        /**
         * 添加维保记录
         */
        @POST("industryMatrix/Business/maintain_register")
        Observable<DataResultNew> addWeibao(@Body HashMap<String, Object> map);

        /**
         * 获取设备工作信息
         */
        @GET("industryMatrix/Business/GetEquipmentWorkInfo")
        Observable<DataResult<EquipmentWorkInfo>> getEquimentWorkInfo(@Query("Token") String Token, @Query("userId") String userId,
                                                              @Query("phone") String phone);

        /**
         * 获取维保列表
         */
        @GET("industryMatrix/Business/maintain_all")
        Observable<DataResultNew<MaintenanceFileInfo>> getWeibao(@Query("Token") String Token,
                                                         @Query("boxNumber") String boxNumber);


    }
}
