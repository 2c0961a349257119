/*
 * Loads a packed animation resource and paints its frames. load reads the sheet references and
 * bounds, a frame table (layerOffsets into layerData), a sequence table (glyphOffsets into
 * glyphData), then either a lookup table (format 1) or per-layer chunk sets (format 2). paintFrame
 * draws one frame either as a tile grid from the first sheet (mode 0) or as a list of parts, each
 * from a skin sheet or one of this animation's sheets. paintLayer draws only the parts of one
 * layer, and paintAt picks one step of a sequence and passes it to paintFrame. A clip rectangle
 * set by setBounds lets the tile grid skip cells that lie outside it.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteAnimation extends Resource {

    /**
     * 0 selects tile-grid drawing in paintFrame; any other value selects part-list drawing.
     */
    public byte mode;
    /**
     * Sheets requested from ResourceManager during load; a null slot means the file stored the id
     * -1.
     */
    public SpriteSheet[] frames;
    /**
     * Start of each frame's record in layerData, indexed by frame number.
     */
    public short[] layerOffsets;
    public byte[] layerData;
    /**
     * Start of each sequence's record in glyphData: two leading bytes, a step count (the byte
     * getFlag returns), then four bytes per step.
     */
    public short[] glyphOffsets;
    public byte[] glyphData;
    private byte format;
    public short offsetX;
    public short offsetY;
    public short spanX;
    public short spanY;
    /**
     * Number of blocks in the lookup table, used in load to size it.
     */
    private static int gridSize;
    /**
     * Format-1 table of gridSize blocks of stride bytes; inside a block, entry (j, k) sits at j *
     * 4 + k.
     */
    private byte[] lookupTable;
    /**
     * Bytes per lookup block, 20 for each action.
     */
    private static int stride;
    private FrameLayer layers[];
    /**
     * Clip rectangle for the tile grid; a right or bottom of 0 or less turns clipping off on that
     * axis.
     */
    private int clipLeft;
    private int clipTop;
    private int clipRight;
    private int clipBottom;

    public SpriteAnimation() {
        mode = 0;
        format = 0;
        group = ResourceManager.defaultGroup;
        kind = 8;
    }

    public final void release() {
        super.release();
        if (frames != null) {
            int i = frames.length;
            for (int j = 0; j < i; j++) {
                if (frames[j] != null) {
                    // Each non-null sheet is handed back to ResourceManager by its id.
                    ResourceManager.free((byte) 0, frames[j].resourceId);
                }
            }
            frames = null;
        }
        layerData = null;
        glyphData = null;
        lookupTable = null;
        if (layers != null) {
            layers = null;
        }
    }

    public final FrameLayer getLayer(int i) {
        // Returns null unless a format-2 resource was loaded and not yet released.
        if (layers == null) {
            return null;
        } else {
            return layers[i];
        }
    }

    public final boolean load(InputStream inputstream)
            throws IOException {
        mode = (byte) inputstream.read();
        format = (byte) inputstream.read();
        // The sheet count is one byte; each slot is a 16-bit sheet id followed by one byte that is
        // skipped.
        int i = inputstream.read();
        frames = new SpriteSheet[i];
        for (int slot = 0; slot < i; slot++) {
            short sheetId = Util.readShort(inputstream);
            if (sheetId == -1) {
                frames[slot] = null;
            } else {
                // The id is requested as its decimal string; id 12 asks for "12".
                frames[slot] = (SpriteSheet) ResourceManager.request((byte) 0, sheetId + "", false);
            }
            inputstream.read();
        }
        offsetX = Util.readShort(inputstream);
        offsetY = Util.readShort(inputstream);
        spanX = Util.readShort(inputstream);
        spanY = Util.readShort(inputstream);
        int j;
        // A frame table exists only when its count byte is positive: the count, the total data
        // size, one 16-bit offset per frame, then the data bytes.
        if ((j = inputstream.read()) > 0) {
            layerOffsets = new short[j];
            short layerSize = Util.readShort(inputstream);
            for (int k = 0; k < j; k++) {
                layerOffsets[k] = Util.readShort(inputstream);
            }

            layerData = new byte[layerSize];
            new DataInputStream(inputstream).readFully(layerData);
        }
        int l;
        // The sequence table uses the same layout as the frame table.
        if ((l = inputstream.read()) > 0) {
            glyphOffsets = new short[l];
            short glyphSize = Util.readShort(inputstream);
            for (int k = 0; k < l; k++) {
                glyphOffsets[k] = Util.readShort(inputstream);
            }

            glyphData = new byte[glyphSize];
            new DataInputStream(inputstream).readFully(glyphData);
        }
        // Format 1 skips one byte, then reads gridSize * stride bytes of lookup table; with
        // gridSize 3 and 4 actions that is 240 bytes.
        if (format == 1) {
            inputstream.read();
            lookupTable = new byte[gridSize * 20 * Res.actionCount];
            new DataInputStream(inputstream).readFully(lookupTable);
        } else if (format == 2) {
            // Format 2 reads a 32-bit layer count, then for each layer an enabled bit, an entry
            // count and, per entry, a key byte and a set of chunks, each prefixed by a one-byte
            // length.
            int layerCount = Util.readInt(inputstream);
            layers = new FrameLayer[layerCount];
            for (int li = 0; li < layerCount; li++) {
                FrameLayer layer = new FrameLayer();
                layer.enabled = (inputstream.read() & 1) != 0;
                int entryCount = inputstream.read();
                layer.count = (short) entryCount;
                layer.keys = new byte[entryCount];
                layer.chunks = new byte[entryCount][][];
                for (int entry = 0; entry < entryCount; entry++) {
                    layer.keys[entry] = (byte) inputstream.read();
                    byte chunkSet[][] = new byte[inputstream.read()][];
                    for (int c = 0; c < chunkSet.length; c++) {
                        int length = inputstream.read();
                        chunkSet[c] = new byte[length];
                        new DataInputStream(inputstream).readFully(chunkSet[c]);
                    }

                    layer.chunks[entry] = chunkSet;
                }

                layers[li] = layer;
            }
        }
        return true;
    }

    public final byte getFlag(int i) {
        try {
            // A missing sequence table or a negative index gives 0, and an index past the end is
            // caught and also gives 0.
            if (glyphOffsets == null || glyphData == null || i < 0) {
                return 0;
            }
            int j = glyphOffsets[i];
            // Returns the sequence's step count, the byte after its two leading bytes.
            return glyphData[j + 2];
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public final byte getByteAt(int i, int j) {
        // -1 stands for no sequence and gives 0; j counts from the start of the record, so j = 2
        // gives the step count.
        if (i == -1) {
            return 0;
        }
        int k = glyphOffsets[i];
        return glyphData[k + j];
    }

    public final boolean isLoaded() {
        // Ready only when this resource's own state is 3 and every non-null sheet reports loaded;
        // null slots do not hold it back.
        if (state != 3) {
            return false;
        }
        int i = frames.length;
        for (int j = 0; j < i; j++) {
            if (frames[j] != null && !frames[j].isLoaded()) {
                return false;
            }
        }

        return true;
    }

    public final void setBounds(Bounds rect) {
        // A null rectangle leaves the previous clip in place; resetBounds sets it to zeros, which
        // turns clipping off.
        if (rect == null) {
            return;
        }
        clipLeft = rect.left;
        clipTop = rect.top;
        clipRight = rect.right;
        clipBottom = rect.bottom;
    }

    public final void resetBounds() {
        clipBottom = clipRight = clipTop = clipLeft = 0;
    }

    public final void paintFrame(Graphics g, int anim, int x, int y, boolean flipH, boolean flipV, SpriteSkin palette, byte direction) {
        // anim is masked to 0-255, so a byte value of -1 selects frame 255.
        int j = layerOffsets[anim & 0xff];
        if (mode == 0) {
            // Tile grid: columns, rows, start column, start row, then 3 bytes per cell
            SpriteSheet sprite;
            // Mode 0 draws nothing until the first sheet is present and loaded.
            if ((sprite = frames[0]) == null || !sprite.isLoaded()) {
                return;
            }
            byte cols = layerData[j++];
            byte rows = layerData[j++];
            byte startCol = layerData[j++];
            byte startRow = layerData[j++];
            byte tileW = sprite.tileWidth;
            byte tileH = sprite.tileHeight;
            int rowBytes = cols * 3;
            // The start row and column shift the grid by whole tiles; with tileH 16 and startRow
            // 2, drawing begins 32 px below y.
            y += startRow * tileH;
            int startX = startCol * tileW;
            for (int row = 0; row < rows; row++, y += tileH) {
                if (clipBottom > 0) {
                    // A row lying wholly above clipTop, or at or below clipBottom, is skipped
                    // while j still moves past its cols * 3 bytes, so later rows stay aligned.
                    if (y <= clipTop + -tileH || y >= clipBottom) {
                        j += rowBytes;
                        continue;
                    }
                }
                for (int cellX = startX, col = 0; col < cols; col++) {
                    // A horizontal flip mirrors the cell offsets about x, so the columns run
                    // leftward from x.
                    int dx = flipH ? x - cellX : x + cellX;
                    if (clipRight > 0) {
                        // The same test is applied horizontally, and a skipped cell's 3 bytes are
                        // still stepped over.
                        if (dx <= clipLeft + -tileW || dx >= clipRight) {
                            cellX += tileW;
                            j += 3;
                            continue;
                        }
                    }
                    int flags = layerData[j++];
                    int firstTile = layerData[j++];
                    int secondTile = layerData[j++];
                    // Bits 0 and 1 enable the cell's two tiles and bits 4 and 5 mirror them, with
                    // a flipped frame inverting that mirror; each tile byte is split into its low
                    // and high nibbles for drawTile, so 0x23 gives 3 and 2.
                    if ((flags & 1) != 0) {
                        boolean mirror = (flags & 0x10) != 0;
                        boolean flipx = !flipH ? mirror : !mirror;
                        sprite.drawTile(g, firstTile & 0xf, (firstTile & 0xf0) >> 4, dx, y, flipx, false);
                    }
                    if ((flags & 2) != 0) {
                        boolean mirrorP = (flags & 0x20) != 0;
                        boolean flipx = !flipH ? mirrorP : !mirrorP;
                        sprite.drawTile(g, secondTile & 0xf, (secondTile & 0xf0) >> 4, dx, y, flipx, false);
                    }
                    cellX += tileW;
                }

            }

            return;
        }
        // Part-list frames skip two leading bytes and read a part count, then five bytes per part:
        // slot and flags, frame, x offset, y offset, mirror bits.
        j++;
        j++;
        byte partCount = layerData[j++];
        SpriteSheet sprites[] = null;
        if (palette != null) {
            sprites = palette.getSheets();
        }
        for (int part = 0; part < partCount; part++) {
            int flag = layerData[j++];
            // The low 6 bits choose a slot; the skin's sheet takes precedence and this animation's
            // own sheet is the fallback.
            int slotIdx = flag & 0x3f;
            SpriteSheet sprite = null;
            if (sprites != null && slotIdx < sprites.length) {
                sprite = sprites[slotIdx];
            }
            if (sprite == null && slotIdx < frames.length) {
                sprite = frames[slotIdx];
            }
            // A missing or unloaded sheet skips the part's remaining 4 bytes so that the next part
            // starts aligned.
            if (sprite == null || !sprite.isLoaded()) {
                j += 4;
                continue;
            }
            short frameOffset;
            // The frame byte is read unsigned (0-255), so in practice only an index at or past the
            // sheet's frameCount is rejected, and the last 3 bytes are skipped.
            if ((frameOffset = (short) (layerData[j++] & 0xff)) < 0 || frameOffset >= sprite.frameCount) {
                j += 3;
                continue;
            }
            byte offX = layerData[j++];
            byte offY = layerData[j++];
            byte mirror = layerData[j++];
            // Flipping the whole frame negates each part's offset and inverts its own mirror bits;
            // an offset of 5 with flipH set draws at x - 5.
            int drawX = flipH ? -offX : offX;
            int drawY = flipV ? -offY : offY;
            boolean isFlipH = (mirror & 0x2) != 0;
            boolean isFlipV = (mirror & 0x1) != 0;
            boolean partFlipH = !flipH ? isFlipH : !isFlipH;
            boolean partFlipV = !flipV ? isFlipV : !isFlipV;
            // With a skin, the skin draws the part and also gets the raw offsets and a combined
            // transform; without one, the sheet draws the frame itself.
            if (palette != null) {
                palette.drawPart(g, sprite, slotIdx, frameOffset, x + drawX, y + drawY, drawX, drawY, Util.flipTransform(partFlipH, partFlipV));
            } else {
                sprite.drawFrame(g, frameOffset, x + drawX, y + drawY, partFlipH, partFlipV, direction);
            }
        }

    }

    public final void paintLayer(Graphics g, int frameIdx, int x, int y, boolean flipH, boolean flipV, SpriteSkin palette, int targetLayer, byte direction) {
        int frameIdxInt = frameIdx & 0xff;
        SpriteSheet sprites[] = null;
        if (palette != null) {
            sprites = palette.getSheets();
        }
        // The part records match paintFrame's, but each part's layer is the high nibble of its
        // fifth byte and parts of other layers are skipped whole, 5 bytes at a time; a mirror byte
        // of 0x32 puts the part on layer 3 with the horizontal mirror bit set.
        int j = layerOffsets[frameIdxInt] + 2;
        byte partCount = layerData[j++];
        for (int part = 0; part < partCount; part++) {
            byte flag0 = layerData[j + 4];
            int layer = (flag0 >> 4) & 0xf;
            if (layer != targetLayer) {
                j += 5;
                continue;
            }
            int flag = layerData[j++];
            int slotIdx = flag & 0x3f;
            SpriteSheet sprite = null;
            if (sprites != null && slotIdx < sprites.length) {
                sprite = sprites[slotIdx];
            }
            if (sprite == null && slotIdx < frames.length) {
                sprite = frames[slotIdx];
            }
            if (sprite == null || !sprite.isLoaded()) {
                j += 4;
                continue;
            }
            short frameOffset;
            if ((frameOffset = (short) (layerData[j++] & 0xff)) < 0 || frameOffset >= sprite.frameCount) {
                j += 3;
                continue;
            }
            byte offX = layerData[j++];
            byte offY = layerData[j++];
            byte mirror = layerData[j++];
            int drawX = flipH ? -offX : offX;
            int drawY = flipV ? -offY : offY;
            boolean isFlipH = (mirror & 0x2) != 0;
            boolean isFlipV = (mirror & 0x1) != 0;
            boolean partFlipH = !flipH ? isFlipH : !isFlipH;
            boolean partFlipV = !flipV ? isFlipV : !isFlipV;
            if (palette != null) {
                palette.drawPart(g, sprite, slotIdx, frameOffset, x + drawX, y + drawY, drawX, drawY, Util.flipTransform(partFlipH, partFlipV));
            } else {
                sprite.drawFrame(g, frameOffset, x + drawX, y + drawY, partFlipH, partFlipV, (byte) 0);
            }
        }

    }

    public final void paintAt(Graphics g, int groupOrSlot, int partOrFrame, int x, int y, boolean flipH, boolean flipV, SpriteSkin palette, byte direction) {
        int j = glyphOffsets[groupOrSlot] + 2;
        byte partCount = glyphData[j++];
        // The step index is held at 0 or above and wraps past the end, so with 4 steps index 6
        // paints step 2.
        if (partOrFrame < 0) {
            partOrFrame = 0;
        }
        if (partOrFrame >= partCount) {
            partOrFrame %= partCount;
        }
        // Each entry: frame index, flags, x offset, y offset
        int pos = j + (partOrFrame << 2);
        byte flag = glyphData[pos + 1];
        boolean mirrorH = (flag & 2) > 0;
        boolean mirrorV = (flag & 1) > 0;
        boolean drawMirrorH = flipH ? !mirrorH : mirrorH;
        boolean drawMirrorV = flipV ? !mirrorV : mirrorV;
        int drawX = x;
        int drawY = y;
        // Bit 2 applies the step's x and y offsets; bits 1 and 0 mirror horizontally and
        // vertically, each inverted by the caller's flip.
        if ((flag & 4) > 0) {
            drawX = x + glyphData[pos + 2];
            drawY = y + glyphData[pos + 3];
        }
        // The step's first byte, read unsigned, is the frame index handed to paintFrame.
        paintFrame(g, glyphData[pos] & 0xff, drawX, drawY, drawMirrorH, drawMirrorV, palette, direction);
    }

    public final byte lookupByte(int i, int j, int k) {
        // With no lookup table, or with j equal to -1, the result is -1.
        if (lookupTable == null || j == -1) {
            return -1;
        }
        byte lookupVal;
        // When an entry is -1 the lookup falls back twice: to the same (j, k) in block 0, then to
        // entry k of block 0. With stride 80, (1, 2, 3) reads byte 91, then 11, then 3.
        if ((lookupVal = lookupTable[i * stride + (j << 2) + k]) == -1) {
            if ((lookupVal = lookupTable[(j << 2) + k]) == -1) {
                lookupVal = lookupTable[k];
            }
        }
        return lookupVal;
    }

    /**
     * Resolves the glyph through block 0 of the lookup table and paints it unflipped; an empty
     * entry (-1) paints nothing.
     */
    public final void paintIndexed(Graphics g, int j, int seqIdx, int groupOrSlot, int partOrFrame, int drawX, int drawY, boolean isFlippedH, boolean isFlippedV, SpriteSkin palette, byte direction) {
        int glyph = lookupByte(0, seqIdx, groupOrSlot);
        if (glyph != -1) {
            paintAt(g, glyph, partOrFrame, drawX, drawY, false, false, palette, direction);
        }
    }

    public static void clears() {
        // While these are zero, a format-1 load allocates an empty lookup table and lookupByte
        // ignores the block index.
        gridSize = 0;
        stride = 0;
    }

    static {
        // Calls Static.regClass with 26, then sets the static sizes.
        Static.regClass(26);
        cinitclone();
    }

    public static void cinitclone() {
        gridSize = 3;
        // stride is computed from Res.actionCount when cinitclone runs and is not updated
        // afterward.
        stride = 20 * Res.actionCount;
    }
}
