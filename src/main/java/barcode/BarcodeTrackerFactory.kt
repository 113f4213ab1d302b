package barcode

import app.norvator.tv.norvator.ds.models.listeners.Client
import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode

/**
 * Factory for creating a tracker and associated graphic to be associated with a new item.  The
 * multi-processor uses this factory to create barcode trackers as needed -- one for each item.
 */
internal class BarcodeTrackerFactory
/**
 * Constructor for the BarcodeTrackerFactory to send barcodes back to the caller.
 */
(private val mGraphicOverlay: GraphicOverlay<BarcodeGraphic>, private val onBarcodeDetected: Client<Barcode>) : MultiProcessor.Factory<Barcode> {

    // Called once for each newly tracked barcode. The client therefore receives a barcode when
    // tracking starts, not on later updates. Each tracker gets its own graphic, which also
    // advances the shared colour cycle.
    override fun create(barcode: Barcode): Tracker<Barcode> {
        onBarcodeDetected.give(barcode)
        val graphic = BarcodeGraphic(mGraphicOverlay)
        return BarcodeTracker(mGraphicOverlay, graphic)
    }
}
