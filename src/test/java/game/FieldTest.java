/*
 * Walks the hero around the first stage on one game that start leaves in camp, checking held keys
 * and the camera, NPC selection, area changes at the edges, and the minimap's area states and task
 * markers. The tests run in @Order, and each one starts where the previous one left the hero.
 */
package game;

import static game.Game.engine;
import static game.Game.hold;
import static game.Game.press;
import static game.Game.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import engine.base.core.General;

//the first stage: camp and battle areas
@TestMethodOrder(OrderAnnotation.class)
class FieldTest
{
  static General hero;

  @BeforeAll
  static void start() throws Exception
  {
    Game.start();
    Game.toMenu();
    Game.toPlay();
    hero = engine.hero;
  }

  @Test
  @Order(1)
  void theHeroWalksWithHeldKeysAndTheCameraFollowsWithinTheArea()
  {
    int x = hero.posX;
    hold(Game.RIGHT, 600);
    // Holding RIGHT for 600 ms must move the hero more than 20 px and turn it to face 0.
    assertTrue(hero.posX > x + 20);
    assertEquals(0, hero.facing);
    hold(Game.LEFT, 300);
    assertEquals(1, hero.facing);
    hold('8', 1000);
    // After a second of key 8 the hero rests at y 240.
    assertEquals(240, hero.posY);
    hero.posX = 5;
    hold(Game.LEFT, 200);
    // At the left edge of camp the hero stops at x 0 without leaving the area, and the camera
    // stays at 0.
    assertEquals(0, hero.posX);
    assertEquals(0, engine.cameraX);
    assertEquals(0, engine.areaIndex);
    hero.posX = 470;
    hold(Game.UP, 200);
    // At x 470 the camera is clamped: max(-240, min(0, 120 - 470)) gives -240.
    assertEquals(-240, engine.cameraX);
  }

  @Test
  @Order(2)
  void nearestNpcIsSelectedAndFiveDoesWhatItIsFor()
  {
    hero.posX = 150;
    hero.posY = 185;
    // The task officer is the nearest NPC at (150, 185).
    waitFor(() -> engine.npcSelected == 1, "the task officer");
    press(Game.FIRE);
    waitFor(() -> engine.state == 20, "the task screen");
    press(Game.SOFT_RIGHT);
    hero.posX = 280;
    hero.posY = 200;
    waitFor(() -> engine.npcSelected == 2, "the duel NPC");
    press(Game.FIRE);
    // FIRE at the duel NPC shows message 31 and stays in play, state 14.
    assertEquals(31, engine.messageType);
    assertEquals(14, engine.state);
    press(Game.FIRE);
    hero.posX = 240;
    hero.posY = 150;
    waitFor(() -> engine.npcSelected == -1, "no NPC");
  }

  @Test
  @Order(3)
  void walkingOffAnEdgeChangesTheAreaUpToTheEndsOfTheRow()
  {
    hero.posX = 470;
    hold(Game.RIGHT, 300);
    waitFor(() -> engine.areaIndex == 1, "area 1");
    assertEquals(1, engine.transition);
    // The first battle area arrives with transition 1 and leaves camp mode.
    assertTrue(!engine.campMode);
    Game.settle();
    assertEquals(0, engine.helpKeyIndex);
    hero.posX = 10;
    hold(Game.LEFT, 300);
    waitFor(() -> engine.areaIndex == 0, "camp again");
    Game.settle();
    // Walks right through areas 1 to 4 in turn.
    for (int a = 1; a <= 4; a++) {
      int area = a;
      hero.posX = 470;
      hold(Game.RIGHT, 300);
      waitFor(() -> engine.areaIndex == area, "area " + a);
      Game.settle();
    }
    hero.posX = 470;
    hold(Game.RIGHT, 400);
    assertEquals(4, engine.areaIndex);
    // Area 4 ends the row, so the hero stops at x 480 and the area stays 4.
    assertEquals(480, hero.posX);
  }

  @Test
  @Order(4)
  void holdingOneShowsTheMinimapWithTheAreasAndThePathToTheTask()
  {
    assertEquals(3, engine.areaStates[4]);
    Game.canvas.keyPressed('1');
    waitFor(() -> engine.mapVisible == 1, "the minimap");
    Game.canvas.keyReleased('1');
    waitFor(() -> engine.mapVisible == 0, "the minimap to close");
    // Showing the minimap is expected to change area 0's state to 4.
    assertEquals(4, engine.areaStates[0]);
    engine.taskState = 1;
    engine.taskTargetIndex = 0;
    engine.taskTargets[0][0] = 1;
    // With the task in area 1 and the hero in area 4, only the areas between them get a marker,
    // which equals their own index; the target and the hero's area read -1.
    assertEquals(3, engine.areaMarker(3));
    assertEquals(2, engine.areaMarker(2));
    assertEquals(-1, engine.areaMarker(1));
    assertEquals(-1, engine.areaMarker(4));
  }
}
