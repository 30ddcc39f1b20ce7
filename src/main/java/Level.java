import java.io.DataInputStream;
import java.io.InputStream;

// Уровень игры
public class Level {
	/**
	 * Map is 64x64 cells. Each cell is 24 pixels on screen.
	 */
	public static final int S_W=64, S_H=64;	// размер поля

	public static final int s_w=6;
	public static final byte
		FL_VISIBLE = 0x01,	// видно игроку
		FL_ENEMY = 0x02,	// животное-оборотень
		FL_FIRE = 0x04,		// огонь
		FL_BAT = 0x8,		// летучая мышь
		FL_EXIT = 0x10;		// лестница вниз (на следующий этаж)
	public int level;
	public byte[][] map, flags;
	public Dracula dr;
	public static final int[] mapColors = {	// цвета отображения на миникарте
			(159<<16) | (159<<8) | 159,
			(159<<16) | (159<<8) | 159,
			(153<<16) | (102<<8) | 0,
			(153<<16) | (102<<8) | 0,
			(0<<16) | (0<<8) | 255,
			(0<<16) | (0<<8) | 255,
			(153<<16) | (140<<8) | 113,
			(159<<16) | (159<<8) | 159,
			(153<<16) | (140<<8) | 113,
			(159<<16) | (159<<8) | 159,
			(191<<16) | (0<<8) | 0,
			(0<<16) | (157<<8) | 7,
			(107<<16) | (107<<8) | 107,
			(107<<16) | (107<<8) | 107,
			(234<<16) | (220<<8) | 0,
			(234<<16) | (220<<8) | 0,
			(234<<16) | (220<<8) | 0,
			(153<<16) | (102<<8) | 0,
			(159<<16) | (159<<8) | 159,
			(159<<16) | (159<<8) | 159,
			(159<<16) | (159<<8) | 159,
			(159<<16) | (159<<8) | 159,
			(159<<16) | (159<<8) | 159,
			(153<<16) | (102<<8) | 0,
			(153<<16) | (102<<8) | 0,
			(153<<16) | (102<<8) | 0,
			(153<<16) | (102<<8) | 0,
			};
	public static final int mapPlayer = (255<<16) | (0<<8) | 0;	// цвет игрока на миникарте
	public static final int mapUnknown = 75;							// цвет неизвестного на миникарте
	private String symbols=" .#FXE-/|:% +@$*& =7LAWZDBM";

public Level(Dracula dr) {
	this.dr = dr;
}

// Чтение в массив
public void load() {
	DataInputStream f;

	InputStream is = this.getClass().getResourceAsStream("/floor"+this.level+".txt");
	f = new DataInputStream(is);
	try {
		// читаем карту уровня
		byte b;
		dr.gs.enemiesNum = 1;
		for (int j=0; j<S_H; j++) {
			for (int i=0; i<S_W; i++) {
				// Each character becomes its index in symbols. Unknown characters and end of
				// stream give -1, which becomes empty. The space at index 0 shadows those at 11
				// and 17, so those codes never come from the file.
				b = (byte)f.read(); b = (byte)symbols.indexOf(b);
				// Codes 12 and 13 are cleared here. Animals are placed later from the route data.
				if (b <= 1) b = 0; else
				if (b==12 || b==13) {
					// животное
					b = 0;
				}
				map[j][i] = b;
				flags[j][i] = 0;
				
				if (b == 4) flags[j][i] = FL_EXIT; else
				if (b == 5) { // игрок
					// стартовая клетка сдвигается от края карты
					int pi = i, pj = j;
					// A start cell in column 0 moves to column 1, facing right. Otherwise the row
					// is forced to 1, facing down.
					if (pi == 0) { pi = 1; dr.pl.nu = 1; } else { pj = 1; dr.pl.nu = 2; }
					dr.pl.x = pi*24;
					dr.pl.y = pj*24;
					dr.pl.u = dr.pl.nu;
				}
			}
			// Every row must end with exactly two bytes. A one-byte line end would shift all later
			// rows.
			f.read(); f.read();	// код конца строки
		}
		f.close();
	} catch (Exception ex) {};	// ошибка чтения данных

	// читаем данные о лабиринте
	dr.rt.load();
	
	// определяет позицию новых животных
	int i, l = dr.rt.enemies.length;
	dr.gs.enemiesNum = 0; byte t;
	for (i=0; i<l; i++) {
		// Type is 0, 4, 8 or 12. The first animal is always 16.
		t = (byte)(dr.gs.rnd.nextInt() & 0x03);
		if (i == 0) t = 4;
		t *= 4;
		// Enemy records are X, Y, room, so the map is indexed [Y][X].
		map[dr.rt.enemies[i][1]][dr.rt.enemies[i][0]] = 12;
		dr.gs.newEnemy(t, dr.rt.enemies[i][0], dr.rt.enemies[i][1], dr.rt.enemies[i][2]);
	}
	
} // load()

// Проверяем пересечение стены
public boolean spaceAt(int x, int y, boolean isPlayer) {
	// Cells outside the map count as walls.
	if (x<0 || x>=Level.S_W || y<0 || y>=Level.S_H) return false;
	byte t = map[y][x];
	// An exit moves the player one level up and starts a new round. The cell itself is not
	// entered.
	if (isPlayer && t==4) { level--; dr.pl.round(); return false; }	// вверх-вниз
	if ((t >= 2) && (t <= 5)) return false;
	// Codes 18..26 block everything, except that animals may pass 21.
	if ((t>=18) && (t<=26) && !((!isPlayer) && (t == 21))) return false;	// дверь; животное проходит клетку 21
	if (isPlayer && ((t==6) || (t==8))) return false;	// фонтан и клетка (игрок)
	if ((t==10) || (t==11)) {	// дверь и ключ + игрок + в закрытом состоянии
		// сработал ключ
		if (isPlayer && t==10) {
			int i, l = dr.rt.keys.length;
			for (i=0; i<l; i++) if ((dr.rt.keys[i][0] == x) &&
									(dr.rt.keys[i][1] == y)) {
											byte di = dr.rt.keys[i][2];
											dr.gs.sndBonus();
											// разблокировать дверь
											map[dr.rt.doors[di][1]][dr.rt.doors[di][0]] |= 0x01;
											break;
									}
			// The key cell becomes 11 even when no key record matches, so it fires only once.
			map[y][x] = 11;	// замочили ключ
		}
		return false;
	}
	// Bonuses are collected only by day. At night the cell is passable but the bonus stays.
	if (isPlayer && !dr.gs.night && ((t>=14) && (t<=16))) {	// бонусы (игрок)
		if (t==14) {
			dr.pl.score += dr.pl.INC_SCORE;
			// Every 100 score turns into 100 energy. For example, 95 + 10 leaves score 5 and adds
			// 100 energy.
			if (dr.pl.score>=100) { dr.pl.score-=100; dr.pl.energy += 100; }
		} else if (t==15) dr.pl.cannons += dr.pl.INC_CANNONS; else dr.pl.energy+=dr.pl.INC_ENERGY;
		dr.gs.sndBonus();
		map[y][x] = 0;
	}
	return true;
}

public int symAt(int x, int y) {
	// Returns -1 outside the map.
	if (x<0 || x>=Level.S_W || y<0 || y>=Level.S_H) return -1;
	return map[y][x];
}

} // level
