/*
 * Turns one JSON element into a post element by trying the text, dictionary, sticker and metadata
 * parsers in that order and returning the first non-null result. It returns null for non-objects
 * and unknown types.
 */
package com.telvaro.tribu.core.api.post.model

import com.google.gson.JsonElement

object PostElementsFactory {
    fun provideElement(jsonElement: JsonElement): IElement? {
        if (!jsonElement.isJsonObject) {
            return null
        }
        val jsonObject = jsonElement.asJsonObject
        var element: IElement? = SimpleTextElement.parse(jsonObject)
        if (element != null) {
            return element
        }
        element = DictionaryElement.parse(jsonObject)
        if (element != null) {
            return element
        }
        element = StickerElement.parse(jsonObject)
        return element ?: MetaDataElement.parse(jsonObject)
    }
}
