/*
 * Converts between string-keyed maps and a line-based text form of "key=value" lines and reads
 * typed values out of such maps. The save methods write one line per plain entry and one
 * "key[i]=value" line per element of an array or List, and the load methods read that text back
 * into a HashMap in which indexed lines become ArrayLists of strings. saveMap and loadMap replace
 * line breaks inside values with CR_LF_SUBST and turn it back into the platform line separator, so
 * multi-line values survive the one-line-per-entry format; the _Old variants do no such encoding.
 * The remaining methods compare two maps over a set of keys, coerce single values to int, boolean,
 * Integer, Long or String, and copy selected keys into new maps.
 */
package com.talrero.rtl.util.obj;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.resources.Rtl;
import com.talrero.portal.system.PortalRuntimeException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides some utility methods for working with maps.
 * 
 */
public class MapUtils
{
   private static Logger logger = LoggerFactory.getLogger(MapUtils.class); 
   public static final String CHAR_BRACKET_OPEN = "["; 
   public static final String CHAR_BRACKET_CLOSE = "]";
   public static final String CHAR_EQUAL_SIGN = "=";

   
   /**
    * Equals the -1 that String.indexOf returns when nothing is found, so the parsers and codecs
    * compare indexOf results against it.
    */
   public static final int INVALID_INDEX = -1;
   
   /**
    * Marker written in place of each line break inside a value, so that one entry stays on one
    * line; on load every occurrence is turned back into a line separator, including one that was
    * already literally in the saved value.
    */
   public static final String CR_LF_SUBST = "!->";
   public static final String CR_LF = "\r\n";
   public static final String LF = "\n";
   
   /**
    * Saves the provided <code>Map<String,?></code> to the provided <code>Writer</code>. <br/>
    * Note: keys are not searched for pre-defined suffixes, so arrays saved with a map
    * and then loaded using <code>loadMap</code> will be converted to lists.
    * 
    * @param writer to write to
    * @param map - map to save
    * @throws IOException
    */
   public static void saveMap_Old(Writer writer, Map<String,?> map) throws IOException
   {
      // One reused buffer holds the lines for a single entry; it is cleared at the top of each
      // iteration and flushed to the writer once that entry is complete.
      StringBuffer sBuffer = new StringBuffer();
      BufferedWriter buffWriter = new BufferedWriter(writer);
      try
      {
         Iterator<?> entryIterator = map.entrySet().iterator();
         while(entryIterator.hasNext())
         {
            sBuffer.setLength(0);
            // Lines are written in the map's own iteration order, so the output order is only
            // stable for ordered maps.
            Map.Entry<String,?> mapEntry = (Map.Entry<String, ?>) entryIterator.next();
            Object entryValue = mapEntry.getValue();
            Object entryKey = mapEntry.getKey();
            if(entryValue != null && entryValue.getClass().isArray())
            {
               // Each element becomes "key[i]=element", for example {"c": ["x","y"]} gives
               // "c[0]=x" and "c[1]=y"; loading these lines yields a List, not an array.
               Object[] entryArray = (Object[])entryValue;
               for(int i=0;i<entryArray.length;i++)
               {
                  sBuffer.append(entryKey);
                  sBuffer.append(CHAR_BRACKET_OPEN);
                  sBuffer.append(i);
                  sBuffer.append(CHAR_BRACKET_CLOSE);
                  sBuffer.append(CHAR_EQUAL_SIGN);
                  sBuffer.append(entryArray[i]);
                  sBuffer.append(System.getProperty("line.separator"));
               }
            }
            else if(entryValue instanceof List )
            {
               List<?> entryList = (List<?>)entryValue;
               for(int i=0;i<entryList.size();i++)
               {
                  sBuffer.append(entryKey);
                  sBuffer.append(CHAR_BRACKET_OPEN);
                  sBuffer.append(i);
                  sBuffer.append(CHAR_BRACKET_CLOSE);
                  sBuffer.append(CHAR_EQUAL_SIGN);
                  sBuffer.append(entryList.get(i));
                  sBuffer.append(System.getProperty("line.separator"));
               }
            }
            else
            {
               sBuffer.append(entryKey);
               sBuffer.append(CHAR_EQUAL_SIGN);
               // Values are appended via toString without escaping, so a null value becomes the
               // text "null" and a value containing a line break spreads over several lines.
               sBuffer.append(entryValue);
               sBuffer.append(System.getProperty("line.separator"));
            }
            buffWriter.write(sBuffer.toString());
         }
      }
      finally
      {
         // Closing the BufferedWriter also closes the caller's writer, so that writer cannot be
         // reused after this call.
         buffWriter.close();
      }
   }
   
