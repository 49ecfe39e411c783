/*
 * Relaunches MainActivity after device boot or a package replacement; other actions and null
 * intents are ignored.
 */
package com.oblenix.handset.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oblenix.handset.MainActivity

class MyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
        //开机自启动
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_PACKAGE_REPLACED -> {
                val launchIntent = Intent(context, MainActivity::class.java).apply {
                    // Needed because a receiver's context is not an activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context?.startActivity(launchIntent)
            }
        }

    }
}
