package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.LdapTools;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.resources.Xt_ldapdirsvcResources;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.QueryHolder;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.cookie.LdapPagingCookie;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.cookie.Paging;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.cookie.VLV;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.dir.impl.DirQueryProvider;
import com.talrero.portal.service.dir.impl.DirService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.PerfUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPControl;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPReferralException;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPUrl;
import netscape.ldap.controls.LDAPSortControl;
import netscape.ldap.util.DN;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

/**
 * LDAP Directory query provider.<p>
 */
public class LdapDirQueryProvider extends DirQueryProvider implements IDirConstants
{
    private Logger logger = LoggingUtils.getLogger(getClass(),
            new String[] { "directory", "ldapdirsvc" });
	/**
	 * Ldap Dir Service.
	 */
	private LdapDirService m_ldapDirService;

	/**
	 * Name of our directory service (for perfs)
	 */
	private String m_dirServiceName;

	/**
	 * Performance metrics identifiers.
	 */
	private Object m_perfSearchToken;
	private Object m_perfSearchPrepToken;
	private Object m_perfSearchLdapToken;
	private Object m_perfSearchWrapToken;
	private Object m_perfSearchCacheHitToken;
	private Object m_perfSearchCacheMissToken;
	private Object m_perfDNLookupToken;
	private Map<String, String> exceptions=new HashMap<String,String>();

