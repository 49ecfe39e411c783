/*
 * Room database holding student, card and attendance tables, with one DAO accessor per table. The
 * companion object keeps one process-wide instance: getInstance builds the database on first use
 * and returns the cached object afterwards. The database file is named "anke-db".
 */
package com.oblenix.handset.data

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.oblenix.handset.data.dao.AttendanceDao
import com.oblenix.handset.data.dao.CardDao
import com.oblenix.handset.data.dao.StudentDao
import com.oblenix.handset.data.entity.AttStudentEntity
import com.oblenix.handset.data.entity.CardEntity
import com.oblenix.handset.data.entity.StudentEntity

@Database(entities = [StudentEntity::class, CardEntity::class, AttStudentEntity::class],
    version = 1)
abstract class CustomDatabase : RoomDatabase() {

    abstract fun studentDao(): StudentDao
    abstract fun cardDao(): CardDao
    abstract fun attendanceDao(): AttendanceDao

    companion object {
        /**
         * Volatile makes a write done inside the lock visible to threads that read instance
         * without taking the lock.
         */
        @Volatile
        private var instance: CustomDatabase? = null

        fun getInstance(context: Context): CustomDatabase {
            // Double-checked locking: the unlocked check skips synchronization once built, and the
            // second check inside the lock stops two racing threads from both building a database.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        //数据库创建方法（整个APP“只能调用一次”）
        private fun buildDatabase(context: Context): CustomDatabase {
            //数据库配置
            val builder = Room.databaseBuilder(
                context,
                CustomDatabase::class.java,
                "anke-db"
            )
            //创建数据库
            val db: CustomDatabase = builder
                .fallbackToDestructiveMigration()   //数据库升级时清空旧数据
                .build()               //创建数据库
            return db
        }
    }
}
