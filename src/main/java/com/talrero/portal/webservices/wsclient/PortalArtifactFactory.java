/*
 * Issues, parses and validates SAML assertions and artifacts for the portal, and runs the SAML
 * WebSSO exchange with an external identity provider. Assertion calls go through two OSGi service
 * trackers. They are opened at activation and filtered on samlVersion 1.1 or 2.0, and they locate
 * token services that issue and parse assertions for a user resolved to a directory UID.
 * initWebSSO must run before validateSAMLResponse or sendSsoRequest: it writes SP metadata, caches
 * IdP metadata in the config directory and builds the shared SSO context. A lazily built token
 * service parses AuthnRequests and produces SAML responses. All of this state is static, so every
 * instance shares it.
 */
package com.talrero.portal.webservices.wsclient;

import com.zallador.security.identity.InternalSecurityTokenService;
import com.zallador.security.identity.SagSecurityToken;
import com.zallador.security.identity.api.SecurityTokenService;
import com.zallador.security.identity.api.SecurityTokenServiceException;
import com.zallador.security.identity.api.SecurityTokenServiceFactory;
import com.zallador.security.jaas.principals.SagGeneralSecurityException;
import com.zallador.security.saml2.SamlSsoConfigException;
import com.zallador.security.saml2.SamlSsoException;
import com.zallador.security.saml2.metadata.MetadataGenerator;
import com.zallador.security.saml2.websso.WebSsoConfigContext;
import com.zallador.security.saml2.websso.WebSsoConfigContextFactory;
import com.zallador.security.saml2.websso.WebSsoCredentialDto;
import com.zallador.security.saml2.websso.WebSsoOptionsDto;
import com.zallador.security.saml2.websso.WebSsoProfile;
import com.zallador.security.saml2.websso.WebSsoProfileConsumer;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.render.util.Base64;
import com.talrero.caf.wsclient.saml.IArtifactFactory;
import com.talrero.core.xml.XmlFile;
import com.talrero.core.xml.XmlUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.resources.Webservices;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.spi.ISamlSecurityService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.sso.saml.idp.SSOIDPConfiguration;
import com.talrero.portal.system.sso.saml.idp.WebSSOPropsUtil;
import com.talrero.rtl.util.FileUtil;
import com.talrero.sc.directory.DirectorySystemFactory;
import com.talrero.sc.directory.IDirectoryPrincipal;
import com.talrero.sc.directory.IDirectorySession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.schema.XSString;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;

/**
 * The portal implementation for SAML artifact factory.
 */

@Component(service = IArtifactFactory.class,
		   property = { "name:String=artifactFactory" },
		   immediate = true)
public class PortalArtifactFactory implements IArtifactFactory {
	private static Logger logger = LoggerFactory.getLogger(PortalArtifactFactory.class);
	// Wait limit in milliseconds, read once when the class loads; an unset property gives 60000,
	// one minute. A non-numeric value makes Long.valueOf throw, so the class fails to initialize.
	private static final long SERVICE_WAIT_TIMEOUT = Long.valueOf(System.getProperty("mws.saml.sin.wait.timeout", "60000"));
	// Null until openServiceTrackers runs and null again after closeServiceTrackers; the assertion
	// and parse methods throw "Service Tracker is not initialized." while it is null.
	private static ServiceTracker<InternalSecurityTokenService, InternalSecurityTokenService> saml1SvcTracker = null;
	private static ServiceTracker<InternalSecurityTokenService, InternalSecurityTokenService> saml2SvcTracker = null;
	// Set by openServiceTrackers before the trackers are built, because both init*ServiceTracker
	// methods create their filters from it.
	private static BundleContext context;

	// Value 1 selects the SAML 1.1 branch of the getAssertion switches, and SAML_VERSION_2_0 (2)
	// selects the SAML 2.0 branch.
	@Deprecated
	public static final int SAML_VERSION_1_1 = 1;
	@Deprecated
	public static final int SAML_VERSION_2_0 = 2;

	/** The SAML 2 assertion namespace. */
	private static final String SAML20_NS = "urn:oasis:names:tc:SAML:2.0:assertion";

	/** The SAML 1 assertion namespace. */
	private static final String SAML1_NS = "urn:oasis:names:tc:SAML:1.0:assertion";

	// Assigned only by initWebSSO, and only after keystore and metadata checks pass; while it is
	// null, SAML 2 protocol responses and outgoing SSO requests are refused with a
	// RuntimeException.
	private static WebSsoConfigContext ssoContext;
	// Both file names are resolved under config:/ by FileUtil.getRealLocation. The metadata
	// methods write them and initWebSSO hands their locations to the SSO context.
	private static final String SP_METADATA_XML = "SPMetadata.xml";
	private static final String IDP_CACHED_METADATA_XML = "IDPMetadata.xml";
	private static final String CONFIG_DIR_LOCATION = "config:/";
	
	/** The SAML  2 protocol namespace. */
	private static final String SAML20_PROTOCOL_NS = "urn:oasis:names:tc:SAML:2.0:protocol";

