import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable {

    static final int CAPACITY;
    public static Sprite[] sprites;
    static int cursor;
    static int metaState;
    static int currentScreen;
    private static Image banner;
    static int menuIndex;
    static boolean confirmFlag;
    private static int[] flashOffsets;
    private static int animFrame;
    static int flashTimer;
    static int frameCounter;
    static Timer hudLeft;
    private static Image buttonImage;
    private static Image imageBossD;
    private static Image buttonSheet;
    static int cursorX;
    static int cursorY;
    static Graphics screenGraphics;
    static int menuKind;
    private static boolean flipped;
    private static int combo;
    private static int frameLimit;
    private static long frameStartTime;
    private static Image imageHudA;
    private static Image footerImage;
    private static Image goImage;
    private static int[] animFrames;
    private static int animIndex;
    private static long animStartTime;
    private int[][] rowCells;
    private int[][] rowTargets;
    private static int fadeAlpha;
    static int gameMode;
    private int rowStart;
    private int[][] buttonPositions;
    private int rowLeft;
    private int hoverButton;
    private boolean inputChanged;
    private static int characterFrame;
    private static int choiceIndex;
    private static int progressA;
    private static int progressB;
    private static long baseTime;
    private static int rankBest;
    private static String rankKey;
    static long elapsed;
    private static int extraFlag;
    private static Image[] frameImages;
    private static byte[] saveBuffer;
    static int baseScore;
    private static byte[][][] frameData2;

    private static final int hudMargin = 5;

    private static void advanceFade(long delay) {
        if(flipped && System.currentTimeMillis() - frameStartTime >= delay) {
          combo = ++combo > frameLimit ? frameLimit : combo;
      		if(combo == frameLimit) {
      		  flipped = false;
      		}
  			frameStartTime = System.currentTimeMillis();
		}
	}

    private static void drawMenu() {
        fillScreen(screenGraphics , 0 ,0 ,240 ,320 ,0x80ceefff);
        drawBackground(screenGraphics);
        for(int i = 0; i < 2; i++) {
		 screenGraphics.drawRegion(imageBossD,0,0+(i*(imageBossD.getHeight()/3)),imageBossD.getWidth(),imageBossD.getHeight()/3,0,120,80+(i*80),17);
		}
		if(progressA == 0 &&  progressB == 0) {
		 screenGraphics.drawRegion(imageBossD,0,0+(2*(imageBossD.getHeight()/3)),imageBossD.getWidth(),imageBossD.getHeight()/3,0,120,160,17);
		}
		screenGraphics.drawImage(buttonSheet,30-animFrame, 115+ menuKind*80, 0 );
		screenGraphics.drawRegion(buttonSheet, 0, 0, buttonSheet.getWidth(), buttonSheet.getHeight(), 2, 210 + animFrame-20 ,115 + menuKind*80, 0);
		animFrame = ++animFrame>3 ? 0 : animFrame;
		if( (progressA !=0 || progressB != 0 || menuKind != 1) &&
			(!flipped || combo == 1 || combo == 3 || combo == 5 || combo == 7 )) {
		  screenGraphics.drawRegion(banner, 0, 0 , banner.getWidth(), banner.getHeight()/2, 0, 0, 320-(banner.getHeight()/2)-5, 0 );
		}
		screenGraphics.drawRegion(banner, 0, banner.getHeight()/2 , banner.getWidth(), banner.getHeight()/2, 0, 240-banner.getWidth(), 320-(banner.getHeight()/2)-5, 0);
        if(hasKey(2)) {
            menuKind = ++menuKind > 1 ? 0 : menuKind;
        }
        if(hasKey(1)) {
            menuKind = --menuKind < 0 ? 1 : menuKind;
        }
    }

    private static void loadImages2() {
        try {
            if(imageHudA == null) {
                imageHudA = Image.createImage("/gs_world.png");
            }
            if(footerImage == null) {
                footerImage = Image.createImage("/gs_opBG.png");
            }
            if(goImage == null) {
                goImage = Image.createImage("/gs_go.png");
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    private static void releaseImages() {
        if(imageHudA != null) {
            imageHudA = null;
        }
        if(footerImage != null) {
            footerImage = null;
        }
        if(goImage != null) {
            goImage = null;
        }
        System.gc();
    }

    private static void advanceAnim(int delay) {
        if(System.currentTimeMillis() - animStartTime >= delay) {
            animIndex = ++animIndex < animFrames.length ? animIndex : animFrames.length - 1;
            animStartTime = System.currentTimeMillis();
        }
    }

  // Draws the text in the outline color one pixel off on each side, then in white on top.
  private static void drawOutlinedTile(byte[][] font, Graphics graphics, int x, int y, int alpha, int scale, int rgb, int color) {
  	drawText(font, graphics, x, y-1, alpha, scale, color);
  	drawText(font, graphics, x, y+1, alpha, scale, color);
  	drawText(font, graphics, x-1, y, alpha, scale, color);
  	drawText(font, graphics, x+1, y, alpha, scale, color);
  	drawText(font, graphics, x, y, alpha, scale, 0x00ffffff);
  }

  private static void drawShadowTile(byte[][] font, Graphics graphics, int x, int y, int alpha, int scale, int rgb, int color) {
  	drawText(font, graphics, x+1, y+1, alpha, scale, color);
  	drawText(font, graphics, x, y, alpha, scale, rgb);
  }

	private void drawTitleScene() {
		screenGraphics.drawImage(frameImages[6], 0, 0, 0);

		if(rowTargets == null) {
			rowTargets = new int[4][];
			for(int i = 0; i < 4; i++) {
				rowTargets[i] = new int[frameImages[i].getWidth()*frameImages[i].getHeight()];
				frameImages[i].getRGB(rowTargets[i], 0, frameImages[i].getWidth(), 0, 0, frameImages[i].getWidth(), frameImages[i].getHeight());
			}
		}

		screenGraphics.setClip(0, 0, 240, 320);
			if(gameMode != 0) {
				fadeAlpha = 0xff;
				for(int i = 0; i < 4; i ++) {
					screenGraphics.drawImage(frameImages[i],rowCells[i][1],rowCells[i][2], 0);
				}
			} else {
				choiceIndex = baseScore;
				if(baseScore > 0) {
					for(int i = 0; i < baseScore; i ++) {
						screenGraphics.drawImage(frameImages[i],rowCells[i][1],rowCells[i][2], 0);
					}
				}
				screenGraphics.drawImage(createFadedImage(rowTargets[choiceIndex],frameImages[choiceIndex].getWidth(),frameImages[choiceIndex].getHeight(),(fadeAlpha+= 50)>0xff ? 0xff : fadeAlpha ),rowCells[choiceIndex][1],rowCells[choiceIndex][2],20 );
			}

			characterFrame = gameMode == 0 ? baseScore : characterFrame;
			screenGraphics.drawImage(frameImages[5],0x78,0+rowLeft, 17 );
			screenGraphics.drawImage(frameImages[9+(characterFrame)],0x78,0+rowLeft+3,17 );
			if(inputChanged) {
				rowLeft -= hoverButton;
				rowLeft = rowLeft < -frameImages[5].getHeight() ? -frameImages[5].getHeight() : rowLeft;
				hoverButton = ++hoverButton > 5 ? 5 : hoverButton;
				if(rowLeft == -frameImages[5].getHeight()) {
					characterFrame = choiceIndex;
					inputChanged = false;
					hoverButton = 5;
				}
			} else {
				rowLeft += hoverButton;
				rowLeft = rowLeft > 0 ? 0 : rowLeft;
				hoverButton = --hoverButton < 2 ? 2 : hoverButton;
			}

			int i = choiceIndex;
			i = gameMode == 0 ? baseScore : i;
			screenGraphics.drawImage(frameImages[7],buttonPositions[i][0],buttonPositions[i][1]+rowStart,3);
			rowStart = ++rowStart > 3 ? 0 : rowStart;

		drawHudBar(2);
	}

  // 0 draws the left soft-key button, 1 the right one, 2 both.
  private static void drawHudBar(int alpha) {
  	switch(alpha) {
  		case 0:
  			{
				screenGraphics.drawRegion(buttonImage, 0, 0, buttonImage.getWidth()>>1, buttonImage.getHeight(), 0, hudMargin, 320-buttonImage.getHeight()-hudMargin, 0 );
  			}
  			break;
  		case 1:
  			{
				screenGraphics.drawRegion(buttonImage, buttonImage.getWidth()>>1,0, buttonImage.getWidth()>>1, buttonImage.getHeight(), 0, 240-(buttonImage.getWidth()>>1)-hudMargin, 320-buttonImage.getHeight()-hudMargin, 0 );
  			}
  			break;
  		case 2:
  			{
				screenGraphics.drawRegion(buttonImage, 0, 0, buttonImage.getWidth()>>1, buttonImage.getHeight(), 0, hudMargin, 320-buttonImage.getHeight()-hudMargin, 0 );
				screenGraphics.drawRegion(buttonImage, buttonImage.getWidth()>>1,0, buttonImage.getWidth()>>1, buttonImage.getHeight(), 0, 240-(buttonImage.getWidth()>>1)-hudMargin, 320-buttonImage.getHeight()-hudMargin, 0 );
  			}
  			break;
  	}
  }

	private static void drawScrolling() {
		screenGraphics.setClip(0, 70, 240, 165);
		screenGraphics.setColor(0x00333333);
		screenGraphics.fillRect(0, 70, 240, 165);
		for(int i = 0; i< 27; i++) {
			drawText(frameData2[i+101],screenGraphics,0x78,240+i*20+rankBest,0xc8,2,0x00ffffff);
		}
		drawText(frameData2[128],screenGraphics,0x78,860+rankBest,0xc8,2,0x00ffffff);
		drawText(frameData2[129],screenGraphics,0x78,880+rankBest,0xc8,2,0x00ffffff);
		rankBest = (rankBest-=2) < -720 ? -720 : rankBest;
	}

 	private static boolean loadSave() {
	    try {
	      RecordStore rs = RecordStore.openRecordStore(rankKey, true);
	      if(rs.getNumRecords() == 0) {
	      	rs.closeRecordStore();
	        return false;
	      }
	      RecordEnumeration re = rs.enumerateRecords(null, null, false);
	      ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(re.nextRecordId()));
	      DataInputStream dis = new DataInputStream(bais);
	      for(byte i = 0; i < flashOffsets.length; i++) {
	        flashOffsets[i] = dis.read();
	      }
	      dis.close();
	      rs.closeRecordStore();
	      return true;
	    } catch(Exception ex) {
	      ex.printStackTrace();
	      return false;
	    }
	}

  private static void saveData() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    byte[] data = null;

    try {
      for(byte i = 0; i < flashOffsets.length; i++) {
        dos.write(flashOffsets[i]);
      }
    } catch(IOException ex) {
      ex.printStackTrace();
    }
    data = baos.toByteArray();

    try {
      RecordStore rs = RecordStore.openRecordStore(rankKey, true);
      if(rs.getNumRecords() == 0) {
        rs.addRecord(data, 0, data.length);
      } else {
        RecordEnumeration re = rs.enumerateRecords(null, null, false);
        rs.setRecord(re.nextRecordId(), data, 0, data.length);
      }
      rs.closeRecordStore();
    } catch(RecordStoreException ex) {
      ex.printStackTrace();
    }
  }

  private static void saveProgress() {
    try {
        RecordStore rs = RecordStore.openRecordStore("GameData",true);
        saveBuffer[0] = (byte)progressA;
        saveBuffer[1] = (byte)progressB;
        saveBuffer[2] = (byte)extraFlag;
        if(rs.getNumRecords() == 0) {
            rs.addRecord(saveBuffer,0,saveBuffer.length);
        }else{
            rs.setRecord(1,saveBuffer,0,saveBuffer.length);
        }
        rs.closeRecordStore();
        baseTime = elapsed;
        RecordStore rs2 = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try{
            rs2 = RecordStore.openRecordStore("RMSSCORE",true);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeLong(baseTime);
            byte[] data = baos.toByteArray();
            if(rs2.getNumRecords()==0){
                rs2.addRecord(data,0,data.length);
            }else{
                rs2.setRecord(1,data,0,data.length);
            }
        }catch(Exception e){
          e.printStackTrace();
        }finally{
            try{
                if(baos!=null) baos.close();
            }catch(IOException e){
              e.printStackTrace();
            }
            try{
                if(rs2!=null) rs2.closeRecordStore();
            }catch(Exception e){
              e.printStackTrace();
            }
        }
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  private static void resetProgress() {
  	progressA = 0;
  	progressB = 0;
  	extraFlag = 0;
    baseTime = 0;
  	saveProgress();
  }

	// Scales each pixel's alpha by alpha/255; pixels whose color ends up fully transparent are cleared.
	private static Image createFadedImage(int[] colors, int width, int height, int alpha) {
		int[] fadedColors = new int[colors.length];
		for(int i = 0; i < fadedColors.length; i++) {
			if(colors[i] == 0) {
				fadedColors[i] = colors[i];
			} else {
				fadedColors[i] = ((((colors[i] & 0xff000000) >>> 24) * alpha / 0xff) << 24) | (colors[i] & 0x00ffffff);
				if(((fadedColors[i] & 0x00ffffff) << 8) == 0) {
					fadedColors[i] = 0;
				}
			}
		}
		return Image.createRGBImage(fadedColors, width, height, true);
	}

}
