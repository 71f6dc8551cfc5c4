package com.android.myapplication.apiServices

import android.os.Handler
import android.os.Looper

import com.qualatro.apiServices.ApiInterface

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the ApiInterface once. The backend's address is the system property "api.base.url";
 * by default it is the backend stand-in on this machine. Replies are handed to the callbacks on
 * the main thread, where the screens update their views.
 */
object RetrofitClientInstance {
    /**
     * Read once, when this object is first used. Setting the property later has no effect, so it
     * must be set before anything touches API.
     */
    private val BASE_URL: String = System.getProperty("api.base.url") ?: "http://127.0.0.1:8080/api/"

    @JvmField
    val API: ApiInterface? = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(ApiInterface::class.java)

    fun getAPI(): ApiInterface? = API
}
