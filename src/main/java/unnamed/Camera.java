/*
 * Static camera controller whose update() is meant to run once per frame. It works out a look-at
 * point, a target distance and a yaw goal for the current mode, from the players in
 * GameScreen3.getInstance(). Each frame's sample goes into a six-slot ring buffer, and the
 * buffer's average is what the position and distance ease toward, using right-shift fractions. Yaw
 * either snaps to its goal or eases toward it along the shortest arc. setMode picks the per-mode
 * shift amounts and flags, and needsInit (set by the constructor, by setMode for modes 1 and 3, or
 * by requestReset) makes the next update fill the history so the camera jumps straight to its
 * goal.
 */
package unnamed;

import common.GameScreen3;

import java.util.Random;

public final class Camera {
    public static int[] position = new int[3];
    /**
     * Ring buffer of the last six look-at samples, indexed by historyIndex; averaged every update.
     */
    private static int[][] positionHistory = new int[6][3];
    /**
     * Right shift applied to the gap between the averaged look-at point and position: 4 moves 1/16
     * of the gap per frame, 1 moves half.
     */
    private static int smoothShift;
    /**
     * Returned by getTilt; update resets it to 64256 each frame, and only mode 1 overrides it.
     */
    private static int tilt;
    public static int yaw;
    private static int yawTarget;
    private static int yawShift;
    /**
     * When true, yaw is copied from yawTarget each frame instead of eased.
     */
    private static boolean yawSnap;
    /**
     * Mode 4 only: advanced 143 units per update and returned by getYaw in place of yaw.
     */
    private static int spin;
    public static int distance;
    /**
     * Distance samples stored in step with positionHistory.
     */
    private static int[] distanceHistory = new int[6];
    private static int distanceShift;
    private static int historyIndex;
    private static int mode = 0;
    private static int frame;
    private static boolean needsInit;
    private static int playerIndex = 0;
    public static boolean targetFirst;
    public static boolean targetSecond;
    public static boolean lockOn;
    private static Random random = new Random();
    private static int[] boundsA = new int[6];
    private static int[] boundsB = new int[6];
    private static int lookX = 0;
    private static int lookY = 0;
    private static int lookZ = 0;
    private static int targetDistance = 0;
    private static int yawGoal = 0;

    /**
     * The fields are static, so constructing an instance only restarts the ring index and forces
     * the next update to fill the history.
     */
    public Camera() {
        historyIndex = 0;
        needsInit = true;
    }

    /**
     * Also sets frame to 0, so the frame-timed steps in modes 1 and 3 start from their first
     * frame; values outside 0–4 change only mode and frame.
     */
    public static void setMode(int newMode) {
        mode = newMode;
        frame = 0;
        switch(mode) {
        case 0:
        	targetFirst = true;
        	targetSecond = true;
        	distanceShift = 3;
        	smoothShift = 4;
        	yawShift = 5;
        	yawSnap = false;
        	lockOn = true;
        	break;
        case 1:
        	if (playerIndex == 0) {
                targetFirst = true;
                targetSecond = false;
        	} else {
                targetFirst = false;
                targetSecond = true;
        	}
        	
            distanceShift = 6;
            smoothShift = 1;
            yawShift = 6;
            yawSnap = true;
            lockOn = false;
            // Kept across updates because update zeroes targetDistance only outside mode 1; the
            // needsInit fill on the first frame uses this value.
            targetDistance = 102400;
            // nextInt() can be negative, so the offset lies in -6655..6655 around the negated
            // facing.
            yawGoal = -GameScreen3.getInstance().players[playerIndex].facing + random.nextInt() % 6656;
            needsInit = true;
            break;
        case 2:
            targetFirst = true;
            targetSecond = false;
            distanceShift = 3;
            smoothShift = 1;
            yawShift = 7;
            yawSnap = true;
            lockOn = true;
            break;
        case 3:
        	targetFirst = true;
        	targetSecond = true;
            distanceShift = 3;
            smoothShift = 4;
            yawShift = 7;
            yawSnap = false;
            lockOn = false;
            needsInit = true;
            break;
			
        case 4:
        	spin = 0;
        	targetFirst = true;
        	targetSecond = true;
        	distanceShift = 3;
            smoothShift = 4;
            yawShift = 5;
            yawSnap = false;
            lockOn = true;
            break;
        }
    }

