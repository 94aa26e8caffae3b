package com.talrero.bpm.process.impl;

import com.talrero.bpm.process.IBpmProcessDefinition;
import com.talrero.bpm.process.IBpmProcessStepDefinition;
import com.talrero.bpm.process.IBpmProcessTransitionDefinition;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of IBpmProcessDefinition. Steps and transitions added or deleted since the last
 * save are tracked in separate lists, which SaveProcessDefinition writes and clears.
 */
public class BpmProcessDefinition implements IBpmProcessDefinition, Cloneable
{
	/** Layout direction that places the steps top to bottom; any other value lays them out left to right. */
	private static final int DIRECTION_VERTICAL = 4;
	/** Step icons are saved as 85x85; the layout leaves room for the connectors between them. */
	private static final int LAYOUT_MARGIN = 20;
	/**
	 * This is the distance between ranks along the flow; 150 leaves a 65 gap after an 85-wide
	 * icon.
	 */
	private static final int LAYOUT_RANK_SPACING = 150;
	/**
	 * This is the distance between steps of one rank; 120 leaves a 35 gap between icons.
	 */
	private static final int LAYOUT_SIBLING_SPACING = 120;

	BpmProcessManager processManager;
	String processDefID;
	String processLabel;
	String processPath;
	String description;
	String processFile;
	/**
	 * Steps are kept in definition order, and that order decides the start step and the layout
	 * slots.
	 */
	List<IBpmProcessStepDefinition> steps = new ArrayList<IBpmProcessStepDefinition>();
	List<IBpmProcessTransitionDefinition> transitions = new ArrayList<IBpmProcessTransitionDefinition>();
	/**
	 * These lists hold changes since the last save; deleteStep and createStep never put the same
	 * step object in both.
	 */
	List<IBpmProcessStepDefinition> addedSteps = new ArrayList<IBpmProcessStepDefinition>();
	List<IBpmProcessStepDefinition> deletedSteps = new ArrayList<IBpmProcessStepDefinition>();
	List<IBpmProcessTransitionDefinition> addedTransitions = new ArrayList<IBpmProcessTransitionDefinition>();
	List<IBpmProcessTransitionDefinition> deletedTransitions = new ArrayList<IBpmProcessTransitionDefinition>();

	//constructor used for creating new definitions
	public BpmProcessDefinition(BpmProcessManager processManager)
	{
		this(processManager, BpmProcessManager.generateID());
	}

	//constructor used for loading definitions
	public BpmProcessDefinition(BpmProcessManager processManager, String processDefID)
	{
		this.processManager = processManager;
		this.processDefID = processDefID;
	}

	/**
	 * Deep copy: steps and transitions are cloned and pointed at the copy, and the added/deleted
	 * lists hold the cloned objects, so saving the copy never touches the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		BpmProcessDefinition def = (BpmProcessDefinition) super.clone();
		// The map is keyed by identity, so an object found in two lists (such as steps and
		// addedSteps) maps to one copy and remove() calls on the clone still find it.
		Map<Object, Object> copies = new IdentityHashMap<Object, Object>();
		def.steps = cloneSteps(def, steps, copies);
		def.addedSteps = cloneSteps(def, addedSteps, copies);
		def.deletedSteps = cloneSteps(def, deletedSteps, copies);
		def.transitions = cloneTransitions(def, transitions, copies);
		def.addedTransitions = cloneTransitions(def, addedTransitions, copies);
		def.deletedTransitions = cloneTransitions(def, deletedTransitions, copies);
		return def;
	}

	private static List<IBpmProcessStepDefinition> cloneSteps(BpmProcessDefinition def, List<IBpmProcessStepDefinition> list, Map<Object, Object> copies) throws CloneNotSupportedException
	{
		List<IBpmProcessStepDefinition> result = new ArrayList<IBpmProcessStepDefinition>(list.size());
		for (IBpmProcessStepDefinition step : list)
		{
			// Reuse a copy already made for another list so that shared objects stay shared.
			BpmProcessStepDefinition copy = (BpmProcessStepDefinition) copies.get(step);
			if (copy == null)
			{
				copy = (BpmProcessStepDefinition) ((BpmProcessStepDefinition) step).clone();
				// The copy must point at the new definition, not the original.
				copy.processDef = def;
				copies.put(step, copy);
			}
			result.add(copy);
		}
		return result;
	}

	private static List<IBpmProcessTransitionDefinition> cloneTransitions(BpmProcessDefinition def, List<IBpmProcessTransitionDefinition> list, Map<Object, Object> copies) throws CloneNotSupportedException
	{
		List<IBpmProcessTransitionDefinition> result = new ArrayList<IBpmProcessTransitionDefinition>(list.size());
		for (IBpmProcessTransitionDefinition tran : list)
		{
			BpmProcessTransitionDefinition copy = (BpmProcessTransitionDefinition) copies.get(tran);
			if (copy == null)
			{
				copy = (BpmProcessTransitionDefinition) ((BpmProcessTransitionDefinition) tran).clone();
				copy.processDef = def;
				copies.put(tran, copy);
			}
			result.add(copy);
		}
		return result;
	}

	public String getID()
	{
		return processDefID;
	}

	public String getName()
	{
		return processLabel;
	}

	public void setName(String name)
	{
		this.processLabel = name;
	}

	public String getProcessLabel()
	{
		return processLabel;
	}

	public void setProcessLabel(String processLabel)
	{
		this.processLabel = processLabel;
	}

	public String getProcessPath()
	{
		return processPath;
	}

	public void setProcessPath(String processPath)
	{
		this.processPath = processPath;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getProcessFile()
	{
		return processFile;
	}

	public void setProcessFile(String processFile)
	{
		this.processFile = processFile;
	}

	public List<IBpmProcessStepDefinition> getSteps()
	{
		return steps;
	}

	/**
	 * Replaces the steps with ones read from storage; they are not dirty, since they match the
	 * stored rows.
	 */
	public void setSteps(List<IBpmProcessStepDefinition> steps)
	{
		this.steps = steps;
		// Every step must be a BpmProcessStepDefinition; any other implementation fails the cast
		// below.
		for (IBpmProcessStepDefinition step : steps)
			((BpmProcessStepDefinition) step).setDirty(false);
	}

