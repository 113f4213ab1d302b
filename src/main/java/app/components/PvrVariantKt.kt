/*
 * Maps a recording action to PvrVariant.NPVR when it is an NpvrManager, otherwise to NONE.
 */
package app.components

val RecordingAction.pvrVariant: PvrVariant get() = if (this is NpvrManager) PvrVariant.NPVR else PvrVariant.NONE
