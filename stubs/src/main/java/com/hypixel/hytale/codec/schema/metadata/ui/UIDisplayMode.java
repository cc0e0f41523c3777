// Stand-in for the game server's API: how an editor shows a codec field (FieldBuilder.metadata).
package com.hypixel.hytale.codec.schema.metadata.ui;

public final class UIDisplayMode {
  /** The field is not shown in an editor (the stand-in has none). */
  public static final UIDisplayMode HIDDEN = new UIDisplayMode();
  private UIDisplayMode() {}
}
