/*
 * Produces the Retrofit array from a Retrofit.Builder, the OkHttpClient array and Config, all
 * handed to the module's provideRetrofit$app_selfnetRelease. It sits between the builder and
 * client factories on the input side and the two API service factories on the output side, which
 * both consume this same Retrofit[] type.
 */
package tv.melnolia.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import tv.melnolia.common.util.Config;

public final class NetworkModule_ProvideRetrofit$app_selfnetReleaseFactory implements Factory<Retrofit[]> {
  private final NetworkModule module;

  /**
   * The builder is fetched from its provider on each get(), so whether separate calls share one
   * builder depends on that provider.
   */
  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<OkHttpClient[]> okHttpClientProvider;

  private final Provider<Config> configProvider;

  public NetworkModule_ProvideRetrofit$app_selfnetReleaseFactory(NetworkModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient[]> okHttpClientProvider, Provider<Config> configProvider) {
    this.module = module;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.configProvider = configProvider;
  }

  @Override
  public Retrofit[] get() {
    return provideRetrofit$app_selfnetRelease(module, retrofitBuilderProvider.get(), okHttpClientProvider.get(), configProvider.get());
  }

  public static NetworkModule_ProvideRetrofit$app_selfnetReleaseFactory create(NetworkModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient[]> okHttpClientProvider, Provider<Config> configProvider) {
    return new NetworkModule_ProvideRetrofit$app_selfnetReleaseFactory(module, retrofitBuilderProvider, okHttpClientProvider, configProvider);
  }

  public static Retrofit[] provideRetrofit$app_selfnetRelease(NetworkModule instance,
      Retrofit.Builder retrofitBuilder, OkHttpClient[] okHttpClient, Config config) {
    // Only a null array is rejected here; the array's length and entries pass through unchecked.
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofit$app_selfnetRelease(retrofitBuilder, okHttpClient, config));
  }
}
