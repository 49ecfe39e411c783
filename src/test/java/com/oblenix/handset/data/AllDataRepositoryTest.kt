/*
 * Exercises AllDataRepository over the DAOs of CustomDatabase. The first test saves, finds, counts
 * and deletes students and cards; the second saves, lists and deletes attendance records by id.
 * Each test first deletes the data it checks, so rows left from earlier cannot change its results.
 * The database work runs inside io(), off the main thread.
 */
package com.oblenix.handset.data

import com.oblenix.handset.data.entity.AttStudentEntity
import com.oblenix.handset.data.entity.CardEntity
import com.oblenix.handset.data.entity.StudentEntity
import com.oblenix.handset.io
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AllDataRepositoryTest {
    private val db = CustomDatabase.getInstance(RuntimeEnvironment.getApplication())
    private val repository = AllDataRepository(db.studentDao(), db.cardDao(), db.attendanceDao())

    @Test
    fun studentsAndCardsAreSavedFoundCountedAndDeleted() = io {
        repository.delAllData()
        repository.saveAllStudent(listOf(StudentEntity("s1", cardNo = "0001193046", name = "小明"), StudentEntity("s2", cardNo = "0000000002")))
        repository.saveAllCard(listOf(CardEntity("c1", cardNo = "A-1", cpuNo = "0001193046")))

        assertEquals("小明", repository.findStudentByCardNo("0001193046")?.name)
        // An unknown cardNo returns null.
        assertNull(repository.findStudentByCardNo("0009999999"))
        // A lookup by cpuNo returns that card's cardNo: 0001193046 gives A-1.
        assertEquals("A-1", repository.findCardNoByCpuNo("0001193046"))
        assertNull(repository.findCardNoByCpuNo("0009999999"))
        // The counts come back as Long.
        assertEquals(2L, repository.findStudentAllCount())
        assertEquals(1L, repository.findCardAllCount())

        repository.delAllData()
        assertEquals(0L, repository.findStudentAllCount())
        assertEquals(0L, repository.findCardAllCount())
    }

    @Test
    fun attendanceRecordsAreSavedListedAndDeletedById() {
        // Built here: the version default starts blankj's utilities, which want the main thread.
        val first = AttStudentEntity(memberId = "s1", cpuNo = "0001193046")
        val second = AttStudentEntity(memberId = "s2", cpuNo = "0000000002")
        io { attendanceRecords(first, second) }
    }

    private fun attendanceRecords(first: AttStudentEntity, second: AttStudentEntity) {
        // Deleting every existing id first empties the table, so the order and count below come
        // only from the two saves.
        repository.delStudentAttByIdList(repository.findAllStudentAttList().map { it.id!! })
        repository.saveAttStudent(first)
        repository.saveAttStudent(second)

        val saved = repository.findAllStudentAttList()
        assertEquals(listOf("s1", "s2"), saved.map { it.memberId })

        // Deleting only the first saved id leaves s2, which shows deletion goes by id.
        repository.delStudentAttByIdList(listOf(saved[0].id!!))
        assertEquals(listOf("s2"), repository.findAllStudentAttList().map { it.memberId })
    }
}
