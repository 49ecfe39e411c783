/*
 * Drives a 125K card reader attached over a serial port, with its power switched through a GPIO
 * pin. A caller powers the module, opens the port, then polls with readTag125KUids, readTag125KUid
 * or readCardString. Each poll writes the byte 0xAA and expects a 6-byte reply whose last byte is
 * the XOR of the first five. The streams, mBuffer and mBufferLength are shared state that every
 * poll overwrites, and the read methods throw if the port was never opened.
 */
package com.oblenix.handset.util.card

import android.os.Build
import android.util.Log
import com.rd.io.EMgpio
import com.rd.io.SerialPort
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.experimental.xor

/**
 *    desc   :125K 模块
 */
class Tag125K {

    init {
        EMgpio.GPIOInit()
    }

    fun openTag125KPower(){
        // Powering on sets the pin mode, makes the pin an output, then drives it high; powering
        // off only drives it low.
        Platform.SetGpioMode(Platform.Power_125K, 0)
        Platform.SetGpioOutput(Platform.Power_125K)
        Platform.SetGpioDataHigh(Platform.Power_125K)
    }

    fun closeTag125KPower(){
        Platform.SetGpioOutput(Platform.Power_125K)
        Platform.SetGpioDataLow(Platform.Power_125K)
    }

    fun openTag125KPort() {
        // Releasing first means a repeated open replaces the old port instead of leaving it open.
        deInitComm()
        initComm()
    }

    fun closeTag125KPort() {
        deInitComm()
    }


    private fun initComm() {
        // Any failure here is swallowed, which can leave the streams null.
        try {
            var model = Build.MODEL.trim()
            Timber.e("handset==当前cpumodel 型号名称$model")
            var device = "/dev/ttyMT1"
            var baudrate = 9600
            var flag = 0
            // Unknown models keep /dev/ttyMT1 at 9600 baud with flag 0; PD805S gets /dev/ttyMT0 at
            // 19200 with flag 2048.
            when (model) {
                "PD805S", "PD805S_A" -> {
                    device = "/dev/ttyMT0"
                    baudrate = 19200
                    flag = 2048
                }
                "PD805", "pd805" -> {
                    device = "/dev/ttyMT1"
                    baudrate = 19200
                }
                "P8" -> {
                    device = "/dev/ttyMT0"
                }
                else -> {}
            }
            mSerialPort = SerialPort(File(device), baudrate, flag)
            mOutputStream = mSerialPort!!.outputStream
            mInputStream = mSerialPort!!.inputStream
            Targs.getInstance().init(mInputStream, mOutputStream)
            // Drops bytes already waiting so they are not parsed as a card reply.
            clearBuffer()
        } catch (e: Exception) {
        }
    }

    private fun clearBuffer() {
        while (mInputStream!!.available() > 0) {
            var read = mInputStream!!.read()
            // A zero byte ends the inner loop, but the outer loop keeps reading until nothing is
            // available.
            while (read > 0 && mInputStream!!.available() > 0) {
                read = mInputStream!!.read()
                Log.d("test", "mInputStream.read(): " + read)
            }
            Log.d("test", "mInputStream.read() false: " + read)
        }
    }


    /**
     * Only mSerialPort is reset to null; the stream fields keep their closed instances.
     */
    private fun deInitComm() {
        if (mOutputStream != null) {
            try {
                mOutputStream!!.close()
            } catch (e: IOException) {
            }
        }
        if (mInputStream != null) {
            try {
                mInputStream!!.close()
            } catch (e: IOException) {
            }
        }
        if (mSerialPort != null) {
            mSerialPort!!.close()
            mSerialPort = null
        }
    }

    fun readCardString(): String? {
        val bytes = readTag125KUids()
        // Example: the reply 02 00 00 30 39 0B gives the hex 0200003039. Cutting the first byte
        // leaves 00003039, which is 12345 and pads to 0000012345.
        bytes?.let {
            var chuliqian = byteToHexString(bytes)
            chuliqian = chuliqian.substring(2)
            // the 4-byte card number is unsigned, so it may exceed Int range
            var chulihou = java.lang.Long.parseLong(chuliqian, 16).toString()
            // Four unsigned bytes reach at most 4294967295, which has ten digits, so the result is
            // always exactly ten digits.
            if (chulihou.length < 10) {
                val j = 10 - chulihou.length
                for (i in 0..j - 1) {
                    chulihou = "0$chulihou"
                }
            }
            println("解析结果是啥" + chulihou)
            return chulihou
        }
        return null
    }

