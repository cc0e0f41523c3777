package com.dorvemex.patchly.core.directive;

import javax.annotation.Nonnull;

/**
 * A command embedded in a patch, identified by its property key.
 */
public interface Directive {
    /** The property key that triggers this directive. */
    @Nonnull
    String markerKey();
}
