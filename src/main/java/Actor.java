/*
 * Runs every object of a match-three battle screen from one pooled class. A free slot is claimed
 * through init or create, update runs the behaviour for the actor's type each tick, and paint
 * draws the current frame and then advances the animation. Positions are 8.8 fixed point, and the
 * static board maps an 8-row by 7-column grid, with row 0 at the bottom, to slots in
 * GameCanvas.actors. Type 0 gems move through stages (idle, swapping, falling, landing, clearing),
 * type 1 is the cursor that swaps neighbours, and type 15 refills the top row, swaps back moves
 * that matched nothing and rebuilds a board with no move left. Types 4, 7 and 8 mirror tool state
 * held in GameCanvas, types 10 to 14 play out combat through heroAction and monsterAction, and
 * checkMatches feeds scores, combos and tool charges.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Each instance is one slot of the GameCanvas actor pool. The static fields hold the board, cursor
 * and match state shared by all instances, so only one board exists at a time.
 */
public final class Actor {

	/**
	 * Reset to 50 in the constructor and in reset, then incremented once per update.
	 */
	private int idleTimer;

	/**
	 * Pool slot of this actor, or -1 while free; init refuses an actor whose slot is already 0 or
	 * more, and update does nothing while it is -1.
	 */
	int slot;

	int entryIndex;

	private int counter;

	/**
	 * Animation tables for this actorType, taken from GameCanvas.animTable; setAnimation reads
	 * motions, sequences and frame counts from it.
	 */
	private TileMap animData;

	/**
	 * For gems the id is kind * 32 plus an offset, so each kind owns 32 ids (offsets 15 to 31 are
	 * the special set); for type 2 items it is variant * 12 plus an offset.
	 */
	int animId;

	private short[] frameData;

	private boolean upsideDown;

	/**
	 * When set, setAnimation negates the horizontal velocity and acceleration of the loaded
	 * motion, so the same motion runs leftwards.
	 */
	boolean mirrored;

	/**
	 * Gem state read through isStage: 0 idle, 1 sliding in a swap, 2 starting a fall, 3 falling, 4
	 * landing, 5 clearing. A bonus item uses 2000 while its appear animation plays.
	 */
	int stage;

	/**
	 * 8.8 fixed point: paint draws at posX >> 8, so 5888 is one 23-pixel column and 5632 one
	 * 22-pixel row.
	 */
	int posX;

	int posY;

	/**
	 * Velocity and acceleration are loaded from the animation's motion in setAnimation and
	 * integrated once per tick for types 0 and 2.
	 */
	private int velX;

	private int velY;

	private int accelX;

	private int accelY;

	/**
	 * Depth set by state: 10 for resting gems, 11 for the leading gem of a swap, 15 for lifted or
	 * clearing gems, and 18 to 25 for items, cursor and effects.
	 */
	int depth;

	/**
	 * Selects the branch in update and onCreate and the index into GameCanvas.animTable; init sets
	 * -1 when there is no script entry.
	 */
	private int actorType;

	int sequenceIndex;

	private int hold;

	/**
	 * Ticks spent on the current frame; advanceFrame moves on once it reaches frameLength.
	 */
	private int frameTimer;

	private int frameLength;

	/**
	 * Frame number that paint draws; it keeps the last loaded value after the sequence ends.
	 */
	private int frameValue;

	/**
	 * Position in the current sequence; advanceFrame sets -1 when it runs past the last frame.
	 */
	private int frameIndex;

	/**
	 * Set when the sequence has played through; update branches use it to chain animations, and it
	 * stays set until the next switchAnimation or setAnimation.
	 */
	private boolean frameDone;

	private int pending;

	int tag;

	/**
	 * Current key of the path in scriptData; followPath moves it back and forth so that
	 * GameCanvas.tick lies between this key and the next.
	 */
	int keyIndex = 0;

	/**
	 * Shared by all actors: once one path reaches a key that names a game state, followPath
	 * returns at once for every actor.
	 */
	private static boolean locked = false;

	static short[] tempShorts = new short[4];

	/**
	 * Ticks since the last setAnimation; the board controller uses it to wait 10 ticks between
	 * starting a rebuild and replacing the pieces.
	 */
	private int actionTicks;

	/**
	 * Tool index 0 to 3 that a gem leaves behind when cleared, or -1 for none; on a type 2 item it
	 * picks the 12-animation group and the effect on pickup.
	 */
	private int variant;

	/**
	 * Working values of assignBonus: a random levelParams index and the entry found there.
	 */
	private int candidate;

	private int candidateIndex;

	private static Actor bonusEffect;

	private static Actor markerEffect;

	/**
	 * Count of special gems cleared on screen 10, capped at levelParams entry 1 of the current
	 * level.
	 */
	static int specialsCleared;

	TileMap spareAnim;

	/**
	 * Bit 0 marks a gem spawned directly into its cell, so stage 2 does not call moveDown for it
	 * once more.
	 */
	private int flags;

	/**
	 * Swap direction: -2 moves right (posX grows), 2 left, -1 down the screen (posY grows) and 1
	 * up; the reverse of a move is its negation.
	 */
	private int moveDir;

	/**
	 * Fixed-point coordinate where the swap slide stops, on the axis chosen by moveDir.
	 */
	private int targetPos;

	/**
	 * Board cell of this piece; row 0 is the bottom row at y 201 and each row above is 22 pixels
	 * higher.
	 */
	private int row;

	private int col;

	/**
	 * Special gems use the animation set from offset 15 upward, count toward specialsOnBoard and
	 * add to specialsCleared when matched.
	 */
	boolean special;

	/**
	 * Fixed-point posY at which a falling gem rests in its current row; updateGroundY keeps it in
	 * step with row.
	 */
	private int groundY;

	/**
	 * Gem colour index; -1 marks a non-gem such as an item, and the cursor logic treats a cell
	 * whose actor has kind -1 as an item.
	 */
	public int kind;

	/**
	 * Cell under the cursor, recomputed from the cursor's position at the start of each cursor
	 * update.
	 */
	static int cursorRow;

	static int cursorCol;

	/**
	 * True after the first select press on a gem until a move or a second press ends the
	 * selection.
	 */
	static boolean selecting;

	private boolean swapped;

	/**
	 * board[row][col] holds an actor slot, -1 for an empty cell and -2 for a cell without an
	 * actor; both values are skipped before indexing GameCanvas.actors.
	 */
	static short[][] board;

	static boolean boardReady = false;

	static Actor cursorActor;

	/**
	 * First animation id of each kind, kind * 32, used as the idle animation of a new gem.
	 */
	private static int[] kindBase = { 0, 32, 64, 96, 128, 160 };

	private static int comboCount;

	/**
	 * Set when no move is left; the cursor ignores input and the controller replaces the whole
	 * board after its clear animations.
	 */
	static boolean rebuildingBoard;

	/**
	 * Slot pairs (int[2]) of player swaps still waiting to be kept or swapped back by the
	 * controller.
	 */
	private static Vector linkedPairs;

	private static int specialsOnBoard;

	/**
	 * Counts controller ticks; once it reaches 36 the next empty top-row cell gets a special gem
	 * and the count restarts.
	 */
	private static int spawnTimer;

	static boolean scored;

	static int removedCount;

	static boolean started;

	static boolean trainingMode;

	static boolean allHaveTime;

	int timer;

	static int maxCombo;

	// Script tables; never assigned here.
	private static int[] entryOffsets;

	/**
	 * Holds both the script entries located through entryOffsets and the 8-byte path keys read by
	 * followPath (tick, animation, state, x, y and flags).
	 */
	private static byte[] scriptData;

	/**
	 * A slot of -1 marks the actor as free, which init requires.
	 */
	public Actor() {
		this.idleTimer = 50;
		this.slot = -1;
	}

	/**
	 * Returns false without change if the actor is already in use. With an entry, the record after
	 * a 2-byte skip is read in order: type, animation, 4 flag bytes, depth, a byte halved into the
	 * frame count, x and y as 16-bit values moved into 8.8, 8 skipped bytes and then one short per
	 * frame.
	 */
	final boolean init(int newSlot, int entry) {
		if (this.slot >= 0) {
			return false;
		}
		this.entryIndex = entry;// Index of entry on scriptData array allocated
								// to this actor. -1 if no entry is
								// allocated
		reset();
		if (entry >= 0) {
			int offset = entryOffsets[entry];
			offset += 2;
			this.actorType = (scriptData[offset++]);
			this.animId = (scriptData[offset++]);
			int flagBits = GameCanvas.readBigEndian(scriptData, offset, 4);
			offset += 4;
			this.mirrored = (flagBits & 0x1) != 0;
			this.upsideDown = (flagBits & 0x2) != 0;
			this.depth = (scriptData[offset++]);
			// The stored byte is twice the count of shorts, so 6 gives 3 frame values.
			int frameCount = (scriptData[offset++]) >> 1;
			this.frameData = new short[frameCount];
			// Script coordinates are whole pixels; shifting by 8 turns 40 into 10240.
			this.posX = GameCanvas.readBigEndian(scriptData, offset, 2) << 8;
			offset += 2;
			this.posY = GameCanvas.readBigEndian(scriptData, offset, 2) << 8;
			offset += 2;
			offset += 8;
			if (frameCount > 0) {
				for (int n = 0; n < frameCount; n++) {
					this.frameData[n] = (short) (GameCanvas.readBigEndian(scriptData,
							offset, 2));
					offset += 2;
				}
			}
			// animData must be set before setAnimation, which reads motion and sequence data from
			// it.
			this.animData = GameCanvas.animTable[this.actorType];
			setAnimation(this.animId, true);
		} else
			this.actorType = -1;
		// The slot is stored last so that a failed read leaves the actor still free.
		this.slot = newSlot;
		return true;
	}

	/**
	 * Returns false when the actor was already free, true when it has just been freed.
	 */
	final boolean release() {
		this.mirrored = false;
		this.upsideDown = false;
		if (this.animData != null) {
			this.animData = null;
		}
		if (this.slot < 0) {
			return false;
		}
		this.slot = -1;
		return true;
	}

	/**
	 * Position arguments are already fixed point. onCreate runs after the first animation is set,
	 * so its type positions overwrite x and y, and for type 15 it builds the whole board.
	 */
	static Actor create(int actorKind, int anim, int x, int y, boolean flag) {
		Actor actor = GameCanvas.activateActor(-1, true);
		actor.posX = x;
		actor.posY = y;
		actor.actorType = actorKind;
		actor.animData = GameCanvas.animTable[actorKind];
		actor.mirrored = false;
		actor.depth = 10;
		if (anim != -1)
			actor.setAnimation(anim, true);
		actor.onCreate();
		return actor;
	}

	/**
	 * Clears motion, timers and kind so a reused slot keeps nothing from its last owner; always
	 * returns true.
	 */
	final boolean reset() {
		this.velX = 0;
		this.velY = 0;
		this.accelX = 0;
		this.accelY = 0;
		this.depth = -1;
		this.pending = 0;
		this.counter = 0;
		this.sequenceIndex = 0;
		this.hold = 0;
		this.idleTimer = 50;
		this.kind = -1;
		this.frameData = null;
		this.animData = null;
		return true;
	}

	/**
	 * Restarts a sequence but keeps the current velocity and acceleration, unlike setAnimation.
	 */
	private void switchAnimation(int anim) {
		this.frameDone = false;
		this.animId = anim;
		this.frameIndex = 0;
		this.frameTimer = 0;
		loadFrame();
	}

