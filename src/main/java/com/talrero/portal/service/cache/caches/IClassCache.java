/*
 * Extends the DB cache contract for cached classes, keyed by class name, class loader name and
 * flags. Entries can be invalidated by class or by class loader, each call returning an int. The
 * cached class and loader names can be listed.
 */
package com.talrero.portal.service.cache.caches;

import com.talrero.portal.service.cache.CacheException;
import com.talrero.portal.service.cache.ICacheKey;

public interface IClassCache extends IDBCache
{
	public ICacheKey createKey(String class_name, String classloader_name, int key_name_flags);
	
	public int invalidateByClass(String class_name) throws CacheException;
	
	public int invalidateByClassLoader(String class_name) throws CacheException;
	
	public String[] getClassNames(String classloader_name) throws CacheException;
	
	public String[] getClassLoaderNames() throws CacheException;
}
