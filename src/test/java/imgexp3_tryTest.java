/*
 * Runs imgexp3_try inside a Host that serves as both its applet stub and its applet context. The
 * document base is a temporary folder holding the hot-spot file h.txt and a red 20x20 a.gif. Each
 * test builds the applet through applet() or read(), then calls its handlers directly with
 * synthetic AWT events. The checks cover the selection, offset, image index and search flag, the
 * status text and page the Host records, and pixels painted into the off-screen 400x300 screen.
 */
import static org.junit.Assert.*;

import java.applet.*;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import javax.imageio.ImageIO;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/**
 * Drives imgexp3_try as its host does, behind the licence check: COPYRIGHT never holds the
 * author's notice, so tests that need the hot-spot file call readfile() themselves.
 */
public class imgexp3_tryTest {

  /** The tests' own host: a file: document base, parameters from a map, status and pages recorded. */
  static class Host implements AppletStub, AppletContext {
    /**
     * Backs getParameter, so a parameter never put here comes back as null.
     */
    Map<String, String> params = new HashMap<>();
    /**
     * base serves as both document and code base, so relative names such as h.txt and p.html
     * resolve into the temporary folder; shown keeps the last URL passed to showDocument.
     */
    URL base, shown;
    String status, window;
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int w, int h) {}
    public AudioClip getAudioClip(URL url) { return null; }
    /**
     * Toolkit images load asynchronously, which is why the paint test waits on the applet's media
     * tracker before drawing.
     */
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return null; }
    public void showDocument(URL url) { shown = url; }
    public void showDocument(URL url, String target) { shown = url; window = target; }
    public void showStatus(String s) { status = s; }
    public void setStream(String key, InputStream s) {}
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return null; }
  }

  /**
   * RED is the fill of a.gif and BOX the box colour init uses without BOXCOLOR; WHITE also serves
   * as the mask that strips alpha from getRGB.
   */
  static final int RED = 0xff0000, BOX = 0xcc3300, WHITE = 0xffffff;

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  Host host = new Host();
  Frame frame = new Frame();
  BufferedImage screen = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);

  /**
   * The file mixes colon and space separators; the short "x.gif" line is dropped, leaving seven
   * records indexed 0 to 6 with fields image, name, x, y, link and draw flag.
   */
  @Before public void data() throws Exception {
    host.base = tmp.getRoot().toURI().toURL();
    Files.writeString(tmp.newFile("h.txt").toPath(), """
        "a.gif":"Alpha":120:80:"b.jpg":1
        "b.jpg" "Beta" 50 60 "c.gif" 1
        "x.gif" "Short" 1
        "c.gif" "Gamma" 30 40 "" 1
        "a.gif" "Page" 200 150 "p.html" 0
        "d.gif" "Delta" 10 10 "" 1
        "a.gif" "alpha delta" 300 200 "" 1
        "a.gif" "Last" 350 250 "b.jpg" 1
        """);
    // a.gif is the only image written to disk; b.jpg, c.gif and d.gif exist only as names in the
    // records.
    BufferedImage red = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
    Graphics g = red.getGraphics();
    g.setColor(new Color(RED));
    g.fillRect(0, 0, 20, 20);
    ImageIO.write(red, "gif", tmp.newFile("a.gif"));
  }

  @After public void close() { frame.dispose(); }

  imgexp3_try applet(String... params) {
    host.params.put("COPYRIGHT", "");
    for (int i = 0; i < params.length; i += 2)
      host.params.put(params[i], params[i + 1]);
    imgexp3_try a = new imgexp3_try();
    a.setStub(host);
    a.setSize(400, 300);
    return a;
  }

  /** Reads the hot-spot file before init(), so that the CENTERSTRING block sees the items. */
  imgexp3_try read(String... params) {
    imgexp3_try a = applet(params);
    // init alone reads nothing (item stays 0 in the first test), so the file is read first and
    // init then finds the records for CENTERSTRING.
    a.txtfile = "h.txt";
    a.readfile();
    a.init();
    return a;
  }

  /**
   * A clickCount of 2 stands for a double-click; tests pass the same coordinates to the handler
   * alongside the event.
   */
  static Event at(int x, int y, int clicks) {
    Event e = new Event(null, 0, Event.MOUSE_DOWN, x, y, 0, 0);
    e.clickCount = clicks;
    return e;
  }

  /**
   * Mimics a button press or Enter in the text box; the result says whether the applet handled it.
   */
  static boolean act(imgexp3_try a, Object target) {
    return a.action(new Event(target, Event.ACTION_EVENT, null), null);
  }

  static void search(imgexp3_try a, Object target, String text) {
    a.textbox.setText(text);
    assertTrue(act(a, target));
  }

  /** The selection and the offset, and whether a search failed. */
  static void is(imgexp3_try a, int selected, int x, int y, boolean failed) {
    assertEquals(selected, a.argselected);
    assertEquals(x, a.basex);
    assertEquals(y, a.basey);
    assertEquals(failed, a.searchfailed);
  }

  void paint(imgexp3_try a) { a.paint(screen.getGraphics()); }

  /**
   * getRGB carries alpha in the top byte, so masking lets pixels compare with the RGB constants.
   */
  int pixel(int x, int y) { return screen.getRGB(x, y) & WHITE; }

  /**
   * Colour parameters are read as hex, so "000080" gives new Color(0x80).
   */
  @Test public void initReadsParametersBuildsMenuAndKeepsLicenceCheck() {
    imgexp3_try a = applet();
    a.init();
    assertEquals(Color.white, a.getBackground());
    assertArrayEquals(new int[] {BOX, 70, 40}, new int[] {a.boxcolor, a.boxw, a.boxh});
    assertEquals("imageExplorer.txt", a.txtfile);
    assertArrayEquals(new Component[] {a.translate, a.homebutton, a.resetbutton, a.backbutton,
        a.searchbutton, a.textbox}, a.menupanel.getComponents());
    a = applet("BGCOLOR", "000080", "BOXCOLOR", "00ff00", "BOXWIDTH", "10", "BOXHEIGHT", "20",
        "TXTFILE", "h.txt");
    a.init();
    assertEquals(new Color(0x80), a.getBackground());
    assertArrayEquals(new int[] {0x00ff00, 10, 20}, new int[] {a.boxcolor, a.boxw, a.boxh});
    assertEquals("h.txt", a.txtfile);
    assertEquals(0, a.item);
  }

  /**
   * b.jpg is linked by records 0 and 6 and the index keeps 6, the later one; p.html is not indexed
   * but becomes a URL. Records 0 and 6 both name a.gif and share one Image.
   */
  @Test public void readfileParsesRecordsSharesImagesAndIndexesLinks() throws Exception {
    imgexp3_try a = read();
    assertEquals(7, a.item);
    imgexp3_tryRec r = a.str[0];
    assertEquals("a.gif Alpha 120 80 b.jpg true",
        String.join(" ", r.imgstr, r.name, "" + r.x, "" + r.y, r.urlstr, "" + r.drawstr));
    assertFalse(a.str[3].drawstr);
    assertEquals("Gamma", a.str[2].name);
    assertSame(r.img, a.str[6].img);
    assertNotSame(r.img, a.str[1].img);
    assertEquals(6, a.idximgtable.get("b.jpg"));
    assertEquals(1, a.idximgtable.get("c.gif"));
    assertNull(a.idximgtable.get("p.html"));
    assertEquals(new URL(host.base, "p.html"), a.str[3].url);
    // A missing file reads nothing; more than ITEMLIMIT records keep the first ones.
    a = applet();
    a.txtfile = "none.txt";
    a.readfile();
    assertEquals(0, a.item);
    assertEquals("Sorry, cannot read none.txt!", host.status);
    // Twenty-one records against a limit of twenty keep records 0 to 19.
    Files.writeString(tmp.newFile("many.txt").toPath(), "\"a.gif\" \"n\" 1 2 \"\" 1\n".repeat(21));
    a.txtfile = "many.txt";
    a.readfile();
    assertEquals(20, a.item);
    assertNotNull(a.str[19].img);
  }

  /**
   * The match is case-insensitive; Alpha at (120,80) is centred as 200-120=80, 150-80=70. Gamma
   * sits on c.gif, not the start image, so nothing is selected and no failure is flagged.
   */
  @Test public void centerstringCentresFirstMatchOnStartImage() {
    is(read("CENTERSTRING", "ALPHA"), 0, 80, 70, false);
    is(read("CENTERSTRING", "gamma"), -1, 0, 0, false);
  }

  /**
   * With offset 30 the image spans 30 to 50, so (40,40) is red and (20,20) stays black. The
   * pointer at (150,110) is Alpha's spot at (120,80) plus the offset; its 70x40 box starts at
   * 150-35=115, 110-20=90.
   */
  @Test public void paintDrawsImageHoverBoxAndStatus() throws Exception {
    imgexp3_try a = read();
    a.mt.addImage(a.str[0].img, 0);
    a.mt.waitForAll();
    a.basex = a.basey = 30;
    a.mouseMove(at(150, 110, 0), 150, 110);
    paint(a);
    assertArrayEquals(new int[] {RED, 0, BOX}, new int[] {pixel(40, 40), pixel(20, 20), pixel(115, 90)});
    paint(a);
    assertEquals("Double-click for b.jpg", host.status);
    a.mouseMove(at(0, 299, 0), 0, 299);
    a.argselected = 5;
    paint(a);
    paint(a);
    assertEquals("Sorry, no URL defined!", host.status);
    a.searchfailed = true;
    paint(a);
    assertEquals("Sorry, string not found!", host.status);
    // Once in a frame, update clears to the white background before painting, so (20,20) turns
    // white.
    frame.addNotify();
    frame.add(a);
    a.update(screen.getGraphics());
    assertArrayEquals(new int[] {RED, WHITE}, new int[] {pixel(40, 40), pixel(20, 20)});
    a.basex = a.basey = 0;
    a.update(screen.getGraphics());
    assertArrayEquals(new int[] {RED, WHITE}, new int[] {pixel(10, 10), pixel(40, 40)});
  }

  /**
   * Dragging from (100,100) to (110,95) shifts the offset by (10,-5).
   */
  @Test public void dragPansOnlyWhenTranslateIsTicked() {
    imgexp3_try a = read();
    a.mouseDown(at(100, 100, 1), 100, 100);
    a.mouseDrag(at(110, 95, 0), 110, 95);
    is(a, -1, 10, -5, false);
    a.translate.setState(false);
    a.mouseDrag(at(130, 130, 0), 130, 130);
    is(a, -1, 10, -5, false);
  }

  /**
   * A single click only selects; the double-click on Page opens p.html in a new window. After
   * offset (5,5), the click at (125,85) maps to Alpha, whose link b.jpg is record 1's image.
   */
  @Test public void doubleClickFollowsLinks() throws Exception {
    imgexp3_try a = read();
    assertTrue(a.mouseDown(at(120, 80, 1), 120, 80));
    assertEquals(0, a.curimgidx);
    assertTrue(a.mouseDown(at(200, 150, 2), 200, 150));
    assertEquals(new URL(host.base, "p.html"), host.shown);
    assertEquals("_blank", host.window);
    assertFalse(a.mouseDown(at(350, 250, 2), 350, 250));
    a.basex = a.basey = 5;
    assertTrue(a.mouseDown(at(125, 85, 2), 125, 85));
    assertEquals(1, a.curimgidx);
    is(a, -1, 0, 0, false);
  }

  /**
   * Enter in the text box continues from Alpha to "alpha delta" at (300,200), giving 200-300=-100,
   * 150-200=-50; a further search finds nothing and resets.
   */
  @Test public void searchCentresMatchesInTurnAndFollowsLinks() {
    imgexp3_try a = read();
    search(a, a.searchbutton, "");
    is(a, -1, 0, 0, true);
    search(a, a.searchbutton, "ALPHA");
    is(a, 0, 80, 70, false);
    search(a, a.textbox, "ALPHA");
    is(a, 5, -100, -50, false);
    search(a, a.searchbutton, "ALPHA");
    is(a, -1, 0, 0, true);
    // Gamma lies on c.gif, reached from a.gif through b.jpg by the link "Last".
    search(a, a.searchbutton, "gamma");
    // Last at (350,250) is centred as -150,-100: the search selects the link on the current image
    // that leads toward the match.
    is(a, 6, -150, -100, false);
    a.argselected = -1;
    // Delta lies on d.gif, which no link leads to.
    search(a, a.searchbutton, "delta");
    is(a, 5, -100, -50, false);
  }

  /**
   * Back walks c.gif to b.jpg to a.gif and then stays put.
   */
  @Test public void backResetAndHomeMoveAround() {
    imgexp3_try a = read("CENTERSTRING", "alpha");
    a.curimgidx = 2;
    assertTrue(act(a, a.backbutton));
    assertEquals("b.jpg", a.str[a.curimgidx].imgstr);
    act(a, a.backbutton);
    assertEquals("a.gif", a.str[a.curimgidx].imgstr);
    int top = a.curimgidx;
    act(a, a.backbutton);
    assertEquals(top, a.curimgidx);
    for (Button b : new Button[] {a.resetbutton, a.homebutton}) {
      a.curimgidx = 1;
      a.basex = a.basey = 5;
      a.argselected = 3;
      a.searchfailed = true;
      a.textbox.setText("x");
      a.translate.setState(false);
      assertTrue(act(a, b));
      assertEquals(b == a.homebutton ? 0 : 1, a.curimgidx);
      // Both buttons restore the CENTERSTRING offset (80,70) but clear the selection; only home
      // returns to image 0.
      is(a, -1, 80, 70, false);
      assertEquals("", a.textbox.getText());
      assertTrue(a.translate.getState());
    }
  }

  @Test public void mouseExitStopsHover() {
    imgexp3_try a = read();
    a.mouseMove(at(120, 80, 0), 120, 80);
    a.handleEvent(new Event(a, Event.MOUSE_EXIT, null));
    assertEquals(0, a.mousemoved);
    paint(a);
    // (85,60) would be the corner of Alpha's box: 120-35 and 80-20.
    assertNotEquals(BOX, pixel(85, 60));
  }

  @Test public void startRunsRepaintThreadAndStopEndsIt() throws Exception {
    imgexp3_try a = read();
    a.start();
    Thread t = a.thread;
    assertTrue(t.isAlive());
    a.stop();
    // The two-second bound keeps a thread that fails to end from hanging the test.
    t.join(2000);
    assertFalse(t.isAlive());
    assertNull(a.thread);
  }
}
