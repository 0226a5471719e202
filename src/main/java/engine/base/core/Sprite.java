package engine.base.core;

public class Sprite
  extends Frame
{
  //on screen this tick
  public boolean visible = true;
  //taken out by the game
  public boolean hidden = false;
  //blink group: the whole group flickers while it is Engine.blinkGroup
  public int group;
  //ticks left for a spark or an effect
  public int life;

  public Sprite(int anim, int action, int x, int y)
  {
    // anim is set before setAction, because setAction reads GameData.actions[anim].
    this.anim = anim;
    setAction(action);
    this.posX = x;
    this.posY = y;
  }
}
