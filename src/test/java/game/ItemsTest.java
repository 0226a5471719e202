/*
 * Plays the first stage of one started game through its task, its equipment screens and its
 * chests. The three tests run in order on one shared engine, and each test starts where the
 * previous one left the screens, bags and stats. The task officer in area 0 is reached by placing
 * the hero on his spot and waiting until he is selected. The task is accepted, completed by three
 * kills in area 1 and handed in for armour 9, then handed in again for experience. The tabs then
 * swap weapon, armour and horse, and the rating's chests exercise the full-bag offer, replacing an
 * item and giving one up.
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

import engine.base.core.GameData;

//the first stage: its task, then the equipment screens, then its chests
@TestMethodOrder(OrderAnnotation.class)
class ItemsTest
{
  @BeforeAll
  static void start() throws Exception
  {
    Game.start();
    Game.toMenu();
    Game.toPlay();
  }

  /**
   * Each visit goes to area 0 and places the hero at 150,185 so that the officer becomes the
   * selected NPC, then fires to open the task screen, state 20; callers read engine.selection to
   * see which option that visit opened on.
   */
  static void toTaskOfficer()
  {
    Game.toArea(0);
    engine.hero.posX = 150;
    engine.hero.posY = 185;
    waitFor(() -> engine.npcSelected == 1, "the task officer");
    press(Game.FIRE);
    waitFor(() -> engine.state == 20, "the task screen");
  }

  @Test
  @Order(1)
  void theTaskCountsKillsInItsAreaAndIsHandedInOnlyWhenDone()
  {
    toTaskOfficer();
    // A fresh task opens on option 0, accepting it; the later visits open on 2 while the task runs
    // and on 1 once it is done.
    assertEquals(0, engine.selection);
    press(Game.FIRE);
    // Accepting runs on into the minimap tip, help key 3; the goal of 3 matches the three kills
    // made below in area 1.
    until(() -> engine.helpKeyIndex == 3, "the minimap tip");
    assertEquals(1, engine.taskState);
    assertEquals(3, engine.taskGoal);
    assertEquals(2, engine.areaStates[1]);

    toTaskOfficer();
    assertEquals(2, engine.selection);
    // Firing on option 2 before the goal is met leaves taskState at 1, so the task cannot be
    // handed in early.
    press(Game.FIRE);
    assertEquals(1, engine.taskState);

    Game.toArea(1);
    // Each kill must raise taskCounters[0] to k before the next kill is made; the copy into kills
    // exists because the lambda can only capture an effectively final local, and k changes.
    for (int k = 1; k <= 3; k++) {
      Game.kill();
      int kills = k;
      until(() -> engine.taskCounters[0] == kills, "kill " + k);
    }
    // taskState 2 after the third kill marks the task as done and ready to hand in.
    assertEquals(2, engine.taskState);

    // the reward, armour 9, is a new game's first armour: it lands in the worn slot and counts
    int defense = engine.defense;
    // Defense and life are read before the hand-in so the asserts below can check that the worn
    // armour added exactly armorDefense[0] and armorLife[0].
    int life = engine.life;
    toTaskOfficer();
    assertEquals(1, engine.selection);
    press(Game.FIRE);
    waitFor(() -> engine.state == 21, "the reward");
    // Soft left on the reward screen, state 21, takes the armour and leads to message 16.
    press(Game.SOFT_LEFT);
    waitFor(() -> engine.messageType == 16, "the first armour's message");
    press(Game.FIRE);
    assertEquals(9, engine.armorItems[0]);
    assertEquals(defense + engine.armorDefense[0], engine.defense);
    assertEquals(life + engine.armorLife[0], engine.life);
    assertEquals(3, engine.taskState);
    // A handed-in task ends with taskState 3 and no task id, -1.
    assertEquals(-1, engine.taskId);

    // a reward paid as experience
    engine.taskState = 2;
    // A negative taskReward is paid as experience: with exp set to levelExp as a known base, -50
    // must leave exp at levelExp + 50. Setting taskState to 2 by hand makes the officer offer the
    // hand-in again.
    engine.taskReward = -50;
    engine.exp = engine.levelExp;
    toTaskOfficer();
    press(Game.FIRE);
    waitFor(() -> engine.state == 21, "the reward");
    press(Game.FIRE);
    waitFor(() -> engine.exp == engine.levelExp + 50, "the experience");
  }

  @Test
  @Order(2)
  void tabsOpenHeroInfoAndEquippingChangesTheStatsAndColours()
  {
    // Soft right in play opens the tabs, state 15; fire on the first tab opens hero info, state
    // 16, and soft right goes back.
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 15, "the tabs");
    press(Game.FIRE);
    waitFor(() -> engine.state == 16, "hero info");
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 15, "the tabs");

    // Weapon slot 1 is given item 5 with attack 80, so equipping it must give the level's base
    // attack, GameData.levelStats at level * levelStride, plus 80.
    engine.weaponItems[1] = 5;
    engine.weaponAttack[1] = 80;
    press(Game.RIGHT);
    press(Game.FIRE);
    waitFor(() -> engine.state == 17, "the weapons");
    press(Game.RIGHT);
    press(Game.FIRE);
    assertEquals(1, engine.weaponEquipped);
    assertEquals(GameData.levelStats[engine.level * GameData.levelStride] + 80, engine.attack);
    // skinForPic3 takes the worn weapon's item number, 5 here.
    waitFor(() -> engine.skinForPic3 == 5, "the weapon's colours");

    // Armour 12 goes into slot 1, so swapping from slot 0 must take slot 0's defense and life off
    // and add slot 1's 20 and 60.
    engine.armorItems[1] = 12;
    engine.armorDefense[1] = 20;
    engine.armorLife[1] = 60;
    press(Game.SOFT_RIGHT);
    press(Game.RIGHT);
    press(Game.FIRE);
    // The stats are read after the armour list is open and before the swap.
    int life = engine.life;
    int defense = engine.defense;
    press(Game.LEFT);
    press(Game.RIGHT);
    press(Game.FIRE);
    assertEquals(1, engine.armorEquipped);
    assertEquals(defense - engine.armorDefense[0] + engine.armorDefense[1], engine.defense);
    assertEquals(life - engine.armorLife[0] + engine.armorLife[1], engine.life);
    waitFor(() -> engine.skinForPic4 == 1, "the armour's colours");

    // The horse in slot 0 has horseAway set, so firing on it leaves horseEquipped at -1; once
    // horseAway is cleared the next fire equips it and stamina becomes its 400.
    engine.horseItems[0] = 20;
    engine.horseStamina[0] = 400;
    engine.horseAway[0] = 1;
    press(Game.SOFT_RIGHT);
    press(Game.RIGHT);
    press(Game.FIRE);
    press(Game.FIRE);
    assertEquals(-1, engine.horseEquipped);
    engine.horseAway[0] = 0;
    press(Game.FIRE);
    assertEquals(400, engine.stamina);

    // only a horse refills the stamina
    engine.stamina = 5;
    // With stamina at 5, the tabs go back to the weapons and weapon slot 1 is fired on again; it
    // stays equipped and stamina stays 5.
    press(Game.SOFT_RIGHT);
    press(Game.LEFT);
    press(Game.LEFT);
    press(Game.FIRE);
    press(Game.FIRE);
    assertEquals(1, engine.weaponEquipped);
    assertEquals(5, engine.stamina);
    // The two soft rights back out of the list and then out of the tabs, returning to play, state
    // 14.
    press(Game.SOFT_RIGHT);
    press(Game.SOFT_RIGHT);
    until(() -> engine.state == 14, "play");
  }

  @Test
  @Order(3)
  void chestsAfterTheRatingGiveItemsOfTheCampaignsTiersThatReplaceOthersOrAreGivenUp()
  {
    // The stage is won and rated, and chestCount 2 gives exactly two chests; state 22 with
    // rewardStep 3 is the chest screen waiting to be opened.
    Game.fellTheGeneral();
    Game.toRating();
    engine.chestCount = 2;
    press(Game.SOFT_RIGHT);
    waitFor(() -> (engine.state == 22) && (engine.rewardStep == 3), "the chests");
    // Campaign 6 is set only while the first chest opens, so its item's tier, newItem % 9, must be
    // 3 to 7, for example newItem 14 gives tier 5; the campaign then goes back to 0.
    engine.campaign = 6;
    press(Game.SOFT_LEFT);
    assertEquals(2, engine.rewardStep);
    assertTrue((engine.newItem % 9 >= 3) && (engine.newItem % 9 < 8), "tier " + engine.newItem % 9);
    int item = engine.newItem;
    // rewardType picks the bag the item belongs to, 0 weapons, 1 armour and anything else horses,
    // as the check after the replacement reads it.
    int category = engine.rewardType;
    engine.campaign = 0;
    // fillBags leaves no free slot, so taking the item opens the bag offer.
    Game.fillBags();

    // a full bag: refuse the bigger bag, then replace the next slot
    press(Game.FIRE);
    waitFor(() -> engine.state == 31, "the bag offer");
    // The offer is for smsItem 2; soft right refuses it and opens the equipment list in replace
    // mode, selection 3.
    assertEquals(2, engine.smsItem);
    press(Game.SOFT_RIGHT);
    waitFor(() -> (engine.state == 17) && (engine.selection == 3), "replace mode");
    press(Game.RIGHT);
    press(Game.FIRE);
    press(Game.LEFT);
    assertEquals(0, engine.replaceChoice);
    // The slot under equipCursor for the item's category is the one that must now hold the new
    // item.
    int slot = engine.equipCursor[category];
    press(Game.FIRE);
    waitFor(() -> (engine.state == 22) && (engine.rewardStep == 3), "the next chest");
    assertEquals(item, (category == 0 ? engine.weaponItems : category == 1 ? engine.armorItems : engine.horseItems)[slot]);
    // The replacement used up one chest, so the count falls from 2 to 1.
    assertEquals(1, engine.chestCount);

    // still full: the next one is given up
    press(Game.FIRE);
    // With the campaign back at 0 the next item's tier is 0 or 1.
    assertTrue(engine.newItem % 9 < 2, "tier " + engine.newItem % 9);
    press(Game.FIRE);
    waitFor(() -> engine.state == 31, "the bag offer");
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 17, "replace mode");
    // Soft right in replace mode leaves discardChoice at 0, and fire gives the item up; with no
    // chests left the game goes on to the next stage, state 12.
    press(Game.SOFT_RIGHT);
    assertEquals(0, engine.discardChoice);
    press(Game.FIRE);
    waitFor(() -> engine.state == 12, "the next stage");
  }
}
