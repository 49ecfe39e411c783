/*
 * Checks the upload path against SchoolServer. Each record is posted with its pic turned into a
 * path under /terminal/<yyyyMM>/<schoolId>/, and it is deleted locally once the server accepts it.
 * Photo files are put into the server's store and removed from the device. Files that are too
 * small are only removed.
 */
package com.oblenix.handset

import com.google.gson.JsonParser
import com.oblenix.handset.data.CustomDatabase
import com.oblenix.handset.data.entity.AttStudentEntity
import com.oblenix.handset.data.entity.TerminalConfig
import com.oblenix.handset.util.DataConstant
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.SchoolServer

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    private val store: Path = Files.createTempDirectory("store")
    private lateinit var server: HttpServer
    /**
     * yyyyMM gives the six-digit year and month used in every expected path.
     */
    private val month = SimpleDateFormat("yyyyMM").format(Date())
    private val db = CustomDatabase.getInstance(RuntimeEnvironment.getApplication())

    @Before
    fun startServer() {
        server = SchoolServer.start(18723, Paths.get("stubs/server/sample-data.json"), store)
        // This schoolId appears as the school-1 segment of the expected paths.
        DataConstant.config = TerminalConfig(schoolId = "school-1")
    }

    @After
    fun stopServer() = server.stop(0)

    private fun record(pic: String) = AttStudentEntity(memberId = "s1", pic = pic, cpuNo = "0001193046")

    @Test
    fun timerPostsTheRecordsWithTheirPicturePathAndDeletesThemOnFlagTrue() {
        val record = record("p1.jpg")
        io { db.attendanceDao().insertStudentAtt(record) }
        val binding = Robolectric.buildActivity(MainActivity::class.java).setup().get().binding

        val records = SchoolServer.records(store)
        // The test waits for both the server's record file and an empty table, so the record is
        // gone only after its post arrived.
        waitUntil { Files.exists(records) && io { db.attendanceDao().getAllStudentAtt() }.isEmpty() }
        val posted = JsonParser.parseString(Files.readAllLines(records)[0]).asJsonObject
        // The bare name p1.jpg comes back as the full path built from month and school.
        assertEquals("/terminal/$month/school-1/p1.jpg", posted["pic"].asString)
        assertEquals("0001193046", posted["cpuNo"].asString)
        waitUntil { binding.attendanceSize.text == "未上传考勤记录数量:0" }
    }

    @Test
    fun photosArePutIntoTheObjectStoreAndDeletedWhileTinyOnesAreOnlyDeleted() {
        val photo = File(DataConstant.attPicDirPath, "p2.jpg").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        // The 10-byte file is the tiny case in the test name: it must be deleted without reaching
        // the store.
        val tiny = File(DataConstant.attPicDirPath, "tiny.jpg").apply { writeBytes(ByteArray(10)) }
        val records = listOf(record("p2.jpg"), record("tiny.jpg"))
        io { records.forEach { db.attendanceDao().insertStudentAtt(it) } }
        Robolectric.buildActivity(MainActivity::class.java).setup()

        // In the store, the posted path sits under a handset/ prefix.
        val stored = store.resolve("handset/terminal/$month/school-1/p2.jpg")
        waitUntil { Files.exists(stored) && !photo.exists() && !tiny.exists() }
        // A byte-for-byte match shows the 300-byte photo was stored unchanged.
        assertArrayEquals(ByteArray(300) { it.toByte() }, Files.readAllBytes(stored))
        assertFalse(Files.exists(store.resolve("handset/terminal/$month/school-1/tiny.jpg")))
    }
}
