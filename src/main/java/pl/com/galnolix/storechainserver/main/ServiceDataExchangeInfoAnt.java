/*
 * Writes a small Ant project file with the properties ProductionDate and ApplicationVersion, taken
 * from ExchangeApp. The date is formatted as yyyyMMdd and the file path comes from args[0].
 */
package pl.com.galnolix.storechainserver.main;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ServiceDataExchangeInfoAnt {

	/**
	 * Tworzy plik projektu Ant zawierajacy 
	 * dwie nowe wlasnosci: ProductionDate, ApplicationVersion.
	 */
	public static void main(String[] args) {
			
		if ( args.length == 0 ) {				
			System.out.println("Brak podanej ścieżki do pliku");
			return;
		}
		
		String lineSep = System.getProperty( "line.separator" );			
		File f = new File( args[0] );		
				
		// Deleting first matters because a "rw" RandomAccessFile keeps any old bytes beyond what
		// is newly written.
		f.delete(); 		
		try {		
			RandomAccessFile raf = new RandomAccessFile( f, "rw" );
			// writeBytes keeps only the low byte of each character, so the property values are
			// written as single bytes.
			raf.writeBytes( "<project>" );
			raf.writeBytes( lineSep );			
			raf.writeBytes( "<property name=\"ProductionDate\" value=\"" + ExchangeApp.getLauncherInfo().formatDate("yyyyMMdd") + "\"/>" );
			raf.writeBytes( lineSep );			
			raf.writeBytes( "<property name=\"ApplicationVersion\" value=\"" + ExchangeApp.getVersion() + "\"/>" );
			raf.writeBytes( lineSep );
			raf.writeBytes( "</project>" );			
			raf.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
