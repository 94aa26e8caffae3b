/*
 * Zips the files that a DirectoryScanner selects under a source folder, using include and exclude
 * filters, into one archive, and stores each file under its path relative to that folder. It
 * returns false instead of throwing, both when the folder is not a directory and on any
 * IOException, which is logged as a warning.
 */
package com.talrero.rtl.io;

import com.talrero.rtl.util.DirectoryScanner;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipUtils {
    private static Logger logger = LoggerFactory.getLogger(ZipUtils.class);

    public static boolean createArchive(
        String archiveFileName,
        String sourceFolder,
        String[] includeFilters,
        String[] excludeFilters) {
        if (logger.isDebugEnabled())
            logger.debug("ZipUtils -> creating archive " + archiveFileName + ", in folder: " + sourceFolder);

        File sourceFolderFile = new File(sourceFolder);
        // Checked before the archive is opened, so a bad folder leaves no output file behind.
        if (!sourceFolderFile.isDirectory()) {
            logger.warn("ZipUtils -> folder " + sourceFolder + " is not a directory");
            return false;
        }

        DirectoryScanner scanner = new DirectoryScanner(sourceFolderFile, includeFilters, excludeFilters);
        List<String> foundFiles = scanner.getIncludedFiles();

        try {
            // Creates or truncates the archive file; with no matching files it still ends up as a
            // valid, empty zip.
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(archiveFileName)));

            String fullFileName = null;
            String relFileName = null;

            for (int i = 0; i < foundFiles.size(); i++) {
                relFileName = foundFiles.get(i);
                fullFileName = PathUtil.appendPath(sourceFolder, relFileName);

                // Entry names are the scanner's relative paths, so the zip keeps the folder
                // layout; a repeated name makes putNextEntry throw ZipException, which ends in
                // false.
                zos.putNextEntry(new ZipEntry(relFileName));
                InputStream is = new BufferedInputStream(new FileInputStream(fullFileName));
                try {
                    FileUtil.copyStream(is, zos);
                } finally {
                    is.close();
                }

                if (logger.isDebugEnabled())
                    logger.debug("ZipUtils -> compressed " + relFileName);
            }
            zos.finish();
            zos.close();
            return true;
        } catch (IOException ioe) {
            logger.warn(ioe.getMessage(), ioe);
            return false;
        }
    }

}
