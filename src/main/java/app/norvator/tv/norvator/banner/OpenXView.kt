/*
 * Shows ads in a WebView. load asks the data provider's API for an ad id for an ad type. It then
 * zips user info with the product list, and for each pair it both starts a chain of banner
 * requests and renders an HTML page whose scripts call the ad server's ajs.php. Small banners get
 * a jQuery/Owl Carousel page built from hidden copies of the ad script, and other types get a
 * single-script page. Page JavaScript reports document.MAX_used back through the "android"
 * interface into mData, which onPageFinished checks to choose onSuccess or onError. Detaching ends
 * the pending id request and disposes every subscription.
 */
package app.norvator.tv.norvator.banner

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.util.AttributeSet
import android.util.Log
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.model.OverviewBanner
import app.norvator.tv.norvator.model.Product
import app.norvator.tv.norvator.model.UserInfo
import app.norvator.tv.norvator.model.getBannerIdsParam
import app.norvator.tv.norvator.utils.formatting.toCssPixels
import app.norvator.tv.norvator.utils.formatting.toFlagsParam
import app.norvator.tv.norvator.utils.formatting.toProductsParam
import app.norvator.tv.norvator.utils.server.banners.requestBanner
import app.norvator.tv.norvator.webpage.WebPageActivity
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import nl.wellaria.vlaanderen.R

class OpenXView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : WebView(context, attrs, defStyle) {

    /**
     * mAdType and mOptionalData together form the key loadAd compares to skip reloading the same
     * ad.
     */
    var mAdType: AdType? = null
    var mCallback: AdViewCallback? = null
    var mOptionalData: String? = null
    /**
     * Set only when loadAd's takeUntil Maybe is subscribed, so each loadAd replaces it;
     * onDetachedFromWindow completes it to cut off the pending ad id request.
     */
    var onEndEmitter: MaybeEmitter<Any>? = null
    /**
     * By default, [dp] is set to the global data provider, but it can be changed through its setter.
     */
    var dp: DataProvider = ExApplication.dataProvider()
    /**
     * Collects every string the page passes to onData; loadAdHtml clears it before each new page.
     */
    var mData: String = ""
    /**
     * bannerCounter counts responses in the current banner chain, and bannersList holds them in
     * arrival order; resetAndRequest clears both.
     */
    private var bannerCounter: Int = 0
    private val bannersList: MutableList<OverviewBanner> = ArrayList()
    private val compositeDisposable = CompositeDisposable()


    /**
     * Same result as Kotlin's ==: two nulls are equal, and a null is never equal to a non-null.
     */
    private fun String?.equalsNullable(other: String?): Boolean {
        return if ((this == null) && (other == null)) {
            true
        } else if ((this != null) && (other != null)) {
            this == other
        } else {
            false
        }
    }

    /**
     * Requests one banner at a time, feeding each response's context and the ids collected so far
     * into the next request until maxBanners responses arrived. If any request fails, ErrorLogger
     * only logs it, so the chain stops and onBannersLoaded is not called.
     */
    private fun requestBanners(
        zoneId: String,
        userInfo: UserInfo,
        products: List<Product>,
        adType: AdType,
        bannerContext: String?,
        joinedBannerIds: String?
    ) {
        compositeDisposable.add(
            dp.getApi()
                .requestBanner(
                    zoneId,
                    adType.source,
                    userInfo.flags.toFlagsParam(),
                    products.toProductsParam(),
                    joinedBannerIds,
                    bannerContext
                )
                .subscribe({ banner ->
                    bannerCounter++
                    bannersList.add(banner)
                    val serverParams = dp.serverParams()

                    val maxBanners = serverParams.maxBanners()

                    // Example with maxBanners 3: responses one and two each start another request,
                    // and the third stops the chain.
                    if (bannerCounter < maxBanners) {
                        requestBanners(
                            zoneId,
                            userInfo,
                            products,
                            adType,
                            banner.context,
                            bannersList.getBannerIdsParam()
                        )
                    }

                    // Fires once per chain, on the response that brings the count to maxBanners.
                    // With maxBanners of zero or less the first response never matches, so the
                    // callback does not fire.
                    if (bannerCounter == maxBanners) {
                        mCallback?.onBannersLoaded(bannersList)
                    }
                }, ErrorLogger)
        )
    }

