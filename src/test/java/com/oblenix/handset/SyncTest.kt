/*
 * Starts SchoolServer with the sample data and a temp store before each test. The first test seeds
 * one student and expects the launch sync to replace the student table, fill the school label and
 * counts, and set the config. The second checks the upload button's toast with no waiting record
 * and then with one.
 */
package com.oblenix.handset

import com.oblenix.handset.data.CustomDatabase
import com.oblenix.handset.data.entity.AttStudentEntity
import com.oblenix.handset.data.entity.StudentEntity
import com.oblenix.handset.util.DataConstant
import com.sun.net.httpserver.HttpServer
import java.nio.file.Files
import java.nio.file.Paths
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.SchoolServer

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        server = SchoolServer.start(18723, Paths.get("stubs/server/sample-data.json"), Files.createTempDirectory("store"))
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun syncReplacesStudentsCardsAndConfigAndTheScreenShowsThem() {
        val db = CustomDatabase.getInstance(RuntimeEnvironment.getApplication())
        // The seeded student tests replacement: the sorted ids after the sync must hold only the
        // server's three.
        io { db.studentDao().insertAll(listOf(StudentEntity("old"))) }
        val binding = Robolectric.buildActivity(MainActivity::class.java).setup().get().binding

        waitUntil { binding.bindText.text == "学校名称:阳光幼儿园" && binding.dataSize.text == "学生:3, 卡:3" }
        assertEquals(listOf("s1", "s2", "s3"), io { db.studentDao().findAllList() }.map { it.studentId }.sorted())
        assertEquals("school-1", DataConstant.config.schoolId)
        // The success toast is awaited only after the data has been checked in place.
        waitUntil { toastShown("数据更新成功") }
    }

    @Test
    fun uploadButtonWithNetworkSaysWhetherRecordsWait() {
        val binding = Robolectric.buildActivity(MainActivity::class.java).setup().get().binding
        binding.uploadBtn.performClick()
        waitUntil { toastShown("暂无考勤记录") }

        val db = CustomDatabase.getInstance(RuntimeEnvironment.getApplication())
        val record = AttStudentEntity(memberId = "s1")
        io { db.attendanceDao().insertStudentAtt(record) }
        binding.uploadBtn.performClick()
        waitUntil { toastShown("考勤记录上传中...") }
    }
}
