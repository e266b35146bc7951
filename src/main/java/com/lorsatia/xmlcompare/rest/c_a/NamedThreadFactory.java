/*
 * Creates daemon threads whose names are a fixed prefix followed by a running count, with the
 * prefix built once when the class loads by XOR-ing each character with a key picked by its
 * position.
 */
package com.lorsatia.xmlcompare.rest.c_a;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This utility class provides a mechanism for naming threads.
 * 
 */
final class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCount = new AtomicInteger(0);
    private final static String  prefix = decode(toChars(""));

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        // Daemon threads do not keep the JVM running once all non-daemon threads have ended.
        thread.setDaemon(true);
        // The atomic increment gives concurrent callers distinct numbers, starting at 1.
        thread.setName(prefix + threadCount.incrementAndGet());
        return thread;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A single-character input gets an extra XOR before decoding.
            chars[0] ^= 0xde;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The keys repeat every seven positions, so index 7 uses the same key as index 0.
            switch (i % 7) {
                case 0:
                    key = 242;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 6;
                    break;
                case 4:
                    key = 72;
                    break;
                case 5:
                    key = 18;
                    break;
                default:
                    key = 222;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
