/*
 * Holds one shared java.util.logging logger named okio.Okio; SocketTimeout reports its failed
 * socket closes through it.
 */
package io;

public abstract class Logging {
    public static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("okio.Okio");
}
