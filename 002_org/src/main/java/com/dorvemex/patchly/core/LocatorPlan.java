package com.dorvemex.patchly.core;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The edits that an {@link com.dorvemex.patchly.core.directive.ElementDirective} located in an
 * array: the indices of the elements to edit, in the order to edit them.
 */
public record LocatorPlan(@Nonnull List<Integer> indices) {}
