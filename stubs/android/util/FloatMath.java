package android.util;

/*
 * Stand-in for android.util.FloatMath, which the platform dropped in API 23 and android-all no
 * longer has: float versions of java.lang.Math's functions.
 */
public class FloatMath {
	public static float sin(float angle) {
		return (float) Math.sin(angle);
	}

	public static float cos(float angle) {
		return (float) Math.cos(angle);
	}

	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}
}
