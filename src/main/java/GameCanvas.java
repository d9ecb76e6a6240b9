/*
 * Runs the whole game on one canvas: the constructor starts a thread whose run loop calls
 * updateLogic, advances the current screen, and repaints about every 80 ms until Alive turns
 * false, then quits the MIDlet. Static codes drive everything: state picks the screen, subState
 * picks the main-menu page, and gameMode with gameSubMode pick what the play screen shows. Key
 * events only set bit flags, which updateLogic reads on the next tick. The load*Images methods
 * swap image slots as pages change and record the page they loaded, so paint and update code may
 * only touch slots that page has loaded.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Screen code that both updateLogic and paint switch on each tick: 0 hands over to
	 * TitleScreen, 2 waits for any key, 3 shows the menu page in subState, 4 is play, 5 is the
	 * pause screen entered from hideNotify, and 6 shows the loading bar while a GcTask runs.
	 */
	private static int state;
    /**
     * Page shown inside state 3; it is written only by loadMenuImages, which stores its argument
     * here even when it loads nothing for that value.
     */
    private static int subState;
    /**
     * What state 4 shows: 0 is live play and the only mode in which run advances the world, 2 is
     * the in-game menu with its page in gameSubMode, and 3 is the screen reached at 1000 points;
     * it is written only by loadGameImages.
     */
    private static int gameMode;
    /**
     * Page of the in-game menu under gameMode 2, written only by loadLevelImages.
     */
    private static int gameSubMode;
    private static TitleScreen ic = new TitleScreen();
    private static GameUtil hh = new GameUtil();
    private static SaveManager sp;
    private static MapLayer mapLayer = new MapLayer();
    public static PhysicsEngine pe;
    /**
     * Seven building slots, rebuilt on every goToScreen(4); run updates the active ones,
     * scorePassedEnemies resets those that scroll past, and paintGameField draws them.
     */
    public static Building enemy[] = new Building[7];
    /**
     * Pool of fifteen effects, rebuilt on every goToScreen(4); only entries reporting isActive are
     * updated and drawn.
     */
    public static Effect effects[] = new Effect[15];
    private Hero hero = new Hero(this);
    private static MusicPlayer mp = new MusicPlayer();
    // last pressed key, held keys, keys pressed since the last resume
    private static int input;
    private static int af;
    private static int gf;
    /**
     * Rises in steps of 10 in scorePassedEnemies, so it passes exactly through 1000, the value run
     * and the in-game menu compare against.
     */
    static int score;
    private static String scoreText;
	private static String timeText;
	/**
	 * Best score. It is raised to score only while the 1000-point screen or the gameMode 4 screen
	 * is painted, and it is drawn on the play HUD.
	 */
	static int Record;
	private static String recordText;
    /**
     * Cursor shared by the six-item main menu (0 to 5) and the four-item in-game menu (0 to 3);
     * loadMenuImages(0) and goToScreen(4) reset it.
     */
    private static int menuCursor;
    /**
     * Camera offset, set each play tick to hero.posX - 160; background scrolling, building scoring
     * and spawning all measure from it.
     */
    public static int scrollX;
    public static int scrollY;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Run-loop flag; clearing it from a menu ends the loop, after which run calls quit on the
     * MIDlet.
     */
    private static boolean Alive;
    private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Time of the last screen change. State 6 shows its bar only for 5 s after it, and during play
     * Hero.time is the whole seconds elapsed since it.
     */
    public static long beginwait;
    private static int gameTime;
	/**
	 * Loading-bar progress from 0 to 200; paint draws percVal/200 of the bar image's width.
	 */
	private static int percVal;
    /**
     * Step added to percVal each loading tick; it grows by 2 per tick once the GcTask has
     * finished, so the bar speeds up to full.
     */
    private static int percUp = 10;
    private static String helpText[] = null;
    private static String infoText[] = null;
    /**
     * Thirty menu and screen image slots addressed by fixed index; clearImages empties them all,
     * and each page loads the slots it paints.
     */
    private static Image images[] = new Image[30];
    /**
     * Twelve play-screen image slots, loaded and freed by loadGameImages and loadLevelImages.
     */
    private Image[] gameImages;
    /**
     * First help line shown; handleVerticalMenu keeps it between 0 and helpText.length -
     * visibleLines.
     */
    private int scrollOffset;
    /**
     * Number of help lines drawn at once, set to 4 whenever a help page is opened.
     */
    private int visibleLines;
    /**
     * Index into enemy of the building that checkEnemyTarget measures spacing against; -1 means
     * none, which makes the next check spawn one.
     */
    static int targetEnemy;
    private boolean musicOn;
    private static int titleFrame;
    private int pauseTextX;
    private int pauseTextY;
    private int pauseDx;
    private int pauseDy;
    /**
     * Second stage of the exit prompt: false asks whether to leave, true shows the site offer,
     * where both keys end the game.
     */
    private static boolean moreGamesShown;
    private int selectIndex;
    private int selectLast;
    /**
     * State to return to after the pause screen; hideNotify fills it and never overwrites it with
     * the pause state itself.
     */
    private int saveVal;
    private static int fadeVal;
    private static int fadeMode = -1;
    private static int fadeWait;
    private static String msg = "";
    private static int dialogBoxSize;
    private static int dialogShow;
    private static int dialogIndex = 0;
    private static boolean dialogToDraw;
    private static int dialogLine;
    private static String dialogText[] = new String[20];
    /**
     * Frame counter for blinking; isBlinkOn wraps it to 0 at 6, and paint code increments it once
     * per frame.
     */
    private static int blinkTick;

    public GameCanvas()
    {
        new Initializer(this);
    	gameImages = new Image[12];
    	scrollOffset = 0;
        pauseTextX = screenWidth >> 1;
        pauseTextY = screenHeight >> 1;
        pauseDx = 3;
        pauseDy = 3;
        selectIndex = 0;
        selectLast = 1;
        screenWidth = 240;
        screenHeight = 320;
        setFullScreenMode(true);
        pe = new PhysicsEngine(this);
    	sp = new SaveManager();
        // Screen 0 only sets state, so the first tick of run hands control to TitleScreen.
        requestScreen(0);
        System.out.println("<start thread>");
        // Alive must be true before the thread starts, or run would leave its loop at once and
        // quit the MIDlet.
        Alive = true;
   		new Thread(this).start();
    }
    /**
     * Every target except 4 goes straight to goToScreen. Target 4 goes through the loading screen
     * instead: a GcTask is started with gcMode 4 and state becomes 6, and run calls goToScreen(4)
     * only once the task has ended and the bar is full. A request for 4 while a task is still
     * alive does nothing.
     */
    public final void requestScreen(int i)
    {
        try{
	        switch(i)
	        {
		        default:
		        	goToScreen(i);
		            return;
		
		        case 4:
		        	beginwait = System.currentTimeMillis();
		        	if(!GcTask.isAlive)
		        	{
		        		GcTask task = new GcTask(this);
		        		GcTask.gcMode = i;
		        		GcTask.isAlive = true;
			        	Thread thread1 = new Thread(task);
			    		thread1.start();
                        // Frees the main-menu slots before loading the three images the loading
                        // screen paints.
                        images[13] = null;
		        		images[15] = null;
		        		images[16] = null;
		        		images[17] = null;
		        		images[18] = null;
			        	images[10] = GameUtil.loadImage("/menu/10.png");
			        	images[11] = GameUtil.loadImage("/menu/11.png");
			        	images[12] = GameUtil.loadImage("/menu/12.png");
			        	state = 6;
			        	return;
		        	}
		        	return;
	        }
        }catch (Exception e) {
        	e.printStackTrace();
        }
    }
    /**
     * Sets state and does that screen's one-time setup; beginwait restarts on every call, so the
     * loading bar and the play clock both count from here.
     */
    private void goToScreen(int i)
    {
    	beginwait = System.currentTimeMillis();
        state = i;
        switch(state)
        {
	        case 0:
            return;
	        case 1:
	        	// Music follows TitleScreen.soundOn; musicOn keeps the choice for later resumes
	        	// and volume changes, and both branches go on to state 2.
	        	if(TitleScreen.soundOn)
	        	{
		            mp.play(0);
		            mp.setVolume(0, mp.volume);
	        		musicOn = true;
	        		requestScreen(2);
	        		return;
	        	}
	        	else
	        	{
	        		musicOn = false;
		            mp.setVolume(0, 0);
	        		requestScreen(2);
	        	}
            return;
	        case 2:
	        	// Empties every slot and loads 4 to 9, the images that paint uses for state 2.
	        	clearImages();
	        	images[4] = GameUtil.loadImage("/menu/4.png");
	        	images[5] = GameUtil.loadImage("/menu/5.png");
	        	images[6] = GameUtil.loadImage("/menu/6.png");
	        	images[7] = GameUtil.loadImage("/menu/7.png");
	        	images[8] = GameUtil.loadImage("/menu/8.png");
	        	images[9] = GameUtil.loadImage("/menu/9.png");
	        return;
	        case 3:
	        return;
	        case 4:
	        	{
	        	// Builds a fresh run: loads sprite, tile, effect and building images, places the
	        	// hero, and replaces every effect and building object, so nothing from a previous
	        	// run survives.
	        	menuCursor = 0;
	            ActorSprites.images = new Image[1];
	            ActorSprites.images[0] = GameUtil.loadImage("/actor/" + 0 + ".png");
	            MapLayer.tiles = new Image[6];
	            for(int i12 = 0; i12 < MapLayer.tiles.length; i12++)
                    MapLayer.tiles[i12] = GameUtil.loadImage("/map/" + i12 + ".png");
	            Effect.loadImages();
                Building.loadImages();
				int heroType = 0;
	            System.out.println("hero.type=" + heroType);
	            hero.state = 0;
	            hero.type = heroType;
	            hero.boundWidth = 40;
	            hero.boundHeight = 28;
	            // With the 240-pixel-wide screen this is 80 << 1 = 160 and posY is 320 / 8 = 40;
	            // since run sets scrollX to posX - 160, the camera starts at 0.
	            hero.posX = screenWidth / 3 << 1;
	            hero.posY = screenHeight / 8;
	            hero.facing = 1;
	            hero.frames = new short[][][] {
                    {
                        {1,1},{1,1},{0,0}
                    }
                };
	            hero.partsByFrame = new short[][][] {
                    {
                        {0,1,-18,-34},
                        {0,2,-20,-34}
                    }
                };
	            hero.spriteRects = new short[][][] {
                    {
                        {2,0,38,34},
                        {41,0,41,34}
                    }
                };
	            hero.changeAction(0);
	            // extra is what run adds to velocityY on each tick of hero action 1, capped at 10
	            // there.
	            hero.extra = 1;
	            hero.setVelocity(-5, 0);
	            System.out.print("SpeedX="+hero.velocityX);
                for(int k = 0; k < effects.length; k++)
                	effects[k] = new Effect(this);
                for(int k = 0; k < enemy.length; k++)
                	enemy[k] = new Building(this);
                if(hero.posX < 0){
                	checkEnemyTarget();
                }
	            // Leaving no tracked building makes the first checkEnemyTarget of the run spawn
	            // one.
	            targetEnemy = -1;
	        }
	        return;
        }
    }
    /**
     * Spawns a building when none is tracked or the tracked one is at least 70 px from scrollX on
     * either side. For example, with scrollX 100 a target at posX 165 (65 away) waits, while one
     * at 170 (70 away) triggers Building.spawn. Run calls this every play tick.
     */
    private static void checkEnemyTarget()
    {
        if(targetEnemy < 0)
            Building.spawn();
        else
        if(Math.abs(enemy[targetEnemy].posX - scrollX) >= 70)
            Building.spawn();
    }
    /**
     * Checks all seven buildings and resets those that lie off the right side. While scrollX is
     * still 0, any building past x 250 is reset without points. Later, only active buildings
     * beyond scrollX + screenWidth + 20 count: each earns 10 points before its reset.
     */
    private static void scorePassedEnemies()
    {
        for(int i = 0; i < enemy.length; i++)
        {
            if(scrollX == 0)
            {
                if(enemy[i].posX <= scrollX + 250)
                    continue;
            } else
            {
                if(!enemy[i].isActive() || enemy[i].posX <= scrollX + screenWidth + 20)
                    continue;
                // The speed steps up each time the score lands on a multiple of 100: going from 90
                // to 100 raises Building.speed from 3 to 6.
                if((score += 10) % 100 == 0){
                    Building.speed += 3;
                }
            }
            enemy[i].resetAction();
        }
    }
    /**
     * Loads the images for main-menu page i and then stores i in subState. Values with no case (1,
     * 7, 12, 13) change only the page, and 1 also resets the cursor.
     */
    private void loadMenuImages(int i)
    {
        switch(i)
        {
	        case 0:
	        	// Main menu: everything else is dropped, then the background, bars and the two
	        	// six-row label strips are loaded.
	        	clearImages();
	        	menuCursor = 0;
	        	images[13] = GameUtil.loadImage("/menu/13.png");
	        	images[15] = GameUtil.loadImage("/menu/15.png");
	        	images[16] = GameUtil.loadImage("/menu/16.png");
	        	images[17] = GameUtil.loadImage("/menu/17.png");
	        	images[18] = GameUtil.loadImage("/menu/18.png");
	        break;

	        case 1:
	        	menuCursor = 0;
	        break;
	
	        case 3:
	        	// The settings page keeps the background in slot 13 and swaps the menu strips for
	        	// its own images, including the volume bar in slot 27.
	        	images[15] = null;
	        	images[16] = null;
	        	images[17] = null;
	        	images[18] = null;
	        	images[14] = GameUtil.loadImage("/menu/14.png");
	        	images[19] = GameUtil.loadImage("/menu/19.png");
	        	images[22] = GameUtil.loadImage("/menu/22.png");
	        	images[23] = GameUtil.loadImage("/menu/23.png");
	        	images[24] = GameUtil.loadImage("/menu/24.png");
	        	images[25] = GameUtil.loadImage("/menu/25.png");
	        	images[26] = GameUtil.loadImage("/menu/26.png");
	        	images[27] = GameUtil.loadImage("/menu/27.png");
	        	images[28] = GameUtil.loadImage("/menu/28.png");
	        break;
	
	        case 4:
	        	clearImages();
	        	images[13] = GameUtil.loadImage("/menu/13.png");
	        	images[14] = GameUtil.loadImage("/menu/14.png");
	        	images[19] = GameUtil.loadImage("/menu/19.png");
	        	images[21] = GameUtil.loadImage("/menu/21.png");
	        	scrollOffset = 0;
	            visibleLines = 4;
	            // Help text is wrapped to screenWidth - 60, which is 180 px on the 240-pixel
	            // screen, to fit the panel drawn from x 30.
	            helpText = wrapText(GameUtil.introText, font, screenWidth - 60);
	            break;
	
	        case 5:
	        	clearImages();
	        	images[13] = GameUtil.loadImage("/menu/13.png");
		        images[14] = GameUtil.loadImage("/menu/14.png");
		        images[19] = GameUtil.loadImage("/menu/19.png");
		        images[20] = GameUtil.loadImage("/menu/20.png");
		        infoText = wrapText(GameUtil.creditsText, font, screenWidth - 60);
	    	    break;
	        case 6:
	        	// Exit prompt: drops the main-menu slots and loads only its one background.
	        	images[13] = null;
	        	images[15] = null;
	        	images[16] = null;
	        	images[17] = null;
	        	images[18] = null;
	        	images[29] = GameUtil.loadImage("/menu/29.png");
	        break;
	    }
	    subState = i;
	}
    /**
     * Loads play-screen images for mode i and stores i in gameMode. Case 2 only frees the
     * loading-screen images, because the in-game menu's own images come from loadLevelImages.
     */
    public final void loadGameImages(int i)
    {
        switch(i)
        {
	        case 0:
	        	gameImages[1] = null;
	        	gameImages[2] = null;
	        	gameImages[3] = null;
	        	gameImages[4] = null;
	        	images[23] = null;
	        	// Slot 0 is the number strip that GameUtil.drawNumber slices into tenths of its
	        	// width for score and record; slots 5, 9 and 11 are HUD pieces painted by
	        	// paintGameField.
	        	gameImages[0] = GameUtil.loadImage("/game/0.png");
	        	gameImages[5] = GameUtil.loadImage("/game/5.png");
	        	gameImages[9] = GameUtil.loadImage("/game/9.png");
	        	gameImages[11] = GameUtil.loadImage("/game/11.png");
	        break;
	
	        case 2:
		        images[10] = null;
		        images[11] = null;
		        images[12] = null;
	        break;
	
	        case 3:
		        images[10] = null;
		        images[11] = null;
		        images[12] = null;
		        gameImages[6] = null;
		        gameImages[7] = null;
		        gameImages[8] = null;
		        images[9] = null;
		        // Images for the 1000-point screen; the in-game menu overlay images 6 to 8 and the
		        // cursor are dropped first.
		        gameImages[3] = GameUtil.loadImage("/game/3.png");
		        images[23] = GameUtil.loadImage("/menu/23.png");
		        gameImages[9] = GameUtil.loadImage("/game/9.png");
		        gameImages[10] = GameUtil.loadImage("/game/10.png");
	        break;
	
	        case 4:
		        images[10] = null;
		        images[11] = null;
		        images[12] = null;
		        gameImages[6] = null;
		        gameImages[7] = null;
		        gameImages[8] = null;
		        images[9] = null;
		        // Images for the gameMode 4 screen, including the smaller number strip in slot 1
		        // used for score and time.
		        gameImages[1] = GameUtil.loadImage("/game/1.png");
		        gameImages[2] = GameUtil.loadImage("/game/2.png");
		        gameImages[4] = GameUtil.loadImage("/game/4.png");
		        images[23] = GameUtil.loadImage("/menu/23.png");
		        gameImages[9] = GameUtil.loadImage("/game/9.png");
		        gameImages[10] = GameUtil.loadImage("/game/10.png");
	        break;
	    }
        gameMode = i;
    }
    /**
     * Loads the images for in-game menu page i and stores i in gameSubMode. Pages 3, 4 and 6 drop
     * every play image and the shared sprite arrays, so returning through page 0 must reload them
     * before the field can be drawn.
     */
    private void loadLevelImages(int i)
    {
        switch(i)
        {
	        case 0:
		        images[13] = null;
		        images[14] = null;
		        images[19] = null;
		        images[21] = null;
		        images[22] = null;
		        images[23] = null;
		        images[24] = null;
		        images[25] = null;
		        images[26] = null;
		        images[27] = null;
		        images[28] = null;
		        gameImages[0] = GameUtil.loadImage("/game/0.png");
	        	gameImages[5] = GameUtil.loadImage("/game/5.png");
	        	gameImages[9] = GameUtil.loadImage("/game/9.png");
	        	gameImages[6] = GameUtil.loadImage("/game/6.png");
	        	gameImages[7] = GameUtil.loadImage("/game/7.png");
	        	gameImages[8] = GameUtil.loadImage("/game/8.png");
	        	gameImages[11] = GameUtil.loadImage("/game/11.png");
	        	images[9] = GameUtil.loadImage("/menu/9.png");
	        	// Effect images are reloaded only where a slot is empty, while building, actor and
	        	// tile images are always reloaded.
	        	for(int j10 = 0; j10 < Effect.images.length;j10++){
	        		if(Effect.images[j10] == null)
	        			Effect.images[j10] = GameUtil.loadImage("/effect/" + j10 + ".png");
	        	}
	        	for(int j9 = 0; j9 < Building.images.length; j9++)
	        		Building.images[j9] = GameUtil.loadImage("/building/" + j9 + ".png");
	        	ActorSprites.images[0] = GameUtil.loadImage("/actor/" + 0 + ".png");
	        	for(int j8 = 0; j8 < MapLayer.tiles.length; j8++)
	        		MapLayer.tiles[j8] = GameUtil.loadImage("/map/" + j8 + ".png");
	        break;
	        case 3:
		        gameImages[6] = null;
		        gameImages[7] = null;
		        gameImages[8] = null;
		        gameImages[0] = null;
	        	gameImages[5] = null;
	        	gameImages[9] = null;
	        	gameImages[1] = null;
		        gameImages[2] = null;
		        gameImages[3] = null;
		        gameImages[4] = null;
				gameImages[10] = null;
				gameImages[11] = null;
	        	// The settings page empties the shared tile, building, actor and effect arrays in
	        	// place rather than replacing them, so their lengths stay valid for the reload
	        	// loops in case 0.
	        	for(int j12 = 0; j12 < MapLayer.tiles.length; j12++)
	        		MapLayer.tiles[j12] = null;
	        	for(int j11 = 0; j11 < Building.images.length; j11++)
	        		Building.images[j11] = null;
	        	ActorSprites.images[0] = null;
	        	for(int j10 = 0; j10 < Effect.images.length;j10++)
	        		Effect.images[j10] = null;
		        images[13] = GameUtil.loadImage("/menu/13.png");
		        images[14] = GameUtil.loadImage("/menu/14.png");
		        images[19] = GameUtil.loadImage("/menu/19.png");
		        images[22] = GameUtil.loadImage("/menu/22.png");
		        images[23] = GameUtil.loadImage("/menu/23.png");
		        images[24] = GameUtil.loadImage("/menu/24.png");
		        images[25] = GameUtil.loadImage("/menu/25.png");
		        images[26] = GameUtil.loadImage("/menu/26.png");
		        images[27] = GameUtil.loadImage("/menu/27.png");
		        images[28] = GameUtil.loadImage("/menu/28.png");
	        break;
	
	        case 4:
		        gameImages[1] = null;
		        gameImages[2] = null;
		        gameImages[3] = null;
		        gameImages[4] = null;
				gameImages[10] = null;
				gameImages[11] = null;
				gameImages[6] = null;
		        gameImages[7] = null;
		        gameImages[8] = null;
		        gameImages[0] = null;
	        	gameImages[5] = null;
	        	gameImages[9] = null;
				for(int j6 = 0; j6 < MapLayer.tiles.length; j6++)
					MapLayer.tiles[j6] = null;
				for(int j7 = 0; j7 < Building.images.length; j7++)
					Building.images[j7] = null;
				ActorSprites.images[0] = null;
				for(int j10 = 0; j10 < Effect.images.length;j10++)
					Effect.images[j10] = null;
		        // Uses the same help setup as main-menu page 4, so paintHelp serves both.
		        clearImages();
		        images[13] = GameUtil.loadImage("/menu/13.png");
	        	images[14] = GameUtil.loadImage("/menu/14.png");
	        	images[19] = GameUtil.loadImage("/menu/19.png");
	        	images[21] = GameUtil.loadImage("/menu/21.png");
	        	scrollOffset = 0;
	            visibleLines = 4;
	            helpText = wrapText(GameUtil.introText, font, screenWidth - 60);
	        break;
	        case 6:
		        gameImages[1] = null;
		        gameImages[2] = null;
		        gameImages[3] = null;
		        gameImages[4] = null;
				gameImages[10] = null;
				gameImages[11] = null;
	            images[9] = null;
	            gameImages[0] = null;
	        	gameImages[5] = null;
	            gameImages[6] = null;
		        gameImages[7] = null;
		        gameImages[8] = null;
		        gameImages[9] = null;
				for(int j6 = 0; j6 < MapLayer.tiles.length; j6++)
					MapLayer.tiles[j6] = null;
				for(int j7 = 0; j7 < Building.images.length; j7++)
					Building.images[j7] = null;
				ActorSprites.images[0] = null;
				for(int j10 = 0; j10 < Effect.images.length;j10++)
					Effect.images[j10] = null;
	        break;
	    }
        gameSubMode = i;
    }
    /**
     * Leaves the pause screen on any key. Play, menu and splash states are restored directly
     * without reloading images, and music restarts if it was on. Any other saved state goes
     * through requestScreen. All input flags are then cleared, so the key that resumed does
     * nothing on the restored screen.
     */
    private void resumeSavedState()
    {
        if(hasKeyPressed())
        {
            if(saveVal == 4)
            {
                state = 4;
                beginwait = System.currentTimeMillis() - Hero.time * 1000L; // the flight clock goes on from where the pause stopped it
                if(musicOn)
                {
                    mp.play(0);
                    mp.setVolume(0, mp.volume);
                }
            } else if(saveVal == 3)
            {
                state = 3;
                if(musicOn)
                {
                    mp.play(0);
                    mp.setVolume(0, mp.volume);
                }
            } else if(saveVal == 2)
            {
                state = 2;
                if(musicOn)
                {
                    mp.play(0);
                    mp.setVolume(0, mp.volume);
                }
            } else
            {
                requestScreen(saveVal);
            }
            input = 0;
            af = 0;
            gf = 0;
        }
    }
    private void paintGame(Graphics g)
    {
    	// Draws state 4 according to gameMode and, under gameMode 2, gameSubMode. The field itself
    	// is repainted under the overlays for menu page 0 and gameMode 4, but run moves nothing
    	// unless gameMode is 0.
    	g.setFont(font);
        switch(gameMode)
        {
	        case 0:
	            paintGameField(g);
	            return;
	
	        case 1:
	        	return;
	        	
	        case 2:
	        	switch(gameSubMode)
	            {
		        case 0:
		            paintGameField(g);
		            g.setClip(0, 0, screenWidth, screenHeight);
		            // Menu page 0 draws the frozen field under a centered panel. Each label image
		            // is a strip of four rows, and row k3 is cut out and drawn 30 px lower per
		            // item, starting at y 125.
		            g.drawImage(gameImages[6], screenWidth >> 1, screenHeight >> 1, 3);
		            for(int k3 = 0; k3 < 4; k3++)
		            {
		            	GameUtil.drawClipped(g, 0, 0 + k3 * gameImages[7].getHeight() / 4, gameImages[7].getWidth(), gameImages[7].getHeight() / 4, screenWidth / 4, 125 + k3 * 30, 0, gameImages[7]);
		                // The current item gets the cursor image and the highlighted row from
		                // gameImages[8] on top of the plain row.
		                if(menuCursor == k3)
		                {
		                    g.setClip(0, 0, screenWidth, screenHeight);
		                    g.drawImage(images[9], (screenWidth >> 2) + 38, 136 + k3 * 30, 3);
		                    GameUtil.drawClipped(g, 0, 0 + k3 * gameImages[8].getHeight() / 4, gameImages[8].getWidth(), gameImages[8].getHeight() / 4, screenWidth / 4, 125 + k3 * 30, 0, gameImages[8]);
		                }
		            }
		            return;
		
		        case 1:
		            return;
		
		        case 2:
		            return;
		
		        case 3:
		            paintMainMenu(g);
		            return;
		
		        case 4:
		            paintHelp(g);
		            return;
		
		        case 5:
		            return;
		            
		        case 6:
		        	g.setColor(0x000000);
			        g.fillRect(0, 0, screenWidth, screenHeight);
		        	g.setColor(0xffffff);
			        // Quit prompt; updateLogic confirms with fire or key flag 4096 and goes back
			        // with 8192.
			        g.drawString("В главное меню?", (screenWidth >> 1), screenHeight / 4, 17);
			        g.drawString("Да", 4, (screenHeight - 8), 36);
					g.drawString("Нет", screenWidth - 4, (screenHeight - 8), 40);
                    break;
	            }
	            return;
	        case 3:
	            g.setColor(0);
	            g.fillRect(0, 0, screenWidth, screenHeight);
	            // Fills a full-screen buffer with black at alpha fadeVal, which is 255 after a
	            // load, so the earlier scene is fully covered before the panel and record are
	            // drawn.
	            int shade[] = new int[screenWidth * screenHeight];
	            for(int l1 = 0; l1 < screenWidth * screenHeight; l1++)
	                shade[l1] = fadeVal << 24;
	            g.drawRGB(shade, 0, screenWidth, 0, 0, screenWidth, screenHeight, true);
	            g.drawImage(images[23], (screenWidth >> 1), (screenHeight >> 1), 3);
	            g.drawImage(gameImages[3], (screenWidth >> 1),  (screenHeight >> 1), 3);
				g.drawImage(gameImages[9], 5,  (screenHeight - 5), 36);
				g.drawImage(gameImages[10], (screenWidth - 5),  (screenHeight - 5), 40);
				// The record is raised here, while this screen is shown, before being drawn at the
				// top of the screen.
				if(score > Record)
					Record = score;
				recordText = String.valueOf(Record);
				GameUtil.drawNumber(g, recordText, gameImages[0].getWidth() / 10, gameImages[0].getHeight(), screenWidth/2-15, 5, gameImages[0], true);
			break;
	
	        case 4:
	        	paintGameField(g);
	            g.setClip(0, 0, screenWidth, screenHeight);
				g.drawImage(gameImages[10], (screenWidth - 5),  (screenHeight - 5), 40);
				// Hero.time is a count of whole seconds, so this branch compares the current time
				// in milliseconds against that count.
				if( System.currentTimeMillis() - Hero.time < 1000)
				{
					g.drawImage(images[23], (screenWidth >> 1), (screenHeight >> 1), 3);
					g.drawImage(gameImages[2], (screenWidth >> 1),  (screenHeight >> 1), 3);
					break;
				}
				else
				{
					g.drawImage(images[23], (screenWidth >> 1), (screenHeight >> 1), 3);
					g.drawImage(gameImages[4], (screenWidth >> 2),  (screenHeight >> 1), 3);
		            GameUtil.drawNumber(g, scoreText, gameImages[1].getWidth() / 10, gameImages[1].getHeight(), screenWidth-100, screenHeight/2 - 17, gameImages[1], true);
		            timeText = String.valueOf(Hero.time);
		            GameUtil.drawNumber(g, timeText, gameImages[1].getWidth() / 10, gameImages[1].getHeight(), screenWidth-100, screenHeight/2 + 5, gameImages[1], true);
					if(score > Record)
						Record = score;
					GameUtil.drawNumber(g, recordText, gameImages[0].getWidth() / 10, gameImages[0].getHeight(), screenWidth/2-15, 5, gameImages[0], true);
					return;
				}
	        case 5:
				return;
			
			case 6:
				paintGameField(g);
				break;
        }
    }
    /**
     * Moves a clamped index: flags 1 and 4 step down to no lower than 0, flags 2 and 8 step up to
     * no higher than max, and other flags return i unchanged. For example, 10 help lines with 4
     * shown give max 6, so scrollOffset stays in 0 to 6.
     */
    private static int handleVerticalMenu(int i, int min, int max, int k)
    {
        switch(k)
        {
	        case 1:
	        case 4:
		        if(i > 0)
		        	i--;
		        else
		        	i = 0;
		        break;
		
	        case 2:
	        case 8:
		        if(i < max)
		        	i++;
		        else
		        	i = max;
	        break;
        }
        return i;
    }
    /**
     * Asks the platform to open the games site; if no connection handler exists the error is only
     * printed, and callers end the game either way.
     */
    private static void openSite()
    {
         try {
             MyMIDlet.instance.platformRequest("http://games.example/go");
         } catch (ConnectionNotFoundException ex) {
             System.out.println("Ошибка"+ex);
         }
    }
    /**
     * Settings page used by both the main menu and the in-game menu: the background panels, labels
     * and volume art, with the hint image in the bottom-right corner.
     */
    private void paintMainMenu(Graphics g)
    {
    	g.setClip(0, 0, screenWidth, screenHeight);
    	g.drawImage(images[13], (screenWidth >> 1),  (screenHeight >> 1), 3);
    	g.drawImage(images[19], (screenWidth >> 1),  (screenHeight >> 1), 3);
    	g.drawImage(images[22], (screenWidth >> 1),  (screenHeight/8) + 14, 17);
    	g.drawImage(images[23], (screenWidth >> 1),  (screenHeight/4) + 5, 17);
    	g.drawImage(images[24], (screenWidth >> 1),  (screenHeight >> 1) - 25, 17);
    	g.drawImage(images[25], (screenWidth/10),  (screenHeight >> 1) + 10, 20);
    	g.drawImage(images[26], (screenWidth >> 2),  (screenHeight >> 1) + 10, 20);
    	g.drawImage(images[28], (screenWidth >> 1) + 8,  (screenHeight >> 1) + 24,  3);
    	// k8 centers the bar image and shifts it 8 px right. The clip width scales 88 px by
    	// volume/maxVolume, so at half volume 44 px of the bar show.
    	int k8 = (screenWidth - images[27].getWidth() >> 1) + 8;
    	// volume bar is clipped to the current volume
        g.setClip(k8 - 1, screenHeight / 2 + 17, (88 * mp.volume) / mp.maxVolume, 17);
        g.drawImage(images[27], k8, (screenHeight >> 1) + 18,  20);
    	paintSelectorHint(g, 2, null, images[14]);
    }
    /**
     * Draws visibleLines wrapped lines from scrollOffset, 20 px apart from y 120, which needs
     * helpText to hold at least visibleLines entries. In the blink's on phase, an up arrow shows
     * when lines are hidden above and a down arrow when more remain below.
     */
    private void paintHelp(Graphics g)
    {
    	g.drawImage(images[13], (screenWidth >> 1),  (screenHeight >> 1), 3);
   	 	g.drawImage(images[19], (screenWidth >> 1),  (screenHeight >> 1), 3);
   	 	g.drawImage(images[21], (screenWidth >> 1),  (screenHeight/8) + 14, 17);
   	 	paintSelectorHint(g, 2, null, images[14]);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        g.setColor(0);
        for(int i11 = 0; i11 < visibleLines; i11++)
            g.drawString(helpText[i11 + scrollOffset], 30, 120 + i11 * 20, 20);
        if(isBlinkOn(3))
        {
            if(scrollOffset > 0)
                drawArrow(g, screenWidth >> 1, 90, 0, 0xd4c46c);
            if(scrollOffset != helpText.length - visibleLines)
                drawArrow(g, screenWidth >> 1, screenHeight - 65, 1, 0xd4c46c);
        }
        blinkTick++;
    }
    /**
     * Draws the play field back to front: the scrolling background, the ground row, the clouds,
     * the hero, active buildings, active effects, then the HUD with score and record. Any
     * exception is printed and the frame is left as far as it got.
     */
    private void paintGameField(Graphics g)
    {
    	try{
    	    g.setClip(0, 0, screenWidth, screenHeight);
		    g.setColor(0);
		    g.fillRect(0, 0, screenWidth, screenHeight);
		    int i = MapLayer.tiles[0].getWidth();
		    int i1 = MapLayer.tiles[1].getWidth();
		    // Counts enough background tiles to cover the screen plus a spare. With tiles 100 px
		    // wide, 240/100 + 1 = 3 tiles leave only 60 px spare, less than one tile, so 4 are
		    // drawn.
		    int j3 = screenWidth / i + 1;
		    int i4 = screenWidth / i1 + 1;
		    if(j3 * i - screenWidth < i)
		        j3++;
		    if(i4 * i1 - screenWidth < i1)
		        i4++;
		    // Tiles shift left by scrollX modulo the tile width, so the pattern repeats seamlessly
		    // as the camera moves; each tile is also drawn one screen width (240 px) further left.
		    int k4 = scrollX % i;
		    for(int j8 = j3 - 1; j8 >= 0; j8--){
		    	g.drawImage(MapLayer.tiles[0], j8 * i - k4, 0, 20);
		    	g.drawImage(MapLayer.tiles[0], j8 * i - k4 - 240, 0, 20);
		    }
		    for(int j8 = i4 - 1; j8 >= 0; j8--)
		        g.drawImage(MapLayer.tiles[1], j8 * i - k4, screenHeight, 40);
			// Clouds show only while cloudX is not negative; run moves them 5 px per tick and
			// wraps past 480 back to 0.
			if(mapLayer.cloudX >= 0)
			{
				g.drawImage(MapLayer.tiles[2], mapLayer.cloudX - 240, 0, 20);
				g.drawImage(MapLayer.tiles[3], mapLayer.cloudX - 186, 50, 20);
				g.drawImage(MapLayer.tiles[4], mapLayer.cloudX - 90, 15, 20);
				g.drawImage(MapLayer.tiles[5], mapLayer.cloudX - 120, 60, 20);
			}
			if(hero.isAlive())
            	hero.draw(g);
            for(int k = 0; k < enemy.length; k++){
                if(enemy[k].isActive())
                    enemy[k].draw(g);
            }
            for(int k = 0; k < effects.length; k++){
                if(effects[k].isActive())
                    effects[k].draw(g);
            }
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(gameImages[5], 0, 30, 20);
			g.drawImage(gameImages[11], 0, 5, 20);
			scoreText = String.valueOf(score);
			GameUtil.drawNumber(g, scoreText, gameImages[0].getWidth() / 10, gameImages[0].getHeight(), screenWidth/2-40, 30, gameImages[0], true);
			recordText = String.valueOf(Record);
			GameUtil.drawNumber(g, recordText, gameImages[0].getWidth() / 10, gameImages[0].getHeight(), screenWidth/2-15, 5, gameImages[0], true);
	        g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(gameImages[9], 5, (screenHeight - 5), 36);
         }catch (Exception e) {
        	System.out.println("gameDefaultDraw error ="+e);
         }
    }
    /**
     * Draws the hint image from slot 14 with its corner 44 px left and 41 px up from the
     * bottom-right of the screen whenever titleon is non-null; the other arguments do not affect
     * the drawing.
     */
    private static void paintSelectorHint(Graphics g, int y, Image titleoff, Image titleon)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        if(titleon != null)
        GameUtil.drawClipped(g, 0, 0, images[14].getWidth(), images[14].getHeight(), (screenWidth - 44), (screenHeight - 41),  0, images[14]);
    }
    /**
     * Runs when the canvas is hidden: it stops music, remembers the current state unless it is
     * already the pause screen, and switches to state 5, so a second hide keeps the first saved
     * state.
     */
    protected final void hideNotify()
    {
        if(mp.playing[0])
        {
            try
            {
                mp.players[0].stop();
                mp.playing[0] = false;
            }
            catch(MediaException e) {}
        }
        if(state != 5)
            saveVal = state;
        requestScreen(5);
        System.out.println("<hideNotify>");
    }
    protected final void showNotify()
    {
    	System.out.println("<showNotify>");
    }
    /**
     * One-shot test: true and clears the pending key only if it is exactly flag i. Because a match
     * clears it, chains like consumeKey(1) || consumeKey(4) react to the first key that fits.
     */
    private static boolean consumeKey(int i)
    {
        if(input == i)
        {
            input = 0;
            return true;
        } else
        {
            return false;
        }
    }
    /**
     * Reports whether the fire flag 16 is held in af for any argument; the hero's boost logic
     * polls this every play tick.
     */
    public static boolean isActionKeyPressed(int i)
    {
        if((af & 0x10) != 0)
            return true;
        else
            return false;
    }
    /**
     * True while any pressed key has not been consumed or released; the splash and pause screens
     * use it as an any-key test.
     */
    private static boolean hasKeyPressed()
    {
        if(input != 0)
            return true;
        else
            return false;
    }
    /**
     * Records the mapped flag as the pending key and adds it to the held and pressed sets;
     * unmapped keys give 0, which clears the pending key.
     */
    protected final void keyPressed(int i)
    {
    	try
        {
	        int j = mapKeyCode(i);
	        input = j;
	        gf |= j;
	        af |= j;
	        return;
    	}catch (Exception e) {
    		System.out.println("ex  = "+e);
    	}
    }
    /**
     * Removes the key from the held set and drops any pending key, so a key pressed and released
     * between two ticks never reaches consumeKey.
     */
    protected final void keyReleased(int i)
    {
        try
        {
	        int j = mapKeyCode(i);
	        af &= ~j;
	        input = 0;
	        return;
	    }
	    catch(Exception exc)
	    {
	        return;
	    }
    }
    /**
     * Maps a key code to a single bit flag. Digit, star, pound and the codes -6 and -7 are checked
     * first, and anything else falls back to the game action, so the fire action and key 5 both
     * give 16. Menus treat 4096 as select and 8192 as back.
     */
    private int mapKeyCode(int keyCode)
    {
        if(keyCode == KEY_NUM5)
            return 16;
        if(keyCode == KEY_NUM0)
            return 32;
        if(keyCode == -6)
            return 4096;
        if(keyCode == -7)
            return 8192;
        if(keyCode == KEY_NUM2)
            return 1;
        if(keyCode == KEY_NUM8)
            return 2;
        if(keyCode == KEY_NUM4)
            return 4;
        if(keyCode == KEY_NUM6)
            return 8;
        if(keyCode == KEY_NUM1)
            return 64;
        if(keyCode == KEY_NUM3)
            return 128;
        if(keyCode == KEY_NUM7)
            return 256;
        if(keyCode == KEY_NUM9)
            return 512;
        if(keyCode == KEY_STAR)
            return 1024;
        if(keyCode == KEY_POUND)
            return 2048;
        switch(getGameAction(keyCode))
        {
	        default:
	        	return 0;
		
	        case DOWN:
		        return 2;
	
	        case LEFT:
		        return 4;
	
	        case RIGHT:
		        return 8;
	
	        case UP:
		        return 1;
	
	        case FIRE:
		        return 16;
        }
    }
    /**
     * Handles input for the current state once per tick, before run advances the world; most
     * branches react only to flags that consumeKey takes.
     */
    private void updateLogic()
    {
    	switch(state)
        {
	        case 0:
	        	TitleScreen.update(input);
	        return;

	        case 1:
	        return;
	
	        case 2:
	        	if(hasKeyPressed())
                {
                    // Moving on to the main menu means leaving state 2 with requestScreen(3), then
                    // loading page 0.
                    input = 0; // the key that leaves the splash does not also act in the main menu
                    requestScreen(3);
                	loadMenuImages(0);
                }
	        return;
	
	        case 3:
		        switch(subState)
		        {
			        case 0:
				        if(consumeKey(1))
				        {
				        	// The cursor wraps: up from 0 goes to item 5, and down from 5 goes
				        	// back to 0.
				        	menuCursor = menuCursor != 0 ? --menuCursor : 5;
				        	break;
				        }
				        if(consumeKey(2))
				        {
				        	menuCursor = menuCursor != 5 ? ++menuCursor : 0;
				        	break;
				        }
				        // Items in order: 0 reads saves and opens page 1, which starts a game on
				        // its first paint; 1 opens the site prompt on page 13; 2 settings; 3 help;
				        // 4 credits; 5 the exit prompt on page 6.
				        if(consumeKey(4096) || consumeKey(16))
				        {
                            switch(menuCursor)
                            {
                                case 0:
                                    sp.readAll();
                                    loadMenuImages(1);
                                    break;
                                case 1:
                                    loadMenuImages(13);
                                    break;
                                case 2:
                                    loadMenuImages(3);
                                    break;
                                case 3:
                                    loadMenuImages(4);
                                    break;
                                case 4:
                                    loadMenuImages(5);
                                    break;
                                case 5:
                                    loadMenuImages(6);
                                    break;
                            }
				        }
			        break;
				
			        case 1:
				        // Up and down are swallowed here; only select keys start the game through
				        // the loading screen.
				        if(!consumeKey(1) && !consumeKey(2) && (consumeKey(4096) || consumeKey(16)))
				        {
				        	loadGameImages(0);
				            requestScreen(4);
				        }
				    break;
			
			        // Left and right change the volume in steps of 10. Raising it above 0 while
			        // music is off turns music on and starts playback, and back returns to the
			        // main menu.
			        case 3:
				        if(consumeKey(8192))
				        	loadMenuImages(0);
				        else
				        if(!consumeKey(1) && !consumeKey(2))
				        	if(consumeKey(4))
				        	{
				        		mp.setVolume(0, mp.volume - 10);
				        	} else
				        	if(consumeKey(8))
				        	{
				        		mp.setVolume(0, mp.volume + 10);
				        		if(!musicOn && mp.volume > 0)
				        		{
				        			musicOn = true;
				        			mp.play(0);
				        		}
				        	}
				    break;
			
			        case 4:
				        if(consumeKey(1))
				        	scrollOffset = handleVerticalMenu(scrollOffset, 0, helpText.length - visibleLines, 1);
				        else
				        if(consumeKey(2))
				        	scrollOffset = handleVerticalMenu(scrollOffset, 0, helpText.length - visibleLines, 2);
				        else
				        if(consumeKey(8192))
				        	loadMenuImages(0);
			        break;

			        case 2:
			        	// Flag 4096 reads saves and starts a game through the loading screen; 8192
			        	// reloads the main menu.
			        	if(consumeKey(4096))
			        	{
			        		sp.readAll();
			        		loadGameImages(0);
			        		requestScreen(4);
			        	}
			        	else
			        	if(consumeKey(8192))
			        	{
			        		loadMenuImages(0);
			        		requestScreen(3);
			        	}
			        break;

			        case 5:
				        if(consumeKey(8192))
				        	loadMenuImages(0);
				        break;
			
			        case 6:
			        	// The first confirm only moves to the site offer; a confirm there opens
			        	// the site and ends the loop. Back closes the prompt from its first stage
			        	// and ends the game from the second.
			        	if(consumeKey(16) || consumeKey(4096))
			        	{
			        		if(moreGamesShown){
			        			openSite();
			        			Alive = false;
			        		}else{
			        			moreGamesShown = true;
			        		}
			        	}
			        	else if(consumeKey(8192))
			        	{
			        		if(moreGamesShown){
			        			Alive = false;
			        		}else
			        		{
			        			loadMenuImages(0);
			        			requestScreen(3);
			        			moreGamesShown = false;
			        		}
			        	}
			        	break;
				
			        case 7:
			        case 10:
			        case 11:
			        break;
			
			        case 8:
			        	if(consumeKey(8192))
			        	{
			        		loadMenuImages(7);
			        	}
			        break;
			
			        // Up and left, and down and right, cycle selectIndex through 0 to selectLast
			        // with wrap-around. Every choice starts the game through requestScreen(4).
			        case 12:
			            if(consumeKey(1))
			            {
			            	selectIndex = selectIndex != 0 ? selectIndex - 1 : selectLast;
			            	break;
			            }
			            if(consumeKey(2))
			            {
			            	selectIndex = selectIndex != selectLast ? selectIndex + 1 : 0;
			            	break;
			            }
			            if(consumeKey(4))
			            {
			            	selectIndex = selectIndex != 0 ? selectIndex - 1 : selectLast;
			            	break;
			            }
			            if(consumeKey(8))
			            {
			            	selectIndex = selectIndex != selectLast ? selectIndex + 1 : 0;
			            	break;
			            }
			            if(consumeKey(4096) || consumeKey(16))
			                switch(selectIndex)
			                {
			                case 0:
			                	requestScreen(4);
			                    break;
			
			                case 1:
			                	requestScreen(4);
			                    break;
			
			                case 2:
			                	requestScreen(4);
				                break;
				
				            case 3:
				            	requestScreen(4);
				                break;
				
				            case 4:
				            	requestScreen(4);
				                break;
				
				            case 5:
				            	requestScreen(4);
				                break;
			                }
			            break;
			
			        case 13:
			        	// Select opens the site and ends the game; back returns to the main menu.
			        	if(consumeKey(4096))
			        	{
			        		openSite();
			        		Alive = false;
			        	}
			        	else if(consumeKey(8192))
			        	{
			        		loadMenuImages(0);
			        	}
			        	break;
		        }
		        return;
	
	        case 4:
	        	switch(gameMode)
		        {
		        case 0:
		        	// Fire held switches the hero to action 2, and letting go in action 2 drops
		        	// back to action 0. Action 1 is left only when fire is pressed, and action 0
		        	// is re-entered each tick while fire stays up.
		        	if( hero.action2 == 0 ){
		        		if(isActionKeyPressed(16))
		        			hero.changeAction(2);
		        		else
		        			hero.changeAction(0);
	        		}else if(hero.action2 == 1){
	        			if(isActionKeyPressed(16))
		        			hero.changeAction(2);
	        		}else if(hero.action2 == 2){
	        			if(!isActionKeyPressed(16))
		        			hero.changeAction(0);
	        		}
		        	
		        	// Flag 4096 opens the in-game menu: gameMode 2 stops world updates in run and
		        	// page 0 loads its overlay.
		        	if(consumeKey(4096))
		        	{
		        		loadGameImages(2);
		                loadLevelImages(0);
		        	}
		        break;
		
		        case 1:
		        case 5:
		        break;
		
		        case 2:
		        	switch(gameSubMode)
		        	{
		        	case 0:
		        		// The four-item cursor wraps both ways, from 0 to 3 and from 3 to 0.
		        		if(consumeKey(1) || consumeKey(4))
		        			menuCursor = (menuCursor > 0) ? --menuCursor : 3;
		        		else
		        		if(consumeKey(2) || consumeKey(8))
		        			menuCursor = (menuCursor < 3) ? ++menuCursor : 0;
		        		else
		        		if(consumeKey(16) || consumeKey(4096))
		        		{
		        			switch(menuCursor)
		        			{
		        			// Continue: with the hero alive, play resumes where it stopped.
		        			// Otherwise score, clock and building speed are reset and a new run is
		        			// loaded, and both non-alive branches do the same thing.
		        			case 0:
		        				if(hero.isAlive())
		        					loadGameImages(0);
		        				else
		        				if(score == 1000){
		        					score = 0;
		        					Hero.time = 0;
		        					Building.speed = 3;
		        					loadGameImages(0);
		        					requestScreen(4);
		        				}
		        				else{
		        					score = 0;
		        					Hero.time = 0;
		        					Building.speed = 3;
		        					loadGameImages(0);
		        					requestScreen(4);
		        				}
		        				break;
		        			case 1: loadLevelImages(3);
		        			break;
		        			case 2: loadLevelImages(4);
		        			break;
		        			// Quitting frees all play images, saves, then shows the quit prompt on
		        			// page 6.
		        			case 3:
		        				loadLevelImages(6);
		        				sp.saveAll();
		        				break;
		        			}
		        		}
		        		break;
		        	case 3:
		        		if(consumeKey(8192))
		        		{
		        			// Back reloads page 0, which brings back every image that the settings
		        			// page dropped.
		        			loadLevelImages(0);
		        		}
		        		else
		        		if(!consumeKey(1) && !consumeKey(2))
		        			if(consumeKey(4))
		        			{
		        				mp.setVolume(0, mp.volume - 10);
		        			} else
		        			if(consumeKey(8))
		        			{
		        				mp.setVolume(0, mp.volume + 10);
		        				if(!musicOn && mp.volume > 0)
		        				{
		        					musicOn = true;
		        					mp.play(0);
		        				}
		        			}
		        		break;
		        	
		        	case 4:
		        		if(consumeKey(1))
		        			scrollOffset = handleVerticalMenu(scrollOffset, 0, helpText.length - visibleLines, 1);
		        		else
		        		if(consumeKey(2))
		        			scrollOffset = handleVerticalMenu(scrollOffset, 0, helpText.length - visibleLines, 2);
		        		else
		        		if(consumeKey(8192)){
		        			loadLevelImages(0);
		        		}
		        		break;
		        	
		        	case 1:
		        	case 2:
		        	case 5:
		        		break;
		        	
		        	case 6:
		        		// Confirming loads the main menu; back reloads the in-game menu and its
		        		// images.
		        		if(!consumeKey(1) && !consumeKey(2))
		        		{
		        			if(consumeKey(16) || consumeKey(4096))
		        			{
		        				requestScreen(3);
		        				loadMenuImages(0);
		        			}
		        			else
		        			if(consumeKey(8192))
		        			{
		        				loadLevelImages(0);
		        			}
		        		}
		        		break;
		        	}
		        	break;
	
		        case 3:
		        	// After 1000 points, flag 4096 opens the in-game menu and 8192 starts a new
		        	// run with score, clock and building speed reset.
		        	if(consumeKey(4096))
		        	{
		        		loadGameImages(2);
		        		loadLevelImages(0);
		        	}
		        	else
		        	if(consumeKey(8192))
		        	{
		        		score = 0;
		        		Hero.time = 0;
		        		Building.speed = 3;
		        		loadGameImages(0);
		        		requestScreen(4);
		        	}
		        	break;
		        case 4:
		        	if(consumeKey(4096))
		        	{
		        		loadGameImages(2);
		        		loadLevelImages(0);
		        	}
		        	else
		        	if(consumeKey(8192))
		        	{
		        		score = 0;
		        		Hero.time = 0;
		        		Building.speed = 3;
		        		loadGameImages(0);
		        		requestScreen(4);
		        	}
		        	break;
		        
		        case 6:
		        	// Fire runs checkDialog; any exception there is printed with its step counter.
		        	if(consumeKey(16))
		        	{
		        		checkDialog();
		        	}
		        	break;
		        }
		        return;
	    	case 5:
	    		// Pause returns to the saved state on the first key.
	    		resumeSavedState();
	    	break;
	    }
	}
    /**
     * Draws the current state; paint for menu page 1 also starts the game, so that page's switch
     * happens on its first paint and not in updateLogic.
     */
    protected final void paint(Graphics g)
    {
    	switch(state)
	    {
	    case 0:
	    	TitleScreen.paint(g);
	        return;
	        case 1:
	        	return;
	        case 2:
		        g.setColor(0);
		        g.fillRect(0, 0, screenWidth, screenHeight);
		        g.drawImage(images[4], 0, 0, 20);
		        // titleFrame alternates 0 and 1 each frame, moving the heading between its base y
		        // and 7 px lower.
		        if(titleFrame >= 0)
		        {
		            g.drawImage(images[5], (screenWidth >> 1), (screenHeight / 8) - 15 + titleFrame * 7, 17);
		            if(++titleFrame == 2)
		                titleFrame = 0;
		        }
		        g.drawImage(images[9], (screenWidth >> 1), (screenHeight) - 40, 17);
		        g.drawImage(images[7], (screenWidth >> 1), (screenHeight >> 1) + 5,  17);
		        // These two images show only in the blink's on phase, three frames on and three
		        // off.
		        if(isBlinkOn(3))
		        {
		        	g.drawImage(images[6], (screenWidth >> 1), (screenHeight >> 1) + 5, 17);
		        	g.drawImage(images[8], (screenWidth >> 1), (screenHeight) - 36, 17);
		        }
		        blinkTick++;
    		return;
	        case 3:
	        	switch(subState)
	        	{
	        		default:
	        		return;
	
	        		case 0:
	        			g.setClip(0, 0, screenWidth, screenHeight);
				        g.drawImage(images[13], (screenWidth >> 1), 0, 17);
				        // Six bars are drawn 50 px apart, and each label is cut as one sixth of
				        // the strip image, with the selected row taken from the highlighted strip.
				        for(int k1 = 0; k1 < 6; k1++)
				        	g.drawImage(images[16], (screenWidth >> 1), 10 + k1 * 50, 17);

				        for(int l1 = 0; l1 < 6; l1++)
				        {
				        	GameUtil.drawClipped(g, 0, l1 * (images[17].getHeight() / 6), images[17].getWidth(), images[17].getHeight() / 6, screenWidth / 4, 22 + l1 * 50, 0, images[17]);
				            if(menuCursor == l1)
				            	GameUtil.drawClipped(g, 0, l1 * (images[18].getHeight() / 6), images[18].getWidth(), images[18].getHeight() / 6, screenWidth / 4, 20 + l1 * 50, 0, images[18]);
				        }
	        		break;
	
	        		case 1:
	        			// Reaching this page means a new game was chosen, so it switches at once
	        			// to gameMode 0 and the loading screen.
	        			loadGameImages(0);
	        		    requestScreen(4);
	        		break;
					case 2:
						g.setColor(0);
				        g.fillRect(0, 0, screenWidth, screenHeight);
				        g.setColor(0xffffff);
				        g.drawString("Продолжить", (screenWidth >> 1), 80, 17);
				        g.drawString("Да", 4, (screenHeight - 8), 36);
				        g.drawString("Нет", screenWidth - 4, (screenHeight - 8), 40);
	        		break;
	
	        		case 3:
	        			paintMainMenu(g);
	        		break;
	
	        		case 4:
	        			paintHelp(g);
	        		break;
	
	        		case 5:
		        		g.drawImage(images[13], (screenWidth >> 1),  (screenHeight >> 1), 3);
		        	   	g.drawImage(images[19], (screenWidth >> 1),  (screenHeight >> 1), 3);
		        	   	g.drawImage(images[20], (screenWidth >> 1),  (screenHeight/8) + 14, 17);
		        	   	paintSelectorHint(g, 2, null, images[14]);
	        	        g.setClip(0, 0, screenWidth, screenHeight);
	        	        g.setFont(font);
	        	        g.setColor(0);
	        	        // Credits are drawn in full, one font height apart from y 120, with no
	        	        // scrolling.
	        	        for(int i11 = 0; i11 < infoText.length; i11++)
	        	            g.drawString(infoText[i11], (screenWidth >> 3), 120 + i11 * font.getHeight(), 20);
	        		break;
					case 6:
						g.setClip(0, 0, screenWidth, screenHeight);
				        g.setColor(0);
				        g.fillRect(0, 0, screenWidth, screenHeight);
				        g.drawImage(images[29], (screenWidth / 2),  (screenHeight / 2), 3);
				        g.setColor(0xffffff);
				        
				        // Second stage of the exit prompt: the site offer with confirm and exit
				        // labels. The first stage asks whether to leave.
				        if(moreGamesShown)
				        {
					        String[] msg=new String[]{"Больше игр","у нас", "games.example"};
				        	for(int i1=0;i1<msg.length;i1++)
					        {
					        	g.drawString(msg[i1], (screenWidth >> 1), 80 + i1 * 22,  17);
					        }
					        
					        g.drawString("Да", 5,  (screenHeight - font.getHeight()),  20);
					        g.drawString("Выход", (screenWidth - font.stringWidth("Выход") - 12),  (screenHeight - font.getHeight()), 20);
				        }
				        else
				        {
				        	g.drawString("Выйти из игры?", (screenWidth >> 1), (screenHeight >> 1),  17);
				        	g.drawString("Да", 5,  (screenHeight - font.getHeight()),  20);
				        	g.drawString("Нет", (screenWidth - font.stringWidth("Нет") - 5),  (screenHeight - font.getHeight()), 20);
				        }
	        		break;
					case 13:
						g.setClip(0, 0, screenWidth, screenHeight);
				        g.setColor(0);
				        g.fillRect(0, 0, screenWidth, screenHeight);
				        g.setColor(0xffffff);
				        
				        g.drawString("Посетить сайт", screenWidth / 2, 50,  17);
				        g.drawString("Выйти из игры?", screenWidth / 2, 75, 17);
				        g.drawString("Да", 5,  (screenHeight - font.getHeight()),  20);
				        g.drawString("Назад", (screenWidth - font.stringWidth("Назад") - 12),  (screenHeight - font.getHeight()), 20);
				    break;
	        	}
	        break;
	
	        case 4:
	        	paintGame(g);
	        break;

	        case 5:
		        g.setColor(0);
		        g.fillRect(0, 0, screenWidth, screenHeight);
		        g.setColor(0xffffff);
		        g.drawString("Пауза", (screenWidth >> 1), (screenHeight >> 1), 17);
		        // the hint text bounces around the screen
		        pauseTextX += pauseDx;
		        pauseTextY += pauseDy;
		        // The text moves 3 px per axis each frame and turns back at the left and top
		        // edges, and where its width or height would cross the right or bottom edge.
		        if(pauseTextX <= 0)
		        	pauseDx = 3;
		        if(pauseTextX >= screenWidth - font.stringWidth("Любая клавиша, чтобы вернуться"))
		        	pauseDx = -3;
		        if(pauseTextY <= 0)
		        	pauseDy = 3;
		        if(pauseTextY >= screenHeight - font.getHeight())
		        	pauseDy = -3;
		        g.drawString("Любая клавиша, чтобы вернуться", pauseTextX,  pauseTextY,  20);
	        break;
		case 6: 
			try{
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0);
				// The loading screen draws only during its first 5 s after beginwait, and after
				// that earlier frame contents are left in place.
				if(System.currentTimeMillis() - beginwait < 5000){
					g.drawImage(images[10],  0, 0, 20);
					g.drawImage(images[12],  screenWidth/6, screenHeight/2 - 35, 20);
					// The filled part is percVal/200 of the bar image: at percVal 100 on a 160 px
					// bar, 80 px show.
					GameUtil.drawClipped(g, 0, 0, (percVal * images[11].getWidth()/200),  images[11].getHeight(), screenWidth/6, screenHeight/2 - 35, 0, images[11]);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
	    }
	}
    
    /**
     * Main loop: input handling, then the state's own per-tick work, then a synchronous repaint,
     * then a sleep to fill the frame. An exception in one tick is printed and the loop goes on;
     * when Alive turns false the MIDlet is told to quit.
     */
    public final void run()
    {
		while(Alive)
		{
			try
			{
				long startTime = System.currentTimeMillis();
				updateLogic();
				switch(state)
				{
				case 0:
					TitleScreen.run();
					break;
				
				case 3:
					// While menu page 1 is showing, the score, clock and building speed are reset
					// before the repaint that starts the game.
					if(subState == 1)
					{
						score = 0;
						Hero.time = 0;
						Building.speed = 3;
					}
					break;

				case 4:
					if(gameMode == 0)
					{
						// The camera follows the hero so it stays 160 px from scrollX.
						scrollX = hero.posX - 160;
						switch(hero.action2)
						{
						case 0:
							if(hero.consumeFrameEnd()){
								hero.frame = 0;
								hero.changeAction(0);
							}
							break;
						case 1:
							System.out.println("speedY=" + hero.velocityY);
							System.out.print("X=" + hero.posX);
							// Action 1 adds extra to the vertical speed each tick, capped at 10:
							// from 0 with extra 1 it reaches 10 after ten ticks and then stays
							// there.
							hero.setVelocity(hero.velocityX, hero.velocityY + hero.extra);
							if(hero.velocityY >= 10)
								hero.velocityY = 10;
							hero.applyVelocity();
							if(hero.consumeFrameEnd())
							{
								hero.frame = 0;
								hero.changeAction(1);
							}
							break;
						case 2:
							System.out.println("speedY=" + hero.velocityY);
							hero.applyVelocity();
							if(hero.consumeFrameEnd())
							{
								hero.frame = 0;
								hero.changeAction(2);
							}
							// In action 2 the velocity is applied unchanged and the trail restarts
							// just behind the hero every tick.
							hero.trail.start(0, hero.posX+8, hero.posY-2);
							break;
						case 4:
							System.currentTimeMillis();
							break;
						}
						if(hero.velocityX != 0)
							Math.abs(hero.velocityX);
						if(hero.velocityY != 0)
							Math.abs(hero.velocityY);
						// World order each tick: hero collisions, clock, trail, clouds, effects,
						// scoring of passed buildings, building movement, spawn check, then the
						// 1000-point check.
						pe.checkCollisions(hero);
						// The clock is computed from beginwait rather than counted, which lets
						// resumeSavedState carry it across a pause by moving beginwait back.
						Hero.time = (int)((System.currentTimeMillis() - beginwait)/1000);
						if(hero.trail.isActive())
						{
							hero.trail.update();
							// The trail copies the hero's velocity, so it drifts with the hero
							// while active.
							hero.trail.velocityX = hero.velocityX;
							hero.trail.velocityY = hero.velocityY;
							hero.trail.applyVelocity();
						}
						if(mapLayer.cloudX >= 0)
						{
							mapLayer.cloudX += 5;
							if(mapLayer.cloudX > 480){
								mapLayer.cloudX = 0;
							}
						}
						for(int l = 0; l < effects.length; l++){
							if(effects[l].isActive())
								effects[l].update();
						}
						scorePassedEnemies();
						for(int l = 0; l < enemy.length; l++){
							if(enemy[l].isActive()){
								enemy[l].update();
							}
						}
						System.out.print("444444444");
						checkEnemyTarget();
						// score only grows in tens from 0 and is zeroed on every restart, so it
						// reaches exactly 1000; gameMode 3 then stops world updates.
						if(score == 1000 )
							loadGameImages(3);
					}
					break;
			
				// Loading tick: collects garbage and moves the bar. Until the GcTask ends the bar
				// falls back by one step whenever it reaches 200. Once the task has ended and the
				// bar is full, the last frame is shown for 500 ms, the requested screen is built,
				// and the bar values are reset for the next load.
				case 6:
					try{
						Runtime.getRuntime().gc();
						percVal += percUp;
						if(!GcTask.isAlive)
							percUp += 2;
						if(percVal >= 200){
							percVal = 200;
							if(!GcTask.isAlive){
								repaint();
								serviceRepaints();
								try{
									Thread.sleep(500);
								}catch(InterruptedException ie){
									ie.printStackTrace();
								}
								try{
									goToScreen(GcTask.gcMode);
									int fadeType = 0;
									fadeWait = 0;
									switch (fadeType) {
									case 0:
										// The fade value of 255 makes the overlay on the
										// 1000-point screen fully opaque.
										fadeVal = 255;
										break;
									case 1:
										fadeVal = 0;
										break;
									default:
										break;
									}
									fadeMode = -1;
									if(fadeMode >= 0)
										state = 100;
								}
								catch (Exception e) {
									e.printStackTrace();
								}
								// Dialog fields are cleared so the new screen starts with none
								// shown.
								dialogBoxSize = 0;
								dialogShow = 0;
								dialogIndex = 0;
								dialogToDraw = false;
								dialogLine = 0;
								dialogText = null;
								dialogText = new String[20];
								Runtime.getRuntime().gc();
								percVal = 0;
								percUp = 10;
							}
							else{
								percVal -= percUp;
							}
						}
						Runtime.getRuntime().gc();
					}catch(Exception ie){
						ie.printStackTrace();
					}
					break;
				default:
					break;
				}
				
				repaint();
				serviceRepaints();
				// gameTime wraps to 0 after 10000 ticks.
				if(++gameTime > 10000)
					gameTime = 0;
				// Sleeps only what is left of 80 ms: a tick that took 30 ms sleeps 50 ms, and one
				// over budget sleeps just 1 ms.
				long elapsed = System.currentTimeMillis() - startTime;
				Thread.yield();
				// keep roughly 80 ms per frame
				if(elapsed < 80L)
				{
					Thread.sleep(80L - elapsed);
					continue;
				}
				Thread.sleep(1L);
			}
		    catch(Exception exception)
		    {
		    	exception.printStackTrace();
		    }
		}
        ((MyMIDlet)MyMIDlet.instance).quit();
    }
	/**
	 * Returns the index of the first entity whose state is -1, or -1 when every slot is in use.
	 */
	static int findFreeSlot(Entity obj[])
    {
        for(int k = 0; k < obj.length; k++)
            if(obj[k].state == -1)
                return k;

        return -1;
    }
	private void checkDialog()
    {
		int i = 0;
    	try{
    		if(0 <= 0 * (dialogShow + 1))
    			dialogIndex = -1;
    		else
    			dialogIndex = 0 - 1;
    		i = 1;
    		dialogText[dialogIndex].length();
    	}
    	catch (Exception e) {
    		System.out.println("dialog  error = "+e+i);
        }
    }
	/**
	 * Splits s into lines no wider than maxWidth, breaking at newlines when the text before them
	 * fits and otherwise mid-word. Each search starts from the previous line's length as a guess
	 * and steps one character at a time. An exception stops the split and returns the lines found
	 * so far.
	 */
	private static String[] wrapText(String s, Font font, int maxWidth)
	{
		Vector vwrap = new Vector();
		String s1 = s;
		int i11 = 1;
		try {
			while(!s1.equals(""))
			{
				int k3;
				// A newline is used as a break only if it is not the first character and the text
				// before it, minus its last character, fits; otherwise the width search below
				// decides.
				if((k3 = s1.indexOf("\n")) > 0 && font.stringWidth(s1.substring(0, k3 - 1)) >= maxWidth)
					k3 = -1;
				if(k3 == -1)
					if(i11 > s1.length())
					{
						k3 = s1.length();
					} else
					{
						k3 = i11;
						// Searches upward when the guessed prefix fits and downward when it does
						// not, stopping when the prefix fits and one more character would not, or
						// at the end of the text. If 12 characters fit, the next line starts
						// guessing at 12.
						int l3 = font.stringWidth(s1.substring(0, k3)) <= maxWidth ? 1 : -1;
						if(k3 < s1.length()){
							while((font.stringWidth(s1.substring(0, k3)) > maxWidth || font.stringWidth(s1.substring(0, k3 + 1)) <= maxWidth) && (k3 += l3) != s1.length());
						}
					}
				i11 = k3;
				vwrap.addElement(s1.substring(0, k3));
				if(k3 != s1.length())
				{
					s1 = s1.substring(k3);
					// The newline that ended a line is dropped so it does not start the next one;
					// a newline at the very start yields an empty line first.
					if(s1.substring(0, 1).equals("\n")){
						s1 = s1.substring(1);
					}
				} else
				{
					s1 = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
		String as[] = new String[vwrap.size()];
		vwrap.copyInto(as);
		return as;
	}
	/**
	 * Nulls all thirty slots and then asks for garbage collection, so the next page starts from an
	 * empty set.
	 */
	private static void clearImages()
    {
        for(int i = 0; i < images.length; i++)
            images[i] = null;
        Runtime.getRuntime().gc();
    }
    /**
     * Blinks on a six-frame cycle: on while blinkTick is 0 to 2 and off for 3 to 5. The argument
     * does not change the timing, and callers advance blinkTick.
     */
    private static boolean isBlinkOn(int i)
    {
        if(blinkTick >= 6)
        	blinkTick = 0;
        if(blinkTick / 3 % 2 == 0)
            return true;
        else
            return false;
    }
    /**
     * Draws a three-row arrow in the blink's on phase, with rows 1, 3 and 5 px long. Direction 0
     * widens downward from the tip at (x, y) and points up, 1 widens upward and points down, and 2
     * and 3 draw vertical rows for right and left.
     */
    private static void drawArrow(Graphics g, int x, int y, int direction, int color)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(color);
        if(isBlinkOn(3))
            switch(direction)
            {
	            case 1:
		            for(int l = 0; l < 3; l++)
		                g.drawLine(x - l, y - l, x + l, y - l);
		            break;
		
	            case 3:
	            	for(int i1 = 0; i1 < 3; i1++)
	            		g.drawLine(x - i1, y - i1, x - i1, y + i1);
		            break;
		
	            case 0:
	            	for(int j1 = 0; j1 < 3; j1++)
	            		g.drawLine(x - j1, y + j1, x + j1, y + j1);
		            break;
		
	            case 2:
	            	for(int k1 = 0; k1 < 3; k1++)
	            		g.drawLine(x + k1, y - k1, x + k1, y + k1);
		            break;
            }
    }
}
