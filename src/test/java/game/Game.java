package game;

import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import engine.base.core.Engine;
import engine.base.core.General;
import engine.base.core.Sprite;

/**
 * Starts the game in MicroEmulator inside the test JVM, presses keys the way the host does and
 * waits for engine fields.
 */
class Game
{
  /**
   * Negative codes are the canvas's game keys. Number keys are passed as their characters, such as
   * '3'.
   */
  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int RIGHT = -4;
  static final int FIRE = -5;
  static final int SOFT_LEFT = -6;
  static final int SOFT_RIGHT = -7;

  static MainCanvas canvas;
  static Engine engine;

  //a fresh game with no RecordStores; the game reads them only after the sound question
  static void start() throws Exception
  {
    restart();
    String[] names = RecordStore.listRecordStores();
    // listRecordStores returns null when no store exists.
    for (int k = 0; (names != null) && (k < names.length); k++) {
      RecordStore.deleteRecordStore(names[k]);
    }
  }

  /**
   * Ends the running game, if any, the way it ends itself, then starts it again with the
   * RecordStores it left: they are files, as a phone keeps them (surefire puts user.home in target).
   */
  static void restart()
  {
    if (GameMIDlet.instance != null) {
      // The old MIDlet must be gone before a second one starts in this JVM.
      canvas.exitGame();
      waitFor(() -> GameMIDlet.instance == null, "the previous game to end");
    }
    // File RMS keeps the stores across restart. The system class loader makes GameMIDlet.instance
    // the same static the tests read.
    org.microemu.app.Headless.main(new String[] { "--rms", "file", "--resizableDevice", "240", "320", "--appclassloader", "system", "game.GameMIDlet" });
    // Also waits for gameScreen, since canvas and engine come from it.
    waitFor(() -> (GameMIDlet.instance != null) && (GameMIDlet.instance.gameScreen != null), "the MIDlet");
    canvas = GameMIDlet.instance.gameScreen;
    engine = canvas.engine;
  }

