/*
 * Room data access for card_zw_r_table, which links each N_KXLH value to a ZW_KH card number. Rows
 * are replaced in bulk, deleted by D_XID or all at once, counted, listed, and looked up by N_KXLH.
 */
package com.oblenix.handset.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.oblenix.handset.data.entity.CardEntity

@Dao
interface CardDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(cardEntities: List<CardEntity>)

    /**
     * Returns how many rows were deleted, which is 0 when no D_XID matches.
     */
    @Query("DELETE FROM card_zw_r_table WHERE `D_XID` in (:idList)")
    fun deleteByIds(idList: List<String>):Int

    @Query("DELETE FROM card_zw_r_table")
    fun deleteAll()

    @Query("select count(*) from card_zw_r_table")
    fun findAllCount(): Long

    @Query("select * from card_zw_r_table")
    fun findAllList(): MutableList<CardEntity>

    /**
     * Gives the ZW_KH of one matching row, or null if none matches.
     */
    @Query("SELECT `ZW_KH` FROM card_zw_r_table WHERE N_KXLH = :cpuNo LIMIT 1")
    fun findCardNoByCpuNo(cpuNo: String): String?

}