    fun byteToHexString(bArray: ByteArray): String {
        var sFinal = ""
        // The last byte, the checksum, is skipped. Adding 256 forces three hex digits, so dropping
        // the first one keeps a leading zero: 0x0A gives 266, "10a", then "0a".
        for (index in 0 until bArray.size - 1) {
            var sTemp = Integer.toString(256 + (bArray[index].toInt() and 0xff), 16).substring(1)
            sFinal += sTemp
        }
        return sFinal
    }


    var mBufferLength = 0
    var mInputStream: InputStream? = null
    var mOutputStream: OutputStream? = null
    private var mSerialPort: SerialPort? = null
    var mBuffer = ByteArray(4096)


    fun readTag125KUids(): ByteArray? {
        var uids: ByteArray? = null

        // Cmd
        val szData = byteArrayOf(0xAA.toByte())
        mOutputStream!!.write(szData)

        // Response cmd data
        var iLen: Int
        try {
            // The reader gets a fixed 200 ms to answer. After that come one read and one further
            // read of bytes already buffered, with no more waiting.
            Thread.sleep(200)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        iLen = mInputStream!!.available()
        // If nothing is available, or more than 1024 bytes are, uids stays null.
        if (iLen > 0 && iLen <= 1024) {
            val tempBuffer = ByteArray(1024)
            val readLen = mInputStream!!.read(tempBuffer, 0, iLen)
            if (readLen > 0) {
                System.arraycopy(tempBuffer, 0, mBuffer, 0, readLen)
                mBufferLength = readLen
            } else {
                Log.d("RfidQueryDemo", "mBufferLength <= 0")
                return null
            }

            iLen = mInputStream!!.available()
            if (iLen > 0) {
                val moreLen = mInputStream!!.read(mBuffer, mBufferLength, iLen)
                if (moreLen > 0) {
                    mBufferLength += moreLen
                }
            }

            if (mBufferLength < 6) {
                Log.d("RfidQueryDemo", "mBufferLength < 6")
            } else {
                var crcXor = mBuffer[0] xor mBuffer[1] xor mBuffer[2] xor mBuffer[3] xor mBuffer[4]
                if (crcXor == mBuffer[5]) {
                    // Only the first six bytes are returned; any extra bytes in the reply are
                    // ignored.
                    mBufferLength = 6
                    uids = ByteArray(6)
                    for (i in uids.indices) {
                        uids[i] = mBuffer[i]
                    }
                } else {
                    Log.d("RfidQueryDemo", "crc fail")
                }
            }
        }
        return uids
    }

    /**
     * Unlike readTag125KUids, this waits without a timeout, spinning until six bytes are
     * available, so it does not return while no card answers.
     */
    fun readTag125KUid(): ByteArray? {
        var uids: ByteArray? = null

        // Cmd
        val szData = byteArrayOf(0xAA.toByte())

        mOutputStream!!.write(szData)

        // Response cmd data: wait until at least 6 bytes are available
        var iLen = mInputStream!!.available()

        while (iLen < 6) {
            iLen = mInputStream!!.available()
        }
        // read may still deliver fewer bytes than available reported, and then null is returned.
        mBufferLength = mInputStream!!.read(mBuffer, 0, iLen)

        if (mBufferLength < 6) {
            return null
        } else {
            var crcXor = mBuffer[0] xor mBuffer[1] xor mBuffer[2] xor mBuffer[3] xor mBuffer[4]
            if (crcXor == mBuffer[5]) {
                mBufferLength = 6
                uids = ByteArray(6)
                for (i in uids.indices) {
                    uids[i] = mBuffer[i]
                }
            } else {
                Log.d("RfidQueryDemo", "crc fail")
            }

        }
        return uids
    }

}