    private fun buildCarouselHtml(
        ctx: Context,
        zoneId: String?,
        source: String?,
        optionalData0: String?,
        userInfo: UserInfo,
        userProducts: List<Product>,
        isSmallBanner: Boolean,
        shouldCenter: Boolean
    ): String {

        // A non-empty value gets a leading underscore so it can be glued onto the source
        // parameter: source "home" and "x" give "&amp;source=home_x". Null or empty values pass
        // through unchanged.
        val optionalData = if (optionalData0.isNullOrEmpty()) {
            optionalData0
        } else {
            "_$optionalData0"
        }

        val userData = userInfo.flags.toFlagsParam()
        val products = userProducts.toProductsParam()


        if (!isSmallBanner) {
            return buildPageHtml(zoneId, source, optionalData, userData, products)
        }

        val resources = ctx.resources
        val orientation = resources.configuration.orientation
        // True when the configuration is landscape; padding and item counts below follow this
        // value.
        val isPortraitMode = orientation == Configuration.ORIENTATION_LANDSCAPE

        // Screen width minus the margin dimension twice and the small-banner padding dimension
        // four times. For example, width 1080 with margin 16 and padding 8 gives 1080 − (32 + 16 +
        // 16) = 1016.
        fun getAvailableBannerWidth(ctx: Context): Int {

            val windowManager = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            return size.x -
                    (
                            ctx.resources.getDimension(R.dimen.default_content_margin_with_banners)
                                .toInt() * 2 +
                            ctx.resources.getDimension(R.dimen.default_content_padding_small_banner)
                                .toInt() * 2 +
                            ctx.resources.getDimension(R.dimen.default_content_padding_small_banner)
                                .toInt() * 2)

        }

        val availableBannerWidth = getAvailableBannerWidth(ctx)
        // stagePadding in the template uses this only when shouldCenter is true. With 1016
        // available, that is 254 in landscape and 0 otherwise.
        val padding = if (shouldCenter) {
            if (isPortraitMode) {
                availableBannerWidth / 4
            } else {
                0
            }
        } else {
            availableBannerWidth / 4
        }
        val responsiveMultiplier = if (!shouldCenter && isPortraitMode) {
            2
        } else {
            1
        }
        // Centered carousels show 1 item. Uncentered ones show 2, or 4 when isPortraitMode is
        // true.
        val numItems = 1 * (if (shouldCenter) {
            1
        } else {
            2
        }) * (responsiveMultiplier)
        // createSlider rebuilds the carousel from the banners rendered in the hidden .temp div,
        // cloning them three times. It runs on document ready and again on every window resize.
        var userPartString = """<!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.0 Transitional//EN" "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd"><html xmlns="http://www.w3.org/1999/xhtml"><head>
<link rel="stylesheet" href="owlcarousel/owl.carousel.min.css">
<link rel="stylesheet" href="owlcarousel/owl.theme.default.min.css">
<script src="jquery.min.js"></script>
<script src="owlcarousel/owl.carousel.min.js"></script>

<script>

function getDocumentMaxUsed(){
return document.MAX_used
}

function createSlider() {
    if ($('.owl-carousel').data('owlCarousel')) {
        $('.owl-carousel').data('owlCarousel').destroy();
        carousel = null
    }
    $('.owl-carousel').empty()
    var copyBanners = function() {
        $(".temp .openx center>img").each(function(){ $(this).parent().parent().clone().appendTo('.owl-carousel'); })    //clone banners without links
        $(".temp .openx center>a img").each(function(){ $(this).parent().parent().parent().clone().appendTo('.owl-carousel');  })  //clone banners with links
    };
    copyBanners();
    copyBanners();
    copyBanners();
    
 carousel = $('.owl-carousel').owlCarousel({
    stagePadding:${if (shouldCenter) padding.toCssPixels() else 0},    loop:${true},
    margin:3,
    nav:false,
center:$shouldCenter,
dots:false,
autoplay:$shouldCenter,
smartSpeed:1000,
autoplayTimeout:5000, 
    responsive:{
        0:{
            items:$numItems },
        600:{
           items:$numItems },
        1000:{
             items:$numItems }
    }
});
}

$(document).ready(function(){
    createSlider()
});
$(window).resize(function(){
    createSlider()
});

</script>  <meta name="viewport" content="width=device-width, height=device-height, initial-scale=1" /><style type='text/css'>body { margin: 0; width: 100%; height:100%;}img { margin-left:auto; margin-right:auto; width: 100%; height: 100%;}</style>
</head> <body>
<div class="owl-carousel"></div><div class="temp" style='display:none'>"""

        // one hidden ad script per banner slot; the carousel clones the rendered banners
        val adScript = buildAdScript(zoneId, source, optionalData, userData, products)
        (0..dp.serverParams().maxBanners() - 1).map {
            // Appends the same ad script once per banner slot, so maxBanners of zero leaves .temp
            // empty.
            userPartString += adScript
        }


        return userPartString + "</div>\n</body></html>"
    }

