/*
 * Bundles the lifecycles, request factory and socket service a message queue is built from.
 */
package app.messagequeue

import app.lifecycle.ManualLifecycle

interface DataProvider {
    val tokenLifecycle: ManualLifecycle
    val urlLifecycle: ManualLifecycle
    val urlRequestFactory: UrlRequestFactory
    val service: MessageService
}
