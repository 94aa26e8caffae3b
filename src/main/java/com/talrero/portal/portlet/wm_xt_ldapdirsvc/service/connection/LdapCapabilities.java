/*
 * Works out which server-side result controls an LDAP directory service can use, as one of the
 * CAP_* codes. The codes come either from the directory configuration or, when auto-configuration
 * is on, from a live lookup of the server's supportedcontrol attribute. The lookup builds a JNDI
 * environment with simple credentials or a Kerberos subject, then opens the context on a worker
 * thread under a bounded retry-and-wait. It then checks the returned attribute values against
 * three control OIDs.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection;

import com.zallador.security.jaas.login.SagCallbackHandler;
import com.zallador.security.jaas.login.SagCredentials;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.kerberos.ldap.ClientFactory;
import com.talrero.kerberos.ldap.KrbSaslClient;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirConfig;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirService;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.system.PortalSystem;

import java.security.PrivilegedAction;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.ldap.InitialLdapContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

import org.slf4j.Logger;

public class LdapCapabilities {

    private static Logger logger = LoggingUtils.getLogger(LdapCapabilities.class, new String[] { "directory", "ldapdirsvc" });


    /**
     * Capability codes returned by getCapabilities; CAP_UNKNOWN is never returned by the code
     * shown.
     */
    public static final int CAP_UNKNOWN = -1;
    public static final int CAP_BASIC = 0;
    public static final int CAP_PAGING = 1;
    public static final int CAP_PAGING_SORTING = 3;
    public static final int CAP_VLV = 2;


    /**
     * Control identifiers matched by exact string equality against supportedcontrol values.
     */
    private static final String VLV_OID = "2.16.840.1.113730.3.4.9";
    private static final String PAGE_OID = "1.2.840.113556.1.4.319";
    private static final String SORT_OID = "1.2.840.113556.1.4.473";


    /**
     * Any exception in either branch is logged as a warning and yields CAP_BASIC, so callers
     * always get a usable code.
     */
    public static int getCapabilities(LdapDirService ldapDirService) {
        try {
            LdapDirConfig ldapDirConfig = (LdapDirConfig)ldapDirService.getDirConfig();
            if ( !ldapDirConfig.getAutoConfServerSideControls() ) {
                logger.debug("Using configured capabilities");
                // In the configured branch VLV wins over paging, so useVLV plus usePaging still
                // gives CAP_VLV.
                if ( ldapDirConfig.getUseVLV() ) return CAP_VLV;
                if ( ldapDirConfig.getUsePaging() && ldapDirConfig.getUseSorting() ) return CAP_PAGING_SORTING;
                if ( ldapDirConfig.getUsePaging() ) return CAP_PAGING;
                return CAP_BASIC;
            } else {
                String providerURL = ldapDirConfig.getProviderURL();

                if (!(providerURL.toLowerCase().startsWith("ldap://") || providerURL
                    .toLowerCase().startsWith("ldaps://"))) {
                    providerURL = "ldap://" + providerURL;
                }

                Subject subject = null;
                Hashtable<String, Object> ldapEnv = new Hashtable<String, Object>();
                ldapEnv.put(Context.INITIAL_CONTEXT_FACTORY,
                    "com.sun.jndi.ldap.LdapCtxFactory");
                ldapEnv.put(Context.URL_PKG_PREFIXES, "com.sun.jndi.ldap");

                if (!ldapDirConfig.getUseKerberos()) {
                    ldapEnv.put(Context.SECURITY_CREDENTIALS,
                        ldapDirConfig.getSecurityCredentials());
                    ldapEnv.put(Context.SECURITY_PRINCIPAL, ldapDirConfig.getSecurityPrincipal());
                } else {
                    // Kerberos: obtain the subject through the SASL client
                    CallbackHandler cb = createHandler(ldapDirConfig);
                    KrbSaslClient cli = new KrbSaslClient(cb);
                    subject = cli.getSubj();
                    // Uses the first mechanism name the factory reports. The subject obtained
                    // above is later passed to Subject.doAs when the context is opened.
                    ldapEnv.put(Context.SECURITY_AUTHENTICATION, new ClientFactory().getMechanismNames()[0]);
                }



                ldapEnv.put(Context.PROVIDER_URL, providerURL);
                if (ldapDirConfig.isSecureConnection()) {
                    ldapEnv.put(Context.SECURITY_PROTOCOL, "ssl");
                }

                InitialLdapContext ilc = createInitialLdapContext(ldapEnv, subject);
                debugSupportedContolQuery(ldapDirService);
                // Reads supportedcontrol from the entry named by the provider URL.
                // debugSupportedContolQuery only logs a fixed description of this request.
                Attributes attrs = ilc.getAttributes(providerURL, new String[]{"supportedcontrol"});
                boolean supportsPaging = supportsPagedControl(attrs, PAGE_OID);
                boolean supportsVLV = supportsPagedControl(attrs, VLV_OID);
                boolean supportsSort = supportsPagedControl(attrs, SORT_OID);
                ilc.close();
                // Auto-detection ranks paging+sorting, then paging, then VLV. Unlike the
                // configured branch, a server offering both paging and VLV gives CAP_PAGING here.
                if (supportsPaging && supportsSort) return CAP_PAGING_SORTING;
                else if (supportsPaging) return CAP_PAGING;
                else if (supportsVLV) return CAP_VLV;
                else return CAP_BASIC;
            }
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            return CAP_BASIC;
        }

    }

    /**
     * Builds the JAAS callback handler for the Kerberos client.
     */
    @SuppressWarnings("restriction")
    private static CallbackHandler createHandler(LdapDirConfig dirConfig) {
        CallbackHandler cb = null;
        if (dirConfig.getUseTicketCache() == true) {
          // With a ticket cache no callbacks are answered, so credentials must come from the
          // cache.
          cb =   new CallbackHandler() {
          public void handle(Callback[] _cbs){
          }
          };
        } else {
          // Otherwise the configured principal and password answer the login callbacks.
          SagCredentials sc = new SagCredentials();
          sc.setUserName(dirConfig.getSecurityPrincipal());
          sc.setPassword(dirConfig.getSecurityCredentials().toCharArray());
          cb = new SagCallbackHandler(sc);
        }
        return cb;
      }

    private static void debugSupportedContolQuery(LdapDirService ldapDirService) {
        StringBuffer stringBuffer = new StringBuffer(4096);
        stringBuffer.append("directory search:");
        stringBuffer.append("\r\n");
        stringBuffer.append("\tquery: " + "(objectClass=*)");
        stringBuffer.append("\r\n");
        stringBuffer.append("\ttimeout: " + -1 + "s");
        stringBuffer.append("\r\n");
        stringBuffer.append("\tbaseDN:" + " ''");
        stringBuffer.append("\r\n");
        stringBuffer.append("\tmaxSize: -1");
        stringBuffer.append("\r\n");
        stringBuffer.append("\tattributes:" + " 'supportedcontrol'");
        logger.debug(stringBuffer.toString());
    }


    /**
     * Scans every value of every returned attribute. It returns true on the first exact,
     * case-sensitive match and false when attrs is empty.
     */
    protected static boolean supportsPagedControl(Attributes attrs, String oid) throws Exception {
        NamingEnumeration<? extends Attribute> nameEnum = attrs.getAll();
        while (nameEnum.hasMoreElements()) {
            Attribute attribute = (Attribute)nameEnum.next();
            for (int i = 0; i < attribute.size(); i++) {

                String value = attribute.get(i).toString();
                if (value.equals(oid)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Tries up to 5 times to open the context, each time on a fresh thread that reuses the same
     * ContextThread. Each try waits at most 5 seconds, so a hung server costs about 25 seconds
     * before failing.
     */
    protected static InitialLdapContext createInitialLdapContext(
            Hashtable<String, Object> ldapEnv, Subject subject)
            throws NamingException {

        ContextThread contextThread = new ContextThread(ldapEnv, subject);
        int count = 0;
        // A NamingException from a try does not stop the loop. Only a created context or the
        // attempt limit ends it.
        while (contextThread.m_initialLdapContext == null && count < 5) {
            Thread thread = new Thread(contextThread);
            // The monitor is held before start so the thread's end-of-run notifyAll on itself
            // cannot be missed. wait then returns as soon as the worker finishes, not after the
            // full 5 seconds.
            synchronized (thread) {
                thread.start();
                try {
                    // An interrupt is swallowed and still counts as one try.
                    thread.wait(TimeUnit.SECONDS.toMillis(5));
                } catch (InterruptedException e) {
                    // do nothing
                }
                count++;
            }
        }

        // When no context was created, the last recorded NamingException is rethrown. Otherwise a
        // localized error naming the provider URL is raised.
        if (contextThread.m_initialLdapContext == null) {
            if (contextThread.m_namingException != null) {
                throw contextThread.m_namingException;
            } else {
                IGlobalProvider gp = PortalSystem
                        .getComponentProvider(IGlobalProvider.class);
                String errorMsg = gp.localizeMessage(Service.class,
                        "POP.004.0080", new Object[]{ldapEnv
                                .get(Context.PROVIDER_URL)});
                throw new NamingException(errorMsg);
            }
        }
        return contextThread.m_initialLdapContext;
    }

    /**
     * Runnable whose fields are the hand-off between the worker thread and
     * createInitialLdapContext, which reads them after waiting.
     */
    protected static class ContextThread implements Runnable {

        protected Hashtable<String, Object> m_ldapEnv = null;
        protected InitialLdapContext m_initialLdapContext = null;
        protected NamingException m_namingException = null;
        private Subject subject;

        public ContextThread(Hashtable<String, Object> ldapEnv,
                Subject subject) {
            m_ldapEnv = ldapEnv;
            this.subject = subject;
        }

        public void run() {
            // The context is created inside doAs so that a Kerberos subject's credentials apply to
            // the bind.
            Subject.doAs(subject, (PrivilegedAction<Object>) () -> {
                try {
                    m_initialLdapContext = new InitialLdapContext(m_ldapEnv,
                            null);
                } catch (NamingException ne) {
                    m_namingException = ne;
                } finally {
                    // The subject is cleared after the first run, so any later try runs with a
                    // null subject.
                    subject = null;
                }
                return null;
            });
        }
    }


}
