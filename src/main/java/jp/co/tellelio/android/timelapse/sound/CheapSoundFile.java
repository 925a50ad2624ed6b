/*
 * Indexes the MPEG audio layer III frames of a file held whole in memory, so a time range can be
 * cut out by copying whole frames. create reads every byte, skips a leading ID3v2 tag, then walks
 * from header to header with frameLength and records each frame's offset and length. The first
 * frame found sets the sample rate and the samples per frame. secondsToFrames turns a time into a
 * frame index from those two values, and writeFile copies a run of recorded frames straight out of
 * the held bytes. No method changes the fields after create.
 */
package jp.co.tellelio.android.timelapse.sound;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An MP3 file read as its sequence of frames, so that a part of it can be cut out without decoding:
 * the frames from one time to another are copied as they are.
 */
public final class CheapSoundFile {

	/**
	 * Bitrates in kbps, indexed by the header's 4-bit bitrate index; frameLength rejects indexes 0
	 * and 15, so no length is ever computed from slot 0 and index 15 never reaches these 15-entry
	 * arrays.
	 */
	private static final int[] BITRATES_MPEG1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
	private static final int[] BITRATES_MPEG2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
	/**
	 * Indexed by the header's 2-bit rate index; frameLength rejects index 3.
	 */
	private static final int[] SAMPLE_RATES_MPEG1 = {44100, 48000, 32000};

	private final byte[] data;
	private final int[] frameOffsets;
	private final int[] frameLengths;
	private final int numFrames;
	private final int sampleRate;
	private final int samplesPerFrame;

	private CheapSoundFile(byte[] data, int[] frameOffsets, int[] frameLengths, int numFrames, int sampleRate, int samplesPerFrame) {
		this.data = data;
		this.frameOffsets = frameOffsets;
		this.frameLengths = frameLengths;
		this.numFrames = numFrames;
		this.sampleRate = sampleRate;
		this.samplesPerFrame = samplesPerFrame;
	}

	/**
	 * Reads the MP3 file at path. A file with no MP3 (MPEG audio layer III) frames, such as an AAC
	 * track, gives a sound of no frames: its cut is empty, which the callers report as a failed cut.
	 * A file that cannot be read throws the IOException.
	 */
	public static CheapSoundFile create(String path) throws IOException {
		File file = new File(path);
		// writeFile later copies frames straight out of this array. If the file yields fewer bytes
		// than its reported length, the rest stays zero, and zero bytes never match the 0xff sync.
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}

