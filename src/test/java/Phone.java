import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the MIDlet Dracula in MicroEmulator inside the test's JVM, once per JVM, and drives it as
 * the emulator does: commands of the current screen by commandAction, keys by keyPressed and
 * keyReleased through the display access.
 */
public class Phone {

  public static Dracula dr;
  public static DisplayAccess display;

  /** Starts the phone on the first call and waits for the menu (GameScreen.MD_NEW). */
  public static Dracula start() throws Exception {
    if (dr == null) {
      org.microemu.app.Main.main(new String[] {"--appclassloader", "system", "Dracula"});
      waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof Dracula);
      dr = (Dracula) MIDletBridge.getCurrentMIDlet();
      display = MIDletBridge.getMIDletAccess(dr).getDisplayAccess();
      menu();
    }
    return dr;
  }

  /** Waits for the menu, MD_NEW, and for the tick that set it to build the menu's commands. */
  public static void menu() {
    waitFor("the menu", () -> dr.gs.mode == GameScreen.MD_NEW);
    ticks(1);
  }

  /** Chooses New Game and waits through the intro for play. */
  public static void newGame() {
    command("New Game");
    waitFor("the intro", () -> dr.gs.mode == GameScreen.MD_INTRO);
    waitFor("play", () -> dr.gs.mode == GameScreen.MD_GAME);
  }

  /** The command of that label on the current screen, or null. */
  public static Command find(String label) {
    try {
      Method m = Displayable.class.getDeclaredMethod("getCommands");
      m.setAccessible(true);
      for (Object c : ((Vector<?>) m.invoke(display.getCurrent())).toArray()) {
        if (((Command) c).getLabel().equals(label)) return (Command) c;
      }
      return null;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** Waits for the command on the current screen (the menu is rebuilt now and then), sends it. */
  public static void command(String label) {
    Command[] c = new Command[1];
    waitFor(label + " on the current screen", () -> (c[0] = find(label)) != null);
    display.commandAction(c[0], display.getCurrent());
  }

  public static void key(int keyCode) {
    display.keyPressed(keyCode);
    display.keyReleased(keyCode);
  }

  public static void showing(Displayable d) {
    waitFor(d.getClass().getName() + " on screen", () -> display.getCurrent() == d);
  }

  /** Presses a game action (Canvas.UP, DOWN, FIRE...) with the phone's own key for it. */
  public static void action(int gameAction) {
    key(dr.gs.getKeyCode(gameAction));
  }

  /** Holds the key until the player stands in cell (i, j), then six ticks more, and lets go. */
  public static void walk(int keyCode, int i, int j) {
    display.keyPressed(keyCode);
    waitFor("the player at " + i + "," + j, () -> dr.pl.x == i * 24 && dr.pl.y == j * 24);
    ticks(6);
    display.keyReleased(keyCode);
  }

  /** Waits for n ticks of the game thread. */
  public static void ticks(int n) {
    for (int k = 0; k < n; k++) {
      long t = dr.gt.time;
      waitFor("a tick", () -> dr.gt.time != t);
    }
  }

  public static void waitFor(String what, BooleanSupplier done) {
    long end = System.currentTimeMillis() + 60000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  public static final int UP = Canvas.KEY_NUM2, LEFT = Canvas.KEY_NUM4, FIRE = Canvas.KEY_NUM5,
      RIGHT = Canvas.KEY_NUM6, DOWN = Canvas.KEY_NUM8, MAP = Canvas.KEY_POUND;
}
