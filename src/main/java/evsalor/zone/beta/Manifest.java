/*
 * Holds the package's MAPS_RECEIVE permission name as a string constant.
 */
package evsalor.zone.beta;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="evsalor.zone.beta.permission.MAPS_RECEIVE";
  }
}
