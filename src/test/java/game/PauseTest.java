/*
 * Checks the pause menu of one game in play, state 14. Soft left and hiding the canvas both open
 * it, state 9, and pausedState keeps 14 as the screen to return to. Settings opened from it come
 * back there even after the canvas is hidden. The return-to-menu entry saves "progress" and moves
 * the music player from prefetched to started.
 */
package game;

import static game.Game.engine;
import static game.Game.press;
import static game.Game.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.media.Player;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

//each test begins in play
@TestMethodOrder(OrderAnnotation.class)
class PauseTest
{
  @BeforeAll
  static void start() throws Exception
  {
    Game.start();
    Game.toMenu();
    Game.toPlay();
  }

  @Test
  @Order(1)
  void softLeftPausesAndContinueResumes()
  {
    press(Game.SOFT_LEFT);
    waitFor(() -> engine.state == 9, "the pause menu");
    assertEquals(14, engine.pausedState);
    // Down then up leaves pauseSelection at 1, the entry that fire uses to resume play.
    press(Game.DOWN);
    press(Game.UP);
    assertEquals(1, engine.pauseSelection);
    press(Game.FIRE);
    waitFor(() -> engine.state == 14, "play");
  }

  @Test
  @Order(2)
  void hidingTheCanvasPausesAndKeepsTheScreenToReturnTo()
  {
    // A second hideNotify while already paused must not overwrite pausedState with the pause
    // screen; it stays 14.
    Game.canvas.hideNotify();
    Game.canvas.hideNotify();
    assertEquals(9, engine.state);
    assertEquals(14, engine.pausedState);
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 14, "play");
  }

  @Test
  @Order(3)
  void settingsFromThePauseMenuReturnThereEvenAfterBeingHidden()
  {
    press(Game.SOFT_LEFT);
    press(Game.DOWN);
    press(Game.FIRE);
    waitFor(() -> engine.state == 6, "settings");
    // When hidden in settings, the first soft right comes back to settings, state 6, and only the
    // second goes back to the pause menu.
    Game.canvas.hideNotify();
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 6, "settings again");
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 9, "the pause menu");
    press(Game.FIRE);
    waitFor(() -> engine.state == 14, "play");
  }

  @Test
  @Order(4)
  void returnToMenuSavesTheProgressAndPlaysTheMusicAgain() throws Exception
  {
    // The "progress" store is deleted first so the assert shows this return wrote it, and sound 1
    // turns the music on.
    javax.microedition.rms.RecordStore.deleteRecordStore("progress");
    engine.sound = 1;
    press(Game.SOFT_LEFT);
    press(Game.DOWN);
    press(Game.DOWN);
    press(Game.FIRE);
    waitFor(() -> engine.state == 33, "the return hint");
    assertTrue(Game.stored("progress"));
    // The player is read from a private field through Game.field: it is prefetched on the return
    // hint, state 33, and started once the menu shows.
    Player player = (Player)Game.field("player");
    assertEquals(Player.PREFETCHED, player.getState());
    press(Game.FIRE);
    waitFor(() -> engine.state == 4, "the menu");
    assertEquals(Player.STARTED, player.getState());
  }
}
