package com.talrero.common.search.util;

import com.zallador.g11n.util.RangedNormalizer;
import com.talrero.caf.common.StringTools;
import com.talrero.common.search.query.IQueryFilter;
import com.talrero.common.search.query.IQueryRefine;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.rtl.encode.RegexpEncoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

/**
 * Utility functions for search processing.
 */
public class SearchUtil
{
	/**
	 * A quoted phrase becomes one term, spaces included; any other run of non-space characters is
	 * one term.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_QUOTED = 1;

	/**
	 * Keyed by the term text; a WeakHashMap lets entries go once no other reference to the key
	 * string remains. Each access is synchronized on the map.
	 */
	protected static Map<String, Pattern> regexPatternCache = Collections.synchronizedMap( new WeakHashMap<String, Pattern>() );

	/**
	 * Parses a search term string into a List of words from the term
	 * @param term A string value that will be broken up into words
	 * @return List where each element represents one word from the search terms
	 */
	public static List<String> parseSearchTerms( String term )
	{
		return parseSearchTerms(term, false);
	}

	/**
	 * Parses a search term string into a List of words from the term
	 * @param text - A string value that will be broken up into words separated by spaces, quoted phrases, etc.
	 * @param normalize - If true, then the term string will be passed through a normalizer.
	 * @return List where each element represents one word from the search terms
	 */
	public static List<String> parseSearchTerms( String text, boolean normalize )
	{
		if( text == null || text.length() < 1 )
			return Collections.emptyList();

		if( normalize )
		{
			RangedNormalizer nn = new RangedNormalizer();
			// Mode 4 is passed to the normalizer as is.
			nn.setMode( 4 );
			text = nn.normalize(text);
		}

		List<String> terms = new ArrayList<String>( 16 );

		StringBuffer term = null;
		int state = STATE_NORMAL;
		char ch;
		char lookback = 0;
		String word;

		for( int index = 0; index < text.length(); ++index )
		{
			ch = text.charAt( index );

			switch( state )
			{
			case STATE_NORMAL:
				if( '"' == ch )
				{
					// The quote character itself is never added to a term, and text already
					// collected before it is carried into the phrase.
					state = STATE_QUOTED;
				}
				else if( Character.isSpaceChar( ch ) )
				{
					if( term != null )
					{
						word = term.toString().trim();
						if( word.length() > 0 )
							terms.add( word );
						term = null;
					}
				}
				else 
				{
					if( term == null )
						term = new StringBuffer();
					term.append( ch );
				}
				break;
			case STATE_QUOTED:
				switch( ch )
				{
				case '"':
					// An escaped quote inside a phrase takes the place of the backslash already
					// appended, so \" yields one quote character.
					if( lookback == '\\' )
						term.setCharAt( term.length() - 1, ch );
					else
					{
						state = STATE_NORMAL;

						// an empty quoted phrase leaves no term
						if( term != null )
						{
							word = term.toString().trim();
							if( word.length() > 0 )
								terms.add( word );
							term = null;
						}
					}
					break;
				default:
					if( term == null )
						term = new StringBuffer();
					term.append( ch );
					break;
				}
				break;
			}

			// Looks back one raw character only, so in \\" the second backslash still escapes the
			// quote.
			lookback = ch;
		}

		// Flushes the last term, including a phrase with no closing quote.
		if( term != null )
		{
			word = term.toString().trim();
			if( word.length() > 0 )
				terms.add( word );
			term = null;
		}

		return terms;
	}

	/**
	 * Converts a List of terms into a list of compiled regular expressions
	 * @param terms List of single word terms
	 * @return The list of compiled regular expressions
	 */
	public static List<Pattern> buildRegExForTerms( List<? extends String> terms )
	{
		List<Pattern> regexList = new ArrayList<Pattern>( terms.size() );

		Pattern pattern;
		for( Iterator<? extends String> it = terms.iterator(); it.hasNext(); )
		{
			String term = it.next();
			pattern = buildPatternForTerm( term );
			regexList.add( pattern );
		}

		return regexList;
	}

	/**
	 * Converts a single term into a regular expression
	 */
	public static String buildRegExForTerm( String term )
	{
		StringBuffer regexBuffer = new StringBuffer();

		// Example: "ab*c" becomes .*(^|\s)ab\S*c($|\s).*, a whole-word match anywhere in the
		// value.
		regexBuffer.append( ".*(^|\\s)" ); //Start of line or whitespace

		// The true flag is taken to keep the "*" delimiters as list elements, which the loop below
		// checks for.
		List<String> fragments = StringTools.getDelimitedList( term, "*", true );
		for( Iterator<String> fragmentIt = fragments.iterator(); fragmentIt.hasNext(); )
		{
			String fragment = fragmentIt.next();
			if( "*".equals( fragment ) )
				regexBuffer.append( "\\S*" ); //Match All non-space characters
			else
				regexBuffer.append( RegexpEncoder.encoder().encode( fragment ) );
		}

		regexBuffer.append( "($|\\s).*" ); //End of line or whitespace

		return regexBuffer.toString();
	}

	/**
	 * Gets a cached compiled regular expression for the give single term.
	 * @param term Single word term
	 * @return Returns the compiled regular expression
	 */
	public static Pattern buildPatternForTerm( String term )
	{
		// A miss here compiles and stores the pattern; two threads may both compile the same term.
		Pattern pattern = regexPatternCache.get( term );
		if( pattern != null )
			return pattern;

		pattern = Pattern.compile( buildRegExForTerm( term ) );
		regexPatternCache.put( term, pattern );

		return pattern;
	}

	/**
	 * Checks to see if the value matches all the regular expressions in the list
	 */
	public static boolean matchesAllRegExPatterns( String value, List<Pattern> patternList )
	{
		// A null value matches nothing, even when the pattern list is empty; an empty list matches
		// any non-null value.
		if( value == null )
			return false;

		Pattern pattern;
		for( Iterator<Pattern> it = patternList.iterator(); it.hasNext(); )
		{
			pattern = it.next();

			if( !pattern.matcher( value ).matches() )
				return false;
		}

		return true;
	}

	/**
	 * Builds a key for search query filter operations
	 * @param searchQuery
	 * @return The key for the search query
	 */
	public static String buildQueryKey(ISearchQuery searchQuery){
		// The key joins keywords, refines, filters, max results and the OR flag with no separators
		// between these parts, so different queries could give the same key.
		StringBuffer strBuffer=new StringBuffer();
		strBuffer.append(searchQuery.getKeywordQuery());		
		//Append refining query values to the key
		IQueryRefine[] refine = searchQuery.getRefineQueries();
		if (refine!=null){
			for(int i=0;i<refine.length;i++){
				strBuffer.append(refine[i].getFieldName()).append("=").append(refine[i].getValue()).append(";");
			}
		}

		//Append filter query values to the key
		IQueryFilter[] filter=searchQuery.getFilterQueries();
		if (filter!=null){
			for(int i=0;i<filter.length;i++){
				strBuffer.append(filter[i].getFieldName()).append("(").append(filter[i].getOperation()).append(")").append(filter[i].getValue()).append(";");
			}
		}

		strBuffer.append(searchQuery.getMaxResults());
		strBuffer.append(searchQuery.useOrCondition());
		return strBuffer.toString();		
	}
}
