package app.room.invalidation;

import db.Session;

/**
 * Abstract base that is both a Session and a SessionProvider, adding no members.
 */
public abstract class InvalidationSupport implements Session, SessionProvider {}
