/*
 * Builds the single Retrofit instance used to reach the server and exposes the RxJavaAPIService
 * proxy created from it. Every request passes through an OkHttp interceptor that adds content-type
 * and XMLHttpRequest headers, the stored cookies and the device language, and responses are parsed
 * by a lenient Gson. getInstance runs the constructor, which sets APP_URL from ApiManager, builds
 * or reuses the Retrofit instance and recreates the service proxy. All of this state lives in
 * static fields shared by every instance.
 */
package ru.pelrano.NikaMonitoring.controller.rest_api_javarx;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.pelrano.NikaMonitoring.controller.CookieController;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

public class RetrofitNetClient {

    public static String str_sign_in = "sign_in";
    public static String str_set_password;
    public static String str_phone_api_rest = "Phone";
    public static String str_verify_contact = "verify-contact";
    public static String str_send_confirmation_code = "send-confirmation-code";
    public static String APP_URL;


    private static Retrofit retrofit;
    private static RxJavaAPIService rxJavaAPIService;

    /**
     * Lenient parsing accepts JSON that strict Gson rejects, such as unquoted names or strings.
     */
    private static Gson gson = new GsonBuilder().setLenient().create();
    private static RetrofitNetClient instance;

    static Interceptor interceptorRequest = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Cookies and language are read each time a request is sent, so cookies stored after
            // the client was built still go out.
            Request newRequest;
            newRequest = chain.request().newBuilder()
                                        .addHeader("Content-Type", "application/json;charset=UTF-8")
                                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                                        .addHeader("X-Requested-With", "XMLHttpRequest")
                                        .addHeader("Cookie",
                                                CookieController.getInstance().readCookiesLikeStringFormat())
                                        .addHeader("Preferred-Language", Locale.getDefault().getLanguage())
                                        .addHeader("Accept-Language", Locale.getDefault().getLanguage()).build();
            return chain.proceed(newRequest);
        }
    };


    static final OkHttpClient okHttpClient =
            new OkHttpClient
                    .Builder()
                    .addInterceptor(interceptorRequest)
                    .build();

    /**
     * The base URL is fixed when the instance is first built. APP_URL must be set before then, and
     * later changes to it have no effect because the cached instance is returned.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            okHttpClient.followRedirects();

            retrofit = new Retrofit.Builder()
                    .baseUrl(APP_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient)
                    // Replies reach the screens on the main thread, as with Retrofit's Android platform,
                    // which it picks only where java.vm.name is "Dalvik".
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }


        return retrofit;
    }


    private RetrofitNetClient() {
        // Retrofit requires the base URL to end in a slash; with it, relative paths such as
        // login.aspx resolve under ApiManager.APP_URL.
        RetrofitNetClient.APP_URL =
                ApiManager.APP_URL + "/";
        retrofit = getClient();
        // create returns a proxy that turns each RxJavaAPIService method into an HTTP call. The
        // proxy is rebuilt on every getInstance from the same Retrofit.
        rxJavaAPIService = retrofit.create(RxJavaAPIService.class);

    }

    // Creates a new client wrapper on every call; the Retrofit instance itself is cached.
    public static RetrofitNetClient getInstance() {
        instance = new RetrofitNetClient();
        return instance;
    }

    public RxJavaAPIService getApi() {
        return rxJavaAPIService;
    }
}