	/**
	 * Unless force is set, an id equal to the current one is ignored, so looping calls do not
	 * restart the animation. An id of -1 only prints a message and leaves the actor as it was.
	 */
	final void setAnimation(int anim, boolean force) {
		if (anim == -1) {
			System.out.println(new StringBuffer().append("m_animationID")
					.append(this.actorType).toString());
			System.out.println("Unnnnnnnnnnnnnndefinedddddddddddddd");
		} else if (anim != this.animId || force) {
			this.frameDone = false;
			this.animId = anim;
			this.frameIndex = 0;
			this.frameTimer = 0;
			loadFrame();
			// The motions table has four entries per motion: x velocity, y velocity, x
			// acceleration, y acceleration. Motion 3 uses entries 12 to 15.
			byte motion = this.animData.animMotionIds[this.animId];
			this.accelY = 0;
			this.velY = 0;
			this.velY = this.animData.motions[(motion << 2) + 1];
			this.accelY = this.animData.motions[(motion << 2) + 3];
			this.velX = 0;
			this.accelX = 0;
			this.velX = this.animData.motions[motion << 2];
			if (this.mirrored) {
				this.velX = -this.velX;
			}
			this.accelX = this.animData.motions[(motion << 2) + 2];
			if (this.mirrored) {
				this.accelX = -this.accelX;
			}
			// actionTicks restarts with each new animation, which the controller's rebuild wait
			// relies on.
			this.actionTicks = 0;
		}
	}

	/**
	 * Called once per paint. After the last frame it sets frameIndex to -1 and frameDone and
	 * returns 0 while frameValue keeps the last frame; the next call wraps frameIndex back to 0
	 * and plays the sequence again.
	 */
	private int advanceFrame() {
		if (this.frameTimer >= 0) {
			this.frameTimer++;
		}
		if (this.frameTimer < this.frameLength) {
			return this.frameValue;
		}
		this.frameIndex++;
		try {
			if (this.frameIndex >= this.animData.animFrameCounts[this.animId]) {
				this.frameIndex = -1;
				this.frameDone = true;
				return 0;
			}
		} catch (Exception exception) {
		}
		// The timer restarts only when a new frame is loaded.
		this.frameTimer = 0;
		loadFrame();
		return this.frameValue;
	}

	/**
	 * Each frame takes two bytes in the sequence: the first, sign-extended, is shifted up 8 and
	 * the second is added unsigned. Bytes 0x01 and 0x43 give 323, so frameValue is 10 and
	 * frameLength 3 ticks.
	 */
	private void loadFrame() {
		try {
			int packed = (this.animData.animSequences[this.animId][this.frameIndex << 1]
					<< 8 ) + (this.animData.animSequences[this.animId][(this.frameIndex << 1)
					+ 1] & 0xff);
			// High bits select the frame, low 5 bits give its duration
			this.frameValue = packed >> 5;
			this.frameLength = packed & 0x1f;
		} catch (Exception exception) {
		}
	}

