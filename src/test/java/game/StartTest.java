/*
 * Starts the game, reaches the main menu on entry 0 and checks that DOWN selects entry 1;
 * menuIndex follows once the scroll ends.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest
{
  @BeforeAll
  static void start() throws Exception
  {
    Game.start();
  }

  @Test
  void startReachesTheMenuAndDownMovesTheSelection()
  {
    Game.toMenu();
    assertEquals(0, Game.engine.menuSelected);
    Game.press(Game.DOWN);
    Game.waitFor(() -> Game.engine.menuSelected == 1, "the selection to move");
    Game.waitFor(() -> Game.engine.menuIndex == 1, "the scroll to end");
  }
}
