/*
 * Holds one relying party's signing and encryption certificates, signature algorithm, assertion
 * consumer URL, attribute XML and relay state. Its values come from constructor arguments, from
 * setters, or from a property map in which a stored certificate record is decoded into an X.509
 * certificate. getAttributeMap parses the attribute XML and turns each Attribute element into
 * values for the current user: literal text, role names, the user name, or a directory property.
 * The two role helpers share getRoleList, which finds the user's directory and asks it for role
 * membership.
 */
package com.talrero.portal.system.sso.saml.idp;

import com.zallador.security.identity.api.RelyingPartyConfiguration;
import com.talrero.caf.faces.render.util.Base64;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.dir.IDirConfig;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.view.impl.ThingView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Relying-party settings, built either from values given directly or from a property map.
 */
public class SAMLServiceProvider implements RelyingPartyConfiguration {

    /** Logger */
    private Logger  logger  = LoggerFactory.getLogger( this.getClass() );
    /**
     * Null until set; the map constructor sets it only when "signingCertificate" is nonzero.
     */
    private X509Certificate[]   signingCerts;
    /**
     * The map constructor never sets this, so it stays null there unless setEncryptCerts is
     * called.
     */
    private X509Certificate[]   encryptCerts;
    private String signaturAlgorithm;
    private URL acsURL;
	/**
	 * XML text whose Attribute elements getAttributeMap reads; it is set only by the map
	 * constructor, from "attributes", or by setConcatenatedAttrStr.
	 */
	private String attrXml;
	private String relayState;

    /**
     * Leaves every field null; callers fill them through the setters.
     */
    public SAMLServiceProvider() {
	}    

	/**
	 * @param signingCerts
	 * @param encryptCerts
	 * @param signaturAlgorithm
	 * @param acsURL
	 * 
	 */
	public SAMLServiceProvider(X509Certificate[] signingCerts, X509Certificate[] encryptCerts, String signaturAlgorithm, URL acsURL, Map<String,String> attributeMap) {
		// attrXml and relayState stay null with this constructor.
		this.signingCerts = signingCerts;
		this.encryptCerts = encryptCerts;
		this.signaturAlgorithm = signaturAlgorithm;
		this.acsURL = acsURL;
	}

