package com.talrero.caf.faces.render.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class JSUtilsTest {

    @Test
    public void valuesCannotCloseTheSecureComment() throws Exception {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("key*/", "value */ text");
        data.put("list", Arrays.asList("a*/b"));
        StringWriter out = new StringWriter();
        new JSUtils.JSONSerializer().serializeSecure(data, out);
        String text = out.toString();

        assertTrue(text.startsWith(JSUtils.JSONSerializer.SECURE_PREFIX));
        assertTrue(text.endsWith(JSUtils.JSONSerializer.SECURE_SUFFIX));
        // Strips the wrapper so that only the serialized data is searched and the wrapper's own
        // text does not count.
        String body = text.substring(JSUtils.JSONSerializer.SECURE_PREFIX.length(),
            text.length() - JSUtils.JSONSerializer.SECURE_SUFFIX.length());
        assertFalse(body, body.contains("*/"));
        assertEquals("\"a*\\/b\"", JSUtils.quote("a*/b"));
        assertEquals("\"/meta/a\"", JSUtils.quote("/meta/a"));
    }
}
