/*
 * Wraps Timber logging and Android toasts in helpers that take a message lambda, which runs on
 * every call; initLogger must plant the debug tree before the log helpers print anything.
 */
package com.oblenix.handset.util.ext

import android.content.Context
import android.widget.Toast
import timber.log.Timber

fun initLogger() {
    Timber.plant(Timber.DebugTree())
}

fun logd(supplier: () -> String) {
    Timber.d(supplier())
}

fun logi(supplier: () -> String) {
    Timber.i(supplier())
}

fun logw(supplier: () -> String) {
    Timber.w(supplier())
}

fun loge(supplier: () -> String) {
    // Only error messages get the handset== prefix.
    Timber.e("handset==${supplier()}")
}

fun Context.toast(value: () -> String) {
    Toast.makeText(this, value(), Toast.LENGTH_SHORT).show()
}

fun log(supplier: () -> String) {
    Timber.d(supplier())
}
