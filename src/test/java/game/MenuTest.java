/*
 * Steps through the main menu's entries in one started game, in order: settings, help, rankings,
 * about, new game without and with a save, continue after a restart, scrolling and exit. Each test
 * picks an entry by its index with Game.pick and backs out with soft right until the menu returns,
 * state 4. Game.stored checks the "records" and "progress" stores. The order matters: test 5 needs
 * no "progress" store and writes one, test 6 needs that store, and test 9 ends the MIDlet.
 */
package game;

import static game.Game.engine;
import static game.Game.press;
import static game.Game.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

//each test begins and ends at the main menu
@TestMethodOrder(OrderAnnotation.class)
class MenuTest
{
  @BeforeAll
  static void start() throws Exception
  {
    Game.start();
    Game.toMenu();
  }

  @Test
  @Order(1)
  void settingsKeepTheVolumeWithinItsRange()
  {
    Game.pick(2);
    waitFor(() -> engine.state == 6, "settings");
    // Twelve presses each way go past both ends: the volume stops at 9 going right and at 0 going
    // left. The last right leaves it at 1 before leaving, and leaving settings must have written
    // the "records" store.
    for (int k = 0; k < 12; k++) {
      press(Game.RIGHT);
    }
    assertEquals(9, engine.volume);
    for (int k = 0; k < 12; k++) {
      press(Game.LEFT);
    }
    assertEquals(0, engine.volume);
    press(Game.RIGHT);
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 4, "the menu");
    assertTrue(Game.stored("records"));
  }

  @Test
  @Order(2)
  void helpTurnsItsNinePages()
  {
    Game.pick(3);
    waitFor(() -> engine.state == 7, "help");
    assertEquals(9, engine.helpPageCount);
    // Left from page 0 wraps to page 8, the last of nine, and two rights go 8, 0, 1, so paging
    // wraps both ways.
    press(Game.LEFT);
    assertEquals(8, engine.helpPage);
    press(Game.RIGHT);
    press(Game.RIGHT);
    assertEquals(1, engine.helpPage);
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 4, "the menu");
  }

  @Test
  @Order(3)
  void rankingsShowTwoPages()
  {
    Game.pick(4);
    waitFor(() -> engine.state == 10, "rankings");
    // The rankings have pages 0 and 1, stepped by right and left.
    press(Game.RIGHT);
    assertEquals(1, engine.rankingPage);
    press(Game.LEFT);
    assertEquals(0, engine.rankingPage);
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 4, "the menu");
  }

  @Test
  @Order(4)
  void aboutGoesBack()
  {
    Game.pick(5);
    waitFor(() -> engine.state == 8, "about");
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 4, "the menu");
  }

  @Test
  @Order(5)
  void newGameWithoutASaveTellsTheStoryThenOpensCampaignSelect()
  {
    assertFalse(Game.stored("progress"));
    Game.pick(0);
    // A story with more than five characters typed is on storyStep 1; no key is pressed, so it
    // must reach campaign select, state 12, by itself, with campaign 0 and a written "progress"
    // store.
    waitFor(() -> engine.storyChars > 5, "the story to be typed");
    assertEquals(1, engine.storyStep);
    waitFor(() -> engine.state == 12, "the story to end by itself");
    assertEquals(0, engine.campaign);
    assertTrue(Game.stored("progress"));
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 4, "the menu");
  }

  @Test
  @Order(6)
  void newGameAsksBeforeClearingTheSave()
  {
    Game.pick(0);
    // With a save, new game first asks, state 5 with storyStep 0; right and then fire answer no,
    // and the save is kept.
    waitFor(() -> (engine.state == 5) && (engine.storyStep == 0), "the question");
    press(Game.RIGHT);
    press(Game.FIRE);
    waitFor(() -> engine.state == 4, "the menu after no");
    assertTrue(Game.stored("progress"));

    // Right then left comes back to the first answer, and soft left accepts it: "progress" is
    // deleted and the story starts, and '0' then leads on to campaign select.
    Game.pick(0);
    press(Game.RIGHT);
    press(Game.LEFT);
    press(Game.SOFT_LEFT);
    waitFor(() -> engine.storyStep == 1, "the story after yes");
    assertFalse(Game.stored("progress"));
    press('0');
    waitFor(() -> engine.state == 12, "campaign select");
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 4, "the menu");
  }

  @Test
  @Order(7)
  void continueLoadsTheSaveInARestartedGame()
  {
    // These values are written straight into the engine, and hideNotify makes it save them; after
    // a restart, Continue, entry 1, must bring back each one.
    engine.campaignStatus[1] = 0;
    engine.campaign = 1;
    engine.level = 4;
    engine.chestCount = 3;
    engine.horseItems[0] = 18;
    engine.horseEquipped = 0;
    // hidden by a call: the engine pauses and saves
    Game.canvas.hideNotify();
    Game.restart();
    Game.toMenu();
    Game.pick(1);
    waitFor(() -> engine.state == 12, "campaign select");
    assertEquals(1, engine.campaign);
    assertEquals(4, engine.level);
    assertEquals(3, engine.chestCount);
    assertEquals(18, engine.horseItems[0]);
    assertEquals(0, engine.horseEquipped);
    assertEquals(0, engine.campaignStatus[1]);
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 4, "the menu");
  }

  //the labels slide down towards an entry above
  @Test
  @Order(8)
  void theMenuScrollsUpTowardsAnEntryAbove()
  {
    Game.pick(1);
    waitFor(() -> engine.state == 12, "campaign select");
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 4, "the menu");
    // The key is sent as a raw press and release so the test can watch menuScroll while the labels
    // move; its sign gives the direction.
    Game.canvas.keyPressed(Game.UP);
    Game.canvas.keyReleased(Game.UP);
    waitFor(() -> engine.menuScroll != 0, "the menu to scroll");
    assertTrue(engine.menuScroll < 0);
  }

  @Test
  @Order(9)
  void exitShowsTheClosingPictureThenEndsTheMidlet()
  {
    // Exit, entry 6, shows the closing picture, state 11, and the MIDlet ends with
    // GameMIDlet.instance set to null; tick past 40 shows the picture stayed up for more than 40
    // ticks first.
    Game.pick(6);
    waitFor(() -> engine.state == 11, "the closing picture");
    waitFor(() -> GameMIDlet.instance == null, "the MIDlet to end");
    assertTrue(engine.tick > 40);
  }
}
