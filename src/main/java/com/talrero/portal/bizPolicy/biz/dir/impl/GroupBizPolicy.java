/*
 * Registers an OSGi component for groups under IGroupBizPolicy and IBizPolicy. All behaviour comes
 * from PrincipalBizPolicy; the overrides exist only to carry the lifecycle annotations on this
 * class.
 */
package com.talrero.portal.bizPolicy.biz.dir.impl;

import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IGroupBizPolicy;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = {
        IGroupBizPolicy.class,
        IBizPolicy.class
    }, property = {
        "name:String=group",
        "category:String=dir"
    }, immediate = true)
public class GroupBizPolicy extends PrincipalBizPolicy implements IGroupBizPolicy {

    /**
     * Constructor
     */
    public GroupBizPolicy() {
        super();
    }

    /**
     * Method activate: 
     * @param config
     * @throws InitializationException
     */
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        // Delegates unchanged, so initialization is identical to the parent's.
        super.activate(config);
    }

    /**
     * Method deactivate: 
     */
    @Override
    @Deactivate
    protected void deactivate() {
        // Delegates unchanged to the parent's shutdown path.
        super.deactivate();
    }
}
