package engine.base.core;

/**
 * What the engine asks of the canvas: one draw method per game screen, the transition overlay,
 * and the picture cache.
 */
public interface Screen
{
  public void drawLoadingScreen();

  public void drawDataLoading();

  public void drawTransition();

  public void drawMount();

  public void drawMainMenu();

  public void drawStoryScreen();

  public void drawSettings();

  public void drawHelp();

  public void drawAbout();

  public void drawShop();

  public void drawDragon();

  public void drawSingleGeneralList();

  public void drawFormation();

  public void drawLoadingBar();

  public void drawBattleField2();

  public void drawMessage();

  public void drawBattleField();

  public void drawHeroInfo();

  public void drawEquipReplace();

  public void drawResult();

  public void drawHelpKeys();

  public void drawTask2();

  public void drawQuestResult();

  public void drawTreasureReward();

  public void drawRating();

  public void drawVictory();

  public void drawCredits();

  public void drawBattle();

  public void drawSingleGeneral2();

  public void drawBattleStart();

  public void drawDuelResult();

  public void drawFollow();

  public void drawSmsOrder();

  public void drawSmsResult();

  public void drawReturnHint();

  public void drawHint();

  public void drawPhoto(int index);

  public void loadPics(int index);

  public void clearPic(int index);

  public boolean isPicMissing(int index);

  public void setPalette(int palIdx1, int palIdx2);

  public void exitGame();
}
