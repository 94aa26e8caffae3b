/*
 * Checks the disk-space health indicator against the real file store of the working directory. The
 * test reads that store's usable and total space itself and sets the threshold just below the
 * measured free percentage. It then expects status OK and size details that agree with the store.
 * With a threshold of 100 it expects FAILED.
 */
package com.talrero.rtl.container.health.indicator;

import static org.junit.Assert.assertEquals;

import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.springframework.boot.actuate.health.Health;

/** Free space of the working directory's file store against the configured percentage. */
public class DiskspaceHealthIndicatorTest {

    /**
     * Builds a new indicator on each call and passes the threshold in the JSON properties, so no
     * configuration carries over from one check to the next.
     */
    private static Health check(int threshold) throws Exception {
        DiskspaceHealthIndicator disk = new DiskspaceHealthIndicator();
        disk.configure(BaseHealthIndicatorTest.json("{'enabled':true,'properties':{'diskSpaceAvailable':" + threshold + "}}"));
        return disk.health();
    }

    @Test
    public void freePercentageMustExceedTheThreshold() throws Exception {
        FileStore store = Files.getFileStore(Paths.get(""));
        // The free share is rounded to a whole percent, e.g. 370 GB usable of 1000 GB total gives
        // 37.
        long freePercent = Math.round(100.0 * store.getUsableSpace() / store.getTotalSpace());

        // Two points below the measured share leaves room for free space that changes between the
        // two readings; with 37 percent free the threshold becomes 35.
        Health below = check((int) freePercent - 2);
        Map<String, Object> d = BaseHealthIndicatorTest.details(below, "DiskspaceHealthIndicator");

        assertEquals("OK", below.getStatus().getCode());
        assertEquals(store.getTotalSpace(), d.get("totalSpace"));
        // Used space is expected to be exactly total minus free, as reported in the same details
        // map.
        assertEquals((Long) d.get("totalSpace") - (Long) d.get("freeSpace"), d.get("usedSpace"));
        assertEquals("FAILED", check(100).getStatus().getCode());
    }
}
