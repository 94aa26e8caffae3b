/*
 * Per-language names and descriptions for a thing, extending the plain name view. Name and
 * description each have a setter without a language and one with a language. setNameDesc and
 * putNameDesc take both values with a language, and only the put form declares no MetaException.
 * getNames returns the entries as INameAtom objects, and getAllLanguages returns language strings.
 */
package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.meta2.MetaException;

import java.util.Collection;

public interface IThingNameInfo extends IThingNameView {

	/**
	 * One name entry: name, description, language and a wasPut flag.
	 */
	public interface INameAtom {
		public String getName();

		public String getDesc();

		public String getLang();

		public boolean wasPut();
	}

	public String getThingLang() throws MetaException;

	public String getName(String language) throws MetaException;

	public void setName(String name) throws MetaException;

	public void setName(String name, String language) throws MetaException;

	public String getDescription(String language) throws MetaException;

	public void setDescription(String description) throws MetaException;

	public void setDescription(String description, String language)
			throws MetaException;

	public void putNameDesc(String name, String description, String language);

	public void setNameDesc(String name, String description, String language)
			throws MetaException;

	public Collection<INameAtom> getNames() throws MetaException;

	public Collection<String> getAllLanguages() throws MetaException;

}
