// Stand-in for the game server's API: the commands that build a hud or page, kept as text.
package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.AssetModule;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The UI documents it appends and the element values it sets. Nothing is drawn. */
public class UICommandBuilder {
  /** The folder of a pack that holds the UI documents, by their path (e.g. Hud/Wrench/X.ui). */
  public static final String UI_FOLDER = "Common/UI/Custom";
  /** An element id in a UI document: every "#Name" in the file declares the element Name. */
  private static final Pattern ELEMENT_ID = Pattern.compile("#([A-Za-z_][A-Za-z0-9_]*)");

  private final List<String> commands = new ArrayList<>();
  private final Set<String> elements = new LinkedHashSet<>();

  /**
   * Appends the UI document at the path, looked up under Common/UI/Custom/ of the asset packs (the
   * last pack that has it wins); a document that no pack has is refused.
   */
  public UICommandBuilder append(String documentPath) {
    Path file = findDocument(documentPath);
    if (file == null) {
      commands.add("error: no UI document " + documentPath + " in " + UI_FOLDER + " of any asset pack");
      return this;
    }
    try {
      Matcher matcher = ELEMENT_ID.matcher(Files.readString(file));
      while (matcher.find()) {
        elements.add(matcher.group(1));
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    commands.add("append " + documentPath);
    return this;
  }

  /**
   * Sets a property of an element ("#Label.TextSpans") to a message; an element that no appended
   * document declares is refused.
   */
  public UICommandBuilder set(String selector, Message message) {
    String element = elementOf(selector);
    if (element == null) {
      commands.add("error: no element " + selector.split("\\.")[0] + " in the appended documents");
      return this;
    }
    commands.add("set " + selector + " = " + message.getText());
    return this;
  }

  /** The element named by a selector ("#Name" or "#Name.Property"), or null if none is declared. */
  public String elementOf(String selector) {
    String name = selector.startsWith("#") ? selector.substring(1).split("\\.")[0] : null;
    return name != null && elements.contains(name) ? name : null;
  }

  /** The commands in order, as text; a refused one reads "error: ...". */
  public List<String> getCommands() {
    return List.copyOf(commands);
  }

  private static Path findDocument(String documentPath) {
    List<AssetPack> packs = AssetModule.get().getAssetPacks();
    for (int i = packs.size() - 1; i >= 0; i--) {
      Path file = packs.get(i).getRoot().resolve(UI_FOLDER).resolve(documentPath);
      if (Files.isRegularFile(file)) {
        return file;
      }
    }
    return null;
  }
}