	public List<IBpmProcessTransitionDefinition> getTransitions()
	{
		return transitions;
	}

	/**
	 * The list is replaced as given; the added and deleted lists are left as they are.
	 */
	public void setTransitions(List<IBpmProcessTransitionDefinition> transitions)
	{
		this.transitions = transitions;
	}

	public List<IBpmProcessStepDefinition> getAddedSteps()
	{
		return addedSteps;
	}

	public List<IBpmProcessStepDefinition> getDeletedSteps()
	{
		return deletedSteps;
	}

	public List<IBpmProcessTransitionDefinition> getAddedTransitions()
	{
		return addedTransitions;
	}

	public List<IBpmProcessTransitionDefinition> getDeletedTransitions()
	{
		return deletedTransitions;
	}

	/**
	 * A null step ID gets a generated one.
	 */
	public IBpmProcessStepDefinition createStep(String stepID)
	{
		if (stepID == null)
			stepID = BpmProcessManager.generateID();
		BpmProcessStepDefinition step = new BpmProcessStepDefinition(this, stepID);
		// The step is recorded as added so that the next save writes it.
		steps.add(step);
		addedSteps.add(step);
		return step;
	}

	public IBpmProcessStepDefinition getStep(String stepID)
	{
		for (IBpmProcessStepDefinition step : steps)
		{
			// This returns the first match, so a later step with the same ID is never found; a
			// null stepID matches nothing.
			if (step.getID().equals(stepID))
				return step;
		}
		return null;
	}

	/**
	 * The first step that no transition leads to; with a cycle through every step, the first step.
	 */
	public IBpmProcessStepDefinition getStartStep()
	{
		for (IBpmProcessStepDefinition step : steps)
		{
			if (step.getToTransitions().isEmpty())
				return step;
		}
		// This is reached only when every step has an incoming transition, or when there are no
		// steps; an empty definition gives null.
		return steps.isEmpty() ? null : steps.get(0);
	}

	/**
	 * A step added since the last save is simply dropped; a stored one is kept for deletion on
	 * save. Transitions of the step are left to the caller.
	 */
	public void deleteStep(String stepID)
	{
		IBpmProcessStepDefinition step = getStep(stepID);
		if (step == null)
			return;
		steps.remove(step);
		if (!addedSteps.remove(step))
			deletedSteps.add(step);
	}

	public IBpmProcessTransitionDefinition createTransition(String fromStepID, String toStepID)
	{
		BpmProcessTransitionDefinition tran = new BpmProcessTransitionDefinition(this, fromStepID, toStepID);
		transitions.add(tran);
		addedTransitions.add(tran);
		return tran;
	}

	public void deleteTransition(String fromStepID, String toStepID)
	{
		for (int i = 0; i < transitions.size(); i++)
		{
			IBpmProcessTransitionDefinition tran = transitions.get(i);
			// Only the first transition with both IDs matching is removed; a null argument matches
			// nothing.
			if (tran.getFromStepID().equals(fromStepID) && tran.getToStepID().equals(toStepID))
			{
				transitions.remove(i);
				if (!addedTransitions.remove(tran))
					deletedTransitions.add(tran);
				return;
			}
		}
	}

