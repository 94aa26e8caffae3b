package com.talrero.portal.framework.propertyeditor.impl;

import com.talrero.rtl.encode.JavaEncoder;
import com.talrero.rtl.util.obj.impl.EnumerationIterator;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ListTools
{

	/**
	 * Chosen once per class load and used by listToString to pick an implementation.
	 */
	static boolean s_isIBM_JVM;

	static
	{
		String vmVendor = System.getProperty("java.vendor");
		// Assumes the java.vendor property is present; a missing property would fail class
		// initialization.
		s_isIBM_JVM = vmVendor.startsWith("IBM");
	}

	/**
	 * Converts a comma delimited string into a java.util.List of java.lang.String objects.
	 * <p>Numerous utilities in the portal system support parameters/preferences that are comma delimited lists of strings.
	 * The user may escape the comma with a backslash; each element is trimmed of leading and trailing spaces, case is maintained.
	 * <p>Remember that you can escape the comma delimiter in the string that you pass in.  However, that won't work with the comma delimited <i>list</i> that we return
	 * at the end.  Consequently, if you pass in an already broken - out List to one of the portal utilities, don't use a comma in any of the values!
	 *
	 * @param  aString  The string to break out into the list of strings.
	 * @return  A non-null, ordered list of strings.  The size of the list is zero if the aString is null or empty, otherwise
	 *      there is at least one element in the list.
	 */
	static public List<String> stringToList( final String aString ) {
		// The empty result is read-only; callers must not add to it.
		if ( aString == null || aString.length() < 1 )
			return Collections.emptyList();
		List<String> l = new ArrayList<String>( 16 );

		StringBuffer sb = null;
		int Ncurrent = 0;

		// Scans comma by comma. A comma right after a backslash is kept as a literal comma, and
		// the backslash is dropped.
		for ( int i = aString.indexOf( ',' ); i != -1; i = aString.indexOf( ',', Ncurrent ) ) {
			// is the comma escaped?
			boolean escaped = i != 0 && aString.charAt( i - 1 ) == '\\';
			if ( escaped ) {
				if ( sb == null )
					sb = new StringBuffer( aString.length() );
				// The backslash before the escaped comma is excluded by ending the substring at i
				// - 1. For example "a\\,b,c" gives ["a,b", "c"].
				sb.append( aString.substring( Ncurrent, i - 1 ) ).append( ',' );
			} else {
				if ( sb != null ) {
					sb.append( aString.substring( Ncurrent, i ) );
					l.add( sb.toString().trim() );
					sb = null;
				} else
					l.add( aString.substring( Ncurrent, i ).trim() );
			}
			Ncurrent = i + 1;
		}
		// Ncurrent stays 0 only when the string has no comma, in which case the whole trimmed
		// string is the single element.
		if ( Ncurrent > 0 ) {
			if (sb != null) {
				sb.append(aString.substring( Ncurrent));
				l.add(sb.toString().trim());
			} else {
				// The tail after the last comma is always added, so "a," gives ["a", ""].
				l.add(aString.substring( Ncurrent).trim());				
			}
			
		} else
			l.add( aString.trim() );

		return l;
	}

	static public <E> List<E> iteratorToList( final Iterator<E> i ) {
		List<E> l = new ArrayList<E>( 16 );
		while( i.hasNext() ) l.add( i.next() );
		return l;
	}


	/**
	 * Converts a map (key-value pairs) into a java.util.List of java.lang.String objects.
	 * For every map entry, the method adds elements to a list in form "key=value"
	 *
	 * @param  m  the map to convert.
	 * @return  A non-null list in key=value form; the list is empty if the map is null or empty
	 */
	static public List<String> mapToList( final Map<?, ?> m )
	{
		if ( m == null || m.size() < 1 )
			return Collections.emptyList();

		List<String> l = new ArrayList<String>( m.size() );
		String s;
		for( Iterator<?> i = m.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>)i.next();
			s = ( entry.getKey() == null ? "" : entry.getKey() ) +
					"=" + ( entry.getValue() == null ? "" : entry.getValue() );
			l.add( s );
		}
		return l;
	}

	/**
	 * Converts any kind of a input object into a List
	 *
	 * @param  o any object
	 * @return  A non-null list, or zero - length list if the object is null
	 * @see #stringToList(String)
	 * @see #mapToList(Map)
	 */
	static public List<?> objectToList( final Object o )
	{
		if ( o instanceof String )
			return stringToList( (String)o );
		if ( o instanceof List )
			return (List<?>)o;
		if ( o instanceof Collection )
			return new ArrayList<Object>( (Collection<?>)o );
		if ( o instanceof Iterator )
			return iteratorToList( (Iterator<?>)o );
		if ( o instanceof Enumeration )
			return Collections.list( (Enumeration<?>)o );
		if ( o instanceof Object[] )
			return Arrays.asList( (Object[])o );
		if ( o instanceof Map )
			return mapToList( (Map<?, ?>)o );
		// Primitive arrays are not Object[], so each element is boxed one at a time through
		// reflection.
		if ( o != null && o.getClass().isArray() && o.getClass().getComponentType().isPrimitive() ) {
			// box the elements of a primitive array
			int len = Array.getLength( o );
			List<Object> l = new ArrayList<Object>( len );
			for( int i = 0; i < len; ++i )
				l.add( Array.get( o, i ) );
			return l;
		}
		// Null and any other unsupported type both give an empty read-only list.
		return Collections.emptyList();
	}


	static public <E> Collection<E> iteratorToCollection( final Iterator<E> i )
	{
		return iteratorToList( i );
	}

	static public Collection<?> objectToCollection( final Object o )
	{
		// Any collection is returned as it is, without a copy; objectToList copies non-list
		// collections.
		if ( o instanceof Collection )
			return (Collection<?>)o;
		return objectToList( o );
	}


	/**
	 * Converts a comma delimited string into a java.util.Map of java.lang.String objects.
	 * The string is presumed to be in a "one=1,two=2,three=3" format.  With the exception
	 * of the use of the equal sign between word pairs, this method's logic parallels
	 * the stringToList method.
	 * <p>Remember that you can escape the comma delimiter in the string that you pass in.
	 * However, that won't work with the map that we return at the end.  Consequently,
	 * if you pass in an already broken/built map to one of the portal utilities, don't use
	 * a comma and/or equal sign in any of the values!
	 *
	 * @param aString The string to break out into the map of strings.
	 * @return Non-null, read-write map or zero-length read-only map
	 * @see #stringToList( String )
	 * @see #stringToLinkedHashMap( String )
	 */
	static public Map<String, String> stringToMap( final String aString ) {
		// Returns a read-only empty map for empty input, but a writable HashMap otherwise.
		if ( aString == null || aString.length() < 1 )
			return Collections.emptyMap();
		Map<String, String> result = new HashMap<String, String>( 16 );
		stringToMapInternal( result, aString );
		return result;
	}


	/**
	 * Converts a comma delimited string into a java.util.LinkedHashMap of java.util.String objects.<br>
	 * The string is presumed to be in a "one=1,two=2,three=3" format.  With the exception
	 * of using of the equal sign betwen word pairs, this method's logic parallels
	 * the stringToList method.
	 * <p>Remember that you can escape the comma delimiter in the string that you pass in.
	 * However, that won't work with the map that we return at the end.  Consequently,
	 * if you pass in an already broken/built map to one of the portal utilities, don't use
	 * a comma in any of the values!
	 *
	 * @param aString The string to transform to the Map of key-value pairs
	 * @return A non-null, read-write Map instance
	 * @see #stringToList( String )
	 * @see #stringToMap( String )
	 */
	static public LinkedHashMap<String, String> stringToLinkedHashMap( final String aString ) {
		// Unlike stringToMap, the empty result here is a new, writable map.
		if ( aString == null || aString.length() < 1 )
			return new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>( 16 );
		stringToMapInternal( result, aString );
		return result;
	}

	private static void stringToMapInternal( final Map<String, String> aMap, final String aString )
	{
		int tmpIndex;
		tmpIndex = 0;
		int Ntmp = aString.indexOf( ',' );
		StringBuffer tmpParticlesBuffer = null;
		if ( Ntmp != - 1 ) {
			do {
				//does this comma follow a backslash ?
				boolean escaped = Ntmp != 0 && aString.charAt( Ntmp - 1 ) == '\\';
				if ( escaped ) {
					if ( tmpParticlesBuffer == null )
						tmpParticlesBuffer = new StringBuffer( aString.length() );
					// Unlike stringToList, the backslash is kept in front of the escaped comma.
					tmpParticlesBuffer.append( aString.substring( tmpIndex, Ntmp ) ).append( ',' );
				} else {
					if ( tmpParticlesBuffer != null ) {
						tmpParticlesBuffer.append( aString.substring( tmpIndex, Ntmp ) );
						addToMap( aMap, tmpParticlesBuffer.toString() );
						tmpParticlesBuffer = null;
					} else
						addToMap( aMap, aString.substring( tmpIndex, Ntmp ) );
				}
				tmpIndex = Ntmp + 1;
				Ntmp = aString.indexOf( ',', tmpIndex );
			} while( Ntmp != - 1 );
			// Always true once a comma was seen; the part after the last comma is always added.
			if ( tmpIndex > 0 ) {
				// drop a trailing unpaired backslash
				int end = aString.length();
				int backslashesNum = 0;
				for( int i = end - 1; i >= 0; i-- ) {
					if ( aString.charAt( i ) != '\\' )
						break;
					backslashesNum++;
				}
				// A trailing unpaired backslash is dropped. For example "a=1,b=2\\" stores b as
				// "2".
				if ( backslashesNum % 2 != 0 )
					end--;
				if ( tmpParticlesBuffer != null ) {
					tmpParticlesBuffer.append( aString.substring( tmpIndex, end ) );
					addToMap( aMap, tmpParticlesBuffer.toString() );
				} else
					addToMap( aMap, aString.substring( tmpIndex, end ) );
			}
		} else
			addToMap( aMap, aString );
	}

	private static void addToMap( final Map<String, String> aMap, final String aString )
	{
		int tmpIndex = 0;
		// The limit of -1 keeps trailing empty parts, so "k=" still yields an empty value.
		String[] particles = aString.split( "=", -1 );
		StringBuffer mapKey = new StringBuffer( 16 );
		StringBuffer mapValue = new StringBuffer( 16 );
		for( tmpIndex = 0; tmpIndex < particles.length; tmpIndex++ ) {
			String tmpParticle = particles[ tmpIndex ];
			// is "=" escaped?
			int tmpBackSlashesNum = 0;
			for( int i = tmpParticle.length() - 1; i >= 0; i-- ) {
				if ( tmpParticle.charAt( i ) != '\\' )
					break;
				tmpBackSlashesNum++;
			}
			// An odd number of trailing backslashes means the following '=' is escaped; an even
			// number means the backslashes are literal.
			boolean escaped = tmpBackSlashesNum % 2 != 0;
			if ( !escaped ) {
				mapKey.append( tmpParticle );
				// The index is advanced before break because the for-update is skipped; the value
				// loop then starts after the first unescaped '='.
				tmpIndex++;
				break;
			} else {
				tmpParticle = tmpParticle.substring( 0, tmpParticle.length() - 1 );
				mapKey.append( tmpParticle ).append( "=" );
			}
		}
		// The value parts are joined with their separating '=', so an unescaped '=' inside a
		// value is kept. For example "k=a=b" gives the value "a=b".
		for( ; tmpIndex < particles.length; tmpIndex++ ) {
			String tmpParticle = particles[ tmpIndex ];
			// is "=" escaped?
			int tmpBackSlashesNum = 0;
			for( int i = tmpParticle.length() - 1; i >= 0; i-- ) {
				if ( tmpParticle.charAt( i ) != '\\' )
					break;
				tmpBackSlashesNum++;
			}
			boolean escaped = tmpBackSlashesNum % 2 != 0;
			if ( escaped )
				tmpParticle = tmpParticle.substring( 0, tmpParticle.length() - 1 ) + '=';
			else if ( tmpIndex < particles.length - 1 )
				tmpParticle = tmpParticle + '=';
			mapValue.append( tmpParticle );
		}
		// Keys and values are trimmed and then decoded; a duplicate key overwrites the earlier
		// entry.
		aMap.put( JavaEncoder.encoder().decode( mapKey.toString().trim() ), JavaEncoder.encoder().decode(
				mapValue.toString().trim() ) );
	}

	/**
	 * Converts a java.util.List of objects into a comma delimited string of their toString() values.
	 * The method is the inverse of the stringToList method.
	 * <p>Leading and trailing spaces are kept; if they should be removed, this should be done before calling listToString().
	 * <p>A comma within an element is escaped by a back-slash.
	 *
	 * @param l The list of objects to convert.
	 * @return A non-null string with elements separated by ','; empty if the list is null or empty.
	 * @see #stringToList(String)
	 * @see #mapToString(Map)
	 */
	static public String listToString( final List<?> l ) {
		// Both implementations produce the same string; only the way it is built differs.
		return s_isIBM_JVM ?
				listToString_ibm( l )
				:
				listToString_sun( l );
	}


	// StringBuffer-based implementation, used on non-IBM JVMs
	static String listToString_sun( final List<?> l ) {
		if ( l == null || l.size() < 1 )
			return "";
		StringBuffer b = new StringBuffer( 256 );
		String token;
		for( int i = 0; i < l.size(); i++ ) {
			Object o = l.get( i );
			String s = ( o == null ? "" : o.toString() );
			int start = 0;
			int end = s.indexOf( ',' );
			while( end != - 1 ) {
				b.append( s.substring( start, end ) );
				b.append( "\\," );
				start = end + 1;
				end = s.indexOf( ',', start );
			}
			token = null;
			if ( start > 0 )
				token = s.substring( start );
			else
				token = s;
			b.append( token );
			// see if there's another to append
			if ( i < l.size() - 1 )
				b.append( ',' );
		}
		return b.toString();
	}

	// String-concatenation implementation, used on IBM JVMs
	static String listToString_ibm( final List<?> l ) {
		if ( l == null || l.size() < 1 )
			return "";
		String result = "";
		String token;
		for( int i = 0; i < l.size(); i++ ) {
			Object o = l.get( i );
			String s = "";
			if ( o != null )
				s = o.toString();
			int start = 0;
			int end = s.indexOf( ',' );
			while( end != - 1 ) {
				result += s.substring( start, end ) + "\\,";
				start = end + 1;
				end = s.indexOf( ',', start );
			}
			token = null;
			if ( start > 0 )
				token = s.substring( start );
			else
				token = s;
			result += token;
			// see if there's another to append
			if ( i < l.size() - 1 )
				result += ",";
		}
		return result;
	}

	/**
	 * Converts a java.util.Map of java.lang.String objects into a comma delimited string.
	 * Keys and values are encoded, and commas and equal signs in them are escaped by a back-slash.
	 *
	 * @param m The map with the key - to - value pairs to convert to a string.
	 * @return If an empty map or null was provided, then an empty string is returned, otherwise this method returns a comma delimited string containing each
	 *         key = value pair of the pass - in map.
	 */
	static public String mapToString( final Map<?, ?> m ) {
		if ( m == null || m.size() < 1 )
			return "";
		StringBuffer b = new StringBuffer( 256 );
		String tmpKey, tmpValue;
		for( Iterator<?> i = m.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry<?, ?> tmpEntry = (Map.Entry<?, ?>)i.next();
			// Keys and values are cast to String, so a map with other types fails here with
			// ClassCastException.
			tmpKey = tmpEntry.getKey() != null ? (String)tmpEntry.getKey() : "";
			tmpValue = tmpEntry.getValue() != null ? (String)tmpEntry.getValue() : "";
			// Encoding happens before escaping, so addToMap unescapes first and then decodes, in
			// reverse order.
			tmpKey = JavaEncoder.encoder().encode( tmpKey );
			tmpValue = JavaEncoder.encoder().encode( tmpValue );
			//escape the comma first
			tmpKey = tmpKey.replace( ",", "\\," );
			//escape the delimiters
			tmpKey = tmpKey.replace( "=", "\\=" );
			//escape the comma first
			tmpValue = tmpValue.replace( ",", "\\," );
			//escape the delimiters
			tmpValue = tmpValue.replace( "=", "\\=" );
			b.append( tmpKey ).append( '=' ).append( tmpValue );
			// Entry order follows the map's iterator, so a HashMap gives no fixed order.
			if ( i.hasNext() )
				b.append( ',' );
		}
		return b.toString();
	}

	/**
	 * Converts a list of objects, obtained from {@link java.util.Iterator}, to a string. If the iterator
	 * supplied argument is null or no elements can be fetched, the empty
	 * string is returned.
	 * <p>Listing of returned string is a simple concatenation through a comma.
	 * Every comma which is really a part of s string obtained from the containing object
	 * is escaped by a backslash.
	 *
	 * @param anIter The supplier of the list elements for the listing
	 * @return The string representation of all elements in the list
	 * @see #iteratorToList( Iterator )
	 */
	static public String iteratorToString(final Iterator<?> anIter ) {
		if ( anIter == null || !anIter.hasNext() )
			return "";
		StringBuffer buf = new StringBuffer( 256 );
		while( anIter.hasNext() ) {
			Object o = anIter.next();
			String s = "";
			if ( o != null )
				s = o.toString();
			int start = 0;
			int end = s.indexOf( ',' );
			while( end != - 1 ) {
				buf.append( s.substring( start, end ) );
				buf.append( "\\," );
				start = end + 1;
				end = s.indexOf( ',', start );
			}
			if ( start > 0 )
				buf.append( s.substring( start ) );
			else
				buf.append( s );
			//see if there's another to append
			if ( anIter.hasNext() )
				buf.append( ',' );
		}
		return buf.toString();
	}

	/**
	 * Converts a collection of objects to a string which represents a concatenation of
	 * <tt>toString()</tt> output for every item in the collection.
	 * <p>Listing of returned string is a simple concatenation through a comma.
	 * Every comma which is really a part of s string obtained from the containing object
	 * is escaped by a backslash.
	 *
	 * @param aCollection the collection with the items to convert. The collection can be null.
	 * @return The string with a listing of all collection items
	 * @see #iteratorToString(Iterator)
	 * @see #objectToString(Object)
	 */
	static public String collectionToString(final Collection<?> aCollection ) {
		if ( aCollection == null || aCollection.isEmpty() )
			return "";

		return iteratorToString( aCollection.iterator() );
	}

	/**
	 * Converts any kind of a input object into a String
	 *
	 * @param  o any object
	 * @return  A non-null string, or zero - length string if the object is null
	 */
	static public String objectToString( final Object o )
	{
		if ( o instanceof String )
			return (String)o;
		if ( o instanceof List )
			return listToString( (List<?>)o );
		if ( o instanceof Collection )
			return collectionToString( (Collection<?>)o );
		if ( o instanceof Iterator )
			return iteratorToString( (Iterator<?>)o );
		if ( o instanceof Enumeration ) {
			// The enumeration is wrapped so it shares the iterator path and its comma escaping.
			return iteratorToString( new EnumerationIterator<Object>( (Enumeration<Object>)o ) );
		}
		if ( o instanceof Object[] )
			return listToString( Arrays.asList( (Object[])o ) );
		if ( o instanceof Map )
			return mapToString( (Map<?, ?>)o );
		// Primitive arrays are boxed first so they are joined like an object array.
		if ( o != null && o.getClass().isArray() && o.getClass().getComponentType().isPrimitive() )
			return listToString( objectToList( o ) );
		if ( o != null )
			return o.toString();
		return "";
	}

} // end of public class ListTools
