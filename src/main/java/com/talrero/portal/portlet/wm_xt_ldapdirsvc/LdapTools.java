/*
 * Static helpers for an LDAP directory service. They read attributes from `LDAPEntry` objects,
 * falling back to a case-insensitive name match. They classify entries as group or user by
 * objectclass, and they build attribute request lists and localized title lists from the service's
 * `LdapDirConfig`. They also compose LDAP search filter strings: each filter wraps the objectclass
 * fragment from `DirMechanicsUtils` in an outer "(&" group, and user-supplied values pass through
 * `escapeFilterValue` or `escapeDN` first. The only shared state is the logger; every method is
 * static and reads configuration through the `IDirService` it is given.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.common.search.query.IQueryRefine;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.dir.impl.DirMechanicsUtils;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.resources.Xt_ldapdirsvcDescriptorResources;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirConfig;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.system.PortalSystem;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPDN;
import netscape.ldap.LDAPEntry;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

public class LdapTools implements IDirConstants 
{
	/**
	 * Written only by `escapeDN` and `normalizeDN`, which log warnings here instead of throwing.
	 */
	private static Logger logger = LoggingUtils.getLogger(LdapTools.class, new String[] { "directory", "ldapdirsvc" });
	public static final String OBJECT_CLASS = "objectclass";
	/**
	 * `getAttributeComplex` compares a single text value against this, ignoring case, so an
	 * attribute stored as the text "null" comes back as Java null.
	 */
	private static final String NULL = "null";
	/**
	 * Requested together with objectSid only when membership quick search is set to 1 in
	 * `getGroupAttrList`.
	 */
	public static final String PRIMARY_GROUP_ID = "primaryGroupID";
	
	/**
	 * Returns 1 for a group and 0 otherwise. The objectclass values are scanned in order, and the
	 * first one matching either configured class decides the result. For example, values
	 * {"top","groupOfNames"} with group class "groupOfNames" give 1. A missing objectclass
	 * attribute or no match gives 0, the same as a user match.
	 */
	public static int getObjectType(LdapDirConfig ldapDirConfig, LDAPEntry ldapEntry)
	{
		int type = 0;
		LDAPAttribute ldapAttribute = getAttribute( ldapEntry, OBJECT_CLASS );
		if( ldapAttribute != null )
		{
			String groupObjectClass = ldapDirConfig.getGroupObjectClass();
			String userObjectClass = ldapDirConfig.getUserObjectClass();
			String[] values = ldapAttribute.getStringValueArray();
			for( int index = 0; index < values.length; index++ )
			{
				String value = values[ index ];
				if(StringTools.isEmpty(value))
					continue;
				if (groupObjectClass != null && value.equalsIgnoreCase(groupObjectClass)) 
				{
					type = 1;
					return type;
				}
				if (userObjectClass != null && value.equalsIgnoreCase(userObjectClass)) 
				{
					type = 0;
					return type;
				}
			}
		}
		return type;
	}
	
	/**
	 * Returns only the first value of a possibly multi-valued attribute. `defValue` is returned
	 * when the attribute is absent or has no values.
	 */
	public static String getAttributeSimple( LDAPEntry ldapEntry, String attrName, String defValue )
	{		
		LDAPAttribute ldapAttribute = getAttribute( ldapEntry, attrName );
		if( ldapAttribute == null )
		{
			return defValue;
		}
		String[] values = ldapAttribute.getStringValueArray();
		if( values == null || values.length < 1 )
		{
			return defValue;
		}
		else
		{
			return values[0];
		}
	}

	/**
	 * Tries the exact name first. If that is missing or empty, it walks the entry's attribute set
	 * and returns the first name equal ignoring case, which may itself be empty. With no match it
	 * returns the exact lookup result, either null or the empty attribute. `attrName` must be
	 * non-null whenever the fallback loop runs.
	 */
	public static LDAPAttribute getAttribute( LDAPEntry ldapEntry, String attrName )
	{
		LDAPAttribute ldapAttribute = ldapEntry.getAttribute( attrName );
		if( ldapAttribute != null && ldapAttribute.size() > 0 )
		{
			return ldapAttribute;
		}
		else
		{
			for (Enumeration<?> e = ldapEntry.getAttributeSet().getAttributes(); e.hasMoreElements();) 
			{
				LDAPAttribute anAttr = (LDAPAttribute) e.nextElement();
				if(attrName.equalsIgnoreCase(anAttr.getName()))
				{
				    return anAttr;
				  }
			}
		}

		return ldapAttribute;
	 }
	
	/**
	 * Returns null when the attribute cannot be found. Otherwise it returns every value of the
	 * attribute as a string.
	 */
	public static String[] getMultiAttribute( LDAPEntry ldapEntry, String attrName )
	{	
		String[] value = null;
		LDAPAttribute ldapAttribute = getAttribute( ldapEntry, attrName );
		if( ldapAttribute != null )
		{
			value = ldapAttribute.getStringValueArray();
		}
		return value;
	}
	
	/**
	 * A set is used so that config fields mapped to the same LDAP attribute are requested once.
	 * The order of the returned array therefore follows HashSet iteration and is not fixed.
	 */
	public static String[] getUserAttrList( IDirService dirService )
	{
		LdapDirConfig dirConfig = ( LdapDirConfig )dirService.getDirConfig();

		Set<String> attrList = new HashSet<String>( 11 );

	
		attrList.add( dirConfig.getUserID());
		attrList.add( dirConfig.getUserUUID());

		attrList.add( dirConfig.getFullName() );
		attrList.add( dirConfig.getFirstName() );
		attrList.add( dirConfig.getLastName() );
		attrList.add( dirConfig.getUserEmail() );
		attrList.add( LdapTools.OBJECT_CLASS );
		attrList.add("name");
		String userDisabled = dirConfig.getUserDisabled();
		// The disabled-flag attribute is optional in configuration and is requested only when one
		// is configured.
		if ( StringTools.notEmpty(userDisabled)) 
		{
			attrList.add(userDisabled);
		}

		return attrList.toArray( new String[ attrList.size() ]);
	}
	
	/**
	 * Builds the group attribute list in the same way as the user list. objectSid and
	 * `primaryGroupID` are added only when membership quick search equals 1.
	 */
	public static String[] getGroupAttrList( IDirService dirService )
	{
		LdapDirConfig dirConfig = ( LdapDirConfig )dirService.getDirConfig();

		Set<String> attrList = new HashSet<String>( 11 );

		attrList.add( dirConfig.getGroupID());
		attrList.add( dirConfig.getGroupName() );
		attrList.add( dirConfig.getGroupEmail() );
		attrList.add( LdapTools.OBJECT_CLASS );
		attrList.add("name");
				
		if( dirConfig.getMembershipQuickSearch() == 1 )
		{
			attrList.add( "objectSid" );
			attrList.add( PRIMARY_GROUP_ID );
		}

		return attrList.toArray( new String[ attrList.size() ]);
	}
	
	/**
	 * Titles are returned in a fixed order, indexes 0 to 8, each looked up under the
	 * preference-name key built by `localize`.
	 */
	public static String[] getUserAttrTitleList( Locale locale )
	{
		String[] attrList = new String[9];
		attrList[0] =  localize( "userID", locale );
		attrList[1] =  localize( "userUUID", locale );
		attrList[2] =  localize( "fullName", locale );
		attrList[3] =  localize( "firstName", locale );
		attrList[4] =  localize( "lastName", locale );
		attrList[5] =  localize( "userEmail", locale );
		attrList[6] =  localize( "userObjectClass", locale );
		attrList[7] =  localize( "userDN", locale );
		attrList[8] =  localize( "name", locale );
		return attrList;
	}
	/**
	 * Extracts the value of the leading RDN when the DN starts with exactly `idAttribute` followed
	 * by "=" (case-sensitive). The value runs up to the first comma. For example, "uid" with
	 * "uid=jsmith,ou=people" gives "jsmith". The result is null for a blank DN, another leading
	 * attribute, no comma, or an empty value: "uid=,ou=x" has end equal to start.
	 */
	public static String retrieveIDValueFromDN(String DN, String idAttribute){
		String id = null;
		String idAttributePrefix = idAttribute + "=";
		if (StringUtils.isNotBlank(DN) && DN.startsWith(idAttributePrefix) && DN.indexOf(",") > -1) {
			int endOfUid = DN.indexOf(",");
			int startOfUid = DN.indexOf(idAttributePrefix) + idAttributePrefix.length();
			if (endOfUid > startOfUid) {
				id = DN.substring(startOfUid, endOfUid);
		}
		}
		return id;		
	}





	/**
	 * Group titles in fixed order, indexes 0 to 5, using the same key scheme as the user titles.
	 */
	public static String[] getGroupAttrTitleList( Locale locale )
	{
		String[] attrList = new String[6];
		attrList[0] = localize( "groupID", locale );
		attrList[1] = localize( "groupName", locale );
		attrList[2] = localize( "groupEmail", locale );
		attrList[3] = localize( "groupObjectClass", locale );
		attrList[4] = localize( "groupDN", locale );
		attrList[5] = localize( "name", locale );
		return attrList;
	}

	/**
	 * Builds "(&<objectclass fragment>(id=value))". The id is the configured user ID attribute for
	 * `USER_TYPE` and the group ID attribute for any other type. With default wildcards on and
	 * user id "uid", "smith" becomes "(&<fragment>(uid=*smith*))".
	 */
	public static String generateQuery( IDirService dirService, String query, int type )
	{
		LdapDirConfig dirConfig = ( LdapDirConfig )dirService.getDirConfig();

		String id = ( USER_TYPE == type )? dirConfig.getUserID() : dirConfig.getGroupID();

		StringBuffer buffer = new StringBuffer( 256 );

		// If doing objectclass searches also, the proper parenthesies must also be included.
		buffer.append("(&");
		
		buffer.append( getObjectClassQueryFragment( dirService, type ));
			
		// Quotes are stripped before the emptiness test, so a query of only quotes matches every
		// entry through "id=*".
		query = StringTools.removeChars(query, "\"");
		if( StringTools.isEmpty( query ) || query.compareTo("*")==0)
		{
			buffer
				.append( "(" )
				.append( id )
				.append( "=" )
				.append( "*" );
		}
		else
		{
			boolean defaultWildcardSearches = dirConfig.getDefaultWildcardSearches();
			if(defaultWildcardSearches){
				// The surrounding asterisks are appended raw and only the query text is escaped,
				// so they stay filter wildcards.
				buffer
				.append( "(" )
				.append( id )
				.append( "=" )
				.append( "*" )
				.append( escapeFilterValue( query ) )
				.append( "*" );
			}
			else{
				buffer
				.append( "(" )
				.append( id )
				.append( "=" )
				.append( escapeFilterValue( query ) );
			}		
		}

		// The two closing parentheses close the attribute term opened above and the outer "(&".
		buffer.append( "))" );

		return buffer.toString();
	}
	
	public static String generateIDQuery( IDirService dirService, String query, int type )
	{
		return DirMechanicsUtils.generateIDQuery(dirService, query, type);
	}
	
	public static String generateUUIDQuery( IDirService dirService, String query, int type )
	{
		return DirMechanicsUtils.generateUUIDQuery(dirService, query, type);
	}
	
	/**
	 * Turns a keyword plus optional refiners into a filter. Each searchable field uses the value
	 * of a matching refiner if one exists, otherwise the keyword. Keyword terms are OR-ed
	 * together. Refine terms are OR-ed or AND-ed depending on `useOrCondition`. Both groups are
	 * AND-ed with the objectclass fragment.
	 */
	public static String generateQuery( IDirService dirService, ISearchQuery searchQuery, int type ) throws PortalException 
	{
		LdapDirConfig dirConfig = ( LdapDirConfig )dirService.getDirConfig();

		//
		// first obtain the search key...
		//
		boolean fullWildCard = false;
		String keySearchString = searchQuery.getKeywordQuery();
		// An empty keyword sets `fullWildCard`, so no field receives the keyword and only refiners
		// and objectclass constrain the result.
		if(StringTools.isEmpty(keySearchString))
		{
			keySearchString = "*";
			fullWildCard = true;
		}
		boolean defaultWildcardSearches = dirConfig.getDefaultWildcardSearches();
		// Wrapping happens only when the keyword has no '*' yet: "ann" becomes "*ann*", while
		// "an*" is kept as typed.
		if(keySearchString.indexOf('*') < 0 && defaultWildcardSearches)
		{
			keySearchString = "*" + keySearchString + "*";
		}
		
		//
		// build the mapping from search values to LDAP key
		//
		Map<String,String> keyFieldMap = new HashMap<String,String>();
		// Maps logical search field names to configured LDAP attributes. A type other than user,
		// group or role leaves the map empty, so the filter holds only the objectclass fragment.
		switch(type)
		{
			case USER_TYPE:
				keyFieldMap.put("user", dirConfig.getUserID());
				keyFieldMap.put("firstName", dirConfig.getFirstName());
				keyFieldMap.put("lastName", dirConfig.getLastName());
				keyFieldMap.put("email", dirConfig.getUserEmail());
				break;
				
			case GROUP_TYPE:
				keyFieldMap.put("group", dirConfig.getGroupID());
				keyFieldMap.put("groupName", dirConfig.getGroupName());
				keyFieldMap.put("email", dirConfig.getGroupEmail());
				break;
				
			case ROLE_TYPE: 
				throw new IllegalArgumentException("Searching Roles are no supported for ldap dir services");
		}
		
		//
		// calculate the two filter maps:
		//		primaryKeyFieldMap: search fields for which the master search key will be used
		//		refineKeyFieldMap: refiner values to use instead of master search key
		//
		Map<String,String> primaryKeyFieldMap = new HashMap<String,String>();
		Map<String,String> refineKeyFieldMap = new HashMap<String,String>();
		IQueryRefine[] refineQueries = searchQuery.getRefineQueries(); 
		// Both result maps are keyed by LDAP attribute name. If two logical fields are configured
		// with the same attribute, the later one overwrites the earlier.
		for(Iterator<String> keyFieldIter = keyFieldMap.keySet().iterator(); keyFieldIter.hasNext();)
		{
			String keyFieldName = keyFieldIter.next();
			String ldapFieldName = keyFieldMap.get(keyFieldName);
			if(StringTools.isEmpty(keyFieldName) || StringTools.isEmpty(ldapFieldName))
				continue;

			// for each search field, determine if we should use the master search key value, or try to find
			// a refining filter value for this particular field
			boolean foundRefiningValue = false;
			// A field takes the first refiner whose name matches ignoring case and whose name and
			// value are both non-empty. For example, keyword "ann" with refiner lastName=Lee puts
			// the last-name attribute in the refine map with "Lee" and the other fields in the
			// primary map with "*ann*".
			if(refineQueries != null)
			{
				for(IQueryRefine query : refineQueries)
				{
					String refineFieldName = query.getFieldName();
					String refineFieldValue = query.getValue();
					if(StringTools.isEmpty(refineFieldName) || StringTools.isEmpty(refineFieldValue))
						continue;
					
					if(keyFieldName.equalsIgnoreCase(refineFieldName))
					{
						refineKeyFieldMap.put(ldapFieldName, refineFieldValue);
						foundRefiningValue = true;
						break;
					}
				}
			}
			if(!foundRefiningValue && !fullWildCard)
				primaryKeyFieldMap.put(ldapFieldName, keySearchString);
		}
		
		
		//
		// build the primary search (using the master search text key)
		//
		StringBuffer primarySearchBuffer = new StringBuffer();
		// The "(|" operator is added only for two or more terms, since a single term stands alone
		// in LDAP filter syntax.
		if(primaryKeyFieldMap.size() > 1)
			primarySearchBuffer.append("(|");
		for(Iterator<String> primaryKeyIter = primaryKeyFieldMap.keySet().iterator(); primaryKeyIter.hasNext();)
		{
			String ldapFieldName = primaryKeyIter.next();
			String searchFieldValue = primaryKeyFieldMap.get(ldapFieldName);
			// Keyword values were already wrapped above and contain '*', so this check leaves them
			// unchanged.
			if(searchFieldValue.indexOf('*') < 0 && defaultWildcardSearches)
			{
				searchFieldValue = "*" + searchFieldValue + "*";
			}
			
			primarySearchBuffer.append("(");
			primarySearchBuffer.append(ldapFieldName);
			primarySearchBuffer.append("=");
			// Escaping leaves '*' alone, so wildcards still work while parentheses, backslash and
			// NUL are hex-escaped.
			primarySearchBuffer.append(escapeFilterValue(searchFieldValue));
			primarySearchBuffer.append(")");
		}
		if(primaryKeyFieldMap.size() > 1)
			primarySearchBuffer.append(")");
		
		//
		// build the refine portion of the query
		//
		StringBuffer refineSearchBuffer = new StringBuffer();
		// The else binds to the inner if. With more than one refiner the group opens as "(|" when
		// `useOrCondition` is true, otherwise as "(&". A single refiner has no operator.
		if(refineKeyFieldMap.size() > 1)
			if(searchQuery.useOrCondition())
				refineSearchBuffer.append("(|");
			else
				refineSearchBuffer.append("(&");
		for(Iterator<String> refineKeyIter = refineKeyFieldMap.keySet().iterator(); refineKeyIter.hasNext();)
		{
			String ldapFieldName = refineKeyIter.next();
			String refineFieldValue = refineKeyFieldMap.get(ldapFieldName);
			// Refine values follow the same wildcard rule: "Lee" becomes "*Lee*" when default
			// wildcards are on.
			if(refineFieldValue.indexOf('*') < 0 && defaultWildcardSearches)
			{
				refineFieldValue = "*" + refineFieldValue + "*";
			}
			
			refineSearchBuffer.append("(");
			refineSearchBuffer.append(ldapFieldName);
			refineSearchBuffer.append("=");
			refineSearchBuffer.append(escapeFilterValue(refineFieldValue));
			refineSearchBuffer.append(")");
		}
		if(refineKeyFieldMap.size() > 1)
			refineSearchBuffer.append(")");
		
		
		//
		// assemble the final query
		//
		StringBuffer queryBuffer = new StringBuffer();
		// The final shape is "(&<fragment>(&<primary><refine>))" when both groups exist, or
		// "(&<fragment><group>)" with one. With neither group it is just "(&<fragment>)".
		queryBuffer.append("(&");
		queryBuffer.append(getObjectClassQueryFragment(dirService, type));
		if(primaryKeyFieldMap.size() > 0 && refineKeyFieldMap.size() > 0)
			queryBuffer.append("(&");
		
		if(primaryKeyFieldMap.size() > 0)
			queryBuffer.append(primarySearchBuffer.toString());
		if(refineKeyFieldMap.size() > 0)
			queryBuffer.append(refineSearchBuffer.toString());
		
		if(primaryKeyFieldMap.size() > 0 && refineKeyFieldMap.size() > 0)
			queryBuffer.append(")");
		queryBuffer.append(")");
		
		return queryBuffer.toString();
	}
	
	/**
	 * Hex-escapes backslash, both parentheses and NUL as the LDAP string filter format requires.
	 * '*' passes through so callers can build wildcard terms. For example, "a(b)" becomes
	 * "a\28b\29".
	 */
	private static String escapeFilterValue(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\5c"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	

	/**
	 * The query text is inserted unescaped after "(" and must already be an "attr=value" term. The
	 * closing "))" ends both it and the outer group: "cn=sales" gives "(&<fragment>(cn=sales))".
	 */
	public static String generateQueryForAttributeQuery( IDirService dirService, String query, int type )
	{
		StringBuffer buffer = new StringBuffer( 256 );
		
		// If doing objectclass searches also, the proper parenthesies must also be included.
		buffer.append("(&");
		
		buffer.append( getObjectClassQueryFragment( dirService, type));

		buffer.append("(").append(query);
		
		buffer.append( "))" );

		return buffer.toString();
	}

	/**
	 * Finds groups whose configured member attribute equals the principal's DN. The DN is escaped
	 * per RDN, then parentheses and '*' are hex-escaped so the DN cannot alter the filter
	 * structure or act as a wildcard.
	 */
	public static String getMembershipQuery( IDirService dirService, IDirPrincipal dirPrincipal ) throws PortalException
	{
		LdapDirConfig dirConfig = ( LdapDirConfig )dirService.getDirConfig();

		StringBuffer buffer = new StringBuffer(  );
		buffer.append( "(&" ).append( getObjectClassQueryFragment( dirService, 1) ); // we are retrieving group when we are querying for membership

		buffer.append("(")
			.append( dirConfig.getMembers() )
			.append( "=" )
			.append( escapeDN( dirPrincipal.getDN() ).replace( "(", "\\28" ).replace( ")", "\\29" ).replace( "*", "\\2a" ))
			.append("))");
		return buffer.toString();
	}
	
	/**
	* Returns the objectclass filter prefix to be used while doing searches
	* @param dirService The directory service instance
	* @param type The type of principal being represented
	* @return String containing the objectclass filter prefix
	*/
	public static String getObjectClassQueryFragment( IDirService dirService, int type )
	{
		return DirMechanicsUtils.getObjectClassQueryFragment(dirService, type);
	}
	
    /**
     * Resource keys are the fixed preference-name prefix followed by the suffix, for example
     * "javax.portlet.preference.name.userID".
     */
    private static String localize(String keySuffix, Locale locale) {
        return PortalSystem.localizeMessage(Xt_ldapdirsvcDescriptorResources.class, "javax.portlet.preference.name."
                + keySuffix, new Object[0], false);
    }

	/**
	 * Splits the DN into RDNs with their attribute types kept (false), escapes each with
	 * `escapeRDN` and rejoins them with commas. An empty RDN list is only logged and yields an
	 * empty string.
	 */
	public static String escapeDN( String dn )
	{
		StringBuffer buffer = new StringBuffer();
		String[] rdns = LDAPDN.explodeDN( dn, false );
		if( StringTools.isEmptyString( rdns))
		{
			logger.warn( "Invalid DN " );
		}

		for( int i = 0; i < rdns.length; i++ )
		{
			String rdn = rdns[i];
			buffer.append( LDAPDN.escapeRDN( rdn ));
			if( i < rdns.length - 1)
			{
				buffer.append( "," );
			}
		}
		return buffer.toString();
	}

	/**
	 * When the directory normalizer throws `PortalException`, the message is logged and the input
	 * DN is returned unchanged.
	 */
	public static String normalizeDN( String dn )
	{
		String normDN;
		try 
		{
			normDN = DirectoryTools.normalizeDN( dn );
		} 
		catch ( PortalException e )
		{
			logger.warn( e.getMessage() );
			normDN = dn;
		}
		return normDN;
	}
	
	/**
	 * Returns null for a null attribute. A single value comes back as byte[] or String, with the
	 * text "null" becoming null; several values come back as byte[][] or String[]. Only the first
	 * value decides binary versus text. An attribute with no values stays binary and returns its
	 * empty byte[][] because the length is not 1.
	 */
	public static Object getAttributeComplex( LDAPAttribute oLdapAttribute ) throws PortalException
	{
		Object oValue = null;
				
		if ( oLdapAttribute != null )
		{
			byte [][] byteValues = oLdapAttribute.getByteValueArray();
			String [] stringValues = oLdapAttribute.getStringValueArray();
			boolean isBinaryAttribute = true;
			if ( stringValues.length > 0 )
			{
				byte [] byteArray = null;
				try
				{
					byteArray = stringValues[0].getBytes("UTF-8");
				}
				catch( UnsupportedEncodingException e )
				{
					throw new PortalException( e );
				}
				// `ArrayUtils.isEquals` compares array contents, so this is true only when the
				// string form re-encodes to exactly the stored bytes.
				if( ArrayUtils.isEquals(byteArray, byteValues[0]) && isValidXMLString(stringValues[0]))
				{
					// The value survives a UTF-8 round trip and holds no control characters, so treat it as text
					isBinaryAttribute = false;
				} 
			}
			// Attributes which have single values
			if ( byteValues.length == 1 )
			{
				if ( isBinaryAttribute)
				{
					oValue = byteValues[0];
				}
				else
				{
					// Attribute is not binary, use the string value
					// attribute whose values is null is returning "null" check for that and return null
					oValue = NULL.equalsIgnoreCase(stringValues[0].toString()) ? null:stringValues[0];
				}

			}
			else	// Attributes which have multiple values
			{
				if ( isBinaryAttribute ) 
				{
					oValue = byteValues;
				}
				else 
				{
					oValue = stringValues;
				}
			}
		}

		return oValue;
	}
	
	private static boolean isValidXMLString(String val) 
	{
		int l = val.length();
	    for (int i = 0; i < l; i++) 
	    {
	      char c = val.charAt(i);
	      switch (c) 
	      {
	      case '&': // '&' (which must be XML-escaped)
	      case '"': // '"' (which must be XML-escaped)
	      case '<': // '<' (which must be XML-escaped)
	      case '>': // '>' (which must be XML-escaped)
	      case '\r':
	      case '\n':
	      case '\t':
	        // Keep these, though some of these must still be XML-escaped.
	        break;

	      default:
	        // check for other control characters
	        if (c < 0x20) 
	        {
	          return false;
	        }
	        break;
	      }
	    }
	    return true;
	  }
	

}
