/* Stands in for the QR code generator of the business server's share pages: encodes a text
 * (UTF-8, byte mode, error correction level L, versions 1 to 10, mask 0) as a QR code and draws
 * it as a PNG with a quiet zone, as ISO/IEC 18004 lays it out. */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Encodes UTF-8 text as a QR code and returns it as a PNG image, with each module drawn as scale
 * by scale pixels inside a four-module quiet zone. It picks the smallest version from 1 to 10
 * whose level L data capacity holds the bytes, and text too long for version 10 throws
 * IllegalArgumentException. It always applies mask 0, unlike ISO/IEC 18004, which picks one of the
 * eight masks by penalty score.
 */
public final class QrCode {

	// level L, by version (index 0 unused)
	private static final int[] ECC_PER_BLOCK = { 0, 7, 10, 15, 20, 26, 18, 20, 24, 30, 18 };
	private static final int[] BLOCKS = { 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 4 };
	private static final int[] RAW_CODEWORDS = { 0, 26, 44, 70, 100, 134, 172, 196, 242, 292, 346 };
	private static final int[][] ALIGNMENT = { {}, {}, { 6, 18 }, { 6, 22 }, { 6, 26 }, { 6, 30 }, { 6, 34 },
			{ 6, 22, 38 }, { 6, 24, 42 }, { 6, 26, 46 }, { 6, 28, 50 } };
	private static final int FORMAT_BITS_L = 1;
	private static final int MASK = 0;

	private final int size;
	private final boolean[][] dark;
	private final boolean[][] function;

	private QrCode(int version) {
		size = version * 4 + 17;
		dark = new boolean[size][size];
		function = new boolean[size][size];
	}

