package com.talrero.portal.bizPolicy.biz.dir.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.IBizPolicyResolver;
import com.talrero.portal.bizPolicy.biz.meta.impl.MetaResolver;
import com.talrero.portal.mech.resolver.IDirResolver;
import com.talrero.portal.mech.resolver.impl.DirResolver;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;

/**
 * The resolver for directory biz policies
 */
@Component(service = IBizPolicyResolver.class, property = {
        "name:String=directory",
        "category:String=resolvers"
    }, immediate = true)
public class DirBizPolicyResolver extends MetaResolver implements IDirConstants {
    // Logger under the directory and bizPolicy categories, shared by activation and deactivation
    // messages.
    private Logger logger = LoggingUtils.getLogger(getClass(), new String[] { "directory", "bizPolicy" });

    /**
     * the directory resolver
     */
    protected IDirResolver m_dirResolver = new DirResolver();
    
    public DirBizPolicyResolver() {
    }

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        if (this.logger.isInfoEnabled()) {
            logger.info("Activating service");
        }

        // The config is wrapped with no extra data so the inherited init can read this component's
        // OSGi properties.
        OsgiServiceComponentData data = new OsgiServiceComponentData(config, null, this);
        // Initialization reads the "services" section; a failure here surfaces as an
        // InitializationException and the component does not activate.
        init(data, "services");
    }

    @Override
    @Deactivate
    protected void deactivate() {
        if (this.logger.isInfoEnabled()) {
            logger.info("Deactivating service");
        }
        // Releases what init acquired; runs after the logging so the message appears even if
        // shutdown fails.
        shutdown();
    }

    /**
     * Obtains a biz policy instance for a given biz policy id
     * @param id the id of the biz policy
     * @param currentBizPolicies compiled policies
     * @return the resolved biz policy or thrown exception
     * @throws BizException resolution exception
     */
    @Override
    public IBizPolicy getBizPolicy(IURI id, Map<String, ? extends IComponent> currentBizPolicies) throws BizException {
        try {
            // Ask the directory resolver first; a null result means the id is not a directory
            // policy, not that resolution failed.
            IBizPolicy bizPolicy = (IBizPolicy) m_dirResolver.resolve(id, null, currentBizPolicies);
            // Only a null result falls through to the base resolver, so a directory match always
            // wins over any meta resolution of the same id.
            if (bizPolicy == null) {
                // perhaps this biz policy can be resolved by a base resolver
                bizPolicy = super.getBizPolicy(id, currentBizPolicies);
            }
            return bizPolicy;
        } catch (PortalException e) {
            // Any PortalException from either resolver is rewrapped as a BizException tagged
            // "directorysystem", so callers see one exception type whichever resolver failed.
            throw new BizException(e, "directorysystem");
        }
    }
}
