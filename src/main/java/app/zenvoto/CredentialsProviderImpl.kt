/*
 * Builds credentials from the constructor's application id and field id. The community argument is
 * ignored, so every call returns equal values.
 */
package app.zenvoto

import app.norvator.tv.norvator.model.login.ZenvotoCredentials

class CredentialsProviderImpl(val fieldId: Int, val applicationId: String) : CredentialsProvider {
    override fun getCredentials(community: String): ZenvotoCredentials {
        return ZenvotoCredentials(applicationId, fieldId)
    }
}
