package com.telvaro.tribu.core.model.room

import androidx.annotation.Nullable
import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.telvaro.tribu.core.model.ExtendedGender
import com.telvaro.tribu.core.model.room.chat.model.ChatRoleType
import com.telvaro.tribu.core.model.room.chat.model.ChatType
import com.telvaro.tribu.core.model.room.chat.model.PermissionMessageDelete
import com.telvaro.tribu.core.model.room.post.model.PostAttachment
import com.telvaro.tribu.core.model.room.profile.model.Profile
import java.lang.reflect.Type

/**
 * Converter to help specify how to add the value into the database.
 */
class Converters {

    /**
     * Stored as the ordinal, so reordering Profile.Gender constants changes what saved rows mean.
     */
    @TypeConverter
    fun genderToInt(gender: Profile.Gender?): Int? {
        return gender?.ordinal
    }

    @TypeConverter
    fun intToGender(integer: Int?): Profile.Gender? {
        return integer?.let { Profile.Gender.findById(it) }
    }

    @TypeConverter
    fun stringListToString(list: List<String>?): String? {
        return objectListToString(list)
    }

    @TypeConverter
    fun stringToListString(string: String?): List<String>? {
        return stringToObjectList(string)
    }

    /**
     * This converts a String into a JsonElement by parsing it.
     * @param jsonString the raw string to convert into a Json Element
     * @return a **JsonElement** or null.
     */
    @TypeConverter
    fun stringToJsonElement(jsonString: String?): JsonElement? {
        return jsonString?.let {
            JsonParser.parseString(it)
        }
    }

    /**
     * This method does the opposite of [stringToJsonElement].
     * Check if it's **NOT** null nor a Json null.
     * Try to extract the String first from a [JsonArray], if this fails;
     * from a [JsonObject]; if it happened to not be any of both,
     * from a [JsonPrimitive].
     * @param jsonElement the Json element to transform or convert into a String.
     * @return a String extracted from the JsonElement or null.
     */
    @Nullable
    @TypeConverter
    fun jsonElementToString(jsonElement: JsonElement?): String? {
        // Both null and a Json null are stored as SQL null. Primitives keep their Json form, e.g.
        // the string a is stored as "a" with quotes, so it parses back to the same primitive.
        if (jsonElement != null && !jsonElement.isJsonNull) {
            return if (jsonElement.isJsonArray) {
                jsonElement.asJsonArray.toString()
            } else if (jsonElement.isJsonObject) {
                jsonElement.asJsonObject.toString()
            } else if (jsonElement.isJsonPrimitive) {
                jsonElement.asJsonPrimitive.toString()
            } else null
        }
        return null
    }

    /**
     * This converts from a String to an specify [list] type,
     * this is done thanks the help of [stringToObjectList] using [Gson].
     * @param string a String containing the data to retrieve.
     * @param T the Class<T> for the list.
     * @return a [List]<T> or null.
     * @see [stringToObjectList]
     */
    fun <T> stringToObjectList(string: String?): List<T>? {
        return stringToObjectList(string, null)
    }

    fun <T> objectListToString(list: List<T>?): String? {
        return list?.let {
            val gson = Gson()
            gson.toJson(list).toString()
        }
    }

    /**
     * This converts from a String to an specify [list] type,
     * this is done thanks the help of [Gson].
     * @param string a String containing the data to retrieve.
     * @param type an optional [Type]; when it's null a generic list type is used.
     * @param T the Class<T> for the list.
     * @return a List<T> or null when the string is null or empty.
     */
    @Nullable
    fun <T> stringToObjectList(string: String?, type: Type?): List<T>? {
        // An empty column reads back as null. An empty list is written as "[]", so it still reads
        // back as an empty list.
        return if (string == null || string.isEmpty()) {
            null
        } else {
            val gson = Gson()
            // When no type is given, T is erased at runtime and Gson decodes elements as plain
            // objects. Numbers become Double and objects become maps, while strings stay strings.
            val tType = object: TypeToken<List<T>>() {}
            gson.fromJson(string, type ?: tType.type)
        }
    }

    /**
     * Stored as the ordinal, so the constant order must stay fixed.
     */
    @TypeConverter
    fun attachmentTypeToInt(value: PostAttachment.AttachmentType): Int? {
        return value.ordinal
    }

    /**
     * Stored by name, so renaming a constant makes valueOf throw IllegalArgumentException on rows
     * already saved.
     */
    @TypeConverter
    fun chatTypeToString(value: ChatType): String {
        return value.name
    }

    @TypeConverter
    fun stringToChatType(value: String): ChatType {
        return ChatType.valueOf(value)
    }

    @TypeConverter
    fun chatRoleTypeToString(value: ChatRoleType?): String? {
        return value?.name
    }

    @TypeConverter
    fun stringToChatRoleType(value: String?): ChatRoleType {
        // A null column is looked up as the name "0". valueOf throws IllegalArgumentException when
        // no constant has that name.
        return ChatRoleType.valueOf(value ?: "0")
    }

    @TypeConverter
    fun permissionMessageDeleteToString(value: PermissionMessageDelete): String {
        return value.name
    }

    @TypeConverter
    fun stringToPermissionMessageDelete(value: String): PermissionMessageDelete {
        return PermissionMessageDelete.valueOf(value)
    }

    /**
     * Convert a [extendedgender] object to [String].
     * @param extendedgender the pojo item,
     * @return a String representation of the object.
     */
    @TypeConverter
    fun extendedGenderToString(extendedgender: ExtendedGender?): String {
        // For a null input Gson returns the text null, so the column holds that text rather than
        // SQL null.
        val gson = Gson()
        return gson.toJson(extendedgender)
    }

    /**
     * Convert a [String] object to an [ExtendedGender].
     * @param owner the string representation for the object.
     * @return the [ExtendedGender] read from the string, or null for the text null.
     * @throws com.google.gson.JsonSyntaxException if the json is not a valid representation for an object of type classOfT.
     */
    @TypeConverter
    fun stringToExtendedGenderDelete(owner: String): ExtendedGender? {
        val ld = Gson().fromJson(owner, ExtendedGender::class.java)
        return ld
    }
}
