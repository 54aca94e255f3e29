/*
 * Lists every class the dependency graph can fill, each with its own inject overload that sets
 * that class's @Inject members. MyApplication.inject(target) finds these overloads by reflection
 * and matches the exact parameter class. A type with no overload here, or a subclass of a listed
 * type, is therefore skipped without any error. Activities, fragments, presenters, the application
 * and the Glide module each get their own overload.
 */
package tv.melnolia.android.di

import tv.melnolia.android.MyApplication
import tv.melnolia.android.MyGlideModule
import tv.melnolia.android.ui.dashboard.DashboardFragment
import tv.melnolia.android.ui.dashboard.DashboardPresenter
import tv.melnolia.android.ui.detail.DetailFragment
import tv.melnolia.android.ui.detail.DetailPresenter
import tv.melnolia.android.ui.detail.EpisodesFragment
import tv.melnolia.android.ui.detail.EpisodesPresenter
import tv.melnolia.android.ui.detail.SimilarFragment
import tv.melnolia.android.ui.detail.SimilarPresenter
import tv.melnolia.android.ui.detail.dialog.SelectChannelDialogFragment
import tv.melnolia.android.ui.detail.dialog.SelectChannelDialogPresenter
import tv.melnolia.android.ui.detail.tablet.DetailTabletFragment
import tv.melnolia.android.ui.detail.tablet.DetailTabletPresenter
import tv.melnolia.android.ui.epg.EpgFragment
import tv.melnolia.android.ui.epg.EpgPresenter
import tv.melnolia.android.ui.epg.ObsoleteEpgFragment
import tv.melnolia.android.ui.epg.ObsoleteEpgPresenter
import tv.melnolia.android.ui.grid.GridFragment
import tv.melnolia.android.ui.grid.GridPresenter
import tv.melnolia.android.ui.home.HomeActivity
import tv.melnolia.android.ui.home.HomePresenter
import tv.melnolia.android.ui.live.LiveFragment
import tv.melnolia.android.ui.live.LivePresenter
import tv.melnolia.android.ui.login.LoginActivity
import tv.melnolia.android.ui.login.LoginPresenter
import tv.melnolia.android.ui.player.PlayerFragment
import tv.melnolia.android.ui.player.PlayerPresenter
import tv.melnolia.android.ui.recording.RecordingFragment
import tv.melnolia.android.ui.recording.RecordingPresenter
import tv.melnolia.android.ui.recording.tablet.RecordingTabletFragment
import tv.melnolia.android.ui.recording.tablet.RecordingTabletPresenter
import tv.melnolia.android.ui.search.SearchFragment
import tv.melnolia.android.ui.search.SearchPresenter
import tv.melnolia.android.ui.splash.SplashActivity
import tv.melnolia.android.ui.splash.SplashScreenPresenter
import tv.melnolia.android.ui.unlock.UnlockActivity
import tv.melnolia.android.ui.unlock.UnlockScreenPresenter

/** The app's component; DaggerAppComponent (src/main/dagger) implements it. */
interface AppComponent {
    /**
     * MyApplication.onCreate calls this right after building the component, which fills its two
     * repositories.
     */
    fun inject(application: MyApplication)
    fun inject(activity: UnlockActivity)
    fun inject(presenter: UnlockScreenPresenter)
    fun inject(activity: SplashActivity)
    fun inject(presenter: SplashScreenPresenter)
    fun inject(activity: HomeActivity)
    fun inject(presenter: HomePresenter)
    fun inject(presenter: LivePresenter)
    /**
     * The obsolete and the current EPG screens are distinct types, so each needs its own
     * overloads. Matching goes by exact class, not by supertype.
     */
    fun inject(obsoleteEpgFragment: ObsoleteEpgFragment)
    fun inject(presenter: ObsoleteEpgPresenter)
    /**
     * Parameter names vary between overloads without any effect: both Dagger and
     * MyApplication.inject select the overload by parameter type.
     */
    fun inject(recordingPresenter: RecordingPresenter)
    fun inject(presenter: RecordingTabletPresenter)
    fun inject(presenter: SearchPresenter)
    fun inject(presenter: DetailPresenter)
    fun inject(activity: LoginActivity)
    fun inject(presenter: LoginPresenter)
    fun inject(presenter: EpisodesPresenter)
    fun inject(presenter: SimilarPresenter)
    fun inject(playerPresenter: PlayerPresenter)
    fun inject(presenter: DashboardPresenter)
    fun inject(gridPresenter: GridPresenter)
    fun inject(detailTabletPresenter: DetailTabletPresenter)
    /**
     * MyGlideModule's rxBus is a lateinit property, so reading it before an instance has passed
     * through this overload, directly or through MyApplication.inject, throws
     * UninitializedPropertyAccessException.
     */
    fun inject(myGlideModule: MyGlideModule)
    fun inject(selectChannelDialogPresenter: SelectChannelDialogPresenter)
    fun inject(fragment: DashboardFragment)
    fun inject(fragment: DetailFragment)
    fun inject(episodesFragment: EpisodesFragment)
    fun inject(similarFragment: SimilarFragment)
    fun inject(selectChannelDialogFragment: SelectChannelDialogFragment)
    fun inject(detailTabletFragment: DetailTabletFragment)
    fun inject(fragment: EpgFragment)
    fun inject(epgPresenter: EpgPresenter)
    fun inject(gridFragment: GridFragment)
    fun inject(fragment: LiveFragment)
    fun inject(playerFragment: PlayerFragment)
    fun inject(recordingFragment: RecordingFragment)
    fun inject(recordingTabletFragment: RecordingTabletFragment)
    /**
     * A newly injectable class needs an overload added here. Without one, MyApplication.inject
     * finds nothing and leaves that class's lateinit fields unset.
     */
    fun inject(fragment: SearchFragment)
}
