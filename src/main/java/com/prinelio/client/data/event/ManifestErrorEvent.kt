/*
 * Has no fields, so the class type itself is the whole message.
 */
package com.prinelio.client.data.event

class ManifestErrorEvent