   /**
    * Groups indexed lines under arrayName in an ArrayList created on first use. List.add(index,
    * value) inserts rather than sets, so each name's indexes must arrive in order from 0 with no
    * gaps: "x[0]=a" then "x[1]=b" gives [a, b], while a first line "x[1]=b" throws
    * IndexOutOfBoundsException, which the callers do not catch. A repeated index shifts earlier
    * items right, so "x[0]=a" then "x[0]=b" gives [b, a]. The cast assumes arrayName does not
    * already hold a plain string value.
    */
   private static void addArrayItem(Map<String,Object> map, String arrayName, int arrayIndex, String arrayValue)
   {
      ArrayList<String> arrayList = (ArrayList<String>)map.get(arrayName);
      if(arrayList == null)
      {
         arrayList = new ArrayList<String>();
         map.put(arrayName, arrayList);
      }
      arrayList.add(arrayIndex, arrayValue);
   }
   
   /**
    * Loads a map from a properties like string without decoding multiline values.
    * Use <code>loadMap</code> with a reader or <code>String</code> parameter instead.
    * 
    * @param reader
    * @throws IOException
    */
   public static Map<String,Object> loadMap_Old(Reader reader) throws IOException
   {
      String sCurrentLine = null;
      String sBeforeEqual = null;
      String sAfterEqual = null;
      String sArrayName = null;
      String sArrayIndex = null;
      int iArrayIndex = INVALID_INDEX;
      int iOpenBracketIndex = INVALID_INDEX;
      int iCloseBracketIndex = INVALID_INDEX;
      boolean bIsArray = false;
      
      HashMap<String,Object> map = new HashMap<String,Object>();
      BufferedReader buffReader = new BufferedReader(reader);
      try
      {
         while((sCurrentLine = buffReader.readLine()) != null)
         { 
            // Trimming the whole line means the surrounding whitespace of a value is not
            // preserved, so a value saved as " a " is loaded as "a".
            sCurrentLine = sCurrentLine.trim();
            
            int iEqualIndex = sCurrentLine.indexOf(CHAR_EQUAL_SIGN);
            if(iEqualIndex == INVALID_INDEX)
            {
               if(sCurrentLine.length() != 0 && logger.isTraceEnabled())
               {
                  logger.trace("loadMap: skipped line \"" + sCurrentLine + "\"");
               }
               continue;
            }
            
            // The line is split at the first '=', so a value may contain further '=' signs:
            // "k=a=b" stores "a=b" under "k".
            sBeforeEqual = sCurrentLine.substring(0, iEqualIndex).trim();
            sAfterEqual = sCurrentLine.substring(iEqualIndex+1).trim();
            
            iOpenBracketIndex = sBeforeEqual.indexOf(CHAR_BRACKET_OPEN);
            iCloseBracketIndex = sBeforeEqual.indexOf(CHAR_BRACKET_CLOSE);
            
            // An indexed key needs a '[' before the first ']'. The positions are those of the
            // first '[' and the first ']', so "a]b[0]" does not match and is stored as a plain
            // key.
            bIsArray = iOpenBracketIndex >= 0 && iCloseBracketIndex >= 0 && iOpenBracketIndex < iCloseBracketIndex;
            if(!bIsArray)
            {
               map.put(sBeforeEqual, sAfterEqual);
            }
            else
            {                   
               sArrayName = sBeforeEqual.substring(0, iOpenBracketIndex).trim();
               sArrayIndex = sBeforeEqual.substring(iOpenBracketIndex+1, iCloseBracketIndex).trim();
               
               try
               {
                  // A non-numeric index such as "x[a]=1" throws NumberFormatException; only that
                  // exception is caught, so such a line is logged as a warning and dropped while
                  // loading continues.
                  iArrayIndex = Integer.parseInt(sArrayIndex);
                  
                  addArrayItem(map, sArrayName, iArrayIndex, sAfterEqual);
               }
               catch(NumberFormatException exc)
               {
                  if(logger.isWarnEnabled())
                  {
                     logger.warn("Error processing line \"" + sCurrentLine +  "\"", exc);
                  }
               }
            }
         }
      }
      finally
      {
         buffReader.close();
      }
      return map;
   }
   
