import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas implements Runnable {
    public static final int REPEAT_FOREVER = -1;

    private static String[] gliNames;
    static final int VARIANT;
    public static Sprite[] sprites;
    static TileMap[] stages;
    static byte[] levelBytes;
    static Piece[] pieces;
    private static short[] mapTiles;
    private static byte[] mapBytes;
    private static short[][] tileLayers;
    static byte[][][] frameData;
    static int screenW;
    static int cachedRow;
    private static int cachedCol;
    private static Piece focusActor;
    private static boolean focusSet;
    private static short[] slotCounters;
    static int[] spanOffsets;
    private static short[] actorSlotMap;
    private static int frameTick;
    private static int bodyOutside;
    private static int bodyOutside2;
    static int score;
    static int hitStreak;
    static int comboValue;
    static int bonusValue;
    private static int[] midObjects;
    private static int image2;
    static boolean feverOn;
    static int hpStep;
    static int checkMode;
    static boolean levelCleared;
    static int clearTimer;
    private static int[] spawnX;
    static int levelIndex;
    static Timer stageTimer;
    static final short[][][] nodeIds;
    private static int actionSlot2;
    static int perfectCount;
    static int goodCount;
    private static Image[] bgTiles;
    static Timer clockTimer;
    private static int actionSlot;
    static Graphics screenGraphics;
    static int gameMode;
    static int lastTick;
    private static long bigTime;
    static long realTime;
    static int bonusCount;
    static boolean paused;
    public static String[] strings;
    static boolean training;
    private static short[][] trainingNodes;
    static int faceIndex;
    static int trainingTimer;
    static boolean trainingDone;
    static boolean trainingPaused;
    private static Piece trainingPiece;
    static short[][] bitmap;
    private static Image[] hudImages;
    private static int[] levelImageCounts;
    static int baseScore;
    static Image backgroundImage;
    private static Image hpImageAlt;
    private static Image blinkSheet;
    private static Image imageTextE;
    private static Image hintImage;
    private static Image helpHintImage;
    private static Image contNumImage;
    private static Image controlImage;
    private static Image coolImage;
    private static Image effectImage;
    private static Image[] timeImages;
    private static Image[] creditImages;
    private static Image bottomImage;
    private static Image hudImage;
    private static Image doorImage;
    private static Image hintNumImage;
    private static byte[][][] loadingFont;
    private static byte[][][] gameFont;
    private static byte[][][] frameData2;
    private static int currentMusic;
    private static Player musicPlayer;
    private static String[] musicNames;
    private static int volumeLevel;
    static int hudOffset;
    static int hudTimer;
    static int hudFrame;
    private static byte hintFrame;
    static byte selectedRow;
    static byte selectedCol;
    static byte targetRow;
    static byte targetCol;
    static int selectedIndex;
    static int moveCount;
    static int actionIndex;

    /**
     * Loads the current level one step per call and returns the reached step.
     */
    private int loadLevel() {
        try {
            if (actionSlot <= 0) {
                if (levelIndex == spawnX[baseScore] - 1) {
                    int mode = gameMode;
                }
                Piece.allHaveTime = false;
                loadStrings();
                if (baseScore == 0 && levelIndex == 0 && gameMode == 0 || gameMode == 2) {
                    training = true;
                    if (true != false) {
                        faceIndex = 0;
                        System.out.println("InitTraining");
                        loadStrings();
                        trainingNodes = RandomUtil.newShortGrid(41, Integer.parseInt(strings[40]));
                        bitmap = RandomUtil.newShortGrid(66, 8);
                    }
                } else {
                    training = false;
                }
                actionSlot = 1;
            } else if (actionSlot < 2) {
                resetLevel(true);
                System.out.println("LoadLevel;level === " + baseScore);
                actionSlot = 2;
            } else if (actionSlot < 3) {
                actionSlot = 3;
            } else if (actionSlot < 3 + sprites.length) {
                int index = actionSlot - 3;
                if (sprites[index] == null) {
                    sprites[index] = new Sprite();
                    sprites[index].load(gliNames[index]);
                    sprites[index].setPosition(0, 0);
                    sprites[index].reset();
                }
                new StringBuffer("loadGli : ").append(index).toString();
                System.out.println("IOD");
                actionSlot++;
            } else if (actionSlot < 68) {
                actionSlot++;
            } else if (actionSlot == 68) {
                actionSlot = 69;
            } else if (actionSlot == 69) {
                actionSlot = 70;
            } else if (actionSlot == 70) {
                actionSlot = 71;
            } else if (actionSlot == 71) {
                actionSlot = 72;
            } else if (actionSlot == 72) {
                actionSlot = 73;
            } else if (actionSlot == 73) {
                actionSlot = 80;
            } else if (actionSlot == 80) {
                loadHudImages();
                actionSlot = 90;
            } else if (actionSlot == 90) {
                loadLevelImages(baseScore);
                bodyOutside = 125;
                bodyOutside2 = 20;
                score = 0;
                image2 = midObjects.length - 1;
                comboValue = 0;
                bonusValue = 0;
                hitStreak = 0;
                feverOn = false;
                perfectCount = 0;
                goodCount = 0;
                score = 0;
                comboValue = 0;
                levelCleared = false;
                clearTimer = 0;
                if (gameMode == 1) {
                    hpStep = 20;
                } else {
                    hpStep = backgroundImage.getHeight() / nodeIds[baseScore][levelIndex][1];
                }
                if (gameMode != 1) {
                    if (levelIndex == 0 || levelIndex == 2)
                        checkMode = 2;
                    else if (levelIndex == 3 || levelIndex == 5)
                        checkMode = 3;
                    else if (levelIndex == 6 || levelIndex == 8)
                        checkMode = 0;
                    else if (levelIndex == 9)
                        checkMode = 1;
                } else {
                    checkMode = RandomUtil.getInt(0, 3);
                }
                actionSlot++;
            } else if (actionSlot < 99) {
                actionSlot++;
            } else if (actionSlot == 99) {
                actorSlotMap = new short[0];
                resetAll();
                actionSlot++;
            } else if (actionSlot == 100) {
                Piece.create(15, 0, 0, 0, false);
                stopMusic();
                if (paused) {
                    if (gameMode == 1)
                        playMusic(5, REPEAT_FOREVER);
                    else
                        playMusic(7, REPEAT_FOREVER);
                }
                if (gameMode != 0) {
                    clockTimer.setDuration(60000L);
                    clockTimer.start();
                    lastTick = 60;
                } else {
                    clockTimer.setDuration(nodeIds[baseScore][levelIndex][3] * 1000);
                    clockTimer.start();
                    stageTimer.start();
                }
                if (training) {
                    faceIndex = 0;
                    (trainingPiece = Piece.create(9, 0, -25600, -25600, false)).timer = 20;
                    trainingDone = false;
                    prepareTraining();
                    changeState(113);
                } else {
                    changeState(10);
                    clockTimer.pause();
                    stageTimer.pause();
                }
                selectedRow = -1;
                selectedCol = -1;
                targetRow = -1;
                targetCol = -1;
                selectedIndex = -1;
                moveCount = 0;
                if (pieces != null)
                    for (int i = 0; i < pieces.length; i++) {
                        pieces[i].spareAnim = null;
                    }
                actionSlot2 = 2;
                Piece.removedCount = 0;
                Piece.maxCombo = 0;
                actionIndex = 0;
                bonusCount = 0;
                if (gameMode != 0)
                    realTime = 0L;
                if (gameMode == 0)
                    realTime = bigTime;
                System.gc();
            }
            new StringBuffer("loading level ").append(actionSlot).append("%, : ").toString();
        } catch (Exception e) {
            reportError("CGame LoadLevel", e);
        }
        return actionSlot;
    }

    private static void loadLevelImages(int levelId) {

        try {
            if (hudImages == null) {
                hudImages = new Image[levelImageCounts[levelId]];
                for (int i = 0; i < levelImageCounts[levelId]; i++) {
                    hudImages[i] = Image.createImage("/l" + levelId + "/l" + levelId + "_" + i + ".png");
                }
            }
            if (backgroundImage == null) {
                backgroundImage = Image.createImage("/hp.png");

            }
            if (gameMode == 1 && hpImageAlt == null)
                hpImageAlt = Image.createImage("/hpforC.png");
            if (blinkSheet != null) {
                return;
            }
            blinkSheet = Image.createImage("/hitEFC.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void unloadLevelImages() {
        if (hudImages != null) {
            for (int i = 0; i < levelImageCounts[baseScore]; i++)
                hudImages[i] = null;
            hudImages = null;
        }

        if (backgroundImage != null)
            backgroundImage = null;
        if (hpImageAlt != null)
            hpImageAlt = null;
        if (blinkSheet != null)
            blinkSheet = null;
    }

    private static void loadHudImages() {
        try {
            if (imageTextE == null) {
                imageTextE = Image.createImage("/s_num.img");
            }
            if (hintImage == null) {
                hintImage = Image.createImage("/hint.img");
            }
            if (helpHintImage == null) {
                helpHintImage = Image.createImage("/helpHint.png");
            }
            if (contNumImage == null) {
                contNumImage = Image.createImage("/conNum.png");
            }
            if (controlImage == null) {
                controlImage = Image.createImage("/gameCon.png");
            }
            if (coolImage == null) {
                coolImage = Image.createImage("/cool.png");
            }
            if (effectImage == null) {
                effectImage = Image.createImage("/gameScoreANI.png");
            }
            if (timeImages == null) {
                timeImages = new Image[2];
                timeImages[0] = createImageSafe("/gameTime_0.png");
                timeImages[1] = createImageSafe("/gameTime_1.png");
            }
            if (creditImages == null) {
                creditImages = new Image[3];
                for (int i = 0; i < 3; i++) {
                    creditImages[i] = createImageSafe(("/keyEFC_" + i + ".png"));
                }
            }

            if (bottomImage == null) {
                bottomImage = createImageSafe("/op_pause.png");
            }
            if (hudImage == null) {
                hudImage = createImageSafe("/op_skip.png");
            }
            if (doorImage == null) {
                doorImage = createImageSafe("/op_replay.png");
            }

            if (hintNumImage == null)
                hintNumImage = createImageSafe("/hintNum.png");
            if (bgTiles == null) {
                bgTiles = new Image[2];
                for (int i = 0; i < bgTiles.length; i++) {
                    bgTiles[i] = createImageSafe("/timeOver_" + i + ".png");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void loadLoadingFont() {
        try {
            loadingFont = null;
            DataInputStream din = new DataInputStream("/loadingfont.bin".getClass()
                    .getResourceAsStream("/loadingfont.bin"));
            int len = din.readShort();
            loadingFont = new byte[len][][];
            byte bytes[][];
            for (int i = 0; i < len; i++) {
                bytes = new byte[din.readByte()][18];
                loadingFont[i] = bytes;
                for (int j = 0; j < bytes.length; j++)
                    din.read(loadingFont[i][j], 0, 18);
            }
        } catch (IOException e) {
        }
    }

    private static void loadGameFont() {
        try {
            gameFont = null;
            DataInputStream din = new DataInputStream("/gamefont.bin".getClass()
                    .getResourceAsStream("/gamefont.bin"));
            int len = din.readShort();
            gameFont = new byte[len][][];
            byte bytes[][];
            for (int i = 0; i < len; i++) {
                bytes = new byte[din.readByte()][18];
                gameFont[i] = bytes;
                for (int j = 0; j < bytes.length; j++)
                    din.read(gameFont[i][j], 0, 18);
            }
        } catch (IOException e) {
        }
    }

    private static void loadMenuFont() {
        try {
            frameData2 = null;
            DataInputStream din = new DataInputStream("/menufont.bin".getClass()
                    .getResourceAsStream("/menufont.bin"));
            int len = din.readShort();
            frameData2 = new byte[len][][];
            byte bytes[][];
            for (int i = 0; i < len; i++) {
                bytes = new byte[din.readByte()][18];
                frameData2[i] = bytes;
                for (int j = 0; j < bytes.length; j++)
                    din.read(frameData2[i][j], 0, 18);
            }
        } catch (IOException e) {
        }
    }

    private static int drawNumber(int num, Graphics g, int x, int y, int anchor) {
        int numX = 115;
        String numStr = "" + num;
        for (int i = 0; i < numStr.length(); i++) {
            drawText(loadingFont[0 + Integer.parseInt(numStr.substring(i,
                    i + 1))], g, numX, y, -1, 0, 0);
            numX += 12;
        }

        return numX;
    }

    /**
     * Draws text at (x, y) with maxWidth, alignment, and color clr.
     *
     * @param data     = Image map of the (text) to be drawn
     * @param g        is the graphics object reference
     * @param x        indicate the start x-coord of the text
     * @param y        indicate the start y-coord of the text
     * @param maxWidth is the maximum width that the text can take up
     * @param position is alignment of the text 0=No alignment
     *                 2= CENTRE-Alignment
     */
    private static int drawText(byte[][] data, Graphics g, int x, int y,
                                int maxWidth, int position, int clr) {
        if (position == 0) {
            int tempx = x;
            for (int i = 0; i < data.length; i++) {
                drawGlyph(data[i], g, x, y, clr);
                x += 12;
                if (x - tempx + 12 > maxWidth && maxWidth != -1) {
                    y += 20 - 5;
                    x = tempx;
                }
            }
        } else if (position == 2) {
            int w = 12;
            int n = maxWidth / w;
            int v = data.length / n;
            int m = data.length % n;
            int k = 0;
            int tx = x - (maxWidth >> 1);

            for (int i = 0; i < v; i++) {
                int tps = tx;
                for (int j = 0; j < n; j++) {
                    drawGlyph(data[j + k * n], g, tps, y, clr);
                    tps += w;
                }
                y += 15;
                k++;
            }

            if (m != 0) {
                tx = x - ((m * w) >> 1);

                for (int i = data.length - m; i < data.length; i++) {
                    drawGlyph(data[i], g, tx, y, clr);
                    tx += w;
                }
            }
        }
        return y;
    }

    /**
     * Draws a 12x12 one-bit glyph pixel by pixel.
     */
    private static void drawGlyph(byte[] data, Graphics g, int x, int y,
                                  int clr) {
        final int w = 12, h = 12;

        if (x >= 240) {
            return;
        } else if (y >= 320) {
            return;
        }

        g.setColor(clr);
        int mask = 0x80;
        int i = 0;

        int p1 = x;
        int p2 = y;
        for (int r = 0; r < h; r++) {
            int tempx = x;
            for (int c = 0; c < w; c++) {
                int tmp = data[i] & 0xFF;
                int bit = tmp & mask;
                mask >>= 1;
                if (mask < 0x01) {
                    mask = 0x80;
                    i++;
                }
                if (bit != 0) {
                    g.drawLine(p1, p2, p1, p2);
                }
                p1++;
            }
            x = tempx;
            y++;
            p2 = y;
            p1 = x;
        }
    }

    private static void resetLevel(boolean unloadGli) {
        spanOffsets = null;
        actorSlotMap = null;
        mapTiles = null;
        mapBytes = null;
        tileLayers = null;
        frameData = null;
        screenW = -1;
        cachedRow = -1;
        cachedCol = -1;
        focusSet = false;
        resetInput();
        resetActorList();
        frameTick = 0;
        screenW = -1;
        cachedRow = -1;
        cachedCol = -1;
        focusActor = null;
        focusSet = false;
        resetCounters();
        slotCounters[0] = 0;
        slotCounters[1] = 0;
        slotCounters[2] = 0;
        slotCounters[3] = 0;

        System.gc();
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }
        for (int i = 0; i < stages.length; i++) {
            stages[i].cells = null;
        }
        levelBytes = null;
        System.gc();
    }

    /**
     * Reads a big-endian number of len bytes from an array.
     */
    static int readBigEndian(byte bytes[], int start, int len) {
        int ret = 0;

        for (int i = 0; i < len; i++) {
            ret <<= 8;
            ret |= bytes[start + i] & 0xff;
        }
        return ret;
    }

    /**
     * Combines two bytes into a big-endian signed short.
     */
    static short makeShort(byte b1, byte b2) {
        return (short) ((((int) b1) << 8) | ((int) b2 & 0xFF));
    }

    /**
     * Set Volume control.
     */
    private static void setVolume(int volume) {
        VolumeControl vc = (VolumeControl) ((Controllable) musicPlayer)
                .getControl("VolumeControl");
        vc.setLevel(volume * 20);
    }

    /**
     * Play the sound with the given ID.
     */
    private static void playMusic(int id, int loop) {
        if (!paused || id < 0)
            return;

        try {
            if (currentMusic == id)
                return;
            GameCanvas.stopMusic();
            currentMusic = id;
            String soundfile = musicNames[id] + ".mid";
            InputStream in = "".getClass().getResourceAsStream(soundfile);
            musicPlayer = Manager.createPlayer(in, "audio/midi");

            musicPlayer.realize();
            currentMusic = id;
            int volume = volumeLevel;
            setVolume(volume * 20);
            musicPlayer.setLoopCount(loop);
            musicPlayer.start();
            setVolume(volume);
        } catch (Exception e) {
            System.out.println("playsound=" + e.toString());
        }
    }

    /**
     * Stop the sound.
     */
    public static void stopMusic() {
        currentMusic = -1;
        try {
            if (musicPlayer == null) {
                return;
            }
            musicPlayer.stop();
            musicPlayer.close();
            musicPlayer = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Read a signed byte from a stream.
     */
    static byte readSignedByte(DataInputStream din) {
        try {
            return (byte) din.readByte();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Read an unsigned byte from a stream.
     */
    static byte readUnsignedByte(DataInputStream din) {
        try {
            return (byte) ((int) din.readByte() & 0xFF);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Read an unsigned short from a stream.
     */
    static int readUnsignedShort2(DataInputStream din) {
        try {
            return ((int) din.readByte() & 0xFF) << 8
                    | ((int) din.readByte() & 0xFF);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Read a signed short from a stream.
     */
    static short readShort2(DataInputStream din) {
        try {
            return (short) (din.readByte() << 8 | ((int) din.readByte() & 0xFF));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Read a signed integer from a stream.
     */
    static int readInt(DataInputStream din) {
        try {
            return ((int) din.readByte() & 0xFF) << 24
                    | ((int) din.readByte() & 0xFF) << 16
                    | ((int) din.readByte() & 0xFF) << 8
                    | ((int) din.readByte() & 0xFF);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Read bytes in bulk from a DataInputStream into the start of the array,
     * with bounds checking.
     */
    static int readFully(DataInputStream din, byte bytes[], int start, int len) {
        if (bytes == null)
            return -1;
        if (len > bytes.length)
            return -1;
        for (int i = 0; i < len; i++)
            try {
                bytes[i] = din.readByte();
            } catch (Exception e) {
                return -1;
            }
        return len;
    }

    /**
     * Draws an image region, ignoring any failure; the anchor is always top-left.
     */
    public static void drawRegionSafe(Image img, int x_src, int y_src,
                                      int width, int height, int transform, int x_dest, int y_dest,
                                      int anchor) {
        try {
            screenGraphics.drawRegion(img, x_src, y_src, width, height, transform, x_dest, y_dest, Graphics.TOP|Graphics.LEFT);
        } catch (Exception e) {
        }
    }

    // Catch error, without affect the game

    private static void reportError(String where, Exception e) {
        screenGraphics.setColor(0xff0000);
        screenGraphics.drawString(where, 10, 10, Graphics.TOP | Graphics.LEFT);
        screenGraphics.drawString(e.toString(), 0, 50, Graphics.TOP
                | Graphics.LEFT);
        System.out.println("Catch Exception in: " + where);
        e.printStackTrace();
    }

    private static Image createImageSafe(String file) {
        Image img = null;
        try {
            img = Image.createImage(file);
        } catch (Exception e) {
            reportError("CGame createImage=" + file, e);
        }
        return img;
    }

    private static void resetClip() {
        screenGraphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the animated help hint over the piece in the given cell.
     */
    private static void drawHelpHint(int row, int col) {
        int index = Piece.grid[row][col];
        if (index != -1 && index != -2 && pieces[index] != null
                && (pieces[index].frame == pieces[index].type << 5
                || pieces[index].frame == (pieces[index].type << 5) + 15)) {
            screenGraphics.drawRegion(helpHintImage, 0 + hintFrame * (helpHintImage.getWidth() / 3), 0,
                    helpHintImage.getWidth() / 3, helpHintImage.getHeight(), 0,
                    (pieces[index].posX + 11 >> 8) + 15, pieces[index].posY >> 8, 0);
            hintFrame = ++hintFrame > 2 ? (byte) 0 : hintFrame;
        }
    }
}
