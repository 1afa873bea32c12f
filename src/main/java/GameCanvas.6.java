import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	static final int CAPACITY;

	public static Sprite[] sprites;

	static Stage[] stages;

	static Piece[] actors;

	static byte[][][] frameData;

	static int tick;

	static int totalScore;

	static int bonusCount;

	static int[] levelScores;

	static int scrollX;

	static int comboCounter;

	static int comboTimer;

	static int hitCount;

	static boolean gameOver;

	static int stageNumber;

	static int moveCount;

	static boolean soundOn;

	private static int combo;

	private static int bonusB;

	static int hintTimer;

	private static long lastTimerMillis;

	private static long lastTick2;

	static boolean gameStarted;

	private Image logoImage;

	private static int[] heartCosts;

	static int levelIndex;

	private static boolean levelDone;

	static Timer clockTimer;

	private static Image banner;

	private static int blinkPhase2;

	private static boolean isBlinking;

	private static int bannerX;

	private static int bannerY;

	static int actionA;

	static int heldPiece;

	private static String[] labels;

	private static boolean paused2;

	private static int credits;

	static int hintStatus;

	static int hintRequest;

	static Timer hudLeft;

	private static Image aboutImage;

	private static Image bgImageB;

	private static Image buttonImage;

	private static Image panelImage;

	private static boolean animating;

	private static int tutorialTimer;

	private static int blinkFrame;

	private static int blinkSpeed;

	private static Image kuanImage;

	private static Image imageBossB;

	private static Image imageBossC;

	private Image avatarImage;

	private static Image buttonSheet;

	private static Image imageFlowerB;

	private static Image rankFontImage;

	private static Image aboutTextImage;

	private static Image helpImage;

	private static Image selectBoxImage;

	private static boolean gotoNextAnim;

	private static boolean showCgCharDialog;

	private byte settingsFlag;

	private static int menuKind;

	static int currentScreen;

	private static int counterB;

	static Graphics screenGraphics;

	static int menuCursor;

	private static boolean newGameRequested;

	private static int countdownStep;

	private static int countdownEnd;

	private static int countdownDelay;

	private static Image imageHudA;

	private static Image footerImage;

	private static Image goImage;

	private static Image hpImage;

	private static Image huluImage;

	private static Image imageHudF;

	private static int introOffset;

	private static int mapOffsetX;

	private int[] mapButtonBg;

	private static int cursorY;

	private static boolean cursorMoved;

	private static int fadeStep;

	private static int helpPage;

	private static int[] animFrames;

	private static int animIndex;

	private static int wipeWidth;

	private static int wipeHeight;

	private static int levelNumber;

	static int gameMode;

	private boolean inputChanged;

	private static int choiceIndex;

	private static int progressA;

	private static int progressB;

	private static long baseTime;

	private static int creditsScrollY;

	static long elapsed;

	static int popupScore;

	private static int savedClearedStages;

	private static int clearedStages;

	private static int[] equips;

	private static Image bgImage;

	private static Image[] faceImages;

	private static Image anyKeyImage;

	private static Image cgWordsImage;

	private static Font fontSmall;

	static boolean paused;

	private static int keyBufferA;

	private static int keysReleased;

	private static int keysDown;

	private static int keysHeld;

	private static int keysLast;

	private static int keysPending;

	private static int[] keyQueue;

	private static int keyQueueTail;

	private static int keyQueueHead;

	static boolean firstPlay;

	static int tutorialStep;

	static int selectedItem;

	static boolean roundOver;

	private static Piece cursorPiece;

	private static boolean blinkFlag;

	static short[][] mapData;

	static int baseScore;

	private static Image flashImage;

	private static Image contNumImage;

	private static Image controlImage;

	private static Image coolImage;

	private static Image effectImage;

	private static Image[] animFrames2;

	private static Image bottomImage;

	private static Image hudImage;

	private static Image doorImage;

	private static byte[][][] buttonFont;

	private static byte[][][] frameData2;

	private int bobFrame;

	private static int soundLevel;

	static int cursorIndex;

	static int bagPotion;

	static int bagShield;

	static int bagBomb;

	private static int ropeNum;

	static int bagTorch;

	static int bagKey;

	static int bagMap;

	static int bagFood;

	private static int[] skills;

	static long explodeStartTime;

	static boolean canExplode;

	private static long bonusStartTime;

	private static int bonusX;

	private static int bonusY;

	private static int bonusFrame;

	private static boolean flagC;

	private static byte bonusType;

	private static int bonusSpeed;

	static byte set2Gap;

	static byte set2Count;

	static byte set2Dir;

	static byte set2Offset;

	static int spearPieceIndex;

	static int stageUpPiecePos;

	static int loopPiecePos;

	static int privaceY;

	private static int comboFrame;

	private static int comboOffsetY;

	static boolean levelActive;

	static int comboCount;

	private static int actionCount2;

	static boolean actionDone;

	static long scoreTime2;

	protected final void paint(Graphics graphics) {
		try {
			if (screenGraphics == null) {
				screenGraphics = graphics;
			}
			// take the next queued key state, or the current one when the queue is empty
			int pressed;
			if (keyQueueTail == keyQueueHead) {
				pressed = keysPending;
			} else {
				int queued = keyQueue[keyQueueHead];
				keyQueueHead = (keyQueueHead + 1) % 6;
				pressed = queued;
			}
			keysReleased = ~keyBufferA & pressed;
			keyBufferA = pressed;
			keysLast++;
			if (keysReleased != 0) {
				// the same key pressed again within 4 frames counts as a double press
				if (keysHeld != 0 && keysLast < 4 && keysHeld == keysReleased) {
					keysDown = keysReleased;
					keysHeld = 0;
				} else {
					keysLast = 0;
					keysDown = 0;
					keysHeld = keysReleased;
				}
			} else if (keysDown != 0) {
				keysDown = 0;
			}
			switch (currentScreen) {
			case 3:
				paintSplashTimeout(graphics);
				break;
			case 6:
				paintLevelSelect(graphics);
				break;
			case 7:
				paintLogoScreen(graphics);
				break;
			case 9: {
				prepareLoading();
				paintLoading(screenGraphics, menuKind);
				break;
			}
			case 10: {
				if ((combo = combo++ > bonusB ? bonusB : combo) == bonusB && currentScreen == 10) {
					long preTime = lastTick2;
					if (System.currentTimeMillis() - lastTimerMillis >= preTime) {
						hintTimer = 1;
						if (currentScreen == 10 && (hintStatus == 0 || hintStatus == -1 || hintStatus == -2)
								&& hintRequest != -1 && !soundOn) {
							hintRequest = 1;
						}
						lastTimerMillis = System.currentTimeMillis();
						lastTick2 = RandomUtil.randomInRange(3, 15) * 1000;
					}
				}
				updateFrame();
				paintActors(graphics);
				updateState();
				if (isBlinking) {
					switch (blinkPhase2) {
					case 0:
						screenGraphics.drawRegion(flashImage, 0, 0, 46, 49, 0, bannerX, bannerY, 0);
						blinkPhase2++;
						break;
					case 1:
						screenGraphics.drawRegion(flashImage, 0, 0, 46, 49, 0, bannerX, bannerY, 0);
						blinkPhase2++;
						break;
					case 2:
						screenGraphics.drawRegion(flashImage, 0, 49, 46, 49, 0, bannerX, bannerY, 0);
						blinkPhase2++;
						break;
					case 3:
						screenGraphics.drawRegion(flashImage, 0, 49, 46, 49, 0, bannerX, bannerY, 0);
						blinkPhase2 = 0;
						isBlinking = false;
						break;
					default:
						break;
					}
				}
				// bonus icon flying towards the board
				if (flagC) {
					screenGraphics.drawImage(animFrames2[bonusFrame], bonusX, bonusY, 3);
					bonusX = (bonusX += bonusSpeed) < 120 ? bonusX : 120;
					bonusY = (bonusY += bonusSpeed) < 146 ? bonusY : 146;
					bonusSpeed = (bonusSpeed += 4) < 30 ? bonusSpeed : 4;
					if (bonusX == 120 && bonusY == 146) {
						Piece.spawnBonus(3, 3);
						if (bonusType == 1) {
							canExplode = true;
							explodeStartTime = System.currentTimeMillis();
						} else if (bonusType == 2) {
							fillScreen(screenGraphics, 0, 0, 240, 320, 0x99FFFFFF);
							Piece.levelClear = true;
						}
						flagC = false;
						bonusFrame = 0;
						flagC = false;
						bonusType = 0;
						bonusSpeed = 40;
					}
					bonusFrame = ++bonusFrame < 3 ? bonusFrame : 0;
					if (bonusX == 150 && bonusY == 146) {
						if (System.currentTimeMillis() - bonusStartTime >= 5000L) {
							flagC = false;
							bonusStartTime = System.currentTimeMillis();
						}
					}
				}
				if (hasKey(32768) && credits > 0) {
					heldPiece = -1;
					set2Dir = 0;
					set2Gap = 0;
					set2Count = 0;
					set2Offset = 4;
					spearPieceIndex = -1;
					stageUpPiecePos = -1;
					loopPiecePos = -1;
					credits = --credits < 0 ? 0 : credits;
					bonusX = 185;
					bonusY = 45;
					bonusType = 2;
					flagC = true;
					bonusSpeed = 30;
				}
				if (canExplode) {
					findMatches();
					int ropes = ropeNum;
					if (System.currentTimeMillis() - explodeStartTime >= (ropes + 1) * 5000) {
						canExplode = false;
						explodeStartTime = System.currentTimeMillis();
					}
				}
				if (Piece.scored) {
					for (int row = 0; row < 8; row++) {
						for (int col = 0; col < 7; col++) {
							if (Piece.board[row][col] != -1 && Piece.board[row][col] != -2
									&& actors[Piece.board[row][col]] != null
									&& actors[Piece.board[row][col]].stage == 5) {
								drawNumber(effectImage, popupScore, actors[Piece.board[row][col]].posX >> 8,
										(actors[Piece.board[row][col]].posY >> 8) - privaceY, 11, -3, 0,
										screenGraphics);
								privaceY = (privaceY += 2) > 10 ? 10 : privaceY;
							}
						}
					}
				}
				if (levelActive) {
					screenGraphics.drawRegion(controlImage, 0 + comboFrame * (controlImage.getWidth() / 2), 0,
							controlImage.getWidth() / 2, controlImage.getHeight(), 0, 0, 80 + comboOffsetY, 0);
					comboFrame = ++comboFrame > 1 ? 0 : comboFrame;
					drawNumber(contNumImage, comboCount / 3, 30, 80 + comboOffsetY, 24, -10, 0, screenGraphics);
					if ((comboOffsetY = --comboOffsetY < -10 ? -10 : comboOffsetY) == -10) {
						comboOffsetY = 0;
						levelActive = false;
					}
				}
				if (System.currentTimeMillis() - scoreTime2 >= 2000L) {
					comboCount = 0;
				}
				if (actionDone) {
					switch (actionCount2) {
					case 0:
						screenGraphics.drawRegion(coolImage, 1 * (coolImage.getWidth() / 2), 0,
								coolImage.getWidth() / 2, coolImage.getHeight(), 0, 108, 106, 0);
						break;
					case 1:
						screenGraphics.drawRegion(coolImage, 0 * (coolImage.getWidth() / 2), 0,
								coolImage.getWidth() / 2, coolImage.getHeight(), 0, 108, 106, 0);
						break;
					case 2:
						screenGraphics.drawRegion(coolImage, 0 * (coolImage.getWidth() / 2), 0,
								coolImage.getWidth() / 2, coolImage.getHeight(), 0, 108, 107, 0);
						break;
					case 3:
						screenGraphics.drawRegion(coolImage, 0 * (coolImage.getWidth() / 2), 0,
								coolImage.getWidth() / 2, coolImage.getHeight(), 0, 108, 106, 0);
						break;
					default:
						break;
					}
					if ((actionCount2 = ++actionCount2 < 4 ? actionCount2 : 3) == 3) {
						actionCount2 = 0;
						actionDone = false;
					}
				}
				screenGraphics.drawImage(bottomImage, 1, 320 - bottomImage.getHeight() - 5, 0);
				if (hasKey(65536)) {
					stopMusic();
					setGameState(11);
				}
				break;
			}
			case 11:
				paintPauseMenu();
				break;
			case 16: {
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 240, 320);
				screenGraphics.setColor(0xffffff);
				screenGraphics.setClip(0, 31, 240, 115);
				if (mapButtonBg == null) {
					mapButtonBg = new int[imageHudA.getWidth() * imageHudA.getHeight()];
					imageHudA.getRGB(mapButtonBg, 0, imageHudA.getWidth(), 0, 0, imageHudA.getWidth(),
							imageHudA.getHeight());
				}
				screenGraphics.drawImage(
						createFadedImage(mapButtonBg, imageHudA.getWidth(), imageHudA.getHeight(), cursorY), 0,
						-150, 20);
				cursorY = (cursorY += 5) > 255 ? 255 : cursorY;
				// flashing overlay before the title picture is shown in full
				if (cursorMoved) {
					switch (fadeStep) {
					case 0:
						fillScreen(screenGraphics, 0, 0, 240, 320, 0x90000000);
						break;
					case 1:
						fillScreen(screenGraphics, 0, 0, 240, 320, 0x90FFFFFF);
						break;
					case 3:
						fillScreen(screenGraphics, 0, 0, 240, 320, 0x90000000);
						break;
					case 4:
						fillScreen(screenGraphics, 0, 0, 240, 320, 0x90FFFFFF);
						break;
					case 5:
						fillScreen(screenGraphics, 0, 0, 240, 320, 0x90000000);
						break;
					case 6:
						fillScreen(screenGraphics, 0, 0, 240, 320, 0x90FFFFFF);
						break;
					case 7:
						fillScreen(screenGraphics, 0, 0, 240, 320, 0x90000000);
						break;
					case 8:
						fillScreen(screenGraphics, 0, 0, 240, 320, 0x90FFFFFF);
						break;
					case 9:
						fillScreen(screenGraphics, 0, 0, 240, 320, 0);
						stopMusic();
						if (paused) {
							playMusic(8, -1);
						}
						break;
					case 10:
						screenGraphics.drawImage(imageHudA, 0, 20, 0);
						break;
					default:
						break;
					}
					fadeStep = ++fadeStep > 10 ? 10 : fadeStep;
				}
				setClip2Reset();
				if (cursorY >= 200) {
					if (mapOffsetX != 1 || fadeStep == 10) {
						drawShadowTile(buttonFont[2 + (mapOffsetX << 2)], screenGraphics, 10, 180, 220, 0,
								animFrames[animIndex], 0);
						advanceAnim(300);
					}
				}
				if (animIndex == animFrames.length - 1) {
					screenGraphics.drawImage(footerImage, 0, 320 - footerImage.getHeight(), 0);
					drawShadowTile(frameData2[2 + mapOffsetX], screenGraphics, 32, 303, 230, 2, 0xffffff, 0xa40000);
					if (mapOffsetX == 2 && (hasKey(65536) || hasKey(1048576))) {
						introOffset = 0;
						mapOffsetX = 0;
						setGameState(105);
					} else if (hasKey(65536) || hasKey(1048576)) {
						if (mapOffsetX == 0) {
							cursorMoved = true;
						}
						introOffset = 0;
						animIndex = 0;
						mapOffsetX = ++mapOffsetX < 3 ? mapOffsetX : 0;
					}
				}
				screenGraphics.drawImage(footerImage, 240 - footerImage.getWidth(), 320 - footerImage.getHeight(), 0);
				drawShadowTile(frameData2[5], screenGraphics, 210, 303, 230, 2, 0xffffff, 0xa40000);
				if (hasKey(131072)) {
					introOffset = 0;
					mapOffsetX = 0;
					setGameState(105);
				}
				break;
			}
			case 22:
				paintCreditsScreen(graphics);
				break;
			case 46: {
				stopMusic();
				clearScreen(graphics, 0xFCFCFC);
				graphics.drawImage(aboutImage, 120, 160, 3);
				if (counterB > 40) {
					setGameState(100);
					aboutImage = null;
					System.gc();
				}
				counterB++;
				break;
			}
			case 60: {
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 240, 320);
				screenGraphics.drawImage(null, 120, 160, 3);
				screenGraphics.setFont(fontSmall);
				screenGraphics.setColor(0xffffff);
				screenGraphics.drawString("进入", 0, 320 - fontSmall.getHeight() - 2, 0);
				screenGraphics.drawString("退出", 240 - fontSmall.getSize() * 5 + 3, 320 - fontSmall.getHeight() - 2, 0);
				if (!hasKey(65536) && !hasKey(1048576)) {
					if (hasKey(131072)) {
						Main.midlet.destroyApp(true);
					}
					break;
				}
				new StartTask(this).start();
				break;
			}
			case 90: {
				stopMusic();
				// load resources step by step while the loading screen is shown
				switch (menuKind) {
				case 10:
					try {
						if (selectBoxImage == null) {
							selectBoxImage = createImageSafe("/menuSelectBox.png");
						}
						break;
					} catch (Exception e) {
						System.out.println(e.toString());
						break;
					}
				case 32:
					if (bgImage == null) {
						bgImage = createImageSafe("/game_main_antBG.png");
					}
					if (faceImages == null) {
						faceImages = new Image[4];
						for (int i7 = 0; i7 < faceImages.length; i7++) {
							faceImages[i7] = createImageSafe("/game_main_face_" + i7 + ".png");
						}
					}
					loadAntImages();
					break;
				case 40:
					stages[4].sprite = sprites[4];
					loadCmImages();
					break;
				case 45:
					if (buttonImage == null) {
						buttonImage = createImageSafe("/anniu.png");
					}
					break;
				case 55:
					if (avatarImage == null) {
						avatarImage = createImageSafe("/jiashuyouxi.png");
					}
					if (buttonSheet == null) {
						buttonSheet = createImageSafe("/chibang.png");
					}
					break;
				case 70:
					if (kuanImage == null) {
						kuanImage = createImageSafe("/kuan.png");
					}
					if (imageBossB == null) {
						imageBossB = createImageSafe("/kuan_01.png");
					}
					break;
				case 75:
					if (imageFlowerB == null) {
						imageFlowerB = createImageSafe("/mcdf.png");
					}
					if (rankFontImage == null) {
						rankFontImage = createImageSafe("/paihangfont.png");
					}
					if (aboutTextImage == null) {
						aboutTextImage = createImageSafe("/guanyu.png");
					}
					break;
				case 80:
					if (helpImage == null) {
						helpImage = createImageSafe("/bangzhu.png");
					}
					if (imageBossC == null) {
						imageBossC = createImageSafe("/shezhilingjian.png");
					}
					break;
				case 90:
					loadUgImages();
					break;
				case 100:
					if (cgWordsImage == null) {
						cgWordsImage = createImageSafe("/game_cg_words.png");
					}
					if (anyKeyImage == null) {
						anyKeyImage = createImageSafe("/game_cg_anyKey.png");
					}
					if (gotoNextAnim) {
						resetInput2();
						playMusic(1, -1);
						setGameState(104);
						break;
					}
					if (showCgCharDialog) {
						resetInput2();
						playMusic(1, -1);
						setGameState(7);
						break;
					}
					setGameState(102);
					break;
				default:
					break;
				}
				paintLoading(graphics, menuKind);
				menuKind = ++menuKind > 100 ? 100 : menuKind;
				break;
			}
			case 92:
				updateFrame();
				paintActors(graphics);
				updateState();
				break;
			case 93:
				updateFrame();
				paintActors(graphics);
				updateState();
				break;
			case 97:
				paintInfoScreen(graphics);
				break;
			case 100: {
				fillScreen(screenGraphics, 0, 0, 240, 320, 0x80FFFFFF);
				drawBackground(screenGraphics);
				graphics.drawRegion(bgImageB, 0, 0, 166, 25, 0, 36, 131, 20);
				graphics.drawRegion(bgImageB, 36, 24, 21, 22, 0, 4, 295, 20);
				graphics.drawRegion(bgImageB, 97, 24, 21, 22, 0, 215, 295, 20);
				graphics.setColor(0x979797);
				graphics.setFont(fontSmall);
				graphics.drawString("(关闭音乐可提高游戏运行速度)", 120, 160, 17);
				if (hasKey(65536)) {
					soundLevel = 4;
					cursorIndex = 4;
					paused = true;
					stopMusic();
					setGameState(90);
					bgImageB = null;
				}
				if (hasKey(131072)) {
					soundLevel = 0;
					cursorIndex = 0;
					paused = false;
					paused2 = false;
					settingsFlag = 0;
					setGameState(90);
					bgImageB = null;
				}
				menuKind = 0;
				break;
			}
			case 102:
				paintCgScreen(graphics);
				break;
			case 103:
				paintOptionsScreen(graphics);
				break;
			case 104:
				paintMainMenu(graphics);
				break;
			case 105:
				drawTitleScene();
				if (levelNumber >= 200) {
					if (hasKey(65536) || hasKey(1048576)) {
						if (gameMode == 1) {
							baseScore = choiceIndex;
						}
						setGameState(106);
					}
					if (hasKey(131072)) {
						if (levelDone) {
							restart();
							releaseImages2();
							unloadLevelImages();
							gotoNextAnim = true;
							setGameState(90);
						} else {
							stopMusic();
							playMusic(1, -1);
							setGameState(104);
						}
					}
					if (gameMode != 0) {
						if (hasKey(2) || hasKey(8)) {
							choiceIndex = --choiceIndex < 0 ? 3 : choiceIndex;
							inputChanged = true;
							levelNumber = 0;
						}
						if (!hasKey(1) && !hasKey(4)) {
							break;
						}
						choiceIndex = ++choiceIndex < 4 ? choiceIndex : 0;
						inputChanged = true;
						levelNumber = 0;
					}
				}
				break;
			case 106:
				if (buttonImage == null) {
					buttonImage = Image.createImage("/anniu.png");
				}
				paintStageIntro();
				break;
			case 107:
				paintActors(graphics);
				updateState();
				drawRevealTransition();
				if (hasKey(65536)) {
					if (gameMode == 1) {
						setGameState(114);
						break;
					}
					if (gameMode == 0) {
						levelIndex++;
						clearedStages = ++clearedStages < 24 ? clearedStages : 24;
						if (levelIndex == heartCosts[baseScore] - 1 && gameMode == 0) {
							Piece.started = false;
						}
						if (levelIndex > heartCosts[baseScore] - 1) {
							if ((baseScore = ++baseScore > 4 ? 4 : baseScore) >= 4) {
								baseScore = 3;
								setGameState(118);
								return;
							}
							levelDone = true;
							Piece.started = false;
							levelIndex = 0;
						} else {
							levelDone = false;
						}
						if (gameMode == 0) {
							progressA = baseScore;
							progressB = levelIndex;
							baseTime = elapsed;
							saveProgress();
						}
						if (levelDone) {
							loadStrings();
							loadCmImages();
							loadUgImages();
							setGameState(105);
							break;
						}
						loadCmImages();
						loadUgImages();
						stopMusic();
						if (paused) {
							playMusic(4, -1);
						}
						setGameState(106);
					}
				}
				break;
			case 108:
				paintActors(graphics);
				updateState();
				fillScreen(screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);
				stepTransition(120, 145, panelImage.getWidth() + 20, panelImage.getHeight());
				if (animating) {
					drawShadowTile(buttonFont[48], screenGraphics, 120, 130, 170, 2, 0xffffff, 0);
				}
				if (banner != null) {
					screenGraphics.drawRegion(banner, 0, 0, banner.getWidth(), banner.getHeight() / 2, 0, 0,
							320 - banner.getHeight() / 2 - 5, 0);
					screenGraphics.drawRegion(banner, 0, banner.getHeight() / 2, banner.getWidth(),
							banner.getHeight() / 2, 0, 240 - banner.getWidth(), 320 - banner.getHeight() / 2 - 5, 0);
				}
				if (hasKey(65536)) {
					loadCmImages();
					loadUgImages();
					stopMusic();
					if (paused) {
						playMusic(4, -1);
					}
					setGameState(106);
					if (banner != null) {
						banner = null;
					}
				}
				if (hasKey(131072)) {
					restart();
					releaseImages2();
					unloadLevelImages();
					gotoNextAnim = true;
					cleanupGame();
					setGameState(90);
					if (banner != null) {
						banner = null;
					}
					restart();
					releaseImages2();
					unloadLevelImages();
					cleanupGame();
					showCgCharDialog = true;
					setGameState(90);
					if (banner != null) {
						banner = null;
					}
				}
				break;
			case 109:
				drawShadowTile(buttonFont[0 + helpPage], screenGraphics, 20, 100, 200, 0, 0x99FF00, 0x336600);
				screenGraphics.drawImage(footerImage, 0, 320 - footerImage.getHeight(), 0);
				screenGraphics.drawImage(footerImage, 240 - footerImage.getWidth(), 320 - footerImage.getHeight(), 0);
				drawShadowTile(frameData2[0 + helpPage], screenGraphics, 32, 303, 200, 2, 0x99FF00, 0x336600);
				drawShadowTile(frameData2[6 + helpPage], screenGraphics, 208, 303, 200, 2, 0x99FF00, 0x336600);
				if (helpPage == 1 && (hasKey(65536) || hasKey(1048576))) {
					helpPage = 0;
					labels = null;
					setGameState(16);
				} else if (hasKey(65536) || hasKey(1048576)) {
					helpPage = ++helpPage > 1 ? 1 : helpPage;
					animIndex = 0;
				}
				if (hasKey(131072)) {
					setGameState(104);
				}
				break;
			case 110:
				paintContinueMenu();
				if (hasKey(65536) || hasKey(1048576) || hasKey(512)) {
					if (menuCursor == 0) {
						newGameRequested = true;
					} else if (menuCursor == 1 && (progressA != 0 || progressB != 0)) {
						// continue from the saved stage
						baseScore = progressA;
						levelIndex = progressB;
						savedClearedStages = clearedStages;
						bagPotion = 0;
						bagShield = 0;
						bagBomb = 0;
						ropeNum = 0;
						bagTorch = 0;
						bagKey = 0;
						bagMap = 0;
						bagFood = 0;
						for (int i2 = 0; i2 < skills.length; i2++) {
							skills[i2] = 0;
						}
						loadStrings();
						setGameState(105);
					}
				}
				updateCountdown((long) countdownDelay);
				if (countdownStep == countdownEnd) {
					setGameState(117);
				}
				if (hasKey(131072)) {
					setGameState(104);
				}
				break;
			case 111:
				paintActors(graphics);
				updateState();
				drawCursor(blinkFrame, 140, buttonFont[actionA].length);
				blinkFrame = (blinkFrame += blinkSpeed) > 0 ? 0 : blinkFrame;
				blinkSpeed = (blinkSpeed -= 5) < 5 ? 5 : blinkSpeed;
				if (blinkFrame == 0) {
					stepTransition(120, 250, panelImage.getWidth(), panelImage.getHeight());
					if (animating) {
						drawText(buttonFont[actionA], screenGraphics, 40, 230, 160, 0, 0xffffff);
						screenGraphics.drawImage(goImage, 197, 263 + bobFrame, 0);
						bobFrame = ++bobFrame < 3 ? bobFrame : 0;
					}
				}
				if (hasKey(1048576)) {
					tutorialTimer = 0;
					if (actionA == 35) {
						if (baseScore == 0 && levelIndex == 0) {
							setGameState(113);
							firstPlay = true;
							break;
						}
						setGameState(10);
						resetTransition();
						firstPlay = false;
						break;
					}
					actionA = ++actionA > 35 ? 35 : actionA;
				}
				break;
			case 112:
				updateFrame();
				paintActors(graphics);
				updateState();
				drawTitleScreen();
				break;
			case 113:
				updateFrame();
				paintActors(graphics);
				updateState();
				drawCursor(50, 147, 20);
				bobFrame = ++bobFrame < 3 ? bobFrame : 0;
				stepTransition(120, 245, panelImage.getWidth(), panelImage.getHeight());
				if (animating) {
					screenGraphics.drawImage(goImage, 197, 263 + bobFrame + 5 - 10, 0);
					drawText(buttonFont[22 + tutorialStep], screenGraphics, 40, 225, 160, 0, 0xffffff);
					// blink the hint marker that belongs to the current tutorial step
					if (tutorialStep == 12) {
						updateBlink(200L);
						if (blinkFlag) {
							screenGraphics.drawImage(hpImage, 203, 70, 0);
						}
					} else if (tutorialStep != 13 && tutorialStep != 16 && tutorialStep != 17 && tutorialStep != 18) {
						if (tutorialStep == 21) {
							updateBlink(200L);
							if (blinkFlag) {
								screenGraphics.drawImage(hpImage, 17, 70, 0);
							}
						} else if (tutorialStep == 22 || tutorialStep == 23) {
							updateBlink(200L);
							if (blinkFlag) {
								screenGraphics.drawImage(imageHudF, 180, 20, 0);
							}
						}
					} else {
						updateBlink(200L);
						if (blinkFlag) {
							screenGraphics.drawImage(huluImage, 38, 285, 0);
						}
					}
				}
				if (gameMode != 2) {
					screenGraphics.drawImage(hudImage, 1, 320 - hudImage.getHeight() - 5, 0);
					if (hasKey(65536)) {
						hudLeft.stop();
						clockTimer.stop();
						roundOver = true;
						setGameState(10);
						resetTransition();
						firstPlay = false;
						tutorialTimer = 0;
						cursorPiece.posX = -25600;
						cursorPiece.posY = -25600;
					}
				}
				break;
			case 114:
				paintActors(graphics);
				updateState();
				drawMenu2();
				screenGraphics.drawImage(doorImage, 1, 320 - doorImage.getHeight() - 5, 0);
				screenGraphics.drawRegion(banner, 0, banner.getHeight() / 2, banner.getWidth(), banner.getHeight() / 2,
						0, 240 - banner.getWidth(), 320 - banner.getHeight() / 2 - 5, 0);
				if (hasKey(65536)) {
					loadCmImages();
					loadUgImages();
					playMusic(4, -1);
					elapsed = 0L;
					stopMusic();
					if (paused) {
						playMusic(4, -1);
					}
					setGameState(106);
					if (rankFontImage != null) {
						rankFontImage = null;
					}
					if (imageFlowerB != null) {
						imageFlowerB = null;
					}
				}
				if (hasKey(131072)) {
					restart();
					releaseImages2();
					unloadLevelImages();
					gotoNextAnim = true;
					setGameState(90);
					if (rankFontImage != null) {
						rankFontImage = null;
					}
					if (imageFlowerB != null) {
						imageFlowerB = null;
					}
				}
				break;
			case 115: {
				paintActors(graphics);
				updateState();
				fillScreen(screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);
				stepTransition(120, 160, panelImage.getWidth(), panelImage.getHeight());
				if (animating) {
					drawShadowTile(buttonFont[49], screenGraphics, 120, 140, 170, 2, 0xffffff, 0);
				}
				if (banner != null) {
					screenGraphics.drawRegion(banner, 0, 0, banner.getWidth(), banner.getHeight() / 2, 0, 0,
							320 - banner.getHeight() / 2 - 5, 0);
				}
				if (hasKey(65536)) {
					restart();
					releaseImages2();
					unloadLevelImages();
					gotoNextAnim = true;
					cleanupGame();
					setGameState(90);
					if (banner != null) {
						banner = null;
					}
				}
				break;
			}
			case 116:
				fillScreen(screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);
				if (wipeWidth == 300) {
					setGameState(16);
					break;
				}
				wipeWidth = (wipeWidth += 20) < 300 ? wipeWidth : 300;
				wipeHeight = (wipeHeight += 20) < 300 ? wipeHeight : 300;
				updateFade(1000);
				break;
			case 117:
				fillScreen(screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);
				stepTransition(120, 150, panelImage.getWidth(), panelImage.getHeight());
				if (animating) {
					drawText(buttonFont[47], screenGraphics, 40, 135, 160, 0, 0xffffff);
					screenGraphics.drawRegion(banner, 0, 0, banner.getWidth(), banner.getHeight() / 2, 0, 0,
							320 - banner.getHeight() / 2 - 5, 0);
					screenGraphics.drawRegion(banner, 0, banner.getHeight() / 2, banner.getWidth(),
							banner.getHeight() / 2, 0, 240 - banner.getWidth(), 320 - banner.getHeight() / 2 - 5, 0);
				}
				if (hasKey(65536) || hasKey(1048576) || hasKey(512)) {
					// start a new game from scratch
					gameMode = 0;
					baseScore = 0;
					levelIndex = 0;
					progressA = 0;
					progressB = 0;
					tutorialStep = 0;
					savedClearedStages = 0;
					clearedStages = 0;
					bagPotion = 0;
					bagShield = 0;
					bagBomb = 0;
					ropeNum = 0;
					bagTorch = 0;
					bagKey = 0;
					bagMap = 0;
					bagFood = 0;
					elapsed = 0L;
					baseTime = 0L;
					for (int i2 = 0; i2 < 8; i2++) {
						equips[i2] = -1;
					}
					for (int i2 = 0; i2 < skills.length; i2++) {
						skills[i2] = 0;
					}
					firstPlay = true;
					Piece.started = false;
					resetProgress();
					setGameState(16);
				}
				if (hasKey(131072)) {
					setGameState(110);
				}
				break;
			case 118: {
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 240, 320);
				screenGraphics.setClip(0, 70, 240, 165);
				screenGraphics.setColor(0x333333);
				screenGraphics.fillRect(0, 70, 240, 165);
				drawText(buttonFont[50], screenGraphics, 20, 240 + creditsScrollY, 200, 0, 0xffffff);
				creditsScrollY = --creditsScrollY < -270 ? -270 : creditsScrollY;
				screenGraphics.setClip(0, 0, 240, 320);
				drawHudBar(1);
				if (creditsScrollY <= -270) {
					restart();
					releaseImages2();
					unloadLevelImages();
					setGameState(119);
				}
				if (hasKey(131072)) {
					restart();
					releaseImages2();
					unloadLevelImages();
					showCgCharDialog = true;
					gameMode = 0;
					baseScore = 0;
					levelIndex = 0;
					progressA = 0;
					progressB = 0;
					tutorialStep = 0;
					savedClearedStages = 0;
					clearedStages = 0;
					bagPotion = 0;
					bagShield = 0;
					bagBomb = 0;
					ropeNum = 0;
					bagTorch = 0;
					bagKey = 0;
					bagMap = 0;
					bagFood = 0;
					elapsed = 0L;
					baseTime = 0L;
					for (int i2 = 0; i2 < 8; i2++) {
						equips[i2] = -1;
					}
					for (int i2 = 0; i2 < skills.length; i2++) {
						skills[i2] = 0;
					}
					firstPlay = true;
					Piece.started = false;
					resetProgress();
					setGameState(90);
				}
				break;
			}
			case 119:
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 240, 320);
				paintEndScreen();
				screenGraphics.setClip(0, 0, 240, 320);
				drawHudBar(1);
				if (hasKey(131072)) {
					showCgCharDialog = true;
					gameMode = 0;
					baseScore = 0;
					levelIndex = 0;
					progressA = 0;
					progressB = 0;
					tutorialStep = 0;
					savedClearedStages = 0;
					clearedStages = 0;
					bagPotion = 0;
					bagShield = 0;
					bagBomb = 0;
					ropeNum = 0;
					bagTorch = 0;
					bagKey = 0;
					bagMap = 0;
					bagFood = 0;
					elapsed = 0L;
					baseTime = 0L;
					for (int i2 = 0; i2 < 8; i2++) {
						equips[i2] = -1;
					}
					for (int i2 = 0; i2 < skills.length; i2++) {
						skills[i2] = 0;
					}
					firstPlay = true;
					Piece.started = false;
					resetProgress();
					setGameState(90);
				}
				break;
			case 250: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.drawImage(logoImage, 120, 160, 3);
				graphics.setColor(0xffffff);
				graphics.drawString("确认", 1, 319, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawString("退出", 239, 319, Graphics.BOTTOM | Graphics.RIGHT);
				if (!hasKey(65536) && !hasKey(1048576)) {
					if (hasKey(131072)) {
						Main.midlet.destroyApp(true);
					}
					break;
				}
				new ExitAppTask(this).start();
				break;
			}
			default:
				break;
			}
			counterB++;
		} catch (Exception e) {
		}
		// release the soft keys handled in this frame
		if (hasKey(65536)) {
			keyReleased(-6);
		} else if (hasKey(131072)) {
			keyReleased(-7);
		}
		graphics.setColor(0xffffff);
	}
}
