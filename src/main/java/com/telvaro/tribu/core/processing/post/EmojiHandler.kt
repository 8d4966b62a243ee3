/*
 * Finds emoji in a string and reports each as a character range plus the drawable resource that
 * draws it. Drawables are looked up by the name "emoji_" followed by lowercase hex code points
 * joined with "_". parseText passes the text to fetchWhileValid, which resolves a base emoji
 * through getEmojiResource and then tries to extend it with following code points, such as skin
 * tones and joiner sequences. Found ids are cached in companion maps shared by all instances.
 */
package com.telvaro.tribu.core.processing.post

import android.content.Context
import android.util.SparseIntArray

class EmojiHandler private constructor() : IEmojiHandler {

    companion object {
        /**
         * Only non-zero ids are stored here, so a code point without a drawable is looked up again
         * each time it appears.
         */
        private val sEmojisMap = SparseIntArray(1029)
        private val sEmojiModifiersMap = SparseIntArray(5)
        /**
         * Keyed by the full resource name, e.g. "emoji_1f44d_1f3fd"; a stored 0 means a base name
         * was seen that has no drawable.
         */
        private val sEmojisModifiedMap = HashMap<String, Int>()

        val instance: EmojiHandler
            get() = EmojiHandler()

        private fun getEmojiResource(context: Context, codePoint: Int): Int {
            var emoji = sEmojisMap.get(codePoint, -1)
            if (emoji == -1) {
                val resourceName = "emoji_" + Integer.toHexString(codePoint)
                val resources = context.resources
                emoji = resources.getIdentifier(resourceName, "drawable", context.applicationContext.packageName)
                if (emoji != 0) {
                    sEmojisMap.put(codePoint, emoji)
                    addModifiers(context, codePoint)
                }
            }
            return emoji
        }

        /**
         * Pre-caches the skin tone variants of a newly found base emoji. Modifiers are tried in
         * ascending key order, and the loop stops at the first one without a drawable; later tones
         * are then resolved on demand by fetchWhileValid.
         */
        private fun addModifiers(context: Context, codePoint: Int) {
            for (i in 0 until sEmojiModifiersMap.size()) {
                val modifierCodPoint = "_" + Integer.toHexString(sEmojiModifiersMap.keyAt(i))
                val modifiedResourceName = "emoji_" + Integer.toHexString(codePoint) + modifierCodPoint
                val modifierEmoji = context.resources.getIdentifier(modifiedResourceName, "drawable", context.applicationContext.packageName)
                if (modifierEmoji == 0)
                    break
                sEmojisModifiedMap.put(modifiedResourceName, modifierEmoji)
            }
        }

        /**
         * Scans by code point, so a surrogate pair advances by two chars; i is the length in chars
         * of the current match. Example: U+1F44D U+1F3FD first resolves "emoji_1f44d", then tries
         * "emoji_1f44d_1f3fd". If both drawables exist, one object spanning 4 chars is added with
         * the second id.
         */
        private fun fetchWhileValid(context: Context, text: String, list: MutableList<IEmojiObject>) {
            var i = 0
            var start = 0
            var codePoint = 0
            while (start < text.length) {

                var emoji = 0
                var emojiResourceName = StringBuilder()

                codePoint = Character.codePointAt(text, start)
                val charCount = Character.charCount(codePoint)

                // Code points up to 0xFF are never looked up, so Latin-1 text produces no objects.
                if (codePoint > 0xFF) {
                    emoji = getEmojiResource(context, codePoint)
                    emojiResourceName.insert(0, "emoji_" + Integer.toHexString(codePoint))

                    if (!sEmojisModifiedMap.containsKey(emojiResourceName.toString())) {
                        sEmojisModifiedMap[emojiResourceName.toString()] = emoji
                    }
                }
                i = charCount

                if (emoji > 0) {
                    while (start + i < text.length) {
                        val nextCodePoint = Character.codePointAt(text, start + i)
                        val nextCharCount = Character.charCount(nextCodePoint)

                        // Extension ends at code point 8291 or at any code point below 0xFF; that
                        // code point is not consumed and is left for the next scan step.
                        if (nextCodePoint == 8291 || nextCodePoint < 0xFF)
                            break

                        i += nextCharCount

                        // zero width joiner
                        if (nextCodePoint == 8205) {
                            // The joiner is counted into the span's length but never appears in
                            // the resource name.
                            continue
                        }
                        emojiResourceName.append("_").append(Integer.toHexString(nextCodePoint))

                        val modifiedEmoji = sEmojisModifiedMap[emojiResourceName.toString()]
                        if (modifiedEmoji != null && modifiedEmoji != 0) {
                            emoji = modifiedEmoji
                        } else {
                            val identifier = context.resources.getIdentifier(emojiResourceName.toString(), "drawable"
                                    , context.applicationContext.packageName)
                            if (identifier != 0) {
                                sEmojisModifiedMap[emojiResourceName.toString()] = identifier
                                emoji = identifier
                                continue
                            }
                            // An unmatched code point is kept only if a joiner follows it, so a
                            // longer sequence can still match. Otherwise it is given back and the
                            // span ends before it.
                            if (!(start + i < text.length && Character.codePointAt(text, start + i) == 8205)) {
                                i -= nextCharCount
                                break
                            }
                        }
                    }

                    val end = start + i
                    if (emoji > 0) {
                        list.add(createEmojiObject(context, start, end, emoji))
                    }
                }
                // When nothing matched, i still holds the first code point's char count, so the
                // scan always moves forward.
                start += i
            }
        }

        private fun createEmojiObject(context: Context, start: Int, end: Int, emoji: Int): EmojiObject {
            return EmojiObject(start, end, emoji)
        }
    }

    init {
        // skin tone modifiers
        sEmojiModifiersMap.put(0x1F3FB, 1)
        sEmojiModifiersMap.put(0x1F3FC, 1)
        sEmojiModifiersMap.put(0x1F3FD, 1)
        sEmojiModifiersMap.put(0x1F3FE, 1)
        sEmojiModifiersMap.put(0x1F3FF, 1)
    }

    override fun parseText(context: Context?, text: String?): List<IEmojiObject> {
        val list = ArrayList<IEmojiObject>()

        if (context != null && text != null) {
            fetchWhileValid(context, text, list)
        }
        return list
    }
}
