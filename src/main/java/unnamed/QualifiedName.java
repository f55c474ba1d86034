package unnamed;

public class QualifiedName {

    protected String suffix;
    protected String prefix;
    private String getPrefix() { return prefix;}
    public String getFullName() {
        String fullName = "";
        fullName = getPrefix() + suffix;
        return fullName;
    }

}
