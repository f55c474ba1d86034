/*
 * Maps a fully qualified scale class name to a display name: four names are fixed strings and two
 * are read from the label scale message bundle.
 */
package unnamed;

public class LabelScaleNames {

	public static String getScaleDisplayName(String className) {
		// Any class name not listed falls through to this empty string, and a null className
		// throws NullPointerException because equals is called on it.
		String displayName = ""; //$NON-NLS-1$
		if (className.equals("pl.com.galnolix.labelscale.TLabelScale_CASCL5000")) { //$NON-NLS-1$
			displayName = "CAS CL 5000"; //$NON-NLS-1$
		} else if (className.equals("pl.com.galnolix.labelscale.TLabelScale_DibalK")) { //$NON-NLS-1$
			displayName = LabelScaleMessages.getInstance().getString("TLabelScaleFactory.Dibal_Seria_K");
		} else if (className.equals("pl.com.galnolix.labelscale.TLabelScale_Dibal500")) { //$NON-NLS-1$
			displayName = LabelScaleMessages.getInstance().getString("TLabelScaleFactory.Dibal_Seria_500");
		} else if (className.equals("pl.com.galnolix.labelscale.TLabelScale_DigiSM")) { //$NON-NLS-1$
			displayName = "Digi SM"; //$NON-NLS-1$
		} else if (className.equals("pl.com.galnolix.labelscale.TLabelScale_Elzab")) { //$NON-NLS-1$
			displayName = "Elzab"; //$NON-NLS-1$
		} else if (className.equals("pl.com.galnolix.labelscale.TLabelScale_MedesaBasic")) { //$NON-NLS-1$
			displayName = "Medesa Basic USB"; //$NON-NLS-1$
		}			
		return displayName;		
	}
	
}
