/*
 * Declares the credit center HTTP endpoints as a Retrofit interface and builds an implementation
 * from the Retrofit setup inherited from the library RetrofitUtil. Each method sends a GET, passes
 * its arguments as query parameters with Token first, and returns an RxJava Observable of a
 * DataResult that wraps a list of the matching bean. Five of the six endpoints send Cache-Control
 * with a max-age of 864000 seconds, which is ten days. The equipment-info call sends no such
 * header.
 */
package hence.matrix.credit.retrofit;

import io.reactivex.Observable;

import hence.matrix.credit.bean.CreditCompany;
import hence.matrix.credit.bean.CreditModelChart;
import hence.matrix.credit.bean.DeviceInfo;
import hence.matrix.library.bean.AnalysisChartInfo;
import hence.matrix.library.bean.AnalysisInfo;
import hence.matrix.library.bean.CreditDetailInfo;
import hence.matrix.library.bean.DataResult;

import java.util.ArrayList;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * Extends the library RetrofitUtil to reach initRetrofit and to add this module's service factory
 * on top of it.
 */
public class RetrofitUtil extends hence.matrix.library.utils.retrofit2.RetrofitUtil{

    /**
     * Retrofit builds the implementation from these annotations at runtime. A path, query name or
     * generic return type changed here must still match what the server sends and what the
     * configured converter can parse.
     */
    public interface ApiService {
        /**
         * 获得机器的基本信息
         */
        @GET("industryMatrix/CreditCenter/ZXGetEquipmentInfo")
        Observable<DataResult<ArrayList<DeviceInfo>>> getEquipmentInfo(@Query("Token") String Token,
                @Query("userId") String userId);

        /**
         * 实时设备指数
         */
        @GET("industryMatrix/CreditCenter/GetDeviceDataAnalysis")
        @Headers({
                "Cache-Control:public ,max-age=864000"
        })
        Observable<DataResult<ArrayList<AnalysisInfo>>> getDeviceDataAnalysis(@Query("Token") String Token,
                @Query("deviceId") String deviceId, @Query("time") String time);

        /**
         * 设备排名详情
         */
        @GET("industryMatrix/CreditCenter/deviceRankingDetails")
        @Headers({
                "Cache-Control:public ,max-age=864000"
        })
        Observable<DataResult<ArrayList<CreditDetailInfo>>> deviceRankingDetails(@Query("Token") String Token,
                @Query("deviceId") String deviceId, @Query("mode") String mode);


        /**
         * 获得开机分析时间模型
         */
        @GET("industryMatrix/CreditCenter/DeviceWorkChart")
        @Headers({
                "Cache-Control:public ,max-age=864000"
        })
        Observable<DataResult<ArrayList<AnalysisChartInfo>>> deviceWorkChart(@Query("Token") String Token,
                @Query("deviceId") String deviceId, @Query("time") String time,
                @Query("equalW") int equalW, @Query("equalWDevice") int equalWDevice);

        /**
         * 系统信用模型
         */
        @GET("industryMatrix/CreditCenter/GetChartByMode")
        @Headers({
                "Cache-Control:public ,max-age=864000"
        })
        Observable<DataResult<ArrayList<CreditModelChart>>> getChartByMode(@Query("Token") String Token,
                @Query("userId") String userId, @Query("mode") int mode);

        /**
         * 最高企业/设备
         */
        @GET("industryMatrix/CreditCenter/GetBestScore")
        @Headers({
                "Cache-Control:public ,max-age=864000"
        })
        Observable<DataResult<ArrayList<CreditCompany>>> getBestScore(@Query("Token") String Token,
                @Query("userId") String userId);

    }

    /**
     * Each call creates a new service proxy from the Retrofit instance that initRetrofit returns.
     */
    public static ApiService createCreditApi() {
        return initRetrofit().create(ApiService.class);
    }

}
