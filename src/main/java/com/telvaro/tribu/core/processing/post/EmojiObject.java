/*
 * Immutable span record: start and end positions in a text plus a drawable resource id, returned
 * through the emoji-object getters.
 */
package com.telvaro.tribu.core.processing.post;

public class EmojiObject implements IEmojiObject {
    private final int mStart;
    private final int mEnd;
    private final int mDrawableResId;

    public EmojiObject(int start, int end, int drawableResId) {
        mStart = start;
        mEnd = end;
        mDrawableResId = drawableResId;
    }

    @Override
    public int getStart() {
        return mStart;
    }

    @Override
    public int getEnd() {
        return mEnd;
    }

    @Override
    public int getDrawable() {
        return mDrawableResId;
    }
}
