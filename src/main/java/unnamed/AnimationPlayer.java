/*
 * Animates one fighter's skeleton in three stages that share that fighter's fields. advanceFrame
 * decodes per-move key-frame tracks from AnimationLoader byte tables into 43 trackValues. It
 * replays one frame at a time and reloads when the move id changes or the frame goes backwards.
 * applyBlend copies those values into the fighter's poseValues and adds its deltas, scaled by a
 * blend weight that ramps over a 10- or 15-frame window. applyBoneTransforms then chains 16
 * matrices from poseValues and the per-character bone offsets chosen by selectPoseTable, writing
 * each bone's position back to the fighter; a table must be chosen first because activePoseTable
 * starts null.
 */
package unnamed;

public final class AnimationPlayer {

	/**
	 * Current decoded value of each track. Tracks 0 to 2 hold sign-extended 16-bit keys times 16;
	 * the rest are kept to 16 bits. Entries 16 to 18 and 23 to 25 are never decoded, so they stay
	 * 0.
	 */
	private int[] trackValues = new int[43];

	/**
	 * Amount added to a track on each frame between keys; 0 means no interpolation is running and
	 * a new step may be computed.
	 */
	private int[] trackSteps = new int[43];

	/**
	 * Number of keys already read per track, used to index that track's value section and to stop
	 * interpolating once keyCount keys are consumed.
	 */
	private int[] keyIndices = new int[43];

	/**
	 * One 12-int matrix per bone; indices 3, 7 and 11 hold the bone's position, which
	 * applyBoneTransforms copies to the fighter.
	 */
	public int[][] boneMatrices = new int[16][12];

	private Fighter target;

	/**
	 * Last frame index replayed; -1 after a reload, so the next advance starts at frame 0.
	 */
	private int lastFrame = -1;

	/**
	 * Move id (low 14 bits of moveId) whose data is currently loaded.
	 */
	private int loadedAnimId;

	/**
	 * Table bytes from AnimationLoader, with this move's data starting at dataOffset; null when
	 * nothing was loaded.
	 */
	private byte[] frameData;

	private int dataOffset;

	/**
	 * Scratch pointers into boneMatrices, static and so shared by every instance; they only mean
	 * something during one applyBoneTransforms call.
	 */
	private static int[] outBuf;

	private static int[] tempMatrix;

	/**
	 * Root translation passed for bone 0, chosen from the fighter's flags and stance.
	 */
	private static int[] rootOffset = new int[3];

	/**
	 * Holds a bone's position while its matrix takes an extra transform.
	 */
	private static int x;

	private static int y;

	private static int z;

	/**
	 * Per-frame scratch, static and shared across instances: frames until a track's next key plus
	 * one (0 if none), and whether the track reads a key this frame.
	 */
	private static byte[] keySpans = new byte[43];

	private static boolean[] keyOnFrame = new boolean[43];

	/**
	 * One of the eight per-character tables; null until selectPoseTable receives an id from 0 to
	 * 7.
	 */
	private int[][] activePoseTable;

	/**
	 * Sixteen rows of three offsets, one row per bone, passed to MatrixMath when that bone's
	 * matrix is built. Rows 3 and 6, and rows 10 and 13, differ only in the sign of their third
	 * value. The akira, kage and lau tables hold the same values.
	 */
	private static final int[][] jackeyPoseTable = new int[][] { new int[] {
			0, 0, 0
	}, new int[] {
			0, 0, 0
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			18350, 0, -15728
	}, new int[] {
			17039, 0, 0
	}, new int[] {
			13762, 0, 0
	}, new int[] {
			18350, 0, 15728
	}, new int[] {
			17039, 0, 0
	}, new int[] {
			13762, 0, 0
	}, new int[] {
			0, 0, 0
	}, new int[] {
			12451, 0, -5898
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			28835, 0, 0
	}, new int[] {
			12451, 0, 5898
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			28835, 0, 0
	}
	};

