/*
 * Supplies the detail screens' adapters and adapter factories. None of the providers is scoped, so
 * each request gets a new instance.
 */
package tv.melnolia.android.di

import android.content.Context
import dagger.Module
import dagger.Provides
import tv.melnolia.android.presentation.adapter.DetailDisplayAttributesAdapterFactory
import tv.melnolia.android.presentation.adapter.DetailEpisodesAttributesAdapter
import tv.melnolia.android.presentation.adapter.DetailRecordedUpdateEventAdapter
import tv.melnolia.android.presentation.adapter.DetailSimilarAttributesAdapter
import tv.melnolia.android.presentation.adapter.DetailTabletAdapterFactory

@Module
class AdapterModule {
    @Provides fun providesDetailDisplayAttributesAdapterFactory() = DetailDisplayAttributesAdapterFactory()
    @Provides fun providesDetailRecordedUpdateEventAdapter() = DetailRecordedUpdateEventAdapter()
    /**
     * Only the episodes adapter needs a Context, and AppModule supplies the application object for
     * it.
     */
    @Provides fun providesDetailEpisodeAttributesAdapter(context: Context) = DetailEpisodesAttributesAdapter(context)
    @Provides fun providesDetailSimilarAttributesAdapter() = DetailSimilarAttributesAdapter()
    @Provides fun providesDetailTabletAdapterFactory() = DetailTabletAdapterFactory()
}
