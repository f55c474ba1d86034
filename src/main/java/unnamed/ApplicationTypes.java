/*
 * Defines the fixed set of application type identifiers as shared constants, each with an empty
 * version, and collects them into one list when the class loads.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Application type identifiers.
 */
public class ApplicationTypes {

	public static final AppIdentity any = new AppIdentity(0, "ANY", "");
	public static final AppIdentity pcPos = new AppIdentity(1, "PcPos", "");
	public static final AppIdentity pcPosParamConfig = new AppIdentity(2, "PcPos7_Param_Config", "");
	public static final AppIdentity posAdmin = new AppIdentity(3, "PosAdmin", "");
	public static final AppIdentity miniMarket = new AppIdentity(4, "MiniMarket", "");
	public static final AppIdentity pcPosPetrol = new AppIdentity(5, "PcPos7Petrol", "");
	public static final AppIdentity pcPosGastronom = new AppIdentity(6, "PcPos7Gastronom", "");
	public static final AppIdentity pcPosGastronomNet = new AppIdentity(7, "PcPos7GastronomNet", "");
	public static final AppIdentity mPos = new AppIdentity(8, "mPOS", ""); 
	
	/**
	 * all application types defined above
	 */
	static ArrayList all = new ArrayList();

	static {
		// The list order follows the ids, so the entry at index i has id i, from 0 through 8.
		all.add(any);
		all.add(pcPos);
		all.add(pcPosParamConfig);
		all.add(posAdmin);
		all.add(miniMarket);
		all.add(pcPosPetrol);
		all.add(pcPosGastronom);
		all.add(pcPosGastronomNet);
		all.add(mPos);
	}
}
