/*
 * Copies the bytes of a nested class from the updater's own package into a temporary file.
 * updateClassReference must then write a non-empty rewritten class into the destination, which
 * already exists and starts empty.
 */
package com.talrero.portal.webapp.jetty7;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** Classes of a web application's jars are rewritten for relocated classes. */
public class RelocatedClassUpdaterTest {

    @Test
    public void aNestedClassIsRewrittenNotEmptied() throws Exception {
        Path dir = Files.createTempDirectory("relocated");
        Path source = dir.resolve("Nested.class");
        Path destination = Files.createFile(dir.resolve("Nested.out"));
        // The $ class file of a nested class is read through the class loader, giving real class
        // bytes to rewrite.
        try (InputStream in = RelocatedClassUpdater.class.getResourceAsStream("RelocatedClassUpdater$ModifierClassWriter.class")) {
            Files.copy(in, source);
        }
        RelocatedClassUpdater.updateClassReference(source, destination);
        assertTrue(Files.size(destination) > 0);
    }
}
