/*
 * A Gson-mapped record that holds a device's identity fields (brand, model, ids, serial number,
 * license key, active flag) alongside a success, code and message result. Every field is nullable
 * and exposed through @JvmField, so Java callers read them as plain fields.
 */
package `in`.norvedex.scheduler.model

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

class Device {

    @JvmField
    @SerializedName("id")
    var id: Int? = null

    @JvmField
    @SerializedName("brand")
    var brand: String? = null

    @JvmField
    @SerializedName("model")
    var model: String? = null

    @JvmField
    @SerializedName("android_id")
    var androidId: String? = null

    @JvmField
    @SerializedName("device_id")
    var deviceId: String? = null

    @JvmField
    @SerializedName("serial_no")
    var serialNumber: String? = null

    @JvmField
    @SerializedName("license_key")
    var licenseKey: String? = null

    @JvmField
    @SerializedName("active")
    var active: Boolean? = null

    @JvmField
    @SerializedName("success")
    var success: Boolean? = null

    @JvmField
    @SerializedName("code")
    var code: Int? = null

    @JvmField
    @SerializedName("message")
    var message: String? = null
}
