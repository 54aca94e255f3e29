/*
 * Builds and holds the application's whole object graph, from the HTTP client and Retrofit
 * services through the Room-style database and its DAOs to the repositories, facades and adapters
 * that the screens use. The Builder collects module instances and the private constructor passes
 * them to initialize, which wires one provider per binding in dependency order; most are wrapped
 * in DoubleCheck, so each of those objects is created once per component on its first get and then
 * shared. The public inject methods are called by activities, presenters and other entry points,
 * and each one hands the instance to a private injectX method that fills its fields from those
 * providers. Facade factories and the Model are not cached and are built afresh on each injection.
 */
package tv.melnolia.android.di;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiManager;

import com.squareup.moshi.Moshi;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

import tv.melnolia.android.MyApplication;
import tv.melnolia.android.MyApplication_MembersInjector;
import tv.melnolia.android.MyGlideModule;
import tv.melnolia.android.MyGlideModule_MembersInjector;
import tv.melnolia.android.di.factory.DetailEpisodeFacadeFactory;
import tv.melnolia.android.di.factory.DetailFacadeFactory;
import tv.melnolia.android.di.factory.DetailSimilarFacadeFactory;
import tv.melnolia.android.di.factory.DetailTabletFacadeFactory;
import tv.melnolia.android.presentation.adapter.DashboardChannelAdapter;
import tv.melnolia.android.presentation.adapter.DashboardChannelAdapter_Factory;
import tv.melnolia.android.presentation.adapter.DetailEpisodesAttributesAdapter;
import tv.melnolia.android.presentation.adapter.GridChannelAdapter;
import tv.melnolia.android.presentation.adapter.GridChannelAdapter_Factory;
import tv.melnolia.android.presentation.dashboard.DashboardFacade;
import tv.melnolia.android.presentation.grid.GridFacade;
import tv.melnolia.android.ui.base.BaseActivity_MembersInjector;
import tv.melnolia.android.ui.base.BasePresenter_MembersInjector;
import tv.melnolia.android.ui.dashboard.DashboardFragment;
import tv.melnolia.android.ui.dashboard.DashboardPresenter;
import tv.melnolia.android.ui.dashboard.DashboardPresenter_MembersInjector;
import tv.melnolia.android.ui.detail.DetailFragment;
import tv.melnolia.android.ui.detail.DetailPresenter;
import tv.melnolia.android.ui.detail.DetailPresenter_MembersInjector;
import tv.melnolia.android.ui.detail.EpisodesFragment;
import tv.melnolia.android.ui.detail.EpisodesPresenter;
import tv.melnolia.android.ui.detail.EpisodesPresenter_MembersInjector;
import tv.melnolia.android.ui.detail.SimilarFragment;
import tv.melnolia.android.ui.detail.SimilarPresenter;
import tv.melnolia.android.ui.detail.SimilarPresenter_MembersInjector;
import tv.melnolia.android.ui.detail.dialog.SelectChannelDialogFragment;
import tv.melnolia.android.ui.detail.dialog.SelectChannelDialogPresenter;
import tv.melnolia.android.ui.detail.dialog.SelectChannelDialogPresenter_MembersInjector;
import tv.melnolia.android.ui.detail.tablet.DetailTabletFragment;
import tv.melnolia.android.ui.detail.tablet.DetailTabletPresenter;
import tv.melnolia.android.ui.detail.tablet.DetailTabletPresenter_MembersInjector;
import tv.melnolia.android.ui.epg.EpgFragment;
import tv.melnolia.android.ui.epg.EpgPresenter;
import tv.melnolia.android.ui.epg.ObsoleteEpgFragment;
import tv.melnolia.android.ui.epg.ObsoleteEpgFragment_MembersInjector;
import tv.melnolia.android.ui.epg.ObsoleteEpgPresenter;
import tv.melnolia.android.ui.epg.ObsoleteEpgPresenter_MembersInjector;
import tv.melnolia.android.ui.grid.GridFragment;
import tv.melnolia.android.ui.grid.GridPresenter;
import tv.melnolia.android.ui.grid.GridPresenter_MembersInjector;
import tv.melnolia.android.ui.home.HomeActivity;
import tv.melnolia.android.ui.home.HomeActivity_MembersInjector;
import tv.melnolia.android.ui.home.HomePresenter;
import tv.melnolia.android.ui.home.HomePresenter_MembersInjector;
import tv.melnolia.android.ui.live.LiveFragment;
import tv.melnolia.android.ui.live.LivePresenter;
import tv.melnolia.android.ui.live.LivePresenter_MembersInjector;
import tv.melnolia.android.ui.login.LoginActivity;
import tv.melnolia.android.ui.login.LoginPresenter;
import tv.melnolia.android.ui.login.LoginPresenter_MembersInjector;
import tv.melnolia.android.ui.player.PlayerFragment;
import tv.melnolia.android.ui.player.PlayerPresenter;
import tv.melnolia.android.ui.player.PlayerPresenter_MembersInjector;
import tv.melnolia.android.ui.recording.RecordingFragment;
import tv.melnolia.android.ui.recording.RecordingPresenter;
import tv.melnolia.android.ui.recording.RecordingPresenter_MembersInjector;
import tv.melnolia.android.ui.recording.tablet.RecordingTabletFragment;
import tv.melnolia.android.ui.recording.tablet.RecordingTabletPresenter;
import tv.melnolia.android.ui.recording.tablet.RecordingTabletPresenter_MembersInjector;
import tv.melnolia.android.ui.search.SearchFragment;
import tv.melnolia.android.ui.search.SearchPresenter;
import tv.melnolia.android.ui.search.SearchPresenter_MembersInjector;
import tv.melnolia.android.ui.splash.SplashActivity;
import tv.melnolia.android.ui.splash.SplashScreenPresenter;
import tv.melnolia.android.ui.splash.SplashScreenPresenter_MembersInjector;
import tv.melnolia.android.ui.unlock.UnlockActivity;
import tv.melnolia.android.ui.unlock.UnlockScreenPresenter;
import tv.melnolia.android.ui.unlock.UnlockScreenPresenter_MembersInjector;
import tv.melnolia.common.data.database.AppDatabase;
import tv.melnolia.common.data.database.ChannelDao;
import tv.melnolia.common.data.database.CountryDao;
import tv.melnolia.common.data.database.DashboardCarouselDao;
import tv.melnolia.common.data.database.EpgDao;
import tv.melnolia.common.data.database.EpgDaySyncDao;
import tv.melnolia.common.data.database.EpgIdQueryDao;
import tv.melnolia.common.data.database.FavoriteDao;
import tv.melnolia.common.data.database.GroupChDao;
import tv.melnolia.common.data.database.GroupChannelDao;
import tv.melnolia.common.data.database.PeriodicRecordDao;
import tv.melnolia.common.data.database.RecordedDao;
import tv.melnolia.common.data.database.TagDao;
import tv.melnolia.common.data.database.TipDao;
import tv.melnolia.common.data.live.RecentlyWatchedCache;
import tv.melnolia.common.data.live.RecentlyWatchedCache_Factory;
import tv.melnolia.common.data.network.ApiDetailServices;
import tv.melnolia.common.data.network.ApiServices;
import tv.melnolia.common.data.network.TokenInterceptor;
import tv.melnolia.common.data.repository.ChannelRepository;
import tv.melnolia.common.data.repository.ChannelRepository_Factory;
import tv.melnolia.common.data.repository.CountryRepository;
import tv.melnolia.common.data.repository.CountryRepository_Factory;
import tv.melnolia.common.data.repository.DashboardCarouselRepository;
import tv.melnolia.common.data.repository.EpgIdQueryRepository;
import tv.melnolia.common.data.repository.EpgIdQueryRepository_Factory;
import tv.melnolia.common.data.repository.FavoriteRepository;
import tv.melnolia.common.data.repository.GroupChRepository;
import tv.melnolia.common.data.repository.GroupChRepository_Factory;
import tv.melnolia.common.data.repository.PeriodicRecordRepository;
import tv.melnolia.common.data.repository.PlaybackRepository;
import tv.melnolia.common.data.repository.PlaybackRepository_Factory;
import tv.melnolia.common.data.repository.RecentlyWatchedRepository;
import tv.melnolia.common.data.repository.RecentlyWatchedRepository_Factory;
import tv.melnolia.common.data.repository.RecordedRepository;
import tv.melnolia.common.data.repository.RecordedRepository_Factory;
import tv.melnolia.common.data.repository.SearchRepository;
import tv.melnolia.common.data.repository.SearchRepository_Factory;
import tv.melnolia.common.data.repository.SettingsRepository;
import tv.melnolia.common.data.repository.SettingsRepository_Factory;
import tv.melnolia.common.data.repository.ShowRepository;
import tv.melnolia.common.data.repository.TagRepository;
import tv.melnolia.common.data.repository.TagRepository_Factory;
import tv.melnolia.common.data.repository.TipRepository;
import tv.melnolia.common.data.repository.TipRepository_Factory;
import tv.melnolia.common.data.repository.detail.DetailRepository;
import tv.melnolia.common.data.repository.epg.EpgRepository;
import tv.melnolia.common.model.Model;
import tv.melnolia.common.model.ModelImpl;
import tv.melnolia.common.model.ModelImpl_Factory;
import tv.melnolia.common.model.rxbus.RxBus;
import tv.melnolia.common.model.rxbus.RxBus_Factory;
import tv.melnolia.common.model.synchronization.Synchronization;
import tv.melnolia.common.model.synchronization.Synchronization_Factory;
import tv.melnolia.common.util.Config;

