/*
 * Hands out distinct request codes from a static atomic counter: first call returns 1415, next
 * 1416; construction always throws.
 */
package net.syvevo.util;

import java.util.concurrent.atomic.AtomicInteger;

public class RequestCodeFactory {
    private static AtomicInteger lastRequestCode = new AtomicInteger( 1414 );

    private RequestCodeFactory() {
        // this class is not publicly instantiable
        throw new AssertionError();
    }

    public static synchronized int getUniqueRequestCode() {
        return lastRequestCode.incrementAndGet();
    }
}
