import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Игровой поток.
public class GameTask extends Thread {
	public boolean paused;
	public int phase;				// фаза игры
	public int dtime;				// промежуток времени
	public long time;				// время
	public long logotime;			// время автоужение логотипа
	public long daytime;			// время для чередования день-ночь
	public int processtime;			// время, взятое для обработки данных для кадра
	public static final long nightlen = 60000;	// продолжительность ночи
	public static final long period = 100;
	public long oldtime;
	public Dracula dr;
	public Image intro;
	public int introphase, intronum;
	
	public GameTask(Dracula dr) {
		this.dr = dr;
		paused = false;
		this.oldtime = System.currentTimeMillis();
		this.phase = 0;
		this.start();
	}
	
	public void run() {
		// Runs until destroyApp sets paused.
		while (!paused) {
			this.time = System.currentTimeMillis();
			this.dtime = (int)(time-oldtime);
			// чередование день-ночь
			if (daytime > nightlen) {
				dr.gs.night = !dr.gs.night;
				dr.gs.freeNight();
				dr.gs.loadNight();
				daytime = 0;
			}
			// Phase cycles 0..3, so the intro below advances only on every fourth tick.
			phase = (phase+1) & 0x03;	// фаза игры

			// A screen that frees the game (About, New Game) may do it while a tick is under way.
			try {
			dr.gs.move();	// перемещения
			dr.gs.draw();	// отображение
			} catch (Exception ex) {};

			if (dr.gs.mode == GameScreen.MD_INTRO) {
				if (phase == 0) {
					try {
						intro = null; intro = Image.createImage("/images/intro"+introphase+".png");
						dr.gs.scrGr.setClip(0,0,dr.gs.scrW, dr.gs.scrH);
						 
						dr.gs.scrGr.setColor(0);
						dr.gs.scrGr.fillRect(0, 0, dr.gs.scrW, dr.gs.scrH);
						dr.gs.scrGr.drawImage(intro, dr.gs.scrW>>1, dr.gs.scrH>>1, Graphics.HCENTER|Graphics.VCENTER);
						dr.gs.scrGr.setColor(0x00DF873F);
						String s = dr.st.get("floor") + " " + dr.lv.level;
						if (dr.lv.level==0) s = dr.st.get("congratulate!"); else
						if (dr.lv.level==4) s = dr.st.get("top")+" "+dr.st.get("floor");
						dr.gs.scrGr.drawString(s, dr.gs.scrW>>1, (dr.gs.scrH>>1)+50, Graphics.HCENTER|Graphics.TOP);
					} catch (Exception ex) {};
					// Shows images 1..3 in turn. After the seventh full cycle, level 0 returns to
					// the logo and other levels enter play mode MD_GAME.
					if (introphase < 3) introphase++;
					else {
						introphase = 1;
						intronum++;
						if (intronum > 6) {
							intronum = 0;
							intro = null;
							if (dr.lv.level == 0) dr.gs.startLogo();
							else {
								daytime = 0;
								dr.gs.mode = GameScreen.MD_GAME;
							}
						}
					}
				}
				dr.gs.repaint();dr.gs.serviceRepaints();
			} else
			if (dr.gs.mode == GameScreen.MD_GAME) {
				daytime += period;
				dr.gs.repaint();dr.gs.serviceRepaints();
			} else
			if (dr.gs.mode == GameScreen.MD_LOGO) {
				if (dr.gs.logoy > 0) {
					dr.gs.logoy -= 3;
					this.logotime = this.time;
					dr.gs.drawlogo();
					dr.gs.repaint();dr.gs.serviceRepaints();
				} else if (this.time - this.logotime >= 2000) {
					this.oldtime = this.time;
					dr.gs.drawCover();
				}
			} else
			if (dr.gs.mode == GameScreen.MD_COVER) {
				if (this.time - this.logotime >= 3000) {
					dr.gs.mode = GameScreen.MD_NEW;
					dr.setMenu();
				}
			}
			
			this.processtime = (int)(System.currentTimeMillis() - this.time);
			// Sleeps for what is left of the 100 ms period, but never less than 10 ms. For
			// example, a 30 ms frame sleeps 70 ms and a 95 ms frame sleeps 10 ms.
			try { int i=(int)(period-this.processtime); if (i<10) i=10; Thread.sleep(i);} catch (Exception e) {};
			this.oldtime = this.time;	// новое время предыдущей фазы
		}
	}
}
