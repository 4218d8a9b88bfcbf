// Native library stand-in (Robolectric shadow): the memory of Fresco's image pipeline (libimagepipeline).
package com.belraren.library.image;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Fresco keeps the bytes it fetches in native memory chunks, allocated and copied by its native library, which
 * this JVM can't load (SoLoader is shadowed): each fetch would end in an UnsatisfiedLinkError. This keeps each
 * chunk in a byte array at an address of its own, and copies as the library does. Registered in
 * robolectric.properties, with com.facebook.imagepipeline.memory among the instrumented packages.
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {

    private static final ConcurrentSkipListMap<Long, byte[]> MEMORY = new ConcurrentSkipListMap<>();
    private static final AtomicLong NEXT = new AtomicLong(0x1000);

    @Implementation
    protected static long nativeAllocate(int size) {
        long address = NEXT.getAndAdd(size + 16L);
        MEMORY.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static void nativeFree(long address) {
        MEMORY.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] target, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = MEMORY.floorEntry(address);
        System.arraycopy(chunk.getValue(), (int) (address - chunk.getKey()), target, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] source, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = MEMORY.floorEntry(address);
        System.arraycopy(source, offset, chunk.getValue(), (int) (address - chunk.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long target, long source, int count) {
        byte[] bytes = new byte[count];
        nativeCopyToByteArray(source, bytes, 0, count);
        nativeCopyFromByteArray(target, bytes, 0, count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> chunk = MEMORY.floorEntry(address);
        return chunk.getValue()[(int) (address - chunk.getKey())];
    }
}
