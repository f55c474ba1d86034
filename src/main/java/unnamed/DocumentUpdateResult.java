/*
 * Collects the outcome of updateDocument as a success flag plus saved-row counts per section,
 * which toRecord flattens into one record keyed Result and section names.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;

public class DocumentUpdateResult {
	public boolean success = false;
	public HashMap counters = new HashMap();

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public DataRecord toRecord() {
		ResultMap record = new ResultMap();

		record.put("Result", Boolean.valueOf(this.success));
		for (Iterator i = this.counters.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			Integer val = (Integer) this.counters.get(key);
			record.put(key, val);
		}
		return record;
	}
}
