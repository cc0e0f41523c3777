// Stand-in for the game server's API: the form of a message that is sent to a client.
package com.hypixel.hytale.protocol;

public class FormattedMessage {
  public String rawText;
  public String messageId;
  public boolean markupEnabled;
}