    public static int getMode() {
        return mode;
    }

    public static int getFrame() {
        return frame;
    }

    public static void setPlayerIndex(int index) {
        playerIndex = index;
    }

    public static void update() {
        // Modes other than 1 recompute targetDistance every frame, so a value left from mode 1 is
        // discarded.
        if (mode != 1) {
            targetDistance = 0;
        }
        lookZ = 0;
        lookY = 0;
        lookX = 0;
        tilt = 64256;
        int minX;
        int maxX;
        int minY;
        int maxY;
        if (mode == 4) 
        	if((spin += 143) > 65535) spin -= 65535;
        switch(mode) {
        case 0:
        case 4:
            // Bounds arrays are laid out as minX, maxX, minY, maxY, minZ, maxZ; the two boxes are
            // merged into one that holds both players.
            GameScreen3.getInstance().players[0].getBounds(boundsA);
            GameScreen3.getInstance().players[1].getBounds(boundsB);		
            minX = boundsA[0];
            maxX = boundsA[1];
            minY = boundsA[2];
            maxY = boundsA[3];
            int minZ = boundsA[4];
            int maxZ = boundsA[5];

            if(boundsB[0] < minX) minX = boundsB[0];
       
            if(boundsB[1] > maxX) maxX = boundsB[1];
            if(boundsB[2] < minY) minY = boundsB[2];
            if(boundsB[3] > maxY) maxY = boundsB[3];
            if(boundsB[4] < minZ) minZ = boundsB[4];
            if(boundsB[5] > maxZ) maxZ = boundsB[5];

            float dX = (maxX - minX) / 65536.0f;
            float dY = (maxY - minY) / 65536.0f;
            float dZ = (maxZ - minZ) / 65536.0f;
            // The squared diagonal of the merged box, in 1/65536 units, goes through Trig.sqrt and
            // is divided back by 65536 to scale the distance.
            float distScale = Trig.sqrt((int)((dX * dX + dY * dY + dZ * dZ) * 65536.0f)) / 65536.0f;

            lookX = minX + maxX >> 1;
            // The look-at point is the box centre, raised by 45056 in y.
            lookY = (minY + maxY >> 1) + 45056;
            lookZ = minZ + maxZ >> 1;
            targetDistance = (int)(distScale * 85000.0f);

            // Clamp to a minimum distance: a result of 200000 is raised to 262144.
            if(targetDistance < 262144) targetDistance = 262144;

            // Yaw is only re-aimed when isCameraFree() is true or on a reset; otherwise the
            // previous yawGoal is kept.
            if(GameScreen3.isCameraFree() || needsInit)  {
            	// The angle is measured between the two players' x/z box centres, and the flag on
            	// player 0 decides which player it is measured from; on a reset the first order is
            	// always used.
            	if((GameScreen3.getInstance().players[0].stateFlags & 0x100000) == 0 || needsInit) {
            		// Parsed as (49152 - angle) & 0xffff, keeping the goal in the 16-bit angle
            		// range.
            		yawGoal = 49152 - ActorAnimator.computeAngle(boundsA[0] + boundsA[1] >> 1, boundsA[4] + boundsA[5] >> 1,
            				boundsB[0] + boundsB[1] >> 1, boundsB[4] + boundsB[5] >> 1) & 0xffff;
            	} else {
            	    yawGoal = 49152 - ActorAnimator.computeAngle(boundsB[0] + boundsB[1] >> 1, boundsB[4] + boundsB[5] >> 1,
            			  boundsA[0] + boundsA[1] >> 1, boundsA[4] + boundsA[5] >> 1) & 0xffff;
            	}
        	}

        	// If none of the three flags is set on either player, slow smoothing is used; if any
        	// is set, both shifts drop to 1 so the camera closes half the gap each frame.
        	if((GameScreen3.getInstance().players[0].stateFlags & 32) == 0 && (GameScreen3.getInstance().players[1].stateFlags & 32) == 0 && (GameScreen3.getInstance().players[0].stateFlags & 0x800000) == 0 && (GameScreen3.getInstance().players[1].stateFlags & 0x800000) == 0 && (GameScreen3.getInstance().players[0].stateFlags & 8192) == 0 && (GameScreen3.getInstance().players[1].stateFlags & 8192) == 0) {
        		smoothShift = 4;
        		distanceShift = 3;
        	} else {
        		smoothShift = 1;
        		distanceShift = 1;
        	}
        	break;
		
        case 1:
        	// Tilt is chosen by characterId: 3 and 6 get -1280, and 5 and 7 are forced to -1280 by
        	// the next check; all others get 1536.
        	if(GameScreen3.getInstance().players[playerIndex].characterId != 3 && GameScreen3.getInstance().players[playerIndex].characterId != 6) {
        		tilt = 1536;
        	} else {
        		tilt = -1280;
        	}

        	if(GameScreen3.getInstance().players[playerIndex].characterId == 5 || GameScreen3.getInstance().players[playerIndex].characterId == 7) {
        		tilt = -1280;
        	}

        	// Looks at part 2 of the chosen player, 256 below its base y.
        	lookX = GameScreen3.getInstance().players[playerIndex].partX[2];
        	lookY = GameScreen3.getInstance().players[playerIndex].baseY[2] - 256;
        	lookZ = GameScreen3.getInstance().players[playerIndex].partZ[2];
	
        	// Frame 0 used the wide 102400 distance and a snapped yaw; on frame 1 the camera gets
        	// a closer target, a new random offset in -4607..4607, and turns on yaw easing so it
        	// moves in from there.
        	if(frame == 1) {
        		if(GameScreen3.getInstance().players[playerIndex].characterId == 7) {
        			targetDistance = 65536;
        		} else {
        			targetDistance = 53248;
        		}
        		yawSnap = false;
        		yawGoal = -GameScreen3.getInstance().players[playerIndex].facing + random.nextInt() % 4608;
        	}
        	break;
		
        // Frames player 0 alone: its box scales the distance by 150000 with no minimum, and yaw
        // goal is 0.
        case 2:
        	GameScreen3.getInstance().players[0].getBounds(boundsA);
	        minX = boundsA[0];
	        maxX = boundsA[1];
            minY = boundsA[2];
            maxY = boundsA[3];
            minZ = boundsA[4];
            maxZ = boundsA[5];

            dX = (maxX - minX) / 65536.0f;
            dY = (maxY - minY) / 65536.0f;
            dZ = (maxZ - minZ) / 65536.0f;
            distScale = Trig.sqrt((int)((dX * dX + dY * dY + dZ * dZ) * 65536.0f)) / 65536.0f;

            lookX = minX + maxX >> 1;
            lookY = (minY + maxY >> 1) + 45056;
            lookZ = minZ + maxZ >> 1;
            targetDistance = (int)(distScale * 150000.0f);
	        yawGoal = 0;
	        break;
			
                    
        case 3:
        	// Timed sequence: frames 0–1 show both players close at 36864, frames 2–36 show player
        	// 0 at yaw 6144, and frames 37–71 show player 1 at yaw -6144.
        	if(frame > 71) {
        		// From frame 72 the camera switches to mode 0 and runs its update in this same
        		// call, so this frame still yields a camera.
        		setMode(0);
        		update();
        		return;
        	}else if(frame > 36) {
    	        lookX = GameScreen3.getInstance().players[1].partX[2];
	            lookY = GameScreen3.getInstance().players[1].baseY[2];
     	        lookZ = GameScreen3.getInstance().players[1].partZ[2];
    	        targetDistance = 110592;

           	    yawGoal = -6144;
            	distanceShift = 2;
            	smoothShift = 2;
                
            }else if(frame > 1) {
                lookX = GameScreen3.getInstance().players[0].partX[2];
                lookY = GameScreen3.getInstance().players[0].baseY[2];
                lookZ = GameScreen3.getInstance().players[0].partZ[2];
                targetDistance = 110592;
	
       	        yawGoal = 6144;
	            distanceShift = 2;
       	        smoothShift = 2;
				
            }else {
            	GameScreen3.getInstance().players[0].getBounds(boundsA);
                GameScreen3.getInstance().players[1].getBounds(boundsB);
                minX = boundsA[0];
                maxX = boundsA[1];
                minY = boundsA[2];
                maxY = boundsA[3];
                minZ = boundsA[4];
                maxZ = boundsA[5];
                if(boundsB[0] < minX) minX = boundsB[0];
                if(boundsB[1] > maxX) maxX = boundsB[1];
                if(boundsB[2] < minY) minY = boundsB[2];
                if(boundsB[3] > maxY) maxY = boundsB[3];
                if(boundsB[4] < minZ) minZ = boundsB[4];
                if(boundsB[5] > maxZ) maxZ = boundsB[5];
                lookX = minX + maxX >> 1;
                lookY = (minY + maxY >> 1) + 45056;
                lookZ = minZ + maxZ >> 1;
                targetDistance = 36864;
	
	            yawGoal = 0;
           	}
        	break;
        }
	       
		
        // On a reset every history slot holds the current sample, so the averages equal the goal
        // and position, distance and yaw start there with no easing.
        if(needsInit)  {
            distance = targetDistance;
            position[0] = lookX;
            position[1] = lookY;
            position[2] = lookZ;
            for(int i = 0; i < 6; i++) {
            	distanceHistory[i] = targetDistance;
                positionHistory[i][0] = lookX;
                positionHistory[i][1] = lookY;
                positionHistory[i][2] = lookZ;
            }

            yawTarget = yawGoal;
            yaw = yawGoal;
            needsInit = false;
        }else {
            // Normal path: overwrite only the oldest slot, so the averages below are a moving mean
            // over the last six frames.
            positionHistory[historyIndex][0] = lookX;
            positionHistory[historyIndex][1] = lookY;
            positionHistory[historyIndex][2] = lookZ;
            distanceHistory[historyIndex] = targetDistance;
            yawTarget = yawGoal;
        }
       
        // minX and maxX are reused here as the x and distance sums
        minX = 0;
        maxX = 0;
        int sumY = 0;
        int sumZ = 0;
		
        for(int i = 0; i < 6; i++) {
            maxX += distanceHistory[i];
            minX += positionHistory[i][0];
            sumY += positionHistory[i][1];
            sumZ += positionHistory[i][2];
        }
		
        int avgDistance = maxX / 6;
        int avgX = minX / 6;
        int avgY = sumY / 6;
        int avgZ = sumZ / 6;
        historyIndex = (historyIndex + 1) % 6;
        // Parsed as (avg - distance) >> distanceShift; with distanceShift 3 and a gap of 800,
        // distance grows by 100.
        distance += avgDistance - distance >> distanceShift;
        position[0] += avgX - position[0] >> smoothShift;
        position[1] += avgY - position[1] >> smoothShift;
        position[2] += avgZ - position[2] >> smoothShift;
        // A shift of zero makes distance take this frame's target rather than the six-frame
        // average.
        if(distanceShift == 0) {
            distance = targetDistance;
        }
		
        if(yawSnap) {
            yaw = yawTarget;
        } else {
            // shortest signed angle difference in 16-bit angle units
            int yawDelta;
            // Example: yawTarget 1000, yaw 64536 gives (1000 - 64536) & 0xffff = 2000, which is
            // not above 32768 and so stays positive.
            if((yawDelta = yawTarget - yaw & 0xffff) > 32768) yawDelta -= 65536;
            // Moves 3/2^yawShift of the arc: with a delta of 2000 and yawShift 5, (6000 >> 5) =
            // 187 is added, and the sum is then wrapped to 16 bits.
            yawDelta = yaw + (3 * yawDelta >> yawShift);
            yaw = yawDelta & 0xffff;
        }
		
        frame++;      
    }

    /**
     * Makes the next update fill the history and jump straight to the computed goal.
     */
    public static void requestReset() {
        needsInit = true;
    }

    public static int getYaw() {
        // In mode 4 yaw is still smoothed each frame, but callers see the constantly rising spin
        // instead.
        if(mode == 4) return spin;
        return yaw;
    }

    public static int getTilt() {
        return tilt;
    }
}
