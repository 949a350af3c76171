/*
 * Feeds raw notification bytes straight into the A6 and A5 parsers, with no connection involved,
 * and checks what they hand on. For A6, a 400-byte blob is split into packets and fed to
 * LSGetProtocolParser, after junk that must produce nothing. The test then checks the windowed
 * acks, the one joined answer and the error ack for a refused request. For A5,
 * manufacturer-response packets must join back into one frame whose body decodes to the original
 * data.
 */
package com.calrovia.ble.protocol.parser;

import android.app.Application;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.protocol.IDeviceServiceProfiles;
import com.calrovia.ble.protocol.LSA6Command;
import com.calrovia.ble.protocol.frame.DeviceDataPackage;
import com.calrovia.ble.protocol.protobuf.ProtobufManager;
import com.calrovia.ble.protocol.worker.pair.LSA6PairWorker;
import com.calrovia.ble.tools.HexUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Reassembly and refusal rules of the link frames the workers rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolParserTest {

	/**
	 * Both parsers are fed on this one notify characteristic.
	 */
	private static final UUID CHAR = IDeviceServiceProfiles.LSDEVICE_REQUEST_NOTIFY_DATA_UUID;
	private LSA6PairWorker worker;
	private final List<byte[]> acks = new ArrayList<byte[]>();
	/**
	 * Filled in step with acks, so errors.get(n) is the code of the nth ack sent.
	 */
	private final List<Integer> errors = new ArrayList<Integer>();
	private final List<DeviceDataPackage> answers = new ArrayList<DeviceDataPackage>();
	private LSGetProtocolParser parser;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		LsDeviceInfo info = new LsDeviceInfo();
		info.setMacAddress("C1:A6:00:00:00:09");
		// The worker takes the address without colons and is only used to build the parser;
		// tearDown releases it.
		worker = new LSA6PairWorker("C1A600000009", info, app, null);
		parser = new LSGetProtocolParser(worker, info.getMacAddress(), new OnLsGetParseListener() {
			@Override
			public void onRquestneedSendAck(String key, byte oId, byte sId, byte[] ack, int errorcode) {
				acks.add(ack);
				errors.add(errorcode);
			}

			@Override
			public void onMeasuredData(String key, DeviceDataPackage dp, byte oId, byte sId) {
				answers.add(dp);
			}
		});
	}

	@After
	public void tearDown() {
		worker.release();
	}

	@Test
	public void a6AnswerIsJoinedAckedPerWindowAndDroppedWithoutItsHead() {
		// Byte i holds i * 7 truncated to a byte, so a misplaced or dropped packet changes the
		// joined content.
		byte[] content = new byte[400];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (i * 7);
		}
		List<byte[]> packets = LSA6Command.toPackets(content, (byte) 35, (byte) 5, false);
		// A split into 23 packets exceeds one 16-packet window, which is what produces the two
		// acks checked below.
		assertEquals(23, packets.size());

		// Packets of a blob whose head was lost, short and unknown frames: nothing comes of them.
		parser.parsingDataPackage(CHAR, packets.get(1));
		parser.parsingDataPackage(CHAR, new byte[]{0x20});
		// A lone packet from the middle of the blob, a one-byte frame and a three-byte frame
		// starting 0x70 are all ignored.
		parser.parsingDataPackage(CHAR, new byte[]{0x70, 5, 35});
		assertTrue(acks.isEmpty() && answers.isEmpty());

		for (byte[] p : packets) {
			parser.parsingDataPackage(CHAR, p);
		}
		// One ack after the first window of 16 packets, one after the last; counts are packets.
		assertEquals(2, acks.size());
		// Ack counts are cumulative packet counts: 16 after the first window and 23 at the end,
		// both with error code 0.
		assertArrayEquals(LSA6Command.getAckArray((byte) 35, (byte) 5, 16, 0), acks.get(0));
		assertArrayEquals(LSA6Command.getAckArray((byte) 35, (byte) 5, 23, 0), acks.get(1));
		assertEquals(1, answers.size());
		assertArrayEquals(content, answers.get(0).getContentData());
		assertEquals(1, answers.get(0).getDataType());
		assertEquals(35, answers.get(0).getOid());

		// The device refusing a request: the ack carries its code and the worker is told to fail it.
		parser.parsingDataPackage(CHAR, LSA6Command.getErrorArray((byte) 20, (byte) 6, 2));
		// Index 2 because the two window acks came first. The error ack's code is the 2 the device
		// sent.
		assertEquals(2, (int) errors.get(2));
	}

	@Test
	public void wechatFrameIsJoinedFromIndicationsAndJunkIsDropped() {
		final List<String> frames = new ArrayList<String>();
		A5ProtocolParser a5 = new A5ProtocolParser("C1:FE:E7:00:00:09", new OnDataPackageParseListener() {
			@Override
			public void onReceiveProtobufDataPacket(String deviceId, String dataContent) {
				frames.add(dataContent);
			}
		});
		// The response must span several packets, otherwise the joining step would not be
		// exercised.
		List<String> packets = ProtobufManager.getManufactureResp("0003", true, "C71C4000B2000000000000000000000000000000000000000000000001");
		assertTrue(packets.size() > 1);
		// Four bytes that do not start a frame are dropped and do not disturb the frame that
		// follows.
		a5.parsingProtobufDataPacket(CHAR, new byte[]{0x01, 0x02, 0x03, 0x04});
		StringBuilder whole = new StringBuilder();
		for (String p : packets) {
			whole.append(p);
			a5.parsingProtobufDataPacket(CHAR, HexUtil.decodeHex(p));
		}
		assertEquals(1, frames.size());
		assertEquals(whole.toString(), frames.get(0));
		// The frame's body carries the manufacturer data back out.
		byte[] frame = HexUtil.decodeHex(frames.get(0));
		// The first 8 bytes of the frame are skipped, and the rest is handed to getData, which
		// must return the same manufacturer hex that was passed in.
		byte[] body = new byte[frame.length - 8];
		System.arraycopy(frame, 8, body, 0, body.length);
		assertEquals("C71C4000B2000000000000000000000000000000000000000000000001", ProtobufManager.getData(body));
	}
}