	/**
	 * Type 15 is never drawn. The clip is reset after drawing, and the animation advances only
	 * here, so it moves at the paint rate.
	 */
	final void paint(Graphics graphics) {
		try {
			if (this.actorType == 15) {
				return;
			}
			// During the final blow the type 10 actor first dims the whole 240 by 320 screen
			// before it draws itself.
			if (GameCanvas.finalBlow) {
				if (this.actorType == 10) {
					GameCanvas.fillScreen(GameCanvas.screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);
				}
			}
			int frame = this.frameValue;
			if (GameCanvas.currentScreen != 11) {
				this.animData.drawFrame(0, frame, this.posX >> 8, this.posY >> 8,
						this.mirrored, this.upsideDown);
			} else {
				this.animData.drawFrame(0, frame, this.posX >> 8, this.posY >> 8,
						this.mirrored, this.upsideDown);
			}
			graphics.setClip(0, 0, 240, ScreenInfo.screenHeight);
			advanceFrame();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Keys are 8 bytes: tick, animation, next state, x (2 bytes), y (2 bytes) and flags. The loop
	 * steps keyIndex until the current tick is on or between keys, applies a key on its exact
	 * tick, then places the actor on the straight line to the next key.
	 */
	final void followPath() {
		if (locked) {
			return;
		}
		// Treats the whole scriptData array as keys, so keyCount is its length divided by 8.
		int keyCount = scriptData.length / 8;
		int keyOffset;
		for (;;) {
			keyOffset = keyIndex << 3;
			byte keyFlags = scriptData[keyOffset + 7];
			// A key acts only on the first of the three sub-ticks of its tick, which keeps it from
			// firing three times.
			if (GameCanvas.tick == (scriptData[keyOffset ] & 0xff)) {
				if (GameCanvas.pathSubTick % 3 != 0) {
					break;
				}
				// Flag bit 2 frees the actor and sets bit 1024 on its entry offset.
				if ((keyFlags & 0x4) != 0) {
					GameCanvas.deactivateActor(this.slot);
					entryOffsets[this.entryIndex] |= 1024;
					return;
				}
				// A non-negative state byte stops all path following and moves the game to state
				// 16.
				byte nextState = scriptData[keyOffset + 2];
				if (nextState >= 0) {
					locked = true;
					GameCanvas.setGameState(16);
					return;
				}
				int keyAnim = scriptData[keyOffset + 1] & 0xff;
				this.mirrored = (keyFlags & 0x1) == 1;
				setAnimation(keyAnim, true);
				break;
			}
			// Stops when the tick is past the last key or strictly between this key and the next.
			if ((GameCanvas.tick > (scriptData[scriptData.length - 8] & 0xff))
					|| ((GameCanvas.tick > (scriptData[keyOffset ] & 0xff))
					&& (GameCanvas.tick < (scriptData[keyOffset + 8] & 0xff))))
				break;
			// A tick before this key steps back; below key 0 it resets to 0 and returns without
			// moving the actor.
			if (GameCanvas.tick < (scriptData[keyOffset ] & 0xff)) {
				keyIndex--;
				if (keyIndex >= 0) {
					continue;
				}
				keyIndex = 0;
				return;
			}
			if (GameCanvas.tick >= (scriptData[keyOffset + 8] & 0xff))
				keyIndex++;
		}
		// The last key has no successor, so the position is left as it is.
		if (keyIndex >= keyCount - 1) {
			return;
		}
		// Interpolate the position between this key and the next one
		int startX = GameCanvas.makeShort(scriptData[keyOffset + 3], scriptData[keyOffset + 3 + 1]);
		int startY = GameCanvas.makeShort(scriptData[keyOffset + 5], scriptData[keyOffset + 5 + 1]);
		int endX = GameCanvas.makeShort(scriptData[keyOffset + 3 + 8], scriptData[keyOffset + 3 + 8 + 1]);
		int endY = GameCanvas.makeShort(scriptData[keyOffset + 5 + 8], scriptData[keyOffset + 5 + 8 + 1]);
		// Three sub-ticks per tick: key at tick 10 with x 40, next key at tick 12 with x 70,
		// pathSubTick 33 gives elapsed 3, span 2 and x 40 + 30 * 3 / 6 = 55.
		int span = (scriptData[keyOffset + 8] & 0xff) - (scriptData[keyOffset ] & 0xff);
		int elapsed = GameCanvas.pathSubTick - (scriptData[keyOffset ] & 0xff) * 3;
		this.posX = (startX + (endX - startX) * elapsed / (span * 3)) << 8;
		this.posY = (startY + (endY - startY) * elapsed / (span * 3)) << 8;
	}

	/**
	 * Runs the behaviour for actorType once per tick; a free actor (slot -1) returns before any
	 * counter changes.
	 */
	final void update() {
		if (this.slot == -1)
			return;
		this.actionTicks++;
		this.idleTimer++;
		switch (this.actorType) {
		// Gem logic runs first and may change the animation and thus the motion; the motion is
		// then integrated with velocity first, so acceleration takes effect in the same tick.
		case 0:
			updatePiece();
			this.velX += this.accelX;
			this.velY += this.accelY;
			this.posX += this.velX;
			this.posY += this.velY;
			break;
		case 1: {
			// A finished training step drops any selection before input is read.
			if (GameCanvas.trainingFinished == true) {
				selecting = false;
				deselect();
				GameCanvas.trainingFinished = false;
			}
			// During training the cursor moves only on ticks when trainingStepCleared is set, and
			// it clears the flag so each step allows one move.
			if (GameCanvas.trainingActive) {
				if (!GameCanvas.trainingStepCleared) {
					return;
				}
				GameCanvas.trainingStepCleared = false;
			}
			if (GameCanvas.trainingCount == 1) {
				GameCanvas.trainingCount = 0;
				break;
			}
			this.depth = 19;
			// No input is read while the board is being rebuilt.
			if (rebuildingBoard)
				break;
			// Turns the pixel position into a cell: x 105 gives (105 - 36) / 23 = 3 and y 113
			// gives (201 - 113) / 22 = 4.
			cursorCol = ((this.posX >> 8) - 36) / 23;
			cursorRow = (201 - (this.posY >> 8)) / 22;
			int startRow = cursorRow;
			int startCol = cursorCol;
			// With a gem selected, the move goes ahead only onto an idle gem; otherwise the cursor
			// stays and plays animation 3, the refused-move animation.
			if (GameCanvas.hasKey(4) || GameCanvas.hasKey(256)) {
				cursorCol--;
				if (selecting) {
					if (!this.canSwapAtCursor()) {
						cursorCol = startCol;
						this.setAnimation(3, true);
						break;
					}
					this.setAnimation(0, true);
					this.resetCell(startRow, startCol);
				}
				// 5888 is 23 << 8, one column to the left.
				this.posX -= 5888;
				// Leaving column 0 wraps to column 6 at x 36 + 6 * 23 = 174.
				if (cursorCol < 0) {
					cursorCol = 6;
					this.posX = 36 + cursorCol * 23 << 8;
				}
				if (selecting) {
					// The held gem slides left (2) into the new cell while its neighbour slides
					// right (-2) into the old one; the selection ends.
					this.swap(startRow, startCol, 2, cursorRow, cursorCol, -2, false);
					selecting = false;
				}
			} else if (GameCanvas.hasKey(8) || GameCanvas.hasKey(1024)) {
				cursorCol++;
				if (selecting) {
					if (!this.canSwapAtCursor()) {
						cursorCol = startCol;
						this.setAnimation(3, true);
						break;
					}
					this.setAnimation(0, true);
					this.resetCell(startRow, startCol);
				}
				this.posX += 5888;
				if (cursorCol >= 7) {
					cursorCol = 0;
					// 9216 is 36 << 8, the x of column 0 after wrapping from column 6.
					this.posX = 9216;
				}
				if (selecting) {
					this.swap(startRow, startCol, -2, cursorRow, cursorCol, 2, false);
					selecting = false;
				}
			} else if (GameCanvas.hasKey(1) || GameCanvas.hasKey(64)) {
				// Rows count upward from the bottom, so a higher row means a smaller y, 22 pixels
				// (5632) per row.
				cursorRow++;
				if (selecting) {
					if (!this.canSwapAtCursor()) {
						cursorRow = startRow;
						this.setAnimation(3, true);
						break;
					}
					this.setAnimation(0, true);
					this.resetCell(startRow, startCol);
				}
				this.posY -= 5632;
				if (cursorRow >= 8) {
					cursorRow = 0;
					// Above row 7 the cursor wraps to row 0 at y 201 (51456 in fixed point).
					this.posY = 51456;
				}
				if (selecting) {
					this.swap(startRow, startCol, 1, cursorRow, cursorCol, -1, false);
					selecting = false;
				}
			} else if (GameCanvas.hasKey(2) || GameCanvas.hasKey(4096)) {
				cursorRow--;
				if (selecting) {
					if (!this.canSwapAtCursor()) {
						cursorRow = startRow;
						this.setAnimation(3, true);
						break;
					}
					this.setAnimation(0, true);
					this.resetCell(startRow, startCol);
				}
				this.posY += 5632;
				if (cursorRow < 0) {
					cursorRow = 7;
					// Below row 0 the cursor wraps to row 7 at y 201 - 154 = 47.
					this.posY = 201 - cursorRow * 22 << 8;
				}
				if (selecting) {
					this.swap(startRow, startCol, -1, cursorRow, cursorCol, 1, false);
					selecting = false;
				}
			} else if ((GameCanvas.hasKey(1048576)) || GameCanvas.hasKey(512)) {
				// The select key acts only when the cell under the cursor holds an actor in stage
				// 0.
				GameCanvas.menuIndex = 0;
				boolean idle
						= ((board[cursorRow][cursorCol] != -1)
						&& (board[cursorRow][cursorCol] != -2)
						? GameCanvas.actors[board[cursorRow][cursorCol]].isStage(0) : false);
				if (!idle) {
					break;
				}
				// A kind of -1 marks an item cell rather than a gem
				if (GameCanvas.actors[board[cursorRow][cursorCol]].kind == -1) {
					if (((board[cursorRow][cursorCol]) != -1)
							&& (board[cursorRow][cursorCol]) != -2) {
						// An item responds only in its idle animation, variant * 12, which is 0,
						// 12, 24 or 36 for variants 0 to 3.
						if ((GameCanvas.actors[board[cursorRow][cursorCol]].animId == 0)
								|| (GameCanvas.actors[board[cursorRow][cursorCol]].animId
								== 24)
								|| (GameCanvas.actors[board[cursorRow][cursorCol]].animId
								== 36)
								|| (GameCanvas.actors[board[cursorRow][cursorCol]].animId
								== 12)) {
							int pickRow = cursorRow;
							int pickCol = cursorCol;
							if (board[pickRow][pickCol] != -2
									&& board[pickRow][pickCol] != -1
									&& (GameCanvas.actors[board[pickRow][pickCol]].kind
									== -1)) {
								switch (GameCanvas.actors[board[pickRow][pickCol]]
										.variant) {
									// Variant 0 takes 30 off heroDamage per level of timeToolLevel
									// plus one, never below 0, and adds 10000 per level to
									// levelTimer; level 2 removes 90 and adds 30000.
									case 0: {
										GameCanvas.heroHealing = true;
										switch (GameCanvas.timeToolLevel) {
											case 0:
												GameCanvas.heroDamage = (GameCanvas.heroDamage
														-= 30) < 0 ? 0 : GameCanvas.heroDamage;
												break;
											case 1:
												GameCanvas.heroDamage = (GameCanvas.heroDamage
														-= 60) < 0 ? 0 : GameCanvas.heroDamage;
												break;
											case 2:
												GameCanvas.heroDamage = (GameCanvas.heroDamage
														-= 90) < 0 ? 0 : GameCanvas.heroDamage;
												break;
											case 3:
												GameCanvas.heroDamage = (GameCanvas.heroDamage
														-= 120) < 0 ? 0 : GameCanvas.heroDamage;
												break;
										}
										GameCanvas.levelTimer.setValue(GameCanvas.levelTimer.getValue() + 10000
												* (GameCanvas.timeToolLevel + 1));
										GameCanvas.lastTick += 10 * (GameCanvas.timeSpriteLevel + 1);
										if (GameCanvas.currentScreen == 10
												&& GameCanvas.gameMode == 0
												&& GameCanvas.levelIndex == 0
												&& GameCanvas.worldIndex == 0) {
											GameCanvas.dialogLine
													= (14
													+ (GameCanvas.actors[board[pickRow]
													[pickCol]].variant));
										}
										break;
									}
									// Variant 1 vibrates and clears the row and column through the
									// cell at arrowBombLevel; variant 2 starts the hint timer;
									// variant 3 clears tiles at typeBombLevel.
									case 1: {
										GameCanvas.vibrateFor(200);
										GameCanvas.clearLineCross(pickRow, pickCol, GameCanvas.arrowBombLevel);
										if (GameCanvas.currentScreen == 10
												&& GameCanvas.gameMode == 0
												&& GameCanvas.levelIndex == 0
												&& GameCanvas.worldIndex == 0) {
											GameCanvas.dialogLine
													= (14
													+ (GameCanvas.actors[board[pickRow]
													[pickCol]].variant));
										}
									}
									break;
									case 2: {
										GameCanvas.hintShowing = true;
										GameCanvas.hintStartTime = System.currentTimeMillis();
										if (GameCanvas.currentScreen == 10
												&& GameCanvas.gameMode == 0
												&& GameCanvas.levelIndex == 0
												&& GameCanvas.worldIndex == 0) {
											GameCanvas.dialogLine
													= (14
													+ (GameCanvas.actors[board[pickRow]
													[pickCol]].variant));
										}
									}
									break;
									case 3: {
										GameCanvas.vibrateFor(200);
										GameCanvas.activatedCount = 0;
										GameCanvas.clearTilesOfType(GameCanvas.typeBombLevel);
										if (GameCanvas.currentScreen == 10
												&& GameCanvas.gameMode == 0
												&& GameCanvas.levelIndex == 0
												&& GameCanvas.worldIndex == 0) {
											GameCanvas.dialogLine
													= (14
													+ (GameCanvas.actors[board[pickRow]
													[pickCol]].variant));
										}
									}
									break;
								}
								// After the effect the item plays its vanish animation: 53 +
								// arrowBombLevel for variant 1, otherwise group * 12 + 11. Type 2
								// update frees the item and empties its cell once that finishes.
								if ((GameCanvas.actors[board[pickRow][pickCol]]
										.animId == 0)
										|| (GameCanvas.actors[board[pickRow][pickCol]].animId
										== 12)
										|| (GameCanvas.actors[board[pickRow][pickCol]].animId
										== 24)
										|| (GameCanvas.actors[board[pickRow][pickCol]].animId
										== 36)) {
									if ((GameCanvas.actors[board[pickRow][pickCol]]
											.variant)
											== 1) {
										GameCanvas.actors[board[pickRow][pickCol]].depth
												= 25;
										GameCanvas.actors[board[pickRow][pickCol]].switchAnimation(53
												+ GameCanvas.arrowBombLevel);
									} else {
										int group
												= GameCanvas.actors[board[pickRow][pickCol]].animId / 12;
										GameCanvas.actors[board[pickRow][pickCol]].depth
												= 25;
										GameCanvas.actors[board[pickRow][pickCol]]
												.switchAnimation(11 + group * 12);
									}
								}
							}
						}
					}
				} else {
					if ((board[cursorRow][cursorCol] != -1)
							&& board[cursorRow][cursorCol] != -2) {
						// The first press lifts the gem with its lift animation (offset 7, or 24
						// for a special gem) and shows cursor animation 2; a second press drops it
						// again through deselect.
						if (!selecting) {
							if (!isCursorOnIdlePiece()) {
								break;
							}
							this.setAnimation(2, true);
							Actor target
									= GameCanvas.actors[board[cursorRow][cursorCol]];
							int liftAnim = -1;
							switch (target.actorType) {
								case 0:
									if (!target.isSpecialAnim())
										liftAnim = (this.toSpecialAnim(
												(target.kind << 5)
														+ 7));
									else {
										liftAnim = (this.toSpecialAnim(
												(target.kind << 5)
														+ 24));
									}
									break;
							}
							target.setAnimation(liftAnim, true);
						} else {
							deselect();
						}
						selecting = !selecting;
						this.swapped = !this.swapped;
						// A gem's animation id divided by 32 is its kind, so selectedKind records
						// which colour the player picked.
						GameCanvas.selectedKind = GameCanvas.actors[board[cursorRow][cursorCol]].animId / 32;
						GameCanvas.frameBusy = 0;
					}
				}
			}
			// The cursor shows animation 0 over an idle gem and 1 elsewhere; animation 3 from a
			// refused move returns to 2 when done because the selection is still held.
			if (isCursorOnIdlePiece()) {
				if (this.animId == 1) {
					this.setAnimation(0, true);
				}
			} else
				this.setAnimation(1, false);

			if (this.animId == 3) {
				if (this.frameDone) {
					this.setAnimation(2, true);
				}
			}
		}
			break;
		// Type 2 covers bonus items on the board and the marker effect that uses animation 69.
		case 2: {
			if (this.animId == 69) {
				this.depth = 20;
				if (this.frameDone) {
					this.animId = 68;
					GameCanvas.deactivateActor(this.slot);
				}
			} else {
				this.depth = 18;
				// The vanish animations end in offset 11 of a 12-id group or are 53 and above;
				// when one finishes, the cell under the item's position is emptied.
				if (this.frameDone == true
						&& (this.animId % 12 == 11 || this.animId >= 53)) {
					int cellCol = ((this.posX >> 8) - 36) / 23;
					int cellRow = (201 - (this.posY >> 8)) / 22;
					GameCanvas.deactivateActor(this.slot);
					board[cellRow][cellCol] = -1;
				} else {
					updatePiece();
					this.velX += this.accelX;
					this.velY += this.accelY;
					this.posX += this.velX;
					this.posY += this.velY;
					// A new item in stage 2000 plays its appear animation (variant * 12 + 1) and
					// then drops to variant * 12, its idle animation.
					switch (this.stage) {
						case 2000:
							if (this.frameDone == true) {
								this.stage = 0;
								this.setAnimation(this.animId - 1, true);
							}
							break;

					}
				}
			}
		}
			break;
		// Type 4 mirrors two tool states: animations 0 to 2 follow GameCanvas.timeSpriteAnim and
		// 4, 5, 7 and 9 follow randomBombSpriteAnim. Finishing 9 or 2 clears the selected and
		// charged kinds and the cursor.
		case 4: {
			if (this.frameDone && this.animId == 9) {
				GameCanvas.selectedKind = -1;
				GameCanvas.chargedKind = -1;
				GameCanvas.cursor = -1;
			}
			if (this.frameDone && this.animId == 2) {
				GameCanvas.selectedKind = -1;
				GameCanvas.chargedKind = -1;
				GameCanvas.cursor = -1;
			}
			switch (this.animId) {
				case 0:
				case 1:
				case 2:
					// A requested animation is switched to first; when animation 2 finishes, the
					// heal is applied once and timeSpriteAnim is cleared so it does not repeat.
					if (GameCanvas.timeSpriteAnim >= 0) {
						if (this.animId != GameCanvas.timeSpriteAnim) {
							this.switchAnimation(GameCanvas.timeSpriteAnim);
							break;
						}
						if (this.frameDone && this.animId != 1) {
							if (this.animId == 2) {
								GameCanvas.heroHealing = true;
								switch (GameCanvas.timeSpriteLevel) {
									case 0:
										GameCanvas.heroDamage = (GameCanvas.heroDamage
												-= 30) < 0 ? 0 : GameCanvas.heroDamage;
										break;
									case 1:
										GameCanvas.heroDamage = (GameCanvas.heroDamage
												-= 60) < 0 ? 0 : GameCanvas.heroDamage;
										break;
									case 2:
										GameCanvas.heroDamage = (GameCanvas.heroDamage
												-= 90) < 0 ? 0 : GameCanvas.heroDamage;
										break;
									case 3:
										GameCanvas.heroDamage = (GameCanvas.heroDamage
												-= 120) < 0 ? 0 : GameCanvas.heroDamage;
										break;
								}
								GameCanvas.vibrateBriefly(500);
								GameCanvas.timeSpriteAnim = -1;
								GameCanvas.levelTimer.setValue(GameCanvas.levelTimer.getValue() + 10000
										* (GameCanvas.timeSpriteLevel + 1));
								GameCanvas.lastTick += 10 * (GameCanvas.timeSpriteLevel + 1);
							}
							this.switchAnimation(0);
						}
						break;
					}
					if (this.frameDone && this.animId != 1) {
						if (this.animId == 2) {
							GameCanvas.heroHealing = true;
							switch (GameCanvas.timeSpriteLevel) {
								case 0:
									GameCanvas.heroDamage = (GameCanvas.heroDamage
											-= 30) < 0 ? 0 : GameCanvas.heroDamage;
									break;
								case 1:
									GameCanvas.heroDamage = (GameCanvas.heroDamage
											-= 60) < 0 ? 0 : GameCanvas.heroDamage;
									break;
								case 2:
									GameCanvas.heroDamage = (GameCanvas.heroDamage
											-= 90) < 0 ? 0 : GameCanvas.heroDamage;
									break;
								case 3:
									GameCanvas.heroDamage = (GameCanvas.heroDamage
											-= 120) < 0 ? 0 : GameCanvas.heroDamage;
									break;
							}
							GameCanvas.vibrateBriefly(500);
							GameCanvas.timeSpriteAnim = -1;
							GameCanvas.levelTimer.setValue(GameCanvas.levelTimer.getValue() + 10000
									* (GameCanvas.timeSpriteLevel + 1));
							GameCanvas.lastTick += 10 * (GameCanvas.timeSpriteLevel + 1);
						}
						this.switchAnimation(0);
					}
					break;
				case 4:
				case 5:
				case 7:
				case 9:
					// The bomb sprite returns to 4 when a requested animation ends, except 7,
					// which keeps looping while the bomb is charged.
					if (GameCanvas.randomBombSpriteAnim >= 0 && this.animId != GameCanvas.randomBombSpriteAnim) {
						this.switchAnimation(GameCanvas.randomBombSpriteAnim);
					} else if (this.frameDone && this.animId != 7) {
						GameCanvas.randomBombSpriteAnim = -1;
						this.switchAnimation(4);
					}
					break;
			}
		}
			break;
		// Type 5 effects are one-shot and free their slot when their animation ends.
		case 5:
			if (this.frameDone)
				GameCanvas.deactivateActor(this.slot);
			break;
		// Type 6 banners move screen 92 to state 107 and screen 93 to state 108 when done.
		case 6:
			if (this.frameDone) {
				if (GameCanvas.currentScreen == 92)
					GameCanvas.setGameState(107);
				else if (GameCanvas.currentScreen == 93)
					GameCanvas.setGameState(108);
				GameCanvas.deactivateActor(this.slot);
			}
			break;
		// Type 7 follows stageBoxSpriteAnim; when animation 2 ends it clears the selection and
		// plays 3, which then returns to 0.
		case 7:
			if (this.frameDone == true && this.animId == 3) {
				GameCanvas.stageBoxSpriteAnim = -1;
				this.switchAnimation(0);
			} else if (GameCanvas.stageBoxSpriteAnim >= 0 && this.animId != GameCanvas.stageBoxSpriteAnim) {
				this.switchAnimation(GameCanvas.stageBoxSpriteAnim);
			} else if (this.frameDone && this.animId != 1) {
				GameCanvas.stageBoxSpriteAnim = -1;
				this.switchAnimation(0);
			}
			if (this.frameDone && this.animId == 2) {
				GameCanvas.selectedKind = -1;
				GameCanvas.chargedKind = -1;
				GameCanvas.cursor = -1;
				this.switchAnimation(3);
			}
			break;
		// Type 8 follows stageBombSpriteAnim; 3 keeps looping, and when 5 ends the selection is
		// cleared only if GameCanvas.cursor is 0.
		case 8:
			if (GameCanvas.stageBombSpriteAnim >= 0 && this.animId != GameCanvas.stageBombSpriteAnim) {
				this.switchAnimation(GameCanvas.stageBombSpriteAnim);
			} else if (this.frameDone && this.animId != 3) {
				GameCanvas.stageBombSpriteAnim = -1;
				this.switchAnimation(0);
			}
			if (this.frameDone == true && this.animId == 5) {
				if (GameCanvas.cursor == 0) {
					GameCanvas.selectedKind = -1;
					GameCanvas.chargedKind = -1;
					GameCanvas.cursor = -1;
				}
			}
			break;
		// Hero sprite: heroAction -3, -1, 0, 1, 2, 3, 4 and 5 select animations 2, 5, 0, 1, 6, 7,
		// 3 and 4; actions 4 and 5 also set monsterAction to 4 and 5.
		case 10:
			if (GameCanvas.monsterInFront == 0) {
				this.depth = 20;
			} else if (GameCanvas.monsterInFront == 1) {
				this.depth = 19;
			}
			if (GameCanvas.heroAction == -3) {
				if (this.animId != 2) {
					this.switchAnimation(2);
				}
			} else if (GameCanvas.heroAction == -1) {
				if (this.animId != 5) {
					this.switchAnimation(5);
				}
			} else if (GameCanvas.heroAction == 0) {
				if (this.animId != 0) {
					this.switchAnimation(0);
				}
			} else if (GameCanvas.heroAction == 1) {
				if (this.animId != 1) {
					this.switchAnimation(1);
				}
			} else if (GameCanvas.heroAction == 2) {
				if (this.animId != 6) {
					this.switchAnimation(6);
				}
			} else if (GameCanvas.heroAction == 3) {
				if (this.animId != 7) {
					this.switchAnimation(7);
				}
			} else if (GameCanvas.heroAction == 4) {
				if (this.animId != 3) {
					this.switchAnimation(3);
					GameCanvas.monsterAction = 4;
				}
			} else if (GameCanvas.heroAction == 5) {
				if (this.animId != 4) {
					this.switchAnimation(4);
					GameCanvas.monsterAction = 5;
				}
			}
			// Animation 6 deals its hit while frame 9 shows rather than at the end: monsterDamage
			// grows by hpStep, capped at the height of the HP bar image, except in mode 1.
			if (this.animId == 6) {
				if (this.frameIndex == 9) {
					if (GameCanvas.gameMode != 1) {
						GameCanvas.monsterDamage += 1 * GameCanvas.hpStep;
						GameCanvas.monsterDamage = GameCanvas.monsterDamage > GameCanvas.hpBarImage.getHeight()
								? GameCanvas.hpBarImage.getHeight() : GameCanvas.monsterDamage;
					}
					GameCanvas.monsterAction = -1;
					GameCanvas.startHitEffect(1);
				}
			}
			// Finished animations return to 0 and reset heroAction, unless heroAction is -2, which
			// plays 8 instead.
			if (this.frameDone) {//When finish the animation
				switch (this.animId) {
					case 0:
						if (GameCanvas.heroAction == -2) {
							this.switchAnimation(8);
							break;
						}
						this.switchAnimation(0);
						GameCanvas.heroAction = 0;
						break;
					case 1:
						if (GameCanvas.gameMode != 1) {
							GameCanvas.monsterDamage += 1 * GameCanvas.hpStep;
							GameCanvas.monsterDamage = GameCanvas.monsterDamage > GameCanvas.hpBarImage.getHeight()
									? GameCanvas.hpBarImage.getHeight() : GameCanvas.monsterDamage;
						}
						GameCanvas.monsterAction = -1;
						if (GameCanvas.heroAction == -2) {
							this.switchAnimation(8);
						} else {
							this.switchAnimation(0);
							GameCanvas.heroAction = 0;
						}
						GameCanvas.startHitEffect(1);
						break;
					case 2:
						if (GameCanvas.heroAction == -2) {
							this.switchAnimation(8);
							break;
						}
						this.switchAnimation(0);
						GameCanvas.heroAction = 0;
						break;
					case 5:
						if (GameCanvas.heroAction == -2) {
							this.switchAnimation(8);
							break;
						}
						this.switchAnimation(0);
						GameCanvas.heroAction = 0;
						break;
					case 6:
						if (GameCanvas.heroAction == -2) {
							this.switchAnimation(8);
							break;
						}
						this.switchAnimation(0);
						GameCanvas.heroAction = 0;
						break;
					case 7:
						if (GameCanvas.gameMode != 1) {
							GameCanvas.monsterDamage += 1 * GameCanvas.hpStep;
							GameCanvas.monsterDamage = GameCanvas.monsterDamage > GameCanvas.hpBarImage.getHeight()
									? GameCanvas.hpBarImage.getHeight()
									: GameCanvas.monsterDamage;
						}
						GameCanvas.monsterAction = -1;
						if (GameCanvas.heroAction == -2) {
							this.switchAnimation(8);
						} else {
							this.switchAnimation(0);
							GameCanvas.heroAction = 0;
						}
						GameCanvas.startHitEffect(1);
						break;
					// Animation 8 keeps repeating while heroDamageShown is above three quarters of
					// the bar height; a height of 80 sets the limit at 60.
					case 8:
						if (GameCanvas.heroDamageShown > GameCanvas.hpBarImage.getHeight()
								- (GameCanvas.hpBarImage.getHeight() / 4)) {
							this.switchAnimation(8);
							break;
						}
						this.switchAnimation(0);
						GameCanvas.heroAction = 0;
						break;
				}
			}
			break;
		// Monster sprites: monsterAction 0, 1, -1, 4 and 5 select animations 0, 1, 5, 4 and 3.
		case 11:
		case 12:
		case 13:
		case 14:
			if (GameCanvas.monsterInFront == 0) {
				this.depth = 19;
			} else if (GameCanvas.monsterInFront == 1) {
				this.depth = 20;
			}
			if (GameCanvas.monsterAction == 0) {
				if (this.animId != 0) {
					this.switchAnimation(0);
				}
			} else if (GameCanvas.monsterAction == 1) {
				if (this.animId != 1) {
					this.switchAnimation(1);
				}
			} else if (GameCanvas.monsterAction == -1) {
				if (this.animId != 5) {
					this.switchAnimation(5);
				}
			} else if (GameCanvas.monsterAction == 4) {
				if (this.animId != 4) {
					this.switchAnimation(4);
				}
			} else if (GameCanvas.monsterAction == 5) {
				if (this.animId != 3) {
					this.switchAnimation(3);
				}
			}
			// Type 12 hits while frame 9 shows, adding 10 to heroDamage up to the bar height,
			// unless heroAction is -3, 4 or 5.
			if (this.actorType == 12) {
				if (this.frameIndex == 9 && GameCanvas.heroAction != -3 && GameCanvas.heroAction != 4
						&& GameCanvas.heroAction != 5) {
					GameCanvas.heroDamage += 10;
					GameCanvas.heroDamage = GameCanvas.heroDamage > GameCanvas.hpBarImage.getHeight()
							? GameCanvas.hpBarImage.getHeight() : GameCanvas.heroDamage;
					GameCanvas.heroAction = -1;
				}
			}
			if (this.frameDone) {
				switch (this.animId) {
					case 0:
						this.switchAnimation(0);
						break;
					// Other types hit at the end of animation 1, with 20 damage in mode 1 and 10
					// otherwise; each finished attack sets the next attack delay to
					// RandomUtil.nextInt(3, 15) times 1000.
					case 1:
						if (GameCanvas.heroAction != -3 && this.actorType != 12) {
							if (GameCanvas.gameMode == 1) {
								GameCanvas.heroDamage += 20;
							} else {
								GameCanvas.heroDamage += 10;
							}
							GameCanvas.heroDamage = GameCanvas.heroDamage > GameCanvas.hpBarImage.getHeight() ? GameCanvas.hpBarImage.getHeight() : GameCanvas.heroDamage;
							this.switchAnimation(0);
							GameCanvas.heroAction = -1;
						}
						GameCanvas.monsterAction = 0;
						if (this.actorType != 12) {
							GameCanvas.startHitEffect(0);
						}
						GameCanvas.setMonsterAttackDelay(RandomUtil.nextInt(3, 15) * 1000);
						break;
					case 5:
						GameCanvas.setMonsterAttackDelay(RandomUtil.nextInt(3, 15) * 1000);
						this.switchAnimation(0);
						GameCanvas.monsterAction = 0;
						break;
				}
			}
			break;
		// Type 15 is the board controller; it is never drawn and works only in animation 0.
		case 15:
			switch (this.animId) {
				case 0: {
					// The combo count restarts once no piece on the board is clearing.
					boolean noneClearing = true;
					for (int r = 0; r < 8; r++) {
						for (int c = 0; c < 7; c++) {
							if (board[r][c] != -1
									&& board[r][c] != -2) {
								if (GameCanvas.actors[board[r][c]].isStage(5)) {
									noneClearing = false;
									break;
								}
							}
						}
					}
					if (noneClearing) {
						comboCount = 0;
					}
					// Refill empty cells of the top row
					int spawnX = 36;
					// Spawned gems start at y 25, one row above row 7, and fall into it; flag bit
					// 0 keeps stage 2 from calling moveDown, since createPiece already put the gem
					// in row 7.
					for (int c = 0; c < 7; c++) {
						if (board[7][c] == -1) {
							// Every 36 controller ticks the next refill is a special gem.
							boolean bonusDue = spawnTimer >= 36;
							if (bonusDue) {
								spawnTimer = 0;
								specialsOnBoard++;
							}
							Actor spawned
									= (bonusDue
									? this.spawnPiece(7,
									c, spawnX,
									25,
									false, true)
									: this.spawnPiece(7,
									c,
									spawnX, 25,
									false,
									false));
							spawned.startFall();
							spawned.flags = 0;
							spawned.flags |= 1;
							spawned.updateGroundY();
						}
						spawnX += 23;
					}
					spawnTimer++;
					// Swap back player swaps that produced no match
					int[] finished = new int[linkedPairs.size()];
					// Indices of handled pairs are collected first and removed from the highest
					// down, so earlier indices stay valid: entries 1 and 3 are removed as 3 and
					// then 1.
					for (int n = 0; n < finished.length; n++)
						finished[n] = -1;
					int finishedCount = 0;
					for (int n = 0; n < linkedPairs.size(); n++) {
						int[] pair
								= (int[])linkedPairs.elementAt(n);
						Actor first
								= GameCanvas.actors[pair[0]];
						Actor second
								= GameCanvas.actors[pair[1]];
						// A pair is decided once neither gem is still sliding; if neither is
						// clearing, the swap made no match and is reversed with negated
						// directions. revert is set so the reverse is not recorded again.
						if (!first.isStage(1)
								&& !second.isStage(1)) {
							boolean revert = true;
							if (first.actorType == 0
									&& first.isStage(5))
								revert = false;
							if (second.actorType == 0
									&& second.isStage(5))
								revert = false;
							if (revert)
								this.swap(second.row,
										second.col,
										-second.moveDir,
										first.row,
										first.col,
										-first.moveDir,
										true);
							finished[finishedCount] = n;
							finishedCount++;
						}
					}
					for (int n = finishedCount - 1; n >= 0; n--)
						linkedPairs.removeElementAt(finished[n]);
					// The scan returns at the first empty or blocked cell, any gem not idle, or
					// any idle gem that could complete a run by one step; only a full board with
					// none of these is rebuilt.
					if (!rebuildingBoard) {
						// Stop as soon as any move is still possible
						for (int r = 0; r < 8; r++) {
							for (int c = 0; c < 7; c++) {
								if (board[r][c] == -1
										|| board[r][c] == -2)
									return;
								Actor piece
										= GameCanvas.actors[board[r][c]];
								boolean movable = false;
								if (piece.actorType == 0) {
									if (!piece.isStage(0)) {
										movable = true;
									} else {
										boolean canMatch = false;
										int pieceRow = piece.row;
										int pieceCol = piece.col;
										// Each call tests the neighbour cell in one direction and
										// skips the side the gem would come from, so the gem
										// itself is never counted in its own run.
										if (hasRun(piece.kind,
												pieceRow, pieceCol - 1,
												false,
												true, false, false)) canMatch = true;
										else if (hasRun(piece.kind,
												pieceRow, pieceCol + 1,
												true, false, false, false)) canMatch = true;
										else if (hasRun(piece.kind,
												pieceRow - 1, pieceCol,
												false, false, false, true)) canMatch = true;
										else if (hasRun(piece.kind,
												pieceRow + 1, pieceCol,
												false, false, true, false)) canMatch = true;
										if (canMatch)
											movable = true;
									}
								}
								if (movable)
									return;
							}
						}
						// With no move left every gem plays its clear animation (offset 14, or 31
						// when special), and actionTicks is restarted for the wait.
						rebuildingBoard = true;
						for (int r = 0; r < 8; r++) {
							for (int c = 0; c < 7; c++) {
								Actor piece
										= GameCanvas.actors[board[r][c]];
								if (piece.actorType == 0) {
									if (piece.special)
										piece
												.setAnimation((piece
												.kind << 5) + 31, true);
									else
										piece
												.setAnimation((piece.kind << 5) + 14, true);
								}
							}
						}
						this.actionTicks = 0;
					} else if (this.actionTicks >= 10) {
						// After 10 ticks all pieces are freed and a new board is dealt from the
						// bottom row up with avoidRuns, so it starts without any run of three.
						for (int r = 0; r < 8; r++) {
							for (int c = 0; c < 7; c++) {
								if (board[r][c] != -2
										&& board[r][c] != -1) {
									GameCanvas.deactivateActor(GameCanvas.actors[board[r][c]].slot);
								}
							}
						}
						board = new short[8][7];
						int y = 201;
						for (int r = 0; r < 8; r++) {
							int x = 36;
							for (int c = 0; c < 7; c++) {
								this.spawnPiece(r, c, x,
										y,
										true, false);
								x += 23;
							}
							y -= 22;
						}
						// The new board has no specials, so both the count and the spawn timer
						// restart.
						specialsOnBoard = 0;
						spawnTimer = 0;
						rebuildingBoard = false;
					}
				}
				break;
			}
			break;
		}
	}

	/**
	 * Runs once per create. Types below GameCanvas.CAPACITY get their sprite; the screen types
	 * then get fixed positions, and the controller (type 15, animation 0) builds the board and
	 * every actor of the battle screen.
	 */
	public final void onCreate() {
		if (this.actorType == -1)
			return;
		if (this.actorType < GameCanvas.CAPACITY)
			this.animData.sprite = GameCanvas.sprites[this.actorType];
		this.flags = 0;
		switch (this.actorType) {
			case 0:
				this.stage = 0;
				this.variant = -1;
				this.special = false;
				break;
			case 1:
				this.depth = 13;
				selecting = false;
				this.swapped = false;
				break;
			case 2:
				break;
			case 4:
				switch (this.animId) {
					case 0: {
						this.posX = 24320;
						this.posY = 71680;
					}
					break;
					case 4: {
						this.posX = 13824;
						this.posY = 72960;
					}
					break;
				}
				break;
			case 7:
				this.posX = 34560;
				this.posY = 72192;
				break;
			case 8:
				this.posX = 45824;
				this.posY = 72960;
				break;
			case 5:
				break;
			case 10:
				this.posX = 16640;
				this.posY = 70400;
				break;
			case 11:
			case 12:
			case 13:
			case 14:
				switch (this.actorType) {
					case 12:
					case 13:
					case 14:
						this.posX = 43520;
						break;
					case 11:
						this.posX = 46080;
						break;
				}
				this.posY = 70400;
				break;
			case 15:
				switch (this.animId) {
					case 0: {
						board = new short[8][7];
						int y = 201;
						for (int r = 0; r < 8; r++) {
							int x = 36;
							for (int c = 0; c < 7; c++) {
								this.spawnPiece(r, c, x,
										y,
										true, false);
								x += 23;
							}
							y -= 22;
						}
						// 26880 and 28928 are pixel 105 and 113, the cell at row 4, column 3,
						// which matches cursorRow and cursorCol below.
						cursorActor = create(1, 0, 26880, 28928, false);
						cursorActor.depth = 19;
						create(10, 0, 9216, 51456, false);
						create(11 + GameCanvas.monsterVariant, 0, 9216, 51456,
								false);
						// In mode 0 each tool sprite is created only when its levelParams entry
						// (9, 8, 11, 10) is not -1; in mode 1 all four are created, and in other
						// modes only the animation 4 sprite.
						if (GameCanvas.gameMode == 0) {
							if (GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][9]
									!= -1)
								create(4, 0, 9216, 51456, false);
						} else if (GameCanvas.gameMode == 1)
							create(4, 0, 9216, 51456, false);
						if (GameCanvas.gameMode == 0) {
							if (GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][8]
									!= -1)
								create(4, 4, 9216, 51456, false);
						} else
							create(4, 4, 9216, 51456, false);
						if (GameCanvas.gameMode == 0) {
							if (GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][11]
									!= -1)
								create(7, 0, 9216, 51456, false);
						} else if (GameCanvas.gameMode == 1)
							create(7, 0, 9216, 51456, false);
						if (GameCanvas.gameMode == 0) {
							if (GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][10]
									!= -1)
								create(8, 0, 9216, 51456, false);
						} else if (GameCanvas.gameMode == 1)
							create(8, 0, 9216, 51456, false);
						cursorRow = 4;
						cursorCol = 3;
						comboCount = 0;
						// The match state is restarted here, so each new controller begins with no
						// pending swaps and no specials.
						linkedPairs = new Vector();
						rebuildingBoard = false;
						specialsOnBoard = 0;
						spawnTimer = 0;
					}
					break;
				}
				break;
		}
	}

	/**
	 * Gives a gem a tool to leave behind only for a match of 4 or more. Mode 0 draws indices 4 to
	 * 7 until the level entry there is not -1 and stores the index minus 4; mode 1 uses RandomUtil
	 * 0 to 3 and other modes Random 0 to 3.
	 */
	private static void assignBonus(Actor piece, int matched) {
		if (matched >= 4) {
			if (GameCanvas.gameMode == 0) {
				do {
					piece.candidateIndex = RandomUtil.nextInt(4, 7);
					piece.candidate = (GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][piece.candidateIndex]);
				} while (piece.candidate == -1);
				piece.variant = (piece.candidateIndex - 4);
			} else if (GameCanvas.gameMode == 1) {
				piece.candidateIndex = (RandomUtil.nextInt(0, 3));
				piece.variant = (piece.candidateIndex);
			} else {
				piece.variant = (new Random().nextInt(4));
			}
		}
	}

	/**
	 * Creates the effect at pixel (105, 135) with animation 2; the cell arguments do not affect
	 * it.
	 */
	static void spawnBonusEffect(int cellRow, int cellCol) {
		if (bonusEffect != null) {
			bonusEffect = null;
		}
		bonusEffect = create(5, 2, 26880, 34560, false);
		bonusEffect.depth = 20;
	}

	/**
	 * The cell centre is x 36 + col * 23 and y 201 - row * 22, so cell (2, 1) is at (59, 157).
	 */
	static void spawnMarker(int cellRow, int cellCol) {
		markerEffect = create(2, 69, 36 + cellCol * 23 << 8,
				201 - cellRow * 22 << 8, false);
		markerEffect.row = cellRow;
		markerEffect.col = cellCol;
		markerEffect.depth = 20;
	}

	static void spawnCellEffect(int anim, int cellRow, int cellCol) {
		Actor effect
				= create(5, anim, 36 + cellCol * 23 << 8,
				201 - cellRow * 22 << 8, false);
		effect.row = cellRow;
		effect.col = cellCol;
		effect.depth = 20;
	}

	/**
	 * Banners sit at pixel (118, 135) in front of the board at depth 21.
	 */
	static void spawnBanner(int anim) {
		create(6, anim, 30208, 34560, false).depth = 21;
	}

	/**
	 * The first match of a newly selected kind arms that kind as chargedKind and only updates the
	 * tool sprites; a second match of the same kind fires its tool if the level or mode allows it.
	 * Kinds 1 and 5 have no tool and only reset the sprites.
	 */
	private static void triggerAction() {
		if (GameCanvas.chargedKind != GameCanvas.matchedKind) {
			GameCanvas.chargedKind = GameCanvas.matchedKind;
			if (GameCanvas.chargedKind == 2 || GameCanvas.chargedKind == 2) {
				GameCanvas.cursor = 0;
				GameCanvas.timeSpriteAnim = 1;
				GameCanvas.stageBoxSpriteAnim = 0;
				GameCanvas.stageBombSpriteAnim = 0;
				GameCanvas.randomBombSpriteAnim = 4;
			} else if (GameCanvas.chargedKind == 4 || GameCanvas.chargedKind == 4) {
				GameCanvas.cursor = -1;
				GameCanvas.randomBombSpriteAnim = 7;
				GameCanvas.stageBoxSpriteAnim = 0;
				GameCanvas.stageBombSpriteAnim = 0;
				GameCanvas.timeSpriteAnim = 0;
			} else if (GameCanvas.chargedKind == 0 || GameCanvas.chargedKind == 0) {
				GameCanvas.cursor = -1;
				GameCanvas.stageBoxSpriteAnim = 1;
				GameCanvas.stageBombSpriteAnim = 0;
				GameCanvas.timeSpriteAnim = 0;
				GameCanvas.randomBombSpriteAnim = 4;
			} else if (GameCanvas.chargedKind == 3 || GameCanvas.chargedKind == 3) {
				GameCanvas.cursor = -1;
				GameCanvas.stageBombSpriteAnim = 3;
				GameCanvas.timeSpriteAnim = 0;
				GameCanvas.stageBoxSpriteAnim = 0;
				GameCanvas.randomBombSpriteAnim = 4;
			} else if (GameCanvas.chargedKind == 5 || GameCanvas.chargedKind == 1 || GameCanvas.chargedKind == 5 ||
					GameCanvas.chargedKind == 1) {
				GameCanvas.cursor = -1;
				GameCanvas.stageBombSpriteAnim = 0;
				GameCanvas.timeSpriteAnim = 0;
				GameCanvas.stageBoxSpriteAnim = 0;
				GameCanvas.randomBombSpriteAnim = 4;
			}
		} else {
			// Firing: kind 2 sets the heal sprite (applied by type 4 when animation 2 ends), 4 the
			// random bomb, 0 random activation and 3 special scoring.
			if (GameCanvas.chargedKind == 2 || GameCanvas.chargedKind == 2) {
				GameCanvas.chargedKind = -1;
				GameCanvas.selectedKind = -1;
				if (GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][9]
						!= -1 || GameCanvas.gameMode == 1) {
					GameCanvas.timeSpriteAnim = 2;
					GameCanvas.cursor = 0;
				}
			} else if (GameCanvas.chargedKind == 4 || GameCanvas.chargedKind == 4) {
				GameCanvas.chargedKind = -1;
				GameCanvas.selectedKind = -1;
				if (GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][8]
						!= -1 || GameCanvas.gameMode == 1 || GameCanvas.trainingActive || GameCanvas.gameMode == 2) {
					GameCanvas.cursor = -1;
					GameCanvas.randomBombSpriteAnim = 9;
					GameCanvas.explodeRandomBomb(GameCanvas.randomBombSpriteLevel);
					GameCanvas.vibrateFor(200);
				}
			} else if (GameCanvas.chargedKind == 0 || GameCanvas.chargedKind == 0) {
				GameCanvas.chargedKind = -1;
				GameCanvas.selectedKind = -1;
				if (GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][11]
						!= -1 || GameCanvas.gameMode == 1) {
					GameCanvas.cursor = -1;
					GameCanvas.stageBoxSpriteAnim = 2;
					GameCanvas.randomlyActivate(GameCanvas.stageBoxSpriteLevel);
					GameCanvas.vibrateFor(200);
				}
			} else if (GameCanvas.chargedKind == 3 || GameCanvas.chargedKind == 3) {
				GameCanvas.chargedKind = -1;
				GameCanvas.selectedKind = -1;
				if (GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][10]
						!= -1 || GameCanvas.gameMode == 1) {
					GameCanvas.cursor = -1;
					GameCanvas.stageBombSpriteAnim = 5;
					GameCanvas.activatedCount = 0;
					GameCanvas.scoreSpecialPieces(GameCanvas.stageBombSpriteLevel);
					GameCanvas.vibrateFor(200);
				}
			} else if (GameCanvas.chargedKind == 5 || GameCanvas.chargedKind == 1 || GameCanvas.chargedKind == 5 ||
					GameCanvas.chargedKind == 1) {
				GameCanvas.stageBombSpriteAnim = 0;
				GameCanvas.timeSpriteAnim = 0;
				GameCanvas.stageBoxSpriteAnim = 0;
				GameCanvas.randomBombSpriteAnim = 4;
				GameCanvas.cursor = -1;
			}
			// Whichever branch ran, firing always leaves no kind charged or selected.
			GameCanvas.chargedKind = -1;
			GameCanvas.selectedKind = -1;
		}
		GameCanvas.frameBusy = 0;
	}

	/**
	 * Runs each tick for gems and items: sets depth from the animation, advances the stage
	 * machine, then handles hover, lift and drop animations for the cell under the cursor.
	 */
	private void updatePiece() {
		// Slots 6 to 14 and 23 and above (hover, lift, clear and their special forms) and
		// animation 192 raise the gem to depth 15.
		int animSlot = this.animId % 32;
		if ((animSlot >= 6 && animSlot < 15) || animSlot >= 23 || this.animId == 192) {
			this.depth = 15;
		} else if (this.kind == 10) {
			this.depth = 14;
		} else {
			this.depth = 10;
		}
		int nextAnim = -1;
		switch (this.stage) {
			// On landing the gem returns to its idle animation and is checked for matches as a
			// cascade, not a player move.
			case 4:
				if (this.frameDone) {
					resetCell(this.row, this.col);
					if (this.actorType == 0) {
						checkMatches(this.row, this.col, this, false);
						this.swapped = false;
					}
				}
				break;
			// An idle gem above row 0 starts to fall when the cell below is empty.
			case 0: {
				if ((this.row != 0
						&& board[this.row
						- 1][this.col]
						== -1) &&
						(!(board[this.row]
								[this.col]
								== -2)
								|| ((board[this.row][this.col]
								== -2)
								&& (
								(board[this.row][this.col
										+ 1]
										== -2
										&& board[this.row
										- 1][this.col + 1]
										== -1)
										|| (board[this.row][this.col
										+ 1]
										== -2
										&& board[this.row
										- 1][this.col + 1]
										== -1)))))
					startFall();
			}
			break;
			// Swaps slide 8 pixels (2048) per tick and snap to the target: from x 105 toward 128
			// the gem passes 113 and 121 and is clamped to 128 on the third tick.
			case 1: {
				boolean arrived = false;
				switch (this.moveDir) {
					case -2: {
						this.posX += 2048;
						if (this.posX >= this.targetPos) {
							arrived = true;
							this.posX = this.targetPos;
						}
					}
					break;
					case -1: {
						this.posY += 2048;
						if (this.posY >= this.targetPos) {
							arrived = true;
							this.posY = this.targetPos;
						}
					}
					break;
					case 1: {
						this.posY -= 2048;
						if (this.posY <= this.targetPos) {
							arrived = true;
							this.posY = this.targetPos;
						}
					}
					break;
					case 2: {
						this.posX -= 2048;
						if (this.posX <= this.targetPos) {
							arrived = true;
							this.posX = this.targetPos;
						}
					}
					break;
				}
				// Arrival ends the swap and checks matches as a player move, which can charge or
				// fire a tool.
				if (arrived) {
					this.stage = 0;
					if (actorType == 0) {
						checkMatches(row, col, this, true);
						swapped = false;
					}
				}
			}
			break;
			// Stage 2 waits for the fall-start animation and then takes the cell below, unless
			// flag bit 0 says the gem is already in place.
			case 2: {
				switch (actorType) {
					case 0:
						nextAnim = toSpecialAnim((kind << 5) + 2);
						break;
					case 2:
						nextAnim = (variant * 12 + 3);
						break;
				}
				if (this.frameDone) {
					this.stage = 3;
					setAnimation(nextAnim, true);
					boolean alreadyMoved = (this.flags & 0x1) != 0;
					if (!alreadyMoved) {
						moveDown();
					}
					this.flags &= -2;
				}
			}
			break;
			case 3: {
				switch (this.actorType) {
					case 0:
						nextAnim = toSpecialAnim((kind << 5) + 3);
						break;
					case 2:
						nextAnim = (variant * 12 + 4);
						break;
				}
				// Once posY reaches the resting point of the current row the gem either moves on
				// into an empty cell below or lands.
				if (this.posY >= groundY) {
					// Row 0 is the floor, so the gem snaps to groundY and lands.
					if (this.row == 0) {
						this.posY = groundY;
						this.stage = 4;
						setAnimation(nextAnim, true);

						int lowerRow = this.row;
						int lowerCol = this.col;
						lowerRow--;
						if (this.row != 0) {
							Actor below
									= GameCanvas.actors[board[lowerRow][lowerCol]];
							if (below.actorType == 0
									&& below.isStage(0)) {
								if (this.special) {
									below.setAnimation((below.kind << 5) + 30, true);
								} else {
									below
											.setAnimation((below.kind << 5) + 13, true);
								}
							}
						}
					} else {
						// A gem moves on only when the cell below is empty and is not in row 0;
						// otherwise it snaps to its row and lands.
						int belowRow = this.row - 1;
						if (board[belowRow][this.col] == -1
								&& belowRow != 0)
							moveDown();
						else {
							this.posY = groundY;
							this.stage = 4;
							setAnimation(nextAnim, true);
						}
					}
				}
			}
			break;
			// Clearing plays two animations: the clear animation, then 192; after 192 the gem is
			// freed.
			case 5:
				switch (this.actorType) {
					case 0:
						if (this.frameDone) {
							if (this.animId != 192) {
								this.depth = 15;
								setAnimation(192, true);
							} else {
								// A gem with a tool leaves a type 2 item in its cell, which takes
								// over the board entry; otherwise the cell becomes empty.
								if (this.variant != -1) {
									// Leave the bonus item behind in the cleared cell
									int bonusVariant = this.variant;
									int cellRow = this.row;
									int cellCol = this.col;
									Actor bonus = create(2, bonusVariant * 12 + 1,
											37 + cellCol * 23 << 8, 201 - cellRow * 22 << 8, false);
									bonus.row = cellRow;
									bonus.col = cellCol;
									bonus.stage = 2000;
									bonus.variant = bonusVariant;
									board[cellRow][cellCol] = (short) bonus.slot;
									this.variant = -1;
								} else {
									board[this.row][this.col] = -1;
								}
								if (this.special) {
									specialsOnBoard--;
									this.kind = 0;
								}
								GameCanvas.deactivateActor(this.slot);
							}
						}
						break;
				}
				break;
		}

		// Under the cursor an idle gem that is not already lifted plays its hover animation
		// (offset 6, or variant * 12 + 5 for items).
		if (cursorRow == this.row && cursorCol == this.col) {
			if (isStage(0)) {
				boolean lifted = false;
				switch (this.actorType) {
					case 0:
						if (this.special)
							lifted
									= ((this.animId
									== ((this.kind << 5) + 24))
									|| (this.animId
									== ((this.kind << 5) + 25))
									|| (this.animId
									== ((this.kind << 5) + 26)));
						else {
							lifted
									= ((this.animId
									== ((this.kind << 5) + 7))
									|| (this.animId
									== ((this.kind << 5) + 8))
									|| (this.animId
									== ((this.kind << 5) + 9)));
						}
						break;
					case 2:
						lifted = ((this.animId
								== (this.variant * 12 + 6))
								|| (this.animId
								== (this.variant * 12 + 7))
								|| (this.animId
								== (this.variant * 12 + 8)));
						break;
				}
				if (!lifted
						&& GameCanvas.actors[board[cursorRow][cursorCol]]
						.kind != -1) {
					nextAnim = -1;
					switch (this.actorType) {
						case 0:
							nextAnim
									= this.toSpecialAnim((this.kind << 5)
									+ 6);
							break;
						case 2:
							nextAnim = (this.variant * 12 + 5);
							break;
					}
					this.setAnimation(nextAnim, false);
				}
			}
		} else {
			// Away from the cursor a finished hover animation returns to idle.
			boolean hovered = false;
			switch (this.actorType) {
				case 0:
					hovered = ((!((this.animId
							== (this.kind << 5) + 6)
							|| (this.animId
							== (this.kind << 5) + 23))
							|| !this.frameDone) ? false : true);
					break;
				case 2:
					hovered = ((this.animId == (this.variant * 12
							+ 5))
							&& this.frameDone);
					break;
			}
			if (hovered) {
				nextAnim = -1;
				switch (this.actorType) {
					case 0:
						nextAnim = toSpecialAnim(this.kind << 5);
						break;
					case 2:
						nextAnim = this.variant * 12;
						break;
				}
				setAnimation(nextAnim, false);
			}
		}
		// Landing on a gem makes it play a bump (offset 13, or 30 on a special), which returns to
		// idle when done.
		if (this.actorType == 0 && this.frameDone) {
			if (this.animId == (this.kind << 5) + 30) {
				this.setAnimation((this.kind << 5) + 15, true);
			} else if (this.animId == (this.kind << 5) + 13) {
				this.setAnimation(this.kind << 5, true);
			}
		}
		// The lift intro (7, or 24 on a special) moves on to the held loop once it finishes.
		switch (this.actorType) {
			case 0:
				if (this.frameDone) {
					if (this.animId == (this.kind << 5) + 24) {
						this.setAnimation(this.animId + 1, true);
					} else if (this.animId == (this.kind << 5) + 7) {
						this.setAnimation(this.animId + 1, true);
					}
				}
				break;
			case 2:
				if (this.animId == (this.variant * 12 + 6)) {
					if (this.frameDone) {
						this.setAnimation(this.animId + 1, true);
					}
				}
				break;
		}
		// The drop animation (9, or 26 on a special) ends at the idle animation.
		switch (this.actorType) {
			case 0:
				if (this.frameDone) {
					if (this.animId == (this.kind << 5) + 26) {
						this.setAnimation((this.kind << 5) + 15, true);
					} else if (this.animId == (this.kind << 5) + 9) {
						this.setAnimation(this.kind << 5, true);
					}
				}
				break;
			case 2:
				if (this.animId == (this.variant * 12 + 8)) {
					if (this.frameDone) {
						this.setAnimation(this.variant * 12, true);
					}
				}
				break;
		}
	}

	/**
	 * Out-of-range cells print the indices and change nothing; otherwise the piece in the cell
	 * goes back to stage 0 and its idle animation.
	 */
	private void resetCell(int cellRow, int cellCol) {
		if (cellRow < 0 || cellRow >= 8 || cellCol < 0 || cellCol >= 7) {
			System.out.println(new StringBuffer().append("line_id = ")
					.append(cellRow)
					.toString());
			System.out.println(new StringBuffer().append("row_id = ")
					.append(cellCol)
					.toString());
		} else {
			Actor target
					= GameCanvas.actors[board[cellRow][cellCol]];
			target.stage = 0;
			int anim = -1;
			switch (target.actorType) {
				case 0:
					anim
							= toSpecialAnim(target.kind
							<< 5);
					break;
				case 2:
					anim = target.variant * 12;
					break;
			}
			target.setAnimation(anim, true);
		}
	}

	final boolean isStage(int value) {
		if (this.stage == value)
			return true;
		return false;
	}

	/**
	 * Maps a slot of the normal set to the special set of this gem's kind: slot 0 becomes 15 and
	 * slots 1 to 14 become slot + 17. Kind 2 at animation 71 maps to 88; slots 15 and above give
	 * -1. Non-special gems get the id back unchanged.
	 */
	private int toSpecialAnim(int anim) {
		if (this.special) {
			int mapped = -1;
			switch (anim % 32) {
				case 0:
					mapped = (this.kind << 5) + 15;
					break;
				case 1:
					mapped = (this.kind << 5) + 18;
					break;
				case 2:
					mapped = (this.kind << 5) + 19;
					break;
				case 3:
					mapped = (this.kind << 5) + 20;
					break;
				case 4:
					mapped = (this.kind << 5) + 21;
					break;
				case 5:
					mapped = (this.kind << 5) + 22;
					break;
				case 6:
					mapped = (this.kind << 5) + 23;
					break;
				case 7:
					mapped = (this.kind << 5) + 24;
					break;
				case 8:
					mapped = (this.kind << 5) + 25;
					break;
				case 9:
					mapped = (this.kind << 5) + 26;
					break;
				case 10:
					mapped = (this.kind << 5) + 27;
					break;
				case 11:
					mapped = (this.kind << 5) + 28;
					break;
				case 12:
					mapped = (this.kind << 5) + 29;
					break;
				case 13:
					mapped = (this.kind << 5) + 30;
					break;
				case 14:
					mapped = (this.kind << 5) + 31;
					break;
			}
			anim = mapped;
		}
		return anim;
	}

	/**
	 * The shift binds after the subtraction, so row 3 gives (201 - 66) << 8 = 34560.
	 */
	private void updateGroundY() {
		this.groundY = 201 - this.row * 22 << 8;
	}

	/**
	 * Needs row 1 or above: the slot moves to the cell below, the old cell empties, and the
	 * resting point moves down one row.
	 */
	private void moveDown() {
		board[this.row - 1][this.col] = board[this.row][this.col];
		board[this.row][this.col] = -1;
		this.row--;
		updateGroundY();
	}

	/**
	 * Gems play the fall-start animation at offset 1 (18 when special) and items variant * 12 + 2;
	 * stage 2 waits for it before moving.
	 */
	private void startFall() {
		this.stage = 2;
		switch (this.actorType) {
			case 0:
				if (this.special)
					this.setAnimation((this.kind << 5) + 18, true);
				else
					this.setAnimation((this.kind << 5) + 1, true);
				break;
			case 2:
				this.setAnimation(this.variant * 12 + 2, true);
				break;
		}
	}

	private static boolean isIdle(Actor piece) {
		if (piece.isStage(0))
			return true;
		return false;
	}

	private static void startMove(Actor piece) {
		piece.stage = 1;
	}

	/**
	 * Does nothing unless both gems are idle. The board and row/col values swap at once, while
	 * both gems slide to their new cells over the next ticks. The first gets depth 11 so it shows
	 * above the other. Player swaps are added to linkedPairs for the controller to keep or
	 * reverse.
	 */
	private void swap(int fromRow, int fromCol, int fromDir, int toRow, int toCol,
				   int toDir, boolean revert) {
		Actor first = GameCanvas.actors[board[fromRow][fromCol]];
		Actor second = GameCanvas.actors[board[toRow][toCol]];
		if (isIdle(first)
				&& isIdle(second)) {
			startMove(first);
			first.moveDir = fromDir;
			first.depth = 11;
			switch (fromDir) {
				case -2:
					first.targetPos = first.posX + 5888;
					break;
				case -1:
					first.targetPos = first.posY + 5632;
					break;
				case 1:
					first.targetPos = first.posY - 5632;
					break;
				case 2:
					first.targetPos = first.posX - 5888;
					break;
			}
			board[fromRow][fromCol] = (short) second.slot;
			second.row = fromRow;
			second.col = fromCol;
			startMove(second);
			second.moveDir = toDir;
			second.depth = 10;
			switch (toDir) {
				case -2:
					second.targetPos = second.posX + 5888;
					break;
				case -1:
					second.targetPos = second.posY + 5632;
					break;
				case 1:
					second.targetPos = second.posY - 5632;
					break;
				case 2:
					second.targetPos = second.posX - 5888;
					break;
			}
			board[toRow][toCol] = (short) first.slot;
			first.row = toRow;
			first.col = toCol;
			if (!revert)
				linkedPairs.addElement
						(new int[]{first.slot,
								second.slot});
		}
	}

	/**
	 * False outside the grid, on an empty or blocked cell, or on a piece that is not idle.
	 */
	private boolean canSwapAtCursor() {
		if (cursorRow >= 8 || cursorCol < 0 || cursorRow < 0
				|| cursorCol >= 7)
			return false;
		if (board[cursorRow][cursorCol] == -1
				|| ((board[cursorRow][cursorCol]) == -2))
			return false;
		if (isIdle(GameCanvas.actors[board[cursorRow][cursorCol]]))
			return true;
		return false;
	}

	/**
	 * False on empty or blocked cells and on items (kind -1), true only for an idle gem.
	 */
	private static boolean isCursorOnIdlePiece() {
		if ((board[cursorRow][cursorCol] == -1
				|| ((board[cursorRow][cursorCol]) == -2)))
			return false;
		if ((board[cursorRow][cursorCol]) == -1
				|| ((board[cursorRow][cursorCol]) == -2))
			return false;
		Actor target
				= GameCanvas.actors[board[cursorRow][cursorCol]];
		if (target.kind == -1)
			return false;
		if (target.isStage(0))
			return true;
		return false;
	}

	/**
	 * Puts the cursor back to animation 0 and plays the drop animation of the piece under it
	 * (offset 9, or variant * 12 + 8 for items).
	 */
	private void deselect() {
		setAnimation(0, true);
		Actor target
				= GameCanvas.actors[board[cursorRow][cursorCol]];
		int anim = -1;
		switch (target.actorType) {
			case 0:
				anim = toSpecialAnim((target.kind << 5) + 9);
				break;
			case 2:
				anim = target.variant * 12 + 8;
				break;
		}
		target.setAnimation(anim, true);
	}

	/**
	 * Tests whether a gem of pieceKind placed at the given cell would complete a run: two idle
	 * gems of that kind next to it in a line are enough. Each skip flag excludes the side the gem
	 * would leave from.
	 */
	private static boolean hasRun(int pieceKind, int cellRow, int cellCol, boolean skipLeft,
							 boolean skipRight, boolean skipDown,
							 boolean skipUp) {
		if (cellRow < 0 || cellCol < 0 || cellRow >= 8 || cellCol >= 7)
			return false;
		// Left and right share one count, so one match on each side (X _ X) also counts.
		Vector vector = new Vector();
		int n = cellCol;
		if (!skipLeft) {
			while (--n >= 0 && board[cellRow][n] != -1 && board[cellRow][n] != -2) {
				Actor piece
						= GameCanvas.actors[board[cellRow][n]];
				if (!(piece.isStage(0)))
					break;
				if (piece.kind != pieceKind)
					break;
				vector.addElement(piece);
				if (vector.size() >= 2)
					return true;
			}
		}
		n = cellCol;
		if (!skipRight) {
			while (++n < 7 && board[cellRow][n] != -1 && board[cellRow][n] != -2) {
				Actor piece
						= GameCanvas.actors[board[cellRow][n]];
				if (!(piece.isStage(0)))
					break;
				if (piece.kind != pieceKind)
					break;
				vector.addElement(piece);
				if (vector.size() >= 2)
					return true;
			}
		}
		// The vertical count starts from zero, so horizontal and vertical neighbours are never
		// added together.
		n = cellRow;
		vector.removeAllElements();
		if (!skipDown) {
			while (--n >= 0 && board[n][cellCol] != -1 && board[n][cellCol] != -2) {
				Actor piece
						= GameCanvas.actors[board[n][cellCol]];
				if (!(piece.isStage(0)))
					break;
				if (piece.kind != pieceKind)
					break;
				vector.addElement(piece);
				if (vector.size() >= 2)
					return true;
			}
		}
		if (!skipUp) {
			n = cellRow;
			while (++n < 8 && board[n][cellCol] != -1 && board[n][cellCol] != -2) {
				Actor piece
						= GameCanvas.actors[board[n][cellCol]];
				if (!(piece.isStage(0)))
					break;
				if (piece.kind != pieceKind)
					break;
				vector.addElement(piece);
				if (vector.size() >= 2)
					return true;
			}
		}
		return false;
	}

	/**
	 * Collects gems of the same kind next to the cell, idle or already clearing, first along the
	 * row and then along the column. Two or more in a line clear that line together with the gem;
	 * a gem that completes both lines is scored twice.
	 */
	private void checkMatches(int cellRow, int cellCol, Actor piece, boolean byPlayer) {
		int n = cellCol;
		Vector rowMatches = new Vector();
		while (--n >= 0 && board[cellRow][n] != -1 && board[cellRow][n] != -2) {
			Actor left
					= GameCanvas.actors[board[cellRow][n]];
			if (left.isStage(0)
					|| left.isStage(5)) {
				if (left.kind
						== piece.kind) {
					rowMatches.addElement(left);
				} else
					break;
			} else
				break;
		}
		n = cellCol;
		Actor right;
		while (++n < 7 && board[cellRow][n] != -1 && board[cellRow][n] != -2 &&
				((right = GameCanvas.actors[board[cellRow][n]]).isStage(0) ||
						(right.isStage(5))) &&
				right.kind
						== piece.kind) {
			rowMatches.addElement(right);
		}
		int m;
		Actor matched;
		// Each matched gem is scored and each special one counts toward specialsCleared and starts
		// a hero attack.
		if (rowMatches.size() >= 2) {
			for (m = 0; m < rowMatches.size(); m++) {
				matched
						= (Actor)rowMatches.elementAt(m);
				scorePiece(matched);
				if (matched.special && GameCanvas.currentScreen == 10) {
					specialsCleared++;
					specialsCleared
							= (specialsCleared < GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][1]
							? specialsCleared : GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][1]);
					GameCanvas.triggerHeroAttack();
				}
			}
			registerCombo();
			scorePiece(piece);
			// After scorePiece a special gem is at slot 31 and a normal one at 14, so the slot
			// test picks out specials.
			if (piece.animId % 32 >= 15 && GameCanvas.currentScreen == 10) {
				specialsCleared++;
				specialsCleared
						= (specialsCleared < GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][1]
						? specialsCleared : GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][1]);
				GameCanvas.triggerHeroAttack();
			}
			// Only a player move whose kind matches the selected kind can charge or fire a tool;
			// any other player match resets the tool sprites.
			if (byPlayer) {
				if (GameCanvas.selectedKind == piece.animId / 32) {
					GameCanvas.matchedKind = GameCanvas.selectedKind;
					triggerAction();
				} else {
					GameCanvas.chargedKind = -1;
					GameCanvas.cursor = -1;
					GameCanvas.stageBombSpriteAnim = 0;
					GameCanvas.timeSpriteAnim = 0;
					GameCanvas.stageBoxSpriteAnim = 0;
					GameCanvas.randomBombSpriteAnim = 4;
				}
			}
		}

		n = cellRow;
		Vector colMatches = new Vector();
		while (--n >= 0 && board[n][cellCol] != -1 && board[n][cellCol] != -2) {
			Actor below
					= GameCanvas.actors[board[n][cellCol]];
			if (below.isStage(0)
					|| below.isStage(5)) {
				if (below.kind
						== piece.kind)
					colMatches.addElement(below);
				else
					break;
			} else
				break;
		}
		n = cellRow;
		while (++n < 8 && board[n][cellCol] != -1 && board[n][cellCol] != -2 &&
				((matched = GameCanvas.actors[board[n][cellCol]]).isStage(0) ||
						matched.isStage(5)) &&
				matched.kind
						== piece.kind) {
			colMatches.addElement(matched);
		}
		if (colMatches.size() >= 2) {
			for (m = 0; m < colMatches.size(); m++) {
				matched
						= (Actor)colMatches.elementAt(m);
				scorePiece(matched);
				if (matched.special && GameCanvas.currentScreen == 10) {
					specialsCleared++;
					specialsCleared
							= (specialsCleared < GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][1]
							? specialsCleared : GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][1]);
					GameCanvas.triggerHeroAttack();
				}
			}
			registerCombo();
			scorePiece(piece);
			if (piece.animId % 32 >= 15 && GameCanvas.currentScreen == 10) {
				specialsCleared++;
				specialsCleared
						= (specialsCleared < GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][1]
						? specialsCleared : GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][1]);
				GameCanvas.triggerHeroAttack();
			}
			if (byPlayer) {
				if (GameCanvas.selectedKind == piece.animId / 32) {
					GameCanvas.matchedKind = GameCanvas.selectedKind;
					triggerAction();
				} else {
					GameCanvas.chargedKind = -1;
					GameCanvas.cursor = -1;
					GameCanvas.stageBombSpriteAnim = 0;
					GameCanvas.timeSpriteAnim = 0;
					GameCanvas.stageBoxSpriteAnim = 0;
					GameCanvas.randomBombSpriteAnim = 4;
				}
			}
		}
		// The bonus size counts the gem itself: two in the row and two in the column give 5.
		if (rowMatches.size() >= 2 && colMatches.size() >= 2)
			assignBonus(piece, rowMatches.size() + colMatches.size() + 1);
		else if (rowMatches.size() >= 2)
			assignBonus(piece, rowMatches.size() + 1);
		else if (colMatches.size() >= 2)
			assignBonus(piece, colMatches.size() + 1);
		if (rowMatches.size() >= 2 || colMatches.size() >= 2)
			comboCount++;
		// Outside mode 1 on screen 10, a full monster damage bar stops the clock, plays a special
		// animation on idle special gems and switches to state 92.
		if (GameCanvas.gameMode != 1) {
			if (GameCanvas.currentScreen == 10) {
				if (GameCanvas.monsterDamageShown == GameCanvas.hpBarImage.getHeight()) {
					GameCanvas.clockTimer.stop();
					for (int r = 0; r < 8; r++) {
						for (int c = 0; c < 7; c++) {
							if (board[r][c] != -2
									&& board[r][c] != -1) {
								if ((GameCanvas.actors[board[r][c]].special) && (GameCanvas.actors[board[r][c]].isStage(0))) {
									GameCanvas.actors[board[r][c]].switchAnimation(21 + (GameCanvas.actors[board[r][c]].kind << 5));
								}
							}
						}
					}
					GameCanvas.setGameState(92);
					return;
				}
			}
		}
	}

	/**
	 * Raises the combo chain and sets the score step; maxCombo records the chain before the floor
	 * of 3 is applied.
	 */
	static void registerCombo() {
		GameCanvas.comboChain++;
		GameCanvas.comboShown = true;
		if (GameCanvas.comboChain >= 2) {
			if (GameCanvas.currentScreen == 10) {
				GameCanvas.comboShown = true;
				if (GameCanvas.comboChain >= 20) {
					GameCanvas.coolShown = true;
				}
			}
		}
		if (GameCanvas.comboChain > maxCombo) {
			maxCombo = GameCanvas.comboChain;
		}
		GameCanvas.lastComboTime = System.currentTimeMillis();
		if (GameCanvas.comboChain < 3) {
			GameCanvas.comboChain = 3;
		}
		// The step is the chain rounded down to an even number: chain 7 gives 6, and the floor of
		// 3 makes the smallest step 2, capped at 99.
		GameCanvas.bonusCount = 2 * (GameCanvas.comboChain / 2);
		if (GameCanvas.bonusCount > 99) {
			GameCanvas.bonusCount = 99;
		}
		GameCanvas.scoreRiseY = 0;
		scored = true;
	}

	/**
	 * Adds the current combo step to the score, puts the gem into stage 5 and starts its clear
	 * animation, remapped to the special set for specials.
	 */
	final void scorePiece(Actor target) {
		GameCanvas.totalScore += GameCanvas.bonusCount;
		if (target.isSpecialAnim()) {
			GameCanvas.menuIndex++;
		}
		removedCount++;
		target.stage = 5;
		target.setAnimation((target.kind << 5) + 14, true);
		if (target.special) {
			target.setAnimation(target.toSpecialAnim(target.animId), true);
		}
	}

	/**
	 * Animation slots 15 to 31 of each kind belong to the special set.
	 */
	private boolean isSpecialAnim() {
		if (this.animId % 32 >= 15) {
			return true;
		}
		return false;
	}

	/**
	 * Creates the gem for a cell from a preset or random kind, optionally picking a kind that does
	 * not complete a run of three.
	 */
	private Actor spawnPiece(int cellRow, int cellCol, int x, int y,
				boolean avoidRuns, boolean special) {
		// In the first training level of mode 0, or in mode 2, once presetCountdown has reached 0,
		// kinds come from GameCanvas.presetBoard and cell (6, 1) is always special.
		if ((GameCanvas.worldIndex == 0 && GameCanvas.levelIndex == 0 && GameCanvas.trainingActive && GameCanvas.presetCountdown <= 0 && GameCanvas.gameMode == 0) || GameCanvas.gameMode == 2 && GameCanvas.presetCountdown <= 0) {
			short presetKind = GameCanvas.presetBoard[cellRow][cellCol];
			if (cellRow == 6 && cellCol == 1) {
				return createPiece(presetKind, cellRow, cellCol,
						x, y, true);
			}
			return createPiece(presetKind, cellRow, cellCol,
					x, y, special);
		}
		// Mode 1 draws kinds 0 to 4; other modes draw 0 to levelParams entry 0 minus 1.
		int pieceKind;
		if (GameCanvas.gameMode == 1) {
			pieceKind = RandomUtil.nextInt(0, 4);
		} else {
			pieceKind = RandomUtil.nextInt(0, GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][0] - 1);
		}
		// Boards are dealt from row 0 upward and from column 0 right, so the two cells to the left
		// and the two below are always filled before a cell is checked.
		if (!avoidRuns) {
			return createPiece(pieceKind, cellRow, cellCol,
					x, y, special);
		}
		// Pick the next kind that does not complete a run of three
		for (;;) {
			boolean allowed = true;
			int tryKind = pieceKind;
			int c = cellCol;
			int r = cellRow;
			int left1 = c - 1 < 0 ? -1
					: (GameCanvas.actors[board[r][c - 1]]).kind;
			int left2 = c - 2 < 0 ? -1
					: (GameCanvas.actors[board[r][c - 2]]).kind;
			int below1
					= r - 1 < 0 ? -1
					: (GameCanvas.actors[board[r - 1][c]]).kind;
			int below2
					= r - 2 < 0 ? -1
					: GameCanvas.actors[(board[r - 2][c])].kind;
			// A kind is refused only when both cells on one side already hold it: left kinds 2 and
			// 2 with a draw of 2 try 3 next, wrapping to 0 at levelParams entry 0.
			if (!(left1 != left2 || left1 != tryKind))
				allowed = false;
			else if (!(below1 != below2 || below1 != tryKind))
				allowed = false;
			if (allowed) {
				return createPiece(pieceKind, cellRow, cellCol,
						x, y, special);
			}
			pieceKind++;
			if (pieceKind >= GameCanvas.levelParams[GameCanvas.worldIndex][GameCanvas.levelIndex][0])
				pieceKind = 0;
		}
	}

	/**
	 * Pixel coordinates become fixed point here, and the board entry points to the new slot at
	 * once, so later spawns on the same board can read this gem's kind.
	 */
	private static Actor createPiece(int pieceKind, int cellRow, int cellCol,
			  int x, int y, boolean special) {
		Actor piece
				= create(0, kindBase[pieceKind], x << 8, y << 8,
				false);
		piece.kind = pieceKind;
		piece.row = cellRow;
		piece.col = cellCol;
		board[cellRow][cellCol] = (short) piece.slot;
		if (special) {
			piece.special = true;
			piece.setAnimation(piece.toSpecialAnim(piece.animId), true);
		}
		return piece;
	}
}
