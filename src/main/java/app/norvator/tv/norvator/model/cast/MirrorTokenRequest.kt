package app.norvator.tv.norvator.model.cast

/** The body of the mirror token request; the callers send it without fields. */
class MirrorTokenRequest
