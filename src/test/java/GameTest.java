/*
 * Checks play on the top floor against fixed cells: walls, the door and switch, bonuses by day and
 * night, firing, the map key, night bites, enemies and coffins, and death. Every test begins its
 * own new game on the one shared MIDlet. Positions are pixels, cell times 24, and lv.map is
 * indexed map[row][column].
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Play on the top floor (floor4.txt and floor4.rot), each test from a new game. */
public class GameTest {

  static Dracula dr;

  @BeforeClass
  public static void start() throws Exception {
    dr = Phone.start();
  }

  @Test
  public void newGameStartsOnTheTopFloor() {
    Phone.newGame();
    assertEquals(4, dr.lv.level);
    assertEquals(2 * 24, dr.pl.x);
    assertEquals(1 * 24, dr.pl.y);
    assertEquals(2, dr.pl.u);
    assertEquals(1, dr.pl.room);
    // Normal: three of the floor's four enemies, Dracula first, each on its coffin.
    assertEquals(3, dr.gs.enemiesNum);
    assertEquals(Enemy.TP_DRACULA, dr.gs.enemies[0].type);
    // Coffin cells hold 12: column 8 row 2, column 2 row 5, column 9 row 9.
    assertEquals(12, dr.lv.map[2][8]);
    assertEquals(12, dr.lv.map[5][2]);
    assertEquals(12, dr.lv.map[9][9]);
    assertEquals(0, dr.lv.map[9][5]);
  }

  @Test
  public void wallsAndTheClosedDoorStopThePlayerAndTheSwitchOpensIt() {
    Phone.newGame();
    // Down column 2 the player halts at row 5, just above the closed door, value 6, in row 6.
    Phone.walk(Phone.DOWN, 2, 5);
    assertEquals("stopped by the closed door", 5 * 24, dr.pl.y);
    assertEquals(6, dr.lv.map[6][2]);
    Phone.walk(Phone.UP, 2, 1);
    assertEquals("stopped by the start cell", 1 * 24, dr.pl.y);
    // The switch in column 3 blocks the step, yet the push turns the door to 7 and the switch to
    // 11.
    Phone.walk(Phone.RIGHT, 2, 1);
    assertEquals("stopped by the switch", 2 * 24, dr.pl.x);
    assertEquals("the door opens", 7, dr.lv.map[6][2]);
    assertEquals("the switch is used", 11, dr.lv.map[1][3]);
    assertEquals(1, dr.pl.room);
    // Through the open door to the wall at row 10; crossing row 6 changes pl.room from 1 to 2.
    Phone.walk(Phone.DOWN, 2, 10);
    assertEquals("stopped by the wall", 10 * 24, dr.pl.y);
    assertEquals("through the door into the hall", 2, dr.pl.room);
  }

  @Test
  public void bonusesAreTakenByDayAndStayAtNight() {
    Phone.newGame();
    Player pl = dr.pl;
    int score = pl.score, cannons = pl.cannons, energy = pl.energy;
    // Down column 1 over rows 2 to 4: by day each gain rises by exactly its increment and all
    // three cells are cleared to 0.
    Phone.walk(Phone.LEFT, 1, 1);
    Phone.walk(Phone.DOWN, 1, 5);
    assertEquals(score + pl.INC_SCORE, pl.score);
    assertEquals(cannons + pl.INC_CANNONS, pl.cannons);
    assertEquals(energy + pl.INC_ENERGY, pl.energy);
    assertEquals(0, dr.lv.map[2][1] + dr.lv.map[3][1] + dr.lv.map[4][1]);

    Phone.newGame();
    // Pushes the clock past nightlen and then waits for gs.night rather than assuming the switch
    // is immediate.
    dr.gt.daytime = GameTask.nightlen + 1;
    Phone.waitFor("the night", () -> dr.gs.night);
    score = pl.score;
    cannons = pl.cannons;
    Phone.walk(Phone.LEFT, 1, 1);
    Phone.walk(Phone.DOWN, 1, 5);
    assertEquals(score, pl.score);
    assertEquals(cannons, pl.cannons);
    assertEquals(14, dr.lv.map[2][1]);
    assertEquals(15, dr.lv.map[3][1]);
    assertEquals(16, dr.lv.map[4][1]);
  }

