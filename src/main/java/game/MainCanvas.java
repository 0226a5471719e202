/*
 * Draws every screen of a 240x320 game on a full-screen LCDUI Canvas, and runs the game's frame
 * loop on its own thread. The constructor builds an Engine, copies its size and center, hands it
 * the picture load order and palette name, then starts run(). run() calls engine.update(), then
 * repaint and serviceRepaints, so that paint() can store the Graphics and call engine.render().
 * Key events become small indices and go to the engine. Pictures live in picImages by group, with
 * frameRegions holding each frame's source rectangle inside a sheet; both are filled from
 * /data/pic resources whose bytes are stored shifted by a key offset.
 */
package game;

import engine.base.core.Engine;
import engine.base.core.General;
import engine.base.core.Sprite;
import engine.base.core.Frame;
import engine.base.core.GameData;
import engine.base.core.Screen;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas
  extends Canvas
  implements Screen, Runnable
{
  /**
   * Game state object. The draw methods read its fields to choose what to show, and some of them
   * (drawIntro, drawTransition, drawDuel, drawBattleField) also write fields back, so drawing
   * order matters.
   */
  Engine engine;
  GameMIDlet midlet;
  /**
   * Frame length in milliseconds. run() sets it to 60, or to 150 while engine.slowDown > 0, before
   * each use, so the initial 160 does not affect the loop.
   */
  public int frameDelay = 160;
  public int screenWidth;
  public int screenHeight;
  public int centerX;
  public int centerY;

  //按键定义
  final int keyLeftSoft = -6;
  /**
   * Negative raw key codes for the soft keys and the navigation pad, used as case labels in
   * keyToIndex. Digit, '*' and '#' keys are matched there by their character codes (48-57, 42, 35)
   * instead.
   */
  final int keyRightSoft = -7;
  final int keyMenu = -10;
  final int keyFire = -5;
  final int keyLeft = -3;
  final int keyRight = -4;
  final int keyDown = -2;
  final int keyUp = -1;
  /**
   * Graphics of the paint call in progress. It is null until the first paint, which is why
   * drawLoadingScreen, drawDataLoading, drawExit and drawTransition return early when it is null.
   */
  Graphics graphics;
  Font font;
  /**
   * One entry per picture group (45 groups). A group holds either one sheet in slot 0, which
   * drawFrameSprite and drawRegionA cut with frameRegions, or one Image per frame, which
   * drawSprite's layouts 9-17 and drawImage calls index directly; null means not loaded.
   */
  Image[][] picImages = null;
  
   //图片加载顺序
  public int[] loadOrder = { 37, 38, 1, 2, 3, 4, 5, 6, 7, 
    8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 25, 24, 26, 27, 33, 34, 35, 36, 39, 40, 42, 43, 44, 41 };

  //每行：变换, 锚点, x方向
  private short[][] flipTable = {
        { 0, 20, -1 },
        { 2, 24, 1  } };
  
  /**
   * Identity lookup from a stored transform code 0..7 to the MIDP transform constant of the same
   * value, used by drawSequence and drawSprite.
   */
  int[] transforms = { 0, 1, 2, 3, 4, 5, 6, 7 };
  
  //按翻转方式索引的锚点
  private int[][] flipAnchors = {
          { 20, 36, 24, 40, 20, 36, 24, 40 },
          { 24, 40, 20, 36, 24, 40, 20, 36 }
  };

  public boolean exiting = false;

    /*颜色常量*/
  private int colorText = 16771001;   //主文字色
  /**
   * Colors are packed 0xRRGGBB ints written in decimal and passed straight to Graphics.setColor.
   */
  private int colorDim = 13745819;   //暗灰文字色
  private int colorNormal = 13745819;   //正常文字色
  private int colorDisabled = 8947848;   //禁用色
  private int colorPanel = 1189162;   //面板底色
  private int colorSkip = 8278783;   //跳过提示色
  private int colorBorder = 1580065;
  private int colorHighlight = 16711680;   //高亮色

  byte[] byteFlags = { -2, 2, 0, 0 };

  public String[] weaponNames = {
    "武器", "铠甲", "马匹"
  };

  public String[] speedNames = {
    "慢速", "常速", "快速"
  };

  /**
   * Sixteen characters that drawIntro shows as four vertical columns of four: column k uses
   * characters 4k to 4k+3.
   */
  private String historyText = "东汉末年诸侯并起西凉马超乱世英雄";

  //翻页箭头的抖动偏移
  private byte[] arrowJitter = { 1, 2, 3, 2 };

   /**
    * rangeStart through tileBottom are scratch values of drawTiles, kept as fields instead of
    * locals; each holds only the tile currently being drawn and means nothing between calls.
    */
   private int rangeStart = 0;

   private int rangeEnd = 0;

   private int tileBase = 0;

   private int tileX = 0;

   private int tileRight = 0;

   private int tileY = 0;

   private int tileBottom = 0;

  //转场方块帧（30块）
   private byte[] tileFrames = new byte[30];

   /**
    * Visit order of the 30 transition cells in a grid 5 wide and 6 tall, where cell j sits at
    * column j%5 and row j/5. The order walks the outer border clockwise from the top-left and
    * spirals inward, ending at cells 12 and 17 in the middle.
    */
   private final byte[] tileOrder = { 0, 1, 2, 3, 4, 9, 14, 19, 24, 29, 28, 27, 26, 25, 20, 15, 10, 5, 6, 7, 8, 13, 18, 23, 22, 21, 16, 11, 12, 17 };
 
   /**
    * Set to Engine.random(0, 2) when a transition starts. At the step after the spiral, 0 turns
    * every cell to frame 1 and 1 turns every cell to frame 2; any other value keeps each cell's
    * random frame.
    */
   private byte fadeMode = 0;

  //扫描步距查找表（17步）
   private final byte[] tileSteps = { 0, 1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 28, 29 };
   /**
    * Holds an x,y pair per transition cell (2 shorts each for 30 cells). drawFadeFrame fills a
    * pair when its cell is first revealed, and shiftBuffer moves all pairs.
    */
   private short[] tileOffsets = new short[60];
   
   /**
    * recordTransform and recordStart are drawSequence's loop state, kept in fields; they hold the
    * frame record being drawn and are rewritten on each call.
    */
   int recordTransform = 0;
   
   int recordStart = 0;
   
   //小地图图标：帧号, x偏移, y偏移
   private byte[] mapIcons = { 4, 0, 0, 3, 0, 0, 2, -1, -3, 5, -2, -2, 6, -1, -7 };
  
   private final byte stateIdle = 0;
   private final byte stateMoving = 1;
   private final byte stateAttack = 2;
   private final byte stateRetreat = 3;
   private final byte stateHold = 4;
    private final byte stateDead = 5;
   private final byte stateVictory = 7;
   
  //小地图背景图
   private Image minimapImage = null;
  
  //帧区域数据：45个图组，每组帧坐标数组
   public short[][][] frameRegions = new short[45][][];

  /**
   * Needs the owning MIDlet and a palette name. The engine is created with a fixed 240x320 layout,
   * and its size fields, not the Canvas size, set screenWidth, screenHeight and the center used by
   * every draw method.
   */
  public MainCanvas(GameMIDlet midlet, String palNum) {
    setFullScreenMode(true);
    this.picImages = new Image[45][];
    this.midlet = midlet;
    this.engine = new Engine(this, 240, 320, this.midlet);

    this.screenWidth = this.engine.width;
    this.screenHeight = this.engine.height;
    this.centerX = this.engine.centerX;
    this.centerY = this.engine.centerY;
    
    this.engine.loadOrder = this.loadOrder;
    this.engine.palNum = palNum;

    // The thread starts last because run() calls engine.update() right away, so the engine, its
    // load order and its palette must already be set.
    new Thread(this).start();
  }

  //游戏主循环
  public void run()
  {
    // One iteration does: choose the delay, update, repaint, wait for the paint, then sleep out
    // the rest of the frame. For example, if update plus paint take 25 ms against a 60 ms delay,
    // the thread sleeps 35 ms; if they take longer than the delay, it does not sleep.
    try {
      long t1 = 0L;
      while (!this.exiting) {
        this.frameDelay = 60;
        t1 = System.currentTimeMillis();
        if (this.engine.slowDown > 0) {
          this.frameDelay = 150;
        }
        this.engine.update();
        repaint();
        // serviceRepaints blocks until the pending paint has run, so update and render do not
        // overlap, and the measured frame time includes drawing.
        serviceRepaints();
        long t2 = System.currentTimeMillis() - t1;
        if (t2 < this.frameDelay)
          Thread.sleep(this.frameDelay - t2);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    this.engine.suspend();

    GameMIDlet.exitApp();
  }

  //重绘回调
  public void paint(Graphics g) {
    // Stores g so that every draw helper uses this paint's Graphics. The clip is reset to the full
    // screen because several screens narrow it and restore it themselves.
    this.graphics = g;
    this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    // Font.getFont(0, 0, 8) is the small plain system font. The stringWidth calls in
    // drawLabelValue, drawBottomText, drawNpcLabel and the equipment panels measure with this
    // font.
    this.font = Font.getFont(0, 0, 8);

    this.graphics.setFont(this.font);
    this.engine.render();
  }

  //按键处理
  public void keyPressed(int keyCode) {
    // The engine receives -1 for any key keyToIndex does not map.
    this.engine.keyPressed(keyToIndex(keyCode));
  }
  public void keyReleased(int keyCode) {
    this.engine.keyReleased(keyToIndex(keyCode));
  }

   /**
    * Maps raw key codes to engine key indices: 0 up, 1 down, 2 left, 3 right, 4 fire, 5 left soft,
    * 6 right soft. Digits 2, 8, 4 and 6 double as the directions and 5 as fire, while 1, 3, 7, 9,
    * 0, '*' and '#' get 10, 11, 12, 13, 14, 15 and 16. Any other code, including keyMenu, returns
    * -1.
    */
   private int keyToIndex(int keyCode)
  {
    int keyIndex = -1;
    switch (keyCode) { 
    
      case 50:
      case keyUp: 
 //上
        keyIndex = 0;
        break;
    
      case keyDown:
//下
        keyIndex = 1;
        break;
      case keyLeft:
//左
        keyIndex = 2;
        break;
      
      case keyRight:
 //右
        keyIndex = 3;
        break;
      case keyRightSoft:
//右软键
        keyIndex = 6;
        break;
     
      case 52:
      keyIndex = 2;
      break;
      
      case 54:
        keyIndex = 3; 
        break;

      case 56:
  //8
        keyIndex = 1;
        break;
      case 48:
   //0
        keyIndex = 14;
        break;

      case 42:
//*
        keyIndex = 15;
        break;
      case 49:
//1
        keyIndex = 10;
        break;
      case 51:
//3
        keyIndex = 11;
        break;

      case 55:
//7
          keyIndex = 12;
        break;
      case 57:
//9
        keyIndex = 13;
        break;

      case 35:
//#
        keyIndex = 16;
        break;
      case keyFire: 
//确定键
      case 53:
      keyIndex = 4;
      break;

      case keyLeftSoft:
//左软键
      keyIndex = 5;
       break;
       }
    return keyIndex;
  }
  
  /**
   * When the canvas is hidden in any state other than 0 or 1, the current state is saved in
   * pausedState, the state becomes 9 and the engine is suspended. If the state is already 9
   * nothing changes, so pausedState is not overwritten with 9.
   */
  protected void hideNotify()
  {
    if ((this.engine.state != 0) && (this.engine.state != 1)) {
      if (this.engine.state != 9) {
        this.engine.pausedState = this.engine.state;
        this.engine.state = 9;
        this.engine.suspend();
      }
    }
  }

  protected void showNotify()
  {
  }

  public void fillScreen(int color)
  {
    fillRect(0, 0, this.screenWidth, this.screenHeight, color);
  }

  public void clearScreen() {
    fillRect(0, 0, this.screenWidth, this.screenHeight, 0);
  }

  /**
   * Leaves the Graphics color set to color, so later drawString calls that skip setColor use it.
   */
  private void fillRect(int x, int y, int width, int height, int color) {
    this.graphics.setColor(color);
    this.graphics.fillRect(x, y, width, height);
  }

  /**
   * Asks for a garbage collection, then yields; called after image arrays are dropped so that
   * memory can be reclaimed before the next load.
   */
  public void gcAndYield() {
    Runtime.getRuntime().gc();
    Thread.yield();
  }

  public void drawText(String str, int x, int y, int anchor, int color) {
    this.graphics.setColor(color);
    this.graphics.drawString(str, x, y, anchor);
  }

  /**
   * Loads groups 0 and 32 the first time, using group 0 as the check for both. Below tick 40 it
   * only clears the screen and sets tick to 50, which moves straight into the 40..79 range that
   * draws image 3 of group 0 at the center; from tick 80 on only the cleared screen shows.
   */
  public void drawLoadingScreen() {
    if (this.graphics == null) {
      return;
    }
    
    if (this.picImages[0] == null) {
      loadPics(0);
      loadPics(32);
    }

    clearScreen();
    if (this.engine.tick < 40) {
      this.engine.tick = 50;
    }
    else if ((this.engine.tick < 80) && (this.engine.tick >= 40)) {
      fillScreen(0);
      this.graphics.drawImage(this.picImages[0][3], this.screenWidth >> 1, this.screenHeight >> 1, 3);
    }
  }

  /**
   * Progress is tick - 1 out of loadOrder.length groups. With 38 groups at tick 20 it shows
   * 100*19/38 = 50%. Once tick - 1 exceeds the count, the method returns without drawing anything.
   */
  public void drawDataLoading() {
    int total = this.loadOrder.length;

    if (this.graphics == null) {
      return;
    }

    if (this.engine.tick - 1 > total) {
      return;
    }

    clearScreen();
    this.graphics.setColor(this.colorText);
    this.graphics.drawString("数据加载中" + 100 * (this.engine.tick - 1) / total + "%", this.centerX, this.screenHeight - 50, 33);

    // The bar keeps a width of 98 and grows only in height, so it fills downward from y 80 up to
    // 103 px, by barWidth(progress, total, 103). The frame from group 32 is drawn over it.
    fillRect(70, 80, 98, 103, 3746085);
    fillRect(70, 80, 98, barWidth(this.engine.tick - 1, total, 103), 8457485);
    this.graphics.drawImage(this.picImages[32][8], 70, 80, 20);
  }

  /**
   * Plays the intro by engine.introPhase. Phase 0 asks whether to enable sound and frees group 0;
   * phase 1 shows load progress from subTick; phases 2-3 scroll the tiled strip in the top half
   * and move overlay sprite 0 in from the left, then out to the right; phases 4-5 mirror that in
   * the lower half. Phases 2-5 also change engine.cameraX on every draw, so repainting drives the
   * scroll.
   */
  public void drawIntro() {
    clearScreen();

    int scrollX = this.engine.cameraX;
   
    switch (this.engine.introPhase) {
    
    case 0:
      // isPicMissing false means group 0 is still loaded, so it is released once the sound prompt
      // is up.
      if (!isPicMissing(0)) {
        clearPic(0);
      }
      this.graphics.setColor(this.colorText);
      this.graphics.drawString("是否开启声音?", this.centerX, this.centerY, 33);
      this.graphics.drawString("是", 0, this.screenHeight - 3, 36);
      this.graphics.drawString("否", this.screenWidth, this.screenHeight - 3, 40);
      break;
    case 1:
      int total = this.engine.loadSteps.length;

      clearScreen();
      this.graphics.setColor(this.colorText);
      this.graphics.drawString("数据加载中" + 100 * (this.engine.subTick - 1) / total + "%", this.centerX, this.screenHeight - 50, 33);

      fillRect(70, 80, 98, 103, 3746085);
      fillRect(70, 80, 98, barWidth(this.engine.subTick - 1, total, 103), 8457485);
      this.graphics.drawImage(this.picImages[32][8], 70, 80, 20);
      break;
    case 2:
    case 3:
      // scrollX was read before this change, so this frame draws with the old camera value and the
      // next frame moves 10 px.
      this.engine.cameraX -= 10;

      // Two copies of the same tile layer 943 px apart make the strip repeat while cameraX keeps
      // moving.
      drawTiles(28, 0, 6, scrollX, 0);
      drawTiles(28, 0, 6, scrollX + 943, 0);

      // With centerX 120, speed is 150/30 = 5 and targetX = 5*subTick - 30, which reaches the
      // center at subTick 30 (150 - 30 = 120). After that, phase 2 holds the sprite at the center,
      // and phase 3 moves it right from the center at the same speed.
      int speed = (this.centerX + 30) / 30;
      int targetX = speed * this.engine.subTick - 30;
      int targetY = 100;

      if ((this.engine.introPhase == 2) && (this.engine.subTick > 30)) {
        targetX = this.centerX;
      }
      if (this.engine.introPhase == 3) {
        targetX = this.centerX + speed * this.engine.subTick;
      }
      drawSequence(this.engine.overlaySprites[0].drawData(targetX, targetY));

      // The lower half is blacked out so that phases 2-3 show only the top half; the frame of
      // group 36 is then anchored at the bottom center.
      fillRect(0, this.centerY, this.screenWidth, this.centerY, 0);
      drawFrameSprite(36, 0, this.centerX, this.screenHeight, 33);
      break;
    case 4:
    case 5:
      this.engine.cameraX += 10;

      drawTiles(28, 0, 6, scrollX - 943, this.centerY);
      drawTiles(28, 0, 6, scrollX, this.centerY);

      speed = (this.centerX + 30) / 30;
      // This is the mirror of phases 2-3: the sprite starts at width + 30 and moves left. On a 240
      // px screen it reaches the center at subTick 30 (270 - 150 = 120); phase 4 then holds it
      // there and phase 5 carries it on to the left.
      targetX = this.screenWidth + 30 - speed * this.engine.subTick;
      targetY = 100 + this.centerY;

      if ((this.engine.introPhase == 4) && (this.engine.subTick > 30)) {
        targetX = this.centerX;
      }
      if (this.engine.introPhase == 5) {
        targetX = this.centerX - speed * this.engine.subTick;
      }
      drawSequence(this.engine.overlaySprites[0].drawData(targetX, targetY));

      fillRect(0, 0, this.screenWidth, this.centerY, 0);
      for (int i = 3; i < 21; i++) {
        // Frames 3 to 20 of group 36 slide right 5 px per tick, each starting 50 px behind the one
        // before, so they cross the top band in a staggered line.
        drawFrameSprite(36, i, this.engine.tick * 5 - i * 50, 60, 20);
      }

      break;
    }

    // Four text columns sit 40 px apart around the center and are ordered right to left, so column
    // 0 is the rightmost.
    int[] colX = { this.centerX + 60, this.centerX + 20, this.centerX - 20, this.centerX - 60 };

    // Column k appears once introPhase reaches k + 2. The newest column shows subTick/10 + 1
    // characters, capped at 4, and earlier columns are full. For example, at phase 3 and subTick
    // 25, column 0 shows 4 characters and column 1 shows 3.
    int l = 0;
    for (int k = 0; (k < 4) && (k <= this.engine.introPhase - 2); k++)
    {
      if (k == this.engine.introPhase - 2) {
        l = this.engine.subTick / 10 + 1;
        drawOutlinedText(this.historyText, k * 4, l > 4 ? 4 : l, colX[k], 100);
      } else {
        drawOutlinedText(this.historyText, k * 4, 4, colX[k], 100);
      }
    }
    
    if (this.engine.introPhase > 1)
      drawText("0键跳过", this.screenWidth, this.screenHeight - 2, 40, this.colorSkip);
  }

  /**
   * Draws count characters of str, starting at start, one below the other 40 px apart. Each
   * character is drawn four times in white, shifted one pixel left, right, up and down, then once
   * in black at the center, which gives a white outline. Anchor 17 is TOP|HCENTER.
   */
  private void drawOutlinedText(String str, int start, int count, int baseX, int baseY)
  {
    for (int i = 0; i < count; i++)
    {
      this.graphics.setColor(16777215);
      this.graphics.drawSubstring(str, start + i, 1, baseX - 1, baseY + i * 40, 17);
      this.graphics.drawSubstring(str, start + i, 1, baseX + 1, baseY + i * 40, 17);
      this.graphics.drawSubstring(str, start + i, 1, baseX, baseY + i * 40 - 1, 17);
      this.graphics.drawSubstring(str, start + i, 1, baseX, baseY + i * 40 + 1, 17);

      this.graphics.setColor(0);
      this.graphics.drawSubstring(str, start + i, 1, baseX, baseY + i * 40, 17);
    }
  }

  /**
   * Draws nothing before tick 15. Ticks 15 to 23 step through layouts 9 to 17 one per tick, then
   * layout 17 stays with a prompt. bitAnd(tick >> 1, 2) is (tick >> 1) & 1, so the prompt color
   * alternates every two ticks. The color is left black on return.
   */
  public void drawTitle() {
    if (this.engine.tick >= 15) {
      if (this.engine.tick < 24) {
        drawSprite(9 + (this.engine.tick - 15), 0, 0, 0);
      }
      else {
        drawSprite(17, 0, 0, 0);
        this.graphics.setColor(bitAnd(this.engine.tick >> 1, 2) == 0 ? 16775065 : 0);
        this.graphics.drawString("按5键进入", this.screenWidth - 5, this.centerY - 55, 24);
      }
    }

    this.graphics.setColor(0);
  }

  /**
   * Menu plates and labels are drawn inside a clip from y 60 to 260, so rows scrolled outside it
   * are cut off. The overlay sprites are drawn with the full-screen clip in between, and the label
   * whose index equals menuSelected gets the bright color.
   */
  public void drawMainMenu() {
    drawSprite(0, 0, 0, 0);
    this.graphics.setClip(0, 60, this.screenWidth, 200);
    String[] menuOptions = { "新的开始", "继续游戏", "游戏设置", "帮助", "龙虎榜", "关于", "退出" };

    for (int k = 0; k < 6; k++) {
      drawSprite(2, 0, this.centerX, 40 + k * 50 - this.engine.menuScroll * 10);
    }

    this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    if (!this.engine.spritesHidden) {
      drawOverlaySprites();
    }
    this.graphics.setClip(0, 60, this.screenWidth, 200);
    for (int k = 0; k < menuOptions.length; k++) {
      String str = menuOptions[k];
      int targetX = this.centerX;
      // Item k sits at 90 + (k - menuIndex)*50, which keeps the current index at y 90; for
      // example, with menuIndex 2, item 3 is at 140. While moving, every label also shifts up by
      // |menuTarget - menuIndex| * menuScroll * 10.
      int targetY = 90 + (k - this.engine.menuIndex) * 50;
      targetY -= Engine.abs(this.engine.menuTarget - this.engine.menuIndex) * this.engine.menuScroll * 10;
      drawText(str, targetX, targetY, 33, k == this.engine.menuSelected ? this.colorText : this.colorDim);
    }

    this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    this.graphics.setColor(this.colorText);
    this.graphics.drawString("主菜单", this.centerX, 7, 17);
    this.graphics.setColor(this.colorNormal);

    drawBottomText(GameData.hints[0]);
    drawButtons("ok", "cancel");
  }

  /**
   * Step 0 is a confirm box for a restart that clears the save, with the cursor plate on the left
   * when confirmChoice is 0 and on the right otherwise. Later steps type out the story text,
   * storyChars + 1 characters at a time, wrapped inside the screen.
   */
  public void drawStoryScreen() {
    String storyInfo = "  东汉末年，董卓废帝专权，曹操发矫诏召集各路诸侯，歃血为盟，选袁绍为盟主，时马超年幼，随父亲西凉太守马腾同讨董贼。";

    int choice = this.engine.confirmChoice;

    if (this.engine.storyStep == 0) {
      drawSprite(0, 0, 0, 0);
      drawSprite(6, 0, 0, 0);
      drawSprite(3, 0, 0, 0);

      drawSprite(5, 0, this.centerX - 60, 190);
      drawSprite(5, 0, this.centerX + 60, 190);

      drawSprite(4, 0, choice == 0 ? this.centerX - 60 : this.centerX + 60, 190);
      this.graphics.setColor(this.colorText);
      this.graphics.drawString("重新开始，存档清空?", this.centerX, 130, 33);
      this.graphics.drawString("是", this.centerX - 60, 190, 33);
      this.graphics.drawString("否", this.centerX + 60, 190, 33);

      drawBottomText(GameData.hints[1]);
      drawButtons("ok", "cancel");
    } else {
      clearScreen();
      int storyLen = this.engine.storyChars;
      // Capping at length - 1 keeps substring(0, storyLen + 1) inside the string once storyChars
      // has passed the end.
      if (storyLen > storyInfo.length() - 1) {
        storyLen = storyInfo.length() - 1;
      }

      drawWrapped(this.graphics, storyInfo.substring(0, storyLen + 1), 4, 60, this.screenWidth - 8, 60, this.colorText);

      drawText("0键跳过", this.screenWidth, this.screenHeight - 2, 40, this.colorSkip);
    }
  }
  
  public void drawSettings()
  {
    drawSprite(0, 0, 0, 0);

    drawText("设置", this.centerX, 6, 17, this.colorText);
    drawText("音量：" + this.engine.volume, this.centerX, 96, 17, this.colorText);
    // Volume 0..9 is scaled to a bar of up to 101 px; for example, volume 4 gives 4*100*101/9/100
    // = 44 px.
    fillRect(70, 169, barWidth(this.engine.volume, 9, 101), 13, 16062224);
    drawSprite(31, 0, 0, 0);

    drawBottomText(GameData.hints[6]);
    drawButtons("", "cancel");
  }

  /**
   * Shows ten help lines per page, starting at helpPage*10 and ending at the end of
   * GameData.helpLines. Pages 5 to 8 draw item icons at x 35 and indent the text to x 40; every
   * other page starts the text at x 15.
   */
  public void drawHelp() {
    drawSprite(0, 0, 0, 0);

    drawText("帮助", this.centerX, 7, 17, this.colorText);

    byte linesPerPage = 10;
    int linesToDraw = this.engine.helpPage * linesPerPage + linesPerPage;

    if (linesToDraw >= GameData.helpLines.length) {
      linesToDraw = GameData.helpLines.length;
    }

    int x = 40;

    switch (this.engine.helpPage) {
    case 5:
      drawFrameSprite(21, 74, 35, 96, 20);
      drawFrameSprite(21, 76, 35, 136, 20);
      drawFrameSprite(21, 77, 35, 176, 20);
      break;
    case 6:
      drawFrameSprite(21, 45, 35, 56, 20);
      drawFrameSprite(21, 52, 35, 96, 20);
      drawFrameSprite(21, 68, 35, 136, 20);
      drawFrameSprite(21, 53, 35, 176, 20);
      break;
    case 7:
      drawFrameSprite(21, 83, 44, 100, 3);
      drawFrameSprite(21, 83, 42, 143, 3);
      drawFrameSprite(21, 83, 47, 140, 3);
      drawFrameSprite(21, 83, 43, 179, 3);
      drawFrameSprite(21, 83, 39, 183, 3);
      drawFrameSprite(21, 83, 45, 185, 3);
      drawFrameSprite(21, 61, 44, 220, 3);
      break;
    case 8:
      drawFrameSprite(21, 54, 35, 56, 17);
      drawFrameSprite(21, 78, 35, 96, 17);
      drawFrameSprite(21, 48, 35, 136, 17);
      drawFrameSprite(21, 79, 35, 176, 17);
      drawFrameSprite(21, 49, 35, 216, 17);
      break;
    default:
      x = 15;
    }

    drawLinesRange(GameData.helpLines, x, 50, 20, 20, this.colorText, this.engine.helpPage * linesPerPage, linesToDraw);

    this.graphics.drawString(new StringBuffer().append(this.engine.helpPage + 1).append("/").append(this.engine.helpPageCount).toString(), this.centerX, 280, 33);
    
    // The page arrows move in and out by arrowJitter[tick % 4], so they step 1, 2, 3, 2 px and
    // repeat.
    drawFrameSprite(12, 46, this.centerX - 24 + this.arrowJitter[this.engine.tick % this.arrowJitter.length], 270, 10);
    drawFrameSprite(12, 47, this.centerX + 24 - this.arrowJitter[this.engine.tick % this.arrowJitter.length], 270, 6);
    
    drawBottomText("4、6键翻页");
    drawButtons("", "cancel");
  }

  public void drawAbout() {
    drawSprite(0, 0, 0, 0);

    drawText("关于", this.centerX, 7, 17, this.colorText);

    String[] infoStrs = { "内容提供：示例工作室", "客服电话：", "4000000000", "010-00000000" };

    for (int k = 0; k < infoStrs.length; k++) {
      this.graphics.drawString(infoStrs[k], 20, 70 + k * 25, 4 | 0x10);
    }
    
    drawButtons("", "cancel");
  }

  public void drawReturnHint() {
    clearScreen();
    drawText("按5键返回", this.centerX, this.centerY, 33, this.colorText);
    drawButtons("", "");
  }

  /**
   * Four fixed plates with labels; the first label's color is overridden in order: dim when
   * pauseSelection is 0, highlight when tick/3 % 3 is 0, disabled when engine.isSuitUnavailable().
   * The last test that holds decides the color. The other labels are bright when selected.
   */
  public void drawPauseMenu()
  {
    drawSprite(0, 0, 0, 0);

    String[] menuOptions = { "最强套装", "继续游戏", "游戏设置", "返回菜单" };

    for (int k = 0; k < 4; k++) {
      drawSprite(2, 0, this.centerX, 90 + k * 50);
    }
    drawOverlaySprites();

    int suitColor = this.colorText;
    if (this.engine.pauseSelection == 0) {
      suitColor = this.colorDim;
    }
    if (this.engine.tick / 3 % 3 == 0) {
      suitColor = this.colorHighlight;
    }
    if (this.engine.isSuitUnavailable()) {
      suitColor = this.colorDisabled;
    }

    for (int k = 0; k < 4; k++) {
      drawText(menuOptions[k], this.centerX, 90 + k * 50, 33, k == 0 ? suitColor : k == this.engine.pauseSelection ? this.colorText : this.colorDim);
    }

    drawBottomText(GameData.hints[0]);
    drawButtons("ok", "cancel");
  }

  /**
   * The five stage statistics are drawn as label-number pairs 20 px apart. rank (0..3) indexes
   * both rankNames and rankColors, and the rating line shows its rank color when tick/3 % 3 == 0,
   * that is 3 ticks in every 9.
   */
  public void drawRating() {
    drawSprite(0, 0, 0, 0);
    this.graphics.setColor(this.colorText);

    String[] rankNames = { "偏将", "卫将军", "车骑将军", "骠骑大将军" };

    int[] rankColors = { 11706957, 12549951, 14960923, 16646144 };

    drawText("阶段评价", this.centerX, 7, 17, this.colorText);

    drawLabelValue("阶段耗时：", this.engine.stageStats[0], 40, 50);
    drawLabelValue("最高连击：", this.engine.stageStats[1], 40, 70);
    drawLabelValue("杀人总数：", this.engine.stageStats[2], 40, 90);
    drawLabelValue("杀将总数：", this.engine.stageStats[3], 40, 110);
    drawLabelValue("伤血比率：", this.engine.stageStats[4], 40, 130);
    
    if (this.engine.tick / 3 % 3 == 0) {
      drawText(new StringBuffer().append("阶段评价：").append(rankNames[this.engine.rank]).toString(), 30, 180, 20, rankColors[this.engine.rank]);
    }
    else {
      drawText(new StringBuffer().append("阶段评价：").append(rankNames[this.engine.rank]).toString(), 30, 180, 20, this.colorText);
    }
    
    drawBottomText(GameData.hints[5]);
    drawButtons("", "cancel");
  }

  /**
   * equipCategory 0, 1 or 2 selects the weapon, armor or horse lists, and selection/3 is passed on
   * as the mode: 0 compares with the equipped item, any other value with the newly found one. A
   * yes/no box is laid over the panel when replaceChoice or discardChoice is 0 or more; if both
   * are, the discard prompt wins because it is checked second.
   */
  public void drawEquipReplace() {
    drawSprite(0, 0, 0, 0);

    byte selection = this.engine.selection;
    byte category = this.engine.equipCategory;

    drawText("装备替换", this.centerX, 7, 17, this.colorText);
    drawText("请选择要替换的装备：", 12, 250, 36, this.colorText);
    
    drawEquipList(this.engine.equipCursor[category], this.engine.equipScroll[category], category, 254);

    if (category == 0) {
      drawEquipInfo(this.engine.weaponEquipped, this.engine.equipCursor[category], selection / 3);
    } else if (category == 1) {
      drawArmorInfo(this.engine.armorEquipped, this.engine.equipCursor[category], selection / 3);
    } else if (category == 2) {
      drawHorseInfo(this.engine.horseEquipped, this.engine.equipCursor[category], selection / 3);
    }

    drawBottomText(GameData.hints[12]);
    drawButtons("", "cancel");

    byte choice = -1;
    String str = "";

    if (this.engine.replaceChoice >= 0) {
      str = "是否替换装备?";
      choice = this.engine.replaceChoice;
    }
    if (this.engine.discardChoice >= 0) {
      str = "是否放弃装备?";
      choice = this.engine.discardChoice;
    }

    if (choice >= 0) {
      drawSprite(6, 0, 0, 0);
      drawSprite(3, 0, 0, 0);

      drawSprite(5, 0, this.centerX - 60, 190);
      drawSprite(5, 0, this.centerX + 60, 190);

      drawSprite(4, 0, choice == 0 ? this.centerX - 60 : this.centerX + 60, 190);
      this.graphics.setColor(this.colorText);
      this.graphics.drawString("是", this.centerX - 60, 190, 33);
      this.graphics.drawString("否", this.centerX + 60, 190, 33);
      this.graphics.drawString(str, this.centerX, 130, 33);
    }
  }

  /**
   * Draws up to equipSlots slots 30 px apart from x 46, showing items startIndex to startIndex +
   * 4. The highlight square and the cursor frame go to slot currentEquip - startIndex. equipSlots
   * must not exceed five, the size of equipIndices.
   */
  private void drawEquipList(int currentEquip, byte startIndex, int category, int y)
  {
    // The pre-increments build startIndex, +1, ..., +4 in order. The byte parameter is a local
    // copy, so the caller's value is unchanged.
    byte[] equipIndices = { startIndex, ++startIndex, ++startIndex, ++startIndex, ++startIndex };

    // Frame 73 is used for weapons and 71 for armor and horses. The frame one lower (frameBase -
    // 1) is drawn over the selected slot.
    int frameBase = 71;

    if (category == 0) {
      frameBase = 73;
    }

    fillRect(46 + (currentEquip - equipIndices[0]) * 30 - 1, y - 1, 26, 26, 16639311);

    for (int k = 0; k < this.engine.equipSlots; k++) {
      drawFrameSprite(21, frameBase, 46 + k * 30, y, 20);

      // equipIndex returns -1 for an empty slot, and such slots get only the empty frame; filled
      // slots get their icon, plus a marker if that slot is the equipped one.
      int equipIdx = equipIndex(category, equipIndices[k]);

      if (equipIdx >= 0) {
        drawFrameSprite(21, GameData.itemIcons[equipIdx], 58 + k * 30, y + 12, 3);

        if (isEquipped(category, equipIndices[k])) {
          drawFrameSprite(21, 22, 62 + k * 30, y + 20, 40);
        }
      }

    }

    drawFrameSprite(21, frameBase - 1, 46 + (currentEquip - equipIndices[0]) * 30, y, 20);
    drawFrameSprite(12, 46, 24 + this.arrowJitter[this.engine.tick % this.arrowJitter.length], y + 12, 10);
    drawFrameSprite(12, 47, this.screenWidth - 24 - this.arrowJitter[this.engine.tick % this.arrowJitter.length], y + 12, 6);
  }

  /**
   * Returns the item id stored at idx of the category's list, or -1 when the category is not 0, 1
   * or 2.
   */
  private int equipIndex(int category, int idx) {
    byte equipIdx = -1;
    switch (category) {
    case 0:
      equipIdx = this.engine.weaponItems[idx];
      break;
    case 1:
      equipIdx = this.engine.armorItems[idx];
      break;
    case 2:
      equipIdx = this.engine.horseItems[idx];
    }

    return equipIdx;
  }

  private boolean isEquipped(int category, int idx)
  {
    return ((category == 0) && (idx == this.engine.weaponEquipped)) || ((category == 1) && (idx == this.engine.armorEquipped)) || ((category == 2) && (idx == this.engine.horseEquipped));
  }

  /**
   * Draws the battlefield first, so the tabs sit over the game view. Tab k is centered at x 30 +
   * 60k; the selected tab uses plate sprite 4, drawn 2 px higher, and bright text, while the
   * others use sprite 5 and dim text.
   */
  public void drawTabs()
  {
    drawBattleField();
    drawFrameBox(0, this.screenHeight - 58, this.screenWidth, 20);

    drawText("4、6键选择，5键确认", this.centerX, this.screenHeight - 38, 33, this.colorText);
    String[] tabNames = { "信息", "武器", "铠甲", "马匹" };

    for (int k = 0; k < this.engine.tabCount; k++) {
      if (k == this.engine.tabIndex) {
        drawSprite(4, 0, 30 + k * 60, this.screenHeight - 62);
        drawText(tabNames[k], 30 + k * 60, this.screenHeight - 61, 33, this.colorText);
      } else {
        drawSprite(5, 0, 30 + k * 60, this.screenHeight - 60);
        drawText(tabNames[k], 30 + k * 60, this.screenHeight - 59, 33, this.colorDim);
      }
    }

    drawButtonsAt("", "cancel", 41);
  }

  /**
   * Fixed text screen over the panel background: a title, a four-line verse and three lines about
   * the harder mode, 20 px apart.
   */
  public void drawHardMode()
  {
    drawSprite(0, 0, 0, 0);
    drawText("crack.example破解", this.centerX, 7, 17, this.colorText);

    drawText("潼关战败望风逃，", this.centerX, 50, 17, this.colorText);
    drawText("孟德怆惶脱锦袍。", this.centerX, 70, 17, this.colorText);
    drawText("剑割髭髯应丧胆，", this.centerX, 90, 17, this.colorText);
    drawText("马超声价盖天高。", this.centerX, 110, 17, this.colorText);
    drawText("进入猛将难度！", this.centerX, 130, 17, this.colorText);
    drawText("敌人更加凶猛！", this.centerX, 150, 17, this.colorText);
    drawText("杀死全部敌人！", this.centerX, 170, 17, this.colorText);

    drawBottomText(GameData.hints[5]);
    drawButtons("", "cancel");
  }

  /**
   * Failure screen. For failTimer under 10 it flashes red and white on alternate values of
   * failTimer, then stays red. Layout 32 is drawn whole before 10, then loses one record every 5
   * ticks: 5 records at 10, 2 records at 25 to 29, and none from 30 on. The sprites and HUD are
   * drawn as on the battlefield, but without tiles.
   */
  public void drawFail() {
    if (this.engine.failTimer >= 10) {
      fillScreen(16711680);
    }
    else {
      fillScreen(this.engine.failTimer % 2 == 0 ? 16711680 : 16777215);
    }

    int camX = this.engine.cameraX;
    int camY = this.engine.cameraY;

    drawSpritesAll(this.engine.backSprites, camX, camY);
    drawSpritesAll(this.engine.middleSprites, camX, camY);
    drawSpritesAll(this.engine.frontSprites, camX, camY);

    if ((this.engine.failTimer < 30) && (this.engine.failTimer >= 10)) {
      drawSpriteRange(32, 0, 0, 0, 5 - (this.engine.failTimer - 10) / 5);
    }
    else if (this.engine.failTimer < 10) {
      drawSprite(32, 0, 0, 0);
    }
    if (this.engine.effectTimer >= 0) {
      drawSprite(36 + this.engine.effectIndex, 0, 0, 0);
    }
 
    drawPlayerPanel(this.engine.hero.hp, this.engine.hero.maxHp, this.engine.hero.hpLevel, this.engine.horseEquipped, this.engine.stamina, this.engine.maxStamina, this.engine.rage, this.engine.superRage, 1000, this.engine.animTick, this.engine.hero.skillIcon);

    drawCard(this.engine.bossIndex);
    drawBounty(this.engine.bounty);

    drawCombo(this.engine.combo, this.engine.comboLevel);
    if (this.engine.noticeTimer >= 0)
      drawSprite(40 + this.engine.noticeIndex, 0, 0, 0);

    drawDamageNumbers(this.engine.damageNumbers, this.engine.numberLife, 60, 4);
  }

   public void onIdle(){}
  
  /***********一般绘图指令****************************/
  public void drawTiles(int pic, int layer, int area, int offsetX, int offsetY) {
    // GameData.tileRanges holds 10 entries per area, 2 per layer, so layer L of area A reads the
    // start and end tile numbers at A*10 + L*2 and the entry after it; for example, area 6 layer 0
    // reads entries 60 and 61. Each tile takes 4 entries of GameData.tiles: x, y and image index
    // come from the first three, and the size comes from tileSizes at 2*image.
    int i = area * 10 + layer * 2;

    this.rangeStart = GameData.tileRanges[(i++)];
    this.rangeEnd = GameData.tileRanges[i];

    if (this.rangeStart != this.rangeEnd) {
      for (int j = this.rangeStart; j < this.rangeEnd; j++) {
        this.tileBase = (j * 4);
        this.tileX = (GameData.tiles[this.tileBase] + offsetX);
        this.tileY = (GameData.tiles[(this.tileBase + 1)] + offsetY);

        this.tileRight = (this.tileX + GameData.tileSizes[(GameData.tiles[(this.tileBase + 2)] << 1)]);

        this.tileBottom = (this.tileY + GameData.tileSizes[((GameData.tiles[(this.tileBase + 2)] << 1) + 1)]);

        //裁剪检测
        if (this.engine.intersects(0, 0, this.screenWidth, this.screenHeight, this.tileX, this.tileY, this.tileRight, this.tileBottom))
        {
          this.graphics.drawImage(this.picImages[pic][GameData.tiles[(this.tileBase + 2)]], this.tileX, this.tileY, 20);
        }
      }
    }
  }

  public void onTimer(int param)
  {
  }

  public void onPause()
  {
  }

  /**
   * Draws one frame of play. The camera comes from the engine, plus a 1 px shake. While the scene
   * is still loading, only the hero is drawn. In a duel (duelState >= 0) only the three sprite
   * layers are drawn; otherwise the order, back to front, is tile layers 0-2, lower props, back
   * and middle sprites, camp NPC labels, front sprites, upper props, tile layer 4. The HUD,
   * notices, minimap, task counter and shop hint follow on top.
   */
  public void drawBattleField()
  {
    clearScreen();

    int px = this.engine.cameraX;
    int py = this.engine.cameraY;
    int frameNum = this.engine.areaIndex;
    if (this.engine.shakeTimer > 0) {
      // bitAnd(shakeTimer, 2) is shakeTimer & 1, so on alternate ticks x moves +1 or -1 and y
      // moves +1 or 0.
      px += bitAnd(this.engine.shakeTimer, 2) == 0 ? 1 : -1;
      py += bitAnd(this.engine.shakeTimer, 2) == 0 ? 1 : 0;
    }

    if ((!this.engine.sceneReady) && (this.engine.sceneLoading > 0))
    {
      // During loading the hero appears only once sceneLoading is past 1 and the hero object
      // exists.
      if ((this.engine.hero != null) && (this.engine.sceneLoading > 1)) {
        drawSequence(this.engine.hero.drawData(px, py));
      }
    }
    else {
      // Records that the scene has been drawn at least once; this is a state change made while
      // drawing.
      if (this.engine.sceneShown == 0) {
        this.engine.sceneShown = 1;
      }

      if (this.engine.duelState >= 0) {
        drawSpritesAll(this.engine.backSprites, px, py);
        drawSpritesAll(this.engine.middleSprites, px, py);
        drawSpritesAll(this.engine.frontSprites, px, py);
      }
      else {
        drawTiles(this.engine.tileSet, 0, frameNum, px, py);
        drawTiles(this.engine.tileSet, 1, frameNum, px, py);
        drawTiles(this.engine.tileSet, 2, frameNum, px, py);
        drawSpritesIfVisible(this.engine.lowerProps, px, py);

        drawSpritesAll(this.engine.backSprites, px, py);
        drawSpritesAll(this.engine.middleSprites, px, py);
        if (this.engine.campMode) {
          for (int i = 0; i < this.engine.npcFlags.length; i++) {
            if (this.engine.npcFlags[i] > 0) {
              drawNpcLabel(px, py, i);
            }
          }
        }

        drawSpritesAll(this.engine.frontSprites, px, py);
        drawSpritesIfVisible(this.engine.upperProps, px, py);

        drawTiles(this.engine.tileSet, 4, frameNum, px, py);
      }

      if (this.engine.showEffects) {
        drawSpritesAll(this.engine.effectSprites, px, py);
      }
      if (this.engine.effectTimer >= 0) {
        drawSprite(36 + this.engine.effectIndex, 0, 0, 0);
      }
      // The player panel shows unless the player is in camp with an NPC selected and no dialog or
      // cutscene running; in that case the selected NPC's text fills a box at the bottom instead.
      if ((!this.engine.campMode) || (this.engine.dialogType >= 0) || (this.engine.cutscene) || (this.engine.npcSelected < 0)) {
       
        drawPlayerPanel(this.engine.hero.hp, this.engine.hero.maxHp, this.engine.hero.hpLevel, this.engine.horseEquipped, this.engine.stamina, this.engine.maxStamina, this.engine.rage, this.engine.superRage, 1000, this.engine.animTick, this.engine.hero.skillIcon);
      }
      else
      {
        drawFrameBox(0, this.screenHeight - 60, this.screenWidth, 60);

        // Each npcs row holds the position in entries 1 and 2, and in entry 3 the index used for
        // both npcTexts and npcNames.
        drawWrapped(this.graphics, GameData.npcTexts[(this.engine.npcs[this.engine.npcSelected][3])], 4, this.screenHeight - 56, this.screenWidth - 8, 60, this.colorText);
      }

      drawCard(this.engine.bossIndex);
      drawBounty(this.engine.bounty);
      drawCombo(this.engine.combo, this.engine.comboLevel);

      if (this.engine.noticeTimer >= 0)
        drawSprite(40 + this.engine.noticeIndex, 0, 0, 0);
      drawDamageNumbers(this.engine.damageNumbers, this.engine.numberLife, 60, 4);

      drawPickup(this.engine.pickupTimer, 24, this.engine.pickupItem, this.engine.pickupExp, 4);

      if (this.engine.mapVisible > 0) {
        drawMinimap(this.engine.areaStates, this.engine.markers, this.engine.mapIndex, this.engine.tick, this.engine.areaIndex);
      }
      drawTaskCounter(this.engine.taskCounters, this.engine.taskTargets, this.engine.taskState, this.engine.taskCounterIndex, this.engine.taskGoal, this.engine.taskTargetIndex, this.engine.taskTargetFlag);

      // The shop hint scrolls left 3 px per tick and restarts every 200 ticks. It appears only
      // when purchases[0] > 0, purchases[4] == 0, no cutscene is running, mapIndex is above 3 and
      // the shop is enabled.
      if ((this.engine.purchases[0] > 0) && (this.engine.purchases[4] == 0) && (!this.engine.cutscene) && (this.engine.mapIndex > 3) && (this.engine.shopEnabled > 0))
      {
        drawShadowText("0键购买最强套装", this.screenWidth - this.engine.tick % 200 * 3, this.screenHeight - 60, 36, 0, this.colorText);
      }
    }
  }

  /**
   * Draws only while taskState is 1. The kill-all line and the counter line both go to (3, 39).
   * The clock is drawn from counters[13] when the target at targetIndex has a non-negative third
   * entry and targetFlag is 0.
   */
  private void drawTaskCounter(int[] counters, short[][] targets, int state, int counterIndex, int goal, int targetIndex, int targetFlag) {
    if (state == 1) {
      if (this.engine.killAllMode > 0) {
        drawShadowText("杀死全部敌人！", 3, 39, 20, 0, this.colorText);
      }
     
      if (counterIndex >= 0) {
        drawShadowText(new StringBuffer().append(GameData.taskTexts[4]).append(counters[counterIndex]).append("/").append(goal).toString(), 3, 39, 20, 0, this.colorText);
      }

      if ((targetIndex >= 0) && (targetFlag == 0) && (targets[targetIndex][2] >= 0))
        drawClock(counters[13]);
    }
  }

  /**
   * ticks >> 4 is seconds, split into 60s: minutes are the quotient, the remainder is drawn as two
   * digits. For 1600, 1600 >> 4 = 100 gives 1 and 40, drawn as 1 | 4 0. A separator sprite is drawn
   * when ticks is not a multiple of 16.
   */
  private void drawClock(int ticks)
  {
    int minutes = (ticks >> 4) / 60;
    int seconds = (ticks >> 4) % 60;
    int ones = seconds % 10;
    int tens = seconds / 10;

    if (ticks % 16 != 0) {
      drawFrameSprite(40, 18, this.centerX, this.screenHeight - 69, 3);
    }
    // Seconds are drawn left-anchored just right of center and minutes right-anchored just left of
    // it, so the separator at centerX sits between them.
    drawNumber(10, tens, this.centerX + 5, this.screenHeight - 60, 36);
    drawNumber(10, ones, this.centerX + 25, this.screenHeight - 60, 36);
    drawNumber(10, minutes, this.centerX - 5, this.screenHeight - 60, 40);
  }

  /**
   * The item panel slides. Above slideLimit it sits below y 260 by 8 px per step; under minTimer
   * it is at 320 - 8*timer; otherwise it rests at 260. With slideLimit 24 and minTimer 4, timer 30
   * gives 308, timer 2 gives 304 and timer 10 gives 260.
   */
  private void drawPickup(int timer, int slideLimit, int item, int exp, int minTimer) {
    if (timer >= 0) {
      if (timer > slideLimit) {
        drawItemDrop(260 + (timer - slideLimit) * 8, item, exp);
      } else if (timer < minTimer) {
        drawItemDrop(320 - timer * 8, item, exp);
      } else
        drawItemDrop(260, item, exp);
        
      // Above 18 the item icon is also drawn over the hero, 70 px up, and rises 3 px more for each
      // step timer is below slideLimit.
      if (timer > 18) {
        int iconX = this.engine.hero.posX + this.engine.cameraX;int iconY = this.engine.hero.posY + this.engine.cameraY - 70 - (slideLimit - timer) * 3;

        drawFrameSprite(21, 71, iconX, iconY + 16, 3);
        drawFrameSprite(21, 70, iconX, iconY + 16, 3);
        drawFrameSprite(21, GameData.itemIcons[item], iconX, iconY + 16, 3);
      }
    }
  }

  /**
   * Draws str four times in shadowColor, one pixel off in each direction, then once in textColor
   * on top, which gives a one-pixel outline.
   */
  public void drawShadowText(String str, int x, int y, int anchor, int shadowColor, int textColor)
  {
    this.graphics.setColor(shadowColor);
    this.graphics.drawString(str, x - 1, y, anchor);
    this.graphics.drawString(str, x + 1, y, anchor);
    this.graphics.drawString(str, x, y - 1, anchor);
    this.graphics.drawString(str, x, y + 1, anchor);

    this.graphics.setColor(textColor);
    this.graphics.drawString(str, x, y, anchor);
  }

  /**
   * Draws a framed name box 80 px above the NPC's stored position, as wide as the name plus 10 px
   * on each side. NPC types 1 and 11 get an extra inner fill. The selected NPC's name turns red
   * when (animTick >> 1) % 3 == 0.
   */
  public void drawNpcLabel(int offsetX, int offsetY, int npc)
  {
    int x = offsetX + this.engine.npcs[npc][1];
    int y = offsetY + this.engine.npcs[npc][2] - 75;

    y -= 5;

    int halfWidth = font.stringWidth(GameData.npcNames[this.engine.npcs[npc][3]]) / 2 + 10;

    drawFrameBox(x - halfWidth, y - 25, halfWidth * 2, 25);
    if ((this.engine.npcs[npc][3] == 1) || (this.engine.npcs[npc][3] == 11)) {
      fillRect(x - halfWidth + 3, y - 22, halfWidth * 2 - 6, 19, 255);
    }
    int labelColor = this.colorText;
    if ((this.engine.npcSelected == npc) && ((this.engine.animTick >> 1) % 3 == 0)) {
      labelColor = 16711680;
    }

    drawText(GameData.npcNames[this.engine.npcs[npc][3]], x, y - 3, 33, labelColor);
  }

  /**
   * Draws a 32 px panel at y. When item is above 0 it adds the icon in two frames and a line
   * chosen by itemTypes[item] - 32: values 0 to 4 give fixed texts, 5 to 8 give the experience
   * amount, and other values give the icon only.
   */
  public void drawItemDrop(int y, int item, int exp)
  {
    drawFrameBox(0, y, this.screenWidth, 32);
    if (item > 0) {
      drawFrameSprite(21, 71, 56, y + 16, 3);
      drawFrameSprite(21, 70, 56, y + 16, 3);
      drawFrameSprite(21, GameData.itemIcons[item], 56, y + 16, 3);

      int pickupType = GameData.itemTypes[item] - 32;

      switch (pickupType) {
        case 0:
          drawText("加满必杀", 88, y + 26, 36, this.colorText);
          break;
        case 2:
          drawText("加50%生命", 88, y + 26, 36, this.colorText);
          break;
        case 1:
          drawText("加30%生命", 88, y + 26, 36, this.colorText);
          break;
        case 4:
          drawText("获得宝箱", 88, y + 26, 36, this.colorText);
          break;
        case 3:
          drawText("加满生命", 88, y + 26, 36, this.colorText);
          break;
        case 5:
        case 6:
        case 7:
        case 8:
          this.graphics.setColor(this.colorText);
          drawLabelValue("经验+", exp, this.centerX, y + 4);
      }
    }
  }

  public void drawLines(String[] lines, int targetX, int targetY, int lineHeight, int anchor, int color) {
    this.graphics.setColor(color);
    for (int k = 0; k < lines.length; k++)
      this.graphics.drawString(lines[k], targetX, targetY + k * lineHeight, anchor);
  }

  /**
   * frames holds Frame objects; each one's drawData at the offset is handed to drawSequence, in
   * vector order.
   */
  public void drawSprites(Vector frames, int offsetX, int offsetY)
  {
    int count = frames.size();

    for (int i = 0; i < count; i++)
      drawSequence(((Frame)frames.elementAt(i)).drawData(offsetX, offsetY));
  }

  /**
   * Nothing is drawn when count is 0 or less. Level above 2 uses digit set 10 with a badge.
   * Otherwise, while comboTimer is under 20, every third value shows digit set 20 without the
   * badge, which gives a flash; other ticks use digit set 0. The number is bottom-right anchored
   * at x 216.
   */
  public void drawCombo(int count, int level)
  {
    if (count > 0) {
      if (level > 2) {
        drawNumber(10, count, 216, 82, 40);
        
        drawFrameSprite(35, 7, 218, 59, 20);
      }
      else if ((this.engine.comboTimer < 20) && (this.engine.comboTimer % 3 == 0)) {
        drawNumber(20, count, 216, 82, 40);
      }
      else {
        drawNumber(0, count, 216, 80, 40);
       
        drawFrameSprite(35, 7, 217, 61, 20);
      }
    }
  }

  /**
   * Draws the chest icon and count at the top-left only when count is positive.
   */
  public void drawBounty(int count)
  {
    if (count > 0) {
      drawFrameSprite(35, 8, 0, 0, 20);
      drawNumber(20, count, 30, 10, 20);
    }
  }

  /**
   * A negative index means there is no boss card to show.
   */
  public void drawCard(int index)
  {
    if (index >= 0) {
      drawGeneral(this.engine.bosses[index]);
    }
  }

  /**
   * Draws a boss card at the top-right: portrait, frame, a 73 px HP bar and the name. A grade bar
   * 15 - 5*grade px wide is drawn, so grade 0 gives 15 and grade 2 gives 5; at grade 3 or more the
   * width is 0 or less and MIDP fillRect draws nothing. A defeated marker is added when hp is 0 or
   * below.
   */
  private void drawGeneral(General g)
  {
    drawFrameSprite(36, GameData.portraitFrames[g.type], this.screenWidth - 2, 2, 24);

    drawFrameSprite(33, 19, this.screenWidth, 2, 24);
  
    fillRect(113, 7, 73, 10, 2557187);
    fillRect(113, 7, barWidth(g.hp, g.maxHp, 73), 10, 16062224);

    drawFrameSprite(33, 18, 189, 5, 24);

    drawFrameSprite(33, 17, 189, 30, 24);

    this.graphics.setColor(this.colorText);

    this.graphics.drawString(GameData.generalNames[g.type], 184, 33, 24);

    fillRect(217, 50, 15 - 5 * g.grade, 5, 1835008);
    
    if (g.hp <= 0)
      drawFrameSprite(33, 0, 190, 6, 20);
  }

  /**
   * Bottom HUD with three 65 px bars at x 66: HP at y 273, rage at 286 and experience at 299;
   * horse stamina is a 45 px bar at (180, 288). Both callers pass maxRage as 1000. A full
   * superRage flashes the whole rage bar; a full rage flashes it and draws superRage over it;
   * otherwise rage alone is drawn.
   */
  public void drawPlayerPanel(int hp, int maxHp, int hpLevel, int horseSlot, int stamina, int maxStamina, int rage, int superRage, int maxRage, int tick, int skillIcon)
  {
    byte[] frames = { 1, 2, 3, 4 };

    fillRect(66, 273, 65, 8, 0);

    fillRect(66, 286, 65, 8, 0);

    fillRect(66, 299, 65, 8, 0);

    fillRect(180, 288, 45, 8, 0);

    // When hpLevel is 20 or less, the HP bar turns white on every other tick (tick & 1 == 0),
    // which makes it blink.
    if ((hpLevel <= 20) && (bitAnd(tick, 2) == 0))
      fillRect(66, 273, barWidth(hp, maxHp, 65), 8, 16777215);
    else {
      fillRect(66, 273, barWidth(hp, maxHp, 65), 8, 16062224);
    }

    if (superRage == maxRage) {
      fillRect(66, 286, 65, 8, bitAnd(tick, 2) == 0 ? 16777215 : 513787);
    } else if (rage == maxRage)
    {
      fillRect(66, 286, 65, 8, bitAnd(tick, 2) == 0 ? 16777215 : 1646072);

      fillRect(66, 286, barWidth(superRage, maxRage, 65), 8, 513787);
    }
    else
    {
      fillRect(66, 286, barWidth(rage, maxRage, 65), 8, 1646072);
    }

    //绘制第三行填充（经验进度）
    fillRect(66, 299, barWidth(this.engine.exp - this.engine.levelExp, this.engine.expNeeded, 65), 8, 1092913);

    //绘制马匹体力
    if (this.engine.hero.horse >= 0) {
      fillRect(180, 288, barWidth(stamina, maxStamina, 45), 8, 11800661);
    }
    else {
      fillRect(143, 286, 82, 13, 2169344);
    }

    drawFrameSprite(33, 20, 0, this.screenHeight, 36);

    // With a horse, a frame at (154, 300) shows on alternate 16-tick spans; without one, the
    // stamina area is covered and a no-horse icon is drawn.
    if (this.engine.hero.horse >= 0)
    {
      if ((this.engine.tick >> 4) % 2 == 1) {
        drawFrameSprite(33, 23, 154, 300, 20);
      }
    }
    else {
      fillRect(143, 286, 82, 13, 2169344);
      
      drawFrameSprite(33, 22, 184, 286, 17);
    }

    drawFrameSprite(33, 21, 17, 252, 20);
    //等级数字颜色
    this.graphics.setColor(16383388);

    // Type 2 right-aligns the level number so it ends at x 59, using the color just set.
    drawNumberAligned(this.engine.level + 1, 59, 256, 2);

    // The skill icon needs skillIcon >= 0. When mountState is above 1 it always shows; otherwise
    // it needs rage of at least 225. bitAnd(tick >> 2, 2) alternates the highlight layout every 4
    // ticks.
    if (skillIcon >= 0)
    {
      if (this.engine.hero.mountState <= 1)
      {
        if (rage >= 225) {
          drawSprite(18 + bitAnd(tick >> 2, 2), 0, -1, -1);
          
          drawFrameSprite(35, skillIcon, 171, 275, 3);
        }
      }
      else {
        drawSprite(18 + bitAnd(tick >> 2, 2), 0, -1, -1);
        
        drawFrameSprite(35, skillIcon, 171, 275, 3);
      }

    }

    if (superRage == maxRage)
    {
      drawSprite(20 + bitAnd(tick >> 2, 2), 0, -1, -1);

      // frames[tick & 3] cycles four frames of group 17 while superRage is full.
      drawFrameSprite(17, frames[bitAnd(tick, frames.length)], 214, 281, 33);
      
      drawFrameSprite(35, 9, 214, 275, 3);
    } else if (rage == maxRage) {
      drawSprite(20 + bitAnd(tick >> 2, 2), 0, -1, -1);
      
      drawFrameSprite(35, 9, 214, 275, 3);
    }
  }

  /**
   * Returns width*i/max, worked in long so that i*100*width cannot overflow int, and capped at
   * width. For example, 350 of 1000 over 65 px gives 350*100*65 = 2275000, /1000 = 2275, /100 =
   * 22. A negative i gives a negative width, which fillRect draws as nothing; max 0 throws
   * ArithmeticException.
   */
  private int barWidth(int i, int max, int width) {
    long l = i * 100L * width / max / 100L;
    return (int)(l > width ? width : l);
  }

  public void drawSpritesIfVisible(Sprite[] sprites, int offsetX, int offsetY)
  {
    if (sprites != null)
      for (int k = 0; k < sprites.length; k++)
        if ((sprites[k].visible) && (!sprites[k].hidden))
          drawSequence(sprites[k].drawData(offsetX, offsetY));
  }

  /**
   * Sprites whose group equals engine.blinkGroup are drawn only when tick % 3 == 0, which makes
   * that group blink; a null array draws nothing.
   */
  public void drawSpritesAll(Sprite[] sprites, int offsetX, int offsetY)
  {
    if (sprites != null) {
      for (int k = 0; k < sprites.length; k++)
        if ((this.engine.blinkGroup != sprites[k].group) || (this.engine.tick % 3 == 0))
          drawSequence(sprites[k].drawData(offsetX, offsetY));
    }
  }

  /**
   * rect holds x1, y1, x2, y2 relative to the offset. The box starts at x1, y1, with width |x2 -
   * x1| and height y2 - y1.
   */
  public void drawRectRed(int[] rect, int offsetX, int offsetY) {
    this.graphics.setColor(16711680);
    this.graphics.drawRect(rect[0] + offsetX, rect[1] + offsetY, Engine.abs(rect[2] - rect[0]), rect[3] - rect[1]);
  }

  public void drawRectGreen(int[] rect, int offsetX, int offsetY) {
    this.graphics.setColor(65280);
    this.graphics.drawRect(rect[0] + offsetX, rect[1] + offsetY, Engine.abs(rect[2] - rect[0]), rect[3] - rect[1]);
  }

  /**
   * duelResult 0 shows one result image. Otherwise count is duelCount - 1, compared with
   * records[4] for a new record; a count above 20 earns count - 20 chests, so 23 gives 3.
   */
  public void drawDuelResult() {
    drawSprite(0, 0, 0, 0);

    if (this.engine.duelResult == 0) {
      drawFrameSprite(40, 10, this.centerX, this.centerY, 3);
    }
    else {
      int count = this.engine.duelCount - 1;

      if (count > this.engine.records[4]) {
        drawText(new StringBuffer().append("新纪录连挑武将：").append(count).append("员").toString(), this.centerX, 70, 17, this.colorHighlight);

      }

      if (this.engine.records[4] > 0)
        drawText(new StringBuffer().append("连挑武将纪录：").append(this.engine.records[4]).append("员").toString(), this.centerX, 100, 17, this.colorText);
      else {
        drawText("连挑武将纪录：--员", this.centerX, 100, 17, this.colorText);
      }
      if (count > 20) {
        drawText(new StringBuffer().append("奖励宝箱：").append(count - 20).append("员").toString(), this.centerX, 130, 17, this.colorText);

        drawText("宝箱完成任务后开启", this.centerX, 160, 17, this.colorText);
      }

    }

    drawBottomText(GameData.hints[5]);
    drawButtons("", "cancel");
  }

  /**
   * If group 0 was freed, groups 28 to 31 are released before group 0 is reloaded. For the first
   * 30 ticks image 3 is shown centered; after that, image 4 is shown on white, anchored at bottom
   * center.
   */
  public void drawExit() {
    if (this.graphics == null) {
      return;
    }

    if (isPicMissing(0)) {
      clearPic(28);
      clearPic(29);
      clearPic(30);
      clearPic(31);

      loadPics(0);
    }

    clearScreen();
    if (this.engine.tick <= 30) {
      this.graphics.drawImage(this.picImages[0][3], this.centerX, this.centerY, 3);
    } else {
      fillScreen(16777215);
      this.graphics.drawImage(this.picImages[0][4], this.centerX, this.centerY, 33);
    }
  }

  /**
   * Dialog over the battlefield. Type 2 shows dialog text 6 in one large box. Other types draw the
   * previous line, then the current one; lines with index 0 or below go to a top box with a
   * portrait and positive ones to a bottom box, so a previous line on the other side stays
   * visible.
   */
  public void drawDialog()
  {
    drawBattleField();

    if (this.engine.dialogType == 2) {
      drawFrameBox(10, 30, this.screenWidth - 20, this.screenHeight - 88);

      drawWrapped(this.graphics, GameData.dialogTexts[6], 15, 39, this.screenWidth - 30, 200, this.colorText);
    }
    else {
      drawFrameBox(0, this.screenHeight - 70, this.screenWidth, 70);

      if (this.engine.dialogLine > 0) {
        drawDialogLine(this.engine.dialogType, this.engine.dialogLine - 1);
      }

      drawDialogLine(this.engine.dialogType, this.engine.dialogLine);
    }

    // The prompt is hidden one tick in four. dialogMode 4 and above asks for key 5, anything lower
    // for key 0.
    if (this.engine.tick % 4 != 0) {
      if (this.engine.dialogMode >= 4) {
        if (this.engine.dialogType == 2)
          drawText("按5键继续", this.centerX, this.screenHeight - 60, 33, this.colorSkip);
        else {
          drawText("按5键继续", this.centerX, this.screenHeight - 2, 33, this.colorSkip);
        }
      }
      else {
        drawText("按0键继续", this.centerX, this.screenHeight - 2, 33, this.colorSkip);
      }

    }

    drawButtonsAt("", "cancel", 0);
  }

  /**
   * GameData.dialogs[dialogIndex][line] is a text index. Zero or negative means text number -index
   * in the top box beside the portrait; positive means that text in the bottom box. The overlay
   * sprites are redrawn after every line.
   */
  public void drawDialogLine(int dialogIndex, int line) {
    int textIndex = GameData.dialogs[dialogIndex][line];

    drawFrameSprite(36, 0, 0, this.screenHeight - 70, 36);

    if (textIndex <= 0) {
      drawFrameBox(0, 0, this.screenWidth, 60);

      if (this.engine.portrait >= 0) {
        drawFrameSprite(36, this.engine.portrait, 5, 5, 20);
      }

      drawWrapped(this.graphics, GameData.dialogTexts[(-textIndex)], 55, 5, this.screenWidth - 48, 64, this.colorText);
    }
    else {
      drawFrameBox(0, this.screenHeight - 70, this.screenWidth, 70);

      drawWrapped(this.graphics, GameData.dialogTexts[textIndex], 2, this.screenHeight - 66, this.screenWidth - 4, 60, this.colorText);
    }

    drawOverlaySprites();
  }

  /**
   * Runs while engine.transition is above 0 and adds one to engine.transitionTick per call, so the
   * effect is timed by paints. Tick 0 resets every cell to -1 and picks fadeMode. Type 1 blacks
   * only a thin screen border, type 2 the whole screen. At tick 17 the type becomes 2, and past 30
   * the transition ends with transition 0 and tick -1.
   */
  public void drawTransition() {
    if ((this.engine.transition <= 0) || (this.graphics == null)) {
      return;
    }

    if (this.engine.transitionTick == 0) {
      for (int i = 0; i < this.tileFrames.length; i++) {
        this.tileFrames[i] = -1;
      }

      this.fadeMode = ((byte)Engine.random(0, 2));
    }

    this.graphics.setColor(0);
    if (this.engine.transition == 2)
    {
      this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }
    else {
      this.graphics.fillRect(0, 0, 3, this.screenHeight);
      this.graphics.fillRect(0, 0, this.screenWidth, 2);
      this.graphics.fillRect(this.screenWidth - 3, 0, 3, this.screenHeight);

      this.graphics.fillRect(0, this.screenHeight - 2, this.screenWidth, 2);
    }

    this.engine.transitionTick += 1;

    if (this.engine.transitionTick == 17) {
      this.engine.transition = 2;
    }

    if (this.engine.transitionTick > 30) {
      this.engine.transition = 0;

      this.engine.transitionTick = -1;
      return;
    }

    // The tick is increased before this call, so the first cells drawn use tileSteps[1] = 1, which
    // is cells 0 and 1 of tileOrder; tick 16 reaches tileSteps[16] = 29, which covers all 30
    // cells.
    drawFadeFrame();
  }

  /**
   * For ticks under 18, 10 px black bars cover the top and bottom. While the tick indexes
   * tileSteps, cells tileOrder[0..tileSteps[tick]] are drawn from group 36. At tick 17, equal to
   * tileSteps.length, all 30 cells are redrawn, each turned to one frame when fadeMode is 0 or 1.
   * Later ticks draw no cells.
   */
  public void drawFadeFrame() {
    if (this.engine.transitionTick < 18) {
      fillRect(0, 0, this.screenWidth, 10, 0);

      fillRect(0, this.screenHeight - 10, this.screenWidth, 10, 0);
    }

    int j;
    if (this.engine.transitionTick < this.tileSteps.length) {
      for (int k = 0; k <= this.tileSteps[this.engine.transitionTick]; k++)
      {
        j = this.tileOrder[k];

        // A negative frame marks a cell not yet placed. It gets a frame from Engine.random(3, 19)
        // and a fixed position once, and keeps both for the rest of the transition.
        if (this.tileFrames[j] < 0) {
          this.tileFrames[j] = ((byte)Engine.random(3, 19));
          // Cell j goes to x = 3 + 48*(j%5) and y = 12 + 50*(j/5); for example, cell 7 lands at
          // (99, 62).
          this.tileOffsets[(j * 2)] = (short)(3 + j % 5 * 48);
          this.tileOffsets[(j * 2 + 1)] = (short)(2 + j / 5 * 50 + 10);
        }

        drawFrameSprite(36, this.tileFrames[j], this.tileOffsets[(j * 2)], this.tileOffsets[(j * 2 + 1)], 20);
      }
    }
    else if (this.engine.transitionTick == this.tileSteps.length) {
      if (this.fadeMode == 0) {
        for (j = 0; j < this.tileFrames.length; j++) {
          this.tileFrames[j] = 1;
        }
      }
      if (this.fadeMode == 1) {
        for (j = 0; j < this.tileFrames.length; j++) {
          this.tileFrames[j] = 2;
        }
      }
      
      for (j = 0; j < this.tileFrames.length; j++) {
        drawFrameSprite(36, this.tileFrames[j], this.tileOffsets[(j * 2)], this.tileOffsets[(j * 2 + 1)], 20);
      }
    }
  }

  /**
   * Adds the offset to the stored position of every cell. Cells still marked -1 get their position
   * overwritten when drawFadeFrame places them, so the shift is lost for those cells.
   */
  public void shiftBuffer(int offsetX, int offsetY) {
    for (int i = 0; i < this.tileFrames.length; i++) {
      this.tileOffsets[(i * 2)] = (short)(this.tileOffsets[(i * 2)] + offsetX);

      this.tileOffsets[(i * 2 + 1)] = (short)(this.tileOffsets[(i * 2 + 1)] + offsetY);
    }
  }

  /**
   * Reads /data/pic/<index>.png as a frame container, with key offset 7. Several frames become one
   * Image per frame. A single frame is kept as a sheet in slot 0, and its regions are fetched from
   * the engine into frameRegions. The group is set to null first, so the old images can be
   * collected during the load.
   */
  public void loadPics(int index) {
    this.picImages[index] = null;

    Image[] tempImages = loadPicFrames(new StringBuffer().append("/data/pic/").append(index).append(".png").toString(), 7);

    if (tempImages.length > 1) {
      this.picImages[index] = tempImages;
    } else {
      this.frameRegions[index] = this.engine.getFrameRegions(index);
      this.picImages[index] = new Image[1];
      this.picImages[index][0] = tempImages[0];
    }
  }

  //加载指定内部索引的图片
  public void loadPicImage(int pic, int palette)
  {
    // Replaces group pic with a single image built from frame 0 of its file, after the palette
    // bytes from /data/pic/<palette>.ad have been copied in.
    this.picImages[pic] = null;

    byte[] picBytes = loadPicBytesAd(palette, pic);

    this.picImages[pic] = new Image[1];
    this.picImages[pic][0] = Image.createImage(picBytes, 0, picBytes.length);
  }

  /**
   * Chooses skins for groups 3, 4 and 5 and reloads a group only when its mapped skin differs from
   * the current one. palIdx2 (0..8) gives skin 0..7 for group 3, loaded with palette skin + 6.
   * palIdx1, with negative values treated as 0, gives skin 0..3 for group 4 and skin 0..1 for
   * group 5 (palette skin + 4).
   */
  public void setPalette(int palIdx1, int palIdx2)
  {
    byte[] mapTable1 = { 0, 0, 1, 1, 2, 2, 3, 3, 3 };
  
    byte[] mapTable2 = { 0, 0, 0, 0, 0, 0, 1, 1, 1 };

    byte[] mapTable3 = { 6, 7, 8, 9 };

    byte[] mapTable4 = { 0, 1, 2, 3, 4, 5, 6, 7, 7 };

    if ((palIdx2 >= 0) && (this.engine.skinForPic3 != mapTable4[palIdx2]))
    {
      this.engine.skinForPic3 = mapTable4[palIdx2];

      loadPicImage(3, this.engine.skinForPic3 + 6);
    }

    if (palIdx1 < 0) {
      palIdx1 = 0;
    }

    if (this.engine.skinForPic4 != mapTable1[palIdx1])
    {
      // Before group 4 is reloaded, animation 0's frame records (5 shorts each, the first being
      // the picture group) that point at the old skin's group are moved to the new one. For
      // example, going from skin 1 to palIdx1 5 moves records from group 7 to group 8.
      for (int k = 0; k < GameData.animations[0].length; k += 5) {
        if (GameData.animations[0][k] == mapTable3[this.engine.skinForPic4]) {
          GameData.animations[0][k] = ((short)mapTable3[mapTable1[palIdx1]]);
        }
      }

      this.engine.skinForPic4 = mapTable1[palIdx1];

      loadPicImage(4, this.engine.skinForPic4);
    }

    if (this.engine.skinForPic5 != mapTable2[palIdx1])
    {
      this.engine.skinForPic5 = mapTable2[palIdx1];

      loadPicImage(5, this.engine.skinForPic5 + 4);
    }
  }
 
  //从区域数组创建Image实例
  void loadRegions(int groupIdx, Image src) {
    // Cuts src into one Image per region from engine.getFrameRegions(groupIdx); each region is {x,
    // y, w, h} and is copied with transform 0. The regions are also kept in frameRegions for that
    // group.
    this.frameRegions[groupIdx] = this.engine.getFrameRegions(groupIdx);

    int frameCount = this.frameRegions[groupIdx].length;
    this.picImages[groupIdx] = new Image[frameCount];
    for (int k = 0; k < frameCount; k++) {
      this.picImages[groupIdx][k] = Image.createImage(src, this.frameRegions[groupIdx][k][0], this.frameRegions[groupIdx][k][1], this.frameRegions[groupIdx][k][2], this.frameRegions[groupIdx][k][3], 0);
    }

    gcAndYield();
  }

  //读取并解密图集，返回各帧Image
  private Image[] loadPicFrames(String path, int keyOffset)
  {
    // File layout: a 4-byte big-endian frame count, then a 4-byte big-endian length per frame,
    // then all frame bytes back to back, each stored keyOffset higher (mod 256) and restored by
    // subtraction. For example, count 3 with lengths 100, 200 and 50 gives 350 data bytes, with
    // frames at offsets 0, 100 and 300. Returns null if reading or any Image.createImage call
    // throws.
    byte[] iStr = new byte[4];
    int totalDataLen = 0;

    int[] frameLens = null;
    byte[] rawData = null;
    Image[] rs = null;
    try
    {
      InputStream pis = getClass().getResourceAsStream(path);

      for (int k = 0; k < 4; k++) {
        iStr[k] = ((byte)pis.read());
      }

      int frameCount = readInt(iStr);
      byte[] tempHdr = new byte[frameCount * 4];

      frameLens = new int[frameCount];

      for (int k = 0; k < tempHdr.length; k++) {
        tempHdr[k] = ((byte)pis.read());
      }

      for (int i = 0; i < frameLens.length; i++) {
        frameLens[i] = bytesToInt(tempHdr[(i * 4)], tempHdr[(i * 4 + 1)], tempHdr[(i * 4 + 2)], tempHdr[(i * 4 + 3)]);

        totalDataLen += frameLens[i];
      }

      rawData = new byte[totalDataLen];

      for (int i = 0; i < totalDataLen; i++) {
        rawData[i] = ((byte)(pis.read() - keyOffset));
      }

      pis.close();
      pis = null;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    rs = new Image[frameLens.length];
    int off = 0;
    try {
      for (int i = 0; i < frameLens.length; i++) {
        rs[i] = Image.createImage(rawData, off, frameLens[i]);
        off += frameLens[i];
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return rs;
  }

  //读取并解密图集，返回指定帧的字节
  private byte[] loadPicBytes(String path, int keyOffset, int frameIndex)
  {
    // Uses the same container format as loadPicFrames and reads the whole file, but returns only
    // frame frameIndex's bytes, copied from the offset equal to the sum of the earlier lengths.
    // Returns null when frameIndex is past the last frame or reading throws.
    byte[] iStr = new byte[4];
    int totalDataLen = 0;

    int[] frameLens = null;
    byte[] rawData = null;
    try
    {
      InputStream pis = getClass().getResourceAsStream(path);

      for (int k = 0; k < 4; k++) {
        iStr[k] = ((byte)pis.read());
      }

      int frameCount = readInt(iStr);
      byte[] tempHdr = new byte[frameCount * 4];

      frameLens = new int[frameCount];

      for (int k = 0; k < tempHdr.length; k++) {
        tempHdr[k] = ((byte)pis.read());
      }

      for (int i = 0; i < frameLens.length; i++) {
        frameLens[i] = bytesToInt(tempHdr[(i * 4)], tempHdr[(i * 4 + 1)], tempHdr[(i * 4 + 2)], tempHdr[(i * 4 + 3)]);

        totalDataLen += frameLens[i];
      }

      rawData = new byte[totalDataLen];

      for (int i = 0; i < totalDataLen; i++) {
        rawData[i] = ((byte)(pis.read() - keyOffset));
      }

      pis.close();
      pis = null;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    if (frameIndex >= frameLens.length) {
      return null;
    }

    int offset = 0;
    for (int i = 0; i < frameIndex; i++) {
      offset += frameLens[i];
    }

    byte rs[] = new byte[frameLens[frameIndex]];
    for (int k = 0; k < rs.length; k++) {
      rs[k] = rawData[(offset + k)];
    }

    return rs;
  }

  //4字节转int
  public int bytesToInt(byte a, byte b, byte c, byte d)
  {
    // Big-endian. Masking with 0xFF stops sign extension of negative bytes; for example, bytes 0,
    // 0, 1, -1 give 256 + 255 = 511.
    return (a & 0xFF) << 24 | (b & 0xFF) << 16 | (c & 0xFF) << 8 | d & 0xFF;
  }

  //从字节数组读取int
  public int readInt(byte[] b) {
    // b must hold at least four bytes; the first four are read, most significant first.
    return bytesToInt(b[0], b[1], b[2], b[3]);
  }

  //释放指定ID的图片资源
  public void clearPic(int index)
  {
    // Drops the group's images and asks for collection. Draw calls on the group fail until it is
    // loaded again, which isPicMissing lets callers check.
    this.picImages[index] = null;

    gcAndYield();
  }

  //检查指定ID的图片是否已被释放
  public boolean isPicMissing(int index)
  {
    return this.picImages[index] == null;
  }

  //按帧序列绘制精灵：{动画组, 起始, 结束, x, y, 翻转}
 public void drawSequence(int[] seq)
  {
    // seq is {animation, start, end, x, y, flip}. Records of 5 shorts between start and end give
    // the picture group, frame, dx, dy and transform code. The stored transform is XORed with the
    // flip's mirror bit; a result of 0 goes through drawFrameSprite, others through drawRegionA.
    // For example, with flip 1, dx 10 and code 0, the transform becomes 2, x is seq[3] - 10 and
    // the anchor is flipAnchors[1][0] = 24.
    for (this.recordStart = seq[1]; this.recordStart < seq[2]; this.recordStart += 5) {
      this.recordTransform = (this.transforms[GameData.animations[seq[0]][(this.recordStart + 4)]] ^ this.flipTable[seq[5]][0]);

      if (this.recordTransform == 0)
      {
        drawFrameSprite(GameData.animations[seq[0]][this.recordStart], GameData.animations[seq[0]][(this.recordStart + 1)], seq[3] - GameData.animations[seq[0]][(this.recordStart + 2)] * this.flipTable[seq[5]][2], seq[4] + GameData.animations[seq[0]][(this.recordStart + 3)], this.flipAnchors[seq[5]][GameData.animations[seq[0]][(this.recordStart + 4)]]);
      }
      else
      {
        drawRegionA(GameData.animations[seq[0]][this.recordStart], GameData.animations[seq[0]][(this.recordStart + 1)], seq[3] - GameData.animations[seq[0]][(this.recordStart + 2)] * this.flipTable[seq[5]][2], seq[4] + GameData.animations[seq[0]][(this.recordStart + 3)], this.flipAnchors[seq[5]][GameData.animations[seq[0]][(this.recordStart + 4)]], this.recordTransform);
      }
    }
  }

  //绘制小地图图标
  private void drawIcon(Graphics g, int iconIndex, int x, int y)
  {
    // mapIcons holds triples of frame, x offset and y offset, so icon n reads entries 3n to 3n+2
    // and draws that frame of group 39 at the shifted point.
    g.drawImage(this.picImages[39][this.mapIcons[(iconIndex * 3)]], x + this.mapIcons[(iconIndex * 3 + 1)], y + this.mapIcons[(iconIndex * 3 + 2)], 20);
  }

  //绘制小地图
  private void drawMinimap(byte[] areaStates, short[] markers, int mapIndex, int tick, int areaIndex)
  {
    // Layout 22 + mapIndex lists the areas as 5-short records whose entries 2 and 3 are screen x
    // and y. The prebuilt minimapImage is drawn 60 px above the bottom. The current area
    // (engine.areaIndex) gets a marker shown while tick & 2 is set: two ticks on, two off.
    int base = GameData.layoutStarts[(mapIndex + 22)] + this.engine.areaIndex * 5;

    this.graphics.drawImage(this.minimapImage, 0, this.screenHeight - 60, 20);

    if (bitAnd(tick, 3) != 0) {
      this.graphics.drawImage(this.picImages[39][1], GameData.layouts[(base + 2)], GameData.layouts[(base + 3)], 20);

      this.graphics.drawImage(this.picImages[39][0], GameData.layouts[(base + 2)] - 1, GameData.layouts[(base + 3)] - 1, 20);
    }

    // In camp, unless messageType is 10, a legend box pairs five icons with their labels, 25 px
    // apart.
    if ((this.engine.campMode) && (this.engine.messageType != 10))
    {
      drawFrameBox(20, 80, this.screenWidth - 40, 145);
    
      byte[] iconIdx = { 6, 2, 1, 5, 3 };

      String[] text = { "中军帐", "任务目标区域", "当前所在区域", "敌军主将所在区域", "任务推荐路径" };

      for (int k = 0; k < iconIdx.length; k++) {
        this.graphics.drawImage(this.picImages[39][iconIdx[k]], 33, 100 + 25 * k, 3);

        drawText(text[k], 45, 90 + 25 * k, 20, this.colorText);
      }

      if (bitAnd(tick, 3) != 0) {
        this.graphics.drawImage(this.picImages[39][0], 33, 150, 3);
      }
    }
  }

  //按布局编号绘制界面元素
  private void drawSprite(int unitCount, int flip, int offsetX, int offsetY)
  {
    // Draws layout unitCount from GameData.layouts: records of 5 shorts (group, frame, dx, dy,
    // transform code) from layoutStarts[n] up to layoutStarts[n+1]. Layouts 0, 3, 34, 35 and 48
    // first paint a background. Layouts 9 to 17 use per-frame images with anchor 20 and no
    // transform; the others draw sheet regions with the stored transform, without the flip's
    // mirror bit.
    int k;
    switch (unitCount) {
    case 3:
      fillRect(offsetX + 15, offsetY + 83, 208, 127, this.colorPanel);
      break;
    case 48:
      fillRect(36, 62, 168, 174, 2169088);

      // Every second row gets a 1 px line in a second color, which gives a striped fill; layouts
      // 35 and 34 below do the same over their own sizes.
      for (k = 0; k < 174; k += 2)
        fillRect(36, 62 + k, 168, 1, 4666881);
      break;
    case 35:
      fillRect(56, 60 + 49, 128, 108, 2169088);

      for (k = 0; k < 108; k += 2)
        fillRect(56, 60 + 49 + k, 128, 1, 4666881);
      break;
    case 34:
      fillRect(56, 60 + 51, 127, 64, 2169088);

      for (k = 0; k < 64; k += 2)
        fillRect(56, 60 + 51 + k, 127, 1, 4666881);
      break;
    case 0:
      fillScreen(this.colorPanel);
    }

    short start = GameData.layoutStarts[unitCount];
    short end = GameData.layoutStarts[(unitCount + 1)];

    if ((unitCount >= 9) && (unitCount <= 17)) {
      for (k = start; k < end; k += 5)
        this.graphics.drawImage(this.picImages[GameData.layouts[k]][GameData.layouts[(k + 1)]], offsetX - GameData.layouts[(k + 2)] * this.flipTable[flip][2], offsetY + GameData.layouts[(k + 3)], 20);
    }
    else {
      for (k = start; k < end; k += 5)
        drawRegionA(GameData.layouts[k], GameData.layouts[(k + 1)], offsetX - GameData.layouts[(k + 2)] * this.flipTable[flip][2], offsetY + GameData.layouts[(k + 3)], this.flipAnchors[flip][GameData.layouts[(k + 4)]], this.transforms[GameData.layouts[(k + 4)]]);
    }
  }

  //只绘制布局的前若干帧
  private void drawSpriteRange(int unitCount, int flip, int offsetX, int offsetY, int count)
  {
    // Draws only the first count records of a layout, stopping at the layout's end; for example,
    // count 3 on a layout starting at 100 draws the records at 100, 105 and 110. Unlike
    // drawSprite, it XORs the flip's mirror bit into each transform.
    short start = GameData.layoutStarts[unitCount];
    int end = start + count * 5;

    if (end > GameData.layoutStarts[(unitCount + 1)]) {
      end = GameData.layoutStarts[(unitCount + 1)];
    }

    for (int k = start; k < end; k += 5)
      drawRegionA(GameData.layouts[k], GameData.layouts[(k + 1)], offsetX - GameData.layouts[(k + 2)] * this.flipTable[flip][2], offsetY + GameData.layouts[(k + 3)], this.flipAnchors[flip][GameData.layouts[(k + 4)]], this.transforms[GameData.layouts[(k + 4)]] ^ this.flipTable[flip][0]);
  }

  public void exitGame()
  {
    // run() sees this at the top of its next iteration, then suspends the engine and exits the
    // MIDlet.
    this.exiting = true;
  }

  /**
   * Soft-key buttons 21 px above the bottom edge.
   */
  public void drawButtons(String leftLabel, String rightLabel) {
    drawButtonsAt(leftLabel, rightLabel, 21);
  }

  /**
   * Labels are compared by reference. Java interns equal string literals, so the literal "ok"
   * selects frame 6 on the left and "cancel" selects frame 5 on the right; any other non-empty
   * string shows the opposite frame. An empty literal or null hides that side.
   */
  public void drawButtonsAt(String leftLabel, String rightLabel, int yOffset) {
    if ((leftLabel != "") && (leftLabel != null))
    {
      drawFrameSprite(12, leftLabel == "ok" ? 6 : 5, 0, this.screenHeight - yOffset, 36);
    }

    if ((rightLabel != "") && (rightLabel != null))
    {
      drawFrameSprite(12, rightLabel == "cancel" ? 5 : 6, this.screenWidth, this.screenHeight - yOffset, 40);
    }
  }

  //读取图片字节并替换其调色板数据
  public byte[] loadPicBytesAd(int palette, int pic) {
    // Takes frame 0 of the picture and copies the .ad bytes over it from byte 41 on, so the
    // picture must be at least 41 + colors.length bytes long.
    byte[] rs = loadPicBytes(new StringBuffer().append("/data/pic/").append(pic).append(".png").toString(), 7, 0);

    byte[] colors = loadColorBytes(palette);

    for (int i = 0; i < colors.length; i++) {
      rs[(i + 41)] = colors[i];
    }

    return rs;
  }

  //读取调色板数据
  private byte[] loadColorBytes(int index) {
    // The .ad file starts with a 4-byte big-endian size that counts those 4 bytes, followed by
    // size - 4 bytes, which are returned. On any exception it prints a message and returns null.
    byte[] rs = null;
    try
    {
      DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/data/pic/").append(index).append(".ad").toString()));

      byte[] iStr = new byte[4];
      for (int i = 0; i < iStr.length; i++)
        iStr[i] = dis.readByte();
      int size = readInt(iStr);

      rs = new byte[size - 4];
      dis.readFully(rs);

      dis.close();
    } catch (Exception e) {
      System.out.println("getColor ERROR!");
    }

    return rs;
  }

  /**
   * Prints every pixel's ARGB value in hex, starting a new line whenever i & 15 == 0, which gives
   * 16 values per line.
   */
  private void dumpPixels(Image image) {
    int[] rgb = new int[image.getWidth() * image.getHeight()];
    image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

    for (int i = 0; i < rgb.length; i++) {
      if (bitAnd(i, 16) == 0)
        System.out.println("");
      System.out.print(new StringBuffer().append("\t").append(Integer.toHexString(rgb[i])).toString());
    }
  }

  //绘制数字字符串到指定坐标（手绘像素字体），返回结束位置
  private int drawNumberAligned(int i, int x, int y, int type)
  {
    // Draws i with drawDigit's 6 px pitch in the current color. type sets placement: 0 left at y,
    // 1 left raised 8, 2 right-aligned ending at x, 3 right raised 8, 4 centered, 5 centered
    // raised 8, 7 centered raised 4. Returns the end x plus 3 for left and centered types, or the
    // start minus 3 for right types. For example, 42 at x 59 returns 74 with type 0, and with type
    // 2 it starts at 47 and returns 44.
    int rs = x;
    int ty = y;
    int width = 6;
  
    String str = Integer.toString(i);
    int len = str.length();

    switch (type) {
    case 4:
      rs = x - (width * len >> 1);
      rs++;
      break;
    case 3:
      rs = x - width * len;
      ty = y - 8;
      break;
    case 0:
      break;
    case 1:
      ty = y - 8;
      break;
    case 5:
      rs = x - (width * len >> 1);
      rs++;
      ty = y - 8;
      break;
    case 7:
      rs = x - (width * len >> 1);
      rs++;
      ty = y - 4;
      break;
    case 2:
      rs = x - width * len;
    }

    for (int j = 0; j < len; j++) {
      // A minus sign gives '-' - '0' = -3, for which drawDigit draws nothing, but it still takes a
      // 6 px cell.
      drawDigit(str.charAt(j) - '0', rs + j * width, ty);
    }

    if ((type != 3) && (type != 2)) {
      return rs + len * width + 3;
    }
    return rs - 3;
  }

  /**
   * Builds a 5x9 digit at (x, y) from 1 px wide or tall rectangles in the current color; values
   * outside 0..9 draw nothing.
   */
  private void drawDigit(int digit, int x, int y) {
    switch (digit) {
    case 0:
      this.graphics.fillRect(x, y, 5, 1);

      this.graphics.fillRect(x, y, 1, 9);

      this.graphics.fillRect(x + 4, y, 1, 9);

      this.graphics.fillRect(x, y + 8, 5, 1);
      break;
    case 1:
      this.graphics.fillRect(x + 2, y, 1, 9);

      this.graphics.fillRect(x + 1, y + 8, 3, 1);
      break;
    case 2:
      this.graphics.fillRect(x, y, 5, 1);

      this.graphics.fillRect(x, y, 1, 2);

      this.graphics.fillRect(x + 4, y, 1, 5);

      this.graphics.fillRect(x, y + 8, 5, 1);

      this.graphics.fillRect(x, y + 4, 5, 1);

      this.graphics.fillRect(x, y + 4, 1, 5);

      this.graphics.fillRect(x + 4, y + 6, 1, 2);
      break;
    case 3:
      this.graphics.fillRect(x, y, 5, 1);

      this.graphics.fillRect(x, y, 1, 3);

      this.graphics.fillRect(x, y + 6, 1, 3);

      this.graphics.fillRect(x + 4, y, 1, 9);

      this.graphics.fillRect(x, y + 8, 5, 1);

      this.graphics.fillRect(x + 2, y + 4, 3, 1);
      break;
    case 4:
      this.graphics.fillRect(x, y, 1, 7);

      this.graphics.fillRect(x + 3, y, 1, 9);

      this.graphics.fillRect(x, y + 7, 5, 1);
      break;
    case 5:
      this.graphics.fillRect(x, y, 5, 1);

      this.graphics.fillRect(x, y, 1, 4);

      this.graphics.fillRect(x, y + 6, 1, 3);

      this.graphics.fillRect(x + 4, y + 3, 1, 5);

      this.graphics.fillRect(x, y + 8, 5, 1);

      this.graphics.fillRect(x, y + 3, 5, 1);
      break;
    case 6:
      this.graphics.fillRect(x, y, 5, 1);

      this.graphics.fillRect(x, y, 1, 9);

      this.graphics.fillRect(x + 4, y, 1, 2);

      this.graphics.fillRect(x + 4, y + 3, 1, 6);

      this.graphics.fillRect(x, y + 8, 5, 1);

      this.graphics.fillRect(x, y + 3, 5, 1);
      break;
    case 7:
      this.graphics.fillRect(x, y, 5, 1);

      this.graphics.fillRect(x, y, 1, 3);

      this.graphics.fillRect(x + 4, y, 1, 9);
      break;
    case 8:
      this.graphics.fillRect(x, y, 5, 1);

      this.graphics.fillRect(x, y, 1, 9);

      this.graphics.fillRect(x + 4, y, 1, 9);

      this.graphics.fillRect(x, y + 8, 5, 1);

      this.graphics.fillRect(x, y + 4, 5, 1);
      break;
    case 9:
      this.graphics.fillRect(x, y, 5, 1);

      this.graphics.fillRect(x, y, 1, 6);

      this.graphics.fillRect(x, y + 7, 1, 2);

      this.graphics.fillRect(x + 4, y, 1, 9);

      this.graphics.fillRect(x, y + 8, 5, 1);

      this.graphics.fillRect(x, y + 5, 5, 1);
    }
  }

  //绘制叠加精灵
  private void drawOverlaySprites() {
    // Sprites are drawn at offset 0, 0 only when visible and not hidden; a null array draws
    // nothing.
    if (this.engine.overlaySprites != null) {
      for (int k = 0; k < this.engine.overlaySprites.length; k++) {
        if ((!this.engine.overlaySprites[k].hidden) && (this.engine.overlaySprites[k].visible))
        {
          drawSequence(this.engine.overlaySprites[k].drawData(0, 0));
        }
      }
    }
  }

  //绘制带换行文本，'|'为换行符
  void drawWrapped(Graphics g, String str, int x, int y, int boxWidth, int boxHeight, int color)
  {
    // Draws one char at a time with a fixed 18 px advance and 20 px line height, whatever the
    // glyph widths. '|' starts a new line. A line wraps once the next position would pass x +
    // boxWidth - 18. For example, at x 4 with boxWidth 232, offsetX is (232 & 17)/2 = 0, and each
    // line holds 12 characters. str must be non-empty, because chars[0] is read before the loop.
    int fontWidth = 18;
    int fontHeight = 20;

    int offsetX = bitAnd(boxWidth, 18) / 2;

    int curX = x + offsetX;
    int curY = y;

    g.setColor(color);

    char[] chars = str.toCharArray();
    char ch = chars[0];
    for (int i = 0; i < chars.length; i++) {
      ch = chars[i];
      if (ch == '|') {
        curX = x + offsetX;

        curY += fontHeight;
      }
      else {
        g.drawChar(ch, curX, curY, 20);

        curX += fontWidth;
        if (curX > x + boxWidth - fontWidth) {
          curX = x + offsetX;

          curY += fontHeight; } 
      }
    }
  }

  //绘制任务描述
  private void drawTaskInfo()
  {
    // taskReward of 0 or more is an item id, shown with its icon and name; ids under 9 use frame
    // 73, the rest frame 71. A negative value is -taskReward experience, shown with a dual bar.
    // For example, progress 30 of 100 with reward -20 gives a 46 px bar over a 78 px bar on the
    // 156 px track.
    this.graphics.drawString("任务描述:", 30, 50, 20);
    drawWrapped(this.graphics, GameData.taskTexts[1], 40, 70, this.screenWidth - 50, 100, this.colorText);

    this.graphics.drawString("任务奖励:", 30, 140, 20);

    this.graphics.setColor(261944);
    int frame = 71;
    if ((this.engine.taskReward >= 0) && (this.engine.taskReward < 9)) {
      frame = 73;
    }
    drawFrameSprite(21, frame, 40, 170, 20);

    if (this.engine.taskReward >= 0) {
      drawFrameSprite(21, GameData.itemIcons[this.engine.taskReward], 52, 182, 3);

      this.graphics.drawString(GameData.itemNames[this.engine.taskReward], 80, 170, 20);
    } else {
      drawFrameSprite(21, 61, 52, 182, 3);

      this.graphics.drawString("当前经验：", 20, 200, 20);

      this.graphics.setColor(261944);

      this.graphics.drawString(new StringBuffer().append("经验+").append(-this.engine.taskReward).toString(), 80, 170, 20);
      
      drawStatusBarsDual(40, 240, 160, 10, 4731404, 16774054, 0, 1092913, this.engine.tick / 3 % 3 == 0 ? 0 : this.colorHighlight, this.engine.exp - this.engine.levelExp, this.engine.exp - this.engine.levelExp + -this.engine.taskReward, this.engine.expNeeded);
    }

    drawFrameSprite(21, frame - 1, 40, 170, 20);

    this.graphics.setColor(this.colorText);
  }

  /**
   * selection 0..2 picks the action label; label 1 turns to the highlight color every fourth tick.
   */
  public void drawTask()
  {
    drawSprite(0, 0, 0, 0);

    drawText(GameData.taskTexts[0], this.centerX, 8, 17, this.colorText);

    drawTaskInfo();

    String[] str = { "接受任务", "完成任务", "查看任务" };

    this.graphics.setColor(this.colorText);
    if ((this.engine.selection == 1) && (this.engine.tick % 4 == 0)) {
      this.graphics.setColor(this.colorHighlight);
    }
    this.graphics.drawString(str[this.engine.selection], 30, 270, 20);

    drawBottomText(GameData.hints[9]);
    drawButtons("ok", "cancel");
  }

  /**
   * The hero's stats come from the engine, with the level shown 1-based. The three rule lines are
   * highlighted one after another by tick/3 % 3, each for 3 ticks.
   */
  public void drawDuelIntro()
  {
    drawSprite(0, 0, 0, 0);

    drawText("单挑武将", this.centerX, 7, 17, this.colorText);

    drawLabelValue("等级：", this.engine.level + 1, 20, 50);
    drawLabelValue("攻击：", this.engine.attack, 20, 70);
    drawLabelValue("防御：", this.engine.defense, this.centerX, 70);
    drawLabelValue("生命：", this.engine.life, 20, 90);
    drawLabelValue("重击：", this.engine.critical, this.centerX, 90);

    int phase = this.engine.tick / 3 % 3;
    if (phase == 0)
      this.graphics.setColor(this.colorHighlight);
    else {
      this.graphics.setColor(this.colorText);
    }

    this.graphics.drawString("连挑二十员武将奖励宝箱", 20, 150, 20);

    if (phase == 1)
      this.graphics.setColor(this.colorHighlight);
    else {
      this.graphics.setColor(this.colorText);
    }

    this.graphics.drawString("此处武将都是最强状态", 20, 170, 20);

    if (phase == 2)
      this.graphics.setColor(this.colorHighlight);
    else {
      this.graphics.setColor(this.colorText);
    }

    this.graphics.drawString("采用车轮战中途不加血", 20, 190, 20);
    
    drawBottomText(GameData.hints[8]);
    drawButtons("ok", "cancel");
  }

  /**
   * Frame 67 when selectedValue is higher, 59 when it is lower, and nothing when they are equal.
   */
  public void drawDiffArrow(int x, int y, int selectedValue, int otherValue)
  {
    if (selectedValue > otherValue) {
      drawFrameSprite(21, 67, x + 4, y + 10, 20);

    }
    else if (selectedValue < otherValue) {
      drawFrameSprite(21, 59, x + 4, y + 10, 20);
    }
  }

  /**
   * View 0 lists campaignRows names from campaignTop, at most five, the size of indices; locked
   * ones (status < 0) are greyed, then the current campaign is redrawn highlighted at row campaign
   * - campaignTop. View 1 lists the stages, marking passed, current and future ones, and shows the
   * campaign text below.
   */
  public void drawCampaigns()
  {
    drawSprite(0, 0, 0, 0);

    if (this.engine.campaignView == 0) {
      drawText("战役选择", this.centerX, 7, 17, this.colorText);

      byte top = this.engine.campaignTop;
      byte[] indices = { top, ++top, ++top, ++top, ++top };

      for (int k = 0; k < this.engine.campaignRows; k++)
      {
        if (this.engine.campaignStatus[indices[k]] >= 0)
          drawText(GameData.campaignNames[indices[k]], this.centerX, 50 + k * 25, 17, this.colorText);
        else {
          drawText(GameData.campaignNames[indices[k]], this.centerX, 50 + k * 25, 17, this.colorDisabled);
        }
      }
      drawText(GameData.campaignNames[this.engine.campaign], this.centerX, 50 + 25 * (this.engine.campaign - this.engine.campaignTop), 17, this.colorHighlight);

      drawFrameSprite(12, 11, 200, 58, 20);
      drawFrameSprite(12, 4, 200, 128, 20);
      drawFrameSprite(12, 3, 200, 79, 20);
      // The scroll thumb moves over 60 px: y = 66 + barWidth(campaign, count - 1, 60), so the
      // first campaign sits at 66 and the last at 126.
      drawFrameSprite(12, 10, 200, 66 + barWidth(this.engine.campaign, GameData.campaignNames.length - 1, 60), 20);

      drawBottomText(GameData.hints[0]);
      this.graphics.drawImage(this.picImages[41][this.engine.campaign], this.centerX, 188, 17);
    }
    else {
      int textX = 36;
      int textY = 50;
      int iconY = 50 + 8;
      int iconX = textX - 8;
      
      drawText("战役进度", this.centerX, 7, 17, this.colorText);
      for (int k = 0; k < this.engine.stages.length; k++) {
        if (k > this.engine.stage)
        {
          this.graphics.drawImage(this.picImages[39][4], iconX, iconY + k * 20, 3);

          drawText(GameData.stageNames[this.engine.stages[k]], textX, textY + k * 20, 20, this.colorDisabled);
        }
        else if (k == this.engine.stage)
        {
          this.graphics.drawImage(this.picImages[39][2], iconX, iconY + k * 20, 3);

          drawText(GameData.stageNames[this.engine.stages[k]], textX, textY + k * 20, 20, this.colorHighlight);
        }
        else
        {
          this.graphics.drawImage(this.picImages[39][3], iconX, iconY + k * 20, 3);

          drawText(GameData.stageNames[this.engine.stages[k]], textX, textY + k * 20, 20, this.colorText);
        }
        
        drawBottomText(GameData.hints[8]);
      }

      if (GameData.campaignTexts[this.engine.campaign].length() < 77) {
        drawWrapped(this.graphics, GameData.campaignTexts[this.engine.campaign], 12, 140, this.screenWidth - 24, 136, this.colorText);
      }
      else {
        // Text of 77 characters or more scrolls inside the clip from y 140 to 280: y = 280 - (tick
        // % 180)*2, moving up 2 px per tick and starting over every 180 ticks.
        this.graphics.setClip(0, 140, this.screenWidth, 140);
        drawWrapped(this.graphics, GameData.campaignTexts[this.engine.campaign], 12, 280 - this.engine.tick % 180 * 2, this.screenWidth - 24, 136, this.colorText);

        this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      }
    }
    drawButtons("", "cancel");
  }

   /**
    * Loads group 41 when it is missing, lists five pursuits from pursuitTop, then redraws the
    * current one highlighted. Its picture is picImages[41] at pursuitData[pursuit*pursuitStride +
    * 1].
    */
   public void drawPursuits()
  {
    drawSprite(0, 0, 0, 0);

    if (isPicMissing(41)) {
      loadPics(41);
    }

    byte top = this.engine.pursuitTop;
    byte[] tmpIndices = { top, ++top, ++top, ++top, ++top };

    drawLinesByIndex(GameData.pursuitNames, 22, 50, 25, 20, this.colorText, tmpIndices);

    drawText(GameData.pursuitNames[this.engine.pursuit], 22, 50 + 25 * (this.engine.pursuit - this.engine.pursuitTop), 20, this.colorHighlight);

    drawFrameSprite(12, 11, 200, 58, 20);
    drawFrameSprite(12, 4, 200, 128, 20);
    drawFrameSprite(12, 3, 200, 79, 20);
    drawFrameSprite(12, 10, 200, 66 + barWidth(this.engine.pursuit, GameData.pursuitNames.length - 1, 60), 20);

    drawText("追袭选择", this.centerX, 7, 17, this.colorText);
    this.graphics.drawImage(this.picImages[41][GameData.pursuitData[(this.engine.pursuit * GameData.pursuitStride + 1)]], this.centerX, 188, 17);

    drawBottomText(GameData.hints[0]);
    drawButtons("ok", "cancel");
  }

  /**
   * Sets bossIndex to 0 so the battlefield HUD shows the opponent's card, which is a state write
   * made while drawing. duelIntro 64 and above shows the matchup title; 16 to 63 shows the
   * countdown digit intro >> 4 (3, 2, 1); 1 to 15 shows a start banner.
   */
  public void drawDuel()
  {
    this.engine.bossIndex = 0;
    drawBattleField();

    int intro = this.engine.duelIntro;

    if (intro > 0) {
      if (intro >= 64) {
        drawFrameBox(30, this.centerY - 50, this.screenWidth - 60, 30);

        drawText(new StringBuffer().append("马超单挑").append(GameData.generalNames[(this.engine.bosses[0].type)]).toString(), this.centerX, this.centerY - 45, 17, this.colorText);
      }
      else if (intro >= 16) {
        drawNumber(10, intro >> 4, this.centerX - 4, this.centerY - 30, 36);
      } else {
        drawFrameBox(50, this.centerY - 50, this.screenWidth - 100, 30);

        drawText("开始战斗", this.centerX, this.centerY - 45, 17, this.colorText);
      }
    }
  }

  /**
   * Draws the label, then the number 5 px after its width and 4 px lower, in the current color,
   * and returns drawNumberAligned's end x.
   */
  private int drawLabelValue(String label, int value, int x, int y)
  {
    int width = font.stringWidth(label);

    this.graphics.drawString(label, x, y, 20);

    return drawNumberAligned(value, x + width + 5, y + 4, 0);
  }

  /**
   * Three nested rectangles form the border, then value/max of w - 4 is filled inside.
   */
  public void drawStatusBar(int x, int y, int w, int h, int border, int frame, int background, int fill, int value, int max)
  {
    fillRect(x, y, w, h, border);

    fillRect(x + 1, y + 1, w - 2, h - 2, frame);

    fillRect(x + 2, y + 2, w - 4, h - 4, background);

    fillRect(x + 2, y + 2, barWidth(value, max, w - 4), h - 4, fill);
  }

  /**
   * The extra bar is drawn first and the value bar over it, so only the gain beyond value shows in
   * extraFill.
   */
  public void drawStatusBarsDual(int x, int y, int w, int h, int border, int frame, int background, int fill, int extraFill, int value, int extraValue, int max)
  {
    fillRect(x, y, w, h, border);

    fillRect(x + 1, y + 1, w - 2, h - 2, frame);

    fillRect(x + 2, y + 2, w - 4, h - 4, background);

    int barWidth1 = barWidth(value, max, w - 4);

    int barWidth2 = barWidth(extraValue, max, w - 4);

    if (barWidth2 > w) {
      barWidth2 = w;
    }
    fillRect(x + 2, y + 2, barWidth2, h - 4, extraFill);

    fillRect(x + 2, y + 2, barWidth1, h - 4, fill);
  }

  public void drawHeroInfo()
  {
    drawSprite(0, 0, 0, 0);
    this.graphics.setColor(16704518);
    drawText("主角信息", this.centerX, 7, 17, this.colorText);

    String[] cnNums = { "一", "二", "三", "四", "五", "六", "七", "八", "九" };

    String[] menuOptions = { new StringBuffer().append("等级：").append(this.engine.level + 1).toString(), new StringBuffer().append("攻击：").append(this.engine.attack).toString(), new StringBuffer().append("经验：").append(this.engine.exp - this.engine.levelExp).append("/").append(this.engine.expNeeded).toString(), "", new StringBuffer().append("防御：").append(this.engine.defense).toString(), new StringBuffer().append("生命：").append(this.engine.life).toString(), new StringBuffer().append("重击：").append(this.engine.critical).toString(), new StringBuffer().append("第").append(cnNums[this.engine.campaign]).append("战役").toString(), new StringBuffer().append("第").append(cnNums[this.engine.stage]).append("阶段").toString(), "　      任务完成" };

    if ((this.engine.taskId >= 0) && (this.engine.taskState > 0)) {
      menuOptions[9] = new StringBuffer().append("　").append(GameData.taskTexts[0]).toString();

      if (this.engine.taskState == 2)
        menuOptions[9] = "　      任务完成";
      else if (this.engine.taskState == 1) {
        menuOptions[9] = "　      任务进行中";
      }
    }

    drawLines(menuOptions, 20, 42, 23, 20, this.colorText);
    
    this.graphics.drawImage(this.picImages[39][2], 30, 254, 17);

    drawStatusBar(22, 115, 201, 16, 4731404, 16774054, 0, 1092913, this.engine.exp - this.engine.levelExp, this.engine.expNeeded);

    drawBottomText(GameData.hints[5]);
    drawButtons("", "cancel");
  }

  /**
   * Page 0 pairs campaign names with rank titles and highlights one row in turn by tick/3 %
   * ranks.length. Page 1 lists the records; records[0] of 0 means there is no best time yet, so a
   * dash is shown.
   */
  public void drawRankings()
  {
    drawSprite(0, 0, 0, 0);

    drawText("龙虎榜", this.centerX, 7, 17, this.colorText);

    if (this.engine.rankingPage == 0)
    {
      drawLines(GameData.campaignNames, 10, 65, 25, 20, this.colorText);

      String[] rankNames = { "偏将", "卫将军", "车骑将军", "骠骑大将军" };

      int[] rankColors = { 11706957, 12549951, 14960923, 16646144 };

      for (int k = 0; k < this.engine.ranks.length; k++) {
        if (this.engine.tick / 3 % this.engine.ranks.length == k) {
          this.graphics.setColor(rankColors[this.engine.ranks[k]]);
        } else {
          this.graphics.setColor(this.colorText);
        }
        this.graphics.drawString(rankNames[this.engine.ranks[k]], this.centerX + 20, 65 + k * 25, 20);
      }

    }
    else
    {
      drawLabelValue("单阶段最高连击数：", this.engine.records[1], 10, 100);
      drawLabelValue("单阶段最高杀人数：", this.engine.records[2], 10, 130);
      drawLabelValue("单阶段最高杀将数：", this.engine.records[3], 10, 160);
      drawLabelValue("单挑最高连战次数：", this.engine.records[4], 10, 190);

      if (this.engine.records[0] == 0) {
        this.graphics.drawString("单阶段最短时间(秒)：-", 10, 70, 20);

      }
      else
      {
        drawLabelValue("单阶段最短时间(秒)：", this.engine.records[0], 10, 70);
      }
    }

    this.graphics.drawString(new StringBuffer().append(this.engine.rankingPage + 1).append("/2").toString(), this.centerX, 280, 33);
    
    drawFrameSprite(12, 46, this.centerX - 24 + this.arrowJitter[this.engine.tick % this.arrowJitter.length], 270, 10);
    drawFrameSprite(12, 47, this.centerX + 24 - this.arrowJitter[this.engine.tick % this.arrowJitter.length], 270, 6);
    drawBottomText("4、6键选择");
    drawButtons("", "cancel");
  }

  /**
   * The shake offsets every element by up to 1 px. victoryStep n draws n of the four medal frames;
   * step 5 adds the blinking rating and, once shaking stops, the buttons; steps above 5 return
   * after the title. The campaign name uses campaign - 1, so campaign must be 1 to 8.
   */
  public void drawVictory()
  {
    fillScreen(this.colorPanel);
    int l = 0;
    int y = 0;

    if (this.engine.shakeTimer > 0) {
      l += (bitAnd(this.engine.shakeTimer, 2) == 0 ? 1 : -1);
      y += (bitAnd(this.engine.shakeTimer, 2) == 0 ? 1 : 0);
    }

    drawSprite(0, 0, l, y);

    drawText("战役胜利", l + this.centerX, y + 7, 17, this.colorText);

    switch (this.engine.victoryStep) {
    case 5:
      if (this.engine.shakeTimer <= 0) {
        drawButtons("", "cancel");

        drawBottomText(GameData.hints[5]);
      }

       String[] rankNames = { "偏将", "卫将军", "车骑将军", "骠骑大将军" };

       int[] rankColors = { 11706957, 12549951, 14960923, 16646144 };

      if (this.engine.tick / 3 % 3 == 0) {
        drawText(new StringBuffer().append("战役评价：").append(rankNames[this.engine.rank]).toString(), l + 20, y + 244, 20, rankColors[this.engine.rank]);

        drawFrameSprite(40, 14, l + 146, y + 185, 20);
        drawFrameSprite(40, 13, l + 91, y + 185, 20);
        drawFrameSprite(40, 12, l + 86, y + 130, 20);
        drawFrameSprite(40, 11, l + 32, y + 130, 20);
      }
      else {
        drawText(new StringBuffer().append("战役评价：").append(rankNames[this.engine.rank]).toString(), l + 20, y + 244, 20, this.colorText);

        drawFrameSprite(40, 14, l + 146, y + 185, 20);
        drawFrameSprite(40, 13, l + 91, y + 185, 20);
        drawFrameSprite(40, 12, l + 86, y + 130, 20);
        drawFrameSprite(40, 11, l + 32, y + 130, 20);
      }

      break;
    case 4:
      drawFrameSprite(40, 14, l + 146, y + 185, 20);
      drawFrameSprite(40, 13, l + 91, y + 185, 20);
      drawFrameSprite(40, 12, l + 86, y + 130, 20);
      drawFrameSprite(40, 11, l + 32, y + 130, 20);
      break;
    case 3:
      drawFrameSprite(40, 13, l + 91, y + 185, 20);
      drawFrameSprite(40, 12, l + 86, y + 130, 20);
      drawFrameSprite(40, 11, l + 32, y + 130, 20);
      break;
    case 2:
      drawFrameSprite(40, 12, l + 86, y + 130, 20);
      drawFrameSprite(40, 11, l + 32, y + 130, 20);
      break;
    case 1:
      drawFrameSprite(40, 11, l + 32, y + 130, 20);
      break;
    case 0:
      break;
    default:
      return;
       }

    String[] cnNums = { "一", "二", "三", "四", "五", "六", "七", "八" };

       //显示战役名
    drawText(new StringBuffer().append("战役").append(cnNums[(this.engine.campaign - 1)]).toString(), l + this.centerX, y + 50, 17, this.colorText);

    drawText(GameData.campaignNames[(this.engine.campaign - 1)], l + this.centerX, y + 75, 17, this.colorText);
  }

  /**
   * Draws frame + 1, then frame, then the item icon centered 12 px in, all in group 21.
   */
  private void drawIconRow(int iconId, int x, int y, int frame)
  {
    drawFrameSprite(21, frame + 1, x, y, 20);

    drawFrameSprite(21, frame, x, y, 20);

    drawFrameSprite(21, GameData.itemIcons[iconId], x + 12, y + 12, 3);
  }

  public void drawQuestResult()
  {
    drawSprite(0, 0, 0, 0);

    drawText("任务结算", this.centerX, 5, 17, this.colorText);

    drawTaskInfo();
    drawBottomText("5键获取奖励");
    drawButtons("ok", "");
  }

  /**
   * Draws the frame, the icon centered 12 px in, then frame - 1 on top; callers pass 73 for
   * weapons and 71 for armor and horses.
   */
  public void drawTripleIcon(int itemId, int x, int y, int frame)
  {
    drawFrameSprite(21, frame, x, y, 20);

    drawFrameSprite(21, GameData.itemIcons[itemId], x + 12, y + 12, 3);
    drawFrameSprite(21, frame - 1, x, y, 20);
  }

  /**
   * The left column shows the weapon under the cursor, and the right column either the equipped
   * weapon (mode 0) or the newly found one. In the non-zero mode the right column is drawn even
   * without a new item, with its placeholder lines. Slots holding -1 are empty.
   */
  public void drawEquipInfo(int equippedIndex, int cursorIndex, int mode)
  {
    String[] selectedLines = { "选中武器：", "武器", "", "攻+1000", "无技能" };

    String[] otherLines = { "选中武器：", "武器", "", "攻+1000", "无技能" };

    int selectedValue = 0;
    int otherValue = 0;

    if (this.engine.weaponItems[cursorIndex] >= 0) {
      selectedLines[1] = GameData.itemNames[this.engine.weaponItems[cursorIndex]];
      drawTripleIcon(this.engine.weaponItems[cursorIndex], 25, 100, 73);

      selectedValue = this.engine.weaponAttack[cursorIndex];
      selectedLines[3] = new StringBuffer().append("攻+").append(selectedValue).toString();

      if (this.engine.weaponSkill[cursorIndex] > 0) {
        selectedLines[4] = GameData.itemNames[this.engine.weaponSkill[cursorIndex]];
        drawFrameSprite(21, GameData.itemIcons[this.engine.weaponSkill[cursorIndex]], 25, 175, 20);
      }

      drawLines(selectedLines, 20, 50, 25, 20, this.colorText);
    }
    else {
      drawText("未选中武器", 20, 50, 20, this.colorDim);
    }

    if (mode == 0) {
      if (this.engine.weaponItems[equippedIndex] >= 0) {
        otherLines[0] = "当前装备：";
        otherLines[1] = GameData.itemNames[this.engine.weaponItems[equippedIndex]];
        drawTripleIcon(this.engine.weaponItems[equippedIndex], this.centerX + 5, 100, 73);

        otherValue = this.engine.weaponAttack[equippedIndex];
        otherLines[3] = new StringBuffer().append("攻+").append(this.engine.weaponAttack[equippedIndex]).toString();

        if (this.engine.weaponSkill[equippedIndex] > 0) {
          otherLines[4] = GameData.itemNames[this.engine.weaponSkill[equippedIndex]];
          drawFrameSprite(21, GameData.itemIcons[this.engine.weaponSkill[equippedIndex]], this.centerX + 5, 175, 20);
        }

        drawLines(otherLines, this.centerX, 50, 25, 20, 261944);
      }
      else {
        drawText("未装备武器", this.centerX + 5, 50, 20, this.colorDim);
      }
    }
    else {
      if (this.engine.newItem >= 0) {
        otherLines[0] = "新获得装备：";
        otherLines[1] = GameData.itemNames[this.engine.newItem];
        drawTripleIcon(this.engine.newItem, this.centerX + 5, 100, 73);

        otherValue = this.engine.newItemValue;
        otherLines[3] = new StringBuffer().append("攻+").append(this.engine.newItemValue).toString();

        if (this.engine.newItemSkill > 0) {
          otherLines[4] = GameData.itemNames[this.engine.newItemSkill];
          drawFrameSprite(21, GameData.itemIcons[this.engine.newItemSkill], this.centerX + 5, 175, 20);
        }

      }

      drawLines(otherLines, this.centerX, 50, 25, 20, 261944);
    }

    if (this.engine.weaponItems[cursorIndex] >= 0) {
      drawDiffArrow(20 + font.stringWidth(selectedLines[3]), 125, selectedValue, otherValue);
    }
  }

  private void drawArmorInfo(int equippedIndex, int cursorIndex, int mode)
  {
    String[] selectedLines = { "选中装备：", "铠甲", "", "防+1000", "命+", "无技能" };

    String[] otherLines = { "选中装备：", "铠甲", "", "攻+1000", "", "无技能" };

    int selectedValue = 0;
    int otherValue = 0;
    int selectedValue2 = 0;
    int otherValue2 = 0;

    if (this.engine.armorItems[cursorIndex] >= 0) {
      selectedLines[1] = GameData.itemNames[this.engine.armorItems[cursorIndex]];
      drawTripleIcon(this.engine.armorItems[cursorIndex], 25, 100, 71);

      selectedValue = this.engine.armorDefense[cursorIndex];
      selectedValue2 = this.engine.armorLife[cursorIndex];
      selectedLines[3] = new StringBuffer().append("防+").append(selectedValue).toString();
      selectedLines[4] = new StringBuffer().append("命+").append(selectedValue2).toString();

      //装备技能
      if (this.engine.armorSkill[cursorIndex] > 0) {
        selectedLines[5] = GameData.itemNames[this.engine.armorSkill[cursorIndex]];
        drawFrameSprite(21, GameData.itemIcons[this.engine.armorSkill[cursorIndex]], 25, 200, 20);
      }

      drawLines(selectedLines, 20, 50, 25, 20, this.colorText);
    }
    else {
      drawText("未选中铠甲", 20, 50, 20, this.colorDim);
    }

    if (mode == 0) {
      if (this.engine.armorItems[equippedIndex] >= 0) {
        otherLines[0] = "当前铠甲：";
        otherLines[1] = GameData.itemNames[this.engine.armorItems[equippedIndex]];
        drawTripleIcon(this.engine.armorItems[equippedIndex], this.centerX + 5, 100, 71);

        otherValue = this.engine.armorDefense[equippedIndex];
        otherValue2 = this.engine.armorLife[equippedIndex];
        otherLines[3] = new StringBuffer().append("防+").append(otherValue).toString();
        otherLines[4] = new StringBuffer().append("命+").append(otherValue2).toString();

        if (this.engine.armorSkill[equippedIndex] > 0) {
          otherLines[5] = GameData.itemNames[this.engine.armorSkill[equippedIndex]];

          drawFrameSprite(21, GameData.itemIcons[this.engine.armorSkill[equippedIndex]], this.centerX + 5, 200, 20);
        }

        drawLines(otherLines, this.centerX, 50, 25, 20, 261944);
      }
      else {
        drawText("未装备铠甲", this.centerX + 5, 50, 20, this.colorDim);
      }
    }
    else {
      if (this.engine.newItem >= 0) {
        otherLines[0] = "新获得铠甲：";
        otherLines[1] = GameData.itemNames[this.engine.newItem];
        drawTripleIcon(this.engine.newItem, this.centerX + 5, 100, 71);

        otherValue = this.engine.newItemValue;
        otherValue2 = this.engine.newItemValue2;
        otherLines[3] = new StringBuffer().append("防+").append(otherValue).toString();
        otherLines[4] = new StringBuffer().append("命+").append(otherValue2).toString();

        if (this.engine.newItemSkill > 0) {
          otherLines[5] = GameData.itemNames[this.engine.newItemSkill];
          drawFrameSprite(21, GameData.itemIcons[this.engine.newItemSkill], this.centerX + 5, 200, 20);
        }

      }

      drawLines(otherLines, this.centerX, 50, 25, 20, 261944);
    }

    if (this.engine.armorItems[cursorIndex] >= 0) {
      drawDiffArrow(20 + font.stringWidth(selectedLines[3]), 125, selectedValue, otherValue);

      drawDiffArrow(20 + font.stringWidth(selectedLines[4]), 150, selectedValue2, otherValue2);
    }
  }

  /**
   * Like the armor panel but with defense and stamina. A negative equippedIndex itself means no
   * horse. A horse marked away (horseAway > 0) shows a notice instead of its stats, and the arrows
   * are not drawn.
   */
  private void drawHorseInfo(int equippedIndex, int cursorIndex, int mode)
  {
    String[] selectedLines = { "选中马匹：", "马匹", "", "防+1000", "命+", "无技能" };

    String[] otherLines = { "选中马匹：", "马匹", "", "攻+1000", "", "无技能" };

    int selectedValue = 0;
    int otherValue = 0;
    int selectedValue2 = 0;
    int otherValue2 = 0;

    if (this.engine.horseItems[cursorIndex] >= 0) {
      selectedLines[1] = GameData.itemNames[this.engine.horseItems[cursorIndex]];
      drawTripleIcon(this.engine.horseItems[cursorIndex], 25, 100, 71);

      if (this.engine.horseAway[cursorIndex] > 0) {
        drawText(selectedLines[0], 20, 50, 20, this.colorText);
        drawText(selectedLines[1], 20, 75, 20, this.colorText);
        
        drawText("马匹已跑回", 20, 125, 20, this.colorHighlight);
        drawText("中军帐，请", 20, 150, 20, this.colorHighlight);
        drawText("左右选择其", 20, 175, 20, this.colorHighlight);
        drawText("它马匹", 20, 200, 20, this.colorHighlight);
      }
      else {
        selectedValue = this.engine.horseDefense[cursorIndex];
        selectedValue2 = this.engine.horseStamina[cursorIndex];
        selectedLines[3] = new StringBuffer().append("防+").append(selectedValue).toString();
        selectedLines[4] = new StringBuffer().append("体+").append(selectedValue2).toString();

        if (this.engine.horseSkill[cursorIndex] > 0) {
          selectedLines[5] = GameData.itemNames[this.engine.horseSkill[cursorIndex]];
          drawFrameSprite(21, GameData.itemIcons[this.engine.horseSkill[cursorIndex]], 25, 200, 20);
        }

        drawLines(selectedLines, 20, 50, 25, 20, this.colorText);
      }
    }
    else {
      drawText("未选中马匹", 20, 50, 20, this.colorDim);
    }

    if (mode == 0) {
      if (equippedIndex >= 0) {
        otherLines[0] = "当前马匹：";
        otherLines[1] = GameData.itemNames[this.engine.horseItems[equippedIndex]];
        drawTripleIcon(this.engine.horseItems[equippedIndex], this.centerX + 5, 100, 71);

        otherValue = this.engine.horseDefense[equippedIndex];
        otherValue2 = this.engine.horseStamina[equippedIndex];
        otherLines[3] = new StringBuffer().append("防+").append(otherValue).toString();
        otherLines[4] = new StringBuffer().append("体+").append(otherValue2).toString();

        if (this.engine.horseSkill[equippedIndex] > 0) {
          otherLines[5] = GameData.itemNames[this.engine.horseSkill[equippedIndex]];
          drawFrameSprite(21, GameData.itemIcons[this.engine.horseSkill[equippedIndex]], this.centerX + 5, 200, 20);
        }

        drawLines(otherLines, this.centerX, 50, 25, 20, 261944);
      }
      else {
        drawText("未装备马匹", this.centerX + 5, 50, 20, this.colorDim);
      }
    }
    else {
      if (this.engine.newItem >= 0) {
        otherLines[0] = "新获得马匹：";
        otherLines[1] = GameData.itemNames[this.engine.newItem];
        drawTripleIcon(this.engine.newItem, this.centerX + 5, 100, 71);

        otherValue = this.engine.newItemValue;
        otherValue2 = this.engine.newItemValue2;
        otherLines[3] = new StringBuffer().append("防+").append(otherValue).toString();
        otherLines[4] = new StringBuffer().append("体+").append(otherValue2).toString();

        if (this.engine.newItemSkill > 0) {
          otherLines[5] = GameData.itemNames[this.engine.newItemSkill];
          drawFrameSprite(21, GameData.itemIcons[this.engine.newItemSkill], this.centerX + 5, 200, 20);
        }
      }

      drawLines(otherLines, this.centerX, 50, 25, 20, 261944);
    }

    if (this.engine.horseItems[cursorIndex] >= 0) {
      if (this.engine.horseAway[cursorIndex] > 0) return;
      drawDiffArrow(20 + font.stringWidth(selectedLines[3]), 125, selectedValue, otherValue);

      drawDiffArrow(20 + font.stringWidth(selectedLines[4]), 150, selectedValue2, otherValue2);
    }
  }

  /**
   * helpKeyIndex 0 shows the combo list in a large box; values 1 to 4 show one entry of keyHints
   * in a smaller box.
   */
  public void drawHelpKeys()
  {
    drawBattleField();
    
    String[] keyHints = { 
      "3键特殊攻击", 
      "9键：释放必杀攻击", 
      "9键：释放超必杀攻击", 
      "1键：按住查看小地图", 
      "7键：上马或下马" };

    if (this.engine.helpKeyIndex == 0) {
      drawFrameBox(0, 60, this.screenWidth, 150);

      String[] comboHints = { "3键：特殊攻击1", "特殊攻击1会消耗怒气", "5+3键：特殊攻击2", "5+5+3键：特殊攻击3", "5+5+5+3键：特殊攻击4", "按0键确认" };

      drawLines(comboHints, this.centerX, 82, 20, 17, this.colorText);

      return;
    }

    drawFrameBox(0, 75, this.screenWidth, 66);

    drawText(keyHints[this.engine.helpKeyIndex], this.centerX, 82, 17, this.colorText);

    drawText("按0键确认", this.centerX, 112, 17, this.colorSkip);
  }

  /**
   * Label, then the old value, an arrow frame, and the new value, each chained from
   * drawNumberAligned's returned end x. The old value keeps the color drawText set; the new one
   * uses its own color.
   */
  private void drawStatChange(String label, int x, int y, int before, int after)
  {
    drawText(label, x, y, 20, this.colorText);

    int labelEnd = x + font.stringWidth(label);
    y += 5;
    int numberX = labelEnd + 10;

    numberX = drawNumberAligned(before, numberX, y, 0) + 10;

    drawFrameSprite(21, 60, numberX, y, 20);

    numberX += 10;

    this.graphics.setColor(16710402);

    drawNumberAligned(after, numberX, y, 0);
  }

  /**
   * Message types 7, 13, 14, 15, 31, 16, 33 and 34 draw their own fixed content and return. Any
   * other type shows GameData.messages[type] in a banner only on ticks 3 to length - 4. On ticks 2
   * and length - 3 nothing is drawn, and outside that range a 2 px white line is drawn at y 69.
   */
  public void drawMessage()
  {
    if (this.engine.messageType == 7) {
      drawSprite(33, 0, 0, 0);

      return;
    }

    if (this.engine.messageType == 13) {
      drawFrameBox(15, 80, this.screenWidth - 30, 170);

      drawText("人物升级了！", this.centerX, 90, 17, this.colorHighlight);

      // levelStats rows are levelStride wide, with attack, defense and life in columns 0 to 2. Row
      // level - 1 is compared with row level, and the level is shown 1-based as level, then level
      // + 1.
      int prevLevel = this.engine.level - 1;
      int nextLevel = prevLevel + 1;

      drawStatChange("等级：", 20, 115, prevLevel + 1, nextLevel + 1);

      drawStatChange("攻击：", 20, 140, GameData.levelStats[(prevLevel * GameData.levelStride)], GameData.levelStats[(nextLevel * GameData.levelStride)]);

      drawStatChange("防御：", 20, 165, GameData.levelStats[(prevLevel * GameData.levelStride + 1)], GameData.levelStats[(nextLevel * GameData.levelStride + 1)]);

      drawStatChange("生命：", 20, 190, GameData.levelStats[(prevLevel * GameData.levelStride + 2)], GameData.levelStats[(nextLevel * GameData.levelStride + 2)]);

      drawText("按5键继续", this.centerX, 220, 17, this.colorSkip);

      return;
    }
    if (this.engine.messageType == 14) {
      drawFrameBox(15, 50, this.screenWidth - 30, 100);

      drawText("获得马匹！", 20, 55, 20, this.colorText);

      drawText("7键切换上下马！", 20, 75, 20, this.colorText);

      drawText("右软键可以更换马匹！", 20, 95, 20, this.colorText);

      drawText("马耐力降为0则会逃跑！", 20, 115, 20, this.colorText);

      return;
    }
    if (this.engine.messageType == 15) {
      drawFrameBox(15, 50, this.screenWidth - 30, 100);

      drawText("", 20, 55, 20, this.colorText);

      drawText("附带刺击强化和舞击", 20, 75, 20, this.colorText);

      drawText("强化技能的武器会有", 20, 95, 20, this.colorText);

      drawText("更加强力的招式哦！", 20, 115, 20, this.colorText);

      return;
    }
    if (this.engine.messageType == 31) {
      drawFrameBox(15, 50, this.screenWidth - 30, 100);

      drawText("您的能力不够，请装备", this.centerX, 55, 17, this.colorText);

      drawText("最强套装后再来挑战！", this.centerX, 75, 17, this.colorText);

      return;
    }
    if (this.engine.messageType == 16) {
      drawFrameBox(15, 50, this.screenWidth - 30, 100);

      drawText("获得铠甲！", 20, 55, 20, this.colorText);

      drawText("武器、铠甲、马匹各", 20, 75, 20, this.colorText);

      drawText("有10个空间存放，", 20, 95, 20, this.colorText);

      drawText("当空间满后可以替换！", 20, 115, 20, this.colorText);

      return;
    }
    if (this.engine.messageType == 33) {
      drawFrameBox(15, 100, this.screenWidth - 30, 100);

      drawWrapped(this.graphics, "前军被董卓军包围甚急，我当突破重围，速速赶去！", 20, 110, this.screenWidth - 40, 200, this.colorHighlight);

      drawText("按5键继续", this.centerX, 175, 17, this.colorSkip);

      return;
    }
    if (this.engine.messageType == 34) {
      drawFrameBox(15, 100, this.screenWidth - 30, 100);

      drawWrapped(this.graphics, "9键：释放必杀攻击", 20, 110, this.screenWidth - 40, 200, this.colorText);

      drawText("按5键继续", this.centerX, 175, 17, this.colorSkip);

      return;
    }

    if ((this.engine.messageTick >= 2) && (this.engine.messageTick <= this.engine.messageLength - 3)) {
      if ((this.engine.messageTick != 2) && (this.engine.messageTick != this.engine.messageLength - 3)) {
        drawFrameBox(0, 65, this.screenWidth, 40);

        drawText(GameData.messages[this.engine.messageType], this.centerX, 74, 17, this.colorText);

        if ((this.engine.messageType == 10) && (this.engine.messageFlag != 1)) {
          drawMinimap(this.engine.areaStates, this.engine.markers, this.engine.mapIndex, this.engine.tick, this.engine.areaIndex);
        }
      }
    }
    else {
      fillRect(0, 69, this.screenWidth, 2, 16777215);
    }
  }

  /**
   * Line k is lines[indices[k]]; every index must be inside lines.
   */
  public void drawLinesByIndex(String[] lines, int targetX, int targetY, int lineHeight, int anchor, int color, byte[] indices)
  {
    this.graphics.setColor(color);
    for (int k = 0; k < indices.length; k++) {
      this.graphics.drawString(lines[indices[k]], targetX, targetY + k * lineHeight, anchor);
    }
  }

  /**
   * Draws lines firstIndex up to, but not including, lastIndex, starting at targetY with one row
   * per line.
   */
  public void drawLinesRange(String[] lines, int targetX, int targetY, int lineHeight, int anchor, int color, int firstIndex, int lastIndex)
  {
    this.graphics.setColor(color);

    int row = 0;
    for (int k = firstIndex; k < lastIndex; k++) {
      this.graphics.drawString(lines[k], targetX, targetY + row * lineHeight, anchor);

      row++;
    }
  }

  /**
   * Four nested fills form the border. The corner frames 14, 13, 12 and 11 of group 33 are
   * anchored top-left (20), bottom-left (36), top-right (24) and bottom-right (40) at the box
   * corners.
   */
  public void drawFrameBox(int x, int y, int w, int h)
  {
    fillRect(x, y, w, h, 1835008);

    fillRect(x + 1, y + 1, w - 2, h - 2, 11695618);

    fillRect(x + 2, y + 2, w - 4, h - 4, 1835008);

    fillRect(x + 3, y + 3, w - 6, h - 6, 2169088);

    drawFrameSprite(33, 14, x, y, 20);
    drawFrameSprite(33, 13, x, y + h, 36);
    drawFrameSprite(33, 12, x + w, y, 24);
    drawFrameSprite(33, 11, x + w, y + h, 40);
  }

  /**
   * Digits come from group 34, frame base + digit. For right anchors (24, 40) digits are drawn
   * from the last one backward, so the number still ends at offsetX. Other anchors draw
   * nothing.
   */
  private void drawNumber(int frameBase, int i, int offsetX, int offsetY, int anchor)
  {
    String s = Integer.toString(i);
    int l = s.length();
    int x = offsetX;

    // The left anchors 20 and 36 draw digits in order and move x forward after each one. A digit's
    // frame is frameBase plus its value; for example, base 10 and '7' give frame 17.
    if ((anchor == 20) || (anchor == 36)) {
      for (int k = 0; k < l; k++) {
        int frame = frameBase + s.charAt(k) - 48;

        drawFrameSprite(34, frame, x, offsetY, anchor);

        x = advanceDigit(34, frame, x, anchor);
      }

    }

    if ((anchor == 24) || (anchor == 40)) {
      for (int k = l - 1; k >= 0; k--) {
        int frame = frameBase + s.charAt(k) - 48;

        drawFrameSprite(34, frame, x, offsetY, anchor);

        x = advanceDigit(34, frame, x, anchor);
      }
    }
  }

  /**
   * Top anchors 20 and 24 step by region entry 2 (the width in the {x, y, w, h} layout); bottom
   * anchors 36 and 40 step by entry 3. Other anchors leave x unchanged.
   */
  public int advanceDigit(int group, int frame, int x, int anchor)
  {
    switch (anchor) {
    case 20:
      x += this.frameRegions[group][frame][2];
      break;
    case 24:
      x -= this.frameRegions[group][frame][2];
      break;
    case 36:
      x += this.frameRegions[group][frame][3];
      break;
    case 40:
      x -= this.frameRegions[group][frame][3];
    }

    return x;
  }

  /**
   * rows holds rowSize ints per entry: life, value, x, y. With length 60 and size 4 there are 15
   * entries. A life of threshold - 2 or more uses digit set 10, other non-negative lives use set
   * 0, and negative entries are skipped.
   */
  public void drawDamageNumbers(int[] rows, int threshold, int length, int rowSize)
  {
    for (int k = 0; k < length; k += rowSize) {
      if (rows[k] >= threshold - 2)
        drawNumber(10, rows[(k + 1)], rows[(k + 2)], rows[(k + 3)], 36);
      else if (rows[k] >= 0) {
        drawNumber(0, rows[(k + 1)], rows[(k + 2)], rows[(k + 3)], 36);
      }
    }
  }

  /**
   * Evaluates a & (b - 1), because minus binds tighter than &. For a power of two b and a
   * non-negative a this equals a % b; for example, bitAnd(tick, 2) is tick & 1. With other values,
   * such as 18 in drawWrapped, it is just a mask of b - 1.
   */
  public int bitAnd(int a, int b)
  {
    return a & b - 1;
  }

  //生成小地图背景图
  public void makeMinimap(int index)
  {
    // Copies /data/pic/39<index>.png into a mutable image (index 2 reads 392.png). When a task is
    // active, it stamps icons per area from layout 22 + mapIndex: the area marker, icons 2 to 4
    // for those states, a pair of icons for state 5 and above, then every marker pair. Any
    // exception is ignored, which can leave the image partly drawn.
    try
    {
      Image srcImg = Image.createImage(new StringBuffer().append("/data/pic/39").append(index).append(".png").toString());

      this.minimapImage = Image.createImage(srcImg.getWidth(), srcImg.getHeight());

      Graphics og = this.minimapImage.getGraphics();

      og.drawImage(srcImg, 0, 0, 20);

      if (this.engine.taskId >= 0) {
        int layoutIndex = this.engine.mapIndex + 22;

        int start = GameData.layoutStarts[layoutIndex];int end = GameData.layoutStarts[(layoutIndex + 1)];

        int tIdx = 0;
        byte[] areaStates = this.engine.areaStates;

        for (int j = start; j < end; j += 5) {
          if (this.engine.areaMarker(tIdx) >= 0) {
            // Layout y values are screen coordinates, and the image is drawn at screenHeight - 60,
            // so subtracting 260 turns them into image coordinates on a 320 px screen.
            drawIcon(og, 1, GameData.layouts[(j + 2)], GameData.layouts[(j + 3)] - 260);
          }

          if (areaStates[tIdx] < 5) {
            if (areaStates[tIdx] > 1) {
              drawIcon(og, areaStates[tIdx], GameData.layouts[(j + 2)], GameData.layouts[(j + 3)] - 260);
            }

          }
          else
          {
            drawIcon(og, 3, GameData.layouts[(j + 2)], GameData.layouts[(j + 3)] - 260);

            drawIcon(og, 2, GameData.layouts[(j + 2)], GameData.layouts[(j + 3)] - 3 - 260);
          }

          tIdx++;
        }

        if (this.engine.markers != null) {
          for (int k = 0; k < this.engine.markers.length; k += 2) {
            og.drawImage(this.picImages[39][7], this.engine.markers[k], this.engine.markers[(k + 1)] - 260, 3);
          }
        }

      }

    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Text up to 230 px wide is centered at the bottom. Wider text scrolls left 3 px per tick inside
   * a clipped strip: x = 230 - (tick*3 % (width + 230)), so a 300 px string starts over every 530
   * px. The clip is restored afterwards.
   */
  private void drawBottomText(String str)
  {
    int strWidth = font.stringWidth(str);
    if (strWidth <= 230) {
      drawText(str, this.centerX, this.screenHeight - 2, 33, this.colorText);

    }
    else {
      this.graphics.setClip(6, 299, this.screenWidth - 12, 25);

      drawText(str, 230 - this.engine.tick * 3 % (strWidth + 230), 299, 20, this.colorText);
    }

    this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
  }

  /**
   * Progress is (tick + 1) out of the current load list's length; for example, tick 9 of a
   * 20-entry list shows 50%.
   */
  public void drawLoadingBar() {
    clearScreen();
    drawText(new StringBuffer().append("数据加载中").append((this.engine.tick + 1) * 100 / this.engine.loadLists[this.engine.loadListIndex].length).append("%").toString(), this.centerX, this.screenHeight - 24, 33, this.colorText);

    fillRect(30, this.screenHeight - 20, barWidth(this.engine.tick + 1, this.engine.loadLists[this.engine.loadListIndex].length, this.screenWidth - 60), 5, 16062224);
  }

  /**
   * Draws region frame of the sheet in slot 0 of group pic with the given MIDP transform and
   * anchor; frameRegions[pic] must be set.
   */
  protected void drawRegionA(int pic, int frame, int x, int y, int anchor, int transform)
  {
    this.graphics.drawRegion(this.picImages[pic][0], this.frameRegions[pic][frame][0], this.frameRegions[pic][frame][1], this.frameRegions[pic][frame][2], this.frameRegions[pic][frame][3], transform, x, y, anchor);
  }

  /**
   * Draws the whole per-frame image picImages[pic][frame] with a transform, for groups loaded as
   * one Image per frame.
   */
  protected void drawRegionImage(int pic, int frame, int x, int y, int anchor, int transform)
  {
    this.graphics.drawRegion(this.picImages[pic][frame], 0, 0, this.picImages[pic][frame].getWidth(), this.picImages[pic][frame].getHeight(), transform, x, y, anchor);
  }

  /**
   * The region path with transform 0. It needs frameRegions[id], which loadPics sets for
   * single-sheet groups and loadRegions sets for cut groups.
   */
  public void drawFrameSprite(int id, int frame, int x, int y, int anchor)
  {
    this.graphics.drawRegion(this.picImages[id][0], this.frameRegions[id][frame][0], this.frameRegions[id][frame][1], this.frameRegions[id][frame][2], this.frameRegions[id][frame][3], 0, x, y, anchor);
  }

  /**
   * rewardStep indexes hints, so it must be 0 to 4. Step 2 shows the new item with lines by
   * rewardType: 0 weapon (attack and skill), 1 armor (defense and life), 2 horse (defense and
   * stamina). Step 3 shows the chest count.
   */
  public void drawTreasureReward()
  {
    String[] hints = { "5键继续", "5键继续", "5键继续", "5键打开宝箱", "5键获取奖励" };

    drawSprite(0, 0, 0, 0);

    int frame = 71;
    switch (this.engine.rewardStep) {
    case 2:
      String[] rStr = { GameData.itemNames[this.engine.newItem], "", "无技能", "无技能" };

      drawText("宝箱开出装备：", 40, 100, 36, this.colorText);

      switch (this.engine.rewardType) {
      case 0:
        rStr[3] = "";
        frame = 73;
        rStr[1] = new StringBuffer().append("攻击+").append(this.engine.newItemValue).toString();

        if (this.engine.newItemSkill > 0) {
          rStr[2] = GameData.itemNames[this.engine.newItemSkill];

          drawFrameSprite(21, GameData.itemIcons[this.engine.newItemSkill], 70, 165, 20);
        }

        break;
      case 1:
        rStr[1] = new StringBuffer().append("防御+").append(this.engine.newItemValue).toString();

        rStr[2] = new StringBuffer().append("生命+").append(this.engine.newItemValue2).toString();

        if (this.engine.newItemSkill > 0) {
          rStr[3] = GameData.itemNames[this.engine.newItemSkill];

          drawFrameSprite(21, GameData.itemIcons[this.engine.newItemSkill], 70, 190, 20);
        }

        break;
      case 2:
        rStr[1] = new StringBuffer().append("防御+").append(this.engine.newItemValue).toString();

        rStr[2] = new StringBuffer().append("体力+").append(this.engine.newItemValue2).toString();

        if (this.engine.newItemSkill > 0) {
          rStr[3] = GameData.itemNames[this.engine.newItemSkill];

          drawFrameSprite(21, GameData.itemIcons[this.engine.newItemSkill], 70, 190, 20);
        }

      }

      drawTripleIcon(this.engine.newItem, 64, 110, frame);

      drawLines(rStr, 100, 115, 25, 20, 261944);

      break;
    case 3:
      drawSprite(0, 0, 0, 0);
      drawText("获得宝箱：", 64, 115, 20, this.colorText);
      drawFrameSprite(21, 54, 75, 150, 17);
      drawFrameSprite(21, 62, 99, 160, 17);
      drawNumberAligned(this.engine.chestCount, 113, 160, 0);
      break;
    default:
      break;
    }

    drawBottomText(hints[this.engine.rewardStep]);
    drawButtons("ok", "");
  }

  public void onNothing() {
  }

  /**
   * smsItem picks an offer text, and smsCounts[smsItem] must be 0 to 9 to index cnNums. State 2
   * shows a failure notice. Otherwise, if nothing has been sent yet, the offer text is shown;
   * state 1 shows a sending notice; any other case shows how many have been sent and how many are
   * still needed. Item 4 also shows three equipment icons.
   */
  public void drawSmsOrder()
  {
    drawSprite(0, 0, 0, 0);

    String[] offers = { "将军果然勇猛过人！凭借将军的实力，能否最终替父雪恨？只需4元即可全部开启八大战役，马超的命运全由你来掌控！", "胜败乃兵家常事，将军可立即满血满必杀复活，并额外获得５个宝箱！还会直接提升5级！且当前阶段可以无限使用必杀！这一切只需2元，", "将军行囊已满，只需２元即可一次性扩充到十个行囊！", "只需2元即可一次性开启升级上限到最高99级，", " 全套最强装备一次购齐！| 只需4元，最强的武器、铠甲、战马一次性全都归你！|还超值赠送追袭模式和单挑模式供玩家挑战！", "" };

    this.graphics.setColor(this.colorText);
    String[] cnNums = { "０", "１", "２", "３", "４", "５", "６", "７", "８", "９" };

    if (this.engine.smsState == 2) {
      drawSprite(0, 0, 0, 0);
      this.graphics.setColor(this.colorText);
      this.graphics.drawString("短信发送失败", this.centerX, 90, 33);

      drawButtons("", "cancel");
    }
    else if (this.engine.smsSent[this.engine.smsItem] == 0) {
      drawWrapped(this.graphics, new StringBuffer().append(offers[this.engine.smsItem]).append("|需发").append(cnNums[GameData.smsCounts[this.engine.smsItem]]).append("条短信，不含通信费。客服电话：010-00000000。").append("感谢您支持，祝您游戏愉快").toString(), 10, 50, this.screenWidth - 10, 55, this.colorText);

      if ((this.engine.smsItem == 2) && (this.engine.tick / 2 % 3 != 0)) {
        this.graphics.setColor(this.colorHighlight);

        this.graphics.drawString("如果不扩充行囊，", 20, 220, 20);

        this.graphics.drawString("将丢失获得装备！", 20, 250, 20);

        this.graphics.setColor(this.colorText);
      }

      drawButtons("ok", "cancel");
    }
    else if (this.engine.smsState == 1) {
      drawSprite(0, 0, 0, 0);
      this.graphics.setColor(this.colorText);
      this.graphics.drawString("短信发送中", this.centerX, 90, 33);
    }
    else {
      this.graphics.drawString(new StringBuffer().append("已发送").append(this.engine.smsSent[this.engine.smsItem]).append("条短信").toString(), 20, 90, 20);

      this.graphics.drawString(new StringBuffer().append("还需发送").append(GameData.smsCounts[this.engine.smsItem] - this.engine.smsSent[this.engine.smsItem]).append("条短信").toString(), 20, 115, 20);

      drawButtons("ok", "cancel");
    }

    if (this.engine.smsItem == 4) {
      drawTripleIcon(8, this.centerX - 50 - 12, 248, 73);

      drawTripleIcon(17, this.centerX - 12, 248, 71);

      drawTripleIcon(26, this.centerX + 50 - 12, 248, 71);
    }
  }

  /**
   * smsState 1, 2 and 3 select a fixed message; other states draw an empty string. No buttons are
   * drawn while state 1 is in progress.
   */
  public void drawSmsResult() {
    drawSprite(0, 0, 0, 0);

    this.graphics.setColor(this.colorText);

    String str = "";
    if (this.engine.smsState == 1) {
      str = "短信发送中！";
    }
    if (this.engine.smsState == 2) {
      str = "短信发送失败！";
    }
    if (this.engine.smsState == 3) {
      str = "crack.example破解";
    }

    this.graphics.drawString(str, this.centerX, 90, 33);

    if (this.engine.smsState != 1)
      drawButtons("", "cancel");
  }
}
