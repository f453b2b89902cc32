package com.ralvovia.player

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import com.google.gson.Gson

import com.ralvovia.player.data.DefaultContent
import com.ralvovia.player.data.MediaDownloader
import com.ralvovia.player.data.NoorApi
import com.ralvovia.player.data.PlayerData
import com.ralvovia.player.data.PlaylistItem
import com.ralvovia.player.data.ScreenLogger
import com.ralvovia.player.data.VisualCampaign
import com.ralvovia.player.databinding.ActivityPlayerBinding

import java.io.File
import java.net.URL
import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The player: fetches the screen's data, caches its media and plays its playlist in a loop, each
 * item in its own view: video in playerView, image in imageView, web page in the WebView.
 */
class NativePlayerActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "NativePlayer"
        private const val RETRY_MS = 30_000L
        private const val MINUTE_MS = 60_000L
    }

    val handler = Handler(Looper.getMainLooper())
    lateinit var binding: ActivityPlayerBinding
    lateinit var playerView: PlayerView
    lateinit var imageView: ImageView
    /** The image of an overlay campaign, over the playing content. */
    lateinit var campaignImage: ImageView
    lateinit var downloadBadge: TextView
    lateinit var messageText: TextView
    val webViewContainer: FrameLayout get() = binding.webViewContainer
    lateinit var screenLogger: ScreenLogger
    lateinit var screenCode: String
    lateinit var deviceId: String
    /** Plays still owed of the current video; VideoPlayerListener counts it down. */
    var repeatLeft = 0

    private lateinit var downloader: MediaDownloader
    private var data: PlayerData? = null
    private var playlist: List<PlaylistItem> = emptyList()
    /** The content's volume, the screen's volume / 100; muted while an overlay or the adhan plays. */
    private var volume = 1f
    /** The minute (of the epoch) at which each overlay, and the adhan, last started. */
    private val startedAt = mutableMapOf<String, Long>()
    private var prayerTimes: Map<String, String>? = null
    /** The day (year * 1000 + day of the year) whose prayer times are held. */
    private var prayerDay = -1
    private var index = -1
    /** The item playing: of the playlist, or of a fullscreen campaign. */
    private var current: PlaylistItem? = null
    /** The media of a fullscreen campaign still to show before the playlist goes on. */
    private val queued = ArrayDeque<PlaylistItem>()
    /** How many times the playlist has started from its first item. */
    private var pass = 0
    /** The pass and the time (ms) at which each campaign was last shown. */
    private val campaignShown = mutableMapOf<String, Pair<Int, Long>>()
    private var campaignStep: Runnable? = null
    private var videoPlayer: ExoPlayer? = null
    private var audioPlayer: ExoPlayer? = null
    private val advance = Runnable { advanceToNext() }
    private val reload = Runnable { loadData() }
    private lateinit var watchdog: NetworkWatchdog
    /** The sync_start_at of the last synchronised start, so that a repeated command restarts once. */
    private var syncedAt: String? = null
    private val restart = Runnable { index = -1; advanceToNext() }
    private val heartbeat: Runnable = Runnable {
        lifecycleScope.launch { onHeartbeat(withContext(Dispatchers.IO) { sendHeartbeatOnce() }) }
        handler.postDelayed(heartbeat, MINUTE_MS)
    }
    private val scheduleTick: Runnable = Runnable {
        checkSchedule(Calendar.getInstance())
        handler.postDelayed(scheduleTick, MINUTE_MS - System.currentTimeMillis() % MINUTE_MS)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        screenCode = getSharedPreferences("noor_player", Context.MODE_PRIVATE).getString("screen_code", "") ?: ""
        deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        screenLogger = ScreenLogger(this, screenCode, deviceId)
        downloader = MediaDownloader(this)

        // The media views go under the WebView's container, an overlay campaign's image over it, the
        // message and the badge under the offline overlay.
        playerView = PlayerView(this).apply { useController = false; visibility = View.GONE }
        imageView = ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER; visibility = View.GONE }
        campaignImage = ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER; visibility = View.GONE }
        messageText = TextView(this).apply {
            gravity = Gravity.CENTER; textSize = 28f; setTextColor(Color.WHITE); visibility = View.GONE
        }
        downloadBadge = TextView(this).apply {
            setBackgroundColor(0xB3000000.toInt()); setTextColor(Color.WHITE); setPadding(24, 12, 24, 12)
            visibility = View.GONE
        }
        val root = binding.root
        root.addView(playerView, 0, fullSize())
        root.addView(imageView, 1, fullSize())
        val top = root.indexOfChild(binding.offlineOverlay)
        root.addView(messageText, top, fullSize())
        root.addView(downloadBadge, top + 1, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END
        ).apply { setMargins(24, 24, 24, 24) })
        root.addView(campaignImage, root.indexOfChild(webViewContainer) + 1)

        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.webChromeClient = JsConsoleWebChromeClient()
        binding.webView.webViewClient = WebViewClient()

        screenLogger.start()
        PlayerKeepAliveService.start(this)
        watchdog = NetworkWatchdog(this, object : NetworkWatchdog.NetworkStateListener {
            override fun onNetworkLost() {
                screenLogger.warn("network_lost", "انقطع الاتصال بالإنترنت")
                binding.offlineText.setText(R.string.offline_message)
                binding.offlineOverlay.visibility = View.VISIBLE
            }

            override fun onRecoveryAttempt(attemptNumber: Int, action: String) {
                binding.offlineText.text = getString(R.string.offline_retry, attemptNumber, action)
            }

            override fun onNetworkRestored() {
                screenLogger.info("network_restored", "عاد الاتصال بالإنترنت")
                binding.offlineOverlay.visibility = View.GONE
                loadData()
            }
        })
        watchdog.start()
        loadData()
        handler.post(heartbeat)
        handler.post(scheduleTick)
    }

    /** The remote's MENU key opens the settings. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_MENU) return super.onKeyDown(keyCode, event)
        startActivity(Intent(this, SettingsActivity::class.java))
        return true
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        watchdog.stop()
        screenLogger.stop()
        if (isFinishing) PlayerKeepAliveService.stop(this)
        releaseVideo()
        stopOverlay()
        binding.webView.destroy()
        super.onDestroy()
    }

    /** Acts on a heartbeat's answer: back to Register when the code is gone or taken, reload, or a synchronised start. */
    private fun onHeartbeat(result: NoorApi.HeartbeatResult) {
        if (result.code != NoorApi.HEARTBEAT_OK) {
            screenLogger.warn("heartbeat", "رد النبض: ${result.code}", mapOf("code" to result.code, "sync_start_at" to result.syncStartAt))
        }
        when (result.code) {
            NoorApi.HEARTBEAT_DELETED, NoorApi.HEARTBEAT_CONFLICT -> {
                getSharedPreferences("noor_player", Context.MODE_PRIVATE).edit().remove("screen_code").apply()
                startActivity(Intent(this, RegisterActivity::class.java))
                finish()
            }
            NoorApi.HEARTBEAT_FORCE_REFRESH -> loadData()
            NoorApi.HEARTBEAT_SYNC_PLAY -> if (result.syncStartAt != syncedAt) {
                syncedAt = result.syncStartAt
                val startAt = Gson().fromJson("\"${result.syncStartAt}\"", Date::class.java).time
                handler.removeCallbacks(restart)
                handler.postDelayed(restart, (startAt - System.currentTimeMillis()).coerceAtLeast(0))
            }
        }
    }

    private fun fullSize() = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    /** Fetches the player data off the main thread, plays it, then caches its media; on failure tries again later. */
    private fun loadData() {
        handler.removeCallbacks(reload)
        lifecycleScope.launch {
            val data = withContext(Dispatchers.IO) { NoorApi.fetchPlayerData(screenCode) }
            if (data == null) {
                if (playlist.isEmpty()) showMessage("تعذر تحميل المحتوى، ستتم إعادة المحاولة")
                handler.postDelayed(reload, RETRY_MS)
                return@launch
            }
            play(data)
            fetchPrayerTimes(data, Calendar.getInstance())
            val playlistUrls = data.playlist.mapNotNull { it.media_url }.toSet()
            val manifest = data.media_manifest.sortedWith(PlaylistOrderComparator(playlistUrls))
            withContext(Dispatchers.IO) {
                downloader.downloadAll(manifest, DownloadProgressCallback(this@NativePlayerActivity))
                downloader.cleanupOldFiles(data.media_manifest)
            }
        }
    }

    /** Starts the playlist from its first item in position order; an empty one shows default_content. */
    private fun play(data: PlayerData) {
        this.data = data
        volume = data.screen.volume / 100f
        playlist = data.playlist.sortedBy { it.position }
        index = -1
        queued.clear()
        if (playlist.isEmpty()) {
            val content = data.default_content ?: DefaultContent()
            if (content.mode == "message" || content.media_url == null) return showMessage(content.message.orEmpty())
            playlist = listOf(PlaylistItem("default", 0, 30, 1, 100, null, content.media_name, content.media_type, content.media_url))
        }
        advanceToNext()
    }

    private fun showMessage(text: String) {
        handler.removeCallbacks(advance)
        releaseVideo()
        messageText.text = text
        show(messageText)
    }

    private fun show(view: View) {
        for (v in listOf(playerView, imageView, webViewContainer, messageText)) {
            v.visibility = if (v === view) View.VISIBLE else View.GONE
        }
    }

    /**
     * Plays the next item of the playlist, the first again after the last; an item that can't play is
     * skipped. A due campaign comes first, and a fullscreen one's media play before the next item.
     */
    fun advanceToNext() {
        handler.removeCallbacks(advance)
        releaseVideo()
        if (playlist.isEmpty()) return
        if (queued.isEmpty()) showDueCampaign(Calendar.getInstance())
        val fromCampaign = queued.isNotEmpty()
        val item = queued.removeFirstOrNull() ?: run {
            index = (index + 1) % playlist.size
            if (index == 0) pass++
            playlist[index]
        }
        current = item
        val url = item.media_url ?: return skip(item)
        val local = downloader.getLocalFile(url)
        Log.i(TAG, "Playing ${if (fromCampaign) "campaign" else "${index + 1}/${playlist.size}"}: ${item.media_name} (${item.media_type})")
        screenLogger.updateState("playing", item.media_name, item.media_type, item.media_id)
        when (item.media_type) {
            "video" -> {
                playVideo(item, url, local)
                if (fromCampaign) handler.postDelayed(advance, item.duration_seconds * 1000L)
            }
            "image" -> lifecycleScope.launch {
                val bitmap = loadBitmap(url)
                if (current !== item) return@launch
                if (bitmap == null) return@launch skip(item)
                imageView.setImageBitmap(bitmap)
                show(imageView)
                handler.postDelayed(advance, item.duration_seconds * 1000L)
            }
            "web" -> {
                binding.webView.setInitialScale(item.web_zoom)
                binding.webView.loadUrl(local?.let { Uri.fromFile(it).toString() } ?: url)
                show(webViewContainer)
                handler.postDelayed(advance, item.duration_seconds * 1000L)
            }
            else -> skip(item)
        }
    }

    /** Decodes an image off the main thread, from the cache where it is there; null when it can't. */
    private suspend fun loadBitmap(url: String): Bitmap? = withContext(Dispatchers.IO) {
        try {
            val local = downloader.getLocalFile(url)
            if (local != null) BitmapFactory.decodeFile(local.path) else URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) { null }
    }

    /**
     * Shows the due campaign of the highest priority: a fullscreen one's media are queued to play in
     * place of the playlist, an overlay one's images show over the content. Its pass is the one of
     * the item that comes next.
     */
    private fun showDueCampaign(now: Calendar) {
        val nextPass = if ((index + 1) % playlist.size == 0) pass + 1 else pass
        val campaign = data?.visual_campaigns.orEmpty().sortedWith(CampaignPriorityComparator())
            .firstOrNull { c -> campaignShown[c.id].let { c.isDue(now, it?.second, it?.first == nextPass) } } ?: return
        campaignShown[campaign.id] = nextPass to now.timeInMillis
        Log.i(TAG, "Campaign: ${campaign.name} (${campaign.display_type})")
        if (campaign.display_type == "overlay") return showOverlayCampaign(campaign, 0)
        // A campaign's video loops until its item_duration is over.
        campaign.media.mapTo(queued) { PlaylistItem(it.id, 0, campaign.item_duration, Int.MAX_VALUE, 100, it.id, it.name, it.type, it.url) }
    }

    /** Shows the overlay campaign's i-th image and the next after item_duration seconds; hides it after the last. */
    private fun showOverlayCampaign(campaign: VisualCampaign, i: Int) {
        campaignStep?.let { handler.removeCallbacks(it) }
        val media = campaign.media.filter { it.type == "image" }.getOrNull(i) ?: return run { campaignImage.visibility = View.GONE }
        val share = when (campaign.overlay_size) { "small" -> 6; "medium" -> 4; else -> 3 }
        campaignImage.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            resources.displayMetrics.heightPixels / share, if (campaign.overlay_position == "top") Gravity.TOP else Gravity.BOTTOM)
        lifecycleScope.launch {
            val bitmap = loadBitmap(media.url) ?: return@launch
            campaignImage.setImageBitmap(bitmap)
            campaignImage.visibility = View.VISIBLE
        }
        campaignStep = Runnable { showOverlayCampaign(campaign, i + 1) }.also { handler.postDelayed(it, campaign.item_duration * 1000L) }
    }

    private fun skip(item: PlaylistItem) {
        Log.w(TAG, "Skipping ${item.media_name}: no playable ${item.media_type} at ${item.media_url}")
        handler.post(advance)
    }

    /** Plays a video repeat_count times; VideoPlayerListener reveals playerView at its first frame and moves on. */
    private fun playVideo(item: PlaylistItem, url: String, local: File?) {
        messageText.visibility = View.GONE
        repeatLeft = item.repeat_count
        val player = ExoPlayer.Builder(this).build()
        videoPlayer = player
        playerView.player = player
        player.addListener(VideoPlayerListener(this, item, url, local, player))
        player.volume = if (audioPlayer != null) 0f else volume
        player.setMediaItem(MediaItem.fromUri(local?.let { Uri.fromFile(it) } ?: Uri.parse(url)))
        player.prepare()
        player.play()
    }

    private fun releaseVideo() {
        videoPlayer?.release()
        videoPlayer = null
        playerView.player = null
    }

    /** Plays an audio file, from the cache where it is there, in its own player; onDone runs when it ends or fails. */
    fun playAudioFile(url: String, volume: Float, onDone: () -> Unit) {
        Log.i(TAG, "Playing audio: $url")
        audioPlayer?.release()
        val player = ExoPlayer.Builder(this).build()
        audioPlayer = player
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_ENDED) handler.post(onDone)
            }

            override fun onPlayerError(error: PlaybackException) {
                Log.w(TAG, "Audio failed: $url | ${error.message}")
                handler.post(onDone)
            }
        })
        player.volume = volume
        player.setMediaItem(MediaItem.fromUri(downloader.getLocalFile(url)?.let { Uri.fromFile(it) } ?: Uri.parse(url)))
        player.prepare()
        player.play()
    }

    /** Ends the audio overlay, releases its player and gives the content its volume back. */
    fun stopOverlay() {
        audioPlayer?.release()
        audioPlayer = null
        videoPlayer?.volume = volume
    }

    /**
     * Runs once a minute: fetches the prayer times again on a new day, then starts the adhan when a
     * prayer is due, else the first audio overlay due, unless one of them is still playing.
     */
    internal fun checkSchedule(now: Calendar) {
        val data = data ?: return
        val settings = data.prayer_settings
        if (settings != null && dayOf(now) != prayerDay) fetchPrayerTimes(data, now)
        if (audioPlayer != null) return
        val minute = now.timeInMillis / MINUTE_MS
        if (settings != null && startedAt["adhan"] != minute && settings.isAdhanDue(data.screen.id, now, prayerTimes)) {
            startedAt["adhan"] = minute
            Log.i(TAG, "Playing the adhan")
            return playInTurn(listOf(settings.adhan_url!!), settings.adhan_volume / 100f) { stopOverlay() }
        }
        val overlay = data.audio_overlays.firstOrNull { startedAt[it.id] != minute && it.isDue(now, prayerTimes) } ?: return
        startedAt[overlay.id] = minute
        screenLogger.info("audio_overlay", "تشغيل إعلان: ${overlay.name}", mapOf("overlay_id" to overlay.id))
        playInTurn(listOfNotNull(overlay.pre_jingle_url?.takeIf { it.isNotBlank() }) + overlay.media_urls, volume,
            AnnouncementAudioAction(overlay, this, volume))
    }

    /** Mutes the content and plays urls one after another at vol, then runs then. */
    private fun playInTurn(urls: List<String>, vol: Float, then: () -> Unit) {
        videoPlayer?.volume = 0f
        if (urls.isEmpty()) return then()
        playAudioFile(urls.first(), vol) { playInTurn(urls.drop(1), vol, then) }
    }

    private fun dayOf(now: Calendar) = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR)

    /** Fetches the day's prayer times for the city of prayer_settings, else of the screen's branch, off the main thread. */
    private fun fetchPrayerTimes(data: PlayerData, now: Calendar) {
        val settings = data.prayer_settings ?: return
        val city = settings.city ?: data.screen.branch_city ?: return
        val country = settings.country ?: data.screen.branch_country ?: return
        lifecycleScope.launch {
            val times = withContext(Dispatchers.IO) { NoorApi.fetchPrayerTimes(city, country, settings.method) } ?: return@launch
            Log.i(TAG, "Prayer times for $city: $times")
            prayerTimes = times
            prayerDay = dayOf(now)
        }
    }
}