   /**
    * Turns each CR_LF_SUBST marker back into the platform line separator, so "a!->b" becomes
    * "a\nb" on Unix-like systems; null becomes "" and text without the marker is returned
    * unchanged.
    */
   private static String decodeMultiline(String content)
   {
      if(content == null) return "";
      
      int iSubstIndex = content.indexOf(CR_LF_SUBST); 
      if(iSubstIndex == INVALID_INDEX) return content;
      
      // The decoded separator comes from the loading platform, not from the text, so a value saved
      // on one system gets the other system's line break when loaded there.
      return StringTools.change(content, CR_LF_SUBST, System.getProperty("line.separator"));
   }
   
   /**
    * Renders content with toString and replaces line breaks with CR_LF_SUBST. A null value becomes
    * "", so "key=" is written and the value reloads as an empty string rather than null.
    */
   private static String encodeMultiline(Object content)
   {
      if(content == null) return "";
      
      String string = content.toString();
      int iCrLfIndex = string.indexOf(CR_LF);
      if(iCrLfIndex != INVALID_INDEX)  
      {
         // CRLF must be replaced before lone LF: done the other way round, "a\r\nb" would become
         // "a\r!->b" and keep a stray carriage return; in this order it becomes "a!->b".
         string = StringTools.change(string, CR_LF, CR_LF_SUBST);
      }
      
      int lfIndex = string.indexOf(LF);
      if(lfIndex != INVALID_INDEX) 
      {
         string = StringTools.change(string, LF, CR_LF_SUBST);
      }
      return string;
   }
   
   public static Map<String,Object> loadMap(String s) throws IOException
   {
      // A null string yields an empty, modifiable map instead of an exception.
      if(s == null) return new HashMap<String,Object>();
      
      StringReader reader = new StringReader(s);
      return loadMap(reader);
   }
    
   /**
    * Loads a map from a properties like string.
    * 
    * @param reader
    * @throws IOException
    */
   public static Map<String,Object> loadMap(Reader reader) throws IOException
   {
      String sCurrentLine = null;
      String sBeforeEqual = null;
      String sAfterEqual = null;
      String sArrayName = null;
      String sArrayIndex = null;
      int iArrayIndex = INVALID_INDEX;
      int iOpenBracketIndex = INVALID_INDEX;
      int iCloseBracketIndex = INVALID_INDEX;
      boolean bIsArray = false;
      
      HashMap<String,Object> map = new HashMap<String,Object>();
      // The 256-character buffer only sizes the reads; readLine still returns lines longer than
      // that in full.
      BufferedReader buffReader = new BufferedReader(reader, 256);
      try
      {
         while(( sCurrentLine = buffReader.readLine()) != null)
         { 
            sCurrentLine = sCurrentLine.trim();
            
            int iEqualIndex = sCurrentLine.indexOf(CHAR_EQUAL_SIGN);
            if(iEqualIndex == INVALID_INDEX)
            {
               if(sCurrentLine.length() != 0 && logger.isTraceEnabled())
               {
                  logger.trace("loadMap: skipped line \"" + sCurrentLine + "\"");
               }
               continue;
            }
            
            sBeforeEqual = sCurrentLine.substring(0, iEqualIndex).trim();
            sAfterEqual = sCurrentLine.substring(iEqualIndex+1).trim();
            
            iOpenBracketIndex = sBeforeEqual.indexOf(CHAR_BRACKET_OPEN);
            iCloseBracketIndex = sBeforeEqual.indexOf(CHAR_BRACKET_CLOSE);
            
            bIsArray = iOpenBracketIndex >= 0 && iCloseBracketIndex >= 0 && iOpenBracketIndex < iCloseBracketIndex;
            // Decoding runs before the plain-or-indexed choice, so both plain values and list
            // elements get their line breaks back.
            String decodedContent = decodeMultiline(sAfterEqual);
            
            if(!bIsArray)
            {
               map.put(sBeforeEqual, decodedContent);
            }
            else
            {                   
               sArrayName = sBeforeEqual.substring(0, iOpenBracketIndex).trim();
               sArrayIndex = sBeforeEqual.substring(iOpenBracketIndex+1, iCloseBracketIndex).trim();
               
               try
               {
                  iArrayIndex = Integer.parseInt(sArrayIndex);
                  
                  addArrayItem(map, sArrayName, iArrayIndex, decodedContent);
               }
               catch(NumberFormatException exc)
               {
                  if(logger.isWarnEnabled())
                  {
                     logger.warn("Error processing line \"" + sCurrentLine +  "\"", exc);
                  }
               }
            }
         }
      }
      finally
      {
         buffReader.close();
      }
      return map;
   }
   
