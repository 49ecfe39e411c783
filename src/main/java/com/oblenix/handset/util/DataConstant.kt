/*
 * Supplies the app's external-storage folders and its persisted settings. Folder paths sit under
 * an anke directory and are created on each access. config and cameraFlag read and write SPUtils
 * preferences on every call and cache nothing.
 */
package com.oblenix.handset.util

import android.os.Environment
import com.oblenix.handset.data.entity.TerminalConfig
import com.oblenix.handset.util.ext.toJson
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import java.io.File

object DataConstant {


    private val FILE_PATH =
        Environment.getExternalStorageDirectory().absolutePath + File.separator + "anke"

    private fun createOrExistsDir(dir: String): String {
        val path = FILE_PATH + "/" + dir
        FileUtils.createOrExistsDir(path)
        return path
    }

    val attPicDirPath: String get() {
        return createOrExistsDir("attPic")
    }

    var config: TerminalConfig
        get() {
            val cfg = SPUtils.getInstance().getString("config")
            // A missing or empty stored string yields a default TerminalConfig instead of null.
            if (cfg.isNullOrEmpty()) {
                return TerminalConfig()
            }
            return Gson().fromJson(cfg, TerminalConfig::class.java)
        }
        set(value) {
            SPUtils.getInstance().put("config", value.toJson())
        }

    var cameraFlag: Boolean
        get() {
            // Reads false until a value has been set.
            return SPUtils.getInstance().getBoolean("cameraFlag", false)
        }
        set(value) {
            SPUtils.getInstance().put("cameraFlag", value)
        }

}
