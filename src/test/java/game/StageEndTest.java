/*
 * Ends the stages and campaigns of one game, in order. It covers the general's fall with its
 * rating and records, the last stage winning a campaign and opening the next, the eighth campaign
 * leading to hard mode, and hard mode keeping the stage going while soldiers stand. toRating
 * reaches the rating with chestCount 0, so soft right goes straight on past the chest screen.
 * campaignStatus values are written directly to skip ahead.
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
class StageEndTest
{
  @BeforeAll
  static void start() throws Exception
  {
    Game.start();
    Game.toMenu();
    Game.toPlay();
  }

  //the rating, with no chests to open
  static void toRating()
  {
    Game.toRating();
    engine.chestCount = 0;
  }

  @Test
  @Order(1)
  void theGeneralsFallEndsTheStageWithItsRatingThenTheNextStage()
  {
    // A combo of 20 is set before the fall, which shows message 7; the rating must then count one
    // stage in stageStats[3], a time under 240 in stageStats[0], and rank 2 or higher stored in
    // ranks[0].
    engine.stageStats[1] = 20;
    Game.fellTheGeneral();
    assertEquals(7, engine.messageType);
    toRating();
    assertEquals(1, engine.stageStats[3]);
    assertTrue(engine.stageStats[0] < 240);
    // quick and a combo of twenty: at least 卫将军
    assertTrue(engine.rank >= 2);
    assertEquals(engine.rank, engine.ranks[0]);
    // records[3] counts the stage, and records[1] keeps at least the combo of 20.
    assertEquals(1, engine.records[3]);
    assertTrue(engine.records[1] >= 20);
    // Leaving the rating goes to campaign select on stage 1 of campaign 0, whose status becomes 1.
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 12, "campaign select");
    assertEquals(1, engine.campaignView);
    assertEquals(1, engine.stage);
    assertEquals(1, engine.campaignStatus[0]);
  }

  @Test
  @Order(2)
  void theLastStageWinsTheCampaignAndOpensTheNext()
  {
    // With campaign 0's status set to 2, the next stage entered is stage 2, and the fall there
    // wins the campaign.
    engine.campaignStatus[0] = 2;
    press(Game.SOFT_RIGHT);
    press(Game.FIRE);
    assertEquals(2, engine.stage);
    press(Game.FIRE);
    Game.settle();
    Game.fellTheGeneral();
    toRating();
    press(Game.SOFT_RIGHT);
    // The win shows the victory, state 24, and moves on to campaign 1 with status 0, while
    // campaign 2 stays at -1.
    waitFor(() -> engine.state == 24, "the victory");
    assertEquals(1, engine.campaign);
    assertEquals(0, engine.campaignStatus[1]);
    assertEquals(-1, engine.campaignStatus[2]);
    waitFor(() -> engine.victoryStep == 5, "the medals");
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 12, "campaign select");
  }

  @Test
  @Order(3)
  void theEighthCampaignLeadsToHardMode()
  {
    // Campaign 7 is given status 2, and six downs from campaign 1 select it: 1 + 6 = 7.
    engine.campaignStatus[7] = 2;
    for (int k = 0; k < 6; k++) {
      press(Game.DOWN);
    }
    press(Game.FIRE);
    press(Game.FIRE);
    Game.settle();
    assertEquals(7, engine.campaign);
    Game.fellTheGeneral();
    toRating();
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.victoryStep == 5, "the victory");
    press(Game.SOFT_RIGHT);
    // After the eighth campaign's victory, hard mode, state 25, sets killAllMode to 1 and returns
    // to campaign 0, stage 0.
    waitFor(() -> engine.state == 25, "hard mode");
    assertEquals(1, engine.killAllMode);
    press(Game.SOFT_RIGHT);
    waitFor(() -> engine.state == 12, "campaign select");
    assertEquals(0, engine.campaign);
    assertEquals(0, engine.stage);
    // every campaign played starts again from its first stage; a locked one stays locked
    assertEquals(0, engine.campaignStatus[7]);
    assertEquals(-1, engine.campaignStatus[2]);
  }

  @Test
  @Order(4)
  void inHardModeTheGeneralsFallDoesNotEndTheStageWhileSoldiersStand()
  {
    // Two fires and settle enter campaign 0's first stage, now in hard mode.
    press(Game.FIRE);
    press(Game.FIRE);
    Game.settle();
    Game.fellTheGeneral();
    // Message 12 replaces the stage's end: there is no cutscene, and play goes on, state 14.
    assertEquals(12, engine.messageType);
    assertFalse(engine.cutscene);
    assertEquals(14, engine.state);
  }
}
