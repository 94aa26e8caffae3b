/*
 * Builds a list of password checks once, at OSGi activation, from the password.properties resource
 * stored beside this class. Each property key plus "Policy" names a policy type that
 * PasswordPolicyFactory creates, and the property value becomes that policy's threshold. The check
 * methods run the list in order and throw on the first check that fails. getPasswordPatternText
 * joins a localized lead-in with the policies' descriptions. activate must finish before any other
 * method is called, because every method except getPasswordExpirationDuration reads the policies
 * list.
 */
package com.talrero.portal.service.dir.impl;

import com.talrero.portal.resources.Ui;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IPasswordPolicyType;
import com.talrero.portal.service.dir.ISystemPasswordComplexityPolicy;
import com.talrero.portal.service.dir.impl.password.PasswordPolicyFactory;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = ISystemPasswordComplexityPolicy.class, property = {"name:String=DefaultSystemPasswordComplexityPolicy", "category:String=default",}, immediate = true)
public class DefaultSystemPasswordComplexityPolicy implements ISystemPasswordComplexityPolicy {

    private Logger logger = LoggerFactory.getLogger(getClass());
    private final static String PROPERTIES_FILE = "password.properties";

    private final static String FATAL_ERROR = "Error while reading " + PROPERTIES_FILE + " file.";
    
    // Assigned only after every property entry has become a policy, so a failed activation never
    // leaves a partial list. The order follows the iteration order of Properties, a Hashtable, so
    // it need not match the file.
    private List<IPasswordPolicyType> policies;

    // Appended to each property key to form the factory type name; for example, a key "length"
    // becomes "lengthPolicy".
    private final static String SUFFIX = "Policy";

    private final static String MISSING_CLASS = "No class found for password checker %s";
    private final static String ERROR_LOADING_CLASS = "Error while loading class %s";

    @Activate
    @SuppressWarnings("unused")
    protected void activate(Map<String, Object> config) throws InitializationException {

         if (logger.isInfoEnabled()) {
             logger.info("Activating service");
         }
         
         try {
             //Retrieve the properties file
             Properties properties = new Properties();
             // The resource name is resolved against this class's package. If the resource is
             // absent, the stream is null and load throws NullPointerException, which the
             // Throwable catch below turns into an InitializationException.
             properties.load(DefaultSystemPasswordComplexityPolicy.class.getResourceAsStream(PROPERTIES_FILE));
             PasswordPolicyFactory factory = new PasswordPolicyFactory();
             Function<Map.Entry<Object, Object>, IPasswordPolicyType> func = entry -> {
                 String type =  entry.getKey() + SUFFIX;
                 IPasswordPolicyType policy = null;
                 // Keeps the factory's failure so it becomes the cause of the
                 // TypeNotPresentException below.
                 Throwable ex = null;
                 try {
                     policy = factory.createPolicy(type);
                 } catch (Exception e) {
                     logger.error(String.format(ERROR_LOADING_CLASS, type));
                     ex = e;
                 }
                 // Both outcomes end up here: the factory threw, or the factory returned null for
                 // an unknown type.
                 if (policy == null) {
                     throw new TypeNotPresentException(String.format(MISSING_CLASS, entry.getKey()), ex);
                 }
                 // The cast holds for Properties.load, which stores only String values.
                 String value = (String) entry.getValue();
                 policy.setThreshold(value);
                 return policy;
             };
             // If the mapping function throws for any entry, the stream stops and policies is not
             // assigned.
             policies = properties.entrySet().stream().map(func).collect(Collectors.toList());
         } catch (Throwable e) {
            logger.error(FATAL_ERROR);
            // Every failure, including a bad policy type, surfaces as InitializationException with
            // code 2, so the component does not activate.
            throw new InitializationException(e, 2);
         }
     }

     @Deactivate
     @SuppressWarnings("unused")
     protected void deactivate() {
         if (logger.isInfoEnabled()) {
             logger.info("Deactivating service");
         }
     }


    public void checkPasswordForNewUser(String candidatePassword)
            throws ISystemPasswordComplexityPolicy.InvalidPasswordException  {
         
        // Only the first failing checker's message is reported, so its position in the list
        // decides which error the user sees.
        for (IPasswordPolicyType checker : policies) {
            if (!checker.isValid(candidatePassword)) {
                throw new ISystemPasswordComplexityPolicy.InvalidPasswordException(checker.getErrorMsg());
            }
        }
    }

    // The user argument is ignored, so existing users get exactly the new-user checks.
    public void checkPasswordForExistingUser(IDirPrincipal user, String candidatePassword) throws ISystemPasswordComplexityPolicy.InvalidPasswordException {
        // perform same operation as new user by default.
        checkPasswordForNewUser(candidatePassword);
    }

    // Returns -1 only for a principal named "sysadmin"; every other name gets 3600000. If getName
    // throws, for example on a null user, the exception is logged and the method falls back to
    // 3600000.
    public long getPasswordExpirationDuration(IDirPrincipal user) {
        try {
            // Disable password expiration for sysadmin
            if (!"sysadmin".equals(user.getName())) {
                return 3600000L;
            }
            return -1L;
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        return 3600000L;
    }

    @SuppressWarnings("unused")
    @Override
    public String getPasswordPatternText() {
        IGlobalProvider globalProvider = PortalSystem.getComponentProvider(IGlobalProvider.class);
        IMessageInfo messageInfo = globalProvider.getMessageInfo(Ui.class, "password.complexity.description", null);
        String begin = messageInfo.getLocalizedMessage(false);
        // Descriptions of length 0 or 1 are dropped, and the rest are joined with ", ". For
        // example, a lead-in "Must have" with descriptions "8 chars" and "a digit" gives "Must
        // have 8 chars, a digit". If nothing passes the filter, the result ends with a trailing
        // space.
        String end = policies.stream().map(policy -> policy.getDescription()).filter(desc -> desc.length() > 1).collect(Collectors.joining(", "));
        return begin + " " + end;
    }
}
