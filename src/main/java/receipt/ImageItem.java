/*
 * Turns a bitmap into one ESC/POS byte array. getCommands scales the image when width or height is
 * set, cuts it into bands 24 rows high, and packs each column of a band into three bytes of dots,
 * with isDark deciding each dot. The inherited indent is written as spaces before every band. The
 * result is a one-entry list, or an empty list when there is no bitmap.
 */
package receipt;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import bluetooth.EscPosCodes;

/**
 * A bitmap printed as ESC * 33 (24-dot, double density) bands. The image is scaled to width and
 * height when they are set, and printed black where a pixel is darker than mid-grey.
 */
public class ImageItem extends PrintItem {
    /**
     * Zero keeps the bitmap's own size; when only one of width and height is set, the other
     * follows the aspect ratio.
     */
    public int width;
    public int height;
    public Bitmap bitmap;

    public ImageItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public ArrayList<byte[]> getCommands() {
        ArrayList<byte[]> commands = new ArrayList<>();
        if (bitmap == null) {
            return commands;
        }
        Bitmap image = bitmap;
        if (width > 0 || height > 0) {
            // Integer maths: a 400x200 bitmap with width 200 and height 0 gives w = 200 and h =
            // 200*200/400 = 100; the Math.max calls keep both the divisor and the size at least 1.
            int w = width > 0 ? width : bitmap.getWidth() * height / Math.max(1, bitmap.getHeight());
            int h = height > 0 ? height : bitmap.getHeight() * width / Math.max(1, bitmap.getWidth());
            image = Bitmap.createScaledBitmap(bitmap, Math.max(1, w), Math.max(1, h), false);
        }
        int w = image.getWidth();
        int h = image.getHeight();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(EscPosCodes.lineSpacing24, 0, EscPosCodes.lineSpacing24.length);
        // With h = 100 the bands start at rows 0, 24, 48, 72 and 96; the last band's rows 100 to
        // 119 lie past the image and stay white through the y < h check.
        for (int top = 0; top < h; top += 24) {
            for (int i = 0; i < indent; i++) {
                out.write(' ');
            }
            out.write(EscPosCodes.bitImage, 0, EscPosCodes.bitImage.length);
            // Width goes low byte first: 200 gives 200, 0 and 300 gives 44, 1.
            out.write(w % 256);
            out.write(w / 256);
            for (int x = 0; x < w; x++) {
                for (int k = 0; k < 3; k++) {
                    int slice = 0;
                    for (int b = 0; b < 8; b++) {
                        int y = top + k * 8 + b;
                        if (y < h && isDark(image.getPixel(x, y))) {
                            // Within each byte the band's topmost dot is bit 7.
                            slice |= 1 << (7 - b);
                        }
                    }
                    out.write(slice);
                }
            }
            out.write(EscPosCodes.lineFeed, 0, EscPosCodes.lineFeed.length);
        }
        out.write(EscPosCodes.lineSpacing30, 0, EscPosCodes.lineSpacing30.length);
        commands.add(out.toByteArray());
        return commands;
    }

    private static boolean isDark(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        // Weighted grey on a 0-255 scale: pure red gives 76, so it prints black, while pure green
        // gives 150 and prints white.
        int grey = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
        return grey < 128;
    }
}
