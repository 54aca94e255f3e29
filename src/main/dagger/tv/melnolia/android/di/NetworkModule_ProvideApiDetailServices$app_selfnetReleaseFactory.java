/*
 * Supplies an ApiDetailServices by handing the Retrofit array from its provider to the module's
 * provideApiDetailServices$app_selfnetRelease. The static create and provide methods let callers
 * either build the factory or call the module directly.
 */
package tv.melnolia.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import tv.melnolia.common.data.network.ApiDetailServices;

public final class NetworkModule_ProvideApiDetailServices$app_selfnetReleaseFactory implements Factory<ApiDetailServices> {
  private final NetworkModule module;

  /**
   * Queried on each get() rather than at construction, so the array is obtained only when a
   * service is requested.
   */
  private final Provider<Retrofit[]> retrofitProvider;

  public NetworkModule_ProvideApiDetailServices$app_selfnetReleaseFactory(NetworkModule module,
      Provider<Retrofit[]> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiDetailServices get() {
    return provideApiDetailServices$app_selfnetRelease(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideApiDetailServices$app_selfnetReleaseFactory create(
      NetworkModule module, Provider<Retrofit[]> retrofitProvider) {
    return new NetworkModule_ProvideApiDetailServices$app_selfnetReleaseFactory(module, retrofitProvider);
  }

  public static ApiDetailServices provideApiDetailServices$app_selfnetRelease(NetworkModule instance,
      Retrofit[] retrofit) {
    // Throws NullPointerException when the module returns null, so get() never yields a null
    // service.
    return Preconditions.checkNotNullFromProvides(instance.provideApiDetailServices$app_selfnetRelease(retrofit));
  }
}
