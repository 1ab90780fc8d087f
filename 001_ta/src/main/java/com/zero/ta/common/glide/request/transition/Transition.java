package com.zero.ta.common.glide.request.transition;

/**
 * Hook run with each delivered resource of type R.
 */
public interface Transition<R> {

    @SuppressWarnings("WeakerAccess")
    interface ViewAdapter {}

    /**
     * Applies the transition for the given resource.
     *
     * @return whether the transition was applied.
     */
    boolean transition(R current, ViewAdapter adapter);
}
