/*
 * Builds the Moshi instance through the module's no-argument provider method; that instance is the
 * input to the Retrofit.Builder factory in this package.
 */
package tv.melnolia.android.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideMoshi$app_selfnetReleaseFactory implements Factory<Moshi> {
  private final NetworkModule module;

  public NetworkModule_ProvideMoshi$app_selfnetReleaseFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Moshi get() {
    return provideMoshi$app_selfnetRelease(module);
  }

  public static NetworkModule_ProvideMoshi$app_selfnetReleaseFactory create(NetworkModule module) {
    return new NetworkModule_ProvideMoshi$app_selfnetReleaseFactory(module);
  }

  public static Moshi provideMoshi$app_selfnetRelease(NetworkModule instance) {
    // checkNotNullFromProvides throws if the module yields null, which keeps a null Moshi out of
    // the builder.
    return Preconditions.checkNotNullFromProvides(instance.provideMoshi$app_selfnetRelease());
  }
}
