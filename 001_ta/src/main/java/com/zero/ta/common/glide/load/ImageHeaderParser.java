package com.zero.ta.common.glide.load;

import java.nio.ByteBuffer;

/**
 * Tells the format of an image from the first bytes of its data.
 */
public interface ImageHeaderParser {

    /**
     * Order carries no meaning; DefaultImageHeaderParser tests GIF, PNG, then JPEG.
     */
    enum ImageType {
        GIF,
        JPEG,
        PNG,
        /** None of the formats above, or too few bytes to tell. */
        UNKNOWN
    }

    /**
     * Reads from the buffer's position on without moving it.
     */
    ImageType getType(ByteBuffer buffer);
}
