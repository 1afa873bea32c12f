import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
  implements Runnable
{
  static final int CAPACITY;
  public static Sprite[] sprites;
  static TileMap[] stages;
  private static int actorCursor;
  static int tick;
  static int cursorY2;
  static int scrollX;
  static int scrollY;
  static int levelIndex;
  static Timer clockTimer;
  static final short[][][] levelData2;
  private static Image aboutImage;
  private static Image bgImageB;
  private static Image buttonImage;
  private static Image imageBomb;
  private static Image dialogBg;
  private static boolean animating;
  private static Image[] actorImagesC;
  static Graphics screenGraphics;
  private static boolean flipped;
  private static int combo;
  private static int frameLimit;
  static int gameMode;
  static int lastTick;
  static long elapsed;
  static int bonusCount;
  private int[][] buttonGrid;
  private static int fadeTimer;
  private static boolean fadeDone;
  private static boolean rankSaved;
  private static int coinTotal;
  private static int extraFlag;
  private static int[] nameChars;
  private boolean introActive;
  private static long lastToolMessageTime;
  private static long lastBlinkTime;
  private static boolean flashing2;
  private static int flashFrame;
  private static long lastPulseTime;
  private static boolean nameReady;
  private static Image[] animFramesB;
  private static Image[] frameImages;
  private static Image[] imagesFxB;
  private static Image bgImage2;
  private static Image[] bgImages;
  private static Image bgImageC;
  private static Image[] cloudImages;
  private static Font fontLarge;
  static boolean paused;
  private static int keyBufferA;
  private static int keysDown;
  private static int keysHeld;
  private static int keysLast;
  private static int keysReleased;
  private static int keysPending;
  private static int[] keyQueue;
  private static int keyQueueTail;
  private static int keyQueueHead;
  private static boolean inputLocked;
  public static String[] strings;
  private static byte[] rawData;
  static boolean playerActive;
  private static short[][] levelTable;
  static int tableRow;
  static int flagT;
  static boolean stageFlag;
  private static Piece heroActor;
  private static long lastFlickerTime;
  private static boolean flickerOn;
  private static Image imageTextA;
  static int baseScore;
  static Image backgroundImage;
  private static byte[][][] frameData2;
  private static DataInputStream dataStream;
  static int countA;
  static int bagPotion;
  static int arrowBombLevel;
  static int bagShield;
  static int bagTorch;
  static int bagKey;
  static int bagMap;
  static int bagFood;
  private static int bagRope;
  private static int[] bagSlots;

  private void paintBattle() {
      int i;
      GameCanvas.screenGraphics.drawImage(GameCanvas.frameImages[6], 0, 0, 0);
      GameCanvas.fillScreen(GameCanvas.screenGraphics, 0, 0, 240, 320, -2130706433);
      if (gameMode == 0) {
          int slot = 0;
          while (slot < 8) {
              if (levelData2[baseScore][levelIndex][slot + 4] == 0 && nameChars[slot] == -1) {
                  introActive = true;
              }
              ++slot;
          }
      }
      i = 0;
      while (i < buttonGrid.length) {
          GameCanvas.screenGraphics.drawRegion(imagesFxB[5], 0, 0, imagesFxB[5].getWidth() / 2, imagesFxB[5].getHeight(), 0, buttonGrid[i][0], buttonGrid[i][1], 0);
          if (gameMode == 1) {
              if (!(i == 0 || i == 5)) {
                  GameCanvas.screenGraphics.drawRegion(imagesFxB[2], imagesFxB[2].getWidth() / 8 * i, 0, imagesFxB[2].getWidth() / 8, imagesFxB[2].getHeight() / 2, 0, buttonGrid[i][0] + 9, buttonGrid[i][1] + 7, 0);
              } else {
                  GameCanvas.screenGraphics.drawRegion(imagesFxB[2], imagesFxB[2].getWidth() / 8 * i, imagesFxB[2].getHeight() / 2, imagesFxB[2].getWidth() / 8, imagesFxB[2].getHeight() / 2, 0, buttonGrid[i][0] + 9, buttonGrid[i][1] + 7, 0);
              }
          } else if (levelData2[baseScore][levelIndex][i + 4] == -1) {
              GameCanvas.screenGraphics.drawRegion(imagesFxB[2], imagesFxB[2].getWidth() / 8 * i, imagesFxB[2].getHeight() / 2, imagesFxB[2].getWidth() / 8, imagesFxB[2].getHeight() / 2, 0, buttonGrid[i][0] + 9, buttonGrid[i][1] + 7, 0);
          } else {
              GameCanvas.screenGraphics.drawRegion(imagesFxB[2], imagesFxB[2].getWidth() / 8 * i, 0, imagesFxB[2].getWidth() / 8, imagesFxB[2].getHeight() / 2, 0, buttonGrid[i][0] + 9, buttonGrid[i][1] + 7, 0);
          }
          GameCanvas.screenGraphics.drawImage(imagesFxB[6], buttonGrid[i][0] + 5, buttonGrid[i][1] + imagesFxB[5].getHeight(), 0);
          ++i;
      }
      GameCanvas.screenGraphics.drawRegion(imagesFxB[5], imagesFxB[5].getWidth() / 2, 0, imagesFxB[5].getWidth() / 2, imagesFxB[5].getHeight(), 0, buttonGrid[fadeTimer][0], buttonGrid[fadeTimer][1], 0);
      if (fadeDone) {
          GameCanvas.screenGraphics.drawImage(imagesFxB[10], buttonGrid[fadeTimer][0], buttonGrid[fadeTimer][1], 0);
      }
      i = 0;
      while (i < buttonGrid.length) {
          GameCanvas.screenGraphics.drawRegion(imagesFxB[4], 0, 0, imagesFxB[4].getWidth() / 2, imagesFxB[4].getHeight(), 0, buttonGrid[i][0] + 10, buttonGrid[i][1] + imagesFxB[5].getHeight() + 4, 0);
          if (gameMode == 1 || levelData2[baseScore][levelIndex][i + 4] != -1) {
              GameCanvas.screenGraphics.drawRegion(imagesFxB[2], imagesFxB[2].getWidth() / 8 * i, 0, imagesFxB[2].getWidth() / 8, imagesFxB[2].getHeight() / 2, 0, buttonGrid[i][0] + 9, buttonGrid[i][1] + 7, 0);
          } else {
              GameCanvas.screenGraphics.drawRegion(imagesFxB[2], imagesFxB[2].getWidth() / 8 * i, imagesFxB[2].getHeight() / 2, imagesFxB[2].getWidth() / 8, imagesFxB[2].getHeight() / 2, 0, buttonGrid[i][0] + 9, buttonGrid[i][1] + 7, 0);
          }
          GameCanvas.screenGraphics.drawRegion(imagesFxB[4], 0, 0, imagesFxB[4].getWidth() / 2, imagesFxB[4].getHeight(), 2, buttonGrid[i][0] + 28, buttonGrid[i][1] + imagesFxB[5].getHeight() + 4, 0);
          GameCanvas.drawNumber(imagesFxB[8], bagSlots[i], buttonGrid[i][0] + 24, buttonGrid[i][1] + imagesFxB[5].getHeight() + 4, 8, 0, 2, GameCanvas.screenGraphics);
          ++i;
      }
      if (cloudImages != null) {
          GameCanvas.screenGraphics.drawImage(cloudImages[0], 0, 0, 0);
          GameCanvas.screenGraphics.drawImage(cloudImages[1], 0, 320 - cloudImages[1].getHeight(), 0);
      }
      if (!introActive) {
          GameCanvas.screenGraphics.drawRegion(imagesFxB[0], 0, 0, imagesFxB[0].getWidth() / 2, imagesFxB[0].getHeight(), 0, 3, 320 - imagesFxB[0].getHeight() - 5, 0);
          if (!flipped || combo == 1 || combo == 3 || combo == 5 || combo == 7) {
              GameCanvas.screenGraphics.drawRegion(imagesFxB[0], imagesFxB[0].getWidth() / 2, 0, imagesFxB[0].getWidth() / 2, imagesFxB[0].getHeight(), 0, 240 - imagesFxB[0].getWidth() / 2 - 3, 320 - imagesFxB[0].getHeight() - 5, 0);
          }
      }
      GameCanvas.screenGraphics.drawImage(GameCanvas.frameImages[5], 120, 0, 17);
      GameCanvas.screenGraphics.drawImage(imagesFxB[1], 120, 2, 17);
      if (flashFrame == 5 || flashFrame == 1 || flashFrame == 3) {
          GameCanvas.screenGraphics.drawImage(imagesFxB[3], 120, 320 - imagesFxB[3].getHeight() + 2, 17);
          GameCanvas.drawNumber(imagesFxB[9], coinTotal, 139, 320 - imagesFxB[9].getHeight() - 7, 14, 0, 2, GameCanvas.screenGraphics);
      }
      if (flashing2) {
          int blinkDelay = 100;
          if (System.currentTimeMillis() - lastBlinkTime >= (long)blinkDelay) {
              if (flashFrame >= 5) {
                  flashFrame = 5;
              } else {
                  ++flashFrame;
              }
              lastBlinkTime = System.currentTimeMillis();
          }
      }
      GameCanvas.screenGraphics.drawImage(imagesFxB[7], 120, 195, 20);
      GameCanvas.screenGraphics.drawRegion(imagesFxB[7], 0, 0, imagesFxB[7].getWidth(), imagesFxB[7].getHeight(), 2, 120 - imagesFxB[7].getWidth(), 195, 20);
      if (!introActive) {
          if (gameMode == 1 || levelData2[baseScore][levelIndex][4 + fadeTimer] != -1) {
              GameCanvas.drawShadowTile(frameData2[8 + fadeTimer], GameCanvas.screenGraphics, 120, 210, 160, 2, 0xFFFFFF, 0);
          } else {
              GameCanvas.drawShadowTile(frameData2[8 + fadeTimer], GameCanvas.screenGraphics, 120, 210, 160, 2, 0xBABABA, 0);
          }
      }
      if (introActive && gameMode == 0) {
          GameCanvas.fillScreen(GameCanvas.screenGraphics, 0, 0, 240, 320, Integer.MIN_VALUE);
          stepTransition(120, 230, dialogBg.getWidth(), dialogBg.getHeight());
          if (animating) {
              if (nameReady) {
                  int slot = 0;
                  while (slot < 8) {
                      if (levelData2[baseScore][levelIndex][slot + 4] == 0 && nameChars[slot] == -1) {
                          GameCanvas.screenGraphics.drawRegion(imagesFxB[5], 0, 0, imagesFxB[5].getWidth() / 2, imagesFxB[5].getHeight(), 0, buttonGrid[slot][0], buttonGrid[slot][1], 0);
                          GameCanvas.screenGraphics.drawRegion(imagesFxB[2], imagesFxB[2].getWidth() / 8 * slot, 0, imagesFxB[2].getWidth() / 8, imagesFxB[2].getHeight() / 2, 0, buttonGrid[slot][0] + 9, buttonGrid[slot][1] + 7, 0);
                      }
                      ++slot;
                  }
              }
              int blinkDelay = 100;
              if (System.currentTimeMillis() - lastPulseTime >= (long)blinkDelay) {
                  nameReady = !nameReady;
                  lastPulseTime = System.currentTimeMillis();
              }
              drawOutlinedTile(frameData2[16], GameCanvas.screenGraphics, 120, 210, 160, 2, 0xFFFFFF, 0xFF0000);
          }
          GameCanvas.drawHudBar(0);
          if (GameCanvas.hasKey(65536) || GameCanvas.hasKey(0x100000) || GameCanvas.hasKey(512)) {
              int slot = 0;
              while (slot < 8) {
                  if (levelData2[baseScore][levelIndex][slot + 4] == 0 && nameChars[slot] == -1) {
                      nameChars[slot] = 0;
                  }
                  ++slot;
              }
              introActive = false;
              buttonImage = null;
          }
          return;
      }
      if (GameCanvas.hasKey(1) || GameCanvas.hasKey(64)) {
          GameCanvas.resetClip();
          if (!fadeDone) {
              if (fadeTimer < 4) {
                  fadeTimer += 4;
              } else {
                  fadeTimer -= 4;
              }
          }
      }
      if (GameCanvas.hasKey(2) || GameCanvas.hasKey(4096)) {
          GameCanvas.resetClip();
          if (!fadeDone) {
              if (fadeTimer < 4) {
                  fadeTimer += 4;
              } else {
                  fadeTimer -= 4;
              }
          }
      }
      if (GameCanvas.hasKey(4) || GameCanvas.hasKey(256)) {
          GameCanvas.resetClip();
          if (fadeDone) {
              if (bagSlots[fadeTimer] > 0) {
                  ++coinTotal;
                  bagSlots[fadeTimer] = --bagSlots[fadeTimer] < 0 ? 0 : bagSlots[fadeTimer];
                  switch (fadeTimer) {
                      case 0: {
                          bagPotion = --bagPotion < 0 ? 0 : bagPotion;
                          break;
                      }
                      case 1: {
                          arrowBombLevel = --arrowBombLevel < 0 ? 0 : arrowBombLevel;
                          break;
                      }
                      case 2: {
                          bagRope = --bagRope < 0 ? 0 : bagRope;
                          break;
                      }
                      case 3: {
                          bagShield = --bagShield < 0 ? 0 : bagShield;
                          break;
                      }
                      case 4: {
                          bagTorch = --bagTorch < 0 ? 0 : bagTorch;
                          break;
                      }
                      case 5: {
                          bagKey = --bagKey < 0 ? 0 : bagKey;
                          break;
                      }
                      case 6: {
                          bagFood = --bagFood < 0 ? 0 : bagFood;
                          break;
                      }
                      case 7: {
                          bagMap = --bagMap < 0 ? 0 : bagMap;
                      }
                  }
              } else {
                  flashing2 = true;
                  flashFrame = 0;
              }
              GameCanvas.screenGraphics.drawRegion(imagesFxB[4], imagesFxB[4].getWidth() / 2, 0, imagesFxB[4].getWidth() / 2, imagesFxB[4].getHeight(), 0, buttonGrid[fadeTimer][0] + 10, buttonGrid[fadeTimer][1] + imagesFxB[5].getHeight() + 4, 0);
          } else {
              fadeTimer = --fadeTimer < 0 ? buttonGrid.length - 1 : fadeTimer;
          }
      }
      if (GameCanvas.hasKey(8) || GameCanvas.hasKey(1024)) {
          GameCanvas.resetClip();
          if (fadeDone) {
              if (coinTotal > 0 && bagSlots[fadeTimer] < 3) {
                  coinTotal = --coinTotal < 0 ? 0 : coinTotal;
                  bagSlots[fadeTimer] = ++bagSlots[fadeTimer] < 4 ? bagSlots[fadeTimer] : 3;
                  switch (fadeTimer) {
                      case 0: {
                          bagPotion = ++bagPotion > 3 ? 3 : bagPotion;
                          break;
                      }
                      case 1: {
                          arrowBombLevel = ++arrowBombLevel > 3 ? 3 : arrowBombLevel;
                          break;
                      }
                      case 2: {
                          bagRope = ++bagRope > 3 ? 3 : bagRope;
                          break;
                      }
                      case 3: {
                          bagShield = ++bagShield > 3 ? 3 : bagShield;
                          break;
                      }
                      case 4: {
                          bagTorch = ++bagTorch > 3 ? 3 : bagTorch;
                          break;
                      }
                      case 5: {
                          bagKey = ++bagKey > 3 ? 3 : bagKey;
                          break;
                      }
                      case 6: {
                          bagFood = ++bagFood > 3 ? 3 : bagFood;
                          break;
                      }
                      case 7: {
                          bagMap = ++bagMap > 3 ? 3 : bagMap;
                      }
                  }
              } else {
                  flashing2 = true;
                  flashFrame = 0;
              }
              GameCanvas.screenGraphics.drawRegion(imagesFxB[4], imagesFxB[4].getWidth() / 2, 0, imagesFxB[4].getWidth() / 2, imagesFxB[4].getHeight(), 2, buttonGrid[fadeTimer][0] + 28, buttonGrid[fadeTimer][1] + imagesFxB[5].getHeight() + 4, 0);
          } else {
              fadeTimer = ++fadeTimer < buttonGrid.length ? fadeTimer : 0;
          }
      }
      if (GameCanvas.hasKey(0x100000) || GameCanvas.hasKey(512) || GameCanvas.hasKey(65536)) {
          if (gameMode == 1) {
              fadeDone = !fadeDone;
          } else if (levelData2[baseScore][levelIndex][4 + fadeTimer] != -1) {
              fadeDone = !fadeDone;
          } else {
              rankSaved = true;
          }
      }
      GameCanvas.advanceFade(100L);
      if (combo == frameLimit) {
          finishTransition();
          if (frameImages != null) {
              i = 0;
              while (i < frameImages.length) {
                  frameImages[i] = null;
                  ++i;
              }
              frameImages = null;
          }
          if (imagesFxB != null) {
              i = 0;
              while (i < imagesFxB.length) {
                  imagesFxB[i] = null;
                  ++i;
              }
              imagesFxB = null;
          }
          GameCanvas.setGameState(9);
      }
      if (GameCanvas.hasKey(0x20000) && !introActive) {
          flipped = true;
          System.out.println(new StringBuffer("upGradePoints_rms=").append(extraFlag).toString());
      }
      if (rankSaved) {
          GameCanvas.screenGraphics.setClip(38, 205, 163, 48);
          GameCanvas.screenGraphics.setColor(0x0FB6ED);
          GameCanvas.screenGraphics.fillRect(38, 205, 163, 48);
          GameCanvas.screenGraphics.setFont(fontLarge);
          GameCanvas.screenGraphics.setColor(0xFF0000);
          GameCanvas.screenGraphics.drawString("\u9053\u5177\u5c1a\u672a\u5f00\u542f!", 120, 220, 17);
          GameCanvas.screenGraphics.setClip(0, 0, 240, 320);
      }
      long messageDelay = 2000L;
      if (System.currentTimeMillis() - lastToolMessageTime >= messageDelay) {
          rankSaved = false;
          lastToolMessageTime = System.currentTimeMillis();
      }
      if (GameCanvas.hasKey(16)) {
          System.out.println(new StringBuffer("tool_time_level==").append(bagPotion).toString());
          System.out.println(new StringBuffer("tool_arrowBomb_level==").append(arrowBombLevel).toString());
          System.out.println(new StringBuffer("tool_showHint_level==").append(bagRope).toString());
          System.out.println(new StringBuffer("tool_typeBomb_level==").append(bagShield).toString());
          System.out.println(new StringBuffer("spite_randomBomb_level==").append(bagTorch).toString());
          System.out.println(new StringBuffer("spite_time_level==").append(bagKey).toString());
          System.out.println(new StringBuffer("spite_stageBomb_level==").append(bagFood).toString());
          System.out.println(new StringBuffer("spite_changeToStageBox_level==").append(bagMap).toString());
      }
  }

  private static void resetClip() {
      rankSaved = false;
      GameCanvas.screenGraphics.setClip(0, 0, 240, 320);
  }

  private static void loadAntImages() {
      if (animFramesB == null) {
          animFramesB = new Image[3];
          int i = 0;
          while (i < animFramesB.length) {
              GameCanvas.animFramesB[i] = createImageSafe(new StringBuffer("/game_main_ant_").append(i).append(".png").toString());
              ++i;
          }
      }
  }

  private static void loadCmImages() {
      try {
          if (frameImages == null) {
              frameImages = new Image[13];
              int i = 0;
              while (i < frameImages.length) {
                  GameCanvas.frameImages[i] = Image.createImage(new StringBuffer("/cm_").append(i).append(".png").toString());
                  ++i;
              }
          }
      }
      catch (IOException iOException) {
          iOException.printStackTrace();
      }
  }

  private static void loadUgImages() {
      try {
          if (imagesFxB == null) {
              imagesFxB = new Image[11];
              int i = 0;
              while (i < imagesFxB.length) {
                  GameCanvas.imagesFxB[i] = Image.createImage(new StringBuffer("/ug_").append(i).append(".png").toString());
                  ++i;
              }
          }
      }
      catch (IOException iOException) {
          iOException.printStackTrace();
      }
  }

  private static void loadBackgrounds() {
      if (bgImage2 == null) {
          bgImage2 = createImageSafe("/game_cg_BG.png");
      }
      if (bgImages == null) {
          bgImages = new Image[5];
          int i = 0;
          while (i < bgImages.length) {
              GameCanvas.bgImages[i] = createImageSafe(new StringBuffer("/gameBG_").append(i).append(".png").toString());
              ++i;
          }
      }
      if (bgImageC == null) {
          bgImageC = createImageSafe("/gameBG_c.png");
      }
      if (cloudImages == null) {
          cloudImages = new Image[2];
          int i = 0;
          while (i < cloudImages.length) {
              GameCanvas.cloudImages[i] = createImageSafe(new StringBuffer("/cloud_").append(i).append(".png").toString());
              ++i;
          }
      }
      if (actorImagesC == null) {
          actorImagesC = new Image[3];
          int i = 0;
          while (i < actorImagesC.length) {
              GameCanvas.actorImagesC[i] = createImageSafe(new StringBuffer("/game_main_ant_").append(i).append(".png").toString());
              ++i;
          }
      }
  }

  public static void fillScreen(Graphics graphics, int x, int y, int width, int height, int argb) {
      if ((argb & 0xFF000000) == 0xFF000000) {
          graphics.setColor(argb);
          graphics.fillRect(0, 0, 240, 320);
      } else if ((argb & 0xFF000000) != 0) {
          // Translucent: fill a full-screen pixel buffer by doubling copies and draw it with alpha.
          int[] pixels = new int[76800];
          pixels[0] = argb;
          int count;
          int filled = 1;
          while (filled < pixels.length) {
              count = filled;
              if (filled + count > pixels.length) {
                  count = pixels.length - filled;
              }
              System.arraycopy(pixels, 0, pixels, filled, count);
              filled += count;
          }
          graphics.drawRGB(pixels, 0, 240, 0, 0, 240, 320, true);
      }
  }

  private static void loadAssets() {
      try {
          GameCanvas.dataStream = new DataInputStream("/a.bin".getClass().getResourceAsStream("/a.bin"));
          GameCanvas.rawData = new byte[actorCursor = GameCanvas.dataStream.readUnsignedShort()];
          TileMap.stamps = new long[actorCursor];
          int i = 0;
          while (i < actorCursor) {
              GameCanvas.rawData[i] = GameCanvas.dataStream.readByte();
              TileMap.stamps[i] = GameCanvas.dataStream.readLong();
              ++i;
          }
          stages = new TileMap[actorCursor];
          TileMap.sizes = new int[actorCursor];
          i = 0;
          while (i < actorCursor) {
              if ((GameCanvas.rawData[i] & 128) != 0) {
                  GameCanvas.stages[i] = GameCanvas.stages[GameCanvas.rawData[i] & 127];
                  TileMap.sizes[i] = GameCanvas.dataStream.readInt();
              } else {
                  GameCanvas.dataStream.readUnsignedShort();
                  TileMap map = new TileMap();
                  GameCanvas.stages[i] = map;
                  map.load(GameCanvas.dataStream);
                  TileMap.sizes[i] = map.size;
              }
              ++i;
          }
          GameCanvas.dataStream.close();
          GameCanvas.dataStream = null;
          GameCanvas.loadStrings();
          GameCanvas.loadGameFont();
          GameCanvas.loadMenuFont();
          GameCanvas.loadLoadingFont();
          if (aboutImage == null) {
              aboutImage = Image.createImage("/logo.png");
          }
          if (bgImageB == null) {
              bgImageB = Image.createImage("/shifou.png");
          }
          if (buttonImage == null) {
              buttonImage = Image.createImage("/anniu.png");
          }
          if (imageBomb == null) {
              imageBomb = Image.createImage("/moregame.png");
          }
          GameCanvas.loadBackgrounds();
          if (dialogBg == null) {
              dialogBg = Image.createImage("/messageBox_1.png");
          }
          if (imageTextA == null) {
              imageTextA = createImageSafe("/loadingStr.png");
          }
      }
      catch (Exception exception) {
          reportError("CGame LoadingLogoRes", exception);
      }
  }

  private static void resetInput() {
      GameCanvas.keyBufferA = 0;
      GameCanvas.keysDown = 0;
      GameCanvas.keysHeld = 0;
      GameCanvas.keysLast = 0;
      GameCanvas.keysReleased = 0;
      GameCanvas.keysPending = 0;
      int i = 0;
      while (i < 6) {
          keyQueue[i] = 0;
          ++i;
      }
      keyQueueHead = 0;
      keyQueueTail = 0;
  }

  private static boolean pushKey(int keys) {
      if ((keyQueueTail + 1) % 6 == keyQueueHead) {
          return false;
      }
      keyQueue[keyQueueTail] = keys;
      keyQueueTail = (keyQueueTail + 1) % 6;
      return true;
  }

  static boolean hasKey(int flag) {
      if ((keysDown & flag) != 0) {
          return true;
      }
      return false;
  }

  protected final void keyPressed(int keyCode) {
      if (inputLocked) {
          return;
      }
      int flag = GameCanvas.keyToFlag(keyCode);
      GameCanvas.pushKey(keysPending |= flag);
  }

  protected final void keyReleased(int keyCode) {
      int flag = GameCanvas.keyToFlag(keyCode);
      GameCanvas.pushKey(keysPending &= ~flag);
  }

  public final void pointerReleased(int x, int y) {
      if(x > 0 && x < 40 && y > 300 && y < 320) {
          keyPressed(-6);
      } else if(x > 200 && x < 240 && y > 300 && y < 320) {
          keyPressed(-7);
      }
  }

  private static int keyToFlag(int keyCode) {
      switch (keyCode) {
          case 1: 
          case -1: {
              return 1;
          }
          case 6: 
          case -2: {
              return 2;
          }
          case 2: 
          case -3: {
              return 4;
          }
          case 5: 
          case -4: {
              return 8;
          }
          case 20: 
          case -5: {
              return 0x100000;
          }
          case 21: 
          case -6: 
          case -21: {
              return 65536;
          }
          case 22: 
          case -7: 
          case -22: {
              return 131072;
          }
          case 48: {
              return 16;
          }
          case 49: {
              return 32;
          }
          case 50: {
              return 64;
          }
          case 51: {
              return 128;
          }
          case 52: {
              return 256;
          }
          case 53: {
              return 512;
          }
          case 54: {
              return 1024;
          }
          case 55: {
              return 2048;
          }
          case 56: {
              return 4096;
          }
          case 57: {
              return 8192;
          }
          case 42: {
              return 16384;
          }
          case 35: {
              return 32768;
          }
      }
      return 0;
  }

  private static void loadStrings() {
      try {
          DataInputStream stream = new DataInputStream("/s.bin".getClass().getResourceAsStream("/s.bin"));
          int count = stream.readUnsignedShort();
          strings = new String[count];
          int i = 0;
          while (i < count) {
              GameCanvas.strings[i] = stream.readUTF();
              ++i;
          }
          stream.close();
          levelData2[baseScore] = RandomUtil.generateRows(baseScore * 10, 10);
      }
      catch (Exception exception) {
          exception.printStackTrace();
      }
  }

  private static void updateBlink(long interval) {
      if (System.currentTimeMillis() - lastFlickerTime >= 200L) {
          flickerOn = !flickerOn;
          lastFlickerTime = System.currentTimeMillis();
      }
  }

  private static void updateSprites() {
      if (playerActive) {
          if (levelTable[tableRow][1] != -1) {
              Piece.cursorRow = levelTable[tableRow][1];
              Piece.cursorCol = levelTable[tableRow][2];
              Piece.playerPiece.posX = 36 + Piece.cursorCol * 23 << 8;
              Piece.playerPiece.posY = 201 - Piece.cursorRow * 22 << 8;
          } else {
              Piece.playerPiece.posX = -100;
              Piece.playerPiece.posY = -100;
          }
      }
      if (levelTable[tableRow][3] != -1) {
          heroActor.setAnimation(levelTable[tableRow][3], false);
          heroActor.posX = levelTable[tableRow][4] << 8;
          heroActor.posY = levelTable[tableRow][5] << 8;
      } else {
          heroActor.posX = -25600;
          heroActor.posY = -25600;
      }
  }
}
