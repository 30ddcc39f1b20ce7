/*
 * Checks that a fresh start passes the logo and leaves the game screen showing the menu with New
 * Game.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

  @Test
  public void startShowsTheLogoThenTheMenu() throws Exception {
    Dracula dr = Phone.start();
    assertEquals(GameScreen.MD_NEW, dr.gs.mode);
    assertEquals(dr.gs, Phone.display.getCurrent());
    Phone.waitFor("New Game in the menu", () -> Phone.find("New Game") != null);
  }
}
