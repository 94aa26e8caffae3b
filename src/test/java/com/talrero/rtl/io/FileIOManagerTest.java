/*
 * Checks that a FileIOManager still opens a file after an open attempt that threw: the failed
 * attempt is expected to hand its file handle back, so the second open succeeds.
 */
package com.talrero.rtl.io;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileIOManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void failedOpenGivesItsFileHandleBack() throws Exception {
        FileIOManager manager = new FileIOManager(1, 100);
        try {
            // The folder "missing" does not exist under the temporary root, so opening the stream
            // throws FileNotFoundException and fail is never reached.
            manager.getFileOutputStream(new File(tmp.getRoot(), "missing/a.txt"));
            fail();
        } catch (FileNotFoundException expected) {
        }

        // Closed at once so the temporary folder can be deleted after the test.
        FileOutputStream out = manager.getFileOutputStream(tmp.newFile("b.txt"));
        assertNotNull(out);
        out.close();
    }
}
