/*
 * Builds the base Glide drawable request that the ImageView loaders start from. Animation and
 * transformation are turned off, and any URL containing "dynurl" also gets a time-based signature.
 */
package ds.glide

import android.graphics.drawable.Drawable
import cachekey.TimeSignature
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

class GlideImages {

    companion object {

        fun buildRequest(glideRequests: GlideRequestManager, imageUrl: String?): GlideRequestBuilder<Drawable> {
            var builder = glideRequests.load(imageUrl).dontAnimate().dontTransform()

            // The signature value is the current time divided by 300,000 ms, using whole-number
            // division. For example, every call between 900,000 and 1,199,999 ms passes 3.
            if (imageUrl?.contains("dynurl") == true) {
                // for dynamic urls add a signature that changes every 5 minutes, so the cached image gets refreshed
                builder = builder.signature(
                    TimeSignature(
                        System.currentTimeMillis() / TimeUnit.MINUTES.toMillis(5)
                    )
                )
            }
            return builder
        }

        /**
         * Marked static so Java code can call it. It only swaps the argument order and calls
         * buildRequest.
         */
        @JvmStatic
        fun load(imageUrl: String?, glideRequests: GlideRequestManager): GlideRequestBuilder<Drawable> {
            return buildRequest(glideRequests, imageUrl)
        }

    }
}
