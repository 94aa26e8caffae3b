/*
 * Lists registered language packs and their locales, optionally only the locales for one component
 * name, and looks up a pack by locale and component name.
 */
package com.talrero.portal.service.global;

import com.talrero.portal.system.IComponentProvider;

import java.util.Collection;
import java.util.Locale;

public interface ILanguagePackManager extends IComponentProvider {

  public Collection<ILanguagePack> getRegisteredLanguagePacks();
  public Collection<Locale> getRegisteredLocales();
  public Collection<Locale> getRegisteredLocales(String componentName);
  public ILanguagePack getLanguagePack(Locale locale, String componentName);
}
