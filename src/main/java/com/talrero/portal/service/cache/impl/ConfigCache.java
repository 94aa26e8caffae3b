/*
 * Loads every row of the MWS_CONFIG table into this cache when initialized, then serves, replaces
 * and drops single configuration files by path. getConfig, putConfig and invalidateConfig all
 * build the cache key from the path's hashCode, so an entry stored by one is found by the others.
 */
package com.talrero.portal.service.cache.impl;

import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

public class ConfigCache extends TransientCache
{
    /**
     * Pairs a file path with its content; the cache key is taken from the path when the object is
     * put, so a later setFilePath does not move the entry.
     */
    public static class MwsConfig
    {
        private String filePath;
        private String fileContent;

        public MwsConfig(String filePath, String fileContent)
        {
            this.filePath = filePath;
            this.fileContent = fileContent;
        }

        public String getFilePath()
        {
            return filePath;
        }

        public void setFilePath(String filePath)
        {
            this.filePath = filePath;
        }

        public String getFileContent()
        {
            return fileContent;
        }
    }

    @Override
    public void init(IComponentData cd, String name) throws InitializationException
    {
        // The base init runs before any row is put into the cache.
        super.init(cd, name);
        logger.debug("Loading MWS_CONFIG into cache.");

        try (ISqlWorker worker = DataManager.createWorker())
        {
            // Column 1 is the path and column 2 the content; a null path makes putConfig throw
            // NullPointerException, which is not caught here and ends init.
            ResultSet rs = worker.executeQuery("SELECT FILE_PATH, FILE_CONTENT FROM MWS_CONFIG");
            while (rs.next())
            {
                String filePath = rs.getString(1);
                putConfig(new MwsConfig(filePath, rs.getString(2)));
                logger.debug("Configuration file {} cached.", filePath);
            }
        }
        catch (SQLException | DeadlockException | ServerBusyException e)
        {
            // Any database failure stops initialization instead of leaving a partly filled cache
            // silently.
            throw new InitializationException(e);
        }
    }

    public MwsConfig getConfig(String filePath)
    {
        Objects.requireNonNull(filePath);
        // Returns null when no entry exists for this path.
        ICacheEntry cacheEntry = getEntry(createKey(filePath.hashCode()));
        if (cacheEntry != null)
        {
            logger.debug("Getting cached value for: {}", filePath);
            return (MwsConfig)cacheEntry.getValue();
        }
        return null;
    }

    public void invalidateConfig(String filePath)
    {
        Objects.requireNonNull(filePath);
        this.flush(createKey(filePath.hashCode()));
    }

    public void putConfig(MwsConfig config)
    {
        Objects.requireNonNull(config);

        String filePath = config.getFilePath();
        Objects.requireNonNull(filePath);

        this.put(createKey(filePath.hashCode()), config);
        logger.debug("Configuration file {} cached.", filePath);
    }
    
}
