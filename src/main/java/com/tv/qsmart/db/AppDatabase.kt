/*
 * Declares the Room database over eleven entity tables at schema version 9, together with the
 * hand-written SQL steps that carry an older on-disk schema up to that version. Each step is a
 * lambda of execSQL calls that the private migration helper wraps in a Room Migration covering one
 * version pair. The companion collects all eight steps in version order in the migrations array.
 * Room applies the steps from the stored version upward, one after another, so each step assumes
 * exactly the schema the previous one left behind.
 */
package com.tv.qsmart.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.Favorite
import com.tv.qsmart.model.HiddenCategory
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.PlaylistConfig
import com.tv.qsmart.model.SeriesCategory
import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.model.StreamLastPlayed

/**
 * The version must equal the highest endVersion among the migrations; a database at any version
 * from 1 to 8 reaches 9 only through an unbroken chain of steps.
 */
@Database(
    entities = [SeriesStream::class, MovieStream::class, StreamLastPlayed::class, HiddenCategory::class,
        PlaylistConfig::class, LiveStream::class, LiveCategory::class, MovieCategory::class, SeriesCategory::class,
        Favorite::class, PlayList::class],
    version = 9
)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room generates the body of this accessor; the returned DAO runs its queries against the
     * tables declared above.
     */
    abstract fun tvDao(): TvDao

    companion object {

        /**
         * The id column is the sole primary key, so this table holds at most one row per id; the
         * unique index is also created over (id, type).
         */
        val MIGRATION_1_2 = migration(1, 2) { db ->
            db.execSQL("CREATE TABLE IF NOT EXISTS `streamLastPlayed` (`id` INTEGER NOT NULL, `type` TEXT NOT NULL, `length` REAL NOT NULL, PRIMARY KEY(`id`))")
            db.execSQL("CREATE UNIQUE INDEX index_streamLastPlayed_id_type ON streamLastPlayed (`id`,`type`)")
        }

        /**
         * This step rebuilds seriesStream by creating a new table, copying the rows, dropping the
         * old table and renaming the new one. Any old row with a NULL in rating, episode_run_time
         * or category_id makes the INSERT fail, because those columns are NOT NULL in the new
         * table.
         */
        val MIGRATION_2_3 = migration(2, 3) { db ->
            // Recrear tabla seriesStream
            db.execSQL("CREATE TABLE IF NOT EXISTS `seriesStream_new` (`series_id` INTEGER NOT NULL, `name` TEXT, `cover` TEXT, `plot` TEXT, `cast` TEXT, `director` TEXT, `genre` TEXT, `added` TEXT, `last_modified` TEXT, `releaseDate` TEXT, `rating` TEXT NOT NULL, `episode_run_time` TEXT NOT NULL, `category_id` TEXT NOT NULL, PRIMARY KEY(`series_id`))")
            db.execSQL("INSERT INTO `seriesStream_new` (`series_id`, `name`, `cover`, `plot`, `cast`, `director`, `genre`, `added`, `last_modified`, `releaseDate`, `rating`, `episode_run_time`, `category_id`) SELECT `series_id`, `name`, `cover`, `plot`, `cast`, `director`, `genre`, `added`, `last_modified`, `releaseDate`, `rating`, `episode_run_time`, `category_id` FROM `seriesStream`")
            // The old table is dropped before the rename, because SQLite refuses to rename a table
            // to a name that is already in use.
            db.execSQL("DROP TABLE `seriesStream`")
            db.execSQL("ALTER TABLE `seriesStream_new` RENAME TO `seriesStream`")
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_seriesStream_series_id` ON `seriesStream` (`series_id`)")

            // Agregar columna added a movieStream
            db.execSQL("ALTER TABLE movieStream ADD COLUMN added TEXT NOT NULL DEFAULT '0'")
        }

        /**
         * Scopes data per playlist: a new hiddenCategories table, and three tables rebuilt so that
         * playlistId joins their primary key.
         */
        val MIGRATION_3_4 = migration(3, 4) { db ->
            db.execSQL("CREATE TABLE IF NOT EXISTS `hiddenCategories` (`categoryId` TEXT NOT NULL, `type` TEXT NOT NULL, `playlistId` INTEGER NOT NULL, PRIMARY KEY(`categoryId`, `type`, `playlistId`))")

            db.execSQL("CREATE TABLE IF NOT EXISTS `seriesStream_v4` (`series_id` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL DEFAULT 0, `name` TEXT, `cover` TEXT, `plot` TEXT, `cast` TEXT, `director` TEXT, `genre` TEXT, `added` TEXT, `last_modified` TEXT, `releaseDate` TEXT, `rating` TEXT NOT NULL, `episode_run_time` TEXT NOT NULL, `category_id` TEXT NOT NULL, PRIMARY KEY(`series_id`, `playlistId`))")
            // Every existing row is given playlistId 0. For example, a series with series_id 42
            // becomes the key (42, 0), so the same series_id can later be stored once for each
            // playlist.
            db.execSQL("INSERT INTO `seriesStream_v4` (`series_id`, `name`, `cover`, `plot`, `cast`, `director`, `genre`, `added`, `last_modified`, `releaseDate`, `rating`, `episode_run_time`, `category_id`, `playlistId`) SELECT `series_id`, `name`, `cover`, `plot`, `cast`, `director`, `genre`, `added`, `last_modified`, `releaseDate`, `rating`, `episode_run_time`, `category_id`, 0 FROM `seriesStream`")
            // Dropping the table also removes index_seriesStream_series_id, which step 3 created,
            // and this step does not create it again.
            db.execSQL("DROP TABLE `seriesStream`")
            db.execSQL("ALTER TABLE `seriesStream_v4` RENAME TO `seriesStream`")

            db.execSQL("CREATE TABLE IF NOT EXISTS `movieStream_v4` (`stream_id` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL DEFAULT 0, `name` TEXT, `stream_type` TEXT, `stream_icon` TEXT, `rating_5based` TEXT, `category_id` TEXT, `added` TEXT NOT NULL DEFAULT '0', PRIMARY KEY(`stream_id`, `playlistId`))")
            // Copying added carries over the value that step 3 gave each row, so rows that existed
            // before step 3 keep '0'.
            db.execSQL("INSERT INTO `movieStream_v4` (`stream_id`, `name`, `stream_type`, `stream_icon`, `rating_5based`, `category_id`, `added`, `playlistId`) SELECT `stream_id`, `name`, `stream_type`, `stream_icon`, `rating_5based`, `category_id`, `added`, 0 FROM `movieStream`")
            db.execSQL("DROP TABLE `movieStream`")
            db.execSQL("ALTER TABLE `movieStream_v4` RENAME TO `movieStream`")

            // The key widens to (id, type, playlistId), so one id can keep a separate length for
            // each type and each playlist.
            db.execSQL("CREATE TABLE IF NOT EXISTS `streamLastPlayed_v4` (`id` INTEGER NOT NULL, `type` TEXT NOT NULL, `length` REAL NOT NULL, `playlistId` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`, `type`, `playlistId`))")
            db.execSQL("INSERT INTO `streamLastPlayed_v4` (`id`, `type`, `length`, `playlistId`) SELECT `id`, `type`, `length`, 0 FROM `streamLastPlayed`")
            // The index_streamLastPlayed_id_type index from step 2 goes away with the dropped
            // table.
            db.execSQL("DROP TABLE `streamLastPlayed`")
            db.execSQL("ALTER TABLE `streamLastPlayed_v4` RENAME TO `streamLastPlayed`")
        }

        /**
         * Holds one portalPath per playlistId, because playlistId alone is the primary key.
         */
        val MIGRATION_4_5 = migration(4, 5) { db ->
            db.execSQL("CREATE TABLE IF NOT EXISTS `playlistConfig` (`playlistId` INTEGER NOT NULL, `portalPath` TEXT NOT NULL, PRIMARY KEY(`playlistId`))")
        }

        /**
         * Unlike the tables in step 4, these tables scope rows by the text playlistUrl rather than
         * by an integer playlistId. Here stream_id is stored as TEXT.
         */
        val MIGRATION_5_6 = migration(5, 6) { db ->
            // Crear tabla live_streams
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS `live_streams` (
                    `num` TEXT NOT NULL, 
                    `name` TEXT NOT NULL, 
                    `stream_id` TEXT NOT NULL, 
                    `stream_icon` TEXT NOT NULL, 
                    `epg_channel_id` TEXT, 
                    `added` TEXT NOT NULL, 
                    `direct_source` TEXT NOT NULL, 
                    `cmd` TEXT, 
                    `category_id` TEXT, 
                    `tv_archive` INTEGER, 
                    `playlistUrl` TEXT NOT NULL, 
                    PRIMARY KEY(`stream_id`, `playlistUrl`)
                )
            """
            )
            // playlistUrl is the second column of the primary key, so SQLite cannot use the key's
            // own index for lookups on playlistUrl alone; this separate index covers them.
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_live_streams_playlistUrl` ON `live_streams` (`playlistUrl`)")

            // Crear tabla live_categories
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS `live_categories` (
                    `category_id` TEXT NOT NULL, 
                    `category_name` TEXT NOT NULL, 
                    `playlistUrl` TEXT NOT NULL, 
                    PRIMARY KEY(`category_id`, `playlistUrl`)
                )
            """
            )
            // Same reasoning as the live_streams index: the composite key starts with category_id,
            // so filtering by playlistUrl needs its own index.
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_live_categories_playlistUrl` ON `live_categories` (`playlistUrl`)")
        }

        /**
         * Both category tables created in this step have the same shape as live_categories: the
         * category_id and playlistUrl pair is the key, with an extra index on playlistUrl.
         */
        val MIGRATION_6_7 = migration(6, 7) { db ->
            // Crear tabla movie_categories
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS `movie_categories` (
                    `category_id` TEXT NOT NULL, 
                    `category_name` TEXT NOT NULL, 
                    `playlistUrl` TEXT NOT NULL, 
                    PRIMARY KEY(`category_id`, `playlistUrl`)
                )
            """
            )
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_movie_categories_playlistUrl` ON `movie_categories` (`playlistUrl`)")

            // Crear tabla series_categories
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS `series_categories` (
                    `category_id` TEXT NOT NULL, 
                    `category_name` TEXT NOT NULL, 
                    `playlistUrl` TEXT NOT NULL, 
                    PRIMARY KEY(`category_id`, `playlistUrl`)
                )
            """
            )
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_series_categories_playlistUrl` ON `series_categories` (`playlistUrl`)")
        }

        /**
         * url is the primary key, so in this version a second playlist with the same url cannot be
         * inserted.
         */
        val MIGRATION_7_8 = migration(7, 8) { db ->
            // Crear tabla playlists
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS `playlists` (
                    `url` TEXT NOT NULL, 
                    `userName` TEXT NOT NULL, 
                    `password` TEXT NOT NULL, 
                    `nick` TEXT NOT NULL, 
                    `type` TEXT, 
                    `status` TEXT, 
                    `exp_date` TEXT, 
                    `active_cons` TEXT, 
                    `max_connections` TEXT, 
                    PRIMARY KEY(`url`)
                )
            """)
        }

        /**
         * This step gives playlists an AUTOINCREMENT id and drops url as the key, so after it the
         * same url may be stored in more than one row. Because playlists_new starts out empty,
         * three existing playlists receive ids 1 to 3, in whatever order the SELECT returns them.
         */
        val MIGRATION_8_9 = migration(8, 9) { db ->
            // Recrear tabla playlists sin clave primaria en url y con id autoincremental

            // Crear tabla temporal con la nueva estructura
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS `playlists_new` (
                    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                    `url` TEXT NOT NULL, 
                    `userName` TEXT NOT NULL, 
                    `password` TEXT NOT NULL, 
                    `nick` TEXT NOT NULL, 
                    `type` TEXT, 
                    `status` TEXT, 
                    `exp_date` TEXT, 
                    `active_cons` TEXT, 
                    `max_connections` TEXT
                )
            """
            )

            // Copiar datos de la tabla antigua a la nueva (sin el id, lo asigna AUTOINCREMENT)
            db.execSQL(
                """
                INSERT INTO `playlists_new` (
                    `url`, `userName`, `password`, `nick`, `type`, `status`, `exp_date`, `active_cons`, `max_connections`
                ) 
                SELECT 
                    `url`, `userName`, `password`, `nick`, `type`, `status`, `exp_date`, `active_cons`, `max_connections` 
                FROM `playlists`
            """
            )

            // Eliminar tabla antigua
            db.execSQL("DROP TABLE `playlists`")

            // Renombrar tabla nueva
            db.execSQL("ALTER TABLE `playlists_new` RENAME TO `playlists`")
        }

        /**
         * The array order follows the version chain. A version 10 would need a MIGRATION_9_10
         * appended here as well as the version bump in the annotation.
         */
        val migrations = arrayOf(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9)
    }
}

// Crea una Migration que ejecuta el bloque dado sobre la base de datos
private fun migration(startVersion: Int, endVersion: Int, procedure: (SupportSQLiteDatabase) -> Unit): Migration {
    // The anonymous Migration only forwards migrate to the lambda. Because SQLiteOpenHelper runs
    // upgrades inside a transaction, a failing statement rolls back the whole upgrade instead of
    // leaving a half-built table.
    return object : Migration(startVersion, endVersion) {
        override fun migrate(db: SupportSQLiteDatabase) {
            procedure(db)
        }
    }
}
