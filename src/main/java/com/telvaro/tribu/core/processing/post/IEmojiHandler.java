/*
 * Contract for scanning a text body, with a Context, into emoji spans.
 */
package com.telvaro.tribu.core.processing.post;

import android.content.Context;

import java.util.List;

/**
 * An emoticon handler.
 *
 */
public interface IEmojiHandler {
    List<IEmojiObject> parseText(Context context, String body);
}
