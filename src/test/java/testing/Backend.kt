package testing

import android.os.Looper
import backend.BackendServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import hence.matrix.library.bean.UserInfo
import hence.matrix.library.utils.LocalData
import org.robolectric.Shadows.shadowOf

/**
 * The backend stand-in for tests, and waiting for what the app does on its background threads.
 * The server binds its port once per JVM: tests that use it share one Robolectric configuration (one sandbox), so a
 * test class with another one (@GraphicsMode(NATIVE), another sdk) can't start it.
 */
object Backend {

    /** The server, started if need be, back at its seed data. */
    fun fresh(): BackendServer = BackendServer.start().apply { reset() }

    /** Signs in on the device as the seeded user with this phone number, as a login would. */
    fun loginAs(tel: String) {
        val user = BackendServer.start().store().find("users", "Tel", tel)
        LocalData.getInstance().userInfo = UserInfo().apply {
            id = user.get("ID").asString
            digitalUserID = user.get("DigitalUserID").asString
            this.tel = tel
            name = user.get("Name").asString
            token = user.get("Token").asString
            sid = user.get("SID")?.asString ?: ""
        }
    }

    /** Puts version 1.1.0 (build 2) of the app, newer than the one installed, on the update server; returns it. */
    fun newerVersion(): JsonObject = JsonParser.parseString("""{"id": 2, "bundle": "com.lorrinix.matrix", "type": 2,
        "build": 2, "version": "1.1.0", "name": "工业矩阵", "installState": 1, "updateRemark": "1. 设备报修可上传图片",
        "fileURL": "http://files.company.example/apk/matrix-1.1.0.apk", "fileSize": 40000, "addTime": "2026-06-01T10:00:00"}""")
        .asJsonObject.also { BackendServer.start().store().table("appVersions").add(it) }

    fun logout() {
        LocalData.getInstance().userInfo = UserInfo()
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds (a loaded machine is slow). */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Lets what is under way finish: the main looper runs for a while. */
    fun settle(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
