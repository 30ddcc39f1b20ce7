/*
 * Sets up the game's shared objects and runs its menus. setMenu builds localized commands on the
 * game screen, a difficulty list and an options list. commandAction routes each command by
 * menuMode: 0 for commands on gs, 1 for the difficulty list and 2 for the options list. The help
 * form's Back is handled before that routing. Opening any submenu saves gs.mode in gameMode and
 * pauses the game, and closing it restores that mode and shows gs again. The newGame flag decides
 * whether Continue is offered and whether it resumes the game or restarts it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Dracula extends MIDlet implements CommandListener {
  
  public Strings st;
  public Level lv;
  public Player pl;
  public Route rt;
  public GameScreen gs;
  public GameTask gt;
  public Form help;
  public List dmenu,omenu;
  public Command cmdExit,cmdBack;
  public Command cmdContinue,cmdNew,cmdDifficult,cmdRussian,cmdEnglish,cmdHelp,cmdAbout;
  public Command cmdOptions;
  public int menuMode=0;
  /**
   * Holds gs.mode while a menu or help screen sets gs.mode to MD_PAUSE, so closing that screen
   * restores the earlier mode.
   */
  public int gameMode;

  /**
   * Each game object gets this MIDlet as its back-reference, and they reach each other through it,
   * as dr.lv, dr.pl, dr.gs and dr.rt.
   */
  public Dracula() 
  { st = new Strings();
    lv = new Level(this);
    pl = new Player(this);
    rt = new Route(this);
    gs = new GameScreen(this);
    gt = new GameTask(this);
  }
  
  /**
   * Removes the nine main-menu commands from gs and drops both lists, but keeps cmdBack. setMenu
   * calls this before it creates new commands, so commands in the old language do not stay on the
   * screen.
   */
  public void clearMenu()
  { gs.removeCommand(cmdContinue);
    gs.removeCommand(cmdNew);
    gs.removeCommand(cmdDifficult);
    gs.removeCommand(cmdOptions);
    gs.removeCommand(cmdEnglish);
    gs.removeCommand(cmdRussian);
    gs.removeCommand(cmdHelp);
    gs.removeCommand(cmdAbout);
    gs.removeCommand(cmdExit);
    dmenu = null;
    omenu = null;
  }
  
  public void commandAction(Command comm, Displayable disp)
  { 
    // help() leaves menuMode at 0, so the help form's Back has to be caught here. cmdBack is the
    // same object on omenu, which is why the displayable is compared as well.
    if(disp==help && comm==cmdBack)
    { menuMode=0;
      gs.mode = gameMode; 
      Display.getDisplay(this).setCurrent(gs);
      return;
    }
    switch(menuMode)    
    { case 0:
        if(comm==cmdContinue)
        { if(newGame) pl.newGame();
          else { gs.mode = GameScreen.MD_GAME; Display.getDisplay(this).setCurrent(gs); }
        }
        else if(comm==cmdNew)
        { newGame = true; pl.newGame(); }
        else if(comm==cmdDifficult)
        { menuMode=1; gameMode = gs.mode; gs.mode=GameScreen.MD_PAUSE;
          Display.getDisplay(this).setCurrent(dmenu); 
        }
        else if(comm==cmdOptions)
        { menuMode=2; gameMode = gs.mode; gs.mode=GameScreen.MD_PAUSE;
          Display.getDisplay(this).setCurrent(omenu); 
        }
        else if(comm==cmdEnglish)
        { st.locale = "en"; setMenu(); }
        else if(comm==cmdRussian)
        { st.locale = "ru"; setMenu(); }
        else if(comm==cmdHelp) help();
        else if(comm==cmdAbout)
        { gs.startLogo(); 
          Display.getDisplay(this).setCurrent(gs);
        }
        else if(comm==cmdExit) quit();
      break;
      case 1:  
        // An IMPLICIT list reports a pick as List.SELECT_COMMAND. Indexes 0, 1 and 2 are Easy,
        // Normal and Hard. A different difficulty forces a new game, and picking the current one
        // just returns to gs.
        if(comm == List.SELECT_COMMAND)
        { int difficult = dmenu.getSelectedIndex();
          if(difficult!=pl.difficult)
          { newGame = true;
            pl.difficult = difficult;
            pl.newGame();
          }
          menuMode=0;
          gs.mode = gameMode; 
          Display.getDisplay(this).setCurrent(gs); 
        }
      break;
      case 2: 
        if(disp==omenu && comm==cmdBack)
        { boolean flags[] = new boolean[3];
          omenu.getSelectedFlags(flags);
          gs.melody = flags[0];
          gs.sound = flags[1];
          gs.vibration = flags[2];
          menuMode=0;
          gs.mode = gameMode; 
          Display.getDisplay(this).setCurrent(gs);
        }
      break;
    }   
  }
  
  public void help()
  { gameMode = gs.mode; gs.mode=GameScreen.MD_PAUSE;
    String title="",text1="",text2="";
    if(st.locale=="ru")
    { title="Помощь";
      text1 = "Вам предстоит выбраться из замка Дракулы. Мирные обитатели которого каждую ночь превращаются в кровожадных вампиров. Чтобы полностью уничтожить вампира, необходимо найти его фамильный гроб. Закрытые двери открываются при помощи переключателей на стенах.";
      text2 = "\n\nУправление:\n^,2 - вверх,\n>,6 - вправо,\n<,4 - влево,\nv,8 - вниз,\nok,5 - стрельба,\n# - карта.";
    } 
    else
    { title="Help";
      text1 = "You must to get out of the castle of the famous count Dracula, which turns peaceful inhabitants into bloody vampires every night. To destroy the vampire forewer you must find and destroy his family coffin. The closed doors are opened by the switches on the walls.";
      text2 = "\n\nControls:\n^,2 - up,\n>,6 - right,\n<,4 - left,\nv,8 - down,\nok,5 - fire,\n# - map.";
    }
    // The Form is rebuilt on every call, so its text follows the current locale. It uses cmdBack,
    // so setMenu must have run first.
    help = new Form(title);
    help.append( text1+text2 );
    help.addCommand(cmdBack);
    help.setCommandListener(this);
    Display.getDisplay(this).setCurrent(help);
  }
  
  public boolean newGame = true;
  
  /**
   * On the first start there is no current screen, so the logo runs. On resume the previous screen
   * returns, and during a game gs gets MD_GAME, the same mode Continue sets.
   */
  protected void startApp() throws MIDletStateChangeException 
  { Displayable curDisp = Display.getDisplay(this).getCurrent();
    if(curDisp==null)
    { Display.getDisplay(this).setCurrent(gs);
      gs.startLogo();
    }
    else
    { Display.getDisplay(this).setCurrent(curDisp);
      if(curDisp==gs && !newGame) gs.mode = GameScreen.MD_GAME;
    }
  }
  
  protected void pauseApp() {}
  
  /**
   * Only sets gt.paused. quit calls this and then notifyDestroyed, and any exception from either
   * call is ignored.
   */
  protected void destroyApp(boolean unconditional) throws MIDletStateChangeException { gt.paused = true; }
  
  public void quit()
  { try {
      destroyApp(false);
      notifyDestroyed();
    } catch (Exception ex) {}
  }
  
  public void setMenu()
  { gs.clean = false;
    clearMenu();
    // Lower priority numbers come first in the command menu, from Exit at 1 to About at 9.
    cmdExit = new Command(st.get("Exit"), Command.SCREEN, 1);
    cmdContinue = new Command(st.get("Continue"), Command.SCREEN, 2);
    cmdNew = new Command(st.get("New Game"), Command.SCREEN, 3);
    cmdDifficult = new Command(st.get("Difficult"), Command.SCREEN, 4);
    cmdOptions = new Command(st.get("Options"), Command.SCREEN, 5);
    cmdRussian = new Command("Русский", Command.SCREEN, 6);
    cmdEnglish = new Command("English", Command.SCREEN, 7);
    cmdHelp = new Command(st.get("Help"), Command.SCREEN, 8);
    cmdAbout = new Command(st.get("About"), Command.SCREEN, 9);
    gs.addCommand(cmdExit);
    // Continue appears only once a game is in progress, that is, when newGame is false.
    if(!newGame) gs.addCommand(cmdContinue);
    gs.addCommand(cmdNew);
    gs.addCommand(cmdDifficult);
    gs.addCommand(cmdOptions);
    // Only the language that is not in use is offered.
    if(st.locale=="ru") gs.addCommand(cmdEnglish);
    else gs.addCommand(cmdRussian);
    gs.addCommand(cmdHelp);
    gs.addCommand(cmdAbout);
    gs.setCommandListener(this);
    dmenu = new List(st.get("Difficult"), List.IMPLICIT);
    dmenu.append(st.get("Easy"),null);
    dmenu.append(st.get("Normal"),null);
    dmenu.append(st.get("Hard"),null);
    // Shows the current difficulty as selected. pl.difficult must be 0 to 2, or setSelectedIndex
    // throws IndexOutOfBoundsException.
    dmenu.setSelectedIndex(pl.difficult,true);
    dmenu.setCommandListener(this);
    omenu = new List(st.get("Options"), List.MULTIPLE);
    omenu.append(st.get("Melody"),null);
    omenu.append(st.get("Sounds"),null);
    omenu.append(st.get("Vibration"),null);
    omenu.setSelectedIndex(0,gs.melody);    
    omenu.setSelectedIndex(1,gs.sound);    
    omenu.setSelectedIndex(2,gs.vibration);    
    // cmdBack is shared by omenu and the help form.
    cmdBack = new Command(st.get("Back"), Command.BACK, 1);
    omenu.addCommand(cmdBack);
    omenu.setCommandListener(this);
  }
  
  
}
