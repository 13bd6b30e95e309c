/*
 * Defines the Room database for books, users, annotations, page records, exercises, enrolments,
 * markers, units, lessons and questions, and hands out one shared instance of it. getAppDatabase
 * builds the database on the first call and registers a migration for each step from schema 1 to
 * 8, so an existing file is upgraded in place. Later calls return that same object until
 * destroyInstance clears it. DAOs are reached through the instance: most are abstract methods that
 * Room implements, while three return Impl objects created lazily on first access.
 */
package br.com.pelveren.influxdigitalbooks.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import br.com.pelveren.influxdigitalLessons.data.dao.LessonDao
import br.com.pelveren.influxdigitalUnitDatas.data.dao.UnitDataDao
import br.com.pelveren.influxdigitalbooks.data.dao.AnnotationDao
import br.com.pelveren.influxdigitalbooks.data.dao.AnnotationDao_Impl
import br.com.pelveren.influxdigitalbooks.data.dao.BookDao
import br.com.pelveren.influxdigitalbooks.data.dao.ExerciseDao
import br.com.pelveren.influxdigitalbooks.data.dao.ExerciseStatusDao
import br.com.pelveren.influxdigitalbooks.data.dao.ExerciseStatusDao_Impl
import br.com.pelveren.influxdigitalbooks.data.dao.MarkerDao
import br.com.pelveren.influxdigitalbooks.data.dao.MarkerDao_Impl
import br.com.pelveren.influxdigitalbooks.data.dao.MatriculaDao
import br.com.pelveren.influxdigitalbooks.data.dao.PageDataRecordDao
import br.com.pelveren.influxdigitalbooks.data.dao.QuestionDao
import br.com.pelveren.influxdigitalbooks.data.dao.UserDao

/**
 * The version must equal the target of the last migration. Raising it needs a Migration from 8 to
 * the new number, or Room refuses to open an older file. exportSchema = false keeps Room from
 * writing schema JSON at build time.
 */
@Database(
    entities = [
        Book::class,
        User::class,
        Annotation::class,
        PageDataRecord::class,
        ExerciseStatus::class,
        Matricula::class,
        Marker::class,
        UnitData::class,
        Lesson::class,
        Exercise::class,
        Question::class,
    ], version = 8, exportSchema = false
)
/**
 * Room applies DateConverter to entity fields whose types it cannot store directly.
 */
