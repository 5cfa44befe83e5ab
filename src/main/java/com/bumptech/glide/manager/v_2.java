package com.bumptech.glide.manager;

/** A small tuple under a shrunk name. */
public final class v_2 {
    public final boolean b;
    public final Object c;
    public final Object d;

    /** kind tells the merged holders apart; the permission info is kind 2. */
    public v_2(int kind, Object c, Object d, boolean b) {
        this.c = c;
        this.d = d;
        this.b = b;
    }

    /** The wireless-ADB key holder: c the private key, d the certificate or public key. */
    public v_2(Object c, Object d, boolean b) {
        this(0, c, d, b);
    }
}
