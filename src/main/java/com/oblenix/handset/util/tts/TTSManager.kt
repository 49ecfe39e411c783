package com.oblenix.handset.util.tts

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale
import timber.log.Timber

/**
 *  @des tts语音播放
 */
object TTSManager {
    private var tts: TextToSpeech? = null
    @Volatile private var isSpeakReady = false // tts是否初始化成功
    @Volatile private var isInitDone = false // 初始化回调是否已返回, 成功或失败
    private var isSpeakNow = false // 是否正在播放中
    var speakWords = "" // 最近一次请求播报的语句
    /**
     * 初始化TTS
     */
    fun init(application: Context) {
        Timber.e("handset==tts开始初始化语音报读")
        // Initialization finishes asynchronously, so isSpeakReady stays false until ttsListener
        // receives SUCCESS, and the language is set there.
        tts = TextToSpeech(application, ttsListener)
        tts?.setSpeechRate(1.0f)
        tts?.setOnUtteranceProgressListener(ttsProgressListener)
    }

    /**
     * TTS初始化监听器
     */
    private val ttsListener = TextToSpeech.OnInitListener { status ->
        // status可能有两个值 SUCCESS或ERROR
        if (status == TextToSpeech.SUCCESS) {
            // TTS对象成功创建之后
            if (tts != null) {
                tts?.setLanguage(Locale.CHINA) // 中文
                isSpeakReady = true
            }
        }
        isInitDone = true
    }

    // 开始合成进度监听器
    private val ttsProgressListener = object : UtteranceProgressListener() {
        override fun onStart(utteranceId: String) {
            // These callbacks keep isSpeakNow in step with playback, and an error clears it as
            // well.
            isSpeakNow = true
            Timber.e("handset==" + "报读开始了")
        }

        override fun onDone(utteranceId: String) {
            Timber.e("handset==" + "报读结束了")
            isSpeakNow = false
        }

        override fun onError(utteranceId: String) {
            Timber.e("handset==" + "报读出错了")
            isSpeakNow = false
        }
    }

    /**
     * 语音播报
     */
    fun speak(words: String) {
        speakWords = words
        // This blocks the calling thread in 50 ms steps until the init listener has reported, so
        // it must not run on the main thread; after an ERROR nothing is spoken.
        while (!isInitDone) { //等待tts初始化完毕
            Thread.sleep(50)
        }
        if (!isSpeakReady) return
        Timber.e("handset==刷卡流程-----语音播报  soundSpeed = 3")
        tts?.setSpeechRate(1.0f)
        val map = HashMap<String, String>()
        map[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "UTTERANCE_ID"
        // QUEUE_FLUSH drops anything still playing or queued, so the newest request always wins.
        // Every utterance shares one ID.
        tts?.speak(words, TextToSpeech.QUEUE_FLUSH, map)
    }

    /**
     * 调用shutdown()方法来关闭语音引擎，并释放所有资源
     */
    fun destroy() {
        tts?.stop()
        tts?.shutdown()
        Timber.e("handset==" + "tts结束语音报读")
    }
}
