/*
 * Drives the menu of the one shared MIDlet: difficulty and Continue, language switches, Help and
 * Options returning to the game, and pause and resume from the logo and from the map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class MenuTest {

  static Dracula dr;

  @BeforeClass
  public static void start() throws Exception {
    dr = Phone.start();
  }

  @Test
  public void choosingAnotherDifficultyStartsANewGame() {
    Phone.command("Difficult");
    // From the entry selected on opening, one step down; the pick asserted below is difficulty 2,
    // Hard, with all four enemies.
    Phone.showing(dr.dmenu);
    Phone.action(Canvas.DOWN);
    Phone.action(Canvas.FIRE);
    Phone.showing(dr.gs);
    assertEquals(2, dr.pl.difficult);
    assertEquals(4, dr.lv.level);
    assertEquals("Hard: all four enemies", 4, dr.gs.enemiesNum);

    // A marker score that Continue must leave as it is.
    dr.pl.score = 7;
    Phone.command("Continue");
    Phone.waitFor("play", () -> dr.gs.mode == GameScreen.MD_GAME);
    assertEquals(4, dr.lv.level);
    assertEquals("the same game", 7, dr.pl.score);
  }

  @Test
  public void languageCommandsRebuildTheMenu() {
    Phone.command("Русский");
    // Waits on a command label rather than a mode, since only the rebuilt command list shows the
    // change.
    Phone.waitFor("the Russian menu", () -> Phone.find("Новая Игра") != null);
    assertTrue(Phone.find("English") != null);
    Phone.command("English");
    Phone.waitFor("the English menu", () -> Phone.find("New Game") != null);
  }

  @Test
  public void optionsBackWorksAfterHelp() {
    Phone.command("Help");
    Phone.showing(dr.help);
    Phone.command("Back");
    Phone.showing(dr.gs);
    Phone.command("Options");
    Phone.showing(dr.omenu);
    Phone.action(Canvas.UP); // from Vibration, the last entry set, up to Melody
    Phone.action(Canvas.UP);
    Phone.action(Canvas.FIRE);
    // Index 0 of omenu is Melody; after Back, gs.melody is false while sound stays true.
    Phone.waitFor("Melody off", () -> !dr.omenu.isSelected(0));
    Phone.command("Back");
    Phone.showing(dr.gs);
    assertFalse(dr.gs.melody);
    assertTrue(dr.gs.sound);
  }

  @Test
  public void aboutDuringPlayAndResumeKeepTheGameThreadRunning() throws Exception {
    Phone.newGame();
    Phone.command("About");
    Phone.waitFor("the logo", () -> dr.gs.mode == GameScreen.MD_LOGO);
    Phone.menu();
    // The game thread must survive the About logo and the return to the menu.
    assertTrue(dr.gt.isAlive());

    MIDletAccess access = MIDletBridge.getMIDletAccess(dr);
    access.pauseApp();
    access.startApp();
    // Resuming restores the mode from before the pause, except that the map comes back as play.
    assertEquals("resumed at the menu", GameScreen.MD_NEW, dr.gs.mode);
    Phone.newGame();

    Phone.key(Phone.MAP);
    Phone.waitFor("the map", () -> dr.gs.mode == GameScreen.MD_MAP);
    access.pauseApp();
    access.startApp();
    assertEquals("resumed in play", GameScreen.MD_GAME, dr.gs.mode);
  }
}
