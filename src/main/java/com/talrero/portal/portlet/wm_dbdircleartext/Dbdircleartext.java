/*
 * Authenticates a directory user by running the directory config's "authenticate" SQL against its
 * "datasource". It compares the first column of the first row with the supplied credentials.
 * Quoted placeholders such as '{dn}' and '{uid}' become JDBC ? markers. Their escaped values are
 * bound in the order they appear in the text. A missing row, a mismatch or any exception during
 * the query ends in AuthenticationException.
 */
package com.talrero.portal.portlet.wm_dbdircleartext;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portlet.beans.JspPortletBean;
import com.talrero.portal.service.dir.AuthenticationException;
import com.talrero.portal.service.dir.IDirAuthenticator;
import com.talrero.portal.service.dir.IDirConfig;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.Debug;

import java.sql.ResultSet;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Dbdircleartext extends JspPortletBean implements IDirAuthenticator {
	
	public Dbdircleartext() {

	}

	@Override
	public void authenticateUser(IDirUser user, Object credentials) throws PortalException, AuthenticationException {
				
		IDirSystem ds = (IDirSystem)PortalSystem.getDirectoryProvider();
		IDirService dirService = ds.getDirectoryServiceFromThingID(user.getDirectoryServiceThingID());
		IDirConfig dirConfig = dirService.getDirConfig();
		String datasource = (String) dirConfig.getProperty("datasource");
		String authenticateQuery = (String) dirConfig.getProperty("authenticate");
		
		// Keys are character offsets of each placeholder in the query, so the TreeMap yields
		// values in textual order. For "... uid='{uid}' and dn='{dn}'", the uid offset is lower,
		// so uid is bound first.
		Map<Integer, String> paramMap = new TreeMap<Integer, String>();

		// With ESCAPERS, "a$b" becomes "a\$b". This escaped form, not the raw DN or name, is the
		// value that gets bound.
		String dn = escapeSpecialChars(user.getDN(), ESCAPERS);			
		getParams(authenticateQuery, paramMap, ATTRIB_DN, dn);
		

		String uid = escapeSpecialChars(user.getName(), ESCAPERS);			
		getParams(authenticateQuery, paramMap, ATTRIB_UID, uid);		
		
		// replace dn, uid with '?' ; order the parameters; set the parameters
		authenticateQuery = authenticateQuery.replaceAll(ATTRIB_DN, "?");
		// The offsets were captured before these replacements changed the text; only their
		// relative order is used afterward.
		authenticateQuery = authenticateQuery.replaceAll(ATTRIB_UID, "?");
		// Holds one value per placeholder match, so it lines up with the ? markers just inserted.
		Object [] params = paramMap.values().toArray();				
		
		ISqlWorker worker = null;
		boolean authenticated = false;
		try{
			worker = DataManager.createWorker(datasource);
			ResultSet rs = worker.executeQuery(authenticateQuery, params, null);
			if(rs.next()){
				String password = rs.getString(1);
				// A match needs credentials to be a String equal to the column. A null column
				// throws inside the try, is logged, and counts as a failure.
				authenticated = password.equals(credentials);
			}
		}catch(Exception e){
			Debug.fatal(e);
		}finally{
			// Runs on every path, including after a query failure.
			if(worker!=null) worker.release();
		}
		
		if(!authenticated) throw new AuthenticationException(user.getName());		
		
	}

	
	/**
	 * Each regex match adds its start offset and param, so a placeholder used twice is bound
	 * twice.
	 */
	private static void getParams(String query, Map<Integer, String>  orderedParams, String attribute, String param){		
		Matcher m = Pattern.compile(attribute).matcher(query);
		while(m.find()){			
			orderedParams.put(m.start(), param);					
		}
	}
	
	/**
	 * Escapes each special character in turn. Backslash comes first in ESCAPERS so later inserted
	 * backslashes are not doubled again: "a\b$c" becomes "a\\b$c", then "a\\b\$c". A null value or
	 * character set returns the value unchanged.
	 */
	protected String escapeSpecialChars(String value, String specialChars) {
		
		String result = value;
		
		if((value != null) && (specialChars != null)) {
			StringCharacterIterator sci = new StringCharacterIterator(specialChars);
			boolean backslashEscaped = false;
			
			for (char specialChar = sci.first(); specialChar != CharacterIterator.DONE; specialChar = sci.next()) {
				if ((specialChar == BACKSLASH) && !backslashEscaped) {
					result = escape(result, specialChar, BACKSLASH);
					backslashEscaped = true;
				} else {
					result = escape(result, specialChar, BACKSLASH);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Puts escape before every occurrence of character. Null returns null, and an empty string
	 * returns "".
	 */
	protected String escape(String string, char character, char escape) {
		String result = string;
		
		if(string != null) {
			StringBuffer sb = new StringBuffer();
			StringCharacterIterator sci = new StringCharacterIterator(string);
			
			for (char c = sci.first(); c != CharacterIterator.DONE; c = sci.next()) {
				if (c == character) {
					sb.append(escape);
				}
				sb.append(c);
			}
			result = sb.toString();
		}
		
		return result;
	}
	
	/**
	 * Matches a placeholder together with its surrounding single quotes and any inner whitespace,
	 * such as ' { uid } ', so the ? that replaces it is left unquoted.
	 */
	static final String ATTRIB_UID = "\\'\\s*\\{\\s*uid\\s*\\}\\s*\\'";
	static final String ATTRIB_DN = "\\'\\s*\\{\\s*dn\\s*\\}\\s*\\'";	
	/**
	 * As a Java string this holds a backslash followed by a dollar sign, the two characters
	 * escapeSpecialChars handles.
	 */
	static final String ESCAPERS = "\\$";	
	static final char BACKSLASH = '\\';
}
