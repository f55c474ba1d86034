/*
 * Holds an application identifier made of an id, a name and a version; equality and hashing go by
 * the name alone, and toSettings exposes the name and version as a new ResultMap record.
 */
package unnamed;

class AppIdentity implements AppIdentifier {
	
	private int id = -1;
	private String name;
	private String version;
	
	AppIdentity(int id, String name, String version) {
		this.id = id;
		this.name = name;
		this.version = version;
	}
	
	public int getId() {
		return id;
	}
	
	public DataRecord toSettings() {
		ResultMap data = new ResultMap();
		data.put("AppName", this.name);
		data.put("AppVersion", this.version);							//$NON-NLS-1$
		return data;
	}

	public IdentifierKind getType(){
		return IdentifierKind.ApplType;
	}
	
	@Override
	public String toString() {
		return this.name;
	}
	/**
	 * Matches a String equal to the name, or another AppIdentity whose AppName setting equals this
	 * name, ignoring id and version; a JsonException while reading that setting yields false.
	 */
	@Override
	public boolean equals(Object obj) {
		
		if (obj == null) {
			return false;
		} else if (obj instanceof String) {
			if (this.name.equals(obj)) {
				return true;
			}
		} else if (obj instanceof AppIdentity) {
			AppIdentity id = (AppIdentity) obj;
			try {
				if (!id.toSettings().getString("AppName").equals(this.name)) {
					return false;
				}
			} catch (JsonException e) {
				return false;
			}
			return true;
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		return name.hashCode();
	}
		
}
