/*
 * Builds the TokenInterceptor by passing the Config from its provider to the module's
 * provideTokenInterceptor$app_selfnetRelease. The interceptor then becomes the second input of the
 * OkHttpClient array factory.
 */
package tv.melnolia.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.melnolia.common.data.network.TokenInterceptor;
import tv.melnolia.common.util.Config;

public final class NetworkModule_ProvideTokenInterceptor$app_selfnetReleaseFactory implements Factory<TokenInterceptor> {
  private final NetworkModule module;

  private final Provider<Config> configProvider;

  public NetworkModule_ProvideTokenInterceptor$app_selfnetReleaseFactory(NetworkModule module,
      Provider<Config> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public TokenInterceptor get() {
    // Config is pulled on every call, so an interceptor built later receives whatever Config that
    // provider supplies at that time.
    return provideTokenInterceptor$app_selfnetRelease(module, configProvider.get());
  }

  public static NetworkModule_ProvideTokenInterceptor$app_selfnetReleaseFactory create(
      NetworkModule module, Provider<Config> configProvider) {
    return new NetworkModule_ProvideTokenInterceptor$app_selfnetReleaseFactory(module, configProvider);
  }

  public static TokenInterceptor provideTokenInterceptor$app_selfnetRelease(NetworkModule instance,
      Config config) {
    // Rejects a null interceptor with NullPointerException before it can reach the client setup.
    return Preconditions.checkNotNullFromProvides(instance.provideTokenInterceptor$app_selfnetRelease(config));
  }
}
