/*
 * Joins prefix and suffix with no separator, prefix first as given, so "dbo." and "Users" give
 * "dbo.Users".
 */
package unnamed;

public class QualifiedName {

    protected String suffix;
    protected String prefix;

    public QualifiedName(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    private String getPrefix() { return prefix;}
    public String getFullName() {
        String fullName = "";
        fullName = getPrefix() + suffix;
        return fullName;
    }

}
