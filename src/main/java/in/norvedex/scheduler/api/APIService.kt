/*
 * Retrofit endpoints that each POST a Device as the JSON body and get back a Call whose response
 * parses into a Device.
 */
package `in`.norvedex.scheduler.api

import `in`.norvedex.scheduler.model.Device
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface APIService {

    @POST("registersbs")
    fun registerDevice(
            @Body device: Device
    ): Call<Device>

    @POST("validateSbs")
    fun validateDevice(
            @Body device: Device
    ): Call<Device>
}
