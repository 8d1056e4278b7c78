/*
 * Declares an empty final class with no members or behaviour.
 */
package com.vallenor.library.features;

public final class Placeholder {}
