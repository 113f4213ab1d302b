/*
 * Receives metadata from ExoPlayer and forwards the payload of each DASH callback event message to
 * the PlayerAdapterHandler as a string.
 */
package player.metadata;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;

import tv.zenmetor.telrofen.engine.manager.LoggerManager;
import tv.zenmetor.telrofen.engine.player.PlayerAdapterHandler;

public class DashMetadataListener implements MetadataOutput {

    public PlayerAdapterHandler handler;

    public DashMetadataListener(PlayerAdapterHandler handler){
        this.handler = handler;
    }
    @Override
    public void onMetadata(Metadata metadata) {

        LoggerManager.getInstance().printDebugLogs("BpkExoPlayerEventListener","Event received");
        // A single Metadata may carry several entries, so each one is checked for EventMessage and
        // other entry types are skipped.
        for (int i = 0; i < metadata.length(); i++) {
            if (metadata.get(i) instanceof EventMessage) {
                EventMessage eventMessage = (EventMessage) metadata.get(i);

                if (eventMessage.schemeIdUri.equals("urn:mpeg:dash:event:callback:2015")){
                    // The bytes are decoded with the platform default charset. A Metadata holding
                    // several callback events calls onDashEvent once per event, in order.
                    String messageData = new String(eventMessage.messageData);
                    handler.onDashEvent(messageData);
                }

            }
        }

    }
}
