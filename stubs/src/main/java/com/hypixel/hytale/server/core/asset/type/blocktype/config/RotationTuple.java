// Stand-in for the game server's API: one of the 64 block rotations (yaw, pitch, roll), known by its index.
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import org.joml.Vector3d;

/** The index, which sections store, is yaw + 4 * pitch + 16 * roll (ordinals of Rotation); 0 is no rotation. */
public class RotationTuple {
  private static final RotationTuple[] ALL = new RotationTuple[64];

  static {
    Rotation[] angles = Rotation.values();
    for (int index = 0; index < ALL.length; index++) {
      ALL[index] = new RotationTuple(index, angles[index % 4], angles[index / 4 % 4], angles[index / 16]);
    }
  }

  private final int index;
  private final Rotation yaw;
  private final Rotation pitch;
  private final Rotation roll;

  public RotationTuple(int index, Rotation yaw, Rotation pitch, Rotation roll) {
    this.index = index;
    this.yaw = yaw;
    this.pitch = pitch;
    this.roll = roll;
  }

  /** The rotation with that index, or null for an index out of 0..63. */
  public static RotationTuple get(int index) {
    return index >= 0 && index < ALL.length ? ALL[index] : null;
  }

  public static RotationTuple of(Rotation yaw, Rotation pitch, Rotation roll) {
    return ALL[yaw.ordinal() + 4 * pitch.ordinal() + 16 * roll.ordinal()];
  }

  /** An index ("4"), or angles YAW[/PITCH[/ROLL]] by name or degrees ("Ninety", "90/90"). */
  public static RotationTuple parse(String text) {
    if (text.matches("\\d+")) {
      RotationTuple tuple = get(Integer.parseInt(text));
      if (tuple == null) {
        throw new IllegalArgumentException("No rotation with index " + text);
      }
      return tuple;
    }
    String[] angles = text.split("/");
    return of(Rotation.parse(angles[0]), angles.length > 1 ? Rotation.parse(angles[1]) : Rotation.None,
        angles.length > 2 ? Rotation.parse(angles[2]) : Rotation.None);
  }

  public int index() { return index; }
  public Rotation yaw() { return yaw; }
  public Rotation pitch() { return pitch; }
  public Rotation roll() { return roll; }

  /** The vector turned by this rotation about the origin: roll about z, then pitch about x, then yaw about y. */
  public Vector3d rotate(Vector3d v) {
    Vector3d out = new Vector3d(v);
    for (int i = 0; i < roll.ordinal(); i++) {
      out.set(-out.y, out.x, out.z);
    }
    for (int i = 0; i < pitch.ordinal(); i++) {
      out.set(out.x, -out.z, out.y);
    }
    for (int i = 0; i < yaw.ordinal(); i++) {
      out.set(out.z, out.y, -out.x);
    }
    return out;
  }

  @Override
  public String toString() {
    return index + " (" + yaw + "/" + pitch + "/" + roll + ")";
  }
}
