/*
 * Serves the app's endpoints from a JDK HttpServer started before each test and stopped after it.
 * The tests check the app's reaction to an error status, a repeated update, a slow answer and an
 * upload answered with flag false. allData is swapped per test to change the get-all-data reply,
 * and posts counts upload requests so that a test can wait for one. Any other path answers 404.
 */
package com.oblenix.handset

import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.oblenix.handset.data.CustomDatabase
import com.oblenix.handset.data.entity.AttStudentEntity
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Paths
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The school's server misbehaving, which its stand-in never does: errors, slowness, flag false.
@RunWith(RobolectricTestRunner::class)
class ServerFaultsTest {
    private lateinit var server: HttpServer
    private val sample = String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")))
    /**
     * Defaults to a 200 reply with the sample data. Tests reassign it before launch, because the
     * handler reads the field on each request.
     */
    private var allData: (HttpExchange) -> Unit = { answer(it, 200, sample) }
    private val posts = AtomicInteger()

    private fun answer(exchange: HttpExchange, status: Int, data: String) {
        // Wraps data in an envelope whose flag is true only for status 200. For example, status
        // 500 with data null yields flag false, code 500, data null.
        val body = """{"flag":${status == 200},"msg":"","code":$status,"data":$data}""".toByteArray()
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    @Before
    fun startServer() {
        // The app's cache outlives a test: the throttle's entry would answer the next one.
        CacheMemoryStaticUtils.clear()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 18723), 0)
        // A cached pool keeps a handler blocked on the latch from holding up other requests.
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { answer(it, 404, "null") }
        server.createContext("/tmn/handset/get-all-data") { allData(it) }
        server.createContext("/tmn/handset/up-student-att") {
            // The request body is read in full before the reply is sent.
            it.requestBody.readAllBytes()
            it.sendResponseHeaders(200, 0)
            it.responseBody.use { out -> out.write("""{"flag":false,"msg":"refused","code":500}""".toByteArray()) }
            // The counter is incremented only after the flag-false body is written, so a count
            // above zero means the app has been sent its refusal.
            posts.incrementAndGet()
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun serverErrorReportsThatTheUpdateFailed() {
        allData = { answer(it, 500, "null") }
        launch()
        waitUntil { toastShown("数据更新失败,请检查网络重试") }
    }

    @Test
    fun aSecondUpdateWithinTenSecondsOfASuccessIsRefused() {
        val activity = launch()
        // The launch sync must succeed first, so the button press falls inside the ten-second
        // window named in the test.
        waitUntil { toastShown("数据更新成功") }
        activity.binding.updateBtn.performClick()
        waitUntil { toastShown("更新频繁,稍后再试") }
    }

    @Test
    fun anUpdateWhileOneRunsIsRefusedAndTheFirstStillEnds() {
        val release = CountDownLatch(1)
        // The handler blocks until release, which keeps the first update in flight while the
        // button is pressed.
        allData = { release.await(); answer(it, 200, sample) }
        val activity = launch()
        activity.binding.updateBtn.performClick()
        waitUntil { toastShown("数据更新中,请稍后再试") }
        release.countDown()
        // Release comes only after the refusal toast. This shows the first update was still
        // running when the second was refused, and that it still finishes.
        waitUntil { toastShown("数据更新成功") }
    }

    @Test
    fun recordsStayWhenTheServerAnswersFlagFalse() {
        val db = CustomDatabase.getInstance(RuntimeEnvironment.getApplication())
        val record = AttStudentEntity(memberId = "s1", cpuNo = "0001193046")
        io { db.attendanceDao().insertStudentAtt(record) }
        launch()
        waitUntil { posts.get() > 0 }
        // The pause gives the app time to act on the refusal; the record must still be there
        // afterwards.
        Thread.sleep(500)
        assertEquals(listOf("s1"), io { db.attendanceDao().getAllStudentAtt() }.map { it.memberId })
    }
}
