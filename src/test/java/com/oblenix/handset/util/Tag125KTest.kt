/*
 * Checks how Tag125K turns one reader reply into a card number. Each poll writes exactly the byte
 * 0xAA. A reply of 0x01, four number bytes and their XOR check gives the number as ten zero-padded
 * digits, and any other reply gives null.
 */
package com.oblenix.handset.util

import com.oblenix.handset.util.card.Tag125K
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Tag125KTest {
    // One poll of a reader that answers with these bytes.
    private fun read(vararg reply: Int): String? {
        val tag = Tag125K()
        val sent = ByteArrayOutputStream()
        tag.mOutputStream = sent
        tag.mInputStream = ByteArrayInputStream(ByteArray(reply.size) { reply[it].toByte() })
        return tag.readCardString().also { assertEquals(listOf(0xAA.toByte()), sent.toByteArray().toList()) }
    }

    /**
     * Appends the XOR of all given bytes as the check byte: 0x01,0x00,0x12,0x34,0x56 gets 0x71.
     */
    private fun frame(vararg bytes: Int) = bytes + bytes.reduce { a, b -> a xor b }

    @Test
    fun framesGiveTheTenDigitNumberAndBadOnesNone() {
        // 0x00123456 is 1193046, padded to ten digits.
        assertEquals("0001193046", read(*frame(0x01, 0x00, 0x12, 0x34, 0x56)))
        // 0xB2D05E01 has its top bit set and still reads as 3000000001, not a negative number.
        assertEquals("3000000001", read(*frame(0x01, 0xB2, 0xD0, 0x5E, 0x01)))
        // A wrong check byte gives null.
        assertNull(read(0x01, 0x00, 0x12, 0x34, 0x56, 0x00))
        assertNull(read(0x01, 0x00, 0x12, 0x34, 0x56))
        assertNull(read())
    }
}
