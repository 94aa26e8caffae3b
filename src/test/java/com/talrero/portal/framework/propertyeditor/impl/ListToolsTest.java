package com.talrero.portal.framework.propertyeditor.impl;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class ListToolsTest {

    @Test
    public void stringToMapKeepsEqualsSignInValue() {
        // A response header rule such as "Cache-Control=max-age=3600" is parsed this way.
        Map<String, String> map = ListTools.stringToMap("Cache-Control=max-age=3600");
        // Only the first '=' separates key from value.
        assertEquals("max-age=3600", map.get("Cache-Control"));
    }
}
