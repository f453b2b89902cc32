/*
 * Keeps a local cache of remote media in an app-private folder, naming each file after the MD5 of
 * its URL. `download` fetches one URL with a retry, writing to a `.tmp` file first and then
 * renaming it. `downloadAll` skips files already cached and downloads the rest, at most six at a
 * time, while reporting progress. `getLocalFile`, `getCacheSize` and `cleanupOldFiles` read and
 * trim the same folder through the `urlToFilename` mapping.
 */
package com.ralvovia.player.data

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Semaphore
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class MediaDownloader(private val context: Context) {

    companion object {
        private const val TAG = "MediaDownloader"
        private const val MEDIA_DIR = "noor_media"
        private const val MAX_RETRIES = 2
        private const val MAX_CONCURRENT = 6
    }

    /**
     * The read timeout limits how long a single socket read may stall, not the whole download.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(90, TimeUnit.SECONDS)
        .build()

    /**
     * The folder is created on first access, so every method that touches `mediaDir` also creates
     * it.
     */
    private val mediaDir: File by lazy {
        File(context.filesDir, MEDIA_DIR).also { it.mkdirs() }
    }

    /**
     * A zero-length file counts as not cached, just as in `download` and `downloadAll`.
     */
    fun getLocalFile(url: String): File? {
        val file = File(mediaDir, urlToFilename(url))
        return if (file.exists() && file.length() > 0) file else null
    }

    /**
     * Returns the path whether or not the file exists yet.
     */
    fun getLocalPath(url: String): File {
        return File(mediaDir, urlToFilename(url))
    }

    /**
     * Download a single file with retry.
     * @return true if downloaded successfully
     */
    fun download(url: String): Boolean {
        val outFile = File(mediaDir, urlToFilename(url))
        if (outFile.exists() && outFile.length() > 0) return true

        // `MAX_RETRIES` is 2, so there are two attempts in all, with a 2 s pause between them.
        for (attempt in 1..MAX_RETRIES) {
            var response: Response? = null
            try {
                Log.d(TAG, "Downloading (attempt $attempt): ${url.take(80)}...")

                val request = Request.Builder().url(url).build()
                response = client.newCall(request).execute()

                // A non-2xx response is closed before retrying, and on the last attempt it ends
                // with false.
                if (!response.isSuccessful) {
                    Log.w(TAG, "Download failed (${response.code}): ${url.take(80)}")
                    response.close()
                    if (attempt < MAX_RETRIES) {
                        Thread.sleep(2000)
                        continue
                    }
                    return false
                }

                // A null body skips this block, closes the response and goes on to the next
                // attempt without sleeping.
                response.body?.let { body ->
                    val tmpFile = File(mediaDir, "${outFile.name}.tmp")
                    FileOutputStream(tmpFile).use { out ->
                        body.byteStream().use { inp -> inp.copyTo(out, bufferSize = 65536) }
                    }
                    response.close()
                    // Only a finished copy gets the final name, so a partial file never passes the
                    // length check in `getLocalFile`.
                    tmpFile.renameTo(outFile)
                    Log.d(TAG, "Downloaded: ${outFile.name} (${outFile.length() / 1024}KB)")
                    return true
                }

                response.close()

            } catch (e: Exception) {
                response?.close()
                Log.e(TAG, "Download error (attempt $attempt): ${url.take(80)}", e)
                if (attempt < MAX_RETRIES) {
                    Thread.sleep(2000)
                }
            }
        }
        return false
    }

    /**
     * Download all files in the manifest concurrently with progress callback.
     * @param manifest list of media files to download
     * @param onProgress callback(downloaded, total, currentFileName)
     * @return number of successfully cached files
     */
    fun downloadAll(
        manifest: List<MediaFile>,
        onProgress: (Int, Int, String) -> Unit
    ): Int {
        val total = manifest.size
        val progress = AtomicInteger(0)
        val cached = AtomicInteger(0)

        val pending = manifest.filter { getLocalFile(it.url) == null }
        val alreadyCached = total - pending.size

        // For example, 10 entries with 4 on disk start both counters at 4 and report (4, 10,
        // "cached").
        if (alreadyCached > 0) {
            Log.d(TAG, "$alreadyCached files already cached, ${pending.size} to download")
            progress.set(alreadyCached)
            cached.set(alreadyCached)
            onProgress(alreadyCached, total, "cached")
        }

        if (pending.isEmpty()) {
            onProgress(total, total, "done")
            return total
        }

        // One coroutine is launched per file, but the semaphore lets only `MAX_CONCURRENT` of them
        // download at once.
        val semaphore = Semaphore(MAX_CONCURRENT)

        // This blocks the calling thread until every job has joined, so it must not be called from
        // the main thread.
        runBlocking(Dispatchers.IO) {
            pending.map { file ->
                launch {
                    semaphore.acquire()
                    try {
                        val success = download(file.url)
                        if (success) cached.incrementAndGet()
                        // Counts failures too, so the last callback reaches total; onProgress runs
                        // on IO threads, one at a time, so that its reports arrive in order.
                        synchronized(progress) { onProgress(progress.incrementAndGet(), total, file.name) }
                    } finally {
                        semaphore.release()
                    }
                }
            }.forEach { it.join() }
        }

        // The result includes files that were already cached, so it can equal `total` even when
        // nothing was downloaded.
        return cached.get()
    }

    fun getCacheSize(): Long {
        // Leftover `.tmp` files are counted as well; if the folder cannot be listed, the size is
        // 0.
        return mediaDir.listFiles()?.sumOf { it.length() } ?: 0
    }

    /**
     * `.tmp` files are kept, so a copy still being written by `download` is not deleted.
     */
    fun cleanupOldFiles(currentManifest: List<MediaFile>) {
        val validFilenames = currentManifest.map { urlToFilename(it.url) }.toSet()
        mediaDir.listFiles()?.forEach { file ->
            if (file.name !in validFilenames && !file.name.endsWith(".tmp")) {
                Log.d(TAG, "Removing old cached file: ${file.name}")
                file.delete()
            }
        }
    }

    private fun urlToFilename(url: String): String {
        val hash = MessageDigest.getInstance("MD5")
            .digest(url.toByteArray())
            .joinToString("") { "%02x".format(it) }
        val ext = url.substringAfterLast('.', "")
            .substringBefore('?')
            .take(5)
            .lowercase()
        // Only use a real extension; a dot in the host or path would otherwise leak '/' into the filename
        return if (ext.isNotEmpty() && ext.all { it.isLetterOrDigit() }) "$hash.$ext" else hash
    }
}
