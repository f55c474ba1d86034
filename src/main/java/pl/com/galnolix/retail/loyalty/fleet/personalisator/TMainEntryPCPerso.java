/*
 * Starts the card personalisation window from a working directory given as the first argument. It
 * creates that directory and its log subfolder, opens a logger and pcperso.conf, and may load a
 * native serial port for the printer. It then builds the main frame and links MainPanel and
 * PersonalisationService to each other before the service is initialized. A service test menu is
 * added when the PCPerso section enables it.
 */
package pl.com.galnolix.retail.loyalty.fleet.personalisator;

import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.io.File;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;

import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.SerialPortFactory;

import unnamed.AppLogger;
import unnamed.ConfigFactory;
import unnamed.ConfigStore;
import unnamed.DbConfig;
import unnamed.LogInitException;
import unnamed.LoggerFactory;

public class TMainEntryPCPerso {

	public static void main(String[] args) {
		new TMainEntryPCPerso().run( args );
	}

	void run(String[] args) {
		// Without a working directory the program prints its usage and exits without creating
		// anything.
		if (args.length == 0) {
			System.out.println("Program należy uruchomić z parametrem - nazwą katalogu roboczego");
			return;
		}

		// The working directory and its log folder are created when they are missing.
		final File workingDir = new File(args[0] );
		if ( !workingDir.exists() ) {
			workingDir.mkdirs();
		}
		
		final File logDir = new File(workingDir, "log");
		if ( !logDir.exists() ) {
			logDir.mkdirs();
		}
		
		AppLogger logger;
		try {
			// If the logger cannot be created, the program stops before reading any configuration.
			logger = LoggerFactory.createLogger("pcperso", new File(logDir, "pcperso" ).getAbsolutePath(), 5 * 1024 * 1024 , 16, Level.INFO );
		} catch ( LogInitException ex ) {
			ex.printStackTrace();
			return;
		}

		ConfigStore store = ConfigFactory.openConfig( new File(workingDir, "pcperso.conf" ).getAbsolutePath() );
		DbConfig pcPersoConfig = ConfigFactory.getSection(store, "PCPerso" );
		final DbConfig printerConfig = ConfigFactory.getSection(store, "MatrixPrinter" );

		
		// A serial port object is loaded only when the port name contains "COM" or "ttys"; other
		// ports, such as the default LPT1, leave it null, and so does a load failure.
		final String printerPort = printerConfig.getString( "Port", "LPT1" );
		ISerialPort serialPort = null;
		if ( printerPort.contains("COM" ) || printerPort.contains("ttys" ) ) {
			// The default native library path is the working directory plus a backslash-separated
			// file name.
			final String dllPath = printerConfig.getString( "SerialPortDllPath", workingDir.getAbsolutePath() + "\\" + "TNativeSerialPort.dll" );
			try {
				serialPort = SerialPortFactory.create( dllPath );
			} catch ( ESerialPortException ex ) {
				ex.printStackTrace();
			}
		}

		 try {
		    // If this look and feel is unavailable, the error is printed and Swing keeps its
		    // default.
		    UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");				 
		 } catch (Exception ex) {
		      ex.printStackTrace();
		 }
		 
		final MainPanel mainPanel = new MainPanel();

		final JFrame frame = new JFrame();
		Image icon = new ImageIcon(this.getClass().getResource("/pl/com/galnolix/retail/loyalty/fleet/personalisator/iconCards.png")).getImage();
		frame.setIconImage(icon);
		
		frame.add(mainPanel);
		frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		frame.setTitle("PC-Flota - personalizacja kart");
		// The frame copies the main panel's preset size.
		frame.setSize(mainPanel.getSize() );
		frame.setLocationRelativeTo(null);
		
		
		// The panel and the service refer to each other, and both links are set before initialize
		// runs.
		final PersonalisationService service = new PersonalisationService(pcPersoConfig, printerConfig, logger, workingDir, serialPort);
		mainPanel.setService( service );
		service.setMainPanel(mainPanel);
		service.initialize();
		
		// ShowTestMenu defaults to false, so the test menu appears only when it is enabled in the
		// PCPerso section.
		if( pcPersoConfig.getBoolean("ShowTestMenu", false) ) {
			final MenuBar menuBar = new MenuBar();
			final Menu testsServis = new Menu("Testy serwisowe");
			menuBar.add(testsServis);
			MenuItem mi = new MenuItem("Drukuj szablon wydruku");
			mi.addActionListener(new Worker(this, service, mainPanel));
			testsServis.add(mi);
			frame.setMenuBar(menuBar);
		}
		 
		frame.setVisible(true);
		
	}
	

}