	// The same index 0 goes into the generated SP metadata and into outgoing request options, so
	// the request names the consumer service the metadata advertises.
	private static final Integer SAML2_POST_BINDING_URI_INDEX = new Integer(0);
	// Lowercased front-end URL, computed on the first getSystemURL call and kept for the rest of
	// the class's life.
	private static String systemURL = null;

	// Built on first use by getSecurityTokenService; reInitSecurityTokenService clears it so a new
	// IdP configuration is read.
	private static SecurityTokenService securityTokenService;

	public PortalArtifactFactory() {
		super();
	}

	// Declarative-services activation; only the bundle context is used, to open the trackers the
	// assertion methods wait on.
	@Activate
	protected void activate(Map<String, Object> config, BundleContext bundleContext) throws InitializationException {
		if (logger.isInfoEnabled()) logger.info("Activating service");

		openServiceTrackers(bundleContext);
	}

	// After this, assertion calls throw until the trackers are opened again.
	@Deactivate
	protected void deactivate() {
		if (logger.isInfoEnabled()) logger.info("Deactivating service");

		closeServiceTrackers();
	}

	// Stores the context first because the tracker builders read it, then builds and opens both
	// trackers. A filter syntax error is logged, not thrown, so activation still completes.
	public static void openServiceTrackers(BundleContext ctx){
		context = ctx;
		try {
			initSAML1ServiceTracker();
			initSAML2ServiceTracker();
			if(saml1SvcTracker!=null){
				saml1SvcTracker.open();
			}
			if(saml2SvcTracker!=null){
				saml2SvcTracker.open();
			}
		} catch (InvalidSyntaxException e) {
			Logger logger = LoggerFactory.getLogger(PortalArtifactFactory.class);
			logger.error("MWS SAML service failed to start.", e);
		}
	}

	// Closes and then nulls both trackers; a second call finds them null and does nothing.
	public static void closeServiceTrackers() {
		if(saml1SvcTracker != null){
			saml1SvcTracker.close();
		}
		if(saml2SvcTracker != null){
			saml2SvcTracker.close();
		}
		saml1SvcTracker = null; 
		saml2SvcTracker = null; 
	}

	// Returns early, leaving ssoContext untouched, unless keystore path, keystore password and IdP
	// metadata URL are all set. SP metadata must be written and IdP metadata downloaded first,
	// because the config built next points the SSO context at those two files.
	public static void initWebSSO(){
		// The password is turned into a String only for this emptiness test.
		if(StringTools.isEmpty(WebSSOPropsUtil.getKeyStorePath()) || 
				StringTools.isEmpty(new String(WebSSOPropsUtil.getKeyStorePassword())) || 
				StringTools.isEmpty(WebSSOPropsUtil.getIDPMetadatURL())) {
			logger.info("MWS is not configured to use third party IDPs for SSO");
			return;
		}
		if(!generateSPMetadata()){
			logger.warn("Error while generating ServiceProvider metadata for MWS");
			return;
		}
		if(!readIDPMetadata()) {
			logger.warn("Error while generating IdentityProvider metadata");
			return;
		}
		// Keys in this map are read by WebSsoConfigContextFactory; the keystore settings match
		// those generateSPMetadata uses, so the context signs with the keys the metadata
		// publishes.
		final Map<String, Object> config = new HashMap<String, Object>();

		try {
			config.put("websso.idp.metadata.location", FileUtil.getRealLocation(CONFIG_DIR_LOCATION + IDP_CACHED_METADATA_XML));
			config.put("websso.sp.metadata.location", FileUtil.getRealLocation(CONFIG_DIR_LOCATION + SP_METADATA_XML));
			config.put("websso.keystore.location", FileUtil.getRealLocation(WebSSOPropsUtil.getKeyStorePath()));
			config.put("websso.keystore.type", getKeyStoreType());
		} catch (IOException e) {
			logger.warn("error during websso initialization", e);
		}
		// Same value as the entity ID in the generated SP metadata, so the hosted SP name matches
		// what the IdP was given.
		config.put("websso.sp.hosted.name", getSystemURL());
		config.put("websso.keystore.password", WebSSOPropsUtil.getKeyStorePassword());

		// Either one default alias is used, or separate signing and encryption aliases, each with
		// its own password stored under "websso.keystore.credentials." plus the alias; an alias
		// "sign" gives key "websso.keystore.credentials.sign".
		String defaultKeyAlias = WebSSOPropsUtil.getSSODefaultAlias();
		if(StringTools.isEmpty(defaultKeyAlias)) {
			String signKeyAlias = WebSSOPropsUtil.getSigningAlias();
			String encryptKeyAlias = WebSSOPropsUtil.getEncryptAlias();

			config.put("websso.keystore.signing.key.alias", signKeyAlias);
			config.put("websso.keystore.encryption.key.alias", encryptKeyAlias);
			config.put("websso.keystore.credentials." + signKeyAlias, WebSSOPropsUtil.getSigningAliasPwd());
			config.put("websso.keystore.credentials." + encryptKeyAlias, WebSSOPropsUtil.getEncryptAliasPwd());
		} else {
			config.put("websso.keystore.default.alias", defaultKeyAlias);
		}


		// "/" matches the consumer and logout paths set on the metadata generator.
		config.put("websso.profile.consumer.url", "/");
		ssoContext = WebSsoConfigContextFactory.createWebSsoConfigContext(config);

		// An init failure is only logged; ssoContext has already been assigned and keeps the
		// context that failed to initialize.
		try {
			ssoContext.init();
			logger.info("SSO context initialized");
		} catch (SamlSsoConfigException e) {
			logger.warn("error in initializing sso context", e);
		}

	}

