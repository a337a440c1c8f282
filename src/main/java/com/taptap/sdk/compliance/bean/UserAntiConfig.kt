/*
 * Serializable per-user configuration holding real-name state, anti-addiction policy, content
 * rating check result and local settings, with every field optional.
 */
package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Snake_case JSON keys map through SerialName, while local is read under its own property name.
 */
@Serializable
data class UserAntiConfig(
    @SerialName("real_name") val realNameState : UserState? = null,
    // 未成年人防沉迷政策
    @SerialName("anti_addiction") val antiAddiction : AntiPolicy? = null,
    @SerialName("content_rating_check")
    val ageCheckResult: AgeCheckResult? = null,
    val local: Local? = null
)
