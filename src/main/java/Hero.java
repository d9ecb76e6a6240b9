/*
 * Drives the player's action changes and draws its current frame. changeAction resets the
 * animation and, per action, may switch again, set an upward velocity or start effects from the
 * shared GameCanvas.effects pool; action 0 chains straight into action 1. draw uses the tables and
 * images inherited from ActorSprites, in the same part layout as Building, only while the hero is
 * alive, and draws the trail whenever it is active.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 玩家

public final class Hero extends ActorSprites {

    static int time;

    public Hero(GameCanvas g) {
        super(g);
    }

    /**
     * Every call restarts the animation at frame 0 with frameEnded cleared, nested calls included,
     * so the last action chosen wins.
     */
    public final void changeAction(int c) {
        int b = 0;

        try {
            frame = 0;
            action2 = c;
            b = 1;
            frameEnded = false;

            switch (c) {
                case 0:
                    b = 2;
                    changeAction(1);
                    break;

                case 1:
                    // Past y 310 the hero starts a type 2 effect at its own position, switches to
                    // action 4 and starts a type 3 effect 80 to the left at y 240, which triggers
                    // image loading when it ends.
                    if (posY > 310) {
                        int s1 = GameCanvas.findFreeSlot(GameCanvas.effects);
                        GameCanvas.effects[s1].start(2, posX, posY);
                        changeAction(4);
                        //set effect for fire
                        int s2 = GameCanvas.findFreeSlot(GameCanvas.effects);
                        GameCanvas.effects[s2].start(3, posX -80, 240);
                    }
                    break;
                  
                case 2:
                    // Negative y moves up, since the lcdui y axis grows downward. A y below 30 is
                    // reset to 45 before a type 1 effect starts 15 right and 13 below the hero.
                    velocityY = -5;

                    setVelocity(velocityX, velocityY);

                    if (posY < 30) {
                        posY =  45;
                    }
                    int effectID = GameCanvas.findFreeSlot(GameCanvas.effects);
                    GameCanvas.effects[effectID].start(1, posX + 15, posY + 13);
                    break;
            }
        } catch (Exception e) {
            System.out.println("changeAction " + e + " bug" + b);
        }
    }

    public final void draw(Graphics g) {
        if (isAlive()) {
            int debug = 0;
            int t;
            try {
                debug = 1;

                int step = frames[type][action2][frame];
                short tab[] = partsByFrame[type][step];

                debug = 2;
                for (int i = 0, l = tab.length >> 2; i < l; i++) {
                    short[] rect = spriteRects[type][Math.abs(tab[(i << 2) + 1]) - 1];
                    t = 0;
                    debug = 3;
                    Image img = ActorSprites.images[Math.abs(tab[i << 2])];
                    debug = 4;
                    if (img != null) {
                        switch (facing) {
                            case 0:
                                t = posX - GameCanvas.scrollX - tab[(i << 2) + 2] - rect[2];
                                GameUtil.drawClipped(g, rect[0], rect[1], rect[2], rect[3], t, posY - GameCanvas.scrollY + tab[(i << 2) + 3], ActorSprites.directionOf(-tab[(i << 2) + 1]), img);
                                break;
                            case 1:
                                t = posX - GameCanvas.scrollX + tab[(i << 2) + 2];
                                GameUtil.drawClipped(g, rect[0], rect[1], rect[2], rect[3], t, posY - GameCanvas.scrollY + tab[(i << 2) + 3], ActorSprites.directionOf(tab[(i << 2) + 1]), img);
                        }
                    } else {
                        System.out.println("ERROR:Not found image :" + partsByFrame[i << 2]);
                    }
                }
                // The frame wraps to 0 and raises frameEnded after the last entry of the current
                // action.
                frameEnded = false;
                frame++;
                if (frame >= frames[type][action2].length) {
                    frame = 0;
                    frameEnded = true;
                }
            } catch (Exception e) {
                System.out.println("actor---drawFrame err:" + e + ",debug=\t" + debug
                        + ",type=" + type + ",action=" + action2 + ",frame=" + frame);
            }
        }

        // The trail is drawn even when the hero is not alive.
        if (trail.isActive()) {
            trail.draw(g);
        }

    }
}
