/*
 * Writes a snapshot of the collected performance data to an XML file when the component shuts
 * down; init does nothing. The snapshot is written only if tracking is enabled, a perf service
 * exists and it has a serializer. The file goes under a "snapshots" folder inside logs:/, which is
 * created when missing. Exceptions are logged at info level and never propagate out of shutdown.
 */
package com.talrero.portal.system.impl;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.perf.IPerfSerializer;
import com.talrero.rtl.util.perf.IPerfService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This code will save perf data to a snapshot file in the logs folder on shutdown.
 */
public class SavePerfData implements IInitializable{
	private static final String EXPORT_FILE_PREFIX = "perfsnapshot-";	
	/**
	 * Resulting names look like "perfsnapshot-" + yyyy-MM-dd-HH_mm_ss + "_" + time-zone text +
	 * ".xml", so files sort by time within one zone.
	 */
	private static final String EXPORT_FILE_DATE_PATTERN = "yyyy-MM-dd-HH_mm_ss_z";	
	private static final String SNAPSHOTS_FOLDER_NAME = "snapshots";	
	private static final String EXPORT_FILE_EXT = ".xml";		
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(EXPORT_FILE_DATE_PATTERN);
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	public void init(IComponentData data, String phase) throws InitializationException {
	}

	public void shutdown() {
		//get the export xml file location
		File perfDataFile;
		if(PerfUtil.isTrackingEnabled()){
			IPerfService service = PerfUtil.getPerfUtil().getPerfService();
			if (service != null) {
				try {
					String logDir = FileUtil.getRealLocation("logs:/");
					String snapshotsDir = createSnapshotsFolderIfNotPresent(logDir);		
					String exportFileName = EXPORT_FILE_PREFIX + dateFormat.format(new Date()) + EXPORT_FILE_EXT;
					// The message is logged before the serializer check, so it also appears when
					// no file is written.
					logger.info("Saving performance information into " + exportFileName);
					perfDataFile = new File(snapshotsDir, exportFileName);
					IPerfSerializer serializer = service.getSerializer();
					// A null serializer leaves no file behind; the snapshots folder may still have
					// been created.
					if(serializer != null){
						InputStream inputStream = serializer.getInputStream(service.getData());
						OutputStream outputStream = new FileOutputStream(perfDataFile);
						FileUtil.copyStream(inputStream, outputStream);
					}
				} catch (Exception e) {
					logger.info(e.getMessage(), e);
				}
			}
		}

	}
	
	/**
	 * mkdir creates only the final level, so this relies on the logs folder already existing. The
	 * returned path is used as the parent of the export file.
	 */
	private String createSnapshotsFolderIfNotPresent(String logsFolder) throws Exception {
		File snapshotsFolder;		
		File parentFile = new File(logsFolder);
		snapshotsFolder = new File(parentFile, SNAPSHOTS_FOLDER_NAME);
		if(!snapshotsFolder.exists()){
			snapshotsFolder.mkdir();
		}
		return snapshotsFolder.getPath();
	}
}
