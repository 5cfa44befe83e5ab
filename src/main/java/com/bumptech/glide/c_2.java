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

    /** Starts the wrapped animation. */
    public abstract void S();

    /** Stops the wrapped animation. */
    public abstract void T();

    /** Whether N can play the animation backwards; a wrapper that cannot keeps this false. */
    public boolean g() {
        return false;
    }

    /** Plays the animation backwards; nothing by default. */
    public void N() {
    }

    /**
     * The emoji metadata list of a font file. Only the library's downloadable-emoji loader, which
     * the app never configures, asks for it, and the stand-in list format is not read here.
     */
    public static EmojiMetadata readEmojiMetadata(ByteBuffer buffer) {
        throw new UnsupportedOperationException("Emoji metadata fonts are not read");
    }
}
