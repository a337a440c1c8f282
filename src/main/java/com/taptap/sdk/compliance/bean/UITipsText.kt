/*
 * Serializable pair of optional tip texts for the allow and reject outcomes, each defaulting to
 * null when its key is absent.
 */
package com.taptap.sdk.compliance.bean

import kotlinx.serialization.Serializable

@Serializable
data class UITipsText(
    val allow: TipsDesc? = null,
    val reject: TipsDesc? = null
)
