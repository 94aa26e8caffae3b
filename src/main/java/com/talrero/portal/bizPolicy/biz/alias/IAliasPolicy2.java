package com.talrero.portal.bizPolicy.biz.alias;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.system.IURI;

/**
 * Typed alias policy with String names and IURI targets. It does not extend IAliasPolicy, so an
 * implementation of one does not satisfy the other. listAliases gives the reverse lookup, from a
 * target to its names.
 */
public interface IAliasPolicy2 extends IBizPolicy
{

    /**
     * Add an alias for a specific target
     * @param ctx
     * @param aliasName
     * @param target
     * @param overwriteAlias
     */
    void createAlias(IContext ctx, String aliasName, IURI target, boolean overwriteAlias) throws BizException;

    /**
     * Use the alias to lookup a thingID and owner
     * @param ctx
     * @param aliasName
     * @return
     */
    IAliasValue lookupAlias(IContext ctx, String aliasName) throws BizException;

    /**
     * List all aliases for a specific thingID.  
     * @param ctx
     * @return
     */
    String[] listAliases(IContext ctx, IURI uri) throws BizException;

    /**
     * Removes the specified alias
     * @param ctx
     * @param aliasName
     */
    void removeAlias(IContext ctx, String aliasName) throws BizException;

}
