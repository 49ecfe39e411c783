/*
 * Runs an attendance terminal screen. A background loop polls a 125K card reader. Each accepted
 * card is looked up in the local repository, optionally photographed, announced by speech and
 * stored as an attendance record. allData pulls config, students and cards from the server and
 * replaces the local tables, while a second loop uploads pending records and their photos every
 * cycle, deleting the uploaded rows when the server reports success. Shared fields such as
 * cardTime, sameCardnum, syncData and standJob coordinate these coroutines with the views, which
 * live in binding and must be inflated before init runs.
 */
package com.oblenix.handset

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.oblenix.handset.data.AllDataBean
import com.oblenix.handset.data.AllDataRepository
import com.oblenix.handset.data.ResultBean
import com.oblenix.handset.data.entity.AttStudentEntity
import com.oblenix.handset.data.entity.StudentEntity
import com.oblenix.handset.databinding.ActivityMainBinding
import com.oblenix.handset.util.DataConstant
import com.oblenix.handset.util.camera.CameraHelpers
import com.oblenix.handset.util.card.Tag125K
import com.oblenix.handset.util.card.Targs
import com.oblenix.handset.util.ext.toJson
import com.oblenix.handset.util.net.NetManager
import com.oblenix.handset.util.oss.OssBeans
import com.oblenix.handset.util.oss.OssUtil
import com.oblenix.handset.util.tts.SpeakRuleManager
import com.oblenix.handset.util.tts.TTSManager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ThrowableUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import timber.log.Timber

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    lateinit var binding: ActivityMainBinding

    @Inject
    lateinit var allDataRepository: AllDataRepository
    /**
     * Null until cameraInit builds one; each cameraInit releases the previous helper before
     * possibly replacing it.
     */
    var cameraHelper: CameraHelpers? = null

    // 卡去抖
    var cardTime = 0L
    /**
     * Reentry guard for allData; every completion path of a sync (no network, success callback,
     * failure callback) resets it to false.
     */
    var syncData = false

    // 非主界面, 如果是则不读卡
    var handset = false
    /**
     * Pending timer that hides the card result panel; each new result cancels it and starts a
     * fresh one.
     */
    var standJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    /**
     * Constructed on the main thread during activity construction, so handleMessage runs there and
     * may touch views; camera frames arrive as what 0 with a Bitmap in obj.
     */
    var handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                Timber.e("handset==" + "开始拍照了")
                binding.cameraPic.setImageBitmap(msg.obj as Bitmap)
            }
        }
    }

    var handTerminal = arrayOf("PD805S_A", "pd805", "PD805S", "P8")
    /**
     * Card number of the last accepted read, compared against new reads for debouncing.
     */
    var sameCardnum = ""

    @SuppressLint("SetTextI18n")
    private fun init() {
        initView()
        initCard()
        allData()
        initClick()
        TTSManager.init(this)
        // After the first layout, so that the preview's measured size is known.
        binding.texturePreview.post { cameraInit() }
        upAttTimer()
    }

    @SuppressLint("SetTextI18n")
    fun initView() {
        // Set before initClick attaches the change listener, so restoring the saved state here
        // does not trigger cameraInit.
        binding.cameraSwitch.isChecked = DataConstant.cameraFlag
        binding.macAdress.text = DeviceUtils.getUniqueDeviceId().toString()
        binding.vvvv.text = "版本号:" + AppUtils.getAppVersionName()
        syncDataSizeView()
        syncAttSizeView()
    }

    fun cameraInit() {
        // Releasing first means toggling the switch never leaves two helpers holding the camera.
        cameraHelper?.release()
        if (!DataConstant.cameraFlag) {
            Timber.e("handset==" + "相机不需要打开")
            Toast.makeText(this, "相机已关闭", Toast.LENGTH_SHORT).show()
            return
        }
        cameraHelper =
            CameraHelpers.Builder()
                .previewViewSize(Point(binding.texturePreview.measuredWidth, binding.texturePreview.measuredHeight))
                .rotation(windowManager.defaultDisplay.rotation)
                .specificCameraId(0)
                .isMirror(true)
                .previewOn(binding.texturePreview)
                .handler(handler).build()
        cameraHelper?.init()
        cameraHelper?.start()
        Toast.makeText(this, "相机已打开", Toast.LENGTH_SHORT).show()
    }

    fun syncAttSizeView() {
        // The repository is queried on the IO dispatcher, and the text is then set from a
        // main-thread coroutine.
        lifecycleScope.launch(Dispatchers.IO) {
            val size = allDataRepository.findAllStudentAttList().size
            MainScope().launch {
                binding.attendanceSize.text = "未上传考勤记录数量:$size"
            }
        }
    }

    fun syncDataSizeView() {
        lifecycleScope.launch(Dispatchers.IO) {
            val size = allDataRepository.findStudentAllCount()
            val count = allDataRepository.findCardAllCount()
            MainScope().launch {
                // When the synced config has no school name, a "not bound" label is shown instead.
                var bName = DataConstant.config.schoolName
                if (bName.isNullOrEmpty()) {
                    bName = "未绑定学校"
                }
                binding.bindText.text = "学校名称:$bName"
                binding.dataSize.text = "学生:$size, 卡:$count"
            }
        }
    }

    fun initClick() {
        binding.updateBtn.setOnClickListener {
            // The "update" cache entry is written for 10 seconds after a successful sync, so a
            // click 5 s after success is refused and one at 11 s goes through.
            if (!CacheMemoryStaticUtils.get<CharSequence>("update").isNullOrEmpty()) {
                Toast.makeText(this, "更新频繁,稍后再试", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Progress 0 makes the overlay visible before the sync starts.
            updateProgress(0)
            allData()
        }
        binding.uploadBtn.setOnClickListener {
            lifecycleScope.launch(Dispatchers.IO) {
                // The ping blocks, so it runs on IO and the dialog is posted back to the main
                // thread.
                if (!NetworkUtils.isAvailableByPing()) {
                    MainScope().launch {
                        val dialog =
                            AlertDialog.Builder(this@MainActivity)
                        dialog.setIcon(android.R.drawable.ic_dialog_info)
                        dialog.setTitle("温馨提示")
                        dialog.setMessage("暂未连接网络")
                        dialog.setPositiveButton("去设置") { _, _ ->
                            startActivity(Intent(Settings.ACTION_SETTINGS))
                        }
                        dialog.setNeutralButton("取消") { _, _ ->
                        }
                        dialog.create().show()
                    }
                } else {
                    // upAtt only reports whether records are pending; actual sending happens in
                    // the upAttTimer loop.
                    upAtt()
                }
            }
        }
        binding.newworkBtn.setOnClickListener {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
        // The new state is stored in DataConstant and the camera is rebuilt or released
        // accordingly.
        binding.cameraSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            DataConstant.cameraFlag = isChecked
            cameraInit()
        }
    }

    private fun initCard() {
        // The reader is power-cycled (off, 200 ms, on, 1000 ms, open port, 200 ms) on its own
        // "card" thread, so the endless polling loop blocks neither the main thread nor the IO
        // pool.
        val tag125K = Tag125K()
        lifecycleScope.launch(newSingleThreadContext("card")) {
            tag125K.closeTag125KPower()
            delay(200)
            tag125K.openTag125KPower()
            delay(1000)
            tag125K.openTag125KPort()
            delay(200)
            while (true) {
                synchronized(handset) {
                    if (!handset) {
                        var readCards: String? = Targs.getInstance().readCards()
                        val cardTimeSpeed = System.currentTimeMillis() - cardTime
                        if (!readCards.isNullOrEmpty()) {
                            // Debounce example: card A read at 0 ms is accepted, A again at 600 ms
                            // is ignored, A at 1200 ms is accepted, and a different card B is
                            // accepted immediately.
                            if (sameCardnum != readCards || cardTimeSpeed > 1000) {
                                sameCardnum = readCards
                                cardTime = System.currentTimeMillis()
                                // This exact read updates the debounce fields but is never passed
                                // to att.
                                if (readCards == "0000000000") {
                                    return@synchronized
                                }
                                att(readCards)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Always switches to the main thread; shows the default head when the camera is off because no
     * frame will replace it.
     */
    private fun showAttView(text: String, susFlag: Boolean = true) {
        MainScope().launch {
            binding.cardView.visibility = View.VISIBLE
            binding.cardResultPic.visibility = View.VISIBLE
            if (!DataConstant.cameraFlag) {
                binding.cameraPic.setImageDrawable(resources.getDrawable(R.drawable.default_head))
            }
            binding.cardResultPic.setImageDrawable(
                resources.getDrawable(if (susFlag) R.drawable.card_sus else R.drawable.card_fail),
            )
            binding.cardResultText.text = text
            // Restarts the 10-second timer, so the panel hides 10 s after the most recent result.
            startStandJob()
        }
    }

    /**
     * attFlag is true only when the card has no cache entry from the last 60 s. The entry is
     * rewritten on every swipe: a swipe at 0 s saves a record, one at 30 s only shows and speaks,
     * and the window restarts each time.
     */
    fun att(cardCpuNo: String) {
        Timber.e("handset==" + "刷卡成功了" + cardCpuNo)
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val student = allDataRepository.findStudentByCardNo(cardCpuNo)
                val cardNo = allDataRepository.findCardNoByCpuNo(cardCpuNo)
                val attFlag = CacheMemoryStaticUtils.get<CharSequence>(cardCpuNo).isNullOrEmpty()
                // The photo is taken before the lookup result is checked, so unknown cards are
                // photographed too.
                val pic = savePic()
                if (student != null) {
                    // Shows the class alias when it is non-empty, otherwise the class name,
                    // followed by the student name.
                    showAttView("${student.classAliase.ifEmpty { student.className }},${student.name}")
                    saveAttStudent(student, cardNo ?: "", cardCpuNo, pic, attFlag)
                    Timber.e("handset==" + "学生刷卡:${toJson(student)}")
                }
                if (student == null) {
                    showAttView(cardCpuNo, false)
                    TTSManager.speak("...该卡未授权")
                }
                // Put with a lifetime of 60 seconds, which drives attFlag on the next swipe of
                // this card.
                CacheMemoryStaticUtils.put(cardCpuNo, cardCpuNo, 60)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns only the file name, which is stored in the record; upAttPic later rebuilds the path
     * from attPicDirPath. For example, "15083012" plus random "47" gives "1508301247.jpg".
     */
    fun savePic(): String {
        if (!DataConstant.cameraFlag) {
            Timber.e("handset==" + "相机不拍照")
            return ""
        }
        val picName =
            TimeUtils.getNowString(
                TimeUtils.getSafeDateFormat("ddHHmmss"),
            ) + (10..99).random() + ".jpg"
        Timber.e("handset==" + "抓拍检测--保存OkPhoto--   =  " + picName)
        cameraHelper?.savepic(DataConstant.attPicDirPath + "/" + picName)
        return picName
    }

    private fun saveAttStudent(student: StudentEntity, cardNo: String = "", cpuNo: String = "", pic: String, attFlag: Boolean = true) {
        // Speech happens for every known card; only persistence depends on attFlag.
        val studentSpeak: String = SpeakRuleManager.getStudentSpeak(student)
        TTSManager.speak(studentSpeak)
        Timber.e("handset==" + "学生报读内容" + studentSpeak)
        if (!attFlag) {
            return
        }
        Timber.e("handset==" + "保存学生刷卡记录")
        // The arguments are positional, so their order must follow the entity's constructor. The
        // date field uses yyyy-MM-dd and the last field the full current time string.
        val attStudentEntity =
            AttStudentEntity(
                null,
                student.studentId,
                student.name ?: "",
                "",
                "",
                DataConstant.config.schoolId,
                null,
                student.classId,
                student.className,
                TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd")),
                "1",
                pic,
                cardNo,
                cpuNo,
                DeviceUtils.getUniqueDeviceId(),
                null,
                DataConstant.config.padName,
                null,
                TimeUtils.getNowString(),
            )
        allDataRepository.saveAttStudent(attStudentEntity)
        // Refreshes the pending-record counter after the insert.
        syncAttSizeView()
    }

    fun allData() {
        // Because of this guard, a second sync request while one is running only shows a toast.
        if (syncData) {
            ToastUtils.showLong("数据更新中,请稍后再试")
            return
        }
        syncData = true
        lifecycleScope.launch(Dispatchers.IO) {
            if (!NetworkUtils.isAvailableByPing()) {
                syncData = false
                updateProgress(100, "网络异常,无法更新")
                return@launch
            }
            NetManager.getAllData(
                sus = { body ->
                    val result = GsonUtils.fromJson(body, ResultBean::class.java)
                    result.data?.let {
                        val allData = GsonUtils.fromJson(toJson(it), AllDataBean::class.java)
                        DataConstant.config = allData.config
                        // Local data is deleted before the cards and students are saved, so the
                        // tables mirror the server snapshot. When data is null, nothing local is
                        // touched.
                        allDataRepository.delAllData()
                        allDataRepository.saveAllCard(allData.cardList)
                        allDataRepository.saveAllStudent(allData.studentList)
                        Timber.e("handset==" + "保存数据成功")
                        syncDataSizeView()
                    }
                    updateProgress(100, if (result.data != null) "数据更新成功" else "数据更新失败,请检查网络重试")
                    syncData = false
                    if (result.data != null) CacheMemoryStaticUtils.put("update", "update", 10)
                },
                fail = {
                    syncData = false
                    updateProgress(100, "数据更新失败,请检查网络重试")
                },
            )
        }
    }

    fun upAtt() {
        // Reads the pending list off the main thread and shows a toast naming its state.
        lifecycleScope.launch(Dispatchers.Default) {
            val list = allDataRepository.findAllStudentAttList()
            if (list.isEmpty()) {
                ToastUtils.showShort("暂无考勤记录")
            } else {
                ToastUtils.showShort("考勤记录上传中...")
            }
        }
    }

    fun upAttTimer() {
        // Runs on a dedicated thread. The 10-second delay follows each pass, so passes are spaced
        // by the work time plus 10 s.
        lifecycleScope.launch(newSingleThreadContext("att-up-timer")) {
            while (true) {
                val connection = NetworkUtils.isAvailableByPing()
                if (!connection) {
                    Timber.e("handset==" + "上传考勤记录==网络未连接,本次不上传")
                }
                val list = allDataRepository.findAllStudentAttList()
                if (list.isEmpty()) {
                    Timber.e("handset==" + "上传考勤记录==记录为空,本次不上传")
                }
                if (connection && list.isNotEmpty()) {
                    // 学生考勤
                    val picMap = mutableMapOf<String, String>()
                    list.forEach { item ->
                        if (!item.pic.isNullOrEmpty()) {
                            val ossPath = "terminal/" + TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyyMM")) + "/" + DataConstant.config.schoolId + "/" + item.pic
                            picMap[item.pic!!] = ossPath
                            // Only the in-memory item is rewritten to the remote path with a
                            // leading slash, so the server receives the OSS location while the
                            // stored row keeps the local name until it is deleted.
                            item.pic = "/$ossPath"
                        }
                    }
                    // 上传图片
                    if (picMap.isNotEmpty()) {
                        upAttPic(picMap)
                    }
                    // 上传
                    val idList: List<Long> = list.map {
                        // Ids are captured before sending, so only the rows included in this
                        // upload are deleted; a null id maps to 0.
                        it.id ?: 0L
                    }
                    NetManager.upStudentAtt(list, sus = {
                        val result = GsonUtils.fromJson(it, ResultBean::class.java)
                        if (result.flag) {
                            // Rows are removed only when the server's flag is true; otherwise they
                            // stay for the next pass.
                            allDataRepository.delStudentAttByIdList(idList)
                            syncAttSizeView()
                        }
                    }, {
                        Timber.e("handset==" + "上传考勤记录失败")
                    })
                }
                delay(10_000)
            }
        }
    }

    fun upAttPic(picMap: Map<String, String>) {
        Timber.e("handset==" + "上传考勤图片,数量:" + picMap.size)
        // Fetches OSS credentials first; each picture is uploaded with them under the key prepared
        // by upAttTimer.
        NetManager.getOssBean(sus = { body ->
            val result = GsonUtils.fromJson(body, ResultBean::class.java)
            result.data?.let { data ->
                val ossBean = GsonUtils.fromJson(toJson(data), OssBeans::class.java)
                Timber.e("handset==" + "上传考勤图片,ossBean:" + ossBean)
                picMap.entries.forEach {
                    val key = it.key
                    val value = it.value
                    val file = FileUtils.getFileByPath(DataConstant.attPicDirPath + "/" + key)
                    // Files that are missing or under 100 bytes are deleted without being
                    // uploaded.
                    if (file.exists() && file.length() >= 100) {
                        OssUtil.upFile(this@MainActivity, value, file.absolutePath, ossBean, { putObj ->
                            file.delete()
                            Timber.e("handset==" + "上传考勤图片,成功 " + (putObj?.let { it1 -> toJson(it1) }))
                        }, {
                            Timber.e("handset==" + "oss上传异常:" + ThrowableUtils.getFullStackTrace(it))
                        })
                    } else {
                        file.delete()
                    }
                }
            }
        }, {
            Timber.e("handset==" + "上传考勤图片,网络异常")
        })
    }

    private fun startStandJob() {
        // Cancelling the previous job keeps only one hide timer alive.
        standJob?.cancel()
        standJob =
            lifecycleScope.launch(Dispatchers.Main) {
                delay(10_000)
                binding.cardView.visibility = View.GONE
                Timber.e("handset==" + "待机主界面")
            }
    }

    /**
     * Any call shows the overlay and sets the bar. Only progress 100 schedules the hide, which
     * waits 2 s, resets the bar to 0 and toasts msg, so other values leave the overlay open.
     */
    fun updateProgress(progress: Int, msg: String = "") {
        MainScope().launch {
            if (binding.progressView.root.visibility == View.GONE) {
                binding.progressView.root.visibility = View.VISIBLE
            }
            binding.progressView.progressBar.progress = progress
            binding.progressView.progressText.text =
                "$progress%"
            if (progress == 100) {
                delay(2000)
                binding.progressView.root.visibility = View.GONE
                binding.progressView.progressBar.progress = 0
                Toast.makeText(this@MainActivity, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onBackPressed() {
        // Back does not close the screen directly; it asks for confirmation first.
        showDialog()
    }

    private fun showDialog() {
        val dialog = AlertDialog.Builder(this)
        dialog.setIcon(android.R.drawable.ic_dialog_info)
        dialog.setTitle("温馨提示")
        dialog.setMessage("确定要退出吗")
        dialog.setPositiveButton("确定") { _, _ ->
            super.onBackPressed()
        }
        dialog.setNeutralButton("取消") { _, _ -> }
        dialog.create().show()
    }

    override fun onDestroy() {
        // Camera and TTS are released before super.onDestroy, and the whole app process is then
        // exited.
        cameraHelper?.release()
        TTSManager.destroy()
        super.onDestroy()
        AppUtils.exitApp()
    }
}
