/*
 * Checks that a hero left at 1 hp falls, and that the fail screen gives way to the revive offer.
 * Refusing that offer with the right soft key restarts the stage in camp with full hp, no purchase
 * and the same level.
 */
package game;

import static game.Game.engine;
import static game.Game.press;
import static game.Game.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FailTest
{
  @BeforeAll
  static void start() throws Exception
  {
    Game.start();
    Game.toMenu();
    Game.toPlay();
  }

  @Test
  void fallingShowsTheFailScreenThenTheReviveOfferWhoseRefusalRestartsTheStage()
  {
    Game.toArea(1);
    int level = engine.level;
    // With 1 hp, the area's enemies fell the hero with no further help from the test.
    engine.hero.hp = 1;
    waitFor(() -> engine.state == 26, "the fail screen");
    waitFor(() -> engine.state == 31, "the revive offer");
    assertEquals(1, engine.smsItem);
    press(Game.SOFT_RIGHT);
    Game.settle();
    assertEquals(0, engine.areaIndex);
    assertEquals(engine.hero.maxHp, engine.hero.hp);
    assertEquals(0, engine.purchases[1]);
    assertEquals(level, engine.level);
  }
}
