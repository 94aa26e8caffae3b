package com.talrero.portal.bizPolicy.biz.alias;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.service.cache.caches.IAliasValue;

/**
 * Untyped alias policy: names and targets are passed as Object, and createAlias also records an
 * owner string. IAliasPolicy2 offers the same operations with String names and IURI targets.
 */
public interface IAliasPolicy extends IBizPolicy
{
    /**
     * searches for a thingID that maches the aliasName
     * @param ctx
     * @param aliasName the name of the alias
     * @return
     * @throws BizException
     */
    IAliasValue lookupAlias(IContext ctx, Object aliasName) throws BizException;

    /**
     * Add an alias for a specific thingID
     * @param ctx
     * @param aliasName
     * @param aliasTarget
     * @param owner
     * @param overwriteAlias
     * @throws BizException
     */
    void createAlias(IContext ctx, Object aliasName, Object aliasTarget, String owner, boolean overwriteAlias) throws BizException;

    /**
     * remove supplied aliases
     * @param ctx
     * @param aliasName
     * @throws BizException
     */
    void removeAlias(IContext ctx, Object aliasName) throws BizException;
}
