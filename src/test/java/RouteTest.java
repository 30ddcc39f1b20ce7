import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class RouteTest {

  @Test
  public void everyRoomGetsItsShortestWay() throws Exception {
    Dracula dr = Phone.start(); // at the menu: nothing else routes
    Route rt = dr.rt;
    // Three rooms in a triangle: doors 1-2, 1-3 and 2-3; the player in room 1.
    rt.rooms = new byte[][] {{0, 0, 0, 0, 0, 0, 0, 0}, {2, 2, 1, 2, 0, 0, 0, 0},
        {8, 2, 1, 3, 0, 0, 0, 0}, {5, 8, 2, 3, 0, 0, 0, 0}};
    rt.doors = new byte[][] {{0, 0, 0, 0}, {5, 2, 1, 2}, {3, 5, 1, 3}, {7, 5, 2, 3}};
    rt.way = new byte[4][3];
    dr.pl.room = 1;
    rt.route();
    assertArrayEquals(new byte[] {1, 0, 1}, rt.way[1]);
    assertArrayEquals(new byte[] {1, 1, 2}, rt.way[2]);
    assertArrayEquals(new byte[] {1, 2, 2}, rt.way[3]);
  }
}