   public static String saveMap(Map<String,?> map) throws IOException
   {
      // StringWriter keeps its buffer after close, so the text can still be read although saveMap
      // closes the writer.
      StringWriter writer = new StringWriter();
      saveMap(writer, map);
      return writer.getBuffer().toString();
   }
   
   /**
    * Saves the map to a writer in properties like presentation.
    * 
    * @param writer
    * @param map
    * @throws IOException
    */
   public static void saveMap(Writer writer, Map<String,?> map) throws IOException
   {
      // Same output layout as saveMap_Old, but each value goes through encodeMultiline so that
      // every value occupies exactly one line.
      StringBuffer sBuffer = new StringBuffer();
      BufferedWriter buffWriter = new BufferedWriter(writer);
      try
      {
         String encoded = null;
         Iterator<?> entryIterator = map.entrySet().iterator();
         while(entryIterator.hasNext())
         {
            sBuffer.setLength(0);
            Map.Entry<String,?> mapEntry = (Map.Entry<String, ?>) entryIterator.next();
            Object entryValue = mapEntry.getValue();
            Object entryKey = mapEntry.getKey();
            if(entryValue != null && entryValue.getClass().isArray())
            {
               // java.lang.reflect.Array reads any array type, so primitive arrays work too:
               // int[]{4,5} under "n" gives "n[0]=4" and "n[1]=5".
               int len = Array.getLength(entryValue);
               for(int i=0;i<len;i++)
               {
                  sBuffer.append(entryKey);
                  sBuffer.append(CHAR_BRACKET_OPEN);
                  sBuffer.append(i);
                  sBuffer.append(CHAR_BRACKET_CLOSE);
                  sBuffer.append(CHAR_EQUAL_SIGN);
                  
                  encoded = encodeMultiline(Array.get(entryValue, i));   
                  sBuffer.append(encoded);
                  sBuffer.append(System.getProperty("line.separator"));
               }
            }
            else if(entryValue instanceof List )
            {
               // An empty array or List writes no lines at all, so its key is absent from a map
               // that is loaded back.
               List<?> entryList = (List<?>)entryValue;
               for(int i=0;i<entryList.size();i++)
               {
                  sBuffer.append(entryKey);
                  sBuffer.append(CHAR_BRACKET_OPEN);
                  sBuffer.append(i);
                  sBuffer.append(CHAR_BRACKET_CLOSE);
                  sBuffer.append(CHAR_EQUAL_SIGN);
                  
                  encoded = encodeMultiline(entryList.get(i));
                  sBuffer.append(encoded);
                  
                  sBuffer.append(System.getProperty("line.separator"));
               }
            }
            else
            {
               sBuffer.append(entryKey);
               sBuffer.append(CHAR_EQUAL_SIGN);
               
               encoded = encodeMultiline(entryValue);
               sBuffer.append(encoded);
               
               sBuffer.append(System.getProperty("line.separator"));
            }
            buffWriter.write(sBuffer.toString());
         }
      }
      finally
      {
         // As in saveMap_Old, the caller's writer is closed here as well.
         buffWriter.close();
      }
   }
   
   public static DifferenceMap getDifference(List<? extends String> keysList, Map<String,?> mapOld, Map<String,?> mapNew)
   {
      // Iterates the given list in order; each key is compared as in the iterator form below.
      return getDifference(keysList.iterator(), mapOld, mapNew);
   }
   
   /**
    * Creates a <code>DifferenceMap</code> that contains the difference between two maps, considering only the 
    * keys specified in the given Iterator.
    * @param keysIterator
    * @param mapOld
    * @param mapNew
    * 
    * @return a <code>DifferenceMap</code>, empty if both maps are the same for the given keys
    */
   public static DifferenceMap getDifference(Iterator<? extends String> keysIterator, Map<String,?> mapOld, Map<String,?> mapNew)
   {
      DifferenceMap diffMap = new DifferenceMap();
      
      String currentKey = null;
      Object oldValue = null;
      Object newValue = null;
      
      while(keysIterator.hasNext())
      {
         currentKey = keysIterator.next();
         
         oldValue = mapOld.get(currentKey);
         newValue = mapNew.get(currentKey);
         
         
         // Values count as equal when both are null or both are non-null and equals agrees. A key
         // absent from both maps or null in both is skipped; {a:1} against {a:2} records (a, 1,
         // 2), and {a:1} against {} records (a, 1, null).
         if(oldValue != null ? (newValue != null && newValue.equals(oldValue)) : newValue == null) continue;
         
         diffMap.put(currentKey, oldValue, newValue);
      }
      return diffMap;
   }   
   
