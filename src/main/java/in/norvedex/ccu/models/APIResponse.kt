/*
 * Holds a Gson-parsed reply. Keys missing from the JSON leave code, message and both counts null,
 * and leave success false.
 */
package `in`.norvedex.ccu.models

import com.google.gson.annotations.SerializedName

class APIResponse {
    @SerializedName("code")
    var code : Int? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("success")
    var success: Boolean = false

    @SerializedName("added_count")
    var addedCount : Int? = null

    @SerializedName("failed_count")
    var failedCount : Int? = null
}
