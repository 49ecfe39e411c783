/*
 * Room row for tb_att_student that holds one attendance clock-in with member, card-holder, school,
 * class and device details. AttendanceDao inserts these rows and later deletes them by id.
 */
package com.oblenix.handset.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.blankj.utilcode.util.AppUtils

/**
 * A null id lets Room assign the key on insert. Only pic is mutable, and only schoolName, padType
 * and version can be null.
 */
@Entity(tableName = "tb_att_student")
data class AttStudentEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long?=null,
    val memberId: String = "",
    val memberName: String = "",
    val cardMemberId: String = "",
    val cardMemberName: String = "",
    val schoolId: String = "",
    val schoolName: String? = "",
    val classId: String = "",
    val className: String = "",
    val wordDay: String = "",
    val type: String = "1",
    var pic: String = "",
    val cardNo: String = "",
    val cpuNo: String = "",
    val imei: String = "",
    val padType: String? = "1",
    val padName: String = "",
    val version: String? = AppUtils.getAppVersionName(),
    val clockTime: String = ""
)
