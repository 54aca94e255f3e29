/*
 * Builds one Room database, stored in the file melnolia.db, for the component and exposes each of
 * its DAOs as a singleton. All repositories therefore share the same database and DAO instances.
 * Changing the file name would make Room open a new, empty database.
 */
package tv.melnolia.android.di

import androidx.room.Room
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import tv.melnolia.android.MyApplication
import tv.melnolia.common.data.database.AppDatabase

@Module
class DatabaseModule {

    /** Main-thread queries are allowed: the EPG detail reads recordings while it builds its pages. */
    @Provides
    @Singleton
    fun provideAppDatabase(application: MyApplication): AppDatabase =
        Room.databaseBuilder(application, AppDatabase::class.java, "melnolia.db").allowMainThreadQueries().build()

    /**
     * Each DAO is taken from the singleton database. Dagger keys providers by return type, not by
     * method name, so a mismatch such as provideGenreDao returning tagDao() has no effect on
     * injection.
     */
    @Provides @Singleton fun provideEpgIdQuery(database: AppDatabase) = database.epgIdQueryDao()
    @Provides @Singleton fun provideChannelDao(database: AppDatabase) = database.channelDao()
    @Provides @Singleton fun provideGroupChannelDao(database: AppDatabase) = database.groupChannelDao()
    @Provides @Singleton fun provideRecordedDao(database: AppDatabase) = database.recordedDao()
    @Provides @Singleton fun provideGenreDao(database: AppDatabase) = database.tagDao()
    @Provides @Singleton fun provideCountryDao(database: AppDatabase) = database.countryDao()
    @Provides @Singleton fun provideEpgDaySyncDao(database: AppDatabase) = database.epgDaySyncDao()
    @Provides @Singleton fun provideEpgDao(database: AppDatabase) = database.epgDao()
    @Provides @Singleton fun provideFavoriteDao(database: AppDatabase) = database.favoriteDao()
    @Provides @Singleton fun providePeriodicRecordDao(database: AppDatabase) = database.periodicRecordDao()
    @Provides @Singleton fun provideGroupChDao(database: AppDatabase) = database.groupChDao()
    @Provides @Singleton fun provideTipDao(database: AppDatabase) = database.tipDao()
    @Provides @Singleton fun provideDashboardCarouselDao(database: AppDatabase) = database.dashboardCarouselDao()
}
