/*
 * Creates one shared module identifier at class load from fixed values and a monitoring message.
 */
package unnamed;

public class UnknownModule {

	
	public static final AppIdentifier unknownModuleId = new ModuleIdentity(
			1000, "---", "Moduł niezdefiniowany", MonitoringMessages
					.getInstance().getString("TMonConstants.Modul_niezdefiniowany"));
	
}
