/*
 * Turns a settings text of "|"-separated "Key:Value" entries into the five port parameters and
 * passes them to the subclass's open. Subclasses supply only open, and openFromSettings is the
 * parsing path they share unless they override it.
 */
package pl.com.galnolix.serialport;

import java.util.ArrayList;

import pl.com.galnolix.serialport.ISerialPort.EDataBits;
import pl.com.galnolix.serialport.ISerialPort.EParity;
import pl.com.galnolix.serialport.ISerialPort.ESpeed;
import pl.com.galnolix.serialport.ISerialPort.EStopBits;
import unnamed.TextUtils;

public abstract class ASerialPort {
	
	public abstract void open(String port, ESpeed speed, EDataBits
			dataBits, EStopBits stopBits, EParity parity) throws ESerialPortException;	
	
	
	/**
	 * Keys are matched case-sensitively against Port, Speed, Parity, StopBits and DataBits, and
	 * other keys are ignored. A value must equal an enum constant's name exactly, or that field
	 * stays unset. When a key repeats, a later matching value replaces an earlier one.
	 */
	public void openFromSettings(String settings) throws ESerialPortException{
		String port;
		ESpeed speed;
		EParity parity;
		EStopBits stopBits;
		EDataBits dataBits;

		
		// The first pass only cuts the text at "|" and trims each piece, so spaces around the
		// separators do not matter.
		ArrayList<String> sL = new ArrayList<String>();
		String s;
		int cnt = TextUtils.getTokenCount(settings, "|");
		for(int t=0; t<cnt; t++){
			s = TextUtils.getToken(settings, t, "|").trim();
			sL.add(s);
		}		
		// Every field starts null so that a key that is missing, or whose value matched no
		// constant, can be detected at the final check.
		port = null; speed = null; parity=null; stopBits = null; dataBits = null;
		for(String it : sL){
			// Token 0 is the key and token 1 the value, so for "Speed:X" the key is "Speed" and
			// the value is "X".
			s = TextUtils.getToken(it, 0, ":").trim();
			String sValue = TextUtils.getToken(it, 1, ":").trim();
			if(s.compareTo("Port")==0){
				port = sValue;
			}else if(s.compareTo("Speed")==0){
				for(ESpeed es : ESpeed.values()){
					if(sValue.compareTo(es.name())==0){
						speed = es;
						break;
					}
				}
			}else if(s.compareTo("Parity")==0){
				for(EParity ep : EParity.values()){
					if(sValue.compareTo(ep.name())==0){
						parity = ep;
						break;
					}
				}
			}else if(s.compareTo("StopBits")==0){
				for(EStopBits esb : EStopBits.values()){
					if(sValue.compareTo(esb.name())==0){
						stopBits = esb;
						break;
					}
				}
			}else if(s.compareTo("DataBits")==0){
				for(EDataBits edb : EDataBits.values()){
					if(sValue.compareTo(edb.name())==0){
						dataBits = edb;
						break;
					}
				}
			}
		}
		// All five parameters are required; for example, text without a Parity entry throws, and
		// the message carries the whole settings text.
		if(port != null && speed != null && parity != null && stopBits != null && dataBits !=null){
			open(port, speed, dataBits, stopBits, parity);
		}else{
			throw new ESerialPortException("Nieprawidłowy zestaw parametrów: "+settings);
		}
	}	
}