  //an engine field that no screen reads
  static Object field(String name)
  {
    try {
      Field f = Engine.class.getDeclaredField(name);
      // Needed to read fields that are not public.
      f.setAccessible(true);
      return f.get(engine);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static boolean stored(String name)
  {
    try {
      // Opening with false throws when the store is missing, and any exception counts as absent.
      RecordStore.openRecordStore(name, false).closeRecordStore();
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  static void waitFor(BooleanSupplier done, String what)
  {
    long end = System.currentTimeMillis() + 30000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        // Reports the engine state to help locate the hang. It reads -1 before any game has
        // started.
        fail("timed out waiting for " + what + " (state " + (engine == null ? -1 : engine.state) + ")");
      }
      sleep(10);
    }
  }

  static void sleep(long ms)
  {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  //one press and release, then a tick for the engine to take it
  static void press(int keyCode)
  {
    canvas.keyPressed(keyCode);
    canvas.keyReleased(keyCode);
    // Returns once the state changes or animTick moves, or silently after 200 ms if neither
    // happens.
    int t = engine.animTick;
    int s = engine.state;
    long end = System.currentTimeMillis() + 200;
    while ((engine.state == s) && (engine.animTick == t) && (System.currentTimeMillis() < end)) {
      sleep(5);
    }
  }

  static void hold(int keyCode, long ms)
  {
    canvas.keyPressed(keyCode);
    sleep(ms);
    canvas.keyReleased(keyCode);
  }

  //from the start to the main menu: sound off, intro skipped, title
  static void toMenu()
  {
    waitFor(() -> (engine.state == 2) && (engine.introPhase == 0), "the sound question");
    press(SOFT_RIGHT);
    waitFor(() -> engine.introPhase > 1, "the intro");
    press('0');
    waitFor(() -> (engine.state == 3) && (engine.tick >= 24), "the title");
    press(FIRE);
    waitFor(() -> engine.state == 4, "the main menu");
  }

  //moves the main menu's highlight to the entry and picks it
  static void pick(int entry)
  {
    waitFor(() -> {
      // One step per pass, waiting for the scroll to finish before the next step.
      if ((engine.state == 4) && (engine.menuSelected != entry)) {
        press(engine.menuSelected < entry ? DOWN : UP);
        waitFor(() -> engine.menuScroll == 0, "the menu to scroll");
      }
      return (engine.state == 4) && (engine.menuSelected == entry);
    }, "menu entry " + entry);
    press(FIRE);
  }

  //from the main menu: a new game (clearing any save) in campaign select
  static void toCampaigns()
  {
    pick(0);
    if (engine.storyStep == 0) {
      press(FIRE);
    }
    waitFor(() -> engine.storyStep == 1, "the story");
    press('0');
    waitFor(() -> engine.state == 12, "campaign select");
  }

  //from the main menu: a new game's first stage, in camp
  static void toPlay()
  {
    toCampaigns();
    press(FIRE);
    press(FIRE);
    settle();
    waitFor(() -> engine.messageType == 33, "message 33");
    press(FIRE);
  }

  //walks area by area to the given one; the test keeps the hero alive
  static void toArea(int area)
  {
    waitFor(() -> {
      if (engine.areaIndex != area) {
        settle();
        engine.hero.hp = engine.hero.maxHp;
        // x 470 or 10 is within 10 of an edge of the 480-wide area, so the 300 ms hold crosses it.
        // hp is refilled on every pass.
        engine.hero.posX = engine.areaIndex < area ? 470 : 10;
        hold(engine.areaIndex < area ? RIGHT : LEFT, 300);
      }
      return engine.areaIndex == area;
    }, "area " + area);
    settle();
  }

  //a living soldier (anim 1) or general (anim 2), in this area or the next that has one
  static General enemy(int anim)
  {
    Sprite[] all = engine.middleSprites;
    for (int k = 0; k < all.length; k++) {
      // Every sprite with anim 1 or 2 is taken to be a General.
      if ((all[k].anim == anim) && (((General)all[k]).hp > 0)) {
        return (General)all[k];
      }
    }
    // If no area up to the last has a living enemy, toArea waits for an area that does not exist
    // and fails after 30 s.
    toArea(engine.areaIndex + 1);
    return enemy(anim);
  }

  //a soldier of this area, or of the next one that has any, falls to one strike
  static void kill()
  {
    General s = enemy(1);
    s.hp = 1;
    strike(s);
  }

  //the hero fells the stage's general in area 4
  static void fellTheGeneral()
  {
    toArea(4);
    waitFor(() -> engine.bossIndex == 0, "the general's card");
    General g = engine.bosses[0];
    g.hp = 1;
    strike(g);
    waitFor(() -> g.hp == 0, "the general to fall");
  }

  //the closing dialog skipped, then the rating
  static void toRating()
  {
    until(() -> (engine.state == 18) && (engine.dialogType == 1), "the closing dialog");
    press('0');
    waitFor(() -> engine.state == 23, "the rating");
  }

  //five of each kind: full bags without the purchase
  static void fillBags()
  {
    for (int k = 0; k < 5; k++) {
      engine.weaponItems[k] = 1;
      engine.armorItems[k] = 10;
      engine.horseItems[k] = 19;
    }
  }

  //the hero steps up to the enemy, facing it, and strikes once
  static void strike(General e)
  {
    // Waits for play or state 28, an idle hero and no box message, so the FIRE is not taken by
    // something else.
    until(() -> ((engine.state == 14) || (engine.state == 28)) && (engine.hero.timer == 0) && (engine.messageType < 13), "the hero to be ready");
    // 30 to the left and facing right (0), so the strike lands on e.
    engine.hero.posX = e.posX - 30;
    engine.hero.posY = e.posY;
    engine.hero.facing = 0;
    press(FIRE);
  }

  //waits for the goal, closing key tips and box messages on the way
  static void until(BooleanSupplier goal, String what)
  {
    waitFor(() -> {
      if (goal.getAsBoolean()) {
        return true;
      }
      // A key tip (state 19) closes with 0, and box messages (type 13 and up) close with FIRE.
      // Each pass makes at most one press.
      if (engine.state == 19) {
        press('0');
      } else if ((engine.state == 14) && (engine.messageType >= 13)) {
        press(FIRE);
      }
      return false;
    }, what);
  }

  //waits for play, skipping a dialog too
  static void settle()
  {
    until(() -> {
      if (engine.state == 18) {
        press('0');
      }
      // Play means state 14 with the scene loaded and fully shown, and no box message open.
      return (engine.state == 14) && engine.sceneReady && (engine.sceneShown == 2) && (engine.messageType < 13);
    }, "play");
  }
}
