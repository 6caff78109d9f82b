import javax.microedition.lcdui.Graphics;

/**
 * The patient: its layers in image slots 100 to 118 and the animation of the two animated ones.
 */
public class Controller
{
    /**
     * Ten animations, each the frames of the animated layers (slots 111 and 117, strips of 3):
     * poses 0 at rest, 1 well, 2 unwell, 3 under operation, 4; and 5 to 9 the same poses for a
     * config whose byte 0 is 1.
     */
    public static final byte[][] positions = {
            {0, 0, 1}, {0, 1}, {1, 2}, {2, 1}, {0},
            {1, 1, 0}, {1, 0}, {2, 1, 2, 0}, {2, 0}, {1} };

    public byte[] animation = positions[0];
    public int frame;
    private int elapsed;

    public void setAnimation(byte[] a, boolean restart) {
        animation = a;
        if (restart) {
            frame = 0;
            elapsed = 0;
        }
    }

    /** Moves one frame each 250 ms, cycling. */
    public void update(long ms) {
        for (elapsed += ms; elapsed >= 250; elapsed -= 250) {
            frame = (frame + 1) % animation.length;
        }
    }

    public void paint(Graphics g, int x, int y) {
        for (int slot = 100; slot <= 118; slot++) {
            Display2.drawSprite(g, slot, slot == 111 || slot == 117 ? animation[frame % animation.length] : 0, x, y, 20);
        }
    }
}
