package net.talbera.android.game;

/**
 * Fixed view id; valid only while it matches the packaged resources.
 */
public final class ViewIds {
  public static final int mainLayout = 0x7f060000;
}
