/*
 * Collects one error report and writes it as a binary record between markers. The report holds a
 * code, message, class, severity, module, linked masterdata and document ids, a time, and two
 * fixed-size trace lists. Records order by time through compareTo2. matches compares two reports
 * while ignoring time, class and traces. copyFrom copies one record into another's existing
 * arrays.
 */
package com.bridelin.zenlaro.client.model;

import com.bridelin.zenlaro.client.search2.Orderable;
import com.bridelin.serial.Serializer;
import com.bridelin.util.StringUtils2;
import java.io.DataOutput;
import java.io.IOException;

public class ErrorRecord implements Orderable {

   public short code = 0;

   public String message = "";

   public String errorClass = "";

   /**
    * Capacity is 16. writeTo and copyFrom touch all 16 slots, so arrays passed to the full
    * constructor need at least that many.
    */
   public String[] internalTrace = new String[16];

   public String[] errorTrace = new String[16];

   /**
    * Number of filled slots. The add methods write at this index and stop once it reaches 16.
    */
   protected int internalTraceCount = 0;

   protected int errorTraceCount = 0;

   public byte severity = 0;

   public int moduleId = 0;

   protected long masterdataId = 0;

   protected long documentId = 0;

   public long time;

   public ErrorRecord() {

   }

   public ErrorRecord(long time, short code, String message, String errorClass, String[] internalTrace, String[] errorTrace, int internalTraceCount, int errorTraceCount, byte severity, int moduleId, long masterdataId, long documentId) {
      this.time = time;
      this.code = code;
      this.message = message;
      this.errorClass = errorClass;
      this.internalTrace = internalTrace;
      this.errorTrace = errorTrace;
      this.internalTraceCount = internalTraceCount;
      this.errorTraceCount = errorTraceCount;
      this.severity = severity;
      this.moduleId = moduleId;
      this.masterdataId = masterdataId;
      this.documentId = documentId;
   }

   public final void addInternalTrace(String trace) {
      // Once 16 traces are stored, further ones are dropped without notice.
      if (internalTraceCount < 16) {
         internalTrace[internalTraceCount] = trace;
         internalTraceCount++;
      }
   }

   public final void addErrorTrace(String trace) {
      if (errorTraceCount < 16) {
         errorTrace[errorTraceCount] = trace;
         errorTraceCount++;
      }
   }

   public final void setMasterdataId(long masterdataId) {
      this.masterdataId = masterdataId;
   }

   public final void setDocumentId(long documentId) {
      this.documentId = documentId;
   }

   public final void writeTo(DataOutput os) throws IOException {
      // record start marker
      Serializer.writeUnsignedByte(20, os);
      Serializer.writeVarLong(time, os);
      Serializer.writeVarShort(code, os);
      Serializer.writeString(message, os);
      Serializer.writeString(errorClass, os);
      Serializer.writeByte(severity, os);
      Serializer.writeVarInt(moduleId, os);
      Serializer.writeVarLong(masterdataId, os);
      Serializer.writeVarLong(documentId, os);
      // All 16 slots are written whatever the counts are, so the record always carries the same
      // number of trace strings, and unused slots are written as they stand.
      int v;
      for (v = 0; v < 16; v++) {
         Serializer.writeString(internalTrace[v], os);
      }
      for (v = 0; v < 16; v++) {
         Serializer.writeString(errorTrace[v], os);
      }
      // record end marker
      Serializer.writeUnsignedByte(21, os);
   }

   public final void copyFrom(ErrorRecord other) {
      time = other.time;
      code = other.code;
      message = other.message;
      errorClass = other.errorClass;
      internalTraceCount = other.internalTraceCount;
      errorTraceCount = other.errorTraceCount;
      severity = other.severity;
      moduleId = other.moduleId;
      masterdataId = other.masterdataId;
      documentId = other.documentId;
      // Slot contents are copied into this record's own arrays rather than sharing the other's, so
      // a later add on either record does not show in the other.
      System.arraycopy(other.internalTrace, 0, internalTrace, 0, 16);
      System.arraycopy(other.errorTrace, 0, errorTrace, 0, 16);
   }

   public String toString() {
      int v;
      StringBuffer sb = new StringBuffer();
      sb.append("errorRecord=[");
      sb.append(' ').append("TIME=").append(time).append(';');
      sb.append(' ').append("CODE=").append(code).append(';');
      sb.append(' ').append("EMSG=").append(message).append(';');
      sb.append(' ').append("ECLS=").append(errorClass).append(';');
      sb.append(' ').append("SEVE=").append(severity).append(';');
      sb.append(' ').append("MUID=").append(moduleId).append(';');
      sb.append(' ').append("MDID=").append(masterdataId).append(';');
      sb.append(' ').append("DOCID=").append(documentId).append(';');

      sb.append(' ').append("ETRC=");
      // Prints every slot of the array, filled or not, separated by semicolons inside braces.
      sb.append('{').append(errorTrace[0]);
      for (v = 1; v < errorTrace.length; v++) {
         sb.append(';').append(errorTrace[v]);
      }
      sb.append('}').append(';');

      sb.append(' ').append("ITRC=");
      sb.append('{').append(internalTrace[0]);
      for (v = 1; v < internalTrace.length; v++) {
         sb.append(';').append(internalTrace[v]);
      }
      sb.append('}').append(';');
      sb.append(']');
      return sb.toString();
   }

   public final boolean matches(ErrorRecord other) {
      // Time, errorClass and the traces are not compared, so two reports of the same error at
      // different times match.
      return code == other.code && StringUtils2.equalsNullSafe(message, other.message) && severity == other.severity && moduleId == other.moduleId && masterdataId == other.masterdataId && documentId == other.documentId;
   }

   @Override
   public final int compareTo2(Object a) {
      // Null and non-ErrorRecord arguments compare as equal. Otherwise the earlier time sorts
      // first; for example, time 5 against time 9 gives -1.
      if (a == null) return 0;
      if (a instanceof ErrorRecord) {
         ErrorRecord entry = (ErrorRecord) a;
         if (time > entry.time) return 1;
         if (time < entry.time) return -1;
      }
      return 0;
   }

}
