/*
 * Assembles the OkHttpClient array from four dependencies: the logging interceptor, the token
 * interceptor, the Config and the Android Context. All four are passed to the module's
 * provideOkHttpClient$app_selfnetRelease, and the result feeds the Retrofit array factory. The
 * token interceptor is itself built from Config by its own factory, so Config reaches the clients
 * both directly and through that interceptor.
 */
package tv.melnolia.android.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import tv.melnolia.common.data.network.TokenInterceptor;
import tv.melnolia.common.util.Config;

public final class NetworkModule_ProvideOkHttpClient$app_selfnetReleaseFactory implements Factory<OkHttpClient[]> {
  private final NetworkModule module;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<TokenInterceptor> tokenInterceptorProvider;

  private final Provider<Config> configProvider;

  private final Provider<Context> contextProvider;

  public NetworkModule_ProvideOkHttpClient$app_selfnetReleaseFactory(NetworkModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<TokenInterceptor> tokenInterceptorProvider, Provider<Config> configProvider,
      Provider<Context> contextProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.tokenInterceptorProvider = tokenInterceptorProvider;
    this.configProvider = configProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient[] get() {
    // Java evaluates arguments left to right, so the four providers are queried in declaration
    // order, logging first and Context last, before the module method runs. A provider that throws
    // stops the call before any client is built.
    return provideOkHttpClient$app_selfnetRelease(module, loggingInterceptorProvider.get(), tokenInterceptorProvider.get(), configProvider.get(), contextProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClient$app_selfnetReleaseFactory create(
      NetworkModule module, Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<TokenInterceptor> tokenInterceptorProvider, Provider<Config> configProvider,
      Provider<Context> contextProvider) {
    return new NetworkModule_ProvideOkHttpClient$app_selfnetReleaseFactory(module, loggingInterceptorProvider, tokenInterceptorProvider, configProvider, contextProvider);
  }

  public static OkHttpClient[] provideOkHttpClient$app_selfnetRelease(NetworkModule instance,
      HttpLoggingInterceptor loggingInterceptor, TokenInterceptor tokenInterceptor, Config config,
      Context context) {
    // Only the array reference is checked for null here; its elements are not.
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient$app_selfnetRelease(loggingInterceptor, tokenInterceptor, config, context));
  }
}
