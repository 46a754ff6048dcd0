/*
 * Null-safe emptiness check: a null collection counts as empty.
 */
package com.prinelio.client.util

fun <T> Collection<T>?.isNotNullOrEmpty(): Boolean = this != null && this.isNotEmpty()