	private static final int[][] akiraPoseTable = new int[][] { new int[] {
			0, 0, 0
	}, new int[] {
			0, 0, 0
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			18350, 0, -15728
	}, new int[] {
			17039, 0, 0
	}, new int[] {
			13762, 0, 0
	}, new int[] {
			18350, 0, 15728
	}, new int[] {
			17039, 0, 0
	}, new int[] {
			13762, 0, 0
	}, new int[] {
			0, 0, 0
	}, new int[] {
			12451, 0, -5898
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			28835, 0, 0
	}, new int[] {
			12451, 0, 5898
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			28835, 0, 0
	}
	};

	/**
	 * Differs from the akira table only in rows 2, 3, 4, 6 and 7; the wolf table matches this one
	 * except in rows 4 and 7.
	 */
	private static final int[][] jefryPoseTable = new int[][] { new int[] {
			0, 0, 0
	}, new int[] {
			0, 0, 0
	}, new int[] {
			24248, 0, 0
	}, new int[] {
			19660, 0, -15728
	}, new int[] {
			18350, 0, 0
	}, new int[] {
			13762, 0, 0
	}, new int[] {
			19660, 0, 15728
	}, new int[] {
			18350, 0, 0
	}, new int[] {
			13762, 0, 0
	}, new int[] {
			0, 0, 0
	}, new int[] {
			12451, 0, -5898
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			28835, 0, 0
	}, new int[] {
			12451, 0, 5898
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			28835, 0, 0
	}
	};

	private static final int[][] kagePoseTable = new int[][] { new int[] {
			0, 0, 0
	}, new int[] {
			0, 0, 0
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			18350, 0, -15728
	}, new int[] {
			17039, 0, 0
	}, new int[] {
			13762, 0, 0
	}, new int[] {
			18350, 0, 15728
	}, new int[] {
			17039, 0, 0
	}, new int[] {
			13762, 0, 0
	}, new int[] {
			0, 0, 0
	}, new int[] {
			12451, 0, -5898
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			28835, 0, 0
	}, new int[] {
			12451, 0, 5898
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			28835, 0, 0
	}
	};

	private static final int[][] lauPoseTable = new int[][] { new int[] {
			0, 0, 0
	}, new int[] {
			0, 0, 0
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			18350, 0, -15728
	}, new int[] {
			17039, 0, 0
	}, new int[] {
			13762, 0, 0
	}, new int[] {
			18350, 0, 15728
	}, new int[] {
			17039, 0, 0
	}, new int[] {
			13762, 0, 0
	}, new int[] {
			0, 0, 0
	}, new int[] {
			12451, 0, -5898
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			28835, 0, 0
	}, new int[] {
			12451, 0, 5898
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			28835, 0, 0
	}
	};

	/**
	 * Shared with the sara table: rows 2 to 8 carry other offsets, including a nonzero second
	 * value in rows 3 and 6, while rows 9 to 15 match every other table.
	 */
	private static final int[][] paiPoseTable = new int[][] { new int[] {
			0, 0, 0
	}, new int[] {
			0, 0, 0
	}, new int[] {
			20643, 0, 0
	}, new int[] {
			16449, 1179, -11272
	}, new int[] {
			16449, 0, 0
	}, new int[] {
			14155, 0, 0
	}, new int[] {
			16449, 1179, 11272
	}, new int[] {
			16449, 0, 0
	}, new int[] {
			14155, 0, 0
	}, new int[] {
			0, 0, 0
	}, new int[] {
			12451, 0, -5898
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			28835, 0, 0
	}, new int[] {
			12451, 0, 5898
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			28835, 0, 0
	}
	};

	private static final int[][] saraPoseTable = new int[][] { new int[] {
			0, 0, 0
	}, new int[] {
			0, 0, 0
	}, new int[] {
			20643, 0, 0
	}, new int[] {
			16449, 1179, -11272
	}, new int[] {
			16449, 0, 0
	}, new int[] {
			14155, 0, 0
	}, new int[] {
			16449, 1179, 11272
	}, new int[] {
			16449, 0, 0
	}, new int[] {
			14155, 0, 0
	}, new int[] {
			0, 0, 0
	}, new int[] {
			12451, 0, -5898
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			28835, 0, 0
	}, new int[] {
			12451, 0, 5898
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			28835, 0, 0
	}
	};

