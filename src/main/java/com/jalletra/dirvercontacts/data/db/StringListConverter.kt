package com.jalletra.dirvercontacts.data.db

import androidx.room.TypeConverter

class StringListConverter {
    @TypeConverter
    fun fromString(stringListString: String): List<String> {
        // An empty string gives an empty list. A backslash escapes the next character, so commas
        // and backslashes inside an element survive.
        if (stringListString.isEmpty()) return emptyList()
        val list = arrayListOf(StringBuilder())
        var escaped = false
        for (c in stringListString) {
            when {
                escaped -> { list.last().append(c); escaped = false }
                c == '\\' -> escaped = true
                c == ',' -> list.add(StringBuilder())
                else -> list.last().append(c)
            }
        }
        return list.map { it.toString() }
    }

    @TypeConverter
    fun toString(stringList: List<String>): String {
        return stringList.joinToString(separator = ",") { it.replace("\\", "\\\\").replace(",", "\\,") }
    }
}
