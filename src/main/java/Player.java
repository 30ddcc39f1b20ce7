import javax.microedition.lcdui.Display;

// Игрок
public class Player extends Sprite {
	public int cannons, energy, score;	// жизнь, патроны
	public int difficult;
	public int INC_SCORE, INC_CANNONS, INC_ENERGY, DEC_ENERGY, FR_POWER;
	public int i2, j2, i0, j0, door;
	public boolean perehod;
	public int state;

public Player(Dracula dr) {
	super(dr);
	INC_SCORE = 10;
	INC_CANNONS = 15;
	INC_ENERGY = 25;
	DEC_ENERGY = 5;
	FR_POWER = 34;
	player = true;
	perehod = false;
	room = room0;	// номер комнаты, где начинается игрок
	energy=100; score=0; cannons=10;
	state=0; difficult=1;	// сложность
}

public boolean move() {
		// A hit sets state to 1. It steps 1,3,..,13, and energy drops once when it passes 11.
		if (state>0) {
			state += 2;
			if (state>11) {
				state=0;
				energy -= DEC_ENERGY;
				if (energy<=0) this.start();	// игрок погиб
			}
		}
		nmove = false;
		if (dr.gs.left) { nu=3; nmove=true; }
		if (dr.gs.right) { nu=1; nmove=true; }
		if (dr.gs.down) { nu=2; nmove=true; }
		if (dr.gs.up) { nu=0; nmove=true; }
		super.move();

		// A hit starts only from state 0: an enemy bites at night, a bat whatever the time of day.
		if (state==0 && (dr.gs.night && ((dr.lv.flags[j][i] & Level.FL_ENEMY)!=0) || (dr.lv.flags[j][i] & Level.FL_BAT)!=0)) {
			state=1;
			if (dr.gs.vibration) try { Display.getDisplay(dr).vibrate(700); } catch (Exception ex) {};
		}

		// Runs only when aligned to the grid and in a cell different from the last one.
		if (x%24==0 && y%24==0 && (i!=i0 || j!=j0)) {
			// вошёл в новую ячейку
			int t = dr.lv.symAt(i, j);
			// Codes 6..9 are door cells. The room changes only if the player leaves the door on
			// the side it did not come from.
			if (perehod && (t<6 || t>9)) {
				// двикигается после двери
				if (i!=i2 || j!=j2) {
					// находится в другой комнате
					byte nr = dr.rt.doors[door][2];
					if (nr != room) room = nr; else room = dr.rt.doors[door][3];
					dr.rt.route();	// строим маршрут от нового помещения
				}
				perehod = false;
			}
			if (t>=6 && t<=9) {
				// движение к двери
				i2 = i0;
				j2 = j0;
				int k;
				// Door 0 is skipped. If nothing matches, door keeps its old value.
				for (k=1, t = dr.rt.doors.length; k<t; k++) if (dr.rt.doors[k][0]==i && dr.rt.doors[k][1]==j) {
					door=k;
					break;
				}
				perehod=true;
			}
			i0 = i;
			j0 = j;
		}
	return true;
}

public void newGame() {
	dr.gs.mode = GameScreen.MD_PAUSE;
	dr.gs.logo = null;
	dr.gs.free();dr.gs.allocate();
	this.start();
}

// новый раунд
public void round() {
	dr.newGame = true;
	this.state = 0;
	this.perehod = false;
	// Daytime above nightlen makes the next tick flip night to day and reload.
	dr.gt.introphase = 1; dr.gt.intronum = 0; dr.gt.daytime = GameTask.nightlen+10;
	dr.gs.night = true;
	dr.gs.mode = GameScreen.MD_INTRO;
	// сложность
	switch (difficult) {
		case 0 : {	// легко
					INC_ENERGY=25; INC_CANNONS=15; INC_SCORE=1; DEC_ENERGY=5; FR_POWER=50; } break;
		case 1 : {	// нормально
					INC_ENERGY=20; INC_CANNONS=10; INC_SCORE=1; DEC_ENERGY=10; FR_POWER=34; } break;
		case 2 : {	// тяжело
					INC_ENERGY=20; INC_CANNONS=10; INC_SCORE=1; DEC_ENERGY=10; FR_POWER=25; } break; }

	dr.lv.load();	// загружаем новый уровень
	if (dr.gs.melody) try { dr.gs.introSnd.start();} catch (Exception ex) {};
	dr.newGame = false;
	dr.setMenu();
}


public void start() {
	// Every game starts on level 4. Exits count down toward 0.
	dr.lv.level = 4;	// вверх-вниз -> начальный уровень
	energy = 100;
	score = 0;
	this.round();
	// After round(), which sets INC_CANNONS for the difficulty.
	cannons = INC_CANNONS;
}

} // class
