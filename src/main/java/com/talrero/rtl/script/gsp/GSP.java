/*
 * Splits a template that mixes output text with <% %> blocks and prefixed tags such as <util:param
 * .../> into callbacks on an IGSPLanguage, in source order. parse reads one character at a time
 * into a fixed buffer whose index 0 holds a spacer, so buf[cur] is always the previous character
 * and content runs from index 1 to cur. A small state machine chooses the callback when a block or
 * tag closes, and append flushes early when the buffer fills. Include directives open a reader
 * through the IGSPCompiler and parse it recursively.
 */
package com.talrero.rtl.script.gsp;

import com.talrero.portal.resources.Rtl;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class GSP
{

  // Members
  protected static final int LL        = 15;
  protected static final int BUF_SIZE  = 8192;
  /**
   * With BUF_SIZE 8192 this is 8176; append flushes once cur passes it, so the highest index ever
   * written is 8178.
   */
  protected static final int BUF_MAX   = BUF_SIZE - LL - 1; // Use as max bound index for all buffers
  protected static final int STATE_BODY      = 0;
  protected static final int STATE_CODE      = 1;
  protected static final int STATE_EXPR      = 2;
  protected static final int STATE_DECL      = 3;
  protected static final int STATE_DIRV      = 4;
  protected static final int STATE_COMM      = 5;
  protected static final int STATE_TAG_START = 6;
  protected static final int STATE_TAG_END   = 7;
  protected static final int STATE_TAG_ATTR  = 8;


  // Constructor

  /**
   * Public Constructor
   */
  public GSP()
  {
    super();
  }


  // Public methods

  /**
   * Parses an input stream. The source is in the given Reader. For each block of code, expression,
   * output, etc. the associated method on the IGSPLanguage is invoked in the order the elements are
   * encountered.
   *
   * During the parsing process the IGSPCompiler may be called to open new stream sources.
   *
   * @param in   The source stream character reader
   * @param lang The target IGSPLanguage interface
   * @param compiler The source stream provider IGSPCompiler for new stream sources (such as for
   * including other GSP streams (with &lt;%@ include %&gt;)
   *
   * @throws GSPException
   */
  public void parse(Reader in, IGSPLanguage lang, IGSPCompiler compiler) throws GSPException
  {
    int state = STATE_BODY;
    String prefix = null;
    // Quote character that opened the current tag attribute value, or 0 outside one.
    char attr = 0;
   
    char[] buf = new char[BUF_SIZE];
    int    cur = 0;
    // Makes buf[cur] valid for the previous-character tests before anything is read; every
    // callback starts at index 1 and skips it.
    buf[cur] = ' '; // Spacer

    int ch = 1;
    int line = 1;
    int column = 1;
    try {
	    ch = in.read();
	    while ( ch != -1 ) {
	        switch ( ch ) {
	        
	          case '\n' :
			    // Examine the previous character to handle dos style return codes
			    if ( buf[cur] != '\r' ) {
			        column = 0;
			        line++;
			    }
	            cur = append( buf, cur, lang, state, (char)ch );
	            break;
	          
		      // A '\r' always starts a new line, so the '\n' of a CRLF pair, seen right after it,
		      // does not count a second one.
		      case '\r' :
		        column = 0;
		        line++;
		        cur = append( buf, cur, lang, state, (char)ch );
		        break;

	          case '"'  :
	          case '\'' :
	            // Quotes matter only in tags: inside a start tag they open an attribute value, in
	            // which '>' and the other quote character are ordinary text until the same quote
	            // returns without a backslash before it.
	            switch ( state ) {
	            
	              case STATE_TAG_START :
	                state = STATE_TAG_ATTR;
	                attr = (char)ch;
	                cur = append( buf, cur, lang, state, (char)ch );
	                break;
	                
	              case STATE_TAG_ATTR :
	                if ( attr == ch && buf[cur] != '\\' ) {
	                  state = STATE_TAG_START;
	                  attr = 0;
	                }
	                cur = append( buf, cur, lang, state, (char)ch );
	                break;

	              default :
	                cur = append( buf, cur, lang, state, (char)ch );
	                break;
	                
	            }
	            break;
	              

	          case '%' :
	            // "<%" opens a block: text before the '<' goes to print, and the character right
	            // after '%' is read here to choose the block kind; '=', '!', '@' and '-' are
	            // consumed, anything else starts plain code.
	            if ( state == STATE_BODY && buf[cur] == '<' ) {
	              
	                // Switch to the new state
	                state = STATE_CODE;
	                            
	                // Save the existing buffer
	                lang.print( buf, 1, cur - 1 );
	                
	                // Reset the append position
	                cur = 0;
	                buf[cur] = ' '; // Spacer

	                ch = in.read();
	                column++;
	                switch ( ch ) {
	                
	                  case '\n' :
	                    // Examine the previous character to handle dos style return codes
	                    if ( buf[cur] != '\r' ) {
	                        column = 0;
	                        line++;
	                    }
	                    cur = append( buf, cur, lang, state, (char)ch );
	                    break;
	                      
	                  case '\r' :
	                    column = 0;
	                    line++;
	                    cur = append( buf, cur, lang, state, (char)ch );
	                    break;

	                  case '=' :
	                    state = STATE_EXPR;
	                    break;
	                      
	                  case '!' :
	                    state = STATE_DECL;
	                    break;
	                      
	                  case '@' :
	                    state = STATE_DIRV;
	                    break;

	                  // A single '-' enters comment state; the close check further down requires
	                  // "--%>".
	                  case '-' :
	                    state = STATE_COMM;
	                    break;
	                      
	                  default :
	                    cur = append( buf, cur, lang, state, (char)ch );
	                    break;
	                
	                }
	            }
	            else if ( buf[cur] == '\\' ) {
	              // Drops the buffered backslash, so "<\%" and "%\>" reach the output as "<%" and
	              // "%>" without opening or closing a block.
	              cur--;
	              cur = append( buf, cur, lang, state, (char)ch );
	            }
	            else {
	              cur = append( buf, cur, lang, state, (char)ch );
	            }
	            break;
	              
	          case ':' :
	            // In body text a ':' may end a tag prefix: the loop walks back at most LL
	            // characters from cur, gives up at a space or '>', and stops at the first '<'.
	            if ( state == STATE_BODY ) {
	                boolean isPrefix = false;
	                int i = cur;
	                int cutoff = cur - LL;
	                
	                if ( cutoff <= 0 ) cutoff = 1;
	                for ( ; i >= cutoff; i-- ) {
	                    int ch1 = buf[i];
	                    if ( ch1 == ' ' || ch1 == '>' ) {
	                        break;
	                    }
	                    else if ( ch1 == '<' ) {
	                        if ( buf[i+1] == '/' ) {
	                            state = STATE_TAG_END;
	                            // For "</util" with '<' at i and cur = i+5 this yields "util"
	                            // (offset i+2, length 4); the start-tag case below gets the same
	                            // from "<util" at offset i+1.
	                            prefix = new String( buf, i+2, (cur-i-1) );
	                        }
	                        else {
	                            state = STATE_TAG_START;	// Change to the appropriate state
	                            prefix = new String( buf, i+1, (cur-i) );
	                        }                            
	                        // Text before the '<' is emitted and the buffer restarts, so it then
	                        // holds only the tag name and attributes after the colon; the colon
	                        // itself is never stored.
	                        lang.print( buf, 1, i-1 );		// Print up to the prefix character

	                        cur = 0;
	                        buf[cur] = ' ';	// Spacer
	                        isPrefix = true;
	                        break;
	                    }
	                }

	                if ( ! isPrefix ) {
	                    cur = append( buf, cur, lang, state, (char)ch );
	                }
	            }
	            else {
	              cur = append( buf, cur, lang, state, (char)ch );
	            }
	            break;
	              
	          case '>' :
	            // An escaped '>' replaces its backslash and is kept as text in any state.
	            if ( buf[cur] == '\\' ) {
	              cur--;
	              cur = append( buf, cur, lang, state, (char)ch );
	            }
	            else if ( state == STATE_BODY || state == STATE_TAG_ATTR ) {
	              cur = append( buf, cur, lang, state, (char)ch );
	            }
	            else if ( state == STATE_TAG_START ) {
	                cur++;		// exclusive end bound covering the last buffered character

	                parseStartTag( buf, 1, cur, lang, prefix );
	                prefix = null;
	                
	                state = STATE_BODY;	// Set back to the body

	                cur = 0;
	                buf[cur] = ' ';	// reset buffer
	            }
	            else if ( state == STATE_TAG_END ) {
	                // The closing name is everything buffered after "</prefix:", e.g. "include"
	                // for "</util:include>".
	                lang.tagEnd( prefix, new String( buf, 1, cur ) );
	                prefix = null;
	                
	                state = STATE_BODY;

	                cur = 0;
	                buf[cur] = ' ';	// Spacer
	            }
	            else if ( buf[cur] == '%' ) {
	              // A comment closes only on "--%>"; any other "%>" inside it is kept as text and
	              // the comment continues.
	              if ( state == STATE_COMM && (buf[cur-1] != '-' || buf[cur-2] != '-') ) {
	                cur = append( buf, cur, lang, state, (char)ch );
	              }
	              else {
	                  // Handle the contents
	                switch ( state ) {
	                  case STATE_CODE :
	                    // Length cur-1 leaves out the trailing '%'; parseDirective instead gets
	                    // cur as an exclusive end index for the same range.
	                    lang.code( buf, 1, cur - 1 );
	                    break;
	                  case STATE_EXPR :
	                    lang.eval( buf, 1, cur - 1 );
	                    break;
	                  case STATE_DIRV :
	                    parseDirective( buf, 1, cur, lang, compiler );
	                    break;
	                  case STATE_DECL :
	                    lang.decl( buf, 1, cur - 1 );
	                    break;
	                  default :
	                    break;
	                }

	                state = STATE_BODY;	// Set back to the body

	                cur = 0;
	                buf[cur] = ' ';	// reset buffer
	              }
	            }
	            else {
	              cur = append( buf, cur, lang, state, (char)ch );
	            }
	            break;
	            
	          default:
	            cur = append( buf, cur, lang, state, (char)ch );
	            break;
	            
	        }
	        ch = in.read();
	        column++;
	    }

	    // At end of input the remaining buffered characters are flushed through print.
	    lang.print( buf, 1, cur );
    }
    catch( GSPException gspe ) {
        // The position is filled only when missing, so an error from an included source keeps its
        // own line and column.
        if ( gspe.getLine() < 1 ) gspe.setLine( line );
        if ( gspe.getColumn() < 1 ) gspe.setColumn( column );
        throw gspe;
    }
    catch( Exception e ) {
        // Any other failure, such as an I/O error from the reader, is wrapped with the current
        // position.
        throw new GSPException( e, line, column );
    }
  }


  // Protected methods
  
  protected int append( char[] buf, int cur, IGSPLanguage lang, int state, char ch ) throws GSPException {
    // Example: at cur 8177 this passes indices 1..8162 to the current state's callback, copies
    // 8163..8177 to 1..15 and stores ch at 16, keeping the last LL characters for later
    // look-backs.
    if ( cur > BUF_MAX ) {
      switch ( state ) {
        case STATE_BODY :
          lang.print( buf, 1, cur-LL );
          break;
        case STATE_CODE :
          lang.code( buf, 1, cur-LL );
          break;
        case STATE_DECL :
          lang.decl( buf, 1, cur-LL );
          break;
        // Comment text is discarded; expressions, directives and tags cannot be split, so those
        // states fail with a parse error.
        case STATE_COMM :
          break;
        default :
          throw new GSPException(Rtl.class, "POP.011.0004", 0, 0);
      }

      // Move the last LL characters to the front
      // skip buffer[0]
      System.arraycopy( buf, cur-LL+1, buf, 1, LL );
      cur = LL;
    }

    buf[++cur] = ch;
    return cur;
  }

  /**
   * length is an exclusive end index: leading whitespace is skipped, the directive name runs to
   * the next whitespace, and the rest is read as quoted parameters.
   */
  protected void parseDirective( char[] buf, int start, int length, IGSPLanguage lang,
                               IGSPCompiler compiler )
  throws GSPException {
    String directive = null;
    Map<String, String> params = new HashMap<String, String>( LL );

    for ( ; start < length && (buf[start] == ' ' || buf[start] == '\t' || buf[start] == '\r'
                              || buf[start] == '\n'); start++ ) {}

    int end = start;
    for ( ; end < length && buf[end] != ' ' && buf[end] != '\t' && buf[end] != '\r'
          && buf[end] != '\n'; end++ ) {}

    directive = new String( buf, start, end - start );
    params = parseParameters( buf, end, length, params );
    
    // Directives that handleDirective consumes, which here means only include, are not passed on
    // to the language.
    if ( !handleDirective( directive, params, lang, compiler ) ) {
      lang.directive( directive, params );
    }
  }

  protected boolean handleDirective( String d, Map<String, String> p, IGSPLanguage l, IGSPCompiler c ) throws
  GSPException {
    // The included source is parsed recursively into the same language and compiler, so its output
    // appears in place; an error from it that has no file name gets this include's file value.
    if ( "include".equals( d ) ) {
      String file = p.get( "file" );
      try {
        Reader in = c.open( file );
        parse( in, l, c );
      }
      catch( GSPException gspe ) {
        if ( gspe.getFile() == null ) gspe.setFile( file );
        throw gspe;
      }
      return true;
    }

    return false;
  }

  /**
   * length is an exclusive end index; a '/' just before it marks a self-closing tag, which gets
   * tagEnd right after tagStart with the same prefix and name.
   */
  protected void parseStartTag( char[] buf, int start, int length,
                              IGSPLanguage lang, String prefix ) throws GSPException {
    String name = null;
    Map<String, String> params = new HashMap<String, String>( 31 );

    boolean empty = false;
    if ( buf[length - 1] == '/' ) {
        empty = true;
        length--;
    }

    int end = start;
    for ( ; end < length && buf[end] != ' ' && buf[end] != '\t' && buf[end] != '\r'
          && buf[end] != '\n'; end++ ) {}

    name = new String( buf, start, end - start );
    params = parseParameters( buf, end, length, params );

    lang.tagStart( prefix, name, params );
    if ( empty ) lang.tagEnd( prefix, name );
  }

  /**
   * Reads name="value" or name='value' pairs up to the exclusive end index length; a repeated name
   * replaces the earlier value, and backslashes stay in the values.
   */
  protected Map<String, String> parseParameters( char[] buf, int start, int length, Map<String, String> params )
  {
    if ( params == null ) params = new HashMap<String, String>( 32 );
    String name = null;
    String value = null;

    for( ; start < length && (buf[start] == ' ' || buf[start] == '\t' || buf[start] == '\r' 
                              || buf[start] == '\n'); start++ ) {}

    int end = start;
    while ( end < length ) {
        start = end;
        for( ; end < length && buf[end] != '=' && buf[end] != ' ' && buf[end] != '\t'
                && buf[end] != '\r' && buf[end] != '\n'; end++ ) {}
        name = new String( buf, start, end - start );

        // Skips '=' and whitespace so that start lands on the opening quote, whose character must
        // also close the value.
        for ( start = end; start < length && (buf[start] == '=' || buf[start] == ' '
                || buf[start] == '\t' || buf[start] == '\r' || buf[start] == '\n' ); start++) {}

        char ch;
        boolean foundEnd = false;
        for ( end = start+1; end < length && !foundEnd; end++ ) {
            ch = buf[end];
            switch ( ch ) {
                case '"' :
                case '\'' :
                    if ( buf[end] == buf[start] ) {
                        foundEnd = true;
                    }
                    break;
                case '\\' :
                    // Skips the escaped character so an escaped quote does not end the value.
                    end++; // Skip the next character
                    break;
            }
        }
        // The loop leaves end one past the closing quote, so this takes the text between the
        // quotes: for a="xy" with the opening quote at s, end becomes s+4 and the value is "xy".
        value = new String( buf, start+1, end - start - 2 );
        params.put( name, value );

        for( ; end < length && (buf[end] == ' ' || buf[end] == '\t' || buf[end] == '\r'
                || buf[end] == '\n'); end++ ) {}
    }

    return params;
  }

}
