/*
 * Bundles student records, card records and terminal configuration into one immutable value, each
 * defaulting when omitted.
 */
package com.oblenix.handset.data

import com.oblenix.handset.data.entity.CardEntity
import com.oblenix.handset.data.entity.StudentEntity
import com.oblenix.handset.data.entity.TerminalConfig

data class AllDataBean(
    val studentList: List<StudentEntity> = listOf(),
    val cardList: List<CardEntity> = listOf(),
    val config: TerminalConfig = TerminalConfig()
)
