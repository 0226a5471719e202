/*
 * Stand-in for the phone's SMS API (WMA, JSR 120), which no registry serves: only what the game
 * calls.
 */
package javax.wireless.messaging;

/**
 * Declares no getPayloadText, unlike the WMA interface.
 */
public interface TextMessage
  extends Message
{
  public void setPayloadText(String data);
}
