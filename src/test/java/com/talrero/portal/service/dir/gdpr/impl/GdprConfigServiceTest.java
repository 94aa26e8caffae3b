/*
 * Checks that GdprConfigService.loadConfig leaves a stored JSON config it cannot parse unchanged
 * on disk, byte for byte.
 */
package com.talrero.portal.service.dir.gdpr.impl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class GdprConfigServiceTest
{
    @Test
    public void malformedStoredConfigIsNotOverwritten() throws Exception
    {
        File file = File.createTempFile("gdpr", ".json");
        file.deleteOnExit();
        // Truncated JSON: the object is never closed.
        String stored = "{ \"privacyEnabled\": true, ";
        Files.write(file.toPath(), stored.getBytes(StandardCharsets.UTF_8));

        GdprConfigService.loadConfig(file.getAbsolutePath());

        assertEquals(stored, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
