/*
 * Stand-in for the handset vendor's GPIO library (com.rd.io.EMgpio), which is not served: it keeps
 * each pin's mode, direction and level in memory instead of driving the device's pins.
 */
package com.rd.io;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EMgpio {
    private static final Map<Integer, String> PINS = new ConcurrentHashMap<>();

    private EMgpio() {
    }

    public static boolean GPIOInit() {
        return true;
    }

    public static boolean SetGpioMode(int pin, int mode) {
        PINS.put(pin, "mode " + mode);
        return true;
    }

    public static boolean SetGpioOutput(int pin) {
        PINS.put(pin, "output");
        return true;
    }

    public static boolean SetGpioDataHigh(int pin) {
        PINS.put(pin, "high");
        return true;
    }

    public static boolean SetGpioDataLow(int pin) {
        PINS.put(pin, "low");
        return true;
    }
}
