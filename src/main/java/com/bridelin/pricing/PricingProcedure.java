package com.bridelin.pricing;

import com.bridelin.movelet.MoveletInterpreter;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base of the pricing procedures that the interpreter registers (opcode 119) and runs on a
 * document. A run loads the descriptors, resets the state, processes the items, clears the step
 * results and post-processes; the base processing prices each item step by step.
 *
 * Tables as the script gives them: config holds the step descriptors by step number, a descriptor
 * may name a requirement in KOBED; functions holds the requirement scripts by id under KOBED and
 * a campaign filter script under FILTER. The condition records of an item are
 * document.conditions[position][step][counter]; a record with KINAK set is inactive.
 */
public abstract class PricingProcedure {

	protected final MoveletInterpreter dataAccess;
	protected final String procedureType;
	protected final String procedureName;
	protected final String procedureVersion;
	protected final Hashtable config;
	protected final RuleEvaluator exitHandler;

	protected DocumentData document;
	protected String[] steps;
	protected Hashtable stepDescriptors;
	/** Requirement ids (KOBED) switched off for this run map to FALSE. */
	protected Hashtable stepEnabled = new Hashtable();
	/** Step range map: step to FRSTU/TOSTU, the steps whose values are the base of a percentage. */
	protected Hashtable stepTableFields;
	/** Item category (PSTYV) to its pricing flag, from mpe_tvap; "B" marks free goods items. */
	protected Hashtable tableSelections;

	public PricingProcedure(MoveletInterpreter dataAccess, String procedureType, String procedureName, String procedureVersion, Hashtable config, Hashtable functions) {
		this.dataAccess = dataAccess;
		this.procedureType = procedureType;
		this.procedureName = procedureName;
		this.procedureVersion = procedureVersion;
		this.config = config;
		this.exitHandler = new RuleEvaluator(dataAccess);
		Hashtable rules = PricingUtils.getTable(functions, "KOBED");
		this.exitHandler.rules = rules == null ? new Hashtable() : rules;
		this.exitHandler.filterScript = functions == null ? null : functions.get("FILTER");
	}

	public static String key(String type, String name, String version) {
		return buildKey(type, name, version);
	}

	public static String buildKey(String type, String name, String version) {
		return type + "/" + name + "/" + version;
	}

	/**
	 * Runs the procedure on the document. Returns false when a procedure raised mpe_error.
	 */
	public final boolean execute(DocumentData document, Hashtable parameters) throws ProcessException {
		this.document = document;
		RunLogger log = new RunLogger(procedureType.charAt(0), procedureName, procedureVersion, parameters, dataAccess);
		loadDescriptors();
		resetState();
		processItems();
		clearStepResults();
		postProcess();
		log.writeDetails(document);
		log.finalize();
		return !Boolean.TRUE.equals(PricingUtils.getDocumentValue(dataAccess, "mpe_error"));
	}

	public void loadDescriptors() throws IllegalStateException {
		if (config == null || config.isEmpty()) {
			throw new IllegalStateException("No steps for procedure " + key(procedureType, procedureName, procedureVersion));
		}
		this.stepDescriptors = config;
		this.steps = DataUtils.sortedKeys(config, true, null, null);
		this.tableSelections = (Hashtable) PricingUtils.getDocumentValue(dataAccess, "mpe_tvap");
	}

	public void resetState() {
		exitHandler.openBuffer();
		this.stepEnabled = new Hashtable();
		PricingUtils.setDocumentValue(dataAccess, "mpe_error", Boolean.FALSE);
	}

