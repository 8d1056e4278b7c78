/*
 * Starts ChurchStandIn before any Android code runs, then hands the command-line ids to the nested
 * Screen test through the start.args system property, because JUnit creates the test class itself
 * and passes it no arguments. Screen loads the first id as a church, then selects every later id
 * as an area, and prints a report after each step. The failure traces are printed, and the process
 * exit status is 0 only when the JUnit run succeeded.
 */
package com.vallenor.library;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.stubs.ChurchStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: runs the church stand-in on a data folder, opens ChurchActivity under
 * Robolectric for a church id, optionally opens areas by id, and prints what the screen shows.
 * Arguments: church id [area id ...]. System property data.dir: the data folder (stubs/data).
 */
public final class StartChurch {

    /**
     * The stand-in starts first, as the app talks to its servers as soon as it is created; its port
     * is the one of church_server_url in the settings.
     */
    public static void main(String[] args) throws Exception {
        String settings = new String(Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")), StandardCharsets.UTF_8);
        // The regex captures the text between the element's closing '>' and the next '<', so the
        // URL must be written inline in the element, with no nested markup.
        Matcher url = Pattern.compile("name=\"church_server_url\"[^>]*>([^<]+)<").matcher(settings);
        if (!url.find()) throw new IllegalStateException("no church_server_url in settings.xml");
        ChurchStandIn.start(new File(System.getProperty("data.dir", "stubs/data")), URI.create(url.group(1)).getPort());
        // It is set before runClasses, so the Robolectric runner that runClasses creates already
        // sees it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // With no arguments the church id grace is used. The ids are joined with single spaces and
        // split again in show, so an id cannot contain a space.
        System.setProperty("start.args", String.join(" ", args.length > 0 ? args : new String[]{"grace"}));
        org.junit.runner.Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {

        @Test
        public void show() throws Exception {
            String[] args = System.getProperty("start.args", "grace").split(" ");
            LibApplication app = (LibApplication) RuntimeEnvironment.getApplication();
            Intent intent = new Intent(app, ChurchActivity.class).putExtra(LibAbstractActivity.XTRA_CHURCH_ID, args[0]);
            try (ActivityController<ChurchActivity> controller = Robolectric.buildActivity(ChurchActivity.class, intent)) {
                // setup() takes the activity through create, start, resume and visible, so its
                // views exist before the polling below.
                ChurchActivity activity = controller.setup().get();
                // This polls up to 200 times, 50 ms apart, which is about 10 s. Each idle runs the
                // callbacks that loading has posted to the main looper, and that is how getChurch
                // becomes non-null. If the church never loads, printing still goes ahead and says
                // so.
                for (int i = 0; i < 200 && activity.getChurch() == null; i++) {
                    Thread.sleep(50);
                    shadowOf(getMainLooper()).idle();
                }
                print(activity, "church " + args[0]);
                // Every argument after the church id is an area id. With a single argument the
                // range is empty, and only the church screen is printed.
                for (String areaId : Arrays.copyOfRange(args, 1, args.length)) {
                    activity.selectArea(areaId);
                    shadowOf(getMainLooper()).idle();
                    print(activity, "area " + areaId);
                }
            }
        }

        private static void print(ChurchActivity activity, String step) throws Exception {
            // The pause lets background work post its results, and the idle that follows then runs
            // them on the main looper.
            Thread.sleep(300);
            shadowOf(getMainLooper()).idle();
            System.out.println("== " + step);
            if (activity.getChurch() == null) {
                System.out.println("(the church did not load)");
            }
            System.out.println("Title: " + activity.getTitle());
            AbstractArea area = activity.getCurrentArea();
            System.out.println("Area: " + (area != null ? area.getId() + " (" + area.getType() + ")" : "none"));
            StringBuilder menu = new StringBuilder();
            ListView drawer = activity.findViewById(R.id.left_drawer_list);
            if (drawer != null && drawer.getAdapter() != null) {
                for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                    // The drawer's adapter items are cast to AbstractArea and listed by their
                    // short titles.
                    menu.append(" | ").append(((AbstractArea) drawer.getAdapter().getItem(i)).getShortTitle());
                }
            }
            BottomNavigationView bottom = activity.findViewById(R.id.menu);
            if (bottom != null) {
                Menu items = bottom.getMenu();
                for (int i = 0; i < items.size(); i++) {
                    menu.append(" | ").append(items.getItem(i).getTitle())
                            .append(items.getItem(i).isChecked() ? " (selected)" : "");
                }
            }
            System.out.println("Menu:" + menu);
            System.out.println("Texts:");
            printTexts(activity.getWindow().getDecorView());
            View root = activity.getWindow().getDecorView();
            // A zero width means the decor view was never laid out, so no capture is attempted.
            if (root.getWidth() > 0) {
                try {
                    // Drawing relies on the native graphics mode set on Screen. Any Throwable,
                    // linkage errors included, is printed instead of ending the run.
                    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(bitmap));
                    // For example, the step "area welcome" is written as screen-area-welcome.png
                    // in the temp folder.
                    File png = new File(System.getProperty("java.io.tmpdir"), "screen-" + step.replace(' ', '-') + ".png");
                    try (FileOutputStream out = new FileOutputStream(png)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("Screen: " + png);
                } catch (Throwable e) {
                    System.out.println("Screen: not rendered here (" + e + ")");
                }
            }
        }

        private static void printTexts(View view) {
            // A view that is not VISIBLE is skipped along with all its children, so only text that
            // could appear on screen is printed.
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            // The children of a ListView are not walked, because the drawer's entries are already
            // printed from its adapter on the Menu line.
            if (view instanceof ViewGroup && !(view instanceof ListView)) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
