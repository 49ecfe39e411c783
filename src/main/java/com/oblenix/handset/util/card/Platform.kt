package com.oblenix.handset.util.card

import com.rd.io.EMgpio

/**
 * The handset's GPIO pins, over the vendor's EMgpio library.
 */
object Platform {
    // The pin that powers the 125 kHz module.
    const val Power_125K = 94

    fun SetGpioMode(pin: Int, mode: Int) = EMgpio.SetGpioMode(pin, mode)

    fun SetGpioOutput(pin: Int) = EMgpio.SetGpioOutput(pin)

    fun SetGpioDataHigh(pin: Int) = EMgpio.SetGpioDataHigh(pin)

    fun SetGpioDataLow(pin: Int) = EMgpio.SetGpioDataLow(pin)
}
