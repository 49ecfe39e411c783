/*
 * Builds the arrival or departure announcement for a student from broadcast rules stored as JSON.
 * getStudentSpeak picks the student's spoken class and name, chooses the rule source by songType
 * (school-wide, per grade, or the student's own setting), and parses it with Gson. getSpeakWords
 * then returns the first rule whose daily time window contains the current device time, with the
 * name placeholders filled in.
 */
package com.oblenix.handset.util.tts

import com.oblenix.handset.data.SpeakBeans
import com.oblenix.handset.data.SpeakGradeBeans
import com.oblenix.handset.data.entity.StudentEntity
import com.oblenix.handset.util.DataConstant
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 *  @des 播报规则处理
 */
object SpeakRuleManager {

    /**
     * Returns an empty string when songType is not 0, 1 or 2, when the chosen rule JSON is null or
     * empty, or when no rule's time window contains the current time.
     */
    fun getStudentSpeak(user: StudentEntity): String {
        val config = DataConstant.config
        // Class name priority: the listening name if set, then the alias if non-empty, otherwise
        // the raw class name.
        val className = if (!user.classListenName.isNullOrEmpty()) {
            user.classListenName ?: ""
        } else if (user.classAliase.isNotEmpty()) {
            user.classAliase
        } else {
            user.className
        }
        val userName = if (!user.listenName.isNullOrEmpty()) {
            user.listenName ?: ""
        } else {
            user.name ?: ""
        }
        var speakText = ""
        when (config.songType) { // 播报类型  0  全园统一设置  1  年级单独设置  2  单独设置
            0 -> {
                val speakList: List<SpeakBeans>? = config.runByAll?.let {
                    // Generic types are erased at runtime, so a parameterized List<SpeakBeans>
                    // type is built for Gson to produce typed elements.
                    val type = TypeToken.getParameterized(
                        MutableList::class.java,
                        SpeakBeans::class.java
                    ).type
                    Gson().fromJson<List<SpeakBeans>?>(it, type)
                }
                speakList?.let {
                    speakText = getSpeakWords(className, userName, it)
                }
            }
            1 -> {
                val speakGradeList: List<SpeakGradeBeans>? = config.runByGrade?.let {
                    val type = TypeToken.getParameterized(
                        MutableList::class.java,
                        SpeakGradeBeans::class.java
                    ).type
                    Gson().fromJson<List<SpeakGradeBeans>?>(it, type)
                }
                speakGradeList?.forEach {
                    // The first grade entry with a matching grade_id that yields non-empty text
                    // wins. Later entries with the same id are consulted only while the text is
                    // still empty.
                    if (speakText.isEmpty() && it.grade_id == user.gradeId) {
                        speakText = getSpeakWords(className, userName, it.list)
                    }
                }
            }
            2 -> {
                val speakList: List<SpeakBeans>? = user.padSetting?.let {
                    val type = TypeToken.getParameterized(
                        MutableList::class.java,
                        SpeakBeans::class.java
                    ).type
                    Gson().fromJson<List<SpeakBeans>?>(it, type)
                }
                speakList?.let {
                    speakText = getSpeakWords(className, userName, it)
                }
            }
        }
        return speakText
    }

    /**
     * 获取上下学播报语句 （算法简述）
     * 将用户所在班级（显示名 >> 原始别名 >> 原始班级名)
     *     用户名（显示名 >> 原始名)
     * 直接赋值到播报语句的对应位置
     */
    fun getSpeakWords(
        className: String = "",
        userName: String,
        speakList: List<SpeakBeans>
    ): String {
        var speakText = ""
        // Every rule is visited, but only the first non-empty result is kept. For example, with
        // windows 08:00–09:00 and 07:00–10:00 at 08:30, the first rule's text is used.
        for (speakBeans in speakList) {
            if (speakText.isEmpty()) {
                speakText = getSpeakText(className, userName, speakBeans)
            }
        }
        return speakText
    }

    fun getSpeakText(className: String, userName: String, speak: SpeakBeans): String {
        val isTrue = checkIsReadTime(speak.beginTime, speak.endTime) // 校验播报时间 设备时间处于播报时间中则继续播报操作 否则不播报
        if (!isTrue) {
            return ""
        }
        // The child and teacher name placeholders both receive userName, so one template serves
        // either kind of person.
        return speak.content.replace("#幼儿所在班级#", className)
            .replace("#幼儿姓名#", userName).replace("#教师姓名#", userName)
    }

    // 是否在播报操作时间
    fun checkIsReadTime(beginTime: String, endTime: String): Boolean {
        var isTrue = false
        val date = TimeUtils.getSafeDateFormat("yyyy-MM-dd ") // 获取当前天
        val nowTime = TimeUtils.getNowString(date)
        // A beginTime of "07:30" becomes today's date followed by " 07:30:00", because the date
        // pattern ends with a space.
        val startTime = TimeUtils.string2Millis("$nowTime$beginTime:00") // 播报开始时间
        val endReadTime = TimeUtils.string2Millis("$nowTime$endTime:00") // 播报结束时间
        // Both ends are inclusive. If beginTime is later than endTime, the range is empty, so a
        // window crossing midnight never matches.
        if (TimeUtils.getNowMills() in startTime..endReadTime) { //是否是在播报时间端内
            isTrue = true
        }
        return isTrue
    }
}
