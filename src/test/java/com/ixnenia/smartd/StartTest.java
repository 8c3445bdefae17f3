/*
 * Starts MainActivity with an empty Realm and checks the empty-list screen. It then saves one
 * device record and starts a second MainActivity to check that it shows the device filter with
 * tabs. For the first screen, show prints every visible text that texts collects and renders the
 * decor view to a PNG under target.
 */
package com.ixnenia.smartd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.model.DeviceRecord;
import com.ixnenia.smartd.activities.MainActivity;
import com.ixnenia.smartd.rgb_lighting.R;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app starts (SystemBase, then MainActivity). Running this class alone prints what the
 * first screen shows and writes it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void opensEmptyListThenTabsOnceADeviceIsSaved() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.toolbar_title);
        assertEquals(activity.getString(R.string.string_smartd), title.getText().toString());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("EmptyList"));
        assertNotNull(activity.findViewById(R.id.new_device_button));
        show(activity.getWindow().getDecorView());

        // A record with only an address is enough for the next MainActivity to show the device
        // filter instead of the empty list.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        DeviceRecord record = new DeviceRecord();
        record.setAddress("00:11:22:33:44:55");
        realm.copyToRealm(record);
        realm.commitTransaction();

        MainActivity withDevice = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(withDevice.getFragmentManager().findFragmentByTag("DeviceFilter"));
        assertNull(withDevice.findViewById(R.id.new_device_button));
        assertNotNull(withDevice.findViewById(R.id.tablayout));
    }

    private static void show(View root) throws Exception {
        System.out.println("Screen: " + texts(root, new StringBuilder()));
        // The decor view already has its laid-out size from setup; w360dp-h640dp at xhdpi, twice
        // mdpi, makes the screen 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, so target must already exist or
        // FileOutputStream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped with all its children, so hidden subtrees add no
        // text.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Non-empty texts are appended as [text] followed by a space, in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
