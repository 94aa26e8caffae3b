/*
 * Reads websso.properties once when the class loads and serves the SAML keystore, alias and
 * metadata settings from it by fixed key names. String getters return the raw value, or null when
 * the key is absent. The password getters return char arrays and pass through
 * getPwdFromWebSSOProps, which decrypts stored ciphertext.
 */
package com.talrero.portal.system.sso.saml.idp;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.rtl.util.FileUtil;

import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSSOPropsUtil {
	private static Logger logger = LoggerFactory.getLogger(WebSSOPropsUtil.class);
	private static final String WEBSSO_PROPS_FILE = "config:/websso.properties";
	private static Properties webSSOProperties = null;
    static {
        try {
        	// A failed load only logs a warning, so webSSOProperties stays null.
        	webSSOProperties = FileUtil.loadPropertiesFile(WEBSSO_PROPS_FILE);
        } catch (IOException ex) {
        	logger.warn("error in reading websso properties file, sso setup using saml cannot proceed");
        } catch (Exception ex) {
        	logger.warn("error in reading websso properties file, sso setup using saml cannot proceed");
        }
    }

	public static String getProperty(final String propertyName) {
		return webSSOProperties.getProperty(propertyName);
	}

	/**
	 * A missing key defaults to "", which yields an empty array. Plain text is returned as is, but
	 * the in-memory property is replaced by its encrypted form, so the next call for the same key
	 * takes the decrypt branch and returns the same plain value. If decrypt or encrypt throws, the
	 * text read so far is returned unchanged.
	 */
	private static char[] getPwdFromWebSSOProps(final String propertyName) {
		String pwd = webSSOProperties.getProperty(propertyName, "");
		try {
			if (!StringTools.isEmpty(pwd)) {
				if (CipherUtil.isEncrypted(pwd)) {
					pwd = CipherUtil.decrypt(pwd);
				} else {
					webSSOProperties.put(propertyName, CipherUtil.encrypt(pwd));
				}
			}
		} catch (Exception ex) {
			logger.warn("Error in reading the property " + propertyName
					+ " from websso properties file");
		}
		return pwd.toCharArray();
	}


	public static String getSigningAlias() {
		return webSSOProperties.getProperty("SSO_SIGN_ALIAS");
	}

	public static char[] getSigningAliasPwd() {
		return getPwdFromWebSSOProps("SSO_SIGN_ALIAS_PASSWORD");
	}

	public static char[] getEncryptAliasPwd() {
		return getPwdFromWebSSOProps("SSO_ENCRYPT_ALIAS_PASSWORD");
	}

	public static String getEncryptAlias() {
		return webSSOProperties.getProperty("SSO_ENCRYPT_ALIAS");
	}

	public static String getKeyStorePath() {
		return webSSOProperties.getProperty("SSO_KEYSTORE");
	}

	public static char[] getKeyStorePassword() {
		return getPwdFromWebSSOProps("SSO_KEYSTORE_PASSWORD");
	}

	public static String getKeyStoreType() {
		return webSSOProperties.getProperty("SSO_KEYSTORE_TYPE");
	}

	public static String getIDPMetadatURL() {
		return webSSOProperties.getProperty("SSO_IDP_METADATA_URL");
	}
	
	/**
	 * gets default alias defined in websso.properties file
	 * @return the defualt alias to be used. can be null 
	 */
	public static String getSSODefaultAlias() {
		return webSSOProperties.getProperty("SSO_DEFAULT_ALIAS");
	}
}
