/*
 * Lists the calls an engine makes on its display: a draw method for each game screen or overlay,
 * then picture loading and clearing, palette choice and exit.
 */
package engine.base.core;

/**
 * What the engine asks of the canvas: one draw method per game screen, the transition overlay,
 * and the picture cache.
 */
public interface Screen
{
  public void drawLoadingScreen();

  public void drawDataLoading();

  public void drawIntro();

  public void drawTitle();

  public void drawMainMenu();

  public void drawStoryScreen();

  public void drawSettings();

  public void drawHelp();

  public void drawAbout();

  public void drawPauseMenu();

  public void drawRankings();

  public void drawExit();

  public void drawCampaigns();

  public void drawLoadingBar();

  public void drawBattleField();

  public void drawMessage();

  public void drawTabs();

  public void drawHeroInfo();

  public void drawEquipReplace();

  public void drawDialog();

  public void drawHelpKeys();

  public void drawTask();

  public void drawQuestResult();

  public void drawTreasureReward();

  public void drawRating();

  public void drawVictory();

  public void drawHardMode();

  public void drawFail();

  public void drawDuelIntro();

  public void drawDuel();

  public void drawDuelResult();

  public void drawPursuits();

  public void drawSmsOrder();

  public void drawSmsResult();

  public void drawReturnHint();

  public void drawTransition();

  public void makeMinimap(int index);

  public void loadPics(int index);

  public void clearPic(int index);

  /**
   * CampaignTest reads this after the first stage loads and expects false for tile set 28 and true
   * for set 29.
   */
  public boolean isPicMissing(int index);

  public void setPalette(int palIdx1, int palIdx2);

  /**
   * Game.restart calls this on the canvas and then waits for GameMIDlet.instance to become null,
   * so the running game has to end.
   */
  public void exitGame();
}
