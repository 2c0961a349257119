/*
 * Draws one actor element of a scene and can overlay a blinking highlight on it. load reads the
 * base element data, then two flags and one byte it discards. drawActor chooses one of three
 * renderer calls from the mirrored flag and whether a badge is set, then draws a blinking yellow
 * frame when highlighted. A per-draw counter, restarted by setHighlighted(true), limits how long
 * the badge icon shows after the highlight turns on. paint delegates to drawActor, and applyEffect
 * forwards this element's id to the owning view.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * AnimationElement of type 7 that draws an actor, with an optional blinking highlight and badge.
 */
public final class ActorSprite extends AnimationElement {

    Badge badge;
    boolean highlighted;
    private boolean mirrored;
    ActorRenderer renderer;
    /**
     * Counts drawActor calls since the highlight was last turned on, capped at 42; the badge icon
     * shows only while it is between 1 and 40.
     */
    private byte flashCounter;

    public ActorSprite(SceneView view) {
        super(view);
        badge = null;
        renderer = null;
        highlighted = false;
        mirrored = false;
        flashCounter = 0;
        type = 7;
    }

    public final void load(DataInputStream stream) {
        try {
            super.load(stream);
            highlighted = stream.readBoolean();
            mirrored = stream.readBoolean();
            // The record's last byte is read and discarded so the stream is left past the whole
            // record.
            stream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void drawActor(Graphics g, short scroll) {
        // The cap keeps the byte from growing without bound; because the icon test stops at 40,
        // the icon stays off once the counter passes 40 until the highlight is restarted.
        if (flashCounter < 42) {
            flashCounter++;
        }
        if (mirrored) {
            if (badge != null) {
                if (renderer != null) {
                    // The badge variant is drawn 2 px to the right; the scroll is subtracted from y.
                    renderer.drawWithBadge(x + 2, y - scroll, g, badge);
                }
            } else if (renderer != null) {
                renderer.draw(x, y - scroll, g);
            }
        } else if (renderer != null) {
            renderer.drawPlain(x, y - scroll, g);
        }
        if (highlighted) {
            int top = y - scroll;
            g.setColor(255, 255, 0);
            // Blinking frame alternates between an outer and an inner outline
            if (view.tick % 6 < 3) {
                Ui.drawRect(x, top, width - 1, height - 1, g);
                Ui.drawRect(x - 1, top - 1, width + 1, height + 1, g);
            } else {
                // The inner phase insets the rectangles by 1 and 2 px: for width 30 they are 27
                // and 25 wide, against 29 and 31 in the outer phase.
                Ui.drawRect(x + 2, top + 2, width - 5, height - 5, g);
                Ui.drawRect(x + 1, top + 1, width - 3, height - 3, g);
            }
            // Right after setHighlighted(true) the counter is 0 and the first draw raises it to 1,
            // so the icon appears from that draw and lasts 40 draws in all.
            boolean drawIcon = flashCounter >= 1 && flashCounter <= 40;
            if (drawIcon && renderer != null) {
                // The icon sits 20 px right of the actor's left edge, at the same scrolled y.
                renderer.drawBadge(badge, x + 20, y - scroll, g);
            }
        }
    }

    /**
     * SceneView's paint of an actor draws it.
     */
    public final void paint(Graphics g, short scroll) {
        drawActor(g, scroll);
    }

    public final void applyEffect(int buffId) {
        // Passes this element's id together with buffId to the view's dispatch.
        view.dispatch(id, buffId);
    }

    public final void clearBadge() {
        badge = null;
    }

    public final void setHighlighted(boolean highlight) {
        highlighted = highlight;
        if (highlighted) {
            // Only turning the highlight on restarts the icon timer; turning it off leaves the
            // counter running on to its cap.
            flashCounter = 0;
        }
    }
}
