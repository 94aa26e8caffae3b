/*
 * Runs every file found in a custom_sql_files folder under the temp directory as an SQL script
 * against the extDB datasource at init, and deletes that folder at shutdown.
 */
package com.talrero.portal.system.init.dbsync.impl;

import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.rtl.util.FileUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomSQLHandler implements IInitializable {

    private Logger logger = LoggerFactory.getLogger(getClass());
    private Path tempFolder;

    @Override
    public void init(IComponentData data, String phase) {
        String filePath = null;
        // Kept in a field because shutdown removes this folder.
        tempFolder = Paths.get(FileUtil.getTempDirectory()).resolve("custom_sql_files");
        if(Files.exists(tempFolder)) {
            try {
                // Files.list gives no ordering guarantee, so the scripts run in whatever order the
                // file system lists them.
                List<Path> fileNames = Files.list(tempFolder)
                        .collect(Collectors.toList());
                
                for (Path sqlFile : fileNames) {
                    filePath = sqlFile.toAbsolutePath().toString();
                    logger.debug("Processing {}", filePath);
                    DataManager.executeSqlScriptFile(filePath, "extDB");
                }
            } catch (Exception e) {
                logger.warn("Error executing custom sql file: {} but continue...", filePath, e);
            }
        }
    }

    @Override
    public void shutdown() {
        try {
            FileUtil.removeDir(tempFolder.toFile());
        } catch (IOException e) {
            logger.info("Error while deleting temp files from {} ", tempFolder, e);
        }
    }
}
