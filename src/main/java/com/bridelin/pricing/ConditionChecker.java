package com.bridelin.pricing;

import com.bridelin.movelet.MoveletInterpreter;
import java.util.Hashtable;

/**
 * Pricing procedure that checks all positions of the pricing document for
 * condition records and sets the pricing status of each item.
 */
public final class ConditionChecker extends PricingProcedure {

  /**
   * Creates a new pricing procedure manager. Parameters are passed up to the
   * parent class.
   *
   * @param dataAccess
   *          The interpreter used for referencing document data
   * @param procedureId
   *          The pricing procedure type to execute
   * @param stepField
   *          The field within the procedure descriptor specifying the steps
   * @param stepTableId
   *          The table holding the step descriptors
   * @param srvCfgByPosnr
   *          The table holding the service configs by pricing position
   * @param srvCfgByPosnrIndex
   *          The index table holding the service configs by pricing position
   */
  public ConditionChecker(MoveletInterpreter dataAccess, String procedureId,
      String stepField, String stepTableId, Hashtable srvCfgByPosnr,
      Hashtable srvCfgByPosnrIndex) {

    super(dataAccess, procedureId, stepField, stepTableId, srvCfgByPosnr,
        srvCfgByPosnrIndex);
  }

  /**
   * Loads the step descriptors via the parent class.
   */
  @Override
  public final void loadDescriptors() throws IllegalStateException {
    super.loadDescriptors();
  }

  /**
   * Checks all positions of a document for condition records of the current
   * procedure and sets the pricing status (PRSOK) of each item.
   *
   * @throws ProcessException
   */
  @Override
  public final void processItems() throws ProcessException {

    boolean kalli = false;
    boolean kalau = false;

    // determine whether the procedure is the KALLI or the KALAU procedure
    if (this.procedureVersion.equals(document.getValue("KALLI"))) {
      // KALLI is tested first, so a version matching both fields is handled as KALLI only; a
      // version matching neither leaves every processed item with PRSOK true.
      kalli = true;

      if (document != null) {

        Object auart = document.getValue("AUART");

        if (auart instanceof String) {
          // get VERLI of the document type from TVAK
          Object tvakHashtable = PricingUtils.getDocumentValue(dataAccess,
              "mpe_tvak");
          if (tvakHashtable instanceof Hashtable) {

            // the case VERLI=C is recognized but not handled
            if ("C".equals(PricingUtils.getNested(
                (Hashtable) tvakHashtable,
                new String[] { auart.toString(), "VERLI" }, 0))) {
            }
          }
        }
      }

    } else if (this.procedureVersion.equals(document.getValue("KALAU"))) {
      kalau = true;
    }

    // determine whether to continue with the document completion
    boolean errorFound = false;

    // process all positions in the document
    for (int posIndex = 0; posIndex < document.positions.length; posIndex++) {

      // initialize commonly required pricing fields
      String posnr = document.positions[posIndex];
      PricingUtils.setDocumentValue(dataAccess, "mpe_posnr", posnr);

      Hashtable item = document.getItem(posnr);

      // skip items with the short quantity set to 0
      Double mgame = PricingUtils.toDouble(item.get("MGAME"));
      if (mgame != null && mgame.doubleValue() == 0) {
        continue;
      }

      // flag that indicates whether a step with conditions was found
      boolean conditionFound = false;

      // process all document steps of the current pricing procedure
      for (int stepIndex = 0; stepIndex < steps.length; stepIndex++) {

        // STEP BEGIN
        String step = steps[stepIndex];
        PricingUtils.setDocumentValue(dataAccess, "mpe_stunr", step);

        // evaluate the applicability/access to each step descriptor
        Hashtable stepDescriptor = (Hashtable) stepDescriptors.get(step);
        // Steps switched off by checkAccess are not checked for conditions.
        if (!checkAccess(posnr, stepDescriptor)) {
          continue;
        }

        if (kalli) {

          // check for conditions found with the flag set
          Hashtable stepConditions = getStepConditions(posnr, stepDescriptor,
              true);
          if (stepConditions != null && stepConditions.size() > 0) {
            // For KALLI, an item is flagged only when a step has records with the flag set and
            // none without it.
            conditionFound = true;

            // the conditions are ignored if conditions are also found
            // without the flag
            stepConditions = getStepConditions(posnr, stepDescriptor, false);
            if (stepConditions != null && stepConditions.size() > 0) {
              conditionFound = false;
            }
          }

        }

        if (kalau) {

          // check for conditions found without the flag
          Hashtable stepConditions = getStepConditions(posnr, stepDescriptor,
              false);
          if (stepConditions != null && stepConditions.size() > 0) {
            // For KALAU, any record found without the flag flags the item.
            conditionFound = true;
          }

        }

        // handle case where condition records have been found
        if (conditionFound) {
          // The first flagging step decides; later steps are not checked.
          break;
        }
      }

      // set the pricing status of the item
      if (conditionFound) {
        errorFound = true;
        // PRSOK false marks an item with conditions found; PRSOK true means none were found.
        item.put("PRSOK", Boolean.FALSE);
      } else {
        item.put("PRSOK", Boolean.TRUE);
      }

    }

    // report the processing status
    if (errorFound) {
      // The flag is only raised here; it is cleared by resetState, not when all items pass.
      PricingUtils.setDocumentValue(dataAccess, "mpe_error", Boolean.TRUE);
    }
  }

  /**
   * Performs no work in this procedure.
   *
   * @throws ProcessException
   */
  @Override
  public final void clearStepResults() throws ProcessException {
  }

  /**
   * Overrides the framework specific internal method and resets the dynamic
   * pricing data.
   */
  @Override
  public final void resetState() {
    exitHandler.openBuffer();

    PricingUtils.setDocumentValue(dataAccess, "mpe_error", Boolean.FALSE);
    // A fresh table re-enables every step that an earlier run switched off through KOBED.
    this.stepEnabled = new Hashtable();
  }

  /**
   * Checks the step descriptor and the step access table to determine whether
   * the step is processed.
   *
   * @param posnr
   *          The index of the current item
   * @param stepDescriptor
   *          The table holding the current step descriptor reference
   * @return True for enabled steps, false for disabled steps
   */
  @Override
  public final boolean checkAccess(String posnr, Hashtable stepDescriptor) {

    Boolean accessible = Boolean.TRUE;

    // determine whether the step is disabled
    if (accessible && stepDescriptor.containsKey("KOBED")) {

      Object stepEnabledID = stepDescriptor.get("KOBED");
      if (!PricingUtils.getBoolean(stepEnabled, stepEnabledID.toString(),
          Boolean.TRUE)) {
        accessible = Boolean.FALSE;
      } else {

        // determine whether the step is to be processed according to the
        // current step question
        if (!exitHandler.isApplicable(stepEnabledID, posnr, stepDescriptor)) {
          accessible = Boolean.FALSE;
        }
      }
    }

    return accessible;
  }
}
