/*
 * Tests the media cache against a stub server addressed by full URLs, so the app's server settings
 * are not used. It checks the progress reports of a batch download and the count of files that
 * were actually cached. It also checks serving from the cache once the server is gone, that an
 * empty local file does not count, and that cleanup deletes media not in the list it is given.
 */
package com.ralvovia.player.data

import com.ralvovia.player.appContext
import com.ralvovia.player.stub.PlayerApiStub
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaDownloaderTest {
    private val stub = PlayerApiStub()
    private val png = "${stub.url}/media/sample.png"
    private val mp4 = "${stub.url}/media/sample.mp4"
    private val missing = "${stub.url}/media/missing.png"

    @After fun tearDown() = stub.close()

    private fun downloadAll(downloader: MediaDownloader, vararg urls: String): Pair<Int, List<String>> {
        // Synchronized so that the callback can add reports from other threads.
        val reports = Collections.synchronizedList(mutableListOf<String>())
        // Each URL serves as both the id and the URL, and the callback's values are joined into
        // one report string.
        val cached = downloader.downloadAll(urls.map { MediaFile(it, it, "image", it.substringAfterLast('/')) }) { done, total, name ->
            reports.add("$done/$total $name")
        }
        return cached to reports
    }

    @Test fun downloadsReportProgressInOrderAndCountOnlyWhatIsCached() {
        val downloader = MediaDownloader(appContext)
        val (cached, reports) = downloadAll(downloader, png, missing)
        assertEquals(1, cached)
        // Progress counts every file, including the one that failed: 1/2 and then 2/2, although
        // only one file is cached.
        assertEquals(listOf("1/2", "2/2"), reports.map { it.substringBefore(' ') })
        assertNotNull(downloader.getLocalFile(png))
        assertNull(downloader.getLocalFile(missing))
    }

    @Test fun cachedFilesAreServedWithoutTheServer() {
        val downloader = MediaDownloader(appContext)
        assertTrue(downloader.download(png))
        stub.close()
        // The server is closed, but the cached PNG still reports success.
        assertTrue(downloader.download(png))
        // A cached file gives two reports, with cached and then done as the third value.
        assertEquals(1 to listOf("1/1 cached", "1/1 done"), downloadAll(downloader, png))
        // A file that was never cached fails once the server is gone.
        assertFalse(downloader.download(mp4))
    }

    @Test fun anEmptyFileIsNotCachedAndCleanupKeepsOnlyTheManifest() {
        val downloader = MediaDownloader(appContext)
        // A zero-byte file at the cache path does not count as cached, and download() then fetches
        // the file again.
        downloader.getLocalPath(png).writeBytes(ByteArray(0))
        assertNull(downloader.getLocalFile(png))
        assertTrue(downloader.download(png))
        assertTrue(downloader.download(mp4))
        // The local path keeps the media file's extension.
        assertTrue(downloader.getLocalPath(mp4).name.endsWith(".mp4"))
        downloader.cleanupOldFiles(listOf(MediaFile("m", png, "image", "png")))
        assertNotNull(downloader.getLocalFile(png))
        assertNull(downloader.getLocalFile(mp4))
    }
}
