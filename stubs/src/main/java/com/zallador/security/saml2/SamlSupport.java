/*
 * Stand-in for the SAML 2 web SSO support of the shared security library (SIN), which has no
 * Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.saml2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.xml.namespace.QName;

import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SignableSAMLObject;
import org.opensaml.common.impl.SecureRandomIdentifierGenerator;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.parse.XMLParserException;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.security.credential.Credential;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureConstants;
import org.opensaml.xml.signature.SignatureException;
import org.opensaml.xml.signature.SignatureValidator;
import org.opensaml.xml.signature.Signer;
import org.opensaml.xml.util.Base64;
import org.opensaml.xml.validation.ValidationException;
import org.w3c.dom.Element;

/**
 * Shared SAML helpers: library start-up, building, parsing, signing and the encodings of the SAML
 * bindings.
 */
public final class SamlSupport
{
	private static boolean s_bootstrapped;
	private static final BasicParserPool s_parserPool = new BasicParserPool();

	static
	{
		s_parserPool.setNamespaceAware(true);
	}

	private SamlSupport()
	{
	}

	public static synchronized void bootstrap() throws SamlSsoConfigException
	{
		if (!s_bootstrapped)
		{
			try
			{
				DefaultBootstrap.bootstrap();
				s_bootstrapped = true;
			}
			catch (ConfigurationException e)
			{
				throw new SamlSsoConfigException("Cannot initialize the SAML library", e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends XMLObject> T build(QName name)
	{
		return (T) Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
	}

	public static String newID()
	{
		try
		{
			return new SecureRandomIdentifierGenerator().generateIdentifier();
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static XMLObject parse(InputStream in) throws SamlSsoException
	{
		try
		{
			Element root = s_parserPool.parse(in).getDocumentElement();
			Unmarshaller unmarshaller = Configuration.getUnmarshallerFactory().getUnmarshaller(root);
			if (unmarshaller == null)
			{
				throw new SamlSsoException("Not a SAML element: " + root.getLocalName());
			}
			return unmarshaller.unmarshall(root);
		}
		catch (XMLParserException | UnmarshallingException e)
		{
			throw new SamlSsoException("Cannot read the SAML message", e);
		}
	}

	public static XMLObject parse(String xml) throws SamlSsoException
	{
		return parse(new ByteArrayInputStream(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
	}

	public static Element marshall(XMLObject object) throws SamlSsoException
	{
		try
		{
			return Configuration.getMarshallerFactory().getMarshaller(object).marshall(object);
		}
		catch (MarshallingException e)
		{
			throw new SamlSsoException("Cannot write the SAML message", e);
		}
	}

	/**
	 * Signs the object with the credential (RSA-SHA1 when no algorithm is given). The object is
	 * marshalled on the way, so its DOM is ready afterwards.
	 */
	public static void sign(SignableSAMLObject object, Credential credential, String algorithm) throws SamlSsoException
	{
		Signature signature = build(Signature.DEFAULT_ELEMENT_NAME);
		signature.setSigningCredential(credential);
		signature.setSignatureAlgorithm(algorithm == null ? SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA1 : algorithm);
		signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
		try
		{
			SecurityHelper.prepareSignatureParams(signature, credential, null, null);
			object.setSignature(signature);
			marshall(object);
			Signer.signObject(signature);
		}
		catch (SignatureException | org.opensaml.xml.security.SecurityException e)
		{
			throw new SamlSsoException("Cannot sign the SAML message", e);
		}
	}

	/**
	 * True when the object carries a signature that one of the certificates verifies.
	 */
	public static boolean verify(SignableSAMLObject object, Iterable<X509Certificate> certificates)
	{
		Signature signature = object.getSignature();
		if (signature == null)
		{
			return false;
		}
		for (X509Certificate certificate : certificates)
		{
			try
			{
				new org.opensaml.security.SAMLSignatureProfileValidator().validate(signature);
				new SignatureValidator(credential(certificate, null)).validate(signature);
				return true;
			}
			catch (ValidationException e)
			{
				// try the next certificate
			}
		}
		return false;
	}

	public static BasicX509Credential credential(X509Certificate certificate, PrivateKey key)
	{
		BasicX509Credential credential = new BasicX509Credential();
		credential.setEntityCertificate(certificate);
		credential.setPublicKey(certificate.getPublicKey());
		credential.setPrivateKey(key);
		return credential;
	}

	public static KeyStore loadKeyStore(InputStream in, String type, char[] password) throws SamlSsoConfigException
	{
		try
		{
			KeyStore keyStore = KeyStore.getInstance(type == null || type.length() == 0 ? "JKS" : type);
			keyStore.load(in, password);
			return keyStore;
		}
		catch (Exception e)
		{
			throw new SamlSsoConfigException("Cannot load the keystore", e);
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				// nothing to do
			}
		}
	}

	/**
	 * The key and certificate of an alias; the key password falls back to the keystore password.
	 */
	public static BasicX509Credential credential(KeyStore keyStore, String alias, char[] keyPassword) throws SamlSsoConfigException
	{
		try
		{
			X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
			if (certificate == null)
			{
				throw new SamlSsoConfigException("No certificate for alias " + alias);
			}
			PrivateKey key = (PrivateKey) keyStore.getKey(alias, keyPassword);
			return credential(certificate, key);
		}
		catch (java.security.GeneralSecurityException e)
		{
			throw new SamlSsoConfigException("Cannot read key " + alias, e);
		}
	}

	/**
	 * The signing and encryption credentials configured in a "websso.keystore.*" map.
	 */
	public static BasicX509Credential[] keystoreCredentials(Map<String, ?> config) throws SamlSsoConfigException
	{
		Object location = config.get("websso.keystore.location");
		if (location == null)
		{
			throw new SamlSsoConfigException("websso.keystore.location is not set");
		}
		char[] storePassword = chars(config.get("websso.keystore.password"));
		KeyStore keyStore;
		try
		{
			keyStore = loadKeyStore(new FileInputStream(location.toString()), (String) config.get("websso.keystore.type"), storePassword);
		}
		catch (IOException e)
		{
			throw new SamlSsoConfigException("Cannot open the keystore " + location, e);
		}
		String defaultAlias = (String) config.get("websso.keystore.default.alias");
		String signAlias = (defaultAlias != null) ? defaultAlias : (String) config.get("websso.keystore.signing.key.alias");
		String encryptAlias = (defaultAlias != null) ? defaultAlias : (String) config.get("websso.keystore.encryption.key.alias");
		BasicX509Credential signing = credential(keyStore, signAlias, keyPassword(config, signAlias, storePassword));
		BasicX509Credential encryption = (encryptAlias == null || encryptAlias.equals(signAlias)) ? signing
				: credential(keyStore, encryptAlias, keyPassword(config, encryptAlias, storePassword));
		return new BasicX509Credential[] { signing, encryption };
	}

	private static char[] keyPassword(Map<String, ?> config, String alias, char[] storePassword)
	{
		char[] password = chars(config.get("websso.keystore.credentials." + alias));
		return (password == null || password.length == 0) ? storePassword : password;
	}

	public static char[] chars(Object value)
	{
		if (value instanceof char[])
			return (char[]) value;
		return (value == null) ? null : value.toString().toCharArray();
	}

	/**
	 * HTTP-Redirect encoding: raw deflate, then Base64 without line breaks.
	 */
	public static String deflateAndEncode(String xml) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(bytes, new Deflater(Deflater.DEFLATED, true));
		out.write(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		out.close();
		return Base64.encodeBytes(bytes.toByteArray(), Base64.DONT_BREAK_LINES);
	}

	/**
	 * Reads a Base64 message of either binding: deflated (HTTP-Redirect) or plain (HTTP-POST).
	 */
	public static XMLObject decodeMessage(String encoded) throws SamlSsoException
	{
		byte[] bytes = Base64.decode(encoded);
		if (bytes == null)
		{
			throw new SamlSsoException("The SAML message is not Base64 encoded");
		}
		try
		{
			ByteArrayOutputStream inflated = new ByteArrayOutputStream();
			InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(bytes), new Inflater(true));
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
			{
				inflated.write(buffer, 0, n);
			}
			return parse(new ByteArrayInputStream(inflated.toByteArray()));
		}
		catch (IOException e)
		{
			// not deflated: HTTP-POST binding
			return parse(new ByteArrayInputStream(bytes));
		}
	}
}
