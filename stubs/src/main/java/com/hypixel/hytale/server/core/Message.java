// Stand-in for the game server's API: a chat message, raw or by translation key with parameters.
package com.hypixel.hytale.server.core;

import com.hypixel.hytale.protocol.FormattedMessage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Message {
  /** Translations of every loaded .lang file, by full key. */
  private static final Map<String, String> TRANSLATIONS = new HashMap<>();

  private final FormattedMessage formatted = new FormattedMessage();
  private final Map<String, String> params = new LinkedHashMap<>();

  private Message(String rawText, String messageId) {
    formatted.rawText = rawText;
    formatted.messageId = messageId;
  }

  public static Message raw(String text) {
    return new Message(text, null);
  }

  public static Message translation(String key) {
    return new Message(null, key);
  }

  public static void addTranslation(String key, String text) {
    TRANSLATIONS.put(key, text);
  }

  public static void clearTranslations() {
    TRANSLATIONS.clear();
  }

  public Message param(String name, String value) {
    params.put(name, value);
    return this;
  }

  public Message param(String name, float value) {
    return param(name, String.valueOf(value));
  }

  public Message param(String name, boolean value) {
    return param(name, String.valueOf(value));
  }

  public Message param(String name, Message value) {
    return param(name, value.getText());
  }

  public FormattedMessage getFormattedMessage() {
    return formatted;
  }

  /** The text: the translation (or the key when none is loaded) with each {param} filled in ("null" for a null value). */
  public String getText() {
    String text = formatted.rawText != null
        ? formatted.rawText
        : TRANSLATIONS.getOrDefault(formatted.messageId, formatted.messageId);
    for (Map.Entry<String, String> param : params.entrySet()) {
      text = text.replace("{" + param.getKey() + "}", String.valueOf(param.getValue()));
    }
    return text;
  }
}
