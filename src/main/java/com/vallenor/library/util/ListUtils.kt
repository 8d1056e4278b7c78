/*
 * Keeps the given strings that hold non-whitespace text, in their original order.
 */
package com.vallenor.library.util

fun listOfNotNullOrBlank(vararg values: String?): List<String> = values.filterNot { it.isNullOrBlank() }.map { it!! }
