/*
 * Declares the backend's shopping endpoints for Retrofit, which generates the implementation. Each
 * method returns an unexecuted Call whose body Gson parses into a JsonObject for callers to pick
 * apart. Paths are relative to the base URL of the Retrofit instance that creates the service, and
 * callers such as CommonApis pick an authenticated instance when a token is needed. GET methods
 * send their arguments as query parameters under exactly the given names. Most POST methods send a
 * caller-built JsonObject body, so request keys are fixed by callers rather than here.
 */
package com.dev.fiflaany.retrofit

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface RetrofitService {
    @POST("login")
    fun login(@Body request: JsonObject): Call<JsonObject>

    @GET("websiteInformation")
    fun getWebsiteInformation(): Call<JsonObject>

    @GET("logoWebsite")
    fun getWebsiteLogo(): Call<JsonObject>

    @GET("getCategoryList")
    fun getCategoryList(): Call<JsonObject>

    @GET("getCMSList")
    fun getCMSData(@Query("slug") slug: String): Call<JsonObject>

    /**
     * This method and getSearchWiseProduct hit the same getCategoryWiseProducts path. The search
     * variant differs only by the extra searchText query parameter, e.g. page=1&categoryId=3 plus
     * searchText=shoes.
     */
    @GET("getCategoryWiseProducts")
    fun getCategoryWiseProducts(
        @Query("page") page: Int,
        @Query("categoryId") categoryId: Int,
        @Query("sortParam") sortParam: String,
        @Query("searchParam") searchParam: String,
        @Query("filterType") filterType: Int,
        @Query("searchType") searchType: Int
    ): Call<JsonObject>

    @GET("getCategoryWiseProducts")
    fun getSearchWiseProduct(
        @Query("page") page: Int,
        @Query("categoryId") categoryId: Int,
        @Query("sortParam") sortParam: String,
        @Query("searchParam") searchParam: String,
        @Query("filterType") filterType: Int,
        @Query("searchType") searchType: Int,
        @Query("searchText") searchText: String
    ): Call<JsonObject>

    @GET("getBannerList")
    fun getHomeData(@Query("page") page: Int, @Query("queryType") queryType: Int): Call<JsonObject>

    @GET("faqList")
    fun getFaqList(): Call<JsonObject>

    @GET("listCart")
    fun getCartList(): Call<JsonObject>

    @GET("getWishList")
    fun getWishList(): Call<JsonObject>

    @GET("getProductDetails")
    fun getProductDetails(@Query("productId") productId: Int): Call<JsonObject>

    @POST("checkPincodeLocation")
    fun checkPinCode(@Body request: JsonObject): Call<JsonObject>

    @POST("addCart")
    fun addToCart(@Body request: JsonObject): Call<JsonObject>

    /**
     * Used by CommonApis.addRemoveFromWishList, where one POST with productId both adds and
     * removes, and the reply's wishlist.deleted_at tells which happened.
     */
    @POST("addWishList")
    fun addRemoveFromWishList(@Body request: JsonObject): Call<JsonObject>

    /**
     * Removal passes cartId as a GET query parameter, unlike addCart, which posts a body.
     */
    @GET("removeCart")
    fun removeFromCart(@Query("cartId") cartId: Int): Call<JsonObject>

    @POST("updateProfile")
    fun updateProfile(@Body request: JsonObject): Call<JsonObject>

    /**
     * getAddressList and getAddressDetails share this path and differ only in whether the
     * addressId query parameter is sent.
     */
    @GET("getAddressDetails")
    fun getAddressList(): Call<JsonObject>

    @GET("getAddressDetails")
    fun getAddressDetails(@Query("addressId") addressId: String): Call<JsonObject>

    @GET("deleteAddress")
    fun deleteAddress(@Query("addressId") addressId: Int): Call<JsonObject>

    @POST("addAddressDetails")
    fun addUpdateAddress(@Body request: JsonObject): Call<JsonObject>

    @GET("countryCode")
    fun getCountryCodeList(): Call<JsonObject>

    @GET("getCountryList")
    fun getCountryList(): Call<JsonObject>

    @POST("getStateList")
    fun getStateList(@Body request: JsonObject): Call<JsonObject>

    @POST("getCityList")
    fun getCityList(@Body request: JsonObject): Call<JsonObject>

    @GET("defaulAddressSet")
    fun setDefaultAddress(@Query("addressId") addressId: Int): Call<JsonObject>

    /**
     * The query names mix snake_case address_id and type with camelCase couponCode, and Retrofit
     * sends each exactly as written.
     */
    @GET("getCheckOutDetails")
    fun getCheckoutDetails(
        @Query("address_id") addressId: Int,
        @Query("type") type: String, @Query("couponCode") couponCode: String
    ): Call<JsonObject>

    @POST("paymentOrder")
    fun placeOrder(@Body request: JsonObject): Call<JsonObject>

    @POST("applyCoupon")
    fun applyCoupon(@Body request: JsonObject): Call<JsonObject>

    @GET("couponList")
    fun getCouponList(): Call<JsonObject>

    @GET("orderList")
    fun getOrderList(@Query("page") page: Int): Call<JsonObject>

    @GET("orderDetails")
    fun getOrderDetails(@Query("orderId") orderId: String): Call<JsonObject>

    @POST("returnOrderItem")
    fun returnOrder(@Body request: JsonObject): Call<JsonObject>

    @POST("cancelOrderItem")
    fun cancelOrder(@Body request: JsonObject): Call<JsonObject>

    /**
     * This uses the same path as returnOrder but as multipart: each image is its own part, and
     * orderItemId, returnReason and status go as named RequestBody parts, so callers must wrap
     * those strings in RequestBody first.
     */
    @Multipart
    @POST("returnOrderItem")
    fun returnOrderWithImage(
        @Part returnImages: Array<MultipartBody.Part>,
        @Part("orderItemId") orderItemId: RequestBody,
        @Part("returnReason") returnReason: RequestBody,
        @Part("status") status: RequestBody,

        ): Call<JsonObject>

    /**
     * As with login, the body keys for OTP verification come entirely from the caller's
     * JsonObject.
     */
    @POST("verifyOTP")
    fun verifyOtp(@Body request: JsonObject): Call<JsonObject>

    @GET("userDetails")
    fun getUserDetails(): Call<JsonObject>

    @GET("logout")
    fun logout(): Call<JsonObject>
    /**
     * Search suggestions are fetched by POST with a caller-built body, unlike the GET-based
     * product search above.
     */
    @POST("searchValues")
    fun getSearchValues(@Body request: JsonObject): Call<JsonObject>
}
