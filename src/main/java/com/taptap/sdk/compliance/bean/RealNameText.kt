/*
 * Groups optional prompt texts for each real-name auth state, decoded from snake_case JSON keys.
 */
package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Any absent prompt decodes to null.
 */
@Serializable
data class RealNameText(
    @SerialName("taptap_auth")
    val tapAuth: Prompt? = null,
    @SerialName("manual_auth")
    val manualAuth: Prompt? = null,
    @SerialName("auth_waiting")
    val authWaiting: Prompt? = null,
    @SerialName("auth_failed")
    val authFailed: Prompt? = null,
)