	/**
	 * Expects "signingCertificate" as an Integer, where 0 means no signing certificate; a null
	 * value throws NullPointerException when it is unboxed.
	 */
	public SAMLServiceProvider(Map<String, ?> props) throws PortalException{
		// Certificate, portal and URL failures are logged and rethrown wrapped in a
		// PortalException; a ClassCastException from a wrongly typed property escapes unwrapped.
		try{
			// The meta context converts the stored certificate ID into the current thing-ID format
			// before the record is loaded.
			IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		    IMetaContext mc = mm.getDefaultContext();
		 
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			
			// signing certificate related setup
			int signCertDBID = (Integer) props.get("signingCertificate");
			if(signCertDBID != 0){
				ThingView thingView = new ThingView(mc.getThingIDService().convertToCurrentFormat(signCertDBID));
				// The "encoded" property holds Base64 text, which is decoded before it is parsed
				// as X.509.
				byte[] certBytes = thingView.getProperty("encoded").toString().getBytes();
				
				// Only one signing certificate is ever loaded from the map.
				signingCerts = new X509Certificate[1];
				signingCerts[0] = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(Base64.decode(certBytes)));
			}
			
			// signature algorithm
			signaturAlgorithm  = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
					
			// time to set acs url
			acsURL = new URL((String) props.get("consumerEndpoint"));
			
			//Attribute Map
			attrXml = (String) props.get("attributes");

		    // set Relay State
			relayState = (String) props.get("relayState");
			
		}catch (CertificateException e) {
			logger.error("Unable to create SAMLServiceProvider");
			throw new PortalException(e);
		}catch (PortalException e) {
			logger.error("Unable to create SAMLServiceProvider");
			throw new PortalException(e);
		}catch (MalformedURLException e) {
			logger.error("Unable to create SAMLServiceProvider");
			throw new PortalException(e);
		}
	}
	
	public String getRelayState() {
		return relayState;
	}
	
	public void setRelayState(String relayState) {
		this.relayState = relayState;
	}
	

	/**
	 * @param signingCerts
	 */
	public void setSigningCerts(X509Certificate[] signingCerts) {
		this.signingCerts = signingCerts;
	}

	/**
	 * @return encryptCerts
	 */
	public X509Certificate[] getEncryptCerts() {
		return encryptCerts;
	}

	/**
	 * @param encryptCerts
	 */
	public void setEncryptCerts(X509Certificate[] encryptCerts) {
		this.encryptCerts = encryptCerts;
	}

	/**
	 * @param acsURL
	 */
	public void setAcsURL(URL acsURL) {
		this.acsURL = acsURL;
	}

	public URL getAssertionConsumerServiceURL() {
		return acsURL;
	}

	public String getSignatureAlgorithm() {
		return signaturAlgorithm;
	}
	
	/**
	 * @param signaturAlgorithm
	 */
	public void setSignaturAlgorithm(String signaturAlgorithm) {
		this.signaturAlgorithm = signaturAlgorithm;
	}

	/**
	 * May be null when no signing certificate was configured.
	 */
	public X509Certificate[] getSignatureVerificationCertificates() {
		return signingCerts;
	}

	public String getConcatenatedAttrStr() {
		return attrXml;
	}

	public void setConcatenatedAttrStr(String concatenatedAttrStr) {
		attrXml = concatenatedAttrStr;
	}
	
	@SuppressWarnings("unchecked")
	public HashMap<String, String[]> getAttributeMap(IContext context) throws PortalException{
		try {	
			HashMap<String, String[]> output = new HashMap<String, String[]>();
			
			IDirSystem ds = PortalSystem.getComponentProvider(IDirSystem.class);
			// The principal is found by user ID, and its directory service decides below whether
			// LDAP attribute mapping applies.
			IDirPrincipal principal = (IDirPrincipal)ds.lookup(context.getUserID());
			IDirService dirService = ds.getDirectoryServiceFromThingID(principal.getDirectoryServiceThingID());
			IDirConfig config  = dirService.getDirConfig();
			// The XML is parsed again on every call, so changes made through
			// setConcatenatedAttrStr take effect at once.
			Document masterDoc = XMLUtil.loadDocumentFromXML(attrXml);
			NodeList nodelist = masterDoc.getElementsByTagName("Attribute");
			
			for(int i=0; i<nodelist.getLength(); i++){
				Node node = nodelist.item(i);	
				
				NamedNodeMap attrs = node.getAttributes();
				// getNamedItem returns null for a missing attribute, so an element without "name"
				// or "custom" throws NullPointerException.
				String key = attrs.getNamedItem("name").getNodeValue();
				// Custom attributes send their element text as a literal value.
				if(Boolean.valueOf(attrs.getNamedItem("custom").getNodeValue())){
					// custom attribute: send the configured text as is
					output.put(key, new String[]{node.getTextContent()});

				}else if("roles".equalsIgnoreCase(node.getTextContent())){
					// "format" is read only for roles: "List" gives one array entry per role, for
					// example {"A","B"}, and any other value gives {"A,B"}; an element without
					// "format" throws NullPointerException.
					if("List".equalsIgnoreCase(attrs.getNamedItem("format").getNodeValue())){
						output.put(key, getRolesAsList(context));
					}else{
						output.put(key, getRolesAsString(context));
					}
					
				}else{
					String samlAttribute = node.getTextContent();
					String value;
				// The match is case-insensitive, so "USERNAME" also yields the context user name.
				if(samlAttribute.equalsIgnoreCase("userName")){
					value = context.getUserName();
				}else{
					// For LDAP directories the SAML attribute name is first mapped through the
					// directory's common user attribute map.
					if(dirService.isLdapDirectory()){
					// The property read is the one whose name the common user attribute map gives
					// for the SAML attribute.
					value = (String)principal.getProperty(config.getCommonUserAttributeMap().get(samlAttribute));
				}else{
					value = (String)principal.getProperty(samlAttribute);
				}
				}
				// The value is null when the principal has no such property; a later element with
				// the same name replaces the earlier entry.
				output.put(key, new String[]{value});
				}
				
			}
			
			return output;
		} catch (DOMException e) {
			logger.warn("Error in preparing attribute map", e);
			throw new PortalException(e);
		}
	}
	
	public String[] getRolesAsList(IContext context){	
	    IDirPrincipalList roleList = getRoleList(context);
	    // Array is sized up front; if lookup failed it is empty, not null.
	    String[] roleArray = new String[roleList == null ? 0 : roleList.size()];
		// If iteration fails partway, the slots not yet filled stay null in the returned array.
		int i =0;
	    try{
	    if(roleList != null){
	      Iterator itr = roleList.iterator();
	      while(itr.hasNext()){
	        roleArray[i++] = ((IDirPrincipal)itr.next()).getName();
	      }
	    }
	    }catch(Exception e){
	      logger.warn(e.getMessage(), e);
	    }
	    return roleArray;
	}
	
 	  public String[] getRolesAsString(IContext context) {
 	    // Every name is followed by a comma, so the last comma is trimmed off below.
 	    StringBuffer concatenatedRoles = new StringBuffer();

 	    IDirPrincipalList roleList = getRoleList(context);
 	    try{
 	      if(roleList != null){
 	        Iterator itr = roleList.iterator();
 	        while(itr.hasNext()){
 	          concatenatedRoles.append(((IDirPrincipal)itr.next()).getName()).append(",");
 	        }
 	        
 	      }
 	    }catch(Exception e){
 	      logger.warn(e.getMessage(), e);
 	    }
 	    // Builds a single string, e.g. roles A and B give "A,B"; no roles give {""}.
 	    if (concatenatedRoles.length() > 0) {
 	    	//remove the trailing comma
 	    	return  new String[] {concatenatedRoles.substring(0, concatenatedRoles.length() - 1)};
 	    }
 	    else 
 	    	return new String[] {concatenatedRoles.toString()};
 	  }
 	  
 	  /**
 	   * Returns null when the user is not found or the lookup throws; callers must handle null.
 	   */
 	  private static IDirPrincipalList getRoleList(IContext context) {
 	    // Unlike getAttributeMap, the principal here is found by the user's directory URI, not the
 	    // user ID.
 	    IDirPrincipalList roleList = null;
 	    try{
 	       IDirSystem ds = PortalSystem.getComponentProvider(IDirSystem.class);
 	       IURI principalURI = context.getUserDirectoryURI();
 	       IDirPrincipal p = (IDirPrincipal)ds.lookup(principalURI);
 	       if( p != null ){
 	           IDirService service = ds.getDirectoryServiceFromThingID(p.getDirectoryServiceThingID());
 	           // Membership is asked from the directory's principal provider for the same URI that
 	           // found the user.
 	           roleList = service.getDirPrincipalProvider().getRoleMembership(principalURI);
 	       }
 	    }catch(Exception e){
 	       // The method is static and cannot reach the instance logger, so it gets its own.
 	       Logger logger = LoggerFactory.getLogger(SAMLServiceProvider.class);
 	       logger.warn(e.getMessage(), e);
 	    }
 	    return roleList;
 	  }
}
