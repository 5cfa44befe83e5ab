package com.bumptech.glide.manager;

/** A small tuple under a shrunk name. */
public final class v_2 {
    public final boolean b;
    public final Object c;
    public final Object d;

    public v_2(Object c, Object d, boolean b) {
        this.c = c;
        this.d = d;
        this.b = b;
    }
}