@TypeConverters(DateConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun bookDao(): BookDao

    abstract fun userDao(): UserDao

    abstract fun matriculaDao(): MatriculaDao

    // The three hand-kept Impls serve these DAOs; Room generates the others.
    private val annotationDaoImpl by lazy { AnnotationDao_Impl(this) }
    /**
     * Every call returns the same AnnotationDao_Impl, which is built with this database only when
     * it is first requested.
     */
    fun annotationDao(): AnnotationDao = annotationDaoImpl

    abstract fun pageDataRecordDao(): PageDataRecordDao

    private val exerciseStatusDaoImpl by lazy { ExerciseStatusDao_Impl(this) }
    /**
     * The same lazy, single-instance pattern applies here for ExerciseStatusDao_Impl.
     */
    fun exerciseStatusDao(): ExerciseStatusDao = exerciseStatusDaoImpl

    abstract fun exerciseDao(): ExerciseDao

    private val markerDaoImpl by lazy { MarkerDao_Impl(this) }
    /**
     * The same lazy, single-instance pattern applies here for MarkerDao_Impl.
     */
    fun markerDao(): MarkerDao = markerDaoImpl
    abstract fun unitDataDao(): UnitDataDao
    abstract fun lessonDao(): LessonDao
    abstract fun questionDao(): QuestionDao

    companion object {

        /**
         * This field is null until the first getAppDatabase call and becomes null again after
         * destroyInstance.
         */
        private var INSTANCE: AppDatabase? = null

        /**
         * Upgrades from schema 1 to 2 by creating the PageDataRecord table keyed by `key` and
         * adding Question.audio. The new column is NOT NULL, so it needs DEFAULT ''; existing
         * questions then get an empty string rather than violating the constraint.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `PageDataRecord` (`key` TEXT NOT NULL, " +
                            "`bookId` TEXT NOT NULL, `pageId` TEXT NOT NULL, `value` TEXT NOT NULL, " +
                            "`lastSync` INTEGER NOT NULL, " +
                            "`updatedAt` INTEGER NOT NULL, PRIMARY KEY(`key`))"
                )
                database.execSQL("ALTER TABLE Question ADD COLUMN audio TEXT DEFAULT '' NOT NULL")
            }
        }
        /**
         * Adds Question.image, and existing rows again default to an empty string.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE Question ADD COLUMN image TEXT DEFAULT '' NOT NULL")
            }
        }
        /**
         * Upgrades from 3 to 4 in a single step. It adds last_answer to Question and is_active to
         * Exercise, where existing exercises become 1, and it creates the UnitData and Lesson
         * tables. IF NOT EXISTS lets the step run even if a table is already present.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE Question ADD COLUMN last_answer TEXT DEFAULT '' NOT NULL")
                database.execSQL("ALTER TABLE Exercise ADD COLUMN is_active INTEGER not null DEFAULT 1 NOT NULL")
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `UnitData` (`id` TEXT NOT NULL, " +
                            "`book_id` TEXT NOT NULL, `title` TEXT NOT NULL, " +
                            "`subtitle` TEXT NOT NULL, PRIMARY KEY(`id`))"
                )
                // A Lesson row inserted without has_exercise gets the value 1.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `Lesson` (`id` TEXT NOT NULL, `unit_id` TEXT NOT NULL, `title` TEXT NOT NULL, " +
                            "`subtitle` TEXT NOT NULL, `has_exercise` INTEGER not null DEFAULT 1, PRIMARY KEY(`id`))"
                )
            }
        }

        /**
         * Books that are already stored get version_to_update = 0.
         */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE Book ADD COLUMN version_to_update INTEGER DEFAULT 0 NOT NULL"
                )
            }
        }

        /**
         * Creates Matricula and adds matriculaId to both Exercise and PageDataRecord. Rows written
         * before version 6 carry an empty matriculaId.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `Matricula` (`id` TEXT NOT NULL, `bookReferenceCode` TEXT NOT NULL, " +
                            "`bookName` TEXT NOT NULL,  `dataInicio` TEXT NOT NULL, `dataFim` TEXT NOT NULL,`isActive` TEXT NOT NULL," +
                            "`bookId` TEXT NOT NULL, PRIMARY KEY(`id`))"
                )
                database.execSQL(
                    "ALTER TABLE Exercise ADD COLUMN matriculaId TEXT DEFAULT '' NOT NULL"
                )
                database.execSQL(
                    "ALTER TABLE PageDataRecord ADD COLUMN matriculaId TEXT DEFAULT '' NOT NULL"
                )
            }
        }

        /**
         * Adds Book.bookCode, which stays empty for books that are already stored.
         */
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE Book ADD COLUMN bookCode TEXT DEFAULT '' NOT NULL")
            }
        }

        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Unlike the earlier columns, language is nullable and has no default, so existing
                // books read NULL. Table names in SQLite are case-insensitive, so lowercase book
                // still targets Book.
                database.execSQL("ALTER TABLE book ADD COLUMN language TEXT")
            }
        }

        /**
         * The first call opens INFLUX-DB-DATABASE with all seven migrations, so a file at version
         * 3 runs 3_4, 4_5, 5_6, 6_7 and 7_8 in that order to reach 8. Passing applicationContext
         * keeps the singleton from holding an Activity. allowMainThreadQueries lets DAO calls run
         * on the UI thread without Room throwing.
         */
        @JvmStatic
        fun getAppDatabase(context: Context): AppDatabase {
            if (INSTANCE == null) {
                INSTANCE =
                    Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java,
                        "INFLUX-DB-DATABASE"
                    ).allowMainThreadQueries()
                        .addMigrations(MIGRATION_1_2)
                        .addMigrations(MIGRATION_2_3)
                        .addMigrations(MIGRATION_3_4)
                        .addMigrations(MIGRATION_4_5)
                        .addMigrations(MIGRATION_5_6)
                        .addMigrations(MIGRATION_6_7)
                        .addMigrations(MIGRATION_7_8)
                        .build()
            }
            // The value is non-null here because the branch above assigns it whenever it was null.
            return INSTANCE!!
        }

        @JvmStatic
        fun destroyInstance() {
            // This only drops the reference, and the next getAppDatabase call builds and returns a
            // new instance.
            INSTANCE = null
        }
    }
}
