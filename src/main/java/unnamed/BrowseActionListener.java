/*
 * Browse-button handler for FilePathEditor. It opens a file chooser seeded from the path field,
 * and on approval writes the chosen path back into that field. The parameter itself changes only
 * when the editor's applyValue runs later. For two particular parameter paths, compared ignoring
 * case, it first shows an informational message.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class BrowseActionListener implements ActionListener {


	private final FilePathEditor owner;

	BrowseActionListener(FilePathEditor owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
			JFileChooser chooser = null;

      if (owner.param.getPath().equalsIgnoreCase("CPL8300AG_WorkingDir")
          || owner.param.getPath().equalsIgnoreCase("CipherLab8300WorkingDir")) {
        JOptionPane.showMessageDialog(
            owner.getParent(),
            Messages.getInstance().getString("TVEStringFilePath.W_nowo_zdefiniowanym_katalogu_inwentaryzatora_nalezy_umiescic_odpowiednie_sterowniki"),
            "", JOptionPane.INFORMATION_MESSAGE);
      }

      if (owner.param.isDirectory()) {
        // For directory parameters, text matching the parameter's pattern is removed from the
        // field (replaceAll treats it as a regular expression) before seeding the chooser. The
        // same pattern is also handed to the factory.
        chooser = FileChooserFactory.create(owner.pathField.getText().replaceAll(owner.param.getPattern(), ""), owner.param.getPattern());
				// Cancelling leaves the field unchanged.
				if( chooser.showOpenDialog( owner ) == JFileChooser.APPROVE_OPTION )
				  owner.pathField.setText( chooser.getSelectedFile().getPath() );
			}
			else {
			  chooser = FileChooserFactory.create(owner.pathField.getText());

				if( chooser.showOpenDialog( owner ) == JFileChooser.APPROVE_OPTION )
				  owner.pathField.setText( chooser.getSelectedFile().getPath() );
			}
	}
}
