/*
 * Room entity for one row of card_zw_r_table. A non-null string id is the key, and the other
 * fields are nullable with empty-string defaults.
 */
package com.oblenix.handset.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "card_zw_r_table")
data class CardEntity(
    @PrimaryKey
    @ColumnInfo(name = "D_XID")
    val id: String,

    @ColumnInfo(name = "ZW_KH")
    val cardNo: String? = "",
    @ColumnInfo(name = "N_KXLH")
    val cpuNo: String? = "",
    val userId: String? = ""
)
