/*
 * Holds the TOTP settings that TotpConfigService persists as JSON and hands out as
 * ITOTPConfiguration. Jackson reads and writes the fields directly, ignores the accessors and
 * leaves out null fields. The interface methods map onto the fields: getWindowSize onto
 * syncWindowSize, enabled onto serviceEnabled, and getUserServiceName onto totpServiceName.
 */
package com.talrero.portal.portlet.wm_totpauth.model.impl;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.talrero.portal.framework.auth.totp.ITOTPConfiguration;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * This class represents the TOTP configuration parameters and
 * service configuration data for the TOTP service.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(
	fieldVisibility = JsonAutoDetect.Visibility.ANY, 
	getterVisibility = JsonAutoDetect.Visibility.NONE, 
	setterVisibility = JsonAutoDetect.Visibility.NONE
)
public class TotpConfig implements Serializable, Cloneable, ITOTPConfiguration {

	private static final long serialVersionUID = 7263603169366459461L;

	// server configuration parameters
	private String clientId = UUID.randomUUID().toString();
	private boolean serviceEnabled;
	/**
	 * This default of 3 applies when the stored JSON omits the field. GoogleAuthProvider also
	 * falls back to 3 for any value of zero or below.
	 */
	private int syncWindowSize = 3;
	private String roleName = "TOTPSinkRole";
	private String totpServiceName;
	private int verificationCode;
	
	public TotpConfig() {
	}

    /**
     * Returns the UUID generated when the instance was created, unless setClientId or a value
     * loaded from stored JSON replaced it.
     */
    public String getClientId() throws Exception {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Returns the same value as getVerificationCode.
     */
    public int getValidationCode() throws Exception {
        return getVerificationCode();
    }

	public List<Integer> getScratchCodes() throws Exception { 
	    return null;
	}

	@Override
	public boolean enabled() throws Exception {
		return isServiceEnabled();
	}
	
	@Override
	public int getWindowSize() throws Exception {
		return getSyncWindowSize();
	}

	@Override
	public String getUserServiceName() throws Exception {
		return getTotpServiceName();
	}
	
	@Override
	public String getRoleName() throws Exception {
		return roleName;
	}

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
	
	public int getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(int verificationCode) {
		this.verificationCode = verificationCode;
	}

	public boolean isServiceEnabled() {
		return serviceEnabled;
	}

	public void setServiceEnabled(boolean serviceEnabled) {
		this.serviceEnabled = serviceEnabled;
	}

	public int getSyncWindowSize() {
		return syncWindowSize;
	}

	public void setSyncWindowSize(int syncWindowSize) {
		this.syncWindowSize = syncWindowSize;
	}

	public String getTotpServiceName() {
		return totpServiceName;
	}

	public void setTotpServiceName(String totpServiceName) {
		this.totpServiceName = totpServiceName;
	}

	/**
	 * The shallow copy is independent of the original because every field is a primitive or an
	 * immutable String. TotpConfigService relies on this when it hands out and accepts copies.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
