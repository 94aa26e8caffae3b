/*
 * OSGi directory data component that answers user and group lookups, listings, searches,
 * membership queries and logins by delegating to a UserProvider and a GroupProvider that share one
 * ConnectionConfig. Where a method takes a type, 0 goes to the user provider and 1 to the group
 * provider; other types yield null or an empty list. getTotalPrincipalCount is the exception,
 * since it ignores the type and sums both providers. In lookups, listings and membership queries,
 * provider failures are logged and counted rather than thrown. With auto reconnect enabled,
 * reaching the error threshold marks the service inactive and starts a background task that probes
 * the session every ten seconds until a probe succeeds. A successful probe resets the counter,
 * reactivates the service and stops the task.
 */
package com.zallador.dir.agileapps;

import com.zallador.dir.agileapps.rest.ConnectionConfig;
import com.zallador.dir.agileapps.rest.providers.GroupProvider;
import com.zallador.dir.agileapps.rest.providers.UserProvider;
import com.zallador.dir.extdirsvc.datamodel.IExternalDirDataService;
import com.zallador.dir.extdirsvc.datamodel.IPrincipalModel;
import com.talrero.caf.common.thread.NamedThreadFactory;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
	    service={IExternalDirDataService.class},
	    property= {"name:String=AgileAppsDirectory"})
public class AgileAppsDirectoryService implements IExternalDirDataService {
	
	// Read once at class load and defaults to 10. A non-numeric property value makes
	// Integer.parseInt throw during class initialization.
	private static final int CONN_THREASHOLD=Integer.parseInt(System.getProperty("agileapps.conn.threashold","10"));
	
	// Boolean.valueOf yields true only for the text true in any letter case. Any other value
	// leaves auto reconnect off, as does a missing property, which falls back to false.
	private static final boolean AUTO_RECONNECT = Boolean.valueOf(System.getProperty("agileapps.auto.reconnect.enabled","false"));

	private static Logger logger = LoggerFactory.getLogger(AgileAppsDirectoryService.class);

	private ConnectionConfig connConfig;
	
	private GroupProvider groupProvider;
	
	private UserProvider userProvider;
	
	private ScheduledExecutorService dirServiceChecker;
	
	private ScheduledFuture<?> dirServiceFuture;
	
	// Counts failures since the last successful probe; only setServiceActive resets it.
	private AtomicInteger connectionErrorCount=new AtomicInteger(0);
	
	private AtomicBoolean active=new AtomicBoolean(true);
	
	// The providers receive a default configuration here, so they exist before setConfigData
	// supplies the real one.
	public AgileAppsDirectoryService() {
		connConfig=getDefaultConfig();
		userProvider=new UserProvider(connConfig);
		groupProvider=new GroupProvider(connConfig);
	}
	
	@Activate
	protected void activate(Map<String,Object> config) throws InitializationException	{
		if(logger.isDebugEnabled()) logger.debug("Activating AgileAppsDirectoryService");

	}
	

	@Deactivate
	protected void deactivate() {
		if(logger.isDebugEnabled()) logger.debug("De-activating AgileAppsDirectoryService");
		stopServiceChecker();
	}

	@Override
	public boolean authenticateImpl(String uid, int type, Object credentials) {
		// credentials must be non-null, because toString is called on it. Unlike the lookups, this
		// method does not catch exceptions from the provider.
		return userProvider.authenticate(uid,credentials.toString());
	}

	@Override
	public List<IPrincipalModel> getMembership(int type, boolean parents, String dn, int resultSize) {
		String id=getPrincipalId(dn);
		return internalGetMembership(type,parents,id,true,resultSize);
	}
	
	// Splits each comma-separated part of the DN at the equals sign into a key and a value, then
	// returns the value under Constants.ID. For example, id=42,ou=teams gives 42, and id=1,id=2
	// gives 1 because the merge function keeps the first value. Without an id part, the UID is
	// taken from DirectoryTools instead.
	private String getPrincipalId(String dn)
	{
		String id=Stream.of(dn.split(","))
				.map(elem->new String(elem))
				.map(str-> str.split("="))
				.collect(Collectors.toMap(str->str[0], 
						str->str[1],
						(first, second)->first))
				.get(Constants.ID);
		
		if(id==null)
		{
			id=DirectoryTools.getUID(dn);
		}
		return id;
	}

	@Override
	public List<IPrincipalModel> getMembershipShortCut(int type, String dn) {
		// Unlike getMembership, this takes the UID straight from DirectoryTools and asks for
		// indirect membership (directMembers false) with a result size of -1. An empty list comes
		// back unless both nested groups and nested queries are enabled.
		String id=DirectoryTools.getUID(dn);
		if(supportsMembershipShortCut()) {
			return internalGetMembership(type,true,id,false,-1);
		}
		return Collections.emptyList();
	}
	
	@Override
	public int getTotalPrincipalCount(int type) {
		// type is not consulted; the result is always the user count plus the group count.
		return userProvider.getTotalPrincipalCount()+groupProvider.getTotalPrincipalCount();
	}

	@Override
	public IPrincipalModel lookupByID(int type, String uid) {
		// Any provider exception is logged, counted toward the reconnect threshold, and turned
		// into null, the same result as an unknown type.
		try {
			switch(type) {
				case 0:return userProvider.getUser(uid);
				case 1:
					return groupProvider.getGroup(uid);
				default: return null;
			}
		}
		catch(Exception ex) {
			logger.error("Could not find principal "+uid,ex);
			incrementConnectionError();
		}
		return null;
	}

	@Override
	public List<IPrincipalModel> listPrincipals(int type, int start, int end) {
		// Converts the end index into a page size: start 20 and end 50 ask for 30 results. A null
		// query means listing rather than filtering.
		return listOrSearch(type, null, start, end-start);
	}

