package com.calrovia.common.airkiss;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.Charset;
import java.util.List;

/**
 * The AirKiss packet lengths a configuration sends: leading field, magic field (total length,
 * SSID CRC-8/MAXIM), prefix field (password length) and the data sequences with their index and
 * CRC, each data byte marked with bit 0x100.
 */
public class LSAirKissTest {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Test
    public void crcIsMaximCrc8() {
        assertEquals(0xA1, LSAirKiss.crc8("123456789".getBytes(UTF8), 0, 9));
    }

    @Test
    public void lengthsCarrySsidPasswordAndRandom() {
        byte[] ssid = "home".getBytes(UTF8);
        byte[] password = "secret12".getBytes(UTF8);
        List<Integer> lengths = LSAirKiss.encode(ssid, password, (byte) 0x2A);

        int total = password.length + 1 + ssid.length; // 13
        int ssidCrc = LSAirKiss.crc8(ssid, 0, ssid.length);
        assertEquals(Integer.valueOf(1), lengths.get(0));
        assertEquals(Integer.valueOf(4), lengths.get(199));
        // magic field after the 200 leading lengths: 0x08 stands for a zero high nibble
        assertEquals(Integer.valueOf(0x08), lengths.get(200));
        assertEquals(Integer.valueOf(0x10 | (total & 0xF)), lengths.get(201));
        assertEquals(Integer.valueOf(0x20 | (ssidCrc >> 4)), lengths.get(202));
        assertEquals(Integer.valueOf(0x30 | (ssidCrc & 0xF)), lengths.get(203));
        // prefix field after 20 magic fields, then the first sequence: crc, index 0, 4 data bytes
        int p = 200 + 80;
        assertEquals(Integer.valueOf(0x40), lengths.get(p));
        assertEquals(Integer.valueOf(0x50 | password.length), lengths.get(p + 1));
        byte[] first = {0, 's', 'e', 'c', 'r'};
        assertEquals(Integer.valueOf(0x80 | (LSAirKiss.crc8(first, 0, 5) & 0x7F)), lengths.get(p + 4));
        assertEquals(Integer.valueOf(0x80), lengths.get(p + 5));
        assertEquals(Integer.valueOf(0x100 | 's'), lengths.get(p + 6));
        // the third sequence holds the random byte after the password: index 2, "\u002Ahom"
        int third = p + 4 + 2 * 6;
        assertEquals(Integer.valueOf(0x82), lengths.get(third + 1));
        assertEquals(Integer.valueOf(0x100 | 0x2A), lengths.get(third + 2));
        // 5 rounds of 200 + 80 + 15 x (4 + 4 sequences of 2 + up to 4 bytes)
        int perPrefix = 4 + 3 * 6 + (2 + 1);
        assertEquals(5 * (200 + 80 + 15 * perPrefix), lengths.size());
    }
}
