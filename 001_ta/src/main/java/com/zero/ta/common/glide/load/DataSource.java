package com.zero.ta.common.glide.load;

/**
 * Where a loaded resource came from; handed to a TransitionFactory with each resource.
 */
public enum DataSource {
    /** Read from the device itself, e.g. a local file or content uri. */
    LOCAL,
    /** Fetched from a remote server. */
    REMOTE,
    /** Read unchanged from the disk cache of original data. */
    DATA_DISK_CACHE,
    /** Read from the disk cache of transformed resources. */
    RESOURCE_DISK_CACHE,
    /** Taken from the in-memory cache. */
    MEMORY_CACHE,
}
