/*
 * Runs a whole J2ME game as a state machine: the int state picks which branch of press(), update()
 * and render() runs, and go() switches it and restarts the per-state tick. Keys from the host
 * thread go into a small queue under the engine's lock, and update() drains that queue at the
 * start of each frame, so game data changes only inside the synchronized frame step or inside the
 * locked part of the SMS thread. In battle, enterArea() empties the area, buildScene() refills it
 * over three ticks, and play() then runs timers, hero input, enemy AI, pickups and area changes
 * before layers() builds the sorted sprite arrays for drawing. Progress and records are written to
 * two RecordStores as DataOutputStream byte sequences, and the save and load code must keep the
 * same field order. Each paid offer passes through sms(), the sending thread in run(), and
 * smsDone(), which grants the purchase or takes the path that works without it.
 */
package engine.base.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * All game logic. The canvas calls update() and render() once a frame from its loop thread. Keys
 * come from the host's thread and are queued, so update() handles them between frames.
 */
public class Engine
  implements Runnable
{
  //按键索引
  private static final int keyUp = 0;
  /**
   * Codes index keyHeld and are passed in by the canvas; the names below are the only codes this
   * class tests.
   */
  private static final int keyDown = 1;
  private static final int keyLeft = 2;
  private static final int keyRight = 3;
  private static final int keyFire = 4;
  private static final int keyOk = 5;
  private static final int keyBack = 6;
  private static final int keyMap = 10;
  private static final int keySpecial = 11;
  private static final int keyMount = 12;
  private static final int keyKill = 13;
  private static final int keySkip = 14;

  //动作
  private static final int actStand = 0;
  private static final int actWalk = 1;
  private static final int actAttack = 2;
  private static final int actHurt = 3;
  private static final int actDead = 4;
  /**
   * act() adds 6 to stand, walk and attack while the fighter rides (mountState 2), so mounted
   * poses use indices 6 to 8; hurt, dead and special are never shifted.
   */
  private static final int actSpecial = 5;

  //战场：区域宽度与可走的纵向范围
  private static final int areaWidth = 480;
  /**
   * heroControl clamps the hero's posY into groundTop..groundBottom; soldiers spawn with
   * random(groundTop, groundBottom), which can give 150 but never 240.
   */
  private static final int groundTop = 150;
  private static final int groundBottom = 240;

  //片头字幕打完后再停一会
  private static final int storyEnd = 80;

  /**
   * Opened by run() through Connector once for each message of an offer.
   */
  private static final String smsAddress = "sms://10660000";

  /**
   * One generator shared by random() for all game rolls: damage, drops, cooldowns and items.
   */
  private static Random rand = new Random();

  Screen screen;

  public int width;
  public int height;
  /**
   * Half the screen size; play() uses centerX to keep the hero centred until the camera reaches an
   * area edge.
   */
  public int centerX;
  public int centerY;
  //palnum of the descriptor, or null
  public String palNum;

  /**
   * Picture ids that state 1 loads one per tick; update() reads its length in state 1, so it has
   * to be assigned before the splash ends.
   */
  public int[] loadOrder;
  //picture ids, -1 records, -2 music
  public int[] loadSteps = { 28, -1, -2 };
  /**
   * One list per map, chosen by mapIndex % 4; loadScene() loads the pictures of the chosen list
   * and clears the other tileset pictures, 28 to 31.
   */
  public int[][] loadLists = { { 28 }, { 29 }, { 30 }, { 31 } };
  public int loadListIndex;

  /**
   * Screen selector shared by press(), update() and render(); render() names each value, e.g. 4
   * main menu, 9 pause, 14 battlefield, 28 duel.
   */
  public int state;
  /**
   * The state the pause menu resumes; playKey sets it to 14, and settings or the suit offer
   * restore it from pauseReturn when they close.
   */
  public int pausedState;
  /**
   * go() sets it to 0, so it counts frames within the current state: the title waits 24 for Fire,
   * exit closes after 40, and loadScene uses it as a list index.
   */
  public int tick;
  public int subTick;
  public int animTick;
  public int introPhase;
  public int transition;
  public int transitionTick = -1;
  /**
   * Added to world x to get screen x; play() clamps it so the view never leaves the area, and the
   * intro wraps it at ±943.
   */
  public int cameraX;
  public int cameraY;

  /**
   * The menu animates: a key sets menuTarget and a menuScroll of ±1, update() grows it by one a
   * tick and commits menuIndex once its size passes 5, so each move takes six ticks and ignores
   * keys meanwhile.
   */
  public int menuIndex;
  public int menuTarget;
  public int menuScroll;
  public int menuSelected;
  public boolean spritesHidden;
  public Sprite[] overlaySprites;

  public int storyStep;
  public int storyChars;
  public int confirmChoice;
  public int volume = 5;
  public int sound;
  public int helpPage;
  /**
   * Ten help lines a page, rounded up: 23 lines give (23 + 9) / 10 = 3 pages.
   */
  public int helpPageCount = (GameData.helpLines.length + 9) / 10;
  public int rankingPage;
  public int pauseSelection;
  /**
   * 4 when settings open from the main menu, 9 from the pause menu.
   */
  private int settingsReturn;
  //the screen the pause menu returns to, kept apart while settings or the offer is open
  private int pauseReturn;

  public int campaign;
  public int stage;
  /**
   * Stage ids of the selected campaign; stage indexes into this array and stageId holds the chosen
   * entry.
   */
  public byte[] stages = GameData.campaignStages[0];
  public byte campaignTop;
  /**
   * Visible campaign rows; campaignTop is clamped so the selected row stays inside this window.
   */
  public int campaignRows = 5;
  public int campaignView;
  //reached stage of each campaign, -1 locked
  public byte[] campaignStatus = new byte[8];
  /**
   * 1 in hard mode: power() adds 8 to enemy strength and checkStageEnd asks for every area to be
   * cleared.
   */
  public int killAllMode;

  /**
   * Best values across games: 0 fastest stage in seconds (0 for none), 1 longest combo, 2 soldiers
   * and 3 generals in one stage, 4 most duel wins.
   */
  public int[] records = new int[5];
  /**
   * Best rank 0..3 reached in each of the eight campaigns.
   */
  public byte[] ranks = new byte[8];
  /**
   * Current stage: 0 seconds, 1 longest combo, 2 soldiers killed, 3 generals killed, 4 hp lost as
   * a percent of max hp.
   */
  public int[] stageStats = new int[5];
  public int rank;

  public General hero;
  public int level;
  /**
   * exp is the running total, levelExp the total at which this level began and expNeeded its span,
   * so level progress is exp - levelExp; at level 2, levelExp is 100 + 150 = 250 and expNeeded
   * 200.
   */
  public int exp;
  public int levelExp;
  public int expNeeded;
  public int attack;
  public int defense;
  public int life;
  public int critical;
  /**
   * Both run 0..1000: charged hits add 25 rage until it is full, then 10 super rage; ultimate()
   * spends 1000 of either.
   */
  public short rage;
  public short superRage;
  /**
   * Riding drains one a tick, or every other tick with horse skill 31; it refills in camp and when
   * a horse is equipped.
   */
  public short stamina;
  public short maxStamina;

  /**
   * Three bags of ten slots kept in parallel arrays; -1 marks an empty slot and ids are category *
   * 9 + tier, so weapons 0..8, armour 9..17, horses 18..26. Only the first room() slots are used.
   */
  public byte[] weaponItems = new byte[10];
  public short[] weaponAttack = new short[10];
  public byte[] weaponSkill = new byte[10];
  public byte[] armorItems = new byte[10];
  public short[] armorDefense = new short[10];
  public short[] armorLife = new short[10];
  public byte[] armorSkill = new byte[10];
  public byte[] horseItems = new byte[10];
  public short[] horseDefense = new short[10];
  public short[] horseStamina = new short[10];
  public byte[] horseSkill = new byte[10];
  /**
   * Set when a horse's stamina runs out; it cannot be mounted or equipped until areaShown clears
   * it in camp.
   */
  public byte[] horseAway = new byte[10];
  public byte weaponEquipped;
  public byte armorEquipped;
  /**
   * -1 means no horse; the weapon and armour indices always name a slot, even one that may be
   * empty for armour.
   */
  public byte horseEquipped = -1;

  /**
   * Tab 0 opens the hero sheet, tabs 1 to 3 the weapon, armour and horse bags.
   */
  public int tabCount = 4;
  public int tabIndex;
  /**
   * Reused: in the task menu 0 offers the task, 1 the reward and 2 shows progress; in the equip
   * screen 0 browses and 3 places a new item.
   */
  public byte selection;
  public byte equipCategory;
  /**
   * Cursor and scroll kept per bag category, so each bag reopens where it was left.
   */
  public byte[] equipCursor = new byte[3];
  public byte[] equipScroll = new byte[3];
  public int equipSlots = 5;
  /**
   * -1 while no question is open; otherwise the answer of the replace or discard box, with 0
   * (Left) meaning yes.
   */
  public byte replaceChoice = -1;
  public byte discardChoice = -1;

  /**
   * Item built by makeItem and waiting for a slot; -1 when none.
   */
  public int newItem = -1;
  public int rewardType;
  public int newItemValue;
  public int newItemValue2;
  public int newItemSkill;
  /**
   * 3 shows a closed chest, 2 the item it gave.
   */
  public int rewardStep;
  public int chestCount;
  //state to go on to once the new item is placed
  private int itemReturn;

  public int mapIndex;
  /**
   * 28 + mapIndex % 4, the same picture group loadScene keeps loaded.
   */
  public int tileSet = 28;
  public int areaIndex;
  public boolean campMode;
  public boolean sceneReady;
  /**
   * buildScene counts it from 3 down to 1, one part a tick; sceneShown is 0 after the build and
   * play() runs areaShown once when it reads 1, then moves it to 2.
   */
  public int sceneLoading;
  public int sceneShown;
  public boolean cutscene;
  /**
   * Per-area marks from markAreas: 0 none, 2 task target, 3 general, 4 camp, 5 general and target.
   */
  public byte[] areaStates = new byte[5];
  public short[] markers;
  public int mapVisible;

  public Sprite[] lowerProps;
  public Sprite[] upperProps;
  public Sprite[] backSprites;
  public Sprite[] middleSprites;
  public Sprite[] frontSprites;
  public Sprite[] effectSprites;
  public boolean showEffects;
  public int effectIndex;
  /**
   * -1 while no ultimate effect is showing; timers() clears the effect when it drops below 0.
   */
  public int effectTimer = -1;

  /**
   * NPC rows: role, then x and y; talk() reads the role and play() finds the nearest by x and y.
   */
  public short[][] npcs;
  public byte[] npcFlags = new byte[GameData.npcs.length];
  public int npcSelected = -1;

  //0 the stage's general or the duel's, 1 the pursued one
  public General[] bosses = new General[2];
  /**
   * Which bosses entry has its bar shown, -1 none.
   */
  public int bossIndex = -1;
  public int bounty;
  /**
   * Hits that follow each other within 40 ticks; comboLevel is combo / 10, at most 3.
   */
  public int combo;
  public int comboLevel;
  public int comboTimer;
  public int shakeTimer;
  /**
   * Ticks of pause after the stage general falls before the end dialog starts.
   */
  public int slowDown;
  public int blinkGroup = -1;
  private int blinkTimer;
  public int noticeIndex;
  public int noticeTimer = -1;
  //15 records of life, value, x, y
  public int[] damageNumbers = new int[60];
  /**
   * Ticks each damage number stays shown.
   */
  public byte numberLife = 12;
  /**
   * -1 while no pickup icon shows; otherwise it counts up to 32.
   */
  public byte pickupTimer = -1;
  public byte pickupItem;
  public int pickupExp;

  /**
   * -1 none; types 13 and up are boxes that halt play until Fire closes them, lower types are
   * banners that end after messageLength ticks.
   */
  public int messageType = -1;
  public int messageTick;
  public int messageLength;
  public int messageFlag;
  //box messages waiting for play, as bits of 1 << (type - 13)
  private int pendingMessages;

  public int dialogType = -1;
  public int dialogLine;
  public int dialogMode;
  public int portrait = -1;
  public int helpKeyIndex;
  //first-time key tips already shown, bit per helpKeyIndex
  private int tipsShown;
  //first horse, skilled weapon and armour, bits 1, 2, 3
  private int firstItems;

  public int taskId = -1;
  /**
   * 0 not taken, 1 running, 2 goal met, 3 rewarded; a pursuit borrows 1 while it lasts.
   */
  public int taskState;
  /**
   * Entry 0 counts task kills, entry 13 the pursuit's ticks left.
   */
  public int[] taskCounters = new int[14];
  public int taskCounterIndex = -1;
  public int taskGoal;
  /**
   * Negative for experience, given as its negation, otherwise an item id for makeItem.
   */
  public int taskReward;
  //row 0 the stage's task, row 1 a pursuit: area, unused, seconds (-1 untimed)
  public short[][] taskTargets = new short[2][3];
  /**
   * The taskTargets row being followed, -1 none; markAreas and areaMarker read it.
   */
  public int taskTargetIndex = -1;
  public int taskTargetFlag;

  public int failTimer;
  /**
   * Victory screen steps 0..5, one every 10 ticks, each shaking the screen.
   */
  public int victoryStep;

  /**
   * -1 outside a duel, 0 while one runs; stageFight() and play() test it.
   */
  public int duelState = -1;
  /**
   * Ticks of intro before each bout lets keys through.
   */
  public int duelIntro;
  public int duelResult;
  public int duelCount;

  /**
   * Cursor in the pursuit list; pursuitTop keeps it inside a five-row window.
   */
  public int pursuit;
  public byte pursuitTop;
  private General pursuitTarget;
  //the stage's task state, kept while a pursuit uses the task header
  private int savedTask;

  /**
   * One flag per offer, set once smsSent reaches GameData.smsCounts: 0 opens campaigns from index
   * 2, 1 revives, 2 gives ten-slot bags, 3 raises the level cap, 4 gives the suit.
   */
  public byte[] purchases = new byte[5];
  public byte[] smsSent = new byte[5];
  public int smsItem;
  /**
   * 0 offer shown, 1 sending, 2 failed, 3 sent.
   */
  public int smsState;
  private int smsReturn;
  /**
   * 0 in camp, 1 in the field; the suit key needs 1.
   */
  public int shopEnabled;

  public byte skinForPic3;
  public byte skinForPic4;
  public byte skinForPic5;
  /**
   * Set whenever equipment may have changed; the next update() passes the equipped armour and
   * weapon ids to the screen palette once.
   */
  private boolean paletteChanged;

  /**
   * Holds up to eight presses between frames; further presses are dropped, though keyHeld still
   * records them.
   */
  private int[] keyQueue = new int[8];
  private int keyCount;
  /**
   * Indexed by key code, so keyPressed and keyReleased take codes 0 to 16 only.
   */
  private boolean[] keyHeld = new boolean[17];

  private Player player;
  //a game has been started or continued, so there is progress to save
  private boolean playing;

  /**
   * Live fighters, pickups (a drop's actionStart carries its kind), hit sparks and camp NPC
   * sprites of the current area; enterArea empties all four.
   */
  private Vector enemies = new Vector();
  private Vector drops = new Vector();
  private Vector sparks = new Vector();
  private Vector npcSprites = new Vector();
  /**
   * Soldiers still standing in each area; startStage fills areas 1 to 4, and area 0, the camp,
   * stays 0.
   */
  private int[] areaLeft = new int[5];
  private int stageId;
  /**
   * The stage's general, built once per stage so its hp carries across areas until it falls.
   */
  private General stageGeneral;
  //banner shown on reaching camp
  private int campBanner;
  /**
   * True only for a campaign's first stage, so areaShown plays the opening dialog once.
   */
  private boolean opening;
  private boolean generalDown;
  private boolean stageOver;
  private boolean unlimitedRage;
  /**
   * Lets gainExp open the level-cap offer only once a stage.
   */
  private boolean capOffered;
  /**
   * Position 1..3 in the attack chain, read by heroSpecial and the skill icon.
   */
  private int chain;
  /**
   * Starts far in the past so the 14-tick chain window is closed before the first attack.
   */
  private int lastAttack = -100;
  /**
   * Counts only the stage fight, at 16 ticks a second, for the rating.
   */
  private int stageTicks;
  private int hpLost;
  /**
   * Gives each fighter its own group, so blink() flashes one fighter only.
   */
  private int groupSeq;

  /**
   * Builds the hero, the menu's rider sprite and a fresh game; purchases is still all zero here,
   * so newGame grants nothing paid.
   */
  public Engine(Screen screen, int width, int height, MIDlet midlet)
  {
    this.screen = screen;
    this.width = width;
    this.height = height;
    this.centerX = width >> 1;
    this.centerY = height >> 1;

    // The hero is group 1; enemies take groups from 2 up.
    this.hero = new General(0, 240, 200, 200);
    this.hero.group = 1;
    // overlaySprites[0], shown only in the main and pause menus by go().
    Sprite rider = new Sprite(0, 7, 0, 0);
    this.overlaySprites = new Sprite[] { rider };
    newGame();
  }

  public static int abs(int i)
  {
    return i < 0 ? -i : i;
  }

  //lo <= r < hi
  public static int random(int lo, int hi)
  {
    return lo + rand.nextInt(hi - lo);
  }

  /**
   * Tests lo first, so if lo is above hi a value below lo still comes back as lo.
   */
  private static int clamp(int i, int lo, int hi)
  {
    return i < lo ? lo : i > hi ? hi : i;
  }

  //两矩形是否相交（以对角坐标给出）
  public boolean intersects(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2)
  {
    return (ax1 < bx2) && (bx1 < ax2) && (ay1 < by2) && (by1 < ay2);
  }

  /**
   * Regions {x, y, w, h} of a picture sheet: the frames of GameData.frameRuns stacked top to
   * bottom.
   */
  public short[][] getFrameRegions(int group)
  {
    // runs holds triples of frame count, width and height; {2,30,40, 1,50,20} gives frames at y 0,
    // 40 and 80 with heights 40, 40 and 20.
    short[] runs = GameData.frameRuns[group];
    int count = 0;
    for (int k = 0; k < runs.length; k += 3) {
      count += runs[k];
    }
    short[][] regions = new short[count][];
    int y = 0;
    int i = 0;
    for (int k = 0; k < runs.length; k += 3) {
      for (int j = 0; j < runs[k]; j++) {
        short[] region = { 0, (short)y, runs[k + 1], runs[k + 2] };
        regions[i++] = region;
        y += runs[k + 2];
      }
    }
    return regions;
  }

  /**
   * The area's index when it lies between the hero's area and the running task's target, the
   * recommended way there; -1 otherwise.
   */
  public int areaMarker(int area)
  {
    // Only while a task runs and has a target row.
    if ((this.taskState != 1) || (this.taskTargetIndex < 0)) {
      return -1;
    }
    int target = this.taskTargets[this.taskTargetIndex][0];
    // Strictly between, so neither the hero's area nor the target is marked: hero in 1 and target
    // 4 mark areas 2 and 3.
    if (((area > this.areaIndex) && (area < target)) || ((area < this.areaIndex) && (area > target))) {
      return area;
    }
    return -1;
  }

  /**
   * True once the suit (purchases[4]) is paid, which stops the pause menu's first entry from
   * offering it again.
   */
  public boolean isSuitUnavailable()
  {
    return this.purchases[4] > 0;
  }

  /**
   * Every state change goes through here, so tick restarts at 0 and the rider overlay shows only
   * in states 4 and 9.
   */
  private void go(int s)
  {
    this.state = s;
    this.tick = 0;
    this.overlaySprites[0].visible = (s == 4) || (s == 9);
  }

  /****************************** 按键 ******************************/

  public synchronized void keyPressed(int key)
  {
    // Runs on the host thread; the lock shared with update() keeps the queue and keyHeld from
    // changing in the middle of a frame.
    if (key < 0) {
      return;
    }
    this.keyHeld[key] = true;
    if (this.keyCount < this.keyQueue.length) {
      this.keyQueue[this.keyCount++] = key;
    }
  }

  /**
   * Only clears the held flag; releases are not queued.
   */
  public synchronized void keyReleased(int key)
  {
    if (key >= 0) {
      this.keyHeld[key] = false;
    }
  }

  /**
   * Handles one queued key against the current state, inside update(); Fire and Ok both confirm,
   * Left and Up step -1, Right and Down +1.
   */
  private void press(int key)
  {
    boolean ok = (key == keyFire) || (key == keyOk);
    int step = key == keyLeft || key == keyUp ? -1 : key == keyRight || key == keyDown ? 1 : 0;
    boolean across = (key == keyLeft) || (key == keyRight);
    boolean upDown = (key == keyUp) || (key == keyDown);

    switch (this.state) {
    case 2:
      // introPhase 0 is the sound question: Ok turns music on, Back leaves it off, and the loading
      // steps then go on in intro().
      if ((this.introPhase == 0) && (key == keyOk || key == keyBack)) {
        this.sound = key == keyOk ? 1 : 0;
        this.introPhase = 1;
        this.subTick = 0;
      } else if ((this.introPhase > 1) && (key == keySkip)) {
        go(3);
      }
      break;
    case 3:
      // The title ignores Fire for its first 24 ticks.
      if ((key == keyFire) && (this.tick >= 24)) {
        go(4);
      }
      break;
    case 4:
      // Keys count only while no scroll runs; the seven entries wrap, so Up from 0 gives (0 - 1 +
      // 7) % 7 = 6.
      if (upDown && (this.menuScroll == 0)) {
        this.menuTarget = (this.menuSelected + step + 7) % 7;
        this.menuSelected = this.menuTarget;
        this.menuScroll = this.menuTarget > this.menuIndex ? 1 : -1;
      } else if (ok) {
        menuPick();
      }
      break;
    case 5:
      // storyStep 0 asks before a new game replaces an existing save; the left choice (0) deletes
      // it.
      if (this.storyStep == 0) {
        if (across) {
          this.confirmChoice = key == keyLeft ? 0 : 1;
        } else if (ok && (this.confirmChoice == 0)) {
          deleteStore("progress");
          startStory();
        } else if (ok || (key == keyBack)) {
          go(4);
        }
      } else if (key == keySkip) {
        toCampaigns();
      }
      break;
    case 6:
      if (across) {
        // Volume 0..9, applied at once to the player.
        this.volume = clamp(this.volume + step, 0, 9);
        applyVolume();
      } else if (key == keyBack) {
        saveRecords();
        // Settings go back to whichever menu opened them, and the pause target kept aside returns
        // with them.
        this.pausedState = this.pauseReturn;
        go(this.settingsReturn);
      }
      break;
    case 7:
      if (across) {
        // Help pages wrap at both ends.
        this.helpPage = (this.helpPage + step + this.helpPageCount) % this.helpPageCount;
      } else if (key == keyBack) {
        go(4);
      }
      break;
    case 8:
      if (key == keyBack) {
        go(4);
      }
      break;
    case 9:
      pauseKey(key, ok, upDown, step);
      break;
    case 10:
      if (across) {
        this.rankingPage = 1 - this.rankingPage;
      } else if (key == keyBack) {
        go(4);
      }
      break;
    case 12:
      campaignKey(key, ok, upDown, step);
      break;
    case 14:
      playKey(key);
      break;
    case 15:
      if (across) {
        // Tab 0 opens the hero sheet; tabs 1 to 3 open bag tabIndex - 1 in browse mode.
        this.tabIndex = (this.tabIndex + step + this.tabCount) % this.tabCount;
      } else if (ok && (this.tabIndex == 0)) {
        go(16);
      } else if (ok) {
        this.equipCategory = (byte)(this.tabIndex - 1);
        openEquip(0);
      } else if (key == keyBack) {
        go(14);
      }
      break;
    case 16:
      if (key == keyBack) {
        go(15);
      }
      break;
    case 17:
      equipKey(key, ok, across, step);
      break;
    case 18:
      // A line must finish its four-tick reveal before Fire moves on; past the last line the
      // dialog ends.
      if ((key == keyFire) && (this.dialogMode >= 4)) {
        this.dialogMode = 0;
        if (++this.dialogLine >= GameData.dialogs[this.dialogType].length) {
          endDialog();
        }
      } else if (key == keySkip) {
        endDialog();
      }
      break;
    case 19:
      if (key == keySkip) {
        go(14);
      }
      break;
    case 20:
      taskKey(key, ok);
      break;
    case 21:
      if (ok) {
        takeTaskReward();
      }
      break;
    case 22:
      // Step 3 opens one chest and rolls its item; step 2 places the item, and afterItem comes
      // back to step 3 while chests remain.
      if (ok && (this.rewardStep == 3)) {
        this.chestCount--;
        rollChest();
        this.rewardStep = 2;
      } else if (ok && (this.rewardStep == 2)) {
        this.itemReturn = 22;
        giveNewItem();
      }
      break;
    case 23:
      if ((key == keyFire) || (key == keyBack)) {
        afterRating();
      }
      break;
    case 24:
      // Back works only after the five victory steps; past the last campaign nextStage has already
      // moved campaign beyond the list, so hard mode is announced.
      if ((key == keyBack) && (this.victoryStep >= 5)) {
        if (this.campaign >= GameData.campaignNames.length) {
          this.killAllMode = 1;
          go(25);
        } else {
          toCampaigns();
        }
      }
      break;
    case 25:
      if (key == keyBack) {
        this.campaign = 0;
        toCampaigns();
      }
      break;
    case 27:
      if (ok) {
        startDuel();
      } else if (key == keyBack) {
        go(14);
      }
      break;
    case 28:
      // Keys wait until the bout's intro has counted down.
      if (this.duelIntro <= 0) {
        playKey(key);
      }
      break;
    case 29:
      if (key == keyBack) {
        endDuel();
      }
      break;
    case 30:
      if (upDown) {
        // The cursor stops at both ends of the list, and the window keeps five rows around it.
        this.pursuit = clamp(this.pursuit + step, 0, GameData.pursuitNames.length - 1);
        this.pursuitTop = (byte)clamp(this.pursuitTop, this.pursuit - 4, this.pursuit);
      } else if (ok) {
        startPursuit();
      } else if (key == keyBack) {
        go(14);
      }
      break;
    case 31:
      // Only Ok sends: run() goes on a new thread so the frame loop keeps going while it connects,
      // and state 32 shows smsState as it changes.
      if (key == keyOk) {
        this.smsState = 1;
        go(32);
        new Thread(this).start();
      } else if (key == keyBack) {
        smsDone();
      }
      break;
    case 32:
      // No leaving while a message is sending; after a sent message that has not yet reached the
      // offer's count, the offer opens again for the next one.
      if ((key == keyBack) && (this.smsState != 1)) {
        if ((this.smsState == 3) && (this.purchases[this.smsItem] == 0)) {
          this.smsState = 0;
          go(31);
        } else {
          smsDone();
        }
      }
      break;
    case 33:
      if (key == keyFire) {
        this.playing = false;
        go(4);
        startMusic();
      }
      break;
    }
  }

  /**
   * Entries: 0 new game, 1 continue (a failed load starts a new story), 2 settings, 3 help, 4
   * rankings, 5 about, 6 exit.
   */
  private void menuPick()
  {
    switch (this.menuSelected) {
    case 0:
      this.confirmChoice = 0;
      if (hasSave()) {
        this.storyStep = 0;
        go(5);
      } else {
        startStory();
      }
      break;
    case 1:
      if (loadProgress()) {
        this.playing = true;
        toCampaigns();
      } else {
        startStory();
      }
      break;
    case 2:
      this.settingsReturn = 4;
      go(6);
      break;
    case 3:
      this.helpPage = 0;
      go(7);
      break;
    case 4:
      this.rankingPage = 0;
      go(10);
      break;
    case 5:
      go(8);
      break;
    case 6:
      go(11);
      break;
    }
  }

  /**
   * Starts a fresh game with the story screen in its text step; playing is set so later saves go
   * through.
   */
  private void startStory()
  {
    newGame();
    this.playing = true;
    this.storyStep = 1;
    this.storyChars = 0;
    go(5);
  }

  /**
   * Entries: 0 buy the suit, 1 resume, 2 settings, 3 save and show the return hint.
   */
  private void pauseKey(int key, boolean ok, boolean upDown, int step)
  {
    //settings or the offer, hidden by the phone, come back before another one opens
    boolean hidden = (this.pausedState == 6) || (this.pausedState == 31) || (this.pausedState == 32);
    if (upDown) {
      this.pauseSelection = (this.pauseSelection + step + 4) % 4;
    } else if (key == keyBack || (ok && this.pauseSelection == 1) || (ok && hidden && (this.pauseSelection != 3))) {
      go(this.pausedState);
      startMusic();
    } else if (ok && (this.pauseSelection == 0) && (!isSuitUnavailable())) {
      this.pauseReturn = this.pausedState;
      sms(4, 9);
    } else if (ok && (this.pauseSelection == 2)) {
      this.pauseReturn = this.pausedState;
      this.settingsReturn = 9;
      go(6);
    } else if (ok && (this.pauseSelection == 3)) {
      saveProgress();
      go(33);
    }
  }

  /**
   * View 0 picks a campaign, view 1 a stage within it.
   */
  private void campaignKey(int key, boolean ok, boolean upDown, int step)
  {
    if (this.campaignView == 0) {
      if (upDown) {
        this.campaign = clamp(this.campaign + step, 0, GameData.campaignNames.length - 1);
        this.campaignTop = (byte)clamp(this.campaignTop, this.campaign - this.campaignRows + 1, this.campaign);
        this.stages = GameData.campaignStages[this.campaign];
      } else if (ok && (this.campaignStatus[this.campaign] >= 0)) {
        // The stage cursor starts on the furthest stage reached.
        this.stage = this.campaignStatus[this.campaign];
        this.campaignView = 1;
      } else if (ok && (this.campaign >= 2) && (this.purchases[0] == 0)) {
        sms(0, 12);
      } else if (key == keyBack) {
        go(4);
      }
    } else if (ok) {
      // stageData holds six values per stage: map, general type, soldiers per area, task area,
      // task goal and task reward, as startStage reads them.
      this.stageId = this.stages[this.stage];
      this.mapIndex = GameData.stageData[this.stageId * 6];
      this.loadListIndex = this.mapIndex % this.loadLists.length;
      // Only a campaign's first stage plays the opening dialog in camp.
      this.opening = this.stage == 0;
      go(13);
      //the first picture loads at tick 0
      this.tick = -1;
    } else if (key == keyBack) {
      this.campaignView = 0;
    }
  }

  /**
   * Every return to the campaign list saves; the stage cursor is clamped, so a locked status of -1
   * shows stage 0.
   */
  private void toCampaigns()
  {
    this.campaignView = 0;
    this.campaignTop = (byte)clamp(this.campaignTop, this.campaign - this.campaignRows + 1, this.campaign);
    this.stages = GameData.campaignStages[this.campaign];
    this.stage = clamp(this.campaignStatus[this.campaign], 0, this.stages.length - 1);
    saveProgress();
    go(12);
  }

  /****************************** 主循环 ******************************/

  public synchronized void update()
  {
    // Queued keys run first, so this frame's logic already sees the state they set.
    for (int k = 0; k < this.keyCount; k++) {
      press(this.keyQueue[k]);
    }
    this.keyCount = 0;
    this.tick++;
    if (this.paletteChanged) {
      this.paletteChanged = false;
      // Armour ids 9..17 become 0..8, -1 without armour: id 12 gives 3.
      this.screen.setPalette(this.armorItems[this.armorEquipped] >= 0 ? this.armorItems[this.armorEquipped] - 9 : -1, this.weaponItems[this.weaponEquipped]);
    }
    if (this.shakeTimer > 0) {
      this.shakeTimer--;
    }
    if (this.tick % 2 == 0) {
      this.overlaySprites[0].nextFrame();
    }

    switch (this.state) {
    case 0:
      // The splash lasts 80 ticks.
      if (this.tick >= 80) {
        go(1);
      }
      break;
    case 1:
      // tick is 1 on the first frame after go(1), so n pictures load over n ticks and the intro
      // starts one tick later.
      if (this.tick > this.loadOrder.length) {
        this.introPhase = 0;
        go(2);
      } else {
        this.screen.loadPics(this.loadOrder[this.tick - 1]);
      }
      break;
    case 2:
      intro();
      break;
    case 4:
      if (this.menuScroll != 0) {
        this.menuScroll += this.menuScroll > 0 ? 1 : -1;
        if (abs(this.menuScroll) > 5) {
          this.menuIndex = this.menuTarget;
          this.menuScroll = 0;
        }
      }
      this.spritesHidden = this.menuScroll != 0;
      this.overlaySprites[0].posX = 36;
      this.overlaySprites[0].posY = 250;
      break;
    case 5:
      // The story text grows one character a tick and the campaign list opens after storyEnd.
      if ((this.storyStep == 1) && (++this.storyChars > storyEnd)) {
        toCampaigns();
      }
      break;
    case 9:
      this.overlaySprites[0].posX = 36;
      this.overlaySprites[0].posY = 280;
      break;
    case 11:
      // The exit screen shows for 40 ticks before the game closes.
      if (this.tick > 40) {
        this.screen.exitGame();
      }
      break;
    case 13:
      loadScene();
      break;
    case 14:
      play();
      break;
    case 18:
      if (this.dialogMode < 4) {
        this.dialogMode++;
      }
      break;
    case 24:
      if ((this.victoryStep < 5) && (this.tick % 10 == 0)) {
        this.victoryStep++;
        this.shakeTimer = 6;
      }
      break;
    case 26:
      // After 40 ticks of the fail screen the revive offer opens; smsDone then revives or restarts
      // the stage rather than return here.
      if (++this.failTimer > 40) {
        sms(1, 26);
      }
      break;
    case 28:
      if (this.duelIntro > 0) {
        this.duelIntro--;
      } else {
        play();
      }
      break;
    }
  }

  /**
   * Phase 1 runs one loadSteps entry a tick; phases 2 to 5 last 40 ticks each, then the title
   * opens.
   */
  private void intro()
  {
    if (this.introPhase == 1) {
      this.subTick++;
      if (this.subTick > this.loadSteps.length) {
        this.introPhase = 2;
        this.subTick = 0;
        this.cameraX = 0;
      } else {
        loadStep(this.loadSteps[this.subTick - 1]);
      }
    } else if (this.introPhase > 1) {
      // Wraps the scrolling camera so it stays within one 943-wide loop in either direction.
      if (this.cameraX <= -943) {
        this.cameraX += 943;
      }
      if (this.cameraX >= 943) {
        this.cameraX -= 943;
      }
      if (++this.subTick >= 40) {
        this.subTick = 0;
        if (++this.introPhase > 5) {
          go(3);
        }
      }
    }
  }

  /**
   * If the MIDI player cannot be made, music stays off for the session.
   */
  private void loadStep(int step)
  {
    if (step >= 0) {
      this.screen.loadPics(step);
    } else if (step == -1) {
      loadRecords();
      loadProgress();
    } else {
      try {
        // Loop count -1 repeats the music without end.
        this.player = Manager.createPlayer(getClass().getResourceAsStream("/data/music.mid"), "audio/midi");
        this.player.setLoopCount(-1);
        this.player.realize();
      } catch (Exception e) {
        this.player = null;
      }
      startMusic();
    }
  }

  /**
   * Draws the current state's screen, then the area transition on top in every state.
   */
  public void render()
  {
    switch (this.state) {
    case 0:
      this.screen.drawLoadingScreen();
      break;
    case 1:
      this.screen.drawDataLoading();
      break;
    case 2:
      this.screen.drawIntro();
      break;
    case 3:
      this.screen.drawTitle();
      break;
    case 4:
      this.screen.drawMainMenu();
      break;
    case 5:
      this.screen.drawStoryScreen();
      break;
    case 6:
      this.screen.drawSettings();
      break;
    case 7:
      this.screen.drawHelp();
      break;
    case 8:
      this.screen.drawAbout();
      break;
    case 9:
      this.screen.drawPauseMenu();
      break;
    case 10:
      this.screen.drawRankings();
      break;
    case 11:
      this.screen.drawExit();
      break;
    case 12:
      this.screen.drawCampaigns();
      break;
    case 13:
      this.screen.drawLoadingBar();
      break;
    case 14:
      this.screen.drawBattleField();
      // Only the battlefield draws messages, so boxes queued during a duel wait in
      // pendingMessages.
      if (this.messageType >= 0) {
        this.screen.drawMessage();
      }
      break;
    case 15:
      this.screen.drawTabs();
      break;
    case 16:
      this.screen.drawHeroInfo();
      break;
    case 17:
      this.screen.drawEquipReplace();
      break;
    case 18:
      this.screen.drawDialog();
      break;
    case 19:
      this.screen.drawHelpKeys();
      break;
    case 20:
      this.screen.drawTask();
      break;
    case 21:
      this.screen.drawQuestResult();
      break;
    case 22:
      this.screen.drawTreasureReward();
      break;
    case 23:
      this.screen.drawRating();
      break;
    case 24:
      this.screen.drawVictory();
      break;
    case 25:
      this.screen.drawHardMode();
      break;
    case 26:
      this.screen.drawFail();
      break;
    case 27:
      this.screen.drawDuelIntro();
      break;
    case 28:
      this.screen.drawDuel();
      break;
    case 29:
      this.screen.drawDuelResult();
      break;
    case 30:
      this.screen.drawPursuits();
      break;
    case 31:
      this.screen.drawSmsOrder();
      break;
    case 32:
      this.screen.drawSmsResult();
      break;
    case 33:
      this.screen.drawReturnHint();
      break;
    }
    this.screen.drawTransition();
  }

  /****************************** 声音 ******************************/

  private void startMusic()
  {
    // Does nothing without a player or with sound off; a failure to start drops the player for the
    // rest of the session.
    if ((this.player == null) || (this.sound == 0)) {
      return;
    }
    try {
      applyVolume();
      this.player.start();
    } catch (Exception e) {
      this.player = null;
    }
  }

  /**
   * Sets the player's level from volume, 0 to 9 becoming 0 to 99.
   */
  private void applyVolume()
  {
    if (this.player != null) {
      VolumeControl vc = (VolumeControl)this.player.getControl("VolumeControl");
      if (vc != null) {
        vc.setLevel(this.volume * 11);
      }
    }
  }

  /**
   * Stops the music and keeps the progress, when the canvas is hidden, the game pauses or it ends.
   * A pause opens the pause menu on its resume entry.
   */
  public void suspend()
  {
    // Hidden while paused, the menu reopens on its resume entry (1).
    if (this.state == 9) {
      this.pauseSelection = 1;
      this.overlaySprites[0].visible = true;
    }
    try {
      if (this.player != null) {
        this.player.stop();
      }
    } catch (Exception e) {
    }
    saveProgress();
    saveRecords();
  }

  /****************************** 战役与阶段 ******************************/

  private void newGame()
  {
    // Resets progress to a level-0 hero with one starter weapon; purchases and smsSent are kept.
    this.campaign = 0;
    this.stage = 0;
    this.killAllMode = 0;
    for (int k = 0; k < this.campaignStatus.length; k++) {
      // Campaign 0 opens, and campaigns from index 2 open too when purchase 0 is kept; index 1
      // always starts locked and opens when campaign 0 is finished.
      this.campaignStatus[k] = (byte)((k == 0) || ((k >= 2) && (this.purchases[0] > 0)) ? 0 : -1);
    }
    this.level = 0;
    this.exp = 0;
    this.levelExp = 0;
    this.expNeeded = expFor(0);
    this.chestCount = 0;
    this.tipsShown = 0;
    this.firstItems = 0;
    for (int k = 0; k < 10; k++) {
      this.weaponItems[k] = -1;
      this.armorItems[k] = -1;
      this.horseItems[k] = -1;
    }
    // makeItem(0) rolls a tier-0 weapon, and its skill is cleared before putItem stores it in slot
    // 0, so the starter never has a skill.
    makeItem(0);
    this.newItemSkill = 0;
    putItem(0);
    this.weaponEquipped = 0;
    this.armorEquipped = 0;
    this.horseEquipped = -1;
    if (this.purchases[4] > 0) {
      grantSuit();
    }
    updateStats();
    this.hero.hp = this.hero.maxHp;
    this.paletteChanged = true;
    // Marks every damage-number record free.
    for (int k = 0; k < this.damageNumbers.length; k += 4) {
      this.damageNumbers[k] = -1;
    }
  }

  /**
   * A level's span: 100 at level 0, 150 at level 1, then 50 more each level.
   */
  private static int expFor(int level)
  {
    return 100 + level * 50;
  }

  /**
   * Highest level index: 29, that is 30 levels, or 98 with purchase 3.
   */
  private int cap()
  {
    return this.purchases[3] > 0 ? 98 : 29;
  }

  /**
   * Usable bag slots: ten with purchase 2, else five.
   */
  private int room()
  {
    return this.purchases[2] > 0 ? 10 : 5;
  }

  //enemy strength: the campaign, eight more in hard mode
  private int power()
  {
    // Campaign index plus 8 in hard mode; enemy hp, attack and defence all grow with it.
    return this.campaign + this.killAllMode * 8;
  }

  /**
   * tick starts at 0 (campaignKey sets -1 before the first increment), and each tick loads one
   * missing picture of the list; afterwards the other tileset pictures are cleared and the stage
   * starts.
   */
  private void loadScene()
  {
    int[] list = this.loadLists[this.loadListIndex];
    if ((this.tick < list.length) && (this.screen.isPicMissing(list[this.tick]))) {
      this.screen.loadPics(list[this.tick]);
    }
    if (this.tick >= list.length) {
      for (int k = 28; k < 32; k++) {
        if (k != list[0]) {
          this.screen.clearPic(k);
        }
      }
      startStage();
    }
  }

  /**
   * Resets every per-stage value from the stage's six stageData values, builds its general and
   * starts in camp at x 240.
   */
  private void startStage()
  {
    int base = this.stageId * 6;
    this.mapIndex = GameData.stageData[base];
    this.tileSet = 28 + this.mapIndex % 4;
    this.stageGeneral = makeGeneral(GameData.stageData[base + 1], power());
    this.bosses[0] = this.stageGeneral;
    // Every field area starts with the same count of soldiers.
    for (int a = 1; a < 5; a++) {
      this.areaLeft[a] = GameData.stageData[base + 2];
    }
    this.taskTargets[0][0] = GameData.stageData[base + 3];
    // The stage's own task has no time limit (-1).
    this.taskTargets[0][2] = -1;
    this.taskGoal = GameData.stageData[base + 4];
    this.taskReward = GameData.stageData[base + 5];
    this.taskState = 0;
    this.taskId = -1;
    this.taskCounterIndex = -1;
    this.taskTargetIndex = -1;
    this.taskTargetFlag = 0;
    for (int k = 0; k < 5; k++) {
      this.stageStats[k] = 0;
    }
    this.stageTicks = 0;
    this.hpLost = 0;
    this.bounty = 0;
    this.combo = 0;
    this.comboLevel = 0;
    this.rage = 0;
    this.superRage = 0;
    this.generalDown = false;
    this.stageOver = false;
    this.cutscene = false;
    this.unlimitedRage = false;
    this.capOffered = false;
    this.duelState = -1;
    this.pursuitTarget = null;
    this.markers = null;
    this.messageType = -1;
    // dismount sets act to -1, so the act() call below always applies the stand pose.
    dismount();
    heal(100);
    this.hero.timer = 0;
    act(this.hero, actStand);
    this.hero.posY = 200;
    this.playing = true;
    enterArea(0, 240);
    go(14);
  }

  /**
   * Used by an unpaid revive: the stage starts over without its opening dialog.
   */
  private void restartStage()
  {
    this.opening = false;
    startStage();
  }

  /**
   * Starts the three-tick scene build and the area transition; the old area's sprites are dropped,
   * and soldiers left alive come back from areaLeft at full health when the area is entered again.
   */
  private void enterArea(int area, int x)
  {
    this.areaIndex = area;
    this.campMode = area == 0;
    this.hero.posX = x;
    this.sceneReady = false;
    this.sceneLoading = 3;
    this.transition = 1;
    this.transitionTick = 0;
    this.enemies.removeAllElements();
    this.drops.removeAllElements();
    this.sparks.removeAllElements();
    this.npcSprites.removeAllElements();
    this.bossIndex = -1;
    this.npcSelected = -1;
  }

  /**
   * One part of the new area a tick: props, then fighters or NPCs, then the minimap.
   */
  private void buildScene()
  {
    int a = this.areaIndex;
    if (this.sceneLoading == 3) {
      Vector lower = new Vector();
      Vector upper = new Vector();
      // Props come in rows of five: area, layer (above 0 draws on top), then three values passed
      // to Sprite.
      short[] p = GameData.props;
      for (int k = 0; k < p.length; k += 5) {
        if (p[k] == a) {
          Sprite prop = new Sprite(5, p[k + 2], p[k + 3], p[k + 4]);
          if (p[k + 1] > 0) {
            upper.addElement(prop);
          } else {
            lower.addElement(prop);
          }
        }
      }
      this.lowerProps = toArray(lower);
      this.upperProps = toArray(upper);
    } else if ((this.sceneLoading == 2) && (this.campMode)) {
      this.npcs = GameData.npcs;
      for (int k = 0; k < this.npcs.length; k++) {
        this.npcSprites.addElement(new Sprite(3, this.npcs[k][0], this.npcs[k][1], this.npcs[k][2]));
        this.npcFlags[k] = 1;
      }
    } else if ((this.sceneLoading == 2) && (this.pursuitTarget != null)) {
      // The pursued general is always placed at x 300 and shown in bar 1.
      this.pursuitTarget.posX = 300;
      this.enemies.addElement(this.pursuitTarget);
      this.bossIndex = 1;
    } else if (this.sceneLoading == 2) {
      int p = power();
      for (int k = 0; k < this.areaLeft[a]; k++) {
        // Soldiers are spaced evenly from x 160: three soldiers stand at 160, 260 and 360. Each
        // has hp 40 + 25 per power point.
        General s = new General(1, 160 + k * 300 / this.areaLeft[a], random(groundTop, groundBottom), 40 + 25 * p);
        s.attack = 6 + 4 * p;
        s.defense = 2 * p;
        // A random first cooldown keeps soldiers from striking together.
        s.cool = random(10, 40);
        s.group = 2 + this.groupSeq++;
        s.facing = 1;
        this.enemies.addElement(s);
      }
      // The general waits in area 4 until he falls.
      if ((a == 4) && (!this.generalDown)) {
        this.stageGeneral.posX = 400;
        this.stageGeneral.posY = 200;
        this.enemies.addElement(this.stageGeneral);
        this.bossIndex = 0;
      }
    } else if (this.sceneLoading == 1) {
      markAreas();
      this.screen.makeMinimap(this.mapIndex);
      layers();
    }
    // Three ticks in all: 3 props, 2 fighters or NPCs, 1 markers and minimap; sceneShown 0 then
    // waits for the first draw.
    if (--this.sceneLoading <= 0) {
      this.sceneReady = true;
      this.sceneShown = 0;
    }
  }

  //the scene has been drawn once
  private void areaShown()
  {
    // Camp banner: 0 by default, 4 when a lost horse came back, 5 or 6 after a pursuit; entering
    // camp also refills stamina.
    if (this.campMode) {
      int banner = this.campBanner;
      this.campBanner = 0;
      for (int k = 0; k < 10; k++) {
        if (this.horseAway[k] > 0) {
          this.horseAway[k] = 0;
          banner = 4;
        }
      }
      this.stamina = this.maxStamina;
      message(banner);
      if (this.opening) {
        this.opening = false;
        // The very first stage of a normal game uses dialog 2, which has no portrait and queues
        // message 33 when it ends.
        startDialog((this.campaign == 0) && (this.killAllMode == 0) ? 2 : 0);
      }
    } else {
      // A field area shows banner 3 where the general stands, 10 elsewhere; messageFlag marks a
      // pursuit.
      this.messageFlag = this.pursuitTarget != null ? 1 : 0;
      message(this.bossIndex == 0 ? 3 : 10);
      if (this.bossIndex == 0) {
        this.noticeIndex = 1;
        this.noticeTimer = 24;
      }
    }
  }

  //2 task target, 3 general, 4 camp, 5 general and target
  private void markAreas()
  {
    // Camp is 4, the general's area 3 until he falls, and the task target overrides both.
    for (int a = 0; a < 5; a++) {
      int s = a == 0 ? 4 : 0;
      if ((a == 4) && (!this.generalDown)) {
        s = 3;
      }
      if ((this.taskState == 1) && (this.taskTargetIndex >= 0) && (a == this.taskTargets[this.taskTargetIndex][0])) {
        // A target in the general's area combines into 5.
        s = s == 3 ? 5 : 2;
      }
      this.areaStates[a] = (byte)s;
    }
  }

  /**
   * Chests from the stage are opened before moving on; without any, the next stage follows.
   */
  private void afterRating()
  {
    this.rewardStep = 3;
    this.itemReturn = 22;
    if (this.chestCount > 0) {
      go(22);
    } else {
      nextStage();
    }
  }

  /**
   * Within a campaign: raise the furthest stage and pick the next one. After its last stage:
   * unlock the next campaign and show the victory screen.
   */
  private void nextStage()
  {
    if (this.stage + 1 < this.stages.length) {
      this.stage++;
      if (this.campaignStatus[this.campaign] < this.stage) {
        this.campaignStatus[this.campaign] = (byte)this.stage;
      }
      this.campaignView = 1;
      saveProgress();
      go(12);
    } else {
      int next = this.campaign + 1;
      // Campaigns from index 2 stay locked without purchase 0.
      if ((next < this.campaignStatus.length) && (this.campaignStatus[next] < 0) && ((next < 2) || (this.purchases[0] > 0))) {
        this.campaignStatus[next] = 0;
      }
      //after the eighth, hard mode plays every campaign played from its first stage
      for (int k = 0; (next == this.campaignStatus.length) && (k < next); k++) {
        // Math.min keeps locked campaigns at -1 and sets reached ones back to stage 0.
        this.campaignStatus[k] = (byte)Math.min(0, this.campaignStatus[k]);
      }
      saveProgress();
      // The victory screen shows the campaign's best rank, not this stage's.
      this.rank = this.ranks[this.campaign];
      this.campaign = next;
      this.victoryStep = 0;
      go(24);
    }
  }

  /**
   * One rank point each for under 240 seconds, a combo of 20 or more and under 50% hp lost: 180 s,
   * combo 25 and 40% lost give rank 3.
   */
  private void finishStage()
  {
    // stageTicks runs at 16 a second, so a shift by 4 gives seconds.
    int seconds = this.stageTicks >> 4;
    this.stageStats[0] = seconds;
    this.stageStats[4] = this.hpLost * 100 / this.hero.maxHp;
    this.rank = (seconds < 240 ? 1 : 0) + (this.stageStats[1] >= 20 ? 1 : 0) + (this.stageStats[4] < 50 ? 1 : 0);
    // The fastest time is kept, stored as at least 1 so 0 still means no record.
    if ((this.records[0] == 0) || (seconds < this.records[0])) {
      this.records[0] = seconds > 0 ? seconds : 1;
    }
    for (int k = 1; k < 4; k++) {
      if (this.stageStats[k] > this.records[k]) {
        this.records[k] = this.stageStats[k];
      }
    }
    if (this.rank > this.ranks[this.campaign]) {
      this.ranks[this.campaign] = (byte)this.rank;
    }
    saveRecords();
    saveProgress();
    go(23);
  }

  /****************************** 对话与消息 ******************************/

  private void startDialog(int type)
  {
    // cutscene blocks tips and the suit key, and startStage clears it.
    this.dialogType = type;
    this.dialogLine = 0;
    this.dialogMode = 0;
    this.portrait = type == 2 ? -1 : GameData.portraitFrames[0];
    this.cutscene = true;
    go(18);
  }

  /**
   * Dialog 1 is the stage ending and goes straight to the rating; any other returns to play.
   */
  private void endDialog()
  {
    int type = this.dialogType;
    this.dialogType = -1;
    if (type == 1) {
      finishStage();
      return;
    }
    this.cutscene = false;
    if (type == 2) {
      // Bit 20 queues message type 33.
      this.pendingMessages |= 1 << (33 - 13);
    }
    go(14);
  }

  /**
   * Banners last 40 ticks; box types stay until Fire closes them.
   */
  private void message(int type)
  {
    this.messageType = type;
    this.messageTick = 0;
    this.messageLength = 40;
  }

  /**
   * Shows a key tip once per saved game; returning true stops the rest of this frame.
   */
  private boolean tip(boolean due, int index)
  {
    if (due && ((this.tipsShown & 1 << index) == 0)) {
      this.tipsShown |= 1 << index;
      this.helpKeyIndex = index;
      go(19);
      return true;
    }
    return false;
  }

  /****************************** 战斗 ******************************/

  private void play()
  {
    // Order matters: boxes freeze everything, the scene is built first, then first-draw banners,
    // queued boxes and tips, and only then timers, hero, enemies, pickups, area change, camera,
    // NPC choice and layering.
    this.animTick++;
    // Types 13 and up halt play until Fire clears them in playKey.
    if (this.messageType >= 13) {
      return;
    }
    if ((this.messageType >= 0) && (++this.messageTick > this.messageLength)) {
      this.messageType = -1;
    }
    if (!this.sceneReady) {
      buildScene();
      return;
    }
    if (this.sceneShown == 1) {
      this.sceneShown = 2;
      areaShown();
      // areaShown may open a dialog, which ends this frame.
      if (this.state != 14) {
        return;
      }
    }
    //the duel's screen draws no messages, so they wait for play
    if ((this.messageType < 0) && (this.pendingMessages != 0) && (this.state == 14)) {
      int t = 0;
      // Finds the lowest set bit, which decides which box shows first.
      while ((this.pendingMessages & 1 << t) == 0) {
        t++;
      }
      this.pendingMessages &= ~(1 << t);
      message(13 + t);
      return;
    }
    if ((this.state == 14) && (!this.cutscene) && (this.pursuitTarget == null)) {
      // At most one tip a frame, in this order.
      if (tip(this.areaIndex > 0, 0) || tip(this.rage >= 1000, 1) || tip(this.superRage >= 1000, 2) || tip(this.taskState > 0, 3) || tip(this.horseEquipped >= 0, 4)) {
        return;
      }
    }
    timers();
    if (this.stageOver) {
      // The end dialog waits for the slow-down and the victory banner to finish.
      if ((this.slowDown == 0) && (this.messageType < 0)) {
        startDialog(1);
        return;
      }
    } else {
      heroControl();
    }
    fighters();
    // fighters() may end a duel or a pursuit and leave this state.
    if (this.state != 14 && this.state != 28) {
      return;
    }
    General h = this.hero;
    for (int k = this.drops.size() - 1; k >= 0; k--) {
      Sprite d = (Sprite)this.drops.elementAt(k);
      // A pickup is taken within 20 across and 16 deep; actionStart carries its kind.
      if ((abs(d.posX - h.posX) < 20) && (abs(d.posY - h.posY) < 16)) {
        this.drops.removeElementAt(k);
        take(d.actionStart);
      }
    }

    // A duel uses the screen width as its arena; any other fight uses the 480-wide area.
    int areaEnd = this.duelState >= 0 ? this.width : areaWidth;
    // Only the stage fight, before it ends, lets the hero walk off an edge; he enters the next
    // area 20 from the opposite edge.
    boolean free = stageFight() && (!this.stageOver);
    if ((h.posX < 0) && free && (this.areaIndex > 0)) {
      enterArea(this.areaIndex - 1, areaWidth - 20);
    } else if ((h.posX > areaEnd) && free && (this.areaIndex < 4)) {
      enterArea(this.areaIndex + 1, 20);
    }
    h.posX = clamp(h.posX, 0, areaEnd);
    // With width 240 and the hero at x 300, centerX - 300 = -180, inside -240..0.
    this.cameraX = clamp(this.centerX - h.posX, this.width - areaEnd, 0);
    // Lifts the view as the hero walks down: posY 240 gives -12, posY 150 gives 10, clamped to 0.
    this.cameraY = clamp((190 - h.posY) / 4, -12, 0);

    this.npcSelected = -1;
    if (this.campMode) {
      // The nearest NPC within a Manhattan distance under 50 is selected.
      int best = 50;
      for (int k = 0; k < this.npcs.length; k++) {
        int d = abs(this.npcs[k][1] - h.posX) + abs(this.npcs[k][2] - h.posY);
        if (d < best) {
          best = d;
          this.npcSelected = k;
        }
      }
    }
    // The map shows only while its key is held, and never in a duel.
    this.mapVisible = (this.keyHeld[keyMap]) && (this.duelState < 0) ? 1 : 0;
    this.shopEnabled = this.campMode ? 0 : 1;
    layers();
  }

  //the stage's own fight, which its rating counts: not a duel or a pursuit
  private boolean stageFight()
  {
    return (this.duelState < 0) && (this.pursuitTarget == null);
  }

  /**
   * Advances every per-frame countdown of play; it runs even after the stage ends.
   */
  private void timers()
  {
    if (stageFight()) {
      this.stageTicks++;
    }
    if (this.slowDown > 0) {
      this.slowDown--;
    }
    if (this.noticeTimer >= 0) {
      this.noticeTimer--;
    }
    // The ultimate effect is cleared when the countdown passes 0.
    if ((this.effectTimer >= 0) && (--this.effectTimer < 0)) {
      this.showEffects = false;
      this.effectSprites = null;
    }
    if ((this.comboTimer > 0) && (--this.comboTimer == 0)) {
      this.combo = 0;
      this.comboLevel = 0;
    }
    if ((this.pickupTimer >= 0) && (++this.pickupTimer > 32)) {
      this.pickupTimer = -1;
    }
    if ((this.blinkTimer > 0) && (--this.blinkTimer == 0)) {
      this.blinkGroup = -1;
    }
    for (int k = 0; k < this.damageNumbers.length; k += 4) {
      if (this.damageNumbers[k] >= 0) {
        this.damageNumbers[k]--;
        this.damageNumbers[k + 3] -= 2;
      }
    }
    for (int k = this.sparks.size() - 1; k >= 0; k--) {
      Sprite s = (Sprite)this.sparks.elementAt(k);
      s.nextFrame();
      if (--s.life <= 0) {
        this.sparks.removeElementAt(k);
      }
    }
    // Armour skill 29 heals 1% of max hp every 16 ticks.
    if ((this.armorItems[this.armorEquipped] >= 0) && (this.armorSkill[this.armorEquipped] == 29) && (this.animTick % 16 == 0)) {
      heal(1);
    }
    // taskCounters[13] was seeded at seconds × 16, so the pursuit fails when time runs out.
    if ((this.pursuitTarget != null) && (--this.taskCounters[13] <= 0)) {
      pursuitEnd(false);
    }
  }

  /**
   * skillIcon is -1 in camp (special disabled), 4 while riding, else the chain count inside the
   * 14-tick chain window and 0 outside it.
   */
  private void heroControl()
  {
    General h = this.hero;
    h.skillIcon = this.campMode ? -1 : h.mountState == 2 ? 4 : this.animTick - this.lastAttack < 14 ? this.chain : 0;
    if (this.tick % 2 == 0) {
      h.nextFrame();
    }
    if (h.act == actDead) {
      return;
    }
    // While an action runs input is ignored, and when its timer ends the hero stands.
    if (h.timer > 0) {
      if (--h.timer == 0) {
        act(h, actStand);
      }
      return;
    }
    int dx = (this.keyHeld[keyRight] ? 1 : 0) - (this.keyHeld[keyLeft] ? 1 : 0);
    int dy = (this.keyHeld[keyDown] ? 1 : 0) - (this.keyHeld[keyUp] ? 1 : 0);
    if ((dx == 0) && (dy == 0)) {
      act(h, actStand);
      return;
    }
    int speed = 6;
    // Riding speed is 10, or 12 with horse skill 30. At 0 stamina the horse runs off until camp
    // and the hero is set down.
    if (h.mountState == 2) {
      speed = this.horseSkill[h.horse] == 30 ? 12 : 10;
      if (((this.horseSkill[h.horse] != 31) || (this.animTick % 2 == 0)) && (--this.stamina <= 0)) {
        this.horseAway[h.horse] = 1;
        this.stamina = 0;
        dismount();
        message(1);
      }
    }
    h.posX += dx * speed;
    // Vertical steps are 4 a tick, kept on the ground band.
    h.posY = clamp(h.posY + dy * 4, groundTop, groundBottom);
    if (dx != 0) {
      h.facing = dx > 0 ? 0 : 1;
    }
    act(h, actWalk);
  }

  /**
   * Changes only when the pose differs, so setAction does not restart each frame.
   */
  private void act(General g, int a)
  {
    int action = (g.mountState == 2) && (a <= actAttack) ? a + 6 : a;
    if (g.act != action) {
      g.act = action;
      g.setAction(action);
    }
  }

  /**
   * act -1 makes the next act() call always set a pose.
   */
  private void dismount()
  {
    this.hero.mountState = 0;
    this.hero.horse = -1;
    this.hero.act = -1;
  }

  /**
   * Toggles riding; with no horse, or one that ran away, message 11 shows.
   */
  private void mount()
  {
    General h = this.hero;
    if ((h.timer > 0) || (h.act == actDead)) {
      return;
    }
    if (h.mountState == 2) {
      dismount();
    } else if ((this.horseEquipped >= 0) && (this.horseAway[this.horseEquipped] == 0)) {
      h.mountState = 2;
      h.horse = this.horseEquipped;
      h.act = -1;
    } else {
      message(11);
      return;
    }
    act(h, actStand);
  }

  /**
   * Attacks within 14 ticks of the last continue the chain 1, 2, 3, 1: chain % 3 + 1 turns 3 back
   * into 1. Each hits 60 ahead, 20 deep, at full attack.
   */
  private void heroAttack()
  {
    General h = this.hero;
    if ((h.timer > 0) || (h.act == actDead)) {
      return;
    }
    this.chain = this.animTick - this.lastAttack < 14 ? this.chain % 3 + 1 : 1;
    this.lastAttack = this.animTick;
    act(h, actAttack);
    h.timer = 5;
    strike(60, 20, 100);
  }

  /**
   * Key 3 after n strikes of the chain is special attack n + 1, wider and stronger. On foot it
   * costs 225 rage; mounted it is a free charge.
   */
  private void heroSpecial()
  {
    // mountState up to 1 counts as on foot and pays rage.
    General h = this.hero;
    if ((h.timer > 0) || (h.act == actDead) || (h.skillIcon < 0)) {
      return;
    }
    int n = this.animTick - this.lastAttack < 14 ? this.chain : 0;
    if (h.mountState <= 1) {
      if (this.rage < 225) {
        return;
      }
      this.rage -= 225;
    }
    act(h, h.mountState == 2 ? actAttack : actSpecial);
    h.timer = 8;
    int power = 150 + n * 50;
    int skill = this.weaponSkill[this.weaponEquipped];
    // Weapon skill 27 raises the special after one strike, skill 28 after two or more, by half: n
    // = 2 gives 250, raised to 375.
    if (((skill == 27) && (n == 1)) || ((skill == 28) && (n >= 2))) {
      power += power / 2;
    }
    strike(80 + n * 10, 30, power);
    this.chain = 0;
    // A special ends the chain.
    this.lastAttack = -100;
  }

  //超必杀 first when both are full
  private void ultimate()
  {
    int kind = 0;
    if (this.superRage >= 1000) {
      kind = 1;
      this.superRage = 0;
    } else if (this.rage >= 1000) {
      // After a revive, rage stays full for the rest of the stage.
      if (!this.unlimitedRage) {
        this.rage = 0;
      }
    } else {
      return;
    }
    this.effectIndex = kind;
    this.effectTimer = 20;
    this.showEffects = true;
    this.shakeTimer = 10;
    Vector fx = new Vector();
    for (int k = this.enemies.size() - 1; k >= 0; k--) {
      General e = (General)this.enemies.elementAt(k);
      int x = e.posX + this.cameraX;
      // Only living enemies on screen, their camera x within 0..width, are hit.
      if ((e.act != actDead) && (x >= 0) && (x <= this.width)) {
        fx.addElement(new Sprite(7, kind, e.posX, e.posY));
        // Four times attack from rage, eight from super rage; these hits do not charge rage.
        hit(e, this.attack * (kind == 0 ? 4 : 8), false);
      }
    }
    this.effectSprites = toArray(fx);
  }

  //hits every living enemy within reach in front of the hero
  private void strike(int reach, int depth, int percent)
  {
    // Runs from the end so any removal during hit() does not skip an enemy.
    for (int k = this.enemies.size() - 1; k >= 0; k--) {
      General e = (General)this.enemies.elementAt(k);
      if ((e.act != actDead) && (inReach(this.hero, e, reach, depth))) {
        hit(e, this.attack * percent / 100, true);
      }
    }
  }

  /**
   * ahead is the distance in the facing direction; a target up to 10 behind still counts.
   */
  private boolean inReach(General from, General to, int reach, int depth)
  {
    int ahead = (to.posX - from.posX) * (from.facing == 0 ? 1 : -1);
    return (ahead >= -10) && (ahead <= reach) && (abs(to.posY - from.posY) <= depth);
  }

  /**
   * Damage is the power within 90% to 110%, less half the defence, doubled on a critical hit
   * (critical in percent), and at least 1.
   */
  private int damage(int power, int defense, int critical)
  {
    // Power 100 against defence 20: 90..110 less 10 gives 80..100, or 160..200 on a critical.
    int damage = power * random(90, 111) / 100 - defense / 2;
    if (random(0, 100) < critical) {
      damage *= 2;
    }
    return damage < 1 ? 1 : damage;
  }

  /**
   * Damage uses the hero's critical; the spark lives 6 ticks.
   */
  private void hit(General e, int power, boolean charge)
  {
    int damage = damage(power, e.defense, this.critical);
    e.hurt(damage);
    number(damage, e.posX, e.posY - 70);
    Sprite spark = new Sprite(6, 0, e.posX, e.posY);
    spark.life = 6;
    this.sparks.addElement(spark);
    blink(e.group);
    this.combo++;
    // Each hit keeps the combo alive 40 more ticks.
    this.comboTimer = 40;
    // Only the stage fight's combos count toward its rating.
    if ((this.combo > this.stageStats[1]) && stageFight()) {
      this.stageStats[1] = this.combo;
    }
    // Level 1 from 10 hits, 2 from 20, 3 from 30; a new level flashes notice 2.
    int comboNow = this.combo >= 30 ? 3 : this.combo / 10;
    if (comboNow > this.comboLevel) {
      this.noticeIndex = 2;
      this.noticeTimer = 24;
    }
    this.comboLevel = comboNow;
    if (charge && (this.rage < 1000)) {
      this.rage = (short)Math.min(1000, this.rage + 25);
    } else if (charge) {
      this.superRage = (short)Math.min(1000, this.superRage + 10);
    }
    if (e.hp <= 0) {
      kill(e);
    } else if ((e.anim == 1) || (e.act != actAttack)) {
      act(e, actHurt);
      e.timer = 6;
      e.posX += this.hero.facing == 0 ? 8 : -8;
    }
  }

  /**
   * The hero never takes a critical; riding, he keeps going without a hurt pose.
   */
  private void hurtHero(int power)
  {
    General h = this.hero;
    if ((h.act == actDead) || (this.stageOver)) {
      return;
    }
    int damage = damage(power, this.defense, 0);
    h.hurt(damage);
    if (stageFight()) {
      this.hpLost += damage;
    }
    this.shakeTimer = 6;
    blink(h.group);
    number(damage, h.posX, h.posY - 80);
    if (h.hp <= 0) {
      dismount();
      act(h, actDead);
      h.timer = 0;
      heroDown();
    } else if (h.mountState != 2) {
      act(h, actHurt);
      h.timer = 4;
    }
  }

  /**
   * A fall in a duel ends it with duelCount - 1 wins; each win past 20 adds a chest, so 23 wins
   * give 3.
   */
  private void heroDown()
  {
    if (this.duelState >= 0) {
      this.duelResult = this.duelCount - 1;
      if (this.duelResult > 20) {
        this.chestCount += this.duelResult - 20;
      }
      go(29);
    } else if (this.pursuitTarget != null) {
      pursuitEnd(false);
    } else {
      this.failTimer = 0;
      go(26);
    }
  }

  private void kill(General e)
  {
    act(e, actDead);
    e.timer = 16;
    int p = power();
    // anim 2 fighters are generals and end a bout, a pursuit or the stage fight.
    if (e.anim == 2) {
      this.bounty += 10;
      // A general gives 100 + 40 per power point; a soldier 10 + 4.
      gainExp(100 + p * 40);
      if (this.duelState >= 0) {
        nextBout();
      } else if (e == this.pursuitTarget) {
        this.chestCount++;
        this.taskTargetFlag = 1;
        pursuitEnd(true);
      } else {
        this.stageStats[3]++;
        this.generalDown = true;
        this.slowDown = 30;
        markAreas();
        checkStageEnd();
      }
      return;
    }
    this.stageStats[2]++;
    this.bounty++;
    gainExp(10 + p * 4);
    this.areaLeft[this.areaIndex]--;
    // Task kills count only in the task's area while it runs; reaching the goal sets state 2 and
    // message 2.
    if ((this.taskState == 1) && (this.taskCounterIndex >= 0) && (this.areaIndex == this.taskTargets[0][0]) && (++this.taskCounters[0] >= this.taskGoal)) {
      this.taskState = 2;
      message(2);
      markAreas();
    }
    // 30% of soldiers drop a pickup of kind 0..8.
    if (random(0, 100) < 30) {
      this.drops.addElement(new Sprite(4, random(0, 9), e.posX, e.posY));
    }
    // Notice 0 tells that a field area before the last is cleared.
    if ((this.areaLeft[this.areaIndex] == 0) && (this.areaIndex < 4)) {
      this.noticeIndex = 0;
      this.noticeTimer = 24;
    }
    checkStageEnd();
  }

  //the general's fall ends the stage; in hard mode every enemy must fall too
  private void checkStageEnd()
  {
    if ((!this.generalDown) || (this.stageOver)) {
      return;
    }
    int left = 0;
    for (int a = 1; a < 5; a++) {
      left += this.areaLeft[a];
    }
    // Message 12 tells that soldiers remain somewhere.
    if ((this.killAllMode > 0) && (left > 0)) {
      message(12);
      return;
    }
    this.stageOver = true;
    this.cutscene = true;
    message(7);
  }

  //walk to the hero and strike on a timer; a pursued general runs away until cornered
  private void fighters()
  {
    General h = this.hero;
    for (int k = this.enemies.size() - 1; k >= 0; k--) {
      General e = (General)this.enemies.elementAt(k);
      if (this.tick % 2 == 0) {
        e.nextFrame();
      }
      if (e.act == actDead) {
        // The dead linger 16 ticks before removal.
        if (--e.timer <= 0) {
          this.enemies.removeElement(e);
        }
        continue;
      }
      if (e.timer > 0) {
        e.timer--;
        // An enemy strike lands at timer 4 of its 10 if the hero is within 40 ahead and 14 deep.
        if ((e.act == actAttack) && (e.timer == 4) && (inReach(e, h, 40, 14))) {
          hurtHero(e.attack);
        }
        if (e.timer == 0) {
          act(e, actStand);
        }
        continue;
      }
      int dx = h.posX - e.posX;
      int dy = h.posY - e.posY;
      e.facing = dx >= 0 ? 0 : 1;
      if ((h.act == actDead) || (this.stageOver)) {
        act(e, actStand);
      } else if ((e == this.pursuitTarget) && (abs(dx) < 160) && (e.posX > 10) && (e.posX < areaWidth - 10)) {
        e.posX = clamp(e.posX - (dx > 0 ? 5 : -5), 10, areaWidth - 10);
        e.facing = 1 - e.facing;
        act(e, actWalk);
      } else if ((abs(dx) <= 40) && (abs(dy) <= 10)) {
        act(e, actStand);
        if (--e.cool <= 0) {
          act(e, actAttack);
          e.timer = 10;
          e.cool = random(12, 30);
        }
      } else {
        // Approach steps are 3 across and 2 deep, stopping 32 short across.
        if (abs(dx) > 32) {
          e.posX += dx > 0 ? 3 : -3;
        }
        if (abs(dy) > 2) {
          e.posY += dy > 0 ? 2 : -2;
        }
        act(e, actWalk);
      }
    }
  }

  /**
   * hp and attack scale by (4 - grade) / 3: with power 2 and grade 1, hp is 800 and attack 24;
   * grade 2 takes two thirds of each.
   */
  private General makeGeneral(int type, int p)
  {
    int grade = GameData.generalGrades[type];
    General g = new General(2, 400, 200, (400 + 200 * p) * (4 - grade) / 3);
    g.type = type;
    g.grade = grade;
    g.attack = (12 + 6 * p) * (4 - grade) / 3;
    g.defense = 2 + 2 * p;
    g.group = 2 + this.groupSeq++;
    g.facing = 1;
    g.cool = 20;
    return g;
  }

  /**
   * Positions are stored in screen space at the moment of the hit.
   */
  private void number(int value, int x, int y)
  {
    for (int k = 0; k < this.damageNumbers.length; k += 4) {
      if (this.damageNumbers[k] < 0) {
        this.damageNumbers[k] = this.numberLife;
        this.damageNumbers[k + 1] = value;
        this.damageNumbers[k + 2] = x + this.cameraX;
        this.damageNumbers[k + 3] = y + this.cameraY;
        return;
      }
    }
  }

  /**
   * Flashes one fighter group for 8 ticks.
   */
  private void blink(int group)
  {
    this.blinkGroup = group;
    this.blinkTimer = 8;
  }

  /**
   * Adds a percent of max hp, capped at max hp.
   */
  private void heal(int percent)
  {
    this.hero.hp = Math.min(this.hero.maxHp, this.hero.hp + this.hero.maxHp * percent / 100);
    this.hero.hurt(0);
  }

  /**
   * Kinds: 0 full rage, 1..3 heal 30, 50 or 100%, 4 a chest, 5..8 exp of (kind - 4)² × 20 ×
   * (campaign + 1); kind 7 in campaign 1 gives 360.
   */
  private void take(int kind)
  {
    this.pickupItem = (byte)(32 + kind);
    this.pickupTimer = 0;
    this.pickupExp = 0;
    switch (kind) {
    case 0:
      this.rage = 1000;
      break;
    case 1:
      heal(30);
      break;
    case 2:
      heal(50);
      break;
    case 3:
      heal(100);
      break;
    case 4:
      this.chestCount++;
      message(9);
      break;
    default:
      this.pickupExp = (kind - 4) * (kind - 4) * 20 * (this.campaign + 1);
      gainExp(this.pickupExp);
    }
  }

  /**
   * Levels up while the experience allows, up to level 30, or 99 with purchases[3]. Reaching the
   * cap without it offers the purchase, once a stage; otherwise message 8 tells of the cap.
   */
  private void gainExp(int n)
  {
    // The loop lets one gain cross several levels.
    this.exp += n;
    while (this.exp - this.levelExp >= this.expNeeded) {
      if (this.level >= cap()) {
        // At the cap exp is held at the level's end, so the bar stays full.
        this.exp = this.levelExp + this.expNeeded;
        if ((this.purchases[3] == 0) && (!this.capOffered)) {
          this.capOffered = true;
          // The offer returns to the current state when it closes.
          sms(3, this.state);
        } else {
          message(8);
        }
        return;
      }
      this.levelExp += this.expNeeded;
      this.level++;
      this.expNeeded = expFor(this.level);
      updateStats();
      // Bit 0 queues the level-up box, type 13.
      this.pendingMessages |= 1;
    }
  }

  /**
   * levelStats has levelStride values per level: attack, defence, life, critical; equipment adds
   * on top. Current hp is kept but capped at the new max.
   */
  private void updateStats()
  {
    int base = this.level * GameData.levelStride;
    boolean armor = this.armorItems[this.armorEquipped] >= 0;
    this.attack = GameData.levelStats[base] + (this.weaponItems[this.weaponEquipped] >= 0 ? this.weaponAttack[this.weaponEquipped] : 0);
    this.defense = GameData.levelStats[base + 1] + (armor ? this.armorDefense[this.armorEquipped] : 0) + (this.horseEquipped >= 0 ? this.horseDefense[this.horseEquipped] : 0);
    this.life = GameData.levelStats[base + 2] + (armor ? this.armorLife[this.armorEquipped] : 0);
    this.critical = GameData.levelStats[base + 3];
    this.maxStamina = this.horseEquipped >= 0 ? this.horseStamina[this.horseEquipped] : 0;
    this.hero.maxHp = this.life;
    this.hero.hp = Math.min(this.hero.hp, this.life);
    this.hero.hurt(0);
  }

  /**
   * middleSprites ends in ascending posY order; ties keep their order, with the hero first.
   */
  private void layers()
  {
    Vector all = new Vector();
    all.addElement(this.hero);
    for (int k = 0; k < this.enemies.size(); k++) {
      all.addElement(this.enemies.elementAt(k));
    }
    for (int k = 0; k < this.npcSprites.size(); k++) {
      all.addElement(this.npcSprites.elementAt(k));
    }
    Sprite[] sorted = toArray(all);
    for (int i = 1; i < sorted.length; i++) {
      Sprite s = sorted[i];
      int j = i - 1;
      for (; (j >= 0) && (sorted[j].posY > s.posY); j--) {
        sorted[j + 1] = sorted[j];
      }
      sorted[j + 1] = s;
    }
    this.middleSprites = sorted;
    this.backSprites = toArray(this.drops);
    this.frontSprites = toArray(this.sparks);
    showProps(this.lowerProps);
    showProps(this.upperProps);
  }

  /**
   * Props show only within 40 pixels of the screen.
   */
  private void showProps(Sprite[] props)
  {
    for (int k = 0; (props != null) && (k < props.length); k++) {
      int x = props[k].posX + this.cameraX;
      props[k].visible = (x > -40) && (x < this.width + 40);
    }
  }

  private static Sprite[] toArray(Vector v)
  {
    Sprite[] array = new Sprite[v.size()];
    v.copyInto(array);
    return array;
  }

  private void playKey(int key)
  {
    if (this.messageType >= 13) {
      if (key == keyFire) {
        this.messageType = -1;
      }
      return;
    }
    if ((!this.sceneReady) || (this.stageOver)) {
      return;
    }
    // Bags open only on the stage's own battlefield, not in a pursuit or a duel.
    boolean field = (this.state == 14) && (this.pursuitTarget == null);
    switch (key) {
    case keyFire:
      if ((this.campMode) && (this.npcSelected >= 0)) {
        talk();
      } else {
        heroAttack();
      }
      break;
    case keyOk:
      if (this.state == 14) {
        // Only the battlefield can pause; suspend stops the music and saves.
        this.pausedState = 14;
        go(9);
        suspend();
      }
      break;
    case keyBack:
      if (field) {
        go(15);
      }
      break;
    case keyMap:
      this.screen.makeMinimap(this.mapIndex);
      break;
    case keySpecial:
      heroSpecial();
      break;
    case keyMount:
      mount();
      break;
    case keyKill:
      ultimate();
      break;
    case keySkip:
      // The suit key needs purchase 0, no suit yet, no cutscene, a map past 3 and the field.
      if ((this.purchases[0] > 0) && (this.purchases[4] == 0) && (!this.cutscene) && (this.mapIndex > 3) && (this.shopEnabled > 0)) {
        sms(4, 14);
      }
      break;
    }
  }

  /**
   * Role 1 gives tasks; roles 2 and up answer message 31 until the suit is bought, then role 2
   * opens duels and role 3 pursuits.
   */
  private void talk()
  {
    int role = this.npcs[this.npcSelected][0];
    if ((role == 1) && (this.taskState < 3)) {
      this.selection = (byte)(this.taskState == 0 ? 0 : this.taskState == 1 ? 2 : 1);
      go(20);
    } else if ((role >= 2) && (this.purchases[4] == 0)) {
      message(31);
    } else if (role == 2) {
      go(27);
    } else if (role == 3) {
      this.pursuit = 0;
      this.pursuitTop = 0;
      go(30);
    }
  }

  /****************************** 任务、宝箱与装备 ******************************/

  private void taskKey(int key, boolean ok)
  {
    // Choice 0 accepts the task, 1 claims the reward; the rest close the menu.
    if (ok && (this.selection == 0)) {
      //only the soldiers still standing in the task area can be counted
      this.taskGoal = Math.min(GameData.stageData[this.stageId * 6 + 4], this.areaLeft[this.taskTargets[0][0]]);
      // A goal of 0 is met at once.
      this.taskState = this.taskGoal > 0 ? 1 : 2;
      this.taskId = this.stageId;
      this.taskCounterIndex = 0;
      this.taskCounters[0] = 0;
      this.taskTargetIndex = 0;
      this.taskTargetFlag = 0;
      markAreas();
      go(14);
    } else if (ok && (this.selection == 1)) {
      go(21);
    } else if (ok || (key == keyBack)) {
      go(14);
    }
  }

  private void takeTaskReward()
  {
    this.taskState = 3;
    this.taskId = -1;
    this.taskCounterIndex = -1;
    this.taskTargetIndex = -1;
    markAreas();
    if (this.taskReward < 0) {
      // go() runs before gainExp, so an offer opened at the cap returns to the battlefield.
      go(14);
      gainExp(-this.taskReward);
    } else {
      makeItem(this.taskReward);
      this.itemReturn = 14;
      giveNewItem();
    }
  }

  //a random weapon, armour or horse; tiers rise with the campaign
  private void rollChest()
  {
    // Tiers run from campaign / 2 to campaign + 1, at most 7: campaign 4 gives 2..5.
    int tier = random(this.campaign / 2, Math.min(8, this.campaign + 2));
    makeItem(random(0, 3) * 9 + tier);
  }

  /**
   * Weapon attack 10 + 12 per tier + 0..5, skill 27 or 28 at 1 in 4; armour defence 4 + 5 per tier
   * + 0..2, life 30 + 30 per tier, skill 29; horse defence 2 + 3 per tier, stamina 300 + 100 per
   * tier, skill 30 or 31.
   */
  private void makeItem(int id)
  {
    int tier = id % 9;
    this.newItem = id;
    this.rewardType = id / 9;
    this.newItemSkill = 0;
    if (this.rewardType == 0) {
      this.newItemValue = 10 + tier * 12 + random(0, 6);
      this.newItemSkill = random(0, 4) == 0 ? random(27, 29) : 0;
    } else if (this.rewardType == 1) {
      this.newItemValue = 4 + tier * 5 + random(0, 3);
      this.newItemValue2 = 30 + tier * 30;
      this.newItemSkill = random(0, 4) == 0 ? 29 : 0;
    } else {
      this.newItemValue = 2 + tier * 3;
      this.newItemValue2 = 300 + tier * 100;
      this.newItemSkill = random(0, 4) == 0 ? random(30, 32) : 0;
    }
  }

  /**
   * 0 weapons, 1 armour, anything else horses.
   */
  private byte[] bag(int category)
  {
    return category == 0 ? this.weaponItems : category == 1 ? this.armorItems : this.horseItems;
  }

  private void putItem(int slot)
  {
    if (this.rewardType == 0) {
      this.weaponItems[slot] = (byte)this.newItem;
      this.weaponAttack[slot] = (short)this.newItemValue;
      this.weaponSkill[slot] = (byte)this.newItemSkill;
    } else if (this.rewardType == 1) {
      this.armorItems[slot] = (byte)this.newItem;
      this.armorDefense[slot] = (short)this.newItemValue;
      this.armorLife[slot] = (short)this.newItemValue2;
      this.armorSkill[slot] = (byte)this.newItemSkill;
    } else {
      this.horseItems[slot] = (byte)this.newItem;
      this.horseDefense[slot] = (short)this.newItemValue;
      this.horseStamina[slot] = (short)this.newItemValue2;
      this.horseSkill[slot] = (byte)this.newItemSkill;
      this.horseAway[slot] = 0;
    }
    //the first horse, skilled weapon or armour tells about itself
    int bit = this.rewardType == 2 ? 2 : this.rewardType == 1 ? 8 : this.newItemSkill > 0 ? 4 : 0;
    // Only bits not yet in firstItems queue a box: 2 for type 14, 4 for 15, 8 for 16.
    this.pendingMessages |= bit & ~this.firstItems;
    this.firstItems |= bit;
    // Replacing the equipped slot applies the new item's stats at once.
    if (isEquippedSlot(this.rewardType, slot)) {
      equip(this.rewardType, slot);
    }
  }

  //puts the new item in a free slot of its bag
  private boolean storeNewItem()
  {
    // The lowest free slot within room() wins.
    byte[] items = bag(this.rewardType);
    for (int k = 0; k < room(); k++) {
      if (items[k] < 0) {
        putItem(k);
        return true;
      }
    }
    return false;
  }

  /**
   * A full bag first offers the larger bag (returning to 17) when unpaid; with it paid, the
   * replace screen opens.
   */
  private void giveNewItem()
  {
    if (storeNewItem()) {
      afterItem();
    } else if (this.purchases[2] == 0) {
      sms(2, 17);
    } else {
      openReplace();
    }
  }

  private void openReplace()
  {
    this.equipCategory = (byte)this.rewardType;
    openEquip(3);
  }

  //mode 0 browses, 3 places a new item in a full bag
  private void openEquip(int mode)
  {
    // At most five rows show; the cursor can still reach every usable slot.
    this.selection = (byte)mode;
    this.replaceChoice = -1;
    this.discardChoice = -1;
    this.equipSlots = Math.min(5, room());
    go(17);
  }

  /**
   * From chests (22) it loops while chests remain, then moves on; otherwise it returns to
   * itemReturn.
   */
  private void afterItem()
  {
    if (this.itemReturn != 22) {
      go(this.itemReturn);
    } else if (this.chestCount > 0) {
      this.rewardStep = 3;
      go(22);
    } else {
      nextStage();
    }
  }

  private void equipKey(int key, boolean ok, boolean across, int step)
  {
    int c = this.equipCategory;
    int slot = this.equipCursor[c];
    if ((this.replaceChoice >= 0) || (this.discardChoice >= 0)) {
      // Left answers 0, meaning yes; Right answers 1.
      byte choice = (byte)(key == keyLeft ? 0 : 1);
      if (across && (this.replaceChoice >= 0)) {
        this.replaceChoice = choice;
      } else if (across) {
        this.discardChoice = choice;
      } else if (ok && (this.replaceChoice == 0)) {
        // The new item overwrites the slot under the cursor.
        putItem(slot);
        afterItem();
      } else if (ok && (this.discardChoice == 0)) {
        // Discarding leaves the bag unchanged.
        afterItem();
      }
      if (ok || (key == keyBack)) {
        this.replaceChoice = -1;
        this.discardChoice = -1;
      }
    } else if (across) {
      this.equipCursor[c] = (byte)clamp(slot + step, 0, room() - 1);
      this.equipScroll[c] = (byte)clamp(this.equipScroll[c], this.equipCursor[c] - this.equipSlots + 1, this.equipCursor[c]);
    } else if (ok && (this.selection >= 3)) {
      this.replaceChoice = 0;
    } else if (ok) {
      equip(c, slot);
    } else if ((key == keyBack) && (this.selection >= 3)) {
      this.discardChoice = 0;
    } else if (key == keyBack) {
      go(15);
    }
  }

  private boolean isEquippedSlot(int category, int slot)
  {
    return slot == (category == 0 ? this.weaponEquipped : category == 1 ? this.armorEquipped : this.horseEquipped);
  }

  //a horse that ran away cannot be equipped until the hero is back in camp
  private void equip(int category, int slot)
  {
    // Empty slots are ignored.
    if (bag(category)[slot] < 0) {
      return;
    }
    if (category == 0) {
      this.weaponEquipped = (byte)slot;
    } else if (category == 1) {
      this.armorEquipped = (byte)slot;
    } else if (this.horseAway[slot] > 0) {
      return;
    } else {
      // Changing horse sets the hero down first.
      if (this.hero.mountState == 2) {
        dismount();
        act(this.hero, actStand);
      }
      this.horseEquipped = (byte)slot;
    }
    updateStats();
    if (category == 2) {
      this.stamina = this.maxStamina;
    }
    this.paletteChanged = true;
  }

  //items 8, 17 and 26, each in a free slot or the last one, and equipped
  private void grantSuit()
  {
    for (int c = 0; c < 3; c++) {
      byte[] items = bag(c);
      int slot = room() - 1;
      // Scans downward, so the lowest free slot wins; with none free, the last slot is
      // overwritten.
      for (int k = room() - 1; k >= 0; k--) {
        if (items[k] < 0) {
          slot = k;
        }
      }
      makeItem(c * 9 + 8);
      putItem(slot);
      equip(c, slot);
    }
    // No new item is left waiting afterwards.
    this.newItem = -1;
  }

  /****************************** 单挑与追袭 ******************************/

  private void startDuel()
  {
    // Clears the camp scene and starts bout 1 in a screen-wide arena; the hero keeps his hp.
    this.duelState = 0;
    this.duelCount = 0;
    this.duelResult = 0;
    this.campMode = false;
    this.enemies.removeAllElements();
    this.npcSprites.removeAllElements();
    this.drops.removeAllElements();
    this.lowerProps = null;
    this.upperProps = null;
    this.hero.posX = 60;
    this.hero.posY = 200;
    this.hero.facing = 0;
    this.cameraX = 0;
    this.cameraY = 0;
    nextBout();
    layers();
    go(28);
  }

  //the next general at full strength; the hero keeps his hp
  private void nextBout()
  {
    this.duelCount++;
    // Generals cycle through types 1 to n - 1 of generalNames at power 15: with 6 names, bout 6
    // brings type 1 again.
    General g = makeGeneral(1 + (this.duelCount - 1) % (GameData.generalNames.length - 1), 15);
    g.posX = 200;
    this.enemies.removeAllElements();
    this.enemies.addElement(g);
    this.bosses[0] = g;
    this.bossIndex = 0;
    this.duelIntro = 80;
  }

  /**
   * Keeps the best win count, restores the stage general's bar and returns to a healed camp.
   */
  private void endDuel()
  {
    if (this.duelCount - 1 > this.records[4]) {
      this.records[4] = this.duelCount - 1;
      saveRecords();
    }
    this.duelState = -1;
    this.bosses[0] = this.stageGeneral;
    heal(100);
    act(this.hero, actStand);
    enterArea(0, 240);
    go(14);
  }

  private void startPursuit()
  {
    int row = this.pursuit * GameData.pursuitStride;
    // Tasks and pursuits share the task header, so the stage's task state is restored when the
    // pursuit ends.
    this.savedTask = this.taskState;
    this.taskState = 1;
    this.taskTargetIndex = 1;
    this.taskTargetFlag = 0;
    this.taskCounterIndex = -1;
    this.taskTargets[1][0] = 4;
    this.taskTargets[1][2] = GameData.pursuitData[row + 2];
    // Seconds become ticks at 16 a second.
    this.taskCounters[13] = GameData.pursuitData[row + 2] << 4;
    // The marker position comes from the current map's layout data.
    int corner = GameData.layoutStarts[22 + this.mapIndex] + 4 * 5;
    short[] marker = { GameData.layouts[corner + 2], GameData.layouts[corner + 3] };
    this.markers = marker;
    // The pursued general is two power points stronger than the stage.
    this.pursuitTarget = makeGeneral(GameData.pursuitData[row], power() + 2);
    this.bosses[1] = this.pursuitTarget;
    enterArea(4, 40);
    go(14);
  }

  //back to camp, with a chest when caught
  private void pursuitEnd(boolean caught)
  {
    this.pursuitTarget = null;
    this.markers = null;
    this.taskState = this.savedTask;
    // Task pointers are rebuilt from the restored state.
    this.taskTargetIndex = (this.taskState == 1) || (this.taskState == 2) ? 0 : -1;
    this.taskCounterIndex = this.taskTargetIndex;
    this.campBanner = caught ? 6 : 5;
    // A fallen hero comes back with full hp.
    if (this.hero.hp <= 0) {
      heal(100);
    }
    act(this.hero, actStand);
    enterArea(0, 240);
    go(14);
  }

  /****************************** 短信 ******************************/

  private void sms(int item, int back)
  {
    // smsReturn is where a declined or finished offer goes back.
    this.smsItem = item;
    this.smsReturn = back;
    this.smsState = 0;
    go(31);
  }

  /**
   * Sends one message for the current offer. The host has no sms connection, so the open fails
   * and the order stays unpaid.
   */
  public void run()
  {
    // Read once, so the count and flag below belong to the offer that started this thread.
    int item = this.smsItem;
    try {
      MessageConnection conn = (MessageConnection)Connector.open(smsAddress);
      TextMessage msg = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
      msg.setPayloadText("MC" + item);
      conn.send(msg);
      conn.close();
      // Counting and saving take the engine's lock, as update() reads purchases.
      synchronized (this) {
        if (++this.smsSent[item] >= GameData.smsCounts[item]) {
          this.purchases[item] = 1;
        }
        saveProgress();
      }
      this.smsState = 3;
    } catch (Exception e) {
      this.smsState = 2;
    }
  }

  //leaving the offer: what a purchase gives, or the way on without it
  private void smsDone()
  {
    // Reads the flag set by run() before the offer's effect is applied.
    boolean paid = this.purchases[this.smsItem] > 0;
    this.smsState = 0;
    switch (this.smsItem) {
    case 0:
      // Purchase 0 opens every locked campaign from index 2.
      for (int k = 2; paid && (k < this.campaignStatus.length); k++) {
        if (this.campaignStatus[k] < 0) {
          this.campaignStatus[k] = 0;
        }
      }
      go(12);
      break;
    case 1:
      if (paid) {
        revive();
      } else {
        restartStage();
      }
      break;
    case 2:
      if (paid && storeNewItem()) {
        afterItem();
      } else {
        // Without room, the replace screen opens.
        openReplace();
      }
      break;
    case 3:
      go(this.smsReturn);
      if (paid) {
        // gainExp(0) resumes the level-ups held at the old cap.
        gainExp(0);
      }
      break;
    case 4:
      // Restores the pause target, since the offer may have opened from the pause menu.
      this.pausedState = this.pauseReturn;
      go(this.smsReturn);
      if (paid) {
        grantSuit();
      }
      break;
    }
  }

  //full hp and rage, 5 chests, 5 levels and unlimited 必杀 for the stage
  private void revive()
  {
    // The revive is used up: its flag and count reset so it can be offered again.
    this.purchases[1] = 0;
    this.smsSent[1] = 0;
    // Up to five levels, stopping at the cap.
    for (int k = 0; (k < 5) && (this.level < cap()); k++) {
      this.levelExp += this.expNeeded;
      this.level++;
      this.expNeeded = expFor(this.level);
    }
    this.exp = Math.max(this.exp, this.levelExp);
    updateStats();
    heal(100);
    this.hero.act = -1;
    act(this.hero, actStand);
    this.rage = 1000;
    this.chestCount += 5;
    this.unlimitedRage = true;
    // Bit 21 queues message type 34.
    this.pendingMessages |= 1 << (34 - 13);
    go(14);
  }

  /****************************** 存档 ******************************/

  private void writeStore(String name, byte[] data)
  {
    // One record per store: the first write adds record 1, later writes replace it.
    try {
      RecordStore rs = RecordStore.openRecordStore(name, true);
      if (rs.getNumRecords() == 0) {
        rs.addRecord(data, 0, data.length);
      } else {
        rs.setRecord(1, data, 0, data.length);
      }
      rs.closeRecordStore();
    } catch (Exception e) {
    }
  }

  /**
   * Returns null when the store or its record is missing.
   */
  private DataInputStream readStore(String name)
  {
    try {
      RecordStore rs = RecordStore.openRecordStore(name, false);
      byte[] data = rs.getRecord(1);
      rs.closeRecordStore();
      return new DataInputStream(new ByteArrayInputStream(data));
    } catch (Exception e) {
      return null;
    }
  }

  private void deleteStore(String name)
  {
    try {
      RecordStore.deleteRecordStore(name);
    } catch (Exception e) {
    }
  }

  /**
   * True when a progress record can be read.
   */
  private boolean hasSave()
  {
    return readStore("progress") != null;
  }

  /**
   * Skipped until a game has started; the write order must match loadProgress exactly.
   */
  private void saveProgress()
  {
    if (!this.playing) {
      return;
    }
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      // 5 purchase flags, 5 send counts, 8 campaign statuses.
      dos.write(this.purchases);
      dos.write(this.smsSent);
      dos.write(this.campaignStatus);
      //after the eighth campaign the next game is the first in hard mode
      boolean wrap = this.campaign >= this.campaignStatus.length;
      dos.writeByte(wrap ? 0 : this.campaign);
      dos.writeByte(wrap ? 1 : this.killAllMode);
      dos.writeByte(this.level);
      dos.writeInt(this.exp);
      dos.writeShort(this.chestCount);
      dos.writeByte(this.tipsShown);
      dos.writeByte(this.firstItems);
      dos.write(this.weaponItems);
      dos.write(this.weaponSkill);
      dos.write(this.armorItems);
      dos.write(this.armorSkill);
      dos.write(this.horseItems);
      dos.write(this.horseSkill);
      for (int k = 0; k < 10; k++) {
        dos.writeShort(this.weaponAttack[k]);
        dos.writeShort(this.armorDefense[k]);
        dos.writeShort(this.armorLife[k]);
        dos.writeShort(this.horseDefense[k]);
        dos.writeShort(this.horseStamina[k]);
      }
      dos.writeByte(this.weaponEquipped);
      dos.writeByte(this.armorEquipped);
      dos.writeByte(this.horseEquipped);
      writeStore("progress", bos.toByteArray());
    } catch (Exception e) {
    }
  }

  /**
   * Returns false without a store or on a short record.
   */
  private boolean loadProgress()
  {
    DataInputStream dis = readStore("progress");
    if (dis == null) {
      return false;
    }
    try {
      dis.readFully(this.purchases);
      dis.readFully(this.smsSent);
      dis.readFully(this.campaignStatus);
      this.campaign = dis.readByte();
      this.killAllMode = dis.readByte();
      this.level = dis.readByte();
      this.exp = dis.readInt();
      this.chestCount = dis.readShort();
      this.tipsShown = dis.readByte();
      this.firstItems = dis.readByte();
      dis.readFully(this.weaponItems);
      dis.readFully(this.weaponSkill);
      dis.readFully(this.armorItems);
      dis.readFully(this.armorSkill);
      dis.readFully(this.horseItems);
      dis.readFully(this.horseSkill);
      for (int k = 0; k < 10; k++) {
        this.weaponAttack[k] = dis.readShort();
        this.armorDefense[k] = dis.readShort();
        this.armorLife[k] = dis.readShort();
        this.horseDefense[k] = dis.readShort();
        this.horseStamina[k] = dis.readShort();
        // Every horse is back after loading.
        this.horseAway[k] = 0;
      }
      this.weaponEquipped = dis.readByte();
      this.armorEquipped = dis.readByte();
      this.horseEquipped = dis.readByte();
    } catch (Exception e) {
      return false;
    }
    // levelExp is the sum of the spans below the level: level 3 gives 100 + 150 + 200 = 450.
    this.levelExp = 0;
    for (int k = 0; k < this.level; k++) {
      this.levelExp += expFor(k);
    }
    this.expNeeded = expFor(this.level);
    updateStats();
    this.hero.hp = this.hero.maxHp;
    this.paletteChanged = true;
    return true;
  }

  /**
   * Five ints, eight rank bytes, then the volume byte.
   */
  private void saveRecords()
  {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      for (int k = 0; k < this.records.length; k++) {
        dos.writeInt(this.records[k]);
      }
      dos.write(this.ranks);
      dos.writeByte(this.volume);
      writeStore("records", bos.toByteArray());
    } catch (Exception e) {
    }
  }

  /**
   * With no store dis is null, so the first read throws and the defaults stay.
   */
  private void loadRecords()
  {
    DataInputStream dis = readStore("records");
    try {
      for (int k = 0; k < this.records.length; k++) {
        this.records[k] = dis.readInt();
      }
      dis.readFully(this.ranks);
      this.volume = dis.readByte();
      //the sound answer given at this start stands
    } catch (Exception e) {
    }
  }
}
