/*
 * Singleton facade over the student, card and attendance DAOs that Hilt injects. Each method
 * forwards one call to one DAO and returns the DAO's result unchanged. Callers read counts and
 * card or student lookups, append and batch-delete attendance records, bulk-insert students and
 * cards, and wipe both of those tables.
 */
package com.oblenix.handset.data

import com.oblenix.handset.data.dao.AttendanceDao
import com.oblenix.handset.data.dao.CardDao
import com.oblenix.handset.data.dao.StudentDao
import com.oblenix.handset.data.entity.AttStudentEntity
import com.oblenix.handset.data.entity.CardEntity
import com.oblenix.handset.data.entity.StudentEntity

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AllDataRepository @Inject constructor(
    private val studentDao: StudentDao,
    private val cardDao: CardDao,
    private val attendanceDao: AttendanceDao,
) {
    //查询学生总数
    fun findStudentAllCount(): Long {
        return studentDao.findAllCount()
    }

    //查询卡总数
    fun findCardAllCount(): Long {
        return cardDao.findAllCount()
    }

    //通过cpu编号查找卡编号
    fun findCardNoByCpuNo(cardCpuNo: String): String? {
        // Nullable because a CPU number may match no stored card.
        return cardDao.findCardNoByCpuNo(cardCpuNo)
    }

    //通过卡编号查询学生
    fun findStudentByCardNo(cardCpuNo: String): StudentEntity? {
        // The argument goes straight to studentDao.findByCardNo, so it is matched as a card
        // number.
        return studentDao.findByCardNo(cardCpuNo)
    }

    //查询全部学生考勤记录
    fun findAllStudentAttList(): MutableList<AttStudentEntity> {
        return attendanceDao.getAllStudentAtt()
    }

    //保存学生考勤记录
    fun saveAttStudent(att: AttStudentEntity) {
        attendanceDao.insertStudentAtt(att)
    }

    //批量删除学生考勤记录
    fun delStudentAttByIdList(idList: List<Long>) {
        attendanceDao.delStudentByIds(idList)
    }

    //批量保存学生数据
    fun saveAllStudent(list:List<StudentEntity>){
        studentDao.insertAll(list)
    }

    //批量保存卡数据
    fun saveAllCard(list:List<CardEntity>){
        cardDao.insertAll(list)
    }

    //删除全部学生和卡数据
    fun delAllData(){
        studentDao.deleteAll()
        // These are two separate DAO calls with no transaction shown around them.
        cardDao.deleteAll()
    }
}
