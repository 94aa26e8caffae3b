/*
 * Checks that user attributes stored on several kinds of LDAP test server come back correctly, by
 * two routes: a plain JNDI search through InitialLdapContext, and the portal's LdapDirService,
 * whose query provider returns principal views. Each public test builds an LdapTestServer for one
 * server type and hands it to a private validate helper. That helper reads connection and user
 * settings from the server's config map. The expected certificate and photo are loaded from
 * classpath resources beside this class. The certificate is parsed once in setUp and kept in a
 * field that every certificate check compares against, while the photo is decoded afresh on each
 * call.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.core.util.StringUtils;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.LdapdirsvcThing;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.view.LdapDirPrincipalView;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.test.service.connection.LdapTestServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.imageio.ImageIO;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import netscape.ldap.LDAPAttribute;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * unit testing for retrieving ldap attributes from a server
 * 
 *
 */
public class LdapGetAttributeTest extends LdapDirServiceBaseTest
{
	/**
	 * Per-instance logger keyed on the runtime class, used only for debug traces of the fallbacks
	 * and of certificate details.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Expected certificate, filled by getCertificate and compared by equality with what each
	 * server returns; it stays null until setUp runs.
	 */
	private X509Certificate certificate = null;
	
	public LdapGetAttributeTest(String name)
	{
		super(name);
	}

	/**
	 * Overrides the base setup without calling it, so none of the base class fixture work runs
	 * here; each validate helper opens its own service connection instead.
	 */
	protected void setUp() throws Exception
	{
		//  disables connecting to the services on setup
		connectOnSetup = false;
		// Loading the certificate here makes a missing or unparsable resource fail every test up
		// front, before any server is contacted.
		certificate = getCertificate();
	}
	
	/*
	 * for each type of ldap server, 
	 * we need to test for the following:
	 * 1.  retrieve user certificate from userCertificate attribute, using IPrincipal.getProperty("userCertificate"), and verify that it retrieves the correct value
	 * 2.  retrieve user certificate from userCertificate;binary attribute, using IPrincipal.getProperty("userCertificate;binary"), and verify that it retrieves the correct value
	 * 3.  retrieve string values from attributes such as 'cn', 'dn', 'uid' using IPrincipal.getProperty(attrName), and verify that it retrieves the correct value
	 * 4.  retrieve binary object values, such as jpegPhoto, using IPrincipal.getProperty(attrName), and verify that it retrieves the correct value
	 * 5.  retrieve non-existent attributes, such as 'foo' etc using IPrincipal.getProperty(attrName), and verify that it returns null 
	 */	

