/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.utils.jvm;

public class JVM {

    public static class HeapMemory {

        public static long getFreeBytes() {
            Runtime runtime = Runtime.getRuntime();
            return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        }
    }
}
