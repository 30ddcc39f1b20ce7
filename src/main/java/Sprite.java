// Спрайт
public class Sprite {
	public int x, y;
	public int i, j, maxv=6;
	public int u, nu, vx, vy, nx, ny;
	public boolean moving, nmove, player;
	public int room, room0;
	public Dracula dr;
	
public Sprite(Dracula d) {
	this.x = this.y = 32;
	this.moving = false;
	this.player = false;
	this.dr = d;
}

public boolean move() {
	// Rounds to the nearest 24-pixel cell: x=35 gives (35+12)/24 = 1.
	i = (x+12)/24;
	j = (y+12)/24;
	// Direction and speed change only on a cell corner, so from an aligned start a step at maxv 6
	// covers one cell in 24/6 = 4 ticks; a refused spaceAt leaves the sprite still.
	if (x%24 == 0 && y%24==0) {
		u = nu;
		moving = nmove;
		vx=vy=0;
		if (moving) {
			switch (u) {
				case 0 : if (dr.lv.spaceAt(i, j-1, player)) { vy=-maxv; vx=0; } break;
				case 1 : if (dr.lv.spaceAt(i+1, j, player)) { vx=maxv; vy=0; } break;
				case 2 : if (dr.lv.spaceAt(i, j+1, player)) { vy=maxv; vx=0; } break;
				case 3 : if (dr.lv.spaceAt(i-1, j, player)) { vx=-maxv; vy=0; } break;
				default : break;
			}
		}
	}
	x+=vx;
	y+=vy;
	
	return true;
}

} // Sprite
