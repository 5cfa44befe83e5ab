package com.bumptech.glide;

import java.nio.ByteBuffer;

import emoji.EmojiMetadata;

/**
 * The app's merged helper class: the base of the animation wrappers (kind picks the wrapper), and
 * static helpers.
 */
public abstract class c_2 {
    public c_2(int kind) {
    }

    /**
     * The emoji metadata list of a font file. Only the library's downloadable-emoji loader, which
     * the app never configures, asks for it, and the stand-in list format is not read here.
     */
    public static EmojiMetadata K(ByteBuffer buffer) {
        throw new UnsupportedOperationException("Emoji metadata fonts are not read");
    }
}
