/*
 * Loads the SAML identity-provider setup once per process and answers the SAML engine's lookups of
 * service providers by issuer. getInstance runs init, which lists the SAML service-provider
 * container. The entry whose spName is "IDP" builds the identity provider from keystore settings
 * read through WebSSOPropsUtil, and every other entry becomes a SAMLServiceProvider keyed by its
 * samlIssuer. After init, reInitIDPConf rebuilds the identity provider and reInitRelyingParty adds
 * or drops single map entries. Both are synchronized on the instance and do nothing until init has
 * set identityProvider.
 */
package com.talrero.portal.system.sso.saml.idp;

import com.zallador.security.identity.api.KeyProvider;
import com.zallador.security.identity.api.RelyingPartyConfiguration;
import com.zallador.security.identity.api.RelyingPartyConfigurationProvider;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.view.IViewablePolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.sso.ISSODataChangeEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.impl.ThingView;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.impl.BasePagingCookie;
import com.talrero.portal.system.ISAMLSSOConstants;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.webservices.wsclient.PortalArtifactFactory;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSOIDPConfiguration implements RelyingPartyConfigurationProvider {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Stays null until initIDPConfiguration completes, and both reinit methods treat null as "not
     * initialised" and return early.
     */
    private SAMLIdentityProvider identityProvider;

    private static volatile SSOIDPConfiguration ssoIDPConfigurationInstance = null;

    /**
     * Keyed by each registration's samlIssuer value; filled by init and then changed one entry at
     * a time by reInitRelyingParty.
     */
    private Map<String, SAMLServiceProvider> serviceProviderMap;

    /**
     * Guards only the creation in getInstance; the reinit methods lock the instance itself
     * instead.
     */
    private static Object obj = new Object();

    private SSOIDPConfiguration() {
    }

    /**
     * Double-checked locking on obj. The field is volatile and is only set after init has
     * finished loading the maps, so another thread never sees a partly loaded instance.
     */
    public static SSOIDPConfiguration getInstance() throws PortalException{
        if (ssoIDPConfigurationInstance == null) {
            synchronized (obj) {
                if (ssoIDPConfigurationInstance == null) {
                    SSOIDPConfiguration instance = new SSOIDPConfiguration();

                    // If init throws, the instance is not assigned, so a later call retries init.
                    instance.init();
                    ssoIDPConfigurationInstance = instance;
                }
            }
        }
        return ssoIDPConfigurationInstance;
    }

    @SuppressWarnings({ "unchecked" })
    private void init() throws PortalException{
        logger.debug("Intializing SSOIDPConfiguration");
        serviceProviderMap = new HashMap<String, SAMLServiceProvider>(5);

        try {
            IThingID folderID = (IThingID) PortalSystem.getPortalSystem().acquireURI("container.saml.service.provider");
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IMechanics mechanics = mm.getMechanics(folderID);

            // The page runs from 0 to Integer.MAX_VALUE, so every child comes back at once, sorted
            // by name; if two entries share an issuer, the later one in name order overwrites the
            // earlier in the map.
            IPagingCookie oCookie = new BasePagingCookie();
            oCookie.setOrder("name");
            oCookie.setEnd(Integer.MAX_VALUE);
            oCookie.setStart(0);
            IListView<? extends IView> thingViewList = ((IContainerMechanics) mechanics).listChildren(folderID, oCookie,
                    3, new RightSet(new int[] { 0 }));

            for (int i=0; i<thingViewList.size(); i++) {
                ThingView thingView = (ThingView)thingViewList.get(i);
                Map<String, Object> props = thingView.getProperties();
                // The "IDP" entry's samlIssuer is used as the identity provider's URL rather than
                // stored as a service provider.
                if ("IDP".equals(props.get("spName"))) {
                    initIDPConfiguration((String)props.get("samlIssuer"));
                } else {
                    serviceProviderMap.put((String)props.get("samlIssuer"), new SAMLServiceProvider(props));
                }
            }

            // With no "IDP" entry, a null URL makes initIDPConfiguration fall back to the cluster
            // front-end URL.
            if (identityProvider == null) {
                initIDPConfiguration(null);
            }

            // Registered as the last step, so an init that throws never leaves a listener behind.
            SAMLSSODataChangeListener dataChangeListener = new SAMLSSODataChangeListener();
            ISSODataChangeEvent.SynchronousListeners.add(dataChangeListener);

        } catch (PortalException e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    private void initIDPConfiguration(String aUrl) throws PortalException {
        logger.debug("Initializing SAMLIdentityProvider for: " + aUrl);

        try {
            String keyStoreLoc = FileUtil.getRealLocation(WebSSOPropsUtil.getKeyStorePath());
            char[] keystorePwd = WebSSOPropsUtil.getKeyStorePassword();
            String keyStoreType = WebSSOPropsUtil.getKeyStoreType();
            String signAlias = WebSSOPropsUtil.getSigningAlias();
            char[] signAliasPwd = WebSSOPropsUtil.getSigningAliasPwd();

            // If any one of the five settings is empty, all five are replaced together by the
            // bundled PKCS12 defaults, so a partial configuration is never mixed with defaults.
            if (StringTools.isEmpty(keyStoreLoc) ||
                    StringTools.isEmpty( new String(keystorePwd)) ||
                    StringTools.isEmpty(keyStoreType) ||
                    StringTools.isEmpty(signAlias) ||
                    StringTools.isEmpty(new String(signAliasPwd))) {
                keyStoreLoc = FileUtil.getRealLocation("config:/security/localhost.p12");
                keystorePwd = ISAMLSSOConstants.DEFAULT_KEYSTORE_PASSWORD;
                keyStoreType = "PKCS12";
                signAlias = "localhost";
                signAliasPwd = ISAMLSSOConstants.SSO_SIGN_DEFAULT_ALIAS_PWD_VALUE;
            }
            File keyStoreFile = new File(keyStoreLoc);
            KeyProvider keyProvider = new KeyProvider(
                    keyStoreFile.toURI().toURL(),
                    keystorePwd,
                    keyStoreType,
                    signAlias,
                    signAliasPwd
                    );

            // The secure front-end URL is preferred; the plain one is used when the secure URL is
            // null or its text is empty.
            if (aUrl == null) {
                IClusterProvider clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);
                URL frontEndURL = clusterProvider.getFrontEndSecureUrl();
                if (frontEndURL == null || StringTools.isEmpty(frontEndURL.toString())) {
                    frontEndURL = clusterProvider.getFrontEndUrl();
                }
                aUrl = frontEndURL.toString();
            }
            logger.debug(String.format("Initializing SAMLIdentityProvider with values: url=%s,keyStoreLoc=%s", aUrl, keyStoreLoc));
            // 5 * 60 * 1000L evaluates to 300000, which is five minutes if read as milliseconds.
            identityProvider = new SAMLIdentityProvider(new URL(aUrl), 5 * 60 * 1000L, keyProvider);
        } catch(IOException ioe) {
            logger.error(ioe.getMessage(), ioe);
            // MalformedURLException from the URL conversions is also an IOException, so a bad URL
            // surfaces here as a PortalException.
            throw new PortalException(ioe);
        }
    }

    /**
     * <p>
     * Called by the SAML engine to find a configuration for a given relying party URI (SP Issuer).
     * </p>
     *
     * @param aRelyingPartyURI the relying party URI assigned to an SP that wishes to obtain a SAML
     *        token from the IdP
     * @return configuration whose service provider issuer register matches the value
     *         specified by the parameter, or {@code null} if the IdP does not have a matching
     *         service provider.
     */
    public RelyingPartyConfiguration getConfiguration(String aRelyingPartyURI) {
        // Returns null for an issuer with no registration; the map is read without taking the
        // instance lock.
        return serviceProviderMap.get(aRelyingPartyURI);
    }

    public synchronized void reInitIDPConf(String frontEndSecureUrl) throws PortalException {
        // Before init has completed there is nothing to rebuild, so the call is ignored.
        if (identityProvider == null) {
            return;
        }

        // A null argument takes the same front-end URL fallback as init; the token service is
        // reinitialised only after the new provider is built.
        initIDPConfiguration(frontEndSecureUrl);

        PortalArtifactFactory.reInitSecurityTokenService();
    }

    @SuppressWarnings({ "unchecked" })
    protected synchronized void reInitRelyingParty(String oldIssuer, IThingID spRegistrationID, String type) throws PortalException {
        logger.info(String.format("Reinitializing RelyingParty oldIssuer=%s, spRegistrationID=%s, type=%s", oldIssuer, spRegistrationID, type));
        if (identityProvider == null || serviceProviderMap == null) {
            return;
        }

        // "create" loads the registration under an admin context and stores it under its current
        // samlIssuer.
        if(type.equals("create")) {
            IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
            IViewablePolicy vp =  (IViewablePolicy) bpm.getBizPolicy(spRegistrationID);
            IView spRegistrationView = vp.view(ContextFactory.acquireAdminContext(), spRegistrationID);
            Map<String, Object> props = spRegistrationView.getProperties();
            serviceProviderMap.put((String)props.get("samlIssuer"), new SAMLServiceProvider(props));
        } else if(type.equals("update")) {
            // The issuer may have changed, so the entry under the old key is removed before the
            // reloaded one is stored under the new key.
            if (oldIssuer != null) {
                serviceProviderMap.remove(oldIssuer);
            }

            IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
            IViewablePolicy vp =  (IViewablePolicy) bpm.getBizPolicy(spRegistrationID);
            IView spRegistrationView = vp.view(ContextFactory.acquireAdminContext(), spRegistrationID);
            Map<String, Object> props = spRegistrationView.getProperties();
            serviceProviderMap.put((String)props.get("samlIssuer"), new SAMLServiceProvider(props));
        } else {
            // Any type other than "create" or "update" only removes the old issuer's entry.
            if (oldIssuer != null) {
                serviceProviderMap.remove(oldIssuer);
            }
        }
    }

    public SAMLIdentityProvider getSAMLIdentityProvider() {
        return identityProvider;
    }
    /**
     * Hands out the map field itself, so callers see later changes made by reInitRelyingParty.
     */
    public Map<String,SAMLServiceProvider> getSAMLServiceProviderMap() {
        return serviceProviderMap;
    }
    public SAMLServiceProvider getSAMLServiceProvider(String issuer) {
        return serviceProviderMap.get(issuer);
    }
}
