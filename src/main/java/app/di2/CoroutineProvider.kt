package app.di2

import pd.c1_2
import pd.i0_2
import pd.m0_2
import pd.n0_2
import pd.v2_2

class CoroutineProvider {
    fun createApplicationScope(): m0_2 = n0_2.a(
        c1_2.c().plus(v2_2.b(null, 1, null))
    )

    /**
     * Each call returns c1_2.b() directly; nothing is cached here.
     */
    fun createMainDispatcher(): i0_2 = c1_2.b()
}
