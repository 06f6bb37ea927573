package w0;

import kotlin.jvm.internal.Intrinsics;

/** Null checks of the Kotlin-compiled code, handed on to the Kotlin runtime. */
public final class e {
    public static void e(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void h(String name) {
        Intrinsics.throwUninitializedPropertyAccessException(name);
    }
}
