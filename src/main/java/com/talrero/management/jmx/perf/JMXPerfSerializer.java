/*
 * Turns a JMXPerfData snapshot into a small XML document and writes it to a file. getInputStream
 * builds the whole text in memory: a root element carrying the host name and the start and end
 * times, then one empty element per category name and one per schema with its name, category ID,
 * total milliseconds and action count. Every text value passes through escapeAttribute because
 * each attribute is wrapped in single quotes. save feeds that stream to a persistent output
 * stream; load returns null.
 */
package com.talrero.management.jmx.perf;

import com.talrero.rtl.RtlException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.perf.IPerfData;
import com.talrero.rtl.util.perf.IPerfSchema;
import com.talrero.rtl.util.perf.IPerfSerializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Simple serializer to XML for saving JMX statistics in human readable format.
 * This isn't intended as an interface but rather as a convenience.
 *
 */
public class JMXPerfSerializer implements IPerfSerializer
{
  /**
   * @see IPerfSerializer#getInputStream(IPerfData)
   */
  public InputStream getInputStream(IPerfData data) throws IOException, RtlException
  {

    // The cast throws ClassCastException for any other IPerfData implementation.
    JMXPerfData jmxData = (JMXPerfData) data;

    //
    // Write out the PerfData information
    //
    StringBuffer buffer = new StringBuffer();
    buffer.append("<jmxPerfStats");
    buffer.append(" machineName='").append(escapeAttribute(jmxData.getMachineName())).append("'");
    buffer.append(" startTime='").append(jmxData.getStartTime()).append("'");
    buffer.append(" endTime='").append(jmxData.getEndTime()).append("'");
    buffer.append(">\r\n");

    //
    // Write out the categories
    //
    buffer.append("<categories>\r\n");

    // Names come out in the key order of the data's category map, with no sorting.
    for (String cat : jmxData.getCategories())
    {
      buffer.append("<cat");
      buffer.append(" name='").append(escapeAttribute(cat)).append("'");
      buffer.append("/>\r\n");
    }

    buffer.append("</categories>\r\n");

    //
    // Write out the Schemas
    //
    buffer.append("<schemas>\r\n");

    // Each entry is cast to JMXPerfSchema, since totalTime and numActions are read from that
    // class, not from IPerfSchema.
    for (IPerfSchema schema : jmxData.getPerfSchemas())
    {
      JMXPerfSchema jmx = (JMXPerfSchema) schema;
      buffer.append("<schema");
      buffer.append(" name='").append(escapeAttribute(jmx.getName())).append("'");
      buffer.append(" catId='").append(jmx.getCategoryID()).append("'");
      buffer.append(" totalTime='").append(jmx.getTotalTime()).append("'");
      buffer.append(" numActions='").append(jmx.getNumActions()).append("'");
      buffer.append("/>\r\n");
    }

    buffer.append("</schemas>\r\n");
    buffer.append("</jmxPerfStats>");

    String string = buffer.toString();
    // getBytes() uses the platform default charset, so non-ASCII names are encoded according to
    // the machine the code runs on.
    return new ByteArrayInputStream(string.getBytes());
  }

  /**
   * Escapes a value for use inside a single-quoted XML attribute.
   */
  private static String escapeAttribute(Object value)
  {
    // String.valueOf turns a null value into the text "null" instead of throwing.
    String text = String.valueOf(value);
    StringBuilder escaped = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '&':
          escaped.append("&amp;");
          break;
        case '<':
          escaped.append("&lt;");
          break;
        case '>':
          escaped.append("&gt;");
          break;
        // Escaping the single quote keeps a value such as a'b from closing the attribute early; it
        // becomes a&apos;b.
        case '\'':
          escaped.append("&apos;");
          break;
        case '"':
          escaped.append("&quot;");
          break;
        default:
          escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
   * @see IPerfSerializer#load(String)
   */
  public IPerfData load(String location) throws IOException, RtlException
  {
    return null;
  }

  /**
   * @see IPerfSerializer#save(IPerfData, String)
   */
  public void save(IPerfData data, String location) throws IOException, RtlException
  {
    InputStream is = getInputStream(data);

    OutputStream os = FileUtil.getPersistentStream(location);
    // copyStream moves the bytes of the in-memory document to the file stream; the output is then
    // closed before the input.
    FileUtil.copyStream(is, os);
    os.close();
    is.close();
  }
}
