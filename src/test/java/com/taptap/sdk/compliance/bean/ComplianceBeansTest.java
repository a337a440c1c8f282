package com.taptap.sdk.compliance.bean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import kotlin.Unit;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

import org.junit.Test;

public class ComplianceBeansTest {

    private final Json json = JsonKt.Json(Json.Default, b -> {
        b.setIgnoreUnknownKeys(true);
        return Unit.INSTANCE;
    });

    @Test
    public void serialNamesMapToPropertiesAndAbsentKeysGiveDefaults() {
        RealNameConfig config = json.decodeFromString(RealNameConfig.Companion.serializer(),
                "{\"manual_auth_enable\":true,\"real_name_text\":{\"taptap_auth\":{\"title\":\"t\"},"
                        + "\"manual_auth\":{},\"auth_waiting\":{},\"auth_failed\":{}}}");
        assertTrue(config.getManualAuthEnable());
        RealNameText text = config.getRealNameText();
        assertNotNull(text.getTapAuth());
        assertNotNull(text.getManualAuth());
        assertNotNull(text.getAuthWaiting());
        assertNotNull(text.getAuthFailed());

        RealNameConfig empty = json.decodeFromString(RealNameConfig.Companion.serializer(), "{}");
        assertFalse(empty.getManualAuthEnable());
        assertNull(empty.getRealNameText());

        UITipsText tips = json.decodeFromString(UITipsText.Companion.serializer(), "{\"allow\":{}}");
        assertNotNull(tips.getAllow());
        assertNull(tips.getReject());

        UserAntiConfig anti = json.decodeFromString(UserAntiConfig.Companion.serializer(),
                "{\"real_name\":{},\"anti_addiction\":{},\"content_rating_check\":{},\"local\":{}}");
        assertNotNull(anti.getRealNameState());
        assertNotNull(anti.getAntiAddiction());
        assertNotNull(anti.getAgeCheckResult());
        assertNotNull(anti.getLocal());
        assertNull(json.decodeFromString(UserAntiConfig.Companion.serializer(), "{}").getLocal());
    }
}
