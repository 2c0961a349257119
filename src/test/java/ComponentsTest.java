/*
 * Checks the resource and component classes against hand-built input. Sprite sheets and animations
 * are assembled as byte streams with a PNG attached, painted into device Images and judged pixel
 * by pixel; where nothing is drawn, a fresh Image reads back white. The device is set up once
 * before any test. The remaining tests drive the item table loader, message rows, file records and
 * the SMS sender directly, then check their fields or the messages the emulator recorded.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ComponentsTest {

	/**
	 * These colours carry no alpha, and pixel() masks alpha off, so they compare directly.
	 */
	private static final int RED = 0xff0000, BLUE = 0x0000ff, WHITE = 0xffffff;

	@BeforeClass
	public static void setUpDevice() {
		TestDevice.setUp();
	}

	/** A 16x8 sheet: 8x8 tiles, the left one (tile 0, frame 0) red, the right one (tile 1, frame 1) blue. */
	private static SpriteSheet sheet() throws IOException {
		// TYPE_INT_RGB has no alpha channel, so every pixel of both tiles is opaque.
		BufferedImage img = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 8; y++) {
				img.setRGB(x, y, x < 8 ? RED : BLUE);
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		// The sheet header goes ahead of the PNG bytes, and the loader reads both from the same
		// stream.
		d.write(new byte[] { 8, 8, 2, 0, 0, 0, 0, 0, 8, 0, 8, 0, 8, 0, 0, 0, 8, 0, 8 });
		ImageIO.write(img, "png", d);
		SpriteSheet sheet = new SpriteSheet("test");
		sheet.load(new ByteArrayInputStream(b.toByteArray()));
		sheet.state = 3;
		return sheet;
	}

	/**
	 * One empty sheet slot (filled with sheet() afterwards), one layer record, an optional glyph
	 * record, then the tail, read from a stream that hands out one byte per call.
	 */
	private static SpriteAnimation anim(int mode, int format, byte[] layer, byte[] glyph, byte[] tail) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		// Mode and format come from the arguments; the other header bytes are the same in every
		// test.
		d.write(new byte[] { (byte) mode, (byte) format, 1, -1, -1, 0 });
		d.write(new byte[8]);
		// Each record starts with a presence byte. A present one (1) is followed by its length as
		// a short, a zero short, then its bytes; an absent one is just 0.
		for (byte[] record : new byte[][] { layer, glyph }) {
			if (record == null) {
				d.writeByte(0);
			} else {
				d.writeByte(1);
				d.writeShort(record.length);
				d.writeShort(0);
				d.write(record);
			}
		}
		d.write(tail);
		SpriteAnimation a = new SpriteAnimation();
		// Handing out at most one byte per read call makes every bulk read come back short. The
		// test therefore only passes if the loader keeps reading until each field is complete.
		a.load(new ByteArrayInputStream(b.toByteArray()) {
			public synchronized int read(byte[] buf, int off, int len) {
				return super.read(buf, off, Math.min(len, 1));
			}
		});
		// The empty sheet slot from the header is replaced by the two-tile sheet.
		a.frames[0] = sheet();
		a.state = 3;
		return a;
	}

	/** Frame 0: one part, sheet frame 1 (blue) at offset (2, 3). */
	private static final byte[] PART_FRAME = { 0, 0, 1, 0, 1, 2, 3, 0 };
	private static final byte[] GLYPH = { 0, 0, 1, 0, 0, 0, 0 };

	private static byte[] lookup() {
		// One leading byte, then 240 lookup bytes, all -1 except offsets 0, 3, 11 and 91, which
		// hold 0, 7, 6 and 5.
		byte[] tail = new byte[241];
		Arrays.fill(tail, 1, 241, (byte) -1);
		tail[1 + 0] = 0;
		tail[1 + 3] = 7;
		tail[1 + 11] = 6;
		tail[1 + 91] = 5;
		return tail;
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Dropping alpha lets the result compare with the RGB constants.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void format0TileGridPaintsTheNamedTiles() throws IOException {
		SpriteAnimation a = anim(0, 0, new byte[] { 2, 1, 0, 0, 1, 0x01, 0, 1, 0x00, 0 }, null, new byte[0]);
		Image img = Image.createImage(16, 8);
		a.paintFrame(img.getGraphics(), 0, 0, 0, false, false, null, (byte) 0);
		// Blue on the left and red on the right show the two grid cells painted in order, each
		// with its own tile.
		assertEquals(BLUE, pixel(img, 0, 0));
		assertEquals(RED, pixel(img, 8, 0));
	}

	@Test
	public void culledRowKeepsTheReadPosition() throws IOException {
		SpriteAnimation a = anim(0, 0, new byte[] { 1, 2, 0, 0, 1, 0x00, 0, 1, 0x01, 0 }, null, new byte[0]);
		Bounds clip = new Bounds();
		clip.top = 8;
		clip.bottom = 100;
		a.setBounds(clip);
		Image img = Image.createImage(8, 16);
		a.paintFrame(img.getGraphics(), 0, 0, 0, false, false, null, (byte) 0);
		// The clip starts at y 8, so the first row (red) is culled and y 0 stays white. The second
		// row must still read its own tile and paint blue at y 8, which fails if skipping a row
		// leaves its bytes unread.
		assertEquals(WHITE, pixel(img, 0, 0));
		assertEquals(BLUE, pixel(img, 0, 8));
	}

	@Test
	public void zeroLengthGlyphTableGivesFlagZero() throws IOException {
		SpriteAnimation a = anim(0, 0, new byte[] { 0, 0, 0, 0 }, null, new byte[0]);
		// With no glyph record written, the flag table has length zero and getFlag answers 0.
		assertEquals(0, a.getFlag(0));
	}

	@Test
	public void format1PaintsThroughTheLookupAndMirrorsAroundTheOrigin() throws IOException {
		SpriteAnimation a = anim(1, 1, PART_FRAME, GLYPH, lookup());
		Image img = Image.createImage(30, 16);
		a.paintIndexed(img.getGraphics(), 0, 0, 0, 0, 4, 4, false, false, null, (byte) 0);
		// The part sits at offset (2, 3), so from origin (4, 4) its first blue pixel is (6, 7),
		// while (5, 7) stays white.
		assertEquals(BLUE, pixel(img, 6, 7));
		assertEquals(WHITE, pixel(img, 5, 7));
		// row 1, column 1 is empty (-1) down to block 0 row 0: nothing is drawn
		a.paintIndexed(img.getGraphics(), 0, 1, 1, 0, 14, 4, false, false, null, (byte) 0);
		// Origin 14 plus offset 2 would have coloured x 16 if anything had been drawn.
		assertEquals(WHITE, pixel(img, 16, 7));
		// Mirrored about x 20, the 8 pixel part moves from offsets 2 to 9 to x 10 to 17, so 17 is
		// blue and 18 stays white.
		a.paintFrame(img.getGraphics(), 0, 20, 4, true, false, null, (byte) 0);
		assertEquals(BLUE, pixel(img, 17, 7));
		assertEquals(WHITE, pixel(img, 18, 7));
	}

	@Test
	public void lookupFallsBackToBlockZeroThenRowZero() throws IOException {
		SpriteAnimation a = anim(1, 1, PART_FRAME, GLYPH, lookup());
		// Block 1, row 2, column 3 has its own entry, 5. Block 2 at the same row and column gets
		// 6, row 4 gets 7 (both entries placed by lookup()), and row -1 gives -1.
		assertEquals(5, a.lookupByte(1, 2, 3));
		assertEquals(6, a.lookupByte(2, 2, 3));
		assertEquals(7, a.lookupByte(1, 4, 3));
		assertEquals(-1, a.lookupByte(1, -1, 3));
	}

	@Test
	public void format2ReadsItsLayersAndPaints() throws IOException {
		byte[] tail = { 0, 0, 0, 1, 1, 1, 7, 1, 2, 4, 5 };
		SpriteAnimation a = anim(1, 2, PART_FRAME, GLYPH, tail);
		Image img = Image.createImage(16, 16);
		a.paintAt(img.getGraphics(), 0, 0, 0, 0, false, false, null, (byte) 0);
		// Blue at (2, 3) is the part offset from origin (0, 0).
		assertEquals(BLUE, pixel(img, 2, 3));
		FrameLayer layer = a.getLayer(0);
		// The layer fields come from the tail: the layer is enabled, its first key is 7 and its
		// first chunk holds bytes 4 and 5.
		assertTrue(layer.enabled);
		assertEquals(7, layer.keys[0]);
		assertArrayEquals(new byte[] { 4, 5 }, layer.chunks[0][0]);
	}

	@Test
	public void roleDrawsItsSharedAnimationUntilTheLastRelease() {
		Role first = new Role(), second = new Role();
		// Both roles name the same animation, so releasing the first must leave it drawable for
		// the second.
		first.anim = second.anim = "0";
		Image img = Image.createImage(40, 50);
		// Drawn at (20, 45), the animation colours (20, 40), five pixels above the given point.
		first.draw(img.getGraphics(), 20, 45, 2, 3);
		assertEquals(0xb03030, pixel(img, 20, 40));
		first.release();
		img = Image.createImage(40, 50);
		second.draw(img.getGraphics(), 20, 45, 2, 3);
		second.drawHead(img.getGraphics(), 0, 0);
		assertEquals(0xb03030, pixel(img, 20, 40));
		// drawHead at (0, 0) colours (4, 0) with the same animation colour.
		assertEquals(0xb03030, pixel(img, 4, 0));
		second.release();
	}

	@Test
	public void itemTableLinksPointBothWays() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		// Item count, then per item a short id, ten zero bytes, a link count of 1 and the linked
		// id. The value 3 - id links item 1 to 2 and item 2 to 1.
		d.writeByte(2);
		for (int id = 1; id <= 2; id++) {
			d.writeShort(id);
			d.write(new byte[10]);
			d.writeByte(1);
			d.writeShort(3 - id);
		}
		ItemTable table = new ItemTable();
		assertTrue(table.load(new ByteArrayInputStream(b.toByteArray())));
		// Links resolve to names, and each link target lists the item linking to it among its
		// parents.
		MenuNode one = table.getItem("1"), two = table.getItem("2");
		assertEquals("2", one.linkNames[0]);
		assertTrue(two.parents.contains(one));
		assertTrue(one.parents.contains(two));
	}

	@Test
	public void messageRowPicksItsStatusIconOnEveryPaint() {
		MessageRow row = new MessageRow();
		Image img = Image.createImage(240, 40);
		row.unread = true;
		row.paint(img.getGraphics(), 0, 10, false);
		assertEquals(0xffd000, pixel(img, 225, 13));
		assertEquals(0x40a0ff, pixel(img, 235, 16));
		row.unread = false;
		// The same row is painted again with unread cleared; the new colour at (225, 13) shows the
		// icon is chosen on each paint.
		row.paint(img.getGraphics(), 0, 10, false);
		assertEquals(0x808080, pixel(img, 225, 13));
	}

	@Test
	public void fileRecordKeepsOnlyASmallFirstByte() {
		FileRecord record = new FileRecord();
		// A first byte of 3 keeps a one-byte copy, while a first byte of 5 keeps the very array
		// passed in.
		record.setData(new byte[] { 3, 9 });
		assertArrayEquals(new byte[] { 3 }, record.payload);
		byte[] big = { 5, 9 };
		record.setData(big);
		assertSame(big, record.payload);
	}

	/**
	 * A send loop that stalls fails after ten seconds instead of hanging the run.
	 */
	@Test(timeout = 10000)
	public void smsIsSentEveryTimeAndAFailedConnectionGivesTheIoCode() {
		// SENT is a static list of every message sent in this JVM, so counts are taken relative to
		// its current size.
		int before = org.microemu.cldc.sms.Connection.SENT.size();
		SmsSender sender = new SmsSender();
		assertEquals(0, sender.sendSms("8700", "NAP 123", 3));
		assertEquals(before + 3, org.microemu.cldc.sms.Connection.SENT.size());
		for (int i = before; i < before + 3; i++) {
			assertEquals("sms://8700", org.microemu.cldc.sms.Connection.SENT.get(i).address);
			assertEquals("NAP 123", org.microemu.cldc.sms.Connection.SENT.get(i).text);
		}
		// An address the connection cannot open gives code 2 and adds nothing to SENT.
		assertEquals(2, sender.sendSms("no-number", "NAP 123", 1));
		assertEquals(before + 3, org.microemu.cldc.sms.Connection.SENT.size());
		// A count of 200 sends all 200 messages.
		assertEquals(0, sender.sendSms("8700", "NAP 123", 200));
		assertEquals(before + 203, org.microemu.cldc.sms.Connection.SENT.size());
	}
}
