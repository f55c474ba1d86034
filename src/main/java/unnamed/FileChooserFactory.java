/*
 * Creates a JFileChooser opened at a directory and preselects a file in it only when the name is
 * neither null nor blank. The create overloads only forward.
 */
package unnamed;

import java.io.File;

import javax.swing.JFileChooser;

public class FileChooserFactory {

    public static JFileChooser create(String directory, String fileName) { return createFileChooser(directory, fileName); }
    public static JFileChooser create(String directory) { return createFileChooser(directory, null); }

    public static JFileChooser createFileChooser(String directory, String fileName) {
        JFileChooser chooser = new JFileChooser(directory);
        if (fileName != null && !fileName.isBlank()) {
            chooser.setSelectedFile(new File(directory, fileName));
        }
        return chooser;
    }
}
