/*
 * Declares one method that supplies the session as a Request.
 */
package app.session

import app.request.Request

interface SessionProvider2 {
    fun getSession(): Request
}
