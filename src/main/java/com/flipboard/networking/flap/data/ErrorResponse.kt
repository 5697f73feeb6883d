/*
 * Serializable error type with no properties, so it holds no decoded fields.
 */
package com.flipboard.networking.flap.data

import kotlinx.serialization.Serializable

@Serializable
class ErrorResponse
