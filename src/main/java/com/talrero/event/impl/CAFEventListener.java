/*
 * Subscribes dynamic-proxy listeners for event classes named in a servlet context init parameter,
 * and runs stored rules when those events fire. On context start, createProxies parses each
 * "class" or "class=kind" entry into an EventTypeInfo, wraps a CAFEventListenerProxy in a
 * java.lang.reflect.Proxy, and subscribes it through its ListenerType; on shutdown every created
 * proxy is unsubscribed. A fired event enters through the handler's invoke and then onEvent, and
 * onEventImpl builds a temporary FacesContext to evaluate matching rules. A static reference count
 * shared by all instances decides when the 16-thread pool for SYNC delivery is created and shut
 * down.
 */
package com.talrero.event.impl;

import com.talrero.caf.common.MutableInt;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.thread.NamedThreadFactory;
import com.talrero.caf.event.ICAFEvent;
import com.talrero.caf.event.impl.CAFEvent;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.RuleException;
import com.talrero.event.impl.helpers.CAFEventMapHelper;
import com.talrero.event.impl.helpers.CAFEventRuleHelper;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.faces.context.PortalInprocRequest;
import com.talrero.portal.framework.faces.context.PortalInprocResponse;
import com.talrero.rtl.event.IEvent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.faces.FactoryFinder;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class CAFEventListener implements ServletContextListener
{
  private static final String EVENT_NAME = "event";

  private static final String EVENT_TYPE_PARAM = "com.talrero.caf.event.EVENT_TYPES";

  private static final String EVENT_STORAGE_PARAM = "com.talrero.caf.event.EVENT_STORAGE";

  private static final String EVENT_TYPE_ATTR = "eventType";

  /**
   * Each constant registers or unregisters a proxy with a different CAFEvent registry and names
   * the listener interface the proxy must implement; ASYNC and QUEUE share IListener but use
   * different registries.
   */
  protected enum ListenerType
  {
    ASYNC (ICAFEvent.IListener.class) {
      void add(Proxy proxy, Class<? extends IEvent> clazz) {
        CAFEvent.add((ICAFEvent.IListener)proxy, clazz);
      }
      void remove(Proxy proxy, Class<? extends IEvent> clazz) {
        CAFEvent.remove((ICAFEvent.IListener)proxy, clazz);
      }
      },
    SYNC (ICAFEvent.ISynchronousListener.class) {
      void add(Proxy proxy, Class<? extends IEvent> clazz) {
        CAFEvent.add((ICAFEvent.ISynchronousListener)proxy, clazz);
      }
      void remove(Proxy proxy, Class<? extends IEvent> clazz) {
        CAFEvent.remove((ICAFEvent.ISynchronousListener)proxy, clazz);
      }
      },
    QUEUE (ICAFEvent.IListener.class) {
      void add(Proxy proxy, Class<? extends IEvent> clazz) {
        CAFEvent.addQueueListener((ICAFEvent.IListener)proxy, clazz);
      }
      void remove(Proxy proxy, Class<? extends IEvent> clazz) {
        CAFEvent.removeQueueListener((ICAFEvent.IListener)proxy, clazz);
      }
      };
    /**
     * Passed to Proxy.newProxyInstance, so the cast inside add and remove always matches the proxy
     * built for this constant.
     */
    private Class<?> listenerClass;
    abstract void add(Proxy proxy, Class<? extends IEvent> clazz);
    abstract void remove(Proxy proxy, Class<? extends IEvent> clazz);
    private ListenerType(Class<?> listenerClass) {
      this.listenerClass = listenerClass;
    }
    protected Class<?> getListenerClass() {
      return listenerClass;
    }

    /**
     * Matching ignores case but not surrounding spaces, and anything unrecognized, including null,
     * falls back to ASYNC: "Sync" gives SYNC, " sync" gives ASYNC.
     */
    protected static ListenerType fromString(String type) {
      for(ListenerType lt : values()){
        if(lt.name().equalsIgnoreCase(type)) {
          return lt;
        }
      }
      return ASYNC;
    }
  }

  /**
   * Set in contextInitialized and nulled in contextDestroyed; onEvent uses null to drop events
   * that arrive after shutdown.
   */
  private ServletContext context;
  private List<ICAFEventListenerProxy> proxies;
  private String eventStorage;

  /**
   * Counts initialized contexts across all instances, and is also the monitor that guards creation
   * and shutdown of serviceExecutor.
   */
  private static MutableInt refCount = new MutableInt(0);

  // shared fixed-size thread pool used to run synchronous listeners
  private static ExecutorService serviceExecutor = null;

  /**
   * Unsubscribes each proxy, logging a failure and moving on so one bad proxy cannot stop the
   * others from being removed.
   */
  public void contextDestroyed(ServletContextEvent event)
  {
    if (proxies != null)
    {
      for (ICAFEventListenerProxy proxy : proxies)
      {
        try
        {
          proxy.remove();
        }
        catch (Exception e)
        {
          // nothing to do, continue shutting down
          context.log("contextDestroyed exception", e);
        } // end try
      } // end for
      proxies.clear();
    } // end if
    proxies = null;
    context = null;

    synchronized (refCount)
    {
      refCount.setValue(refCount.getValue() - 1);

      // Only the last context to go shuts the pool down; nulling it lets a later
      // contextInitialized build a fresh one.
      if (refCount.getValue() <= 0)
      {
        if (serviceExecutor != null)
        {
          serviceExecutor.shutdown();
        } // end if
        serviceExecutor = null;
      } // end if

    } // end sync
  } // end contextDestroyed

  public void contextInitialized(ServletContextEvent event)
  {
    synchronized (refCount)
    {
      refCount.setValue(refCount.getValue() + 1);
      // The first context creates the pool: 16 core and 16 maximum threads with an unbounded
      // queue, so extra SYNC work waits in the queue rather than adding threads.
      if (serviceExecutor == null)
      {
        serviceExecutor = new ThreadPoolExecutor(16, 16, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("MWS CAF Event Listener"));
      } // end if
    } // end sync

    context = event.getServletContext();
    eventStorage = context.getInitParameter(EVENT_STORAGE_PARAM);

    // Must follow the assignment of context, because getSubscribableEvents reads the init
    // parameter from it and creation failures are logged to it.
    createProxies();

    for (ICAFEventListenerProxy proxy : proxies)
    {
      try
      {
        // CAFEventListenerProxy.add already catches and logs its own failures; this catch covers
        // any other exception so startup continues.
        proxy.add();
      }
      catch (Exception e)
      {
        // nothing to do, continue starting up
        context.log("contextInitialized exception", e);
      } // end try
    } // end for

  } // end contextInitialized

  /**
   * Saves the thread's FacesContext details and class loader, builds a FacesContext around an
   * in-process request and response, exposes the event under "event" in the rule context, then
   * runs every rule whose eventType attribute names this event class and listener type.
   */
  protected void onEventImpl(ICAFEvent event, ListenerType listenerType, List<IRule> rules) throws PortalException,
      RuleException
  {
    ClassLoader oldCL = Thread.currentThread().getContextClassLoader();

    ContextUtils.FacesContextDetails oldFC = null;
    FacesContext facesContext = null;

    try
    {
      // Clears the caller's FacesContext details so the new context does not collide with them;
      // the finally block puts them back.
      oldFC = ContextUtils.clearFacesContextDetails();

      ClassLoader contextClassLoader = ContextUtils.getWebAppClassLoader(context);
      // FactoryFinder looks up JSF factories by the thread's context class loader, so it is
      // switched to the web application's loader before the factories are fetched.
      Thread.currentThread().setContextClassLoader(contextClassLoader);

      FacesContextFactory facesContextFactory = (FacesContextFactory)FactoryFinder
          .getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);

      IContext ctx = ContextFactory.acquireContext(true);
      PortalInprocRequest request = new PortalInprocRequest(ctx);
      PortalInprocResponse response = new PortalInprocResponse(ctx);

      LifecycleFactory lifecycleFactory = (LifecycleFactory)FactoryFinder
          .getFactory(FactoryFinder.LIFECYCLE_FACTORY);
      Lifecycle lifecycle = lifecycleFactory
          .getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);

      facesContext = facesContextFactory.getFacesContext(context, request, response, lifecycle);

      IRuleContext ruleContext = CAFEventRuleHelper.getRuleContext(facesContext);
      if (ruleContext == null)
      {
        context.log("Unable to create ruleContext for: " + context.getServletContextName());
        // Returning here still runs the finally block, which restores the thread's class loader
        // and FacesContext details.
        return;
      } // end if

      CAFEventRuleHelper.addObjectToContext(EVENT_NAME, event, ruleContext);

      String cafEventType = event.getClass().getName();

      for (IRule rule : rules)
      {
        // Uses the same "class=kind" syntax as the init parameter: "com.a.E=sync" matches only
        // SYNC delivery of com.a.E, a bare "com.a.E" matches only ASYNC, and a missing attribute
        // parses to an empty type that never matches.
        String eventTypeString = (String)rule.getAttributes().get(EVENT_TYPE_ATTR);
        EventTypeInfo eventTypeInfo = parseEventTypeInfo(eventTypeString);
        if (!cafEventType.equals(eventTypeInfo.eventType))
        {
          continue;
        }
        if(listenerType != eventTypeInfo.listenerType) {
          continue;
        }

        // The rule's result runs only when its condition evaluates true.
        boolean condition = rule.evaluateCondition(ruleContext);
        if (condition)
        {
          rule.evaluateResult(ruleContext);
        } // end if
      } // end for
    }
    finally
    {
      if (facesContext != null)
      {
        facesContext.release();
        facesContext = null;
      } // end if
      ContextUtils.restoreFacesContextDetails(oldFC);
      Thread.currentThread().setContextClassLoader(oldCL);
    } // end try

  } // end onEventImpl

  public void onEvent(final ICAFEvent event, final ListenerType listenerType) throws PortalException,
      RuleException
  {
    // nothing to do once the context has been destroyed
    if (context == null)
    {
      return;
    } // end if

    // Rules are fetched again for every event, so changes to the stored handlers are picked up
    // without restarting.
    final List<IRule> rules = getRules();
    if (rules == null)
    {
      context.log("No event handlers for: " + context.getServletContextName());
      return;
    } // end if

    // synchronous events are handled on an executor thread while the caller waits for the result
    if (listenerType == ListenerType.SYNC)
    {
      final ICAFEvent fEvent = event;
      final ListenerType fListenerType = listenerType;
      final List<IRule> fRules = rules;

      // The work runs on a pool thread while this thread blocks in f.get, so a synchronous raiser
      // continues only after the rules have finished.
      Future<Object> f = serviceExecutor.submit(new Callable<Object>()
      {
        public Object call() throws Exception
        {
          onEventImpl(fEvent, fListenerType, fRules);
          return null;
        } // end call()

      });

      try
      {
        f.get();
      }
      catch (Exception e)
      {
        // Failures from the task arrive wrapped in an ExecutionException and are handed to
        // PortalException.reuseOrWrapException.
        throw PortalException.reuseOrWrapException(e);
      } // end try
    }
    else
    {
      // invoke the onEventImpl directly
      onEventImpl(event, listenerType, rules);
    } // end if

  } // end onEvent

  protected List<IRule> getRules() throws PortalException
  {
    // The rule location is the EVENT_STORAGE init parameter followed by ".handlers".
    return CAFEventRuleHelper.getRules(eventStorage + ".handlers");
  } // end getRules

  protected String[] getSubscribableEvents()
  {
    String eventTypesCSV = context.getInitParameter(EVENT_TYPE_PARAM);

    // A value of one character or fewer is treated the same as a missing parameter.
    if ((eventTypesCSV != null) && (eventTypesCSV.length() > 1))
    {
      return StringTools.getArrayFromCsvString(eventTypesCSV);
    }
    else
    {
      return new String[0];
    } // end if

  } // end getSubscribableEvents



  private void createProxies()
  {
    proxies = new ArrayList<ICAFEventListenerProxy>();
    String[] eventTypes = getSubscribableEvents();
    // getSubscribableEvents returns an empty array rather than null, so with no configuration no
    // proxies are made.
    if (eventTypes != null && eventTypes.length > 0)
    {
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      for (String eventType : eventTypes)
      {
        try
        {
          EventTypeInfo eventTypeInfo = parseEventTypeInfo(eventType);
          // The proxy implements both the listener interface for its kind and
          // ICAFEventListenerProxy, so the same object can be registered with CAFEvent and driven
          // by add, remove and setProxy; invoke routes those calls back to the handler.
          ICAFEventListenerProxy proxy = (ICAFEventListenerProxy)
              Proxy.newProxyInstance(
                  classLoader,
                  new Class[]{eventTypeInfo.listenerType.getListenerClass(), ICAFEventListenerProxy.class},
                  new CAFEventListenerProxy(this, eventTypeInfo.eventType, eventTypeInfo.listenerType));
          proxies.add(proxy);
          // The handler needs the proxy itself, because add and remove register and unregister the
          // proxy, not the handler.
          proxy.setProxy((Proxy)proxy);
        }
        catch (Exception e)
        {
          // A failing entry is logged and skipped; the remaining entries still get proxies.
          context.log("Failed to create listener: " + eventType, e);
        } // end if
      } // end for
    } // end if
  } //end createProxies

  /** Parses "eventType" or "eventType=listenerType" into its parts. */
  private static EventTypeInfo parseEventTypeInfo(String eventTypeData){
    if(eventTypeData == null) {
      return new EventTypeInfo("", ListenerType.ASYNC);
    }
    String eventType = eventTypeData.trim();
    ListenerType lt = ListenerType.ASYNC;
    // Splits at the first '=': "com.a.E=queue" gives type "com.a.E" and QUEUE, and "com.a.E" gives
    // ASYNC. The type part is not trimmed again after the split.
    int index = eventType.indexOf('=');
    if(index != -1) {
      String asyncValue = eventType.substring(index+1);
      lt = ListenerType.fromString(asyncValue);
      eventType = eventType.substring(0,index);
    }
    return new EventTypeInfo(eventType,lt);

  }

  private static class EventTypeInfo{
    public ListenerType listenerType;
    public String eventType;
    public EventTypeInfo(String eventType, ListenerType listenerType){
      this.eventType = eventType;
      this.listenerType = listenerType;
    }
  }

  /** Interface for internal proxy implementation. */
  public static interface ICAFEventListenerProxy extends InvocationHandler
  {
    void add();

    void remove();

    void setProxy(Proxy proxy);

  } // end ICAFEventListenerProxy

  /**
   * Invocation handler behind each proxy; it holds the event class name and listener type for one
   * configured entry and passes matching events to its parent listener.
   */
  public static class CAFEventListenerProxy implements ICAFEventListenerProxy
  {
    /** Set of internal methods. */
    private static Set<Method> s_internalMethods;

    private CAFEventListener parent;
    private String eventType;
    private Proxy proxy;
    private ListenerType listenerType;

    public CAFEventListenerProxy(CAFEventListener parent, String eventType, ListenerType listenerType)
    {
      this.parent = parent;
      this.eventType = eventType;
      this.listenerType = listenerType;
    } // end CAFEventListenerProxy ctor


    /**
     * Must be called before add or remove, which pass this proxy to the ListenerType.
     */
    public void setProxy(Proxy proxy)
    {
      this.proxy = proxy;
    } // end setProxy()


    @SuppressWarnings("unchecked")
    public void add()
    {
      try
      {
        Class<? extends IEvent> clazz = getEventClass();
        // The event class is loaded by name from the current thread's context class loader each
        // time; load or registration failures are logged, not thrown.
        listenerType.add(proxy, clazz);
      }
      catch (Exception e)
      {
        // nothing to do
        parent.context.log("Failed to subscribe: " + eventType, e);
      } // end try
    } // end add()


    @SuppressWarnings("unchecked")
    public void remove()
    {
      try
      {
        Class<? extends IEvent> clazz = getEventClass();
        listenerType.remove(proxy, clazz);
      }
      catch (Exception e)
      {
        // nothing to do
        parent.context.log("Failed to unsubscribe: " + eventType, e);
      } // end try
    } // end remove()


    /** Dynamic proxy dispatch method. */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
      // handle internal methods which are not tied to the existence of an event
      if (getInternalMethods().contains(method))
      {
        // add, remove, setProxy and the Object methods such as equals, hashCode and toString run
        // on the handler itself instead of being treated as event deliveries.
        return method.invoke(this, args);
      } // end if

      // Listener callbacks carry the event as their first argument; a call without one is logged
      // and ignored.
      if (args == null || args.length < 1)
      {
        parent.context.log("No event passed to dynamic event listener");
        return null;
      } // end if

      Object obj = args[0];

      if (obj instanceof ICAFEvent)
      {
        // make sure we match the event type before moving on
        ICAFEvent cafEvent = (ICAFEvent) obj;
        String classString = cafEvent.getClass().getName();
        // Compares exact class names, so a subclass of the configured event class is silently
        // ignored.
        if (!classString.equals(eventType))
        {
          return null;
        } // end if
      } // end if

      if (!(obj instanceof ICAFEvent))
      {
        if (!(obj instanceof IEvent))
        {
          parent.context.log("Unable to handle event arg: " + obj.toString());
          return null;
        } // end if

        // A plain IEvent is wrapped into an ICAFEvent; the wrapped result is not checked against
        // eventType again.
        obj = CAFEventMapHelper.wrapEvent( (IEvent) obj );
        if (obj == null)
        {
          parent.context.log("Unable to handle event arg <null>");
          return null;
        } // end if
      } // end if

      ICAFEvent cafEvent = (ICAFEvent) obj;

      try
      {
        // Handler failures, including SYNC failures rethrown from onEvent, are logged and never
        // reach the code that raised the event.
        parent.onEvent(cafEvent, listenerType);
      }
      catch (Exception e)
      {
        parent.context.log("Event Handler Exception: " + cafEvent, e);
        // nothing to do
      } // end try

      return null;
    } // end invoke()


    private Class<? extends IEvent> getEventClass() throws ClassNotFoundException
    {
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      // Unchecked cast; a class that is not an IEvent would only fail later, when the ListenerType
      // registers it.
      return (Class<? extends IEvent>) classLoader.loadClass(eventType);
    }


    private Set<Method> getInternalMethods()
    {
      // init if necessary
      if (s_internalMethods == null)
      {
        // init internal methods
        s_internalMethods = new HashSet<Method>();
        populateInternalMethods(ICAFEventListenerProxy.class);
        populateInternalMethods(Object.class);
      } // end if
      return s_internalMethods;
    } // end getInternalMethods


    /** Populate internal methods with the specified class. */
    private void populateInternalMethods(Class<?> clazz)
    {
      // getMethods includes inherited public methods, so InvocationHandler.invoke is also in the
      // set.
      Method[] methods = clazz.getMethods();
      for (int index = 0; index < methods.length; index++)
      {
        Method method = methods[index];
        s_internalMethods.add(method);
      } // end for
    } // end populateInternalMethods()

  } // end CAFEventListenerProxy
}
