/*
 * Plays short one-shot sprite animations from a pool of effects at a given world position. start
 * activates an effect of type 0 to 3, sets its position and builds the frame, part and rectangle
 * tables for all types. drawFrame draws the parts of the current frame and wraps to frame 0 with
 * frameEnded set, and update deactivates the effect when it sees that flag. The end of a type 3
 * effect also triggers game.loadGameImages(4). Images live in a static array shared by all effects
 * and are filled by loadImages.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effect extends Entity {

    // 实例变量
    private int action2;
    /**
     * Per-instance tables indexed by type: frameTable[type][action] lists steps into partTable,
     * each part row is image, 1-based rect number whose sign picks the flip, x offset and y
     * offset, and spriteRects holds x, y, width, height in the source image.
     */
    private short frameTable[][][];
    private short partTable[][][];
    private short spriteRects[][][];
    /**
     * Four static slots, one image per effect type; part rows use the type as image number.
     */
    static Image images[] = new Image[4];

    {
        // New effects are inactive until start sets state 0.
        state = -1;
    }

    public Effect(GameCanvas g) {
        super(g);
    }

    /**
     * frame is not reset here; a completed effect has already had it set back to 0 by drawFrame
     * and update.
     */
    public final void start(int t, int x, int y) {
        this.type = t;
        this.posX = x;
        this.posY = y;

        state = 0;
        setAction(0);
        // Type 0 alternates two steps for eight frames, types 1 and 2 play three and seven steps
        // once, and type 3 holds one step for eighteen frames.
        frameTable = new short[][][]{
            {
                {
                    0, 1, 0, 1, 0, 1, 0, 1
                }
            },
            {
                {
                    0, 1, 2
                }
            },
            {
                {
                    0, 1, 2, 3, 4, 5, 6
                }
            },
            {
                {
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0
                }
            }

        };
        partTable = new short[][][]{
            // 数据格式:  图片号,矩形号,相对x,相对y
            {
                {
                    0, 1, 0, -3
                },
                {
                    0, 2, 0, -3
                }
            },
            {
                {
                    1, 1, -10, -15
                },
                {
                    1, 2, -12, -17
                },
                {
                    1, 3, -10, -18
                }

            },
            {
                {
                    2, 1, -46, -55
                },
                {
                    2, 2, -77, -109
                },
                {
                    2, 3, -93, -116
                },
                {
                    2, 4, -88, -121
                },
                {
                    2, 5, -72, -110
                },
                {
                    2, 6, -61, -101
                },
                {
                    2, 7, -56, -88
                }

            },
            {
                {
                    3, 1, -108, -293
                }
            }

        };
        spriteRects = new short[][][]{
            {
                {
                    0, 0, 13, 16
                },
                {
                    13, 0, 13, 21
                }
            },
            {
                {
                    3, 3, 20, 15
                },
                {
                    26, 2, 24, 17
                },
                {
                    55, 1, 21, 18
                }
            },
            {
                {
                    44, 34, 93, 55
                },
                {
                    197, 4, 154, 109
                },
                {
                    362, 5, 186, 116
                },
                {
                    550, 0, 177, 121
                },
                {
                    746, 4, 145, 110
                },
                {
                    929, 10, 122, 101
                },
                {
                    1097, 17, 113, 88
                }
            },
            {
                {
                    0, 0, 216, 293
                }
            }

        };
    }

    /**
     * Stores the action and clears the end flag left from any earlier use of this slot.
     */
    private void setAction(int i) {
        this.action2 = i;
        frameEnded = false;

        switch (i) {
            case 0:
                if (consumeFrameEnd()) {
                    setAction(1);
                }
                break;
        }
    }

    /**
     * Reads and clears frameEnded so each animation end is handled once.
     */
    private boolean consumeFrameEnd() {
        boolean r = frameEnded;
        frameEnded = false;
        return r;
    }

    /**
     * All four types share the same drawing; any other type draws nothing.
     */
    public final void draw(Graphics g) {
        switch (type) {
            case 0:
                drawFrame(g);
                break;
            case 1:
                drawFrame(g);
                break;
           case 2:
                drawFrame(g);
                break;
            case 3:
                drawFrame(g);
        }
    }

    /**
     * Draws every part of the current step and advances the frame, wrapping to 0 and setting
     * frameEnded after the last one; an error is logged with the stage reached and leaves frame
     * unchanged.
     */
    private void drawFrame(Graphics g) {
        int debug = 0;
        int t;
        try {
            debug = 1;

            int c = frameTable[type][action2][frame];
            short tab[] = partTable[type][c];

            debug = 2;
            for (int i = 0, l = tab.length >> 2; i < l; i++) {
                short[] rect = spriteRects[type][Math.abs(tab[(i << 2) + 1]) - 1];
                t = 0;
                debug = 3;
                Image img = images[Math.abs(tab[i << 2])];
                debug = 4;
                if (img != null) {
                    // Here facing 0 uses the offsets as given, the reverse of Building and Hero.
                    // For type 3, part {3, 1, -108, -293} with a 216 by 293 rect puts the image's
                    // left edge 108 left of posX and its bottom at posY, centring it on the
                    // position.
                    switch (facing) {
                        case 0:
                            t = posX - GameCanvas.scrollX + tab[(i << 2) + 2];
                            GameUtil.drawClipped(g, rect[0], rect[1], rect[2], rect[3], t, posY - GameCanvas.scrollY + tab[(i << 2) + 3], directionOf(tab[(i << 2) + 1]), img);
                            break;
                        case 1:
                            t = posX - GameCanvas.scrollX - tab[(i << 2) + 2] - rect[2];
                            GameUtil.drawClipped(g, rect[0], rect[1], rect[2], rect[3], t, posY - GameCanvas.scrollY + tab[(i << 2) + 3], directionOf(-tab[(i << 2) + 1]), img);
                    }
                } else {
                    System.out.println("ERROR:Not found image :" + partTable[i << 2]);
                }
            }
            frameEnded = false;
            frame++;
            if (frame >= frameTable[type][action2].length) {
                frame = 0;
                frameEnded = true;
            }
        } catch (Exception e) {
            System.out.println("effect-------drawFrame err:" + e + ",debug=\t" + debug
                    + ",type=" + type + ",action=" + action2 + ",frame=" + frame);
        }
    }

    private static int directionOf(int i) {
        if (i > 0) {
            return 0;
        } else if (i < 0) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * The flag is set by drawFrame, so an effect is freed on the first update after its last frame
     * was drawn.
     */
    public final void update() {
        switch (type) {
            case 0:
                switch (action2) {
                    case 0:
                        if (consumeFrameEnd()) {
                            frame = 0;
                            state = -1;
                        }

                        break;

                }
                break;
            case 1:
                switch (action2) {
                    case 0:
                        if (consumeFrameEnd()) {
                            frame = 0;
                            state = -1;
                        }

                        break;

                }
                break;
            case 2: {
                if (consumeFrameEnd()) {
                    frame = 0;
                    state = -1;
                    return;
                }
                break;
            }
            case 3: {
                if (consumeFrameEnd()) {
                    frame = 0;
                    state = -1;
                    if(state==-1){
                        game.loadGameImages(4);
                    }
                }
                break;
            }
        }
    }

    public final void applyVelocity() {
        posX += velocityX;
        posY += velocityY;
    }

    final boolean isActive() {
        if (state != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only empty slots are loaded, so repeated calls keep images already present.
     */
    public static void loadImages() {
        for (int i = 0; i < images.length; i++) {
            if (images[i] == null) {
                images[i] = GameUtil.loadImage("/effect/" + i + ".png");
            }
        }

    }
}
