/*
 * Declares adapter types with empty bodies. The two channel adapters are @Singleton with @Inject
 * constructors, so the injector builds one of each from Context and ChannelDao and shares it.
 */
package tv.melnolia.android.presentation.adapter

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton
import tv.melnolia.common.data.database.ChannelDao

// Adapters the component builds for presenters this code only names.

@Singleton
class DashboardChannelAdapter @Inject constructor(private val context: Context, private val channelDao: ChannelDao)

@Singleton
class GridChannelAdapter @Inject constructor(private val context: Context, private val channelDao: ChannelDao)

class DetailEpisodesAttributesAdapter(private val context: Context)

class DetailDisplayAttributesAdapterFactory

class DetailRecordedUpdateEventAdapter

class DetailSimilarAttributesAdapter

class DetailTabletAdapterFactory
