package com.example.lwyread;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.lwyread.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start (README): the server stand-in, then the manifest's launcher activity under Robolectric.
 * Prints the texts on the screen and saves a picture of it to target/app-start.png.
 * Not a test: the test run leaves it out; run it with -Dtest=AppStart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestCase {

    @Test
    public void start() throws IOException {
        System.out.println("server stand-in at " + serverBase());
        MainActivity main = startApp();
        // The wait also lets frames pass so the decor view is laid out, since createBitmap rejects
        // a zero width or height.
        waitUntil("the online tab", () -> main.findViewById(R.id.btn_online_mode) != null);
        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + " shows:");
        printTexts(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and the target directory must
        // already exist or the stream fails to open.
        File file = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file.getPath());
    }

    private static void printTexts(View view) {
        // A hidden or gone group cuts off its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, prefixed "(hint) ", and with neither it stays
            // empty and is not printed.
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint() != null ? "(hint) " + text.getHint() : "";
            if (shown.length() > 0)
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
