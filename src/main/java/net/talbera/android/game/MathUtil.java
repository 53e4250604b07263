/*
 * Integer helpers for angles and geometry. atan2Approx gives an arctangent in milliradians from a
 * truncated Taylor series, and directionAngle scales it so that maxAngle is a full turn. sinTable
 * and cosTable each have 1280 entries scaled by 1000, with 320 per quarter turn, and cosTable is
 * sinTable shifted by one quarter turn.
 */
package net.talbera.android.game;

public class MathUtil {
	/**
	 * For Integer.MIN_VALUE the negation overflows and the same negative value comes back.
	 */
	static public final int abs(int x) {
		return (x < 0) ? x*-1 : x;
	}
	
	// Fixed-point arctangent of y / x, result scaled by 1000.
	static public final int atan2Approx(int y, int x) {
	    int retval = 0;
	    
	    if (x != 0) {
	        int atanArg = y * 1000 / x;
	        
	        // A ratio beyond ±1000 is replaced by its signed reciprocal, so the series only runs
	        // on values within ±1000, and the result is later subtracted from 1570. Example: y=1
	        // and x=2 give atanArg 500; the loop adds -41, 6 and -1 before term/odd reaches 0, and
	        // 464 is returned.
	        int refAngle = (atanArg > 1000) ? 1 : 0;
	        refAngle -= (atanArg < -1000) ? 1 : 0;
	        
	        // Convert relative atan arg to 1st quadrant.
	        if (refAngle != 0) {
	            atanArg = refAngle * 1000000 / atanArg;
	        }
	        
	        // Add a temporary variable for the output of Taylor Series.
	        int term = atanArg;
	        retval = atanArg;
	        int odd = 3;
	        
	        while ((term = -term * atanArg * atanArg / 1000000) / odd != 0) {
	            retval += term / odd;
	            odd += 2;
	        }
	        
	        // Adjust result for the reference angle.
	        if (refAngle != 0) {
	            retval = refAngle * (1570 - retval);
	        }
	    } else if (y != 0) {
	        retval = (y > 0) ? 1571 : -1571;
	    }
	    
	    return retval;
	}

	public static int directionAngle(int x1, int y1, int x2, int y2, int maxAngle) {
	    int xb = x2 - x1;
	    int yb = y2 - y1;
	    
	    if (xb == 0) {
	        return (yb == 0) ? 0 :
	            ((yb > 0) ? (maxAngle / 4) : (maxAngle * 3 / 4));
	    }
	    
	    // 3142 is pi in thousandths, so maxAngle/2 stands for pi. With maxAngle 360: (2,1) gives
	    // 26, and (-2,1) gives -26 + 180 = 154. (2,0) gives 0 + 360, which the final modulo turns
	    // into 0.
	    int retval = atan2Approx(yb, xb) * (maxAngle / 2) / 3142;
	    
	    if ((xb < 0 && yb >= 0) || (xb < 0 && yb <= 0)) {
	        retval += maxAngle / 2;
	    } else if (xb > 0 && yb <= 0) {
	        retval += maxAngle;
	    }
	    
	    return (retval >= maxAngle) ? retval % maxAngle : retval;
	}
	
	static public final long squaredDistance(long x1, long y1, long x2, long y2) {
		return ((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2));
	}
	
	public static final  boolean rectsIntersect(float x1, float y1, float width1, float height1, float x2, float y2, float width2, float height2) {
		return (x1 < x2 + width2 && x1 + width1 > x2 && y1 < y2 + height2 && y1 + height1 > y2);
	}
	
	public static int[] buildSinTable(int sectionCount) {
		int[] sin = new int[4 * sectionCount];
		
		// x is the angle in hundred-thousandths of a radian, and each inner step turns the last
		// Taylor term into the next; value/100 stores the result scaled by 1000. Entries 0 to n
		// come from this series, entries n+1 to 2n mirror them, and the last loop negates the
		// first half.
		for (int section = 0; section < sectionCount + 1; section++) {
			long x = (314159 /*3.14159*/ / (sectionCount * 2)) * section;
			long value = x;
			
			for (int n = 1; n < 20; n++) {
				sin[section] += (int) value / 100;
				value = value * -1 * x / 100000 * x / 100000 / ((n * 2 + 1) * n * 2);
			}
		}
		
		for (int section = 0; section < sectionCount; section++) {
			sin[section + sectionCount + 1] = sin[sectionCount - 1 - section];
		}
		
		for (int section = 0; section < sectionCount * 2 - 1; section++) {
			sin[sectionCount * 2 + section + 1] = sin[(sectionCount * 2) - 1 - section] * -1;
		}
		
		return sin;
	}
	
	public static int[] buildCosTable(int sectionCount) {
		int[] sin = buildSinTable(sectionCount);
		
		int[] firstQuadrant = new int[sectionCount];
		System.arraycopy(sin, 0, firstQuadrant, 0, sectionCount);
		int[] cos = new int[sin.length];
		System.arraycopy(sin, sectionCount, cos, 0, sectionCount * 3);
		System.arraycopy(firstQuadrant, 0, cos,  sectionCount * 3, sectionCount);
		
		return cos;
	}
	
	public static final int[] sinTable = buildSinTable(320);
	public static final int[] cosTable = buildCosTable(320);
}
