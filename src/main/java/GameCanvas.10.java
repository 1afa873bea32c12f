import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas
		implements Runnable {
	static final int BASE_VALUE;
	public static Sprite sprites[];
	static Piece pieces[];
	static byte tileData[][][];
	static int currentState;
	static int stageIndex;
	static final short stageLimits[][][];
	static int levelIndex;
	static int auxValue;
	// Pieces cleared so far by the current clearTilesOfType run
	private static int clearedCount;

	// Looks for three pieces of one kind that a single move would line up and
	// marks each starting cell as a hint. Board cells holding -1 or -2 have no piece.
	private static void findMatches() {
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 5; col++)
				if (Piece.board[row][col] != -1
						&& Piece.board[row + 1][col + 1] != -1
						&& Piece.board[row + 2][col + 1] != -1
						&& Piece.board[row + 1][col + 1] != -1
						&& Piece.board[row + 1][col + 2] != -1
						&& Piece.board[row][col] != -2
						&& Piece.board[row + 1][col + 1] != -2
						&& Piece.board[row + 2][col + 1] != -2
						&& Piece.board[row + 1][col + 1] != -2
						&& Piece.board[row + 1][col + 2] != -2
						&& Piece.board[row][col] != -1
						&& Piece.board[row][col] != -2
						&& (Piece.board[row + 1][col + 1] != -1
								&& Piece.board[row + 2][col + 1] != -1
								&& Piece.board[row + 1][col + 1] != -1
								&& Piece.board[row + 1][col + 2] != -1
								&& Piece.board[row + 1][col + 1] != -2
								&& Piece.board[row + 2][col + 1] != -2
								&& Piece.board[row + 1][col + 1] != -2
								&& Piece.board[row + 1][col + 2] != -2
								&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row + 1][col + 1]].kind
								&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row + 2][col + 1]].kind || GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row + 1][col + 1]].kind
								&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row + 1][col + 2]].kind))
					drawHelpHint(row, col);

		}

		for (int row = 7; row >= 2; row--) {
			for (int col = 0; col < 5; col++)
				if (Piece.board[row][col] != -1
						&& Piece.board[row - 1][col + 1] != -1
						&& Piece.board[row - 2][col + 1] != -1
						&& Piece.board[row - 1][col + 1] != -1
						&& Piece.board[row - 1][col + 2] != -1
						&& Piece.board[row][col] != -2
						&& Piece.board[row - 1][col + 1] != -2
						&& Piece.board[row - 2][col + 1] != -2
						&& Piece.board[row - 1][col + 1] != -2
						&& Piece.board[row - 1][col + 2] != -2
						&& Piece.board[row][col] != -1
						&& Piece.board[row][col] != -2
						&& (Piece.board[row - 1][col + 1] != -1
								&& Piece.board[row - 2][col + 1] != -1
								&& Piece.board[row - 1][col + 1] != -1
								&& Piece.board[row - 1][col + 2] != -1
								&& Piece.board[row - 1][col + 1] != -2
								&& Piece.board[row - 2][col + 1] != -2
								&& Piece.board[row - 1][col + 1] != -2
								&& Piece.board[row - 1][col + 2] != -2
								&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row - 1][col + 1]].kind
								&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row - 2][col + 1]].kind || GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row - 1][col + 1]].kind
								&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row - 1][col + 2]].kind))
					drawHelpHint(row, col);

		}

		for (int row = 0; row < 6; row++) {
			for (int col = 6; col >= 2; col--)
				if (Piece.board[row][col] != -1
						&& Piece.board[row + 1][col - 1] != -1
						&& Piece.board[row + 2][col - 1] != -1
						&& Piece.board[row + 1][col - 2] != -1
						&& Piece.board[row + 1][col - 2] != -1
						&& Piece.board[row][col] != -2
						&& Piece.board[row + 1][col - 1] != -2
						&& Piece.board[row + 2][col - 1] != -2
						&& Piece.board[row + 1][col - 2] != -2
						&& Piece.board[row + 1][col - 2] != -2
						&& Piece.board[row][col] != -1
						&& Piece.board[row][col] != -2
						&& (Piece.board[row + 1][col - 1] != -1
								&& Piece.board[row + 2][col - 1] != -1
								&& Piece.board[row + 1][col - 1] != -1
								&& Piece.board[row + 1][col - 2] != -1
								&& Piece.board[row + 1][col - 1] != -2
								&& Piece.board[row + 2][col - 1] != -2
								&& Piece.board[row + 1][col - 1] != -2
								&& Piece.board[row + 1][col - 2] != -2
								&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row + 1][col - 1]].kind
								&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row + 2][col - 1]].kind || GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row + 1][col - 1]].kind
								&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row + 1][col - 2]].kind))
					drawHelpHint(row, col);

		}

		for (int row = 7; row >= 2; row--) {
			for (int col = 6; col >= 2; col--)
				if (Piece.board[row][col] != -1
						&& Piece.board[row - 1][col - 1] != -1
						&& Piece.board[row - 2][col - 1] != -1
						&& Piece.board[row - 1][col - 2] != -1
						&& Piece.board[row - 1][col - 1] != -1
						&& Piece.board[row][col] != -2
						&& Piece.board[row - 1][col - 1] != -2
						&& Piece.board[row - 2][col - 1] != -2
						&& Piece.board[row - 1][col - 2] != -2
						&& Piece.board[row - 1][col - 1] != -2
						&& Piece.board[row][col] != -1
						&& Piece.board[row][col] != -2
						&& (Piece.board[row - 1][col - 1] != -1
								&& Piece.board[row - 2][col - 1] != -1
								&& Piece.board[row - 1][col - 1] != -1
								&& Piece.board[row - 1][col - 2] != -1
								&& Piece.board[row - 1][col - 1] != -2
								&& Piece.board[row - 2][col - 1] != -2
								&& Piece.board[row - 1][col - 1] != -2
								&& Piece.board[row - 1][col - 2] != -2
								&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row - 1][col - 1]].kind
								&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row - 2][col - 1]].kind || GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row - 1][col - 1]].kind
								&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row - 1][col - 2]].kind))
					drawHelpHint(row, col);

		}

		for (int row = 0; row < 5; row++) {
			for (int col = 0; col < 4; col++)
				if (Piece.board[row][col] != -1
						&& Piece.board[row][col + 2] != -1
						&& Piece.board[row + 2][col] != -1
						&& Piece.board[row][col + 3] != -1
						&& Piece.board[row + 3][col] != -1
						&& Piece.board[row][col] != -2
						&& Piece.board[row][col + 2] != -2
						&& Piece.board[row + 2][col] != -2
						&& Piece.board[row][col + 3] != -2
						&& Piece.board[row + 3][col] != -2
						&& Piece.board[row][col] != -1
						&& Piece.board[row][col] != -2
						&& (Piece.board[row][col + 2] != -1
								&& Piece.board[row][col + 3] != -1
								&& Piece.board[row + 2][col] != -1
								&& Piece.board[row + 3][col] != -1
								&& Piece.board[row][col + 2] != -2
								&& Piece.board[row][col + 3] != -2
								&& Piece.board[row + 2][col] != -2
								&& Piece.board[row + 3][col] != -2
								&& pieces[Piece.board[row][col]].kind == pieces[Piece.board[row][col + 2]].kind
								&& pieces[Piece.board[row][col]].kind == pieces[Piece.board[row][col + 3]].kind || pieces[Piece.board[row][col]].kind == pieces[Piece.board[row + 2][col]].kind
								&& pieces[Piece.board[row][col]].kind == pieces[Piece.board[row + 3][col]].kind))
					drawHelpHint(row, col);

		}

		for (int row = 7; row >= 3; row--) {
			for (int col = 6; col >= 3; col--)
				if (Piece.board[row][col] != -1
						&& Piece.board[row][col - 2] != -1
						&& Piece.board[row][col - 3] != -1
						&& Piece.board[row - 3][col] != -1
						&& Piece.board[row - 2][col] != -1
						&& Piece.board[row][col] != -2
						&& Piece.board[row][col - 2] != -2
						&& Piece.board[row][col - 3] != -2
						&& Piece.board[row - 3][col] != -2
						&& Piece.board[row - 2][col] != -2
						&& Piece.board[row][col] != -1
						&& Piece.board[row][col] != -2
						&& (Piece.board[row][col - 2] != -1
								&& Piece.board[row][col - 3] != -1
								&& Piece.board[row - 2][col] != -1
								&& Piece.board[row - 3][col] != -1
								&& Piece.board[row][col - 2] != -2
								&& Piece.board[row][col - 3] != -2
								&& Piece.board[row - 2][col] != -2
								&& Piece.board[row - 3][col] != -2
								&& pieces[Piece.board[row][col]].kind == pieces[Piece.board[row][col - 2]].kind
								&& pieces[Piece.board[row][col]].kind == pieces[Piece.board[row][col - 3]].kind || pieces[Piece.board[row][col]].kind == pieces[Piece.board[row - 2][col]].kind
								&& pieces[Piece.board[row][col]].kind == pieces[Piece.board[row - 3][col]].kind))
					drawHelpHint(row, col);

		}

		for (int row = 1; row < 7; row++) {
			for (int col = 1; col < 6; col++)
				if (Piece.board[row][col] != -1
						&& Piece.board[row + 1][col + 1] != -1
						&& Piece.board[row + 1][col - 1] != -1
						&& Piece.board[row + 1][col + 1] != -1
						&& Piece.board[row + 1][col - 1] != -1
						&& Piece.board[row][col] != -2
						&& Piece.board[row + 1][col + 1] != -2
						&& Piece.board[row + 1][col - 1] != -2
						&& Piece.board[row + 1][col + 1] != -2
						&& Piece.board[row + 1][col - 1] != -2
						&& Piece.board[row][col] != -1
						&& Piece.board[row][col] != -2
						&& Piece.board[row + 1][col + 1] != -1
						&& Piece.board[row + 1][col - 1] != -1
						&& Piece.board[row + 1][col + 1] != -2
						&& Piece.board[row + 1][col - 1] != -2
						&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row + 1][col + 1]].kind
						&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row + 1][col - 1]].kind)
					drawHelpHint(row, col);

		}

		for (int row = 1; row < 7; row++) {
			for (int col = 6; col > 0; col--)
				if (Piece.board[row][col] != -1
						&& Piece.board[row + 1][col - 1] != -1
						&& Piece.board[row - 1][col - 1] != -1
						&& Piece.board[row - 1][col - 1] != -1
						&& Piece.board[row - 1][col - 1] != -1
						&& Piece.board[row][col] != -2
						&& Piece.board[row + 1][col - 1] != -2
						&& Piece.board[row - 1][col - 1] != -2
						&& Piece.board[row - 1][col - 1] != -2
						&& Piece.board[row - 1][col - 1] != -2
						&& Piece.board[row][col] != -1
						&& Piece.board[row][col] != -2
						&& Piece.board[row + 1][col - 1] != -1
						&& Piece.board[row - 1][col - 1] != -1
						&& Piece.board[row + 1][col - 1] != -2
						&& Piece.board[row - 1][col - 1] != -2
						&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row + 1][col - 1]].kind
						&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row - 1][col - 1]].kind)
					drawHelpHint(row, col);

		}

		for (int row = 6; row > 0; row--) {
			for (int col = 5; col > 0; col--)
				if (Piece.board[row][col] != -1
						&& Piece.board[row - 1][col + 1] != -1
						&& Piece.board[row - 1][col - 1] != -1
						&& Piece.board[row - 1][col - 1] != -1
						&& Piece.board[row - 1][col - 1] != -1
						&& Piece.board[row][col] != -2
						&& Piece.board[row - 1][col + 1] != -2
						&& Piece.board[row - 1][col - 1] != -2
						&& Piece.board[row - 1][col - 1] != -2
						&& Piece.board[row - 1][col - 1] != -2
						&& Piece.board[row][col] != -1
						&& Piece.board[row][col] != -2
						&& Piece.board[row - 1][col + 1] != -1
						&& Piece.board[row - 1][col - 1] != -1
						&& Piece.board[row - 1][col + 1] != -2
						&& Piece.board[row - 1][col - 1] != -2
						&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row - 1][col + 1]].kind
						&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row - 1][col - 1]].kind)
					drawHelpHint(row, col);

		}

		for (int row = 6; row > 0; row--) {
			for (int col = 1; col < 6; col++)
				if (Piece.board[row][col] != -1
						&& Piece.board[row + 1][col + 1] != -1
						&& Piece.board[row + 1][col + 1] != -1
						&& Piece.board[row - 1][col + 1] != -1
						&& Piece.board[row - 1][col + 1] != -1
						&& Piece.board[row][col] != -2
						&& Piece.board[row + 1][col + 1] != -2
						&& Piece.board[row + 1][col + 1] != -2
						&& Piece.board[row - 1][col + 1] != -2
						&& Piece.board[row - 1][col + 1] != -2
						&& Piece.board[row][col] != -1
						&& Piece.board[row][col] != -2
						&& Piece.board[row + 1][col + 1] != -1
						&& Piece.board[row - 1][col + 1] != -1
						&& Piece.board[row + 1][col + 1] != -2
						&& Piece.board[row - 1][col + 1] != -2
						&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row + 1][col + 1]].kind
						&& GameCanvas.pieces[Piece.board[row][col]].kind == GameCanvas.pieces[Piece.board[row - 1][col + 1]].kind)
					drawHelpHint(row, col);

		}

	}

	// Scores pieces of one randomly chosen kind; the mode sets how many are taken
	public static void clearTilesOfType(int mode) {
		int kind = RandomUtil.nextInt(0, 4);
		for (int row = 0; row < 8; row++)
			for (int col = 0; col < 7; col++)
				if (Piece.board[row][col] != -1
						&& Piece.board[row][col] != -2)
					switch (mode) {
					case 0:
						if (Piece.board[row][col] != -1
								&& Piece.board[row][col] != -2
								&& !pieces[Piece.board[row][col]]
										.hasState(5)
								&& Piece.board[row][col] != -1
								&& Piece.board[row][col] != -2
								&& pieces[Piece.board[row][col]].kind != -1
								&& pieces[Piece.board[row][col]].kind == kind) {
							Piece.spawnCursor(row, col);
							Piece.recordMatch();
							pieces[Piece.board[row][col]]
									.scorePiece(pieces[Piece.board[row][col]]);
							if (pieces[Piece.board[row][col]].special
									&& Piece.scoreAccum < stageLimits[levelIndex][stageIndex][1]) {
								Piece.scoreAccum++;
								updateMenuSelection();
							}
							if (clearedCount < 2)
								clearedCount++;
							else {
								clearedCount = 0;
								return;
							}
						}
						continue;

					case 1:
						if (Piece.board[row][col] != -1
								&& !pieces[Piece.board[row][col]].hasState(5)
								&& Piece.board[row][col] != -1
								&& Piece.board[row][col] != -2
								&& pieces[Piece.board[row][col]].kind != -1
								&& pieces[Piece.board[row][col]].kind == kind) {
							Piece.spawnCursor(row, col);
							Piece.recordMatch();
							pieces[Piece.board[row][col]]
									.scorePiece(pieces[Piece.board[row][col]]);
							if (pieces[Piece.board[row][col]].special
									&& Piece.scoreAccum < stageLimits[levelIndex][stageIndex][1]) {
								Piece.scoreAccum++;
								updateMenuSelection();
							}
							if (clearedCount < 4)
								clearedCount++;
							else {
								clearedCount = 0;
								return;
							}
						}
						continue;

					case 2:
						if (Piece.board[row][col] != -1
								&& !pieces[Piece.board[row][col]].hasState(5)
								&& Piece.board[row][col] != -2
								&& Piece.board[row][col] != -1
								&& pieces[Piece.board[row][col]].kind != -1
								&& pieces[Piece.board[row][col]].kind == kind) {
							Piece.spawnCursor(row, col);
							Piece.recordMatch();
							pieces[Piece.board[row][col]]
									.scorePiece(pieces[Piece.board[row][col]]);
							if (pieces[Piece.board[row][col]].special
									&& Piece.scoreAccum < stageLimits[levelIndex][stageIndex][1]) {
								Piece.scoreAccum++;
								updateMenuSelection();
							}
							if (clearedCount < 6)
								clearedCount++;
							else {
								clearedCount = 0;
								return;
							}
						}
						continue;

					case 3:
						if (Piece.board[row][col] != -1
								&& !pieces[Piece.board[row][col]].hasState(5)
								&& Piece.board[row][col] != -2
								&& Piece.board[row][col] != -1
								&& pieces[Piece.board[row][col]].kind != -1
								&& pieces[Piece.board[row][col]].kind == kind) {
							Piece.spawnCursor(row, col);
							Piece.recordMatch();
							pieces[Piece.board[row][col]]
									.scorePiece(pieces[Piece.board[row][col]]);
							if (pieces[Piece.board[row][col]].special
									&& Piece.scoreAccum < stageLimits[levelIndex][stageIndex][1]) {
								Piece.scoreAccum++;
								updateMenuSelection();
							}
							if (clearedCount < 8)
								clearedCount++;
							else {
								clearedCount = 0;
								return;
							}
						}
						break;
					}
	}

	// Scores the pieces of a row, and for modes 2 and 3 also of a column
	public static void clearLineCross(int row, int col, int mode) {
		int c;
		switch (mode) {
		case 0:
			for (c = 0; c < col; c++)
				if (Piece.board[row][c] != -2
						&& Piece.board[row][c] != -1
						&& pieces[Piece.board[row][c]].kind != -1) {
					if (pieces[Piece.board[row][c]].special
							&& Piece.scoreAccum < stageLimits[levelIndex][stageIndex][1]) {
						Piece.scoreAccum++;
						updateMenuSelection();
					}
					Piece.recordMatch();
					pieces[Piece.board[row][c]]
							.scorePiece(pieces[Piece.board[row][c]]);
				}

			return;

		case 1:
			for (c = 0; c < 7; c++)
				if (Piece.board[row][c] != -2
						&& Piece.board[row][c] != -1
						&& pieces[Piece.board[row][c]].kind != -1) {
					if (pieces[Piece.board[row][c]].special
							&& Piece.scoreAccum < stageLimits[levelIndex][stageIndex][1]) {
						Piece.scoreAccum++;
						updateMenuSelection();
					}
					Piece.recordMatch();
					pieces[Piece.board[row][c]]
							.scorePiece(pieces[Piece.board[row][c]]);
				}

			return;

		case 2:
			for (int c2 = 0; c2 < 7; c2++)
				if (Piece.board[row][c2] != -2
						&& Piece.board[row][c2] != -1
						&& pieces[Piece.board[row][c2]].kind != -1) {
					if (pieces[Piece.board[row][c2]].special
							&& Piece.scoreAccum < stageLimits[levelIndex][stageIndex][1]) {
						Piece.scoreAccum++;
						updateMenuSelection();
					}
					Piece.recordMatch();
					pieces[Piece.board[row][c2]]
							.scorePiece(pieces[Piece.board[row][c2]]);
				}

			for (int r = row; r < 8; r++)
				if (Piece.board[r][col] != -2
						&& Piece.board[r][col] != -1
						&& pieces[Piece.board[r][col]].kind != -1) {
					if (pieces[Piece.board[r][col]].special
							&& Piece.scoreAccum < stageLimits[levelIndex][stageIndex][1]) {
						Piece.scoreAccum++;
						updateMenuSelection();
					}
					Piece.recordMatch();
					pieces[Piece.board[r][col]]
							.scorePiece(pieces[Piece.board[r][col]]);
				}

			return;

		case 3:
			for (int c3 = 0; c3 < 7; c3++)
				if (Piece.board[row][c3] != -2
						&& Piece.board[row][c3] != -1
						&& pieces[Piece.board[row][c3]].kind != -1) {
					if (pieces[Piece.board[row][c3]].special
							&& Piece.scoreAccum < stageLimits[levelIndex][stageIndex][1]) {
						Piece.scoreAccum++;
						updateMenuSelection();
					}
					Piece.recordMatch();
					pieces[Piece.board[row][c3]]
							.scorePiece(pieces[Piece.board[row][c3]]);
				}

			for (int r = 0; r < 8; r++)
				if (Piece.board[r][col] != -2
						&& Piece.board[r][col] != -1
						&& pieces[Piece.board[r][col]].kind != -1) {
					if (pieces[Piece.board[r][col]].special
							&& Piece.scoreAccum < stageLimits[levelIndex][stageIndex][1]) {
						Piece.scoreAccum++;
						updateMenuSelection();
					}
					Piece.recordMatch();
					pieces[Piece.board[r][col]]
							.scorePiece(pieces[Piece.board[r][col]]);
				}
			break;
		}
	}

}
