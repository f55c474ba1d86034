package pl.com.galnolix.storechainserver.main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.UIManager;

import unnamed.ServerStartException;

public class CMarketScServerMainEntry{

	
	public static void main(String[] args) throws Exception{
		if(args.length<1){ //istotny parametr wynie-ca co robimy...
			System.out.println("Plik konfiguracyjny nie został zdefiniowany");
			return;
		}
		boolean localConf = false;
		// Case and surrounding spaces are ignored, so " START " also selects this branch.
		if(args[0].trim().toLowerCase().equalsIgnoreCase("start")){
			try {
				ServerApp.start(findConfigFile(args), false, false, true);
			} catch (Throwable e) {
				// Any failure while starting triggers shutdown, and the error is then rethrown
				// wrapped.
				ServerApp.getInstance().shutdown();
				throw new Exception(e.getMessage(), e);
			} 
		}else{
			if(args[0].trim().toLowerCase().equalsIgnoreCase("stop")){
			    try{
					ServerApp.startClient(findConfigFile(args));
					ServerApp.getInstance().shutdown();
					return;
				}catch(ServerStartException ex){		
					ServerApp.getInstance().shutdown();
					throw new Exception(ex.getMessage(), ex);
				}
			}else{			
				String lang = "";
				if (args.length >= 2) {
					for (int t = 1; t < args.length; t++) {
						String param = args[t];

						if (param.compareToIgnoreCase("localconf") == 0) {
							localConf = true;
						}

						// Any argument beginning with "systemout", in any case, is handed to
						// redirectSystemOut.
						if (param.toLowerCase().startsWith("systemout")) {
							redirectSystemOut(param);
						}

						if (param.toLowerCase().startsWith("lang")) {
							// "lang=pl" gives "pl". A plain "lang", or one with two "=" signs,
							// leaves lang unchanged.
							String[] sParamL = param.split("[=]");
							if (sParamL.length == 2) {
								lang = sParamL[1].trim();
							}
						}
					}
				}		
	
				// Called even when no lang argument was given, so lang may be an empty string.
				ServerApp.setLocale(lang);
				try {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (Throwable e) {
					e.printStackTrace();
				}			
				
				// Here a failed start is printed and followed by shutdown and a normal return,
				// unlike the "start" branch, which rethrows.
				try {
					ServerApp.start(args[0], true, localConf, true);
				} catch (ServerStartException e) { 
					e.printStackTrace(); 
					ServerApp.getInstance().shutdown();
					return; 
				}		
			}
		}	
	}	
	
	/**
	 * "systemout=log.txt" sends both standard output and error to log.txt, replacing its contents.
	 * Without a file name the error is printed and both streams stay as they were.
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

	/**
	 * Returns the first argument ending in ".conf" in any case. Otherwise it uses scserver.conf in
	 * the working directory, which is created empty if missing.
	 */
	private static String findConfigFile(String[] args) throws IOException {
		for(int t=0; t<args.length; t++) {
			if(args[t].toLowerCase().endsWith(".conf")) return args[t];
		}
		String fpath = System.getProperty("user.dir");
		if(!fpath.endsWith(File.separator)) fpath += File.separator;
		fpath += "scserver.conf";
		new File(fpath).createNewFile();

		return fpath;
	}	
}