	@Override
	public List<IPrincipalModel> search(int type, ISearchQuery query, IPagingCookie cookie) throws PortalException {
		// listOrSearch already turns provider failures into an empty list, so this wrapping mainly
		// covers exceptions thrown by the paging cookie itself.
		try {
			return listOrSearch(type, query, cookie.getStart(), cookie.getPageSize());
		}
		catch(Exception ex) {
			throw new PortalException(ex);
		}
	}

	private List<IPrincipalModel> listOrSearch(int type,ISearchQuery query,int start, int maxResults) {
		try {

			switch(type) {
				case 0:return (List) userProvider.searchUsers(query, start, maxResults);
				case 1:
					return (List) groupProvider.searchGroups(query, start, maxResults);
			}
		}
		catch(Exception ex) {
			logger.error("Failed searching for principals.",ex);
			incrementConnectionError();
		}
		return Collections.emptyList();
	}

	@Override
	public void setConfigData(String data) {
		// Only a valid parsed configuration is passed to the providers. On invalid data the field
		// is reset to defaults, while the providers keep the configuration they already had.
		ConnectionConfig temp=new ConnectionConfig(data);
		if(temp.isValidConfig()) {
			connConfig=temp;
			userProvider.setConnectionConfig(connConfig);
			groupProvider.setConnectionConfig(connConfig);
		}
		else {
			logger.warn("Invalid external directory configuration passed, reverting to defaults");
			connConfig=getDefaultConfig();
		}
		
	}
	
	@Override
	public boolean supportsNestedGroups() {
		return connConfig.isSupportNestedGroups();
	}
	
	@Override
	public boolean supportsMembershipShortCut() {
		// The shortcut needs both nested group support and nested queries enabled in the current
		// configuration.
		return supportsNestedGroups() && connConfig.isUseNestedQueries();
	}

	private List<IPrincipalModel> internalGetMembership(int type,boolean parents,String id,boolean directMembers,int resultSize)
	{
		try {

			switch(type) {
				// The user branch does not use parents. The group branch also receives the nested
				// group flag from the current configuration.
				case 0:return (List) userProvider.getMembership(id,directMembers,0,resultSize);
				case 1:
					return (List) groupProvider.getMembership(parents,id,connConfig.isSupportNestedGroups(),directMembers,resultSize);
			}
		}
		catch(Exception ex) {
			logger.error("Failed getting membership",ex);
			incrementConnectionError();
		}
		return Collections.emptyList();
	}
	
	private ConnectionConfig getDefaultConfig() {
		ConnectionConfig cfg=new ConnectionConfig();
		cfg.setUsername("username");
		cfg.setPassword("password");
		cfg.setConnectionUrl("http://localhost/networking");
		return cfg;
	}

	@Override
	public boolean isActive() {
		return active.get();
	}

	@Override
	public boolean isConnected() {
		try {
			// Probes the connection by logging in with the configured account. Any exception
			// counts as not connected; it is logged by message only and does not add to the error
			// count.
			return userProvider.authenticate(connConfig.getUsername(),connConfig.getPassword());
		}
		catch(Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}

	// Runs from the checker task after a successful probe. Stopping the checker here ends the
	// periodic probing.
	private void setServiceActive() {
		active.set(true);
		connectionErrorCount.getAndSet(0);
		if(AUTO_RECONNECT) {
			stopServiceChecker();
		}
	}

	/**
	 * Increment connection error
	 */
	private void incrementConnectionError() {
		// When the library mode system property is set to any value, errors are not counted at
		// all.
		if(System.getProperty("com.talrero.library.mode")!=null)
			return;
		
		connectionErrorCount.incrementAndGet();
		
		// With the default threshold of 10, the tenth counted error marks the service inactive,
		// but only when auto reconnect is on. Otherwise the count keeps growing with no effect.
		if(connectionErrorCount.intValue()>=CONN_THREASHOLD && AUTO_RECONNECT) {
			setServiceInactive();
		}
	}

	/**
	 * Setting service to inactive
	 */
	private synchronized void setServiceInactive() {
		// Because the method is synchronized, concurrent callers cannot both create a checker. The
		// null check skips creation when a checker already exists.
		active.set(false);
		if(AUTO_RECONNECT && dirServiceChecker==null) {
			dirServiceChecker=Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("AgileApps DirService Checker"));
			// The first probe runs at once, then every 10 seconds. The empty catch keeps the task
			// scheduled, since an exception escaping a fixed-rate task cancels all its later runs.
			dirServiceFuture=dirServiceChecker.scheduleAtFixedRate(()->{
				try {
					userProvider.isSessionValid();
					setServiceActive();
				}
				catch(Exception e) {}
			},0,10,TimeUnit.SECONDS);
		}
	}

	/***
	 * Stop service checker
	 */
	private void stopServiceChecker() {
		// Waits up to 10 seconds for an orderly stop, then interrupts the task and waits up to 30
		// more. The finally block clears both fields, so a later setServiceInactive can start a
		// new checker.
		if(dirServiceChecker!=null) {
			dirServiceChecker.shutdown();
			try {
				if(!dirServiceChecker.awaitTermination(10,TimeUnit.SECONDS)) {
					dirServiceChecker.shutdownNow();
					if(!dirServiceChecker.awaitTermination(30,TimeUnit.SECONDS)) {
						logger.error("Failed to stop AgileApps service checker");
					}
				}

			} catch (InterruptedException e) {
				dirServiceChecker.shutdownNow();
				// Restores the interrupt flag so callers can still see the interruption.
				Thread.currentThread().interrupt();
			}
			finally {
				dirServiceChecker=null;
				dirServiceFuture=null;
			}
		}
	}

}
