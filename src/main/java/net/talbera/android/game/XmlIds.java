package net.talbera.android.game;

/**
 * Fixed resource ids; valid only while they match the packaged resources.
 */
public final class XmlIds {
  public static final int gtm_analytics = 0x7f04000e;
  public static final int system = 0x7f04001e;
}
