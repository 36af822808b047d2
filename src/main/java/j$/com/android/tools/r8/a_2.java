/*
 * Static helpers for chaining consumers, building null-rejecting immutable entries and lists,
 * setting a field once through Unsafe, and doing long arithmetic. The arithmetic covers
 * overflow-checked add, subtract and multiply plus floor division and floor modulus, which throw
 * ArithmeticException on overflow the way the Math exact and floor methods do.
 */
package j$.com.android.tools.r8;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.DoubleConsumer;
import java.util.function.LongConsumer;

import sun.misc.Unsafe;

public abstract class a_2 {
    /**
     * The returned consumer passes each value to first and then to second; only second is
     * null-checked up front.
     */
    public static DoubleConsumer a(DoubleConsumer first, DoubleConsumer second) {
        Objects.requireNonNull(second);
        return value -> { first.accept(value); second.accept(value); };
    }

    public static LongConsumer b(LongConsumer first, LongConsumer second) {
        Objects.requireNonNull(second);
        return value -> { first.accept(value); second.accept(value); };
    }

    /**
     * A null key or value throws NullPointerException before any entry is built.
     */
    public static AbstractMap.SimpleImmutableEntry d(String key, String value) {
        return new AbstractMap.SimpleImmutableEntry(Objects.requireNonNull(key), Objects.requireNonNull(value));
    }

    /**
     * Copies the elements into a new list and wraps it read-only; a null element throws
     * NullPointerException partway through the copy.
     */
    public static List e(Object[] elements) {
        ArrayList list = new ArrayList(elements.length);
        for (Object element : elements) {
            list.add(Objects.requireNonNull(element));
        }
        return Collections.unmodifiableList(list);
    }

    public static long c(long x, long y) {
        long result = x + y;
        // An add overflows only when x and y share a sign and the sum's sign differs from x. For
        // example, Long.MAX_VALUE + 1 wraps to a negative number and throws.
        if (!(((y ^ x) < 0) | ((x ^ result) >= 0))) {
            throw new ArithmeticException();
        }
        return result;
    }

    public static boolean f(Unsafe unsafe, Object target, long offset, Object value) {
        // Retries the swap from null to value until it succeeds, and returns false as soon as the
        // slot holds a non-null value. A swap that fails while the slot still reads null simply
        // loops again.
        while (!unsafe.compareAndSwapObject(target, offset, null, value)) {
            if (unsafe.getObject(target, offset) != null) {
                return false;
            }
        }
        return true;
    }

    public static long g(long x, long y) {
        // A y of 0 throws ArithmeticException here.
        long remainder = x % y;
        if (remainder == 0) {
            return 0L;
        }
        // Moves a non-zero remainder toward y's sign. For (-7, 3) the remainder is -1 and the
        // signs differ, so -1 + 3 = 2 is returned.
        return (((y ^ x) >> 63) | 1) > 0 ? remainder : remainder + y;
    }

    public static long h(long x, long y) {
        long quotient = x / y;
        // Rounds toward negative infinity. For -7 / 2 the quotient truncates to -3 with a non-zero
        // remainder and mixed signs, so -4 is returned.
        return (x - (y * quotient) == 0 || ((x ^ y) >> 63) >= 0) ? quotient : quotient - 1;
    }

    public static long j(long x, long y) {
        long result = x - y;
        // A subtraction overflows only when x and y have opposite signs and the result's sign
        // differs from x.
        if (!(((y ^ x) >= 0) | ((x ^ result) >= 0))) {
            throw new ArithmeticException();
        }
        return result;
    }

    public static long i(long x, long y) {
        // Together, the leading-zero counts of x, ~x, y and ~y bound the product's bit width, and
        // a total above 65 means the product surely fits in 64 bits.
        int leadingZerosX = Long.numberOfLeadingZeros(x) + Long.numberOfLeadingZeros(~x);
        int leadingZerosY = Long.numberOfLeadingZeros(y);
        int leadingZeros = leadingZerosX + leadingZerosY + Long.numberOfLeadingZeros(~y);
        if (leadingZeros > 65) {
            return x * y;
        }
        // At a total of 64 or 65 the product is computed and checked by dividing it back. A
        // negative x with y = Long.MIN_VALUE is rejected up front, because -1 times Long.MIN_VALUE
        // overflows yet passes the division check.
        if (leadingZeros >= 64 && ((y != Long.MIN_VALUE) | (x >= 0))) {
            long result = x * y;
            if (x == 0 || result / x == y) {
                return result;
            }
        }
        throw new ArithmeticException();
    }
}
