package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.withSettings;

import com.talrero.portal.portlet.wm_xt_ldapdirsvc.LdapdirsvcThing;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirServiceHelper.LdapServiceStatus;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.system.PortalSystem;

import junit.framework.TestCase;

import org.mockito.Matchers;
import org.mockito.Mockito;

/**
 * Mock Test LDAP Directory Service Helper.
 */
public class LdapDirServiceHelperMockTest extends TestCase {

	/**
	 * With a threshold of 5, four increments leave the service enabled and the fifth disables it.
	 */
	private static final int CONNECTION_ERROR_THRESHOLD = 5;
	private static final boolean AUTO_RECONNECT = true;

	private LdapDirConfig mockConfig;
	private IThingID mockThingId;
	private LdapDirServiceHelper spyHelper;

	@SuppressWarnings("unchecked")
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		this.mockConfig = Mockito.mock(LdapDirConfig.class);
		// Serializable mock, because the thing ID is used as a key in the helper's static map.
		this.mockThingId = Mockito.mock(IThingID.class,
				withSettings().defaultAnswer(RETURNS_DEFAULTS).serializable());
		doReturn(CONNECTION_ERROR_THRESHOLD).when(this.mockConfig)
				.getConnectionErrorThreshold();
		doReturn(AUTO_RECONNECT).when(this.mockConfig).getAutoReconnect();
		doReturn(LdapDirServiceBaseTest.VALID_LDAP_URL).when(this.mockConfig)
				.getProviderURL();

		IMetaManager mm = PortalSystem
				.getComponentProvider(IMetaManager.class);
		IMetaContext metaContext = mm.getDefaultContext();

		IXTypeService xTypeSvc = metaContext.getXTypeService();
		IXType ldapXtype = xTypeSvc.getXType("wm_xt_ldapdirsvc");

		IThing thing = new LdapdirsvcThing();
		doReturn(thing).when(this.mockThingId).getThing();
		doReturn(ldapXtype.getID()).when(this.mockThingId).getXTypeID();
		doReturn(metaContext).when(this.mockThingId).getMetaContext();

