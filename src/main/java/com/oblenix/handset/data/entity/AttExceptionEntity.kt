/*
 * Room row for tb_att_exception that holds one exception clock record. It has the same device and
 * card fields as the student attendance row but no member or class fields.
 */
package com.oblenix.handset.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.blankj.utilcode.util.AppUtils

/**
 * When version is left out, it is filled with the app version name read at construction time.
 */
@Entity(tableName = "tb_att_exception")
data class AttExceptionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long?=null,
    val schoolId: String = "",
    val schoolName: String = "",
    val wordDay: String = "",
    val type: String = "1",
    val pic: String = "",
    val cardNo: String = "",
    val cpuNo: String = "",
    val imei: String = "",
    val padType: String = "1",
    val padName: String = "",
    val version: String = AppUtils.getAppVersionName(),
    val clockTime: String = ""
)
