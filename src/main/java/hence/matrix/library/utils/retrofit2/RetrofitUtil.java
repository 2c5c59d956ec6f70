package hence.matrix.library.utils.retrofit2;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hence.matrix.library.base.AppConfig;
import hence.matrix.library.bean.AdInfo;
import hence.matrix.library.bean.BannerInfo;
import hence.matrix.library.bean.BookInfo;
import hence.matrix.library.bean.CertifiedAuthenticationInfo;
import hence.matrix.library.bean.ComInfo;
import hence.matrix.library.bean.ComboInfo;
import hence.matrix.library.bean.ManufacturerInfo;
import hence.matrix.library.bean.CompanyInfoDigital;
import hence.matrix.library.bean.CompanyShowInfo;
import hence.matrix.library.bean.CreditCardInfo;
import hence.matrix.library.bean.DataCollectionInfo;
import hence.matrix.library.bean.DataResult;
import hence.matrix.library.bean.DataResultNew;
import hence.matrix.library.bean.DownloadBookInfo;
import hence.matrix.library.bean.EnRealCreditInfo;
import hence.matrix.library.bean.ErrorInfo;
import hence.matrix.library.bean.HeatMapInfo;
import hence.matrix.library.bean.MenberInfo;
import hence.matrix.library.bean.MsgInfo;
import hence.matrix.library.bean.CreditScoreInfo;
import hence.matrix.library.bean.ValuePredictionInfo;
import hence.matrix.library.bean.MyMenberInfo;
import hence.matrix.library.bean.NewsInfo;
import hence.matrix.library.bean.PeopleInfo;
import hence.matrix.library.bean.PlantInfo;
import hence.matrix.library.bean.RepairInfo;
import hence.matrix.library.bean.SellerInfo;
import hence.matrix.library.bean.StatisticsInfo;
import hence.matrix.library.bean.TypeInfo;
import hence.matrix.library.bean.UploadData;
import hence.matrix.library.bean.UploadResultInfo;
import hence.matrix.library.bean.UserInfo;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's backend: one Retrofit client for the library's ApiService and for the modules' own ApiServices
 * (they extend this class and call {@link #initRetrofit()}).
 */
public class RetrofitUtil {

    public static final String BASE_URL = "http://api.industry.example/";
    private static final int DEFAULT_TIMEOUT = 20;
    /** Where the pictures of the credit reports, of the talent pages and of the devices are served. */
    public static final String HEADURL_ZIXIN = BASE_URL + "files/";
    public static final String HEADURL_RENCAI = BASE_URL + "files/";
    /** The web pages of device models. */
    public static final String HEADURL_H5 = "http://h5.industry.example/";

    /** The address of a device picture: a full url as it is, a stored file's name under the file host. */
    public static String Image_Url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : HEADURL_ZIXIN + path;
    }

    public static ApiService createApiService() {
        return initRetrofit().create(ApiService.class);
    }

    protected static Retrofit initRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        // the session cookie, once the server has given one
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            if (AppConfig.tempString != null && AppConfig.tempString.length() > 0) {
                request = request.newBuilder().header("Cookie", AppConfig.tempString).build();
            }
            return chain.proceed(request);
        });
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .build();
    }

    public interface ApiService {

        @POST("industryMatrix/User/BindReferrer")
        Observable<DataResult> bindReferrer(@Body HashMap<String, String> map);

        @POST("industryMatrix/User/SendPushID")
        Observable<DataResult> sendPushID(@Query("PushID") String pushId, @Query("RegistrationID") String registrationId);

        @POST("industryMatrix/File/Upload")
        Observable<UploadResultInfo> uploadFile(@Body UploadData uploadData);

        /**
         * @param mode 1 password, 0 SMS code
         */
        @FormUrlEncoded
        @POST("industryMatrix/User/Login")
        Observable<DataResult<ArrayList<UserInfo>>> login(@Field("Tel") String tel, @Field("PassWord") String password,
                                                          @Field("PushId") String pushId, @Field("Mode") String mode);

        @POST("industryMatrix/User/Register")
        Observable<DataResult<ArrayList<UserInfo>>> register(@Body HashMap<String, String> map);

        /**
         * @param type 0 register, 1 login, 2 forgotten password
         */
        @FormUrlEncoded
        @POST("industryMatrix/User/SendVerificationCode")
        Observable<DataResult> sendVerificationCode(@Field("Tel") String tel, @Field("Type") int type);

        /** Checks the SMS code of a forgotten password; editPassWord may then set the new one. */
        @FormUrlEncoded
        @POST("industryMatrix/User/ForgetPassWord")
        Observable<DataResult> forgetPassWord(@Field("Tel") String tel, @Field("VerificationCode") String code);

        @FormUrlEncoded
        @POST("industryMatrix/User/EditPassWord")
        Observable<DataResult> editPassWord(@Field("Tel") String tel, @Field("PassWord") String password);

        @FormUrlEncoded
        @POST("industryMatrix/User/EditUserInfo")
        Observable<DataResult> editUserInfo(@Field("Token") String token, @Field("Name") String name,
                                            @Field("Tel") String tel, @Field("HeadImg") String headImg);

        @POST("industryMatrix/User/RealNameAuthentication")
        Observable<DataResult> realNameAuthentication(@Body HashMap<String, String> params);

        /** A multipart upload (the file and the Token); data is the file's url. */
        @POST("industryMatrix/File/UploadFile")
        Observable<DataResult<String>> uploadFile(@Body RequestBody body);

        /** A fault report: Type 0 online (with FaultType, FaultDescription, FaultPicture), 1 by phone. */
        @POST("industryMatrix/Repair/RepairDevice")
        Observable<DataResult> repairDevice(@Body Map<String, Object> params);

        /** The user's repair orders of a status (1 under way, 0 done), each device with its RepairDevices. */
        @GET("industryMatrix/Repair/GetRepairList")
        Observable<DataResult<ArrayList<PlantInfo>>> GetRepairList(@Query("Token") String token, @Query("Tel") String tel,
                                                                  @Query("Status") int status);

        @GET("industryMatrix/Repair/GetRepairDeviceByID")
        Observable<DataResult<ArrayList<RepairInfo>>> getRepairDeviceByID(@Query("Token") String token, @Query("ID") int id);

        /** Rates a finished repair: Token, ID, Star (1-5), Comment, Commentator. */
        @POST("industryMatrix/Repair/SetRepairComment")
        Observable<DataResult> setRepairComment(@Body Map<String, Object> params);

        @GET("industryMatrix/Repair/GetFaultType")
        Observable<DataResult<ArrayList<ErrorInfo>>> GetFaultType(@Query("Token") String token);

        @GET("industryMatrix/Business/GetPackageOffer")
        Observable<DataResult<ArrayList<ComboInfo>>> getPackageOffer();

        /**
         * @param type 1 alarms and states, 2 extended data, 3 data the device has not
         */
        @GET("industryMatrix/EquipmentModule/GetDeviceDataAcquisition")
        Observable<DataResult<ArrayList<DataCollectionInfo>>> GetDeviceDataAcquisition(
                @Query("NumberID") String number, @Query("Type") int type,
                @Query("PageIndex") int pageIndex, @Query("PageSize") int pageSize);

        /** Page pageIndex of the user's devices whose number or name holds keyWord. */
        @GET("industryMatrix/Equipment/GetEuipmentList")
        Observable<DataResult<ArrayList<PlantInfo>>> GetEuipmentList(
                @Query("PageIndex") String pageIndex, @Query("PageSize") String pageSize, @Query("KeyWord") String keyWord,
                @Query("Mode") String mode, @Query("Tel") String tel, @Query("Token") String token,
                @Query("UserID") String userId);

        @GET("industryMatrix/Equipment/GetTypeList")
        Observable<DataResult<ArrayList<TypeInfo>>> getTypeList();

        /** Page page of the device manufacturers. */
        @GET("industryMatrix/Equipment/GetCompanyList")
        Observable<DataResult<ArrayList<ManufacturerInfo>>> GetCompanyList(@Query("Token") String token,
                                                                      @Query("PageIndex") int page,
                                                                      @Query("PageSize") int pageSize);

        /** A device's standby and working hours of a month, today's working hours and its state. */
        @GET("industryMatrix/EquipmentModule/GetPowerinfo2")
        Observable<DataResult<StatisticsInfo>> GetPowerinfo2(@Query("mode") String mode, @Query("Token") String token,
                                                             @Query("DeviceID") String deviceId,
                                                             @Query("Year") String year, @Query("Month") String month);

        @GET("industryMatrix/CreditCenter/GetCreditScore")
        Observable<DataResult<ArrayList<CreditScoreInfo>>> getCreditScore(@Query("Tel") String tel, @Query("Token") String token,
                                                                        @Query("UserID") String userId);

        /** The credit products and the value prediction, with what the certified items add to it. */
        @GET("industryMatrix/CreditCenter/GetValuePrediction")
        Observable<DataResult<ValuePredictionInfo>> getValuePrediction(@Query("Tel") String tel, @Query("Token") String token,
                                                                 @Query("UserID") String userId);

        @GET("industryMatrix/CreditCenter/GetCertifiedAuthentication")
        Observable<DataResult<ArrayList<CertifiedAuthenticationInfo>>> getCertifiedAuthentication(
                @Query("Tel") String tel, @Query("Token") String token, @Query("UserID") String userId);

        /** Certifies an item (Type 1 hukou: MainPhoto and PersonPhoto; 3 house: MainPhoto) by its uploaded photos. */
        @POST("industryMatrix/CreditCenter/CertifiedAuthentication")
        Observable<DataResult<ValuePredictionInfo>> certifiedAuthentication(@Body EnRealCreditInfo info);

        @GET("industryMatrix/Theme/GetButtonPic")
        Observable<DataResult<ArrayList<ArrayMap<String, String>>>> getButtonPic();

        /** Binds the loan server's sid ("SID") to the user of "Token". */
        @POST("industryMatrix/User/SendSID")
        Observable<DataResult> sendSID(@Body HashMap<String, String> map);

        /** The people that the user referred, a page at a time; totlecount is their number. */
        @GET("industryMatrix/User/GetMyMenbers")
        Observable<DataResult<ArrayList<MyMenberInfo>>> getMyMenbers(@Query("Token") String token, @Query("Tel") String tel,
                                                                    @Query("PageIndex") int pageIndex, @Query("PageSize") int pageSize);

        /** @param type 1 today's cards, 2 hot banks, 3 platinum cards */
        @GET("industryMatrix/CreditCard/GetCreditCard")
        Observable<DataResult<ArrayList<CreditCardInfo>>> getCreditCard(@Query("Key") String key, @Query("Type") int type);

        @POST("industryMatrix/CreditCard/CreditCardApplication")
        Observable<DataResult<Object>> creditCardApplication(@Body HashMap<String, Object> map);

        /** method: EquipmentRegister (a new device) or ReviseEquipment (saves the device "ID"). */
        @POST("industryMatrix/Business/{method}")
        Observable<DataResult> EquipmentRegisterOrUpdate(@Path("method") String method, @Body Map<String, Object> params);

        @DELETE("industryMatrix/Business/DeleteEquipment")
        Observable<DataResult> DeleteEquipment(@Query("Tel") String tel, @Query("Token") String token, @Query("ID") String id);

        /** Takes a manufacturer's device off the lists of its owner company too. */
        @DELETE("industryMatrix/Business/DeleteCompanyDevices")
        Observable<DataResult> DeleteCompanyDevices(@Query("ID") String id);

        /** A company of the map: its contact (User), logo and whether it has a credit report (ZX "1"). */
        @GET("industryMatrix/Business/GetContactInfo")
        Observable<DataResult<SellerInfo>> GetContactInfo(@Query("Tel") String tel, @Query("Token") String token,
                                                          @Query("DigitalUserID") String digitalUserId,
                                                          @Query("CompanyID") String companyId);

        /** The devices of the company whose contact phone this is, a page at a time. */
        @GET("industryMatrix/Business/GetCompanyDevices")
        Observable<DataResult<ArrayList<PlantInfo>>> getCompanyDevices(@Query("Phone") String phone,
                                                                      @Query("Token") String token,
                                                                      @Query("DigitalUserID") String digitalUserId,
                                                                      @Query("PageIndex") String pageIndex,
                                                                      @Query("PageSize") String pageSize);

        /** The company's family-tree picture. */
        @GET("industryMatrix/ZX/ZXGetTuPuList")
        Observable<DataResult<CompanyShowInfo.Company>> ZXGetTuPuList(@Query("Tel") String tel, @Query("Token") String token,
                                                                     @Query("ID") String id);

        /** method: the list of the credit report, e.g. ZXGetShangBiaoList (trademarks), a page at a time. */
        @GET("industryMatrix/ZX/{method}")
        Observable<DataResult<ArrayList<ComInfo>>> ZXGetCommonZXList(@Path("method") String method, @Query("Tel") String tel,
                                                                    @Query("Token") String token, @Query("ComID") String comId,
                                                                    @Query("PageIndex") String pageIndex,
                                                                    @Query("PageSize") String pageSize);

        /** The text of one penalty. */
        @GET("industryMatrix/ZX/ZXGetPuContentList")
        Observable<DataResult<ComInfo>> ZXGetPuContentList(@Query("Tel") String tel, @Query("Token") String token,
                                                          @Query("ID") String id);

        @GET("industryMatrix/Talent/GetAdList")
        Observable<DataResult<ArrayList<AdInfo>>> getAdList();

        /** The talent whose name or job holds title ("" for all), newest first, a page at a time. */
        @GET("industryMatrix/Talent/GetPeopleList")
        Observable<DataResult<ArrayList<MenberInfo>>> getPeopleList(@Query("PageSize") int pageSize,
                                                                   @Query("PageIndex") int pageIndex,
                                                                   @Query("Title") String title);

        @GET("industryMatrix/Talent/GetPeopleDetail")
        Observable<DataResult<PeopleInfo>> getPeopleDetail(@Query("ID") String id);
        /** The banners of a place of the app: type "0" home, "2" finance, "3" manuals. */
        @GET("industryMatrix/Banner/GetBanners")
        Observable<DataResult<ArrayList<BannerInfo>>> getBanners(@Query("Key") String key, @Query("Type") String type);

        /** A page of news; method "newInfo" with type "0" is industry news, "newInfo1" with "1" company news. */
        @GET("industryMatrix/News/GetNews")
        Observable<DataResultNew<NewsInfo>> getIndustryNews(@Query("Method") String method, @Query("PageIndex") int page,
                                                             @Query("PageSize") int size, @Query("Type") String type);

        /** The companies near the point, nearest first. */
        @GET("industryMatrix/Business/GetDistanceType")
        Observable<DataResult<ArrayList<CompanyInfoDigital>>> GetDistanceType(@Query("Lng") String lng, @Query("Lat") String lat);

        /** The points of the fire-warning heat map. */
        @GET("industryMatrix/Business/GetHeatMaps")
        Observable<DataResult<ArrayList<HeatMapInfo>>> heatMaps();

        /**
         * @param type    0 search by keyword, 1 hot, 2 new, 3 the user's collection
         * @param keyword "all" for no keyword
         */
        @GET("industryMatrix/Book/BookList")
        Observable<DataResult<ArrayList<BookInfo>>> bookList(@Query("Token") String token, @Query("Type") String type,
                                                             @Query("KeyWord") String keyword, @Query("PageIndex") int pageIndex,
                                                             @Query("PageSize") int pageSize);

        @GET("industryMatrix/Book/HotSearch")
        Observable<DataResult<ArrayList<BookInfo>>> hotSearch();

        /** The book (with "collection" for this user) as a list of one; an unknown book gives totlecount 0. */
        @GET("industryMatrix/Book/BookDetails")
        Observable<DataResult<ArrayList<BookInfo>>> bookDetails(@Query("Token") String token, @Query("BookID") String bookId);

        /** Collects the book, or takes a collected one out of the collection. */
        @FormUrlEncoded
        @POST("industryMatrix/Book/CollectBook")
        Observable<DataResult> collectBook(@Field("Token") String token, @Field("BookID") String bookId);

        /** The book's chapters, each with the url of its PDF file. */
        @GET("industryMatrix/Book/CatalogList")
        Observable<DataResult<ArrayList<DownloadBookInfo>>> catalogList(@Query("BookID") String bookId);

        @GET("industryMatrix/Message/MessageList")
        Observable<DataResult<ArrayList<MsgInfo>>> messageList(@Query("Token") String token, @Query("PageIndex") String pageIndex,
                                                              @Query("PageSize") String pageSize);

        @FormUrlEncoded
        @POST("industryMatrix/Feedback/Submit")
        Observable<DataResult> submitFeedback(@Field("Token") String token, @Field("Content") String content);
    }
}
