/*
 * Contract for storing a subtitle's bytes together with its url, language and download id.
 */
package app.subtitle

interface SubtitleDownloader {

    suspend fun download(url: String, language: String, subtitle: ByteArray, downloadId: String)

}