	// Downloads the IdP metadata from the configured URL and overwrites the cached file. True
	// means the copy finished; any exception is logged with the URL and gives false, which stops
	// initWebSSO.
	private static boolean readIDPMetadata() {
		URL idpMetadatURL=null;
		try {
			idpMetadatURL = new URL(WebSSOPropsUtil.getIDPMetadatURL());
			String idpMetadataPath=FileUtil.getRealLocation(CONFIG_DIR_LOCATION) + "/" + IDP_CACHED_METADATA_XML;
			if(!new File(idpMetadataPath).exists()){
				new File(idpMetadataPath).createNewFile();
			}
			FileOutputStream outputStream = new FileOutputStream(idpMetadataPath);
			// Copies the whole response body from the URL into the cached file.
			IOUtils.copy(idpMetadatURL.openStream(), outputStream);
			logger.info("IDP metadata generated");
			return true;
		} catch (MalformedURLException e) {
			logger.warn("error in reading IDP Metadata from url:" +idpMetadatURL, e);
		} catch (IOException e) {
			logger.warn("error in reading IDP Metadata from url:" +idpMetadatURL, e);
		} catch (Exception e) {
			logger.warn("error in reading IDP Metadata from url:" +idpMetadatURL, e);
		}
		return false;
	}

	/**
	 * Generates the service provider metadata file for MWS.
	 */
	private static boolean generateSPMetadata() {
		// Keystore settings for the generator, built with the same default-alias or
		// signing/encryption-alias rule as initWebSSO.
		final Map<String, Object> configuration = new HashMap<String, Object>();

		try {
			configuration.put("websso.keystore.location", FileUtil.getRealLocation(WebSSOPropsUtil.getKeyStorePath()));
		} catch (IOException e1) {
			// The keystore location is left out of the map and generation still goes on.
			logger.warn("error in creating SPMetadata");
		}
		configuration.put("websso.keystore.password", WebSSOPropsUtil.getKeyStorePassword());

		String defaultKeyAlias = WebSSOPropsUtil.getSSODefaultAlias();
		if(StringTools.isEmpty(defaultKeyAlias)) {
			String signKeyAlias = WebSSOPropsUtil.getSigningAlias();
			String encryptKeyAlias = WebSSOPropsUtil.getEncryptAlias();

			configuration.put("websso.keystore.signing.key.alias", signKeyAlias);
			configuration.put("websso.keystore.encryption.key.alias", encryptKeyAlias);
			configuration.put("websso.keystore.credentials." + signKeyAlias, WebSSOPropsUtil.getSigningAliasPwd());
			configuration.put("websso.keystore.credentials." + encryptKeyAlias, WebSSOPropsUtil.getEncryptAliasPwd());
		} else {
			configuration.put("websso.keystore.default.alias", defaultKeyAlias);
		}

		configuration.put("websso.keystore.type", getKeyStoreType());
		try {
			// The entity ID and base URL are both the system URL. Assertions must be signed, POST
			// is the only SSO binding, and the consumer index is 0.
			final MetadataGenerator generator = new MetadataGenerator(configuration);
			generator.setEntityId(getSystemURL());
			generator.setEntityBaseURL(getSystemURL());
			generator.setWantAssertionSigned(true);
			generator.setSamlWebSsoConsumerServicePath("/");
			generator.setSamlLogoutServicePath("/");
			generator.setBindingsSso(Arrays.asList(new String[]{"POST"}));
			generator.setAssertionConsumerIndex(SAML2_POST_BINDING_URI_INDEX);
			final EntityDescriptor descriptor = generator.generateMetadata();

			// The descriptor is marshalled into a new empty DOM document so it can be written out
			// as XML.
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder builder = factory.newDocumentBuilder();
			final Document document = builder.newDocument();

			final Marshaller out = Configuration.getMarshallerFactory().getMarshaller(descriptor);
			out.marshall(descriptor, document);
			// Overwrites SPMetadata.xml in the config directory each time initWebSSO runs.
			String spMetadataPath=FileUtil.getRealLocation(CONFIG_DIR_LOCATION) + "/" + SP_METADATA_XML;
			if(!new File(spMetadataPath).exists()){
				new File(spMetadataPath).createNewFile();
			}
			XmlUtils.writeDocToStream(new FileOutputStream(spMetadataPath), document);
			logger.info("MWS SP metadata generated");
			return true;
		} catch (SamlSsoConfigException e) {
			logger.debug(e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			logger.debug(e.getMessage(), e);
		} catch (MarshallingException e) {
			logger.debug(e.getMessage(), e);
		} catch (IOException e) {
			logger.debug(e.getMessage(), e);
		} catch (XmlFile.XmlFileSerializationException e) {
			logger.debug(e.getMessage(), e);
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
		}
		return false;
	}

	// An empty configured type falls back to "JKS".
	private static String getKeyStoreType() {
		String type=WebSSOPropsUtil.getKeyStoreType();
		return StringTools.isEmpty(type) ? "JKS" : type; 
	}

	/**
	 * @return		The SAML artifact.
	 */
	public String getArtifact() {
		// Prefers the context of the current request. Without one, it resolves a user through
		// getUserUID(null), which falls back to the faces remote user, and acquires a context for
		// that UID. The artifact is then generated by the SAML security service for the user's
		// thing ID. PortalExceptions are logged and rethrown as RuntimeException.
		try {
			IContext context=getContext();
			if( context==null){
				// Throws PortalException when no user can be found anywhere; the catch below turns
				// that into a RuntimeException.
				String user=getUserUID(null);
				if(!StringTools.isEmpty(user)){
					context=ContextFactory.acquireContext(user);
				}
			}
			if(context == null){
				throw new PortalException(Webservices.class, "POP.009.0007");
			}
			IThingID thingID = context.getUserID();
			ISamlSecurityService ss = getSecurityService();
			if(ss == null){
				throw new PortalException(Webservices.class, "POP.009.0006");
			}

			return ss.generateSecurityArtifact(thingID);
		} catch (PortalException e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.talrero.caf.wsclient.saml.IArtifactFactory#getAssertion()
	 */
	public String getAssertion() {
		// Defaults: the current user, SAML 2.0 and Base64 encoding.
		return getAssertion(null , SAML_VERSION_2_0);
	}

	/* (non-Javadoc)
	 * @see com.talrero.caf.wsclient.saml.IArtifactFactory#getAssertion(int)
	 */
	public String getAssertion(int samlVersion) {
		return getAssertion(null ,samlVersion);
	}

	/* (non-Javadoc)
	 * @see com.talrero.caf.wsclient.saml.IArtifactFactory#getAssertion(java.lang.String)
	 */
	public String getAssertion(String user) {
		return getAssertion(user , SAML_VERSION_2_0);
	}

	/* (non-Javadoc)
	 * @see com.talrero.caf.wsclient.saml.IArtifactFactory#getAssertion(java.lang.String, int)
	 */
	public String getAssertion(String user, int samlVersion) {
		// These overloads always encode; unknown versions are logged and rejected, for example 3
		// throws "Unsupported SAML version."
		switch (samlVersion) {
		case SAML_VERSION_1_1:
			return getSAML1Assertion(user, true);
		case SAML_VERSION_2_0:
			return getSAML2Assertion(user, true, null, null, null);
		default:
			logger.warn("SAML version passed in: " + samlVersion);
			throw new RuntimeException("Unsupported SAML version.");
		}
	}

	/**
	 * Generate the SAML 1 assertion.
	 * 
	 * @param encode			Base-64 encode the artifact value if true. Otherwise
	 * 							return the artifact value.
	 * @return					The SAML 1 assertion.
	 */
	private static String getSAML1Assertion(String user, boolean encode) {
		// Waits up to SERVICE_WAIT_TIMEOUT for a SAML 1.1 service. If getUserUID returns null
		// because no principal was found, the raw user argument is passed on instead, even when
		// that is null.
		if(saml1SvcTracker == null){
			throw new RuntimeException("Service Tracker is not initialized.");
		}
		String assertion = null;
		InternalSecurityTokenService saml1Service = null;

		try{
			saml1Service = saml1SvcTracker.waitForService(SERVICE_WAIT_TIMEOUT);
			if(saml1Service != null){
				String userName=getUserUID(user);
				// SAML 1 assertions are issued with an empty array in place of groups.
				assertion = saml1Service.issueAssertion(StringTools.isEmpty(userName) ? user : userName, new String[0]);

				if(logger.isDebugEnabled()){
					logger.debug("The generated SAML1 assertion: " + assertion); 
				}
			} else {
				throw new PortalException(Webservices.class, "POP.009.0008");
			}
		} catch(Exception e){
			logger.error("Error during generation of SAML1 assertion.", e); 
			throw new RuntimeException(e);
		}

		// An empty or null assertion is an error; otherwise the raw XML is returned when encode is
		// false, and Base64 text when it is true.
		if(!StringTools.isEmpty(assertion)){
			if (!encode) {
				return assertion;
			}
		}else{
			throw new RuntimeException("SIN bundle returned empty assertion");
		}
		return Base64.encode (assertion); 
	}

	/**
	 * Generate the SAML 2 assertion.
	 * 
	 * @param encode			Base-64 encode the artifact value if true. Otherwise
	 * 							return the artifact value.
	 * @return					The SAML 2 assertion.
	 */
	private static String getSAML2Assertion(String user, boolean encode, String[] groups, Map<String, String> roles, Map<String, String> attributes) {
		if(saml2SvcTracker == null){
			throw new RuntimeException("Service Tracker is not initialized.");
		}
		String assertion = null;
		InternalSecurityTokenService saml2Service = null;

		try{
			// Blocks for up to SERVICE_WAIT_TIMEOUT milliseconds; null means no SAML 2.0 service
			// was registered in time.
			saml2Service = saml2SvcTracker.waitForService(SERVICE_WAIT_TIMEOUT);
			if(saml2Service != null){
				String userName= getUserUID(user);
				// The assertion is issued with no context class loader set
				final ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
				Thread.currentThread().setContextClassLoader(null);
				try {
					// Groups, roles and attributes pass through unchanged; the plain overloads
					// send null for all three.
					assertion = saml2Service.issueAssertion(StringTools.isEmpty(userName) ? user : userName, groups, roles, attributes);
				} finally {
					Thread.currentThread().setContextClassLoader(oldClassLoader);
				}

				if(logger.isDebugEnabled()){
					logger.debug("The generated SAML2 assertion: " + assertion); 
				}
			} else {
				throw new PortalException(Webservices.class, "POP.009.0008");
			}
		} catch(Exception e){
			logger.error("Error during generation of SAML2 assertion.", e); 
			throw new RuntimeException(e);
		}

		// Same empty-check and encode rule as the SAML 1 path.
		if(!StringTools.isEmpty(assertion)){
			if (!encode) {
				return assertion;
			}
		}else{
			throw new RuntimeException("SIN bundle returned empty assertion");
		}
		return Base64.encode (assertion); 
	}

	/* (non-Javadoc)
	 * @see com.talrero.caf.wsclient.saml.IArtifactFactory#getAssertion(java.lang.String, int, boolean)
	 */
	public String getAssertion(String user, int samlVersion, boolean encode) {
		// Like the two-argument form, but the caller chooses whether to Base64-encode.
		switch (samlVersion) {
		case SAML_VERSION_1_1:
			return getSAML1Assertion(user, encode);
		case SAML_VERSION_2_0:
			return getSAML2Assertion(user, encode, null, null, null);
		default:
			logger.warn("SAML version passed in: " + samlVersion);
			throw new RuntimeException("Unsupported SAML version.");
		}
	}

	/* (non-Javadoc)
	 * @see com.talrero.caf.wsclient.saml.IArtifactFactory#getAssertion(String, String[], Map)
	 */
	public String getAssertion(String user, String[] groups, Map<String, String> roles) {
		// Always SAML 2.0 and encoded, with no extra attributes.
		return getSAML2Assertion(user, true, groups, roles, null);
	}

	/* (non-Javadoc)
	 * @see com.talrero.caf.wsclient.saml.IArtifactFactory#getAssertion(String, String[], Map, Map)
	 */
	public String getAssertion(String user, String[] groups, Map<String, String> roles, Map<String, String> attributes) {
		return getSAML2Assertion(user, true, groups, roles, attributes);
	}

	// Resolves the login name: the explicit user first, then the request context's user name, then
	// the faces remote user, and PortalException if all are empty. It looks the name up in the
	// directory, returns null if there is no principal, and otherwise returns the UID attribute
	// or, failing that, the principal name. For example, "user1" with UID "u42" gives "u42", and
	// without a UID it gives the principal's name.
	private static String getUserUID(String user) throws PortalException {
		// A directory session is opened before the user is checked, so this needs a working
		// directory system even for an explicit user.
		IDirectorySession session =DirectorySystemFactory.getDirectorySystem().createSession();
		IDirectoryPrincipal principal=null;
		String userName=null;
		if(StringTools.isEmpty(user)){
			IContext context=getContext();
			if(context!=null){
				userName=context.getUserName();
			}
			if(StringTools.isEmpty(userName)){
				userName=ContextUtils.getFacesContext().getExternalContext().getRemoteUser();
				if(StringTools.isEmpty(userName)){
					logger.warn("Can't find user ["+userName+"]");
					throw new PortalException(Webservices.class, "POP.009.0007");
				}
			}
		}else{
			userName=user;
		}
		principal=session.lookupPrincipalByName(userName, 0);
		if(null==principal)
		{
			logger.warn("Can't find user ["+userName+"]");
			return null;
		}
		Object uid=principal.getAttribute("UID");
		// The attribute is cast to String, so a non-String UID value would throw
		// ClassCastException here.
		if(null == uid || StringTools.isEmpty((String)uid)){
			logger.warn("Can't find UID for user ["+userName+"]. user name instead.");
			uid=principal.getName();
		}
		if(null == uid || StringTools.isEmpty((String)uid)){
			logger.warn("Can't find UID for user ["+userName+"]. user name instead.");
			throw new PortalException(Webservices.class, "POP.009.0007");
		}
		return (String)uid;
	}

	@Override
	public String validateAssertion(String assertion) {
		// Returns the user name from the parsed token. A null token, which parseAssertion gives
		// for unrecognized XML, or a missing principal becomes "Invalid assertion". That error and
		// every other failure are wrapped once more by the catch below.
		if(StringTools.isEmpty(assertion)) {
			throw new RuntimeException("Empty assertion passed in for validation."); 
		}

		if(logger.isDebugEnabled()){
			logger.debug("Validating assertion: " +  assertion);
		}

		String parsedUserId = null;
		try {
			SagSecurityToken parsedToken = parseAssertion(assertion);
			if(logger.isDebugEnabled()){
				logger.debug("Security token parsed from the assertion: " + parsedToken);
			}
			if(parsedToken == null || (parsedToken.getSagUserPrincipal() == null)){
				throw new RuntimeException("Invalid assertion");
			} else {
				parsedUserId = parsedToken.getSagUserPrincipal().getName();
				if(logger.isDebugEnabled()){
					logger.debug("UserId: " +  parsedUserId); 
				}
			}
		} catch (Exception e) {
			logger.error("Exception during assertion validation", e); 
			throw new RuntimeException(e);
		}
		return parsedUserId;
	}

	/**
	 * Parse the assertion based on the SAML version.
	 * @param assertion			To be parsed.
	 * @return					The parsed assertion. 
	 * @throws SagGeneralSecurityException
	 * @throws InterruptedException
	 * @throws PortalException 
	 */
	private static SagSecurityToken parseAssertion(String assertion) throws SagGeneralSecurityException, InterruptedException, PortalException {

		// Chooses the service by searching the text for a namespace. The SAML 2.0 assertion
		// namespace is checked first, so text containing both is parsed as SAML2, and text with
		// neither is logged and gives null. A security exception caused by SAXParseException
		// becomes a PortalException carrying the XML-escaped assertion; other security exceptions
		// are rethrown unchanged.
		InternalSecurityTokenService saml1Service = null;
		InternalSecurityTokenService saml2Service = null;
		SagSecurityToken parsedToken = null;
		try {
			if(assertion != null && assertion.contains(SAML20_NS)) {
				logger.debug("The assertion is SAML2 type"); 
				if(saml2SvcTracker == null){
					throw new RuntimeException("Service Tracker is not initialized.");
				}

				saml2Service = saml2SvcTracker.waitForService(SERVICE_WAIT_TIMEOUT);
				if(saml2Service != null){
					parsedToken = saml2Service.parseAssertion(assertion);
				} else {
					throw new PortalException(Webservices.class, "POP.009.0008");
				}
			} else if (assertion != null && assertion.contains(SAML1_NS)) {
				logger.debug("The assertion is SAML1 type"); 
				if(saml1SvcTracker == null){
					throw new RuntimeException("Service Tracker is not initialized.");
				}
				saml1Service = saml1SvcTracker.waitForService(SERVICE_WAIT_TIMEOUT);
				if(saml1Service != null){
					parsedToken = saml1Service.parseAssertion(assertion);
				} else {
					throw new PortalException(Webservices.class, "POP.009.0008");
				}
			} else {
				logger.warn("Unknown SAML version");
			}
		} catch(SagGeneralSecurityException e) {
			if(e.getCause() instanceof SAXParseException) {
				throw new PortalException(Webservices.class, "POP.009.0010", new String[]{StringEscapeUtils.escapeXml(assertion)});
			}

			throw e;
		}
		return parsedToken;
	}


	/**
	 * 
	 * @throws InvalidSyntaxException 
	 */
	private static void initSAML1ServiceTracker() throws InvalidSyntaxException {
		// Matches services registered as InternalSecurityTokenService with samlVersion=1.1. With a
		// null customizer the tracker returns the service objects as registered.
		final org.osgi.framework.Filter saml1Filter = context.createFilter("(&(objectClass="+InternalSecurityTokenService.class.getName()+")(samlVersion=1.1))");
		saml1SvcTracker = new ServiceTracker<InternalSecurityTokenService, InternalSecurityTokenService>(context,saml1Filter, null);
	}

	/**
	 * 
	 * @throws InvalidSyntaxException 
	 */
	private static void initSAML2ServiceTracker() throws InvalidSyntaxException {
		// Same as the SAML 1 tracker, but filtered on samlVersion=2.0.
		final org.osgi.framework.Filter saml2Filter = context.createFilter("(&(objectClass="+InternalSecurityTokenService.class.getName()+")(samlVersion=2.0))");
		saml2SvcTracker = new ServiceTracker<InternalSecurityTokenService, InternalSecurityTokenService>(context,saml2Filter, null);
	}

	@Override
	public String getAssociatedUser() {
		// Returns the name of the context user's thing rather than a UID. Without a context the
		// dereference throws, and that is logged and returned as null.
		String user=null;
		try {
			IContext context=getContext();
			user=context.getUserID().getThing().getName();
		} catch (Exception e) {
			logger.error("Failed to get the user associated with the SAML artifact", e);
		}
		return user;
	}
	// Looks up the thing registered under the URI "saml.security.service" and asks the directory
	// system for its security service.
	private ISamlSecurityService getSecurityService() throws PortalException {
		final IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		final IThingID thingID = (IThingID) PortalSystem.getPortalSystem().acquireURI("saml.security.service");
		return (ISamlSecurityService) dirSystem.getSecurityServiceFromThingID(thingID);

	}
	// Returns null when the current request has no context, logging it as an error; each caller
	// decides whether null is fatal.
	private static IContext getContext() throws PortalException{
		IContext context = ContextFactory.acquireContext(false);
		if(context == null){
			logger.error("Exception acquiring context from current request");
		}
		return context;
	}
	public static ServiceTracker<InternalSecurityTokenService, InternalSecurityTokenService> getSaml1SvcTracker() {
		return saml1SvcTracker;
	}
	// Replaces the tracker directly without opening it; closeServiceTrackers will close whatever
	// tracker was set here.
	public static void setSaml1SvcTracker(ServiceTracker<InternalSecurityTokenService, InternalSecurityTokenService> saml1SvcTracker) {
		PortalArtifactFactory.saml1SvcTracker = saml1SvcTracker;
	}
	public static ServiceTracker<InternalSecurityTokenService, InternalSecurityTokenService> getSaml2SvcTracker() {
		return saml2SvcTracker;
	}
	public static void setSaml2SvcTracker(ServiceTracker<InternalSecurityTokenService, InternalSecurityTokenService> saml2SvcTracker) {
		PortalArtifactFactory.saml2SvcTracker = saml2SvcTracker;
	}
	@Override
	public Map<String, String> validateSAMLResponse(HttpServletRequest request, String samlRespParamName) {

		// Reads the response from the named request parameter and Base64-decodes it if it looks
		// encoded, using the platform default charset. SAML 2 protocol responses return their
		// attributes plus "nameId". Anything else is validated as a bare assertion and returns
		// only "nameId".
		String samlResponse = request.getParameter(samlRespParamName);
		if(StringTools.isEmpty(samlResponse)) {
			throw new RuntimeException("Empty assertion passed in for validation."); 
		}
		samlResponse = Base64.isBase64(samlResponse) ? new String(Base64.decode (samlResponse.getBytes() )) : samlResponse;
		final Map<String, String> result = new HashMap<String, String>();
		// SAML 2 protocol responses go through the WebSSO consumer, anything else is validated as a plain assertion
		if(samlResponse.contains(SAML20_PROTOCOL_NS)){
			if(logger.isDebugEnabled()) {
				logger.debug("Validating SAML Response: " + samlResponse);
			}
			try {
				if(ssoContext == null) {
					throw new RuntimeException("SSOContext is null, cannot process SAMLResponse");
				}

				// The consumer reads the POSTed response from the request itself, not from the
				// decoded string above.
				WebSsoProfileConsumer consumer = ssoContext.createWebSsoProfileConsumer("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");

				WebSsoCredentialDto webssoCredentials = consumer.proccessSsoResponse(request);
				// Attributes go in first, so an attribute named "nameId" is overwritten by the
				// subject's NameID value.
				result.putAll(getAttributeStatements(webssoCredentials));
				final String userId = webssoCredentials.getNameId().getValue();
				result.put("nameId", userId);
			} catch(Exception e) {
				// Every failure, including a missing SSO context, is rethrown with one generic
				// message and the original as cause.
				logger.error("Error in validating SAML Response:" + e.getLocalizedMessage());
				throw new RuntimeException("Error in validating SAML Response", e);
			}
		}else{
			result.put("nameId", validateAssertion(samlResponse));
		}
		return result;
	}

	// Builds one entry per attribute name, joining its values with commas: values "a" and "b" give
	// "a,b". XSString values and other values with non-empty DOM text are kept, and anything else
	// is skipped. When a name repeats, the first occurrence wins.
	private Map<String, String> getAttributeStatements(WebSsoCredentialDto webssoCredentials) {
		final Map<String, String> attrStatements = new HashMap<String, String>(); 
		final List<Attribute> attrs = webssoCredentials.getAttributes();
		if(attrs != null){
			for(Attribute attribute:attrs){
				List<String> list=new ArrayList<String>();
				for(XMLObject xmlObject:attribute.getAttributeValues()){
					if(xmlObject instanceof XSString){
						XSString xssStr =(XSString)xmlObject;
						list.add(xssStr.getValue());
					}else if(xmlObject.getDOM()!=null && StringTools.notEmpty(xmlObject.getDOM().getTextContent())){
						list.add(xmlObject.getDOM().getTextContent());
					} 
				}
				String value= StringUtils.join(list,",");
				if(attrStatements.containsKey(attribute.getName())){
					logger.debug("AttributeStatement already contains "+attribute.getName() +" attribute. Skip it");
				}else{
					attrStatements.put(attribute.getName(),value);
				}
			}
		}
		return attrStatements;
	}

	// Outgoing requests use the HTTP-Redirect binding and ask for consumer index 0. The relay
	// state is Base64 of the request URI plus any query, so "/page" with "x=1" carries Base64 of
	// "/page?x=1".
	private WebSsoProfile createPofileWithBinding(HttpServletRequest request)  throws SamlSsoConfigException {
		if(ssoContext == null) {
			throw new RuntimeException("SSOContext is null, cannot process SAMLResponse");
		}
		WebSsoOptionsDto options=WebSsoOptionsDto.newInstance("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect");
		options.setAssertionConsumerIndex(SAML2_POST_BINDING_URI_INDEX);
		String requestUri=request.getRequestURI();
		if(StringTools.notEmpty(requestUri)){
			String queryString=request.getQueryString()!=null ?("?"+request.getQueryString()) : "";
			options.setRelayState(Base64.encode(requestUri+queryString));
		}
		return ssoContext.createWebSsoProfile(options);
	}

	// Sends the user's browser to the IdP for authentication; SAML failures become a
	// PortalException carrying the original message.
	public void sendSsoRequest(HttpServletRequest request, HttpServletResponse response) throws PortalException {
		try {
			WebSsoProfile ssoProfile=createPofileWithBinding(request);
			ssoProfile.sendSsoRequest(request, response);
		} catch (SamlSsoException e) {
			logger.error(e.getMessage(), e);
			throw new PortalException(Framework.class, "POP.007.0112", new Object[]{String.valueOf(e.getMessage())});
		}
	}

	private static String getSystemURL(){
		if(systemURL==null){
			IClusterProvider cp=PortalSystem.getComponentProvider(IClusterProvider.class);
			URL url = cp.getFrontEndSecureUrl();
			if(url == null || StringTools.isEmpty(url.toString())) {
				logger.warn("No secure url configured for MWS, it is mandatory for WebSSO using SAML");
				url = cp.getFrontEndUrl();
			}
			systemURL=url.toString().toLowerCase();
		}
		return systemURL;
	}

	// Parses the incoming AuthnRequest string with the shared token service; service errors become
	// a PortalException with their message.
	public AuthnRequest getAuthnRequest(String request) throws PortalException {
		try {
			return getSecurityTokenService().processAuthnRequest(request);
		} catch (SecurityTokenServiceException e) {
			logger.error(e.getMessage(), e);
			throw new PortalException(Framework.class, "POP.007.0112", new Object[]{String.valueOf(e.getMessage())});
		}
	}
	
	// Clears the service and rebuilds it at once, so a bad IdP configuration fails here and not on
	// the next request.
	public static void reInitSecurityTokenService() throws PortalException {
		securityTokenService = null;
		getSecurityTokenService();
	}
	// Synchronized so that simultaneous first calls build only one service. A failed build leaves
	// the field null, so the next call tries again.
	private synchronized static SecurityTokenService getSecurityTokenService() throws PortalException {
		if(securityTokenService == null) {
			try {
				final SSOIDPConfiguration ssoIDPConf = SSOIDPConfiguration.getInstance();
				securityTokenService = SecurityTokenServiceFactory.getInstance()
						.createSecurityTokenService(ssoIDPConf.getSAMLIdentityProvider(), ssoIDPConf);

			} catch(Exception e) {
				logger.error("Unable to create SecurityTokenService", e);
				throw new PortalException(e);
			}
		}
		return securityTokenService;
	}

	// Generates a SAML response for the user and serializes the owner document of its DOM to a
	// string with a default transformer.
	public String getResponse(URL url, String userID, Map<String, String> roles, String[] groups, Map<String, String[]> attributes,
			AuthnRequest authnRequest) throws PortalException {
		logger.debug("Generating SAMLResponse for user:" + userID);
		try {
			// A null groups array is replaced by one empty-string group before the token service
			// sees it.
			if(groups == null) {
				groups = new String[]{""};
			}

			final Response response = getSecurityTokenService().generateResponse(url, userID, roles, groups, attributes, authnRequest);
			final StringWriter writer = new StringWriter();
			final DOMSource domSource = new DOMSource(response.getDOM().getOwnerDocument());
			final TransformerFactory transformerFactory = TransformerFactory.newInstance();
			final Transformer transformer = transformerFactory.newTransformer();
			transformer.transform(domSource, new StreamResult(writer));
			return  writer.toString();
		} catch (TransformerException e) {
			logger.error("Unable to generate SAMLResponse", e);
			throw new PortalException(e);
		} catch (SecurityTokenServiceException e) {
			logger.error("Unable to generate SAMLResponse", e);
			throw new PortalException(Framework.class, "POP.007.0112", new Object[]{String.valueOf(e.getMessage())});
		}

	}
}
