/*
 * Checks the vision package directly: keypoint detection on generated PNGs, MathUtil against
 * java.lang.Math, GaussianKernel's size check, ConvolutionFilter on packed pixels, and the
 * keypoint descriptor's length and quarter-turn behavior. The emulator is started once for the
 * class, because decoding images needs its device.
 */
package glog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import vision.ConvolutionFilter;
import vision.GaussianKernel;
import vision.Keypoint;
import vision.KeypointDetector;
import vision.MathUtil;

public class VisionTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start(true); // images need the emulator's device
    }

    /**
     * Builds a 48×48 image in which R, G and B all equal gray (128 gives 0x808080), with an
     * optional white 3×3 spot over pixels 23..25 whose centre is 24,24.
     */
    private static Vector<?> keypoints(int gray, boolean spot) throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 48 * 48; i++) {
            image.setRGB(i % 48, i / 48, gray * 0x010101);
        }
        for (int i = 0; spot && i < 9; i++) {
            image.setRGB(23 + i % 3, 23 + i / 3, 0xffffff);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        KeypointDetector detector = new KeypointDetector(png.toByteArray());
        detector.detectKeypoints();
        // The detector keeps what it found in a private field, which is read by reflection.
        return (Vector<?>) Phone.peek(detector, "keypoints");
    }

    @Test
    public void aLoneBrightSpotIsAKeypointAndAFlatImageHasNone() throws Exception {
        Vector<?> found = keypoints(0, true);
        assertEquals(1, found.size());
        // The single keypoint sits exactly on the spot's centre pixel.
        assertEquals(24.0, ((Keypoint) found.elementAt(0)).getX(), 0);
        assertEquals(24.0, ((Keypoint) found.elementAt(0)).getY(), 0);
        assertEquals(0, keypoints(128, false).size());
    }

    @Test
    public void mathUtilMatchesJavaLangMath() {
        for (double x : new double[] {-12, -1, -0.3, 0, 0.2, 0.5, 1, 3.7, 40}) {
            // atan is checked to 1e-6 absolute, exp to 1e-9 relative to the expected value, and ln
            // to 1e-9 absolute, over negative, zero and large inputs.
            assertEquals("atan " + x, Math.atan(x), MathUtil.atan(x), 1e-6);
        }
        for (double x : new double[] {-9, -1, -0.3, 0, 0.2, 1, 4.5}) {
            assertEquals("exp " + x, Math.exp(x), MathUtil.exp(x), Math.exp(x) * 1e-9);
        }
        for (double x : new double[] {0.001, 0.25, 0.7, 1, 2, 123.4}) {
            assertEquals("ln " + x, Math.log(x), MathUtil.ln(x), 1e-9);
        }
        // MathUtil.ln gives NaN for 0 as well as for negatives, unlike Math.log(0), which is
        // negative infinity.
        assertTrue(Double.isNaN(MathUtil.ln(0)) && Double.isNaN(MathUtil.ln(-2)));
    }

    /** The descriptor of a patch whose gradients all point one way, angle/65536 of a turn. */
    private static String descriptor(int angle) {
        int[] gradient = new int[256];
        float[] weight = new float[256];
        for (int i = 0; i < 256; i++) {
            // The upper 16 bits hold 1 and the lower 16 the angle. For example, 0x4000 = 16384 is
            // a quarter of 65536.
            gradient[i] = 0x10000 | angle;
            weight[i] = 1;
        }
        Keypoint keypoint = new Keypoint(20, 20, 1);
        keypoint.computeDescriptor(gradient, weight, 8, 4, 8, 10);
        return keypoint.toString();
    }

    @Test
    public void kernelFilterAndDescriptorRules() {
        try {
            // A kernel size of 5 with only three weights must throw IllegalArgumentException.
            new GaussianKernel(5, 1, new float[3]);
            fail("a kernel larger than its weights");
        } catch (IllegalArgumentException expected) {
        }
        GaussianKernel identity = new GaussianKernel(3, 1, new float[] {0, 1, 0});
        // Each int packs two 16-bit values; 0x00010002 holds 1 and 2.
        int[] source = {0x00010002, 0x00030004, 0x00050006, 0x00070008, 0x0009000a, 0x000b000c};
        int[] filtered = new int[6];
        ConvolutionFilter.convolve(new GaussianKernel[] {identity}, source, filtered, 3, 2, 0);
        // With one identity kernel the output stays all zero. With two, it is the 3-wide, 2-high
        // source read column by column: s0, s3, s1, s4, s2, s5.
        assertArrayEquals(new int[6], filtered);
        ConvolutionFilter.convolve(new GaussianKernel[] {identity, identity}, source, filtered, 3, 2, 0);
        assertArrayEquals(new int[] {source[0], source[3], source[1], source[4], source[2], source[5]}, filtered);

        Keypoint keypoint = new Keypoint(20, 20, 1);
        keypoint.computeDescriptor(new int[256], new float[256], 8, 4, 8, 10);
        // The descriptor string has 3 leading fields plus 4 × 4 × 8 = 128 values, 131 tokens in
        // all.
        assertEquals(3 + 4 * 4 * 8, keypoint.toString().split(" ").length);
        assertEquals("a quarter turn leaves the descriptor as it is", descriptor(0), descriptor(0x4000));
    }
}
