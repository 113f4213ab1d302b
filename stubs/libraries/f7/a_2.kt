// Stand-in for the Zenvoto SDK's completion listener (see v6/c_2.kt): a null error means success.
package f7

fun interface a_2 {
    fun a(error: Throwable?)
}
