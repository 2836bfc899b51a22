package app.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Buffer, geometry, shader and asset helpers shared by the scenes. Quads are two triangles in the
 * corner order of SpriteRenderer.texCoordBuffers[0]: top-left, bottom-left, bottom-right,
 * top-left, bottom-right, top-right (counter-clockwise, as GL_CULL_FACE expects).
 */
public class GlUtils {

    /** A direct, native-order buffer at position 0. */
    public static FloatBuffer createFloatBuffer(float[] data) {
        // Four bytes per float; GL reads vertex data from direct buffers in native byte order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position after the data, so it is rewound for GL to read from the first
        // float.
        buffer.put(data).position(0);
        return buffer;
    }

    public static float[] createRectangle(float width, float height) {
        return createOffsetRectangle(width, height, 0f, 0f);
    }

    public static float[] createOffsetRectangle(float width, float height, float x, float y) {
        // y grows upwards, so the top is y + height / 2. Width 2 and height 1 at (0, 0) give l -1,
        // r 1, t 0.5, b -0.5.
        float l = x - width / 2f, r = x + width / 2f, t = y + height / 2f, b = y - height / 2f;
        return new float[]{l, t, l, b, r, b, l, t, r, b, r, t};
    }

    /** A pixel rectangle of an atlas as u,v in the quad corner order; v grows downwards. */
    public static float[] createAtlasTexCoords(float atlasWidth, float atlasHeight, float x, float y, float width, float height) {
        // v grows downwards, so t comes from y and b from y + height. In a 256 atlas, x 64 and
        // width 64 give l 0.25 and r 0.5.
        float l = x / atlasWidth, r = (x + width) / atlasWidth, t = y / atlasHeight, b = (y + height) / atlasHeight;
        return new float[]{l, t, l, b, r, b, l, t, r, b, r, t};
    }

    /** Each x, y, width, height (y up) becomes one quad of 6 vertices. */
    public static float[] rectsToTriangles(float[] rects) {
        // Each rectangle of 4 floats becomes 6 vertices of 2 floats, 12 floats, which is 3 per
        // input float.
        float[] vertices = new float[rects.length * 3];
        for (int i = 0; i < rects.length / 4; i++) {
            float x = rects[i * 4], y = rects[i * 4 + 1], w = rects[i * 4 + 2], h = rects[i * 4 + 3];
            // x, y is the bottom-left corner, so the quad is centred half a size further on.
            System.arraycopy(createOffsetRectangle(w, h, x + w / 2f, y + h / 2f), 0, vertices, i * 12, 12);
        }
        return vertices;
    }

    /** The centres of count items spread evenly across total, centred on 0. */
    public static float[] spaceEvenly(float total, float itemWidth, int count) {
        // The gap comes before, between and after the items. total 10, item 2 and count 3 give gap
        // 1 and centres -3, 0, 3. Items wider than total make the gap negative, and they overlap.
        float gap = (total - count * itemWidth) / (count + 1);
        float[] centres = new float[count];
        for (int i = 0; i < count; i++) {
            centres[i] = -total / 2f + gap * (i + 1) + itemWidth * (i + .5f);
        }
        return centres;
    }

    public static String readAssetText(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // read returns -1 only at the end of the stream, and a short read writes just its n
            // bytes.
            for (int n; (n = in.read(chunk)) != -1; ) {
                out.write(chunk, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Callers get an unchecked exception that keeps the asset path and the cause.
            throw new RuntimeException("Unable to read asset " + path, e);
        }
    }

    public static void translate(float[] points, float dx, float dy) {
        // Points are x, y pairs; a trailing odd float is left unchanged.
        for (int i = 0; i + 1 < points.length; i += 2) {
            points[i] += dx;
            points[i + 1] += dy;
        }
    }

    public static void scale(float[] points, float sx, float sy) {
        for (int i = 0; i + 1 < points.length; i += 2) {
            points[i] *= sx;
            points[i + 1] *= sy;
        }
    }

    /** Turns each x, y (z 0) about the x, then the y, then the z axis, in degrees. */
    public static void rotate(float[] points, float degX, float degY, float degZ) {
        double ax = Math.toRadians(degX), ay = Math.toRadians(degY), az = Math.toRadians(degZ);
        for (int i = 0; i + 1 < points.length; i += 2) {
            // z starts at 0, so the turn about x only scales y by cos(degX): degX 60 halves every
            // y.
            double x = points[i], y = points[i + 1], z = 0;
            double y1 = y * Math.cos(ax) - z * Math.sin(ax), z1 = y * Math.sin(ax) + z * Math.cos(ax);
            // The z left after the turn about y is dropped; only x and y are kept.
            double x2 = x * Math.cos(ay) + z1 * Math.sin(ay);
            points[i] = (float) (x2 * Math.cos(az) - y1 * Math.sin(az));
            points[i + 1] = (float) (x2 * Math.sin(az) + y1 * Math.cos(az));
        }
    }

    /** Reverses the order of the x, y pairs, which keeps the winding after a mirror. */
    public static void flip(float[] points) {
        // The loop stops at the middle; with an odd number of pairs the middle pair stays in
        // place.
        for (int i = 0, j = points.length - 2; i < j; i += 2, j -= 2) {
            float x = points[i], y = points[i + 1];
            points[i] = points[j];
            points[i + 1] = points[j + 1];
            points[j] = x;
            points[j + 1] = y;
        }
    }

    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** Links the two shaders, binding the attributes to locations 0.. in the given order. */
    public static int linkProgram(int vertexShader, int fragmentShader, String[] attributes) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        // Bound locations take effect only at the next link, so binding has to come before
        // glLinkProgram.
        for (int i = 0; i < attributes.length; i++) {
            GLES20.glBindAttribLocation(program, i, attributes[i]);
        }
        GLES20.glLinkProgram(program);
        return program;
    }

    /** Loads a PNG asset into a new GL texture with mipmaps. */
    public static int loadTexture(Context context, String assetPath, int minFilter, int magFilter) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        Bitmap bitmap;
        try (InputStream in = context.getAssets().open(assetPath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new RuntimeException("Unable to read asset " + assetPath, e);
        }
        // The filters below apply to whichever texture is bound, so this one is bound first.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        // texImage2D has already copied the pixels into GL, so the bitmap is no longer needed.
        bitmap.recycle();
        return ids[0];
    }
}
