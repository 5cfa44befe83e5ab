/*
 * Checks that an object can be used as a two-argument Kotlin function. Null passes silently. A
 * Function passes only when its arity is 2, read from getArity on f or from the FunctionN
 * interface it implements. Anything else throws a ClassCastException that names Function2.
 */
package kotlin.jvm.internal;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

public abstract class o {

    public static void a(Object obj) {

        if (obj == null) {
            return;
        }

        // A function passes only if its arity equals 2.
        if (obj instanceof Function) {
            int arity;
            if (obj instanceof f) {
                arity = ((f) obj).getArity();
            } else if (obj instanceof Function0) {
                arity = 0;
            } else if (obj instanceof Function1) {
                arity = 1;
            } else if (obj instanceof Function2) {
                arity = 2;
            } else if (obj instanceof Function4) {
                arity = 4;
            } else {
                // Other Function types get -1 and therefore always fail. For example, a Function1
                // that is not an f gets arity 1 and is rejected.
                arity = -1;
            }
            if (arity == 2) {
                return;
            }
        }

        ClassCastException classCastException = new ClassCastException(obj.getClass().getName().concat(" cannot be cast to kotlin.jvm.functions.Function2"));
        // Trims the stack trace so it points at the caller and not at this check.
        Intrinsics.sanitizeStackTrace(classCastException, o.class.getName());
        throw classCastException;
    }
}
