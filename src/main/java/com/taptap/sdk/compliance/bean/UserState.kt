/*
 * Declares an empty class with no properties, marked @Serializable for kotlinx.serialization.
 */
package com.taptap.sdk.compliance.bean

import kotlinx.serialization.Serializable

@Serializable
class UserState
