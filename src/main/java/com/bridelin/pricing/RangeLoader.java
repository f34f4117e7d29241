package com.bridelin.pricing;

import com.bridelin.movelet.MoveletInterpreter;
import java.util.Hashtable;

/**
 * Pricing procedure that additionally loads the step range map.
 */
public final class RangeLoader extends PricingProcedure {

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
  public RangeLoader(MoveletInterpreter dataAccess, String procedureId,
      String stepField, String stepTableId, Hashtable srvCfgByPosnr,
      Hashtable srvCfgByPosnrIndex) {

    super(dataAccess, procedureId, stepField, stepTableId, srvCfgByPosnr,
        srvCfgByPosnrIndex);
  }

  /**
   * Loads the step descriptors and the step range map. Removes empty values
   * from the step range map.
   */
  @Override
  public final void loadDescriptors() throws IllegalStateException {
    // The range map is assigned after super.loadDescriptors(), so it replaces any stepTableFields
    // set there; if mpe_stunrRangeMap is absent the field becomes null.
    super.loadDescriptors();

    // load the step range map into its class field
    this.stepTableFields = (Hashtable) PricingUtils.getDocumentValue(
        dataAccess, "mpe_stunrRangeMap");

    // remove empty values from the step range map
    PricingUtils.removeEmptyValues(stepTableFields);
  }
}
