/*
 * MIDlet entry point. Until VservManager.startMainApp is set, the first startApp builds a
 * configuration Hashtable and hands it to a new VservManager via showAtStart; after that, startApp
 * calls startMainApp instead. constructorMainApp publishes the instance and creates the
 * GameScreen2 canvas.
 */
package common;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
	public static Main instance;
	private GameScreen2 canvas;
	static Hashtable configHashTable;
	static MIDlet vservMidlet;
	/**
	 * Stops a repeated startApp from building a second VservManager before the main app has
	 * started.
	 */
	static boolean isStartInstanceRunning = false;

	protected void startMainApp() {
	}

	protected void pauseMainApp() {
		if(this.canvas != null) {
		// Only flags a state change once the canvas exists.
		GameScreen2.stateChangePending = true;
	}
}

	protected void destroyApp(boolean unconditional) {
		GameScreen2.running = false;
	}

	protected void pauseApp() {
		// Pause requests are ignored until the main app has started.
		if(!VservManager.startMainApp) {
		return;
	}

		this.pauseMainApp();
	}

	public void constructorMainApp() {
		instance = this;
		this.canvas = new GameScreen2(this);
	}

	protected void startApp() {
		if(VservManager.startMainApp) {
		this.startMainApp();
		} else {
		if(isStartInstanceRunning) {
		return;
	}

		isStartInstanceRunning = true;
		configHashTable = new Hashtable();
		configHashTable.put("staticAdOnlyOnFailure", "false");
		configHashTable.put("staticAdTemplate", "staticAd_start.txt");
		configHashTable.put("zoneId", "e56ef9ff");
		configHashTable.put("viewMandatory", "true");
		configHashTable.put("staticAdPosition", "0");
		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
		configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("showAds", "true");
		(new VservManager(this, configHashTable)).showAtStart();
	}
}
}
