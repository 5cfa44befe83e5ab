/*
 * Presents an array of byte strings as a read-only indexed list for BufferedSource.select,
 * together with an int trie array stored beside it. Size and get read the array directly, and the
 * membership and index lookups first check the argument's type.
 */
package io;

import kotlin.collections.AbstractList;

import okio.ByteString;

import java.util.RandomAccess;

/**
 * An indexed list of byte strings that may be matched with {@link BufferedSource#select}.
 */
public final class Options extends AbstractList implements RandomAccess {

    public final ByteString[] byteStrings;
    public final int[] trie;

    public Options (ByteString[] byteStrings, int[] trie) {
        this.byteStrings = byteStrings;
        this.trie = trie;
    }

    @Override
    public int getSize () {
        return byteStrings.length;
    }

    @Override
    public boolean contains (Object o) {
        // Any argument that is not a ByteString gets false here, and -1 from the index lookups
        // below, without searching the list.
        return o instanceof ByteString && super.contains((ByteString) o);
    }

    @Override
    public ByteString get (int i) {
        return byteStrings[i];
    }

    @Override
    public int indexOf (Object o) {
        return o instanceof ByteString ? super.indexOf((ByteString) o) : -1;
    }

    @Override
    public int lastIndexOf (Object o) {
        return o instanceof ByteString ? super.lastIndexOf((ByteString) o) : -1;
    }
}
