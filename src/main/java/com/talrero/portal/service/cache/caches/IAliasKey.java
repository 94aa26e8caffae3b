/*
 * Marker key type for the alias cache; it adds nothing to ICacheKey.
 */
package com.talrero.portal.service.cache.caches;

import com.talrero.portal.service.cache.ICacheKey;

public interface IAliasKey extends ICacheKey
{

}
