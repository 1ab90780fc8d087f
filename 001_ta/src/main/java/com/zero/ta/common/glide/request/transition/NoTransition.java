/*
 * Supplies a transition that does nothing: transition always returns false (not applied), and the
 * shared factory returns the single INSTANCE whatever data source or first-resource flag it is
 * given.
 */
package com.zero.ta.common.glide.request.transition;

import com.zero.ta.common.glide.load.DataSource;

public class NoTransition<R> implements Transition<R> {
    static final NoTransition<?> INSTANCE = new NoTransition<>();
    private static final TransitionFactory<?> FACTORY = new NoTransitionFactory<>();

    public static class NoTransitionFactory<R> implements TransitionFactory<R> {

        @Override
        public Transition<R> create(DataSource dataSource, boolean isFirstResource) {
            return (Transition<R>) INSTANCE;
        }
    }

    /** Returns a generic TransitionFactory for any resource type.*/
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <R> TransitionFactory<R> noTransitionFactory() {
        // One factory object serves every resource type; the unchecked cast holds because the
        // factory never uses R.
        return (TransitionFactory<R>) FACTORY;
    }

    @Override
    public boolean transition(R current, ViewAdapter adapter) {
        // no-op
        return false;
    }
}