   /**
    * A missing key or null value gives defaultValue. A String goes through Integer.parseInt
    * without trimming, so " 5" or "x" throws NumberFormatException. A Number is narrowed by
    * intValue, so 3.9 gives 3. Any other type raises PortalRuntimeException with a fixed code.
    */
   public static int getIntDef(Map<String, ?>  params, String paramName, int defaultValue)
   {
      Object paramValue = params.get(paramName);
      if(paramValue == null) return defaultValue;
      
      if(paramValue instanceof String)
      {
         String sValue = (String)paramValue;
         return Integer.parseInt(sValue);
      }
      else if(paramValue instanceof Number)
      {
         return ((Number) paramValue).intValue();
      }
      else
      {
         throw new PortalRuntimeException(Rtl.class, "POP.011.0040");
      }
   }
   
   /**
    * A String is read with Boolean.valueOf, which yields true only for "true" in any letter case;
    * "yes" or "1" give false rather than the default. Types other than String and Boolean raise
    * PortalRuntimeException.
    */
   public static boolean getBoolDef(Map<String, ?>  params, String paramName, boolean defaultValue)
   {
      Object paramValue = params.get(paramName);
      if(paramValue == null) return defaultValue;
      
      if(paramValue instanceof String)
      {
         String sValue = (String)paramValue;
         return Boolean.valueOf(sValue);
      }
      if(paramValue instanceof Boolean)
      {
         Boolean value = (Boolean)paramValue;
         return value.booleanValue();
      }
      else
      {
         throw new PortalRuntimeException(Rtl.class, "POP.011.0040");
      }
   }
    
   /**
    * Works like getIntDef, but the default is an Integer and may be null, which is then returned
    * for a missing key.
    */
   public static Integer getIntegerDef(Map<String, ?>  params, String paramName, Integer defaultValue)
   {
      Object paramValue = params.get(paramName);
      if(paramValue == null) return defaultValue;
      
      if(paramValue instanceof String)
      {
         String sValue = (String)paramValue;
         return Integer.valueOf(sValue);
      }
      else if(paramValue instanceof Number)
      {
         return ((Number) paramValue).intValue();
      }
      else
      {
         throw new PortalRuntimeException(Rtl.class, "POP.011.0040");
      }
   }
   
   /**
    * Returns null for a missing key or null value; otherwise it converts like getIntegerDef, with
    * the same NumberFormatException for non-numeric strings.
    */
   public static Integer getInteger(Map<String, ?>  params, String paramName)
   {
      Object paramValue = params.get(paramName);
      if(paramValue == null) return null;
      
      if(paramValue instanceof String)
      {
         String sValue = (String)paramValue;
         return Integer.valueOf(sValue);
      }
      else if(paramValue instanceof Number)
      {
         return ((Number) paramValue).intValue();
      }
      else
      {
         throw new PortalRuntimeException(Rtl.class, "POP.011.0040");
      }
   }
   
   /**
    * A Number is converted with longValue, so 2.7 gives 2; strings parse with Long.valueOf and
    * throw NumberFormatException when not numeric.
    */
   public static Long getLongDef(Map<String, ?>  params, String paramName, Long defaultValue)
   {
      Object paramValue = params.get(paramName);
      if(paramValue == null) return defaultValue;
      
      if(paramValue instanceof String)
      {
         String sValue = (String)paramValue;
         return Long.valueOf(sValue);
      }
      else if(paramValue instanceof Number)
      {
         return ((Number) paramValue).longValue();
      }
      else
      {
         throw new PortalRuntimeException(Rtl.class, "POP.011.0040");
      }
   }
   
   /**
    * Same conversion as getLongDef, with null standing in for a missing key or null value.
    */
   public static Long getLong(Map<String, ?>  params, String paramName)
   {
      Object paramValue = params.get(paramName);
      if(paramValue == null) return null;
      
      if(paramValue instanceof String)
      {
         String sValue = (String)paramValue;
         return Long.valueOf(sValue);
      }
      else if(paramValue instanceof Number)
      {
         return ((Number) paramValue).longValue();
      }
      else
      {
         throw new PortalRuntimeException(Rtl.class, "POP.011.0040");
      }
   }

