package com.oblenix.handset.util.card

import java.io.InputStream
import java.io.OutputStream

/**
 * The reader's streams, shared by the card loop: each readCards() is one poll through Tag125K's
 * frame logic, or null while no port is open or no card answers.
 */
class Targs private constructor() {

    private val reader by lazy { Tag125K() }

    fun init(inputStream: InputStream?, outputStream: OutputStream?) {
        reader.mInputStream = inputStream
        reader.mOutputStream = outputStream
    }

    fun readCards(): String? {
        if (reader.mInputStream == null || reader.mOutputStream == null) {
            return null
        }
        return reader.readCardString()
    }

    companion object {
        private val instance = Targs()

        @JvmStatic
        fun getInstance(): Targs = instance
    }
}
