package engine.base.core;

/**
 * Plays one animation group of GameData.animations. An action is a run of frames from
 * GameData.actions, and each frame is a run of 5-short records from GameData.frameStarts.
 */
public class Frame
{
  /**
   * Index into GameData.animations, and the first index of GameData.actions and
   * GameData.frameStarts.
   */
  public int anim;
  public int frame;
  public int actionStart;
  public int actionLength;
  public int posX;
  public int posY;
  //0 right, 1 left: the row of MainCanvas.flipTable
  public int facing;

  /**
   * actions holds two ints per action, a start frame and a length; action 3 reads entries 6 and 7.
   * Playback restarts at the start frame.
   */
  public void setAction(int action)
  {
    this.actionStart = GameData.actions[this.anim][action * 2];
    this.actionLength = GameData.actions[this.anim][action * 2 + 1];
    this.frame = this.actionStart;
  }

  /**
   * Loops within the action: start 4 and length 3 play 4, 5, 6, 4.
   */
  public void nextFrame()
  {
    this.frame++;
    if (this.frame >= this.actionStart + this.actionLength) {
      this.frame = this.actionStart;
    }
  }

  /**
   * {group, start, end, x, y, facing}, where start and end bound the current frame's records.
   */
  public int[] drawData(int offsetX, int offsetY)
  {
    // Reads frameStarts at frame + 1 as the end bound, so frameStarts needs one entry past the
    // last frame.
    int[] data = { this.anim, GameData.frameStarts[this.anim][this.frame], GameData.frameStarts[this.anim][this.frame + 1], this.posX + offsetX, this.posY + offsetY, this.facing };
    return data;
  }
}
