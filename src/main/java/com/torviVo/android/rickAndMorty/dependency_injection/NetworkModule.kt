/*
 * Registers a Koin module that wires Firebase, SharedPreferences-backed settings and a Retrofit
 * API client for injection. Every binding except AppSettings is a single, built on first request
 * and then reused, while AppSettings is a factory that wraps the same SharedPreferences in a new
 * instance each time. OkHttpClient feeds Retrofit, which feeds ApiService, so resolving ApiService
 * builds that whole chain.
 */
package com.torviVo.android.rickAndMorty.dependency_injection

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.torviVo.android.rickAndMorty.local_db.AppSettings
import com.torviVo.android.rickAndMorty.local_db.Constants
import com.torviVo.android.rickAndMorty.networking.ApiService
import com.torviVo.android.rickAndMorty.repos.backgrounds.BackgroundsRepo
import com.torviVo.android.rickAndMorty.repos.backgrounds.BackgroundsRepoImpl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val networkModule =  module {
    // Firestore is resolved when the repo is first requested, so it does not matter that its
    // binding is declared further down.
    single<BackgroundsRepo> { provideBackgroundsRepo(firestore = get()) }
    single<SharedPreferences> { provideSharedPreferences(context = get()) }
    factory { AppSettings(get<SharedPreferences>()) }
    single<OkHttpClient> { provideDefaultOkHttpClient() }
    single<Retrofit> { provideRetrofit(get()) }
    single<ApiService> { provideApiService(get()) }
    single<FirebaseFirestore> { provideFireStore() }
    single<FirebaseApp> { getFirebaseApp(get()) }
    single<FirebaseRemoteConfig> { provideFirebaseRemoteConfig() }
}


//MARK: FireBase
fun getFirebaseApp(context: Context) = FirebaseApp.initializeApp(context)
/**
 * getInstance needs the default FirebaseApp to be initialized already, or it throws
 * IllegalStateException.
 */
fun provideFireStore(): FirebaseFirestore = FirebaseFirestore.getInstance()
fun provideBackgroundsRepo(firestore: FirebaseFirestore): BackgroundsRepo = BackgroundsRepoImpl(firestore)
fun provideFirebaseRemoteConfig(): FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()


//MARK: LocalDB
fun provideSharedPreferences(context: Context): SharedPreferences
        = context.getSharedPreferences("User", Context.MODE_PRIVATE)


//MARK: Retrofit
fun provideDefaultOkHttpClient(): OkHttpClient {
    // BODY level logs the headers and full bodies of every request and response.
    val interceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
    }
    return OkHttpClient.Builder().addInterceptor(interceptor).build()
}

fun provideRetrofit(client: OkHttpClient): Retrofit {
    // Dates in JSON must match this pattern, for example "2017-11-04 18:48:46 +0000", or Gson
    // fails to parse them into java.util.Date.
    val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss Z").create()
    // Retrofit requires a base URL ending in "/", and relative endpoint paths in ApiService
    // resolve against "api/". The system property rickAndMorty.baseUrl points it at another server.
    return Retrofit.Builder()
        .baseUrl(System.getProperty("rickAndMorty.baseUrl") ?: Constants.BASE_SERVER_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()
}
/**
 * Builds a proxy that turns each annotated ApiService method into an HTTP call.
 */
fun provideApiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)
