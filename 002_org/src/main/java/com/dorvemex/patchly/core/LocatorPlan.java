package com.dorvemex.patchly.core;

/**
 * The edits that an {@link com.dorvemex.patchly.core.directive.ElementDirective} located in an
 * array.
 */
public record LocatorPlan() {}
