/*
 * Passes a download service to the application context for injection.
 */
package app.download2

import android.content.Context
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService

/**
 * Helper to inject dependencies into DTG NorvatorDownloadService
 */

object DownloadServiceInjector {
    fun injectDownloadService(applicationContext: Context, downloadService: NorvatorDownloadService) {
        // Any other context type throws here rather than leaving the service without its
        // dependencies.
        if (applicationContext !is DownloadComponentProvider) {
            throw IllegalStateException("Provide the application context which implements DownloadToGoComponentProvider")
        }

        applicationContext.injectDownloadService(downloadService)
    }
}
