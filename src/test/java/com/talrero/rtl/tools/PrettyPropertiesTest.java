/*
 * Loads text in which a comment line ends with a backslash, removes the key on the next line, then
 * stores and reloads the result with java.util.Properties. The key must be gone and the following
 * entry must survive. In this format a comment line is not continued by a trailing backslash, so
 * key=value is a real entry.
 */
package com.talrero.rtl.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.Test;

public class PrettyPropertiesTest {

    /**
     * Round-trips through bytes so the stored text is read by the standard parser rather than by
     * PrettyProperties itself.
     */
    private static Properties storeAndReload(PrettyProperties props) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        props.store(out, null);
        Properties reloaded = new Properties();
        reloaded.load(new ByteArrayInputStream(out.toByteArray()));
        return reloaded;
    }

    @Test
    public void entryAfterCommentEndingInBackslashIsRemoved() throws Exception {
        PrettyProperties props = new PrettyProperties();
        // The literal gives the comment "# path C:\" and then a newline; ISO-8859-1 is the
        // encoding Properties.load(InputStream) reads.
        props.load(new ByteArrayInputStream("# path C:\\\nkey=value\nother=1\n".getBytes(StandardCharsets.ISO_8859_1)));
        props.remove("key");

        Properties reloaded = storeAndReload(props);
        assertNull(reloaded.getProperty("key"));
        assertEquals("1", reloaded.getProperty("other"));
    }
}