		// The static map may already hold a helper for this thing ID from an earlier test, and it
		// is reused when the config is equal.
		LdapDirServiceHelper helper = LdapDirServiceHelper.getInstance(
				this.mockThingId, this.mockConfig);
		this.spyHelper = spy(helper);
		// Stubbed so that tests never issue a real property update through the command manager.
		doNothing().when(this.spyHelper).configService(
				Matchers.anyBoolean());
	}

	@Override
	protected void tearDown() throws Exception {
		this.mockConfig = null;
		this.mockThingId = null;
		this.spyHelper = null;
		super.tearDown();
	}

	/**
	 * Test Should set Connection Error Count as Zero for New Instance
	 * 
	 * @throws Exception
	 */
	public void testShouldSetConnectionErrorCountAsZeroForNewInstance()
			throws Exception {

		assertEquals(0, this.spyHelper.getConnectionErrorCount());
	}

	/**
	 * Test Should Increment Connection Error Count
	 * 
	 * @throws Exception
	 */
	public void testShoudIncrementConnectionErrorCount() throws Exception {

		this.spyHelper.incrementConnectionError();
		assertEquals(1, this.spyHelper.getConnectionErrorCount());
	}

	/**
	 * Test Should Reset Connection Error Count
	 * 
	 * @throws Exception
	 */
	public void testShouldResetConnectionErrorCount() throws Exception {

		for (int i = 0; i < (CONNECTION_ERROR_THRESHOLD - 1); i++) {
			this.spyHelper.incrementConnectionError();
			assertEquals((i + 1), this.spyHelper.getConnectionErrorCount());
		}
		assertEquals((CONNECTION_ERROR_THRESHOLD - 1),
				this.spyHelper.getConnectionErrorCount());
		this.spyHelper.resetConnectionErrorCount();
		assertEquals(0, this.spyHelper.getConnectionErrorCount());
	}

	/**
	 * Test Should Retrun Valid LDAP Connection
	 * 
	 * @throws Exception
	 */
	public void testShouldRetrunValidLdapConnection() throws Exception {

		LdapConnectionHolder ldapHolder = this.spyHelper.createLDAPConnection();
		assertNotNull(ldapHolder);
		assertEquals(LdapDirServiceBaseTest.VALID_LDAP_URL, ldapHolder.getProviderURL());
		assertFalse(this.spyHelper.isRunning());
		assertEquals(0, this.spyHelper.getConnectionErrorCount());
		assertEquals(LdapServiceStatus.ENABLED, this.spyHelper.getServiceStatus());
	}

	/**
	 * Test Should Disable Service If Connection Error Count Exceed Threshold
	 * 
	 * @throws Exception
	 */
	public void testShouldDisableServiceIfConnectionErrorCountExceedThreshold()
			throws Exception {

		for (int i = 0; i < (CONNECTION_ERROR_THRESHOLD - 1); i++) {
			this.spyHelper.incrementConnectionError();
			assertEquals((i + 1), this.spyHelper.getConnectionErrorCount());
		}

		// Threshold
		try {
			this.spyHelper.incrementConnectionError();
		} catch (NullPointerException nullEx) {
			/*
			 * Mocked Thing so getting NullPointerException while getting Thing
			 * Name. Getting this #disableService for the first time in this
			 * spyHelper lifecycle. This also disable Service. Hence assertion
			 * dependent on #disableService are done in the first call otherwise
			 * they gets failed.
			 */
		}
		assertEquals(CONNECTION_ERROR_THRESHOLD,
				this.spyHelper.getConnectionErrorCount());
		// Auto reconnect is on, so disabling the service starts the checker thread.
		assertEquals(true, this.spyHelper.isRunning());
		assertEquals(LdapServiceStatus.DISABLED, this.spyHelper.getServiceStatus());

		// To disable Auto reconnect service
		try {
			// Enabling the service stops the checker and resets the count. Here it also restores
			// the helper to an enabled state.
			this.spyHelper.enableService();
		} catch (NullPointerException nullEx) {
			/*
			 * Mocked Thing so getting NullPointerException while getting Thing
			 * Name. Getting this #enableService for the first time in this
			 * spyHelper lifecycle. This also enable Service. Hence assertion
			 * dependent on #enableService are done in the first call otherwise
			 * they gets failed.
			 */
		}
		assertEquals(0, this.spyHelper.getConnectionErrorCount());
		assertEquals(false, this.spyHelper.isRunning());
		assertEquals(LdapServiceStatus.ENABLED, this.spyHelper.getServiceStatus());
	}

	/**
	 * Test Should Throw LDAP Connection Exception If Configured With Wrong LDAP
	 * Provider Url
	 * 
	 * @throws Exception
	 */
	public void testShouldThrowLdapConnectionExceptionIfConfiguredWithWrongLdapProviderUrl()
			throws Exception {

		doReturn("ldap://invalid.ldap.service.name:489").when(this.mockConfig).getProviderURL();
		/*
		 * ProviderURL is changed so need to reinitialize the spy Helper to
		 * reflect the updated providerURL. Let's continue with transient spy
		 * helper.
		 */
		this.spyHelper = LdapDirServiceHelper
				.getInstance(this.mockThingId, this.mockConfig);
		try {
			this.spyHelper.createLDAPConnection();
			fail("Expected LdapConnectionException for an invalid provider URL");
		} catch (Exception ldapEx) {
			assertTrue(ldapEx instanceof LdapConnectionException);
		}

		// Reset value to valid URL for other tests
		doReturn(LdapDirServiceBaseTest.VALID_LDAP_URL).when(this.mockConfig).getProviderURL();
		// Looks up the helper again so that later tests use the valid URL.
		this.spyHelper = LdapDirServiceHelper.getInstance(this.mockThingId,
				this.mockConfig);
		assertNotNull(this.spyHelper.createLDAPConnection());
	}
}
