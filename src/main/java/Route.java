import java.io.DataInputStream;
import java.io.InputStream;

// построение маршрутов
public class Route {
	public Dracula dr;
	// rooms[][]: с индекса 2 - номера дверей помещения
	// doors[][]: X, Y, первое помещение, второе помещение
	// way[][]: помещение, из которого идём, дверь, глубина
	// enemies[][]: X, Y, номер помещения
	public byte[][] rooms, doors, way, keys, enemies;
	public static final int ROOMS_NUM = 21,
							DOORS_NUM = 80,
							DOORSINROOM = 6;		// максимальное количество дверей в одном помещении

public Route(Dracula dr) {
	this.dr = dr;
}

/**
 * Depth-first relaxation. way[r][2] is the depth, with 0 meaning not reached. Door lists start at
 * index 2 and end at the first 0. A door side of room 0 means no room.
 */
public void iteration(int room, int step) {
	byte nr, d, u=(byte)room;
	byte s=(byte)step;
	for (int i=2; i<2+DOORSINROOM; i++) {
		d = rooms[u][i];
		if (d == 0) return;
		nr = doors[d][2];
		if (u == nr) nr = doors[d][3];
		if (nr==0) continue;
		if (way[nr][2]==0 || way[nr][2] > s+1) {
			way[nr][0] = u;
			way[nr][1] = d;
			way[nr][2] = ++s;
			iteration(nr, s); s--;
		}
	}
}

// Чтение из ресурса
public void load() {
    DataInputStream f;
    InputStream is;
    int i, l;
	
	// Old arrays are dropped before loading so their memory can be reclaimed.
	rooms = doors = keys = enemies = way = null; System.gc();
	try { Thread.sleep(30); } catch (Exception ex) {};
	
	is = this.getClass().getResourceAsStream("/floor"+dr.lv.level+".rot");
	f = new DataInputStream(is);
	try {
		// чтение файла -------------------------------------------------------------------------
		// помещения
		dr.pl.room0 = f.read();
		l = f.read();
		rooms = new byte[l][2+DOORSINROOM];
		for (i=0; i<l; i++) f.read(rooms[i]);
		// двери
		l = f.read();
		doors = new byte[l][4];
		for (i=0; i<l; i++) {f.read(doors[i]);}
		// ключи
		l = f.read();
		keys = new byte[l][3];
		for (i=0; i<l; i++) f.read(keys[i]);
		// животные
		l = (f.read() * (dr.pl.difficult + 2)) >> 2;	// количество
		enemies = new byte[l][3];
		for (i=0; i<l; i++) f.read(enemies[i]);
		f.close();
		// создаём кратчайший маршрут до игрока
		way = new byte[rooms.length][3];
		dr.pl.room = dr.pl.room0;
		this.route();
	} catch (Exception ex) {}	// ошибка чтения данных
}

// вычисляем кратчайший маршрут
public void route() {
	int i, l=way.length;
	for (i=0; i<l; i++) {
		way[i][0] = 0;
		way[i][1] = 0;
		way[i][2] = 0;
	}
	// The player's room gets depth 1, so depth 0 keeps meaning unreached.
	way[dr.pl.room][0] = (byte)dr.pl.room;
	way[dr.pl.room][1] = 0;
	way[dr.pl.room][2] = 1;
	iteration(dr.pl.room, 1);
}

} // class
