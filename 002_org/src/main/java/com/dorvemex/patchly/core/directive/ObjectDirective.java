package com.dorvemex.patchly.core.directive;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorvemex.patchly.core.MergeContext;

import javax.annotation.Nonnull;

/**
 * An object-level directive, applied to a target object with the directive's value.
 *
 * <p>Contrast {@link ElementDirective}, which runs against an array's elements.
 */
public interface ObjectDirective extends Directive {
    /**
     * Returns nothing, so any effect must be made on target or through context.
     */
    void apply(@Nonnull JsonObject target, @Nonnull JsonElement value, @Nonnull MergeContext context);
}
