/*
 * Selects component archives that need deploying by comparing each one with the file of the same
 * name in deployDir, as an Ant FileSelector. isSelected passes names containing a dot to
 * isComponentUpToDate. That method compares the Build-Timestamp values from a named manifest
 * section of both jars, and falls back to file modification times when either value is missing or
 * unreadable. getTimeDifference applies the two second threshold and, when overwrite is set,
 * ignores which file is newer.
 */
package com.talrero.portal.build;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.tools.ant.types.selectors.FileSelector;

public class ComponentUpdateSelector implements FileSelector {
    
    /**
     * Compact timestamp form: twelve digits, from a two-digit year down to seconds.
     */
    private static final String DEFAULT_DATE_FORMAT = "yyMMddHHmmss";
    
    private static final String CUSTOM_DATE_FORMAT = "yyyy-MM-dd";
    
    /**
     * A timestamp that matches this whole pattern is parsed with CUSTOM_DATE_FORMAT; any other
     * timestamp is parsed with DEFAULT_DATE_FORMAT.
     */
    private static final String CUSTOM_DATE_PATTERN = "\\d{4}-\\d{2}-\\d{2}";
    
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");

    private static final String BUILD_TIMESTAMP = "Build-Timestamp";
    
    /**
     * Threshold in milliseconds; a difference must be strictly greater than this for the component
     * to be selected.
     */
    private static final long TIME_DIFFERENCE = 2000;

    /**
     * Joined directly to a name that already starts with a separator, so this path should not end
     * with one.
     */
    private String deployDir;
    
    /**
     * When true, a component that differs by more than the threshold in either direction is
     * selected, so an older build can replace a newer one.
     */
    private boolean overwrite;
    
    public void setDeployDir(String deployDir) {
        this.deployDir = deployDir;
    }
    
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * A component is considered more recent if its MANIFEST.MF file's
     * Build-Timestamp attribute (from the webMethods section) is more than 2
     * seconds more recent than the timestamp of the matching file in the
     * deployDir. (Note that this compare doesn't require the source file to
     * exist in the deploy directory... if it's not present, then we return true
     * (more recent, which indicates we need to deploy))
     * 
     * @see com.talrero.portal.build.ComponentUpdateSelector#setDeployDir(String)
     * @see com.talrero.portal.build.ComponentUpdateSelector#isComponentUpToDate(String)
     */
    public boolean isSelected(final File componentLocation, final String filename, final File file) {
        
        boolean selected = false;

        // Names without a dot, such as most directories, are never selected.
        if (filename.indexOf(".") > -1) {
            selected = isComponentUpToDate(componentLocation.getAbsolutePath() + FILE_SEPARATOR + filename);
        }
        
        return selected;
    }
    
    /**
     * @param s
     * @return <code>true</code> if String is empty or null
     */
    private boolean isEmpty(String s) {
        return (s == null || s.length() == 0);
    }
    
    /**
     * Compares build time from manifest with file modification time
     * @param filename
     * @return <code>true</code> if new component built later than old one or fail
     */
    private boolean isComponentUpToDate(final String filename) {

        boolean result = false;
        // Keeps the leading separator: /abs/comp/foo.cdp yields /foo.cdp, which is appended to
        // deployDir.
        String componentFileName = filename.substring(filename.lastIndexOf(FILE_SEPARATOR));
        JarFile newComponent = null;
        JarFile oldComponent = null;
        boolean shouldUseModifiedTime = true;
        
        try {
            newComponent = new JarFile(filename);
            Manifest newManifest = newComponent.getManifest();
            // If the deployed file is missing, opening it throws an IOException, which leads to
            // the modification-time fallback.
            oldComponent = new JarFile(deployDir + componentFileName);
            Manifest oldManifest = oldComponent.getManifest();

            if (newManifest != null && oldManifest != null) {
                Attributes newWebMethodsAttrs = newManifest.getAttributes("webMethods");
                Attributes oldWebMethodsAttrs = oldManifest.getAttributes("webMethods");
                
                if (newWebMethodsAttrs != null && oldWebMethodsAttrs != null) {
                    String newBuildTimeStr = newWebMethodsAttrs.getValue(BUILD_TIMESTAMP);
                    String oldBuildTimeStr = oldWebMethodsAttrs.getValue(BUILD_TIMESTAMP);
                    
                    if (!isEmpty(newBuildTimeStr) && !isEmpty(oldBuildTimeStr)) {
                        long newTime;
                        long oldTime;
                        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
                        SimpleDateFormat customFormatter = new SimpleDateFormat(CUSTOM_DATE_FORMAT);
                        
                        if (newBuildTimeStr.matches(CUSTOM_DATE_PATTERN)) {
                            newTime = customFormatter.parse(newBuildTimeStr).getTime();
                        }
                        else {
                            newTime = formatter.parse(newBuildTimeStr).getTime();
                        }
                        
                        if (oldBuildTimeStr.matches(CUSTOM_DATE_PATTERN)) {
                            oldTime = customFormatter.parse(oldBuildTimeStr).getTime();
                        }
                        else {
                            oldTime = formatter.parse(oldBuildTimeStr).getTime();
                        }
                       
                        if (getTimeDifference(newTime, oldTime) > TIME_DIFFERENCE) {
                            result = true;
                        }
                        
                        // Cleared only after both timestamps have parsed; a missing manifest,
                        // section or value leaves it true.
                        shouldUseModifiedTime = false;
                    }
                }
            }
        }
        catch (IOException e) {
            shouldUseModifiedTime = true;
        }
        catch (ParseException e) {
            shouldUseModifiedTime = true;
        }
        finally {
            if (shouldUseModifiedTime) {
                // If the deployed file is absent, lastModified returns 0, so any existing
                // component exceeds the threshold and is selected.
                long newTime = new File(filename).lastModified();
                long oldTime = new File(deployDir + componentFileName).lastModified();
                if (getTimeDifference(newTime, oldTime) > TIME_DIFFERENCE) {
                    result = true;
                }
            }
        
            // Both jars are closed here whether or not the comparison succeeded; close failures
            // are ignored.
            if (newComponent != null) {
                try {
                    newComponent.close();
                }
                catch (IOException e) {
                    
                }
            }
            
            if (oldComponent != null) {
                try {
                    oldComponent.close();
                }
                catch (IOException e) {
                    
                }
            }
        }
        
        return result;
    }
    
    private long getTimeDifference(long newTime, long oldTime) {
        // Example: new 10000 and old 13000 give -3000, which is not selected; with overwrite it
        // becomes 3000, which exceeds 2000.
        long timeDifference = newTime - oldTime;
        
        if (overwrite) {
            timeDifference = Math.abs(timeDifference);
        }
        
        return timeDifference;
    }
}
