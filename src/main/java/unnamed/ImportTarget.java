package unnamed;

/**
 * Cel importu w opcjach importu (pcmrepl.ImportOptions); źródła programu nie sięgają do jego członków.
 */
public class ImportTarget {
}
