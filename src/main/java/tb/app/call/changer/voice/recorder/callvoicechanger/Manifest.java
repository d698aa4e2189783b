/*
 * Exposes the app's C2D_MESSAGE permission name as a constant string for code.
 */
package tb.app.call.changer.voice.recorder.callvoicechanger;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "tb.app.call.changer.voice.recorder.callvoicechanger.permission.C2D_MESSAGE";
  }
}