    private fun buildAdScript(
        zoneId: String?,
        source: String?,
        optionalData: String?,
        userData: String?,
        userProducts: String?
    ): String {
        // Every copy shares document.MAX_used, which starts as ','. Once it holds anything else it
        // is sent as exclude, so later scripts on the page pass along what earlier ones recorded.
        // m3_r is a random cache-busting value. userData and userProducts are placed inside
        // single-quoted JavaScript strings as given.
        return " <div " +
                "class=\"openx\" " +
                ">" +
                "<script type=\"text/javascript\">" +
                "function getDocumentMaxUsed(){\n" +
                "return document.MAX_used\n" +
                "} " +
                "/*document.ontouchmove=function(event){   //no bouncing!" +
                "     event.preventDefault();    }*/ " +
                "var m3_u = 'https://${dp.serverParams().adServerHost()}/www/delivery/ajs.php';" +
                " var m3_r = Math.floor(Math.random()*99999999999);" +
                " var userFlags = '${userData}';" +
                " var userProducts = '${userProducts}';" +
                " var zoneId = '$zoneId';" +
                " if (!document.MAX_used) document.MAX_used = ',';" +
                " document.write(\"<center>\");" +
                " document.write (\"<scr\"+\"ipt type='text/javascript' src='\"+m3_u);" +
                " document.write (\"?zoneid=\"+zoneId+\"&amp;charset=UTF-8&amp;withtext=0&amp;block=1\");" +
                " document.write ('&amp;cb=' + m3_r);" +
                " document.write ('&amp;userFlags=' + userFlags);" +
                " document.write ('&amp;userProducts=' + userProducts);" +
                " if (document.MAX_used != ',') document.write (\"&amp;exclude=\" + document.MAX_used);" +
                " document.write ('${source?.let { "&amp;source=$it${optionalData ?: ""}" } ?: ""}&amp;charset=UTF-8');" +
                " document.write (\"&amp;loc=\" + escape(window.location));" +
                " if (document.referrer) document.write (\"&amp;referer=\" + escape(document.referrer));" +
                " if (document.context) document.write (\"&context=\" + escape(document.context));" +
                " if (document.mmm_fo) document.write (\"&amp;mmm_fo=1\");" +
                " document.write (\"'><\\/scr\"+\"ipt><\\/center>\");" +
                "</script>" +
                "</div>"
    }

    /**
     * Single-slot layout for ad types that are not small banners: one ad script inside a full-size
     * body.
     */
    private fun buildPageHtml(
        zoneId: String?,
        source: String?,
        optionalData: String?,
        userData: String?,
        userProducts: String?
    ): String {


        val ad = buildAdScript(zoneId, source, optionalData, userData, userProducts)

        return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                "   <head>\n" +
                "      <meta name=\"viewport\" content=\"width=device-width, height=device-height, initial-scale=1\" />\n" +
                "      <style type='text/css'>body { margin: 0; width: 100%; height:100%;}img { margin-left:auto; margin-right:auto; width: 100%; height: 100%}" +
                "</style>\n" +
                "   </head>\n" +
                "   <body>\n$ad" +
                "   </body>\n" +
                "</html>"
    }

