/*
 * Checks campaign select, the first stage's load and opening, and a later campaign's opening
 * dialog, running in order on one game that start leaves at campaign select. The third test
 * reaches the main menu by key presses and makes campaign 1 playable by setting its status to 0.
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

@TestMethodOrder(OrderAnnotation.class)
class CampaignTest
{
  @BeforeAll
  static void start() throws Exception
  {
    Game.start();
    Game.toMenu();
    Game.toCampaigns();
  }

  @Test
  @Order(1)
  void campaignSelectScrollsAndRefusesALockedCampaign()
  {
    press(Game.DOWN);
    // Campaign 1 is still locked here, so FIRE leaves the view at 0 and the state at 12.
    press(Game.FIRE);
    assertEquals(1, engine.campaign);
    assertEquals(0, engine.campaignView);
    assertEquals(12, engine.state);
    for (int k = 0; k < 8; k++) {
      press(Game.DOWN);
    }
    // Eight presses from campaign 1 stop at 7, and the list scrolls so that its top row is 3.
    assertEquals(7, engine.campaign);
    assertEquals(3, engine.campaignTop);
    for (int k = 0; k < 8; k++) {
      press(Game.UP);
    }
    assertEquals(0, engine.campaignTop);
    press(Game.FIRE);
    // FIRE on campaign 0 opens its view at stage 0.
    assertEquals(1, engine.campaignView);
    assertEquals(0, engine.stage);
    press(Game.SOFT_RIGHT);
    assertEquals(0, engine.campaignView);
  }

  @Test
  @Order(2)
  void theFirstStageShowsItsLoadingBarThenOpensWithTheStoryThenMessage33()
  {
    press(Game.FIRE);
    // slow frames, so that the loading bar's one frame is seen
    engine.slowDown = 1;
    // Raw key calls skip press's wait, so the wait for state 13 starts at once.
    Game.canvas.keyPressed(Game.FIRE);
    Game.canvas.keyReleased(Game.FIRE);
    waitFor(() -> engine.state == 13, "the loading bar");
    // its one picture, tile set 28, at 100 %
    assertEquals(0, engine.tick);
    waitFor(() -> engine.state == 18, "the opening dialog");
    assertEquals(2, engine.dialogType);
    assertEquals(28, engine.tileSet);
    assertFalse(Game.canvas.isPicMissing(28));
    assertTrue(Game.canvas.isPicMissing(29));
    // The first stage opens in camp.
    assertTrue(engine.campMode);
    // Key 0 skips the opening dialog and clears dialogType to -1.
    press('0');
    assertEquals(-1, engine.dialogType);
    waitFor(() -> engine.messageType == 33, "message 33");
    press(Game.FIRE);
    assertEquals(-1, engine.messageType);
  }

  @Test
  @Order(3)
  void aLaterCampaignOpensWithADialogThatFiveStepsThrough()
  {
    // A status of 0 lets campaign 1 open, where the first test was refused.
    engine.campaignStatus[1] = 0;
    press(Game.SOFT_LEFT);
    press(Game.DOWN);
    press(Game.DOWN);
    press(Game.FIRE);
    press(Game.FIRE);
    Game.pick(1);
    waitFor(() -> engine.state == 12, "campaign select");
    press(Game.DOWN);
    press(Game.FIRE);
    press(Game.FIRE);
    waitFor(() -> engine.state == 18, "the opening dialog");
    assertEquals(0, engine.dialogType);
    assertEquals(1, engine.campaign);
    // A FIRE counts only once a line is fully shown (dialogMode 4 or more), and each one moves
    // dialogLine on by one.
    for (int line = 1; line <= 3; line++) {
      waitFor(() -> engine.dialogMode >= 4, "the line to show");
      press(Game.FIRE);
      assertEquals(line, engine.dialogLine);
    }
    waitFor(() -> engine.dialogMode >= 4, "the last line");
    press(Game.FIRE);
    waitFor(() -> engine.state == 14, "play");
    assertEquals(-1, engine.dialogType);
  }
}
