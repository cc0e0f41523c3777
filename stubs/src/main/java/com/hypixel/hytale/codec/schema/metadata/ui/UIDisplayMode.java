package com.hypixel.hytale.codec.schema.metadata.ui;

/** Stand-in: editor metadata for a codec field; passed to FieldBuilder.metadata(..). */
public final class UIDisplayMode {
  public static final UIDisplayMode HIDDEN = new UIDisplayMode();
  private UIDisplayMode() {}
}
