package `in`.norvedex.scheduler

import org.junit.After
import org.junit.Before
import standin.LicenceServer

/** Runs the licence-server stand-in for each test and points the app at it. */
abstract class LicenceServerTest : PhoneTest() {

    lateinit var server: LicenceServer

    @Before
    fun startLicenceServer() {
        server = LicenceServer(0)
        System.setProperty("scheduler.licence.url", server.url())
    }

    @After
    fun stopLicenceServer() {
        server.close()
    }
}
