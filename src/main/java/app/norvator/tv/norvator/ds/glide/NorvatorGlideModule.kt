/*
 * Configures Glide so its HTTP image loads go through the injected OkHttp client. The client is
 * injected in the constructor, so it is set before Glide calls registerComponents. That method
 * swaps the default GlideUrl-to-stream loader for one backed by the client, while applyOptions
 * keeps Glide's default builder settings.
 */
package app.norvator.tv.norvator.ds.glide

import android.content.Context
import app.norvator.tv.norvator.ExApplication
import com.bumptech.glide.Registry
import okhttp3.OkHttpClient
import java.io.InputStream
import javax.inject.Inject

class NorvatorGlideModule : com.bumptech.glide.module.AppGlideModule() {
    @Inject
    lateinit var okHttpClient: OkHttpClient

    override fun applyOptions(context: Context, builder: com.bumptech.glide.GlideBuilder) {
    }

    init {
        ExApplication.Companion.appComponent().inject(this)
    }

    // Loads image URLs through the injected HTTP client
    override fun registerComponents(context: Context, glide: com.bumptech.glide.Glide, registry: Registry) {
        registry.replace(
            com.bumptech.glide.load.model.GlideUrl::class.java,
            InputStream::class.java,
            com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(okHttpClient)
        )
    }
}
