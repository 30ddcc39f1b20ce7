import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

  static Dracula dr;

  @BeforeClass
  public static void start() throws Exception {
    dr = Phone.start();
  }

  @Test
  public void choosingAnotherDifficultyStartsANewGame() {
    Phone.command("Difficult");
    Phone.showing(dr.dmenu);
    Phone.action(Canvas.DOWN);
    Phone.action(Canvas.FIRE);
    Phone.showing(dr.gs);
    assertEquals(2, dr.pl.difficult);
    assertEquals(4, dr.lv.level);
    assertEquals("Hard: all four enemies", 4, dr.gs.enemiesNum);
  }
}