	/**
	 * Layered layout: a step's rank is the length of the longest transition path leading to it
	 * from a start step; ranks follow the flow direction and steps of one rank are stacked across
	 * it in definition order.
	 */
	public void layout(int direction)
	{
		// Every step starts at rank 0, and ranks only grow.
		Map<String, Integer> ranks = new LinkedHashMap<String, Integer>();
		for (IBpmProcessStepDefinition step : steps)
			ranks.put(step.getID(), 0);

		// Relax the ranks at most once per step, which also ends the loop on cyclic graphs.
		for (int pass = 0; pass < steps.size(); pass++)
		{
			boolean changed = false;
			for (IBpmProcessTransitionDefinition tran : transitions)
			{
				Integer from = ranks.get(tran.getFromStepID());
				Integer to = ranks.get(tran.getToStepID());
				// Transitions naming unknown step IDs are skipped. Each hit pushes the target one
				// rank past its source, e.g. A->B->C plus A->C leaves C at rank 2, the longest
				// path.
				if (from != null && to != null && to.intValue() < from.intValue() + 1)
				{
					ranks.put(tran.getToStepID(), from + 1);
					changed = true;
				}
			}
			// Stop once a pass changes nothing. On a cycle the ranks keep rising until
			// steps.size() passes have run, e.g. A->B->A ends with A at 4 and B at 3.
			if (!changed)
				break;
		}

		Map<Integer, Integer> usedSlots = new HashMap<Integer, Integer>();
		for (IBpmProcessStepDefinition step : steps)
		{
			// Every step was given a rank above, so this never unboxes null.
			int rank = ranks.get(step.getID());
			Integer slot = usedSlots.get(rank);
			// The slot is the number of earlier steps with the same rank.
			int index = slot == null ? 0 : slot.intValue();
			usedSlots.put(rank, index + 1);

			// For example, rank 2 with slot index 2 gives along = 20 + 300 = 320 and across = 20 +
			// 240 = 260; left to right, that is x = 320, y = 260.
			int along = LAYOUT_MARGIN + rank * LAYOUT_RANK_SPACING;
			int across = LAYOUT_MARGIN + index * LAYOUT_SIBLING_SPACING;
			if (direction == DIRECTION_VERTICAL)
			{
				step.setX(across);
				step.setY(along);
			}
			else
			{
				step.setX(along);
				step.setY(across);
			}
		}
	}

	/**
	 * Writes the current steps and transitions into the process file kept with the definition.
	 */
	public void generateProcessFile() throws Exception
	{
		// The file is built from the in-memory lists, so edits not yet saved are included.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("process");
		setAttribute(root, "id", processDefID);
		setAttribute(root, "name", processLabel);
		setAttribute(root, "path", processPath);
		setAttribute(root, "description", description);
		doc.appendChild(root);

		for (IBpmProcessStepDefinition step : steps)
		{
			Element el = doc.createElement("step");
			setAttribute(el, "id", step.getID());
			setAttribute(el, "type", String.valueOf(step.getType()));
			setAttribute(el, "name", step.getName());
			setAttribute(el, "icon", step.getIcon());
			setAttribute(el, "x", String.valueOf(step.getX()));
			setAttribute(el, "y", String.valueOf(step.getY()));
			setAttribute(el, "subprocess", step.getSubprocessID());
			root.appendChild(el);
		}
		for (IBpmProcessTransitionDefinition tran : transitions)
		{
			Element el = doc.createElement("transition");
			setAttribute(el, "from", tran.getFromStepID());
			setAttribute(el, "to", tran.getToStepID());
			root.appendChild(el);
		}

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// The XML text is only kept in processFile; nothing is written to disk here.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter out = new StringWriter();
		transformer.transform(new DOMSource(doc), new StreamResult(out));
		// Only the in-memory field changes here.
		processFile = out.toString();
	}

	/**
	 * A null value leaves the attribute out instead of writing an empty one.
	 */
	private static void setAttribute(Element el, String name, String value)
	{
		if (value != null)
			el.setAttribute(name, value);
	}

	/**
	 * Synchronized on this definition, so a load and a save of the same object never overlap; the
	 * worker is closed even when the procedure fails.
	 */
	protected synchronized void load() throws Exception
	{
		try (ISqlWorker worker = DataManager.createWorker(processManager.getDatasource()))
		{
			worker.executeQueryProcOut("spLoadProcessDefinition", new Object[] { this }, new int[0]);
		}
	}

	/**
	 * This shares the lock with load, so a save never interleaves with a load of this object.
	 */
	protected synchronized void save() throws Exception
	{
		try (ISqlWorker worker = DataManager.createWorker(processManager.getDatasource()))
		{
			worker.executeUpdateProc("spSaveProcessDefinition", new Object[] { this });
		}
	}
}
