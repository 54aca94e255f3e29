/*
 * Builds the detail screens' facade factories and the dashboard and grid facades from
 * repositories, adapters, the bus, the DAO and the context. No provider here is scoped, so each
 * injection creates new facades and factories instead of sharing them between screens.
 */
package tv.melnolia.android.di

import android.content.Context
import dagger.Module
import dagger.Provides
import tv.melnolia.android.di.factory.DetailEpisodeFacadeFactory
import tv.melnolia.android.di.factory.DetailFacadeFactory
import tv.melnolia.android.di.factory.DetailSimilarFacadeFactory
import tv.melnolia.android.di.factory.DetailTabletFacadeFactory
import tv.melnolia.android.presentation.adapter.DashboardChannelAdapter
import tv.melnolia.android.presentation.adapter.DetailDisplayAttributesAdapterFactory
import tv.melnolia.android.presentation.adapter.DetailEpisodesAttributesAdapter
import tv.melnolia.android.presentation.adapter.DetailRecordedUpdateEventAdapter
import tv.melnolia.android.presentation.adapter.DetailSimilarAttributesAdapter
import tv.melnolia.android.presentation.adapter.DetailTabletAdapterFactory
import tv.melnolia.android.presentation.adapter.GridChannelAdapter
import tv.melnolia.android.presentation.dashboard.DashboardFacade
import tv.melnolia.android.presentation.grid.GridFacade
import tv.melnolia.common.data.database.ChannelDao
import tv.melnolia.common.data.repository.DashboardCarouselRepository
import tv.melnolia.common.data.repository.FavoriteRepository
import tv.melnolia.common.data.repository.PeriodicRecordRepository
import tv.melnolia.common.data.repository.RecentlyWatchedRepository
import tv.melnolia.common.data.repository.RecordedRepository
import tv.melnolia.common.data.repository.SearchRepository
import tv.melnolia.common.data.repository.TagRepository
import tv.melnolia.common.data.repository.detail.DetailRepository
import tv.melnolia.common.model.rxbus.RxBus

@Module
class PresentationModule {

    /**
     * The five values are passed to DetailFacadeFactory in the order of its constructor. The two
     * adapter values come fresh from AdapterModule's unscoped providers.
     */
    @Provides
    fun provideDetail(
        detailRepository: DetailRepository, displayAttributesAdapterFactory: DetailDisplayAttributesAdapterFactory,
        rxBus: RxBus, recordedUpdateEventAdapter: DetailRecordedUpdateEventAdapter, context: Context
    ) = DetailFacadeFactory(detailRepository, displayAttributesAdapterFactory, rxBus, recordedUpdateEventAdapter, context)

    /**
     * DetailEpisodesAttributesAdapter is the only adapter here that AdapterModule builds with the
     * application Context.
     */
    @Provides
    fun provideDetailEpisodes(detailRepository: DetailRepository, rxBus: RxBus, attributesAdapter: DetailEpisodesAttributesAdapter) =
        DetailEpisodeFacadeFactory(detailRepository, rxBus, attributesAdapter)

    /**
     * This is the only detail factory that takes neither the bus nor a Context.
     */
    @Provides
    fun provideDetailSimilar(detailRepository: DetailRepository, similarAttributesAdapter: DetailSimilarAttributesAdapter) =
        DetailSimilarFacadeFactory(detailRepository, similarAttributesAdapter)

    /** The favourite and periodic-record repositories come in the opposite order to provideGrid's. */
    @Provides
    fun provideDashboard(
        searchRepository: SearchRepository, tagRepository: TagRepository, recentlyWatchedRepository: RecentlyWatchedRepository,
        recordedRepository: RecordedRepository, adapter: DashboardChannelAdapter,
        dashboardCarouselRepository: DashboardCarouselRepository, favoriteRepository: FavoriteRepository,
        periodicRecordRepository: PeriodicRecordRepository
    ) = DashboardFacade(
        searchRepository, tagRepository, recentlyWatchedRepository, recordedRepository, adapter, dashboardCarouselRepository,
        favoriteRepository, periodicRecordRepository
    )

    /**
     * The favourite and periodic-record repositories have different types, so passing them in the
     * wrong order fails to compile instead of silently mixing them up.
     */
    @Provides
    fun provideGrid(
        searchRepository: SearchRepository, tagRepository: TagRepository, recentlyWatchedRepository: RecentlyWatchedRepository,
        recordedRepository: RecordedRepository, adapter: GridChannelAdapter, periodicRecordRepository: PeriodicRecordRepository,
        favoriteRepository: FavoriteRepository
    ) = GridFacade(
        searchRepository, tagRepository, recentlyWatchedRepository, recordedRepository, adapter, periodicRecordRepository,
        favoriteRepository
    )

    /**
     * This factory receives the singleton ChannelDao from DatabaseModule directly, alongside the
     * detail repository.
     */
    @Provides
    fun provideDetailTablet(
        detailRepository: DetailRepository, tabletAdapterFactory: DetailTabletAdapterFactory, context: Context, rxBus: RxBus,
        channelDao: ChannelDao
    ) = DetailTabletFacadeFactory(detailRepository, tabletAdapterFactory, context, rxBus, channelDao)
}
