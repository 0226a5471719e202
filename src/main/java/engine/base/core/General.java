package engine.base.core;

/**
 * Every fighter: the hero, soldiers and generals.
 */
public class General
  extends Sprite
{
  public int hp;
  public int maxHp;
  //generalNames index for generals
  public int type;
  //0 is the strongest
  public int grade;
  //hp * 100 / maxHp
  public byte hpLevel = 100;
  //bag slot of the ridden horse, or -1
  public int horse = -1;
  //2 mounted, 0 on foot
  public int mountState;
  //group-35 frame of the special that key 3 gives, or -1
  public int skillIcon = -1;
  public int attack;
  public int defense;
  //action shown, an index into GameData.actions
  public int act;
  //ticks left in an attack, hurt or fall
  public int timer;
  //ticks before the next attack
  public int cool;

  /**
   * Starts at full hp on action 0.
   */
  public General(int anim, int x, int y, int maxHp)
  {
    super(anim, 0, x, y);
    this.hp = maxHp;
    this.maxHp = maxHp;
  }

  public void hurt(int damage)
  {
    this.hp -= damage;
    if (this.hp < 0) {
      this.hp = 0;
    }
    // maxHp must not be 0, or this division throws. Example: hp 30 of maxHp 120 gives 25.
    this.hpLevel = (byte)(this.hp * 100 / this.maxHp);
  }
}
