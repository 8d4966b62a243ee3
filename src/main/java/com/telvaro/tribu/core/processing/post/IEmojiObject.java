/*
 * Read-only view of an emoji span: its start, end and drawable id.
 */
package com.telvaro.tribu.core.processing.post;

public interface IEmojiObject {
    int getStart();

    int getEnd();

    int getDrawable();
}
