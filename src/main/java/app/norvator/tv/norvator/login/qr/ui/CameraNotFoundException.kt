package app.norvator.tv.norvator.login.qr.ui

/** The device has no camera to scan with. */
class CameraNotFoundException(message: String = "No camera found on this device") : Exception(message)
