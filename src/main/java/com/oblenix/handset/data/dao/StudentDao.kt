/*
 * Room data access for student_table, which is keyed for deletion by D_XKID. Rows are replaced in
 * bulk, counted, listed, and found by card number or by U_XXID.
 */
package com.oblenix.handset.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.oblenix.handset.data.entity.StudentEntity

@Dao
interface StudentDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: List<StudentEntity>)

    /**
     * Returns how many rows were removed.
     */
    @Query("DELETE FROM student_table WHERE D_XKID in (:idList)")
    fun deleteByIds(idList: List<String>):Int

    @Query("DELETE FROM student_table")
    fun deleteAll()

    @Query("select count(*) from student_table")
    fun findAllCount(): Long

    @Query("select * from student_table")
    fun findAllList(): MutableList<StudentEntity>

    /**
     * The parameter is matched against ZW_KH, the same column CardDao.findCardNoByCpuNo returns,
     * so its result can be passed straight in here. Returns null when nothing matches.
     */
    @Query("select * from student_table WHERE ZW_KH = :cpuNo LIMIT 1")
    fun findByCardNo(cpuNo: String): StudentEntity?

    @Query("select * from student_table WHERE U_XXID = :userId LIMIT 1")
    fun getByUserId(userId: String): StudentEntity?
}
