package net.talbera.android.game;

/**
 * Fixed resource id; valid only while it matches the packaged resources.
 */
public final class LayoutIds {
  public static final int main = 0x7f030000;
}
