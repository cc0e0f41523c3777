package com.dorvemex.patchly.source;

/** Whether a kind requires an existing base. */
public enum BasePolicy {
    /**
     * REQUIRED kinds need an existing base; OPTIONAL kinds accept a missing one.
     */
    REQUIRED,
    OPTIONAL
}
