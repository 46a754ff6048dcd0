/*
 * Pairs a language's display label with its code; both are non-null.
 */
package com.prinelio.client.data.domain

data class PhysicianLanguage(
    val label: String,
    val code: String
)
