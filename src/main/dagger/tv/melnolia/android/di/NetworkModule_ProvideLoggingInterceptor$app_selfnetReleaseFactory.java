/*
 * Produces the HttpLoggingInterceptor from the module's no-argument provider method. It depends on
 * nothing else, and its output is the first input to the OkHttpClient array factory.
 */
package tv.melnolia.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideLoggingInterceptor$app_selfnetReleaseFactory implements Factory<HttpLoggingInterceptor> {
  private final NetworkModule module;

  public NetworkModule_ProvideLoggingInterceptor$app_selfnetReleaseFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    // Each call asks the module for an interceptor anew, because the factory stores only the
    // module.
    return provideLoggingInterceptor$app_selfnetRelease(module);
  }

  public static NetworkModule_ProvideLoggingInterceptor$app_selfnetReleaseFactory create(
      NetworkModule module) {
    return new NetworkModule_ProvideLoggingInterceptor$app_selfnetReleaseFactory(module);
  }

  public static HttpLoggingInterceptor provideLoggingInterceptor$app_selfnetRelease(
      NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideLoggingInterceptor$app_selfnetRelease());
  }
}
