/*
 * Keeps the six properties of a service provider registration in the DBO storage of the default
 * meta context and loads and saves them together as one set, ALL_PROPS. Each plain getter loads
 * the set once through loadBasicAttrs, cached under m_hasXInfo until invalidate or loadAll, and
 * returns its field. Each plain setter loads, changes one field, writes all six columns back and
 * refreshes the thing. The Value accessors touch only the field, so several fields can be changed
 * before a single saveExtendedInfo.
 */
package com.talrero.portal.portlet.wm_xt_sp_registration;

import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Form;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

/**
 * The registration of a SAML service provider (a partner of the portal's SAML identity provider),
 * a child of the container "container.saml.service.provider". SSOIDPConfiguration reads its
 * properties: spName ("IDP" names the identity provider's own entry, whose samlIssuer is the IdP's
 * URL), samlIssuer (the issuer of the partner's requests), consumerEndpoint (its assertion consumer
 * URL), signingCertificate (the database id of a wm_xt_x509_cert thing, 0 for none), attributes
 * (the attribute map XML, &lt;Attribute name=".." custom=".." format=".."&gt;source&lt;/Attribute&gt;
 * elements) and relayState.
 */
public class Sp_registrationThing extends Form
{
    /**
     * True once the six fields reflect storage; being transient, it is false again after
     * deserialisation.
     */
    private transient boolean m_hasXInfo = false;

    public static final String DBO_NAME = "wm_xt_sp_registration";

    public static final String PROPERTY_SPNAME = "spName";
    protected String m_spName = "";
    public static final String PROPERTY_SAMLISSUER = "samlIssuer";
    protected String m_samlIssuer = "";
    public static final String PROPERTY_CONSUMERENDPOINT = "consumerEndpoint";
    protected String m_consumerEndpoint = "";
    public static final String PROPERTY_SIGNINGCERTIFICATE = "signingCertificate";
    /**
     * The only int property; the other five are text.
     */
    protected int m_signingCertificate = 0;
    public static final String PROPERTY_ATTRIBUTES = "attributes";
    protected String m_attributes = "";
    public static final String PROPERTY_RELAYSTATE = "relayState";
    protected String m_relayState = "";

    /**
     * Every save writes all of these columns, and setProperties takes exactly these, so a new
     * property must be added here to be stored or set from a map.
     */
    private static final String[] ALL_PROPS = {
        PROPERTY_SPNAME,
        PROPERTY_SAMLISSUER,
        PROPERTY_CONSUMERENDPOINT,
        PROPERTY_SIGNINGCERTIFICATE,
        PROPERTY_ATTRIBUTES,
        PROPERTY_RELAYSTATE
    };

    public Sp_registrationThing() {
    }

    public Sp_registrationThing(IThingID id) {
        super(id);
    }

    public void setSpName(String value) throws MetaException {
        // Loading first matters: saveBasicAttrs writes all six columns, so without it the other
        // five could be written back with their initial empty values or 0.
        loadBasicAttrs();
        setSpNameValue(value);
        saveBasicAttrs();
    }

    public void setSpNameValue(String value) {
        m_spName = value;
    }

    public String getSpName() throws MetaException {
        loadBasicAttrs();
        return m_spName;
    }

    public String getSpNameValue() {
        return m_spName;
    }

    public void setSamlIssuer(String value) throws MetaException {
        loadBasicAttrs();
        setSamlIssuerValue(value);
        saveBasicAttrs();
    }

    public void setSamlIssuerValue(String value) {
        m_samlIssuer = value;
    }

    public String getSamlIssuer() throws MetaException {
        loadBasicAttrs();
        return m_samlIssuer;
    }

    public String getSamlIssuerValue() {
        return m_samlIssuer;
    }

    public void setConsumerEndpoint(String value) throws MetaException {
        loadBasicAttrs();
        setConsumerEndpointValue(value);
        saveBasicAttrs();
    }

    public void setConsumerEndpointValue(String value) {
        m_consumerEndpoint = value;
    }

    public String getConsumerEndpoint() throws MetaException {
        loadBasicAttrs();
        return m_consumerEndpoint;
    }

    public String getConsumerEndpointValue() {
        return m_consumerEndpoint;
    }

    public void setSigningCertificate(int value) throws MetaException {
        loadBasicAttrs();
        setSigningCertificateValue(value);
        saveBasicAttrs();
    }

    public void setSigningCertificateValue(int value) {
        m_signingCertificate = value;
    }

    public int getSigningCertificate() throws MetaException {
        loadBasicAttrs();
        return m_signingCertificate;
    }

    public int getSigningCertificateValue() {
        return m_signingCertificate;
    }

    public void setAttributes(String value) throws MetaException {
        loadBasicAttrs();
        setAttributesValue(value);
        saveBasicAttrs();
    }

    public void setAttributesValue(String value) {
        m_attributes = value;
    }

    public String getAttributes() throws MetaException {
        loadBasicAttrs();
        return m_attributes;
    }

    public String getAttributesValue() {
        return m_attributes;
    }

    public void setRelayState(String value) throws MetaException {
        loadBasicAttrs();
        setRelayStateValue(value);
        saveBasicAttrs();
    }

    public void setRelayStateValue(String value) {
        m_relayState = value;
    }

    public String getRelayState() throws MetaException {
        loadBasicAttrs();
        return m_relayState;
    }

    public String getRelayStateValue() {
        return m_relayState;
    }

    /**
     * Applies the base class's properties first, then passes its DifferenceMap on to the overload
     * with ALL_PROPS and returns the result.
     */
    public DifferenceMap setProperties(Map<String,? extends Object> map) throws MetaException {
        DifferenceMap dmap = super.setProperties(map);
        return setProperties(map, ALL_PROPS, dmap);
    }

    protected void loadBasicAttrs() throws MetaException {
        // A cached set is kept unless loadAll forces a reload.
        if (m_hasXInfo && !loadAll) return;
        // A thing without a stored row keeps the field initialisers.
        getDBOStorageService().loadExtendedInfo(this, ALL_PROPS);
        // Set whether or not a row was found, so a missing row is not read again until invalidate.
        m_hasXInfo = true;
    }

    /**
     * Leaves m_hasXInfo as it is, since the fields already hold what was written.
     */
    protected void saveBasicAttrs() throws MetaException {
        try {
            getDBOStorageService().saveExtendedInfo(this, ALL_PROPS);
        } finally {
            // Refreshes the thing even when the write throws.
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }

    protected void invalidate() {
        super.invalidate();
        // The next getter or setter reads storage again.
        m_hasXInfo = false;
    }

    public void loadExtendedInfo() throws MetaException {
        super.loadExtendedInfo();
        // Runs after the base class's load, under the cache rules of loadBasicAttrs.
        loadBasicAttrs();
    }

    public void saveExtendedInfo() throws MetaException {
        super.saveExtendedInfo();
        saveBasicAttrs();
    }

    /**
     * Takes the storage of the default meta context, not of mc, the context through which
     * saveBasicAttrs refreshes the thing.
     */
    protected static IDBOStorageService getDBOStorageService() {
        IMetaManager mm = (IMetaManager) PortalSystem.getMetaProvider();
        IMetaContext metaContext = mm.getDefaultContext();
        return metaContext.getDBOStorageService();
    }
}