	private static final int[][] wolfPoseTable = new int[][] { new int[] {
			0, 0, 0
	}, new int[] {
			0, 0, 0
	}, new int[] {
			24248, 0, 0
	}, new int[] {
			19660, 0, -15728
	}, new int[] {
			17694, 0, 0
	}, new int[] {
			13762, 0, 0
	}, new int[] {
			19660, 0, 15728
	}, new int[] {
			17694, 0, 0
	}, new int[] {
			13762, 0, 0
	}, new int[] {
			0, 0, 0
	}, new int[] {
			12451, 0, -5898
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			28835, 0, 0
	}, new int[] {
			12451, 0, 5898
	}, new int[] {
			25559, 0, 0
	}, new int[] {
			28835, 0, 0
	}
	};

	/**
	 * Keeps the fighter whose frame, move and pose fields all three stages read and write.
	 */
	public AnimationPlayer(Fighter target) {
		this.target = target;
	}

	/**
	 * Builds the bone matrices as a tree. Bones 1 and 9 hang off bone 0, and bones 2, 3 and 6 hang
	 * off bone 1. The chains then run 3-4-5, 6-7-8, 9-10-11-12 and 9-13-14-15. Each bone takes up
	 * to three poseValues, counting from index 3. Values 16 to 18 and 23 to 25 are skipped,
	 * matching the tracks advanceFrame never decodes. Always returns true.
	 */
	public final boolean applyBoneTransforms(int[] input) {
		// A null input makes bone 0 relative to the identity matrix.
		if (input == null)
			input = MatrixMath.identity;
		// With flag 0x20000000 clear the full root position is used; with it set, stance 1 keeps
		// only X and Z, and any other stance puts the root at the origin.
		if ((target.flags & 0x20000000) == 0) {
			rootOffset[0] = target.rootX;
			rootOffset[1] = target.rootY;
			rootOffset[2] = target.rootZ;
		} else if (target.stance == 1) {
			rootOffset[0] = target.rootX;
			rootOffset[1] = 0;
			rootOffset[2] = target.rootZ;
		} else {
			rootOffset[0] = 0;
			rootOffset[1] = 0;
			rootOffset[2] = 0;
		}

		// Saves the previous root bone position before this call overwrites it.
		target.prevRootBoneX = target.partX[0];
		target.prevRootBoneY = target.baseY[0];
		target.prevRootBoneZ = target.partZ[0];

		outBuf = boneMatrices[0];
		/*
		 * Root bone: built from the input matrix, three pose values and the
		 * root offset.
		 */
		MatrixMath.transformMatrix(input,
				outBuf,
				target.poseValues[0x3],
				target.poseValues[0x4],
				target.poseValues[0x5],
				rootOffset);
		target.partX[0] = outBuf[0x3]; // bone X is the matrix offset X
		target.baseY[0] = outBuf[0x7];
		target.partZ[0] = outBuf[0xb];

		tempMatrix = boneMatrices[0x1];
		// Bone 1 builds on bone 0 through outBuf, which still points at boneMatrices[0].
		MatrixMath.composeMatrix(outBuf,
				tempMatrix,
				target.poseValues[0x6],
				target.poseValues[0x7],
				target.poseValues[0x8],
				activePoseTable[0x1]);
		target.partX[0x1] = tempMatrix[0x3];
		target.baseY[0x1] = tempMatrix[0x7];
		target.partZ[0x1] = tempMatrix[0xb];

		outBuf = boneMatrices[0x2];
		MatrixMath.composeMatrix(tempMatrix, outBuf, target.poseValues[0x9],
				target.poseValues[0xa], target.poseValues[0xb],
				activePoseTable[0x2]);
		target.partX[0x2] = outBuf[0x3];
		target.baseY[0x2] = outBuf[0x7];
		target.partZ[0x2] = outBuf[0xb];

		outBuf = boneMatrices[0x3];
		// tempMatrix still holds bone 1 here, so bone 3 is a sibling of bone 2, not its child.
		MatrixMath.composeMatrix(tempMatrix, outBuf, target.poseValues[0xc],
				target.poseValues[0xd], target.poseValues[0xe],
				activePoseTable[0x3]);
		target.partX[0x3] = outBuf[0x3];
		target.baseY[0x3] = outBuf[0x7];
		target.partZ[0x3] = outBuf[0xb];

		tempMatrix = boneMatrices[0x4];
		// outBuf now holds bone 3, so bone 4 continues that chain with a single pose value.
		MatrixMath.transformMatrix(outBuf, tempMatrix, target.poseValues[0xf],
				activePoseTable[0x4]);
		target.partX[0x4] = tempMatrix[0x3];
		target.baseY[0x4] = tempMatrix[0x7];
		target.partZ[0x4] = tempMatrix[0xb];

		outBuf = boneMatrices[0x5];
		// Bone 5 takes no pose value and only applies its table offset to bone 4.
		MatrixMath.transformMatrix(tempMatrix, outBuf, activePoseTable[0x5]);
		target.partX[0x5] = outBuf[0x3];
		target.baseY[0x5] = outBuf[0x7];
		target.partZ[0x5] = outBuf[0xb];

		tempMatrix = boneMatrices[0x6];
		// Bone 6 branches from bone 1 again and reads it from the array, because both scratch
		// pointers have moved on.
		MatrixMath.composeMatrix(boneMatrices[0x1], tempMatrix,
				target.poseValues[0x13], target.poseValues[0x14],
						target.poseValues[0x15], activePoseTable[0x6]);
		target.partX[0x6] = tempMatrix[0x3];
		target.baseY[0x6] = tempMatrix[0x7];
		target.partZ[0x6] = tempMatrix[0xb];

		outBuf = boneMatrices[0x7];
		MatrixMath.transformMatrix(tempMatrix, outBuf, target.poseValues[0x16],
				activePoseTable[0x7]);
		target.partX[0x7] = outBuf[0x3];
		target.baseY[0x7] = outBuf[0x7];
		target.partZ[0x7] = outBuf[0xb];

		tempMatrix = boneMatrices[0x8];
		MatrixMath.transformMatrix(outBuf, tempMatrix, activePoseTable[0x8]);
		target.partX[0x8] = tempMatrix[0x3];
		target.baseY[0x8] = tempMatrix[0x7];
		target.partZ[0x8] = tempMatrix[0xb];

		outBuf = boneMatrices[0x9];
		// Bone 9 starts the second branch from bone 0.
		MatrixMath.composeMatrix(boneMatrices[0x0], outBuf,
				target.poseValues[0x1a], target.poseValues[0x1b],
						target.poseValues[0x1c], activePoseTable[0x9]);
		target.partX[0x9] = outBuf[0x3];
		target.baseY[0x9] = outBuf[0x7];
		target.partZ[0x9] = outBuf[0xb];

		tempMatrix = boneMatrices[0xa];
		MatrixMath.composeMatrix(outBuf, tempMatrix, target.poseValues[0x1d],
				target.poseValues[0x1e], target.poseValues[0x1f],
				activePoseTable[0xa]);
		target.partX[0xa] = tempMatrix[0x3];
		target.baseY[0xa] = tempMatrix[0x7];
		target.partZ[0xa] = tempMatrix[0xb];

		outBuf = boneMatrices[0xb];
		MatrixMath.transformMatrix(tempMatrix, outBuf, target.poseValues[0x20],
				activePoseTable[0xb]);
		target.partX[0xb] = outBuf[0x3];
		target.baseY[0xb] = outBuf[0x7];
		target.partZ[0xb] = outBuf[0xb];

		tempMatrix = boneMatrices[0xc];
		MatrixMath.transformMatrix(outBuf, tempMatrix, activePoseTable[0xc]);
		// Apply the extra transform but keep this bone's offset.
		x = tempMatrix[0x3];
		y = tempMatrix[0x7];
		z = tempMatrix[0xb];
		// Pose values 33 to 35 feed this call, with ankleOffset passed as the second matrix.
		MatrixMath.transformMatrix(tempMatrix, target.ankleOffset,
				target.poseValues[0x21], target.poseValues[0x22],
				target.poseValues[0x23]);
		tempMatrix[0x3] = x;
		tempMatrix[0x7] = y;
		tempMatrix[0xb] = z;
		target.partX[0xc] = x;
		target.baseY[0xc] = y;
		target.partZ[0xc] = z;

		outBuf = boneMatrices[0xd];
		// Bone 13 branches from bone 9 as a sibling of bone 10.
		MatrixMath.composeMatrix(boneMatrices[0x9], outBuf,
				target.poseValues[0x24], target.poseValues[0x25],
						target.poseValues[0x26], activePoseTable[0xd]);
		target.partX[0xd] = outBuf[0x3];
		target.baseY[0xd] = outBuf[0x7];
		target.partZ[0xd] = outBuf[0xb];

		tempMatrix = boneMatrices[0xe];
		MatrixMath.transformMatrix(outBuf, tempMatrix, target.poseValues[0x27],
				activePoseTable[0xe]);
		target.partX[0xe] = tempMatrix[0x3];
		target.baseY[0xe] = tempMatrix[0x7];
		target.partZ[0xe] = tempMatrix[0xb];

		outBuf = boneMatrices[0xf];
		MatrixMath.transformMatrix(tempMatrix, outBuf, activePoseTable[0xf]);
		// Apply the extra transform but keep this bone's offset.
		x = outBuf[0x3];
		y = outBuf[0x7];
		z = outBuf[0xb];
		// Same treatment as bone 12 but with pose values 40 to 42; these channels, together with
		// 33 and 35, are the ones applyBlend negates under flag 0x100.
		MatrixMath.transformMatrix(outBuf, target.ankleOffset,
				target.poseValues[0x28], target.poseValues[0x29],
				target.poseValues[0x2a]);
		outBuf[0x3] = x;
		outBuf[0x7] = y;
		outBuf[0xb] = z;
		target.partX[0xf] = x;
		target.baseY[0xf] = y;
		target.partZ[0xf] = z;

		return true;
	}

