package app.messagequeue

import wd.c0_2

class UrlRequestFactory(private val userAgent: String) : vb.a_2 {
    private var url: String = ""

    /**
     * Built anew on each call, so a URL set later applies to the next request.
     */
    override fun a(): c0_2 = c0_2.a_2()
            .l(url)
            .f("User-Agent", userAgent)
            .b()

    fun setUrl(url: String) {
        this.url = url
    }
}
