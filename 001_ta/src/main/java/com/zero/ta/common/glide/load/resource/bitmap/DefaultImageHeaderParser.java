/*
 * Matches the bytes at the buffer's position against three fixed signatures and returns the first
 * format that matches. Absolute reads leave the buffer's position unchanged, so callers can parse
 * the same buffer afterwards.
 */
package com.zero.ta.common.glide.load.resource.bitmap;

import com.zero.ta.common.glide.load.ImageHeaderParser;

import java.nio.ByteBuffer;

/**
 * Recognises GIF ("GIF8"), PNG (the 8-byte PNG signature) and JPEG (the SOI marker FF D8 followed
 * by a marker byte FF) headers.
 */
public class DefaultImageHeaderParser implements ImageHeaderParser {
    private static final byte[] GIF_HEADER = {'G', 'I', 'F', '8'};
    private static final byte[] PNG_HEADER = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    private static final byte[] JPEG_HEADER = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};

    @Override
    public ImageType getType(ByteBuffer buffer) {
        if (startsWith(buffer, GIF_HEADER)) {
            return ImageType.GIF;
        }
        if (startsWith(buffer, PNG_HEADER)) {
            return ImageType.PNG;
        }
        if (startsWith(buffer, JPEG_HEADER)) {
            return ImageType.JPEG;
        }
        return ImageType.UNKNOWN;
    }

    private static boolean startsWith(ByteBuffer buffer, byte[] header) {
        // Too few bytes means no match: a two-byte buffer gives UNKNOWN even when those bytes
        // begin a JPEG header.
        if (buffer.remaining() < header.length) {
            return false;
        }
        int start = buffer.position();
        for (int i = 0; i < header.length; i++) {
            // Both sides are signed bytes, so a header byte cast from 0xFF equals the -1 that get
            // returns.
            if (buffer.get(start + i) != header[i]) {
                return false;
            }
        }
        return true;
    }
}
