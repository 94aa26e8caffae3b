package com.talrero.portal.build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This task will scan the components folder looking for components that
 * have all been removed from the Source Control since their compile foldes
 * are just "leftover folders".  This may be done optionally during the build
 * 
 */
public class CleanupDeletedComponents extends Task {
    /** 
     * autoRemove is autoset to false meaning that the task will simply log to the console
     * those folders that were detected to be deleted but were not actual removed.  This allows
     * users to delete the folder themselves.  When set to true the detected folders are removed.
     */
    protected boolean autoRemove = false;

    public void setAutoRemove(boolean auto) {
        autoRemove = auto;
    }

    public boolean isAutoRemove() {
        return autoRemove;
    }

    /**
     * Default target that triggeres the cleaning function.
     */
    public void execute() throws BuildException {
        // If components.home is unset, the folder holding the build file is scanned instead.
        File componentsHomeDir = getProject().getProperty("components.home")!=null ?
                getProject().resolveFile(getProject().getProperty("components.home")) :
                    new File(getProject().getProperty("ant.file")).getParentFile(); 
        System.out.println("Scanning for deleted components in:: "+componentsHomeDir.getAbsolutePath());
        List<File> candidates = new ArrayList<File>();
        // Scanning finishes before any removal, so deleting folders never disturbs the listing
        // being walked.
        processFolder(componentsHomeDir, candidates);
        for (File file : candidates) {
            System.out.println("Found component that appears to have been deleted: "+file.getAbsolutePath());
            // Without autoRemove the candidates are only reported and the folders stay on disk.
            if (autoRemove) {
                removeFolder(file);
            }
        }
    }

    /**
     * Scan the passed in Folder looking for component folders, i.e. folders that contain
     * a WEB-INF or WebContent directory.  Do not descend into such folders.  Do
     * this recursively descending all other folders.  Add such folders to the candidateList
     * if an only if, it is found that the folder does not contain files.
     * @param folder - The folder to be scanned
     * @param candidateList - The list o folders to remove.
     */
    protected static void processFolder(File folder, List<File> candidateList) {
        // listFiles returns null when the folder cannot be read, and the loop would then fail, so
        // the root must exist.
        File[] children = folder.listFiles();
        for (File file : children) {
            if (!file.isFile()) {
                File legacyWebInf = new File(file, "WEB-INF");
                File cafWebContent = new File(file, "WebContent");
                // A component folder is recognized by either layout, and the scan does not descend
                // further once it is found.
                if (legacyWebInf.exists() || cafWebContent.exists()) {
                    // Folder has a WEB-INF or WebContent structure so it is a component folder
                    if (!hasFiles(file)) {
                        // Folder contains no files.  Therefore it may be deleted.
                        candidateList.add(file);
                    }
                }
                else {
                    // Not a "component" folder.  Go deeper
                    processFolder(file, candidateList);
                }
            }
        }
    }

    /**
     * Check to see if the passed in folder has one or more files
     * @param folder - The folder to check for the precense of files
     * @return true if the passed in folder has at least one or more files.  False
     * if it has no files.
     */
    protected static boolean hasFiles(File folder) {
        for (File file : folder.listFiles()) {
            if (file.isFile()) {
                return true;
            }
            // Subfolders are searched depth-first, and the search stops at the first file found.
            if (hasFiles(file)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the passed in folder and all the files and folders beneath it recursively.
     * @param folder - the folder to remove.
     */
    protected static void removeFolder(File folder) {
        // Children must be removed first because File.delete fails on a non-empty folder; a failed
        // delete is not reported.
        for (File file : folder.listFiles()) {
            if (file.isFile()) {
                file.delete();
            } else {
                removeFolder(file);
            }
        }
        folder.delete();
    }
}
