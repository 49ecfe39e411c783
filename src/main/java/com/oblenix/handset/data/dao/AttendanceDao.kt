/*
 * Room data access for stored student attendance rows in tb_att_student, which are inserted one at
 * a time, read back all together, and deleted by their generated ids.
 */
package com.oblenix.handset.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.oblenix.handset.data.entity.AttStudentEntity

@Dao
interface AttendanceDao {
    /**
     * REPLACE overwrites a row that has the same id, and a null id gets a new key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStudentAtt(studentEntity: AttStudentEntity)

    @Query("select * from tb_att_student" )
    fun getAllStudentAtt (): MutableList<AttStudentEntity>

    @Query("DELETE FROM tb_att_student WHERE id in (:idList)")
    fun delStudentByIds(idList: List<Long>)
}
