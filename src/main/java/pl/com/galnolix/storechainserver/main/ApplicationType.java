/*
 * Lists the database application types the DbSet setting can select, each with a display label.
 */
package pl.com.galnolix.storechainserver.main;

public enum ApplicationType {

    None("<żaden>"),
    Pcm72Konsola("Pcm72 - Konsola Kupca 1.0"),
    Pcm72Sklep("Pcm72 - Sklep");

    private String label;

    private ApplicationType(String label) {
        this.label = label;
    }

}
