package com.talrero.portal.service.dir.spi;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.ISecurityService;
import com.talrero.portal.service.meta2.thing.IThingID;

import org.w3c.dom.Element;

/**
 * Interface for SAML-specific methods 
 */
public interface ISamlSecurityService extends ISecurityService {

    /**
     * Validate a SAML assertion.
     * @param assertionElem The dom for assertion to validate
     * @param consumerUri The consumer Uri to be validated with Recipient parameter in SAML assertion.
     */

    public Element validateSamlAssertion(Element assertionElem, String consumerUri) throws PortalException;

    /**
     * A SAML artifact that stands for an assertion about the given user.
     */
    public String generateSecurityArtifact(IThingID userID) throws PortalException;
}
