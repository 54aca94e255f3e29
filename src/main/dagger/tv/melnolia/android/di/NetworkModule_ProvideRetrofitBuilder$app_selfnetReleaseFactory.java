/*
 * Creates the Retrofit.Builder by feeding the Moshi from its provider into the module's
 * provideRetrofitBuilder$app_selfnetRelease. The builder then becomes an input to the Retrofit
 * array factory.
 */
package tv.melnolia.android.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRetrofitBuilder$app_selfnetReleaseFactory implements Factory<Retrofit.Builder> {
  private final NetworkModule module;

  private final Provider<Moshi> moshiProvider;

  public NetworkModule_ProvideRetrofitBuilder$app_selfnetReleaseFactory(NetworkModule module,
      Provider<Moshi> moshiProvider) {
    this.module = module;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit.Builder get() {
    // Moshi is obtained when a builder is requested, not when this factory is constructed.
    return provideRetrofitBuilder$app_selfnetRelease(module, moshiProvider.get());
  }

  public static NetworkModule_ProvideRetrofitBuilder$app_selfnetReleaseFactory create(
      NetworkModule module, Provider<Moshi> moshiProvider) {
    return new NetworkModule_ProvideRetrofitBuilder$app_selfnetReleaseFactory(module, moshiProvider);
  }

  public static Retrofit.Builder provideRetrofitBuilder$app_selfnetRelease(NetworkModule instance,
      Moshi moshi) {
    // A null builder from the module raises NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofitBuilder$app_selfnetRelease(moshi));
  }
}
