package com.talrero.rtl.script.gsp;

import java.util.Map;

/**
 * Callback sink for GSP.parse. Callbacks arrive in source order.
 */
public interface IGSPLanguage
{
  /**
   * The system line separator.
   */
  public final static String LINEFEED = System.getProperty( "line.separator" );

  /**
   * A block of code was encountered (may be multiple statements in the given language)
   *
   * @param buffer The character buffer containing the block of code
   * @param start  The starting indice in the buffer array to begin
   * @param length The number of indices to read in the buffer array
   */
  public void code( char[] buffer, int start, int length ) throws GSPException;

  /**
   * A block of declaration code was encountered that may normally be valid outside the body of
   * normal functional code (in the given language). For example... declaring functions in Javascript.
   *
   * @param buffer The character buffer containing the block of code
   * @param start  The starting indice in the buffer array to begin
   * @param length The number of indices to read in the buffer array
   */
  public void decl( char[] buffer, int start, int length ) throws GSPException;

  /**
   * A block of expression language code was encountered.
   *
   * @param buffer The character buffer containing the block of code
   * @param start  The starting indice in the buffer array to begin
   * @param length The number of indices to read in the buffer array
   */
  public void eval( char[] buffer, int start, int length ) throws GSPException;

  /**
   * A block of output text was encountered.
   *
   * @param buffer The character buffer containing the block of code
   * @param start  The starting indice in the buffer array to begin
   * @param length The number of indices to read in the buffer array
   */
  public void print( char[] buffer, int start, int length ) throws GSPException;

  /**
   * A generator directive was encountered.
   *
   * @param directive The name of the directive encountered
   * @param parameters The paramaters configured with the directive
   */
  public void directive( String directive, Map<String, String> parameters ) throws GSPException;
  
  /**
   * An element tag was encountered.
   * @param prefix The tag prefix (if any) associated with the tag name
   * @param name The name of the tag
   * @param parameters The attributes configured with the tag
   */
  public void tagStart( String prefix, String name, Map<String, String> parameters ) throws GSPException;
  
  /**
   * An element tag was encountered.
   * @param prefix The tag prefix (if any) associated with the tag name
   * @param name The name of the tag
   */
  public void tagEnd( String prefix, String name ) throws GSPException;

}
