/*
 * Builds and holds the app-wide singletons: a Moshi builder, the Room database, shared
 * preferences, a SessionPlayList and a VpnManager. SwitchingProvider creates each one on its first
 * get(), and DoubleCheck caches it. buildClientApi assembles an OkHttp client and a Retrofit
 * instance around the shared Moshi builder and returns a ClientApi implementation. The companion
 * functions draw on these providers to hand out the TvDao and a NetworkService. The child
 * component builders receive this component, so they reach the same singletons.
 */
package app.di2

import android.content.Context
import android.content.SharedPreferences
import androidx.room.Room
import app.module.ApiInterceptor
import app.module.AppModule
import app.module.ClientInterceptor
import app.session.SessionPlayList
import app.vpn.VpnManager
import com.google.common.collect.ImmutableSet
import com.squareup.moshi.Moshi
import com.tv.qsmart.convertor.MovieStreamFactoryAdapter
import com.tv.qsmart.convertor.SeriesStreamFactoryAdapter
import com.tv.qsmart.convertor.StreamFactoryAdapter
import com.tv.qsmart.db.AppDatabase
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.NullToEmptyStringAdapter
import com.tv.qsmart.network.AppDispatchersImpl
import com.tv.qsmart.network.ClientApi
import com.tv.qsmart.repository.NetworkService
import com.tv.qsmart.util.Endpoints
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collections
import java.util.Objects
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class AppComponent(
    @JvmField val contextModule: ApplicationContextModule,
    @JvmField val appModule: AppModule,
) : SingletonScopedComponent() {
    /**
     * Self-reference handed to SwitchingProvider and to the child component builders; it is the
     * same object as this.
     */
    @JvmField
    val component: AppComponent = this

    /**
     * DoubleCheck makes every get() on this provider return the one Moshi.Builder made on the
     * first call, so all the get() calls in buildClientApi see the same builder.
     */
    @JvmField
    var moshiBuilderProvider: Provider<Moshi.Builder> =
        DoubleCheck.provider(SwitchingProvider<Moshi.Builder>(component = this, id = 1))

    /**
     * The database is built lazily on the first get(), not when the component is constructed;
     * later calls return that same instance.
     */
    @JvmField
    var databaseProvider: Provider<AppDatabase> =
        DoubleCheck.provider(SwitchingProvider<AppDatabase>(component = this, id = 2))

    @JvmField
    var sharedPreferencesProvider: Provider<SharedPreferences> =
        DoubleCheck.provider(SwitchingProvider<SharedPreferences>(component = this, id = 3))

    @JvmField
    var helperProvider: Provider<SessionPlayList> =
        DoubleCheck.provider(SwitchingProvider<SessionPlayList>(component = this, id = 0))

    @JvmField
    var connectivityProvider: Provider<VpnManager> =
        DoubleCheck.provider(SwitchingProvider<VpnManager>(component = this, id = 4))

    /**
     * Each call builds a new OkHttpClient and Retrofit instance and caches neither, so every
     * provideNetworkService call gets a fresh ClientApi.
     */
    @Suppress("UNCHECKED_CAST")
    fun buildClientApi(): ClientApi {
        // The level below is NONE, so this logger receives no messages
        val interceptor = HttpLoggingInterceptor { }
        interceptor.level = HttpLoggingInterceptor.Level.NONE
        val clientBuilder = OkHttpClient.Builder()
        // Application interceptors run in the order added: ClientInterceptor first, then
        // ApiInterceptor, then the logger.
        clientBuilder.interceptors().add(ClientInterceptor())
        clientBuilder.interceptors().add(ApiInterceptor())
        clientBuilder.interceptors().add(interceptor)
        val unit = TimeUnit.SECONDS
        // Connect, read and write each time out after 60 seconds.
        clientBuilder.connectTimeout(60L, unit)
        clientBuilder.readTimeout(60L, unit)
        clientBuilder.writeTimeout(60L, unit)
        val client = clientBuilder.build()
        val builder = moshiBuilderProvider.get()
        // All three adapters receive the same cached builder that is extended with them and built
        // further down.
        val streamAdapter = StreamFactoryAdapter(moshiBuilderProvider.get())
        val seriesAdapter = SeriesStreamFactoryAdapter(moshiBuilderProvider.get())
        val movieAdapter = MovieStreamFactoryAdapter(moshiBuilderProvider.get())
        val converterFactories = ArrayList<Converter.Factory>()
        val callAdapterFactories = ArrayList<CallAdapter.Factory>()
        val baseUrlString: String = Endpoints.baseUrl
        Objects.requireNonNull(baseUrlString, "baseUrl == null")
        val baseUrl = baseUrlString.toHttpUrl()
        val pathSegments: List<String> = baseUrl.pathSegments
        // OkHttp yields an empty last path segment only when the URL path ends in a slash, so a
        // base path ending in /api is rejected here while /api/ passes.
        if ("" != pathSegments[pathSegments.size - 1]) {
            throw IllegalArgumentException("baseUrl must end in /: $baseUrl")
        }
        // Scalars is added before Moshi, and Retrofit asks converter factories in order, so plain
        // strings and primitives are converted here and every other type falls through to Moshi.
        converterFactories.add(ScalarsConverterFactory.create())
        val moshi = builder.add(streamAdapter).add(movieAdapter).add(seriesAdapter).add(NullToEmptyStringAdapter()).build()
        if (moshi == null) {
            throw NullPointerException("moshi == null")
        }
        val moshiFactory = MoshiConverterFactory.create(moshi)
        // withNullSerialization makes Moshi write null properties into request bodies instead of
        // omitting them.
        converterFactories.add(moshiFactory.withNullSerialization())
        // Retrofit.Builder adds its built-in converters around these and the platform's default
        // call adapters (callback executor, CompletableFuture) after the ones added here.
        val retrofitBuilder = Retrofit.Builder().client(client).baseUrl(baseUrl)
        converterFactories.forEach { retrofitBuilder.addConverterFactory(it) }
        callAdapterFactories.forEach { retrofitBuilder.addCallAdapterFactory(it) }
        val retrofit = retrofitBuilder.build()
        if (!ClientApi::class.java.isInterface) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        }
        // The API interface and all of its super-interfaces must not be generic
        val deque = ArrayDeque<Class<*>>(1)
        deque.add(ClientApi::class.java)
        // The walk is breadth-first and queues each interface's super-interfaces, so a type
        // parameter anywhere in the hierarchy is rejected before create() is reached.
        while (!deque.isEmpty()) {
            val type = deque.removeFirst()
            if (type.typeParameters.size != 0) {
                val message = StringBuilder("Type parameters are unsupported on ")
                message.append(type.name)
                if (type !== ClientApi::class.java) {
                    message.append(" which is an interface of ")
                    message.append(ClientApi::class.java.name)
                }
                throw IllegalArgumentException(message.toString())
            }
            Collections.addAll(deque, *type.interfaces)
        }
        // create() returns a dynamic proxy that turns ClientApi method calls into HTTP requests
        // through the client and converters above.
        val api = retrofit.create(ClientApi::class.java)
        return api as ClientApi
    }

    override fun inject() {
    }

    override fun getDisableFragmentGetContextFix(): Set<Boolean> {
        return ImmutableSet.of()
    }

    /**
     * The child builder gets this component, so the scoped components it creates reach the same
     * singleton providers.
     */
    override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder {
        return ActivityRetainedComponentBuilderImpl(component)
    }

    override fun serviceComponentBuilder(): ServiceComponentBuilder {
        return ServiceComponentBuilderImpl(component)
    }

    /**
     * One Provider class serves all five bindings, chosen by id. It makes a new object on every
     * get(), so the single-instance behaviour comes only from the DoubleCheck wrapping each field.
     */
    class SwitchingProvider<T>(
        @JvmField val component: AppComponent,
        @JvmField val id: Int,
    ) : Provider<T> {
        @Suppress("UNCHECKED_CAST")
        override fun get(): T {
            when (id) {
                0 -> return SessionPlayList() as T
                1 -> return Moshi.Builder() as T
                2 -> {
                    // Builds the Room database named qsmart with every migration in
                    // AppDatabase.migrations registered.
                    val db: AppDatabase =
                        Room.databaseBuilder(
                            ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.contextModule),
                            AppDatabase::class.java,
                            "qsmart",
                        )
                            .addMigrations(
                                *AppDatabase.migrations,
                            )
                            .build()
                    // Throws NullPointerException if the built value is null instead of handing
                    // null to callers.
                    Preconditions.checkNotNullFromProvides(db)
                    return db as T
                }
                3 -> {
                    val context: Context =
                        ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.contextModule)
                    // MODE_PRIVATE keeps this preferences file accessible only to this app.
                    val sharedPreferences = context.getSharedPreferences(
                        "FILE_NAME",
                        Context.MODE_PRIVATE,
                    )
                    Preconditions.checkNotNullFromProvides(sharedPreferences)
                    return sharedPreferences as T
                }
                4 -> return VpnManager(
                    ApplicationContextModule_ProvideContextFactory.provideContext(component.contextModule),
                ) as T
            }
            // Reached only for an id outside 0 to 4.
            throw AssertionError(id)
        }
    }

    companion object {
        @JvmStatic
        fun provideTvDao(c: AppComponent): TvDao {
            // The first call here triggers the database build; later calls reuse that instance.
            val dao = c.databaseProvider.get().tvDao()
            Preconditions.checkNotNullFromProvides(dao)
            return dao
        }

        @JvmStatic
        fun provideNetworkService(c: AppComponent): NetworkService {
            // The database, preferences and SessionPlayList are the shared singletons, while the
            // dispatchers and the ClientApi are created anew on every call.
            return NetworkService(
                AppDispatchersImpl(),
                c.buildClientApi(),
                c.databaseProvider.get(),
                c.sharedPreferencesProvider.get(),
                c.helperProvider.get(),
                ApplicationContextModule_ProvideContextFactory.provideContext(c.contextModule),
            )
        }
    }
}
