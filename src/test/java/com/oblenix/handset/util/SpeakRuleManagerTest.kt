/*
 * Checks the text that SpeakRuleManager.getStudentSpeak builds for a pupil from a TerminalConfig.
 * songType picks the rule source: 0 the whole-school runByAll list, 1 the per-grade runByGrade
 * lists, and 2 the pupil's own padSetting. The first rule whose window holds the current time
 * gives the text.
 */
package com.oblenix.handset.util

import com.oblenix.handset.data.entity.StudentEntity
import com.oblenix.handset.data.entity.TerminalConfig
import com.oblenix.handset.util.tts.SpeakRuleManager
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpeakRuleManagerTest {
    // A window that holds the time now, and one that doesn't.
    private val now = """"beginTime":"00:00","endTime":"23:59""""
    /**
     * Before noon this is the day's last hour and from noon its first, so it lies outside the time
     * the test runs in.
     */
    private val other = if (LocalTime.now().hour < 12) """"beginTime":"23:00","endTime":"23:59"""" else """"beginTime":"00:00","endTime":"00:59""""
    private val pupil = StudentEntity("s1", name = "王小明", listenName = "王晓明", className = "小一班", classAliase = "", gradeId = "g1")

    private fun speak(config: TerminalConfig, student: StudentEntity = pupil): String {
        // The manager reads the shared DataConstant.config, so it is set before every call.
        DataConstant.config = config
        return SpeakRuleManager.getStudentSpeak(student)
    }

    @Test
    fun everyPupilGetsTheFirstRuleWhoseWindowHoldsNowWithItsPlaceholdersFilled() {
        val rules = """[{$other,"content":"晚上好"},{$now,"content":"#幼儿所在班级#,#幼儿姓名#,#教师姓名#"},{$now,"content":"第二条"}]"""
        val config = TerminalConfig(songType = 0, runByAll = rules)
        // The first rule's window misses now, so the second speaks; its pupil-name and
        // teacher-name placeholders both take listenName.
        assertEquals("小一班,王晓明,王晓明", speak(config))
        // An empty listenName falls back to name, and classAliase takes the place of className.
        assertEquals("向日葵班,王小明,王小明", speak(config, pupil.copy(listenName = "", classAliase = "向日葵班")))
        // classListenName wins over both the alias and the class name.
        assertEquals("小小一,王晓明,王晓明", speak(config, pupil.copy(classAliase = "向日葵班", classListenName = "小小一")))
        // When no window holds now, the result is the empty string, not null.
        assertEquals("", speak(TerminalConfig(songType = 0, runByAll = """[{$other,"content":"晚上好"}]""")))
    }

    @Test
    fun perGradeTheFirstMatchingGradeWithARuleForNowSpeaks() {
        val grades = """[{"grade_id":"g2","list":[{$now,"content":"中班"}]},{"grade_id":"g1","list":[{$other,"content":"不在时段"}]},""" +
            """{"grade_id":"g1","list":[{$now,"content":"小班#幼儿姓名#"}]},{"grade_id":"g1","list":[{$now,"content":"第二个小班"}]}]"""
        // g2 is not the pupil's grade and the first g1 entry has no rule for now, so the second g1
        // entry speaks rather than the third.
        assertEquals("小班王晓明", speak(TerminalConfig(songType = 1, runByGrade = grades)))
    }

    @Test
    fun ownSettingsAreThePupilsAndNoRulesOrAnUnknownTypeSayNothing() {
        val own = pupil.copy(padSetting = """[{$now,"content":"#幼儿姓名#自己的"}]""")
        // With type 2 only padSetting counts and the whole-school list is passed over.
        assertEquals("王晓明自己的", speak(TerminalConfig(songType = 2, runByAll = """[{$now,"content":"全园"}]"""), own))
        assertEquals("", speak(TerminalConfig(songType = 2), pupil))
        assertEquals("", speak(TerminalConfig(songType = 0, runByAll = "")))
        // Type 3 takes no rule even though runByAll has one for now.
        assertEquals("", speak(TerminalConfig(songType = 3, runByAll = """[{$now,"content":"全园"}]""")))
    }
}
