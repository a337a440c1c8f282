/*
 * Models real-name settings parsed from snake_case JSON keys with kotlinx.serialization.
 */
package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys yield null text and manual auth disabled.
 */
@Serializable
data class RealNameConfig(
    @SerialName("real_name_text")
    val realNameText: RealNameText? = null,
    @SerialName("manual_auth_enable")
    val manualAuthEnable: Boolean = false,
)
