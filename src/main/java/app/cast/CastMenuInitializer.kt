/*
 * Single-method contract that receives a BaseCastActivity through bindActivity.
 */
package app.cast

import app.base2.BaseCastActivity

interface CastMenuInitializer{
    fun bindActivity(activity: BaseCastActivity)
}
