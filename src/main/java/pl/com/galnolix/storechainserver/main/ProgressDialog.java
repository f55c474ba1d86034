/*
 * Implements a small centred, non-resizable progress window that shows only a text message. The
 * progress, status and event callbacks do nothing.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import unnamed.ProgressEvent;
import unnamed.ProgressUnit;
import unnamed.ProgressWindow;

class ProgressDialog extends JDialog implements ProgressWindow 
{
    final MainFrame app;
    private JLabel messageLabel = null;

    @Override
    public void display() {
        // The dialog is modal, so the caller blocks here until close or finish disposes it from
        // another thread or event handler.
        setModal( true );
        setVisible( true );
    }

    @Override
    public void close() {
        super.dispose();
    }

    @Override
    public void finish( String error ) {
        // The dialog is disposed before the owner's showInfo gets the error text, so the message
        // does not appear behind the progress window.
        super.dispose();
        app.showInfo( error );
    }

    @Override
    public void onProgress( ProgressUnit count, int number ) {
    }

    @Override
    public void onStatus( String step ) {        
    }

    @Override
    public void setMessage( String message ) {
        messageLabel.setText( message );
        // Lays the dialog out again and repaints it, so a longer or shorter message is shown at
        // once.
        super.validate();
        super.repaint();
    }

    @Override
    public void onEvent( ProgressEvent ev, String message ) {
    }
    
    public
    ProgressDialog( MainFrame app )
    {
        super();
        this.app = app;
        
        // Together with the listener's empty windowClosing, this keeps the user from closing the
        // window; only close or finish remove it.
        this.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
        this.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );

        JPanel contentPane = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
        messageLabel = new JLabel( "" );
        contentPane.add( messageLabel );
        setContentPane( contentPane );
        setResizable( false );
        // Centred like the main frame; a 360x80 dialog on a 1920x1080 screen sits at (780, 500).
        Dimension dlgSize = new Dimension( 360, 80 );
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds(
            (screen.width - dlgSize.width) / 2,
            (screen.height - dlgSize.height) / 2,
            dlgSize.width,
            dlgSize.height
           );
        
        addWindowListener( new ProgressWindowListener( this, app ) );        
    }         
}