	public void testShouldRetriveCorrectAttributesForOracleOpenDsLdapDirServiceUsingSunImpl() throws Exception
	{
		validateAttributeRetrievalUsingSunImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS));		
	}

	public void testShouldRetriveCorrectAttributesForMicrosoftAdsiLdapDirServiceUsingSunImpl() throws Exception
	{
		validateAttributeRetrievalUsingSunImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI));
	}

	public void testShouldRetriveCorrectAttributesForNovellEDirectoryLdapDirServiceUsingSunImpl() throws Exception
	{
		validateAttributeRetrievalUsingSunImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.NOVELL_EDIRECTORY));
	}

	public void testShouldRetriveCorrectAttributesForApacheDSLdapDirServiceUsingSunImpl() throws Exception
	{
		validateAttributeRetrievalUsingSunImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS));			
	}

	//  below tests are specific for MWS LDAP DS impl
	//  test retrieval of a non existent or invalid attribute, using MWS Ldap DS impl
	public void testShouldRetriveCorrectInvalidAttributeForOpenLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateInvalidAttributeUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP));			
	}
	public void testShouldRetriveCorrectInvalidAttributeForOracleOpenDsLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateInvalidAttributeUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS));			
	}

	public void testShouldRetriveCorrectInvalidAttributeForMicrosoftAdsiLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateInvalidAttributeUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI));			
	}

	public void testShouldRetriveCorrectInvalidAttributeForNovellEDirectoryLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateInvalidAttributeUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.NOVELL_EDIRECTORY));			
	}

	public void testShouldRetriveCorrectInvalidAttributeForApacheDSLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateInvalidAttributeUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS));			
	}

	// test retrieval of a valid string type attribute (eg cn), using MWS Ldap DS impl
	public void testShouldRetriveCorrectCnAttributeForOpenLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateStringAttributeUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP));			
	}
	
	public void testShouldRetriveCorrectCnAttributeForOracleOpenDsLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateStringAttributeUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS));			
	}
	
	public void testShouldRetriveCorrectCnAttributeForMicrosoftAdsiLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateStringAttributeUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI));			
	}

	public void testShouldRetriveCorrectCnAttributeForNovellEDirectoryLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateStringAttributeUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.NOVELL_EDIRECTORY));			
	}	

	public void testShouldRetriveCorrectCnAttributeForApacheDSLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateStringAttributeUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS));			
	}

	// test retrieval of a certificate type attribute (eg userCertificate), using MWS Ldap DS impl
	public void testShouldRetriveCorrectX509CertificateForOpenLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateUserCertificateUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP));			
	}
	
	public void testShouldRetriveCorrectX509CertificateForOracleOpenDsLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateUserCertificateUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS));			
	}
	
	public void testShouldRetriveCorrectX509CertificateForMicrosoftAdsiLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateUserCertificateUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI));			
	}

	public void testShouldRetriveCorrectX509CertificateForNovellEDirectoryLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateUserCertificateUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.NOVELL_EDIRECTORY));			
	}	

	public void testShouldRetriveCorrectX509CertificateForApacheDSLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateUserCertificateUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS));						
	}	


	// test retrieval of an image type attribute (eg jpegPhoto), using MWS Ldap DS impl
	public void testShouldRetriveCorrectImageForOpenLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateImageUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP));			
	}

	public void testShouldRetriveCorrectImageForOracleOpenDsLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateImageUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS));			
	}

	public void testShouldRetriveCorrectImageForNovellEDirectoryLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateImageUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.NOVELL_EDIRECTORY));			
	}	

	public void testShouldRetriveCorrectImageForApacheDSLdapDirServiceUsingMWSImpl() throws Exception
	{
		validateImageUsingMWSImplForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS));						
	}	

	/**
	 * Looks up the common test user through the portal service and checks two things for an
	 * attribute the entry lacks: getProperty yields null, and the view's underlying entry
	 * afterwards holds an attribute under that name. The miss is therefore recorded on the entry
	 * itself.
	 */
	private void validateInvalidAttributeUsingMWSImplForLdapTestServer(LdapTestServer ldapServer) throws Exception
	{
		LdapDirService ldapService = connectToLdapDirService((String)ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME));
		
		// The thing is acquired by the configured service alias, not by the service name used to
		// connect above.
		IThingID serviceId = (IThingID)PortalSystem.getPortalSystem().acquireURI((String)ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_ALIAS));
		
		boolean cacheWasEnabled = ((LdapdirsvcThing)serviceId.getThing()).getServiceEnabled();
		// Fails early when the service thing reports itself disabled, since the caching check at
		// the end depends on it.
		assertTrue("Expected dirsvc cache to be enabled", cacheWasEnabled);
		
		String userName = (String)ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.TEST_COMMON_USERNAME);
		IDirPrincipal principal =  ldapService.getDirQueryProvider().lookupByID(0, userName);
		assertNotNull(principal);
		assertTrue(principal instanceof LdapDirPrincipalView);
		LdapDirPrincipalView pView = (LdapDirPrincipalView)principal;
		
		String INVALID_ATTR = "invalid";
		// Before any getProperty call the raw attribute set must lack the name; this is the
		// baseline the final assertion is measured against.
		LDAPAttribute attr = pView.getLdapEntry().getAttributeSet().getAttribute(INVALID_ATTR);
		assertNull("should not have attribute for " + INVALID_ATTR, attr);
		
		Object invalidAttribute = principal.getProperty(INVALID_ATTR);
		assertNull("should return null for " + INVALID_ATTR, invalidAttribute);
		
		// Same lookup as before, now expected non-null: getProperty must have added an entry for
		// the name to the attribute set even though it returned null.
		attr = pView.getLdapEntry().getAttributeSet().getAttribute(INVALID_ATTR);
		assertNotNull("should cached attribute for " + INVALID_ATTR, attr);
	}	
	
	/**
	 * Reads cn through the portal principal and accepts either a single non-empty String or an
	 * array of non-empty Strings; any other type fails.
	 */
	private void validateStringAttributeUsingMWSImplForLdapTestServer(LdapTestServer ldapServer) throws Exception
	{
		LdapDirService ldapService = connectToLdapDirService((String)ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME));

		String userName = (String)ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.TEST_COMMON_USERNAME);
		IDirPrincipal principal =  ldapService.getDirQueryProvider().lookupByID(0, userName);
		assertNotNull(principal);
		// getProperty returns Object, so the instanceof chain below decides which shape gets
		// validated.
		Object cn = principal.getProperty("cn");
		assertNotNull(cn);
		if (cn instanceof String)
		{
			String cnString = (String)cn;
			assertFalse("cn attribute should not be null or empty", StringUtils.isEmpty(cnString));
		}
		else if (cn instanceof String[])
		{
			String[] cnStrings = (String[])cn;
			// An array must hold more than one value; a one-element array fails here, so a
			// single-valued cn is expected to arrive as a plain String.
			assertTrue(cnStrings.length > 1);
			for (String cnString : cnStrings)
			{
				assertFalse("cn attribute should not be null or empty", StringUtils.isEmpty(cnString));
			}
		}
		else
		{
			fail("cn attribute should be String or String[]");
		}	
	}
	
	/**
	 * Fetches the user's certificate through the portal principal, parses it as X.509 and requires
	 * it to equal the bundled expected certificate.
	 */
	private void validateUserCertificateUsingMWSImplForLdapTestServer(LdapTestServer ldapServer) throws Exception
	{
		LdapDirService ldapService = connectToLdapDirService((String)ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME));

		String userName = (String)ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.TEST_COMMON_USERNAME);
		IDirPrincipal principal =  ldapService.getDirQueryProvider().lookupByID(0, userName);
		assertNotNull(principal);		
		Object cert = principal.getProperty("userCertificate");
		byte[] certBytes = null;
		// Null, a zero-length byte array or a blank string all count as missing. Only then is the
		// ;binary name tried, and that second result is checked below only for null, not for
		// emptiness.
		if ((null == cert) || (cert instanceof byte[] && 0 == ((byte[])cert).length) || (cert instanceof String && 0 == ((String)cert).trim().length()))
		{			// fall back to the userCertificate;binary attribute name
			logger.debug("can't retreive userCertificate using userCertificate as key.  trying to retrieve userCertificate using userCertificate;binary as key instead");
			cert = principal.getProperty("userCertificate;binary");
		}
		assertNotNull("userCertificate should not be null for user: " + userName, cert);		
		InputStream inStream = null;
		try
		{
			// A byte array is parsed as it is. Any other object is turned into text and encoded
			// with the platform default charset, so the result only parses when that text is a
			// Base64 form with BEGIN/END markers that CertificateFactory accepts.
			if (cert instanceof byte[])
			{
				certBytes = (byte[])cert;
				inStream = new ByteArrayInputStream(certBytes);
			}
			else
			{
				certBytes = cert.toString().getBytes();
				inStream = new ByteArrayInputStream(certBytes);				
			}
				
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate ldapCertificate = (X509Certificate)cf.generateCertificate(inStream);
			logger.debug("Certificate Hash: " + getCertificate().getNotBefore() + " " + certificate.getSubjectDN()  );
			logger.debug("LDAP Certificate Hash: " + ldapCertificate.getNotBefore() + " " + ldapCertificate.getSubjectDN()  );
			// Certificate equality compares the encoded forms, so the whole certificate must
			// match, not only the validity start and subject logged above.
			assertEquals(certificate, ldapCertificate);
		}
		finally
		{
			// The stream is closed even when parsing or the assertion throws; it is still null
			// only if building the byte array failed.
			if (inStream != null)
			{
				inStream.close();
			}
		}	
	}
	
	/**
	 * Follows the same lookup-and-fallback shape as the certificate check, applied to jpegPhoto.
	 * The decoded image is compared with the bundled photo only by color model, so pixel content
	 * and dimensions are not checked.
	 */
	private void validateImageUsingMWSImplForLdapTestServer(LdapTestServer ldapServer) throws Exception
	{		
		// getImage decodes the resource anew on each call, so these two lines read it twice and
		// the comparison below reads it a third time.
		assertNotNull(getImage());
		assertTrue(getImage() instanceof BufferedImage);
		
		LdapDirService ldapService = connectToLdapDirService((String)ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME));

		String userName = (String)ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.TEST_COMMON_USERNAME);
		IDirPrincipal principal =  ldapService.getDirQueryProvider().lookupByID(0, userName);
		assertNotNull(principal);				
		Object photo = principal.getProperty("jpegPhoto");
		// Same emptiness rule as for the certificate: null, empty bytes or blank text send the
		// lookup to the ;binary name.
		if ((null == photo) || (photo instanceof byte[] && 0 == ((byte[])photo).length) || (photo instanceof String && 0 == ((String)photo).trim().length()))
		{					// fall back to the jpegPhoto;binary attribute name
			logger.debug("can't retreive jpegPhoto using jpegPhoto as key.  trying to retrieve jpegPhoto using jpegPhoto;binary as key instead");
			photo = principal.getProperty("jpegPhoto;binary");
		}
		assertNotNull("jpegPhoto should not be null for user: " + userName, photo);
		byte[] photoBytes = null;
		InputStream inStream = null;		
		try
		{
			if (photo instanceof byte[])
			{
				photoBytes = (byte[])photo;
				inStream = new ByteArrayInputStream(photoBytes);
			}
			else
			{
				photoBytes = photo.toString().getBytes();
				inStream = new ByteArrayInputStream(photoBytes);				
			}			
			// ImageIO.read returns null when no registered reader recognises the bytes, which the
			// next assertion turns into a failure.
			Image image = ImageIO.read(inStream);
			assertNotNull(image);
			assertTrue(image instanceof BufferedImage);
			assertEquals(((BufferedImage)getImage()).getColorModel(),((BufferedImage)image).getColorModel());
		}
		finally
		{
			if (inStream != null)
			{
				inStream.close();
			}
		}	
	}
	
	/**
	 * Parses the bundled certificate resource on the first call and caches it in the field; later
	 * calls return the cached object without touching the classpath.
	 */
	private X509Certificate getCertificate() throws Exception
	{
		if (null == certificate)
		{
			InputStream inStream = null;
			try
			{
				// The path is resolved from the class loader root, so it must spell out this
				// class's package directory.
				inStream = this.getClass().getClassLoader().getResourceAsStream("com/talrero/portal/portlet/wm_xt_ldapdirsvc/service/jack.cer");
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				certificate = (X509Certificate)cf.generateCertificate(inStream);
				assertNotNull(certificate);				
			}
			finally
			{
				if (inStream != null)
				{
					inStream.close();
				}
			}
		}
		
		return certificate;
	}
	
	/**
	 * Decodes the bundled JPEG with ImageIO and returns it without caching; a missing or
	 * unreadable image fails through the assertion.
	 */
	private Image getImage() throws Exception
	{
		Image image = null;
		InputStream is = null;		
		try {
			final String path = "com/talrero/portal/portlet/wm_xt_ldapdirsvc/service/sag.jpeg";
			is = this.getClass().getClassLoader().getResourceAsStream(path);
			image = ImageIO.read(is);
			assertNotNull(image);
		} finally {
			if (is != null) {
				is.close();
				is = null;
			}
		}
		return image;
	}	
	
	/**
	 * Bypasses the portal service and queries the server directly through JNDI, using the server's
	 * context environment. This confirms that the raw directory data holds cn and a certificate
	 * equal to the expected one.
	 */
	private void validateAttributeRetrievalUsingSunImplForLdapTestServer(LdapTestServer ldapServer) throws Exception
	{		
		LdapContext ctx = new InitialLdapContext(ldapServer.getContextEnv(), null); 

		SearchControls searchControls = new SearchControls();
		// The returning-attributes list limits only what the search result carries; the checks
		// below read the entry again through getAttributes.
		String[] attrFilter = new String[]{ "uid", "cn", "dn", "userCertificate", "userCertificate;binary" };
	
		searchControls.setReturningAttributes(attrFilter);
		searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

		// The configured timeout is cast to Integer and unboxed, so a missing key throws here
		// before any search; SearchControls takes the value in milliseconds.
		searchControls.setTimeLimit((Integer)ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SEARCH_TIMEOUT));

		String userName =(String)ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.TEST_COMMON_USERNAME);
		// For a configured user name of jdoe the filter becomes (&(objectClass=person)(uid=jdoe)),
		// matching person entries whose uid equals it.
		String searchFilter = "(&(objectClass=person)(uid="+ userName + "))";
		
		InputStream inStream = null;
		try
		{
			// The search base comes from the config's query-name entry, and the subtree scope set
			// above covers every entry beneath it.
			NamingEnumeration<SearchResult> results = ctx
					.search(
							(String)ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SEARCH_QUERY_NAME),
							searchFilter, searchControls);

			// Only the first match is examined; when the search finds nothing, the block is
			// skipped and no attribute is checked.
			if (results != null && results.hasMore())
			{

				SearchResult entry = results.next();
				logger.debug("entry retrieved: " + entry.toString());
				// Reading attributes by the entry's full name returns them independently of the
				// returning-attributes filter given to the search.
				Attributes attrs = ctx.getAttributes(entry
						.getNameInNamespace());

				Attribute invalidAttr = attrs.get("invalid");
				assertNull(invalidAttr);
				
				Attribute cnAttr = attrs.get("cn");
				assertNotNull(cnAttr);
				Object cnObject = cnAttr.get();
				assertNotNull(cnObject);
				assertTrue(cnObject instanceof String||cnObject instanceof String[]);
				
				Attribute userCertificateAttr = attrs.get("userCertificate");
				// Falls back to the ;binary name only when the plain attribute is absent
				// altogether.
				if (null == userCertificateAttr)
				{
					userCertificateAttr = attrs.get("userCertificate;binary");
				}
				assertNotNull(userCertificateAttr);
				Object userCertificateObj = userCertificateAttr.get();
				assertNotNull(userCertificateObj);
				// The value must arrive as a byte array; a String value fails here instead of
				// reaching the parser.
				assertTrue(userCertificateObj instanceof byte[]);
						inStream = new ByteArrayInputStream((byte[])userCertificateObj);			
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				X509Certificate ldapCertificate = (X509Certificate)cf.generateCertificate(inStream);
				logger.debug("Certificate Hash: " + getCertificate().getNotBefore() + " " + certificate.getSubjectDN()  );
				logger.debug("LDAP Certificate Hash: " + ldapCertificate.getNotBefore() + " " + ldapCertificate.getSubjectDN()  );
				assertEquals(certificate, ldapCertificate);				
			}
		}
		finally
		{
			// An error while closing the stream is swallowed, so closing the context still runs
			// and any earlier failure is the one reported.
			if (inStream != null)
			{
				try
				{
					inStream.close();
					inStream = null;
				}
				catch (Exception e)
				{
									}
			}
			if (ctx != null)
			{
				ctx.close();
				ctx = null;
			}
		}		
		
		
	}
}
