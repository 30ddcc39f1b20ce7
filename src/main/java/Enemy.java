/**
 * Moves an enemy sprite over a grid of 24-pixel tiles, chasing the player or walking room to room
 * along the route tables. Each enemy also has a spawn tile at i0,j0 with its own energy and hit
 * counter. move runs once per step. It advances the hit counters, picks the next direction nu when
 * the enemy sits exactly on a tile, lets Sprite move it, applies fire hits and, for the Dracula
 * type, launches and moves three bats. move returns false only when a dead enemy cannot respawn.
 */
public class Enemy extends Sprite {
  
  public static final int TP_ZOMBIE    = 0;
  public static final int TP_WOLF	   = 4;
  public static final int TP_BLONDY    = 8;
  public static final int TP_BRUNETTE  = 12;
  public static final int TP_DRACULA   = 16;

  public int type;
  public int door;
  public int targeti,targetj;
  public int energy0,energy;
  public int i0,j0,energyg,stateg;
  public int state;
  /**
   * While this is true, a killed enemy respawns through start(). It is cleared when the spawn
   * tile's energy runs out.
   */
  public boolean startlive;
  
  public static final int batv = 6;
  /**
   * Counts from 0 to 19 while the player shares the room. At 0 the bats are launched again, and on
   * the other counts they move, so a new volley starts every 20 moves.
   */
  public int batcounter=0; 
  public boolean bat0,bat1,bat2; 

  public Enemy(Dracula dr)
  { super(dr);
    player = false;
  }
  
  public boolean tocenter,prohod;
  	  
