/*
 * Generic response wrapper holding an untyped response_data payload and a response_message, both
 * null when absent.
 */
package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CommonResponseModal {

    @SerializedName("response_data")
    @Expose
    var responseData: Any? = null

    @SerializedName("response_message")
    @Expose
    var responseMessage: String? = null


}
