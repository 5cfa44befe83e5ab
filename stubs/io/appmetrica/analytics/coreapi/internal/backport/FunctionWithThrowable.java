// Smallest declaration of an AppMetrica SDK internal that the merged library code in
// app.listeners.MultiCallback compiles against; the stand-in SDK never runs it.
package io.appmetrica.analytics.coreapi.internal.backport;

public interface FunctionWithThrowable {
    Object apply(Object input) throws Throwable;
}
