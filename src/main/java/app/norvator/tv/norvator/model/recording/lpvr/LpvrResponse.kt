package app.norvator.tv.norvator.model.recording.lpvr

/** Base of the legacy LPVR answers, which LpvrDeserializer fills. */
abstract class LpvrResponse
