package com.talrero.portal.bizPolicy.command.jcr;

import com.zallador.mws.osgi.MWSServiceHelper;

import javax.jcr.RepositoryException;

import org.apache.jackrabbit.jcr2spi.config.CacheBehaviour;
import org.apache.jackrabbit.jcr2spi.config.RepositoryConfig;
import org.apache.jackrabbit.spi.RepositoryService;

/**
 * Configuration class for Jackrabbit JCRS
 * It configures the various Repository settings for the Jackrabbit RepositoryFactory to return a means to access a JCRS instance
 *
 */
public class RepositoryConfigImpl implements RepositoryConfig 
{
	/**
	 * Sizes and timeouts are fixed constants; getConfiguration ignores the name and always returns
	 * the caller's default.
	 */
	private static final int DEFAULT_ITEM_CACHE_SIZE = 5000;
	private static final int DEFAULT_POLL_TIMEOUT = 3000;

	@Override
	public CacheBehaviour getCacheBehaviour() 
	{
		// OBSERVATION makes the jcr2spi item cache rely on observation events to keep itself
		// current.
		return CacheBehaviour.OBSERVATION;
	}

	public String getDefaultWorkspaceName() 
	{
		return "mws";
	}

	@Override
	public RepositoryService getRepositoryService() throws RepositoryException 
	{
		// Looks up the same "(name=mws)" RepositoryService that RepositoryInitializer binds to.
		return MWSServiceHelper.lookupOSGIService(RepositoryService.class, "(name=mws)", 0);
	}

	@Override
	public int getItemCacheSize() 
	{
		return DEFAULT_ITEM_CACHE_SIZE;
	}

	@Override
	public int getPollTimeout() 
	{
		return DEFAULT_POLL_TIMEOUT;
	}

	@Override
	public <T> T getConfiguration(String name, T defaultValue) 
	{
		return defaultValue;
	}
}
