/*
 * Lists the identifier kinds, each carrying a fixed numeric code.
 */
package unnamed;

public enum IdentifierKind {
	ApplType(1),
	ModuleType(2),
	OperationType(3),
	TableName(4), 
	ValChangeType(5);
	
	private IdentifierKind(int code){
		this.code = code;
	}
	private int code;
}