	/**
	 * A hit sets state to 1, and it then goes 3, 5, 7, 9, 11, 13. On reaching 13 it resets, so the
	 * hit lasts six moves before death is checked.
	 */
	public boolean move()
	{ if(state>0)
      { state+=2;
		if(state>11)
		{ state=0;
		  if(energy<=0)
		  { if(dr.lv.map[j][i]==0)
		    { int k = dr.gs.rnd.nextInt() & 3;
			  // k is 0 to 3, so three times in four an empty tile gets 14, 15 or 16. For example,
			  // k=2 writes 15.
			  if(k>0) dr.lv.map[j][i]=(byte)(k+13);
		    }			     
		    if(startlive) start();
		    else
		    { if(type==TP_DRACULA)
              { bat0 = false; bat1 = false; bat2 = false;
                // Bat marks are removed from the flag map before the enemy is dropped for good.
                dr.lv.flags[dr.gs.bats[0].j][dr.gs.bats[0].i] &= ~Level.FL_BAT;
                dr.lv.flags[dr.gs.bats[1].j][dr.gs.bats[1].i] &= ~Level.FL_BAT;
                dr.lv.flags[dr.gs.bats[2].j][dr.gs.bats[2].i] &= ~Level.FL_BAT; 
              }
   		      return false;
		    }  
		  }
        }
      }
	  if(stateg>0)
      { stateg+=2;
        if(stateg>11)
        { stateg=0;
          if(energyg<=0)
          { startlive = false; 
            // With its energy gone, the spawn tile is cleared from the map and respawning stops.
            dr.lv.map[j0][i0]=0;
          }
        }
      }
      // Route choices are made only when x and y are both multiples of 24. The +12 rounds the
      // position to the nearest tile.
      if(x%24==0  && y%24==0)
      { prohod = false;
        int tx = (x+12)/24, ty = (y+12)/24;
        // In this code, way[room][0] is the next room toward the player and way[room][1] is the
        // index of the door to take.
        door = dr.rt.way[room][1];
        if(room==dr.pl.room) 
        { targeti = dr.pl.x/24; targetj = dr.pl.y/24;  
        }
        else if(!tocenter)
        { targeti = dr.rt.doors[door][0]; targetj = dr.rt.doors[door][1];
          if(tx==targeti && ty==targetj)
          { room = dr.rt.way[room][0];
            door = dr.rt.way[room][1];
	    // If there is no door or the way flag is 0, the enemy heads straight for the player's tile
	    // instead of the room center.
	    if(door==0 || dr.rt.way[room][2]==0) 
	    { targeti = dr.pl.x/24; targetj = dr.pl.y/24; }
	    else
	    { targeti = dr.rt.rooms[room][0]; targetj = dr.rt.rooms[room][1]; 
	    }
   	    // prohod skips the direction choice for this move, so the enemy keeps its current course
   	    // through the doorway.
   	    tocenter = true; prohod = true;
          }
        }
        else
        { if(tx==targeti && ty==targetj)
          { targeti = dr.rt.doors[door][0]; targetj = dr.rt.doors[door][1]; tocenter = false; }
          else { targeti = dr.rt.rooms[room][0]; targetj = dr.rt.rooms[room][1]; }
        }
        if(!prohod)
        { int dx = targeti-tx;
          int dy = targetj-ty;
          // On its target tile, and 64 times in 256 anyway, the enemy wanders. For dx, r=0..85
          // gives -1, 86..170 gives 0 and 171..255 gives 1. For dy, only bit 9 of the mask
          // survives the shift, so dy is -1 or +1.
          if((dx==0 && dy==0) || ((dr.gs.rnd.nextInt() & 255)<64))
          { dx = ((dr.gs.rnd.nextInt() & 255)   *3>>8)-1;
            dy = ((dr.gs.rnd.nextInt() & 0x2FD)>>8)-1;
          }
          // Picks the dominant axis toward the target. It tries that direction first, then the
          // side direction toward the target, then the other side, and finally reverses. Example:
          // dx=2, dy=-1 fails this test because -1 <= -2 is false, but passes the next one, so it
          // tries right (nu=1) first.
          if((dy<0 && dy<=dx && dy<=-dx) || (dx==0 && dy<0)) 
          { if(dr.lv.spaceAt(tx,ty-1,false)) nu = 0;
            else if(dx>0)
            { if(dr.lv.spaceAt(tx+1,ty,false)) nu = 1;
              else if(dr.lv.spaceAt(tx-1,ty,false)) nu = 3;
              else nu=2;
         	}
            else
            { if(dr.lv.spaceAt(tx-1,ty,false)) nu = 3;
              else if(dr.lv.spaceAt(tx+1,ty,false)) nu = 1;
              else nu=2;
            }
          }
          else if((dx>0 && dx>=dy) || (dy==0 && dx>0)) 
          { if(dr.lv.spaceAt(tx+1,ty,false)) nu= 1;
            else if(dy>0) 
		    { if(dr.lv.spaceAt(tx,ty+1,false)) nu= 2; 
              else if(dr.lv.spaceAt(tx,ty-1,false)) nu= 0; 
              else nu=3;
            }
            else
            { if(dr.lv.spaceAt(tx,ty-1,false)) nu= 0; 
              else if(dr.lv.spaceAt(tx,ty+1,false)) nu= 2; 
              else nu=3;
            }
          }
          else if((dy>0 && dy>=dx && dy>=-dx) || (dx==0 && dy>0)) 
          { if(dr.lv.spaceAt(tx,ty+1,false)) nu= 2;
            else if(dx<0) 
		    { if(dr.lv.spaceAt(tx-1,ty,false)) nu= 3; 
              else if(dr.lv.spaceAt(tx+1,ty,false)) nu= 1; 
              else nu=0;
            }
            else
            { if(dr.lv.spaceAt(tx+1,ty,false)) nu= 1; 
              else if(dr.lv.spaceAt(tx-1,ty,false)) nu= 3; 
              else nu=0;
            }
          }
          else if((dx<0 && dx<dy) || (dy==0 && dx<0)) 
          { if(dr.lv.spaceAt(tx-1,ty,false)) nu= 3;
            else if(dy<0) 
		    { if(dr.lv.spaceAt(tx,ty-1,false)) nu= 0; 
              else if(dr.lv.spaceAt(tx,ty+1,false)) nu= 2; 
              else nu=1;
            }
            else
            { if(dr.lv.spaceAt(tx,ty+1,false)) nu= 2; 
              else if(dr.lv.spaceAt(tx,ty-1,false)) nu= 0; 
              else nu=1;
            }
          }
        }
      }
	  super.move();
	  // FL_FIRE marks a tile touched by fire. At most one fire is used up per move, and it hits
	  // either the enemy or the spawn tile.
	  if((dr.lv.flags[j][i]&Level.FL_FIRE)!=0 || (dr.lv.flags[j0][i0]&Level.FL_FIRE)!=0)
	  { for(int f=0; f<dr.gs.firesNum; f++)
	    { Fire fr = dr.gs.fires[f];
	      if(i==fr.i && j==fr.j) 
	      { state=1; energy-=dr.pl.FR_POWER; dr.gs.sndBlast();
	        dr.gs.deleteFire(f);
	        break;
	      }
	      else if(i0==fr.i && j0==fr.j)
	      { stateg=1; dr.gs.sndBlast();
	        energyg-=dr.pl.FR_POWER; dr.gs.deleteFire(f);
	        break;
	      }
	    }
	  }
	  // Bat marks are cleared on every move, so a bat's mark does not stay behind after the bat
	  // moves on or stops.
	  if(type==TP_DRACULA)
	  { dr.lv.flags[dr.gs.bats[0].j][dr.gs.bats[0].i] &= ~Level.FL_BAT;
	    dr.lv.flags[dr.gs.bats[1].j][dr.gs.bats[1].i] &= ~Level.FL_BAT;
	    dr.lv.flags[dr.gs.bats[2].j][dr.gs.bats[2].i] &= ~Level.FL_BAT;
	    if(room==dr.pl.room)
        { if(batcounter==0)
		  { dr.gs.bats[0].x = x+12; dr.gs.bats[0].y = y+12;
		    dr.gs.bats[0].v2 = 36; dr.gs.bats[0].len2 = 0; bat0 = true;
            dr.gs.bats[1].x = x+12; dr.gs.bats[1].y = y+12;
		    dr.gs.bats[1].v2 = 36; dr.gs.bats[1].len2 = 0; bat1 = true;
            dr.gs.bats[2].x = x+12; dr.gs.bats[2].y = y+12;
		    dr.gs.bats[2].v2 = 36; dr.gs.bats[2].len2 = 0; bat2 = true;
		    switch(u)
		    { case 0: //up
		        dr.gs.bats[0].vx=0; dr.gs.bats[0].vy=-batv;
		        dr.gs.bats[1].vx=-batv; dr.gs.bats[1].vy=-batv;
		        dr.gs.bats[2].vx=batv; dr.gs.bats[2].vy=-batv;
		      break;
		      case 2: //down
                dr.gs.bats[0].vx=0; dr.gs.bats[0].vy=batv;
		        dr.gs.bats[1].vx=batv; dr.gs.bats[1].vy=batv;
		        dr.gs.bats[2].vx=-batv; dr.gs.bats[2].vy=batv;
		      break;
		      case 1: //right
		        dr.gs.bats[0].vx=batv; dr.gs.bats[0].vy=0;
		        dr.gs.bats[1].vx=batv; dr.gs.bats[1].vy=-batv;
		        dr.gs.bats[2].vx=batv; dr.gs.bats[2].vy=batv;
		      break;
		      case 3: //left
		        dr.gs.bats[0].vx=-batv; dr.gs.bats[0].vy=0;
		        dr.gs.bats[1].vx=-batv; dr.gs.bats[1].vy=batv;
		        dr.gs.bats[2].vx=-batv; dr.gs.bats[2].vy=-batv;
		      break;
		    }
          }
          else 
          { if(bat0) bat0 = dr.gs.bats[0].move();
            if(bat1) bat1 = dr.gs.bats[1].move();
            if(bat2) bat2 = dr.gs.bats[2].move();
          }
          batcounter++;
		  if(batcounter>19) batcounter=0;
        }
	  }
      return true;
	}

    /**
     * Puts the enemy back on its spawn tile in its start room, with full energy and a random
     * facing, heading first for the room center.
     */
    public void start()
    { energy = energy0;
      x = i0*24; y = j0*24;
	  tocenter=true;
	  u = nu = (dr.gs.rnd.nextInt() & 3);
      room = room0;
      prohod = false;
	}
    
}
