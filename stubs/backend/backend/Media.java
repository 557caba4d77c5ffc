// Part of the stand-in for the app's own backend, which can't be had: the audio and image files its
// URLs point at, made in code (a short WAV of silence, a one-colour PNG).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Media {

	/** Mono 16-bit PCM silence. */
	static byte[] wav(int sampleRate, int millis) {
		int dataLength = sampleRate * millis / 1000 * 2;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(44 + dataLength);
		writeAscii(bytes, "RIFF");
		writeIntLE(bytes, 36 + dataLength);
		writeAscii(bytes, "WAVE");
		writeAscii(bytes, "fmt ");
		writeIntLE(bytes, 16);
		writeShortLE(bytes, 1);
		writeShortLE(bytes, 1);
		writeIntLE(bytes, sampleRate);
		writeIntLE(bytes, sampleRate * 2);
		writeShortLE(bytes, 2);
		writeShortLE(bytes, 16);
		writeAscii(bytes, "data");
		writeIntLE(bytes, dataLength);
		bytes.write(new byte[dataLength], 0, dataLength);
		return bytes.toByteArray();
	}

	/** A size x size RGB PNG of one colour, taken from the hash of the key. */
	static byte[] png(String key, int size) {
		int rgb = key.hashCode() & 0x7f7f7f | 0x404040;
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
			byte[] row = new byte[1 + size * 3];
			for (int x = 0; x < size; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			for (int y = 0; y < size; y++) deflater.write(row);
			deflater.close();

			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(size);
			h.writeInt(size);
			h.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(png, "IHDR", header.toByteArray());
			chunk(png, "IDAT", raw.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] typeBytes = type.getBytes("US-ASCII");
		d.write(typeBytes);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	private static void writeAscii(ByteArrayOutputStream out, String text) {
		for (char c : text.toCharArray()) out.write(c);
	}

	private static void writeIntLE(ByteArrayOutputStream out, int value) {
		writeShortLE(out, value & 0xffff);
		writeShortLE(out, value >>> 16);
	}

	private static void writeShortLE(ByteArrayOutputStream out, int value) {
		out.write(value & 0xff);
		out.write((value >>> 8) & 0xff);
	}
}
