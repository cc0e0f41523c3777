package com.dorvemex.patchly.core.directive;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorvemex.patchly.core.LocatorPlan;

import javax.annotation.Nonnull;

/**
 * An element-level directive. It inspects the patch and the current array and returns a
 * {@link LocatorPlan} describing the edits to make.
 */
public interface ElementDirective extends Directive {
    /**
     * Only describes the edits as a plan; elements is the current array to inspect.
     */
    @Nonnull
    LocatorPlan locate(@Nonnull JsonObject patch, @Nonnull JsonArray elements);
}