	/**
	 * Constructor.
	 * @param dirService The directory service associated with this query provider.
	 */
	public LdapDirQueryProvider(DirService dirService)
	{
		super( dirService );
		m_ldapDirService = (LdapDirService)dirService;

		try
		{
			m_dirServiceName = dirService.getDirectoryServiceThing().getName();
		}
		catch (Exception ex)
		{
			//always catch
			logger.warn(ex.getMessage(), ex);
			// The placeholder name keeps the performance token names valid when the directory
			// thing cannot be read.
			m_dirServiceName = "<unknown>";
		}
		// setup perf aggregation tokens ...
		m_perfSearchToken = PerfUtil.actionInit("Directory", m_dirServiceName + "-query");
		m_perfSearchPrepToken = PerfUtil.actionInit("Directory", m_dirServiceName + "-prep");
		m_perfSearchLdapToken = PerfUtil.actionInit("Directory", m_dirServiceName + "-ldapSearch");
		m_perfSearchWrapToken = PerfUtil.actionInit("Directory", m_dirServiceName + "-wrap");
		m_perfSearchCacheHitToken = PerfUtil.actionInit("Directory", m_dirServiceName + "-cacheHit");
		m_perfSearchCacheMissToken = PerfUtil.actionInit("Directory", m_dirServiceName + "-cacheMiss");
		m_perfDNLookupToken = PerfUtil.actionInit("Directory", m_dirServiceName + "-dnLookup");
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.portal.service.dir.impl.DirQueryProvider#listPrincipals(int, int, int)
	 */
	public IDirPrincipalList listPrincipals(int type, int begin, int end) throws PortalException
	{
		IPagingCookie pagingCookie = createPagingCookie();
		// begin and end are zero-based, while the cookie is one-based with an exclusive end. For
		// example, begin 0 and end 10 give start 1, end 11 and page size 10. An end of -1 passes
		// through unchanged.
		int pageSize = end - begin;
		// When end does not exceed begin, the cookie's default page size is kept.
		if (pageSize <= 0)
		{
			pageSize = pagingCookie.getPageSize();
		}
		pagingCookie.setPageSize(pageSize);
		// paging cookie positions are one-based
		pagingCookie.setStart(begin + 1);
		if (end != -1)
		{
			end++;
		}
		pagingCookie.setEnd(end);
		//this query string will be ignored since we are reconstructing in search()
		return search( type, "", pagingCookie );
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.service.dir.impl.DirQueryProvider#listPrincipals(int, com.talrero.portal.service.view.IPagingCookie)
	 */
	public IDirPrincipalList listPrincipals(int type, IPagingCookie pagingCookie) throws PortalException
	{
		return search( type, "", pagingCookie );
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.portal.service.dir.impl.DirQueryProvider#search(int, java.lang.String)
	 */
	@Override
	public IDirPrincipalList search(int type, String query) throws PortalException
	{
		return search( type, query, createPagingCookie() );
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.portal.service.dir.impl.DirQueryProvider#search(int, java.lang.String,
	 *      com.talrero.portal.service.view.IPagingCookie)
	 */
	public IDirPrincipalList search(int type, String query, IPagingCookie pagingCookie)
		throws PortalException
	{
		return search( type, query, pagingCookie, false, true, 0 );
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.service.dir.impl.DirQueryProvider#search(int, com.talrero.common.search.query.ISearchQuery)
	 */
	public IDirPrincipalList search(int type, ISearchQuery query) throws PortalException
	{
		return search( type, query, createPagingCookie() );
	}


	@Override
	public IDirPrincipalList search(int type, ISearchQuery query, IPagingCookie pagingCookie)
			throws PortalException
	{
		String queryStr = LdapTools.generateQuery( m_ldapDirService, query, type );
		return search( type, queryStr, pagingCookie, true, true, 0 );
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.service.dir.impl.DirQueryProvider#searchRaw(int, java.lang.String)
	 */
	@Override
	public IDirPrincipalList searchRaw(int type, String rawQuery) throws PortalException
	{
		IPagingCookie pagingCookie = createPagingCookie();
		// Integer.MAX_VALUE/100 is 21474836. This serves as an effectively unbounded page for raw
		// lookups.
		pagingCookie.setEnd( Integer.MAX_VALUE/100 );
		pagingCookie.setPageSize( Integer.MAX_VALUE/100 );
		return search( type, rawQuery, pagingCookie, true, true, 0 );
	}

	/**
	 * Look up the directory principal by id. The query is generated according to id and type.
	 * @param type Directory principal type constant from {@link IDirConstants}. Valid values are one of
	 *                {@link IDirConstants#USER_TYPE} or {@link IDirConstants#GROUP_TYPE}.
	 * @param id The id of the directory principal.
	 * @return The directory principal corresponding to the given id.
	 * @throws PortalException if any problem occurs.
	 */
	@Override
	public IDirPrincipal lookupByID(int type, String id) throws PortalException
	{
		String query = LdapTools.generateIDQuery( m_dirService, id, type );
		IDirPrincipalList results = searchRaw(type, query);
		return !results.isEmpty() ? results.get( 0 ) : null;
	}

	/**
	 * Look up the directory principal by UUID. The query is generated according to UUID and type.
	 * @param type Directory principal type constant from {@link IDirConstants}. Valid values are one of
	 *                {@link IDirConstants#USER_TYPE} or {@link IDirConstants#GROUP_TYPE}.
	 * @param uuid The UUID of the directory principal.
	 * @return The directory principal corresponding to the given UUID.
	 * @throws PortalException if any problem occurs.
	 */
	@Override
	public IDirPrincipal lookupByUUID(int type, String uuid) throws PortalException
	{
		// Only user lookups are answered. Any other type returns null without querying.
		if(IDirConstants.USER_TYPE != type)
		{
			//Under improvement to support Multi-Attribute-UUID-Search
		    //By now we only handle the normal user id 
			return null;
		}
		String query = LdapTools.generateUUIDQuery( m_dirService, uuid,type );
		IDirPrincipalList results = searchRaw(type, query);
		return !results.isEmpty() ? results.get( 0 ) : null;
	}

    
    /**
     * This builds the text form "S-revision-authority-sub1-sub2-...". The revision is byte 0, and
     * the sub-authority count is built from byte 2 (high) and byte 1 (low). Each sub-authority
     * takes four bytes, read from offset 11+4j down to 8+4j.
     */
    private String Sid2String(byte[] SID)
    {
        // covert SID to string. 
      String strSID = "S";
      // add SID revision level 
      long version = SID[0];
      strSID = strSID + ("-" + Long.toString(version));
     // get identifier authority 
      long authority = SID[4];
      for (int i = 0; i < 4; i++) 
      {
          authority <<= 8;
          authority += SID[4+i] & 0xFF;
      }
      strSID = strSID + ("-" + Long.toString(authority));
     // get sub authorities (variable#) 
      long count = SID[2];
      count <<= 8;
      count += SID[1] & 0xFF;   
      for (int j=0;j<count;j++)
      {
           long rid = SID[11+(j*4)] & 0xFF; 
           for(int k=1;k<4;k++)
           {
               rid <<= 8;
               rid += SID[11-k+(j*4)] & 0xFF;
           };    
           strSID = strSID + ("-" + Long.toString(rid));
      };    
     return strSID; 
    }


	/**
	 * For each incoming group search for member's short name only so we can display members
	 * in combined mode correctly.
	 * 
	 * @param dn the DN to query for nested memberships.
	 * @return directory view containing only nested memberships
	 *
	 */
	@Override
	@SuppressWarnings("deprecation")
	public IDirPrincipalList getMemberShipShortCut(String dn)
	{
        String objectClass = LdapTools.getObjectClassQueryFragment(m_ldapDirService,
                IDirConstants.USER_TYPE);
		String query = "("+"&"+"("+objectClass+")"+"(dn=" + escapeFilterValue(dn) + ")"+")";
		
		LdapDirCache ldapDirCache=(LdapDirCache) m_ldapDirService.getDirCache();
		DirPrincipalListView dirPrincipalList = null;
        try {
        	if(ldapDirCache.isCacheEnabled())
			{
				dirPrincipalList  = (DirPrincipalListView)ldapDirCache.getList(query);
			}
			else
			{
				dirPrincipalList = null;
			}
		} catch (PortalException e) {
			logger.info(e.getMessage(), e);
		}
		if(dirPrincipalList !=null)
		{
			logger.debug("retrieved membership informaton from cache for "+query);
			return dirPrincipalList;
		}
		LdapConnectionHolder connection = null;
		dirPrincipalList =new DirPrincipalListView();
    	try
		{ // this is very expensive on large directories, 
    		// so we need to make sure to cache the results.  
			connection = m_ldapDirService.checkout();
			 // Mode 1 expands membership from the binary tokenGroups values, and mode 2 from
			 // ibm-allgroups. Any other value adds no members, and that empty list is still
			 // cached.
			 switch(m_ldapDirService.getDirConfig().getMembershipQuickSearch())
			{
				case 1:
				// query the tokenGroups attribute of the given entry
		        String[] returnedAtts_TG = {"tokenGroups"};
		        // perform limited search for users nested group membership
		        LDAPSearchResults searchResults_TG=
		        			connection.getLdapConnection().search(dn,
		        					LDAPConnection.SCOPE_BASE,objectClass,returnedAtts_TG,false);
		        boolean hasResult=false;
		        StringBuffer sb_TG= new StringBuffer();
		        sb_TG.append("(|");
		        while(searchResults_TG.hasMoreElements()) 
		        { 
		        	LDAPEntry ldapEntry = searchResults_TG.next();
		        	LDAPAttribute attr=ldapEntry.getAttribute("tokenGroups");
		        	if(attr!=null)
		        	{
		        		hasResult=true;
			            byte[][]sidList=attr.getByteValueArray();
			         	for(int i=0;i<sidList.length;i++)
			        	{
			        		String sSid=Sid2String(sidList[i]);
			        		sb_TG.append("(objectSid="+sSid+")");
			        	}
		        	}
					else
		        	{
		        		logger.warn("tokenGroups not found for "+dn);
		        	}
		        }
		        sb_TG.append(")");
		        // The objectSid search runs only if tokenGroups was present. Without it the empty
		        // list is returned.
		        if (hasResult)
				{
			        // Type 1 is passed through as the type argument of the raw search.
			        dirPrincipalList=(DirPrincipalListView)searchRaw(IDirConstants.GROUP_TYPE,sb_TG.toString());
				}
				break;
			
				case 2:
		        String[] returnedAtts_IBM = {"ibm-allgroups"};
		        // perform limited search for users nested group membership
		        LDAPSearchResults searchResults_IBM=
		        			connection.getLdapConnection().search(dn,LDAPConnection.SCOPE_BASE,
		        					objectClass,
		        					returnedAtts_IBM,false);
		        while(searchResults_IBM.hasMoreElements()) { 
		        	LDAPEntry ldapEntry = searchResults_IBM.next();
		    		LDAPAttribute attr=ldapEntry.getAttribute("ibm-allgroups");
		            String[]groupArray=attr.getStringValueArray();
					int i = 0;
					while(i<groupArray.length)
			        {
 
	        			StringBuffer sb_IBM= new StringBuffer();
		        		sb_IBM.append("(|");
					    int count = 0;
						// Groups are sent in OR filters of at most 200 terms each. For example,
						// 450 groups produce three searches of 200, 200 and 50 terms.
						while(i<groupArray.length && count < 200)
						{
		        			String DN = groupArray[i];
		        			//  extract just the short name
		        			String CN=DN.substring(0,DN.indexOf(","));
		        			sb_IBM.append("("+CN+")");
		        			i++;
		        			count++;
			       	 	}
				        sb_IBM.append(")");
		        		dirPrincipalList.addAll(searchRaw(IDirConstants.GROUP_TYPE,sb_IBM.toString()));
			        }
	        	}	
				break;
				
			}
			
        	// Results are cached under the filter built from the DN, which is the same key checked
        	// at the start of this method.
        	if(ldapDirCache.isCacheEnabled())
			{
				ldapDirCache.putList(query, dirPrincipalList);
			}
		}
        catch (Exception ex)
        {
		    logger.error(ex.getMessage(), ex);
		    IThing dirThing;
			try {
				dirThing = ((IThingID) m_ldapDirService).getThing();
				exceptions.put(dirThing.getName(), ex.getLocalizedMessage());
			} catch (MetaException e) {
				e.printStackTrace();
			}
        }
		finally
        { 
  			if(connection !=null)
  			{
  				m_ldapDirService.checkin( connection, false );
			}
  			// The exceptions map is attached to the list even on success. It holds the last error
  			// recorded for each directory name across calls.
  			dirPrincipalList.setExceptions(exceptions);
        }
		return dirPrincipalList;
	}

	/**
	 *
     * @param type Directory principal type constant from {@link IDirConstants}. Valid values are one of
	 *             {@link IDirConstants#USER_TYPE} or {@link IDirConstants#GROUP_TYPE}.
	 * @param dn The distinguished name of the directory principal.
	 * @return The directory principal corresponding to the given distinguished name.
	 * @throws PortalException if any problem occurs.
	 * {@see com.talrero.portal.service.dir.impl.DirQueryProvider#lookupByDN(java.lang.String, int)}
	 */
	@Override
	public IDirPrincipal lookupByDN(int type, String dn) throws PortalException
	{
		String[] lookupAttrList = IDirConstants.USER_TYPE == type
			? LdapTools.getUserAttrList( m_dirService )
			: LdapTools.getGroupAttrList( m_dirService );

		return lookupByDN( dn, lookupAttrList, true, type );
	}

	/**
	 * Convenience method to lookup and return the named attribute.
	 * 
     * @param attrName the name of the attribute to return.
     * @param dn the dn of the user or group to lookup.
     * @param type The type of principal for query.
     * @return The dirPrincipal and not the attribute.
     * @throws PortalException on PortalException
	 */
	public IDirPrincipal getAttribute(String attrName, String dn, int type) throws PortalException
	{
		// The cache is bypassed here, because the principal would carry only the one requested
		// attribute.
		return lookupByDN( dn, new String[]{ attrName }, false, type );
	}

	// create a paging cookie for the directory service, on behalf of the admin user.
	private IPagingCookie createPagingCookie() throws PortalException
	{
		// The paging cookie is created as the admin user, so searches through this provider are
		// not limited by the calling user.
		IMechanicsManager mechMgr = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IThingID dirServiceThingID = m_ldapDirService.getDirectoryServiceThing().getThingID();
		IViewableMechanics mech = (IViewableMechanics)mechMgr.getMechanics(dirServiceThingID);
		IPagingCookie pagingCookie = mech.createPagingCookie( dirServiceThingID, dirServiceThingID.getMetaContext().getUserService().getAdminUserID(), null,
				1, 0, null, null );
		return pagingCookie;
	}

	/**
	 * The DN is normalized before the cache lookup, so differently formatted DNs share one cache
	 * entry. The cache is consulted only when useCache is true.
	 */
	private IDirPrincipal lookupByDN(String dn, String[] lookupAttrList, boolean useCache, int type)
		throws PortalException
	{
		dn = DirectoryTools.normalizeDN( dn );
		IDirPrincipal dirPrincipal = useCache ? m_dirService.getDirCache().get(dn) : null;
		if (dirPrincipal != null)
		{
			return dirPrincipal;
		}

		LdapConnectionHolder connection = m_ldapDirService.checkout();
		LDAPConnection ldapConnection = connection.getLdapConnection();

		try
		{
			((LdapDirService)m_dirService).getPagingCaps();
			PerfUtil.actionStart(m_perfDNLookupToken);
			LDAPEntry entry = read( ldapConnection, dn, lookupAttrList, type );

			dirPrincipal = m_ldapDirService.wrap( entry, useCache );
		}
		catch (LDAPException e)
		{
			// do nothing, leave dirPrincipal null
		}
		finally
		{
			PerfUtil.actionEnd(m_perfDNLookupToken);
			if( connection != null )
			{
				m_ldapDirService.checkin( connection, false );
			}
		}

		return dirPrincipal;
	}

	private LDAPEntry read(LDAPConnection connection, String dn, String[] lookupAttrList, int type)
		throws LDAPException
	{
		if( dn == null )
		{
			return null;
		}

		LDAPSearchConstraints lc = new LDAPSearchConstraints();

		//for retrieval if range
		int rangeEnd = 0;
		int rangeStart = 0;
		String rangeRetrieval = null;
		boolean Finished = false;
		LDAPEntry entry = null;
		LDAPAttribute att = null;
		LDAPAttributeSet attset = null;

		// verify dn matches base query dn
		LdapDirConfig config = (LdapDirConfig) m_ldapDirService.getDirConfig();
		String baseDN = config.getBaseDN();


		boolean matchBaseDN = true;
		// A DN outside the base DN returns null. If the configured base DN differs from its
		// normalized form, the normalized value is saved to the service configuration and the
		// check is run once more.
		if(!LdapTools.normalizeDN(dn).endsWith(baseDN.trim().toLowerCase()))
		{

			// may need to update the baseDN with it's normalized DN value

			String normalizedBaseDN = LdapTools.normalizeDN(baseDN);
			if(!normalizedBaseDN.equals(baseDN))
			{
				m_ldapDirService.getServiceHelper().updateServiceConfig(
				   "baseDN", normalizedBaseDN);
				logger.info("base DN [" + baseDN + "] has been updated with normalized value [" + normalizedBaseDN + "]");

				// check again with updated value

				baseDN = normalizedBaseDN;
				if(!LdapTools.normalizeDN(dn).endsWith(baseDN))
					matchBaseDN = false;
			}
			else
				matchBaseDN = false;
		}
		if(!matchBaseDN)
		{
			logger.warn("return null since DN ["+dn+"] doesn't match baseDN ["+baseDN+"]");
			// can only search for children of baseDN
			return null;
		}

		// start MAX LOOPS if has range
		while(!Finished)
		{

		// This is a ranged attribute retrieval. After the first pass, the request becomes
		// "name;range=N-*" with N one past the last index received. For example,
		// "member;range=0-1499" leads to a request for "member;range=1500-*".
		if(rangeEnd > 0)
		{
			rangeStart=rangeEnd +1;
			rangeRetrieval=rangeRetrieval.split("=")[0];
			rangeRetrieval=rangeRetrieval+"=";
			rangeRetrieval=rangeRetrieval+rangeStart+"-*";
			// This overwrites element 0 of the caller's array, so callers must not reuse the array
			// they pass in.
			lookupAttrList[0]=rangeRetrieval;
		}

		String[] searchAttrs = lookupAttrList;
		boolean queryLPMemberFromGC = false;

	    String[]	subDomainUrls 			= config.getSubDomainURLs();
		// check LP member attribute from each subDomain
		if(lookupAttrList.length == 1 && lookupAttrList[0].equals(config.getMembers()) && subDomainUrls.length > 0)
		{
			searchAttrs = new String[lookupAttrList.length + 1];
			searchAttrs[0] = "instanceType";
			searchAttrs[1] = lookupAttrList[0];
			queryLPMemberFromGC = true;
		}

		debugQuery( dn, LDAPConnection.SCOPE_BASE, lc, dn, searchAttrs );

		LDAPSearchResults results;
        try {
			// If the base-scope search on the DN throws, a single retry searches the base DN with
			// an escaped "dn=" filter. An exception from that retry propagates.
			results = connection.search(dn, LDAPConnection.SCOPE_BASE,
									 LdapTools.getObjectClassQueryFragment( m_ldapDirService, type ),
									 searchAttrs, false, lc);
        }
        catch(Exception ex)
        {
			// fall back to searching by dn filter on the base DN
			results = connection.search(baseDN, LDAPConnection.SCOPE_BASE,
					 "(dn="+escapeFilterValue(dn)+")",
					 searchAttrs, false, lc);
        }
        if( results == null )
		{
			return null;
		}

		entry = results.next();
		LDAPAttributeSet attSet = new LDAPAttributeSet();
		if(entry == null)
		{
			logger.debug("LDAPEntry is null");
		}
		else
		{
			attSet = entry.getAttributeSet();
		}
		LDAPAttribute attributeRange = null;
		// The second attribute of the returned set is taken as the range candidate. It is
		// inspected only on the first pass, while rangeEnd is still 0 or less.
		if(attSet.size() > 1)
		{
			attributeRange=attSet.elementAt(1);
		}
		if(attributeRange != null && rangeEnd <=0) // only the first time
		{
			rangeRetrieval=attributeRange.getName();
			logger.debug("Possible rangeRetrieval attr: " + rangeRetrieval);
			// The range end is the text after the last "-". If there is no "-", or that text is
			// not a number, the attribute is treated as complete.
			int index=rangeRetrieval.lastIndexOf("-")+1;
			if (index > 0)
			{
				try
				{
					rangeEnd=Integer.parseInt(rangeRetrieval.substring(index));
					att = new LDAPAttribute(rangeRetrieval.split(";")[0]);
				}
				catch (Exception ex)
				{
					//test for     member;range=0-4439, 4440
					logger.debug("Unable to parse rangeRetrieval: " + ex.getMessage());
					Finished=true;
				}
			}
			else
			{
				 Finished=true;
			}
		}
		else
		{
			Finished=true;
		}

		// The remaining results are drained so that the search is fully consumed before the
		// connection is used again.
		while (results.hasMoreElements()) // drain the remaining results
		{
			results.nextElement();
		}

		// check LP member attribute from each subDomain
		if(queryLPMemberFromGC)
		{
			LDAPAttribute instanceTypeAttr = LdapTools.getAttribute(entry, searchAttrs[0]);
			LDAPAttribute memberAttr	   = LdapTools.getAttribute(entry, searchAttrs[1]);
			String instanceType			   = null;
			String[] members		  	   = null;
			if(instanceTypeAttr != null)
			{
				Enumeration<?> e = instanceTypeAttr.getStringValues();
				instanceType = e.nextElement().toString();
			}
			if(memberAttr != null)
			{
				members = memberAttr.getStringValueArray();
			}

			// An instanceType of "0" with no member values leads to a search of each subdomain in
			// turn. Each one gets a new protocol-3 connection using this connection's credentials
			// and constraints. The first subdomain that yields members stops the loop.
			if("0".equals(instanceType) && null == members)
			{
				// Check subdomain if "Search in Active Directory Domain" is enabled
				for(String subDomainUrl : subDomainUrls)
				{
					LDAPConnection adConnection = null;
					try
					{
						adConnection = new LDAPConnection();
						LDAPUrl ldapUrl = new LDAPUrl( LdapDirServiceHelper.normalizeLdapUrl(subDomainUrl));
						adConnection.connect( 3, ldapUrl.getHost(), ldapUrl.getPort(),
												connection.getAuthenticationDN(), connection.getAuthenticationPassword(),
												connection.getConstraints() );

						results = adConnection.search( dn, LDAPConnection.SCOPE_BASE,
								 LdapTools.getObjectClassQueryFragment( m_ldapDirService, type ),
								 lookupAttrList, false, lc);

						entry = results.next();
						while (results.hasMoreElements()) // drain the remaining results
						{
							results.nextElement();
						}

						memberAttr = LdapTools.getAttribute(entry, lookupAttrList[0]);
						if(memberAttr != null)
						{
							members = memberAttr.getStringValueArray();
						}
						if(members != null)
						{
							logger.debug("Found member for ["+dn+"] from AD Domain ["+subDomainUrl+"]");
							break;
						}
					}
					catch (LDAPReferralException ignored)
					{
						logger.debug(ignored.getMessage(), ignored);
					}
					catch (Exception ex)
					{
						logger.info(ex.getMessage(),ex);
					}
					finally
					{
						if(adConnection != null)
						{
							// Every subdomain connection is disconnected, whether the search
							// succeeded or failed.
							adConnection.disconnect();
							adConnection=null;
						}
					}
				}
			}
		}

		// handle range response
		if (rangeEnd > 0)
		{
			attset = entry.getAttributeSet();
			LDAPAttribute temp = attset.getAttribute( rangeRetrieval );
			if ( temp!= null)
			{
				Enumeration<?> e = temp.getStringValues();
				while (e.hasMoreElements())
				{
					String value=(String) e.nextElement();
					att.addValue(value);
				}
				// The loop ends once the server returns a name ending in "*", which marks the last
				// chunk of the range.
				if(temp.getName().endsWith("*"))
				{
					Finished=true;
				}
			}
		}
		} // END range while loop

		// replace the ranged attribute with the accumulated values
		if(att != null && lookupAttrList[0].equalsIgnoreCase(rangeRetrieval))
		{
			attset = entry.getAttributeSet();
			attset.remove(rangeRetrieval);
			attset.add(att);
			entry = new LDAPEntry(entry.getDN(), attset);

		}

		return entry;
	}

	@SuppressWarnings("deprecation")
    private IDirPrincipalList search(int type, String query, IPagingCookie pagingCookie, boolean pre_filteredExpression, boolean useCache, int retryCnt)
		throws PortalException
	{
		try
		{
            // A null query is treated as empty. A query that parses as a DN is normalized, so that
            // equal DNs give the same query and cache key.
            if (query == null)
            {
                query = "";
            }
            else if (DN.isDN(query))
            {
                query = DirectoryTools.normalizeDN(query);
            }
            
			int previous_m_size = 0;
			PerfUtil.actionStart(m_perfSearchToken);
			PerfUtil.actionStart(m_perfSearchPrepToken);

			LdapDirCache cache = (LdapDirCache) m_ldapDirService.getDirCache();
			LdapPagingCookie cookie = (LdapPagingCookie) pagingCookie;
			
			LdapDirConfig dirConfig = (LdapDirConfig) m_ldapDirService.getDirConfig();

			LdapConnectionHolder connection = null;	
			previous_m_size = cookie.getPreviousPageSize();

			// create the query and cache key
			if(!pre_filteredExpression)
			{
				query = LdapTools.generateQuery( m_ldapDirService, query, type );
			}
			else
			{
			    StringBuilder queryBld = new StringBuilder();
			    
			    if (StringUtils.isNotBlank(query))
                {
			        // A prefiltered query is wrapped in parentheses unless it already starts with
			        // one. For example, "cn=x" becomes "(cn=x)". A blank query becomes the empty
			        // string.
			        if (query.startsWith("("))
			        {
			            queryBld.append(query.trim());
			        }
			        else
			        {
			            queryBld.append("(").append(query.trim()).append(")");
			        }
			    }
			    				
				query = queryBld.toString();
			}
			QueryHolder queryHolder = cookie.prepareQuery(connection, m_ldapDirService, query, type);
			PerfUtil.actionEnd(m_perfSearchPrepToken);

			// The cache is skipped when it is missing, disabled, or useCache is false. A hit
			// returns at once, so no connection is checked out.
			IDirPrincipalList dirPrincipalList = cache == null || !useCache || !cache.isCacheEnabled()
				? null : cache.getList(cookie, queryHolder);

			if (dirPrincipalList != null)
			{
				PerfUtil.actionStart(m_perfSearchCacheHitToken);
				PerfUtil.actionEnd(m_perfSearchCacheHitToken);
				return dirPrincipalList;
			}

			boolean beganWrappingResults = false;
			boolean destroyConnection = false;
			try
			{
			    PerfUtil.actionStart(m_perfSearchLdapToken);
			    connection = m_ldapDirService.checkout(cookie);
			    
			    LDAPSearchConstraints ldc = cookie.generateConstraints(connection, m_ldapDirService);
			    
			    dirPrincipalList=new DirPrincipalListView();
			
			    final int searchScope = LDAPConnection.SCOPE_SUB;
	
			    String baseDN = (IDirConstants.USER_TYPE == type) ? dirConfig.getUserDNSafe() : dirConfig.getGroupDNSafe();
			    long ms = 0;
				// USER_TYPE selects the user attribute list, and any other type selects the group
				// list, by the same test as the base DN above.
				String[] attributes = ( IDirConstants.USER_TYPE == type )
						? LdapTools.getUserAttrList( m_dirService )
						: LdapTools.getGroupAttrList( m_dirService );
			    if (logger.isDebugEnabled())
			    {
					ms = debugQuery( query, searchScope, ldc, baseDN, attributes );
			    }
			    
				LDAPSearchResults searchResults = connection.getLdapConnection().search(
			        baseDN, searchScope, query, attributes, false, ldc);
			
			    if (logger.isDebugEnabled())
				{
			    	debugQueryResult( ms );
					logger.debug("searchResults count: " + searchResults.getCount() );
					logger.debug("LdapPagingCookie: " + pagingCookie);
				}
	
			    PerfUtil.actionStart(m_perfSearchWrapToken);
			    beganWrappingResults = true;
			    
			    boolean hasMoreDirPrincipals = true;
			    // A referral or a size-limit error ends the loop and keeps the entries gathered so
			    // far. Any other LDAPException goes to the outer catch. A single entry that fails
			    // to wrap is logged and skipped.
			    while (searchResults.hasMoreElements() && hasMoreDirPrincipals)
			    {
				    try
				    {
						LDAPEntry ldapEntry = searchResults.next();
						if( null == ldapEntry )
						{
							logger.warn("Unable to process ldapEntry because it's null, continuing");
							continue;
						}
	
					    try
					    {
							IDirPrincipal dirPrincipal = m_ldapDirService.wrap( ldapEntry, true );
							if( dirPrincipal != null )
							{
								dirPrincipalList.add( dirPrincipal );
							}
							else
								logger.warn("Unable to wrap principal: " + ldapEntry.getDN());
					    }
					    catch (Exception ex)
					    {
					    	//if one fails, continue
							logger.warn("Unable to process ldapEntry, continuing", ex);
					    }
				    }
				    catch (LDAPReferralException ldapReferralException)
				    {
						logger.debug(ldapReferralException.getMessage(), ldapReferralException);
						hasMoreDirPrincipals = false;
				    }
				    catch (LDAPException e)
				    {
						if (e.getLDAPResultCode() == LDAPException.SIZE_LIMIT_EXCEEDED)
						{
							hasMoreDirPrincipals = false;
						}
						else
						    throw e;
				    }
				    catch(Throwable t)
				    {
				    	/*
				    	 * We shouldn't get down here *unless* there is some major issue with 
				    	 * trying to parse the query results in searchResults.next()
				    	 */
				        logger.error(t.getMessage(), t);
				        // no resend-logic in here
				        throw t;
				    }
	
				}
	
			    // The list cached for the previous page size is put in front of the new results,
			    // so the cached list covers every entry fetched so far and not just this page. The
			    // earlier cached list object itself is extended in place.
			    if (useCache && cache.isCacheEnabled())
			    {
			    	// prepend the list cached for the previous page
			    	String previous_cacheKey = getPreviousCacheKey( type ,previous_m_size,queryHolder.getNormalizedCacheKey() );
			    	if(previous_cacheKey != null)
			    	{
			    		IDirPrincipalList prev_list = cache.getList(previous_cacheKey);
			    		if(prev_list != null)
			    		{
			    			prev_list.addAll(dirPrincipalList);
			    			dirPrincipalList = prev_list;
			    		}
			    		logger.debug("previous Key   "+ previous_cacheKey +"    current Key  " + queryHolder.getNormalizedCacheKey());
			    	}

			    }
			    // The cookie records the results here, after any prepend and before caching. This
			    // lets the cache and slice steps below see the paging state for this search.
			    cookie.setResult(connection, m_ldapDirService, searchResults, dirPrincipalList, queryHolder,pre_filteredExpression);
	
			    //cache the list
			    if (useCache && cache.isCacheEnabled())
			    {
			    	dirPrincipalList = cache.putList(cookie, queryHolder, dirPrincipalList);
					PerfUtil.actionStart(m_perfSearchCacheMissToken);
					PerfUtil.actionEnd(m_perfSearchCacheMissToken);
			    }
			    else if (cookie instanceof VLV)
			    {
					// virtualListService does not return capped result sets, we need to cap page.
					dirPrincipalList = LdapDirCache.sliceList( cookie, queryHolder, dirPrincipalList );
				}
			}
			catch (LDAPException e)
			{
				// After any LDAPException the connection is destroyed in finally rather than
				// checked back into the pool.
				destroyConnection=true;
			    if (cookie.isEndOfSearch())
			    {
					logger.debug("Has reach the end of the search. " + pagingCookie);
			    	// When the cookie already reports the end of the search, the failure is
			    	// treated as the end and null is returned. Callers must therefore handle a
			    	// null list.
			    	return null;
			    }
				else
				{
				    logger.debug("LdapPagingCookie: " + pagingCookie);
				    logger.debug("LdapConnection: " + connection.getLdapConnection() +
						"; expiration is "+ m_ldapDirService.m_ldapPooledObjectManager.isExpired( connection ) );
				    logger.warn("LDAP Directory [" + m_dirServiceName +  "] Failed LDAP Search for: " + query, e);
					if (pagingCookie instanceof Paging)
					{
						Paging paging = (Paging)pagingCookie;
						LDAPControl[] controls = paging.getPageControls();
						// search on unindexed attributes, example: managedBy, manager, dn, modifytimestamp
						for (LDAPControl control : controls)
						{
							if (control instanceof LDAPSortControl)
							{
								// need to throw a better exception here?
								if( 18 == e.getLDAPResultCode() && (e.getLDAPErrorMessage().indexOf("serverSort control: No ordering rule") > -1) )
								{
									PortalException pEx =
										new PortalException(e, Xt_ldapdirsvcResources.class, "POP.012.0008.wm_xt_ldapdirsvc",
											new Object[] { connection.getLdapConnection().toString() });

	
									logger.warn(pEx.getMessage());
									throw pEx;
								}
								break;
							}
						}
					}
	                // Result code 85 causes a retry on a fresh connection. retryCnt starts at 0
	                // from every public entry point, so there are at most three retries before a
	                // PortalException is thrown.
	                if (85 == e.getLDAPResultCode())
	                {
						if( 3 == retryCnt )
						{
					    	//we have retry 3 times
		                	logger.warn("Exceeded retries(3) due to connection timeouts, aborting search");
		                	throw new PortalException( e );
						}
						else
						{
					    	logger.warn("Timed out while waiting for search to complete."
									+ "Destroying connection and re-trying",
									e );
							// something is very wrong destroy this connection
							m_ldapDirService.destroy( connection );
							// The field is nulled after destroy so that the finally block neither
							// destroys nor checks in the same connection a second time.
							connection = null;
			                //retry with a new connection
							retryCnt++;
			                // The retry passes the query that has already been generated or
			                // wrapped. It is marked as prefiltered, so on the retry the query does
			                // not go through generateQuery again.
			                return search(type, query, pagingCookie, true, useCache, retryCnt );
						}
	                }
	                else
	                    throw new PortalException(e);
				}
	        }
			catch(Throwable t)
			{
				logger.error("LDAP Directory ["  + m_dirServiceName + "] Failed LDAP Search for: " + query, t);
				throw new PortalException(t);
			}
			finally
			{
			    if (connection != null)
			    {
			        if (destroyConnection)
					    m_ldapDirService.destroy( connection );
			        else
					{
						// The connection's age is reset before check-in, so a connection that has
						// just been used successfully goes back into the pool as fresh.
						connection.resetAge();
					    m_ldapDirService.checkin( connection, false );
			        }
				}
			    if (beganWrappingResults)
				    PerfUtil.actionEnd( m_perfSearchWrapToken );
				PerfUtil.actionEnd( m_perfSearchLdapToken );
			}

			return dirPrincipalList;
		}
		finally
		{
			PerfUtil.actionEnd(m_perfSearchToken);
		}
	}

    private String getPreviousCacheKey(int type,int previous_m_size, String key)
	{
    	// Only keys that start with "paging" have a previous page. Any other key returns null, and
    	// the caller then skips the prepend step.
    	if (!key.startsWith("paging"))
    	{
    	    return null;
    	}
		StringBuffer previousKey = new StringBuffer();
		// The key is split on ":" and rebuilt field by field. Fields 3 and 6 are replaced with the
		// previous page size, and every other field is copied unchanged. For example,
		// "paging:a:b:10:c:d:10" with previous size 5 becomes "paging:a:b:5:c:d:5".
		String[] str_list = key.split(":");
		for (int i=0;i<str_list.length;i++) {
			String tmp = "";
			switch (i){
				case 0://0:paging
					tmp = str_list[i];
					break;
				case 3://3:previous_paging_size:page_size
					tmp=":"+ previous_m_size;
					break;
				case 5://5:method_DN or other member_DN ?
					tmp=":"+str_list[i];
					break;
				case 6://previous_paging_size
					tmp=":"+ previous_m_size;
					break;
	    		default:
	    			tmp=":"+str_list[i];
	    			break;
			}
			previousKey.append(tmp);
		}
		return previousKey.toString();
	}

    private long debugQuery(String query, int searchScope, LDAPSearchConstraints ldc, String baseDN, String[] attributes)
	{
		// The start time is returned so that debugQueryResult can log the elapsed milliseconds.
		long ms = System.currentTimeMillis();
		StringBuffer stringBuffer = new StringBuffer(4096);
		stringBuffer.append("directory search:");
		stringBuffer.append("\r\n\tquery: " + query);
		stringBuffer.append("\r\n\tscope: " + getScopeName(searchScope));
		stringBuffer.append("\r\n\ttimeout: " + ldc.getServerTimeLimit() + "s");
		stringBuffer.append("\r\n\tbaseDN: " + baseDN);
		stringBuffer.append("\r\n\tmaxSize: " + ldc.getMaxResults());
		if(attributes!=null && attributes.length>0)
		{
			stringBuffer.append("\r\n\tattributes: '");
			int count = 0;
			for(String attribute:attributes)
			{
				stringBuffer.append(attribute);
				// Every attribute is closed with a quote, and all but the last are followed by a
				// separator. For example, [cn, mail] is logged as 'cn' , 'mail'.
				if(count<=attributes.length-1)
				{
					stringBuffer.append("'");
				}
				if(count<=attributes.length-2)
				{
					stringBuffer.append(" , '");
				}
				count++;
			}
		}
		logger.debug(stringBuffer.toString());
		return ms;
	}

    /**
     * This escapes the characters that have meaning in LDAP search filters. For example, "a*b"
     * becomes "a\2ab" and "x(y)" becomes "x\28y\29". Null is returned unchanged.
     */
    private static String escapeFilterValue(String value)
	{
		if (value == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray())
		{
			switch (c)
			{
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

    private String getScopeName(int searchScope)
	{
    	String scopeName = null;
		switch (searchScope)
		{
			case LDAPConnection.SCOPE_BASE:
				scopeName = "SCOPE_BASE";
				break;
			case LDAPConnection.SCOPE_ONE:
				scopeName = "SCOPE_ONE";
				break;
			case LDAPConnection.SCOPE_SUB:
				scopeName = "SCOPE_SUB";
				break;
			default:
				scopeName = "UnKnown";
				break;
		}
		return scopeName;
	}

    private void debugQueryResult(long ms)
	{
		long result = System.currentTimeMillis() - ms;
		StringBuffer stringBuffer = new StringBuffer(4096);
		stringBuffer.append("directory search results:");
		stringBuffer.append("\r\n\ttime: " + result + "ms");
		logger.debug(stringBuffer.toString());
	}
}
