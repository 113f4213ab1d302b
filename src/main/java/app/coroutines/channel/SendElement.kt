package app.coroutines.channel

import coroutines.ResultContinuation
import coroutines.ResumeToken
import coroutines.classSimpleName
import coroutines.hexAddress
import kotlin.coroutines.resumeWithException
import kotlin.jvm.JvmField
import kotlinx.coroutines.internal.b0_2
import kotlinx.coroutines.internal.o_2

internal open class SendElement<E>(
    override val pollResult: E,
    @JvmField val cont: ResultContinuation<Unit>
) : Send() {

    override fun tryResumeSend(otherOp: o_2.b_2?): b0_2? {
        // Any null from tryResume is passed on as null, so the caller gets the token only when
        // this attempt to resume succeeded.
        if (cont.tryResume(Unit, null) == null) return null
        return ResumeToken.token
    }

    /**
     * Completes with the same token tryResumeSend hands out.
     */
    override fun completeResumeSend() = cont.completeResume(ResumeToken.token)

    override fun resumeWithClosed(closed: ClosedSend<*>) = cont.resumeWithException(closed.sendException)

    override fun toString(): String = "${classSimpleName(this)}@${hexAddress(this)}($pollResult)"
}
