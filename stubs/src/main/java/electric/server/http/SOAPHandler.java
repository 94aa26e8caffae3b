/*
 * Stand-in for the inbound side of GLUE (electric.*), the legacy web-services stack that published the
 * portal's web services. GLUE itself cannot be had. This replacement takes a SOAP 1.1 request posted to
 * /?method=soap&service=NAME (NAME: a business policy that implements IWebService, e.g. "task" or
 * "taskDotNet"), picks among the policy's getWebServiceCommands the command whose getWebServiceName is
 * the local name of the Body's first element, fills the command bean from that element's children
 * (nested elements become maps, repeated ones lists; where the bean's property of that name takes a
 * bean or an array, as GLUE's schema mapping did, they are bound to that type: a bean from its
 * properties' elements, an array from the repeated elements, numbers and flags from their text),
 * runs the command as the signed-in user and answers a SOAP envelope with the result's bean
 * properties, or a SOAP Fault. Only SOAP content types (text/xml, application/soap+xml) are taken.
 */
package electric.server.http;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.BaseDispatchHandler;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.webservices.IWebService;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@Component(service = { IDispatchHandler.class },
    property = { "name:String=soap", "category:String=system", "authLevel:String=anonymous" },
    immediate = true)
public class SOAPHandler extends BaseDispatchHandler {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    @Override
    public int handle(HttpServletRequest request, HttpServletResponse response) throws FrameworkException {
        StringBuilder out = new StringBuilder("<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>");
        try {
            // SOAP 1.1 and 1.2 content types only, so that a plain HTML form cannot post a call
            String type = String.valueOf(request.getContentType());
            if (!type.startsWith("text/xml") && !type.startsWith("application/soap+xml"))
                throw new IllegalArgumentException("not a SOAP request: " + type);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = dbf.newDocumentBuilder().parse(request.getInputStream());
            Element body = firstChild((Element) doc.getDocumentElement().getElementsByTagNameNS(ENV, "Body").item(0));
            if (body == null)
                throw new IllegalArgumentException("no operation in the SOAP Body");
            String operation = body.getLocalName();

            IContext context = ContextFactory.acquireContext(request);
            IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
            IBizPolicy policy = bpm.getBizPolicy(request.getParameter("service"));
            if (!(policy instanceof IWebService) || !((IWebService) policy).isWebServiceEnabled())
                throw new IllegalArgumentException("no web service " + request.getParameter("service"));
            ICommand command = null;
            for (Object c : ((IWebService) policy).getWebServiceCommands(context)) {
                if (c instanceof IWebService && operation.equals(((IWebService) c).getWebServiceName())
                        && ((IWebService) c).isWebServiceEnabled())
                    command = (ICommand) c;
            }
            if (command == null)
                throw new IllegalArgumentException("no operation " + operation);

            @SuppressWarnings("unchecked")
            Map<String, Object> props = (Map<String, Object>) read(body);
            ICommandBean probe = command.createBean(context, new HashMap<String, Object>());
            if (probe != null) {
                for (PropertyDescriptor pd : Introspector.getBeanInfo(probe.getClass(), Object.class).getPropertyDescriptors()) {
                    Object v = props.get(pd.getName());
                    if (pd.getWriteMethod() != null && (v instanceof Map || v instanceof List))
                        props.put(pd.getName(), bind(v, pd.getPropertyType()));
                }
            }
            Object result = command.handle(context, command.createBean(context, props));
            out.append("<").append(operation).append("Response>");
            write(out, "result", result, 0);
            out.append("</").append(operation).append("Response>");
        } catch (Exception e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            out.append("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>");
            out.append(esc(String.valueOf(e.getMessage()))).append("</faultstring></soap:Fault>");
        }
        out.append("</soap:Body></soap:Envelope>");
        try {
            response.setContentType("text/xml; charset=UTF-8");
            response.getOutputStream().write(out.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new FrameworkException(e);
        }
        return IDispatchHandler.DISP_RESPONSE_NONE;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return (Element) n;
        return null;
    }

    /** An element with child elements is a map of their names to values (a list for a repeated name), else its text. */
    @SuppressWarnings("unchecked")
    private static Object read(Element e) {
        if (firstChild(e) == null)
            return e.getTextContent();
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Object value = read((Element) n);
            Object before = map.get(n.getLocalName());
            if (before == null) {
                map.put(n.getLocalName(), value);
            } else if (before instanceof List) {
                ((List<Object>) before).add(value);
            } else {
                List<Object> list = new ArrayList<Object>();
                list.add(before);
                list.add(value);
                map.put(n.getLocalName(), list);
            }
        }
        return map;
    }

    /** Binds a value read from the request to the type of the bean property that takes it. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object bind(Object value, Class<?> type) throws Exception {
        if (type.isArray()) {
            List<?> items = value instanceof List ? (List<?>) value : Collections.singletonList(value);
            Object array = Array.newInstance(type.getComponentType(), items.size());
            for (int i = 0; i < items.size(); i++)
                Array.set(array, i, bind(items.get(i), type.getComponentType()));
            return array;
        }
        if (value instanceof Map && !type.isAssignableFrom(LinkedHashMap.class)) {
            Object bean = type.getDeclaredConstructor().newInstance();
            Map<?, ?> map = (Map<?, ?>) value;
            for (PropertyDescriptor pd : Introspector.getBeanInfo(type, Object.class).getPropertyDescriptors())
                if (pd.getWriteMethod() != null && map.containsKey(pd.getName()))
                    pd.getWriteMethod().invoke(bean, bind(map.get(pd.getName()), pd.getPropertyType()));
            return bean;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (type == int.class || type == Integer.class)
                return Integer.valueOf(s);
            if (type == long.class || type == Long.class)
                return Long.valueOf(s);
            if (type == boolean.class || type == Boolean.class)
                return Boolean.valueOf(s);
            if (type == double.class || type == Double.class)
                return Double.valueOf(s);
            if (type.isEnum())
                return Enum.valueOf((Class) type, s);
        }
        return value;
    }

    private static void write(StringBuilder out, String name, Object value, int depth) throws Exception {
        out.append('<').append(name).append('>');
        if (value == null) {
            // empty element
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> en : ((Map<?, ?>) value).entrySet())
                write(out, String.valueOf(en.getKey()), en.getValue(), depth + 1);
        } else if (value instanceof Collection || value.getClass().isArray()) {
            Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : null;
            int n = items != null ? items.length : Array.getLength(value);
            for (int i = 0; i < n; i++)
                write(out, "item", items != null ? items[i] : Array.get(value, i), depth + 1);
        } else if (depth > 3 || value.getClass().getName().startsWith("java.") || value.getClass().isEnum()) {
            out.append(esc(String.valueOf(value)));
        } else {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(value.getClass(), Object.class).getPropertyDescriptors())
                if (pd.getReadMethod() != null)
                    write(out, pd.getName(), pd.getReadMethod().invoke(value), depth + 1);
        }
        out.append("</").append(name).append('>');
    }
}
