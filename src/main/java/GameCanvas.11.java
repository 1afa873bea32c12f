import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	static final int screenWidth;
	public static Sprite[] sprites;
	static Piece[] actors;
	static int gameState;
	static int nextState;
	static int stateTimer;
	static int frameCount;
	static int levelIndex;
	static final short[][][] levelData2;
	static int gameMode;
	static int bonusCount;
	static int baseScore;
	static int actionCount;
	private static int actionE;
	private static int actionF;
	private static int actionG;

	public static void activateReachable(final int n) {
		for (int i = 0;i < 8;i++) {
			for (int j = 0;j < 7;j++) {
				if (Piece.board[i][j] != -2 && Piece.board[i][j] != -1 && GameCanvas.actors[Piece.board[i][j]].special && GameCanvas.actors[Piece.board[i][j]].hasState(0) && GameCanvas.actors[Piece.board[i][j]].kind != -1 && ((GameCanvas.gameMode == 0 && Piece.scoreAccum < GameCanvas.levelData2[GameCanvas.baseScore][GameCanvas.levelIndex][1]) || GameCanvas.gameMode == 1)) {
					Piece.recordMatch();
					GameCanvas.actors[Piece.board[i][j]].scorePiece(GameCanvas.actors[Piece.board[i][j]]);
					Piece.spawnAt(1, i, j);
					++Piece.scoreAccum;
					updateMenuSelection();
					if (GameCanvas.actionCount >= n + 2) {
						GameCanvas.actionCount = 0;
						return;
					}
					++GameCanvas.actionCount;
				}
			}
		}
	}

	public static void randomlyActivate(final int n) {
		for (int i = 0;i < n + 2;++i) {
			final int randomInRange = RandomUtil.randomInRange(1, 7);
			final int randomInRange2 = RandomUtil.randomInRange(1, 6);
			if (Piece.board[randomInRange][randomInRange2] != -2 && Piece.board[randomInRange][randomInRange2] != -1 && GameCanvas.actors[Piece.board[randomInRange][randomInRange2]].kind != -1 && !GameCanvas.actors[Piece.board[randomInRange][randomInRange2]].special && GameCanvas.actors[Piece.board[randomInRange][randomInRange2]].animId != 192) {
				final short n2 = Piece.board[randomInRange][randomInRange2];
				GameCanvas.actors[n2].special = true;
				GameCanvas.actors[n2].animId = (GameCanvas.actors[n2].kind << 5) + 15;
			}
		}
		Piece.spawnAt(0, 4, 3);
	}

	private static void processCell(final int n) {
		if (n != -2 && n != -1 && GameCanvas.actors[n].kind != -1) {
			if (GameCanvas.actors[n].special && Piece.scoreAccum < GameCanvas.levelData2[GameCanvas.baseScore][GameCanvas.levelIndex][1]) {
				++Piece.scoreAccum;
				updateMenuSelection();
			}
			Piece.recordMatch();
			GameCanvas.actors[n].scorePiece(GameCanvas.actors[n]);
		}
	}

	public static void applyPattern(final int n) {
		GameCanvas.actionF = RandomUtil.randomInRange(2, 5);
		GameCanvas.actionG = RandomUtil.randomInRange(2, 4);
		if (Piece.board[GameCanvas.actionF][GameCanvas.actionG] != -1 && Piece.board[GameCanvas.actionF][GameCanvas.actionG] != -2 && Piece.board[GameCanvas.actionF][GameCanvas.actionG] != -1 && GameCanvas.actors[Piece.board[GameCanvas.actionF][GameCanvas.actionG]].kind != -1) {
			GameCanvas.actionE = Piece.board[GameCanvas.actionF][GameCanvas.actionG];
			Piece.spawnAt(4, GameCanvas.actionF, GameCanvas.actionG);
		}
		switch (n) {
		case 0: {
			processCell(GameCanvas.actionE);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF - 1][GameCanvas.actionG]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF + 1][GameCanvas.actionG]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF][GameCanvas.actionG - 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF][GameCanvas.actionG + 1]);
			break;
		}
		case 1: {
			processCell(GameCanvas.actionE);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF - 1][GameCanvas.actionG]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF + 1][GameCanvas.actionG]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF][GameCanvas.actionG - 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF][GameCanvas.actionG + 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF - 1][GameCanvas.actionG - 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF + 1][GameCanvas.actionG + 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF - 1][GameCanvas.actionG + 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF + 1][GameCanvas.actionG - 1]);
			break;
		}
		case 2: {
			processCell(GameCanvas.actionE);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF - 1][GameCanvas.actionG]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF + 1][GameCanvas.actionG]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF][GameCanvas.actionG - 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF][GameCanvas.actionG + 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF - 1][GameCanvas.actionG - 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF + 1][GameCanvas.actionG + 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF - 1][GameCanvas.actionG + 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF + 1][GameCanvas.actionG - 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF + 2][GameCanvas.actionG]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF - 2][GameCanvas.actionG]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF][GameCanvas.actionG + 2]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF][GameCanvas.actionG - 2]);
			break;
		}
		case 3: {
			processCell(GameCanvas.actionE);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF - 1][GameCanvas.actionG]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF + 1][GameCanvas.actionG]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF][GameCanvas.actionG - 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF][GameCanvas.actionG + 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF - 1][GameCanvas.actionG - 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF + 1][GameCanvas.actionG + 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF - 1][GameCanvas.actionG + 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF + 1][GameCanvas.actionG - 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF + 2][GameCanvas.actionG]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF - 2][GameCanvas.actionG]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF][GameCanvas.actionG + 2]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF][GameCanvas.actionG - 2]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF - 2][GameCanvas.actionG - 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF - 2][GameCanvas.actionG + 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF - 1][GameCanvas.actionG + 2]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF + 1][GameCanvas.actionG + 2]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF + 2][GameCanvas.actionG + 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF + 2][GameCanvas.actionG - 1]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF + 1][GameCanvas.actionG - 2]);
			processCell(GameCanvas.actionE = Piece.board[GameCanvas.actionF - 1][GameCanvas.actionG - 2]);
			break;
		}
		}
	}

	// Reads the long stored in the first record of the named store; 0 if the store is empty or unreadable.
	private static long readLongRecord(final String s) {
		RecordStore open = null;
		DataInputStream dataInputStream = null;
		ByteArrayInputStream byteArrayInputStream = null;
		try {
			open = RecordStore.openRecordStore(s, true);
			if (open.getNumRecords() > 0) {
				dataInputStream = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(open.getRecord(1)));
				return dataInputStream.readLong();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if (byteArrayInputStream != null) {
				try {
					byteArrayInputStream.close();
				}
				catch (IOException ex2) {
					ex2.printStackTrace();
				}
			}
			if (open != null) {
				try {
					open.closeRecordStore();
				}
				catch (Exception ex3) {
					ex3.printStackTrace();
				}
			}
		}
		return 0L;
	}
}