/**
 * Component implementation whose cached providers live as long as this instance, so an app that
 * keeps one component gets one shared copy of each scoped object, such as the database, RxBus and
 * every repository.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Assigned in initialize, and referenced there by the recently-watched repository and the
   * recorded repository providers as well as by ModelImpl, so all three see the same cache.
   */
  private Provider<RecentlyWatchedCache> recentlyWatchedCacheProvider;

  private Provider<GroupChRepository> groupChRepositoryProvider;

  private Provider<SearchRepository> searchRepositoryProvider;

  private Provider<DashboardCarouselRepository> getDashboardCarouselRepositoryProvider;

  /**
   * Caches the single ModelImpl that model() passes to the AppModule method on each injection.
   */
  private Provider<ModelImpl> modelImplProvider;

  private Provider<ChannelRepository> channelRepositoryProvider;

  private Provider<EpgRepository> getEpgRepositoryProvider;

  private Provider<DashboardChannelAdapter> dashboardChannelAdapterProvider;

  private Provider<GridChannelAdapter> gridChannelAdapterProvider;

  /**
   * Not wrapped in DoubleCheck, so each get calls the AppModule context method again; any caching
   * of the returned Context is left to that module.
   */
  private Provider<Context> provideContextProvider;

  private Provider<Resources> provideResourcesProvider;

  private Provider<AppDatabase> provideAppDatabaseProvider;

  private Provider<PeriodicRecordRepository> getPeriodicRecordRepositoryProvider;

  private Provider<RecordedRepository> recordedRepositoryProvider;

  private Provider<DetailRepository> getDetailRepositoryProvider;

  /**
   * Also unwrapped: each get calls AppModule's config method, and many scoped providers below take
   * this provider rather than a stored Config.
   */
  private Provider<Config> providesConfigProvider;

  private Provider<CountryRepository> countryRepositoryProvider;

  private Provider<RecentlyWatchedRepository> recentlyWatchedRepositoryProvider;

  private Provider<WifiManager> providesWifiManagerProvider;

  private Provider<RxBus> rxBusProvider;

  private Provider<TagRepository> tagRepositoryProvider;

  private Provider<PlaybackRepository> playbackRepositoryProvider;

  private Provider<Synchronization> synchronizationProvider;

  private Provider<FavoriteRepository> getFavoriteRepositoryProvider;

  private Provider<TipRepository> tipRepositoryProvider;

  private Provider<EpgIdQueryRepository> epgIdQueryRepositoryProvider;

  private Provider<SettingsRepository> settingsRepositoryProvider;

  private Provider<ShowRepository> getShowRepositoryProvider;

  /**
   * The network providers from here to provideApiDetailServices are all DoubleCheck wrappers, so
   * Moshi, the Retrofit builder, the interceptors, the client array and the Retrofit array are
   * each built at most once.
   */
  private Provider<Moshi> provideMoshi$app_selfnetReleaseProvider;

  private Provider<Retrofit.Builder> provideRetrofitBuilder$app_selfnetReleaseProvider;

  private Provider<HttpLoggingInterceptor> provideLoggingInterceptor$app_selfnetReleaseProvider;

  private Provider<TokenInterceptor> provideTokenInterceptor$app_selfnetReleaseProvider;

  /**
   * Supplies an array of clients rather than a single one; the Retrofit array provider below
   * receives this provider and the NetworkModule decides how the two arrays are paired.
   */
  private Provider<OkHttpClient[]> provideOkHttpClient$app_selfnetReleaseProvider;

  private Provider<Retrofit[]> provideRetrofit$app_selfnetReleaseProvider;

  private Provider<ApiServices> provideApiServices$app_selfnetReleaseProvider;

  private Provider<ApiDetailServices> provideApiDetailServices$app_selfnetReleaseProvider;

  /**
   * Unwrapped provider of the application object; its only consumer in this component is the
   * AppDatabase factory.
   */
  private Provider<MyApplication> provideApplicationProvider;

  private Provider<ChannelDao> provideChannelDaoProvider;

  private Provider<CountryDao> provideCountryDaoProvider;

  private Provider<DashboardCarouselDao> provideDashboardCarouselDaoProvider;

  private Provider<EpgDao> provideEpgDaoProvider;

  private Provider<EpgDaySyncDao> provideEpgDaySyncDaoProvider;

  private Provider<EpgIdQueryDao> provideEpgIdQueryProvider;

  private Provider<FavoriteDao> provideFavoriteDaoProvider;

  private Provider<TagDao> provideGenreDaoProvider;

  private Provider<GroupChDao> provideGroupChDaoProvider;

  private Provider<GroupChannelDao> provideGroupChannelDaoProvider;

  private Provider<PeriodicRecordDao> providePeriodicRecordDaoProvider;

  private Provider<RecordedDao> provideRecordedDaoProvider;

  private Provider<TipDao> provideTipDaoProvider;

  /**
   * Only these three modules are kept as fields because model(), the facade helpers and the inject
   * methods call their static factory methods directly after construction; the database, network
   * and repository modules are needed only while initialize builds the providers.
   */
  private final AppModule appModule;

  private final PresentationModule presentationModule;

  private final AdapterModule adapterModule;

  private final DaggerAppComponent appComponent = this;

  /**
   * Private so that components are made only through Builder.build, which guarantees every module
   * argument is non-null.
   */
  private DaggerAppComponent(
      AppModule appModuleParam,
      DatabaseModule databaseModuleParam,
      NetworkModule networkModuleParam,
      PresentationModule presentationModuleParam,
      RepositoryModule repositoryModuleParam,
      AdapterModule adapterModuleParam) {
    // The module fields are assigned before initialize runs, although initialize itself reads the
    // parameters rather than these fields.
    this.appModule = appModuleParam;
    this.presentationModule = presentationModuleParam;
    this.adapterModule = adapterModuleParam;
    // All provider fields stay null until this call returns, so no other method of the component
    // may run before construction finishes.
    initialize(
        appModuleParam,
        databaseModuleParam,
        networkModuleParam,
        presentationModuleParam,
        repositoryModuleParam,
        adapterModuleParam);
  }

  /**
   * Entry point for building a component; callers must at least supply an AppModule before build.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Not cached: every call invokes the AppModule model method again, though it always passes the
   * same ModelImpl from the DoubleCheck provider, so two presenters injected one after another
   * both receive whatever that method returns for the shared ModelImpl.
   */
  private Model model() {
    return AppModule_ProvidesModelFactory.providesModel(appModule, modelImplProvider.get());
  }

  /**
   * Builds a new DetailFacadeFactory on each call, combining the cached DetailRepository and RxBus
   * with adapter objects created by AdapterModule at call time and the Context from AppModule.
   */
  private DetailFacadeFactory detailFacadeFactory() {
    return PresentationModule_ProvideDetailFactory.provideDetail(
        presentationModule, 
        getDetailRepositoryProvider.get(), 
        AdapterModule_ProvidesDetailDisplayAttributesAdapterFactoryFactory.providesDetailDisplayAttributesAdapterFactory(adapterModule), 
        rxBusProvider.get(), 
        AdapterModule_ProvidesDetailRecordedUpdateEventAdapterFactory.providesDetailRecordedUpdateEventAdapter(adapterModule), 
        AppModule_ProvideContextFactory.provideContext(appModule));
  }

  /**
   * Creates a fresh episode attributes adapter each time; only detailEpisodeFacadeFactory uses it,
   * so each episodes facade factory gets its own adapter.
   */
  private DetailEpisodesAttributesAdapter detailEpisodesAttributesAdapter() {
    return AdapterModule_ProvidesDetailEpisodeAttributesAdapterFactory.providesDetailEpisodeAttributesAdapter(adapterModule, AppModule_ProvideContextFactory.provideContext(appModule));
  }

  /**
   * Called once per EpisodesPresenter injection; the repository and bus are shared singletons
   * while the attributes adapter is new each time.
   */
  private DetailEpisodeFacadeFactory detailEpisodeFacadeFactory() {
    return PresentationModule_ProvideDetailEpisodesFactory.provideDetailEpisodes(
        presentationModule, 
        getDetailRepositoryProvider.get(), 
        rxBusProvider.get(), 
        detailEpisodesAttributesAdapter());
  }

  /**
   * Same pattern as the other facade helpers: the cached DetailRepository plus a newly created
   * similar-attributes adapter, with no Context or bus.
   */
  private DetailSimilarFacadeFactory detailSimilarFacadeFactory() {
    return PresentationModule_ProvideDetailSimilarFactory.provideDetailSimilar(
        presentationModule, 
        getDetailRepositoryProvider.get(), 
        AdapterModule_ProvidesDetailSimilarAttributesAdapterFactory.providesDetailSimilarAttributesAdapter(adapterModule));
  }

  /**
   * A new DashboardFacade is made per DashboardPresenter injection, but every argument comes from
   * a DoubleCheck provider, so for example two dashboard presenters get different facades sharing
   * one DashboardChannelAdapter and one SearchRepository.
   */
  private DashboardFacade dashboardFacade() {
    return PresentationModule_ProvideDashboardFactory.provideDashboard(
        presentationModule, 
        searchRepositoryProvider.get(), 
        tagRepositoryProvider.get(), 
        recentlyWatchedRepositoryProvider.get(), 
        recordedRepositoryProvider.get(), 
        dashboardChannelAdapterProvider.get(), 
        getDashboardCarouselRepositoryProvider.get(),
        getFavoriteRepositoryProvider.get(),
        getPeriodicRecordRepositoryProvider.get());
  }

  /**
   * Mirrors dashboardFacade with the grid adapter in place of the dashboard adapter; note the
   * periodic-record and favorite repositories are passed in the opposite order to dashboardFacade,
   * matching the grid module method's own parameter order.
   */
  private GridFacade gridFacade() {
    return PresentationModule_ProvideGridFactory.provideGrid(
        presentationModule, 
        searchRepositoryProvider.get(), 
        tagRepositoryProvider.get(), 
        recentlyWatchedRepositoryProvider.get(), 
        recordedRepositoryProvider.get(), 
        gridChannelAdapterProvider.get(),
        getPeriodicRecordRepositoryProvider.get(),
        getFavoriteRepositoryProvider.get());
  }

  /**
   * Unlike the phone detail helper, this one also passes the cached ChannelDao; the adapter
   * factory and Context are produced fresh on each call.
   */
  private DetailTabletFacadeFactory detailTabletFacadeFactory() {
    return PresentationModule_ProvideDetailTabletFactory.provideDetailTablet(
        presentationModule, 
        getDetailRepositoryProvider.get(), 
        AdapterModule_ProvidesDetailTabletAdapterFactoryFactory.providesDetailTabletAdapterFactory(adapterModule),
        AppModule_ProvideContextFactory.provideContext(appModule), 
        rxBusProvider.get(),
        provideChannelDaoProvider.get());
  }

  /**
   * Wires every provider field from the module parameters; the order of the assignments matters
   * because each factory captures the provider references it is given, so a field passed before it
   * is assigned would be captured as null and fail later on get.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam, final DatabaseModule databaseModuleParam, final NetworkModule networkModuleParam, final PresentationModule presentationModuleParam, final RepositoryModule repositoryModuleParam, final AdapterModule adapterModuleParam) {
    // Moshi comes first because the Retrofit builder below is created from its provider.
    this.provideMoshi$app_selfnetReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideMoshi$app_selfnetReleaseFactory.create(networkModuleParam));
    this.provideRetrofitBuilder$app_selfnetReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideRetrofitBuilder$app_selfnetReleaseFactory.create(networkModuleParam, provideMoshi$app_selfnetReleaseProvider));
    this.provideLoggingInterceptor$app_selfnetReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideLoggingInterceptor$app_selfnetReleaseFactory.create(networkModuleParam));
    // Config is needed by the token interceptor, the HTTP client and Retrofit, so it is wired
    // before all three.
    this.providesConfigProvider = AppModule_ProvidesConfigFactory.create(appModuleParam);
    this.provideTokenInterceptor$app_selfnetReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideTokenInterceptor$app_selfnetReleaseFactory.create(networkModuleParam, providesConfigProvider));
    // Context must exist before the OkHttpClient provider, which takes it along with both
    // interceptors and Config.
    this.provideContextProvider = AppModule_ProvideContextFactory.create(appModuleParam);
    this.provideOkHttpClient$app_selfnetReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpClient$app_selfnetReleaseFactory.create(networkModuleParam, provideLoggingInterceptor$app_selfnetReleaseProvider, provideTokenInterceptor$app_selfnetReleaseProvider, providesConfigProvider, provideContextProvider));
    // Retrofit depends on the builder, the client array and Config, so it can only be wired after
    // all three; both service providers below are built from this one shared Retrofit array.
    this.provideRetrofit$app_selfnetReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideRetrofit$app_selfnetReleaseFactory.create(networkModuleParam, provideRetrofitBuilder$app_selfnetReleaseProvider, provideOkHttpClient$app_selfnetReleaseProvider, providesConfigProvider));
    this.provideApiDetailServices$app_selfnetReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideApiDetailServices$app_selfnetReleaseFactory.create(networkModuleParam, provideRetrofit$app_selfnetReleaseProvider));
    // The database provider below needs the application object, so this unwrapped provider is set
    // up first.
    this.provideApplicationProvider = AppModule_ProvideApplicationFactory.create(appModuleParam);
    // One AppDatabase per component; every DAO provider from here on is created from this cached
    // database, so all DAOs share one database instance.
    this.provideAppDatabaseProvider = DoubleCheck.provider(DatabaseModule_ProvideAppDatabaseFactory.create(databaseModuleParam, provideApplicationProvider));
    // The EpgIdQuery repository on the next line takes this DAO provider, so the DAO must be
    // assigned first.
    this.provideEpgIdQueryProvider = DoubleCheck.provider(DatabaseModule_ProvideEpgIdQueryFactory.create(databaseModuleParam, provideAppDatabaseProvider));
    this.epgIdQueryRepositoryProvider = DoubleCheck.provider(EpgIdQueryRepository_Factory.create(provideEpgIdQueryProvider));
    this.provideChannelDaoProvider = DoubleCheck.provider(DatabaseModule_ProvideChannelDaoFactory.create(databaseModuleParam, provideAppDatabaseProvider));
    this.provideGroupChannelDaoProvider = DoubleCheck.provider(DatabaseModule_ProvideGroupChannelDaoFactory.create(databaseModuleParam, provideAppDatabaseProvider));
    // ChannelRepository reads channels and group-channel links from two DAOs and also takes
    // Config, so both DAO providers are wired just above it.
    this.channelRepositoryProvider = DoubleCheck.provider(ChannelRepository_Factory.create(provideChannelDaoProvider, provideGroupChannelDaoProvider, providesConfigProvider));
    this.provideRecordedDaoProvider = DoubleCheck.provider(DatabaseModule_ProvideRecordedDaoFactory.create(databaseModuleParam, provideAppDatabaseProvider));
    // A single RxBus per component; presenters, repositories, ModelImpl and MyGlideModule all get
    // this same instance, which is what lets events posted in one place reach subscribers in
    // another.
    this.rxBusProvider = DoubleCheck.provider(RxBus_Factory.create());
    // Built from the same Retrofit array provider as the detail services on an earlier line; it
    // must be assigned before the recently-watched cache, recorded, favorite and other
    // repositories that take it.
    this.provideApiServices$app_selfnetReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideApiServices$app_selfnetReleaseFactory.create(networkModuleParam, provideRetrofit$app_selfnetReleaseProvider));
    // The EPG repository and the recently-watched cache depend on each other; the delegate breaks the cycle.
    this.recentlyWatchedRepositoryProvider = new DelegateFactory<>();
    // Supplies the TagDao, which TagRepository wraps on the next line and which Synchronization
    // also receives directly.
    this.provideGenreDaoProvider = DoubleCheck.provider(DatabaseModule_ProvideGenreDaoFactory.create(databaseModuleParam, provideAppDatabaseProvider));
    this.tagRepositoryProvider = DoubleCheck.provider(TagRepository_Factory.create(provideGenreDaoProvider));
    this.provideCountryDaoProvider = DoubleCheck.provider(DatabaseModule_ProvideCountryDaoFactory.create(databaseModuleParam, provideAppDatabaseProvider));
    this.countryRepositoryProvider = DoubleCheck.provider(CountryRepository_Factory.create(provideCountryDaoProvider, provideContextProvider));
    this.provideEpgDaySyncDaoProvider = DoubleCheck.provider(DatabaseModule_ProvideEpgDaySyncDaoFactory.create(databaseModuleParam, provideAppDatabaseProvider));
    this.provideEpgDaoProvider = DoubleCheck.provider(DatabaseModule_ProvideEpgDaoFactory.create(databaseModuleParam, provideAppDatabaseProvider));
    // EpgRepository takes twelve providers, among them the still-empty recently-watched delegate;
    // this works because the factory only stores the provider and asks it for a value later, after
    // the delegate has been set.
    this.getEpgRepositoryProvider = DoubleCheck.provider(RepositoryModule_GetEpgRepositoryFactory.create(repositoryModuleParam, provideChannelDaoProvider, provideRecordedDaoProvider, provideContextProvider, recentlyWatchedRepositoryProvider, provideApiDetailServices$app_selfnetReleaseProvider, rxBusProvider, epgIdQueryRepositoryProvider, tagRepositoryProvider, countryRepositoryProvider, provideEpgDaySyncDaoProvider, providesConfigProvider, provideEpgDaoProvider));
    // The cache takes the EPG repository provider just created, which is the other half of the
    // cycle; channelRepositoryProvider and the recorded DAO must already be assigned here.
    this.recentlyWatchedCacheProvider = DoubleCheck.provider(RecentlyWatchedCache_Factory.create(rxBusProvider, provideApiServices$app_selfnetReleaseProvider, providesConfigProvider, getEpgRepositoryProvider, channelRepositoryProvider, provideRecordedDaoProvider));
    // From this point the delegate forwards to a cached RecentlyWatchedRepository built on the
    // cache; any get on the delegate before this line would fail, and setting a delegate a second
    // time is rejected.
    DelegateFactory.setDelegate(recentlyWatchedRepositoryProvider, DoubleCheck.provider(RecentlyWatchedRepository_Factory.create(recentlyWatchedCacheProvider)));
    // Takes the recently-watched cache directly, so it must follow the cache assignment.
    this.recordedRepositoryProvider = DoubleCheck.provider(RecordedRepository_Factory.create(provideRecordedDaoProvider, provideApiServices$app_selfnetReleaseProvider, channelRepositoryProvider, providesConfigProvider, recentlyWatchedCacheProvider));
    this.provideFavoriteDaoProvider = DoubleCheck.provider(DatabaseModule_ProvideFavoriteDaoFactory.create(databaseModuleParam, provideAppDatabaseProvider));
    // ShowRepository comes from the RepositoryModule and is needed by the favorite and
    // periodic-record repositories on the next lines.
    this.getShowRepositoryProvider = DoubleCheck.provider(RepositoryModule_GetShowRepositoryFactory.create(repositoryModuleParam, provideApiDetailServices$app_selfnetReleaseProvider, epgIdQueryRepositoryProvider, provideContextProvider));
    this.provideResourcesProvider = AppModule_ProvideResourcesFactory.create(appModuleParam);
    // The favorite repository also receives the unwrapped resources provider, so it obtains
    // Resources from AppModule whenever it calls get.
    this.getFavoriteRepositoryProvider = DoubleCheck.provider(RepositoryModule_GetFavoriteRepositoryFactory.create(repositoryModuleParam, provideFavoriteDaoProvider, provideApiServices$app_selfnetReleaseProvider, getShowRepositoryProvider, providesConfigProvider, rxBusProvider, provideResourcesProvider));
    this.providePeriodicRecordDaoProvider = DoubleCheck.provider(DatabaseModule_ProvidePeriodicRecordDaoFactory.create(databaseModuleParam, provideAppDatabaseProvider));
    this.getPeriodicRecordRepositoryProvider = DoubleCheck.provider(RepositoryModule_GetPeriodicRecordRepositoryFactory.create(repositoryModuleParam, providePeriodicRecordDaoProvider, provideApiServices$app_selfnetReleaseProvider, channelRepositoryProvider, getShowRepositoryProvider, countryRepositoryProvider, tagRepositoryProvider, providesConfigProvider, rxBusProvider, provideResourcesProvider));
    // DetailRepository takes thirteen providers, covering the channel, recorded, favorite,
    // periodic-record and EPG repositories among others, so it must come after every one of them.
    this.getDetailRepositoryProvider = DoubleCheck.provider(RepositoryModule_GetDetailRepositoryFactory.create(repositoryModuleParam, provideApiDetailServices$app_selfnetReleaseProvider, provideContextProvider, epgIdQueryRepositoryProvider, providesConfigProvider, channelRepositoryProvider, provideRecordedDaoProvider, recentlyWatchedRepositoryProvider, tagRepositoryProvider, countryRepositoryProvider, recordedRepositoryProvider, getFavoriteRepositoryProvider, getPeriodicRecordRepositoryProvider, getEpgRepositoryProvider));
    this.providesWifiManagerProvider = AppModule_ProvidesWifiManagerFactory.create(appModuleParam);
    this.settingsRepositoryProvider = DoubleCheck.provider(SettingsRepository_Factory.create(providesConfigProvider, provideApiServices$app_selfnetReleaseProvider, providesWifiManagerProvider, provideContextProvider));
    // ModelImpl is wired near the end because it needs both the settings repository on the line
    // above and the detail repository; model() relies on this field being set.
    this.modelImplProvider = DoubleCheck.provider(ModelImpl_Factory.create(channelRepositoryProvider, settingsRepositoryProvider, recordedRepositoryProvider, provideRecordedDaoProvider, rxBusProvider, provideChannelDaoProvider, provideApiServices$app_selfnetReleaseProvider, getEpgRepositoryProvider, providesConfigProvider, recentlyWatchedCacheProvider, getDetailRepositoryProvider));
    this.provideGroupChDaoProvider = DoubleCheck.provider(DatabaseModule_ProvideGroupChDaoFactory.create(databaseModuleParam, provideAppDatabaseProvider));
    this.provideTipDaoProvider = DoubleCheck.provider(DatabaseModule_ProvideTipDaoFactory.create(databaseModuleParam, provideAppDatabaseProvider));
    this.provideDashboardCarouselDaoProvider = DoubleCheck.provider(DatabaseModule_ProvideDashboardCarouselDaoFactory.create(databaseModuleParam, provideAppDatabaseProvider));
    // Synchronization receives most DAOs and several repositories; only the splash and home
    // presenter injections call get on it, so it is created the first time either of them is
    // injected.
    this.synchronizationProvider = DoubleCheck.provider(Synchronization_Factory.create(providesConfigProvider, provideApiDetailServices$app_selfnetReleaseProvider, provideChannelDaoProvider, provideRecordedDaoProvider, provideGenreDaoProvider, provideCountryDaoProvider, provideApiServices$app_selfnetReleaseProvider, provideGroupChDaoProvider, provideGroupChannelDaoProvider, provideTipDaoProvider, rxBusProvider, provideContextProvider, provideEpgIdQueryProvider, getEpgRepositoryProvider, countryRepositoryProvider, tagRepositoryProvider, provideEpgDaySyncDaoProvider, provideEpgDaoProvider, provideDashboardCarouselDaoProvider, provideFavoriteDaoProvider, providePeriodicRecordDaoProvider, getShowRepositoryProvider));
    // The group channel repository is fetched only by HomePresenter injection.
    this.groupChRepositoryProvider = DoubleCheck.provider(GroupChRepository_Factory.create(provideGroupChDaoProvider, provideGroupChannelDaoProvider));
    this.searchRepositoryProvider = DoubleCheck.provider(SearchRepository_Factory.create(providesConfigProvider, provideApiDetailServices$app_selfnetReleaseProvider, epgIdQueryRepositoryProvider, provideContextProvider, tagRepositoryProvider, countryRepositoryProvider));
    // The playback repository is fetched only by PlayerPresenter injection.
    this.playbackRepositoryProvider = DoubleCheck.provider(PlaybackRepository_Factory.create(providesConfigProvider, provideApiServices$app_selfnetReleaseProvider));
    // A single dashboard adapter per component, shared by every DashboardFacade that
    // dashboardFacade() builds.
    this.dashboardChannelAdapterProvider = DoubleCheck.provider(DashboardChannelAdapter_Factory.create(provideContextProvider, provideChannelDaoProvider));
    this.getDashboardCarouselRepositoryProvider = DoubleCheck.provider(RepositoryModule_GetDashboardCarouselRepositoryFactory.create(repositoryModuleParam, provideDashboardCarouselDaoProvider, provideResourcesProvider));
    // The tip repository is fetched only by DashboardPresenter injection.
    this.tipRepositoryProvider = DoubleCheck.provider(TipRepository_Factory.create(provideTipDaoProvider));
    // As with the dashboard adapter, one grid adapter is cached and shared by every GridFacade.
    this.gridChannelAdapterProvider = DoubleCheck.provider(GridChannelAdapter_Factory.create(provideContextProvider, provideChannelDaoProvider));
  }

  /**
   * Each public inject method simply forwards to its private injectX counterpart, which fills the
   * instance's fields and returns it.
   */
  @Override
  public void inject(MyApplication application) {
    injectMyApplication(application);
  }

  @Override
  public void inject(UnlockActivity activity) {
    injectUnlockActivity(activity);
  }

  @Override
  public void inject(UnlockScreenPresenter presenter) {
    injectUnlockScreenPresenter(presenter);
  }

  @Override
  public void inject(SplashActivity activity) {
    injectSplashActivity(activity);
  }

  @Override
  public void inject(SplashScreenPresenter presenter) {
    injectSplashScreenPresenter(presenter);
  }

  @Override
  public void inject(HomeActivity activity) {
    injectHomeActivity(activity);
  }

  @Override
  public void inject(HomePresenter presenter) {
    injectHomePresenter(presenter);
  }

  @Override
  public void inject(LivePresenter presenter) {
    injectLivePresenter(presenter);
  }

  @Override
  public void inject(ObsoleteEpgFragment obsoleteEpgFragment) {
    injectObsoleteEpgFragment(obsoleteEpgFragment);
  }

  @Override
  public void inject(ObsoleteEpgPresenter presenter) {
    injectObsoleteEpgPresenter(presenter);
  }

  @Override
  public void inject(RecordingPresenter recordingPresenter) {
    injectRecordingPresenter(recordingPresenter);
  }

  @Override
  public void inject(RecordingTabletPresenter presenter) {
    injectRecordingTabletPresenter(presenter);
  }

  @Override
  public void inject(SearchPresenter presenter) {
    injectSearchPresenter(presenter);
  }

  @Override
  public void inject(DetailPresenter presenter) {
    injectDetailPresenter(presenter);
  }

  @Override
  public void inject(LoginActivity activity) {
    injectLoginActivity(activity);
  }

  @Override
  public void inject(LoginPresenter presenter) {
    injectLoginPresenter(presenter);
  }

  @Override
  public void inject(EpisodesPresenter presenter) {
    injectEpisodesPresenter(presenter);
  }

  @Override
  public void inject(SimilarPresenter presenter) {
    injectSimilarPresenter(presenter);
  }

  @Override
  public void inject(PlayerPresenter playerPresenter) {
    injectPlayerPresenter(playerPresenter);
  }

  @Override
  public void inject(DashboardPresenter presenter) {
    injectDashboardPresenter(presenter);
  }

  @Override
  public void inject(GridPresenter gridPresenter) {
    injectGridPresenter(gridPresenter);
  }

  @Override
  public void inject(DetailTabletPresenter detailTabletPresenter) {
    injectDetailTabletPresenter(detailTabletPresenter);
  }

  @Override
  public void inject(MyGlideModule myGlideModule) {
    injectMyGlideModule(myGlideModule);
  }

  @Override
  public void inject(SelectChannelDialogPresenter selectChannelDialogPresenter) {
    injectSelectChannelDialogPresenter(selectChannelDialogPresenter);
  }

  /**
   * Gives the application object the cached detail and EPG repositories; calling get on the EPG
   * provider here creates the EPG repository and its whole dependency chain if nothing has done so
   * yet.
   */
  private MyApplication injectMyApplication(MyApplication instance) {
    MyApplication_MembersInjector.injectDetailRepository(instance, getDetailRepositoryProvider.get());
    MyApplication_MembersInjector.injectEpgRepository(instance, getEpgRepositoryProvider.get());
    return instance;
  }

  /**
   * Activities receive only the two BaseActivity fields, settings repository and Model, with
   * HomeActivity being the one that also gets Config.
   */
  private UnlockActivity injectUnlockActivity(UnlockActivity instance) {
    BaseActivity_MembersInjector.injectSettingsRepository(instance, settingsRepositoryProvider.get());
    BaseActivity_MembersInjector.injectModel(instance, model());
    return instance;
  }

  /**
   * Every presenter injection starts with the same five BasePresenter fields, bus, Model, Context,
   * Resources and recorded repository, before the presenter's own fields are set.
   */
  private UnlockScreenPresenter injectUnlockScreenPresenter(UnlockScreenPresenter instance) {
    BasePresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BasePresenter_MembersInjector.injectModel(instance, model());
    BasePresenter_MembersInjector.injectContext(instance, AppModule_ProvideContextFactory.provideContext(appModule));
    BasePresenter_MembersInjector.injectResources(instance, AppModule_ProvideResourcesFactory.provideResources(appModule));
    BasePresenter_MembersInjector.injectRecordedRepository(instance, recordedRepositoryProvider.get());
    // Config is taken straight from the AppModule method rather than through
    // providesConfigProvider; both call the same module method, so the result is whatever that
    // method returns on this call.
    UnlockScreenPresenter_MembersInjector.injectConfig(instance, AppModule_ProvidesConfigFactory.providesConfig(appModule));
    UnlockScreenPresenter_MembersInjector.injectSettings(instance, settingsRepositoryProvider.get());
    return instance;
  }

  private SplashActivity injectSplashActivity(SplashActivity instance) {
    BaseActivity_MembersInjector.injectSettingsRepository(instance, settingsRepositoryProvider.get());
    BaseActivity_MembersInjector.injectModel(instance, model());
    return instance;
  }

  /**
   * Besides the base fields, the splash presenter gets Synchronization and the cached AppDatabase,
   * the same database instance all DAOs come from.
   */
  private SplashScreenPresenter injectSplashScreenPresenter(SplashScreenPresenter instance) {
    BasePresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BasePresenter_MembersInjector.injectModel(instance, model());
    BasePresenter_MembersInjector.injectContext(instance, AppModule_ProvideContextFactory.provideContext(appModule));
    BasePresenter_MembersInjector.injectResources(instance, AppModule_ProvideResourcesFactory.provideResources(appModule));
    BasePresenter_MembersInjector.injectRecordedRepository(instance, recordedRepositoryProvider.get());
    SplashScreenPresenter_MembersInjector.injectConfig(instance, AppModule_ProvidesConfigFactory.providesConfig(appModule));
    SplashScreenPresenter_MembersInjector.injectSynchronization(instance, synchronizationProvider.get());
    SplashScreenPresenter_MembersInjector.injectDatabase(instance, provideAppDatabaseProvider.get());
    return instance;
  }

  /**
   * Sets the two BaseActivity fields and then the activity-specific Config field.
   */
  private HomeActivity injectHomeActivity(HomeActivity instance) {
    BaseActivity_MembersInjector.injectSettingsRepository(instance, settingsRepositoryProvider.get());
    BaseActivity_MembersInjector.injectModel(instance, model());
    HomeActivity_MembersInjector.injectConfig(instance, AppModule_ProvidesConfigFactory.providesConfig(appModule));
    return instance;
  }

  /**
   * The home presenter receives the widest set of dependencies; the recently-watched repository it
   * gets comes through the delegate, which by now forwards to the cached repository.
   */
  private HomePresenter injectHomePresenter(HomePresenter instance) {
    BasePresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BasePresenter_MembersInjector.injectModel(instance, model());
    BasePresenter_MembersInjector.injectContext(instance, AppModule_ProvideContextFactory.provideContext(appModule));
    BasePresenter_MembersInjector.injectResources(instance, AppModule_ProvideResourcesFactory.provideResources(appModule));
    BasePresenter_MembersInjector.injectRecordedRepository(instance, recordedRepositoryProvider.get());
    HomePresenter_MembersInjector.injectEpgRepo(instance, getEpgRepositoryProvider.get());
    HomePresenter_MembersInjector.injectChannelRepo(instance, channelRepositoryProvider.get());
    HomePresenter_MembersInjector.injectRecentlyWatchedRepo(instance, recentlyWatchedRepositoryProvider.get());
    HomePresenter_MembersInjector.injectConfig(instance, AppModule_ProvidesConfigFactory.providesConfig(appModule));
    HomePresenter_MembersInjector.injectDatabase(instance, provideAppDatabaseProvider.get());
    HomePresenter_MembersInjector.injectSynchronization(instance, synchronizationProvider.get());
    HomePresenter_MembersInjector.injectTagRepository(instance, tagRepositoryProvider.get());
    HomePresenter_MembersInjector.injectGroupChRepository(instance, groupChRepositoryProvider.get());
    HomePresenter_MembersInjector.injectSettingsRepository(instance, settingsRepositoryProvider.get());
    return instance;
  }

  /**
   * Besides the repositories, the live presenter receives the channel and group-channel DAOs
   * directly, which are the same cached DAO instances ChannelRepository wraps.
   */
  private LivePresenter injectLivePresenter(LivePresenter instance) {
    BasePresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BasePresenter_MembersInjector.injectModel(instance, model());
    BasePresenter_MembersInjector.injectContext(instance, AppModule_ProvideContextFactory.provideContext(appModule));
    BasePresenter_MembersInjector.injectResources(instance, AppModule_ProvideResourcesFactory.provideResources(appModule));
    BasePresenter_MembersInjector.injectRecordedRepository(instance, recordedRepositoryProvider.get());
    LivePresenter_MembersInjector.injectConfig(instance, AppModule_ProvidesConfigFactory.providesConfig(appModule));
    LivePresenter_MembersInjector.injectChannelRepo(instance, channelRepositoryProvider.get());
    LivePresenter_MembersInjector.injectEpgRepo(instance, getEpgRepositoryProvider.get());
    LivePresenter_MembersInjector.injectChannelDao(instance, provideChannelDaoProvider.get());
    LivePresenter_MembersInjector.injectGroupChannelDao(instance, provideGroupChannelDaoProvider.get());
    return instance;
  }

  /**
   * A fragment injected directly with no base class fields: it gets Config, the EPG repository and
   * the recorded DAO.
   */
  private ObsoleteEpgFragment injectObsoleteEpgFragment(ObsoleteEpgFragment instance) {
    ObsoleteEpgFragment_MembersInjector.injectConfig(instance, AppModule_ProvidesConfigFactory.providesConfig(appModule));
    ObsoleteEpgFragment_MembersInjector.injectEpgRepo(instance, getEpgRepositoryProvider.get());
    ObsoleteEpgFragment_MembersInjector.injectRecordedDao(instance, provideRecordedDaoProvider.get());
    return instance;
  }

  /**
   * Gets the base presenter fields plus the channel, EPG and EpgIdQuery repositories and Config.
   */
  private ObsoleteEpgPresenter injectObsoleteEpgPresenter(ObsoleteEpgPresenter instance) {
    BasePresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BasePresenter_MembersInjector.injectModel(instance, model());
    BasePresenter_MembersInjector.injectContext(instance, AppModule_ProvideContextFactory.provideContext(appModule));
    BasePresenter_MembersInjector.injectResources(instance, AppModule_ProvideResourcesFactory.provideResources(appModule));
    BasePresenter_MembersInjector.injectRecordedRepository(instance, recordedRepositoryProvider.get());
    ObsoleteEpgPresenter_MembersInjector.injectChannelRepo(instance, channelRepositoryProvider.get());
    ObsoleteEpgPresenter_MembersInjector.injectEpgRepo(instance, getEpgRepositoryProvider.get());
    ObsoleteEpgPresenter_MembersInjector.injectConfig(instance, AppModule_ProvidesConfigFactory.providesConfig(appModule));
    ObsoleteEpgPresenter_MembersInjector.injectEpgIdQueryRepository(instance, epgIdQueryRepositoryProvider.get());
    return instance;
  }

  /**
   * The recorded repository is fetched twice, once for the base field and once for the presenter's
   * own field; because its provider is a DoubleCheck, both fields hold the same object.
   */
  private RecordingPresenter injectRecordingPresenter(RecordingPresenter instance) {
    BasePresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BasePresenter_MembersInjector.injectModel(instance, model());
    BasePresenter_MembersInjector.injectContext(instance, AppModule_ProvideContextFactory.provideContext(appModule));
    BasePresenter_MembersInjector.injectResources(instance, AppModule_ProvideResourcesFactory.provideResources(appModule));
    BasePresenter_MembersInjector.injectRecordedRepository(instance, recordedRepositoryProvider.get());
    RecordingPresenter_MembersInjector.injectRecordRepo(instance, recordedRepositoryProvider.get());
    RecordingPresenter_MembersInjector.injectChannelRepo(instance, channelRepositoryProvider.get());
    RecordingPresenter_MembersInjector.injectPeriodicRecordRepo(instance, getPeriodicRecordRepositoryProvider.get());
    RecordingPresenter_MembersInjector.injectConfig(instance, AppModule_ProvidesConfigFactory.providesConfig(appModule));
    return instance;
  }

  /**
   * Same wiring as the phone recording presenter, including the double fetch of the one cached
   * recorded repository.
   */
  private RecordingTabletPresenter injectRecordingTabletPresenter(
      RecordingTabletPresenter instance) {
    BasePresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BasePresenter_MembersInjector.injectModel(instance, model());
    BasePresenter_MembersInjector.injectContext(instance, AppModule_ProvideContextFactory.provideContext(appModule));
    BasePresenter_MembersInjector.injectResources(instance, AppModule_ProvideResourcesFactory.provideResources(appModule));
    BasePresenter_MembersInjector.injectRecordedRepository(instance, recordedRepositoryProvider.get());
    RecordingTabletPresenter_MembersInjector.injectRecordRepo(instance, recordedRepositoryProvider.get());
    RecordingTabletPresenter_MembersInjector.injectChannelRepo(instance, channelRepositoryProvider.get());
    RecordingTabletPresenter_MembersInjector.injectPeriodicRecordRepo(instance, getPeriodicRecordRepositoryProvider.get());
    RecordingTabletPresenter_MembersInjector.injectConfig(instance, AppModule_ProvidesConfigFactory.providesConfig(appModule));
    return instance;
  }

  /**
   * The search repository injected here is the same instance later handed to the dashboard and
   * grid facades and presenters.
   */
  private SearchPresenter injectSearchPresenter(SearchPresenter instance) {
    BasePresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BasePresenter_MembersInjector.injectModel(instance, model());
    BasePresenter_MembersInjector.injectContext(instance, AppModule_ProvideContextFactory.provideContext(appModule));
    BasePresenter_MembersInjector.injectResources(instance, AppModule_ProvideResourcesFactory.provideResources(appModule));
    BasePresenter_MembersInjector.injectRecordedRepository(instance, recordedRepositoryProvider.get());
    SearchPresenter_MembersInjector.injectConfig(instance, AppModule_ProvidesConfigFactory.providesConfig(appModule));
    SearchPresenter_MembersInjector.injectSearchRepo(instance, searchRepositoryProvider.get());
    SearchPresenter_MembersInjector.injectChannelRepo(instance, channelRepositoryProvider.get());
    return instance;
  }

  /**
   * The facade factory is built new for each DetailPresenter via detailFacadeFactory, while the
   * favorite and periodic-record repositories are shared singletons.
   */
  private DetailPresenter injectDetailPresenter(DetailPresenter instance) {
    BasePresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BasePresenter_MembersInjector.injectModel(instance, model());
    BasePresenter_MembersInjector.injectContext(instance, AppModule_ProvideContextFactory.provideContext(appModule));
    BasePresenter_MembersInjector.injectResources(instance, AppModule_ProvideResourcesFactory.provideResources(appModule));
    BasePresenter_MembersInjector.injectRecordedRepository(instance, recordedRepositoryProvider.get());
    DetailPresenter_MembersInjector.injectDetailFacadeFactory(instance, detailFacadeFactory());
    DetailPresenter_MembersInjector.injectFavoriteRepository(instance, getFavoriteRepositoryProvider.get());
    DetailPresenter_MembersInjector.injectPeriodicRecordRepository(instance, getPeriodicRecordRepositoryProvider.get());
    DetailPresenter_MembersInjector.injectConfig(instance, AppModule_ProvidesConfigFactory.providesConfig(appModule));
    return instance;
  }

  /**
   * Receives the two BaseActivity fields only.
   */
  private LoginActivity injectLoginActivity(LoginActivity instance) {
    BaseActivity_MembersInjector.injectSettingsRepository(instance, settingsRepositoryProvider.get());
    BaseActivity_MembersInjector.injectModel(instance, model());
    return instance;
  }

  /**
   * Besides the base fields, the login presenter gets the settings repository and Config.
   */
  private LoginPresenter injectLoginPresenter(LoginPresenter instance) {
    BasePresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BasePresenter_MembersInjector.injectModel(instance, model());
    BasePresenter_MembersInjector.injectContext(instance, AppModule_ProvideContextFactory.provideContext(appModule));
    BasePresenter_MembersInjector.injectResources(instance, AppModule_ProvideResourcesFactory.provideResources(appModule));
    BasePresenter_MembersInjector.injectRecordedRepository(instance, recordedRepositoryProvider.get());
    LoginPresenter_MembersInjector.injectSettingsRepo(instance, settingsRepositoryProvider.get());
    LoginPresenter_MembersInjector.injectConfig(instance, AppModule_ProvidesConfigFactory.providesConfig(appModule));
    return instance;
  }

  /**
   * Each EpisodesPresenter gets its own facade factory and therefore its own episode attributes
   * adapter.
   */
  private EpisodesPresenter injectEpisodesPresenter(EpisodesPresenter instance) {
    BasePresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BasePresenter_MembersInjector.injectModel(instance, model());
    BasePresenter_MembersInjector.injectContext(instance, AppModule_ProvideContextFactory.provideContext(appModule));
    BasePresenter_MembersInjector.injectResources(instance, AppModule_ProvideResourcesFactory.provideResources(appModule));
    BasePresenter_MembersInjector.injectRecordedRepository(instance, recordedRepositoryProvider.get());
    EpisodesPresenter_MembersInjector.injectFactory(instance, detailEpisodeFacadeFactory());
    return instance;
  }

  /**
   * The similar facade factory is created per injection by detailSimilarFacadeFactory.
   */
  private SimilarPresenter injectSimilarPresenter(SimilarPresenter instance) {
    BasePresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BasePresenter_MembersInjector.injectModel(instance, model());
    BasePresenter_MembersInjector.injectContext(instance, AppModule_ProvideContextFactory.provideContext(appModule));
    BasePresenter_MembersInjector.injectResources(instance, AppModule_ProvideResourcesFactory.provideResources(appModule));
    BasePresenter_MembersInjector.injectRecordedRepository(instance, recordedRepositoryProvider.get());
    SimilarPresenter_MembersInjector.injectConfig(instance, AppModule_ProvidesConfigFactory.providesConfig(appModule));
    SimilarPresenter_MembersInjector.injectFactory(instance, detailSimilarFacadeFactory());
    return instance;
  }

  /**
   * As with the recording presenters, the base field and the presenter's own recorded field end up
   * holding the same cached repository.
   */
  private PlayerPresenter injectPlayerPresenter(PlayerPresenter instance) {
    BasePresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BasePresenter_MembersInjector.injectModel(instance, model());
    BasePresenter_MembersInjector.injectContext(instance, AppModule_ProvideContextFactory.provideContext(appModule));
    BasePresenter_MembersInjector.injectResources(instance, AppModule_ProvideResourcesFactory.provideResources(appModule));
    BasePresenter_MembersInjector.injectRecordedRepository(instance, recordedRepositoryProvider.get());
    PlayerPresenter_MembersInjector.injectChannelRepo(instance, channelRepositoryProvider.get());
    PlayerPresenter_MembersInjector.injectEpgRepo(instance, getEpgRepositoryProvider.get());
    PlayerPresenter_MembersInjector.injectRecordedRepo(instance, recordedRepositoryProvider.get());
    PlayerPresenter_MembersInjector.injectPlaybackRepo(instance, playbackRepositoryProvider.get());
    PlayerPresenter_MembersInjector.injectRecentlyWatchedRepo(instance, recentlyWatchedRepositoryProvider.get());
    PlayerPresenter_MembersInjector.injectConfig(instance, AppModule_ProvidesConfigFactory.providesConfig(appModule));
    PlayerPresenter_MembersInjector.injectApiServices(instance, provideApiServices$app_selfnetReleaseProvider.get());
    return instance;
  }

  /**
   * Two objects here are created per injection, the Model from model() and the facade from
   * dashboardFacade(); all the repositories and ApiServices are cached and shared with other
   * screens.
   */
  private DashboardPresenter injectDashboardPresenter(DashboardPresenter instance) {
    BasePresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BasePresenter_MembersInjector.injectModel(instance, model());
    BasePresenter_MembersInjector.injectContext(instance, AppModule_ProvideContextFactory.provideContext(appModule));
    BasePresenter_MembersInjector.injectResources(instance, AppModule_ProvideResourcesFactory.provideResources(appModule));
    BasePresenter_MembersInjector.injectRecordedRepository(instance, recordedRepositoryProvider.get());
    DashboardPresenter_MembersInjector.injectConfig(instance, AppModule_ProvidesConfigFactory.providesConfig(appModule));
    DashboardPresenter_MembersInjector.injectChannelRepo(instance, channelRepositoryProvider.get());
    DashboardPresenter_MembersInjector.injectEpgRepo(instance, getEpgRepositoryProvider.get());
    DashboardPresenter_MembersInjector.injectSearchRepository(instance, searchRepositoryProvider.get());
    DashboardPresenter_MembersInjector.injectFacade(instance, dashboardFacade());
    DashboardPresenter_MembersInjector.injectApiServices(instance, provideApiServices$app_selfnetReleaseProvider.get());
    DashboardPresenter_MembersInjector.injectRecentlyWatchedRepo(instance, recentlyWatchedRepositoryProvider.get());
    DashboardPresenter_MembersInjector.injectTagRepo(instance, tagRepositoryProvider.get());
    DashboardPresenter_MembersInjector.injectTipRepository(instance, tipRepositoryProvider.get());
    DashboardPresenter_MembersInjector.injectCarouselRepo(instance, getDashboardCarouselRepositoryProvider.get());
    DashboardPresenter_MembersInjector.injectPeriodicRepo(instance, getPeriodicRecordRepositoryProvider.get());
    return instance;
  }

  /**
   * The GridFacade built on the last step is new for each grid presenter, while its adapter and
   * repositories are shared singletons.
   */
  private GridPresenter injectGridPresenter(GridPresenter instance) {
    BasePresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BasePresenter_MembersInjector.injectModel(instance, model());
    BasePresenter_MembersInjector.injectContext(instance, AppModule_ProvideContextFactory.provideContext(appModule));
    BasePresenter_MembersInjector.injectResources(instance, AppModule_ProvideResourcesFactory.provideResources(appModule));
    BasePresenter_MembersInjector.injectRecordedRepository(instance, recordedRepositoryProvider.get());
    GridPresenter_MembersInjector.injectTagRepo(instance, tagRepositoryProvider.get());
    GridPresenter_MembersInjector.injectSearchRepository(instance, searchRepositoryProvider.get());
    GridPresenter_MembersInjector.injectEpgRepo(instance, getEpgRepositoryProvider.get());
    GridPresenter_MembersInjector.injectChannelDao(instance, provideChannelDaoProvider.get());
    GridPresenter_MembersInjector.injectConfig(instance, AppModule_ProvidesConfigFactory.providesConfig(appModule));
    GridPresenter_MembersInjector.injectRecentlyWatchedRepo(instance, recentlyWatchedRepositoryProvider.get());
    GridPresenter_MembersInjector.injectFacade(instance, gridFacade());
    return instance;
  }

  /**
   * Mirrors the phone detail presenter but uses the tablet facade factory, which also carries the
   * ChannelDao.
   */
  private DetailTabletPresenter injectDetailTabletPresenter(DetailTabletPresenter instance) {
    BasePresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BasePresenter_MembersInjector.injectModel(instance, model());
    BasePresenter_MembersInjector.injectContext(instance, AppModule_ProvideContextFactory.provideContext(appModule));
    BasePresenter_MembersInjector.injectResources(instance, AppModule_ProvideResourcesFactory.provideResources(appModule));
    BasePresenter_MembersInjector.injectRecordedRepository(instance, recordedRepositoryProvider.get());
    DetailTabletPresenter_MembersInjector.injectDetailTabletFacadeFactory(instance, detailTabletFacadeFactory());
    DetailTabletPresenter_MembersInjector.injectFavoriteRepository(instance, getFavoriteRepositoryProvider.get());
    DetailTabletPresenter_MembersInjector.injectPeriodicRecordRepository(instance, getPeriodicRecordRepositoryProvider.get());
    DetailTabletPresenter_MembersInjector.injectConfig(instance, AppModule_ProvidesConfigFactory.providesConfig(appModule));
    return instance;
  }

  /**
   * The Glide module only needs the shared RxBus, so events it posts reach the same subscribers as
   * presenter events.
   */
  private MyGlideModule injectMyGlideModule(MyGlideModule instance) {
    MyGlideModule_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    return instance;
  }

  /**
   * Gets the base presenter fields plus the cached ChannelDao and Config.
   */
  private SelectChannelDialogPresenter injectSelectChannelDialogPresenter(
      SelectChannelDialogPresenter instance) {
    BasePresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BasePresenter_MembersInjector.injectModel(instance, model());
    BasePresenter_MembersInjector.injectContext(instance, AppModule_ProvideContextFactory.provideContext(appModule));
    BasePresenter_MembersInjector.injectResources(instance, AppModule_ProvideResourcesFactory.provideResources(appModule));
    BasePresenter_MembersInjector.injectRecordedRepository(instance, recordedRepositoryProvider.get());
    SelectChannelDialogPresenter_MembersInjector.injectChannelDao(instance, provideChannelDaoProvider.get());
    SelectChannelDialogPresenter_MembersInjector.injectConfig(instance, AppModule_ProvidesConfigFactory.providesConfig(appModule));
    return instance;
  }

  /**
   * This and the following inject methods for fragments and EpgPresenter leave the instance
   * unchanged; calling them has no effect on its fields.
   */
  @Override
  public void inject(DashboardFragment fragment) {
  }

  @Override
  public void inject(DetailFragment fragment) {
  }

  @Override
  public void inject(EpisodesFragment episodesFragment) {
  }

  @Override
  public void inject(SimilarFragment similarFragment) {
  }

  @Override
  public void inject(SelectChannelDialogFragment selectChannelDialogFragment) {
  }

  @Override
  public void inject(DetailTabletFragment detailTabletFragment) {
  }

  @Override
  public void inject(EpgFragment fragment) {
  }

  @Override
  public void inject(EpgPresenter epgPresenter) {
  }

  @Override
  public void inject(GridFragment gridFragment) {
  }

  @Override
  public void inject(LiveFragment fragment) {
  }

  @Override
  public void inject(PlayerFragment playerFragment) {
  }

  @Override
  public void inject(RecordingFragment recordingFragment) {
  }

  @Override
  public void inject(RecordingTabletFragment recordingTabletFragment) {
  }

  @Override
  public void inject(SearchFragment fragment) {
  }

  /**
   * Collects module instances before build; each setter returns this so calls can be chained, and
   * a later call for the same module replaces the earlier value.
   */
  public static final class Builder {
    private AppModule appModule;

    private DatabaseModule databaseModule;

    private NetworkModule networkModule;

    private PresentationModule presentationModule;

    private RepositoryModule repositoryModule;

    private AdapterModule adapterModule;

    private Builder() {
    }

    /**
     * checkNotNull throws NullPointerException on a null argument, so a module field here is
     * either unset or non-null, never explicitly null.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder databaseModule(DatabaseModule databaseModule) {
      this.databaseModule = Preconditions.checkNotNull(databaseModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder presentationModule(PresentationModule presentationModule) {
      this.presentationModule = Preconditions.checkNotNull(presentationModule);
      return this;
    }

    public Builder repositoryModule(RepositoryModule repositoryModule) {
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }

    public Builder adapterModule(AdapterModule adapterModule) {
      this.adapterModule = Preconditions.checkNotNull(adapterModule);
      return this;
    }

    /**
     * Validates and fills in the modules before constructing the component; for example
     * builder().appModule(m).build() yields a component using m plus new default instances of the
     * other five modules.
     */
    public AppComponent build() {
      // AppModule is the one module without a default, because it has no no-argument creation
      // here; leaving it unset makes this call throw IllegalStateException.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // Modules not set by the caller are created with their no-argument constructors, and the new
      // instance is stored in the builder so a second build call reuses it.
      if (databaseModule == null) {
        this.databaseModule = new DatabaseModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (presentationModule == null) {
        this.presentationModule = new PresentationModule();
      }
      if (repositoryModule == null) {
        this.repositoryModule = new RepositoryModule();
      }
      if (adapterModule == null) {
        this.adapterModule = new AdapterModule();
      }
      // A new component, with its own set of cached singletons, is created on each build call, so
      // calling build twice gives two separate databases, buses and repositories.
      return new DaggerAppComponent(appModule, databaseModule, networkModule, presentationModule, repositoryModule, adapterModule);
    }
  }
}