	/**
	 * Picks the bone offset table for a character id; ids outside 0 to 7 leave the current table
	 * in place, which may still be null.
	 */
	public final void selectPoseTable(int characterId) {
		switch (characterId) {
			case 0:
				activePoseTable = akiraPoseTable;
				break;

			case 1:
				activePoseTable = kagePoseTable;
				break;

			case 4:
				activePoseTable = jackeyPoseTable;
				break;

			case 2:
				activePoseTable = jefryPoseTable;
				break;

			case 3:
				activePoseTable = wolfPoseTable;
				break;

			case 5:
				activePoseTable = saraPoseTable;
				break;

			case 6:
				activePoseTable = lauPoseTable;
				break;

			case 7:
				activePoseTable = paiPoseTable;
				break;
		}
	}

	/**
	 * Replays the track data one frame at a time from lastFrame up to frame - 1.
	 * Interpolated values come from adding deltas each step, so frames cannot be skipped.
	 */
	public final boolean advanceFrame() {
		/* Load animation. */
		int frameIndex = target.frame - 1;
		// Reloads on a new move id, or when the target frame is behind the last replayed one,
		// since values can only be rebuilt forward from frame 0. Reloading clears all key
		// positions, steps and values.
		if ((target.moveId & 0x3fff) != loadedAnimId
				|| frameIndex < lastFrame) {
			int animId = target.moveId & 0x3fff;
			loadedAnimId = animId;
			frameData = AnimationLoader.getInstance().getTableData(
					AnimationLoader.getInstance().getTableGroup(animId));
			dataOffset = AnimationLoader.getInstance()
					.getTableOffset(animId);
			lastFrame = -1;
			for (int track = 0; track < 43; track++) {
				keyIndices[track] = 0;
				trackSteps[track] = 0;
				trackValues[track] = 0;
				keySpans[track] = 0;
			}

			// On a reload with no data the values stay at the zeros just written, because the
			// return below skips decoding.
			if (frameData == null) {
				System.out.println((new StringBuffer())
						.append("No loaded animation: ").append(animId)
						.toString());
			}
		}

		// An id of 0 or missing data leaves trackValues unchanged.
		if ((frameData == null) || ((target.moveId & 0x3fff) == 0)) {
			return true;
		}
		/* Process each frame. */
		while (lastFrame < frameIndex) {
			// Each pass replays one frame. The frame's bit is bit lastFrame & 7 of byte lastFrame
			// >> 3 in every bitmask; for example, frame 10 is bit 2 of byte 1.
			lastFrame++;
			int maskByte = lastFrame >> 3;
			int maskBit = lastFrame & 7;
			// Bytes per track bitmask, rounded up. For example, windowEnd 20 gives (19 >> 3) + 1
			// = 3.
			int maskBytes = (target.windowEnd - 1 >> 3) + 1;
			// One header byte per track precedes the key-frame bitmasks.
			int offset = 37;
			int headerIndex = 0;
			// The six skipped tracks have no header byte, no bitmask and no values, which is why
			// 43 tracks need only 37 header bytes.
			for (int track = 0; track < 43; track++) {
				if ((track == 16) || (track == 17) || (track == 18) || (track == 23)
						|| (track == 24) || (track == 25)) {
					continue;
				}
				int keyCount = frameData[dataOffset + headerIndex];
				keySpans[track] = 0;
				// A header of 0 also makes the value section windowEnd keys long in the second
				// loop, so a key is read on every frame.
				if (keyCount == 0) {
					/* Empty track. */
					keyOnFrame[track] = true;
					headerIndex++;
					continue;
				}
				// A one-key track owns no bitmask, so offset does not advance for it.
				if (keyCount == 0x1) {
					/* Constant track: read once, then hold. */
					if (keyIndices[track] == 0) {
						keyOnFrame[track] = true;
					} else {
						keyOnFrame[track] = false;
						trackSteps[track] = 0;
					}
				} else {
					int bits;

					/* Animated track. */
					bits = (frameData[dataOffset + offset + maskByte] & 0xff);
					// A set bit means this frame reads the track's next key.
					keyOnFrame[track] = ((bits >> maskBit) & 0x1) != 0;
					// After keyCount keys have been read the track has no more keys, so it stops moving.
					if (keyOnFrame[track]
							|| keyIndices[track] >= keyCount) {
						// A key frame resets the step, so interpolation toward the following key
						// is recomputed on the next frame.
						trackSteps[track] = 0;
					} else if (trackSteps[track] == 0) {
						// Scans forward to the next frame whose bit is set. keySpans gets that
						// distance plus one, or stays 0 if no later key exists.
						for (int next = lastFrame + 1; next < target.windowEnd; next++) {
							int nextByte = next >> 3;
							int nextBit = next & 0x7;
							bits = (frameData[dataOffset + offset + nextByte] & 0xff);
							if (((bits >> nextBit) & 0x1) != 0) {
								// For example, at frame 4 with the next set bit at frame 7, the
								// span is 4.
								keySpans[track] = ((byte) ((next - lastFrame) + 1));
								break;
							}
						}

					}
					// Only animated tracks own a bitmask, each maskBytes long.
					offset += maskBytes;
				}
				headerIndex++;
			}

			int countIndex = 0;
			// Only now are the bitmasks skipped: offset starts at the first track's values and
			// advances track by track, in the same order as the header.
			for (int track = 0; track < 43; track++) {
				if ((track == 16) || (track == 17) || (track == 18) || (track == 23) || (track == 24) || (track == 25)) {
					continue;
				}
				if (keyOnFrame[track]) {
					if (track < 3) {
						trackValues[track] = frameData[dataOffset + offset + (keyIndices[track] << 1)] & 0xff;
						trackValues[track] = (trackValues[track] << 8
								| frameData[dataOffset + offset
										+ (keyIndices[track] << 1) + 1] & 0xff);
						// Two bytes are read high first; shifting left 16 and then arithmetically
						// right 12 sign-extends the value and multiplies it by 16, so bytes 0xFF
						// 0xF0 give -256.
						trackValues[track] = trackValues[track] << 16;
						trackValues[track] >>= 12;
					} else {
						// Other tracks store one byte as the high byte of a 16-bit value, so 0x40
						// becomes 0x4000.
						trackValues[track] = frameData[dataOffset + offset + keyIndices[track]] & 0xff;
						trackValues[track] <<= 8;
					}
					keyIndices[track]++;
				} else if (trackSteps[track] == 0) {
					if (keySpans[track] != 0) {
						if (track < 3) {
							int key = (frameData[dataOffset + offset + (keyIndices[track] << 1)] & 0xff) << 8;
							key |= (frameData[dataOffset + offset + (keyIndices[track] << 1)
									+ 1] & 0xff);
							key = key << 16;
							key >>= 12;
							int difference = key - trackValues[track];
							// Dividing by the span stops short of the key. For example, value
							// 0x1000 moving toward key 0x2000 over span 4 adds 0x400 on frames 4,
							// 5 and 6, reaching 0x1C00. Frame 7 then loads 0x2000 exactly.
							trackSteps[track] = difference / keySpans[track];
						} else {
							int key = (frameData[dataOffset + offset + keyIndices[track]] & 0xff) << 8;
							int difference = key - trackValues[track];
							// The difference is wrapped into about ±32768 so the value moves the
							// shorter way round the 16-bit cycle: from 0xF000 to key 0x1000, the
							// raw -57344 becomes +8192. Tracks 0 to 2 are not wrapped.
							if (difference > 32768) {
								difference -= 65536;
							} else if (difference < -32768) {
								difference += 65536;
							}
							trackSteps[track] = difference / keySpans[track];
						}
						// The first step is applied on the same frame it is computed.
						trackValues[track] += trackSteps[track];
					}
				} else {
					trackValues[track] += trackSteps[track];
				}
				// The header byte is the track's key count, and 0 means windowEnd. Tracks 0 to 2
				// use two bytes per key.
				int keyCount = frameData[dataOffset + countIndex];
				if (keyCount == 0) {
					keyCount = target.windowEnd;
				}
				if (track < 3) {
					offset += keyCount << 1;
				} else {
					offset += keyCount;
					// Masking after every update keeps wrapped values in 0 to 65535, while tracks
					// 0 to 2 stay signed.
					trackValues[track] &= 0xffff;
				}
				countIndex++;
			}
		}

		return true;
	}

