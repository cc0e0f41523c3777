package com.dorvemex.patchly.core;

/** Thrown when a patch cannot be merged. */
public final class MergeException extends RuntimeException {
    /**
     * Unchecked, so merge failures propagate without being declared by callers.
     */
    public MergeException(String message) {
        super(message);
    }
}
