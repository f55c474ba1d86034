package pl.com.galnolix.storechainserver.main;

import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.UIManager;

import unnamed.ServerStartException;

public class ServiceDataExchangeMainEntry {

	public static void main(String[] args) {		
   		if(args.length<1){
			System.out.println("Plik konfiguracyjny nie został zdefiniowany");
			return;
		}
		boolean localConf = false;
		// Options are read only from the second argument on, because args[0] is always the config
		// path.
		if(args.length>=2){
			for(int t=1; t<args.length; t++){
				String param = args[t];				
				if(param.compareToIgnoreCase("localconf")==0) localConf = true;
				// The prefix is matched in any case, so "SystemOut=out.log" also redirects.
				if(param.toLowerCase().startsWith("systemout")) redirectSystemOut(param);
			}
		}		
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable e) {
			e.printStackTrace();
		}			
		// Unlike the server entry points, a failed start ends main normally after shutdown instead
		// of rethrowing.
		try {
			ExchangeApp.start(args[0], true, localConf);
		} catch (ServerStartException e) { 
			e.printStackTrace(); 
			ExchangeApp.getInstance().shutdown();
			return; 
		}		
	}
	/**
	 * "systemout=out.log" sends standard output and error to out.log, overwriting it. A missing
	 * file name is printed and changes nothing.
	 */
	private static void redirectSystemOut(String param){
		PrintStream fileStream;
		String[] splt = param.split("=");
		try{
			if(splt.length < 2) throw new Exception("Nieprawidłowa nazwa pliku dla parametru systemout");			
			fileStream = new PrintStream(new FileOutputStream(splt[1].trim()));
			System.setOut(fileStream);
			System.setErr(fileStream);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
}
