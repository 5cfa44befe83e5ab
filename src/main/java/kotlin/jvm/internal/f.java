package kotlin.jvm.internal;

import kotlin.Function;

/**
 * {@link f} is a {@link Function} that may report its arity.
 */
public interface f extends Function {

    /**
     * Returns the function/lambda arity.
     */
    int getArity();
}
