/*
 * Walks each floor's exit from floor 4 down, then checks the game returns to the logo and menu and
 * that Exit closes the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

  @Test
  public void eachExitLeadsAFloorDownAndTheLastEndsTheGame() throws Exception {
    Dracula dr = Phone.start();
    Phone.newGame();
    for (int level = 4; level >= 1; level--) {
      assertEquals(level, dr.lv.level);
      Phone.walk(Phone.RIGHT, 2, 1); // the switch opens the door
      Phone.walk(Phone.DOWN, 2, 10);
      // Left is held, not tapped, until the level counter drops, and is let go only after.
      Phone.display.keyPressed(Phone.LEFT);
      int below = level - 1;
      Phone.waitFor("floor " + below, () -> dr.lv.level == below);
      Phone.display.keyReleased(Phone.LEFT);
      Phone.waitFor("the intro", () -> dr.gs.mode == GameScreen.MD_INTRO);
      // Leaving floor 1 gives below 0: no play follows that intro, and the logo comes instead.
      if (below > 0) Phone.waitFor("play", () -> dr.gs.mode == GameScreen.MD_GAME);
    }
    Phone.waitFor("the logo", () -> dr.gs.mode == GameScreen.MD_LOGO);
    Phone.menu();
    assertTrue(dr.newGame);

    Phone.command("Exit");
    Phone.waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() != dr);
  }
}
