/*
 * Exercises reusable pieces of the app one at a time through their public calls: a brightness
 * picker drawn into a real bitmap, DMEViewPager's touch interception, RepeatingTouchListener's
 * timed repeats, a FolderNameDialog subclass, and the calls on a. Each test builds its own
 * activity. event makes single-pointer touches stamped with the current uptime.
 */
package com.ixnenia.smartd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.a.a;
import com.evvirio.BrightnessPicker;
import com.evvirio.RepeatingTouchListener;
import com.ixnenia.smartd.activities.MainActivity;
import com.ixnenia.smartd.folderdialog.FolderNameDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The parts the app offers to callers, each through its own public calls. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    private static MotionEvent event(int action, float x) {
        // Down time and event time are the same, and y is fixed at 10, so only action and x vary
        // between events.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 10, 0);
    }

    /**
     * Native graphics mode makes draw fill real pixels, which the colour checks below read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void brightnessPickerDrawsFromItsStyleableColours() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(com.ixnenia.smartd.R.attr.startColor, "#FFFF0000")
                .addAttribute(com.ixnenia.smartd.R.attr.endColor, "#FF0000FF").build();
        BrightnessPicker picker = new BrightnessPicker(activity, attrs);
        // An exact 200 by 100 measure and layout gives the view the size of the bitmap it is drawn
        // into.
        picker.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 200, 100);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picker.draw(new Canvas(bitmap));
        // Pixel (100,95) is expected to lean to startColor's red, and (100,3) to endColor's blue.
        // Pixel (2,95), near a bottom corner, is expected to stay fully transparent.
        int nearCentre = bitmap.getPixel(100, 95), nearEdge = bitmap.getPixel(100, 3);
        assertTrue(Color.red(nearCentre) > Color.blue(nearCentre));
        assertTrue(Color.blue(nearEdge) > Color.red(nearEdge));
        assertEquals(0, Color.alpha(bitmap.getPixel(2, 95)));
    }

    @Test
    public void viewPagerKeepsItsFirstPageUnderTheFinger() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DMEViewPager pager = new DMEViewPager(activity);
        // A two-page adapter with plain views as pages, enough for the pager to have a first and a
        // last page.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        activity.setContentView(pager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 300, 300);
        // On page 0, a drag from x 250 to x 100, 150 pixels leftward, is expected not to be
        // intercepted.
        pager.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 250));
        assertFalse(pager.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 100)));
        // After a jump to page 1 without animation, a fresh down at x 50 and a move to x 200, 150
        // pixels rightward, are expected to be intercepted.
        pager.setCurrentItem(1, false);
        pager.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 50));
        assertTrue(pager.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 200)));
    }

    @Test
    public void repeatingTouchListenerClicksWhileHeld() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View button = new View(activity);
        List<View> clicks = new ArrayList<>();
        // With 400 and 100, the expected count is one click on down and then one at each of 400,
        // 500, 600 and 700 ms. That gives five clicks after 399 plus 301 ms.
        RepeatingTouchListener listener = new RepeatingTouchListener(400, 100, clicks::add);
        assertTrue(listener.onTouch(button, event(MotionEvent.ACTION_DOWN, 0)));
        assertEquals(1, clicks.size());
        assertTrue(button.isPressed());
        ShadowLooper.idleMainLooper(399, TimeUnit.MILLISECONDS);
        assertEquals(1, clicks.size());
        ShadowLooper.idleMainLooper(301, TimeUnit.MILLISECONDS);
        assertEquals(5, clicks.size());
        // After up, no further clicks are expected in a whole second, and the pressed state is
        // expected to be cleared.
        listener.onTouch(button, event(MotionEvent.ACTION_UP, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(5, clicks.size());
        assertFalse(button.isPressed());
    }

    /**
     * Public and static so the fragment manager can create it again; it rejects empty names and
     * names containing a slash.
     */
    public static class PlainNameDialog extends FolderNameDialog {
        @Override
        protected boolean validateName(String name) {
            return !name.isEmpty() && !name.contains("/");
        }
    }

    @Test
    public void folderNameDialogAcceptsOnlyValidNames() {
        AppCompatActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> names = new ArrayList<>();
        PlainNameDialog dialog = new PlainNameDialog();
        dialog.setListener(names::add);
        // The dialog is shown through the support fragment manager, and the looper is idled so the
        // AlertDialog exists before it is fetched.
        dialog.show(activity.getSupportFragmentManager(), "folder");
        ShadowLooper.idleMainLooper();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        Button ok = shown.getButton(AlertDialog.BUTTON_POSITIVE);
        EditText text = shown.findViewById(com.ixnenia.smartd.rgb_lighting.R.id.edit_text);
        // The text starts empty, which validateName rejects, so OK starts disabled; each setText
        // is expected to re-check it.
        assertFalse(ok.isEnabled());
        text.setText("a/b");
        assertFalse(ok.isEnabled());
        text.setText("Songs");
        assertTrue(ok.isEnabled());
        // Clicking OK is expected to pass the accepted name to the listener once and to dismiss
        // the dialog.
        ok.performClick();
        assertEquals(List.of("Songs"), names);
        assertFalse(shown.isShowing());
    }

    @Test
    public void dialogHelpersScaleAlphaJudgeDarknessAndReadTheTheme() {
        // MainActivity supplies the themed context that the lookups below read from.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The expected alpha 102 is 0.4 of 255. The two grey cases pin the boundary between 127
        // and 128 on every channel.
        assertEquals(Color.argb(102, 255, 0, 0), a.a(Color.RED, 0.4f));
        assertTrue(a.a(Color.BLUE));
        assertFalse(a.a(Color.WHITE));
        assertFalse(a.a(Color.rgb(128, 128, 128)));
        assertTrue(a.a(Color.rgb(127, 127, 127)));

        ColorStateList states = a.g(activity, Color.GREEN);
        assertEquals(Color.GREEN, states.getColorForState(new int[]{android.R.attr.state_enabled}, 0));
        assertEquals(a.a(Color.GREEN, 0.4f), states.getColorForState(new int[]{-android.R.attr.state_enabled}, 0));
        assertEquals(a.a(activity, android.R.attr.textColorPrimary), a.g(activity, 0).getDefaultColor());

        assertEquals(GravityEnum.END, a.a(activity, com.afollestad.materialdialogs.R.attr.md_title_gravity, GravityEnum.END));
        assertEquals(-1, a.e(activity, com.afollestad.materialdialogs.R.attr.md_dark_theme));
        assertNull(a.d(activity, com.afollestad.materialdialogs.R.attr.md_background_color));
        assertEquals(activity.getColor(com.ixnenia.smartd.rgb_lighting.R.color.red_500),
                a.b(activity, com.ixnenia.smartd.rgb_lighting.R.color.red_500));
    }
}
