/*
 * Reads files for sending on one background thread and makes every callback from that thread.
 * handleLsa6File loads a whole file and its CRC-32 for the delegate, and gives the same data cut
 * into 18-byte packets to the listener. handleOtaFile parses the head and the bin records and
 * checks that each bin lies inside the file. makeA6filePackect then reads one bin on the caller's
 * thread and checks it against the CRC in its record.
 */
package com.calrovia.ble.business.ota;

import com.calrovia.ble.tools.DataFormatUtils;
import com.calrovia.ble.tools.PLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads files to be sent to the band off the caller's thread: plain files (GPS ephemeris) whole,
 * A6 upgrade files as a 36-byte head, one 20-byte record per bin, then the bins.
 */
public class UpgradeFileProcessor {

	public static final int RESULT_OK = 0;
	public static final int RESULT_READ_ERROR = 1;
	public static final int RESULT_BAD_FORMAT = 2;
	private static final int PACKET_SIZE = 18;

	private final OnUpgradeFileProcessorListener listener;
	/**
	 * One thread runs the submitted reads one at a time in submission order, so their callbacks
	 * arrive in the order they were requested.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public UpgradeFileProcessor(OnUpgradeFileProcessorListener listener) {
		this.listener = listener;
	}

	public void handleLsa6File(final File file, final String macAddress, final OnUpgradeFileProcessorDelegate delegate) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = readAll(file);
				// An unreadable file gives the delegate a null packet and gives the listener
				// nothing.
				if (data == null) {
					delegate.onFileProcessorResults(0, null, 0, "failed to read " + file);
					return;
				}
				int crc = DataFormatUtils.getTabCRC32(data);
				// The listener hears before the delegate; without a listener only the delegate is
				// told.
				if (listener != null) {
					listener.onFileProcessorResults(data.length, split(data), crc, data, macAddress);
				}
				delegate.onFileProcessorResults(data.length, data, crc, "ok");
			}
		});
	}

	public void handleOtaFile(final File file, final String macAddress, final OnA6FileProcessorDelegate delegate) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				RandomAccessFile raf = null;
				try {
					raf = new RandomAccessFile(file, "r");
					byte[] headBytes = new byte[36];
					raf.readFully(headBytes);
					A6UpgradHead head = new A6UpgradHead(headBytes);
					// Only 1 to 16 bins are accepted; outside that range the read ends before any
					// record is parsed.
					if (head.getBinNum() <= 0 || head.getBinNum() > 16) {
						delegate.onFileProcessorResults(null, RESULT_BAD_FORMAT, "bad bin count " + head.getBinNum());
						return;
					}
					for (int i = 0; i < head.getBinNum(); i++) {
						byte[] record = new byte[A6BinInfo.RECORD_SIZE];
						raf.readFully(record);
						A6BinInfo info = new A6BinInfo(record);
						// The sum is taken as long so a large offset and size cannot wrap: offset
						// 2147483640 plus size 20 would turn negative as an int and pass, but as a
						// long it exceeds any file length.
						if (info.getOffset() < 0 || info.getSize() <= 0 || (long) info.getOffset() + info.getSize() > raf.length()) {
							delegate.onFileProcessorResults(null, RESULT_BAD_FORMAT, "bin outside file: " + info);
							return;
						}
						head.addBinInfo(info);
					}
					delegate.onFileProcessorResults(head, RESULT_OK, "ok");
				} catch (IOException e) {
					// A file shorter than its head or records makes readFully throw EOFException,
					// so it ends here as RESULT_READ_ERROR.
					PLogUtil.e("failed to read upgrade file: " + e.getMessage());
					delegate.onFileProcessorResults(null, RESULT_READ_ERROR, e.getMessage());
				} finally {
					close(raf);
				}
			}
		});
	}

	/**
	 * The bytes of one bin of an upgrade file, or null when they cannot be read or fail the bin's
	 * CRC.
	 */
	public static byte[] makeA6filePackect(File file, A6BinInfo binInfo) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			// The whole bin is held in memory; a file that ends before size bytes makes readFully
			// throw, so null is returned.
			byte[] data = new byte[binInfo.getSize()];
			raf.seek(binInfo.getOffset());
			raf.readFully(data);
			if (DataFormatUtils.getTabCRC32(data) != binInfo.getCrc()) {
				PLogUtil.e("bin crc mismatch: " + binInfo);
				return null;
			}
			return data;
		} catch (IOException e) {
			PLogUtil.e("failed to read bin: " + e.getMessage());
			return null;
		} finally {
			close(raf);
		}
	}

	private static List<byte[]> split(byte[] data) {
		List<byte[]> list = new ArrayList<byte[]>();
		// Cuts the data into PACKET_SIZE chunks with a shorter last one: 40 bytes become 18, 18
		// and 4, and empty data gives an empty list.
		for (int pos = 0; pos < data.length; pos += PACKET_SIZE) {
			int n = Math.min(PACKET_SIZE, data.length - pos);
			byte[] p = new byte[n];
			System.arraycopy(data, pos, p, 0, n);
			list.add(p);
		}
		return list;
	}

	private static byte[] readAll(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			PLogUtil.e("failed to read file: " + e.getMessage());
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
