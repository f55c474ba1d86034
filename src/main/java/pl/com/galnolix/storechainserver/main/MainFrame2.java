/*
 * Builds the server's main window, its menus and its optional system-tray icon, and opens the
 * parameters and about dialogs. The constructor builds either the normal logo panel or the
 * configuration-mode banner, then the menu bar and tray icon, and loads the images last so they
 * can replace the tray placeholder. Menu, window and tray listeners in this package call back into
 * exitApplication, minimizeToTray, restoreWindow, showParameters and showAbout. The window never
 * closes by itself: every exit path goes through exitApplication, which may ask for confirmation
 * before shutting the server down and ending the JVM.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import unnamed.AboutPanel;
import unnamed.AppDialog;
import unnamed.ContentPanel;
import unnamed.IconId;
import unnamed.ParamsPanel;

public
class MainFrame2 extends JFrame 
{            
    /**
     * Built once when the class loads, from the server's static name and version; it serves both
     * as the frame title and as the tray tooltip.
     */
    private static final String title = "SCS - " + 
            ServerApp.getServerName() + "  -  ver. " + 
            ServerApp.getVersion();
    
    /**
     * Set in the constructor; the listeners reach the configuration and the logger through this
     * field.
     */
    ServerApp app = null;
    /**
     * Stays null when the system tray is not supported; minimizeToTray checks for null before
     * using it.
     */
    private TrayIcon trayIcon = null;
    
    /**
     * Kept as a field because buildMainPanel places the label before loadIcons gives it its image.
     */
    JLabel logoLabel = new JLabel();

    public MainFrame2( ServerApp app, boolean config )
    {
        super( title );
        
        this.app = app;
        
        // Closing is routed through MainFrameWindowListener to exitApplication, so the optional
        // confirmation can cancel it.
        this.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
        this.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );

        this.setResizable( false );
        // Centres a fixed 460x280 window; on a 1920x1080 screen the origin is (1920-460)/2 = 730
        // and (1080-280)/2 = 400.
        Dimension dlgSize = new Dimension( 460, 280 );
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        this.setBounds(
            (screen.width - dlgSize.width) / 2,
            (screen.height - dlgSize.height) / 2,
            dlgSize.width,
            dlgSize.height
           );
        
        this.addWindowListener( new MainFrameWindowListener( this ) );
        
        // With config set, a configuration-mode banner replaces the logo and link panel; the menus
        // are the same in both modes.
        if( !config )
            buildMainPanel();
        else {
            buildConfigPanel();
        }
        
        buildMenuBar();
        
        // Must run after buildMenuBar, because that is where the tray icon is created; called
        // earlier, the icon would keep its blank 32x32 placeholder image.
        loadIcons();
    }
    
    /**
     * Returns true only when the first button is chosen (index 0); the second button gives 1 and
     * closing the dialog gives CLOSED_OPTION (-1), so both count as "no".
     */
    public boolean confirm( String title, String message )
    {
        return 0 == JOptionPane.showOptionDialog(
                        this, 
                        message, 
                        title,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null, 
                        new String[]{
                              Messages.getInstance().getString("StoreChainServerMainFrame.Tak"), 
                              Messages.getInstance().getString("StoreChainServerMainFrame.Nie")
                        }, // the titles of buttons
                        null
                      ); // default button title
    }     
    
    /**
     * Any Throwable here is logged at SEVERE and the window goes on without images; if the first
     * image fails, the logo is also left unset.
     */
    private void loadIcons()
    {
        try { 
            URL urlImage = getClass().getResource( "/pl/com/galnolix/storechainserver/main/pyramid.png" );
            ImageIcon img = new ImageIcon( urlImage );
            setIconImage( img.getImage() );
            
            // Replaces the placeholder image given to the tray icon in buildMenuBar.
            if( null != trayIcon ) {
                trayIcon.setImage( img.getImage() );
                trayIcon.setImageAutoSize( true );
            }
            
            URL urlLogo = getClass().getResource( "/pl/com/galnolix/storechainserver/main/galnolix.png" );
            ImageIcon logo = new ImageIcon( urlLogo );
            logoLabel.setIcon( logo );
        }
        catch( Throwable ex ) {
            app.getLogger().log( Level.SEVERE, "Nie mo\u017cna za\u0142adowa\u0107 ikony aplikacji", ex );
        }
    }
            
    /**
     * Builds two menus, one holding exit and one holding parameters, database settings and the
     * about item, and then creates the tray icon with its popup menu.
     */
    private void 
    buildMenuBar()
    {
        JMenuBar menubar = new JMenuBar();
        
        JMenu menuBar = new JMenu();
        menuBar.setText( Messages.getInstance().getString("StoreChainServerMainFrame.Plik") );
        
        JMenuItem menuItem = new JMenuItem();
        // Each item's Alt shortcut opens its action without the menu being open; Alt+Q exits
        // through the same path as closing the window.
        menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Q, ActionEvent.ALT_MASK ) );
        menuItem.setText( Messages.getInstance().getString("StoreChainServerMainFrame.Zakoncz") );
        menuItem.addActionListener( new ExitMenuListener( this ) );
        menuBar.add( menuItem );
        menubar.add( menuBar );    

        menuBar = new JMenu();
        menuBar.setText( Messages.getInstance().getString("StoreChainServerMainFrame.Konfiguracja") );

        menuItem = new JMenuItem();
        menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_P, ActionEvent.ALT_MASK ) );
        menuItem.setText( Messages.getInstance().getString("StoreChainServerMainFrame.Parametry") );                
        menuItem.addActionListener( new ParametersMenuListener( this ) );
        menuBar.add( menuItem );
        
        menuItem = new JMenuItem();
        menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_1, ActionEvent.ALT_MASK ) );
        menuItem.setText( Messages.getInstance().getString("StoreChainServerMainFrame.Baza_Pc_Market") );
        menuItem.addActionListener( new DatabaseMenuListener( this ) );  
        menuBar.add( menuItem );
        
        // the following three items are created but not added to the menu
        menuItem = new JMenuItem();
        menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_2, ActionEvent.ALT_MASK ) );
        menuItem.setText( "Baza Konsoli Kupca 2.0" );
        menuItem.addActionListener( new ConsoleDatabaseAction( this ) );          
        
        menuItem = new JMenuItem();
        menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_3, ActionEvent.ALT_MASK ) );
        menuItem.setText( "Baza Dokument\u00f3w KK2.0" );
        menuItem.addActionListener( new DocumentDatabaseAction( this ) );            

        menuItem = new JMenuItem();
        menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_4, ActionEvent.ALT_MASK ) );
        menuItem.setText( "Baza Paragon\u00f3w KK2.0" );
        menuItem.addActionListener( new PosAdminDatabaseAction( this ) );          
        
        // The about item goes into the same configuration menu as the parameters and database
        // items.
        menuItem = new JMenuItem();
        menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_I, ActionEvent.ALT_MASK ) );
        menuItem.setText( "Informacje o programie" );  
        menuItem.addActionListener( new FirstMenuAction( this ) );            
        menuBar.add( menuItem );
        
        menubar.add( menuBar );                 
        
        setJMenuBar( menubar );
        
        // The icon is only created here; it appears in the tray only when minimizeToTray adds it.
        if ( SystemTray.isSupported() ) 
        {
            try {
                // Blank RGB placeholder until loadIcons sets the real image.
                trayIcon = new TrayIcon( new BufferedImage( 32, 32, BufferedImage.TYPE_INT_RGB ) );            
                trayIcon.setImageAutoSize( true );
                trayIcon.setToolTip( MainFrame2.title );
                // Activating the icon itself runs SecondMenuAction; the popup below offers exit
                // and restoring the full window.
                trayIcon.addActionListener( new SecondMenuAction( this ) );
                PopupMenu tranMenu = new PopupMenu();

                MenuItem trayItem = new MenuItem( Messages.getInstance().getString("StoreChainServerMainFrame.Zakoncz") );
                trayItem.addActionListener( new TrayExitListener( this ) );           
                tranMenu.add( trayItem );

                trayItem = new MenuItem( Messages.getInstance().getString("StoreChainServerMainFrame.Pelne_okno") );
                trayItem.addActionListener( new TrayRestoreListener( this ) );            
                tranMenu.add( trayItem );

                trayIcon.setPopupMenu( tranMenu );               
            }
            catch( Throwable ex ) {
                // The failure is only logged; the frame and its menus still work without the tray
                // popup.
                ServerApp.getInstance().getLogger().log( Level.SEVERE, "Nie mo\u017cna zainicjalizowa\u0107 SystemTray'a", ex );
            }
        }
    }
    
    /**
     * Shared by the exit menu item, the window close button and the tray exit item. The
     * confirmation is shown only when the configuration asks for it, and declining returns with
     * the application still running. The server is shut down before System.exit(0), because exit
     * ends the JVM at once.
     */
    final void
    exitApplication()
    {
        if( app.getConfig().isAskOnAppEnd() ) 
            if( !confirm( Messages.getInstance().getString("StoreChainServerMainFrame.Pytanie"), Messages.getInstance().getString("StoreChainServerMainFrame.Czy_zamknac_aplikacje") ) )
                return;
        
        app.shutdown();
        System.exit( 0 );
    }
    
    /**
     * Order matters: the normal state and visibility are restored and the window is raised before
     * the icon leaves the tray, so the user always has one of them.
     */
    final void
    restoreWindow()
    {
        this.setExtendedState( JFrame.NORMAL );        
        this.setVisible( true );
        toFront();
        SystemTray.getSystemTray().remove( trayIcon );    
    }
    
    /**
     * Hides the frame into the tray only when the tray is supported, the configuration enables it
     * and the icon exists; otherwise the window just stays iconified as usual. If adding the icon
     * throws AWTException, the error is logged.
     */
    final void
    minimizeToTray()
    {
        try {
            if ( SystemTray.isSupported() ) {
                if( app.getConfig().isUseTray())
                {
                    if( null != trayIcon ) {
                        setVisible( false );
                        SystemTray.getSystemTray().add( trayIcon );
                    }
                }
            }
        }
        catch( AWTException ex ) {
            ServerApp.getInstance().getLogger().log( Level.SEVERE, "B\u0142\u0105d GUI, dodanie ikony do zasobnika nie powiod\u0142o si\u0119.", ex );
        }
    }    

    /**
     * The logo takes grid row 0, with a top inset of -50 that pulls it upward; the link goes into
     * row 1 and is added only when the desktop can open a browser, so a click on it can always
     * reach Desktop.browse.
     */
    private void buildMainPanel()
    {  
        ContentPanel contentPane = new ContentPanel();
        contentPane.setLayout( new GridBagLayout() );        
        contentPane.setBackground( new Color( 228, 254, 184 ) );        
        contentPane.setBorderColor( new Color( 108, 160, 25 ) );
        
        JLabel linkLabel = new JLabel( "<html>www.vendor.example</html>" );
        
        logoLabel.setOpaque( false ); 
        linkLabel.setOpaque( false );
        linkLabel.setFont( linkLabel.getFont().deriveFont( Font.BOLD, 20.0f ) );
        linkLabel.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
        linkLabel.addMouseListener( new MainFrameLinkListener( this, linkLabel ) );          
        
        GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.insets = new Insets( -50, 10, 10, 10 );
        contentPane.add( logoLabel, gridBagConstraints_1 );          
        
        if( Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported( Desktop.Action.BROWSE ) )
        {
            GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
            gridBagConstraints_2.gridy = 1;            
            contentPane.add( linkLabel, gridBagConstraints_2 );
        }     
        
        getContentPane().add( contentPane, BorderLayout.CENTER );             
    }
        
    /**
     * A red panel with a single white bold label, centred by GridBagLayout's default constraints,
     * marks configuration mode.
     */
    private void buildConfigPanel() {
        ContentPanel contentPanel = new ContentPanel();                
        contentPanel.setLayout( new GridBagLayout() );
        contentPanel.setBackground( new Color( 192, 0, 0 ) );
        contentPanel.setBorderColor( new Color( 64, 0, 0 ) );

        JLabel label = new JLabel( Messages.getInstance().getString("StoreChainServerMainFrame.Tryb_Konfiguracji") );
        label.setFont( label.getFont().deriveFont( Font.BOLD, 30f ) );
        label.setOpaque( false );
        label.setForeground( Color.WHITE );
        contentPanel.add( label, new GridBagConstraints() );

        getContentPane().add( contentPanel, BorderLayout.CENTER );    
    }

    /**
     * Puts the parameters panel at the top of the dialog and the buttons below it: save applies
     * the edits and disposes, cancel only disposes, and refresh reloads the panel while the dialog
     * stays open. DialogOpenedListener sizes the dialog once it opens. Because the dialog is
     * document-modal, setVisible blocks here until the dialog is disposed.
     */
    final void showParameters() {
        ParamsPanel paramsPanel = new ParamsPanel( app.getConfig() );
        AppDialog dialog = new AppDialog( this, Messages.getInstance().getString("StoreChainServerMainFrame.Parametry"), Dialog.ModalityType.DOCUMENT_MODAL );
        JPanel buttonPanel = new JPanel();                                                                        
        JButton saveButt = new JButton( Messages.getInstance().getString("StoreChainServerMainFrame.Zapisz") );
        saveButt.addActionListener( new SaveParametersListener( this, paramsPanel, dialog ) );
        buttonPanel.add( saveButt );        
        JButton cancelButt = new JButton( Messages.getInstance().getString("StoreChainServerMainFrame.Anuluj") );
        cancelButt.addActionListener( new CancelDialogListener( this, dialog ) );        
        buttonPanel.add( cancelButt );
        JButton refreshButt = new JButton( Messages.getInstance().getString("StoreChainServerMainFrame.Odswiez") );
        refreshButt.addActionListener( new RefreshParametersListener( this, paramsPanel ) );        
        buttonPanel.add( refreshButt );                                                                                         
        JPanel contentPane = new JPanel( new BorderLayout() );
        contentPane.add( paramsPanel, BorderLayout.NORTH );            
        dialog.getContentPane().add( contentPane, BorderLayout.CENTER );
        dialog.getContentPane().add( buttonPanel, BorderLayout.SOUTH );
        dialog.addWindowListener( new DialogOpenedListener( this, dialog ) );
        dialog.setVisible( true );        
    }
    
    /**
     * The about panel receives a CloseDialogListener bound to this dialog, so its close control
     * disposes it; build must run before the panel is added.
     */
    final void showAbout(){
        AppDialog dialog = new AppDialog( this, "Informacje o programie", Dialog.ModalityType.DOCUMENT_MODAL );
        final AboutPanel about = new AboutPanel( IconId.APP_ICON, ServerApp.getVersion(), 
                System.getProperty("java.version"), "Scserver", new CloseDialogListener( this, dialog )  );
        about.build();
        
        dialog.add(about);
        dialog.setVisible( true );   
    }
    
}
