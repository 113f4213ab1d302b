package barcode

import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode

/**
 * Tracker for a barcode.  This is used to receive newly detected items, add a graphical
 * representation to an overlay, update the graphics as the item changes, and remove the graphics
 * when the item goes away.
 */
class BarcodeTracker
(private val mOverlay: GraphicOverlay<BarcodeGraphic>, private val mGraphic: BarcodeGraphic) : Tracker<Barcode>() {

    /**
     * Passes the id of the newly detected item to the graphic.
     */
    override fun onNewItem(id: Int, item: Barcode) {
        // Only the id is recorded here. The graphic stays off the overlay until the first
        // onUpdate.
        mGraphic.setId(id)
    }

    /**
     * Update the position/characteristics of the item within the overlay.
     */
    override fun onUpdate(detectionResults: Detector.Detections<Barcode>, item: Barcode) = with(mOverlay){
        // The graphic is added on every update rather than once. This brings it back after
        // onMissing has removed it.
        add(mGraphic)
        mGraphic.setBarcode(item)
    }

    /**
     * Hide the graphic when the corresponding object was not detected.
     */
    override fun onMissing(detectionResults: Detector.Detections<Barcode>) = with(mOverlay){
        // The graphic is removed but kept by this tracker, so a later onUpdate can show it again.
        remove(mGraphic)
    }

    /**
     * Remove the graphic annotation from the overlay.
     */
    override fun onDone() = with(mOverlay){
        remove(mGraphic)
    }
}
