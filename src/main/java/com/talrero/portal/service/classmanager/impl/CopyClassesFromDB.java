/*
 * Each class context that the class cache reports is handled in turn. Classes of contexts not
 * ending in ".jar" have their cached bytes written to the file path the class manager returns for
 * them. A context's cache entries are then invalidated unless one of its writes failed. Once all
 * contexts are processed, the class manager's init is called again with the same data and phase.
 * Cache errors become an InitializationException, while file write errors are only logged.
 */
package com.talrero.portal.service.classmanager.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.IClassCache;
import com.talrero.portal.service.classmanager.IClassManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Moves class bytes out of the class cache into files, then clears the cache and reinitialises the
 * class manager.
 */
public class CopyClassesFromDB implements IInitializable {
    private Logger logger=LoggerFactory.getLogger(this.getClass());

    /**
     * Same name as ClassManager.CLASS_CACHE_NAME, so this reads the cache that holds the
     * registered class bytes.
     */
    private static final String CLASS_CACHE_NAME = "ClassCache";

    /*
     * (non-Javadoc)
     *
     * @see
     * com.talrero.portal.system.init.IInitializable#init(com.talrero.portal
     * .system.IComponentData, java.lang.String)
     */
    public void init(IComponentData data, String phase)
            throws InitializationException {
        IClassManager classManager = PortalSystem
                .getComponentProvider(IClassManager.class);
        ICacheManager cacheService = PortalSystem
                .getComponentProvider(ICacheManager.class);
        IClassCache classCache = (IClassCache) cacheService
                .getCache(CopyClassesFromDB.CLASS_CACHE_NAME);
        try {
            String[] classContexts = classCache.getClassLoaderNames();
            // A null or empty context list does nothing at all, including skipping the class
            // manager re-init below.
            if (classContexts != null && classContexts.length > 0) {
                for (int i = 0; i < classContexts.length; i++) {
                    String classContext = classContexts[i];
                    // Reset for each context, so a failed write keeps the entries of only that
                    // context. Jar contexts never set it, so their entries are still invalidated
                    // even though nothing is copied.
                    boolean writeFailed = false;
                    // skip copying jars
                    if (!classContext.endsWith(".jar")) {
                        String[] classNames = classCache
                                .getClassNames(classContexts[i]);
                        for (int j = 0; j < classNames.length; j++) {
                            String className = classNames[j];
                            File classFile = new File(classManager
                                    .getFilePathForClass(className, classContext));
                            // The directory chain is created before writing; if it cannot be
                            // created, the FileOutputStream below throws and the write counts as
                            // failed.
                            classFile.getParentFile().mkdirs();

                            ICacheEntry entry = classCache.getEntry(classCache
                                    .createKey(classContext, className, 0));
                            // A class with no cache entry is skipped without marking the context
                            // as failed.
                            if (entry != null) {
                                try {
                                    byte bytes[] = (byte[]) entry.getValue();
                                    // On a write failure the class is logged and the cache
                                    // entries of its context are kept.
                                    OutputStream os = new FileOutputStream(classFile);
                                    os.write(bytes);
                                    os.flush();
                                    os.close();
                                    logger.debug("Migrated class file: " + classFile.getName());
                                } catch (IOException ioe) {
                                    logger.warn(ioe.getMessage(),ioe);
                                    writeFailed = true;
                                }
                            }
                        }
                    }

                    // remove all entries
                    if (!writeFailed) {
                        // Removes every entry of the context, including any classes that had no
                        // entry to copy.
                        classCache.invalidateByClassLoader(classContext);
                    }
                }
                // Runs only when the cache had at least one context.
                classManager.init(data, phase);
            }
        } catch (PortalException e) {
            throw new InitializationException(e, 2);
        }
    }

    public void shutdown() {
    }
}