		// Both arrays start with room for 1024 frames and double together through grow when full,
		// so an index always refers to the same frame in each.
		int[] offsets = new int[1024];
		int[] lengths = new int[1024];
		int count = 0;
		int sampleRate = 0;
		int samplesPerFrame = 0;
		int pos = skipId3(data);
		// frameLength reads up to three bytes from pos, so requiring four bytes keeps every header
		// read inside data.
		while (pos + 4 <= data.length) {
			int length = frameLength(data, pos);
			// A byte that starts no valid header, or a frame that would run past the end, moves
			// the scan on by one byte until the next sync.
			if (length <= 0 || pos + length > data.length) {
				pos++;
				continue;
			}
			// A frame counts once the frame after it is also found, or the file ends with it, so
			// that stray sync bytes inside tags are not taken for frames.
			int next = pos + length;
			if (count == 0 && next + 4 <= data.length && frameLength(data, next) <= 0) {
				pos++;
				continue;
			}
			if (count == offsets.length) {
				offsets = grow(offsets);
				lengths = grow(lengths);
			}
			// Only the first frame sets these values; secondsToFrames applies them to the whole
			// file.
			if (count == 0) {
				sampleRate = sampleRate(data, pos);
				samplesPerFrame = isMpeg1(data, pos) ? 1152 : 576;
			}
			offsets[count] = pos;
			lengths[count] = length;
			count++;
			// The scan jumps to where the next frame should begin; any gap before it is crossed
			// again byte by byte.
			pos = next;
		}
		return new CheapSoundFile(data, offsets, lengths, count, sampleRate, samplesPerFrame);
	}

	private static int skipId3(byte[] data) {
		if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
			// The size is stored as four 7-bit groups, high first, and leaves out the 10-byte
			// header. Size bytes 0, 0, 2, 1 give 2 × 128 + 1 = 257, so the scan starts at byte
			// 267.
			int size = ((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14) | ((data[8] & 0x7f) << 7) | (data[9] & 0x7f);
			// With the footer flag set, another 10 bytes follow the tag.
			boolean footer = (data[5] & 0x10) != 0;
			return 10 + size + (footer ? 10 : 0);
		}
		return 0;
	}

	private static boolean isMpeg1(byte[] data, int pos) {
		// Version bits 3 mark MPEG 1, whose layer III frames hold 1152 samples; the other versions
		// hold 576.
		return ((data[pos + 1] >> 3) & 3) == 3;
	}

	private static int sampleRate(byte[] data, int pos) {
		int version = (data[pos + 1] >> 3) & 3;
		// The index is always read against the MPEG 1 table and then scaled, so index 0 in an MPEG
		// 2 frame gives 44100 / 2 = 22050.
		int rate = SAMPLE_RATES_MPEG1[(data[pos + 2] >> 2) & 3];
		// MPEG 2 halves the MPEG 1 rates and MPEG 2.5 quarters them.
		return version == 3 ? rate : version == 2 ? rate / 2 : rate / 4;
	}

	/**
	 * The length in bytes of the layer III frame whose header starts at pos, or 0 when there is no
	 * valid header there.
	 */
	private static int frameLength(byte[] data, int pos) {
		if ((data[pos] & 0xff) != 0xff || (data[pos + 1] & 0xe0) != 0xe0) {
			return 0;
		}
		int version = (data[pos + 1] >> 3) & 3;
		int layer = (data[pos + 1] >> 1) & 3;
		int bitrateIndex = (data[pos + 2] >> 4) & 0xf;
		int rateIndex = (data[pos + 2] >> 2) & 3;
		// Version bits 1 are reserved, and layer bits 1 mean layer III. Bitrate index 0 (free
		// format), index 15 and rate index 3 give no computable length.
		if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
			return 0;
		}
		int padding = (data[pos + 2] >> 1) & 1;
		int bitrate = (version == 3 ? BITRATES_MPEG1 : BITRATES_MPEG2)[bitrateIndex] * 1000;
		int coefficient = version == 3 ? 144 : 72;
		// For example, 128 kbps at 44100 Hz gives 144 × 128000 / 44100 = 417 by integer division,
		// or 418 with the padding byte. The largest product, 144 × 320000, still fits in an int.
		return coefficient * bitrate / sampleRate(data, pos) + padding;
	}

	private static int[] grow(int[] array) {
		int[] larger = new int[array.length * 2];
		System.arraycopy(array, 0, larger, 0, array.length);
		return larger;
	}

	public String getInfo() {
		return "MP3 " + sampleRate + " Hz, " + numFrames + " frames";
	}

	public int getNumFrames() {
		return numFrames;
	}

	public int secondsToFrames(double seconds) {
		// With no frames the rates are 0, so 0 is returned. Otherwise the result is rounded to the
		// nearest frame: 10 s at 44100 Hz with 1152 samples a frame is 382.8, giving 383.
		return numFrames == 0 ? 0 : (int) (seconds * sampleRate / samplesPerFrame + 0.5);
	}

	/**
	 * Writes numFrames frames from startFrame on to out, replacing it. Frames past the end are
	 * left out.
	 */
	public void writeFile(File out, int startFrame, int numFrames) throws IOException {
		OutputStream stream = new FileOutputStream(out);
		try {
			int first = Math.max(0, startFrame);
			// The range is clamped to the frames held: with 100 frames, start 95 and count 10
			// write frames 95 to 99. An empty range still leaves out created but empty.
			int last = Math.min(this.numFrames, startFrame + numFrames);
			for (int i = first; i < last; i++) {
				stream.write(data, frameOffsets[i], frameLengths[i]);
			}
		} finally {
			stream.close();
		}
	}
}
