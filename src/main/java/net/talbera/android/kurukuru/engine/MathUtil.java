/*
 * Integer and fixed-point math: absolute value, clamping, distances with a Newton integer square
 * root, index arithmetic on rings of count steps, and angles from an arctangent series in
 * angleCount steps per turn. Sine and cosine are precomputed into 800-entry tables, one entry per
 * 1/800 turn, with a full unit scaled to about 1000.
 */
package net.talbera.android.kurukuru.engine;

public class MathUtil
{
	public static final int[] sinTable = buildSinTable( 200 );
	public static final int[] cosTable = buildCosTable( 200 );

	/**
	 * 絶対値
	 * 
	 * @param n
	 * @return 絶対値
	 */
	public static int absValue( int n )
	{
		return (n < 0) ? -n : n;
	}

	public static int clamp( int v, int min, int max )
	{
		return (v < min) ? min : (v > max) ? max : v;
	}

	public static long squaredDistance( long x1, long y1, long x2, long y2 )
	{
		return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
	}

	public static long distance( long x1, long y1, long x2, long y2 )
	{
		return isqrt( squaredDistance( x1, y1, x2, y2 ), 1 );
	}

	public static int angleDiff( int begin, int end, int count )
	{
		int dist = forwardDistance( begin, end, count );
		return dist > count / 2 ? dist - count : dist;
	}

	public static int circularDistance( int begin, int end, int count )
	{
		int dist = forwardDistance( begin, end, count );
		return dist > count / 2 ? count - dist : dist;
	}
	
	/**
	 * Counts steps forward from begin to end modulo count, for indices within 0..count−1: begin 7,
	 * end 2, count 8 gives 3. angleDiff turns this into the signed shortest step (begin 2, end 7
	 * gives −3; exactly half stays positive), and circularDistance returns its size.
	 */
	public static int forwardDistance( int begin, int end, int count )
	{
		return (begin <= end) ? (end - begin + count) % count : (count * 2 + end - begin) % count;
	}
	
	public static int wrapIndex( int index, int delta, int count )
	{
		return (index + delta + count) % count;
	}

	/**
	 * Returns an angle in angleCount steps per turn, 0 along +x and angleCount/4 along +y. The
	 * milliradians from angleOf are scaled by (angleCount/2)/3142, then shifted into range by
	 * quadrant. With angleCount 360, a target straight toward −x gives 0 + 180 = 180.
	 */
	public static int angleTo( int fromX, int fromY, int toX, int toY,
			int angleCount )
	{
		int deltaX = toX - fromX;
		int deltaY = toY - fromY;
		if ( deltaX == 0 )
		{
			if ( deltaY == 0 )
				return 0;
			else if ( deltaY > 0 )
				return angleCount / 4;
			else if ( deltaY < 0 )
				return angleCount * 3 / 4;
		}

		int angle = angleOf( deltaY, deltaX ) * (angleCount / 2) / 3142;

		// 逆正接の -pi/2 <= θ <= pi/2
		// を0 <= θ < angleCount に変換
		if ( (deltaX < 0 && deltaY >= 0) || (deltaX < 0 && deltaY <= 0) )
			angle = angle + angleCount / 2;
		else if ( deltaX > 0 && deltaY <= 0 )
			angle = angle + angleCount;

		if ( angle >= angleCount )
			angle = angle % angleCount;

		return angle;
	}

	public static int angleBetween( int fromX, int fromY, int toX, int toY,
			int angleCount )
	{
		return angleTo( fromX, fromY, toX, toY, angleCount );
	}

	/**
	 * y / x の ArcTan 値を 0.001 ラジアン単位で返す
	 * 
	 * @param y
	 * @param x
	 * @return ArcTan * 1000
	 */
	public static int angleOf( int y, int x )
	{
		// 逆正接をテイラー展開で求める
		if ( x == 0 )
			return y == 0 ? 0 : (y > 0 ? 1571 : -1571);

		// v is y/x in thousandths, and y·1000 overflows int once |y| passes about 2.1 million.
		// Past ±1000, v is inverted so the series converges, and the result uses atan(a) = ±π/2 −
		// atan(1/a). y = 1, x = 2 gives v = 500 and terms 500, −41, 6, −1, ending at 464.
		int v = y * 1000 / x;

		int t = ((v > 1000) ? 1 : 0) - ((v < -1000) ? 1 : 0);

		if ( t != 0 )
			v = t * 1000000 / v;

		int ta = v;
		int term = v;
		int n = 3;
		while ( true )
		{
			term = -term * v * v / 1000000;
			int dt = term / n;

			if ( dt == 0 )
				break;

			ta += dt;

			n += 2;
		}

		return (t != 0) ? t * (1570 - ta) : ta;
	}

	// 整数平方根をニュートン法で求める
	public static long isqrt( long argA, long fixedlen )
	{
		long v = 0;
		if ( argA > 0 )
		{
			v = fixedlen;
			// tはニュートン法による補正量
			long t;
			while ( v != 0 )
			{
				// fixedlen is the fixed-point scale; 1 gives a plain integer root. The Newton
				// correction is rounded up, so iteration ends on the root rounded down (9 gives 3).
				// Inputs <= 0 return 0.
				t = ((v * v / fixedlen - argA) * fixedlen + v * 2 - 1) / (v * 2);

				if ( t == 0 )
					break;

				v = v - t;
			}
		}
		return v;
	}

	public static boolean isCounterClockwise( long x0, long y0, long x1,
			long y1, long x2, long y2 )
	{
		return ((x1 - x0) * (y2 - y0) - (y1 - y0) * (x2 - x0) >= 0);
	}

	// テイラー展開による sin テーブル (count で 1/4 周)
	private static int[] buildSinTable( int count )
	{
		// For count 200, fills entries 0..count by series in x = 785·i hundred-thousandths of a
		// radian. It then mirrors them into the second quarter and stores their negatives for the
		// second half.
		int[] sinTable = new int[ count * 4 ];
		for ( int i = 0; i < count + 1; ++i )
		{
			long x = 314159 / (count * 2) * i;
			long dx = x;
			for ( int n = 1; n < 20; ++n )
			{
				sinTable[ i ] += (int) dx / 100;
				dx = -dx * x / 100000 * x / 100000 / ((n * 2 + 1) * n * 2);
			}
		}
		for ( int i = 0; i < count; ++i )
			sinTable[ count + i + 1 ] = sinTable[ count - 1 - i ];
		for ( int i = 0; i < count * 2 - 1; ++i )
			sinTable[ count * 2 + i + 1 ] = -sinTable[ count * 2 - 1 - i ];
		return sinTable;
	}

	private static int[] buildCosTable( int count )
	{
		int a[] = buildSinTable( count );
		int a0[] = new int[ count ];
		System.arraycopy( a, 0, a0, 0, a0.length );
		int[] cosTable = new int[ a.length ];
		System.arraycopy( a, count, cosTable, 0, count * 3 );
		System.arraycopy( a0, 0, cosTable, count * 3, a0.length );
		return cosTable;
	}
}
