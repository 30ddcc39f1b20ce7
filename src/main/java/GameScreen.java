/*
 * Runs the game screen on a MIDP canvas. draw() renders each frame into an off-screen image that
 * paint() only copies to the display, and move() advances one game step. Key handlers set
 * held-direction flags and a one-shot fire flag that move() consumes; findTarget() chooses an
 * enemy or an enemy's spawn point to aim at, and newFire() launches the shot. Enemies and fires
 * live in fixed pools whose active entries are the first enemiesNum and firesNum slots, and
 * deleting one swaps it with the last active slot. Bits in the level's flags grid carry fire and
 * enemy positions from move() to draw(), and draw() marks cells as seen for drawMap(). allocate()
 * must build the grids, images and pools before game drawing, and free() drops them.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

public class GameScreen extends Canvas {    
    
    public static final int clWait = 0x00ffffff;
    
    public static final int clScores = 0x00ffffff;
    
    /**
     * Bias subtracted from the squared distance to a spawn point in findTarget; 2304 is 48
     * squared, so a spawn point is compared as if it were that much nearer.
     */
    public static final int gFora2 = 2304;
    
    /**
     * Squared distance in pixels (about 16.6 px) inside which findTarget accepts an enemy
     * whichever way the player faces.
     */
    public static final int sMin2 = 276;
    
    /**
     * Half-width, in cells, of the square window draw() scans around the player: 11 on each side,
     * so 23 cells across before clamping to the level.
     */
    public static final int S_W2 = 11;
    
    public static final int SymW = 24;
    
    public static final int SymW2 = 12;
    
    /**
     * Side in pixels of one tile in the sym sheet and of one frame in the blast sheet.
     */
    public static final int SymSW = 36;
    
    /**
     * Pixel shift for the monster and player sprites: dW to the right and dW up from their
     * projected anchor point.
     */
    public static final int dW = 6;
    
    /**
     * Values of mode. move() acts only in MD_GAME, draw() renders the scene in MD_GAME and the map
     * in MD_MAP, and keyPressed handles keys only in those two.
     */
    public static final int MD_GAME = 5;
    public static final int MD_INTRO = 4;
    public static final int MD_LOGO = 1;
    public static final int MD_COVER = 2;
    public static final int MD_MAP = 7;
    public static final int MD_NEW = 3;
    public static final int MD_PAUSE = 6;
    
    /**
     * Position of each tile in the sym sheet, indexed by map value: [0] is the y offset and [1]
     * the x offset, in steps of SymSW. draw() shifts the sheet by these amounts so that a 36 by 36
     * clip shows one tile. For example, value 3 gives {0, 36} and its alternate frame 17 gives {0,
     * 72}. Entries 14 to 16 also supply the score-bar icons.
     */
    public static final int offset[][] = new int[][] {
        {0, 0}, {0, 0}, {0, 0}, {0, SymSW}, {0, 3*SymSW}, {0, 3*SymSW},
        {0, 4*SymSW}, {SymSW, 0}, {SymSW, SymSW}, {SymSW, 2*SymSW}, 
        {SymSW, 3*SymSW}, {SymSW, 4*SymSW}, {2*SymSW, 0}, {2*SymSW,0}, 
        {2*SymSW, SymSW}, {2*SymSW, 2*SymSW}, {2*SymSW, 3*SymSW}, {0, 2*SymSW}, 
        {2*SymSW, 4*SymSW}, {3*SymSW,0}, {3*SymSW, SymSW}, {3*SymSW, 2*SymSW}, 
        {3*SymSW, 3*SymSW}, {3*SymSW, 4*SymSW}, {4*SymSW, 0}, {4*SymSW, SymSW}, 
        {4*SymSW, 2*SymSW},
    };     
    
    public Font fn;
    
    public int mode;
    
    public boolean night;
    
    public int scrW;
    
    public int scrH;
    
    public int centerx;
    
    public int centery;
    
    /**
     * Set when the map opens. draw() renders the map once and then clears this flag, so later
     * frames keep the same image.
     */
    public boolean needMap;
    
    public Graphics scrGr;
    
    /**
     * Off-screen frame sized to the canvas at construction; every draw method writes to it through
     * scrGr.
     */
    public Image scr;
    
    public Image sym;                     
    
    public Image floor;
    
    public Image monsters;
    
    public Image bat;
    
    public Image player;
        
    public Image blast;  
    
    public Image dracula;
    
    public Image cursor;
    
    public Image fire;
    
    public Image logo;
    
    /**
     * Vertical offset added to the screen centre when drawlogo() places the logo.
     */
    public int logoy;
    
    /**
     * Pool of enemy objects. Only the first enemiesNum are active; the rest wait for reuse by
     * newEnemy.
     */
    public Enemy[] enemies = new Enemy[20];
    
    /**
     * Pool of shot objects. Only the first firesNum are active.
     */
    public Fire[] fires = new Fire[5];
    
    /**
     * Three bat sprites of type FL_BAT. draw() reads their cells and positions, and the bat0 to
     * bat2 switches on enemies[0] decide whether each is shown.
     */
    public Fire[] bats = new Fire[3];
        
    public int enemiesNum;
    
    public int firesNum;
    
    public Dracula dr;   
    
    public int test;
    
    /**
     * Held-direction flags: a key press sets them and a key release clears them.
     */
    public boolean up;
    
    public boolean down;
    
    public boolean left;
    
    public boolean right;
    
    public boolean melody;
    
    public boolean sound;
    
    public boolean vibration;
    
    public javax.microedition.media.Player introSnd;
    
    public javax.microedition.media.Player blastSnd;
    
    public javax.microedition.media.Player fireSnd;
    
    public javax.microedition.media.Player bonusSnd;
    
    public boolean map;
    
    public Command cmdExit;
    
    public Command cmdNew;
    
    public Command cmdContinue;
    
    public Command cmdMenu;
    
    public Random rnd;

    /**
     * targeton tells whether findTarget found anything; targeti is the enemy index, or -1 for
     * none; targetg means the aim is that enemy's spawn point.
     */
    public boolean targeton;
    
    public int targeti;
    
    public boolean targetg;
    
    /**
     * Pending fire press. move() clears it when it handles the press.
     */
    public boolean firekbd;
    
    /**
     * When false, the next draw() first clears the whole frame to black.
     */
    public boolean clean;
                
    /**
     * Sizes the off-screen frame to the canvas as reported at construction and keeps a graphics
     * context for it. Seeds the random generator from the clock and starts with melody, sound and
     * vibration on.
     */
    public GameScreen(Dracula dr) {    
        
        this.dr = dr;
        
        scrW = getWidth();
        
        scrH = getHeight();
                
        centerx = scrW >> 1;
        
        centery = scrH >> 1;                
        
        scr = Image.createImage(scrW, scrH);
        
        scrGr = scr.getGraphics();
        
        up = false;
        
        down = false;
        
        left = false;
        
        right = false;
        
        night = false;
                
        map = false;
        
        rnd = new Random(System.currentTimeMillis());
                        
        melody = true;
        
        sound = true;
        
        vibration = true;
                                        
        targeton = false;
        
        clean = false;
                                        
    }        
    
    /**
     * Resets for a new game and shows the logo. mode stays MD_PAUSE while free() drops the game
     * data, because move() and draw() do game work only in MD_GAME; it becomes MD_LOGO once the
     * logo has been loaded.
     */
    public void startLogo() {
        
       dr.newGame = true;
       
       mode = MD_PAUSE;
       
       // показать логотип
       
       free();
                            
       try {
            
            logo = Image.createImage("/images/logo.png");
       } catch (Exception e) {}
             
       // drawlogo() adds logoy to the screen centre, so starting at scrH >> 1 puts the logo's
       // centre on the bottom edge of the screen.
       logoy = scrH >> 1;
       
       clean = false;                                               
       
       mode = MD_LOGO;         
                      
    }  
    
    /**
     * Clears the frame to black and draws the logo centred across, with its centre logoy pixels
     * below the screen centre. It only updates the frame; a repaint is still needed to show it.
     */
    public void drawlogo() {      
              
        scrGr.setClip(0, 0, scrW, scrH);
        
        scrGr.setColor(0x00000000);
        
        scrGr.fillRect(0, 0, scrW, scrH);                
        
        scrGr.drawImage(logo, scrW >> 1, (scrH >> 1) + logoy, Graphics.VCENTER | Graphics.HCENTER);
                                               
    }
	
	/**
	 * Replaces the logo with the cover. The logo is released and the collector given 30 ms before
	 * the cover is loaded. The cover is drawn once into the frame and then dropped, so only the
	 * frame keeps it. repaint() with serviceRepaints() shows it at once, and logotime is stamped
	 * only after that paint.
	 */
	public void drawCover() {
        
        logo = null;
        
        System.gc();
        
        try {
            
            Thread.sleep(30);
        } catch (Exception e) {}        
        
        dr.setMenu();
                            
        try {
            
            logo = Image.createImage("/images/cover.png");
        } catch (Exception e) {}
        
        // Left-aligned and centred vertically as an image 208 px tall.
        scrGr.drawImage(logo, 0, (scrH - 208)>>1, Graphics.LEFT | Graphics.TOP);                
        
        logo = null;
        
        System.gc();
            
        mode = MD_COVER;
        
        repaint();
                
        serviceRepaints();
        
        dr.gt.logotime = System.currentTimeMillis();
    }
	
    /**
     * Maps keypad 2, 4, 5, 6, 8 and # to UP, LEFT, FIRE, RIGHT, DOWN and GAME_D, and any other key
     * through getGameAction. It then acts only in MD_GAME or MD_MAP.
     */
    public void keyPressed(int keyCode) {    
        
        int keyAction;
                
        switch (keyCode) {                
            case KEY_NUM2:                
                keyAction = UP;                
                break;                
            case KEY_NUM4:                
                keyAction = LEFT;                
                break;                
            case KEY_NUM5:                
                keyAction = FIRE;                
                break;                
            case KEY_NUM6:                
                keyAction = RIGHT;                
                break;                
            case KEY_NUM8:                
                keyAction = DOWN;                
                break;                
            case KEY_POUND:                
                keyAction = GAME_D;                
                break;                
            default:                                
                keyAction = getGameAction(keyCode);                
        }                
        
        if (mode == MD_GAME || mode == MD_MAP) {        
            
            switch (keyAction) {                
                case UP:                
                    up = true;                                                    
                    break;                
                case DOWN:                
                    down = true;                 
                    break;                
                case LEFT:                
                    left = true;                
                    break;                
                case RIGHT:                
                    right = true;             
                    break;
                // Fire is one-shot: release doesn't clear it, and move() clears it when it handles
                // the shot. A press made in MD_MAP stays pending until move() runs in MD_GAME.
                case FIRE:                
                    firekbd = true;                
                    break;
                // # toggles between game and map. Opening the map sets needMap so that draw()
                // renders it once.
                case GAME_D:
                    // переключение между игрой и картой
                    if (mode == MD_GAME) {
                       mode = MD_MAP;
                       map = true;
                       needMap = true;                                                        
                    } else
                    if (mode == MD_MAP) {
                        mode = MD_GAME;
                    }
                    break;
            }        
        }                
    }                
    
    /**
     * Clears only the direction flags, and does so in every mode, so a key released outside the
     * game doesn't leave movement on. FIRE and GAME_D are mapped but need no action on release.
     */
    public void keyReleased(int keyCode) { 
        
        int keyAction;
                
        switch (keyCode) {                
            case KEY_NUM2:                
                keyAction = UP;                
                break;                
            case KEY_NUM4:                
                keyAction = LEFT;                
                break;                                
            case KEY_NUM6:                
                keyAction = RIGHT;                
                break;                
            case KEY_NUM8:                
                keyAction = DOWN;                
                break;                
            case KEY_NUM5:
                keyAction = FIRE;
                break;
            case KEY_POUND:                
                keyAction = GAME_D;                
                break;                
            default:                                
                keyAction = getGameAction(keyCode);                
        }                
                
        switch (keyAction) {                
            case UP:                
                up = false;                
                break;                
            case DOWN:                
                down = false;                
                break;                
            case LEFT:                
                left = false;                
                break;                
            case RIGHT:              
                right = false;
                break;                    
       }
    }                
    
    /**
     * One game step, active only in MD_GAME. It clears the fire and enemy marks, moves shots and
     * enemies and removes those whose move() returns false, moves the player, picks a target, and
     * then fires if a press is pending.
     */
    public void move() { 
        
        if (mode == MD_GAME) {                                                                                      
                
            // бит 4 - пуля в клетке, бит 2 - враг в клетке
            
            for (int i=0; i<firesNum; i++) dr.lv.flags[fires[i].j][fires[i].i] &= ~Level.FL_FIRE;
            
            // FL_FIRE and FL_ENEMY are cleared for all objects before anything moves, so no mark
            // is left at an old cell.
            for (int i=0; i<enemiesNum; i++) dr.lv.flags[enemies[i].j][enemies[i].i] &= ~Level.FL_ENEMY; 

            // deleteFire swaps the last active shot into slot i, so i steps back to move that shot
            // in the same pass.
            for (int i=0; i<firesNum; i++) 

                if (!fires[i].move()) {

                    deleteFire(i);

                    i--;
                }
                                          
            for (int i=0; i<enemiesNum; i++) {
                
                // Only enemies that are still alive get their mark back, at their new cell.
                if (enemies[i].move()) dr.lv.flags[enemies[i].j][enemies[i].i] |= Level.FL_ENEMY;
                else {
                                        
                    deleteEnemy(i);
                    
                    // After the swap, slot i holds the former last enemy, which still needs
                    // moving, unless i was itself the last slot.
                    if (i < enemiesNum) i--; 
                }
            }   

            // The player moves after the enemies, and findTarget then uses everyone's new
            // positions.
            dr.pl.move();             
    
            findTarget();     
            
            // The press is consumed even when there is no target or no cannon, so it isn't saved
            // for later.
            if (firekbd) {

                firekbd = false;  

                if (targeton) 
                    if (dr.pl.cannons > 0) {

                        int x = enemies[targeti].x;
                        int y = enemies[targeti].y;

                        // A spawn-point target aims at the spawn cell's corner, i0 * 24 and j0 *
                        // 24, rather than at the enemy.
                        if (targetg) {

                            x = enemies[targeti].i0 * 24;
                            y = enemies[targeti].j0 * 24;
                        }

                        if (sound) try { fireSnd.start(); } catch (Exception e) {}

                        newFire(dr.pl.x, dr.pl.y, x, y);

                        dr.pl.cannons--;                        
                    }

            }
            
        }
    }                
        
    /**
     * Projects a world point (a, b), in pixels, to screen x with the player at centerx. World x
     * maps one to one, and each pixel of world y shifts the point half a pixel left. For example,
     * a point 24 px right of the player lands at centerx + 24, and a point 24 px below it lands at
     * centerx - 12.
     */
    public int getVX(int a, int b) { 
        
        return centerx + (a - dr.pl.x) - ((b - dr.pl.y)>>1);
    }                
    
    /**
     * Screen y depends only on world y, halved: a point 24 px below the player lands at centery +
     * 12, so a cell row is 12 px tall on screen.
     */
    public int getVY(int a, int b) { 
        
        return centery + ((b - dr.pl.y)>>1);
    }                
    
    /**
     * Loads the tile sheet, the monster sheet and the floor tile, using the night set (names
     * ending in n) when night is true. It then builds floor as an image 48 px larger than the
     * screen in each direction.
     */
    public void loadNight() {
        
        String n = "";
        
        if (night) n = "n";                                                    

        // All loads share one try, so a failure skips every load after it.
        try {
                                    
            sym = Image.createImage("/images/symbols" + n + ".png");
            
            monsters = Image.createImage("/images/monsters" + n + ".png");
                                                
            Image rfloor = Image.createImage("/images/rfloor" + n + ".png");
            
            // фон пола с запасом на сдвиг
            
            floor = Image.createImage(scrW + 48, scrH + 48);                                                    
            
            Graphics fgr = floor.getGraphics();                                               
            
            // The tile repeats every 24 px across and 12 px down, matching a cell's size on
            // screen. The 48 px margin lets draw() shift the floor by up to 47 px and still cover
            // the screen.
            for (int i=0; i<scrH + 48; i += 12)
                for (int j=0; j<scrW + 48; j += 24)                    
                    fgr.drawImage(rfloor, j, i, Graphics.LEFT | Graphics.TOP);                                                                        
            
       } catch (Exception e) {}
    }
    
    /**
     * Drops the three images that loadNight builds, then calls the collector and sleeps 30 ms.
     */
    public void freeNight() {       
                
       sym = null;
       
       monsters = null;      
       
       floor = null;
       
       System.gc();       
       
       try {

           Thread.sleep(30);
       } catch (Exception e) {}       
    }
    
    
    /**
     * Creates the level grids, loads the images, fills the enemy, shot and bat pools with new
     * objects, and creates the sound players.
     */
    public void allocate() {                                                      

        // The grids are indexed [row j][column i], as every access in this class uses them.
        dr.lv.map = new byte[Level.S_H][Level.S_W];  
        
        dr.lv.flags = new byte[Level.S_H][Level.S_W];
                
        loadNight();
                
        // Every slot gets its object here, so newEnemy and newFire only reuse objects and don't
        // allocate during play.
        for (int i=0, n=enemies.length; i<n; i++) enemies[i] = new Enemy(dr);                          
        
        for (int i=0, n=fires.length; i<n; i++) fires[i] = new Fire(dr);
        
        firesNum = 0;
        
        // Bats are Fire objects tagged FL_BAT and are not counted in firesNum.
        bats[0] = new Fire(dr); bats[0].type = Level.FL_BAT;
        
        bats[1] = new Fire(dr); bats[1].type = Level.FL_BAT;
        
        bats[2] = new Fire(dr); bats[2].type = Level.FL_BAT;
        
        try {
            
            player = Image.createImage("/images/player.png");            
            
            dracula = Image.createImage("/images/dracula.png");
            
            bat = Image.createImage("/images/bat.png");
            
            cursor = Image.createImage("/images/cursor.png");                        
            
            fire = Image.createImage("/images/fire.png");
            
            blast = Image.createImage("/images/blast.png");
                                                           
        } catch (Exception e) {}
        
        // The small bold font is set once on the frame's graphics and used for the score bar and
        // the map text.
        fn = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        
        scrGr.setFont(fn);
        
        // звуки
        
        try {

            // Each sound is a MIDI player built from a resource. If one fails, the players after
            // it are skipped, and the catch around each start() absorbs the resulting exception.
            introSnd = Manager.createPlayer(getClass().getResourceAsStream("/intro.mid"), "audio/midi");
            
            blastSnd = Manager.createPlayer(getClass().getResourceAsStream("/blast.mid"), "audio/midi");
            
            fireSnd = Manager.createPlayer(getClass().getResourceAsStream("/fire.mid"), "audio/midi");
                        
            bonusSnd = Manager.createPlayer(getClass().getResourceAsStream("/bonus.mid"), "audio/midi");
            
        } catch (Exception e) {}
                
        System.gc();
        
        try {
        
            Thread.sleep(30);
        } catch (Exception e) {}
    }
    
    /**
     * Drops the level grids, the pool objects, the sprites and the font, then the tile and floor
     * images through freeNight().
     */
    public void free() {
        
        dr.lv.map = null;
        
        dr.lv.flags = null;
        
        for (int i=0, n=enemies.length; i<n; i++) enemies[i] = null;                          
        
        for (int i=0, n=fires.length; i<n; i++) fires[i] = null;
        
        player = null;                
        
        blast = null;
        
        bat = null;
        
        bats[0] = null;                
        
        bats[1] = null;
        
        bats[2] = null;
        
        fn = null;
        
        cursor = null;
        
        dracula = null;
        
        freeNight();
    }
      
    /**
     * Picks the enemy to aim at, or that enemy's spawn point, with the smallest squared distance
     * from the player. It sets targeti (-1 for none), targetg and targeton, and picks nothing when
     * the player has no cannons.
     */
    public void findTarget() {
                        
        targeti = -1;
        
        if (dr.pl.cannons>0) 
        {    
            // Start just above the 144 px range (144 squared is 20736), so any candidate in range
            // beats it.
            int min = 144*144 + 1;

            for (int i=0; i<enemiesNum; i++) {               

               int dx = (enemies[i].x - dr.pl.x);
               
               int dy = (enemies[i].y - dr.pl.y);

               // расстояние до точки появления врага
               
               int dxg = (enemies[i].i0 * 24 - dr.pl.x);
               
               int dyg = (enemies[i].j0 * 24 - dr.pl.y);
                                              
               int a = Math.abs(dx);
               
               int b = Math.abs(dy);
               
               int a2 = Math.abs(dxg);
               
               int b2 = Math.abs(dyg);
                            
               // Spawn points count only while startlive is set.
               boolean enrm = enemies[i].startlive;
                                                      
               int m = a*a + b*b;

               // The spawn limit 18432 plus the 2304 bias equals 20736, so spawn points share the
               // 144 px range but win close contests. For example, an enemy at m = 10000 loses to
               // a spawn point at a squared distance of 11000, because mg = 8696.
               int mg = a2*a2 + b2*b2 - gFora2;
               
               // Very close enemies are candidates whichever way the player faces.
               if (m <= sMin2) {

                   if (m < min) {

                       targeti = i;

                       min = m;

                       targetg = false;
                   }
               }

               // поиск цели по направлению взгляда игрока
               
               switch (dr.pl.u) {

                   // u gives the facing, as the sign tests show: 0 up, 1 right, 2 down, 3 left.
                   // Each case accepts a point inside a 90-degree cone, where the distance along
                   // the facing axis is at least the other distance, and within 144 px.
                   case 0:
                       if (dy <= 0 && b >= a && m <= 144*144) {

                           if (m < min) {

                               targeti = i;

                               min = m;

                               targetg = false;
                           }
                       }
                       
                       // The same cone test for the spawn point, using the biased distance mg.
                       if (enrm && (dyg <= 0) && (b2 >= a2) 
                               && (mg <= 18432)) {
                           
                           if (mg < min) {

                               targeti = i;

                               min = mg;

                               targetg = true;
                           }                                             
                       }
                       
                       break;

                   case 1:

                       if (dx >= 0 && a >= b && m <= 144*144) {
                           
                           if (m < min) {

                               targeti = i;

                               min = m;

                               targetg = false;
                           }
                       }
                       
                       if (enrm && (dxg >= 0) && (a2 >= b2) 
                               && (mg <= 18432)) {
                           
                           if (mg < min) {

                               targeti = i;

                               min = mg;

                               targetg = true;
                           }                                             
                       }
                       
                       break;

                   case 2:

                       if (dy >= 0 && b >= a && m <= 144*144) {

                           if (m < min) {

                               targeti = i;

                               min = m;

                               targetg = false;
                           }
                       }
                       
                       if (enrm && (dyg >= 0) && (b2 >= a2) 
                               && (mg <= 18432)) {
                           
                           if (mg < min) {

                               targeti = i;

                               min = mg;

                               targetg = true;
                           }                                             
                       }
                       
                       break;

                   case 3:
                       
                       if (dx <= 0 && a >= b && m <= 144*144) {
                           
                           if (m < min) {

                               targeti = i;

                               min = m;

                               targetg = false;
                           }
                       }
                       
                       if (enrm && (dxg <= 0) && (a2 >= b2) 
                               && (mg <= 18432)) {
                           
                           if (mg < min) {

                               targeti = i;

                               min = mg;

                               targetg = true;                               
                           }                                             
                       }
                       
                       break;
               }
            }       
        }
        
        if (targeti == -1) targeton = false;
        else targeton = true;
    }
    
    /**
     * Renders one frame into scr. In MD_GAME it draws the visible cells row by row with their
     * tile, shot, enemy, player and bat sprites, then the target cursor and the score bar. In
     * MD_MAP it draws the map, but only when needMap is set. The black clear runs once after each
     * reset of clean.
     */
    public void draw() { 
        
        if (!clean) {
            
            scrGr.setClip(0, 0, scrW, scrH);
            
            scrGr.setColor(0x00000000);
    
            scrGr.fillRect(0, 0, scrW, scrH);
            
            clean = true;
        }
        
        if (mode == MD_GAME) {                                                                                                                  
                       
            // Player cell; pixel coordinates divide by the 24 px cell size.
            int pli = dr.pl.x / 24;
            int plj = dr.pl.y / 24;            
                
            // радиус видимости            

            int y1 = plj - S_W2;
            int y2 = plj + S_W2;
            int x1 = pli - S_W2;
            int x2 = pli + S_W2;                                        
            
            // Clamp the window to the level so that indices stay inside the grids.
            if (y1 < 0) y1 = 0;
            if (y2 >= Level.S_H) y2 = Level.S_H - 1;
            if (x1 < 0) x1 = 0;
            if (x2 >= Level.S_W) x2 = Level.S_W - 1;
            
            // Screen point of the window's first cell at its lower edge (row y1 + 1), because
            // tiles are drawn upward from yy.
            int yy = getVY(x1 * 24, (y1 + 1) * 24);
            int xx = getVX(x1 * 24, (y1 + 1) * 24);            
            
            // фон пола                       
                        
            int shy = (getVY(0, 0) % 24) - 24; 
            // shy, above, and shx reduce the projected world origin modulo 24 and then go back 24.
            // Since Java's % keeps the sign, the result lies from -47 to -1, a range the floor's
            // 48 px margin still covers. For example, getVY(0, 0) = 130 gives shy = 10 - 24 = -14.
            int shx = (getVX(0, 0) % 24) - 24; 
                       
            scrGr.setClip(0, 0, scrW, scrH);
            
            scrGr.drawImage(floor, shx, shy, Graphics.LEFT | Graphics.TOP);
           
            // Rows go from back to front, so each row's sprites are drawn over the row behind
            // them.
            for (int j=y1; j<=y2; j++) {  
                int x = xx;                                          

                // Skip rows whose 36 px tall tiles would lie fully off screen; cells in those rows
                // don't get FL_VISIBLE.
                if (yy >= 0 && yy < scrH+36) {

                    for (int i=x1; i<=x2; i++) {                
                        
                        // The same cull across the row: a tile spans from x to x + 36.
                        if (x >= -36 && x < scrW) {

                            // flag is a copy taken before FL_VISIBLE is added. The shot and enemy
                            // tests read this copy, and the bat test reads the grid.
                            byte b = dr.lv.map[j][i];

                            byte flag = dr.lv.flags[j][i];
                            
                            // клетка уже видна на карте
                            
                            dr.lv.flags[j][i] |= Level.FL_VISIBLE;
                            
                            // The FL_VISIBLE set just above marks the cell as seen for drawMap, and
                            // only cells that pass the culling get it. Value 0 is empty. At night
                            // values 14 to 16 are not drawn.
                            if (b != 0 && (!(night && b >= 14 && b <= 16))) {
                                
                                // Value 3 swaps to tile 17 while phase & 2 is nonzero.
                                if (b == 3 && (dr.gt.phase & 2) != 0) b = 17;                                                              

                                // The clip limits drawing to one 36 by 36 tile, and the sheet is
                                // shifted by offset[b] so that this tile lands at (x, yy - 36).
                                scrGr.setClip(x, yy - 36, 36, 36);
                                
                                scrGr.drawImage(sym, x - offset[b][1], 
                                    yy - offset[b][0] - 36, Graphics.TOP | Graphics.LEFT
                                );

                                // Tiles 12 and 13 can show a spawn explosion. The first enemy
                                // whose spawn cell is this one and whose stateg is positive draws
                                // blast frame stateg >> 2, which changes every 4 counts; for
                                // example, stateg 9 shows frame 2, at sheet x 72.
                                if (b == 12 || b == 13) {

                                    for (int c=0; c<enemiesNum; c++)

                                        if (enemies[c].stateg > 0 && enemies[c].i0 == i && enemies[c].j0 == j) {

                                            scrGr.setClip(x, yy - 36, 36, 36);
                                            
                                            scrGr.drawImage(blast, x - (enemies[c].stateg >> 2) * 36, 
                                                    yy - 36, Graphics.TOP | Graphics.LEFT
                                            );

                                            break;
                                        }
                                } 
                            }
                            
                            scrGr.setClip(0, 0, scrW, scrH);
                            
                            // FL_FIRE and FL_ENEMY let the scans over fires and enemies run only
                            // for cells that hold one.
                            if ((flag & Level.FL_FIRE) != 0) {                                                        

                                for (int c=0; c<firesNum; c++)

                                    if (fires[c].i == i && fires[c].j == j) {

                                        // The 4 by 4 shot sprite is centred on its projected point
                                        // and lifted 12 px.
                                        int bxx = getVX(fires[c].x, fires[c].y) - 2;
                                        
                                        int byy = getVY(fires[c].x, fires[c].y) - 12 - 2;

                                        // движущиеся пули

                                        scrGr.setClip(bxx, byy, 4, 4);                                        
                                        
                                        scrGr.drawImage(fire, bxx, byy, Graphics.TOP | Graphics.LEFT);                                                                              
                                    }

                            }

                            if ((flag & Level.FL_ENEMY) != 0) {                                

                                for (int c=0; c<enemiesNum; c++)

                                    if (enemies[c].i == i && enemies[c].j == j) {

                                            // монстры

                                            Image mons = monsters;

                                            // The sheet row is type >> 2, at 24 px per row. The
                                            // column is (u & 2) plus phase >> 1, so the facing
                                            // picks a pair of columns and the phase picks one
                                            // within it. Dracula uses its own sheet from row 0.
                                            int vm = (enemies[c].type >> 2) * 24;
                                            
                                            int um = ((enemies[c].u&2) + (dr.gt.phase >> 1)) * 24;                                            

                                            if (enemies[c].type == Enemy.TP_DRACULA) {

                                                mons = dracula;

                                                vm = 0;
                                            }                                            

                                            // Monsters anchor at the lower edge of their cell (y +
                                            // 24), shifted by dW and drawn 24 px up from that
                                            // point.
                                            int monx = getVX(enemies[c].x, enemies[c].y + 24) + dW;
                                            
                                            int mony = getVY(enemies[c].x, enemies[c].y + 24) - dW - 24;

                                            scrGr.setClip(monx, mony, 24, 24);
                                            
                                            scrGr.drawImage(mons, monx - um, mony - vm, Graphics.TOP | Graphics.LEFT);

                                            // A positive state overlays blast frame state >> 2 on
                                            // the enemy's cell.
                                            if (enemies[c].state > 0) {

                                                int vvx = getVX(enemies[c].x, enemies[c].y + 24);
                                                
                                                int vvy = getVY(enemies[c].x, enemies[c].y + 24);
                                                
                                                scrGr.setClip(vvx, vvy - 36, 36, 36);
                                                
                                                scrGr.drawImage(blast, vvx - (enemies[c].state>>2)*36, vvy - 36, Graphics.TOP | Graphics.LEFT);
                                            }                                                
                                    }

                            }

                            // The player always sits at the screen centre because the view follows
                            // the player. Drawing it when its cell comes up keeps it in the
                            // back-to-front order.
                            if (i == pli && j == plj) {

                                // игрок

                                int vvert = dr.pl.u << 1;

                                // There are two columns per facing, from u << 1, and while moving
                                // phase >> 1 can pick the second. For example, u = 2 while moving
                                // with phase 3 gives column 5, at sheet x 120.
                                if (dr.pl.moving) vvert += dr.gt.phase >> 1;

                                scrGr.setClip(centerx-12+dW, centery + 12 - dW - 24, 24, 24);
                                
                                scrGr.drawImage(player, centerx-12+dW - vvert*24, 
                                        centery + 12 - dW - 24, Graphics.TOP | Graphics.LEFT
                                );
                                
                                // A positive state overlays blast frame state >> 2 on the player,
                                // clipped to 24 by 24 around the centre.
                                if (dr.pl.state>0) {

                                        scrGr.setClip(centerx-12, centery-12, 24, 24);
                                        
                                        scrGr.drawImage(blast, centerx-12 - (dr.pl.state>>2)*36, 
                                                centery + 12 - 36, Graphics.TOP | Graphics.LEFT
                                        );
                                        
                                }                   
                            }

                            Enemy e = enemies[0];

                            // Bats show only on cells with FL_BAT set, and only when the player is
                            // in enemies[0]'s room.
                            if (dr.pl.room == e.room && (dr.lv.flags[j][i] & Level.FL_BAT) != 0)  {

                                // летучие мыши

                                int vvert = dr.gt.phase;

                                // Phase 3 reuses frame 1, so a phase running from 0 to 3 shows
                                // frames 0, 1, 2, 1.
                                if (vvert == 3) vvert = 1;

                                // Each bat shows only while its switch on enemies[0] is set and it
                                // sits in this cell. Its sprite is centred on its point and drawn
                                // 24 px up from it.
                                if (e.bat0 && bats[0].i == i && bats[0].j == j) {

                                    int bxx = getVX(bats[0].x, bats[0].y) - 12;
                                    int byy = getVY(bats[0].x, bats[0].y) - 24;

                                    scrGr.setClip(bxx, byy, 24, 24);
                                    
                                    scrGr.drawImage(bat, bxx - vvert * 24, byy,
                                            Graphics.TOP | Graphics.LEFT);                                    
                                }

                                if (e.bat1 && bats[1].i == i && bats[1].j == j) {

                                    int bxx = getVX(bats[1].x, bats[1].y) - 12;
                                    int byy = getVY(bats[1].x, bats[1].y) - 24;

                                    scrGr.setClip(bxx, byy, 24, 24);                                    
                                    
                                    scrGr.drawImage(bat, bxx - vvert * 24, byy,
                                            Graphics.TOP | Graphics.LEFT);                                        
                                }

                                if (e.bat2 && bats[2].i == i && bats[2].j == j) {

                                    int bxx = getVX(bats[2].x, bats[2].y) - 12;
                                    int byy = getVY(bats[2].x, bats[2].y) - 24;

                                    scrGr.setClip(bxx, byy, 24, 24);
                                    
                                    scrGr.drawImage(bat, bxx - vvert * 24, byy,
                                            Graphics.TOP | Graphics.LEFT);                                        
                                }
                            }                            
                    }
                    // x advances for culled cells too, so the columns stay aligned.
                    x += 24;
                }
            }
                        
                // The next row starts one cell down, 12 px left and 12 px lower, as getVX and
                // getVY give.
                xx -= 12; 

                yy += 12; 
            }
                 
            // The cursor marks the cell centre (+12) of the target or of its spawn point. It is
            // hidden while that object's blast plays.
            if (targeton) {

                    int tx = enemies[targeti].x + 12;

                    int ty = enemies[targeti].y + 12;

                    int brcanim = enemies[targeti].state;

                    if (targetg) {

                        tx = enemies[targeti].i0 * 24 + 12;

                        ty = enemies[targeti].j0 * 24 + 12;

                        brcanim = enemies[targeti].stateg;
                    }

                    if (brcanim == 0) {

                        int vbx = getVX(tx, ty) - 12;
                        int vby = getVY(tx, ty) - 24;

                        scrGr.setClip(vbx, vby, 24, 24);                        
                        
                        scrGr.drawImage(cursor, vbx, vby, Graphics.TOP | Graphics.LEFT);                                                                             
                    }
            }                                    

              // The score bar shows three icons from sym (tiles 16, 15 and 14) at bottom left,
              // centre and right. Energy, cannons and score follow as text in the bottom 24 rows.
              scrGr.setColor(clScores);              

              scrGr.setClip(-10, scrH + 2 - 36, 36, 36);
              
              scrGr.drawImage(sym, -offset[16][1] - 10, 
                              -offset[16][0] + scrH + 2 - 36, Graphics.TOP | Graphics.LEFT);

              scrGr.setClip(centerx + 8 - 36, scrH + 1 - 36, 36, 36);
              
              scrGr.drawImage(sym, centerx + 8 - 36 - offset[15][1], 
                              scrH + 1 - 36 - offset[15][0], Graphics.TOP | Graphics.LEFT);

              scrGr.setClip(scrW + 2 - 36, scrH + 2 - 36, 36, 36);
              
              scrGr.drawImage(sym, scrW + 2 - 36 - offset[14][1], 
                              scrH + 2 - 36 - offset[14][0], Graphics.TOP | Graphics.LEFT);

             scrGr.setClip(0, scrH-24, scrW, 24);
             scrGr.drawString(String.valueOf(dr.pl.energy), 18, scrH, Graphics.BOTTOM | Graphics.LEFT);
             scrGr.drawString(String.valueOf(dr.pl.cannons), centerx, scrH, Graphics.BOTTOM | Graphics.LEFT);
             scrGr.drawString(String.valueOf(dr.pl.score), scrW - 24 - dW, scrH, Graphics.BOTTOM | Graphics.RIGHT);                           
                
        } else {
            
            // The map is drawn once each time it opens; while needMap is false the frame keeps the
            // last map.
            if (mode == MD_MAP && needMap) {
            
                drawMap();
                
                needMap = false;
            }
        }
    }
    
    /**
     * Only copies the off-screen frame; the drawing itself happens in draw() and the other draw
     * methods.
     */
    public void paint(Graphics gr) {            
        
        gr.drawImage(scr, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    
    /**
     * Plays the blast sound when sound is on; the catch absorbs a missing or failing player.
     */
    public void sndBlast() {        
                
        if (sound) {
            
            // взрыв
            
            try {
                                
                blastSnd.start();
            } catch (Exception e) {}
        }        
    }
    
    public void sndBonus() {        
                
        if (sound) {
            
            try {
                                
                bonusSnd.start();
            } catch (Exception e) {}
        }        
    }
    
    /**
     * Shows a loading message at once, then replaces the frame with the floor title and an
     * overview of the level grid that marks the player's cell, and shows it.
     */
    public void drawMap() {                
                
        final int dw = 128;
        final int dh = 128;
        
        // Top-left corner that centres the 128 by 128 map on the screen.
        final int xm = (scrW - dw) >> 1;
        final int ym = (scrH - dh) >> 1;                    
        
        scrGr.setClip(0, 0, scrW, scrH);

        scrGr.setColor(clWait);
        scrGr.drawString(dr.st.get("loading..."), scrW >> 1, scrH >> 1, Graphics.BASELINE | Graphics.HCENTER);

        // Pushes the loading text to the display before the map is drawn over it.
        repaint();
        serviceRepaints();
        
        // карта
                
        scrGr.setColor(0x000000);
        scrGr.fillRect(0, 0, scrW, scrH);
                    
        scrGr.setColor(0xdf873f);
        
        String st = dr.st.get("floor")+" "+dr.lv.level;

        // Level 4 is titled as the top floor instead of by number.
        if (dr.lv.level == 4) st = dr.st.get("top")+" "+dr.st.get("floor");
        
        scrGr.drawString(st, scrW >> 1, (scrH >> 1)-66, Graphics.BOTTOM | Graphics.HCENTER);

        // 64 by 64 cells at 2 by 2 px fill the 128-pixel square centred by xm and ym. Cells not
        // yet seen (FL_VISIBLE clear) use mapUnknown.
        for (int j=0; j<Level.S_H; j++)
            for (int i=0; i<Level.S_W; i++) {

                int clr = Level.mapUnknown;
                
                // A seen cell's map value indexes mapColors directly.
                if ((dr.lv.flags[j][i] & Level.FL_VISIBLE) != 0) clr = Level.mapColors[dr.lv.map[j][i]];
                
                scrGr.setColor(clr);                

                scrGr.fillRect(xm + i * 2, ym + j * 2, 2, 2);
            }
        
        // The player's cell, multiplied by the 2 px map scale.
        int pxm = (dr.pl.x / 24) * 2;
        int pym = (dr.pl.y / 24) * 2;        
        
        scrGr.setColor(Level.mapPlayer);
        scrGr.fillRect(xm + pxm, ym + pym, 2, 2);
        
        repaint();
        serviceRepaints();  
    }
        
    /**
     * Fills the next free pool slot with an enemy of the given type, spawn cell (i0, j0) and room,
     * aims it at that room's point, and starts it. When all 20 slots are in use, the call does
     * nothing.
     */
    public void newEnemy(int type, int i0, int j0, int room0) {
        
        if (enemiesNum < enemies.length) {
        
            Enemy e = enemies[enemiesNum];

            e.type = type;                
            e.i0 = i0;
            e.j0 = j0;
            e.room0 = room0;        
            e.room = room0;
            // The first two values of the room's entry in dr.rt.rooms become the target column and
            // row.
            e.targeti = dr.rt.rooms[room0][0];
            e.targetj = dr.rt.rooms[room0][1];
            e.tocenter = true;
            e.nmove = true;
            e.moving = true;
            e.state = 0;
            e.stateg = 0;
            e.startlive = true;
            e.energyg = 100;
            e.batcounter = 0;    
            // Only the TP_* types set maxv and energy0. Any other type keeps the values of the
            // slot's previous enemy.
            switch (type) {
                case Enemy.TP_ZOMBIE: e.maxv = 3; e.energy0 = 100; break;        
                case Enemy.TP_WOLF: e.maxv = 6; e.energy0 = 160; break;        
                case Enemy.TP_BLONDY: e.maxv = 3; e.energy0 = 100; break;      
                case Enemy.TP_BRUNETTE: e.maxv = 3; e.energy0 = 100; break;      
                case Enemy.TP_DRACULA: e.maxv = 3; e.energy0 = 160; break;                        
            }         

            // start() runs after every field has been set, so it sees the new values.
            e.start();

            enemiesNum++;           
        }
    }    
                                                    
    /**
     * Launches a shot from the centre (+12) of (x1, y1) toward (x2, y2). Its per-step velocity is
     * scaled so that the x and y parts together add up to about Fire.v. When all five slots are in
     * use, the call does nothing.
     */
    public void newFire(int x1, int y1, int x2, int y2) {
        
        if (firesNum < fires.length) {
        
            Fire f = fires[firesNum];

            f.x = x1 + 12;
            f.y = y1 + 12;

            // l is the Manhattan distance times 256, and len is l divided by Fire.v. Dividing each
            // offset times 256 by len spreads Fire.v over x and y; for example, a target 48 px
            // right and 0 down puts the whole speed into vx.
            int l = (Math.abs(x2 - x1) + Math.abs(y2 - y1)) << 8;
            int len = l / Fire.v;

            // len is 0 when the target is the start point or nearer than Fire.v / 256 in Manhattan
            // terms. The shot then stands still rather than dividing by zero.
            if (len > 0) {

                f.vx = ((x2 - x1) << 8) / len;
                f.vy = ((y2 - y1) << 8) / len;
            } else {

                f.vx = 0;
                f.vy = 0;
            }

            f.len2 = 0;
            f.v2 = f.vx * f.vx + f.vy * f.vy;
            // A shot standing still gets v2 = 3600 (60 squared), so v2 is not left at zero.
            if (f.v2 == 0) f.v2 = 60 * 60;

            f.type = Level.FL_FIRE;      

            firesNum++;           
        }
    }     

    /**
     * Removes enemy i by swapping it with the last active slot and shrinking the count. Enemy
     * order therefore changes, and the removed object stays in the pool for reuse. Its FL_ENEMY
     * mark is cleared at the cell given by its pixel position.
     */
    public void deleteEnemy(int i) {
     
        if (enemiesNum > 0) {

            int ii = enemies[i].x / 24;
            int jj = enemies[i].y / 24;

            dr.lv.flags[jj][ii] &= ~Level.FL_ENEMY;
            
            enemiesNum--;
            Enemy e = enemies[enemiesNum];
            enemies[enemiesNum] = enemies[i];         
            enemies[i] = e;            
        }
    }
    
    /**
     * Removes shot i by swapping it with the last active slot and shrinking the count, after
     * clearing FL_FIRE at its i, j cell.
     */
    public void deleteFire(int i) {
     
        if (firesNum > 0) {

            dr.lv.flags[fires[i].j][fires[i].i] &= ~Level.FL_FIRE;
            
            firesNum--;
            Fire e = fires[firesNum];
            fires[firesNum] = fires[i];         
            fires[i] = e;            
        }
    }
}