  @Test
  public void fireCostsACannonAndHitsTheCoffinInFront() {
    Phone.newGame();
    int cannons = dr.pl.cannons;
    // enemies[1] has its coffin at column 2, row 5, straight below the start.
    Enemy e = dr.gs.enemies[1];
    Phone.key(Phone.FIRE);
    Phone.waitFor("the shot", () -> dr.pl.cannons == cannons - 1);
    Phone.waitFor("the hit", () -> e.energyg < 100 || e.energy < e.energy0);
  }

  @Test
  public void poundShowsTheMapAndReturnsToPlay() {
    Phone.newGame();
    Phone.key(Phone.MAP);
    Phone.waitFor("the map", () -> dr.gs.mode == GameScreen.MD_MAP);
    Phone.key(Phone.MAP);
    Phone.waitFor("play", () -> dr.gs.mode == GameScreen.MD_GAME);
  }

  @Test
  public void atNightAnEnemyOnThePlayersCellCostsEnergyAndShowsTheBlast() {
    Phone.newGame();
    int energy = dr.pl.energy;
    dr.gt.daytime = GameTask.nightlen + 1;
    Phone.waitFor("the night", () -> dr.gs.night);
    int[] rgb = new int[1]; // the top left corner of the player's cell: no later wall covers it
    Phone.waitFor("the blast on the player", () -> {
      // Reads one pixel of the off-screen image scr, 11 pixels up and left of the screen centre,
      // where the player is drawn.
      dr.gs.scr.getRGB(rgb, 0, 1, dr.gs.centerx - 11, dr.gs.centery - 11, 1, 1);
      return rgb[0] == 0xffffa000; // blast.png's colour
    });
    Phone.waitFor("a bite", () -> dr.pl.energy < energy);
    assertTrue(dr.gs.night);
  }

  @Test
  public void aShotEnemyComesBackAtItsCoffinUntilTheCoffinIsShot() {
    Phone.newGame();
    Enemy e = dr.gs.enemies[1];
    int enemies = dr.gs.enemiesNum;
    dr.pl.cannons = 100;
    e.maxv = 0; // it stands where it is put
    Phone.waitFor("the enemy to stop", () -> e.vx == 0 && e.vy == 0);
    e.x = 2 * 24; // in the line of fire, before its coffin at 2,5
    e.y = 3 * 24;
    // One shot of FR_POWER kills it.
    e.energy = dr.pl.FR_POWER;
    Phone.key(Phone.FIRE);
    Phone.waitFor("the kill", () -> e.energy <= 0);
    Phone.ticks(10); // it falls for six
    assertEquals(e.energy0, e.energy);
    assertEquals("back at its coffin", e.i0 * 24, e.x);
    assertEquals(e.j0 * 24, e.y);

    e.x = 1 * 24; // beside the line of fire, so the shots hit the coffin
    e.y = 5 * 24;
    // The coffin gauge is set to one shot; firing goes on until startlive is false and the coffin
    // cell, row 5 column 2, is 0.
    e.energyg = dr.pl.FR_POWER;
    Phone.waitFor("the coffin shot", () -> {
      Phone.key(Phone.FIRE); // a hit restarts the fall, so a shot every twelve ticks
      Phone.ticks(12);
      return !e.startlive;
    });
    assertEquals(0, dr.lv.map[5][2]);
    // Again one shot from death; without its coffin the enemy is removed and enemiesNum drops by
    // one.
    e.energy = dr.pl.FR_POWER;
    Phone.waitFor("the enemy gone", () -> {
      Phone.key(Phone.FIRE); // a hit restarts the fall, so a shot every twelve ticks
      Phone.ticks(12);
      return dr.gs.enemiesNum == enemies - 1;
    });
  }

  @Test
  public void theLastBiteRestartsTheGame() {
    Phone.newGame();
    // Set to 3 only so that the reset to 4 below proves a new game began.
    dr.lv.level = 3;
    // One bite's DEC_ENERGY is left, so the first night bite kills.
    dr.pl.energy = dr.pl.DEC_ENERGY;
    dr.gt.daytime = GameTask.nightlen + 1;
    Phone.waitFor("the death", () -> dr.gs.mode == GameScreen.MD_INTRO);
    assertEquals(4, dr.lv.level);
    assertEquals(100, dr.pl.energy);
    Phone.waitFor("play", () -> dr.gs.mode == GameScreen.MD_GAME);
  }
}
