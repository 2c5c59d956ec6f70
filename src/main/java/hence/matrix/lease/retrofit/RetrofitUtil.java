/*
 * Builds Retrofit clients and declares the HTTP endpoints the app calls through RxJava2
 * Observables. Every create call builds a fresh OkHttpClient with a 20-second connect timeout and
 * at most one header interceptor. One variant adds an encrypted RequestOnce header. The other adds
 * a Cookie header taken from AppConfig.tempString, and only when that string is non-empty at build
 * time. Each client uses Gson for bodies, RxJava2 for call adaptation and FSD_URL as the base, so
 * a change to FSD_URL reaches only clients built afterwards. setCertificates is a separate helper
 * that installs a trust store built from given certificates into an OkHttp builder.
 */
package hence.matrix.lease.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import hence.matrix.lease.bean.BankCardBindInfo;
import hence.matrix.lease.bean.BankInfo;
import hence.matrix.lease.bean.FsdAccountInfo;
import hence.matrix.lease.bean.FsdDataResult;
import hence.matrix.lease.bean.FsdListDataResult;
import hence.matrix.lease.bean.FsdLoanInfo;
import hence.matrix.lease.bean.FsdDepositoryResult;
import hence.matrix.lease.bean.LoanCreditInfo;
import hence.matrix.lease.bean.LoanInfo;
import hence.matrix.lease.bean.PreviewAgreementUrlInfo;
import hence.matrix.lease.bean.RepayBean;
import hence.matrix.lease.bean.RepayInfo;
import hence.matrix.lease.bean.StatusInfo;
import hence.matrix.library.base.AppConfig;
import hence.matrix.library.bean.DataResult;
import hence.matrix.library.bean.DataResultNew;
import hence.matrix.library.utils.AESUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class RetrofitUtil {

    /**
     * Measured in seconds and applied to the connect timeout only; read and write timeouts keep
     * OkHttp's defaults.
     */
    private static final int DEFAULT_TIMEOUT = 20;
    /**
     * Overwritten by each call to initRetrofit, so it holds only the most recently built instance.
     */
    private static Retrofit mRetrofit;

    /**
     * Relative paths in ApiService resolve against this URL, and Retrofit requires a base URL to
     * end with "/".
     */
    public static String FSD_URL = "http://testloan.example:10113/";
    public static String PRODUCT = "FDFSD001";
    public static String PRODUCT_PERSON = "FDFSD002";
    public static String PRODUCT_COMPANY = "FDFSD003";
    public static String ReturnUrl = "http://testloan.example:10113/h5/fed/success.html";

    /**
     * Client for the cookie-based API; it sends no Cookie header if AppConfig.tempString was empty
     * when it was built.
     */
    public static ApiService createApiService() {
        Retrofit retrofit = initRetrofit(false);
        return retrofit.create(ApiService.class);
    }

    /**
     * Client whose requests carry the encrypted RequestOnce header instead of the cookie.
     */
    public static ApiService createRongZuApiService() {
        Retrofit retrofit = initRetrofit(true);
        return retrofit.create(ApiService.class);
    }

    // 请求头中加入加密的时间戳 RequestOnce
    private static Interceptor getLoanHeader() {
        // The plaintext is the current epoch milliseconds plus a fixed suffix, so at 1234 ms it is
        // "1234@RequestOnce#". That text is AES-encrypted with the MD5 of AESUtils.EncryptKey as
        // the key. header() replaces any existing RequestOnce header, and the request's method and
        // body are carried over unchanged.
        return chain -> {
            Request originalRequest = chain.request();
            String random = System.currentTimeMillis() + "@RequestOnce#";
            Request.Builder builder = null;
            try {
                builder = originalRequest.newBuilder()
                        .header("RequestOnce", AESUtils.encrypt(random, AESUtils.md5(AESUtils.EncryptKey)))
                        .method(originalRequest.method(), originalRequest.body());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return chain.proceed(builder.build());
        };
    }

    private static Retrofit initRetrofit(boolean isRongZu) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.interceptors().clear();
        //构造http请求头，参数丢入header
        if (isRongZu) {
            builder.addInterceptor(getLoanHeader());
        } else {
            // The check runs once, when the client is built. The interceptor itself rereads
            // AppConfig.tempString on every request, so a later cookie change reaches existing
            // clients, but a client built without one never sends it.
            if (AppConfig.tempString != null && AppConfig.tempString.length() > 0) {
                builder.addInterceptor(requestHeader());
            }
        }

        // Dates are parsed and written with a literal 'T' and an RFC 822 zone, as in
        // 2000-01-01T08:00:00+0800.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        // The RxJava2 adapter lets ApiService methods return Observable; a plain Observable<T>
        // signals non-2xx replies as the HttpException that ErrorHandler inspects.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(FSD_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .build();
        return mRetrofit;
    }

    //设置请求头
    public static Interceptor requestHeader() {
        // Builds a Cookie header from AppConfig.tempString, read fresh on each request, and
        // replaces any Cookie header already on the request.
        return chain -> {
            Request originalRequest = chain.request();

            Request.Builder builder = originalRequest.newBuilder()
                    .header("Cookie", AppConfig.tempString)
                    .method(originalRequest.method(), originalRequest.body());
            Request newRequest = builder.build();
            return chain.proceed(newRequest);
        };
    }

    /**
     * 添加https证书
     */
    public static void setCertificates(OkHttpClient.Builder okHttpClient, InputStream... certificates) {
        // Each stream is parsed as an X.509 certificate and stored under the aliases "0", "1", …
        // in order, then closed. load(null) creates the empty key store that setCertificateEntry
        // needs. The trust manager is built from these certificates alone, so the client trusts
        // only servers whose chains lead to them. Any exception is printed, and the builder is
        // changed only if every step succeeds, because sslSocketFactory is the last call.
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // 创建一个证书库
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);

            // 将证书放入证书库
            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                }
            }

            // SSLContext的用户，一般是信任管理器
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory overload needs one X509TrustManager alongside the factory,
            // so any other result aborts with an exception.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            X509TrustManager x509TrustManager = (X509TrustManager) trustManagers[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            okHttpClient.sslSocketFactory(sslContext.getSocketFactory(), x509TrustManager);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String CHANNEL = "YOUR_CHANNEL_ID";

    /**
     * Each method maps to one HTTP call on the base URL. Methods annotated with a full URL ignore
     * the base but still pass through the client's interceptor.
     */
    public interface ApiService {

        @GET("channel_sys_user/getUserExist")
        Observable<FsdDataResult> fsdGetUserExist(@Query("idCard") String idCard);

        /**
         * Wrapping in Response hands back status and headers, and a non-2xx reply arrives as a
         * Response rather than an HttpException.
         */
        @POST("channel_sys_user/getToken")
        Observable<Response<FsdDataResult>> fsdGetToken(@Body HashMap map);

        @FormUrlEncoded
        @POST("thirdparty/realNameBased")
        Observable<FsdDataResult<String>> fsdCheckTwo(@Field("idCard") String idCard, @Field("realName") String realName,
                                              @Field("channel") String channelCode);

        //绑卡
        @FormUrlEncoded
        @POST("funds/auth/channelcheck")
        Observable<FsdDataResult> bindBankCard(@Field("bankcard") String bankcard, @Field("realname") String realname, @Field("idcardno") String idcardno,
                                       @Field("mobile") String mobil, @Field("channel") String channel, @Field("app_request") String appRequest, @Field("terminalno") String terminalno);

        /**
         * Takes no parameters, so any user identity reaches the server only through the client's
         * header interceptor.
         */
        @GET("fund_account/bankcard")
        Observable<BankCardBindInfo> getBankcardBindStatus();

        //验证身份证
        @GET("idcard/verification")
        Observable<FsdDataResult> checkIdCardDate(@Query("side") String back, @Query("self") String back2, @Query("imageUrl") String id);

        //判断是否开启存管
        @GET("thirdparty/depository")
        Observable<FsdDepositoryResult<StatusInfo>> depository();

        //获取银行卡列表
        @GET("thirdparty/depository/channel-banks")
        Observable<FsdDepositoryResult<ArrayList<BankInfo>>> getBankList();

        //获取个人账户信息
        @FormUrlEncoded
        @POST("thirdparty/depository/channel-depository-url")
        Observable<FsdDepositoryResult<FsdAccountInfo>> getAccountUrlPersonal(
                @Field("channel") String channel,
                @Field("terminalno") String terminalno,
                @Field("bankcard") String bankcard,
                @Field("idcardno") String idcardno,
                @Field("realname") String realname,
                @Field("mobile") String mobil,
                @Field("returnUrl") String returnUrl
        );

        //获取企业账户信息
        @FormUrlEncoded
        @POST("thirdparty/depository/channel-enterprise-depository-url")
        Observable<FsdDepositoryResult<FsdAccountInfo>> getAccountUrlCompany(
                @Field("channel") String channel,
                @Field("terminalno") String terminalno,
                @Field("bankcard") String bankcard,
                @Field("idcardno") String idcardno,
                @Field("realname") String realname,
                @Field("orgName") String orgName,
                @Field("bankLicense") String bankLicense,
                @Field("bankCode") String bankCode,
                @Field("subbranchBank") String subbranchBank,
                @Field("bankName") String bankName,
                @Field("returnUrl") String returnUrl);

        //借款试算
        @GET("loan_apply/preview")
        Observable<RepayBean> fsdPreview(@Query("account") String mobile, @Query("userName") String userName,
                                 @Query("loanAmount") String payAmount, @Query("loanPeriod") String paymentPeriod,
                                 @Query("subProductCode") String subProductCode, @Query("strategyNumber") String strategyNumber);

        //提交借款
        @POST("loan_apply/submit_loan")
        Observable<FsdDataResult> submitLoan(@Body HashMap<String, Object> body);

        //查询借款记录
        @GET("loan_apply/List")
        Observable<FsdListDataResult<FsdLoanInfo>> getLoanList(@Query("loginName") String mobile, @Query("productNo") String productNo,
                                                       @Query("applyChannel") String channel);

        //借款详情
        @GET("loan_apply/thirdparty_loanCredit")
        Observable<LoanCreditInfo> fsdLoanCredit(@Query("loginName") String userName, @Query("productNo") String productNo,
                                         @Query("channel") String CHANNEL);

        //查询账单信息
        @GET("loan_apply/repay_plan")
        Observable<ArrayList<RepayInfo>> getRepayPlan(@Query("orderNo") String orderNo, @Query("channel") String CHANNEL);

        //提交授信
        @POST("http://api.industry.example/industryMatrix/submmitCreditLoanApplication")
        Observable<DataResult> submmitCreditLoanApplication(@Body HashMap body);

        //授信信息查询
        @GET("http://api.industry.example/industryMatrix/getCreditLoanApplication/{token}")
        Observable<DataResult<ArrayList<HashMap<String, String>>>> getFsdCreditData(@Path("token") String token);

        /**
         * The {number} segment is filled from the int argument, and the absolute URL takes the
         * place of FSD_URL.
         */
        @GET("http://webapi.service.finance.example/request_once/get_customer_loans/{number}")
        Observable<DataResultNew<LoanInfo>> getCustomerLoans(@Path("number") int size);

        //预览协议链接
        @GET("contract/ssr/browse_seal/{contactId}")
        Observable<PreviewAgreementUrlInfo> previewAgreement(@Path("contactId") String id);

        /**
         * The uuid argument is sent as the returnurl query parameter and id as sealId.
         */
        @GET("contract/msr/manual_seal")
        Observable<PreviewAgreementUrlInfo> getSignUrl(@Query("returnurl") String uuid, @Query("sealId") String id);

        /**
         * The raw HashMap is serialised by Gson into a JSON object body.
         */
        @POST("contract/msr/reject_seal")
        Observable<FsdDataResult> refuseSign(@Body HashMap body);

    }
}
