package app.norvator.tv.norvator.model.tvapi

/**
 * A call that failed on the way to or from the server.
 */
open class NetworkException(cause: Throwable?) : Exception(cause)

/** The call timed out. */
class NoNetworkException(cause: Throwable?) : NetworkException(cause)

/** The server's host could not be resolved. */
class ServerUnreachableException(cause: Throwable?) : NetworkException(cause)

/** The server answered with an HTTP error that carried no readable error body. */
class HttpCallFailureException(cause: Throwable?) : NetworkException(cause)

/** The response could not be parsed. */
class JsonParsingException(cause: Throwable?) : Exception(cause)
