/*
 * Text field plus browse button for file-path parameters. The field is seeded from the given
 * parameter. BrowseActionListener reads and writes pathField and param directly. applyValue copies
 * the field text into the original parameter.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

class FilePathEditor extends JPanel implements ParamEditor {

  // bieżący parametr
  FileParameter param;

  // pole ścieżki
  JTextField pathField = new JTextField();
  // przycisk dialogu
  private JButton browseButton = new JButton( "..." );

  FilePathEditor(
      final FileParameter _param ) {
    super( new BorderLayout() );

    pathField.setText( _param.getValue() );

    param = (FileParameter) _param.getOriginal();

    add( pathField, BorderLayout.CENTER );
    add( browseButton, BorderLayout.EAST );

    BrowseActionListener browseActionListener = new BrowseActionListener(this);
    browseButton.addActionListener(browseActionListener);
  }

  @Override
  public Parameter applyValue() {
    param.setValue( pathField.getText() );
    return param;
  }

  @Override
  public boolean isChanged() {
    // This is a plain string comparison, so any textual difference counts as a change, including
    // differences of case.
    return param.getValue().compareTo( pathField.getText() ) != 0;
  }

}
