/*
 * Robolectric tests of GuideActivity's two stacked banners. They page together through three
 * images, show the enter button only on the last page and skip on the others, and either button
 * opens MainActivity and stores has_show_guide.
 */
package com.alrelio.snowapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.alrelio.snowapp.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private Activity launch() {
        return Robolectric.buildActivity(GuideActivity.class).setup().get();
    }

    /**
     * Each banner's first child is its ViewPager.
     */
    private static ViewPager pager(Activity guide, int bannerId) {
        return (ViewPager) ((ViewGroup) guide.findViewById(bannerId)).getChildAt(0);
    }

    @Test
    public void bannersPageThroughThreeImagesAndShowEnterOnLastPage() {
        Activity guide = launch();
        ViewPager background = pager(guide, R.id.banner_guide_background);
        ViewPager foreground = pager(guide, R.id.banner_guide_foreground);
        assertEquals(3, background.getAdapter().getCount());
        assertEquals(3, foreground.getAdapter().getCount());
        View enter = guide.findViewById(R.id.btn_guide_enter);
        View skip = guide.findViewById(R.id.tv_guide_skip);
        for (int page = 0; page < 3; page++) {
            // Only the foreground is moved; the background must follow it to the same page.
            foreground.setCurrentItem(page);
            assertEquals(page, background.getCurrentItem());
            // Page 2 is the last of three, so enter shows there and skip hides.
            assertEquals(page == 2 ? View.VISIBLE : View.GONE, enter.getVisibility());
            assertEquals(page == 2 ? View.GONE : View.VISIBLE, skip.getVisibility());
        }
    }

    @Test
    public void skipAndEnterOpenMainScreenAndRecordGuideShown() throws Exception {
        Activity guide = launch();
        guide.findViewById(R.id.tv_guide_skip).performClick();
        assertEquals(MainActivity.class.getName(), SplashActivityTest.startedBy(guide).getComponent().getClassName());
        // SplashActivityTest shows that with this flag and consent both set, the splash opens
        // MainActivity directly.
        assertTrue(PrefUtils.getBoolean(RuntimeEnvironment.getApplication(), "has_show_guide", false));

        // A fresh activity is needed because the first one has finished; enter is visible only on
        // the last page, so page 2 is selected before the click.
        guide = launch();
        pager(guide, R.id.banner_guide_foreground).setCurrentItem(2);
        guide.findViewById(R.id.btn_guide_enter).performClick();
        assertEquals(MainActivity.class.getName(), SplashActivityTest.startedBy(guide).getComponent().getClassName());
    }
}
