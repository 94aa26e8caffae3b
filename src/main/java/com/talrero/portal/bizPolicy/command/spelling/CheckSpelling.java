package com.talrero.portal.bizPolicy.command.spelling;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.service.spelling.SpellCheckResults;
import com.talrero.portal.service.spelling.impl.SpellChecker;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Checks the spelling of a text against the dictionary of a language (the rich text editor's spell check,
 * TinyMCESpellcheck, runs it for its words).
 */
@Component(immediate = true
	    , property = { "name:String=" + CheckSpelling.COMMAND_NAME
			    , "category:String=spelling"
			    , "securityRealm:String=securityrealm.command.restricted"}
	    , service = {ICommand.class})
public class CheckSpelling extends Command {

  // Must equal the "name" property of the component, which is built from this constant.
  public static final String COMMAND_NAME = "CheckSpelling";

  @Activate
  @Override
  protected void activate(Map<String,Object> config) throws InitializationException
  {
    // The Activate and Deactivate annotations on these overrides make the component runtime call
    // the inherited lifecycle code for this component.
    super.activate(config);
  }

  @Deactivate
  @Override
  protected void deactivate()
  {
    super.deactivate();
  }

  @Override
  protected String getCommandBeanClassName() {
    return CheckSpellingBean.class.getName();
  }

  // Must stay in step with the type returned by checkSpelling.
  public Class<?> getReturnType() {
    return SpellCheckResults.class;
  }

  public Object handle(IContext context, ICommandBean commandBean)
      throws BizException
  {
    CheckSpellingBean bean = (CheckSpellingBean) commandBean;
    return checkSpelling(context, bean.getDictionary(), bean.getText());
  }

  /**
   * @param dictionary the language, e.g. "en" or "en_US"
   * @param text the text whose words are checked
   * @return the misspelled words of the text with their suggestions
   * @throws BizException when there is no dictionary for the language
   */
  public SpellCheckResults checkSpelling(IContext context, String dictionary, String text) throws BizException
  {
    try {
      // Each call builds a new SpellChecker, which is the result itself. A PortalException thrown
      // during construction becomes a BizException named after this command.
      return new SpellChecker(dictionary, text);
    } catch (PortalException e) {
      throw new BizException(e, COMMAND_NAME);
    }
  }
}
