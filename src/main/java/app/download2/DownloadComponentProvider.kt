package app.download2

import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService

/**
 * Should be implemented by application context
 */
interface DownloadComponentProvider {
    /**
     * Called by DownloadServiceInjector with the service that needs its dependencies.
     */
    fun injectDownloadService(downloadService: NorvatorDownloadService)
}
