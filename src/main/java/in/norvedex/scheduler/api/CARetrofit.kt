package `in`.norvedex.scheduler.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the licence server's services. The server's address is the setting
 * "scheduler.licence.url", which defaults to this machine.
 */
object CARetrofit {

    fun <S> createService(serviceClass: Class<S>): S = Retrofit.Builder()
            .baseUrl(System.getProperty("scheduler.licence.url", "http://localhost:8089/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(serviceClass)
}
