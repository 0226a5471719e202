/*
 * Goes through the SMS purchase offers, state 31, in one game that starts at campaign select. It
 * covers campaign unlocking (item 0), the suit (item 4) offered in play and from the pause menu,
 * revive (item 1), bags (item 2) and the level cap (item 3). sendAndFail checks that a send
 * reaches the failed result, state 32, and changes nothing. Each effect is then tested by setting
 * purchases[n] while the offer is open and leaving with soft right. The tests run in order and use
 * the stage, level and items left by the earlier ones.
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


/**
 * Every send fails in the emulator and grants nothing. Where a purchase's effect is tested,
 * the test sets purchases[n] itself while the offer is open, then leaves it.
 */
@TestMethodOrder(OrderAnnotation.class)
class SmsTest
{
  @BeforeAll
  static void start() throws Exception
  {
    Game.start();
    Game.toMenu();
    Game.toCampaigns();
  }

  //sends from the open offer: it fails, and back leaves the result
  static void sendAndFail(int item)
  {
    // The offer for that item must already be open; smsState 2 marks the failed send, and neither
    // purchases nor smsSent may change.
    assertEquals(31, engine.state);
    assertEquals(item, engine.smsItem);
    press(Game.SOFT_LEFT);
    waitFor(() -> engine.smsState == 2, "the send to fail");
    assertEquals(32, engine.state);
    press(Game.SOFT_RIGHT);
    assertEquals(0, engine.purchases[item]);
    assertEquals(0, engine.smsSent[item]);
  }

