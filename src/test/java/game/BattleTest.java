/*
 * Checks fighting in the first stage's battle areas: damage, combo and rage, specials, kills and
 * levels, super attacks, horse stamina and pickups. All tests share one game that start brings to
 * area 1, and they run in @Order, so each one relies on the area and engine values the earlier
 * tests left behind.
 */
package game;

import static game.Game.engine;
import static game.Game.press;
import static game.Game.strike;
import static game.Game.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import engine.base.core.GameData;
import engine.base.core.General;
import engine.base.core.Sprite;

//the first stage's battle areas
@TestMethodOrder(OrderAnnotation.class)
class BattleTest
{
  @BeforeAll
  static void start() throws Exception
  {
    Game.start();
    Game.toMenu();
    Game.toPlay();
    Game.toArea(1);
  }

  //full hp, and no drop left where a strike may put the hero: its tip or box would hold play
  @BeforeEach
  void heal()
  {
    engine.hero.hp = engine.hero.maxHp;
    // Holds the engine's monitor while emptying drops, as the pickup test does when it adds to the
    // same Vector.
    synchronized (engine) {
      ((Vector)Game.field("drops")).removeAllElements();
    }
  }

  @Test
  @Order(1)
  void fiveStrikesTheEnemyInFrontAndBuildsRageAndCombo()
  {
    // no critical hit fells a soldier before the kills test
    engine.critical = 0;
    General s = Game.enemy(1);
    int hp = s.hp;
    strike(s);
    waitFor(() -> s.hp < hp, "the hit");
    assertTrue(engine.combo >= 1);
    // Each hit in the combo is expected to add 25 rage, so after a combo of 2 the rage reads 50.
    assertEquals(25 * engine.combo, engine.rage);
    boolean shown = false;
    // Scans 15 records of four ints: a first int of 0 or more marks an entry that is in use, and
    // the second must equal the damage just dealt.
    for (int k = 0; k < 60; k += 4) {
      shown |= (engine.damageNumbers[k] >= 0) && (engine.damageNumbers[k + 1] == hp - s.hp);
    }
    assertTrue(shown);
  }

  @Test
  @Order(2)
  void enemiesWalkUpAndStrikeTheHero()
  {
    waitFor(() -> engine.hero.hp < engine.hero.maxHp, "an enemy's blow");
    assertTrue(engine.hero.hpLevel < 100);
  }

  @Test
  @Order(3)
  void damageIsThePowerWithinTenPercentLessHalfTheDefenceAndCriticalsDoubleIt()
  {
    General s = Game.enemy(1);
    for (int critical = 0; critical <= 100; critical += 100) {
      engine.critical = critical;
      // Critical is 0 or 100, so the factor is 1 or 2. For example, with attack 100 and defence 20
      // the bounds are 80 to 100, or 160 to 200 on a critical.
      int low = (engine.attack * 90 / 100 - s.defense / 2) * (critical / 100 + 1);
      int high = (engine.attack * 110 / 100 - s.defense / 2) * (critical / 100 + 1);
      for (int k = 0; k < 4; k++) {
        // Resetting to 1000 before each strike lets the damage be read as 1000 - hp, and the
        // soldier cannot fall.
        s.hp = 1000;
        strike(s);
        waitFor(() -> s.hp < 1000, "the hit");
        assertTrue((1000 - s.hp >= low) && (1000 - s.hp <= high), "damage " + (1000 - s.hp));
      }
    }
    // Restores the soldier and turns criticals off again, because later tests strike it too.
    s.hp = s.maxHp;
    engine.critical = 0;
  }

  @Test
  @Order(4)
  void theComboEndsWhenTheHitsStop()
  {
    strike(Game.enemy(1));
    waitFor(() -> engine.combo > 0, "a hit");
    waitFor(() -> engine.combo == 0, "the combo to time out");
    assertEquals(0, engine.comboLevel);
  }

  @Test
  @Order(5)
  void specialAttacksFollowTheChainAndCostRage()
  {
    General s = Game.enemy(1);
    engine.rage = 100;
    press('3');
    // With only 100 rage, key 3 spends nothing.
    assertEquals(100, engine.rage);
    engine.rage = 500;
    // Keeps closing tips and boxes until skillIcon is 0, the start of the chain.
    waitFor(() -> {
      Game.settle();
      return engine.hero.skillIcon == 0;
    }, "no chain");
    strike(s);
    waitFor(() -> engine.hero.timer == 0, "the strike");
    assertEquals(1, engine.hero.skillIcon);
    int rage = engine.rage;
    int combo = engine.combo;
    press('3');
    // The special costs 225 rage, and the hits it lands add 25 for each combo step. For example,
    // rage 525 with the combo going from 1 to 3 ends at 350.
    assertEquals(rage - 225 + 25 * (engine.combo - combo), engine.rage);
    waitFor(() -> engine.hero.skillIcon == 0, "the chain to lapse");
  }