   /**
    * Accepts a value of any type and returns its toString, so an Integer 5 gives "5"; only a
    * missing key or null value falls back to defaultValue.
    */
   public static String getStringDef(Map<String, ?>  params, String paramName, String defaultValue)
   {
      Object paramValue = params.get(paramName);
      if(paramValue == null) 
      {
         return defaultValue;   
      }
      
      return paramValue.toString(); 
   }
   
   /**
    * Copies entries whose key starts with keysPrefix and strips the prefix from the copied key:
    * with prefix "db.", "db.url" becomes "url" and a key exactly "db." becomes "". An empty prefix
    * copies every entry unchanged. The input map is not modified.
    */
   public static <T> Map<String, T> getPrefixedKeys(Map<String, T> params, String keysPrefix)
   {
      HashMap<String, T> prefixedKeys = new HashMap<String, T>(params.size());
      Iterator<Map.Entry<String, T>> entryIterator = params.entrySet().iterator();
      while(entryIterator.hasNext())
      {
         Map.Entry<String,T> thisEntry = entryIterator.next();
         String thisEntryName = thisEntry.getKey();
         if(thisEntryName.startsWith(keysPrefix))
         {
            String newEntryName = thisEntryName.substring(keysPrefix.length());
            prefixedKeys.put(newEntryName, thisEntry.getValue());   
         }
      }
      return prefixedKeys;
   }
   
   /**
    * Gets the sub map for keys. A key is only inserted into the sub map if it exists as key in the input map.
    * @param <T> the generic type
    * @param keys the keys
    * @param map the map
    * @param removeFromOriginalMap the remove from original map
    * @return the sub map for keys
    */
   public static <T> Map<String, T> getSubMapForKeys(String[] keys, Map<String, T> map, boolean removeFromOriginalMap)
   {
      // Delegates with acceptNullValue set to false, so keys that map to null are neither copied
      // nor removed.
      return getSubMapForKeys(keys, map, removeFromOriginalMap, false);
   }
   
   /**
    * Gets the sub map for keys. A key is inserted into the sub map if it exists as key in the input map.
    * If acceptNullValue is true, a key is added if it exists in the input map, even if it's value does not exist.
    * If acceptNullValue is FALSE, then only keys whith values that do exist are added to the sub map.
    * @param <T> the generic type
    * @param keys the keys
    * @param map the map
    * @param removeFromOriginalMap flag that indicates if the keys should be removed from the original map.
    * @param acceptNullValue the accept null value enables adding keys that do not have a value
    * @return the sub map for keys
    */
   public static <T> Map<String, T> getSubMapForKeys(String[] keys, Map<String, T> map, boolean removeFromOriginalMap, boolean acceptNullValue)
   {
      Map<String, T> result = new HashMap<String, T>();
      for (int i = 0; i < keys.length; i++)
      {
         // containsKey, not get, decides presence, so a key mapped to null can be told apart from
         // a missing key when acceptNullValue is true.
         if(map.containsKey(keys[i]))
         {
            T value = map.get(keys[i]);
            if(acceptNullValue || value != null)
            {
               result.put(keys[i], value);
               // A key is removed only when it was also copied; with acceptNullValue false, a key
               // whose value is null stays in the original map. A key listed twice is copied once,
               // since after removal containsKey is false.
               if(removeFromOriginalMap)
               {
                  map.remove(keys[i]);
               }
            }
         }
      }
      return result;
   }
   
   /**
    * Adds the map entries that have a key with the specified keyPrefix to the sub map.
    * @param keyPrefix the key prefix
    * @param map the map
    * @param removeFromOriginalMap the remove from original map
    * @return the sub map for prefixed keys
    */
   public static Map<String, Object> getSubMapForPrefixedKeys(String keyPrefix, Map<String, ?> map, boolean removeFromOriginalMap)
   {
      Map<String, Object> result = new HashMap<String, Object>();
      Iterator<String> it =  map.keySet().iterator();
      while (it.hasNext())
      {
         String key = it.next();
         // Unlike getPrefixedKeys, the copied keys keep their prefix, and null values are copied
         // as well.
         if(key.startsWith(keyPrefix))
         {
            Object value = map.get(key);
            result.put(key, value);
         }
      }
      // Removal runs in a second pass over the result's keys because removing entries from map
      // while its keySet iterator is active would make that iterator fail on maps such as HashMap.
      if(removeFromOriginalMap)
      {
         it = result.keySet().iterator();
         while (it.hasNext())
         {
            map.remove(it.next());
         }
      }
      return result;
   }
}
