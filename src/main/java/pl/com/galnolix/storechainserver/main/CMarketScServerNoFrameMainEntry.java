/*
 * Starts or stops the server from the command line, as the frame-less entry point. args[0] must be
 * "start" or "stop", in any case. Each branch passes a config file found by findConfigFile to
 * ServerApp and calls shutdown when starting fails. Any other first argument, or an empty argument
 * list, is an error. Every failure is printed and rethrown, so the process ends with an exception.
 */
package pl.com.galnolix.storechainserver.main;

import java.io.File;
import java.io.IOException;

import unnamed.ServerStartException;

public class CMarketScServerNoFrameMainEntry {

	public static void main(String[] args) throws Exception {
		try {

			if (args.length == 0) {
				throw new Exception("Brak wymaganego parametru: start lub stop");
			}

			if (args[0].trim().toLowerCase().equalsIgnoreCase("start")) {

				try {
					ServerApp.start(findConfigFile(args), false, false, true);
				} catch (ServerStartException e) {
					ServerApp.getInstance().shutdown();
					throw e;
				}

			} else {
				if (args[0].trim().toLowerCase().equalsIgnoreCase("stop")) {
					try {
						ServerApp.startClient(findConfigFile(args));
						ServerApp.getInstance().shutdown();
					} catch (ServerStartException ex) {
						ServerApp.getInstance().shutdown();
						throw ex;
					}
				} else {
					// The arguments are joined with "|" for the message; for example, {"run","x"}
					// gives "run|x".
					String params = "";
					for (String param : args) {
						params += param + "|";
					}
					if (params.endsWith("|"))
						params = params.substring(0, params.length() - 1);

					// More than one argument is reported as too many parameters, and a single
					// argument as unrecognised.
					if (args.length > 1) {
						throw new Exception("Zbyt duża ilość parametrów : " + params);
					} else {
						throw new Exception("Nie rozpoznano parametru: " + params);
					}

				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw new Exception(e.getMessage(), e);
		}

	}

	/**
	 * Finds the config path the same way as the frame entry point: the first ".conf" argument, or
	 * else scserver.conf in the working directory, created if absent.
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
