/*
 * Stand-in for the ad SDK's VservManager: it shows no ad. At start it hands straight on to the
 * main app the way Main expects; at the end it ends the MIDlet.
 */
package common;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {
	public static boolean startMainApp;

	private final MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		startMainApp = true;
		((Main) midlet).constructorMainApp();
		((Main) midlet).startMainApp();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
