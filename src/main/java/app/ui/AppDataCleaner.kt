/*
 * Wipes the app's stored data in one call. In-memory caches and portal login state are reset
 * first, then databases, preferences, cache and file directories on disk are emptied. Each step
 * runs in its own runCatching, so one failure never stops the later steps and nothing is thrown to
 * the caller.
 */
package app.ui

import android.content.Context
import cache.CacheRegistry
import com.tv.qsmart.network.PortalAuthState
import com.tv.qsmart.screen.live.PortalLinkResolver
import java.io.File

object AppDataCleaner {

    /**
     * Сбрасывает кэши в памяти и состояние авторизации, затем удаляет базы данных,
     * SharedPreferences, кэш, файлы и каталоги app_* приложения. Ошибки игнорируются.
     */
    fun clearAppData(context: Context) {
        val app = context.applicationContext

        runCatching {
            CacheRegistry.primaryCache = null
            CacheRegistry.primaryCacheEntries.clear()
            CacheRegistry.secondaryCache = null
            CacheRegistry.secondaryCacheEntries.clear()
            CacheRegistry.pendingEntries.clear()
            CacheRegistry.pendingKeys.clear()
            CacheRegistry.loadedEntries.clear()
        }
        runCatching {
            PortalAuthState.token = null
            PortalAuthState.cookies = ""
            PortalAuthState.baseUrl = null
        }
        runCatching {
            PortalLinkResolver.linkCache.clear()
        }

        runCatching {
            // Each database is deleted in its own runCatching, so one failing name does not skip
            // the rest.
            for (name in app.databaseList()) {
                runCatching { app.deleteDatabase(name) }
            }
        }

        val dbDir = File(app.applicationInfo.dataDir, "databases")
        runCatching {
            // Anything still left in the databases directory is then deleted recursively.
            dbDir.listFiles()?.forEach { it.deleteRecursively() }
        }

        val prefsDir = File(app.applicationInfo.dataDir, "shared_prefs")
        runCatching {
            // File names become preference names (settings.xml becomes settings). Each set of
            // preferences is cleared and committed synchronously before its file is deleted, so
            // SharedPreferences objects already held in memory are also emptied.
            prefsDir.listFiles()
                ?.map { it.name }
                ?.filter { it.endsWith(".xml") }
                ?.map { it.removeSuffix(".xml") }
                ?: emptyList()
        }.getOrElse { emptyList() }.forEach { name ->
            runCatching {
                app.getSharedPreferences(name, Context.MODE_PRIVATE)
                    .edit()
                    .clear()
                    .commit()
            }
        }
        runCatching {
            prefsDir.listFiles()?.forEach { it.delete() }
        }

        // Only the contents of these directories are removed, and the directories stay. The two
        // external directories may be null when no external storage is available, which is why
        // filterNotNull is applied.
        listOf(
            app.cacheDir,
            app.filesDir,
            app.codeCacheDir,
            app.noBackupFilesDir,
            app.externalCacheDir,
            app.getExternalFilesDir(null),
        )
            .filterNotNull()
            .forEach { dir ->
                runCatching {
                    dir.listFiles()?.forEach { it.deleteRecursively() }
                }
            }

        runCatching {
            // Private directories whose names start with app_ are removed whole.
            File(app.applicationInfo.dataDir)
                .listFiles()
                ?.asSequence()
                ?.filter { it.isDirectory && it.name.startsWith("app_") }
                ?.forEach { it.deleteRecursively() }
        }
    }
}
