/*
 * Runs the same round twice. Each round calls ready(), takes a GroupStore from transaction() and
 * adds five error records, each with 65 internal and 65 error trace lines. Two getGroups calls
 * must then return the same count, and that count must be 5. Each record serialized by writeTo
 * must take between 300 and 459 bytes inclusive, and ready() is called again to end the round.
 */
package com.bridelin.zenlaro.client.test.suite;

import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.context.store.GroupStore;
import com.bridelin.zenlaro.client.model.ErrorRecord;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class SyncUploadTest {

	public static void runSyncUpload(final AbstractStore store) throws Exception {

		for (int m = 0; m < 2; m++) {
			
			// The second round starts from whatever state the first round's closing ready() left
			// behind.
			store.ready();
			
			final GroupStore groupStore = store.transaction();
	
			for (int i = 0; i < 5; i++) {
				final ErrorRecord record = new ErrorRecord();
				record.errorClass = "class" + i;
				record.code = (short) i;
				record.message = "msg" + i;
	
				for (int k = 0; k < 65; k++) {
					record.addInternalTrace("info" + i + "." + k);
					record.addErrorTrace("stack" + i + "." + k);
				}
	
				groupStore.add(record);
			}
	
			final ErrorRecord[] r = groupStore.getGroups();
			final ErrorRecord[] q = groupStore.getGroups();
	
			// Both reads must agree, so getGroups is expected not to consume the records it
			// returns.
			if (r.length != q.length) {
				throw new RuntimeException("number of records does not match");
			}
	
			if (r.length != 5) {
				throw new RuntimeException("illegal number of records: " + r.length);
			}
	
			for (int i = 0; i < 5; i++) {
	
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				final DataOutputStream stream = new DataOutputStream(out);
	
				// writeTo writes into an in-memory buffer, so the measured length is exactly the
				// serialized size of one record.
				r[i].writeTo(stream);
				final byte[] data = out.toByteArray();
	
				if (data.length < 300) {
					throw new RuntimeException("syncupload data too small: " + out.toByteArray().length + "<300");
				}
	
				if (data.length > 459) {
					throw new RuntimeException("syncupload data too big: " + out.toByteArray().length + ">459");
				}
	
			}
			
			store.ready();
			
		}

	}
}
