package com.telvaro.tribu.core.util

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Room runs these in version order, and each must leave the schema matching its entities at the
 * end version, or Room fails validation on open.
 */
val MIGRATION_4_5: Migration = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // v5 - added column isHidden to Organization
        database.execSQL("ALTER TABLE organizations ADD COLUMN isHidden INTEGER NOT NULL DEFAULT ${false.int}")
    }
}

val MIGRATION_5_6: Migration = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // v6 - added column israelId to Profile
        database.execSQL("ALTER TABLE profiles ADD COLUMN israelId TEXT DEFAULT 'null'")
    }
}

val MIGRATION_6_7: Migration = object : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // v7 - added column extendedGender to Profile
        database.execSQL("ALTER TABLE profiles ADD COLUMN extendedGender TEXT DEFAULT 'null'")
    }
}

val MIGRATION_7_8: Migration = object : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // v8 - dropped table organizations
        database.execSQL("DROP TABLE organizations")
    }
}