	/**
	 * Prices every item: each active condition record of an accessible step gets its base KAWRT
	 * and value KWERT, by KRECH: "A" percentage of the running total (or of its step range), "B"
	 * fixed amount, otherwise KBETR per KPEIN (default 1) units of MGAME. The item's NETWR is the
	 * sum, and the document's NETWR the sum over the items.
	 */
	public void processItems() throws ProcessException {
		double documentTotal = 0.0;
		for (int p = 0; p < document.positions.length; p++) {
			String posnr = document.positions[p];
			PricingUtils.setDocumentValue(dataAccess, "mpe_posnr", posnr);
			Hashtable item = document.getItem(posnr);
			double quantity = PricingUtils.getDouble(item, "MGAME", new Double(0.0)).doubleValue();
			double total = 0.0;
			Hashtable stepValues = new Hashtable();
			for (int s = 0; s < steps.length; s++) {
				String step = steps[s];
				PricingUtils.setDocumentValue(dataAccess, "mpe_stunr", step);
				Hashtable stepDescriptor = (Hashtable) stepDescriptors.get(step);
				Hashtable records = checkAccess(posnr, stepDescriptor) ? getStepConditions(posnr, stepDescriptor, false) : null;
				if (records == null) {
					continue;
				}
				double stepValue = 0.0;
				String[] counters = DataUtils.sortedKeys(records, true, null, null);
				for (int c = 0; c < counters.length; c++) {
					Hashtable record = PricingUtils.getTable(records, counters[c]);
					double rate = PricingUtils.getDouble(record, "KBETR", new Double(0.0)).doubleValue();
					String krech = PricingUtils.getString(record, "KRECH", "C");
					double base;
					double value;
					if ("A".equals(krech)) {
						base = rangeTotal(step, stepValues, total);
						value = base * rate / 100.0;
					} else if ("B".equals(krech)) {
						base = 1.0;
						value = rate;
					} else {
						base = quantity;
						value = quantity * rate / PricingUtils.getDouble(record, "KPEIN", new Double(1.0)).doubleValue();
					}
					value = PricingUtils.roundTo(2, value);
					record.put("KAWRT", new Double(base));
					record.put("KWERT", new Double(value));
					stepValue += value;
				}
				stepValues.put(step, new Double(stepValue));
				total += stepValue;
			}
			item.put("NETWR", new Double(PricingUtils.roundTo(2, total)));
			documentTotal += total;
		}
		if (document.values != null) {
			document.values.put("NETWR", new Double(PricingUtils.roundTo(2, documentTotal)));
		}
	}

	/** The sum of the step values from FRSTU to TOSTU of the step's range, else the running total. */
	private double rangeTotal(String step, Hashtable stepValues, double total) {
		Hashtable range = PricingUtils.getTable(stepTableFields, step);
		if (range == null) {
			return total;
		}
		double sum = 0.0;
		String[] inRange = DataUtils.sortedKeys(stepValues, true, PricingUtils.getString(range, "FRSTU", null), PricingUtils.getString(range, "TOSTU", null));
		for (int i = 0; i < inRange.length && inRange[i] != null; i++) {
			sum += ((Double) stepValues.get(inRange[i])).doubleValue();
		}
		return sum;
	}

	public void clearStepResults() throws ProcessException {
	}

	public void postProcess() throws ProcessException {
	}

	/**
	 * A step with a requirement (KOBED) is accessible while the requirement is not switched off
	 * and its script holds for the position.
	 */
	public boolean checkAccess(String posnr, Hashtable stepDescriptor) {
		Object requirement = stepDescriptor.get("KOBED");
		if (requirement == null) {
			return true;
		}
		return PricingUtils.getBoolean(stepEnabled, requirement.toString(), Boolean.TRUE).booleanValue()
				&& exitHandler.isApplicable(requirement, posnr, stepDescriptor);
	}

	/**
	 * The condition records of the position for the step of the descriptor: the inactive ones
	 * (KINAK set) or the active ones. Null when the position has none for the step.
	 */
	protected final Hashtable getStepConditions(String posnr, Hashtable stepDescriptor, boolean inactive) {
		String step = null;
		for (int i = 0; i < steps.length && step == null; i++) {
			if (stepDescriptors.get(steps[i]) == stepDescriptor) {
				step = steps[i];
			}
		}
		Hashtable records = PricingUtils.getTable(PricingUtils.getTable(document.conditions, posnr), step);
		if (records == null) {
			return null;
		}
		Hashtable found = new Hashtable();
		for (Enumeration e = records.keys(); e.hasMoreElements();) {
			Object counter = e.nextElement();
			Hashtable record = PricingUtils.getTable(records, counter);
			if (record != null && StringUtils2.isBlank(PricingUtils.getString(record, "KINAK", "")) != inactive) {
				found.put(counter, record);
			}
		}
		return found;
	}

	/** The key fields of a condition table, from mpe_kotab. */
	protected final Hashtable getTableKeyInfo(String tableId) {
		return PricingUtils.getTable((Hashtable) PricingUtils.getDocumentValue(dataAccess, "mpe_kotab"), tableId);
	}
}
