/*
 * Drives an AdBanner through loading, attaching, replacing, detaching and stopping inside a
 * RelativeLayout that already holds one view, so a child count of 2 means the ad is attached and 1
 * means it is not. HostActivity is a BaseActivity with empty setup and null controller and save
 * state, just enough for Robolectric to build an activity to host the banner.
 */
package net.talbera.android.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.RelativeLayout;

import com.socdm.d.adgeneration.ADG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
	public static class HostActivity extends BaseActivity {
		@Override
		public void setupGameView() {
		}

		@Override
		public AppLoop createSceneController(GameSurfaceView gameView) {
			return null;
		}

		@Override
		public String getAdLocationId() {
			return "13088";
		}

		@Override
		public SaveableState createSaveState() {
			return null;
		}
	}

	@Test
	public void loadsAttachesAndDetachesTheAd() {
		// get() without setup only constructs the activity, so none of its lifecycle methods run.
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).get();
		RelativeLayout container = new RelativeLayout(activity);
		container.addView(new View(activity));
		AdBanner banner = new AdBanner(activity, container);

		// While the banner is disabled, a load leaves adView null.
		banner.loadAd("13088");
		assertNull(banner.adView);

		banner.setEnabled(true);
		banner.loadAd("13088");
		assertNotNull(banner.adView);
		assertEquals(0, banner.getAdHeight());

		banner.attachAd();
		// A second attach still leaves a single ad child in the container.
		banner.attachAd();
		assertEquals(2, container.getChildCount());
		assertSame(container, banner.adView.getParent());

		// a new ad takes the place of the shown one
		ADG shown = banner.adView;
		// Loading while an ad is attached replaces adView, and the next attach removes the old
		// view from the container.
		banner.loadAd("13088");
		banner.attachAd();
		assertEquals(2, container.getChildCount());
		assertNull(shown.getParent());
		assertSame(container, banner.adView.getParent());

		banner.detachAd();
		assertEquals(1, container.getChildCount());
		assertNull(banner.adView.getParent());

		// After stopAd there is no ad view, and the reported height is back to 0.
		banner.stopAd();
		assertNull(banner.adView);
		assertEquals(0, banner.getAdHeight());
	}
}
