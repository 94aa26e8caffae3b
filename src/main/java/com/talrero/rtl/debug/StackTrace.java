/*
 * Captures a throwable's printed stack trace and splits it into trimmed lines kept as locations.
 * The constructor fills the list at once. location(index) reads an entry or returns a fallback
 * text. clear() drops both the throwable and the list, and finalize calls it.
 */
package com.talrero.rtl.debug;

import com.talrero.caf.common.StringTools;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StackTrace
{
	private static Logger logger = LoggerFactory.getLogger(StackTrace.class);	
	private static final String MSG_NO_LOCATON_FOUND = "< No Location Found >";
	private Throwable m_Throwable = null;
	private ArrayList<String> m_Locations = null;
	
	public StackTrace(Throwable thrown)
	{
		m_Throwable = thrown;
		populateLocations();
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		clear();
		super.finalize();
	}
	
	public String getExceptionClassName()
	{
		return m_Throwable.getClass().getName();
	}
	
	public String getExceptionMessage()
	{
		return m_Throwable.getMessage();
	}
	
	private ArrayList<String> getLocations()
	{
		if (m_Locations == null)
		{
			m_Locations = new ArrayList<String>();
		}
		return m_Locations;
	}
	
	public static String stackAsString(Throwable thrown)
	{
		try
		{
			// Overrides toString so the captured bytes are decoded with the system encoding from
			// StringTools rather than the platform default.
			ByteArrayOutputStream exceptOutputStream = new ByteArrayOutputStream()
			{
				public String toString()
				{
					try {
						return new String(this.toByteArray(), StringTools.SYSTEM_ENCODING);
					} catch (UnsupportedEncodingException e) {
						logger.error(e.getMessage(), e);
						return e.getMessage();
					}
				}
			};
						
			PrintWriter printWriter = new PrintWriter(exceptOutputStream);
			thrown.printStackTrace(printWriter);
			printWriter.flush();
			return exceptOutputStream.toString();
		}
		catch(Exception igorned)
		{
			
		}
		
		// Reached only when printing the trace throws, so callers must allow for null.
		return null;
	}
	
	private void populateLocations()
	{
		try
		{
			// A null trace from stackAsString makes the StringReader throw. The catch below
			// swallows it and leaves the list empty.
			BufferedReader bufferReader = new BufferedReader(new StringReader(stackAsString(m_Throwable)));
			int lineIndex = 0;
			String currentLine = null;
			while ((currentLine = bufferReader.readLine()) != null)
			{
				//the first line is the exception class name,
				//so the locations begin from the second line
				if (lineIndex != 0)
				{
					// Lines after the first, including any "Caused by" lines, are stored in order.
					// So index 0 is the first frame line.
					getLocations().add(currentLine.trim());
				}
				lineIndex++;
			}
			bufferReader.close();
		}
		catch(Exception ignored)
		{
			
		}
	}
	
	public String location(int index)
	{
		// Index 0 with three stored lines returns the first, while -1 or 3 return the fallback
		// text. After clear() the list is rebuilt empty, so every index falls back.
		if (index >= 0 && index < getLocations().size())
		{
			return getLocations().get(index);
		}
		
		return MSG_NO_LOCATON_FOUND;
	}
	
	public void clear()
	{
		m_Throwable = null;
		if (m_Locations != null)
		{
			m_Locations.clear();
			m_Locations = null;
		}
	}
}
