/*
 * Plays MIDI music through MMAPI. loadPlayers creates, realises and prefetches one Player for each
 * resource id in soundIds, and it must run before play or playIntro index into players. play swaps
 * the single currentPlayer and records looping tracks in GameScreen2.loopingTrack, which
 * ensurePlaying uses to restart the track after it has stopped.
 */
package common;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class DeviceSound {

	private static Player[] players;
	private static Player currentPlayer;

	/**
	 * Resource ids in PakLoader form, with pack in the high 16 bits and entry in the low: 0x10004
	 * is pack 1, entry 4.
	 */
	private static int[] soundIds = {
		0x10000, 0x10001, 0x10004, 0x10003, 0x10002
	};
	private static boolean[] loopFlags = {
		true, true, true, true, true
	};
	private static int[] trackIndexes = {
		0, 1, 2, 3, 4
	};

	/**
	 * Starts the first track for about 100 ms and then stops it, leaving nothing playing.
	 */
	public static void playIntro() {
		int n = trackIndexes[0];
		stop();
        	currentPlayer = players[n];
		currentPlayer.setLoopCount(loopFlags[n] ? -1 : 1);
		try { currentPlayer.start(); } catch (Exception e) {}
		try { Thread.sleep(100); } catch (Exception e) {}
		stop();
	}

    public static void loadPlayers() {
		try {
			players = new Player[soundIds.length];
			for (int n = 0; n < players.length; n++) {
				// An exception ends the loop, so the remaining players stay null.
				players[n] = Manager.createPlayer(new ByteArrayInputStream(PakLoader.loadResource(soundIds[n])), "audio/midi");
				players[n].realize();
				players[n].prefetch();
			}
		} catch (Exception e) {
			System.out.println("DeviceSound.init() :: " + e);
			e.printStackTrace();
		}
	}

	public static void play(int n) {
		n = trackIndexes[n];
        
        // The looping track is recorded even when music is off or paused, so ensurePlaying can
        // start it later.
        GameScreen2.loopingTrack = loopFlags[n] ? n : -1;
    	if (!GameScreen2.musicEnabled || GameScreen2.paused) {
			return;
		}
		try {
			stop();
			currentPlayer = players[n];
			currentPlayer.setLoopCount(loopFlags[n] ? -1 : 1);
			currentPlayer.setMediaTime(0L);
			currentPlayer.start();
		} catch (Exception e) {
			System.out.println("DeviceSound.play(" + n + ") :: " + e);
		}
	}

	public static void stop() {
        try {
            if (currentPlayer != null) {
                currentPlayer.stop();
				currentPlayer = null;
            }
        } catch (Exception e) {
            System.out.println("DeviceSound.stop() :: " + e);
        }
    }

	public static boolean ensurePlaying() {
        int n = GameScreen2.loopingTrack;
		// Returns true when nothing needed starting; false only when a restart attempt did not
		// reach STARTED.
		if (GameScreen2.musicEnabled && n != -1 && !isStarted()) {
			play(n);
			return isStarted();
		}
		return true;
	}

	private static boolean isStarted() {
		return currentPlayer != null && currentPlayer.getState() == Player.STARTED;
	}

}
