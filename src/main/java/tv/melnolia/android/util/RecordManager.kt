/*
 * Toggles a recording. When recordedRepository.isRecorded answers true, the recording is deleted;
 * otherwise it is saved. After success the result goes to the update callback, then a
 * RecordedChangedEvent is posted on the bus, then a message is shown. Either failure only shows
 * the record_failed text.
 */
package tv.melnolia.android.util

import android.content.res.Resources
import tv.melnolia.android.R
import tv.melnolia.common.data.repository.RecordedRepository
import tv.melnolia.common.model.Model
import tv.melnolia.common.model.entity.Epg
import tv.melnolia.common.model.entity.Recorded
import tv.melnolia.common.model.rxbus.RecordedChangedEvent
import tv.melnolia.common.model.rxbus.RxBus
import tv.melnolia.common.util.subscribeSafe

/**
 * Records a programme or deletes its recording. [updateCallback] gets the recording with the
 * programme now playing when that one was recorded, or with null when a recording was removed;
 * [message] gets the text to show.
 */
class RecordManager(
    private val recordedRepository: RecordedRepository,
    private val model: Model,
    private val rxBus: RxBus,
    private val resources: Resources,
    private val message: (String) -> Unit
) {
    /**
     * Does nothing until updateCallback is called, so results that arrive earlier reach no one.
     * Calling updateCallback again replaces the earlier callback.
     */
    private var onUpdate: (Recorded, Epg?) -> Unit = { _, _ -> }

    fun updateCallback(callback: (Recorded, Epg?) -> Unit): RecordManager = apply { onUpdate = callback }

    fun saveOrDelete(recorded: Recorded) {
        if (recordedRepository.isRecorded(recorded)) {
            recordedRepository.delete(recorded).subscribeSafe({ message(resources.getString(R.string.record_failed)) }) {
                onUpdate(recorded, null)
                rxBus.post(RecordedChangedEvent(recorded, false))
                message(resources.getString(R.string.record_deleted))
            }
        } else {
            recordedRepository.save(recorded).subscribeSafe({ message(resources.getString(R.string.record_failed)) }) { saved ->
                val playing = model.currentlyPlayingChannel?.currentEpg?.takeIf { it.id == saved.id_broadcast }
                onUpdate(saved, playing?.apply { isRecorded = true })
                rxBus.post(RecordedChangedEvent(saved, true))
                message(resources.getString(R.string.record_saved))
            }
        }
    }
}
