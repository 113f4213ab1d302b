package app.prefs2

/** Query parameters of a legacy IDX request. */
class Params {
    private val params = HashMap<String, String>()

    fun add(key: String, value: String) = apply { params[key] = value }

    fun get(): Map<String, String> = params
}
