/*
 * Renders a laid-out view tree into a PNG with java.awt. save fills the image white, then paint
 * recurses depth first, so children are drawn over their parents. Each view's position is its
 * parent's offset plus its own left and top, with the parent's scroll subtracted. Only
 * ColorDrawable backgrounds, ImageView drawables and TextView text are drawn; any other drawing is
 * left out. The root must already be laid out, since a zero width or height makes the
 * BufferedImage constructor throw.
 */
package com.xiaomi;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A plain stand-in for Android's renderer, for the README's run command: Robolectric lays the
 * screen out, and this paints each shown view where it lies: its colour background, its text in
 * its colour and size, and an image as a grey box.
 */
public final class ScreenPicture {

    public static void save(View root, String path) throws IOException {
        // Set before any AWT graphics are made, so that no display is needed.
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, root.getWidth(), root.getHeight());
        paint(root, g, 0, 0);
        ImageIO.write(image, "png", new File(path));
    }

    private static void paint(View view, Graphics2D g, int parentX, int parentY) {
        // A view that is invisible or gone is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int x = parentX + view.getLeft();
        int y = parentY + view.getTop();
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            // The true flag reads alpha from the ARGB int, so translucent backgrounds blend with
            // what is below.
            g.setColor(new Color(((ColorDrawable) background).getColor(), true));
            g.fillRect(x, y, view.getWidth(), view.getHeight());
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            g.setColor(Color.LIGHT_GRAY);
            // A centred box half the view's size, e.g. an 80x40 view gets a 40x20 box offset by 20
            // and 10.
            g.fillRect(x + view.getWidth() / 4, y + view.getHeight() / 4, view.getWidth() / 2, view.getHeight() / 2);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            g.setColor(new Color(text.getCurrentTextColor(), true));
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(text.getTextSize())));
            // getBaseline is -1 without a text layout; the text size is then used, so the text
            // still sits below the view's top.
            int baseline = text.getBaseline() > 0 ? text.getBaseline() : Math.round(text.getTextSize());
            // AWT takes y as the baseline, so the text's top lands near y.
            g.drawString(text.getText().toString(), x + text.getPaddingLeft(), y + baseline);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Subtracting the group's scroll shifts scrolled content the way the screen does.
                paint(group.getChildAt(i), g, x - view.getScrollX(), y - view.getScrollY());
            }
        }
    }
}
