/*
 * Models one row of a notes table and keeps that table's column names, which also build its CREATE
 * TABLE statement, so renaming a column constant changes both.
 */
package com.dorvolor.docucam.common

class Note {
    var id: Int = 0
    var note: String? = null
    var timestamp: String? = null

    internal constructor()

    internal constructor(id: Int, note: String, timestamp: String) {
        this.id = id
        this.note = note
        this.timestamp = timestamp
    }

    companion object {
        val TABLE_NAME = "notes"
        val COLUMN_ID = "id"
        val COLUMN_NOTE = "note"
        /**
         * The id column auto-increments, and the timestamp column defaults to the insert time when
         * no value is given.
         */
        val COLUMN_TIMESTAMP = "timestamp"

        // Create table SQL query
        val CREATE_TABLE =
            ("CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_NOTE + " TEXT,"
                    + COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP"
                    + ")")
    }
}