    private fun loadAdHtml(
        id: String?,
        adType: AdType,
        userInfo: UserInfo,
        products: List<Product>
    ) {

        mData = ""
        // isNotFullScreenBanner chooses the carousel over the single page, and isNormalSizeBanner
        // decides whether the carousel is centered.
        val data = this.buildCarouselHtml(
            context, id, adType.source, mOptionalData, userInfo, products,
            adType.isNotFullScreenBanner, adType.isNormalSizeBanner
        )

        // The asset base URL lets the page's relative paths to jquery.min.js and the owlcarousel
        // files resolve from the app's openx assets.
        this.loadDataWithBaseURL(
            "file:///android_asset/openx",
            data,
            "text/html",
            "UTF-8",
            null
        )
        this.webViewClient = object : WebViewClient() {
            override fun onLoadResource(view: WebView, url: String) {
                super.onLoadResource(view, url)
                // Each resource load pulls the current document.MAX_used into mData through
                // onData, so mData grows with every snapshot.
                this@OpenXView.loadUrl("javascript:android.onData(getDocumentMaxUsed())")
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                mCallback?.let {
                    // The page counts as filled only if a reported MAX_used value mentions
                    // "bannerid".
                    if (mData.isNotEmpty() && mData.contains("bannerid")) {
                        it.onSuccess()
                    } else {
                        it.onError()
                    }
                }

            }

            // Each navigation from the page opens in WebPageActivity without history, and
            // returning true keeps this view on the ad page.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                WebPageActivity.start(context, url, withoutHistory = true)
                return true
            }
        }
    }


    private fun onAdIdRetrieved(id: String?, adType: AdType?) {
        // An ad id of "-1" from loadAd arrives here as null and ends in onError.
        if (context == null || id == null || adType == null) {
            mCallback?.onError()
        } else {
            Log.d(
                "" + OpenXView::class.java.simpleName,
                "Ad ID retrieved! " + id + "  adtype " + adType.source + " optionalData " + mOptionalData
            )
            val webViewSettings = settings
            // JavaScript is required by the ad scripts. The "android" interface exposes onData to
            // the page, and the no-cache setting makes each load fetch fresh content.
            webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE)
            webViewSettings.setJavaScriptEnabled(true)
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            addJavascriptInterface(this, "android")

            // Each time both sources emit, the pair restarts the banner chain and reloads the
            // page. Thus several emissions mean several chains and page loads.
            compositeDisposable.add(Observable.zip(
                dp.getUserInfoSource(),
                dp.getProductsSource()
                    .getProducts(),
                BiFunction<UserInfo, List<Product>, Unit> { userInfo: UserInfo, offer: List<Product> ->

                    resetAndRequest(id, userInfo, offer, adType)

                    // post runs the page load on the view's UI thread, where WebView calls must
                    // happen, whatever thread zip emits on.
                    this.post {

                        loadAdHtml(id, adType, userInfo, offer)
                    }
                }
            ).subscribe({
            }, {
                // An error from either source reports onError. The success handler is empty
                // because the zip function already did the work.
                mCallback?.onError()
            }))
        }
    }

    private fun resetAndRequest(
        id: String,
        userInfo: UserInfo,
        offer: List<Product>,
        adType: AdType
    ) {
        // Clearing first keeps banners from an earlier zip emission out of the new chain. The
        // first request carries no context and no excluded ids.
        bannerCounter = 0
        bannersList.clear()
        requestBanners(id, userInfo, offer, adType, null, null)
    }

    private fun loadAd(adType: AdType, optionalData: String?, callback: AdViewCallback) {
        // A repeated request for the same type and optional data loads nothing and just reports
        // success to the current callback, which load has already replaced.
        if (this.mAdType == adType && this.mOptionalData.equalsNullable(optionalData)) {
            if (mCallback != null) {
                mCallback!!.onSuccess()
            }
        } else {
            mAdType = adType
            mCallback = callback
            mOptionalData = optionalData
            val context = context
            val resources = context.resources
            val orientation = resources.configuration.orientation

            val isPortrait = orientation == Configuration.ORIENTATION_LANDSCAPE

            // isPortrait is true in landscape and is passed to getParameter as is.
            val adTypeString = adType.getParameter(isPortrait)
            compositeDisposable.add(
                dp.getApi().requestAdId(adTypeString)
                    .takeUntil(Maybe.create<Any> { emitter -> onEndEmitter = emitter })
                    .subscribe({ s ->
                        if (s != "-1") {
                            // The API signals "no ad" with the string "-1".
                            this.onAdIdRetrieved(s, adType)
                        } else {
                            this.onAdIdRetrieved(null, null)
                        }

                    }, { e ->
                        e.printStackTrace()
                        mCallback?.onError()
                    })
            )
        }
    }

    /**
     * Called from page JavaScript as android.onData. The Android WebView runs such calls on a
     * background thread, not the UI thread.
     */
    @JavascriptInterface
    fun onData(value: String) {
        mData += value
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onEndEmitter?.onSuccess(true)
        // A disposed CompositeDisposable disposes anything added later at once, so this view
        // cannot load ads again after detaching.
        compositeDisposable.dispose()
    }

    /**
     * Always loads without optional data; the callback is set here as well as in loadAd, so the
     * skip branch reports to it.
     */
    fun load(adType: AdType, callback: AdViewCallback) {
        mCallback = callback
        loadAd(adType, null, callback)
    }

    /**
     * [onSuccess] is called when the loaded page contains banners, [onError] when it doesn't or when no ad
     * could be requested. [onBannersLoaded] receives the banners once all of them have been requested.
     */
    interface AdViewCallback {
        fun onError()
        fun onSuccess()
        /**
         * Receives the view's own bannersList instance, which the next resetAndRequest clears.
         */
        fun onBannersLoaded(banners: MutableList<OverviewBanner>)
    }

}
