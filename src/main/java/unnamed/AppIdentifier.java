/*
 * Contract for identifiers exposing a numeric id and an identifier kind.
 */
package unnamed;

public interface AppIdentifier {

	public int getId();
	public IdentifierKind getType();
}
