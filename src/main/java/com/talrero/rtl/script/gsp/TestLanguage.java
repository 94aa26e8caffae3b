package com.talrero.rtl.script.gsp;

import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;

/**
 * Console implementation of both callbacks. It prints each event so the parser's output can be
 * checked by eye.
 */
public class TestLanguage implements IGSPLanguage, IGSPCompiler
{
  /**
   * Covers CRLF and lone CR, each block kind, a comment that holds an expression, escaped quotes
   * in include paths, a directive with no space after '@', escaped "<\%" and "%\>", and prefixed
   * start and end tags, including a self-closing one.
   */
  public static final String TEST = "<html>\r\n" +
                                    "<head>\r\n" +
                                    "<title><%=testvar%></title>\r\n" +
                                    "<% for somevar \r\n in somelist: %>\r\n" +
                                    "<h1><%= somevar \r\n + somevar %></h1>\r\n" +
                                    "<% end %>\r\n" +
                                    "</head>\r\n" +
                                    "<body>\n" +
                                    "<%-- comment <%=somevar%> --%>\n" +
                                    "<%@ include file=\"c:/\\\"file\\\".test\"%>\n" +
                                    "<%@ include file='c:/\\'file\\'.test' %>\n" +
                                    "<%@include \n file = \"c:/file.test\" flush='true' \n %>\n" +
                                    "<%! function somefn() {\n} %>\n" +
                                    "<\\%= quote %\\>\n" +
                                    "<jsp:getProperty name=\"bean\" \r property='prop' />\n" +
                                    "<p t=':'>>:>></p><util:include page=\"foo.jsp\">\n" +
                                    "<util:param   name='<%=foo + \"mon\" + \\'chu\\'%>'\n" +
                                    "value='<%=bar > baz%>' p=\"g'day\" />\n" +
                                    "</util:include>\n" +
                                    "<%= test > var %>\r\n" +
                                    "</body>\n" +
                                    "</html>\n";
  /**
   * Returned for every include, so each include directive expands to this text.
   */
  public static final String INCLUDE = "<p><%= someincludevar %></p>\n<br />\n";
  
  public TestLanguage() {}
  
  /**
   * A block of code was encountered (may be multiple statements in the given language)
   * @param buffer The character buffer containing the block of code
   * @param start The starting indice in the buffer array to begin
   * @param length The number of indices to read in the buffer array
   */
  public void code( char[] buffer, int start, int length ) throws GSPException {
    System.out.println( "  code:" );
    // Buffer ranges are copied at once, since the parser reuses its buffer after the call returns.
    System.out.print( new String( buffer, start, length ) );
    System.out.println( "" );
    System.out.println( "" );
  }

  /**
   * A block of declaration code was encountered that may normally be valid outside the body of
   * normal functional code (in the given language). For example... declaring functions in Javascript.
   * @param buffer The character buffer containing the block of code
   * @param start The starting indice in the buffer array to begin
   * @param length The number of indices to read in the buffer array
   */
  public void decl( char[] buffer, int start, int length ) throws GSPException {
    System.out.println( "! decl:" );
    System.out.print( new String( buffer, start, length ) );
    System.out.println( "" );
    System.out.println( "" );
  }

  /**
   * A block of expression language code was encountered.
   * @param buffer The character buffer containing the block of code
   * @param start The starting indice in the buffer array to begin
   * @param length The number of indices to read in the buffer array
   */
  public void eval( char[] buffer, int start, int length ) throws GSPException {
    System.out.println( "= eval:" );
    System.out.print( new String( buffer, start, length ) );
    System.out.println( "" );
    System.out.println( "" );
  }

  /**
   * A block of output text was encountered.
   *
   * @param buffer The character buffer containing the block of code
   * @param start  The starting indice in the buffer array to begin
   * @param length The number of indices to read in the buffer array
   */
  public void print( char[] buffer, int start, int length ) throws GSPException {
    System.out.println( "\" print:" );
    System.out.print( new String( buffer, start, length ) );
    System.out.println( "" );
    System.out.println( "" );
  }

  /**
   * A generator directive was encountered.
   *
   * @param directive The name of the directive encountered
   * @param parameters The paramaters configured with the directive
   */
  public void directive( String directive, Map<String, String> parameters ) throws GSPException {
    System.out.println( "directive: " + directive );
    Iterator<String> it = parameters.keySet().iterator();
    while ( it.hasNext() ) {
      Object key = it.next();
      System.out.println( "    " + key + " = " + parameters.get( key ) );
    }
    System.out.println( "" );
  }
  
  /**
   * An element tag was encountered.
   * @param prefix The tag prefix (if any) associated with the tag name
   * @param name The name of the tag
   * @param parameters The attributes configured with the tag
   */
  public void tagStart( String prefix, String name, Map<String, String> parameters ) throws GSPException {
    System.out.println( "<" + prefix + ":" + name + ">" );
    Iterator<String> it = parameters.keySet().iterator();
    while ( it.hasNext() ) {
      Object key = it.next();
      System.out.println( "    " + key + " = " + parameters.get( key ) );
    }
    System.out.println( "" );
  }
  
  /**
   * An element tag was encountered.
   * @param prefix The tag prefix (if any) associated with the tag name
   * @param name The name of the tag
   */
  public void tagEnd( String prefix, String name ) throws GSPException {
    System.out.println( "</" + prefix + ":" + name + ">" );
    System.out.println( "" );
  }
  
  /**
   * To include other GSP source files this method will be called with the given name of the
   * source. It is the callers responsibility to provide the reader if possible or to throw an
   * exception if errors occur.
   * @param file The name of the source file to open
   * @return The reader containing the character stream of the source
   */
  public Reader open( String file ) throws GSPException {
    System.out.println( "@ include: " + file );
    // The file name is ignored; the same source is always served.
    return new StringReader( INCLUDE );
  }
}