  @Test
  @Order(1)
  void lockedCampaignsOfferThePurchaseThatOpensThemAll()
  {
    // Two downs reach campaign 2, which is locked with status -1, and fire opens the offer for
    // item 0; after the failed send it is still locked.
    press(Game.DOWN);
    press(Game.DOWN);
    press(Game.FIRE);
    sendAndFail(0);
    waitFor(() -> engine.state == 12, "campaign select");
    assertEquals(-1, engine.campaignStatus[2]);

    // With the purchase granted, campaigns 2 to 7 get status 0 while campaign 1 stays at -1, and
    // fire on the view then shows campaignView 1.
    press(Game.FIRE);
    engine.purchases[0] = 1;
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 12, "campaign select");
    for (int k = 2; k < 8; k++) {
      assertEquals(0, engine.campaignStatus[k]);
    }
    assertEquals(-1, engine.campaignStatus[1]);
    press(Game.FIRE);
    assertEquals(1, engine.campaignView);
  }

  @Test
  @Order(2)
  void theSuitIsOfferedByThePauseMenuAndTheMarqueeAndGivesItemsEightSeventeenAndTwentySix()
  {
    press(Game.SOFT_RIGHT);
    press(Game.UP);
    // Campaign 1 is given status 1 before it is entered; its stage opens on map 4.
    engine.campaignStatus[1] = 1;
    press(Game.FIRE);
    press(Game.FIRE);
    Game.settle();
    assertEquals(4, engine.mapIndex);
    // Key '0' leaves the first area in play, state 14, but in area 1 it opens the suit offer.
    press('0');
    assertEquals(14, engine.state);
    Game.toArea(1);
    press('0');
    sendAndFail(4);
    waitFor(() -> engine.state == 14, "play");

    // Soft left, up and fire open the same suit offer from the pause menu; after the failed send
    // the worn weapon is not item 8.
    press(Game.SOFT_LEFT);
    press(Game.UP);
    press(Game.FIRE);
    sendAndFail(4);
    waitFor(() -> engine.state == 9, "the pause menu");
    assertTrue(engine.weaponItems[engine.weaponEquipped] != 8);

    // With the purchase set, leaving the offer equips weapon 8, armour 17 and horse 26.
    press(Game.FIRE);
    engine.purchases[4] = 1;
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 9, "the pause menu");
    assertEquals(8, engine.weaponItems[engine.weaponEquipped]);
    assertEquals(17, engine.armorItems[engine.armorEquipped]);
    assertEquals(26, engine.horseItems[engine.horseEquipped]);
    press(Game.FIRE);
    assertEquals(9, engine.state);
    press(Game.SOFT_RIGHT);
    until(() -> engine.state == 14, "play");
  }

  @Test
  @Order(3)
  void theRevivePurchaseRestoresTheHeroInPlaceWithUnlimitedSpecialAttack()
  {
    int level = engine.level;
    int chests = engine.chestCount;
    int area = engine.areaIndex;
    // the suit's armour may carry 回复, which would keep the hero standing
    engine.armorSkill[engine.armorEquipped] = 0;
    // With no armour skill, no defense and 1 hp the hero falls, and the revive offer opens.
    engine.defense = 0;
    engine.hero.hp = 1;
    until(() -> engine.state == 31, "the revive offer");
    // The granted revive keeps the area, refills hp, adds 5 levels and 5 chests, and sets
    // purchases[1] back to 0; two presses of '9' afterwards show rage at 1000.
    engine.purchases[1] = 1;
    press(Game.SOFT_RIGHT);
    until(() -> engine.messageType == 34, "message 34");
    press(Game.FIRE);
    assertEquals(area, engine.areaIndex);
    assertEquals(engine.hero.maxHp, engine.hero.hp);
    assertEquals(level + 5, engine.level);
    assertEquals(chests + 5, engine.chestCount);
    assertEquals(0, engine.purchases[1]);
    until(() -> engine.state == 14, "play");
    press('9');
    press('9');
    assertEquals(1000, engine.rage);
  }

  @Test
  @Order(4)
  void theBagPurchaseMakesRoomForTenOfEachKind()
  {
    // The stage is won and rated, the bags are filled, and two fires open a chest and try to take
    // its item, which opens the bag offer; with the purchase the item goes into slot 5 of one of
    // the three bags.
    Game.fellTheGeneral();
    Game.toRating();
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 22, "the chests");
    Game.fillBags();
    press(Game.FIRE);
    int item = engine.newItem;
    press(Game.FIRE);
    waitFor(() -> engine.state == 31, "the bag offer");
    engine.purchases[2] = 1;
    press(Game.SOFT_RIGHT);
    waitFor(() -> (engine.state == 22) && (engine.rewardStep == 3), "the next chest");
    assertTrue((engine.weaponItems[5] == item) || (engine.armorItems[5] == item) || (engine.horseItems[5] == item));
  }

  @Test
  @Order(5)
  void theLevelCapOffersItsPurchaseOnceAStageAndTellsOfTheCapOtherwiseAndThePurchaseLiftsIt()
  {
    // A single chest is left, so the two fires open it and move to the next stage, and fire with
    // settle enters it.
    engine.chestCount = 1;
    press(Game.FIRE);
    press(Game.FIRE);
    waitFor(() -> engine.state == 12, "the next stage");
    press(Game.FIRE);
    Game.settle();
    // At level 29 with exp one short of levelExp + expNeeded, one kill would level up; instead the
    // level stays 29 and the cap's offer, item 3, opens.
    engine.level = 29;
    engine.exp = engine.levelExp + engine.expNeeded - 1;
    Game.kill();
    waitFor(() -> engine.state == 31, "the level cap offer");
    assertEquals(3, engine.smsItem);
    assertEquals(29, engine.level);
    press(Game.SOFT_RIGHT);

    // a new area has no drops to pick up
    Game.toArea(engine.areaIndex + 1);
    // A second capped kill in the same stage shows message 8 and play goes on, state 14, with no
    // offer.
    Game.kill();
    until(() -> engine.messageType == 8, "message 8");
    assertEquals(14, engine.state);

    // the stage starts again after a refused revive: the offer with it
    engine.defense = 0;
    engine.hero.hp = 1;
    // Refusing the revive starts the stage again, so the next capped kill brings the offer back;
    // with the purchase the level reaches 30.
    until(() -> engine.state == 31, "the revive offer");
    press(Game.SOFT_RIGHT);
    Game.settle();
    Game.kill();
    waitFor(() -> engine.state == 31, "the level cap offer again");
    assertEquals(3, engine.smsItem);
    engine.purchases[3] = 1;
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.level == 30, "level 31 with the purchase");
  }
}
