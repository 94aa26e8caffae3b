/*
 * Compares the usable share of the file store that holds the working directory, as a rounded
 * percentage, against the configured diskSpaceAvailable threshold. The threshold comes from
 * DiskspaceHealthIndicatorConfig, whose setProperties requires that key, and the raw byte figures
 * are put in the details.
 */
package com.talrero.rtl.container.health.indicator;

import com.talrero.rtl.container.health.IHealthIndicator;
import com.talrero.rtl.container.health.config.DiskspaceHealthIndicatorConfig;

import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.osgi.service.component.annotations.Component;

@Component(service = IHealthIndicator.class, property = {
        "name:String=diskspace",
        "service.ranking:Integer=1"})
public class DiskspaceHealthIndicator extends BaseHealthIndicator<DiskspaceHealthIndicatorConfig> {

    static final String DISK_SPACE = "diskspace";

    public DiskspaceHealthIndicator() {
        super(DiskspaceHealthIndicatorConfig.class);
    }

    @Override
    protected HealthStatus checkImpl(Map<String, Object> details) throws Exception {
        FileStore store = Files.getFileStore(Paths.get(""));
        long free = store.getUsableSpace();
        long total = store.getTotalSpace();
        long used = total - free;
        // Example: 30 GB usable of 100 GB total gives 30; a threshold of 29 passes, but a
        // threshold of 30 fails because the comparison below is strict.
        var available = Math.round(((double) free / total) * 100);
        int diskSpaceAvailable = getConfiguration().getDiskSpaceAvailable();

        details.put("usedSpace", used);
        details.put("freeSpace", free);
        details.put("diskSpaceAvailable", diskSpaceAvailable);
        details.put("totalSpace", total);

        return available > diskSpaceAvailable ? HealthStatus.STATUS_OK : HealthStatus.STATUS_FAILED;
    }
}
