/*
 * Carries the input of one XML import command: the config element to process, the parent URI it
 * belongs under, a locale and a language-pack flag.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

import java.util.Locale;

import org.w3c.dom.Element;

public class XMLImportBean extends CommandBean
{
	private static final long serialVersionUID = 4786883040982890512L;
	protected Element m_configElement;
	protected IURI m_parent;
	protected Locale m_locale;
	protected boolean m_languagePack;

	/**
	 * Drops the element and parent references along with the base bean state; the locale and
	 * language-pack flag keep their values.
	 */
	public void release()
	{
		super.release();
		m_configElement = null;
		m_parent = null;
	}// release

	public Element getConfigElement()
	{
		return m_configElement;
	}

	public void setConfigElement(Element a_configElement)
	{
		m_configElement = a_configElement;
	}

	public IURI getParent()
	{
		return m_parent;
	}

	public void setParent(IURI a_parent)
	{
		m_parent = a_parent;
	}

	public Locale getLocale()
	{
		return m_locale;
	}

	public void setLocale(Locale a_locale)
	{
		m_locale = a_locale;
	}
	
	public boolean isLanguagePack() 
	{
		return m_languagePack;
	}
	
	public void setLanguagePack(boolean languagePack) 
	{
		this.m_languagePack = languagePack;
	}
}
