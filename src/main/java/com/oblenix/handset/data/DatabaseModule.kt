/*
 * Hilt module in the singleton component that supplies the database and its three DAOs. The
 * database comes from CustomDatabase.getInstance, and each DAO is obtained from that database.
 */
package com.oblenix.handset.data

import android.content.Context

import com.oblenix.handset.data.dao.AttendanceDao
import com.oblenix.handset.data.dao.CardDao
import com.oblenix.handset.data.dao.StudentDao

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
class DatabaseModule {
    /**
     * 获取自定义数据库单例
     */
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): CustomDatabase {
        //返回数据库单例
        return CustomDatabase.getInstance(context)
    }

    /**
     * The DAO providers are unscoped, so Hilt calls the accessor again for each injection.
     */
    @Provides
    fun provideStudentDao(customDatabase: CustomDatabase): StudentDao {
        return customDatabase.studentDao()
    }

    @Provides
    fun provideCardDao(customDatabase: CustomDatabase): CardDao {
        return customDatabase.cardDao()
    }

    @Provides
    fun provideAttendanceDao(customDatabase: CustomDatabase): AttendanceDao {
        return customDatabase.attendanceDao()
    }
}
