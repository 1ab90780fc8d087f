package com.zero.ta.common.glide.request.transition;

import com.zero.ta.common.glide.load.DataSource;

/**
 * isFirstResource lets a factory treat the first delivered resource differently.
 */
public interface TransitionFactory<R> {

    /**
     * Returns a transition for a resource loaded from the given data source.
     */
    Transition<R> create(
            DataSource dataSource, boolean isFirstResource);
}
