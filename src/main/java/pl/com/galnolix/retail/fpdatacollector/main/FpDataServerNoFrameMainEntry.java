/*
 * Command-line entry that starts or stops the server without a window. It needs exactly one
 * argument, start or stop, compared case-insensitively after trimming. Any failure is printed and
 * rethrown wrapped in a plain Exception.
 */
package pl.com.galnolix.retail.fpdatacollector.main;

import java.io.File;
import java.io.IOException;

import unnamed.ServerStartException;

public class FpDataServerNoFrameMainEntry {
	public static void main(final String[] args) throws Exception {
		try {
			if (args.length==0) throw new Exception("Brak wymaganego parametru: start lub stop");

			//
			// This program is to start the server without any
			// menu frame. The server configuration is read from config file
			//   
			if (args[0].trim().equalsIgnoreCase("start")) {
				//start without frame
				try{
					FpDataServer.startServer(getConfigPath(), false, false);
				}catch (ServerStartException e){
					FpDataServer.getInstance().shutdown();
					throw e;
				}
			} else if (args[0].trim().equalsIgnoreCase("stop")) {
				try{				
					FpDataServer.stopServer(getConfigPath());
					FpDataServer.getInstance().shutdown();
				}catch (ServerStartException e){
					FpDataServer.getInstance().shutdown();
					throw e;
				}
			} else {
				// The arguments are joined with "|" for the message: "a", "b" gives "a|b" and is
				// reported as too many parameters, while a single unknown "x" is reported as
				// unrecognised.
				String par = "";
				for (final String arg : args) par += arg + "|";
				if (par.endsWith("|")) par = par.substring(0, par.length()-1);
				if (args.length > 1) throw new Exception("Zbyt duża ilość parametrów : " + par);
				throw new Exception("Nie rozpoznano parametru: " + par);
			}
		} catch (final Throwable e) {
			e.printStackTrace();
			throw new Exception(e.getMessage(), e);
		}
	}

	/**
	 * The config is fpserver.conf in the working directory; createNewFile makes an empty file when
	 * it is absent and does nothing when it exists.
	 */
	private static String getConfigPath() throws IOException {
		String path = System.getProperty("user.dir");
		if(!path.endsWith(java.io.File.separator))
			path += java.io.File.separator;
		path += "fpserver.conf";
		new File(path).createNewFile(); //to create if not exists
    	return path;
    }
}
