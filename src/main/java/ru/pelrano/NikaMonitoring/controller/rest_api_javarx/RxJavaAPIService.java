/*
 * Declares the server endpoints as a Retrofit interface. Each method sends a form-encoded POST to
 * a path relative to the base URL and returns a Call that the caller must execute or enqueue, with
 * the body parsed by the configured Gson.
 */
package ru.pelrano.NikaMonitoring.controller.rest_api_javarx;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RxJavaAPIService {


    @FormUrlEncoded
    @POST("login.aspx")
    Call<ModelLoginResultFromServer> signInToServer(
            @Field("a") String str_Param1,
            @Field("simId") String simId,
            @Field("login") String a_login,
            @Field("password") String password,
            @Field("firebaseAppId") String b_firebaseAppId,
            @Field("tokenId") String firebaseToken);

    @FormUrlEncoded
    @POST("services/settings.aspx")
    Call<String> setNewPassword(
            @Field("a") String valueOfA,
            @Field("value") String password);

    @FormUrlEncoded
    @POST("register.aspx")
    Call<ModelAnswerConfirmUserPhone> confirmUserPhoneToServer(
            @Field("a") String valueOfA,
            @Field("type") String valueOfType,
            @Field("value") String inputed_phone,
            @Field("code") String inputed_code);

    /**
     * Shares register.aspx with confirmUserPhoneToServer; the two differ only in the code field
     * and in the a and type values the caller passes in.
     */
    @FormUrlEncoded
    @POST("register.aspx")
    Call<ModelAnswerSendConfirmationCode> setUserPhoneToServer(
            @Field("a") String valueOfA,
            @Field("type") String valueOfType,
            @Field("value") String inputed_phone);
}
