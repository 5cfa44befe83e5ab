/*
 * Carries any object inside a BaseBinder built with a fixed interface descriptor string; the
 * object is exposed through the wrapped field.
 */
package dynamic;

import binder.BaseBinder;

public final class ObjectWrapper extends BaseBinder {
    public final Object wrapped;

    public ObjectWrapper (Object wrapped) {
        super("com.google.android.gms.dynamic.IObjectWrapper");
        this.wrapped = wrapped;
    }
}
