/*
 * Declares four holder classes that only capture their constructor arguments as private
 * properties. They declare no methods, and no other members read those values.
 */
package tv.melnolia.android.di.factory

import android.content.Context
import tv.melnolia.android.presentation.adapter.DetailDisplayAttributesAdapterFactory
import tv.melnolia.android.presentation.adapter.DetailEpisodesAttributesAdapter
import tv.melnolia.android.presentation.adapter.DetailRecordedUpdateEventAdapter
import tv.melnolia.android.presentation.adapter.DetailSimilarAttributesAdapter
import tv.melnolia.android.presentation.adapter.DetailTabletAdapterFactory
import tv.melnolia.common.data.database.ChannelDao
import tv.melnolia.common.data.repository.detail.DetailRepository
import tv.melnolia.common.model.rxbus.RxBus

// The detail screens' facade factories; the component builds them for presenters this code only names.

class DetailFacadeFactory(
    private val detailRepository: DetailRepository,
    private val displayAttributesAdapterFactory: DetailDisplayAttributesAdapterFactory,
    private val rxBus: RxBus,
    private val recordedUpdateEventAdapter: DetailRecordedUpdateEventAdapter,
    private val context: Context
)

/**
 * PresentationModule passes arguments by position, so reordering these parameters requires
 * changing its provideDetailEpisodes call too.
 */
class DetailEpisodeFacadeFactory(
    private val detailRepository: DetailRepository,
    private val rxBus: RxBus,
    private val attributesAdapter: DetailEpisodesAttributesAdapter
)

class DetailSimilarFacadeFactory(
    private val detailRepository: DetailRepository,
    private val similarAttributesAdapter: DetailSimilarAttributesAdapter
)

/**
 * The Context is the application object from AppModule, and the ChannelDao is the singleton DAO
 * from DatabaseModule.
 */
class DetailTabletFacadeFactory(
    private val detailRepository: DetailRepository,
    private val tabletAdapterFactory: DetailTabletAdapterFactory,
    private val context: Context,
    private val rxBus: RxBus,
    private val channelDao: ChannelDao
)
