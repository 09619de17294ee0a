/*
 * A single shared helper. It wraps an ImageFrame's pixel source, chosen by format, in a Wrapper,
 * and estimates the frame's size in bytes. It also builds a matrix that turns a width×height image
 * by whole quarter turns about its centre. Format -1 stands for frames held as a Bitmap.
 */
package vision.input;

import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.media.Image;

import androidx.annotation.Nullable;

import imaging.ImageFrame;
import support.Logger;
import support.Preconditions;
import wrapping.Wrapper;
import wrapping.Wrappers;

import app.errors.CodedException;

public class ImageUtils {
    private static final Logger LOG = new Logger("MLKitImageUtils", "");

    private static final ImageUtils INSTANCE = new ImageUtils();

    private ImageUtils() {
    }

    public static ImageUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Converts a {@link ImageFrame} to a {@link Wrapper}.
     *
     * @param frame        the frame to convert.
     */
    public Wrapper createInputImage(ImageFrame frame)
            throws CodedException {
        Object data;
        switch (frame.getFormat()) {
            // Bitmap and byte-buffer frames are null-checked. The YUV_420_888 media Image is
            // passed on unchecked, and any other format throws CodedException with code 3.
            case -1:
                data = Preconditions.checkNotNull(frame.getBitmap());
                break;
            case ImageFormat.YUV_420_888:
                data = frame.getMediaImage();
                break;
            case ImageFormat.NV21:
            case ImageFormat.YV12:
                data = Preconditions.checkNotNull(frame.getByteBuffer());
                break;
            default:
                throw new CodedException("Unsupported image format: " + frame.getFormat(), 3);
        }

        return Wrappers.wrap(data);
    }

    public int getByteSize(ImageFrame frame) {
        int byteSize = 0;
        // Formats not listed here fall through with a size of 0.
        if (frame.getFormat() == -1) {
            byteSize = Preconditions.checkNotNull(frame.getBitmap()).getAllocationByteCount();
        } else if (frame.getFormat() == ImageFormat.NV21 || frame.getFormat() == ImageFormat.YV12) {
            byteSize = Preconditions.checkNotNull(frame.getByteBuffer()).limit();
        } else if (frame.getFormat() == ImageFormat.YUV_420_888) {
            final Image.Plane yPlane = Preconditions.checkNotNull(frame.getPlanes())[0];
            // The Y plane is one byte per pixel and the two chroma planes add half as much again.
            // A 307200-byte Y buffer (640×480) therefore gives 460800.
            byteSize = 3 * yPlane.getBuffer().limit() / 2;
        }
        return byteSize;
    }

    @Nullable
    public Matrix createRotationMatrix(int width, int height, int rotation) {
        // rotation counts quarter turns, as from GeometryUtils.toQuarterTurns. Zero needs no
        // transform, so null is returned.
        if (rotation == 0) return null;
        Matrix matrix = new Matrix();
        // For 640×480 and rotation 1, the image is moved by (-320,-240), turned 90°, then moved by
        // (240,320). Point (0,0) lands at (480,0) inside a 480×640 frame.
        matrix.postTranslate(-width / 2.0f, -height / 2.0f);
        matrix.postRotate(90 * rotation);
        matrix.postTranslate(((rotation % 2) == 0 ? width : height) / 2.0f,
                ((rotation % 2) == 0 ? height : width) / 2.0f);
        return matrix;
    }

}
