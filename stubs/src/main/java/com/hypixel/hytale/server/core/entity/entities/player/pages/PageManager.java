// Stand-in for the game server's API: the custom page that a player has open, and the UI events sent to it.
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.bson.BsonBoolean;
import org.bson.BsonDocument;
import org.bson.BsonDouble;
import org.bson.BsonInt32;
import org.bson.BsonString;
import org.bson.BsonValue;

/** What Player.getPageManager() returns. */
public class PageManager {
  private InteractiveCustomUIPage<?> page;

  /** Opens the page in place of the one open, builds it and prints it. */
  public void openCustomPage(Ref<EntityStore> ref, Store<EntityStore> store, InteractiveCustomUIPage<?> page) {
    this.page = page;
    page.open(ref, store);
  }

  /** The open page, or null. */
  public InteractiveCustomUIPage<?> getCustomPage() {
    return page;
  }

  /**
   * Sends a UI event to the open page, as KEY=VALUE pairs (e.g. "@SpeedInput=3"); a value reads as
   * a whole number, a decimal, true/false or else text.
   */
  public void sendEvent(String... pairs) {
    if (page == null) {
      throw new IllegalStateException("No page is open");
    }
    BsonDocument document = new BsonDocument();
    for (String pair : pairs) {
      int equals = pair.indexOf('=');
      if (equals <= 0) {
        throw new IllegalArgumentException("Not KEY=VALUE: " + pair);
      }
      document.put(pair.substring(0, equals), value(pair.substring(equals + 1)));
    }
    page.receive(document);
  }

  private static BsonValue value(String text) {
    if (text.matches("-?\\d+")) {
      return new BsonInt32(Integer.parseInt(text));
    }
    if (text.matches("-?\\d*\\.\\d+")) {
      return new BsonDouble(Double.parseDouble(text));
    }
    if (text.equals("true") || text.equals("false")) {
      return new BsonBoolean(Boolean.parseBoolean(text));
    }
    return new BsonString(text);
  }
}
