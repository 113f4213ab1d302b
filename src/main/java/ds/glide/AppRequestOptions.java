package ds.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's own request options type; GlideRequestManager wraps every other options object into it.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
}