	/**
	 * Copies the decoded track values into poseValues, then moves blendWeight (65536 is full) one
	 * frame along its ramp. It then adds the fighter's deltas scaled by that weight. Whether
	 * deltas are added depends on the state bits and on which set, blendCurrent or blendTarget, is
	 * in effect; sets 1 and 3 add nothing.
	 */
	public final void applyBlend() {
		System.arraycopy(trackValues, 0, target.poseValues, 0, target.poseValues.length);
		int blendAmount = 0;
		int window;
		if ((target.moveFlags & 0x8000) != 0) {
			// Per-frame step for a linear ramp across the window: 65536 / 15 = 4369, or 65536 / 10
			// = 6553.
			blendAmount = 65536 / 15;
			window = 15;
		} else {
			blendAmount = 65536 / 10;
			window = 10;
		}

		int blendEnd;
		// blendEnd is the frame where the blend window ends, capped at windowEnd.
		if ((target.moveFlags & 0x80000) != 0) {
			blendEnd = target.frameStart;
			blendEnd += window;
			// For example, frameStart 40 with window 10 and windowEnd 45 gives blendEnd 45.
			if (blendEnd >= target.windowEnd) {
				blendEnd = target.windowEnd;
			}
		} else {
			blendEnd = target.windowEnd;
		}
		// fadeInStart is where the fade-in toward blendTarget starts. It is negative when the animation is
		// shorter than the window.
		int fadeInStart = blendEnd;
		fadeInStart -= window;
		byte blendSet = 0;
		// With both state bits and a nonzero blendLength, the weight fades out before blendLength
		// and in after it, and is zeroed on blendLength itself.
		if (((target.stateFlags & 0x1) != 0)
				&& ((target.stateFlags & 0x2) != 0) && (target.blendLength != 0)) {
			if (target.frame == target.blendLength) {
				target.blendWeight = 0;
				return;
			}
			// A target set of 7 keeps fading the current set even past blendLength.
			if ((target.frame < target.blendLength) || (target.blendTarget == 7)) {
				blendSet = target.blendCurrent;
				if (target.blendLength < window) {
					// A blendLength shorter than the window decays the weight by a fraction
					// instead: weight 65536 at frame 3 loses a quarter, 16384.
					target.blendWeight -= target.blendWeight / (target.frame + 1);
				} else if (target.frame > window) {
					target.blendWeight = 0;
					return;
				} else {
					target.blendWeight -= blendAmount;
				}
			} else {
				blendSet = target.blendTarget;
				if (target.blendLength > fadeInStart) {
					// This splits the missing weight over the frames left before blendEnd, so it
					// reaches 65536 at blendEnd, where the divisor is 1.
					target.blendWeight += (65536 - target.blendWeight) / (blendEnd - target.frame + 1);
				} else if (target.frame > fadeInStart) {
					target.blendWeight += blendAmount;
				} else {
					target.blendWeight = 0;
					return;
				}
			}
		} else if ((((target.blendCurrent != 7) && (target.blendTarget != 7)) && (target.frame >= (blendEnd >> 1)))
				|| (target.blendCurrent == 7)
				&& (target.blendTarget != 7)) {
			// Without both state bits, the target set fades in from half of blendEnd onward, or at
			// once when the current set is 7 and the target is not.
			blendSet = target.blendTarget;
			// A short animation splits the remaining weight over the remaining frames. For
			// example, weight 0 with blendEnd 8 at frame 3 adds 65536/6 = 10922.
			if (fadeInStart < 0) {
				target.blendWeight += (65536 - target.blendWeight) / (blendEnd - target.frame + 1);
			} else if (((target.stateFlags & 0x1) == 0)
					|| (target.frame > fadeInStart)) {
				target.blendWeight += blendAmount;
			}
		} else {
			// Otherwise the current set fades out: evenly over the frames left when fadeInStart is
			// negative, or else by blendAmount only before frame window.
			blendSet = target.blendCurrent;
			if (fadeInStart < 0) {
				target.blendWeight -= target.blendWeight / (blendEnd - target.frame + 1);
			} else if (target.frame < window) {
				target.blendWeight -= blendAmount;
			}
		}
		// The clamp keeps the weight in 0 to 65536 after the fixed and proportional steps.
		if (target.blendWeight < 0) {
			target.blendWeight = 0;
		}
		if (target.blendWeight > 65536) {
			target.blendWeight = 65536;
		}
		// State bit 1 without bit 0 still moves the weight, but leaves poseValues as the raw track
		// values.
		if (((target.stateFlags & 0x2) != 0)
				&& ((target.stateFlags & 0x1) == 0)) {

			return;
		}
		// Without state bit 0 the factor is weight minus 65536, so full weight gives factor 0.
		int factor = target.blendWeight;
		if ((target.stateFlags & 0x1) == 0) {
			factor -= 65536;
		}
		if ((blendSet == 1) || (blendSet == 3)) {

			return;
		}
		int deltas[] = target.deltas;
		// Flag 0x100 negates channels 33, 35, 40 and 42 in the fighter's own array for this call
		// and negates them back at the end, so the stored deltas end up as they started.
		if ((target.flags & 0x100) != 0) {
			deltas[33] = -deltas[33];
			deltas[35] = -deltas[35];
			deltas[40] = -deltas[40];
			deltas[42] = -deltas[42];
		}
		// Channels 0 to 2 are added as scaled; the others are scaled with 16 extra bits and
		// brought back down below.
		target.poseValues[0] += ActorAnimator.mulFixed(factor, deltas[0]);
		target.poseValues[1] += ActorAnimator.mulFixed(factor, deltas[1]);
		target.poseValues[2] += ActorAnimator.mulFixed(factor, deltas[2]);
		for (int channel = 0; channel < 40; channel++) {
			int scaled = ActorAnimator.mulFixed(factor, deltas[channel + 3] << 16);
			// Adding 65536 when bit 15 is set raises the shifted result by one, so the shift
			// rounds instead of truncating.
			if ((scaled & 0x8000) != 0) {
				scaled += 65536;
			}
			target.poseValues[channel + 3] += scaled >> 16;
		}

		if ((target.flags & 0x100) != 0) {
			deltas[33] = -deltas[33];
			deltas[35] = -deltas[35];
			deltas[40] = -deltas[40];
			deltas[42] = -deltas[42];
		}
	}
}
