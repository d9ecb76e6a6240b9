/*
 * Spawns and animates scrolling buildings taken from the shared GameCanvas.enemy pool. spawn picks
 * a free slot, a random row and type, copies position and collision size from sizes, builds the
 * building's animation tables, starts action 0 at the shared speed and marks it as the target
 * enemy. Each tick, update moves the building and rewinds its looping animation. draw composes the
 * current frame from image parts and raises frameEnded at the last frame for update to consume.
 * resetAction switches to action 1, which deactivates the building, and loadImages must fill the
 * static images before drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Building extends Entity {

    /**
     * Horizontal speed shared by every building; spawn applies it after setAction(0), so it
     * overrides the value 3 set there.
     */
    static int speed = 3;
    /**
     * Static scratch values for the last spawn position; only spawn writes them, and they are
     * copied into the chosen building.
     */
    private static int spawnX;
    private static int spawnY;
    /**
     * Per-instance tables built by initTables and indexed by type2: frames[type][action] lists
     * steps into partsByFrame, each step row holds groups of four values (image, 1-based rect
     * number whose sign picks the flip, x offset, y offset), and spriteRects holds x, y, width,
     * height of each source rectangle.
     */
    private short frames[][][];	 // 帧结构
    private short partsByFrame[][][]; // 元件分解表
    private short spriteRects[][][];	 // 帧矩形数据

    /**
     * Width and height per building type, indexed by the type from spawn; randomInt(7) must stay
     * within these seven rows, and the pair becomes the collision box returned by getBounds.
     */
    private static short[][] sizes = {{50, 50}, {20, 20}, {40, 20}, {26, 27},
        {22, 22}, {25, 25},
        {30, 30}
    };//size of building
    /**
     * Building type chosen at spawn; it selects the row of every table and of sizes.
     */
    private int type2 = 0;

    {
        // Buildings start inactive (state -1), so isActive is false until spawn sets state 0.
        state = -1;
    }

    public Building(GameCanvas g) {
        super(g);
    }
    static Image images[];

    public static void spawn()// spawn a building
    {
        // The slot index also becomes targetEnemy below; the Building already at that index in the
        // shared array is reused in place rather than created.
        int target = GameCanvas.findFreeSlot(GameCanvas.enemy);
        //y to spawn
        spawnY = 30 * GameUtil.randomInt(10) + 20;
        //type to spawn
        int type = GameUtil.randomInt(7);
        //x to spawn
        spawnX = GameCanvas.scrollX - sizes[type][1];

        // Here spawnY is a multiple of 30 offset by 20 (a random value of 3 gives 110), and spawnX
        // lies left of the scroll position by sizes[type][1]; for type 2, {40, 20}, that is
        // scrollX - 20.
        Building building = GameCanvas.enemy[target];
        //init building
        building.type2 = type;
        building.posX = spawnX;
        building.posY = spawnY;
        // The collision box reuses the type's size pair, width then height.
        building.boundWidth = sizes[type][0];
        building.boundHeight = sizes[type][1];
        // State 0 marks the slot in use for isActive.
        building.state = 0;
        // Tables must exist before the first draw, which indexes them by type2; they are rebuilt
        // on every spawn.
        building.initTables();
        // Action 0 rewinds the frame and already moves the building one step at velocity 3 before
        // the shared speed below replaces that velocity.
        building.setAction(0);
        building.setVelocity(speed, 0);
        System.out.print("speed=" + speed);
        System.out.print("bx=" + spawnX + "by=" + spawnY);
        GameCanvas.targetEnemy = target;//the enemy to hit.
    }

    /**
     * Switches to a known action, resetting frame to 0 and clearing frameEnded; values other than
     * 0 and 1 leave action and frame as they were. Both known actions also move the building one
     * step at once.
     */
    private void setAction(int i)
        //set action
    {
        boolean dataSet = true;
        this.frameEnded = false;

        switch (i) {
            case 0:
                setVelocity(3, 0);
                applyVelocity();
                break;
            case 1:
                // Action 1 deactivates the building immediately and slows it to 2 per step.
                state = -1;
                setVelocity(2, 0);
                applyVelocity();
                break;
            default:
                dataSet = false;
                break;
        }
        if (dataSet) {
            action = i;
            frame = 0;
        }
    }

    /**
     * velocityY is set to 0 whatever aY is, so buildings move only horizontally.
     */
    private void setVelocity(int aX, int aY)
        //set velocity
    {
        velocityX = aX;
        velocityY = 0;
    }

    /**
     * Moves by one step of the current velocity; called from setAction and once per update.
     */
    private void applyVelocity()
        //use velocity to change x-y pos
    {
        posX += velocityX;
        posY += velocityY;

    }

    /**
     * Draws every part listed for the current step, then advances the animation. The frame advance
     * runs even if drawing throws, and at the last frame the index stays clamped there with
     * frameEnded set, so update can detect the end and rewind.
     */
    public final void draw(Graphics g)
        //draw the sprite
    {
        int debug = 0;
        int t;
        try {
            debug = 1;

            // Two-level lookup: the frame picks a step, and the step picks the row of parts in
            // partsByFrame.
            int step = frames[type2][action][frame];
            short tab[] = partsByFrame[type2][step];

            debug = 2;
            // Each part takes four shorts, so the part count is length / 4; every building row
            // holds a single part.
            for (int i = 0, l = tab.length >> 2; i < l; i++) {
                // Rect numbers are 1-based; the absolute value drops the sign used for the flip.
                short[] rect = spriteRects[type2][Math.abs(tab[(i << 2) + 1]) - 1];
                t = 0;
                debug = 3;
                Image img = images[Math.abs(tab[i << 2])];
                debug = 4;
                // A missing image skips that part without any message.
                if (img != null) {
                    // Facing 0 mirrors the offset about posX: for type 0, part {0, 1, -30, -60}
                    // with rect width 59 gives x = posX - scrollX + 30 - 59, and the negated rect
                    // number makes directionOf return 1. Facing 1 uses the offset as given, x =
                    // posX - scrollX - 30, with direction 0.
                    switch (facing) {
                        case 0:
                            t = posX - GameCanvas.scrollX - tab[(i << 2) + 2] - rect[2];
                            GameUtil.drawClipped(g, rect[0], rect[1], rect[2], rect[3], t, posY - GameCanvas.scrollY + tab[(i << 2) + 3], directionOf(-tab[(i << 2) + 1]), img);
                            break;
                        case 1:
                            t = posX - GameCanvas.scrollX + tab[(i << 2) + 2];
                            GameUtil.drawClipped(g, rect[0], rect[1], rect[2], rect[3], t, posY - GameCanvas.scrollY + tab[(i << 2) + 3], directionOf(tab[(i << 2) + 1]), img);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("buildingdrawFrame err:" + e + ",debug=\t" + debug + ",type="+type2+",action="+action+",frame="+frame);
        }

        frame++;
        // The index is clamped rather than wrapped; rewinding to frame 0 is left to update.
        if (frame >= frames[type2][action].length) {
            frame = frames[type2][action].length - 1;
            frameEnded = true;
        }
    }

    /**
     * Maps the sign of a rect number to the transform code passed to drawClipped: positive gives
     * 0, negative 1, zero -1.
     */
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
     * Called each tick: moves by the velocity and reacts to the end flag raised by draw. In action
     * 0 the animation loops from frame 0; in action 1 its end sets state -1 again.
     */
    public final void update()
        //update the frame
    {
        switch (action) {
            case 0:

                if (consumeFrameEnd()) {
                    frame = 0;
                }

                applyVelocity();
                break;
            case 1:
                if (consumeFrameEnd()) {
                    frame = 0;
                    state = -1;
                }
                applyVelocity();
                break;
        }

    }

    /**
     * Reads and clears frameEnded, so each end raised by draw is acted on only once.
     */
    private boolean consumeFrameEnd()
        //set frameEnd=false
    {
        boolean r = frameEnded;

        frameEnded = false;
        return r;
    }

    /**
     * Active means any state other than -1.
     */
    public final boolean isActive() {
        if (state != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The guard keeps repeated calls from resetting action 1's frame and moving the building an
     * extra step each time.
     */
    public final void resetAction() {
        if (action != 1) {
            setAction(1);
        }
    }

    /**
     * Collision box as {left, top, width, height}, centred on posX with its bottom edge at posY;
     * for type 0 (50 by 50) at (100, 200) it is {75, 150, 50, 50}. The empty switch on facing has
     * no effect.
     */
    public final int[] getBounds()
        //return collision box
    {
        switch (facing) {
        }

        int[] res = {
            posX - (boundWidth >> 1), posY - boundHeight,
            boundWidth, boundHeight
        };
        return res;
    }

    /**
     * Types 0 and 1 repeat one step three times, type 2 holds each of three steps for two frames,
     * and types 3 to 6 cycle eight steps; in every type the image number equals the type index.
     */
    private void initTables() {
        frames = new short[][][]{
            {
                {
                    0, 0, 0
                }
            },
            {
                {
                    0, 0, 0
                }
            },
            {
                {
                    0, 0, 1, 1, 2, 2
                }

            },
            {
                {
                    0, 1, 2, 3, 4, 5, 6, 7
                }

            },

            {
                {
                    0, 1, 2, 3, 4, 5, 6, 7
                }

            },

            {
                {
                    0, 1, 2, 3, 4, 5, 6, 7
                }

            },
            {
                {
                    0, 1, 2, 3, 4, 5, 6, 7
                }

            }

        };
        // Offsets are relative to posX and posY; the negative y offsets place parts above posY,
        // where the getBounds box also ends.
        partsByFrame = new short[][][]{
            // 数据格式:  图片号,矩形号,相对x,相对y
            {
                {
                    0, 1, -30, -60
                }

            },
            {
                {
                    1, 1, -16, -33
                }

            },
            {
                {
                    2, 1, -21, -29
                },
                {
                    2, 2, -24, -21
                }, {
                    2, 3, -22, -20
                }

            },
            {
                {
                    3, 1, -13, -33
                },
                {
                    3, 2, -18, -25
                },
                {
                    3, 3, -18, -29
                },
                {
                    3, 4, -12, -37
                },
                {
                    3, 5, -15, -33
                },
                {
                    3, 6, -18, -12
                },
                {
                    3, 7, -16, -29
                },
                {
                    3, 8, -12, -37
                }

            },
            {
                {
                    4, 1, -12, -32
                },
                {
                    4, 2, -15, -30
                },
                {
                    4, 3, -17, -23
                },
                {
                    4, 4, -15, -29
                },
                {
                    4, 5, -12, -32
                },
                {
                    4, 6, -15, -30
                },
                {
                    4, 7, -16, -24
                },
                {
                    4, 8, -15, -28
                }

            },
            {
                {
                    5, 1, -17, -10
                },
                {
                    5, 2, -16, -19
                },
                {
                    5, 3, -5, -33
                },
                {
                    5, 4, -10, -31
                },
                {
                    5, 5, -17, -10
                },
                {
                    5, 6, -16, -20
                },
                {
                    5, 7, -5, -34
                },
                {
                    5, 8, -10, -33
                }

            },
            {
                {
                    6, 1, -19, -14
                },
                {
                    6, 2, -18, -25
                },
                {
                    6, 3, -8, -39
                },
                {
                    6, 4, -17, -25
                },
                {
                    6, 5, -20, -14
                },
                {
                    6, 6, -14, -35
                },
                {
                    6, 7, -8, -38
                },
                {
                    6, 8, -13, -35
                }

            }

        };
        // Rectangles within the type's image as x, y, width, height; the rect number in a part row
        // selects an entry here, counting from 1.
        spriteRects = new short[][][]{
            {
                {
                    0, 0, 59, 60
                }

            },
            {
                {
                    0, 0, 32, 33
                }

            },
            {
                {
                    5, 0, 41, 29
                },
                {
                    49, 2, 49, 21
                }, {
                    101, 2, 45, 20
                }

            },
            {
                {
                    4, 0, 30, 33
                },
                {
                    38, 8, 36, 25
                },
                {
                    78, 3, 35, 29
                },
                {
                    118, 0, 25, 37
                },
                {
                    156, 1, 30, 33
                },
                {
                    190, 6, 36, 24
                },
                {
                    230, 6, 33, 29
                },
                {
                    277, 1, 24, 37
                }

            }, {
                {
                    7, 3, 24, 33
                },
                {
                    44, 3, 30, 31
                },
                {
                    79, 7, 34, 25
                },
                {
                    119, 3, 29, 29
                },
                {
                    159, 2, 23, 32
                },
                {
                    194, 2, 30, 30
                },
                {
                    232, 4, 32, 24
                },
                {
                    269, 2, 30, 28
                }

            },
            {
                {
                    5, 15, 34, 10
                },
                {
                    43, 10, 32, 19
                },
                {
                    93, 0, 10, 33
                },
                {
                    126, 3, 20, 31
                },
                {
                    156, 12, 33, 10
                },
                {
                    198, 7, 32, 20
                },
                {
                    245, 3, 10, 34
                },
                {
                    280, 3, 19, 33
                }

            },
            {
                {
                    4, 15, 38, 14
                },
                {
                    43, 9, 35, 25
                },
                {
                    92, 0, 15, 39
                },
                {
                    120, 7, 34, 25
                },
                {
                    155, 14, 39, 14
                },
                {
                    201, 2, 27, 35
                },
                {
                    243, 1, 16, 38
                },
                {
                    275, 2, 26, 35
                }

            }

        };
    }

    /**
     * Loads one image per building type, /building/0.png to /building/6.png, into fixed slots;
     * draw skips any slot left null.
     */
    public static void loadImages() {
        images = new Image[7];
        for (int i = 0; i < images.length; i++) {
            images[i] = GameUtil.loadImage("/building/" + i + ".png");
        }

    }
}
