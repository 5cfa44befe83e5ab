package app.room.invalidation;

import db.Session;

/**
 * Supplies the Session that an implementing class works against.
 */
public interface SessionProvider {
  Session getSession();
}
