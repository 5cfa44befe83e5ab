package ru.jalvatra.tapk.flexfilter.config.core;

import java.io.Serializable;

/**
 * One filter of a filter dialog, identified by its id. Serializable, so that a dialog keeps it in
 * its arguments.
 */
public interface FilterConfig extends Serializable {
    String id();

    String name();
}