	/** The text's QR code as a PNG, scale pixels a module. */
	public static byte[] png(String text, int scale) {
		QrCode qr = encode(text.getBytes(StandardCharsets.UTF_8));
		int quiet = 4;
		int side = (qr.size + 2 * quiet) * scale;
		BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				int mx = x / scale - quiet;
				int my = y / scale - quiet;
				boolean on = mx >= 0 && my >= 0 && mx < qr.size && my < qr.size && qr.dark[my][mx];
				image.setRGB(x, y, on ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static QrCode encode(byte[] data) {
		for (int version = 1; version < RAW_CODEWORDS.length; version++) {
			int countBits = version < 10 ? 8 : 16;
			int capacity = dataCodewords(version) * 8;
			if (4 + countBits + data.length * 8 <= capacity) {
				QrCode qr = new QrCode(version);
				qr.drawFunctionPatterns(version);
				qr.drawCodewords(addEcc(version, dataBits(data, countBits, capacity)));
				return qr;
			}
		}
		throw new IllegalArgumentException("text too long for a QR code of version 10: " + data.length + " bytes");
	}

	private static int dataCodewords(int version) {
		return RAW_CODEWORDS[version] - ECC_PER_BLOCK[version] * BLOCKS[version];
	}

	/** Mode, count, the bytes, terminator and padding, as codewords. */
	private static byte[] dataBits(byte[] data, int countBits, int capacity) {
		byte[] out = new byte[capacity / 8];
		int[] pos = { 0 };
		put(out, pos, 0x4, 4);
		put(out, pos, data.length, countBits);
		for (byte b : data) {
			put(out, pos, b & 0xFF, 8);
		}
		put(out, pos, 0, Math.min(4, capacity - pos[0]));
		pos[0] = (pos[0] + 7) / 8 * 8;
		for (int pad = 0xEC; pos[0] < capacity; pad ^= 0xEC ^ 0x11) {
			put(out, pos, pad, 8);
		}
		return out;
	}

	private static void put(byte[] out, int[] pos, int value, int bits) {
		for (int i = bits - 1; i >= 0; i--, pos[0]++) {
			if (((value >>> i) & 1) != 0) {
				out[pos[0] >>> 3] |= (byte) (0x80 >>> (pos[0] & 7));
			}
		}
	}

	/** Splits the data into blocks, adds each block's Reed-Solomon codewords and interleaves them. */
	private static byte[] addEcc(int version, byte[] data) {
		int blocks = BLOCKS[version];
		int ecc = ECC_PER_BLOCK[version];
		int raw = RAW_CODEWORDS[version];
		int shortBlocks = blocks - raw % blocks;
		int shortLen = raw / blocks;
		byte[] divisor = rsDivisor(ecc);
		byte[][] all = new byte[blocks][];
		for (int i = 0, k = 0; i < blocks; i++) {
			byte[] dat = Arrays.copyOfRange(data, k, k + shortLen - ecc + (i < shortBlocks ? 0 : 1));
			k += dat.length;
			byte[] block = Arrays.copyOf(dat, shortLen + 1);
			byte[] rem = rsRemainder(dat, divisor);
			System.arraycopy(rem, 0, block, block.length - ecc, ecc);
			all[i] = block;
		}
		byte[] result = new byte[raw];
		for (int i = 0, k = 0; i < all[0].length; i++) {
			for (int j = 0; j < blocks; j++) {
				if (i != shortLen - ecc || j >= shortBlocks) {
					result[k++] = all[j][i];
				}
			}
		}
		return result;
	}

	private static byte[] rsDivisor(int degree) {
		byte[] result = new byte[degree];
		result[degree - 1] = 1;
		int root = 1;
		for (int i = 0; i < degree; i++) {
			for (int j = 0; j < degree; j++) {
				result[j] = (byte) gfMultiply(result[j] & 0xFF, root);
				if (j + 1 < degree) {
					result[j] ^= result[j + 1];
				}
			}
			root = gfMultiply(root, 0x02);
		}
		return result;
	}

	private static byte[] rsRemainder(byte[] data, byte[] divisor) {
		byte[] result = new byte[divisor.length];
		for (byte b : data) {
			int factor = (b ^ result[0]) & 0xFF;
			System.arraycopy(result, 1, result, 0, result.length - 1);
			result[result.length - 1] = 0;
			for (int i = 0; i < result.length; i++) {
				result[i] ^= (byte) gfMultiply(divisor[i] & 0xFF, factor);
			}
		}
		return result;
	}

	/** Product in GF(2^8) modulo x^8 + x^4 + x^3 + x^2 + 1. */
	private static int gfMultiply(int x, int y) {
		int z = 0;
		for (int i = 7; i >= 0; i--) {
			z = (z << 1) ^ ((z >>> 7) * 0x11D);
			z ^= ((y >>> i) & 1) * x;
		}
		return z;
	}

	private void set(int x, int y, boolean on) {
		dark[y][x] = on;
		function[y][x] = true;
	}

	private void drawFunctionPatterns(int version) {
		for (int i = 0; i < size; i++) {
			set(6, i, i % 2 == 0);
			set(i, 6, i % 2 == 0);
		}
		drawFinder(3, 3);
		drawFinder(size - 4, 3);
		drawFinder(3, size - 4);
		int[] align = ALIGNMENT[version];
		for (int i = 0; i < align.length; i++) {
			for (int j = 0; j < align.length; j++) {
				boolean corner = i == 0 && j == 0 || i == 0 && j == align.length - 1 || i == align.length - 1 && j == 0;
				if (!corner) {
					for (int dy = -2; dy <= 2; dy++) {
						for (int dx = -2; dx <= 2; dx++) {
							set(align[i] + dx, align[j] + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
						}
					}
				}
			}
		}
		drawFormat();
		if (version >= 7) {
			int rem = version;
			for (int i = 0; i < 12; i++) {
				rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
			}
			int bits = version << 12 | rem;
			for (int i = 0; i < 18; i++) {
				boolean bit = ((bits >>> i) & 1) != 0;
				int a = size - 11 + i % 3;
				int b = i / 3;
				set(a, b, bit);
				set(b, a, bit);
			}
		}
	}

	private void drawFinder(int cx, int cy) {
		for (int dy = -4; dy <= 4; dy++) {
			for (int dx = -4; dx <= 4; dx++) {
				int dist = Math.max(Math.abs(dx), Math.abs(dy));
				int x = cx + dx;
				int y = cy + dy;
				if (x >= 0 && x < size && y >= 0 && y < size) {
					set(x, y, dist != 2 && dist != 4);
				}
			}
		}
	}

	/** The format information (level L, mask 0) in both copies, and the dark module. */
	private void drawFormat() {
		int data = FORMAT_BITS_L << 3 | MASK;
		int rem = data;
		for (int i = 0; i < 10; i++) {
			rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
		}
		int bits = (data << 10 | rem) ^ 0x5412;
		for (int i = 0; i <= 5; i++) {
			set(8, i, bit(bits, i));
		}
		set(8, 7, bit(bits, 6));
		set(8, 8, bit(bits, 7));
		set(7, 8, bit(bits, 8));
		for (int i = 9; i < 15; i++) {
			set(14 - i, 8, bit(bits, i));
		}
		for (int i = 0; i < 8; i++) {
			set(size - 1 - i, 8, bit(bits, i));
		}
		for (int i = 8; i < 15; i++) {
			set(8, size - 15 + i, bit(bits, i));
		}
		set(8, size - 8, true);
	}

	private static boolean bit(int bits, int i) {
		return ((bits >>> i) & 1) != 0;
	}

	/** Places the codewords in the zigzag order, masked with mask 0 ((x + y) even flips). */
	private void drawCodewords(byte[] codewords) {
		int i = 0;
		for (int right = size - 1; right >= 1; right -= 2) {
			if (right == 6) {
				right = 5;
			}
			for (int vert = 0; vert < size; vert++) {
				for (int j = 0; j < 2; j++) {
					int x = right - j;
					boolean upward = ((right + 1) & 2) == 0;
					int y = upward ? size - 1 - vert : vert;
					if (!function[y][x]) {
						boolean on = i < codewords.length * 8 && ((codewords[i >>> 3] >>> (7 - (i & 7))) & 1) != 0;
						i++;
						dark[y][x] = on ^ ((x + y) % 2 == 0);
					}
				}
			}
		}
	}
}
