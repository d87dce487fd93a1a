package com.talvalor.officetwo.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * The backend stand-in's QR codes (user/code: a team's code, which a colleague scans to join it): a version 1 code
 * (21 x 21 modules, error correction level L, mask 0) of up to 17 bytes in byte mode, drawn as a PNG picture.
 */
final class QrCode {

	private static final int SIZE = 21;
	private static final int DATA = 19;
	private static final int ECC = 7;
	private static final int SCALE = 8;
	private static final int QUIET = 4;

	private final boolean[][] dark = new boolean[SIZE][SIZE];
	private final boolean[][] function = new boolean[SIZE][SIZE];

	private QrCode() {
	}

	/** The PNG picture of the text's QR code; refuses a text that does not fit. */
	static byte[] png(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		if (bytes.length > DATA - 2) {
			throw new Backend.Refusal("二维码内容过长");
		}
		QrCode code = new QrCode();
		code.drawFunctions();
		code.drawData(codewords(bytes));
		int side = (SIZE + 2 * QUIET) * SCALE;
		BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				int row = y / SCALE - QUIET;
				int col = x / SCALE - QUIET;
				boolean on = row >= 0 && col >= 0 && row < SIZE && col < SIZE && code.dark[row][col];
				image.setRGB(x, y, on ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** Mode 0100 (bytes), the count, the bytes, a terminator, pad codewords, then the Reed-Solomon codewords. */
	private static byte[] codewords(byte[] bytes) {
		byte[] all = new byte[DATA + ECC];
		int bit = 0;
		bit = put(all, bit, 0b0100, 4);
		bit = put(all, bit, bytes.length, 8);
		for (byte b : bytes) {
			bit = put(all, bit, b & 0xFF, 8);
		}
		bit = put(all, bit, 0, Math.min(4, DATA * 8 - bit));
		for (int i = (bit + 7) / 8, pad = 0xEC; i < DATA; i++, pad ^= 0xEC ^ 0x11) {
			all[i] = (byte) pad;
		}
		byte[] divisor = new byte[ECC];
		divisor[ECC - 1] = 1;
		int root = 1;
		for (int i = 0; i < ECC; i++) {
			for (int j = 0; j < ECC; j++) {
				divisor[j] = (byte) multiply(divisor[j] & 0xFF, root);
				if (j + 1 < ECC) {
					divisor[j] ^= divisor[j + 1];
				}
			}
			root = multiply(root, 2);
		}
		byte[] remainder = new byte[ECC];
		for (int i = 0; i < DATA; i++) {
			int factor = (all[i] ^ remainder[0]) & 0xFF;
			System.arraycopy(remainder, 1, remainder, 0, ECC - 1);
			remainder[ECC - 1] = 0;
			for (int j = 0; j < ECC; j++) {
				remainder[j] ^= (byte) multiply(divisor[j] & 0xFF, factor);
			}
		}
		System.arraycopy(remainder, 0, all, DATA, ECC);
		return all;
	}

	private static int put(byte[] buffer, int bit, int value, int length) {
		for (int i = length - 1; i >= 0; i--, bit++) {
			buffer[bit >>> 3] |= ((value >>> i) & 1) << (7 - (bit & 7));
		}
		return bit;
	}

	/** Multiplication in GF(2^8) modulo x^8 + x^4 + x^3 + x^2 + 1. */
	private static int multiply(int x, int y) {
		int z = 0;
		for (int i = 7; i >= 0; i--) {
			z = (z << 1) ^ ((z >>> 7) * 0x11D);
			z ^= ((y >>> i) & 1) * x;
		}
		return z;
	}

	/** Timing patterns, the three finder patterns with their separators, and the format bits (level L, mask 0). */
	private void drawFunctions() {
		for (int i = 0; i < SIZE; i++) {
			set(6, i, i % 2 == 0);
			set(i, 6, i % 2 == 0);
		}
		int[][] centres = {{3, 3}, {SIZE - 4, 3}, {3, SIZE - 4}};
		for (int[] centre : centres) {
			for (int dy = -4; dy <= 4; dy++) {
				for (int dx = -4; dx <= 4; dx++) {
					int x = centre[0] + dx;
					int y = centre[1] + dy;
					int distance = Math.max(Math.abs(dx), Math.abs(dy));
					if (x >= 0 && y >= 0 && x < SIZE && y < SIZE) {
						set(x, y, distance != 2 && distance != 4);
					}
				}
			}
		}
		int data = 1 << 3; // level L (01), mask 0 (000)
		int remainder = data;
		for (int i = 0; i < 10; i++) {
			remainder = (remainder << 1) ^ ((remainder >>> 9) * 0x537);
		}
		int bits = (data << 10 | remainder) ^ 0x5412;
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
			set(SIZE - 1 - i, 8, bit(bits, i));
		}
		for (int i = 8; i < 15; i++) {
			set(8, SIZE - 15 + i, bit(bits, i));
		}
		set(8, SIZE - 8, true);
	}

	/** The codewords in the zigzag order, two columns at a time from the bottom right, masked by mask 0. */
	private void drawData(byte[] codewords) {
		int i = 0;
		for (int right = SIZE - 1; right >= 1; right -= 2) {
			if (right == 6) {
				right = 5;
			}
			for (int vertical = 0; vertical < SIZE; vertical++) {
				for (int j = 0; j < 2; j++) {
					int x = right - j;
					int y = ((right + 1) & 2) == 0 ? SIZE - 1 - vertical : vertical;
					if (!function[y][x]) {
						boolean on = i < codewords.length * 8 && bit(codewords[i >>> 3], 7 - (i & 7));
						dark[y][x] = on ^ (x + y) % 2 == 0;
						i++;
					}
				}
			}
		}
	}

	private void set(int x, int y, boolean on) {
		dark[y][x] = on;
		function[y][x] = true;
	}

	private static boolean bit(int value, int i) {
		return ((value >>> i) & 1) != 0;
	}
}
