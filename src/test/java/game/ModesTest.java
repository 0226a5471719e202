/*
 * Plays the duel and the pursuit, reached by talking to camp NPCs 2 and 3, across ordered tests
 * that share one game. talkTo places the hero on the NPC's coordinates, npcs[npc][1] and [2],
 * waits until that NPC is selected and fires. The tests force outcomes by writing hp, defense,
 * bosses and counters straight into the engine, then wait for the screens and counts that follow.
 */
package game;

import static game.Game.engine;
import static game.Game.press;
import static game.Game.until;
import static game.Game.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

//duel and pursuit, from their NPCs in camp; each test begins and ends in camp
@TestMethodOrder(OrderAnnotation.class)
class ModesTest
{
  @BeforeAll
  static void start() throws Exception
  {
    Game.start();
    Game.toMenu();
    Game.toPlay();
  }

  static void talkTo(int npc)
  {
    Game.settle();
    engine.hero.posX = engine.npcs[npc][1];
    engine.hero.posY = engine.npcs[npc][2];
    waitFor(() -> engine.npcSelected == npc, "NPC " + npc);
    press(Game.FIRE);
  }

  @Test
  @Order(1)
  void thePursuitNeedsTheStrongestSuit()
  {
    // the billing stand-in never sells the suit: the test grants it
    engine.purchases[4] = 1;
    talkTo(3);
    waitFor(() -> engine.state == 30, "pursuit select");
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 14, "camp");
  }

  @Test
  @Order(2)
  void duelBoutsFollowOneAnotherWithoutHealing()
  {
    talkTo(2);
    waitFor(() -> engine.state == 27, "the duel intro");
    press(Game.FIRE);
    waitFor(() -> engine.state == 28, "the duel");
    // The intro counter opens at about 80, within 2, and counts down to 0 before the fight; the
    // first bout is against boss type 1.
    assertEquals(80, engine.duelIntro, 2);
    assertEquals(1, engine.duelCount);
    assertEquals(1, engine.bosses[0].type);
    waitFor(() -> engine.duelIntro == 0, "the count");
    // the general is at full strength: the test keeps the hero standing for this bout
    engine.defense = 10000;
    // With the boss at 1 hp one strike ends the bout; the next bout brings boss type 2 at full hp,
    // while the hero's hp is not raised above 150.
    engine.hero.hp = 150;
    engine.bosses[0].hp = 1;
    Game.strike(engine.bosses[0]);
    waitFor(() -> engine.duelCount == 2, "the next bout");
    // the duel stays out of the stage's rating
    assertEquals(0, engine.stageStats[1]);
    assertEquals(0, engine.stageStats[3]);
    assertEquals(2, engine.bosses[0].type);
    assertEquals(engine.bosses[0].maxHp, engine.bosses[0].hp);
    assertTrue(engine.duelIntro > 0);
    assertTrue(engine.hero.hp <= 150);
  }

  @Test
  @Order(3)
  void theDuelEndsWhenTheHeroFallsWithChestsPastTwentyAndTheRecordOnlyRises()
  {
    int chests = engine.chestCount;
    // With duelCount set to 24 and the hero at 1 hp with no defense, the hero falls in bout 24, so
    // duelResult is 23 bouts won. That gives three more chests, and 23 becomes records[4].
    engine.duelCount = 24;
    engine.defense = 0;
    engine.hero.hp = 1;
    until(() -> engine.state == 29, "the duel result");
    assertEquals(23, engine.duelResult);
    assertEquals(chests + 3, engine.chestCount);
    press(Game.SOFT_RIGHT);
    Game.settle();
    assertEquals(23, engine.records[4]);
    assertEquals(0, engine.areaIndex);

    talkTo(2);
    press(Game.FIRE);
    waitFor(() -> engine.state == 28, "another duel");
    // A second duel lost at once scores 0, and records[4] keeps its 23.
    engine.hero.hp = 1;
    until(() -> engine.state == 29, "its result");
    assertEquals(0, engine.duelResult);
    press(Game.SOFT_RIGHT);
    Game.settle();
    assertEquals(23, engine.records[4]);
  }

  @Test
  @Order(4)
  void thePursuitsClockRunsOutBackInCamp()
  {
    talkTo(3);
    waitFor(() -> engine.state == 30, "pursuit select");
    // Five downs stop at pursuit 4, the last entry, and up then selects 3; the pursuit starts in
    // area 4 with a task running and boss 1 of type 11.
    for (int k = 0; k < 5; k++) {
      press(Game.DOWN);
    }
    assertEquals(4, engine.pursuit);
    press(Game.UP);
    press(Game.FIRE);
    Game.settle();
    assertEquals(4, engine.areaIndex);
    assertEquals(1, engine.taskState);
    assertEquals(1, engine.bossIndex);
    assertEquals(11, engine.bosses[1].type);
    // taskCounters[13] is the pursuit's clock and starts above 30 * 16; setting it to 3 lets it
    // run out quickly, which returns the game to camp with message 5.
    assertTrue(engine.taskCounters[13] > 30 * 16);
    engine.taskCounters[13] = 3;
    until(() -> (engine.areaIndex == 0) && (engine.messageType == 5), "camp");
  }

  @Test
  @Order(5)
  void catchingThePursuedGeneralGivesAChest()
  {
    int chests = engine.chestCount;
    talkTo(3);
    waitFor(() -> engine.state == 30, "pursuit select");
    press(Game.FIRE);
    Game.settle();
    // Boss 1 at 1 hp falls to one strike, which returns the game to camp with message 6 and one
    // more chest.
    engine.bosses[1].hp = 1;
    Game.strike(engine.bosses[1]);
    until(() -> (engine.areaIndex == 0) && (engine.messageType == 6), "camp");
    assertEquals(chests + 1, engine.chestCount);
  }
}
