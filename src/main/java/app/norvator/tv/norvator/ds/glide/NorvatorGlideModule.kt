package app.norvator.tv.norvator.ds.glide

import android.content.Context
import app.norvator.tv.norvator.ExApplication
import com.bumptech.glide.Registry
import j.y
import java.io.InputStream
import javax.inject.Inject

class NorvatorGlideModule : com.bumptech.glide.o.a() {
    @Inject
    lateinit var okHttpClient: y

    override fun b(context: Context, builder: com.bumptech.glide.d_2) {
    }

    /**
     * Injection runs at construction so okHttpClient is set before a() reads it; reading a
     * lateinit earlier throws.
     */
    init {
        ExApplication.Companion.appComponent().inject(this)
    }

    // Loads image URLs through the injected HTTP client
    override fun a(context: Context, glide: com.bumptech.glide.c_2, registry: Registry) {
        registry.r(
            com.bumptech.glide.load.o.g_2::class.java,
            InputStream::class.java,
            com.bumptech.glide.integration.okhttp3.c_2.a(okHttpClient)
        )
    }
}
