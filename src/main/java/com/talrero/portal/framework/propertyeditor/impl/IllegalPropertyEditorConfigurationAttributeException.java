package com.talrero.portal.framework.propertyeditor.impl;

import com.talrero.portal.framework.propertyeditor.BasePropertyEditorException;
import com.talrero.portal.resources.Framework;

/**
 * Signals that a XML configuration file specifies an illegal attribute for
 * a property editor. 
 */
public class IllegalPropertyEditorConfigurationAttributeException
   extends BasePropertyEditorException
{
   /**
    * @see java.io.Serializable
    */
   private static final long serialVersionUID = -4317813335782909648L;
   
   /**
    * Initializes this instance with an illegal property editor attribute 
    * specified in the given property editor.
    * @param editorName the property editor name.
    * @param attributeName the given illegal attribute.
    * @param attributeValue the illegal value of the given attribute. 
    */
   public IllegalPropertyEditorConfigurationAttributeException(
                                             String editorName,
                                             String attributeName,
                                             String attributeValue) {
      
      // Editor-level form: the message is built from the Framework bundle and its arguments are
      // editor, attribute and value.
      super(null, Framework.class, "POP.007.0106", new Object[] {
         editorName, attributeName, attributeValue });
   }

   /**
    * Initializes this instance with an illegal property editor attribute 
    * specified in the given property editor parameter.
    * @param editorName the property editor name.
    * @param parameterName the parameter name.
    * @param attributeName the given illegal attribute.
    * @param attributeValue the illegal value of the given attribute. 
    */
   public IllegalPropertyEditorConfigurationAttributeException(
                                             String editorName,
                                             String parameterName,
                                             String attributeName,
                                             String attributeValue) {
      
      // Parameter-level form: the parameter name is added as the second message argument.
      super(null, Framework.class, "POP.007.0107", new Object[] {
         editorName, parameterName, attributeName, attributeValue });
   }

   /**
    * Initializes this instance with an illegal property editor attribute 
    * specified in the given property editor parameter.
    * @param editorName the property editor name.
    * @param parameterName the parameter name.
    * @param choiceValue the choice value.
    * @param attributeName the given illegal attribute.
    * @param attributeValue the illegal value of the given attribute. 
    */
   public IllegalPropertyEditorConfigurationAttributeException(
                                             String editorName,
                                             String parameterName,
                                             String choiceValue,
                                             String attributeName,
                                             String attributeValue) {
      
      // Choice-level form: the choice value is added between the parameter and the attribute, so
      // argument order must match the message text in the Framework bundle.
      super(null, Framework.class, "POP.007.0108", new Object[] {
         editorName, parameterName, choiceValue, attributeName, attributeValue });
   }
}
