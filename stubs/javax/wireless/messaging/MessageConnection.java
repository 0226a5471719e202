/*
 * Stand-in for the phone's SMS API (WMA, JSR 120), which no registry serves: only what the game
 * calls. The host has no sms connection, so Connector.open("sms://...") throws and the game
 * shows the send as failed.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Declares only text messages, newMessage(type) and send; WMA also has receive and listeners.
 */
public interface MessageConnection
  extends Connection
{
  public static final String TEXT_MESSAGE = "text";

  public Message newMessage(String type);

  public void send(Message msg) throws IOException;
}
