package com.jalletra.dirvercontacts.data.db

import androidx.room.TypeConverter

class StringListConverter {
    @TypeConverter
    fun fromString(stringListString: String): List<String> {
        // An empty string gives [""]. Also, ["a,b"] is saved as "a,b" and reads back as ["a",
        // "b"].
        return stringListString.split(",")
    }

    @TypeConverter
    fun toString(stringList: List<String>): String {
        return stringList.joinToString(separator = ",")
    }
}
