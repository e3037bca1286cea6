/*
 * Builds a Retrofit IAnalyticsService when the object is invoked as a function. Each call creates
 * a fresh OkHttpClient with an HttpLoggingInterceptor at its default level, plus a scalars
 * converter for String and primitive bodies.
 */
package vchat.common.analytics

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

internal object AnalyticsServiceFactory : () -> IAnalyticsService {

  override fun invoke(): IAnalyticsService {
    return Retrofit.Builder()
      .baseUrl("https://api.example/")
      .client(OkHttpClient.Builder()
          .addInterceptor(HttpLoggingInterceptor())
          .build())
      .addConverterFactory(ScalarsConverterFactory.create())
      .build()
      .create(IAnalyticsService::class.java)
  }

}
