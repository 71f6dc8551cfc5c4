/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, so callers get a Call object for
 * each request instead of writing HTTP by hand. Every method is a POST to a path resolved against
 * the base URL of the Retrofit instance that creates the implementation. Each one sends the same
 * fixed headers that mark the request as JSON from a device. Nothing goes over the network until
 * the caller runs execute() or enqueue() on the returned Call. A Call runs only once, so a retry
 * needs clone().
 */
package com.qualatro.apiServices;

import com.qualatro.model.InProgressShift;
import com.qualatro.model.InvoiceData;
import com.qualatro.model.NotificationListData;
import com.qualatro.model.OpportinityData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {
    /**
     * Login is the only endpoint without an authorization parameter, since it is the call made
     * before a token exists. The String map is serialized as a flat JSON object body. The untyped
     * JsonElement result leaves the caller to pull the token out of the response.
     */
    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("auth/login")
    Call<JsonElement> login(@Body HashMap<String, String> hashMap);


    /**
     * From here on, each method takes the authorization value as a parameter and sends it verbatim
     * as the authorization header, added to the fixed headers above. Retrofit leaves out a header
     * whose value is null, so a missing token yields a request with no authorization header at
     * all.
     */
    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("device/logout")
    Call<JsonElement> logout(@Header("authorization") String authorization, @Body HashMap<String, String> hashMap);

    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("device/ifshorttoday")
    Call<JsonElement> ifshorttoday(@Header("authorization") String authorization);


    /**
     * Like most endpoints here, the request fields travel as a HashMap<String, String>, so every
     * value, numbers included, must be turned into a string before the call.
     */
    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("device/updatehours")
    Call<JsonElement> updatehours(@Header("authorization") String authorization, @Body HashMap<String, String> hashMap);

    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("device/markshortshift")
    Call<JsonElement> markshortshift(@Header("authorization") String authorization, @Body HashMap<String, String> hashMap);

    /**
     * Unlike the JsonElement endpoints, the response is converted straight into OpportinityData,
     * so the response fields must match that model's structure.
     */
    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("device/listavailableopportunities")
    Call<OpportinityData> listavailableopportunities(@Header("authorization") String authorization, @Body HashMap<String, String> hashMap);

    /**
     * This takes a JsonObject body instead of a String map, so the caller can send nested or
     * non-string values. notInterestedopportunity below does the same.
     */
    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("device/interestedopportunity")
    Call<JsonElement> interestedopportunity(@Header("authorization") String authorization, @Body JsonObject data);

    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("device/notinterestedopportunity")
    Call<JsonElement> notInterestedopportunity(@Header("authorization") String authorization, @Body JsonObject object);

    /**
     * This and getpastCurrentData both decode into InProgressShift, so the two endpoints are
     * expected to return the same response shape.
     */
    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("device/inprogressshifts ")
    Call<InProgressShift> getupcomingData(@Header("authorization") String authorization, @Body HashMap<String, String> hashMap);

    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("device/waitingforhoursshifts")
    Call<InProgressShift> getpastCurrentData(@Header("authorization") String authorization, @Body HashMap<String, String> hashMap);

    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("device/chequeReceived")
    Call<JsonElement> chequeReceived(@Header("authorization") String authorization, @Body HashMap<String, String> hashMap);

    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("device/covidHourBalance")
    Call<JsonElement> covidHourBalance(@Header("authorization") String authorization);

    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("device/saveDeviceToken")
    Call<JsonElement> saveDeviceToken(@Header("authorization") String authorization, @Body HashMap<String, String> hashMap);

    /**
     * The page number goes in the query string rather than a body, so this POST has no body.
     * Retrofit omits a null page from the URL entirely.
     */
    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("device/notifications")
    Call<NotificationListData> getNotificationData(@Header("authorization") String authorization, @Query("page") String page);

    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("device/markPaid")
    Call<JsonElement> markPaid(@Header("authorization") String authorization, @Body HashMap<String, String> hashMap);

    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("device/requestMoney")
    Call<JsonElement> requestMoney(@Header("authorization") String authorization, @Body HashMap<String, String> hashMap);


    /**
     * This pages the same way as getNotificationData, with page as a query parameter and no body,
     * and decodes into InvoiceData.
     */
    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("device/invoices")
    Call<InvoiceData> getInvoicesData(@Header("authorization") String authorization, @Query("page") String page);

    /**
     * Despite the method name, this posts to the device/viewed path, and the reply is an untyped
     * JsonElement.
     */
    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("device/viewed")
    Call<JsonElement> deleteNotification(@Header("authorization") String authorization, @Body HashMap<String, String> hashMap);

    /**
     * The response is typed as a JSON tree rather than raw bytes, so whatever the caller saves has
     * to be taken out of that JSON.
     */
    @Headers({
            "accept: application/json, text/plain, */*",
            "connection: keep-alive",
            "content-type: application/json",
            "requestfrom: device"
    })
    @POST("device/invoicedownload")
    Call<JsonElement> invoiceDownload(@Header("authorization") String authorization, @Body HashMap<String, String> hashMap);
}
