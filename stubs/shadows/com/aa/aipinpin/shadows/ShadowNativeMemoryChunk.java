/*
 * Keeps Fresco's native memory as Java byte arrays in a static map under made-up base addresses;
 * reads and copies find the block at or below an address and index by the difference.
 */
package com.aa.aipinpin.shadows;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Fresco's native memory (libimagepipeline.so): each block is a Java byte array at a
 * made-up address; a pointer is a block's base plus an offset.
 */
@Implements(value = NativeMemoryChunk.class, isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {
    private static final TreeMap<Long, byte[]> blocks = new TreeMap<>();
    private static long next = 0x1000;

    private static synchronized Map.Entry<Long, byte[]> block(long address) {
        Map.Entry<Long, byte[]> e = blocks.floorEntry(address);
        if (e == null || address - e.getKey() > e.getValue().length) {
            throw new IllegalArgumentException("no memory at " + address);
        }
        return e;
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long base = next;
        blocks.put(base, new byte[size]);
        next += size + 0x1000;
        return base;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        blocks.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> e = block(address);
        System.arraycopy(e.getValue(), (int) (address - e.getKey()), array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> e = block(address);
        System.arraycopy(array, offset, e.getValue(), (int) (address - e.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long dst, long src, int count) {
        Map.Entry<Long, byte[]> d = block(dst);
        Map.Entry<Long, byte[]> s = block(src);
        System.arraycopy(s.getValue(), (int) (src - s.getKey()), d.getValue(), (int) (dst - d.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> e = block(address);
        return e.getValue()[(int) (address - e.getKey())];
    }
}
