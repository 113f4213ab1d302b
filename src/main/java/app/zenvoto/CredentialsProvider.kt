/*
 * Supplies Zenvoto credentials for a given community name.
 */
package app.zenvoto

import app.norvator.tv.norvator.model.login.ZenvotoCredentials

interface CredentialsProvider {
    fun getCredentials(community: String): ZenvotoCredentials
}