  @Test
  @Order(6)
  void killsGiveExperienceAndBountyAndRaiseTheLevel()
  {
    Game.toArea(2);
    General s = Game.enemy(1);
    int level = engine.level;
    int bounty = engine.bounty;
    int kills = engine.stageStats[2];
    // Sets experience 5 short of the next level, so one kill crosses it.
    engine.exp = engine.levelExp + engine.expNeeded - 5;
    s.hp = 1;
    strike(s);
    waitFor(() -> engine.messageType == 13, "the level-up box");
    assertEquals(level + 1, engine.level);
    assertTrue(engine.bounty > bounty);
    // Bounty must rise by exactly the number of kills counted in stageStats[2].
    assertEquals(engine.bounty - bounty, engine.stageStats[2] - kills);
    // After a level-up, attack is the new level's row of levelStats plus the attack of weapon slot
    // 0.
    assertEquals(GameData.levelStats[(level + 1) * GameData.levelStride] + engine.weaponAttack[0], engine.attack);
    press(Game.FIRE);
  }

  @Test
  @Order(7)
  void fullRageBringsItsTipsAndNineReleasesTheSuperAttackBeforeTheOrdinaryOne()
  {
    Game.toArea(4);
    // A huge boss hp keeps the super attack from ending the fight.
    engine.bosses[0].hp = 100000;
    engine.rage = 1000;
    engine.superRage = 1000;
    // an earlier hit or a drop of rage may have brought the first already
    Game.until(() -> ((Integer)Game.field("tipsShown") & 6) == 6, "the tips of rage and super rage");
    Game.settle();
    General s = Game.enemy(1);
    engine.hero.posX = s.posX - 30;
    // The camera clamps to the range -240 to 0. For example, a hero at x 300 gives 120 - 300 =
    // -180, and a hero at x 50 gives 70, which clamps to 0.
    waitFor(() -> engine.cameraX == Math.max(-240, Math.min(0, 120 - engine.hero.posX)), "the camera");
    int hp = s.hp;
    // The first press of 9 uses only the super rage: effect 1, superRage back to 0, rage
    // untouched, and the soldier hit.
    press('9');
    assertEquals(1, engine.effectIndex);
    assertEquals(0, engine.superRage);
    assertEquals(1000, engine.rage);
    assertTrue(s.hp < hp);
    // The second press spends the ordinary rage on effect 0.
    press('9');
    assertEquals(0, engine.effectIndex);
    assertEquals(0, engine.rage);
    assertTrue(engine.showEffects);
  }

  @Test
  @Order(8)
  void aRiddenHorseRunsBackToCampWhenItsStaminaEndsAndReturnsThere()
  {
    Game.toArea(0);
    // Bag slot 0 gets horse item 18 with 300 stamina.
    engine.horseItems[0] = 18;
    engine.horseStamina[0] = 300;
    press(Game.SOFT_RIGHT);
    press(Game.LEFT);
    press(Game.FIRE);
    waitFor(() -> engine.state == 17, "the horses");
    press(Game.FIRE);
    assertEquals(0, engine.horseEquipped);
    press(Game.SOFT_RIGHT);
    press(Game.SOFT_RIGHT);
    // Leaving the horse screen brings the key tip with helpKeyIndex 4.
    waitFor(() -> engine.state == 19, "the horse tip");
    assertEquals(4, engine.helpKeyIndex);
    press('0');
    Game.settle();
    press('7');
    assertEquals(2, engine.hero.mountState);
    assertEquals(0, engine.hero.horse);
    assertEquals(300, engine.stamina);
    // Two stamina points run out within a short ride.
    engine.stamina = 2;
    engine.hero.posX = 100;
    Game.hold(Game.RIGHT, 300);
    // Once stamina ends, the horse is marked away, the hero is back on foot, and message 1 shows.
    assertEquals(1, engine.horseAway[0]);
    assertEquals(0, engine.hero.mountState);
    assertEquals(1, engine.messageType);
    // Key 7 without the horse gives message 11 instead of mounting.
    press('7');
    assertEquals(11, engine.messageType);
    // Walking back into camp shows message 4 and clears horseAway.
    Game.toArea(1);
    engine.hero.posX = 10;
    Game.hold(Game.LEFT, 300);
    waitFor(() -> (engine.areaIndex == 0) && (engine.messageType == 4), "camp and the horse back");
    assertEquals(0, engine.horseAway[0]);
  }

  @Test
  @Order(9)
  void dropsAreTakenByWalkingOverThem()
  {
    Game.settle();
    int chests = engine.chestCount;
    engine.hero.hp = 10;
    engine.hero.posX = 200;
    synchronized (engine) {
      Vector drops = (Vector)Game.field("drops");
      // Puts two group-4 drops 30 px ahead of the hero on its row. One of them is expected to
      // count a chest and the other to heal.
      drops.addElement(new Sprite(4, 4, 230, engine.hero.posY));
      drops.addElement(new Sprite(4, 1, 230, engine.hero.posY));
    }
    Game.hold(Game.RIGHT, 400);
    waitFor(() -> engine.chestCount == chests + 1, "the chest");
    // The heal adds 30 % of maxHp. For example, with maxHp 200 the hero goes from 10 to 70.
    assertEquals(10 + engine.hero.maxHp * 30 / 100, engine.hero.hp);
  }
}
