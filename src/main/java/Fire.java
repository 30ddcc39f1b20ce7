/**
 * Moves a projectile by pixels and tracks its tile. It stops once the squared travel passes
 * fireLen2 or its tile is blocked, and otherwise marks that tile's flags with type.
 */
public class Fire {

  public int i,j;
  public int type; 
  public int x,y,vx,vy,v2,len2;
  public Dracula dr;  
  public static final int fireLen2 = 20736;
  public static final int v = 12;
  
  public Fire(Dracula drc){
    dr = drc;
  }
  
  public boolean move()
  { x+=vx; y+=vy;
    i = x/24; j =y/24;
    len2+=v2;
    if(len2>fireLen2)
    { return false;
    }
    if(!dr.lv.spaceAt(i,j,false)) return false;
    dr.lv.flags[j][i] |= type;
    return true;   
  }

}
