/*
 * Elapsed time as end minus begin; PluginContainer passes milliseconds to measure boot time.
 */
package com.mellario.plugin.api.util;

public class TimeUtil {

    public static long calBetweenTime(long begin, long end) {
        return end - begin;
    }
}
