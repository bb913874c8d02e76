/*
 * Immutable holder for one Delegate Gass request: type, tag and key, each set once.
 */
package ads.gass.bridge.internal;

/** A Delegate Gass request. */
public final class DgRequest {
  public final int type;
  public final String tag;
  public final String key;

  public DgRequest(int type, String tag, String key) {
    this.type = type;
    this.tag = tag;
    this.key = key;
  }
}
