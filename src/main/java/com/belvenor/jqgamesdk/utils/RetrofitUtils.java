/*
 * Sends each SDK request to the server as a JSON POST through one shared Retrofit client. A caller
 * passes a ready JSON string and an Observer; the public method wraps the string in a request
 * body, calls the matching JqApi endpoint and passes both to send. send runs the call on the io
 * scheduler and delivers the result on the Android main thread. Gson parses each response into a
 * ResultContent around an endpoint-specific body type. The client and its endpoint proxy are built
 * on the first getInstance call and shared afterwards.
 */
package com.belvenor.jqgamesdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belvenor.jqgamesdk.bean.result.ResultAddOrderBody;
import com.belvenor.jqgamesdk.bean.result.ResultCheckBindBody;
import com.belvenor.jqgamesdk.bean.result.ResultCheckTokenBody;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultFusionLoginBody;
import com.belvenor.jqgamesdk.bean.result.ResultInitBody;
import com.belvenor.jqgamesdk.bean.result.ResultLoginBody;
import com.belvenor.jqgamesdk.bean.result.ResultPayCheckBody;
import com.belvenor.jqgamesdk.bean.result.ResultRegisterBody;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import org.json.JSONObject;

/**
 * Posts each request's JSON to the jq server; the parsed answer reaches the observer on the main
 * thread.
 */
public class RetrofitUtils {
    /**
     * The JqApi paths have no leading slash, so Retrofit appends them to this base path.
     * Retrofit's builder rejects a base URL that does not end in "/".
     */
    private static final String BASE_URL = "https://api.jqgame.example/jq/";
    /**
     * The charset in the media type makes each JSON string go out encoded as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * volatile is needed for the double-checked getInstance, so that no thread sees a half-built
     * client.
     */
    private volatile static RetrofitUtils instance;
    private final JqApi api;

    /**
     * Each method names a POST path relative to BASE_URL and the type Gson parses the reply into.
     * Through RxJava2CallAdapterFactory each returns a cold Observable, so nothing is sent until
     * it is subscribed, and a non-2xx reply arrives as an HttpException in onError.
     */
    interface JqApi {
        @POST("init")
        Observable<ResultContent<ResultInitBody>> init(@Body RequestBody json);

        @POST("sendServer")
        Observable<ResultContent<JSONObject>> sendServer(@Body RequestBody json);

        @POST("login")
        Observable<ResultContent<ResultLoginBody>> login(@Body RequestBody json);

        @POST("checkToken")
        Observable<ResultContent<ResultCheckTokenBody>> checkToken(@Body RequestBody json);

        @POST("fbLoginVerify")
        Observable<ResultContent<ResultFusionLoginBody>> fbLoginVerify(@Body RequestBody json);

        @POST("register")
        Observable<ResultContent<ResultRegisterBody>> register(@Body RequestBody json);

        @POST("submitAccount")
        Observable<ResultContent<JSONObject>> submitAccount(@Body RequestBody json);

        @POST("sendVerificationCode")
        Observable<ResultContent<JSONObject>> sendVerificationCode(@Body RequestBody json);

        @POST("checkBind")
        Observable<ResultContent<ResultCheckBindBody>> checkBind(@Body RequestBody json);

        @POST("bindFb")
        Observable<ResultContent<JSONObject>> bindFb(@Body RequestBody json);

        @POST("bindEmail")
        Observable<ResultContent<JSONObject>> bindEmail(@Body RequestBody json);

        @POST("unbindEmail")
        Observable<ResultContent<JSONObject>> unbindEmail(@Body RequestBody json);

        @POST("modifyPwd")
        Observable<ResultContent<JSONObject>> modifyPwd(@Body RequestBody json);

        @POST("payCheck")
        Observable<ResultContent<ResultPayCheckBody>> payCheck(@Body RequestBody json);

        @POST("addOrder")
        Observable<ResultContent<ResultAddOrderBody>> addOrder(@Body RequestBody json);

        @POST("googlePayVerify")
        Observable<ResultContent<JSONObject>> googlePayVerify(@Body RequestBody json);
    }

    private RetrofitUtils() {
        // Every String in a request or reply goes through the adapter that
        // StringNullAdapterFactory returns for String.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringNullAdapterFactory<>()).create();
        api = new Retrofit.Builder().baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(JqApi.class);
    }

    public static RetrofitUtils getInstance() {
        // The outer check avoids locking once the client exists; the inner check stops two threads
        // that both passed the outer check from each building a client.
        if (instance == null) {
            synchronized (RetrofitUtils.class) {
                if (instance == null) {
                    instance = new RetrofitUtils();
                }
            }
        }
        return instance;
    }

    private static RequestBody body(String json) {
        return RequestBody.create(JSON, json);
    }

    private <T> void send(Observable<ResultContent<T>> call, Observer<ResultContent<T>> observer) {
        // Subscribing starts the request at once, so two calls with the same JSON send two
        // requests. This class keeps no Disposable; only the observer, through onSubscribe, can
        // cancel the call. Network failures, HTTP errors and parse errors all reach onError on the
        // main thread.
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * This method and each one below it returns at once; the reply comes later through the
     * observer.
     */
    public void init(String json, Observer<ResultContent<ResultInitBody>> observer) {
        send(api.init(body(json)), observer);
    }

    public void sendServer(String json, Observer<ResultContent<JSONObject>> observer) {
        send(api.sendServer(body(json)), observer);
    }

    public void login(String json, Observer<ResultContent<ResultLoginBody>> observer) {
        send(api.login(body(json)), observer);
    }

    public void checkToken(String json, Observer<ResultContent<ResultCheckTokenBody>> observer) {
        send(api.checkToken(body(json)), observer);
    }

    public void fbLoginVerify(String json, Observer<ResultContent<ResultFusionLoginBody>> observer) {
        send(api.fbLoginVerify(body(json)), observer);
    }

    public void register(String json, Observer<ResultContent<ResultRegisterBody>> observer) {
        send(api.register(body(json)), observer);
    }

    public void submitAccount(String json, Observer<ResultContent<JSONObject>> observer) {
        send(api.submitAccount(body(json)), observer);
    }

    public void sendVerificationCode(String json, Observer<ResultContent<JSONObject>> observer) {
        send(api.sendVerificationCode(body(json)), observer);
    }

    public void checkBind(String json, Observer<ResultContent<ResultCheckBindBody>> observer) {
        send(api.checkBind(body(json)), observer);
    }

    public void bindFb(String json, Observer<ResultContent<JSONObject>> observer) {
        send(api.bindFb(body(json)), observer);
    }

    public void bindEmail(String json, Observer<ResultContent<JSONObject>> observer) {
        send(api.bindEmail(body(json)), observer);
    }

    public void unbindEmail(String json, Observer<ResultContent<JSONObject>> observer) {
        send(api.unbindEmail(body(json)), observer);
    }

    public void modifyPwd(String json, Observer<ResultContent<JSONObject>> observer) {
        send(api.modifyPwd(body(json)), observer);
    }

    public void payCheck(String json, Observer<ResultContent<ResultPayCheckBody>> observer) {
        send(api.payCheck(body(json)), observer);
    }

    public void addOrder(String json, Observer<ResultContent<ResultAddOrderBody>> observer) {
        send(api.addOrder(body(json)), observer);
    }

    public void googlePayVerify(String json, Observer<ResultContent<JSONObject>> observer) {
        send(api.googlePayVerify(body(json)), observer);
    }
}
