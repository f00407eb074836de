/*
 * Builds an upper-case, colon-separated hardware address string from a network interface, and can
 * also end the process.
 */
package com.selvalix.unityadapt;

import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MacAddressUtil {

	MacAddressUtil() {
	}

	public static String getMacAddress() {

		byte[] mac = null;
		StringBuffer sb = new StringBuffer();
		try {  
	        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();   
	        // wlan0 is recorded and the scan goes on, but eth0 is recorded and stops it, so eth0
	        // wins when both exist. If neither interface yields an address, the result is an empty
	        // string.
	        while (interfaces.hasMoreElements()) {  
	            NetworkInterface ni = interfaces.nextElement();  
	            if (ni.getName().equals("wlan0")) {
	            	mac = ni.getHardwareAddress();
	            } else if(ni.getName().equals("eth0")) {
	            	mac = ni.getHardwareAddress();
                    break;
            	}
	        }  
	    } catch (SocketException e) {  
	        e.printStackTrace();  
	    }  
        
        if (mac != null) {
            for (int i = 0; i < mac.length; i++) {  
                byte by = mac[i];  
                // The shift takes the high nibble, and the mask clears the sign bits that >>
                // copies in for negative bytes, leaving 0 to 15. Adding 48 maps 0–9 to '0'–'9' and
                // adding 55 maps 10–15 to 'A'–'F', so 0x3A becomes '3' then 'A'.
                int value = by >> 4;  
                value &= 0x0f;  
                for (int k = 0; k < 2; k++) {                   
                    if (value < 10) {  
                        value += 48;  
                        sb.append((char)value);  
                    } else {  
                        value += 55;  
                        sb.append((char)value);  
                    }  
                    value = by & 0x0f;  
                }  
                sb.append(':');
            }
            // Drops the colon appended after the last byte, so six bytes give a 17-character
            // string.
            sb.delete(sb.length()-1, sb.length());
            return sb.substring(0,sb.length());
	    }
		else {
			return "";
		}
	}

	public void exitSystem() {
		Log.d("UnityAdaptAndroid", "ExitSystem");
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
