/*
 * Supplies ApiServices by passing the Retrofit array from its provider into the module's
 * provideApiServices$app_selfnetRelease. It works like the detail-services factory and takes the
 * same Retrofit[] input.
 */
package tv.melnolia.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import tv.melnolia.common.data.network.ApiServices;

public final class NetworkModule_ProvideApiServices$app_selfnetReleaseFactory implements Factory<ApiServices> {
  private final NetworkModule module;

  private final Provider<Retrofit[]> retrofitProvider;

  public NetworkModule_ProvideApiServices$app_selfnetReleaseFactory(NetworkModule module,
      Provider<Retrofit[]> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiServices get() {
    // The module method runs again on every get(), since nothing here keeps the result.
    return provideApiServices$app_selfnetRelease(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideApiServices$app_selfnetReleaseFactory create(NetworkModule module,
      Provider<Retrofit[]> retrofitProvider) {
    return new NetworkModule_ProvideApiServices$app_selfnetReleaseFactory(module, retrofitProvider);
  }

  public static ApiServices provideApiServices$app_selfnetRelease(NetworkModule instance,
      Retrofit[] retrofit) {
    // A null return from the module becomes a NullPointerException here instead of a null
    // dependency.
    return Preconditions.checkNotNullFromProvides(instance.provideApiServices$app_selfnetRelease(retrofit));
  }
}
