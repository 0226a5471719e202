/*
 * Stand-in for the phone's SMS API (WMA, JSR 120), which no registry serves: only what the game
 * calls. The host has no sms connection, so Connector.open("sms://...") throws before any of
 * these is used.
 */
package javax.wireless.messaging;

/**
 * Empty, unlike the WMA interface, which declares address and timestamp methods.
 */
public interface Message
{
}
