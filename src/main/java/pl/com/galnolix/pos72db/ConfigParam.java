/*
 * Models one configuration parameter row (group, name, ordinal, value, last-update time) as a
 * BaseEntity whose field map is filled by the add helpers. It also supplies a static helper that
 * cuts a string into pieces of a fixed maximum length.
 */
package pl.com.galnolix.pos72db;

import java.util.HashMap;

import unnamed.BaseEntity;
import unnamed.DataRecord;
import unnamed.Money;
import unnamed.ResultMap;

public class ConfigParam extends BaseEntity implements Cloneable{

	/**
	 * The piece count is the ceiling of length over maxSize: the Money quotient, plus one when
	 * there is a remainder. For example, length 10 with maxSize 4 gives 3 pieces, [0,4), [4,8) and
	 * [8,10); an empty string gives an empty array.
	 */
	public static String[] splitIntoChunks(String st, int maxSize){
		Money[] dr = Money.money(st.length()).divideAndRemainder(Money.money(maxSize));
		int sizeOfRer = dr[0].intValue() ;
		if(dr[1].intValue() != 0){
			sizeOfRer += 1;
		}
		String[] ts = new String[sizeOfRer];
		for(int i=0; i<sizeOfRer;i++){
			int iStart = i*maxSize;
			int iEnd = iStart + maxSize;
			if(iEnd > st.length())iEnd = st.length();
			if(iStart > st.length())iStart = st.length();
			String elem = st.substring(iStart, iEnd);
			ts[i] = elem;
		}
		
		return ts;
	}
	
	private String[] timestampFields = { "LastUpdate" };
	private String[] keyFields = { "ParamGroup", "ParamName" , "Ordinal" };

	// --- Definicje dla encji ---
	private String tableName = "Config";

	public ConfigParam() {
		populate(new ResultMap());
	}

	private void populate(DataRecord r) {
		fields = new HashMap();
		addText("ParamGroup", r);
		addText("ParamName", r);
		addInt("Ordinal", r);
		addText("ParamValue", r);
		addTimestamp("LastUpdate", r);
		finishFields();
	}

	@Override
	public Object clone() {
		// Builds a default instance, then overwrites its field map with this instance's values
		// through copyFieldsTo.
		ConfigParam result = new ConfigParam();
		this.copyFieldsTo(result.fields);
		return result;
	}
}
