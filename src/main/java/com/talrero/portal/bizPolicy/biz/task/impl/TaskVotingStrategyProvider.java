/*
 * OSGi component that, during initialization, registers the percentage and fixed-number voting
 * strategies in a static map keyed by strategy id, then subscribes the vote-clearing change
 * listener. Lookups by id or by name scan the registered strategies and throw when none matches.
 * The map is static, so every instance and caller shares it, and shutdown empties it.
 */
package com.talrero.portal.bizPolicy.biz.task.impl;

import com.talrero.portal.mech.task.impl.FixedNumberTaskVotingStrategy;
import com.talrero.portal.mech.task.impl.PercentageTaskVotingStrategy;
import com.talrero.portal.service.task.ITaskVotingStrategy;
import com.talrero.portal.service.task.ITaskVotingStrategyProvider;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = IInitializable.class,
        property = "name:String=TaskVotingStrategyProvider", immediate = true)
public class TaskVotingStrategyProvider extends BaseComponent
        implements ITaskVotingStrategyProvider {
    /**
     * Keyed by each strategy's getID value, as set by register; being static and public, it is the
     * same map for every instance.
     */
    public static Map<Integer, ITaskVotingStrategy> strategies = new HashMap<>();

    @Override
    @Activate
    protected void activate(Map<String, Object> config)
            throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    /**
     * Each call registers both strategies and creates and subscribes a new listener. This class
     * keeps no reference to the listener.
     */
    @Override
    public void init(IComponentData data, String phase)
            throws InitializationException {
        ITaskVotingStrategy ptvs = new PercentageTaskVotingStrategy();
        register(ptvs);
        ITaskVotingStrategy fntvs = new FixedNumberTaskVotingStrategy();
        register(fntvs);
        TaskVotingChangeEventListener listener = new TaskVotingChangeEventListener();
        listener.activate();
    }

    /**
     * Compares id with each strategy's getID rather than using the map key; register stores the
     * two values equal.
     */
    public ITaskVotingStrategy getStrategyByID(int id) throws Exception {
        for (Map.Entry<Integer, ITaskVotingStrategy> entry : strategies
                .entrySet()) {
            ITaskVotingStrategy strategy = entry.getValue();
            if (id == strategy.getID()) {
                return strategy;
            }
        }
        throw new Exception("Strategy with id " + id + " was not found.");
    }

    @Override
    public ITaskVotingStrategy getStrategyByName(String name) throws Exception {
        for (Map.Entry<Integer, ITaskVotingStrategy> entry : strategies
                .entrySet()) {
            ITaskVotingStrategy strategy = entry.getValue();
            if (name.equals(strategy.getName())) {
                return strategy;
            }
        }
        throw new Exception("Strategy with name " + name + " was not found.");

    }

    /**
     * The first registration for an id wins. If the id is present, the existing entry stays and
     * the argument is ignored; the reassignment below changes only the local variable.
     */
    public synchronized void register(ITaskVotingStrategy strategy) {
        Integer id = strategy.getID();
        if (isRegistered(id)) {
            strategy = strategies.get(id);
        } else {
            strategies.put(id, strategy);
        }
    }

    /**
     * Removes by id, so any strategy object reporting the same id removes the registered one.
     */
    public synchronized void unregister(ITaskVotingStrategy strategy) {
        Integer id = strategy.getID();
        if (isRegistered(id)) {
            strategies.remove(id);
        }
    }

    private boolean isRegistered(int id) {
        return strategies.containsKey(id);
    }

    /**
     * After clearing, both lookups throw until init registers the strategies again.
     */
    public void shutdown() {
        strategies.clear();
    }
}
