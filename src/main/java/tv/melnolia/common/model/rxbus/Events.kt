package tv.melnolia.common.model.rxbus

import android.content.res.Configuration
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.Recorded

/** The channel now playing; null when nothing plays. */
class ChannelChangedEvent(val channel: Channel?)

/** The content list scrolled by [dy] pixels; the player resizes with it. */
class ScrollEvent(val dy: Int)

/** The content list stopped scrolling; the player snaps to small or full. */
class FinishScrollEvent

/**
 * This event carries no target size; the player handles the shrink itself.
 */
class MakeVideoSmallEvent

/**
 * The flag is true when the player has become small and false when it is full size.
 */
class VideoSizeChangedEvent(val isSmall: Boolean)

class NewConfiguration(val newConfiguration: Configuration, val sendEvent: Boolean)

/** A Synchronization run has stored the API's channels and programmes. */
class SynchronizationFinishedEvent

/** A recording was made ([isRecorded]) or removed. */
class RecordedChangedEvent(val recorded: Recorded, val isRecorded: Boolean)
