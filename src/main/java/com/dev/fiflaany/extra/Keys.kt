/*
 * Holds the app's shared constant values in one place: string keys, Int codes, display symbols,
 * full web addresses, and a base service address followed by endpoint names. Every value is a
 * compile-time constant in a companion object, so callers read Keys.name without creating a Keys
 * instance, and no state is shared or changed at run time. Because const values are inlined
 * wherever they are used, changing a value changes every use at once, while renaming a constant
 * only touches source references.
 */
package com.dev.fiflaany.extra

/**
 * Keys declares no members of its own; all content lives in the companion object, so an instance
 * of Keys carries nothing.
 */
class Keys {

    /**
     * Only const val members can appear here, so each one must be a primitive or String literal
     * known at compile time; a computed value would need a plain val instead.
     */
    companion object {

        /**
         * SELECT_FILE, REQUEST_CAMERA and the WISHLIST value further down are three distinct Int
         * values (456, 123 and 1111), so a check against one of them never matches another.
         */
        const val SELECT_FILE = 456
        const val REQUEST_CAMERA = 123

        /**
         * From here on the Kotlin name and the string value usually match, but some differ, so any
         * lookup must rely on the value, not the name.
         */
        const val singleProductImage: String = "singleProductImage"
        /**
         * The lone dollar sign is a legal Kotlin string literal because no identifier or brace
         * follows it, so no string template is formed.
         */
        const val dollar: String = "$"
        const val from_drawer: String = ""
        /**
         * paytm and razorpay here, together with offline, cashOnDelivery, payumoney and paypal
         * further down, use the Int values 3 to 8, each exactly once, so a when branch over them
         * sees no overlap.
         */
        const val paytm = 7
        const val razorpay = 8
        const val message = "message"
        const val msg = "msg"
        const val address = "address"
        const val change_price: String = "change_price"
        const val offer_price: String = "offer_price"
        const val change_offer_price: String = "change_offer_price"
        const val change_delivery_time: String = "change_delivery_time"
        const val product_all_ratings: String = "product_all_ratings"
        const val product_rating: String = "product_rating"
        const val avg_product_rating: String = "avg_product_rating"
        const val sum_product_rating: String = "sum_product_rating"
        const val product_id: String = "product_id"
        /**
         * terms_condition and terms_and_condition hold the same string, so comparing text against
         * either gives the same result and the two cannot tell cases apart.
         */
        const val terms_condition: String = "terms-condition"
        const val terms_and_condition: String = "terms-condition"
        const val privacy_policy: String = "privacy-policy"
        const val product_name: String = "product_name"
        const val contact_number: String = "0000000000"
        const val product_image: String = "product_image"
        const val product_image_url: String = "product_image_url"
        const val is_future_image: String = "is_future_image"
        const val category_name: String = "category_name"
        const val category_id: String = "category_id"
        const val orderId = "orderId"
        const val getAppBanner = "getAppBanner"
        const val getAppTemplate = "getAppTemplate"
        const val getCheckOutDetails = "getCheckOutDetails"
        const val appbannerdetails = "appbannerdetails"
        const val id = "id"
        /**
         * The trailing space means a number appended straight after it is already separated; for
         * example countryCode + "12345" yields "+91 12345".
         */
        const val countryCode = "+91 "
        const val price = "price"
        const val finalPrice = "finalPrice"
        const val percentage = "percentage"
        const val wishlist = "wishlist"
        const val addRemoveWishList = "addRemoveWishList"
        const val image_app_url = "image_app_url"
        const val orderItemOrderBy = "order_item_order_by"
        const val is_single_product = "is_single_product"
        const val product_detail = "product_detail"
        const val home = "home"
        const val defaultAddress = "defaultAddress"
        const val curreny = "curreny"
        const val redirection_type = "redirection_type"
        const val position = "position"
        const val images_count = "images_count"
        const val redirect_app_banner_id = "redirect_app_banner_id"
        const val categoryDetails = "categoryDetails"
        const val cartDetails = "cartDetails"
        /**
         * freeShipping maps to the underscored value free_shipping; pincode and orderItemOrderBy
         * below differ from their names in the same way.
         */
        const val freeShipping = "free_shipping"
        const val cartCount = "cartCount"
        const val filterTitle = "filterTitle"
        const val addressId = "addressId"
        const val categoryName = "categoryName"
        const val page = "page"
        const val isUpdateAddress = "isUpdateAddress"
        const val stateId = "stateId"
        const val name = "name"
        const val addressMobile = "addressMobile"
        const val countryId = "countryId"
        const val cityId = "cityId"
        const val address_size = "address_size"
        const val landmark = "landmark"
        const val pincode = "pin_code"
        /**
         * date_desc, rating_desc, price_asc and price_desc sit beside sort_data and filter_data;
         * their values equal their names, so any sort choice compared with them must use the same
         * underscores and lower case.
         */
        const val date_desc = "date_desc"
        const val rating_desc = "rating_desc"
        const val gateway = "gateway"
        const val price_asc = "price_asc"
        const val price_desc = "price_desc"
        const val sort_data = "sort_data"
        const val filter_data = "filter_data"
        const val isSingleProduct = "isSingleProduct"
        const val productId = "productId"
        /**
         * rs holds the rupee sign as a non-ASCII character, so this source must stay in the UTF-8
         * encoding that Kotlin reads by default.
         */
        const val rs = "₹"
        const val office = "office"
        const val offline = 6
        const val codEnable = "cod_enable"
        const val checkIsCod = "checkIsCod"
        const val cod = "cod"
        const val others = "others"
        const val orderReturnDays = "orderReturnDays"
        const val returnReason = "returnReason"
        const val returnOtherReason = "returnOtherReason"
        const val cms_type = "cms_type"
        const val title = "title"
        const val size = "size"
        const val deleted_at = "deleted_at"
        const val cancel_reason = "cancel_reason"
        const val filterType = "filterType"
        const val filterCount = "filterCount"
        const val couponList = "couponList"
        /**
         * The order status codes are Strings from "0" to "7", one per status, so a status must be
         * compared as text: the Int 1 would not equal orderDelivered, while the string "1" would.
         */
        const val orderPlaced = "0"
        const val orderDelivered = "1"
        const val orderCancelled = "2"
        const val orderReturnRequested = "3"
        const val orderReturnRequestApproved = "4"
        const val orderReturnRequestDisapproved = "5"
        const val rtoInitiated = "6"
        const val rtoDelivered = "7"
        const val type = "type"
        const val status = "status"
        const val returnText = "returnText"
        const val slug = "slug"
        const val stock = "stock"
        const val last_page = "last_page"
        /**
         * properites and property are different strings, so they name two separate keys.
         */
        const val properites = "properites"
        const val property = "property"
        const val email = "email"
        const val phone_no = "phone_no"
        const val mobile = "mobile"
        const val profile_image = "profile_image"
        const val data = "data"
        const val couponCode = "couponCode"
        const val orderItemId = "orderItemId"
        const val cartList = "cartList"
        const val gst_number = "gst_number"
        const val taxPrice = "taxPrice"
        const val totalPrice = "totalPrice"
        const val shippingAmount = "shippingAmount"
        const val gstNumber = "gstNumber"
        const val product = "product"
        const val cartId = "cartId"
        const val categoryId = "categoryId"
        const val fromDetail = "fromDetail"
        const val facebook = "facebook"
        /**
         * Unlike the keys around them, these four values are dot-separated Android package names,
         * kept beside the plain keys facebook and whatsapp.
         */
        const val facebookPackage = "com.facebook.katana"
        const val messengerPackage = "com.facebook.orca"
        const val whatsapp = "whatsapp"
        const val whatsAppPackage = "com.whatsapp"
        const val whatsAppBusinessPackage = "com.whatsapp.w4b"
        const val whatsAppNumber = "whatsAppNumber"
        /**
         * mobileCode and mobilecode differ only in letter case, and Kotlin String comparison is
         * case-sensitive by default, so they are two separate keys; gst_number and gstNumber, and
         * address_id and addressId, are likewise separate.
         */
        const val mobileCode = "mobileCode"
        const val mobilecode = "mobilecode"
        const val searchText = "searchText"
        const val isFromSearch = "isFromSearch"
        const val queryType = "queryType"
        const val mobileNumber = "mobileNumber"
        const val otp = "otp"
        const val from = "from"
        const val isFromAddressList = "isFromAddressList"
        const val addressName = "addressName"
        const val isFromBuyNow = "isFromBuyNow"
        const val addressType = "addressType"
        const val imageUriArray = "imageUriArray"
        const val returnProductImage = "returnProductImage"
        const val cashOnDelivery = 3
        const val payumoney = 4
        const val attributes = "attributes"
        const val attrs = "attrs"
        const val values = "values"
        const val total = "total"
        const val totalAmount = "totalAmount"
        const val codCheckIt = "codCheckIt"
        const val link = "link"
        const val icon = "icon"
        const val searchParam = "searchParam"
        const val searchType = "searchType"
        const val paypal = 5
        const val section_type = "section_type"
        const val banner = "banner"
        const val details = "details"
        const val responseMessage = "responseMessage"
        const val transactionId = "transactionId"
        const val merchantTransactionId = "merchantTransactionId"
        const val logo = "logo"
        const val webId = "webId"
        const val qty = "qty"
        const val weight = "weight"
        const val category = "category"
        const val images = "images"
        const val user = "user"
        const val token = "token"
        const val userId = "userId"
        const val productIdList = "productIdList"
        const val description = "description"
        const val error = "error"
        const val minimum_order_qty = "minimum_order_qty"
        const val qty_value = "qty_value"
        const val productList = "productList"
        const val address_id = "address_id"
        const val country_code_list = "country_code_list"
        const val mobile_c_code = "mobile_c_code"
        /**
         * response_data and response_message use underscores, while responseMessage above uses
         * camel case, so these are distinct keys.
         */
        const val response_data = "response_data"
        const val support_email = "help@store.example"
        const val response_message = "response_message"
        const val download = "download"
        const val WISHLIST: Int = 1111
        /**
         * TOKEN_EXPIRED is upper case in both its name and its value, unlike most keys here, so
         * any text matched against it must keep that case.
         */
        const val TOKEN_EXPIRED: String = "TOKEN_EXPIRED"
        /**
         * These two constants are complete web addresses on their own and are not joined to
         * ServiceUrl.
         */
        const val PRIVACY_POLICY_URL: String = "https://www.store.example/cms/privacy-policy"
        const val TERMS_CONDITION_URL: String = "https://www.store.example/cms/terms-and-condition"
        const val VIEW_MORE_CLICK: String = "view_more_click"
        const val easy_return = "easy_return"
        //-------------------------------------------------------------------------------------------------------
        //URLS
        //-------------------------------------------------------------------------------------------------------
        const val ServiceUrl: String = "https://api.store.example//api/"

        /**
         * ServiceUrl above ends in a slash, and each endpoint name below has no slash at either
         * end, so plain concatenation such as ServiceUrl + ServiceLogin gives the base address
         * followed directly by login.
         */
        const val ServiceGetUserDetails: String = "userDetails"
        const val ServiceGetHomeData: String = "getBannerList"
        const val ServiceWebSiteInformation: String = "websiteInformation"
        const val ServiceLogoWebsite: String = "logoWebsite"
        const val ServiceGetCategoryList: String = "getCategoryList"
        const val ServiceGetCategoryWiseProducts: String = "getCategoryWiseProducts"
        const val ServiceGetProductDetails: String = "getProductDetails"
        const val ServiceAddCart: String = "addCart"
        const val ServiceRemoveCart: String = "removeCart"
        const val ServiceGetCartList: String = "listCart"
        /**
         * ServiceGetCheckOutDetails equals the getCheckOutDetails key, and ServiceCouponList
         * equals the couponList key, so the same text serves both as an endpoint name and as a
         * key.
         */
        const val ServiceGetCheckOutDetails: String = "getCheckOutDetails"
        const val ServiceGetAddressList: String = "getAddressDetails"
        const val ServiceAddUpdateAddressDetails: String = "addAddressDetails"
        const val ServiceGetCountryList: String = "getCountryList"
        const val ServiceGetStateList: String = "getStateList"
        const val ServiceGetCityList: String = "getCityList"
        /**
         * Endpoint values are matched character for character, so it is the value here, not the
         * constant name, that ends up in the address.
         */
        const val ServiceSetDefaultAddress: String = "defaulAddressSet"
        const val ServiceDeleteAddress: String = "deleteAddress"
        const val ServiceGetWishList: String = "getWishList"
        const val ServiceAddRemoveWishList: String = "addWishList"
        const val ServiceGetCountryCode: String = "countryCode"
        const val ServiceGetCMSList: String = "getCMSList"
        const val ServiceCouponList: String = "couponList"
        const val ServiceApplyCoupon: String = "applyCoupon"
        const val ServiceSearchValues: String = "searchValues"
        const val ServiceVerifyOtp: String = "verifyOTP"
        const val ServiceLogin: String = "login"
        const val ServicePlaceOrder: String = "paymentOrder"
        const val ServiceOrderList: String = "orderList"
        const val ServiceFaqList: String = "faqList"
        const val ServiceCheckPinCode: String = "checkPincodeLocation"
        const val ServiceLogout: String = "logout"
        const val ServiceUpdateProfile: String = "updateProfile"
        const val ServiceOrderDetails: String = "orderDetails"
        const val ServiceCancelOrder: String = "cancelOrderItem"
        const val ServiceReturnOrder: String = "returnOrderItem"

        /**
         * Authorization holds the name of the standard HTTP Authorization header.
         */
        const val Authorization: String = "Authorization"

        /**
         * sortParam and value come after the endpoint block but are ordinary keys like those above
         * it; the order of declarations has no effect on any value.
         */
        const val sortParam = "sortParam"
        const val value = "value"
    }
}
